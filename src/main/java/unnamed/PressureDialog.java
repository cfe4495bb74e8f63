/*
 * A modal dialog that collects a date plus systolic and diastolic blood pressure for the
 * ExamTableUtil.ResultDialog interface. A caller first calls setResult, which restores earlier
 * field text through PanelStateStore.applyPanelText, sets the title and date, and shows the
 * dialog. setResult then blocks until OK or the window close disposes the dialog. Afterwards
 * isCompleted reports whether OK was pressed, and the other getters read the values the fields
 * still hold.
 */
package unnamed;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;

/**
 * Диалог для ввода даты и артериального давления
 */
public final class PressureDialog extends JDialog 
        implements ExamTableUtil.ResultDialog {

    private JPanel panel;
    private JSeparator bottomSeparator;
    private JButton okButton;
    private JSeparator topSeparator;
    private JLabel titleLabel;
    private JButton calendarButton;
    private SDataTextField dateField;
    private JLabel dateLabel;
    private JLabel systolicLabel;
    private JTextField systolicField;
    private JLabel diastolicLabel;
    private JTextField diastolicField;

    // Подтверждено ли сохранение формы
    private boolean confirmed = false;
    
    /** 
     * Constructor 
     * @param parent родительское окно
     */
    public PressureDialog(JFrame parent) {
        // The true flag makes the dialog modal, which is what lets setVisible in setResult block
        // until the dialog closes.
        super(parent, true);
        initComponents();
        // Centering comes after initComponents because its pack() fixes the size that the
        // centering uses.
        this.setLocationRelativeTo(parent);
    }
    
    // Инициализация компонентов формы
    private void initComponents() {
        panel = new JPanel();
        titleLabel = new JLabel();
        bottomSeparator = new JSeparator();
        okButton = new JButton();
        topSeparator = new JSeparator();
        dateField = new SDataTextField();
        calendarButton = new JButton();
        dateLabel = new JLabel();
        systolicLabel = new JLabel();
        systolicField = new JTextField();
        diastolicLabel = new JLabel();
        diastolicField = new JTextField();
        
        // Closing through the window frame disposes the dialog without setting confirmed, so
        // isCompleted returns false for a cancelled dialog.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(445, 225));
        setPreferredSize(new java.awt.Dimension(445, 225));
        
        // AbsoluteConstraints place each child at a fixed x, y, width and height; a -1 width or
        // height uses the child's preferred size.
        panel.setLayout(new AbsoluteLayout());
        
        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Антропометрия");
        panel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 0, 370, 30));
        
        panel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 140, 410, 11));
        
        okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // confirmed is set before dispose so that the caller, which resumes when the modal
                // setVisible returns, sees true.
                confirmed = true;
                PressureDialog.this.dispose();
            }
        });
        panel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 150, 170, -1));
        panel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 410, 11));
        
        dateField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        dateField.setName("DATE_RESULT"); // NOI18N
        panel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 40, 80, -1));
        
        calendarButton.setIcon(new javax.swing.ImageIcon(getClass().
                getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        calendarButton.setPreferredSize(new java.awt.Dimension(23, 23));
        calendarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The dialog is passed as the owner of the calendar, and dateField is the field
                // that receives the chosen date.
                SOptionPane.setDateFromCalendarInField(PressureDialog.this, dateField);
            }
        });
        panel.add(calendarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 39, -1, -1));

        dateLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        dateLabel.setText("Дата выполнения");
        panel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 110, 20));
        
        systolicLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        systolicLabel.setText("Систолическое АД, мм.рт.ст.");
        panel.add(systolicLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 180, 20));
        
        systolicField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        systolicField.setName("S_PRESSURE"); // NOI18N
        systolicField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
            }
        });
        systolicField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });
        panel.add(systolicField, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 80, 60, -1));
        
        diastolicLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        diastolicLabel.setText("Диастолическое АД, мм.рт.ст.");
        panel.add(diastolicLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, 190, 20));

        diastolicField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        diastolicField.setName("D_PRESSURE"); // NOI18N
        panel.add(diastolicField, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 110, 60, -1));
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // PREFERRED_SIZE as both minimum and maximum pins the panel at 430 by 182 px.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 430, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
        );
        
        // pack uses the 445 by 225 preferred size set above, not a size computed from the
        // children.
        pack();
    }
    
    /**
     * Because the dialog is modal, the setVisible(true) at the end of this method returns only
     * after the dialog is disposed, so the getters are read after setResult returns.
     */
    @Override
    public final void setResult(String stringPanel, Date date, String titleName) {
        // Если передана строка с параметрами, вставляем их в форму
        if (stringPanel != null && !stringPanel.isEmpty()) {
            // Only a non-empty string is applied, so null or "" leaves the fields as an earlier
            // call on this same dialog left them.
            PanelStateStore.applyPanelText(this, stringPanel);
        }
        // Устанавливаем наименование
        if (titleName != null)
            this.titleLabel.setText(titleName);
        // Если дата не указана и нет её в поле, заполняем сегодняшней
        if (date == null && this.dateField.isEmpty()) {
            // A null date fills in today only when the field is empty. A null date with a date
            // already in the field keeps that date, and a non-null date always overwrites the
            // field.
            this.dateField.setDateValue(new Date());
            // Если дата параметром, заполняем ей
        } else if (date != null) {
            this.dateField.setDateValue(date);
        }
        // Показываем диалог
        this.setVisible(true);
    }

    @Override
    public final boolean isCompleted() {
        // This is true only after OK; it stays false if the dialog was closed any other way.
        return this.confirmed;
    }

    @Override
    public final Date getDateResult() {
        // Returns the field's current value, which the user may have edited after setResult filled
        // it in.
        return this.dateField.getDateValue();
    }

    @Override
    public final String getResultText() {
        StringBuilder txt = new StringBuilder();
        // Both fields must be non-empty. For example, 120 and 80 give "120/80 мм.рт.ст.", while
        // one empty field gives "". The text is joined as typed, with no numeric check.
        if (!this.systolicField.getText().isEmpty() 
                && !this.diastolicField.getText().isEmpty()) {
            txt.append(this.systolicField.getText())
                    .append("/").append(this.diastolicField.getText())
                    .append(" мм.рт.ст.");
        }
        return txt.toString();
    }

    @Override
    public final String getNotes() {
        // Returns what PanelStateStore.capturePanelText produces for this dialog; setResult hands a string
        // of this kind to PanelStateStore.applyPanelText.
        return PanelStateStore.capturePanelText(this);
    }
    
}

/*
 * Modal Swing dialog that records anthropometric measurements (date, growth, weight, waist) and
 * shows an index derived from weight and growth in a read-only field. A caller passes saved panel
 * text, a date and a title to setResult, which fills the form and blocks while the dialog is
 * shown. After it returns, the caller reads getResultText, getDateResult, getNotes and
 * isCompleted. The derived field is refreshed through updateImt whenever the weight or growth
 * field loses focus or the user presses Enter in it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;

public final class BodyMassDialog extends JDialog implements ExamTableUtil.ResultDialog {

    /**
     * Set to true only by the OK button; closing through the window frame disposes the dialog
     * without touching it, so isCompleted then reports false.
     */
    private boolean accepted;
    private JButton calendarButton;
    private JButton okButton;
    private JLabel imtLabel;
    private JLabel weightLabel;
    private JLabel growthLabel;
    private JLabel waistLabel;
    private JLabel dateLabel;
    private JPanel panel;
    private JSeparator firstSeparator;
    private JSeparator secondSeparator;
    private JLabel titleLabel;
    private SDataTextField dateField;
    private JTextField growthField;
    private JTextField imtField;
    private JTextField waistField;
    private JTextField weightField;

    public BodyMassDialog(JFrame parent) {
        // Passing true makes the dialog modal, so setVisible(true) in setResult does not return
        // until the dialog is disposed.
        super(parent, true);

        panel = new JPanel();
        titleLabel = new JLabel();
        firstSeparator = new JSeparator();
        okButton = new JButton();
        secondSeparator = new JSeparator();
        dateField = new SDataTextField();
        calendarButton = new JButton();
        dateLabel = new JLabel();
        weightField = new JTextField();
        weightLabel = new JLabel();
        growthLabel = new JLabel();
        growthField = new JTextField();
        waistField = new JTextField();
        waistLabel = new JLabel();
        imtLabel = new JLabel();
        imtField = new JTextField();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(445, 225));
        setPreferredSize(new Dimension(445, 225));
        // Components are placed at fixed x, y, width and height; a height or width of -1 means the
        // component's preferred size.
        panel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Антропометрия");
        panel.add(titleLabel, new AbsoluteConstraints(10, 0, 370, 30));
        panel.add(firstSeparator, new AbsoluteConstraints(10, 140, 410, 11));

        okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The flag is set before dispose() so that it is already true when the blocked
                // setVisible call in setResult returns to the caller.
                accepted = true;
                dispose();
            }
        });
        panel.add(okButton, new AbsoluteConstraints(250, 150, 170, -1));
        panel.add(secondSeparator, new AbsoluteConstraints(10, 30, 410, 11));

        dateField.setFont(new Font("Tahoma", 0, 12));
        dateField.setName("DATE_RESULT");
        panel.add(dateField, new AbsoluteConstraints(120, 40, 80, -1));

        calendarButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        calendarButton.setPreferredSize(new Dimension(23, 23));
        calendarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SOptionPane.setDateFromCalendarInField(BodyMassDialog.this, dateField);
            }
        });
        panel.add(calendarButton, new AbsoluteConstraints(200, 39, -1, -1));

        dateLabel.setFont(new Font("Tahoma", 0, 12));
        dateLabel.setText("Дата выполнения");
        panel.add(dateLabel, new AbsoluteConstraints(10, 40, 110, 20));

        weightField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        weightField.setName("WEIGHT");
        // Leaving the field and pressing Enter both recompute the derived value, so it follows
        // edits without a separate button.
        weightField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updateImt();
            }
        });
        weightField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateImt();
            }
        });
        panel.add(weightField, new AbsoluteConstraints(80, 110, 60, -1));

        weightLabel.setFont(new Font("Tahoma", 0, 12));
        weightLabel.setText("Вес, кг");
        panel.add(weightLabel, new AbsoluteConstraints(10, 110, 50, 20));

        growthLabel.setFont(new Font("Tahoma", 0, 12));
        growthLabel.setText("Рост, см");
        panel.add(growthLabel, new AbsoluteConstraints(10, 80, 60, 20));

        growthField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        growthField.setName("GROWTH");
        growthField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updateImt();
            }
        });
        growthField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateImt();
            }
        });
        panel.add(growthField, new AbsoluteConstraints(80, 80, 60, -1));

        waistField.setFont(new Font("Tahoma", 0, 12));
        waistField.setName("WAIST");
        // The waist field has no listeners because it takes no part in the derived value; it only
        // appears in the result text.
        panel.add(waistField, new AbsoluteConstraints(350, 80, 60, -1));

        waistLabel.setFont(new Font("Tahoma", 0, 12));
        waistLabel.setText("Окружность талии, см");
        panel.add(waistLabel, new AbsoluteConstraints(200, 80, 140, 20));

        imtLabel.setFont(new Font("Tahoma", 1, 12));
        imtLabel.setText("Индекс массы тела");
        panel.add(imtLabel, new AbsoluteConstraints(210, 110, 120, 20));

        // The field is filled only by updateImt; it is not editable but is given a white
        // background.
        imtField.setEditable(false);
        imtField.setBackground(new Color(255, 255, 255));
        imtField.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        imtField.setName("IMT");
        panel.add(imtField, new AbsoluteConstraints(350, 110, 60, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel may stretch horizontally up to Short.MAX_VALUE, while the vertical group below
        // keeps it at a fixed 183 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE)
        );

        pack();
        // Runs after pack() so the dialog is centred using its final packed size.
        setLocationRelativeTo(parent);
    }

    @Override
    public void setResult(String stringPanel, Date date, String titleName) {
        if (stringPanel != null && !stringPanel.isEmpty()) {
            PanelStateStore.applyPanelText(this, stringPanel);
        }
        if (titleName != null) {
            titleLabel.setText(titleName);
        }
        if(date == null && dateField.isEmpty()) {
            dateField.setDateValue(new Date());
        } else if(date != null) {
            dateField.setDateValue(date);
        }
        setVisible(true);
    }

    @Override
    public String getResultText() {
        StringBuilder txt = new StringBuilder();
        if (!imtField.getText().isEmpty()) {
            txt.append("ИМТ: ").append(imtField.getText()).append(", ");

        }
        if (!growthField.getText().isEmpty()) {
            txt.append("рост: ").append(growthField.getText()).append(" см, ");
        }
        if (!weightField.getText().isEmpty()) {
            txt.append("вес: ").append(weightField.getText()).append(" кг, ");
        }
        if (!waistField.getText().isEmpty()) {
            txt.append("окружность талии: ").append(waistField.getText()).append(" см, ");
        }
        String res = txt.toString();
        // Removes only the trailing separator left by the last appended part.
        if (!res.isEmpty() && res.endsWith(", ")) {
            res = res.substring(0, res.length() - 2);
        }
        return res;
    }

    @Override
    public Date getDateResult() {
        return dateField.getDateValue();
    }

    @Override
    public String getNotes() {
        // Delegates to PanelStateStore with this dialog; the text it returns is the kind of value
        // setResult later passes back to applyPanelText.
        return PanelStateStore.capturePanelText(this);
    }

    @Override
    public boolean isCompleted() {
        return accepted;
    }

    /**
     * The helper gets the weight and growth fields themselves rather than their text, and its
     * returned string replaces the derived field's content.
     */
    private void updateImt() {
        imtField.setText(ExaminationUtils2.calculateBodyMassIndex(weightField, growthField));
    }
}

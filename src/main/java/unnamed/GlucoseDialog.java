/*
 * Modal Swing dialog that records a single blood-glucose value with its date and a unit label
 * passed in by the caller. A caller uses setResult to fill the form from saved panel text, a date
 * and a title, which blocks while the dialog is shown. After it returns, the caller reads
 * getResultText, getDateResult, getNotes and isCompleted. The result text joins the entered value
 * and the unit label.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.text.AbstractDocument;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;

public final class GlucoseDialog extends JDialog
        implements ExamTableUtil.ResultDialog {

    /**
     * Becomes true only through the OK button; closing the window leaves it false, so isCompleted
     * reports false.
     */
    private boolean accepted;

    /**
     * unitName replaces the default unit label text once the dialog has been packed. The value
     * field gets a DecimalInputFilter on its document; the cast to AbstractDocument holds because
     * a default JTextField uses a PlainDocument.
     */
    public GlucoseDialog(JFrame parent, final String unitName) {
        super(parent, true);

        panel = new JPanel();
        titleLabel = new JLabel();
        firstSeparator = new JSeparator();
        okButton = new JButton();
        secondSeparator = new JSeparator();
        dateField = new SDataTextField();
        calendarButton = new JButton();
        dateLabel = new JLabel();
        valueLabel = new JLabel();
        valueField = new JTextField();
        unitLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(335, 195));
        setPreferredSize(new Dimension(335, 195));
        // Absolute positioning: every component keeps the fixed coordinates given below, and -1
        // stands for the preferred size.
        panel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Уровень глюкозы крови");
        titleLabel.setName("TITLE");
        panel.add(titleLabel, new AbsoluteConstraints(10, 0, 300, 30));
        panel.add(firstSeparator, new AbsoluteConstraints(10, 110, 300, 11));

        okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Setting the flag before dispose() makes it visible to the caller as soon as the
                // modal setVisible call returns.
                accepted = true;
                dispose();
            }
        });
        panel.add(okButton, new AbsoluteConstraints(160, 120, 150, -1));
        panel.add(secondSeparator, new AbsoluteConstraints(10, 30, 300, 11));

        dateField.setFont(new Font("Tahoma", 0, 12));
        dateField.setName("DATE_RESULT");
        panel.add(dateField, new AbsoluteConstraints(120, 40, 80, -1));

        calendarButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        calendarButton.setPreferredSize(new Dimension(23, 23));
        calendarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SOptionPane.setDateFromCalendarInField(GlucoseDialog.this, dateField);
            }
        });
        panel.add(calendarButton, new AbsoluteConstraints(200, 39, -1, -1));

        dateLabel.setFont(new Font("Tahoma", 0, 12));
        dateLabel.setText("Дата выполнения");
        panel.add(dateLabel, new AbsoluteConstraints(10, 40, 110, 20));

        valueLabel.setFont(new Font("Tahoma", 0, 12));
        valueLabel.setText("Значение");
        panel.add(valueLabel, new AbsoluteConstraints(10, 80, 70, 20));

        valueField.setFont(new Font("Tahoma", 0, 12));
        valueField.setName("VALUE");
        panel.add(valueField, new AbsoluteConstraints(80, 80, 120, -1));

        unitLabel.setFont(new Font("Tahoma", 0, 12));
        unitLabel.setText("ммоль/л");
        panel.add(unitLabel, new AbsoluteConstraints(210, 80, 60, 20));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both groups use fixed preferred sizes (320 by 153), so the panel does not stretch with
        // the dialog.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE)
        );

        pack();
        // The label is set after pack(), but it has a fixed width of 60 in the absolute layout, so
        // a longer unit name does not change the dialog size.
        unitLabel.setText(unitName);
        setLocationRelativeTo(parent);

        ((AbstractDocument) valueField.getDocument()).setDocumentFilter(new DecimalInputFilter());
    }

    /**
     * Applies panel text, then title, then date. When no date is given, today's date is filled in
     * only if the field is still empty; a given date always overwrites it. setVisible(true) blocks
     * until the dialog is disposed.
     */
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
    public Date getDateResult() {
        return dateField.getDateValue();
    }

    @Override
    public String getNotes() {
        return PanelStateStore.capturePanelText(this);
    }

    /**
     * An empty value gives an empty result regardless of the unit. Otherwise, for example, "5.6"
     * with the unit "ммоль/л" yields "5.6 ммоль/л", while the unit "%" yields "5.6%".
     */
    @Override
    public String getResultText() {
        String unit;
        if (valueField.getText().isEmpty()) {
            return "";
        } else if (!(unit = unitLabel.getText()).equals("%")) {
            // a percent sign follows the value directly, other units after a space
            unit = " " + unit;
        }
        return valueField.getText() + unit;
    }

    @Override
    public boolean isCompleted() {
        return accepted;
    }
    /**
     * The component fields are declared after the methods but are assigned in the constructor
     * before any method uses them.
     */
    private JButton calendarButton;
    private JButton okButton;
    private JLabel valueLabel;
    private JLabel dateLabel;
    private JPanel panel;
    private JSeparator firstSeparator;
    private JSeparator secondSeparator;
    private JLabel titleLabel;
    private JLabel unitLabel;
    private SDataTextField dateField;
    private JTextField valueField;
}

/*
 * Turns a choice of period and year into a pair of dd.MM.yyyy dates and a caption. The constructor
 * builds the widgets, limits the year spinner and fills the combo with twenty items: twelve
 * months, then the eight entries of OTHER_PERIODS. Because of that order, an item's index alone
 * fixes the period. Only the OK handler calls applyInterval, which reads the two controls and
 * writes the three public fields before the dialog is disposed. The caller reads those fields
 * after the modal setVisible call returns.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SDataTextField;

/**
 * Modal choice of a standard report interval: a month, quarter, half-year, nine months or the whole
 * of a year. OK fills startDateField and endDateField and sets periodLabel to the caption printed
 * on the reports, e.g. "за январь 2015 г.". Closing or cancelling leaves both fields blank, so the
 * caller changes nothing.
 */
public final class IntervalPickerDialog extends JDialog {

    /** Hold the chosen dates; they are not shown in the dialog. */
    public SDataTextField startDateField = new SDataTextField();
    public SDataTextField endDateField = new SDataTextField();
    /**
     * Starts empty and is written only by applyInterval, at the same time as the two date fields.
     */
    public String periodLabel = "";

    // Items 0-11 are the months; the rest follow in this order.
    private static final String[] OTHER_PERIODS = {"I квартал", "II квартал", "III квартал", "IV квартал",
        "I полугодие", "II полугодие", "9 месяцев", "год"};

    public IntervalPickerDialog(JFrame parent) {
        super(parent, true);
        initComponents();
        Calendar today = Calendar.getInstance();
        // The year starts at the current one and steps by 1 between 2000 and 2100. The model
        // accepts a starting value only inside that range.
        yearSpinner.setModel(new SpinnerNumberModel(today.get(Calendar.YEAR), 2000, 2100, 1));
        // The "#" pattern shows the year with no grouping separator, e.g. 2015 rather than 2 015.
        yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner, "#"));
        // Month items go in first, at indexes 0-11, which are the same 0-based months that
        // applyInterval passes straight to Calendar.set.
        for (int month = 0; month < 12; month++) {
            periodCombo.addItem(ExaminationUtils2.capitalize(ExaminationUtils2.getMonthName(month)));
        }
        for (String period : OTHER_PERIODS) {
            periodCombo.addItem(ExaminationUtils2.capitalize(period));
        }
        // Preselects the current month. Calendar.MONTH is 0-based like the combo's month indexes,
        // so in March index 2 is chosen.
        periodCombo.setSelectedIndex(today.get(Calendar.MONTH));
        setLocationRelativeTo(parent);
    }

    /**
     * First and last month (0-based) of the selected period; the caption is built alongside.
     */
    private void applyInterval() {
        int index = periodCombo.getSelectedIndex();
        int year = ((Number) yearSpinner.getValue()).intValue();
        int firstMonth;
        int lastMonth;
        String caption;
        // Index ranges: 0-11 one month, 12-15 quarters, 16-17 half-years, 18 nine months, 19 the
        // year. For index 13 (II квартал), firstMonth is (13-12)*3 = 3 and lastMonth is 5, i.e.
        // April to June.
        if (index < 12) {
            firstMonth = index;
            lastMonth = index;
            caption = ExaminationUtils2.getMonthName(index);
        } else if (index < 16) {
            firstMonth = (index - 12) * 3;
            lastMonth = firstMonth + 2;
            caption = OTHER_PERIODS[index - 12];
        } else if (index < 18) {
            // Index 17 gives (17-16)*6 = 6 and 11, July to December; its caption is
            // OTHER_PERIODS[5], "II полугодие".
            firstMonth = (index - 16) * 6;
            lastMonth = firstMonth + 5;
            caption = OTHER_PERIODS[index - 12];
        } else if (index == 18) {
            firstMonth = 0;
            lastMonth = 8;
            caption = OTHER_PERIODS[index - 12];
        } else {
            firstMonth = 0;
            lastMonth = 11;
            // No caption for the whole year, so the label carries no period word: "за 2015 г.".
            caption = null;
        }
        Calendar start = Calendar.getInstance();
        // clear() drops the time of day and every other field, so both dates fall at midnight and
        // only year, month and day count.
        start.clear();
        start.set(year, firstMonth, 1);
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(year, lastMonth, 1);
        // The month's real length is asked after year and month are set. February 2016 gives 29
        // and February 2015 gives 28, so II квартал 2015 ends 30.06.2015.
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Dates go to the fields as text in day.month.year form, e.g. 01.04.2015 for the start of
        // II квартал 2015.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        startDateField.setValue(df.format(start.getTime()));
        endDateField.setValue(df.format(end.getTime()));
        periodLabel = caption == null ? "за " + year + " г." : "за " + caption + " " + year + " г.";
    }

    private void initComponents() {
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        topSeparator = new JSeparator();
        periodLabelCaption = new JLabel();
        periodCombo = new JComboBox<String>();
        yearLabel = new JLabel();
        yearSpinner = new JSpinner();
        bottomSeparator = new JSeparator();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing the window skips the OK handler, so both date fields stay blank.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Выбор интервала");
        setMinimumSize(new Dimension(380, 215));
        setPreferredSize(new Dimension(380, 215));

        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Интервал отчета");
        contentPanel.add(titleLabel, new AbsoluteConstraints(10, 10, 300, 20));
        contentPanel.add(topSeparator, new AbsoluteConstraints(10, 40, 340, 10));

        periodLabelCaption.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        periodLabelCaption.setText("Период");
        contentPanel.add(periodLabelCaption, new AbsoluteConstraints(10, 55, 100, 20));

        periodCombo.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // Twenty rows fit the 12 months and 8 other periods without a scrollbar.
        periodCombo.setMaximumRowCount(20);
        contentPanel.add(periodCombo, new AbsoluteConstraints(110, 55, 240, -1));

        yearLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        yearLabel.setText("Год");
        contentPanel.add(yearLabel, new AbsoluteConstraints(10, 90, 100, 20));

        yearSpinner.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        contentPanel.add(yearSpinner, new AbsoluteConstraints(110, 90, 80, -1));
        contentPanel.add(bottomSeparator, new AbsoluteConstraints(10, 120, 340, 10));

        okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The fields are written before dispose, so they are already set when the modal
                // setVisible call returns to the caller.
                applyInterval();
                dispose();
            }
        });
        contentPanel.add(okButton, new AbsoluteConstraints(110, 130, 115, -1));

        cancelButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        cancelButton.setText("Отмена");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        contentPanel.add(cancelButton, new AbsoluteConstraints(235, 130, 115, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 365, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    private JPanel contentPanel;
    private JLabel titleLabel;
    private JSeparator topSeparator;
    private JLabel periodLabelCaption;
    private JComboBox<String> periodCombo;
    private JLabel yearLabel;
    private JSpinner yearSpinner;
    private JSeparator bottomSeparator;
    private JButton okButton;
    private JButton cancelButton;
}

/*
 * Shows a modal form for one PersonStudy record with a completion date and a free-text result, and
 * writes the entered values back to that same record. The constructor builds the components and
 * then a ComponentsManager bound to the dialog. showStudy loads the record into the fields through
 * that manager, sets the header and location label, puts today's date in a blank date field and
 * opens the dialog. The OK handler normalizes the date fields and rejects a blank date or a blank
 * result with a message. Otherwise it copies the fields back into the record, stores it through
 * ExaminationDao, sets saved and closes, so callers read saved after showStudy returns.
 */
package unnamed;

import examinations302.entities.PersonStudy;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

public final class BloodTestDialog extends JDialog {
    /**
     * The record being edited. It is null until showStudy runs, and the OK handler both fills and
     * saves this same object, so showStudy must be called before the user can press OK.
     */
    private PersonStudy studyEntity;
    /**
     * Shared by showStudy and the OK handler to move values between the components and the record,
     * in both directions.
     */
    private final ComponentsManager componentsManager;

    /**
     * Starts false and becomes true only after a successful save from the OK button; closing the
     * window any other way leaves it false.
     */
    public boolean saved;

    public BloodTestDialog(Frame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        this.saved = false;
        // Created after initComponents, so the dialog handed to the manager already contains every
        // field.
        componentsManager = new ComponentsManager(this);
    }

    /**
     * Because the dialog is modal, setVisible(true) at the end blocks until the dialog is
     * disposed, so when this method returns the caller can check saved.
     */
    public final void showStudy(PersonStudy personStudy) {
        this.studyEntity = personStudy;

        componentsManager.fillFieldsFromEntity(this.studyEntity);

        titleLabel.setText("<html>" + ExaminationUtils2.capitalize(this.studyEntity.getStudyName()) + "</html>");

        // The length includes the 13 characters of the html tags. A study name of 47 characters
        // gives exactly 60 and keeps the default size. One of 48 gives 61, gets the full text as a
        // tooltip and enlarges the dialog to 280 pixels high to fit the wrapped title.
        if (titleLabel.getText().length() > 60) {
            titleLabel.setToolTipText(titleLabel.getText());

            setSize(600, 280);
        }

        // The location is looked up twice, once to test it and once to display it; an empty value
        // hides the label so its row takes no visible text.
        if (!ExaminationUtils2.getStudyLocation(this.studyEntity).isEmpty()) {
            roomNameLabel.setVisible(true);
            roomNameLabel.setText(ExaminationUtils2.getStudyLocation(this.studyEntity));
        } else {
            roomNameLabel.setVisible(false);
        }

        // Only a blank date is replaced, so a date already loaded from the record is kept; the
        // default is today in the medium date style of the default locale.
        if (ExaminationUtils2.isBlankObject(dateField.getValue())) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            dateField.setValue(df.format(new Date()));
        }

        setVisible(true);
    }

    private void initComponents() {
        // The local alias lets the anonymous listeners below reach the dialog's fields as
        // dialog.x.
        BloodTestDialog dialog = this;

        popupCopy = new PopupCopy();
        dialog.titleLabel = new JLabel();
        dialog.resultLabel = new JLabel();
        dialog.okButton = new JButton();
        dialog.bottomSeparator = new JSeparator();
        dialog.topSeparator = new JSeparator();
        dialog.roomNameLabel = new JLabel();
        dialog.resultScrollPane = new JScrollPane();
        dialog.resultArea = new JTextArea();
        dialog.datePanel = new JPanel();
        dialog.dateLabel = new JLabel();
        dialog.dateField = new SDataTextField();
        dialog.calendarButton = new JButton();

        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Dimension size = new Dimension(605, 255);
        dialog.setMinimumSize(size);
        dialog.setPreferredSize(size);

        // GridBag rows from top to bottom: title 0, location 1, separator 2, date panel 3, result
        // label and area 4, separator 5, OK button 6.
        dialog.getContentPane().setLayout(new GridBagLayout());

        // Style 0 is Font.PLAIN; this text is only a placeholder until showStudy sets the study
        // name.
        dialog.titleLabel.setFont(new Font("SansSerif", 0, 16));
        dialog.titleLabel.setText("<html>Клинический анализ крови</html>");
        GridBagConstraints constraints;
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 4;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(5, 5, 0, 5);
        dialog.getContentPane().add(dialog.titleLabel, constraints);

        dialog.resultLabel.setFont(new Font("Tahoma", 0, 12));
        dialog.resultLabel.setText("Результат");
        GridBagConstraints constraints1;
        constraints1 = new GridBagConstraints();
        constraints1.gridx = 0;
        constraints1.gridy = 4;
        constraints1.ipady = 5;
        constraints1.anchor = GridBagConstraints.NORTHWEST;
        constraints1.insets = new Insets(0, 10, 0, 10);
        dialog.getContentPane().add(dialog.resultLabel, constraints1);

        dialog.okButton.setFont(new Font("Tahoma", 0, 12));
        dialog.okButton.setText("ОК");
        dialog.okButton.addActionListener(new ActionListener() {
            @Override
            public  final void actionPerformed(ActionEvent evt) {
                // Runs before the checks, so they test the field values as left by
                // normalizeDateTimeFields.
                ExaminationUtils2.normalizeDateTimeFields(dialog.componentsManager);

                // Checks run in order and stop at the first failure: a missing date is reported
                // even when the result is also empty, and after any message the dialog stays open
                // with nothing written.
                if (ExaminationUtils2.isBlankObject(dialog.dateField.getValue())) {
                    SUtil.Msgbox(dialog, "Не введена дата выполнения обследования");
                } else if (ExaminationUtils2.isBlankString(dialog.resultArea.getText())) {
                    SUtil.Msgbox(dialog, "Не введен результат обследования");
                } else {
                    // The record is filled before it is saved, and saved is set only after the
                    // save call returns, so an exception from the save leaves the flag false and
                    // the dialog open.
                    dialog.componentsManager.fillEntityFromFields(dialog.studyEntity);

                    ExaminationDao.saveOrUpdateEntity(dialog.studyEntity);

                    dialog.saved = true;

                    dialog.dispose();
                }
            }
        });
        GridBagConstraints constraints2;
        constraints2 = new GridBagConstraints();
        constraints2.gridx = 0;
        constraints2.gridy = 6;
        constraints2.gridwidth = 4;
        // Widens the button by 171 pixels beyond its preferred width; anchored EAST, it sits at
        // the right edge of the four-column row.
        constraints2.ipadx = 171;
        constraints2.anchor = GridBagConstraints.EAST;
        constraints2.insets = new Insets(0, 0, 5, 5);
        dialog.getContentPane().add(dialog.okButton, constraints2);

        GridBagConstraints constraints3;
        constraints3 = new GridBagConstraints();
        constraints3.gridx = 0;
        constraints3.gridy = 5;
        constraints3.gridwidth = 4;
        constraints3.fill = GridBagConstraints.HORIZONTAL;
        constraints3.ipady = 9;
        constraints3.anchor = GridBagConstraints.NORTHWEST;
        constraints3.weightx = 1.0;
        constraints3.insets = new Insets(10, 5, 0, 5);
        dialog.getContentPane().add(dialog.bottomSeparator, constraints3);

        GridBagConstraints constraints4;
        constraints4 = new GridBagConstraints();
        constraints4.gridx = 0;
        constraints4.gridy = 2;
        constraints4.gridwidth = 4;
        constraints4.fill = GridBagConstraints.HORIZONTAL;
        constraints4.ipady = 9;
        constraints4.anchor = GridBagConstraints.NORTHWEST;
        constraints4.weightx = 1.0;
        constraints4.insets = new Insets(5, 5, 0, 5);
        dialog.getContentPane().add(dialog.topSeparator, constraints4);

        dialog.roomNameLabel.setFont(new Font("SansSerif", 0, 12));
        dialog.roomNameLabel.setText("Название кабинета");
        GridBagConstraints constraints5;
        constraints5 = new GridBagConstraints();
        constraints5.gridx = 0;
        constraints5.gridy = 1;
        constraints5.gridwidth = 4;
        constraints5.fill = GridBagConstraints.HORIZONTAL;
        constraints5.ipady = 5;
        constraints5.anchor = GridBagConstraints.NORTHWEST;
        constraints5.weightx = 1.0;
        constraints5.insets = new Insets(5, 10, 0, 10);
        dialog.getContentPane().add(dialog.roomNameLabel, constraints5);

        dialog.resultArea.setColumns(20);
        dialog.resultArea.setFont(new Font("Tahoma", 0, 12));
        dialog.resultArea.setLineWrap(true);
        dialog.resultArea.setRows(3);
        dialog.resultArea.setWrapStyleWord(true);
        dialog.resultArea.setComponentPopupMenu(popupCopy);
        dialog.resultArea.setName("RESULT_VALUE");
        dialog.resultScrollPane.setViewportView(dialog.resultArea);

        GridBagConstraints constraints6;
        constraints6 = new GridBagConstraints();
        constraints6.gridx = 1;
        constraints6.gridy = 4;
        constraints6.gridwidth = 3;
        // The result area is the only component with a vertical weight, so all extra height when
        // the dialog grows goes to it, and BOTH fill stretches it in both directions.
        constraints6.fill = GridBagConstraints.BOTH;
        constraints6.anchor = GridBagConstraints.NORTHWEST;
        constraints6.weightx = 1.0;
        constraints6.weighty = 1.0;
        constraints6.insets = new Insets(0, 0, 0, 10);
        dialog.getContentPane().add(dialog.resultScrollPane, constraints6);

        dialog.datePanel.setLayout(new GridBagLayout());

        dialog.dateLabel.setFont(new Font("Tahoma", 0, 12));
        dialog.dateLabel.setText("Дата выполнения");
        GridBagConstraints constraints7;
        constraints7 = new GridBagConstraints();
        constraints7.gridx = 0;
        constraints7.gridy = 0;
        constraints7.anchor = GridBagConstraints.WEST;
        constraints7.insets = new Insets(0, 0, 0, 5);
        dialog.datePanel.add(dialog.dateLabel, constraints7);

        dialog.dateField.setFont(new Font("Tahoma", 0, 12));
        dialog.dateField.setMinimumSize(new Dimension(110, 21));
        dialog.dateField.setName("DATE_RESULT");
        dialog.dateField.setPreferredSize(new Dimension(110, 21));
        GridBagConstraints constraints8;
        constraints8 = new GridBagConstraints();
        constraints8.gridx = 1;
        constraints8.gridy = 0;
        // A negative ipadx shrinks the field's laid-out width by 20 pixels below its 110-pixel
        // size.
        constraints8.ipadx = -20;
        constraints8.anchor = GridBagConstraints.NORTHWEST;
        constraints8.insets = new Insets(1, 0, 0, 0);
        dialog.datePanel.add(dialog.dateField, constraints8);

        // The path starts with a slash, so it is resolved from the classpath root and not relative
        // to this class's package.
        dialog.calendarButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png")));
        dialog.calendarButton.setMinimumSize(new Dimension(23, 23));
        dialog.calendarButton.setName("BTN_DATE_CREATE");
        dialog.calendarButton.setPreferredSize(new Dimension(23, 23));
        dialog.calendarButton.addActionListener(new ActionListener() {
            @Override
            public  final void actionPerformed(ActionEvent evt) {
                SOptionPane.setDateFromCalendarInField(dialog, dialog.dateField);
            }
        });
        GridBagConstraints constraints9;
        constraints9 = new GridBagConstraints();
        constraints9.gridx = 2;
        constraints9.gridy = 0;
        constraints9.anchor = GridBagConstraints.NORTHWEST;
        dialog.datePanel.add(dialog.calendarButton, constraints9);

        GridBagConstraints constraints10;
        constraints10 = new GridBagConstraints();
        constraints10.gridx = 0;
        constraints10.gridy = 3;
        constraints10.gridwidth = 4;
        constraints10.anchor = GridBagConstraints.NORTHWEST;
        constraints10.insets = new Insets(0, 10, 10, 0);
        dialog.getContentPane().add(dialog.datePanel, constraints10);

        // pack sizes the dialog to the 605 by 255 preferred size set above; showStudy may enlarge
        // it later for a long title.
        dialog.pack();
    }

    private PopupCopy popupCopy;
    private JLabel titleLabel;
    private JLabel resultLabel;
    private JButton okButton;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    private JLabel roomNameLabel;
    private JScrollPane resultScrollPane;
    private JTextArea resultArea;
    private JPanel datePanel;
    private JLabel dateLabel;
    private SDataTextField dateField;
    private JButton calendarButton;
}

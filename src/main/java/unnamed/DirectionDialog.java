/*
 * Builds a document-modal dialog for entering a referral (form 057/у) and printing it through a
 * report preview. The constructor lays out the fields and fills the benefit list. Pressing Print
 * reads the entered values and the patient and examination data into named report fields, then
 * shows the preview. The public examination field must be assigned before Print is pressed,
 * because the print handler reads the patient, employer and profession from it without a null
 * check.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SKodDTextField;
import ru.medsoftpro.util.SOptionPane;

/**
 * The layout uses fixed pixel coordinates, so moving or resizing one component means editing its
 * AbsoluteConstraints by hand. Other components placed at the same rows are not adjusted
 * automatically.
 */
public final class DirectionDialog extends JDialog {
    /**
     * Source of the patient and workplace data for the printout. It is read only when Print is
     * pressed, so it may be set or replaced at any time before then.
     */
    public Examination examination;
    /**
     * It is created from this dialog after all components exist. The print handler passes it
     * strings such as DIRECT_HOSPITAL, KOD_DIAGNOSIS and CASE, which are the same strings given to
     * those fields with setName.
     */
    public final ComponentsManager componentsManager;

    public DirectionDialog(Window parent) {
        // DOCUMENT_MODAL blocks input to the parent window's document while the dialog is shown,
        // but leaves unrelated top-level windows usable.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        initComponents();
        setLocationRelativeTo(parent);
        // This runs after initComponents, so every named component is already in place when the
        // manager is built.
        componentsManager = new ComponentsManager(this);
        // This runs last because it replaces the three placeholder items that initComponents puts
        // into benefitComboBox.
        fillBenefitItems();
    }

    /**
     * Rebuilds the benefit list so that each item's position equals its leading number. An empty
     * first item at index 0 means no benefit, and items 1 to 9 follow. The print handler relies on
     * this: it turns the selected index directly into the printed benefit code.
     */
    private void fillBenefitItems() {
        // Clears the placeholder model contents first, so the list holds exactly these ten entries
        // and the index mapping stays exact.
        benefitComboBox.removeAllItems();
        // The order of this array defines the printed code: inserting or reordering entries shifts
        // the code for every entry after the change.
        for (String val : new String[]{
                "",
                "1. инвалиды войны",
                "2. участники Великой Отечественной войны",
                "3. ветераны боевых действий из числа лиц, указанных в подпунктах 1-4 пункта 1 статьи 3 Федерального закона от 12.01.1995 N 5-ФЗ \"О ветеранах\"",
                "4. военнослужащие, проходившие военную службу в воинских частях, учреждениях, военно-учебных заведениях, не входивших в состав действующей армии, в период с 22 июня 1941 года по 3 сентября 1945 года не менее шести месяцев, военнослужащие, награжденные орденами или медалями СССР за службу в указанный период",
                "5. лица, награжденные знаком \"Жителю блокадного Ленинграда\"",
                "6. лица, работавшие в период Великой Отечественной войны на объектах противовоздушной обороны, местной противовоздушной обороны, на строительстве оборонительных сооружений, военно-морских баз, аэродромов и других военных объектов в пределах тыловых границ действующих фронтов, операционных зон действующих флотов, на прифронтовых участках железных и автомобильных дорог, а также члены экипажей судов транспортного флота, интернированных в начале Великой Отечественной войны в портах других государств",
                "7. члены семей погибших (умерших) инвалидов войны, участников Великой Отечественной войны и ветеранов боевых действий, члены семей погибших в Великой Отечественной войне лиц из числа личного состава групп самозащиты объектовых и аварийных команд местной противовоздушной обороны, а также члены семей погибших работников госпиталей и больниц города Ленинграда",
                "8. инвалиды",
                "9. дети-инвалиды"
        }) {
            benefitComboBox.addItem(val);
        }
    }

    /**
     * Creates every component, sets its font, size and name, and places it at absolute coordinates
     * on an 855 by 465 content pane. The setName values are the keys the print handler passes to
     * componentsManager, so they must not be changed independently.
     */
    private void initComponents() {
        justificationLabel = new JLabel();
        doctorLabel = new JLabel();
        doctorField = new JTextField();
        fioLabel = new JLabel();
        destinationLabel = new JLabel();
        directComboBox = new JComboBox<>();
        directionLabel = new JLabel();
        titleLabel = new JLabel();
        topSeparator = new JSeparator();
        diagnosisField = new SKodDTextField();
        diagnosisButton = new JButton();
        diagnosisCodeLabel = new JLabel();
        benefitComboBox = new JComboBox<>();
        benefitCodeLabel = new JLabel();
        dateButton = new JButton();
        dateGiveField = new SDataTextField();
        dateGiveLabel = new JLabel();
        bossField = new JTextField();
        numberLabel = new JLabel();
        numberField = new JTextField();
        caseScrollPane = new JScrollPane();
        caseArea = new JTextArea();
        directHospitalField = new JTextField();
        bottomSeparator = new JSeparator();
        printButton = new JButton();
        headLabel = new JLabel();
        postField = new JTextField();

        // Closing the dialog disposes it, so a new DirectionDialog is needed to show the form
        // again.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(855, 465));
        setPreferredSize(new Dimension(855, 465));
        // AbsoluteLayout positions each component from its AbsoluteConstraints (x, y, width,
        // height). A width or height of -1 means the component's preferred size is used.
        getContentPane().setLayout(new AbsoluteLayout());

        justificationLabel.setFont(new Font("Tahoma", 0, 12));
        justificationLabel.setText("Обоснование");
        getContentPane().add(justificationLabel, new AbsoluteConstraints(10, 220, -1, 20));

        doctorLabel.setFont(new Font("Tahoma", 0, 12));
        doctorLabel.setText("Медицинский работник, направивший пациента: должность");
        getContentPane().add(doctorLabel, new AbsoluteConstraints(10, 300, 360, 20));

        doctorField.setFont(new Font("Tahoma", 0, 12));
        doctorField.setFocusCycleRoot(true);
        doctorField.setMinimumSize(new Dimension(130, 21));
        // The name DOCTOR is set for lookup by name, but the print handler reads this field
        // directly through doctorField.getText().
        doctorField.setName("DOCTOR");
        doctorField.setPreferredSize(new Dimension(130, 21));
        getContentPane().add(doctorField, new AbsoluteConstraints(580, 300, 250, -1));

        fioLabel.setFont(new Font("Tahoma", 0, 12));
        fioLabel.setText("ФИО");
        getContentPane().add(fioLabel, new AbsoluteConstraints(540, 300, 70, 20));

        destinationLabel.setFont(new Font("Tahoma", 0, 12));
        destinationLabel.setText("Куда направлен");
        getContentPane().add(destinationLabel, new AbsoluteConstraints(10, 130, -1, 20));

        directComboBox.setFont(new Font("Tahoma", 1, 12));
        // The item order matters: the selected index 0, 1 or 2 chooses the report line LINE_DIR_0,
        // LINE_DIR_1 or LINE_DIR_2 to make visible when printing.
        directComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"госпитализацию", "обследование", "консультацию"}));
        directComboBox.setName("DIRECT");
        getContentPane().add(directComboBox, new AbsoluteConstraints(130, 50, 220, -1));

        directionLabel.setFont(new Font("Tahoma", 1, 12));
        directionLabel.setText("Направление на");
        getContentPane().add(directionLabel, new AbsoluteConstraints(10, 50, 110, 20));

        titleLabel.setFont(new Font("SansSerif", 0, 16));
        titleLabel.setText("Направление в медицинское учреждение (форма 057/у)");
        titleLabel.setVerticalAlignment(SwingConstants.TOP);
        titleLabel.setPreferredSize(new Dimension(370, 29));
        getContentPane().add(titleLabel, new AbsoluteConstraints(5, 5, 540, -1));
        getContentPane().add(topSeparator, new AbsoluteConstraints(5, 40, 820, 10));

        diagnosisField.setFont(new Font("Tahoma", 0, 12));
        diagnosisField.setMinimumSize(new Dimension(76, 21));
        diagnosisField.setName("KOD_DIAGNOSIS");
        getContentPane().add(diagnosisField, new AbsoluteConstraints(130, 190, 50, -1));

        // getResource returns null if the icon path is not on the classpath, and ImageIcon would
        // then fail while the dialog is being built.
        diagnosisButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit_16.png")));
        diagnosisButton.setMinimumSize(new Dimension(23, 23));
        diagnosisButton.setName("BTN_KOD_DIAGNOSIS");
        diagnosisButton.setPreferredSize(new Dimension(23, 23));
        diagnosisButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Passes the diagnosis field so the chosen diagnosis code is written into it. The
                // null first argument is passed through as given.
                ExaminationDao.fillDiagnosisCode(null, diagnosisField);
            }
        });
        getContentPane().add(diagnosisButton, new AbsoluteConstraints(180, 189, -1, -1));

        diagnosisCodeLabel.setFont(new Font("Tahoma", 0, 12));
        diagnosisCodeLabel.setText("Код диагноза");
        getContentPane().add(diagnosisCodeLabel, new AbsoluteConstraints(10, 190, -1, 20));

        benefitComboBox.setFont(new Font("Tahoma", 0, 12));
        // These three items are placeholders only; fillBenefitItems replaces them as soon as the
        // constructor finishes.
        benefitComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"госпитализация", "обследование", "консультация"}));
        benefitComboBox.setName("BENEFIT");
        getContentPane().add(benefitComboBox, new AbsoluteConstraints(130, 160, 610, -1));

        benefitCodeLabel.setFont(new Font("Tahoma", 0, 12));
        benefitCodeLabel.setText("Код льготы");
        getContentPane().add(benefitCodeLabel, new AbsoluteConstraints(10, 160, 80, 20));

        dateButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png")));
        dateButton.setMinimumSize(new Dimension(23, 23));
        dateButton.setName("BTN_DATE_NEXT_APPEAR");
        dateButton.setPreferredSize(new Dimension(23, 23));
        dateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Opens a calendar picker and puts the chosen date into dateGiveField, which the
                // print handler later reads with getDateValue.
                SOptionPane.setDateFromCalendarInField(null, dateGiveField);
            }
        });
        getContentPane().add(dateButton, new AbsoluteConstraints(170, 89, -1, -1));

        dateGiveField.setFont(new Font("Tahoma", 0, 12));
        dateGiveField.setName("DATE_GIVE");
        getContentPane().add(dateGiveField, new AbsoluteConstraints(90, 90, 80, -1));

        dateGiveLabel.setFont(new Font("Tahoma", 0, 12));
        dateGiveLabel.setText("Дата выдачи");
        getContentPane().add(dateGiveLabel, new AbsoluteConstraints(10, 90, -1, 20));

        bossField.setFont(new Font("Tahoma", 0, 12));
        bossField.setName("BOSS");
        getContentPane().add(bossField, new AbsoluteConstraints(180, 340, 230, -1));

        numberLabel.setFont(new Font("Tahoma", 1, 12));
        numberLabel.setText("Номер");
        getContentPane().add(numberLabel, new AbsoluteConstraints(400, 50, 60, 20));

        numberField.setFont(new Font("Tahoma", 1, 12));
        numberField.setName("NUMBER");
        getContentPane().add(numberField, new AbsoluteConstraints(450, 50, 70, -1));

        caseArea.setColumns(20);
        caseArea.setFont(new Font("Tahoma", 0, 12));
        caseArea.setRows(5);
        caseArea.setName("CASE");
        caseScrollPane.setViewportView(caseArea);

        getContentPane().add(caseScrollPane, new AbsoluteConstraints(130, 220, 700, 70));

        directHospitalField.setFont(new Font("Tahoma", 0, 12));
        directHospitalField.setName("DIRECT_HOSPITAL");
        getContentPane().add(directHospitalField, new AbsoluteConstraints(130, 130, 700, -1));

        getContentPane().add(bottomSeparator, new AbsoluteConstraints(10, 380, 820, 10));

        printButton.setFont(new Font("Tahoma", 0, 12));
        printButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/print_16.png")));
        printButton.setText("Печать");
        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Captures the enclosing dialog, because inside the anonymous listener "this"
                // refers to the ActionListener.
                DirectionDialog self = DirectionDialog.this;

                // Default-style date format for the default locale, used only for the birth date.
                // The issue date is split into parts by ReportHelper instead.
                DateFormat dateFormat = DateFormat.getDateInstance();

                // Loads the report template from the classpath and parents the preview to this
                // dialog.
                PreviewManagerDialog reportDlg = new PreviewManagerDialog(
                        self,
                        self.getClass().getResource("/examinations302/res/direct_057.udx"));
                ReportHelper.configurePreviewSmall(reportDlg);
                // Clears any dynamic field values before this print's values are set. Every
                // setText call below must come after it.
                reportDlg.clearDynamicFields();

                String hospName = ExaminationDao.getAnyDataTextOrDefault("CORPORATE_NAME", "");
                reportDlg.setText("HOSPITAL", hospName);

                String hospAddr = ReportHelper.getRegionAddress();
                reportDlg.setText("HOSPITAL_ADRESS", hospAddr);

                String ogrn = ExaminationDao.getAnyDataTextOrDefault("OGRN", "");
                reportDlg.setText("OGRN", ogrn);

                // The number is printed with a "№ " prefix only when one was entered. An empty
                // field leaves the report field unset, so the prefix does not appear alone.
                if (!numberField.getText().isEmpty()) {
                    reportDlg.setText("NUNBER", "№ " + numberField.getText());
                }

                // This is where examination must already be set; the person is read from it for
                // every patient field below.
                Person person = self.examination.getPerson();

                String directHospitalStr = self.componentsManager.getTextFromComponent("DIRECT_HOSPITAL");
                reportDlg.setText("DIRECT_HOSPITAL", directHospitalStr);

                String fieldValue = person.getPolis();
                reportDlg.setText("POLIS", fieldValue);

                // Builds the full name as surname, first name and patronymic, joined by single
                // spaces.
                fieldValue = person.getSurname() + " " + person.getName() + " " + person.getPatronymic();
                reportDlg.setText("SURNAME", fieldValue);

                String birthDateStr = dateFormat.format(person.getDateBirth());
                reportDlg.setText("BIRTH_DATE", birthDateStr);

                String personAddr = ExaminationUtils2.getPersonAddress(person);
                reportDlg.setText("ADRESS", personAddr);

                // Workplace is printed as the registering company name followed by a comma and the
                // profession. For example, a company name "Factory" and a profession "welder" give
                // "Factory, welder".
                String regisExamin = self.examination.getRegisterExaminations().getCompanyName() +
                        ", " + self.examination.getProfession();
                reportDlg.setText("WORK_PLACE", regisExamin);

                String caseStr = self.componentsManager.getTextFromComponent("KOD_DIAGNOSIS");
                // Hyphens are stripped from the entered diagnosis code before printing. For
                // example, "A01-1" becomes "A011".
                reportDlg.setText("KD", caseStr.replace("-", ""));

                caseStr = self.componentsManager.getTextFromComponent("CASE");
                reportDlg.setText("CASE", caseStr);

                // doctorField, postField and bossField are read directly rather than by name.
                // postField sits next to the position label, and doctorField sits next to the
                // full-name label.
                caseStr = self.doctorField.getText();
                reportDlg.setText("DOCTOR", caseStr);

                caseStr = self.postField.getText();
                reportDlg.setText("POST", caseStr);

                caseStr = self.bossField.getText();
                reportDlg.setText("BOSS", caseStr);

                Date dateOsm = self.dateGiveField.getDateValue();
                // Passes the issue date together with the prefix DATE_GIVE_, so ReportHelper fills
                // report fields whose names start with that prefix.
                ReportHelper.setDateParts(reportDlg, "DATE_GIVE_", dateOsm, true);

                // benefit code is "00" followed by the selected index, or just "00" for no benefit
                caseStr = Integer.toString(self.benefitComboBox.getSelectedIndex());
                // Index 0 is the empty no-benefit entry. Other indices are appended after "00":
                // selecting the entry numbered 3 gives index 3, so "003" is printed. The entry
                // numbered 9 gives "009".
                if (caseStr.equals("0")) caseStr = "";
                reportDlg.setText("BENEFIT", "00" + caseStr);

                // Shows only the template line for the chosen referral type. For example,
                // selecting "обследование" (index 1) makes LINE_DIR_1 visible.
                caseStr = "LINE_DIR_" + Integer.toString(self.directComboBox.getSelectedIndex());
                reportDlg.setLineVisible(caseStr, true);

                // Opens the preview only after every field and the line visibility have been set,
                // so all of them must be set before this call.
                reportDlg.start();
            }
        });
        getContentPane().add(printButton, new AbsoluteConstraints(560, 390, 270, -1));

        headLabel.setFont(new Font("Tahoma", 0, 12));
        headLabel.setText("Заведующий отделением");
        getContentPane().add(headLabel, new AbsoluteConstraints(10, 340, 150, 20));

        postField.setFont(new Font("Tahoma", 0, 12));
        postField.setFocusCycleRoot(true);
        postField.setMinimumSize(new Dimension(130, 21));
        postField.setName("POST");
        postField.setPreferredSize(new Dimension(130, 21));
        getContentPane().add(postField, new AbsoluteConstraints(370, 300, 150, -1));

        // pack sizes the dialog to its preferred size of 855 by 465. The minimum size set above
        // keeps it from shrinking smaller than that.
        pack();
    }

    private JButton dateButton;
    private JButton diagnosisButton;
    private JButton printButton;
    /**
     * Raw JComboBox fields hold the generic combo boxes created in initComponents. Only the
     * selected index of each box is used when printing, never the item text.
     */
    private JComboBox benefitComboBox;
    private JComboBox directComboBox;
    private JLabel justificationLabel;
    private JLabel fioLabel;
    private JLabel diagnosisCodeLabel;
    private JLabel directionLabel;
    private JLabel dateGiveLabel;
    private JLabel headLabel;
    private JLabel titleLabel;
    private JLabel numberLabel;
    private JLabel benefitCodeLabel;
    private JLabel doctorLabel;
    private JLabel destinationLabel;
    private JScrollPane caseScrollPane;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;
    private JTextField bossField;
    /**
     * SDataTextField provides getDateValue, which is used for the issue date instead of parsing
     * the field's text.
     */
    private SDataTextField dateGiveField;
    private JTextField directHospitalField;
    /**
     * doctorField, diagnosisField and postField are public, unlike the other input fields, so code
     * outside the dialog can reach them directly.
     */
    public JTextField doctorField;
    public SKodDTextField diagnosisField;
    private JTextField numberField;
    public JTextField postField;
    private JTextArea caseArea;
}

/*
 * A Swing form for the final act of one examination registration: company and year, the people who
 * took part, three rows of worker counts, and an issue date. fillFromRegistration reloads the
 * registration by id and clears the inner panel's fields. It then restores values stored under the
 * key "act_panel", fills any field still blank with a default, and closes the Hibernate session.
 * saveResult writes the fields back under the same key. The Excel button saves, then starts an
 * ExaminationReport for the registration. fillFromRegistration must run before saveResult or the
 * button, since registerExamination stays null until then.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.DigitFilter;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;

/**
 * Implements ExamTableUtil.RegisterPanel; fillFromRegistration and saveResult override its methods
 * and are the only ways the panel is loaded and stored.
 */
public final class ConclusionActPanel extends JPanel implements ExamTableUtil.RegisterPanel {

    /**
     * Set only in fillFromRegistration, so it is null until the first load; saveResult and the
     * Excel handler both depend on it.
     */
    private RegisterExaminations registerExamination;
    /**
     * Owner window passed to the calendar dialog and to the report, so both open over the right
     * frame.
     */
    private final JFrame parentFrame;

    public ConclusionActPanel(JFrame parent) {
        parentFrame = parent;
        // initComponents must run before the filters below are attached, because it creates the
        // text fields whose documents get filtered; with the order swapped, the casts would act on
        // null fields.
        initComponents();

        // валидация вводимых текстовых полей
        ((AbstractDocument) totalWorkersField1.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) womenField1.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) under18Field1.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) disabilityField1.getDocument()).setDocumentFilter(new DigitFilter());

        ((AbstractDocument) totalWorkersField2.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) womenField2.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) under18Field2.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) disabilityField2.getDocument()).setDocumentFilter(new DigitFilter());

        ((AbstractDocument) totalWorkersField3.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) womenField3.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) under18Field3.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) disabilityField3.getDocument()).setDocumentFilter(new DigitFilter());

        ((AbstractDocument) yearField.getDocument()).setDocumentFilter(new DigitFilter());
    }

    /**
     * Only the id of the argument is used. The registration is reloaded through ExaminationDao, so
     * the company, representative and saved state come from the fresh copy, not from the object
     * passed in.
     */
    @Override
    public void fillFromRegistration(RegisterExaminations regExam) {

        // MEDIUM style in the default locale; the issue date default below is a string formatted
        // this way and handed to setValue.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        registerExamination = ExaminationDao.findRegisterExaminationsById(regExam.getId());

        // Clearing comes before restoring, so a field with no stored value does not keep text from
        // the previously shown registration.
        ComponentsManager cm = new ComponentsManager(contentPanel);
        cm.clearFields();

        // Restores the saved field values keyed by "act_panel"; the defaults below are applied
        // only where this left a field blank, so saved values always take precedence.
        PanelStateStore an = new PanelStateStore();
        an.restorePanel(registerExamination, "act_panel", this);

        // A blank company field defaults to the name of the registration's company.
        if(ExaminationUtils2.isBlankString(companyField.getText())) {
            companyField.setText(registerExamination.getCompany().getCompanyName());
        }

        // A blank representative field defaults to the representative stored on the registration
        // itself.
        if(ExaminationUtils2.isBlankString(representativeField.getText())) {
            representativeField.setText(registerExamination.getRepresentative());
        }

        // The chairman field is prefilled only when the logged-in client's level equals
        // UserRole.CHAIRMAN. For any other user it stays blank after restore, waiting for manual
        // entry.
        if(ExaminationUtils2.isBlankString(profPatologistField.getText())) {
            CurrentClient cClient = CurrentClient.getInstance();
            if (cClient.getClient().getLevel().equals(UserRole.CHAIRMAN)) {
                profPatologistField.setText(ExaminationUtils2.getClientShortName(cClient.getClient()));
            }
        }

        // Uses isBlankObject on getValue rather than a text check, since the date field holds its
        // value through getValue/setValue; a blank date becomes today.
        if(ExaminationUtils2.isBlankObject(issueDateField.getValue())) {
            issueDateField.setValue(dateFormat.format(new Date()));
        }

        setVisible(true);

        // Closed last, after every read from the loaded registration (including getCompany), so
        // none of those reads runs against a closed session.
        HibernateUtil.closeSession();
    }

    /**
     * Relies on registerExamination set by the last fillFromRegistration; it stores whatever the
     * fields hold at the time of the call.
     */
    @Override
    public void saveResult() {

        PanelStateStore an = new PanelStateStore();
        // Saves the current field values
        // under "act_panel" for this registration, the same key fillFromRegistration restores
        // from.
        an.savePanel(registerExamination, "act_panel", this);
    }

    /**
     * Builds the fixed layout: a 1000x670 panel with the title on top, a scroll pane holding
     * contentPanel, and the Excel button below. AbsoluteConstraints take x, y, width and height in
     * pixels, and -1 means the component's preferred size.
     */
    private void initComponents() {
        setMinimumSize(new Dimension(1000, 670));
        setPreferredSize(new Dimension(1000, 670));
        setLayout(new AbsoluteLayout());

        titleLabel = new JLabel();
        scrollPane = new JScrollPane();
        contentPanel = new JPanel();
        participantsLabel = new JLabel();
        yearField = new JTextField();
        tradeUnionChairLabel = new JLabel();
        profPatologistField = new JTextField();
        yearLabel = new JLabel();
        companyLabel = new JLabel();
        companyField = new JTextField();
        forLabel = new JLabel();
        workersRepresentativeLabel = new JLabel();
        representativeField = new JTextField();
        rospotrebnadzorLabel = new JLabel();
        sesField = new JTextField();
        issueDateLabel = new JLabel();
        totalWorkersField1 = new JTextField();
        womenLabel1 = new JLabel();
        womenField1 = new JTextField();
        issueDateField = new SDataTextField();
        calendarButton = new JButton();
        totalWorkersLabel = new JLabel();
        under18Label1 = new JLabel();
        under18Field1 = new JTextField();
        disabilityLabel1 = new JLabel();
        disabilityField1 = new JTextField();
        totalWorkersLabel1 = new JLabel();
        totalWorkersField2 = new JTextField();
        womenLabel2 = new JLabel();
        womenField2 = new JTextField();
        heavyWorkLabel = new JLabel();
        under18Label2 = new JLabel();
        under18Field2 = new JTextField();
        disabilityLabel2 = new JLabel();
        disabilityField2 = new JTextField();
        totalWorkersLabel2 = new JLabel();
        totalWorkersField3 = new JTextField();
        womenLabel3 = new JLabel();
        womenField3 = new JTextField();
        harmfulWorkLabel = new JLabel();
        under18Label3 = new JLabel();
        under18Field3 = new JTextField();
        disabilityLabel3 = new JLabel();
        disabilityField3 = new JTextField();
        totalWorkersLabel3 = new JLabel();
        employerRepresentativeLabel = new JLabel();
        jobRepresentativeField = new JTextField();
        excelButton = new JButton();

        // Font style 0 is plain and 1 is bold; section headings use 1, all other labels and fields
        // use 0.
        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        titleLabel.setText("Заключительный акт");
        add(titleLabel, new AbsoluteConstraints(0, 0, 270, 25));

        scrollPane.setBorder(BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        // Only contentPanel scrolls; its own AbsoluteLayout places the inputs, and the scroll pane
        // shows it through a 1000x610 viewport.
        contentPanel.setMinimumSize(new java.awt.Dimension(960, 770));
        contentPanel.setPreferredSize(new java.awt.Dimension(960, 550));
        contentPanel.setLayout(new AbsoluteLayout());

        participantsLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        participantsLabel.setText("Составлен при участии");
        contentPanel.add(participantsLabel, new AbsoluteConstraints(10, 40, 300, 20));

        yearField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // All text inputs share the single popupCopy menu. The twelve count fields are left
        // without it.
        yearField.setComponentPopupMenu(popupCopy);
        // Each input gets a distinct component name (YEAR, COMPANY, TXT1_1 and so on), while the
        // labels get none. Renaming one detaches it from anything that finds it by that name.
        yearField.setName("YEAR"); // NOI18N
        contentPanel.add(yearField, new AbsoluteConstraints(830, 10, 80, -1));

        tradeUnionChairLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        tradeUnionChairLabel.setText("Председатель ВК");
        contentPanel.add(tradeUnionChairLabel, new AbsoluteConstraints(10, 70, 130, 20));

        profPatologistField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        profPatologistField.setComponentPopupMenu(popupCopy);
        profPatologistField.setName("PROFPATOLOG"); // NOI18N
        contentPanel.add(profPatologistField, new AbsoluteConstraints(240, 70, 330, -1));

        yearLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        yearLabel.setText("год");
        contentPanel.add(yearLabel, new AbsoluteConstraints(920, 10, 30, 20));

        companyLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        companyLabel.setText("Наименование организации (предприятия), цеха");
        contentPanel.add(companyLabel, new AbsoluteConstraints(10, 11, 300, 20));

        companyField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        companyField.setComponentPopupMenu(popupCopy);
        companyField.setName("COMPANY"); // NOI18N
        contentPanel.add(companyField, new AbsoluteConstraints(320, 10, 460, -1));

        forLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        forLabel.setText("За");
        contentPanel.add(forLabel, new AbsoluteConstraints(810, 10, 30, 20));

        workersRepresentativeLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        workersRepresentativeLabel.setText("Представитель работодателя");
        contentPanel.add(workersRepresentativeLabel, new AbsoluteConstraints(10, 160, 190, 20));

        representativeField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        representativeField.setComponentPopupMenu(popupCopy);
        representativeField.setName("REPRESENT"); // NOI18N
        contentPanel.add(representativeField, new AbsoluteConstraints(240, 160, 330, -1));

        rospotrebnadzorLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        rospotrebnadzorLabel.setText("Представитель Роспотребнадзора");
        contentPanel.add(rospotrebnadzorLabel, new AbsoluteConstraints(10, 100, 220, 20));

        sesField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        sesField.setComponentPopupMenu(popupCopy);
        sesField.setName("SES"); // NOI18N
        contentPanel.add(sesField, new AbsoluteConstraints(240, 100, 330, -1));

        issueDateLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        issueDateLabel.setText("Дата выдачи");
        contentPanel.add(issueDateLabel, new AbsoluteConstraints(10, 450, 90, 20));

        totalWorkersField1.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Count fields are named TXTr_c. The row r is 1 for all workers, 2 for heavy or harmful
        // work, and 3 for mandatory periodic examinations. The column c is 1 for the total, 2 for
        // women, 3 for under 18 and 4 for persistent disability. For example, TXT2_3 is the
        // under-18 count of the second group.
        totalWorkersField1.setName("TXT1_1"); // NOI18N
        contentPanel.add(totalWorkersField1, new AbsoluteConstraints(120, 240, 60, -1));

        womenLabel1.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        womenLabel1.setText("женщин");
        contentPanel.add(womenLabel1, new AbsoluteConstraints(210, 240, 60, 20));

        womenField1.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        womenField1.setName("TXT1_2"); // NOI18N
        contentPanel.add(womenField1, new AbsoluteConstraints(270, 240, 60, -1));

        issueDateField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        issueDateField.setMinimumSize(new java.awt.Dimension(110, 21));
        issueDateField.setName("DATE_GIVE"); // NOI18N
        issueDateField.setPreferredSize(new java.awt.Dimension(110, 21));
        // The constraint width of 80 is used here instead of the 110 preferred width set above,
        // because AbsoluteLayout honours an explicit width; the calendar button then sits right
        // after it at x 180.
        contentPanel.add(issueDateField, new AbsoluteConstraints(100, 450, 80, -1));

        calendarButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        calendarButton.setMinimumSize(new java.awt.Dimension(25, 25));
        calendarButton.setName("BTN_DATE_CREATE"); // NOI18N
        calendarButton.setPreferredSize(new java.awt.Dimension(23, 23));
        // Opens the calendar dialog over parentFrame and writes the chosen date straight into
        // issueDateField, so it needs no conversion here.
        calendarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
            	SOptionPane.setDateFromCalendarInField(parentFrame, issueDateField);
            }
        });
        // Width and height of -1 make the button take its 23x23 preferred size.
        contentPanel.add(calendarButton, new AbsoluteConstraints(180, 450, -1, -1));

        totalWorkersLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        totalWorkersLabel.setText("Общая численность работников организации (предприятия), цеха");
        contentPanel.add(totalWorkersLabel, new AbsoluteConstraints(10, 210, 440, 20));

        under18Label1.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        under18Label1.setText("в возрасте до 18 лет");
        contentPanel.add(under18Label1, new AbsoluteConstraints(370, 240, 130, 20));

        under18Field1.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        under18Field1.setName("TXT1_3"); // NOI18N
        contentPanel.add(under18Field1, new AbsoluteConstraints(500, 240, 60, -1));

        disabilityLabel1.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        disabilityLabel1.setText("со стойкой степенью утраты трудоспособности");
        contentPanel.add(disabilityLabel1, new AbsoluteConstraints(600, 240, 290, 20));

        disabilityField1.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        disabilityField1.setName("TXT1_4"); // NOI18N
        contentPanel.add(disabilityField1, new AbsoluteConstraints(890, 240, 60, -1));

        totalWorkersLabel1.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        totalWorkersLabel1.setText("Всего работников");
        contentPanel.add(totalWorkersLabel1, new AbsoluteConstraints(10, 240, 120, 20));

        totalWorkersField2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        totalWorkersField2.setName("TXT2_1"); // NOI18N
        contentPanel.add(totalWorkersField2, new AbsoluteConstraints(120, 310, 60, -1));

        womenLabel2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        womenLabel2.setText("женщин");
        contentPanel.add(womenLabel2, new AbsoluteConstraints(210, 310, 60, 20));

        womenField2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        womenField2.setName("TXT2_2"); // NOI18N
        contentPanel.add(womenField2, new AbsoluteConstraints(270, 310, 60, -1));

        heavyWorkLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        heavyWorkLabel.setText("Число работников организации (предприятия), цеха, занятых на тяжелых работах и на работах с вредными и (или) опасными условиями труда");
        contentPanel.add(heavyWorkLabel, new AbsoluteConstraints(10, 280, 950, 20));

        under18Label2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        under18Label2.setText("в возрасте до 18 лет");
        contentPanel.add(under18Label2, new AbsoluteConstraints(370, 310, 130, 20));

        under18Field2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        under18Field2.setName("TXT2_3"); // NOI18N
        contentPanel.add(under18Field2, new AbsoluteConstraints(500, 310, 60, -1));

        disabilityLabel2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        disabilityLabel2.setText("со стойкой степенью утраты трудоспособности");
        contentPanel.add(disabilityLabel2, new AbsoluteConstraints(600, 310, 290, 20));

        disabilityField2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        disabilityField2.setName("TXT2_4"); // NOI18N
        contentPanel.add(disabilityField2, new AbsoluteConstraints(890, 310, 60, -1));

        totalWorkersLabel2.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        totalWorkersLabel2.setText("Всего работников");
        contentPanel.add(totalWorkersLabel2, new AbsoluteConstraints(10, 310, 120, 20));

        totalWorkersField3.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        totalWorkersField3.setName("TXT3_1"); // NOI18N
        contentPanel.add(totalWorkersField3, new AbsoluteConstraints(120, 390, 60, -1));

        womenLabel3.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        womenLabel3.setText("женщин");
        contentPanel.add(womenLabel3, new AbsoluteConstraints(210, 390, 60, 20));

        womenField3.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        womenField3.setName("TXT3_2"); // NOI18N
        contentPanel.add(womenField3, new AbsoluteConstraints(270, 390, 60, -1));

        harmfulWorkLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        // The html wrapper lets this long heading wrap, which is why it gets a height of 30
        // instead of the 20 used by the other headings.
        harmfulWorkLabel.setText("<html>Число работников, занятых на работах, при выполнении которых обязательно проведение периодических осмотров (обследований) в\n целях охраны здоровья населения, предупреждения возникновения и распространения заболеваний</html>");
        contentPanel.add(harmfulWorkLabel, new AbsoluteConstraints(10, 350, 950, 30));

        under18Label3.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        under18Label3.setText("в возрасте до 18 лет");
        contentPanel.add(under18Label3, new AbsoluteConstraints(370, 390, 130, 20));

        under18Field3.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        under18Field3.setName("TXT3_3"); // NOI18N
        contentPanel.add(under18Field3, new AbsoluteConstraints(500, 390, 60, -1));

        disabilityLabel3.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        disabilityLabel3.setText("со стойкой степенью утраты трудоспособности");
        contentPanel.add(disabilityLabel3, new AbsoluteConstraints(600, 390, 290, 20));

        disabilityField3.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        disabilityField3.setName("TXT3_4"); // NOI18N
        contentPanel.add(disabilityField3, new AbsoluteConstraints(890, 390, 60, -1));

        totalWorkersLabel3.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        totalWorkersLabel3.setText("Всего работников");
        contentPanel.add(totalWorkersLabel3, new AbsoluteConstraints(10, 390, 120, 20));

        employerRepresentativeLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        employerRepresentativeLabel.setText("Представитель трудового коллектива");
        contentPanel.add(employerRepresentativeLabel, new AbsoluteConstraints(10, 130, 220, 20));

        jobRepresentativeField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jobRepresentativeField.setComponentPopupMenu(popupCopy);
        jobRepresentativeField.setName("JOB_PRESENT"); // NOI18N
        contentPanel.add(jobRepresentativeField, new AbsoluteConstraints(240, 130, 330, -1));

        scrollPane.setViewportView(contentPanel);

        // The scroll pane spans y 30 to 640, leaving room above for the title and below for the
        // Excel button at y 650.
        add(scrollPane, new AbsoluteConstraints(0, 30, 1000, 610));

        excelButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        excelButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
        excelButton.setText("Заключительный акт");
        // Saves first, so the current field values are stored before the report runs. It then
        // wraps contentPanel in a ComponentsManager for the report and closes the Hibernate
        // session. It needs a prior fillFromRegistration, since it reads the registration's id.
        excelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveResult();
                ComponentsManager cm = new ComponentsManager(contentPanel);
                HibernateUtil.closeSession();
                (new ExaminationReport(parentFrame, registerExamination.getId(), cm)).callAction();
            }
        });
        add(excelButton, new AbsoluteConstraints(720, 650, 280, -1));
    }

    /**
     * Every component field below is assigned in initComponents; none is replaced afterwards.
     */
    private JButton calendarButton;
    private JButton excelButton;
    private JLabel titleLabel;
    private JLabel womenLabel1;
    private JLabel employerRepresentativeLabel;
    private JLabel participantsLabel;
    private JLabel totalWorkersLabel;
    private JLabel under18Label1;
    private JLabel tradeUnionChairLabel;
    private JLabel disabilityLabel1;
    private JLabel totalWorkersLabel1;
    private JLabel womenLabel2;
    private JLabel heavyWorkLabel;
    private JLabel under18Label2;
    private JLabel disabilityLabel2;
    private JLabel totalWorkersLabel2;
    private JLabel womenLabel3;
    private JLabel harmfulWorkLabel;
    private JLabel under18Label3;
    private JLabel yearLabel;
    private JLabel disabilityLabel3;
    private JLabel totalWorkersLabel3;
    private JLabel companyLabel;
    private JLabel forLabel;
    private JLabel workersRepresentativeLabel;
    private JLabel rospotrebnadzorLabel;
    private JLabel issueDateLabel;
    private JScrollPane scrollPane;
    private JPanel contentPanel;
    /**
     * A field initializer, so it runs before the constructor body and is already non-null when
     * initComponents attaches it to the text fields.
     */
    private PopupCopy popupCopy = new PopupCopy();
    private JTextField totalWorkersField1;
    private JTextField womenField1;
    private JTextField under18Field1;
    private JTextField disabilityField1;
    private JTextField totalWorkersField2;
    private JTextField womenField2;
    private JTextField under18Field2;
    private JTextField disabilityField2;
    private JTextField totalWorkersField3;
    private JTextField womenField3;
    private JTextField under18Field3;
    private JTextField disabilityField3;
    /**
     * A date field read and written through getValue/setValue; fillFromRegistration sets it to a
     * formatted string when it is blank, and the calendar button also writes into it.
     */
    private SDataTextField issueDateField;
    private JTextField jobRepresentativeField;
    private JTextField profPatologistField;
    private JTextField representativeField;
    private JTextField sesField;
    /**
     * Takes only digits through the DigitFilter attached in the constructor, like the twelve count
     * fields.
     */
    private JTextField yearField;
    private JTextField companyField;
}

/*
 * Builds and runs a modal settings window for the organization's details, its authorized agent,
 * the database mode and several list editors. Each constructor first builds the component tree in
 * initComponents. fillFields then copies the shared Company, the two agent values and the
 * USE_SERVER property into the fields, and addTabContents attaches the employee, institution and
 * price sub-panels. A ClientLevelWorker then shows or hides the database section by the current
 * client's level. On OK, the selected mode is compared with the useServer snapshot; a change leads
 * to a restart prompt, otherwise saveSettings runs and the dialog closes.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.utilities.CurrentClient;

import java.awt.Dialog;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.text.AbstractDocument;

import ru.medsoftpro.util.DigitFilter;
import ru.medsoftpro.util.Restart;
import ru.medsoftpro.util.SOptionPane;

/**
 * Modal settings dialog with tabs for organization data, medical institutions, employees,
 * preferences and the price list. OK writes the organization fields into the Company held by
 * CompanyHolder, the two agent values through ExaminationDao, and the USE_SERVER program
 * property. Cancel or closing the window writes nothing from this dialog.
 */
public final class SettingsDialog2 extends JDialog {
    /**
     * Non-null only when the JFrame constructor found the database settings unconfigured, so
     * saveSettings must test it before delegating.
     */
    private DbSettingsPanel databasePanel = null;
    /**
     * Public, so code holding the dialog can reach the tab pane. initComponents adds the tabs in a
     * fixed order: organization data at index 0, institutions at 1, employees at 2, preferences at
     * 3 and price list at 4.
     */
    public JTabbedPane tabs;
    private javax.swing.JButton cancelButton;
    /**
     * Makes embeddedRadio and serverRadio mutually exclusive. The radios join the group in the
     * constructors, not in initComponents, so any new constructor must repeat that step.
     */
    private javax.swing.ButtonGroup dbModeGroup;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel districtLabel;
    private javax.swing.JLabel flatLabel;
    private javax.swing.JLabel agentLabel;
    private javax.swing.JLabel ownershipLabel;
    private javax.swing.JLabel headerLabel;
    private javax.swing.JLabel houseLabel;
    private javax.swing.JLabel streetLabel;
    private javax.swing.JLabel villageLabel;
    private javax.swing.JLabel medicalHeaderLabel;
    private javax.swing.JLabel addressLabel;
    private javax.swing.JLabel dbUsageLabel;
    private javax.swing.JLabel positionLabel;
    private javax.swing.JLabel fioLabel;
    private javax.swing.JLabel employeesHeaderLabel;
    private javax.swing.JLabel preferencesHeaderLabel;
    private javax.swing.JLabel generalLabel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel okvedLabel;
    private javax.swing.JLabel ogrnLabel;
    private javax.swing.JLabel regionLabel;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JPanel preferencesPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JSeparator dbSeparator;
    private javax.swing.JSeparator employeesSeparator;
    private javax.swing.JSeparator preferencesSeparator;
    private javax.swing.JSeparator medicalSeparator;
    private javax.swing.JSeparator generalSeparator;
    private javax.swing.JPanel generalInfoPanel;
    private javax.swing.JPanel employeesContent;
    /**
     * Empty placeholder sized 860x420 inside the institutions tab; HospitalPanel is added to it at
     * runtime.
     */
    private javax.swing.JPanel institutionsContent;
    private javax.swing.JPanel dbSectionPanel;
    private javax.swing.JPanel employeesPanel;
    private javax.swing.JPanel medicalPanel;
    private javax.swing.JPanel priceListPanel;
    /**
     * Lives inside dbSectionPanel, so it is hidden together with the mode radios whenever
     * ClientLevelWorker hides that section.
     */
    private javax.swing.JPanel embeddedPanel;
    private javax.swing.JRadioButton embeddedRadio;
    private javax.swing.JRadioButton serverRadio;
    private javax.swing.JTextField agentNameField;
    private javax.swing.JTextField agentPositionField;
    private javax.swing.JTextField districtField;
    private javax.swing.JTextField flatField;
    private javax.swing.JTextField houseField;
    private javax.swing.JTextField companyNameField;
    private javax.swing.JTextField ogrnField;
    private javax.swing.JTextField okvedField;
    private javax.swing.JTextField ownershipField;
    private javax.swing.JTextField regionField;
    private javax.swing.JTextField streetField;
    private javax.swing.JTextField villageField;

    /**
     * Snapshot of USE_SERVER taken in fillFields. The OK handler compares the current radio state
     * with it, for example stored FALSE and serverRadio now selected, to decide whether a restart
     * is needed.
     */
    private boolean useServer;

    /**
     * Only this constructor can show DbSettingsPanel. The Dialog constructor never creates
     * it, so databasePanel stays null there and saveSettings skips it.
     */
    public SettingsDialog2(JFrame parent) {
        // The true argument makes the dialog modal, so showing it blocks the caller until dispose
        // or System.exit.
        super(parent, true);
        // Must run first, because every field used below is created there; calling fillFields
        // before it would dereference null fields.
        initComponents();
        // Consulted only for isConfigured, which decides whether the connection panel is offered.
        LicenseChecker dbSettings = new LicenseChecker();
        // Database connection settings are offered only while not configured yet
        if (!dbSettings.isConfigured()) {
            databasePanel = new DbSettingsPanel();
            // A width and height of -1 in AbsoluteConstraints let the panel take its preferred
            // size inside embeddedPanel.
            embeddedPanel.add(databasePanel,
                    new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1,
                            -1));
        }
        // Runs after initComponents has called pack, so the final size is known when the dialog is
        // centered on the parent.
        setLocationRelativeTo(parent);
        setTitle("Настройки программы");
        dbModeGroup.add(embeddedRadio);
        dbModeGroup.add(serverRadio);
        ((AbstractDocument) ogrnField.getDocument())
                .setDocumentFilter(new DigitFilter());
        // The DigitFilter is installed before fillFields, so the stored OGRN text set by setText
        // also passes through that filter.
        fillFields();
        // Started last, after the fields are filled; its only effect is the visibility of
        // dbSectionPanel.
        SwingWorker worker = new ClientLevelWorker();
        worker.execute();
    }

    /**
     * Same setup as the JFrame constructor, except that LicenseChecker is not consulted and no
     * database connection panel is added.
     */
    public SettingsDialog2(Dialog parent) {
        // Modal, like the JFrame constructor; databasePanel keeps its null initializer.
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        setTitle("Настройки программы");
        dbModeGroup.add(embeddedRadio);
        dbModeGroup.add(serverRadio);
        ((AbstractDocument) ogrnField.getDocument())
                .setDocumentFilter(new DigitFilter());
        // Because no DbSettingsPanel is added here, embeddedPanel stays empty for dialogs opened
        // from another dialog.
        fillFields();
        SwingWorker worker = new ClientLevelWorker();
        worker.execute();
    }

    /**
     * Reads the Company from CompanyHolder and calls its getters directly, so a null company from
     * the holder would throw a NullPointerException here. The method ends by building the tab
     * sub-panels, so it runs once per constructor and must not be called twice, or duplicate
     * panels would be added.
     */
    private void fillFields() {
        CompanyHolder holder = CompanyHolder.getInstance();

        Company cCompany = holder.getCompany();
        companyNameField.setText(cCompany.getCompanyName());
        ownershipField.setText(cCompany.getOwnership());
        okvedField.setText(cCompany.getOkved());
        ogrnField.setText(cCompany.getOgrn());
        regionField.setText(cCompany.getRegion());
        districtField.setText(cCompany.getDistrict());
        villageField.setText(cCompany.getVillage());
        streetField.setText(cCompany.getStreet());
        houseField.setText(cCompany.getHouse());
        flatField.setText(cCompany.getFlat());
        // The agent position and name are stored as separate keyed values through
        // ExaminationDao, not on Company. saveSettings writes them back under the same keys.
        agentPositionField
                .setText(ExaminationDao.getAnyDataText("AGENT_POSITION"));
        agentNameField
                .setText(ExaminationDao.getAnyDataText("AGENT_NAME"));

        OptionsManager options = OptionsManager.getInstance();
        Properties prop = options.getProgrammProperties();
        // Boolean.parseBoolean ignores case, so "TRUE" and "true" both give true. A missing key
        // falls back to "FALSE", and any other text such as "yes" gives false.
        useServer = Boolean.parseBoolean(prop.getProperty("USE_SERVER", "FALSE"));
        // Exactly one radio is selected after this branch, and the ButtonGroup keeps it that way,
        // so saveSettings always finds one of the two selected.
        if (useServer) {
            serverRadio.setSelected(true);
        } else {
            embeddedRadio.setSelected(true);
        }
        // Called only after the field values are set.
        addTabContents();
    }

    /**
     * Each sub-panel is given this dialog as its constructor argument and is added to the content
     * panel that initComponents reserved for it.
     */
    private void addTabContents() {

        employeesContent.add(new EmployeesPanel(this));

        institutionsContent.add(new HospitalPanel(this));

        // Only PricePanel gets an explicit display call after being added; the employee and
        // hospital panels are just added.
        PricePanel cost = new PricePanel(this);
        priceListPanel.add(cost);
        cost.display();

    }

    /**
     * Order of writes: the optional database panel, then the Company fields, then the two agent
     * values, then the entity save, and finally the program and user properties. The Company is
     * changed in place, so other code reading CompanyHolder sees the new values even if the save
     * branch below is skipped.
     */
    private void saveSettings() {
        if (databasePanel != null) {
            databasePanel.saveSettings();
        }

        CompanyHolder currentCompany = CompanyHolder.getInstance();
        Company cCompany = currentCompany.getCompany();
        // JTextField.getText returns an empty string, not null, for a cleared field, so empty
        // inputs are stored as empty strings.
        cCompany.setCompanyName(companyNameField.getText());
        cCompany.setOwnership(ownershipField.getText());
        cCompany.setOkved(okvedField.getText());
        cCompany.setOgrn(ogrnField.getText());
        cCompany.setRegion(regionField.getText());
        cCompany.setDistrict(districtField.getText());
        cCompany.setVillage(villageField.getText());
        cCompany.setStreet(streetField.getText());
        cCompany.setHouse(houseField.getText());
        cCompany.setFlat(flatField.getText());
        // Stored under the same keys that fillFields reads, so the values round-trip between
        // dialog openings.
        ExaminationDao.setAnyDataValue("AGENT_POSITION",
                agentPositionField.getText());
        ExaminationDao.setAnyDataValue("AGENT_NAME", agentNameField.getText());
        // The company is persisted through ExaminationDao only when both the holder instance
        // and its company are present.
        if (CompanyHolder.instance != null && currentCompany.company != null) {
            ExaminationDao.saveOrUpdateEntity(currentCompany.company);
        }

        OptionsManager options = OptionsManager.getInstance();
        // Two separate checks instead of an if-else; because the group always has one radio
        // selected, exactly one of them writes USE_SERVER.
        if (serverRadio.isSelected()) {
            options.getProgrammProperties().setProperty("USE_SERVER", "TRUE");
        }
        if (embeddedRadio.isSelected()) {
            options.getProgrammProperties().setProperty("USE_SERVER", "FALSE");
        }
        // Both property sets are written after the in-memory change, so the new mode survives the
        // restart triggered by the OK handler.
        options.updateProgrammProperties();
        options.updateUserProperties();
    }

    // Shows the database section only to administrators
    final class ClientLevelWorker extends SwingWorker {

        /**
         * Compares the client's level with UserRole.ADMIN through equals. Any other level hides
         * dbSectionPanel, including the mode radios and the embedded DbSettingsPanel host. The
         * worker returns null and its result is never read.
         */
        @Override
        protected Object doInBackground() throws Exception {
            CurrentClient instance = CurrentClient.getInstance();
            if (instance.getClient().getLevel().equals(UserRole.ADMIN)) {
                dbSectionPanel.setVisible(true);
            } else {
                dbSectionPanel.setVisible(false);
            }
            return null;
        }

    }

    /**
     * Builds every component with AbsoluteLayout coordinates in pixels; only sizes and positions
     * are set here, not data. Field values and sub-panels come later from fillFields and
     * addTabContents.
     */
    private void initComponents() {
        dbModeGroup = new javax.swing.ButtonGroup();
        tabs = new javax.swing.JTabbedPane();
        generalPanel = new javax.swing.JPanel();
        generalInfoPanel = new javax.swing.JPanel();
        generalSeparator = new javax.swing.JSeparator();
        headerLabel = new javax.swing.JLabel();
        generalLabel = new javax.swing.JLabel();
        nameLabel = new javax.swing.JLabel();
        companyNameField = new javax.swing.JTextField();
        ownershipLabel = new javax.swing.JLabel();
        ownershipField = new javax.swing.JTextField();
        okvedLabel = new javax.swing.JLabel();
        okvedField = new javax.swing.JTextField();
        ogrnField = new javax.swing.JTextField();
        ogrnLabel = new javax.swing.JLabel();
        agentLabel = new javax.swing.JLabel();
        regionLabel = new javax.swing.JLabel();
        regionField = new javax.swing.JTextField();
        districtField = new javax.swing.JTextField();
        districtLabel = new javax.swing.JLabel();
        flatField = new javax.swing.JTextField();
        flatLabel = new javax.swing.JLabel();
        houseField = new javax.swing.JTextField();
        houseLabel = new javax.swing.JLabel();
        streetLabel = new javax.swing.JLabel();
        villageLabel = new javax.swing.JLabel();
        villageField = new javax.swing.JTextField();
        streetField = new javax.swing.JTextField();
        addressLabel = new javax.swing.JLabel();
        positionLabel = new javax.swing.JLabel();
        agentPositionField = new javax.swing.JTextField();
        agentNameField = new javax.swing.JTextField();
        fioLabel = new javax.swing.JLabel();
        medicalPanel = new javax.swing.JPanel();
        medicalHeaderLabel = new javax.swing.JLabel();
        medicalSeparator = new javax.swing.JSeparator();
        institutionsContent = new javax.swing.JPanel();
        employeesPanel = new javax.swing.JPanel();
        employeesContent = new javax.swing.JPanel();
        employeesHeaderLabel = new javax.swing.JLabel();
        employeesSeparator = new javax.swing.JSeparator();
        preferencesPanel = new javax.swing.JPanel();
        preferencesHeaderLabel = new javax.swing.JLabel();
        preferencesSeparator = new javax.swing.JSeparator();
        dbSectionPanel = new javax.swing.JPanel();
        embeddedRadio = new javax.swing.JRadioButton();
        serverRadio = new javax.swing.JRadioButton();
        dbSeparator = new javax.swing.JSeparator();
        dbUsageLabel = new javax.swing.JLabel();
        embeddedPanel = new javax.swing.JPanel();
        priceListPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window only disposes the dialog; saveSettings is reached only through the OK
        // button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Minimum and preferred size match, 915x595, which leaves room for the 880x510 tab pane
        // and the button row at y 520.
        setMinimumSize(new java.awt.Dimension(915, 595));
        setPreferredSize(new java.awt.Dimension(915, 595));
        getContentPane().setLayout(
                new org.netbeans.lib.awtextra.AbsoluteLayout());

        tabs.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        tabs.setMinimumSize(new java.awt.Dimension(880, 500));
        tabs.setPreferredSize(new java.awt.Dimension(880, 500));

        generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        generalInfoPanel
                .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        // The separator sits at y 40, just under the 20-pixel header placed at y 10.
        generalInfoPanel.add(generalSeparator,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 840,
                        10));

        headerLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        headerLabel.setText("Данные организации");
        generalInfoPanel.add(headerLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 390,
                        20));

        generalLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        generalLabel.setText("Общие данные");
        generalInfoPanel.add(generalLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 60, 130,
                        20));

        nameLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        nameLabel.setText("Наименование");
        generalInfoPanel.add(nameLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 90, 110,
                        20));

        companyNameField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // The component names, such as COMPANY_NAME, are only set here; nothing in this class
        // looks components up by name.
        companyNameField.setName("COMPANY_NAME");
        generalInfoPanel.add(companyNameField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 90, 600,
                        -1));

        ownershipLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        ownershipLabel.setText("Форма собственности");
        generalInfoPanel.add(ownershipLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 120, 160,
                        20));

        ownershipField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        ownershipField.setName("OWNERSHIP");
        generalInfoPanel.add(ownershipField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 120,
                        570, -1));

        okvedLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okvedLabel
                .setText("Вид экономической деятельности по ОКВЭД");
        generalInfoPanel.add(okvedLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 150, 280,
                        20));

        okvedField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okvedField.setName("OKVED");
        generalInfoPanel.add(okvedField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 150,
                        210, -1));

        // The OGRN field at x 620 shares the y 150 row with the OKVED field, and its label sits at
        // x 570 between them.
        ogrnField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        ogrnField.setName("OGRN");
        generalInfoPanel.add(ogrnField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(620, 150,
                        210, -1));

        ogrnLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        ogrnLabel.setText("ОГРН");
        generalInfoPanel.add(ogrnLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(570, 150, 60,
                        20));

        // The agent block starts at y 380, below the address rows that run at 30-pixel steps:
        // region 220, district 250, village 280, street 310, and house and flat at 340.
        agentLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        agentLabel
                .setText("Уполномоченный представитель организации");
        generalInfoPanel.add(agentLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 380, 330,
                        20));

        regionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        regionLabel.setText("Регион");
        generalInfoPanel.add(regionLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 220, 110,
                        20));

        regionField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        regionField.setName("REGION");
        generalInfoPanel.add(regionField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 220,
                        390, -1));

        districtField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        districtField.setName("DISTRICT");
        generalInfoPanel.add(districtField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 250,
                        390, -1));

        districtLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        districtLabel.setText("Район");
        generalInfoPanel.add(districtLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 250, 110,
                        20));

        flatField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        flatField.setName("FLAT");
        generalInfoPanel.add(flatField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 340, 70,
                        -1));

        flatLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        flatLabel.setText("Квартира");
        generalInfoPanel.add(flatLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 340, 80,
                        20));

        houseField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        houseField.setName("HOUSE");
        generalInfoPanel.add(houseField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 340, 70,
                        -1));

        // House at x 70 and flat at x 270 share one row, each 70 pixels wide.
        houseLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        houseLabel.setText("Дом");
        generalInfoPanel.add(houseLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 340, 50,
                        20));

        streetLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        streetLabel.setText("Улица");
        generalInfoPanel.add(streetLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 310, 110,
                        20));

        villageLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        villageLabel.setText("Населенный пункт");
        generalInfoPanel.add(villageLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 280, 110,
                        20));

        villageField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        villageField.setName("VILLAGE");
        generalInfoPanel.add(villageField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 280,
                        390, -1));

        streetField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        streetField.setName("STREET");
        generalInfoPanel.add(streetField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 310,
                        390, -1));

        addressLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        addressLabel.setText("Адрес");
        generalInfoPanel.add(addressLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 190, 60,
                        20));

        // Position and full name share the y 410 row, the name field starting at x 490.
        positionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        positionLabel.setText("Должность");
        generalInfoPanel.add(positionLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 410, 90,
                        20));

        agentPositionField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        agentPositionField.setName("OKVED");
        generalInfoPanel.add(agentPositionField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 410, 300,
                        -1));

        agentNameField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        agentNameField.setName("OKVED");
        generalInfoPanel.add(agentNameField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 410, 300,
                        -1));

        fioLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        fioLabel.setText("ФИО");
        generalInfoPanel.add(fioLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 410, 90,
                        20));

        // The whole organization form fills an 860x470 area inside the first tab.
        generalPanel.add(generalInfoPanel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 860,
                        470));

        tabs.addTab("Данные организации", generalPanel);

        medicalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        medicalHeaderLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        medicalHeaderLabel.setText("Медицинские учреждения для направления работников");
        medicalHeaderLabel.setMinimumSize(new java.awt.Dimension(600, 15));
        medicalHeaderLabel.setPreferredSize(new java.awt.Dimension(600, 15));
        medicalPanel.add(medicalHeaderLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1,
                        20));
        medicalPanel.add(medicalSeparator,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 860,
                        10));

        // institutionsContent and employeesContent start empty here. addTabContents fills them
        // with HospitalPanel and EmployeesPanel.
        institutionsContent.setMinimumSize(new java.awt.Dimension(600, 300));
        institutionsContent.setPreferredSize(new java.awt.Dimension(600, 300));

        // Content panels in the institutions and employees tabs start at y 60, under the header at
        // y 20 and the separator at y 50.
        medicalPanel.add(institutionsContent,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 860,
                        420));

        tabs.addTab("Медицинские учреждения", medicalPanel);

        employeesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        employeesContent.setMinimumSize(new java.awt.Dimension(600, 300));
        employeesContent.setPreferredSize(new java.awt.Dimension(600, 300));

        employeesPanel.add(employeesContent,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 860,
                        420));

        employeesHeaderLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        employeesHeaderLabel
                .setText("Сотрудники организации, участвующие в формировании списков");
        employeesHeaderLabel.setMinimumSize(new java.awt.Dimension(600, 15));
        employeesHeaderLabel.setPreferredSize(new java.awt.Dimension(600, 15));
        employeesPanel.add(employeesHeaderLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1,
                        20));
        employeesPanel.add(employeesSeparator,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 860,
                        10));

        tabs.addTab("Сотрудники", employeesPanel);

        preferencesPanel
                .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        preferencesHeaderLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        preferencesHeaderLabel.setText("Предпочтения");
        preferencesHeaderLabel.setMinimumSize(new java.awt.Dimension(600, 15));
        preferencesHeaderLabel.setPreferredSize(new java.awt.Dimension(600, 15));
        preferencesPanel.add(preferencesHeaderLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1,
                        20));
        preferencesPanel.add(preferencesSeparator,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 860,
                        10));

        // Holds the mode radios, their caption and embeddedPanel; ClientLevelWorker toggles this
        // whole panel.
        dbSectionPanel
                .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        embeddedRadio.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        embeddedRadio.setText("использовать встроенную базу данных");
        dbSectionPanel.add(embeddedRadio,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 40, -1,
                        -1));

        serverRadio.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        serverRadio.setText("подключаться к базе данных на сервере");
        serverRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                serverRadioActionPerformed(evt);
            }
        });
        dbSectionPanel.add(serverRadio,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 70, -1,
                        -1));
        dbSectionPanel.add(dbSeparator,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 100, 520,
                        10));

        dbUsageLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        dbUsageLabel.setText("Использование базы данных");
        dbSectionPanel.add(dbUsageLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 210,
                        -1));

        // Host for DbSettingsPanel. It stays empty unless the JFrame constructor finds the
        // database settings unconfigured.
        embeddedPanel
                .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        // Placed at y 120, below the separator at y 100, with 850x280 reserved for
        // DbSettingsPanel.
        dbSectionPanel.add(embeddedPanel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 120, 850,
                        280));

        preferencesPanel.add(dbSectionPanel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 860,
                        400));

        tabs.addTab("Предпочтения", preferencesPanel);

        // priceListPanel keeps the default JPanel FlowLayout, and the PricePanel is added to it at
        // runtime.
        tabs.addTab("Прайс-лист", priceListPanel);

        // The tab pane spans 880x510 from x 10, and the OK and Cancel buttons are placed on the
        // content pane below it.
        getContentPane().add(tabs,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 0, 880,
                        510));

        buttonPanel.setLayout(new java.awt.GridBagLayout());
        getContentPane().add(buttonPanel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(562, 502, -1,
                        -1));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Changing the database mode requires a restart
                boolean flag = serverRadio.isSelected() != useServer;
                if (flag) {
                    // The prompt offers two labelled choices. Only a return value of 1 saves and
                    // restarts; any other result leaves the dialog open with nothing saved.
                    int userAction = SOptionPane.msgbox(SettingsDialog2.this,
                            "После внесенных изменений программу необходимо перезапустить",
                            "Внимание", 1,
                            new String[]{"Перезапустить", "Отмена"});
                    if (userAction == 1) {
                        // saveSettings must finish before the restart and exit, so the new
                        // USE_SERVER value is on disk when the next process reads it.
                        saveSettings();
                        Restart.start(SettingsDialog2.this);
                        // Ends this JVM right after Restart.start, so no code after the OK handler
                        // runs in this process.
                        System.exit(0);
                    }
                } else {
                    // Without a mode change, settings are saved and the dialog closes with no
                    // prompt.
                    saveSettings();
                    dispose();
                }
            }
        });
        // OK sits at x 580 and Cancel at x 740, each 150 pixels wide, on the y 520 row.
        getContentPane().add(okButton,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(580, 520,
                        150, -1));

        cancelButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        cancelButton.setText("Отмена");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Same effect as closing the window: dispose without calling saveSettings.
                SettingsDialog2.this.dispose();
            }
        });
        getContentPane().add(cancelButton,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(740, 520,
                        150, -1));

        // pack sizes the dialog from the content pane's preferred size. The constructors call
        // setLocationRelativeTo afterwards, so centering uses this size.
        pack();
    }

    private void serverRadioActionPerformed(java.awt.event.ActionEvent evt) {
    }

}

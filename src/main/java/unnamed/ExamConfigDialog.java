/*
 * Builds and runs a modal settings dialog with tabs for examination preferences, database
 * connection, backup, journal row colors and an admin action, and stores the edits. The
 * constructor lays out the controls, reads backup and server values from OptionsManager
 * properties, then starts SettingsLoadTask. That task fills the preference controls from
 * ExaminationDao, sets useServer and the connection radios from the USE_SERVER property, builds
 * the color legend and finally enables OK. Pressing OK validates the numbering field and then
 * calls saveSettings, which writes every control back to its store. When the connection choice or
 * the server address changes, OK instead asks for a restart, saves and exits the process.
 */
package unnamed;

import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.DigitFilter;
import ru.medsoftpro.util.Restart;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.ToupleTwo;

/**
 * Dialog that edits program settings. The public and package-private controls are filled by the
 * inner load task and read back by saveSettings, so the save step depends on that task having
 * finished. OK stays disabled until then.
 */
public final class ExamConfigDialog extends JDialog {

    /**
     * Connection mode as loaded from the USE_SERVER program property. OK compares the server radio
     * against this value to decide whether a restart is needed. It stays false until the load task
     * sets it.
     */
    public boolean useServer;

    /**
     * Legend panel holding the five journal row color pairs. It is null until SettingsLoadTask
     * creates it and adds it to journalPanel. saveSettings skips writing colors while it is null.
     */
    ColorLegendPanel colorSettings;

    private BackupSettingsPanel backupPanel;
    private JTabbedPane tabbedPane;
    private JButton cancelButton;
    private ButtonGroup passportPartGroup;
    private ButtonGroup paperSizeGroup;
    private ButtonGroup connectionGroup;
    private JButton okButton;
    private JButton startRestoreButton;
    JCheckBox include40IfOver40;
    JCheckBox autoDateIssued;
    JCheckBox autoNumber;
    JCheckBox autoRestoreTables;
    JCheckBox notCheckPassport;
    JCheckBox companyInBlank;
    JCheckBox paragrafConclusion;
    JCheckBox economAct;
    JCheckBox createCardSpecialists;
    JCheckBox enableRecount;
    private JCheckBox linkToOrder;
    JCheckBox printNextDateExam;
    JCheckBox notPrintIfNotComplete;
    JCheckBox indicateNotStarted;
    JCheckBox ownTitleVariant;
    JCheckBox printBlankOptional;
    JCheckBox printOrganization;
    JCheckBox printQrCode;
    JCheckBox resultAddFactors;
    JCheckBox printA5Two;
    JCheckBox locationInBlank;
    JComboBox<String> actTypeCombo;
    private JLabel initialNumberLabel;
    private JLabel restoreLabel;
    private JLabel titleVariantLabel;
    private JLabel adminPanelLabel;
    private JLabel printCardLabel;
    private JLabel documentsNoteLabel;
    private JLabel conclusionFormatLabel;
    private JLabel actTypeLabel;
    private JPanel connectionParamsPanel;
    private JPanel examListPanel;
    private JPanel directionsPanel;
    private JPanel page1Panel;
    private JPanel page2Panel;
    private JPanel page3Panel;
    private JPanel preferencesPanel;
    private JPanel databasePanel;
    private JPanel bottomPanel;
    private JPanel conclusionPanel;
    private JPanel medicalExamPanel;
    private JPanel patientDataPanel;
    private JPanel conclusionActPanel;
    private JPanel headerPanel;
    private JTabbedPane pagesTabs;
    private JLabel connectionStatusLabel;
    /**
     * Panel with the server IP and database path fields. serverIp and serverDbPath keep the values
     * shown when the dialog opened, so OK can detect edits against them.
     */
    private DbSettingsPanel dbSettings;
    /**
     * Empty tab in initComponents. The load task later adds colorSettings to it, using JPanel's
     * default flow layout.
     */
    JPanel journalPanel;
    private JPanel pagesHolderPanel;
    private JPanel adminPanel;
    JRadioButton embeddedDbRadio;
    JRadioButton a4Radio;
    JRadioButton a5Radio;
    JRadioButton singlePartRadio;
    JRadioButton serverDbRadio;
    JRadioButton twoPartRadio;
    JTextField initialNumberField;
    JTextField titleVariantField;

    /**
     * Order matters here. initComponents must run first, because every statement below uses the
     * controls it creates. The radios join their button groups only after that, so the load task's
     * setSelected calls find them already exclusive.
     */
    public ExamConfigDialog(Frame parent) {
        // Passing true makes the dialog modal over parent.
        super(parent, true);
        initComponents();

        Properties userProperties = OptionsManager.getInstance().getUserProperties();
        // Boolean.parseBoolean treats any value other than a case-insensitive "true" as false. A
        // missing BACKUP_SAVE therefore leaves backup off.
        backupPanel.backupCheckBox.setSelected(Boolean.parseBoolean(userProperties.getProperty("BACKUP_SAVE", "false")));
        // The backup folder defaults to a subfolder of the working directory. For example, a
        // working directory of /opt/app gives /opt/app/Backup_databases.
        String defaultBackupFolder = System.getProperty("user.dir") + File.separator + "Backup_databases";
        backupPanel.folderField.setText(userProperties.getProperty("BACKUP_DBS_FOLDER", defaultBackupFolder));
        // Interval and file count are shown as raw text. When nothing is stored, they fall back to
        // 24 and 10.
        backupPanel.intervalField.setText(userProperties.getProperty("BACKUP_DBS_INTERVAL", "24"));
        backupPanel.countField.setText(userProperties.getProperty("BACKUP_FILES_COUNT", "10"));
        // The folder, interval and count fields are enabled only while the backup checkbox is
        // ticked.
        backupPanel.setFieldsEnabled(backupPanel.backupCheckBox.isSelected());

        Properties programmProperties = OptionsManager.getInstance().getProgrammProperties();
        // These two values are the baseline the OK handler compares the edited fields against.
        // They must be set before the fields are filled from them.
        dbSettings.serverIp = programmProperties.getProperty("SERVER_IP", "0.0.0.0");
        dbSettings.serverDbPath = programmProperties.getProperty("SERVER_DB_PATH", dbSettings.defaultDbPath);
        dbSettings.ipField.setText(dbSettings.serverIp);
        dbSettings.dbPathField.setText(dbSettings.serverDbPath);
        // Gives the settings panel a reference back to this dialog.
        dbSettings.ownerDialog = this;
        dbSettings.defaultDbPath = OptionsManager.getInstance().getProgrammProperties()
                .getProperty("DEFAULT_DB_PATH", "C:\\JavaApplications\\ServerDB\\Databases\\ExamDB_29");

        // The initial panel enablement follows LicenseChecker. updateControlStates recomputes it from
        // the radio selection once the load task has set the radios.
        if (new LicenseChecker().isAvailable()) {
            backupPanel.setPanelEnabled(false);
            dbSettings.setPanelEnabled(true);
            connectionStatusLabel.setText("Текущее подключение: сервер базы данных");
        } else {
            backupPanel.setPanelEnabled(true);
            dbSettings.setPanelEnabled(false);
            connectionStatusLabel.setText("Текущее подключение: встроенная база данных");
        }

        // initComponents has already called pack, so the dialog has its final size when it is
        // centred on parent.
        setLocationRelativeTo(parent);
        setTitle("Конфигурация");
        connectionGroup.add(embeddedDbRadio);
        connectionGroup.add(serverDbRadio);
        paperSizeGroup.add(a4Radio);
        paperSizeGroup.add(a5Radio);
        passportPartGroup.add(singlePartRadio);
        passportPartGroup.add(twoPartRadio);
        
        // JTextField's default document is a PlainDocument, which extends AbstractDocument, so
        // this cast holds. Once the filter is set, every insert and replace typed into the initial
        // number field passes through DigitFilter.
        AbstractDocument ad = (AbstractDocument)initialNumberField.getDocument();
        ad.setDocumentFilter(new DigitFilter());
        
        // The object is built and then discarded, so any effect comes only from its constructor.
        // The same call is repeated in saveSettings and in the load task.
        new SettingsDefaults();
        // Replaces the three design-time items with four. Indices 0 to 3 here are the ones that
        // saveSettings and the load task map to and from the stored ACT_TYPE names.
        actTypeCombo.removeAllItems();
        actTypeCombo.addItem("Стандартный по приказу 302н (.xls)");
        actTypeCombo.addItem("Альтернативный №1 с доп. таблицами (В шапке \"Представитель Роспотребнадзора\") (.pdf)");
        actTypeCombo.addItem("Альтернативный №2 с доп. таблицами (В шапке \"Представитель органа, уполномоченного осуществлять сан-эпид надзор\") (.pdf)");
        actTypeCombo.addItem("Альтернативный №3 (.pdf)");
        
        // Loading runs on a SwingWorker, so the controls, useServer and colorSettings are filled
        // after the constructor returns. Until then useServer is false, colorSettings is null and
        // OK is disabled, so defaults are never saved over the stored settings.
        okButton.setEnabled(false);
        // execute runs doInBackground on a worker thread and returns at once. done runs later on
        // the event thread.
        SettingsLoadTask lt = new SettingsLoadTask();
        lt.execute();
    }

    /**
     * Creates every control and places it with AbsoluteLayout. In each AbsoluteConstraints(x, y,
     * width, height), a width or height of -1 means the component's preferred size. Listeners are
     * attached here but only call the small handler methods below. The radios are not yet grouped
     * when this method returns.
     */
    private void initComponents() {
        connectionGroup = new ButtonGroup();
	    passportPartGroup = new ButtonGroup();
	    paperSizeGroup = new ButtonGroup();
	    tabbedPane = new JTabbedPane();
	    preferencesPanel = new JPanel();
	    pagesHolderPanel = new JPanel();
	    pagesTabs = new JTabbedPane();
	    page1Panel = new JPanel();
	    medicalExamPanel = new JPanel();
	    printBlankOptional = new JCheckBox();
	    enableRecount = new JCheckBox();
	    twoPartRadio = new JRadioButton();
	    singlePartRadio = new JRadioButton();
	    printCardLabel = new JLabel();
	    autoDateIssued = new JCheckBox();
	    autoNumber = new JCheckBox();
	    initialNumberLabel = new JLabel();
	    initialNumberField = new JTextField();
	    printOrganization = new JCheckBox();
	    createCardSpecialists = new JCheckBox();
	    indicateNotStarted = new JCheckBox();
	    patientDataPanel = new JPanel();
	    notCheckPassport = new JCheckBox();
	    directionsPanel = new JPanel();
	    locationInBlank = new JCheckBox();
	    companyInBlank = new JCheckBox();
	    page2Panel = new JPanel();
	    conclusionPanel = new JPanel();
	    a5Radio = new JRadioButton();
	    a4Radio = new JRadioButton();
	    resultAddFactors = new JCheckBox();
	    printNextDateExam = new JCheckBox();
	    printA5Two = new JCheckBox();
	    conclusionFormatLabel = new JLabel();
	    paragrafConclusion = new JCheckBox();
	    printQrCode = new JCheckBox();
	    notPrintIfNotComplete = new JCheckBox();
	    linkToOrder = new JCheckBox();
	    examListPanel = new JPanel();
	    include40IfOver40 = new JCheckBox();
	    page3Panel = new JPanel();
	    conclusionActPanel = new JPanel();
	    actTypeCombo = new JComboBox<String>();
	    actTypeLabel = new JLabel();
	    economAct = new JCheckBox();
	    headerPanel = new JPanel();
	    titleVariantLabel = new JLabel();
	    titleVariantField = new JTextField();
	    documentsNoteLabel = new JLabel();
	    ownTitleVariant = new JCheckBox();
	    databasePanel = new JPanel();
	    backupPanel = new BackupSettingsPanel();
	    dbSettings = new DbSettingsPanel();
	    connectionParamsPanel = new JPanel();
	    embeddedDbRadio = new JRadioButton();
	    serverDbRadio = new JRadioButton();
	    connectionStatusLabel = new JLabel();
	    journalPanel = new JPanel();
	    adminPanel = new JPanel();
	    startRestoreButton = new JButton();
	    restoreLabel = new JLabel();
	    adminPanelLabel = new JLabel();
	    autoRestoreTables = new JCheckBox();
	    bottomPanel = new JPanel();
	    okButton = new JButton();
	    cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // With absolute positioning, nothing reflows when the window shrinks. The minimum size
        // keeps the tabs and the OK and Cancel buttons, placed near the bottom edge, inside the
        // window.
        setMinimumSize(new Dimension(915, 595));
        getContentPane().setLayout(new AbsoluteLayout());

        tabbedPane.setToolTipText("");
        // In java.awt.Font, style 0 is plain, 1 is bold and 2 is italic. The titled borders below
        // use bold, and the note label on page 3 uses italic.
        tabbedPane.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        tabbedPane.setMinimumSize(new Dimension(880, 500));
        tabbedPane.setPreferredSize(new Dimension(880, 500));

        preferencesPanel.setLayout(new AbsoluteLayout());

        pagesHolderPanel.setLayout(new AbsoluteLayout());

        pagesTabs.setFont(new Font("Tahoma", 0, 12)); // NOI18N

        page1Panel.setLayout(new AbsoluteLayout());

        medicalExamPanel.setBorder(BorderFactory.createTitledBorder(null, "Медицинский осмотр", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        medicalExamPanel.setLayout(new AbsoluteLayout());

        printBlankOptional.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        printBlankOptional.setText("<html>Распечатывать бланки с исследованиями, дополнительно проводимых лицам, контактирующим с веществами отмеченными знаками \"А\", \"К\", \"Р\", \"Ф\"</html>");
        printBlankOptional.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                printBlankOptionalItemStateChanged(evt);
            }
        });
        printBlankOptional.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printBlankOptionalActionPerformed(evt);
            }
        });
        // Controls in this panel are ordered by their y offset, not by the order they are added.
        // The y offset runs from 20 (autoNumber) to 260 (indicateNotStarted).
        medicalExamPanel.add(printBlankOptional, new AbsoluteConstraints(10, 190, 820, -1));

        enableRecount.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        enableRecount.setText("<html>Включить возможность перерасчета включения специалистов и обследований, соответственно выбранным факторам для администратора программы</html> ");
        medicalExamPanel.add(enableRecount, new AbsoluteConstraints(10, 150, 810, -1));

        twoPartRadio.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        twoPartRadio.setText("В виде двух частей (исследования и заключение в виде приложения)");
        medicalExamPanel.add(twoPartRadio, new AbsoluteConstraints(400, 120, -1, -1));

        singlePartRadio.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        singlePartRadio.setText("В виде одной части");
        medicalExamPanel.add(singlePartRadio, new AbsoluteConstraints(250, 120, -1, -1));

        printCardLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        printCardLabel.setText("Печать выписки для медицинской карты:");
        medicalExamPanel.add(printCardLabel, new AbsoluteConstraints(10, 120, 240, 20));

        autoDateIssued.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        autoDateIssued.setText("Автоматически вносить дату начала медосмотра");
        autoDateIssued.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                autoDateIssuedItemStateChanged(evt);
            }
        });
        medicalExamPanel.add(autoDateIssued, new AbsoluteConstraints(10, 50, 330, -1));

        autoNumber.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        autoNumber.setText("Автоматически присваивать номер медосмотру");
        // Ticking or unticking this checkbox fires the listener, which calls updateControlStates.
        // That enables or disables initialNumberField. Programmatic setSelected calls from the
        // load task also fire it.
        autoNumber.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                autoNumberItemStateChanged(evt);
            }
        });
        medicalExamPanel.add(autoNumber, new AbsoluteConstraints(10, 20, -1, -1));

        initialNumberLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        initialNumberLabel.setText("Начальный номер при присваивании");
        medicalExamPanel.add(initialNumberLabel, new AbsoluteConstraints(390, 20, 220, 20));

        initialNumberField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // The number typed here is stored as INITIAL_NUMBER. OK refuses an empty value while
        // autoNumber is ticked.
        medicalExamPanel.add(initialNumberField, new AbsoluteConstraints(610, 20, 90, -1));

        printOrganization.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        printOrganization.setText("Впечатывать название организации в форму 025/у");
        printOrganization.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                printOrganizationItemStateChanged(evt);
            }
        });
        medicalExamPanel.add(printOrganization, new AbsoluteConstraints(10, 80, 400, -1));

        createCardSpecialists.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        createCardSpecialists.setText("Разрешить заведение медосмотра сотруднику с уровнем доступа - специалист");
        medicalExamPanel.add(createCardSpecialists, new AbsoluteConstraints(10, 230, -1, -1));

        indicateNotStarted.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        indicateNotStarted.setText("Дополнительно в журнале указывать, что пациент не приступил к прохождению медосмотра (нет ни одного исследования и осмотра)");
        medicalExamPanel.add(indicateNotStarted, new AbsoluteConstraints(10, 260, -1, -1));

        page1Panel.add(medicalExamPanel, new AbsoluteConstraints(10, 10, 840, 260));

        patientDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Данные пациента", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        patientDataPanel.setLayout(new AbsoluteLayout());

        notCheckPassport.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        notCheckPassport.setText("Не проверять наличие серии и номера паспорта при внесении данных пациента");
        patientDataPanel.add(notCheckPassport, new AbsoluteConstraints(10, 20, -1, -1));

        page1Panel.add(patientDataPanel, new AbsoluteConstraints(10, 280, 840, 50));

        directionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Бланки направлений", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        directionsPanel.setLayout(new AbsoluteLayout());

        locationInBlank.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        locationInBlank.setText("В бланки направлений впечатывать расположение кабинета");
        directionsPanel.add(locationInBlank, new AbsoluteConstraints(10, 20, -1, -1));

        companyInBlank.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        companyInBlank.setText("В бланки направлений впечатывать название организации работника");
        directionsPanel.add(companyInBlank, new AbsoluteConstraints(10, 50, 570, -1));

        page1Panel.add(directionsPanel, new AbsoluteConstraints(10, 340, 840, 80));

        pagesTabs.addTab("Страница 1", page1Panel);

        page2Panel.setLayout(new AbsoluteLayout());

        conclusionPanel.setBorder(BorderFactory.createTitledBorder(null, "Заключение", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        conclusionPanel.setLayout(new AbsoluteLayout());

        a5Radio.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        a5Radio.setText("Формат A5");
        conclusionPanel.add(a5Radio, new AbsoluteConstraints(470, 20, -1, -1));

        a4Radio.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        a4Radio.setText("Формат A4");
        conclusionPanel.add(a4Radio, new AbsoluteConstraints(360, 20, -1, -1));

        resultAddFactors.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        resultAddFactors.setText("Указывать в заключении о проведенном профосмотре по каким конкретно факторам/работам профнепригоден");
        resultAddFactors.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resultAddFactorsActionPerformed(evt);
            }
        });
        conclusionPanel.add(resultAddFactors, new AbsoluteConstraints(10, 110, 710, -1));

        printNextDateExam.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        printNextDateExam.setText("Добавить возможность отмечать дату следующего профосмотра с печатью ее в заключении о проведенном профосмотре");
        printNextDateExam.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printNextDateExamActionPerformed(evt);
            }
        });
        conclusionPanel.add(printNextDateExam, new AbsoluteConstraints(10, 140, 800, -1));

        printA5Two.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        printA5Two.setText("Заключение в формате A5 печатать в двух экземплярах");
        conclusionPanel.add(printA5Two, new AbsoluteConstraints(10, 50, 490, -1));

        conclusionFormatLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        conclusionFormatLabel.setText("Формат печати заключения о проведенном медосмотре ");
        conclusionPanel.add(conclusionFormatLabel, new AbsoluteConstraints(10, 20, -1, 20));

        paragrafConclusion.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        paragrafConclusion.setText("<html>Включать пункт <b>8. Заключение </b> \"Годен/не годен к работе в указаной профессии в контакте с заявленными факторами...\" </html>");
        conclusionPanel.add(paragrafConclusion, new AbsoluteConstraints(10, 80, 840, -1));

        printQrCode.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        printQrCode.setText("Впечатывать QR код в заключение");
        printQrCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printQrCodeActionPerformed(evt);
            }
        });
        conclusionPanel.add(printQrCode, new AbsoluteConstraints(10, 170, 270, -1));

        notPrintIfNotComplete.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        notPrintIfNotComplete.setText("Не печатать заключение, если медосмотр не завершен");
        conclusionPanel.add(notPrintIfNotComplete, new AbsoluteConstraints(10, 200, -1, -1));

        linkToOrder.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        linkToOrder.setText("Включать в заключение ссылку на приказ 29н");
        conclusionPanel.add(linkToOrder, new AbsoluteConstraints(10, 230, 380, -1));

        page2Panel.add(conclusionPanel, new AbsoluteConstraints(10, 80, 840, 270));

        examListPanel.setBorder(BorderFactory.createTitledBorder(null, "Формирование списка обследований", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        examListPanel.setLayout(new AbsoluteLayout());

        include40IfOver40.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        include40IfOver40.setText("При ограничении в обследовании \"в возрасте старше 40 лет\" включать лиц, начиная с 40 лет (а не с 41 года)");
        include40IfOver40.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                include40IfOver40ActionPerformed(evt);
            }
        });
        examListPanel.add(include40IfOver40, new AbsoluteConstraints(10, 30, 780, -1));

        page2Panel.add(examListPanel, new AbsoluteConstraints(10, 10, 840, 60));

        pagesTabs.addTab("Страница 2", page2Panel);

        page3Panel.setLayout(new AbsoluteLayout());

        conclusionActPanel.setBorder(BorderFactory.createTitledBorder(null, "Заключительный акт", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        conclusionActPanel.setLayout(new AbsoluteLayout());

        actTypeCombo.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // This three-item model only exists until the constructor clears it and adds the four
        // items that the ACT_TYPE mapping uses.
        actTypeCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Стандартный", "Альтернативный №1 ( В шапке \"Представитель Роспотребнадзора\")", "Альтернативный №2 (В шапке \"Представитель органа, уполномоченного осуществлять сан-эпид надзор\")" }));
        conclusionActPanel.add(actTypeCombo, new AbsoluteConstraints(10, 50, 820, -1));

        actTypeLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        actTypeLabel.setText("Тип заключительного акта");
        conclusionActPanel.add(actTypeLabel, new AbsoluteConstraints(10, 20, 180, 20));

        economAct.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        economAct.setText("Заключительный акт для экономной печати (при наличии)");
        conclusionActPanel.add(economAct, new AbsoluteConstraints(10, 80, 410, -1));

        page3Panel.add(conclusionActPanel, new AbsoluteConstraints(10, 10, 840, 110));

        headerPanel.setBorder(BorderFactory.createTitledBorder(null, "Шапка заключительных документов", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        headerPanel.setLayout(new AbsoluteLayout());

        titleVariantLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        titleVariantLabel.setText("По умолчанию в левом верхнем углу \"Министерство здравоохранения Российской Федерации\"");
        headerPanel.add(titleVariantLabel, new AbsoluteConstraints(10, 30, 720, 20));

        titleVariantField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        headerPanel.add(titleVariantField, new AbsoluteConstraints(10, 80, 800, -1));

        documentsNoteLabel.setFont(new Font("SansSerif", 2, 12)); // NOI18N
        documentsNoteLabel.setText("<html>* Касается документов<br/>\n- Заключение предварительного/периодического медицинского осмотра<br/>\n- Выписка для медицинской карты, проходящего предварительный/периодический осмотр\n</html>");
        documentsNoteLabel.setVerticalAlignment(SwingConstants.TOP);
        headerPanel.add(documentsNoteLabel, new AbsoluteConstraints(10, 110, 810, 50));

        ownTitleVariant.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        ownTitleVariant.setText("Свой вариант");
        // Ticking this checkbox enables titleVariantField through updateControlStates. The field's
        // text is saved trimmed as TITLE_VARIANT either way.
        ownTitleVariant.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                ownTitleVariantItemStateChanged(evt);
            }
        });
        headerPanel.add(ownTitleVariant, new AbsoluteConstraints(10, 55, -1, -1));

        page3Panel.add(headerPanel, new AbsoluteConstraints(10, 130, 840, 170));

        pagesTabs.addTab("Страница 3", page3Panel);

        // Non-administrators never see these three preference pages. The load task hides
        // pagesHolderPanel for them.
        pagesHolderPanel.add(pagesTabs, new AbsoluteConstraints(10, 10, 860, 460));

        preferencesPanel.add(pagesHolderPanel, new AbsoluteConstraints(0, 0, 870, 480));

        tabbedPane.addTab("Предпочтения", preferencesPanel);

        databasePanel.setLayout(new AbsoluteLayout());
        databasePanel.add(backupPanel, new AbsoluteConstraints(10, 300, -1, -1));
        databasePanel.add(dbSettings, new AbsoluteConstraints(10, 110, 850, -1));

        connectionParamsPanel.setBorder(BorderFactory.createTitledBorder(null, "Параметры подключения", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        connectionParamsPanel.setLayout(new AbsoluteLayout());

        embeddedDbRadio.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        embeddedDbRadio.setText("использовать встроенную базу данных");
        // Only user clicks fire the two ActionListeners on the connection radios. The load task's
        // setSelected calls do not fire them, which is why that task calls updateControlStates
        // itself.
        embeddedDbRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                embeddedDbRadioActionPerformed(evt);
            }
        });
        connectionParamsPanel.add(embeddedDbRadio, new AbsoluteConstraints(10, 20, -1, -1));

        serverDbRadio.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        serverDbRadio.setText("подключаться к серверу базы данных");
        serverDbRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                serverDbRadioActionPerformed(evt);
            }
        });
        connectionParamsPanel.add(serverDbRadio, new AbsoluteConstraints(10, 50, -1, -1));

        connectionStatusLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        connectionStatusLabel.setForeground(new Color(0, 51, 153));
        connectionStatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        connectionStatusLabel.setText("Текущее подключение: встроенная база данных");
        connectionParamsPanel.add(connectionStatusLabel, new AbsoluteConstraints(390, 10, 450, 20));

        databasePanel.add(connectionParamsPanel, new AbsoluteConstraints(10, 10, 850, 90));

        tabbedPane.addTab("Параметры базы данных", databasePanel);
        // The journal tab starts empty and receives the color legend from the load task.
        tabbedPane.addTab("Оформление журнала", journalPanel);

        adminPanel.setLayout(new AbsoluteLayout());

        startRestoreButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        startRestoreButton.setText("Начать");
        // The restore button is enabled only for the ADMIN role, which updateControlStates sets.
        startRestoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startRestoreButtonActionPerformed(evt);
            }
        });
        adminPanel.add(startRestoreButton, new AbsoluteConstraints(320, 40, 140, -1));

        restoreLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        restoreLabel.setText("Восстановить внутренние таблицы базы данных");
        adminPanel.add(restoreLabel, new AbsoluteConstraints(10, 40, 340, 20));

        adminPanelLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        adminPanelLabel.setText("Панель администратора");
        adminPanel.add(adminPanelLabel, new AbsoluteConstraints(10, 10, 370, 20));

        autoRestoreTables.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        autoRestoreTables.setText("Автоматически восстанавливать внутренние таблицы при ошибках");
        adminPanel.add(autoRestoreTables, new AbsoluteConstraints(10, 80, 680, -1));

        tabbedPane.addTab("Панель администратора", adminPanel);

        getContentPane().add(tabbedPane, new AbsoluteConstraints(10, 0, 880, 510));

        bottomPanel.setLayout(new GridBagLayout());
        // Placed at the bottom of the window. The OK and Cancel buttons are added to the content
        // pane itself, not to this panel.
        getContentPane().add(bottomPanel, new AbsoluteConstraints(562, 502, -1, -1));

        okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        getContentPane().add(okButton, new AbsoluteConstraints(580, 520, 150, -1));

        cancelButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        cancelButton.setText("Отмена");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        getContentPane().add(cancelButton, new AbsoluteConstraints(740, 520, 150, -1));

        // pack sizes the dialog from the absolute layout before the constructor centres it.
        pack();
    }
    
    private void printBlankOptionalActionPerformed(ActionEvent evt) {
       
    }                                          
    private void printBlankOptionalItemStateChanged(ItemEvent evt) {                                            
      
    }     
    private void autoDateIssuedItemStateChanged(ItemEvent evt) { 
    
    }  
	private void printQrCodeActionPerformed(java.awt.event.ActionEvent evt) {                                            
		
	}                                           
	private void printOrganizationItemStateChanged(java.awt.event.ItemEvent evt) { 
		
	}                                               
	/**
	 * Switching between the embedded and server radios swaps which of the backup and server panels
	 * is enabled.
	 */
	private void serverDbRadioActionPerformed(ActionEvent evt) { 
		updateControlStates();
	}                                              
	private void embeddedDbRadioActionPerformed(ActionEvent evt) {                                                
		updateControlStates();
	}                                               
	/**
	 * Runs on the event thread, so the dialog does not respond until seedAndClose returns. The
	 * success message is shown only if that call returns without throwing.
	 */
	private void startRestoreButtonActionPerformed(ActionEvent evt) {                                                   					
		FactorDatabase fb = new FactorDatabase(null);
		fb.seedAndClose();
		SUtil.Msgbox(this, "Таблицы успешно восстановлены");
	}                                                  
	private void include40IfOver40ActionPerformed(java.awt.event.ActionEvent evt) {                                                  
	
	}                                                 
	private void resultAddFactorsActionPerformed(java.awt.event.ActionEvent evt) {                                                 
	
	}                                                
	private void printNextDateExamActionPerformed(java.awt.event.ActionEvent evt) {                                                  
	
	}                                                 
	/**
	 * Keeps initialNumberField's enabled state matched to the autoNumber checkbox.
	 */
	private void autoNumberItemStateChanged(java.awt.event.ItemEvent evt) {                                                    
		updateControlStates();
	}                                                     
	private void ownTitleVariantItemStateChanged(java.awt.event.ItemEvent evt) {                                                    
		updateControlStates();
	}                                                     
	/**
	 * Closes without writing anything. Edits made in the dialog are discarded.
	 */
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {                                             
		dispose();
	}                                            
	/**
	 * Validates, then either saves and closes, or takes the restart path. On a failed validation,
	 * or when the restart prompt is not accepted, the dialog stays open and nothing is stored.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {                                         
		
		// Only one check runs: automatic numbering needs a starting number. When autoNumber is
		// off, an empty field is accepted and saved as empty text.
		boolean prepared = true;
		// если автоматически присваивать номера
		if (autoNumber.isSelected())
			if (initialNumberField.getText().isEmpty()) {
				SUtil.Msgbox(this, "Не введено с какого числа начинать нумерацию");
				prepared = false;
			}
				
		if (prepared) {
			// A restart is needed when the connection radio differs from useServer as loaded at
			// open. It is also needed when LicenseChecker is in server mode and the IP or path field
			// no longer equals the value shown when the dialog opened. Changing only preference
			// checkboxes takes the plain save-and-close path below.
			if(
				serverDbRadio.isSelected() != this.useServer ||
					(new LicenseChecker().isAvailable() && (
							!dbSettings.ipField.getText().equals(dbSettings.serverIp)  || 
							!dbSettings.dbPathField.getText().equals(dbSettings.serverDbPath) ) )
					)
			{
				if (serverDbRadio.isSelected()) {
					
				}
				// SOptionPane.msgbox returns an int. Only the value 1 leads to the save and
				// restart below.
				int answer = SOptionPane.msgbox(this,
				"После внесенных изменений программу необходимо перезапустить",
				"Внимание", JOptionPane.INFORMATION_MESSAGE, new String[] {"Перезапустить", "Отмена"});
				// Example: the dialog opened with useServer false and the user picked the server
				// radio. If the answer is 1, settings are saved, Restart.start is called and the
				// JVM exits with status 0. Any other answer returns and leaves the dialog open
				// with nothing saved.
				if (answer == 1) {
					saveSettings();				
					Restart.start(this);
					// exit ends the running process right after the restart is started. Nothing
					// after this line in the handler runs.
					System.exit(0);
				}
				// Returning here skips the plain save-and-close path for every answer.
				return;
			}
				
			// No connection change was detected, so the settings are written and the dialog closes
			// without a restart.
			saveSettings();
			dispose();
		}
		
	}  
	
	
	/**
	 * Writes every control to its store: backup settings through the panel, connection values into
	 * program properties and LicenseChecker, and preferences through ExaminationDao. Row colors
	 * are written through ColorPalette, and both property sets are flushed at the end.
	 */
	private void saveSettings() {
			
		// Writes the backup panel's values. The user properties it may set are flushed near the
		// end of this method by updateUserProperties.
		backupPanel.saveSettings();

		OptionsManager appContext = OptionsManager.getInstance();
		appContext.getProgrammProperties().setProperty("SERVER_IP", dbSettings.ipField.getText());
		appContext.getProgrammProperties().setProperty("SERVER_DB_PATH", dbSettings.dbPathField.getText());
		// Program properties are flushed here so the IP and path are stored before LicenseChecker is
		// rebuilt. They are flushed again at the end, after USE_SERVER has been set.
		appContext.updateProgrammProperties();
		// A fresh instance is created after the flush above. Its properties receive the new JDBC
		// URL, and its saveSettings persists them.
		LicenseChecker connectionSettings = new LicenseChecker();
		String url = new StringBuilder("jdbc:derby://").append(dbSettings.ipField.getText()).append(":1527").append("/")
				.append(dbSettings.dbPathField.getText()).toString();
		connectionSettings.getProperties().setProperty("hibernate.connection.url", url);
		connectionSettings.saveSettings();
		
		// Saved as typed even when autoNumber is off. The load task reads it back with
		// getAnyDataText, which takes no default.
		ExaminationDao.setAnyDataValue("INITIAL_NUMBER", initialNumberField.getText());
		ExaminationDao.setAnyDataValue("AUTO_NUMBER", Boolean.toString(autoNumber.isSelected()));
		ExaminationDao.setAnyDataValue("AUTO_DATE_ISSUED", Boolean.toString(autoDateIssued.isSelected()));
		
		ExaminationDao.setAnyDataValue("PRINT_BLANK_OPTIONAL", Boolean.toString(printBlankOptional.isSelected()));
		// true means the two-part radio is selected, and false means single-part. The load task
		// reverses this to choose one of the two radios.
		ExaminationDao.setAnyDataValue("PRINT_PASSPORT_PART", Boolean.toString(twoPartRadio.isSelected()));
		// true means A5 and false means A4, mirroring how the load task picks a5Radio or a4Radio.
		ExaminationDao.setAnyDataValue("PRINT_RESULT_A5", Boolean.toString(a5Radio.isSelected()));
		ExaminationDao.setAnyDataValue("ENABLE_RECOUNT", Boolean.toString(enableRecount.isSelected()));
		ExaminationDao.setAnyDataValue("RESULT_ADD_FACTORS", Boolean.toString(resultAddFactors.isSelected()));
		
		ExaminationDao.setAnyDataValue("INDICATE_NOT_STARTED_EXAM", Boolean.toString(indicateNotStarted.isSelected()));
		ExaminationDao.setAnyDataValue("LOCATION_IN_BLANK", Boolean.toString(locationInBlank.isSelected()));
		ExaminationDao.setAnyDataValue("COMPANY_IN_BLANK", Boolean.toString(companyInBlank.isSelected()));
		
		ExaminationDao.setAnyDataValue("ECONOM_ACT", Boolean.toString(economAct.isSelected()));
		
		ExaminationDao.setAnyDataValue("LINK_TO_ORDER", Boolean.toString(linkToOrder.isSelected()));
		ExaminationDao.setAnyDataValue("PARAGRAF_CONCLUSION", Boolean.toString(paragrafConclusion.isSelected()));
		ExaminationDao.setAnyDataValue("AUTO_RESTORE_INNER_TABLES", Boolean.toString(autoRestoreTables.isSelected()));
		
		// ACT_TYPE first receives the numeric combo index and is then set again below to a name.
		// The load task accepts both forms, for example "1" and "alt_1" both select index 1.
		ExaminationDao.setAnyDataValue("ACT_TYPE", Integer.toString(actTypeCombo.getSelectedIndex()));
		
		new SettingsDefaults();
		
		// Maps the combo index to the stored name. Index 0 gives standart_excel, 1 gives alt_1, 2
		// gives alt_2 and 3 gives standart_old. Any other index, including -1 with no selection,
		// falls back to standart_excel. The load task maps these names back to the same indices.
		int index = actTypeCombo.getSelectedIndex();
		String aType;	
		if (index == 0)
			aType = "standart_excel";
		else if (index == 3)
			aType = "standart_old";		
		else if (index == 1)
			aType = "alt_1";
		else if (index == 2)
			aType = "alt_2";
		else
			aType = "standart_excel";
		
		ExaminationDao.setAnyDataValue("ACT_TYPE", aType);
		
		ExaminationDao.setAnyDataValue("PRINT_NEXT_DATE_EXAM", Boolean.toString(printNextDateExam.isSelected()));
		ExaminationDao.setAnyDataValue("NOT_CHECK_PASSPORT", Boolean.toString(notCheckPassport.isSelected()));
		ExaminationDao.setAnyDataValue("PRINT_A5_TWO", Boolean.toString(printA5Two.isSelected()));
		ExaminationDao.setAnyDataValue("PRINT_QR_CODE", Boolean.toString(printQrCode.isSelected()));
		
		ExaminationDao.setAnyDataValue("PRINT_ORGANIZATION", Boolean.toString(printOrganization.isSelected()));
		ExaminationDao.setAnyDataValue("INCLUDE_40_IF_OVER_40", Boolean.toString(include40IfOver40.isSelected()));
		ExaminationDao.setAnyDataValue("CREATE_CARD_SPECIALISTS", Boolean.toString(createCardSpecialists.isSelected()));
		ExaminationDao.setAnyDataValue("NOT_PRINT_IF_NOT_COMPLETE", Boolean.toString(notPrintIfNotComplete.isSelected()));
		
		ExaminationDao.setAnyDataValue("OWN_TITLE_VARIANT", Boolean.toString(ownTitleVariant.isSelected()));
		// The text is trimmed before saving, so a title of only spaces is stored as an empty
		// string.
		ExaminationDao.setAnyDataValue("TITLE_VARIANT", titleVariantField.getText().trim());
			
		// colorSettings is set only by SettingsLoadTask, which enables OK when it has run.
		if (colorSettings != null) {
			ColorLegendPanel clp = colorSettings;		
		
			// Each code stores one foreground and background pair: 100 for completed, 102 for in
			// progress, 105 for unknown status, 115 for selected and 110 for not conducted. The
			// load task reads the same five codes into the same legend fields.
			ColorPalette.saveColors(100, clp.completedColor.getColorForeground(), clp.completedColor.getColorBackground());				
			ColorPalette.saveColors(102,
					clp.inProgressColor.getColorForeground(),
					clp.inProgressColor.getColorBackground());
			ColorPalette.saveColors(105, clp.unknownStatusColor.getColorForeground(), clp.unknownStatusColor.getColorBackground());
			ColorPalette.saveColors(115, clp.selectedColor.getColorForeground(), clp.selectedColor.getColorBackground());
			ColorPalette.saveColors(110, clp.notConductedColor.getColorForeground(), clp.notConductedColor.getColorBackground());
			
		}
		
		OptionsManager ac = OptionsManager.getInstance();
		// The radios share a group, so at most one branch runs. If neither is selected, USE_SERVER
		// keeps its previous value.
		if (serverDbRadio.isSelected()) {
			ac.getProgrammProperties().setProperty("USE_SERVER", "TRUE");
		}
		if (embeddedDbRadio.isSelected()) {
			ac.getProgrammProperties().setProperty("USE_SERVER", "FALSE");
		}
		
		// Flushes program properties a second time so that USE_SERVER, set after the first flush,
		// is also stored. User properties are flushed here too.
		ac.updateProgrammProperties();	
		ac.updateUserProperties();
		
		// Called after all writes, so whatever ExaminationDao loads reflects the values just
		// stored.
		ExaminationDao.loadSettings();
			
	}
	
	
	/**
	 * Recomputes enabled states from the current selections. It is called from the load task, from
	 * the radio and checkbox handlers, and indirectly whenever the load task's setSelected calls
	 * fire the autoNumber or ownTitleVariant item listeners. At that point no connection radio is
	 * selected yet.
	 */
	void updateControlStates() {
		
		if (autoNumber.isSelected())			
			initialNumberField.setEnabled(true);			
		else			
			initialNumberField.setEnabled(false);
		
		if (ownTitleVariant.isSelected())			
			titleVariantField.setEnabled(true);			
		else			
			titleVariantField.setEnabled(false);
		
		// If neither connection radio is selected, which can happen during loading, both panels
		// keep whatever enablement the constructor gave them.
		if (serverDbRadio.isSelected()) {
			backupPanel.setPanelEnabled(false);
			dbSettings.setPanelEnabled(true);
		}
		else if (embeddedDbRadio.isSelected()) {
			backupPanel.setPanelEnabled(true);
			dbSettings.setPanelEnabled(false);
		}
		
		CurrentClient cc = CurrentClient.getInstance();
		// Only the ADMIN role may restore tables. Every other level gets a disabled button.
		if (cc.getClient().getLevel().equals(UserRole.ADMIN))
			startRestoreButton.setEnabled(true);
		else 
			startRestoreButton.setEnabled(false);
		
	}
	
	
	/**
	 * Fills the dialog from stored settings, sets useServer, builds the color legend panel and
	 * hides the preference pages for non-administrators, then enables OK. It always returns null.
	 */
	final class SettingsLoadTask extends SwingWorker {

		/**
		 * The outer dialog whose controls this task fills and whose OK button it finally enables.
		 */
		private ExamConfigDialog owner = ExamConfigDialog.this;
		
		/**
		 * Reads every stored value and pushes it into the controls. Missing boolean keys fall back
		 * to the defaults shown, where "TRUE" and "true" parse alike. Because OK is enabled only
		 * as the last step, a load that throws part-way leaves the dialog unable to save.
		 */
		@Override
		protected Object doInBackground() throws Exception {
			// A pooled worker thread keeps its Hibernate session; values cached there by an
			// earlier opening would hide what was saved since.
			HibernateUtil.closeSession();
			ExamConfigDialog ecd = owner;
			// This is the only key read without a default. Whatever getAnyDataText returns for a
			// missing entry goes straight into the text field.
			ecd.initialNumberField.setText(ExaminationDao.getAnyDataText("INITIAL_NUMBER"));
			// If setSelected changes the state, it fires autoNumber's item listener, which calls
			// updateControlStates. That call happens before the connection radios are set further
			// down.
			ecd.autoNumber.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("AUTO_NUMBER", "FALSE")));
			ecd.autoDateIssued.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("AUTO_DATE_ISSUED", "FALSE")));
			
			ecd.printBlankOptional.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_BLANK_OPTIONAL", "FALSE")));				
			ecd.notCheckPassport.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("NOT_CHECK_PASSPORT", "FALSE")));
			ecd.include40IfOver40.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("INCLUDE_40_IF_OVER_40", "FALSE")));			
			ecd.printQrCode.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_QR_CODE", "FALSE")));
			ecd.printA5Two.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_A5_TWO", "FALSE")));
			
			// Unlike most keys, INDICATE_NOT_STARTED_EXAM defaults to ticked when it has never
			// been stored. LINK_TO_ORDER and ENABLE_RECOUNT below do the same.
			ecd.indicateNotStarted.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("INDICATE_NOT_STARTED_EXAM", "TRUE")));							
			ecd.locationInBlank.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("LOCATION_IN_BLANK", "FALSE")));			
			ecd.companyInBlank.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("COMPANY_IN_BLANK", "FALSE")));			
			
			ecd.autoRestoreTables.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("AUTO_RESTORE_INNER_TABLES", "FALSE")));
			ecd.paragrafConclusion.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PARAGRAF_CONCLUSION", "FALSE")));
			ecd.economAct.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("ECONOM_ACT", "FALSE")));
			ecd.notPrintIfNotComplete.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("NOT_PRINT_IF_NOT_COMPLETE", "FALSE")));
			ecd.linkToOrder.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("LINK_TO_ORDER", "TRUE")));
			ecd.ownTitleVariant.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("OWN_TITLE_VARIANT", "FALSE")));
			ecd.titleVariantField.setText(ExaminationDao.getAnyDataTextOrDefault("TITLE_VARIANT", ""));
			
			// Exactly one radio of each pair is set. Because the pair shares a ButtonGroup,
			// selecting one clears the other.
			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_PASSPORT_PART", "FALSE")))
				ecd.twoPartRadio.setSelected(true);				
			else				
				ecd.singlePartRadio.setSelected(true);				
			
			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_RESULT_A5", "FALSE")))
				ecd.a5Radio.setSelected(true);
			else
				ecd.a4Radio.setSelected(true);				
			
			ecd.enableRecount.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("ENABLE_RECOUNT", "TRUE")));
			ecd.resultAddFactors.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("RESULT_ADD_FACTORS", "false")));
			ecd.printNextDateExam.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_NEXT_DATE_EXAM", "false")));
			
			new SettingsDefaults();
			// принимаются как числовые, так и строковые значения типа акта
			String actType = ExaminationDao.getAnyDataTextOrDefault("ACT_TYPE", "standart_excel");
			int actIndex;
			if (actType.equals("0") || actType.equals("standart_old"))
				actIndex = 3;
			else if (actType.equals("1") || actType.equals("alt_1"))
				actIndex = 1;
			else if (actType.equals("2") || actType.equals("alt_2"))
				actIndex = 2;
			else
				actIndex = 0;
			ecd.actTypeCombo.setSelectedIndex(actIndex);
			
			ecd.printOrganization.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_ORGANIZATION", "false")));
			ecd.createCardSpecialists.setSelected(Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("CREATE_CARD_SPECIALISTS", "false")));		
			
			OptionsManager options = OptionsManager.getInstance();		
			// USE_SERVER comes from the program properties, not from ExaminationDao. It is kept in
			// useServer so the OK handler can tell whether the connection mode changed.
			ecd.useServer = Boolean.parseBoolean(options.getProgrammProperties().getProperty("USE_SERVER", "FALSE"));			
			if (ecd.useServer) 
				ecd.serverDbRadio.setSelected(true);
			else
				ecd.embeddedDbRadio.setSelected(true);
							
			// A new legend panel is built for each dialog. Its colors are loaded from the same
			// ColorPalette codes that saveSettings writes.
			ecd.colorSettings = new ColorLegendPanel(ecd);
			
			ColorLegendPanel clp = ecd.colorSettings;			
			// loadColors returns an untyped pair. first is cast to the foreground and second to
			// the background, in the same order saveSettings passes them to saveColors.
			ToupleTwo colors = ColorPalette.loadColors(100);
			clp.completedColor.setColor((Integer) colors.first, (Integer) colors.second);
			
			colors = ColorPalette.loadColors(102);
			clp.inProgressColor.setColor((Integer) colors.first, (Integer) colors.second);
			colors = ColorPalette.loadColors(105);
			clp.unknownStatusColor.setColor((Integer) colors.first, (Integer) colors.second);
			
			colors = ColorPalette.loadColors(115);
			clp.selectedColor.setColor((Integer) colors.first, (Integer) colors.second);
			
			colors = ColorPalette.loadColors(110);
			clp.notConductedColor.setColor((Integer) colors.first, (Integer) colors.second);
			
			// The legend becomes the only child of the journal tab. Before this line the tab is
			// empty.
			ecd.journalPanel.add(ecd.colorSettings);
			
			// Needed because setSelected on the connection radios does not fire their
			// ActionListeners. This call applies the final panel enablement and the admin-only
			// restore button.
			ecd.updateControlStates();
			
			CurrentClient cc = CurrentClient.getInstance();
			// Non-administrators cannot see the preference pages, but those controls still hold
			// the loaded values, so saveSettings writes them back unchanged.
			if (cc.getClient().getLevel().equals(UserRole.ADMIN))
				owner.pagesHolderPanel.setVisible(true);
			else
				owner.pagesHolderPanel.setVisible(false);
			// This is the last step, so OK becomes usable only once every control, useServer and
			// colorSettings hold stored values.
			ecd.okButton.setEnabled(true);
						
			return null;
		}

		/**
		 * Runs on the event thread after doInBackground finishes. Its only job is to surface a
		 * failure by printing the stack trace of the exception's cause.
		 */
		@Override
		protected void done() {
			// A failed load leaves OK disabled; get() rethrows its exception here.
			try {
				get();
			} catch (InterruptedException | ExecutionException e) {
				e.getCause().printStackTrace();
			}
		}
		
	}
	
}

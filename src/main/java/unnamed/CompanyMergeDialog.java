/*
 * Runs a modal two-screen wizard that merges one company into another. The first screen searches
 * for and picks the company to absorb. The second screen edits the surviving company's data and
 * then performs the merge. step starts at 0, where neither button handler nor the selection
 * listeners act, so a caller must set company, and optionally includeDeleted, and then call
 * showStep(1) before the wizard responds. On finish the fields are validated and copied into
 * company, and the absorbed company's registers and examinations are moved across. Both companies
 * are then saved through ExaminationDao, the absorbed one is flagged deleted, and merged is set
 * before dispose.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.RegisterExaminations;
import examinations302.utilities.HibernateUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;

public final class CompanyMergeDialog extends javax.swing.JDialog {

    /**
     * Current wizard screen: 0 until showStep is first called, then 1 (search) or 3 (edit and
     * finish). The Back and Next handlers branch on it, and both listeners act only while it is 1.
     */
    private int step;
    /**
     * The surviving company. It is excluded from search results, named in the step-3 text, filled
     * from the edit fields and saved at finish, so it must be non-null before search or
     * showStep(3) runs.
     */
    Company company;
    /**
     * Created after initComponents so every component already exists. It is used at finish to
     * validate the fields and to copy their values into company.
     */
    final ComponentsManager componentsManager;
    /**
     * Becomes true only after both companies are saved, just before dispose. It stays false when
     * the dialog is closed or validation fails, so code reading it after the modal dialog returns
     * can tell whether the merge happened.
     */
    boolean merged;
    /**
     * Passed unchanged to both the query builder and the count in search; false unless set from
     * outside.
     */
    boolean includeDeleted;

    /**
     * Modal because of the true flag. initComponents must run first because the table setup and
     * listener registration below reach the components it creates, and setLocationRelativeTo needs
     * the size fixed there.
     */
    public CompanyMergeDialog(JFrame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        // Two columns, name and address, with widths 400 and 250.
        companiesTable.createTableModel(
                new String[]{"Наименование", "Адрес"},
                new Integer[]{400, 250});
        
        // Single selection, so getSelectedTableRow names at most one company to absorb.
        companiesTable.getTable().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        companiesTable.useDefaultSorter();
        // Keeps the Next button's enabled state in step with the selection during step 1.
        companiesTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        componentsManager = new ComponentsManager(this);
    }

    /**
     * Called on every key release in searchField and from the refresh button. The query and the
     * total count are built from the same trimmed text, company and includeDeleted. A new
     * FillerListener is attached before each refill so that the filler's status 1000 re-checks the
     * Next button.
     */
    public void search() {
        String query = ExaminationDao.buildCompanySearchQueryExcluding(searchField.getText().trim(), company, includeDeleted);
        int totalCount = ExaminationDao.countCompaniesExcluding(searchField.getText().trim(), company, includeDeleted);
        companiesTable.setFillerObserver(new FillerListener());
        companiesTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), query, totalCount);
    }

   
    /**
     * Returns null when no row is selected. Otherwise it looks the company up again through
     * ExaminationDao by the row's id instead of using the row object, so every call goes through
     * findCompanyById; at finish this lookup supplies the company being absorbed.
     */
    public Company getSelectedCompany() {
        if (companiesTable.getSelectedTableRow() == null) {
            return null;
        }
        return ExaminationDao.findCompanyById(companiesTable.getSelectedTableRow().getId());
    }

    /**
     * Shared copy menu for all edit fields. As a field initializer it runs before the constructor
     * body, so it already exists when initComponents attaches it to each field.
     */
    private PopupCopy copyPopup = new PopupCopy();

    /**
     * Handles only 1 and 3; any other value is just stored in step and leaves the buttons and
     * panels as they were.
     */
    void showStep(int step) {
        this.step = step;

        if (step == 1) {
            backButton.setVisible(false);
            nextButton.setText("Далее >>");
            // Next stays disabled without a selected row, because step 3 dereferences
            // getSelectedCompany() and would fail on null.
            nextButton.setEnabled(companiesTable.getSelectedTableRow() != null);

            // Both panels occupy the same spot on the absolute layout, so visibility alone decides
            // which screen is seen.
            mainPanel.setVisible(false);
            searchPanel.setVisible(true);

        } else if (step == 3) {
            // Reached only from Next in step 1, which is enabled only with a selected row, so
            // getSelectedCompany() is non-null here; company must already be set. The HTML names
            // the surviving company first and the absorbed one second.
            instructionLabel.setText("<html>К организации <b>" + company.getCompanyName()
                    + "</b> присоединяется организация <b>"
                    + getSelectedCompany().getCompanyName()
                    + "</b>. Проверьте данные объединенной организации.</html>");

            // Back is shown again here because step 1 hides it.
            backButton.setVisible(true);
            backButton.setText("<< Назад");
            nextButton.setText("Готово");

            searchPanel.setVisible(false);
            mainPanel.setVisible(true);

        }

    }

    /**
     * Re-evaluates Next on each selection change, but only in step 1; in step 3 the selection is
     * not tied to the button.
     */
    final class SelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (step == 1) {
                nextButton.setEnabled(companiesTable.getSelectedTableRow() != null);
            }
        }
    }

    /**
     * Receives status codes from the gradual table filler after search starts a refill.
     */
    final class FillerListener implements InterformListener {

        @Override
        public void action(Object o) {
            // Expects an Integer. Any other type throws ClassCastException, and null throws
            // NullPointerException on unboxing.
            int status = (Integer) o;

            // 1000 — статус от заполнителя таблицы
            if (status == 1000) {
                // Same check as SelectionListener, repeated once the filler reports status 1000.
                if (step == 1) {
                    nextButton.setEnabled(companiesTable.getSelectedTableRow() != null);
                }
            }

        }
    }
    private javax.swing.JButton backButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton nextButton;
    private javax.swing.JLabel villageLabel;
    private javax.swing.JLabel streetLabel;
    private javax.swing.JLabel ownershipLabel;
    private javax.swing.JLabel houseLabel;
    private javax.swing.JLabel flatLabel;
    private javax.swing.JLabel searchTitleLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel okvedLabel;
    private javax.swing.JLabel ogrnLabel;
    javax.swing.JLabel hintLabel;
    private javax.swing.JLabel instructionLabel;
    private javax.swing.JLabel regionLabel;
    private javax.swing.JLabel districtLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JSeparator titleSeparator;
    private javax.swing.JSeparator searchSeparator;
    private javax.swing.JPanel addressPanel;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JPanel houseFlatPanel;
    private javax.swing.JPanel stretchPanel;
    private PanelGradualTable companiesTable;
    private javax.swing.JTextField companyNameField;
    private javax.swing.JTextField districtField;
    private javax.swing.JTextField flatField;
    private javax.swing.JTextField houseField;
    private javax.swing.JTextField ogrnField;
    private javax.swing.JTextField okvedField;
    private javax.swing.JTextField ownershipField;
    private javax.swing.JTextField regionField;
    private javax.swing.JTextField streetField;
    javax.swing.JTextField searchField;
    private javax.swing.JTextField villageField;

    /**
     * Builds two full-size panels on an absolute-layout content pane, both at (0,0) and about 630
     * by 540: mainPanel with the step-3 edit form and searchPanel with the step-1 search. Back and
     * Next sit in the strip below at y=540. Both panels start visible until showStep hides one.
     */
    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        titleSeparator = new javax.swing.JSeparator();
        bottomSeparator = new javax.swing.JSeparator();
        instructionLabel = new javax.swing.JLabel();
        addressPanel = new javax.swing.JPanel();
        regionField = new javax.swing.JTextField();
        regionLabel = new javax.swing.JLabel();
        districtLabel = new javax.swing.JLabel();
        districtField = new javax.swing.JTextField();
        villageField = new javax.swing.JTextField();
        villageLabel = new javax.swing.JLabel();
        streetLabel = new javax.swing.JLabel();
        streetField = new javax.swing.JTextField();
        houseFlatPanel = new javax.swing.JPanel();
        flatField = new javax.swing.JTextField();
        flatLabel = new javax.swing.JLabel();
        houseField = new javax.swing.JTextField();
        houseLabel = new javax.swing.JLabel();
        generalPanel = new javax.swing.JPanel();
        okvedField = new javax.swing.JTextField();
        ownershipField = new javax.swing.JTextField();
        companyNameField = new javax.swing.JTextField();
        nameLabel = new javax.swing.JLabel();
        ownershipLabel = new javax.swing.JLabel();
        okvedLabel = new javax.swing.JLabel();
        ogrnLabel = new javax.swing.JLabel();
        ogrnField = new javax.swing.JTextField();
        stretchPanel = new javax.swing.JPanel();
        searchPanel = new javax.swing.JPanel();
        searchField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        searchSeparator = new javax.swing.JSeparator();
        searchTitleLabel = new javax.swing.JLabel();
        hintLabel = new javax.swing.JLabel();
        companiesTable = new PanelGradualTable();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Minimum and preferred size are both 645 by 615; pack() at the end sizes the dialog from
        // the preferred size.
        setMinimumSize(new java.awt.Dimension(645, 615));
        setPreferredSize(new java.awt.Dimension(645, 615));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // mainPanel grid rows, top to bottom: 0 title, 1 instruction text, 2 separator, 3 general
        // data, 4 address, 6 stretch filler, 7 bottom separator.
        mainPanel.setLayout(new java.awt.GridBagLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        titleLabel.setText("Объединение организаций");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 327;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        mainPanel.add(titleSeparator, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        mainPanel.add(bottomSeparator, gridBagConstraints);

        instructionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Placeholder text; showStep(3) replaces it with the names of both companies.
        instructionLabel.setText("<html>Отредактируйте данные объединенной организации</html>");
        instructionLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        instructionLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 10);
        mainPanel.add(instructionLabel, gridBagConstraints);

        // Fixed 600 by 200 panel. Labels sit at x=10 with width 110, fields at x=140 with width
        // 460, and rows are 30 pixels apart starting at y=30.
        addressPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Адрес", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        addressPanel.setMinimumSize(new java.awt.Dimension(600, 200));
        addressPanel.setPreferredSize(new java.awt.Dimension(600, 200));
        addressPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        regionField.setFont(new java.awt.Font("Tahoma", 0, 12));
        regionField.setComponentPopupMenu(copyPopup);
        regionField.setName("REGION");
        addressPanel.add(regionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 30, 460, -1));

        regionLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        regionLabel.setText("Регион");
        addressPanel.add(regionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 110, 20));

        districtLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        districtLabel.setText("Район");
        addressPanel.add(districtLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 110, 20));

        districtField.setFont(new java.awt.Font("Tahoma", 0, 12));
        districtField.setComponentPopupMenu(copyPopup);
        districtField.setName("DISTRICT");
        addressPanel.add(districtField, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 60, 460, -1));

        villageField.setFont(new java.awt.Font("Tahoma", 0, 12));
        villageField.setComponentPopupMenu(copyPopup);
        villageField.setName("VILLAGE");
        addressPanel.add(villageField, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 90, 460, -1));

        villageLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        villageLabel.setText("Населенный пункт");
        addressPanel.add(villageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 110, 20));

        streetLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        streetLabel.setText("Улица");
        addressPanel.add(streetLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 110, 20));

        streetField.setFont(new java.awt.Font("Tahoma", 0, 12));
        streetField.setComponentPopupMenu(copyPopup);
        streetField.setName("STREET");
        addressPanel.add(streetField, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 120, 460, -1));

        // House and flat share one row placed at y=150 inside addressPanel, under the street row.
        houseFlatPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        flatField.setFont(new java.awt.Font("Tahoma", 0, 12));
        flatField.setComponentPopupMenu(copyPopup);
        flatField.setName("FLAT");
        houseFlatPanel.add(flatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 10, 70, -1));

        flatLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        flatLabel.setText("Квартира");
        houseFlatPanel.add(flatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 10, 80, 20));

        houseField.setFont(new java.awt.Font("Tahoma", 0, 12));
        houseField.setComponentPopupMenu(copyPopup);
        houseField.setName("HOUSE");
        houseFlatPanel.add(houseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 10, 70, -1));

        houseLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        houseLabel.setText("Дом");
        houseFlatPanel.add(houseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 50, 20));

        addressPanel.add(houseFlatPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 150, 460, 40));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        mainPanel.add(addressPanel, gridBagConstraints);

        // Rows inside this panel: name at y=30, ownership at 60, OKVED at 90, OGRN at 120.
        generalPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Общие данные", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12))); // NOI18N
        generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        okvedField.setFont(new java.awt.Font("Tahoma", 0, 12));
        okvedField.setComponentPopupMenu(copyPopup);
        okvedField.setName("OKVED");
        generalPanel.add(okvedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 90, 300, -1));

        ownershipField.setFont(new java.awt.Font("Tahoma", 0, 12));
        ownershipField.setComponentPopupMenu(copyPopup);
        ownershipField.setName("OWNERSHIP");
        generalPanel.add(ownershipField, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 60, 450, -1));

        companyNameField.setFont(new java.awt.Font("Tahoma", 0, 12));
        companyNameField.setComponentPopupMenu(copyPopup);
        companyNameField.setName("COMPANY_NAME");
        generalPanel.add(companyNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 30, 480, -1));

        nameLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        nameLabel.setText("Наименование");
        generalPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 110, 20));

        ownershipLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        ownershipLabel.setText("Форма собственности");
        generalPanel.add(ownershipLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 160, 20));

        okvedLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        okvedLabel.setText("Вид экономической деятельности по ОКВЭД");
        generalPanel.add(okvedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 280, 20));

        ogrnLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        ogrnLabel.setText("ОГРН");
        generalPanel.add(ogrnLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 60, 20));

        ogrnField.setFont(new java.awt.Font("Tahoma", 0, 12));
        ogrnField.setComponentPopupMenu(copyPopup);
        ogrnField.setName("OGRN");
        generalPanel.add(ogrnField, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 120, 210, -1));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 19;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
        mainPanel.add(generalPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        // weighty 1.0 gives this empty panel all spare height, so the rows above stay at the top
        // of the dialog.
        mainPanel.add(stretchPanel, gridBagConstraints);

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 630, 540));

        searchPanel.setLayout(new java.awt.GridBagLayout());

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12));
        // keyReleased fires for every released key, including arrows and Shift, so each one starts
        // a new query and refill.
        searchField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                search();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 244;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        searchPanel.add(searchField, gridBagConstraints);

        searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/refresh.png"))); // NOI18N
        searchButton.setToolTipText("Найти");
        // Clears the text before searching, so the table lists every company except company,
        // within the includeDeleted setting.
        searchButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchField.setText("");
                search();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = -9;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(9, 0, 0, 0);
        searchPanel.add(searchButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 10, 0, 10);
        searchPanel.add(searchSeparator, gridBagConstraints);

        searchTitleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        searchTitleLabel.setText("Объединение организаций");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.ipadx = 327;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        searchPanel.add(searchTitleLabel, gridBagConstraints);

        hintLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Static text set here; nothing in this class updates it from company.
        hintLabel.setText("<html>Выберите организацию, которую требуется объединить с <b>Образцовой гимназией</b></html>");
        hintLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        hintLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 10);
        searchPanel.add(hintLabel, gridBagConstraints);

        // Fills both directions with weights of 1.0, so the table takes all space left in
        // searchPanel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
        searchPanel.add(companiesTable, gridBagConstraints);

        getContentPane().add(searchPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 629, 540));

        backButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        backButton.setText("<< Назад");
        // Acts only from step 3 and returns to the search screen with the earlier selection still
        // in the table.
        backButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (step == 3) {
                    showStep(1);
                }
            }
        });
        getContentPane().add(backButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 540, 160, -1));

        nextButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        nextButton.setText("Далее >>");
        nextButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // There is no selection check here: Next can be pressed in step 1 only while a row
                // is selected.
                if (step == 1) {
                    // на этом шаге надо что-нибудь выбрать

                    showStep(3);

                } else if (step == 3) {
                    // проверяем заполненность обязательных полей
                    CompanyFieldsChecker ch = new CompanyFieldsChecker(componentsManager);

                    // On errors the message is shown, the fields are marked and the dialog stays
                    // on step 3 with nothing saved.
                    if (ch.hasErrors()) {
                        SUtil.Msgbox(CompanyMergeDialog.this, ch.getErrorText());
                        ch.markErrors(CompanyMergeDialog.this);
                    } else {
                        // The edited values are copied into company before registers are attached,
                        // so the single save of company below stores both.
                        componentsManager.fillEntityFromFields(company);

                        // объединение организаций
                        Company toDelete = getSelectedCompany();

                        // переносим все реестры к объединенной организации
                        for (RegisterExaminations reg : toDelete.getRegistersExaminations()) {

                            // если не пустой....
                            if (reg.getRegisterName() != null) {

                                // делаем уникальное имя в организации
                                String proto = reg.getRegisterName();
                                // Example: if the target already has "Staff" and "Staff (1)", the
                                // loop ends with "Staff (2)". num restarts at 1 for each register.
                                String name = proto;
                                int num = 1;

                                // The trailing true is passed unchanged to the DAO check; each
                                // collision raises the suffix by one.
                                while (ExaminationDao.existsRegisterInCompany(company, name, true)) {
                                    name = proto + " (" + Integer.toString(num++) + ")";
                                }

                                // A named register keeps its examinations and only changes owner.
                                reg.setRegisterName(name);
                                reg.setCompany(company);
                                company.getRegistersExaminations().add(reg);

                            } // если пустое.....
                            else {

                                // пытаемся найти пустое у объединенной организации...
                                Session session = HibernateUtil.openSession();
                                // The query runs in its own session and transaction, which are
                                // committed right after the lookup.
                                Transaction tx = session.beginTransaction();
                                // Only a non-deleted register of company with a null name matches.
                                // uniqueResult allows at most one match; Hibernate throws
                                // NonUniqueResultException on two or more, so the ordering by id
                                // does not choose between them.
                                RegisterExaminations oldReg = (RegisterExaminations) session.
                                        createQuery("select register from RegisterExaminations as register "
                                        + "where (register.deleted is null or register.deleted = false) "
                                        + "and register.company = :company and register.registerName is null order by register.id ").
                                        setEntity("company", company).uniqueResult();
                                tx.commit();

                                // The examinations of an unnamed register go into the target
                                // company's unnamed register. When none is found, the unnamed
                                // register itself moves to the target company with its examinations.
                                if (oldReg != null) { // нашли пустой: переносим все осмотры в него

                                    // Only the examinations move here; reg itself is not
                                    // reassigned and stays with the company being absorbed.
                                    for (Examination exam : reg.getExaminations()) {
                                        exam.setRegisterExaminations(oldReg);
                                        oldReg.getExaminations().add(exam);
                                    }
                                } else {
                                    reg.setCompany(company);
                                    company.getRegistersExaminations().add(reg);
                                }
                            }
                        }

                        // сохраняем объединенную организацию
                        ExaminationDao.saveOrUpdateEntity(company);

                        // удаляем ненужную
                        toDelete.setDeleted(true);
                        // The absorbed company is only flagged deleted and saved, not removed.
                        // This happens after the surviving company has been saved with its moved
                        // registers.
                        ExaminationDao.saveOrUpdateEntity(toDelete);
                        // Set only on this path, after both saves; a failure in either save leaves
                        // it false.
                        merged = true;

                        // Closes the modal dialog, so the caller's call that showed it returns and
                        // merged can be read.
                        dispose();
                    }
                }
            }
        });
        getContentPane().add(nextButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 540, 160, -1));

        pack();
    }
}

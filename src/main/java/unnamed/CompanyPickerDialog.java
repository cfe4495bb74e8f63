/*
 * A modal dialog for choosing a worker-contingent register. The user picks a company in the left
 * table, and its register lists then load into the right table. open() stores the mode and the two
 * reference registers, installs CompanyReloadListener and starts a gradual company fill. When that
 * fill signals 1000, the listener selects the reference company with selection events suppressed,
 * then loads its registers with ExaminationsReloadListener, which preselects the register that
 * matches mode. Because the dialog is modal, setVisible blocks, so callers read confirmed,
 * editRequested and selectedRegister after open returns.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.forTable.CompanyForTable;
import examinations302.entities.forTable.RegisterExaminationsForTable;

import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.ObjectTable;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.TableRow;

public final class CompanyPickerDialog extends javax.swing.JDialog {
    /**
     * True from the constructors until initTables ends. While it is set, reloadCompanies returns
     * at once, so item events fired while the components are being built start no company fill.
     */
    private boolean initializing = false;
    /**
     * Set only around the programmatic scrollToRow in CompanyReloadListener, so
     * CompanySelectionListener skips loadRegisters for that selection change; the listener then
     * calls loadRegisters(true) itself.
     */
    private boolean ignoreSelection = false;
    /**
     * True only after okButton has passed both selection checks and selectedRegister has been
     * loaded; open resets it to false before showing.
     */
    public boolean confirmed = false;
    /**
     * Set by editButton just before dispose, leaving confirmed false; open does not reset it.
     */
    public boolean editRequested = false;
    /**
     * Compared with CompanyRegistersPanel.NEW_EXAM and NEW_PERIODIC in ExaminationsReloadListener
     * to choose which reference register to preselect; any other value preselects nothing.
     */
    public int mode;
    /**
     * Filled by okButtonActionPerformed from the id of the selected register row; it stays null
     * when the dialog is closed any other way.
     */
    public RegisterExaminations selectedRegister = null;
    /**
     * preliminary and periodic serve only as references for preselection: the company comes from
     * preliminary first, else periodic, and the register comes from the one that matches mode.
     */
    public RegisterExaminations preliminary;
    public RegisterExaminations periodic;

    public CompanyPickerDialog(java.awt.Frame parent) {
        super(parent, true);
        // Raised before initComponents so that reloadCompanies, reached through the checkbox
        // handler, ignores any event fired during construction; initTables clears it last.
        initializing = true;
        initComponents();
        // Comes after initComponents because pack there fixes the size used to centre the dialog
        // on the parent.
        setLocationRelativeTo(parent);
        initTables();
    }

    public CompanyPickerDialog(java.awt.Dialog parentDialog) {
        super(parentDialog, true);
        // Same order as the Frame constructor: flag, components, position, then tables.
        initializing = true;
        initComponents();
        setLocationRelativeTo(parentDialog);
        initTables();
    }

    /**
     * Installs the close handler and builds both table models, and attaches a selection listener
     * only to the companies table; the register table's selection is read only when OK is pressed.
     */
    private void initTables() {
        addWindowListener(new WindowCloseListener());

        String[] columns = new String[] { "Наименование", "Адрес" };
        // Widths match columns by index: 350 for the first column, 200 for the second.
        java.lang.Integer[] widths = new java.lang.Integer[] { 350, 200 };
        companiesTable.createTableModel(columns, widths);
        // Single selection keeps getSelectedTableRow unambiguous for loadRegisters.
        companiesTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        companiesTable.useDefaultSorter();
        companiesTable.getTable().getSelectionModel().addListSelectionListener(new CompanySelectionListener());
        
        columns = new String[] { "Предв.", "Название списка", "Дата созд.", "Лиц" };
        // The four widths match the four register columns in order; the arrays must stay the same
        // length.
        widths = new java.lang.Integer[] { 60, 280, 80, 60 };
        employeesTable.createTableModel(columns, widths);
        employeesTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        employeesTable.useDefaultSorter();

        initializing = false;
    }

    /**
     * Must be the entry point: it stores the references before the fill starts, because
     * CompanyReloadListener reads them when the fill reports 1000.
     */
    public final void open(int mode, RegisterExaminations preliminary, RegisterExaminations periodic) {
        this.mode = mode;
        this.preliminary = preliminary;
        this.periodic = periodic;
        // Installed before updateFillerGradual so that the completion signal of this fill reaches
        // the listener.
        companiesTable.setFillerObserver(new CompanyReloadListener());
        // The query and the record count use the same checkbox state, so the expected count
        // matches the query.
        companiesTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), ExaminationDao.buildCompanyQuery(excludeCheckBox.isSelected(), false), ExaminationDao.countCompanies(excludeCheckBox.isSelected(), false));
        // Reset before setVisible, which blocks until dispose, so a stale true from an earlier run
        // cannot be read.
        confirmed = false;
        this.setVisible(true);
    }
    
    /**
     * Reloads the full company list without search text and installs no observer of its own. It
     * does nothing while the dialog is still being constructed.
     */
    private void reloadCompanies() {
        if (initializing) return;
        String query = ExaminationDao.buildCompanyQuery(excludeCheckBox.isSelected(), false);
        int recordsCount = ExaminationDao.countCompanies(excludeCheckBox.isSelected(), false);
        companiesTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), query, recordsCount);
    }

    /**
     * Selects tableRow and scrolls it into view. The row is found with List.indexOf, so a freshly
     * built CompanyForTable or RegisterExaminationsForTable must be equal to the row already in
     * the model. A null row or a row not in the model leaves the selection unchanged.
     */
    public final void scrollToRow(PanelGradualTable panelTable, TableRow tableRow) {
        if (tableRow == null) return;
        ObjectTable table = panelTable.getTable();
        int index;
        if (table.getRowSorter() == null)
            index = table.getObjectTableModel().getList().indexOf(tableRow);
        else {
            // With a sorter the model index must be converted, for example model index 2 in a
            // 10-row list sorted in reverse becomes view index 7.
            index = table.getObjectTableModel().getList().indexOf(tableRow);
            // Returns early because convertRowIndexToView rejects an index outside the model, and
            // -1 is one.
            if (index == -1) return;
            index = table.getRowSorter().convertRowIndexToView(index);
        }
        if (index != -1) {
            table.setRowSelectionInterval(index, index);
            // Assumes a uniform row height, so view row 20 at height 16 lies at y = 320.
            Point point = new Point(0, table.getRowHeight() * index);
            // Scrolls only when the row's top-left point is outside the visible rectangle, so rows
            // already on screen do not jump.
            if (!panelTable.getScrollPane().getViewport().getViewRect().contains(point)) {
                panelTable.getScrollPane().getViewport().setViewPosition(point);
                panelTable.getScrollPane().getViewport().setViewPosition(point);
            }
        }
    }

    /**
     * Whitespace-only text falls back to the full list; otherwise the untrimmed text goes to both
     * the query and the count, keeping them consistent.
     */
    private void search() {
        if (searchField.getText().trim().isEmpty()) {
            reloadCompanies();
            return;
        }
        String query = ExaminationDao.buildCompanySearchQuery(searchField.getText(), excludeCheckBox.isSelected(), false);
        int recordsCount = ExaminationDao.countCompaniesBySearch(searchField.getText(), excludeCheckBox.isSelected());
        companiesTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), query, recordsCount);
    }

    // Fills the register lists of the selected company; with observeFiller the matching list is selected once loaded
    private void loadRegisters(boolean observeFiller) {
        // With no company selected, the info text goes back to its default and the register table
        // is emptied instead of querying.
        if (companiesTable.getSelectedTableRow() == null) {
            employeesInfo.setText("Списки работников.");
            employeesTable.clearTable();
            return;
        }
        // The company is loaded again by the row's id, because the address panel and the register
        // query need the entity rather than the table row.
        Company company = ExaminationDao.findCompanyById(companiesTable.getSelectedTableRow().getId());
        employeesInfo.setText(ExaminationUtils2.getCompanyAddressHtml(company));
        String query = ExaminationDao.buildRegisterQuery(company, false);
        int recordsCount = ExaminationDao.countRegisters(company, false);
        if (observeFiller)
            employeesTable.setFillerObserver(new ExaminationsReloadListener());
        employeesTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), query, recordsCount);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        titleLabel = new javax.swing.JLabel();
        employeesPanel = new javax.swing.JPanel();
        employeesInfo = new HtmlTextPanel();
        employeesTable = new PanelGradualTable();
        companiesPanel = new javax.swing.JPanel();
        companiesTable = new PanelGradualTable();
        searchField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        refreshButton = new javax.swing.JButton();
        excludeCheckBox = new javax.swing.JCheckBox();
        searchLabel = new javax.swing.JLabel();
        editButton = new javax.swing.JButton();

        // The system close button does nothing by itself; WindowCloseListener stops both fillers
        // before disposing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(985, 665));
        setPreferredSize(new java.awt.Dimension(985, 665));
        mainPanel.setMinimumSize(new java.awt.Dimension(955, 615));
        mainPanel.setPreferredSize(new java.awt.Dimension(955, 615));
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("Готово");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        mainPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(620, 590, 340, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 16));
        titleLabel.setText("Выбор списка контингента работников");
        mainPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 320, 20));

        employeesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Списки контингента работников", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12)));
        employeesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Shows the selected company's address HTML above the register table, or the default
        // caption when no company is selected.
        employeesPanel.add(employeesInfo, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 450, 50));

        employeesTable.setMinimumSize(new java.awt.Dimension(400, 470));
        employeesTable.setPreferredSize(new java.awt.Dimension(400, 470));
        employeesTable.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                employeesTableComponentResized(evt);
            }
        });
        employeesPanel.add(employeesTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 450, 420));

        mainPanel.add(employeesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 60, 470, 520));

        companiesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Организации", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12)));
        companiesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        companiesTable.setMinimumSize(new java.awt.Dimension(400, 470));
        companiesTable.setPreferredSize(new java.awt.Dimension(400, 470));
        companiesTable.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                companiesTableComponentResized(evt);
            }
        });
        companiesPanel.add(companiesTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 460, 420));

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12));
        searchField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchFieldActionPerformed(evt);
            }
        });
        searchField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                searchFieldKeyReleased(evt);
            }
        });
        companiesPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 30, 320, -1));

        // getResource is resolved at construction, so a missing image breaks creation of the
        // dialog.
        searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/small_binoculars.png"))); // NOI18N
        searchButton.setToolTipText("Найти");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });
        companiesPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(380, 29, 40, 23));

        refreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/refresh.png"))); // NOI18N
        refreshButton.setToolTipText("Обновить");
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });
        companiesPanel.add(refreshButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 29, 40, 23));

        excludeCheckBox.setFont(new java.awt.Font("Tahoma", 0, 12));
        // The checkbox is routed through search, so toggling it keeps any search text in force.
        excludeCheckBox.setText("Исключить организации не имеющие списки периодических осмотров");
        excludeCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                excludeCheckBoxItemStateChanged(evt);
            }
        });
        companiesPanel.add(excludeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 450, -1));

        searchLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        searchLabel.setText("Поиск");
        companiesPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 50, 20));

        mainPanel.add(companiesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 480, 520));

        editButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        editButton.setText("Перейти к редактированию организаций");
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        mainPanel.add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 10, -1, -1));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 970, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 624, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        pack();
    }

    /**
     * Closes without a selection, so the caller sees editRequested true and confirmed false.
     */
    private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {
        editRequested = true;
        dispose();
    }

    private void searchButtonActionPerformed(java.awt.event.ActionEvent evt) {
        search();
    }

    /**
     * Requires a company row, then a register row, in that order, and shows a message and keeps
     * the dialog open when either is missing. On success it loads the register, sets confirmed,
     * and stops both gradual fills before dispose.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (companiesTable.getSelectedRow() == -1) {
            SUtil.Msgbox(this, "Не выбрана организация");
            return;
        }
        if (employeesTable.getSelectedRow() == -1) {
            SUtil.Msgbox(this, "Не выбран список");
            return;
        }
        selectedRegister = ExaminationDao.findRegisterExaminationsById(employeesTable.getSelectedTableRow().getId());
        confirmed = true;
        companiesTable.stopFiller();
        employeesTable.stopFiller();
        dispose();
    }

    private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The text is cleared first, so a later search or checkbox toggle also works on the full
        // list.
        searchField.setText("");
        reloadCompanies();
    }

    private void excludeCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {
        search();
    }

    private void searchFieldActionPerformed(java.awt.event.ActionEvent evt) {
        search();
    }

    private void searchFieldKeyReleased(java.awt.event.KeyEvent evt) {
    }

    private void employeesTableComponentResized(java.awt.event.ComponentEvent evt) {
    }

    private void companiesTableComponentResized(java.awt.event.ComponentEvent evt) {
    }

    public javax.swing.JButton editButton;
    public javax.swing.JCheckBox excludeCheckBox;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JButton refreshButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel titleLabel;
    public PanelGradualTable companiesTable;
    private javax.swing.JPanel companiesPanel;
    private PanelGradualTable employeesTable;
    private javax.swing.JPanel employeesPanel;
    private HtmlTextPanel employeesInfo;

    /**
     * Handles the window close button in place of a default close operation. It stops both gradual
     * fills so that neither keeps loading into a disposed dialog, and it leaves confirmed false.
     */
    final class WindowCloseListener extends WindowAdapter {
        private CompanyPickerDialog owner;
        WindowCloseListener() {
            super();
            this.owner = CompanyPickerDialog.this;
        }
        @Override
        public final void windowClosing(WindowEvent e) {
            owner.companiesTable.stopFiller();
            owner.employeesTable.stopFiller();
            owner.dispose();
        }
    }

    /**
     * Loads the register lists whenever the user settles on a company.
     */
    final class CompanySelectionListener implements ListSelectionListener {
        private CompanyPickerDialog owner;
        CompanySelectionListener() {
            super();
            this.owner = CompanyPickerDialog.this;
        }

        @Override
        public final void valueChanged(ListSelectionEvent e) {
            // Intermediate events while the selection is still changing are skipped, so a drag
            // across rows triggers one load rather than one per row.
            if (e.getValueIsAdjusting())
                return;
            if (ignoreSelection) return;
            owner.loadRegisters(false);
        }
    }

    /**
     * Observer of the company fill. It reacts only when the flag is 1000, choosing the company of
     * preliminary, else of periodic, else none, in which case scrollToRow does nothing.
     */
    public final class CompanyReloadListener implements InterformListener {
        private CompanyPickerDialog owner;
        public CompanyReloadListener() {
            super();
            this.owner = CompanyPickerDialog.this;
        }
        @Override
        public final void action(final Object finalFlag) {
            if((Integer) finalFlag == 1000)
            {
                // Suppresses the selection listener so that the register table is not loaded once
                // without an observer and then again below.
                ignoreSelection = true;
                owner.scrollToRow(owner.companiesTable, (owner.preliminary != null && owner.preliminary.getCompany() != null) ? new CompanyForTable(owner.preliminary.getCompany()) : ((owner.periodic != null && owner.periodic.getCompany() != null) ? new CompanyForTable(owner.periodic.getCompany()) : null));
                ignoreSelection = false;
                // Runs even if no reference company was found, loading the registers of whatever
                // company is selected, or clearing the table if none is.
                owner.loadRegisters(true);
            }
        }
    }

    /**
     * Observer of the register fill. At flag 1000 it selects the preliminary register in NEW_EXAM
     * mode or the periodic register in NEW_PERIODIC mode, provided that register has a company.
     */
    final class ExaminationsReloadListener implements InterformListener {
        private CompanyPickerDialog owner;
        public ExaminationsReloadListener() {
            super();
            this.owner = CompanyPickerDialog.this;
        }
        @Override
        public final void action(final Object finalFlag) {
            if((Integer) finalFlag == 1000)
            {
                if (owner.mode == CompanyRegistersPanel.NEW_EXAM)
                    owner.scrollToRow(owner.employeesTable, (owner.preliminary != null && owner.preliminary.getCompany() != null) ? new RegisterExaminationsForTable(owner.preliminary, null) : null);
                else
                if (owner.mode == CompanyRegistersPanel.NEW_PERIODIC)
                    owner.scrollToRow(owner.employeesTable, (owner.periodic != null && owner.periodic.getCompany() != null) ? new RegisterExaminationsForTable(owner.periodic, null) : null);
            }
        }
    }
}

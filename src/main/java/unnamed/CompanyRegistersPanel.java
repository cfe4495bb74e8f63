/*
 * A Swing panel that lists organisations in one table and, for the selected organisation, its
 * staff lists (registers) in a second table, with buttons to add, edit, delete, restore, merge and
 * price either kind. reloadCompanies and fillFromRegistration build an HQL query and row count
 * through ExaminationDao and fill companyTable gradually. A filler observer then selects a row
 * once the table reports code 1000; the company selection listener in turn loads that company's
 * registers through loadRegisters. After every change updateButtonStates recomputes which buttons
 * work, from the selection, the deleted flags and the user's role. Results are passed to the
 * owning form through observer.action with integer codes, and public fields such as
 * selectedCompany and deletedRegister are set just before the code is sent.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.forTable.CompanyForTable;
import examinations302.entities.forTable.RegisterExaminationsForTable;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Component;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.ObjectTable;
import ru.medsoftpro.util.table.ObjectTableModel;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Also serves as an ExamTableUtil.MainPanel, which is how the owning form reaches refreshOnReturn.
 */
public final class CompanyRegistersPanel extends JPanel
        implements ExamTableUtil.MainPanel {
    /**
     * True only while the constructor runs initComponents, so reloadCompanies does nothing until
     * every table and check box field has been assigned.
     */
    private boolean initializing = false;

    /**
     * Register whose company (and, in NEW_EXAM mode, whose own row) the load observers select
     * after a reload; null means nothing is selected.
     */
    public RegisterExaminations singleRegister;
    /**
     * Periodic register to reselect in NEW_PERIODIC mode; the observers fall back to
     * singleRegister whenever it or its company is null.
     */
    public RegisterExaminations periodicRegister;
    /**
     * Value of registerMode after a non-periodic register was handed to fillFromRegistration; the
     * observers then pick singleRegister.
     */
    public static final int NEW_EXAM = 19;
    /**
     * Value of registerMode after a periodic register was handed in; the observers then pick
     * periodicRegister.
     */
    public static final int NEW_PERIODIC = 20;
    /**
     * Set to the company just marked deleted, right before observer.action(55), so the listener
     * can read which one it was.
     */
    public Company selectedCompany = null;
    /**
     * Set to the register just marked deleted, right before observer.action(57), for the listener
     * to read.
     */
    public RegisterExaminations deletedRegister = null;
    /**
     * Mirrors showDeletedCheck. It is passed to every company and register query, and it decides
     * whether a deleted row stays in the table (struck through) or is removed.
     */
    public boolean showDeleted = false;

    private JFrame parentFrame;

    /**
     * Owning form's listener; this panel reports to it with the integer codes 31, 41, 55 and 57.
     */
    private final InterformListener observer;
    /**
     * Raised by RegisterLoadObserver while it selects a company row by code, so
     * CompanySelectionListener skips its own loadRegisters(false); the observer then calls
     * loadRegisters(true) itself, which also selects the register.
     */
    private boolean suppressSelection = false;

    /**
     * Either NEW_EXAM or NEW_PERIODIC; read by all three load observers to choose which register
     * drives the reselection.
     */
    public int registerMode;

    /**
     * Tells the listener code 41, which selects the organisation radio button again.
     */
    @Override
    public void refreshOnReturn() {
        observer.action(41);
    }

    /**
     * Entry point after a register is created elsewhere: records which register to show, reloads
     * all companies and lets RegisterLoadObserver select the company and then the register. For a
     * periodic register, singleRegister is filled only when its company has exactly one
     * non-periodic register; with 0 or 2 such registers it stays null.
     */
    public void fillFromRegistration(RegisterExaminations newRegister) {
        if (isPeriodic(newRegister)) {
            periodicRegister = newRegister;
            // The count must be exactly 1, so findNonPeriodicRegister is asked only when there is
            // one unambiguous answer.
            if (ExaminationUtils.countNonPeriodicRegisters(periodicRegister.getCompany()) == 1)
                singleRegister = ExaminationUtils.findNonPeriodicRegister(periodicRegister.getCompany());
            else singleRegister = null;
            registerMode = NEW_PERIODIC;
        } else {
            // A non-periodic register clears periodicRegister, so the observers' first branch
            // applies even if the mode were read on its own.
            singleRegister = newRegister;
            periodicRegister = null;
            registerMode = NEW_EXAM;
        }

        // Unlike reloadCompanies, this query takes no search text, so every company that passes
        // the two flags is listed. The count uses the same flags and gives the gradual filler the
        // total number of rows to expect.
        String hql = ExaminationDao.buildCompanyQuery(
                excludeEmptyCheck.isSelected(),
                showDeleted
        );
        int resultSize = ExaminationDao.countCompanies(
                excludeEmptyCheck.isSelected(),
                showDeleted
        );

        // Filling runs gradually through a Hibernate session provider; RegisterLoadObserver reacts
        // only when the filler reports code 1000.
        companyTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), hql, resultSize);
        companyTable.setFillerObserver(new RegisterLoadObserver());

        setVisible(true);
    }

    /**
     * A null Periodic flag counts as non-periodic, so unset registers take the NEW_EXAM path in
     * fillFromRegistration.
     */
    public static boolean isPeriodic(RegisterExaminations newRegister) {
        if (newRegister.getPeriodic() != null && newRegister.getPeriodic() == true)
            return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    public CompanyRegistersPanel(JFrame parent, InterformListener listener) {
        parentFrame = parent;

        // Raised before initComponents so any reload triggered while components are being built
        // returns at once.
        initializing = true;

        observer = listener;
        initComponents();

        initializing = false;
    }

    /**
     * Turns on all action buttons and the show-deleted check box, so that updateButtonStates
     * starts from one known state and only ever disables. The refresh and search buttons are not
     * listed, so they stay enabled at all times.
     */
    private void setButtonsEnabled(boolean val) {
        addCompanyButton.setEnabled(true);
        addListButton.setEnabled(true);
        copyListButton.setEnabled(true);
        deleteCompanyButton.setEnabled(true);
        deleteListButton.setEnabled(true);
        editCompanyButton.setEnabled(true);
        editListButton.setEnabled(true);
        mergeCompanyButton.setEnabled(true);
        mergeListButton.setEnabled(true);
        openJournalButton.setEnabled(true);
        companyPriceButton.setEnabled(true);
        listPriceButton.setEnabled(true);
        showDeletedCheck.setEnabled(true);
        restoreCompanyButton.setEnabled(true);
        restoreListButton.setEnabled(true);
    }

    /**
     * Works in layers, and each layer only disables: first everything on, then limits from the
     * company selection, then from the selected register, and last from the user's role. Because
     * the role check comes last, a restricted role never sees merge, price or restore buttons,
     * whatever the selection. Call it after any change to either table's rows or selection.
     */
    public void updateButtonStates() {
        setButtonsEnabled(true);

        // With no company selected, only the add-company button and the show-deleted check box
        // stay usable.
        if (companyTable.getSelectedRow() == -1) {
            editCompanyButton.setEnabled(false);
            deleteCompanyButton.setEnabled(false);
            addListButton.setEnabled(false);
            copyListButton.setEnabled(false);
            editListButton.setEnabled(false);
            openJournalButton.setEnabled(false);
            deleteListButton.setEnabled(false);
            mergeCompanyButton.setEnabled(false);
            mergeListButton.setEnabled(false);
            companyPriceButton.setEnabled(false);
            listPriceButton.setEnabled(false);
            restoreCompanyButton.setEnabled(false);
            restoreListButton.setEnabled(false);
        } else {
            // A live company cannot be restored; a deleted one can only be restored, so its edit,
            // delete, price and merge buttons go off while register buttons are judged below.
            if (!((CompanyForTable) companyTable.getSelectedTableRow()).isDeleted())
                restoreCompanyButton.setEnabled(false);
            else {
                editCompanyButton.setEnabled(false);
                deleteCompanyButton.setEnabled(false);
                companyPriceButton.setEnabled(false);
                mergeCompanyButton.setEnabled(false);
            }

            // Register buttons depend on a register row being selected; without one, the else
            // branch turns off everything that acts on a single list.
            if (registerTable.getSelectedRow() != -1) {
                RegisterExaminationsForTable reg = (RegisterExaminationsForTable) registerTable.getSelectedTableRow();
                // A non-periodic register with a null name cannot be merged, deleted, edited or
                // priced, though it can still be copied or opened in the journal.
                if (!reg.isPeriodic() && reg.getName() == null) {
                    mergeListButton.setEnabled(false);
                    deleteListButton.setEnabled(false);
                    editListButton.setEnabled(false);
                    listPriceButton.setEnabled(false);
                }

                // The same split as for companies: restore works only on a deleted register, and a
                // deleted register also loses journal access.
                if (!((RegisterExaminationsForTable) registerTable.getSelectedTableRow()).isDeleted()) {
                    restoreListButton.setEnabled(false);
                } else {
                    mergeListButton.setEnabled(false);
                    deleteListButton.setEnabled(false);
                    editListButton.setEnabled(false);
                    listPriceButton.setEnabled(false);
                    openJournalButton.setEnabled(false);
                }
            } else {
                editListButton.setEnabled(false);
                openJournalButton.setEnabled(false);
                deleteListButton.setEnabled(false);
                mergeListButton.setEnabled(false);
                openJournalButton.setEnabled(false);
                openJournalButton.setEnabled(false);
                listPriceButton.setEnabled(false);
                restoreListButton.setEnabled(false);
            }
        }

        // The role comes from the logged-in client and is compared with equals because it is an
        // Integer. The four roles listed lose merge, price, show-deleted and restore rights.
        Integer level = CurrentClient.getInstance().getClient().getLevel();
        if (level.equals(UserRole.SPECIALIST) || level.equals(UserRole.READER) || level.equals(UserRole.OPERATOR) || level.equals(UserRole.ECONOMIST)) {
            mergeCompanyButton.setEnabled(false);
            mergeListButton.setEnabled(false);
            companyPriceButton.setEnabled(false);
            listPriceButton.setEnabled(false);
            showDeletedCheck.setEnabled(false);
            restoreCompanyButton.setEnabled(false);
            restoreListButton.setEnabled(false);
        }
    }

    /**
     * Rebuilds the company list from the search text and both flags. CompanyLoadObserver then
     * reselects the company of the remembered register, and its selection event loads that
     * company's lists.
     */
    public final void reloadCompanies() {
        if (initializing)
            return;

        // The count call takes the search text and the exclude-empty flag only; the row total it
        // returns is what updateFillerGradual is given.
        String hql = ExaminationDao.buildCompanySearchQuery(
                searchField.getText(),
                excludeEmptyCheck.isSelected(),
                showDeleted
        );
        int resultSize = ExaminationDao.countCompaniesBySearch(
                searchField.getText(),
                excludeEmptyCheck.isSelected()
        );

        companyTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), hql, resultSize);
        companyTable.setFillerObserver(new CompanyLoadObserver());
    }

    /**
     * Reloads the register table and button states whenever the company selection settles.
     */
    final class CompanySelectionListener
            implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Adjusting events arrive while a selection gesture is still in progress; ignoring
            // them avoids a database reload for every intermediate row.
            if (e.getValueIsAdjusting() || suppressSelection)
                return;

            // Passing false means no register is reselected here; only RegisterLoadObserver asks
            // for that.
            loadRegisters(false);

            updateButtonStates();
        }
    }

    /**
     * Draws every cell of a table as a fresh JLabel and strikes through the text of rows whose
     * entity is marked deleted.
     */
    final class StrikeRenderer
            implements TableCellRenderer {
        private final int renderType;

        /* renderType:
         * 1000 - Company
         * 900 - RegisterExaminations
         */
        public StrikeRenderer(int type) {
            renderType = type;
        }

        @SuppressWarnings("unchecked")
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {
            // The row argument is a view index. With a sorter active, view row 0 may be model row
            // 5, so the index is converted before it is used on the model's list.
            RowSorter rs = table.getRowSorter();
            int modelRow = row;
            if (rs != null)
                modelRow = rs.convertRowIndexToModel(row);

            boolean strike = false;
            // Any other renderType leaves strike false, so cells are drawn as plain text.
            if (renderType == 1000)
                strike = ((CompanyForTable) ((ObjectTableModel) table.getModel()).getList().get(modelRow)).isDeleted();
            else if (renderType == 900)
                strike = ((RegisterExaminationsForTable) ((ObjectTableModel) table.getModel()).getList().get(modelRow)).isDeleted();

            JLabel label = new JLabel();
            label.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
            if (value == null) label.setText("");
            // The HTML strike tag draws a line through the text, which is how deleted
            // organisations and lists stay visible but marked while showDeleted is on.
            if (strike) label.setText("<html><strike>" + value + "</strike></html>");
            else if (value != null) label.setText(value.toString());
            // Only selected rows get colours, from ColorPalette entry 115; other rows keep the
            // label's defaults.
            if (isSelected)
                ColorPalette.applyLabelColors(label, 115);

            return label;
        }

    }

    /**
     * Fills the register table for the selected company. With no selection, it clears the table
     * and shows a fixed caption in the status bar. Otherwise it reloads the company by id, so the
     * address shown comes from the database rather than from the table row. With withSelected set,
     * RegisterListLoader is attached first and selects the register chosen by registerMode once
     * loading finishes.
     */
    private void loadRegisters(boolean withSelected) {
        if (companyTable.getSelectedTableRow() == null) {
            statusBar.setText("Списки работников.");
            registerTable.clearTable();
            return;
        }

        Company company = ExaminationDao.findCompanyById((companyTable.getSelectedTableRow()).getId());
        statusBar.setText(ExaminationUtils2.getCompanyAddressHtml(company));

        // Query and count share the company and the showDeleted flag, so the filler's expected
        // total matches the rows the query returns.
        String hql = ExaminationDao.buildRegisterQuery(company, showDeleted);
        int resultSize = ExaminationDao.countRegisters(company, showDeleted);

        if (withSelected)
            registerTable.setFillerObserver(new RegisterListLoader());
        registerTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), hql, resultSize);
    }

    @SuppressWarnings("unchecked")
    public final void selectRow(PanelGradualTable panelTable, TableRow tableRow) {
        if (tableRow == null) return;

        int rIn;
        ObjectTable table = panelTable.getTable();
        // The row is found with indexOf, so a row built afresh from an entity matches only if its
        // equals treats it as the row already listed.
        if (table.getRowSorter() == null)
            rIn = table.getObjectTableModel().getList().indexOf(tableRow);
        else {
            rIn = table.getObjectTableModel().getList().indexOf(tableRow);
            if (rIn == -1) return;
            // A model index is converted to a view index only after the -1 check, because -1
            // cannot be converted.
            rIn = table.getRowSorter().convertRowIndexToView(rIn);
        }
        if (rIn != -1) {
            table.setRowSelectionInterval(rIn, rIn);

            // The top of the row is its index times the row height; for example, row 40 with
            // 16-pixel rows starts at y = 640. If that point is outside the visible rectangle, the
            // viewport is moved so the row is at the top.
            Point p = new Point(0, table.getRowHeight() * rIn);
            if (!panelTable.getScrollPane().getViewport().getViewRect().contains(p)) {
                panelTable.getScrollPane().getViewport().setViewPosition(p);
                p = new Point(0, table.getRowHeight() * rIn);
                panelTable.getScrollPane().getViewport().setViewPosition(p);
            }
        }
    }

    /**
     * After companies load in fillFromRegistration, selects the company of the remembered
     * register, then loads its lists and selects the register itself.
     */
    public final class RegisterLoadObserver implements InterformListener {
        public RegisterLoadObserver() {
        }

        @SuppressWarnings("unchecked")
        public void action(Object mode) {
            if (((Integer) mode).intValue() == 1000) {
                // Raised so the selection event from selectRow does not trigger
                // loadRegisters(false); it is lowered before the explicit loadRegisters(true)
                // below.
                suppressSelection = true;

                // Periodic mode is used only when periodicRegister and its company are present;
                // otherwise singleRegister's company is selected, and if that is null as well,
                // selectRow receives null and nothing is selected.
                if (registerMode == NEW_EXAM || periodicRegister == null || periodicRegister.getCompany() == null) {
                    selectRow(companyTable, singleRegister == null || singleRegister.getCompany() == null ? null : new CompanyForTable(singleRegister.getCompany()));
                    updateButtonStates();
                } else if (registerMode == NEW_PERIODIC) {
                    selectRow(companyTable, periodicRegister == null || periodicRegister.getCompany() == null ? null : new CompanyForTable(periodicRegister.getCompany()));
                    updateButtonStates();
                }

                suppressSelection = false;

                // Runs even when no company was selected; loadRegisters then finds no selection
                // and only clears the register table.
                loadRegisters(true);
            }
        }
    }

    /**
     * After reloadCompanies, selects the remembered register's company using the same choice as
     * RegisterLoadObserver. Selection is not suppressed here, so CompanySelectionListener loads
     * that company's lists without reselecting a register.
     */
    final class CompanyLoadObserver implements InterformListener {
        @SuppressWarnings("unchecked")
        public void action(Object mode) {
            if (((Integer) mode).intValue() == 1000) {
                if (registerMode == NEW_EXAM || periodicRegister == null || periodicRegister.getCompany() == null) {
                    selectRow(companyTable, singleRegister == null || singleRegister.getCompany() == null ? null : new CompanyForTable(singleRegister.getCompany()));
                    updateButtonStates();
                } else if (registerMode == NEW_PERIODIC) {
                    selectRow(companyTable, periodicRegister == null || periodicRegister.getCompany() == null ? null : new CompanyForTable(periodicRegister.getCompany()));
                    updateButtonStates();
                }
            }
        }
    }

    /**
     * Once the register table is filled, selects the NEW_EXAM or NEW_PERIODIC register, built as a
     * table row from the entity, and then refreshes the buttons.
     */
    final class RegisterListLoader implements InterformListener {
        @SuppressWarnings("unchecked")
        public void action(Object mode) {
            if (((Integer) mode).intValue() == 1000) {
                if (registerMode == NEW_EXAM) {
                    // A null register, or one without a company, makes selectRow return at once,
                    // leaving the register table unselected.
                    selectRow(registerTable, singleRegister == null || singleRegister.getCompany() == null ? null : new RegisterExaminationsForTable(singleRegister, null));
                    updateButtonStates();

                } else if (registerMode == NEW_PERIODIC) {
                    selectRow(registerTable, periodicRegister == null || periodicRegister.getCompany() == null ? null : new RegisterExaminationsForTable(periodicRegister, null));
                    updateButtonStates();
                }
            }
        }
    }

    /**
     * Only the buttons depend on the register selection, so settled changes just recompute them.
     */
    final class RegisterSelectionListener
            implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting())
                return;

            updateButtonStates();
        }
    }

    /**
     * Restores the company selection that existed before a reload started; if no row was selected,
     * nothing is done.
     */
    final class RowSelector implements InterformListener {
        private TableRow selectedRow;

        RowSelector(TableRow selectedCompany) {
            selectedRow = selectedCompany;
        }

        @SuppressWarnings("unchecked")
        public void action(Object mode) {
            // setSelectedRow runs only after the filler reports code 1000, when the table again
            // holds the rows it can match against.
            if (((Integer) mode).intValue() == 1000 && selectedRow != null)
                companyTable.setSelectedRow(selectedRow);
        }
    }

    /**
     * Returns the selected register loaded fresh from the database by id, or null if no register
     * row is selected.
     */
    public final RegisterExaminations getSelectedRegister() {
        if (registerTable.getSelectedTableRow() == null)
            return null;

        return ExaminationDao.findRegisterExaminationsById((registerTable.getSelectedTableRow()).getId());
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        titleLabel = new javax.swing.JLabel();
        companiesPanel = new javax.swing.JPanel();
        registerTable = new PanelGradualTable();
        statusBar = new HtmlTextPanel();
        listButtonsPanel = new javax.swing.JPanel();
        addListButton = new javax.swing.JButton();
        copyListButton = new javax.swing.JButton();
        editListButton = new javax.swing.JButton();
        deleteListButton = new javax.swing.JButton();
        mergeListButton = new javax.swing.JButton();
        openJournalButton = new javax.swing.JButton();
        listPriceButton = new javax.swing.JButton();
        restoreListButton = new javax.swing.JButton();
        searchPanel = new javax.swing.JPanel();
        companyTable = new PanelGradualTable();
        companyButtonsPanel = new javax.swing.JPanel();
        addCompanyButton = new javax.swing.JButton();
        editCompanyButton = new javax.swing.JButton();
        deleteCompanyButton = new javax.swing.JButton();
        mergeCompanyButton = new javax.swing.JButton();
        restoreCompanyButton = new javax.swing.JButton();
        companyPriceButton = new javax.swing.JButton();
        refreshButton = new javax.swing.JButton();
        searchButton = new javax.swing.JButton();
        searchField = new javax.swing.JTextField();
        excludeEmptyCheck = new javax.swing.JCheckBox();
        searchLabel = new javax.swing.JLabel();
        showDeletedCheck = new javax.swing.JCheckBox();

        // Minimum and preferred size are the same, so the layout starts at this size however
        // little data is loaded.
        setMinimumSize(new java.awt.Dimension(1005, 673));
        setPreferredSize(new java.awt.Dimension(1005, 673));
        setLayout(new java.awt.GridBagLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 20));
        titleLabel.setText("Организации и списки контингента работников");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 160;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 15, 0);
        add(titleLabel, gridBagConstraints);

        companiesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Cпиcки контингента работников", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12)));
        companiesPanel.setMinimumSize(new java.awt.Dimension(400, 409));
        companiesPanel.setPreferredSize(new java.awt.Dimension(400, 663));
        companiesPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 317;
        gridBagConstraints.ipady = 300;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.7;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 5, 5, 0);
        // The register table takes row 1 and all extra height; the status bar sits above it in row
        // 0.
        companiesPanel.add(registerTable, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 317;
        gridBagConstraints.ipady = 27;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.7;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        companiesPanel.add(statusBar, gridBagConstraints);

        // List buttons stack in one column by gridy. Row 5 is unused, and the insets on the price
        // and journal buttons leave gaps between groups.
        listButtonsPanel.setMinimumSize(new java.awt.Dimension(42, 356));
        listButtonsPanel.setPreferredSize(new java.awt.Dimension(42, 356));
        listButtonsPanel.setLayout(new java.awt.GridBagLayout());

        // Icons load from the classpath under /examinations302/res/images, so each image must be
        // packaged with the classes.
        addListButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/list_add_32.png")));
        addListButton.setToolTipText("Добавить список");
        addListButton.setMinimumSize(new java.awt.Dimension(41, 41));
        addListButton.setPreferredSize(new java.awt.Dimension(41, 41));
        addListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addListButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        listButtonsPanel.add(addListButton, gridBagConstraints);

        copyListButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/list_add_copy_32.png")));
        copyListButton.setToolTipText("Создать список на основе существующего");
        copyListButton.setMinimumSize(new java.awt.Dimension(41, 41));
        copyListButton.setPreferredSize(new java.awt.Dimension(41, 41));
        copyListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyListButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        listButtonsPanel.add(copyListButton, gridBagConstraints);

        editListButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/list_edit_32.png")));
        editListButton.setToolTipText("Редактировать список");
        editListButton.setMinimumSize(new java.awt.Dimension(41, 41));
        editListButton.setPreferredSize(new java.awt.Dimension(41, 41));
        editListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editListButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        listButtonsPanel.add(editListButton, gridBagConstraints);

        deleteListButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/list_delete_32.png")));
        deleteListButton.setToolTipText("Удалить список");
        deleteListButton.setMinimumSize(new java.awt.Dimension(41, 41));
        deleteListButton.setPreferredSize(new java.awt.Dimension(41, 41));
        deleteListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteListButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        listButtonsPanel.add(deleteListButton, gridBagConstraints);

        mergeListButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/list_merge_32.png")));
        mergeListButton.setToolTipText("Объединить список с другим");
        mergeListButton.setMinimumSize(new java.awt.Dimension(41, 41));
        mergeListButton.setPreferredSize(new java.awt.Dimension(41, 41));
        mergeListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mergeListButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        listButtonsPanel.add(mergeListButton, gridBagConstraints);

        openJournalButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/open_32.png")));
        openJournalButton.setToolTipText("Перейти к журналу");
        openJournalButton.setMinimumSize(new java.awt.Dimension(41, 41));
        openJournalButton.setPreferredSize(new java.awt.Dimension(41, 41));
        openJournalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openJournalButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 0);
        listButtonsPanel.add(openJournalButton, gridBagConstraints);

        listPriceButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/rouble_32.png")));
        listPriceButton.setToolTipText("Стоимость обследований");
        listPriceButton.setMinimumSize(new java.awt.Dimension(41, 41));
        listPriceButton.setPreferredSize(new java.awt.Dimension(41, 41));
        listPriceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                listPriceButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        listButtonsPanel.add(listPriceButton, gridBagConstraints);

        restoreListButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/restore.png")));
        restoreListButton.setToolTipText("Восстановить");
        restoreListButton.setMinimumSize(new java.awt.Dimension(41, 41));
        restoreListButton.setPreferredSize(new java.awt.Dimension(41, 41));
        restoreListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreListButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        listButtonsPanel.add(restoreListButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 5);
        // The button column sits beside the register table in the same grid row 1.
        companiesPanel.add(listButtonsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(companiesPanel, gridBagConstraints);

        searchPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Организации", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12)));
        searchPanel.setMinimumSize(new java.awt.Dimension(400, 606));
        searchPanel.setPreferredSize(new java.awt.Dimension(400, 683));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 300;
        gridBagConstraints.ipady = 501;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 5, 5, 0);
        searchPanel.add(companyTable, gridBagConstraints);

        // Company buttons use gridy 0 to 3 for add, edit, delete and restore, then 5 and 6 for
        // price and merge, with insets marking a separate group.
        companyButtonsPanel.setMinimumSize(new java.awt.Dimension(42, 260));
        companyButtonsPanel.setPreferredSize(new java.awt.Dimension(42, 260));
        companyButtonsPanel.setLayout(new java.awt.GridBagLayout());

        addCompanyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/add.png")));
        addCompanyButton.setToolTipText("Добавить организацию");
        addCompanyButton.setMinimumSize(new java.awt.Dimension(41, 41));
        addCompanyButton.setPreferredSize(new java.awt.Dimension(41, 41));
        addCompanyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addCompanyButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        companyButtonsPanel.add(addCompanyButton, gridBagConstraints);

        editCompanyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit.png")));
        editCompanyButton.setToolTipText("Редактировать организацию");
        editCompanyButton.setMinimumSize(new java.awt.Dimension(41, 41));
        editCompanyButton.setPreferredSize(new java.awt.Dimension(41, 41));
        editCompanyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCompanyButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        companyButtonsPanel.add(editCompanyButton, gridBagConstraints);

        deleteCompanyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/delete.png")));
        deleteCompanyButton.setToolTipText("Удалить организацию");
        deleteCompanyButton.setMinimumSize(new java.awt.Dimension(41, 41));
        deleteCompanyButton.setPreferredSize(new java.awt.Dimension(41, 41));
        deleteCompanyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteCompanyButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        companyButtonsPanel.add(deleteCompanyButton, gridBagConstraints);

        mergeCompanyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/merge_32_2.png")));
        mergeCompanyButton.setToolTipText("Объединить организацию с другой");
        mergeCompanyButton.setMinimumSize(new java.awt.Dimension(41, 41));
        mergeCompanyButton.setPreferredSize(new java.awt.Dimension(41, 41));
        mergeCompanyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mergeCompanyButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        companyButtonsPanel.add(mergeCompanyButton, gridBagConstraints);

        restoreCompanyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/restore.png")));
        restoreCompanyButton.setToolTipText("Восстановить");
        restoreCompanyButton.setMinimumSize(new java.awt.Dimension(41, 41));
        restoreCompanyButton.setPreferredSize(new java.awt.Dimension(41, 41));
        restoreCompanyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreCompanyButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        companyButtonsPanel.add(restoreCompanyButton, gridBagConstraints);

        companyPriceButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/rouble_32.png")));
        companyPriceButton.setToolTipText("Стоимость обследований");
        companyPriceButton.setMinimumSize(new java.awt.Dimension(41, 41));
        companyPriceButton.setPreferredSize(new java.awt.Dimension(41, 41));
        companyPriceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                companyPriceButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        companyButtonsPanel.add(companyPriceButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipady = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 5);
        searchPanel.add(companyButtonsPanel, gridBagConstraints);

        refreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/refresh.png")));
        refreshButton.setToolTipText("Обновить");
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        searchPanel.add(refreshButton, gridBagConstraints);

        searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/small_binoculars.png")));
        searchButton.setToolTipText("Найти");
        searchButton.setMinimumSize(new java.awt.Dimension(49, 21));
        searchButton.setPreferredSize(new java.awt.Dimension(49, 21));
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        searchPanel.add(searchButton, gridBagConstraints);

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12));
        // Pressing Enter in the search field runs the same reload as the search button.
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
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 314;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 8, 0, 1);
        searchPanel.add(searchField, gridBagConstraints);

        excludeEmptyCheck.setFont(new java.awt.Font("Tahoma", 0, 12));
        excludeEmptyCheck.setText("Исключить организации не имеющие списки периодических осмотров");
        // An item listener fires on both checking and unchecking, so each toggle reloads the
        // company list.
        excludeEmptyCheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                excludeEmptyCheckItemStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.ipadx = 19;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 5, 0);
        searchPanel.add(excludeEmptyCheck, gridBagConstraints);

        searchLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        searchLabel.setText("Поиск");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        searchPanel.add(searchLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        add(searchPanel, gridBagConstraints);

        showDeletedCheck.setFont(new java.awt.Font("Tahoma", 0, 12));
        showDeletedCheck.setText("Показывать удаленные организации и списки");
        // An action listener fires only on user clicks, not on setSelected calls.
        showDeletedCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDeletedCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(showDeletedCheck, gridBagConstraints);

        // Two columns, name and address, with widths 400 and 250.
        companyTable.createTableModel(new String[]{
                "Наименование", "Адрес"
        }, new Integer[]{
                400, 250
        });
        // Single selection means getSelectedTableRow always refers to at most one row, which every
        // handler below relies on.
        companyTable.getTable().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        companyTable.useDefaultSorter();
        companyTable.getTable().getSelectionModel().addListSelectionListener(new CompanySelectionListener());
        // Registered for Object.class, so it draws every column without a more specific renderer.
        companyTable.getTable().setDefaultRenderer(Object.class, new StrikeRenderer(1000));

        // Register columns: preliminary flag, list name, creation date and number of persons, with
        // widths 60, 300, 80 and 50.
        registerTable.createTableModel(new String[]{
                "Предв.", "Название списка",
                "Дата созд.", "Лиц"
        }, new Integer[]{
                60, 300, 80, 50
        });
        registerTable.getTable().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        registerTable.useDefaultSorter();
        registerTable.getTable().getSelectionModel().addListSelectionListener(new RegisterSelectionListener());
        registerTable.getTable().setDefaultRenderer(Object.class, new StrikeRenderer(900));
    }

    /**
     * Needs a selected register row; updateButtonStates disables the button when there is none.
     * After a merge, the target's row is removed and the source's row is redrawn and selected.
     */
    private void mergeListButtonActionPerformed(java.awt.event.ActionEvent evt) {
        RegisterExaminations exam = ExaminationDao.findRegisterExaminationsById((registerTable.getSelectedTableRow()).getId());
        MergeListsDialog mergeDialog = new MergeListsDialog(parentFrame);
        mergeDialog.open(exam);
        if (mergeDialog.merged) {
            registerTable.deleteFromTable(new RegisterExaminationsForTable(mergeDialog.target));

            registerTable.changeRowInTable(new RegisterExaminationsForTable(mergeDialog.source));
            registerTable.setSelectedRow(new RegisterExaminationsForTable(mergeDialog.source));
        }
    }

    /**
     * Runs the same search as pressing Enter in the search field.
     */
    private void searchButtonActionPerformed(java.awt.event.ActionEvent evt) {
        reloadCompanies();
    }

    private void searchFieldActionPerformed(java.awt.event.ActionEvent evt) {
        reloadCompanies();
    }

    /**
     * Needs a selected company; the button is disabled without one. A saved new list is inserted
     * and selected, and the new selection refreshes the buttons through the listener and the
     * explicit call.
     */
    private void addListButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Company company = ExaminationDao.findCompanyById(companyTable.getSelectedTableRow().getId());

        StaffListDialog staffListDialog = new StaffListDialog(parentFrame);
        staffListDialog.showForCompany(company);

        if (staffListDialog.saved) {
            registerTable.insertToTableAndSelectNewRec(new RegisterExaminationsForTable(staffListDialog.register));

            updateButtonStates();
        }
    }

    private void searchFieldKeyReleased(java.awt.event.KeyEvent evt) {
    }

    /**
     * The dialog gets an empty Company and the pendingCreate flag set. Only when it reports saved
     * is the row inserted and selected, and the register table then shows the new company's lists.
     */
    private void addCompanyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        CompanyDialog companyDialog = new CompanyDialog(parentFrame);

        companyDialog.pendingCreate = true;
        companyDialog.company = new Company();

        companyDialog.setVisible(true);

        if (companyDialog.saved) {
            companyTable.insertToTableAndSelectNewRec(new CompanyForTable(companyDialog.company));
            loadRegisters(false);

            updateButtonStates();
        }
    }

    /**
     * Clearing the text first makes the reload list every company allowed by the two flags.
     */
    private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {
        searchField.setText("");
        reloadCompanies();
    }

    /**
     * The entity is reloaded by id and copied into the dialog fields before it opens. On save, the
     * table row is replaced with one built from the edited entity.
     */
    private void editCompanyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (companyTable.getSelectedTableRow() == null) return;

        Company company = ExaminationDao.findCompanyById(companyTable.getSelectedTableRow().getId());
        CompanyDialog companyDialog = new CompanyDialog(parentFrame);
        companyDialog.pendingCreate = false;
        companyDialog.company = company;
        companyDialog.componentsManager.fillFieldsFromEntity(companyDialog.company);

        companyDialog.setVisible(true);

        if (companyDialog.saved) {
            companyTable.changeRowInTable(new CompanyForTable(companyDialog.company));

            updateButtonStates();
        }
    }

    /**
     * The register is loaded fresh by id; a saved edit replaces its row in the register table.
     */
    private void editListButtonActionPerformed(java.awt.event.ActionEvent evt) {
        RegisterExaminations reg = ExaminationDao.findRegisterExaminationsById((registerTable.getSelectedTableRow()).getId());
        StaffListDialog staffDialog = new StaffListDialog(parentFrame);

        staffDialog.showRegister(reg);

        if (staffDialog.saved) {
            registerTable.changeRowInTable(new RegisterExaminationsForTable(staffDialog.register));

            updateButtonStates();
        }
    }

    /**
     * Soft delete after confirmation: only a return value of 1 from the message box proceeds. The
     * company and each of its registers are flagged deleted and saved, registers first. With
     * showDeleted the row stays, struck through; otherwise it is removed. The lists are then
     * reloaded for whatever row is now selected, and the listener is told with code 55.
     */
    private void deleteCompanyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (companyTable.getSelectedTableRow() == null) return;

        int resp = SUtil.Msgbox(parentFrame, "Организация будет удалена. Продолжать?", "Внимание",
                4,
                new String[]{"Да", "Отмена"});
        if (resp != 1) return;
        // A fresh session, so the company's register collection holds the lists added since.
        HibernateUtil.closeSession();
        Company company = ExaminationDao.findCompanyById(companyTable.getSelectedTableRow().getId());

        company.setDeleted(true);
        // Every register of the company is flagged and saved one at a time, so each list drops out
        // of non-deleted views together with its company.
        for (RegisterExaminations reg : company.getRegistersExaminations()) {
            reg.setDeleted(true);
            ExaminationDao.saveOrUpdateEntity((Object) reg);
        }
        ExaminationDao.saveOrUpdateEntity(company);

        // A struck-through row is kept only when deleted items are shown; otherwise the row would
        // vanish on the next reload anyway.
        if (showDeleted)
            companyTable.changeRowInTable(new CompanyForTable(company));
        else companyTable.deleteFromTable(companyTable.getSelectedTableRow());

        loadRegisters(false);

        updateButtonStates();

        // Must be assigned before observer.action(55), which is where the listener reads it.
        selectedCompany = company;

        observer.action(55);
    }

    /**
     * Soft-deletes the selected register after confirmation, keeping or removing its row according
     * to showDeleted, then reports code 57 with deletedRegister already set.
     */
    private void deleteListButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (companyTable.getSelectedTableRow() == null) return;

        int resp = SUtil.Msgbox(parentFrame, "Список сотрудников будет удален. Продолжать?", "Внимание",
                4,
                new String[]{"Да", "Отмена"});
        if (resp != 1) return;
        RegisterExaminations reg = ExaminationDao.findRegisterExaminationsById((registerTable.getSelectedTableRow()).getId());

        reg.setDeleted(true);
        ExaminationDao.saveOrUpdateEntity((Object) reg);

        if (showDeleted)
            registerTable.changeRowInTable(new RegisterExaminationsForTable(reg));
        else registerTable.deleteFromTable(registerTable.getSelectedTableRow());

        updateButtonStates();

        deletedRegister = reg;

        observer.action(57);
    }

    /**
     * Toggling the filter reloads companies with the current search text.
     */
    private void excludeEmptyCheckItemStateChanged(java.awt.event.ItemEvent evt) {
        reloadCompanies();
    }

    /**
     * Needs a selected company. The copied register is added to the table but not selected, unlike
     * the add-list path.
     */
    private void copyListButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Company company = ExaminationDao.findCompanyById((companyTable.getSelectedTableRow()).getId());

        RegisterCopyDialog copyDialog = new RegisterCopyDialog(parentFrame);
        copyDialog.showFor(company);
        if (copyDialog.copied) {
            registerTable.insertToTable(new RegisterExaminationsForTable(copyDialog.createdRegister));

            updateButtonStates();
        }
    }

    /**
     * Hands control to the listener with code 31; no data is passed, so whatever it needs must be
     * read from this panel.
     */
    private void openJournalButtonActionPerformed(java.awt.event.ActionEvent evt) {
        observer.action(31);
    }

    /**
     * Opens the price list dialog with the company's current code. The new code is stored and
     * saved only when the dialog reports confirmed; cancelling leaves the company as it was.
     */
    private void companyPriceButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (companyTable.getSelectedTableRow() == null) return;

        Company company = ExaminationDao.findCompanyById((companyTable.getSelectedTableRow()).getId());

        PriceListForm priceDialog = new PriceListForm(parentFrame);
        priceDialog.showWithCode(company.getPriceList());
        if (priceDialog.confirmed) {
            company.setPriceList(priceDialog.savedCode);

            ExaminationDao.saveOrUpdateEntity(company);
        }
    }

    /**
     * Same flow as companyPriceButtonActionPerformed, applied to the selected register's own price
     * list code.
     */
    private void listPriceButtonActionPerformed(java.awt.event.ActionEvent evt) {
        RegisterExaminations reg = ExaminationDao.findRegisterExaminationsById((registerTable.getSelectedTableRow()).getId());

        PriceListForm priceDialog = new PriceListForm(parentFrame);
        priceDialog.showWithCode(reg.getPriceList());
        if (priceDialog.confirmed) {
            reg.setPriceList(priceDialog.savedCode);

            ExaminationDao.saveOrUpdateEntity((Object) reg);
        }
    }

    /**
     * Prepares the merge dialog with the selected company, the trimmed search text and a hint
     * naming that company, and runs the search before the dialog is shown so the candidates are
     * listed when it opens. If the merge happens, the chosen company's row is removed and the kept
     * company's row is refreshed and selected.
     */
    private void mergeCompanyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // A fresh session, so both companies' register collections hold the lists added since.
        HibernateUtil.closeSession();
        Company company = ExaminationDao.findCompanyById((companyTable.getSelectedTableRow()).getId());

        CompanyMergeDialog mergeDialog = new CompanyMergeDialog(parentFrame);
        String searchText = searchField.getText().trim();
        boolean excludeEmpty = excludeEmptyCheck.isSelected();
        mergeDialog.company = company;
        mergeDialog.includeDeleted = excludeEmpty;
        // Reset before showing, so only a merge made in this showing counts below.
        mergeDialog.merged = false;
        mergeDialog.searchField.setText(searchText);
        mergeDialog.hintLabel.setText("<html>Выберите организацию, которую требуется объединить с <b>"
                + company.getCompanyName() + "</b></html>");
        mergeDialog.componentsManager.fillFieldsFromEntity(company);
        // Starts the dialog at its first step, the choice of the second company.
        mergeDialog.showStep(1);
        mergeDialog.search();
        mergeDialog.setVisible(true);

        if (mergeDialog.merged) {
            companyTable.deleteFromTable(new CompanyForTable(mergeDialog.getSelectedCompany()));

            companyTable.changeRowInTable(new CompanyForTable(company));
            companyTable.setSelectedRow(new CompanyForTable(company));
            // The row stays selected, so the lists taken over are shown by reloading them here.
            loadRegisters(false);
        }
    }

    /**
     * Updates showDeleted from the check box and reloads companies. RowSelector is attached before
     * filling, so the company selected before the reload is selected again afterwards.
     */
    private void showDeletedCheckActionPerformed(java.awt.event.ActionEvent evt) {
        showDeleted = showDeletedCheck.isSelected();

        String hql = ExaminationDao.buildCompanySearchQuery(
                searchField.getText(),
                excludeEmptyCheck.isSelected(),
                showDeleted
        );

        int resultSize = ExaminationDao.countCompaniesBySearch(
                searchField.getText(),
                excludeEmptyCheck.isSelected()
        );

        // The current row is captured now, before the reload replaces the table contents.
        companyTable.setFillerObserver(new RowSelector(companyTable.getSelectedTableRow()));
        companyTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), hql, resultSize);
    }

    /**
     * Clears the deleted flag of the selected register and redraws its row without the
     * strike-through. The entity is read in its own session and transaction, which are committed
     * before the flag is changed and saved through ExaminationDao.
     */
    private void restoreListButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (registerTable.getSelectedTableRow() == null) return;
        Integer registerId = registerTable.getSelectedTableRow().getId();

        Session s = HibernateUtil.openSession();
        Transaction tx = s.beginTransaction();
        // uniqueResult returns the single register with this id.
        RegisterExaminations reg = (RegisterExaminations) s.createQuery("select regExam from RegisterExaminations as regExam where regExam.id = :id")
                .setInteger("id", registerId)
                .uniqueResult();

        tx.commit();

        reg.setDeleted(false);
        ExaminationDao.saveOrUpdateEntity((Object) reg);

        registerTable.changeRowInTable(new RegisterExaminationsForTable(reg));
    }

    /**
     * Only the company's own flag is cleared; registers flagged deleted together with it stay
     * deleted, and each has to be restored separately.
     */
    private void restoreCompanyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (companyTable.getSelectedTableRow() == null) return;

        Company company = ExaminationDao.findCompanyById(companyTable.getSelectedTableRow().getId());

        company.setDeleted(false);
        ExaminationDao.saveOrUpdateEntity(company);

        companyTable.changeRowInTable(new CompanyForTable(company));
    }

    /**
     * All components below are created in initComponents and stay null before it runs, which is
     * why reloadCompanies checks initializing.
     */
    private JButton addCompanyButton;
    private JButton addListButton;
    private JButton copyListButton;
    private JButton deleteCompanyButton;
    private JButton deleteListButton;
    private JButton editCompanyButton;
    private JButton editListButton;
    private JButton searchButton;
    private JButton listPriceButton;
    private JButton restoreListButton;
    private JButton mergeCompanyButton;
    private JButton mergeListButton;
    private JButton openJournalButton;
    private JButton companyPriceButton;
    private JButton refreshButton;
    private JButton restoreCompanyButton;
    /**
     * Public, as is companyTable below, unlike the other components.
     */
    public JCheckBox excludeEmptyCheck;
    private JCheckBox showDeletedCheck;
    private JLabel searchLabel;
    private JPanel companyButtonsPanel;
    private JPanel listButtonsPanel;
    /**
     * Shows the selected company's address as HTML, or a fixed caption when no company is
     * selected.
     */
    private HtmlTextPanel statusBar;
    private JLabel titleLabel;
    public PanelGradualTable companyTable;
    private JPanel companiesPanel;
    private PanelGradualTable registerTable;
    private JPanel searchPanel;
    private JTextField searchField;

}

/*
 * Shows a panel for choosing an organization and then one of its examination lists. The left table
 * holds non-deleted companies and the right table holds the lists of the company selected there,
 * loaded through ExaminationDao queries by PanelGradualTable. Nothing is loaded on construction:
 * the caller must call reloadCompanies, or the user must search. Typing or toggling the checkbox
 * runs a direct Hibernate query that fills the company table in one step, while the refresh button
 * uses the gradual loader. getSelectedRegister turns the chosen right-hand row into a
 * RegisterExaminations entity.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.RegisterExaminations;
import examinations302.utilities.HibernateUtil;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.table.PanelGradualTable;

public final class OrganizationPickerPanel extends JPanel {
    final Dialog owner;
    private JButton searchButton;
    private JCheckBox excludeCheckBox;
    private JLabel titleLabel;
    private JLabel orgLabel;
    private JSeparator separator;
    private HtmlTextPanel infoPanel;
    private JLabel listsLabel;
    PanelGradualTable companyTable;
    PanelGradualTable registerTable;
    private JTextField searchField;
    /**
     * True only while the constructor runs, so reloadCompanies does nothing until both tables have
     * their models.
     */
    private boolean building = false;

    public OrganizationPickerPanel(Dialog owner) {
        this.owner = owner;
        this.building = true;
        initComponents();
        this.companyTable.createTableModel(new String[]{"Наименование", "Адрес"}, new Integer[]{350, 200});
        // Selection mode 0 is ListSelectionModel.SINGLE_SELECTION, so at most one company drives
        // the list table.
        this.companyTable.getTable().setSelectionMode(0);
        this.companyTable.useDefaultSorter();
        // Only the company table gets a listener; choosing a row in the register table has no side
        // effects here.
        this.companyTable.getTable().getSelectionModel().addListSelectionListener(new RowSelectionListener());
        this.registerTable.createTableModel(new String[]{"Название списка", "Дата создания", "Всего лиц"}, new Integer[]{250, 80, 60});
        this.registerTable.getTable().setSelectionMode(0);
        this.registerTable.useDefaultSorter();
        this.building = false;
    }

    /**
     * Builds the company query and its row count with the same checkbox flag, so the gradual
     * loader's count matches what the query returns.
     */
    public final void reloadCompanies() {
        if (this.building) {
            return;
        }
        String query = ExaminationDao.buildCompanyQuery(this.excludeCheckBox.isSelected(), false);
        int count = ExaminationDao.countCompanies(this.excludeCheckBox.isSelected(), false);
        this.companyTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), query, count);
    }

    /**
     * Precondition: a row must be selected in the register table, since its id is read directly.
     */
    public final RegisterExaminations getSelectedRegister() {
        return ExaminationDao.findRegisterExaminationsById(this.registerTable.getSelectedTableRow().getId());
    }

    final class RowSelectionListener implements ListSelectionListener {
        private OrganizationPickerPanel outer;

        RowSelectionListener() {
            this.outer = OrganizationPickerPanel.this;
        }

        @Override // javax.swing.event.ListSelectionListener
        public final void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events while the user drags the selection, so each final
            // selection queries the database once.
            if (!e.getValueIsAdjusting()) {
                // No selected company, for example after the table is refilled, resets the info
                // text and empties the list table.
                if (this.outer.companyTable.getSelectedTableRow() == null) {
                    this.outer.infoPanel.setText("Списки работников.");
                    this.outer.registerTable.clearTable();
                    return;
                }
                Company company = ExaminationDao.findCompanyById(this.outer.companyTable.getSelectedTableRow().getId());
                this.outer.infoPanel.setText("<b>Организация:</b> " + company.getCompanyName());
                String query = ExaminationDao.buildRegisterQuery(company, false);
                int count = ExaminationDao.countRegisters(company, false);
                this.outer.registerTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), query, count);
            }
        }
    }

    /**
     * Runs on every key release and checkbox change and replaces the whole company table with one
     * list. It does not use the row count that reloadCompanies passes.
     */
    private void applySearch() {
        // Blank or whitespace-only text shows every non-deleted company, ordered by id.
        if (this.searchField.getText().trim().isEmpty()) {
            PanelGradualTable table = this.companyTable;
            boolean excludeEmpty = this.excludeCheckBox.isSelected();
            Session session = HibernateUtil.openSession();
            Transaction transaction = session.beginTransaction();
            String query = "select new examinations302.entities.forTable.CompanyForTable(company) from Company as company where (company.deleted is null or company.deleted = false) ";
            if (excludeEmpty) {
                // size > 1 keeps companies with at least two lists, so a company with exactly one
                // list is hidden too.
                query = query + "and size(company.registersExaminations) > 1 ";
            }
            List list = session.createQuery(query + "order by company.id ").list();
            transaction.commit();
            table.updateTable(list);
        } else {
            PanelGradualTable table = this.companyTable;
            String text = this.searchField.getText();
            boolean excludeEmpty = this.excludeCheckBox.isSelected();
            Session session = HibernateUtil.openSession();
            Transaction transaction = session.beginTransaction();
            // Search text matches the company name or its village, case-insensitively
            String query = "select new examinations302.entities.forTable.CompanyForTable(company) from Company as company where (lower(company.companyName) like :search or lower(company.village) like :search)";
            query = query + "and (company.deleted is null or company.deleted = false) ";
            if (excludeEmpty) {
                query = query + "and size(company.registersExaminations) > 1 ";
            }
            // The raw text, lower-cased and untrimmed, is wrapped in wildcards, so typing "Sun"
            // binds "%sun%" and matches any name or village containing it.
            List list = session.createQuery(query + "order by company.id ")
                    .setParameter("search", "%" + text.toLowerCase() + "%")
                    .list();
            transaction.commit();
            table.updateTable(list);
        }
    }

    private void initComponents() {
        this.orgLabel = new JLabel();
        this.separator = new JSeparator();
        this.listsLabel = new JLabel();
        this.titleLabel = new JLabel();
        this.searchField = new JTextField();
        this.searchButton = new JButton();
        this.excludeCheckBox = new JCheckBox();
        this.infoPanel = new HtmlTextPanel();
        this.companyTable = new PanelGradualTable();
        this.registerTable = new PanelGradualTable();
        // Fixed 700x480 layout with absolute positions: companies take x 0 to 350 and lists take x
        // 360 to 700.
        setMinimumSize(new Dimension(700, 480));
        setPreferredSize(new Dimension(700, 480));
        setLayout(new AbsoluteLayout());
        this.orgLabel.setFont(new Font("SansSerif", 0, 16));
        this.orgLabel.setText("Выбор организации и списка");
        add(this.orgLabel, new AbsoluteConstraints(0, 10, 560, 26));
        add(this.separator, new AbsoluteConstraints(0, 40, 700, 10));
        this.listsLabel.setFont(new Font("Tahoma", 1, 13));
        this.listsLabel.setText("<html>Списки</html>");
        this.listsLabel.setVerticalAlignment(1);
        add(this.listsLabel, new AbsoluteConstraints(360, 50, 320, 20));
        this.titleLabel.setFont(new Font("Tahoma", 1, 13));
        this.titleLabel.setText("Организации");
        add(this.titleLabel, new AbsoluteConstraints(0, 50, 110, 20));
        this.searchField.setFont(new Font("Tahoma", 0, 12));
        // Key release rather than key press, so the field already holds the new character when the
        // search runs.
        this.searchField.addKeyListener(new KeyAdapter() {
            @Override // java.awt.event.KeyAdapter, java.awt.event.KeyListener
            public final void keyReleased(KeyEvent evt) {
                OrganizationPickerPanel.this.applySearch();
            }
        });
        // Height -1 lets AbsoluteLayout use the component's preferred height.
        add(this.searchField, new AbsoluteConstraints(0, 110, 260, -1));
        this.searchButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/refresh.png")));
        this.searchButton.setToolTipText("Найти");
        this.searchButton.addActionListener(new ActionListener() {
            @Override // java.awt.event.ActionListener
            public final void actionPerformed(ActionEvent evt) {
                // Clearing the text programmatically fires no key event, so only reloadCompanies
                // runs here. It refills the table through the gradual path and keeps the checkbox
                // filter.
                OrganizationPickerPanel.this.searchField.setText("");
                OrganizationPickerPanel.this.reloadCompanies();
            }
        });
        add(this.searchButton, new AbsoluteConstraints(260, 109, 40, 23));
        this.excludeCheckBox.setText("Исключить не имеющие периодических списков");
        this.excludeCheckBox.addItemListener(new ItemListener() {
            @Override // java.awt.event.ItemListener
            public final void itemStateChanged(ItemEvent evt) {
                // Reuses the current search text, so toggling the filter keeps an active search.
                OrganizationPickerPanel.this.applySearch();
            }
        });
        add(this.excludeCheckBox, new AbsoluteConstraints(0, 80, 340, -1));
        add(this.infoPanel, new AbsoluteConstraints(360, 80, 340, 50));
        add(this.companyTable, new AbsoluteConstraints(0, 140, 350, 330));
        add(this.registerTable, new AbsoluteConstraints(360, 140, 340, 330));
    }
}

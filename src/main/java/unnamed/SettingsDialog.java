/*
 * Modal settings window with seven tabs: organization data stored as keyed values, plus panels for
 * staff, specialties, additional services, price list, room locations and form printing. The
 * constructor builds the empty layout, installs a digit filter on the OGRN field and starts
 * SettingsLoadWorker, whose background thread hands loadData to the event thread and waits for it.
 * loadData reads the seven organization values from ExaminationDao, then builds each tab panel and
 * fills its tables. Two inner listeners cross-link the services and price-list panels, so each can
 * make the other reload its list of active services. OK writes the seven organization values back,
 * while Cancel only disposes.
 */
package unnamed;

import examinations302.utilities.HibernateUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.text.AbstractDocument;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.DigitFilter;
import ru.medsoftpro.util.InterformListener;

/**
 * Modal settings dialog. The organization fields and every tab's panel are filled by
 * SettingsLoadWorker after construction, not inside the constructor. OK stays disabled until the
 * organization fields are filled.
 */
public final class SettingsDialog extends JDialog {
    /**
     * Kept as fields, unlike the other tab panels, because StaffRefreshListener and
     * PriceListRefreshListener reach into them from outside loadData.
     */
    private AdditionalServicePanel servicesPanel;
    /**
     * Assigned only near the end of the services and price-list setup in loadData; it stays null
     * until then.
     */
    private PriceListPanel priceListPanel;

    public SettingsDialog(Frame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        this.setTitle("Настройки программы");
        ((AbstractDocument) ogrnField.getDocument()).setDocumentFilter(new DigitFilter());
        okButton.setEnabled(false);
        // Scheduled from the constructor; until loadData has run, every tab except the
        // organization tab holds no panel.
        new SettingsLoadWorker().execute();
    }

    /**
     * Called from SettingsLoadWorker.doInBackground on the event thread, since it creates and fills
     * Swing components. Each tab panel is created and added here, so the tabs stay empty until
     * this finishes.
     */
    public void loadData() {
        // Each key read here matches one written back in okButtonActionPerformed, so a new
        // organization value needs both a read here and a write there.
        corporateNameField.setText(ExaminationDao.getAnyDataText("CORPORATE_NAME"));
        shortNameField.setText(ExaminationDao.getAnyDataText("CORPORATE_SHORT_NAME"));
        ogrnField.setText(ExaminationDao.getAnyDataText("OGRN"));
        regionField.setText(ExaminationDao.getAnyDataText("REGION"));
        districtField.setText(ExaminationDao.getAnyDataText("DISTRICT"));
        villageField.setText(ExaminationDao.getAnyDataText("VILLAGE"));
        streetField.setText(ExaminationDao.getAnyDataText("STREET"));
        // Enabled before the tab panels are built, but all of loadData runs as one event-thread
        // call, so a click can only be handled after it returns.
        okButton.setEnabled(true);

        /*
         * Вкладка "СОТРУДНИКИ"
         */
        EmployeesPanel employeesPanel = new EmployeesPanel(SettingsDialog.this);
        staffHolderPanel.add(employeesPanel);

        /*
         * Вкладка "Дополнительные услуги"
         */
        servicesPanel = new AdditionalServicePanel(SettingsDialog.this, new PriceListRefreshListener());
        servicesTab.add(servicesPanel);

        /*
         * Вкладка "Специальности"
         */
        RolesPanel rolesPanel = new RolesPanel(SettingsDialog.this);
        specialtiesTab.add(rolesPanel);
        // The study and specialist tables are filled from ExaminationDao, while the cabinet table
        // below is loaded by a direct Hibernate query.
        rolesPanel.studyTable.updateTable(ExaminationDao.listStudiesForOperator());
        rolesPanel.specialistTable.updateTable(ExaminationDao.listSpecialistsForOperator());

        Session session = HibernateUtil.openSession();
        Transaction tx = session.beginTransaction();
        // The HQL constructor expression yields one SpecOperatorForTable row per SpecOperator,
        // sorted by specName; the transaction is committed before the rows reach the table.
        List cabinetList = session.createQuery("select new examinations302.entities.forTable.SpecOperatorForTable(specOperator) from SpecOperator as specOperator order by specOperator.specName ").list();
        tx.commit();
        rolesPanel.cabinetTable.updateTable(cabinetList);
        // Called after all three tables are filled, so the button states reflect the loaded rows.
        rolesPanel.updateButtonStates();
        rolesPanel.setVisible(true);
        /*
         * Вкладка "Кабинеты"
         */
        LocationManagementPanel roomPanel = new LocationManagementPanel(SettingsDialog.this);
        officesTab.add(roomPanel);
        // Tables are loaded before updateButtonStates so the button states match the loaded rows.
        roomPanel.refreshTables();
        roomPanel.updateButtonStates();
        roomPanel.setVisible(true);

        /*
         * Вкладка "ПРАЙС-ЛИСТ"
         */
        priceListPanel = new PriceListPanel(SettingsDialog.this, new StaffRefreshListener());
        priceListTab.add(priceListPanel);
        priceListPanel.refreshTables();
        priceListPanel.updateButtonStates();
        priceListPanel.setVisible(true);

        /*
         * Вкладка "ПЕЧАТЬ БЛАНКОВ"
         */
        StudyPrintPanel studyPrintPanel = new StudyPrintPanel();
        blanksPanel.add(studyPrintPanel);
        // Unlike the other tabs, this table's rows come from StudyPrintPanel.buildRows and not
        // from ExaminationDao.
        studyPrintPanel.studyTable.updateTable(StudyPrintPanel.buildRows());
        studyPrintPanel.setVisible(true);
    }

    @SuppressWarnings("serial")
	final class SettingsLoadWorker extends SwingWorker<Object, Void> {

        @Override
        protected Object doInBackground() throws Exception {
            // The worker thread only waits here for loadData to finish on the event thread;
            // anything loadData throws is carried through get() into done().
            SwingUtilities.invokeAndWait(SettingsDialog.this::loadData);
            return null;
        }

        @SuppressWarnings("CallToThreadDumpStack")
        @Override
        protected void done() {
            // done() runs on the event dispatch thread. get() rethrows anything thrown by loadData
            // wrapped in ExecutionException (around invokeAndWait's InvocationTargetException),
            // and only its cause is printed.
            try {
                get();
            } catch (InterruptedException | ExecutionException e) {
                e.getCause().printStackTrace();
            }
        }
    }

    /**
     * Handed to PriceListPanel; reloads the active services into the additional-services panel's
     * serviceTable. It needs servicesPanel, which loadData assigns before creating the price-list
     * panel.
     */
    final class StaffRefreshListener implements InterformListener {

        @Override
        public void action(Object parameter) {
            servicesPanel.serviceTable.updateTable(ExaminationDao.listActiveServices());
        }
    }

    /**
     * Handed to AdditionalServicePanel; reloads the active services into the price-list panel's
     * services table, so it needs priceListPanel to be assigned first.
     */
    final class PriceListRefreshListener implements InterformListener {

        @Override
        public void action(Object parameter) {
            priceListPanel.servicesPanel.updateTable(ExaminationDao.listActiveServices());
        }
    }

    @SuppressWarnings({"unchecked", "Convert2Diamond"})
    // <editor-fold defaultstate="collapsed" desc=" NetBeans generated code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabbedPane = new JTabbedPane();
        organizationTab = new JPanel();
        organizationPanel = new JPanel();
        addressLabel = new JLabel();
        regionField = new JTextField();
        ogrnLabel = new JLabel();
        ogrnField = new JTextField();
        nameLabel = new JLabel();
        corporateNameField = new JTextField();
        nameSeparator = new JSeparator();
        titleLabel = new JLabel();
        streetField = new JTextField();
        districtField = new JTextField();
        villageField = new JTextField();
        regionLabel = new JLabel();
        districtLabel = new JLabel();
        villageLabel = new JLabel();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        staffPanel = new JPanel();
        staffHolderPanel = new JPanel();
        staffTitleLabel = new JLabel();
        staffSeparator = new JSeparator();
        specialtiesTab = new JPanel();
        servicesTab = new JPanel();
        priceListTab = new JPanel();
        officesTab = new JPanel();
        blanksPanel = new JPanel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(915, 595));
        setPreferredSize(new Dimension(915, 595));
        // AbsoluteLayout places every component at fixed coordinates; a size of -1 means the
        // component's preferred size.
        getContentPane().setLayout(new AbsoluteLayout());

        tabbedPane.setToolTipText("");
        tabbedPane.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        tabbedPane.setMinimumSize(new Dimension(880, 500));
        tabbedPane.setPreferredSize(new Dimension(880, 500));

        organizationTab.setLayout(new AbsoluteLayout());

        organizationPanel.setLayout(new AbsoluteLayout());

        addressLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        addressLabel.setText("Улица, дом");
        organizationPanel.add(addressLabel, new AbsoluteConstraints(10, 200, 110, 20));

        regionField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        regionField.setPreferredSize(new Dimension(200, 21));
        organizationPanel.add(regionField, new AbsoluteConstraints(200, 110, 480, -1));

        ogrnLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        ogrnLabel.setText("ОГРН");
        organizationPanel.add(ogrnLabel, new AbsoluteConstraints(10, 230, -1, 20));

        ogrnField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        ogrnField.setPreferredSize(new Dimension(200, 21));
        organizationPanel.add(ogrnField, new AbsoluteConstraints(200, 230, 260, -1));

        nameLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        nameLabel.setText("Наименование");
        organizationPanel.add(nameLabel, new AbsoluteConstraints(10, 50, 110, 20));

        corporateNameField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        corporateNameField.setPreferredSize(new Dimension(200, 21));
        organizationPanel.add(corporateNameField, new AbsoluteConstraints(200, 50, 480, -1));

        organizationPanel.add(nameSeparator, new AbsoluteConstraints(10, 40, 860, 10));

        titleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        titleLabel.setText("Данные медицинского учреждения");
        organizationPanel.add(titleLabel, new AbsoluteConstraints(10, 10, 390, 30));

        streetField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        streetField.setPreferredSize(new Dimension(200, 21));
        organizationPanel.add(streetField, new AbsoluteConstraints(200, 200, 480, -1));

        districtField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        districtField.setPreferredSize(new Dimension(200, 21));
        organizationPanel.add(districtField, new AbsoluteConstraints(200, 140, 480, -1));

        villageField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        villageField.setPreferredSize(new Dimension(200, 21));
        organizationPanel.add(villageField, new AbsoluteConstraints(200, 170, 480, -1));

        regionLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        regionLabel.setText("Регион, область");
        organizationPanel.add(regionLabel, new AbsoluteConstraints(10, 110, 110, 20));

        districtLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        districtLabel.setText("Район");
        organizationPanel.add(districtLabel, new AbsoluteConstraints(10, 140, 110, 20));

        villageLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        villageLabel.setText("Населенный пункт");
        organizationPanel.add(villageLabel, new AbsoluteConstraints(10, 170, 110, 20));

        shortNameLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        shortNameLabel.setText("Сокращенное наименование");
        organizationPanel.add(shortNameLabel, new AbsoluteConstraints(10, 80, 210, 20));

        shortNameField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        shortNameField.setPreferredSize(new Dimension(200, 21));
        organizationPanel.add(shortNameField, new AbsoluteConstraints(200, 80, 480, -1));

        // The organization panel fills the tab at 870 by 480, inside the 880 by 510 tabbed pane
        // placed below.
        organizationTab.add(organizationPanel, new AbsoluteConstraints(0, 0, 870, 480));

        tabbedPane.addTab("Учреждение", organizationTab);

        staffPanel.setLayout(new AbsoluteLayout());

        staffHolderPanel.setMinimumSize(new Dimension(600, 300));
        staffHolderPanel.setPreferredSize(new Dimension(600, 300));
        // staffHolderPanel stays empty here; loadData adds the employees panel to it.
        staffPanel.add(staffHolderPanel, new AbsoluteConstraints(10, 50, 860, 430));

        staffTitleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        staffTitleLabel.setText("Сотрудники ЛПУ, допущенные к оформлению");
        staffTitleLabel.setMinimumSize(new Dimension(600, 15));
        staffTitleLabel.setPreferredSize(new Dimension(600, 15));
        staffPanel.add(staffTitleLabel, new AbsoluteConstraints(10, 10, -1, 30));
        staffPanel.add(staffSeparator, new AbsoluteConstraints(10, 40, 860, 10));

        tabbedPane.addTab("Сотрудники", staffPanel);
        // The specialties, services, price-list, offices and blanks tabs are plain JPanels with
        // the default FlowLayout, and loadData adds exactly one panel to each.
        tabbedPane.addTab("Специальности", specialtiesTab);
        tabbedPane.addTab("Дополнительные услуги", servicesTab);
        tabbedPane.addTab("Прайс-лист", priceListTab);

        officesTab.setMinimumSize(new Dimension(880, 490));
        officesTab.setPreferredSize(new Dimension(880, 490));
        tabbedPane.addTab("Расположение кабинетов", officesTab);
        tabbedPane.addTab("Печать бланков", blanksPanel);

        getContentPane().add(tabbedPane, new AbsoluteConstraints(10, 0, 880, 510));

        buttonPanel.setLayout(new GridBagLayout());
        // buttonPanel holds no components; OK and Cancel are placed directly on the content pane
        // next to it.
        getContentPane().add(buttonPanel, new AbsoluteConstraints(562, 502, -1, -1));

        okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        getContentPane().add(okButton, new AbsoluteConstraints(580, 520, 150, -1));

        cancelButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        cancelButton.setText("Отмена");
        cancelButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        getContentPane().add(cancelButton, new AbsoluteConstraints(740, 520, 150, -1));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Writes the seven organization values without validating them; the tab panels are not
     * consulted here.
     */
    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        //Вкладка "Учреждение"
        ExaminationDao.setAnyDataValue("CORPORATE_NAME", corporateNameField.getText());
        ExaminationDao.setAnyDataValue("CORPORATE_SHORT_NAME", shortNameField.getText());
        ExaminationDao.setAnyDataValue("OGRN", ogrnField.getText());
        ExaminationDao.setAnyDataValue("REGION", regionField.getText());
        ExaminationDao.setAnyDataValue("DISTRICT", districtField.getText());
        ExaminationDao.setAnyDataValue("VILLAGE", villageField.getText());
        ExaminationDao.setAnyDataValue("STREET", streetField.getText());

        // Disposing closes the modal dialog, so the caller's setVisible returns.
        this.dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Closes without writing the organization values; anything the tab panels did on their own
        // is not reverted here.
        this.dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel addressLabel;
    private JPanel blanksPanel;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JTextField corporateNameField;
    private JLabel districtLabel;
    private JTextField districtField;
    private JLabel nameLabel;
    private JSeparator nameSeparator;
    private JLabel ogrnLabel;
    private JTextField ogrnField;
    private JPanel officesTab;
    private JButton okButton;
    private JPanel organizationPanel;
    private JPanel organizationTab;
    private JPanel priceListTab;
    private JTextField regionField;
    private JLabel regionLabel;
    private JTextField streetField;
    private JPanel servicesTab;
    private JPanel specialtiesTab;
    private JPanel staffHolderPanel;
    private JPanel staffPanel;
    private JSeparator staffSeparator;
    private JLabel staffTitleLabel;
    private JLabel titleLabel;
    private JTabbedPane tabbedPane;
    private JTextField shortNameField;
    private JTextField villageField;
    private JLabel shortNameLabel;
    private JLabel villageLabel;
    // End of variables declaration//GEN-END:variables
}

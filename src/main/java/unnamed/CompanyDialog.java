/*
 * A modal dialog for entering or editing one Company's general data and address. The constructor
 * builds eleven named text fields and their labels on an absolutely positioned panel, then creates
 * a ComponentsManager over the finished dialog. When OK is pressed, a CompanyFieldsChecker
 * validates the fields through that manager. Valid input is copied into the company and saved, and
 * the dialog closes with saved set to true. Invalid input keeps the dialog open and marks the
 * errors.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.RegisterExaminations;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SUtil;

@SuppressWarnings("unchecked")
public final class CompanyDialog extends JDialog {
    /**
     * The entity being edited. It is never assigned in this class, so it must be set before OK is
     * pressed, because the OK handler fills and saves it.
     */
    Company company;
    /**
     * Created at the very end of the constructor. The OK handler reads it only on a click, and by
     * then it has been set.
     */
    final ComponentsManager componentsManager;
    /**
     * Becomes true only after a successful OK save. Closing the window through its close button
     * disposes the dialog and leaves this false.
     */
    boolean saved;
    /**
     * When true, the next successful OK also creates an initial examinations register for the
     * company. It is reset to false once that register is saved.
     */
    boolean pendingCreate;
    private JButton okButton;
    private JLabel organizationLabel;
    private JLabel streetLabel;
    private JLabel flatLabel;
    private JLabel addressLabel;
    private JLabel ownershipLabel;
    private JLabel shortNameLabel;
    private JLabel regionLabel;
    private JLabel nameLabel;
    private JLabel okvedLabel;
    private JLabel generalDataLabel;
    private JLabel ogrnLabel;
    private JLabel districtLabel;
    private JLabel villageLabel;
    private JLabel houseLabel;
    private JPanel mainPanel;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;
    /**
     * One popup menu instance is attached to all eleven text fields.
     */
    private PopupCopy popupCopy;
    private JTextField districtField;
    private JTextField flatField;
    private JTextField houseField;
    private JTextField companyNameField;
    private JTextField ogrnField;
    private JTextField okvedField;
    private JTextField ownershipField;
    private JTextField regionField;
    private JTextField shortNameField;
    private JTextField streetField;
    private JTextField villageField;

    /**
     * Passing true to the JDialog constructor makes the dialog modal, so it blocks input to the
     * parent while it is shown.
     */
    public CompanyDialog(Frame parent) {
        super(parent, true);
        popupCopy = new PopupCopy();
        mainPanel = new JPanel();
        organizationLabel = new JLabel();
        regionLabel = new JLabel();
        regionField = new JTextField();
        nameLabel = new JLabel();
        companyNameField = new JTextField();
        okvedLabel = new JLabel();
        okvedField = new JTextField();
        ogrnField = new JTextField();
        generalDataLabel = new JLabel();
        ogrnLabel = new JLabel();
        districtLabel = new JLabel();
        districtField = new JTextField();
        villageLabel = new JLabel();
        villageField = new JTextField();
        houseLabel = new JLabel();
        houseField = new JTextField();
        streetLabel = new JLabel();
        streetField = new JTextField();
        flatLabel = new JLabel();
        flatField = new JTextField();
        okButton = new JButton();
        addressLabel = new JLabel();
        ownershipLabel = new JLabel();
        ownershipField = new JTextField();
        topSeparator = new JSeparator();
        bottomSeparator = new JSeparator();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();

        // Closing the dialog disposes it without going through the OK handler, so nothing is
        // validated or saved.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Minimum and preferred sizes are both 565 by 525, so pack() cannot shrink the window
        // below what the absolute layout needs.
        setMinimumSize(new Dimension(565, 525));
        setPreferredSize(new Dimension(565, 525));
        // AbsoluteLayout places each component at fixed x, y, width and height values. Rows are 30
        // pixels apart, from y=90 for the name to y=400 for house and flat.
        mainPanel.setLayout(new AbsoluteLayout());

        organizationLabel.setFont(new Font("SansSerif", Font.PLAIN, 16)); // NOI18N
        organizationLabel.setText("Организация");
        // The constraint arguments are x, y, width and height. This title sits at 10,10 in a 160
        // by 26 box.
        mainPanel.add(organizationLabel, new AbsoluteConstraints(10, 10, 160, 26));

        regionLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        regionLabel.setText("Регион");
        mainPanel.add(regionLabel, new AbsoluteConstraints(20, 280, 110, 20));

        regionField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        regionField.setComponentPopupMenu(popupCopy);
        // Each text field gets a name string. These names are the only per-field identifiers set
        // here for the ComponentsManager that later reads the fields.
        regionField.setName("REGION"); // NOI18N
        // A height of -1 leaves the field at its preferred height. The field starts at x=150 and
        // is 390 wide, so its right edge is at 540, like the other full-width fields: 130+410,
        // 310+230 and 160+380 all end there too.
        mainPanel.add(regionField, new AbsoluteConstraints(150, 280, 390, -1));

        nameLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        nameLabel.setText("Наименование");
        mainPanel.add(nameLabel, new AbsoluteConstraints(20, 90, 110, 20));

        companyNameField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        companyNameField.setComponentPopupMenu(popupCopy);
        companyNameField.setName("COMPANY_NAME"); // NOI18N
        mainPanel.add(companyNameField, new AbsoluteConstraints(130, 90, 410, -1));

        okvedLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        okvedLabel.setText("Вид экономической деятельности по ОКВЭД");
        mainPanel.add(okvedLabel, new AbsoluteConstraints(20, 180, 280, 20));

        okvedField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        okvedField.setComponentPopupMenu(popupCopy);
        okvedField.setName("OKVED"); // NOI18N
        mainPanel.add(okvedField, new AbsoluteConstraints(310, 180, 230, -1));

        ogrnField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        ogrnField.setComponentPopupMenu(popupCopy);
        ogrnField.setName("OGRN"); // NOI18N
        mainPanel.add(ogrnField, new AbsoluteConstraints(80, 210, 210, -1));

        generalDataLabel.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        generalDataLabel.setText("Общие данные");
        mainPanel.add(generalDataLabel, new AbsoluteConstraints(20, 60, 130, 20));

        ogrnLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        ogrnLabel.setText("ОГРН");
        mainPanel.add(ogrnLabel, new AbsoluteConstraints(20, 210, 60, 20));

        districtLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        districtLabel.setText("Район");
        mainPanel.add(districtLabel, new AbsoluteConstraints(20, 310, 110, 20));

        districtField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        districtField.setComponentPopupMenu(popupCopy);
        districtField.setName("DISTRICT"); // NOI18N
        mainPanel.add(districtField, new AbsoluteConstraints(150, 310, 390, -1));

        villageLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        villageLabel.setText("Населенный пункт");
        mainPanel.add(villageLabel, new AbsoluteConstraints(20, 340, 110, 20));

        villageField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        villageField.setComponentPopupMenu(popupCopy);
        villageField.setName("VILLAGE"); // NOI18N
        mainPanel.add(villageField, new AbsoluteConstraints(150, 340, 390, -1));

        houseLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        houseLabel.setText("Дом");
        mainPanel.add(houseLabel, new AbsoluteConstraints(20, 400, 50, 20));

        houseField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        houseField.setComponentPopupMenu(popupCopy);
        houseField.setName("HOUSE"); // NOI18N
        // House and flat share the y=400 row as two 70-pixel fields, at x=70 and x=270.
        mainPanel.add(houseField, new AbsoluteConstraints(70, 400, 70, -1));

        streetLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        streetLabel.setText("Улица");
        mainPanel.add(streetLabel, new AbsoluteConstraints(20, 370, 110, 20));

        streetField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        streetField.setComponentPopupMenu(popupCopy);
        streetField.setName("STREET"); // NOI18N
        mainPanel.add(streetField, new AbsoluteConstraints(150, 370, 390, -1));

        flatLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        flatLabel.setText("Квартира");
        mainPanel.add(flatLabel, new AbsoluteConstraints(190, 400, 80, 20));

        flatField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        flatField.setComponentPopupMenu(popupCopy);
        flatField.setName("FLAT"); // NOI18N
        mainPanel.add(flatField, new AbsoluteConstraints(270, 400, 70, -1));

        okButton.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        okButton.setText("ОК");
        // The OK handler is the only path that validates and persists data. Any failure shows a
        // message and keeps the dialog open.
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                final CompanyDialog dialog = CompanyDialog.this;
                // A new checker is built on each click, so errors are always computed from the
                // current field contents.
                final CompanyFieldsChecker fieldsChecker = new CompanyFieldsChecker(componentsManager);
                if (!fieldsChecker.hasErrors()) {
                    // Fields are copied into the company only after validation passes, so a
                    // rejected attempt leaves the entity unchanged.
                    dialog.componentsManager.fillEntityFromFields(dialog.company);
                    // The company is saved first, so it is persisted before the register below is
                    // built to reference it.
                    ExaminationDao.saveOrUpdateEntity(dialog.company);
                    // a new company gets an initial non-periodic examinations register
                    if (dialog.pendingCreate) {
                        // The register is linked to the company and stamped with the current time.
                        // It also copies the company name as it stands after the fill above.
                        final RegisterExaminations shell = new RegisterExaminations();
                        shell.setCompany(dialog.company);
                        shell.setDateCreate(new Date());
                        shell.setCompanyName(dialog.company.getCompanyName());
                        // The initial register is marked non-periodic.
                        shell.setPeriodic(Boolean.FALSE);
                        ExaminationDao.saveOrUpdateEntity(shell);
                        // The register is added to the company's own collection and the company is
                        // saved a second time, so the persisted company reflects the new register.
                        dialog.company.getRegistersExaminations().add(shell);
                        ExaminationDao.saveOrUpdateEntity(dialog.company);
                        // Clearing the flag ensures the register is created only once, even if
                        // this handler runs again for the same dialog.
                        dialog.pendingCreate = false;
                    }

                    // Setting saved before dispose means a caller reading the flag after the modal
                    // dialog returns sees true only on a successful save.
                    dialog.saved = true;
                    dialog.dispose();

                } else {
                    // The message box shows the checker's combined error text first. The offending
                    // fields are marked on the dialog after that.
                    SUtil.Msgbox(dialog, fieldsChecker.getErrorText());
                    fieldsChecker.markErrors(dialog);
                }
            }
        });
        mainPanel.add(okButton, new AbsoluteConstraints(380, 450, 160, -1));

        addressLabel.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        addressLabel.setText("Адрес");
        mainPanel.add(addressLabel, new AbsoluteConstraints(20, 250, 60, 20));

        ownershipLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        ownershipLabel.setText("Форма собственности");
        mainPanel.add(ownershipLabel, new AbsoluteConstraints(20, 150, 160, 20));

        ownershipField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        ownershipField.setComponentPopupMenu(popupCopy);
        ownershipField.setName("OWNERSHIP"); // NOI18N
        mainPanel.add(ownershipField, new AbsoluteConstraints(160, 150, 380, -1));
        // This separator sits at y=440, just below the house and flat row at y=400 and above the
        // OK button at y=450.
        mainPanel.add(topSeparator, new AbsoluteConstraints(10, 440, 530, 10));
        // This separator sits at y=50, between the title at y=10 and the general data heading at
        // y=60.
        mainPanel.add(bottomSeparator, new AbsoluteConstraints(10, 50, 530, 10));

        shortNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        shortNameLabel.setText("Краткое наименование");
        mainPanel.add(shortNameLabel, new AbsoluteConstraints(20, 120, 150, 20));

        shortNameField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        shortNameField.setComponentPopupMenu(popupCopy);
        shortNameField.setName("COMPANY_SHORT_NAME"); // NOI18N
        mainPanel.add(shortNameField, new AbsoluteConstraints(160, 120, 380, -1));

        // The content pane holds only mainPanel. It starts at a default of 550 by 484 and may
        // stretch up to Short.MAX_VALUE in both directions.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)
            );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 484, Short.MAX_VALUE)
            );

        // pack() runs after every component and the layout are in place. The dialog is then
        // centred on the parent, or placed by the platform default when the parent is null.
        pack();
        setLocationRelativeTo(parent);

        saved = false;
        // Created after all fields are named and added, so the manager is built over the complete
        // dialog.
        componentsManager = new ComponentsManager(this);
    }

}

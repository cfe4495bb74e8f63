/*
 * Modal dialog that creates or edits one company's list of workers (a RegisterExaminations).
 * showForCompany starts a new list and showRegister loads a stored one; both fill the form and
 * then block in setVisible until the dialog is disposed. OK normalizes the date fields and runs
 * ListFormChecker against the current register. Only when it finds no errors does OK copy the
 * fields into the register, set the periodic flag from the type combo, save the register and set
 * saved. Callers read the public register and saved fields once the show call returns.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.RegisterExaminations;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

public final class StaffListDialog extends JDialog
{
    /**
     * The entity the OK handler saves: a new object in showForCompany, the caller's own object in
     * showRegister. Callers read it after the show call returns.
     */
    public RegisterExaminations register;
    private Company company;
    private final ComponentsManager componentsManager;
    /**
     * Becomes true only after the OK handler has saved the register. Closing the window disposes
     * the dialog without setting it.
     */
    public boolean saved;

    public StaffListDialog(Window parent)
    {
        // Document modality makes setVisible(true) in the show methods block until dispose, so
        // callers can check saved right after that call.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        
        initComponents();
        
        // This runs after initComponents has packed the dialog, so centering uses the final size.
        setLocationRelativeTo(parent);
        
        saved = false;
        
        // Created after the named components (LIST_NAME, DATE_CREATE, REPRESENTATIVE, TYPE) exist.
        // fillForm and the OK handler pass it to the entity copy methods and the checker.
        componentsManager = new ComponentsManager(this);
    }
    
    /**
     * The new register has no id, so ListFormChecker never treats the entered name as the
     * register's own and always runs the duplicate check.
     */
    public void showForCompany(Company company)
    {
        this.company = company;
        this.register = new RegisterExaminations();
        this.register.setCompany(company);
        this.register.setCompanyName(company.getCompanyName());
        
        // The name is generated from the type selected at this moment. Nothing regenerates it when
        // the user later switches the type.
        listNameField.setText(ExaminationUtils2.generateExamName(company, typeCombo.getSelectedIndex()));
        
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dateCreateField.setValue(df.format(new Date()));
        
        setVisible(true);
    }
    
    /**
     * A register with an id that keeps its name and type is not reported as a duplicate by
     * ListFormChecker.
     */
    public void showRegister(RegisterExaminations rec)
    {
        register = rec;
        company = register.getCompany();
        fillForm();
        setVisible(true);
    }
    
    /**
     * Fields are filled from the entity through the components manager. A null periodic flag
     * counts as not periodic and selects index 1.
     */
    private void fillForm()
    {
        componentsManager.fillFieldsFromEntity(register);
        // index 0 of the type combo is the periodic list
        if (register.getPeriodic() != null && register.getPeriodic() == true)
            typeCombo.setSelectedIndex(0);
        else
            typeCombo.setSelectedIndex(1);
    }

    /**
     * One popup instance is shared by the list name and representative fields. Because it is a
     * field initializer, it is set before the constructor body calls initComponents.
     */
    private PopupCopy popupCopy = new PopupCopy();

    private void initComponents() {
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        listNameLabel = new JLabel();
        listNameField = new JTextField();
        okButton = new JButton();
        typeLabel = new JLabel();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();
        dateCreateField = new SDataTextField();
        calendarButton = new JButton();
        representativeLabel = new JLabel();
        representativeField = new JTextField();
        typeCombo = new JComboBox<>();
        dateCreateLabel = new JLabel();

        // Closing the window disposes the dialog without saving and leaves saved false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(565, 275));
        setPreferredSize(new Dimension(565, 275));

        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("SansSerif", 0, 16));
        titleLabel.setText("Список работников");
        this.contentPanel.add(this.titleLabel, new AbsoluteConstraints(10, 10, 270, 26));

        listNameLabel.setFont(new Font("Tahoma", 0, 12));
        listNameLabel.setText("Название списка");
        this.contentPanel.add(this.listNameLabel, new AbsoluteConstraints(20, 130, 110, 20));

        listNameField.setFont(new Font("Tahoma", 0, 12));
        listNameField.setComponentPopupMenu(popupCopy);
        // Component names are the keys that ComponentsManager and ListFormChecker use. LIST_NAME
        // and DATE_CREATE are the fields the checker requires.
        listNameField.setName("LIST_NAME"); // NOI18N
        this.contentPanel.add(this.listNameField, new AbsoluteConstraints(130, 130, 410, -1));

        okButton.setFont(new Font("Tahoma", 0, 12));
        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
                                       @Override
                                       public void actionPerformed(ActionEvent evt)
                                       {
                                           // Normalization runs first, so both the checker and the
                                           // entity copy see the normalized date text.
                                           ExaminationUtils2.normalizeDateTimeFields(componentsManager);
                                           
                                           // Constructing the checker runs every check. It
                                           // receives the register so that an edited list keeping
                                           // its own name and type passes the duplicate test.
                                           ListFormChecker checker = new ListFormChecker(componentsManager, register);
                                           if (!checker.hasErrors()) {
                                               componentsManager.fillEntityFromFields(register);
                                               // Index 0 is periodic, matching fillForm and
                                               // ListFormChecker. This runs after
                                               // fillEntityFromFields, so the combo decides the
                                               // flag.
                                               if (typeCombo.getSelectedIndex() == 0)
                                                   register.setPeriodic(true);
                                               else
                                                   register.setPeriodic(false);

                                               ExaminationDao.saveOrUpdateEntity((Object) register);
                                               // Set only after the save call returns. dispose then
                                               // lets the blocked show call return.
                                               saved = true;
                                               dispose();
                                           } else {
                                               // On errors the dialog stays open: the messages are
                                               // shown and the offending fields are marked, so the
                                               // user can correct them and press OK again.
                                               SUtil.Msgbox(StaffListDialog.this, checker.getErrorText());
                                               checker.markErrors(StaffListDialog.this);
                                           }
                                       }
                                   }
        );
        this.contentPanel.add(this.okButton, new AbsoluteConstraints(380, 200, 160, -1));

        typeLabel.setFont(new Font("Tahoma", 0, 12));
        typeLabel.setText("Тип");
        this.contentPanel.add(this.typeLabel, new AbsoluteConstraints(20, 100, 110, 20));
        this.contentPanel.add(this.bottomSeparator, new AbsoluteConstraints(10, 190, 530, 10));
        this.contentPanel.add(this.topSeparator, new AbsoluteConstraints(10, 50, 530, 10));

        dateCreateField.setFont(new Font("Tahoma", 0, 12));
        dateCreateField.setMinimumSize(new Dimension(110, 21));
        dateCreateField.setName("DATE_CREATE"); // NOI18N
        dateCreateField.setPreferredSize(new Dimension(110, 21));
        this.contentPanel.add(this.dateCreateField, new AbsoluteConstraints(130, 70, 80, 21));

        calendarButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        calendarButton.setMinimumSize(new Dimension(25, 25));
        calendarButton.setName("BTN_DATE_CREATE"); // NOI18N
        calendarButton.setPreferredSize(new Dimension(25, 25));
        calendarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SOptionPane.setDateFromCalendarInField(StaffListDialog.this, dateCreateField);
            }
        });
        this.contentPanel.add(this.calendarButton, new AbsoluteConstraints(210, 70, -1, 21));

        representativeLabel.setFont(new Font("Tahoma", 0, 12));
        representativeLabel.setText("Представитель организации");
        this.contentPanel.add(this.representativeLabel, new AbsoluteConstraints(20, 160, 180, 20));

        representativeField.setFont(new Font("Tahoma", 0, 12));
        representativeField.setComponentPopupMenu(popupCopy);
        representativeField.setName("REPRESENTATIVE"); // NOI18N
        this.contentPanel.add(this.representativeField, new AbsoluteConstraints(200, 160, 340, -1));

        typeCombo.setFont(new Font("Tahoma", 0, 12));
        // Item order fixes the mapping used throughout: index 0 is periodic, index 1 is
        // preliminary.
        typeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Периодический", "Предварительный"}));
        // The name TYPE lets ListFormChecker find this combo. A form without it makes the checker
        // fall back to the register's stored type.
        typeCombo.setName("TYPE"); // NOI18N
        this.contentPanel.add(this.typeCombo, new AbsoluteConstraints(130, 100, 190, -1));

        dateCreateLabel.setFont(new Font("Tahoma", 0, 12));
        dateCreateLabel.setText("Дата создания");
        this.contentPanel.add(this.dateCreateLabel, new AbsoluteConstraints(20, 70, 110, 20));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 553, Short.MAX_VALUE)
        );
        // The panel keeps its preferred height of 234 and stretches horizontally from 553.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 234, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    private JButton calendarButton;
    private JButton okButton;
    private JComboBox<String> typeCombo;
    private JLabel titleLabel;
    private JLabel typeLabel;
    private JLabel dateCreateLabel;
    private JLabel listNameLabel;
    private JLabel representativeLabel;
    private JPanel contentPanel;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    private SDataTextField dateCreateField;
    private JTextField listNameField;
    private JTextField representativeField;

}

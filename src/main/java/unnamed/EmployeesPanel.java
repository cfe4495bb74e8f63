/*
 * Shows every employee not marked deleted in a sortable table, and adds, edits or deletes them
 * through one shared EmployeeEditDialog. The button handlers and the dialog's listener work
 * together through three fields: client holds the entity in hand, editMode tells adding (1) from
 * editing (2), and dialogConfirmed controls whether saving may happen. A handler sets these fields
 * and then calls showDialog, which blocks while the modal dialog is open. The OK click reaches
 * FormCloseListener, which validates the fields, saves through ExaminationDao and updates the
 * table row before disposing the dialog.
 */
package unnamed;

import examinations302.entities.Client;
import examinations302.entities.SpecOperator;
import examinations302.entities.forTable.ClientForTable;
import examinations302.utilities.HibernateUtil;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class EmployeesPanel extends JPanel {

    private JButton addButton;
    private JButton editButton;
    private JButton deleteButton;
    private PanelWithTable table;
    /**
     * Finds the dialog's controls by their component names and copies values between those
     * controls and a Client.
     */
    private ComponentsManager componentsManager;
    private EmployeeEditDialog editDialog;
    /**
     * 1 for a new employee, 2 for editing the selected one; FormCloseListener reads it to choose
     * between inserting and updating.
     */
    private int editMode;
    /**
     * Reset to false before each show and set to true only by ReloadListener. While it is false,
     * OK closes the dialog with no validation and no saving.
     */
    private boolean dialogConfirmed;
    private Dialog parentDialog;
    /**
     * Shared by updateButtons, the button handlers and FormCloseListener. Each selection change
     * replaces it with a freshly loaded copy.
     */
    private Client client;

    /**
     * The edit dialog is built once here and reused for every add and edit, so its specialty list
     * matches the database as it was when the panel was created.
     */
    public EmployeesPanel(Dialog parentDialog) {
        initComponents();
        this.parentDialog = parentDialog;

        //настройка диалога
        editDialog = new EmployeeEditDialog(parentDialog, new FormCloseListener());

        //создание менеджера полей
        componentsManager = new ComponentsManager(editDialog);

        // ReloadListener is handed to the components manager; any call to it enables saving on the
        // next OK.
        componentsManager.fillListeners(new ReloadListener());

        //описание колонок таблицы
        table.createTableModel(new String[]{"Уровень", "Сотрудник", "Должность", "Специальность"}, new Integer[]{150, 330, 150, 180});
        table.useDefaultSorter();
        table.getTable().getSelectionModel().addListSelectionListener(new RowSelectionListener());
        Session session = HibernateUtil.openSession();
        Transaction trans = session.beginTransaction();
        // Loads each client whose deleted flag is null or false, ordered by surname and already
        // wrapped as ClientForTable rows, so soft-deleted employees are not listed.
        List listClients = session.createQuery("select new examinations302.entities.forTable.ClientForTable(client) "
                + "from Client as client where (client.deleted is null or client.deleted = false) order by client.surname") //NOI18N
                .list();
        trans.commit();
        table.updateTable(listClients);
        // No row is selected yet, so this disables edit and delete.
        updateButtons();

    }

    /**
     * Enables edit and delete only when a row is selected and its client's surname is not "admin".
     * Example: selecting a row with surname "admin" loads that client, skips the early return and
     * disables both buttons. The loaded client is also kept in the client field.
     */
    private void updateButtons() {
        if (table.getSelectedRow() != -1) {
            client = ExaminationDao.findClientById(table.getSelectedTableRow().getId());
            if (!client.getSurname().equals("admin")) {
                editButton.setEnabled(true);
                deleteButton.setEnabled(true);
                return;
            }
        }
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    /**
     * Runs on every selection event, so each one triggers a database lookup in updateButtons.
     */
    final class RowSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            updateButtons();
        }
    }

    final class ReloadListener implements InterformListener {

        @Override
        public void action(Object arg) {
            dialogConfirmed = true;
        }
    }

    /**
     * Handles the dialog's OK click. Validation stops at the first failing check, in this order:
     * surname "admin", empty surname, empty name, empty patronymic, missing post for level index
     * 1, missing specialty for index 2, and no level at all. Text made only of spaces counts as
     * empty because each value is trimmed.
     */
    final class FormCloseListener implements InterformListener {

        @Override
        public void action(Object o) {
            if (!dialogConfirmed) {
                editDialog.dispose();
                return;
            }

            //проверка всех полей
            String error = null;
            // Routing code: 10 means save, 11 means keep the dialog open for correction, and 12
            // means close without saving.
            int next = 10;
            if (editDialog.surnameField.getText().trim().equals("admin")) {
                error = "неверная фамилия";
            } else if (editDialog.surnameField.getText().trim().isEmpty()) {
                error = "не введена фамилия";
            } else if (editDialog.nameField.getText().trim().isEmpty()) {
                error = "не введено имя";
            } else if (editDialog.patronymicField.getText().trim().isEmpty()) {
                error = "не введено отчество";
            } else if (editDialog.levelCombo.getSelectedIndex() == 1 && editDialog.postField.getText().trim().isEmpty()) {
                error = "не введена должность сотрудника";
            } else if (editDialog.levelCombo.getSelectedIndex() == 2 && editDialog.specOperatorCombo.getSelectedIndex() == -1) {
                error = "не выбрана специальность";
            } else if (editDialog.levelCombo.getSelectedItem() == null) {
                error = "не выбран уровень сотрудника";
            }

            // Built on every call but shown only when a check failed.
            String errorFields = "Ошибка при заполнении полей: " + error + ". Выйти без сохранения?";
            if (error != null) {
                int result = SOptionPane.msgbox(editDialog, errorFields, "Внимание",
                        4, new String[]{"ОК", "Отмена"});
                // The message asks whether to leave without saving. A result of 2 keeps the dialog
                // open, and any other result closes it unsaved.
                next = (result == 2) ? 11 : 12;
            }

            if (next == 12) {
                editDialog.dispose();
                return;
            }

            //сохранение
            if (next == 10) {

                // Read before the entity is filled. Only a non-null selection is written to the
                // client below.
                Object selectedOperator = componentsManager.getComboBox("SPEC_OPERATOR").getSelectedItem();
                //вносим в новые поля введённые значения
                if (editMode == 1) {
                    // For a new employee the soft-delete flag is cleared and a fresh clientId is
                    // assigned. A blank password is stored as null.
                    componentsManager.fillEntityFromFields(client);
                    client.setDeleted(Boolean.FALSE);
                    client.setPassword(editDialog.getPassword());
                    // The level is derived from the combo position through
                    // UserRole.getLevelByIndex.
                    client.setLevel(UserRole.getLevelByIndex(editDialog.levelCombo.getSelectedIndex()));
                    client.setClientId(nextClientId());
                    if (selectedOperator != null) {
                        client.setSpecOperator(((SpecOperator) selectedOperator));
                    }
                    ExaminationDao.saveClient(client);
                    // Adds the saved client to the table as a new row and selects it.
                    table.insertToTableAndSelectNewRec(new ClientForTable(client));
                } //перенос изменений в строку таблицы
                else if (editMode == 2) {
                    // Editing keeps the existing clientId and deleted flag, but the password is
                    // always overwritten, so leaving it blank stores null.
                    componentsManager.fillEntityFromFields(client);
                    client.setPassword(editDialog.getPassword());
                    client.setLevel(UserRole.getLevelByIndex(editDialog.levelCombo.getSelectedIndex()));
                    if (selectedOperator != null) {
                        client.setSpecOperator(((SpecOperator) selectedOperator));
                    }
                    ExaminationDao.saveClient(client);
                    // Replaces the visible row with one rebuilt from the saved entity.
                    table.changeRowInTable(new ClientForTable(client));
                }
                //закрыть диалог
                editDialog.dispose();
            }
        }
    }

    /**
     * Returns one more than the largest clientId among the clients from ExaminationDao, skipping
     * null ids. Example: ids 3, null and 7 give 8; with no clients it returns 1.
     */
    private static Integer nextClientId() {
        Integer max = 0;
        for (Client client : ExaminationDao.listClients()) {
            if (client.getClientId() != null && client.getClientId() > max) {
                max = client.getClientId();
            }
        }
        return max + 1;
    }

    /**
     * Places the three 40 by 40 icon buttons in a column at the right edge, beside the table.
     * Icons are loaded from the classpath; if a resource is missing, getResource returns null and
     * the ImageIcon constructor throws a NullPointerException.
     */
    private void initComponents() {

        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        table = new PanelWithTable();

        setMinimumSize(new Dimension(860, 415));
        setPreferredSize(new Dimension(860, 415));
        setLayout(new AbsoluteLayout());

        //кнопка "Добавить"
        addButton.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        addButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/add.png"))); //NOI18N
        addButton.setMinimumSize(new Dimension(140, 23));
        addButton.setName("BTN_NEW"); //NOI18N
        addButton.setPreferredSize(new Dimension(140, 23));
        addButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // A new, empty Client clears the dialog fields, and editMode 1 makes the save path
                // insert it.
                client = new Client();
                componentsManager.fillFieldsFromEntity(client);
                dialogConfirmed = false;
                editMode = 1;
                editDialog.showDialog(editMode);
            }
        });
        add(addButton, new AbsoluteConstraints(821, 0, 40, 40));

        //кнопка "Изменить"
        editButton.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); //NOI18N
        editButton.setMinimumSize(new Dimension(140, 23));
        editButton.setName("BTN_EDIT"); //NOI18N
        editButton.setPreferredSize(new Dimension(140, 23));
        editButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // Reloads the client from the database instead of using the table row, then copies
                // its values into the dialog.
                if (table.getSelectedRow() != -1) {
                    //передадим полученные данные для отображения в полях
                    client = ExaminationDao.findClientById(table.getSelectedTableRow().getId());
                    componentsManager.fillFieldsFromEntity(client);
                    //установим значение выпадающего списка соответствующей специальности сотрудника
                    if (client.getLevel().equals(UserRole.SPECIALIST) && client.getSpecOperator() != null) {
                        componentsManager.getComboBox("SPEC_OPERATOR").setSelectedItem(client.getSpecOperator());
                    } else {
                        componentsManager.getComboBox("SPEC_OPERATOR").setSelectedIndex(-1);
                    }

                    // An unknown level gives -1 and leaves the combo on its previous selection.
                    int userRoleIndex = UserRole.getRoleIndex(client.getLevel());
                    if (userRoleIndex != -1) {
                        editDialog.levelCombo.setSelectedIndex(userRoleIndex);
                    }

                    // Resets the save flag and marks an update before the blocking showDialog
                    // call.
                    dialogConfirmed = false;
                    editMode = 2;
                    editDialog.showDialog(editMode);
                }
            }
        });
        add(editButton, new AbsoluteConstraints(821, 40, 40, 40));

        //кнопка "Удалить"
        deleteButton.setFont(new Font("Tahoma", 0, 12)); //NOI18N
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/delete.png"))); //NOI18N
        deleteButton.setMinimumSize(new Dimension(140, 23));
        deleteButton.setName("BTN_DELETE"); //NOI18N
        deleteButton.setPreferredSize(new Dimension(140, 23));
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                if (table.getSelectedRow() != -1) {
                    // Result 1 is the confirming button; any other result leaves everything
                    // unchanged.
                    int msgboxResult = SUtil.MsgboxQuestion(parentDialog, "Строка будет удалена. Продолжать?",
                            new String[]{"ОК", "Отмена"});
                    if (msgboxResult == 1) {
                        // The row object is kept so it can be removed from the table after the
                        // database change.
                        TableRow tr = table.getSelectedTableRow();
                        client = ExaminationDao.findClientById(tr.getId());
                        //если клиент учавствовал в исследованиях, то сотрудника нельзя удалить полностью из БД, а только можно пометить на удаление
                        boolean examinationExist = false;
                        Session session = HibernateUtil.openSession();
                        Transaction trans = session.beginTransaction();
                        // Checks whether any examination refers to this client.
                        List listExaminations = session.createQuery("select exam from Examination as exam where exam.client = :client") //NOI18N
                                .setEntity("client", client)
                                .list(); //NOI18N
                        trans.commit();
                        // A null list is treated the same as an empty one.
                        examinationExist = (listExaminations != null) && (listExaminations.size() > 0);

                        if (examinationExist) {
                            // The constructor's query filters out this flagged row on later loads.
                            client.setDeleted(Boolean.TRUE);
                            ExaminationDao.saveClient(client);
                        } //фактическое удаление из БД
                        else {
                            ExaminationDao.deleteEntity(client);
                        }
                        // The row is removed from the table in both cases.
                        table.deleteFromTable(tr);
                    }
                }
            }
        });
        add(deleteButton, new AbsoluteConstraints(821, 80, 40, 40));

        //таблица
        add(table, new AbsoluteConstraints(0, 1, 820, 410));
    }
}

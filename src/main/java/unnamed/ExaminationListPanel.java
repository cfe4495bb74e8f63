/*
 * Shows the examinations of one company register in a table that fills gradually, with a toolbar
 * of actions on the selected rows. The panel keeps one periodic and one preliminary register plus
 * a status saying which of the two is shown. Choosing a register, clicking a radio button,
 * searching, and some add and transfer results change that state, then refresh the table, buttons
 * and info label. After each load, FillerListener updates the row counter and reselects
 * pendingRow. Button availability is recomputed from the status, the user's role and the selected
 * examination, and handlers usually finish with HibernateUtil.closeSession.
 */
package unnamed;

import examinations302.entities.Client;
import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.forTable.ExaminationForTable;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.JHyperlinkButton;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Implements ExamTableUtil.MainPanel so that refreshOnReturn can be called on it from outside. All
 * other state is shared between the nested listener classes and the anonymous handlers built in
 * initComponents.
 */
public class ExaminationListPanel extends JPanel implements ExamTableUtil.MainPanel {

    /**
     * Recomputes the toolbar whenever the table's row selection settles.
     */
    final class SelectionListener implements ListSelectionListener {
        @Override
        public final void valueChanged(ListSelectionEvent e) {
            // Skipping adjusting events means a mouse drag over many rows causes one
            // recomputation, and one examination lookup, when the drag ends rather than one per
            // row crossed.
            if (e.getValueIsAdjusting())
                return;
            updateButtonStates();
            // updateButtonStates reads the selected examination through ExaminationDao;
            // HibernateUtil.closeSession follows that read, as it does at the end of most
            // handlers.
            HibernateUtil.closeSession();
        }
    }

    /**
     * Opens the detail dialog for the selected row on a double click.
     */
    final class DoubleClickListener extends MouseAdapter {
        @Override
        public final void mouseClicked(MouseEvent e) {
            // Single clicks are ignored, and so are double clicks that leave no row selected;
            // getSelectedRow returns -1 when nothing is selected.
            if (e.getClickCount() != 2 || table.getSelectedRow() == -1)
                return;
            // Показываем детальное окно на строке:
            final Examination e1 = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
            // The dialog is parented to the owner frame passed to the constructor and gets a
            // freshly loaded examination, not the table row.
            final EmployeeDialog d = new EmployeeDialog(owner);
            d.show(e1);
        }
    }

    /**
     * После загрузки таблицы обновляет счётчик строк и выделяет отложенную строку
     */
    final class FillerListener implements InterformListener {
        @Override
        public final void action(final Object o) {
            // The counter shows how many rows the table model holds when the callback arrives, so
            // during a gradual fill it is rewritten on every callback.
            countLabel.setText(Integer.toString(table.getTable().getObjectTableModel().getList().size()));
            // The callback value is cast to Integer, so the filler must pass one. pendingRow is
            // selected and cleared only on the value 1000; other values just update the counter.
            // Clearing it keeps a later reload from jumping back to the same row.
            if (((Integer) o).intValue() == 1000 && pendingRow != null) {
                table.setSelectedRow(pendingRow);
                pendingRow = null;
            }
        }
    }

    /**
     * Handles the command sent by the user hyperlink label, which is registered with the text
     * LINK_USER at the end of initComponents.
     */
    final class UserChangeListener implements InterformListener {
        @Override
        public final void action(final Object o) {
            final String cmd = o.toString();
            // Any other command is ignored.
            if (cmd.equals("LINK_USER")) {
                CurrentClient cc = CurrentClient.getInstance();
                final LoginDialog d = new LoginDialog(owner, cc.getClient());
                d.setVisible(true);
                // Nothing changes when the login dialog is closed without authorization.
                if (d.authorized) {
                    // The singleton is fetched again after the dialog, the new client is set on
                    // it, saveCurrent is called, and then the user field shows the new client.
                    cc = CurrentClient.getInstance();
                    cc.setClient(d.client);
                    CurrentClient.saveCurrent();
                    userField.setText(cc.getClient().toString());

                    // The observer gets code 27 before the table is reloaded and the buttons are
                    // recomputed for the new user's role.
                    observer.action(27);
                    reloadTable();
                    updateButtonStates();
                }
                // Called whether or not the login succeeded.
                HibernateUtil.closeSession();
            }
        }
    }

    @Override
    public final void refreshOnReturn() {
        // Called through ExamTableUtil.MainPanel. Reads the selected examination again and
        // redraws its row.
        refreshSelectedRow();
    }

    /**
     * The two registers of the current pair; status picks which one the table shows. Either can be
     * null, which leaves the table empty and the buttons disabled in that view.
     */
    public RegisterExaminations periodicRegister;
    public RegisterExaminations preliminaryRegister;

    /**
     * Company whose name heads the info label; while it is null, updateInfoLabel shows only the
     * red warning.
     */
    private Company company;

    /**
     * Receives numeric codes: 27 on user change, 43 on a view toggle or register choice, 45 on a
     * list edit request and 14 on exam opening.
     */
    private final InterformListener observer;
    // Показывать ли удаленных пациентов
    private boolean showDeleted = false;

    // true, пока панель инициализируется и не готова к работе:
    private boolean initializing = false;
    /**
     * Set by setStatus while it selects a radio button, so the radio listeners do not call
     * toggleStatus and flip the status back.
     */
    private boolean updatingStatus = false;

    /**
     * Row to select once the next table load reports 1000 through FillerListener. The add,
     * transfer and show-deleted handlers set it before a reload.
     */
    private TableRow pendingRow = null;

    /** Creates new form ExaminationListPanel */
    public ExaminationListPanel(final JFrame owner, final InterformListener o) {
        // Assigned first; every dialog opened by the handlers uses this frame as its parent.
        this.owner = owner;

        // Kept true until the constructor ends, so reloadTable returns at once while the
        // components and state are being set up.
        initializing = true;
        observer = o;
        initComponents();

        // Загружаем сохраненное состояние:
        final RegisterPair rs = new RegisterPair();
        // Restores the last register pair and status from the bX preference group; -1 is the
        // fallback when a key is missing.
        rs.status = PreferenceStore.getIntOrDefault("bX", "status", -1);
        final int prId = PreferenceStore.getIntOrDefault("bX", "preliminaryId", -1);
        final int perId = PreferenceStore.getIntOrDefault("bX", "periodicId", -1);
        // Each id is looked up as is, -1 included; the code below relies only on a null result for
        // the periodic register.
        rs.registerPreliminary = ExaminationDao.findRegisterExaminationsById(Integer.valueOf(prId));
        rs.registerPeriodic = ExaminationDao.findRegisterExaminationsById(Integer.valueOf(perId));
        if (rs.registerPeriodic != null) {
            // When a periodic register was found, the stored preliminary id is overridden by the
            // non-periodic register of the periodic register's company, so both come from that one
            // company.
            rs.registerPreliminary = ExaminationUtils.findNonPeriodicRegister(rs.registerPeriodic.getCompany());
            // With no stored status (-1), the periodic view is chosen; a stored status is kept.
            if (rs.status == -1 && rs.status != CompanyRegistersPanel.NEW_PERIODIC && rs.status != CompanyRegistersPanel.NEW_EXAM)
                rs.status = CompanyRegistersPanel.NEW_PERIODIC;
        } else {
            // Without a periodic register, the preliminary view is used whatever status was
            // stored.
            rs.status = CompanyRegistersPanel.NEW_EXAM;
        }

        periodicRegister = rs.registerPeriodic;
        preliminaryRegister = rs.registerPreliminary;

        // The preliminary register's company wins when both registers are set; with neither,
        // company stays null.
        if (preliminaryRegister != null) {
            company = preliminaryRegister.getCompany();
        } else if (periodicRegister != null) {
            company = periodicRegister.getCompany();
        }
        // Selects the matching radio button without triggering toggleStatus.
        setStatus(rs.status);

        final CurrentClient client = CurrentClient.getInstance();
        userField.setText(client.getClient().toString());

        // The radios join the group only after setStatus has selected at most one of them.
        radioGroup.add(periodicRadio);
        radioGroup.add(preliminaryRadio);

        // From here on reloadTable works; the constructor itself loads no rows.
        initializing = false;

        // The same HTML hint goes on both the search field and the search button. Its examples
        // match the two branches of search: digits only, or name letters with a birth date.
        searchField.setToolTipText("<html>Введите номер медосмотра или первые<br/>" +
            " буквы фамилии, имени, отчества и дату рождения без<br/>" +
            " разделителей. Например если вы ищете Иванова<br/>" +
            " Андрея Михайловича, 21.03.1989 г.р. с номером<br/>" +
            " медосмотра 1000, то вы можете ввести<br/>" +
            " такие варианты: '1000', 'иам21031989', 'и',<br/>" +
            " 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'</html>");
        searchButton.setToolTipText("<html>Введите номер медосмотра или первые<br/>" +
            " буквы фамилии, имени, отчества и дату рождения без<br/>" +
            " разделителей. Например если вы ищете Иванова<br/>" +
            " Андрея Михайловича, 21.03.1989 г.р. с номером<br/>" +
            " медосмотра 1000, то вы можете ввести<br/>" +
            " такие варианты: '1000', 'иам21031989', 'и',<br/>" +
            " 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'</html>");
    }

    @Override
    public void setVisible(boolean val) {
        // Each time the panel becomes visible, the user field, info label and buttons are
        // refreshed before it is shown, so a user or register change made while it was hidden
        // shows up.
        if (val) {
            final CurrentClient cc = CurrentClient.getInstance();
            userField.setText(cc.getClient().toString());
            updateInfoLabel();
            updateButtonStates();
        }
        super.setVisible(val);
    }

    /**
     * Returns null when nothing is selected; otherwise the examination is loaded again by the
     * selected row's id rather than taken from the row.
     */
    public final Examination getSelectedExamination() {
        if (table.getSelectedRow() == -1)
            return null;
        return ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
    }

    public final List<Examination> getSelectedExaminations() {
        // Returns null, not an empty list, when nothing is selected. Otherwise it does one lookup
        // per selected row, in the order getSelectedTableRows gives.
        if (table.getSelectedRow() == -1)
            return null;
        final List<TableRow> listTableRow = table.getSelectedTableRows();
        final List<Examination> list = new ArrayList<Examination>();
        for (TableRow tableRow : listTableRow) {
            list.add(ExaminationDao.findExaminationById(tableRow.getId()));
        }
        return list;
    }

    /**
     * reloadTable empties the search field too, then the full register replaces any search result
     * in the table.
     */
    public final void clearSearch() {
        searchField.setText("");
        reloadTable();
        updateButtonStates();
        HibernateUtil.closeSession();
    }

    /**
     * newRegister must not be null, because its company is read first. The other register of the
     * pair is filled only when the company has exactly one register of that kind.
     */
    public final void selectRegister(final RegisterExaminations newRegister) {
        company = newRegister.getCompany();
        if (isPeriodic(newRegister)) {
            periodicRegister = newRegister;

            // Example: with one non-periodic register the pair is completed. With zero or two,
            // preliminaryRegister becomes null, and switching to the preliminary view then shows
            // the red warning and disables the buttons.
            final int count = ExaminationUtils.countNonPeriodicRegisters(company);
            if (count == 1) {
                preliminaryRegister = ExaminationUtils.findNonPeriodicRegister(periodicRegister.getCompany());
            } else {
                preliminaryRegister = null;
            }
            setStatus(CompanyRegistersPanel.NEW_PERIODIC);
        } else {
            preliminaryRegister = newRegister;

            // Mirror of the branch above: the company's single periodic register becomes the
            // partner; otherwise the partner is cleared.
            final int count = ExaminationUtils.countPeriodicRegisters(company);
            if (count == 1)
                periodicRegister = ExaminationUtils.findPeriodicRegister(preliminaryRegister.getCompany());
            else {
                periodicRegister = null;
            }
            setStatus(CompanyRegistersPanel.NEW_EXAM);
        }
        // The buttons and the label read the new status and registers set above, so they come
        // after the assignments.
        reloadTable();
        updateButtonStates();
        updateInfoLabel();
        HibernateUtil.closeSession();
    }

    // Считывает информацию об организации и списке и отображает на панели
    public void updateInfoLabel() {
        // Without a company, only the red warning is shown, whatever the status.
        if (company == null) {
            infoLabel.setText("<font color='red'>Не выбрана организация</font>");
            return;
        }
        // For a status other than NEW_EXAM and NEW_PERIODIC, neither branch runs and the label
        // keeps its previous text.
        if (status == CompanyRegistersPanel.NEW_EXAM) {
            if (preliminaryRegister == null) {
                infoLabel.setText(new StringBuilder("<b>Организация:</b> ")
                    .append(company.getCompanyName())
                    .append(". <font color='red'>Не выбран список")
                    .append("</font>").toString());
                return;
            } else {
                String regName;
                // A preliminary register without a name is shown under the fixed caption, with no
                // bold list-name part.
                if (preliminaryRegister.getRegisterName() == null)
                    regName = "Предварительные осмотры";
                else
                    regName = new StringBuilder("<b>Название списка:</b> ")
                        .append(preliminaryRegister.getRegisterName()).toString();
                infoLabel.setText(new StringBuilder("<b>Организация:</b> ")
                    .append(company.getCompanyName())
                    .append(". ")
                    .append(regName).toString());
                return;
            }
        } else if (status == CompanyRegistersPanel.NEW_PERIODIC) {
            if (periodicRegister == null) {
                infoLabel.setText(new StringBuilder("<b>Организация:</b> ")
                    .append(company.getCompanyName())
                    .append(". <font color='red'>Не выбран список")
                    .append("</font>").toString());
                return;
            } else {
                // The periodic branch has no such fallback; the register name is appended exactly
                // as returned.
                infoLabel.setText(new StringBuilder("<b>Организация:</b> ")
                    .append(company.getCompanyName())
                    .append(". <b>Название списка:</b> ")
                    .append(periodicRegister.getRegisterName()).toString());
                return;
            }
        }
    }

    // Переключает между предварительными и периодическими осмотрами
    private void toggleStatus() {
        // Flips to the other kind instead of reading which radio was clicked. Example: status is
        // NEW_EXAM, the user clicks the periodic radio, its listener sees it selected and calls
        // here, and status becomes NEW_PERIODIC.
        switch (status) {
            case CompanyRegistersPanel.NEW_EXAM:
                status = CompanyRegistersPanel.NEW_PERIODIC;
                break;
            case CompanyRegistersPanel.NEW_PERIODIC:
                status = CompanyRegistersPanel.NEW_EXAM;
                break;
            // Any other status stays unchanged, yet the reload and the refreshes below still run.
            default:
                break;
        }
        reloadTable();
        updateButtonStates();
        updateInfoLabel();
        // Code 43 is sent after the panel has refreshed, the same code the register picker handler
        // sends.
        observer.action(43);
        HibernateUtil.closeSession();
    }

    // Определяет, является ли список периодическим:
    private static boolean isPeriodic(final RegisterExaminations newRegister) {
        // A null periodic flag counts as not periodic.
        if (newRegister.getPeriodic() != null && newRegister.getPeriodic())
            return true;
        else
            return false;
    }

    /**
     * True only when the periodic view is active and a periodic register is set.
     */
    public final boolean isPeriodicSelected() {
        if (periodicRegister == null)
            return false;
        else if (status == CompanyRegistersPanel.NEW_PERIODIC)
            return true;
        else
            return false;
    }

    // 19 — предварительные осмотры, 20 — периодические
    public int status = -1;

    /**
     * Sets the status and mirrors it in the radio buttons; a value other than the two known
     * statuses changes no radio.
     */
    private void setStatus(final int value) {
        status = value;
        // Не даём обработчикам переключателей сменить список:
        updatingStatus = true;
        // setSelected fires the radio item listeners right away, inside this call, and
        // updatingStatus makes them ignore that event.
        if (value == CompanyRegistersPanel.NEW_PERIODIC) {
            periodicRadio.setSelected(true);
        } else if (value == CompanyRegistersPanel.NEW_EXAM) {
            preliminaryRadio.setSelected(true);
        }
        updatingStatus = false;
    }

    /**
     * Возвращает список, соответствующий текущему статусу.
     */
    public final RegisterExaminations getCurrentRegister() {
        // Returns null when the active view's register is missing or the status is unknown;
        // callers such as the add dialog receive that null.
        if (status == CompanyRegistersPanel.NEW_PERIODIC)
            return periodicRegister;
        if (status == CompanyRegistersPanel.NEW_EXAM)
            return preliminaryRegister;
        return null;
    }

    /**
     * Switches every toolbar button and the show-deleted box together; updateButtonStates then
     * narrows them down.
     */
    private void setButtonsEnabled(final boolean val) {
        addButton.setEnabled(val);
        editButton.setEnabled(val);
        transferButton.setEnabled(val);
        deleteButton.setEnabled(val);
        directionEditButton.setEnabled(val);
        copyDirectionButton.setEnabled(val);
        openExamButton.setEnabled(val);
        deleteExamButton.setEnabled(val);
        causeButton.setEnabled(val);
        invoiceButton.setEnabled(val);
        restoreButton.setEnabled(val);
        showDeletedCheckBox.setEnabled(val);
    }

    /**
     * Обновляет доступность кнопок
     */
    public void updateButtonStates() {
        // Everything starts enabled so that each call recomputes from scratch; the rules below
        // only disable.
        setButtonsEnabled(true);
        // getLevel must not return null, because it is the receiver of every equals call below.
        final Integer level = CurrentClient.getInstance().getClient().getLevel();
        // The cause button is visible only in the periodic view. A missing register for the active
        // view disables everything and stops here.
        if (status == CompanyRegistersPanel.NEW_PERIODIC) {
            causeButton.setVisible(true);
            if (periodicRegister == null) {
                setButtonsEnabled(false);
                return;
            }
        } else if (status == CompanyRegistersPanel.NEW_EXAM) {
            causeButton.setVisible(false);
            if (preliminaryRegister == null) {
                setButtonsEnabled(false);
                return;
            }
        }

        // Specialists, readers and economists cannot add workers.
        if (level.equals(UserRole.SPECIALIST)
            || level.equals(UserRole.READER)
            || level.equals(UserRole.ECONOMIST))
        {
            addButton.setEnabled(false);
        }
        // Operators are in this list too, so only the remaining roles keep restore and the
        // show-deleted box.
        if (level.equals(UserRole.SPECIALIST)
            || level.equals(UserRole.OPERATOR)
            || level.equals(UserRole.READER)
            || level.equals(UserRole.ECONOMIST))
        {
            restoreButton.setEnabled(false);
            showDeletedCheckBox.setEnabled(false);
        }

        // With nothing selected, only add and the show-deleted box can stay enabled, subject to
        // the role rules above; restore is switched off at the end.
        if (table.getSelectedRow() == -1) {
            directionEditButton.setEnabled(false);
            editButton.setEnabled(false);
            openExamButton.setEnabled(false);
            deleteButton.setEnabled(false);
            copyDirectionButton.setEnabled(false);
            transferButton.setEnabled(false);
            deleteExamButton.setEnabled(false);
            causeButton.setEnabled(false);
            invoiceButton.setEnabled(false);
        } else {
            // findAny is used because a deleted row can be selected while deleted patients are
            // shown.
            final Examination e1 = ExaminationDao.findAnyExaminationById(table.getSelectedTableRow().getId());
            if (level.equals(UserRole.SPECIALIST)
                || level.equals(UserRole.READER)
                || level.equals(UserRole.ECONOMIST))
            {
                directionEditButton.setEnabled(false);
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
                copyDirectionButton.setEnabled(false);
                transferButton.setEnabled(false);
                deleteExamButton.setEnabled(false);
                causeButton.setEnabled(false);
            } else {
                // For the other roles the exam number decides. Without numberSt there is no exam
                // to delete, so deleteExam is off; with it, the cause button is off.
                if (e1.getNumberSt() == null) {
                    deleteExamButton.setEnabled(false);
                } else {
                    causeButton.setEnabled(false);
                }
            }
            if (level.equals(UserRole.ECONOMIST)) {
                openExamButton.setEnabled(false);
            }
            // Example: an operator selects a non-deleted row that has an exam number. Delete goes
            // off here, cause went off above, deleteExam stays on, and restore is already off for
            // operators.
            if ((level.equals(UserRole.CHAIRMAN)
                    || level.equals(UserRole.SPECIALIST)
                    || level.equals(UserRole.OPERATOR))
                   && e1.getNumberSt() != null)
            {
                deleteButton.setEnabled(false);
            }
            if (level.equals(UserRole.SPECIALIST)) {
                invoiceButton.setEnabled(false);
            }
            // Только восстановление, если пациент удален
            if (ExaminationUtils2.unboxBoolean(e1.getDeleted())) {
                directionEditButton.setEnabled(false);
                editButton.setEnabled(false);
                openExamButton.setEnabled(false);
                deleteButton.setEnabled(false);
                copyDirectionButton.setEnabled(false);
                transferButton.setEnabled(false);
                deleteExamButton.setEnabled(false);
                causeButton.setEnabled(false);
                invoiceButton.setEnabled(false);
                // Returning here skips the last line, so restore stays enabled only for a selected
                // deleted examination and only for the roles allowed above.
                return;
            }
        }
        // Reached with no selection or with a non-deleted selection.
        restoreButton.setEnabled(false);
    }

    /**
     * Перезагружает содержимое таблицы
     */
    public final void reloadTable() {
        // Во время инициализации таблица не загружается:
        if (initializing)
            return;

        // Clearing the field keeps it in step with the full register now being loaded.
        searchField.setText("");
        String sql = "";
        int count = 0;

        // sql stays empty and count stays 0 when the active register is missing, and the table is
        // then cleared. An unknown status leaves both empty and the table untouched.
        if (status == CompanyRegistersPanel.NEW_PERIODIC) {
            if (periodicRegister != null) {
                sql = ExaminationDao.buildExaminationQuery(periodicRegister, showDeleted);
                count = ExaminationDao.countExaminationsInRegister(periodicRegister, showDeleted);
            } else {
                table.clearTable();
            }
        } else if (status == CompanyRegistersPanel.NEW_EXAM) {
            if (preliminaryRegister != null) {
                sql = ExaminationDao.buildExaminationQuery(preliminaryRegister, showDeleted);
                count = ExaminationDao.countExaminationsInRegister(preliminaryRegister, showDeleted);
            } else {
                table.clearTable();
            }
        }
        // The filler runs only when there is a query.
        if (!sql.isEmpty()) {
            // A fresh FillerListener is installed before every load, so the counter and pendingRow
            // handling follow this load.
            table.setFillerObserver(new FillerListener());
            // The count from the separate count query goes along with the query; both are built
            // from the same register and showDeleted flag.
            table.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), sql, count);
        }
    }

    /**
     * Redraws only the selected row, from a fresh load; with no selection nothing changes.
     */
    public final void refreshSelectedRow() {
        if (table.getSelectedRow() == -1)
            return;
        final Examination e = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
        table.changeRowInTable(new ExaminationForTable(e));
    }

    /**
     * Переключается на список, в который входит медосмотр
     */
    private void selectExamination(final Examination e) {
        // Switches the panel to the register that holds e without reloading the table; search
        // fills the table itself afterwards. getRegisterExaminations must not be null.
        company = e.getRegisterExaminations().getCompany();
        // The examination's direction type, not the register's periodic flag, decides the view.
        if (e.getTypeDirection().equals(ExaminationUtils2.PRELIMINARY.intValue)) {
            preliminaryRegister = e.getRegisterExaminations();
            setStatus(CompanyRegistersPanel.NEW_EXAM);
        } else {
            periodicRegister = e.getRegisterExaminations();
            // For a non-preliminary exam, the preliminary partner is the first register in the
            // company's list, which must not be empty; selectRegister instead counts registers.
            preliminaryRegister = periodicRegister.getCompany().getRegistersExaminations().get(0);
            setStatus(CompanyRegistersPanel.NEW_PERIODIC);
        }

        updateInfoLabel();
        updateButtonStates();
    }

    private JFrame owner;

    /**
     * Ищет пациента по номеру медосмотра либо по буквам ФИО и дате рождения
     * и показывает найденную запись в таблице.
     */
    private void search() {
        // Runs on Enter in the field or on the search button.
        final String stSearch = searchField.getText().trim();
        // Blank or whitespace-only input does nothing and leaves the table as it is.
        if (stSearch.isEmpty())
            return;
        // Digits only go down the number branch. Other text, letters with a birth date among
        // them, is matched against names and birth dates.
        if (SUtil.isDigit(stSearch)) {
            // По номеру медосмотра:
            final Examination e = ExaminationDao.findExaminationByNumber(stSearch);
            // A failed lookup shows a message and closes the session before returning.
            if (e == null) {
                SUtil.Msgbox(owner, "Пациент с таким номером медосмотра не найден.");
                HibernateUtil.closeSession();
                return;
            }
            // The view switches to e's register first, then the table is overwritten with the
            // matches for the number.
            selectExamination(e);

            final PanelGradualTable tableRef = table;
            final String stNumber = e.getNumberSt();

            // The query opens its own session and transaction. It selects non-deleted examinations
            // in non-deleted registers that carry the same numberSt, ordered by id, so more than
            // one row can appear.
            final Session session = HibernateUtil.openSession();
            final Transaction tx = session.beginTransaction();
            final List list = session.createQuery(
                "select new examinations302.entities.forTable.ExaminationForTable(examination) " +
                "from Examination as examination " +
                "where " +
                "(examination.registerExaminations.deleted is null or examination.registerExaminations.deleted = false) " +
                "and " +
                "(examination.deleted is null or examination.deleted = false) " +
                "and examination.numberSt = :number " +
                "order by examination.id ")
                .setString("number", stNumber)
                .list();
            tx.commit();

            // The list from the query replaces the table's content; the session is closed at the
            // end of the method.
            tableRef.updateTable(list);

        } else {
            // По имени и дате рождения
            final Integer count = Integer.valueOf(ExaminationDao.countExaminationsByPersonText(stSearch));
            // A count of zero ends the search with a message, one match is shown directly, and
            // more than one opens a selection dialog.
            if (count.intValue() == 0) {
                SUtil.Msgbox(owner, "Пациент не найден.");
                HibernateUtil.closeSession();
                return;
            }

            // Only the first result is used, which is the single match counted above.
            if (count.intValue() == 1) {
                final Examination e1 = ExaminationDao.findExaminationsByPersonText(stSearch).get(0);
                selectExamination(e1);
                final List<TableRow> list = new ArrayList<TableRow>();
                list.add(new ExaminationForTable(e1));
                table.updateTable(list);
            } else {
                // Найдено несколько записей — выбор в диалоге:
                final PatientSelectDialog dialog = new PatientSelectDialog(owner);
                // The dialog gets both the text and the count; if nothing is accepted, the panel
                // and the table stay as they were.
                dialog.search(stSearch, count);
                if (dialog.accepted) {
                    selectExamination(dialog.selectedExamination);
                    final List<TableRow> list = new ArrayList<TableRow>();
                    list.add(new ExaminationForTable(dialog.selectedExamination));
                    table.updateTable(list);
                }
            }
        }
        // Reached after the number branch and after either outcome of the name branch.
        HibernateUtil.closeSession();
    }

    /**
     * Запрашивает подтверждение, если у кого-либо из выбранных уже начат медосмотр.
     * Возвращает true, когда можно редактировать, и false, когда нет
     */
    private boolean confirmEditing(final List<TableRow> list) {
        // Each row must be an ExaminationForTable, or the cast throws. A non-null number on any
        // row means an examination has already begun.
        boolean beginExam = false;
        for (TableRow row : list) {
            final ExaminationForTable tableRow = (ExaminationForTable) row;
            if (tableRow.getNumber() != null) {
                beginExam = true;
                break;
            }
        }
        if (beginExam) {
            String message;
            // The question text differs between one row and several rows.
            if (list.size() == 1)
                message = "У выбранного лица ";
            else
                message = "У одного или нескольких из выбранных лиц ";
            final int answer = SUtil.MsgboxQuestion(owner,
                message + "уже начат медосмотр. Редактирование направления может изменить данные. Продолжать?",
                new String[] {"Да", "Отмена"});
            // Any answer other than 1 cancels. The session is closed here because the caller
            // returns at once.
            if (answer != 1) {
                HibernateUtil.closeSession();
                return false;
            }
        }
        // Also true when no row has a number; then no question is asked.
        return true;
    }

    /**
     * Reloads every row's examination by id, one lookup per row, keeping the list order.
     */
    private static List<Examination> toExaminations(final List<TableRow> listTableRow) {
        final List<Examination> list = new ArrayList<Examination>();
        for (TableRow tableRow : listTableRow) {
            list.add(ExaminationDao.findExaminationById(tableRow.getId()));
        }
        return list;
    }

    /**
     * Groups the two view radios so that selecting one deselects the other.
     */
    private ButtonGroup radioGroup;
    private JPanel radioPanel;
    private JPanel fillerPanel;
    private JPanel spacerPanel;

    private JLabel titleLabel;
    /**
     * Public, so code outside the panel can reach the table directly.
     */
    public PanelGradualTable table;

    private JPanel toolbarPanel;
    private JButton addButton;
    private JButton editButton;
    private JButton transferButton;
    private JButton deleteButton;
    private JButton directionEditButton;
    private JButton copyDirectionButton;
    private JButton openExamButton;
    private JButton deleteExamButton;
    private JButton causeButton;
    private JButton invoiceButton;
    private JLabel countLabel;
    private JLabel directionHeader;
    private JLabel workerHeader;
    private JLabel examHeader;
    private JButton restoreButton;
    private HtmlTextPanel infoLabel;
    private JPanel listPanel;
    private JPanel searchPanel;
    private JTextField searchField;
    private JButton searchButton;
    private JButton clearSearchButton;
    private JHyperlinkButton userLabel;
    /**
     * Read-only field showing the current client.
     */
    public JTextField userField;
    private JPanel userPanel;
    private JButton selectListButton;
    private JRadioButton preliminaryRadio;
    private JRadioButton periodicRadio;
    private PopupCopy popupMenu;

    private JCheckBox showDeletedCheckBox;

    /**
     * Builds the components and lays them out with GridBagLayout. On the panel's grid, the title
     * and the user panel sit in row 0, the radios in row 1, search and list info from row 2, the
     * show-deleted box in row 3, the toolbar in row 4 and the table in row 6.
     */
    private void initComponents() {
        radioGroup = new ButtonGroup();
        popupMenu = new PopupCopy();
        titleLabel = new JLabel();
        table = new PanelGradualTable();
        toolbarPanel = new JPanel();
        addButton = new JButton();
        editButton = new JButton();
        transferButton = new JButton();
        deleteButton = new JButton();
        directionEditButton = new JButton();
        copyDirectionButton = new JButton();
        openExamButton = new JButton();
        deleteExamButton = new JButton();
        causeButton = new JButton();
        invoiceButton = new JButton();
        countLabel = new JLabel();
        workerHeader = new JLabel();
        directionHeader = new JLabel();
        examHeader = new JLabel();
        restoreButton = new JButton();
        searchPanel = new JPanel();
        searchField = new JTextField();
        searchButton = new JButton();
        clearSearchButton = new JButton();
        userPanel = new JPanel();
        userLabel = new JHyperlinkButton();
        userField = new JTextField();
        listPanel = new JPanel();
        infoLabel = new HtmlTextPanel();
        selectListButton = new JButton();
        spacerPanel = new JPanel();
        radioPanel = new JPanel();
        preliminaryRadio = new JRadioButton();
        periodicRadio = new JRadioButton();
        fillerPanel = new JPanel();
        showDeletedCheckBox = new JCheckBox();

        // Minimum and preferred size are both 1005 by 673 pixels.
        setMinimumSize(new Dimension(1005, 673));
        setPreferredSize(new Dimension(1005, 673));
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent evt) {
            }
        });
        setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 20));
        titleLabel.setText("Список контингента работников");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 61;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 10, 0);
        add(titleLabel, gridBagConstraints);

        // In row 6 with both weights at 1.0, the table takes all the extra space when the panel
        // grows.
        table.setMinimumSize(new Dimension(400, 470));
        table.setPreferredSize(new Dimension(400, 470));
        table.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent evt) {
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 1);
        add(table, gridBagConstraints);

        toolbarPanel.setMinimumSize(new Dimension(50, 61));
        toolbarPanel.setPreferredSize(new Dimension(50, 61));
        toolbarPanel.setLayout(new GridBagLayout());

        addButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/personAdd_32.png")));
        addButton.setToolTipText("Добавить работника");
        addButton.setMinimumSize(new Dimension(45, 41));
        addButton.setPreferredSize(new Dimension(45, 41));
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // The dialog starts on its person search page with the register of the active
                // view, which may be null.
                final RegisterExaminationDialog dlg = new RegisterExaminationDialog(owner);
                dlg.registerExaminations = getCurrentRegister();
                dlg.personSearchPanel.refresh();
                dlg.showPanel(dlg.personSearchPanel);
                dlg.setButtonTexts("", "Далее");
                // Код 200 остаётся, если диалог закрыт без результата
                dlg.resultCode = 200;
                dlg.setVisible(true);
                // Codes set by the dialog: 210 adds the new row to the current table and selects
                // it; 220 moves the panel to the new examination's register.
                if (dlg.resultCode != 200) {
                    final Examination e = dlg.examination;
                    if (dlg.resultCode == 210) {
                        table.insertToTableAndSelectNewRec(new ExaminationForTable(e));
                    } else if (dlg.resultCode == 220) {
                        // Переходим на список, в который попал новый медосмотр
                        if (e.getTypeDirection().equals(ExaminationUtils2.PRELIMINARY.intValue)) {
                            preliminaryRegister = e.getRegisterExaminations();
                            setStatus(CompanyRegistersPanel.NEW_EXAM);
                        } else {
                            periodicRegister = e.getRegisterExaminations();
                            // get(0) takes the company's first register as the preliminary
                            // partner.
                            preliminaryRegister = periodicRegister.getCompany().getRegistersExaminations().get(0);
                            setStatus(CompanyRegistersPanel.NEW_PERIODIC);
                        }

                        // Строка выделится после загрузки таблицы; она строится до перезагрузки,
                        // которая закрывает сессию медосмотра
                        pendingRow = new ExaminationForTable(e);
                        // The buttons and label follow for the new register, and the row is
                        // reselected when the filler reports 1000.
                        reloadTable();
                        updateButtonStates();
                        updateInfoLabel();
                    }
                }
                // Every path, a cancelled dialog included, ends here.
                HibernateUtil.closeSession();
            }});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(addButton, gridBagConstraints);

        editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/personEdit_32.png")));
        editButton.setToolTipText("Редактировать паспортные данные");
        editButton.setMinimumSize(new Dimension(45, 41));
        editButton.setPreferredSize(new Dimension(45, 41));
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Passport data is edited through the person dialog, using the person of the
                // selected row's examination.
                if (table.getSelectedRow() == -1)
                    return;

                final PersonSelectionDialog cp = new PersonSelectionDialog(owner);
                final Examination e = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
                cp.showPerson(e.getPerson());
                if (cp.confirmed) {
                    // The cost saver runs before the save, and only when the dialog reports a
                    // change, with the age of the new birth date. The row is redrawn on any
                    // confirmation.
                    if (cp.periodic) {
                        e.setAge(ExaminationUtils2.getExamineeAge(e));
                        new ExaminationBuilder(e).save();
                        ExaminationDao.saveExamination(e);
                    }
                    table.changeRowInTable(new ExaminationForTable(e));
                }
                HibernateUtil.closeSession();
            }});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(editButton, gridBagConstraints);

        transferButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/personTransfer.png")));
        transferButton.setToolTipText("Перенести работника в другой список");
        transferButton.setMinimumSize(new Dimension(45, 41));
        transferButton.setPreferredSize(new Dimension(45, 41));
        transferButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (table.getSelectedRow() == -1)
                    return;
                final CompanyPickerDialog d = new CompanyPickerDialog(owner);
                // The picker's edit button is disabled, so here the dialog can only choose a
                // register.
                d.editButton.setEnabled(false);
                // The picker opens with the current status and register pair.
                d.open(status, preliminaryRegister, periodicRegister);
                if (d.confirmed) {
                    final RegisterExaminations rs = d.selectedRegister;
                    final TableRow recordRow = table.getSelectedTableRow();
                    final Examination e = ExaminationDao.findExaminationById(recordRow.getId());
                    // A null periodic flag counts as preliminary, as in isPeriodic.
                    final boolean isPeriodic = rs.getPeriodic() != null && rs.getPeriodic();
                    if (isPeriodic) {
                        e.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
                    } else {
                        e.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);
                    }
                    // Type and register change together and are saved before the view switches.
                    e.setRegisterExaminations(rs);
                    ExaminationDao.saveExamination(e);
                    // The row is built from the saved examination before selectRegister reloads;
                    // FillerListener selects it in the target register once the load reports 1000.
                    pendingRow = new ExaminationForTable(e);
                    selectRegister(rs);
                }
                HibernateUtil.closeSession();
            }});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(transferButton, gridBagConstraints);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/delete.png")));
        deleteButton.setToolTipText("Удалить работника из списка");
        deleteButton.setMinimumSize(new Dimension(45, 41));
        deleteButton.setPreferredSize(new Dimension(45, 41));
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                final List<TableRow> list;
                // answer stays 0 unless a question is asked, and only 1 goes on.
                int answer = 0;
                if (table.getSelectedRow() == -1)
                    return;
                else {
                    list = table.getSelectedTableRows();
                    // One row gets a short question; several rows get their count in the text, so
                    // three selected rows put 3 in the message.
                    if (table.getSelectedTableRows().size() == 1)
                        answer = SUtil.MsgboxQuestion(owner,
                            "Запись будет удалена. Продолжать?", new String[] {"Да", "Отмена"});
                    else if (table.getSelectedTableRows().size() > 1)
                        answer = SUtil.MsgboxQuestion(owner,
                            "Будет удалено следующее количество записей: " +
                            Integer.toString(table.getSelectedTableRows().size()) +
                            ". Продолжать?", new String[] {"Да", "Отмена"});
                }

                if (answer == 1) {
                    // Записи помечаются удаленными:
                    for (TableRow row : list) {
                        final Examination e = ExaminationDao.findExaminationById(row.getId());
                        // Deletion only sets the deleted flag; the record stays and can be
                        // restored.
                        e.setDeleted(Boolean.TRUE);
                        ExaminationDao.saveExamination(e);
                        // While deleted patients are shown, the row stays and is redrawn with its
                        // new flag; otherwise it leaves the table.
                        if (showDeleted)
                            table.changeRowInTable(new ExaminationForTable(e));
                        else
                            table.deleteFromTable(row);
                    }
                }
                HibernateUtil.closeSession();
            }});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(deleteButton, gridBagConstraints);

        directionEditButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/direct_edit.png")));
        directionEditButton.setToolTipText("Добавить/редактировать направление");
        directionEditButton.setMinimumSize(new Dimension(45, 41));
        directionEditButton.setPreferredSize(new Dimension(45, 41));
        directionEditButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (table.getSelectedRow() == -1)
                    return;
                final List<TableRow> list = table.getSelectedTableRows();
                // If any row has a begun examination and the user declines, nothing opens;
                // confirmEditing has already closed the session.
                if (!confirmEditing(list)) {
                    return;
                }

                // The dialog receives freshly loaded examinations for all selected rows.
                final ExaminationDialog dlg = new ExaminationDialog(owner);
                dlg.showExaminations(toExaminations(list));
                // After a save, each returned examination is saved one at a time, and all their
                // rows are redrawn in a single call.
                if (dlg.saved) {
                    final List<TableRow> list1 = new ArrayList<TableRow>();
                    for (Examination item : dlg.examinations) {
                        final Examination e = item;
                        ExaminationDao.saveExamination(e);
                        list1.add(new ExaminationForTable(e));
                    }
                    table.changeRowsInTable(list1);
                }
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(directionEditButton, gridBagConstraints);

        copyDirectionButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/direct_add_copy.png")));
        copyDirectionButton.setToolTipText("Создать направление на основе существующего");
        copyDirectionButton.setMinimumSize(new Dimension(45, 41));
        copyDirectionButton.setPreferredSize(new Dimension(45, 41));
        copyDirectionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (table.getSelectedRow() == -1)
                    return;
                // Same flow as the direction editor, but the dialog creates a direction from the
                // selected ones; the dialog object is built before the confirmation and dropped on
                // cancel.
                final CreateDirectionDialog dlg = new CreateDirectionDialog(owner);
                final List<TableRow> list = table.getSelectedTableRows();
                if (!confirmEditing(list)) {
                    return;
                }

                // openWith gets the freshly loaded examinations.
                dlg.openWith(toExaminations(list));
                if (dlg.saved) {
                    final List<TableRow> list1 = new ArrayList<TableRow>();
                    for (Examination item : dlg.examinations) {
                        final Examination e = item;
                        ExaminationDao.saveExamination(e);
                        list1.add(new ExaminationForTable(e));
                    }
                    table.changeRowsInTable(list1);
                }
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(copyDirectionButton, gridBagConstraints);

        openExamButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit_passport.png")));
        openExamButton.setToolTipText("Открыть медосмотр");
        openExamButton.setMinimumSize(new Dimension(45, 41));
        openExamButton.setPreferredSize(new Dimension(45, 41));
        openExamButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (table.getSelectedRow() == -1)
                    return;
                // Table rows are ExaminationForTable, whose direction flag is read below.
                final ExaminationForTable row = (ExaminationForTable) table.getSelectedTableRow();
                final Examination e = ExaminationDao.findExaminationById(row.getId());
                final Client cl = CurrentClient.getInstance().getClient();
                // The CREATE_CARD_SPECIALISTS setting is read as text with a default of false;
                // Boolean.parseBoolean turns anything except true, in any letter case, into false.
                final boolean createCardBySpecialists = Boolean.parseBoolean(
                    ExaminationDao.getAnyDataTextOrDefault("CREATE_CARD_SPECIALISTS", "false"));

                // && binds tighter than ||, so a reader is stopped whenever the exam has no
                // number, while a specialist is stopped only when the setting is off. Example:
                // setting true, no numberSt, a specialist passes and a reader is stopped.
                if ((!createCardBySpecialists
                        && cl.getLevel().equals(UserRole.SPECIALIST)
                        || cl.getLevel().equals(UserRole.READER))
                    && e.getNumberSt() == null)
                {
                    SUtil.Msgbox(owner, "У пациента отсутствует медосмотр! Для вашего уровня не предусмотрено его заведение");
                    return;
                }

                // The observer does the actual opening on code 14; without a direction only a
                // message is shown.
                if (row.isIsHasDirect()) {
                    observer.action(14);
                    return;
                }
                SUtil.Msgbox(owner, "Нет направления на медицинский осмотр");
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(openExamButton, gridBagConstraints);

        deleteExamButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/delete_passport.png")));
        deleteExamButton.setToolTipText("Удалить медосмотр");
        deleteExamButton.setMinimumSize(new Dimension(45, 41));
        deleteExamButton.setPreferredSize(new Dimension(45, 41));
        deleteExamButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (table.getSelectedRow() == -1)
                    return;
                // The examination is loaded again rather than taken from the row.
                final Examination e = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
                // Медосмотр с заполненными результатами удалить нельзя:
                if (!ExaminationUtils2.hasResults(e)) {
                    // Removing an exam clears its issue date and both numbers and keeps the rest
                    // of the record; updateButtonStates disables this button when numberSt is
                    // null.
                    e.setDateIssued(null);
                    e.setNumberSt(null);
                    e.setNumber(null);
                    ExaminationDao.saveExamination(e);
                    table.changeRowInTable(new ExaminationForTable(e));
                } else {
                    SUtil.Msgbox(owner, "Значительная часть граф медосмотра уже заполнена. Удаление невозможно.");
                }
                HibernateUtil.closeSession();
            }});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(deleteExamButton, gridBagConstraints);

        causeButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/cause_passport.png")));
        causeButton.setToolTipText("Причина непрохождения медосмотра");
        causeButton.setMinimumSize(new Dimension(45, 41));
        causeButton.setPreferredSize(new Dimension(45, 41));
        causeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (table.getSelectedRow() == -1)
                    return;
                final Examination e = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
                final PassageReasonDialog dlg = new PassageReasonDialog(owner);
                dlg.exam = e;
                // The stored non-passage reason is used directly as the combo box index; null
                // shows no selection.
                if (e.getNonPassage() != null)
                    dlg.reasonComboBox.setSelectedIndex(e.getNonPassage());
                else
                    dlg.reasonComboBox.setSelectedIndex(-1);
                // isApply is reset before showing, so only a dialog that applies sets it true.
                dlg.isApply = false;
                dlg.setVisible(true);
                // The row is redrawn and the session closed only when a reason was applied.
                if (dlg.isApply) {
                    table.changeRowInTable(new ExaminationForTable(e));
                    HibernateUtil.closeSession();
                }
            }});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 12;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        toolbarPanel.add(causeButton, gridBagConstraints);

        invoiceButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/invoice_32.png")));
        invoiceButton.setToolTipText("Счет на оплату");
        invoiceButton.setMinimumSize(new Dimension(45, 41));
        invoiceButton.setPreferredSize(new Dimension(45, 41));
        invoiceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (table.getSelectedRow() == -1)
                    return;
                // The invoice dialog gets the freshly loaded examination of the selected row.
                final Examination e = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
                final InvoiceDialog dia = new InvoiceDialog(owner);
                dia.showExamination(e);
                HibernateUtil.closeSession();
            }});

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 14;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        toolbarPanel.add(invoiceButton, gridBagConstraints);

        countLabel.setFont(new Font("Tahoma", 1, 12));
        countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        countLabel.setMinimumSize(new Dimension(40, 20));
        countLabel.setPreferredSize(new Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        // Row counter written by FillerListener, placed at the bottom right of the toolbar.
        gridBagConstraints.gridx = 16;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(0, 25, 1, 5);
        toolbarPanel.add(countLabel, gridBagConstraints);

        workerHeader.setBackground(new Color(204, 204, 255));
        workerHeader.setFont(new Font("Tahoma", 0, 12));
        workerHeader.setHorizontalAlignment(SwingConstants.CENTER);
        workerHeader.setText("Работник");
        workerHeader.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        workerHeader.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        // The toolbar puts worker buttons in columns 0 to 4, direction buttons in 7 and 8, exam
        // buttons from 9 to 14 and the counter in 16. The three headers span columns 0-5, 6-8 and
        // 9-16, so each header sits over its group of buttons.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 154;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        toolbarPanel.add(workerHeader, gridBagConstraints);

        directionHeader.setBackground(new Color(204, 204, 255));
        directionHeader.setFont(new Font("Tahoma", 0, 12));
        directionHeader.setHorizontalAlignment(SwingConstants.CENTER);
        directionHeader.setText("Направление");
        directionHeader.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        directionHeader.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 358;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // The -1 left inset overlaps this header's border with its neighbour's, so the two 1-pixel
        // line borders meet as one line.
        gridBagConstraints.insets = new Insets(0, -1, 0, 0);
        toolbarPanel.add(directionHeader, gridBagConstraints);

        examHeader.setBackground(new Color(204, 204, 255));
        examHeader.setFont(new Font("Tahoma", 0, 12));
        examHeader.setHorizontalAlignment(SwingConstants.CENTER);
        examHeader.setText("Медосмотр");
        examHeader.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        examHeader.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 282;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, -1, 0, 1);
        toolbarPanel.add(examHeader, gridBagConstraints);

        restoreButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/restore.png")));
        restoreButton.setToolTipText("Восстановить");
        restoreButton.setMinimumSize(new Dimension(45, 41));
        restoreButton.setPreferredSize(new Dimension(45, 41));
        restoreButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // This guard checks for a null selected row instead of index -1.
                if (table.getSelectedTableRow() == null)
                    return;
                // Ищем среди всех записей, включая удаленные
                final Examination e = ExaminationDao.findAnyExaminationById(table.getSelectedTableRow().getId());
                // Clearing the flag undoes the soft delete, and the redrawn row stays in the
                // table.
                e.setDeleted(Boolean.FALSE);
                ExaminationDao.saveExamination(e);
                table.changeRowInTable(new ExaminationForTable(e));
            }});
        gridBagConstraints = new GridBagConstraints();
        // Restore sits in column 4, next to delete, with 5 pixels of space on its right.
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        toolbarPanel.add(restoreButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(toolbarPanel, gridBagConstraints);

        searchPanel.setMinimumSize(new Dimension(370, 23));
        searchPanel.setPreferredSize(new Dimension(375, 23));
        searchPanel.setLayout(new GridBagLayout());

        searchField.setFont(new Font("Tahoma", 0, 12));
        searchField.setComponentPopupMenu(popupMenu);
        // Pressing Enter in the field runs the same search as the button.
        searchField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                search();
            }});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 264;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 1);
        searchPanel.add(searchField, gridBagConstraints);

        searchButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/personSearch_18.png")));
        searchButton.setToolTipText("Найти");
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                search();
            }});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = -1;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        searchPanel.add(searchButton, gridBagConstraints);

        clearSearchButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/refresh.png")));
        clearSearchButton.setToolTipText("Очистить строку поиска");
        clearSearchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // reloadTable clears the field again and reloads the whole active register.
                searchField.setText("");
                reloadTable();
                HibernateUtil.closeSession();
            }});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        searchPanel.add(clearSearchButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new Insets(0, 10, 0, 2);
        add(searchPanel, gridBagConstraints);

        userPanel.setLayout(new GridBagLayout());

        userLabel.setText("Пользователь");
        userLabel.setFont(new Font("Tahoma", 1, 12));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        userPanel.add(userLabel, gridBagConstraints);

        // Not editable; its text is set by the constructor, setVisible and the login handler.
        userField.setEditable(false);
        userField.setFont(new Font("Tahoma", 0, 13));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 224;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        userPanel.add(userField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // The user panel shares row 0 with the title, spanning columns 1 to 3 and aligned right.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(userPanel, gridBagConstraints);

        listPanel.setMinimumSize(new Dimension(450, 70));
        listPanel.setPreferredSize(new Dimension(450, 70));
        listPanel.setLayout(new GridBagLayout());

        // HTML panel that updateInfoLabel fills.
        infoLabel.setMinimumSize(new Dimension(10, 10));
        infoLabel.setPreferredSize(new Dimension(10, 10));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 1);
        listPanel.add(infoLabel, gridBagConstraints);

        selectListButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png")));
        selectListButton.setToolTipText("Выбрать список");
        selectListButton.setMinimumSize(new Dimension(31, 31));
        selectListButton.setPreferredSize(new Dimension(31, 31));
        selectListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Диалог выбора списка
                final CompanyPickerDialog dlg = new CompanyPickerDialog(owner);
                // On confirm, the chosen register is selected and code 43 is sent. An edit request
                // sends code 45 and returns before the session is closed. A plain cancel only
                // closes the session.
                dlg.open(status, preliminaryRegister, periodicRegister);
                if (dlg.confirmed) {
                    selectRegister(dlg.selectedRegister);
                    observer.action(43);
                } else if (dlg.editRequested) {
                    observer.action(45);
                    return;
                }
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        listPanel.add(selectListButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(listPanel, gridBagConstraints);

        spacerPanel.setMinimumSize(new Dimension(20, 12));
        spacerPanel.setPreferredSize(new Dimension(0, 12));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.weightx = 0.4;
        add(spacerPanel, gridBagConstraints);

        radioPanel.setMinimumSize(new Dimension(500, 27));
        radioPanel.setPreferredSize(new Dimension(500, 27));
        radioPanel.setLayout(new GridBagLayout());

        preliminaryRadio.setFont(new Font("Tahoma", 0, 14));
        preliminaryRadio.setText("Предварительные осмотры");
        // Item listeners fire for the deselected radio as well as the selected one; only a newly
        // selected radio, outside setStatus, toggles the view.
        preliminaryRadio.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent evt) {
                if (preliminaryRadio.isSelected() && !updatingStatus) {
                    toggleStatus();
                }
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        radioPanel.add(preliminaryRadio, gridBagConstraints);

        periodicRadio.setFont(new Font("Tahoma", 0, 14));
        periodicRadio.setText("Периодические осмотры");
        periodicRadio.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent evt) {
                if (periodicRadio.isSelected() && !updatingStatus) {
                    toggleStatus();
                }
            }
        });
        periodicRadio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        radioPanel.add(periodicRadio, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        radioPanel.add(fillerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        add(radioPanel, gridBagConstraints);

        showDeletedCheckBox.setFont(new Font("Tahoma", 0, 12));
        showDeletedCheckBox.setText("Показывать удаленных пациентов");
        showDeletedCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // После перезагрузки таблицы выделение вернется на текущую строку
                showDeleted = showDeletedCheckBox.isSelected();
                // The showDeleted flag is set first because the query is built from it.
                // getSelectedTableRow may return null, and then nothing is reselected after the
                // reload.
                pendingRow = table.getSelectedTableRow();
                reloadTable();
            }});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(7, 10, 0, 5);
        add(showDeletedCheckBox, gridBagConstraints);

        // Nine column titles and nine widths in the same order; the widths add up to 1003 pixels,
        // just under the panel's 1005.
        table.createTableModel(new String[] {"Работник",
                            "Дата рожд.",
                            "Профессия",
                            "Подразделение",
                            "Вредности",
                            "Карта №",
                            "Противопоказ-я",
                            "Группа",
                            "Выдано"},
            new Integer[] {142, 70, 120, 120, 205, 70, 121, 70, 85}
        );
        table.useDefaultSorter();

        // The selection, double-click and rendering hooks go on the inner table once its model
        // exists.
        table.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        table.getTable().addMouseListener(new DoubleClickListener());
        table.getTable().setDefaultRenderer(Object.class, new StatusCellRenderer(ExaminationListPanel.class));

        // Clicking the user label sends LINK_USER to UserChangeListener, which opens the login
        // dialog.
        userLabel.prepareLabel(new UserChangeListener(), "LINK_USER");
    }
}

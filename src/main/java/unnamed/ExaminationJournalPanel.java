/*
 * A Swing panel that lists medical examinations for one day or one calendar month, filtered by one
 * of two kinds of date, and acts on the rows the user selects. The fields dateInterval and
 * dateType hold the period mode and the date kind. setDateInterval and setDateType set them and
 * switch the visible controls. reloadTable reads both fields and the date controls, builds an HQL
 * query and a row count through ExaminationDao, and passes them to the gradual table filler;
 * ResultCountObserver then keeps the count label current. Selection changes run
 * updateButtonStates, which enables the toolbar by the user's role and the selected record's
 * deleted flags. Most handlers load entities by row id, open a dialog, save, refresh the affected
 * rows and close the Hibernate session.
 */
package unnamed;

import examinations302.entities.Client;
import examinations302.entities.Examination;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.forTable.ExaminationJournalForTable;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.JHyperlinkButton;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.ToupleTwo;
import ru.medsoftpro.util.table.TableRow;

/**
 * The panel implements ExamTableUtil.MainPanel, which is where the overridden refreshOnReturn
 * comes from. The owner frame is the parent of every dialog the panel opens. The InterformListener
 * passed in is told about events the surrounding form must handle.
 */
public class ExaminationJournalPanel extends javax.swing.JPanel implements ExamTableUtil.MainPanel {

    /**
     * True only while the constructor runs. Setting the month and year combos there fires their
     * action handlers, which call reloadTable; this flag makes those calls return at once, before
     * the period has been fully set up.
     */
    private boolean initializing = false;
    /**
     * Set only inside applyExaminationDate, around its two combo changes. While it is true the
     * month and year handlers skip reloadTable, so moving both combos does not reload the table or
     * clear the search field and replace the search results.
     */
    private boolean suppressComboEvents = false;
    /**
     * The surrounding form's listener. It receives the code 27 after the user changes in
     * LINK_USER, and the code 30 when the open-examination button finds a direction on the
     * selected row.
     */
    private InterformListener observer;
    // 15 - по дате начала медосмотра, 17 - по дате заключения
    private void setDateType(int dt) {
        // The value is stored before it is checked, so the else branch must overwrite it. For
        // example, the -1 that the constructor gets when no preference is saved ends here as
        // dateType 15, with the start-date label.
        this.dateType = dt;
        if (dt == 15) {
            dateTypeLabel.setText("По дате начала медосмотра");
        }
        else if (dt == 17){
            dateTypeLabel.setText("По дате заключения");
        }
        else {
            dateTypeLabel.setText("По дате начала медосмотра");
            this.dateType = 15;
        }
    }
    // 10 - за день, 13 - за месяц
    private void setDateInterval(int di) {
        // Stored first and corrected below, as in setDateType. After this method returns,
        // dateInterval is 10 or 13, and these are the two values reloadTable and the navigation
        // handlers branch on.
        this.dateInterval = di;
        if (dateInterval == 10) {
            // Day mode shows the date field and its calendar button and hides both combos. All
            // four controls share one cell of periodPanel, so only one group may be visible at a
            // time.
            dateField.setVisible(true);
            dateButton.setVisible(true);
            monthComboBox.setVisible(false);
            yearComboBox.setVisible(false);
            periodLabel.setText("За день");
        }
        else if (dateInterval == 13) {
            dateField.setVisible(false);
            dateButton.setVisible(false);
            monthComboBox.setVisible(true);
            yearComboBox.setVisible(true);
            periodLabel.setText("За месяц");
        }
        else {
            dateField.setVisible(true);
            dateButton.setVisible(true);
            monthComboBox.setVisible(false);
            yearComboBox.setVisible(false);
            periodLabel.setText("За день");
            this.dateInterval = 10;
        }
    }
    /**
     * Installed by reloadTable as the filler's observer. Each callback sets the count label from
     * the size of the model's current list, so the number follows the rows as they load. When the
     * argument is the Integer 1000 and pendingSelectedRow is set, that row is selected once and
     * the field is cleared, so it is not selected again. The argument is cast to Integer, so the
     * filler must pass an Integer.
     */
    final class ResultCountObserver implements InterformListener{
        @Override
        public void action(Object arg) {
            countLabel.setText(Integer.toString(examinationTable.getTable().getObjectTableModel().getList().size()));
            if ((Integer)arg == 1000 && pendingSelectedRow != null) {
                examinationTable.setSelectedRow(pendingSelectedRow);
                pendingSelectedRow = null;
            }
        }
    }
    /**
     * The order of steps matters. initComponents must create the components before the table
     * model, the listeners and the saved modes touch them. initializing must be true before any
     * combo selection fires a handler.
     */
    public ExaminationJournalPanel(JFrame owner, InterformListener observer) {
        this.owner = owner;
        initializing = true;
        this.observer = observer;
        initComponents();
        // The nine column titles and the nine widths match by position. A new column needs an
        // entry in both arrays.
        examinationTable.createTableModel(new String[]{"Работник", "Дата рожд.", "Организация", "Список", "Тип", "Вредности", "Карта №", "Выдан", "Закл. от"}, new Integer[]{130, 70, 190, 230, 55, 96, 70, 70, 77});
        examinationTable.useDefaultSorter();
        // Every selection change recomputes which buttons are enabled and then closes the session;
        // see ExaminationSelectionListener.
        examinationTable.getTable().getSelectionModel().addListSelectionListener(new ExaminationJournalPanel.ExaminationSelectionListener());
        examinationTable.getTable().addMouseListener(new ExaminationJournalPanel.ExaminationDoubleClickHandler());
        // The renderer is registered for Object, so it is the default for every column whose class
        // does not have a more specific renderer.
        examinationTable.getTable().setDefaultRenderer(java.lang.Object.class, new StatusCellRenderer(ExaminationJournalPanel.class));
        // All three link labels get their own LinkActionListener, and they are told apart only by
        // the key string given here. LinkActionListener.action compares the parameter against the
        // same three literals.
        userLinkLabel.prepareLabel(new ExaminationJournalPanel.LinkActionListener(), "LINK_USER");
        typeLinkLabel.prepareLabel(new ExaminationJournalPanel.LinkActionListener(), "LINK_TYPE");
        dateTypeLinkLabel.prepareLabel(new ExaminationJournalPanel.LinkActionListener(), "LINK_TYPE_DATE");
        // The saved period mode is read under the keys shown, with -1 as the default.
        // setDateInterval turns -1 or any other unknown value into day mode.
        int savedDateInterval = PreferenceStore.getIntOrDefault("bQ", "status", -1);
        setDateInterval(savedDateInterval);
        int savedDateType = PreferenceStore.getIntOrDefault("bQ", "statusTypeDate", -1);
        setDateType(savedDateType);
        CurrentClient currentClient = CurrentClient.getInstance();
        // Shows the logged-in client's string form. setVisible and the LINK_USER branch refresh
        // the field again later.
        userField.setText(currentClient.getClient().toString());
        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // Year items are strings, so the year is converted before selection. The list runs on to
        // the current year.
        for (int y = 2026; y <= calendar.get(Calendar.YEAR); y++) yearComboBox.addItem(Integer.toString(y));
        // For a combo box that is not editable, setSelectedItem with a value that is not in its
        // list leaves the current selection as it is. The loop above exists so that the current
        // year is in the list.
        yearComboBox.setSelectedItem(Integer.toString(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, and the month model starts at January, so the index maps
        // directly. For example, March gives 2, which selects the third item.
        monthComboBox.setSelectedIndex(calendar.get(Calendar.MONTH));
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // dateField holds text in the default locale's MEDIUM format. reloadTable and
        // shiftDateByDays parse this text back with SUtil, so every writer of the field uses the
        // same DateFormat style.
        dateField.setValue(dateFormat.format(d));
        // The same HTML help text goes on the search field and the search button. It describes the
        // inputs search() accepts: an examination number, or initials and name parts optionally
        // followed by a birth date.
        searchField.setToolTipText("<html>Введите номер медосмотра или первые<br/> буквы фамилии, имени, отчества и дату рождения без<br/> разделителей. Например если вы ищете Иванова<br/> Андрея Михайловича, 21.03.1989 г.р. с номером<br/> медосмотра 1000, то вы можете ввести<br/> такие варианты: '1000', 'иам21031989', 'и',<br/> 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'</html>");
        searchButton.setToolTipText("<html>Введите номер медосмотра или первые<br/> буквы фамилии, имени, отчества и дату рождения без<br/> разделителей. Например если вы ищете Иванова<br/> Андрея Михайловича, 21.03.1989 г.р. с номером<br/> медосмотра 1000, то вы можете ввести<br/> такие варианты: '1000', 'иам21031989', 'и',<br/> 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'</html>");
        // From here on reloadTable runs normally. The constructor itself starts no query, so the
        // table stays empty until the first reloadTable after construction.
        initializing = false;
    }
    @Override
    public void setVisible(boolean v) {
        if (v) {
            CurrentClient currentClient = CurrentClient.getInstance();
            userField.setText(currentClient.getClient().toString());
        }
        super.setVisible(v);
    }
    @Override
    public final void refreshOnReturn() {
        if (examinationTable.getSelectedRow() != -1) {
            Examination examination = ExaminationDao.findExaminationById(examinationTable.getSelectedTableRow().getId());
            examinationTable.changeRowInTable(new ExaminationJournalForTable(examination));
        }
    }
    /**
     * Returns null when no row is selected. Otherwise it returns a freshly loaded entity for the
     * lead selected row, not the table's row object.
     */
    public final Examination getSelectedExamination() {
        if (examinationTable.getSelectedRow() == -1)
            return null;
        return ExaminationDao.findExaminationById(examinationTable.getSelectedTableRow().getId());
    }
    /**
     * With no selection the result is null, not an empty list. Otherwise each selected row gives
     * one entity, loaded by its own lookup, in the order getSelectedTableRows returns them.
     */
    public final List<Examination> getSelectedExaminations() {
        if (examinationTable.getSelectedRow() == -1)
            return null;
        List<TableRow> rows = examinationTable.getSelectedTableRows();

        final List<Examination> examinations = new ArrayList<Examination>();
        for (TableRow tr : rows) {
            Examination examination = ExaminationDao.findExaminationById(tr.getId());
            examinations.add(examination);
        }
        return examinations;
    }

    /**
     * Enables all nine action buttons. updateButtonStates calls it first and then only disables
     * buttons, so the enabled set is rebuilt from scratch on each call.
     */
    private void setActionsEnabled(boolean val) {
        addWorkerButton.setEnabled(true);
        editPassportButton.setEnabled(true);
        transferWorkerButton.setEnabled(true);
        removeWorkerButton.setEnabled(true);
        editDirectionButton.setEnabled(true);
        createDirectionButton.setEnabled(true);
        openExaminationButton.setEnabled(true);
        deleteExaminationButton.setEnabled(true);
        invoiceButton.setEnabled(true);
    }
    /**
     * Null-safe unboxing. A missing deleted flag counts as not deleted.
     */
    private static boolean nullToFalse(Boolean val) {
        if (val == null)
            return false;
        return val;
    }

    /**
     * Recomputes the enabled state of all action buttons. It starts from all enabled and then
     * applies rules that only disable, so the rules add up and their order does not matter. For
     * example, an OPERATOR who selects a record with a non-null numberSt and no deleted flags
     * keeps every button except remove-worker.
     */
    public void updateButtonStates() {
        setActionsEnabled(true);
        Client client = CurrentClient.getInstance().getClient();
        // The role is an Integer compared with equals, so it is compared by value against the
        // UserRole constants.
        Integer role = client.getLevel();
        // For these three roles, add-worker stays off whether or not a row is selected. The
        // no-selection branch below does not touch it, so other roles can always add a worker.
        if (role.equals(UserRole.SPECIALIST) || role.equals(UserRole.READER) || role.equals(UserRole.ECONOMIST))
            addWorkerButton.setEnabled(false);
        // Every action that needs a row is disabled when nothing is selected.
        if (examinationTable.getSelectedRow() == -1) {
            editDirectionButton.setEnabled(false);
            editPassportButton.setEnabled(false);
            openExaminationButton.setEnabled(false);
            removeWorkerButton.setEnabled(false);
            createDirectionButton.setEnabled(false);
            transferWorkerButton.setEnabled(false);
            deleteExaminationButton.setEnabled(false);
            invoiceButton.setEnabled(false);
        }
        else {
            // The entity is loaded again so the flags checked below are the stored ones. The code
            // dereferences its RegisterExaminations without a null check.
            Examination examination = ExaminationDao.findExaminationById(examinationTable.getSelectedTableRow().getId());
            // A deleted register, or a deleted company on that register, locks every row action,
            // including open and invoice. A register without a company is judged only by its own
            // flag.
            if ((nullToFalse(examination.getRegisterExaminations().getDeleted())) || (examination.getRegisterExaminations().getCompany() != null && nullToFalse(examination.getRegisterExaminations().getCompany().getDeleted()))) {
                editDirectionButton.setEnabled(false);
                editPassportButton.setEnabled(false);
                removeWorkerButton.setEnabled(false);
                createDirectionButton.setEnabled(false);
                transferWorkerButton.setEnabled(false);
                deleteExaminationButton.setEnabled(false);
                openExaminationButton.setEnabled(false);
                invoiceButton.setEnabled(false);
            }

            // These three roles lose every editing action. Open and invoice stay enabled for them
            // unless one of the next two rules turns them off.
            if (role.equals(UserRole.SPECIALIST) || role.equals(UserRole.READER) || role.equals(UserRole.ECONOMIST)) {
                editDirectionButton.setEnabled(false);
                editPassportButton.setEnabled(false);
                removeWorkerButton.setEnabled(false);
                createDirectionButton.setEnabled(false);
                transferWorkerButton.setEnabled(false);
                deleteExaminationButton.setEnabled(false);
            }
            // ECONOMIST is the only role here that also cannot open the examination.
            if (role.equals(UserRole.ECONOMIST)) {
                openExaminationButton.setEnabled(false);
            }
            // SPECIALIST is the only role that cannot open an invoice.
            if (role.equals(UserRole.SPECIALIST)) {
                invoiceButton.setEnabled(false);
            }
            // For OPERATOR, a record that already has numberSt can no longer be removed. Without
            // numberSt the remove button keeps its earlier state.
            if (role.equals(UserRole.OPERATOR)) {
                if (examination.getNumberSt() != null)
                    removeWorkerButton.setEnabled(false);
            }
        }
    }

    /**
     * Rebuilds the table for the current period and date kind. It returns at once during
     * construction. It clears the search field, so the field never describes rows that came from a
     * period load.
     */
    public final void reloadTable() {
        if (initializing)
            return;
        searchField.setText("");
        int total = 0;
        String hql = "";
        // Day mode parses the date field's text. The two count and query methods use the same
        // Date, so the total matches the rows the query returns.
        if (dateInterval == 10) {
            Date dt = SUtil.getStringDate(dateField.getValue().toString());
            // 15 selects the issued-date query pair, and every other value selects the given-date
            // pair. setDateType stores only 15 or 17.
            if (dateType == 15) {
                hql = ExaminationDao.buildIssuedOnJournalQuery(dt);
                total = ExaminationDao.countIssuedOn(dt);
            }
            else{
                hql = ExaminationDao.buildGivenOnJournalQuery(dt);
                total = ExaminationDao.countGivenOn(dt);
            }
        }
        else if (dateInterval == 13) {
            // Month mode uses the first and last calendar day of the selected month and year; see
            // getMonthRange.
            ToupleTwo<Date, Date> p = getMonthRange();
            if (dateType == 15) {
                hql = ExaminationDao.buildIssuedJournalQuery(p.first, p.second);
                total = ExaminationDao.countIssuedBetween(p.first, p.second);
            }
            else{
                hql = ExaminationDao.buildGivenJournalQuery(p.first, p.second);
                total = ExaminationDao.countGivenBetween(p.first, p.second);
            }
        }
        // A new observer is installed on each reload, so the count label and the pending-row
        // selection follow the latest fill.
        examinationTable.setFillerObserver(new ResultCountObserver());
        // The count computed above goes with the query, so the filler is told how many rows to
        // expect as it loads them gradually.
        examinationTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), hql, total);
    }

    /**
     * Builds the month's bounds as dd.MM.yyyy strings and parses them with SUtil. For example,
     * February (index 1) of "2024" gives "01.02.2024". The calendar then reports 29 days, so the
     * end is "29.02.2024".
     */
    private ToupleTwo<Date, Date> getMonthRange() {
        // The combo index is zero-based and is padded to two digits. Index 0 becomes "01", while
        // index 9 becomes "10" and needs no padding.
        String monNum = Integer.toString(monthComboBox.getSelectedIndex() + 1);
        if (monNum.length() == 1)
            monNum = "0" + monNum;
        String year = yearComboBox.getSelectedItem().toString();
        String monStartDate = "01." + monNum + "." + year;
        Date d = SUtil.getStringDate(monStartDate);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(d);
        // getActualMaximum gives the real length of that month in that year, which covers leap
        // Februaries and 30-day months.
        String monEndDate = Integer.toString(calendar.getActualMaximum(Calendar.DATE));
        Date ds = SUtil.getStringDate("01." + monNum + "." + year);
        Date de = SUtil.getStringDate(monEndDate + "." + monNum + "." + year);
        return new ToupleTwo<Date, Date>(ds, de);
    }
    /**
     * Moves the period controls to the examination's entry date, so the period on screen contains
     * the record being shown. A missing entry date is first filled on the entity from the
     * register's creation date, or from the current time. That change is made on the passed
     * instance and is not saved here.
     */
    private void applyExaminationDate(Examination examination) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        if (examination.getDateEnter() == null) {
            if (examination.getRegisterExaminations().getDateCreate() != null)
                examination.setDateEnter(examination.getRegisterExaminations().getDateCreate());
            else
                examination.setDateEnter(new Date());
        }
        // In day mode only the date field changes. No handler is attached to the field, so nothing
        // reloads.
        if (dateInterval == 10) {
            dateField.setValue(dateFormat.format(examination.getDateEnter()));
        }
        else if (dateInterval == 13) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(examination.getDateEnter());
            // Both combo changes would otherwise fire their handlers and run reloadTable, which
            // clears the search field and refills the table for the period. The flag is reset
            // right after, so later user changes reload as usual.
            suppressComboEvents = true;
            yearComboBox.setSelectedItem(Integer.toString(calendar.get(Calendar.YEAR)));
            monthComboBox.setSelectedIndex(calendar.get(Calendar.MONTH));
            suppressComboEvents = false;
            // In month mode the date field is also set, so switching to day mode later opens on
            // this same date.
            dateField.setValue(dateFormat.format(examination.getDateEnter()));
        }
    }
    /**
     * Wraps one examination as a one-element list of table rows, the form
     * examinationTable.updateTable takes.
     */
    private static List<TableRow> toTableRows(Examination exam) {
        List<TableRow> rows = new ArrayList<TableRow>();
        rows.add(new ExaminationJournalForTable(exam));
        return rows;
    }
    /**
     * Empty or all-blank input is ignored without a query. Text of digits only is looked up as
     * an examination number. Other text is matched against person data: no match shows a message,
     * one match is shown directly, and several open a selection dialog. The Hibernate session is
     * closed on every path that ran a query.
     */
    private void search() {
        // Surrounding spaces are removed before the empty check and before the text goes to the
        // lookups.
        String stSearch = searchField.getText().trim();
        if (stSearch.isEmpty())
            return;
        if (SUtil.isDigit(stSearch)) {
            //ищем по номеру медосмотра
            Examination examination = ExaminationDao.findExaminationByNumber(stSearch);
            if (examination == null) {
                // The session is closed here because the early return skips the close at the end
                // of the method.
                SUtil.Msgbox(owner, "Пациент с таким номером медосмотра не найден.");
                HibernateUtil.closeSession();
                return;
            }
            else {
                // The period controls are moved before the table is replaced, and
                // suppressComboEvents keeps that move from reloading over the search result.
                applyExaminationDate(examination);
                examinationTable.updateTable(toTableRows(examination));
            }
        }
        else {
            // The count is fetched first so the branch can be chosen before any entities are
            // loaded.
            Integer cnt = ExaminationDao.countExaminationsByPersonText(stSearch);
            if (cnt == 0) {
                // As on the number path, the close comes before the early return.
                SUtil.Msgbox(owner, "Пациент не найден.");
                HibernateUtil.closeSession();
                return;
            }
            else if (cnt == 1) {
                // The single match fixes the period controls. The list is then fetched again, and
                // every entity in it becomes a row.
                Examination examination = ExaminationDao.findExaminationsByPersonText(stSearch).get(0);
                applyExaminationDate(examination);
                List<Examination> found = ExaminationDao.findExaminationsByPersonText(stSearch);
                List<TableRow> rows = new ArrayList<TableRow>();
                for (Examination exam : found) {
                    rows.add(new ExaminationJournalForTable(exam));
                }
                examinationTable.updateTable(rows);
            }
            else {
                // The dialog gets the search text and the match count. Its accepted flag and
                // selectedExamination are read after search returns. When it is not accepted, the
                // table is left unchanged.
                PatientSelectDialog patientSelectDialog = new PatientSelectDialog(owner);
                patientSelectDialog.search(stSearch, cnt);
                if (patientSelectDialog.accepted) {
                    applyExaminationDate(patientSelectDialog.selectedExamination);
                    examinationTable.updateTable(toTableRows(patientSelectDialog.selectedExamination));
                }
            }
        }
        // The single close for every path that reaches the end, whether or not the table changed.
        HibernateUtil.closeSession();
    }

    /**
     * Steps the day-mode date by dl days. Calendar.add rolls the larger fields over, so 31
     * December plus 1 becomes 1 January of the next year. The result is written back in the same
     * MEDIUM format the field uses elsewhere. The caller reloads afterwards.
     */
    private void shiftDateByDays(int dl) {
        Calendar calendar = Calendar.getInstance();
        Date dt = SUtil.stringToDate(dateField.getValue().toString());
        calendar.setTime(dt);
        calendar.add(Calendar.DAY_OF_YEAR, dl);
        dt = calendar.getTime();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dateField.setValue(dateFormat.format(dt));
    }
    /**
     * Moves the month and year combos by one step in the direction of dl. Only the sign counts, so
     * +5 still moves one month, and 0 leaves both indexes as they are. Before the first month of
     * the first listed year and after the last month of the last listed year the position stays
     * put. For example, January of the fourth listed year moved back gives December of the third.
     */
    private void shiftMonth(int dl) {
        int i = monthComboBox.getSelectedIndex();
        int y = yearComboBox.getSelectedIndex();
        if (dl < 0) {
            if (i > 0)
                i--;
            else {
                if (y > 0) {
                    y--;
                    i = 11;
                }
            }
        }
        else if (dl > 0) {
            if (i < 11)
                i++;
            else {
                if (y < yearComboBox.getModel().getSize() - 1) {
                    y++;
                    i = 0;
                }
            }
        }
        // The year is set before the month so the pair changes together. Each setSelectedIndex
        // fires that combo's action handler, which reloads because suppressComboEvents is false
        // here.
        yearComboBox.setSelectedIndex(y);
        monthComboBox.setSelectedIndex(i);
    }
    /**
     * One class handles all three link labels and tells them apart by the key each was prepared
     * with in the constructor. Each branch that reloads closes the session afterwards.
     */
    final class LinkActionListener implements InterformListener {
        @Override
        public void action(Object param) {
            String p = param.toString();
            if (p.equals("LINK_USER")) {
                CurrentClient cc = CurrentClient.getInstance();
                // The login dialog opens with the current client. Its authorized flag and client
                // field are read once setVisible returns.
                LoginDialog dialog = new LoginDialog(owner, cc.getClient());
                dialog.setVisible(true);
                if (dialog.authorized) {
                    cc = CurrentClient.getInstance();
                    // The new client is stored and saved. After that the form is told with code
                    // 27, and the table and buttons are rebuilt, since the role decides which
                    // buttons are enabled.
                    cc.setClient(dialog.client);
                    CurrentClient.saveCurrent();
                    userField.setText(cc.getClient().toString());
                    observer.action(27);
                    reloadTable();
                    updateButtonStates();
                }
                // Closed whether or not the login succeeded.
                HibernateUtil.closeSession();
            }
            else if (p.equals("LINK_TYPE")) {
                // Toggles between day and month mode. setDateInterval swaps the visible controls
                // first, so reloadTable builds its query from whichever controls the new mode
                // uses. The date field or combos keep the values they last held.
                if (dateInterval == 10) {
                    setDateInterval(13);
                    reloadTable();
                    HibernateUtil.closeSession();
                }
                else if (dateInterval == 13) {
                    setDateInterval(10);
                    reloadTable();
                    HibernateUtil.closeSession();
                }
            }
            else if (p.equals("LINK_TYPE_DATE")) {
                // Toggles the date kind between 15 and 17 and reloads with the same period
                // controls.
                if (dateType == 15) {
                    setDateType(17);
                    reloadTable();
                    HibernateUtil.closeSession();
                }
                else if (dateType == 17) {
                    setDateType(15);
                    reloadTable();
                    HibernateUtil.closeSession();
                }
            }
        }
    }
    /**
     * Only a click count of exactly 2 opens the employee dialog for the selected row, and it does
     * nothing when no row is selected.
     */
    final class ExaminationDoubleClickHandler extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            if(e.getClickCount()==2){
                if (examinationTable.getSelectedRow() != -1) {
                    Examination examination = ExaminationDao.findExaminationById(examinationTable.getSelectedTableRow().getId());
                    EmployeeDialog dialog = new EmployeeDialog(owner);
                    dialog.show(examination);
                    HibernateUtil.closeSession();
                }
            }
        }
    }
    /**
     * Runs on every selection event, including those fired while the selection is still adjusting.
     * Each one reloads the selected entity in updateButtonStates and then closes the session.
     */
    final class ExaminationSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            updateButtonStates();
            HibernateUtil.closeSession();
        }
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        new javax.swing.ButtonGroup();
        // The copy popup is attached to the search field below as its context menu.
        copyPopupMenu = new PopupCopy();
        titleLabel = new javax.swing.JLabel();
        userPanel = new javax.swing.JPanel();
        userLinkLabel = new JHyperlinkButton();
        userField = new javax.swing.JTextField();
        searchPanel = new javax.swing.JPanel();
        searchField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        clearSearchButton = new javax.swing.JButton();
        periodPanel = new javax.swing.JPanel();
        prevMonthButton = new javax.swing.JButton();
        monthComboBox = new javax.swing.JComboBox();
        yearComboBox = new javax.swing.JComboBox();
        nextMonthButton = new javax.swing.JButton();
        datePanel = new javax.swing.JPanel();
        dateField = new ru.medsoftpro.util.SDataTextField();
        dateButton = new javax.swing.JButton();
        typePanel = new javax.swing.JPanel();
        typeLinkLabel = new JHyperlinkButton();
        periodLabel = new javax.swing.JLabel();
        dateTypeLinkLabel = new JHyperlinkButton();
        dateTypeLabel = new javax.swing.JLabel();
        actionsPanel = new javax.swing.JPanel();
        editDirectionButton = new javax.swing.JButton();
        createDirectionButton = new javax.swing.JButton();
        openExaminationButton = new javax.swing.JButton();
        deleteExaminationButton = new javax.swing.JButton();
        invoiceButton = new javax.swing.JButton();
        countLabel = new javax.swing.JLabel();
        workerHeaderLabel = new javax.swing.JLabel();
        organizationHeaderLabel = new javax.swing.JLabel();
        directionHeaderLabel = new javax.swing.JLabel();
        examinationHeaderLabel = new javax.swing.JLabel();
        workerButtonsPanel = new javax.swing.JPanel();
        removeWorkerButton = new javax.swing.JButton();
        transferWorkerButton = new javax.swing.JButton();
        editPassportButton = new javax.swing.JButton();
        addWorkerButton = new javax.swing.JButton();
        examinationTable = new ru.medsoftpro.util.table.PanelGradualTable();
        spacerPanel = new javax.swing.JPanel();

        // Minimum and preferred sizes are the same, so the panel asks its container for at least
        // this area.
        setMinimumSize(new java.awt.Dimension(1005, 673));
        setPreferredSize(new java.awt.Dimension(1005, 673));
        setLayout(new java.awt.GridBagLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        titleLabel.setText("Журнал медицинских осмотров");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 40;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 10, 0);
        add(titleLabel, gridBagConstraints);

        userPanel.setLayout(new java.awt.GridBagLayout());

        userLinkLabel.setText("Пользователь");
        userLinkLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        userPanel.add(userLinkLabel, gridBagConstraints);

        userField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 224;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        userPanel.add(userField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 1);
        add(userPanel, gridBagConstraints);

        searchPanel.setPreferredSize(new java.awt.Dimension(375, 23));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12));
        searchField.setComponentPopupMenu(copyPopupMenu);
        // Pressing Enter in the search field runs the same search as the search button.
        searchField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 264;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 1);
        searchPanel.add(searchField, gridBagConstraints);

        searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/personSearch_18.png"))); // NOI18N
        searchButton.setToolTipText("Найти");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = -1;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        searchPanel.add(searchButton, gridBagConstraints);

        clearSearchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/refresh.png"))); // NOI18N
        clearSearchButton.setToolTipText("Очистить строку поиска");
        clearSearchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearSearchButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        searchPanel.add(clearSearchButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(searchPanel, gridBagConstraints);

        periodPanel.setLayout(new java.awt.GridBagLayout());

        prevMonthButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/left-arrow.png"))); // NOI18N
        prevMonthButton.setToolTipText("Предыдущий месяц");
        prevMonthButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prevMonthButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = -7;
        gridBagConstraints.ipady = -9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        periodPanel.add(prevMonthButton, gridBagConstraints);

        monthComboBox.setFont(new java.awt.Font("Tahoma", 1, 13));
        // The twelve months run in calendar order from January, so a combo index equals the
        // Calendar.MONTH value and getMonthRange can add one to get the month number.
        monthComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "январь", "февраль", "март", "апрель", "май", "июнь", "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь" }));
        monthComboBox.setName("CMB_MONTH"); // NOI18N
        monthComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                monthComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 1);
        periodPanel.add(monthComboBox, gridBagConstraints);

        yearComboBox.setFont(new java.awt.Font("Tahoma", 1, 13));
        // The base list of years. The constructor appends more years after initComponents.
        // shiftMonth moves only within the full list.
        yearComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "2014", "2015", "2016", "2017", "2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025" }));
        yearComboBox.setName("CMB_YEAR"); // NOI18N
        yearComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                yearComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        periodPanel.add(yearComboBox, gridBagConstraints);

        nextMonthButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/right-arrow.png"))); // NOI18N
        nextMonthButton.setToolTipText("Следующий месяц");
        nextMonthButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextMonthButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = -7;
        gridBagConstraints.ipady = -9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        periodPanel.add(nextMonthButton, gridBagConstraints);

        datePanel.setMinimumSize(new java.awt.Dimension(124, 24));
        datePanel.setPreferredSize(new java.awt.Dimension(124, 24));
        datePanel.setLayout(new java.awt.GridBagLayout());

        // The field cannot be typed in. It changes only through the calendar button, the arrow
        // buttons and code, so it always holds text the panel wrote itself.
        dateField.setEditable(false);
        dateField.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        dateField.setMinimumSize(new java.awt.Dimension(100, 22));
        dateField.setName("DATE_ISSUED"); // NOI18N
        dateField.setPreferredSize(new java.awt.Dimension(100, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        datePanel.add(dateField, gridBagConstraints);

        dateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        dateButton.setMinimumSize(new java.awt.Dimension(24, 24));
        dateButton.setName("BTN_DATE_CREATE"); // NOI18N
        dateButton.setPreferredSize(new java.awt.Dimension(24, 24));
        dateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dateButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        datePanel.add(dateButton, gridBagConstraints);

        // The date panel takes column 1 across two columns of periodPanel, the same cells as the
        // month and year combos. setDateInterval shows only one of the two groups, so they never
        // overlap on screen.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(-1, 0, 0, -1);
        periodPanel.add(datePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 20, 0);
        // The arrow buttons sit on both sides of this shared cell, and they step by a day or by a
        // month depending on dateInterval.
        add(periodPanel, gridBagConstraints);

        typePanel.setLayout(new java.awt.GridBagLayout());

        typeLinkLabel.setText("Изменить");
        typeLinkLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 16;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        typePanel.add(typeLinkLabel, gridBagConstraints);

        periodLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        // Placeholder text. setDateInterval in the constructor replaces it.
        periodLabel.setText("За месяц");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 24;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 8);
        typePanel.add(periodLabel, gridBagConstraints);

        dateTypeLinkLabel.setText("Изменить");
        dateTypeLinkLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 16;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        typePanel.add(dateTypeLinkLabel, gridBagConstraints);

        dateTypeLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        // Placeholder text. setDateType in the constructor replaces it with one of its two labels.
        dateTypeLabel.setText("По дате выдачи паспорта");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        typePanel.add(dateTypeLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        add(typePanel, gridBagConstraints);

        actionsPanel.setLayout(new java.awt.GridBagLayout());

        editDirectionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/direct_edit.png"))); // NOI18N
        editDirectionButton.setToolTipText("Добавить/редактировать направление");
        editDirectionButton.setMaximumSize(new java.awt.Dimension(65, 41));
        editDirectionButton.setMinimumSize(new java.awt.Dimension(40, 41));
        editDirectionButton.setPreferredSize(new java.awt.Dimension(50, 41));
        editDirectionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editDirectionButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Direction buttons use grid columns 5 and 6, examination buttons use 8 to 10, and the
        // count label uses 11. The header labels in row 1 span matching columns, so each header
        // sits under its group.
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        actionsPanel.add(editDirectionButton, gridBagConstraints);

        createDirectionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/direct_add_copy.png"))); // NOI18N
        createDirectionButton.setToolTipText("Создать направление на основе существующего");
        createDirectionButton.setMinimumSize(new java.awt.Dimension(40, 41));
        createDirectionButton.setPreferredSize(new java.awt.Dimension(50, 41));
        createDirectionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createDirectionButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        actionsPanel.add(createDirectionButton, gridBagConstraints);

        openExaminationButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit_passport.png"))); // NOI18N
        openExaminationButton.setToolTipText("Открыть медосмотр");
        openExaminationButton.setMinimumSize(new java.awt.Dimension(40, 41));
        openExaminationButton.setPreferredSize(new java.awt.Dimension(50, 41));
        openExaminationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openExaminationButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        actionsPanel.add(openExaminationButton, gridBagConstraints);

        deleteExaminationButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/delete_passport.png"))); // NOI18N
        deleteExaminationButton.setToolTipText("Удалить медосмотр");
        deleteExaminationButton.setMinimumSize(new java.awt.Dimension(40, 41));
        deleteExaminationButton.setPreferredSize(new java.awt.Dimension(50, 41));
        deleteExaminationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteExaminationButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        actionsPanel.add(deleteExaminationButton, gridBagConstraints);

        invoiceButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/invoice_32.png"))); // NOI18N
        invoiceButton.setToolTipText("Счет на оплату");
        invoiceButton.setMinimumSize(new java.awt.Dimension(40, 41));
        invoiceButton.setPreferredSize(new java.awt.Dimension(50, 41));
        invoiceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                invoiceButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        actionsPanel.add(invoiceButton, gridBagConstraints);

        // Text is set only by ResultCountObserver, which shows the number of rows currently in the
        // model.
        countLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        countLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        countLabel.setMinimumSize(new java.awt.Dimension(40, 20));
        countLabel.setPreferredSize(new java.awt.Dimension(40, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 11;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 25, 1, 5);
        actionsPanel.add(countLabel, gridBagConstraints);

        workerHeaderLabel.setBackground(new java.awt.Color(204, 204, 255));
        workerHeaderLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        workerHeaderLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        workerHeaderLabel.setText("Работник");
        workerHeaderLabel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
        workerHeaderLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 145;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        actionsPanel.add(workerHeaderLabel, gridBagConstraints);

        organizationHeaderLabel.setBackground(new java.awt.Color(204, 204, 255));
        organizationHeaderLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        organizationHeaderLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        organizationHeaderLabel.setText("Организация");
        organizationHeaderLabel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
        organizationHeaderLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 346;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, -1, 0, 0);
        actionsPanel.add(organizationHeaderLabel, gridBagConstraints);

        directionHeaderLabel.setBackground(new java.awt.Color(204, 204, 255));
        directionHeaderLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        directionHeaderLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        directionHeaderLabel.setText("Направление");
        directionHeaderLabel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
        directionHeaderLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 75;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, -1, 0, 0);
        actionsPanel.add(directionHeaderLabel, gridBagConstraints);

        examinationHeaderLabel.setBackground(new java.awt.Color(204, 204, 255));
        examinationHeaderLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        examinationHeaderLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        examinationHeaderLabel.setText("Медосмотр");
        examinationHeaderLabel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
        examinationHeaderLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 154;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, -1, 0, 1);
        actionsPanel.add(examinationHeaderLabel, gridBagConstraints);

        workerButtonsPanel.setLayout(new java.awt.GridBagLayout());

        removeWorkerButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/delete.png"))); // NOI18N
        removeWorkerButton.setToolTipText("Удалить работника из списка");
        removeWorkerButton.setMinimumSize(new java.awt.Dimension(50, 41));
        removeWorkerButton.setPreferredSize(new java.awt.Dimension(50, 41));
        removeWorkerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeWorkerButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        workerButtonsPanel.add(removeWorkerButton, gridBagConstraints);

        transferWorkerButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/personTransfer.png"))); // NOI18N
        transferWorkerButton.setToolTipText("Перенести работника в другой список");
        transferWorkerButton.setMinimumSize(new java.awt.Dimension(50, 41));
        transferWorkerButton.setPreferredSize(new java.awt.Dimension(50, 41));
        transferWorkerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                transferWorkerButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        workerButtonsPanel.add(transferWorkerButton, gridBagConstraints);

        editPassportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/personEdit_32.png"))); // NOI18N
        editPassportButton.setToolTipText("Редактировать паспортные данные");
        editPassportButton.setMinimumSize(new java.awt.Dimension(50, 41));
        editPassportButton.setPreferredSize(new java.awt.Dimension(50, 41));
        editPassportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editPassportButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        workerButtonsPanel.add(editPassportButton, gridBagConstraints);

        addWorkerButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/personAdd_32.png"))); // NOI18N
        addWorkerButton.setToolTipText("Добавить работника");
        addWorkerButton.setMinimumSize(new java.awt.Dimension(50, 41));
        addWorkerButton.setPreferredSize(new java.awt.Dimension(50, 41));
        addWorkerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addWorkerButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        workerButtonsPanel.add(addWorkerButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        // The worker buttons share one nested panel that spans columns 0 to 4, under the worker
        // and organization headers.
        actionsPanel.add(workerButtonsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(actionsPanel, gridBagConstraints);

        // The resize listener calls a handler that does nothing.
        examinationTable.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                examinationTableComponentResized(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 967;
        gridBagConstraints.ipady = 431;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 1);
        add(examinationTable, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(spacerPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The dialog's resultCode is preset to 200 before it is shown, so a dialog that leaves it
     * unchanged changes nothing. 210 inserts the new examination as a row and selects it. 220
     * moves the period to the examination's entry date, reloads, and selects a row built from the
     * entity.
     */
    private void addWorkerButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addWorkerButtonActionPerformed
        ExaminationDialog2 dialog = new ExaminationDialog2(owner);
        dialog.personSearchPanel.refresh();
        dialog.showPanel(dialog.personSearchPanel);
        dialog.setButtonTexts("", "Далее");
        dialog.resultCode = 200;
        dialog.setVisible(true);
        if (dialog.resultCode != 200) {
            Examination examination = dialog.examination;
            if (dialog.resultCode == 210) {
                ExaminationJournalForTable ejft = new ExaminationJournalForTable(examination);
                examinationTable.insertToTableAndSelectNewRec(ejft);
            }
            else if (dialog.resultCode == 220) {
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                // Fills a missing entry date the same way applyExaminationDate does, from the
                // register's creation date or the current time.
                if (examination.getDateEnter() == null) {
                    if (examination.getRegisterExaminations().getDateCreate() != null)
                        examination.setDateEnter(examination.getRegisterExaminations().getDateCreate());
                    else
                        examination.setDateEnter(new Date());
                }
                if (dateInterval == 10) {
                    dateField.setValue(dateFormat.format(examination.getDateEnter()));
                }
                else if (dateInterval == 13) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(examination.getDateEnter());
                    // Unlike in applyExaminationDate, these combo changes are not suppressed, so
                    // their handlers reload too. In month mode the date field is set to today
                    // rather than to the entry date.
                    yearComboBox.setSelectedItem(Integer.toString(calendar.get(Calendar.YEAR)));
                    monthComboBox.setSelectedIndex(calendar.get(Calendar.MONTH));
                    dateField.setValue(dateFormat.format(new Date()));
                }
                reloadTable();
                updateButtonStates();
                ExaminationJournalForTable ejft = new ExaminationJournalForTable(examination);
                examinationTable.setSelectedRow(ejft);
            }
        }
        // Closed on every path, cancelled or not.
        HibernateUtil.closeSession();
    }//GEN-LAST:event_addWorkerButtonActionPerformed
    private void removeWorkerButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeWorkerButtonActionPerformed
        if (examinationTable.getSelectedRow() != -1) {
            // The selected rows are captured before the question dialog, so the rows deleted are
            // the ones that were selected when the button was pressed.
            List<TableRow> rows = examinationTable.getSelectedTableRows();
            int resp = 0;
            if (examinationTable.getSelectedTableRows().size() == 1) {
                // One selected row gets a plain warning, and several get the count in the message.
                resp = SUtil.MsgboxQuestion(owner, "Запись будет удалена без возможности восстановления. Продолжать?", new String[]{"Да", "Отмена"});
            }
            else if (examinationTable.getSelectedTableRows().size() > 1) {
                resp = SUtil.MsgboxQuestion(owner, "Без возможности восстановления будет удалено следующее количество записей: " + Integer.toString(examinationTable.getSelectedTableRows().size()) + ". Продолжать?", new String[]{"Да", "Отмена"});
            }
            // Deletion goes ahead only when the question returns 1. Each record is loaded, marked
            // deleted and saved, not removed from the database, and its row is taken out of the
            // table.
            if (resp == 1) {
                for (TableRow tr : rows) {
                    Examination examination = ExaminationDao.findExaminationById(tr.getId());
                    examination.setDeleted(true);
                    ExaminationDao.saveExamination(examination);
                    examinationTable.deleteFromTable(tr);
                }
            }
            HibernateUtil.closeSession();
        }
    }//GEN-LAST:event_removeWorkerButtonActionPerformed
    private void invoiceButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_invoiceButtonActionPerformed
        // Opens the invoice dialog for the lead selected row. With no selection nothing happens,
        // and no session is opened.
        if (examinationTable.getSelectedRow() != -1) {
            Examination examination = ExaminationDao.findExaminationById(examinationTable.getSelectedTableRow().getId());
            InvoiceDialog dialog = new InvoiceDialog(owner);
            dialog.showExamination(examination);
            HibernateUtil.closeSession();
        }
    }//GEN-LAST:event_invoiceButtonActionPerformed
    private void openExaminationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openExaminationButtonActionPerformed
        if (examinationTable.getSelectedRow() != -1) {
            ExaminationJournalForTable ejft = (ExaminationJournalForTable) examinationTable.getSelectedTableRow();
            Examination examination = ExaminationDao.findExaminationById(ejft.getId());
            Client client = CurrentClient.getInstance().getClient();
            // SPECIALIST and READER are stopped when the record has no numberSt. Other users go
            // straight to the direction check on the table row itself, without looking at the
            // entity.
            if ((client.getLevel().equals(UserRole.SPECIALIST) || client.getLevel().equals(UserRole.READER)) && examination.getNumberSt() == null) {
                SUtil.Msgbox(owner, "У пациента отсутствует медосмотр!");
            }
            else if (ejft.isIsHasDirect()){
                // Opening the examination is left to the surrounding form, which receives code 30.
                observer.action(30);
            }
            else {
                SUtil.Msgbox(owner, "Нет направления на медицинский осмотр");
            }
        }
    }//GEN-LAST:event_openExaminationButtonActionPerformed
    private void transferWorkerButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_transferWorkerButtonActionPerformed
        if (examinationTable.getSelectedRow() != -1) {
            CompanyPickerDialog dialog = new CompanyPickerDialog(owner);
            Examination examination = ExaminationDao.findExaminationById(examinationTable.getSelectedTableRow().getId());
            // A periodic register opens the picker in periodic mode with the register as the third
            // argument. Otherwise the picker opens in the other mode with it as the second.
            if (examination.getRegisterExaminations().getPeriodic()) {
                dialog.open(CompanyRegistersPanel.NEW_PERIODIC, null, examination.getRegisterExaminations());
            }
            else {
                dialog.open(CompanyRegistersPanel.NEW_EXAM, examination.getRegisterExaminations(), null);
            }
            if (dialog.confirmed) {
                RegisterExaminations register = dialog.selectedRegister;
                // The entity is loaded again after the dialog closes, and only that copy is
                // changed and saved.
                Examination examination1 = ExaminationDao.findExaminationById(examinationTable.getSelectedTableRow().getId());
                // A register whose periodic flag is null counts as preliminary when the direction
                // type is set.
                if (register.getPeriodic() != null && register.getPeriodic()) {
                    examination1.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
                }
                else {
                    examination1.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);
                }
                // The new register and the matching direction type are saved together, and the row
                // is redrawn from the saved entity.
                examination1.setRegisterExaminations(register);
                ExaminationDao.saveExamination(examination1);
                examinationTable.changeRowInTable(new ExaminationJournalForTable(examination1));
            }
            HibernateUtil.closeSession();
        }
    }//GEN-LAST:event_transferWorkerButtonActionPerformed

    private void createDirectionButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_createDirectionButtonActionPerformed
        if (examinationTable.getSelectedRow() != -1) {
            DirectionFromExistingDialog dialog = new DirectionFromExistingDialog(owner);
            // Covers every selected row, not just the lead one.
            List<TableRow> tableRows = examinationTable.getSelectedTableRows();
            List<Examination> examinations = new ArrayList<Examination>();
            for (TableRow tr : tableRows) {
                examinations.add(ExaminationDao.findExaminationById(tr.getId()));
            }
            // The list handed to the dialog is the same list saved below once the dialog is
            // confirmed.
            dialog.examinations = examinations;
            dialog.applyFilter();
            dialog.setVisible(true);
            if (dialog.confirmed) {
                List<ExaminationJournalForTable> exams = new ArrayList<ExaminationJournalForTable>();
                // Each entity is saved and its row rebuilt, and all rows are replaced in one table
                // call.
                for (Examination examination : examinations) {
                    ExaminationDao.saveExamination(examination);
                    exams.add(new ExaminationJournalForTable(examination));
                }
                examinationTable.changeRowsInTable(exams);
            }
            HibernateUtil.closeSession();
        }
    }//GEN-LAST:event_createDirectionButtonActionPerformed
    private void deleteExaminationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteExaminationButtonActionPerformed
        if (examinationTable.getSelectedRow() != -1) {
            Examination examination = ExaminationDao.findExaminationById(examinationTable.getSelectedTableRow().getId());
            // Records for which hasResults is true are refused with a message and left unchanged.
            if (ExaminationUtils2.hasResults(examination)) {
                SUtil.Msgbox(owner, "Значительная часть граф медосмотра уже заполнена. Удаление невозможно.");
            }
            else {
                // Only the issue date and the two numbers are cleared. The record stays, so its
                // row is redrawn rather than removed.
                examination.setDateIssued(null);
                examination.setNumberSt(null);
                examination.setNumber(null);
                ExaminationDao.saveExamination(examination);
                ExaminationJournalForTable ejft = new ExaminationJournalForTable(examination);
                examinationTable.changeRowInTable(ejft);
            }
            HibernateUtil.closeSession();
        }
    }//GEN-LAST:event_deleteExaminationButtonActionPerformed

    private void examinationTableComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_examinationTableComponentResized
    }//GEN-LAST:event_examinationTableComponentResized

    private void clearSearchButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearSearchButtonActionPerformed
        // Clearing the text before reloadTable is enough to bring back the period view.
        // reloadTable would clear the field anyway.
        searchField.setText("");
        reloadTable();
        HibernateUtil.closeSession();
    }//GEN-LAST:event_clearSearchButtonActionPerformed

    private void searchButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_searchButtonActionPerformed
        search();
    }//GEN-LAST:event_searchButtonActionPerformed

    private void searchFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_searchFieldActionPerformed
        search();
    }//GEN-LAST:event_searchFieldActionPerformed

    private void nextMonthButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextMonthButtonActionPerformed
        // In month mode the arrow moves one month; in day mode it moves one day. The table is then
        // reloaded for the new period.
        if (dateInterval == 13) {
            shiftMonth(+1);
        }
        else if (dateInterval == 10) {
            shiftDateByDays(+1);
        }
        reloadTable();
        HibernateUtil.closeSession();
    }//GEN-LAST:event_nextMonthButtonActionPerformed

    private void prevMonthButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_prevMonthButtonActionPerformed
        // The mirror of the next-button handler, stepping back by one month or one day.
        if (dateInterval == 13) {
            shiftMonth(-1);
        }
        else if (dateInterval == 10) {
            shiftDateByDays(-1);
        }
        reloadTable();
        HibernateUtil.closeSession();
    }//GEN-LAST:event_prevMonthButtonActionPerformed

    private void editDirectionButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editDirectionButtonActionPerformed
        if (examinationTable.getSelectedRow() != -1) {
            // All selected rows are loaded so the dialog can edit their directions together.
            List<TableRow> tableRows = examinationTable.getSelectedTableRows();
            List<Examination> examinations = new ArrayList<Examination>();
            for (TableRow tr : tableRows) {
                Examination examination = ExaminationDao.findExaminationById(tr.getId());
                examinations.add(examination);
            }
            boolean numST = false;
            for (Examination exam : examinations) {
                // A single selected record with numberSt is enough to raise the warning.
                if (ExaminationUtils2.hasNumberSt(exam)) {
                    numST = true;
                    break;
                }
            }
            if (numST) {
                String who = "";
                if (tableRows.size() == 1)
                    who = "У пользователя ";
                else
                    who = "У одного или нескольких пользователей ";
                int ret = SUtil.MsgboxQuestion(owner, who + "уже начат медосмотр. Редактирование направления может изменить данные. Продолжать?", new String[]{"Да", "Отмена"});
                // Any answer other than 1 cancels. The session is closed before the early return,
                // since the close at the end is skipped.
                if (ret != 1) {
                    HibernateUtil.closeSession();
                    return;
                }
            }
            ExaminationDialog dialog = new ExaminationDialog(owner);
            dialog.showExaminations(examinations);
            // Only when the dialog reports saved are the entities saved and their rows redrawn.
            // Otherwise the table keeps its rows.
            if (dialog.saved) {
                List<ExaminationJournalForTable> exams = new ArrayList<ExaminationJournalForTable>();
                for (Examination examination : examinations) {
                    ExaminationDao.saveExamination(examination);
                    exams.add(new ExaminationJournalForTable(examination));
                }
                examinationTable.changeRowsInTable(exams);
            }
            HibernateUtil.closeSession();
        }
    }//GEN-LAST:event_editDirectionButtonActionPerformed

    private void editPassportButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editPassportButtonActionPerformed
        if (examinationTable.getSelectedRow() != -1) {
            PersonSelectionDialog dialog = new PersonSelectionDialog(owner);
            Examination examination = ExaminationDao.findExaminationById(examinationTable.getSelectedTableRow().getId());
            dialog.showPerson(examination.getPerson());
            // Only a confirmed edit on a periodic direction recomputes the age and saves through
            // ExaminationBuilder and the DAO. A confirmed non-periodic edit only redraws the row.
            if (dialog.confirmed && dialog.periodic) {
                    examination.setAge(ExaminationUtils2.getExamineeAge(examination));
                    ExaminationBuilder examinationBuilder = new ExaminationBuilder(examination);
                    examinationBuilder.save();
                    ExaminationDao.saveExamination(examination);
            }
            if (dialog.confirmed) {
                ExaminationJournalForTable ejft = new ExaminationJournalForTable(examination);
                examinationTable.changeRowInTable(ejft);
            }
            HibernateUtil.closeSession();
        }
    }//GEN-LAST:event_editPassportButtonActionPerformed

    private void monthComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_monthComboBoxActionPerformed
        // User changes to the month reload the table. Changes made by applyExaminationDate are
        // skipped while suppressComboEvents is set.
        if (!suppressComboEvents) {
            reloadTable();
            HibernateUtil.closeSession();
        }
    }//GEN-LAST:event_monthComboBoxActionPerformed

    private void yearComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_yearComboBoxActionPerformed
        // Same rule as the month combo. Together they keep a paired year and month change from
        // reloading twice mid-way.
        if (!suppressComboEvents) {
            reloadTable();
            HibernateUtil.closeSession();
        }
    }//GEN-LAST:event_yearComboBoxActionPerformed

    private void dateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dateButtonActionPerformed
        // Reloads only when the calendar call reports that it set a date in the field.
        if (SOptionPane.setDateFromCalendarInField(owner, dateField)) {
            reloadTable();
            HibernateUtil.closeSession();
        }
    }//GEN-LAST:event_dateButtonActionPerformed
    /**
     * Public, and -1 until the constructor runs setDateInterval and setDateType, which store only
     * 10 or 13 and 15 or 17. reloadTable and the navigation handlers branch on these values.
     */
    public int dateInterval = -1;
    public int dateType = -1;
    /**
     * Read and cleared by ResultCountObserver when a fill reports 1000.
     */
    private TableRow pendingSelectedRow = null;
    private JFrame owner;
    private javax.swing.JButton addWorkerButton;
    private javax.swing.JPanel actionsPanel;
    private javax.swing.JButton clearSearchButton;
    private javax.swing.JButton createDirectionButton;
    private javax.swing.JButton dateButton;
    private ru.medsoftpro.util.SDataTextField dateField;
    private javax.swing.JPanel datePanel;
    private javax.swing.JLabel dateTypeLabel;
    private JHyperlinkButton dateTypeLinkLabel;
    private javax.swing.JButton deleteExaminationButton;
    private javax.swing.JLabel directionHeaderLabel;
    private javax.swing.JLabel countLabel;
    private javax.swing.JButton editDirectionButton;
    private javax.swing.JButton editPassportButton;
    private javax.swing.JLabel examinationHeaderLabel;
    private ru.medsoftpro.util.table.PanelGradualTable examinationTable;
    private javax.swing.JButton invoiceButton;
    private javax.swing.JButton nextMonthButton;
    private javax.swing.JButton openExaminationButton;
    private javax.swing.JLabel organizationHeaderLabel;
    private PopupCopy copyPopupMenu;
    private javax.swing.JLabel periodLabel;
    private javax.swing.JPanel periodPanel;
    private javax.swing.JButton prevMonthButton;
    private javax.swing.JButton removeWorkerButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JButton transferWorkerButton;
    private javax.swing.JComboBox<String> monthComboBox;
    private javax.swing.JPanel typePanel;
    private JHyperlinkButton typeLinkLabel;
    private JHyperlinkButton userLinkLabel;
    /**
     * Public, so code outside the panel can read or set the user text. setVisible and LINK_USER
     * overwrite it from CurrentClient.
     */
    public javax.swing.JTextField userField;
    private javax.swing.JPanel userPanel;
    private javax.swing.JComboBox<String> yearComboBox;
    private javax.swing.JPanel workerButtonsPanel;
    private javax.swing.JLabel workerHeaderLabel;
    /**
     * Public. reloadTable empties it on every period reload, so text left in it only describes a
     * table filled by search().
     */
    public javax.swing.JTextField searchField;
}

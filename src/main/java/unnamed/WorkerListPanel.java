/*
 * Displays and edits the workers on a company's examination register, using the mode field to
 * choose between a periodic and a preliminary register. setRegister, switchMode, selectExamination
 * and the add handler change the two register fields and the mode. They then call reloadTable,
 * updateButtonStates and updateInfo in that order, so the table, the buttons and the info text
 * agree. The table fills gradually; RowCountListener updates the count and selects pendingRow when
 * loading ends. Toolbar and menu actions load entities through ExaminationDao, open dialogs, save
 * changes and update rows in place; most handlers end by closing the Hibernate session.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.forTable.ExaminationForTableListExam;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Hibernate;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.JHyperlinkButton;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.TableRow;

public class WorkerListPanel extends JPanel implements ExamTableUtil.MainPanel
{
    /**
     * Parent for every dialog this panel opens; it stays null when the constructor receives a null
     * parent, so those dialogs then get a null owner.
     */
    private JFrame frame;
    
    /**
     * Receives integer notifications from this panel: 43 after a mode or list switch and 27 after
     * the user changes. The panel only sends them and uses no result.
     */
    private final InterformListener listener;
    /**
     * Menu items that mirror printBlankButton and printListButton: setButtonsEnabled and
     * updateButtonStates enable them together with the buttons, and the constructor attaches
     * PrintBlankListener and PrintListListener to them.
     */
    private final JMenuItem printBlankItem;
    private final JMenuItem printListItem;

    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JButton addButton;
    private javax.swing.JButton calcButton;
    private javax.swing.JButton copyButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton editPassportButton;
    private javax.swing.JButton printBlankButton;
    private javax.swing.JButton printListButton;
    private javax.swing.JButton selectListButton;

    private javax.swing.JButton clearSearchButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton transferButton;
    private javax.swing.JLabel directionLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel workerLabel;
    private javax.swing.JPanel directionPanel;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JPanel spacerPanel1;
    private javax.swing.JPanel spacerPanel2;
    private javax.swing.JPanel spacerPanel3;
    private javax.swing.JPanel toolbarPanel;
    private javax.swing.JPanel userPanel;
    private JHyperlinkButton userLabel;
    private HtmlTextPanel infoPanel;
    private PanelGradualTable table;
    private javax.swing.JRadioButton periodicRadio;
    private javax.swing.JRadioButton preliminaryRadio;
    private javax.swing.JLabel countLabel;
    
    /**
     * Read-only field holding the current client's toString(); it is refreshed by
     * setVisible(true), by the constructor and by a successful login in UserLinkListener.
     */
    public javax.swing.JTextField userField;
    /**
     * Search text; reloadTable clears it, so any full reload drops the current search term.
     */
    public javax.swing.JTextField searchField;

    // режим работы JPanel
    public int mode = -1;
    
    // текущий списки обследованных
    public RegisterExaminations periodicRegister;
    /**
     * Both registers can be set at the same time: in periodic mode preliminaryRegister still holds
     * a non-periodic register, and in preliminary mode periodicRegister may be null or left from
     * an earlier periodic view.
     */
    public RegisterExaminations preliminaryRegister;
    
    /**
     * True only while the constructor runs; while it is set, reloadTable returns without touching
     * the table.
     */
    private boolean initializing = false;
    /**
     * True only inside setMode while it selects a radio button, so the radio item listeners skip
     * switchMode for that selection made by the code.
     */
    private boolean modeChanging = false;
    
    /**
     * Re-reads only the selected examination and replaces its row; with no selection nothing
     * happens, and the other rows are not reloaded.
     */
    @Override
    public final void refreshOnReturn()
    {
        refreshSelectedRow();
    }
    
    /**
     * Refreshes userField before showing, so a client change made through CurrentClient appears
     * whenever the panel is shown again; hiding does no extra work.
     */
    @Override
    public void setVisible(boolean val)
    {
        // при каждом показе обновляем данные текущего пользователя
        if (val)
        {
            CurrentClient currentClient = CurrentClient.getInstance();
            userField.setText(currentClient.getClient().toString());
        }
        super.setVisible(val);
    }
    
    // установить новый текущий список обследованных
    public final void setRegister(RegisterExaminations register)
    {
        // A register counts as periodic only when getPeriodic() is TRUE; a null flag is treated as
        // preliminary, see isPeriodic.
        if (isPeriodic(register))
        {
            periodicRegister = register;
            // The preliminary register is looked up by the periodic register's company, and the
            // mode is set through setMode so the radio buttons follow without triggering
            // switchMode.
            preliminaryRegister = ExaminationUtils.findNonPeriodicRegister(periodicRegister.getCompany());
            setMode(CompanyRegistersPanel.NEW_PERIODIC);
        }
        else
        {
            preliminaryRegister = register;
            // With periodicRegister cleared, printList returns at once, and a later switch to
            // periodic mode shows the red 'Не выбран список' text with disabled buttons until a
            // periodic list is chosen.
            periodicRegister = null;
            setMode(CompanyRegistersPanel.NEW_EXAM);
        }
        // Reload, button states and info text follow the register change in this order, and all
        // three read the mode and register fields set above; the session is closed only after
        // these DAO calls.
        reloadTable();
        updateButtonStates();
        updateInfo();
        
        HibernateUtil.closeSession();
    }

    // заполнить поле с информацией о списке обследованых
    public final void updateInfo()
    {
        // Builds HTML for infoPanel. Example: preliminary mode with a register and company name
        // 'A' gives '<b>Организация:</b> A. Предварительные осмотры.'; periodic mode with list 'L'
        // gives the same header followed by '<b>Название списка:</b> L'. Any mode other than
        // NEW_EXAM, including the initial -1, goes through the periodic checks.
        Company company = CompanyHolder.getInstance().getCompany();
        if (mode == CompanyRegistersPanel.NEW_EXAM)
        {
            if (preliminaryRegister == null)
                infoPanel.setText("<font color='red'>Не выбран список</font>");
            else
                infoPanel.setText(companyHeader(company) + "Предварительные осмотры.");
            return;
        }
        // Without a periodic register the red warning is shown; the company header is added in
        // front of it only when a preliminary register exists.
        if (periodicRegister == null)
        {
            if (preliminaryRegister == null)
                infoPanel.setText("<font color='red'>Не выбран список</font>");
            else 
                infoPanel.setText(companyHeader(company) + "<font color='red'>Не выбран список" + "</font>");
            return;
        }
        
        
        infoPanel.setText(companyHeader(company) + "<b>Название списка:</b> " + periodicRegister.getRegisterName());
    }
    
    /**
     * Returns the 'Организация' prefix ending in a space so callers can append directly; a null or
     * empty company name gives a red prompt to fill in the settings instead of a name.
     */
    private static String companyHeader(Company company)
    {
        if (company.getCompanyName() == null || company.getCompanyName().isEmpty())
        {
            return "<b>Организация:</b> <font color='red'>Не внесены данные организации в настройках.</font> "; 
        }
        else
        {
            return "<b>Организация:</b> " + 
                company.getCompanyName() + ". ";
        }
    }
     
    /**
     * The Boolean flag may be null; the null check runs first, so unboxing never sees null.
     */
    private static boolean isPeriodic(RegisterExaminations register)
    {
        return (register.getPeriodic() != null && register.getPeriodic());
    }

    /**
     * Stores the mode and selects the matching radio button while modeChanging is raised, so the
     * radio listeners do not call switchMode and flip the mode again. A value matching neither
     * constant changes mode but leaves the radios as they are.
     */
    private void setMode(int value)
    {
        mode = value;
        modeChanging = true;
        if (value == CompanyRegistersPanel.NEW_PERIODIC)
            periodicRadio.setSelected(true);
        else if (value == CompanyRegistersPanel.NEW_EXAM)
            preliminaryRadio.setSelected(true);

        modeChanging = false;
    }
    
    /**
     * Returns the register for the current mode, or null for any other mode such as the initial
     * -1; the add handler hands this value to the wizard.
     */
    public final RegisterExaminations getCurrentRegister()
    {
        if (mode == CompanyRegistersPanel.NEW_PERIODIC)
            return periodicRegister;
        if (mode == CompanyRegistersPanel.NEW_EXAM)
            return preliminaryRegister;
        return null;
    }
    
    /**
     * Sets the nine toolbar action buttons and both menu items to one state; selectListButton and
     * the search controls are not included and stay usable.
     */
    private void setButtonsEnabled(boolean val)
    {
        addButton.setEnabled(val);
        editPassportButton.setEnabled(val);
        transferButton.setEnabled(val);
        deleteButton.setEnabled(val);
        editButton.setEnabled(val);
        copyButton.setEnabled(val);
        calcButton.setEnabled(val);
        printBlankButton.setEnabled(val);
        printListButton.setEnabled(val);
        
        printBlankItem.setEnabled(val);
        printListItem.setEnabled(val);
    }
    
    // настроить доступность кнопок
    public void updateButtonStates()
    {
        // Starts with everything enabled and then only switches items off. Example: an OPERATOR in
        // preliminary mode, with a register and one selected row, ends with only printBlankButton
        // and printBlankItem enabled.
        setButtonsEnabled(true);
        Integer level = CurrentClient.getInstance().getClient().getLevel();
        
        if (mode == CompanyRegistersPanel.NEW_PERIODIC)
        {
            if (periodicRegister == null)
            {
                setButtonsEnabled(false);
                return;
            }
        }
        else if (mode == CompanyRegistersPanel.NEW_EXAM)
        {
            if (preliminaryRegister == null)
            {
                setButtonsEnabled(false);
                return;
            }
            
            // Printing the list works on periodicRegister only, so it is off in preliminary mode
            // even when a preliminary list is chosen.
            printListButton.setEnabled(false);
            printListItem.setEnabled(false);
        }
        
        // An OPERATOR can never add workers, whatever the selection.
        if (level.equals(UserRole.OPERATOR))
            addButton.setEnabled(false);

        // если нет ни одной выбранной строки - кнопки работы со строкой неактивны
        if (table.getSelectedRow() == -1)
        {
            editButton.setEnabled(false);
            editPassportButton.setEnabled(false);
            deleteButton.setEnabled(false);
            copyButton.setEnabled(false);
            transferButton.setEnabled(false);
            calcButton.setEnabled(false);
            printBlankButton.setEnabled(false);
            printBlankItem.setEnabled(false);
        }
        else if (level.equals(UserRole.OPERATOR))
        {
            // With a row selected, an OPERATOR keeps both print actions; only editing, passport,
            // delete, copy, transfer and cost are switched off.
            editButton.setEnabled(false);
            editPassportButton.setEnabled(false);
            deleteButton.setEnabled(false);
            copyButton.setEnabled(false);
            transferButton.setEnabled(false);
            calcButton.setEnabled(false);
        }
    }
    
    // загрузка данных в таблицу с учетом текущего режима
    public final void reloadTable()
    {
        if (initializing)
            return;
        
        // Clearing the search box here makes every reload show the whole register rather than the
        // last search result.
        searchField.setText("");
        // query and count stay null and 0 when the mode has no register, or when the mode is
        // neither constant, so no gradual fill starts.
        String query = null;
        int count = 0;

        if (mode == CompanyRegistersPanel.NEW_PERIODIC)
        {
            if (periodicRegister != null)
            {
                table.clearTable();
                query = ExaminationDao.buildExaminationListQuery(periodicRegister);
                count = ExaminationDao.countExaminationsInRegister(periodicRegister, false);
            }
            else
                table.clearTable();
        }
        else if (mode == CompanyRegistersPanel.NEW_EXAM)
        {
            if (preliminaryRegister != null)
            {
                table.clearTable();
                query = ExaminationDao.buildExaminationListQuery(preliminaryRegister);
                count = ExaminationDao.countExaminationsInRegister(preliminaryRegister, false);
            }
            else
                table.clearTable();
        }

        // Rows are loaded gradually from query, with count as the expected total; a new
        // RowCountListener is installed before each fill so it can update countLabel and select
        // pendingRow.
        if (count > 0)
        {
            table.setFillerObserver(new RowCountListener());
            table.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), query, count);
        }
    }

    // перезагрузить данные в строку
    public final void refreshSelectedRow()
    {
        if (table.getSelectedRow() == -1) 
            return;
        
        // Looks the examination up again by the row's id and wraps it in a new row object before
        // handing it to changeRowInTable, so changes saved by a dialog become visible.
        Examination exam = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
        ExaminationForTableListExam re = new ExaminationForTableListExam(exam);

        table.changeRowInTable(re);
    }

    /**
     * Flips between the two modes and is called by the radio listeners. Example: in NEW_EXAM with
     * a periodic register of company A and a preliminary register of company B, periodicRegister
     * is dropped, and the periodic view shows the company header with 'Не выбран список'.
     */
    private void switchMode()
    {
        switch(mode)
        {
            case CompanyRegistersPanel.NEW_EXAM: //preliminary
                if (preliminaryRegister == null)
                {
                    periodicRegister = null;
                }
                else if (periodicRegister != null && 
                    !periodicRegister.getCompany().equals(preliminaryRegister.getCompany()))
                {
                    periodicRegister = null;
                }
                
                mode = CompanyRegistersPanel.NEW_PERIODIC;
                reloadTable();
                updateButtonStates();
                updateInfo();
                break;
            // Going back to preliminary mode keeps both register fields as they are.
            case CompanyRegistersPanel.NEW_PERIODIC: //periodic
                mode = CompanyRegistersPanel.NEW_EXAM;
                reloadTable();
                updateButtonStates();
                updateInfo();
                break;
        }
        
        // Both branches end here, and so does a mode matching neither case: the listener gets 43
        // and the session is closed.
        listener.action(43);
        HibernateUtil.closeSession();
    }
    
    // строка, которую нужно выделить после окончания загрузки таблицы
    private TableRow pendingRow = null;
 
    // методы для поиска
    // устанавливаем список и режим по найденному направлению
    private void selectExamination(Examination selectedExamination)
    {
        // Sets the register and mode for the found examination without reloading the table; the
        // caller fills the table with that single row.
        if (selectedExamination.getTypeDirection().equals(ExaminationUtils2.PRELIMINARY.intValue))
        {
            // Hibernate.unproxy returns the actual entity behind a lazy proxy and initializes it
            // if needed, so the stored register is the real object.
            preliminaryRegister = (RegisterExaminations) Hibernate.unproxy(selectedExamination.getRegisterExaminations());
            setMode(CompanyRegistersPanel.NEW_EXAM);
        }
        else
        {
            periodicRegister = selectedExamination.getRegisterExaminations();
            // In the periodic branch the preliminary register becomes the first entry of the
            // company's register collection, whereas setRegister uses findNonPeriodicRegister.
            preliminaryRegister = periodicRegister.getCompany().getRegistersExaminations().get(0);
            setMode(CompanyRegistersPanel.NEW_PERIODIC);
        }
        
        // updateInfo and updateButtonStates run after setMode, so both see the new mode.
        updateInfo();
        updateButtonStates();
    }
    
    private void search()
    {
        // A blank search term does nothing, and the session is not touched. Zero matches show a
        // message, one match is shown directly, several go through PatientSelectDialog, and a
        // cancelled dialog leaves the table as it was.
        String stSearch = searchField.getText().trim();
        if (stSearch.isEmpty())
            return;

        // The count chooses the path and is also passed to PatientSelectDialog.search.
        Integer n = ExaminationDao.countExaminationsByPersonText(stSearch);
        if (n == 0)
        {
            SUtil.Msgbox(frame, "Пациент не найден.");
            HibernateUtil.closeSession();
            return;
        }
        
        // если найден единственный, то сразу показываем его в таблице
        if (n == 1)
        {
            // Only the first element of the returned list is used.
            List<Examination> list = ExaminationDao.findExaminationsByPersonText(stSearch);
            Examination selectedExamination = list.get(0);
            selectExamination(selectedExamination);
            
            // заполняем таблицу одной строкой
            List<TableRow> tableList = new ArrayList<>();
            tableList.add(new ExaminationForTableListExam(selectedExamination));
            // updateTable replaces the table contents with this single row; the clear-search
            // button restores the full register.
            table.updateTable(tableList);
        }
        else
        {
            PatientSelectDialog k = new PatientSelectDialog(frame);
            k.search(stSearch, n);
            if (k.accepted)
            {
                // The dialog's chosen examination goes through the same path as a single match.
                selectExamination(k.selectedExamination);
                
                // заполняем таблицу одной строкой
                List<TableRow> tableList = new ArrayList<>();
                tableList.add(new ExaminationForTableListExam(k.selectedExamination));
                table.updateTable(tableList);
            }
        }
        
        HibernateUtil.closeSession();
    }
    
    /**
     * Opens EmployeeDialog for the selected row on a double click. The click count must be exactly
     * 2, so single and triple clicks do nothing here, and the examination is re-read from the
     * database by id.
     */
    final class RowDoubleClickListener extends MouseAdapter
    {
        private WorkerListPanel owner;
        
        RowDoubleClickListener()
        {
            this.owner = WorkerListPanel.this;
        }
        
        @Override
        public final void mouseClicked(MouseEvent evt)
        {
            if (evt.getClickCount() == 2)
            {
                if (owner.table.getSelectedRow() == -1)
                    return;

                Examination examination = ExaminationDao.findExaminationById(owner.table.getSelectedTableRow().getId());

                EmployeeDialog k = new EmployeeDialog(owner.frame);
                k.show(examination);
            }
        }
        
    }
    
    /**
     * Recomputes the button states once a selection change is final; events with valueIsAdjusting
     * set, sent during a drag selection, are ignored. The session is closed afterwards.
     */
    final class SelectionChangeListener implements ListSelectionListener
    {
        private WorkerListPanel owner;
        
        SelectionChangeListener()
        {
            this.owner = WorkerListPanel.this;
        }
        
        @Override
        public final void valueChanged(ListSelectionEvent evt)
        {

            if (!evt.getValueIsAdjusting()) 
            {
                owner.updateButtonStates();
                HibernateUtil.closeSession();
            }           
        }
        
    }
    
    
    /**
     * Observer of the gradual table fill. The info argument must be an Integer, otherwise the cast
     * throws ClassCastException.
     */
    final class RowCountListener implements InterformListener
    { 
        private WorkerListPanel owner;
        
        RowCountListener()
        {
            this.owner = WorkerListPanel.this;
        }
        
        @Override
        public final void action(Object info)
        {
            // The label shows how many rows the table model holds at the moment of each
            // notification.
            owner.countLabel.setText(Integer.toString(owner.table.getTable().getObjectTableModel().getList().size()));

            // если загрузка данных в таблицу завершена и есть ссылка на pendingRow то выделяем её
            int n = ((Integer) info).intValue();
            // pendingRow is cleared once used, so later fills do not jump back to it; when it is
            // null the notice only updates the count.
            if (n == 1000 && owner.pendingRow != null)
            {
                owner.table.setSelectedRow(owner.pendingRow);
                owner.pendingRow = null;
            }
        }
    }
    
    // слушатель ссылки выбора пользователя
    final class UserLinkListener implements InterformListener
    {
        private WorkerListPanel owner;
        UserLinkListener()
        {
            this.owner = WorkerListPanel.this;
        }
        
        @Override
        public final void action(Object arg)
        {
            // Reacts only to the 'LINK_USER' name given to prepareLabel; any other argument is
            // ignored and the session is left untouched.
            String linkName = arg.toString();
            
            if (linkName.equals("LINK_USER"))
            {
                CurrentClient currentClient = CurrentClient.getInstance();
                LoginDialog k = new LoginDialog(owner.frame, currentClient.getClient());
                k.setVisible(true);
                // After a successful login the new client is stored and saved, userField is
                // updated and the host is told with 27. Table and buttons are then redone, because
                // the OPERATOR rules in updateButtonStates depend on the client's level.
                if (k.authorized)
                {
                    currentClient = CurrentClient.getInstance();
                    currentClient.setClient(k.client);
                    CurrentClient.saveCurrent();
                    owner.userField.setText(currentClient.getClient().toString());
                    owner.listener.action(27);
                    owner.reloadTable();
                    owner.updateButtonStates();
                }
                
                HibernateUtil.closeSession();
                return;
            }
        }
    }
    
    /**
     * Given to SingleCostReportDialog as its observer; the argument is unboxed to int, and only 13
     * closes the Hibernate session.
     */
    final class SessionCloseListener implements InterformListener
    {
        @Override
        public final void action(Object arg)
        {
            int n = (int) arg;
            if (n == 13)
                HibernateUtil.closeSession();
        }
    }
    
    
    
    /**
     * Attached to printBlankItem, so the menu item runs the same printBlank as the toolbar button.
     */
    final class PrintBlankListener implements ActionListener
    {
        private WorkerListPanel owner;

        PrintBlankListener()
        {
            this.owner = WorkerListPanel.this;
        }
        
        @Override
        public void actionPerformed(ActionEvent evt)
        {
            owner.printBlank();
        }
   
    }
    
    /**
     * Attached to printListItem, so the menu item runs the same printList as the toolbar button.
     */
    final class PrintListListener implements ActionListener
    {
        private WorkerListPanel owner;
        
        PrintListListener()
        {
            this.owner = WorkerListPanel.this;
        }
        
        public void actionPerformed(ActionEvent evt)
        {
            owner.printList();
        }
    }
    
// БЛОК ИНИЦИАЛИЗАЦИИ КОМПОНЕНТОВ
// ***********************************************************************************************    
    public WorkerListPanel(JFrame frameParent, InterformListener listener, JMenuItem itemPrintBlank, JMenuItem itemPrintList)
    {
        // Without a parent frame the field stays null, and every dialog opened from this panel
        // gets a null owner.
        if (frameParent != null)
            frame = frameParent;
        
        // Raised before anything else and lowered near the end of the constructor, so reloadTable
        // does nothing during setup.
        this.initializing = true;
        this.listener = listener;
        
        // The menu items come from the caller and must be non-null: the constructor adds listeners
        // to them, and setButtonsEnabled enables and disables them.
        this.printBlankItem = itemPrintBlank;
        this.printListItem = itemPrintList;
        
        typeGroup = new javax.swing.ButtonGroup();
        titleLabel = new javax.swing.JLabel();
        toolbarPanel = new javax.swing.JPanel();
        printListButton = new javax.swing.JButton();
        printBlankButton = new javax.swing.JButton();
        calcButton = new javax.swing.JButton();
        copyButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        transferButton = new javax.swing.JButton();
        editPassportButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        countLabel = new javax.swing.JLabel();
        spacerPanel1 = new javax.swing.JPanel();
        spacerPanel2 = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        periodicRadio = new javax.swing.JRadioButton();
        preliminaryRadio = new javax.swing.JRadioButton();
        infoPanel = new HtmlTextPanel();
        selectListButton = new javax.swing.JButton();
        searchPanel = new javax.swing.JPanel();
        clearSearchButton = new javax.swing.JButton();
        searchButton = new javax.swing.JButton();
        searchField = new javax.swing.JTextField();
        userPanel = new javax.swing.JPanel();
        userField = new javax.swing.JTextField();
        userLabel = new JHyperlinkButton();
        table = new PanelGradualTable();
        directionPanel = new javax.swing.JPanel();
        directionLabel = new javax.swing.JLabel();
        workerLabel = new javax.swing.JLabel();
        spacerPanel3 = new javax.swing.JPanel();

        // Main GridBagLayout rows: title (0), user box in column 3 spanning rows 0 and 1, radio
        // and info block in rows 2 and 3 beside the search box, toolbar (4), column headers (5)
        // and the table (6). The table is the only row with weighty, so it takes the spare height.
        setMinimumSize(new java.awt.Dimension(1005, 673));
        setPreferredSize(new java.awt.Dimension(1005, 673));
        setLayout(new java.awt.GridBagLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 20));
        titleLabel.setText("Список контингента работников");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 61;
        gridBagConstraints.ipady = -2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 10, 0);
        add(titleLabel, gridBagConstraints);

        // Toolbar columns: add 0, passport 1, transfer 2, delete 3, edit 4, copy 5, cost 6, spacer
        // 7, print direction 9, print list 10, spacer 11, count 12. The two spacers have equal
        // weight, so they share the spare width and place the print buttons between them.
        toolbarPanel.setLayout(new java.awt.GridBagLayout());

        printListButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/printList_32.png"))); // NOI18N
        printListButton.setToolTipText("Печать списка");
        printListButton.setMinimumSize(new java.awt.Dimension(50, 41));
        printListButton.setPreferredSize(new java.awt.Dimension(50, 41));
        printListButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                printList();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        toolbarPanel.add(printListButton, gridBagConstraints);

        printBlankButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/printBlank_32.png"))); // NOI18N
        printBlankButton.setToolTipText("Печать направления");
        printBlankButton.setMinimumSize(new java.awt.Dimension(50, 41));
        printBlankButton.setPreferredSize(new java.awt.Dimension(50, 41));
        printBlankButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                printBlank();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        toolbarPanel.add(printBlankButton, gridBagConstraints);

        calcButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/calc_32.png"))); // NOI18N
        calcButton.setToolTipText("Расчет стоимости медосмотра");
        calcButton.setMinimumSize(new java.awt.Dimension(50, 41));
        calcButton.setPreferredSize(new java.awt.Dimension(50, 41));
        calcButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The cost report works on one examination, re-read by id; its
                // SessionCloseListener lets the dialog ask for a session close by passing 13.
                if (table.getSelectedRow() == -1)
                    return;
                Examination selectedExamination = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
                
                SingleCostReportDialog k = new SingleCostReportDialog(frame);
                k.examination = selectedExamination;
                k.observer = new SessionCloseListener();
                k.setVisible(true);
    
                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        toolbarPanel.add(calcButton, gridBagConstraints);

        copyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/direct_add_copy.png"))); // NOI18N
        copyButton.setToolTipText("Создать направление на основе существующего");
        copyButton.setMinimumSize(new java.awt.Dimension(50, 41));
        copyButton.setPreferredSize(new java.awt.Dimension(50, 41));
        copyButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                // All selected rows become examinations through toExaminations; applyFilter runs
                // after the list is assigned and before the dialog is shown.
                if (table.getSelectedRow() == -1)
                    return;

                DirectionFromExistingDialog k = new DirectionFromExistingDialog(frame);
                List<Examination> list = toExaminations(table.getSelectedTableRows());
                k.examinations = list;
                k.applyFilter();
                k.setVisible(true);

                // On confirmation each examination in k.examinations is saved one by one and its
                // row rebuilt, then changeRowsInTable updates all of them together; on cancel
                // nothing is saved.
                if (k.confirmed)
                {
                    List<TableRow> rows = new ArrayList<>();
                    for (Examination exam : k.examinations)
                    {
                        ExaminationDao.saveExamination(exam);
                        rows.add(new ExaminationForTableListExam(exam));
                    }

                    table.changeRowsInTable(rows);
                }

                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        toolbarPanel.add(copyButton, gridBagConstraints);

        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/direct_edit.png"))); // NOI18N
        editButton.setToolTipText("Добавить/редактировать направление");
        editButton.setMinimumSize(new java.awt.Dimension(50, 41));
        editButton.setPreferredSize(new java.awt.Dimension(50, 41));
        editButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (table.getSelectedRow() == -1)
                    return;
                // All selected rows are edited together; the first examination decides the type
                // label and the register used for the profession and subdivision suggestions.
                List<TableRow> listTableRow = table.getSelectedTableRows();

                ExaminationDialog3 k = new ExaminationDialog3(frame);

                List<Examination> list = toExaminations(listTableRow);
                k.examinations = list;

                if (list.get(0).getTypeDirection().equals(ExaminationUtils2.PRELIMINARY.intValue))
                    k.examTypeLabel.setText(" " + ExaminationUtils2.PRELIMINARY.stringValue);
                else
                    k.examTypeLabel.setText(" " + ExaminationUtils2.PERIODIC.stringValue);

                // заполнение профессий и подразделений для автокомплита
                RegisterExaminations register = list.get(0).getRegisterExaminations();
                k.professionField.setItems(ExaminationDao.listProfessions(register));
                k.subdivisionField.setItems(ExaminationDao.listSubdivisions(register));

                // если выделена только одна строка
                if (list.size() == 1)
                {
                    // With one row every field is loaded from that examination; subdivision and
                    // profession are set only when non-null, otherwise the autocomplete fields
                    // keep their initial text.
                    k.headerPanel.setText(ExaminationUtils2.getPersonCardHtml(list.get(0).getPerson()));
                    k.componentsManager.fillFieldsFromEntity(list.get(0));
                    if (list.get(0).getSubdivision() != null)
                        k.subdivisionField.setText(list.get(0).getSubdivision());
                    if (list.get(0).getProfession() != null)
                        k.professionField.setText(list.get(0).getProfession());
                    k.factorsTablePanel.updateTable((k.buildTableRows(list.get(0).getFactors())));
                    k.hospitalBox.setSelectedItem(list.get(0).getHospital());
                }
                else
                {
                    // With several rows the header shows their number, for example 'Количество
                    // изменяемых записей: 3', and loadExaminations receives the whole list.
                    k.headerPanel.setText("Количество изменяемых записей: " + Integer.toString(list.size()));
                    k.loadExaminations(list);
                }

                // The change flags are reset after the fields are filled, so the dialog opens in
                // an unchanged state; saved is read after it closes to decide whether anything is
                // stored.
                k.dataChanged = false;
                k.rowsChanged = false;
                k.updateButtonStates();
                k.saved = false;

                // специалист и оператор не могут заменять клинику
                CurrentClient currentClient = CurrentClient.getInstance();
                Integer level = currentClient.getClient().getLevel();
                if (level.equals(UserRole.SPECIALIST) || level.equals(UserRole.OPERATOR))
                    k.changeHospitalButton.setEnabled(false);
                else
                    k.changeHospitalButton.setEnabled(true);

               k.setVisible(true);

               // сохраняем каждое направление отдельно
               if (k.saved)
               {
                    List<TableRow> tableRows = new ArrayList<>();
                    for (Examination exam : k.examinations)
                    {
                        ExaminationDao.saveExamination(exam);
                        tableRows.add(new ExaminationForTableListExam(exam));
                    }

                    // Table rows are updated only after every examination in the loop has been
                    // saved.
                    table.changeRowsInTable(tableRows);
                }

               HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        toolbarPanel.add(editButton, gridBagConstraints);

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/delete.png"))); // NOI18N
        deleteButton.setToolTipText("Удалить работника из списка");
        deleteButton.setMinimumSize(new java.awt.Dimension(50, 41));
        deleteButton.setPreferredSize(new java.awt.Dimension(50, 41));
        deleteButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Only a result of 1 from the question box deletes; any other result, including
                // the initial 0, keeps the rows. With several rows the prompt names their number,
                // for example 4 rows give '...следующее количество записей: 4. Продолжать?'.
                if (table.getSelectedRow() == -1)
                    return;

                List<TableRow> listTbRows = table.getSelectedTableRows();
                int result = 0;
                if (table.getSelectedTableRows().size() == 1)
                {
                    result = SUtil.MsgboxQuestion(frame, "Запись будет удалена без возможности восстановления. Продолжать?",
                            new String[]
                            {
                                "Да", "Отмена"
                            });
                }
                else if (table.getSelectedTableRows().size() > 1)
                {
                    result = SUtil.MsgboxQuestion(frame, "Без возможности восстановления будет удалено следующее количество записей: "
                            + Integer.toString(table.getSelectedTableRows().size()) + ". Продолжать?",
                            new String[]
                            {
                                "Да", "Отмена"
                            });
                }
                
                if (result == 1)
                {
                    for(TableRow rowToDelete : listTbRows)
                    {
                        // Deletion sets a flag: the examination is re-read, marked deleted and
                        // saved, and only its table row is removed. printList leaves out
                        // examinations with this flag.
                        Examination ex = ExaminationDao.findExaminationById(rowToDelete.getId());
                        ex.setDeleted(true);
                        ExaminationDao.saveExamination(ex);
                        table.deleteFromTable(rowToDelete);
                    }
                }

                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        toolbarPanel.add(deleteButton, gridBagConstraints);

        transferButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/personTransfer.png"))); // NOI18N
        transferButton.setToolTipText("Перенести работника в другой список");
        transferButton.setMinimumSize(new java.awt.Dimension(50, 41));
        transferButton.setPreferredSize(new java.awt.Dimension(50, 41));
        transferButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Only the row returned by getSelectedTableRow is moved, even when several rows
                // are selected.
                if (table.getSelectedRow() == -1)
                    return;

                ListSelectionDialog k = new ListSelectionDialog(frame);
                k.showDialog(mode, preliminaryRegister, periodicRegister);

                if (k.confirmed)
                {
                    RegisterExaminations registerExaminationsTarget = k.chosenExamination;

                    TableRow selectedRow = table.getSelectedTableRow();
                    Examination exam = ExaminationDao.findExaminationById(selectedRow.getId());
                    // The target register's periodic flag decides the examination type; a null
                    // flag counts as preliminary, as in isPeriodic.
                    if (registerExaminationsTarget.getPeriodic() != null && registerExaminationsTarget.getPeriodic() == true)
                    {
                        // переносим в периодические
                        exam.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
                    }
                    else
                    {
                        // переносим в предварительные
                        exam.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);
                    }

                    exam.setRegisterExaminations(registerExaminationsTarget);
                    ExaminationDao.saveExamination(exam);

                    // pendingRow is set before setRegister starts the reload, so that reload's
                    // completion notice selects the moved worker; setRegister also switches the
                    // mode and the view to the target list.
                    pendingRow = new ExaminationForTableListExam(exam);
                    setRegister(registerExaminationsTarget);
                }

                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        toolbarPanel.add(transferButton, gridBagConstraints);

        editPassportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/personEdit_32.png"))); // NOI18N
        editPassportButton.setToolTipText("Редактировать паспортные данные");
        editPassportButton.setMinimumSize(new java.awt.Dimension(50, 41));
        editPassportButton.setPreferredSize(new java.awt.Dimension(50, 41));
        editPassportButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (table.getSelectedRow() == -1)
                    return;
                // The examination's person is handed to PersonSelectionDialog; on confirmation the
                // row is rebuilt from the same exam object, without a new database read.
                PersonSelectionDialog k = new PersonSelectionDialog(frame);
                Examination exam = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());

                k.showPerson(exam.getPerson());

                if (k.confirmed)
                {
                    table.changeRowInTable(new ExaminationForTableListExam(exam));
                }

                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        toolbarPanel.add(editPassportButton, gridBagConstraints);

        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/personAdd_32.png"))); // NOI18N
        addButton.setToolTipText("Добавить работника");
        addButton.setMinimumSize(new java.awt.Dimension(50, 41));
        addButton.setPreferredSize(new java.awt.Dimension(50, 41));
        addButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // result is preset to 200, and a value still equal to 200 after the wizard closes
                // means nothing is applied. The codes 210 and 220 are handled below; any other
                // code only closes the session.
                ExaminationWizard k = new ExaminationWizard(frame);
                RegisterExaminations register = getCurrentRegister();
                k.registerExaminations = register;
                // The register is refreshed through ExaminationDao before the wizard's person page
                // is refreshed and shown.
                ExaminationDao.refreshEntity(register);
                k.personPanel.refresh();
                k.showPage(k.personPanel);
                k.setButtonLabels("", "Далее");
                k.result = 200;
                k.setVisible(true);
                if (k.result != 200)
                {
                    Examination exam = k.examination;
                    if (k.result == 210) // добавлен пациент в текущий список
                    {
                        table.insertToTableAndSelectNewRec(new ExaminationForTableListExam(exam));

                    }
                    else if (k.result == 220) // добавлен пациент в другой список, переключаемся на него
                    {
                        // Chooses the registers as selectExamination does: a preliminary
                        // examination replaces only preliminaryRegister, while a periodic one also
                        // takes the company's first register as the preliminary one.
                        if (exam.getTypeDirection().equals(ExaminationUtils2.PRELIMINARY.intValue))
                        {
                            preliminaryRegister = exam.getRegisterExaminations();
                            setMode(CompanyRegistersPanel.NEW_EXAM);
                        }
                        else
                        {
                            periodicRegister = exam.getRegisterExaminations();
                            preliminaryRegister = periodicRegister.getCompany().getRegistersExaminations().get(0);
                            setMode(CompanyRegistersPanel.NEW_PERIODIC);
                        }

                        reloadTable();
                        updateButtonStates();
                        updateInfo();

                        // новая запись выделится по окончании загрузки таблицы
                        pendingRow = new ExaminationForTableListExam(exam);
                    }
                }

                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        toolbarPanel.add(addButton, gridBagConstraints);

        // Alignment 4 is SwingConstants.RIGHT, so the count sits at the right edge of its cell in
        // the last toolbar column.
        countLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        countLabel.setHorizontalAlignment(4);
        countLabel.setMinimumSize(new java.awt.Dimension(40, 20));
        countLabel.setPreferredSize(new java.awt.Dimension(40, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 12;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        toolbarPanel.add(countLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        toolbarPanel.add(spacerPanel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 11;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        toolbarPanel.add(spacerPanel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 440;
        gridBagConstraints.ipady = -1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 0);
        add(toolbarPanel, gridBagConstraints);

        radioPanel.setMinimumSize(new java.awt.Dimension(500, 100));
        radioPanel.setPreferredSize(new java.awt.Dimension(500, 100));
        radioPanel.setLayout(new java.awt.GridBagLayout());

        periodicRadio.setFont(new java.awt.Font("Tahoma", 0, 14));
        periodicRadio.setText("Периодические осмотры");
        periodicRadio.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                // Item events arrive for both selection and deselection: isSelected filters out
                // the deselection of the other button, and modeChanging filters out selections
                // made by setMode.
                if (periodicRadio.isSelected() && !modeChanging)
                    switchMode();
            }
        });
        periodicRadio.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        radioPanel.add(periodicRadio, gridBagConstraints);

        preliminaryRadio.setFont(new java.awt.Font("Tahoma", 0, 14));
        preliminaryRadio.setText("Предварительные осмотры");
        preliminaryRadio.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                // Filters events like the periodic radio. Either selection leads to switchMode,
                // which flips the current mode instead of reading which radio was chosen.
                if (preliminaryRadio.isSelected() && !modeChanging)
                {
                    switchMode();
                }
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        radioPanel.add(preliminaryRadio, gridBagConstraints);

        infoPanel.setMinimumSize(new java.awt.Dimension(150, 20));
        infoPanel.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        // The info text spans columns 0 to 2 below the radio buttons and takes all the spare space
        // inside radioPanel.
        radioPanel.add(infoPanel, gridBagConstraints);

        selectListButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png"))); // NOI18N
        selectListButton.setToolTipText("Выбрать список");
        selectListButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // The dialog gets the current mode and both registers; on confirmation setRegister
                // sets the mode and registers from the chosen list and reloads, then the host is
                // notified with 43, as in switchMode.
                ListSelectionDialog k = new ListSelectionDialog(frame);
                k.showDialog(mode, preliminaryRegister, periodicRegister);
                if (k.confirmed)
                {
                    setRegister(k.chosenExamination); // лезет в БД
                    listener.action(43);
                }

                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = -25;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 1, 0, 0);
        radioPanel.add(selectListButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.7;
        add(radioPanel, gridBagConstraints);

        searchPanel.setMinimumSize(new java.awt.Dimension(150, 22));
        searchPanel.setPreferredSize(new java.awt.Dimension(150, 22));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        clearSearchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/refresh.png"))); // NOI18N
        clearSearchButton.setToolTipText("Очистить строку поиска");
        clearSearchButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // очищаем строку поиска и заново загружаем список
                searchField.setText("");
                // Brings back the full list of the current register after a search has reduced the
                // table to one row.
                reloadTable();

                HibernateUtil.closeSession();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        searchPanel.add(clearSearchButton, gridBagConstraints);

        searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/personSearch_18.png"))); // NOI18N
        searchButton.setToolTipText("Найти");
        searchButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                search();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = -1;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 0);
        searchPanel.add(searchButton, gridBagConstraints);

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12));
        // Pressing Enter in the field fires this action, so it searches the same way as the
        // button.
        searchField.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                search();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        searchPanel.add(searchField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.4;
        add(searchPanel, gridBagConstraints);

        userPanel.setLayout(new java.awt.GridBagLayout());

        // Not editable: the user is changed only through the 'Пользователь' link next to it.
        userField.setEditable(false);
        userField.setFont(new java.awt.Font("Tahoma", 0, 13));
        userField.setMinimumSize(new java.awt.Dimension(250, 22));
        userField.setPreferredSize(new java.awt.Dimension(250, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        userPanel.add(userField, gridBagConstraints);

        userLabel.setText("Пользователь");
        userLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 7);
        userPanel.add(userLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 3);
        add(userPanel, gridBagConstraints);

        table.setMinimumSize(new java.awt.Dimension(200, 170));
        table.setPreferredSize(new java.awt.Dimension(200, 170));
        table.addComponentListener(new java.awt.event.ComponentAdapter() 
        {
            public void componentResized(java.awt.event.ComponentEvent evt)
            {
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        add(table, gridBagConstraints);

        directionPanel.setLayout(new java.awt.GridBagLayout());

        // Header strip above the table: 'Работник' in column 0 and 'Направление' in column 1,
        // which ipadx 560 widens and the -1 left inset shifts one pixel onto the first cell's
        // border.
        directionLabel.setBackground(new java.awt.Color(204, 204, 255));
        directionLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        directionLabel.setHorizontalAlignment(0);
        directionLabel.setText("Направление");
        directionLabel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
        directionLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 560;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, -1, 0, 0);
        directionPanel.add(directionLabel, gridBagConstraints);

        workerLabel.setBackground(new java.awt.Color(204, 204, 255));
        workerLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        workerLabel.setHorizontalAlignment(0);
        workerLabel.setText("Работник");
        workerLabel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
        workerLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        directionPanel.add(workerLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        add(directionPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(spacerPanel3, gridBagConstraints);
        
        
        // The seven headers and seven widths must stay the same length; the widths add up to 990
        // px, against the panel's preferred width of 1005 px.
        String[] tableHeads = new String[]
            {
                "Работник", 
                "Дата рожд.", 
                "Профессия", 
                "Подразделение", 
                "Стаж работы", 
                "Пред. профессии",
                "Вредные факторы"
            };
        Integer[] tableColumnSizes = new Integer[]
        {
            140,
            70,
            180,
            190,
            85,
            120,
            205
        };

        table.createTableModel(tableHeads, tableColumnSizes);
        table.useDefaultSorter();
        // Selection changes and double clicks go through the listeners defined above;
        // StatusCellRenderer draws every cell whose column class falls back to Object.
        table.getTable().getSelectionModel().addListSelectionListener(new SelectionChangeListener());
        table.getTable().addMouseListener(new RowDoubleClickListener());
        table.getTable().setDefaultRenderer(Object.class, new StatusCellRenderer(WorkerListPanel.class));

        // The user label passes 'LINK_USER' to UserLinkListener, and that is the only name it
        // reacts to.
        userLabel.prepareLabel(new UserLinkListener(), "LINK_USER");
        
        // восстанавливаем сохраненные режим и периодический список
        RegisterPair filter = new RegisterPair();
        // Restores the mode and periodic register id saved under
        // 'listExam302.register.RegisterTable', with -1 as the default for both; the preliminary
        // register is looked up from the current company and is not stored.
        filter.status = PreferenceStore.getIntOrDefault("listExam302.register.RegisterTable", "status", -1);
        int periodicId = PreferenceStore.getIntOrDefault("listExam302.register.RegisterTable", "periodicId", -1);
        filter.registerPreliminary = ExaminationUtils.findNonPeriodicRegister(CompanyHolder.getInstance().getCompany());
        filter.registerPeriodic = ExaminationDao.findRegisterExaminationsById(Integer.valueOf(periodicId));
        // Without a periodic register the mode falls back to NEW_EXAM; with one, the default -1 is
        // replaced by NEW_PERIODIC and other stored values are kept.
        if (filter.registerPeriodic == null)
            filter.status = CompanyRegistersPanel.NEW_EXAM;
        else if (filter.status == -1 && filter.status != CompanyRegistersPanel.NEW_PERIODIC && filter.status != CompanyRegistersPanel.NEW_EXAM)
            filter.status = CompanyRegistersPanel.NEW_PERIODIC;
        periodicRegister = filter.registerPeriodic;
        preliminaryRegister = filter.registerPreliminary;
        // setMode selects at most one radio before both join typeGroup; modeChanging keeps the
        // radio listeners from calling switchMode here.
        setMode(filter.status);
        CurrentClient currentClient = CurrentClient.getInstance();
        userField.setText(currentClient.getClient().toString());
        typeGroup.add(periodicRadio);
        typeGroup.add(preliminaryRadio);
        printBlankItem.addActionListener(new PrintBlankListener());
        printListItem.addActionListener(new PrintListListener());
        // Nothing in the constructor fills the table; it stays empty until a later call such as
        // setRegister, switchMode or a search.
        initializing  = false;
        
        // The search field and the search button show the same tooltip text.
        searchField.setToolTipText(
          "<html>Введите номер медосмотра или первые<br/> буквы фамилии, имени, отчества и дату рождения без<br/> разделителей. Например если вы ищете Иванова<br/> Андрея Михайловича, 21.03.1989 г.р. с номером<br/> медосмотра 1000, то вы можете ввести<br/> такие варианты: '1000', 'иам21031989', 'и',<br/> 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'"
                + "</html>");
        searchButton.setToolTipText(
          "<html>Введите номер медосмотра или первые<br/> буквы фамилии, имени, отчества и дату рождения без<br/> разделителей. Например если вы ищете Иванова<br/> Андрея Михайловича, 21.03.1989 г.р. с номером<br/> медосмотра 1000, то вы можете ввести<br/> такие варианты: '1000', 'иам21031989', 'и',<br/> 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'"
                + "</html>");
    }
// Обработчики событий
// ***********************************************************************************************    

    // печать направления для выбранных строк
    private void printBlank()
    {
        // With one row, a single direction form is filled field by field; with several rows, all
        // examinations go to ExaminationReportBuilder. Nothing happens without a selection.
        if (table.getSelectedRow() == -1)
            return;

        List<TableRow> listTbRows = table.getSelectedTableRows();
        
        if (listTbRows.size() == 1)
        {
            Examination selectedExamination = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());

            DirectionReportDialog report = new DirectionReportDialog(frame, selectedExamination);
            // Dynamic fields are cleared before any field of the form is set.
            report.preview.clearDynamicFields();

            Company company = CompanyHolder.getInstance().getCompany();
            // Company line example: name 'A', ownership null and OKVED 'B' give 'A; ОКВЭД: B';
            // each missing part is skipped together with its label.
            StringBuilder companyName = new StringBuilder();
            if (company.getCompanyName() != null)
                companyName.append(company.getCompanyName());
            if (company.getOwnership() != null)
                companyName.append("; форма собственности: ").append(company.getOwnership());
            if (company.getOkved() != null)
                companyName.append("; ОКВЭД: ").append(company.getOkved());
            ExaminationDao.setPreviewField(report.preview, "COMPANY_NAME", companyName.toString());
            ExaminationDao.setPreviewField(report.preview, "COMPANY_ADRESS", ExaminationUtils2.getCompanyAddress(company));

            // The hospital line and OGRN are set only when the examination has a hospital.
            if (report.examination.getHospital() != null)
            {
                ExaminationDao.setPreviewField(report.preview, "HOSPITAL",
                        report.examination.getHospital().getHospitalName() + "; " + report.examination.getHospital().getAdress());
                ExaminationDao.setPreviewField(report.preview, "OGRN", report.examination.getHospital().getOgrn());
            }

            // Shows line TYPE_1 for a preliminary examination and TYPE_2 for any other type.
            if (report.examination.getTypeDirection().equals(ExaminationUtils2.PRELIMINARY.intValue))
                report.preview.setLineVisible("TYPE_1", true);
            else
                report.preview.setLineVisible("TYPE_2", true);

            Person person = report.examination.getPerson();
            ExaminationDao.setPreviewField(report.preview, "SURNAME",
                    ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic()));
            Date dateBirth = person.getDateBirth();
            // The birth date uses the default locale's MEDIUM date format and is left unset when
            // null.
            if (dateBirth != null)
                report.preview.setText("DATE_BIRTH", DateFormat.getDateInstance(DateFormat.MEDIUM).format(dateBirth));

            ExaminationDao.setPreviewField(report.preview, "SUBDIVISION", report.examination.getSubdivision());
            ExaminationDao.setPreviewField(report.preview, "PROFESSION", report.examination.getProfession());

            // Example: general length '10' and length in the organisation '3' give 'общий: 10; в
            // организации: 3'. With only the general '10', the text 'общий: 10; ' is trimmed to
            // 'общий: 10;' and the final semicolon is removed, giving 'общий: 10'.
            StringBuilder workLength = new StringBuilder();
            if (report.examination.getGeneralLengthWork() != null)
                workLength.append("общий: ").append(report.examination.getGeneralLengthWork()).append("; ");
            if (report.examination.getLengthWork() != null)
                workLength.append("в организации: ").append(report.examination.getLengthWork());
            String workLengthText = workLength.toString().trim();
            ExaminationDao.setPreviewField(report.preview, "WORK_LENGTH",
                    workLengthText.endsWith(";") ? workLengthText.substring(0, workLengthText.length() - 1) : workLengthText);
            ExaminationDao.setPreviewField(report.preview, "PREVIOUS_WORK", report.examination.getPreviousWork());

            // строки таблицы вредных факторов
            int number = 1;
            List<String> numbers = new ArrayList<>();
            List<String> descriptions = new ArrayList<>();
            List<String> points = new ArrayList<>();
            List<String> levels = new ArrayList<>();
            List<String> workClasses = new ArrayList<>();
            for (ExaminationFactor factor : report.examination.getFactors())
            {
                // Every column gets one entry per factor, so each stays on its factor's line;
                // descriptions and points are left empty when the factor is not set.
                numbers.add(Integer.toString(number));
                if (factor.getFactor() != null)
                {
                    descriptions.add(DirectionReportDialog.nullToEmpty(factor.getFactor().getFactorDescript()));
                    points.add(DirectionReportDialog.nullToEmpty("п." + factor.getFactor().getFactorId()));
                }
                else
                {
                    descriptions.add("");
                    points.add("");
                }
                levels.add(DirectionReportDialog.nullToEmpty(factor.getFactorLevel()));
                workClasses.add(DirectionReportDialog.nullToEmpty(factor.getWorkClass()));
                number++;
            }
            // FIELD_1 to FIELD_5 receive lists of equal length, with one entry per factor in the
            // order returned by getFactors().
            report.preview.setTextList("FIELD_1", numbers);
            report.preview.setTextList("FIELD_2", descriptions);
            report.preview.setTextList("FIELD_3", points);
            report.preview.setTextList("FIELD_4", levels);
            report.preview.setTextList("FIELD_5", workClasses);

            // The signer's position and name come from stored texts keyed 'AGENT_POSITION' and
            // 'AGENT_NAME'.
            ExaminationDao.setPreviewField(report.preview, "AGENT_POSITION", ExaminationDao.getAnyDataText("AGENT_POSITION"));
            ExaminationDao.setPreviewField(report.preview, "AGENT_SURNAME", ExaminationDao.getAnyDataText("AGENT_NAME"));
            // start is called only after every field is set; the method returns here, so the
            // multi-row path does not run.
            report.preview.start();
            
            return;
        }

        // Each selected row is re-read by id, in the order the table returns the selection.
        List<Examination> listSelectedExaminations = new ArrayList<>();
        for (TableRow t : listTbRows)
        {
            listSelectedExaminations.add(ExaminationDao.findExaminationById(t.getId()));
        }
        
        ExaminationReportBuilder bulkReport  = new ExaminationReportBuilder(frame, listSelectedExaminations);
        bulkReport.showReport();
    }

    // печать списка периодического осмотра
    private void printList()
    {
        // Prints the periodic register whatever the current mode, and does nothing when there is
        // none; the register is refreshed through ExaminationDao before the report is built.
        if (periodicRegister == null)
            return;
        ExaminationDao.refreshEntity(periodicRegister);

        RegisterListDialog report = new RegisterListDialog(frame, periodicRegister.getId());
        report.preview.clearDynamicFields();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        // Thirteen parallel column lists for FIELD_1 to FIELD_13: number, name, birth date,
        // subdivision, profession, two work lengths, then factor description, level, class and
        // point in 8 to 11, last exam date in 12, and column 13 always blank.
        Map<Integer, List<String>> fields = new HashMap<>();
        for (int i = 1; i <= 13; i++)
        {
            fields.put(i, new ArrayList<>());
        }

        int number = 1;
        List<Examination> examinations = new ArrayList<>();
        // Examinations are taken from the report's own register object; those flagged deleted, as
        // the delete button does, are left out before sorting, so the numbering has no gaps.
        for (Examination examination : report.registerExaminations.getExaminations())
        {
            if (examination.getDeleted() != null && examination.getDeleted())
                continue;
            examinations.add(examination);
        }
        // Sorted with the report's SurnameComparator, and the running number follows this sorted
        // order.
        Collections.sort(examinations, report.new SurnameComparator());

        for (Examination examination : examinations)
        {
            fields.get(1).add(Integer.toString(number));
            Person person = examination.getPerson();
            fields.get(2).add(ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic()));
            fields.get(3).add(person.getDateBirth() != null ? dateFormat.format(person.getDateBirth()) : "");
            fields.get(4).add(RegisterListDialog.nullToEmpty(examination.getSubdivision()));
            fields.get(5).add(RegisterListDialog.nullToEmpty(examination.getProfession()));
            fields.get(6).add(RegisterListDialog.nullToEmpty(examination.getGeneralLengthWork()));
            fields.get(7).add(RegisterListDialog.nullToEmpty(examination.getLengthWork()));
            if (examination.getDateLastExam() != null)
                fields.get(12).add(dateFormat.format(examination.getDateLastExam()));
            else
                fields.get(12).add("");
            fields.get(13).add("");

            for (ExaminationFactor factor : examination.getFactors())
            {
                // The factor description is wrapped in html tags; a factor without a linked factor
                // record gives blank description and point cells.
                fields.get(8).add(factor.getFactor() == null ? "" : RegisterListDialog.nullToEmpty("<html>" + factor.getFactor().getFactorDescriptHtml() + "</html>"));
                fields.get(9).add(RegisterListDialog.nullToEmpty(factor.getFactorLevel()));
                fields.get(10).add(RegisterListDialog.nullToEmpty(factor.getWorkClass()));
                fields.get(11).add(factor.getFactor() == null ? "" : RegisterListDialog.nullToEmpty("п." + factor.getFactor().getFactorId()));
            }

            // для каждого следующего фактора добавляем пустые ячейки в колонки работника
            int size = examination.getFactors().size();
            // Each factor takes one printed line. The worker columns 1–7, 12 and 13 get size−1
            // blank entries so that every column has the same length. For example, 3 factors give
            // 1+2=3 entries in the worker columns and 3 entries in columns 8–11. With no factors,
            // the worker's one line gets a blank entry in columns 8–11.
            if (size == 0)
            {
                for (int i = 8; i <= 11; i++)
                    fields.get(i).add("");
            }
            if (size > 1)
            {
                for (int j = 0; j < size - 1; j++)
                {
                    fields.get(1).add("");
                    fields.get(2).add("");
                    fields.get(3).add("");
                    fields.get(4).add("");
                    fields.get(5).add("");
                    fields.get(6).add("");
                    fields.get(7).add("");
                    fields.get(12).add("");
                    fields.get(13).add("");
                }
            }
            number++;
        }

        // Each list is handed to the preview under its FIELD name, and start is called only after
        // all thirteen are set.
        for (int i = 1; i <= 13; i++)
        {
            report.preview.setTextList("FIELD_" + Integer.toString(i), fields.get(i));
        }
        report.preview.start();
    }
    
// Вспомогательные функции 
// ***********************************************************************************************    
    
    private static List<Examination> toExaminations(List<TableRow> list)
    { 
        // Makes one DAO lookup per row in row order, so the result has the same size and order as
        // the input.
        List<Examination> examinations = new ArrayList<>();
        for (TableRow row : list)
        {
            examinations.add(ExaminationDao.findExaminationById(row.getId()));
        }
        return examinations;
    }
    
}

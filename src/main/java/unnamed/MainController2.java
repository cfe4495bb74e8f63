/*
 * Runs a Swing desktop program for examination registers. It builds the main frame and its content
 * panels and logs the user in. It then routes the numeric action codes sent by the menu, the
 * panels and the company list to handlers that change the view, open dialogs, print or export.
 * Apart from its initial NOTHING value, status changes only in switchView, which then calls
 * updateMenus to recompute enabled items from the user role and the view. StatusUpdate entries in
 * history back the Back button. The constructor must run before start, which restores the saved
 * view, shows the frame and launches the report check whose listener creates the ServerManager.
 */
package unnamed;

import examinations302.Status;
import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.RegisterExaminations;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.RowSorter;

import report.main.StartReport;
import report.utilities.RepListener;

import ru.medsoftpro.updateProgs.ServerManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.TableRow;

/**
 * Holds one instance of the frame and of each content panel; the inner listeners reach them
 * through MainController2.this, so every handler reads and changes the same shared state.
 */
public class MainController2
{
    // <editor-fold defaultstate="collapsed" desc="Поля">
    /** Главная форма программы */
    private ExamMainFrame frame;
    /** Фрейм для сплэш скрина при запуске */
    private SplashFrame parentWindow;
    /** Меняются при переключении между панелями */
    private Status status;
    /** Последний открытый список таблицы регистров */
    private Status savedStatus;
    /** Таблица регистров */
    private ExaminationListPanel registerPanel;
    /** Панель вывода их формуляров */
    private ReportFormsPanel totalFormPanel;
    /** Панель с журналами освидетельствования */
    private ExaminationJournalPanel journalPanel;
    /** Панель с полным описанием освидетельствования */
    private ExaminationPanel examinationPanel;
    /** Список организаций */
    private CompanyRegistersPanel companyPanel;
    /**
     * Not added to the frame with addContentPanel; switchView reaches it through showRegister, and
     * currentPanel returns its getPanel() result.
     */
    private ActPanel actPanel;
    /**
     * Assigned only in ReportListener.action, and each call there replaces the previous instance.
     * Menu code 17 depends on that listener having run first.
     */
    private ServerManager serverManager;
    /** List of view history, used to track previously viewed panel */
    private final RequestQueue history = new RequestQueue();
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Обработчики">
    /**
     * Панели вызывают методы действий
     */
    final class PanelListener
            implements InterformListener
    {
        private MainController2 controller;

        PanelListener()
        {
            controller = MainController2.this;
        }

        /**
         * Panels send an Integer code; any other object makes the cast throw ClassCastException.
         * Codes not listed fall through the switch and change nothing.
         */
        @Override
        public final void action(Object obj)
        {
            int message = (Integer) obj;
            switch (message)
            {
                // Copies the register panel's mode and its two registers into the company panel.
                // It then builds the company query and the row count from the same two flags, the
                // exclude-empty checkbox and showDeleted, and hands both to the gradual table
                // fill.
                case 45:
                {
                    CompanyRegistersPanel panel = controller.companyPanel;
                    int registerStatus = controller.registerPanel.status;
                    RegisterExaminations presel = controller.registerPanel.preliminaryRegister;
                    RegisterExaminations perSel = controller.registerPanel.periodicRegister;
                    panel.registerMode = registerStatus;
                    panel.singleRegister = presel;
                    panel.periodicRegister = perSel;
                    String query = ExaminationDao.buildCompanyQuery(panel.excludeEmptyCheck.isSelected(),
                                                                    panel.showDeleted);
                    int count = ExaminationDao.countCompanies(panel.excludeEmptyCheck.isSelected(),
                                                              panel.showDeleted);
                    // The observer is attached before updateFillerGradual is called, so it is
                    // already in place when the fill begins.
                    panel.companyTable.setFillerObserver(panel.new RegisterLoadObserver());
                    panel.companyTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), query, count);
                    panel.setVisible(true);
                    // Opening the company list starts a new navigation root: history is emptied
                    // and Back disabled before the view switches.
                    controller.history.queue.clear();
                    controller.frame.backButton.setEnabled(false);
                    controller.frame.selectEditOrgRadio(true);
                    controller.switchView(Status.COMPANY_PANEL);
                    break;
                }
                // Codes 27 and 43 only recompute menu enablement. They pass whether the register
                // panel has a periodic register selected, which updateMenus uses to gate the
                // conclusion act item in the register view.
                case 27:
                    controller.updateMenus(controller.registerPanel.isPeriodicSelected());
                    break;
                case 43:
                    controller.updateMenus(controller.registerPanel.isPeriodicSelected());
                    break;
                case 14:
                {
                    // The history entry is pushed before switchView, while currentPanel() and
                    // status still describe the panel being left. After the switch they would
                    // describe the examination panel, and Back would return to it. The cast
                    // requires the current panel to be an ExamTableUtil.MainPanel.
                    controller.history.queue.push(new StatusUpdate((ExamTableUtil.MainPanel) currentPanel(), status));
                    frame.backButton.setEnabled(true);
                    controller.switchView(Status.PANEL_EXAMINATION);
                    // The register table's selected examination is handed to the examination panel
                    // after the switch has made that panel visible.
                    Examination exam = controller.registerPanel.getSelectedExamination();
                    controller.examinationPanel.setExamination(exam);
                    break;
                }
                // Same steps as code 14, except that the examination comes from the journal
                // table's selection.
                case 30:
                    controller.history.queue.push(new StatusUpdate((ExamTableUtil.MainPanel) currentPanel(), status));
                    frame.backButton.setEnabled(true);
                    controller.switchView(Status.PANEL_EXAMINATION);
                    Examination exam = controller.journalPanel.getSelectedExamination();
                    controller.examinationPanel.setExamination(exam);
                    break;
                // Refreshes only the register table's selected row, with no reload of the whole
                // table and no view change.
                case 18:
                    controller.registerPanel.refreshSelectedRow();
                    break;
            }
        }
    }

    /**
     * Receives codes from the company panel and keeps the register panel's preliminary and
     * periodic references in step with it, or opens a register chosen there.
     */
    final class CompanyListener
            implements InterformListener
    {
        private MainController2 controller;

        CompanyListener()
        {
            controller = MainController2.this;
        }

        @Override
        public final void action(Object obj)
        {
            int message = (Integer) obj;
            switch (message)
            {
                // If the company panel's selected company owns the register panel's preliminary
                // register, both register references are dropped and the label and buttons
                // updated. Example: selected company id 7 and a preliminary register of company 7
                // clear both; a preliminary register of company 9 leaves both unchanged. Nothing
                // happens when no company is selected.
                case 55:
                {
                    Company company = controller.companyPanel.selectedCompany;
                    if (company != null)
                    {
                        RegisterExaminations currentRegister = controller.registerPanel.preliminaryRegister;
                        // Ids are compared with equals, so two distinct boxed id objects holding
                        // the same value still match.
                        if (currentRegister != null && currentRegister.getCompany().getId().equals(company.getId()))
                        {
                            controller.registerPanel.periodicRegister = null;
                            controller.registerPanel.preliminaryRegister = null;
                            controller.registerPanel.updateInfoLabel();
                            controller.registerPanel.updateButtonStates();
                        }
                    }
                    break;
                }
                // When the company panel's deletedRegister has the same id as the register panel's
                // periodic register, only the periodic reference is cleared; the preliminary one
                // is kept.
                case 57:
                {
                    RegisterExaminations deleted = controller.companyPanel.deletedRegister;
                    if (deleted != null)
                    {
                        RegisterExaminations currentRegister = controller.registerPanel.periodicRegister;
                        if (currentRegister != null && currentRegister.getId().equals(deleted.getId()))
                        {
                            controller.registerPanel.periodicRegister = null;
                            controller.registerPanel.updateInfoLabel();
                            controller.registerPanel.updateButtonStates();
                        }
                    }
                    break;
                }
                // selectRegister loads the register table first. The history push then still
                // records the company panel, because status has not changed yet. Only after that
                // does the view switch; like the menu's 41 it is the view exit remembers.
                case 31:
                    // savedStatus is set first, so that exit persists the register table as the
                    // view that start restores.
                    controller.savedStatus = Status.TABLE_REGISTER_EXAMINATION;
                    controller.registerPanel.selectRegister(controller.companyPanel.getSelectedRegister());
                    controller.history.queue.push(new StatusUpdate((ExamTableUtil.MainPanel) currentPanel(), status));
                    frame.backButton.setEnabled(true);
                    controller.switchView(Status.TABLE_REGISTER_EXAMINATION);
                    controller.frame.selectContingentRadio(true);
                    
                    break;
                // Only selects the edit-organisation radio; the view and the history stay as they
                // are.
                case 41:
                    controller.frame.selectEditOrgRadio(true);
                    break;
            }
        }
    }

    /**
     * Отчеты вызывают методы управления
     */
    final class ReportListener
            implements RepListener
    {
        private MainController2 owner;
        /**
         * Captured once in start from ReportHelper.getFullAddress and sent with every action under
         * key 1206.
         */
        private String address;

        ReportListener(String address)
        {
            owner = MainController2.this;
            this.address = address;
        }

        /**
         * Each call builds a fresh ServerManager on the main frame, stores it in
         * owner.serverManager, loads six keyed values and starts it. Key 1210 carries "1" when
         * StartReport.isReportAccording() is true and "0" otherwise; key 1212 carries
         * StartReport.getRawReport().
         */
        @Override
        public final void action(Object obj)
        {
            owner.serverManager = new ServerManager(owner.frame, OptionsManager.getInstance());
            owner.serverManager.putData(1206, address);
            owner.serverManager.putData(1201, ExaminationUtils2.getUserProperty("CODE"));
            owner.serverManager.putData(1204, ExaminationUtils2.getProgramProperty("PROGRAMM_NAME"));
            owner.serverManager.putData(1200, ExaminationUtils2.getProgramProperty("UPDATE_KEY"));
            if (StartReport.isReportAccording())
            {
                owner.serverManager.putData(1210, "1");
            }
            else
            {
                owner.serverManager.putData(1210, "0");
            }
            owner.serverManager.putData(1212, StartReport.getRawReport());

            owner.serverManager.start();
        }
    }

    /**
     * Главнное меню вызывает методы управления
     */
    final class MenuListener
            implements InterformListener
    {
        private MainController2 controller;

        MenuListener()
        {
            controller = MainController2.this;
        }

        /**
         * Dispatches menu and toolbar codes from ExamMainFrame. Handlers that change the view call
         * canLeavePanel first, so an open examination can refuse; on refusal the break leaves the
         * view and the history untouched. Unknown codes reach the default and do nothing.
         */
        @Override
        public final void action(Object obj)
        {
            int action = (Integer) obj;
            switch (action)
            {
                // Needs a pending history entry and permission to leave. The panel being left is
                // fetched before switchView, because currentPanel follows status, and is then
                // handed to the polled entry's refreshPanel. Example: register table, then
                // examination (one entry pushed), then Back returns to the register table and
                // disables the button.
                case 3: // BACK
                {
                    if (!controller.history.hasPending()) break;
                    if (!controller.canLeavePanel()) break;
                    StatusUpdate update = controller.history.poll();
                    JPanel panel = controller.currentPanel();
                    controller.switchView(update.status);
                    update.refreshPanel(panel);
                    if (!controller.history.hasPending()) frame.backButton.setEnabled(false);
                    break;
                }
                // Returns to the report forms view as a new root: the history is cleared and Back
                // is switched off, but only when canLeavePanel agrees.
                case 5: // BACK TO TOTAL FORM
                {
                    if (controller.canLeavePanel())
                    {
                        controller.history.queue.clear();
                        frame.backButton.setEnabled(false);
                        controller.switchView(Status.PANEL_TOTAL_FORM);
                    }
                    break;
                }
                // closeSession runs right after the config dialog's setVisible call returns.
                case 7: // configItem
                    ExamConfigDialog configDialog = new ExamConfigDialog(frame);
                    configDialog.setVisible(true);
                    HibernateUtil.closeSession();
                    break;
                case 8: // exit
                    // When canLeavePanel refuses, the program keeps running. Otherwise the
                    // preferences below are written and System.exit(0) stops the JVM, so the break
                    // after it is not reached.
                    if (!controller.canLeavePanel()) break;
                    // Persists the last opened table view, the selected register ids, the register
                    // mode and the journal date filter, so that start can restore them. -1 stores
                    // "no register".
                    PreferenceStore.putString("e", "tableExaminations", savedStatus.name());
                    ExaminationListPanel panel = controller.registerPanel;
                    // RegisterPair bundles the register panel's mode with its two registers; each
                    // stored id is narrowed with intValue().
                    RegisterPair pair = new RegisterPair(panel.status,
                                                         panel.preliminaryRegister,
                                                         panel.periodicRegister);
                    if (pair.registerPreliminary != null)
                    {
                        PreferenceStore.putInt("bX", "preliminaryId",
                                                pair.registerPreliminary.getId().intValue());
                    }
                    else
                    {
                        PreferenceStore.putInt("bX", "preliminaryId", -1);
                    }
                    if (pair.registerPeriodic != null)
                    {
                        PreferenceStore.putInt("bX", "periodicId",
                                                pair.registerPeriodic.getId().intValue());
                    }
                    else
                    {
                        PreferenceStore.putInt("bX", "periodicId", -1);
                    }
                    PreferenceStore.putInt("bX", "status", pair.status);
                    ExaminationJournalPanel jPanel = controller.journalPanel;
                    // Journal date filter settings go under the separate bQ group: dateInterval
                    // under status and dateType under statusTypeDate.
                    PreferenceStore.putInt("bQ", "status", jPanel.dateInterval);
                    PreferenceStore.putInt("bQ", "statusTypeDate", jPanel.dateType);

                    System.exit(0);
                    break;
                // The registered state decides whether the register button is enabled and which
                // version text is shown. Then an HTML block is built from the UPDATE_KEY program
                // property, the dialog's registration prompt, and the system and Java info, and
                // placed in the status label before the dialog opens.
                case 9: // aboutItem
                {
                    AboutDialog2 aboutDialog = new AboutDialog2(frame);
                    if (StartReport.isReportAccording())
                    {
                        aboutDialog.registerButton.setEnabled(false);
                        aboutDialog.registeredVersionLabel.setText(aboutDialog.registeredVersionText);
                    }
                    else
                    {
                        aboutDialog.registerButton.setEnabled(true);
                        aboutDialog.registeredVersionLabel.setText(aboutDialog.unregisteredVersionText);
                    }

                    // The text is wrapped in html tags so that the Swing label renders the bold
                    // captions and the line breaks.
                    StringBuilder html = new StringBuilder();
                    html.append("<html>");
                    html.append("<b>Версия продукта: </b>").append(OptionsManager.getInstance().getProgrammProperties().getProperty("UPDATE_KEY")).append("<br>");
                    html.append("<b>Контакты: </b>");
                    html.append(aboutDialog.registrationPrompt);
                    html.append("<br>");
                    html.append("<b>Система: </b>").append(SUtil.getSystemInfo()).append("<br>");
                    html.append("<b>Java: </b>").append(SUtil.getJavaInfo()).append("<br>").append("<br>");
                    html.append("</html>");

                    aboutDialog.statusLabel.setText(html.toString());
                    aboutDialog.setVisible(true);
                    break;
                }
                // Uses the ServerManager that ReportListener.action created; this class assigns
                // the field nowhere else.
                case 17: // refreshProgram
                    controller.serverManager.startServerUpdate();
                    break;
                case 19: // settingsItem
                    ExamConfigDialog settings = new ExamConfigDialog(frame);
                    settings.setVisible(true);
                    break;
                // Opens the login dialog prefilled with the current client. Only an authorized
                // result replaces and saves the client, but the visible table refresh and the menu
                // update below run in either case, so a cancelled dialog still reloads the
                // register or journal table.
                case 21: // accountItem
                    LoginDialog accountDialog = new LoginDialog(frame, CurrentClient.getInstance().getClient());
                    accountDialog.setVisible(true);
                    if (accountDialog.authorized)
                    {
                        CurrentClient.getInstance().setClient(accountDialog.client);
                        CurrentClient.saveCurrent();
                    }
                    // Only the register and journal tables carry a userField; other views skip the
                    // refresh.
                    if (controller.status == Status.TABLE_REGISTER_EXAMINATION)
                    {
                        ExaminationListPanel panel5 = controller.registerPanel;
                        CurrentClient currentClient = CurrentClient.getInstance();
                        panel5.userField.setText(currentClient.getClient().toString());
                        panel5.reloadTable();
                        panel5.updateButtonStates();
                    }
                    else if (controller.status == Status.TABLE_JOURNAL_EXAMINATION)
                    {
                        ExaminationJournalPanel panel5 = controller.journalPanel;
                        CurrentClient currentClient = CurrentClient.getInstance();
                        panel5.userField.setText(currentClient.getClient().toString());
                        panel5.reloadTable();
                        panel5.updateButtonStates();
                    }
                    // Reapplies the role restrictions for the user, who may have changed, then
                    // closes the Hibernate session.
                    controller.updateMenus(controller.registerPanel.isPeriodicSelected());
                    HibernateUtil.closeSession();
                    break;
                // Save acts only in the examination panel; every other view ignores the code.
                case 23: // сохранить
                    switch (controller.status)
                    {
                        case PANEL_EXAMINATION:
                            controller.examinationPanel.save();
                            break;
                        default:
                            break;
                    }
                    break;
                // Opens the register table as a new root: the search is cleared, savedStatus is
                // recorded for exit, the history is cleared and Back disabled before the switch.
                case 41: // contingentExamination
                    if (!controller.canLeavePanel()) break;
                    controller.registerPanel.clearSearch();
                    controller.savedStatus = Status.TABLE_REGISTER_EXAMINATION;
                    controller.history.queue.clear();
                    frame.backButton.setEnabled(false);
                    controller.switchView(Status.TABLE_REGISTER_EXAMINATION);
                    break;
                // The journal search text is emptied, the table reloaded and the Hibernate session
                // closed before the switch; savedStatus records the journal so that the next start
                // opens it.
                case 43: // journal
                    if (!controller.canLeavePanel()) break;
                    controller.journalPanel.searchField.setText("");
                    controller.journalPanel.reloadTable();
                    controller.journalPanel.updateButtonStates();
                    HibernateUtil.closeSession();
                    controller.savedStatus = Status.TABLE_JOURNAL_EXAMINATION;
                    controller.history.queue.clear();
                    frame.backButton.setEnabled(false);
                    controller.switchView(Status.TABLE_JOURNAL_EXAMINATION);
                    break;
                // Each call creates a new calculator and opens a new calculation in it; the view
                // and the history are not touched.
                case 45: // costCalcItem
                    ExaminationCostCalculator calculator = new ExaminationCostCalculator(frame);
                    calculator.openNewCalculation();
                    break;
                // Runs only from the register table. Rows come from the table model in model
                // order, and each is keyed by its position in the view through the row sorter, so
                // the map records the displayed order. Example: model rows A, B, C shown as C, A,
                // B give A→1, B→2, C→0.
                case 51: // exportExcelItem
                {
                    if (controller.status != Status.TABLE_REGISTER_EXAMINATION) break;
                    ExaminationListPanel p = controller.registerPanel;
                    List<TableRow> rows = p.table.getTable().getObjectTableModel().getList();
                    ExaminationExporter2 exporter = new ExaminationExporter2(frame);
                    RowSorter sorter = controller.registerPanel.table.getTable().getRowSorter();
                    // An empty table stops the export with a message before any file is chosen.
                    if (rows.isEmpty())
                    {
                        SUtil.Msgbox(exporter.frame,
                                     "В списке отсутствуют записи. Экспорт будет прерван.");
                        break;
                    }
                    Map<Integer, TableRow> map = new HashMap<Integer, TableRow>();
                    int count = 0;
                    for (TableRow row : rows)
                    {
                        map.put(sorter.convertRowIndexToView(count), row);
                        count++;
                    }
                    // A null result from chooseExcelFile ends the handler with nothing written.
                    exporter.file = exporter.fileChooser.chooseExcelFile("exportJournal.xls");
                    if (exporter.file == null) break;
                    // The workbook template is a classpath resource. Opening its stream can throw
                    // IOException, which is logged and ends the export.
                    URL apachePoi = exporter.getClass().getResource(
                            "/examinations302/res/journal.xls");
                    try
                    {
                        exporter.writer = new ExcelWriter(exporter.frame, apachePoi.openStream(), exporter.file);
                    }
                    catch (IOException ex)
                    {
                        Logger.getLogger(ExaminationExporter2.class.getName()).log(Level.SEVERE, null, ex);
                        break;
                    }
                    // The sheet and the left alignment are set on the writer before the worker is
                    // created; the progress display is shown after execute has been called.
                    exporter.writer.setSheet("Лист1");
                    exporter.writer.setLeftFormat();
                    ExaminationExporter2.ExaminationExportWorker eew = exporter.new ExaminationExportWorker(map);
                    eew.execute();
                    eew.progress.setVisible(true);

                    break;
                }
                // Reloads the companies and shows the company panel as a new root, with the
                // history cleared and Back disabled.
                case 55: // companiesItem
                    if (!controller.canLeavePanel()) break;
                    controller.companyPanel.reloadCompanies();
                    controller.companyPanel.updateButtonStates();
                    controller.companyPanel.setVisible(true);
                    controller.history.queue.clear();
                    frame.backButton.setEnabled(false);
                    controller.switchView(Status.COMPANY_PANEL);
                    break;
                // Unlike the root views, the act view pushes an entry for the panel being left
                // before switchView, so Back can return there.
                case 57: // actExaminationItem
                    if (!controller.canLeavePanel()) break;
                    controller.history.queue.push(new StatusUpdate((ExamTableUtil.MainPanel) currentPanel(), status));
                    frame.backButton.setEnabled(true);
                    controller.switchView(Status.ACT_PANEL);
                    break;
                // Needs a current register; without one, only a message is shown. The register is
                // reloaded by id through ExaminationDao and fills the dialog. Rows are built and
                // select-all is set, then restoreExamSelection runs with
                // getNotIncludesPaymentExam, so its changes are applied last. The search is
                // cleared and the session closed in both branches.
                case 61: // accountPaymentItem
                {
                    PaymentAccountDialog registerDialog = new PaymentAccountDialog(frame);
                    RegisterExaminations register = controller.registerPanel.getCurrentRegister();
                    if (register == null)
                    {
                        SUtil.Msgbox(registerDialog, "Не выбран список, формирование счета невозможно");
                    }
                    else
                    {
                        registerDialog.registerExaminations = ExaminationDao.findRegisterExaminationsById(register.getId());
                        registerDialog.dataChanged = true;
                        registerDialog.componentsManager.fillFieldsFromEntity(registerDialog.registerExaminations);
                        List<TableRow> data = registerDialog.buildTableRows();
                        registerDialog.workersTable.updateTable(data);
                        registerDialog.selectAllCheckBox.setSelected(true);
                        ExamTableUtil.restoreExamSelection(
                                registerDialog.registerExaminations.getNotIncludesPaymentExam(),
                                registerDialog.workersTable);
                        registerDialog.refreshSelectionCount();
                        registerDialog.invoiceNumberText = registerDialog.registerExaminations.getNotIncludesPayment();
                        registerDialog.setVisible(true);
                    }
                    controller.registerPanel.clearSearch();
                    HibernateUtil.closeSession();
                    break;
                }
                case 63: // формат данных
                    ExcelImportDialog importDialog = new ExcelImportDialog(frame);
                    importDialog.setVisible(true);
                    break;
                // Behaviour depends on the view. In the company list, the selected row's company
                // is loaded by id and passed with the selected register. In the register or
                // journal table, the company comes from the register panel's registers. Other
                // views construct the dialog but never show it.
                case 65: // импорт списков обследуемых
                {
                    ExcelImportDialog2 importDialog2 = new ExcelImportDialog2(frame);
                    if (controller.status == Status.COMPANY_PANEL)
                    {
                        CompanyRegistersPanel p = controller.companyPanel;
                        Company selectedCompany = (p.companyTable.getSelectedTableRow() != null)
                                ? ExaminationDao.findCompanyById(p.companyTable.getSelectedTableRow().getId())
                                : null;
                        importDialog2.showFor(
                                selectedCompany,
                                controller.companyPanel.getSelectedRegister());
                        // When the import changed data, the imported register becomes the company
                        // panel's current one. A periodic register sets singleRegister only when
                        // the company has exactly one non-periodic register, and null otherwise. A
                        // non-periodic one becomes singleRegister and clears the periodic slot.
                        // Example: two non-periodic registers give singleRegister null and mode
                        // NEW_PERIODIC.
                        if (importDialog2.dataChanged)
                        {
                            RegisterExaminations register2 = importDialog2.register;
                            if (CompanyRegistersPanel.isPeriodic(register2))
                            {
                                p.periodicRegister = register2;
                                int thisRegisterLinked = ExaminationUtils.countNonPeriodicRegisters(p.periodicRegister.getCompany());
                                if (thisRegisterLinked == 1)
                                {
                                    p.singleRegister = ExaminationUtils.findNonPeriodicRegister(p.periodicRegister.getCompany());
                                }
                                else
                                {
                                    p.singleRegister = null;
                                }
                                p.registerMode = CompanyRegistersPanel.NEW_PERIODIC;
                            }
                            else
                            {
                                p.singleRegister = register2;
                                p.periodicRegister = null;
                                p.registerMode = CompanyRegistersPanel.NEW_EXAM;
                            }
                            String query = ExaminationDao.buildCompanyQuery(p.excludeEmptyCheck.isSelected(),
                                                                            p.showDeleted);
                            int count = ExaminationDao.countCompanies(p.excludeEmptyCheck.isSelected(),
                                                                      p.showDeleted);
                            ExaminationUtils2.HibernateSessionProvider sessionProvider = new ExaminationUtils2.HibernateSessionProvider();
                            p.companyTable.updateFillerGradual(sessionProvider, query, count);
                            p.companyTable.setFillerObserver(p.new RegisterLoadObserver());
                            p.setVisible(true);
                        }
                        break;
                    }
                    if (controller.status == Status.TABLE_REGISTER_EXAMINATION
                            || controller.status == Status.TABLE_JOURNAL_EXAMINATION)
                    {
                        ExaminationListPanel registerPanel4 = controller.registerPanel;
                        Company selectedComp4 = null;
                        // The company source follows the register panel's mode. NEW_PERIODIC
                        // prefers the periodic register and falls back to the preliminary one;
                        // NEW_EXAM uses the preliminary one; any other mode leaves the company
                        // null.
                        if (registerPanel4.status == CompanyRegistersPanel.NEW_PERIODIC)
                        {
                            if (registerPanel4.periodicRegister != null)
                            {
                                selectedComp4 = registerPanel4.periodicRegister.getCompany();
                            }
                            else if (registerPanel4.preliminaryRegister != null)
                            {
                                selectedComp4 = registerPanel4.preliminaryRegister.getCompany();
                            }
                        }
                        else if (registerPanel4.status == CompanyRegistersPanel.NEW_EXAM)
                        {
                            if (registerPanel4.preliminaryRegister != null)
                            {
                                selectedComp4 = registerPanel4.preliminaryRegister.getCompany();
                            }
                        }
                        importDialog2.showFor(selectedComp4, controller.registerPanel.getCurrentRegister());
                        // A changed import selects the imported register in the panel; otherwise
                        // the current table is just reloaded.
                        if (importDialog2.dataChanged)
                        {
                            controller.registerPanel.selectRegister(importDialog2.register);
                        }
                        else
                        {
                            controller.registerPanel.reloadTable();
                        }
                    }
                    break;
                }
                // XML import and export both need the register table and a current register, and
                // end silently when either is missing. After import, the table reloads only when
                // importRegister returns true.
                case 77: // importXmlItem
                    if (controller.status != Status.TABLE_REGISTER_EXAMINATION) break;
                    if (controller.registerPanel.getCurrentRegister() == null) break;
                    RegisterImportExport exChange = new RegisterImportExport(frame);
                    if (exChange.importRegister(controller.registerPanel.getCurrentRegister().getId()))
                    {
                        controller.registerPanel.reloadTable();
                    }
                    break;
                case 75: // exportXmlItem
                    if (controller.status != Status.TABLE_REGISTER_EXAMINATION) break;
                    if (controller.registerPanel.getCurrentRegister() == null) break;
                    RegisterImportExport importExport = new RegisterImportExport(frame);
                    importExport.exportRegister(controller.registerPanel.getCurrentRegister().getId());
                    break;
                case 81: // перенос данных
                    // The data transfer dialog opens with its path field already filled.
                    DataImportDialog importDialog5 = new DataImportDialog(frame);
                    importDialog5.pathField.setText("C:\\JavaApplications\\Examination302\\ExamDB");
                    importDialog5.setVisible(true);
                    break;
                // Flow shared by most print codes. Inside the examination panel, canPrint gates a
                // preview of that one examination. Elsewhere a current examination must exist, and
                // getCurrentExaminations then supplies the list. One entry is previewed directly;
                // more go to PrinterChooserDialog with this printer as sink. Example: three
                // selected rows give a list of 3 and a label showing 3.
                case 181: // print examination
                    if (controller.status == Status.PANEL_EXAMINATION)
                    {
                        ExaminationPanel p = controller.examinationPanel;
                        if (p.canPrint())
                        {
                            PassportPrinter passportPrinter = new PassportPrinter(p.frame);
                            passportPrinter.previewExamination(p.exam);
                        }
                    }
                    else
                    {
                        // outside examination panel
                        Examination current = controller.getCurrentExamination();
                        if (current != null)
                        {
                            ExamTableUtil.ExamPrinter printer = new PassportPrinter(controller.frame);
                            List<Examination> lstExam = controller.getCurrentExaminations();
                            if (lstExam != null && !lstExam.isEmpty())
                            {
                                if (lstExam.size() == 1)
                                {
                                    printer.previewExamination(lstExam.get(0));
                                }
                                else
                                {
                                    PrinterChooserDialog chooser = new PrinterChooserDialog(controller.frame);
                                    chooser.examinations = lstExam;
                                    chooser.printerSink = printer;
                                    String labelText = "<html>Количество документов: <b>" + lstExam.size() + "</b></html>";
                                    chooser.countLabel.setText(labelText);
                                    chooser.setVisible(true);
                                }
                            }
                        }
                    }
                    break;
                // Same flow as code 181, using the first-part printer.
                case 183: // PRINT 1 PART
                    if (controller.status == Status.PANEL_EXAMINATION)
                    {
                        ExaminationPanel p = controller.examinationPanel;
                        if (p.canPrint())
                        {
                            PassportPart1Printer passportPrinter = new PassportPart1Printer(p.frame);
                            passportPrinter.previewExamination(p.exam);
                        }
                    }
                    else
                    {
                        // outside examination panel
                        Examination current = controller.getCurrentExamination();
                        if (current != null)
                        {
                            ExamTableUtil.ExamPrinter printer = new PassportPart1Printer(controller.frame);
                            List<Examination> lstExam = controller.getCurrentExaminations();
                            if (lstExam != null && !lstExam.isEmpty())
                            {
                                if (lstExam.size() == 1)
                                {
                                    printer.previewExamination(lstExam.get(0));
                                }
                                else
                                {
                                    PrinterChooserDialog chooser = new PrinterChooserDialog(controller.frame);
                                    chooser.examinations = lstExam;
                                    chooser.printerSink = printer;
                                    String labelText = "<html>Количество документов: <b>" + lstExam.size() + "</b></html>";
                                    chooser.countLabel.setText(labelText);
                                    chooser.setVisible(true);
                                }
                            }
                        }
                    }
                    break;
                // Same flow as code 181, using the second-part printer.
                case 185: // PRINT 2 PART
                    if (controller.status == Status.PANEL_EXAMINATION)
                    {
                        ExaminationPanel p = controller.examinationPanel;
                        if (p.canPrint())
                        {
                            PassportPart2Printer passportPrinter = new PassportPart2Printer(p.frame);
                            passportPrinter.previewExamination(p.exam);
                        }
                    }
                    else
                    {
                        // outside examination panel
                        Examination current = controller.getCurrentExamination();
                        if (current != null)
                        {
                            ExamTableUtil.ExamPrinter printer = new PassportPart2Printer(controller.frame);
                            List<Examination> lstExam = controller.getCurrentExaminations();
                            if (lstExam != null && !lstExam.isEmpty())
                            {
                                if (lstExam.size() == 1)
                                {
                                    printer.previewExamination(lstExam.get(0));
                                }
                                else
                                {
                                    PrinterChooserDialog chooser = new PrinterChooserDialog(controller.frame);
                                    chooser.examinations = lstExam;
                                    chooser.printerSink = printer;
                                    String labelText = "<html>Количество документов: <b>" + lstExam.size() + "</b></html>";
                                    chooser.countLabel.setText(labelText);
                                    chooser.setVisible(true);
                                }
                            }
                        }
                    }
                    break;
                // No list handling here: outside the examination panel, only the single current
                // examination is shown in InvoiceDialog.
                case 187: // print invoice
                {
                    if (controller.status == Status.PANEL_EXAMINATION)
                    {
                        ExaminationPanel p = controller.examinationPanel;
                        if (p.canPrint())
                        {
                            InvoiceDialog invoiceDialog = new InvoiceDialog(p.frame);
                            invoiceDialog.showExamination(p.exam);
                        }
                    }
                    else
                    {
                        Examination current = controller.getCurrentExamination();
                        if (current != null)
                        {
                            InvoiceDialog dialog = new InvoiceDialog(controller.frame);
                            dialog.showExamination(controller.getCurrentExamination());
                        }
                    }
                    break;
                }
                // Two database settings are read as text with default "FALSE" and parsed by
                // Boolean.parseBoolean, which gives true only for "true" in any letter case.
                // NOT_PRINT_IF_NOT_COMPLETE blocks printing when getDateGive is null;
                // PARAGRAF_CONCLUSION chooses ExaminationPrinter over ExaminationResultPrinter. A
                // break in the blocked branch leaves the whole switch.
                case 189: // print result
                    if (controller.status == Status.PANEL_EXAMINATION)
                    {
                        ExaminationPanel p = controller.examinationPanel;
                        if (p.canPrint())
                        {
                            boolean onlyCompleted = Boolean.parseBoolean(
                                    ExaminationDao.getAnyDataTextOrDefault("NOT_PRINT_IF_NOT_COMPLETE", "FALSE"));
                            if (onlyCompleted && p.exam.getDateGive() == null)
                            {
                                SUtil.Msgbox(p.frame,
                                             "Печать заключения невозможна - медосмотр незавершен");
                                break;
                            }
                            if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PARAGRAF_CONCLUSION", "FALSE")))
                            {
                                ExaminationPrinter printer = new ExaminationPrinter(p.frame);
                                printer.previewExamination(p.exam);
                            }
                            else
                            {
                                ExaminationResultPrinter printer = new ExaminationResultPrinter(p.frame);
                                printer.previewExamination(p.exam);
                            }
                        }
                    }
                    else
                    {
                        Examination current = controller.getCurrentExamination();
                        if (current != null)
                        {
                            boolean onlyCompleted = Boolean.parseBoolean(
                                    ExaminationDao.getAnyDataTextOrDefault("NOT_PRINT_IF_NOT_COMPLETE", "FALSE"));
                            // Outside the panel, the completeness check reads only the current
                            // examination, before the selection list is fetched.
                            if (onlyCompleted && controller.getCurrentExamination().getDateGive() == null)
                            {
                                SUtil.Msgbox(controller.frame,
                                             "Печать заключения невозможна - медосмотр незавершен");
                                break;
                            }
                            if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PARAGRAF_CONCLUSION", "FALSE")))
                            {
                                ExamTableUtil.ExamPrinter printer = new ExaminationPrinter(controller.frame);
                                List<Examination> lstExam = controller.getCurrentExaminations();
                                if (lstExam == null || lstExam.isEmpty()) break;
                                if (lstExam.size() == 1)
                                {
                                    printer.previewExamination(lstExam.get(0));
                                }
                                else
                                {
                                    PrinterChooserDialog chooser = new PrinterChooserDialog(controller.frame);
                                    chooser.examinations = lstExam;
                                    chooser.printerSink = printer;
                                    String labelText = "<html>Количество документов: <b>" + lstExam.size() + "</b></html>";
                                    chooser.countLabel.setText(labelText);
                                    chooser.setVisible(true);
                                }
                            }
                            else
                            {
                                ExamTableUtil.ExamPrinter printer = new ExaminationResultPrinter(controller.frame);
                                List<Examination> lstExam = controller.getCurrentExaminations();
                                if (lstExam == null || lstExam.isEmpty()) break;
                                if (lstExam.size() == 1)
                                {
                                    printer.previewExamination(lstExam.get(0));
                                }
                                else
                                {
                                    PrinterChooserDialog chooser = new PrinterChooserDialog(controller.frame);
                                    chooser.examinations = lstExam;
                                    chooser.printerSink = printer;
                                    String labelText = "<html>Количество документов: <b>" + lstExam.size() + "</b></html>";
                                    chooser.countLabel.setText(labelText);
                                    chooser.setVisible(true);
                                }
                            }
                        }
                    }
                    break;
                case 191: // print card
                    if (controller.status == Status.PANEL_EXAMINATION)
                    {
                        ExaminationPanel p = controller.examinationPanel;
                        if (p.canPrint())
                        {
                            ExaminationCardPrinter printer = new ExaminationCardPrinter(p.frame);
                            printer.previewExamination(p.exam);
                        }
                    }
                    else
                    {
                        // This branch calls getCurrentExaminations without first checking
                        // getCurrentExamination; a null or empty list ends the handler.
                        ExamTableUtil.ExamPrinter printer = new ExaminationCardPrinter(controller.frame);
                        List<Examination> lstExam = controller.getCurrentExaminations();
                        if (lstExam == null || lstExam.isEmpty()) break;
                        if (lstExam.size() == 1)
                        {
                            printer.previewExamination(lstExam.get(0));
                        }
                        else
                        {
                            PrinterChooserDialog chooser = new PrinterChooserDialog(controller.frame);
                            chooser.examinations = lstExam;
                            chooser.printerSink = printer;
                            String labelText = "<html>Количество документов: <b>" + lstExam.size() + "</b></html>";
                            chooser.countLabel.setText(labelText);
                            chooser.setVisible(true);
                        }
                    }
                    break;
                case 193: // print sheet
                    if (controller.status == Status.PANEL_EXAMINATION)
                    {
                        ExaminationPanel p = controller.examinationPanel;
                        if (p.canPrint())
                        {
                            // BlockPrinter receives the examination and every row of the study
                            // table; the preview starts only when buildReport returns true.
                            List<TableRow> allRows = p.studyTable.getTable().getObjectTableModel().getList();
                            BlockPrinter printer = new BlockPrinter(p.frame, p.exam, allRows);
                            if (printer.buildReport())
                            {
                                printer.previewManager.start();
                            }
                        }
                    }
                    else
                    {
                        // Outside the examination panel a PrintBlankListener is used instead of the
                        // BlockPrinter.
                        Examination current = controller.getCurrentExamination();
                        if (current != null)
                        {
                            ExamTableUtil.ExamPrinter printer = new PrintBlankListener(controller.frame);
                            List<Examination> lstExam = controller.getCurrentExaminations();
                            if (lstExam == null || lstExam.isEmpty()) break;
                            if (lstExam.size() == 1)
                            {
                                printer.previewExamination(lstExam.get(0));
                            }
                            else
                            {
                                PrinterChooserDialog chooser = new PrinterChooserDialog(controller.frame);
                                chooser.examinations = lstExam;
                                chooser.printerSink = printer;
                                String labelText = "<html>Количество документов: <b>" + lstExam.size() + "</b></html>";
                                chooser.countLabel.setText(labelText);
                                chooser.setVisible(true);
                            }
                        }
                    }
                    break;
                // Same flow as code 181, using CardPrinter.
                case 201: // print card
                    if (controller.status == Status.PANEL_EXAMINATION)
                    {
                        ExaminationPanel p = controller.examinationPanel;
                        if (p.canPrint())
                        {
                            CardPrinter printer = new CardPrinter(p.frame);
                            printer.previewExamination(p.exam);
                        }
                    }
                    else
                    {
                        Examination current = controller.getCurrentExamination();
                        if (current != null)
                        {
                            ExamTableUtil.ExamPrinter printer = new CardPrinter(controller.frame);
                            List<Examination> lstExam = controller.getCurrentExaminations();
                            if (lstExam == null || lstExam.isEmpty()) break;
                            if (lstExam.size() == 1)
                            {
                                printer.previewExamination(lstExam.get(0));
                            }
                            else
                            {
                                PrinterChooserDialog chooser = new PrinterChooserDialog(controller.frame);
                                chooser.examinations = lstExam;
                                chooser.printerSink = printer;
                                String labelText = "<html>Количество документов: <b>" + lstExam.size() + "</b></html>";
                                chooser.countLabel.setText(labelText);
                                chooser.setVisible(true);
                            }
                        }
                    }
                    break;
                case 301: // menuChecked
                {
                    // Sets the frame's menu state from the size of the current selection: 1000 for
                    // null or empty, 1001 for exactly one, and 1003 for more. Example: two
                    // selected journal rows give 1003.
                    List<Examination> lstExam = controller.getCurrentExaminations();
                    if (lstExam == null || lstExam.isEmpty())
                    {
                        frame.updateMenuState(1000);
                    }
                    else
                    {
                        if (lstExam.size() == 1)
                        {
                            frame.updateMenuState(1001);
                        }
                        else
                        {
                            frame.updateMenuState(1003);
                        }
                    }
                    // The invoice item stays off for the roles updateMenus takes it from.
                    Integer role = CurrentClient.getInstance().getClient().getLevel();
                    if (role.equals(UserRole.READER) || role.equals(UserRole.SPECIALIST)) frame.accountItem.setEnabled(false);
                    break;
                }
                // Same flow as code 181, using PassageListPrinter.
                case 311: // print passage list
                    if (controller.status == Status.PANEL_EXAMINATION)
                    {
                        ExaminationPanel p = controller.examinationPanel;
                        if (p.canPrint())
                        {
                            PassageListPrinter printer = new PassageListPrinter(p.frame);
                            printer.previewExamination(p.exam);
                        }
                    }
                    else
                    {
                        Examination current = controller.getCurrentExamination();
                        if (current != null)
                        {
                            ExamTableUtil.ExamPrinter printer = new PassageListPrinter(controller.frame);
                            List<Examination> lstExam = controller.getCurrentExaminations();
                            if (lstExam == null || lstExam.isEmpty()) break;
                            if (lstExam.size() == 1)
                            {
                                printer.previewExamination(lstExam.get(0));
                            }
                            else
                            {
                                PrinterChooserDialog chooser = new PrinterChooserDialog(controller.frame);
                                chooser.examinations = lstExam;
                                chooser.printerSink = printer;
                                String labelText = "<html>Количество документов: <b>" + lstExam.size() + "</b></html>";
                                chooser.countLabel.setText(labelText);
                                chooser.setVisible(true);
                            }
                        }
                    }
                    break;
                case 321: // recommendations
                    // Opens the recommendations dialog on tab index 0.
                    RecommendationsDialog dialog = new RecommendationsDialog(controller.frame);
                    dialog.showTab(0);
                    break;
                case 325: // export commerce prices
                    // Codes 325 and 315 open their price dialogs only from the register table.
                    // Each receives the current register, which can be null, together with a fixed
                    // price-list code set before the title field is filled.
                    if (controller.status == Status.TABLE_REGISTER_EXAMINATION)
                    {
                        PriceExportDialog dialogx = new PriceExportDialog(controller.frame);
                        RegisterExaminations register3 = controller.registerPanel.getCurrentRegister();
                        dialogx.registration = register3;
                        dialogx.selectedPriceList = 1150;
                        dialogx.priceListField.setText(dialogx.getPriceListTitle());
                        dialogx.setVisible(true);
                    }
                    break;
                case 315: // export pricesResearch
                    if (controller.status == Status.TABLE_REGISTER_EXAMINATION)
                    {
                        PriceListExportDialog2 dialog1 = new PriceListExportDialog2(controller.frame);
                        RegisterExaminations register2 = controller.registerPanel.getCurrentRegister();
                        dialog1.register = register2;
                        dialog1.priceListName = 1200;
                        dialog1.priceField.setText(dialog1.getPriceListName());
                        dialog1.setVisible(true);
                    }
                    break;
                case 328: // period export
                {
                    // The year combo gets a new model and is set to the current year, as a string,
                    // before the dialog opens.
                    ExportDialog dialog2 = new ExportDialog(controller.frame);
                    dialog2.yearComboBox.setModel(dialog2.new YearComboModel());
                    dialog2.yearComboBox.setSelectedItem(Integer.toString(ExportDialog.currentYear()));
                    dialog2.setVisible(true);
                    break;
                }
                case 430: // export prices
                // Unlike codes 325 and 315, this code does not check the view before passing
                // getCurrentRegister to the dialog.
                PriceListExportDialog priceListExportDialog = new PriceListExportDialog(controller.frame);
                RegisterExaminations register2 = controller.registerPanel.getCurrentRegister();
                priceListExportDialog.examinations = register2;
                priceListExportDialog.priceType = 1200;
                priceListExportDialog.priceTextField.setText(priceListExportDialog.getPriceListName());
                priceListExportDialog.setVisible(true);
                break;
                case 331: // направление
                    // Needs a current examination. The diagnosis field is filled when a code is
                    // present. DATE_GIVE gets today's date in the default locale's date format.
                    // The doctor's short name comes from the current client, and the post is
                    // filled only when it is non-null.
                    if (controller.getCurrentExamination() != null)
                    {
                        DirectionDialog directionDialog = new DirectionDialog(controller.frame);
                        directionDialog.examination = controller.getCurrentExamination();
                        if (directionDialog.examination.getKodDiagnosis() != null)
                        {
                            directionDialog.diagnosisField.setText(directionDialog.examination.getKodDiagnosis());
                        }
                        DateFormat f = DateFormat.getDateInstance();
                        directionDialog.componentsManager.setTextToComponent("DATE_GIVE",
                                                                             f.format(new Date()));
                        CurrentClient currentClient = CurrentClient.getInstance();
                        directionDialog.doctorField.setText(ExaminationUtils2.getClientShortName(currentClient.getClient()));
                        if (currentClient.getClient().getPost() != null)
                        {
                            directionDialog.postField.setText(currentClient.getClient().getPost());
                        }
                        directionDialog.setVisible(true);
                    }
                    break;
                case 1008:
                {
                    // Opens SettingsDialog and closes the Hibernate session once setVisible
                    // returns.
                    SettingsDialog maintenanceDialog = new SettingsDialog(controller.frame);
                    maintenanceDialog.setVisible(true);
                    HibernateUtil.closeSession();
                    break;
                }
                default:
                    break;
            }
        }
    }
    // </editor-fold>

    /**
     * Constructor
     */
    public MainController2(SplashFrame showFrame)
    {
        // Login comes first, in one of three branches. A licensed admin with ADMIN_ALWAYS_PASS
        // true gets a dialog prefilled with the current client; LOGIN_PASS gets an empty dialog;
        // LOGIN_AUTO gets a prefilled one. In each branch a refused login exits with status 0, and
        // any other status skips the dialog. Any exception in the constructor is logged and
        // reported, and then the program exits.
        try
        {
            CurrentClient currentClient = CurrentClient.getInstance();
            LicenseChecker licenser = new LicenseChecker();
            if (licenser.isLicensed() && currentClient.isAdmin()
                    && Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("ADMIN_ALWAYS_PASS", "FALSE")))
            {
                LoginDialog loginDialog = new LoginDialog(frame, currentClient.getClient());
                loginDialog.setVisible(true);
                if (loginDialog.authorized)
                {
                    currentClient.setClient(loginDialog.client);
                    CurrentClient.saveCurrent();
                }
                else
                {
                    System.exit(0);
                }
            }
            else if (currentClient.getLoginStatus().equals(CurrentClient.LOGIN_PASS))
            {
                LoginDialog loginDialog = new LoginDialog(frame);
                loginDialog.setVisible(true);
                if (loginDialog.authorized)
                {
                    currentClient.setClient(loginDialog.client);
                    CurrentClient.saveCurrent();
                }
                else
                {
                    System.exit(0);
                }
            }
            else if (currentClient.getLoginStatus().equals(CurrentClient.LOGIN_AUTO))
            {
                LoginDialog loginDialog = new LoginDialog(frame, currentClient.getClient());
                loginDialog.setVisible(true);
                if (loginDialog.authorized)
                {
                    currentClient.setClient(loginDialog.client);
                    CurrentClient.saveCurrent();
                }
                else
                {
                    System.exit(0);
                }
            }

            // MenuListener is passed into the frame's constructor. All list and examination panels
            // share one PanelListener, while the company panel gets its own CompanyListener.
            frame = new ExamMainFrame(new MenuListener());
            parentWindow = showFrame;
            PanelListener panelListener = new PanelListener();
            totalFormPanel = new ReportFormsPanel(frame);
            registerPanel = new ExaminationListPanel(frame, panelListener);
            journalPanel = new ExaminationJournalPanel(frame, panelListener);
            examinationPanel = new ExaminationPanel(frame, panelListener, frame.saveButton);
            companyPanel = new CompanyRegistersPanel(frame, new CompanyListener());
            actPanel = new ActPanel(frame);
            // Five panels are added to the frame; the act panel is not among them.
            frame.addContentPanel(registerPanel);
            frame.addContentPanel(examinationPanel);
            frame.addContentPanel(journalPanel);
            frame.addContentPanel(totalFormPanel);
            frame.addContentPanel(companyPanel);
            // Nothing is shown and status is NOTHING until start picks the first view.
            frame.hideAllPanels();
            status = Status.NOTHING;
            OptionsManager viewer = OptionsManager.getInstance();
            Properties prop = viewer.getUserProperties();
            if (!new LicenseChecker().isLicensed())
            {
                // BACKUP_SAVE is parsed as a boolean with default false. The folder comes from
                // BACKUP_DBS_FOLDER, or else a Backup_databases folder under user.dir. It is
                // created before BackupManager runs its check and schedules backups.
                boolean doAutoBackup = Boolean.parseBoolean(prop.getProperty("BACKUP_SAVE", "false"));
                if (doAutoBackup)
                {
                    String folder = prop.getProperty(
                            "BACKUP_DBS_FOLDER", System.getProperty("user.dir")
                            + File.separator + "Backup_databases");
                    BackupSettingsPanel.createFolder(folder);
                    BackupManager backupManager = BackupManager.getInstance(folder);
                    backupManager.runBackupCheck();
                    backupManager.scheduleBackups();
                }
            }

            Logger.getLogger(getClass().getName()).log(Level.INFO, "start horse");
        }
        catch (Exception ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "horse init()", ex);
            SOptionPane.msgbox("Произошла критическая ошибка при запуске приложения. Приложение будет закрыто.");
            System.exit(0);
        }
    }

    /**
     * Recomputes enablement in three passes, and the later two only disable. First every
     * third-level JMenuItem and the invoice button are enabled, then items are switched off by
     * role, then by current status. Example: an OPERATOR in PANEL_EXAMINATION keeps the invoice
     * item but loses config, settings, templates and imports.
     */
    private void updateMenus(boolean periodicSelected)
    {
        /* Включаем все пункты меню */
        MenuElement[] level1List = frame.menuBar.getSubElements();
        for (MenuElement level1 : level1List)
        {
            MenuElement[] level2List = level1.getSubElements();
            for (MenuElement level2 : level2List)
            {
                MenuElement[] level3List = level2.getSubElements();
                for (MenuElement level3 : level3List)
                {
                    // A submenu is a JMenuItem too and gets enabled here, but the items inside it
                    // are not visited.
                    if (level3 instanceof JMenuItem)
                    {
                        JMenuItem item = (JMenuItem) level3;
                        item.setEnabled(true);
                    }
                }
            }
        }
        // The invoice button follows the role too, so a user after a reader gets it back.
        frame.accountButton.setEnabled(true);

        /* Настройки в зависимости от пользователя */
        CurrentClient currentClient = CurrentClient.getInstance();
        Integer userRole = currentClient.getClient().getLevel();

        /* От посетителей спрячем доступ к настройкам */
        if (userRole.equals(UserRole.READER) || userRole.equals(UserRole.SPECIALIST))
        {
            frame.accountButton.setEnabled(false);
            frame.accountItem.setEnabled(false);
        }
        // SPECIALIST, OPERATOR, READER and ECONOMIST lose configuration, templates, the reports
        // radio and the imports; a role in neither list keeps them.
        if (userRole.equals(UserRole.SPECIALIST) || userRole.equals(UserRole.OPERATOR)
                || userRole.equals(UserRole.READER) || userRole.equals(UserRole.ECONOMIST))
        {
            frame.configItem.setEnabled(false);
            frame.settingsItem.setEnabled(false);
            frame.templatesItem.setEnabled(false);
            frame.reportsRadio.setEnabled(false);
            frame.importPatientsItem.setEnabled(false);
            frame.importExcelItem.setEnabled(false);
            frame.importOldDbItem.setEnabled(false);
        }

        // In the register table, the conclusion act item needs a periodic register. The journal,
        // examination, act, total form and company views each disable a fixed list. NOTHING and
        // any other value disable nothing more.
        switch (status)
        {
            case TABLE_REGISTER_EXAMINATION:
                if (!periodicSelected) frame.conclusionActItem.setEnabled(false);
                break;
            case TABLE_JOURNAL_EXAMINATION:
                frame.conclusionActItem.setEnabled(false);
                frame.accountPaymentItem.setEnabled(false);
                frame.exportExcelItem.setEnabled(false);
                frame.exportCostExcelItem.setEnabled(false);
                frame.importExcelItem.setEnabled(false);
                frame.importXmlItem.setEnabled(false);
                frame.exportXmlItem.setEnabled(false);
                frame.exportPricesResearchItem.setEnabled(false);
                break;
            case PANEL_EXAMINATION:
                frame.conclusionActItem.setEnabled(false);
                frame.costCalcItem.setEnabled(false);
                frame.configItem.setEnabled(false);
                frame.settingsItem.setEnabled(false);
                frame.templatesItem.setEnabled(false);
                frame.authorizationItem.setEnabled(false);
                frame.accountPaymentItem.setEnabled(false);
                frame.exportExcelItem.setEnabled(false);
                frame.exportCostExcelItem.setEnabled(false);
                frame.importPatientsItem.setEnabled(false);
                frame.importExcelItem.setEnabled(false);
                frame.exportPricesResearchItem.setEnabled(false);
                break;
            case ACT_PANEL:
                frame.conclusionActItem.setEnabled(false);
                frame.costCalcItem.setEnabled(false);
                frame.accountPaymentItem.setEnabled(false);
                frame.exportExcelItem.setEnabled(false);
                frame.exportCostExcelItem.setEnabled(false);
                frame.importPatientsItem.setEnabled(false);
                frame.importExcelItem.setEnabled(false);
                frame.exportPricesResearchItem.setEnabled(false);
                break;
            case PANEL_TOTAL_FORM:
                frame.conclusionActItem.setEnabled(false);
                frame.costCalcItem.setEnabled(false);
                frame.accountPaymentItem.setEnabled(false);
                frame.exportExcelItem.setEnabled(false);
                frame.exportCostExcelItem.setEnabled(false);
                frame.importPatientsItem.setEnabled(false);
                frame.importExcelItem.setEnabled(false);
                frame.exportPricesResearchItem.setEnabled(false);
                break;
            case COMPANY_PANEL:
                frame.conclusionActItem.setEnabled(false);
                frame.accountPaymentItem.setEnabled(false);
                frame.exportExcelItem.setEnabled(false);
                frame.exportCostExcelItem.setEnabled(false);
                frame.exportPricesResearchItem.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Must follow the constructor. Reads the saved view name from PreferenceStore group e, key
     * tableExaminations, defaulting to the register table. Status.valueOf throws for an unknown
     * name, and the catch turns that into an exit. Both tables are loaded before either view is
     * shown. Any saved value other than the register table opens the journal.
     */
    public final void start()
    {
        try
        {
            String statusName = PreferenceStore.getStringOrDefault("e", "tableExaminations", Status.TABLE_REGISTER_EXAMINATION.name());
            savedStatus = Status.valueOf(statusName);
            registerPanel.updateButtonStates();
            registerPanel.reloadTable();
            registerPanel.updateInfoLabel();
            journalPanel.updateButtonStates();
            journalPanel.reloadTable();
            if (savedStatus == Status.TABLE_REGISTER_EXAMINATION)
            {
                switchView(Status.TABLE_REGISTER_EXAMINATION);
                frame.selectContingentRadio(true);
            }
            else
            {
                switchView(Status.TABLE_JOURNAL_EXAMINATION);
                frame.journalRadio.setSelected(true);
            }
            // The splash window is hidden before the main frame appears. The menu state is set to
            // 1000, the value code 301 uses for an empty selection, and Back starts disabled.
            parentWindow.setVisible(false);
            frame.setVisible(true);
            frame.setToolbarButtonsVisible(false);
            frame.updateMenuState(1000);
            frame.backButton.setEnabled(false);
            boolean periodicSelected = registerPanel.isPeriodicSelected();
            updateMenus(periodicSelected);
            frame.setVisibleVersion(Boolean.FALSE, "");
            LicenseChecker licenser = new LicenseChecker();
            Boolean registered = null;
            if (licenser.isLicensed()) registered = Boolean.TRUE;
            else registered = Boolean.FALSE;
            // StartReport's static settings are all assigned before a StartReport is created and
            // started with the report listener.
            StartReport.setRefAllSoftLicension("https://shop.example/software/medical-examinations/");
            StartReport.setProgrammName("Examination29");
            StartReport.setUserDirectory(System.getenv("APPDATA") + OptionsManager.getUserDir());
            StartReport.setRefRegistration("|aHR0cHM6Ly9tZWRzb2Z0cHJvLnJ1L2V4YW1pbmF0aW9uL3JlZ2lzdHJhdGlvbi5odG1s");
            StartReport.setKey("|RFNTeXN0ZW1fMjk=");
            StartReport.setData("|ZHNyZWdleHBfc3lzMzJfMjk=");
            StartReport.setKeyStorePath("/examinations302/res/report/");
            
            String address = ReportHelper.getFullAddress();
            // The Hibernate session is closed after the address lookup and before the report
            // starts.
            HibernateUtil.closeSession();
            StartReport reporter = new StartReport();
            reporter.start(frame, new ReportListener(address));

            Logger.getLogger(getClass().getName()).log(Level.INFO, "start executed");
        }
        catch (Exception ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            SOptionPane.msgbox("Произошла критическая ошибка при запуске приложения. Приложение будет закрыто.");
            System.exit(0);
        }
    }

    /**
     * Hides all panels, then shows the one for status2 and sets the save button, the Excel export
     * item and the toolbar. status is assigned only afterwards, so updateMenus runs against the
     * new view. The act view shows no content panel here: it sets the toolbar from the act panel
     * and calls showRegister with the current register. An unlisted status leaves every panel
     * hidden but is still stored.
     */
    private void switchView(Status status2)
    {
        frame.hideAllPanels();
        switch (status2)
        {
            case TABLE_REGISTER_EXAMINATION:
                frame.saveButton.setVisible(false);
                frame.exportExcelItem.setEnabled(true);
                frame.setToolbarButtonsVisible(false);
                registerPanel.setVisible(true);
                break;
            case TABLE_JOURNAL_EXAMINATION:
                frame.saveButton.setVisible(false);
                frame.exportExcelItem.setEnabled(false);
                frame.setToolbarButtonsVisible(false);
                journalPanel.setVisible(true);
                break;
            case PANEL_EXAMINATION:
                // In the examination panel, the save button is shown but starts disabled.
                frame.saveButton.setVisible(true);
                frame.saveButton.setEnabled(false);
                frame.exportExcelItem.setEnabled(false);
                frame.setToolbarButtonsVisible(true);
                examinationPanel.setVisible(true);
                break;
            case ACT_PANEL:
                frame.saveButton.setVisible(false);
                frame.exportExcelItem.setEnabled(false);
                evaluateToolbarButton();
                actPanel.showRegister(registerPanel.getCurrentRegister());
                break;
            case PANEL_TOTAL_FORM:
                frame.saveButton.setVisible(false);
                frame.exportExcelItem.setEnabled(false);
                frame.setToolbarButtonsVisible(false);
                totalFormPanel.setVisible(true);
                break;
            case COMPANY_PANEL:
                frame.saveButton.setVisible(false);
                frame.exportExcelItem.setEnabled(false);
                frame.setToolbarButtonsVisible(false);
                companyPanel.setVisible(true);
                break;
            default:
                break;
        }
        this.status = status2;
        boolean period = registerPanel.isPeriodicSelected();
        updateMenus(period);
    }

    /**
     * In the act view, toolbar visibility follows actPanel.isToolbarVisible.
     */
    private void evaluateToolbarButton()
    {
        boolean visible = actPanel.isToolbarVisible();
        frame.setToolbarButtonsVisible(visible);
    }

    /**
     * Maps status to the panel on screen; NOTHING and other values give null. Because it reads
     * status, code that records history must call it before switchView.
     */
    private JPanel currentPanel()
    {
        switch (status)
        {
            case TABLE_REGISTER_EXAMINATION:
                return registerPanel;
            case TABLE_JOURNAL_EXAMINATION:
                return journalPanel;
            case PANEL_EXAMINATION:
                return examinationPanel;
            case ACT_PANEL:
                return actPanel.getPanel();
            case PANEL_TOTAL_FORM:
                return totalFormPanel;
            case COMPANY_PANEL:
                return companyPanel;
            default:
                return null;
        }
    }

    /**
     * Only the examination panel can refuse, through confirmDiscard. The act panel is told to
     * leave and then permitted. Every other view is permitted with no side effect.
     */
    private boolean canLeavePanel()
    {
        switch (status)
        {
            case PANEL_EXAMINATION:
                if (!examinationPanel.confirmDiscard()) return false;
                break;
            case ACT_PANEL:
                actPanel.leave();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the examination open in the examination panel or the one selected in the current
     * table, and null for any other view.
     */
    public final Examination getCurrentExamination()
    {
        if (status == Status.PANEL_EXAMINATION)
        {
            return examinationPanel.exam;
        }
        else if (status == Status.TABLE_REGISTER_EXAMINATION)
        {
            return registerPanel.getSelectedExamination();
        }
        else if (status == Status.TABLE_JOURNAL_EXAMINATION)
        {
            return journalPanel.getSelectedExamination();
        }
        return null;
    }

    /**
     * In the examination panel, returns a new one-element list. In either table, returns the
     * selection passed through ExaminationUtils2.filterActiveExaminations. Elsewhere returns null,
     * which the print handlers treat like an empty list.
     */
    public final List<Examination> getCurrentExaminations()
    {
        if (status == Status.PANEL_EXAMINATION)
        {
            List<Examination> lstExam = new ArrayList<Examination>();
            lstExam.add(examinationPanel.exam);
            return lstExam;
        }
        else if (status == Status.TABLE_REGISTER_EXAMINATION)
        {
            return ExaminationUtils2.filterActiveExaminations(registerPanel.getSelectedExaminations());
        }
        else if (status == Status.TABLE_JOURNAL_EXAMINATION)
        {
            return ExaminationUtils2.filterActiveExaminations(journalPanel.getSelectedExaminations());
        }
        return null;
    }
}

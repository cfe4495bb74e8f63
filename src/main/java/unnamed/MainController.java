/*
 * Drives the main window of the application. On construction it runs the login dialog when the
 * stored login status asks for it, then builds the ExaminationsFrame with an ActionHandler and
 * places the WorkerListPanel into its content grid. For a non-network licence with backups
 * switched on, it also starts backup checking and scheduling. After that, control arrives through
 * two listeners that switch on Integer codes: ActionHandler handles window commands such as
 * settings, exit, user change, back navigation, exports, imports, dialogs and updates, and
 * RegisterObserver reacts to the register panel. setStatus records the active view and refreshes
 * availability, and a RequestQueue of StatusUpdate entries backs the back button.
 */
package unnamed;

import examinations302.Status;
import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.RegisterExaminations;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import report.main.StartReport;
import report.utilities.RepListener;

import ru.medsoftpro.updateProgs.ServerManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

public final class MainController {
    
    public ExaminationsFrame window;
    public ParentFrame frame;
    /**
     * The current view starts as NOTHING and changes only through setStatus; several ActionHandler
     * cases check it before acting.
     */
    Status status;
    
    public WorkerListPanel register;
    
    /**
     * Stays null until UpdateListener.action runs, and each run replaces it with a new
     * ServerManager.
     */
    ServerManager serverManager;
    
    /**
     * Back-navigation history: case 3 polls from it, while cases 5 and 41 clear it and disable the
     * back button.
     */
    final RequestQueue history = new RequestQueue();
    
    /**
     * Builds and starts a ServerManager for the given server address. Under numeric keys it fills
     * in the user code, the program name, the update key, a "1" or "0" report flag and the raw
     * report. The action argument is ignored, which is why case 17 can pass null.
     */
    public final class UpdateListener implements RepListener{
        
        private String address;
        
        public UpdateListener(String address){
            this.address=address;
        }
        
        public void action(Object object) {
            serverManager = new ServerManager(window, OptionsManager.getInstance());
            // request parameters for the update server
            serverManager.putData(1206, address);
            serverManager.putData(1201, ExaminationUtils2.getUserProperty("CODE"));
            serverManager.putData(1204, ExaminationUtils2.getProgramProperty("PROGRAMM_NAME"));
            serverManager.putData(1200, ExaminationUtils2.getProgramProperty("UPDATE_KEY"));
            if(StartReport.isReportAccording())serverManager.putData(1210, "1");
            else serverManager.putData(1210, "0");
            serverManager.putData(1212, StartReport.getRawReport());
            serverManager.start();
        }  
    }
    
    /**
     * A cancelled or failed login, or any exception during startup, ends the process with
     * System.exit(0) before the main window is used.
     */
    public MainController(ParentFrame frame) {
        try {
            CurrentClient currentUser = CurrentClient.getInstance();
            // LOGIN_PASS opens the login dialog without a client, and LOGIN_AUTO opens it with the
            // stored client; any other status skips login. An authorized result is stored and
            // saved with saveCurrent.
            if (currentUser.getLoginStatus().equals(CurrentClient.LOGIN_PASS)) {
                LoginDialog loginDialog = new LoginDialog(window);
                loginDialog.setVisible(true);
                
                if (loginDialog.authorized) {
                    currentUser.setClient(loginDialog.client);
                    CurrentClient.saveCurrent();
                } else {
                    System.exit(0);
                }
            } else if (currentUser.getLoginStatus().equals(CurrentClient.LOGIN_AUTO)) {
                LoginDialog loginDialog = new LoginDialog(window, currentUser.getClient());
                loginDialog.setVisible(true);
                
                if (loginDialog.authorized) {
                    currentUser.setClient(loginDialog.client);
                    CurrentClient.saveCurrent();
                } else {
                    System.exit(0);
                }
            }
            
            // The window must exist first, because the register panel below takes its print blank and
            // print list menu items.
            window = new ExaminationsFrame(new ActionHandler());
            this.frame = frame;
            
            register = new WorkerListPanel(window, new RegisterObserver(), window.printBlankItem, window.printListItem);  
            // The panel sits in row 2, spans four columns and takes all spare space in both
            // directions, with 3-pixel insets on every side except the top.
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 2;
            constraints.gridwidth = 4;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.insets = new Insets(0, 3, 3, 3);
            window.contentPanel.add(register, constraints);
            window.clearContent();
            
            status = Status.NOTHING;
            
            String path;
            Properties properties = OptionsManager.getInstance().getUserProperties();
            LicenseChecker lic = new LicenseChecker();
            // Backups run only on a non-network licence whose BACKUP_SAVE property parses as true,
            // case-insensitively. The folder defaults to Backup_databases under the working
            // directory and goes through createFolder before the manager checks and schedules.
            if (!lic.isNetworkVersion() && Boolean.parseBoolean(properties.getProperty("BACKUP_SAVE", "false"))) {
                path = properties.getProperty("BACKUP_DBS_FOLDER", 
                        System.getProperty("user.dir") + "\\Backup_databases");
                BackupSettingsPanel.createFolder(path);
                BackupManager bm = BackupManager.getInstance(path);
                bm.runBackupCheck();
                bm.scheduleBackups();
            }
            Logger log = Logger.getLogger("e");
            log.log(Level.INFO, "start horse");
        } catch (Exception e) {
            // Logs the stack trace, tells the user the application will close, and exits.
            Logger.getLogger("e").log(Level.SEVERE, "horse init()", e);
            SOptionPane.msgbox("Произошла критическая ошибка при запуске приложения. Приложение будет закрыто.");
            System.exit(0);
        }
    }
    
    public void refresh(int mode, RegisterExaminations periodicRegister) {
        window.updateAvailability(mode, periodicRegister);
    }
    
    /**
     * Order matters: the content is cleared first, then the chosen view's save and export controls
     * are set, the status is stored, and only then is availability refreshed, so
     * updateAvailability works from the new state. Statuses other than the two handled cases
     * change no controls.
     */
    public void setStatus(Status status) {
        window.clearContent();
        switch (status) {
            case TABLE_REGISTER_EXAMINATION:
                window.saveButton.setVisible(false);
                window.exportExcelItem.setEnabled(true);
                register.setVisible(true);
            break;
            case PANEL_TOTAL_FORM:
                window.saveButton.setVisible(false);
                window.exportExcelItem.setEnabled(false);
            break;
        }
        this.status = status;
        refresh(register.mode, register.periodicRegister);
    }
    
    final class RegisterObserver implements InterformListener { 
        
        private MainController owner = MainController.this;
        
        RegisterObserver() {
            
        }

        /**
         * The object must be an Integer, or the cast throws. Codes 27 and 43 both recompute window
         * availability, 18 refreshes only the selected row, and other codes are ignored.
         */
        public final void action(Object object) {
            switch ( (Integer) object) {
                case 27:
                    refresh(register.mode, register.periodicRegister);
                break;
                case 18:
                    register.refreshSelectedRow();
                break;
                case 43:
                    refresh(register.mode, register.periodicRegister);
                break;
            }
        }
    }
    
    final class ActionHandler implements InterformListener {
        
        private MainController owner = MainController.this;
        ActionHandler() {
            
        }

        /**
         * Dispatches on the Integer command code; codes not listed do nothing.
         */
        public final void action(Object object) {
            switch ( (Integer) object) {
                case 7:
                {
                    // After the settings dialog, the panel info is refreshed and the Hibernate
                    // session is closed.
                    new SettingsDialog2(owner.window).setVisible(true);
                    owner.register.updateInfo();
                    HibernateUtil.closeSession();
                }
                break;
                case 8:
                {
                    // Before exiting, the view is saved under one preference node: the periodic
                    // register id, or -1 when there is none, and the status computed by
                    // RegisterState.
                    RegisterState state = new RegisterState(owner.register.mode, owner.register.periodicRegister);
                    if (state.register != null) 
                        PreferenceStore.putInt("listExam302.register.RegisterTable", "periodicId", state.register.getId());
                    else PreferenceStore.putInt("listExam302.register.RegisterTable", "periodicId", -1);
                    PreferenceStore.putInt("listExam302.register.RegisterTable", "status", state.status);
                    System.exit(0);
                }
                break;
                case 21:
                {
                    // The dialog starts with the current client. The user field, table and info
                    // are refreshed whether or not the login succeeded, so a cancel keeps showing
                    // the previous client.
                    LoginDialog clientDialog = new LoginDialog(owner.window, CurrentClient.getInstance().getClient());
                    clientDialog.setVisible(true);
                    if (clientDialog.authorized) {
                        CurrentClient.getInstance().setClient(clientDialog.client);
                        CurrentClient.saveCurrent();
                    }
                    CurrentClient currentUser = CurrentClient.getInstance();
                    owner.register.userField.setText(currentUser.getClient().toString());
                    owner.register.reloadTable();
                    owner.register.updateInfo();
                    owner.refresh(owner.register.mode, owner.register.periodicRegister);
                    HibernateUtil.closeSession();
                }
                break;
                case 3:
                {
                    // The panel is chosen from the status before switching: only the register view
                    // has one, otherwise it stays null. The stored status is then applied and the
                    // update restores that panel. The back button is disabled once nothing is
                    // pending.
                    if (owner.history.hasPending()) {
                        StatusUpdate update = owner.history.poll();
                        WorkerListPanel panel = null;
                        switch (owner.status) {
                            case TABLE_REGISTER_EXAMINATION:
                                panel = owner.register;
                                break;
                        }
                        owner.setStatus(update.status);
                        update.refreshPanel(panel);
                        if (!owner.history.hasPending()) owner.window.backButton.setEnabled(false);
                    }
                }
                break;
                case 5:
                {
                    owner.history.queue.clear();
                    owner.window.backButton.setEnabled(false);
                    owner.setStatus(Status.PANEL_TOTAL_FORM);
                }
                break;
                case 51:
                {
                    // Export works only in the register view. It reloads the current register by
                    // id and skips examinations marked deleted, where a null flag counts as not
                    // deleted.
                    if (owner.status == Status.TABLE_REGISTER_EXAMINATION) {
                        ExaminationExporter3 excelExporter = new ExaminationExporter3(owner.window);
                        RegisterExaminations registerExaminations = ExaminationDao.findRegisterExaminationsById(owner.register.getCurrentRegister().getId());
                        excelExporter.examinations = new ArrayList<Examination>();
                            for (Examination exam : registerExaminations.getExaminations()) {
                                if (exam.getDeleted() != null && exam.getDeleted()) continue;
                                excelExporter.examinations.add(exam);
                                Collections.sort(excelExporter.examinations, excelExporter.new SurnameComparator());
                            }
                            // An empty list stops with a message; otherwise the user picks an
                            // output file with exportJournal.xls as the suggested name.
                            if (excelExporter.examinations.isEmpty()) SUtil.Msgbox (excelExporter.owner, "В списке отсутствуют записи. Экспорт будет прерван.");
                            else {
                                excelExporter.outputFile = excelExporter.helper.chooseExcelFile("exportJournal.xls");
                                // A null result from chooseExcelFile means the user cancelled, so
                                // nothing is written.
                                if (excelExporter.outputFile != null) {
                                    // The bundled listDirection.xls is the template given to
                                    // ExcelWriter. An IOException while opening it is logged and
                                    // breaks out of this case without exporting.
                                    URL inputFile = excelExporter.getClass().getResource("/examinations302/res/listDirection.xls");
                                    try {
                                        excelExporter.writer = new ExcelWriter(excelExporter.owner, inputFile.openStream(), excelExporter.outputFile);
                                    } catch (IOException ex) {
                                        Logger.getLogger(ExaminationExporter3.class.getName()).log(Level.SEVERE, null, ex);
                                        break;
                                    }
                                    excelExporter.writer.setSheet("Лист1");
                                    excelExporter.writer.setSmallWrapFormat();

                                    // The worker is started before the progress dialog is shown,
                                    // so the export runs while the dialog is on screen.
                                    ExaminationExporter3.ExportWorker worker = excelExporter.new ExportWorker();
                                    worker.execute();
                                    worker.progressDialog.setVisible(true);
                                }
                            }
                        
                    }
                }
                break;
                case 65:
                {
                    // In the register view, the company comes from the periodic register, or from
                    // the preliminary one when there is no periodic, in NEW_PERIODIC mode, and
                    // from the preliminary register in NEW_EXAM mode; otherwise it stays null. A
                    // changed import replaces the panel's register; otherwise the table is only
                    // reloaded.
                    ExcelImportDialog2 importDialog = new ExcelImportDialog2(owner.window);
                    if (owner.status == Status.TABLE_REGISTER_EXAMINATION) {
                        Company company = null;
                        // 20: periodic list, 19: preliminary list
                        if (owner.register.mode == CompanyRegistersPanel.NEW_PERIODIC) {
                            if (owner.register.periodicRegister != null) company = owner.register.periodicRegister.getCompany();
                            else if (owner.register.preliminaryRegister != null) company = owner.register.preliminaryRegister.getCompany();
                        }
                        else if (owner.register.mode == CompanyRegistersPanel.NEW_EXAM && owner.register.preliminaryRegister != null) company = owner.register.preliminaryRegister.getCompany();
                        importDialog.showFor(company, owner.register.getCurrentRegister());
                        if (importDialog.dataChanged) owner.register.setRegister(importDialog.register);
                        else owner.register.reloadTable();
                    }
                }
                break;
                case 63:
                {
                    // Opens the other import dialog without checking the current view.
                    ExcelImportDialog importDialog = new ExcelImportDialog(owner.window);
                    importDialog.setVisible(true);
                }
                break;
                case 75:
                {
                    // Exports the current register by id, and only from the register view.
                    if (owner.status == Status.TABLE_REGISTER_EXAMINATION) {
                        RegisterImportExport regExp = new RegisterImportExport(owner.window);
                        regExp.exportRegister(owner.register.getCurrentRegister().getId());
                    }
                }
                break;
                case 77:
                {
                    if (owner.status == Status.TABLE_REGISTER_EXAMINATION) {
                        RegisterImportExport regExp = new RegisterImportExport(owner.window);
                        // The table is reloaded only when importRegister reports success.
                        if (regExp.importRegister(owner.register.getCurrentRegister().getId()))
                            owner.register.reloadTable();
                    }
                }
                break;
                case 23:
                    
                break;
                case 41:
                {
                    // Returns to the register list: the search is cleared, data is reloaded, the
                    // session is closed and the history emptied before the status switch refreshes
                    // availability.
                    owner.register.searchField.setText("");
                    owner.register.reloadTable();
                    owner.register.updateInfo();
                    HibernateUtil.closeSession();
                    owner.history.queue.clear();
                    owner.window.backButton.setEnabled(false);
                    owner.setStatus(Status.TABLE_REGISTER_EXAMINATION);
                }
                break;
                case 9:
                {
                    AboutDialog aboutDialog = new AboutDialog(owner.window);
                    // Registration state decides the label text and whether the registration
                    // button stays enabled. infoLabel then gets an HTML block with the UPDATE_KEY
                    // version, contacts, system info and Java info.
                    if (StartReport.isReportAccording()){
                        aboutDialog.exitButton.setEnabled(false);
                        aboutDialog.registeredLabel.setText(aboutDialog.versionText);
                    } else{
                        aboutDialog.exitButton.setEnabled(true);
                        aboutDialog.registeredLabel.setText(aboutDialog.unregisteredVersionText);
                    }
                    
                    StringBuilder builder = new StringBuilder();
                    builder.append("<html>");
                    builder.append("<b>Версия продукта: </b>").append(OptionsManager.getInstance().getProgrammProperties().getProperty("UPDATE_KEY")).append("<br>");
                    builder.append("<b>Контакты: </b>").append(aboutDialog.contactsText).append("<br>");
                    builder.append("<b>Система: </b>").append(SUtil.getSystemInfo()).append("<br>");
                    builder.append("<b>Java: </b>").append(SUtil.getJavaInfo()).append("<br>");
                    builder.append("<br>");
                    builder.append("</html>");
                    aboutDialog.infoLabel.setText(builder.toString());
                    aboutDialog.setVisible(true);
                }
                break;
                case 61:
                    // Cost report for the panel's periodic register; when the dialog reports code
                    // 13, the Hibernate session is closed.
                    BatchCostReportDialog batchCostReportDialog = new BatchCostReportDialog(owner.window);
                    batchCostReportDialog.registerExaminations = owner.register.periodicRegister;
                    batchCostReportDialog.observer = new InterformListener() {
                        public void action(Object object) {
                            if ((Integer)object == 13)
                                HibernateUtil.closeSession();
                            }
                        };
                    batchCostReportDialog.setVisible(true);
                break;
                case 45:
                    ExaminationCostCalculator costCalculator = new ExaminationCostCalculator(owner.window);
                    costCalculator.openNewCalculation();
                break;
                case 17:
                    // serverManager is assigned only in UpdateListener.action; until that has run,
                    // the listener builds it here first.
                    if (owner.serverManager == null) new UpdateListener(ReportHelper.getFullAddress()).action(null);
                    // Uses the instance left by the most recent UpdateListener run, whether that
                    // run happened here or elsewhere.
                    owner.serverManager.startServerUpdate();
                break;
                case 19:
                    // Opens the examination configuration dialog with the main window as owner.
                    ExamConfigDialog settingsDialog3 = new ExamConfigDialog(owner.window);
                    settingsDialog3.setVisible(true);
                break;
            }
        }
        
    }
    
}

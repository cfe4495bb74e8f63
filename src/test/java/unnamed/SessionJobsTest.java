/*
 * Drives the whole examinations program as a user would. It saves a company with two lists, four
 * workers, a factor and a reader account through ExaminationDao, and stores the view state a start
 * reads in PreferenceStore and the user properties. It then starts the program through SplashFrame
 * and MainController2 and works its frames, menus and dialogs. The tests run in their Order and
 * share one main frame opened in setup; tests that change stored values or the login status
 * restore them in finally, and frames started for one test are disposed there. Every Swing access
 * goes through edt or run, clicks are queued so a modal dialog does not block the test thread, and
 * windows and table rows are polled with waitFor and waitWindow.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SwingDriver.*;

import examinations302.entities.Client;
import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import report.main.StartReport;

import ru.medsoftpro.util.JHyperlinkButton;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Jobs of the examinations program (session, views, navigation), driven from the
 * program's own start (SplashFrame, MainController2, start) through its menus, panels and
 * dialogs, on a company with a preliminary and a periodic list, three workers and a reader made
 * here; then the rules these jobs rest on. System.exit (Выход) is refused for the moment of the
 * click, so exit can be observed.
 */
@Timeout(60)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SessionJobsTest {

    /**
     * Program home from TestHome; it holds the ExamDB_29 database folder and, once the backup
     * tests run, the backups folder.
     */
    static File home;
    /**
     * Main window of the start made in setup; the ordered tests all drive it.
     */
    static ExamMainFrame main;
    /**
     * Ids read after saving; tables are searched and selected by these TableRow ids.
     */
    static int companyId, prelimId, periodicId, petrovId, pavlovId, deletedId, ivanovId;

    @BeforeAll
    static void setUp() throws Exception {
        home = TestHome.prepare();
        // The data is built in one event-thread task that ends by closing the Hibernate session,
        // before any start.
        run(() -> {
            Factor factor = new Factor();
            factor.setFactorId("1.1");
            factor.setFactorDescript("Шум (тест)");
            factor.setPeriodicity("1");
            ExaminationDao.saveOrUpdateEntity(factor);
            Company company = new Company();
            company.setCompanyName("ООО Ромашка");
            company.setCompanyShortName("Ромашка");
            // Both lists join the company's collection before the company is saved, and their ids
            // are read only after that save.
            RegisterExaminations prelim = register(company, false);
            RegisterExaminations periodic = register(company, true);
            ExaminationDao.saveOrUpdateEntity(company);
            companyId = company.getId();
            prelimId = prelim.getId();
            periodicId = periodic.getId();
            Date today = new Date();
            // Petrov has a number, an issue date of today and a factor; Pavlov has only a give
            // date of today; one worker is deleted; Ivanov is on the preliminary list. The journal
            // and search tests tell them apart by exactly these fields.
            petrovId = exam(periodic, "Петров Андрей Михайлович", "1000", today, null, false, factor);
            pavlovId = exam(periodic, "Павлов Алексей Максимович", null, null, today, false, null);
            deletedId = exam(periodic, "Удалов Борис Петрович", null, null, null, true, null);
            ivanovId = exam(prelim, "Иванов Иван Иванович", null, null, null, false, null);
            Client reader = new Client();
            reader.setClientId(1);
            reader.setSurname("Сидорова");
            reader.setName("Мария");
            reader.setPatronymic("Ивановна");
            reader.setLevel(UserRole.READER);
            reader.setPassword("chit");
            ExaminationDao.saveClient(reader);
            CurrentClient cc = CurrentClient.getInstance();
            // Admin becomes the saved current client that a start reads back.
            cc.setClient(admin());
            CurrentClient.saveCurrent();
            HibernateUtil.closeSession();
        });
        // the saved state a start reads: the list view on the periodic list, the journal by day,
        // no backups (the settings file under APPDATA is shared with other test classes)
        Properties user = OptionsManager.getInstance().getUserProperties();
        user.setProperty("BACKUP_SAVE", "false");
        user.setProperty("BACKUP_DBS_INTERVAL", "24");
        // The keys e, bX and bQ are used as they stand: bX's periodicId is the list the list view
        // opens on, and bQ's 10 and 15 are what the journal later shows as dateInterval and
        // dateType.
        PreferenceStore.putString("e", "tableExaminations", "TABLE_REGISTER_EXAMINATION");
        PreferenceStore.putInt("bX", "status", 20);
        PreferenceStore.putInt("bX", "preliminaryId", prelimId);
        PreferenceStore.putInt("bX", "periodicId", periodicId);
        PreferenceStore.putInt("bQ", "status", 10);
        PreferenceStore.putInt("bQ", "statusTypeDate", 15);
        main = start();
    }

    // ---- jobs ----

    @Test
    @Order(1)
    void startAndLogIn() {
        // The database folder is ExamDB_29 under home; backupAtStart expects the same name as the
        // top folder inside its zip.
        assertTrue(new File(home, "ExamDB_29").isDirectory());
        // The admin client's stored password is admin, which the logins below use.
        assertEquals("admin", edt(() -> admin().getPassword()));
        assertEquals(CurrentClient.LOGIN_PASS, TestHome.firstLoginStatus);
        // Restoring the status recorded at the first start, LOGIN_PASS, makes the next start show
        // LoginDialog.
        CurrentClient.getInstance().setLoginStatus(TestHome.firstLoginStatus);
        // The journal is stored as the last view, so the frame opened after login must show the
        // journal.
        PreferenceStore.putString("e", "tableExaminations", "TABLE_JOURNAL_EXAMINATION");
        ExamMainFrame frame = null;
        try {
            startLater();
            LoginDialog login = waitWindow(LoginDialog.class, w -> true);
            // A wrong password brings a message and leaves the dialog showing for another try.
            logIn(login, "admin", "wrong");
            answer("Пароль неверный!");
            assertTrue(edt(login::isShowing));
            logIn(login, "admin", "admin");
            // w != main tells the new frame from the one setUp opened.
            frame = waitWindow(ExamMainFrame.class, w -> w != main);
            assertTrue(login.authorized);
            assertTrue(shown(frame, ExaminationJournalPanel.class));
        } finally {
            // Restored so later starts skip login and open the list view; disposing the extra
            // frame leaves only main.
            CurrentClient.getInstance().setLoginStatus(CurrentClient.LOGIN_WITHOUT_PASS);
            CurrentClient.saveCurrent();
            PreferenceStore.putString("e", "tableExaminations", "TABLE_REGISTER_EXAMINATION");
            if (frame != null) {
                run(frame::dispose);
            }
        }
    }

    @Test
    @Order(2)
    void changeUserMenusFollowRole() {
        // The list is opened on the periodic list and Petrov is selected, because the account
        // print item's state is set only when Печать opens with a selection.
        ExaminationListPanel list = listOn(periodicId);
        // The reader logs in by the short name shown in the combo and the password chit.
        authorize("Сидорова М.И.", "chit");
        assertEquals(UserRole.READER, CurrentClient.getInstance().getClient().getLevel());
        assertEquals("Сидорова М.И.", edt(list.userField::getText));
        select(list.table, petrovId);
        openPrintMenu();
        // A reader gets the account item, the account button and the configuration item disabled;
        // logging back in as admin enables them, and the item again only after the print menu
        // reopens.
        assertFalse(edt(main.accountItem::isEnabled));
        assertFalse(edt(main.accountButton::isEnabled));
        assertFalse(edt(main.configItem::isEnabled));
        authorize("admin", "admin");
        assertTrue(edt(main.accountButton::isEnabled));
        assertTrue(edt(main.configItem::isEnabled));
        select(list.table, petrovId);
        openPrintMenu();
        assertTrue(edt(main.accountItem::isEnabled));
    }

    @Test
    @Order(3)
    void exitRemembersViewAndList() {
        // The journal first, then the list reached from the organisations view, so exit must save
        // the list view over the journal, together with the periodic list's id.
        click(item(main, "Журнал осмотров"));
        openListFromOrganisations();
        waitFor(() -> rows(panel(main, ExaminationListPanel.class).table).containsAll(List.of(petrovId, pavlovId)));
        exit(main);
        assertEquals("TABLE_REGISTER_EXAMINATION", PreferenceStore.getString("e", "tableExaminations"));
        assertEquals(periodicId, PreferenceStore.getIntOrDefault("bX", "periodicId", -1));
        // A second start opens the list view on the same list and loads both periodic workers.
        ExamMainFrame next = start();
        try {
            assertTrue(shown(next, ExaminationListPanel.class));
            ExaminationListPanel list = panel(next, ExaminationListPanel.class);
            assertEquals(periodicId, edt(() -> list.getCurrentRegister().getId()));
            waitFor(() -> rows(list.table).containsAll(List.of(petrovId, pavlovId)));
        } finally {
            run(next::dispose);
        }
    }

    @Test
    @Order(4)
    void backupAtStart() {
        File folder = new File(home, "backups");
        Properties user = OptionsManager.getInstance().getUserProperties();
        // Set before start(), since the check tested here is the one a start runs.
        user.setProperty("BACKUP_SAVE", "true");
        user.setProperty("BACKUP_DBS_FOLDER", folder.getPath());
        ExamMainFrame next = start();
        try {
            AtomicReference<List<String>> names = new AtomicReference<>();
            waitFor(() -> {
                // Polled until exactly one zip exists; a missing folder, an empty array or a zip
                // still being written throws inside the try and counts as not yet.
                File[] zips = folder.listFiles((d, n) -> n.startsWith("dbs_") && n.endsWith(".zip"));
                try (ZipFile zip = new ZipFile(zips[0])) {
                    names.set(zip.stream().map(e -> e.getName()).collect(Collectors.toList()));
                    return zips.length == 1;
                } catch (Exception e) {
                    return false;
                }
            });
            // Entries sit under the ExamDB_29 folder and include its service.properties.
            assertTrue(names.get().contains("ExamDB_29/service.properties"), names.get().toString());
            assertTrue(names.get().stream().allMatch(n -> n.startsWith("ExamDB_29/")));
        } finally {
            // Backups are switched off again so later starts add no zips before
            // backupKeepsCountAndInterval counts the folder.
            user.setProperty("BACKUP_SAVE", "false");
            run(next::dispose);
        }
    }

    @Test
    @Order(5)
    void updateSaysNoServerAnswers() {
        // The update check is expected to end with the no-answer message.
        click(item(main, "Обновить программу"));
        answer("Сервер обновлений не отвечает");
    }

    @Test
    @Order(6)
    void aboutAndRefusedRegistration() {
        click(item(main, "О программе..."));
        AboutDialog2 about = waitWindow(AboutDialog2.class, w -> true);
        // The status label is HTML; the product version, the OS name and the Java version from the
        // system properties must all appear in it.
        String status = edt(about.statusLabel::getText);
        assertTrue(status.contains("Версия продукта: </b>2.0.95"), status);
        assertTrue(status.contains(System.getProperty("os.name")), status);
        assertTrue(status.contains(System.getProperty("java.version")), status);
        // An unlicensed copy shows unregisteredVersionText; a refused registration keeps the
        // register button enabled and both license checks false.
        assertEquals(about.unregisteredVersionText, edt(about.registeredVersionLabel::getText));
        click(about.registerButton);
        JDialog reg = waitWindow(JDialog.class, w -> texts(w).contains("Регистрационные данные"));
        click(button(reg, "Отправить"));
        answer("Регистрация не выполнена");
        assertTrue(edt(about.registerButton::isEnabled));
        assertFalse(StartReport.isReportAccording());
        assertFalse(new LicenseChecker().isLicensed());
        run(about::dispose);
    }

    @Test
    @Order(7)
    void journalByDayOrMonth() {
        click(item(main, "Журнал осмотров"));
        ExaminationJournalPanel journal = panel(main, ExaminationJournalPanel.class);
        PanelWithTable table = find(journal, PanelWithTable.class, t -> true);
        List<JHyperlinkButton> links = edt(() -> all(journal, JHyperlinkButton.class, b -> "Изменить".equals(b.getText())));
        // The journal opens with the bQ values stored in setUp.
        assertEquals(10, journal.dateInterval);
        assertEquals(15, journal.dateType);
        // Petrov's issue date is today, so the current month shows only him; the next month is
        // empty and the previous month brings him back.
        waitFor(() -> rows(table).equals(Set.of(petrovId)));
        click(tip(journal, "Следующий месяц"));
        assertEquals(Set.of(), rows(table));
        click(tip(journal, "Предыдущий месяц"));
        waitFor(() -> rows(table).equals(Set.of(petrovId)));
        // The first Изменить link sets dateInterval to 13 with the current year in CMB_YEAR;
        // Petrov still shows, and Предыдущий месяц now empties the table.
        click(links.get(0));
        assertEquals(13, journal.dateInterval);
        String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(year, edt(() -> find(journal, JComboBox.class, c -> "CMB_YEAR".equals(c.getName())).getSelectedItem()));
        waitFor(() -> rows(table).equals(Set.of(petrovId)));
        click(tip(journal, "Предыдущий месяц"));
        assertEquals(Set.of(), rows(table));
        click(tip(journal, "Следующий месяц"));
        // The second link sets dateType to 17, which shows Pavlov, whose only date is a give date
        // of today, instead of Petrov, whose only date is an issue date.
        click(links.get(1));
        assertEquals(17, journal.dateType);
        waitFor(() -> rows(table).equals(Set.of(pavlovId)));
        // Both links are clicked again in reverse order, which returns the journal to 10 and 15
        // for later tests.
        click(links.get(1));
        click(links.get(0));
        assertEquals(10, journal.dateInterval);
    }

    @Test
    @Order(8)
    void contingentListPickTypeDeleted() {
        click(item(main, "Список контингента"));
        ExaminationListPanel list = panel(main, ExaminationListPanel.class);
        // The picker lists companies, then the lists of the selected company; Готово opens the
        // chosen list.
        click(tip(list, "Выбрать список"));
        CompanyPickerDialog picker = waitWindow(CompanyPickerDialog.class, w -> true);
        waitFor(() -> rows(picker.companiesTable).contains(companyId));
        fillsDone();
        select(picker.companiesTable, companyId);
        PanelWithTable registers = find(picker, PanelWithTable.class, t -> t != picker.companiesTable);
        waitFor(() -> rows(registers).equals(Set.of(prelimId, periodicId)));
        fillsDone();
        select(registers, periodicId);
        click(button(picker, "Готово"));
        waitFor(() -> rows(list.table).equals(Set.of(petrovId, pavlovId)));
        // The type buttons switch between the company's preliminary and periodic lists; the
        // deleted toggle adds the deleted worker and removes them when pressed again.
        click(button(list, "Предварительные осмотры"));
        waitFor(() -> rows(list.table).equals(Set.of(ivanovId)));
        click(button(list, "Периодические осмотры"));
        waitFor(() -> rows(list.table).equals(Set.of(petrovId, pavlovId)));
        click(button(list, "Показывать удаленных пациентов"));
        waitFor(() -> rows(list.table).equals(Set.of(petrovId, pavlovId, deletedId)));
        click(button(list, "Показывать удаленных пациентов"));
        waitFor(() -> rows(list.table).equals(Set.of(petrovId, pavlovId)));
    }

    @Test
    @Order(9)
    void organisationsWithTheirLists() {
        click(item(main, "Редактирование организаций"));
        CompanyRegistersPanel orgs = panel(main, CompanyRegistersPanel.class);
        assertTrue(shown(main, CompanyRegistersPanel.class));
        // Selecting the company fills the second table with its two lists.
        select(orgs.companyTable, companyId);
        PanelWithTable lists = find(orgs, PanelWithTable.class, t -> t != orgs.companyTable);
        waitFor(() -> rows(lists).equals(Set.of(prelimId, periodicId)));
    }

    @Test
    @Order(10)
    void reportFormsView() {
        click(item(main, "Отчеты"));
        assertTrue(shown(main, ReportFormsPanel.class));
        assertTrue(edt(() -> button(panel(main, ReportFormsPanel.class), "Создать отчет").isEnabled()));
        // A top-level view leaves Back disabled.
        assertFalse(edt(main.backButton::isEnabled));
    }

    @Test
    @Order(11)
    void backToPreviousView() {
        ExaminationListPanel list = listOn(periodicId);
        // Back is off on the list itself and comes on after an examination is opened from it;
        // pressing it returns to the list and turns it off again.
        assertFalse(edt(main.backButton::isEnabled));
        select(list.table, petrovId);
        click(tip(list, "Открыть медосмотр"));
        waitFor(() -> shown(main, ExaminationPanel.class));
        assertTrue(edt(main.backButton::isEnabled));
        click(main.backButton);
        waitFor(() -> shown(main, ExaminationListPanel.class));
        assertFalse(edt(main.backButton::isEnabled));
    }

    @Test
    @Order(12)
    void findPatient() {
        ExaminationListPanel list = listOn(periodicId);
        // Digits look up the examination number; 1000 is Petrov's.
        search(list, "1000");
        waitFor(() -> rows(list.table).equals(Set.of(petrovId)));
        // Letters followed by a birth date look up persons: пам matches the initials of both
        // Petrov and Pavlov, who share the birth date, so a chooser lists the two, and Ivanov's
        // initials differ.
        search(list, "пам21031989");
        PatientSelectDialog choice = waitWindow(PatientSelectDialog.class, w -> true);
        PanelWithTable hits = find(choice, PanelWithTable.class, t -> true);
        waitFor(() -> rows(hits).equals(Set.of(petrovId, pavlovId)));
        select(hits, pavlovId);
        click(button(choice, "\u041e\u041a"));
        waitFor(() -> rows(list.table).equals(Set.of(pavlovId)));
        // An unknown number and an unknown birth date give different messages.
        search(list, "999");
        answer("Пациент с таким номером медосмотра не найден.");
        search(list, "пам01011990");
        answer("Пациент не найден.");
    }

    /** A number found in another company's list shows that company over its list. */
    @Test
    @Order(13)
    void foundInAnotherCompany() {
        // A second company with its own periodic list and a worker numbered 2000, made on the
        // event thread like the setup data.
        int hit = edt(() -> {
            Company other = new Company();
            other.setCompanyName("АО Бета");
            RegisterExaminations periodic = register(other, true);
            ExaminationDao.saveOrUpdateEntity(other);
            return exam(periodic, "Бетов Борис Борисович", "2000", null, null, false, null);
        });
        ExaminationListPanel list = listOn(periodicId);
        search(list, "2000");
        waitFor(() -> rows(list.table).equals(Set.of(hit)));
        String info = edt(() -> {
            // The info field is the text component holding HTML; its document text is read without
            // markup.
            JTextComponent t = find(list, JTextComponent.class, c -> c.getText().contains("<html>"));
            return t.getDocument().getText(0, t.getDocument().getLength()).trim();
        });
        assertEquals("Организация: АО Бета. Название списка: Периодический (тест)", info);
    }

    @Test
    @Order(14)
    void workerCardOnDoubleClick() {
        ExaminationListPanel list = listOn(periodicId);
        select(list.table, petrovId);
        // A double click (clickCount 2) is dispatched from invokeLater, since the card it opens is
        // modal.
        SwingUtilities.invokeLater(() -> list.table.getTable().dispatchEvent(new MouseEvent(list.table.getTable(),
                MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
        EmployeeDialog card = waitWindow(EmployeeDialog.class, w -> true);
        String text = texts(card);
        assertTrue(text.contains("Петров Андрей Михайлович, 21.03.1989"), text);
        assertTrue(text.contains("ООО Ромашка") && text.contains("Слесарь") && text.contains("1.1"), text);
        run(card::dispose);
    }

    // ---- rules ----

    /** The journal search: digits look up a number and move the period; letters with a birth date look up persons. */
    @Test
    @Order(15)
    void journalSearchRoutes() {
        click(item(main, "Журнал осмотров"));
        ExaminationJournalPanel journal = panel(main, ExaminationJournalPanel.class);
        PanelWithTable table = find(journal, PanelWithTable.class, t -> true);
        // Moving the journal to an empty month first means Petrov showing proves the number search
        // moved the period back; today's date then appears among the journal's texts.
        click(tip(journal, "Следующий месяц"));
        search(journal, "1000");
        waitFor(() -> rows(table).equals(Set.of(petrovId)));
        assertTrue(edt(() -> texts(journal)).contains(new java.text.SimpleDateFormat("dd.MM.yyyy").format(new Date())));
        search(journal, "пам21031989");
        PatientSelectDialog choice = waitWindow(PatientSelectDialog.class, w -> true);
        run(choice::dispose);
        // Same initials, but a birth date no worker has.
        search(journal, "пам21031990");
        answer("Пациент не найден.");
    }

    /** Exit keeps the journal's period and date type; the next start opens the journal with them. */
    @Test
    @Order(16)
    void exitRemembersJournalPeriod() {
        click(item(main, "Журнал осмотров"));
        ExaminationJournalPanel journal = panel(main, ExaminationJournalPanel.class);
        List<JHyperlinkButton> links = edt(() -> all(journal, JHyperlinkButton.class, b -> "Изменить".equals(b.getText())));
        // Sets the journal to 13 and 17, the state exit must save.
        click(links.get(0));
        click(links.get(1));
        waitFor(() -> rows(find(journal, PanelWithTable.class, t -> true)).equals(Set.of(pavlovId)));
        // main stays open afterwards, since System.exit was refused.
        exit(main);
        ExamMainFrame next = start();
        try {
            assertTrue(shown(next, ExaminationJournalPanel.class));
            ExaminationJournalPanel restored = panel(next, ExaminationJournalPanel.class);
            assertEquals(13, restored.dateInterval);
            assertEquals(17, restored.dateType);
        } finally {
            run(next::dispose);
            // The links are toggled back on main's journal, and the stored view and journal values
            // reset to setUp's, so later tests start as before.
            click(links.get(1));
            click(links.get(0));
            PreferenceStore.putString("e", "tableExaminations", "TABLE_REGISTER_EXAMINATION");
            PreferenceStore.putInt("bQ", "status", 10);
            PreferenceStore.putInt("bQ", "statusTypeDate", 15);
        }
    }

    /** A top-level view clears the Back history. */
    @Test
    @Order(17)
    void topLevelViewClearsBackHistory() {
        // An examination is opened so Back has history; a top-level view chosen from the menu must
        // then clear it.
        ExaminationListPanel list = listOn(periodicId);
        select(list.table, petrovId);
        click(tip(list, "Открыть медосмотр"));
        waitFor(() -> shown(main, ExaminationPanel.class));
        click(item(main, "Редактирование организаций"));
        waitFor(() -> shown(main, CompanyRegistersPanel.class));
        assertFalse(edt(main.backButton::isEnabled));
    }

    /** A recent backup is not repeated at the check, and only the newest BACKUP_FILES_COUNT are kept. */
    @Test
    @Order(18)
    void backupKeepsCountAndInterval() throws Exception {
        File folder = new File(home, "backups");
        folder.mkdirs();
        // The folder may already hold the backup from backupAtStart; those names plus a fresh name
        // from BackupFiles form the set that must survive.
        List<String> recent = new java.util.ArrayList<>(Arrays.asList(folder.list()));
        String fresh = BackupFiles.createBackupFileName();
        new File(folder, fresh).createNewFile();
        recent.add(fresh);
        // Twelve old-named zips: with one earlier backup and the fresh file that makes 14 files,
        // and a count of 10 deletes the four oldest names, the first of the twelve among them.
        for (int i = 1; i <= 12; i++) {
            new File(folder, String.format("dbs_201901%02d_0000.zip", i)).createNewFile();
        }
        Properties user = OptionsManager.getInstance().getUserProperties();
        user.setProperty("BACKUP_SAVE", "true");
        user.setProperty("BACKUP_FILES_COUNT", "10");
        try {
            // Called directly on the folder rather than through a start.
            BackupManager.getInstance(folder.getPath()).runBackupCheck();
        } finally {
            user.setProperty("BACKUP_SAVE", "false");
        }
        List<String> left = Arrays.asList(folder.list());
        assertEquals(10, left.size(), left.toString());
        assertTrue(left.containsAll(recent), left.toString());
        assertFalse(left.contains("dbs_20190101_0000.zip"));
    }

    // ---- data ----

    static RegisterExaminations register(Company company, boolean periodic) {
        // Only adds the list to the company's collection; callers save the company afterwards.
        RegisterExaminations r = new RegisterExaminations();
        r.setPeriodic(periodic);
        r.setRegisterName(periodic ? "Периодический (тест)" : "Предварительные осмотры");
        r.setDateCreate(new Date());
        r.setCompany(company);
        r.setCompanyName(company.getCompanyName());
        company.getRegistersExaminations().add(r);
        return r;
    }

    static int exam(RegisterExaminations r, String fio, String number, Date issued, Date given, boolean deleted,
            Factor factor) {
        // fio must hold three space-separated words: surname, name, patronymic.
        String[] n = fio.split(" ");
        Person p = new Person();
        p.setSurname(n[0]);
        p.setName(n[1]);
        p.setPatronymic(n[2]);
        p.setSex(0);
        Calendar birth = Calendar.getInstance();
        // clear() drops the current time, so the birth date has no time part; every worker shares
        // it, which the birth-date searches rely on.
        birth.clear();
        birth.set(1989, Calendar.MARCH, 21);
        p.setDateBirth(birth.getTime());
        p.setPassportSer("6909");
        // The passport number is the name's hash masked to 16 bits, 0 to 65535, so the workers get
        // different numbers.
        p.setPassportNum(Integer.toString(fio.hashCode() & 0xffff));
        ExaminationDao.saveOrUpdateEntity(p);
        Examination e = new Examination();
        e.setPerson(p);
        e.setRegisterExaminations(r);
        e.setDateEnter(new Date());
        e.setTypeDirection(r.getPeriodic() ? ExaminationUtils2.PERIODIC.intValue : ExaminationUtils2.PRELIMINARY.intValue);
        e.setProfession("Слесарь");
        e.setSubdivision("Цех 1");
        e.setNumberSt(number);
        e.setDateIssued(issued);
        e.setDateGive(given);
        e.setDeleted(deleted);
        ExaminationDao.saveExamination(e);
        // The factor link is saved after the examination it refers to.
        if (factor != null) {
            ExaminationFactor f = new ExaminationFactor();
            f.setFactor(factor);
            f.setExamination(e);
            ExaminationDao.saveOrUpdateEntity(f);
        }
        return e.getId();
    }

    static Client admin() {
        // The client whose surname is admin; get throws if there is none.
        return ExaminationDao.listClients().stream().filter(c -> "admin".equals(c.getSurname())).findFirst().get();
    }

    // ---- driving the program ----

    static void startLater() {
        // Queued, not waited for, so a login dialog or frame the start shows can be driven next.
        SwingUtilities.invokeLater(() -> {
            SplashFrame splash = new SplashFrame();
            splash.setVisible(true);
            new MainController2(splash).start();
        });
    }

    /** A start as ExamStart makes it; returns its new main window. */
    static ExamMainFrame start() {
        // Windows that exist before the start tell the new main window apart from earlier ones.
        List<Window> before = edt(() -> Arrays.asList(Window.getWindows()));
        startLater();
        return waitWindow(ExamMainFrame.class, w -> !before.contains(w));
    }

    /** Файл › Выход, with System.exit refused for the moment of the click so the test goes on. */
    static void exit(ExamMainFrame frame) {
        JMenuItem exit = item(frame, "Выход");
        Exception refused = edt(() -> {
            // checkPermission is left empty, so installing this manager refuses nothing but exit.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            // doClick runs the exit action synchronously, so the SecurityException thrown by
            // System.exit comes back through it; the manager is removed in finally either way.
            try {
                exit.doClick();
                return null;
            } catch (SecurityException e) {
                return e;
            } finally {
                System.setSecurityManager(null);
            }
        });
        // A SecurityException proves the action reached System.exit.
        assertInstanceOf(SecurityException.class, refused);
    }

    static ExaminationListPanel listOn(int registerId) {
        click(item(main, "Список контингента"));
        ExaminationListPanel list = panel(main, ExaminationListPanel.class);
        // Selects the list by id on the event thread and waits for rows, so the list must not be
        // empty.
        run(() -> list.selectRegister(ExaminationDao.findRegisterExaminationsById(registerId)));
        waitFor(() -> !rows(list.table).isEmpty());
        return list;
    }

    static void openListFromOrganisations() {
        click(item(main, "Редактирование организаций"));
        CompanyRegistersPanel orgs = panel(main, CompanyRegistersPanel.class);
        waitFor(() -> rows(orgs.companyTable).contains(companyId));
        select(orgs.companyTable, companyId);
        PanelWithTable lists = find(orgs, PanelWithTable.class, t -> t != orgs.companyTable);
        waitFor(() -> rows(lists).contains(periodicId));
        select(lists, periodicId);
        // Перейти к журналу opens the selected list in the list view.
        click(tip(orgs, "Перейти к журналу"));
        waitFor(() -> shown(main, ExaminationListPanel.class));
    }

    static void authorize(String user, String password) {
        click(item(main, "Авторизация..."));
        LoginDialog login = waitWindow(LoginDialog.class, w -> true);
        logIn(login, user, password);
        gone(login);
    }

    static void logIn(LoginDialog login, String user, String password) {
        run(() -> {
            JComboBox<?> users = find(login, JComboBox.class, c -> true);
            // Every item equal to user is selected in turn, so the last match wins; with no match
            // the selection stays as it was.
            for (int i = 0; i < users.getItemCount(); i++) {
                if (user.equals(users.getItemAt(i).toString())) {
                    users.setSelectedIndex(i);
                }
            }
            find(login, JPasswordField.class, f -> true).setText(password);
        });
        click(button(login, "\u041e\u041a"));
    }

    /** Opening Печать sends 301, which sets the print items by the selection. */
    static void openPrintMenu() {
        run(() -> {
            // Печать is the third menu; selecting and then deselecting it fires the menu's
            // selection events.
            JMenu print = main.getJMenuBar().getMenu(2);
            assertEquals("Печать", print.getText());
            print.setSelected(true);
            print.setSelected(false);
        });
    }

    static void search(Container panel, String text) {
        // The text field and its button are both found by a tooltip starting with <html>Введите;
        // the first of each in component order is used.
        Predicate<Component> searchTip = c -> ((javax.swing.JComponent) c).getToolTipText() != null
                && ((javax.swing.JComponent) c).getToolTipText().startsWith("<html>Введите");
        run(() -> find(panel, JTextField.class, searchTip::test).setText(text));
        click(find(panel, JButton.class, searchTip::test));
    }

    static <T extends Component> T panel(ExamMainFrame frame, Class<T> type) {
        // The first component of the type anywhere in the content pane, visible or not.
        return edt(() -> find(frame.getContentPane(), type, p -> true));
    }

    static boolean shown(ExamMainFrame frame, Class<? extends Component> type) {
        // Only visibility counts, so a view that is in the frame but hidden is not shown.
        return edt(() -> panel(frame, type).isVisible());
    }

    static JMenuItem item(ExamMainFrame frame, String text) {
        return edt(() -> {
            // Only the direct items of each top-level menu are searched; the result is null if
            // none has the text.
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                        return (JMenuItem) c;
                    }
                }
            }
            return null;
        });
    }

    static Set<Integer> rows(PanelWithTable table) {
        // Ids of every row in the model list, read on the event thread.
        return edt(() -> table.getObjectTableModel().getList().stream().map(TableRow::getId).collect(Collectors.toSet()));
    }

    static void select(PanelWithTable table, int id) {
        // Waits for the row first, since a table may fill after the call that started it.
        waitFor(() -> rows(table).contains(id));
        run(() -> table.setSelectedRows(table.getObjectTableModel().getList().stream()
                .filter(r -> r.getId() == id).collect(Collectors.toList())));
    }

    // ---- Swing helpers ----

    static void run(Runnable r) {
        edt(() -> {
            r.run();
            return null;
        });
    }

    static <T> T edt(Callable<T> call) {
        // On the event thread the call runs directly, since waiting for a task queued to the same
        // thread would never finish.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return call.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeLater(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            // Errors, JUnit assertion failures among them, are rethrown as they are, so a failed
            // assertion inside reports itself; other exceptions are wrapped.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks on the event thread without waiting for a modal dialog the click opens; then lets the click run. */
    static void click(AbstractButton b) {
        // Waits until the button is enabled, queues the click, then runs an empty task, which
        // completes after the click has run or once a modal dialog it opened is pumping events.
        waitFor(() -> edt(b::isEnabled));
        SwingUtilities.invokeLater(b::doClick);
        edt(() -> null);
    }

    /** Waits for the message box that says text and presses its button. */
    static void answer(String text) {
        JDialog box = waitWindow(JDialog.class, w -> {
            JOptionPane pane = find(w, JOptionPane.class, x -> true);
            return pane != null && String.valueOf(pane.getMessage()).contains(text);
        });
        // The first button of the box, whatever its text.
        click(find(box, JButton.class, b -> true));
        gone(box);
    }

    static AbstractButton tip(Container c, String tooltip) {
        return edt(() -> find(c, AbstractButton.class, b -> tooltip.equals(b.getToolTipText())));
    }

    static AbstractButton button(Container c, String text) {
        // Only showing buttons match, so hidden buttons with the same text in other views are
        // skipped.
        return edt(() -> find(c, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()));
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        List<T> found = all(root, type, p);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> p) {
        List<T> found = new java.util.ArrayList<>();
        // Depth first, each component before its children, so find returns the first match in that
        // order.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type, p));
            }
        }
        return found;
    }

    /** Every label and text field of a container, as one text. */
    static String texts(Container root) {
        // Labels and text components are joined with |, so one contains check covers all of them.
        return edt(() -> all(root, Component.class, c -> c instanceof JLabel || c instanceof JTextComponent).stream()
                .map(c -> c instanceof JLabel ? ((JLabel) c).getText() : ((JTextComponent) c).getText())
                .collect(Collectors.joining("|")));
    }
}

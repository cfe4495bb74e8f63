/*
 * Drives the Service-menu dialogs end to end through Swing on a seeded test database. Each test
 * opens a dialog, fills its controls on the event thread, presses buttons, and answers message
 * boxes and file choosers. It then checks what reached the database, the property files or the
 * screen. The numbered tests run by their @Order values and rely on data set up before them, such
 * as the seeded prices and factor links; the rules tests carry no @Order and so run after them.
 * Shared state is the owner frame, the test home folder and the program's singletons such as
 * OptionsManager and BackupManager. Most component and DAO work goes through edt or run, while
 * modal dialogs open through later and clicks are posted with invokeLater, so the test thread is
 * never held inside a modal loop.
 */
package unnamed;

import static unnamed.SwingDriver.find;
import static unnamed.SwingDriver.waitFor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examinations302.entities.AdditionalService;
import examinations302.entities.Factor;
import examinations302.entities.FactorSpec;
import examinations302.entities.FactorStudy;
import examinations302.entities.PrintBlank;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.utilities.HibernateUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.JTextComponent;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import ru.medsoftpro.util.table.PanelWithTable;

/**
 * Jobs of the Service menu: configuration (ExamConfigDialog), program settings
 * (SettingsDialog), recommendation templates (RecommendationsDialog) and the cost calculator. Test
 * catalogue: general factor "0" (therapist 500, ECG 100) and noise "1.1" (ENT 250, audiometry
 * 150.50).
 */
@Timeout(60)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsJobsTest {

    /**
     * Owner of every dialog the tests open; it is made visible once in setUp and shared by all
     * tests.
     */
    static JFrame frame;
    /**
     * Folder prepared by TestHome; it holds the backup folders, the server copy and every
     * spreadsheet the tests write.
     */
    static File home;

    /**
     * Seeds the catalogue from the class comment on the event thread, before any test runs: two
     * factors, specialist prices, two studies and the links that tie each factor to one specialist
     * and one study.
     */
    @BeforeAll
    static void setUp() throws Exception {
        home = TestHome.prepare();
        // The seed goes through run, like all later DAO calls here, so the data access happens on
        // the event thread.
        run(() -> {
            factor("0", "Все работники (тест)");
            factor("1.1", "Шум (тест)");
            setCost(229376, 500f);
            setCost(229382, 250f);
            study("ЭКГ (тест)", 100f);
            study("Аудиометрия (тест)", 150.5f);
            links();
            // Dialogs need an owner that is showing; this frame stays open for the whole class.
            frame = new JFrame();
            frame.setVisible(true);
        });
    }

    // ---- jobs ----

    @Test
    @Order(1)
    void configurationIsSavedAndTakesEffect() throws Exception {
        // Sets act type, own title, auto-numbering, a colour and backups in one dialog, saves
        // them, checks the stored values and their effects, and then reopens the dialog to check
        // that it shows them again.
        ExamConfigDialog d = openConfig();
        // The backup controls live in a nested panel, so they are reached through it rather than
        // through the dialog.
        BackupSettingsPanel backup = one(d, BackupSettingsPanel.class);
        File folder = new File(home, "Архивы");
        run(() -> {
            d.actTypeCombo.setSelectedIndex(1);
            d.ownTitleVariant.setSelected(true);
            // The surrounding spaces test trimming: the stored value and the reopened field are
            // both expected as "Наша клиника".
            d.titleVariantField.setText(" Наша клиника ");
            d.autoNumber.setSelected(true);
            d.initialNumberField.setText("100");
            // The first argument becomes the background of completed entries, as checked below;
            // the second is checked as the foreground after reopening.
            d.colorSettings.completedColor.setColor(0xFF00FF00, 0xFF112233);
            backup.backupCheckBox.setSelected(true);
            backup.countField.setText("3");
        });
        // The panel's first JButton opens the folder chooser, which choose then answers with the
        // folder.
        click(one(backup, JButton.class));
        choose(folder);
        ok(d, "OK");
        // Combo index 1 is stored under the text key "alt_1", not as the number, and the initial
        // number is stored as text.
        assertEquals("alt_1", anyData("ACT_TYPE"));
        assertEquals("Наша клиника", anyData("TITLE_VARIANT"));
        assertEquals("100", anyData("INITIAL_NUMBER"));
        // the journal paints with the new colours; the backup runs into the chosen folder
        JTextField cell = new JTextField();
        ColorPalette.applyTextFieldColors(cell, 100);
        // new Color(int) sets alpha to 255, so it equals the opaque 0xFF00FF00 set above.
        assertEquals(new Color(0x00FF00), cell.getBackground());
        // Runs one backup check into the chosen folder and then polls until a backup file appears
        // there.
        BackupManager.getInstance(folder.getPath()).runBackupCheck();
        waitFor(() -> BackupFiles.getLatestBackup(folder.getPath()) != null);

        // A fresh dialog loads from storage, so a value that was saved only in memory would fail
        // these checks.
        ExamConfigDialog again = openConfig();
        assertEquals(1, edt(again.actTypeCombo::getSelectedIndex));
        assertEquals("Наша клиника", again.titleVariantField.getText());
        assertTrue(again.autoNumber.isSelected() && again.ownTitleVariant.isSelected());
        assertEquals(0xFF112233, (int) edt(again.colorSettings.completedColor::getColorForeground));
        assertEquals("3", one(again, BackupSettingsPanel.class).countField.getText());
        assertEquals(folder.getPath(), one(again, BackupSettingsPanel.class).folderField.getText());
        ok(again, "Отмена");
    }

    /** Runs before the first test that schedules backups in hours: this timer counts seconds. */
    @Test
    @Order(0)
    void backupFolderChosenLaterGetsTheTimedBackups() {
        // Chooses a backup folder twice with a one-unit interval; the timed backup must land in
        // the second folder chosen, not the first.
        File first = new File(home, "Архивы 1");
        File second = new File(home, "Архивы 2");
        // The timer unit is a static field read by BackupTimer; the finally block restores it so
        // later backup scheduling is unaffected.
        BackupTimer.timeUnit = 111;
        try {
            // Each pass opens its own dialog, turns on backups and saves, so the second pass
            // replaces the folder set by the first.
            for (File folder : new File[] {first, second}) {
                ExamConfigDialog d = openConfig();
                BackupSettingsPanel backup = one(d, BackupSettingsPanel.class);
                run(() -> {
                    backup.backupCheckBox.setSelected(true);
                    backup.intervalField.setText("1");
                });
                click(one(backup, JButton.class));
                choose(folder);
                ok(d, "OK");
            }
            // Passes once the timer has written into the second folder; the @Timeout of 60 seconds
            // bounds the wait.
            waitFor(() -> BackupFiles.getLatestBackup(second.getPath()) != null);
        } finally {
            // The unit and the running schedule are process-wide, so both are reset even when the
            // wait fails.
            BackupTimer.timeUnit = 100;
            // Stops the timer started by this test so it does not keep writing backups during
            // later tests.
            BackupManager.getInstance(second.getPath()).stopBackups();
        }
    }

    /**
     * Deletes factor-specialist links through plain JDBC, checks they are gone, restores the inner
     * tables from the dialog and checks both link tables are filled again.
     */
    @Test
    @Order(2)
    void restoringInnerTablesRefillsFactorLinks() throws Exception {
        FactorDatabase db = new FactorDatabase(null);
        // The delete must remove exactly six rows; a different count means the seed differs from
        // what this test expects.
        try (PreparedStatement st = db.connection.prepareStatement("DELETE FROM FACTOR_SPECS WHERE FACTOR_TABLE_ID = ?")) {
            st.setInt(1, 196834);
            assertEquals(6, st.executeUpdate());
        }
        assertFalse(db.hasFactorSpecs());
        // The connection is closed before the dialog restores the tables, so this test does not
        // hold it open meanwhile.
        db.connection.close();
        ExamConfigDialog d = openConfig();
        // "Начать" starts the restore; the success message box must be answered before the dialog
        // can be closed.
        click(button(d, "Начать"));
        answer("Таблицы успешно восстановлены", null);
        FactorDatabase after = new FactorDatabase(null);
        assertTrue(after.hasFactorSpecs() && after.hasFactorExams());
        after.connection.close();
        ok(d, "Отмена");
        // The restore drops the test factors' links, and the cost calculator test needs them, so
        // they are added again.
        run(SettingsJobsTest::links);
    }

    /** A Derby network server on this machine holds a copy of the data: the program reads it there, then the embedded data again. */
    @Test
    @Order(3)
    void serverDatabaseAndBack() throws Exception {
        // The server's system home; Derby's backup writes the database copy under it, so the
        // server process can open that copy.
        File serverHome = Files.createTempDirectory(home.toPath(), "server").toFile();
        // The marker is set to "сервер" before the backup and to "встроенная" after it, so the two
        // databases differ only in this value and mark can tell which one is in use.
        run(() -> ExaminationDao.setAnyDataValue("TEST_DB", "сервер"));
        FactorDatabase local = new FactorDatabase(null);
        // SYSCS_BACKUP_DATABASE copies the embedded database online into the given directory.
        try (PreparedStatement st = local.connection.prepareStatement("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)")) {
            st.setString(1, serverHome.getPath());
            st.execute();
        }
        local.connection.close();
        run(() -> ExaminationDao.setAnyDataValue("TEST_DB", "встроенная"));
        int port;
        // Binding port 0 makes the OS pick a free port; the socket is closed before the server
        // starts so the server can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Starts the Derby network server in a separate JVM, with the Derby engine and network
        // jars on its classpath, bound to loopback on the free port; its output goes to
        // server.log.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dderby.system.home=" + serverHome,
                "-cp", jar(org.apache.derby.jdbc.EmbeddedDriver.class) + File.pathSeparator + jar(NetworkServerControl.class),
                NetworkServerControl.class.getName(), "start", "-h", "127.0.0.1", "-p", Integer.toString(port), "-noSecurityManager")
                .redirectErrorStream(true).redirectOutput(new File(serverHome, "server.log")).start();
        // Client handle for ping and shutdown of the server just started.
        NetworkServerControl control = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), port);
        OptionsManager options = OptionsManager.getInstance();
        try {
            // The process starts asynchronously, so pings are repeated until one succeeds.
            waitFor(() -> {
                try {
                    control.ping();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            // as after the restart the dialog asks for: server chosen, no address stored yet
            options.getProgrammProperties().setProperty("USE_SERVER", "TRUE");
            // With USE_SERVER already TRUE, the dialog must open with the server option selected
            // and an empty address.
            ExamConfigDialog d = openConfig();
            assertTrue(edt(d.serverDbRadio::isSelected));
            DbSettingsPanel address = one(d, DbSettingsPanel.class);
            run(() -> {
                address.ipField.setText("127.0.0.1");
                address.dbPathField.setText("ExamDB_29");
            });
            // Saving writes the server address into the connection settings that LicenseChecker
            // reads next.
            ok(d, "OK");
            // A new LicenseChecker reads the saved settings; the URL is expected with Derby's
            // default port 1527.
            LicenseChecker settings = new LicenseChecker();
            String url = settings.getProperties().getProperty("hibernate.connection.url");
            assertEquals("jdbc:derby://127.0.0.1:1527/ExamDB_29", url);
            assertTrue(settings.isAvailable());
            assertFalse(settings.isLicensed() || settings.isNetworkVersion());
            // this test's server listens on a free port instead of 1527
            settings.getProperties().setProperty("hibernate.connection.url", url.replace(":1527/", ":" + port + "/"));
            // Saves the URL with the real port so that the next connection in mark reaches this
            // test's server.
            settings.saveSettings();
            // Reading "сервер" shows the program connected to the server copy; switching
            // USE_SERVER back must bring "встроенная" from the embedded database.
            assertEquals("сервер", mark());
            options.getProgrammProperties().setProperty("USE_SERVER", "FALSE");
            assertEquals("встроенная", mark());
        } finally {
            // Restores the embedded choice and persists it so later tests, and the property file,
            // use the local database.
            options.getProgrammProperties().setProperty("USE_SERVER", "FALSE");
            options.updateProgrammProperties();
            try {
                // Any exception is ignored here, as when the server has already stopped.
                control.shutdown();
            } catch (Exception e) {
                // already down
            }
            // Waits up to 20 seconds for the server JVM to exit after shutdown, then kills it.
            if (!server.waitFor(20, TimeUnit.SECONDS)) {
                server.destroy();
            }
        }
    }

    /**
     * Fills the program settings (institution, a new employee, a role, a service with its price
     * and a cabinet), saves them, adds a print blank, reopens the dialog to find every value, then
     * logs in as the new employee.
     */
    @Test
    @Order(4)
    void programSettingsAreSavedAndShownAgain() throws Exception {
        SettingsDialog d = openSettings();
        // Seven values for the institution fields in their top-to-bottom screen order, as
        // institutionFields sorts them.
        String[] values = {"ГБУЗ Тест", "Тест", "Область", "Район", "Город", "ул. Мира, 1", "1234567890123"};
        List<JTextField> fields = institutionFields(d);
        run(() -> {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
        // The employee panel's "new" button is found by its component name.
        click((AbstractButton) named(one(d, EmployeesPanel.class), "BTN_NEW"));
        EmployeeEditDialog e = window(EmployeeEditDialog.class, w -> true);
        run(() -> {
            // Level index 2 is the one the login at the end expects to yield UserRole.SPECIALIST.
            e.levelCombo.setSelectedIndex(2);
            e.specOperatorCombo.setSelectedIndex(0);
            e.surnameField.setText("Петров");
            e.nameField.setText("Пётр");
            e.patronymicField.setText("Петрович");
            one(e, JPasswordField.class).setText("pass1");
        });
        ok(e, "ОК");
        // a specialty (role) with the therapist in it
        RolesPanel roles = one(d, RolesPanel.class);
        // The roles panel's button carries the tooltip "Добавить кабинет" and opens
        // SpecOperatorDialog.
        click(tip(roles, "Добавить кабинет"));
        SpecOperatorDialog role = window(SpecOperatorDialog.class, w -> true);
        run(() -> one(role, JTextField.class).setText("Профосмотр (тест)"));
        ok(role, "ОК");
        select(roles.specialistTable, "терапевт");
        // Several buttons share the tooltip "Перенести"; the one placed above y 100 is chosen.
        click(find(roles, JButton.class, b -> "Перенести".equals(b.getToolTipText()) && b.getY() < 100));
        // an additional service and its price, a cabinet
        click(tip(one(d, AdditionalServicePanel.class), "Добавить услугу"));
        // The service name is asked in a JOptionPane input box, picked out by the option pane
        // inside it.
        JDialog input = window(JDialog.class, w -> one(w, JOptionPane.class) != null);
        run(() -> one(input, JTextField.class).setText("Справка (тест)"));
        // null presses the first JButton of the input box.
        ok(input, null);
        PriceListPanel prices = one(d, PriceListPanel.class);
        select(prices.servicesPanel, "Справка (тест)");
        // Of the buttons with the tooltip "Редактировать цену", the one below y 300 is chosen, the
        // one that edits the selected service.
        click(find(prices, JButton.class, b -> "Редактировать цену".equals(b.getToolTipText()) && b.getY() > 300));
        CostDialog cost = window(CostDialog.class, w -> true);
        run(() -> one(cost, JTextField.class).setText("200"));
        ok(cost, "ОК");
        click(tip(one(d, LocationManagementPanel.class), "Добавить кабинет"));
        LocationDialog room = window(LocationDialog.class, w -> true);
        run(() -> {
            // The first text field of the cabinet dialog takes the name and the second the floor,
            // in component order.
            all(room, JTextField.class).get(0).setText("Кабинет 12");
            all(room, JTextField.class).get(1).setText("2 этаж");
        });
        ok(room, "ОК");
        ok(d, "OK");
        // a study that prints a blank (the seed has no blanks)
        run(() -> {
            // Block size 0 is expected to appear as "small" in the study print list of the
            // reopened dialog.
            PrintBlank blank = new PrintBlank();
            blank.setBlankName("ЭКГ");
            blank.setBlockSize(0);
            ExaminationDao.saveOrUpdateEntity(blank);
            Study ecg = ExaminationDao.findStudyByName("ЭКГ (тест)");
            ecg.setPrintBlank(blank);
            ExaminationDao.saveOrUpdateEntity(ecg);
        });

        // The reopened dialog loads its data on its own, so the text checks below wait rather than
        // assert at once.
        SettingsDialog again = openSettings();
        List<JTextField> shown = institutionFields(again);
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], shown.get(i).getText());
        }
        // Each string is a table row or part of one, cells joined by '|', as texts builds it.
        for (String s : new String[] {"Петров Пётр Петрович", "терапевт|Профосмотр (тест)", "Справка (тест)|" + money(200),
                "Кабинет 12|2 этаж", "ЭКГ (тест)|ЭКГ|small"}) {
            waitFor(() -> texts(again).contains(s));
        }
        ok(again, "Отмена");
        // the login accepts the new user's password
        LoginDialog login = later(() -> new LoginDialog(frame));
        run(() -> {
            JComboBox<?> who = one(login, JComboBox.class);
            // Picks the entry that starts with the new surname; if several match, the last one
            // stays selected.
            for (int i = 0; i < who.getItemCount(); i++) {
                if (String.valueOf(who.getItemAt(i)).startsWith("Петров")) {
                    who.setSelectedIndex(i);
                }
            }
            one(login, JPasswordField.class).setText("pass1");
        });
        ok(login, "ОК");
        // The password entered in the employee dialog must authorize, and the level chosen there
        // must give the specialist role.
        assertTrue(login.authorized);
        assertEquals(UserRole.SPECIALIST, login.client.getLevel());
    }

    /**
     * Adds, edits and deletes phrases in the first two template panels, then checks what the
     * choice dialog offers for each table.
     */
    @Test
    @Order(5)
    void recommendationTemplates() {
        RecommendationsDialog d = edt(() -> new RecommendationsDialog(frame));
        // showTab is posted rather than run through edt, so the test thread is not held inside the
        // dialog's display.
        SwingUtilities.invokeLater(() -> d.showTab(0));
        waitFor(() -> edt(d::isShowing));
        // The first panel holds the phrases offered for table 0 and the second those for table 1,
        // as checked through offered.
        List<PhraseTemplatePanel> panels = all(d, PhraseTemplatePanel.class);
        phrase(panels.get(0), "BTN_NEW", null, "осмотр окулиста раз в год");
        phrase(panels.get(0), "BTN_EDIT", "соблюдение диеты", "соблюдение диеты без соли");
        phrase(panels.get(0), "BTN_DELETE", "оздоровление в профилактории", null);
        phrase(panels.get(1), "BTN_NEW", null, "провести вакцинацию");
        // The dialog is closed before offered opens the choice dialog, so the saved templates are
        // read afresh.
        run(d::dispose);
        // The new and the edited phrase must be offered; the deleted phrase and the text from
        // before the edit must not.
        List<String> general = offered(0);
        assertTrue(general.contains("осмотр окулиста раз в год") && general.contains("соблюдение диеты без соли"));
        assertFalse(general.contains("оздоровление в профилактории") || general.contains("соблюдение диеты"));
        assertEquals(List.of("провести вакцинацию"), offered(1));
    }

    /**
     * Prices one harmful factor for a worker, checks the rows, the total, the print preview and
     * the Excel export, then repeats with a price list read from a file.
     */
    @Test
    @Order(6)
    void costCalculator() throws Exception {
        ExaminationCostCalculator c = openCalculator();
        click(tip(c, "Добавить"));
        FactorSearchDialog f = window(FactorSearchDialog.class, w -> true);
        // Selects noise "1.1"; general factor "0" is expected among the results too, as the
        // therapist and ECG rows show.
        select(one(f, PanelWithTable.class), "1.1");
        ok(f, "Готово");
        // The first text field of the calculator is the worker's age.
        run(() -> one(c, JTextField.class).setText("35"));
        click(button(c, "Далее >>"));
        // The "<< Назад" button showing marks that the calculator has moved to its second page.
        waitFor(() -> edt(button(c, "<< Назад")::isShowing));
        String tables = texts(c);
        for (String s : new String[] {"терапевт |" + money(500), "оториноларинголог |" + money(250), "ЭКГ (тест) |" + money(100),
                "Аудиометрия (тест) |" + money(150.5f)}) {
            assertTrue(tables.contains(s), s);
        }
        // 1000.5 is 500 + 250 + 100 + 150.5 from the rows above, and every additional service's
        // price is added, a null price counting as 0.
        float total = 1000.5f;
        for (AdditionalService s : edt(ExaminationDao::listServicesSorted)) {
            total += s.getCost() == null ? 0 : s.getCost();
        }
        String sum = money(total);
        click(button(c, "Далее >>"));
        // The same money formatting, with no-break spaces turned into spaces, makes the sum
        // comparable with the screen text.
        waitFor(() -> texts(c).contains("составляет: " + sum));
        click(button(c, "Печать"));
        // The preview is the JDialog whose text includes "TOTAL".
        JDialog preview = window(JDialog.class, w -> texts(w).contains("TOTAL"));
        assertTrue(texts(preview).contains(sum));
        ok(preview, "Закрыть");
        File xls = new File(home, "calc.xls");
        click(button(c, "Экспорт в Excel"));
        choose(xls);
        // "Отмена" closes the export message box; the file is then checked to contain the total.
        answer("Данные экспортированы", "Отмена");
        assertTrue(cells(xls).contains(sum));
        // another price list, from a file
        File other = priceFile("calc_prices.xls", Map.of("оториноларинголог", "300 руб.", "Аудиометрия (тест)", "1\u00a0000,00\u00a0₽"));
        // Returns to the first page so the price source can be switched to a file.
        click(button(c, "<< Назад"));
        click(button(c, "Прайс лист из файла"));
        click(button(c, "Загрузить"));
        importPrices(other);
        // The file's prices replace the stored ones in the table: ENT 300 instead of 250, and "1
        // 000,00 ₽" read as 1000.
        waitFor(() -> texts(c).contains("оториноларинголог |" + money(300)));
        assertTrue(texts(c).contains("Аудиометрия (тест) |" + money(1000)));
        click(button(c, "Далее >>"));
        // 1300 is the two prices of the file, 300 + 1000.
        waitFor(() -> texts(c).contains("составляет: " + money(1300)));
        ok(c, "Выйти");
    }

    // ---- rules and error paths ----

    @Test
    void rulesActTypeMappingAndRefusedInput() {
        // each opening shows what is stored now, also on a worker thread that loaded it before
        for (String[] s : new String[][] {{"0", "3"}, {"standart_old", "3"}, {"1", "1"}, {"alt_2", "2"}, {"unknown", "0"}}) {
            // Each stored act type is written first, and the opened dialog must map it to the
            // listed combo index, including unknown text to index 0.
            run(() -> ExaminationDao.setAnyDataValue("ACT_TYPE", s[0]));
            ExamConfigDialog d = openConfig();
            // The stored value is passed as the failure message so the failing case is named.
            assertEquals(Integer.parseInt(s[1]), (int) edt(d.actTypeCombo::getSelectedIndex), s[0]);
            ok(d, "Отмена");
        }
        ExamConfigDialog d = openConfig();
        run(() -> {
            // Index 3 together with an empty initial number makes the first OK fail validation.
            d.actTypeCombo.setSelectedIndex(3);
            d.autoNumber.setSelected(true);
            // An empty initial number with auto-numbering on must be refused with a message.
            d.initialNumberField.setText("");
            // The interval is expected to be stored as 24 when this save succeeds.
            one(d, BackupSettingsPanel.class).intervalField.setText("700");
        });
        click(button(d, "OK"));
        answer("Не введено с какого числа начинать нумерацию", null);
        // After the refused save the act type is still the value from the loop's last pass.
        assertEquals("unknown", anyData("ACT_TYPE"));
        run(() -> d.initialNumberField.setText("7"));
        ok(d, "OK");
        // Index 3 is stored as "standart_old", which the loop above also maps back to index 3.
        assertEquals("standart_old", anyData("ACT_TYPE"));
        assertEquals("24", OptionsManager.getInstance().getUserProperties().getProperty("BACKUP_DBS_INTERVAL"));
    }

    /** OK pressed while a settings dialog still waits for its load saves nothing over the stored values. */
    @Test
    void rulesOkBeforeTheLoadKeepsStoredSettings() throws Exception {
        // Known stored values that an early OK could overwrite with unloaded, empty fields.
        run(() -> {
            ExaminationDao.setAnyDataValue("CORPORATE_NAME", "ГБУЗ Прежнее");
            ExaminationDao.setAnyDataValue("TITLE_VARIANT", "Прежний заголовок");
        });
        List<Window> early = new ArrayList<>();
        // every pooled worker thread is busy, so the dialogs' loads wait
        CountDownLatch busy = new CountDownLatch(10);
        // Holds the ten workers until both dialogs have been made and confirmed.
        CountDownLatch release = new CountDownLatch(1);
        // SwingWorker runs at most ten background threads, so ten blocked workers queue any load
        // the dialogs start.
        for (int i = 0; i < 10; i++) {
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    busy.countDown();
                    release.await();
                    return null;
                }
            }.execute();
        }
        // Makes sure all ten workers have started and block before the dialogs are made.
        assertTrue(busy.await(20, TimeUnit.SECONDS));
        try {
            run(() -> {
                early.add(new SettingsDialog(frame));
                early.add(new ExamConfigDialog(frame));
                // doClick(0) presses OK at once, on the event thread, while the loads are still
                // queued.
                early.forEach(w -> button(w, "OK").doClick(0));
            });
        } finally {
            // Released in finally so the worker pool never stays blocked, even when the dialogs
            // throw.
            release.countDown();
        }
        // The stored values must be unchanged after the early OK.
        assertEquals("ГБУЗ Прежнее", anyData("CORPORATE_NAME"));
        assertEquals("Прежний заголовок", anyData("TITLE_VARIANT"));
        run(() -> early.forEach(Window::dispose));
    }

    /**
     * The calculator must refuse to go on without an age, and then without any harmful factor.
     */
    @Test
    void rulesCalculatorNeedsAgeAndFactors() {
        ExaminationCostCalculator c = openCalculator();
        // Age is checked first; factors are checked only once an age is present.
        click(button(c, "Далее >>"));
        answer("Не введен возраст работника", null);
        run(() -> one(c, JTextField.class).setText("40"));
        click(button(c, "Далее >>"));
        answer("Не выбраны вредные факторы", null);
    }

    /**
     * Exports the price list, checks one row, imports edited prices in three forms and then a file
     * in a wrong layout.
     */
    @Test
    void rulesPriceListExportImportRoundTrip() throws Exception {
        SettingsDialog d = openSettings();
        PriceListPanel prices = one(d, PriceListPanel.class);
        File out = new File(home, "prices.xls");
        click(button(prices, "Выгрузить в файл"));
        choose(out);
        answer("Данные экспортированы", "Отмена");
        // cells puts '|' around each non-empty cell, so this matches a whole name cell followed by
        // the whole price cell.
        assertTrue(cells(out).contains("|оториноларинголог|" + money(250) + "|"));
        // prices as the program writes them (grouped with no-break spaces), the form "руб.", no price
        File edited = priceFile("prices2.xls", Map.of("оториноларинголог", ExaminationUtils2.formatCurrency(1400f),
                "терапевт", "450 руб.", "ЭКГ (тест)", "не цена"));
        click(button(prices, "Импортировать из файла..."));
        importPrices(edited);
        // The import is saved asynchronously, so the first new price is polled; 1400 written by
        // formatCurrency must be read back as 1400.
        waitFor(() -> Float.valueOf(1400f).equals(edt(() -> ExaminationDao.findSpecialistById(229382).getCost())));
        assertEquals(450f, edt(() -> ExaminationDao.findSpecialistById(229376).getCost()));
        // A text that is not a price leaves the study without a price.
        assertNull(edt(() -> ExaminationDao.findStudyByName("ЭКГ (тест)").getCost()));
        // a file in another layout is refused
        File wrong = new File(home, "wrong.xls");
        // A one-cell sheet that does not follow the template layout.
        WritableWorkbook w = Workbook.createWorkbook(wrong);
        w.createSheet("Лист1", 0).addCell(new Label(0, 0, "Имя"));
        w.write();
        w.close();
        click(button(prices, "Импортировать из файла..."));
        PriceImportDialog dialog = window(PriceImportDialog.class, x -> true);
        click(find(dialog, JButton.class, b -> b.getText().startsWith("Выбрать файл")));
        choose(wrong);
        answer("Неверный формат файла", null);
    }

    /**
     * Choosing the server asks for a restart; cancelling that keeps the dialog open and stores no
     * server settings.
     */
    @Test
    void rulesServerChoiceWithoutRestartSavesNothing() {
        ExamConfigDialog d = openConfig();
        click(d.serverDbRadio);
        click(button(d, "OK"));
        // "Отмена" refuses the restart, so nothing may be saved.
        answer("программу необходимо перезапустить", "Отмена");
        assertTrue(edt(d::isShowing));
        // USE_SERVER stays FALSE and no server settings are available after the refusal.
        assertEquals("FALSE", OptionsManager.getInstance().getProgrammProperties().getProperty("USE_SERVER"));
        assertFalse(new LicenseChecker().isAvailable());
    }

    /** A test leaves no dialog behind. */
    @AfterEach
    void closeDialogs() {
        // Disposes every JDialog after each test, so a failed test cannot leave a modal dialog
        // that blocks the next one.
        run(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog) {
                    w.dispose();
                }
            }
        });
    }

    // ---- program steps ----

    static ExamConfigDialog openConfig() {
        // Opens the configuration dialog without blocking; the wait on colorSettings marks the end
        // of its load, and callers read that field right after.
        ExamConfigDialog d = later(() -> new ExamConfigDialog(frame));
        waitFor(() -> edt(() -> d.colorSettings != null));
        return d;
    }

    static SettingsDialog openSettings() {
        // The settings dialog counts as loaded once its StudyPrintPanel exists.
        SettingsDialog d = later(() -> new SettingsDialog(frame));
        waitFor(() -> edt(() -> one(d, StudyPrintPanel.class) != null));
        return d;
    }

    static ExaminationCostCalculator openCalculator() {
        // The calculator is made on the event thread, and openNewCalculation is posted so that
        // showing it does not block the test thread.
        ExaminationCostCalculator c = edt(() -> new ExaminationCostCalculator(frame));
        SwingUtilities.invokeLater(c::openNewCalculation);
        waitFor(() -> edt(c::isShowing));
        return c;
    }

    /** Loads a price file in the open PriceImportDialog and saves the list it shows. */
    static void importPrices(File file) {
        // Expects the import dialog already open; it chooses the file and saves only after a table
        // shows parsed rows.
        PriceImportDialog dialog = window(PriceImportDialog.class, x -> true);
        click(find(dialog, JButton.class, b -> b.getText().startsWith("Выбрать файл")));
        choose(file);
        // Saving before the rows appear would save an empty list.
        waitFor(() -> edt(() -> find(dialog, JTable.class, t -> t.getRowCount() > 0) != null));
        ok(dialog, "Сохранить");
    }

    /**
     * Runs one template action: row selects an existing phrase first; text null confirms a
     * deletion, otherwise the text is typed into the edit dialog.
     */
    static void phrase(PhraseTemplatePanel p, String buttonName, String row, String text) {
        if (row != null) {
            select(one(p, PanelWithTable.class), row);
        }
        click((AbstractButton) named(p, buttonName));
        // Deletion asks for confirmation instead of opening the edit dialog.
        if (text == null) {
            answer("Строка будет удалена", "ОК");
            return;
        }
        PhraseEditDialog e = window(PhraseEditDialog.class, w -> true);
        run(() -> one(e, JTextField.class).setText(text));
        ok(e, "ОК");
    }

    /** The phrases that the choice dialog of the examination panel (0) and of the act (1) offers. */
    static List<String> offered(int tableId) {
        // Opens the choice dialog for one table, reads every entry of its list and disposes it,
        // all in one event-thread task.
        TemplateItemDialog t = edt(() -> new TemplateItemDialog(frame));
        SwingUtilities.invokeLater(() -> t.show(tableId, "Рекомендации"));
        waitFor(() -> edt(t::isShowing));
        return edt(() -> {
            JList<?> list = one(t, JList.class);
            List<String> r = new ArrayList<>();
            // Entries are read as String.valueOf, so the elements' toString is what gets compared.
            for (int i = 0; i < list.getModel().getSize(); i++) {
                r.add(String.valueOf(list.getModel().getElementAt(i)));
            }
            t.dispose();
            return r;
        });
    }

    /**
     * The institution fields are the text fields that share a parent with the dialog's first text
     * field.
     */
    static List<JTextField> institutionFields(SettingsDialog d) {
        return edt(() -> {
            // Sorting by y gives the fields in top-to-bottom order, matching the order of the
            // values array.
            List<JTextField> f = all(one(d, JTextField.class).getParent(), JTextField.class);
            f.sort(Comparator.comparingInt(Component::getY));
            return f;
        });
    }

    // ---- data ----

    static void factor(String code, String name) {
        // A factor with periodicity "1" and an empty alternative exam, saved or updated by its
        // code.
        Factor f = new Factor();
        f.setFactorId(code);
        f.setFactorDescript(name);
        f.setAltExam("");
        f.setPeriodicity("1");
        ExaminationDao.saveOrUpdateEntity(f);
    }

    static void study(String name, float cost) {
        Study st = new Study();
        st.setStudy(name);
        st.setCost(cost);
        ExaminationDao.saveOrUpdateEntity(st);
    }

    /**
     * The specialist must already exist in the seed; only its price is set.
     */
    static void setCost(int specialistId, float cost) {
        Specialist sp = ExaminationDao.findSpecialistById(specialistId);
        sp.setCost(cost);
        ExaminationDao.saveOrUpdateEntity(sp);
    }

    /** Links the test factors to their specialist and study (restoring the inner tables drops such links). */
    static void links() {
        // Each row: factor code, specialist id, study name; every row adds one specialist link and
        // one study link.
        String[][] links = {{"0", "229376", "ЭКГ (тест)"}, {"1.1", "229382", "Аудиометрия (тест)"}};
        for (String[] l : links) {
            Factor f = ExaminationDao.findFactorByFactorId(l[0]);
            FactorSpec s = new FactorSpec();
            s.setFactor(f);
            s.setSpecialist(ExaminationDao.findSpecialistById(Integer.valueOf(l[1])));
            ExaminationDao.saveOrUpdateEntity(s);
            FactorStudy st = new FactorStudy();
            st.setFactor(f);
            st.setStudy(ExaminationDao.findStudyByName(l[2]));
            ExaminationDao.saveOrUpdateEntity(st);
        }
        // later reads load the factors with their new links
        HibernateUtil.closeSession();
    }

    /**
     * Reads one stored setting text on the event thread.
     */
    static String anyData(String key) {
        return edt(() -> ExaminationDao.getAnyDataText(key));
    }

    /** The marker that the server copy and the embedded database hold differently, read as the program connects. */
    static String mark() throws Exception {
        // FactorDatabase(null) connects as the current settings say, so this shows which database
        // the program would use.
        FactorDatabase db = new FactorDatabase(null);
        try (PreparedStatement st = db.connection.prepareStatement("SELECT VALUE_TEXT FROM ANY_DATA WHERE KEY_VALUE = ?")) {
            st.setString(1, "TEST_DB");
            ResultSet r = st.executeQuery();
            // The link check and a row for the marker confirm that a full copy of the data
            // answered.
            assertTrue(db.hasFactorSpecs() && r.next());
            return r.getString(1);
        } finally {
            db.connection.close();
        }
    }

    /**
     * Replaces no-break spaces with plain spaces, the same way texts and cells do, so formatted
     * sums compare equal.
     */
    static String money(float value) {
        return ExaminationUtils2.formatCurrency(value).replace('\u00a0', ' ');
    }

    /**
     * Path of the jar or class folder that holds the class, used to build the server process
     * classpath.
     */
    static String jar(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /** A price list in the layout of the program's template: specialists in columns 0-2, studies in 4-6. */
    static File priceFile(String name, Map<String, String> prices) throws Exception {
        // Writes a copy of the bundled template with the given name and price rows added.
        File f = new File(home, name);
        WritableWorkbook w = Workbook.createWorkbook(f,
                Workbook.getWorkbook(SettingsJobsTest.class.getResourceAsStream("/examinations302/res/cost_template.xls")));
        WritableSheet sheet = w.getSheet(0);
        // Next free row for each side, specialists at index 0 and studies at index 1; row 0 is
        // left to the template.
        int[] rows = {1, 1};
        for (Map.Entry<String, String> e : prices.entrySet()) {
            // A name found as a specialist goes to the left block; any other name goes to the
            // study block, shifted by four columns.
            int s = ExaminationDao.findSpecialistBySpec(e.getKey()) != null ? 0 : 1;
            sheet.addCell(new Label(s * 4, rows[s], Integer.toString(rows[s])));
            sheet.addCell(new Label(s * 4 + 1, rows[s], e.getKey()));
            // Row number, name and price fill one row; the counter then moves on. The first
            // specialist, for example, fills row 1 with "1", its name and its price.
            sheet.addCell(new Label(s * 4 + 2, rows[s]++, e.getValue()));
        }
        w.write();
        w.close();
        return f;
    }

    /**
     * Flattens the first sheet into one string of all non-empty cells, row by row.
     */
    static String cells(File xls) throws Exception {
        Sheet s = Workbook.getWorkbook(xls).getSheet(0);
        // The leading '|' lets a search match a first cell as a whole, between separators.
        StringBuilder sb = new StringBuilder("|");
        for (int r = 0; r < s.getRows(); r++) {
            for (int c = 0; c < s.getColumns(); c++) {
                if (!s.getCell(c, r).getContents().isEmpty()) {
                    sb.append(s.getCell(c, r).getContents().replace('\u00a0', ' ')).append('|');
                }
            }
        }
        return sb.toString();
    }

    // ---- Swing helpers ----

    static void run(Runnable r) {
        // Runs an action on the event thread and waits for it, through edt.
        edt(() -> {
            r.run();
            return null;
        });
    }

    /**
     * Runs the call on the event thread and returns its result to the caller.
     */
    static <T> T edt(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        // On the event thread the task runs in place; posting it there and then waiting would
        // never finish.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
        try {
            return task.get();
        } catch (Exception e) {
            // Any failure of the call, an assertion error included, arrives as the cause of an
            // IllegalStateException in the calling thread.
            throw new IllegalStateException(e);
        }
    }

    /** Makes a modal dialog and shows it later on the event thread. */
    static <T extends Window> T later(Callable<T> make) {
        // The dialog is made through edt, but setVisible(true) is posted, because showing a modal
        // dialog does not return until it closes.
        T w = edt(make);
        // The wait below returns once the dialog is showing, so callers can use its controls.
        SwingUtilities.invokeLater(() -> w.setVisible(true));
        waitFor(() -> edt(w::isShowing));
        return w;
    }

    /** Presses the button (null: the first) that closes the window. */
    static void ok(Window w, String text) {
        // Waits until the window is gone, so the next step does not act on a closing dialog.
        click(text == null ? one(w, JButton.class) : button(w, text));
        waitFor(() -> edt(() -> !w.isShowing()));
    }

    static void click(AbstractButton b) {
        waitFor(() -> edt(b::isEnabled));
        // doClick is posted because the click may open a modal dialog that would block the caller.
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Polls the open windows until one of the type is showing and passes the predicate; the
     * predicate runs on the event thread.
     */
    static <T extends Window> T window(Class<T> type, Predicate<T> p) {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> edt(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w))) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        }));
        // Set inside the poll, so it holds the first matching window in Window.getWindows order.
        return found.get();
    }

    /** Presses a button of the message box that says text. */
    static void answer(String text, String button) {
        // A message box is a JDialog holding a JOptionPane whose message contains the text; null
        // presses its first button.
        ok(window(JDialog.class, w -> one(w, JOptionPane.class) != null
                && String.valueOf(one(w, JOptionPane.class).getMessage()).contains(text)), button);
    }

    static void choose(File file) {
        // Picks out the open file chooser dialog, sets the file and approves it as a user would.
        JDialog d = window(JDialog.class, w -> one(w, JFileChooser.class) != null);
        run(() -> {
            one(d, JFileChooser.class).setSelectedFile(file);
            one(d, JFileChooser.class).approveSelection();
        });
    }

    static void select(PanelWithTable table, String firstCell) {
        run(() -> {
            JTable t = table.getTable();
            for (int r = 0; r < t.getRowCount(); r++) {
                // Selects each row whose first cell matches, so with duplicates the last one stays
                // selected.
                if (firstCell.equals(String.valueOf(t.getValueAt(r, 0)))) {
                    t.setRowSelectionInterval(r, r);
                }
            }
        });
    }

    /**
     * Finds a button by its tooltip, for buttons that show no text.
     */
    static AbstractButton tip(Container c, String tooltip) {
        return edt(() -> find(c, AbstractButton.class, b -> tooltip.equals(b.getToolTipText())));
    }

    static AbstractButton button(Container c, String text) {
        return edt(() -> find(c, AbstractButton.class, b -> text.equals(b.getText())));
    }

    /**
     * Finds a component by its setName value.
     */
    static Component named(Container c, String name) {
        return edt(() -> find(c, Component.class, x -> name.equals(x.getName())));
    }

    /**
     * The first component of the type that find reaches under root.
     */
    static <T extends Component> T one(Container root, Class<T> type) {
        return find(root, type, x -> true);
    }

    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // ArrayList.add returns true, so the predicate is always false; find keeps searching and
        // every component of the type it visits lands in the list.
        find(root, type, x -> !found.add(x));
        return found;
    }

    /** Every label, text and table row of a window, as one text. */
    static String texts(Container root) {
        // Labels, then text components, then table rows, each value followed by '|' and each table
        // row ending with a newline.
        return edt(() -> {
            StringBuilder sb = new StringBuilder();
            for (JLabel l : all(root, JLabel.class)) {
                sb.append(l.getText()).append('|');
            }
            for (JTextComponent t : all(root, JTextComponent.class)) {
                sb.append(t.getDocument().getText(0, t.getDocument().getLength())).append('|');
            }
            for (JTable t : all(root, JTable.class)) {
                for (int r = 0; r < t.getRowCount(); r++) {
                    for (int c = 0; c < t.getColumnCount(); c++) {
                        sb.append(t.getValueAt(r, c)).append('|');
                    }
                    sb.append('\n');
                }
            }
            // No-break spaces become plain spaces so that money strings compare as money gives
            // them.
            return sb.toString().replace('\u00a0', ' ');
        });
    }
}

/*
 * UI tests that start the examinations program on the event thread, drive its menus and dialogs as
 * a user would, and then check the files, previews and database rows each job produces. A one-time
 * setup stores a small price catalogue and a company with four lists, then launches the main
 * window. Every test reaches the program only through the helpers at the end: run and edt execute
 * code on the event thread, click queues button presses, and waitWindow, answer and waitFor poll
 * until the expected window or state appears. Tests share that single window and database, so the
 * list one test selects or the act type it sets stays in place for the next test. Each test
 * therefore picks its own list and resets ACT_TYPE before it ends.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SwingDriver.*;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.FactorSpec;
import examinations302.entities.FactorStudy;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.w3c.dom.Document;

import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Jobs from program 1's start (MainController2 and its menus) on a company made
 * here. Test catalogue: general factor "0" (therapist 300, ECG 100) and noise 77.1 (ENT 200,
 * audiometry 150), so each worker costs 750. List А holds Петров (issued this year) and Иванова.
 */
@Timeout(90)
class DataExchangeJobsTest {

    /**
     * The single main window found after startup, shared by every test.
     */
    static ExamMainFrame frame;
    /**
     * The contingent list view inside the main window; tests read its table model and current
     * register to tell when a list change has finished loading.
     */
    static ExaminationListPanel list;
    /**
     * Temporary output folder, created once, where exported and generated files are written.
     */
    static File dir;
    /**
     * Database ids of the test company and of its four lists, set once in setUp. List A holds the
     * two workers, B and C start empty and receive imports, and listEmpty must stay empty.
     */
    static int companyId, listA, listB, listC, listEmpty;
    /**
     * Read once when the class loads; the KEK journal export is expected to print this year.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Builds all shared data on the event thread and then starts the program. The whole catalogue
     * (300 + 100 + 200 + 150 = 750 per worker) has to be saved before MainController2 starts,
     * because the windows read it from the database.
     */
    @BeforeAll
    static void setUp() throws Exception {
        // The output folder sits under the prepared test home, so every file the tests write stays
        // inside it.
        dir = Files.createTempDirectory(TestHome.prepare().toPath(), "out").toFile();
        run(() -> {
            Factor general = factor("0");
            spec(general, 229376, 300f);
            study(general, "ЭКГ (тест)", 100f);
            Factor noise = factor("77.1");
            spec(noise, 229382, 200f);
            study(noise, "Аудиометрия (тест)", 150f);
            // Closing the session and reloading the noise factor by id means the examinations
            // below link to a freshly loaded factor, not the object the catalogue code just saved.
            HibernateUtil.closeSession();
            noise = ExaminationDao.findFactorById(noise.getId());
            Company c = new Company();
            c.setCompanyName("ООО Акт");
            ExaminationDao.saveOrUpdateEntity(c);
            companyId = c.getId();
            listA = register(c, "Список А");
            listB = register(c, "Список Б");
            listC = register(c, "Список В");
            listEmpty = register(c, "Пустой");
            // Sex 0 and 1 also set the patronymic and the birth year in exam, giving 12.03.1980
            // for the first worker and 12.03.1981 for the second; the XML test checks exactly
            // these values.
            exam(listA, "Петров", "Пётр", 0, true, noise);
            exam(listA, "Иванова", "Анна", 1, false, noise);
            HibernateUtil.closeSession();
            // The program property is written and flushed before startup, because the menu items
            // some tests look for depend on the options loaded at start.
            OptionsManager.getInstance().getProgrammProperties().setProperty("tomsk", "1");
            OptionsManager.getInstance().updateProgrammProperties();
            new MainController2(new SplashFrame()).start();
        });
        // setUp returns only when the main window is showing and the list panel has been found
        // inside it, so every test starts against a live UI.
        frame = waitWindow(ExamMainFrame.class, w -> true);
        list = edt(() -> find(frame, ExaminationListPanel.class, p -> true));
    }

    /** A failed test leaves no dialog behind for the next one. */
    @AfterEach
    void closeDialogs() {
        // Dialogs are found through Window.getWindows and disposed on the event thread. A modal
        // box left open by a failed test would otherwise be matched by the next test's answer or
        // waitWindow.
        run(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    // ---- jobs ----

    @Test
    void finalActOfEachTypeKeepsStateExportsAndPrints() throws Exception {
        // The act reads the current list, so list A is chosen before the menu opens. ACT_TYPE
        // picks which act panel the same menu item shows.
        choose(listA);
        ExaminationDao.setAnyDataValue("ACT_TYPE", "standart_excel");
        menu("Заключительный акт");
        ConclusionActPanel excel = waitShown(ConclusionActPanel.class);
        assertEquals("ООО Акт", edt(() -> field(excel, "COMPANY").getText()));
        // The year is typed, the user leaves for the list view and comes back. The field must
        // still read 2031, which proves the panel keeps its state between visits.
        run(() -> field(excel, "YEAR").setText("2031"));
        menu("Список контингента");
        waitFor(() -> edt(list::isShowing));
        menu("Заключительный акт");
        assertEquals("2031", edt(() -> field(waitShown(ConclusionActPanel.class), "YEAR").getText()));
        File act = new File(dir, "act.xls");
        click(button(excel, "Заключительный акт"));
        chooseFile(act);
        // The export writes the file and then tries to open it in a spreadsheet program. The tests
        // expect that to fail and dismiss the error with the box's only button.
        answer("Ошибка при запуске программы Microsoft Excel", null);
        Sheet s = sheet(act);
        // The company's name is expected at column 0, row 15, and the act's year line at column 4,
        // row 17 (both zero-based).
        assertEquals("ООО Акт", s.getCell(0, 15).getContents());
        assertTrue(s.getCell(4, 17).getContents().contains("за 2031 г."));
        assertTrue(cells(s).contains("Петров Пётр Петрович"));

        // The alternative and old act types open previews instead of files, so each is checked by
        // waiting for its preview to show the expected text.
        ExaminationDao.setAnyDataValue("ACT_TYPE", "alt_1");
        menu("Список контингента");
        menu("Заключительный акт");
        ClosingActPanel alt = waitShown(ClosingActPanel.class);
        click(button(alt, "Таблицы к акту"));
        closePreview("Итого");
        click(button(alt, "Заключительный акт"));
        closePreview("ООО Акт за 2031 г.");

        ExaminationDao.setAnyDataValue("ACT_TYPE", "standart_old");
        menu("Список контингента");
        menu("Заключительный акт");
        ConclusionActPanel2 old = waitShown(ConclusionActPanel2.class);
        click(button(old, "Заключительный акт"));
        closePreview("ООО Акт");
        // ACT_TYPE lives in the shared database, so it is set back to the default that other tests
        // expect.
        ExaminationDao.setAnyDataValue("ACT_TYPE", "standart_excel");
        menu("Список контингента");
    }

    /**
     * Two workers at 750 each give 1500. The print preview must spell that sum out in words, and
     * the per-worker Excel export must show it as a total.
     */
    @Test
    void invoiceForListInBothModes() throws Exception {
        choose(listA);
        menu("Счет на оплату медосмотра");
        PaymentAccountDialog d = waitWindow(PaymentAccountDialog.class, w -> true);
        assertEquals(2, edt(() -> d.workersTable.getObjectTableModel().getList().size()));
        click(button(d, "Далее >>"));
        waitFor(() -> texts(d).contains("Аудиометрия (тест)"));
        click(button(d, "Печать"));
        closePreview("Одна тысяча пятьсот рублей 00 копеек");
        // This switches the dialog to per-worker mode, which shows an Excel export button. The
        // test waits until that button exists.
        click(find(d, AbstractButton.class, b -> b.getText().startsWith("По индивидуальным")));
        waitFor(() -> edt(() -> button(d, "Экспорт в Excel") != null));
        String all = cells(export(button(d, "Экспорт в Excel"), "invoice.xls"));
        // cells joins every cell with '|', so "Итого:||||1 500" means the total label, three empty
        // cells, then the sum. Non-breaking spaces in the formatted number have already been
        // turned into plain spaces.
        assertTrue(all.contains("Аудиометрия (тест)") && all.contains("Итого:||||1 500"), all);
        click(button(d, "Закрыть"));
        gone(d);
    }

    @Test
    void exportListToExcel() throws Exception {
        choose(listA);
        // The export reads the table on screen, so the test first waits for both rows of list A to
        // load. Exporting sooner could capture an empty or partly filled list.
        waitFor(() -> edt(() -> list.table.getObjectTableModel().getList().size() == 2));
        Sheet s = export(item("Экспорт списка в Excel-файл"), "list.xls");
        // Three rows: one header row plus one row per worker.
        assertEquals(3, s.getRows());
        String all = cells(s);
        assertTrue(all.contains("Петров Пётр Петрович") && all.contains("Иванова Анна Тест") && all.contains("п. 77.1"), all);
    }

    @Test
    void exportListWithCosts() throws Exception {
        choose(listA);
        menu("Экспорт списка со стоимостью");
        PriceExportDialog d = waitWindow(PriceExportDialog.class, w -> true);
        Sheet s = export(button(d, "Экспорт в Excel"), "costs.xls");
        // Column 10 of both worker rows must start with 750. startsWith accepts any decimal or
        // currency suffix the format adds.
        assertTrue(s.getCell(10, 1).getContents().startsWith("750") && s.getCell(10, 2).getContents().startsWith("750"), cells(s));
        click(button(d, "Отмена"));
    }

    @Test
    void exportWithPartOfStudyPrices() throws Exception {
        choose(listA);
        menu("Экспорт списка c ценами на часть");
        PriceListExportDialog2 d = waitWindow(PriceListExportDialog2.class, w -> true);
        Sheet s = export(button(d, "Экспорт в Excel"), "tomsk.xls");
        // surnames sorts its result, so this check does not depend on the order the export writes
        // rows in.
        assertEquals(List.of("Иванова", "Петров"), surnames(s));
        // "|300|" matches one whole cell of exactly 300, the therapist's price.
        assertTrue(cells(s).contains("|300|"));
        click(button(d, "Отмена"));
    }

    @Test
    void exportWithStudyPrices() throws Exception {
        choose(listA);
        menu("Экспорт списка с ценами на исследования");
        PriceListExportDialog d = waitWindow(PriceListExportDialog.class, w -> true);
        Sheet s = export(button(d, "Экспорт в Excel"), "matrix.xls");
        // Row 3 (zero-based) is the header of the price matrix. It is joined and lowercased for
        // the study name, but "ИТОГО" is matched in its original case.
        String header = java.util.Arrays.stream(s.getRow(3)).map(jxl.Cell::getContents).collect(Collectors.joining("|"));
        assertTrue(header.toLowerCase().contains("экг (тест)") && header.contains("ИТОГО"), header);
        assertEquals(List.of("Иванова", "Петров"), surnames(s));
        click(button(d, "Отмена"));
    }

    /**
     * The bad file first runs through the check and must list its faults. The good file then
     * passes, is imported, and is sent to list B, not the chosen list A.
     */
    @Test
    void importListFromExcelIntoChosenList() throws Exception {
        choose(listA);
        // The second row has a surname with a digit, a date with dashes that also names a day
        // February does not have, and an unknown factor. The first row gives the factor without
        // the "п." prefix.
        File bad = xls("bad.xls", row("Сидорова", "05.06.1990", "77.1", "Цех 2"), row("Иванов1", "31-02-1990", "9.9", ""));
        File good = xls("good.xls", row("Сидорова", "05.06.1990", "п. 77.1", "Цех 2"));
        menu("Импорт списка из Excel-файла");
        ExcelImportDialog2 d = waitWindow(ExcelImportDialog2.class, w -> true);
        check(d, bad);
        answer("Импорт невозможен без исправления ошибок", null);
        String log = texts(d);
        // The error log must name row 2, the surname column and the unknown factor code.
        assertTrue(log.contains("Строка 2") && log.contains("1.Фамилия") && log.contains("9.9"), log);
        check(d, good);
        answer("Для осуществления импорта", null);
        click(button(d, "Далее >>"));
        waitFor(() -> edt(() -> button(d, "Начать импорт данных") != null));
        // The target list is changed with the only showing button that has an icon and no text. In
        // the picker, the table that is not the company table holds the lists.
        click(find(d, AbstractButton.class, b -> b.isShowing() && b.getIcon() != null && b.getText().isEmpty()));
        CompanyPickerDialog picker = waitWindow(CompanyPickerDialog.class, w -> true);
        pick(find(picker, PanelGradualTable.class, t -> t != picker.companiesTable), listB);
        click(button(picker, "Готово"));
        gone(picker);
        click(button(d, "Начать импорт данных"));
        answer("Количество импортированных строк: 1 из 1", null);
        click(button(d, "Готово"));
        gone(d);
        // After the import the list view must switch to list B and show its single new row. The
        // stored factor code has the "п. " prefix removed.
        waitFor(() -> edt(() -> list.getCurrentRegister().getId() == listB && list.table.getObjectTableModel().getList().size() == 1));
        Examination e = edt(() -> ExaminationDao.findRegisterExaminationsById(listB).getExaminations().get(0));
        assertEquals("Сидорова", e.getPerson().getSurname());
        assertEquals("77.1", e.getFactors().get(0).getFactor().getFactorId());
        assertEquals("Цех 2", e.getSubdivision());
    }

    @Test
    void importPatientsFromExcel() throws Exception {
        // Both rows leave the factor and subdivision empty. Only the second row's malformed
        // surname and date can fail, so the expected result is 1 of 2.
        File f = xls("patients.xls", row("Кузнецов", "01.02.1975", "", ""), row("Иванов1", "31-02-1990", "", ""));
        menu("Импорт пациентов из Excel-файла");
        ExcelImportDialog d = waitWindow(ExcelImportDialog.class, w -> true);
        click(button(d, "Выбрать файл и начать импорт"));
        chooseFile(f);
        answer("Количество перенесенных записей: 1 из 2", null);
        assertTrue(texts(d).contains("Неверный формат строки 2"), texts(d));
        // row() fills the first name with "Тест". That is why the person is looked up by surname,
        // "Тест" and the birth date.
        assertTrue(edt(() -> ExaminationDao.existsPersonByNameAndBirth("Кузнецов", "Тест", new java.text.SimpleDateFormat("dd.MM.yyyy").parse("01.02.1975"))));
        click(button(d, "Выход"));
    }

    /**
     * List A is exported to XML and imported into list C. The import is then repeated to show that
     * a second import of the same file adds rows instead of merging them.
     */
    @Test
    void xmlExportAndImportIntoAnotherList() throws Exception {
        choose(listA);
        File f = new File(dir, "list.xml");
        menu("Экспорт списка в xml");
        chooseFile(f);
        answer("Успешно произведен экспорт в xml-файл", null);
        waitFor(f::exists);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
        // One Exam element per worker in list A.
        assertEquals(2, doc.getElementsByTagName("Exam").getLength());
        choose(listC);
        menu("Импорт списка из xml");
        chooseFile(f);
        answer("Успешно произведен импорт списка", null);
        waitFor(() -> edt(() -> list.table.getObjectTableModel().getList().size() == 2));
        List<Examination> got = edt(() -> ExaminationDao.findRegisterExaminationsById(listC).getExaminations());
        // Each person is reduced to surname, birth date and first factor code, then sorted, so the
        // check does not depend on the order in which rows are stored.
        List<String> names = got.stream().map(e -> e.getPerson().getSurname() + " " + day(e.getPerson().getDateBirth())
                + " " + e.getFactors().get(0).getFactor().getFactorId()).sorted().collect(Collectors.toList());
        assertEquals(List.of("Иванова 12.03.1981 77.1", "Петров 12.03.1980 77.1"), names);
        menu("Импорт списка из xml");
        chooseFile(f);
        answer("Успешно произведен импорт списка", null);
        // After the second import list C holds 2 + 2 = 4 rows.
        waitFor(() -> edt(() -> list.table.getObjectTableModel().getList().size() == 4));
    }

    @Test
    void importFromOldDatabase() throws Exception {
        File old = new File(dir, "OldDB");
        // A throwaway Derby database is created with the old program's tables. It has one row of
        // each kind, so every migrated entity can be checked on its own.
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + old.getPath() + ";create=true", "legacy_user", "");
                Statement st = c.createStatement()) {
            st.execute("create table LOCATIONS (ID int, LOCATION_NAME varchar(50), LOCATION_PLACE varchar(50))");
            st.execute("insert into LOCATIONS values (1, 'Кабинет 5', '2 этаж')");
            st.execute("create table CLIENT (ID int, SURNAME varchar(50), NAME varchar(50), PATRONYMIC varchar(50), POST varchar(50), "
                    + "CLIENT_ID int, PASSWORD varchar(50), LEVEL int)");
            st.execute("insert into CLIENT values (1, 'admin', 'a', 'a', '', 1, 'admin', 1), (2, 'Врачев', 'Иван', 'Ильич', 'терапевт', 77, '1', 3)");
            st.execute("create table ANY_DATA (ID int, KEY_VALUE varchar(50), VALUE_TEXT varchar(100))");
            st.execute("insert into ANY_DATA values (1, 'OLD_KEY_TEST', 'старое значение')");
            st.execute("create table COMPANY (ID int, COMPANY_NAME varchar(100), DISTRICT varchar(50), FLAT varchar(5), HOUSE varchar(5), "
                    + "OGRN varchar(15), OKVED varchar(50), OWNERSHIP varchar(50), REGION varchar(50), STREET varchar(50), VILLAGE varchar(50))");
            st.execute("insert into COMPANY values (1, 'ООО Старая', '', '', '1', '', '', '', '', 'Мира', 'Томск')");
            st.execute("create table PERSON (ID int, SURNAME varchar(50), NAME varchar(50), PATRONYMIC varchar(50), SEX int, DATE_BIRTH date, "
                    + "REGION varchar(50), DISTRICT varchar(50), VILLAGE varchar(50), STREET varchar(50), HOUSE varchar(5), FLAT varchar(5), "
                    + "PASSPORT_SER varchar(5), PASSPORT_NUM varchar(15), PASSPORT_DATE_GIVE date, PASSPORT_ISSUED varchar(50), "
                    + "POLIS varchar(30), PHONE varchar(30))");
            st.execute("insert into PERSON values (1, 'Старов', 'Олег', 'Олегович', 0, '1960-03-04', '', '', 'Томск', '', '', '', "
                    + "'', '', null, '', '', ''), (2, 'Старова', 'Ольга', 'Олеговна', 1, '1962-05-06', '', '', '', '', '', '', "
                    + "'', '', null, '', '', '')");
            st.execute("create table SPECIALISTS (ID int, SPEC varchar(50), COST varchar(10), LOCATION_TABLE_ID int)");
            // The old cost is text; after import the specialist's cost must read 450.0, with the
            // location linked by its id.
            st.execute("insert into SPECIALISTS values (1, 'Хирург', '450', 1)");
            st.execute("create table EXAMINATIONS (ID int, EXAMINATION varchar(50), COST varchar(10), LOCATION_TABLE_ID int)");
            st.execute("insert into EXAMINATIONS values (1, 'не из каталога', '10', 1)");
        }
        importOld(old);
        assertTrue(edt(() -> ExaminationDao.existsPersonByNameAndBirth("Старов", "Олег", java.sql.Date.valueOf("1960-03-04"))));
        assertTrue(edt(() -> ExaminationDao.existsPersonByNameAndBirth("Старова", "Ольга", java.sql.Date.valueOf("1962-05-06"))));
        assertEquals("450.0 Кабинет 5", edt(() -> {
            HibernateUtil.openSession().clear(); // an earlier test may have left the surgeon in this thread's session
            // The lookup passes a lowercase name while the stored name is capitalised, so the test
            // relies on the lookup matching regardless of case.
            Specialist surgeon = ExaminationDao.findSpecialistBySpec("хирург");
            return surgeon.getCost() + " " + surgeon.getLocation().getLocationName();
        }));
        assertTrue(edt(() -> HibernateUtil.openSession().createQuery("select c.companyName from Company c").list().contains("ООО Старая")));
        assertEquals("старое значение", edt(() -> ExaminationDao.findAnyData("OLD_KEY_TEST").getValueText()));
        // The client is found by its old CLIENT_ID of 77, not by its row id.
        assertEquals("Врачев", edt(() -> ExaminationDao.findClientByClientId(77).getSurname()));
        assertTrue(edt(() -> ExaminationDao.findLocation("Кабинет 5", "2 этаж") != null));
    }

    @Test
    void oldDatabasePersonWithoutNameOrPatronymicDoesNotStopTheImport() throws Exception {
        File old = new File(dir, "OldDB2");
        // This PERSON table has no ID column. One row leaves the first name and patronymic null,
        // and the import must still carry on to the next row.
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + old.getPath() + ";create=true", "legacy_user", "");
                Statement st = c.createStatement()) {
            st.execute("create table PERSON (SURNAME varchar(50), NAME varchar(50), PATRONYMIC varchar(50), SEX int, DATE_BIRTH date, "
                    + "REGION varchar(50), DISTRICT varchar(50), VILLAGE varchar(50), STREET varchar(50), HOUSE varchar(5), FLAT varchar(5), "
                    + "PASSPORT_SER varchar(5), PASSPORT_NUM varchar(15), PASSPORT_DATE_GIVE date, PASSPORT_ISSUED varchar(50), "
                    + "POLIS varchar(30), PHONE varchar(30))");
            st.execute("insert into PERSON (SURNAME, SEX, DATE_BIRTH) values ('Безымянный', 0, '1950-01-02')");
            st.execute("insert into PERSON (SURNAME, NAME, PATRONYMIC, SEX, DATE_BIRTH) values ('Новиков', 'Ян', 'Янович', 0, '1951-01-02')");
        }
        importOld(old);
        // The nameless person is expected to be stored so that a lookup with an empty first name
        // finds it.
        assertTrue(edt(() -> ExaminationDao.existsPersonByNameAndBirth("Безымянный", "", java.sql.Date.valueOf("1950-01-02"))));
        assertTrue(edt(() -> ExaminationDao.existsPersonByNameAndBirth("Новиков", "Ян", java.sql.Date.valueOf("1951-01-02"))));
    }

    /** The item is hidden in the menu; its action (81) opens the dialog this way. */
    static void importOld(File old) {
        // The dialog is built and shown later on the event thread, because setVisible on a modal
        // dialog blocks until it closes. The test thread then finds it through waitWindow.
        SwingUtilities.invokeLater(() -> {
            DataImportDialog d = new DataImportDialog(frame);
            // The path is filled in before the dialog shows, so no file chooser is needed.
            d.pathField.setText(old.getPath());
            d.setVisible(true);
        });
        DataImportDialog d = waitWindow(DataImportDialog.class, w -> true);
        click(button(d, "Начать импорт"));
        answer("Произведен перенос данных", null);
        click(button(d, "Выход"));
    }

    @Test
    void kekJournalForYear() throws Exception {
        // Only the first worker was issued a result, so his name must appear at column 3, row 10
        // of the journal, and the current year at column 10, row 5.
        menu("Журнал КЭК");
        ExportDialog d = waitWindow(ExportDialog.class, w -> true);
        Sheet s = export(button(d, "Экспорт в Excel"), "kek.xls");
        assertEquals("Петров Пётр Петрович", s.getCell(3, 10).getContents());
        assertEquals(String.valueOf(YEAR), s.getCell(10, 5).getContents());
        click(button(d, "Отмена"));
    }

    // ---- rules and error paths ----

    @Test
    void listImportRefusesShortSheetAndHeaderRowUnlessSkipped() throws Exception {
        // copyOf keeps only the first 10 of the 18 cells row() builds, which trips the check for
        // fewer than 18 columns.
        File shortSheet = xls("short.xls", java.util.Arrays.copyOf(row("Сидорова", "05.06.1990", "77.1", "Цех"), 10));
        File header = xls("header.xls", row("Фамилия", "Дата рождения", "Факторы", "Подразделение"), row("Сидорова", "05.06.1990", "77.1", "Цех"));
        menu("Импорт списка из Excel-файла");
        ExcelImportDialog2 d = waitWindow(ExcelImportDialog2.class, w -> true);
        check(d, shortSheet);
        answer("количество столбцов меньше 18", null);
        // A header row makes row 1 invalid, so the check fails and "Далее" stays disabled until
        // the option to start checking from a later row is turned on and the file is checked
        // again.
        check(d, header);
        answer("Неверный формат файла, строка 1", null);
        assertFalse(edt(() -> button(d, "Далее >>").isEnabled()));
        click(find(d, AbstractButton.class, b -> b.getText().startsWith("Начинать проверку")));
        click(button(d, "Произвести проверку файла"));
        answer("Количество правильных строк: 1 из 1", null);
        assertTrue(edt(() -> button(d, "Далее >>").isEnabled()));
        run(d::dispose);
    }

    @Test
    void xmlImportRefusesForeignAndDoctypeFiles() throws Exception {
        choose(listEmpty);
        // Three files are refused: one with the wrong root element, one that declares a DOCTYPE
        // with an entity, and one truncated mid-tag. Each name includes the text's length, so
        // every file gets its own name.
        for (String xml : new String[] {"<other/>", "<!DOCTYPE x [<!ENTITY e \"e\">]><RegisterExamination/>", "<RegisterExamination"}) {
            File f = new File(dir, "bad" + xml.length() + ".xml");
            Files.writeString(f.toPath(), xml);
            menu("Импорт списка из xml");
            chooseFile(f);
            answer("Ошибка в xml-файле, импорт невозможен", null);
        }
        // After all three refusals list still has no examinations, so none of the failed imports
        // saved partial data.
        assertTrue(edt(() -> ExaminationDao.findRegisterExaminationsById(listEmpty).getExaminations().isEmpty()));
    }

    @Test
    void exportsStopOnAnEmptyList() {
        // Both the priced export and the plain list export must stop with a message as soon as the
        // chosen list is empty; no file is written.
        choose(listEmpty);
        menu("Экспорт списка со стоимостью");
        PriceExportDialog d = waitWindow(PriceExportDialog.class, w -> true);
        click(button(d, "Экспорт в Excel"));
        answer("В списке отсутствуют записи. Экспорт будет прерван.", null);
        click(button(d, "Отмена"));
        menu("Экспорт списка в Excel-файл");
        answer("В списке отсутствуют записи", null);
    }

    @Test
    void cancelledOverwriteKeepsTheFile() throws Exception {
        File f = new File(dir, "keep.xls");
        // A three-byte file stands in the way. Cancelling the overwrite prompt must leave its
        // length at 3.
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        choose(listA);
        waitFor(() -> edt(() -> list.table.getObjectTableModel().getList().size() == 2));
        menu("Экспорт списка в Excel-файл");
        chooseFile(f);
        answer("Файл уже существует", "Отмена");
        assertEquals(3, f.length());
    }

    @Test
    void actStateIsKeptPerListAndHoldsLongTexts() {
        // Twelve copies of a 31-character phrase make a 372-character text. It must come back
        // whole after switching lists.
        String longText = "Представитель Роспотребнадзора ".repeat(12);
        // A separate ActPanel, with a new main window whose callback does nothing, lets the test
        // switch lists directly without going through the menus.
        ActPanel act = edt(() -> new ActPanel(new ExamMainFrame(o -> { })));
        for (String type : new String[] {"standart_excel", "alt_2", "standart_old"}) {
            ExaminationDao.setAnyDataValue("ACT_TYPE", type);
            // For each act type, text typed for list B must not appear for list C, and must return
            // when list B is shown again. This shows the act keeps a separate state for each list.
            run(() -> act.showRegister(ExaminationDao.findRegisterExaminationsById(listB)));
            run(() -> field(act.getPanel(), "SES").setText(longText));
            run(act::leave);
            run(() -> act.showRegister(ExaminationDao.findRegisterExaminationsById(listC)));
            assertEquals("", edt(() -> field(act.getPanel(), "SES").getText()), type);
            run(act::leave);
            run(() -> act.showRegister(ExaminationDao.findRegisterExaminationsById(listB)));
            assertEquals(longText, edt(() -> field(act.getPanel(), "SES").getText()), type);
        }
        ExaminationDao.setAnyDataValue("ACT_TYPE", "standart_excel");
    }

    @Test
    void actTablesAndFormOfAWorkerWithoutProfessionOrRecommendations() throws Exception {
        // A second company and list are built on the event thread. Their two workers differ only
        // in a missing profession and in a recommendation code.
        int id = edt(() -> {
            Company c = new Company();
            c.setCompanyName("ООО Таблицы");
            ExaminationDao.saveOrUpdateEntity(c);
            int r = register(c, "Список Т");
            Factor noise = ExaminationDao.findFactorByFactorId("77.1");
            Examination first = exam(r, "Антонов", "Пётр", 0, true, noise);
            first.setProfession(null);
            ExaminationDao.saveExamination(first);
            Examination second = exam(r, "Борисов", "Пётр", 0, true, noise);
            second.setResultRecomend("01000000");
            ExaminationDao.saveExamination(second);
            return r;
        });
        ActPanel act = edt(() -> new ActPanel(new ExamMainFrame(o -> { })));
        // the first worker, issued without a profession, stopped the alternative act's tables
        assertTrue(String.valueOf(print(act, id, "alt_1", "Таблицы к акту", "Отчёт по результатам медицинских осмотров")
            .get("2_2_1")).contains("ЭКГ (тест)"));
        // without recommendations he took the second worker's mark in the old act's table 82
        assertEquals(List.of("", "+"), print(act, id, "standart_old", "Заключительный акт",
            "Заключительный акт по результатам периодического медицинского осмотра").get("82_15"));
        ExaminationDao.setAnyDataValue("ACT_TYPE", "standart_excel");
    }

    /** Shows the list in the act view of that type, presses the button and reads the preview. */
    static java.util.Map<String, Object> print(ActPanel act, int id, String type, String text, String title) throws Exception {
        // The type is set before showRegister, so the panel for that type is the one built for the
        // list.
        ExaminationDao.setAnyDataValue("ACT_TYPE", type);
        run(() -> act.showRegister(ExaminationDao.findRegisterExaminationsById(id)));
        click(find(act.getPanel(), AbstractButton.class, b -> text.equals(b.getText())));
        // The button is matched by exact text. The preview is found by its title and its values
        // are read by PrintJobsTest.
        return PrintJobsTest.values(PrintJobsTest.await(title));
    }

    // ---- data ----

    static Factor factor(String code) {
        // Factors are saved with a test description, the same text as HTML, an empty alternative
        // exam and periodicity "1".
        Factor f = new Factor();
        f.setFactorId(code);
        f.setFactorDescript("Фактор " + code + " (тест)");
        f.setFactorDescriptHtml(f.getFactorDescript());
        f.setAltExam("");
        f.setPeriodicity("1");
        ExaminationDao.saveOrUpdateEntity(f);
        return f;
    }

    static void spec(Factor f, int specialistId, float cost) {
        // The specialist must already exist under that id. Only its price is changed before it is
        // linked to the factor, so the price is shared by every factor that uses it.
        Specialist sp = ExaminationDao.findSpecialistById(specialistId);
        sp.setCost(cost);
        ExaminationDao.saveOrUpdateEntity(sp);
        FactorSpec s = new FactorSpec();
        s.setFactor(f);
        s.setSpecialist(sp);
        ExaminationDao.saveOrUpdateEntity(s);
    }

    static void study(Factor f, String name, float cost) {
        // Unlike specialists, each study is created new with its price and then linked to the
        // factor.
        Study st = new Study();
        st.setStudy(name);
        st.setCost(cost);
        ExaminationDao.saveOrUpdateEntity(st);
        FactorStudy s = new FactorStudy();
        s.setFactor(f);
        s.setStudy(st);
        ExaminationDao.saveOrUpdateEntity(s);
    }

    static int register(Company c, String name) {
        // Every list is periodic and created now, and it copies the company's name as it stands
        // when the list is saved.
        RegisterExaminations r = new RegisterExaminations();
        r.setCompany(c);
        r.setCompanyName(c.getCompanyName());
        r.setPeriodic(true);
        r.setRegisterName(name);
        r.setDateCreate(new Date());
        ExaminationDao.saveOrUpdateEntity(r);
        return r.getId();
    }

    /** A worker with a direction, saved as the list's dialogs save it; an issued one is fit, group I. */
    static Examination exam(int registerId, String surname, String name, int sex, boolean issued, Factor factor) {
        Person p = new Person();
        p.setSurname(surname);
        p.setName(name);
        p.setPatronymic(sex == 0 ? "Петрович" : "Тест");
        p.setSex(sex);
        // Sex 0 gives 1980 and sex 1 gives 1981, so the two workers' birth dates differ.
        p.setDateBirth(java.sql.Date.valueOf(java.time.LocalDate.of(1980 + sex, 3, 12)));
        ExaminationDao.saveOrUpdateEntity(p);
        Examination e = new Examination();
        e.setPerson(p);
        e.setDateEnter(new Date());
        e.setRegisterExaminations(ExaminationDao.findRegisterExaminationsById(registerId));
        e.setClient(CurrentClient.getInstance().getClient());
        e.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
        // The age is taken from the examination after the person and direction type are set, since
        // it is derived from them.
        e.setAge(ExaminationUtils2.getExamineeAge(e));
        e.setProfession("Сварщик");
        e.setSubdivision("Цех 1");
        // The examination is saved before its factor link, so the ExaminationFactor refers to a
        // stored row. The factor is then added to the in-memory list before ExaminationBuilder
        // uses it.
        ExaminationDao.saveExamination(e);
        ExaminationFactor f = new ExaminationFactor();
        f.setFactor(factor);
        f.setExamination(e);
        ExaminationDao.saveOrUpdateEntity(f);
        e.getFactors().add(f);
        new ExaminationBuilder(e).save();
        // Only an issued worker gets number 7, an issue date of today, the result code
        // NOT_DETECTED, health group 1 and a profpathologist. The final save stores these fields.
        if (issued) {
            e.setNumber(7);
            e.setNumberSt("7");
            e.setDateGive(new Date());
            e.setExamResult(ExaminationUtils2.NOT_DETECTED.intValue);
            e.setHelthGroup(1);
            e.setProfpatolog("Сидоров С.С.");
        }
        ExaminationDao.saveExamination(e);
        return e;
    }

    static String day(Date d) {
        return new java.text.SimpleDateFormat("dd.MM.yyyy").format(d);
    }

    /** Surnames of the data rows (from row 5) of a price export. */
    static List<String> surnames(Sheet s) {
        // Reads column 1 from zero-based row 4 to the end, skips blank cells and sorts, so the
        // order is always alphabetical.
        return java.util.stream.IntStream.range(4, s.getRows()).mapToObj(r -> s.getCell(1, r).getContents())
                .filter(x -> !x.isEmpty()).sorted().collect(Collectors.toList());
    }

    static String[] row(String surname, String birth, String factors, String subdivision) {
        // Builds 18 cells. The surname goes first, the birth date fifth, factors and subdivision
        // sixteenth and seventeenth. A surname ending in "а" gets a female patronymic.
        return new String[] {surname, "Тест", surname.endsWith("а") ? "Ивановна" : "Иванович", "м", birth, "Томская", "", "Томск",
            "Ленина", "1", "", "", "6902", "654321", "", factors, subdivision, "Маляр"};
    }

    /** A workbook as a user would type it: text cells only. */
    static File xls(String name, String[]... rows) throws Exception {
        File f = new File(dir, name);
        WritableWorkbook w = Workbook.createWorkbook(f);
        WritableSheet s = w.createSheet("Лист1", 0);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                // Every value is written as a text Label, so dates and codes reach the importer as
                // strings, not typed cells.
                s.addCell(new Label(c, r, rows[r][c]));
            }
        }
        w.write();
        w.close();
        return f;
    }

    static Sheet sheet(File f) throws Exception {
        // Export files are written after a dialog closes, so the test waits for the file to appear
        // before it reads the first sheet.
        waitFor(f::exists);
        return Workbook.getWorkbook(f).getSheet(0);
    }

    static String cells(Sheet s) {
        // The text starts and ends with '|' and has one between every two cells, so a pattern like
        // "|300|" matches only a whole cell. Non-breaking and narrow non-breaking spaces become
        // plain spaces, so formatted numbers can be compared as typed.
        StringBuilder sb = new StringBuilder("|");
        for (int r = 0; r < s.getRows(); r++) {
            for (jxl.Cell c : s.getRow(r)) {
                sb.append(c.getContents().replace('\u00a0', ' ').replace('\u202f', ' ')).append('|');
            }
        }
        return sb.toString();
    }

    // ---- driving the program ----

    /** "Выбрать список" on the list view, then the company and list in the picker. */
    static void choose(int registerId) {
        // The list view is opened first, because the picker button only exists there. After
        // "Готово" the method waits until the view reports the chosen register.
        menu("Список контингента");
        waitFor(() -> edt(list::isShowing));
        click(find(list, AbstractButton.class, b -> "Выбрать список".equals(b.getToolTipText())));
        CompanyPickerDialog d = waitWindow(CompanyPickerDialog.class, w -> true);
        pick(d.companiesTable, companyId);
        pick(find(d, PanelGradualTable.class, t -> t != d.companiesTable), registerId);
        click(button(d, "Готово"));
        gone(d);
        waitFor(() -> edt(() -> list.getCurrentRegister() != null && list.getCurrentRegister().getId() == registerId));
    }

    static void pick(PanelWithTable t, int id) {
        // The table model's list is cast through a raw List so its rows can be read as TableRow
        // and matched by id. The lookup is repeated on the event thread each time it is used.
        Callable<TableRow> row = () -> ((List<TableRow>) (List) t.getObjectTableModel().getList()).stream()
                .filter(r -> r.getId() == id).findFirst().orElse(null);
        // Rows load gradually, so the test waits until the row is present and fillsDone returns
        // before the row is selected.
        waitFor(() -> edt(row) != null);
        fillsDone();
        run(() -> t.setSelectedRow(edt(row)));
    }

    static void menu(String prefix) {
        click(item(prefix));
    }

    static JMenuItem item(String prefix) {
        return edt(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenu m = frame.getJMenuBar().getMenu(i);
                for (Component c : m.getMenuComponents()) {
                    // Latin 'c' is replaced by Cyrillic 'с' in both the item text and the prefix,
                    // so a title that mixes the two letters still matches. Returns null when no
                    // top-level item of any menu matches.
                    if (c instanceof JMenuItem && ((JMenuItem) c).getText().replace('c', 'с').startsWith(prefix.replace('c', 'с'))) {
                        return (JMenuItem) c;
                    }
                }
            }
            return null;
        });
    }

    /** Clicks the export button, saves under name, declines to open the file and reads it. */
    static Sheet export(AbstractButton start, String name) throws Exception {
        click(start);
        File f = new File(dir, name);
        chooseFile(f);
        // "Отмена" on the success prompt declines opening the file. Only then is the written sheet
        // read.
        answer("Данные экспортированы", "Отмена");
        return sheet(f);
    }

    /**
     * Choosing a file and running the check are always done together; the caller answers the
     * message box the check shows.
     */
    static void check(ExcelImportDialog2 d, File f) {
        click(button(d, "Выбрать файл..."));
        chooseFile(f);
        click(button(d, "Произвести проверку файла"));
    }

    static <T extends Component> T waitShown(Class<T> type) {
        AtomicReference<T> p = new AtomicReference<>();
        // Looks for the first showing component of the type anywhere inside the main window, and
        // keeps what it found for the caller.
        waitFor(() -> edt(() -> {
            p.set(find(frame, type, c -> c.isShowing()));
            return p.get() != null;
        }));
        return p.get();
    }

    static void chooseFile(File f) {
        // The chooser dialog is recognised by the JFileChooser inside it. Setting the file and
        // approving it on the event thread acts like the user pressing the approve button.
        JDialog d = waitWindow(JDialog.class, w -> find(w, JFileChooser.class, c -> true) != null);
        run(() -> {
            JFileChooser c = find(d, JFileChooser.class, x -> true);
            c.setSelectedFile(f);
            c.approveSelection();
        });
    }

    /** Waits for the report preview that shows text, then closes it. */
    static void closePreview(String text) {
        // A report preview is recognised by its page-setup button, because its title varies. The
        // test waits for its text before closing it.
        JDialog p = waitWindow(JDialog.class, w -> find(w, AbstractButton.class, b -> "Параметры страницы".equals(b.getText())) != null);
        waitFor(() -> texts(p).contains(text));
        click(button(p, "Закрыть"));
        gone(p);
    }

    static JTextComponent field(Container c, String name) {
        // Text fields are found by component name, which stays stable while labels and layout
        // change.
        return find(c, JTextComponent.class, x -> name.equals(x.getName()));
    }

    // ---- Swing helpers ----

    static void run(Runnable r) {
        // Wraps the Runnable as a Callable returning null, so it gets edt's blocking and exception
        // handling.
        edt(Executors.callable(r));
    }

    static <T> T edt(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        // On the event thread the task runs at once; queueing it there and then waiting on get
        // would deadlock. From any other thread the caller blocks until the task has run.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
        try {
            return task.get();
        } catch (Exception e) {
            // Any failure, including checked exceptions from the task, is rethrown unchecked.
            // Lambdas passed in therefore need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Clicks later on the event thread, so a modal dialog the click opens does not block the test. */
    static void click(AbstractButton b) {
        // The button must be enabled first, because a disabled button's doClick does nothing.
        waitFor(() -> edt(b::isEnabled));
        // Unlike run, the click is only queued and never awaited, so the test thread is free to
        // handle the modal dialog the click opens.
        SwingUtilities.invokeLater(b::doClick);
    }

    static <T extends Window> T waitWindow(Class<T> type, Predicate<T> p) {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> edt(() -> {
            for (Window w : Window.getWindows()) {
                // The filter is tested only on showing windows of the right type. The first match
                // is kept, and the poll then stops.
                if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w))) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        }));
        return found.get();
    }

    /** Waits for the message box that says text and presses the button named answer (null: its only one). */
    static void answer(String text, String answer) {
        JDialog box = waitWindow(JDialog.class, w -> {
            // A box matches only if its option pane's message, as text, contains the expected
            // phrase. That keeps an unrelated dialog from being answered.
            JOptionPane pane = find(w, JOptionPane.class, p -> true);
            return pane != null && String.valueOf(pane.getMessage()).contains(text);
        });
        // With a null answer, the first button in the box is pressed, which is right for boxes
        // that have one button.
        click(answer == null ? find(box, AbstractButton.class, b -> true) : button(box, answer));
        gone(box);
    }

    static void gone(Window w) {
        waitFor(() -> edt(() -> !w.isShowing()));
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 50 ms for up to 30000 ms, about 600 tries, then fails. The condition runs on
        // the calling thread, so conditions that touch Swing wrap their checks in edt.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); LockSupport.parkNanos(50_000_000)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /** Every label, text (HTML as shown) and table cell of a window, as one text. */
    static String texts(Container root) {
        StringBuilder sb = new StringBuilder();
        // The search runs on the event thread and its predicate always returns false. It is used
        // only to visit components and collect their text, never to pick one.
        edt(() -> find(root, Component.class, c -> {
            if (c instanceof JLabel) {
                sb.append(((JLabel) c).getText()).append('|');
            } else if (c instanceof JTextComponent) {
                javax.swing.text.Document d = ((JTextComponent) c).getDocument();
                // The whole document is read through an edt call nested inside the outer edt call.
                // Since this already runs on the event thread, edt runs it at once.
                sb.append(edt(() -> d.getText(0, d.getLength()))).append('|');
            } else if (c instanceof JTable) {
                JTable t = (JTable) c;
                for (int r = 0; r < t.getRowCount(); r++) {
                    for (int col = 0; col < t.getColumnCount(); col++) {
                        // Table cells are read through getValueAt, the model's values rather than
                        // the rendered text.
                        sb.append(t.getValueAt(r, col)).append('|');
                    }
                }
            }
            return false;
        }));
        // As in cells, non-breaking spaces become plain ones, so a search text with ordinary
        // spaces still matches.
        return sb.toString().replace('\u00a0', ' ').replace('\u202f', ' ');
    }
}

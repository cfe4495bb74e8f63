/*
 * Drives the program's Swing window from the test thread the way a user would, then checks what
 * the screens show and what was stored through ExaminationDao. setUp seeds one catalogue, company,
 * hospital, operator and two lists, and builds a single MainController whose window and
 * WorkerListPanel every test then reuses. Because of that, tests add their own workers or lists
 * instead of relying on an empty state. All Swing access goes through edt, run and db on the event
 * thread. Actions that may open a modal dialog are queued with invokeLater, so the test thread
 * stays free to find that dialog with window and answer it, each wait polling for at most 20
 * seconds within the class-wide 60-second timeout.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examinations302.Status;
import examinations302.entities.Client;
import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.FactorSpec;
import examinations302.entities.FactorStudy;
import examinations302.entities.Hospital;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.entities.forTable.ExaminationForTableListExam;
import examinations302.entities.forTable.FactorForTable;
import examinations302.entities.forTable.PersonForTable;
import examinations302.entities.forTable.SpecCostForTable;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.hibernate.Session;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import report.main.StartReport;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Jobs of the contingent-lists program as ListStart joins it (ParentFrame, MainController,
 * its ActionHandler codes, ExaminationsFrame, WorkerListPanel). Test catalogue: general factor "0"
 * (therapist, 500) and noise 91.3 (ENT; audiometry, 150); the seed's unnamed studies get test names.
 */
@Timeout(60)
class ContingentJobsTest {

    /**
     * The one controller built in setUp; tests send it action codes through act and use its
     * window's menu items and back button.
     */
    static MainController controller;
    /**
     * The controller's worker-list panel; its mode, chosen registers, search field and table are
     * read and driven directly by the tests.
     */
    static WorkerListPanel register;
    /**
     * Ids of the two shared lists, and the database id of the noise factor, which worker()
     * attaches to every direction it makes.
     */
    static int listA, listB, noiseId;
    /**
     * Row for the noise factor, looked up with contains and selected by value in the factor search
     * dialogs.
     */
    static FactorForTable noiseRow;
    /**
     * Hospital saved in setUp; directions made by worker() point to it, and editDirectionAndCopyIt
     * picks it by id.
     */
    static Hospital hospital;
    /**
     * Working directory from TestHome.prepare; exported files and generated spreadsheets are
     * written here.
     */
    static File home;
    /**
     * Birth date given to every worker made by worker() and fillPerson, and looked up again by the
     * person import check.
     */
    static final Date BIRTH = date("12.05.1980");

    /**
     * Everything runs in one run call on the event thread, so the seed data and the window are
     * created on the thread the program itself uses.
     */
    @BeforeAll
    static void setUp() throws Exception {
        home = TestHome.prepare();
        run(() -> {
            Factor general = factor("0", "Все работники (тест)");
            // The general factor is tied to specialist 229376, whom this setup later prices at
            // 500.
            spec(general, 229376);
            Factor noise = factor("91.3", "Шум (тест)");
            noiseId = noise.getId();
            noiseRow = new FactorForTable(noise);
            spec(noise, 229382);
            // The audiometry study costs 150 and hangs off the noise factor through a FactorStudy,
            // so a direction with the noise factor is expected to total 500 + 150 = 650 (see
            // costForOneWorker).
            Study audio = new Study();
            audio.setStudy("Аудиометрия (тест)");
            audio.setCost(150f);
            ExaminationDao.saveOrUpdateEntity(audio);
            FactorStudy fs = new FactorStudy();
            fs.setFactor(noise);
            fs.setStudy(audio);
            ExaminationDao.saveOrUpdateEntity(fs);
            Specialist therapist = ExaminationDao.findSpecialistById(229376);
            therapist.setCost(500f);
            ExaminationDao.saveOrUpdateEntity(therapist);
            // The renaming runs in its own transaction on the session HibernateUtil keeps; commit
            // writes the names before that session is closed below.
            Session s = HibernateUtil.openSession();
            s.beginTransaction();
            for (Object o : s.createQuery("from Study where study is null").list()) {
                ((Study) o).setStudy("Исследование " + ((Study) o).getId() + " (тест)");
            }
            s.getTransaction().commit();
            hospital = new Hospital();
            hospital.setHospitalName("Поликлиника (тест)");
            ExaminationDao.saveOrUpdateEntity(hospital);
            Client operator = new Client();
            operator.setSurname("Оператор");
            operator.setName("Тест");
            // This operator's password "123" is what authorisation types when it switches to the
            // operator.
            operator.setClientId(901);
            operator.setLevel(UserRole.OPERATOR);
            operator.setPassword("123");
            ExaminationDao.saveClient(operator);
            // Closes the session used by the seeding so the controller starts on a fresh one.
            HibernateUtil.closeSession();
            // as ListStart: the splash, the controller, the worker lists (41), the window
            controller = new MainController(new ParentFrame());
            controller.new ActionHandler().action(41);
            // The register field is read only after action 41 has run, and the window is shown
            // before the lists are saved.
            controller.window.setVisible(true);
            register = controller.register;
            // The program's own company is renamed so printed directions can be checked against
            // its name; both shared lists belong to it.
            Company own = CompanyHolder.getInstance().getCompany();
            own.setCompanyName("ООО Заказчик (тест)");
            ExaminationDao.saveOrUpdateEntity(own);
            listA = list(own, "Список А (тест)");
            listB = list(own, "Список Б (тест)");
            HibernateUtil.closeSession();
        });
    }

    // ---- jobs ----

    @Test
    void startAndLogIn() throws Exception {
        // LOGIN_PASS makes a new controller ask for a password. Since this thread must answer the
        // login dialog, the controller is built with later on the event thread, and its result is
        // read with get only after a successful login.
        CurrentClient.getInstance().setLoginStatus(CurrentClient.LOGIN_PASS);
        FutureTask<MainController> start = later(() -> new MainController(new ParentFrame()));
        LoginDialog login = window(LoginDialog.class, w -> true);
        // Picks the first user in the box; the test expects "admin" to be that user's password and
        // name.
        run(() -> ((JComboBox<?>) find(login, JComboBox.class, c -> true)).setSelectedIndex(0));
        // A wrong password must bring the wrong-password message, after which the same dialog
        // takes the second try.
        enter(login, "неверный");
        answer("Пароль неверный!", null);
        enter(login, "admin");
        MainController second = start.get();
        run(() -> second.new ActionHandler().action(41));
        // Puts back the login status the other tests run under before any assertion can fail and
        // leave it changed.
        CurrentClient.getInstance().setLoginStatus(CurrentClient.LOGIN_WITHOUT_PASS);
        assertTrue(login.authorized);
        assertEquals("admin", edt(() -> second.register.userField.getText()));
        // The second controller's window is disposed so only the shared window stays open for
        // later tests.
        run(second.window::dispose);
    }

    @Test
    void pickListSearchFilter() {
        // Opens the list chooser from the panel's tooltip button and, from the chooser, the dialog
        // that creates a new list.
        ListSelectionDialog d = open(tip(register, "Выбрать список"), ListSelectionDialog.class);
        StaffListDialog s = open(tip(d, "Добавить список"), StaffListDialog.class);
        run(() -> ((JTextComponent) named(s, "LIST_NAME")).setText("Список В (тест)"));
        press(s, "ОК");
        gone(s);
        PanelGradualTable lists = find(d, PanelGradualTable.class, t -> true);
        // Waits until the new list is the chooser's selected row (its name sits in column 1), so
        // ОК confirms that list.
        waitFor(() -> edt(() -> lists.getSelectedRow() != -1
                && "Список В (тест)".equals(lists.getSelectedTableRow().getColumnValue(1))));
        press(d, "ОК");
        gone(d);
        // Mode 20 goes with the periodic tab and 19 with the preliminary tab, as the clicks and
        // waits below show; the chosen list opens in mode 20.
        assertEquals(20, register.mode);
        assertEquals("Список В (тест)", register.periodicRegister.getRegisterName());
        click(find(register, AbstractButton.class, b -> "Предварительные осмотры".equals(b.getText())));
        waitFor(() -> register.mode == 19);
        // a worker dialog opened here and cancelled keeps the chosen list
        ExaminationWizard w = open(tip(register, "Добавить работника"), ExaminationWizard.class);
        run(w::dispose);
        click(find(register, AbstractButton.class, b -> "Периодические осмотры".equals(b.getText())));
        waitFor(() -> register.mode == 20);
        assertEquals("Список В (тест)", register.periodicRegister.getRegisterName());

        // A search hit in listA makes listA the shown periodic list, and the table is filtered to
        // that one worker.
        Examination e = worker(listA, "Поисков", false);
        find("Поисков");
        waitFor(() -> rows().equals(List.of(e.getId())));
        assertEquals(listA, register.periodicRegister.getId());
        assertEquals(20, register.mode);
        // a hit in the preliminary list switches there; the mode then switches both ways
        Examination pre = worker(listB, "Предваров", false);
        // The worker's direction type is set to preliminary directly in the database, so the next
        // search is expected to switch the panel to mode 19.
        db(() -> {
            Examination x = ExaminationDao.findExaminationById(pre.getId());
            x.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);
            ExaminationDao.saveExamination(x);
            return null;
        });
        find("Предваров");
        waitFor(() -> register.mode == 19);
        click(find(register, AbstractButton.class, b -> "Периодические осмотры".equals(b.getText())));
        waitFor(() -> register.mode == 20);
        click(find(register, AbstractButton.class, b -> "Предварительные осмотры".equals(b.getText())));
        waitFor(() -> register.mode == 19);
        // After switching tabs both ways, the preliminary side still holds listB from the search.
        assertEquals(listB, register.preliminaryRegister.getId());
    }

    @Test
    void addWorkerToList() {
        // listA is shown first so the wizard adds the new worker to it.
        show(listA);
        ExaminationWizard w = open(tip(register, "Добавить работника"), ExaminationWizard.class);
        // The wizard's "Добавить" button opens a new-person form; it is filled by fillPerson and
        // confirmed with "Готово" before "Далее" creates the worker.
        click(tip(w, "Добавить"));
        fillPerson(w, "Новиков");
        press(w, "Готово");
        press(w, "Далее");
        gone(w);
        // 210 is the wizard's result once a worker was added. The table then selects the new row,
        // which must be a list row with the new examination's id.
        assertEquals(210, w.result);
        TableRow row = edt(() -> table().getSelectedTableRow());
        assertTrue(row instanceof ExaminationForTableListExam);
        assertEquals(w.examination.getId(), row.getId());
        // Adding in periodic mode gives the new examination the periodic direction type.
        assertEquals(ExaminationUtils2.PERIODIC.intValue, db(() -> exam(row.getId()).getTypeDirection()));
    }

    @Test
    void editDirectionAndCopyIt() {
        Examination a = worker(listA, "Редактов", false);
        Examination b = worker(listA, "Копиев", false);
        select(a);
        ExaminationDialog3 d = open(tip(register, "Добавить/редактировать направление"), ExaminationDialog3.class);
        FactorSearchDialog f = open(tip(d, "Добавить"), FactorSearchDialog.class);
        PanelWithTable factors = find(f, PanelWithTable.class, t -> true);
        // The factor table fills in the background, so the noise row is waited for before it is
        // selected.
        waitFor(() -> edt(() -> factors.getObjectTableModel().getList().contains(noiseRow)));
        run(() -> factors.setSelectedRow(noiseRow));
        press(f, "Готово");
        gone(f);
        // Picks the setup hospital by id, since the box's order is not known; without a hospital
        // "Готово" is refused, as workerAndDirectionChecks shows.
        run(() -> {
            for (int i = 0; i < d.hospitalBox.getItemCount(); i++) {
                if (d.hospitalBox.getItemAt(i).getId().equals(hospital.getId())) {
                    d.hospitalBox.setSelectedIndex(i);
                }
            }
            d.professionField.setText("Сварщик");
            d.subdivisionField.setText("Цех 1");
        });
        press(d, "Готово");
        gone(d);
        // The specialists come from the stored direction and include the therapist, although only
        // the noise factor was chosen; specs sorts the names, so the order is fixed.
        assertTrue(d.saved);
        assertEquals("Сварщик", db(() -> exam(a.getId()).getProfession()));
        assertEquals(List.of("оториноларинголог", "терапевт"), specs(a.getId()));

        select(b);
        // B's direction is made by copying A's: A is found in the source table by id and confirmed
        // with ОК.
        DirectionFromExistingDialog c = open(tip(register, "Создать направление на основе существующего"),
                DirectionFromExistingDialog.class);
        PanelGradualTable sources = find(c, PanelGradualTable.class, t -> true);
        waitFor(() -> edt(() -> sources.getObjectTableModel().getList().stream().anyMatch(r -> r.getId().equals(a.getId()))));
        run(() -> sources.setSelectedRow(sources.getObjectTableModel().getList().stream()
                .filter(r -> r.getId().equals(a.getId())).findFirst().get()));
        press(c, "ОК");
        gone(c);
        // Polled rather than read once, so the check does not depend on when the copy is stored
        // relative to the dialog closing.
        waitFor(() -> "Сварщик".equals(db(() -> exam(b.getId()).getProfession())));
        assertEquals(hospital.getId(), db(() -> exam(b.getId()).getHospital().getId()));
        assertEquals(List.of("оториноларинголог", "терапевт"), specs(b.getId()));
    }

    @Test
    void removeAndAddAgain() {
        Examination e = worker(listA, "Удалов", false);
        select(e);
        // The removal asks for confirmation, which "Да" gives.
        click(tip(register, "Удалить работника из списка"));
        answer("Запись будет удалена", "Да");
        waitFor(() -> !rows().contains(e.getId()));
        // The row leaves the table, but findAnyExaminationById still returns the examination with
        // its deleted flag set, so removal only marks the record.
        assertTrue(db(() -> ExaminationDao.findAnyExaminationById(e.getId()).getDeleted()));
        // the removed worker can be put in the list again
        PersonForTable person = db(() -> new PersonForTable(ExaminationDao.findAnyExaminationById(e.getId()).getPerson()));
        ExaminationWizard w = open(tip(register, "Добавить работника"), ExaminationWizard.class);
        PanelWithTable persons = search(w, "Удалов");
        waitFor(() -> edt(() -> persons.getObjectTableModel().getList().contains(person)));
        run(() -> persons.setSelectedRow(person));
        press(w, "Далее");
        gone(w);
        assertEquals(210, w.result);
        assertNotEquals(e.getId(), w.examination.getId());
        waitFor(() -> rows().contains(w.examination.getId()));
    }

    @Test
    void printDirection() {
        // The print item is a menu item, which click accepts without it showing. The preview must
        // hold the company name, the full name, and the hospital, profession and factor that
        // worker() gave the direction.
        select(worker(listA, "Печатов", true));
        click(controller.window.printBlankItem);
        String shown = preview();
        String company = db(() -> CompanyHolder.getInstance().getCompany().getCompanyName());
        for (String s : List.of(company, "Печатов Тест Тестович", "Поликлиника (тест)", "Сварщик", "Шум (тест)")) {
            assertTrue(shown.contains(s), s);
        }
    }

    @Test
    void printList() {
        // The worker is added before show, so the table and therefore the printed list include
        // him.
        worker(listA, "Списочный", true);
        show(listA);
        click(controller.window.printListItem);
        String shown = preview();
        assertTrue(shown.contains("Списочный Тест Тестович"));
        assertTrue(shown.contains("Шум (тест)"));
    }

    @Test
    void costForOneWorker() {
        // The total 650 is the therapist's 500 plus the audiometry's 150 set in setUp; money
        // formats both the way the report does.
        select(worker(listA, "Стоимов", true));
        SingleCostReportDialog d = open(tip(register, "Расчет стоимости медосмотра"), SingleCostReportDialog.class);
        press(d, "Начать");
        String shown = preview();
        for (String s : List.of("Стоимов Тест Тестович", "терапевт", money(500), "Аудиометрия (тест)", money(650))) {
            assertTrue(shown.contains(s), s);
        }
        run(d::dispose);
    }

    @Test
    void costForList() {
        // A fresh list holds exactly two workers with directions, so the total is 2 × 650 = 1300;
        // listA would also count other tests' workers.
        int list = db(() -> list(CompanyHolder.getInstance().getCompany(), "Список стоимости (тест)"));
        worker(list, "Стоимостев", true);
        worker(list, "Стоимостин", true);
        show(list);
        // Code 61 is expected to open BatchCostReportDialog for the shown list.
        act(61);
        BatchCostReportDialog d = window(BatchCostReportDialog.class, w -> true);
        press(d, "Начать");
        String shown = preview();
        assertTrue(shown.contains("Список стоимости (тест)"));
        assertTrue(shown.contains(money(1300)), shown);
        run(d::dispose);
    }

    @Test
    void exportListToExcel() throws Exception {
        worker(listA, "Экспортов", true);
        show(listA);
        // Code 51 is expected to open a file chooser, which choose answers with this file; the
        // success message is closed with its "Отмена" button.
        File xls = new File(home, "list.xls");
        act(51);
        choose(xls);
        answer("Данные экспортированы", "Отмена");
        // cells puts '|' after every cell, so "Сварщик|" matches a cell whose text ends in that
        // word.
        String cells = cells(xls);
        assertTrue(cells.contains("Экспортов Тест Тестович|"));
        assertTrue(cells.contains("Сварщик|"));
    }

    @Test
    void importPersonsAndList() throws Exception {
        // Code 63 is expected to open the person import; its button then asks for the file, built
        // by xls as one spreadsheet row.
        act(63);
        ExcelImportDialog persons = window(ExcelImportDialog.class, w -> true);
        press(persons, "Выбрать файл и начать импорт");
        choose(xls("persons.xls", "Импортов;Тест;;м;01.02.1975;;;;;;;;6902;654321;"));
        answer("Количество перенесенных записей: 1 из 1", null);
        // The imported person must be findable by surname, name and the birth date from the row.
        assertTrue(db(() -> ExaminationDao.existsPersonByNameAndBirth("Импортов", "Тест", date("01.02.1975"))));
        run(persons::dispose);

        // A fresh list is shown so the list import (code 65) writes into an empty list and exactly
        // one examination can be expected.
        int list = db(() -> list(CompanyHolder.getInstance().getCompany(), "Список импорта (тест)"));
        show(list);
        act(65);
        ExcelImportDialog2 d = window(ExcelImportDialog2.class, w -> true);
        press(d, "Выбрать файл...");
        // The factor cell "п.91.3" names the noise factor made in setUp; after the check, "Далее
        // >>" and the import, the worker must carry that factor's specialists.
        choose(xls("list18.xls", "Списочнов;Тест;;ж;05.05.1985;;;;;;;;6904;333444;;п.91.3;Цех 2;Маляр"));
        press(d, "Произвести проверку файла");
        answer("Количество правильных строк: 1 из 1", null);
        press(d, "Далее >>");
        press(d, "Начать импорт данных");
        answer("Количество импортированных строк: 1 из 1", null);
        press(d, "Готово");
        gone(d);
        waitFor(() -> db(() -> exams(list).size()) == 1);
        Examination e = db(() -> exams(list).get(0));
        assertEquals("Списочнов", db(() -> exam(e.getId()).getPerson().getSurname()));
        // Read from the examination returned by exams, so the profession comes from the stored
        // import.
        assertEquals("Маляр", e.getProfession());
        assertEquals(List.of("оториноларинголог", "терапевт"), specs(e.getId()));
    }

    @Test
    void xmlExportAndImport() {
        // Exports one worker from one fresh list (code 75) and imports the file into another (code
        // 77).
        int from = db(() -> list(CompanyHolder.getInstance().getCompany(), "Список xml (тест)"));
        int to = db(() -> list(CompanyHolder.getInstance().getCompany(), "Список из xml (тест)"));
        Examination e = worker(from, "Xmlев", true);
        show(from);
        File xml = new File(home, "list.xml");
        act(75);
        choose(xml);
        answer("Успешно произведен экспорт", null);
        // The file is polled until it has content, since the success message and the writing need
        // not finish together.
        waitFor(() -> xml.length() > 0);
        show(to);
        act(77);
        choose(xml);
        answer("Успешно произведен импорт списка", null);
        waitFor(() -> db(() -> exams(to).size()) == 1);
        Examination copy = db(() -> exams(to).get(0));
        // The copy points to the same person id, so the import links to the existing person
        // instead of making a new one, and it keeps profession and specialists.
        assertEquals(e.getPerson().getId(), copy.getPerson().getId());
        assertEquals("Сварщик", copy.getProfession());
        assertEquals(List.of("оториноларинголог", "терапевт"), specs(copy.getId()));
    }

    @Test
    void settings() {
        // Code 7 is expected to open SettingsDialog2; its fields are reached by component name.
        act(7);
        SettingsDialog2 d = window(SettingsDialog2.class, w -> true);
        run(() -> ((JTextComponent) named(d, "COMPANY_NAME")).setText("ООО Настроек (тест)"));
        tab(d, "Медицинские учреждения");
        click((AbstractButton) named(find(d, HospitalPanel.class, p -> true), "BTN_NEW"));
        HospitalEditDialog h = window(HospitalEditDialog.class, w -> true);
        run(() -> {
            ((JTextComponent) named(h, "HOSPITAL_NAME")).setText("Больница (тест)");
            ((JTextComponent) named(h, "ADRESS")).setText("г. Томск");
            ((JTextComponent) named(h, "OGRN")).setText("1027000000555");
        });
        press(h, "ОК");
        gone(h);
        tab(d, "Сотрудники");
        click((AbstractButton) named(find(d, EmployeesPanel.class, p -> true), "BTN_NEW"));
        EmployeeEditDialog emp = window(EmployeeEditDialog.class, w -> true);
        run(() -> {
            ((JComboBox<?>) named(emp, "LEVEL")).setSelectedIndex(3);
            ((JTextComponent) named(emp, "SURNAME")).setText("Сотрудников");
            ((JTextComponent) named(emp, "NAME")).setText("Тест");
            ((JTextComponent) named(emp, "PATRONYMIC")).setText("Тестович");
            ((JTextComponent) named(emp, "PASSWORD")).setText("1");
        });
        press(emp, "ОК");
        gone(emp);
        tab(d, "Прайс-лист");
        // The price-list tab holds several tables; the specialists one is told apart by its
        // SpecCostForTable rows.
        PanelWithTable specialists = find(d, PanelWithTable.class, t -> t.getObjectTableModel().getList().stream()
                .anyMatch(r -> r instanceof SpecCostForTable));
        run(() -> specialists.setSelectedRow(specialists.getObjectTableModel().getList().stream()
                .filter(r -> r.getId().equals(229378)).findFirst().get()));
        // Only an enabled price button with this tooltip is taken, after the row for specialist
        // 229378 has been selected.
        click(find(d, AbstractButton.class, b -> "Редактировать цену".equals(b.getToolTipText()) && b.isEnabled()));
        CostDialog cost = window(CostDialog.class, w -> true);
        run(() -> find(cost, NumberField.class, t -> true).setText("250"));
        press(cost, "ОК");
        gone(cost);
        // "OK" is needed to store the settings; the price, the new employee and the company name
        // are then checked in the database and in a reopened dialog.
        press(d, "OK");
        gone(d);
        assertEquals(250f, db(() -> ExaminationDao.findSpecialistById(229378).getCost()));
        assertTrue(db(() -> ExaminationDao.listClients().stream().anyMatch(c -> "Сотрудников".equals(c.getSurname()))));

        act(7);
        SettingsDialog2 again = window(SettingsDialog2.class, w -> true);
        assertEquals("ООО Настроек (тест)", edt(() -> ((JTextComponent) named(again, "COMPANY_NAME")).getText()));
        // texts collects labels, fields and table cells with non-breaking spaces replaced, so it
        // can be compared with money(250).
        String shown = texts(again);
        assertTrue(shown.contains("Больница (тест)"));
        assertTrue(shown.contains(money(250)));
        assertTrue(shown.contains("Сотрудников"));
        press(again, "Отмена");
        gone(again);
    }

    @Test
    void networkSettings() {
        act(19);
        ExamConfigDialog d = window(ExamConfigDialog.class, w -> true);
        // the embedded database is in use; the dialog fills its fields in the background
        waitFor(() -> edt(() -> find(d, AbstractButton.class, b -> b.getText().startsWith("использовать встроенную")).isSelected()));
        // Cancel leaves the connection settings unchanged.
        press(d, "Отмена");
        gone(d);
    }

    @Test
    void authorisation() {
        // listA is shown so the export item's state depends on the logged-in user, not on the
        // list.
        show(listA);
        act(21);
        LoginDialog login = window(LoginDialog.class, w -> true);
        run(() -> {
            JComboBox<?> box = find(login, JComboBox.class, c -> true);
            for (int i = 0; i < box.getItemCount(); i++) {
                // The box holds Client objects; the setup operator is picked by surname.
                if ("Оператор".equals(((Client) box.getItemAt(i)).getSurname())) {
                    box.setSelectedIndex(i);
                }
            }
        });
        enter(login, "123");
        waitFor(() -> edt(() -> register.userField.getText().startsWith("Оператор")));
        // As the operator, the Excel export item is disabled; logging back in as admin enables it
        // again.
        assertFalse(edt(() -> controller.window.exportExcelItem.isEnabled()));
        act(21);
        // w != login keeps the earlier dialog instance from being taken if it is still around.
        LoginDialog back = window(LoginDialog.class, w -> w != login);
        run(() -> find(back, JComboBox.class, c -> true).setSelectedIndex(0));
        enter(back, "admin");
        waitFor(() -> edt(() -> controller.window.exportExcelItem.isEnabled()));
    }

    @Test
    void calculator() {
        // Code 45 is expected to open ExaminationCostCalculator; the noise factor is added as in
        // the direction dialog.
        act(45);
        ExaminationCostCalculator c = window(ExaminationCostCalculator.class, w -> true);
        FactorSearchDialog f = open(tip(c, "Добавить"), FactorSearchDialog.class);
        PanelWithTable factors = find(f, PanelWithTable.class, t -> true);
        waitFor(() -> edt(() -> factors.getObjectTableModel().getList().contains(noiseRow)));
        run(() -> factors.setSelectedRow(noiseRow));
        press(f, "Готово");
        gone(f);
        // "40" goes into the calculator's first text field; each "Далее >>" is awaited by a button
        // that only the next page has.
        run(() -> find(c, JTextField.class, t -> true).setText("40"));
        press(c, "Далее >>");
        waitFor(() -> edt(() -> button(c, "<< Назад") != null));
        press(c, "Далее >>");
        waitFor(() -> edt(() -> button(c, "Выйти") != null));
        // The last page must list the audiometry study and the therapist's 500.
        assertTrue(texts(c).contains("Аудиометрия (тест)"));
        assertTrue(texts(c).contains(money(500)));
        run(c::dispose);
    }

    @Test
    void aboutRegistrationRefusedAndUpdate() {
        // Code 9 is expected to open AboutDialog, whose exit button leads to the registration
        // dialog found by its "Отправить" button.
        act(9);
        AboutDialog a = window(AboutDialog.class, w -> true);
        assertEquals(a.unregisteredVersionText, edt(() -> a.registeredLabel.getText()));
        click(a.exitButton);
        JDialog reg = window(JDialog.class, w -> button(w, "Отправить") != null);
        run(() -> find(reg, JTextField.class, t -> true).setText("ABCD-1234"));
        press(reg, "Отправить");
        // A made-up key is refused, so the report flag stays false and the label keeps the
        // unregistered text.
        answer("Регистрация не выполнена.", null);
        assertFalse(StartReport.isReportAccording());
        assertEquals(a.unregisteredVersionText, edt(() -> a.registeredLabel.getText()));
        press(a, "OK");
        gone(a);
        // Code 17 is expected to show that the update server does not answer, and serverManager is
        // set by then.
        act(17);
        answer("Сервер обновлений не отвечает", null);
        assertNotNull(controller.serverManager);
    }

    @Test
    void exitRemembersTheList() {
        // listB is shown so the exit path has a list to leave behind for the next panel.
        show(listB);
        // Allows every permission except exit, which it turns into a SecurityException.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        // setSecurityManager throws UnsupportedOperationException on JVMs that do not allow a
        // security manager, and the test is then skipped.
        try {
            System.setSecurityManager(noExit);
        } catch (UnsupportedOperationException e) {
            Assumptions.abort("no security manager on this JVM");
        }
        try {
            // Action 8 tries to exit; the SecurityException is not an Error, so edt wraps it in
            // IllegalStateException (via ExecutionException off the event thread). The finally
            // removes the manager even if the assertion fails.
            assertThrows(IllegalStateException.class, () -> edt(() -> {
                controller.new ActionHandler().action(8);
                return null;
            }));
        } finally {
            System.setSecurityManager(null);
        }
        // A newly built panel must come up in periodic mode 20 with listB, the list the exit
        // action left behind.
        WorkerListPanel next = edt(() -> new WorkerListPanel(new JFrame(), o -> { }, new JMenuItem(), new JMenuItem()));
        assertEquals(20, next.mode);
        assertEquals(listB, next.periodicRegister.getId());
    }

    @Test
    void back() {
        // Action 41 from a shown list leaves nothing to go back to, so the back button must become
        // disabled.
        show(listA);
        act(41);
        waitFor(() -> edt(() -> !controller.window.backButton.isEnabled()));
        run(() -> {
            // Moving to another status hides the register, as the next assertion checks; the
            // queued StatusUpdate is what back restores.
            controller.setStatus(Status.PANEL_TOTAL_FORM);
            controller.history.queue.push(new StatusUpdate(register, Status.TABLE_REGISTER_EXAMINATION));
            controller.window.backButton.setEnabled(true);
        });
        assertFalse(register.isVisible());
        click(controller.window.backButton);
        waitFor(() -> edt(() -> register.isVisible() && !controller.window.backButton.isEnabled()));
        // After back, the register shows again, back is disabled again and the status is the
        // queued one.
        assertEquals(Status.TABLE_REGISTER_EXAMINATION, controller.status);
    }

    // ---- rules and error paths ----

    @Test
    void workerAndDirectionChecks() {
        // The worker already exists in listA before the wizard opens, for the duplicate check
        // below.
        Examination e = worker(listA, "Проверкин", false);
        show(listA);
        ExaminationWizard w = open(tip(register, "Добавить работника"), ExaminationWizard.class);
        click(tip(w, "Добавить"));
        // An empty surname must be refused with the missing-surname message when "Готово" is
        // pressed.
        fillPerson(w, "");
        press(w, "Готово");
        answer("не введена фамилия", null);
        run(w::dispose);
        // a worker already in the list is refused
        PersonForTable person = db(() -> new PersonForTable(exam(e.getId()).getPerson()));
        ExaminationWizard again = open(tip(register, "Добавить работника"), ExaminationWizard.class);
        PanelWithTable persons = search(again, "Проверкин");
        waitFor(() -> edt(() -> persons.getObjectTableModel().getList().contains(person)));
        run(() -> persons.setSelectedRow(person));
        press(again, "Далее");
        // Choosing a person who already has a direction in this list is refused.
        answer("уже создано направление", null);
        run(again::dispose);
        // a direction needs the institution the worker is sent to
        select(e);
        ExaminationDialog3 d = open(tip(register, "Добавить/редактировать направление"), ExaminationDialog3.class);
        // With no hospital selected, "Готово" must be refused instead of storing the direction.
        run(() -> d.hospitalBox.setSelectedIndex(-1));
        press(d, "Готово");
        answer("не выбрано медицинское учреждение", null);
        run(d::dispose);
        // search without a match
        find("Никтоневтом");
        answer("Пациент не найден.", null);
    }

    /** Several directions with different factors, only the profession changed: each keeps its own factors. */
    @Test
    void severalDirectionsKeepTheirFactors() {
        // In a fresh list, one worker gets a second factor ("0"), so the two directions differ in
        // factor count, 2 and 1.
        int list = db(() -> list(CompanyHolder.getInstance().getCompany(), "Разные факторы (тест)"));
        Examination two = worker(list, "Двуфакторов", true);
        Examination one = worker(list, "Однофакторов", true);
        run(() -> {
            ExaminationFactor f = new ExaminationFactor();
            f.setFactor(ExaminationDao.findFactorByFactorId("0"));
            f.setExamination(ExaminationDao.findExaminationById(two.getId()));
            ExaminationDao.saveOrUpdateEntity(f);
            HibernateUtil.closeSession();
        });
        show(list);
        // Selects every row, so the dialog edits both directions at once and only the profession
        // is changed.
        run(() -> table().setSelectedRows(table().getObjectTableModel().getList()));
        ExaminationDialog3 d = open(tip(register, "Добавить/редактировать направление"), ExaminationDialog3.class);
        run(() -> d.professionField.setSelectedItem("Токарь"));
        press(d, "Готово");
        gone(d);
        assertEquals("Токарь", db(() -> exam(one.getId()).getProfession()));
        // Each direction keeps its own factor count after the shared edit.
        assertEquals(2, (int) db(() -> exam(two.getId()).getFactors().size()));
        assertEquals(1, (int) db(() -> exam(one.getId()).getFactors().size()));
    }

    /** A worker without a birth date is printed in the list with that column empty. */
    @Test
    void listPrintsAWorkerWithoutBirthDate() {
        int list = db(() -> list(CompanyHolder.getInstance().getCompany(), "Без даты (тест)"));
        Examination e = worker(list, "Бездатов", true);
        run(() -> {
            // The birth date is cleared directly in the database after the worker was made.
            Person p = ExaminationDao.findExaminationById(e.getId()).getPerson();
            p.setDateBirth(null);
            ExaminationDao.saveOrUpdateEntity(p);
            HibernateUtil.closeSession();
        });
        show(list);
        click(controller.window.printListItem);
        // FIELD_3 is the printed column expected to hold the birth date; the single row must show
        // an empty string.
        assertEquals(List.of(""), column(previewTable(), "FIELD_3"));
    }

    /** Printed factor columns keep to their worker's and factor's line. */
    @Test
    void printedColumnsKeepTheirLines() {
        Examination e = worker(listA, "Уровнев", true);
        run(() -> {
            ExaminationFactor f = new ExaminationFactor();
            f.setFactor(ExaminationDao.findFactorByFactorId("0"));
            // The general factor gets level "3.1" while the noise factor has none, so the two
            // printed lines must show "" and "3.1" in that order.
            f.setFactorLevel("3.1");
            f.setExamination(ExaminationDao.findExaminationById(e.getId()));
            ExaminationDao.saveOrUpdateEntity(f);
            HibernateUtil.closeSession();
        });
        select(e);
        click(controller.window.printBlankItem);
        assertEquals(List.of("", "3.1"), column(previewTable(), "FIELD_4"));

        // In a fresh list, the first worker has no direction and the second has the noise factor;
        // the factor column must keep that order, empty first.
        int printed = db(() -> list(CompanyHolder.getInstance().getCompany(), "Печатный (тест)"));
        worker(printed, "Абаев", false);
        worker(printed, "Бобров", true);
        show(printed);
        click(controller.window.printListItem);
        List<Object> factors = column(previewTable(), "FIELD_8");
        assertEquals(2, factors.size());
        assertEquals("", factors.get(0));
        assertTrue(factors.get(1).toString().contains("Шум (тест)"));
    }

    @Test
    void dataMenusFollowTheList() throws Exception {
        int empty = db(() -> list(CompanyHolder.getInstance().getCompany(), "Пустой (тест)"));
        // Exporting an empty list (code 51) must be refused with the no-records message.
        show(empty);
        act(51);
        answer("В списке отсутствуют записи", null);
        File bad = new File(home, "bad.xml");
        // A file that is not XML must make the list import (code 77) fail with the XML error
        // message.
        java.nio.file.Files.writeString(bad.toPath(), "не xml");
        act(77);
        choose(bad);
        answer("Ошибка в xml-файле", null);
        act(65);
        ExcelImportDialog2 d = window(ExcelImportDialog2.class, w -> true);
        press(d, "Выбрать файл...");
        // 99.99.99 is a factor code the catalogue lacks, so the check reports errors and "Далее
        // >>" stays disabled.
        choose(xls("unknown.xls", "Неизвестнов;Тест;;м;05.05.1985;;;;;;;;6904;333444;;99.99.99;Цех 2;Маляр"));
        press(d, "Произвести проверку файла");
        answer("Импорт невозможен без исправления ошибок", null);
        assertFalse(edt(() -> button(d, "Далее >>").isEnabled()));
        run(d::dispose);
        // a preliminary list offers no list operations
        click(find(register, AbstractButton.class, b -> "Предварительные осмотры".equals(b.getText())));
        waitFor(() -> register.mode == 19);
        assertFalse(edt(() -> controller.window.exportExcelItem.isEnabled()));
    }

    // ---- data ----

    static Factor factor(String code, String name) {
        // Saves a factor with its code and name; the alternate exam is empty and the periodicity
        // is "1".
        Factor f = new Factor();
        f.setFactorId(code);
        f.setFactorDescript(name);
        f.setFactorDescriptHtml(name);
        f.setAltExam("");
        f.setPeriodicity("1");
        ExaminationDao.saveOrUpdateEntity(f);
        return f;
    }

    static void spec(Factor f, int specialistId) {
        // Links the factor to a specialist already in the database, found by id.
        FactorSpec s = new FactorSpec();
        s.setFactor(f);
        s.setSpecialist(ExaminationDao.findSpecialistById(specialistId));
        ExaminationDao.saveOrUpdateEntity(s);
    }

    /** A periodic list of the own company, as StaffListDialog saves it. */
    static int list(Company company, String name) {
        // Saved as periodic, so the list shows in mode 20.
        RegisterExaminations r = new RegisterExaminations();
        r.setCompany(company);
        r.setPeriodic(true);
        r.setRegisterName(name);
        r.setDateCreate(new Date());
        ExaminationDao.saveOrUpdateEntity(r);
        return r.getId();
    }

    /** A worker as the wizard adds him; with a direction as ExaminationDialog3 saves it. */
    static Examination worker(int registerId, String surname, boolean direction) {
        // Runs on the event thread and closes the session itself, so the objects returned are
        // detached from the session.
        return edt(() -> {
            Person p = new Person();
            p.setSurname(surname);
            p.setName("Тест");
            p.setPatronymic("Тестович");
            p.setSex(0);
            p.setDateBirth(BIRTH);
            ExaminationDao.saveOrUpdateEntity(p);
            Examination e = new Examination();
            e.setPerson(p);
            e.setDateEnter(new Date());
            e.setRegisterExaminations(ExaminationDao.findRegisterExaminationsById(registerId));
            e.setClient(CurrentClient.getInstance().getClient());
            e.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
            // Saved once first, then again after ExaminationBuilder has processed the direction
            // fields and the noise factor added to getFactors.
            ExaminationDao.saveExamination(e);
            if (direction) {
                e.setProfession("Сварщик");
                e.setSubdivision("Цех 1");
                e.setHospital(hospital);
                ExaminationFactor f = new ExaminationFactor();
                f.setFactor(ExaminationDao.findFactorById(noiseId));
                f.setExamination(e);
                ExaminationDao.saveOrUpdateEntity(f);
                e.getFactors().add(f);
                new ExaminationBuilder(e).save();
                ExaminationDao.saveExamination(e);
            }
            HibernateUtil.closeSession();
            return e;
        });
    }

    static Examination exam(int id) {
        return ExaminationDao.findExaminationById(id);
    }

    static List<Examination> exams(int registerId) {
        // Only examinations whose deleted flag is null or false count, matching what the table
        // shows after a removal.
        return ExaminationDao.findRegisterExaminationsById(registerId).getExaminations().stream()
                .filter(x -> x.getDeleted() == null || !x.getDeleted()).collect(Collectors.toList());
    }

    static List<String> specs(int examId) {
        // Names are trimmed and sorted so the comparison does not depend on padding or storage
        // order.
        return db(() -> exam(examId).getListPersonSpec().stream().map(x -> x.getSpecName().trim()).sorted()
                .collect(Collectors.toList()));
    }

    static File xls(String name, String row) throws Exception {
        File f = new File(home, name);
        WritableWorkbook book = Workbook.createWorkbook(f);
        WritableSheet sheet = book.createSheet("Лист1", 0);
        // The limit -1 keeps trailing empty strings:
        // "Импортов;Тест;;м;01.02.1975;;;;;;;;6902;654321;" gives 15 cells, the last one empty,
        // where a plain split would give 14.
        String[] cells = row.split(";", -1);
        for (int i = 0; i < cells.length; i++) {
            sheet.addCell(new Label(i, 0, cells[i]));
        }
        // write must come before close for the cells to reach the file.
        book.write();
        book.close();
        return f;
    }

    static String cells(File xls) throws Exception {
        StringBuilder all = new StringBuilder();
        jxl.Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        for (int r = 0; r < sheet.getRows(); r++) {
            // Every cell is followed by '|', including empty ones, so rows run together as one
            // string.
            for (jxl.Cell c : sheet.getRow(r)) {
                all.append(c.getContents()).append('|');
            }
        }
        return all.toString();
    }

    // ---- the program's window ----

    static void act(int code) {
        // Queued with invokeLater rather than run, so a modal dialog the action opens does not
        // block the test thread.
        SwingUtilities.invokeLater(() -> controller.new ActionHandler().action(code));
    }

    /** Types into the list's search field and presses Enter. */
    static void find(String text) {
        // The text is set synchronously but Enter is posted later, because the search may open a
        // message box.
        run(() -> register.searchField.setText(text));
        SwingUtilities.invokeLater(register.searchField::postActionEvent);
    }

    static PanelGradualTable table() {
        // The first PanelGradualTable inside the register, which is the worker table.
        return find(register, PanelGradualTable.class, t -> true);
    }

    static void show(int registerId) {
        // Waits until the table shows as many rows as the list has undeleted examinations, since
        // the rows load after setRegister returns.
        run(() -> register.setRegister(ExaminationDao.findRegisterExaminationsById(registerId)));
        waitFor(() -> rows().size() == db(() -> exams(registerId).size()));
    }

    static void select(Examination e) {
        // Shows the worker's own list first, then selects his row by id; get throws if the row is
        // not there.
        show(db(() -> exam(e.getId()).getRegisterExaminations().getId()));
        run(() -> table().setSelectedRow(table().getObjectTableModel().getList().stream()
                .filter(r -> r.getId().equals(e.getId())).findFirst().get()));
    }

    static List<Integer> rows() {
        // Examination ids of the rows now in the table, in table order.
        return edt(() -> table().getObjectTableModel().getList().stream().map(TableRow::getId).collect(Collectors.toList()));
    }

    /**
     * Fills the new-person form by component names; the sex box's first entry and the passport
     * fields are set alongside surname and name.
     */
    static void fillPerson(Container c, String surname) {
        run(() -> {
            ((JTextComponent) named(c, "SURNAME")).setText(surname);
            ((JTextComponent) named(c, "NAME")).setText("Тест");
            ((JComboBox<?>) named(c, "SEX")).setSelectedIndex(0);
            ((SDataTextField) named(c, "DATE_BIRTH")).setDateValue(BIRTH);
            ((JTextComponent) named(c, "PASSPORT_SER")).setText("6905");
            ((JTextComponent) named(c, "PASSPORT_NUM")).setText("123456");
        });
    }

    /** The wizard's person search, as typed in its search field. */
    static PanelWithTable search(ExaminationWizard w, String text) {
        // Unlike find(String), Enter is fired synchronously, so this is only used where the search
        // opens no dialog.
        JTextField field = find(w.personPanel, JTextField.class, t -> true);
        run(() -> {
            field.setText(text);
            field.postActionEvent();
        });
        return find(w.personPanel, PanelWithTable.class, t -> true);
    }

    static Date date(String text) {
        // Parses the dd.MM.yyyy text with the program's own utility.
        return ru.medsoftpro.util.SUtil.getStringDate(text);
    }

    static void enter(LoginDialog login, String password) {
        run(() -> find(login, javax.swing.JPasswordField.class, t -> true).setText(password));
        press(login, "ОК");
    }

    /** The text of the report preview now showing; the preview is then closed. */
    static String preview() {
        // Reads every text of the preview with texts.
        return preview(ContingentJobsTest::texts);
    }

    /** What read finds in the preview; the preview is then closed. */
    static <T> T preview(Function<JDialog, T> read) {
        // A preview is told apart from other dialogs by having both the "Закрыть" and "Печать"
        // buttons.
        JDialog p = window(JDialog.class, w -> button(w, "Закрыть") != null && button(w, "Печать") != null);
        T shown = read.apply(p);
        press(p, "Закрыть");
        gone(p);
        return shown;
    }

    /** The preview's list table; the preview is closed. */
    static AbstractTableModel previewTable() {
        // The model is taken on the event thread before the preview closes.
        return preview(p -> edt(() -> (AbstractTableModel) find(p, JTable.class, t -> true).getModel()));
    }

    static List<Object> column(AbstractTableModel m, String name) {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < m.getRowCount(); row++) {
            // Collects the named column row by row; the rows come in the model's order.
            values.add(m.getValueAt(row, m.findColumn(name)));
        }
        return values;
    }

    static void choose(File f) {
        // Waits for any dialog holding a JFileChooser, then picks the file and approves it as a
        // user would.
        JFileChooser chooser = find(window(JDialog.class, w -> find(w, JFileChooser.class, c -> true) != null),
                JFileChooser.class, c -> true);
        run(() -> {
            chooser.setSelectedFile(f);
            chooser.approveSelection();
        });
    }

    // ---- Swing ----

    static void run(Runnable r) {
        // The Runnable variant of edt, with the same threading and exceptions.
        edt(() -> {
            r.run();
            return null;
        });
    }

    static <T> T edt(Callable<T> call) {
        try {
            // Already on the event thread the call runs directly, because waiting on a queued task
            // there would never end.
            if (SwingUtilities.isEventDispatchThread()) {
                return call.call();
            }
            return later(call).get();
        } catch (ExecutionException e) {
            // Errors such as AssertionError from inside the call are rethrown unchanged; other
            // checked causes are wrapped in IllegalStateException.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Program data read on the event thread; the session is then closed, as the program does after each action. */
    static <T> T db(Callable<T> call) {
        // The finally closes the session even when the call throws, so a failed read does not
        // leave a session for the next step.
        return edt(() -> {
            try {
                return call.call();
            } finally {
                HibernateUtil.closeSession();
            }
        });
    }

    static String money(float sum) {
        // The formatted sum uses non-breaking spaces, which are made plain to match texts.
        return ExaminationUtils2.formatCurrency(sum).replace('\u00a0', ' ');
    }

    static <T> FutureTask<T> later(Callable<T> call) {
        // The task runs later on the event thread; get on the returned task waits for its result.
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeLater(task);
        return task;
    }

    /** Clicks later on the event thread, so a modal dialog the click opens does not block the test. */
    static void click(AbstractButton b) {
        // Menu items count as clickable without showing, since their menu is never opened.
        waitFor(() -> edt(() -> b.isEnabled() && (b.isShowing() || b instanceof JMenuItem)));
        // doClick is queued, so a modal dialog the click opens does not block the test thread.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits for the button with this text, then clicks it. */
    static void press(Container c, String text) {
        // The lookup is repeated until the button exists, and the holder passes the found button
        // out of the lambda.
        AtomicReference<AbstractButton> b = new AtomicReference<>();
        waitFor(() -> {
            b.set(button(c, text));
            return b.get() != null;
        });
        click(b.get());
    }

    static void tab(Container c, String title) {
        run(() -> {
            // Picks the first tabbed pane that has a tab with this title.
            JTabbedPane tabs = find(c, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
            tabs.setSelectedIndex(tabs.indexOfTab(title));
        });
    }

    static <T extends Window> T open(AbstractButton b, Class<T> type) {
        // Takes the first showing window of the type, so the type must not already have another
        // one open.
        click(b);
        return window(type, w -> true);
    }

    static <T extends Window> T window(Class<T> type, Predicate<T> p) {
        AtomicReference<T> found = new AtomicReference<>();
        // Only showing windows count, so disposed ones kept by Window.getWindows are skipped.
        waitFor(() -> edt(() -> {
            for (Window w : Window.getWindows()) {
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
        JDialog box = window(JDialog.class, w -> {
            // A message box is a JDialog holding a JOptionPane whose message contains the text.
            JOptionPane pane = find(w, JOptionPane.class, p -> true);
            return pane != null && String.valueOf(pane.getMessage()).contains(text);
        });
        // With a null answer, the first button in the box is clicked.
        click(answer == null ? find(box, AbstractButton.class, b -> true) : button(box, answer));
        gone(box);
    }

    static void gone(Window w) {
        // Needed before the next step, so a closing dialog is not found again by window.
        waitFor(() -> edt(() -> !w.isShowing()));
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 50 ms for 20 seconds; on timeout the error lists every showing window with
        // its texts.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; showing: " + edt(() -> java.util.Arrays.stream(Window.getWindows())
                        .filter(Window::isShowing).map(w -> w.getClass().getSimpleName() + texts(w)).collect(Collectors.joining(" ## "))));
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static AbstractButton tip(Container c, String tooltip) {
        // Returns null when no button has this tooltip.
        return find(c, AbstractButton.class, b -> tooltip.equals(b.getToolTipText()));
    }

    static AbstractButton button(Container c, String text) {
        // Button texts are trimmed before comparing; buttons without text never match.
        return find(c, AbstractButton.class, b -> b.getText() != null && text.equals(b.getText().trim()));
    }

    static Component named(Container c, String name) {
        // Matches by component name as set with setName, in any nested container.
        return find(c, Component.class, x -> name.equals(x.getName()));
    }

    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        // Searches depth-first in the order all returns and gives null when nothing matches.
        return edt(() -> all(c).stream().filter(x -> type.isInstance(x) && p.test(type.cast(x))).map(type::cast)
                .findFirst().orElse(null));
    }

    static List<Component> all(Container c) {
        List<Component> out = new ArrayList<>();
        // Each child is listed before its own children, so outer components come first.
        for (Component x : c.getComponents()) {
            out.add(x);
            if (x instanceof Container) {
                out.addAll(all((Container) x));
            }
        }
        return out;
    }

    /** Every label, text and table cell in c. */
    static String texts(Container c) {
        return edt(() -> {
            StringBuilder text = new StringBuilder();
            for (Component x : all(c)) {
                if (x instanceof JLabel) {
                    // Every piece ends in '|', which keeps neighbouring texts from running
                    // together.
                    text.append(((JLabel) x).getText()).append('|');
                } else if (x instanceof JTextComponent) {
                    text.append(((JTextComponent) x).getText()).append('|');
                } else if (x instanceof JTable) {
                    JTable t = (JTable) x;
                    for (int r = 0; r < t.getRowCount(); r++) {
                        for (int k = 0; k < t.getColumnCount(); k++) {
                            text.append(t.getValueAt(r, k)).append('|');
                        }
                    }
                }
            }
            // Non-breaking spaces are made plain so money() strings match.
            return text.toString().replace('\u00a0', ' ');
        });
    }
}

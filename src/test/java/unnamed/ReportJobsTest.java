/*
 * Fills the database with two companies, one with a preliminary list and one with a periodic list,
 * and three finished examinations, then drives one shared ReportFormsPanel the way a user would.
 * The interval is chosen once in setup, and the panel keeps it for every report test. Each test
 * picks a report by its list index and presses the create button from invokeLater, because the
 * preview or save dialog that opens is modal. It then waits for that window with
 * PrintJobsTest.await and reads the preview through PrintJobsTest.values, a map from field key to
 * a text or to a list of column cells. Tests that need the state before any interval exists build
 * a fresh panel.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static unnamed.PrintJobsTest.await;
import static unnamed.PrintJobsTest.button;
import static unnamed.PrintJobsTest.date;
import static unnamed.PrintJobsTest.find;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.RegisterExaminations;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.medsoftpro.util.SDataTextField;

/**
 * Reports from the report forms view (ReportFormsPanel): the report is picked, the
 * interval chosen in the interval dialog (March 2020), "Создать отчет" pressed, and the preview's
 * figures (or the journal's Excel rows) read back. Of three examinations, the one given in May
 * is outside the interval.
 */
@Timeout(60)
class ReportJobsTest {

    /**
     * Shared by all tests: built once in setup, the panel keeps the interval picked there.
     */
    private static JFrame frame;
    private static ReportFormsPanel panel;

    @BeforeAll
    static void enterExaminations() throws Exception {
        // Runs before any entity is saved, so the data below goes into the database it prepares.
        TestHome.prepare();
        ExaminationDao.setAnyDataValue("CORPORATE_NAME", "ГБУЗ Поликлиника №1");
        RegisterExaminations romashka = register("ООО Ромашка", false);
        RegisterExaminations vektor = register("АО Вектор", true);
        // After the surname come sex, give date, health group index, recommendation flags and the
        // specialists; the first two examinations fall in the chosen month, and the third must be
        // left out of every report.
        exam(romashka, "Иванов", 0, "10.03.2020", 0, "00000010", "терапевт");
        exam(vektor, "Петрова", 1, "20.03.2020", 1, "10000000", "терапевт", "невролог");
        exam(romashka, "Сидоров", 0, "05.05.2020", 0, "00000010", "терапевт");
        // Swing components are created on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            panel = new ReportFormsPanel(frame);
        });
        // Period index 2 with year 2020 gives the month caption that every report below shows; the
        // assertion also confirms the dialog's OK applied it.
        assertEquals("за март 2020 г.", pickInterval(panel, 2, "OK"));
    }

    @Test
    void byOrganisations() throws Exception {
        Map<String, Object> v = report(0, "Отчёт по организациям");
        assertEquals("за март 2020 г.", v.get("INTERVAL"));
        Map<String, String> rows = new HashMap<>();
        // One row per company with an examination in the interval; keying the map by company name
        // makes the row order irrelevant.
        for (int i = 0; i < 2; i++) {
            rows.put(cell(v, "1_1_2", i), cell(v, "1_1_3", i) + "/" + cell(v, "1_1_4", i) + "/" + cell(v, "1_1_5", i)
                + "/" + cell(v, "1_1_6", i) + "/" + cell(v, "1_1_7", i));
        }
        // all / men / women / preliminary lists / periodic lists
        assertEquals("1/1//1/", rows.get("ООО Ромашка"));
        // Zero counts in a company row come out as empty strings: the periodic company's single
        // woman fills only the all, women and periodic columns.
        assertEquals("1//1//1", rows.get("АО Вектор"));
        // The totals count two examinations, not three, because the one given outside the interval
        // is dropped.
        assertEquals(Arrays.asList("2", "1", "1", "1", "1"),
            Arrays.asList(v.get("1_2_3"), v.get("1_2_4"), v.get("1_2_5"), v.get("1_2_6"), v.get("1_2_7")));
    }

    @Test
    void bySpecialists() throws Exception {
        Map<String, Object> v = report(1, "Отчёт по специалистам и исследованиям");
        // The therapist counts 2, one for each examination in the interval; the third
        // examination's therapist result carries its own out-of-interval date.
        assertEquals(counts("невролог", "1", "терапевт", "2"), columns(v));
        // The table total 2_2_3 is the three specialist results in the interval.
        assertEquals("3", v.get("2_2_3"));
    }

    @Test
    void byStudies() throws Exception {
        Map<String, Object> v = report(2, "Отчёт по специалистам и исследованиям");
        // Each examination has one blood count dated with its give date, so only the two in the
        // interval count.
        assertEquals(counts("Общий анализ крови", "2"), columns(v));
        assertEquals("2", v.get("2_2_3"));
    }

    @Test
    void byDispensaryGroupsAndRecommendations() throws Exception {
        // Rows follow the health group index plus one, and columns follow the position of a one in
        // the recommendation flags. Group 0 with flags 00000010 has its one in the seventh place,
        // so it counts in 1_7. Group 1 with flags 10000000 counts in 2_1.
        Map<String, Object> v = report(3, "Отчёт по группам здоровья и рекомендациям");
        // group I: dispensary observation (7), no contraindications (10), all (14)
        assertEquals(Arrays.asList("1", "0", "1", "1"), Arrays.asList(v.get("1_7"), v.get("1_1"), v.get("1_10"), v.get("1_14")));
        // group II: suspected occupational disease (1)
        assertEquals(Arrays.asList("1", "0", "1"), Arrays.asList(v.get("2_1"), v.get("2_7"), v.get("2_14")));
        // Row 6 holds 2 in columns 14 and 10, one for each examination in the interval; row 3 is 0
        // because no examination has group index 2.
        assertEquals(Arrays.asList("2", "2", "0"), Arrays.asList(v.get("6_14"), v.get("6_10"), v.get("3_14")));
    }

    @Test
    void preliminaryExaminations() throws Exception {
        Map<String, Object> v = report(4, "Отчёт по предварительным медицинским осмотрам");
        // only the preliminary list's March examination: all, women; fit, unfit for good
        assertEquals(Arrays.asList("1", "0", "1", "0"), Arrays.asList(v.get("1_1"), v.get("1_2"), v.get("2_1"), v.get("3_1")));
    }

    @Test
    void occupationalPathologistJournalInExcel() throws Exception {
        // A new temporary folder, so the workbook path is never already taken.
        File file = new File(Files.createTempDirectory("journal").toFile(), "journal.xls");
        select(panel, 5);
        // Pressed from invokeLater because the save chooser is modal and would hold invokeAndWait
        // until it closed.
        SwingUtilities.invokeLater(() -> button(panel, "Создать отчет").doClick());
        JDialog save = await(null);
        JFileChooser chooser = find(save, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // Setting the file and approving it completes the save as a user's choice would.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        JDialog done = await("Информация");
        assertEquals("Данные экспортированы в файл успешно. Открыть файл?", find(done, JOptionPane.class).getMessage());
        // Отмена answers the open-file question, so nothing is launched and the workbook can be
        // read here.
        SwingUtilities.invokeAndWait(() -> button(done, "Отмена").doClick());
        // jxl addresses cells as column, then row: cell (4,0) holds the interval caption and row 3
        // is the first data row.
        Workbook book = Workbook.getWorkbook(file);
        Sheet sheet = book.getSheet(0);
        assertEquals("за март 2020 г.", sheet.getCell(4, 0).getContents());
        assertEquals(Arrays.asList("1", "Иванов Иван Иванович", "ООО Ромашка", "предварительный"),
            Arrays.asList(sheet.getCell(0, 3).getContents(), sheet.getCell(1, 3).getContents(),
                sheet.getCell(4, 3).getContents(), sheet.getCell(7, 3).getContents()));
        assertEquals(Arrays.asList("Петрова Мария Ивановна", "женский", "периодический"),
            Arrays.asList(sheet.getCell(1, 4).getContents(), sheet.getCell(3, 4).getContents(), sheet.getCell(7, 4).getContents()));
        // Row 5 must be blank or absent because only two examinations fall in the interval; the
        // row-count check avoids reading past the sheet's last row.
        assertEquals("", sheet.getRows() > 5 ? sheet.getCell(1, 5).getContents() : "");
        book.close();
    }

    @Test
    void specialistsByCompany() throws Exception {
        // Names in 2_1_2 come padded, hence trimmed; companies appear in name order whatever order
        // they were saved in.
        Map<String, Object> v = report(6, "Отчёт по специалистам и исследованиям по организациям");
        // companies in name order, then the totals of every specialist
        assertEquals(Arrays.asList("АО Вектор", "невролог", "терапевт", "ООО Ромашка", "терапевт",
            "Итого по каждому специалисту", "невролог", "терапевт", "Всего осмотров"), trimmed(v.get("2_1_2")));
        // The company heading rows and the totals heading have empty counts; the last cell, 3,
        // counts every specialist result in the interval.
        assertEquals(Arrays.asList("", "1", "1", "", "1", "", "1", "2", "3"), v.get("2_1_3"));
    }

    @Test
    void aReportAndAnIntervalAreRequired() throws Exception {
        // A panel fresh from construction has neither a report nor an interval, unlike the shared
        // one.
        ReportFormsPanel fresh = onEdt(() -> new ReportFormsPanel(frame));
        // The missing report is reported before the missing interval.
        assertEquals("Не выбрана отчетная форма", message(fresh));
        select(fresh, 0);
        assertEquals("Не задан интервал", message(fresh));
        // a journal of an interval without examinations writes no file
        assertEquals("за январь 2020 г.", pickInterval(fresh, 0, "OK"));
        select(fresh, 5);
        assertEquals("В списке отсутствуют записи. Экспорт будет прерван.", message(fresh));
    }

    @Test
    void intervalDialogPeriods() throws Exception {
        ReportFormsPanel fresh = onEdt(() -> new ReportFormsPanel(frame));
        // Index 12 picks a quarter and index 18 picks nine months; each time the panel's date
        // fields follow the caption.
        assertEquals("за I квартал 2020 г.", pickInterval(fresh, 12, "OK"));
        assertEquals("01.01.2020 31.03.2020", dates(fresh));
        assertEquals("за 9 месяцев 2020 г.", pickInterval(fresh, 18, "OK"));
        assertEquals("01.01.2020 30.09.2020", dates(fresh));
        // Cancelling leaves periodLabel empty, which pickInterval turns into null, and the date
        // fields keep the previous period.
        assertNull(pickInterval(fresh, 19, "Отмена"), "a cancelled dialog changes nothing");
        assertEquals("01.01.2020 30.09.2020", dates(fresh));
    }

    // --- helpers ---

    private static RegisterExaminations register(String companyName, boolean periodic) {
        // The company is saved before the list that refers to it.
        Company company = new Company();
        company.setCompanyName(companyName);
        ExaminationDao.saveOrUpdateEntity(company);
        RegisterExaminations register = new RegisterExaminations();
        register.setCompany(company);
        register.setCompanyName(companyName);
        register.setRegisterName(periodic ? "Периодический" : "Предварительный");
        register.setPeriodic(periodic);
        ExaminationDao.saveOrUpdateEntity(register);
        return register;
    }

    /** A finished examination: the specialists and the blood count share its give date. */
    private static void exam(RegisterExaminations register, String surname, int sex, String given, int group,
            String recommendations, String... specialists) throws Exception {
        Person person = new Person();
        person.setSurname(surname);
        person.setName(sex == 0 ? "Иван" : "Мария");
        person.setPatronymic(sex == 0 ? "Иванович" : "Ивановна");
        person.setSex(sex);
        person.setDateBirth(date("15.05.1980"));
        ExaminationDao.saveOrUpdateEntity(person);
        Examination exam = new Examination();
        exam.setPerson(person);
        exam.setRegisterExaminations(register);
        // Direction type matches the list: 1 for periodic, 0 for preliminary.
        exam.setTypeDirection(register.getPeriodic() ? 1 : 0);
        exam.setDateGive(date(given));
        exam.setHelthGroup(group);
        exam.setExamResult(0);
        exam.setResultRecomend(recommendations);
        exam.setAge(39);
        // Every specialist result and the blood count carry the give date, so an examination falls
        // wholly inside or wholly outside an interval.
        for (String name : specialists) {
            PersonSpec spec = new PersonSpec();
            spec.setExamination(exam);
            spec.setSpecName(name);
            spec.setResultType(0);
            spec.setDateResult(date(given));
            exam.getListPersonSpec().add(spec);
        }
        PersonStudy study = new PersonStudy();
        study.setExamination(exam);
        study.setStudyName("Общий анализ крови");
        study.setResultValue("норма");
        study.setDateResult(date(given));
        exam.getListPersonStudy().add(study);
        // Saved last, once both result lists are filled.
        ExaminationDao.saveExaminationGraph(exam);
    }

    /** Opens the interval dialog from the panel, picks a period of 2020, returns the caption chosen. */
    private static String pickInterval(ReportFormsPanel on, int period, String buttonText) throws Exception {
        // invokeLater rather than invokeAndWait, because the interval dialog is modal and the
        // click does not return until the dialog closes.
        SwingUtilities.invokeLater(() -> button(on, "Выбрать интервал...").doClick());
        JDialog dialog = await("Выбор интервала");
        // The cast keeps a typed reference so periodLabel can be read after the dialog has closed.
        IntervalPickerDialog picker = (IntervalPickerDialog) dialog;
        SwingUtilities.invokeAndWait(() -> {
            // Index, year and button are handled in one event-thread task, so the dialog's handler
            // has run before the label is read.
            find(dialog, JComboBox.class).setSelectedIndex(period);
            find(dialog, JSpinner.class).setValue(2020);
            button(dialog, buttonText).doClick();
        });
        return picker.periodLabel.isEmpty() ? null : picker.periodLabel;
    }

    /** The panel's start and end dates, read once the interval dialog's handler has finished. */
    private static String dates(ReportFormsPanel on) throws Exception {
        return onEdt(() -> {
            // The first SDataTextField is the start date; the end date is the fifth component of
            // the same parent.
            SDataTextField start = find(on, SDataTextField.class);
            return start.getStringValue() + " " + ((SDataTextField) start.getParent().getComponent(4)).getStringValue();
        });
    }

    private static void select(ReportFormsPanel on, int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(on, JList.class).setSelectedIndex(index));
    }

    private static Map<String, Object> report(int index, String title) throws Exception {
        select(panel, index);
        SwingUtilities.invokeLater(() -> button(panel, "Создать отчет").doClick());
        // Waits for the preview window by its title, then reads its fields.
        return PrintJobsTest.values(await(title));
    }

    /** Presses "Создать отчет" and returns the message shown instead of a report. */
    private static String message(ReportFormsPanel on) throws Exception {
        SwingUtilities.invokeLater(() -> button(on, "Создать отчет").doClick());
        JDialog box = await(null);
        String text = (String) find(box, JOptionPane.class).getMessage();
        // The box is disposed rather than answered, which also ends its modal wait.
        SwingUtilities.invokeAndWait(box::dispose);
        return text;
    }

    @SuppressWarnings("unchecked")
    private static String cell(Map<String, Object> v, String column, int row) {
        // The column is a list of cell texts; row is a zero-based index into it.
        return ((List<String>) v.get(column)).get(row);
    }

    /** Name → count of the 2_1_2 / 2_1_3 table, rows numbered 1.. in 2_1_1. */
    private static Map<String, String> columns(Map<String, Object> v) {
        Map<String, String> res = new HashMap<>();
        for (int i = 0; i < ((List<?>) v.get("2_1_2")).size(); i++) {
            // Also checks that the numbers in 2_1_1 run 1, 2, 3 and so on without gaps.
            assertEquals(Integer.toString(i + 1), cell(v, "2_1_1", i));
            res.put(cell(v, "2_1_2", i), cell(v, "2_1_3", i));
        }
        return res;
    }

    private static Map<String, String> counts(String... pairs) {
        Map<String, String> res = new HashMap<>();
        // Arguments come in pairs of name then count; an odd number of them fails with an index
        // error.
        for (int i = 0; i < pairs.length; i += 2) {
            res.put(pairs[i], pairs[i + 1]);
        }
        return res;
    }

    @SuppressWarnings("unchecked")
    private static List<String> trimmed(Object column) {
        List<String> res = new java.util.ArrayList<>();
        for (String s : (List<String>) column) {
            res.add(s.trim());
        }
        return res;
    }

    private static <T> T onEdt(java.util.concurrent.Callable<T> call) throws Exception {
        // invokeAndWait cannot return a value, so the FutureTask holds it; get rethrows a failure
        // inside as an ExecutionException.
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}

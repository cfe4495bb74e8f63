/*
 * Integration tests for the printers that fill a preview dialog from one stored examination.
 * enterExamination saves a fixed record graph once through ExaminationDao and keeps its id in
 * examId. defaultSettings turns every print switch off before each test, so each test switches on
 * only what it checks. preview runs a printer on the event thread against a freshly loaded
 * examination, waits for the dialog with the given title, and read turns its labels and tables
 * into a map of values. Tests that expect a message box or a printer chooser use await(null)
 * instead and press buttons found by their text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import examinations302.entities.Company;
import examinations302.entities.Diagnosis;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.Location;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.PrintBlank;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.Study;
import examinations302.entities.forTable.PersonStudyForTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.medsoftpro.util.table.TableRow;

/**
 * Printed forms: each printer fills its template's preview (the report stand-in's
 * dialog) for an examination entered through ExaminationDao; the values are read back from the
 * dialog's components.
 */
@Timeout(60)
class PrintJobsTest {

    /**
     * Setting keys reset to FALSE before every test. A key that a test sets to TRUE must be listed
     * here, or its value carries into later tests, because JUnit gives no fixed test order.
     */
    private static final String[] SWITCHES = {"PRINT_RESULT_A5", "PARAGRAF_CONCLUSION", "PRINT_QR_CODE",
        "LOCATION_IN_BLANK", "COMPANY_IN_BLANK", "PRINT_ORGANIZATION", "PRINT_NEXT_DATE_EXAM"};
    /**
     * Owner window for every printer and dialog in the class. It is created once on the event
     * thread and shared by all tests.
     */
    private static JFrame frame;
    /**
     * Set only after the examination graph is saved. Each test reloads by this id through
     * findExaminationById instead of sharing one object.
     */
    private static int examId;

    @BeforeAll
    static void enterExamination() throws Exception {
        // Runs before any ExaminationDao call, so every later save and setting goes to the storage
        // it prepares.
        TestHome.prepare();
        // Key and value pairs stored as settings. With DISTRICT empty, extractForTheMedicalCard
        // expects the HOSPITAL text to join only the non-empty parts, with no blank segment
        // between the region and the village.
        String[][] hospital = {{"CORPORATE_NAME", "ГБУЗ Поликлиника №1"}, {"REGION", "Томская обл."},
            {"DISTRICT", ""}, {"VILLAGE", "г. Томск"}, {"STREET", "ул. Ленина, 1"}, {"OGRN", "1027000000000"}};
        for (String[] kv : hospital) {
            ExaminationDao.setAnyDataValue(kv[0], kv[1]);
        }
        // Records are saved in dependency order. The factor, print blank and location come before
        // the study that refers to them, and the company comes before the register. The
        // examination graph comes after all of them.
        Factor factor = new Factor();
        factor.setFactorId("4.1");
        factor.setFactorDescriptHtml("Физические перегрузки");
        ExaminationDao.saveOrUpdateEntity(factor);
        PrintBlank blank = new PrintBlank();
        blank.setBlankName("ОАК");
        blank.setBlankTitle("");
        blank.setBlockSize(1);
        blank.setCombine(false);
        blank.setFileName("KAK.udx");
        blank.setPriority(10);
        ExaminationDao.saveOrUpdateEntity(blank);
        Location cabinet = new Location();
        cabinet.setLocationName("Лаборатория");
        cabinet.setLocationPlace("каб. 12");
        ExaminationDao.saveOrUpdateEntity(cabinet);
        Study study = new Study();
        study.setLocation(cabinet);
        study.setStudy("Общий анализ крови");
        // Marked for print with a blank. BlockPrinter depends on such a row, and
        // blanksWithoutAMarkedStudyAreRefused clears the mark on the table row to get the refusal.
        study.setIncludePrint(true);
        study.setPrintBlank(blank);
        ExaminationDao.saveOrUpdateEntity(study);
        Company company = new Company();
        company.setCompanyName("ООО Ромашка");
        company.setCompanyShortName("Ромашка");
        ExaminationDao.saveOrUpdateEntity(company);
        RegisterExaminations register = new RegisterExaminations();
        register.setCompany(company);
        register.setCompanyName(company.getCompanyName());
        register.setRegisterName("Предварительный");
        register.setPeriodic(false);
        ExaminationDao.saveOrUpdateEntity(register);
        // the district stays empty, as the passport dialog stores an empty field
        Person person = new Person();
        person.setSurname("Иванов");
        person.setName("Иван");
        person.setPatronymic("Иванович");
        // card025 expects the MALE line to be switched on for this value.
        person.setSex(0);
        person.setDateBirth(date("15.05.1980"));
        person.setRegion("Томская обл.");
        person.setVillage("г. Томск");
        person.setStreet("ул. Мира");
        person.setHouse("5");
        person.setFlat("12");
        person.setPolis("7000123");
        ExaminationDao.saveOrUpdateEntity(person);
        Examination exam = new Examination();
        exam.setPerson(person);
        exam.setRegisterExaminations(register);
        exam.setNumberSt("15");
        exam.setDateIssued(date("01.03.2020"));
        exam.setDateGive(date("10.03.2020"));
        // The passport tests expect group 0 to print as "группа I". Exam result 0 shows up as the
        // RESULT_0 line, and the conclusion prints "не выявлены".
        exam.setHelthGroup(0);
        exam.setExamResult(0);
        exam.setTypeDirection(0);
        exam.setProfession("Слесарь");
        exam.setSubdivision("Цех 1");
        exam.setResultRecomend("00000010");
        exam.setProfpatolog("Петров П.П.");
        // Each child record points back to the examination and is also added to the examination's
        // own collection, so saveExaminationGraph can store them together.
        ExaminationFactor examFactor = new ExaminationFactor();
        examFactor.setExamination(exam);
        examFactor.setFactor(factor);
        exam.getFactors().add(examFactor);
        PersonSpec spec = new PersonSpec();
        spec.setExamination(exam);
        // The specialist is loaded by id rather than built here.
        spec.setSpecialist(ExaminationDao.findSpecialistById(229376));
        spec.setSpecName("терапевт");
        spec.setResultType(0);
        spec.setDateResult(date("10.03.2020"));
        exam.getListPersonSpec().add(spec);
        PersonStudy personStudy = new PersonStudy();
        personStudy.setExamination(exam);
        personStudy.setStudy(study);
        personStudy.setStudyName(study.getStudy());
        personStudy.setResultValue("норма");
        personStudy.setDateResult(date("05.03.2020"));
        exam.getListPersonStudy().add(personStudy);
        // The diagnosis is saved only after this call, because it refers to a PersonSpec that must
        // already be stored.
        ExaminationDao.saveExaminationGraph(exam);
        Diagnosis diagnosis = new Diagnosis();
        diagnosis.setPersonSpec(spec);
        diagnosis.setDiagnosis("J06.9");
        ExaminationDao.saveOrUpdateEntity(diagnosis);
        // Read after the graph is saved, since the id comes from that save.
        examId = exam.getId();
        // Swing components are created on the event thread. invokeAndWait makes sure frame is set
        // before any test runs.
        SwingUtilities.invokeAndWait(() -> frame = new JFrame());
    }

    @BeforeEach
    void defaultSettings() throws Exception {
        // Settings are written on the event thread, where the printers read them, so a write never
        // overlaps a preview being built.
        onEdt(() -> {
            for (String key : SWITCHES) {
                ExaminationDao.setAnyDataValue(key, "FALSE");
            }
        });
    }

    @Test
    void extractForTheMedicalCard() throws Exception {
        // The title must equal the dialog title exactly, or await fails after its polling limit.
        Map<String, Object> v = preview("Паспорт здоровья работника", e -> new PassportPrinter(frame).previewExamination(e));
        assertEquals("ГБУЗ Поликлиника №1, Томская обл., г. Томск, ул. Ленина, 1", v.get("HOSPITAL"));
        assertEquals("Иванов", v.get("SURNAME"));
        // Dates are printed as three separate fields: day, month word and year. The test joins
        // them with spaces to compare them as one text.
        assertEquals("15 мая 1980", v.get("BIRTH_DATE_1") + " " + v.get("BIRTH_DATE_2") + " " + v.get("BIRTH_DATE_3"));
        assertEquals("группа I", v.get("HELTH_GROUP"));
        // Table columns come back as lists, with one entry per table row in row order.
        assertEquals(Arrays.asList("4.1 Физические перегрузки"), v.get("FACTOR"));
        assertEquals(Arrays.asList("терапевт"), v.get("SPEC_NAME"));
        assertEquals(Arrays.asList("Диагноз: J06.9"), v.get("SPEC_RESULT"));
        assertEquals(Arrays.asList("годен"), v.get("SPEC_TYPE"));
        assertEquals(Arrays.asList("норма"), v.get("STUDY_RESULT"));
        // The trailing newline comes from a "<br>" that plain converts.
        assertEquals("Диспансерное наблюдение\n", v.get("RECOMEND"));
        // "lines" holds what follows the "Отмечено: " prefix, naming the marked lines that are
        // switched on.
        assertEquals("RESULT_0", v.get("lines"));
    }

    @Test
    void extractInTwoParts() throws Exception {
        // Part 1 has the address and the specialist results but no study column. Part 2 has the
        // studies but no address. The assertNull checks confirm that each part prints only its own
        // half.
        Map<String, Object> one = preview("Паспорт здоровья работника (часть 1)", e -> new PassportPart1Printer(frame).previewExamination(e));
        assertEquals("Томская обл., г. Томск, ул. Мира, д.5, кв.12", one.get("ADRESS"));
        assertEquals(Arrays.asList("годен"), one.get("SPEC_TYPE"));
        assertNull(one.get("STUDY_NAME"));
        Map<String, Object> two = preview("Паспорт здоровья работника (часть 2)", e -> new PassportPart2Printer(frame).previewExamination(e));
        assertEquals(Arrays.asList("Общий анализ крови"), two.get("STUDY_NAME"));
        assertEquals("группа I", two.get("HELTH_GROUP"));
        assertNull(two.get("ADRESS"));
    }

    @Test
    void routeList() throws Exception {
        Map<String, Object> v = preview("Маршрутный лист", e -> new ExaminationCardPrinter(frame).previewExamination(e));
        assertEquals("Иванов Иван Иванович", v.get("PATIENT"));
        assertEquals("ООО Ромашка", v.get("COMPANY"));
        assertEquals("Предварительный медицинский осмотр", v.get("TYPE"));
        assertEquals(Arrays.asList("терапевт", "Общий анализ крови"), v.get("1_2"));
    }

    @Test
    void directionBlanksFromTheListAndFromThePanel() throws Exception {
        // Only COMPANY_IN_BLANK is on. LOCATION_IN_BLANK is still FALSE from defaultSettings, so
        // the list blank shows a company and no location.
        onEdt(() -> ExaminationDao.setAnyDataValue("COMPANY_IN_BLANK", "TRUE"));
        Map<String, Object> list = preview("Предварительный просмотр", e -> new PrintBlankListener(frame).previewExamination(e));
        assertEquals("Иванов И.И., 15.05.1980 г.р.", list.get("SURNAME"));
        assertEquals("Ромашка", list.get("COMPANY"));
        assertNull(list.get("LOCATION"));
        // the examination panel prints the rows of its study table marked for a blank
        onEdt(() -> ExaminationDao.setAnyDataValue("LOCATION_IN_BLANK", "TRUE"));
        // Builds table rows the way the examination panel does. buildReport must return true
        // before previewManager.start shows the preview.
        Map<String, Object> panel = preview("Предварительный просмотр", e -> {
            List<TableRow> rows = new ArrayList<>();
            for (PersonStudy s : e.getListPersonStudy()) {
                rows.add(new PersonStudyForTable(s));
            }
            BlockPrinter printer = new BlockPrinter(frame, e, rows);
            // assertTrue throws an Error, which the Exception catch in preview does not wrap. It
            // fails on the event thread, and the test then fails through await's timeout of 400 ×
            // 50 ms, which is about 20 s.
            assertTrue(printer.buildReport());
            printer.previewManager.start();
        });
        assertEquals("15", panel.get("NUMBER"));
        assertEquals("каб. 12", panel.get("LOCATION"));
        assertEquals("Ромашка", panel.get("COMPANY"));
    }

    @Test
    void conclusionWithQrCode() throws Exception {
        onEdt(() -> ExaminationDao.setAnyDataValue("PRINT_QR_CODE", "TRUE"));
        Map<String, Object> v = preview("Медицинское заключение по результатам медицинского осмотра",
            e -> new ExaminationResultPrinter(frame).previewExamination(e));
        // images counts labels that have an icon and no text. The single image here appears only
        // with PRINT_QR_CODE switched on.
        assertEquals(1, v.get("images"));
        assertEquals("не выявлены", v.get("RESULT"));
        assertEquals("4.1 Физические перегрузки", v.get("FACTORS"));
        assertEquals("10 марта 20", v.get("ISSUED_DATE_1") + " " + v.get("ISSUED_DATE_2") + " " + v.get("ISSUED_DATE_3"));
        assertEquals("TYPE_0, TYPE2_0", v.get("lines"));
    }

    @Test
    void conclusionVariantsFollowTheSettings() throws Exception {
        onEdt(() -> {
            ExaminationDao.setAnyDataValue("PRINT_RESULT_A5", "TRUE");
            ExaminationDao.setAnyDataValue("PARAGRAF_CONCLUSION", "TRUE");
        });
        Map<String, Object> v = preview("Медицинское заключение по результатам медицинского осмотра",
            e -> new ExaminationPrinter(frame).previewExamination(e));
        // With PARAGRAF_CONCLUSION on, factors print as a paragraph reference, "п" followed by the
        // factor id, instead of id plus description.
        assertEquals("п 4.1", v.get("FACTORS"));
        assertTrue(((String) v.get("RESULT")).startsWith("Годен к работе в указанной профессии"));
        // PRINT_QR_CODE stays FALSE here, so no icon label is expected.
        assertEquals(0, v.get("images"));
        // The width is read from the dialog itself in values, before its contents are walked.
        assertEquals(1100, v.get("width"), "the A5 form gets the wide preview");
    }

    @Test
    void card025() throws Exception {
        onEdt(() -> ExaminationDao.setAnyDataValue("PRINT_ORGANIZATION", "TRUE"));
        Map<String, Object> v = preview("Медицинская карта пациента, получающего медицинскую помощь в амбулаторных условиях (форма 025/у)",
            e -> new CardPrinter(frame).previewExamination(e));
        assertEquals("Иванов Иван Иванович", v.get("NAME"));
        // The card's DATE_GIVE fields match the examination's issued date, not its give date.
        assertEquals("1 марта 2020", v.get("DATE_GIVE_1") + " " + v.get("DATE_GIVE_2") + " " + v.get("DATE_GIVE_3"));
        assertEquals("7000123", v.get("POLIS_NUM"));
        // With PRINT_ORGANIZATION on, the work place gets the "Организация: " prefix before the
        // company name.
        assertEquals("Организация: ООО Ромашка", v.get("WORKPLACE"));
        assertEquals("MALE", v.get("lines"));
    }

    @Test
    void passageSheet() throws Exception {
        Map<String, Object> v = preview("Лист прохождения медицинского осмотра", e -> new PassageListPrinter(frame).previewExamination(e));
        assertEquals("Иванов И.И.", v.get("SHORT_NAME"));
        assertEquals("Петров П.П.", v.get("BOSS"));
        assertEquals(Arrays.asList("терапевт", "Общий анализ крови"), v.get("1_2"));
        // Dates come in the same row order as the names in column 1_2: the specialist's result
        // date first, then the study's.
        assertEquals(Arrays.asList("10.03.2020", "05.03.2020"), v.get("1_3"));
        // One image is expected even though PRINT_QR_CODE is FALSE.
        assertEquals(1, v.get("images"));
    }

    @Test
    void direction057() throws Exception {
        Map<String, Object> v = preview("Направление на госпитализацию, обследование, консультацию (форма 057/у)", e -> {
            // filled as the Print menu's item 331 fills it
            DirectionDialog dialog = new DirectionDialog(frame);
            dialog.examination = e;
            dialog.diagnosisField.setText("J06.9");
            dialog.componentsManager.setTextToComponent("DATE_GIVE", "14.12.2026");
            dialog.componentsManager.setTextToComponent("NUMBER", "77");
            dialog.componentsManager.setTextToComponent("DIRECT_HOSPITAL", "Областная больница");
            // doClick runs the button's action at once on the event thread.
            button(dialog, "Печать").doClick();
        });
        // The key is the label text exactly as the form spells it. The number is printed with a "№
        // " prefix.
        assertEquals("№ 77", v.get("NUNBER"));
        assertEquals("Областная больница", v.get("DIRECT_HOSPITAL"));
        assertEquals("J06.9", v.get("KD"));
        // The work place joins the company name and the profession with a comma.
        assertEquals("ООО Ромашка, Слесарь", v.get("WORK_PLACE"));
        // The dd.MM.yyyy text typed into DATE_GIVE comes out as day, month word and year fields.
        assertEquals("14 декабря 2026", v.get("DATE_GIVE_1") + " " + v.get("DATE_GIVE_2") + " " + v.get("DATE_GIVE_3"));
        assertEquals("LINE_DIR_0", v.get("lines"));
    }

    @Test
    void blanksWithoutAMarkedStudyAreRefused() throws Exception {
        // invokeLater is used because the message box is modal and keeps this runnable from
        // returning. With invokeAndWait, the test thread would wait on it and never reach await.
        SwingUtilities.invokeLater(() -> {
            Examination e = ExaminationDao.findExaminationById(examId);
            List<TableRow> rows = new ArrayList<>();
            for (PersonStudy s : e.getListPersonStudy()) {
                PersonStudyForTable row = new PersonStudyForTable(s);
                row.setPrintBlank(false);
                rows.add(row);
            }
            // A failure of this assert is thrown on the event thread, not in the test thread.
            assertFalse(new BlockPrinter(frame, e, rows).buildReport());
        });
        // A null title matches any showing JDialog. The shared JFrame is not a JDialog, so it is
        // never matched.
        JDialog box = await(null);
        JOptionPane pane = find(box, JOptionPane.class);
        assertEquals("Не выбран ни один бланк направления для печати", pane.getMessage());
        // Disposing the box ends its modal wait on the event thread.
        SwingUtilities.invokeAndWait(box::dispose);
    }

    @Test
    void severalRowsGoToThePrinterChooser() throws Exception {
        // Filled on the event thread by the sink and read on the test thread only after the
        // chooser has closed.
        List<String> printed = new ArrayList<>();
        SwingUtilities.invokeLater(() -> {
            // a machine with no printer has no default printer either
            PrinterChooserDialog chooser = new PrinterChooserDialog(frame);
            // The same examination is given twice, so the chooser has two rows to send.
            chooser.examinations = Arrays.asList(ExaminationDao.findExaminationById(examId), ExaminationDao.findExaminationById(examId));
            // Replacing the sink keeps output away from real printers and records each call as
            // number@printer.
            chooser.printerSink = new ExamTableUtil.ExamPrinter() {
                public void previewExamination(Examination exam) {
                    // Thrown on the event thread if the chooser ever asks for a preview.
                    fail("the chooser prints without a preview");
                }

                public void printExamination(Examination exam, String printer) {
                    printed.add(exam.getNumberSt() + "@" + printer);
                }
            };
            // setVisible blocks on a modal dialog, which is why it runs through invokeLater.
            chooser.setVisible(true);
        });
        JDialog chooser = await(null);
        // Clicked through invokeLater so that anything modal the click opens cannot block the test
        // thread.
        SwingUtilities.invokeLater(() -> button(chooser, "Распечатать").doClick());
        // Polls up to 100 times at 50 ms, about 5 s, for the chooser to close after printing.
        for (int i = 0; i < 100 && chooser.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertFalse(chooser.isShowing());
        // When there is no default print service, the sink is expected to get a null printer, and
        // string concatenation turns it into "15@null".
        String printer = javax.print.PrintServiceLookup.lookupDefaultPrintService() == null ? "null"
            : javax.print.PrintServiceLookup.lookupDefaultPrintService().getName();
        // Two entries, both with the number "15", one for each listed examination.
        assertEquals(Arrays.asList("15@" + printer, "15@" + printer), printed);
    }

    // --- helpers (ReportJobsTest uses them too): run on the event thread, read the preview ---

    interface ExamAction {
        /**
         * Allows the lambdas to throw checked exceptions, which the callers wrap.
         */
        void run(Examination exam) throws Exception;
    }

    interface EdtAction {
        void run() throws Exception;
    }

    /**
     * The action runs through invokeLater because printers open modal previews. A checked
     * exception is rethrown on the event thread, so the test fails through await's timeout rather
     * than with the original cause.
     */
    private static Map<String, Object> preview(String title, ExamAction action) throws Exception {
        SwingUtilities.invokeLater(() -> {
            try {
                action.run(ExaminationDao.findExaminationById(examId));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        return values(await(title));
    }

    /** Reads the preview's values, then closes it. */
    static Map<String, Object> values(JDialog dialog) throws Exception {
        // Reading happens on the event thread. The one-slot array carries the last plain label
        // text, which is waiting for its value.
        Map<String, Object> values = new HashMap<>();
        values.put("width", dialog.getWidth());
        SwingUtilities.invokeAndWait(() -> read(dialog.getContentPane(), values, new String[1]));
        // Disposing after reading ends the preview's modal wait, so the next await cannot find
        // this dialog again.
        SwingUtilities.invokeAndWait(dialog::dispose);
        return values;
    }

    /** Texts by name, "lines" (those switched on), list columns by name, "images" (a count). */
    private static void read(Component c, Map<String, Object> values, String[] name) {
        // Makes sure images exists as 0 even when the dialog has no icon.
        values.putIfAbsent("images", 0);
        if (c instanceof JLabel) {
            JLabel label = (JLabel) c;
            String text = label.getText();
            // A label with no text counts as an image only when it has an icon.
            if (text == null) {
                values.put("images", (Integer) values.get("images") + (label.getIcon() != null ? 1 : 0));
            } else if (!text.startsWith("<html>")) {
                // A plain label is taken as a field name. The next html label gives its value, so
                // "NAME" followed by "<html>X" stores NAME as X.
                name[0] = text;
            } else if (plain(text).startsWith("Отмечено: ")) {
                // substring(10) drops the ten characters of "Отмечено: ", the eight letters plus
                // the colon and the space.
                values.put("lines", plain(text).substring(10));
            } else if (name[0] != null) {
                values.put(name[0], plain(text));
                name[0] = null;
            }
        }
        if (c instanceof JTable) {
            JTable table = (JTable) c;
            for (int col = 0; col < table.getColumnCount(); col++) {
                List<String> column = new ArrayList<>();
                for (int row = 0; row < table.getRowCount(); row++) {
                    // Assumes every cell holds a String. A cell of another type throws
                    // ClassCastException.
                    column.add(plain((String) table.getValueAt(row, col)));
                }
                // Keyed by column name. A later table with the same column name replaces the
                // earlier list.
                values.put(table.getColumnName(col), column);
            }
        }
        // Children are visited depth-first in component order, which is what pairs each name label
        // with the value label that follows it.
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                read(child, values, name);
            }
        }
    }

    private static String plain(String html) {
        // "<br>" becomes a newline before the tags are stripped. "&amp;" is replaced last, so
        // "&amp;lt;" turns into "&lt;" rather than "<".
        return html.replace("<br>", "\n").replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
            .replace("&amp;", "&");
    }

    /** The showing dialog with that title (any showing dialog for null). */
    static JDialog await(String title) throws InterruptedException {
        // 400 tries at 50 ms each wait about 20 s, well inside the class's 60 s timeout.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((Dialog) w).getTitle()))) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Depth-first search returning the first component of the given type, or null when none is
     * found.
     */
    static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            // Returns the first matching button in depth-first order. A matching subtree is
            // searched twice, once to test and once to return.
            if (c instanceof Container && button((Container) c, text) != null) {
                return button((Container) c, text);
            }
        }
        return null;
    }

    static void onEdt(EdtAction action) throws Exception {
        // A checked exception is wrapped on the event thread. invokeAndWait then throws
        // InvocationTargetException in the caller, which fails the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    static java.util.Date date(String text) throws Exception {
        // A new formatter is made for each call, because SimpleDateFormat cannot be shared between
        // threads. Parsing uses the default time zone and lenient rules.
        return new SimpleDateFormat("dd.MM.yyyy").parse(text);
    }
}

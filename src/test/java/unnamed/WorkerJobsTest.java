/*
 * Exercises the contingent list view end to end. setUp builds a small factor catalogue and one
 * company with a preliminary and a periodic register through the program's DAO, then shows
 * ExaminationListPanel in a frame. Each test creates its own workers with exam and brings them
 * into the list with select. It then presses a toolbar button found by tooltip, drives the dialog
 * that opens through SwingDriver, and checks the stored examination through the DAO. All DAO and
 * Swing work goes through edt or run, and every test shares the static panel, registers and
 * catalogue.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SwingDriver.*;

import examinations302.entities.Company;
import examinations302.entities.ExamLimitation;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.FactorSpec;
import examinations302.entities.FactorStudy;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.entities.forTable.FactorForTable;
import examinations302.entities.forTable.PersonForTable;
import examinations302.entities.forTable.RegisterExaminationsForTable;
import examinations302.register.setStudies.LimiterHandler;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import jxl.Workbook;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Jobs: workers and directions in the contingent list view (ExaminationListPanel and
 * the dialogs its buttons open), on a company made here. The test catalogue: general factor "0"
 * (therapist, ECG), noise 91.1 (ENT; gynaecologist for women only; audiometry) and dust 91.2
 * (therapist; surgeon over 40 only; spirometry, 150.50), the therapist priced 500.
 */
@Timeout(60)
class WorkerJobsTest {

    static JFrame frame;
    static ExaminationListPanel panel;
    static ExaminationPanel examPanel;
    /**
     * Every object the panel passes to its callback, in order; openExamination clears it and then
     * expects exactly the single 14 that opening sends.
     */
    static final List<Object> actions = new ArrayList<>();
    /**
     * Ids assigned by the setUp saves; tests use them to pick a register and to name the factors
     * given to exam.
     */
    static int prelimId, periodicId, noiseId, dustId;
    /**
     * Birth years are given relative to this, so ages such as 30 or 55 hold in whatever year the
     * tests run.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @BeforeAll
    static void setUp() throws Exception {
        TestHome.prepare();
        // The whole setup runs on the event thread, the same thread every later DAO call goes
        // through.
        run(() -> {
            Factor general = factor("0", "Все работники (тест)");
            spec(general, 229376);
            study(general, "ЭКГ (тест)", null);
            Factor noise = factor("91.1", "Шум (тест)");
            spec(noise, 229382);
            study(noise, "Аудиометрия (тест)", null);
            Factor dust = factor("91.2", "Пыль (тест)");
            spec(dust, 229376);
            study(dust, "Спирометрия (тест)", 150.5f);
            // Factor 99.9 only supplies the study that the two limitations below point to.
            FactorStudy spare = study(factor("99.9", "Служебный (тест)"), "Служебное (тест)", null);
            // The noise factor gets a second specialist limited by ONLY_FEMALE and the dust factor
            // one limited by ONLY_OVER_40; directionForSeveralWorkers sees these as a
            // gynaecologist only for the woman and a surgeon only for the 55-year-old.
            limit(spec(noise, 229380), spare, LimiterHandler.ONLY_FEMALE);
            limit(spec(dust, 229388), spare, LimiterHandler.ONLY_OVER_40);
            Specialist therapist = ExaminationDao.findSpecialistById(229376);
            // The therapist's 500 plus the spirometry's 150.5 gives the 650,5 that the invoice
            // test expects for one dust direction.
            therapist.setCost(500f);
            ExaminationDao.saveOrUpdateEntity(therapist);
            noiseId = noise.getId();
            dustId = dust.getId();

            Company company = new Company();
            company.setCompanyName("ООО Тест");
            RegisterExaminations prelim = new RegisterExaminations();
            prelim.setPeriodic(false);
            RegisterExaminations periodic = new RegisterExaminations();
            periodic.setPeriodic(true);
            periodic.setRegisterName("Периодический");
            // Both registers are attached to the company and stored with it, so their ids are read
            // only after the company save.
            for (RegisterExaminations r : List.of(prelim, periodic)) {
                r.setCompany(company);
                r.setDateCreate(new Date());
                company.getRegistersExaminations().add(r);
            }
            ExaminationDao.saveOrUpdateEntity(company);
            prelimId = prelim.getId();
            periodicId = periodic.getId();
            HibernateUtil.closeSession();

            frame = new JFrame();
            // Records every action; for 14 it mirrors the program by showing the selected
            // examination in examPanel.
            panel = new ExaminationListPanel(frame, o -> {
                actions.add(o);
                // as MainController2 does for 14: the examination panel shows the selected row
                if (Integer.valueOf(14).equals(o)) {
                    examPanel.setExamination(panel.getSelectedExamination());
                }
            });
            // examPanel is never added to the frame; openExamination reads its exam and its study
            // table directly.
            examPanel = new ExaminationPanel(frame, o -> { }, new JButton());
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
    }

    // ---- jobs ----

    @Test
    void addWorkerToList() {
        // The register is shown first so that the new worker lands in the preliminary list.
        show(prelimId);
        RegisterExaminationDialog d = open(tip(panel, "Добавить работника"), RegisterExaminationDialog.class);
        click(tip(d, "Добавить"));
        fillPerson(d, "Кузнецов", 0, date(YEAR - 30));
        click(button(d, "Готово"));
        // Готово saves the person, and Далее appears only afterwards, so the test waits for it
        // before clicking.
        waitFor(() -> edt(() -> button(d, "Далее").isShowing()));
        click(button(d, "Далее"));
        gone(d);
        // 210 is the code this path leaves; personChecksWhenAddingAWorker reaches 220 through the
        // duplicate path instead.
        assertEquals(210, d.resultCode);
        Examination e = edt(() -> ExaminationDao.findExaminationById(d.examination.getId()));
        assertEquals("Кузнецов", e.getPerson().getSurname());
        assertEquals(prelimId, e.getRegisterExaminations().getId());
        assertEquals(ExaminationUtils2.PRELIMINARY.intValue, e.getTypeDirection());
        // After the dialog closes, the panel has the newly added examination's row selected.
        assertEquals(e.getId(), edt(() -> panel.table.getSelectedTableRow().getId()));
    }

    @Test
    void editPassportRecounts() {
        // Born 30 years back and given the dust factor, the worker is below the over-40 limit, so
        // there is no surgeon yet.
        Examination e = exam(prelimId, "Орлов", 0, YEAR - 30, dustId);
        assertFalse(specs(e.getId()).contains("хирург"));
        select(e);
        PersonSelectionDialog d = open(tip(panel, "Редактировать паспортные данные"), PersonSelectionDialog.class);
        // With the birthday on 10 January, YEAR - 60 gives an age of 59 before that day and 60
        // from it, hence the >= 59 check below; passing 40 brings in the surgeon.
        run(() -> ((SDataTextField) named(d, "DATE_BIRTH")).setDateValue(date(YEAR - 60)));
        click(button(d, "Готово"));
        gone(d);
        assertTrue(d.periodic);
        assertTrue(specs(e.getId()).contains("хирург"));
        assertTrue(edt(() -> ExaminationDao.findExaminationById(e.getId()).getAge()) >= 59);
    }

    @Test
    void moveWorkerToAnotherList() {
        Examination e = exam(prelimId, "Лебедев", 0, YEAR - 30);
        select(e);
        CompanyPickerDialog d = open(tip(panel, "Перенести работника в другой список"), CompanyPickerDialog.class);
        // The dialog holds the companies table and the lists table; the lists table is the other
        // PanelGradualTable.
        PanelGradualTable lists = find(d, PanelGradualTable.class, t -> t != d.companiesTable);
        // Waits for the company's two registers to load and for one to be preselected before
        // choosing the periodic one.
        waitFor(() -> edt(() -> lists.getSelectedRow() != -1 && lists.getObjectTableModel().getList().size() == 2));
        run(() -> lists.setSelectedRow(new RegisterExaminationsForTable(ExaminationDao.findRegisterExaminationsById(periodicId), null)));
        click(button(d, "Готово"));
        gone(d);
        Examination moved = edt(() -> ExaminationDao.findExaminationById(e.getId()));
        assertEquals(periodicId, moved.getRegisterExaminations().getId());
        // Moving to a periodic register also switches the direction type to periodic.
        assertEquals(ExaminationUtils2.PERIODIC.intValue, moved.getTypeDirection());
        assertEquals(20, panel.status);
    }

    @Test
    void removeAndRestoreWorker() {
        Examination e = exam(prelimId, "Соколов", 0, YEAR - 30);
        select(e);
        click(tip(panel, "Удалить работника из списка"));
        answer("Запись будет удалена", "Да");
        // The row leaves the list once the worker is marked deleted; findExaminationById then
        // returns null while findAnyExaminationById still finds it.
        waitFor(() -> !rowIds().contains(e.getId()));
        assertTrue(edt(() -> ExaminationDao.findAnyExaminationById(e.getId()).getDeleted()));
        assertNull(edt(() -> ExaminationDao.findExaminationById(e.getId())));

        // Shows deleted workers so that the deleted row can be selected again.
        click(find(panel, AbstractButton.class, b -> "Показывать удаленных пациентов".equals(b.getText())));
        select(e);
        // a deleted worker can only be restored
        assertFalse(edt(() -> tip(panel, "Добавить/редактировать направление").isEnabled()));
        click(tip(panel, "Восстановить"));
        waitFor(() -> edt(() -> !ExaminationDao.findAnyExaminationById(e.getId()).getDeleted()));
        // Turning the filter back off leaves the list as the other tests expect it.
        click(find(panel, AbstractButton.class, b -> "Показывать удаленных пациентов".equals(b.getText())));
    }

    @Test
    void directionForSeveralWorkers() {
        // A woman of 30 and a man of 55 share one direction, so each limitation applies to only
        // one of them.
        Examination woman = exam(prelimId, "Зайцева", 1, YEAR - 30);
        Examination man = exam(prelimId, "Волков", 0, YEAR - 55);
        select(woman, man);
        ExaminationDialog d = open(tip(panel, "Добавить/редактировать направление"), ExaminationDialog.class);
        // a code typed over the selected one replaces it (the shipped factors, uncoded in the tests, get codes meanwhile)
        TestHome.sql("UPDATE FACTORS SET FACTOR_ID = 'x' WHERE FACTOR_ID IS NULL");
        FactorSearchDialog f = open(tip(d, "Добавить"), FactorSearchDialog.class);
        // The code field is told apart from the other text fields by its DocumentFilter.
        JTextField code = find(f, JTextField.class, t -> ((AbstractDocument) t.getDocument()).getDocumentFilter() != null);
        try {
            run(() -> {
                code.setText("91.1");
                code.selectAll();
                code.replaceSelection("91.2");
            });
            assertEquals("91.2", edt(code::getText));
            run(() -> code.setText(""));
        } finally {
            TestHome.sql("UPDATE FACTORS SET FACTOR_ID = NULL WHERE FACTOR_ID = 'x'");
        }
        PanelWithTable factors = find(f, PanelWithTable.class, t -> true);
        // The field is emptied first, and this waits until at least the two test factors are
        // listed.
        waitFor(() -> edt(() -> factors.getObjectTableModel().getList().size() >= 2));
        run(() -> {
            factors.setSelectedRows(List.of(new FactorForTable(ExaminationDao.findFactorById(noiseId)),
                    new FactorForTable(ExaminationDao.findFactorById(dustId))));
            // Profession and subdivision are set in the direction dialog while the factor dialog
            // is still open.
            find(d, AutoCompleteComboBox.class, c -> "PROFESSION".equals(c.getName())).setText("Сварщик");
            find(d, AutoCompleteComboBox.class, c -> "SUBDIVISION".equals(c.getName())).setText("Цех 1");
        });
        click(button(f, "Готово"));
        gone(f);
        click(button(d, "Готово"));
        gone(d);
        assertTrue(d.saved);
        for (Examination e : List.of(woman, man)) {
            Examination saved = edt(() -> ExaminationDao.findExaminationById(e.getId()));
            assertEquals("Сварщик", saved.getProfession());
            assertEquals("Цех 1", saved.getSubdivision());
            // Only the two chosen factors are stored, yet the ECG of the general factor still
            // appears among the three studies.
            assertEquals(2, edt(() -> ExaminationDao.findExaminationById(e.getId()).getFactors().size()));
            assertEquals(List.of("Аудиометрия (тест)", "Спирометрия (тест)", "ЭКГ (тест)"), studies(e.getId()));
        }
        // The woman, 30, gets the gynaecologist but not the surgeon; the man, 55, gets the surgeon
        // but not the gynaecologist; both get the ENT specialist and the therapist.
        assertEquals(List.of("акушер-гинеколог", "оториноларинголог", "терапевт"), specs(woman.getId()));
        assertEquals(List.of("оториноларинголог", "терапевт", "хирург"), specs(man.getId()));
    }

    @Test
    void directionFromExistingOne() {
        // exam gives the source the profession Сварщик along with the noise factor; the target has
        // no direction.
        Examination source = exam(prelimId, "Морозов", 0, YEAR - 30, noiseId);
        Examination target = exam(prelimId, "Новиков", 0, YEAR - 30);
        select(target);
        CreateDirectionDialog d = open(tip(panel, "Создать направление на основе существующего"), CreateDirectionDialog.class);
        PanelGradualTable rows = find(d, PanelGradualTable.class, t -> true);
        // the surname is found whatever the case typed
        run(() -> {
            JTextField search = find(d, JTextField.class, t -> true);
            search.setText("Мороз");
            // setText fires no key listener, so a key release is dispatched by hand to start the
            // search.
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, 'з'));
        });
        // Waits until the search leaves exactly one row, the source worker; Мороз matches only
        // Морозов among these workers.
        waitFor(() -> edt(() -> rows.getObjectTableModel().getList().stream().map(TableRow::getId).collect(Collectors.toList()))
                .equals(List.of(source.getId())));
        run(() -> {
            rows.setSelectedRow(rows.getObjectTableModel().getList().stream()
                    .filter(r -> r.getId().equals(source.getId())).findFirst().get());
        });
        click(button(d, "\u041e\u041a"));
        gone(d);
        Examination copied = edt(() -> ExaminationDao.findExaminationById(target.getId()));
        assertEquals("Сварщик", copied.getProfession());
        // A copied noise direction for a man of 30: ENT specialist and therapist, no
        // gynaecologist.
        assertEquals(List.of("оториноларинголог", "терапевт"), specs(target.getId()));
    }

    @Test
    void openExamination() {
        Examination none = exam(prelimId, "Павлов", 0, YEAR - 30);
        select(none);
        click(tip(panel, "Открыть медосмотр"));
        // With no factors, exam builds no direction, so opening is refused with this message.
        answer("Нет направления на медицинский осмотр", null);

        Examination e = exam(prelimId, "Семенов", 0, YEAR - 30, dustId);
        select(e);
        actions.clear();
        click(tip(panel, "Открыть медосмотр"));
        waitFor(() -> edt(() -> examPanel.exam != null && e.getId().equals(examPanel.exam.getId())));
        // Opening sends exactly one action, 14, which the setUp callback turns into examPanel
        // showing the examination.
        assertEquals(List.of(14), actions);
        // Two studies: spirometry from the dust factor and the ECG from the general factor.
        waitFor(() -> edt(() -> examPanel.studyTable.getObjectTableModel().getList().size() == 2));
    }

    @Test
    void deleteExamination() {
        Examination e = exam(prelimId, "Егоров", 0, YEAR - 30, dustId);
        // Gives the examination a number and an issue date, so that deleting it has something to
        // clear.
        run(() -> {
            Examination x = ExaminationDao.findExaminationById(e.getId());
            x.setNumberSt("5001");
            x.setNumber(5001);
            x.setDateIssued(new Date());
            ExaminationDao.saveExamination(x);
        });
        select(e);
        click(tip(panel, "Удалить медосмотр"));
        // Deleting an examination without results clears the text number, the numeric number and
        // the issue date together.
        waitFor(() -> edt(() -> ExaminationDao.findExaminationById(e.getId()).getNumberSt() == null));
        Examination cleared = edt(() -> ExaminationDao.findExaminationById(e.getId()));
        assertNull(cleared.getNumber());
        assertNull(cleared.getDateIssued());

        // an examination with results keeps its number
        run(() -> {
            Examination x = ExaminationDao.findExaminationById(e.getId());
            x.setNumberSt("5002");
            // With a give date set, deletion is refused below; the row and the button states are
            // refreshed because the change is made outside the panel.
            x.setDateGive(new Date());
            ExaminationDao.saveExamination(x);
            panel.refreshSelectedRow();
            panel.updateButtonStates();
        });
        click(tip(panel, "Удалить медосмотр"));
        answer("Удаление невозможно", null);
        assertEquals("5002", edt(() -> ExaminationDao.findExaminationById(e.getId()).getNumberSt()));
    }

    @Test
    void reasonPeriodicNotPassed() {
        Examination e = exam(periodicId, "Федоров", 0, YEAR - 30, dustId);
        select(e);
        PassageReasonDialog d = open(tip(panel, "Причина непрохождения медосмотра"), PassageReasonDialog.class);
        // Index 3 of the reason list is stored as nonPassage 3 and shown in column 6 as text
        // containing увольнение.
        run(() -> d.reasonComboBox.setSelectedIndex(3));
        // The OK button is matched whether its letters are Latin or Cyrillic.
        click(find(d, JButton.class, b -> b.getText().matches("[OО][KК]")));
        gone(d);
        assertEquals(3, edt(() -> ExaminationDao.findExaminationById(e.getId()).getNonPassage()));
        assertTrue(edt(() -> panel.table.getSelectedTableRow().getColumnValue(6)).toString().contains("увольнение"));
    }

    @Test
    void invoiceForOneExamination() throws Exception {
        Examination e = exam(prelimId, "Никитин", 0, YEAR - 30, dustId);
        select(e);
        InvoiceDialog d = open(tip(panel, "Счет на оплату"), InvoiceDialog.class);
        // Therapist 500 plus spirometry 150.5 gives 650,5, written with a decimal comma.
        assertTrue(texts(d).contains("650,5 руб."));
        click(button(d, "Печать"));
        // The print preview is the dialog that holds a Закрыть button.
        JDialog preview = waitWindow(JDialog.class, w -> button(w, "Закрыть") != null);
        String shown = texts(preview);
        for (String text : List.of("Осмотр специалиста: терапевт", "Исследование: Спирометрия (тест)", "150,5",
                "Всего наименований 3 на сумму 650,5", "Шестьсот пятьдесят рублей 50 копеек")) {
            assertTrue(shown.contains(text), text);
        }
        click(button(preview, "Закрыть"));
        gone(preview);

        // The export file goes into the test folder, named by the examination id.
        File xls = new File(TestHome.prepare(), "invoice-" + e.getId() + ".xls");
        click(button(d, "Экспорт в Excel"));
        JFileChooser chooser = find(waitWindow(JDialog.class, w -> find(w, JFileChooser.class, c -> true) != null),
                JFileChooser.class, c -> true);
        run(() -> {
            chooser.setSelectedFile(xls);
            chooser.approveSelection();
        });
        // The confirmation after the export is dismissed with Отмена before the file is read.
        answer("Данные экспортированы", "Отмена");
        Workbook book = Workbook.getWorkbook(xls);
        StringBuilder all = new StringBuilder();
        for (int r = 0; r < book.getSheet(0).getRows(); r++) {
            for (jxl.Cell c : book.getSheet(0).getRow(r)) {
                // Non-breaking spaces become plain spaces so that the amounts match the expected
                // text.
                all.append(c.getContents().replace('\u00a0', ' ')).append('|');
            }
        }
        for (String text : List.of("Осмотр специалиста: терапевт", "Исследование: Спирометрия (тест)", "150,5", "650,5")) {
            assertTrue(all.toString().contains(text), text);
        }
        click(button(d, "\u041e\u041a"));
        gone(d);
    }

    /** Several directions with different factors, only profession and subdivision changed: each keeps its own factors. */
    @Test
    void severalDirectionsKeepTheirFactors() {
        // Гусев has noise and dust, Титов noise only; editing both together must not give either
        // one the other's factors.
        Examination two = exam(prelimId, "Гусев", 0, YEAR - 30, noiseId, dustId);
        Examination one = exam(prelimId, "Титов", 0, YEAR - 30, noiseId);
        select(two, one);
        ExaminationDialog d = open(tip(panel, "Добавить/редактировать направление"), ExaminationDialog.class);
        run(() -> {
            find(d, AutoCompleteComboBox.class, c -> "PROFESSION".equals(c.getName())).setSelectedItem("Токарь");
            find(d, AutoCompleteComboBox.class, c -> "SUBDIVISION".equals(c.getName())).setSelectedItem("Цех 2");
        });
        click(button(d, "Готово"));
        gone(d);
        assertEquals("Токарь", edt(() -> ExaminationDao.findExaminationById(one.getId()).getProfession()));
        assertEquals(2, edt(() -> ExaminationDao.findExaminationById(two.getId()).getFactors().size()));
        assertEquals(1, edt(() -> ExaminationDao.findExaminationById(one.getId()).getFactors().size()));
    }

    // ---- rules and error paths ----

    @Test
    void personChecksWhenAddingAWorker() {
        // Born 40 years back; this person's surname and birth date are reused below to trigger the
        // duplicate check.
        Examination existing = exam(prelimId, "Дубов", 0, YEAR - 40);
        // a selected row is cleared by the reload that shows the chosen examination
        select(existing);
        RegisterExaminationDialog d = open(tip(panel, "Добавить работника"), RegisterExaminationDialog.class);
        click(tip(d, "Добавить"));
        // An empty surname is refused first.
        fillPerson(d, "", 0, date(YEAR - 20));
        click(button(d, "Готово"));
        answer("не введена фамилия", null);
        // The birth date is read back from the database so that it equals the stored one exactly.
        Date birth = edt(() -> ExaminationDao.findExaminationById(existing.getId()).getPerson().getDateBirth());
        fillPerson(d, "Дубов", 0, birth);
        click(button(d, "Готово"));
        answer("уже есть в базе данных", null);
        // Going back asks whether to save the edited person; Нет discards it.
        click(button(d, "Назад"));
        answer("Сохранить изменения", "Нет");

        // the same person again: the unfinished examination is offered instead
        PanelWithTable persons = find(d, PanelWithTable.class, t -> true);
        PersonForTable row = edt(() -> new PersonForTable(ExaminationDao.findExaminationById(existing.getId()).getPerson()));
        waitFor(() -> edt(() -> persons.getObjectTableModel().getList().contains(row)));
        run(() -> persons.setSelectedRow(row));
        // Choosing a person who already has an unfinished examination opens the duplicate dialog
        // instead of moving on.
        DuplicateExaminationDialog dup = open(button(d, "Далее"), DuplicateExaminationDialog.class);
        PanelWithTable exams = find(dup, PanelWithTable.class, t -> true);
        run(() -> exams.setSelectedRow(exams.getObjectTableModel().getList().get(0)));
        click(find(dup, JButton.class, b -> b.getText().startsWith("Перейти")));
        gone(d);
        // 220 is the code this path leaves, and the panel then selects the existing examination.
        assertEquals(220, d.resultCode);
        waitFor(() -> edt(() -> panel.table.getSelectedTableRow() != null
                && existing.getId().equals(panel.table.getSelectedTableRow().getId())));
    }

    // ---- data through the program's DAO ----

    static Factor factor(String code, String name) {
        // Saves a factor with the given code and description; the HTML description is the same
        // text.
        Factor f = new Factor();
        f.setFactorId(code);
        f.setFactorDescript(name);
        f.setFactorDescriptHtml(name);
        f.setAltExam("");
        f.setPeriodicity("1");
        ExaminationDao.saveOrUpdateEntity(f);
        return f;
    }

    /**
     * Links an existing specialist, looked up by id, to the factor.
     */
    static FactorSpec spec(Factor f, int specialistId) {
        FactorSpec s = new FactorSpec();
        s.setFactor(f);
        s.setSpecialist(ExaminationDao.findSpecialistById(specialistId));
        ExaminationDao.saveOrUpdateEntity(s);
        return s;
    }

    /**
     * Saves the study, with a null cost when it is not priced, then links it to the factor.
     */
    static FactorStudy study(Factor f, String name, Float cost) {
        Study st = new Study();
        st.setStudy(name);
        st.setCost(cost);
        ExaminationDao.saveOrUpdateEntity(st);
        FactorStudy s = new FactorStudy();
        s.setFactor(f);
        s.setStudy(st);
        ExaminationDao.saveOrUpdateEntity(s);
        return s;
    }

    /**
     * Limits the spec's specialist on its factor by code, pointing at the spare study.
     */
    static void limit(FactorSpec spec, FactorStudy spare, int code) {
        ExamLimitation l = new ExamLimitation();
        l.setFactorSpec(spec);
        l.setSpec(spec.getSpecialist());
        l.setFactorStudy(spare);
        l.setStudy(spare.getStudy());
        l.setLimitName(code);
        ExaminationDao.saveOrUpdateEntity(l);
    }

    /** A worker added to a list as RegisterExaminationDialog does, with a direction as ExaminationDialog saves it. */
    static Examination exam(int registerId, String surname, int sex, int birthYear, Integer... factorIds) {
        // Runs on the event thread and closes the session at the end; tests reload the examination
        // by id through the DAO rather than reading state from this object.
        return edt(() -> {
            Person p = new Person();
            p.setSurname(surname);
            p.setName("Тест");
            p.setSex(sex);
            p.setDateBirth(date(birthYear));
            p.setPassportSer("6905");
            // The passport number follows the birth year: 1995 gives 11995.
            p.setPassportNum("1" + birthYear);
            ExaminationDao.saveOrUpdateEntity(p);
            RegisterExaminations r = ExaminationDao.findRegisterExaminationsById(registerId);
            Examination e = new Examination();
            e.setPerson(p);
            e.setDateEnter(new Date());
            e.setRegisterExaminations(r);
            e.setClient(CurrentClient.getInstance().getClient());
            // The direction type follows the register: periodic registers get PERIODIC, all others
            // PRELIMINARY.
            e.setTypeDirection(r.getPeriodic() ? ExaminationUtils2.PERIODIC.intValue : ExaminationUtils2.PRELIMINARY.intValue);
            e.setAge(ExaminationUtils2.getExamineeAge(e));
            // Saved once before the factors, so it has an id for them to refer to.
            ExaminationDao.saveExamination(e);
            for (Integer id : factorIds) {
                ExaminationFactor f = new ExaminationFactor();
                f.setFactor(ExaminationDao.findFactorById(id));
                f.setExamination(e);
                ExaminationDao.saveOrUpdateEntity(f);
                e.getFactors().add(f);
            }
            // Without factors no builder runs and no profession is set, and openExamination relies
            // on that for its worker without a direction.
            if (factorIds.length > 0) {
                e.setProfession("Сварщик");
                new ExaminationBuilder(e).save();
                ExaminationDao.saveExamination(e);
            }
            HibernateUtil.closeSession();
            return e;
        });
    }

    /**
     * Names are trimmed and sorted, so comparisons with List.of ignore stored order and padding.
     */
    static List<String> specs(int examId) {
        return edt(() -> ExaminationDao.findExaminationById(examId).getListPersonSpec().stream()
                .map(x -> x.getSpecName().trim()).sorted().collect(Collectors.toList()));
    }

    static List<String> studies(int examId) {
        return edt(() -> ExaminationDao.findExaminationById(examId).getListPersonStudy().stream()
                .map(x -> x.getStudyName().trim()).sorted().collect(Collectors.toList()));
    }

    static Date date(int year) {
        Calendar c = Calendar.getInstance();
        // 10 January at midnight with milliseconds zeroed, so two dates for the same year compare
        // equal.
        c.set(year, Calendar.JANUARY, 10, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    // ---- driving the panel ----

    /** The list view on a register, reloaded as "Выбрать список" leaves it. */
    static void show(int registerId) {
        // Rows may arrive after this returns; select waits for them.
        run(() -> panel.selectRegister(ExaminationDao.findRegisterExaminationsById(registerId)));
    }

    static void select(Examination... exams) {
        // findAnyExaminationById, so a deleted worker's register is still found.
        int registerId = edt(() -> ExaminationDao.findAnyExaminationById(exams[0].getId()).getRegisterExaminations().getId());
        // The list is reloaded only when another register is shown or the first worker is missing
        // from its rows.
        if (panel.getCurrentRegister() == null || panel.getCurrentRegister().getId() != registerId
                || !rowIds().contains(exams[0].getId())) {
            show(registerId);
        }
        List<Integer> ids = java.util.Arrays.stream(exams).map(Examination::getId).collect(Collectors.toList());
        // Waits until every wanted row is listed, then selects them all in one call.
        waitFor(() -> rowIds().containsAll(ids));
        run(() -> {
            panel.table.setSelectedRows(panel.table.getObjectTableModel().getList().stream()
                    .filter(r -> ids.contains(r.getId())).collect(Collectors.toList()));
        });
    }

    static List<Integer> rowIds() {
        return edt(() -> panel.table.getObjectTableModel().getList().stream().map(TableRow::getId).collect(Collectors.toList()));
    }

    static void fillPerson(Container c, String surname, int sex, Date birth) {
        // Fields are found by component name among showing components only; sex is the combo index
        // the tests pass, 0 or 1.
        run(() -> {
            ((JTextComponent) named(c, "SURNAME")).setText(surname);
            ((JTextComponent) named(c, "NAME")).setText("Тест");
            ((JComboBox<?>) named(c, "SEX")).setSelectedIndex(sex);
            ((SDataTextField) named(c, "DATE_BIRTH")).setDateValue(birth);
            ((JTextComponent) named(c, "PASSPORT_SER")).setText("6905");
            ((JTextComponent) named(c, "PASSPORT_NUM")).setText("123456");
        });
    }

    // ---- Swing helpers ----

    /** Clicks later on the event thread, so a modal dialog the click opens does not block the test. */

    /** Waits for the message box that says text and presses the button named answer (null: its only one). */
    static void answer(String text, String answer) {
        JDialog box = waitWindow(JDialog.class, w -> {
            JOptionPane pane = find(w, JOptionPane.class, p -> true);
            return pane != null && String.valueOf(pane.getMessage()).contains(text);
        });
        // With answer null, the first JButton in the box is pressed.
        click(answer == null ? find(box, JButton.class, b -> true) : button(box, answer));
        gone(box);
    }

    static Component named(Container c, String name) {
        // Only showing components count, so a hidden field with the same name is skipped.
        return find(c, JComponent.class, x -> name.equals(x.getName()) && x.isShowing());
    }

    /** Every label, text field and table cell of a window, as one text. */
    static String texts(Container root) {
        return edt(() -> {
            StringBuilder sb = new StringBuilder();
            collect(root, sb);
            // Non-breaking spaces become plain ones so that amounts such as 650,5 match.
            return sb.toString().replace('\u00a0', ' ');
        });
    }

    /**
     * Appends each label, text component and table cell followed by '|', then descends into every
     * container, tables included.
     */
    static void collect(Container root, StringBuilder sb) {
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel) {
                sb.append(((JLabel) c).getText()).append('|');
            } else if (c instanceof JTextComponent) {
                sb.append(((JTextComponent) c).getText()).append('|');
            } else if (c instanceof JTable) {
                JTable t = (JTable) c;
                for (int r = 0; r < t.getRowCount(); r++) {
                    for (int col = 0; col < t.getColumnCount(); col++) {
                        sb.append(t.getValueAt(r, col)).append('|');
                    }
                }
            }
            if (c instanceof Container) {
                collect((Container) c, sb);
            }
        }
    }
}

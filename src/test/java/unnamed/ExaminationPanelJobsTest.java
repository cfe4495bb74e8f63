/*
 * Drives ExaminationPanel inside a visible JFrame the way a user would, and checks both the panel
 * and what a fresh session reads back. prepare seeds one company and register, a general factor
 * "0" with the seven named studies, factors 4.1 and 1.2, a disease and a service, then builds the
 * panel on the event thread. Each test makes its own direction with newExam, opens it, and fills
 * fields or dialogs through reflection on private fields. All Swing access from the test thread
 * goes through on and edt, while buttons that open modal dialogs are pressed with later, and
 * window, answer and until poll until those dialogs appear or close. panel, saveButton, register
 * and the factors are static and shared by all tests; closeLeftovers disposes dialogs left open,
 * restores the admin client and fails on any exception thrown on the event thread.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examinations302.entities.*;
import examinations302.entities.forTable.PersonStudyForTable;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.hibernate.Session;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.medsoftpro.util.LblScrollPanel;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Jobs of the examination panel, built as MainController2 builds it, on a direction
 * made as the list panel makes one. The seeded studies and factors carry no names, so the test
 * data has its own: the study dialogs are chosen by these study names.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class ExaminationPanelJobsTest {

    /**
     * Each name becomes a Study under operator 16 linked to the general factor, so every direction
     * gets all seven. Only the last one receives a print blank and is marked for printing.
     */
    static final String[] STUDIES = {"измерение артериального давления", "глюкоза крови", "холестерин крови",
        "клинический анализ мочи", "абсолютный сердечно-сосудистый риск", "расчет индекса массы тела", "общий анализ крови"};
    static JButton saveButton;
    static ExaminationPanel panel;
    static RegisterExaminations register;
    static Factor heights;
    static Factor noise;
    static Client admin;
    /**
     * This list is filled by the uncaught-exception handler on the event thread and read on the
     * test thread, hence a concurrent list.
     */
    static final List<Throwable> EDT_ERRORS = new java.util.concurrent.CopyOnWriteArrayList<>();

    @BeforeAll
    static void prepare() throws Exception {
        TestHome.prepare();
        // Exceptions thrown inside invokeLater tasks reach this handler. Without it they would
        // only be logged, and a broken dialog would show up as a timeout.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> EDT_ERRORS.add(e));
        Session s = HibernateUtil.openSession();
        s.beginTransaction();
        Company c = new Company();
        c.setCompanyName("ООО Ромашка");
        s.save(c);
        register = new RegisterExaminations();
        register.setCompany(c);
        register.setRegisterName("Список 1");
        register.setPeriodic(false);
        s.save(register);
        // The general factor carries two specialists, factor 4.1 one more, and factor 1.2 none. So
        // noise alone gives 2 specialist rows, and heights plus noise give 3.
        Factor general = factor(s, "0", "общий", 229376, 229377);
        for (String name : STUDIES) {
            Study st = new Study();
            st.setStudy(name);
            st.setSpecOperator(s.get(SpecOperator.class, 16));
            s.save(st);
            FactorStudy fs = new FactorStudy();
            fs.setFactor(general);
            fs.setStudy(st);
            s.save(fs);
            if (name.equals("общий анализ крови")) {
                PrintBlank pb = new PrintBlank();
                pb.setBlankName("ОАК");
                pb.setBlankTitle("");
                pb.setBlockSize(1);
                pb.setFileName("KAK.udx");
                pb.setPriority(10);
                s.save(pb);
                st.setPrintBlank(pb);
                st.setIncludePrint(true);
            }
        }
        // Factor 1.2 has no specialists but owns the coded disease that the contraindication tests
        // expect.
        heights = factor(s, "4.1", "Работы на высоте", 229378);
        noise = factor(s, "1.2", "Шум");
        Disorders d = new Disorders();
        d.setCodeDiagnosis("H65-H75");
        d.setDisease("Хронические болезни среднего уха");
        s.save(d);
        FactorDisease fd = new FactorDisease();
        fd.setFactor(noise);
        fd.setDisease(d);
        s.save(fd);
        AdditionalService as = new AdditionalService();
        as.setServiceName("Справка для бассейна");
        as.setCost(150f);
        s.save(as);
        s.getTransaction().commit();
        HibernateUtil.closeSession();
        // admin is kept so each test can restore the logged-in client after switching to a reader
        // or a specialist. The no-op lambda ignores whatever the panel reports through it.
        on(() -> {
            admin = CurrentClient.getInstance().getClient();
            JFrame frame = new JFrame();
            saveButton = new JButton();
            panel = new ExaminationPanel(frame, o -> { }, saveButton);
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**
     * Saves a factor with an empty altExam and one FactorSpec per specialist id. It runs inside
     * the caller's transaction, and the caller commits.
     */
    static Factor factor(Session s, String code, String name, int... specialists) {
        Factor f = new Factor();
        f.setFactorId(code);
        f.setFactorDescript(name);
        f.setAltExam("");
        s.save(f);
        for (int id : specialists) {
            FactorSpec fs = new FactorSpec();
            fs.setFactor(f);
            fs.setSpecialist(s.get(Specialist.class, id));
            s.save(fs);
        }
        return f;
    }

    /** A direction as the list panel makes one: a man of 56, factors 4.1 and 1.2, the built lists. */
    static int newExam(Factor... factors) {
        // Person, examination and factor links are committed first. ExaminationBuilder then adds
        // the specialist and study lists, and saveExamination stores them. The session is closed
        // so the test opens the examination fresh.
        Session s = HibernateUtil.openSession();
        s.beginTransaction();
        Person p = new Person();
        p.setSurname("Иванов");
        p.setName("Иван");
        p.setSex(0);
        p.setDateBirth(yearsAgo(56));
        s.save(p);
        Examination e = new Examination();
        e.setPerson(p);
        e.setDateEnter(new Date());
        e.setRegisterExaminations(register);
        e.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);
        e.setProfession("слесарь");
        e.setSubdivision("Цех 1");
        s.save(e);
        // Called with no arguments, the direction gets factors 4.1 and 1.2.
        for (Factor f : factors.length == 0 ? new Factor[] {heights, noise} : factors) {
            ExaminationFactor ef = new ExaminationFactor();
            ef.setExamination(e);
            // The shared factor objects come from the closed prepare session, so each is read
            // again in this session before it is linked.
            ef.setFactor(s.get(Factor.class, f.getId()));
            s.save(ef);
            e.getFactors().add(ef);
        }
        s.getTransaction().commit();
        new ExaminationBuilder(e).save();
        ExaminationDao.saveExamination(e);
        HibernateUtil.closeSession();
        return e.getId();
    }

    /**
     * The extra month puts the birthday safely in the past. For example, 56 years and a month ago
     * always counts as a full 56, whatever today's date is.
     */
    static Date yearsAgo(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.MONTH, -1);
        return c.getTime();
    }

    /** Opens the examination as code 14 does: the row's examination, read on the event thread. */
    static void open(int id) throws Exception {
        // The examination is loaded and handed to the panel on the event thread, so the panel's
        // lazy lists are read there.
        on(() -> panel.setExamination(ExaminationDao.findExaminationById(id)));
    }

    /** The stored examination, read in a new session. */
    static Examination stored(int id) {
        // Closing the current session first makes the lookup read the database instead of an
        // entity the panel has already loaded.
        HibernateUtil.closeSession();
        return ExaminationDao.findExaminationById(id);
    }

    @AfterEach
    void closeLeftovers() throws Exception {
        on(() -> {
            // A test that fails with a dialog still open would otherwise let the next test's
            // window lookup find that stale dialog.
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
            CurrentClient.getInstance().setClient(admin);
        });
        // Comparing with an empty list makes a failure print the collected exceptions.
        assertEquals(List.of(), EDT_ERRORS, "exceptions on the event thread");
    }

    @Test
    void fillInSaveAndReopen() throws Exception {
        int id = newExam();
        open(id);
        // Loading an examination must not count as a change, so the save button starts disabled.
        assertFalse(saveButton.isEnabled());
        on(() -> {
            tf("numberField").setText("501");
            date("dateIssuedField").setValue("01.02.2025");
            combo("healthGroupCombo").setSelectedIndex(1);
            combo("resultTypeCombo").setSelectedIndex(0);
            tf("profPathologyField").setText("Петров П.П.");
            date("dateGiveField").setValue("10.02.2025");
            date("nextExamDateField").setValue("01.02.2026");
            tf("rehabilitationArea").setText("Соблюдение диеты");
            this.<JList<?>>field("recommendationList").setSelectedIndices(new int[] {1, 4});
        });
        assertTrue(saveButton.isEnabled());
        // save runs on the event thread, returns true on success and disables the button again.
        assertTrue(edt(() -> panel.save()));
        assertFalse(saveButton.isEnabled());
        Examination e = stored(id);
        assertEquals("501", e.getNumberSt());
        // The typed number is stored both as text and as the parsed integer.
        assertEquals(501, e.getNumber());
        assertEquals("Петров П.П.", e.getProfpatolog());
        on(HibernateUtil::closeSession);
        open(id);
        on(() -> {
            assertEquals("501", tf("numberField").getText());
            assertEquals("01.02.2025", tf("dateIssuedField").getText());
            assertEquals("10.02.2025", tf("dateGiveField").getText());
            assertEquals("01.02.2026", tf("nextExamDateField").getText());
            assertEquals(1, combo("healthGroupCombo").getSelectedIndex());
            assertEquals(0, combo("resultTypeCombo").getSelectedIndex());
            assertEquals("Соблюдение диеты", tf("rehabilitationArea").getText());
            JList<?> list = field("recommendationList");
            assertTrue(list.isSelectedIndex(1) && list.isSelectedIndex(4) && !list.isSelectedIndex(0));
        });
        // Reopening fills every field back from the stored values without enabling the save
        // button.
        assertFalse(saveButton.isEnabled());
    }

    @Test
    void specialistResultWithIcdSearchAndClear() throws Exception {
        int id = newExam();
        open(id);
        select("specialistTable", "терапевт");
        press(panel, "editSpecialistButton");
        DiagnosisDialog d = window(DiagnosisDialog.class);
        // The date and result type are set, then a diagnosis row is added and its code cell put
        // into editing, so its editor holds the button that opens the search.
        JTable codes = edt(() -> {
            d.dateField.setValue("05.02.2025");
            this.<JComboBox<?>>field(d, "resultTypeCombo").setSelectedIndex(0);
            d.addDiagnosisRow();
            JTable t = d.diagnosisTable.getTable();
            t.changeSelection(0, 0, false, false);
            t.editCellAt(0, 0);
            return t;
        });
        // The search dialog is modal, so the editor's button is clicked later and the test waits
        // for the dialog instead.
        later(() -> ((JButton) find((Container) codes.getEditorComponent(), c -> c instanceof JButton)).doClick());
        DiagnosisSearchDialog search = window(DiagnosisSearchDialog.class);
        on(() -> {
            this.<JTextComponent>field(search, "searchField").setText("вирус не");
            this.<JButton>field(search, "searchButton").doClick();
            JTable found = this.<PanelWithTable>field(search, "table").getTable();
            // The text "вирус не" must match exactly one diagnosis in the shipped catalogue, which
            // yields code U07.2.
            assertEquals(1, found.getRowCount());
            found.setRowSelectionInterval(0, 0);
        });
        press(search, "okButton");
        // The code reaches the cell only after the search closes, and the editor is stopped
        // explicitly so the value is committed before OK.
        until(() -> !search.isShowing() && codes.getCellEditor() != null);
        on(() -> codes.getCellEditor().stopCellEditing());
        press(d, "okButton");
        until(() -> "U07.2".equals(rowOf("specialistTable", "терапевт").getColumnValue(3)));
        PersonSpec ps = storedSpec(id, "терапевт");
        // Result type index 0 is stored as FIT.
        assertEquals(ExaminationUtils2.FIT.intValue, ps.getResultType());
        assertEquals("U07.2", ps.getListDiagnosis().get(0).getDiagnosis());

        press(panel, "clearSpecialistButton");
        // Clearing asks for confirmation. After "Да", both the stored result type and the date
        // become null and the table shows an empty code.
        answer("Результат будет удален", "Да");
        until(() -> "".equals(rowOf("specialistTable", "терапевт").getColumnValue(3)));
        ps = storedSpec(id, "терапевт");
        assertNull(ps.getResultType());
        assertNull(ps.getDateResult());
    }

    @Test
    void studyDialogsAndComputedCardioRisk() throws Exception {
        int id = newExam();
        open(id);
        // pressure first: the risk is recounted, and stays blank while there is no cholesterol
        study("измерение артериального давления", PressureDialog.class, "S_PRESSURE", "160", "D_PRESSURE", "95");
        assertEquals("160/95 мм.рт.ст.", value(id, "измерение артериального давления"));
        assertNull(value(id, "абсолютный сердечно-сосудистый риск"));
        study("холестерин крови", GlucoseDialog.class, "VALUE", "6.4");
        assertEquals("6.4 ммоль/л", value(id, "холестерин крови"));
        // For the 56-year-old man, pressure 160 and cholesterol 6.4 as a non-smoker give 6, the
        // same value the calculator test checks directly.
        assertEquals("6%", value(id, "абсолютный сердечно-сосудистый риск"));
        study("глюкоза крови", GlucoseDialog.class, "VALUE", "5.1");
        assertEquals("5.1 ммоль/л", value(id, "глюкоза крови"));
        study("клинический анализ мочи", UrineAnalysisDialog.class, "TXT_QUANT", "100", "TXT_COLOR", "жёлтый",
                "TXT_REAC", "кислая", "TXT_GLU", "отр");
        assertEquals("количество 100 мл, цвет жёлтый, реакция кислая, глюкоза отр", value(id, "клинический анализ мочи"));
        study("расчет индекса массы тела", BodyMassDialog.class, "GROWTH", "180", "WEIGHT", "81");
        // The index is 81 / 1.80² = 81 / 3.24 = 25.0, and the displayed text may go on after that
        // value.
        assertTrue(value(id, "расчет индекса массы тела").startsWith("ИМТ: 25.0"));
        study("общий анализ крови", BloodTestDialog.class, "RESULT_VALUE", "Hb 140 г/л");
        assertEquals("Hb 140 г/л", value(id, "общий анализ крови"));
        // the urine values come back into their own fields
        select("studyTable", "клинический анализ мочи");
        press(panel, "editStudyButton");
        UrineAnalysisDialog urine = window(UrineAnalysisDialog.class);
        on(() -> {
            assertEquals("100", named(urine, "TXT_QUANT").getText());
            assertEquals("кислая", named(urine, "TXT_REAC").getText());
            assertEquals("отр", named(urine, "TXT_GLU").getText());
            urine.dispose();
        });
        // the risk dialog takes pressure and cholesterol from the other results; smoking is chosen
        select("studyTable", "абсолютный сердечно-сосудистый риск");
        press(panel, "editStudyButton");
        CardioRiskDialog risk = window(CardioRiskDialog.class);
        on(() -> {
            assertEquals("160", named(risk, "S_PRESSURE").getText());
            assertEquals("6", named(risk, "RISK").getText());
            this.<JComboBox<?>>field(risk, "smokeCombo").setSelectedIndex(1);
            // Choosing the second smoking entry recomputes the field at once, from 6 to 11, as in
            // the calculator test.
            assertEquals("11", named(risk, "RISK").getText());
        });
        press(risk, "okButton");
        until(() -> "11%".equals(rowOf("studyTable", "абсолютный сердечно-сосудистый риск").getColumnValue(2)));
        assertEquals("11%", value(id, "абсолютный сердечно-сосудистый риск"));
        select("studyTable", "глюкоза крови");
        press(panel, "clearStudyButton");
        answer("Результат будет удален", "Да");
        // A cleared study has no value in column 2, and the stored result is null.
        until(() -> rowOf("studyTable", "глюкоза крови").getColumnValue(2) == null);
        assertNull(value(id, "глюкоза крови"));
        // Study edits leave the panel with unsaved changes, so save stays enabled.
        assertTrue(saveButton.isEnabled());
    }

    @Test
    void addAndRemoveAdditionalService() throws Exception {
        int id = newExam();
        open(id);
        press(panel, "addServiceButton");
        AdditionalServicesDialog d = window(AdditionalServicesDialog.class);
        // The first row of the services dialog is taken, and the stored service must be the seeded
        // one with its name and cost.
        on(() -> this.<PanelWithTable>field(d, "servicesTable").getTable().setRowSelectionInterval(0, 0));
        press(d, "okButton");
        until(() -> table("serviceTable").getRowCount() == 1);
        PersonService service = stored(id).getListPersonService().get(0);
        assertEquals("Справка для бассейна", service.getServiceName());
        assertEquals(Float.valueOf(150f), service.getCost());
        on(() -> table("serviceTable").setRowSelectionInterval(0, 0));
        press(panel, "deleteServiceButton");
        // Deleting asks for confirmation, and the table and the stored list must both end up
        // empty.
        answer("Услуга будет удалена", "Да");
        until(() -> table("serviceTable").getRowCount() == 0);
        assertTrue(stored(id).getListPersonService().isEmpty());
    }

    @Test
    void factorsWithTemporaryAndPermanentContraindication() throws Exception {
        int id = newExam();
        open(id);
        // Result type index 1 makes the factors button open FactorsDialog for temporary
        // contraindications, and index 2 opens FactorsDialog2 for permanent ones.
        on(() -> combo("resultTypeCombo").setSelectedIndex(1));
        press(panel, "editFactorsButton");
        FactorsDialog temp = window(FactorsDialog.class);
        // A click in column 2 marks a row, here the first row in the temporary dialog and the
        // second in the permanent one. That leaves exactly one factor flagged each way.
        on(() -> clickCell(temp.factorsTable.getTable(), 0, 2));
        press(temp, "okButton");
        until(() -> !this.<JLabel>field("factorsDisplayLabel").getText().isEmpty());
        on(() -> combo("resultTypeCombo").setSelectedIndex(2));
        press(panel, "editFactorsButton");
        FactorsDialog2 permanent = window(FactorsDialog2.class);
        on(() -> clickCell(this.<PanelWithTable>field(permanent, "factorsTable").getTable(), 1, 2));
        press(permanent, "okButton");
        until(() -> !permanent.isShowing());
        List<ExaminationFactor> factors = stored(id).getFactors();
        assertEquals(1, factors.stream().filter(f -> Boolean.TRUE.equals(f.getTempDisabled())).count());
        assertEquals(1, factors.stream().filter(f -> Boolean.TRUE.equals(f.getPermanentDisabled())).count());
        assertTrue(saveButton.isEnabled());
    }

    @Test
    void additionalContraindicationsList() throws Exception {
        open(newExam());
        press(panel, "contraindicationsButton");
        ContraindicationsDialog d = window(ContraindicationsDialog.class);
        // Each disease of the direction's factors is listed as its code, a space, its name and a
        // newline.
        assertEquals("H65-H75 Хронические болезни среднего уха\n", edt(() -> d.textArea.getText()));
    }

    @Test
    void contraindicationWithoutCodeIsListedBesideACodedOne() throws Exception {
        Session s = HibernateUtil.openSession();
        s.beginTransaction();
        Factor vibration = factor(s, "1.3", "Вибрация");
        Disorders d = new Disorders();
        d.setDisease("Хронические болезни среднего уха");
        s.save(d);
        FactorDisease fd = new FactorDisease();
        fd.setFactor(vibration);
        fd.setDisease(d);
        s.save(fd);
        s.getTransaction().commit();
        HibernateUtil.closeSession();
        open(newExam(noise, vibration));
        press(panel, "contraindicationsButton");
        ContraindicationsDialog c = window(ContraindicationsDialog.class);
        // The uncoded disease appears as its bare name on its own line, after the coded one, even
        // though both names are the same.
        assertEquals("H65-H75 Хронические болезни среднего уха\nХронические болезни среднего уха\n",
                edt(() -> c.textArea.getText()));
    }

    @Test
    void recommendationFromTemplate() throws Exception {
        open(newExam());
        press(panel, "editRecommendationButton");
        TemplateItemDialog d = window(TemplateItemDialog.class);
        on(() -> {
            JList<?> list = field(d, "itemList");
            list.setSelectedIndex(1);
            Rectangle r = list.getCellBounds(1, 1);
            // Besides selecting row 1, a click is dispatched at the row's cell. The text placed in
            // the area must equal phrase 1 of group 0.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
        });
        press(d, "okButton");
        until(() -> !tf("rehabilitationArea").getText().isEmpty());
        assertEquals(ExaminationDao.findPhraseNames(0).get(1), edt(() -> tf("rehabilitationArea").getText()));
        assertTrue(saveButton.isEnabled());
    }

    @Test
    void changeNumberAsAdmin() throws Exception {
        int id = newExam();
        int other = newExam();
        // AUTO_NUMBER is a setting in the shared database, so the finally block turns it off again
        // for the other tests.
        on(() -> ExaminationDao.setAnyDataValue("AUTO_NUMBER", "TRUE"));
        try {
            open(other);
            // Saving the other examination with auto numbering gives it a number, which is then
            // reused below as a taken number.
            assertTrue(edt(() -> startDateAndSave()));
            String taken = stored(other).getNumberSt();
            open(id);
            // With auto numbering the number field is filled and read-only, and only the change
            // link can alter it.
            assertFalse(edt(() -> tf("numberField").getText().isEmpty() || tf("numberField").isEditable()));
            assertTrue(edt(() -> this.<JButton>field("changeNumberLink").isVisible()));
            press(panel, "changeNumberLink");
            ChangeNumberDialog d = window(ChangeNumberDialog.class);
            on(() -> this.<JTextComponent>field(d, "newNumberField").setText(taken));
            press(d, "okButton");
            // A taken number is refused with a message and the dialog stays open, so a new number
            // can be typed into the same dialog.
            answer("Медосмотр с данным номером уже существует", "OK");
            on(() -> this.<JTextComponent>field(d, "newNumberField").setText("9001"));
            press(d, "okButton");
            until(() -> "9001".equals(tf("numberField").getText()));
            assertTrue(edt(() -> startDateAndSave()));
            assertEquals("9001", stored(id).getNumberSt());
        } finally {
            on(() -> ExaminationDao.setAnyDataValue("AUTO_NUMBER", "FALSE"));
        }
    }

    @Test
    void recountAfterAFactorChange() throws Exception {
        int id = newExam(noise);
        open(id);
        // Noise alone brings only the general factor's two specialists. Adding 4.1 and recounting
        // adds its one, making 3.
        assertEquals(2, edt(() -> table("specialistTable").getRowCount()));
        study("глюкоза крови", GlucoseDialog.class, "VALUE", "5.1");
        on(() -> {
            ExaminationFactor ef = new ExaminationFactor();
            // The factor link is stored directly and added to the panel's examination, so only the
            // recount link brings it into the lists.
            ef.setExamination(panel.exam);
            ef.setFactor(ExaminationDao.findFactorByFactorId("4.1"));
            ExaminationDao.saveOrUpdateEntity(ef);
            panel.exam.getFactors().add(ef);
        });
        press(panel, "recountLink");
        answer("Произведен перерасчет специалистов и исследований", "OK");
        until(() -> table("specialistTable").getRowCount() == 3);
        assertEquals(3, stored(id).getListPersonSpec().size());
        // The recount must keep the glucose result entered earlier.
        assertEquals("5.1 ммоль/л", value(id, "глюкоза крови"));
    }

    @Test
    void editDirectionAndPassportFromThePanel() throws Exception {
        int id = newExam();
        open(id);
        press(panel, "editPassportButton");
        PersonSelectionDialog pd = window(PersonSelectionDialog.class);
        on(() -> {
            named(pd, "VILLAGE").setText("г. Томск");
            named(pd, "PASSPORT_SER").setText("6904");
            named(pd, "PASSPORT_NUM").setText("123456");
        });
        // The done button is not in a field, so it is found by its text and clicked later, because
        // the dialog is modal.
        later(() -> ((JButton) find(pd, c -> c instanceof JButton && "Готово".equals(((JButton) c).getText()))).doClick());
        until(() -> ((JLabel) this.<LblScrollPanel>field("personPanel").getViewport().getView()).getText().contains("г. Томск"));
        assertEquals("г. Томск", stored(id).getPerson().getVillage());

        press(panel, "editDirectionButton");
        // Editing the direction first asks whether existing data may change.
        answer("Редактирование направления может изменить данные", "Да");
        ExaminationDialog dd = window(ExaminationDialog.class);
        on(() -> {
            PanelWithTable t = field(dd, "factorsTable");
            // Factor order in the table is not fixed, so the row whose code is 4.1 is looked up
            // before it is deleted.
            int i = "4.1".equals(t.getObjectTableModel().getList().get(0).getColumnValue(0)) ? 0 : 1;
            t.getTable().setRowSelectionInterval(i, i);
        });
        press(dd, "deleteButton");
        answer("Будет произведено удаление", "Да");
        press(dd, "okButton");
        // With only 1.2 left, the recount drops to the general factor's two specialists.
        until(() -> !dd.isShowing() && table("specialistTable").getRowCount() == 2);
        Examination e = stored(id);
        assertEquals("1.2", e.getFactors().get(0).getFactor().getFactorId());
        assertEquals(2, e.getListPersonSpec().size());
    }

    @Test
    void markStudiesForPrintedBlanks() throws Exception {
        open(newExam());
        int row = edt(() -> index(field("studyTable"), "общий анализ крови"));
        List<TableRow> rows = edt(() -> panel.studyTable.getObjectTableModel().getList());
        // Column 4 starts checked because the study is marked for printing. One click clears it on
        // the row object itself.
        assertEquals(Boolean.TRUE, rows.get(row).getColumnValue(4));
        on(() -> clickCell(panel.studyTable.getTable(), row, 4));
        assertFalse(edt(() -> ((PersonStudyForTable) rows.get(row)).getValuePrintBlank()));
        later(() -> new BlockPrinter(panel.frame, panel.exam, rows).buildReport());
        // With no blank checked, buildReport shows a message instead of building. It runs later
        // because that message is modal.
        answer("Не выбран ни один бланк направления для печати", "OK");
        on(() -> clickCell(panel.studyTable.getTable(), row, 4));
        assertTrue(edt(() -> new BlockPrinter(panel.frame, panel.exam, rows).buildReport()));
    }

    @Test
    void unsavedChangesQuestion() throws Exception {
        int id = newExam();
        open(id);
        on(() -> tf("numberField").setText("777"));
        // "Отмена" keeps the panel open, so the result is false. "Нет" leaves without saving, so
        // the number stays null in the database.
        assertFalse(leave("Отмена", null));
        assertTrue(leave("Нет", null));
        assertNull(stored(id).getNumberSt());
        on(() -> tf("numberField").setText(""));
        // With an empty number, answering "Да" is followed by the "Выйти без сохранения?"
        // question. Answering "Отмена" there keeps the panel open.
        assertFalse(leave("Да", "Отмена"));
        on(() -> tf("numberField").setText("778"));
        on(() -> date("dateIssuedField").setValue("01.03.2025"));
        // A number and an issue date allow the save, so "Да" stores 778 and leaves.
        assertTrue(leave("Да", null));
        assertEquals("778", stored(id).getNumberSt());
        // After a save there is nothing to discard, so no question is asked and the result is
        // true.
        assertTrue(edt(() -> panel.confirmDiscard()));
    }

    @Test
    void clearedIncompleteReasonIsSaved() throws Exception {
        int id = newExam();
        open(id);
        on(() -> {
            tf("numberField").setText("779");
            date("dateIssuedField").setValue("01.03.2025");
            combo("nonCompleteCombo").setSelectedIndex(2);
        });
        assertTrue(edt(() -> panel.save()));
        // The chosen index is stored as 2, and the clear button followed by save stores null.
        assertEquals(2, stored(id).getNonComplete());
        press(panel, "clearNonCompleteButton");
        assertTrue(edt(() -> panel.save()));
        assertNull(stored(id).getNonComplete());
    }

    @Test
    void conclusionNeedsChairmanAndATakenNumberIsReplaced() throws Exception {
        open(newExam());
        on(() -> {
            tf("numberField").setText("880");
            date("dateGiveField").setValue("05.03.2025");
            combo("healthGroupCombo").setSelectedIndex(0);
            combo("resultTypeCombo").setSelectedIndex(0);
        });
        // A conclusion with result type 0 and no chairman is refused with a modal message, so the
        // save is called later.
        later(() -> startDateAndSave());
        answer("не введен председатель ВК", "OK");
        on(() -> tf("profPathologyField").setText("Петров П.П."));
        assertTrue(edt(() -> panel.save()));
        int second = newExam();
        open(second);
        on(() -> tf("numberField").setText("880"));
        assertTrue(edt(() -> startDateAndSave()));
        // A second examination given the already used number 880 still saves, but gets a different
        // number.
        assertNotEquals("880", stored(second).getNumberSt());
    }

    @Test
    void readerAndSpecialistRestrictions() throws Exception {
        int id = newExam();
        Client reader = client("Читатель", UserRole.READER, null);
        // The client's operator is the one with id 10. The last steps show that it may edit the
        // "невролог" row.
        Client neurologist = client("Невролог", UserRole.SPECIALIST, ExaminationDao.findSpecOperatorById(10));
        on(() -> CurrentClient.getInstance().setClient(reader));
        open(id);
        on(() -> {
            // A reader sees the passport, direction and number controls disabled and the recount
            // link hidden.
            assertFalse(this.<JButton>field("editPassportButton").isEnabled());
            assertFalse(this.<JButton>field("editDirectionButton").isEnabled());
            assertFalse(this.<JButton>field("recountLink").isVisible());
            assertFalse(tf("numberField").isEnabled());
        });
        select("specialistTable", "терапевт");
        press(panel, "editSpecialistButton");
        // Editing a specialist is still attempted but refused with an access message.
        answer("Запрещено для данного уровня доступа!", "OK");
        on(() -> CurrentClient.getInstance().setClient(neurologist));
        open(id);
        select("specialistTable", "терапевт");
        press(panel, "editSpecialistButton");
        // A specialist may edit neither another specialty's result nor the glucose study; only the
        // own specialty opens DiagnosisDialog.
        answer("Невозможно для данной специальности", "OK");
        select("studyTable", "глюкоза крови");
        press(panel, "editStudyButton");
        answer("Невозможно для данной специальности", "OK");
        select("specialistTable", "невролог");
        press(panel, "editSpecialistButton");
        window(DiagnosisDialog.class);
    }

    @Test
    void cardioRiskOfADecimalPressureStaysBlank() throws Exception {
        open(newExam());
        select("studyTable", "абсолютный сердечно-сосудистый риск");
        press(panel, "editStudyButton");
        CardioRiskDialog risk = window(CardioRiskDialog.class);
        on(() -> {
            named(risk, "S_PRESSURE").setText("120.5");
            named(risk, "CHOLESTEROL").setText("6.4");
            this.<JComboBox<?>>field(risk, "smokeCombo").setSelectedIndex(1);
            // A pressure with a decimal part yields no risk, even with cholesterol and smoking
            // set.
            assertEquals("", named(risk, "RISK").getText());
        });
    }

    @Test
    void cardiacRiskFollowsSexAgeSmokingPressureAndCholesterol() {
        Person p = new Person();
        p.setDateBirth(yearsAgo(56));
        p.setSex(0);
        CardiacRiskCalculator man = new CardiacRiskCalculator(p, new Date());
        // The arguments are systolic pressure, cholesterol and a smoking index, and the result is
        // the risk as text. For example, for a man of 56, 160 and 6.4 give 6 as a non-smoker and
        // 11 as a smoker, and 185 and 9 give 12.
        assertEquals("6", man.calculateRisk("160", "6.4", 0));
        assertEquals("11", man.calculateRisk("160", "6.4", 1));
        assertEquals("12", man.calculateRisk("185", "9", 0));
        // A blank pressure or a blank cholesterol yields an empty risk, not a number.
        assertEquals("", man.calculateRisk("160", "", 0));
        assertEquals("", man.calculateRisk("", "6.4", 0));
        p.setSex(1);
        // The same values give 2 for a woman of 56 and 3 for a woman of 36.
        assertEquals("2", new CardiacRiskCalculator(p, new Date()).calculateRisk("160", "6.4", 0));
        p.setDateBirth(yearsAgo(36));
        assertEquals("3", new CardiacRiskCalculator(p, new Date()).calculateRisk("160", "6.4", 0));
        // a study without a result yet reads as blank, so the recount gives no risk
        assertEquals("", PanelStateStore.getFieldValue("VALUE", null));
    }

    // ------------------------------------------------------------------ helpers

    boolean startDateAndSave() {
        // The issue date is set because a save without it is refused. Callers run this on the
        // event thread through edt.
        date("dateIssuedField").setValue("01.03.2025");
        return panel.save();
    }

    static Client client(String surname, Integer level, SpecOperator op) {
        Client c = new Client();
        c.setSurname(surname);
        // The id is built from the surname length and the level, so the two clients here get
        // different ids. "Читатель" gives 8 × 1000 + level.
        c.setClientId(surname.length() * 1000 + level);
        c.setLevel(level);
        c.setSpecOperator(op);
        // The session is closed afterwards, so the next read sees the saved client.
        ExaminationDao.saveClient(c);
        HibernateUtil.closeSession();
        return c;
    }

    /** Opens the study's dialog with the edit button, fills the named fields and presses OK. */
    void study(String name, Class<? extends Window> type, String... values) throws Exception {
        select("studyTable", name);
        press(panel, "editStudyButton");
        Window d = window(type);
        on(() -> {
            for (int i = 0; i < values.length; i += 2) {
                JTextComponent f = named(d, values[i]);
                f.setText(values[i + 1]);
                if (f instanceof JTextField) {
                    ((JTextField) f).postActionEvent();
                }
            }
        });
        press(d, "okButton");
        // The dialog has finished when the study's row shows a value in column 2.
        until(() -> rowOf("studyTable", name).getColumnValue(2) != null);
    }

    static String value(int id, String study) {
        // Stored study names carry a trailing space, so they are trimmed before comparing.
        return stored(id).getListPersonStudy().stream().filter(s -> s.getStudyName().trim().equals(study))
                .findFirst().get().getResultValue();
    }

    static PersonSpec storedSpec(int id, String name) {
        return stored(id).getListPersonSpec().stream().filter(s -> s.getSpecName().trim().equals(name)).findFirst().get();
    }

    /** Asks to leave the panel and answers the question(s); returns what confirmDiscard returned. */
    boolean leave(String first, String second) throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // confirmDiscard shows modal questions, so it runs later and its result is polled once
        // they are answered.
        later(() -> result.set(panel.confirmDiscard()));
        answer("Сохранить изменения?", first);
        if (second != null) {
            answer("Выйти без сохранения?", second);
        }
        until(() -> result.get() != null);
        return result.get();
    }

    /** Row names carry a trailing space; the program trims them too. */
    static int index(PanelWithTable t, String name) {
        List<TableRow> rows = t.getObjectTableModel().getList();
        for (int i = 0; i < rows.size(); i++) {
            // Column 1 of both tables holds the name, and no match fails the test with the name as
            // its message.
            if (name.equals(String.valueOf(rows.get(i).getColumnValue(1)).trim())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    TableRow rowOf(String table, String name) {
        PanelWithTable t = field(table);
        return t.getObjectTableModel().getList().get(index(t, name));
    }

    void select(String table, String name) throws Exception {
        on(() -> {
            int i = index(field(table), name);
            table(table).setRowSelectionInterval(i, i);
        });
    }

    static void clickCell(JTable t, int row, int column) {
        // The cell is selected first, then a single left click is dispatched two pixels inside its
        // corner, so mouse listeners on the table react.
        t.changeSelection(row, column, false, false);
        Rectangle r = t.getCellRect(row, column, true);
        t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
    }

    /** Waits for the message box that says text and presses its button (its only one for "OK"). */
    static void answer(String text, String button) throws Exception {
        // The message box is recognised by a JOptionPane whose message contains text, which
        // matters when several dialogs are showing.
        JDialog box = window(JDialog.class, w -> {
            JOptionPane p = (JOptionPane) find(w, c -> c instanceof JOptionPane);
            return p != null && String.valueOf(p.getMessage()).contains(text);
        });
        Component b = find(box, c -> c instanceof JButton && button.equals(((JButton) c).getText()));
        // Without a button of that label, the first button found is pressed. The click runs later
        // because the answer may open another modal dialog.
        later(() -> ((JButton) (b != null ? b : find(box, c -> c instanceof JButton))).doClick());
        // The test waits until the box has closed, so the next lookup cannot find it again.
        until(() -> !box.isShowing());
    }

    static <W extends Window> W window(Class<W> type) throws Exception {
        return window(type, w -> true);
    }

    static <W extends Window> W window(Class<W> type, Predicate<Window> test) throws Exception {
        AtomicReference<W> found = new AtomicReference<>();
        // Every showing window of the type is checked, and when several match, the last one in
        // Window.getWindows order is kept.
        until(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && test.test(w)) {
                    found.set(type.cast(w));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    static Component find(Container c, Predicate<Component> test) {
        for (Component child : c.getComponents()) {
            // The search is depth-first in component order and returns the first match, or null.
            Component found = test.test(child) ? child
                    : child instanceof Container ? find((Container) child, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JTextComponent named(Container c, String name) {
        return (JTextComponent) find(c, k -> name.equals(k.getName()));
    }

    JTextComponent tf(String name) {
        return field(name);
    }

    SDataTextField date(String name) {
        return field(name);
    }

    JComboBox<?> combo(String name) {
        return field(name);
    }

    JTable table(String name) {
        return this.<PanelWithTable>field(name).getTable();
    }

    <T> T field(String name) {
        return field(panel, name);
    }

    @SuppressWarnings("unchecked")
    <T> T field(Object o, String name) {
        // The class chain is walked upward, so private fields declared in a superclass are found
        // too. A missing name throws IllegalArgumentException.
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (ReflectiveOperationException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Presses a button held in a field of owner; the button may open a modal dialog. */
    void press(Object owner, String button) {
        AbstractButton b = field(owner, button);
        // doClick runs later because a button that opens a modal dialog would block invokeAndWait
        // until the dialog closed.
        later(b::doClick);
    }

    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked on the event thread every 50 ms for up to ten seconds, then the
        // test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(edt(condition))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(50);
        }
    }

    static void on(Runnable r) throws Exception {
        edt(() -> {
            r.run();
            return null;
        });
    }

    static <T> T edt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // invokeAndWait runs the call on the event thread and returns only when it is done. This
        // helper must therefore be called from the test thread, never from the event thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Throwable e) {
                error.set(e);
            }
        });
        // Anything the call throws is rethrown on the test thread, so assertions inside on and edt
        // fail the test itself.
        if (error.get() instanceof Exception) {
            throw (Exception) error.get();
        }
        if (error.get() != null) {
            throw (Error) error.get();
        }
        return result.get();
    }
}

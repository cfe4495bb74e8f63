/*
 * Creates a new Derby database once, in a temporary Derby home, through DatabaseCreator, and then
 * checks it through ExaminationDao and the related helpers. createDatabase must run before any
 * test, because every test reads the shipped catalogues by fixed ids, names and counts. No test
 * removes its rows, so the database is shared state across the class. The company and person names
 * differ between tests, and the search counts rely on that. Several tests read through
 * HibernateUtil sessions, and closing the current session makes the next read come from the
 * database and not from loaded entities.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.FactorSpec;
import examinations302.entities.FactorStudy;
import examinations302.entities.Person;
import examinations302.entities.PersonStudy;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.forTable.CompanyForTable;
import examinations302.entities.forTable.ExaminationForTable;
import examinations302.entities.forTable.RegisterExaminationsForTable;
import examinations302.utilities.HibernateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A new database made by DatabaseCreator in a temporary Derby home, used through ExaminationDao.
 */
class DatabaseCreatorTest {

    /**
     * Runs once for the class, which is why it is static. A failure here leaves every test in the
     * class without a database.
     */
    @BeforeAll
    static void createDatabase() throws Exception {
        // Derby reads its home once, when the engine starts; a test that started it earlier
        // has already chosen a temporary home, which then holds the database.
        boolean fresh = System.getProperty("derby.system.home") == null;
        // The home is set only when no other test in the same JVM has set it, because Derby would
        // ignore a later change.
        if (fresh) {
            System.setProperty("derby.system.home", Files.createTempDirectory("examdb").toString());
        }
        // createIfMissing reports whether it built the database, so a home that already holds one
        // gives false.
        boolean created = DatabaseCreator.createIfMissing();
        // Only a fresh home proves that this call created the database and its ExamDB_29
        // directory; with an inherited home it may already exist.
        if (fresh) {
            assertTrue(created);
            assertTrue(new File(System.getProperty("derby.system.home"), "ExamDB_29").isDirectory());
        }
        // A second call must find the database and create nothing, whichever branch ran above.
        assertFalse(DatabaseCreator.createIfMissing());
    }

    @Test
    void schemaAndCataloguesAreInPlace() {
        // The version recorded by the creator must match the expected catalogue version exactly.
        assertEquals("2.0.95", LicenseChecker.readDbVersion());
        assertEquals("профпатолог", ExaminationDao.findSpecialistBySpec("профпатолог").getSpec());
        assertEquals("офтальмолог", ExaminationDao.findSpecialistById(229383).getSpec());
        // One operator name must lead to exactly two specialists, so the specialist list is loaded
        // through the operator.
        assertEquals(2, ExaminationDao.findSpecOperatorByName("Терапевт").getListSpecialist().size());
        assertEquals(80, ExaminationDao.listStudiesSorted().size());
        assertEquals("COVID-19, вирус идентифицирован", ExaminationDao.findDiagnosisByKd("U07.1").getDiagnosis());
        assertEquals(4, ExaminationDao.findPhraseNames(0).size());

        // Constructed with null. The test only checks that both factor tables are filled, then
        // ends the object with seedAndClose.
        FactorDatabase factorDatabase = new FactorDatabase(null);
        assertTrue(factorDatabase.hasFactorSpecs());
        assertTrue(factorDatabase.hasFactorExams());
        factorDatabase.seedAndClose();
    }

    @Test
    void factorLeadsToSpecialistsAndStudies() {
        // A shipped factor must reach six specialists and fourteen studies through its link rows,
        // and each link must resolve to a loaded target.
        Factor factor = ExaminationDao.findFactorById(196834);
        assertEquals(6, factor.getSpecialists().size());
        for (FactorSpec spec : factor.getSpecialists()) {
            assertNotNull(spec.getSpecialist().getSpec());
        }
        assertEquals(14, factor.getStudies().size());
        for (FactorStudy study : factor.getStudies()) {
            assertNotNull(study.getStudy().getId());
        }
    }

    @Test
    void companiesRegistersAndExaminations() {
        Company company = new Company();
        company.setCompanyName("ООО Ромашка");
        company.setVillage("Томск");
        RegisterExaminations register = new RegisterExaminations();
        register.setRegisterName("Список 1");
        register.setDateCreate(new Date());
        register.setPeriodic(true);
        register.setCompany(company);
        // Both sides of the relation are set. Saving only the company must also store the
        // register, which the non-null register id then shows.
        company.getRegistersExaminations().add(register);
        ExaminationDao.saveOrUpdateEntity(company);
        assertNotNull(register.getId());

        // Other tests add companies to the same database, so only a lower bound is checked here.
        int companies = ExaminationDao.countCompanies(false, false);
        assertTrue(companies >= 1);
        // The count and the list come from the same two flags, so the rows of the built query must
        // equal the count; the first row is a table projection, not an entity.
        List<?> rows = HibernateUtil.openSession().createQuery(ExaminationDao.buildCompanyQuery(false, false)).list();
        assertEquals(companies, rows.size());
        assertTrue(rows.get(0) instanceof CompanyForTable);
        // The lowercase fragment matches "ООО Ромашка", so the search ignores case. A second
        // company containing the fragment would break this count of 1.
        assertEquals(1, ExaminationDao.countCompaniesBySearch("ромаш", false));
        // "список 1" in lowercase must match the stored "Список 1" when the last flag is true.
        assertTrue(ExaminationDao.existsRegisterInCompany(company, "список 1", true));

        assertEquals(1, ExaminationDao.countRegisters(company, false));
        rows = HibernateUtil.openSession().createQuery(ExaminationDao.buildRegisterQuery(company, false)).list();
        assertTrue(rows.get(0) instanceof RegisterExaminationsForTable);

        Person person = new Person();
        person.setSurname("Иванов");
        person.setName("Иван");
        person.setSex(0);
        ExaminationDao.saveOrUpdateEntity(person);
        Examination exam = new Examination();
        exam.setPerson(person);
        exam.setRegisterExaminations(register);
        exam.setTypeDirection(1);
        exam.setDateGive(new Date());
        ExaminationFactor examFactor = new ExaminationFactor();
        examFactor.setFactor(ExaminationDao.findFactorById(196834));
        examFactor.setExamination(exam);
        exam.getFactors().add(examFactor);
        // The examination and its factor link are saved together as one graph, after the person
        // has its own id.
        ExaminationDao.saveExaminationGraph(exam);

        assertEquals(1, ExaminationDao.countExaminationsInRegister(register, false));
        rows = HibernateUtil.openSession().createQuery(ExaminationDao.buildExaminationQuery(register, false)).list();
        assertTrue(rows.get(0) instanceof ExaminationForTable);
        assertEquals(1, ExaminationDao.countExaminationsByPersonText("иванов"));
        assertEquals(1, ExaminationDao.countPersonsByText("иванов"));
        assertEquals(1, ExaminationDao.countGivenOn(new Date()).intValue());
        // The range runs from the epoch to now, so it covers the examination just given.
        assertEquals(1, ExaminationDao.countExaminationsByCompany("ООО Ромашка", new Date(0), new Date(), 23).intValue());
        assertTrue(ExaminationDao.findUnfinishedExaminations(person).isEmpty());
        assertTrue(ExaminationDao.listDiagnosisLetters(register).isEmpty());
    }

    @Test
    void directionOnTheShippedCatalogueBuildsTheExamination() {
        Person person = new Person();
        person.setSurname("Петров");
        person.setSex(0);
        person.setDateBirth(new Date(0));
        ExaminationDao.saveOrUpdateEntity(person);
        Examination exam = new Examination();
        exam.setPerson(person);
        exam.setDateGive(new Date());
        // The parser turns the direction text into factors from the shipped catalogue, and exactly
        // one must come out.
        for (Factor factor : new FactorParser().parseFactors("п.196612.")) {
            ExaminationFactor examFactor = new ExaminationFactor();
            examFactor.setFactor(factor);
            examFactor.setExamination(exam);
            exam.getFactors().add(examFactor);
        }
        assertEquals(1, exam.getFactors().size());
        ExaminationDao.saveExaminationGraph(exam);
        // ExaminationBuilder adds the person specialists and studies that the factors require. In
        // the counts below, 6 + 3 gives 9 specialists and 14 + 4 gives 18 studies.
        new ExaminationBuilder(exam).save();
        // the general factor "0" (six specialists, fourteen studies) and the factor's own three and four
        assertEquals(9, exam.getListPersonSpec().size());
        assertEquals(18, exam.getListPersonStudy().size());
        assertTrue(exam.getListPersonStudy().stream().anyMatch(s -> "спирометрия".equals(s.getStudyName().trim())));
        // an all-examinee study carries its name and opens its own dialog; the print blanks were loaded, up to the last
        PersonStudy pressure = exam.getListPersonStudy().stream().filter(s -> s.getStudy().getId() == 196616).findFirst().get();
        assertEquals("измерение артериального давления", pressure.getStudyName().trim());
        // The dialog is opened later on the event thread because it is modal and would block the
        // test thread. The driver waits for any PressureDialog and disposes it so the test can go
        // on.
        SwingUtilities.invokeLater(() -> new PersonStudyDialogHandler(null, pressure).openDialog());
        SwingDriver.run(SwingDriver.waitWindow(PressureDialog.class, d -> true)::dispose);
        assertEquals("Карбокигемоглобин", ExaminationDao.findStudyByName("уровень карбоксигемоглобина в крови").getPrintBlank().getBlankName());
    }

    @Test
    void settingsKeyValues() {
        // A key that is not stored yields the given default.
        assertEquals("dflt", ExaminationDao.getAnyDataTextOrDefault("ACT_TYPE", "dflt"));
        ExaminationDao.setAnyDataValue("ACT_TYPE", "1");
        // Setting the same key twice must overwrite the value, so the read returns the second one.
        ExaminationDao.setAnyDataValue("ACT_TYPE", "2");
        assertEquals("2", ExaminationDao.getAnyDataText("ACT_TYPE"));
    }

    @Test
    void deletingATemporaryPersonDeletesItsExamination() {
        Person person = new Person();
        person.setName("PersonForCost");
        ExaminationDao.saveOrUpdateEntity(person);
        Examination exam = new Examination();
        exam.setPerson(person);
        person.getListExaminations().add(exam);
        ExaminationDao.saveExamination(exam);
        ExaminationFactor examFactor = new ExaminationFactor();
        examFactor.setFactor(ExaminationDao.findFactorById(196608));
        examFactor.setExamination(exam);
        // The factor link is stored on its own before it joins the examination's list, and the
        // examination is then saved again with it.
        ExaminationDao.saveOrUpdateEntity(examFactor);
        exam.getFactors().add(examFactor);
        ExaminationDao.saveExamination(exam);

        // Deleting the person must also remove the examination, so both lookups return null.
        ExaminationDao.deleteEntity(person);
        assertNull(ExaminationDao.findAnyExaminationById(exam.getId()));
        assertNull(ExaminationDao.findPersonById(person.getId()));
    }

    @Test
    void detachedRegisterIsAttachedAgainByRefresh() {
        Company company = new Company();
        company.setCompanyName("АО Лютик");
        RegisterExaminations register = new RegisterExaminations();
        register.setCompany(company);
        company.getRegistersExaminations().add(register);
        ExaminationDao.saveOrUpdateEntity(company);
        Integer id = register.getId();
        // Closing the session detaches the register. It is then loaded in a second session that is
        // closed too, so loaded is detached before refreshEntity.
        HibernateUtil.closeSession();
        RegisterExaminations loaded = ExaminationDao.findRegisterExaminationsById(id);
        HibernateUtil.closeSession();

        // Without reattaching, reading the lazily loaded examinations of a detached entity would
        // fail; after the refresh the list is readable and empty.
        ExaminationDao.refreshEntity(loaded);
        assertTrue(loaded.getExaminations().isEmpty());
    }

    @Test
    void licenceChecksStayFalse() {
        // In this environment every licence query stays false, yet the properties still name
        // Derby's network client driver.
        LicenseChecker checker = new LicenseChecker();
        assertFalse(checker.isLicensed());
        assertFalse(checker.isNetworkVersion());
        assertFalse(checker.isAvailable());
        assertEquals("org.apache.derby.jdbc.ClientDriver",
                checker.getProperties().getProperty("hibernate.connection.driver_class"));
    }
}

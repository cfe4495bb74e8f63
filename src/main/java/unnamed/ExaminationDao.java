/*
 * Static data-access and helper methods for a medical-examination register: lookups, counts and
 * saves of examinations, persons, companies, registers and reference lists through Hibernate, plus
 * Excel-row checks, a diagnosis-code picker and a single-instance lock. Every method that touches
 * the database opens a session from HibernateUtil, begins a transaction, runs its query or write
 * and commits before returning. Most queries treat a row as live when its deleted flag is null or
 * false. The build methods only return HQL text for table views, and most are matched by a count
 * method with the same filters. Settings live as key-value AnyData rows, which loadSettings reads
 * into the shared static indicateNotStarted.
 */
package unnamed;

import MKB.Disease;

import examinations302.entities.AdditionalService;
import examinations302.entities.AnyData;
import examinations302.entities.Client;
import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationDisease;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.Location;
import examinations302.entities.Marker;
import examinations302.entities.Person;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.PrintBlank;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.SpecOperator;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.utilities.HibernateUtil;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.TableRow;

public class ExaminationDao {

    /**
     * Dialog used by pickDiagnosisCode and searchDiagnosisCode; there is one per instance, and
     * fillDiagnosisCode creates a new instance on every call.
     */
    private DiagnosisSearchDialog diagnosisDialog;
    /**
     * Code accepted in the dialog; it starts as the empty string, which fillDiagnosisCode reads as
     * nothing chosen.
     */
    private String foundCode;
    /**
     * Filled by loadSettings from the INDICATE_NOT_STARTED_EXAM setting and shared by every caller
     * through the class.
     */
    public static boolean indicateNotStarted;

    /**
     * Sets up a report preview: normal scale, a 900 by 700 tuning frame, and the PDF export and
     * print-parameter buttons.
     */
    public static void configurePreview(PreviewManagerDialog previewManager) {
        previewManager.setNormScale();
        previewManager.getFrameTuning().setSize(900, 700);
        previewManager.showBtnExportPdf(null);
        previewManager.showBtnPrintParam();
    }

    /**
     * A null value leaves the field's current text untouched instead of writing null into it.
     */
    public static void setPreviewField(PreviewManagerDialog previewManager, String fieldName, String value) {
        if (value != null) {
            previewManager.setText(fieldName, value);
        }
    }

    /**
     * Orders PersonStudy rows by study name, ignoring case and one leading asterisk, so *Blood and
     * blood compare as 0. It is a raw Comparator, so elements that are not PersonStudy throw
     * ClassCastException, and null names throw at startsWith.
     */
    public static final class StudyNameComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            PersonStudy personStudy1 = (PersonStudy) o1;
            PersonStudy personStudy2 = (PersonStudy) o2;
            String name1 = personStudy1.getStudyName();
            // Only one asterisk is stripped: **A is compared as *A.
            if (name1.startsWith("*")) {
                name1 = name1.substring(1, name1.length());
            }
            String name2 = personStudy2.getStudyName();
            if (name2.startsWith("*")) {
                name2 = name2.substring(1, name2.length());
            }
            return name1.compareToIgnoreCase(name2);
        }
    }

    /**
     * Same rule as StudyNameComparator, applied to PersonSpec specialist names.
     */
    public static final class SpecNameComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            PersonSpec personSpec1 = (PersonSpec) o1;
            PersonSpec personSpec2 = (PersonSpec) o2;
            String name1 = personSpec1.getSpecName();
            if (name1.startsWith("*")) {
                name1 = name1.substring(1, name1.length());
            }
            String name2 = personSpec2.getSpecName();
            if (name2.startsWith("*")) {
                name2 = name2.substring(1, name2.length());
            }
            return name1.compareToIgnoreCase(name2);
        }
    }

    /**
     * Private, so only fillDiagnosisCode creates instances, each with a dialog parented to the
     * given window.
     */
    private ExaminationDao(Window parent) {
        diagnosisDialog = new DiagnosisSearchDialog(parent);
        foundCode = "";
    }

    /**
     * Fills a text component with a diagnosis code chosen in the search dialog. Empty text opens
     * the dialog without a code; otherwise dashes are removed first, so J06-9 is searched as J069.
     * The text is replaced and true returned only when the dialog was accepted with a non-empty
     * code; otherwise the text stays as it was and the result is false.
     */
    public static boolean fillDiagnosisCode(Window parent, JTextComponent component) {
        ExaminationDao dao = new ExaminationDao(parent);
        JTextComponent target = component;
        ExaminationDao current = dao;
        if (target.getText().equals("")) {
            current.pickDiagnosisCode();
        } else {
            current.searchDiagnosisCode(target.getText().replace("-", ""));
        }
        if (!current.foundCode.equals("")) {
            target.setText(current.foundCode);
            return true;
        }
        return false;
    }

    /**
     * Opens the dialog with no starting code; foundCode changes only when the user accepts,
     * otherwise it stays empty.
     */
    private void pickDiagnosisCode() {
        diagnosisDialog.openWithCode(null);
        if (diagnosisDialog.accepted) {
            foundCode = diagnosisDialog.getSelectedCode();
            diagnosisDialog.getSelectedDiagnosis();
        }
    }

    /**
     * Opens the dialog preset with the given code; as in pickDiagnosisCode, foundCode is taken
     * only on acceptance.
     */
    private void searchDiagnosisCode(String code) {
        diagnosisDialog.openWithCode(code);
        if (diagnosisDialog.accepted) {
            foundCode = diagnosisDialog.getSelectedCode();
            diagnosisDialog.getSelectedDiagnosis();
        }
    }

    /**
     * Returns Disease entities ordered by kd. Empty text lists every disease. Otherwise the
     * diagnosis must contain the text anywhere, ignoring case, because both sides are lower-cased
     * and the pattern is wrapped in percent signs: flu matches Influenza. A percent sign or
     * underscore typed in the text acts as a wildcard.
     */
    public static List<TableRow> findDiagnoses(String st) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql;
        String pattern = null;
        if (st.equals("")) {
            hql = "select disease from Disease as disease order by disease.kd";
        } else {
            hql = "select disease from Disease as disease where lower(disease.diagnosis) like lower(:text) order by disease.kd";
            pattern = "%" + st + "%";
        }
        Query query = session.createQuery(hql);
        if (pattern != null) {
            query.setString("text", pattern);
        }
        List<TableRow> result = query.list();
        tx.commit();
        return result;
    }

    /**
     * Inserts into SERG.MKB through native SQL only when no row has the same KOD_DIAGNOSIS. When
     * the code exists, nothing changes and the id and text are ignored. The check and the insert
     * share one transaction.
     */
    public static void saveDiagnosis(int id, String code, String diagnosis) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String sql = "SELECT ID FROM SERG.MKB WHERE KOD_DIAGNOSIS = :code";
        if (session.createSQLQuery(sql).setString("code", code).uniqueResult() == null) {
            sql = "INSERT INTO SERG.MKB (ID, KOD_DIAGNOSIS, DIAGNOSIS) VALUES (:id, :code, :diagnosis)";
            session.createSQLQuery(sql).setInteger("id", id).setString("code", code)
                    .setString("diagnosis", diagnosis).executeUpdate();
        }
        tx.commit();
    }

    /**
     * Exact match on kd; returns null when none matches, and Hibernate's uniqueResult throws if
     * two diseases share the code.
     */
    public static Disease findDiagnosisByKd(String kd) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select disease from Disease as disease where disease.kd = :code order by disease.kd";
        Disease result = (Disease) session.createQuery(hql).setString("code", kd).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Each element is an Object[] row: {first character of the diagnosis, count}. Only
     * first-identified diagnoses are counted, on live examinations of this register that have a
     * dateGive.
     */
    public static List<Object[]> listDiagnosisLetters(RegisterExaminations register) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        // Grouping by the first character puts J06.9 and J45 both under J. The conditions reach
        // the examination through diagnosis.personSpec, and they test diagnosis fields, so
        // PersonSpec rows with no diagnosis drop out of the left join.
        String hql = "select substring(diagnosis.diagnosis,1,1), count(diagnosis.diagnosis) from PersonSpec as personSpec left join personSpec.listDiagnosis as diagnosis where (diagnosis.personSpec.examination.deleted is null or diagnosis.personSpec.examination.deleted = false) and diagnosis.personSpec.examination.dateGive is not null and diagnosis.firstIdent = true and diagnosis.personSpec.examination.registerExaminations = :regExam group by substring(diagnosis.diagnosis,1,1)";
        List<Object[]> result = session.createQuery(hql).setEntity("regExam", register).list();
        tx.commit();
        return result;
    }

    public static List<Object[]> listProfessionalDiagnosisLetters(RegisterExaminations register) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        // Same grouping as listDiagnosisLetters, but it counts diagnoses flagged professional
        // instead of first-identified ones.
        String hql = "select substring(diagnosis.diagnosis,1,1), count(diagnosis.diagnosis) from PersonSpec as personSpec left join personSpec.listDiagnosis as diagnosis where (diagnosis.personSpec.examination.deleted is null or diagnosis.personSpec.examination.deleted = false) and diagnosis.personSpec.examination.dateGive is not null and diagnosis.professional = true and diagnosis.personSpec.examination.registerExaminations = :regExam group by substring(diagnosis.diagnosis,1,1)";
        List<Object[]> result = session.createQuery(hql).setEntity("regExam", register).list();
        tx.commit();
        return result;
    }

    /**
     * Distinct non-null profession texts from the live examinations of the register. group by
     * serves as distinct, and the database decides the order of the result.
     */
    public static List<String> listProfessions(RegisterExaminations register) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select examination.profession from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.profession is not null and examination.registerExaminations = :regExam group by examination.profession";
        List<String> result = session.createQuery(hql).setEntity("regExam", register).list();
        tx.commit();
        return result;
    }

    /**
     * Same as listProfessions, for the subdivision field.
     */
    public static List<String> listSubdivisions(RegisterExaminations register) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select examination.subdivision from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.subdivision is not null and examination.registerExaminations = :regExam group by examination.subdivision";
        List<String> result = session.createQuery(hql).setEntity("regExam", register).list();
        tx.commit();
        return result;
    }

    /**
     * Counts live examinations of the named company given out between begin and end, both ends
     * included. Apostrophes are removed from the name before it goes into the literal, so Smith's
     * is searched as Smiths. crit adds one extra filter; a value outside the listed cases counts
     * the whole company.
     */
    public static Integer countExaminationsByCompany(String company, Date begin, Date end, int crit) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        StringBuilder builder = new StringBuilder()
                .append("select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.dateGive between :begin and :end and examination.registerExaminations.company.companyName='")
                .append(company.replace("'", "")).append("' ");
        int criterion = crit;
        String condition = "";
        // Codes: 13 female, 15 under 18, 17 persistent disability, 19 periodic registers with a
        // null flag counted as periodic, 21 non-periodic, 23 male. Sex is compared with the
        // intValue of the ExaminationUtils2 constants.
        switch (criterion) {
            case 13:
                condition = new StringBuilder().append("and examination.person.sex = ").append(ExaminationUtils2.FEMALE.intValue).toString();
                break;
            case 15:
                condition = "and examination.age < 18";
                break;
            case 17:
                condition = "and examination.persistentDisability = TRUE";
                break;
            case 19:
                condition = "and (examination.registerExaminations.periodic is null or examination.registerExaminations.periodic = TRUE)";
                break;
            case 21:
                condition = "and examination.registerExaminations.periodic = FALSE";
                break;
            case 23:
                condition = new StringBuilder().append("and examination.person.sex = ").append(ExaminationUtils2.MALE.intValue).toString();
                break;
            default:
                break;
        }
        String hql = builder.append(condition).toString();
        // The HQL count comes back as Long and is narrowed to int; setDate binds only the date
        // part of each bound.
        long result = (Long) session.createQuery(hql).setDate("begin", begin).setDate("end", end).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Counts live, given examinations in the date range whose resultRecomend has the character 1
     * at position recomend, counted from 1 as HQL substring does. Example: for resultRecomend
     * 0100, recomend 2 is counted and recomend 3 is not. A non-null group also requires helthGroup
     * to equal it.
     */
    public static Integer countRecommended(Date begin, Date end, int recomend, Integer group) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.dateGive is not null and examination.dateGive between :begin and :end and examination.resultRecomend is not null and substring(examination.resultRecomend, :rec, 1)='1' ";
        if (group != null) {
            hql = hql + "and examination.helthGroup = " + group;
        }
        long result = (Long) session.createQuery(hql).setDate("begin", begin).setDate("end", end)
                .setInteger("rec", recomend).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Counts live, given examinations in the range with persistentDisability true; group narrows
     * by helthGroup as in countRecommended.
     */
    public static Integer countPersistentDisability(Date begin, Date end, Integer group) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.dateGive is not null and examination.dateGive between :begin and :end and examination.persistentDisability is not null and examination.persistentDisability = true ";
        if (group != null) {
            hql = hql + "and examination.helthGroup = " + group;
        }
        long result = (Long) session.createQuery(hql).setDate("begin", begin).setDate("end", end).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Counts live, given examinations in the range whose examResult equals the argument,
     * optionally within one health group.
     */
    public static Integer countByExamResult(Date begin, Date end, int examResult, Integer group) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.dateGive is not null and examination.dateGive between :begin and :end and examination.examResult is not null and examination.examResult=:examResult ";
        if (group != null) {
            hql = hql + "and examination.helthGroup = " + group;
        }
        long result = (Long) session.createQuery(hql).setDate("begin", begin).setDate("end", end)
                .setInteger("examResult", examResult).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Baseline count with the same range and group filter as the neighbouring count methods and no
     * other condition.
     */
    public static Integer countExaminations(Date begin, Date end, Integer group) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.dateGive is not null and examination.dateGive between :begin and :end ";
        if (group != null) {
            hql = hql + "and examination.helthGroup = " + group;
        }
        long result = (Long) session.createQuery(hql).setDate("begin", begin).setDate("end", end).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Stores a setting: it reuses the row found for key or creates one with that key, then sets
     * the value and saves. The lookup and the save run in two separate transactions.
     */
    public static void setAnyDataValue(String key, String value) {
        AnyData anyData;
        if ((anyData = findAnyData(key)) == null) {
            (anyData = new AnyData()).setKeyValue(key);
        }
        anyData.setValueText(value);
        saveAnyData(anyData);
    }

    /**
     * saveOrUpdate chooses between insert and update from the entity's identifier state.
     */
    public static void saveAnyData(AnyData item) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.saveOrUpdate(item);
        tx.commit();
    }

    /**
     * Exact key match; returns null when absent, and uniqueResult throws if two rows share a key.
     */
    public static AnyData findAnyData(String key) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select anyData from AnyData as anyData where anyData.keyValue = :key";
        AnyData result = (AnyData) session.createQuery(hql).setString("key", key).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * A missing key gives an empty string, but a stored row with null text still returns null.
     */
    public static String getAnyDataText(String key) {
        AnyData anyData;
        if ((anyData = findAnyData(key)) == null) {
            return "";
        }
        return anyData.getValueText();
    }

    /**
     * Like getAnyDataText, but a missing key gives defaultValue; a present row's text is returned
     * as it is, even when empty.
     */
    public static String getAnyDataTextOrDefault(String key, String defaultValue) {
        AnyData anyData;
        if ((anyData = findAnyData(key)) == null) {
            return defaultValue;
        }
        return anyData.getValueText();
    }

    /**
     * Flushes in a transaction of its own (Hibernate refuses a flush outside one). After clear,
     * entities that were loaded earlier are detached, and later reads go back to the database.
     */
    public static void flushSession() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.flush();
        tx.commit();
        session.clear();
    }

    /**
     * Phrase templates for one table id, sorted by phraseName; the int is written into the HQL
     * text directly.
     */
    public static List<TableRow> findPhraseTemplates(int tableId) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = new StringBuilder()
                .append("select entity from PhraseTemplate as entity where entity.tableId=")
                .append(Integer.toString(tableId)).append(" order by entity.phraseName").toString();
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Same rows as findPhraseTemplates, returning only the names in the same order.
     */
    public static List<String> findPhraseNames(int tableId) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = new StringBuilder()
                .append("select entity.phraseName from PhraseTemplate as entity where entity.tableId=")
                .append(Integer.toString(tableId)).append(" order by entity.phraseName").toString();
        List<String> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Live hospitals sorted by name.
     */
    public static List<TableRow> findHospitals() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select hospital from Hospital as hospital where (hospital.deleted is null or hospital.deleted = false) order by hospital.hospitalName";
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Deletes any mapped entity in a transaction of its own; the delete reaches the database on
     * commit.
     */
    public static void deleteEntity(Object entity) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.delete(entity);
        tx.commit();
    }

    /**
     * Saves or updates any mapped entity with no license check and no explicit flush, unlike
     * saveExamination and saveClient.
     */
    public static void saveOrUpdateEntity(Object entity) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.saveOrUpdate(entity);
        tx.commit();
    }

    /**
     * Saves or updates the examination. session.flush runs only when LicenseChecker.isLicensed
     * returns true, while the commit runs either way.
     */
    public static void saveExamination(Examination examination) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.saveOrUpdate(examination);
        LicenseChecker licenseChecker;
        if ((licenseChecker = new LicenseChecker()).isLicensed()) {
            session.flush();
        }
        tx.commit();
    }

    /**
     * Saves a new examination and then each child: factors, specialist rows, studies, services and
     * diseases, in that order, after the parent. save treats every object as new, and all five
     * collections must be non-null for the loops. The flush depends on the license check, as in
     * saveExamination.
     */
    public static void saveExaminationGraph(Examination exam) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.save(exam);
        for (ExaminationFactor examFactor : exam.getFactors()) {
            session.save(examFactor);
        }
        for (PersonSpec personSpec : exam.getListPersonSpec()) {
            session.save(personSpec);
        }
        for (PersonStudy personStudy : exam.getListPersonStudy()) {
            session.save(personStudy);
        }
        for (PersonService personService : exam.getListPersonService()) {
            session.save(personService);
        }
        for (ExaminationDisease examDisease : exam.getDiseases()) {
            session.save(examDisease);
        }
        LicenseChecker licenseChecker;
        if ((licenseChecker = new LicenseChecker()).isLicensed()) {
            session.flush();
        }
        tx.commit();
    }

    /**
     * Reloads the entity's state from the database and discards unsaved in-memory changes; null is
     * ignored.
     */
    public static void refreshEntity(Object entity) {
        if (entity == null) {
            return;
        }
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.refresh(entity);
        tx.commit();
    }

    /**
     * saveOrUpdate first attaches the possibly detached PersonSpec to this session, so the delete
     * that follows can act on it; both take effect on commit.
     */
    public static void deletePersonSpec(PersonSpec personSpec) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.saveOrUpdate(personSpec);
        session.delete(personSpec);
        tx.commit();
    }

    /**
     * Exact serviceName match, deleted services included; returns null when none matches.
     */
    public static AdditionalService findAdditionalServiceByName(String name) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select service from AdditionalService as service where service.serviceName = :name";
        AdditionalService result = (AdditionalService) session.createQuery(hql).setString("name", name).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Exact match on the study field; returns null when none matches, and uniqueResult throws on
     * duplicates.
     */
    public static Study findStudyByName(String studyName) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select study from Study as study where study.study = :name";
        Study result = (Study) session.createQuery(hql).setString("name", studyName).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Takes the first of possibly several locations with this name and place, so duplicates raise
     * no error; returns null when none match.
     */
    public static Location findLocation(String name, String place) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select location from Location as location where location.locationName = :name and location.locationPlace = :place";
        List<Location> result = session.createQuery(hql).setString("name", name).setString("place", place).list();
        tx.commit();
        if (result != null && !result.isEmpty()) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Primary-key lookup through HQL; returns null when the id matches nothing. The id lookups
     * that follow for Person, Study, PersonSpec, PersonStudy and Company work the same way.
     */
    public static Location findLocationById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select location from Location as location where location.id = :id";
        Location result = (Location) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    public static Person findPersonById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select person from Person as person where person.id = :id";
        Person result = (Person) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    public static Study findStudyById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select study from Study as study where study.id = :id";
        Study result = (Study) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    public static PersonSpec findPersonSpecById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select personSpec from PersonSpec as personSpec where personSpec.id = :id";
        PersonSpec result = (PersonSpec) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    public static PersonStudy findPersonStudyById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select personStudy from PersonStudy as personStudy where personStudy.id = :id";
        PersonStudy result = (PersonStudy) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    public static Company findCompanyById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select company from Company as company where company.id = :id";
        Company result = (Company) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * A soft-deleted register is treated as absent and gives null.
     */
    public static RegisterExaminations findRegisterExaminationsById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select regExam from RegisterExaminations as regExam where (regExam.deleted is null or regExam.deleted = false) and regExam.id = :id";
        RegisterExaminations result = (RegisterExaminations) session.createQuery(hql).setInteger("id", id)
                .uniqueResult();
        tx.commit();
        return result;
    }

    public static Factor findFactorByFactorId(String factorId) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select factor from Factor as factor where factor.factorId = :id";
        Factor result = (Factor) session.createQuery(hql).setString("id", factorId).uniqueResult();
        tx.commit();
        return result;
    }

    public static Factor findFactorById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select factor from Factor as factor where factor.id = :id";
        Factor result = (Factor) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Returns null for a soft-deleted examination; findAnyExaminationById below skips that filter.
     */
    public static Examination findExaminationById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select exam from Examination as exam where (exam.deleted is null or exam.deleted = false) and exam.id = :id";
        Examination result = (Examination) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Loads the examination whatever its deleted flag.
     */
    public static Examination findAnyExaminationById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select exam from Examination as exam where exam.id = :id";
        Examination result = (Examination) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * First live examination with this numberSt. The list has no order clause, so with duplicates
     * the database decides which one comes first.
     */
    public static Examination findExaminationByNumber(String number) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select exam from Examination as exam where (exam.deleted is null or exam.deleted = false) and exam.numberSt = :number";
        List<Examination> result = session.createQuery(hql).setString("number", number).list();
        tx.commit();
        if (result != null && !result.isEmpty()) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Specialist by primary key, with no deleted filter.
     */
    public static Specialist findSpecialistById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select spec from Specialist as spec where spec.id = :id";
        Specialist result = (Specialist) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Same save-then-conditional-flush sequence as saveExamination, for a Client.
     */
    public static void saveClient(Client client) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        session.saveOrUpdate(client);
        LicenseChecker licenseChecker;
        if ((licenseChecker = new LicenseChecker()).isLicensed()) {
            session.flush();
        }
        tx.commit();
    }

    /**
     * Matches on the clientId field, whereas findClientById below matches on id.
     */
    public static Client findClientByClientId(Integer clientId) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select client from Client as client where client.clientId = :id";
        Client result = (Client) session.createQuery(hql).setInteger("id", clientId).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Factors whose factorId starts with the given text, except the one whose id text is 0, each
     * wrapped in FactorForTable and ordered by database id. The match is a plain prefix, so 1.2
     * also returns 1.20 and 1.21.
     */
    public static List<TableRow> listFactorsByPrefix(String factorId) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select new examinations302.entities.forTable.FactorForTable(factor) from Factor as factor where factor.factorId like :prefix and factor.factorId<>'0' order by factor.id ";
        List<TableRow> result = session.createQuery(hql).setString("prefix", factorId + "%").list();
        tx.commit();
        return result;
    }

    /**
     * All factor ids in id order, including 0, which listFactorsByPrefix leaves out.
     */
    public static List<String> listFactorIds() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select factor.factorId from Factor as factor order by factor.id ";
        List<String> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Returns HQL text for the company table, not results; countCompanies builds the same where
     * clause. periodic keeps companies with more than one register. Example: periodic true and
     * withDeleted false give where (company.deleted is null or company.deleted = false) and
     * size(company.registersExaminations) > 1 order by company.id.
     */
    public static String buildCompanyQuery(boolean periodic, boolean withDeleted) {
        String hql = "select new examinations302.entities.forTable.CompanyForTable(company) from Company as company ";
        String aHql = "";
        if (!withDeleted) {
            aHql = aHql + "(company.deleted is null or company.deleted = false) ";
        }
        if (periodic) {
            // The and is added only after the deleted filter, so with periodic alone the clause
            // starts with the size test.
            if (!aHql.isEmpty()) {
                aHql = aHql + "and ";
            }
            aHql = aHql + "size(company.registersExaminations) > 1 ";
        }
        // With withDeleted true and periodic false no where clause is written and every company is
        // listed.
        if (!aHql.isEmpty()) {
            hql = hql + "where " + aHql;
        }
        return hql + "order by company.id ";
    }

    /**
     * Count for the query that buildCompanyQuery returns with the same flags; the Long result is
     * narrowed to int.
     */
    public static Integer countCompanies(boolean periodic, boolean withDeleted) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(company) from Company as company ";
        String aHql = "";
        if (!withDeleted) {
            aHql = aHql + "(company.deleted is null or company.deleted = false) ";
        }
        if (periodic) {
            if (!aHql.isEmpty()) {
                aHql = aHql + "and ";
            }
            aHql = aHql + "size(company.registersExaminations) > 1 ";
        }
        if (!aHql.isEmpty()) {
            hql = hql + "where " + aHql;
        }
        long result = (Long) session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Case-insensitive substring search over company name, village and short name. The text is
     * lower-cased and its quotes doubled before it goes into the three literals.
     */
    public static String buildCompanySearchQuery(String search, boolean periodic, boolean withDeleted) {
        String text = escapeLiteral(search.toLowerCase());
        String hql = new StringBuilder()
                .append("select new examinations302.entities.forTable.CompanyForTable(company) from Company as company where (lower(company.companyName) like '%")
                .append(text).append("%' or lower(company.village) like '%")
                .append(text).append("%' or lower(company.companyShortName) like '%")
                .append(text).append("%') ").toString();
        if (!withDeleted) {
            hql = hql + "and (company.deleted is null or company.deleted = false) ";
        }
        if (periodic) {
            hql = hql + "and size(company.registersExaminations) > 1 ";
        }
        return hql + "order by company.id ";
    }

    /**
     * Count for buildCompanySearchQuery, but deleted companies are always excluded here; the text
     * is bound as a parameter rather than written into the query.
     */
    public static int countCompaniesBySearch(String search, boolean periodic) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(company) from Company as company where (company.deleted is null or company.deleted = false) and (lower(company.companyName) like :search or lower(company.village) like :search or lower(company.companyShortName) like :search) ";
        if (periodic) {
            hql = hql + "and size(company.registersExaminations) > 1 ";
        }
        long result = (Long) session.createQuery(hql).setString("search", "%" + search.toLowerCase() + "%")
                .uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Live companies other than the given one, optionally filtered by name or village containing
     * the text (short name is not searched); empty text skips the filter. company must have an id,
     * because it is written into the query.
     */
    public static String buildCompanySearchQueryExcluding(String search, Company company, boolean periodic) {
        String hql = new StringBuilder()
                .append("select new examinations302.entities.forTable.CompanyForTable(company) from Company as company where (company.deleted is null or company.deleted = false) and company.id<>")
                .append(company.getId()).append(" ").toString();
        if (!search.isEmpty()) {
            hql = hql + "and (lower(company.companyName) like '%" + escapeLiteral(search.toLowerCase()) + "%' or ";
            hql = hql + "lower(company.village) like '%" + escapeLiteral(search.toLowerCase()) + "%') ";
        }
        if (periodic) {
            hql = hql + "and size(company.registersExaminations) > 1 ";
        }
        return hql + "order by company.id ";
    }

    /**
     * Count matching buildCompanySearchQueryExcluding. The search parameter is bound only when the
     * clause that names it was added.
     */
    public static int countCompaniesExcluding(String search, Company company, boolean periodic) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = new StringBuilder()
                .append("select count(company) from Company as company where (company.deleted is null or company.deleted = false) and company.id<>")
                .append(company.getId()).append(" ").toString();
        if (!search.isEmpty()) {
            hql = hql + "and (lower(company.companyName) like :search or ";
            hql = hql + "lower(company.village) like :search)";
        }
        if (periodic) {
            hql = hql + "and size(company.registersExaminations) > 1 ";
        }
        Query query = session.createQuery(hql);
        if (!search.isEmpty()) {
            query.setString("search", "%" + search.toLowerCase() + "%");
        }
        long result = (Long) query.uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Other live periodic registers of the same company as regExam, wrapped for the table; regExam
     * itself is excluded by id, and its company must be set.
     */
    public static String buildPeriodicRegistersQuery(RegisterExaminations regExam) {
        return new StringBuilder()
                .append("select new examinations302.entities.forTable.RegisterExaminationsForTable(register) from RegisterExaminations as register where (register.deleted is null or register.deleted = false) and register.company.id=")
                .append(Integer.toString(regExam.getCompany().getId().intValue()))
                .append(" and register.periodic=TRUE and register.id<>").append(regExam.getId())
                .append(" order by register.id ").toString();
    }

    /**
     * Count of the rows that buildPeriodicRegistersQuery lists.
     */
    public static int countPeriodicRegisters(RegisterExaminations regExam) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = new StringBuilder()
                .append("select count(register) from RegisterExaminations as register where (register.deleted is null or register.deleted = false) and register.company.id=")
                .append(Integer.toString(regExam.getCompany().getId().intValue()))
                .append(" and register.periodic=TRUE and register.id<>").append(regExam.getId()).append(" ")
                .toString();
        long result = (Long) session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Registers of the company ordered by id; soft-deleted ones are kept only when withDeleted is
     * true.
     */
    public static String buildRegisterQuery(Company company, boolean withDeleted) {
        String hql = "select new examinations302.entities.forTable.RegisterExaminationsForTable(register) from RegisterExaminations as register where ";
        if (!withDeleted) {
            hql = hql + "(register.deleted is null or register.deleted = false) and ";
        }
        hql = hql + "register.company.id=" + Integer.toString(company.getId().intValue()) + " ";
        return hql + "order by register.id ";
    }

    /**
     * Count for buildRegisterQuery, with identical filters.
     */
    public static int countRegisters(Company company, boolean withDeleted) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(register) from RegisterExaminations as register where ";
        if (!withDeleted) {
            hql = hql + "(register.deleted is null or register.deleted = false) and ";
        }
        hql = hql + "register.company.id=" + Integer.toString(company.getId().intValue()) + " ";
        long result = (Long) session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Live examinations of the register as ExaminationForTableListExam rows, ordered by id; unlike
     * buildExaminationQuery, deleted ones cannot be included.
     */
    public static String buildExaminationListQuery(RegisterExaminations register) {
        return new StringBuilder()
                .append("select new examinations302.entities.forTable.ExaminationForTableListExam(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.registerExaminations.id = ")
                .append(register.getId()).append(" order by examination.id ").toString();
    }

    /**
     * Examinations of the register as ExaminationForTable rows; deleted ones are kept only when
     * withDeleted is true.
     */
    public static String buildExaminationQuery(RegisterExaminations register, boolean withDeleted) {
        String hql = "select new examinations302.entities.forTable.ExaminationForTable(examination) from Examination as examination where ";
        if (!withDeleted) {
            hql = hql + "(examination.deleted is null or examination.deleted = false) and ";
        }
        hql = hql + "examination.registerExaminations.id = " + register.getId() + " ";
        return hql + "order by examination.id ";
    }

    /**
     * Count for buildExaminationQuery with the same flag.
     */
    public static int countExaminationsInRegister(RegisterExaminations register, boolean withDeleted) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(examination) from Examination as examination where ";
        if (!withDeleted) {
            hql = hql + "(examination.deleted is null or examination.deleted = false) and ";
        }
        hql = hql + "examination.registerExaminations.id = " + register.getId() + " ";
        long result = (Long) session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Live examinations whose dateIssued lies between begin and end, both ends included;
     * buildIssuedJournalQuery lists the same rows.
     */
    public static Integer countIssuedBetween(Date begin, Date end) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateIssued between :begin and :end) ";
        long result = (Long) session.createQuery(hql).setDate("begin", begin).setDate("end", end).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Writes the bounds as yyyy-MM-dd literals rather than parameters, because the query is handed
     * back as text; each call creates its own SimpleDateFormat.
     */
    public static String buildIssuedJournalQuery(Date begin, Date end) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return new StringBuilder()
                .append("select new examinations302.entities.forTable.ExaminationJournalForTable(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateIssued between '")
                .append(sf.format(begin)).append("' and '").append(sf.format(end)).append("') order by examination.id ")
                .toString();
    }

    /**
     * Same as countIssuedBetween, on dateGive.
     */
    public static Integer countGivenBetween(Date begin, Date end) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateGive between :begin and :end) ";
        long result = (Long) session.createQuery(hql).setDate("begin", begin).setDate("end", end).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Journal rows for dateGive in the range, with the dates written as yyyy-MM-dd literals.
     */
    public static String buildGivenJournalQuery(Date begin, Date end) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return new StringBuilder()
                .append("select new examinations302.entities.forTable.ExaminationJournalForTable(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateGive between '")
                .append(sf.format(begin)).append("' and '").append(sf.format(end)).append("') order by examination.id ")
                .toString();
    }

    /**
     * Examinations issued on exactly this date; setDate binds only the date part.
     */
    public static Integer countIssuedOn(Date date) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateIssued=:dateIssued) ";
        long result = (Long) session.createQuery(hql).setDate("dateIssued", date).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Journal rows issued on one date, matching countIssuedOn.
     */
    public static String buildIssuedOnJournalQuery(Date date) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return new StringBuilder()
                .append("select new examinations302.entities.forTable.ExaminationJournalForTable(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateIssued='")
                .append(sf.format(date)).append("') order by examination.id ").toString();
    }

    /**
     * Examinations given out on exactly this date.
     */
    public static Integer countGivenOn(Date date) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateGive=:dateGive) ";
        long result = (Long) session.createQuery(hql).setDate("dateGive", date).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Journal rows given out on one date, matching countGivenOn.
     */
    public static String buildGivenOnJournalQuery(Date date) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return new StringBuilder()
                .append("select new examinations302.entities.forTable.ExaminationJournalForTable(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.dateGive='")
                .append(sf.format(date)).append("') order by examination.id ").toString();
    }

    /**
     * Counts live periodic registers, limited to one company unless allCompany is true, in which
     * case company is not read and may be null. Text that is blank after trimming adds no filter;
     * otherwise it must appear inside the company name or the register name, ignoring case.
     */
    public static int countPeriodicRegisterSearch(String txt, Company company, boolean allCompany) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(register) from RegisterExaminations as register where (register.deleted is null or register.deleted = false) and register.periodic=TRUE ";
        if (!allCompany) {
            hql = hql + "and register.company.id=" + Integer.toString(company.getId().intValue()) + " ";
        }
        if (!txt.trim().isEmpty()) {
            hql = hql + "and (lower(register.company.companyName) like :search or ";
            hql = hql + "lower(register.registerName) like :search) ";
        }
        Query query = session.createQuery(hql);
        if (!txt.trim().isEmpty()) {
            query.setString("search", "%" + txt.toLowerCase() + "%");
        }
        long result = (Long) query.uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Live registers for the copy table, with the same company and text filters as
     * countPeriodicRegisterSearch written inline; the text has its quotes doubled.
     */
    public static String buildRegisterCopyQuery(String txt, Company company, boolean allCompany) {
        String hql = "select new examinations302.entities.forTable.RegisterExaminationsForTableForCopy(register) from RegisterExaminations as register where (register.deleted is null or register.deleted = false) ";
        if (!allCompany) {
            hql = hql + "and register.company.id=" + Integer.toString(company.getId().intValue()) + " ";
        }
        if (!txt.trim().isEmpty()) {
            hql = hql + "and (lower(register.company.companyName) like '%" + escapeLiteral(txt.toLowerCase()) + "%' or ";
            hql = hql + "lower(register.registerName) like '%" + escapeLiteral(txt.toLowerCase()) + "%') ";
        }
        return hql + "order by register.id ";
    }

    /**
     * Every location, sorted by name, with no deleted filter.
     */
    public static List<TableRow> listLocations() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select new examinations302.entities.forTable.LocationForTable(location) from Location as location order by location.locationName ";
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Live additional services as ServiceForTable rows; listActiveServices returns the same rows
     * as bare entities.
     */
    public static List<TableRow> listServices() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select new examinations302.entities.forTable.ServiceForTable(addService) from AdditionalService as addService where (addService.deleted is null or addService.deleted = false) order by addService.serviceName ";
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Every specialist as a SpecForTable row; listSpecCosts and listSpecialistsForOperator read
     * the same rows through other table wrappers.
     */
    public static List<TableRow> listSpecialists() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select new examinations302.entities.forTable.SpecForTable(spec) from Specialist as spec order by spec.spec ";
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    public static List<TableRow> listSpecCosts() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select new examinations302.entities.forTable.SpecCostForTable(spec) from Specialist as spec order by spec.spec ";
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Ordering by the lower-cased name keeps capital letters from changing the order, unlike the
     * spec.spec ordering above.
     */
    public static List<Specialist> listSpecialistsSorted() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select spec from Specialist as spec order by lower(spec.spec) ";
        List<Specialist> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Only studies that have a print blank set.
     */
    public static List<Study> listStudiesWithPrintBlank() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select study from Study as study where study.printBlank is not null order by lower(study.study)";
        List<Study> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    public static List<Study> listStudiesSorted() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select study from Study as study order by lower(study.study)";
        List<Study> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Live services as entities, ordered by lower-cased name.
     */
    public static List<AdditionalService> listServicesSorted() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select addService from AdditionalService as addService where (addService.deleted is null or addService.deleted = false) order by lower(addService.serviceName) ";
        List<AdditionalService> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Every study as StudyForTable, ordered by study name; the cost and operator forms below read
     * the same rows.
     */
    public static List<TableRow> listStudies() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select new examinations302.entities.forTable.StudyForTable(study) from Study as study order by study.study ";
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    public static List<TableRow> listStudyCosts() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select new examinations302.entities.forTable.StudyCostForTable(study) from Study as study order by study.study ";
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    public static List<TableRow> listStudiesForOperator() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select new examinations302.entities.forTable.StudyForTableOperator(study) from Study as study order by study.study ";
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    public static List<TableRow> listSpecialistsForOperator() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select new examinations302.entities.forTable.SpecForTableOperator(spec) from Specialist as spec order by spec.spec ";
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Live examinations of the same register as the first listed one, minus every listed
     * examination, optionally narrowed to surnames that start with search. listExamination must
     * not be empty, because its first element supplies the register. Example: ids 5 and 7 add and
     * exam.id<>5 and exam.id<>7.
     */
    public static String buildCopyExaminationQuery(List<Examination> listExamination, String search) {
        String hql = "select new examinations302.entities.forTable.ExaminationForCopyDirectTable(exam) from Examination as exam where (exam.deleted is null or exam.deleted = false) ";
        String aHql = "";
        if (search != null && !search.isEmpty()) {
            aHql = aHql + "and lower(exam.person.surname) like '" + escapeLiteral(search.toLowerCase()) + "%' ";
        }
        for (Examination examination : listExamination) {
            aHql = aHql + "and exam.id<>" + examination.getId() + " ";
        }
        return hql + aHql + "and exam.registerExaminations.id= "
                + listExamination.get(0).getRegisterExaminations().getId() + " order by exam.id ";
    }

    /**
     * Count for buildCopyExaminationQuery with the same list and text; here the surname prefix is
     * bound as a parameter.
     */
    public static int countCopyExaminations(List<Examination> listExamination, String search) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select count(exam) from Examination as exam where (exam.deleted is null or exam.deleted = false) ";
        String aHql = "";
        if (search != null && !search.isEmpty()) {
            aHql = aHql + "and lower(exam.person.surname) like :search ";
        }
        for (Examination examination : listExamination) {
            aHql = aHql + "and exam.id<>" + examination.getId() + " ";
        }
        hql = hql + aHql + "and exam.registerExaminations.id= "
                + listExamination.get(0).getRegisterExaminations().getId();
        Query query = session.createQuery(hql);
        if (search != null && !search.isEmpty()) {
            query.setString("search", search.toLowerCase() + "%");
        }
        long result = (Long) query.uniqueResult();
        tx.commit();
        return (int) result;
    }

    public static AdditionalService findAdditionalServiceById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select addService from AdditionalService as addService where addService.id = :id";
        AdditionalService result = (AdditionalService) session.createQuery(hql).setInteger("id", id)
                .uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Matches on id, whereas findClientByClientId matches on clientId.
     */
    public static Client findClientById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select client from Client as client where client.id = :id";
        Client result = (Client) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    public static SpecOperator findSpecOperatorById(Integer id) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select specOperator from SpecOperator as specOperator where specOperator.id = :id";
        SpecOperator result = (SpecOperator) session.createQuery(hql).setInteger("id", id).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Exact specName match; uniqueResult throws if two operators share the name.
     */
    public static SpecOperator findSpecOperatorByName(String name) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select specOperator from SpecOperator as specOperator where specOperator.specName = :name";
        SpecOperator result = (SpecOperator) session.createQuery(hql).setString("name", name).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * True when the company has a live register whose name equals txtName, ignoring case, and
     * whose periodic flag matches; the boolean is written into the text as true or false. Both
     * sides are lower-cased, so Annual and annual collide.
     */
    public static boolean existsRegisterInCompany(Company company, String txtName, boolean periodic) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = new StringBuilder()
                .append("select company from Company as company left join company.registersExaminations as register where lower(register.registerName) = :name")
                .append(" and register.periodic = ").append(periodic)
                .append(" and (register.deleted is null or register.deleted = false) and company.id=")
                .append(Integer.toString(company.getId().intValue())).append(" ").toString();
        List<Examination> result = session.createQuery(hql).setString("name", txtName.toLowerCase()).list();
        tx.commit();
        if (result != null && !result.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Every client, sorted by surname.
     */
    public static List<Client> listClients() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select client from Client as client order by client.surname";
        List<Client> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Live AdditionalService entities returned under a TableRow list type, ordered by name.
     */
    public static List<TableRow> listActiveServices() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select addService from AdditionalService as addService where (addService.deleted is null or addService.deleted = false) order by addService.serviceName";
        List<TableRow> result = session.createQuery(hql).list();
        tx.commit();
        return result;
    }

    /**
     * Uses buildPersonWhere, so the count agrees with buildPersonQuery for the same text.
     */
    public static Integer countPersonsByText(String txt) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = new StringBuilder().append("select count(person) ").append(buildPersonWhere(txt)).toString();
        long result = (Long) session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Person table query built from buildPersonWhere and ordered by surname.
     */
    public static String buildPersonQuery(String txt) {
        return new StringBuilder()
                .append("select new examinations302.entities.forTable.PersonForTable(person) ")
                .append(buildPersonWhere(txt)).append(" order by person.surname ").toString();
    }

    // Search text: initials plus ddMMyyyy birth date, "surname name", two or three initials, or a surname prefix
    public static String buildPersonWhere(String txt) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        txt = txt.toLowerCase();
        String hql = "from Person as person where ";
        String aHql = "";
        // The length test comes first, so substring(3, 11) only runs on 11-character text.
        // Example: ivp01021980 gives surname like i%, name like v%, patronymic like p%, and a
        // birth date parsed from 01.02.1980 and written back as yyyy-MM-dd.
        if (!txt.contains(" ") && txt.length() == 11 && SUtil.isDigit(txt.substring(3, 11))) {
            aHql = aHql + "lower(person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(person.patronymic) like '" + escapeLiteral(txt.substring(2, 3)) + "%' and ";
            aHql = aHql + "person.dateBirth = '" + sf.format(parseBirthDate(txt.substring(3, 11))) + "' and ";
        } else if (txt.contains(" ")) {
            // Text before the first space is a surname prefix, and everything after it, further
            // spaces included, is a name prefix: smith jo matches Smith John.
            int index = txt.indexOf(" ");
            aHql = aHql + "lower(person.surname) like '" + escapeLiteral(txt.substring(0, index)) + "%' and ";
            aHql = aHql + "lower(person.name) like '" + escapeLiteral(txt.substring(index + 1, txt.length())) + "%' and ";
        } else if (txt.length() == 2) {
            // Two letters match either a surname starting with both letters or surname and name
            // initials: pi finds Pike and also Petrov Ivan.
            aHql = aHql + "((lower(person.surname) like '" + escapeLiteral(txt) + "%') or (";
            aHql = aHql + "lower(person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%')) and ";
        } else if (txt.length() == 3) {
            // Three letters match a surname prefix, or surname, name and patronymic initials.
            aHql = aHql + "((lower(person.surname) like '" + escapeLiteral(txt) + "%') or (";
            aHql = aHql + "lower(person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(person.patronymic) like '" + escapeLiteral(txt.substring(2, 3)) + "%')) and ";
        } else {
            // Any other text, the empty string included, is a plain surname prefix; empty text
            // matches every non-null surname.
            aHql = aHql + "lower(person.surname) like '" + escapeLiteral(txt) + "%' and ";
        }
        hql = hql + aHql;
        // Every branch ends with and so that this deleted filter closes the clause.
        return hql + "(person.deleted is null or person.deleted = false)";
    }

    /**
     * Applies the same search rules as buildPersonWhere to examinations, also dropping deleted
     * examinations and deleted registers, and returns the entities ordered by surname.
     */
    public static List<Examination> findExaminationsByPersonText(String txt) {
        txt = txt.toLowerCase();
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select examination from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.registerExaminations.deleted is null or examination.registerExaminations.deleted = false) and ";
        String aHql = "";
        if (!txt.contains(" ") && txt.length() == 11 && SUtil.isDigit(txt.substring(3, 11))) {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeLiteral(txt.substring(2, 3)) + "%' and ";
            // Here the birth date is a named parameter, bound below when the same 11-character
            // test passes again.
            aHql = aHql + "examination.person.dateBirth = :dateBirth and ";
        } else if (txt.contains(" ")) {
            int index = txt.indexOf(" ");
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, index)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(index + 1, txt.length())) + "%' and ";
        } else if (txt.length() == 2) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeLiteral(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%')) and ";
        } else if (txt.length() == 3) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeLiteral(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeLiteral(txt.substring(2, 3)) + "%')) and ";
        } else {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt) + "%' and ";
        }
        hql = hql + aHql;
        hql = hql
                + "(examination.person.deleted is null or examination.person.deleted = false) order by examination.person.surname ";
        List<Examination> result;
        // This test must match the one above, or :dateBirth would be bound to a query that lacks
        // it, or left unbound in one that has it.
        if (!txt.contains(" ") && txt.length() == 11 && SUtil.isDigit(txt.substring(3, 11))) {
            result = session.createQuery(hql).setDate("dateBirth", parseBirthDate(txt.substring(3, 11))).list();
        } else {
            result = session.createQuery(hql).list();
        }
        tx.commit();
        return result;
    }

    /**
     * Same search as findExaminationsByPersonText, returned as HQL text for
     * ExaminationForSearchTable, with the birth date written as a yyyy-MM-dd literal.
     */
    public static String buildExaminationSearchQuery(String txt) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        txt = txt.toLowerCase();
        String hql = "select new examinations302.entities.forTable.ExaminationForSearchTable(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.registerExaminations.deleted is null or examination.registerExaminations.deleted = false) and ";
        String aHql = "";
        if (!txt.contains(" ") && txt.length() == 11 && SUtil.isDigit(txt.substring(3, 11))) {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeLiteral(txt.substring(2, 3)) + "%' and ";
            aHql = aHql + "examination.person.dateBirth = '" + sf.format(parseBirthDate(txt.substring(3, 11))) + "' and ";
        } else if (txt.contains(" ")) {
            int index = txt.indexOf(" ");
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, index)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(index + 1, txt.length())) + "%' and ";
        } else if (txt.length() == 2) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeLiteral(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%')) and ";
        } else if (txt.length() == 3) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeLiteral(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeLiteral(txt.substring(2, 3)) + "%')) and ";
        } else {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt) + "%' and ";
        }
        hql = hql + aHql;
        return hql
                + "(examination.person.deleted is null or examination.person.deleted = false) order by examination.person.surname ";
    }

    /**
     * Count for buildExaminationSearchQuery, with identical filters and the same date literal.
     */
    public static int countExaminationsByPersonText(String txt) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        txt = txt.toLowerCase();
        String hql = "select count(examination) from Examination as examination where (examination.deleted is null or examination.deleted = false) and (examination.registerExaminations.deleted is null or examination.registerExaminations.deleted = false) and ";
        String aHql = "";
        if (!txt.contains(" ") && txt.length() == 11 && SUtil.isDigit(txt.substring(3, 11))) {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeLiteral(txt.substring(2, 3)) + "%' and ";
            aHql = aHql + "examination.person.dateBirth = '" + sf.format(parseBirthDate(txt.substring(3, 11))) + "' and ";
        } else if (txt.contains(" ")) {
            int index = txt.indexOf(" ");
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, index)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(index + 1, txt.length())) + "%' and ";
        } else if (txt.length() == 2) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeLiteral(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%')) and ";
        } else if (txt.length() == 3) {
            aHql = aHql + "((lower(examination.person.surname) like '" + escapeLiteral(txt) + "%') or (";
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt.substring(0, 1)) + "%' and ";
            aHql = aHql + "lower(examination.person.name) like '" + escapeLiteral(txt.substring(1, 2)) + "%' and ";
            aHql = aHql + "lower(examination.person.patronymic) like '" + escapeLiteral(txt.substring(2, 3)) + "%')) and ";
        } else {
            aHql = aHql + "lower(examination.person.surname) like '" + escapeLiteral(txt) + "%' and ";
        }
        hql = hql + aHql;
        hql = hql + "(examination.person.deleted is null or examination.person.deleted = false)";
        long result = (Long) session.createQuery(hql).uniqueResult();
        tx.commit();
        return (int) result;
    }

    /**
     * Examinations of the person not yet given out (dateGive null), skipping deleted examinations
     * and deleted registers.
     */
    public static List<Examination> findUnfinishedExaminations(Person person) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select examination from Examination as examination where examination.person=:person and examination.dateGive is null and (examination.deleted is null or examination.deleted = false) and (examination.registerExaminations.deleted is null or examination.registerExaminations.deleted = false)";
        List<Examination> result = session.createQuery(hql).setEntity("person", person).list();
        tx.commit();
        return result;
    }

    // Turns "ddMMyyyy" into "dd.MM.yyyy" before parsing
    private static Date parseBirthDate(String txt) {
        // Expects exactly eight characters in ddMMyyyy order: 31121999 becomes 31.12.1999; shorter
        // text throws from substring.
        return SUtil.getStringDate(txt.substring(0, 2) + "." + txt.substring(2, 4) + "." + txt.substring(4, 8));
    }

    // Doubles single quotes so the text stays inside an HQL string literal
    private static String escapeLiteral(String text) {
        // Example: O'Neil becomes O''Neil, which HQL reads back as one quote. Percent and
        // underscore are left as they are.
        return text.replace("'", "''");
    }

    /**
     * True when a live examination other than exam already uses number; exam must already have an
     * id. uniqueResult throws if two other examinations share the number.
     */
    public static boolean isNumberTaken(Examination exam, String number) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = new StringBuilder()
                .append("select exam from Examination as exam where (exam.deleted is null or exam.deleted = false) and exam.numberSt=:number")
                .append(" and exam.id<>").append(Integer.toString(exam.getId().intValue())).toString();
        Examination result = (Examination) session.createQuery(hql).setString("number", number).uniqueResult();
        tx.commit();
        if (result != null) {
            return true;
        }
        return false;
    }

    /**
     * Same check, using the examination's own numberSt.
     */
    public static boolean isNumberTakenByExam(Examination exam) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = new StringBuilder()
                .append("select exam from Examination as exam where (exam.deleted is null or exam.deleted = false) and exam.numberSt=:number")
                .append(" and exam.id<>").append(Integer.toString(exam.getId().intValue()))
                .toString();
        Examination result = (Examination) session.createQuery(hql).setString("number", exam.getNumberSt())
                .uniqueResult();
        tx.commit();
        if (result != null) {
            return true;
        }
        return false;
    }

    /**
     * Matches surname and name ignoring case, and the birth date exactly, deleted persons
     * included; with several matches the first in the list is returned.
     */
    public static Person findPersonByNameAndBirth(String surname, String name, Date dateBirth) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select person from Person as person where upper(person.surname)=:surname and upper (person.name)=:name and person.dateBirth=:dateBirth";
        List<Person> result = session.createQuery(hql).setString("surname", surname.toUpperCase())
                .setString("name", name.toUpperCase()).setDate("dateBirth", dateBirth).list();
        tx.commit();
        if (result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    /**
     * Same match as findPersonByNameAndBirth but only over live persons, so a deleted match gives
     * false here while the finder still returns it.
     */
    public static boolean existsPersonByNameAndBirth(String surname, String name, Date dateBirth) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select person from Person as person where (person.deleted is null or person.deleted = false) and upper(person.surname)=:surname and upper (person.name)=:name and person.dateBirth=:dateBirth";
        List result = session.createQuery(hql).setString("surname", surname.toUpperCase())
                .setString("name", name.toUpperCase()).setDate("dateBirth", dateBirth).list();
        tx.commit();
        if (!result.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Exact match on all six fields. Name, title and file name are bound as parameters, while
     * size, combine and priority are written into the text in their string form.
     */
    public static PrintBlank findPrintBlank(String bName, String bTitle, Integer bSize, Boolean bCombine, String bFileName,
            Integer bPriority) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = new StringBuilder()
                .append("select printBlank from PrintBlank as printBlank where printBlank.blankName=:name")
                .append(" and printBlank.blankTitle=:title")
                .append(" and printBlank.blockSize=").append(bSize).append(" and printBlank.combine=").append(bCombine)
                .append(" and printBlank.fileName=:fileName and printBlank.priority=")
                .append(bPriority).append(" ").toString();
        PrintBlank result = (PrintBlank) session.createQuery(hql).setString("name", bName).setString("title", bTitle)
                .setString("fileName", bFileName).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * The next number is the highest number among live examinations plus one: a maximum of 41
     * gives 42. With no live examinations the INITIAL_NUMBER setting is used, or 1 when that
     * setting is absent.
     */
    public static String nextExaminationNumber() {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select max(exam.number) from Examination as exam where (exam.deleted is null or exam.deleted = false) ";
        Integer result = (Integer) session.createQuery(hql).uniqueResult();
        tx.commit();
        if (result == null) {
            return getAnyDataTextOrDefault("INITIAL_NUMBER", "1");
        }
        return Integer.toString(Integer.valueOf(result.intValue() + 1).intValue());
    }

    /**
     * Exact match on the spec field; uniqueResult throws on duplicates.
     */
    public static Specialist findSpecialistBySpec(String specName) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select specialist from Specialist as specialist where specialist.spec = :spec";
        Specialist result = (Specialist) session.createQuery(hql).setString("spec", specName).uniqueResult();
        tx.commit();
        return result;
    }

    /**
     * Looks the marker up by clientCode; returns null when none matches.
     */
    public static Marker findMarkerByCode(Integer code) {
        Session session;
        Transaction tx = (session = HibernateUtil.openSession()).beginTransaction();
        String hql = "select marker from Marker as marker where marker.clientCode = :code";
        Marker marker = (Marker) session.createQuery(hql).setInteger("code", code).uniqueResult();
        tx.commit();
        return marker;
    }

    // 0 for a male patronymic, 1 for a female one, -1 when it gives no hint
    public static int patronymicSex(String patr) {
        // Endings are compared case-sensitively in lower case, so a patronymic written in capitals
        // gives -1.
        if (patr != null && !patr.isEmpty()) {
            if (patr.endsWith("вич")) {
                return 0;
            }
            if (patr.endsWith("вна")) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Checks an Excel sheet before import: enough columns, at least one row, then the cells of
     * firstRow across columnCount columns go through validateRow. Returns null when all checks
     * pass, else a message. columnCount must be at least 5, because validateRow reads cells 0, 1,
     * 3 and 4.
     */
    public static String validateSheet(int firstRow, Sheet sheet, int columnCount) {
        if (sheet.getColumns() < columnCount) {
            return new StringBuilder().append("Неверный формат файла: количество столбцов меньше ")
                    .append(Integer.toString(columnCount)).toString();
        }
        if (sheet.getRows() <= 0) {
            return "Отсутствуют данные в файле";
        }
        List<Cell> list = new ArrayList<>();
        for (int i = 0; i < columnCount; i++) {
            list.add(sheet.getCell(i, firstRow));
        }
        String res;
        if ((res = validateRow(list)) != null) {
            return new StringBuilder().append("Неверный формат файла, строка 1 - ").append(res).toString();
        }
        return null;
    }

    /**
     * Collects one message per failed check, joined by a semicolon and a space, and drops the last
     * separator; returns null when nothing failed. The checks run surname, name, birth date (cell
     * 4), then sex (cell 3), which sets the order of the messages.
     */
    public static String validateRow(List<Cell> list) {
        StringBuilder txt = new StringBuilder();
        String delimiter = "; ";
        if (!isValidName(list.get(0).getContents())) {
            txt.append("столбец 1.Фамилия - содержит недопустимые символы");
            txt.append(delimiter);
        }
        if (!isValidName(list.get(1).getContents())) {
            txt.append("столбец 2.Имя - содержит недопустимые символы");
            txt.append(delimiter);
        }
        if (!isValidDateCell(list.get(4))) {
            txt.append("столбец 5.Дата рождения - дата не соответствует формату даты");
            txt.append(delimiter);
        }
        if (!isValidSex(list.get(3).getContents())) {
            txt.append("столбец 4.Пол - содержимое должно соответствовать одному из значений 'мужской/женский, муж/жен, м/ж, 0/1'");
            txt.append(delimiter);
        }
        String text;
        // Trimming the collected text means null is returned only when no check failed.
        if ((text = txt.toString()).trim().isEmpty()) {
            return null;
        }
        if (text.endsWith(delimiter)) {
            text = text.substring(0, text.length() - delimiter.length());
        }
        return text;
    }

    /**
     * Matches the whole lower-cased string. matches() already requires the full input, so the
     * anchors, which bind only to the first and last alternatives, change nothing. Ж passes after
     * lower-casing; the Latin letter m does not.
     */
    public static boolean isValidSex(String sex) {
        return Pattern.compile("^(0)|(1)|(м)|(ж)|(муж)|(жен)|(мужской)|(женский)$")
                .matcher(sex.toLowerCase()).matches();
    }

    // Returns 0 for male, 1 for female; asks the user when neither the text nor the patronymic decides
    public static int resolveSex(Dialog dialog, String text, Person person) {
        String sex;
        // The text is read first, trimmed and lower-cased: 0, м, муж and мужской give 0; 1, ж, жен
        // and женский give 1. Otherwise the patronymic ending decides, and the user is asked only
        // when that gives -1.
        if (!(sex = text.trim().toLowerCase()).equals("0") && !sex.equals("м") && !sex.equals("муж")
                && !sex.equals("мужской")) {
            if (!sex.equals("1") && !sex.equals("ж") && !sex.equals("жен")
                    && !sex.equals("женский")) {
                int iSex;
                if ((iSex = patronymicSex(person.getPatronymic())) != -1) {
                    return iSex;
                }
                int ans;
                // Answer 1 maps to 0 and answer 2 to 1; any other answer falls back to 0.
                if ((ans = SUtil.MsgboxQuestion(dialog,
                        new StringBuilder().append("Сбой при определении пола работника. Работник: ")
                                .append(person.getSurname()).append(" ").append(person.getName()).append(" ")
                                .append(person.getPatronymic())
                                .append(". Выберите пол самостоятельно.")
                                .toString(),
                        new String[]{"мужской",
                                "женский"})) == 1) {
                    return 0;
                }
                if (ans == 2) {
                    return 1;
                }
                return 0;
            }
            return 1;
        }
        return 0;
    }

    /**
     * A cell typed DATE passes. Text must have the dd.MM.yyyy or dd/MM/yyyy shape and must also
     * pass SUtil.isDate, so the shape alone is not enough.
     */
    public static boolean isValidDateCell(Cell cell) {
        if (cell.getType() == CellType.DATE) {
            return true;
        }
        String text = cell.getContents().trim();
        if (!Pattern.compile("^([0-9]{2}\\.[0-9]{2}\\.[0-9]{4})|([0-9]{2}/[0-9]{2}/[0-9]{4})$").matcher(text)
                .matches()) {
            return false;
        }
        return SUtil.isDate(text);
    }

    /**
     * Follows isValidDateCell: DATE cells give their stored date, text of the right shape goes to
     * SUtil.getStringDate, and anything else gives null.
     */
    public static Date readDateCell(Cell cell) {
        if (cell.getType() == CellType.DATE) {
            return ((DateCell) cell).getDate();
        }
        String text = cell.getContents().trim();
        if (!Pattern.compile("^([0-9]{2}\\.[0-9]{2}\\.[0-9]{4})|([0-9]{2}/[0-9]{2}/[0-9]{4})$").matcher(text)
                .matches()) {
            return null;
        }
        return SUtil.getStringDate(text);
    }

    /**
     * Opens a file chooser at defaultPath, limited to .xls files; returns the chosen file, or null
     * when the dialog is not approved. The substring gives xls, without the dot, as the filter
     * extension. Mode 0 is files only, and 0 from showOpenDialog is the approve option.
     */
    public static File chooseExcelFile(Dialog dialog, String defaultPath) {
        String ext = ".xls".substring(1, 4);
        ExcelFileHelper.ExcelFileFilter filter = new ExcelFileHelper.ExcelFileFilter(ext, "*.xls - файлы Excel");
        JFileChooser chooser;
        (chooser = new JFileChooser(new File(defaultPath))).setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileSelectionMode(0);
        if (chooser.showOpenDialog(dialog) == 0) {
            return chooser.getSelectedFile();
        }
        return null;
    }

    /**
     * Requires at least one character, each from the ranges A-z and А-я, Ё, ё, whitespace or a
     * hyphen; empty text fails.
     */
    public static boolean isValidName(String text) {
        return Pattern.compile("^[A-zА-яЁё\\s\\-]+$").matcher(text).matches();
    }

    /**
     * null or empty text gives an empty string; otherwise at most len characters are kept: abcdef
     * with 3 gives abc. len must not be negative when the text is longer.
     */
    public static String truncate(String text, int len) {
        if (text != null && !text.isEmpty()) {
            if (text.length() <= len) {
                return text;
            }
            return text.substring(0, len);
        }
        return "";
    }

    /**
     * Upper-cases the first letter and lower-cases the rest: sMITH becomes Smith; null or empty
     * text gives an empty string.
     */
    public static String capitalize(String text) {
        if (text != null && !text.isEmpty()) {
            if (text.length() == 1) {
                return text.toUpperCase();
            }
            return text.substring(0, 1).toUpperCase() + text.substring(1, text.length()).toLowerCase();
        }
        return "";
    }

    /**
     * Reads INDICATE_NOT_STARTED_EXAM into indicateNotStarted, defaulting to TRUE when the row is
     * missing; parseBoolean treats any text other than true, in any letter case, as false.
     */
    public static void loadSettings() {
        indicateNotStarted = Boolean.parseBoolean(getAnyDataTextOrDefault("INDICATE_NOT_STARTED_EXAM", "TRUE"));
        Boolean.parseBoolean(getAnyDataTextOrDefault("DIALOG_ERROR_INNER_TABLE", "FALSE"));
    }

    /**
     * Creates the user folder from OptionsManager when it is missing and returns the lock file
     * inside it; the file itself is not created here.
     */
    private static File getLockFile() {
        String path = OptionsManager.getInstance().getUserFolder();
        File dir;
        if (!(dir = new File(path)).exists()) {
            dir.mkdirs();
        }
        return new File(path, "anuran.lock");
    }

    // Held for the life of the application so the lock is not released early
    private static RandomAccessFile heldLockFile;
    private static FileLock heldLock;

    // Returns true when another instance already holds the lock file
    public static boolean isAnotherInstanceRunning() throws IOException {
        File appFile;
        // The lock file is created if missing, then opened read-write for a lock attempt.
        if (!(appFile = getLockFile()).exists()) {
            appFile.createNewFile();
        }
        RandomAccessFile file;
        FileChannel channel;
        FileLock lock;
        // tryLock returns at once, with null when another program already holds the lock; in that
        // case a message is shown and true is returned.
        if ((lock = (channel = (file = new RandomAccessFile(appFile, "rw")).getChannel()).tryLock()) == null) {
            SOptionPane.msgbox("Приложение уже запущено!");
            return true;
        }
        // On success the open file and the lock go into the static fields, so later calls and the
        // rest of the run can rely on them.
        heldLockFile = file;
        heldLock = lock;
        // deleteOnExit removes the file only on normal JVM shutdown; the lock itself ends with the
        // process.
        appFile.deleteOnExit();
        return false;
    }
}

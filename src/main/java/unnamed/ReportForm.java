/*
 * Builds an examination report for one register and shows it in a preview dialog. The constructor
 * loads the report template and prepares the preview, and a ReportWorker then does the real work.
 * Its doInBackground loads the register and derives two exam lists. It then fills the preview's
 * text fields and column lists step by step, publishing progress as it goes. Both lists live in
 * fields of the outer form, so buildStatistics, which doInBackground calls, reads the same data.
 * Each step checks the cancel flag through advance and stops early when it is set. done then
 * reports a failure or a cancel, or opens the preview on the event thread.
 */
package unnamed;

import examinations302.entities.Diagnosis;
import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.RegisterExaminations;
import examinations302.utilities.HibernateUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

/**
 * Holds state shared between the form and its worker. The register id and the form-field source
 * are fixed at construction. The register and both exam lists are assigned only inside
 * ReportWorker.doInBackground, so anything that reads them must run after that load.
 */
public final class ReportForm {

    RegisterExaminations registerExaminations;

    final PreviewManagerDialog previewDialog;
    final ComponentsManager components;
    final int registerId;

    /**
     * Non-deleted exams of the register. The counts for fields 3_x, 5_x, 6_x and 7_x, and the
     * not-issued and non-passage tables, are all taken from this list.
     */
    List<Examination> examinations;
    /**
     * Issued exams sorted by surname. This list feeds the 4_x and 8_x counts and the 82 and 83
     * tables, and its size sets the per-row part of the progress range.
     */
    List<Examination> filteredExaminations;
    /**
     * Parent window
     */
    final JFrame parentFrame;

    /**
     * The template is looked up on the classpath at /examinations302/res/act_real.udx. The dialog
     * is built here but shown only later from ReportWorker.done, so all fields are filled before
     * it appears. The Integer registerId is unboxed into the final int field, so a null argument
     * throws NullPointerException.
     */
    public ReportForm(JFrame mainFrame, Integer registerId, ComponentsManager components, InterformListener observer) {
        parentFrame = mainFrame;
        this.registerId = registerId;
        this.components = components;
        URL webResource = getClass().getResource("/examinations302/res/act_real.udx");
        previewDialog = new PreviewManagerDialog(mainFrame, webResource);
        previewDialog.setObserver(observer);
        ReportHelper.configurePreviewSmall(previewDialog);
        // This is set after the small-preview configuration, so it is the last size applied to the
        // tuning frame.
        previewDialog.getFrameTuning().setSize(1100, 600);
    }

    /**
     * Fills the preview fields on a background thread and shows progress in a dialog. When
     * finished, it opens the preview on the event thread unless the user cancelled or it failed.
     */
    public final class ReportWorker extends SwingWorker {

        /**
         * Shared with the worker thread: advance reads its cancelled flag on every step. done
         * disposes of it before any message or the preview appears.
         */
        public final ProgressDialog progressDialog;
        /**
         * Next value to publish. advance sends the current value and then increments it, so the
         * first call publishes 0.
         */
        private int progress;
        private int progressBase;

        public ReportWorker(int totalCount) {
            progressDialog = new ProgressDialog(parentFrame);
            // Eleven fixed steps plus one per issued exam. doInBackground calls advance twelve
            // times and buildStatistics calls it once per exam. Because advance publishes before
            // incrementing, the last value published equals progressBase plus the exam count. With
            // 5 exams the range is 16, and the final published value is 16.
            progressBase = 11;
        }

        /**
         * Once the user has cancelled, this returns false without publishing. Every caller then
         * returns null, which ends doInBackground normally, so done sees a cancel rather than a
         * failure.
         */
        private boolean advance() {
            if (!progressDialog.cancelled) {
                publish(progress);
                ++progress;
                return true;
            }
            return false;
        }

        @Override
        protected final void process(List terms) {
            // Several publish calls can be merged into one process call on the event thread, so
            // only the newest value matters. If 3, 4 and 5 arrive together, the bar jumps straight
            // to 5.
            Integer value = (Integer) terms.get(terms.size() - 1);
            progressDialog.setProgress(value);
        }

        @Override
        protected final void done() {
            boolean failed = false;
            // get rethrows anything doInBackground threw, wrapped in ExecutionException, including
            // a query error after rollback. Printing the cause shows the real error rather than
            // the wrapper.
            try {
                get(); // перехват исключений
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
                failed = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
                failed = true;
            }
            // Disposed before the message box or the preview opens, whatever the outcome.
            progressDialog.dispose();

            // Failure is checked before cancellation, so an exception after a cancel still shows
            // the error message. The preview opens only when neither happened.
            if (failed) {
                SUtil.Msgbox(parentFrame, "Ошибка при формировании отчета");
            } else if (progressDialog.cancelled) {
                SUtil.Msgbox(parentFrame, "Операция прервана пользователем");
            } else {
                previewDialog.start();
            }
        }

        /**
         * Fills the 21-column exam table, fields 82_1 to 82_21, from filteredExaminations. Each
         * exam adds exactly one entry to every column in both branches of each test, so all lists
         * stay the same length and row i of every column belongs to the same exam. Returns null as
         * soon as advance reports a cancel, and 0 otherwise. doInBackground treats only null as a
         * stop signal.
         */
        private Integer buildStatistics() {
            Map<Integer, List<String>> data = new HashMap<>();
            for (int i = 1; i <= 21; i++) {
                data.put(i, new ArrayList<String>());
            }
            int rowNumber = 1;
            for (Examination curExam : filteredExaminations) {
                // Row numbers start at 1 and count every exam, so they match the position in the
                // surname-sorted list.
                data.get(1).add(Integer.toString(rowNumber));

                // Fill Person values
                Person p = curExam.getPerson();
                data.get(2).add(ExaminationUtils2.getAbbreviatedName(p.getSurname(), p.getName(), p.getPatronymic()));
                // Any sex value other than the male constant yields the female mark.
                if (p.getSex().equals(ExaminationUtils2.MALE.intValue)) {
                    data.get(3).add("м");
                } else {
                    data.get(3).add("ж");
                }
                // An exam with no birth date gets an empty cell rather than no cell, which keeps
                // the columns aligned.
                data.get(4).add(ReportForm.this.getBirthYearString(p.getDateBirth()));

                // Fill Examination values
                data.get(5).add(curExam.getSubdivision());
                data.get(6).add(curExam.getProfession());
                data.get(7).add(ExaminationUtils2.getFactorsList(curExam).trim());
                // Column 8 always receives an empty string, which keeps its length in step with
                // the other columns.
                data.get(8).add("");

                // Fill diagnosis values
                StringBuilder diagnosisBuilder = new StringBuilder();
                StringBuilder firstIdentBuilder = new StringBuilder();
                // The diagnosis cell and the first-identification cell are built in the same loop
                // with the same separator, so line k of one matches line k of the other. For two
                // diagnoses, the first flagged true and the second with a null flag, the second
                // cell reads +, separator, -, separator.
                String newRow = "\n\r";
                for (PersonSpec curPS : curExam.getListPersonSpec()) {
                    for (Diagnosis curDiagnosis : curPS.getListDiagnosis()) {
                        diagnosisBuilder.append(curDiagnosis.getDiagnosis()).append(newRow);

                        // A null flag counts as not first identified. The null check comes first
                        // so a null Boolean is never unboxed.
                        if (curDiagnosis.getFirstIdent() != null && curDiagnosis.getFirstIdent()) {
                            firstIdentBuilder.append("+").append(newRow);
                        } else {
                            firstIdentBuilder.append("-").append(newRow);
                        }
                    }
                }
                // The health-group label follows the last diagnosis line in the same cell. With no
                // diagnoses the cell holds only that label, or is empty when the group is missing.
                diagnosisBuilder.append(ReportForm.this.getCurrentGroupIndex(curExam));
                data.get(9).add(diagnosisBuilder.toString());
                data.get(10).add(firstIdentBuilder.toString());
                // Columns 11 to 14 each compare the exam result with one constant. A match writes
                // + and anything else writes an empty cell, so each column still gets one entry
                // per exam.
                if (curExam.getExamResult().equals(ExaminationUtils2.NOT_DETECTED.intValue)) {
                    data.get(11).add("+");
                } else {
                    data.get(11).add("");
                }
                if (curExam.getExamResult().equals(ExaminationUtils2.DETECTED_TEMPORARY.intValue)) {
                    data.get(12).add("+");
                } else {
                    data.get(12).add("");
                }
                if (curExam.getExamResult().equals(ExaminationUtils2.DETECTED_PERMANENT.intValue)) {
                    data.get(13).add("+");
                } else {
                    data.get(13).add("");
                }
                if (curExam.getExamResult().equals(ExaminationUtils2.CONCLUSION_NOT_GIVEN.intValue)) {
                    data.get(14).add("+");
                } else {
                    data.get(14).add("");
                }
                // Characters 1 to 7 of the recommendation string mark columns 15 to 21 with "+"
                // when they equal "1". Character 0 is not read here. When the string is null,
                // these columns get an empty entry for this exam.
                if (curExam.getResultRecomend() != null) {
                    // substring(k, k + 1) takes the single character at index k. The string must
                    // therefore hold at least eight characters for index 7 to be read.
                    if (curExam.getResultRecomend().substring(1, 1 + 1).equals("1")) {
                        data.get(15).add("+");
                    } else {
                        data.get(15).add("");
                    }
                    if (curExam.getResultRecomend().substring(2, 2 + 1).equals("1")) {
                        data.get(16).add("+");
                    } else {
                        data.get(16).add("");
                    }
                    if (curExam.getResultRecomend().substring(3, 3 + 1).equals("1")) {
                        data.get(17).add("+");
                    } else {
                        data.get(17).add("");
                    }
                    if (curExam.getResultRecomend().substring(4, 4 + 1).equals("1")) {
                        data.get(18).add("+");
                    } else {
                        data.get(18).add("");
                    }
                    if (curExam.getResultRecomend().substring(5, 5 + 1).equals("1")) {
                        data.get(19).add("+");
                    } else {
                        data.get(19).add("");
                    }
                    if (curExam.getResultRecomend().substring(6, 6 + 1).equals("1")) {
                        data.get(20).add("+");
                    } else {
                        data.get(20).add("");
                    }
                    if (curExam.getResultRecomend().substring(7, 7 + 1).equals("1")) {
                        data.get(21).add("+");
                    } else {
                        data.get(21).add("");
                    }
                } else {
                    // A null recommendation string still adds one empty entry to each of columns
                    // 15 to 21, so those lists keep one entry per exam.
                    for (int i = 15; i <= 21; i++) {
                        data.get(i).add("");
                    }
                }
                rowNumber++;
                // One progress step per exam, matching the per-exam part of the total set in
                // doInBackground.
                if (!advance()) {
                    return null;
                }
            }

            // Fields are set only after every row is built, so a cancel partway through leaves the
            // whole table unset rather than half filled.
            for (int i = 1; i <= 21; i++) {
                previewDialog.setTextList("82_" + Integer.toString(i), data.get(i));
            }
            return 0;
        }

        @Override
        protected final Object doInBackground() throws Exception {
            // This first step runs before the range is known and publishes 0. A cancel here skips
            // even the database load.
            if (!advance()) {
                return null;
            }
            // Loads the register and sets the shared fields that every later step and
            // buildStatistics read. After these lines, filteredExaminations holds the issued exams
            // sorted by surname.
            registerExaminations = ExaminationDao.findRegisterExaminationsById(registerId);
            examinations = ExaminationUtils.filterNonDeletedExams(registerExaminations);
            filteredExaminations = ExaminationUtils.filterIssuedExams(registerExaminations);
            filteredExaminations = ExaminationUtils.issuedExamsSortedBySurname(registerExaminations);
            // Example: 40 issued exams give a range of 51, the eleven fixed steps plus one per
            // exam.
            int totalCount = progressBase + filteredExaminations.size();
            progressDialog.startProgress(totalCount);

            // Called before any field is set, so it cannot wipe values written during this run.
            previewDialog.clearDynamicFields();
            previewDialog.setText("HOSPITAL", ReportHelper.getFullAddress());
            // OGRN falls back to an empty string as the default passed here.
            previewDialog.setText("OGRN", ExaminationDao.getAnyDataTextOrDefault("OGRN", ""));

            String date = components.getTextFromComponent("DATE_GIVE");
            // The issue date parts are written only when the form field holds text; otherwise this
            // code does not set them.
            if (date != null && !date.isEmpty()) {
                ReportHelper.setDateParts(previewDialog, "ISSUED_DATE_", SUtil.getStringDate(date), false);
            }
            String company = components.getTextFromComponent("COMPANY");
            // With a non-empty year, the company line becomes the company text, then " за ", the
            // year and " г.". An empty year leaves the company text unchanged.
            if (!components.getTextFromComponent("YEAR").isEmpty()) {
                company += " за " + components.getTextFromComponent("YEAR") + " г.";
            }

            previewDialog.setText("COMPANY", company);
            previewDialog.setText("PROFPATOLOG", components.getTextFromComponent("PROFPATOLOG"));
            previewDialog.setText("REPRESENT", components.getTextFromComponent("REPRESENT"));
            previewDialog.setText("JOB_PRESENT", components.getTextFromComponent("JOB_PRESENT"));

            previewDialog.setText("1_1", components.getTextFromComponent("TXT1_1"));
            previewDialog.setText("1_2", components.getTextFromComponent("TXT1_2"));

            previewDialog.setText("2_1", components.getTextFromComponent("TXT2_1"));
            previewDialog.setText("2_2", components.getTextFromComponent("TXT2_2"));
            if (!advance()) {
                return null;
            }

            // The 3_x counts run over all non-deleted exams, while the 4_x counts below use only
            // the issued list. Criteria 11 and 13 supply the first and second field of each pair.
            int crtWorksCount = ExaminationUtils.countCriteriaMatches(examinations, 11);
            int crtProfpatologCount = ExaminationUtils.countCriteriaMatches(examinations, 13);
            ReportHelper.setNonZeroIntField(previewDialog, "3_1", crtWorksCount);
            ReportHelper.setNonZeroIntField(previewDialog, "3_2", crtProfpatologCount);
            if (!advance()) {
                return null;
            }

            int crtAgainWorksCount = ExaminationUtils.countCriteriaMatchesAgain(filteredExaminations, 11);
            int crtAgainProfpatologCount = ExaminationUtils.countCriteriaMatchesAgain(filteredExaminations, 13);
            ReportHelper.setNonZeroIntField(previewDialog, "4_1", crtAgainWorksCount);
            ReportHelper.setNonZeroIntField(previewDialog, "4_2", crtAgainProfpatologCount);
            if (!advance()) {
                return null;
            }

            // Percentage approved components
            if (crtWorksCount > 0) {
                int allMatchedExamsCount = ExaminationUtils.countByCriteriaComplete(examinations, 11);
                int issuedMatchedExamsCount = ExaminationUtils.countByCriteriaIssued(examinations, 11);
                ReportHelper.setIntField(previewDialog, "5_1", (int) Math.round((issuedMatchedExamsCount * 100.0) / allMatchedExamsCount));
            }

            // Same calculation for criterion 13 into 5_2, guarded by its own match count.
            if (crtProfpatologCount > 0) {
                int allMatchedExamsCount = ExaminationUtils.countByCriteriaComplete(examinations, 13);
                int issuedMatchedExamsCount = ExaminationUtils.countByCriteriaIssued(examinations, 13);
                ReportHelper.setIntField(previewDialog, "5_2", (int) Math.round((issuedMatchedExamsCount * 100.0) / allMatchedExamsCount));
            }
            ReportHelper.setNonZeroIntField(previewDialog, "6_1", ExaminationUtils.countByCriteriaNotIssued(examinations, 11));
            ReportHelper.setNonZeroIntField(previewDialog, "6_2", ExaminationUtils.countByCriteriaNotIssued(examinations, 13));

            List<String> col1 = new ArrayList<>();
            List<String> col2 = new ArrayList<>();
            List<String> col3 = new ArrayList<>();

            int nmbCounter = 1;
            // Table of not-issued exams, numbered from 1. The three lists each gain one entry per
            // exam, so their rows line up.
            for (Examination crtExam : ExaminationUtils.filterNotIssued(examinations)) {
                col1.add(Integer.toString(nmbCounter));
                Person p = crtExam.getPerson();
                col2.add(ExaminationUtils2.getAbbreviatedName(p.getSurname(), p.getName(), p.getPatronymic()));
                col3.add(crtExam.getSubdivision());
                nmbCounter++;
            }

            previewDialog.setTextList("6_2_1", col1);
            previewDialog.setTextList("6_2_2", col2);
            previewDialog.setTextList("6_3_3", col3);

            ReportHelper.setNonZeroIntField(previewDialog, "7_1", ExaminationUtils.countByCriteriaNonPassage(examinations, 11));
            ReportHelper.setNonZeroIntField(previewDialog, "7_2", ExaminationUtils.countByCriteriaNonPassage(examinations, 13));
            if (!advance()) {
                return null;
            }

            // Each field from 7_3 to 7_7 counts non-passage with one cause constant among all
            // non-deleted exams.
            ReportHelper.setNonZeroIntField(previewDialog, "7_3", ExaminationUtils.countNonPassageCause(examinations, ExaminationUtils2.TEMPORARY_INCAPACITY.intValue));
            ReportHelper.setNonZeroIntField(previewDialog, "7_4", ExaminationUtils.countNonPassageCause(examinations, ExaminationUtils2.TRAINING_DISPATCH.intValue));
            ReportHelper.setNonZeroIntField(previewDialog, "7_5", ExaminationUtils.countNonPassageCause(examinations, ExaminationUtils2.SCHEDULED_LEAVE.intValue));
            ReportHelper.setNonZeroIntField(previewDialog, "7_6", ExaminationUtils.countNonPassageCause(examinations, ExaminationUtils2.DISMISSAL.intValue));
            ReportHelper.setNonZeroIntField(previewDialog, "7_7", ExaminationUtils.countNonPassageCause(examinations, ExaminationUtils2.REFUSAL_TO_PASS.intValue));
            if (!advance()) {
                return null;
            }

            // Fresh lists are built for each table, so the lists passed to earlier setTextList
            // calls are not changed afterwards.
            col1 = new ArrayList<>();
            col2 = new ArrayList<>();
            col3 = new ArrayList<>();
            List<String> col4 = new ArrayList<>();

            nmbCounter = 1;
            for (Examination crtExam : ExaminationUtils.filterNonPassage(examinations)) {
                col1.add(Integer.toString(nmbCounter));
                Person p = crtExam.getPerson();
                col2.add(ExaminationUtils2.getAbbreviatedName(p.getSurname(), p.getName(), p.getPatronymic()));
                col3.add(crtExam.getSubdivision());
                // The fourth column holds the cause label for each exam that was not passed.
                String nonPassageLabel = ExaminationUtils2.getRefusalCauseLabel(crtExam.getNonPassage());
                col4.add(nonPassageLabel);
                nmbCounter++;
            }

            previewDialog.setTextList("7_2_1", col1);
            previewDialog.setTextList("7_2_2", col2);
            previewDialog.setTextList("7_2_3", col3);
            previewDialog.setTextList("7_2_4", col4);

            // Эта статистика считается от числа прошедших осмотр
            ReportHelper.setNonZeroIntField(previewDialog, "8_1_1", ExaminationUtils.countByCriteriaResult(filteredExaminations, 11, ExaminationUtils2.NOT_DETECTED.intValue));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_1", ExaminationUtils.countByCriteriaResult(filteredExaminations, 13, ExaminationUtils2.NOT_DETECTED.intValue));

            ReportHelper.setNonZeroIntField(previewDialog, "8_1_2", ExaminationUtils.countByCriteriaResult(filteredExaminations, 11, ExaminationUtils2.DETECTED_TEMPORARY.intValue));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_2", ExaminationUtils.countByCriteriaResult(filteredExaminations, 13, ExaminationUtils2.DETECTED_TEMPORARY.intValue));

            ReportHelper.setNonZeroIntField(previewDialog, "8_1_3", ExaminationUtils.countByCriteriaResult(filteredExaminations, 11, ExaminationUtils2.DETECTED_PERMANENT.intValue));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_3", ExaminationUtils.countByCriteriaResult(filteredExaminations, 13, ExaminationUtils2.DETECTED_PERMANENT.intValue));

            ReportHelper.setNonZeroIntField(previewDialog, "8_1_4", ExaminationUtils.countByCriteriaResult(filteredExaminations, 11, ExaminationUtils2.CONCLUSION_NOT_GIVEN.intValue));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_4", ExaminationUtils.countByCriteriaResult(filteredExaminations, 13, ExaminationUtils2.CONCLUSION_NOT_GIVEN.intValue));

            // Recommendation indexes 0 to 7 go to fields 8_x_5 to 8_x_12, with index i landing in
            // field 5 plus i. For example, index 3 fills 8_1_8 and 8_2_8.
            ReportHelper.setNonZeroIntField(previewDialog, "8_1_5", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 11, 0));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_5", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 13, 0));

            ReportHelper.setNonZeroIntField(previewDialog, "8_1_6", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 11, 1));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_6", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 13, 1));

            ReportHelper.setNonZeroIntField(previewDialog, "8_1_7", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 11, 2));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_7", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 13, 2));

            ReportHelper.setNonZeroIntField(previewDialog, "8_1_8", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 11, 3));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_8", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 13, 3));

            ReportHelper.setNonZeroIntField(previewDialog, "8_1_9", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 11, 4));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_9", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 13, 4));

            ReportHelper.setNonZeroIntField(previewDialog, "8_1_10", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 11, 5));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_10", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 13, 5));

            ReportHelper.setNonZeroIntField(previewDialog, "8_1_11", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 11, 6));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_11", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 13, 6));

            ReportHelper.setNonZeroIntField(previewDialog, "8_1_12", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 11, 7));
            ReportHelper.setNonZeroIntField(previewDialog, "8_2_12", ExaminationUtils.countByCriteriaRecommendation(filteredExaminations, 13, 7));
            // A null from buildStatistics means the user cancelled during the per-exam loop, so no
            // further fields are written.
            if (buildStatistics() == null) {
                return null;
            }

            if (!advance()) {
                return null;
            }

            col1 = new ArrayList<>();
            col2 = new ArrayList<>();
            col3 = new ArrayList<>();
            col4 = new ArrayList<>();
            List<String> col5 = new ArrayList<>();

            nmbCounter = 1;
            // Only issued exams with recommendation index 0 are listed in the 83 table, numbered
            // from 1, with five columns kept the same length.
            for (Examination crtExam : ExaminationUtils.filterByRecommendation(filteredExaminations, 0)) {
                col1.add(Integer.toString(nmbCounter));
                Person p = crtExam.getPerson();
                col2.add(ExaminationUtils2.getAbbreviatedName(p.getSurname(), p.getName(), p.getPatronymic()));
                col3.add(crtExam.getSubdivision());
                col4.add(crtExam.getProfession());
                col5.add(ExaminationUtils2.getFactorsList(crtExam).trim());
                nmbCounter++;
            }

            previewDialog.setTextList("83_1", col1);
            previewDialog.setTextList("83_2", col2);
            previewDialog.setTextList("83_3", col3);
            previewDialog.setTextList("83_4", col4);
            previewDialog.setTextList("83_5", col5);

            if (!advance()) {
                return null;
            }
            // Counts of first-identified diagnoses grouped by disease group
            Session session = HibernateUtil.openSession();
            Transaction tx = session.beginTransaction();
            List<Object> list;
            try {
            list = session.createQuery("select substring(diagnosis.diagnosis,1,3), count(diagnosis.diagnosis) "
                    + "from PersonSpec as personSpec left join personSpec.listDiagnosis as diagnosis "
                    + "where (diagnosis.personSpec.examination.deleted is null or diagnosis.personSpec.examination.deleted = false) "
                    + "and diagnosis.personSpec.examination.dateGive is not null "
                    + "and diagnosis.firstIdent = true and diagnosis.personSpec.examination.registerExaminations = :regExam "
                    + "group by substring(diagnosis.diagnosis,1,3)").setEntity("regExam", registerExaminations).list();
            tx.commit();
            } catch (RuntimeException e) {
                // On a runtime error the transaction is rolled back and the exception is rethrown.
                // That ends doInBackground, and done shows the failure message.
                tx.rollback();
                throw e;
            }

            // The TreeMap keeps one row per disease group, ordered by PeriodRow's natural
            // ordering, so PeriodRow keys must be comparable with one another.
            Map<PeriodRow, Integer> dMap = new TreeMap<>();
            ReportHelper helper = new ReportHelper();
            for (Object item : list) {
                Object[] arr = (Object[]) item;
                PeriodRow indicator = helper.findDiseaseGroup(arr[0].toString());
                // Several prefixes can map to the same group, so their counts are summed: prefixes
                // with 2 and 3 diagnoses in one group give 5. Parsing the count's text works
                // whatever numeric type the query returns.
                if (dMap.containsKey(indicator)) {
                    dMap.put(indicator, dMap.get(indicator) + Integer.parseInt(arr[1].toString()));
                } else {
                    dMap.put(indicator, Integer.parseInt(arr[1].toString()));
                }
            }
            col1 = new ArrayList<>();
            col2 = new ArrayList<>();
            col3 = new ArrayList<>();
            nmbCounter = 1;
            // Rows come out in the map's key order and are numbered from 1. The label joins the
            // group's number and name with a dot.
            for (PeriodRow indicator : dMap.keySet()) {
                col1.add(Integer.toString(nmbCounter));
                col2.add(indicator.number + ". " + indicator.name);
                col3.add(Integer.toString(dMap.get(indicator)));
                nmbCounter++;
            }

            previewDialog.setTextList("84_1", col1);
            previewDialog.setTextList("84_2", col2);
            previewDialog.setTextList("84_3", col3);

            // Дата последнего периодического осмотра
            date = components.getTextFromComponent("DATE_LAST");
            if (date != null && !date.isEmpty()) {
                ReportHelper.setDateParts(previewDialog, "OLD_DATE_", SUtil.getStringDate(date), false);
            }
            if (!advance()) {
                return null;
            }

            // The free-text sections 9_1, 9_2 and 9_3 each copy eight form fields, with a progress
            // step between groups.
            previewDialog.setText("9_1_1", components.getTextFromComponent("NEED_1"));
            previewDialog.setText("9_1_2", components.getTextFromComponent("NEED_2"));
            previewDialog.setText("9_1_3", components.getTextFromComponent("NEED_3"));
            previewDialog.setText("9_1_4", components.getTextFromComponent("NEED_4"));
            previewDialog.setText("9_1_5", components.getTextFromComponent("NEED_5"));
            previewDialog.setText("9_1_6", components.getTextFromComponent("NEED_6"));
            previewDialog.setText("9_1_7", components.getTextFromComponent("NEED_7"));
            previewDialog.setText("9_1_8", components.getTextFromComponent("NEED_8"));
            if (!advance()) {
                return null;
            }
            previewDialog.setText("9_2_1", components.getTextFromComponent("MAKE_1"));
            previewDialog.setText("9_2_2", components.getTextFromComponent("MAKE_2"));
            previewDialog.setText("9_2_3", components.getTextFromComponent("MAKE_3"));
            previewDialog.setText("9_2_4", components.getTextFromComponent("MAKE_4"));
            previewDialog.setText("9_2_5", components.getTextFromComponent("MAKE_5"));
            previewDialog.setText("9_2_6", components.getTextFromComponent("MAKE_6"));
            previewDialog.setText("9_2_7", components.getTextFromComponent("MAKE_7"));
            previewDialog.setText("9_2_8", components.getTextFromComponent("MAKE_8"));
            if (!advance()) {
                return null;
            }
            previewDialog.setText("9_3_1", components.getTextFromComponent("PROC_1"));
            previewDialog.setText("9_3_2", components.getTextFromComponent("PROC_2"));
            previewDialog.setText("9_3_3", components.getTextFromComponent("PROC_3"));
            previewDialog.setText("9_3_4", components.getTextFromComponent("PROC_4"));
            previewDialog.setText("9_3_5", components.getTextFromComponent("PROC_5"));
            previewDialog.setText("9_3_6", components.getTextFromComponent("PROC_6"));
            previewDialog.setText("9_3_7", components.getTextFromComponent("PROC_7"));
            previewDialog.setText("9_3_8", components.getTextFromComponent("PROC_8"));

            // Комментарий к рекомендациям
            previewDialog.setText("RECOMEND", components.getTextFromComponent("RECOMEND"));

            // The final step publishes the value equal to the full range, and its result is
            // ignored. A cancel at this point still sets the flag, so done reports a cancel rather
            // than opening the preview.
            advance();
            return null;
        }
    }

    /**
     * Returns the label of the examination's health group, or an empty string
     * when the group is missing or unknown.
     */
    private String getCurrentGroupIndex(Examination exam) {
        if (exam.getHelthGroup() == null) {
            return "";
        }
        // Codes 0 to 4 map to groups 1 to 5, so a code of 2 returns HEALTH_GROUP_3's label. Codes
        // outside that range give an empty string.
        switch (exam.getHelthGroup()) {
            case 0:
                return ExaminationUtils2.HEALTH_GROUP_1.stringValue;
            case 1:
                return ExaminationUtils2.HEALTH_GROUP_2.stringValue;
            case 2:
                return ExaminationUtils2.HEALTH_GROUP_3.stringValue;
            case 3:
                return ExaminationUtils2.HEALTH_GROUP_4.stringValue;
            case 4:
                return ExaminationUtils2.HEALTH_GROUP_5.stringValue;
            default:
                return "";
        }
    }

    /**
     * Проверяет дату рождения и возвращаюет год рождения в виде строки
     */
    private String getBirthYearString(Date birthDate) {
        if (birthDate == null) {
            return "";
        }
        // Calendar.getInstance uses the JVM's default time zone, so the year is read in that zone.
        // Only the year field is returned, as text for column 4 of the exam table.
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDate);
        return Integer.toString(cal.get(Calendar.YEAR));
    }

}

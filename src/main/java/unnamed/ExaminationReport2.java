/*
 * Builds a multi-page examination report for one register and shows it in a preview dialog filled
 * from the "tables.udx" template. The constructor prepares the dialog, and a ReportWorker (a
 * SwingWorker) does the loading and filling off the event thread. doInBackground loads the
 * register, builds the subdivision–profession pairs and fetches the spec and study names. It then
 * fills the main table and one spec table per 20 pairs, and done() opens the preview or reports
 * cancellation or failure. The worker writes the outer fields examinations, allExaminations and
 * filteredExaminations, and the fill methods read them, so those assignments must come before any
 * fill call.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.RegisterExaminations;
import examinations302.utilities.HibernateUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

public final class ExaminationReport2 {

    /**
     * Only stores the frame and register id and prepares the dialog; no data is loaded until a
     * ReportWorker runs.
     */
    public ExaminationReport2(final JFrame parentFrame, final Integer registerMedicalExaminationsId,
                       InterformListener interformListener) {
        this.parentFrame = parentFrame;
        this.reportId = registerMedicalExaminationsId;

        URL tablesUrl = getClass().getResource("/examinations302/res/tables.udx");
        previewDialog = new PreviewManagerDialog(parentFrame, tablesUrl);
        previewDialog.setObserver(interformListener);
		ReportHelper.configurePreviewWide(previewDialog);

    }

    /**
     * Inner class, so it reads and writes the enclosing report's fields; progress travels as
     * increasing integers through publish/process.
     */
    public final class ReportWorker extends SwingWorker<Object, Integer> {

        /**
         * Built with the worker; its cancelled flag is the only way a run is stopped early.
         */
        public final ProgressDialog progressDialog = new ProgressDialog(parentFrame);

        private ExaminationReport2 report = ExaminationReport2.this;

        /**
         * Returns false once the user has cancelled, so callers stop at the next row; otherwise
         * publishes the current count and then increments it, so the first call publishes 0.
         */
        private boolean publishProgress() {
            if (this.progressDialog.cancelled)
                return false;
            publish(this.progressCount);
            progressCount++;
            return true;
        }

        private int progressCount;
        /**
         * Every subdivision–profession pair found; its order fixes both the main table's rows and
         * the spec tables' column order.
         */
        private List<SubdivisionProfession> subdivisionProfessions;
        private List<String> specNames;
        private List<String> studyNames;
        /**
         * Number of spec-table pages, 1 + pairs / 20 capped at 13, set in doInBackground.
         */
        private int pageCount;

        /**
         * Runs on the event thread; chunks arrive in publish order, so the last value wins.
         */
        @Override
        protected final void process(List<Integer> chunks) {
            for (int val : chunks) {
                this.progressDialog.setProgress(val);
            }
        }

        @Override
        protected final void done() {
            // get() rethrows a failure from doInBackground wrapped in ExecutionException; its
            // cause is printed and the user is told instead of seeing the preview.
            boolean failed = false;
            try {
                get();
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
                failed = true;
            } catch (InterruptedException e) {
                // An interrupted wait is treated like a failed build.
                e.getCause().printStackTrace();
                failed = true;
            }

            // The progress dialog is closed first so the message boxes below are not hidden behind
            // it.
            this.progressDialog.dispose();

            // Cancellation is tested before failure: a cancelled run returns null normally, so
            // failed stays false and only the cancel message shows.
            if (this.progressDialog.cancelled) {
                SUtil.Msgbox(report.parentFrame, "Операция прервана пользователем");
                return;
            }

            if (failed) {
                SUtil.Msgbox(report.parentFrame, "Ошибка при формировании отчета");
                HibernateUtil.closeSession();
                return;
            }

            // The preview opens only after a complete, uncancelled run.
            report.previewDialog.start();
            HibernateUtil.closeSession();
        }

        /**
         * Writes one row per pair into nine columns (row number, subdivision, profession, factors,
         * two copies of the per-pair exam count, then completed total, male and female) and a
         * totals row for columns 5–9; returns false if cancelled mid-way.
         */
        private boolean fillMainTable() {
            // Заполнение основной таблицы
            Map<Integer, List<String>> mapList = ReportHelper.createColumnMap(9);

            int index = 1;
            for (SubdivisionProfession subdivisionProfession : this.subdivisionProfessions) {
                // Выданные обследования для подразделения и специальности
                List<Examination> listComplete = findCompleteExaminations(report.allExaminations,
                        subdivisionProfession.subdivision, subdivisionProfession.profession);

                // Список обследований для подразделения и специальности
                List<Examination> listIssued = ExaminationUtils.filterByProfessionAndSubdivision(report.allExaminations,
                        subdivisionProfession.subdivision, subdivisionProfession.profession);

                mapList.get(1).add(Integer.toString(index));
                mapList.get(2).add(subdivisionProfession.subdivision);
                mapList.get(3).add(subdivisionProfession.profession);
                mapList.get(4).add(subdivisionProfession.factors.trim());

                mapList.get(5).add(ReportHelper.formatIntOrEmpty(listIssued.size()));
                mapList.get(6).add(ReportHelper.formatIntOrEmpty(listIssued.size()));

                int male = 0;
                for (Examination e : listComplete) {
                    // Sex is compared with equals, so exams whose sex matches neither constant
                    // fall into neither count.
                    if (e.getPerson().getSex().equals(ExaminationUtils2.MALE.intValue))
                        male++;
                }

                int female = 0;
                for (Examination e : listComplete) {
                    if (e.getPerson().getSex().equals(ExaminationUtils2.FEMALE.intValue))
                        female++;
                }
                // Column 7 is male + female, so it can be smaller than listComplete.size().
                mapList.get(7).add(ReportHelper.formatIntOrEmpty(male + female));
                mapList.get(8).add(ReportHelper.formatIntOrEmpty(male));
                mapList.get(9).add(ReportHelper.formatIntOrEmpty(female));

                index++;
                // Progress is published once per pair, which matches the pairs term in the
                // progress total.
                if (!publishProgress())
                    return false;
            }

            // Each column list is bound to field "1_1" … "1_9" of the template.
            for (int i = 1; i <= 9; i++) {
                report.previewDialog.setTextList("1_" + Integer.toString(i), mapList.get(i));
            }

            // sumColumn treats empty cells as zero, e.g. "3", "", "5" give "8".
            report.previewDialog.setText("2_5", report.sumColumn(mapList, 5));
            report.previewDialog.setText("2_6", report.sumColumn(mapList, 6));
            report.previewDialog.setText("2_7", report.sumColumn(mapList, 7));
            report.previewDialog.setText("2_8", report.sumColumn(mapList, 8));
            report.previewDialog.setText("2_9", report.sumColumn(mapList, 9));

            return true;
        }

        /**
         * Fills one page. prefix selects the page's fields ("2_" for the first). className is the
         * 1-based number of the page's first pair, used as column headers. columns holds the
         * running per-row totals across pages.
         */
        private boolean fillSpecTables(String prefix, int className,
                                       List<SubdivisionProfession> subdivisionPageList, List<String> columns) {
            // начало таблицы специальностей
            report.previewDialog.setText(prefix + "1_1", "Обследования/профессии");
            report.previewDialog.setText(prefix + "1_22", "Итого");

            for (int i = 1; i <= subdivisionPageList.size(); i++) {
                // Page two starts at className 21, so its headers read 21 … up to 40 in fields
                // prefix+"1_2" … prefix+"1_21".
                report.previewDialog.setText(prefix + "1_" + Integer.toString(i + 1), Integer.toString(className));
                className++;
            }

            // заполнение таблицы специальностей
            Map<Integer, List<String>> mapList = ReportHelper.createColumnMap(subdivisionPageList.size() + 1);

            // Spec rows come first and study rows follow, in the same order on every page, so row
            // i means the same name on all pages.
            for (String spec : this.specNames) {
                mapList.get(1).add(spec);

                int index = 2;
                for (SubdivisionProfession subdivisionProfession : subdivisionPageList) {
                    // Spec tables count filteredExaminations, not the wider list used by the main
                    // table.
                    int count = countSpecResults(report.filteredExaminations, spec,
                            subdivisionProfession.subdivision, subdivisionProfession.profession);
                    mapList.get(index).add(ReportHelper.formatIntOrEmpty(count));

                    index++;
                }
                // One publish per row per page, matching the (specs + studies) × pages term of the
                // progress total.
                if (!publishProgress())
                    return false;
            }

            for (String study : this.studyNames) {
				mapList.get(1).add(study);

				int index = 2;
				for (SubdivisionProfession subdivisionProfession : subdivisionPageList) {
					int count = countStudyResults(report.filteredExaminations, study,
                            subdivisionProfession.subdivision, subdivisionProfession.profession);
					mapList.get(index).add(ReportHelper.formatIntOrEmpty(count));

					index++;
				}
				if (!publishProgress())
					return false;
			}

			for (int i = 1; i <= 1 + subdivisionPageList.size(); i++) {
				report.previewDialog.setTextList(prefix + "2_" + Integer.toString(i), mapList.get(i));
			}

			// Итоги по форме 2
			for (int i = 0; i < this.specNames.size() + this.studyNames.size(); i++) {
				// "2_" marks the first page, so totals are appended; later pages add their sums to
				// the stored value, e.g. 7 on page one plus 4 on page two gives "11".
				if (prefix.equals("2_")) {
					columns.add(sumDataRows(mapList, i, 2, 21));
				} else {
					columns.set(i, sumDataRowsWithBase(mapList, i, 2, 21, columns.get(i)));
				}
			}

            // All 22 columns get frames even when the page has fewer pairs.
            for (int i = 1; i <= 22; i++) {
                report.previewDialog.setFrame(prefix + "1_" + Integer.toString(i), true);
                report.previewDialog.setFrame(prefix + "2_" + Integer.toString(i), true);
            }

            return true;
        }

        @Override
        protected final Object doInBackground() throws Exception {
            // Publishes 0 before the progress range is set; it is one of the four standalone
            // publishes counted in the total below.
            if (!publishProgress())
                return null;

            report.examinations = ExaminationDao.findRegisterExaminationsById(report.reportId);

            List<Examination> exams = ExaminationUtils.filterNonDeletedExams(report.examinations);
            // A HashSet drops duplicates and nulls are skipped, but its iteration order is
            // unspecified, so pair order can differ between runs.
            Set<String> subdiv = new HashSet<String>();
            for (Examination ex : exams) {
                if (ex.getSubdivision() != null)
                    subdiv.add(ex.getSubdivision());
            }
            // Получение списка подразделений
            List<String> subdivisions = new ArrayList<String>(subdiv);
            this.subdivisionProfessions = new ArrayList<SubdivisionProfession>();
            // Получение всех пар подразделение - профессия
            for (String s : subdivisions) {
                List<ExaminationUtils.ProfessionFactors> collectProfessionFactors = ExaminationUtils.collectProfessionFactors(ExaminationUtils.filterNonDeletedExams(report.examinations), s);

                for (ExaminationUtils.ProfessionFactors c : collectProfessionFactors) {
                    SubdivisionProfession subdivisionProfession =
                            report.new SubdivisionProfession(s, c.profession, c.factors);
                    this.subdivisionProfessions.add(subdivisionProfession);
                }
            }
            // Получение списка специальностей
            this.specNames = findSpecNames(report.examinations);
            // Получение списка обследований
            this.studyNames = findStudyNames(report.examinations);

            // Подсчет количества страниц
            pageCount = 1 + this.subdivisionProfessions.size() / 20;
            // At most 13 pages, so pairs past the 260th get no spec column.
            if (pageCount > 13) {
                pageCount = 13;
            }
            // Total = (specs + studies) × pages + pairs + 4: per-row publishes in fillSpecTables,
            // one per pair in fillMainTable, and the four standalone publishes in this method.
            this.progressDialog.startProgress((this.specNames.size() + this.studyNames.size()) * pageCount +
                    this.subdivisionProfessions.size() + 4);

            // Очистка и подготовка диалога
            report.previewDialog.clearDynamicFields();

            if (!publishProgress())
                return null;

            // Список всех обследований
            report.allExaminations = ExaminationUtils.filterNonDeletedExams(report.examinations);
            report.filteredExaminations = ExaminationUtils.filterIssuedExams(report.examinations);

            if (!fillMainTable())
                return null;

            if (!publishProgress())
                return null;

            int currentPage = 0;
            int currentClass = 1;
            int currentPositionSubdivisionList = 0;

            int elementsInTable = 20;
            List<String> countColumns = new ArrayList<String>();
            while (currentPage < pageCount) {
                elementsInTable = 20;
                // On the last page elementsInTable shrinks to the remaining pairs, e.g. 45 pairs
                // leave 5 for page three.
                if ((subdivisionProfessions.size() - currentPositionSubdivisionList) < 20) {
                    elementsInTable = subdivisionProfessions.size()
                            - currentPositionSubdivisionList;
                }
                // Page prefixes run "2_", "3_", …; the second argument is the 1-based number of
                // the page's first pair.
                if (!fillSpecTables(Integer.toString(currentClass + 1) + "_", currentPositionSubdivisionList + 1,
                        this.subdivisionProfessions.subList(currentPositionSubdivisionList,
                                currentPositionSubdivisionList + elementsInTable),
                        countColumns))
                    return null;
                currentClass++;
                currentPositionSubdivisionList += 20;

                currentPage += 1;
            }

            // After the loop currentClass equals pageCount + 1, which is the prefix used for the
            // last page, so the totals land in that page's column 22.
            report.previewDialog.setTextList(Integer.toString(currentClass) + "_2_22", countColumns);

            if (!publishProgress())
                return null;

            // The result is unused; done() calls get() only to surface exceptions.
            return null;
        }
    }

    // обследования с датой выдачи для подразделения и профессии, отсортированные
    private static List<Examination> findCompleteExaminations(List<Examination> list, String subdivision,
                                                              String profession) {
        List<Examination> result = new ArrayList<Examination>();
        for (Examination ex : list) {
            if (ex.getSubdivision() != null && ex.getProfession() != null
                    && ex.getProfession().equals(profession) && ex.getSubdivision().equals(subdivision)
                    && ex.getDateGive() != null) {
                result.add(ex);
            }
        }
        // Sorting does not change the counts taken from this list.
        Collections.sort(result, new ExaminationUtils.DateGiveComparator());
        return result;
    }

    /**
     * Returns distinct spec names (group by) for non-deleted, issued exams of the register. The
     * transaction is committed but the session is not closed here; done() calls
     * HibernateUtil.closeSession.
     */
    @SuppressWarnings("unchecked")
    private static List<String> findSpecNames(RegisterExaminations registerExaminations) {
        Session session = HibernateUtil.openSession();
        Transaction transaction = session.beginTransaction();
        List<String> list = session.createQuery("select personSpec.specName from PersonSpec as personSpec where (personSpec.examination.deleted is null or personSpec.examination.deleted = false) and personSpec.examination.dateGive is not null and personSpec.examination.registerExaminations = :regExam group by personSpec.specName")
                .setEntity("regExam", registerExaminations).list();
        transaction.commit();
        return list;
    }

    /**
     * Same query shape as findSpecNames, over study names.
     */
    @SuppressWarnings("unchecked")
    private static List<String> findStudyNames(RegisterExaminations registerExaminations) {
        Session session = HibernateUtil.openSession();
        Transaction transaction = session.beginTransaction();
        List<String> list = session.createQuery("select personStudy.studyName from PersonStudy as personStudy where (personStudy.examination.deleted is null or personStudy.examination.deleted = false) and personStudy.examination.dateGive is not null and personStudy.examination.registerExaminations = :regExam group by personStudy.studyName")
                .setEntity("regExam", registerExaminations).list();
        transaction.commit();
        return list;
    }

    /**
     * Empty strings count as zero; any other non-numeric value makes parseInt throw, which fails
     * the worker.
     */
    private String sumColumn(Map<Integer, List<String>> mapList, int column) {
        int sum = 0;
        for (String value : mapList.get(column)) {
            if (!value.isEmpty()) {
                sum += Integer.parseInt(value);
            }
        }
        return Integer.toString(sum);
    }

    /**
     * Counts spec entries with this name and a non-null result type across the pair's exams; one
     * exam with two such entries adds 2.
     */
    private static int countSpecResults(List<Examination> list, String nameSpec,
                                        String subdivision, String profession) {
        int score = 0;

        for (Examination ex : list) { // перебираем все обследования
            if (ex.getProfession() != null && ex.getSubdivision() != null
                    && (ex.getProfession().equals(profession)) && (ex.getSubdivision().equals(subdivision))) {
                // перебираем все спецификации
                for (PersonSpec spec : ex.getListPersonSpec()) {
                    if (spec.getSpecName().equals(nameSpec) && spec.getResultType() != null) {
                        score++;
                    }
                }
            }
        }
        return score;
    }

    /**
     * A study counts only if its result value is non-null and non-empty.
     */
    private static int countStudyResults(List<Examination> list, String studies,
                                         String subdivision, String profession) {
        int score = 0;

        for (Examination ex : list) { // перебираем все обследования
            if (ex.getProfession() != null && ex.getSubdivision() != null
                    && (ex.getProfession().equals(profession)) && (ex.getSubdivision().equals(subdivision))) {
                // перебираем все исследования
                for (PersonStudy study : ex.getListPersonStudy()) {
                    if (study.getStudyName().equals(studies) && study.getResultValue() != null) {
                        if (!study.getResultValue().isEmpty()) {
                            score++;
                        }
                    }
                }
            }
        }
        return score;
    }

    /**
     * The loop runs over map keys fiestRow … lastRow (the columns) and reads entry `column` of
     * each list, so `column` is in effect a row index; null keys are skipped and empty cells count
     * as zero.
     */
    private static String sumDataRows(Map<Integer, List<String>> mapList, int column, int fiestRow, int lastRow) {
        int intAccum = 0;

        for (int i = fiestRow; i <= lastRow; i++) {
            if ((mapList.get(i) != null) && (!mapList.get(i).get(column).isEmpty())) {
                intAccum += Integer.parseInt(mapList.get(i).get(column));
            }
        }

        return Integer.toString(intAccum);
    }

    /**
     * Same sum as sumDataRows plus base, where an empty base counts as zero, e.g. cells 2 and 3
     * with base "10" give "15".
     */
    private static String sumDataRowsWithBase(Map<Integer, List<String>> mapList, int column, int fiestRow, int lastRow, String base) {
        int intAccum = 0;

        for (int i = fiestRow; i <= lastRow; i++) {
            if ((mapList.get(i) != null) && (!mapList.get(i).get(column).isEmpty())) {
                intAccum += Integer.parseInt(mapList.get(i).get(column));
            }
        }

        int baseVal = base.isEmpty() ? 0 : Integer.parseInt(base);
        return Integer.toString(intAccum + baseVal);
    }

    /**
     * Non-static inner class, so instances are created through an outer instance (report.new).
     */
    final class SubdivisionProfession {
        public final String subdivision;
        public final String profession;
        public final String factors;

        public SubdivisionProfession(final String subdivision, final String profession, final String factors) {
            this.subdivision = subdivision;
            this.profession = profession;
            this.factors = factors;
        }
    }

    /**
     * Set by the worker in doInBackground, not by the constructor.
     */
    RegisterExaminations examinations;
    final PreviewManagerDialog previewDialog;
    List<Examination> allExaminations;
    List<Examination> filteredExaminations;
    final int reportId;
    final JFrame parentFrame;
}

/*
 * Fills a preview of the preliminary-results template with twelve counts of examinations and shows
 * it, doing the database work off the event thread. The constructor loads the template and
 * prepares the preview. A CountWorker, created through that instance, runs one count query for
 * each pair of four person groups and three result filters and writes each count into the preview
 * field named result_group. It publishes a progress step after each query. When the worker
 * finishes, done closes the progress dialog and then reports an error, reports a cancellation or
 * starts the preview.
 */
package unnamed;

import examinations302.utilities.HibernateUtil;

import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

/**
 * Формирование отчета о предварительном результате
 * <p/>
 *
 */
public final class PreliminaryReport {
    
    final PreviewManagerDialog reportDialog;

    final JFrame parent;
    final Date begin;
    final Date end;
    /**
     * Period text shown in the report's INTERVAL field; begin and end are the bounds actually used
     * in the queries.
     */
    final String interval;

    public PreliminaryReport(JFrame _parent, Date _begin, Date _end, String _period, InterformListener observer) {
        parent = _parent;
        begin = _begin;
        end = _end;
        interval = _period;
        final URL url = getClass().getResource("/examinations302/res/report_preliminary.udx");
        reportDialog = new PreviewManagerDialog(parent, url);
        reportDialog.setObserver(observer);
        ReportHelper.configurePreviewSmall(reportDialog);
    }

    //Внутренний класс для выполнения подсчета в фоновом потоке
    public final class CountWorker extends SwingWorker {
        /**
         * Progress dialog owned by the worker; its cancelled flag is polled between queries to
         * stop the loop.
         */
        public final ProgressDialog progress;

        public CountWorker() {
            progress = new ProgressDialog(parent);
        }
        /**
         * Publishes the current step and advances it unless the user has cancelled; a false result
         * tells doInBackground to stop.
         */
        private boolean publishNextStep() {
            if (!progress.cancelled) {
                publish(step);
                step++;
                return true;
            } else {
                return false;
            }
        }
        /**
         * Runs on the event thread with the steps published since the last call, possibly several
         * at once, and applies each in order.
         */
        @Override
        protected void process(java.util.List tmp) {
            for (Object obj :tmp) {
                progress.setProgress((Integer) obj);
            }
        }
        private int step;

        @Override
        protected Object doInBackground() throws Exception {

            if (publishNextStep()) {

                // 13 matches the number of published steps: step 0 from the check above, then
                // steps 1 to 12 after each of the 4 × 3 queries.
                progress.startProgress(13);

                reportDialog.clearDynamicFields();
                reportDialog.setText("INTERVAL", "Интервал: "+interval);                
                // groupId picks the population filter and resultId the outcome filter. Value 1 in
                // either adds no condition, giving the overall totals.
                for (int groupId=1; groupId<=4; groupId++) {
                    for (int resultId=1; resultId<=3; resultId++) {
                        Date tmpBegin = begin;
                        Date tmpEnd = end;

                        int group = groupId;
                        int result = resultId;
                        // The filter is appended verbatim to the HQL text after the fixed
                        // conditions, so each fragment starts with and.
                        String filter = "";
                        switch (group) {
                            case 1:
                                break;
                            case 2:
                                filter += " and examination.person.sex=1 ";
                                break;
                            case 3:
                                filter += " and examination.age < 18 ";
                                break;
                            case 4:
                                filter += " and examination.persistentDisability is not null and examination.persistentDisability = true ";
                                break;
                        }
                        switch (result) {
                            case 1:
                                break;
                            case 2:
                                filter += " and examination.examResult is not null and examination.examResult=0 ";
                                break;
                            case 3:
                                filter += " and examination.examResult is not null and examination.examResult=2 ";
                                break;
                        }
                        final String tmpBegin2 = filter;
                        final Date tmpBegin3 = tmpBegin;
                        final Date tmpEnd2 = tmpEnd;
                    
                        Session session = HibernateUtil.openSession();
                        Transaction tx = session.beginTransaction();
                        long count;
                        try {
                        // setDate binds begin and end as dates, and between includes both ends.
                        count = (Long) session.createQuery(
                                "select count(examination) from Examination as examination " +
                                "where (examination.deleted is null or examination.deleted = false) and " +
                                "examination.registerExaminations.periodic=FALSE and " +
                                "examination.dateGive is not null and examination.dateGive between :begin and :end "+ tmpBegin2).
                                setDate("begin", tmpBegin3).setDate("end", tmpEnd2).uniqueResult();
                        tx.commit();
                        } catch (RuntimeException e) {
                            // Rolling back and rethrowing makes the failure reach done through
                            // get() as an ExecutionException.
                            tx.rollback();
                            throw e;
                        }
                        String resultString = Integer.toString((int) count);
                        // Field keys are result then group; for example, resultId 2 and groupId 3
                        // write the field 2_3.
                        reportDialog.setText(Integer.toString(resultId)+"_"+Integer.toString(groupId), resultString);
                        // A cancel between queries leaves the remaining fields unset and ends the
                        // work. done then reports the cancellation instead of showing the preview.
                        if (!publishNextStep()) {
                            return null;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void done() {
            // get() rethrows any exception from doInBackground, which is why errors are handled
            // here on the event thread.
            try {
                get();
            } catch (final ExecutionException ex) {
                ex.getCause().printStackTrace();
                progress.dispose();
                SUtil.Msgbox(parent, "Ошибка при формировании отчета");
                return;
            } catch (final InterruptedException ex) {
                ex.getCause().printStackTrace();
            }
            progress.dispose();
            if (progress.cancelled) {
                SUtil.Msgbox(parent, "Операция прервана пользователем");
                return;
            }
            reportDialog.start();
        }
        
    }  
}

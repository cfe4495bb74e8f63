/*
 * Builds a table of specialists with the number of results each had in a date range and shows it
 * in a preview dialog. The constructor loads the template and sets up the dialog. The inner worker
 * first lists the specialist names with results in the range, then runs one count query per name,
 * fills three parallel columns and a total field, and leaves the preview to done() on the event
 * thread. Each step reports progress and checks the progress dialog's cancelled flag, returning
 * early once it is set.
 */
package unnamed;

import examinations302.utilities.HibernateUtil;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

public final class SpecReport {
	final Date beginDate;
	final Date endDate;
	final String interval;
	final PreviewManagerDialog dialog;
    final JFrame parent;
	
    	public SpecReport(JFrame parent, Date begin, Date end, String interval, InterformListener observer) {
	    this.parent = parent;
	    beginDate = begin;
	    endDate = end;
	    this.interval = interval;
		
	    URL url = this.getClass().getResource("/examinations302/res/report_spec.udx");
	    dialog = new PreviewManagerDialog(parent, url);
	    dialog.setObserver(observer);
	    ReportHelper.configurePreviewSmall(dialog);
	}
	
	public final class SpecReportWorker extends SwingWorker<Object, Integer> {
		public final ProgressDialog progress;
		private List<String> specNames;
		/**
		 * Next value to publish. publishStep runs once before startProgress, once after setup,
		 * once per name and twice at the end, so with 5 names a run publishes 0..8 against the
		 * total of 4 + 5 = 9.
		 */
		private int step;
		private SpecReport report;
		
			public SpecReportWorker() { 
			report = SpecReport.this; 
			progress = new ProgressDialog(parent);
		}
		
			private boolean publishStep() {
			if (!progress.cancelled) {
				this.publish(step++);
				
				return true;
			}
			
			return false;
		}
		
			@Override
		protected final void process(List<Integer> chunks) {
			for (int i: chunks) {
				progress.setProgress(i);
			}
		}
		
			@Override
		protected final void done() {
			// Unlike a cancellation, a failure from doInBackground only disposes the progress
			// dialog and returns without any message or preview.
			try {
				this.get();
			} catch (ExecutionException ex) {
				ex.getCause().printStackTrace();
				progress.dispose();
				return;
			} catch (InterruptedException ex) {
				ex.getCause().printStackTrace();
			}
			
			progress.dispose();
			
			if (progress.cancelled) {
				SUtil.Msgbox(report.parent, "Операция прервана пользователем");
				
				return;
			}
			
			// предпросмотр протокола
			report.dialog.start();
		}
		
		@Override
		protected final Object doInBackground() throws Exception {
			if (!publishStep()) return null;
			
			// запрос специализаций
			
			Date begin = report.beginDate;
			Date end = report.endDate;
			
			Session s = HibernateUtil.openSession();
			Transaction t = s.beginTransaction();
			try {
			// Grouping by specName returns each name once, for any result dated in the range
			// inclusive on an examination not flagged deleted; resultType is not checked here, so
			// a listed name can later count zero.
			specNames = s.createQuery("select personSpec.specName from PersonSpec as personSpec where " +
				"(personSpec.examination.deleted is null or personSpec.examination.deleted = false) and " + 
				"personSpec.dateResult between :begin and :end group by personSpec.specName")
				.setDate("begin", begin)
				.setDate("end", end)
				.list();
			t.commit();
			} catch (RuntimeException e) {
				t.rollback();
				throw e;
			}
			
			progress.startProgress(4 + specNames.size());
			
			// инициализация протокола
			
			report.dialog.clearDynamicFields();
			report.dialog.setText("HOSPITAL", ReportHelper.getFullAddress());
			report.dialog.setText("INTERVAL", report.interval);
			
			if (!publishStep()) return null;
			
			// запрос количества для каждой специализации
			
			Map<Integer, List<String>> columnMap = ReportHelper.createColumnMap(3);
			
			int i = 1;
			for (String spec: specNames) {
				columnMap.get(1).add(Integer.toString(i));
				columnMap.get(2).add(spec);
				
				List<String> list3 = columnMap.get(3);		
				
				begin = report.beginDate;
				end = report.endDate;
				String specName = spec;
				
				// A fresh session and transaction per name, so n names cost n + 1 queries; only
				// rows with a non-null resultType are counted, and the count is narrowed to int
				// before formatIntOrEmpty.
				s = HibernateUtil.openSession();
				t = s.beginTransaction();
				long val;
				try {
				val = (Long)s.createQuery("select count(personSpec.specName) from PersonSpec as personSpec where " +
						"(personSpec.examination.deleted is null or personSpec.examination.deleted = false) and " +
						"personSpec.dateResult between :begin and :end and " +
						"personSpec.resultType is not null and " +
						"personSpec.specName=:specName")
						.setDate("begin", begin)
						.setDate("end", end)
						.setString("specName", specName)
						.uniqueResult();
				t.commit();
				} catch (RuntimeException e) {
					t.rollback();
					throw e;
				}
				
				list3.add(ReportHelper.formatIntOrEmpty((int)val));
				
				i++;
				
				if (!publishStep()) return null;
			}
			
			// печать протокола
			
			if (!publishStep()) return null;
			
			report.dialog.setTextList("2_1_1", columnMap.get(1));
			report.dialog.setTextList("2_1_2", columnMap.get(2));
			report.dialog.setTextList("2_1_3", columnMap.get(3));
			// The sum of column 3 goes into its own field below the table rather than as a table
			// row.
			report.dialog.setText("2_2_3", ReportHelper.sumColumn(columnMap, 3));
			
			publishStep();
			
			return null;
		}		
	}
}

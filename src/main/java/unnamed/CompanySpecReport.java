/*
 * Builds a report of how many specialist results each company had in a date range, plus totals per
 * specialist, and shows it in a preview dialog. The constructor loads the template and sets up the
 * dialog. The inner worker runs two grouped count queries off the event thread, regroups the first
 * by company and fills three parallel column lists into the dialog. Each step reports progress
 * through a ProgressDialog and stops early once the user cancels; done() then shows the preview,
 * an error or a cancellation message.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.utilities.HibernateUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

public final class CompanySpecReport {
	final Date beginDate;
	final Date endDate;
	final String interval;
	final PreviewManagerDialog dialog;
    final JFrame parent;
	
	/**
	 * Keeps the range and interval label for the worker, then loads the template from the
	 * classpath and binds the preview dialog to the parent frame and observer; the dialog stays
	 * empty until the worker fills it.
	 */
	public CompanySpecReport(JFrame parent, Date begin, Date end, String interval, InterformListener observer)
	{
		this.parent = parent;
		beginDate = begin;
		endDate = end;
		this.interval = interval;
		
		URL url = this.getClass().getResource("/examinations302/res/report_spec_by_company.udx");
		dialog = new PreviewManagerDialog(parent, url);
		dialog.setObserver(observer);
		ReportHelper.configurePreviewSmall(dialog);
	}

	public final class CompanySpecReportWorker extends SwingWorker<Object, Integer> {
		public final ProgressDialog progress;
		private List<List> companyRows;
		private List<List> specRows;
		/**
		 * Next value to publish. publishStep runs once before startProgress, once per company row,
		 * once per specialist row and three more times, so with 2 company rows and 3 specialist
		 * rows a run publishes 0..8 against a total of 2 + 3 + 4 = 9.
		 */
		private int step;
		private CompanySpecReport report;
		
		public CompanySpecReportWorker() { 
			report = CompanySpecReport.this; 
			progress = new ProgressDialog(parent);
		}
		
		/**
		 * Publishes and advances the step unless the user has cancelled; a false result makes each
		 * caller return null at once, leaving done() to see the flag.
		 */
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
			// get() rethrows a failure from doInBackground wrapped in ExecutionException; that
			// path shows an error and skips the preview. A cancelled run returns normally, so the
			// flag is checked after the dialog is disposed.
			try {
				this.get();
			} catch (ExecutionException ex) {
				ex.getCause().printStackTrace();
				progress.dispose();
				SUtil.Msgbox(report.parent, "Ошибка при формировании отчёта");
				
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
			
			// запрос количеств по компаниям
			
			Date begin = report.beginDate;
			Date end = report.endDate;
			
			Session s = HibernateUtil.openSession();
			Transaction t = s.beginTransaction();
			try {
			// Each row is a List of [count, specName, company], one per specialist and company
			// pair, counting results dated within the range inclusive and skipping examinations
			// flagged deleted, with null treated as not deleted.
			companyRows = s.createQuery(
				"select new List(count(personSpec.specName), personSpec.specName, personSpec.examination.registerExaminations.company) from PersonSpec as personSpec where " +
				"(personSpec.examination.deleted is null or personSpec.examination.deleted = false) and " + 
				"personSpec.dateResult between :begin and :end group by personSpec.specName, personSpec.examination.registerExaminations.company ")
				.setDate("begin", begin)
				.setDate("end", end)
				.list();
			t.commit();

			} catch (RuntimeException e) {
				t.rollback();
				throw e;
			}
			
			// запрос итогов по специалистам
			
			begin = report.beginDate;
			end = report.endDate;
			
			s = HibernateUtil.openSession();
			t = s.beginTransaction();
			try {
			specRows = s.createQuery(
				"select new List(count(personSpec.specName), personSpec.specName) from PersonSpec as personSpec where " +
				"(personSpec.examination.deleted is null or personSpec.examination.deleted = false) and " + 
				"personSpec.dateResult between :begin and :end group by personSpec.specName ")
				.setDate("begin", begin)
				.setDate("end", end)
				.list();
			t.commit();
			
			} catch (RuntimeException e) {
				t.rollback();
				throw e;
			}
			
			// начало печати

			progress.startProgress(companyRows.size() + specRows.size() + 4);
			
			report.dialog.clearDynamicFields();
			report.dialog.setText("HOSPITAL", ReportHelper.getFullAddress());
			report.dialog.setText("INTERVAL", report.interval);
			
			if (!publishStep()) return null;
			
			// обработка количеств
			
			Map<Company, CompanyGroup> organizedResults = new TreeMap<Company, CompanyGroup>();
			// The TreeMap orders companies by Company's natural ordering; rows for the same
			// company join one group in query order, with the long count narrowed to int.
			for (List list: companyRows) {
				String specName = (String)list.get(1);
				Company company = (Company) list.get(2);
				long count = (Long)list.get(0);
				
				if (organizedResults.containsKey(company)) {
					CompanyGroup group = organizedResults.get(company);
					group.addSpec(new SpecCount(specName, (int)count));
				} else {
					CompanyGroup group = new CompanyGroup(company);
					group.addSpec(new SpecCount(specName, (int)count));
					organizedResults.put(company, group);
				}
				
				if (!publishStep()) return null;
			}
			
			// строки таблицы (по компаниям)
			
			Map<Integer, List<String>> columnMap = ReportHelper.createColumnMap(3);
			
			// Each company gets a bold numbered header row with an empty count cell, then one
			// indented row per specialist; company A with 3 therapist and 2 surgeon results gives
			// 1|A|, |   therapist|3, |   surgeon|2. Every row adds to all three columns, keeping
			// them the same length.
			int i = 1;
			for (Company company: organizedResults.keySet()) {
				columnMap.get(1).add("<html><b>" + Integer.toString(i) + "</b></html>");
				columnMap.get(2).add("<html><b>" + company.getCompanyName() + "</b></html>");
				columnMap.get(3).add("");
				
				CompanyGroup group = organizedResults.get(company);
				for (SpecCount spec: group.specs) {
					columnMap.get(1).add("");
					columnMap.get(2).add("   " + spec.specName);
					columnMap.get(3).add(Integer.toString(spec.count));
				}
				
				i++;
			}
			
			// Summed before the summary rows are appended, so the total covers only the
			// per-company rows and is not doubled by the per-specialist totals.
			String total = ReportHelper.sumColumn(columnMap, 3);
			
			// строки таблицы (суммарно)
			
			columnMap.get(1).add("");
			columnMap.get(2).add("<html><b>Итого по каждому специалисту</b></html>");
			columnMap.get(3).add("");
			
			for (List row: specRows) {
				columnMap.get(1).add("");
				columnMap.get(2).add("   " + (String)row.get(1));
				long count = (Long)row.get(0);
				columnMap.get(3).add(Long.toString(count));
				
				if (!publishStep()) return null;
			}
			
			// строка таблицы (всего осмотров)
			
			columnMap.get(1).add("");
			columnMap.get(2).add("<html><b>Всего осмотров</b></html>");
			columnMap.get(3).add("<html><b>" + total + "</b></html>");
			
			if (!publishStep()) return null;
			
			// вывод таблицы в протокол
			
			report.dialog.setTextList("2_1_1", columnMap.get(1));
			report.dialog.setTextList("2_1_2", columnMap.get(2));
			report.dialog.setTextList("2_1_3", columnMap.get(3));
			
			publishStep();
			
			return null;
		}
	}
	
	final class CompanyGroup {
		final List<SpecCount> specs = new ArrayList<SpecCount>();
		
		public CompanyGroup(Company company) {
		}
		
		public final void addSpec(SpecCount count) {
			specs.add(count);
		}
	}
	
	final class SpecCount {
		final int count;
		final String specName;
		
		public SpecCount(String specName, int count) {
			this.specName = specName;
			this.count = count;
		}
	}
}

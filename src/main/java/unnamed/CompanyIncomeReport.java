/*
 * Builds a report of examinations per company issued within a date interval, shown in a preview
 * dialog from a bundled template. The constructor stores the interval and prepares the preview.
 * CompanyIncomeWorker lists the companies in the background, counts their examinations in five
 * columns, writes the column totals, and done() then opens the preview. Cancelling through the
 * progress dialog stops the loop and shows a message instead of the preview.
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

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

public final class CompanyIncomeReport {
	final JFrame parent;
	final PreviewManagerDialog preview;
	final Date beginDate; 
	final Date endDate;
	final String interval;
	
	public CompanyIncomeReport(JFrame parent, Date beginDate, Date endDate, String interval, InterformListener observer) {
		this.parent = parent;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.interval = interval;
		URL udxUrl = this.getClass().getResource("/examinations302/res/report_company.udx");
		
		preview = new PreviewManagerDialog(parent,udxUrl);
		preview.setObserver(observer);
		ReportHelper.configurePreviewSmall(preview);
	}
	
	/*
	 * Строит данные для отчета в фоновом потоке,
	 * взаимодействует с пользователем через ProgressDialog
	 */
	public final class CompanyIncomeWorker extends SwingWorker<Object, Integer> {
		private CompanyIncomeReport owner; 
		public final ProgressDialog progressMonitor; 
		private int step;
		/**
		 * Distinct company names whose non-deleted examinations have dateGive within the interval;
		 * HQL between includes both ends.
		 */
		private List<String> companies;
		/**
		 * Publishes and advances the step, or returns false once the dialog is cancelled.
		 */
		private boolean publishStep() {
			if (!progressMonitor.cancelled) {
				publish(step);
				step++;
				return true;
			} else {
				return false;
			}
		}
				
		@Override
		protected final void process(List<Integer> chunks) {
			for (int progress : chunks) {
				progressMonitor.setProgress(progress);
			}
		}
		
		public CompanyIncomeWorker() {
			super();
			this.owner=CompanyIncomeReport.this;
			this.progressMonitor = new ProgressDialog(owner.parent);
		}
		
		@Override
		protected final void done() 
		{
			try {
				this.get();
			} catch (ExecutionException e) {
				e.getCause().printStackTrace();
				progressMonitor.dispose();
				return;
			} catch (InterruptedException e2) {
				e2.getCause().printStackTrace();
			}
			progressMonitor.dispose();
			if (progressMonitor.cancelled) {
				SUtil.Msgbox(owner.parent, "Операция прервана пользователем");
			} else {
				owner.preview.start();
			}
		}
		
		@Override
		protected final Object doInBackground() throws Exception
		{
			// готовим данные
			if (publishStep()) {
				// получаем список компаний
				final Session hsession = HibernateUtil.openSession();
				Transaction transaction = hsession.beginTransaction();
				try {
				Query query = hsession.createQuery(
					"select examination.registerExaminations.company.companyName from Examination as examination where " +
						"(examination.deleted is null or examination.deleted = false) and " +
						"examination.dateGive between :begin and :end "+
						"group by examination.registerExaminations.company.companyName").
						setDate("begin", owner.beginDate).setDate("end", owner.endDate);
				this.companies = query.list();
				transaction.commit();
				} catch (RuntimeException ex) {
					transaction.rollback();
					throw ex;
				}
				
				// Steps published: one before the query, one per company, one before writing the
				// columns and one after, so n + 3 in all; with 4 companies the steps run 0 to 6.
				this.progressMonitor.startProgress(this.companies.size()+3);
				owner.preview.clearDynamicFields();

				// задаем значение полей
				owner.preview.setText("HOSPITAL", ReportHelper.getFullAddress());
				owner.preview.setText("INTERVAL", owner.interval);

				Map<Integer,List<String> > map = ReportHelper.createColumnMap(7);
				int row=1;
				for(String companyName: companies) {
					map.get(1).add(Integer.toString(row));
					map.get(2).add(companyName);
					// Columns 3 to 7 call the same count for this company and interval, differing
					// only in the last argument.
					map.get(3).add(ReportHelper.formatIntOrEmpty(ExaminationDao.countExaminationsByCompany(companyName, this.owner.beginDate, this.owner.endDate,0)));
					map.get(4).add(ReportHelper.formatIntOrEmpty(ExaminationDao.countExaminationsByCompany(companyName, this.owner.beginDate, this.owner.endDate,23)));
					map.get(5).add(ReportHelper.formatIntOrEmpty(ExaminationDao.countExaminationsByCompany(companyName, this.owner.beginDate, this.owner.endDate,13)));
					map.get(6).add(ReportHelper.formatIntOrEmpty(ExaminationDao.countExaminationsByCompany(companyName, this.owner.beginDate, this.owner.endDate,21)));
					map.get(7).add(ReportHelper.formatIntOrEmpty(ExaminationDao.countExaminationsByCompany(companyName, this.owner.beginDate, this.owner.endDate,19)));
					row++;
					if (!publishStep()) {return null;}; 
				}
				// The tables are written only if no cancel arrived after the loop.
				if (publishStep()) {
					
					for (int col=1; col<=7; col++) {
						this.owner.preview.setTextList("1_1_"+Integer.toString(col), map.get(col));						
					}
					
					// The totals row under columns 3 to 7 is summed by ReportHelper.sumColumn into
					// the matching 1_2_n field.
					this.owner.preview.setText("1_2_3", ReportHelper.sumColumn(map,3));
					this.owner.preview.setText("1_2_4", ReportHelper.sumColumn(map,4));
					this.owner.preview.setText("1_2_5", ReportHelper.sumColumn(map,5));
					this.owner.preview.setText("1_2_6", ReportHelper.sumColumn(map,6));
					this.owner.preview.setText("1_2_7", ReportHelper.sumColumn(map,7));
					publishStep();
				}
				
			}
			return null;
		}
	}

	
}

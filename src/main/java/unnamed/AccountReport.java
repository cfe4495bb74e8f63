/*
 * Builds a preliminary billing account for one examination register: counts of specialist visits
 * and studies, each multiplied by its unit cost, shown in a preview dialog loaded from a bundled
 * template. The constructor loads the register and prepares the preview. AccountReportWorker then
 * runs the database queries off the event thread, fills two five-column tables and the header
 * fields, and reports one progress step per specialist or study name. When the worker ends, done()
 * opens the preview, or shows a message if the user cancelled through the progress dialog. The
 * worker reads the register and writes the name lists on the enclosing instance, so it has to be
 * created from one.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.utilities.HibernateUtil;

import java.awt.Dialog;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

public final class AccountReport {
	/**
	 * Loaded once by id in the constructor and used as the register parameter of every query the
	 * worker runs.
	 */
	final RegisterExaminations registerExaminations;
	final PreviewManagerDialog preview;
	final Dialog owner;
	
	
	/**
	 * Distinct specialist names from the register's non-deleted examinations, filled by the worker
	 * and used to size the progress bar.
	 */
	List<String> specialists;
	/**
	 * Distinct study names found the same way; fillStudyRows walks this list.
	 */
	List<String> studies;
	
	public AccountReport(Dialog owner, int idRegister, InterformListener observer) {
		
		this.registerExaminations=ExaminationDao.findRegisterExaminationsById(idRegister);
		this.owner=owner;
		URL udxUrl = this.getClass().getResource("/examinations302/res/accountCompany.udx");
		preview = new PreviewManagerDialog(owner,udxUrl);
		preview.setObserver(observer);
		ReportHelper.configurePreviewSmall(preview);
	}
	
	/*
	 * Строит данные для отчета в фоновом потоке,
	 * взаимодействует с пользователем через ProgressDialog
	 */
	public final class AccountReportWorker extends SwingWorker<Object, Integer> {
		private AccountReport owner; 
		public final ProgressDialog progressMonitor; 
		private int step;
		private float specTotal=0;
		private float studyTotal=0;
		
		/**
		 * Publishes the current step and advances it, or returns false once the dialog is
		 * cancelled; every caller stops building on false, which is how a cancel reaches the
		 * background loops.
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
		
		public AccountReportWorker() {
			super();
			this.owner=AccountReport.this;
			this.progressMonitor = new ProgressDialog(owner.owner);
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
			// Reached after normal completion and after an early return on cancel alike, so the
			// cancelled flag chooses between the message and the preview.
			progressMonitor.dispose();
			if (progressMonitor.cancelled) {
				SUtil.Msgbox(owner.owner, "Операция прервана пользователем");
			} else {
				owner.preview.start();
			}
		}
		
		/**
		 * Fills the study table with the same layout as the specialist table (number, name, count,
		 * unit cost, line cost), stores the cost sum in studyTotal and returns false on cancel,
		 * leaving the header fields unset.
		 */
		private boolean fillStudyRows(List<String> list) {
			
			float total=0;

			// формируем список возникших в исследованиях показателей, вычисляем суммы 
			Map<Integer,List<String> > map = ReportHelper.createColumnMap(5);
			int nrow=1;
			for (String studyName : list) {
				RegisterExaminations reg = owner.registerExaminations;
				final Session hsession = HibernateUtil.openSession();
				Transaction transaction = hsession.beginTransaction();
				// Counts non-deleted, non-optional entries with this name; the name list also
				// includes optional entries, so a name seen only as optional counts zero and gets
				// no row.
				String queryStr = "select count(personStudy.studyName) from PersonStudy as personStudy where " +
						"(personStudy.examination.deleted is null or personStudy.examination.deleted = false) and "+
						"personStudy.examination.registerExaminations = :regExam and " + 
						"(personStudy.optional is null or personStudy.optional = false) and personStudy.studyName = :studyName"; 

				Query query = hsession.createQuery(queryStr);
				query.setEntity("regExam", reg);
				query.setString("studyName", studyName);
				Long rows0 = (Long)query.uniqueResult();
				transaction.commit();
				
				int rows = rows0.intValue();
				
				if (rows>0) {
					// Row numbers advance only for rows actually added, so skipped names leave no
					// gaps.
					map.get(1).add(Integer.toString(nrow));
					map.get(2).add(studyName);
					map.get(3).add(Integer.toString(rows));
					Study study = ExaminationDao.findStudyByName(studyName);
					// A study not found or without a cost keeps its count but leaves both money
					// columns empty and adds nothing to the total.
					if ((study==null)||(study.getCost()==null)) {
						map.get(4).add("");
						map.get(5).add("");
					} else {
						// For example a cost of 150.0 and 4 entries gives 600.0 for this row.
						float cost = (study.getCost())*rows;
						total=total+cost;
						map.get(4).add(ExaminationUtils2.formatCurrency(study.getCost()));
						map.get(5).add(ExaminationUtils2.formatCurrency(cost));
					}
					nrow++;
				}
				if (!publishStep()) {return false;}
				
				}
			// Columns go to the fields 2_1 to 2_5, the second table.
			for (int ncol=1; ncol<=5; ncol++) {
				this.owner.preview.setTextList("2_"+Integer.toString(ncol), map.get(ncol));
			}
			this.studyTotal=total;
			return true;
			
		}
		
		@Override
		protected final Object doInBackground() throws Exception
		{
			
			// The first step is published before any query, so a cancel at this point skips all
			// database work.
			if (!publishStep()) {return null;}
			
			// открываем сессию работы с БД
			
			// получаем список специальностей и исследований
			RegisterExaminations reg = this.owner.registerExaminations;
			final Session hsession = HibernateUtil.openSession();
			Transaction transaction = hsession.beginTransaction();
			// group by makes each specialist name appear once in the list.
			Query query = hsession.createQuery(
				"select personSpec.specName from PersonSpec as personSpec where (personSpec.examination.deleted is null or personSpec.examination.deleted = false) and "+
				"personSpec.examination.registerExaminations = :regExam " + 
				"group by personSpec.specName");
			query.setEntity("regExam", reg);
			this.owner.specialists = query.list();
			transaction.commit();
			
			
			final Session hsession1 = HibernateUtil.openSession();
			Transaction transaction1 = hsession1.beginTransaction();
			Query query1 = hsession1.createQuery(
				"select personStudy.studyName from PersonStudy as personStudy where (personStudy.examination.deleted is null or personStudy.examination.deleted = false) and "+
				"personStudy.examination.registerExaminations = :regExam " + 
				"group by personStudy.studyName");
			query1.setEntity("regExam", this.owner.registerExaminations);
			this.owner.studies = query1.list();
			transaction1.commit();
			
			// запускаем построение отчета
			this.progressMonitor.startProgress(this.owner.specialists.size()+this.owner.studies.size());
			this.owner.preview.clearDynamicFields();

			// формируем строки по специалистам, вычисляем суммы 
			float total=0;
			Map<Integer,List<String> > map = ReportHelper.createColumnMap(5);
			int nrow=1;
			for (String specName : this.owner.specialists) {
				RegisterExaminations reg1 = this.owner.registerExaminations;
				final Session hsession3 = HibernateUtil.openSession();
				Transaction transaction3 = hsession3.beginTransaction();
				// Same count rule as for studies: optional entries are excluded, so a name
				// counting zero gets no row.
				String queryStr = "select count(personSpec.specName) from PersonSpec as personSpec where " +
						"(personSpec.examination.deleted is null or personSpec.examination.deleted = false) and "+
						"personSpec.examination.registerExaminations = :regExam and " + 
						"(personSpec.optional is null or personSpec.optional = false) and personSpec.specName = :specName"; 

				Query query3 = hsession3.createQuery(queryStr);
				query3.setEntity("regExam", reg1);
				query3.setString("specName", specName);
				Long rows0 = (Long)query3.uniqueResult();
				transaction3.commit();

				int rows = rows0.intValue();
				if (rows>0) {
					map.get(1).add(Integer.toString(nrow));
					map.get(2).add(specName);
					map.get(3).add(Integer.toString(rows));
					Specialist spec = ExaminationDao.findSpecialistBySpec(specName);
					if (spec==null || spec.getCost()==null) {
						map.get(4).add("");
						map.get(5).add("");
					} else {
						float cost = (spec.getCost())*rows;
						total=total+cost;
						map.get(4).add(ExaminationUtils2.formatCurrency(spec.getCost()));
						map.get(5).add(ExaminationUtils2.formatCurrency(cost));
					}
					nrow++;
				}
				if (!publishStep()) {return null;}

			}
			
			// осмотр дополнительно оплачивается как специалист с фиксированным именем
			
			RegisterExaminations reg1 = this.owner.registerExaminations;
			final Session hsession31 = HibernateUtil.openSession();
			Transaction transaction31 = hsession31.beginTransaction();
			// Every non-deleted examination of the register adds one line under a fixed specialist
			// name priced with that specialist's cost; the row takes the next number and is added
			// only if the count is above zero.
			String queryStr1 = "select count(examination) from Examination as examination where " +
					"(examination.deleted is null or examination.deleted = false) and "+
					"examination.registerExaminations = :regExam ";
			Query queryExam = hsession31.createQuery(queryStr1);
			queryExam.setEntity("regExam", reg1);
			Long rows00 = (Long)queryExam.uniqueResult();
			transaction31.commit();

			int rows00int = rows00.intValue();
			if (rows00int>0) {
				String specName = "профпатолог";
				map.get(1).add(Integer.toString(nrow));
				map.get(2).add(specName);
				map.get(3).add(Integer.toString(rows00int));
				Specialist spec = ExaminationDao.findSpecialistBySpec(specName);
				if (spec==null || spec.getCost()==null) {
					map.get(4).add("");
					map.get(5).add("");
				} else {
					float cost = (spec.getCost())*rows00int;
					total=total+cost;
					map.get(4).add(ExaminationUtils2.formatCurrency(spec.getCost()));
					map.get(5).add(ExaminationUtils2.formatCurrency(cost));
				}
			}
			
			
			// печатаем показатели специалистов
			for (int ncol=1; ncol<=5; ncol++) {
				// Columns go to the fields 1_1 to 1_5, the first table.
				this.owner.preview.setTextList("1_"+Integer.toString(ncol), map.get(ncol));
			}
			this.specTotal=total;
						
			// формируем список возникших в исследованиях показателей 
			if (this.fillStudyRows(this.owner.studies))
			{
			// задаем значение динамических полей отчета
			String s;
			this.owner.preview.setText("TYPE_ACCOUNT", "Предварительная справка-расчет");
			// The total is the specialist sum plus the study sum, e.g. 1200.0 + 600.0 gives
			// 1800.0.
			this.owner.preview.setText("TOTAL", ExaminationUtils2.formatCurrency(this.specTotal+this.studyTotal));
			this.owner.preview.setText("COMPANY", this.owner.registerExaminations.getCompany().getCompanyName());
			this.owner.preview.setText("REGISTER", this.owner.registerExaminations.getRegisterName());
			s="CORPORATE_NAME";
			ReportHelper.setTextIfNotNull(this.owner.preview, "HOSPITAL", ExaminationDao.getAnyDataText(s));

			}
		
			return null;
		}

	
	}	

	
}

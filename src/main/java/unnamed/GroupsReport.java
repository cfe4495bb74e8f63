/*
 * Builds a grouped statistics table for a date interval, shown in a preview dialog from a bundled
 * template. GroupsReportWorker fills six rows of cells in the background, each cell a separate
 * count query, and publishes one progress step per row. When it ends, done() opens the preview, or
 * shows a message if the user cancelled.
 */
package unnamed;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

public final class GroupsReport {
	
	final JFrame parent;
	final PreviewManagerDialog preview;
	final Date beginDate; 
	final Date endDate;
	final String interval;
	
	public GroupsReport(JFrame parent, Date beginDate, Date endDate, String interval, InterformListener observer) {
		this.parent = parent;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.interval = interval;
		URL udxUrl = this.getClass().getResource("/examinations302/res/report_groups.udx");
		
		preview = new PreviewManagerDialog(parent,udxUrl);
		preview.setObserver(observer);
		ReportHelper.configurePreviewSmall(preview);
	}
	
	public final class GroupsReportWorker extends SwingWorker<Object, Integer> {
		private GroupsReport owner; 
		public final ProgressDialog progressMonitor; 
		private int step;
		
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
		
		public GroupsReportWorker() {
			super();
			this.owner=GroupsReport.this;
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
				// Seven steps: the one published before this call plus one per row.
				this.progressMonitor.startProgress(7);
				owner.preview.clearDynamicFields();

				// задаем значение полей
				owner.preview.setText("INTERVAL", "Интервал: "+owner.interval);
				// Rows 0 to 4 pass the row index to each count and row 5 passes null instead;
				// cells go to fields named row+1, underscore, column, so row 2, column 3 goes to
				// 3_3.
				for (int row=0; row<=5; row++) {
					// The number of columns follows TreatmentSelector.getItemCount().
					for (int col=1; col<=TreatmentSelector.getItemCount(); col++) {
						String v;
						if (row==5) {
							v=Integer.toString(ExaminationDao.countRecommended(this.owner.beginDate, this.owner.endDate,col, null));	
						} else {
							v=Integer.toString(ExaminationDao.countRecommended(this.owner.beginDate, this.owner.endDate, col, row));
						}
						this.owner.preview.setText(Integer.toString(row+1)+"_"+Integer.toString(col), v);
					}
					String v_strana;
					if (row==5) {
						v_strana=Integer.toString(ExaminationDao.countPersistentDisability(this.owner.beginDate, this.owner.endDate,null));	
					} else {
						v_strana=Integer.toString(ExaminationDao.countPersistentDisability(this.owner.beginDate, this.owner.endDate, row));
					}
					this.owner.preview.setText(Integer.toString(row+1)+"_9", v_strana);
					
					// Result indexes 0 to 4 are written to fields from column 10 on.
					for (int col=0; col<=4; col++) {
						String d;
						if (row==5) {
							d=Integer.toString(ExaminationDao.countByExamResult(this.owner.beginDate, this.owner.endDate, col, null));	
						} else {
							d=Integer.toString(ExaminationDao.countByExamResult(this.owner.beginDate, this.owner.endDate, col, row));
						}
						this.owner.preview.setText(Integer.toString(row+1)+"_"+Integer.toString(col+10), d);
					}
					
					
					String e;
					if (row==5) {
						e=Integer.toString(ExaminationDao.countExaminations(this.owner.beginDate, this.owner.endDate, null));	
					} else {
						e=Integer.toString(ExaminationDao.countExaminations(this.owner.beginDate, this.owner.endDate, row));
					}
					this.owner.preview.setText(Integer.toString(row+1)+"_14", e);
					
					// A cancel stops after the current row is complete.
					if (!publishStep()) {return null;}; 
				}
				
			}
			return null;
		}
	}

}

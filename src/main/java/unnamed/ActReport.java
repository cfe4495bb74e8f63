/*
 * Builds an examination act for one register and shows it in a print preview. The constructor
 * picks one of four template resources from the stored ACT_TYPE and ECONOM_ACT settings and
 * creates the preview dialog. ReportWorker loads the register on a SwingWorker background thread,
 * derives two filtered examination lists and fills numbered template fields. Those fields come
 * either straight from form components or from counts and per-person lists computed over those
 * lists. Between sections it publishes progress steps and stops early if the user cancels. done()
 * then reports a failure or cancellation, or opens the filled preview.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

/**
 * Holds the preview, the form component manager and the register id. ReportWorker writes register,
 * examinations and selectedExaminations here while it runs, so they are only meaningful after the
 * worker has started.
 */
public final class ActReport {

	/**
	 * Loaded by ReportWorker from registerId and null until then. Both filtered lists are derived
	 * from it, and sections 34 and 35 read it directly.
	 */
	RegisterExaminations register;
	/**
	 * Created once in the constructor with the chosen template. Every field the worker sets is
	 * written into this object, and done() starts it only when the worker neither failed nor was
	 * cancelled.
	 */
	final PreviewManagerDialog preview;
	/**
	 * Source of all user-entered values. The worker reads them by string key, such as COMPANY,
	 * TXT1_1 or NEED_1.
	 */
	final ComponentsManager components;
	/**
	 * Passed to findRegisterExaminationsById at the start of doInBackground.
	 */
	final int registerId;
	/**
	 * Set only by ReportWorker: examinations holds non-deleted examinations, and
	 * selectedExaminations holds what filterIssuedExams returns. Both are null until the worker
	 * runs.
	 */
	List<Examination> examinations;
	List<Examination> selectedExaminations;
	/**
	 * Owner window for the progress dialog and for the failure and cancellation message boxes.
	 */
	final JFrame parent;

	/**
	 * ref is unboxed into the int field registerId, so a null ref throws NullPointerException
	 * here.
	 */
	public ActReport(final JFrame j, final Integer ref,
			final ComponentsManager cm, final InterformListener observer) {
		super();
		this.parent=j;
		this.registerId = ref;
		this.components = cm;

		final URL url;
		// ACT_TYPE defaults to "1". Only "1" or "alt_1" select the act_oren pair of templates, and
		// any other stored value selects the act_oren_2 pair. Within each pair, ECONOM_ACT
		// (default "FALSE") goes through Boolean.parseBoolean, so only a case-insensitive "true"
		// picks the reduced template. For example, "TRUE" gives act_oren_min.udx, while "yes"
		// gives act_oren.udx.
		if (ExaminationDao.getAnyDataTextOrDefault("ACT_TYPE", "1").equals("1")||ExaminationDao.getAnyDataTextOrDefault("ACT_TYPE", "1").equals("alt_1")) {
			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("ECONOM_ACT", "FALSE"))) {
				url = getClass().getResource("/examinations302/res/act_oren_min.udx");
			}else {
				url = getClass().getResource("/examinations302/res/act_oren.udx");
			}
		}else {
		
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("ECONOM_ACT", "FALSE"))) {
					url = getClass().getResource("/examinations302/res/act_oren_2_MIN.udx");
		} else {url = getClass().getResource("/examinations302/res/act_oren_2.udx");};
		}
		
		// The observer is attached before configurePreviewSmall runs, so the preview is fully set
		// up before any worker is created from this instance.
		this.preview = new PreviewManagerDialog(j, url);
		this.preview.setObserver(observer);
		ReportHelper.configurePreviewSmall(this.preview);
	}

	/**
	 * Raw SwingWorker whose published chunks are the Integer step numbers from nextStep. owner is
	 * an alias for the enclosing ActReport.
	 */
	public final class ReportWorker extends SwingWorker {
		/**
		 * Starts at 0 and rises by one on each successful nextStep. doInBackground calls nextStep
		 * twenty times, so it publishes 0 through 19, matching the 20 given to startProgress.
		 * Adding or removing a call changes that count.
		 */
		private int step;
		private ActReport owner;
		public final ProgressDialog progress;

		public ReportWorker(final int count) {
			super();
			this.owner = ActReport.this;

			// The progress dialog is built on the creating thread with the report's parent window.
			// done() always disposes it, whatever the outcome.
			this.progress = new ProgressDialog(this.owner.parent);
			this.progress.startProgress(20);
			
		}
		
		// publishes the next progress step; false once the user has cancelled
		@SuppressWarnings("unused")
		private boolean nextStep() {
			// cancelled lives on the progress dialog and is set outside this class. Once it is
			// true, no further step is published and the counter stops.
			if (!this.progress.cancelled) {
				this.publish(this.step);
				this.step++;
				return true;
			}
			return false;
		}

		@Override
		protected final void process(final List chunks) {
			// SwingWorker may merge several publish calls into one chunks list. Only the last,
			// highest step is shown, and it is unboxed from Object to int.
			final int val = (int) chunks.get(chunks.size() - 1);
			this.progress.setProgress(val);
		}

		@Override
		protected final void done() {
			// Runs after doInBackground ends, whether it finished, returned early on cancel or
			// threw. Only an ExecutionException marks the run as failed.
			boolean failed = false;
			try {
				// get() rethrows any exception from doInBackground wrapped in ExecutionException.
				// That is how a background failure reaches this method.
				this.get();
			} catch (final ExecutionException e) {
				// A failure in doInBackground is printed and reported to the user, and the
				// preview is not opened.
				e.getCause().printStackTrace();
				failed = true;
			} catch (final InterruptedException e) {
				e.getCause().printStackTrace();
			}
			// The progress dialog is closed before any message box, so the message does not sit
			// behind it.
			this.progress.dispose();
			// Failure is checked before cancellation, so a run that both threw and was cancelled
			// shows only the error message.
			if (failed) {
				SUtil.Msgbox(this.owner.parent,
						"Ошибка при формировании отчёта");
				return;
			}
			// Also true when the user cancels during the last section. The final nextStep result
			// is ignored, but this check still suppresses the preview.
			if (this.progress.cancelled) {
				SUtil.Msgbox(this.owner.parent,
						"Операция прервана пользователем");
				return;
			}
			// Reached only on a completed, uncancelled run, so the preview never opens half
			// filled.
			this.owner.preview.start();
		}

		@SuppressWarnings("unused")
		@Override
		protected final Object doInBackground() throws Exception {
			// Every early return null below leaves the preview partly filled. done() then sees
			// cancelled and does not start it.
			if (!this.nextStep()) {
				return null;
			}

			// Must come first, because both filtered lists and sections 34 and 35 depend on the
			// loaded register.
			this.owner.register = ExaminationDao
					.findRegisterExaminationsById(this.owner.registerId);
			// Counts and lists that use examinations see only non-deleted examinations. Those
			// using selectedExaminations see only what filterIssuedExams keeps. The diagnosis
			// lists in section 34 and 35 take the unfiltered register instead.
			this.owner.examinations = ExaminationUtils.filterNonDeletedExams(this.owner.register);
			this.owner.selectedExaminations = ExaminationUtils.filterIssuedExams(this.owner.register);

			// Cleared before any field is set, so nothing written during this run is wiped
			// afterwards.
			this.owner.preview.clearDynamicFields();

			this.owner.preview.setText("HOSPITAL", ReportHelper.getFullAddress());
			this.owner.preview.setText("OGRN", ExaminationDao.getAnyDataTextOrDefault("OGRN", ""));
			
			// DATE_GIVE is null-checked and skipped when empty, so the ISSUED_DATE_ fields stay
			// unset if the user gave no date.
			String examsPeriod = this.owner.components.getTextFromComponent("DATE_GIVE");
			if (examsPeriod!=null && !examsPeriod.isEmpty()) {
				ReportHelper.setDateParts(this.owner.preview, "ISSUED_DATE_", SUtil.getStringDate(examsPeriod), false);
			}
			// The company line gets the year appended only when YEAR is non-empty. For example,
			// COMPANY "X" with YEAR "N" gives "X за N г.". Unlike DATE_GIVE, YEAR is not
			// null-checked, so getTextFromComponent must return a non-null string for it.
			String sf = this.owner.components.getTextFromComponent("COMPANY");
			//for period
			if(!this.owner.components.getTextFromComponent("YEAR").isEmpty()) sf = sf + " за " + this.owner.components.getTextFromComponent("YEAR") + " г." ;
			this.owner.preview.setText("COMPANY", sf);
			this.owner.preview.setText("PROFPATOLOG", this.owner.components.getTextFromComponent("PROFPATOLOG"));
			this.owner.preview.setText("REPRESENT", this.owner.components.getTextFromComponent("REPRESENT"));
			this.owner.preview.setText("SES", this.owner.components.getTextFromComponent("SES"));
			this.owner.preview.setText("JOB_PRESENT", this.owner.components.getTextFromComponent("JOB_PRESENT"));

			//r1
			this.owner.preview.setText("1_1", this.owner.components.getTextFromComponent("TXT1_1"));
			this.owner.preview.setText("1_2", this.owner.components.getTextFromComponent("TXT1_2"));
			this.owner.preview.setText("1_3", this.owner.components.getTextFromComponent("TXT1_3"));
			this.owner.preview.setText("1_4", this.owner.components.getTextFromComponent("TXT1_4"));
	
			//r2
			this.owner.preview.setText("2_1", this.owner.components.getTextFromComponent("TXT2_1"));
			this.owner.preview.setText("2_2", this.owner.components.getTextFromComponent("TXT2_2"));
			this.owner.preview.setText("2_3", this.owner.components.getTextFromComponent("TXT2_3"));
			this.owner.preview.setText("2_4", this.owner.components.getTextFromComponent("TXT2_4"));
			if (!this.nextStep()) {
				return null;
			}
			//r3
			final int harmful = ExaminationUtils.countCriteriaMatches(
					this.owner.examinations, 11);
			final int dangerous = ExaminationUtils.countCriteriaMatches(
					this.owner.examinations, 13);
			final int other = ExaminationUtils.countCriteriaMatches(
					this.owner.examinations, 15);
			final int unknown = ExaminationUtils.countCriteriaMatches(
					this.owner.examinations, 17);
			ReportHelper.setNonZeroIntField(this.owner.preview, "3_1", harmful);
			ReportHelper.setNonZeroIntField(this.owner.preview, "3_2", dangerous);
			ReportHelper.setNonZeroIntField(this.owner.preview, "3_3", other);
			ReportHelper.setNonZeroIntField(this.owner.preview, "3_4", unknown);
			if (!this.nextStep()) {
				return null;
			}
			// Template section 4 takes the form's TXT3_x fields, so form numbering runs one behind
			// the template from here.
			this.owner.preview.setText("4_1", this.owner.components.getTextFromComponent("TXT3_1"));
			this.owner.preview.setText("4_2", this.owner.components.getTextFromComponent("TXT3_2"));
			this.owner.preview.setText("4_3", this.owner.components.getTextFromComponent("TXT3_3"));
			this.owner.preview.setText("4_4", this.owner.components.getTextFromComponent("TXT3_4"));
			// Section 5 counts over selectedExaminations with countCriteriaMatchesAgain, not over
			// examinations as section 3 does.
			final int inferenceHarmful = ExaminationUtils
					.countCriteriaMatchesAgain(this.owner.selectedExaminations, 11);
			final int inferenceDangerous = ExaminationUtils
					.countCriteriaMatchesAgain(this.owner.selectedExaminations, 13);
			final int inferenceOther = ExaminationUtils.countCriteriaMatchesAgain(
					this.owner.selectedExaminations, 15);
			final int inferenceUnknown = ExaminationUtils
					.countCriteriaMatchesAgain(this.owner.selectedExaminations, 17);
			ReportHelper.setNonZeroIntField(this.owner.preview, "5_1",
					inferenceHarmful);
			ReportHelper.setNonZeroIntField(this.owner.preview, "5_2",
					inferenceDangerous);
			ReportHelper.setNonZeroIntField(this.owner.preview, "5_3",
					inferenceOther);
			ReportHelper.setNonZeroIntField(this.owner.preview, "5_4",
					inferenceUnknown);
			if (!this.nextStep()) {
				return null;
			}
			// 6_1 to 6_4 count non-passage per criterion code. 6_5 to 6_10 below count it per
			// cause instead.
			ReportHelper.setNonZeroIntField(this.owner.preview, "6_1",
					ExaminationUtils.countByCriteriaNonPassage(this.owner.examinations, 11));
			ReportHelper.setNonZeroIntField(this.owner.preview, "6_2",
					ExaminationUtils.countByCriteriaNonPassage(this.owner.examinations, 13));
			ReportHelper.setNonZeroIntField(this.owner.preview, "6_3",
					ExaminationUtils.countByCriteriaNonPassage(this.owner.examinations, 15));
			ReportHelper.setNonZeroIntField(this.owner.preview, "6_4",
					ExaminationUtils.countByCriteriaNonPassage(this.owner.examinations, 17));
			if (!this.nextStep()) {
				return null;
			}
			ReportHelper.setNonZeroIntField(this.owner.preview, "6_5",
					ExaminationUtils.countNonPassageCause(this.owner.examinations, ExaminationUtils2.TEMPORARY_INCAPACITY.intValue));
			ReportHelper.setNonZeroIntField(this.owner.preview, "6_6",
					ExaminationUtils.countNonPassageCause(this.owner.examinations, ExaminationUtils2.TRAINING_DISPATCH.intValue));
			ReportHelper.setNonZeroIntField(this.owner.preview, "6_7",
					ExaminationUtils.countNonPassageCause(this.owner.examinations, ExaminationUtils2.SCHEDULED_LEAVE.intValue));
			ReportHelper.setNonZeroIntField(this.owner.preview, "6_8",
					ExaminationUtils.countNonPassageCause(this.owner.examinations, ExaminationUtils2.REFUSAL_TO_PASS.intValue));
			ReportHelper.setNonZeroIntField(this.owner.preview, "6_9",
					ExaminationUtils.countNonPassageCause(this.owner.examinations, ExaminationUtils2.MATERNITY_LEAVE.intValue));
			ReportHelper.setNonZeroIntField(this.owner.preview, "6_10",
					ExaminationUtils.countNonPassageCause(this.owner.examinations, ExaminationUtils2.DISMISSAL.intValue));
			if (!this.nextStep()) {
				return null;
			}
			{
				
				// Section 7 lists each non-passed examination. The four lists grow together, one
				// entry per examination, so row k lines up across 7_1 to 7_4 and the first column
				// numbers rows from 1.
				final List<Examination> nps = ExaminationUtils.filterNonPassage(this.owner.examinations);
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					otd.add(ws.getSubdivision());
					// The cause label comes from getNonPassage here. Section 9 uses getNonComplete
					// with the same label function.
					prpatol.add(ExaminationUtils2.getRefusalCauseLabel(ws.getNonPassage()));
					i++;
				}
				
				this.owner.preview.setTextList("7_1", khz);
				this.owner.preview.setTextList("7_2", fio);
				this.owner.preview.setTextList("7_3", otd);
				this.owner.preview.setTextList("7_4", prpatol);
			}
			
			// Section 8 counts not-issued examinations per criterion code.
			ReportHelper.setNonZeroIntField(this.owner.preview, "8_1",
					ExaminationUtils.countByCriteriaNotIssued(this.owner.examinations, 11));
			ReportHelper.setNonZeroIntField(this.owner.preview, "8_2",
					ExaminationUtils.countByCriteriaNotIssued(this.owner.examinations, 13));
			ReportHelper.setNonZeroIntField(this.owner.preview, "8_3",
					ExaminationUtils.countByCriteriaNotIssued(this.owner.examinations, 15));
			ReportHelper.setNonZeroIntField(this.owner.preview, "8_4",
					ExaminationUtils.countByCriteriaNotIssued(this.owner.examinations, 17));

			{
				// Same layout as section 7, but filtered by filterNotIssued and labelled from
				// getNonComplete.
				final List<Examination> nps = ExaminationUtils.filterNotIssued(this.owner.examinations);
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					otd.add(ws.getSubdivision());
					prpatol.add(ExaminationUtils2.getRefusalCauseLabel(ws.getNonComplete()));
					i++;
				}
				
				this.owner.preview.setTextList("9_1", khz);
				this.owner.preview.setTextList("9_2", fio);
				this.owner.preview.setTextList("9_3", otd);
				this.owner.preview.setTextList("9_4", prpatol);
			}
			if (!this.nextStep()) {
				return null;
			}

			// Section 10 gives an issued percentage per criterion, written only when that
			// criterion's section-3 count is above zero. Otherwise 10_x is left unset.
			int calcPer = 0;
			int overallHarmful, harmfulIssued;
			int overallDangerous, dangerousIssued;
			int overallOther, otherIssued;
			int overallUnknown, unknownIssued;

			if (harmful > 0) {
				overallHarmful = ExaminationUtils.countByCriteriaComplete(this.owner.examinations, 11);
				harmfulIssued = ExaminationUtils.countByCriteriaIssued(this.owner.examinations, 11);
				// The 100d makes the division floating point before rounding. For example, 7
				// issued of 9 complete gives 700/9 = 77.78, which rounds to 78, where integer
				// division would give 77. Math.round returns a long, which is cast back to int.
				calcPer = (int) Math.round(harmfulIssued * 100d /overallHarmful) ;
				ReportHelper.setIntField(this.owner.preview, "10_1",calcPer);
			}

			if (dangerous > 0) {
				overallDangerous = ExaminationUtils.countByCriteriaComplete(this.owner.examinations, 13);
				dangerousIssued = ExaminationUtils.countByCriteriaIssued(this.owner.examinations, 13);
				calcPer = (int)Math.round(dangerousIssued * 100d /  overallDangerous);
				ReportHelper.setIntField(this.owner.preview , "10_2",calcPer);
			}

			if (other > 0) {
				overallOther = ExaminationUtils.countByCriteriaComplete(this.owner.examinations, 15);
				otherIssued = ExaminationUtils.countByCriteriaIssued(this.owner.examinations, 15);
				calcPer = (int) Math.round(otherIssued * 100d / overallOther);
				ReportHelper.setIntField(this.owner.preview, "10_3",calcPer);
			}

			if (unknown > 0) {
				overallUnknown = ExaminationUtils.countByCriteriaComplete(this.owner.examinations, 17);
				unknownIssued = ExaminationUtils.countByCriteriaIssued(this.owner.examinations, 17);
				calcPer = (int) Math.round(unknownIssued * 100d / overallUnknown);
				ReportHelper.setIntField(this.owner.preview, "10_4",calcPer);
			}
			if (!this.nextStep()) {
				return null;
			}

			// Section 11 counts NOT_DETECTED results for criterion codes 11 and 13 only.
			ReportHelper.setNonZeroIntField(this.owner.preview, "11_1",
					ExaminationUtils.countByCriteriaResult(this.owner.selectedExaminations, 11, ExaminationUtils2.NOT_DETECTED.intValue));
			ReportHelper.setNonZeroIntField(this.owner.preview, "11_2",
					ExaminationUtils.countByCriteriaResult(this.owner.selectedExaminations, 13, ExaminationUtils2.NOT_DETECTED.intValue));

			if (!this.nextStep()) {
				return null;
			}
			
			{
				// slanhnyi list
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> pol = new ArrayList<String>();
				final List<String> age = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				final List<String> vf = new ArrayList<String>();
				final List<String> nt = new ArrayList<String>();
				
				final int RESULT = ExaminationUtils2.NOT_DETECTED.intValue;
				final List<Examination> nps  = ExaminationUtils.filterByExamResult(this.owner.selectedExaminations, RESULT);

				
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					// "М" is written only when getSex equals MALE.intValue, and any other value
					// gives "Ж".
					if (cr.getSex().equals(ExaminationUtils2.MALE.intValue)) {
						pol.add("М");
					}else {
						pol.add("Ж");
					}
					
					// The age column holds the birth year, read through Calendar in the default
					// time zone, or an empty string when no birth date is stored. Section 33
					// prints the full date instead.
					final Date dob = cr.getDateBirth();
					String agA;
					if (dob==null) {
						agA="";
					}else {
					final Calendar cal = Calendar.getInstance();
					cal.setTime(dob);
					 agA = Integer.toString(cal.get(Calendar.YEAR));
					}
					age.add(agA);
					
					otd.add(ws.getSubdivision());
					prpatol.add(ws.getProfession());
						// Factors are trimmed here and in section 33, but not in sections 14 and
						// 16.
						vf.add(ExaminationUtils2.getFactorsList(ws).trim());
					
					// Every row gets the same FIT text, since all rows in this section share one
					// result.
					nt.add(ExaminationUtils2.FIT.stringValue);
					i++;
				}
				
				this.owner.preview.setTextList("12_1", khz);
				this.owner.preview.setTextList("12_2", fio);
				this.owner.preview.setTextList("12_3", pol);
				this.owner.preview.setTextList("12_4", age);
				this.owner.preview.setTextList("12_5", otd);
				this.owner.preview.setTextList("12_6", prpatol);
				this.owner.preview.setTextList("12_7", vf);
				// Always true in this block, because RESULT was just set to NOT_DETECTED, so 12_8
				// is always filled.
				if (RESULT == ExaminationUtils2.NOT_DETECTED.intValue) {
					this.owner.preview.setTextList("12_8", nt);
				}
			}
			
			// Section 13 counts temporary-detection results for codes 11 and 13. Section 14 lists
			// the matching examinations.
			ReportHelper.setNonZeroIntField(this.owner.preview, "13_1",
					ExaminationUtils.countByCriteriaResult(this.owner.selectedExaminations, 11,ExaminationUtils2.DETECTED_TEMPORARY.intValue));
			ReportHelper.setNonZeroIntField(this.owner.preview, "13_2",
					ExaminationUtils.countByCriteriaResult(this.owner.selectedExaminations, 13, ExaminationUtils2.DETECTED_TEMPORARY.intValue));

			if (!this.nextStep()) {
				return null;
			}
			
			{
				// slanhnyi list
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> pol = new ArrayList<String>();
				final List<String> age = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				final List<String> vf = new ArrayList<String>();
				final List<String> nt = new ArrayList<String>();
				
				// Same eight-column layout as section 12. 14_8 is written only if
				// DETECTED_TEMPORARY.intValue equals NOT_DETECTED.intValue.
				final int RESULT = ExaminationUtils2.DETECTED_TEMPORARY.intValue;
				final List<Examination> nps  = ExaminationUtils.filterByExamResult(this.owner.selectedExaminations, RESULT);

				
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					if (cr.getSex().equals(ExaminationUtils2.MALE.intValue)) {
						pol.add("М");
					}else {
						pol.add("Ж");
					}
					
					final Date dob = cr.getDateBirth();
					String agA;
					if (dob==null) {
						agA="";
					}else {
					final Calendar cal = Calendar.getInstance();
					cal.setTime(dob);
					 agA = Integer.toString(cal.get(Calendar.YEAR));
					}
					age.add(agA);
					
					otd.add(ws.getSubdivision());
					prpatol.add(ws.getProfession());
					// Only temporary factors are listed here. Section 16 uses
					// getPermanentDisabilityFactors for permanent ones.
					vf.add(ExaminationUtils2.getTempDisabilityFactors(ws));

					nt.add(ExaminationUtils2.FIT.stringValue);
					i++;
				}
				
				this.owner.preview.setTextList("14_1", khz);
				this.owner.preview.setTextList("14_2", fio);
				this.owner.preview.setTextList("14_3", pol);
				this.owner.preview.setTextList("14_4", age);
				this.owner.preview.setTextList("14_5", otd);
				this.owner.preview.setTextList("14_6", prpatol);
				this.owner.preview.setTextList("14_7", vf);
				if (RESULT == ExaminationUtils2.NOT_DETECTED.intValue) {
					this.owner.preview.setTextList("14_8", nt);
				}
			}

			// Section 15 counts permanent-detection results. Section 16 lists them with
			// getPermanentDisabilityFactors, and 16_8 follows the same equality test as 14_8.
			ReportHelper.setNonZeroIntField(this.owner.preview, "15_1",
					ExaminationUtils.countByCriteriaResult(this.owner.selectedExaminations, 11, ExaminationUtils2.DETECTED_PERMANENT.intValue));
			ReportHelper.setNonZeroIntField(this.owner.preview, "15_2",
					ExaminationUtils.countByCriteriaResult(this.owner.selectedExaminations, 13, ExaminationUtils2.DETECTED_PERMANENT.intValue));
			{
				// slanhnyi list
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> pol = new ArrayList<String>();
				final List<String> age = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				final List<String> vf = new ArrayList<String>();
				final List<String> nt = new ArrayList<String>();
				
				final int RESULT = ExaminationUtils2.DETECTED_PERMANENT.intValue;
				final List<Examination> nps  = ExaminationUtils.filterByExamResult(this.owner.selectedExaminations, RESULT);

				
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					if (cr.getSex().equals(ExaminationUtils2.MALE.intValue)) {
						pol.add("М");
					}else {
						pol.add("Ж");
					}
					
					final Date dob = cr.getDateBirth();
					String agA;
					if (dob==null) {
						agA="";
					}else {
					final Calendar cal = Calendar.getInstance();
					cal.setTime(dob);
					 agA = Integer.toString(cal.get(Calendar.YEAR));
					}
					age.add(agA);
					
					otd.add(ws.getSubdivision());
					prpatol.add(ws.getProfession());
						vf.add(ExaminationUtils2.getPermanentDisabilityFactors(ws));
					
					nt.add(ExaminationUtils2.FIT.stringValue);
					i++;
				}
				
				this.owner.preview.setTextList("16_1", khz);
				this.owner.preview.setTextList("16_2", fio);
				this.owner.preview.setTextList("16_3", pol);
				this.owner.preview.setTextList("16_4", age);
				this.owner.preview.setTextList("16_5", otd);
				this.owner.preview.setTextList("16_6", prpatol);
				this.owner.preview.setTextList("16_7", vf);
				if (RESULT == ExaminationUtils2.NOT_DETECTED.intValue) {
					this.owner.preview.setTextList("16_8", nt);
				}

			}
			if (!this.nextStep()) {
				return null;
			}
			
			// Section 17 counts CONCLUSION_NOT_GIVEN results. Section 18 lists those examinations
			// with number, name, subdivision and profession only.
			ReportHelper.setNonZeroIntField(this.owner.preview, "17_1",
					ExaminationUtils.countByCriteriaResult(this.owner.selectedExaminations, 11, ExaminationUtils2.CONCLUSION_NOT_GIVEN.intValue));
			ReportHelper.setNonZeroIntField(this.owner.preview, "17_2",
					ExaminationUtils.countByCriteriaResult(this.owner.selectedExaminations, 13, ExaminationUtils2.CONCLUSION_NOT_GIVEN.intValue));
			if (!this.nextStep()) {
				return null;
			}
		
			{
				// slanhnyi list
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				
				final List<Examination> nps  = ExaminationUtils.filterByExamResult(this.owner.selectedExaminations, ExaminationUtils2.CONCLUSION_NOT_GIVEN.intValue);

				
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					
					otd.add(ws.getSubdivision());
					prpatol.add(ws.getProfession());
					i++;
				}
				
				this.owner.preview.setTextList("18_1", khz);
				this.owner.preview.setTextList("18_2", fio);
				this.owner.preview.setTextList("18_3", otd);
				this.owner.preview.setTextList("18_4", prpatol);
			}
			
			// Sections 19 to 26 repeat one pattern for recommendation codes 1 to 4. The odd
			// section holds the count for criterion codes 11 and 13, and the even section lists
			// every matching examination, whatever its criterion.
			ReportHelper.setNonZeroIntField(this.owner.preview, "19_1",
					ExaminationUtils.countByCriteriaRecommendation(this.owner.selectedExaminations, 11, 1));
			ReportHelper.setNonZeroIntField(this.owner.preview, "19_2",
					ExaminationUtils.countByCriteriaRecommendation(this.owner.selectedExaminations, 13, 1));

			if (!this.nextStep()) {
				return null;
			}
			{
				// slanhnyi list
				
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				final int STEP = 1;
				// The list filters on recommendation alone, so it can hold more rows than 19_1
				// plus 19_2 if examinations under other criterion codes share the recommendation.
				final List<Examination> nps  = ExaminationUtils.filterByRecommendation(this.owner.selectedExaminations, STEP);

				
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					otd.add(ws.getSubdivision());
					prpatol.add(ws.getProfession());
					i++;
				}
				
				this.owner.preview.setTextList("20_1", khz);
				this.owner.preview.setTextList("20_2", fio);
				this.owner.preview.setTextList("20_3", otd);
				this.owner.preview.setTextList("20_4", prpatol);
			}
			ReportHelper.setNonZeroIntField(this.owner.preview, "21_1",
					ExaminationUtils.countByCriteriaRecommendation(this.owner.selectedExaminations, 11, 2));
			ReportHelper.setNonZeroIntField(this.owner.preview, "21_2",
					ExaminationUtils.countByCriteriaRecommendation(this.owner.selectedExaminations, 13, 2));
			{
				// slanhnyi list
				
				final int STEP = 2;
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				final List<Examination> nps  = ExaminationUtils.filterByRecommendation(this.owner.selectedExaminations, STEP);

				
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					otd.add(ws.getSubdivision());
					prpatol.add(ws.getProfession());
					i++;
				}
				
				this.owner.preview.setTextList("22_1", khz);
				this.owner.preview.setTextList("22_2", fio);
				this.owner.preview.setTextList("22_3", otd);
				this.owner.preview.setTextList("22_4", prpatol);
			}
			if (!this.nextStep()) {
				return null;
			}
			ReportHelper.setNonZeroIntField(this.owner.preview, "23_1",
					ExaminationUtils.countByCriteriaRecommendation(this.owner.selectedExaminations, 11, 3));
			ReportHelper.setNonZeroIntField(this.owner.preview, "23_2",
					ExaminationUtils.countByCriteriaRecommendation(this.owner.selectedExaminations, 13, 3));
			{
				// slanhnyi list
				
				final int STEP = 3;
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				final List<Examination> nps  = ExaminationUtils.filterByRecommendation(this.owner.selectedExaminations, STEP);

				
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					otd.add(ws.getSubdivision());
					prpatol.add(ws.getProfession());
					i++;
				}
				
				this.owner.preview.setTextList("24_1", khz);
				this.owner.preview.setTextList("24_2", fio);
				this.owner.preview.setTextList("24_3", otd);
				this.owner.preview.setTextList("24_4", prpatol);
			}
			ReportHelper.setNonZeroIntField(this.owner.preview, "25_1",
					ExaminationUtils.countByCriteriaRecommendation(this.owner.selectedExaminations, 11, 4));
			ReportHelper.setNonZeroIntField(this.owner.preview, "25_2",
					ExaminationUtils.countByCriteriaRecommendation(this.owner.selectedExaminations, 13, 4));
			if (!this.nextStep()) {
				return null;
			}
			{
				// slanhnyi list
				
				final int STEP = 4;
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				final List<Examination> nps  = ExaminationUtils.filterByRecommendation(this.owner.selectedExaminations, STEP);

				
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					otd.add(ws.getSubdivision());
					prpatol.add(ws.getProfession());
					i++;
				}
				
				this.owner.preview.setTextList("26_1", khz);
				this.owner.preview.setTextList("26_2", fio);
				this.owner.preview.setTextList("26_3", otd);
				this.owner.preview.setTextList("26_4", prpatol);
			}
			// Sections 27 to 31 each hold one count of selectedExaminations in health groups 1 to
			// 5 respectively.
			ReportHelper.setNonZeroIntField(this.owner.preview, "27_1",
					ExaminationUtils.countByHealthGroup(this.owner.selectedExaminations,  ExaminationUtils2.HEALTH_GROUP_1.intValue));
			
			ReportHelper.setNonZeroIntField(this.owner.preview, "28_1",
					ExaminationUtils.countByHealthGroup(this.owner.selectedExaminations,  ExaminationUtils2.HEALTH_GROUP_2.intValue));
			
			ReportHelper.setNonZeroIntField(this.owner.preview, "29_1",
					ExaminationUtils.countByHealthGroup(this.owner.selectedExaminations,  ExaminationUtils2.HEALTH_GROUP_3.intValue));
			
			ReportHelper.setNonZeroIntField(this.owner.preview, "30_1",
					ExaminationUtils.countByHealthGroup(this.owner.selectedExaminations,  ExaminationUtils2.HEALTH_GROUP_4.intValue));
			
			ReportHelper.setNonZeroIntField(this.owner.preview, "31_1",
					ExaminationUtils.countByHealthGroup(this.owner.selectedExaminations,  ExaminationUtils2.HEALTH_GROUP_5.intValue));

			if (!this.nextStep()) {
				return null;
			}
			// Sections 32 and 33 cover recommendation code 0 in the same count-then-list way, with
			// the eight-column person layout.
			ReportHelper.setNonZeroIntField(this.owner.preview, "32_1",
					ExaminationUtils.countByCriteriaRecommendation(this.owner.selectedExaminations, 11, 0));
			ReportHelper.setNonZeroIntField(this.owner.preview, "32_2",
					ExaminationUtils.countByCriteriaRecommendation(this.owner.selectedExaminations, 13, 0));
			{

				final int STEP = 0;
				// slanhnyi list
				final List<String> khz = new ArrayList<String>();
				final List<String> fio = new ArrayList<String>();
				final List<String> pol = new ArrayList<String>();
				final List<String> age = new ArrayList<String>();
				final List<String> otd = new ArrayList<String>();
				final List<String> prpatol = new ArrayList<String>();
				final List<String> vf = new ArrayList<String>();
				final List<String> nt = new ArrayList<String>();
				
				final List<Examination> nps  = ExaminationUtils.filterByRecommendation(this.owner.selectedExaminations, STEP);

				
				int i=1;
				for (final Examination ws : nps) {
					khz.add(Integer.toString(i));
					final Person cr = ws.getPerson();
					fio.add(ExaminationUtils2.getAbbreviatedName(cr.getSurname(), cr.getName(), cr.getPatronymic()));
					if (cr.getSex().equals(ExaminationUtils2.MALE.intValue)) {
						pol.add("М");
					}else {
						pol.add("Ж");
					}
					
					final Date dob = cr.getDateBirth();
					String agA;
					if (dob==null) {
						agA="";
					}else {
						// A medium-style DateFormat in the default locale is created per row, so
						// the full birth date is printed rather than only the year.
						final DateFormat dfa = DateFormat.getDateInstance(DateFormat.MEDIUM);
						agA = dfa.format(cr.getDateBirth());
					}
					age.add(agA);
					otd.add(ws.getSubdivision());
					prpatol.add(ws.getProfession());
					vf.add(ExaminationUtils2.getFactorsList(ws).trim());
					// This column is always empty. It goes to 33_7 and the factors go to 33_8, the
					// reverse of the order used for sections 12, 14 and 16.
					nt.add("");
					i++;
				}
				
				this.owner.preview.setTextList("33_1", khz);
				this.owner.preview.setTextList("33_2", fio);
				this.owner.preview.setTextList("33_3", pol);
				this.owner.preview.setTextList("33_4", age);
				this.owner.preview.setTextList("33_5", otd);
				this.owner.preview.setTextList("33_6", prpatol);
				this.owner.preview.setTextList("33_7", nt);
				this.owner.preview.setTextList("33_8", vf);
			}
			//--------diagnoze
			if (!this.nextStep()) {
				return null;
			}
			{
				final List<String> khz = new ArrayList<String>();
				final List<String> rdb = new ArrayList<String>();
				final List<String> ddb = new ArrayList<String>();
				// Unlike the counts above, this takes the whole register, not examinations. Each
				// row is expected to hold at least two cells. A null cell prints as an empty
				// string, so the row still lines up across 34_1 to 34_3.
				final List<Object[]> nps  = ExaminationDao.listDiagnosisLetters(this.owner.register);

				
				int i=1;
				for (Object o : nps) {
					// The list is typed as List<Object[]> but iterated as Object, so each row is
					// cast back to an array. The first cell fills 34_2 and the second fills 34_3.
					Object[] ao = (Object[]) o;
					khz.add(Integer.toString(i));
					if (ao[0] == null) {
						rdb.add("");	
					}else {
						rdb.add(ao[0].toString());
					}
					
					if (ao[1] == null) {
						ddb.add("");	
					}else {
						ddb.add(ao[1].toString());
					}
					
					i++;
				}
				
				this.owner.preview.setTextList("34_1", khz);
				this.owner.preview.setTextList("34_2", rdb);
				this.owner.preview.setTextList("34_3", ddb);
			}
			
			{
				// Section 35 has the same three-column shape as section 34, filled from
				// listProfessionalDiagnosisLetters over the whole register.
				final List<String> khz = new ArrayList<String>();
				final List<String> rdb = new ArrayList<String>();
				final List<String> ddb = new ArrayList<String>();
				final List<Object[]> nps  = ExaminationDao.listProfessionalDiagnosisLetters(this.owner.register);

				
				int i=1;
				for (Object o : nps) {
					Object[] ao = (Object[]) o;
					khz.add(Integer.toString(i));
					if (ao[0] == null) {
						rdb.add("");	
					}else {
						rdb.add(ao[0].toString());
					}
					
					if (ao[1] == null) {
						ddb.add("");	
					}else {
						ddb.add(ao[1].toString());
					}
					
					i++;
				}
				
				this.owner.preview.setTextList("35_1", khz);
				this.owner.preview.setTextList("35_2", rdb);
				this.owner.preview.setTextList("35_3", ddb);
			}
			
			if (!this.nextStep()) {
				return null;
			}
			// DATE_LAST is split into OLD_DATE_ fields only when it is non-null and non-empty, in
			// the same way as DATE_GIVE at the top.
			String sd = this.owner.components.getTextFromComponent("DATE_LAST");
			if (sd!=null && !sd.isEmpty()) {
				ReportHelper.setDateParts(this.owner.preview, "OLD_DATE_", SUtil.getStringDate(sd), false);
			}
			if (!this.nextStep()) {
				return null;
			}

			
			// Section 37 parts 3, 4 and 5 copy NEED_k, MAKE_k and PROC_k for k from 1 to 7 into
			// 37_p_k unchanged.
			this.owner.preview.setText("37_3_1", this.owner.components.getTextFromComponent("NEED_1"));
			this.owner.preview.setText("37_3_2", this.owner.components.getTextFromComponent("NEED_2"));
			this.owner.preview.setText("37_3_3", this.owner.components.getTextFromComponent("NEED_3"));
			this.owner.preview.setText("37_3_4", this.owner.components.getTextFromComponent("NEED_4"));
			this.owner.preview.setText("37_3_5", this.owner.components.getTextFromComponent("NEED_5"));
			this.owner.preview.setText("37_3_6", this.owner.components.getTextFromComponent("NEED_6"));
			this.owner.preview.setText("37_3_7", this.owner.components.getTextFromComponent("NEED_7"));

			this.owner.preview.setText("37_4_1", this.owner.components.getTextFromComponent("MAKE_1"));
			this.owner.preview.setText("37_4_2", this.owner.components.getTextFromComponent("MAKE_2"));
			this.owner.preview.setText("37_4_3", this.owner.components.getTextFromComponent("MAKE_3"));
			this.owner.preview.setText("37_4_4", this.owner.components.getTextFromComponent("MAKE_4"));
			this.owner.preview.setText("37_4_5", this.owner.components.getTextFromComponent("MAKE_5"));
			this.owner.preview.setText("37_4_6", this.owner.components.getTextFromComponent("MAKE_6"));
			this.owner.preview.setText("37_4_7", this.owner.components.getTextFromComponent("MAKE_7"));
			this.owner.preview.setText("37_5_1", this.owner.components.getTextFromComponent("PROC_1"));
			this.owner.preview.setText("37_5_2", this.owner.components.getTextFromComponent("PROC_2"));
			this.owner.preview.setText("37_5_3", this.owner.components.getTextFromComponent("PROC_3"));
			this.owner.preview.setText("37_5_4", this.owner.components.getTextFromComponent("PROC_4"));
			this.owner.preview.setText("37_5_5", this.owner.components.getTextFromComponent("PROC_5"));
			this.owner.preview.setText("37_5_6", this.owner.components.getTextFromComponent("PROC_6"));
			this.owner.preview.setText("37_5_7", this.owner.components.getTextFromComponent("PROC_7"));
			this.owner.preview.setText("RECOMEND", this.owner.components.getTextFromComponent("RECOMEND"));
			
			
			// Publishes the last step, 19, so the bar can reach its end. The result is ignored
			// because nothing is left to skip, and done() still checks cancelled itself.
			this.nextStep();
			return null;
		}
	}

}

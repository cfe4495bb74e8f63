/*
 * Fills a copy of a spreadsheet act template with data for one examination register and saves it
 * to a file the user picks. callAction copies the bundled template into that file and starts
 * ReportTask, a SwingWorker whose background thread loads the register. It then writes fixed cells
 * from database values, form fields and counts, and inserts one row per listed examination into
 * each list section. All writes go through writeCell, mergeCells and insertRow, which share
 * rowOffset so template row numbers stay valid after insertions; sections must therefore be
 * written top to bottom. On completion done saves the sheet, then reports a cancel or failure or
 * opens the file.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.SUtil;

public class ExaminationReport {
	
	/**
	 * Writer over the copied template; it stays null until callAction opens it, and every write
	 * helper below dereferences it.
	 */
	public ExcelWriter sheet;
	public final JFrame frame;
	public final ExcelFileHelper saver;
	/**
	 * Output file chosen in callAction; done hands it to openInExcel.
	 */
	public File file;
	
	private RegisterExaminations registry;
	
	private final ComponentsManager components;
	private final int registerId;
	/**
	 * Non-deleted examinations of the register, used for the overall counts; set by generateReport
	 * before any helper reads it.
	 */
	private List<Examination> pendingExaminations;
	/**
	 * Issued examinations sorted by surname, used by the per-result, per-recommendation and
	 * conclusion sections; also set by generateReport.
	 */
	private List<Examination> filteredExaminations;
	
	// number of rows inserted so far; template rows below shift down by this amount
	private int rowOffset = 0;
	
	/**
	 * id is unboxed into registerId, so a null id throws NullPointerException here.
	 */
	public ExaminationReport(JFrame parent, Integer id, ComponentsManager comps) {
		registerId = id;
		components = comps;
		frame = parent;
		saver = new ExcelFileHelper(parent);
	}
	
	/**
	 * Asks for the file to save, copies the act template into it and fills sheet "Лист1" in
	 * ReportTask while its progress dialog is shown. Cancelling the file choice does nothing.
	 */
	public final void callAction() {
		// The template is looked up before the file chooser, so a missing resource stops the
		// action without asking the user anything.
		URL template = getClass().getResource("/examinations302/res/act.xls");
		if (template == null) {
			SUtil.Msgbox(frame, "Не найден шаблон заключительного акта");
			return;
		}
		file = saver.chooseExcelFile("act.xls");
		if (file == null) return;
		try {
			// If the template stream or target cannot be opened, the error is only logged and no
			// task starts.
			sheet = new ExcelWriter(frame, template.openStream(), file);
		} catch (IOException ex) {
			Logger.getLogger(ExaminationReport.class.getName()).log(Level.SEVERE, null, ex);
			return;
		}
		sheet.setSheet("Лист1");
		ReportTask task = new ReportTask(0);
		// execute runs generateReport on a worker thread; the progress dialog is shown after the
		// task is started, and done disposes it later.
		task.execute();
		task.monitor.setVisible(true);
	}
	
	/**
	 * Takes 1-based template coordinates and adds rowOffset to the row, so a template row keeps
	 * its address after rows are inserted above it. Strings go through writeLabel; Integers become
	 * numeric cells at 0-based (column - 1, row - 1) with the current cellFormat. Any other type,
	 * including null, writes nothing. Example: with rowOffset 3, writeCell(7, 78, 5) puts 5 at
	 * 0-based column 6, row 80.
	 */
	private void writeCell(int column, int aRow, Object value) {
		int row = rowOffset + aRow;
		if (value instanceof String) {
			sheet.writeLabel(column, row, (String) value);
		}
		else if (value instanceof Integer) {
			int number = (Integer) value;
			// zero values leave the cell empty
			if (number != 0) {
				jxl.write.Number cell = new jxl.write.Number(column - 1, row - 1, number, sheet.cellFormat);
				try {
					sheet.sheet.addCell(cell);
				} catch (RowsExceededException e) {
					// Write failures are only logged, so the report goes on with that cell empty.
					Logger.getLogger(sheet.getClass().getName()).log(Level.SEVERE, sheet.getClass().getName(), e);
				} catch (WriteException e) {
					Logger.getLogger(sheet.getClass().getName()).log(Level.SEVERE, sheet.getClass().getName(), e);
				}
			}
		}
	} 
	
	/**
	 * Builds a fresh Tahoma 13 non-bold format, centred both ways and wrapping, with a thin line
	 * on the given border sides. It becomes the writer's cellFormat for every later numeric cell
	 * until the next call. It must run after callAction has created sheet; if a setter throws, the
	 * partly configured format is still installed.
	 */
	public final void applyCellFormat(Border border) {
		final WritableFont font = new WritableFont(WritableFont.TAHOMA, 13, WritableFont.NO_BOLD);
		final WritableCellFormat cellFormat = new WritableCellFormat(font);
		try {
			cellFormat.setAlignment(Alignment.CENTRE);
			cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);	
			cellFormat.setBorder(border, BorderLineStyle.THIN);
			cellFormat.setWrap(true);
		} catch (WriteException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, getClass().getName(), e);
		}

		(this.sheet).cellFormat = cellFormat;
	}
	
	/**
	 * Adds one row per examination beneath template row row and numbers them from 1, with the name
	 * in merged columns 2–4 and the subdivision in merged columns 5–8. Because insertRow bumps
	 * rowOffset first, the merges and writes in the same iteration address the new row. The next
	 * iteration inserts below it, so the sheet keeps the list's order. An empty list leaves the
	 * template unchanged.
	 */
	private void writeExaminationRows(int row, List<Examination> examinations) {
		Person person;
		int index = 1;
		for (Examination examination : examinations) {
			insertRow(row);
			mergeCells(row, 2, 4);
			mergeCells(row, 5, 8);
			
			// The running number is written as text, so it is never dropped the way an Integer
			// zero would be.
			writeCell(1, row, Integer.toString(index));
			person = examination.getPerson();
			String fullname = ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic());
			writeCell(2, row, fullname);
			writeCell(5, row, examination.getSubdivision());
			index++;
		}
	}
	
	/**
	 * Converts the inclusive 1-based column range and the shifted row to jxl's 0-based
	 * coordinates, matching where writeCell puts the same row.
	 */
	private void mergeCells(int row, int column1, int column2) {
		try {
			this.sheet.sheet.mergeCells(column1 - 1, rowOffset + row - 1, column2 - 1, rowOffset + row - 1);
		} catch (WriteException ex) {
			Logger.getLogger(ExaminationReport.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * jxl inserts at 0-based index rowOffset + row, which is the 1-based row just below template
	 * row row as currently shifted. Incrementing rowOffset afterwards makes rowOffset + row - 1
	 * point at that new row. Example: with rowOffset 0, insertRow(121) inserts 0-based row 121
	 * (1-based 122); rowOffset becomes 1, so writeCell(1, 121, ...) then lands on 1-based row 122.
	 */
	private void insertRow(int row) {
		this.sheet.sheet.insertRow(rowOffset + row);
		rowOffset++;
	}
	
	/**
	 * Lists the issued examinations whose result is NOT_DETECTED under template row 74. Columns
	 * 6–7 and 8–9 are merged, and each row gets sex, birth date, subdivision, profession and the
	 * FIT label.
	 */
	private void writeNotDetectedRows() {
		List<Examination> examinations = ExaminationUtils.filterByExamResult(filteredExaminations, ExaminationUtils2.NOT_DETECTED.intValue.intValue());
		int index = 1;
		for (Examination examination : examinations) {
			insertRow(74);
			mergeCells(74, 6, 7);
			mergeCells(74, 8, 9);
			writeCell(1, 74, Integer.toString(index));
			Person person = examination.getPerson();
			writeCell(2, 74, ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic()));
			// Any sex code other than MALE gets the second letter; getSex() must return non-null
			// or equals throws.
			if (person.getSex().equals(ExaminationUtils2.MALE.intValue)) {
				writeCell(3, 74, "\u041c");
			} else {
				writeCell(3, 74, "\u0416");
			}
			// The date uses the default locale's MEDIUM style, so its text depends on the machine
			// running the report.
			writeCell(4, 74, DateFormat.getDateInstance(DateFormat.MEDIUM).format(person.getDateBirth()));
			writeCell(5, 74, examination.getSubdivision());
			writeCell(6, 74, examination.getProfession());
			writeCell(8, 74, ExaminationUtils2.FIT.stringValue);
			index++;
		}
	}
	
	/**
	 * Pending examinations passed through filterNotIssued, listed under template row 85 with the
	 * same layout as writeExaminationRows.
	 */
	private void writePersonListRows() {
		List<Examination> examinations = ExaminationUtils.filterNotIssued(pendingExaminations);
		int index = 1;
		for (Examination examination : examinations) {
			insertRow(85);
			mergeCells(85, 2, 4);
			mergeCells(85, 5, 8);
			writeCell(1, 85, Integer.toString(index));
			Person person = examination.getPerson();
			writeCell(2, 85, ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic()));
			writeCell(5, 85, examination.getSubdivision());
			index++;
		}
	}
	
	/**
	 * Non-passage list under template row 103: name in unmerged column 2, subdivision in merged
	 * columns 3–5, and the refusal cause label in merged columns 6–8.
	 */
	private void writeNonPassageRows() {
		List<Examination> examinations = ExaminationUtils.filterNonPassage(pendingExaminations);
		int index = 1;
		for (Examination examination : examinations) {
			insertRow(103);
			mergeCells(103, 3, 5);
			mergeCells(103, 6, 8);
			writeCell(1, 103, Integer.toString(index));
			Person person = examination.getPerson();
			writeCell(2, 103, ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic()));
			writeCell(3, 103, examination.getSubdivision());
			writeCell(6, 103, ExaminationUtils2.getRefusalCauseLabel(examination.getNonPassage()));
			index++;
		}
	}
	
	private void writeRowsByExamResult(int row, int result) {
		writeExaminationRows(row, ExaminationUtils.filterByExamResult(filteredExaminations, result));
	}
	
	/**
	 * Collects matches result by result, so all examinations with results[0] come before those
	 * with results[1], each group in filteredExaminations order. Example: {1, 2} over results [2,
	 * 1, 2] yields the second examination, then the first and third.
	 */
	private void writeRowsByExamResults(int row, int[] results) {
		List<Examination> selected = new ArrayList<>();
		for (int result : results) {
			for (Examination examination : filteredExaminations) {
				if (examination.getExamResult().equals(result)) {
					selected.add(examination);
				}
			}
		}
		writeExaminationRows(row, selected);
	}
	
	private void writeRowsByGroup(int row, int group) {
		writeExaminationRows(row, ExaminationUtils.filterByRecommendation(filteredExaminations, group));
	}
	
	/**
	 * Issued examinations with recommendation 0, listed under template row 153 with the factors
	 * text trimmed into merged columns 8–9.
	 */
	private void writeConclusionRows() {
		List<Examination> examinations = ExaminationUtils.filterByRecommendation(filteredExaminations, 0);
		int index = 1;
		for (Examination examination : examinations) {
			insertRow(153);
			mergeCells(153, 6, 7);
			mergeCells(153, 8, 9);
			writeCell(1, 153, Integer.toString(index));
			Person person = examination.getPerson();
			writeCell(2, 153, ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic()));
			if (person.getSex().equals(ExaminationUtils2.MALE.intValue)) {
				writeCell(3, 153, "\u041c");
			} else {
				writeCell(3, 153, "\u0416");
			}
			writeCell(4, 153, DateFormat.getDateInstance(DateFormat.MEDIUM).format(person.getDateBirth()));
			writeCell(5, 153, examination.getSubdivision());
			writeCell(6, 153, examination.getProfession());
			writeCell(8, 153, ExaminationUtils2.getFactorsList(examination).trim());
			index++;
		}
	}
	
	// each element is an Object[] of two values written to columns 2 and 5
	private void writeSummaryRows(int row, List<?> rows) {
		int index = 1;
		for (Object item : rows) {
			insertRow(row);
			mergeCells(row, 2, 4);
			mergeCells(row, 5, 6);
			// A non-array item throws ClassCastException and fails the whole task, while a null
			// value only leaves its cell empty.
			Object[] values = (Object[]) item;
			writeCell(1, row, Integer.toString(index));
			if (values[0] != null) {
				writeCell(2, row, values[0].toString());
			}
			if (values[1] != null) {
				writeCell(5, row, values[1].toString());
			}
			index++;
		}
	}
	
	/**
	 * doInBackground runs generateReport off the event thread, publish and process carry step
	 * numbers to the dialog, and done runs back on the event thread to save and report.
	 */
	public final class ReportTask extends SwingWorker<Integer, Integer> {
		
		public final ProgressDialog monitor;
		private int progressStep;
		private int startRow;
		private ExaminationReport owner;
		
		public ReportTask(int max) {
			super();
			owner = ExaminationReport.this;
			monitor = new ProgressDialog(owner.frame);
			startRow = 11;
		}
		
		/**
		 * Called between report sections. While the dialog is not cancelled it publishes the
		 * current step, counts up and returns true; once cancelled it returns false and
		 * generateReport stops, keeping what was already written. Steps start at 0, so the first
		 * value published is 0.
		 */
		private boolean advance() {
			if (!this.monitor.cancelled) {
				this.publish(this.progressStep);
				progressStep++;
			} else return false;
			return true;
		}
		
		/**
		 * Writes the sheet strictly in ascending template order and always returns null.
		 * Cancellation is only noticed at the advance checks between sections.
		 */
		private Integer generateReport() throws Exception {
			String stData;
			
			if (!advance()) return null;
			owner.registry = ExaminationDao.findRegisterExaminationsById(owner.registerId);
			owner.pendingExaminations = ExaminationUtils.filterNonDeletedExams(owner.registry);
			owner.filteredExaminations = ExaminationUtils.filterIssuedExams(owner.registry);
			owner.filteredExaminations = ExaminationUtils.issuedExamsSortedBySurname(owner.registry);
			
			// The progress maximum is startRow (11) plus the number of issued examinations.
			monitor.startProgress(startRow + owner.filteredExaminations.size());

			owner.applyCellFormat(Border.BOTTOM);
			// Header cells are written before any insertion, so rowOffset is still 0 and these are
			// literal template rows.
			owner.writeCell(1, 3, ExaminationDao.getAnyDataText("CORPORATE_NAME"));
			owner.writeCell(1, 5, ReportHelper.getRegionAddress());
			owner.writeCell(2, 9, ExaminationDao.getAnyDataTextOrDefault("OGRN", ""));
			
			// DATE_GIVE may be null or empty here, and then the cell is skipped.
			stData = owner.components.getTextFromComponent("DATE_GIVE");
			if (stData != null && !stData.isEmpty())
				owner.writeCell(4, 13, stData);
			
			owner.writeCell(1, 16, owner.components.getTextFromComponent("COMPANY"));
			owner.writeCell(3, 21, owner.components.getTextFromComponent("PROFPATOLOG"));
			owner.writeCell(3, 23, owner.components.getTextFromComponent("REPRESENT"));
			owner.writeCell(3, 25, owner.components.getTextFromComponent("JOB_PRESENT"));
			owner.writeCell(3, 27, owner.components.getTextFromComponent("SES"));
			
			// YEAR is read without a null check, so the component must return a string; the
			// sentence is written with no border.
			if (!owner.components.getTextFromComponent("YEAR").isEmpty()) {
				owner.applyCellFormat(Border.NONE);
				owner.writeCell(5, 18, "за " + owner.components.getTextFromComponent("YEAR") 
						+ " г. составлен заключительный акт при участии:");
			}
			
			// The count tables below use borders on all sides.
			owner.applyCellFormat(Border.ALL);
			owner.writeCell(7, 32, owner.components.getTextFromComponent("TXT1_1"));
			owner.writeCell(7, 33, owner.components.getTextFromComponent("TXT1_2"));
			owner.writeCell(7, 34, owner.components.getTextFromComponent("TXT1_3"));
			owner.writeCell(7, 35, owner.components.getTextFromComponent("TXT1_4"));
			
			owner.writeCell(7, 39, owner.components.getTextFromComponent("TXT2_1"));
			owner.writeCell(7, 40, owner.components.getTextFromComponent("TXT2_2"));
			owner.writeCell(7, 41, owner.components.getTextFromComponent("TXT2_3"));
			owner.writeCell(7, 42, owner.components.getTextFromComponent("TXT2_4"));
			
			if (!advance()) return null;
			owner.writeCell(7, 46, owner.components.getTextFromComponent("TXT3_1"));
			owner.writeCell(7, 47, owner.components.getTextFromComponent("TXT3_2"));
			owner.writeCell(7, 48, owner.components.getTextFromComponent("TXT3_3"));
			owner.writeCell(7, 49, owner.components.getTextFromComponent("TXT3_4"));
			
			// The four criteria codes 11, 13, 15 and 17 are counted over pendingExaminations; the
			// counts fill rows 53–56 and also gate the percentages below.
			int res3_1 = ExaminationUtils.countCriteriaMatches(owner.pendingExaminations, 11);
			int res3_2 = ExaminationUtils.countCriteriaMatches(owner.pendingExaminations, 13);
			int res3_3 = ExaminationUtils.countCriteriaMatches(owner.pendingExaminations, 15);
			int res3_4 = ExaminationUtils.countCriteriaMatches(owner.pendingExaminations, 17);
			owner.writeCell(7, 53, res3_1);
			owner.writeCell(7, 54, res3_2);
			owner.writeCell(7, 55, res3_3);
			owner.writeCell(7, 56, res3_4);
			
			if (!advance()) return null;
			int res5_1 = ExaminationUtils.countCriteriaMatchesAgain(owner.filteredExaminations, 11);
			int res5_2 = ExaminationUtils.countCriteriaMatchesAgain(owner.filteredExaminations, 13);
			int res5_3 = ExaminationUtils.countCriteriaMatchesAgain(owner.filteredExaminations, 15);
			int res5_4 = ExaminationUtils.countCriteriaMatchesAgain(owner.filteredExaminations, 17);
			owner.writeCell(7, 60, res5_1);
			owner.writeCell(7, 61, res5_2);
			owner.writeCell(7, 62, res5_3);
			owner.writeCell(7, 63, res5_4);
			
			if (!advance()) return null;
			// Each percentage is rounded to the nearest integer: 7 issued of 9 gives 77.78,
			// written as 78. A result of 0 leaves the cell empty because writeCell skips zero.
			if (res3_1 > 0) {
				int allCount1 = ExaminationUtils.countByCriteriaComplete(owner.pendingExaminations, 11);
				int completeCount1 = ExaminationUtils.countByCriteriaIssued(owner.pendingExaminations, 11);
				owner.writeCell(7, 67, (int) Math.round(completeCount1 * 100.0 / allCount1));
			}
			
			if (res3_2 > 0) {
				int allCount2 = ExaminationUtils.countByCriteriaComplete(owner.pendingExaminations, 13);
				int completeCount2 = ExaminationUtils.countByCriteriaIssued(owner.pendingExaminations, 13);
				owner.writeCell(7, 68, (int) Math.round(completeCount2 * 100.0 / allCount2));
			}
			
			if (res3_3 > 0) {
				int allCount3 = ExaminationUtils.countByCriteriaComplete(owner.pendingExaminations, 15);
				int completeCount3 = ExaminationUtils.countByCriteriaIssued(owner.pendingExaminations, 15);
				owner.writeCell(7, 69, (int) Math.round(completeCount3 * 100.0 / allCount3));
			}
			
			if (res3_4 > 0) {
				int allCount4 = ExaminationUtils.countByCriteriaComplete(owner.pendingExaminations, 17);
				int completeCount4 = ExaminationUtils.countByCriteriaIssued(owner.pendingExaminations, 17);
				owner.writeCell(7, 70, (int) Math.round(completeCount4 * 100.0 / allCount4));
			}
			
			// First row insertion. From here on every fixed row is shifted by rowOffset, so later
			// sections must keep ascending template rows.
			owner.writeNotDetectedRows();
			
			if (!advance()) return null;
			// Rows 78–81 are template rows; writeCell adds the rows just inserted under row 74.
			owner.writeCell(7, 78, ExaminationUtils.countByCriteriaNotIssued(owner.pendingExaminations, 11));
			owner.writeCell(7, 79, ExaminationUtils.countByCriteriaNotIssued(owner.pendingExaminations, 13));
			owner.writeCell(7, 80, ExaminationUtils.countByCriteriaNotIssued(owner.pendingExaminations, 15));
			owner.writeCell(7, 81, ExaminationUtils.countByCriteriaNotIssued(owner.pendingExaminations, 17));
			owner.writePersonListRows();
			
			if (!advance()) return null;
			owner.writeCell(7, 89, ExaminationUtils.countByCriteriaNonPassage(owner.pendingExaminations, 11));
			owner.writeCell(7, 90, ExaminationUtils.countByCriteriaNonPassage(owner.pendingExaminations, 13));
			owner.writeCell(7, 91, ExaminationUtils.countByCriteriaNonPassage(owner.pendingExaminations, 15));
			owner.writeCell(7, 92, ExaminationUtils.countByCriteriaNonPassage(owner.pendingExaminations, 17));
			// Rows 94–99 count pending examinations by each non-passage cause.
			owner.writeCell(7, 94, ExaminationUtils.countNonPassageCause(owner.pendingExaminations, ExaminationUtils2.TEMPORARY_INCAPACITY.intValue));
			owner.writeCell(7, 95, ExaminationUtils.countNonPassageCause(owner.pendingExaminations, ExaminationUtils2.TRAINING_DISPATCH.intValue));
			owner.writeCell(7, 96, ExaminationUtils.countNonPassageCause(owner.pendingExaminations, ExaminationUtils2.SCHEDULED_LEAVE.intValue));
			owner.writeCell(7, 97, ExaminationUtils.countNonPassageCause(owner.pendingExaminations, ExaminationUtils2.DISMISSAL.intValue));
			owner.writeCell(7, 98, ExaminationUtils.countNonPassageCause(owner.pendingExaminations, ExaminationUtils2.REFUSAL_TO_PASS.intValue));
			owner.writeCell(7, 99, ExaminationUtils.countNonPassageCause(owner.pendingExaminations, ExaminationUtils2.MATERNITY_LEAVE.intValue));
			owner.writeNonPassageRows();
			
			if (!advance()) return null;
			// Column 7 holds the counts for code 11 and column 8 those for code 13. Rows 109–112
			// count results 0–3, and rows 113–117 count recommendations 1, 2, 3, 4 and 6.
			owner.writeCell(7, 109, ExaminationUtils.countByCriteriaResult(owner.filteredExaminations, 11, 0));
			owner.writeCell(8, 109, ExaminationUtils.countByCriteriaResult(owner.filteredExaminations, 13, 0));
			owner.writeCell(7, 110, ExaminationUtils.countByCriteriaResult(owner.filteredExaminations, 11, 1));
			owner.writeCell(8, 110, ExaminationUtils.countByCriteriaResult(owner.filteredExaminations, 13, 1));
			owner.writeCell(7, 111, ExaminationUtils.countByCriteriaResult(owner.filteredExaminations, 11, 2));
			owner.writeCell(8, 111, ExaminationUtils.countByCriteriaResult(owner.filteredExaminations, 13, 2));
			owner.writeCell(7, 112, ExaminationUtils.countByCriteriaResult(owner.filteredExaminations, 11, 3));
			owner.writeCell(8, 112, ExaminationUtils.countByCriteriaResult(owner.filteredExaminations, 13, 3));
			owner.writeCell(7, 113, ExaminationUtils.countByCriteriaRecommendation(owner.filteredExaminations, 11, 1));
			owner.writeCell(8, 113, ExaminationUtils.countByCriteriaRecommendation(owner.filteredExaminations, 13, 1));
			owner.writeCell(7, 114, ExaminationUtils.countByCriteriaRecommendation(owner.filteredExaminations, 11, 2));
			owner.writeCell(8, 114, ExaminationUtils.countByCriteriaRecommendation(owner.filteredExaminations, 13, 2));
			owner.writeCell(7, 115, ExaminationUtils.countByCriteriaRecommendation(owner.filteredExaminations, 11, 3));
			owner.writeCell(8, 115, ExaminationUtils.countByCriteriaRecommendation(owner.filteredExaminations, 13, 3));
			owner.writeCell(7, 116, ExaminationUtils.countByCriteriaRecommendation(owner.filteredExaminations, 11, 4));
			owner.writeCell(8, 116, ExaminationUtils.countByCriteriaRecommendation(owner.filteredExaminations, 13, 4));
			owner.writeCell(7, 117, ExaminationUtils.countByCriteriaRecommendation(owner.filteredExaminations, 11, 6));
			owner.writeCell(8, 117, ExaminationUtils.countByCriteriaRecommendation(owner.filteredExaminations, 13, 6));
			
			if (!advance()) return null;
			// Result 0 goes under 121, results 1 and 2 together under 125, and result 3 under 129.
			// Recommendation groups follow from 133 in steps of four template rows.
			owner.writeRowsByExamResult(121, 0);
			owner.writeRowsByExamResults(125, new int[]{1, 2});
			owner.writeRowsByExamResult(129, 3);
			owner.writeRowsByGroup(133, 1);
			
			if (!advance()) return null;
			owner.writeRowsByGroup(137, 2);
			owner.writeRowsByGroup(141, 3);
			owner.writeRowsByGroup(145, 4);
			
			if (!advance()) return null;
			owner.writeRowsByGroup(149, 6);
			owner.writeConclusionRows();
			
			if (!advance()) return null;
			// Two lists read for the register are written as numbered pairs under 157 and 161.
			owner.writeSummaryRows(157, ExaminationDao.listDiagnosisLetters(owner.registry));
			owner.writeSummaryRows(161, ExaminationDao.listProfessionalDiagnosisLetters(owner.registry));
			
			if (!advance()) return null;
			owner.applyCellFormat(Border.BOTTOM);
			// DATE_GIVE is read again for the row near the end of the template, this time with a
			// bottom border.
			stData = owner.components.getTextFromComponent("DATE_GIVE");
			if (stData != null && !stData.isEmpty())
				owner.writeCell(1, 224, stData);
			
			if (!advance()) return null;
			return null;
		}
		
		@Override
		protected final void process(List chunks) {
			int i = (Integer) chunks.get(chunks.size() - 1);
			this.monitor.setProgress(i);
		}
		
		@Override
		protected final void done() {
			// get() rethrows any exception from doInBackground wrapped in ExecutionException. The
			// failure is printed and reported to the user, and the save below still runs.
			boolean failed = false;
			try {
				get();
			} catch (ExecutionException error) {
				error.getCause().printStackTrace();
				failed = true;
			} catch (InterruptedException error) {
				error.getCause().printStackTrace();
			}
			
			// The sheet is saved on success, failure and cancel alike. Excel is opened only when
			// the user did not cancel and the report did not fail.
			owner.sheet.save();
			this.monitor.dispose();
			
			// A cancel is reported even if the task also failed, and in both cases Excel is not
			// opened.
			if (this.monitor.cancelled) { 
				SUtil.Msgbox(owner.frame, "Операция прервана пользователем");
			} else if (failed) {
				SUtil.Msgbox(owner.frame, "Ошибка при формировании заключительного акта");
			} else 
				owner.saver.openInExcel(owner.file);
		}
		
		@Override
		protected final Integer doInBackground() throws Exception {
			// Any exception thrown here reaches done through get() as an ExecutionException.
			return generateReport();
		}
	}
}

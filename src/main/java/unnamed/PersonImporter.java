/*
 * Imports people and their examinations from the first sheet of a jxl Excel workbook on a
 * SwingWorker, showing progress in a modal dialog. importList starts ImportWorker, which reads
 * each row from firstRow up to the first blank row. For each row it reuses or creates a Person,
 * builds an Examination for registerExaminations, attaches the factors parsed from one cell, and
 * stores everything through ExaminationDao and ExaminationBuilder. The worker thread updates
 * rowNumber and importedCount on the outer instance, and done() reads them to build the summary
 * message after closing the workbook.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;

import java.awt.Dialog;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import ru.medsoftpro.util.SUtil;

public final class PersonImporter
{

	final class ImportWorker extends SwingWorker
	{
		final ProgressDialog progress;
		/**
		 * Next value to publish as progress: 0 is sent before the loop, then one more after each
		 * saved row.
		 */
		private int rowIndex;
		private final Sheet sheet;
		private PersonImporter importer;

		public ImportWorker(final Sheet sheet)
		{
			super();
			this.importer = PersonImporter.this;
			progress = new ProgressDialog(importer.parentDialog);
			this.sheet = sheet;
		}

		/**
		 * Reads the dialog's cancellation flag. A false return stops doInBackground between rows,
		 * so a row that was already started is still fully saved.
		 */
		private boolean publishNextRow()
		{
			if (!progress.cancelled)
			{
				this.publish(this.rowIndex);
				this.rowIndex++;
				return true;
			}
			else
			{
				return false;
			}
		}

		/**
		 * Runs on the event thread with batched publish values; applying them in order leaves the
		 * bar at the latest one.
		 */
		@Override
		protected final void process(final List chunks)
		{
			for (Object val : chunks)
			{
				progress.setProgress((Integer) val);
			}
		}

		/**
		 * get() rethrows any exception from doInBackground wrapped in ExecutionException, and its
		 * cause is printed. Disposing the dialog ends the modal setVisible call in importList. The
		 * message checks failure first, then cancellation, then success. Example: if the fifth row
		 * throws while saving, rowNumber is 5 and importedCount is 4, giving "4 из 5".
		 */
		@Override
		protected final void done()
		{
			boolean failed = false;
			try
			{
				this.get();
			}
			catch (ExecutionException | InterruptedException e)
			{
				(e.getCause() != null ? e.getCause() : e).printStackTrace();
				failed = true;
			}
			progress.dispose();
			importer.workbook.close();

			if (failed)
			{
				SUtil.Msgbox(importer.parentDialog, "Импорт данных прерван из-за ошибки. Количество импортированных строк: "
					+ Integer.toString(importer.importedCount) + " из " + Integer.toString(importer.rowNumber));
			}
			else if (progress.cancelled)
			{
				SUtil.Msgbox(importer.parentDialog, "Импорт прерван пользователем");
			}
			else
			{
				SUtil.Msgbox(importer.parentDialog, "Импорт данных завершен. Количество импортированных строк: "
					+ Integer.toString(importer.importedCount) + " из " + Integer.toString(importer.rowNumber));
			}
		}

		@Override
		protected final Object doInBackground() throws Exception
		{
			Cell cell;
			Examination examination;
			ExaminationFactor factor2;
			ExaminationBuilder builder;
			Person person2;
			Cell cell1;
			Cell cell2;
			Cell cell3;
			Cell cell4;
			Cell cell5;
			Cell cell6;
			Cell cell7;
			Cell cell8;
			Cell cell9;
			Cell cell10;
			Date dateBirth;
			String factorCodes;
			Person person1;
			int changed;
			// The first publish also checks for cancellation; if the dialog was already cancelled,
			// no row is read.
			if (this.publishNextRow())
			{
				// The returned row index is the loop's exclusive end, so reading stops at the
				// first blank row.
				final int lastRow = ExaminationUtils2.findFirstBlankRow(sheet);
				progress.startProgress(lastRow + 1);
				for (int i = importer.firstRow; i < lastRow; i++)
				{
					final List<Cell> cells = new ArrayList<>();
					// Reads cells 0 through COLUMNS-1 of row i. getCell takes the column first and
					// the row second.
					for (int c = 0; c < importer.COLUMNS; c++)
					{
						cells.add(this.sheet.getCell(c, i));
					}
					// Counted before any database work, so a row that fails still appears in the
					// failure message total.
					importer.rowNumber++;
					String surname = cells.get(0).getContents().trim();
					String name = cells.get(1).getContents().trim();
					dateBirth = ExaminationDao.readDateCell(cells.get(4));
					DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
					Person person;
					// A match on surname, name and birth date reuses the stored person, and the
					// address, document and phone cells of the row are ignored. An HTML note about
					// the match goes to messageSink, and a new examination is still created.
					if (ExaminationDao.existsPersonByNameAndBirth(surname, name, dateBirth))
					{
						importer.messageSink.appendText("<b>Строка  " + Integer.toString(importer.rowNumber) + "</b>: ");
						importer.messageSink.appendText("пациент " + surname + " " + name + ", " + df.format(dateBirth) + "г.р. уже имеется в базе данных. Пациенту создано направление.<br/>");
						person = ExaminationDao.findPersonByNameAndBirth(surname, name, dateBirth);

						// Проверка на совпадение пола и отчества (окончание "вич"/"вна")
						person1 = person;
						// person1 and person2 point to the same object as person. The sex code
						// becomes 0 or 1 to match the patronymic ending, and the person is saved
						// only if the code changed.
						person2 = person1;
						changed = 0;
						if (person1.getPatronymic() != null && !person2.getPatronymic().isEmpty())
						{
							if (person2.getPatronymic().endsWith("вич") && person2.getSex() != 0)
							{
								person2.setSex(0);
								changed += 1;
							}
							else if (person2.getPatronymic().endsWith("вна") && person2.getSex() != 1)
							{
								person2.setSex(1);
								changed += 1;
							}
						}

						if (changed != 0)
						{
							ExaminationDao.saveOrUpdateEntity(person);
						}
					}
					else
					{
						// New person: the name parts are trimmed, cut to 30 characters, then
						// capitalized. Columns 5–14 are cut to the field limits without trimming.
						person = new Person();

						person.setSurname(ExaminationDao.capitalize(ExaminationDao.truncate(surname, 30)));
						person.setName(ExaminationDao.capitalize(ExaminationDao.truncate(name, 30)));

						cell = cells.get(2);
						person.setPatronymic(ExaminationDao.capitalize(ExaminationDao.truncate(cell.getContents().trim(), 30)));
						person.setSex(ExaminationDao.resolveSex(importer.parentDialog, cells.get(3).getContents(), person));
						
						

						person.setDateBirth(dateBirth);

						cell1 = cells.get(5);

						person.setRegion(ExaminationDao.truncate(cell1.getContents(), 50));
						cell2 = cells.get(6);

						person.setDistrict(ExaminationDao.truncate(cell2.getContents(), 50));
						cell3 = cells.get(7);

						person.setVillage(ExaminationDao.truncate(cell3.getContents(), 50));
						cell4 = cells.get(8);

						person.setStreet(ExaminationDao.truncate(cell4.getContents(), 50));
						cell5 = cells.get(9);

						person.setHouse(ExaminationDao.truncate(cell5.getContents(), 5));
						cell6 = cells.get(10);

						person.setFlat(ExaminationDao.truncate(cell6.getContents(), 5));
						cell7 = cells.get(11);

						person.setPolis(ExaminationDao.truncate(cell7.getContents(), 30));
						cell8 = cells.get(12);

						person.setPassportSer(ExaminationDao.truncate(cell8.getContents(), 5));
						cell9 = cells.get(13);

						person.setPassportNum(ExaminationDao.truncate(cell9.getContents(), 15));
						cell10 = cells.get(14);

						person.setPhone(ExaminationDao.truncate(cell10.getContents(), 30));

					}
					examination = new Examination();

					// Periodic only when a register exists and getPeriodic is Boolean true; a null
					// register or a null flag gives preliminary.
					if (importer.registerExaminations != null && importer.registerExaminations.getPeriodic() != null && importer.registerExaminations.getPeriodic())
					{
						examination.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
					}
					else
					{
						examination.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);
					}
					examination.setRegisterExaminations(importer.registerExaminations);
					examination.setPerson(person);

					cell = cells.get(16);

					examination.setSubdivision(ExaminationDao.truncate(cell.getContents(), 200));
					cell1 = cells.get(17);

					examination.setProfession(ExaminationDao.truncate(cell1.getContents(), 200));

					// Age is counted in full years from the birth date to the import moment.
					examination.setAge(ExaminationUtils2.fullYearsBetween(dateBirth, new Date()));
					examination.setDateEnter(new Date());
					// The person is saved before the examination that refers to it, and the
					// examination is saved before the factor rows that point to it.
					ExaminationDao.saveOrUpdateEntity(person);
					ExaminationDao.saveExamination(examination);
					cell2 = cells.get(15);
					factorCodes = cell2.getContents();
					// Column 15 holds factor codes. Each Factor that checker parses from it
					// becomes an ExaminationFactor, which is saved and added to the examination's
					// factor collection.
					for (Factor factor1 : importer.checker.parseFactors(factorCodes))
					{
						factor2 = new ExaminationFactor();
						factor2.setFactor(factor1);
						factor2.setExamination(examination);
						ExaminationDao.saveOrUpdateEntity(factor2);
						examination.getFactors().add(factor2);
					}

					// Runs after the factors are attached, so the builder sees the examination's
					// full factor list.
					builder = new ExaminationBuilder(examination);
					builder.save();
					
					importer.importedCount++;
					if (!this.publishNextRow())
					{
						return null;
					}
				}
			}

			return null;
		}
	}
	
	final Workbook workbook;
	/**
	 * Number of cells read from each row; doInBackground reads indices up to 17.
	 */
	public static int COLUMNS = 18;
	/**
	 * Rows attempted and rows fully saved; done() shows both in its summary.
	 */
	int rowNumber = 0;
	int importedCount = 0;
	FactorParser checker;
	final Dialog parentDialog;
	final HtmlTextPanel messageSink;
	private final RegisterExaminations registerExaminations;
	int firstRow;

	public PersonImporter(final Dialog parentDialog, final Workbook workbook, final RegisterExaminations registerExaminations, final HtmlTextPanel messageSink, final FactorParser checker, final int firstRow)
	{
		this.workbook = workbook;
		this.parentDialog = parentDialog;
		this.messageSink = messageSink;
		this.registerExaminations = registerExaminations;
		this.checker = checker;
		this.firstRow = firstRow;
	}

	/**
	 * Imports the first sheet of the workbook. The worker runs before the modal progress dialog
	 * is shown, so setVisible returns once the import ends or is cancelled.
	 */
	public final void importList()
	{
		ImportWorker worker = new ImportWorker(workbook.getSheet(0));
		worker.execute();
		worker.progress.setVisible(true);
	}

}

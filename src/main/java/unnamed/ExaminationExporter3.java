/*
 * Writes a list of examinations into an Excel sheet through a SwingWorker, so the progress dialog
 * keeps updating while rows are written. The caller fills the public examinations, writer and
 * outputFile fields and then creates an ExportWorker, whose constructor opens the progress dialog
 * sized to the list. Once executed, doInBackground writes one block of rows per examination and
 * publishes a running count, which process applies to the dialog. done then reports an error,
 * reports cancellation, or saves the writer and offers to open outputFile. The row cursor lives in
 * the worker and only doInBackground advances it.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Person;

import java.io.File;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import ru.medsoftpro.util.SUtil;

/**
 * Exports Examinations to Excel file
 * This one uses SwingWorker to display progress bar.
 *
 */
public class ExaminationExporter3 {
    /**
     * Constructs new instance
     * 
     * @param parent Parent window for dialogs
     */
    public ExaminationExporter3(JFrame parent) {
        // helper gets the same parent window and is used only in done, to open the finished file.
        owner = parent;
        helper = new ExcelFileHelper(owner);
    }
    
    //
    // Worker that updates progress bar on separate thread:
    //
    public final class ExportWorker extends SwingWorker {
        /**
         * Constructs new instance
         */
        public ExportWorker() {
            super();
            progressDialog = new ProgressDialog(owner);
            // Data rows start at sheet row 12; this worker never writes above it.
            row = 12;
            // examinations must already be assigned here, because the progress maximum is its
            // size, matching the last counter value doInBackground publishes.
            progressDialog.startProgress(examinations.size());
        }
        /**
         * This is where we actually do the job
         *
         */
        @Override protected Object doInBackground() throws Exception {
            // counter numbers examinations from 1 in column 2 and doubles as the progress value,
            // so after a full run the bar ends at the list size.
            int counter = 1;
            for (Examination e : examinations) {
                // Формат дат
                final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                
                // Each factor gets its own row, so one examination takes as many rows as it has
                // factors; with no factors it still takes one row.
                final int factrsCount = e.getFactors().size();/*Количество необходимых строк под классы профессиональных вредностей*/
                if (factrsCount > 1) {
                        // Only the per-person columns 2 to 8, 13 and 14 are merged down the block,
                        // while columns 9 to 12 stay one per factor; with three factors at row 12,
                        // each of these columns spans rows 12 to 14.
                        writer.mergeCells(2, row, 2, row + factrsCount - 1);
                        writer.mergeCells(3, row, 3, row + factrsCount - 1);
                        writer.mergeCells(4, row, 4, row + factrsCount - 1);
                        writer.mergeCells(5, row, 5, row + factrsCount - 1);
                        writer.mergeCells(6, row, 6, row + factrsCount - 1);
                        writer.mergeCells(7, row, 7, row + factrsCount - 1);
                        writer.mergeCells(8, row, 8, row + factrsCount - 1);
                        writer.mergeCells(13, row, 13, row + factrsCount - 1);
                        writer.mergeCells(14, row, 14, row + factrsCount - 1);
                }
                
                // numFctrs counts the factors already written and is the row offset of the next
                // one inside the block.
                int numFctrs = 0;/*Порядковый номер класса профессиональной вредности*/
                // №п/п
                writer.writeLabel(2, row, Integer.toString(counter));
                // Фамилия имя отчество
                final Person p = e.getPerson();
                writer.writeLabel(3, row, ExaminationUtils2.getFullName(p.getSurname(), p.getName(), p.getPatronymic()));
                // Дата рождения
                writer.writeLabel(4, row, p.getDateBirth() == null ? "" : df.format(p.getDateBirth()));
                // Подразделение
                writer.writeLabel(5, row, e.getSubdivision());
                // Профессия
                writer.writeLabel(6, row, e.getProfession());
                // Общий стаж работы
                writer.writeLabel(7, row, e.getGeneralLengthWork());
                // Стаж работы с вредными факторами
                writer.writeLabel(8, row, e.getLengthWork());
                // Дата последнего медосмотра
                if (e.getDateLastExam() != null) {
                    writer.writeLabel(13, row, df.format(e.getDateLastExam()));
                }
                else writer.writeLabel(13, row, "");
                // Примечание
                writer.writeLabel(14, row, "");
                // Цикл перебирающий все характеристики и выводящий их после ФИО
                for (ExaminationFactor f : e.getFactors()) {
                    // Every row after the block's first gets empty labels in columns 1 to 14
                    // before its factor cells, so the cells exist even inside the merged ranges;
                    // columns 9 to 12 are then overwritten.
                    if (numFctrs > 0) {
                            for (int i = 1; i <= 14; i++) {
                                    writer.writeLabel(i, row+numFctrs, "");
                            }					
                    }
                    // A null description, level or work class is written as empty text instead.
                    writer.writeLabel(9, row+numFctrs, f.getFactor().getFactorDescript() == null ? "" : f.getFactor().getFactorDescript());
                    writer.writeLabel(10, row+numFctrs, f.getFactorLevel() == null ? "" : f.getFactorLevel());
                    writer.writeLabel(11, row+numFctrs, f.getWorkClass() == null ? "" : f.getWorkClass());
                    writer.writeLabel(12, row+numFctrs, "п." + f.getFactor().getFactorId() == null ? "" : "п." + f.getFactor().getFactorId());
                    numFctrs++;
                }
                // With no factors the loop wrote nothing, so blank factor cells are written on the
                // single row and row moves on by one here; numFctrs stays 0, so the next addition
                // changes nothing.
                if (numFctrs == 0) {
                        writer.writeLabel(9, row+numFctrs, "");
                        writer.writeLabel(10, row+numFctrs, "");
                        writer.writeLabel(11, row+numFctrs, "");
                        writer.writeLabel(12, row+numFctrs, "");
                        row++;
                }
                // After three factors starting at row 12, row becomes 15, the first row of the
                // next examination.
                row += numFctrs;

                // Cancellation is checked only after an examination's rows are complete, so the
                // sheet never holds a partial block; the last examination written before the break
                // is not published.
                if (progressDialog.cancelled) break;
                // publish runs on the worker thread, and the values reach process later on the
                // event dispatch thread.
                publish(counter++);
            }
            return null;
        }
        
        /**
         * Update progress bar
         *
         */
        @Override protected final void process(List chunks) {
            // Several published values can arrive in one chunk list; they are applied in order, so
            // the last one wins.
            for (Object num : chunks) {
                progressDialog.setProgress((Integer) num);
            }
        }
        
        /**
         * Finalize when done
         *
         */
        protected final void done() {
            // get rethrows what doInBackground threw, wrapped in ExecutionException, and the cause
            // is printed for its original trace; on this path the dialog closes and nothing is
            // saved.
            try {
                get();
            } catch (ExecutionException | InterruptedException ee) {
                (ee.getCause() != null ? ee.getCause() : ee).printStackTrace();
                progressDialog.dispose();
                SUtil.Msgbox(owner, "Ошибка при экспорте данных");
                return;
            }

            progressDialog.dispose();
            
            if (progressDialog.cancelled) {
                SUtil.Msgbox(owner, "Операция прервана пользователем");
            } else {
                // The workbook is saved only on this path, after a run that neither failed nor was
                // cancelled.
                writer.save();

                int result = SUtil.Msgbox(owner, "Данные экспортированы в файл успешно. Открыть файл?", "Информация",
                    4,
                    new String[] {"ОК", "Отмена"});

                // Only a result of 1 opens outputFile through helper; any other result leaves the
                // saved file unopened.
                if (result == 1)
                    helper.openInExcel(outputFile);
            }
        }
        
        // Instance variables:
        public final ProgressDialog progressDialog;
        private int row;
    }
    
    //
    // Helper to compare exams by surname of patient
    //
    public final class SurnameComparator implements Comparator {
        /**
         * Compares two examinations
         */
        @Override public int compare(Object o1, Object o2) {
            Examination e1 = (Examination) o1;
            Examination e2 = (Examination) o2;
            // Orders by String.compareTo on surnames, which is case-sensitive and compares by
            // character code; both persons and their surnames must be non-null, and any element
            // that is not an Examination throws ClassCastException.
            return e1.getPerson().getSurname().compareTo(e2.getPerson().getSurname());
        }
    }
    
    // Instance variables:
    public final JFrame owner;
    public final ExcelFileHelper helper;
    /**
     * doInBackground walks this list in its own order, so any sorting, for instance with
     * SurnameComparator, must happen before the worker runs.
     */
    public List<Examination> examinations;
    public File outputFile;
    /**
     * Every cell is written through this writer and it is saved in done, so it must be ready
     * before the worker executes.
     */
    public ExcelWriter writer;

}

/*
 * Exports a list of examinations to an Excel sheet, one examination per row starting at row 2, and
 * does the work on a SwingWorker background thread. For each table row, the worker looks up the
 * examination by its id. writeRow then fills ten columns through the shared ExcelWriter, and each
 * finished row is published to a ProgressDialog. The writer and file fields are read here but
 * never assigned, so they must be set before the worker runs. done() saves through the writer and
 * offers to open the file.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;

import java.io.File;
import java.text.DateFormat;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.TableRow;

public class ExaminationExporter2 {

    /**
     * Shared by both threads: writeRow writes into it from the background thread, and done() saves
     * it on the event thread.
     */
    public ExcelWriter writer;
    public final ExcelFileHelper fileChooser;
    public final JFrame frame;
    /**
     * Passed to fileChooser.openInExcel after a successful save.
     */
    public File file;

    public ExaminationExporter2(JFrame frame) {
        this.frame = frame;
        fileChooser = new ExcelFileHelper(frame);
    }

    /**
     * Columns 1 to 3 hold full name, birth date and sex. When the examination has no person, each
     * of these gets the marker "null - ошибка" instead, so the row is still complete.
     */
    private void writeRow(int i, Examination exam) {
        Person person;
        // Uses the MEDIUM date style of the default locale for both the birth date and the give
        // date.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        if ((person = exam.getPerson()) != null) {
            String fullName = ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic());
            writer.writeLabel(1, i, fullName);
            if (person.getDateBirth() != null) {
                writer.writeLabel(2, i, format.format(person.getDateBirth()));
            } else {
                writer.writeLabel(2, i, "");
            }
        } else {
            writer.writeLabel(1, i, "null - ошибка");
            writer.writeLabel(2, i, "null - ошибка");
        }
        writer.writeLabel(3, i, person != null ? ExaminationUtils2.getSexLabel(person.getSex()) : "null - ошибка");
        writer.writeLabel(4, i, exam.getProfession());
        writer.writeLabel(5, i, exam.getSubdivision());
        writer.writeLabel(6, i, ExaminationUtils2.getFactorsList(exam).trim());
        if (exam.getNumberSt() != null) {
            writer.writeLabel(7, i, exam.getNumberSt());
        } else {
            writer.writeLabel(7, i, "");
        }
        // A give date fills columns 8 to 10 with the result, the health group and the formatted
        // date.
        if (exam.getDateGive() != null) {
            writer.writeLabel(8, i, ExaminationUtils2.getExamResultLabel(exam));
            writer.writeLabel(9, i, ExaminationUtils2.getHealthGroupLabel(exam));
            writer.writeLabel(10, i, format.format(exam.getDateGive()));
        } else {
            // Without a give date, the status depends on which of nonPassage and numberSt is set.
            // When neither is set, all three status columns stay blank.
            if (exam.getNonPassage() != null || exam.getNumberSt() != null) {
                // Example: nonPassage set and numberSt null gives the refusal cause and "не
                // прошел". Any set numberSt takes the else branch, whatever nonPassage holds, and
                // uses nonComplete for the cause.
                if (exam.getNonPassage() != null && exam.getNumberSt() == null) {
                    writer.writeLabel(8, i, ExaminationUtils2.getRefusalCauseLabel(exam.getNonPassage()));
                    writer.writeLabel(9, i, "");
                    writer.writeLabel(10, i, "не прошел");
                } else {
                    writer.writeLabel(8, i, ExaminationUtils2.getRefusalCauseLabel(exam.getNonComplete()));
                    writer.writeLabel(9, i, "");
                    writer.writeLabel(10, i, "не завершил");
                    // Column 10 is written again here and the last write wins. With
                    // indicateNotStarted on and isNotStarted true, the cell ends as "не
                    // приступил".
                    if (ExaminationDao.indicateNotStarted) {
                        if (ExaminationUtils2.isNotStarted(exam)) {
                            writer.writeLabel(10, i, "не приступил");
                        } else {
                            writer.writeLabel(10, i, "не завершил");
                        }
                    } else {
                        writer.writeLabel(10, i, "не завершил");
                    }
                }
            } else {
                writer.writeLabel(8, i, "");
                writer.writeLabel(9, i, "");
                writer.writeLabel(10, i, "");
            }
        }
    }

    /**
     * An inner class, so it uses the outer writer, frame, fileChooser and file, and writes through
     * the outer writeRow.
     */
    public final class ExaminationExportWorker extends SwingWorker {

        private final Map<Integer, TableRow> rows;
        public final ProgressDialog progress;

        public ExaminationExportWorker(final Map<Integer, TableRow> rows) {
            this.progress = new ProgressDialog(frame);
            this.rows = rows;
            // The progress total equals the number of map entries, matching one publish per
            // written row.
            progress.startProgress(rows.size());
        }

        @Override
        protected final void process(List chunks) {
            for (Integer row : (List<Integer>) chunks) {
                progress.setProgress(row);
            }
        }

        @Override
        protected final void done() {
            progress.dispose();
            // Cancellation is checked before get(), so a cancelled run is never saved, even though
            // some rows were already written.
            if (progress.cancelled) {
                SUtil.Msgbox(frame, "Операция прервана пользователем");
            } else {
                try {
                    get();
                } catch (Exception e) {
                    SUtil.Msgbox(frame, "Ошибка при экспорте данных: " + e);
                    return;
                }
                writer.save();
                int option = SUtil.Msgbox(frame, "Данные экспортированы в файл успешно. Открыть файл?", "Информация",
                        4, new String[]{"ОК", "Отмена"});
                // The file is opened only when Msgbox returns 1.
                if (option == 1) {
                    fileChooser.openInExcel(file);
                }
            }
        }

        @Override
        protected final Object doInBackground() throws Exception {
            Examination exam;
            // rows.get(i) looks entries up by Integer key, so the map must hold the keys 0 to
            // size-1. The sheet row is i + 2; for example, key 0 goes to row 2.
            for (int i = 0, row = 2; i < rows.size(); i++, row++) {
                exam = ExaminationDao.findExaminationById(rows.get(i).getId());
                writeRow(row, exam);
                // Cancellation is checked after writing, so the current row is still written but
                // its progress step is not published.
                if (progress.cancelled) {
                    break;
                }
                publish(i);
            }
            return null;
        }
    }
}

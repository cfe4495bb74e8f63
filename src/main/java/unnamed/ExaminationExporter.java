/*
 * Writes a list of examinations into an Excel sheet on a background thread while a progress dialog
 * tracks it, then saves the file and offers to open it. The caller must set writer and file first,
 * with the writer already pointed at a sheet and a format, and only then create and execute an
 * ExportTask, because the task reads both from the enclosing exporter. doInBackground fills one
 * row per examination and publishes each index. process passes those indexes to the progress
 * dialog on the event thread. done saves the workbook unless the user cancelled or the background
 * work threw.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;

import java.io.File;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;

import ru.medsoftpro.util.SUtil;

public class ExaminationExporter {

    /**
     * Set by the caller before an ExportTask runs; doInBackground writes every row through it and
     * done saves it.
     */
    ExcelWriter writer;
    final JDialog owner;
    /**
     * Helper bound to the owner dialog, used both to pick the target file and to open it after a
     * successful export.
     */
    final ExcelFileHelper fileOpener;
    /**
     * Target file chosen by the caller; the task reads it again only in done, to open it.
     */
    File file;

    public ExaminationExporter(JDialog owner) {
        this.owner = owner;
        fileOpener = new ExcelFileHelper(owner);
    }

    /**
     * Builds a fresh 10-point, non-bold format in the given font with the given alignments and
     * text wrapping turned on. A WriteException while setting these is logged, and the partly set
     * format is still returned.
     */
    WritableCellFormat createCellFormat(final WritableFont.FontName fontName, final Alignment alignment, final VerticalAlignment verticalAlignment,
            final boolean border, final boolean wrap) {
        final WritableFont TIMES = new WritableFont(fontName, 10, WritableFont.NO_BOLD);
        final WritableCellFormat cellFormat = new WritableCellFormat(TIMES);
        try {
            cellFormat.setAlignment(alignment);
            cellFormat.setVerticalAlignment(verticalAlignment);
            cellFormat.setWrap(true);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
        return cellFormat;
    }

    /**
     * Background job that fills the data rows; an instance is good for one run, since a
     * SwingWorker executes only once.
     */
    final class ExportTask extends SwingWorker {

        final ProgressDialog progressDialog;
        private final List<Examination> examinations;
        /**
         * The enclosing exporter, kept so done and doInBackground reach its writer, owner and
         * file.
         */
        private ExaminationExporter exporter;

        public ExportTask(List<Examination> examinations) {
            super();
            exporter = ExaminationExporter.this;
            progressDialog = new ProgressDialog(owner);
            this.examinations = examinations;
            // The progress dialog is sized to the number of examinations up front, so published
            // indexes count against that total.
            progressDialog.startProgress(examinations.size());
        }

        /**
         * Runs on the event thread with the indexes published by doInBackground. Several may
         * arrive in one batch, so each is applied in order and the last one leaves the bar at the
         * latest position.
         */
        @Override
        protected void process(List chunks) {
            final Iterator localIterator = chunks.iterator();
            while (localIterator.hasNext()) {
                final Integer progressValue = (Integer) localIterator.next();
                progressDialog.setProgress(progressValue);
            }
        }

        /**
         * Runs on the event thread after doInBackground ends, and closes the progress dialog
         * first. A cancel skips saving. get() rethrows any exception from the background work; it
         * is then logged and shown, and the workbook is not saved.
         */
        @Override
        protected void done() {
            progressDialog.dispose();
            if (progressDialog.cancelled) {
                SUtil.Msgbox(exporter.owner, "Операция прервана пользователем");
            } else {
                try {
                    get();
                } catch (Exception ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
                    SUtil.Msgbox(exporter.owner, "Ошибка экспорта данных: " + ex.getMessage());
                    return;
                }
                // Saving only at this point means a cancelled or failed export never writes the
                // workbook.
                writer.save();
                final String message = "Данные экспортированы в файл успешно. Открыть файл?";
                final String title = "Информация";
                // The message box's return value decides the next step; only 1 leads to opening
                // the file in Excel.
                final int i = SUtil.Msgbox(exporter.owner, message, title, 4, new String[] { "ОК", "Отмена" });
                if (i == 1) {
                    fileOpener.openInExcel(file);
                }
            }
        }

        /**
         * Writes one row per examination in list order with a running number starting at 1, so the
         * third examination lands on row 13 with number 3. Columns use the writer's 1-based
         * numbering and its current cell format.
         */
        @Override
        protected Object doInBackground() throws Exception {
            // data rows of the template start at row 11
            int i = 1, rowIndex = 11;
            for (int exIndex = 0; exIndex < examinations.size(); exIndex++) {
                final Examination examination = examinations.get(exIndex);
                final ExaminationExporter exporter = this.exporter;
                exporter.writer.writeLabel(1, rowIndex, Integer.toString(i));
                // Medium date style in the default locale; a missing date writes an empty cell
                // instead.
                final DateFormat dtf = DateFormat.getDateInstance(DateFormat.MEDIUM);
                if (examination.getDateGive() != null) {
                    exporter.writer.writeLabel(2, rowIndex, dtf.format(examination.getDateGive()));
                } else {
                    exporter.writer.writeLabel(2, rowIndex, "");
                }
                exporter.writer.writeLabel(3, rowIndex, examination.getProfpatolog());
                Person person;
                // Without a person, columns 4 to 7 are left as the template has them.
                if ((person = examination.getPerson()) != null) {
                    final String fullName = ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person
                            .getPatronymic());
                    exporter.writer.writeLabel(4, rowIndex, fullName);
                    exporter.writer.writeLabel(5, rowIndex, person.getPolis());
                    if (person.getDateBirth() != null) {
                        exporter.writer.writeLabel(6, rowIndex, dtf.format(person.getDateBirth()));
                    } else {
                        exporter.writer.writeLabel(6, rowIndex, "");
                    }
                    exporter.writer.writeLabel(7, rowIndex, ExaminationUtils2
                            .getSexAbbreviation(person.getSex()));
                }
                exporter.writer.writeLabel(8, rowIndex, examination.getProfession());
                final String purpose = "Профосмотр";
                exporter.writer.writeLabel(9, rowIndex, purpose);

                exporter.writer.writeLabel(10, rowIndex, "Др. случаи");
                exporter.writer.writeLabel(11, rowIndex, "Э др. Меддок.");
                exporter.writer.writeLabel(12, rowIndex, "не исп.");
                exporter.writer.writeLabel(13, rowIndex, "нет");
                exporter.writer.writeLabel(14, rowIndex, "не исп.");

                // Stays empty when the result is null or any value other than 0, 1 or 2; codes 1
                // and 2 append the factor lists built from the examination.
                String decision = "";
                if (examination.getExamResult() != null) {
                    switch (examination.getExamResult()) {
                        case 0:
                            decision = "мед. противопоказания не выявлены";
                            break;
                        case 1:
                            decision = "временные мед. противопоказания к факторам: "
                                    + ExaminationUtils2.getTempDisabilityFactors(examination);
                            break;
                        case 2:
                            decision = "мед. противопоказания к факторам: "
                                    + ExaminationUtils2.getPermanentDisabilityFactors(examination);
                            break;
                    }
                }
                exporter.writer.writeLabel(15, rowIndex, decision);

                // Columns 16 to 21 are overwritten with empty labels in the current format,
                // replacing whatever the template held there.
                exporter.writer.writeLabel(16, rowIndex, "");
                exporter.writer.writeLabel(17, rowIndex, "");
                exporter.writer.writeLabel(18, rowIndex, "");
                exporter.writer.writeLabel(19, rowIndex, "");
                exporter.writer.writeLabel(20, rowIndex, "");
                exporter.writer.writeLabel(21, rowIndex, "");

                rowIndex++;
                i++;
                // Cancellation is checked after the row is written and before its index is
                // published, so the cancelled row is filled but not reported; done then skips
                // saving.
                if (progressDialog.cancelled) {
                    break;
                }
                // Publishes the 0-based index, so three examinations report 0, 1 and 2 to process.
                publish(exIndex);
            }
            return null;
        }
    }
}

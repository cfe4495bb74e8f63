/*
 * Writes three price tables held in PanelWithTable panels into an Excel file made from the bundled
 * cost_template.xls. export asks for a target file, opens an ExcelWriter over the template and
 * starts an ExportTask. The task writes rows on a background thread and reports progress to a
 * ProgressDialog. When the task finishes, done saves the workbook on success and offers to open
 * it. The task reads the excelWriter and exportFile fields that export sets, so those must be in
 * place before the task runs.
 */
package unnamed;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public class PriceListExporter {

    public PriceListExporter(Dialog dialog) {
        owner = dialog;
        fileChooser = new ExcelFileHelper(owner);
    }

    /**
     * Parent for the file chooser, the writer, the progress dialog and every message box.
     */
    public final Dialog owner;
    public final ExcelFileHelper fileChooser;
    /**
     * Set by export and used by ExportTask; each export call replaces both this and exportFile.
     */
    public ExcelWriter excelWriter;
    public File exportFile;

    /**
     * Writes the three price tables into a copy of cost_template.xls, in the same columns as
     * PriceExporter. Returns without doing anything when no file is chosen.
     */
    public final void export(PanelWithTable pnlSpec, PanelWithTable pnlStudy, PanelWithTable pnlService) {
        exportFile = fileChooser.chooseExcelFile("study_prices.xls");
        if (exportFile == null) {
            return;
        }
        try {
            // If the template cannot be read, the IOException is only logged and the export ends
            // without a message.
            excelWriter = new ExcelWriter(owner, getClass().getResource("/examinations302/res/cost_template.xls").openStream(), exportFile);
        } catch (IOException ex) {
            Logger.getLogger(PriceListExporter.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        excelWriter.setSheet("Лист1");
        excelWriter.setLeftFormat();
        ExportTask task = new ExportTask(pnlSpec, pnlStudy, pnlService);
        // The task is started before the progress dialog is shown. If that dialog is modal,
        // setVisible blocks until done disposes it.
        task.execute();
        task.progressDialog.setVisible(true);
    }

    public final class ExportTask extends SwingWorker<Integer, Integer> {

        public ExportTask(PanelWithTable pnlSpec, PanelWithTable pnlStudy, PanelWithTable pnlService) {
            super();
            progressDialog = new ProgressDialog(owner);
            specPanel = pnlSpec;
            studyPanel = pnlStudy;
            servicePanel = pnlService;
            // The progress maximum is the sum of the three row counts, so 5, 10 and 3 rows give
            // 18. This matches one advance call per written row.
            progressDialog.startProgress(pnlSpec.getTable().getObjectTableModel().getList().size() + pnlStudy.getTable().getObjectTableModel().getList().size() + pnlService.getTable().getObjectTableModel().getList().size());
        }

        public final ProgressDialog progressDialog;
        private int processed;
        private final PanelWithTable specPanel;
        private final PanelWithTable studyPanel;
        private final PanelWithTable servicePanel;

        /**
         * Checks the cancel flag before reporting. It publishes the count of rows finished before
         * the current one, then counts the current one, so the first row publishes 0. Returning
         * false makes doInBackground stop, and the row already written stays in the writer.
         */
        private boolean advance() {
            if (progressDialog.cancelled) {
                return false;
            }
            publish(processed);
            processed++;
            return true;
        }

        @Override
        protected Integer doInBackground() throws Exception {
            // count is the sheet row, starting at 2 for each section, and index is the 1-based
            // number written in the section's first column. Sections sit side by side: the first
            // argument is fixed per section (1 to 3, 5 to 7, 9 to 11) while count moves down one
            // per row.
            int count = 2;
            int index = 1;
            // The raw cast lets the model's list be read as TableRow, and each row is then cast to
            // PriceRow. A row of another type throws ClassCastException, which reaches done as an
            // ExecutionException.
            for (TableRow tableRow : (List<TableRow>) (List) specPanel.getTable().getObjectTableModel().getList()) {
                PriceList.PriceRow priceRow = (PriceList.PriceRow) tableRow;
                excelWriter.writeInteger(1, count, index);
                excelWriter.writeLabel(2, count, priceRow.getColumnValue(0).toString());
                excelWriter.writeLabel(3, count, ExaminationUtils2.formatCurrency(priceRow.price));
                count++;
                index++;
                if (!advance()) {
                    return null;
                }
            }
            count = 2;
            index = 1;
            for (TableRow tableRow : (List<TableRow>) (List) studyPanel.getTable().getObjectTableModel().getList()) {
                PriceList.PriceRow priceRow = (PriceList.PriceRow) tableRow;
                excelWriter.writeInteger(5, count, index);
                excelWriter.writeLabel(6, count, priceRow.getColumnValue(0).toString());
                excelWriter.writeLabel(7, count, ExaminationUtils2.formatCurrency(priceRow.price));
                count++;
                index++;
                if (!advance()) {
                    return null;
                }
            }
            count = 2;
            index = 1;
            for (TableRow tableRow : (List<TableRow>) (List) servicePanel.getTable().getObjectTableModel().getList()) {
                PriceList.PriceRow priceRow = (PriceList.PriceRow) tableRow;
                excelWriter.writeInteger(9, count, index);
                excelWriter.writeLabel(10, count, priceRow.getColumnValue(0).toString());
                excelWriter.writeLabel(11, count, ExaminationUtils2.formatCurrency(priceRow.price));
                count++;
                index++;
                if (!advance()) {
                    return null;
                }
            }
            // The result is always null; done calls get only to rethrow a failure from this
            // method.
            return null;
        }

        @Override
        protected void done() {
            // done runs on the event thread after doInBackground ends, whether by finishing,
            // cancelling or throwing.
            progressDialog.dispose();
            // A cancelled export shows a message and never reaches save, so the workbook is not
            // saved.
            if (progressDialog.cancelled) {
                SUtil.Msgbox(owner, "Операция прервана пользователем");
            } else {
                // get rethrows any exception from doInBackground wrapped in ExecutionException.
                // That case is logged, reported to the user and ends before saving.
                try {
                    get();
                } catch (ExecutionException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    SUtil.Msgbox(owner, "Ошибка при экспорте данных");
                    return;
                } catch (InterruptedException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                // Reached only when the task finished without cancel or error.
                excelWriter.save();
                int res = SUtil.Msgbox(owner, "Данные экспортированы в файл успешно. Открыть файл?", "Информация", 4, new String[]{"ОК", "Отмена"});
                if (res == 1) {
                    fileChooser.openInExcel(exportFile);
                }
            }
        }

        @Override
        protected void process(List<Integer> chunks) {
            for (Integer it : chunks) {
                progressDialog.setProgress(it);
            }
        }
    }
}

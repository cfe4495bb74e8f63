/*
 * Builds a price list workbook from a bundled template. export() loads sorted specialists, studies
 * and additional services, asks for a target file, opens an ExcelWriter over the template and
 * starts PriceExportWorker. In the background, the worker writes three blocks side by side,
 * publishes one progress step per item and protects the sheet at the end. On the event thread,
 * done() saves and offers to open the file unless the run was cancelled or failed. With current
 * prices the price cells are filled; otherwise they are written empty and unlocked, so prices can
 * still be typed into the protected sheet.
 */
package unnamed;

import examinations302.entities.AdditionalService;
import examinations302.entities.Specialist;
import examinations302.entities.Study;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;

import ru.medsoftpro.util.SUtil;

public class PriceExporter {

    private ExcelWriter writer;
    private final Dialog owner;
    private final ExcelFileHelper fileChooser;
    private File file;
    /**
     * Read by the worker to choose between filled and empty price cells. It is reset on every
     * export call.
     */
    private boolean withCurrentPrices = false;

    public PriceExporter(Dialog owner) {
        this.owner = owner;
        fileChooser = new ExcelFileHelper(owner);
    }

    /**
     * The three lists are loaded before the file dialog, so the database reads happen even when
     * the user then dismisses the chooser.
     */
    public final void export(boolean withCur) {
        this.withCurrentPrices = withCur;
        List<Specialist> specs = ExaminationDao.listSpecialistsSorted();
        List<Study> studies = ExaminationDao.listStudiesSorted();
        List<AdditionalService> services = ExaminationDao.listServicesSorted();
        // The two modes differ here only in the suggested file name.
        if (withCur) {
            file = fileChooser.chooseExcelFile("study_prices.xls");
        } else {
            file = fileChooser.chooseExcelFile("priceTemplate.xls");
        }
        // With no file chosen, nothing is written and no worker starts.
        if (file == null) {
            return;
        }
        URL resource = getClass().getResource("/examinations302/res/cost_template.xls");
        try {
            // Reads the bundled template and writes to the chosen file. An IOException is logged
            // and ends the export before any worker starts.
            writer = new ExcelWriter(owner, resource.openStream(), file);
        } catch (IOException ex) {
            Logger.getLogger(PriceExporter.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        writer.setSheet("Лист1");
        writer.setLeftFormat();
        // The worker is started before the progress dialog is shown, so writing runs while the
        // dialog is displayed.
        PriceExportWorker worker = new PriceExportWorker(specs, studies, services);
        worker.execute();
        worker.show();
    }

    final class PriceExportWorker extends SwingWorker {

        private final ProgressDialog progress;
        private int step;
        private final List<Specialist> specialists;
        private final List<Study> studies;
        private final List<AdditionalService> services;

        public PriceExportWorker(List<Specialist> specs, List<Study> studies, List<AdditionalService> services) {
            this.progress = new ProgressDialog(owner);
            this.specialists = specs;
            this.studies = studies;
            this.services = services;
            // Example: 5 specialists, 10 studies and 3 services give a total of 18, published as
            // steps 0 to 17.
            progress.startProgress(specs.size() + studies.size() + services.size());
        }

        public final void show() {
            progress.setVisible(true);
        }

        /**
         * Returns false once the dialog reports cancellation, which makes writeRows return early.
         * step is shared by all three loops, so progress rises continuously across the blocks.
         */
        private boolean advance() {
            if (!progress.cancelled) {
                publish(step);
                step++;
                return true;
            }
            return false;
        }

        /**
         * Each block restarts at row 2 and numbers its items from 1. Specialists use columns 1 to
         * 3, studies 5 to 7 and services 9 to 11, leaving columns 4 and 8 between the blocks.
         */
        private Integer writeRows() throws Exception {
            int row = 2;
            int index = 1;
            for (Specialist spec : specialists) {
                writer.writeInteger(1, row, index);
                writer.writeLabel(2, row, spec.getSpec());
                if (withCurrentPrices) {
                    writer.writeLabel(3, row, ExaminationUtils2.formatCurrency(spec.getCost()));
                } else {
                    // An empty label with an unlocked format. Once the sheet is protected below,
                    // these cells stay editable while the rest of the sheet is locked.
                    writer.writeFormattedLabel(3, row, "", createCellFormat(false));
                }
                row++;
                index++;
                if (!advance()) {
                    return null;
                }
            }
            row = 2;
            index = 1;
            for (Study study : studies) {
                writer.writeInteger(5, row, index);
                writer.writeLabel(6, row, study.getStudy());
                if (withCurrentPrices) {
                    writer.writeLabel(7, row, ExaminationUtils2.formatCurrency(study.getCost()));
                } else {
                    writer.writeFormattedLabel(7, row, "", createCellFormat(false));
                }
                row++;
                index++;
                if (!advance()) {
                    return null;
                }
            }
            row = 2;
            index = 1;
            for (AdditionalService service : services) {
                writer.writeInteger(9, row, index);
                writer.writeLabel(10, row, service.getServiceName());
                if (withCurrentPrices) {
                    writer.writeLabel(11, row, ExaminationUtils2.formatCurrency(service.getCost()));
                } else {
                    writer.writeFormattedLabel(11, row, "", createCellFormat(false));
                }
                row++;
                index++;
                if (!advance()) {
                    return null;
                }
            }
            // Reached only when all three loops finish. A cancelled run returns earlier without
            // protection, and done() does not save it.
            writer.sheet.getSettings().setProtected(true);
            return null;
        }

        /**
         * Builds a fresh format on each call: 10-point Times, left aligned, vertically centred,
         * thin border on all sides and unlocked. A WriteException is logged, and the partly set
         * format is still returned.
         */
        private WritableCellFormat createCellFormat(boolean overrideLock) {
            WritableFont font = new WritableFont(WritableFont.TIMES, 10, WritableFont.NO_BOLD);
            WritableCellFormat cellFormat = new WritableCellFormat(font);
            try {
                cellFormat.setAlignment(Alignment.LEFT);
                cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
                cellFormat.setLocked(false);
            } catch (WriteException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, getClass().getName(), ex);
            }
            return cellFormat;
        }

        @Override
        protected final void process(List chunks) {
            for (Integer value : (List<Integer>) chunks) {
                progress.setProgress(value);
            }
        }

        @Override
        protected final void done() {
            progress.dispose();
            // get() logs failures from writeRows before anything is saved; a failed export is not
            // saved.
            boolean failed = false;
            try {
                get();
            } catch (ExecutionException ex) {
                failed = true;
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                failed = true;
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Cancellation is checked first, so a cancelled run reports only that, even if get()
            // also failed. Only a run that is neither cancelled nor failed is saved.
            if (progress.cancelled) {
                SUtil.Msgbox(owner, "Операция прервана пользователем");
            } else if (failed) {
                SUtil.Msgbox(owner, "Ошибка при экспорте данных");
            } else {
                writer.save();
                int option = SUtil.Msgbox(owner, "Данные экспортированы в файл успешно. Открыть файл?", "Информация",
                        4, new String[]{"ОК", "Отмена"});
                // The file is opened only when Msgbox returns 1.
                if (option == 1) {
                    fileChooser.openInExcel(file);
                }
            }
        }

        @Override
        protected final Object doInBackground() throws Exception {
            return writeRows();
        }
    }
}

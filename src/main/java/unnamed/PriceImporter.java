/*
 * Imports prices from an Excel workbook read with jxl. importFile checks the first sheet's header
 * row and then starts an ImportWorker on a SwingWorker thread while a progress dialog is shown.
 * The worker reads three column blocks into a new PriceList, and only when it ends without error
 * or cancellation does it pass that list to the observer. A bad header shows a message and stops
 * the import; failures opening the file are only printed or logged.
 */
package unnamed;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

public final class PriceImporter {

//  Id   Специалист     Цена
//  1    Хирург          500 руб
//  2    Офтальмолог     250 руб 

    public PriceImporter(Window parent, InterformListener observer) {
        this.parent = parent;
        this.observer = observer;
    }
    final Window parent;
    final InterformListener observer;

    public final void importFile(File file) {

        Workbook workbook;
        try {
            workbook = Workbook.getWorkbook(file);

            Sheet sheet = workbook.getSheet(0);

            if (isInvalidHeader(sheet)) {
                SUtil.Msgbox(parent, "Неверный формат файла");
                return;
            }

            PriceList priceList = new PriceList();

            // The worker is started before the dialog is shown, so reading is already under way
            // whether or not showing the dialog returns at once.
            ImportWorker worker = new ImportWorker(sheet, priceList);
            worker.execute();
            worker.showProgress();


        } catch (BiffException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            Logger.getLogger(ExcelImportDialog2.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Returns true when the header row does not match the expected layout
    private static boolean isInvalidHeader(Sheet sheet) {
        // Row 0 must hold three blocks starting at columns 0, 4 and 8, each reading №, a name
        // heading, then Цена. For example, a sheet with Услуга in column 5 instead of Исследование
        // fails the second test.
        if (!(sheet.getCell(0, 0).getContents().equals("№")
                && sheet.getCell(4, 0).getContents().equals("№")
                && sheet.getCell(8, 0).getContents().equals("№"))) {
            return true;
        }
        if (!(sheet.getCell(1, 0).getContents().equals("Специалист")
                && sheet.getCell(5, 0).getContents().equals("Исследование")
                && sheet.getCell(9, 0).getContents().equals("Услуга"))) {
            return true;
        }
        if (!(sheet.getCell(2, 0).getContents().equals("Цена")
                && sheet.getCell(6, 0).getContents().equals("Цена")
                && sheet.getCell(10, 0).getContents().equals("Цена"))) {
            return true;
        }
        return false;
    }

    /**
     * doInBackground runs off the event thread. publish and process carry step numbers to the
     * progress dialog, and done runs back on the event thread to close it and report the outcome.
     */
    final class ImportWorker extends SwingWorker {

        public ImportWorker(Sheet sheet, PriceList priceExternal) {
            super();
            this.progressDialog = new ProgressDialog(parent);
            this.sheet = sheet;
            this.priceList = priceExternal;
        }
        private final ProgressDialog progressDialog;
        private final Sheet sheet;
        private final PriceList priceList;
        /**
         * Count of finished sections, published before it is incremented, so the dialog receives
         * 0, 1 and 2 across the three sections.
         */
        private int rowCount;

        public final void showProgress() {
            progressDialog.setVisible(true);
        }

        /**
         * Called only between sections, so a cancel takes effect after the current section has
         * been read.
         */
        private boolean advance() {
            if (progressDialog.cancelled) {
                return false;
            }
            publish(rowCount);
            rowCount++;
            return true;
        }

        /**
         * Reads names from column startX and prices from startX+1, from row startY down to the
         * first blank name cell or the sheet end. A price such as 1 400,50 руб. (no-break space)
         * becomes 1400.50, and text SUtil.isDouble rejects is stored as null. "руб." is stripped
         * before "руб" so no stray dot is left.
         */
        private void readSection(String type, int startX, int startY) {
            int row = startY;
            while (row < sheet.getRows()) {
                if (sheet.getCell(startX, row).getContents() == null || sheet.getCell(startX, row).getContents().isEmpty()) {
                    break;
                }
                String name = sheet.getCell(startX, row).getContents();

                String temp = sheet.getCell(startX + 1, row).getContents();
                temp = temp.replace("руб.", "").trim();
                temp = temp.replace("руб", "").trim();
                // Thousands are grouped with no-break spaces ("1 400 руб."); newer locale data
                // writes the sign "₽" instead of "руб.".
                temp = temp.replace("₽", "").replace("\u00a0", "").trim();
                // A decimal comma becomes a point so that Float.parseFloat accepts it.
                temp = temp.replace(",", ".");
                if (SUtil.isDouble(temp)) {
                    priceList.addPrice(type, name, Float.parseFloat(temp));
                } else {
                    priceList.addPrice(type, name, null);
                }
                row++;
            }
        }

        @Override
        protected final void process(List chunks) {
            for (Object object : chunks) {
                Integer progress = (Integer) object;
                progressDialog.setProgress(progress);
            }
        }

        @Override
        protected final void done() {

            // get rethrows any exception from doInBackground wrapped in ExecutionException; that
            // path closes the dialog and shows an error without reaching the observer.
            try {
                get();
            } catch (ExecutionException ex) {
                ex.getCause().printStackTrace();
                progressDialog.dispose();
                SUtil.Msgbox(parent, "Ошибка при импорте файла");
                return;
            } catch (InterruptedException ex) {
                ex.getCause().printStackTrace();
            }
            progressDialog.dispose();

            // On cancel the partly filled price list is dropped and the observer is not called.
            if (progressDialog.cancelled) {
                SUtil.Msgbox(parent, "Импорт прерван пользователем");
                return;
            }
            observer.action(priceList);
        }

        @Override
        protected final Object doInBackground() throws Exception {
            progressDialog.startProgress(4);

            readSection("sp", 1, 1);

            if (!advance()) {
                return null;
            }
            readSection("st", 5, 1);

            if (!advance()) {
                return null;
            }

            readSection("sr", 9, 1);

            if (!advance()) {
                return null;
            }

            return null;
        }
    }
}

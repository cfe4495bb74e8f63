/*
 * Wraps a JExcelAPI workbook copied from a template stream into a target file, and writes labels,
 * numbers and formulas into one chosen sheet using 1-based column and row numbers. Callers
 * construct it, pick a sheet with setSheet, choose a current format with one of the set...Format
 * methods, write cells, and finish with save. The public cellFormat field is shared state:
 * writeInteger and writeLabel use whatever format was set last, while the other write methods take
 * an explicit format. Write errors are logged and swallowed, so a failed cell does not stop later
 * writes.
 */
package unnamed;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.read.biff.BiffException;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import ru.medsoftpro.util.SOptionPane;

public class ExcelWriter {

    private Workbook workbook = null;
    private WritableWorkbook writableWorkbook = null;
    /**
     * Null until setSheet is called; every write method needs it set.
     */
    public WritableSheet sheet = null;
    /**
     * Current format for writeInteger and writeLabel. Each set...Format method replaces it with a
     * new object rather than changing the old one, so cells already written keep their own format.
     */
    public WritableCellFormat cellFormat = null;

    /**
     * Reads the template with Russian locale settings and opens a writable copy of it bound to
     * file; nothing reaches the disk until save. An IOException is logged, shown to the user and
     * rethrown, while a BiffException from an unreadable template is only logged. The initial
     * format is 10-point Times, centred, bottom-aligned, with thin borders on all sides.
     */
    public ExcelWriter(Window parent, InputStream inputStream, File file) throws IOException {
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("ru", "RU"));
        try {
            workbook = Workbook.getWorkbook(inputStream, ws);
            writableWorkbook = Workbook.createWorkbook(file, workbook);
        } catch (BiffException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
            SOptionPane.msgbox(parent, "Ошибка создание Excel файла");
            throw ex;
        }
        WritableFont TIMES = new WritableFont(WritableFont.TIMES, 10, WritableFont.NO_BOLD);
        cellFormat = new WritableCellFormat(TIMES);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.BOTTOM);

            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }

    /**
     * Left-aligned, vertically centred, 10-point Times with thin borders and no wrapping.
     */
    public final void setLeftFormat() {
        WritableFont TIMES = new WritableFont(WritableFont.TIMES, 10, WritableFont.NO_BOLD);
        cellFormat = new WritableCellFormat(TIMES);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }

    /**
     * Same as setLeftFormat but wraps long text inside the cell; the export switches to this
     * format for its data rows.
     */
    public final void setLeftWrapFormat() {
        WritableFont TIMES = new WritableFont(WritableFont.TIMES, 10, WritableFont.NO_BOLD);
        cellFormat = new WritableCellFormat(TIMES);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            cellFormat.setWrap(true);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }

    /**
     * Left-aligned and vertically centred with no borders; the font given to the constructor is
     * set once more here.
     */
    public final void setLeftFontFormat() {
        WritableFont TIMES = new WritableFont(WritableFont.TIMES, 10, WritableFont.NO_BOLD);
        cellFormat = new WritableCellFormat(TIMES);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            cellFormat.setFont(TIMES);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }

    /**
     * 8-point variant that is left-aligned, top-aligned, bordered and wrapping.
     */
    public final void setSmallWrapFormat() {
        WritableFont TIMES = new WritableFont(WritableFont.TIMES, 8, WritableFont.NO_BOLD);
        cellFormat = new WritableCellFormat(TIMES);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setVerticalAlignment(VerticalAlignment.TOP);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            cellFormat.setWrap(true);
        } catch (WriteException ex) {
            Logger.getLogger("H").log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }

    /**
     * Merges the rectangle between two 1-based corners; columns 1 to 3 on row 2 become jxl's 0 to
     * 2 on row 1, which is A2:C2.
     */
    public final void mergeCells(int startCol, int startRow, int endCol, int endRow) {
        try {
            sheet.mergeCells(startCol - 1, startRow - 1, endCol - 1, endRow - 1);
        } catch (WriteException ex) {
            Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Looks the sheet up by name in the writable copy; a name the workbook lacks leaves sheet
     * null.
     */
    public final void setSheet(String sheetName) {
        sheet = writableWorkbook.getSheet(sheetName);
    }

    /**
     * Writes a number in the current format. Both coordinates are 1-based, so (1, 11) is cell A11.
     * A null val fails on unboxing.
     */
    public final void writeInteger(int column, int row, Integer val) {
        jxl.write.Number number = new jxl.write.Number(column - 1, row - 1, val, cellFormat);
        try {
            sheet.addCell(number);
        } catch (RowsExceededException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }

    /**
     * Like writeInteger, but the format passed in is used instead of the shared field, which stays
     * unchanged.
     */
    public final void writeFloat(int column, int row, Float val, WritableCellFormat cellFormat) {
        jxl.write.Number number = new jxl.write.Number(column - 1, row - 1, val, cellFormat);
        try {
            sheet.addCell(number);
        } catch (RowsExceededException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }

    /**
     * Writes text in the current shared format; adding a cell where one already exists replaces
     * it, which is how template cells get overwritten.
     */
    public final void writeLabel(int column, int row, String val) {
        Label label = new Label(column - 1, row - 1, val, cellFormat);
        try {
            sheet.addCell(label);
        } catch (RowsExceededException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }

    /**
     * Writes text in the given format only, leaving the shared format as it is for later
     * writeLabel calls.
     */
    public final void writeFormattedLabel(int column, int row, String val, WritableCellFormat cellFormat) {
        Label label = new Label(column - 1, row - 1, val, cellFormat);
        try {
            sheet.addCell(label);
        } catch (RowsExceededException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }

    /**
     * val is a formula expression that jxl parses; coordinates are 1-based like the other write
     * methods.
     */
    public final void writeFormula(int column, int row, String val, WritableCellFormat cellFormat) {
        Formula formula = new Formula(column - 1, row - 1, val, cellFormat);
        try {
            sheet.addCell(formula);
        } catch (RowsExceededException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }

    /**
     * The copy must be written before it is closed; closing then releases the target file, and the
     * template workbook is closed after it. Errors are logged and not passed to the caller.
     */
    public final void save() {
        try {
            writableWorkbook.write();
            writableWorkbook.close();
            workbook.close();
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, this.getClass().getName(), ex);
        }
    }
}

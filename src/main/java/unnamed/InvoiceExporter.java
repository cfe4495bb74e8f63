/*
 * Fills a bundled invoice.xls template through jxl, saves it to a file the user picks and offers
 * to open it. exportInvoice does the whole job on the calling thread: optional title, supplier and
 * customer, one inserted and merged table row per item, then the total, an item-count line and the
 * amount in words. Positions below the table are derived from currentRow, so they follow the rows
 * inserted above them. writeCell takes 1-based coordinates while mergeRowCells passes 0-based ones
 * straight to jxl, and both helpers log jxl errors instead of throwing.
 */
package unnamed;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import ru.medsoftpro.util.SUtil;

public class InvoiceExporter {

    private ExcelWriter writer;
    private final Window parentWindow;
    private final ExcelFileHelper fileHelper;
    private File exportFile;
    private WritableSheet sheet;
    /**
     * 1-based number of the next item; item rows sit at 1-based row currentRow + 9, so the first
     * item lands on row 10. It starts at 1 and is only incremented.
     */
    private int currentRow = 1;

    public InvoiceExporter(Window parent) {
        this.parentWindow = parent;
        fileHelper = new ExcelFileHelper(parent);
    }
    
    /**
     * 
     * @param date - дата счета
     * @param numberInvoice - номер счета или null, если не указан
     * @param supplier - поставщик
     * @param customer - покупатель
     * @param invoiceItems - список наименований (услуг, работ)
     */
    public final void exportInvoice(Date date, String numberInvoice,
            String supplier, String customer,
            List<InvoiceItem> invoiceItems) {
        // выбор файла для сохранения
        exportFile = fileHelper.chooseExcelFile("invoice.xls");
        // A null file ends the export before the template is opened, so nothing is written.
        if (exportFile == null) return;

        // Создаем Excel-документ на основе шаблона
        URL url = getClass().getResource("/examinations302/res/invoice.xls");
        InputStream in;
        try {
            in = url.openStream();
            // The template stream and the target file go to ExcelWriter; an I/O failure is logged
            // and the export stops without any message to the user.
            writer = new ExcelWriter(parentWindow, in, exportFile);
        } catch (IOException ex) {
            Logger.getLogger(InvoiceExporter.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        // Every later write goes to the template sheet Лист1, taken from the writer's sheet field
        // after setSheet.
        writer.setSheet("Лист1");
        sheet = writer.sheet;
        
        // The title is written only when a number is given; otherwise row 2 of the template is
        // left untouched.
        if (numberInvoice != null) {
            StringBuilder hdr;
            String hdr2;

            hdr = new StringBuilder();
            hdr.append("Счет на оплату №");
            hdr.append(numberInvoice);
            hdr.append(
                    " от ");
            Date rd = date;
            hdr.append(ReportHelper.formatDateRussian(rd));
            hdr2 = hdr.toString();
            
            // Column 2, row 2, in bold 14-point SansSerif, e.g. Счет на оплату №15 от followed by
            // the date from formatDateRussian.
            writeCell(sheet, 2, 2, hdr2,
                    createCellFormat(new WritableFont(
                    WritableFont.createFont("SansSerif"), 14, WritableFont.BOLD),
                    Alignment.LEFT, false));
        }

        // поле поставщика
        writeCell(sheet, 12, 5, supplier,
                createCellFormat(Alignment.LEFT, false));

        // поле покупателя
        writeCell(sheet, 12, 7, customer,
                createCellFormat(Alignment.LEFT, false));
        
        int i = 0;
        float sum = 0;
        for (InvoiceItem item: invoiceItems) {
            String name = item.name; // наименование работы (услуги)
            int count = item.count; // количество
            String unit = item.unit; // единица измерения
            float price = item.price; // цена
            // Line total is the int count times the float price, e.g. 3 × 150.5 = 451.5.
            float total = count * price;

            // mergeRowCells works with 0-based rows, so currentRow + 8 is the same sheet row as
            // the 1-based currentRow + 9 used below; for the first item both mean row 10.
            // Inserting it first pushes the template rows under the table down by one.
            mergeRowCells(sheet, currentRow + 8);

            // номер по порядку
            writeCell(sheet, 2, currentRow + 9, Integer.toString(currentRow),
                    createCellFormat(Alignment.LEFT, true));
            
            // наименование работ (услуг)
            writeCell(sheet, 5, currentRow + 9, name,
                    createCellFormat(Alignment.LEFT, true));
            
            // количество
            writeCell(sheet, 37, currentRow + 9, Integer.toString(count),
                    createCellFormat(Alignment.RIGHT, true));
            
            // единица измерения
            writeCell(sheet, 45, currentRow + 9, unit,
                    createCellFormat(Alignment.RIGHT, true));

            // цена в руб за единицу
            writeCell(sheet, 53, currentRow + 9, ExaminationUtils2.formatCurrency(price),
                    createCellFormat(Alignment.RIGHT, true));

            // сумма по строке
            writeCell(sheet, 61, currentRow + 9, 
                    ExaminationUtils2.formatCurrency(total),
                    createCellFormat(Alignment.RIGHT, true));

            // следующая строка
            currentRow++;
            // Ends equal to the number of items and feeds the summary line.
            i++; // инкрементируем счетчик итераций

            // учитываем сумму счета
            sum += item.price * item.count;
        }

        // вставляем сумму всего счета после цикла перебора
        writeCell(sheet, 57, currentRow + 10, ExaminationUtils2.formatCurrency(sum),
                createCellFormat(Alignment.RIGHT, false));

        // сумма прописью строка #1
        StringBuilder s1 = new StringBuilder();
        // After the loop currentRow is items + 1, so the total above went to row items + 11, this
        // line to items + 15 and the words to items + 17; with 3 items that is rows 14, 18 and 20.
        s1.append("Всего наименований ");
        s1.append(Integer.toString(i));
        s1.append(" на сумму ");
        s1.append(ExaminationUtils2.formatCurrency(sum));

        String s2 = s1.toString(); // итоговая строка

        writeCell(sheet, 2, currentRow + 14, s2,
                createCellFormat(Alignment.LEFT, false));

        // сумма прописью строка #2
        String st1, st2, st3;
        // Float.toString can give exponent form such as 1.0E7; BigDecimal.toPlainString turns it
        // into plain digits (10000000) before the words are built.
        st1 = new BigDecimal(Float.toString(sum)).toPlainString();
        // оставляем не более двух знаков после точки
        int pos = st1.indexOf(".");
        // Truncates without rounding to at most two decimals: for 1234.5, pos is 4 and length 6,
        // so pos + 3 exceeds it and the string stays 1234.5; 1234.567 becomes 1234.56.
        if (pos != -1) {
            if (pos + 3 > st1.length()) {
                st1 = st1.substring(0, pos + 2);
            } else {
                st1 = st1.substring(0, pos + 3);
            }
        }
        AmountInWords amountInWords = new AmountInWords(st1);

        st1 = amountInWords.toWords();

        // Only the first character is upper-cased; a result of one character or less is written as
        // is.
        if (st1.length() > 1) {
            st2 = st1.substring(0, 1);
            st3 = st1.substring(1, st1.length());

            st2 = st2.toUpperCase();
            st1 = st2 + st3;
        }

        writeCell(sheet, 2, currentRow + 16, st1,
                createCellFormat(new WritableFont(
                WritableFont.createFont("SansSerif"), 10, WritableFont.BOLD),
                Alignment.LEFT, false));

        // The workbook is saved before the prompt, and a Msgbox result of 1 opens the saved file.
        writer.save();
        int result = SUtil.Msgbox(parentWindow,
                "Данные экспортированы в файл успешно. Открыть файл?",
                "Информация",
                4,
                new String[]{"ОК", "Отмена"});

        if (result == 1) {
            fileHelper.openInExcel(exportFile);
        }
    }
    
    /**
     * Вставляет строку и объединяет в ней ячейки по колонкам таблицы
     * @param row - номер строки, в которую нужно вставить новые ячейки
     */
    private static void mergeRowCells(WritableSheet sheet1, int row) {
        // вставляем строку:
        sheet1.insertRow(row);
        // The indexes here are 0-based jxl coordinates; the six ranges are 1-based columns 2–4,
        // 5–36, 37–44, 45–52, 53–60 and 61–68, whose first cells are the columns the item loop
        // writes to.
        try {
            // соединяем получившиеся ячейки:
            sheet1.mergeCells(1, row, 3, row);
            sheet1.mergeCells(4, row, 35, row);
            sheet1.mergeCells(36, row, 43, row);
            sheet1.mergeCells(44, row, 51, row);
            sheet1.mergeCells(52, row, 59, row);
            sheet1.mergeCells(60, row, 67, row);
        } catch (WriteException ex) {
            Logger.getLogger(InvoiceExporter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Subtracts one from column and row because jxl Label is 0-based: column 2, row 10 becomes
     * cell (1, 9). A write error is logged and the export goes on without that cell.
     */
    private void writeCell(WritableSheet sheet1, int column, int row,
            String val, WritableCellFormat cellFormat) {
        // создаем ячейку:
        Label lbl = new Label(column - 1, row - 1, val, cellFormat);

        // записываем ячейку в Excel-компонент:
        try {
            sheet1.addCell(lbl);
        } catch (RowsExceededException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, getClass().getName(), ex);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, getClass().getName(), ex);
        }
    }
    
    /**
     * Builds a new 10-point non-bold SansSerif font on each call, so every cell gets its own
     * format object.
     */
    private WritableCellFormat createCellFormat(Alignment align, boolean border) {
        // настройка шрифта:

        WritableFont font = new WritableFont(WritableFont.createFont(
                "SansSerif"), 10, WritableFont.NO_BOLD);

        return createCellFormat(font, align, border);
    }
    
    /**
     *
     * @param font - шрифт
     * @param align - выравнивание по горизонтали
     * @param border - если true, то добавить рамку
     */
    private WritableCellFormat createCellFormat(WritableFont font,
            Alignment align, boolean border) {
        // подготавливаем к вставке текста в файл Excel:
        WritableCellFormat cellForm = new WritableCellFormat(font);

        // Every format is vertically centred and wraps text; a jxl error while setting it is
        // logged and the partly set format is still returned.
        try {
            cellForm.setAlignment(align);
            cellForm.setVerticalAlignment(VerticalAlignment.CENTRE);

            if (border) {
                cellForm.setBorder(Border.ALL, BorderLineStyle.THIN);
            }
            cellForm.setWrap(true);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, getClass().getName(), ex);
        }
        
        return cellForm;
    }
    
    /**
     * Класс описывает элемент данных для экспорта.
     */
    public final static class InvoiceItem {
        final String name; // наименование работы (услуги)
        final String unit; // единица измерения
        final int count; // количество
        /**
         * The loop unboxes it into a float, so it must be non-null.
         */
        final Float price; // цена (кол-во * цена = сумма)

        public InvoiceItem(String name, int count, String unitName, Float price) {
            this.name = name;
            this.unit = unitName;
            this.count = count;
            this.price = price;
        }        
    }
}

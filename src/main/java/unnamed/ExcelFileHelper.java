/*
 * Asks the user for a target .xls file through a Swing save dialog and opens an existing file in
 * Excel. All message boxes go through SUtil.Msgbox on the window given at construction.
 * chooseExcelFile adds the extension when it is missing, refuses a path that isFileLocked reports
 * as held open, and asks before overwriting. ExcelFileFilter limits the dialog listing to
 * directories and .xls files. openInExcel starts the file through the Windows command shell.
 */
package unnamed;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import ru.medsoftpro.util.SUtil;

/**
 * Вспомогательный класс для работы с файлами Excel
 *
 */
public class ExcelFileHelper {

    /**
     * Parent for the file chooser and for every message box this helper shows.
     */
    private final Window owner;

    public ExcelFileHelper(Window owner) {
        this.owner = owner;
    }

    /**
     * Запрос имени файла Excel
     *
     * @param defaultName Имя файла по умолчанию, без пути
     * @return Выбранный пользователем файл, при отмене возвращается null
     */
    public File chooseExcelFile(String defaultName) {
        final String EXCEL_EXTENSION = "xls";
        final ExcelFileFilter excelFilter = new ExcelFileFilter(EXCEL_EXTENSION, "*." + EXCEL_EXTENSION + " - файлы Excel");

        JFileChooser chooser = new JFileChooser();
        // Only the Excel filter is offered, so the user cannot switch the listing to all files.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(excelFilter);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The dialog starts in the user's home directory with defaultName filled in, but the user
        // may still browse elsewhere.
        chooser.setSelectedFile(new File(System.getProperty("user.home"), defaultName));

        int option = chooser.showSaveDialog(owner);
        if (option == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            // The suffix test is case-sensitive, so "Report" becomes "Report.xls" while
            // "Report.XLS" becomes "Report.XLS.xls".
            if (!file.getName().endsWith("." + EXCEL_EXTENSION)) {
                file = new File(file.getPath() + "." + EXCEL_EXTENSION);
            }
            // The lock check runs on the final name, after the suffix is added, because that is
            // the file that would be written.
            if (isFileLocked(file)) {
                SUtil.Msgbox(owner,
                        "Сохранить файл под именем, совпадающим с именем открытого документа невозможно. Укажите другое имя или закройте другой документ.");
            } else {
                if (file.exists()) {
                    // Only a return of 1 from the message box returns the file; any other answer
                    // falls through to null, as a cancelled dialog or a locked file does.
                    if (1 == SUtil.Msgbox(owner, "Файл уже существует. Перезаписать?", "Внимание", 4, new String[]{"\u041e\u041a", "Отмена"})) {
                        return file;
                    }
                } else {
                    return file;
                }
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * Фильтр для файлов Excel
     */
    static final class ExcelFileFilter extends FileFilter {

        private String extension;
        private String description;

        ExcelFileFilter(String extension, String description) {
            this.extension = extension;
            this.description = description;
        }

        @Override
        public boolean accept(File file) {
            if (file != null) {
                if (file.isDirectory()) {
                    return true;
                }

                String ext = null;
                if (file != null) {
                    String s = file.getName();
                    int i = s.lastIndexOf('.');
                    // The dot must be neither the first nor the last character: "a.xls" yields
                    // "xls", while ".xls" and "a." yield no extension and are rejected below
                    // because extension is not empty.
                    if (i > 0 && i < s.length() - 1) {
                        ext = s.substring(i + 1).toLowerCase();
                    }
                }
                if (ext == null) {
                    if (extension.length() == 0) {
                        return true;
                    }
                    return false;
                }
                // The suffix was lowercased above, so names such as "A.XLS" are listed as well.
                return extension.equals(ext);
            }
            return false;
        }

        @Override
        public String getDescription() {
            return description;
        }
    }

    /**
     * Открыть файл в Excel
     * @param file Файл Excel
     */
    public void openInExcel(File file) {
        if (!file.exists()) {
            SUtil.Msgbox(owner, "Ошибка при запуске файла");
            return;
        }
        String filePath = file.getAbsolutePath();
        // The path is quoted so that spaces survive. Only a failure to start cmd raises the
        // IOException handled below; an error inside Excel is not reported here.
        String cmdString = "excel \"" + filePath + "\"";
        try {
            Runtime.getRuntime().exec("cmd /c start " + cmdString);
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            SUtil.Msgbox(owner, "Ошибка при запуске программы Microsoft Excel");
        }
    }

    private static boolean isFileLocked(final File file) {
        if (!file.exists()) {
            return false;
        }
        FileOutputStream fw;
        try {
            // Append mode writes nothing and keeps the existing content. If the file cannot be
            // opened for writing, for instance because another program holds it or it is
            // read-only, the FileNotFoundException is taken to mean locked.
            fw = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            return true;
        }
        try {
            fw.close();
        } catch (IOException ex) {
            Logger.getLogger(ExcelFileHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
}

/*
 * Lets the user pick an XML file through Swing dialogs and hands the register, loaded by id from
 * ExaminationDao, to XmlRegisterConverter for import or export. The save dialog fixes the
 * extension, refuses names the helper rejects and asks before overwriting. A null file from either
 * chooser means the user backed out, and nothing else happens. The frame passed to the constructor
 * parents every dialog and is handed on to the converter.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import ru.medsoftpro.util.SUtil;

/**
 * Класс для импорта реестра из внешнего файла и экспорта реестра во внешний файл
 */

public final class RegisterImportExport {
    
    private final JFrame parentFrame;
    
    public RegisterImportExport(JFrame parent) {
        this.parentFrame = parent;
    }
    
    private File chooseSaveFile(String defaultFileName) {
        final String extension = ".xml";
        // The filter gets the bare extension: substring(1,4) of ".xml" is "xml".
        ExcelFileHelper.ExcelFileFilter filter = new ExcelFileHelper.ExcelFileFilter(extension.substring(1,4),
                "*" + extension + "-файлы");
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Pre-fills the dialog with the default name inside the user's home directory, e.g.
        // export.xml there.
        chooser.setSelectedFile(
                new File(System.getProperty("user.home"), defaultFileName));
        int btn = chooser.showSaveDialog(this.parentFrame);
        if (btn == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            String fileName = file.getName();
            // Appends the extension to the full path when the name lacks it: "report" becomes
            // "report.xml", and "report.txt" becomes "report.txt.xml".
            if (!fileName.endsWith(extension)) {
                fileName = file.getPath() + extension;
                file = new File(fileName);
            }
            // When the helper rejects the file, the user is told so and control falls through to
            // return null, so nothing is written.
            if (ExaminationUtils2.cannotCreateFile(file)) {
                SUtil.Msgbox(this.parentFrame, "Сохранить файл под именем, "
                    + "совпадающим с именем открытого документа невозможно. Укажите другое имя или "
                    + "закройте другой документ.");
            } else {
                if (file.exists()) {
                    int answer = SUtil.Msgbox(this.parentFrame,
                        "Файл уже существует. Перезаписать?",
                        "Внимание",
                        4,
                        new String[]{"ОК", "Отмена"});
                    // Any answer other than 1 drops the choice, so the method returns null and the
                    // existing file is left alone.
                    if (answer != 1) {
                        file = null;
                    }
                }
                return file;
            }
        }
        return null;
    }
    
    private File chooseOpenFile() {
        final String extension = ".xml";
        ExcelFileHelper.ExcelFileFilter filter = new ExcelFileHelper.ExcelFileFilter(extension.substring(1,4),
                "*" + extension + " - файлы");
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Points the chooser at the user's home directory.
        chooser.setSelectedFile(
                new File(System.getProperty("user.home")));
        int btn = chooser.showOpenDialog(this.parentFrame);
        if (btn == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }
    
    /**
     * Выполняет импорт списка из xml-файла
     * @param idRegister идентификатор существующего реестра в базе данных
     */
    public final boolean importRegister(Integer idRegister) {
        // The register is loaded before the dialog opens, so the lookup happens even if the user
        // then cancels.
        RegisterExaminations register = ExaminationDao.findRegisterExaminationsById(idRegister);
        File inputFile = chooseOpenFile();
        if (inputFile != null) {
            XmlRegisterConverter converter = new XmlRegisterConverter(parentFrame);
            // True means the import was started; the worker reports success, failure or
            // cancellation in its own message later.
            return converter.importFromFile(register, inputFile);
        }
        return false;
    }
    
    /**
     * Выполняет экспорт списка в xml-файл
     * @param idRegister идентификатор существующего реестра в базе данных
     */
    public final void exportRegister(Integer idRegister) {
        RegisterExaminations register = ExaminationDao.findRegisterExaminationsById(idRegister);
        File outFile = chooseSaveFile("export.xml");
        if (outFile != null) {
            XmlRegisterConverter converter = new XmlRegisterConverter(parentFrame);
            converter.exportToFile(parentFrame, outFile, register);
        }
    }
    
}

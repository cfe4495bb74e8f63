/*
 * Imports patient records from the first sheet of an Excel 1997-2003 workbook into the database
 * through a modal dialog. The file button picks a workbook, remembers its folder, validates the
 * sheet and starts an ImportWorker. The worker reads each row from startRow up to the first blank
 * row on a background thread and passes it to importRow. importRow validates the row, skips
 * patients already stored with the same surname, name and birth date, and otherwise saves a new
 * Person in its own transaction. The dialog fields startRow, rowCounter and importedCount are
 * shared by the button handler, the worker and the final summary in done().
 */
package unnamed;

import examinations302.entities.Person;
import examinations302.utilities.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.util.SUtil;

/**
 * Окно импорта данных пациентов из файла Excel, формат 1997-2003
 */
public class ExcelImportDialog extends javax.swing.JDialog {

    /**
     * Set to 0 or 1 by the header checkbox listener and read both by sheet validation and by the
     * worker loop, so it must be chosen before the file button is pressed.
     */
    private int startRow = 0; // номер строки с которой идет импорт (0-начало)
    /**
     * importRow reads cell indices 0 (surname) through 14 (phone), so the row lists built from
     * this value must hold at least fifteen cells.
     */
    public static int columnCount = 15; // число обрабатываемых столбцов 
    /**
     * Incremented once per row at the start of importRow, whether or not the row is valid; it is
     * the "of" total in the summary and the base of row numbers in log messages.
     */
    private int rowCounter = 0; // чмсло обработанных строк
    /**
     * Incremented only after a row's transaction commits, so it counts persons actually saved.
     */
    private int importedCount = 0; // число импортированных строк

    public ExcelImportDialog(java.awt.Frame parent) {
        super(parent, true);//modality
        initComponents();
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Runs the row loop off the event thread and publishes row positions so that process can move
     * the progress dialog; done reports the outcome.
     */
    final class ImportWorker extends SwingWorker<Void, Integer> {

        final ProgressDialog progress = new ProgressDialog(ExcelImportDialog.this); // Диалог прогресса
        /**
         * Counts publications from 0; the first publish happens before the loop, so after n
         * imported rows it holds n+1.
         */
        private int rowIndex;
        private final Sheet sheet;

        public ImportWorker(Sheet aSheet) {
            super();
            sheet = aSheet;
        }

        /**
         * Публикует обрабатываемую строку внутреннему обработчику SwingWorker
         *
         * @return false, если импорт прерван пользователем
         */
        private boolean publishNextRow() {
            // Cancellation is checked only between rows, so a row already inside importRow is
            // finished and saved before the loop stops.
            if (progress.cancelled) {
                return false;
            } else {
                publish(rowIndex); // передает номер строки в process для обновления диалога прогресса
                rowIndex++;
            }
            return true;
        }

        @Override
        protected void process(List<Integer> chunks) {
            // Several published indices may arrive in one batch; applying them in order leaves the
            // bar on the latest.
            for (Integer h : chunks) {
                progress.setProgress(h);
            }
        }

        @Override
        protected void done() {
            // get rethrows any exception from doInBackground. Either way the progress dialog is
            // then closed and the counters reached so far are shown; a failure says so.
            try {
                get();
            } catch (ExecutionException ex) {
                // A failure inside doInBackground arrives wrapped here; the counters still report
                // the rows saved before it, since each row commits separately.
                ex.getCause().printStackTrace();
                progress.dispose();
                SUtil.Msgbox(ExcelImportDialog.this, "Перенос данных прерван из-за ошибки. "
                        + "Количество перенесенных записей: " + Integer.toString(importedCount) + " из " + Integer.toString(rowCounter));
                return;
            } catch (InterruptedException ex) {
                ex.getCause().printStackTrace();
            }
            progress.dispose();
            // This is the same flag publishNextRow checks; when it is set, the loop broke early
            // and no counts are shown.
            if (progress.cancelled) {
                SUtil.Msgbox(ExcelImportDialog.this, "Импорт прерван пользователем");
            } else {
                SUtil.Msgbox(ExcelImportDialog.this, "Перенос данных завершен. "
                        + "Количество перенесенных записей: " + Integer.toString(importedCount) + " из " + Integer.toString(rowCounter));
            }
        }

        @Override
        protected Void doInBackground() throws Exception {
            // The initial publish sends 0, so a cancel made before any work skips the import
            // entirely.
            if (publishNextRow()) {
                final int lastRow = ExaminationUtils2.findFirstBlankRow(sheet);
                // Example: with the first blank row at 10 and startRow 0, rows 0 to 9 are imported
                // and indices 0 to 10 are published, eleven steps matching lastRow + 1; with
                // startRow 1 only ten are published.
                progress.startProgress(lastRow + 1);

                List<Cell> row;
                for (int sheetRow = startRow; sheetRow < lastRow; sheetRow++) {
                    row = new ArrayList();
                    for (int col = 0; col < columnCount; col++) {
                        // jxl's getCell takes the column first, then the row.
                        row.add(sheet.getCell(col, sheetRow));
                    }
                    importRow(row);

                    // Publishing after importRow means the bar advances only once a row has been
                    // fully handled.
                    if (!publishNextRow()) {
                        break;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Загрузка и проверка одного рядка данных
     *
     * @param row ячейки строки листа Excel
     */
    private void importRow(List<Cell> row) {
        rowCounter++;
        String msg;
        msg = ExaminationDao.validateRow(row);
        if (msg != null) {
            // rowCounter counts rows from 1 beginning at startRow; when the header row is skipped,
            // the sheet's own row number is one higher, e.g. the first data row is logged as row
            // 2.
            int rowNum = rowCounter;
            if (skipHeaderCheckBox.isSelected()) {
                rowNum++;
            }
            logPanel.appendText("Неверный формат строки "
                    + " " + Integer.toString(rowNum) + ": " + msg + ". Строка не импортирована.<br/>");
            return;
        }
        Person personRecord;
        String surnameCell = row.get(0).getContents();
        String nameCell = row.get(1).getContents();
        // The birth date is read once and used both for the duplicate check and for the stored
        // record.
        Date dateBirth = ExaminationDao.readDateCell(row.get(4));
        final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

        // The duplicate check uses the raw cell text of surname and name, before the truncation
        // and capitalization applied when saving.
        if (ExaminationDao.existsPersonByNameAndBirth(surnameCell, nameCell, dateBirth)) {
            logPanel.appendText("Пациент: " + surnameCell + " " + nameCell + ", "
                    + df.format(dateBirth) + "г.р. уже есть в базе данных. Строка не импортирована.<br/>");
            return;
        }

        personRecord = new Person(); // создаем новую запись
        // Each value is cut to the length given in its call before storing; names are capitalized
        // after being truncated.
        personRecord.setSurname(ExaminationDao.capitalize(ExaminationDao.truncate(surnameCell, 30)));
        personRecord.setName(ExaminationDao.capitalize(ExaminationDao.truncate(nameCell, 30)));
        personRecord.setPatronymic(ExaminationDao.capitalize(ExaminationDao.truncate(row.get(2).getContents(), 30)));
        // resolveSex receives the dialog and the record being built in addition to the cell text.
        personRecord.setSex(ExaminationDao.resolveSex(ExcelImportDialog.this, row.get(3).getContents(), personRecord));
        personRecord.setDateBirth(dateBirth);
        personRecord.setRegion(ExaminationDao.truncate(row.get(5).getContents(), 50));
        personRecord.setDistrict(ExaminationDao.truncate(row.get(6).getContents(), 50));
        personRecord.setVillage(ExaminationDao.truncate(row.get(7).getContents(), 50));;
        personRecord.setStreet(ExaminationDao.truncate(row.get(8).getContents(), 50));
        personRecord.setHouse(ExaminationDao.truncate(row.get(9).getContents(), 5));
        personRecord.setFlat(ExaminationDao.truncate(row.get(10).getContents(), 5));
        personRecord.setPolis(ExaminationDao.truncate(row.get(11).getContents(), 30));
        personRecord.setPassportSer(ExaminationDao.truncate(row.get(12).getContents(), 5));
        personRecord.setPassportNum(ExaminationDao.truncate(row.get(13).getContents(), 15));
        personRecord.setPhone(ExaminationDao.truncate(row.get(14).getContents(), 30));

        // Every row gets its own session and transaction, so rows committed before a later failure
        // stay in the database.
        Session session = HibernateUtil.openSession();
        Transaction t = session.beginTransaction();
        session.save(personRecord);
        // flush runs only when LicenseChecker reports a license; the commit follows in both cases.
        if (new LicenseChecker().isLicensed()) {
            session.flush();
        }
        t.commit();
        importedCount++;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents

        infoLabel = new javax.swing.JLabel();
        chooseFileButton = new javax.swing.JButton();
        logPanel = new unnamed.HtmlTextPanel();
        exitButton = new javax.swing.JButton();
        titleLabel = new javax.swing.JLabel();
        skipHeaderCheckBox = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(905, 685));
        setPreferredSize(new java.awt.Dimension(905, 685));
        // AbsoluteLayout places each component by the x, y, width and height given when it is
        // added; -1 keeps the preferred size in that dimension.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        infoLabel.setText("<html>"
           + "Импорт данных производится из файла Excel, формат файла 1997-2003<br/><br/> "
           + "Расположение данных в файле по столбцам<br/>  \n"
           + "1.Фамилия 2.Имя 3.Отчество 4.Пол 5.Дата рождения 6.Регион 7.Район 8.Населенный пункт 9.Улица 10.Дом 11.Квартира 12.Полис 13.Серия паспорта 14.Номер паспорта 15.Телефон<br/> <br/> \n"
           + "Столбец <b>Пол</b> - пол кодируется значениями: мужской/женский, муж/жен, м/ж, 0/1<br/> \n"
           + "Столбец <b>Дата рождения</>  - формат данных: \"дд.мм.гггг\" или \"дд/мм/гггг\", например \"12.12.1987\"<br/> <br/>\n"
           + "Данные в файле Excel начинаются с первой строки, название столбцов в первую строку вносить не надо\n<br/> \n"
           + "Перед внесением в базу программа проверяет фамилию, имя, дату рождения, если лицо с такими данными уже есть в базе, "
           + "то повторно программой оно не вносится\n"
           + "<html>");
        getContentPane().add(infoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 870, 180));

        chooseFileButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        chooseFileButton.setText("Выбрать файл и начать импорт");
        chooseFileButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The chooser opens in the folder saved by the previous import, stored under this
                // class name, with an empty default the first time.
                File selectedFile = ExaminationDao.chooseExcelFile(ExcelImportDialog.this, PreferenceStore.getStringOrDefault(ExcelImportDialog.this.getClass().getName(), "PATH_TO_IMPORT_EXCEL", ""));
                if (selectedFile == null) {
                    return;
                } else {
                    // Only the parent folder is stored, so the next chooser reopens where this
                    // file was found.
                    PreferenceStore.putString(ExcelImportDialog.this.getClass().getName(), "PATH_TO_IMPORT_EXCEL", selectedFile.getParent());
                }
                Workbook l_workbook;
                try {
                    // A file that is not a readable 1997-2003 workbook fails here, and the handler
                    // returns without starting an import.
                    l_workbook = Workbook.getWorkbook(selectedFile);
                } catch (BiffException ex) {
                    ex.printStackTrace();
                    return;
                } catch (IOException ex) {
                    Logger.getLogger(ExcelImportDialog.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                // Only the first sheet of the workbook is imported.
                Sheet mainSheet = l_workbook.getSheet(0);

                String msg;
                // Validation uses the current startRow and columnCount, the same values the worker
                // will use, and a non-null message stops the import before anything is saved.
                msg = ExaminationDao.validateSheet(startRow, mainSheet, columnCount);
                if (msg != null) {
                    SUtil.Msgbox(ExcelImportDialog.this, msg);
                    return;
                }
                // The counters and the log are reset just before a new worker starts, because they
                // are dialog fields that persist from one import to the next.
                rowCounter = 0;
                importedCount = 0; //сбрасываем начальные числовые счетчики
                logPanel.setText("");
                final ImportWorker worker = new ImportWorker(mainSheet);
                worker.execute();
                // The worker is started first, so the import is already running when its progress
                // dialog is shown; done disposes that dialog.
                worker.progress.setVisible(true);
            }
        });
        getContentPane().add(chooseFileButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 230, 300, -1));

        getContentPane().add(logPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 260, 870, 340));

        exitButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        exitButton.setText("Выход");
        exitButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        getContentPane().add(exitButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(660, 610, 220, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 16));
        titleLabel.setText("Импорт данных");
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 0, 130, 30));

        skipHeaderCheckBox.setFont(new java.awt.Font("Tahoma", 0, 12));
        skipHeaderCheckBox.setText("Начинать проверку и импорт со второй строки (оставить названия столбцов)");
        skipHeaderCheckBox.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                // Selected means row 0 holds column names and is skipped by both validation and
                // import.
                if (skipHeaderCheckBox.isSelected()) {
                    startRow = 1;
                } else {
                    startRow = 0;
                }
            }
        });
        getContentPane().add(skipHeaderCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(350, 230, -1, -1));

    }//GEN-END:initComponents
    private javax.swing.JButton chooseFileButton;
    private javax.swing.JButton exitButton;
    private javax.swing.JCheckBox skipHeaderCheckBox;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel infoLabel;
    private HtmlTextPanel logPanel;
    // End of variables declaration//GEN-END:variables

}

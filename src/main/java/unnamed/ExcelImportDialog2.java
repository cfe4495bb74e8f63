/*
 * A two-page modal wizard that imports a list of people from the first sheet of an Excel workbook
 * into a chosen register. On the first page the user picks a file, and the dialog checks the
 * sheet's shape and then runs ImportWorker, a SwingWorker that validates every row off the event
 * thread and writes each row's errors to logPanel. The Next button is enabled only when every
 * checked row passed. The second page shows the target company and register, lets the user pick
 * another register, and passes the workbook, register, factor parser and start row to
 * PersonImporter. A check must run before import, because only the check button's handler sets
 * workbook and rowChecker.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.RegisterExaminations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;

public class ExcelImportDialog2 extends javax.swing.JDialog {
  /**
   * Number of columns read from each row, index 0 to 17; the row loop relies on index 15 holding
   * factors and index 16 the department, and the same count is passed to validateSheet.
   */
  public static int columnCount = 18; // количество используемых столбцов
  /**
   * Created fresh on every check and then reused by the import page, so the import uses the parser
   * from the last check.
   */
  private FactorParser rowChecker;
  private Company company;
  /**
   * Stays null until a file is chosen; the check button does nothing while it is null.
   */
  private File importFile = null;
  /**
   * Opened by the check handler and handed to PersonImporter; it is still null if no check has
   * run.
   */
  private Workbook workbook;
  public RegisterExaminations register;
  /**
   * Either 0 or 1, driven by the checkbox; 1 skips a header row in both the check and the import.
   */
  private int startRow = 0;
  /**
   * Reset in showFor and set to true only when the user picks another register with the edit
   * button.
   */
  public boolean dataChanged;
  /**
   * Both counters are reset before each check, incremented on the worker thread and compared in
   * done() to decide whether import is allowed.
   */
  private int totalRows = 0;
  private int validRows = 0;

  /**
   * The dialog opens on the check page: the import page and back button are hidden and Next stays
   * disabled until a check passes.
   */
  public ExcelImportDialog2(java.awt.Frame parent) {
    super(parent, true);
    initComponents();
    this.setLocationRelativeTo(parent);
    //sets visible components
    backButton.setVisible(false);
    importPage.setVisible(false);
    nextButton.setEnabled(false);
  }

  /**
   * Fields are set before updateHeader reads them; because the dialog is modal, setVisible blocks
   * until it closes, after which callers can read register and dataChanged.
   */
  public final void showFor(Company company, RegisterExaminations register) {
    this.register = register;
    this.company = company;
    this.dataChanged = false;
    updateHeader();
    this.setVisible(true);
  }

  //Проверка строк листа в цикле в фоновом потоке SwingWorker
  final class ImportWorker extends SwingWorker<Object, Integer> {

    /**
     * Publishes one progress tick, takes the first blank row as the end of data, then for each row
     * from startRow reads columnCount cells and merges the row validation, factor and department
     * checks into one message, stopping early if the user cancels.
     */
    @Override
    protected final Object doInBackground() throws Exception {
      if (processNextRow() == false) {
        return null;
      }
      // One tick is published before the loop and one per row, so with startRow 0 and max_rows 10
      // the indices 0 to 10 are published, which matches the range of max_rows + 1.
      int max_rows = ExaminationUtils2.findFirstBlankRow(sheet);
      checker.startProgress(max_rows + 1);
      for (int row = startRow; row < max_rows; row++) {
        List<Cell> columns = new ArrayList(); //создаем лист ячеек
        for (int column = 0; column < columnCount; column++) { //читаем из каждой ячейки данные в строке
          Cell cell = this.sheet.getCell(column, row);
          columns.add(cell); //записываем ячейки в лист для последующей обработки
        }
        // Counts every checked row, with or without errors; it also gives the row number used in
        // the log.
        totalRows++;
        String validationError = ExaminationDao.validateRow(columns);
        // An empty parse result with no unknown codes means the factor cell is blank; unknown
        // codes are reported whether or not some factors parsed.
        List<?> factors = rowChecker.parseFactors(columns.get(15).getContents());
        String factorsCheck;
        if (factors.isEmpty()) {
          String isCode = buildErrorMessage(rowChecker.findUnknownCodes(columns.get(15).getContents()));
          if (isCode.isEmpty()) {
            factorsCheck = "столбец 16.Факторы - в строке отсутствуют факторы";
          } else {
            factorsCheck = "столбец 16.Факторы - " + isCode;
          }
        } else {
          String isCode = buildErrorMessage(rowChecker.findUnknownCodes(columns.get(15).getContents()));
          if (isCode.isEmpty()) {
            factorsCheck = "";
          } else {
            factorsCheck = "столбец 16.Факторы - " + isCode;
          }
        }
        // An empty string is turned into null so the join below skips this part.
        if (factorsCheck.isEmpty()) {
          factorsCheck = null;
        }
        String structureCheck;
        StringBuilder checkMessage = new StringBuilder();
        String delimiter = "; ";
        // A department cell that is blank or only whitespace is an error.
        if (columns.get(16).getContents().trim().isEmpty()) {
          checkMessage.append("столбец 17.Подразделение - не внесены данные").append(delimiter);
        }
        structureCheck = checkMessage.toString();
        // Drops the trailing delimiter, so "X; " becomes "X".
        if (structureCheck.trim().isEmpty()) {
          structureCheck = null;
        } else if (structureCheck.endsWith(delimiter)) {
          structureCheck = structureCheck.substring(0, structureCheck.length() - delimiter.length());
        }
        // Joins up to three parts with "; "; a validation error "X" plus a missing department
        // gives "X; столбец 17.Подразделение - не внесены данные".
        String errorMsg = null;
        StringBuilder errorMessage = new StringBuilder();
        if (validationError != null) {
          errorMessage.append(validationError).append(delimiter);
        }
        if (factorsCheck != null) {
          errorMessage.append(factorsCheck).append(delimiter);
        }
        if (structureCheck != null) {
          errorMessage.append(structureCheck).append(delimiter);
        }
        errorMsg = errorMessage.toString();
        if (errorMsg.trim().isEmpty()) {
          errorMsg = null;
        } else if (errorMsg.endsWith(delimiter)) {
          errorMsg = errorMsg.substring(0, errorMsg.length() - delimiter.length());
        }

        if (errorMsg == null || errorMsg.isEmpty()) {
          validRows++;
        } else {
          // totalRows is the 1-based count of checked rows; when the first sheet row is skipped,
          // adding 1 makes the number match the spreadsheet, e.g. the third checked row is sheet
          // row 4.
          int rowNum = totalRows;
          if (startFromSecondRowBox.isSelected()) {
            rowNum += 1;
          }
          logPanel.appendText("<b>Строка  " + Integer.toString(rowNum) + "</b>: " + errorMsg + "<br/>");
        }
        // Cancellation is checked after every row; returning null ends the loop, and done() then
        // reports the cancel.
        if (processNextRow() == false) {
          return null;
        }
      }
      return null;
    }

    /**
     * Publishes the current tick index and advances it, or returns false without publishing once
     * the progress dialog reports a cancel.
     */
    private boolean processNextRow() {
      if (checker.cancelled == true) {
        return false;
      }
      super.publish(this.rowIndex);
      this.rowIndex++;
      return true;
    }

    @Override
    protected final void process(List<Integer> chunks) {
      for (int x : chunks) {
        checker.setProgress(x);
      }
    }

    /**
     * Runs on the event thread after the background work ends; get() rethrows a failure from
     * doInBackground as ExecutionException, which closes the progress dialog and shows the cause
     * without a summary.
     */
    @Override
    protected final void done() {
      try {
        get();
      } catch (ExecutionException ex) {
        ex.getCause().printStackTrace();
        checker.dispose();
        SUtil.Msgbox(ExcelImportDialog2.this, "Ошибка при проверке файла: " + ex.getCause());
        return;
      } catch (InterruptedException ex) {
        ex.getCause().printStackTrace();
      }
      checker.dispose();
      // A cancel leaves Next unchanged, so a previously disabled button stays disabled.
      if (checker.cancelled) {
        SUtil.Msgbox(ExcelImportDialog2.this, "Проверка прервана пользователем");
        return;
      }
      String cap = "Проверка данных завершена. Количество правильных строк: " + Integer
                                                                                     .toString(
                                                                                              validRows) + " из " + Integer
                                                                                                                        .toString(
                                                                                                                                 totalRows);
      // Import is allowed only when every checked row passed; otherwise the user must fix the file
      // and check it again.
      if (totalRows == validRows) {
        SUtil.Msgbox(ExcelImportDialog2.this, cap + ". Для осуществления импорта нажмите кнопку 'Далее >>'");
        nextButton.setEnabled(true);
      } else {
        SUtil.Msgbox(ExcelImportDialog2.this,
                     cap + ". Импорт невозможен без исправления ошибок в файле ");
      }
    }

    /**
     * Owned by this dialog and shown by the check handler after the worker is started.
     */
    final ProgressDialog checker;
    /**
     * Starts at 0 and counts published ticks, not sheet rows.
     */
    private int rowIndex;
    private final Sheet sheet;

    public ImportWorker(Sheet sheet) {
      super();
      checker = new ProgressDialog(ExcelImportDialog2.this);
      this.sheet = sheet;
    }
  }

  /**
   * Joins the codes with ", " and adds a prefix; an empty list gives "", which callers treat as no
   * error, while ["1.2", "9.9"] gives "ошибка в пунктах: 1.2, 9.9".
   */
  private static String buildErrorMessage(List<String> lst) {
    StringBuilder checkMessage = new StringBuilder();
    String delimiter = ", ";
    for (String s : lst) {
      checkMessage.append(s).append(delimiter);
    }
    String errorMsg = checkMessage.toString();
    if (errorMsg.endsWith(delimiter)) {
      errorMsg = errorMsg.substring(0, errorMsg.length() - delimiter.length());
    }
    return errorMsg.isEmpty() ? "" : "ошибка в пунктах: " + errorMsg;
  }

  /**
   * With a register the import is enabled, and a null register name is shown as a preliminary
   * examination; with only a company a warning is shown and the import button keeps its state;
   * with neither the import is disabled.
   */
  private void updateHeader() {
    String o;
    if (register != null) {
      o = "<b>Организация:</b> " + register.getCompany().getCompanyName() + ".";
      if (register.getRegisterName() != null) {
        o += " <b>Название списка:</b> " + register.getRegisterName();
        importButton.setEnabled(true);
      } else {
        o += " <b>Название списка:</b> Предварительный медосмотр";
        importButton.setEnabled(true);
      }
    } else if (company != null) {
      o = "<b>Организация:</b> " + company.getCompanyName() + ".";
      o += " <b>Название списка:</b><font color='red'> Не выбран список</font>";
    } else {
      o = "<font color='red'>Не выбрана организация</font>";
      importButton.setEnabled(false);
    }
    listPanel.setText(o);
  }

  private JLabel titleLabel;
  private JButton nextButton;
  private JButton backButton;
  private JPanel checkPage;
  private JPanel importPage;
  private JLabel instructionLabel;
  private JButton chooseFileButton;
  private JButton checkFileButton;
  private HtmlTextPanel logPanel;
  private JTextField checkFileField;
  private JCheckBox startFromSecondRowBox;
  private HtmlTextPanel listPanel;
  private JButton editButton;
  private JButton importButton;
  private HtmlTextPanel previewPanel;
  private JTextField fileNameField;
  private JLabel fileLabel;
  private JLabel targetListLabel;

  /**
   * Both pages are placed at the same bounds, (10, 40, 870, 560), so only visibility decides which
   * one shows.
   */
  private void initComponents() {
    nextButton = new JButton();
    titleLabel = new JLabel();
    checkPage = new JPanel();
    instructionLabel = new JLabel();
    chooseFileButton = new JButton();
    checkFileButton = new JButton();
    logPanel = new HtmlTextPanel();
    checkFileField = new JTextField();
    startFromSecondRowBox = new JCheckBox();
    importPage = new JPanel();
    listPanel = new HtmlTextPanel();
    editButton = new JButton();
    importButton = new JButton();
    previewPanel = new HtmlTextPanel();
    fileNameField = new JTextField();
    fileLabel = new JLabel();
    targetListLabel = new JLabel();
    backButton = new JButton();
    // 2 is the DISPOSE_ON_CLOSE constant, so closing the window disposes the dialog.
    setDefaultCloseOperation(2);
    setMinimumSize(new Dimension(905, 685));
    setPreferredSize(new Dimension(905, 685));
    getContentPane().setLayout(new AbsoluteLayout());
    nextButton.setFont(new Font("Tahoma", 0, 12));
    nextButton.setText("Далее >>");
    nextButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // On the check page Next moves to the import page and becomes "Готово"; on the import page
        // it closes the dialog.
        if (checkPage.isVisible()) {
          checkPage.setVisible(false);
          importPage.setVisible(true);
          backButton.setVisible(true);
          nextButton.setText("Готово");
        } else if (importPage.isVisible()) {
          //закрытие
          dispose();
        }
      }
    });
    getContentPane().add(nextButton, new AbsoluteConstraints(660, 610, 220, -1));
    titleLabel.setFont(new Font("Tahoma", 0, 16));
    titleLabel.setText("Импорт списка");
    getContentPane().add(titleLabel, new AbsoluteConstraints(10, 0, 130, 30));
    checkPage.setLayout(new AbsoluteLayout());
    instructionLabel.setFont(new Font("Tahoma", 0, 12));
    instructionLabel.setText(
                            "<html>Импорт списка производится из файла Excel, формат файла 1997-2003. Импорт производится с <b>первого</b> листа файла<br/><br/> Расположение данных в файле по столбцам<br/>   1.Фамилия 2.Имя 3.Отчество 4.Пол 5.Дата рождения 6.Регион 7.Район 8.Населенный пункт 9.Улица 10.Дом 11.Квартира 12.Полис 13.Серия паспорта  14.Номер паспорта 15.Телефон 16.Вредные факторы 17. Подразделение 18. Профессия<br/> <br/>  Столбец <b>4.Пол</b> - пол кодируется значениями: мужской/женский, муж/жен, м/ж, 0/1<br/>  Столбец <b>5.Дата рождения</>  - формат данных: \"дд.мм.гггг\" или \"дд/мм/гггг\", например \"12.12.1987\"<br/> Столбец <b>16.Вредные факторы</>  - \nформат данных: номера производственных факторов, разделенные запятыми, например \"1.2.2, 1.1.4.3, 1.1.4.3.2\" или \"п.1.2.2, п 1.1.4.3, п. 1.1.4.3.2\"<br/><br/> Данные в файле Excel начинаются с первой строки, название столбцов в первую строку вносить не надо <br/>  Перед внесением в базу программа проверяет фамилию, имя, дату рождения, если лицо с такими данными уже есть в базе, то повторно программой оно в  базу пациентов не вносится и данные его в базе (адрес, данные паспорта, полиса) не обновляются. В список вносится. <br/><br/>\n Предварительно выбираете файл и производите проверку его правильности. Если нет ошибок, то откроется доступ к кнопке <b>Далее >></b><html>");
    instructionLabel.setVerticalAlignment(1);
    checkPage.add(instructionLabel, new AbsoluteConstraints(0, 0, 860, 260));
    chooseFileButton.setFont(new Font("Tahoma", 0, 12));
    chooseFileButton.setText("Выбрать файл...");
    chooseFileButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // The last used folder is kept in preferences under this class name; after a successful
        // choice the parent folder is saved, both path fields are updated and Next is disabled, so
        // the new file must be checked again.
        importFile = ExaminationDao.chooseExcelFile(ExcelImportDialog2.this,
                                                    PreferenceStore.getStringOrDefault(ExcelImportDialog2.this.getClass().getName(),
                                                                                       "PATH_TO_IMPORT_EXCEL",
                                                                                       ""));
        if (importFile != null) {
          PreferenceStore.putString(ExcelImportDialog2.this.getClass().getName(), "PATH_TO_IMPORT_EXCEL", importFile.getParent());
          fileNameField.setText(importFile.getAbsolutePath());
          checkFileField.setText(importFile.getAbsolutePath());
          nextButton.setEnabled(false);
        }
      }
    });
    checkPage.add(chooseFileButton, new AbsoluteConstraints(0, 269, 220, -1));
    checkFileButton.setFont(new Font("Tahoma", 0, 12));
    checkFileButton.setText("Произвести проверку файла");
    checkFileButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // The handler opens the workbook, checks the sheet's shape first and stops with a message
        // on failure, then resets the counters, log and parser before starting the worker.
        // Workbook read and I/O errors are only logged.
        if (importFile == null) {
          return;
        }
        File file = importFile;
        try {
          workbook = Workbook.getWorkbook(file);
          Sheet sheet = workbook.getSheet(0);
          String validationError = ExaminationDao.validateSheet(startRow, sheet, columnCount);
          if (validationError != null) {
            SUtil.Msgbox(ExcelImportDialog2.this, validationError);
            return;
          }
          rowChecker = new FactorParser();
          totalRows = 0;
          validRows = 0;
          logPanel.setText("");
          ImportWorker importer = new ImportWorker(sheet);
          importer.execute(); //Запуск фоновой проверки строк
          importer.checker.setVisible(true);
        } catch (BiffException ex) {
          ex.printStackTrace();
        } catch (IOException ex) {
          Logger.getLogger(ExcelImportDialog2.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    });
    checkPage.add(checkFileButton, new AbsoluteConstraints(0, 300, 220, -1));
    checkPage.add(logPanel, new AbsoluteConstraints(0, 330, 870, 230));
    checkFileField.setEditable(false);
    checkFileField.setBackground(new Color(254, 254, 254));
    checkFileField.setFont(new Font("Tahoma", 0, 12));
    checkPage.add(checkFileField, new AbsoluteConstraints(230, 270, 630, -1));
    startFromSecondRowBox.setFont(new Font("Tahoma", 0, 12));
    startFromSecondRowBox.setText("Начинать проверку и импорт со второй строки (оставить названия столбцов)");
    startFromSecondRowBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        // Changing this after a check, without checking again, makes the import start at a
        // different row than the check used.
        if (startFromSecondRowBox.isSelected()) {
          startRow = 1;
        } else {
          startRow = 0;
        }
      }
    });
    checkPage.add(startFromSecondRowBox, new AbsoluteConstraints(250, 300, -1, -1));
    getContentPane().add(checkPage, new AbsoluteConstraints(10, 40, 870, 560));
    importPage.setLayout(new AbsoluteLayout());
    importPage.add(listPanel, new AbsoluteConstraints(0, 71, 660, 90));
    editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png")));
    editButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // The picker opens with the current register; only a confirmed choice replaces it,
        // refreshes the header and sets dataChanged.
        CompanyPickerDialog picker = new CompanyPickerDialog(ExcelImportDialog2.this);
        picker.open(CompanyRegistersPanel.NEW_PERIODIC, null, register);
        if (picker.confirmed) {
          register = picker.selectedRegister;
          updateHeader();
          dataChanged = true;
        }
      }
    });
    importPage.add(editButton, new AbsoluteConstraints(660, 70, 30, -1));
    importButton.setFont(new Font("Tahoma", 1, 12));
    importButton.setText("Начать импорт данных");
    importButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // Uses the workbook and parser from the last check and the current startRow; the results
        // are shown in previewPanel.
        PersonImporter importer = new PersonImporter(ExcelImportDialog2.this, workbook, register,
                                                     previewPanel, rowChecker, startRow);
        importer.importList();
      }
    });
    importPage.add(importButton, new AbsoluteConstraints(0, 180, 320, 25));
    importPage.add(previewPanel, new AbsoluteConstraints(0, 210, 870, 350));
    fileNameField.setEditable(false);
    fileNameField.setBackground(new Color(254, 254, 254));
    fileNameField.setFont(new Font("Tahoma", 0, 12));
    importPage.add(fileNameField, new AbsoluteConstraints(210, 10, 630, -1));
    fileLabel.setFont(new Font("Tahoma", 0, 12));
    fileLabel.setText("Файл с импортируемыми данными");
    importPage.add(fileLabel, new AbsoluteConstraints(0, 10, -1, 20));
    targetListLabel.setFont(new Font("Tahoma", 0, 12));
    targetListLabel.setText(
                           "Выберите список куда будут импортироваться данные из файла (по умолчанию текущий список)");
    importPage.add(targetListLabel, new AbsoluteConstraints(0, 40, 620, 30));
    getContentPane().add(importPage, new AbsoluteConstraints(10, 40, 870, 560));
    backButton.setFont(new Font("Tahoma", 0, 12));
    backButton.setText("<< Назад");
    backButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // Back returns to the check page; Next stays enabled because the earlier check passed.
        if (importPage.isVisible()) {
          checkPage.setVisible(true);
          importPage.setVisible(false);
          backButton.setVisible(false);
          nextButton.setText("Далее >>");
        }
      }
    });
    getContentPane().add(backButton, new AbsoluteConstraints(430, 610, 220, -1));
    pack();
  }

}

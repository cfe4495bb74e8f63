/*
 * A modal Swing dialog that builds an invoice for one medical examination from three tables:
 * specialist examinations, studies and extra services. showExamination picks the active price
 * list, fills the tables from the examination, and blocks until the dialog closes. The shared
 * UpdateListener recomputes the total from the ticked rows and sets the shared modified flag,
 * which saveCosts reads to decide whether to copy row prices back into the entities and save the
 * examination. The print, Excel and OK handlers all call saveCosts first, so the report, the
 * export and the stored data use the prices currently shown.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

final public class InvoiceDialog extends JDialog
{
   /**
    * Examination being invoiced, set by showExamination; every handler and saveCosts reads it, so
    * they depend on showExamination having run first.
    */
   private Examination examination;
   /**
    * Set by any table click, field change, date pick or price-list switch, and cleared only in
    * showExamination; while it is false, saveCosts writes nothing.
    */
   private boolean modified;
   /**
    * Connects the dialog's input fields to the examination: it fills them from the entity, writes
    * them back, and reports their changes to an UpdateListener.
    */
   private final ComponentsManager componentsManager;
   /**
    * Code of the price list in use; getPriceListName and editButtonActionPerformed recognise 1100,
    * 1200, 1210 and 1220.
    */
   private int priceListId;
   
   public InvoiceDialog(JFrame parent)
   {
      // The true flag makes the dialog modal, so setVisible(true) in showExamination does not
      // return until the dialog is closed.
      super(parent, true);
      initComponents();
      setLocationRelativeTo(parent);
      // Five columns: column 0 holds the payment checkbox and column 4 the price, which are the
      // indexes calcTotalText reads.
      specialistsTable.createTableModelFixWidth(
            new String[]
            {"Оплата", "*", "Специалист", "Выполнено", "Цена"},
            new Integer[] {50,40,140,68,83});
      //CHECKBOX SETTINGS
      specialistsTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Draws cells through the checkbox renderer, so the Boolean in column 0 shows as a tick box.
      specialistsTable.getTable().setDefaultRenderer(Object.class, new ExamTableUtil.CheckBoxCellRenderer());
      // Each click on a row goes through CheckRowClickListener, which reports to a new
      // UpdateListener, so changing a tick updates the total and marks the dialog modified.
      specialistsTable.getTable().addMouseListener(new ExamTableUtil.CheckRowClickListener(specialistsTable,new UpdateListener()));

      
      // Same layout as the specialists table, with a wider name column; the price is again at
      // index 4.
      examinationsTable.createTableModelFixWidth(
            new String[]
            {"Оплата", "*", "Исследование", "Выполнено", "Цена"},
            new Integer[] {50,40,340,68,83});
      //CHECKBOX SETTINGS
      examinationsTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      examinationsTable.getTable().setDefaultRenderer(Object.class, new ExamTableUtil.CheckBoxCellRenderer());
      examinationsTable.getTable().addMouseListener(new ExamTableUtil.CheckRowClickListener(examinationsTable,new UpdateListener()));

      // Only three columns here, so calcTotalText reads this table's price from index 2, not 4.
      servicesTable.createTableModelFixWidth(
            new String[]
            {"Оплата", "Услуга", "Цена"},
            new Integer[] {50,250,83});
      //CHECKBOX SETTINGS
      servicesTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      servicesTable.getTable().setDefaultRenderer(Object.class, new ExamTableUtil.CheckBoxCellRenderer());
      servicesTable.getTable().addMouseListener(new ExamTableUtil.CheckRowClickListener(servicesTable,new UpdateListener()));
      
      // Built after initComponents so the manager can find the fields that already exist.
      componentsManager = new ComponentsManager(this);
      // Field edits then go through the same UpdateListener as table clicks, so they also refresh
      // the total and set modified.
      componentsManager.fillListeners(new UpdateListener());

   }
   
   /**
    * Loads the examination into the dialog and shows it; because the dialog is modal, the call
    * returns only after OK or the window close has disposed it.
    */
   public final void showExamination(Examination examination)
   {
      //выбранный прайс-лист, по умолчанию 1100
      if(examination.getSelectedPriceList() == null) priceListId = 1100;
      else
         priceListId = examination.getSelectedPriceList();
      priceListField.setText(getPriceListName());
      // Assigned before the tables are filled so that later listener calls and saveCosts work on
      // this examination.
      this.examination = examination;
      //обработка таблицы осмотров специалистов
      specialistsTable.updateTable(createSpecRows(examination, null));
      //обработка таблицы исследований
      examinationsTable.updateTable(createStudyRows(examination, null));
      //обработка таблицы дополнительных услуг
      servicesTable.updateTable(createServiceRows(examination, null));
      // Cleared after the tables are reloaded, so merely opening the dialog does not count as a
      // change that saveCosts would save.
      modified = false;
      //итого
      componentsManager.fillFieldsFromEntity(examination);
      // The starting total covers only the rows whose column 0 is ticked when they load.
      totalField.setText(calcTotalText());
      
      // Shown last, once all tables and fields are filled; this call blocks for as long as the
      // modal dialog is open.
      setVisible(true);
   }


   /**
    * Builds one row for each study in the first part of the sorter's result; a null priceList (as
    * from showExamination) builds the rows without any price list.
    */
   private List<TableRow> createStudyRows(Examination examination, PriceList priceList)
   {
      List<TableRow> studyRows = new ArrayList<TableRow>();
      for(PersonStudy seal: ExaminationSorter.sortedStudies(examination).first)
      {
         studyRows.add(new ExamTableUtil.PersonStudyTableRow(seal, priceList));
      }
      return studyRows;
   }

   /**
    * Same as createStudyRows but for specialist examinations; the row order follows
    * ExaminationSorter.sortedSpecs.
    */
   private List<TableRow> createSpecRows(Examination examination, PriceList priceList)
   {
      List<TableRow> specRows = new ArrayList<TableRow>();
      for(PersonSpec seal: ExaminationSorter.sortedSpecs(examination).first)
      {
         specRows.add(new ExamTableUtil.PersonSpecTableRow(seal, priceList));
      }
      return specRows;
   }

   /**
    * Uses the sorter's service list directly, with no first part to pick; it is static because it
    * reads no dialog state.
    */
   private static List<TableRow> createServiceRows(Examination examination, PriceList priceList)
   {
      List<TableRow> serviceRows = new ArrayList<TableRow>();
      List<PersonService> ps = ExaminationSorter.sortedServices(examination);
      for(PersonService seal: ps)
      {
         serviceRows.add(new ExamTableUtil.PersonServiceTableRow(seal, priceList));
      }
      return serviceRows;
   }
   
   /**
    * Turns priceListId into the caption for the read-only price-list field; the four codes match
    * the branches in editButtonActionPerformed.
    */
   private String getPriceListName()
   {
      String result = "";
      if(priceListId == 1100) result = "Прайс-лист с ценами на момент создания направления";
      else if(priceListId == 1200) result = "Прайс-лист с текущими ценами (из настроек)";
      else if(priceListId == 1220) result = "Прайс-лист для списка контингента организации работника";
      else if(priceListId == 1210) result = "Прайс-лист для организации работника";
      return result;
   }
   
   /**
    * Copies each row's cost into its entity, then the field values, then saves the whole
    * examination. Nothing is written unless modified is true, and the flag is not cleared here, so
    * each later call repeats the save.
    */
   private void saveCosts()
   {
      if(modified)
      {
         //сохранить цены специалистов
         for(TableRow row: specialistsTable.getTable().getObjectTableModel().getList())
         {
            // Each table must hold only rows of the matching ExamTableUtil type, or the cast
            // throws ClassCastException.
            ExamTableUtil.PersonSpecTableRow psTR = (ExamTableUtil.PersonSpecTableRow)row;
            // The cost comes from the row, so prices loaded from another price list in
            // editButtonActionPerformed reach the entity only at this point.
            psTR.personSpec.setCost(psTR.cost);
         }
         
         //сохранить цены сервисных услуг
         for(TableRow row: servicesTable.getTable().getObjectTableModel().getList())
         {
            ExamTableUtil.PersonServiceTableRow psTR = (ExamTableUtil.PersonServiceTableRow)row;
            psTR.personService.setCost(psTR.cost);
         }

         //сохранить цены исследований
         for(TableRow row: examinationsTable.getTable().getObjectTableModel().getList())
         {
            ExamTableUtil.PersonStudyTableRow psTR = (ExamTableUtil.PersonStudyTableRow)row;
            psTR.personStudy.setCost(psTR.cost);
         }
         
         // The field values (invoice number and date) are copied before the save, so one save call
         // stores both prices and fields.
         componentsManager.fillEntityFromFields(examination);
         ExaminationDao.saveExamination(examination);
      }
   }
   
   // сумма всех слагаемых itogo
   // столбец 0 - галочка оплаты, последний столбец - цена
   private String calcTotalText()
   {
      float total = 0.0f;

      //табл cпец
      for(TableRow seal: specialistsTable.getTable().getObjectTableModel().getList())
      {
         // Rows with no price are skipped before the checkbox is read.
         if(seal.getColumnValue(4) != null )
         {
            // учитывать галочку
            if ((Boolean)seal.getColumnValue(0))
               total += ExaminationUtils2.parseRubles(seal.getColumnValue(4).toString());
         }
      }
      //табл слуг
      for(TableRow seal: servicesTable.getTable().getObjectTableModel().getList())
      {
         // The services table keeps its price at index 2 because it has only three columns.
         if(seal.getColumnValue(2) != null )
         {
            // учитывать галочку
            if ((Boolean)seal.getColumnValue(0))
               total += ExaminationUtils2.parseRubles(seal.getColumnValue(2).toString());
         }
      }
      // табл исслед
      for(TableRow seal: examinationsTable.getTable().getObjectTableModel().getList())
      {
         // Same rule as the specialist loop, price at index 4.
         if(seal.getColumnValue(4) != null )
         {
            // учитывать галочку
            if ((Boolean)seal.getColumnValue(0))
               total+=ExaminationUtils2.parseRubles(seal.getColumnValue(4).toString());
         }
      }
      // сам itogo
      return ExaminationUtils2.formatCurrency(total);
   }

   /**
    * Данный обработчик реагирует на любое изменение как в таблице так и где угодно в этом диалоге
    */
   final class UpdateListener implements InterformListener
   {
      @Override
      public final void action(Object sender)
      {
         // The total is rebuilt from every table each time, not adjusted by the single change, so
         // it can't drift from the ticks on screen.
         totalField.setText(calcTotalText());
         modified = true;
      }
   }
   
   /**
    * Creates every control and places it at fixed pixel positions in contentPanel; the window has
    * a fixed size and can't be resized, so a new control needs its own free coordinates.
    */
   private void initComponents()
   {
      contentPanel = new JPanel();
      titleLabel = new JLabel();
      topSeparator = new JSeparator();
      bottomSeparator = new JSeparator();
      printButton = new JButton();
      examinationsTable = new PanelWithTable();
      specialistsTable = new PanelWithTable();
      servicesTable = new PanelWithTable();
      servicesLabel = new JLabel();
      examinationsLabel = new JLabel();
      specialistsLabel = new JLabel();
      okButton = new JButton();
      numberField = new JTextField();
      fromLabel = new JLabel();
      dateField = new ru.medsoftpro.util.SDataTextField();
      dateButton = new JButton();
      totalLabel = new JLabel();
      priceListField = new JTextField();
      editButton = new JButton();
      excelButton = new JButton();
      totalField = new JTextField();
      numberLabel = new JLabel();

      // Closing the window only disposes it and skips saveCosts, so edits are kept only through
      // OK, print or Excel export.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setMinimumSize(new java.awt.Dimension(995, 675));
      setPreferredSize(new java.awt.Dimension(995, 675));
      setResizable(false);

      // Absolute layout: each add below gives x, y, width and height, and -1 means the component's
      // preferred size.
      contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
      titleLabel.setText("Счет на оплату проведения медицинского осмотра");
      contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 480, 26));
      contentPanel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 970, 10));
      contentPanel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 600, 970, 10));

      printButton.setFont(new java.awt.Font("Tahoma", 0, 12));
      printButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/print_16.png"))); // NOI18N
      printButton.setText("Печать");
      printButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            printButtonActionPerformed(evt);
         }
      });
      contentPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(380, 610, 170, 25));
      contentPanel.add(examinationsTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(400, 110, 580, 450));
      contentPanel.add(specialistsTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, 380, 210));
      contentPanel.add(servicesTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 350, 380, 240));

      servicesLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
      servicesLabel.setText("Дополнительные услуги");
      contentPanel.add(servicesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 330, 180, 20));

      examinationsLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
      examinationsLabel.setText("Обследования");
      contentPanel.add(examinationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(400, 90, 180, 20));

      specialistsLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
      specialistsLabel.setText("Специалисты");
      contentPanel.add(specialistsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 180, 20));

      okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
      okButton.setText("\u041e\u041a");
      okButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            okButtonActionPerformed(evt);
         }
      });
      contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(740, 610, 240, 25));

      numberField.setFont(new java.awt.Font("Tahoma", 0, 12));
      // Component name only; this class never reads it, and the field's value reaches the
      // examination through componentsManager.
      numberField.setName("INVOICE_NUMBER");
      contentPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 50, 110, -1));

      fromLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      fromLabel.setText("от");
      contentPanel.add(fromLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(220, 50, 30, 20));

      dateField.setFont(new java.awt.Font("Tahoma", 0, 12));
      dateField.setMinimumSize(new java.awt.Dimension(110, 21));
      dateField.setName("INVOICE_DATA");
      dateField.setPreferredSize(new java.awt.Dimension(110, 21));
      contentPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 50, 80, -1));

      dateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
      dateButton.setMinimumSize(new java.awt.Dimension(25, 25));
      dateButton.setName("BTN_DATE_CREATE");
      dateButton.setPreferredSize(new java.awt.Dimension(23, 23));
      dateButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            dateButtonActionPerformed(evt);
         }
      });
      contentPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 49, -1, -1));

      totalLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
      totalLabel.setText("Общая стоимость");
      contentPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(700, 570, 130, 20));

      // Read-only: the price list changes only through the edit button beside it.
      priceListField.setEditable(false);
      priceListField.setBackground(new java.awt.Color(250, 250, 250));
      priceListField.setFont(new java.awt.Font("Tahoma", 0, 14));
      contentPanel.add(priceListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(520, 50, 410, -1));

      editButton.setFont(new java.awt.Font("Tahoma", 0, 12));
      editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit_16.png"))); // NOI18N
      editButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            editButtonActionPerformed(evt);
         }
      });
      contentPanel.add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(930, 49, -1, 25));

      excelButton.setFont(new java.awt.Font("Tahoma", 0, 12));
      excelButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
      excelButton.setText("Экспорт в Excel");
      excelButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            excelButtonActionPerformed(evt);
         }
      });
      contentPanel.add(excelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(560, 610, 170, 25));

      // Read-only; calcTotalText fills it from the ticked rows.
      totalField.setEditable(false);
      totalField.setBackground(new java.awt.Color(255, 255, 255));
      totalField.setFont(new java.awt.Font("Tahoma", 1, 12));
      contentPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(830, 570, 150, -1));

      numberLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
      numberLabel.setText("Номер счета");
      contentPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 90, 20));

      // The outer GroupLayout just stretches contentPanel over the content pane: it may grow wider
      // than 988 but stays at 645 high.
      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 988, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 645, GroupLayout.PREFERRED_SIZE)
      );

      pack();
   }// </editor-fold>//GEN-END:initComponents

/**
 * Saves, then fills the invoice report in three groups: specialists, studies, then services, each
 * sorted by name. Only entries whose includePayment is true appear; a null cost prints as zero and
 * adds nothing to the sum.
 */
private void printButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_printButtonActionPerformed
{//GEN-HEADEREND:event_printButtonActionPerformed
   // Must run first, since the report reads costs from the examination's entities, not from the
   // tables.
   saveCosts();
   ReportPreview reportPreview = new ReportPreview(this, examination);
   // Clears the report's dynamic fields before new lists are set into it.
   reportPreview.previewManager.clearDynamicFields();
   List<String> listN = new ArrayList<String>();
   List<String> listWhat = new ArrayList<String>();
   List<String> listAmount = new ArrayList<String>();
   List<String> listV = new ArrayList<String>();
   List<String> listCost = new ArrayList<String>();
   List<String> listIncost = new ArrayList<String>();
   float itog = 0;
   // Running line number; it goes up only for rows that are printed, so after three printed rows
   // it is 4 and the count shown is number-1 = 3.
   int number = 1;
   
   List<PersonSpec> listPR = reportPreview.examination.getListPersonSpec();
   // Collections.sort reorders, in place, the list returned by the getter.
   Collections.sort(listPR, new ReportHelper.SpecNameComparator());
   for (PersonSpec spec : listPR)
   {
      // A null includePayment counts as not paid, like false.
      if (spec.getIncludePayment() != null && spec.getIncludePayment())
      {
         listN.add(Integer.toString(number));
         listWhat.add("Осмотр специалиста: " + spec.getSpecName());
         listAmount.add("1");
         listV.add("усл.");
         if (spec.getCost() == null)
         {
            listCost.add(ExaminationUtils2.formatCurrency(0f));
            listIncost.add(ExaminationUtils2.formatCurrency(0f));
         }
         else
         {
            // Only non-null costs go into the sum; the line amount and the line total are the same
            // because the quantity is always 1.
            itog += spec.getCost();
            listCost.add(ExaminationUtils2.formatCurrency(spec.getCost()));
            listIncost.add(ExaminationUtils2.formatCurrency(spec.getCost()));
         }
         number++;
      }
   }   
   
   List<PersonStudy> listPS = reportPreview.examination.getListPersonStudy();
   Collections.sort(listPS, new ReportHelper.StudyNameComparator());
   for (PersonStudy study : listPS)
   {
      if (study.getIncludePayment() != null && study.getIncludePayment())
      {
         listN.add(Integer.toString(number));
         listWhat.add("Исследование: " + study.getStudyName());
         listAmount.add("1");
         listV.add("усл.");
         if (study.getCost() == null)
         {
            listCost.add(ExaminationUtils2.formatCurrency(0f));
            listIncost.add(ExaminationUtils2.formatCurrency(0f));
         }
         else
         {
            itog += study.getCost();
            listCost.add(ExaminationUtils2.formatCurrency(study.getCost()));
            listIncost.add(ExaminationUtils2.formatCurrency(study.getCost()));
         }
         number++;
      }
   }   
   
   List<PersonService> listPSer = reportPreview.examination.getListPersonService();
   Collections.sort(listPSer, new ReportHelper.ServiceNameComparator());
   for (PersonService service : listPSer)
   {
      if (service.getIncludePayment() != null && service.getIncludePayment())
      {
         listN.add(Integer.toString(number));
         listWhat.add("Доп услуга: " + service.getServiceName());
         listAmount.add("1");
         listV.add("усл.");
         if (service.getCost() == null)
         {
            listCost.add(ExaminationUtils2.formatCurrency(0f));
            listIncost.add(ExaminationUtils2.formatCurrency(0f));
         }
         else
         {
            itog += service.getCost();
            listCost.add(ExaminationUtils2.formatCurrency(service.getCost()));
            listIncost.add(ExaminationUtils2.formatCurrency(service.getCost()));
         }
         number++;
      }
   }   
   
   // The six lists fill the report's table columns in order: number, description, quantity, unit,
   // price and line total.
   reportPreview.previewManager.setTextList("1_1",listN);
   reportPreview.previewManager.setTextList("1_2",listWhat);
   reportPreview.previewManager.setTextList("1_3",listAmount);
   reportPreview.previewManager.setTextList("1_4",listV);
   reportPreview.previewManager.setTextList("1_5",listCost);
   reportPreview.previewManager.setTextList("1_6",listIncost);
   
   String supplier = ExaminationDao.getAnyDataText("CORPORATE_NAME");
   ReportHelper.setTextIfNotNull(reportPreview.previewManager,"SUPPLIER", supplier);
   
   Person p = reportPreview.examination.getPerson();
   String customerName = ExaminationUtils2.getFullName(p.getSurname(),p.getName(), p.getPatronymic());
   // The customer is the person's full name, a comma, then the company name from the examination
   // register.
   customerName += ", " + reportPreview.examination.getRegisterExaminations().getCompany().getCompanyName();
   ReportHelper.setTextIfNotNull(reportPreview.previewManager,"CUSTOMER", customerName);
   
   reportPreview.previewManager.setText("SUM", ExaminationUtils2.formatCurrency(itog));
   reportPreview.previewManager.setText("AMOUNT", "Всего наименований " + Integer.toString(number-1) + " на сумму " + ExaminationUtils2.formatCurrency(itog));
   
   // BigDecimal turns exponent output such as Float.toString(1.5E7f) = "1.5E7" into "15000000", so
   // the digits are plain before the cut that follows.
   String cost = new BigDecimal(Float.toString(itog)).toPlainString();
   int posit;
   // Keeps at most two decimal places by cutting the string, not by rounding: "1234.567" becomes
   // "1234.56", while "1234.5" is shorter than posit+3 and stays "1234.5".
   if( (posit = cost.indexOf(".")) != -1)
   {
      if (posit+3 > cost.length())
         cost = cost.substring(0,posit+2);
      else
         cost = cost.substring(0,posit+3);
   }
   AmountInWords num = new AmountInWords(cost);
   String numText = num.toWords();
   // Upper-cases the first letter of the words for the amount; text of one character or less is
   // left as it is.
   if (numText.length() > 1) 
   {
      numText = numText.substring(0,1).toUpperCase() + numText.substring(1,numText.length());
   }
   
   reportPreview.previewManager.setText("HAND",numText);
   
   // The number line is set only when an invoice number exists.
   if (reportPreview.examination.getInvoiceNumber() != null)
   {
      reportPreview.previewManager.setText("NUMBER",
              "№" + reportPreview.examination.getInvoiceNumber() + " от " +
              ReportHelper.formatDateRussian(reportPreview.examination.getInvoiceData()));
   }
   
   // Called only after all fields and lists are set.
   reportPreview.previewManager.start();

}//GEN-LAST:event_printButtonActionPerformed

/**
 * Saves and closes; this is the normal path for keeping edits, since the window close button skips
 * saveCosts.
 */
private void okButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
{//GEN-HEADEREND:event_okButtonActionPerformed
  saveCosts();
  dispose();  
}//GEN-LAST:event_okButtonActionPerformed

private void dateButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_dateButtonActionPerformed
{//GEN-HEADEREND:event_dateButtonActionPerformed
   // modified is set only when the calendar actually put a date into the field.
   if (SOptionPane.setDateFromCalendarInField(this, dateField))
      modified = true;
}//GEN-LAST:event_dateButtonActionPerformed

/**
 * Builds the same items as the print handler (same filter, same order, null cost as 0, quantity 1)
 * and passes them with the invoice date, number, supplier and customer to InvoiceExporter.
 */
private void excelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_excelButtonActionPerformed
{//GEN-HEADEREND:event_excelButtonActionPerformed
   // Runs first so the export reads the costs shown in the tables from the entities.
   saveCosts();
   ReportPreview reportPreview = new ReportPreview(this, examination);
   List<InvoiceExporter.InvoiceItem> list = new ArrayList<InvoiceExporter.InvoiceItem>();
   
   List<PersonSpec> listPR = reportPreview.examination.getListPersonSpec();
   Collections.sort(listPR, new ReportHelper.SpecNameComparator());
   for (PersonSpec spec : listPR)
   {
      if (spec.getIncludePayment() != null && spec.getIncludePayment())
      {
         String name = "Осмотр специалиста: " + spec.getSpecName();
         Float price = 0f;
         if (spec.getCost() != null)
            price = spec.getCost();
         list.add(
                 new InvoiceExporter.InvoiceItem(
                 name,
                 1, "усл.",
                 price));
      }
   }  
   
   List<PersonStudy> listPS = reportPreview.examination.getListPersonStudy();
   Collections.sort(listPS, new ReportHelper.StudyNameComparator());
   for (PersonStudy study : listPS)
   {
      if (study.getIncludePayment() != null && study.getIncludePayment())
      {
         String name = "Исследование: " + study.getStudyName();
         Float price = 0f;
         if (study.getCost() != null)
            price = study.getCost();
         list.add(
                 new InvoiceExporter.InvoiceItem(
                 name,
                 1, "усл.",
                 price));
      }
   }   
   
   List<PersonService> listPSer = reportPreview.examination.getListPersonService();
   Collections.sort(listPSer, new ReportHelper.ServiceNameComparator());
   for (PersonService service : listPSer)
   {
      if (service.getIncludePayment() != null && service.getIncludePayment())
      {
         String name = "Доп услуга: " + service.getServiceName();
         Float price = 0f;
         if (service.getCost() != null)
            price = service.getCost();
         list.add(
                 new InvoiceExporter.InvoiceItem(
                 name,
                 1, "усл.",
                 price));
      }
   }      
   
   Person p = reportPreview.examination.getPerson();
   String customerName = ExaminationUtils2.getFullName(p.getSurname(),p.getName(), p.getPatronymic());
   customerName += ", " + reportPreview.examination.getRegisterExaminations().getCompany().getCompanyName();
   InvoiceExporter exp = new InvoiceExporter(reportPreview.owner);
   exp.exportInvoice(
           reportPreview.examination.getInvoiceData(),
           reportPreview.examination.getInvoiceNumber(),
           ExaminationDao.getAnyDataText("CORPORATE_NAME"),
           customerName, list);
}//GEN-LAST:event_excelButtonActionPerformed

/**
 * Lets the user choose another price list, then reloads every table with prices from it. Nothing
 * is saved here apart from a first snapshot; the new costs reach the entities through saveCosts.
 */
private void editButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editButtonActionPerformed
{//GEN-HEADEREND:event_editButtonActionPerformed
   PriceListDialog priceListDialog = new PriceListDialog(this);
   // Opens the chooser on the current code, which is 1100 when the examination had no saved
   // choice.
   priceListDialog.setSelectedType(priceListId);
   
   // The contingent option is enabled only when the examination register has its own price list,
   // so the 1220 branch below has data to load.
   if (examination.getRegisterExaminations().getPriceList() != null)
      priceListDialog.radioContingent.setEnabled(true);
   
   // The employee option is enabled only when the company has a price list, which the 1210 branch
   // reads.
   if (examination.getRegisterExaminations().getCompany().getPriceList() != null)
           priceListDialog.radioEmployee.setEnabled(true);
   
   
   priceListDialog.setVisible(true);
   // accepted is read after setVisible returns; when it is false, the code, the tables and
   // modified stay as they were.
   if (priceListDialog.accepted)
   {
      //если для осмотра не был сохранен прайс-лист то создать и сохранить
      if (examination.getPriceList() == null)
      {
         // Stores a price list built from the examination as a code string and saves it at once,
         // so the 1100 option later loads this stored list instead of building a new one.
         PriceList priceList = new PriceList(examination);
         examination.setPriceList(priceList.toCodeString());
         ExaminationDao.saveExamination(examination);
      }
      
      // The new choice is set on the examination here but saved only when saveCosts runs.
      priceListId = priceListDialog.getSelectedType();
      //изменить у осмотра представление выбранного прайса
      examination.setSelectedPriceList(priceListId);
      //отрисовать выбранный прайс
      priceListField.setText(getPriceListName());
      //Получить прайс-лист со всеми ценами
      //<editor-fold defaultstate="collapsed" desc="код">
      PriceList priceList = null;
      // 1100 reloads the stored code string, 1200 loads current reference prices, 1220 uses the
      // register's list, and 1210 the company's; any other code leaves priceList null.
      if (priceListId == 1100) 
              priceList = examination.getPriceList() == null ?
                      new PriceList(examination) : new PriceList(examination.getPriceList());
      else if (priceListId == 1200)
      {
         priceList = new PriceList();
         priceList.loadReferenceData();
      }
      else if (priceListId == 1220) 
         priceList = new PriceList(examination.getRegisterExaminations().getPriceList());
      else if (priceListId == 1210) 
         priceList = new PriceList(examination.getRegisterExaminations().getCompany().getPriceList());
      //</editor-fold>
      
      //обработка таблицы осмотров специалистов
      specialistsTable.updateTable(createSpecRows(examination, priceList));
      //обработка таблицы исследований
      examinationsTable.updateTable(createStudyRows(examination, priceList));
      //обработка таблицы дополнительных услуг
      servicesTable.updateTable(createServiceRows(examination, priceList));
      // Set even when the same price list is chosen again, so a later saveCosts writes the
      // reloaded prices.
      modified = true;
      // The total is recomputed after the new rows are in place, since the ticks and prices may
      // differ from before.
      totalField.setText(calcTotalText());
   }
}//GEN-LAST:event_editButtonActionPerformed

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JButton dateButton;
   private ru.medsoftpro.util.SDataTextField dateField;
   private javax.swing.JSeparator bottomSeparator;
   private javax.swing.JPanel contentPanel;
   private javax.swing.JButton editButton;
   private javax.swing.JButton excelButton;
   private javax.swing.JLabel examinationsLabel;
   private ru.medsoftpro.util.table.PanelWithTable examinationsTable;
   private javax.swing.JLabel fromLabel;
   private javax.swing.JLabel numberLabel;
   private javax.swing.JTextField numberField;
   private javax.swing.JButton okButton;
   private javax.swing.JButton printButton;
   private javax.swing.JTextField priceListField;
   private ru.medsoftpro.util.table.PanelWithTable servicesTable;
   private javax.swing.JLabel servicesLabel;
   private ru.medsoftpro.util.table.PanelWithTable specialistsTable;
   private javax.swing.JLabel specialistsLabel;
   private javax.swing.JSeparator topSeparator;
   private javax.swing.JLabel titleLabel;
   private javax.swing.JLabel totalLabel;
   private javax.swing.JTextField totalField;
   // End of variables declaration//GEN-END:variables
}

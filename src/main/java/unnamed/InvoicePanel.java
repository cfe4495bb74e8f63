/*
 * Builds a Swing panel that lists, in three checkbox tables, the specialist examinations, studies
 * and extra services found in a list of examinations, merged by name and cost, and turns the
 * checked rows into an invoice. loadData must be called before the buttons are used: it stores the
 * register and examinations, runs SummaryWorker to fill a PersonPriceRows aggregator behind a
 * progress dialog, then loads the tables and restores earlier checkbox choices from a string. The
 * print and export buttons both notify the listener, wrap the register and tables in an
 * InvoiceReport and walk the checked rows. Print fills a preview form, while export hands
 * InvoiceItem objects to InvoiceExporter.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.RegisterExaminations;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;

public final class InvoicePanel extends JPanel {
   /**
    * Set by loadData and read by SummaryWorker.doInBackground, so it is null until loadData runs.
    */
   private List<Examination> examinations;
   private final Window owner;
   /**
    * Called with a null argument before every print or export.
    */
   private final InterformListener listener;
   /**
    * Null until loadData runs; both button handlers pass it to InvoiceReport and read its company
    * and invoice data, so they depend on loadData having been called first.
    */
   private RegisterExaminations registerExaminations;
   private JButton printButton;
   private JButton exportButton;
   private JLabel extraServicesLabel;
   private JLabel examinationsLabel;
   private JLabel specialistsLabel;
   /**
    * The three tables are package-private and are handed to InvoiceReport, whose specPanel,
    * studyPanel and servicePanel the button handlers read back.
    */
   PanelWithTable servicesPanel;
   PanelWithTable specialistsPanel;
   PanelWithTable examinationsPanel;

   /**
    * Both button handlers read owner, listener and registerExaminations only when clicked, so
    * assigning owner and listener after the buttons are wired is enough.
    */
   public InvoicePanel(Window parent, InterformListener observer) {
      this.specialistsLabel = new JLabel();
      this.specialistsPanel = new PanelWithTable();
      this.examinationsPanel = new PanelWithTable();
      this.examinationsLabel = new JLabel();
      this.servicesPanel = new PanelWithTable();
      this.extraServicesLabel = new JLabel();
      this.printButton = new JButton();
      this.exportButton = new JButton();
      // AbsoluteLayout places each child by its AbsoluteConstraints x, y, width and height; for
      // example, the examinations table sits at x=390, y=60 and is 580 by 505.
      this.setLayout(new AbsoluteLayout());
      this.specialistsLabel.setFont(new Font("Tahoma", 1, 12));
      this.specialistsLabel.setText("Специалисты");
      this.add(this.specialistsLabel, new AbsoluteConstraints(0, 40, 180, 20));
      this.add(this.specialistsPanel, new AbsoluteConstraints(0, 60, 380, 230));
      this.add(this.examinationsPanel, new AbsoluteConstraints(390, 60, 580, 505));
      this.examinationsLabel.setFont(new Font("Tahoma", 1, 12));
      this.examinationsLabel.setText("Обследования");
      this.add(this.examinationsLabel, new AbsoluteConstraints(390, 40, 180, 20));
      this.add(this.servicesPanel, new AbsoluteConstraints(0, 320, 380, 245));
      this.extraServicesLabel.setFont(new Font("Tahoma", 1, 12));
      this.extraServicesLabel.setText("Дополнительные услуги");
      this.add(this.extraServicesLabel, new AbsoluteConstraints(0, 300, 180, 20));
      this.printButton.setFont(new Font("Tahoma", 0, 12));
      this.printButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/print_16.png")));
      this.printButton.setText("Печать");
      this.printButton.addActionListener(new ActionListener() {
         @Override
         public final void actionPerformed(ActionEvent evt) {
            // The listener runs before the report is built from the current tables and register.
            InvoicePanel.this.notifyObserver();
            InvoiceReport invoiceReport = new InvoiceReport(InvoicePanel.this.owner, InvoicePanel.this.registerExaminations, InvoicePanel.this.specialistsPanel, InvoicePanel.this.examinationsPanel, InvoicePanel.this.servicesPanel);
            invoiceReport.previewDialog.clearDynamicFields();
            // Holds the sum of cost times count over included rows that have a cost; rows with a
            // null cost add nothing and print as zero.
            Float totalFloat = 0.0F;
            // These six lists run in parallel: index i in each one describes the same invoice
            // line.
            List<String> list1Numbers = new ArrayList<>();
            List<String> list2Names = new ArrayList<>();
            List<String> list3Count = new ArrayList<>();
            List<String> list4Measurement = new ArrayList<>();
            List<String> list5Price = new ArrayList<>();
            List<String> list6Sum = new ArrayList<>();
            // The line number keeps running across all three tables and ends one past the last
            // line, which is why the AMOUNT text uses nPosition - 1.
            int nPosition = 1;

            // The table model returns an untyped list, so it is cast through the raw List and must
            // hold SpecRow objects.
            for(PersonPriceRows.SpecRow specRow : (List<PersonPriceRows.SpecRow>)(List)invoiceReport.specPanel.getTable().getObjectTableModel().getList()) {
               // A null include flag counts as not included.
               if (specRow.getIncludePayment() != null && specRow.getIncludePayment()) {
                  list1Numbers.add(Integer.toString(nPosition));
                  list2Names.add("Осмотр специалиста: " + specRow.getName());
                  list3Count.add(Integer.toString(specRow.getIncludeCount()));
                  list4Measurement.add("усл.");
                  if (specRow.cost == null) {
                     list5Price.add(ExaminationUtils2.formatCurrency(0.0F));
                     list6Sum.add(ExaminationUtils2.formatCurrency(0.0F));
                  } else {
                     // For example, a cost of 1500.0 with a count of 2 adds 3000.0 to the total
                     // and shows 3000.0 in the sum column.
                     totalFloat += specRow.cost * specRow.getIncludeCount();
                     list5Price.add(ExaminationUtils2.formatCurrency(specRow.cost));
                     list6Sum.add(ExaminationUtils2.formatCurrency((float)specRow.getIncludeCount() * specRow.cost));
                  }

                  ++nPosition;
               }
            }

            // Studies follow the same steps as specialists, and their numbering continues from
            // where the specialists stopped.
            for(PersonPriceRows.StudyRow studyRow : (List<PersonPriceRows.StudyRow>)(List)invoiceReport.studyPanel.getTable().getObjectTableModel().getList()) {
               if (studyRow.getIncludePayment() != null && studyRow.getIncludePayment()) {
                  list1Numbers.add(Integer.toString(nPosition));
                  list2Names.add("Исследование: " + studyRow.getName());
                  list3Count.add(Integer.toString(studyRow.getIncludeCount()));
                  list4Measurement.add("усл.");
                  if (studyRow.cost == null) {
                     list5Price.add(ExaminationUtils2.formatCurrency(0.0F));
                     list6Sum.add(ExaminationUtils2.formatCurrency(0.0F));
                  } else {
                     totalFloat += studyRow.cost * studyRow.getIncludeCount();
                     list5Price.add(ExaminationUtils2.formatCurrency(studyRow.cost));
                     list6Sum.add(ExaminationUtils2.formatCurrency((float)studyRow.getIncludeCount() * studyRow.cost));
                  }

                  ++nPosition;
               }
            }

            // Services are handled the same way and finish the numbering.
            for(PersonPriceRows.ServiceRow serviceRow : (List<PersonPriceRows.ServiceRow>)(List)invoiceReport.servicePanel.getTable().getObjectTableModel().getList()) {
               if (serviceRow.getIncludePayment() != null && serviceRow.getIncludePayment()) {
                  list1Numbers.add(Integer.toString(nPosition));
                  list2Names.add("Доп услуга: " + serviceRow.getName());
                  list3Count.add(Integer.toString(serviceRow.getIncludeCount()));
                  list4Measurement.add("усл.");
                  if (serviceRow.cost == null) {
                     list5Price.add(ExaminationUtils2.formatCurrency(0.0F));
                     list6Sum.add(ExaminationUtils2.formatCurrency(0.0F));
                  } else {
                     totalFloat += serviceRow.cost * serviceRow.getIncludeCount();
                     list5Price.add(ExaminationUtils2.formatCurrency(serviceRow.cost));
                     list6Sum.add(ExaminationUtils2.formatCurrency((float)serviceRow.getIncludeCount() * serviceRow.cost));
                  }

                  ++nPosition;
               }
            }

            // Each key names one column list of the form, in order: number, name, count, unit,
            // price and sum.
            invoiceReport.previewDialog.setTextList("1_1", list1Numbers);
            invoiceReport.previewDialog.setTextList("1_2", list2Names);
            invoiceReport.previewDialog.setTextList("1_3", list3Count);
            invoiceReport.previewDialog.setTextList("1_4", list4Measurement);
            invoiceReport.previewDialog.setTextList("1_5", list5Price);
            invoiceReport.previewDialog.setTextList("1_6", list6Sum);
            // The supplier comes from the stored CORPORATE_NAME setting, and the customer from the
            // register's company.
            ReportHelper.setTextIfNotNull(invoiceReport.previewDialog, "SUPPLIER", ExaminationDao.getAnyDataText("CORPORATE_NAME"));
            ReportHelper.setTextIfNotNull(invoiceReport.previewDialog, "CUSTOMER", invoiceReport.regExam.getCompany().getCompanyName());
            invoiceReport.previewDialog.setText("SUM", ExaminationUtils2.formatCurrency(totalFloat));
            // For example, with three included rows nPosition ends at 4, so the text reads "Всего
            // наименований 3".
            invoiceReport.previewDialog.setText("AMOUNT","Всего наименований " + Integer.toString(nPosition - 1) + " на сумму " + ExaminationUtils2.formatCurrency(totalFloat));
            // Keep at most two digits after the decimal point for the amount in words
            String sumText = new BigDecimal(Float.toString(totalFloat)).toPlainString();
            // BigDecimal.toPlainString avoids exponent notation: 1.0E7 becomes "10000000", which
            // has no dot and is kept whole. For 3000.0, the dot is at index 4 and 4+3 > 6, so the
            // string is cut to dot+2, giving "3000.0". For "1234.567", 7 ≤ 8, so it is cut to
            // "1234.56". This truncates the value and does not round it.
            int dotPosition = sumText.indexOf(".");
            if (dotPosition != -1) {
               if (dotPosition + 3 > sumText.length()) {
                  sumText = sumText.substring(0, dotPosition + 2);
               } else {
                  sumText = sumText.substring(0, dotPosition + 3);
               }
            }

            AmountInWords amountInWords = new AmountInWords(sumText);
            String words = amountInWords.toWords();
            // Only the first letter is upper-cased, and a one-character result is left unchanged.
            if (words.length() > 1) {
               words = words.substring(0, 1).toUpperCase() + words.substring(1, words.length());
            }

            invoiceReport.previewDialog.setText("HAND", words);
            // The NUMBER field is set only when the register has an invoice number.
            if (invoiceReport.regExam.getInvoiceNumber() != null) {
               invoiceReport.previewDialog.setText("NUMBER", "№" + invoiceReport.regExam.getInvoiceNumber() + " от " + ReportHelper.formatDateRussian(invoiceReport.regExam.getInvoiceData()));
            }

            // The preview is started only after all fields have been set.
            invoiceReport.previewDialog.start();
         }
      });
      this.add(this.printButton, new AbsoluteConstraints(640, 20, 170, 25));
      this.exportButton.setFont(new Font("Tahoma", 0, 12));
      this.exportButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/Excel_16.png")));
      this.exportButton.setText("Экспорт в Excel");
      this.exportButton.addActionListener(new ActionListener() {
         @Override
         public final void actionPerformed(ActionEvent evt) {
            InvoicePanel.this.notifyObserver();
            InvoiceReport invoiceReport = new InvoiceReport(InvoicePanel.this.owner, InvoicePanel.this.registerExaminations, InvoicePanel.this.specialistsPanel, InvoicePanel.this.examinationsPanel, InvoicePanel.this.servicesPanel);
            // Export builds the same set of included rows as print, but passes the raw count and
            // price for each one instead of formatted strings.
            List<InvoiceExporter.InvoiceItem> items = new ArrayList<>();

            for(PersonPriceRows.SpecRow specRow : (List<PersonPriceRows.SpecRow>)(List)invoiceReport.specPanel.getTable().getObjectTableModel().getList()) {
               if (specRow.getIncludePayment() != null && specRow.getIncludePayment()) {
                  String str = "Осмотр специалиста: " + specRow.getName();
                  int count = specRow.getIncludeCount();
                  // As in print, a null cost becomes 0.0.
                  Float costx = 0.0F;
                  if (specRow.cost != null) {
                     costx = specRow.cost;
                  }

                  items.add(new InvoiceExporter.InvoiceItem(str, count, "усл.", costx));
               }
            }

            for(PersonPriceRows.StudyRow studyRow : (List<PersonPriceRows.StudyRow>)(List)invoiceReport.studyPanel.getTable().getObjectTableModel().getList()) {
               if (studyRow.getIncludePayment() != null && studyRow.getIncludePayment()) {
                  String str = "Исследование: " + studyRow.getName();
                  int count = studyRow.getIncludeCount();
                  Float costx = 0.0F;
                  if (studyRow.cost != null) {
                     costx = studyRow.cost;
                  }

                  items.add(new InvoiceExporter.InvoiceItem(str, count, "усл.", costx));
               }
            }

            for(PersonPriceRows.ServiceRow serviceRow : (List<PersonPriceRows.ServiceRow>)(List)invoiceReport.servicePanel.getTable().getObjectTableModel().getList()) {
               if (serviceRow.getIncludePayment() != null && serviceRow.getIncludePayment()) {
                  String str = "Доп услуга: " + serviceRow.getName();
                  int count = serviceRow.getIncludeCount();
                  Float price = 0.0F;
                  if (serviceRow.cost != null) {
                     price = serviceRow.cost;
                  }

                  items.add(new InvoiceExporter.InvoiceItem(str, count, "усл.", price));
               }
            }

            // The exporter receives the report's parent window, which is the owner passed to
            // InvoiceReport.
            InvoiceExporter exporter = new InvoiceExporter(invoiceReport.parent);
            // The invoice number may be null here; unlike print, no check is made before passing
            // it.
            exporter.exportInvoice(invoiceReport.regExam.getInvoiceData(), invoiceReport.regExam.getInvoiceNumber(), ExaminationDao.getAnyDataText("CORPORATE_NAME"), invoiceReport.regExam.getCompany().getCompanyName(), items);
         }
      });
      this.add(this.exportButton, new AbsoluteConstraints(810, 20, 160, 25));
      this.listener = observer;
      this.owner = parent;
      // There are five columns with fixed widths, given in the same order as the headers; the
      // tooltips below follow that order, with an empty tip for the name column.
      this.specialistsPanel.createTableModelFixWidth(new String[]{"Оплата", "Специалист", "Подлежит", "Включено", "Цена"}, new Integer[]{50, 140, 68, 70, 83});
      PrintBlankLoader.setColumnTooltips(this._configureTable(this.specialistsPanel).getTable(), "Включить в оплату", "", "Общее количество исследований списка", "Включено в счет оплаты у работника", "Цена за исследование");
      this.examinationsPanel.createTableModelFixWidth(new String[]{"Оплата", "Исследование", "Подлежит", "Включено", "Цена"}, new Integer[]{50, 340, 68, 70, 83});
      PrintBlankLoader.setColumnTooltips(this._configureTable(this.examinationsPanel).getTable(), "Включить в оплату", "", "Общее количество исследований списка", "Включено в счет оплаты у работника", "Цена за исследование");
      this.servicesPanel.createTableModelFixWidth(new String[]{"Оплата", "Услуга", "Подлежит", "Включено", "Цена"}, new Integer[]{50, 250, 68, 70, 83});
      PrintBlankLoader.setColumnTooltips(this._configureTable(this.servicesPanel).getTable(), "Включить в оплату", "", "Общее количество услуг списка", "Включено в счет оплаты у работника", "Цена за услугу");
   }

   /**
    * Sets single-row selection (mode 0 is ListSelectionModel.SINGLE_SELECTION), a checkbox-aware
    * renderer for all Object cells, and a click listener given a ReloadListener. It then returns
    * the same panel so the call can feed setColumnTooltips directly.
    */
   private PanelWithTable _configureTable(PanelWithTable pnlTable) {
      pnlTable.getTable().setSelectionMode(0);
      pnlTable.getTable().setDefaultRenderer(Object.class, new ExamTableUtil.CheckBoxCellRenderer());
      pnlTable.getTable().addMouseListener(new ExamTableUtil.CheckRowClickListener(pnlTable, new InvoicePanel.ReloadListener()));
      return pnlTable;
   }

   /**
    * The tables are filled from the aggregator only after showProgress returns. They are complete
    * only if that call blocks until done() disposes the dialog.
    */
   public final void loadData(RegisterExaminations rExam, List<Examination> examinationList, String notIncludeString) {
      this.examinations = examinationList;
      this.registerExaminations = rExam;
      // A fresh aggregator on each call keeps earlier loads from merging into the new rows.
      PersonPriceRows summator = new PersonPriceRows();
      InvoicePanel.SummaryWorker sWorker = new InvoicePanel.SummaryWorker(summator);
      sWorker.execute();
      sWorker.showProgress();
      this.specialistsPanel.updateTable(summator.getSpecRows());
      this.examinationsPanel.updateTable(summator.getStudyRows());
      this.servicesPanel.updateTable(summator.getServiceRows());
      // Choices are restored after updateTable, because updating replaces the rows the checkboxes
      // belong to.
      ExamTableUtil.restoreSelection(notIncludeString, this.specialistsPanel, this.examinationsPanel, this.servicesPanel);
   }

   /**
    * Builds the returned string from the current state of the same three tables that loadData
    * passes to restoreSelection.
    */
   public final String getSummary() {
      return ExamTableUtil.buildSelectionString(this.specialistsPanel, this.examinationsPanel, this.servicesPanel);
   }

   /**
    * The observer given to the constructor must be non-null, or any button click throws a
    * NullPointerException here.
    */
   private void notifyObserver() {
      this.listener.action(null);
   }

   /**
    * Fills the aggregator from the panel's examinations off the event thread, reporting progress
    * to a dialog. Each instance is executed once, by loadData.
    */
   final class SummaryWorker extends SwingWorker {
      private final ProgressDialog progressDialog;
      private final PersonPriceRows summator;
      /**
       * Starts at 0 and is published before it is incremented, so after n examinations the
       * reported values are 0 through n-1.
       */
      private int processedCount;

      public SummaryWorker(PersonPriceRows summaryRows) {
         super();
         this.progressDialog = new ProgressDialog(InvoicePanel.this.owner);
         this.summator = summaryRows;
         this.progressDialog.disableCancel(false);
      }

      public final void showProgress() {
         this.progressDialog.setVisible(true);
      }

      @Override
      protected final void process(List chunks) {
         for(Object number : chunks) {
            this.progressDialog.setProgress((Integer)number);
         }
      }

      @Override
      protected final void done() {
         // get() rethrows any exception from doInBackground wrapped in ExecutionException, and
         // only its cause is printed. The dialog is disposed in every case.
         try {
            this.get();
         } catch (ExecutionException ex) {
            ex.getCause().printStackTrace();
         } catch (InterruptedException ex) {
            ex.getCause().printStackTrace();
         }

         this.progressDialog.dispose();
         // The cancelled flag belongs to the dialog, and the message appears only when the run was
         // stopped there.
         if (this.progressDialog.cancelled) {
            SUtil.Msgbox(InvoicePanel.this.owner, "Операция прервана пользователем");
         }
      }

      @Override
      protected final Object doInBackground() throws Exception {
         // The progress range equals the number of examinations, deleted ones included, because
         // every examination advances the count.
         this.progressDialog.startProgress(InvoicePanel.this.examinations.size());

         for(Examination examination : InvoicePanel.this.examinations) {
            // A null deleted flag counts as not deleted.
            if (examination.getDeleted() == null || !examination.getDeleted()) {
               // Rows with the same name and cost are merged into one entry
               for(PersonStudy personStudy : examination.getListPersonStudy()) {
                  // Studies, specialists and services each have their own map, so the same name
                  // and cost under two kinds stay separate rows.
                  String key = PersonPriceRows.makeKey(personStudy.getStudyName(), personStudy.getCost());
                  if (this.summator.studyAggregates.containsKey(key)) {
                     this.summator.studyAggregates.get(key).accumulate(personStudy);
                  } else {
                     // The inner-class creation binds each new aggregate to this summator.
                     PersonPriceRows.StudyAggregate entry = this.summator.new StudyAggregate(personStudy);
                     this.summator.studyAggregates.put(key, entry);
                  }
               }

               for(PersonSpec personSpec : examination.getListPersonSpec()) {
                  String key = PersonPriceRows.makeKey(personSpec.getSpecName(), personSpec.getCost());
                  if (this.summator.specAggregates.containsKey(key)) {
                     this.summator.specAggregates.get(key).accumulate(personSpec);
                  } else {
                     PersonPriceRows.SpecAggregate entry = this.summator.new SpecAggregate(personSpec);
                     this.summator.specAggregates.put(key, entry);
                  }
               }

               for(PersonService personService : examination.getListPersonService()) {
                  String key = PersonPriceRows.makeKey(personService.getServiceName(), personService.getCost());
                  if (this.summator.serviceAggregates.containsKey(key)) {
                     this.summator.serviceAggregates.get(key).accumulate(personService);
                  } else {
                     PersonPriceRows.ServiceAggregate entry = this.summator.new ServiceAggregate(personService);
                     this.summator.serviceAggregates.put(key, entry);
                  }
               }
            }

            // Cancellation is checked only after an examination has been fully merged. An early
            // return leaves partial aggregates, which loadData still shows in the tables.
            if (!this.progressDialog.cancelled) {
               this.publish(this.processedCount);
               ++this.processedCount;
            } else {
               return null;
            }
         }

         return null;
      }
   }

   /**
    * Passed to each table's CheckRowClickListener as its callback; its param is ignored.
    */
   final class ReloadListener implements InterformListener {
      @Override
      public final void action(Object param) {
         // Toggling a row needs no further action here
      }
   }
}

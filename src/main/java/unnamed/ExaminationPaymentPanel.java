/*
 * Works out what a register of examinations costs and lists it in three tables (specialist
 * examinations, studies, additional services), then turns the rows the user ticks into an invoice
 * preview or an Excel export. load stores the examinations and the register and calls recalculate,
 * which runs a SwingWorker that fills an AdditionalServiceRows summator from every non-deleted
 * examination until cancelled. Once that finishes, the three tables are refreshed from the
 * summator and earlier ticks are restored from a selection string. The price-list mode decides
 * whether prices come from each study's or specialist's own cost or from a PriceList of the
 * register or its company. The edit button and the check box change the inputs and recalculate;
 * Print and Excel both read the ticked rows back through an InvoiceReportDialog.
 */
package unnamed;

import examinations302.entities.AdditionalService;
import examinations302.entities.Examination;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.RegisterExaminations;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;

public final class ExaminationPaymentPanel extends JPanel {

    /**
     * Set only by load; read by the background worker while it iterates, so it must be loaded
     * before recalculate runs.
     */
    private List<Examination> examinations;
    private final Window parentWindow;
    private final InterformListener observer;
    /**
     * Source of the list and company price lists and of the invoice data; also set only by load.
     */
    private RegisterExaminations registerExaminations;
    /**
     * One of 1200, 1210 or 1220, as chosen in RegisterPriceListDialog; createPriceCalculator and
     * getPriceListName branch on it.
     */
    private int priceListMode;

    /** Creates new form ExaminationPaymentPanel */
    public ExaminationPaymentPanel(final Window parent, InterformListener observer) {
        // Local alias for this panel, used once below to reach priceListField.
        ExaminationPaymentPanel panel = this;
        // The components must exist before the table models and the price-list field are set up
        // below.
        initComponents();

        this.observer = observer;
        parentWindow = parent;

        // Every table uses the same column layout: payment tick, name, due count and price, each
        // with a fixed width in pixels.
        specialistsTable.createTableModelFixWidth(new String[] {"Оплата", "Специалист", "Подлежит", "Цена"}, new Integer[] {50, 200, 70, 83});
        configureTable(specialistsTable);
        PrintBlankLoader.setColumnTooltips(specialistsTable.getTable(), "Включить в оплату", "", "Общее количество исследований списка", "Цена за исследование");

        examinationsTable.createTableModelFixWidth(new String[] {"Оплата", "Исследование", "Подлежит", "Цена"}, new Integer[] {50, 400, 70, 83});
        configureTable(examinationsTable);
        PrintBlankLoader.setColumnTooltips(examinationsTable.getTable(), "Включить в оплату", "", "Общее количество исследований списка", "Цена за исследование");

        servicesTable.createTableModelFixWidth(new String[] {"Оплата", "Услуга", "Подлежит", "Цена"}, new Integer[] {50, 250, 70, 83});
        configureTable(servicesTable);
        PrintBlankLoader.setColumnTooltips(servicesTable.getTable(), "Включить в оплату", "", "Общее количество услуг списка", "Цена за услугу");

        // Starts in standard mode, so the first calculation uses each study's and specialist's own
        // cost.
        priceListMode = 1200;
        panel.priceListField.setText(getPriceListName());
    }

    /**
     * Gives a table single-row selection and a check-box renderer for every Object column. It also
     * adds a click listener built with the table and a listener that does nothing.
     */
    private void configureTable(PanelWithTable pnlTable) {
        pnlTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pnlTable.getTable().setDefaultRenderer(Object.class, new ExamTableUtil.CheckBoxCellRenderer());
        pnlTable.getTable().addMouseListener(new ExamTableUtil.CheckRowClickListener(pnlTable, new OwnerActionListener()));
    }

    /* Вызывается из вне для формирования информации об оплате */
    public final void load(RegisterExaminations regExam, List<Examination> examinationList, String notIncludeString) {
        examinations = examinationList;
        registerExaminations = regExam;
        recalculate(notIncludeString);
    }

    /**
     * Builds a fresh summator on each call, so totals never carry over from an earlier run. With
     * no PriceList, the one-argument constructor is used and prices fall back to the entities' own
     * costs.
     */
    private void recalculate(String notIncludeString) {
        AdditionalServiceRows summator;

        // Each call to createPriceCalculator builds a new PriceList. One call is used for the null
        // test and a second one is passed to the summator.
        if (createPriceCalculator() != null) {
            summator = new AdditionalServiceRows(includePaidCheckBox.isSelected(), createPriceCalculator());
        } else {
            summator = new AdditionalServiceRows(includePaidCheckBox.isSelected());
        }

        // The check-box value is passed both to the summator and, as onlyDone, to the worker. In
        // the worker it chooses which services are added.
        SummaryWorker processor = new SummaryWorker(summator, includePaidCheckBox.isSelected());
        processor.execute();
        // The tables are filled right after this call, so this order relies on showDialog
        // returning only once the worker has filled the summator.
        processor.showDialog();

        specialistsTable.updateTable(summator.getSpecRows());
        examinationsTable.updateTable(summator.getStudyRows());
        servicesTable.updateTable(summator.getServiceRows());

        // Ticks are reapplied after the rows are replaced, so the user's choices survive a
        // recalculation.
        ExamTableUtil.restoreSelection(notIncludeString, specialistsTable, examinationsTable, servicesTable);
    }

    // 1200 — стандартный прайс-лист, 1220 — прайс-лист списка, 1210 — прайс-лист организации
    private PriceList createPriceCalculator() {
        // Returning null means no price list: each aggregate takes its price from getCost of the
        // study or specialist.
        if (priceListMode == 1200) {
            return null;    // значит берем цены автоматом
        } else if (priceListMode == 1220) {
            return new PriceList(registerExaminations.getPriceList());
        } else if (priceListMode == 1210) {
            return new PriceList(registerExaminations.getCompany().getPriceList());
        } else {
            // Any unknown mode falls back to the same behaviour as the standard mode.
            return null;   // ошибка
        }
    }

    /**
     * Gives the label shown in the read-only priceListField for the current mode, or an empty
     * string for an unknown mode.
     */
    private String getPriceListName() {
        if (priceListMode == 1200) {
            return "Прайс-лист стандартный (из настроек)";
        } else if (priceListMode == 1220) {
            return "Прайс-лист для данного списка контингента";
        } else if (priceListMode == 1210) {
            return "Прайс-лист для данной организации";
        }
        return "";
    }
    

    /**
     * Raw SwingWorker that aggregates the examinations off the event thread and publishes progress
     * counts. done closes the dialog.
     */
    final class SummaryWorker extends SwingWorker {

        /**
         * Created in the constructor and closed in done. Its cancelled flag is polled after each
         * examination.
         */
        private final ProgressDialog progressDialog;       // progress-bar dialog
        private int processedCount;
        private final AdditionalServiceRows summator;
        /**
         * True when only the services each person actually has are added, and false when the full
         * service list is added.
         */
        private boolean onlyDone;

        public SummaryWorker(AdditionalServiceRows summator, boolean onlyDone) {
            progressDialog = new ProgressDialog(parentWindow);
            this.summator = summator;
            this.onlyDone = onlyDone;
            // Called with false, which by its name leaves cancelling enabled. The loop below stops
            // when cancelled is set.
            progressDialog.disableCancel(false);
        }

        public final void showDialog() {
            progressDialog.setVisible(true);
        }

        /**
         * Runs on the event thread. Each chunk is the Integer index published by doInBackground.
         */
        @Override
        protected final void process(List chunks) {
            for (Object chunk : chunks) {
                progressDialog.setProgress((Integer) chunk);
            }
        }

        /**
         * Called on the event thread after doInBackground ends. get() rethrows any failure from
         * the background pass, and its cause is printed.
         */
        @Override
        protected final void done() {
            try {
                get();

            } catch (ExecutionException exception) {
                exception.getCause().printStackTrace();
            } catch (InterruptedException exception) {
                exception.getCause().printStackTrace();
            }

            // The dialog is closed whether the run finished, failed or was cancelled. The message
            // about the user stopping the operation is shown only when cancelled is set.
            progressDialog.dispose();
            if (progressDialog.cancelled) {
                SUtil.Msgbox(parentWindow, "Операция прервана пользователем");
            }
        }

        /**
         * Walks the examinations in order and groups person studies by study name and person
         * specialists by specialist name. The first item with a given name creates the aggregate
         * with its price, and every later one is only accumulated into it.
         */
        @Override
        protected final Object doInBackground() throws Exception {

            // The progress range is the full list size, deleted examinations included, because
            // they are also counted below.
            progressDialog.startProgress(examinations.size());

            for (Iterator i = examinations.iterator(); i.hasNext();) {
                Examination examination = (Examination) i.next();
                // A null deleted flag counts as not deleted.
                if (examination.getDeleted() == null || !examination.getDeleted()) {
                    for (PersonStudy ps : examination.getListPersonStudy()) {
                        // The key is the study name, so two studies that share a name share one
                        // row and one price. That price is taken from whichever item came first.
                        if (summator.studyAggregates.containsKey(ps.getStudyName())) {
                            summator.studyAggregates.get(ps.getStudyName()).accumulate(ps);
                            continue;
                        }
                        // The price is fixed here, once per name. Without a price source it is
                        // getCost of the study; with one, it is findStudyPrice for this item. For
                        // example, with no price list, a first study costing 150 and a second one
                        // with the same name leave the row priced at 150 and counting both.
                        AdditionalServiceRows.StudyCount studyAccumulator = summator.new StudyCount(ps,
                                summator.priceSource == null ? ps.getStudy().getCost() : summator.priceSource.findStudyPrice(ps),
                                summator.onlyDone);
                        summator.studyAggregates.put(ps.getStudyName(), studyAccumulator);
                        // The item that created the aggregate still has to be accumulated, so the
                        // first occurrence is counted too.
                        studyAccumulator.accumulate(ps);
                    }

                    // Same grouping for specialists, keyed by specialist name and priced by
                    // getCost or findSpecPrice.
                    for (PersonSpec sp : examination.getListPersonSpec()) {
                        if (summator.specAggregates.containsKey(sp.getSpecName())) {
                            summator.specAggregates.get(sp.getSpecName()).accumulate(sp);
                            continue;
                        }
                        AdditionalServiceRows.SpecCount specAccumulator = summator.new SpecCount(sp,
                                summator.priceSource == null ? sp.getSpecialist().getCost() : summator.priceSource.findSpecPrice(sp),
                                summator.onlyDone);
                        summator.specAggregates.put(sp.getSpecName(), specAccumulator);
                        specAccumulator.accumulate(sp);
                    }

                    if (onlyDone) {
                        // Adds the services recorded for the people in this examination.
                        for (PersonService psv : examination.getListPersonService()) {
                            summator.addService(psv.getService());
                        }
                    } else {
                        /* если нет флага включения в общий список */
                        for (AdditionalService svc : ExaminationDao.listServicesSorted()) {
                            summator.addService(svc);
                        }
                    }
                }

                // The index is published before it is increased, so the first examination reports
                // 0 and the last reports size minus 1.
                if (!progressDialog.cancelled) {
                    publish(new Integer[]{processedCount});
                    processedCount++;
                } else {
                    // Stops after the current examination; the aggregates gathered so far stay in
                    // the summator.
                    break;  // если была нажата отмена
                }
            }

            return null;
        }
    }

    /**
     * Fields are created at declaration so initComponents, called first in the constructor, can
     * lay them out.
     */
    private JLabel specialistsLabel = new JLabel();
    /**
     * The three tables are package-visible and are passed to InvoiceReportDialog and
     * ExamTableUtil.
     */
    PanelWithTable specialistsTable = new PanelWithTable();
    PanelWithTable examinationsTable = new PanelWithTable();
    private JLabel examinationsLabel = new JLabel();
    PanelWithTable servicesTable = new PanelWithTable();
    private JLabel supplementaryServicesLabel = new JLabel();
    private JButton printButton = new JButton();
    private JCheckBox includePaidCheckBox = new JCheckBox();
    private JTextField priceListField = new JTextField();
    private JButton editButton = new JButton();
    private JButton excelButton = new JButton();

    private void initComponents() {
        // Absolute layout: each component gets a fixed x, y, width and height, and -1 keeps its
        // preferred size.
        setLayout(new AbsoluteLayout());
        specialistsLabel.setFont(new Font("Tahoma", 1, 12));
        specialistsLabel.setText("Специалисты");
        add(specialistsLabel, new AbsoluteConstraints(0, 40, 180, 20));

        add(specialistsTable, new AbsoluteConstraints(0, 60, 380, 230));


        add(examinationsTable, new AbsoluteConstraints(390, 60, 580, 505));

        examinationsLabel.setFont(new Font("Tahoma", 1, 12));
        examinationsLabel.setText("Обследования");
        add(examinationsLabel, new AbsoluteConstraints(390, 40, 180, 20));

        add(servicesTable, new AbsoluteConstraints(0, 320, 380, 245));

        supplementaryServicesLabel.setFont(new Font("Tahoma", 1, 12));
        supplementaryServicesLabel.setText("Дополнительные услуги");
        add(supplementaryServicesLabel, new AbsoluteConstraints(0, 300, 180, 20));

        printButton.setFont(new Font("Tahoma", 0, 12));
        printButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/print_16.png"))); // NOI18N
        printButton.setText("Печать");
        // Builds the invoice preview from the ticked rows of the three tables, in the order
        // specialists, studies, then services.
        printButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent evt) {
                // The observer is told before the report dialog is built.
                notifyObserver();
                InvoiceReportDialog invoiceDialog = new InvoiceReportDialog(parentWindow, registerExaminations, specialistsTable, examinationsTable, servicesTable);
                invoiceDialog.previewDialog.clearDynamicFields();
                // Row numbers are 1-based and continue across all three categories, so rowNumber -
                // 1 is the count of invoice lines.
                int rowNumber = 1;
                // Two totals are kept: the float amount is shown in SUM and AMOUNT, and the
                // BigDecimal exactAmount is turned into words.
                float amount = 0f;
                BigDecimal exactAmount = BigDecimal.ZERO;
                // Six parallel lists, one entry per ticked row, fill the six text columns 1_1 to
                // 1_6 of the report.
                List listNumbers = new ArrayList();
                List listName = new ArrayList();
                List listValue = new ArrayList();
                List listAmount = new ArrayList();
                List listPrice = new ArrayList();
                List listSummary = new ArrayList();
                for (Object specRow : invoiceDialog.specPanel.getTable().getObjectTableModel().getList()) {
                    AdditionalServiceRows.SpecPriceRow spr = (AdditionalServiceRows.SpecPriceRow) specRow;
                    // A null include flag counts as not ticked.
                    if (spr.getIncludePayment() != null && spr.getIncludePayment()) {
                        listNumbers.add(Integer.toString(rowNumber));
                        listName.add("Осмотр специалиста: " + spr.getName());
                        listValue.add(Integer.toString(spr.getCount()));
                        listAmount.add("усл.");
                        // A row with no price is printed with zero price and zero total and adds
                        // nothing to either sum.
                        if (spr.price == null) {
                            listPrice.add(ExaminationUtils2.formatCurrency(0f));
                            listSummary.add(ExaminationUtils2.formatCurrency(0f));
                        } else {
                            amount += spr.price * spr.getCount();
                            // The price goes through its decimal string, so a price of 150.5 with
                            // count 3 adds exactly 451.5 to exactAmount.
                            exactAmount = exactAmount.add(new BigDecimal(String.valueOf(spr.price)).multiply(BigDecimal.valueOf(spr.getCount())));
                            listPrice.add(ExaminationUtils2.formatCurrency(spr.price));
                            listSummary.add(ExaminationUtils2.formatCurrency(spr.getCount() * spr.price));
                        }
                        rowNumber++;
                    }
                }
                // Same handling as the specialist rows, with the study prefix.
                for (Object studyRow : invoiceDialog.studyPanel.getTable().getObjectTableModel().getList()) {
                    AdditionalServiceRows.StudyPriceRow spr = (AdditionalServiceRows.StudyPriceRow) studyRow;
                    if (spr.getIncludePayment() != null && spr.getIncludePayment()) {
                        listNumbers.add(Integer.toString(rowNumber));
                        listName.add("Исследование: " + spr.getName());
                        listValue.add(Integer.toString(spr.getCount()));
                        listAmount.add("усл.");
                        if (spr.price == null) {
                            listPrice.add(ExaminationUtils2.formatCurrency(0f));
                            listSummary.add(ExaminationUtils2.formatCurrency(0f));
                        } else {
                            amount += spr.price * spr.getCount();
                            exactAmount = exactAmount.add(new BigDecimal(String.valueOf(spr.price)).multiply(BigDecimal.valueOf(spr.getCount())));
                            listPrice.add(ExaminationUtils2.formatCurrency(spr.price));
                            listSummary.add(ExaminationUtils2.formatCurrency(spr.getCount() * spr.price));
                        }
                        rowNumber++;
                    }
                }
                // Same handling again, for additional services.
                for (Object serviceRow : invoiceDialog.servicePanel.getTable().getObjectTableModel().getList()) {
                    AdditionalServiceRows.ServicePriceRow spr = (AdditionalServiceRows.ServicePriceRow) serviceRow;
                    if (spr.getIncludePayment() != null && spr.getIncludePayment()) {
                        listNumbers.add(Integer.toString(rowNumber));
                        listName.add("Доп услуга: " + spr.getName());
                        listValue.add(Integer.toString(spr.getCount()));
                        listAmount.add("усл.");
                        if (spr.price == null) {
                            listPrice.add(ExaminationUtils2.formatCurrency(0f));
                            listSummary.add(ExaminationUtils2.formatCurrency(0f));
                        } else {
                            amount += spr.price * spr.getCount();
                            exactAmount = exactAmount.add(new BigDecimal(String.valueOf(spr.price)).multiply(BigDecimal.valueOf(spr.getCount())));
                            listPrice.add(ExaminationUtils2.formatCurrency(spr.price));
                            listSummary.add(ExaminationUtils2.formatCurrency(spr.getCount() * spr.price));
                        }
                        rowNumber++;
                    }
                }
                invoiceDialog.previewDialog.setTextList("1" + "_1", listNumbers);
                invoiceDialog.previewDialog.setTextList("1" + "_2", listName);
                invoiceDialog.previewDialog.setTextList("1" + "_3", listValue);
                invoiceDialog.previewDialog.setTextList("1" + "_4", listAmount);
                invoiceDialog.previewDialog.setTextList("1" + "_5", listPrice);
                invoiceDialog.previewDialog.setTextList("1" + "_6", listSummary);

                // The supplier name comes from the stored CORPORATE_NAME text. ReportHelper sets a
                // field only when the value is not null.
                ReportHelper.setTextIfNotNull(invoiceDialog.previewDialog, "SUPPLIER", ExaminationDao.getAnyDataText("CORPORATE_NAME"));
                ReportHelper.setTextIfNotNull(invoiceDialog.previewDialog, "CUSTOMER", invoiceDialog.regExam.getCompany().getCompanyName());
                invoiceDialog.previewDialog.setText("SUM", ExaminationUtils2.formatCurrency(amount));
                invoiceDialog.previewDialog.setText("AMOUNT", "Всего наименований " + Integer.toString(rowNumber - 1) + " на сумму " + ExaminationUtils2.formatCurrency(amount));

                // сумма обрезается до двух знаков после точки и переводится в пропись
                String amountText = exactAmount.setScale(Math.max(1, exactAmount.scale())).toPlainString();
                int pointIndex = amountText.indexOf(".");
                if (pointIndex != -1) {
                    if (pointIndex + 3 > amountText.length()) {
                        amountText = amountText.substring(0, pointIndex + 2);
                    } else {
                        amountText = amountText.substring(0, pointIndex + 3);
                    }
                }
                String amountWords = new AmountInWords(amountText).toWords();
                // Capitalises the first letter of the words. Text of length 0 or 1 is left as it
                // is.
                if (amountWords.length() > 1) {
                    amountWords = amountWords.substring(0, 1).toUpperCase() + amountWords.substring(1, amountWords.length());
                }
                invoiceDialog.previewDialog.setText("HAND", amountWords);
                // The number-and-date line is set only when the register has an invoice number.
                if (invoiceDialog.regExam.getInvoiceNumber() != null) {
                    invoiceDialog.previewDialog.setText("NUMBER", "№" + invoiceDialog.regExam.getInvoiceNumber() + " от " + ReportHelper.formatDateRussian(invoiceDialog.regExam.getInvoiceData()));
                }
                invoiceDialog.previewDialog.start();
            }
        });
        add(printButton, new AbsoluteConstraints(650, 20, 160, 25));

        includePaidCheckBox.setFont(new Font("Tahoma", 0, 12));
        includePaidCheckBox.setText("По фактически проведенным обследованиям");
        // Toggling recalculates with the current ticks kept, then flushes the DAO session.
        includePaidCheckBox.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent evt) {
                recalculate(ExamTableUtil.buildSelectionString(specialistsTable, examinationsTable, servicesTable));
                ExaminationDao.flushSession();
            }
        });
        add(includePaidCheckBox, new AbsoluteConstraints(350, 0, 300, -1));

        priceListField.setEditable(false);
        priceListField.setBackground(new Color(250, 250, 250));
        priceListField.setFont(new Font("Tahoma", 0, 14));
        add(priceListField, new AbsoluteConstraints(0, 1, 290, -1));

        editButton.setFont(new Font("Tahoma", 0, 12));
        editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit_16.png"))); // NOI18N
        // Opens the price-list dialog on the current mode. Only an accepted dialog changes the
        // mode, the label and the tables.
        editButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                RegisterPriceListDialog dialog = new RegisterPriceListDialog(parentWindow);
                dialog.show(registerExaminations, priceListMode);
                if (dialog.accepted) {
                    priceListMode = dialog.getSelectedType();
                    priceListField.setText(getPriceListName());
                    recalculate(ExamTableUtil.buildSelectionString(specialistsTable, examinationsTable, servicesTable));
                }
            }
        });
        add(editButton, new AbsoluteConstraints(290, 0, -1, 25));

        excelButton.setFont(new Font("Tahoma", 0, 12));
        excelButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
        excelButton.setText("Экспорт в Excel");
        // Collects the same ticked rows as Print, in the same order, as invoice items. A null
        // price becomes 0, and the date, number, supplier and customer go to the exporter.
        excelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                notifyObserver();
                InvoiceReportDialog invoiceDialog = new InvoiceReportDialog(parentWindow, registerExaminations, specialistsTable, examinationsTable, servicesTable);
                List<InvoiceExporter.InvoiceItem> items = new ArrayList<InvoiceExporter.InvoiceItem>();
                for (Object specRow : invoiceDialog.specPanel.getTable().getObjectTableModel().getList()) {
                    AdditionalServiceRows.SpecPriceRow spr = (AdditionalServiceRows.SpecPriceRow) specRow;
                    if (spr.getIncludePayment() != null && spr.getIncludePayment()) {
                        items.add(new InvoiceExporter.InvoiceItem("Осмотр специалиста: " + spr.getName(), spr.getCount(), "усл.", spr.price != null ? spr.price : 0f));
                    }
                }
                for (Object studyRow : invoiceDialog.studyPanel.getTable().getObjectTableModel().getList()) {
                    AdditionalServiceRows.StudyPriceRow spr = (AdditionalServiceRows.StudyPriceRow) studyRow;
                    if (spr.getIncludePayment() != null && spr.getIncludePayment()) {
                        items.add(new InvoiceExporter.InvoiceItem("Исследование: " + spr.getName(), spr.getCount(), "усл.", spr.price != null ? spr.price : 0f));
                    }
                }
                for (Object serviceRow : invoiceDialog.servicePanel.getTable().getObjectTableModel().getList()) {
                    AdditionalServiceRows.ServicePriceRow spr = (AdditionalServiceRows.ServicePriceRow) serviceRow;
                    if (spr.getIncludePayment() != null && spr.getIncludePayment()) {
                        items.add(new InvoiceExporter.InvoiceItem("Доп услуга: " + spr.getName(), spr.getCount(), "усл.", spr.price != null ? spr.price : 0f));
                    }
                }
                InvoiceExporter exporter = new InvoiceExporter(invoiceDialog.parent);
                exporter.exportInvoice(invoiceDialog.regExam.getInvoiceData(), invoiceDialog.regExam.getInvoiceNumber(), ExaminationDao.getAnyDataText("CORPORATE_NAME"), invoiceDialog.regExam.getCompany().getCompanyName(), items);
            }
        });
        add(excelButton, new AbsoluteConstraints(810, 20, 160, 25));
    }

    /**
     * Encodes the current ticks of all three tables, in the form restoreSelection reads back in
     * recalculate.
     */
    public final String getSelectionString() {
        return ExamTableUtil.buildSelectionString(specialistsTable, examinationsTable, servicesTable);
    }

    /**
     * Sends a null argument to the listener given in the constructor; called before each report is
     * built.
     */
    private void notifyObserver() {
        observer.action(null);
    }

    /**
     * Listener with no effect, handed to each table's click listener by configureTable.
     */
    final class OwnerActionListener implements InterformListener {

        private ExaminationPaymentPanel owner = ExaminationPaymentPanel.this;

        public final void action(Object object) {
            // ничего не делает
        }
    }
}

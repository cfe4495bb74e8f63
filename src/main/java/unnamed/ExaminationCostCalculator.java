/*
 * Modal wizard dialog that estimates the cost of a medical examination in three steps sharing one
 * content area: first harmful factors and worker data, then price tables of specialists, studies
 * and additional services, then an HTML report. openNewCalculation must be called to start; it
 * creates and saves a placeholder Person and Examination that every later step reads and writes,
 * and both exit paths delete that person and close the Hibernate session.
 * nextButtonActionPerformed and onCalcBack move between steps by switching which of the three
 * panels is visible, and updateButtons sets the buttons from that visible panel. Prices come from
 * an internal list loaded at construction or from a list imported from a file, chosen by radio
 * buttons, and refreshTables rebuilds the three price tables from the chosen list. The report, the
 * print preview and the invoice export each walk the same three tables and use only rows whose
 * first column is checked.
 */
package unnamed;

import examinations302.entities.AdditionalService;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.forTable.ExaminationFactorForTable;
import examinations302.utilities.HibernateUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;

import ru.medsoftpro.util.DigitFilter;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

@SuppressWarnings("serial")
public final class ExaminationCostCalculator extends javax.swing.JDialog {

    /**
     * Builds the widgets first, because every later step configures fields that initComponents
     * creates. The dialog is modal to its parent frame. It does not create the placeholder
     * entities; openNewCalculation does that before the dialog is shown.
     */
    public ExaminationCostCalculator(javax.swing.JFrame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        // слушатель закрытия
        addWindowListener(new WindowCloseListener());
        // init
        ((AbstractDocument) ageField.getDocument()).setDocumentFilter(new DigitFilter());
        factorsTable.createTableModel(new String[]{"№ п/п", "Наименование"},
                new Integer[]{20, 750});
        factorsTable.useDefaultSorter();
        // Selection changes in the factor table only refresh the buttons, which enables or
        // disables the delete button.
        factorsTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        specialistsTable.createTableModelFixWidth(new String[]{"Оплата", "*", "Специалист", "Цена"},
                new Integer[]{50, 40, 208, 83});
        specialistsTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The three price tables share the same renderer and click listener, so column 0 of each
        // holds the Boolean payment checkbox that the report, preview and invoice loops read.
        specialistsTable.getTable().setDefaultRenderer(Object.class, new ExamTableUtil.CheckBoxCellRenderer());
        specialistsTable.getTable().addMouseListener(new ExamTableUtil.CheckRowClickListener(specialistsTable, null));
        examinationsTable.createTableModelFixWidth(new String[]{"Оплата", "*", "Исследование", "Цена"},
                new Integer[]{50, 40, 408, 83});
        examinationsTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        examinationsTable.getTable().setDefaultRenderer(Object.class, new ExamTableUtil.CheckBoxCellRenderer());
        examinationsTable.getTable().addMouseListener(new ExamTableUtil.CheckRowClickListener(examinationsTable, null));
        servicesTable.createTableModelFixWidth(new String[]{"Оплата", "Услуга", "Цена"},
                new Integer[]{50, 250, 83});
        servicesTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        servicesTable.getTable().setDefaultRenderer(Object.class, new ExamTableUtil.CheckBoxCellRenderer());
        servicesTable.getTable().addMouseListener(new ExamTableUtil.CheckRowClickListener(servicesTable, null));

        // Clears the designer's placeholder items. The insertion order matters: index 0 is read as
        // PRELIMINARY wherever the type is stored or printed.
        typeComboBox.removeAllItems();
        typeComboBox.addItem(ExaminationUtils2.PRELIMINARY.stringValue);
        typeComboBox.addItem(ExaminationUtils2.PERIODIC.stringValue);
        // загружаем прайс-лист
        priceListInternal = new PriceList();
        // The internal list is loaded once per dialog and reused by every refresh while its radio
        // button is selected.
        priceListInternal.loadReferenceData();

        // группа переключателей
        setLoadEnabled(false);
        priceSourceGroup.add(priceListRadio);
        priceSourceGroup.add(fileRadio);
        // по умолчанию внутренний прайс-лист
        priceListRadio.setSelected(true);
    }    
    
    /**
     * Resets the wizard to the factors step and creates fresh placeholder entities, then shows the
     * dialog. Because the dialog is modal, setVisible(true) is the last step, after all state is
     * ready.
     */
    public final void openNewCalculation() {
        factorsPanel.setVisible(true);
        reportPanel.setVisible(false);
        costPanel.setVisible(false);
        backButton.setVisible(false);
        
        // создаём нового плейсхолдера
        person = new Person();
        // The person exists only to carry this calculation; it is deleted when the dialog is
        // closed or the wizard is exited.
        person.setName("PersonForCost");
        ExaminationDao.saveOrUpdateEntity(person);
        
        examination = new Examination();
        examination.setPerson(person);
        // The examination is linked to the person on both sides before it is saved, so the saved
        // graph is consistent.
        person.getListExaminations().add(examination);
        ExaminationDao.saveExamination(examination);
        
        updateButtons();
        setVisible(true);
    }

    /**
     * Picks the price list from the radio buttons. The external list is null until a file has been
     * imported, and in that case, or when neither button is selected, all three tables are emptied
     * instead of built.
     */
    private void refreshTables() {
        PriceList priceList;
        
        if (priceListRadio.isSelected()) {
            priceList = priceListInternal;
        }
        else if (fileRadio.isSelected()) {
            priceList = priceListExternal;
        }
        else {
            priceList = null;
        }
        if (priceList == null) {
            specialistsTable.updateTable(new ArrayList<ru.medsoftpro.util.table.TableRow>());
            examinationsTable.updateTable(new ArrayList<ru.medsoftpro.util.table.TableRow>());
            servicesTable.updateTable(new ArrayList<ru.medsoftpro.util.table.TableRow>());
            return;
        }
        
        // Despite the method names, buildExaminationRows yields PersonSpec rows and so feeds the
        // specialists table, and buildSpecialistRows yields PersonStudy rows for the examinations
        // table; the report and export loops cast the rows to match this pairing.
        specialistsTable.updateTable(buildExaminationRows(examination, priceList));
        examinationsTable.updateTable(buildSpecialistRows(examination, priceList));
        servicesTable.updateTable(buildServiceRows(priceList));
    }

    /**
     * Builds one PersonStudyTableRow per study in the first element of the sorter's result, priced
     * from the given list, and then re-sorts the rows by name. The examination must already hold
     * its studies, which the factors step saves before calling refreshTables.
     */
    private List<ru.medsoftpro.util.table.TableRow> buildSpecialistRows(Examination examination,
            PriceList priceList) {
        List<ru.medsoftpro.util.table.TableRow> rows = new ArrayList<ru.medsoftpro.util.table.TableRow>();

        for (PersonStudy study : (List<PersonStudy>) (List) ExaminationSorter.sortedStudies(examination).first) {
            rows.add(new ExamTableUtil.PersonStudyTableRow(study, priceList, (byte) 0));
        }
        Collections.sort(rows, new NameComparator());
        return rows;
    }

    /**
     * Builds one PersonSpecTableRow per specialist in the first element of the sorter's result,
     * priced from the given list, and then orders the rows by name with NameComparator.
     */
    private List<ru.medsoftpro.util.table.TableRow> buildExaminationRows(
            Examination examination, PriceList priceList) {
        List<ru.medsoftpro.util.table.TableRow> rows = new ArrayList<ru.medsoftpro.util.table.TableRow>();

        for (PersonSpec spec : (List<PersonSpec>) (List) ExaminationSorter.sortedSpecs(examination).first) {
            rows.add(new ExamTableUtil.PersonSpecTableRow(spec, priceList, (byte) 0));
        }
        Collections.sort(rows, new NameComparator());
        return rows;
    }

    /**
     * Lists the services from the DAO, independent of the examination, wraps each with its price
     * from the given list, and sorts the rows again with NameComparator. Static, because it reads
     * no dialog state.
     */
    private static List<ru.medsoftpro.util.table.TableRow> buildServiceRows(PriceList priceList) {
        List<ru.medsoftpro.util.table.TableRow> rows = new ArrayList<ru.medsoftpro.util.table.TableRow>();
        List<AdditionalService> services = ExaminationDao.listServicesSorted();

        for (AdditionalService service : services) {
            rows.add(new ExamTableUtil.AdditionalServiceTableRow(service, priceList));
        }
        Collections.sort(rows, new NameComparator());
        return rows;
    }

    /**
     * The visible panel marks the current step. Factors step: only the next button shows, and
     * delete is enabled only while a factor row is selected. Cost step: back is shown. Report
     * step: print and Excel export are shown, and the next button becomes the exit button. If no
     * panel is visible, nothing changes.
     */
    public final void updateButtons() {
        if (factorsPanel.isVisible()) {
            nextButton.setText("Далее >>");
            exportExcelButton.setVisible(false);
            backButton.setVisible(false);
            printButton.setVisible(false);
            if (factorsTable.getSelectedRow() == -1) {
                deleteButton.setEnabled(false);
            }
            else {
                deleteButton.setEnabled(true);
            }

        }
        else if (costPanel.isVisible()) {
            printButton.setVisible(false);
            exportExcelButton.setVisible(false);
            nextButton.setText("Далее >>");
            backButton.setVisible(true);
        }
        else if (reportPanel.isVisible()) {
            printButton.setVisible(true);
            exportExcelButton.setVisible(true);
            nextButton.setText("Выйти");
            backButton.setVisible(true);
        }
    }
    

    /**
     * Scans the factor table in order and returns the first row whose factor has the same id, or
     * null if none matches. onAddFactor uses it to avoid inserting a factor twice.
     */
    private ExaminationFactorForTable findFactorRow(Factor factor) {
        TableRow tableRow;

        for (Object o : factorsTable.getTable().getObjectTableModel().getList()) {
            tableRow = (TableRow) o;
            ExaminationFactorForTable examForTable = (ExaminationFactorForTable) tableRow;

            if (examForTable.getFactor().getId().equals(factor.getId())) {
                return examForTable;
            }
        }
        return null;
    }

    /**
     * Formats one price and, as a side effect, adds it to totalCost. Each priced row must
     * therefore pass through here exactly once after totalCost is zeroed. Example: costs 500, null
     * and 300 give "-" for the null row and a total of 800, because null is skipped and not
     * counted as zero.
     */
    private String formatCost(final Float cost) {
        if (cost == null) {
            return "-";
        }
        totalCost = totalCost + cost;
        return ExaminationUtils2.formatCurrency(cost);
    }

    private void setLoadEnabled(boolean val) {
        loadPriceButton.setEnabled(val);
    }

  
    ///////////////    nested classes
    public static final class NameComparator implements Comparator {

        @Override
        public final int compare(Object obj1, Object obj2) {
            TableRow row1 = (TableRow) obj1;
            TableRow row2 = (TableRow) obj2;
            Object name1 = row1.getColumnValue(2);
            Object name2 = row2.getColumnValue(2);
            
            if (name1 == null || name2 == null) {
                return 0;
            }
            return name1.toString().compareToIgnoreCase(name2.toString());
        }
    };
    
    /**
     * Closing the window is the only route out other than the exit button, because the default
     * close operation is DO_NOTHING_ON_CLOSE. It performs the same three steps as that button:
     * dispose, delete the placeholder person, close the session.
     */
    final class WindowCloseListener extends WindowAdapter {
        private final ExaminationCostCalculator dialog;
        
        WindowCloseListener() { 
            dialog = ExaminationCostCalculator.this;
        }
        @Override
        public void windowClosing(WindowEvent e) {
            dialog.dispose();
            ExaminationDao.deleteEntity(dialog.person);
            HibernateUtil.closeSession();
        }
    }

    /**
     * Keeps the delete button in step with the factor table selection.
     */
    final class SelectionListener implements ListSelectionListener {
        private final ExaminationCostCalculator dialog;
        
        SelectionListener() { 
            dialog = ExaminationCostCalculator.this;
        }
        @Override
        public final void valueChanged(ListSelectionEvent e) {
            dialog.updateButtons();
        }
    }
    
    /**
     * Placeholder examination created in openNewCalculation; its age, type, person's sex and
     * factors are overwritten each time the factors step is confirmed.
     */
    private Examination examination;
    private Person person;
    /**
     * Running sum filled only through formatCost during report building, and zeroed before each
     * report.
     */
    private float totalCost;
    private final PriceList priceListInternal;
    /**
     * Set only by a successful file import; while it is null, selecting the file source shows
     * empty tables.
     */
    private PriceList priceListExternal = null;
    /**
     * Set by adding a new factor or changing the sex combo. It tells the factors step to run
     * ExaminationBuilder, and nothing here clears it.
     */
    private boolean factorsChanged = false; // изменены факторы
    /**
     * Next sequence number for a new factor row. Deleting rows does not decrement it, so numbers
     * can have gaps.
     */
    private int factorRowCounter = 1;

    private javax.swing.JButton addButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton backButton;
    private javax.swing.JButton printButton;
    private javax.swing.JButton nextButton;
    private javax.swing.JButton loadPriceButton;
    private javax.swing.JButton exportExcelButton;

    private javax.swing.JComboBox sexComboBox;
    private javax.swing.JComboBox typeComboBox;

    private javax.swing.ButtonGroup priceSourceGroup;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JLabel sexLabel;
    private javax.swing.JLabel ageLabel;
    private javax.swing.JLabel examinationsLabel;
    private javax.swing.JLabel specialistsLabel;
    private javax.swing.JLabel harmfulFactorsLabel;
    private javax.swing.JLabel additionalServicesLabel;

    private javax.swing.JSeparator separator;
    private HtmlTextPanel htmlReportPanel;
    private javax.swing.JPanel factorsPanel;
    private javax.swing.JPanel reportPanel;
    private javax.swing.JPanel costPanel;
    private PanelWithTable factorsTable;
    private PanelWithTable servicesTable;
    private PanelWithTable specialistsTable;
    private PanelWithTable examinationsTable;
    private javax.swing.JRadioButton fileRadio;
    private javax.swing.JRadioButton priceListRadio;
    private javax.swing.JTextField ageField;

    /**
     * Builds the widgets in absolute layout. The factors, cost and report panels share the same
     * bounds, so the wizard relies on exactly one of them being visible at a time.
     */
    private void initComponents() {
        priceSourceGroup = new javax.swing.ButtonGroup();
        separator = new javax.swing.JSeparator();
        titleLabel = new javax.swing.JLabel();
        nextButton = new javax.swing.JButton();
        factorsPanel = new javax.swing.JPanel();
        factorsTable = new PanelWithTable();
        harmfulFactorsLabel = new javax.swing.JLabel();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        sexComboBox = new javax.swing.JComboBox<String>();
        typeLabel = new javax.swing.JLabel();
        typeComboBox = new javax.swing.JComboBox<String>();
        sexLabel = new javax.swing.JLabel();
        ageLabel = new javax.swing.JLabel();
        ageField = new javax.swing.JTextField();
        costPanel = new javax.swing.JPanel();
        specialistsTable = new PanelWithTable();
        examinationsTable = new PanelWithTable();
        examinationsLabel = new javax.swing.JLabel();
        specialistsLabel = new javax.swing.JLabel();
        servicesTable = new PanelWithTable();
        additionalServicesLabel = new javax.swing.JLabel();
        priceListRadio = new javax.swing.JRadioButton();
        fileRadio = new javax.swing.JRadioButton();
        loadPriceButton = new javax.swing.JButton();
        reportPanel = new javax.swing.JPanel();
        htmlReportPanel = new HtmlTextPanel();
        backButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        exportExcelButton = new javax.swing.JButton();

        // Closing is handled by WindowCloseListener, so the placeholder data is always cleaned up
        // through that path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(945, 525));
        setPreferredSize(new java.awt.Dimension(945, 525));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        getContentPane().add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 910, 10));

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        titleLabel.setText("Калькулятор стоимости медосмотра");
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 340, 26));

        nextButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // This initial text is replaced by updateButtons as soon as a step is shown.
        nextButton.setText("Готово");
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });
        getContentPane().add(nextButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(690, 450, 230, -1));

        factorsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        factorsPanel.add(factorsTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 61, 870, 320));

        harmfulFactorsLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        harmfulFactorsLabel.setText("Вредные производственные факторы");
        factorsPanel.add(harmfulFactorsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 40, 270, 20));

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/delete22.png"))); // NOI18N
        deleteButton.setToolTipText("Удалить");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDeleteFactor(evt);
            }
        });
        factorsPanel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(870, 90, 40, -1));

        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/add_22.png"))); // NOI18N
        addButton.setToolTipText("Добавить");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAddFactor(evt);
            }
        });
        factorsPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(870, 60, 40, -1));

        sexComboBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        sexComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"мужской", "женский"}));
        sexComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onComboChange(evt);
            }
        });
        factorsPanel.add(sexComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 0, 100, -1));

        typeLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        typeLabel.setText("Тип медосмотра");
        factorsPanel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 0, 100, 20));

        typeComboBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Placeholder items that the constructor removes and replaces with the two examination
        // types.
        typeComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        factorsPanel.add(typeComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 0, 220, -1));

        sexLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        sexLabel.setText("Пол работника");
        factorsPanel.add(sexLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 100, 20));

        ageLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        ageLabel.setText("Возраст (лет)");
        factorsPanel.add(ageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 0, 90, 20));

        ageField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        factorsPanel.add(ageField, new org.netbeans.lib.awtextra.AbsoluteConstraints(340, 0, 80, -1));

        // Added first at (10, 50); costPanel and reportPanel are placed at the same origin below
        // and are shown instead of it.
        getContentPane().add(factorsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 910, 390));

        costPanel.setMinimumSize(new java.awt.Dimension(910, 380));
        costPanel.setPreferredSize(new java.awt.Dimension(910, 380));
        costPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        costPanel.add(specialistsTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 60, 380, 170));
        costPanel.add(examinationsTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(390, 60, 520, 330));

        examinationsLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        examinationsLabel.setText("Обследования");
        costPanel.add(examinationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(390, 40, 180, 20));

        specialistsLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        specialistsLabel.setText("Специалисты");
        costPanel.add(specialistsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 40, 180, 20));

        costPanel.add(servicesTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 260, 380, 130));

        additionalServicesLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        additionalServicesLabel.setText("Дополнительные услуги");
        costPanel.add(additionalServicesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 240, 180, -1));

        priceListRadio.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        priceListRadio.setText("Прайс-лист с текущими ценами (из настроек)");
        priceListRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                priceChangeCheck(evt);
            }
        });
        costPanel.add(priceListRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 1, -1, -1));

        fileRadio.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        fileRadio.setText("Прайс лист из файла");
        fileRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                priceChangeCheck(evt);
            }
        });
        costPanel.add(fileRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 0, -1, -1));

        loadPriceButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        loadPriceButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
        loadPriceButton.setText("Загрузить");
        loadPriceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPriceExcelImport(evt);
            }
        });
        costPanel.add(loadPriceButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 0, -1, 25));

        getContentPane().add(costPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, -1, 390));

        reportPanel.setMinimumSize(new java.awt.Dimension(910, 380));
        reportPanel.setPreferredSize(new java.awt.Dimension(910, 380));
        reportPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        reportPanel.add(htmlReportPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 910, 390));

        getContentPane().add(reportPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, -1, 390));

        backButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        backButton.setText("<< Назад");
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCalcBack(evt);
            }
        });
        getContentPane().add(backButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 450, 230, -1));

        printButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/printBlank_16.png"))); // NOI18N
        printButton.setText("Печать");
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onReportPrint(evt);
            }
        });
        getContentPane().add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 10, 230, -1));

        exportExcelButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        exportExcelButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
        exportExcelButton.setText("Экспорт в Excel");
        exportExcelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onInvoiceExport(evt);
            }
        });
        getContentPane().add(exportExcelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(470, 10, 220, 25));

        pack();
    }

    /**
     * Acts according to the visible step. Factors step: validates the input, stores it on the
     * examination and moves on to the cost step. Cost step: renders the HTML report. Report step:
     * exits and deletes the placeholder data.
     */
    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (factorsPanel.isVisible()) {
            // Both checks return before anything is written, so a rejected step leaves the
            // examination unchanged.
            if (ageField.getText().isEmpty()) {
                SUtil.Msgbox(this, "Не введен возраст работника");
                return;
            }
            if (factorsTable.getTable().getObjectTableModel().getList().isEmpty()) {
                SUtil.Msgbox(this, "Не выбраны вредные факторы");
                return;
            }
            examination.setAge(Integer.parseInt(ageField.getText()));

            // Index 0 is PRELIMINARY because the constructor adds that label first. Reordering
            // the addItem calls would swap the stored codes.
            if (typeComboBox.getSelectedIndex() == 0) {
                examination.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);
            }
            else {
                examination.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
            }
            // The sex is stored as the combo index, 0 for the first item "мужской" and 1 for
            // "женский"; the report and print code test for 0 to print male.
            examination.getPerson().setSex(sexComboBox.getSelectedIndex());

            List list = factorsTable.getTable().getObjectTableModel().getList();
            // The factor set is rebuilt from scratch on every pass. Each table row gets a new
            // ExaminationFactor that is saved on its own before the examination is saved, so going
            // back and forth does not keep stale links in the collection.
            examination.getFactors().clear();
            for (Object o : list) {
                TableRow tableRow = (TableRow) o;
                ExaminationFactorForTable examForTable = (ExaminationFactorForTable) tableRow;
                ExaminationFactor fc = new ExaminationFactor();

                fc.setFactor(examForTable.getFactor());
                fc.setExamination(examination);
                ExaminationDao.saveOrUpdateEntity(fc);
                examination.getFactors().add(fc);
            }
            ExaminationDao.saveExamination(examination);
            // The builder runs only when the factors or the sex changed since the dialog opened,
            // and its result is saved again before refreshTables reads the examination's specs and
            // studies.
            if (factorsChanged) {
                ExaminationBuilder builder = new ExaminationBuilder(this.examination);
                builder.save();
                ExaminationDao.saveExamination(examination);
            }

            factorsPanel.setVisible(false);
            costPanel.setVisible(true);
            refreshTables();
            updateButtons();
        }
        else if (costPanel.isVisible()) {
            // Clears the old report, because the HTML is rebuilt in full each time the cost step
            // is confirmed.
            htmlReportPanel.setText("");
            StringBuilder sb = new StringBuilder();

            sb.append("<b>Тип осмотра: ").append("</b>");
            if (typeComboBox.getSelectedIndex() == 0) {
                sb.append(ExaminationUtils2.PRELIMINARY.stringValue);
            }
            else {
                sb.append(ExaminationUtils2.PERIODIC.stringValue);
            }
            sb.append(" ");
            sb.append("<b>Производственные факторы: ").append("</b>");
            sb.append(ExaminationUtils2.getFactorsList(examination)).append("<br/>");
            sb.append("<b>Пол работника: ").append("</b>");
            // 0 - муж
            if (examination.getPerson().getSex().equals(0)) {
                sb.append("мужской");
            }
            else {
                sb.append("женский");
            }
            sb.append(" <b>").append("Возраст (лет): </b>").append(ageField.getText());
            sb.append("<br/><br/>");
            // Must be zeroed before the loops below, because formatCost adds each priced row to
            // it; without this, going back and confirming again would double the total.
            totalCost = 0;
            // One counter runs through all three tables, so with two checked specialists and one
            // checked study the rows are numbered 1, 2 and 3, and services continue from 4.
            int rowNumber = 1;
            String colPrefix, colSuffix, colNamePrefix, colCostPrefix;
            colPrefix = "<td style=\"border: 1px solid #EFEFEF\">";
            colSuffix = "</td>";
            colNamePrefix = "<td width=\"4%\" style=\"border: 1px solid #EFEFEF\">";
            colCostPrefix = "<td width=\"10%\" style=\"border: 1px solid #EFEFEF\">";

            // специалисты
            sb.append("<b>Врачи-специалисты и проводимые исследования").append("</b>");
            sb.append("<br/><br/>");
            sb.append("<table width=\"100%\" cellspacing=\"0\">");
            sb.append("<tr>");
            sb.append(colNamePrefix).append("<b>№</b>").append(colSuffix);
            sb.append(colNamePrefix).append("<b>*</b>").append(colSuffix);
            sb.append(colPrefix).append("<b>Специалист/исследование</b>").append(colSuffix);
            sb.append(colCostPrefix).append("<b>Цена</b>").append(colSuffix);
            sb.append("</tr>");
            // The specialists table holds PersonSpecTableRow objects, so this cast matches what
            // refreshTables put there.
            for (Object o : specialistsTable.getTable().getObjectTableModel().getList()) {
                TableRow tableRow = (TableRow) o;
                ExamTableUtil.PersonSpecTableRow row = (ExamTableUtil.PersonSpecTableRow) tableRow;

                if (!((Boolean) row.getColumnValue(0))) {
                    continue;
                }
                PersonSpec spec = row.personSpec;
                sb.append("<tr>");
                sb.append(colNamePrefix).append(Integer.toString(rowNumber)).append(colSuffix);
                // примечание по оплате
                if (spec.getOptional() != null && spec.getOptional()) {
                    sb.append(colNamePrefix).append(spec.getAltExam()).append(colSuffix);
                }
                else {
                    sb.append(colNamePrefix).append(colSuffix);
                }
                sb.append(colPrefix).append(spec.getSpecName()).append(colSuffix);
                sb.append(colCostPrefix).append(formatCost(row.cost)).append(colSuffix);
                rowNumber++;
                sb.append("</tr>");
            }

            // исследования
            for (Object o : examinationsTable.getTable().getObjectTableModel().getList()) {
                TableRow tableRow = (TableRow) o;
                ExamTableUtil.PersonStudyTableRow row = (ExamTableUtil.PersonStudyTableRow) tableRow;

                if (!((Boolean) row.getColumnValue(0))) {
                    continue;
                }
                PersonStudy study = row.personStudy;
                sb.append("<tr>");
                sb.append(colNamePrefix).append(Integer.toString(rowNumber)).append(colSuffix);
                if (study.getOptional() != null && study.getOptional()) {
                    sb.append(colNamePrefix).append(study.getAltExam()).append(colSuffix);
                }
                else {
                    sb.append(colNamePrefix).append(colSuffix);
                }
                sb.append(colPrefix).append(study.getStudyName()).append(colSuffix);
                sb.append(colCostPrefix).append(formatCost((row.cost))).append(colSuffix);
                rowNumber++;
                sb.append("</tr>");
            }

            // доп услуги
            for (Object o : servicesTable.getTable().getObjectTableModel().getList()) {
                TableRow tableRow = (TableRow) o;
                ExamTableUtil.AdditionalServiceTableRow row = (ExamTableUtil.AdditionalServiceTableRow) tableRow;

                if (!((Boolean) row.getColumnValue(0))) {
                    continue;
                }
                AdditionalService service = row.additionalService;
                sb.append("<tr>");
                sb.append(colNamePrefix).append(Integer.toString(rowNumber)).append(colSuffix);
                sb.append(colNamePrefix).append(colSuffix);
                sb.append(colPrefix).append(service.getServiceName()).append(colSuffix);
                sb.append(colCostPrefix).append(formatCost(row.cost)).append(colSuffix);
                rowNumber++;
                sb.append("</tr>");
            }
            // After the table closes, totalCost holds the sum of every checked row with a non-null
            // price.
            sb.append("</table><br/>");

            String totalText = "Стоимость медосмотра составляет: <b>";
            totalText = totalText + ExaminationUtils2.formatCurrency(totalCost) + "</b><br/><br/>";
            htmlReportPanel.setText(sb.toString() + totalText);

            costPanel.setVisible(false);
            reportPanel.setVisible(true);
            updateButtons();
        }
        else if (reportPanel.isVisible()) {
            // Same cleanup as WindowCloseListener: the placeholder person is deleted and the
            // session closed once the dialog is gone.
            dispose();
            ExaminationDao.deleteEntity(person);
            HibernateUtil.closeSession();
        }
    }

    /**
     * Removes every selected factor row. It does not set factorsChanged, so a deletion alone does
     * not make the factors step run ExaminationBuilder again.
     */
    private void onDeleteFactor(java.awt.event.ActionEvent evt) {
        if (factorsTable.getSelectedRow() == -1) {
            return;
        }
        for (TableRow row : (List<TableRow>) (List) factorsTable.getSelectedTableRows()) {
            factorsTable.deleteFromTable(row);
            updateButtons();
        }
    }

    /**
     * Opens the factor search dialog and merges the picked factors into the table. Factors already
     * present, matched by id, are only selected again. New ones get the next sequence number and
     * mark the factors as changed. Cancelling, or a null selection, leaves the table untouched.
     */
    private void onAddFactor(java.awt.event.ActionEvent evt) {
        FactorSearchDialog frm = new FactorSearchDialog(this);
        boolean changed = false;

        frm.showDialog();
        if (!frm.confirmed) {
            return;
        }
        List<Factor> factors = frm.getSelectedFactors();

        if (factors == null) {
            return;
        }
        List<ExaminationFactorForTable> selectedRows = new ArrayList<ExaminationFactorForTable>();

        for (Factor factor : factors) {
            ExaminationFactorForTable row = findFactorRow(factor);
            if (row != null) {
                selectedRows.add(row);
                continue;
            }
            // The counter is read for both the inserted row and its selection entry and is
            // increased only afterwards, so both carry the same number.
            factorsTable.insertToTable(new ExaminationFactorForTable(factorRowCounter, factor));
            selectedRows.add(new ExaminationFactorForTable(factorRowCounter, factor));
            factorRowCounter++;
            changed = true;
        }
        factorsTable.setSelectedRows(selectedRows);
        if (changed) {
            factorsChanged = true;
        }
        updateButtons();
    }

    /**
     * Shared by both radio buttons: rebuilds the tables for the newly chosen source, and enables
     * the load button only for the file source.
     */
    private void priceChangeCheck(java.awt.event.ActionEvent evt) {
        refreshTables();
        // активна кнопка только для файла
        setLoadEnabled(fileRadio.isSelected());
    }

    /**
     * Steps back one panel: report to cost, cost to factors. The examination, prices and checkbox
     * states are left as they are.
     */
    private void onCalcBack(java.awt.event.ActionEvent evt) {
        if (reportPanel.isVisible()) {
            costPanel.setVisible(true);
            reportPanel.setVisible(false);
            updateButtons();
        }
        else if (costPanel.isVisible()) {
            factorsPanel.setVisible(true);
            costPanel.setVisible(false);
            updateButtons();
        }
    }

    /**
     * Fills the print preview with the same rows as the HTML report. The four lists are filled in
     * parallel, one entry per checked row, so keys 1_1 to 1_4 stay the same length and line up row
     * by row as number, note, name and price.
     */
    private void onReportPrint(java.awt.event.ActionEvent evt) {
        CalcResultPreview frm = new CalcResultPreview(this, examination, specialistsTable, examinationsTable, servicesTable);
        int typeIndex = typeComboBox.getSelectedIndex();
        String age = ageField.getText();

        frm.previewDialog.clearDynamicFields();
        if (typeIndex == 0) {
            frm.previewDialog.setText("TYPE", ExaminationUtils2.PRELIMINARY.stringValue);
        }
        else {
            frm.previewDialog.setText("TYPE", ExaminationUtils2.PERIODIC.stringValue);
        }
        frm.previewDialog.setText("FACTORS", ExaminationUtils2.getFactorsList(frm.examination));
        if (frm.examination.getPerson().getSex().equals(0)) {
            frm.previewDialog.setText("GENDER", "мужской");
        }
        else {
            frm.previewDialog.setText("GENDER", "женский");
        }
        frm.previewDialog.setText("AGE", age);
        // The preview's total is zeroed before its formatCost calls and read afterwards for the
        // TOTAL field.
        frm.total = 0;
        int rowNumber = 1;
        // колонки таблицы отчёта: №, примечание, наименование, цена
        List numbers = new ArrayList();
        List notes = new ArrayList();
        List names = new ArrayList();
        List costs = new ArrayList();

        // The preview reads the rows through its own references to the three panels passed into
        // its constructor, which are the dialog's tables.
        for (Object o : frm.specPanel.getTable().getObjectTableModel().getList()) {
            ExamTableUtil.PersonSpecTableRow row = (ExamTableUtil.PersonSpecTableRow) o;

            if (!((Boolean) row.getColumnValue(0))) {
                continue;
            }
            PersonSpec spec = row.personSpec;
            numbers.add(Integer.toString(rowNumber));
            if (spec.getOptional() != null && spec.getOptional()) {
                notes.add(spec.getAltExam());
            }
            else {
                notes.add("");
            }
            names.add(spec.getSpecName());
            costs.add(frm.formatCost(row.cost));
            rowNumber++;
        }

        for (Object o : frm.studyPanel.getTable().getObjectTableModel().getList()) {
            ExamTableUtil.PersonStudyTableRow row = (ExamTableUtil.PersonStudyTableRow) o;

            if (!((Boolean) row.getColumnValue(0))) {
                continue;
            }
            PersonStudy study = row.personStudy;
            numbers.add(Integer.toString(rowNumber));
            if (study.getOptional() != null && study.getOptional()) {
                notes.add(study.getAltExam());
            }
            else {
                notes.add("");
            }
            names.add(study.getStudyName());
            costs.add(frm.formatCost(row.cost));
            rowNumber++;
        }

        for (Object o : frm.servicePanel.getTable().getObjectTableModel().getList()) {
            ExamTableUtil.AdditionalServiceTableRow row = (ExamTableUtil.AdditionalServiceTableRow) o;

            if (!((Boolean) row.getColumnValue(0))) {
                continue;
            }
            AdditionalService service = row.additionalService;
            numbers.add(Integer.toString(rowNumber));
            notes.add("");
            names.add(service.getServiceName());
            costs.add(frm.formatCost(row.cost));
            rowNumber++;
        }
        frm.previewDialog.setTextList("1_1", numbers);
        frm.previewDialog.setTextList("1_2", notes);
        frm.previewDialog.setTextList("1_3", names);
        frm.previewDialog.setTextList("1_4", costs);
        ReportHelper.setTextIfNotNull(frm.previewDialog, "TOTAL", ExaminationUtils2.formatCurrency(frm.total));
        frm.previewDialog.start();
    }

    /**
     * Only the sex combo is wired here; changing the examination type does not set factorsChanged.
     */
    private void onComboChange(java.awt.event.ActionEvent evt) {
        factorsChanged = true;
    }
    
    /**
     * If the import dialog leaves a non-null priceList once setVisible returns, that list replaces
     * the external one and the tables are rebuilt; otherwise the previous external list is kept.
     */
    private void onPriceExcelImport(java.awt.event.ActionEvent evt) {
        PriceImportDialog dialog = new PriceImportDialog(this);

        dialog.setVisible(true);
        if (dialog.priceList != null) {
            priceListExternal = dialog.priceList;
            refreshTables();
        }
    }

    /**
     * Builds invoice lines from the checked rows of the three tables, each with quantity 1 and
     * unit "усл.". Prices are taken from the entity's own cost, not from the table's price-list
     * cost, and a null cost becomes 0.
     */
    private void onInvoiceExport(java.awt.event.ActionEvent evt) {
        ReportPreview frm = new ReportPreview(this, this.examination);
        List items = new ArrayList();

        for (Object o : specialistsTable.getTable().getObjectTableModel().getList()) {
            ExamTableUtil.PersonSpecTableRow row = (ExamTableUtil.PersonSpecTableRow) o;

            if (!((Boolean) row.getColumnValue(0))) {
                continue;
            }
            PersonSpec spec = row.personSpec;
            String name = "Осмотр специалиста: " + spec.getSpecName();
            Float cost = 0.0F;
            if (spec.getCost() != null) {
                cost = spec.getCost();
            }
            items.add(new InvoiceExporter.InvoiceItem(name, 1, "усл.", cost));
        }

        for (Object o : examinationsTable.getTable().getObjectTableModel().getList()) {
            ExamTableUtil.PersonStudyTableRow row = (ExamTableUtil.PersonStudyTableRow) o;

            if (!((Boolean) row.getColumnValue(0))) {
                continue;
            }
            PersonStudy study = row.personStudy;
            String name = "Исследование: " + study.getStudyName();
            Float cost = 0.0F;
            if (study.getCost() != null) {
                cost = study.getCost();
            }
            items.add(new InvoiceExporter.InvoiceItem(name, 1, "усл.", cost));
        }

        for (Object o : servicesTable.getTable().getObjectTableModel().getList()) {
            ExamTableUtil.AdditionalServiceTableRow row = (ExamTableUtil.AdditionalServiceTableRow) o;

            if (!((Boolean) row.getColumnValue(0))) {
                continue;
            }
            AdditionalService service = row.additionalService;
            String name = "Доп услуга: " + service.getServiceName();
            Float cost = 0.0F;
            if (service.getCost() != null) {
                cost = service.getCost();
            }
            items.add(new InvoiceExporter.InvoiceItem(name, 1, "усл.", cost));
        }

        // The invoice number and invoice data come from the placeholder examination, and the
        // company name comes from the stored setting keyed CORPORATE_NAME.
        InvoiceExporter exporter = new InvoiceExporter(frm.owner);
        exporter.exportInvoice(frm.examination.getInvoiceData(), frm.examination.getInvoiceNumber(),
                ExaminationDao.getAnyDataText("CORPORATE_NAME"), "", items);
    }
}

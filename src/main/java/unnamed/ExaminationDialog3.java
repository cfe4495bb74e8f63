/*
 * Shows a modal form for editing one or more examinations at once and writes the edits back to
 * every one of them. loadExaminations fills the fields and the factor table from the given list.
 * Edits raise the dataChanged or rowsChanged flags, and updateButtonStates reads those flags to
 * enable the OK button. On OK the form is checked, each examination in the public examinations
 * field gets the field values and fresh factor links, and then it is saved. When table rows
 * changed, a SaveWorker saves each examination a second time, one at a time on the event thread,
 * behind a progress dialog, before the form closes.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.Hospital;
import examinations302.entities.forTable.ExaminationFactorForTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.JHyperlinkButton;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.UniversalFocusPolicy;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class ExaminationDialog3 extends JDialog
{
    private JLabel titleLabel;
    private JSeparator separator;
    private JLabel generalLabel;
    private JLabel examTypeCaptionLabel;
    public PanelWithTable factorsTablePanel;
    private JButton deleteButton;
    private JButton addButton;
    private JLabel factorsLabel;
    private JLabel professionLabel;
    public JLabel examTypeLabel;
    public AutoCompleteComboBox professionField;
    public AutoCompleteComboBox subdivisionField;
    public HtmlTextPanel headerPanel;
    private JButton okButton;
    private JTextField generalLengthField;
    private JTextField previousWorkField;
    private JLabel previousWorkLabel;
    private JLabel experienceLabel;
    private JButton editButton;
    private JLabel directionLabel;
    public JComboBox<Hospital> hospitalBox;
    public JHyperlinkButton changeHospitalButton;
    private JLabel subdivisionLabel;
    private JLabel organizationLabel;
    private JTextField lengthField;
    private SDataTextField lastExamDateField;
    private JButton calendarButton;
    private JLabel lastExamLabel;
    
    /**
     * Built in the constructor once every field exists. It registers the change listener on the
     * fields and fills each examination from them on OK.
     */
    public final ComponentsManager componentsManager;
    
    
    /**
     * The examinations the OK handler and SaveWorker write to; loadExaminations only reads its
     * argument and does not set this field, so the caller must set it.
     */
    public List<Examination> examinations;
    /**
     * Set when a field changes or a factor row is edited; together with rowsChanged it enables OK
     * and triggers the discard prompt on close.
     */
    public boolean dataChanged = false;
    /**
     * Set when factor rows are added or deleted; it also decides whether the save goes through
     * SaveWorker and whether existing factor links are replaced even when the table ends up empty.
     */
    public boolean rowsChanged = false;
    /**
     * Next sequence number for a new table row; it only grows, so deleted rows leave gaps. For
     * example, loading three factors numbers them 1 to 3 and leaves 4 for the next added factor.
     */
    private int rowNumber = 1;
    
    /**
     * Becomes true only after a completed save, just before the dialog disposes itself, so the
     * caller can tell a save from a cancel.
     */
    public boolean saved = false;
    
    public ExaminationDialog3(Frame parent)
    {
        // Modal, so the caller's code that opens the dialog waits until it is disposed.
        super(parent, true);
        titleLabel = new JLabel();
        separator = new JSeparator();
        generalLabel = new JLabel();
        examTypeCaptionLabel = new JLabel();
        factorsTablePanel = new PanelWithTable();
        deleteButton = new JButton();
        addButton = new JButton();
        factorsLabel = new JLabel();
        professionLabel = new JLabel();
        examTypeLabel = new JLabel();
        professionField = new AutoCompleteComboBox();
        subdivisionField = new AutoCompleteComboBox();
        headerPanel = new HtmlTextPanel();
        okButton = new JButton();
        generalLengthField = new JTextField();
        previousWorkField = new JTextField();
        previousWorkLabel = new JLabel();
        experienceLabel = new JLabel();
        editButton = new JButton();
        directionLabel = new JLabel();
        hospitalBox = new JComboBox<>();
        changeHospitalButton = new JHyperlinkButton();
        subdivisionLabel = new JLabel();
        organizationLabel = new JLabel();
        lengthField = new JTextField();
        lastExamDateField = new SDataTextField();
        calendarButton = new JButton();
        lastExamLabel = new JLabel();
        
        // Closing the window never disposes it directly; CloseListener decides whether to dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(945, 705));
        setPreferredSize(new Dimension(945, 705));
        // Components are placed at fixed pixel positions; a width or height of -1 in
        // AbsoluteConstraints means the component's preferred size.
        getContentPane().setLayout(new AbsoluteLayout());
        
        titleLabel.setFont(new Font("SansSerif", Font.PLAIN, 16));
        titleLabel.setText("Направление на медицинский осмотр");
        getContentPane().add(titleLabel, new AbsoluteConstraints(10, 10, 320, 26));
        getContentPane().add(separator, new AbsoluteConstraints(10, 40, 910, 10));
        
        generalLabel.setFont(new Font("Tahoma", 0, 12));
        generalLabel.setText("Общий");
        getContentPane().add(generalLabel, new AbsoluteConstraints(10, 240, 90, 20));
        
        examTypeCaptionLabel.setFont(new Font("Tahoma", 0, 12));
        examTypeCaptionLabel.setText("Тип медицинского осмотра");
        getContentPane().add(examTypeCaptionLabel, new AbsoluteConstraints(560, 10, 170, 20));
        getContentPane().add(factorsTablePanel, new AbsoluteConstraints(10, 330, 870, 290));
        
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/delete22.png")));
        deleteButton.setToolTipText("Удалить");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // With no row selected the button does nothing and no question is asked.
                if (factorsTablePanel.getSelectedRow() != -1) {
                    int ans = SUtil.MsgboxQuestion(ExaminationDialog3.this, "Будет произведено удаление. Продолжать?", new String[] {"Да","Отмена"});
                    // Rows are removed only when the question returns 1; every selected row is
                    // removed, which allows a multi-row delete.
                    if (ans == 1) {
                        for (TableRow trow: factorsTablePanel.getSelectedTableRows()) {
                            factorsTablePanel.deleteFromTable(trow);
                            rowsChanged = true;
                            updateButtonStates();
                        }
                    }
                }
            }
        });
        getContentPane().add(deleteButton, new AbsoluteConstraints(882, 389, 40, 30));
        
        addButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/add_22.png"))); // NOI18N
        addButton.setToolTipText("Добавить");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // The search dialog must close before the result is read, because confirmed
                    // and getSelectedFactors are checked right after showDialog returns.
                    FactorSearchDialog dialog = new FactorSearchDialog(ExaminationDialog3.this);
                    dialog.showDialog();
                    if (dialog.confirmed) {
                        List<Factor> factors = dialog.getSelectedFactors();
                        if (factors != null) {
                            List<TableRow> rows = new ArrayList();
                            for (Factor factor : factors) {
                                // A factor already in the table is not added a second time; its
                                // existing row is selected instead.
                                ExaminationFactorForTable ef = findTableRow(factor);
                                if (ef != null) {
                                    rows.add(ef);
                                } else {
                                    factorsTablePanel.insertToTable(new ExaminationFactorForTable(rowNumber, factor, null, null));
                                    rows.add(new ExaminationFactorForTable(rowNumber, factor, null, null));
                                    // Each new row takes the next number, so three added factors
                                    // with rowNumber at 4 get 4, 5 and 6.
                                    rowNumber++;
                                    rowsChanged = true;
                                }
                            }
                            factorsTablePanel.setSelectedRows(rows);
                            updateButtonStates();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while adding is only logged, and the table keeps whatever rows
                    // were inserted before the failure.
                    Logger.getLogger("aT").log(Level.SEVERE, "DirectCreateDialog", ex);
                }
            }
        });
        getContentPane().add(addButton, new AbsoluteConstraints(882, 329, 40, 30));
        
        factorsLabel.setFont(new Font("Tahoma", 0, 12));
        factorsLabel.setText("Производственные факторы");
        getContentPane().add(factorsLabel, new AbsoluteConstraints(10, 300, 260, 30));
        
        professionLabel.setFont(new Font("Tahoma", 0, 12));
        professionLabel.setText("Профессия");
        getContentPane().add(professionLabel, new AbsoluteConstraints(10, 150, 100, 20));
        
        examTypeLabel.setBackground(new Color(255, 255, 255));
        examTypeLabel.setFont(new Font("Tahoma", 0, 12));
        examTypeLabel.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        examTypeLabel.setOpaque(true);
        getContentPane().add(examTypeLabel, new AbsoluteConstraints(730, 10, 190, 20));
        
        professionField.setFont(new Font("Tahoma", 0, 12));
        professionField.setName("PROFESSION_");
        getContentPane().add(professionField, new AbsoluteConstraints(110, 150, 810, -1));
        
        subdivisionField.setFont(new Font("Tahoma", 0, 12));
        subdivisionField.setName("SUBDIVISION_");
        getContentPane().add(subdivisionField, new AbsoluteConstraints(110, 180, 810, -1));
        getContentPane().add(headerPanel, new AbsoluteConstraints(10, 50, 910, 55));
        
        okButton.setFont(new Font("Tahoma", 0, 12));
        okButton.setText("Готово");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                boolean completed;
                List<Examination> list = examinations;
                // Date and time fields are normalized before validation and before
                // componentsManager copies field values into each examination.
                ExaminationUtils2.normalizeDateTimeFields(componentsManager);
                // An empty message means the hospital, subdivision and profession are all filled
                // in; otherwise the text names the first missing item and nothing is saved.
                String msg = getValidationMessage();
                if (msg.isEmpty()) {
                    for (Examination exam: list) {

                        // The generic copy runs first, so the explicit setters below take
                        // precedence for these fields.
                        componentsManager.fillEntityFromFields(exam);

                        // A field still showing the placeholder text is skipped, so each
                        // examination keeps its own value; any other text, even blank text,
                        // overwrites all of them.
                        if (!subdivisionField.getText().equals("<Различные значения>"))
                            exam.setSubdivision(subdivisionField.getText());

                        if (!professionField.getText().equals("<Различные значения>"))
                            exam.setProfession(professionField.getText());

                        if (!generalLengthField.getText().equals("<Различные значения>"))
                            exam.setGeneralLengthWork(generalLengthField.getText());

                        if (!lengthField.getText().equals("<Различные значения>"))
                            exam.setLengthWork(lengthField.getText());

                        if (!previousWorkField.getText().equals("<Различные значения>"))
                            exam.setPreviousWork(previousWorkField.getText());

                        // The hospital is set on every examination without a placeholder check;
                        // validation has already made sure one is selected.
                        exam.setHospital((Hospital) hospitalBox.getSelectedItem());
                            
                        // The same row list is used for every examination, so all of them end up
                        // with the same factors, levels and classes.
                        List<TableRow> tableRows = factorsTablePanel.getTable().getObjectTableModel().getList();

                        // Existing factor links are deleted from storage and the list is cleared.
                        // Each exam then gets its own fresh ExaminationFactor objects built from
                        // the table rows, so no two exams share a factor entity. A table left
                        // empty and unchanged (the exams' factors differed) keeps each exam's own.
                        if (rowsChanged || !tableRows.isEmpty()) {
                            for (ExaminationFactor ef : exam.getFactors()) {
                                ExaminationDao.deleteEntity(ef);
                            }
                            exam.getFactors().clear();
                        }

                        for (TableRow tableRow : tableRows) {
                            ExaminationFactorForTable row = (ExaminationFactorForTable)tableRow;
                            ExaminationFactor ef = new ExaminationFactor();
                            ef.setFactor(row.getFactor());
                            ef.setFactorLevel(row.getFactorLevel());
                            ef.setWorkClass(row.getWorkClass());
                            ef.setExamination(exam);
                            ExaminationDao.saveOrUpdateEntity(ef);
                            exam.getFactors().add(ef);
                        }
                        // Each examination is saved here, inside the loop, even when SaveWorker
                        // will save it again afterwards.
                        ExaminationDao.saveExamination(exam);
                    }
                    completed = true;
                } else {
                    completed = false;
                    SUtil.Msgbox(ExaminationDialog3.this, "Cохранить невозможно, так как не все поля заполнены: " + msg);
                }
                if (completed) {
                    // When rows changed, closing waits for the background save; when they did not,
                    // the saves above are final and the dialog closes at once.
                    if (rowsChanged) {
                        ProgressDialog dialog = new ProgressDialog(ExaminationDialog3.this);
                        dialog.disableCancel(false);
                        // The progress range equals the number of examinations, matching the
                        // single publish that SaveWorker makes per examination.
                        dialog.startProgress(examinations.size());
                        new SaveWorker(dialog).execute();
                        // setVisible comes after execute, so the worker is already running when
                        // the progress dialog appears.
                        dialog.setVisible(true);
                    } else {
                        saved = true;
                        dispose();
                    }
                }
            }
        });
        getContentPane().add(okButton, new AbsoluteConstraints(690, 630, 230, -1));
        
        generalLengthField.setFont(new Font("Tahoma", 0, 12));
        generalLengthField.setName("GENERAL_LENGTH_WORK");
        getContentPane().add(generalLengthField, new AbsoluteConstraints(60, 240, 370, -1));
        
        previousWorkField.setFont(new Font("Tahoma", 0, 12));
        previousWorkField.setName("PREVIOUS_WORK");
        getContentPane().add(previousWorkField, new AbsoluteConstraints(190, 270, 360, -1));
        
        previousWorkLabel.setFont(new Font("Tahoma", 0, 12));
        previousWorkLabel.setText("Предшествующие профессии");
        getContentPane().add(previousWorkLabel, new AbsoluteConstraints(10, 270, 180, 20));
        
        experienceLabel.setFont(new Font("Tahoma", 0, 12));
        experienceLabel.setText("Стаж работы в контакте с вредными факторами производственной среды и трудового процесса");
        getContentPane().add(experienceLabel, new AbsoluteConstraints(10, 210, 600, 20));
        
        editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png"))); // NOI18N
        editButton.setToolTipText("Редактировать уровень фактора и класс условий труда");
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editFactorRow();
            }
        });
        getContentPane().add(editButton, new AbsoluteConstraints(882, 359, 40, 30));
        
        directionLabel.setFont(new Font("Tahoma", 1, 12));
        directionLabel.setText("Направляется в");
        getContentPane().add(directionLabel, new AbsoluteConstraints(10, 120, 100, 20));
        
        hospitalBox.setFont(new Font("Tahoma", 0, 12));
        hospitalBox.setName("HOSP");
        getContentPane().add(hospitalBox, new AbsoluteConstraints(130, 120, 630, -1));
        
        changeHospitalButton.setText("Изменить");
        changeHospitalButton.setFont(new Font("Tahoma", 0, 12));
        getContentPane().add(changeHospitalButton, new AbsoluteConstraints(780, 120, -1, 20));
        
        subdivisionLabel.setFont(new Font("Tahoma", 0, 12));
        subdivisionLabel.setText("Подразделение");
        getContentPane().add(subdivisionLabel, new AbsoluteConstraints(10, 180, 90, 20));
        
        organizationLabel.setFont(new Font("Tahoma", 0, 12));
        organizationLabel.setText("В организации");
        getContentPane().add(organizationLabel, new AbsoluteConstraints(510, 240, 90, 20));
        
        lengthField.setFont(new Font("Tahoma", 0, 12));
        lengthField.setName("LENGTH_WORK");
        getContentPane().add(lengthField, new AbsoluteConstraints(600, 240, 320, -1));
        
        lastExamDateField.setFont(new Font("Tahoma", 0, 12));
        lastExamDateField.setName("DATE_LAST_EXAM");
        getContentPane().add(lastExamDateField, new AbsoluteConstraints(800, 270, 90, -1));
        
        calendarButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png")));
        calendarButton.setMaximumSize(new Dimension(23, 23));
        calendarButton.setMinimumSize(new Dimension(23, 23));
        calendarButton.setName("BTN_DATE_BEGIN");
        calendarButton.setPreferredSize(new Dimension(23, 23));
        calendarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SOptionPane.setDateFromCalendarInField(ExaminationDialog3.this, lastExamDateField);
            }
        });
        getContentPane().add(calendarButton, new AbsoluteConstraints(890, 270, -1, -1));
        
        lastExamLabel.setFont(new Font("Tahoma", 0, 12));
        lastExamLabel.setText("Дата последнего прохождения");
        getContentPane().add(lastExamLabel, new AbsoluteConstraints(610, 270, -1, 20));
        
        // pack runs before ComponentsManager is created, so the manager sees the finished
        // component tree.
        pack();

        componentsManager = new ComponentsManager(this);
        
        // Keyboard focus moves only between the profession and subdivision fields.
        UniversalFocusPolicy policy = new UniversalFocusPolicy();
        policy.setComponents(new Component[] {
            professionField,
            subdivisionField
        });
        setFocusTraversalPolicy(policy);
        setFocusTraversalPolicyProvider(true);

        setLocationRelativeTo(parent);

        addWindowListener(new CloseListener());
        
        // Any field change reported to this listener sets dataChanged and refreshes the buttons.
        componentsManager.fillListeners(new FactorsChangeListener());

        // Four columns with their widths in pixels: sequence number, name, level and class.
        factorsTablePanel.createTableModel(new String[] {"№ п/п", "Наименование", "Уровень", "Класс"}, new Integer[] {60, 250, 65, 75});
        factorsTablePanel.useDefaultSorter();
        factorsTablePanel.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());

        // Clicking the link opens the settings so hospitals can be edited, and
        // HospitalChangeListener then reloads the list.
        changeHospitalButton.prepareLabel(new HospitalChangeListener(), "LINK_HOSPITAL");
        
        hospitalBox.setModel(new HospitalComboModel());
    }

    /**
     * Sets enabled states from the change flags and the current table selection; it is called
     * after each edit and on each selection change. No selection disables edit and delete, two or
     * more selected rows enable only delete, and exactly one row enables both.
     */
    public final void updateButtonStates()
    {
        // OK stays disabled until something changes, so an untouched dialog can only be closed.
        if (dataChanged || rowsChanged)
            okButton.setEnabled(true);
        else okButton.setEnabled(false);
        if (factorsTablePanel.getSelectedRow() == -1) {
            // nothing is selected
            deleteButton.setEnabled(false);
            editButton.setEnabled(false);
        } else if (factorsTablePanel.getSelectedTableRows().size() > 1) {
            // multi selection
            editButton.setEnabled(false);
            deleteButton.setEnabled(true);
        } else {
            // one row is selected
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

    
    public void loadExaminations(List<Examination> listExamination)
    {
        // Precondition: the list is not empty, because the first examination is the reference for
        // the hospital and the factor set.
        Hospital curHospital = listExamination.get(0).getHospital();
        boolean hospitalsAreEqual = true;
        // IDs of the first examination's factors; the other examinations are compared against this
        // list.
        List <Factor> listFactors = new ArrayList();

        for (ExaminationFactor examFactor : listExamination.get(0).getFactors())
            listFactors.add(examFactor.getFactor());

        // The store is cleared first so values from an earlier load do not mix with this list.
        ValueStore.clear();
        boolean factorsAreEqual = true;
        for (Examination exam : listExamination) {

            // Each examination's value goes in under a shared key for each text field; the fields
            // below are filled from what the store returns for that key.
            ValueStore.put("profession", exam.getProfession());
            ValueStore.put("lengthWork", exam.getLengthWork());
            ValueStore.put("gLengthWork", exam.getGeneralLengthWork());
            ValueStore.put("previousWork", exam.getPreviousWork());
            ValueStore.put("subdivision", exam.getSubdivision());

            // A missing hospital on any examination, or one that differs from the first
            // examination's, leaves the combo selection untouched.
            if (exam.getHospital() == null || !exam.getHospital().equals(curHospital))
                hospitalsAreEqual = false;

            // Each exam's factors must appear among the first exam's factors, and the number of
            // factors must match. For example, if the first exam has {A, B} and another has {A},
            // the sets differ.
            if (exam.getFactors().size() != listFactors.size())
                factorsAreEqual = false;
            for (ExaminationFactor exFactor: exam.getFactors()) {
                if (!containsFactor(listFactors, exFactor.getFactor())) //проверяем, содержится ли фактор из выделенных направлений в наборе экз-го фактора
                    factorsAreEqual = false;
            }
        }
        generalLengthField.setText(ValueStore.get("gLengthWork"));
        lengthField.setText(ValueStore.get("lengthWork"));
        previousWorkField.setText(ValueStore.get("previousWork"));
        professionField.setText(ValueStore.get("profession"));
        subdivisionField.setText(ValueStore.get("subdivision"));

        // Only a hospital shared by every examination is preselected.
        if (hospitalsAreEqual)
            hospitalBox.setSelectedItem(curHospital);
        
        if (factorsAreEqual) {
            // Rows are built from the first examination's factors, with its levels and classes,
            // since all the factor sets match.
            factorsTablePanel.updateTable(buildTableRows(listExamination.get(0).getFactors()));
        } else {
            // When the factor sets differ, the table starts empty, and saving it unchanged keeps
            // each exam's own factors.
            factorsTablePanel.clearTable();
        }
    }
    
    
    /**
     * Matches by ID, not by object identity, so separately loaded copies of one factor count as
     * equal. Null entries, and a null aFactor, never match.
     */
    private static boolean containsFactor(List<Factor> list, Factor aFactor)
    {
        for (Factor factor: list) { 
            if (factor != null && aFactor != null && aFactor.getId().equals(factor.getId())) 
                return true;
        }
        return false;
    }

    
    // составляем список строк для таблицы
    public List<TableRow> buildTableRows(List<ExaminationFactor> factors)
    {
        // Each row takes the next rowNumber, so a second load keeps counting from where the first
        // one stopped.
        List<TableRow> rows = new ArrayList();
        for (ExaminationFactor eFactor: factors) {
            rows.add(new ExaminationFactorForTable(rowNumber, eFactor.getFactor(), eFactor.getFactorLevel(), eFactor.getWorkClass()));
            rowNumber++;
        }
        return rows;
    }


    /**
     * Checks run in a fixed order and only the first failure is reported; blankness is decided by
     * isBlankString.
     */
    private String getValidationMessage()
    {
        if (hospitalBox.getSelectedItem() == null)
            return "не выбрано медицинское учреждение, куда направляется работник";
        if (ExaminationUtils2.isBlankString(subdivisionField.getText()))
            return "не введено подразделение";
        if (ExaminationUtils2.isBlankString(professionField.getText()))
            return "не введена профессия";

        return "";
    }
    
    
    private void editFactorRow()
    {
        // Does nothing unless a single row is selected; updateButtonStates enables the edit button
        // only in that case.
        if (factorsTablePanel.getSelectedTableRow() != null) {
            WorkClassDialog dialog = new WorkClassDialog(this);
            ExaminationFactorForTable eftt = (ExaminationFactorForTable) factorsTablePanel.getSelectedTableRow();
            ExaminationFactorForTable row = eftt;
            // ищем полное название класса условий труда по его краткому обозначению
            String workClassName = "";
            // The row holds the short code of the class, while the combo shows long names, so the
            // short code is matched to find the name to preselect.
            for (WorkClassCatalog.WorkClassItem item : dialog.workClasses.items) {
                if (item.shortName.equals(row.getWorkClass())) {
                    workClassName = item.longName;
                    break;
                }
            }
            dialog.workClassCombo.setSelectedItem(workClassName);
            dialog.factorLevelField.setText(row.getFactorLevel());
            dialog.factorPanel.setText(row.getFactor().getFactorId() + " " + row.getFactor().getFactorDescript());
            dialog.setVisible(true);
            if (dialog.confirmed) {
                // The row object is changed in place and then pushed to the table so the display
                // refreshes.
                row.setFactorLevel(dialog.factorLevelField.getText());
                int index = dialog.workClassCombo.getSelectedIndex();
                // The combo index is used directly as an index into workClasses.items, so the
                // combo's entries must be in the same order as that list.
                row.setWorkClass(dialog.workClasses.items.get(index).shortName);
                factorsTablePanel.changeRowInTable(row);
                // An edit sets dataChanged rather than rowsChanged, so the save after it does not
                // go through SaveWorker.
                dataChanged = true;
                updateButtonStates();
            }
        }
    }


    /**
     * Looks for a row by factor ID so the add action can reuse an existing row; returns null when
     * no row matches.
     */
    private ExaminationFactorForTable findTableRow(Factor factor)
    {
        List<TableRow> rows = factorsTablePanel.getTable().getObjectTableModel().getList();
        for (TableRow row : rows) {
            ExaminationFactorForTable ef = (ExaminationFactorForTable) row;
            if (ef.getFactor().getId().equals(factor.getId()))
                return ef;
        }
        return null;
    }
    
    
    /**
     * Called for field changes registered through componentsManager.
     */
    private class FactorsChangeListener implements InterformListener
    {
        public void action(Object parameter) {
            dataChanged = true;
            updateButtonStates();
        }
    }


    /**
     * This listener is the only path that disposes the window from the close button, because the
     * default close operation does nothing.
     */
    private class CloseListener extends WindowAdapter 
    {
        @Override
        public void windowClosing(WindowEvent e) {
            ExaminationUtils2.normalizeDateTimeFields(componentsManager);
            // Changes trigger a question, and the window closes only when it returns 1; otherwise
            // it stays open with the edits kept.
            if (dataChanged || rowsChanged) {
                int ans = SUtil.MsgboxQuestion(ExaminationDialog3.this, "Внесенные данные будут утеряны. Продолжать?", new String[] {"Да","Отмена"});
                if (ans == 1)
                    dispose();
            } else {
                dispose();
            }
        }
    }


    /**
     * Any selection change, including one caused by sorting or clearing, refreshes the buttons.
     */
    private class TableSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e) {
            updateButtonStates();
        }
    }
    
    
    /**
     * Opens the settings on tab index 1 and rebuilds the hospital model once that call returns, so
     * hospitals added or removed there show up in the combo.
     */
    private class HospitalChangeListener implements InterformListener
    {
        public void action(Object parameter) 
        {
            SettingsDialog2 dialog = new SettingsDialog2(ExaminationDialog3.this);
            dialog.tabs.setSelectedIndex(1);
            dialog.setVisible(true);
            hospitalBox.setModel(new HospitalComboModel());
        }
    }
    
    
    // поток для сохранения изменений
    private class SaveWorker extends SwingWorker
    {
        /**
         * Advanced as examinations are saved and disposed in done, whatever the outcome.
         */
        private final ProgressDialog progressDialog;
        
        public SaveWorker(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected Object doInBackground() throws Exception {
            for (Examination exam : examinations) {
                // Saved on the event thread, whose session loaded the examinations: from this
                // pooled thread's own session saveExamination failed (a proxy in two sessions) and
                // left its transaction open, and the next task here (an XML import) found it active.
                javax.swing.SwingUtilities.invokeAndWait(() -> {
                    new ExaminationBuilder(exam).save();
                    ExaminationDao.saveExamination(exam);
                });
                // Each examination publishes once after its save, which lets process advance the
                // progress bar on the event thread.
                publish();
            }
            return null;
        }
        
        @Override
        protected void process(List c) {
            // The published chunks are ignored; process only moves the progress bar forward.
            progressDialog.advance();
        }
        
        /**
         * Runs on the event thread after doInBackground finishes, even when it threw. saved becomes
         * true only when the save completed without an exception.
         */
        @Override
        protected void done() {
            // The progress dialog closes first, so the error message or the disposal that follows
            // is not covered by it.
            progressDialog.dispose();
            try {
                get();
            } catch (Exception ex) {
                // On failure the error is logged, a message is shown, and the dialog stays open
                // with saved still false.
                Logger.getLogger("aT").log(Level.SEVERE, "SaveWorker", ex);
                SUtil.Msgbox(ExaminationDialog3.this, "Ошибка при сохранении");
                return;
            }
            saved = true;
            dispose();
        }
    }
}

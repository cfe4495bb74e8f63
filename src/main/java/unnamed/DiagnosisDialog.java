/*
 * Modal dialog that edits one specialist examination (PersonSpec): examination date, conclusion, a
 * free-text note and a table of diagnosis codes with "first identified" and "occupational" flags.
 * The caller constructs it, calls setPersonSpec to load the entity into the fields and table,
 * shows it, then reads saved. Table editing is split across a shared model list:
 * DiagnosisMouseListener toggles flags or starts editors, DiagnosisCellEditor validates and stores
 * codes, DeleteCellEditor removes rows, and DiagnosisCellRenderer draws each cell from the row's
 * Diagnosis. The OK handler validates, deletes the previously stored diagnoses through
 * ExaminationDao, saves the non-empty rows as the new list, saves the PersonSpec and closes.
 */
package unnamed;

import examinations302.entities.Diagnosis;
import examinations302.entities.PersonSpec;
import examinations302.entities.forTable.DiagnosisForTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.UniversalFocusPolicy;
import ru.medsoftpro.util.table.ObjectTableModel;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class DiagnosisDialog extends JDialog {

    /**
     * Entity being edited; null until setPersonSpec runs, so the OK handler and addDiagnosisRow
     * must not run before it.
     */
    PersonSpec personSpec;
    /**
     * Final, yet assigned only near the end of the constructor, after every child component
     * exists; the OK listener reads it only when clicked, by which point it is set.
     */
    final ComponentsManager componentsManager;
    /** флаг ок или закрытие. */
    boolean saved;

    /**
     * Next id for a new table row, starting at 1 and never reset, so ids stay unique across
     * repeated setPersonSpec calls; e.g. loading two stored diagnoses gives ids 1 and 2, and the
     * next added row gets 3.
     */
    int rowCounter = 1;

    private JButton addButton;
    private JButton calendarButton;
    private JButton okButton;
    private JComboBox resultTypeCombo;
    private JLabel diaryLabel;
    private JLabel diagnosisLabel;
    private JLabel dateLabel;
    private JLabel conclusionLabel;
    private JPanel conclusionPanel;
    private JPanel diagnosisPanel;
    private JPanel datePanel;
    private JScrollPane noteScrollPane;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;
    JLabel locationLabel;
    JLabel specialistLabel;

    /**
     * Owns the table whose model list is the single source of rows for the editors, renderer,
     * delete action and OK handler.
     */
    PanelWithTable diagnosisTable;
    private PopupCopy popupCopy = new PopupCopy();
    SDataTextField dateField;
    private JTextArea noteArea;

    /**
     * Builds the layout on a GridBagLayout content pane with rows 0 specialist, 1 location, 2
     * separator, 3 date, 4 note caption, 5 note area, 6–9 diagnosis panel with the conclusion
     * panel at rows 8–9 beside it, 11 separator and 12 OK; then configures the combo, table and
     * focus order.
     */
    public DiagnosisDialog(final Frame parent) {
        super(parent, true);
        DiagnosisDialog dialog = this;
        dialog.specialistLabel = new JLabel();
        dialog.okButton = new JButton();
        dialog.topSeparator = new JSeparator();
        dialog.bottomSeparator = new JSeparator();
        dialog.locationLabel = new JLabel();
        dialog.datePanel = new JPanel();
        dialog.dateLabel = new JLabel();
        dialog.dateField = new SDataTextField();
        dialog.calendarButton = new JButton();
        dialog.diagnosisPanel = new JPanel();
        dialog.addButton = new JButton();
        dialog.diagnosisTable = new PanelWithTable();
        dialog.diagnosisLabel = new JLabel();
        dialog.conclusionPanel = new JPanel();
        dialog.resultTypeCombo = new JComboBox();
        dialog.conclusionLabel = new JLabel();
        dialog.noteScrollPane = new JScrollPane();
        dialog.noteArea = new JTextArea();
        dialog.diaryLabel = new JLabel();
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing through the window frame disposes
        // without setting saved.
        dialog.setDefaultCloseOperation(2);
        dialog.setMinimumSize(new Dimension(605, 405));
        dialog.setPreferredSize(new Dimension(605, 405));
        dialog.getContentPane().setLayout(new GridBagLayout());
        dialog.specialistLabel.setFont(new Font("SansSerif", 0, 16));
        dialog.specialistLabel.setText("Специалист");
        // fill 2 is HORIZONTAL and anchor 18 is NORTHWEST; most full-width rows below repeat this
        // pair with gridwidth 8.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 8;
        constraints.fill = 2;
        constraints.anchor = 18;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(5, 5, 0, 5);
        dialog.getContentPane().add(dialog.specialistLabel, constraints);
        dialog.okButton.setFont(new Font("Tahoma", 0, 12));
        dialog.okButton.setText("ОК");
        dialog.okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Fields are normalised before validation so the blank check on the date sees the
                // normalised value.
                ExaminationUtils2.normalizeDateTimeFields(componentsManager);
                boolean isOk = false;
                String errorMsg = "";
                // Checks run in a fixed order and stop at the first failure, so only one message
                // is shown: missing date, then missing conclusion, then no non-empty diagnosis
                // code.
                if (ExaminationUtils2.isBlankObject(dateField.getValue())) {
                    errorMsg = "Не введена дата осмотра";
                } else if (resultTypeCombo.getSelectedIndex() == -1) {
                    errorMsg = "Не выбрано заключение";
                } else {
                    // At least one row must carry a non-empty code; rows left blank by the add
                    // button or cleared in the editor do not count.
                    List<TableRow> listTableRow = diagnosisTable.getTable().getObjectTableModel().getList();
                    boolean isDiagnosisAdded = false;
                    for (TableRow row : listTableRow) {
                        Diagnosis diagnosis = ((DiagnosisForTable) row).getDiagnosis();
                        if (diagnosis.getDiagnosis() != null && !diagnosis.getDiagnosis().isEmpty()) {
                            isDiagnosisAdded = true;
                        }
                    }
                    if (!isDiagnosisAdded) {
                        errorMsg = "Не введен диагноз";
                    } else {
                        isOk = true;
                    }
                }
                if (!isOk) {
                    SUtil.Msgbox(DiagnosisDialog.this, errorMsg);
                } else {
                    // Field values are copied into the entity before it is persisted on the last
                    // step.
                    componentsManager.fillEntityFromFields(personSpec);
                    // удаляю все записи диагнозов до
                    for (Diagnosis diagnosis : personSpec.getListDiagnosis()) {
                        ExaminationDao.deleteEntity(diagnosis);
                    }
                    // The in-memory list is emptied so it ends holding exactly the rows saved
                    // below.
                    personSpec.getListDiagnosis().clear();
                    List<TableRow> listTableRow = diagnosisTable.getTable().getObjectTableModel().getList();
                    for (TableRow row : listTableRow) {
                        DiagnosisForTable diagnosisForTable = (DiagnosisForTable) row;
                        Diagnosis diagnosis = diagnosisForTable.getDiagnosis();
                        // Rows with a null or empty code are dropped here, so a blank row neither
                        // reaches the list nor is saved.
                        if (diagnosis.getDiagnosis() != null && !diagnosis.getDiagnosis().isEmpty()) {
                            diagnosis.setPersonSpec(personSpec);
                            personSpec.getListDiagnosis().add(diagnosis);
                            ExaminationDao.saveOrUpdateEntity(diagnosis);
                        }
                    }
                    // The PersonSpec is saved last, after its diagnoses were saved and attached.
                    ExaminationDao.saveOrUpdateEntity(personSpec);
                    // saved is set only on this path; any validation failure leaves the dialog
                    // open and saved false.
                    saved = true;
                    dispose();
                }
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 12;
        constraints.gridwidth = 8;
        // Anchor 13 is EAST, so the widened OK button sits at the right end of the bottom row.
        constraints.ipadx = 171;
        constraints.anchor = 13;
        constraints.insets = new Insets(0, 0, 5, 5);
        dialog.getContentPane().add(dialog.okButton, constraints);
        dialog.topSeparator.setMinimumSize(new Dimension(0, 2));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 11;
        constraints.gridwidth = 8;
        constraints.fill = 2;
        constraints.ipady = 9;
        constraints.anchor = 18;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(10, 5, 0, 5);
        dialog.getContentPane().add(dialog.topSeparator, constraints);
        dialog.bottomSeparator.setMinimumSize(new Dimension(0, 2));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 8;
        constraints.fill = 2;
        constraints.ipady = 9;
        constraints.anchor = 18;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(5, 5, 0, 5);
        dialog.getContentPane().add(dialog.bottomSeparator, constraints);
        dialog.locationLabel.setFont(new Font("SansSerif", 0, 12));
        dialog.locationLabel.setText("Расположение");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 8;
        constraints.fill = 2;
        constraints.anchor = 18;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(5, 10, 0, 10);
        dialog.getContentPane().add(dialog.locationLabel, constraints);
        dialog.datePanel.setLayout(new GridBagLayout());
        dialog.dateLabel.setFont(new Font("Tahoma", 0, 12));
        dialog.dateLabel.setText("Дата осмотра");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = 17;
        constraints.insets = new Insets(0, 0, 0, 5);
        dialog.datePanel.add(dialog.dateLabel, constraints);
        dialog.dateField.setFont(new Font("Tahoma", 0, 12));
        dialog.dateField.setMinimumSize(new Dimension(110, 21));
        dialog.dateField.setName("DATE_RESULT");
        dialog.dateField.setPreferredSize(new Dimension(110, 21));
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.ipadx = -20;
        constraints.anchor = 18;
        constraints.insets = new Insets(1, 0, 0, 0);
        dialog.datePanel.add(dialog.dateField, constraints);
        dialog.calendarButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png")));
        dialog.calendarButton.setMinimumSize(new Dimension(23, 23));
        dialog.calendarButton.setName("BTN_DATE_CREATE");
        dialog.calendarButton.setPreferredSize(new Dimension(23, 23));
        // Opens a calendar picker that writes the chosen date into dateField.
        dialog.calendarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                SOptionPane.setDateFromCalendarInField(DiagnosisDialog.this, dateField);
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.anchor = 18;
        dialog.datePanel.add(dialog.calendarButton, constraints);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 8;
        constraints.anchor = 18;
        constraints.insets = new Insets(0, 10, 0, 0);
        dialog.getContentPane().add(dialog.datePanel, constraints);
        dialog.diagnosisPanel.setMinimumSize(new Dimension(431, 100));
        dialog.diagnosisPanel.setPreferredSize(new Dimension(431, 100));
        dialog.diagnosisPanel.setLayout(new GridBagLayout());
        dialog.addButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/add_22.png")));
        dialog.addButton.setMinimumSize(new Dimension(25, 25));
        dialog.addButton.setName("BTN_DATE_CREATE");
        dialog.addButton.setPreferredSize(new Dimension(25, 25));
        // Appends an empty row; the code is then entered through the column 0 editor.
        dialog.addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                addDiagnosisRow();
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.ipadx = 5;
        constraints.ipady = 5;
        constraints.anchor = 18;
        constraints.insets = new Insets(0, 1, 0, 0);
        dialog.diagnosisPanel.add(dialog.addButton, constraints);
        dialog.diagnosisTable.setMinimumSize(new Dimension(400, 100));
        dialog.diagnosisTable.setPreferredSize(new Dimension(400, 100));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.fill = 1;
        constraints.anchor = 18;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(1, 0, 0, 0);
        dialog.diagnosisPanel.add(dialog.diagnosisTable, constraints);
        dialog.diagnosisLabel.setFont(new Font("Tahoma", 0, 12));
        dialog.diagnosisLabel.setText("Диагноз");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.ipadx = 45;
        constraints.ipady = 5;
        constraints.anchor = 18;
        constraints.insets = new Insets(0, 0, 3, 0);
        dialog.diagnosisPanel.add(dialog.diagnosisLabel, constraints);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.gridwidth = 3;
        constraints.gridheight = 4;
        constraints.fill = 1;
        // Anchor 16 is SOUTHWEST with fill 1 (BOTH), so the diagnosis panel grows in both
        // directions across grid rows 6–9 of the first three columns.
        constraints.anchor = 16;
        constraints.weightx = 1.0;
        constraints.weighty = 0.4;
        constraints.insets = new Insets(10, 10, 0, 10);
        dialog.getContentPane().add(dialog.diagnosisPanel, constraints);
        dialog.conclusionPanel.setMinimumSize(new Dimension(50, 20));
        dialog.conclusionPanel.setPreferredSize(new Dimension(50, 20));
        dialog.conclusionPanel.setLayout(new GridBagLayout());
        dialog.resultTypeCombo.setFont(new Font("Tahoma", 1, 12));
        // These literal items are replaced after pack by the ExaminationUtils2 values, so only the
        // later list reaches the user.
        dialog.resultTypeCombo.setModel(new DefaultComboBoxModel(new String[]{"годен", "не годен", "заключение не дано"}));
        dialog.resultTypeCombo.setMinimumSize(new Dimension(126, 21));
        dialog.resultTypeCombo.setName("RESULT_TYPE");
        dialog.resultTypeCombo.setPreferredSize(new Dimension(126, 21));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.fill = 2;
        constraints.anchor = 18;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(5, 0, 0, 0);
        dialog.conclusionPanel.add(dialog.resultTypeCombo, constraints);
        dialog.conclusionLabel.setFont(new Font("Tahoma", 1, 12));
        dialog.conclusionLabel.setText("Заключение");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = 18;
        dialog.conclusionPanel.add(dialog.conclusionLabel, constraints);
        constraints = new GridBagConstraints();
        constraints.gridx = 3;
        constraints.gridy = 8;
        constraints.gridwidth = 5;
        constraints.gridheight = 2;
        constraints.fill = 2;
        constraints.ipadx = 120;
        constraints.ipady = 21;
        // Anchor 25 is LAST_LINE_START, keeping the conclusion panel at the lower leading corner
        // of its cells beside the diagnosis panel.
        constraints.anchor = 25;
        constraints.weightx = 0.05;
        constraints.insets = new Insets(0, 0, 0, 6);
        dialog.getContentPane().add(dialog.conclusionPanel, constraints);
        dialog.noteScrollPane.setMinimumSize(new Dimension(206, 81));
        dialog.noteArea.setColumns(20);
        dialog.noteArea.setFont(new Font("Tahoma", 0, 12));
        dialog.noteArea.setLineWrap(true);
        dialog.noteArea.setRows(5);
        dialog.noteArea.setWrapStyleWord(true);
        dialog.noteArea.setComponentPopupMenu(dialog.popupCopy);
        dialog.noteArea.setMinimumSize(new Dimension(204, 79));
        dialog.noteArea.setName("NOTE");
        dialog.noteScrollPane.setViewportView(dialog.noteArea);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.gridwidth = 8;
        constraints.fill = 1;
        constraints.weightx = 1.0;
        // weighty 0.8 against 0.4 for the diagnosis panel gives the note area twice the share of
        // extra vertical space.
        constraints.weighty = 0.8;
        constraints.insets = new Insets(0, 10, 0, 10);
        dialog.getContentPane().add(dialog.noteScrollPane, constraints);
        dialog.diaryLabel.setFont(new Font("Tahoma", 0, 12));
        dialog.diaryLabel.setText("Дневник");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 8;
        // Anchor 21 is LINE_START, aligning the caption with the leading edge above the note area.
        constraints.anchor = 21;
        constraints.insets = new Insets(8, 10, 3, 0);
        dialog.getContentPane().add(dialog.diaryLabel, constraints);

        dialog.pack();
        setLocationRelativeTo(parent);
        saved = false;
        // Created after pack, once every child component has been added to the dialog.
        componentsManager = new ComponentsManager(this);
        // The combo starts with no selection after this, so the OK check for index -1 forces the
        // user to choose, unless fillFieldsFromEntity selects a stored value.
        resultTypeCombo.removeAllItems();
        resultTypeCombo.addItem(ExaminationUtils2.FIT.stringValue);
        resultTypeCombo.addItem(ExaminationUtils2.UNFIT.stringValue);
        resultTypeCombo.addItem(ExaminationUtils2.DATA_MISSING.stringValue);

        // Four columns: code, first-identified flag, occupational flag and an unnamed delete
        // column, with the given widths in the same order.
        diagnosisTable.createTableModel(new String[] {"Код диагноза", "Впервые", "Профзаболевание", ""}, new Integer[] {81, 58, 110, 24});
        diagnosisTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // One renderer registered for Object.class draws all four columns, choosing the component
        // by column index.
        diagnosisTable.getTable().setDefaultRenderer(Object.class, new DiagnosisCellRenderer());
        diagnosisTable.getTable().addMouseListener(new DiagnosisMouseListener());
        // Only the code column and the delete column take editors; the two flag columns change
        // through mouse clicks instead.
        diagnosisTable.addEditableColumn(0);
        diagnosisTable.addEditableColumn(3);
        diagnosisTable.getTable().getColumnModel().getColumn(0).setCellEditor(new DiagnosisCellEditor());
        diagnosisTable.getTable().getColumnModel().getColumn(3).setCellEditor(new DeleteCellEditor());
        diagnosisTable.getTable().setRowHeight(22);

        // Tab order walks only the date field, the conclusion combo and the OK button.
        UniversalFocusPolicy policy = new UniversalFocusPolicy();
        policy.setComponents(new Component[] {dateField, resultTypeCombo, okButton});
        setFocusTraversalPolicy(policy);
        setFocusTraversalPolicyProvider(true);
    }

    /**
     * Запоминает осмотр специалиста и заполняет из него заголовок, поля и таблицу диагнозов
     */
    public void setPersonSpec(PersonSpec ps) {
        personSpec = ps;
        specialistLabel.setText(ps.getSpecName());
        locationLabel.setText(ExaminationUtils2.getSpecialistLocation(ps));
        // Loads the date, conclusion and note from the entity before the table is rebuilt.
        componentsManager.fillFieldsFromEntity(ps);
        // Rows get copies: OK deletes the stored diagnoses and saves the rows as new ones.
        List<TableRow> rows = new ArrayList<TableRow>();
        for (Diagnosis stored : ps.getListDiagnosis()) {
            Diagnosis diagnosis = new Diagnosis();
            diagnosis.setDiagnosis(stored.getDiagnosis());
            diagnosis.setFirstIdent(stored.getFirstIdent());
            diagnosis.setProfessional(stored.getProfessional());
            diagnosis.setPersonSpec(ps);
            rows.add(new DiagnosisForTable(rowCounter++, diagnosis));
        }
        // Replaces any rows currently in the table with the copied ones; with no stored diagnoses
        // the table is left empty until the add button is used.
        diagnosisTable.updateTable(rows);
    }

    /**
     * Appends a blank row holding a new Diagnosis tied to personSpec, with an empty code and both
     * flags null, which the renderer shows as unchecked.
     */
    void addDiagnosisRow() {
        // The model's own list is modified and passed back to updateTable, so the existing rows
        // are kept and the new one goes at the end.
        List<TableRow> listAdded = diagnosisTable.getTable().getObjectTableModel().getList();
        Diagnosis diagnosis = new Diagnosis();
        diagnosis.setDiagnosis("");
        diagnosis.setFirstIdent(null);
        diagnosis.setProfessional(null);
        diagnosis.setPersonSpec(personSpec);
        listAdded.add(new DiagnosisForTable(rowCounter, diagnosis));
        rowCounter++;
        diagnosisTable.updateTable(listAdded);
    }

    /**
     * Handles single clicks on the table: flag columns toggle in place and the code and delete
     * columns start their cell editors.
     */
    final class DiagnosisMouseListener extends MouseAdapter {

        @Override
        public void mouseMoved(final MouseEvent e) {
            super.mouseMoved(e);
        }

        @Override
        public void mouseClicked(final MouseEvent e) {
            if (e.getClickCount() == 1) {
                // Reads the row that the click just selected; the switch uses the selected column,
                // so the click sets both row and column.
                Diagnosis diagnosis = ((DiagnosisForTable) diagnosisTable.getSelectedTableRow()).getDiagnosis();
                int column = diagnosisTable.getTable().getSelectedColumn();
                int row = diagnosisTable.getTable().getSelectedRow();
                switch (diagnosisTable.getTable().getSelectedColumn()) {
                    case 0:
                        diagnosisTable.getTable().editCellAt(row, column);
                        break;

                    // Toggle rule: null becomes true, true becomes false and false becomes true,
                    // so a flag never returns to null once clicked.
                    case 1:
                        boolean firstIdent;
                        if (diagnosis.getFirstIdent() == null) {
                            firstIdent = true;
                        } else {
                            firstIdent = !diagnosis.getFirstIdent();
                        }
                        diagnosis.setFirstIdent(firstIdent);
                        // The row is rebuilt with the selected row's own id so changeRowInTable
                        // gets the same identity with the modified Diagnosis.
                        diagnosisTable.changeRowInTable(new DiagnosisForTable(diagnosisTable.getSelectedTableRow().getId(), diagnosis));
                        break;

                    case 2:
                        boolean professional;
                        if (diagnosis.getProfessional() == null) {
                            professional = true;
                        } else {
                            professional = !diagnosis.getProfessional();
                        }
                        diagnosis.setProfessional(professional);
                        diagnosisTable.changeRowInTable(new DiagnosisForTable(diagnosisTable.getSelectedTableRow().getId(), diagnosis));
                        break;
                    // Starting the editor here lets a single click reach the delete panel's
                    // button.
                    case 3:
                        diagnosisTable.getTable().editCellAt(row, column);
                        break;
                }
                // Repaints so the renderer redraws the checkboxes from the changed Diagnosis
                // values.
                diagnosisTable.getTable().repaint();
            }
        }
    }

    /**
     * Edits the code column using one DiagnosisPanel reused for every edit; a new code is written
     * into the selected row's Diagnosis only when it passes the format check.
     */
    final class DiagnosisCellEditor extends AbstractCellEditor implements TableCellEditor {
        private final DiagnosisPanel textField;

        DiagnosisCellEditor() {
            textField = new DiagnosisPanel(DiagnosisDialog.this);
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
            // A fresh CommitListener is attached on each edit so a commit from the panel runs
            // saveDiagnosis for whichever row is selected at that moment.
            textField.listener = new CommitListener();
            // A null cell value opens the editor empty instead of with the text "null".
            if (value == null) {
                textField.setDiagnosis("");
            } else {
                textField.setDiagnosis(value.toString());
            }
            return textField;
        }

        @Override
        protected void fireEditingStopped() {
            super.fireEditingStopped();
        }

        /**
         * Saving happens here as well, so ending the edit through the table stores an accepted
         * code; the raw text is returned even when it failed the check.
         */
        @Override
        public Object getCellEditorValue() {
            saveDiagnosis();
            return textField.diagnosis.getText();
        }

        final class CommitListener implements InterformListener {

            @Override
            public void action(final Object source) {
                saveDiagnosis();
            }
        }

        /**
         * Writes the editor text into the selected row's Diagnosis when it is empty or matches the
         * code pattern, then refreshes that row; otherwise the stored code is left as it was.
         */
        private void saveDiagnosis() {
            // With no selected row there is nowhere to store the text, so it returns without
            // changes.
            if (diagnosisTable.getSelectedTableRow() == null) {
                return;
            }
            Diagnosis diagnosis = ((DiagnosisForTable) diagnosisTable.getSelectedTableRow()).getDiagnosis();
            // Accepts one uppercase Latin letter followed by two digits, optionally with a dot and
            // one more digit: "J45" and "J45.0" pass, "j45", "J4" and "J45.01" do not.
            Pattern maskExit = Pattern.compile("([A-Z][0-9]{2})|([A-Z][0-9]{2}\\.{1}[0-9]{1})");

            // Empty text is accepted and clears the code; such a row is skipped by the OK handler.
            if (textField.diagnosis.getText().isEmpty() || maskExit.matcher(textField.diagnosis.getText()).matches()) {
                diagnosis.setDiagnosis(textField.diagnosis.getText());
                diagnosisTable.changeRowInTable(new DiagnosisForTable(diagnosisTable.getSelectedTableRow().getId(), diagnosis));
            }
        }
    }

    /**
     * Editor for the delete column; its panel's button triggers DeleteListener, and the value it
     * returns is the panel itself.
     */
    final class DeleteCellEditor extends AbstractCellEditor implements TableCellEditor {
        private final DeleteButtonPanel component;

        DeleteCellEditor() {
            // One panel is shared by all rows; the row to delete is taken from the table selection
            // when the button fires.
            component = new DeleteButtonPanel(new DeleteListener());
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
            return component;
        }

        @Override
        protected void fireEditingStopped() {
            super.fireEditingStopped();
        }

        @Override
        public Object getCellEditorValue() {
            return component;
        }

        final class DeleteListener implements InterformListener {

            @Override
            public void action(final Object obj) {
                // Deletes the currently selected row, which the click that opened this editor
                // selected.
                diagnosisTable.deleteFromTable(diagnosisTable.getSelectedTableRow());
                // Keeps at least one row in the table: removing the last row immediately adds a
                // blank one.
                if (diagnosisTable.getTable().getObjectTableModel().getList().isEmpty()) {
                    addDiagnosisRow();
                }
            }
        }
    }

    /**
     * Builds a new component per cell from the row's Diagnosis: a code panel, two centred
     * checkboxes or a delete button panel.
     */
    final class DiagnosisCellRenderer implements TableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            int rowNum;
            // Converts the view row to a model index through the row sorter so the right list
            // entry is read when sorting is on; without a sorter both are equal.
            RowSorter rowSorter = table.getRowSorter();
            if (rowSorter != null) {
                rowNum = rowSorter.convertRowIndexToModel(row);
            } else {
                rowNum = row;
            }
            // Reads straight from the ObjectTableModel list; the cell value passed in is not used.
            List<TableRow> list = ((ObjectTableModel) table.getModel()).getList();
            DiagnosisForTable diagnosisRow = (DiagnosisForTable) list.get(rowNum);
            Diagnosis diagnosis = diagnosisRow.getDiagnosis();
            switch (column) {
                case 0:
                    DiagnosisPanel panel = new DiagnosisPanel(DiagnosisDialog.this);
                    if (diagnosis.getDiagnosis() != null) {
                        panel.setDiagnosis(diagnosis.getDiagnosis());
                    } else {
                        panel.setDiagnosis("");
                    }
                    return panel;
                case 1:
                    JCheckBox firstCheckBox = new JCheckBox();
                    firstCheckBox.setBackground(Color.WHITE);
                    // A null flag is drawn unchecked, matching the click toggle that treats null
                    // as false and sets it to true.
                    if (diagnosis.getFirstIdent() != null && diagnosis.getFirstIdent()) {
                        firstCheckBox.setSelected(true);
                    } else {
                        firstCheckBox.setSelected(false);
                    }
                    firstCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
                    return firstCheckBox;
                case 2:
                    JCheckBox professionalCheckBox = new JCheckBox();
                    professionalCheckBox.setBackground(Color.WHITE);
                    if (diagnosis.getProfessional() != null && diagnosis.getProfessional()) {
                        professionalCheckBox.setSelected(true);
                    } else {
                        professionalCheckBox.setSelected(false);
                    }
                    professionalCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
                    return professionalCheckBox;
                // The no-argument panel draws the button only; deletion is wired in the
                // DeleteCellEditor's panel.
                case 3:
                    return new DeleteButtonPanel();
            }
            // Column indexes outside 0–3 fall through to null.
            return null;
        }
    }
}

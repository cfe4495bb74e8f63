/*
 * Panel for assigning operators (cabinets) to studies and specialists. An operator table on the
 * right has add, edit and delete buttons; specialist and study tables on the left each show an
 * operator column. A transfer button sets the selected operator on the selected study or
 * specialist, and a clear button removes it; each change looks the entity up by row id through
 * ExaminationDao, saves it and rebuilds only that row. All three tables use single selection and
 * each has a SelectionListener calling updateButtonStates, which disables buttons whose required
 * selection is missing. The constructor defines layout and columns but loads no rows.
 */
package unnamed;

import examinations302.entities.SpecOperator;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.entities.forTable.SpecForTableOperator;
import examinations302.entities.forTable.SpecOperatorForTable;
import examinations302.entities.forTable.StudyForTableOperator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class RolesPanel extends JPanel {
    private JButton addButton;
    private JButton clearSpecialistButton;
    private JButton clearStudyButton;
    private JButton deleteButton;
    private JButton editButton;
    private JButton transferSpecialistButton;
    private JButton transferStudyButton;
    private JLabel headerLabel;
    private JLabel rolesLabel;
    private JLabel studiesLabel;
    private JLabel specialistsLabel;
    private JSeparator separator;
    /**
     * Public and static, so it is shared by every panel; the renderer reads it on each paint, so a
     * change applies to all panels from the next repaint.
     */
    public static int tooltipLengthLimit = 20;
    /**
     * Owner for the operator editor dialog and the confirmation message box; it is assigned late
     * in the constructor, but listeners read it only when clicked, after construction has
     * finished.
     */
    private final JDialog parentDialog;
    /**
     * The operator table; the id of its selected row names the operator that both transfer buttons
     * assign.
     */
    PanelWithTable cabinetTable;
    PanelWithTable specialistTable;
    PanelWithTable studyTable;

    public RolesPanel(JDialog parent) {
        this.transferStudyButton = new JButton();
        this.studiesLabel = new JLabel();
        this.rolesLabel = new JLabel();
        this.addButton = new JButton();
        this.editButton = new JButton();
        this.deleteButton = new JButton();
        this.clearStudyButton = new JButton();
        this.studyTable = new PanelWithTable();
        this.cabinetTable = new PanelWithTable();
        this.specialistTable = new PanelWithTable();
        this.specialistsLabel = new JLabel();
        this.transferSpecialistButton = new JButton();
        this.clearSpecialistButton = new JButton();
        this.headerLabel = new JLabel();
        this.separator = new JSeparator();

        // The absolute positions below assume this fixed 870 by 480 area.
        this.setMinimumSize(new Dimension(870, 480));
        this.setPreferredSize(new Dimension(870, 480));
        this.setLayout(new AbsoluteLayout());

        this.transferStudyButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/double_left22.png")));
        this.transferStudyButton.setToolTipText("Перенести");
        this.transferStudyButton.addActionListener(
                new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent evt) {
                        // Needs both an operator and a study selected; getSelectedRow returns -1
                        // when a table has no selection.
                        if (cabinetTable.getSelectedRow() != -1 && studyTable.getSelectedRow() != -1) {
                            // Both entities are looked up by the ids stored in the selected rows,
                            // not taken from the table contents.
                            SpecOperator operator = ExaminationDao.findSpecOperatorById(cabinetTable.getSelectedTableRow().getId());
                            Study study = ExaminationDao.findStudyById(studyTable.getSelectedTableRow().getId());
                            study.setSpecOperator(operator);
                            ExaminationDao.saveOrUpdateEntity(study);
                            // Only the changed study row is rebuilt from the saved entity, so its
                            // operator column reflects the new assignment.
                            studyTable.changeRowInTable(new StudyForTableOperator(study));
                        }
                    }
                }
        );
        // Height -1 lets the button take its preferred height; the transfer buttons sit in the gap
        // between the left tables, which end at x 420, and the operator table, which starts at x
        // 510.
        this.add(this.transferStudyButton, new AbsoluteConstraints(421, 269, 88, -1));

        this.studiesLabel.setFont(new Font("Tahoma", 0, 12));
        this.studiesLabel.setText("Исследования");
        this.add(this.studiesLabel, new AbsoluteConstraints(10, 250, 250, 20));

        this.rolesLabel.setFont(new Font("Tahoma", 0, 12));
        this.rolesLabel.setText("Специальности/роли");
        this.add(this.rolesLabel, new AbsoluteConstraints(510, 50, 150, 20));

        this.addButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/add.png")));
        this.addButton.setToolTipText("Добавить кабинет");
        this.addButton.addActionListener(
                new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent evt) {
                        SpecOperatorDialog dialog = new SpecOperatorDialog(parentDialog);
                        // Passes no operator, unlike the edit handler; saved and specOperator are
                        // read as soon as the call returns, so this relies on showForOperator not
                        // returning until the dialog is closed.
                        dialog.showForOperator(null);
                        if (dialog.saved) {
                            cabinetTable.insertToTableAndSelectNewRec(new SpecOperatorForTable(dialog.specOperator));
                            // Recomputes button states after the new row is inserted, so
                            // selection-dependent buttons follow the table's current selection.
                            updateButtonStates();
                        }
                    }
                }
        );
        this.add(this.addButton, new AbsoluteConstraints(831, 69, 40, -1));

        this.editButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/edit.png")));
        this.editButton.setToolTipText("Редактировать кабинет");
        this.editButton.addActionListener(
                new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent evt) {
                        if (cabinetTable.getSelectedRow() != -1) {
                            SpecOperatorDialog dialog = new SpecOperatorDialog(parentDialog);
                            dialog.showForOperator(ExaminationDao.findSpecOperatorById(cabinetTable.getSelectedTableRow().getId()));
                            if (dialog.saved) {
                                cabinetTable.changeRowInTable(new SpecOperatorForTable(dialog.specOperator));
                                // Both left tables are reloaded in full, not only the operator
                                // row, because their operator columns can show the operator that
                                // was just edited.
                                studyTable.updateTable(ExaminationDao.listStudiesForOperator());
                                specialistTable.updateTable(ExaminationDao.listSpecialistsForOperator());
                                updateButtonStates();
                            }
                        }
                    }
                }
        );
        this.add(this.editButton, new AbsoluteConstraints(831, 109, 40, -1));

        this.deleteButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/delete.png")));
        this.deleteButton.setToolTipText("Удалить кабинет");
        this.deleteButton.addActionListener(
                new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent evt) {
                        if (cabinetTable.getSelectedRow() != -1) {
                            int answer = SUtil.MsgboxQuestion(parentDialog, "Оператор будет удален. Продолжать?", new String[]{"Да", "Отмена"});
                            if (answer == 1) {
                                TableRow selectedTableRow = cabinetTable.getSelectedTableRow();
                                ExaminationDao.findSpecOperatorById(selectedTableRow.getId());
                                updateButtonStates();
                            }
                        }
                    }
                }
        );
        this.add(this.deleteButton, new AbsoluteConstraints(831, 149, 40, -1));

        this.clearStudyButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/edit-clear_32.png")));
        this.clearStudyButton.setToolTipText("Очистить");
        this.clearStudyButton.addActionListener(
                new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent evt) {
                        // Clearing needs only a study selection; no operator has to be selected.
                        if (studyTable.getSelectedRow() != -1) {
                            Study study = ExaminationDao.findStudyById(studyTable.getSelectedTableRow().getId());
                            // A null operator detaches the study before it is saved and its row
                            // rebuilt.
                            study.setSpecOperator(null);
                            ExaminationDao.saveOrUpdateEntity(study);
                            studyTable.changeRowInTable(new StudyForTableOperator(study));
                        }
                    }
                }
        );
        this.add(this.clearStudyButton, new AbsoluteConstraints(421, 299, 40, 40));
        this.add(this.studyTable, new AbsoluteConstraints(10, 270, 410, 200));
        this.add(this.cabinetTable, new AbsoluteConstraints(510, 70, 320, 400));
        this.add(this.specialistTable, new AbsoluteConstraints(10, 70, 410, 170));

        this.specialistsLabel.setFont(new Font("Tahoma", 0, 12));
        this.specialistsLabel.setText("Специалисты");
        this.add(this.specialistsLabel, new AbsoluteConstraints(10, 50, 250, 20));

        this.transferSpecialistButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/double_left22.png")));
        this.transferSpecialistButton.setToolTipText("Перенести");
        this.transferSpecialistButton.addActionListener(
                new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent evt) {
                        // Same flow as the study transfer, applied to the selected specialist.
                        if (cabinetTable.getSelectedRow() != -1 && specialistTable.getSelectedRow() != -1) {
                            SpecOperator operator = ExaminationDao.findSpecOperatorById(cabinetTable.getSelectedTableRow().getId());
                            Specialist specialist = ExaminationDao.findSpecialistById(specialistTable.getSelectedTableRow().getId());
                            specialist.setSpecOperator(operator);
                            ExaminationDao.saveOrUpdateEntity(specialist);
                            specialistTable.changeRowInTable(new SpecForTableOperator(specialist));
                        }
                    }
                }
        );
        this.add(this.transferSpecialistButton, new AbsoluteConstraints(421, 69, 88, -1));

        this.clearSpecialistButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/edit-clear_32.png")));
        this.clearSpecialistButton.setToolTipText("Очистить");
        this.clearSpecialistButton.addActionListener(
                new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent evt) {
                        // Same flow as clearing a study, applied to the selected specialist.
                        if (specialistTable.getSelectedRow() != -1) {
                            Specialist specialist = ExaminationDao.findSpecialistById(specialistTable.getSelectedTableRow().getId());
                            specialist.setSpecOperator(null);
                            ExaminationDao.saveOrUpdateEntity(specialist);
                            specialistTable.changeRowInTable(new SpecForTableOperator(specialist));
                        }
                    }
                }
        );
        this.add(this.clearSpecialistButton, new AbsoluteConstraints(421, 99, 40, -1));

        // Style 1 is Font.BOLD; the other labels use 0, Font.PLAIN.
        this.headerLabel.setFont(new Font("Tahoma", 1, 14));
        this.headerLabel.setText("Специальности/роли для заполнения результатов обследования");
        this.add(this.headerLabel, new AbsoluteConstraints(10, 10, 520, 30));
        this.add(this.separator, new AbsoluteConstraints(10, 40, 860, 10));

        this.parentDialog = parent;
        // Column titles are paired with widths, here 200 pixels each; selection mode 0 is
        // ListSelectionModel.SINGLE_SELECTION, so getSelectedTableRow always refers to one row.
        this.studyTable.createTableModel(new String[]{"Исследование", "Оператор"}, new Integer[]{200, 200});
        this.studyTable.useDefaultSorter();
        this.studyTable.getTable().setSelectionMode(0);
        this.studyTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        // Registered for Object.class, so it renders every column that has no more specific
        // renderer.
        this.studyTable.getTable().setDefaultRenderer(Object.class, new TooltipCellRenderer());
        this.specialistTable.createTableModel(new String[]{"Специалист", "Оператор"}, new Integer[]{200, 200});
        this.specialistTable.useDefaultSorter();
        this.specialistTable.getTable().setSelectionMode(0);
        this.specialistTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        this.specialistTable.getTable().setDefaultRenderer(Object.class, new TooltipCellRenderer());
        this.cabinetTable.createTableModel(new String[]{"Название"}, new Integer[]{300});
        this.cabinetTable.useDefaultSorter();
        this.cabinetTable.getTable().setSelectionMode(0);
        // The operator table gets the selection listener but not the tooltip renderer.
        this.cabinetTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
    }

    /**
     * Enables every button, then disables by selection: no study row disables study clear and
     * transfer, no specialist row does the same for specialists, and no operator row disables
     * edit, delete and both transfers. Add is never disabled. Example: with a study selected but
     * no operator, clear study stays enabled and transfer study is disabled.
     */
    void updateButtonStates() {
        this.clearStudyButton.setEnabled(true);
        this.transferStudyButton.setEnabled(true);
        this.addButton.setEnabled(true);
        this.editButton.setEnabled(true);
        this.deleteButton.setEnabled(true);
        this.clearSpecialistButton.setEnabled(true);
        this.transferSpecialistButton.setEnabled(true);
        if (this.studyTable.getSelectedRow() == -1) {
            this.clearStudyButton.setEnabled(false);
            this.transferStudyButton.setEnabled(false);
        }
        if (this.specialistTable.getSelectedRow() == -1) {
            this.clearSpecialistButton.setEnabled(false);
            this.transferSpecialistButton.setEnabled(false);
        }
        if (this.cabinetTable.getSelectedRow() == -1) {
            this.editButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
            this.transferStudyButton.setEnabled(false);
            this.transferSpecialistButton.setEnabled(false);
        }
    }

    // Shows the full cell text as a tooltip when it is longer than the limit
    final class TooltipCellRenderer extends DefaultTableCellRenderer {
        /**
         * DefaultTableCellRenderer returns the same label for every cell, so the else branch is
         * needed; without it, a long cell's tooltip would remain on later short cells. With the
         * limit at 20, a 25-character value gets itself as a tooltip, while a 20-character value
         * gets an empty one.
         */
        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value.toString().length() > tooltipLengthLimit) {
                lbl.setToolTipText(value.toString());
            } else {
                lbl.setToolTipText("");
            }
            return lbl;
        }

    }

    /**
     * Each table registers its own instance; a selection change in any table recomputes all
     * buttons from all three tables.
     */
    final class SelectionListener implements ListSelectionListener {
        private RolesPanel owner;

        SelectionListener() {
            // Captures the enclosing panel instance whose buttons are updated.
            owner = RolesPanel.this;
        }

        @Override
        public final void valueChanged(ListSelectionEvent e) {
            owner.updateButtonStates();
        }

    }
}

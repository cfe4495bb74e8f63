/*
 * Lets the user assign specialists, studies and additional services to locations and maintain the
 * location list. Three item tables on the left and a location table on the right are filled from
 * ExaminationDao by refreshTables, which the constructor does not call. Every selection change
 * runs updateButtonStates, which enables the buttons whose required selections are present. Move
 * buttons link the selected item to the selected location and save the location, while clear
 * buttons drop an item's location and save the item. Add, edit and delete go through
 * LocationDialog or a confirmation box before the affected tables are updated.
 */
package unnamed;

import examinations302.entities.AdditionalService;
import examinations302.entities.Location;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.entities.forTable.LocationForTable;
import examinations302.entities.forTable.ServiceForTable;
import examinations302.entities.forTable.SpecForTable;
import examinations302.entities.forTable.StudyForTable;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class LocationManagementPanel extends JPanel {

    /**
     * Cell text longer than this many characters gets its full value as a tooltip. Because the
     * field is static and mutable, one value applies to every LocationCellRenderer.
     */
    public static int tooltipMaxLength = 20;
    
    /**
     * Owner for LocationDialog and the delete confirmation. It is assigned after initComponents,
     * which works because the button listeners read it only when clicked.
     */
    private final Dialog parentDialog;

    public LocationManagementPanel(Dialog parentDialog) {
        // initComponents must run first, because it creates the four PanelWithTable instances that
        // the following calls configure.
        initComponents();
        this.parentDialog = parentDialog;

        // The three item tables share the same setup: two columns of 300 and 150 pixels, default
        // sorting, and single selection so getSelectedTableRow names one item. Each also gets a
        // listener that recomputes button states and the tooltip renderer for every cell.
        studyTable.createTableModel(new String[]{"Название", "Расположение"}, new Integer[]{300, 150});
        studyTable.useDefaultSorter();
        studyTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        studyTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        studyTable.getTable().setDefaultRenderer(Object.class, new LocationCellRenderer());

        specialistTable.createTableModel(new String[]{"Название", "Расположение"}, new Integer[]{300, 150});
        specialistTable.useDefaultSorter();
        specialistTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        specialistTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        specialistTable.getTable().setDefaultRenderer(Object.class, new LocationCellRenderer());

        serviceTable.createTableModel(new String[]{"Название", "Расположение"}, new Integer[]{300, 150});
        serviceTable.useDefaultSorter();
        serviceTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        serviceTable.getTable().setDefaultRenderer(Object.class, new LocationCellRenderer());

        // The location table uses 200 and 210 pixel columns and keeps the default renderer, so it
        // shows no long-text tooltips.
        locationTable.createTableModel(new String[]{"Название", "Расположение"}, new Integer[]{ 200, 210 });
        locationTable.useDefaultSorter();
        locationTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        locationTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
    }

    /**
     * Reloads all four tables from ExaminationDao. Callers must invoke it before the panel shows
     * any data, and the delete handler uses it to refresh the item tables.
     */
    void refreshTables() {
        specialistTable.updateTable(ExaminationDao.listSpecialists());
        studyTable.updateTable(ExaminationDao.listStudies());
        serviceTable.updateTable(ExaminationDao.listServices());
        locationTable.updateTable(ExaminationDao.listLocations());
    }

    /**
     * Turns every button on, then switches off those whose table has no selection (-1). A location
     * is needed for edit and delete and, together with an item selection, for moving a specialist
     * or study. Example: a specialist row selected and no location selected leaves
     * clearSpecialistButton on but moveSpecialistButton off, because the last block disables it
     * again. addButton stays on in every case.
     */
    void updateButtonStates() {
        clearSpecialistButton.setEnabled(true);
        moveSpecialistButton.setEnabled(true);

        clearStudyButton.setEnabled(true);
        moveStudyButton.setEnabled(true);
        
        addButton.setEnabled(true);
        clearServiceButton.setEnabled(true);
        moveServiceButton.setEnabled(true);
        editButton.setEnabled(true);
        deleteButton.setEnabled(true);

        if (specialistTable.getSelectedRow() == -1) {
            clearSpecialistButton.setEnabled(false);
            moveSpecialistButton.setEnabled(false);
        }

        if (studyTable.getSelectedRow() == -1) {
            clearStudyButton.setEnabled(false);
            moveStudyButton.setEnabled(false);
        }


        if (serviceTable.getSelectedRow() == -1) {
            clearServiceButton.setEnabled(false);
            moveServiceButton.setEnabled(false);
        }

        if (locationTable.getSelectedRow() == -1) {
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            moveSpecialistButton.setEnabled(false);
            moveStudyButton.setEnabled(false);
        }
    }

    /**
     * One instance is registered per table. Since updateButtonStates reads the current selection
     * of all tables, it can answer any table's event, and repeated events leave the same state.
     */
    final class SelectionListener implements ListSelectionListener {

        /**
         * Holds the enclosing panel captured in the constructor, the same object as
         * LocationManagementPanel.this.
         */
        private LocationManagementPanel owner;

        SelectionListener() {
            owner = LocationManagementPanel.this;
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            owner.updateButtonStates();
        }
    }

    // Shows the full cell text as a tooltip when it is longer than tooltipMaxLength
    final class LocationCellRenderer extends DefaultTableCellRenderer {

        /**
         * DefaultTableCellRenderer hands back one reused label for every cell, so the tooltip is
         * set on both branches; otherwise a tooltip from a long cell would stay on later short
         * cells. Example with the limit of 20: a 21-character name gets a tooltip, a 20-character
         * one does not, and a null value never does.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if ((value != null) && (value.toString().length() > tooltipMaxLength)) {
                lbl.setToolTipText(value.toString());
            } else {
                lbl.setToolTipText("");
            }
            return lbl;
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        titleLabel = new JLabel();
        separator = new JSeparator();
        moveSpecialistButton  = new JButton();
        moveStudyButton = new JButton();
        studiesLabel = new JLabel();
        locationsLabel = new JLabel();
        clearStudyButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        clearSpecialistButton = new JButton();
        specialistsLabel = new JLabel();
        studyTable = new PanelWithTable();
        specialistTable = new PanelWithTable();
        locationTable = new PanelWithTable();
        servicesLabel = new JLabel();
        serviceTable = new PanelWithTable();
        moveServiceButton = new JButton();
        clearServiceButton = new JButton();

        setMinimumSize(new Dimension(870, 480));
        setPreferredSize(new Dimension(870, 480));
        setLayout(new AbsoluteLayout());

        moveSpecialistButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/double_left22.png"))); // NOI18N
        moveSpecialistButton.setToolTipText("Перенести");
        moveSpecialistButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Both a location and a specialist must be selected; otherwise the click does
                // nothing.
                if ( (locationTable.getSelectedRow() == -1) || (specialistTable.getSelectedRow() == -1) ) return;

                // Both entities are reloaded by the id stored in the table rows. They are then
                // linked on both sides: the specialist is added to the location's list and its own
                // location is set.
                Location location = ExaminationDao.findLocationById(locationTable.getSelectedTableRow().getId());

                Specialist specialist = ExaminationDao.findSpecialistById(specialistTable.getSelectedTableRow().getId());
                location.getListSpecialist().add(specialist);
                specialist.setLocation(location);

                // Only the location is passed to saveOrUpdateEntity. The specialist row is then
                // rebuilt from the updated entity, so its location column shows the new location
                // without reloading the whole table.
                ExaminationDao.saveOrUpdateEntity(location);
                specialistTable.changeRowInTable(new SpecForTable(specialist));
            }
        });
        add(moveSpecialistButton, new AbsoluteConstraints(421, 69, 88, -1));

        moveStudyButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/double_left22.png"))); // NOI18N
        moveStudyButton.setToolTipText("Перенести");
        moveStudyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if ( (locationTable.getSelectedRow() == -1) || (studyTable.getSelectedRow() == -1) ) return;

                Location location = ExaminationDao.findLocationById(locationTable.getSelectedTableRow().getId());

                // Same steps as the specialist move: link both sides, save the location and redraw
                // the study row.
                Study study = ExaminationDao.findStudyById(studyTable.getSelectedTableRow().getId());
                study.setLocation(location);
                location.getListStudy().add(study);

                ExaminationDao.saveOrUpdateEntity(location);
                studyTable.changeRowInTable(new StudyForTable(study));

            }
        });
        add(moveStudyButton, new AbsoluteConstraints(421, 209, 88, -1));

        studiesLabel.setFont(new Font("Tahoma", 0, 12));
        studiesLabel.setText("Список исследований");
        add(studiesLabel, new AbsoluteConstraints(10, 190, 250, 20));

        locationsLabel.setFont(new Font("Tahoma", 0, 12));
        locationsLabel.setText("Кабинеты");
        add(locationsLabel, new AbsoluteConstraints(510, 50, 150, 20));

        clearStudyButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
        clearStudyButton.setToolTipText("Очистить");
        clearStudyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Clearing saves the study itself, since only its location reference changes; the
                // location's study list is not edited here.
                if (studyTable.getSelectedRow() != -1 ) {
                    Study study = ExaminationDao.findStudyById(studyTable.getSelectedTableRow().getId());
                    study.setLocation(null);
                    ExaminationDao.saveOrUpdateEntity(study);
                    studyTable.changeRowInTable(new StudyForTable(study));
                }
            }
        });
        add(clearStudyButton, new AbsoluteConstraints(421, 239, 40, 40));

        addButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/add.png"))); // NOI18N
        addButton.setToolTipText("Добавить кабинет");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // edit(null) opens the dialog for a new location. The outcome is read from
                // dialog.saved and dialog.location after edit returns, and nothing changes when
                // saved is false.
                LocationDialog dialog = new LocationDialog(parentDialog);
                dialog.edit(null);
                if (dialog.saved) {
                    // The new row is inserted and selected, and updateButtonStates is called
                    // directly so the button states match the new selection.
                    locationTable.insertToTableAndSelectNewRec(new LocationForTable(dialog.location));
                    updateButtonStates();
                }
            }
        });
        add(addButton, new AbsoluteConstraints(831, 69, 40, 40));

        editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
        editButton.setToolTipText("Редактировать кабинет");
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (locationTable.getSelectedRow() == -1) return;
                LocationDialog dialog = new LocationDialog(parentDialog);
                // The dialog receives a freshly loaded entity for the selected id.
                dialog.edit(ExaminationDao.findLocationById(locationTable.getSelectedTableRow().getId()));
                if (dialog.saved){
                    locationTable.changeRowInTable(new LocationForTable(dialog.location));
                    // Specialist and study tables are reloaded because their location column may
                    // show the edited location's data.
                    specialistTable.updateTable(ExaminationDao.listSpecialists());
                    studyTable.updateTable(ExaminationDao.listStudies());
                    updateButtonStates();
                }

            }
        });
        add(editButton, new AbsoluteConstraints(831, 109, 40, 40));

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/delete.png"))); // NOI18N
        deleteButton.setToolTipText("Удалить кабинет");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (locationTable.getSelectedRow() == -1) return;
                // Work continues only when MsgboxQuestion returns 1; any other answer leaves data
                // and tables unchanged.
                int answer = SUtil.MsgboxQuestion(parentDialog, "Кабинет будет удален. Продолжать?", new String[]{ "Да", "Отмена"} );
                if (answer == 1){
                    // The row is captured before any change so the same row can be removed from
                    // the table after the entity is deleted.
                    TableRow selectedTableRow = locationTable.getSelectedTableRow();
                    Location location = ExaminationDao.findLocationById(selectedTableRow.getId());
                    // Every specialist, study and service listed on this location has its
                    // reference cleared before deleteEntity runs.
                    for (Specialist specialist : location.getListSpecialist()) {
                        specialist.setLocation(null);
                    }
                    for (Study study : location.getListStudy()) {
                        study.setLocation(null);
                    }
                    for (AdditionalService service : location.getListAdditionalService()) {
                        service.setLocation(null);
                    }
                    ExaminationDao.deleteEntity(location);
                    locationTable.deleteFromTable(selectedTableRow);
                    // refreshTables reloads every table, so the item tables' location column no
                    // longer shows the deleted location. updateButtonStates then disables edit,
                    // delete and the specialist and study moves if no location row remains
                    // selected.
                    refreshTables();
                    updateButtonStates();
                }
            }
        });
        add(deleteButton, new AbsoluteConstraints(831, 149, 40, 40));

        clearSpecialistButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
        clearSpecialistButton.setToolTipText("Очистить");
        clearSpecialistButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (specialistTable.getSelectedRow() != -1 ) {
                    Specialist specialist = ExaminationDao.findSpecialistById(specialistTable.getSelectedTableRow().getId());
                    specialist.setLocation(null);
                    ExaminationDao.saveOrUpdateEntity(specialist);
                    specialistTable.changeRowInTable(new SpecForTable(specialist));
                }
            }
        });
        add(clearSpecialistButton, new AbsoluteConstraints(421, 99, 40, 40));

        specialistsLabel.setFont(new Font("Tahoma", 0, 12));
        specialistsLabel.setText("Список специалистов");
        add(specialistsLabel, new AbsoluteConstraints(10, 50, 150, 20));
        // The item tables are stacked on the left at y 70, 210 and 370, with their move and clear
        // buttons at x 421. The location table at x 510 runs the full 400-pixel height.
        add(studyTable, new AbsoluteConstraints(10, 210, 410, 130));
        add(specialistTable, new AbsoluteConstraints(10, 70, 410, 110));
        add(locationTable, new AbsoluteConstraints(510, 70, 320, 400));

        titleLabel.setFont(new Font("Tahoma", 1, 14));
        titleLabel.setText("Расположение кабинетов");
        add(titleLabel, new AbsoluteConstraints(10, 10, 200, 30));
        add(separator, new AbsoluteConstraints(10, 40, 860, 10));

        servicesLabel.setFont(new Font("Tahoma", 0, 12));
        servicesLabel.setText("Дополнительные услуги");
        add(servicesLabel, new AbsoluteConstraints(10, 350, 250, 20));
        add(serviceTable, new AbsoluteConstraints(10, 370, 410, 100));

        moveServiceButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/double_left22.png"))); // NOI18N
        moveServiceButton.setToolTipText("Перенести");
        moveServiceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Same guard and steps as the other moves, applied to an AdditionalService and the
                // location's service list.
                if ( (locationTable.getSelectedRow() == -1) || (serviceTable.getSelectedRow() == -1) ) return;

                Location location = ExaminationDao.findLocationById(locationTable.getSelectedTableRow().getId());

                AdditionalService service = ExaminationDao.findAdditionalServiceById(serviceTable.getSelectedTableRow().getId());
                service.setLocation(location);
                location.getListAdditionalService().add(service);

                ExaminationDao.saveOrUpdateEntity(location);
                serviceTable.changeRowInTable(new ServiceForTable(service));
            }
        });
        add(moveServiceButton, new AbsoluteConstraints(421, 369, 88, -1));

        clearServiceButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
        clearServiceButton.setToolTipText("Очистить");
        clearServiceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Mirrors the other clear handlers: only the service is saved with a null
                // location, and its row is redrawn.
                if (serviceTable.getSelectedRow() != -1 ) {
                    AdditionalService service = ExaminationDao.findAdditionalServiceById(serviceTable.getSelectedTableRow().getId());
                    service.setLocation(null);
                    ExaminationDao.saveOrUpdateEntity(service);
                    serviceTable.changeRowInTable(new ServiceForTable(service));
                }
            }
        });
        add(clearServiceButton, new AbsoluteConstraints(421, 399, 40, 40));

    }
    
    private JSeparator separator;
    private JButton addButton;
    private JButton clearServiceButton;
    private JButton clearSpecialistButton;
    private JButton clearStudyButton;
    private JButton deleteButton;
    private JButton editButton;
    private JLabel locationsLabel;
    private JButton moveServiceButton;
    private JButton moveSpecialistButton;
    private JButton moveStudyButton;
    /**
     * Right-hand location list. Its selected row is the target of every move and the subject of
     * edit and delete.
     */
    private PanelWithTable locationTable;
    private PanelWithTable serviceTable;
    private JLabel servicesLabel;
    private PanelWithTable specialistTable;
    private JLabel specialistsLabel;
    private PanelWithTable studyTable;
    private JLabel studiesLabel;
    private JLabel titleLabel;
}

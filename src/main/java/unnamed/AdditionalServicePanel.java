/*
 * Shows the active additional services in a sortable table with single selection and changes them
 * through dialogs. Add and rename both run the same chain: askServiceName checks the name, the
 * entity is saved, the matching table row is updated, the buttons are refreshed and onChange is
 * notified. Edit and delete reload the entity by the selected row's id before changing it. Delete
 * only sets the deleted flag, which is enough for listActiveServices to leave the service out.
 */
package unnamed;

import examinations302.entities.AdditionalService;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;

/**
 * The "Дополнительные услуги" tab of the program settings: the list of additional services, with
 * add, rename and delete. The rows are the AdditionalService entities themselves. After each
 * change onChange is called (with null), so the price-list tab reloads its services.
 */
public final class AdditionalServicePanel extends JPanel {

    public PanelWithTable serviceTable;
    private final Dialog ownerDialog;
    private final InterformListener onChange;

    public AdditionalServicePanel(Dialog owner, InterformListener onChange) {
        // Must run first, because it creates serviceTable and the buttons that the following lines
        // use.
        initComponents();
        this.ownerDialog = owner;
        this.onChange = onChange;
        // Sets the column titles and widths. Each row object supplies its own cell values.
        serviceTable.createTableModel(new String[] {"Название", "Стоимость"}, new Integer[] {600, 150});
        serviceTable.useDefaultSorter();
        // Single selection means edit and delete always work on exactly one service.
        serviceTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });
        // Only services not flagged as deleted are loaded, which matches what the delete button
        // removes from the table.
        serviceTable.updateTable(ExaminationDao.listActiveServices());
        // Nothing is selected yet, so this starts edit and delete in the disabled state.
        updateButtonStates();
    }

    /**
     * Edit and delete act on the selected row, so they are enabled only while one is selected.
     */
    private void updateButtonStates() {
        // getSelectedRow returns -1 when no row is selected.
        boolean selected = serviceTable.getSelectedRow() != -1;
        editButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
    }

    /**
     * Asks for the name and checks it. Price lists find services by name, so two services may not
     * share one. Returns null when the user cancels or the name is refused.
     */
    private String askServiceName(AdditionalService service) {
        // showInputDialog returns null when the user cancels. When renaming, the current name is
        // the initial text; when adding, the field starts empty.
        String name = (String) JOptionPane.showInputDialog(ownerDialog, "Название услуги", "Дополнительная услуга",
                JOptionPane.PLAIN_MESSAGE, null, null, service == null ? "" : service.getServiceName());
        if (name == null) {
            return null;
        }
        // Trimming comes first, so a name of only spaces counts as empty, and "  X-ray " is
        // checked and stored as "X-ray".
        name = name.trim();
        if (name.isEmpty()) {
            SUtil.Msgbox(ownerDialog, "Ошибка при заполнении полей: не введено название услуги.");
            return null;
        }
        // Longer names are cut without a warning. For example, a 300-character name keeps its
        // first 255 characters.
        if (name.length() > 255) {
            name = name.substring(0, 255);
        }
        // The check runs on the trimmed and cut name, so two inputs that differ only after
        // character 255 count as the same name.
        AdditionalService sameName = ExaminationDao.findAdditionalServiceByName(name);
        // A match is allowed only when it is the service being edited, so renaming a service to
        // its own name passes. When adding, the service is null and any match is refused.
        if (sameName != null && (service == null || !sameName.getId().equals(service.getId()))) {
            SUtil.Msgbox(ownerDialog, "Услуга с таким названием уже есть.");
            return null;
        }
        return name;
    }

    private void initComponents() {
        titleLabel = new JLabel();
        separator = new JSeparator();
        serviceTable = new PanelWithTable();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();

        setMinimumSize(new Dimension(870, 470));
        setPreferredSize(new Dimension(870, 470));
        setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        titleLabel.setText("Дополнительные услуги");
        add(titleLabel, new AbsoluteConstraints(10, 10, 600, 30));
        add(separator, new AbsoluteConstraints(10, 40, 850, 10));
        add(serviceTable, new AbsoluteConstraints(10, 50, 780, 410));

        addButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/add.png"))); // NOI18N
        addButton.setToolTipText("Добавить услугу");
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                String name = askServiceName(null);
                if (name != null) {
                    AdditionalService service = new AdditionalService();
                    service.setServiceName(name);
                    // Set explicitly to false, so a new service is stored as active rather than
                    // with a null flag.
                    service.setDeleted(false);
                    // The service is saved before it is inserted into the table, so the row
                    // carries the generated id that edit and delete later use to reload it.
                    ExaminationDao.saveOrUpdateEntity(service);
                    serviceTable.insertToTableAndSelectNewRec(service);
                    updateButtonStates();
                    onChange.action(null);
                }
            }
        });
        add(addButton, new AbsoluteConstraints(800, 50, 40, 40));

        editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
        editButton.setToolTipText("Редактировать услугу");
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (serviceTable.getSelectedRow() != -1) {
                    // The entity is reloaded by the row id, so the edit works on the stored state.
                    AdditionalService service = ExaminationDao.findAdditionalServiceById(serviceTable.getSelectedTableRow().getId());
                    String name = askServiceName(service);
                    if (name != null) {
                        service.setServiceName(name);
                        ExaminationDao.saveOrUpdateEntity(service);
                        // The row is replaced with the reloaded and saved entity, so the table
                        // holds the current object.
                        serviceTable.changeRowInTable(service);
                        onChange.action(null);
                    }
                }
            }
        });
        add(editButton, new AbsoluteConstraints(800, 90, 40, 40));

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/delete.png"))); // NOI18N
        deleteButton.setToolTipText("Удалить услугу");
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The action goes ahead only when the question returns 1. Any other result leaves
                // the service untouched.
                if (serviceTable.getSelectedRow() != -1 && SUtil.MsgboxQuestion(ownerDialog,
                        "Услуга будет удалена из списка. Продолжать?", new String[] {"Да", "Отмена"}) == 1) {
                    // The service is only flagged as deleted: examinations that include it keep it.
                    AdditionalService service = ExaminationDao.findAdditionalServiceById(serviceTable.getSelectedTableRow().getId());
                    service.setDeleted(true);
                    ExaminationDao.saveOrUpdateEntity(service);
                    // The row is removed only from this table. listActiveServices will not return
                    // the service again because its flag is now true.
                    serviceTable.deleteFromTable(service);
                    // The selected row is gone, so the button states are recomputed.
                    updateButtonStates();
                    onChange.action(null);
                }
            }
        });
        add(deleteButton, new AbsoluteConstraints(800, 130, 40, 40));
    }

    private JLabel titleLabel;
    private JSeparator separator;
    private JButton addButton;
    private JButton editButton;
    private JButton deleteButton;
}

/*
 * Modal dialog that edits a price list held in three tables, each bound to a section code: "sp"
 * for services, "st" for studies and "sr" for specialists. showWithCode parses a code string
 * through PriceList into the tables and blocks until the dialog closes. The Close button rebuilds
 * a PriceList from every row and leaves the result in savedCode with confirmed set, which the
 * caller reads afterwards. Row buttons edit or clear one price, Delete empties all tables, and
 * import, export and template creation are handed to PriceImporter, PriceListExporter and
 * PriceExporter. The hasData flag and the current table selections decide which buttons
 * updateButtons enables.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.table.TableRow;

/**
 * Форма прайс-листа на обследования
 */
public final class PriceListForm extends JDialog {

    /**
     * Set true only by loadCodes when it gets a non-empty price list, and set false by Delete;
     * Delete and Export stay disabled while it is false, whatever the tables hold.
     */
    private boolean hasData = false;

    public PriceListForm(Window owner) {
        // With DOCUMENT_MODAL, setVisible(true) in showWithCode returns only after the dialog is
        // closed, so the caller can read savedCode and confirmed right after it.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);

        // The anonymous listeners below use form as the owner of child dialogs and exporters,
        // because this inside a listener refers to the listener itself.
        final PriceListForm form = this;

        servicesLabel = new javax.swing.JLabel();
        serviceTable = new ru.medsoftpro.util.table.PanelWithTable();
        editServiceButton = new javax.swing.JButton();
        clearServiceButton = new javax.swing.JButton();
        studiesLabel = new javax.swing.JLabel();
        studyTable = new ru.medsoftpro.util.table.PanelWithTable();
        editStudyButton = new javax.swing.JButton();
        clearStudyButton = new javax.swing.JButton();
        editSpecialistButton = new javax.swing.JButton();
        clearSpecialistButton = new javax.swing.JButton();
        specialistTable = new ru.medsoftpro.util.table.PanelWithTable();
        titleLabel = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();
        exportButton = new javax.swing.JButton();
        importButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        specialistsLabel = new javax.swing.JLabel();
        createTemplateButton = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog without touching savedCode, so
        // confirmed keeps the false value that showWithCode set.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setMinimumSize(new Dimension(945, 625));
        this.setPreferredSize(new Dimension(945, 625));

        // AbsoluteLayout places each component at a fixed x, y, width and height; a size of -1
        // lets the component use its preferred size.
        this.getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Font style 0 is plain; the title further down uses style 1, bold.
        servicesLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        servicesLabel.setText("Список услуг");
        this.getContentPane().add(servicesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 330, 150, 20));
        this.getContentPane().add(serviceTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 100, 370, 220));

        editServiceButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
        editServiceButton.setToolTipText("Редактировать цену");
        editServiceButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // The handler does nothing without a selection, although updateButtons already
                // disables this button in that case.
                if (serviceTable.getSelectedRow() != -1) {
                    PriceEditDialog dialog = new PriceEditDialog(form);
                    dialog.showPriceEdit((PriceList.PriceRow) serviceTable.getSelectedTableRow());
                    // The table row is replaced by the dialog's priceEdit only when the edit
                    // dialog reports confirmed; otherwise the table is left unchanged.
                    if (dialog.confirmed) {
                        serviceTable.changeRowInTable(dialog.priceEdit);
                        updateButtons();
                    }
                }
            }
        });
        this.getContentPane().add(editServiceButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(381, 99, 40, 40));

        clearServiceButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
        clearServiceButton.setToolTipText("Очистить цену");
        clearServiceButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                if (serviceTable.getSelectedRow() != -1) {
                    PriceList.PriceRow row = (PriceList.PriceRow) serviceTable.getSelectedTableRow();
                    // Clearing sets the selected row's price to null in place and redraws that
                    // row; hasData and the button states stay as they were.
                    row.setPrice((Float) null);
                    serviceTable.changeRowInTable(row);
                }
            }
        });
        this.getContentPane().add(clearServiceButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(381, 139, 40, 40));

        studiesLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        studiesLabel.setText("Список исследований");
        this.getContentPane().add(studiesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 80, 250, 20));
        this.getContentPane().add(studyTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 100, 440, 440));

        editStudyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
        editStudyButton.setToolTipText("Редактировать цену");
        editStudyButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Same edit flow as the service table, applied to the study table.
                if (studyTable.getSelectedRow() != -1) {
                    PriceEditDialog dialog = new PriceEditDialog(form);
                    dialog.showPriceEdit((PriceList.PriceRow) studyTable.getSelectedTableRow());
                    if (dialog.confirmed) {
                        studyTable.changeRowInTable(dialog.priceEdit);
                        updateButtons();
                    }
                }
            }
        });
        this.getContentPane().add(editStudyButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(881, 99, 40, 40));

        clearStudyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
        clearStudyButton.setToolTipText("Очистить цену");
        clearStudyButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Same in-place clear as the service table, applied to the study table.
                if (studyTable.getSelectedRow() != -1) {
                    PriceList.PriceRow row = (PriceList.PriceRow) studyTable.getSelectedTableRow();
                    row.setPrice((Float) null);
                    studyTable.changeRowInTable(row);
                }
            }
        });
        this.getContentPane().add(clearStudyButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(881, 139, 40, 40));

        editSpecialistButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
        editSpecialistButton.setToolTipText("Редактировать цену");
        editSpecialistButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Same edit flow, applied to the specialist table.
                if (specialistTable.getSelectedRow() != -1) {
                    PriceEditDialog dialog = new PriceEditDialog(form);
                    dialog.showPriceEdit((PriceList.PriceRow) specialistTable.getSelectedTableRow());
                    if (dialog.confirmed) {
                        specialistTable.changeRowInTable(dialog.priceEdit);
                        updateButtons();
                    }
                }
            }
        });
        this.getContentPane().add(editSpecialistButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(381, 349, 40, 40));

        clearSpecialistButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
        clearSpecialistButton.setToolTipText("Очистить цену");
        clearSpecialistButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Same in-place clear, applied to the specialist table.
                if (specialistTable.getSelectedRow() != -1) {
                    PriceList.PriceRow row = (PriceList.PriceRow) specialistTable.getSelectedTableRow();
                    row.setPrice((Float) null);
                    specialistTable.changeRowInTable(row);
                }
            }
        });
        this.getContentPane().add(clearSpecialistButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(381, 389, 40, 40));

        this.getContentPane().add(specialistTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 350, 370, 190));

        titleLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        titleLabel.setText("Прайс-лист на обследования");
        this.getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 240, 30));
        this.getContentPane().add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 70, 910, 10));

        exportButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        exportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
        exportButton.setText("Выгрузить в файл");
        exportButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // The exporter gets all three tables in the order services, studies, specialists.
                new PriceListExporter(form).export(serviceTable, studyTable, specialistTable);
            }
        });
        this.getContentPane().add(exportButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(550, 40, -1, -1));

        importButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        importButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
        importButton.setText("Импортировать из файла...");
        importButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // The chooser opens in the folder last stored under this class name and the key
                // PATH_TO_IMPORT_EXCEL, and falls back to "" when nothing is stored yet.
                File selectedFile = ExaminationDao.chooseExcelFile(form, PreferenceStore.getStringOrDefault(form.getClass().getName(), "PATH_TO_IMPORT_EXCEL", ""));
                if (selectedFile != null) {
                    // Only the folder of the chosen file is remembered, so the next import opens
                    // in the same place.
                    PreferenceStore.putString(form.getClass().getName(), "PATH_TO_IMPORT_EXCEL", selectedFile.getParent());
                    // The importer is given a PriceSelectionListener, which loads any PriceList
                    // passed to it into the tables through loadCodes.
                    new PriceImporter(form, new PriceSelectionListener()).importFile(selectedFile);
                }
            }
        });
        this.getContentPane().add(importButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(710, 40, -1, -1));

        closeButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        closeButton.setText("Закрыть");
        closeButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Each row is added under its table's section code, with the text of column 0 as
                // the name and the row's price field as the value, so rows whose price was cleared
                // are passed on as well.
                PriceList price = new PriceList();
                for (TableRow row : serviceTable.getTable().getObjectTableModel().getList()) {
                    PriceList.PriceRow priceRow = (PriceList.PriceRow) row;
                    price.addPrice("sp", priceRow.getColumnValue(0).toString(), priceRow.price);
                }
                for (TableRow row : studyTable.getTable().getObjectTableModel().getList()) {
                    PriceList.PriceRow priceRow = (PriceList.PriceRow) row;
                    price.addPrice("st", priceRow.getColumnValue(0).toString(), priceRow.price);
                }
                for (TableRow row : specialistTable.getTable().getObjectTableModel().getList()) {
                    PriceList.PriceRow priceRow = (PriceList.PriceRow) row;
                    price.addPrice("sr", priceRow.getColumnValue(0).toString(), priceRow.price);
                }
                // An empty list gives savedCode null instead of a code string. confirmed is set
                // before dispose so that the caller, resumed from showWithCode, sees it.
                savedCode = price.isEmpty() ? null : price.toCodeString();
                confirmed = true;
                dispose();
            }
        });
        this.getContentPane().add(closeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 550, 310, 25));

        deleteButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/delete16.png"))); // NOI18N
        deleteButton.setText("Удалить");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // All three tables are emptied and savedCode is dropped; hasData false then
                // disables Delete and Export in updateButtons.
                form.serviceTable.updateTable(new ArrayList<TableRow>());
                form.studyTable.updateTable(new ArrayList<TableRow>());
                form.specialistTable.updateTable(new ArrayList<TableRow>());
                savedCode = null;
                hasData = false;
                updateButtons();
            }
        });
        this.getContentPane().add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(435, 40, 110, -1));

        specialistsLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        specialistsLabel.setText("Список специалистов");
        this.getContentPane().add(specialistsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 150, 20));

        createTemplateButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        createTemplateButton.setForeground(new java.awt.Color(0, 51, 204));
        createTemplateButton.setText("Создать файл шаблона для импорта");
        createTemplateButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Only the form is passed to the exporter, as its owner; the rows shown in the
                // tables are not handed over here.
                new PriceExporter(form).export(false);
            }
        });
        this.getContentPane().add(createTemplateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(680, 10, -1, -1));

        this.pack();
        // The dialog is centred over the owner, using the size computed by pack.
        this.setLocationRelativeTo(owner);

        // Each table gets the same two columns, name and price, with widths 360 and 100. Single
        // selection keeps getSelectedTableRow to one row, and the listener refreshes the buttons
        // whenever the selection changes.
        studyTable.createTableModel(new String[]{"Название", "Стоимость"}, new Integer[]{360, 100});
        studyTable.useDefaultSorter();
        studyTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        studyTable.getTable().getSelectionModel().addListSelectionListener(new SelectionChangeListener());
        serviceTable.createTableModel(new String[]{"Название", "Стоимость"}, new Integer[]{360, 100});
        serviceTable.useDefaultSorter();
        serviceTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceTable.getTable().getSelectionModel().addListSelectionListener(new SelectionChangeListener());
        specialistTable.createTableModel(new String[]{"Название", "Стоимость"}, new Integer[]{360, 100});
        specialistTable.useDefaultSorter();
        specialistTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        specialistTable.getTable().getSelectionModel().addListSelectionListener(new SelectionChangeListener());

        // With no row selected and hasData false, this first call leaves only Import, Close and
        // template creation enabled.
        updateButtons();
    }

    /**
     * Показать диалог для редактирования прайс-листа
     * @param priceCode Код редактируемого прайс-листа
     */
    public void showWithCode(String priceCode) {
        // confirmed is reset so that a value from an earlier showing of the same dialog cannot
        // carry over into this one.
        confirmed = false;
        // The tables are filled before setVisible, because that call blocks on this modal dialog
        // until it closes.
        loadCodes(priceCode);
        this.setVisible(true);
    }

    public void loadCodes(String priceCode) {
        // A null code only clears hasData and returns before updateButtons is called; rows already
        // in the tables stay where they are.
        if (priceCode == null) {
            hasData = false;
            return;
        }
        // PriceList parses the code. A non-empty list replaces all three tables with the rows of
        // sections "sp", "st" and "sr"; an empty list clears hasData and leaves the rows as they
        // are.
        PriceList price = new PriceList(priceCode);
        if (price.isEmpty()) {
            hasData = false;
        } else {
            hasData = true;
            serviceTable.updateTable(price.toRows("sp"));
            studyTable.updateTable(price.toRows("st"));
            specialistTable.updateTable(price.toRows("sr"));
        }
        updateButtons();
    }

    /* (non-Javadoc)
     * Управление состоянием кнопок
     */
    private void updateButtons() {
        // Every button is enabled first and then switched off by condition, so the result depends
        // only on the current selections and hasData. Example: a selected study row with hasData
        // false leaves the study edit and clear buttons on, and Delete and Export off.
        clearServiceButton.setEnabled(true);
        clearStudyButton.setEnabled(true);
        editServiceButton.setEnabled(true);
        editStudyButton.setEnabled(true);
        editSpecialistButton.setEnabled(true);
        clearSpecialistButton.setEnabled(true);
        deleteButton.setEnabled(true);
        exportButton.setEnabled(true);

        // getSelectedRow returns -1 when the table has no selection, the same test the row button
        // handlers use.
        if (serviceTable.getSelectedRow() == -1) {
            clearServiceButton.setEnabled(false);
            editServiceButton.setEnabled(false);
        }

        if (studyTable.getSelectedRow() == -1) {
            clearStudyButton.setEnabled(false);
            editStudyButton.setEnabled(false);
        }

        if (specialistTable.getSelectedRow() == -1) {
            clearSpecialistButton.setEnabled(false);
            editSpecialistButton.setEnabled(false);
        }

        if (!hasData) {
            deleteButton.setEnabled(false);
            exportButton.setEnabled(false);
        }
    }

    /**
     * Receives the PriceList produced by an import; it is turned into a code string and reparsed
     * by loadCodes, which also sets hasData and refreshes the buttons.
     */
    final class PriceSelectionListener implements InterformListener {

        @Override
        public void action(Object object) {
            // The cast assumes the importer always passes a PriceList; any other object would
            // throw ClassCastException here.
            PriceList price = (PriceList) object;
            loadCodes(price.toCodeString());
        }
    }

    /**
     * One instance is attached to each table's selection model, so a selection change in any table
     * refreshes every button.
     */
    final class SelectionChangeListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            updateButtons();
        }
    }


    private javax.swing.JButton deleteButton;
    private javax.swing.JButton importButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton closeButton;
    private javax.swing.JButton createTemplateButton;
    private javax.swing.JButton editServiceButton;
    private javax.swing.JButton editStudyButton;
    private javax.swing.JButton editSpecialistButton;
    private javax.swing.JButton clearServiceButton;
    private javax.swing.JButton clearStudyButton;
    private javax.swing.JButton clearSpecialistButton;
    private ru.medsoftpro.util.table.PanelWithTable serviceTable;
    private ru.medsoftpro.util.table.PanelWithTable studyTable;
    private ru.medsoftpro.util.table.PanelWithTable specialistTable;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JSeparator separator;
    private javax.swing.JLabel servicesLabel;
    private javax.swing.JLabel studiesLabel;
    private javax.swing.JLabel specialistsLabel;

    /** Сохраненнный код прайс-листа */
    String savedCode = null;
    /** Признак подтверждения диалога */
    boolean confirmed = false;
}

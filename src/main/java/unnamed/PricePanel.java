/*
 * Shows and edits the price lists for specialists and studies as two side-by-side single-selection
 * tables, each with its own edit and clear buttons. display loads the rows from ExaminationDao.
 * Each edit or clear looks up the selected entity again by the row's id, changes its cost and
 * replaces only that row in the table. An import applies a whole price list and reloads both
 * tables. Selection changes in either table run updateButtonStates, so a table's edit and clear
 * buttons are enabled only while it has a selected row.
 */
package unnamed;

import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.entities.forTable.SpecCostForTable;
import examinations302.entities.forTable.StudyCostForTable;

////////////////////////////////////////////////////////////////////////////////
/**
 * Price list on studies and specialists
 *
 */////////////////////////////////////////////////////////////////////////////
public final class PricePanel extends javax.swing.JPanel {
    /**
     * Creates new form PricePanel
     */
    public PricePanel(java.awt.Dialog parent) {
        super();
        
        initComponents();
        
        // owner is set after initComponents; the generated button listeners read it only on a
        // click, which comes after construction is complete.
        owner = parent;
            
        // Studies table:
        studyTable.createTableModel(
            new String[] {
                "Название",
                "Стоимость"
            }, 
            new Integer[] {
                360,
                100
            }
        );
        // Titles and widths are matched by position in the two arrays, so the name column is 360
        // wide and the cost column 100.
        studyTable.useDefaultSorter();
        studyTable.getTable().setSelectionMode(
            javax.swing.ListSelectionModel.SINGLE_SELECTION
        );
        // Each table gets its own listener instance, but both call the same updateButtonStates,
        // which checks both tables at once.
        studyTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        // Registering for Object.class covers any column whose class the model reports as Object.
        studyTable.getTable().setDefaultRenderer(
            Object.class, new TooltipCellRenderer()
        );

        // Specialists table:
        specialistTable.createTableModel(
            new String[] {
                "Название",
                "Стоимость"
            }, 
            new Integer[] {
                360,
                100
            }
        );
        // Set up exactly like the studies table, with the same columns, sorter, selection mode,
        // listener and renderer.
        specialistTable.useDefaultSorter();
        specialistTable.getTable().setSelectionMode(
            javax.swing.ListSelectionModel.SINGLE_SELECTION
        );
        specialistTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        specialistTable.getTable().setDefaultRenderer(
            Object.class, new TooltipCellRenderer()
        );
    }
    
    //
    // Helper to select tooltip or plain text for table cells:
    //
    final class TooltipCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
        @Override
        public java.awt.Component getTableCellRendererComponent(
            javax.swing.JTable table, 
            Object obj,
            boolean isSelected, 
            boolean hasFocus, 
            int row, 
            int column
        ) {
            // Reuses the default label so colours and selection highlighting stay standard, and
            // changes only the tooltip.
            javax.swing.JLabel lbl = (javax.swing.JLabel) super.getTableCellRendererComponent(
                table, obj, isSelected, hasFocus, row, column);
            
            // The tooltip holds the full text only when it is longer than tooltipMaxLength; with
            // the default of 20, a 25-character name gets a tooltip and a 20-character one does
            // not. DefaultTableCellRenderer returns one shared label for all cells, so the tooltip
            // must be reset on every call. A null cell value makes toString throw.
            if (!(obj.toString().length() > tooltipMaxLength))
                lbl.setToolTipText(""); else
                lbl.setToolTipText(obj.toString());
            
            return lbl;
        }
    }
    
    /**
     * Event listener for table selection
     *
     */ // class SelectionListener //////////////////////////////////////////////
    final class SelectionListener implements javax.swing.event.ListSelectionListener {
        /**
         * Called when table selection changed
         * 
         */
        @Override public void valueChanged(javax.swing.event.ListSelectionEvent e) {
            // Fires on every selection change, including intermediate adjusting events, which is
            // harmless because recomputing the button states gives the same result each time.
            updateButtonStates();
        }
    }
    /**
     * Fills tables and shows the panel
     */
    public final void display() {
        // Tables are loaded before button states are computed, so the states match the freshly
        // loaded contents.
        reloadTables();
        updateButtonStates();
        setVisible(true);
    }

    // Utils:
    private void reloadTables() {
        // Both tables are refilled in full from ExaminationDao, so rows patched in place are
        // replaced by what is stored.
        specialistTable.updateTable(
            ExaminationDao.listSpecCosts()
        );
        studyTable.updateTable(
            ExaminationDao.listStudyCosts()
        );
    }
    
    /**
     * Enables all four row buttons, then disables the pair of each table whose getSelectedRow is
     * -1; export and import are never touched here.
     */
    private void updateButtonStates() {
        // Buttons initial states
        specialistClearButton.setEnabled(true);
        studyClearButton.setEnabled(true);
        specialistEditButton.setEnabled(true);
        studyEditButton.setEnabled(true);
        // Lets see selection
        if (specialistTable.getSelectedRow() == -1) {
            specialistClearButton.setEnabled(false);
            specialistEditButton.setEnabled(false);
        }
        if (studyTable.getSelectedRow() == -1) {
            studyClearButton.setEnabled(false);
            studyEditButton.setEnabled(false);
        }
    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        studiesLabel = new javax.swing.JLabel();
        specialistEditButton = new javax.swing.JButton();
        specialistClearButton = new javax.swing.JButton();
        specialistsLabel = new javax.swing.JLabel();
        studyTable = new ru.medsoftpro.util.table.PanelWithTable();
        specialistTable = new ru.medsoftpro.util.table.PanelWithTable();
        priceListLabel = new javax.swing.JLabel();
        studyEditButton = new javax.swing.JButton();
        studyClearButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        exportButton = new javax.swing.JButton();
        importButton = new javax.swing.JButton();

        // Minimum and preferred size are both 870 by 480, the size a containing layout will get
        // from this panel.
        setMinimumSize(new java.awt.Dimension(870, 480));
        setPreferredSize(new java.awt.Dimension(870, 480));
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        studiesLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        studiesLabel.setText("Список исследований");
        add(studiesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 50, 250, 20));

        specialistEditButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
        specialistEditButton.setToolTipText("Редактировать цену");
        specialistEditButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                specialistEditButtonActionPerformed(evt);
            }
        });
        add(specialistEditButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(381, 69, 40, 40));

        specialistClearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
        specialistClearButton.setToolTipText("Очистить цену");
        specialistClearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                specialistClearButtonActionPerformed(evt);
            }
        });
        add(specialistClearButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(381, 109, 40, 40));

        specialistsLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        specialistsLabel.setText("Список специалистов");
        add(specialistsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 150, 20));
        // Studies take the right half and specialists the left, each 370 by 400, with their edit
        // and clear buttons placed just right of each table.
        add(studyTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 70, 370, 400));
        add(specialistTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 70, 370, 400));

        priceListLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        priceListLabel.setText("Прайс лист на обследования");
        add(priceListLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 260, 30));

        studyEditButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
        studyEditButton.setToolTipText("Редактировать цену");
        studyEditButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                studyEditButtonActionPerformed(evt);
            }
        });
        add(studyEditButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(831, 69, 40, 40));

        studyClearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
        studyClearButton.setToolTipText("Очистить цену");
        studyClearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                studyClearButtonActionPerformed(evt);
            }
        });
        add(studyClearButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(831, 109, 40, 40));
        add(jSeparator1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 860, 10));

        exportButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        exportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
        exportButton.setText("Выгрузить в файл");
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });
        add(exportButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 10, -1, -1));

        importButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        importButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
        importButton.setText("Импортировать из файла...");
        importButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importButtonActionPerformed(evt);
            }
        });
        add(importButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(660, 10, -1, -1));
    }// </editor-fold>//GEN-END:initComponents

    private void specialistClearButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_specialistClearButtonActionPerformed
        // Repeats the rule that keeps the button disabled, so the handler does nothing when no row
        // is selected.
        if (specialistTable.getSelectedRow() != -1) {
            // The entity is fetched again by the selected row's id rather than taken from the
            // table, so the save writes the stored record with only its cost changed.
            Specialist s = ExaminationDao.findSpecialistById(
                specialistTable.getSelectedTableRow().getId()
            );
            // A null cost means no price. It is saved at once, and the row is rebuilt from the
            // same entity so the table matches what was stored.
            s.setCost(null);
            ExaminationDao.saveOrUpdateEntity(s);
            specialistTable.changeRowInTable(new SpecCostForTable(s));
        }
    }//GEN-LAST:event_specialistClearButtonActionPerformed

    private void specialistEditButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_specialistEditButtonActionPerformed
        if (specialistTable.getSelectedRow() != -1) {
            // The dialog gets the panel's owner as parent; confirmed is read as soon as
            // showSpecialist returns, so that call must not return before the user has finished
            // with the dialog.
            CostDialog cd = new CostDialog(owner);
            cd.showSpecialist(
                ExaminationDao.findSpecialistById(
                    specialistTable.getSelectedTableRow().getId()
                )
            );
            if (cd.confirmed) {
                // The row is rebuilt from the dialog's specialist, not from the one fetched above,
                // so the table shows the dialog's final state; when not confirmed, the table is
                // left as it was.
                specialistTable.changeRowInTable(new SpecCostForTable(cd.specialist));
                updateButtonStates();
            }
        }
    }//GEN-LAST:event_specialistEditButtonActionPerformed

    private void studyClearButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_studyClearButtonActionPerformed
        if (studyTable.getSelectedRow() != -1) {
            // Same steps as the specialist clear, applied to Study entities through findStudyById.
            Study s = ExaminationDao.findStudyById(
                studyTable.getSelectedTableRow().getId()
            );
            s.setCost(null);
            ExaminationDao.saveOrUpdateEntity(s);
            studyTable.changeRowInTable(new StudyCostForTable(s));
        }
    }//GEN-LAST:event_studyClearButtonActionPerformed

    private void studyEditButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_studyEditButtonActionPerformed
        if (studyTable.getSelectedRow() != -1) {
            // Mirrors the specialist edit flow, using showStudy and reading back cd.study.
            CostDialog cd = new CostDialog(owner);
            cd.showStudy(
                ExaminationDao.findStudyById(
                    studyTable.getSelectedTableRow().getId()
                )
            );
            if (cd.confirmed) {
                studyTable.changeRowInTable(new StudyCostForTable(cd.study));
                updateButtonStates();
            }
        }
    }//GEN-LAST:event_studyEditButtonActionPerformed

    private void exportButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportButtonActionPerformed
        // PriceExporter receives only the owner dialog; neither the tables nor their selection are
        // passed to it.
        PriceExporter pe = new PriceExporter(owner);
        pe.export(true);
    }//GEN-LAST:event_exportButtonActionPerformed

    private void importButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importButtonActionPerformed
        PriceImportDialog pid = new PriceImportDialog(owner);
        pid.setVisible(true);
        // priceList is checked right after setVisible returns; null leaves every price as it was,
        // otherwise the list is applied.
        if (pid.priceList != null) {
            pid.priceList.applyPrices();
            // Both tables are reloaded rather than patched, since applyPrices may change any
            // number of entries.
            reloadTables();
        }
    }//GEN-LAST:event_importButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ru.medsoftpro.util.table.PanelWithTable studyTable;
    private ru.medsoftpro.util.table.PanelWithTable specialistTable;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton importButton;
    private javax.swing.JLabel priceListLabel;
    private javax.swing.JButton specialistClearButton;
    private javax.swing.JButton specialistEditButton;
    private javax.swing.JLabel specialistsLabel;
    private javax.swing.JButton studyClearButton;
    private javax.swing.JButton studyEditButton;
    private javax.swing.JLabel studiesLabel;
    // End of variables declaration//GEN-END:variables

    // Instance variables:
    private final java.awt.Dialog owner;
    /**
     * Being static, this limit is shared by every TooltipCellRenderer in every PricePanel, and a
     * change applies to cells rendered after it.
     */
    public static int tooltipMaxLength = 20;
}

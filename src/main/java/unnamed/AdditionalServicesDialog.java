/*
 * Shows a modal list of active additional services so the user can pick one or more of them. The
 * constructor builds the Swing components first, then sets up the one-column table, adds a
 * selection listener that enables the confirm button only while a row is selected, and loads the
 * rows from ExaminationDao. Pressing the button copies every selected row into selectedServices,
 * marks the dialog accepted and disposes it. Closing the window any other way leaves accepted
 * false and the list empty.
 */
package unnamed;

import examinations302.entities.AdditionalService;

import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 *  Диалог со списком дополинительных услуг для диспансеризации
 */
public final class AdditionalServicesDialog extends JDialog {
    private PanelWithTable servicesTable;  // Таблица выбора услуги
    /**
     * Package-visible result list. It starts empty for each new dialog and is only appended to, on
     * confirmation.
     */
    List<AdditionalService> selectedServices;
    boolean accepted;  // Принято ли решение окна пользователем

    public AdditionalServicesDialog (Frame parent) {
        super(parent, true);
        selectedServices = new ArrayList<AdditionalService>();
        // Must run before the table setup below, because servicesTable and okButton are created
        // inside initComponents.
        initComponents();
        accepted = false;
        setLocationRelativeTo(parent);
        // Настраиваем таблицу
        servicesTable.createTableModel(
                new String[]{"Услуга"},
                new Integer[]{150});
        servicesTable.useDefaultSorter();
        servicesTable.getTable().getSelectionModel().addListSelectionListener(new ServiceSelectionListener());
        // Each row loaded here must be an AdditionalService, because the confirm handler casts the
        // selected rows back to that type.
        servicesTable.updateTable(ExaminationDao.listActiveServices());
    }

    /**
     * Слушатель изменений выбранной строки
     */
    final class ServiceSelectionListener implements ListSelectionListener{
        public final void valueChanged(ListSelectionEvent e) {
            // Runs on every selection change, deselection included, so the button state follows
            // whether any row is selected; getSelectedRow returns -1 when none is.
            if (servicesTable.getSelectedRow()==-1)
                okButton.setEnabled(false);
            else
                okButton.setEnabled(true);
        }
    }

    /* AUTO-GENERATED FOR NETBEANS Form COMPONENTS ************************/

    private void initComponents() {//GEN-BEGIN:initComponents
        servicesTable = new ru.medsoftpro.util.table.PanelWithTable();
        titleLabel = new javax.swing.JLabel();
        topSeparator = new javax.swing.JSeparator();
        bottomSeparator = new javax.swing.JSeparator();
        okButton = new javax.swing.JButton();
        hintLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(645, 535));
        setPreferredSize(new java.awt.Dimension(645, 535));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        getContentPane().add(servicesTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 610, 380));

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        titleLabel.setText("Выбор дополнительных услуг");
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, 30));
        getContentPane().add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 450, 610, 10));
        getContentPane().add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 610, 20));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("Готово");
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        getContentPane().add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(410, 460, 210, -1));

        hintLabel.setText("<html>*Для множественного выбора удерживайте <b>Ctrl</b> или <b>Shift</b></html>");
        hintLabel.setMinimumSize(new java.awt.Dimension(299, 14));
        getContentPane().add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 430, -1, -1));

        pack();
    }//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Добавляем выбранные услуги
        if (servicesTable.getSelectedRow()!=-1) {
            // The cast through a raw List lets the selection be treated as a list of TableRow; the
            // element type is not checked at this point.
            List<TableRow> list = (List<TableRow>) (List) servicesTable.getSelectedTableRows();
            for (TableRow tableRow : list) {
                // Throws ClassCastException if a selected row is not an AdditionalService.
                AdditionalService service = (AdditionalService) tableRow;
                selectedServices.add(service);
            }
            // Set before dispose, so code that reads the fields after the modal dialog closes sees
            // the accepted state together with the filled list.
            accepted = true;
            dispose();
        }
    }//GEN-LAST:event_okButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JSeparator topSeparator;
    // End of variables declaration//GEN-END:variables
}

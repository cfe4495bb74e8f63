/*
 * A modal dialog for finding and picking factors. showDialog loads the known factor ids, fills the
 * table and sets mode 11, which every handler checks before acting. The id field uses a filter
 * that accepts only text that starts one of the known ids, and each accepted edit reloads the
 * table by that prefix. The name field runs a case-insensitive substring query on each key
 * release. Typing in one field clears the other. OK sets confirmed and closes the dialog, and the
 * caller then reads getSelectedFactors.
 */
package unnamed;

import examinations302.entities.Factor;
import examinations302.utilities.HibernateUtil;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.util.table.TableRow;

public final class FactorSearchDialog extends JDialog {

    /**
     * Reset by showDialog and set only by OK; closing the window leaves it false.
     */
    public boolean confirmed = false;
    /**
     * Stays 0 until showDialog sets 11; in mode 0 the table handlers do nothing.
     */
    private int mode;
    /**
     * The ids the prefix filter checks against, loaded in showDialog.
     */
    private List<String> factorNames;

    public FactorSearchDialog(Dialog parentDialog) {
        super(parentDialog, true);
        initComponents();
        setLocationRelativeTo(parentDialog);
        factorTable.createTableModel(new String[]{"№", "Наименование"}, new Integer[]{60, 700});
        // Selection changes update the info panel and the OK button.
        factorTable.getTable().getSelectionModel().addListSelectionListener(new FactorSelectionListener());
        ((AbstractDocument) idField.getDocument()).setDocumentFilter(new PrefixFilter());
    }

    final class FactorSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (factorTable.getSelectedRow() != -1) {
                if (mode == 11) {
                    // One row shows details loaded by the row's id; several rows show only a
                    // count.
                    if (factorTable.getSelectedTableRows().size() == 1) {
                        Factor factor = ExaminationDao.findFactorById(factorTable.getSelectedTableRow().getId());
                        String prt = factor.getPeriodicity();
                        StringBuilder sb = new StringBuilder();
                        sb.append("<html>");
                        sb.append("<b>№:</b> ").append(factor.getFactorId()).append("<br/>");
                        sb.append("<b>Наименование:</b> ").append(factor.getFactorDescript()).append("<br/>");
                        // The periodicity codes "0", "1/2" and "1" get fixed texts; any other
                        // value is shown as stored.
                        sb.append("<b>Периодичность:</b> ").append(
                                prt.equals("0") ? "" : (prt.equals("1/2") ? "1 раз в 2 года" : (prt.equals("1") ? "1 раз в год" : prt)));
                        sb.append("</html>");
                        infoPanel.setText(sb.toString());
                    } else {
                        infoPanel.setText("Количество выбранных элементов: " + Integer.toString(factorTable.getSelectedTableRows().size()));
                    }
                }
            } else {
                // With no row selected the panel is cleared, whatever the mode.
                infoPanel.setText("");
            }
            updateOkButton();
        }
    }

    /**
     * OK is enabled only while at least one table row is selected.
     */
    public void updateOkButton() {
        if (factorTable.getSelectedRow() == -1) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    /**
     * Returns null if nothing is selected or the mode is not 11. Otherwise it loads each selected
     * row's Factor again by id, in the order the table gives them.
     */
    public List getSelectedFactors() {
        if (factorTable.getSelectedRow() != -1 && mode == 11) {

            List<Factor> listFactors = new ArrayList<Factor>();
            // The raw list from the table is cast twice to iterate it as TableRow.
            for (TableRow tableRow : (List<TableRow>) (List) factorTable.getSelectedTableRows()) {
                Factor fc = ExaminationDao.findFactorById(tableRow.getId());
                listFactors.add(fc);
            }

            return listFactors;
        } else {
            return null;
        }
    }

    public void showDialog() {
        // The ids are loaded before the dialog is shown, because the id filter reads them on the
        // first keystroke.
        factorNames = ExaminationDao.listFactorIds();
        factorTable.updateTable(ExaminationDao.listFactorsByPrefix(""));
        this.mode = 11;
        this.titleLabel.setText("Поиск по перечню производственных факторов");

        updateOkButton();
        // The dialog is modal, so setVisible blocks until OK or close, and the caller reads
        // confirmed after that.
        confirmed = false;
        this.setVisible(true);
    }

    /**
     * Rejects edits to the id field whose result would start no known id. For example, with ids
     * "12" and "30", typing "1" is accepted but then "5" is refused, because "15" starts neither
     * id.
     */
    final class PrefixFilter extends DocumentFilter {

        @Override
        public void replace(FilterBypass fb, int offset, int length,
                String text, AttributeSet attrs) throws BadLocationException {
            String st = idField.getText();
            // The candidate text is the current text with the length characters at offset replaced
            // by the new text.
            st = st.substring(0, offset) + text + st.substring(offset + length, st.length());
            // The search stops at the first id that starts with the candidate.
            boolean matches = false;
            for (String name : factorNames) {
                if (name.startsWith(st)) {
                    matches = true;
                    break;
                }
            }
            if (matches) {
                // The table reload reads the field text only after the edit has been applied.
                fb.replace(offset, length, text, attrs);
                // и тут нужно передать текущий prefix в dao и обновить список
                if (mode == 11) {
                    factorTable.updateTable(ExaminationDao.listFactorsByPrefix(idField.getText()));
                }
            } else {
                // A refused insert adds nothing, but a selected range of length characters is
                // still replaced by empty text.
                fb.replace(offset, length, "", attrs);
            }

        }


        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            // Deletion uses the same check on the text that would remain; a refused deletion
            // leaves the field unchanged.
            String st = idField.getText();
            st = st.substring(0, offset) + st.substring(offset + length, st.length());
            boolean matches = false;
            for (String name : factorNames) {
                if (name.startsWith(st)) {
                    matches = true;
                    break;
                }
            }
            if (matches) {
                super.remove(fb, offset, length);
                if (mode == 11) {
                    factorTable.updateTable(ExaminationDao.listFactorsByPrefix(idField.getText()));
                }
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        factorTable = new ru.medsoftpro.util.table.PanelWithTable();
        nameField = new javax.swing.JTextField();
        idField = new javax.swing.JTextField();
        separator = new javax.swing.JSeparator();
        titleLabel = new javax.swing.JLabel();
        infoPanel = new unnamed.HtmlTextPanel();
        okButton = new javax.swing.JButton();

        // Closing the window disposes the dialog without setting confirmed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(735, 605));
        setPreferredSize(new java.awt.Dimension(735, 605));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        getContentPane().add(factorTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 700, 360));

        nameField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // A key press clears the id field; the search runs on release, once the typed character is
        // in the text.
        nameField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                nameFieldKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameFieldKeyReleased(evt);
            }
        });
        getContentPane().add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 50, 580, -1));

        idField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Typing in the id field clears the name field; its search runs through the document
        // filter.
        idField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                idFieldKeyPressed(evt);
            }
        });
        getContentPane().add(idField, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 110, -1));
        getContentPane().add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 700, 10));

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        titleLabel.setText("Поиск по перечню факторов");
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 700, 26));
        getContentPane().add(infoPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 450, 700, 70));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("Готово");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        getContentPane().add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(480, 530, 230, -1));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Set before dispose so the caller, released from the modal wait, sees it.
        confirmed = true;
        this.dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    private void nameFieldKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_nameFieldKeyPressed
        idField.setText("");
    }//GEN-LAST:event_nameFieldKeyPressed

    /**
     * Each release opens a session and queries factor descriptions that contain the text, ignoring
     * case, excluding factor "0" and ordered by id. For example, typing "Шум" sends the parameter
     * "%шум%".
     */
    private void nameFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_nameFieldKeyReleased
        if (mode == 11) {
            String text = nameField.getText();
            Session session = HibernateUtil.openSession();
            Transaction transaction = session.beginTransaction();
            // поиск по части наименования без учёта регистра
            List list = session.createQuery("select new examinations302.entities.forTable.FactorForTable(factor) from Factor as factor where lower(factor.factorDescript) like :text and factor.factorId<>'0' order by factor.id ")
                    .setParameter("text", "%" + text.toLowerCase() + "%")
                    .list();
            transaction.commit();
            factorTable.updateTable(list);
        }
    }//GEN-LAST:event_nameFieldKeyReleased

    /**
     * Clears the other field so only one search criterion applies at a time.
     */
    private void idFieldKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_idFieldKeyPressed
        nameField.setText("");
    }//GEN-LAST:event_idFieldKeyPressed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ru.medsoftpro.util.table.PanelWithTable factorTable;
    private unnamed.HtmlTextPanel infoPanel;
    private javax.swing.JTextField idField;
    private javax.swing.JTextField nameField;
    private javax.swing.JButton okButton;
    private javax.swing.JSeparator separator;
    private javax.swing.JLabel titleLabel;
    // End of variables declaration//GEN-END:variables
}

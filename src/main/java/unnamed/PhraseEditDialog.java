/*
 * A document-modal dialog for editing one line of template text. showWithText fills the field,
 * resets confirmed and blocks while the dialog is shown. OK refuses blank input with a message;
 * otherwise it stores the trimmed text in resultText, sets confirmed and closes. The caller reads
 * confirmed and resultText after showWithText returns.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;

import ru.medsoftpro.util.SUtil;

public final class PhraseEditDialog extends JDialog {

    /**
     * Written only by OK and always trimmed; showWithText does not reset it, so a cancelled edit
     * leaves the previous value.
     */
    String resultText;        // Текст результата ответа
    /**
     * True only after a non-blank OK; any other close leaves it false.
     */
    boolean confirmed = false; // Подтверждение

    /**
     * Parent for the empty-input message box.
     */
    private final Window owner;

    public PhraseEditDialog(java.awt.Window parent) {
        // Document modality blocks the other windows of the parent's document and makes setVisible
        // wait for the dialog to close.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        initComponents();
        setLocationRelativeTo(parent);
        owner = parent;
    }

    public void showWithText(String text) {
        nameField.setText(text);
        confirmed = false;
        // This call returns only after OK or a window close.
        this.setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panel = new javax.swing.JPanel();
        nameField = new javax.swing.JTextField();
        messageLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        lowerSeparator = new javax.swing.JSeparator();
        upperSeparator = new javax.swing.JSeparator();

        // Closing disposes the dialog without touching confirmed or resultText.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(565, 175));
        setPreferredSize(new java.awt.Dimension(565, 175));
        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        nameField.setMinimumSize(new java.awt.Dimension(200, 21));
        nameField.setName("PHRASE_NAME"); // NOI18N
        nameField.setPreferredSize(new java.awt.Dimension(200, 21));
        panel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 530, -1));

        messageLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        messageLabel.setText("Редактирование пункта шаблона");
        panel.add(messageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, 20));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("ОК");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        panel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 100, 170, -1));
        panel.add(lowerSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 530, 10));
        panel.add(upperSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 530, 10));

        // The absolute-layout panel is held at a fixed 550 by 130 inside the content pane.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panel, javax.swing.GroupLayout.PREFERRED_SIZE, 550, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panel, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Input that is blank after trimming keeps the dialog open and shows a message.
        if (nameField.getText().trim().isEmpty()) {
            SUtil.Msgbox(owner, "Не внесены данные");
            return;
        }
        confirmed = true;
        // The stored text is the trimmed form, so leading and trailing spaces are lost.
        resultText = nameField.getText().trim();
        this.dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel messageLabel;
    private javax.swing.JTextField nameField;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel panel;
    private javax.swing.JSeparator lowerSeparator;
    private javax.swing.JSeparator upperSeparator;
    // End of variables declaration//GEN-END:variables
}

/*
 * Modal wait dialog that shows two fixed, centred lines of text, an info line above a "please
 * wait" line.
 */
package unnamed;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class WaitDialog extends javax.swing.JDialog {

    private JLabel waitLabel;
    private JLabel infoLabel;
    private JPanel panel;

    public WaitDialog(final JFrame parent) {
        // The dialog is modal, so setVisible(true) blocks the calling thread until the dialog is
        // hidden or disposed.
        super(parent, true);
        initComponents();
        // Centring comes after initComponents because the pack call there gives the dialog its
        // final size.
        this.setLocationRelativeTo(parent);
    }

    private void initComponents() {
        this.panel = new javax.swing.JPanel();
        this.waitLabel = new javax.swing.JLabel();
        this.infoLabel = new javax.swing.JLabel();

        // The window's close button does nothing, so the dialog has to be hidden or disposed by
        // code.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        this.setResizable(false);

        this.panel.setMinimumSize(new java.awt.Dimension(330, 40));
        // The vertical group below fixes the panel at 70 instead of this preferred height of 40,
        // so the wait label, which spans y 40 to 60, is not clipped.
        this.panel.setPreferredSize(new java.awt.Dimension(330, 40));
        this.panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        this.waitLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.waitLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        this.waitLabel.setText("Пожалуйста подождите");
        this.panel.add(this.waitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 40, 330, 20));

        this.infoLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.infoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        this.infoLabel.setText("Программа производит загрузку медицинской карты");
        this.panel.add(this.infoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 10, 330, 20));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(this.panel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(this.panel, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE));

        this.pack();
    }

}

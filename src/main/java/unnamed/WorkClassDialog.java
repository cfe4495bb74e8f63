/*
 * Modal dialog in which a user enters a factor level and picks a working-condition class, below an
 * HtmlTextPanel. The constructor builds the components at absolute positions, then replaces the
 * combo's designer list with the long labels from WorkClassCatalog. The Готово button sets
 * confirmed and disposes the dialog. Closing the window disposes it with confirmed still false, so
 * code in the same package can tell the two cases apart after the modal call returns.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

public final class WorkClassDialog extends JDialog {
    final WorkClassCatalog workClasses= new WorkClassCatalog();
    /**
     * The input fields are package-private, so code in the same package can read them after the
     * dialog closes.
     */
    JTextField factorLevelField;
    JComboBox<String> workClassCombo;
    HtmlTextPanel factorPanel;
    boolean confirmed= false; 
    public WorkClassDialog(java.awt.Dialog parent) {
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
        // dialog is disposed.
        super(parent, true);
        initComponents();
        // This runs after initComponents has packed the dialog, so the size used for positioning
        // is already final.
        setLocationRelativeTo(parent);
        // This must follow initComponents, which creates the combo. The catalog's labels replace
        // the designer model, whose entries differ in leading spaces and in the blank first item.
        workClasses.fillComboBox(workClassCombo);
    }
    private void initComponents() {
        panel = new javax.swing.JPanel();
        factorLevelField = new javax.swing.JTextField();
        factorLevelLabel = new javax.swing.JLabel();
        workClassLabel = new javax.swing.JLabel();
        workClassCombo = new javax.swing.JComboBox<String>();
        titleLabel = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();
        okButton = new javax.swing.JButton();
        factorPanel = new HtmlTextPanel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(575, 295));
        // The dialog's preferred size is fixed at 575 by 295, and pack below applies it.
        setPreferredSize(new java.awt.Dimension(575, 295));
        // AbsoluteLayout places each component at the x, y, width and height given in its
        // AbsoluteConstraints. A width of -1, as on the OK button, uses the component's preferred
        // width.
        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        factorLevelField.setFont(new java.awt.Font("Tahoma", 0, 12));
        factorLevelField.setName("FACTOR_LEVEL");
        panel.add(factorLevelField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 140, 280, 21));
        factorLevelLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        factorLevelLabel.setText("Уровень фактора по результатам контроля");
        panel.add(factorLevelLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 140, 260, 21));
        workClassLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        workClassLabel.setText("Класс условий труда");
        panel.add(workClassLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 170, 140, 21));
        workClassCombo.setFont(new java.awt.Font("Tahoma", 0, 12));
        workClassCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] {" ", "1 класс - оптимальные условия труда", "2 класс - допустимые условия труда", "3 класс - вредные условия труда", "  подкласс 3.1 - вредные условия труда 1 степени", "  подкласс 3.2 - вредные условия труда 2 степени ", "  подкласс 3.3  - вредные условия труда 3 степени", "  подкласс 3.4 - вредные условия труда 4 степени", "4 класс - опасные условия труда" }));
        workClassCombo.setName("WORK_CLASS");
        panel.add(workClassCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 170, 410, 20));
        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        titleLabel.setText("Уровень фактора и класс условий труда");
        panel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 510, 26));
        panel.add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 540, 10));
        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("Готово");
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // The flag is set before dispose, so it is already true when the blocked modal
                // call returns.
                confirmed= true;
                dispose();
            }
        });
        panel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 220, 230, -1));
        panel.add(factorPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 540, 80));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel is held at its preferred size of 561 by 252 at the top left, and the trailing
        // gaps absorb any extra space.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 561, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 561, GroupLayout.PREFERRED_SIZE)
            .addGap(0, 0, Short.MAX_VALUE)))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 252, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE)
            .addGap(0, 0, Short.MAX_VALUE)))
        );
        pack();
    }
    private javax.swing.JButton okButton;
    private javax.swing.JLabel factorLevelLabel;
    private javax.swing.JLabel workClassLabel;
    private javax.swing.JPanel panel;
    private javax.swing.JSeparator separator;
    private javax.swing.JLabel titleLabel;
}

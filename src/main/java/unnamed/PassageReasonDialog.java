/*
 * Asks for the reason a periodic medical examination was not passed and stores it on an
 * Examination as a numeric code. The constructor replaces the placeholder combo items with seven
 * fixed reasons. The OK handler writes the selected position into the examination, saves it and
 * sets isApply when an item is selected, and closes the dialog in every case.
 */
package unnamed;

import examinations302.entities.Examination;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class PassageReasonDialog extends JDialog {
    /**
     * Must be set by the caller before OK is pressed, since the OK handler writes to it directly.
     */
    Examination exam;

    /**
     * True only after a reason was stored and saved; closing the window, or pressing OK with no
     * selection, leaves it false.
     */
    boolean isApply = false;

    public PassageReasonDialog(Frame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        // Clears the four placeholder entries from initComponents. The order of the adds that
        // follow defines the codes, 0 for TEMPORARY_INCAPACITY through 6 for OTHER_REASON, so
        // inserting or reordering items changes what the saved codes mean.
        reasonComboBox.removeAllItems();
        reasonComboBox.addItem(ExaminationUtils2.TEMPORARY_INCAPACITY.stringValue);
        reasonComboBox.addItem(ExaminationUtils2.TRAINING_DISPATCH.stringValue);
        reasonComboBox.addItem(ExaminationUtils2.SCHEDULED_LEAVE.stringValue);
        reasonComboBox.addItem(ExaminationUtils2.DISMISSAL.stringValue);
        reasonComboBox.addItem(ExaminationUtils2.REFUSAL_TO_PASS.stringValue);
        reasonComboBox.addItem(ExaminationUtils2.MATERNITY_LEAVE.stringValue);
        reasonComboBox.addItem(ExaminationUtils2.OTHER_REASON.stringValue);
    }

    private void initComponents() {
        PassageReasonDialog dialog = this;

        panel = new JPanel();
        dialog.reasonLabel = new JLabel();
        dialog.reasonComboBox = new JComboBox<String>();
        dialog.topSeparator = new JSeparator();
        dialog.bottomSeparator = new JSeparator();
        dialog.okButton = new JButton();

        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Dimension size = new Dimension(465, 165);
        dialog.setMinimumSize(size);
        dialog.setPreferredSize(size);

        dialog.panel.setLayout(new AbsoluteLayout());

        dialog.reasonLabel.setFont(new Font("Tahoma", 0, 14));
        dialog.reasonLabel.setText("Причина непрохождения периодического медицинского осмотра");
        dialog.panel.add(dialog.reasonLabel, new AbsoluteConstraints(10, 10, 430, 30));

        dialog.reasonComboBox.setFont(new Font("Tahoma", 0, 12));
        // Placeholder model only; the constructor removes these items.
        dialog.reasonComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        dialog.panel.add(dialog.reasonComboBox, new AbsoluteConstraints(20, 50, 250, -1));
        dialog.panel.add(dialog.topSeparator, new AbsoluteConstraints(10, 80, 430, 10));
        dialog.panel.add(dialog.bottomSeparator, new AbsoluteConstraints(10, 40, 430, 10));
        dialog.okButton.setFont(new Font("Tahoma", 0, 12));
        dialog.okButton.setText("ОК");
        dialog.okButton.addActionListener(new ActionListener() {
            @Override
            public  final void actionPerformed(ActionEvent evt) {
                // After the constructor's adds, the first item is selected, so -1 arises only if
                // the list has been emptied, and then OK closes without saving. For example,
                // picking the third entry, SCHEDULED_LEAVE, stores 2.
                if (dialog.reasonComboBox.getSelectedIndex() != -1) {
                    // the position in the list is stored as the non-passage reason code
                    dialog.exam.setNonPassage(dialog.reasonComboBox.getSelectedIndex());

                    ExaminationDao.saveExamination(dialog.exam);

                    dialog.isApply = true;
                }

                dialog.dispose();
            }
        });
        dialog.panel.add(dialog.okButton, new AbsoluteConstraints(263, 90, 180, -1));

        GroupLayout layout = new GroupLayout(dialog.getContentPane());
        dialog.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dialog.panel, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dialog.panel, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE));

        dialog.pack();
    }

    private JButton okButton;
    /**
     * Package-visible, so other classes in the package can change the items, and with them the
     * codes OK stores.
     */
    JComboBox reasonComboBox;
    private JLabel reasonLabel;
    private JPanel panel;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;

}

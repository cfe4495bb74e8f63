/*
 * Modal dialog that lets the user pick one of four price-list options, each tied to an integer
 * code. The caller sets the starting choice with setSelectedType, can enable the two options that
 * start disabled through the public fields radioContingent and radioEmployee, makes the dialog
 * visible, and afterwards reads accepted and getSelectedType. Only the OK button sets accepted;
 * closing the window disposes the dialog with accepted still false.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class PriceListDialog extends JDialog {

    /**
     * True only after the OK button was pressed; it stays false when the window is closed any
     * other way.
     */
    public boolean accepted = false;

    private ButtonGroup group;
    private JButton okButton;
    private JLabel titleLabel;
    private JSeparator separatorBottom;
    private JSeparator separatorTop;
    private JRadioButton radioCreation;
    private JRadioButton radioCurrent;
    public JRadioButton radioContingent;
    public JRadioButton radioEmployee;

    public PriceListDialog(Window parent) {
        // DOCUMENT_MODAL blocks input to the parent's window hierarchy while the dialog is
        // visible.
        super(parent, ModalityType.DOCUMENT_MODAL);

        // Captured so the anonymous listener below can reach the dialog, since this inside the
        // listener refers to the listener itself.
        final PriceListDialog dialog = this;

        this.group = new ButtonGroup();
        this.radioContingent = new JRadioButton();
        this.radioCreation = new JRadioButton();
        this.radioCurrent = new JRadioButton();
        this.titleLabel = new JLabel();
        this.separatorBottom = new JSeparator();
        this.separatorTop = new JSeparator();
        this.okButton = new JButton();
        this.radioEmployee = new JRadioButton();

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Minimum and preferred size are equal and resizing is off, so pack leaves the dialog at
        // 405 by 255.
        this.setMinimumSize(new Dimension(405, 255));
        this.setPreferredSize(new Dimension(405, 255));
        this.setResizable(false);
        // AbsoluteLayout places each component at the x, y, width and height of its
        // AbsoluteConstraints; -1 keeps the component's preferred size for that dimension.
        this.getContentPane().setLayout(new AbsoluteLayout());

        this.radioContingent.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        this.radioContingent.setText("rb3"); // NOI18N
        this.getContentPane().add(this.radioContingent, new AbsoluteConstraints(10, 110, 380, -1));

        this.radioCreation.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        this.radioCreation.setText("rb1"); // NOI18N
        this.getContentPane().add(this.radioCreation, new AbsoluteConstraints(10, 50, 380, -1));

        this.radioCurrent.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        this.radioCurrent.setText("rb2"); // NOI18N
        this.getContentPane().add(this.radioCurrent, new AbsoluteConstraints(10, 80, 380, -1));

        this.titleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        this.titleLabel.setText("Выбор прайс-листа");
        this.getContentPane().add(this.titleLabel, new AbsoluteConstraints(10, 0, 270, 30));
        this.getContentPane().add(this.separatorBottom, new AbsoluteConstraints(10, 180, 380, 10));
        this.getContentPane().add(this.separatorTop, new AbsoluteConstraints(10, 30, 380, 10));

        this.okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        this.okButton.setText("Готово"); // NOI18N
        this.okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                // Set before dispose so the flag is already true when the caller resumes after the
                // modal dialog closes.
                dialog.accepted = true;
                dialog.dispose();
            }
        });
        this.getContentPane().add(this.okButton, new AbsoluteConstraints(200, 190, 190, -1));

        this.radioEmployee.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        this.radioEmployee.setText("rb4"); // NOI18N
        this.getContentPane().add(this.radioEmployee, new AbsoluteConstraints(10, 140, 380, -1));

        this.pack();

        this.setLocationRelativeTo(parent);

        // The group keeps at most one of the four options selected; none is selected until
        // setSelectedType matches a code or the user clicks one.
        this.group.add(this.radioCreation);
        this.group.add(this.radioCurrent);
        this.group.add(this.radioContingent);
        this.group.add(this.radioEmployee);

        this.radioCreation.setText("Прайс-лист с ценами на момент создания направления");
        this.radioCurrent.setText("Прайс-лист с текущими ценами (из настроек)");
        this.radioContingent.setText("Прайс-лист для списка контингента организации работника");
        this.radioEmployee.setText("Прайс-лист для организации работника");


        // Both start disabled; the fields are public so the caller can enable them.
        this.radioContingent.setEnabled(false);
        this.radioEmployee.setEnabled(false);

    }

    /**
     * Maps 1100, 1200, 1220 and 1210 to the creation, current, contingent and employee options;
     * any other code leaves the selection as it was.
     */
    public void setSelectedType(int type) {

        if (type == 1100) {
            this.radioCreation.setSelected(true);
        }
        else if (type == 1200) {
            this.radioCurrent.setSelected(true);
        }
        else if (type == 1220) {
            this.radioContingent.setSelected(true);
        }
        else if (type == 1210) {
            this.radioEmployee.setSelected(true);
        }
    }

    /**
     * Reverse of setSelectedType; when nothing is selected it returns 1200, the code of the
     * current-prices option.
     */
    public final int getSelectedType() {

        if (this.radioCreation.isSelected()) {
            return 1100;
        }
        else if (this.radioCurrent.isSelected()) {
            return 1200;
        }
        else if (this.radioContingent.isSelected()) {
            return 1220;
        }
        else if (this.radioEmployee.isSelected()) {
            return 1210;
        }
        else {
            return 1200;
        }
    }
}

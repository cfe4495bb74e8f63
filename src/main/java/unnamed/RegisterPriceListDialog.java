/*
 * Modal dialog for choosing one of three price-list options for a RegisterExaminations, each tied
 * to an integer code. show applies the starting code, enables the contingent option when the
 * register has its own price list and the organization option when its company has one, then makes
 * the dialog visible. Because the dialog is modal, setVisible returns only after the dialog is
 * disposed, so the caller can read accepted and getSelectedType as soon as show returns.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;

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

public final class RegisterPriceListDialog extends JDialog {

    /**
     * Set only by the OK button; closing the window leaves it false.
     */
    public boolean accepted = false;

    private ButtonGroup group;
    private JButton okButton;
    private JLabel titleLabel;
    private JSeparator separatorBottom;
    private JSeparator separatorTop;
    private JRadioButton radioStandard;
    private JRadioButton radioContingent;
    private JRadioButton radioOrganization;

    public RegisterPriceListDialog(Window parent) {
        super(parent, ModalityType.DOCUMENT_MODAL);

        // Lets the anonymous listener refer to the dialog rather than to the listener itself.
        final RegisterPriceListDialog dialog = this;

        this.group = new ButtonGroup();
        this.radioOrganization = new JRadioButton();
        this.radioStandard = new JRadioButton();
        this.radioContingent = new JRadioButton();
        this.titleLabel = new JLabel();
        this.separatorBottom = new JSeparator();
        this.separatorTop = new JSeparator();
        this.okButton = new JButton();

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setMinimumSize(new Dimension(405, 225));
        this.setPreferredSize(new Dimension(405, 225));
        this.setResizable(false);

        // Components sit at fixed coordinates; -1 in AbsoluteConstraints keeps the preferred
        // height.
        this.getContentPane().setLayout(new AbsoluteLayout());

        this.radioOrganization.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        this.radioOrganization.setText("rb3"); // NOI18N
        this.getContentPane().add(this.radioOrganization, new AbsoluteConstraints(10, 110, 380, -1));

        this.radioStandard.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        this.radioStandard.setText("rb1"); // NOI18N
        this.getContentPane().add(this.radioStandard, new AbsoluteConstraints(10, 50, 380, -1));

        this.radioContingent.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        this.radioContingent.setText("rb2"); // NOI18N
        this.getContentPane().add(this.radioContingent, new AbsoluteConstraints(10, 80, 380, -1));

        this.titleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        this.titleLabel.setText("Выбор прайс-листа");
        this.getContentPane().add(this.titleLabel, new AbsoluteConstraints(10, 0, 270, 30));
        this.getContentPane().add(this.separatorBottom, new AbsoluteConstraints(10, 150, 380, 10));
        this.getContentPane().add(this.separatorTop, new AbsoluteConstraints(10, 30, 380, 10));

        this.okButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        this.okButton.setText("Готово"); // NOI18N
        this.okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                // Set before dispose so the value is already in place when show returns to the
                // caller.
                dialog.accepted = true;
                dialog.dispose();
            }
        });
        this.getContentPane().add(this.okButton, new AbsoluteConstraints(203, 160, 190, -1));

        this.pack();

        this.setLocationRelativeTo(parent);

        // At most one option can be selected, and none is until a code matches or the user clicks
        // one.
        this.group.add(this.radioStandard);
        this.group.add(this.radioContingent);
        this.group.add(this.radioOrganization);

        this.radioStandard.setText("Прайс-лист стандартный (из настроек)");
        this.radioContingent.setText("Прайс-лист для данного списка контингента");
        this.radioOrganization.setText("Прайс-лист для данной организации");


        // Disabled by default; show enables each one only when the matching price list exists.
        this.radioContingent.setEnabled(false);
        this.radioOrganization.setEnabled(false);
    }

    /**
     * The two optional buttons are private, so this is the only way they get enabled. The
     * selection is applied before enabling, and setSelected also works on a disabled button.
     */
    public final void show(RegisterExaminations regExam,

                           int type) {

        this.setSelectedType(type);

        if (regExam.getPriceList() != null) {
            this.radioContingent.setEnabled(true);
        }
        // getCompany() must return a non-null company here, or this line throws
        // NullPointerException.
        if (regExam.getCompany().getPriceList() != null) {
            this.radioOrganization.setEnabled(true);
        }
        // Blocks until the dialog is disposed, because the dialog is document-modal.
        this.setVisible(true);
    }

    /**
     * Maps 1200, 1220 and 1210 to the standard, contingent and organization options; other codes
     * leave the selection unchanged.
     */
    private void setSelectedType(int type) {

        if (type == 1200) {
            this.radioStandard.setSelected(true);
        }
        else if (type == 1220) {
            this.radioContingent.setSelected(true);
        }
        else if (type == 1210) {
            this.radioOrganization.setSelected(true);
        }
    }

    /**
     * Reverse of setSelectedType, with a fallback to 1200 when nothing is selected, for example
     * when show got a code that matches no option and the user pressed OK without choosing.
     */
    public final int getSelectedType() {

        if (this.radioStandard.isSelected()) {
            return 1200;
        }
        else if (this.radioContingent.isSelected()) {
            return 1220;
        }
        else if (this.radioOrganization.isSelected()) {
            return 1210;
        }
        else {
            return 1200;
        }
    }
}

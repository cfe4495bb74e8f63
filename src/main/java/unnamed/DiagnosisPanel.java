/*
 * Swing panel that puts a code text field and a pencil button side by side in one GridBag row.
 * Pressing the button has ExaminationDao fill the diagnosis code, using the owning dialog. Both
 * that and the field losing focus call the public listener with a null argument, so the owner can
 * react to edits. The listener is called without a null check, so it must be assigned before
 * either event can fire.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ru.medsoftpro.util.InterformListener;

public final class DiagnosisPanel extends JPanel {

    /**
     * Minimum and preferred size are both 20 by 30; the field's weight lets it take any extra
     * width the parent gives.
     */
    public DiagnosisPanel(Dialog dialog) {
        this.dialog = dialog;

        setMinimumSize(new Dimension(20, 30));
        setPreferredSize(new Dimension(20, 30));
        setLayout(new GridBagLayout());

        dateButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/pencil.png"))); // NOI18N
        dateButton.setMinimumSize(new Dimension(23, 23));
        dateButton.setName("BTN_DATE_CREATE"); // NOI18N
        dateButton.setPreferredSize(new Dimension(23, 23));
        dateButton.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent evt) {
                // The field is filled first and the listener notified afterward, so the listener
                // reads the updated code.
                ExaminationDao.fillDiagnosisCode(dialog, diagnosis);
                listener.action(null);
            }
        });


        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(dateButton, gridBagConstraints);

        diagnosis.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        diagnosis.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder text that stays until setDiagnosis replaces it.
        diagnosis.setText("sKodDTextFieldShort1");
        diagnosis.setFont(new Font("Tahoma", 0, 12));
        diagnosis.setMinimumSize(new Dimension(4, 21));
        diagnosis.setName("DIAGNOSIS"); // NOI18N
        diagnosis.setPreferredSize(new Dimension(4, 21));
        diagnosis.addFocusListener(new FocusAdapter() {

            @Override
            public final void focusLost(FocusEvent evt) {
                listener.action(null);
            }
        });
        // Enter in the field and key presses do not notify the listener; only focus loss and the
        // button do.
        diagnosis.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent evt) {
            }
        });
        diagnosis.addKeyListener(new KeyAdapter() {

            @Override
            public final void keyReleased(KeyEvent evt) {
            }

            @Override
            public final void keyTyped(KeyEvent evt) {
            }
        });
        // The field sits in column 0 and stretches horizontally with all extra width (weightx
        // 1.0). It gets 44 pixels of internal padding and a 2-pixel top inset, beside the 23-pixel
        // button in column 1.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipadx = 44;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
        add(diagnosis, gridBagConstraints1);




    }
    private final Dialog dialog;
    private JButton dateButton = new JButton();
    public CodeField diagnosis = new CodeField();
    /**
     * Receives null on every notification; the owner must set it before the panel is used.
     */
    public InterformListener listener;

    /**
     * Replaces the text directly without notifying the listener.
     */
    public final void setDiagnosis(String code) {
        diagnosis.setText(code);

    }
}

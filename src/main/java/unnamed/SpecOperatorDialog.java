/*
 * Edits the name of one SpecOperator and stores it through ExaminationDao. showForOperator copies
 * the entity into the field, then blocks in the modal setVisible call. The OK handler checks the
 * name, copies the field back into the entity, saves it and disposes the dialog, which releases
 * that call. The dialog has no cancel button; closing the window is the only other way out.
 */
package unnamed;

import examinations302.entities.SpecOperator;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.SUtil;

/**
 * Modal editor for one SpecOperator (a cabinet, the role a specialist works in). After
 * showForOperator() returns, the caller reads saved and specOperator to learn the outcome.
 */
public final class SpecOperatorDialog extends JDialog {
    /**
     * Null until showForOperator is given an entity or OK creates one; after a successful OK it is
     * the entity that was saved.
     */
    SpecOperator specOperator;
    /**
     * Reset by each showForOperator call, so a dialog that is shown again does not report an
     * earlier save.
     */
    boolean saved = false;
    private final ComponentsManager componentsManager;

    public SpecOperatorDialog(Dialog parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        // Created after initComponents, so the dialog already holds its components when the
        // manager receives it.
        componentsManager = new ComponentsManager(SpecOperatorDialog.this);
    }

    /**
     * setVisible blocks until the dialog is disposed because the dialog is modal. With null, the
     * field is left empty and OK creates a new SpecOperator.
     */
    public void showForOperator(SpecOperator operator) {
        this.specOperator = operator;
        saved = false;
        if (this.specOperator != null) {
            componentsManager.fillFieldsFromEntity(this.specOperator);
        }
        setVisible(true);
    }

    private void initComponents() {

        contentPanel = new JPanel();
        nameField = new JTextField();
        titleLabel = new JLabel();
        nameLabel = new JLabel();
        topSeparator = new JSeparator();
        bottomSeparator = new JSeparator();
        okButton = new JButton();

        // Closing the window this way skips the OK handler, so saved stays false.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(495, 175));
        setPreferredSize(new Dimension(495, 175));

        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Кабинет");
        contentPanel.add(titleLabel, new AbsoluteConstraints(10, 10, 120, 20));
        contentPanel.add(topSeparator, new AbsoluteConstraints(10, 40, 460, 10));

        nameLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        nameLabel.setText("Название");
        contentPanel.add(nameLabel, new AbsoluteConstraints(10, 60, 120, 20));

        nameField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // SPEC_NAME is the only component name in the dialog. The field and the entity are linked
        // only through the componentsManager fill calls.
        nameField.setName("SPEC_NAME"); // NOI18N
        contentPanel.add(nameField, new AbsoluteConstraints(130, 60, 340, -1));
        contentPanel.add(bottomSeparator, new AbsoluteConstraints(10, 90, 460, 10));

        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        contentPanel.add(okButton, new AbsoluteConstraints(303, 100, 170, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 482, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    /**
     * A blank name keeps the dialog open with a message, and nothing is created or saved.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        if (ExaminationUtils2.isBlankString(nameField.getText())) {
            SUtil.Msgbox(SpecOperatorDialog.this, "Ошибка при заполнении полей: не введено название кабинета.");
            return;
        }
        if (this.specOperator == null) {
            // A new SpecOperator is created only here, so a cancelled new entry leaves it null.
            this.specOperator = new SpecOperator();
        }
        // The field is copied into the entity before saving, both for a new entity and for an
        // edited one.
        componentsManager.fillEntityFromFields(specOperator);
        ExaminationDao.saveOrUpdateEntity(this.specOperator);
        // Set only after saveOrUpdateEntity returns, so an exception from the save leaves saved
        // false and the dialog open.
        this.saved = true;
        // dispose ends the modal setVisible call in showForOperator and returns control to its
        // caller.
        this.dispose();
    }

    private JPanel contentPanel;
    private JSeparator bottomSeparator;
    private JButton okButton;
    private JTextField nameField;
    private JLabel nameLabel;
    private JSeparator topSeparator;
    private JLabel titleLabel;
}

/*
 * Modal dialog that creates or edits one Location through two required text fields, a room name
 * and a place. A caller invokes edit with an existing entity or with null; edit copies the entity
 * into the fields through ComponentsManager and then blocks in setVisible until the dialog is
 * disposed. The OK handler validates both fields, creates a Location when none was given, copies
 * the field values back into it and stores it through ExaminationDao before setting saved. After
 * edit returns, the caller reads saved and location to learn whether anything was stored and what.
 */
package unnamed;

import examinations302.entities.Location;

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

public final class LocationDialog extends JDialog {
    /**
     * Entity being edited; stays null for a new room until OK creates one, after which the caller
     * can read the stored instance here.
     */
    Location location;
    /**
     * True only after a successful OK; closing the window or failing validation leaves it false.
     */
    boolean saved = false;
    private final ComponentsManager componentsManager;

    public LocationDialog(Dialog parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        // Created after initComponents, so by then the dialog already holds all its fields.
        componentsManager = new ComponentsManager(LocationDialog.this);
    }
    
    public void edit(Location location) {
        this.location = location;
        // Reset on each call so a dialog reused for several edits does not report an earlier save.
        saved = false;
        // With null the fields keep whatever they already hold, which is empty text on a freshly
        // built dialog.
        if (this.location != null) {
            componentsManager.fillFieldsFromEntity(this.location);
        }
        // The dialog is modal, so this returns only after OK disposes it or the window is closed.
        setVisible(true);
    }
    
    /**
     * Returns the first problem found, room name checked before place, or an empty string when
     * neither is blank; okButtonActionPerformed treats exactly "" as success. The messages are
     * Russian fragments meaning "room name not entered" and "room location not entered".
     */
    private String validateFields() {
        if(ExaminationUtils2.isBlankString(roomNameField.getText())) {
            return "не введено название кабинета";
        }
        if(ExaminationUtils2.isBlankString(placeField.getText())) {
            return "не введено расположение кабинета";
        }
        return "";
    }

    // <editor-fold defaultstate="collapsed" desc="NetBeans generated code">//GEN-BEGIN:initComponents
    private void initComponents() {

        contentPanel = new JPanel();
        roomNameField = new JTextField();
        roomNameCaptionLabel = new JLabel();
        placeCaptionLabel = new JLabel();
        placeField = new JTextField();
        topSeparator = new JSeparator();
        titleLabel = new JLabel();
        bottomSeparator = new JSeparator();
        okButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(495, 205));
        setPreferredSize(new Dimension(495, 205));

        // AbsoluteLayout places each component at a fixed x and y; a width or height of -1 means
        // the component's preferred size.
        contentPanel.setLayout(new AbsoluteLayout());

        roomNameField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        roomNameField.setName("LOCATION_NAME"); // NOI18N
        contentPanel.add(roomNameField, new AbsoluteConstraints(130, 60, 340, -1));

        roomNameCaptionLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        roomNameCaptionLabel.setText("Кабинет");
        contentPanel.add(roomNameCaptionLabel, new AbsoluteConstraints(10, 10, 120, 20));

        placeCaptionLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        placeCaptionLabel.setText("Расположение");
        contentPanel.add(placeCaptionLabel, new AbsoluteConstraints(10, 90, 120, 20));

        placeField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        placeField.setName("LOCATION_PLACE"); // NOI18N
        contentPanel.add(placeField, new AbsoluteConstraints(130, 90, 340, -1));
        contentPanel.add(topSeparator, new AbsoluteConstraints(10, 120, 460, 10));

        titleLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        titleLabel.setText("Название кабинета");
        contentPanel.add(titleLabel, new AbsoluteConstraints(10, 60, 120, 20));
        contentPanel.add(bottomSeparator, new AbsoluteConstraints(10, 40, 460, 10));

        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        contentPanel.add(okButton, new AbsoluteConstraints(303, 130, 170, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 482, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        String validationError = validateFields();
        if(validationError.equals("")) {
            // A null entity means a new room; the fresh Location is kept in the field so the
            // caller can see what was saved.
            if(this.location == null) {
                this.location = new Location();
            }
            componentsManager.fillEntityFromFields(location);
            // saved is set and the dialog closed only after this call returns, so an exception
            // here leaves the dialog open with saved still false.
            ExaminationDao.saveOrUpdateEntity(this.location);
            this.saved = true;
            this.dispose();
        }
        else {
            // The reason is wrapped as "Error filling fields: <reason>." and the dialog stays open
            // so the user can correct it.
            SUtil.Msgbox(LocationDialog.this, "Ошибка при заполнении полей: " + validationError + ".");
        }
    }//GEN-LAST:event_okButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel contentPanel;
    private JSeparator bottomSeparator;
    private JButton okButton;
    private JTextField placeField;
    private JLabel placeCaptionLabel;
    private JTextField roomNameField;
    private JLabel roomNameCaptionLabel;
    private JSeparator topSeparator;
    private JLabel titleLabel;
    // End of variables declaration//GEN-END:variables
}

/*
 * Edits the cost and default-inclusion flag of one specialist or study in a modal dialog, and
 * saves the edited entity on OK. showSpecialist or showStudy records in mode which entity is being
 * edited, fills the cost field and checkbox from it, and then blocks in setVisible until the
 * dialog is disposed. The OK handler reads mode to pick the entity, writes the parsed cost and
 * checkbox state into it, passes it to ExaminationDao.saveOrUpdateEntity and sets confirmed.
 * Callers read confirmed after the show call returns; closing the window leaves it false.
 */
package unnamed;

import examinations302.entities.AdditionalService;
import examinations302.entities.Specialist;
import examinations302.entities.Study;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;

@SuppressWarnings("serial")
public final class CostDialog extends JDialog {

    /**
     * Entity edited when mode is 11; showSpecialist sets it and the OK handler writes back to it.
     */
    public  Specialist specialist;
    public  Study study;
    AdditionalService additionalService;
    /**
     * Reset to false at each show call and set to true only by the OK handler, so a dialog closed
     * with its window button reports false.
     */
    public  boolean confirmed = false;

    /**
     * Picks the entity the OK handler updates: 11 after showSpecialist, 13 after showStudy, 15 for
     * additionalService.
     */
    int mode;

    public CostDialog(Dialog parent) {
        // The second argument makes the dialog modal, which is what lets the show methods block
        // until OK or close.
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        new ComponentsManager(this);
    }

    public final void showSpecialist(Specialist spec) {
        mode = 11;
        titleLabel.setText("<html>" + spec.getSpec() + "</html>");
        specialist = spec;
        confirmed = false;
        // A null cost clears the field.
        if (spec.getCost() != null) {
            costField.setText(Float.toString(spec.getCost()));
        } else {
            costField.setText("");
        }
        // A missing default-inclusion flag is shown as checked, so pressing OK without touching
        // the box stores true.
        if (spec.getDefaultInclude() == null) {
            includeCheckBox.setSelected(true);
        } else {
            includeCheckBox.setSelected(spec.getDefaultInclude());
        }
        // Because the dialog is modal, this call returns only after the OK handler or the close
        // button has disposed it.
        setVisible(true);
    }

    public final void showStudy(Study study) {
        // Same flow as showSpecialist, but mode 13 makes OK update and save study.
        mode = 13;
        titleLabel.setText("<html>" + study.getStudy()+ "</html>");
        this.study = study;
        confirmed = false;
        if (study.getCost() != null) {
            costField.setText(Float.toString(study.getCost()));
        } else {
            costField.setText("");
        }
        if (study.getDefaultInclude() == null) {
            includeCheckBox.setSelected(true);
        } else {
            includeCheckBox.setSelected(study.getDefaultInclude());
        }
        setVisible(true);
    }

    /**
     * Returns null for a blank or whitespace-only field, so the entity's cost is cleared.
     * Otherwise a comma is accepted as the decimal separator, so "150,5" becomes 150.5f. Text that
     * is not a number makes Float.parseFloat throw NumberFormatException, which leaves the OK
     * handler before saveOrUpdateEntity runs or the dialog closes.
     */
    private Float parseCost() {
        if (costField.getText().trim().isEmpty()) {
            return null;
        }
        float min = Float.parseFloat(costField.getText().replace(",", "."));
        return min;
    }
    
    private  void initComponents() {
        panel = new JPanel();
        titleLabel = new JLabel();
        costLabel = new JLabel();
        topSeparator = new JSeparator();
        bottomSeparator = new JSeparator();
        okButton = new JButton();
        costField = new NumberField();
        includeCheckBox = new JCheckBox();
        // DISPOSE_ON_CLOSE ends the modal wait on close without running the OK handler.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(495, 245));
        setPreferredSize(new Dimension(495, 245));
        panel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 14));
        titleLabel.setText("<html>Ультразвуковое исследование органов брюшной полости и других каких то органов</html>");
            panel.add(titleLabel, new AbsoluteConstraints(10, 10, 460, 60));

        costLabel.setFont(new Font("Tahoma", 0, 12));
        costLabel.setText("Стоимость");
        panel.add(costLabel, new AbsoluteConstraints(10, 90, 120, 20));
        panel.add(bottomSeparator, new AbsoluteConstraints(10, 160, 460, 10));
        panel.add(topSeparator, new AbsoluteConstraints(10, 80, 460, 10));

        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            @Override
            public  void actionPerformed(ActionEvent evt) {
                if (mode == 11) {
                    specialist.setDefaultInclude(includeCheckBox.isSelected());
                    specialist.setCost(parseCost());
                    ExaminationDao.saveOrUpdateEntity(specialist);
                } else if (mode == 13) {
                    study.setDefaultInclude(includeCheckBox.isSelected());
                    study.setCost(parseCost());
                    ExaminationDao.saveOrUpdateEntity(study);
                } else if (mode == 15){
                    additionalService.setDefaultInclude(includeCheckBox.isSelected());
                    additionalService.setCost(parseCost());
                    ExaminationDao.saveOrUpdateEntity(additionalService);
                }
                // Set only after saveOrUpdateEntity has returned, so a caller that sees confirmed
                // true knows the save call completed.
                confirmed = true;
                dispose();
            }
        });
        panel.add(okButton, new AbsoluteConstraints(300, 170, 170, -1));

        costField.setText("sMoneyTextField1");
        panel.add(costField, new AbsoluteConstraints(90, 90, 270, -1));

        includeCheckBox.setFont(new Font("Tahoma", 0, 12));
        includeCheckBox.setText("Включать  в оплату по умолчанию");
        includeCheckBox.setName("DEFAULT_INCLUDE");
        panel.add(includeCheckBox, new AbsoluteConstraints(10, 120, -1, -1));

        // GroupLayout fixes the inner panel at 482 by 204 pixels in the content pane, and every
        // component is placed at absolute coordinates inside that panel.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 482, GroupLayout.PREFERRED_SIZE) );
        layout.setVerticalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
                                            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 204, GroupLayout.PREFERRED_SIZE) );

        pack();
    }

    private  JButton okButton;

    private  JPanel panel;
    JLabel titleLabel;
    private  JLabel costLabel;
    NumberField costField;
    private  JSeparator topSeparator;
    private  JSeparator bottomSeparator;
    JCheckBox includeCheckBox;
}

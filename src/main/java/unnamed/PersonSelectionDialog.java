/*
 * Shows ExaminationChoicePanel on its own, with Back hidden and Next labelled Done, so one person
 * is edited and confirmed in a single step. The caller builds the dialog and calls showPerson, and
 * reads the public fields once that call returns. The Done handler is the only code that sets them
 * to a result, and it then disposes the dialog, which ends the modal wait.
 */
package unnamed;

import examinations302.entities.Person;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Modal dialog with only the examination step for one person. After showPerson returns, confirmed
 * tells whether Done was accepted, and periodic holds the panel's periodic choice.
 */
public final class PersonSelectionDialog extends JDialog {

    public boolean confirmed = false;
    private final ExaminationChoicePanel examinationPanel;
    public boolean periodic = false;
    
    public PersonSelectionDialog(JFrame parent) {
        super(parent, true);
        // Creates backButton and nextButton, which the panel constructor below receives, so it
        // must run first.
        initComponents();
        setLocationRelativeTo(parent);
        addWindowListener(new PersonDialogCloser());
        
        examinationPanel = new ExaminationChoicePanel(this, backButton, nextButton);
        
        contentPanel.add(examinationPanel);
    }

    /**
     * Blocks until dispose because the dialog is modal. confirmed is reset on every call but
     * periodic is not, so read periodic only when confirmed is true.
     */
    public final void showPerson(Person person) {
    	examinationPanel.setPerson(person); 
    	showPanel(examinationPanel);
    	// Back is hidden and its handler is empty, so Done and the window close are the only ways
    	// out.
    	setButtonTexts("", "Готово");

        // The reset comes before setVisible because setVisible does not return until the Done
        // handler has already set confirmed; resetting afterwards would wipe that value.
        confirmed = false;
        setVisible(true);
    }

    private void initComponents() {
        rootPanel = new JPanel();
        contentPanel = new JPanel();
        backButton = new JButton();
        nextButton = new JButton();

        // The title-bar close goes to PersonDialogCloser, which disposes without setting
        // confirmed, so confirmed stays false.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(735, 575));
        setPreferredSize(new Dimension(735, 575));

        rootPanel.setLayout(new AbsoluteLayout());

        rootPanel.add(contentPanel, new AbsoluteConstraints(10, 7, 700, 480));

        backButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        backButton.setText("jButton1");
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });
        rootPanel.add(backButton, new AbsoluteConstraints(470, 500, 120, -1));

        nextButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        nextButton.setText("jButton1");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	// If the selection is not valid, the click is ignored and the dialog stays open.
            	if (examinationPanel.isVisible() && examinationPanel.isSelectionValid()) {
                	confirmed = true;
                    // The panel's choice is copied into this dialog before dispose, so the caller
                    // reads it from periodic.
                    periodic = examinationPanel.periodicFromPanel;
                    dispose();
                }
            }
        });
        rootPanel.add(nextButton, new AbsoluteConstraints(591, 500, 120, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(rootPanel, GroupLayout.DEFAULT_SIZE, 723, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(rootPanel, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * contentPanel holds only examinationPanel, so this makes sure that panel is visible; every
     * child must be a JPanel because of the cast.
     */
    private void showPanel(JPanel newPanel) {
        for (Component p : contentPanel.getComponents()) {
        	((JPanel) p).setVisible(false);
        }
        newPanel.setVisible(true);
    }
    
    /**
     * An empty string hides the button, and null throws NullPointerException from isEmpty.
     */
    private void setButtonTexts(String backText, String nextText) {
    	if (backText.isEmpty()) {
        	backButton.setVisible(false);
        } else {
            backButton.setText(backText);
        	backButton.setVisible(true);
        }

        if (nextText.isEmpty()) {
        	nextButton.setVisible(false);
        } else {
        	nextButton.setText(nextText);
        	nextButton.setVisible(true);
        }
    }
    
    private JPanel rootPanel;
    private JPanel contentPanel;
    private JButton backButton;
    private JButton nextButton;
    

    // Перехватчик закрытия формы
    
    final class PersonDialogCloser extends WindowAdapter {
        public void windowClosing(WindowEvent ev) {
            dispose();
        }
    }
}

/*
 * Registers one person into the register held in registerExaminations through a two-panel wizard
 * in a modal dialog. The person-search panel notifies RegisterDialogObserver to open
 * ExaminationChoicePanel, and that panel's Back and Next handlers push the edited person back into
 * the search table. Next on the search step has no organization step: it looks up unfinished
 * examinations for the selected person, then either saves a new Examination against
 * registerExaminations or returns an existing one, reporting through examination and resultCode.
 * The caller must set registerExaminations before that Next, since saveExamination reads it.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.forTable.PersonForTable;
import examinations302.utilities.CurrentClient;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;

public final class RegisterExaminationDialog extends JDialog {

	public Examination examination = null;
	/**
	 * Never assigned in this class, so the caller sets it after construction; if it is still null
	 * when a new examination is saved, getPeriodic throws NullPointerException.
	 */
	public RegisterExaminations registerExaminations = null;
    /**
     * Stays 200 until a Done path disposes the dialog: 210 for a newly saved examination, 220 for
     * an existing one picked in DuplicateExaminationDialog.
     */
    public int resultCode = 200;
    
    public final PersonSearchPanel personSearchPanel;
    private final ExaminationChoicePanel examinationPanel;
    
    public RegisterExaminationDialog(JFrame parent) {
        super(parent, true);
        // Runs first because it creates the two buttons that the panel constructors below receive.
        initComponents();
        setLocationRelativeTo(parent);
        addWindowListener(new RegisterDialogCloser());
        
        // Given to the search panel so that it can ask the dialog to switch to the examination
        // panel.
        final InterformListener observer = new RegisterDialogObserver();
        
        // Панель с поиском работника (первый шаг)
        personSearchPanel = new PersonSearchPanel(this, observer, backButton, nextButton);
        // Панель с выбором предприятия и медицинского осмотра (второй шаг)
        examinationPanel = new ExaminationChoicePanel(this, backButton, nextButton);
        
        // Only JPanel children may be added, as showPanel casts each one.
        contentPanel.add(personSearchPanel);
        contentPanel.add(examinationPanel);
    }

    private void initComponents() {
        rootPanel = new JPanel();
        contentPanel = new JPanel();
        backButton = new JButton();
        nextButton = new JButton();

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(735, 575));
        setPreferredSize(new Dimension(735, 575));
        rootPanel.setLayout(new AbsoluteLayout());
        rootPanel.add(contentPanel, new AbsoluteConstraints(10, 7, 700, 490));
        backButton.setFont(new Font("Tahoma", 0, 12));
        backButton.setText("jButton1");
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	// Если нажата кнопка во время второго шага (выбор предприятия), то надо
            	// сохранить результаты этого шага и вернуть оператора обратно к поиску работника.
        		if (examinationPanel.isVisible() && examinationPanel.isFilled()) {
            		if (examinationPanel.selectedPerson != null) {
                		// 105 appends the person as a new row and 106 replaces that person's row;
                		// other values leave the table unchanged but still return to search.
                		if (examinationPanel.selectedAction == 105) {
                    		personSearchPanel.addRow(new PersonForTable(examinationPanel.selectedPerson));
                    	} else if (examinationPanel.selectedAction == 106) {
                    		personSearchPanel.updateRow(new PersonForTable(examinationPanel.selectedPerson));
                    	}
            		}
            		// Отобразить панель первого шага (поиск работника)
            		setButtonTexts("", "Далее");
            		showPanel(personSearchPanel);
            		personSearchPanel.updateButtons();
        		}
            }
        });
        rootPanel.add(backButton, new AbsoluteConstraints(470, 500, 120, -1));
        nextButton.setFont(new Font("Tahoma", 0, 12));
        nextButton.setText("jButton1");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	// Если нажата кнопка во время первого шага (поиск работника), то
            	// проверить наличие незавершенных медосмотров у данного 
            	// работника и выдать соответствующие сообщения. Завершить работу модуля.
            	// Если нажата кнопка во время второго шага (выбор предприятия), то надо
            	// сохранить результаты этого шага и вернуть оператора обратно к поиску работника.
            	if (personSearchPanel.isVisible() && personSearchPanel.getSelectedPerson() != null) {
            		// With a selected person, Next on the search step goes straight to the
            		// duplicate check, which makes search the final step here.
            		List<Examination> exams = ExaminationDao.findUnfinishedExaminations(personSearchPanel.getSelectedPerson());
            		if (!exams.isEmpty()) {
            			DuplicateExaminationDialog duplicateDialog = new DuplicateExaminationDialog(RegisterExaminationDialog.this);
            			duplicateDialog.openWith(exams);
                		// A value of 0 returns and keeps the search step open, 1 saves a new
                		// examination anyway, 3 reuses the one selected in the duplicate dialog,
                		// and any other value leaves the dialog open with nothing saved.
                		switch (duplicateDialog.result) {
                			case 0: 
                				return;
                			case 1:
                				saveExamination(personSearchPanel.getSelectedPerson());
                				resultCode = 210;
                				dispose();
                				break;
                			case 3:
                				examination = duplicateDialog.selectedExamination;
                				resultCode = 220;
                				dispose();
                				break;
                		}
            		} else {
            			// With no unfinished examinations, a new one is saved and the dialog
            			// closes with 210.
            			saveExamination(personSearchPanel.getSelectedPerson());
            			resultCode = 210;
            			dispose();
            		}
            	} else if (examinationPanel.isVisible() && examinationPanel.isSelectionValid()) {
            		if (examinationPanel.selectedAction == 105) {
                		personSearchPanel.addRow(new PersonForTable(examinationPanel.selectedPerson));
                	} else if (examinationPanel.selectedAction == 106) {
                		personSearchPanel.updateRow(new PersonForTable(examinationPanel.selectedPerson));
                	}
            		// Отобразить панель первого шага (поиск работника)
            		setButtonTexts("", "Далее");
            		showPanel(personSearchPanel);
            		personSearchPanel.updateButtons();
            	}
            }
        });
        // Next at x 591 sits one pixel right of Back, which spans 470 to 590.
        rootPanel.add(nextButton, new AbsoluteConstraints(591, 500, 120, -1));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(rootPanel, -1, 723, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(rootPanel, -1, 533, Short.MAX_VALUE));
        pack();
    }

    /**
     * Hides all children of contentPanel, then shows newPanel, so only one step is visible when
     * newPanel is one of them.
     */
    public void showPanel(JPanel newPanel) {
        for (Component p : contentPanel.getComponents()) {
            ((JPanel) p).setVisible(false);
        }
        newPanel.setVisible(true);
    }

    /**
     * Empty text hides the button, and null throws NullPointerException from isEmpty.
     */
    public void setButtonTexts(String leftText, String rightText) {
        if (leftText.isEmpty()) {
            backButton.setVisible(false);
        } else {
            backButton.setText(leftText);
            backButton.setVisible(true);
        }

        if (rightText.isEmpty()) {
            nextButton.setVisible(false);
        } else {
            nextButton.setText(rightText);
            nextButton.setVisible(true);
        }
    }
    
    /**
     * Fills person, the current time, the register and the current client, derives the direction
     * type from the register, computes the age, then persists through ExaminationDao; examination
     * is assigned before saving.
     */
    private void saveExamination(Person person) {
        examination = new Examination();
        examination.setPerson(person);
        examination.setDateEnter(new Date());
        examination.setRegisterExaminations(registerExaminations);
        examination.setClient(CurrentClient.getInstance().getClient());
        // Periodic registers give PERIODIC and all others give PRELIMINARY.
        if (registerExaminations.getPeriodic()) {
        	examination.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
        } else {
        	examination.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);            	
        }
        // Runs after person, entry date and register are set, so getExamineeAge receives the
        // examination with those fields filled.
        examination.setAge(ExaminationUtils2.getExamineeAge(examination));
        ExaminationDao.saveExamination(examination);
    }

    private JPanel rootPanel;
    private JPanel contentPanel;
    private JButton backButton;
    private JButton nextButton;

    // Слушаем сообщения от внутренних панелей и отправляем
    // ответ по сложившейся ситуации.

    final class RegisterDialogObserver implements InterformListener {

        public final void action(Object param) {
        	// Throws ClassCastException for a non-Integer param and NullPointerException for null.
        	final int condition = (Integer) param;
            switch (condition) {
                // 100 opens a cleared examination panel with no person; 101 loads the selected
                // person and does nothing when none is selected; other codes are ignored.
                case 100:
                	examinationPanel.clear();
                	showPanel(examinationPanel);
                	setButtonTexts("Назад", "Готово");
                    break;
                case 101:
                    final Person person = personSearchPanel.getSelectedPerson();
                    if (person != null) {
                        examinationPanel.setPerson(person);
                    	showPanel(examinationPanel);
                        setButtonTexts("Назад", "Готово");
                    }
                    break;
            }
        }
    }

    final class RegisterDialogCloser extends WindowAdapter {
        /**
         * With DO_NOTHING_ON_CLOSE, this is the only handler for the title-bar close; it disposes
         * without changing examination or resultCode.
         */
        public void windowClosing(WindowEvent we) {
            dispose();
        }
    }
}

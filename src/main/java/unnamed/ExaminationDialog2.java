/*
 * Runs a three-panel wizard in a modal dialog that ends by creating or reusing an examination for
 * one person. The person-search panel notifies ExaminationDialogObserver to switch to
 * ExaminationChoicePanel, whose Back and Next handlers write the edited person back into the
 * search table; Next on the search step opens OrganizationPickerPanel instead. On that panel Next
 * checks both table selections, looks up unfinished examinations for the person, and then either
 * saves a new Examination or hands back an existing one through the public examination and
 * resultCode fields. showPanel and setButtonTexts are used on every transition to keep one panel
 * and the right buttons visible.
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
import ru.medsoftpro.util.SUtil;

public final class ExaminationDialog2 extends JDialog {

	/**
	 * Set only just before a Done path disposes the dialog, either to a newly saved examination or
	 * to the one chosen in DuplicateExaminationDialog.
	 */
	public Examination examination = null;
    /**
     * Stays 200 unless Done disposes the dialog: 210 after a new examination is saved, 220 after
     * an existing one is taken; callers read it once the modal dialog returns.
     */
    public int resultCode = 200;
    
    public final PersonSearchPanel personSearchPanel;
    private final ExaminationChoicePanel examinationPanel;
    private final OrganizationPickerPanel organizationPanel;

    public ExaminationDialog2(JFrame parent) {
        // The true flag makes the dialog modal, so the caller's setVisible(true) blocks until one
        // of the dispose calls below.
        super(parent, true);
        // Must run before the panels are built, because backButton and nextButton are created here
        // and passed to the panel constructors; if they were built earlier, the panels would
        // receive null.
        initComponents();
        setLocationRelativeTo(parent);
        addWindowListener(new ExaminationDialogCloser());
        
        // This single observer is given to the search panel, and its action method is how the
        // search step asks the dialog to switch to the examination panel.
        final InterformListener observer = new ExaminationDialogObserver();
        
        // Панель с поиском работника (первый шаг)
        personSearchPanel = new PersonSearchPanel(this, observer, backButton, nextButton);
        // Панель с выбором предприятия и медицинского осмотра (второй шаг)
        examinationPanel = new ExaminationChoicePanel(this, backButton, nextButton);
        // Панель выбора организации для направления на медицинский осмотр
        organizationPanel = new OrganizationPickerPanel(this);
        
        // contentPanel must hold only JPanel children, since showPanel casts each component to
        // JPanel.
        contentPanel.add(personSearchPanel);
        contentPanel.add(examinationPanel);
    	contentPanel.add(organizationPanel);
    }

    private void initComponents() {
        rootPanel = new JPanel();
        contentPanel = new JPanel();
        backButton = new JButton();
        nextButton = new JButton();

        // With DO_NOTHING_ON_CLOSE, the title-bar close is handled only by
        // ExaminationDialogCloser, which disposes the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(735, 575));
        setPreferredSize(new Dimension(735, 575));
        rootPanel.setLayout(new AbsoluteLayout());
        // The content area is 700 by 490 at (10, 7), so it ends at y 497, above the buttons at y
        // 500.
        rootPanel.add(contentPanel, new AbsoluteConstraints(10, 7, 700, 490));
        // Style 0 is Font.PLAIN.
        backButton.setFont(new Font("Tahoma", 0, 12));
        backButton.setText("jButton1");
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	// Если нажата кнопка во время второго шага (выбор предприятия), то надо
            	// сохранить результаты этого шага и вернуть пользователя обратно к поиску работника.
            	// Если нажата кнопка во время третьего шага (выбор организации), то
            	// просто вернуть пользователя обратно к поиску работника.
            	if (examinationPanel.isVisible()) {
            		// If the panel is not filled, the click does nothing and the user stays on the
            		// examination step.
            		if (examinationPanel.isFilled()) {
                		if (examinationPanel.selectedPerson != null) {
                    		// Action 105 appends the person as a new table row and 106 replaces
                    		// the matching row; any other value leaves the table unchanged but
                    		// still returns to search.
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
            	} else if (organizationPanel.isVisible()) {
            		// Отобразить панель первого шага (поиск работника)
            		setButtonTexts("", "Далее");
            		// Nothing from the organization step is stored here; the next Next from search
            		// calls reloadCompanies again.
            		showPanel(personSearchPanel);
            		personSearchPanel.updateButtons();
            	}
            }
        });
        // Back sits at x 470 with width 120, so it ends at 590, one pixel left of Next at 591.
        rootPanel.add(backButton, new AbsoluteConstraints(470, 500, 120, -1));
        nextButton.setFont(new Font("Tahoma", 0, 12));
        nextButton.setText("jButton1");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	// Если нажата кнопка во время первого шага (поиск работника), то
            	// перейти к выбору организации.
            	// Если нажата кнопка во время второго шага (выбор предприятия), то надо
            	// сохранить результаты этого шага и вернуть пользователя обратно к поиску работника.
            	// Если нажата кнопка во время третьего шага (выбор организации), то
            	// проверить наличие незавершенных медосмотров у данного 
            	// работника и выдать соответствующие сообщения. Завершить работу модуля.
            	if (personSearchPanel.isVisible() && personSearchPanel.getSelectedPerson() != null) {
        			// Отобразить панель третьего шага (выбор организации)
                    organizationPanel.reloadCompanies();
                    organizationPanel.setVisible(true);
                    // Back and Done become visible, and a later Back is handled by the
                    // organization branch of the back handler.
                    setButtonTexts("Назад", "Готово");
                    showPanel(organizationPanel);
            	} else if (examinationPanel.isVisible()) {
            		// Next uses isSelectionValid rather than the isFilled check used by Back; if
            		// it fails, nothing changes and the examination step stays open.
            		if (examinationPanel.isSelectionValid()) {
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
            	} else if (organizationPanel.isVisible()) {
            		boolean ok = true;
            		// getSelectedRow returns -1 when no row is selected; the company table is
            		// checked first, so with neither selected only the organization message
            		// appears.
            		if (organizationPanel.companyTable.getSelectedRow() == -1) {
            			SUtil.Msgbox(organizationPanel.owner, "Не выбрана организация");
            			ok = false;
            		} else if (organizationPanel.registerTable.getSelectedRow() == -1) {
            			SUtil.Msgbox(organizationPanel.owner, "Не выбран список");
            			ok = false;
            		}
            		if (ok) {
                		// ok - пользователь выбрал организацию и список
                		List<Examination> exams = ExaminationDao.findUnfinishedExaminations(personSearchPanel.getSelectedPerson());
                		if (!exams.isEmpty()) {
                			DuplicateExaminationDialog duplicateDialog = new DuplicateExaminationDialog(ExaminationDialog2.this);
                			duplicateDialog.openWith(exams);
                    		// result is read right after openWith returns. A value of 0 returns
                    		// without disposing, so the organization step stays open; 1 saves a
                    		// new examination anyway; 3 takes the examination selected in the
                    		// duplicate dialog; any other value leaves the dialog open with
                    		// nothing saved.
                    		switch (duplicateDialog.result) {
                    			case 0: 
                    				return;
                    			case 1:
                    				saveExamination(personSearchPanel.getSelectedPerson(), organizationPanel.getSelectedRegister());
                    				// resultCode is set before dispose, so the caller sees 210
                    				// once its setVisible call returns.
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
            				// With no unfinished examinations, the new one is saved straight away.
            				saveExamination(personSearchPanel.getSelectedPerson(), organizationPanel.getSelectedRegister());
            				resultCode = 210;
            				dispose();
            			}
            		}
            	}
            }
        });
        rootPanel.add(nextButton, new AbsoluteConstraints(591, 500, 120, -1));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // rootPanel has preferred width 723 and maximum Short.MAX_VALUE, so it stretches with the
        // dialog.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(rootPanel, -1, 723, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(rootPanel, -1, 533, Short.MAX_VALUE));
        pack();
    }

    /**
     * Hides every child of contentPanel, then shows newPanel; passing a panel that is not in
     * contentPanel leaves every step hidden.
     */
    public void showPanel(JPanel newPanel) {
        for (Component p : contentPanel.getComponents()) {
            ((JPanel) p).setVisible(false);
        }
        newPanel.setVisible(true);
    }

    /**
     * An empty string hides the button instead of blanking its label, which is how the search step
     * hides Back with setButtonTexts("", "Далее"); a null argument throws NullPointerException
     * from isEmpty.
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
     * Fills person, the current time as entry date, the register and the client from
     * CurrentClient, derives the direction type from the register, then persists through
     * ExaminationDao.
     */
    private void saveExamination(Person person, RegisterExaminations register) {
        // examination is assigned before the DAO call, so if saving throws, the field already
        // refers to the new, unsaved object.
        examination = new Examination();
        examination.setPerson(person);
        examination.setDateEnter(new Date());
        examination.setRegisterExaminations(register);
        examination.setClient(CurrentClient.getInstance().getClient());
        // Periodic registers give PERIODIC and all others give PRELIMINARY.
        if (register.getPeriodic()) {
        	examination.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
        } else {
        	examination.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);            	
        }
        ExaminationDao.saveExamination(examination);
    }

    private JPanel rootPanel;
    private JPanel contentPanel;
    private JButton backButton;
    private JButton nextButton;
    
    // Слушаем сообщения от внутренних панелей и отправляем
    // ответ по сложившейся ситуации.

    final class ExaminationDialogObserver implements InterformListener {

        public final void action(Object param) {
        	// param must be an Integer: anything else throws ClassCastException, and null throws
        	// NullPointerException on unboxing.
        	final int condition = (Integer) param;
            switch (condition) {
                // 100 clears the examination panel and opens it without a person; 101 first loads
                // the search panel's selected person and does nothing if none is selected; other
                // codes are ignored.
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

    // Перехватчик закрытия диалога
    final class ExaminationDialogCloser extends WindowAdapter {

        /**
         * Disposes without touching examination or resultCode, which for a fresh dialog leaves
         * null and 200.
         */
        public void windowClosing(WindowEvent we) {
            dispose();
        }
    }
}

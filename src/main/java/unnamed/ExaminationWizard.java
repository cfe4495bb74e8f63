/*
 * Runs a modal two-page wizard that creates an examination referral for one worker. The person
 * page (PersonSearchPanel) and the examination page (ExaminationChoicePanel) share one pages panel
 * and the dialog's two buttons. showPage keeps one page visible and setButtonLabels relabels or
 * hides the buttons for it. PageListener moves from the person page to the examination page, and
 * the button handlers move back, copying an added or edited person into the person table. On the
 * person page the right button checks the register for an existing referral, then builds and saves
 * a new Examination, returning it through the examination and result fields.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.forTable.PersonForTable;
import examinations302.utilities.CurrentClient;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

/**
 * диалог, отображающий состояние создания нового направления
 */
public final class ExaminationWizard extends JDialog {
	/**
	 * Stays null until the right button on the person page builds and saves a referral. Together
	 * with result it is the dialog's output, and it can be read once the modal setVisible call
	 * returns.
	 */
	public Examination examination = null;
	/**
	 * The constructor does not set this, so it must be assigned before the person page's right
	 * button is pressed. That handler reads its examinations and periodic flag and attaches the
	 * new referral to it.
	 */
	public RegisterExaminations registerExaminations;
	/**
	 * код результата работы диалога: 200 - направление не создано,
	 * 210 - направление создано
	 */
	public int result = 200;
	public final PersonSearchPanel personPanel;
	private final ExaminationChoicePanel examinationPanel;

	/**
	 * инициализирует диалог создания нового направления
	 */
	public ExaminationWizard(Frame parent) {
		super(parent, true);
		// Must run before the panels are built, because it creates primaryButton, secondaryButton
		// and pagesPanel, which are passed to them and filled below.
		initComponents();
		setLocationRelativeTo(parent);
		addWindowListener(new WindowCloseListener());
		final InterformListener pl = new PageListener();
		// The person panel gets the PageListener and calls it with key 100 or 101 to open the
		// examination page. Both panels get the same two buttons.
		this.personPanel = new PersonSearchPanel(parent, pl, this.primaryButton, this.secondaryButton);
		this.examinationPanel = new ExaminationChoicePanel(this, this.primaryButton, this.secondaryButton);
		this.pagesPanel.add(this.personPanel);
		this.pagesPanel.add(this.examinationPanel);
	}

	/**
	 * вспомогательная функция, которая прячет текущую панель и
	 * показывает новую
	 * @param page - соответствующая страница "мастера"
	 */
	public void showPage(JPanel page) {
		// Every child of pagesPanel is cast to JPanel, so only JPanels may be added there. Hiding
		// all of them first leaves only page visible when page is one of them.
		for (final Component comp : this.pagesPanel.getComponents()) {
			((JPanel)comp).setVisible(false);
		}
		page.setVisible(true);
	}

	/**
	 * задает надписи на управляющих кнопках
	 * @param primaryButtonLabel - метка на левой кнопке или '' для скрытия
	 * @param secondaryButtonLabel - метка на правой кнопке или '' для скрытия
	 */
	public void setButtonLabels(String primaryButtonLabel, String secondaryButtonLabel) {
		// An empty label hides the button rather than showing it blank, and a null label would
		// throw here. For example, ("", "Далее") hides the left button and shows the right one as
		// Далее.
		if (primaryButtonLabel.isEmpty()) {
			this.primaryButton.setVisible(false);
		} else {
			this.primaryButton.setText(primaryButtonLabel);
			this.primaryButton.setVisible(true);
		}
		if (secondaryButtonLabel.isEmpty()) {
			this.secondaryButton.setVisible(false);
		} else {
			this.secondaryButton.setText(secondaryButtonLabel);
			this.secondaryButton.setVisible(true);
		}
	}

	private void initComponents() {

		this.mainPanel = new javax.swing.JPanel();
		this.pagesPanel = new javax.swing.JPanel();
		this.primaryButton = new javax.swing.JButton();
		this.secondaryButton = new javax.swing.JButton();

		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setMinimumSize(new java.awt.Dimension(735, 575));
		this.setPreferredSize(new java.awt.Dimension(735, 575));

		this.mainPanel.setLayout(new AbsoluteLayout());
		this.mainPanel.add(this.pagesPanel, new AbsoluteConstraints(10, 7, 700, 490));

		this.primaryButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.primaryButton.setText("jButton1");
		this.primaryButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				// Acts only on the examination page, since on the person page this button is
				// hidden. isFilled decides whether leaving is allowed.
				if (ExaminationWizard.this.examinationPanel.isVisible()) {
					// When isFilled is false nothing happens and the examination page stays open.
					if (ExaminationWizard.this.examinationPanel.isFilled()) {
						// The person row is copied only when a person is selected. Action 105 adds
						// it to the person table as a new row, and 106 replaces the existing row.
						if (ExaminationWizard.this.examinationPanel.selectedPerson != null) {
							if (ExaminationWizard.this.examinationPanel.selectedAction == 105) {
								ExaminationWizard.this.personPanel.addRow(new PersonForTable(ExaminationWizard.this.examinationPanel.selectedPerson));
							} else if (ExaminationWizard.this.examinationPanel.selectedAction == 106) {
								ExaminationWizard.this.personPanel.updateRow(new PersonForTable(ExaminationWizard.this.examinationPanel.selectedPerson));
							}
						}
						ExaminationWizard.this.setButtonLabels("", "Далее");
						ExaminationWizard.this.showPage(ExaminationWizard.this.personPanel);
						ExaminationWizard.this.personPanel.updateButtons();
					}
				}
			}
		});
		this.mainPanel.add(this.primaryButton, new AbsoluteConstraints(470, 500, 120, -1));

		this.secondaryButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.secondaryButton.setText("jButton1");
		this.secondaryButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				// The visible page picks this button's role. On the person page it finishes the
				// wizard. On the examination page it returns like the left button, but gated by
				// isSelectionValid instead of isFilled.
				if (ExaminationWizard.this.personPanel.isVisible() && ExaminationWizard.this.personPanel.getSelectedPerson() != null) {
					boolean hasFutureExaminations = false;
					// Any register entry for the same person whose deleted flag is null or false
					// blocks a new referral; entries marked deleted are skipped. For example, one
					// entry for this person with deleted null sets the flag and shows the message
					// below.
					for (final Examination exam : ExaminationWizard.this.registerExaminations.getExaminations()) {
						if ((exam.getDeleted() == null || !exam.getDeleted()) && exam.getPerson().equals(ExaminationWizard.this.personPanel.getSelectedPerson())) {
							hasFutureExaminations = true;
						}
					}
					if (!hasFutureExaminations) {
						final Person person = ExaminationWizard.this.personPanel.getSelectedPerson();
						ExaminationWizard.this.examination = new Examination();
						ExaminationWizard.this.examination.setPerson(person);
						ExaminationWizard.this.examination.setDateEnter(new Date());
						ExaminationWizard.this.examination.setRegisterExaminations(ExaminationWizard.this.registerExaminations);
						final CurrentClient currentClient = CurrentClient.getInstance();
						ExaminationWizard.this.examination.setClient(currentClient.getClient());
						// The direction type follows the register: a periodic register gives
						// PERIODIC, any other gives PRELIMINARY.
						if (ExaminationWizard.this.registerExaminations.getPeriodic()) {
							ExaminationWizard.this.examination.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
						} else {
							ExaminationWizard.this.examination.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);
						}
						// Saving comes before result and dispose, so if saveExamination throws,
						// result stays 200 and the dialog remains open.
						ExaminationDao.saveExamination(ExaminationWizard.this.examination);
						// A value of 210 tells the opener that a referral was created, and
						// examination then holds it.
						ExaminationWizard.this.result = 210;
						ExaminationWizard.this.dispose();
					} else {
						SUtil.Msgbox(ExaminationWizard.this, "У данного работника уже создано направление");
					}
				} else if (ExaminationWizard.this.examinationPanel.isVisible() && ExaminationWizard.this.examinationPanel.isSelectionValid()) {
					// Same copy-back as in the left button, but here selectedPerson is not checked
					// for null first.
					if (ExaminationWizard.this.examinationPanel.selectedAction == 105) {
						ExaminationWizard.this.personPanel.addRow(new PersonForTable(ExaminationWizard.this.examinationPanel.selectedPerson));
					} else if (ExaminationWizard.this.examinationPanel.selectedAction == 106) {
						ExaminationWizard.this.personPanel.updateRow(new PersonForTable(ExaminationWizard.this.examinationPanel.selectedPerson));
					}
					ExaminationWizard.this.setButtonLabels("", "Далее");
					ExaminationWizard.this.showPage(ExaminationWizard.this.personPanel);
					ExaminationWizard.this.personPanel.updateButtons();
				}
			}
		});
		this.mainPanel.add(this.secondaryButton, new AbsoluteConstraints(591, 500, 120, -1));

		final GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.mainPanel, GroupLayout.DEFAULT_SIZE, 723, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.mainPanel, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE));

		this.pack();
	}
	private javax.swing.JButton primaryButton;
	private javax.swing.JButton secondaryButton;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel pagesPanel;

	/**
	 * Needed because initComponents sets DO_NOTHING_ON_CLOSE. Closing from the window frame
	 * disposes here without changing result, so a closed wizard reports 200.
	 */
	final class WindowCloseListener extends WindowAdapter {

		@Override
		public void windowClosing(WindowEvent e) {
			ExaminationWizard.this.dispose();
		}
	}

	/**
	 * обрабатывает переходы между страницами мастера
	 */
	final class PageListener implements InterformListener {

		@Override
		public void action(Object key) {
			// The key must be a non-null Integer. 100 calls clear and opens the examination
			// page. 101 opens the selected person for editing and does nothing without a
			// selection. Other keys are ignored.
			switch ((Integer) key) {
				case 100:
					ExaminationWizard.this.examinationPanel.clear();
					ExaminationWizard.this.showPage(ExaminationWizard.this.examinationPanel);
					// Both keys end with the same labels. The button handlers find the current
					// page by which panel is visible, not by these texts.
					ExaminationWizard.this.setButtonLabels("Назад", "Готово");
					break;

				case 101:
					final Person person = ExaminationWizard.this.personPanel.getSelectedPerson();
					if (person != null) {
						ExaminationWizard.this.examinationPanel.setPerson(person);
						ExaminationWizard.this.showPage(ExaminationWizard.this.examinationPanel);
						ExaminationWizard.this.setButtonLabels("Назад", "Готово");
					}
					break;
			}
		}
	}
}

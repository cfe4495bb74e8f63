/*
 * Runs a two-page modal wizard for building a payment invoice for a register of medical
 * examinations. On the first page the user ticks which workers' examinations to include in a
 * table. The Next button then shows the second page, where one of two payment panels, chosen by
 * radio buttons, shows the included examinations. The shared dataChanged flag links the pages:
 * table edits, the calendar and field changes set it, and leaving the first page reloads both
 * panels only while it is set. Closing from the second page writes the selections into
 * registerExaminations and saves it through ExaminationDao.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.RegisterExaminations;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class PaymentAccountDialog extends JDialog {
	/**
	 * Not set by the constructor; the caller must assign it before the dialog is used, because
	 * refreshSelectionCount, buildTableRows and saveToExamination read it without a null check.
	 */
	public RegisterExaminations registerExaminations;
	/**
	 * Starts false, so the payment panels are not loaded when the second page is first shown
	 * unless an edit or the caller has set it to true.
	 */
	public boolean dataChanged;
	public final ComponentsManager componentsManager;
	/**
	 * Passed unchanged to both payment panels when they load; nothing in this class assigns it.
	 */
	public String invoiceNumberText;
	private final ExaminationPaymentPanel examinationsPanel;
	private final InvoicePanel workersPanel;

	public PaymentAccountDialog(final java.awt.Frame owner) {
		super(owner, true);
		// The builder must run first: panelHolder, the pages and workersTable are null until it
		// returns.
		initComponents();
		setLocationRelativeTo(owner);
		examinationsPanel = new ExaminationPaymentPanel(this, new SaveListener());
		workersPanel = new InvoicePanel(this, new SaveListener());
		// Both payment panels share panelHolder, and only one is visible at a time; this starts
		// with the examinations panel to match the preselected radio button.
		panelHolder.add(examinationsPanel);
		panelHolder.add(workersPanel);
		examinationsPanel.setVisible(true);
		workersPanel.setVisible(false);
		workersPage.setVisible(true);
		invoicePage.setVisible(false);
		// Grouping makes the two radios exclusive, so applySelectionToPanels and saveToExamination
		// see at most one of them selected.
		radioButtonGroup.add(examinationsRadio);
		radioButtonGroup.add(individualRadio);
		examinationsRadio.setSelected(true);
		componentsManager = new ComponentsManager(this);
		// Every notification routed through this listener only raises dataChanged.
		componentsManager.fillListeners(new DataChangeListener());
		// Headers and widths are matched by position, so both arrays must keep the same length and
		// order (seven entries each).
		String as[] = { "Оплата", "Работник", "Дата рожд.", "Профессия", "Подразделение", "Вредности", "Выдано" };
		Integer ai[] = { Integer.valueOf(50), Integer.valueOf(142), Integer.valueOf(70), Integer.valueOf(120), Integer.valueOf(120), Integer.valueOf(205), Integer.valueOf(70) };
		workersTable.createTableModel(as, ai);
		workersTable.getTable().addMouseListener(new ExamTableUtil.ExaminationRowClickListener(workersTable, new TableSaveListener()));
		workersTable.getTable().setDefaultRenderer(Object.class, new ExamTableUtil.ExaminationStatusRenderer());
		// Applies the first-page button state as well, since the builder leaves Back visible.
		showPage(workersPage);
	}

	private void showPage(final JPanel page) {
		if (page == workersPage) {
			workersPage.setVisible(true);
			invoicePage.setVisible(false);
			backButton.setVisible(false);
			nextButton.setText("Далее >>");
			return;
		} else {
			workersPage.setVisible(false);
			invoicePage.setVisible(true);
			// Runs before Back is shown, so the panels reflect the current worker selection when
			// the page appears.
			refreshPaymentPanels();
			backButton.setVisible(true);
			nextButton.setText("Закрыть");
			return;
		}
	}

	/**
	 * Switches the visible payment panel and first hands the hidden panel's selection string,
	 * together with the shown panel's three tables, to ExamTableUtil.selectAllExcept. If neither
	 * radio is selected, nothing changes.
	 */
	private void applySelectionToPanels() {
		if (examinationsRadio.isSelected()) {
			ExaminationPaymentPanel examinationpaymentpanel = examinationsPanel;
			String s = workersPanel.getSummary();
			ExamTableUtil.selectAllExcept(s, examinationpaymentpanel.specialistsTable, examinationpaymentpanel.examinationsTable, examinationpaymentpanel.servicesTable);
			examinationsPanel.setVisible(true);
			workersPanel.setVisible(false);
			return;
		}
		if (individualRadio.isSelected()) {
			examinationsPanel.setVisible(false);
			InvoicePanel invoicepanel = workersPanel;
			String s1 = examinationsPanel.getSelectionString();
			ExamTableUtil.selectAllExcept(s1, invoicepanel.specialistsPanel, invoicepanel.examinationsPanel, invoicepanel.servicesPanel);
			workersPanel.setVisible(true);
		}
	}

	/**
	 * Recounts the ticked rows and shows them against the register total. For example, 3 ticked
	 * rows out of 5 would show "Выбрано записей 3 из " followed by the DAO count. It also writes
	 * the table's selection back into the register.
	 */
	public void refreshSelectionCount() {
		int i = 0;
		for (final TableRow tablerow : (List<TableRow>) (List) workersTable.getTable().getObjectTableModel().getList()) {
			ExamTableUtil.ExaminationTableRow examinationtablerow = (ExamTableUtil.ExaminationTableRow) tablerow;
			if (examinationtablerow.getIncluded()) {
				i++;
			}
		}

		selectedCountLabel.setText((new StringBuilder("Выбрано записей ")).append(i).append(" из ").append(ExaminationDao.countExaminationsInRegister(registerExaminations, false)).toString());
		registerExaminations.setNotIncludesPaymentExam(ExamTableUtil.buildExamSelection(workersTable));
	}

	/**
	 * Produces rows for workersTable with every examination ticked. Sorting reorders the
	 * register's own list in place, not a copy.
	 */
	public List<TableRow> buildTableRows() {
		List<TableRow> list = new ArrayList<TableRow>();
		Collections.sort(registerExaminations.getExaminations(), new SurnameComparator());
		for (final Examination examination : registerExaminations.getExaminations()) {
			// A null deleted flag counts as not deleted; only Boolean.TRUE skips the examination.
			if (examination.getDeleted() != null && examination.getDeleted().booleanValue()) {
				continue;
			}
			list.add(new ExamTableUtil.ExaminationTableRow(examination, true));
		}

		return list;
	}

	// Reloads the payment panels only after the worker selection has changed.
	private void refreshPaymentPanels() {
		if (dataChanged) {
			// The list follows the table's row order and holds only ticked rows, so unticked
			// workers never reach either panel.
			List<Examination> list = collectIncludedExams();
			examinationsPanel.load(registerExaminations, list, invoiceNumberText);
			workersPanel.loadData(registerExaminations, list, invoiceNumberText);
			// Cleared only after both panels have loaded, so going back and forth without edits
			// skips the reload.
			dataChanged = false;
		}
	}

	private List<Examination> collectIncludedExams() {
		List<Examination> list = new ArrayList<Examination>();
		for (final TableRow tablerow : (List<TableRow>) (List) workersTable.getTable().getObjectTableModel().getList()) {
			ExamTableUtil.ExaminationTableRow examinationtablerow = (ExamTableUtil.ExaminationTableRow) tablerow;
			if (examinationtablerow.getIncluded()) {
				list.add(examinationtablerow.examination);
			}
		}

		return list;
	}

	/**
	 * Shared by the Close button and by SaveListener, which the payment panels receive. Form
	 * fields go in first, then the payment exclusions from whichever panel is active, then the
	 * examination selection, and the entity is saved last.
	 */
	private void saveToExamination() {
		componentsManager.fillEntityFromFields(registerExaminations);
		// If neither radio is selected, the previous notIncludesPayment value is kept.
		if (examinationsRadio.isSelected()) {
			registerExaminations.setNotIncludesPayment(examinationsPanel.getSelectionString());
		} else if (individualRadio.isSelected()) {
			registerExaminations.setNotIncludesPayment(workersPanel.getSummary());
		}
		registerExaminations.setNotIncludesPaymentExam(ExamTableUtil.buildExamSelection(workersTable));
		ExaminationDao.saveOrUpdateEntity(registerExaminations);
	}

	private void initComponents() {
		radioButtonGroup = new ButtonGroup();
		contentPanel = new JPanel();
		invoicePage = new JPanel();
		examinationsRadio = new JRadioButton();
		individualRadio = new JRadioButton();
		invoiceDateField = new SDataTextField();
		calendarButton = new JButton();
		dateLabel = new JLabel();
		invoiceNumberField = new JTextField();
		invoiceNumberLabel = new JLabel();
		titleSeparator = new JSeparator();
		titleLabel = new JLabel();
		panelHolder = new JPanel();
		workersPage = new JPanel();
		workersTable = new PanelWithTable();
		workersHintLabel = new JLabel();
		workersSeparator = new JSeparator();
		selectAllCheckBox = new JCheckBox();
		selectedCountLabel = new JLabel();
		nextButton = new JButton();
		backButton = new JButton();
		// Value 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window discards edits
		// without calling saveToExamination.
		setDefaultCloseOperation(2);
		setMinimumSize(new Dimension(995, 725));
		setPreferredSize(new Dimension(995, 725));
		setResizable(false);
		contentPanel.setLayout(new AbsoluteLayout());
		invoicePage.setLayout(new AbsoluteLayout());
		examinationsRadio.setFont(new Font("Tahoma", 0, 12));
		examinationsRadio.setText("По всем исследованиям списка");
		examinationsRadio.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(final ActionEvent e) {
				applySelectionToPanels();
			}
		});
		invoicePage.add(examinationsRadio, new AbsoluteConstraints(460, 50, -1, -1));
		individualRadio.setFont(new Font("Tahoma", 0, 12));
		individualRadio.setText("По индивидуальным счетам на оплату работников");
		individualRadio.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(final ActionEvent e) {
				applySelectionToPanels();
			}
		});
		invoicePage.add(individualRadio, new AbsoluteConstraints(670, 50, -1, -1));
		invoiceDateField.setFont(new Font("Tahoma", 0, 12));
		invoiceDateField.setMinimumSize(new Dimension(110, 21));
		invoiceDateField.setName("INVOICE_DATA");
		invoiceDateField.setPreferredSize(new Dimension(110, 21));
		invoicePage.add(invoiceDateField, new AbsoluteConstraints(250, 50, 80, -1));
		calendarButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png")));
		calendarButton.setMinimumSize(new Dimension(25, 25));
		calendarButton.setName("BTN_DATE_CREATE");
		calendarButton.setPreferredSize(new Dimension(23, 23));
		calendarButton.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(final ActionEvent e) {
				// The flag is raised only when the calendar reports that a date was put into the
				// field; a cancelled picker leaves it unchanged.
				if (SOptionPane.setDateFromCalendarInField(PaymentAccountDialog.this, invoiceDateField)) {
					dataChanged = true;
				}
			}
		});
		invoicePage.add(calendarButton, new AbsoluteConstraints(330, 49, -1, -1));
		dateLabel.setFont(new Font("Tahoma", 0, 12));
		dateLabel.setText("от");
		invoicePage.add(dateLabel, new AbsoluteConstraints(220, 50, 30, 20));
		invoiceNumberField.setFont(new Font("Tahoma", 0, 12));
		invoiceNumberField.setName("INVOICE_NUMBER");
		invoicePage.add(invoiceNumberField, new AbsoluteConstraints(100, 50, 110, -1));
		invoiceNumberLabel.setFont(new Font("Tahoma", 0, 12));
		invoiceNumberLabel.setText("Номер счета");
		invoicePage.add(invoiceNumberLabel, new AbsoluteConstraints(10, 50, 90, 20));
		invoicePage.add(titleSeparator, new AbsoluteConstraints(10, 40, 970, 10));
		titleLabel.setFont(new Font("SansSerif", 0, 16));
		titleLabel.setText("Счет на оплату проведения медицинского осмотра");
		invoicePage.add(titleLabel, new AbsoluteConstraints(10, 10, 480, 26));
		invoicePage.add(panelHolder, new AbsoluteConstraints(0, 80, 990, 580));
		contentPanel.add(invoicePage, new AbsoluteConstraints(0, 0, 990, 660));
		workersPage.setLayout(new AbsoluteLayout());
		workersPage.add(workersTable, new AbsoluteConstraints(10, 80, 970, 570));
		workersHintLabel.setFont(new Font("SansSerif", 0, 16));
		workersHintLabel.setText("Счет на оплату проведения медосмотра. Выбор работников для включения в счет");
		workersPage.add(workersHintLabel, new AbsoluteConstraints(10, 10, 650, 26));
		workersPage.add(workersSeparator, new AbsoluteConstraints(10, 40, 970, 10));
		selectAllCheckBox.setFont(new Font("Tahoma", 0, 12));
		selectAllCheckBox.setText("Выбрать всех");
		selectAllCheckBox.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(final ActionEvent e) {
				// Applies the checkbox state to every row, including rows already in that state,
				// and pushes each changed row back into the table before recounting.
				final boolean flag = selectAllCheckBox.isSelected();
				for (final TableRow tablerow : (List<TableRow>) (List) workersTable.getTable().getObjectTableModel().getList()) {
					ExamTableUtil.ExaminationTableRow examinationtablerow = (ExamTableUtil.ExaminationTableRow) tablerow;
					examinationtablerow.setIncluded(Boolean.valueOf(flag));
					workersTable.changeRowInTable(examinationtablerow);
				}

				refreshSelectionCount();
				dataChanged = true;
			}
		});
		workersPage.add(selectAllCheckBox, new AbsoluteConstraints(10, 50, 120, -1));
		selectedCountLabel.setFont(new Font("Tahoma", 0, 12));
		// Placeholder text; refreshSelectionCount replaces it with the real count.
		selectedCountLabel.setText("Выбрано записей 100 из 102");
		workersPage.add(selectedCountLabel, new AbsoluteConstraints(150, 50, 360, 20));
		contentPanel.add(workersPage, new AbsoluteConstraints(0, 0, 990, 650));
		nextButton.setFont(new Font("Tahoma", 0, 12));
		nextButton.setText("Далее >>");
		nextButton.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(final ActionEvent e) {
				// The visible page decides the action: on the first page Next moves forward, and
				// on the second page it saves and closes the dialog.
				if (workersPage.isVisible()) {
					showPage(invoicePage);
				} else {
					saveToExamination();
					dispose();
				}
			}
		});
		contentPanel.add(nextButton, new AbsoluteConstraints(740, 660, 240, 25));
		backButton.setFont(new Font("Tahoma", 0, 12));
		backButton.setText("<< Назад");
		backButton.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(final ActionEvent e) {
				// Back is hidden on the first page, so this check only guards against a click that
				// arrives there anyway.
				if (invoicePage.isVisible()) {
					showPage(workersPage);
				}
			}
		});
		contentPanel.add(backButton, new AbsoluteConstraints(490, 660, 240, 25));
		final GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// -1 requests the default size and 32767 (Short.MAX_VALUE) lets contentPanel stretch with
		// the dialog.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(contentPanel, -1, -1, 32767));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(contentPanel, -1, 692, 32767));
		pack();
	}

	private JButton calendarButton;
	private ButtonGroup radioButtonGroup;
	private JButton nextButton;
	private JButton backButton;
	public JCheckBox selectAllCheckBox;
	private JLabel workersHintLabel;
	private JLabel titleLabel;
	private JLabel dateLabel;
	private JLabel invoiceNumberLabel;
	private JPanel contentPanel;
	private JSeparator workersSeparator;
	private JSeparator titleSeparator;
	private JLabel selectedCountLabel;
	private JPanel workersPage;
	private JPanel invoicePage;
	private JRadioButton individualRadio;
	private JRadioButton examinationsRadio;
	private JPanel panelHolder;
	public PanelWithTable workersTable;
	private SDataTextField invoiceDateField;
	private JTextField invoiceNumberField;

	/**
	 * Passed to componentsManager.fillListeners; any notification only marks the data as changed.
	 */
	final class DataChangeListener implements InterformListener {

		@Override
		public final void action(final Object source) {
			dataChanged = true;
		}
	}

	/**
	 * Lets each payment panel trigger a full save of the register, using the current radio choice.
	 */
	final class SaveListener implements InterformListener {

		@Override
		public final void action(final Object source) {
			saveToExamination();
		}
	}

	/**
	 * Fired by the row-click listener on workersTable, so ticking a single row both marks the data
	 * changed and updates the count label.
	 */
	final class TableSaveListener implements InterformListener {

		@Override
		public final void action(final Object source) {
			dataChanged = true;
			refreshSelectionCount();
		}
	}

	/**
	 * A raw comparator that casts both arguments to Examination, so any other element type throws
	 * ClassCastException. A null person or surname throws NullPointerException.
	 */
	final class SurnameComparator implements Comparator {

		@Override
		public final int compare(final Object object, final Object object1) {
			Examination examination = (Examination) object;
			Examination examination1 = (Examination) object1;
			examination = (Examination) object;
			// The comparison ignores case. For example, "ivanov" sorts before "Petrov" because 'i'
			// comes before 'p' once case is set aside.
			return examination.getPerson().getSurname().compareToIgnoreCase(((Examination) object1).getPerson().getSurname());
		}
	}
}

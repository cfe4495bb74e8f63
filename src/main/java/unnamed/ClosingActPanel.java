/*
 * Builds and runs a Swing form for the closing act of a workers' medical examination. The form
 * holds header fields for the company and the participants, three rows of staff counts, a
 * seven-row table of measures with "due" and "done" counts and a derived percentage, a
 * recommendations text area and two date fields. fillFromRegistration must run before anything
 * else: it loads the registration record into the examination field, clears the form, restores
 * saved values through PanelStateStore under the "act_panel" key, and fills header fields that are
 * still blank with defaults. saveResult and both print buttons write the form back under that same
 * key and then give the record id to ActReport or ExaminationReport2, which run as workers. Losing
 * focus in any due or done field recomputes all seven percentage cells.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.DigitFilter;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;

/**
* Панель для заполнения заключительного акта
* @see JPanel
* @see ExamTableUtil.RegisterPanel
*/
public final class ClosingActPanel extends JPanel implements ExamTableUtil.RegisterPanel {

    /**
	 * Конструктор класса панели для заполнения заключительного акта
	 * @param parent {@link JFrame} объект, которому принадлежит панель
	 */
	public ClosingActPanel(JFrame parent) {
		// owner is final and is set only here. The button listeners built in initComponents read
		// it when clicked, to parent the calendar, template and report windows. The DigitFilter
		// block below has to follow initComponents, because the fields are null until it creates
		// them. The AbstractDocument cast relies on the default document of a JTextField, which is
		// a PlainDocument. The read-only percentage fields get no filter.
		owner = parent;
		//Инициализация компонент формы
		initComponents();
		//Форматирование полей, допускающих только целочисленные значения с пом. DigitFilter
		((AbstractDocument)group1TotalField.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group1WomenField.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group1Under18Field.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group1DisabilityField.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group2TotalField.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group2WomenField.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group2Under18Field.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group2DisabilityField.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group3TotalField.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group3WomenField.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group3Under18Field.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)group3DisabilityField.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)needField1.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)needField2.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)needField3.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)needField4.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)needField5.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)needField6.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)needField7.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)makeField1.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)makeField2.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)makeField3.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)makeField4.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)makeField5.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)makeField6.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)makeField7.getDocument()).setDocumentFilter(new DigitFilter());
		((AbstractDocument)yearField.getDocument()).setDocumentFilter(new DigitFilter());
	}
	
	/**
	 * Заполнение заключительного акта данными из регистрационного листа
	 * @param regExam {@link RegisterExaminations} объект с данными представленными в регистрационном листе
	 * @see ExamTableUtil.RegisterPanel#fillFromRegistration(RegisterExaminations)
	 */
	@Override
	public final void fillFromRegistration(RegisterExaminations regExam) {
		//Формат представления даты
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		//Получение регистрационного листа из базы данных
		examination = ExaminationDao.findRegisterExaminationsById(regExam.getId());
		//Очистка всех полей
		ComponentsManager manager = new  ComponentsManager(contentPanel);
		// ComponentsManager is built on contentPanel, so only components added to the scrolling
		// panel are cleared; the title and print buttons on the outer panel are not. Clearing
		// first is what lets the blank checks below work: without it, values from a previously
		// shown registration would stay on screen, and non-blank leftovers would block the
		// defaults.
		manager.clearFields();
		//Заполнение таблицы основными данными
		PanelStateStore nav = new PanelStateStore();
		// Must come after clearFields and before the defaults below. Each default is applied only
		// where restorePanel left a field blank, so saved values win over defaults. The
		// "act_panel" key must match the key used by savePanel in saveResult and in the tables
		// button.
		nav.restorePanel(examination,"act_panel",this);
		//Заполнение полей определенными данными
		if(ExaminationUtils2.isBlankString(companyNameField.getText())){
			// The default company name comes from the record reloaded by id, not from the regExam
			// argument. A record with no company would throw NullPointerException here whenever
			// the field is blank after the restore.
			companyNameField.setText(examination.getCompany().getCompanyName());
		}
		if(ExaminationUtils2.isBlankString(representativeField.getText())){
			// This is the field captioned as the employer's representative (sectionLabel). It is
			// defaulted from the record only when nothing was restored into it.
			representativeField.setText(examination.getRepresentative());
		}
		CurrentClient clientInstance;
		// Because && short-circuits, the current client is looked up only when the field is blank.
		// clientInstance is assigned inside the condition and read only in the branch, where it is
		// always set. The field is filled only for a client whose level equals
		// UserRole.CHAIRMAN; otherwise it stays blank.
		if(ExaminationUtils2.isBlankString(pathologyCenterField.getText())&&(clientInstance = CurrentClient.getInstance()).getClient().getLevel().equals(UserRole.CHAIRMAN)){
			// The chairman default is the short name of the logged-in client, built by
			// ExaminationUtils2.getClientShortName from the same client object whose level was
			// just checked.
			pathologyCenterField.setText(ExaminationUtils2.getClientShortName(clientInstance.getClient()));
		}
		if(ExaminationUtils2.isBlankObject(dateGivenField.getValue())){
			// Today's date is formatted with DateFormat.MEDIUM in the JVM default locale and
			// passed to setValue as a String, not as a Date. The check reads getValue rather than
			// getText, so it follows the blank test of the SDataTextField value.
			dateGivenField.setValue(df.format(new Date()));
		}
		// The panel is shown only after clearing, restoring and defaulting are done.
		setVisible(true);
		// The Hibernate session is closed once the form is filled. The examination record stays in
		// the field and is reused later by saveResult and both print buttons.
		HibernateUtil.closeSession();
	}
	
	/**
	 * Пересчёт процентов в зависимости от значений в полях "Подлежало" и "Выполнено"
	 */
	private void recalculatePercentages(){
		// Every call recomputes all seven rows, not only the row that lost focus, so the
		// percentage column always matches the due and done columns as a whole. Row n's percentage
		// cell gets computePercent of needFieldn and makeFieldn. Nothing in this class calls this
		// after fillFromRegistration, so percentages are not recomputed after loading until a due
		// or done field loses focus.
		procField1.setText(computePercent(needField1.getText(), makeField1.getText()));
		procField2.setText(computePercent(needField2.getText(), makeField2.getText()));
		procField3.setText(computePercent(needField3.getText(), makeField3.getText()));
		procField4.setText(computePercent(needField4.getText(), makeField4.getText()));
		procField5.setText(computePercent(needField5.getText(), makeField5.getText()));
		procField6.setText(computePercent(needField6.getText(), makeField6.getText()));
		procField7.setText(computePercent(needField7.getText(), makeField7.getText()));
	}
	/**
	 * Вычисление процента исходя из значений полей "Подлежало" и "Выполнено"
	 * @param val1 {@link String} строковое представление целочисленного значения в поле "Подлежало"
	 * @param val2 {@link String} строковое представление целочисленного значения в поле "Выполнено"
	 * @return {@link String} строковое представление высчитанного процента
	 */
	private static String computePercent(String val1, String val2){
		// The isEmpty checks come first, so the short-circuiting && keeps parseInt from ever
		// seeing an empty string. A zero in either field returns blank: a zero due count would
		// otherwise divide by zero, and a zero done count gives blank rather than 0. Text that is
		// not a valid int, such as a digit string above Integer.MAX_VALUE, makes parseInt throw
		// NumberFormatException out of the focus listener.
		if(!val1.isEmpty()&&!val2.isEmpty()&&Integer.parseInt(val2)!=0&&Integer.parseInt(val1)!=0){
			// Math.round returns a long, which is widened back to double, so the percentage is
			// always a whole number. Example: due 3, done 2 gives 200 / 3 = 66.67, which rounds to
			// 67. Done may exceed due: 5 done of 4 due gives 125.
			double percent = Math.round((Double.parseDouble(val2)*100)/Double.parseDouble(val1));
			// Double.toString keeps a trailing ".0", so the cell shows "67.0", not "67". From 10^7
			// upward it switches to scientific notation: due 1, done 100000 gives 100000 * 100 / 1
			// = 10000000, shown as "1.0E7".
			return Double.toString(percent);
		}
		else return "";
	}
	
	/**
	 * Сохранение введённых данных панели
	 * @see ExamTableUtil.RegisterPanel#saveResult()
	 */
	@Override
	public final void saveResult() {	
		// Saves the panel contents under the same "act_panel" key that
		// fillFromRegistration restores from. examination must already have been set by
		// fillFromRegistration; before that it is null.
		PanelStateStore nav = new PanelStateStore();
		nav.savePanel(examination,"act_panel",this);
	}
	
	/**
	 * Слушатель интерфейса {@link InterformListener}, закрывающий сессию Hibernate
	 */
	final class EnterKeyListener implements InterformListener {
		/**
		*
		* Закрывает сессию Hibernate при получении кода 13
		* @param o {@link Object} целочисленный код события
		* @see InterformListener#action(Object)
		*/
		@Override
        public final void action(final Object o) {
			// The cast unboxes the argument: a non-Integer throws ClassCastException and null
			// throws NullPointerException. Only the value 13 closes the Hibernate session; every
			// other code is ignored. A new instance is created for each print request and handed
			// to the report class.
			int keyCode = (Integer) o;
			if (keyCode == 13) {
				HibernateUtil.closeSession();
			}
		}
    }
	
	/**
	 * Инициализация компонент формы
	 */
	private void initComponents() {
		// All components are constructed before any of them is configured, so every field
		// referenced by a listener or by layout code already exists. The single PopupCopy created
		// here is shared as the popup menu of several text components.
		popupCopy = new PopupCopy();
		titleLabel = new JLabel();
		mainScrollPane = new JScrollPane();
		contentPanel = new JPanel();
		composedByLabel = new JLabel();
		yearField = new JTextField();
		chairLabel = new JLabel();
		pathologyCenterField = new JTextField();
		countLabel = new JLabel();
		companyNameLabel = new JLabel();
		companyNameField = new JTextField();
		dateLabel = new JLabel();
		representativeLabel = new JLabel();
		representativeField = new JTextField();
		sectionLabel = new JLabel();
		sesLabel = new JLabel();
		sesField = new JTextField();
		group1TotalField = new JTextField();
		womenLabel1 = new JLabel();
		periodicResultsLabel = new JLabel();
		dateLastField = new SDataTextField();
		dateLastButton = new JButton();
		medicalExamLabel = new JLabel();
		previousActLabel = new JLabel();
		subjectLabel = new JLabel();
		item2Label = new JLabel();
		item3Label = new JLabel();
		item4Label = new JLabel();
		item5Label = new JLabel();
		item6Label = new JLabel();
		item7Label = new JLabel();
		group1WomenField = new JTextField();
		needField1 = new JTextField();
		needField2 = new JTextField();
		needField3 = new JTextField();
		needField4 = new JTextField();
		needField5 = new JTextField();
		needField6 = new JTextField();
		needField7 = new JTextField();
		makeField1 = new JTextField();
		makeField2 = new JTextField();
		makeField3 = new JTextField();
		makeField4 = new JTextField();
		makeField5 = new JTextField();
		makeField6 = new JTextField();
		makeField7 = new JTextField();
		procField1 = new JTextField();
		procField2 = new JTextField();
		procField3 = new JTextField();
		procField4 = new JTextField();
		procField5 = new JTextField();
		procField6 = new JTextField();
		procField7 = new JTextField();
		doneLabel = new JLabel();
		measuresLabel = new JLabel();
		item1Label = new JLabel();
		absLabel = new JLabel();
		percentLabel = new JLabel();
		recommendationsLabel = new JLabel();
		totalStaffLabel = new JLabel();
		group1Under18Field = new JTextField();
		group1DisabilityField = new JTextField();
		group2TotalField = new JTextField();
		group2WomenField = new JTextField();
		group2Under18Field = new JTextField();
		group2DisabilityField = new JTextField();
		group3TotalField = new JTextField();
		group3WomenField = new JTextField();
		group3Under18Field = new JTextField();
		group3DisabilityField = new JTextField();
		dateGivenField = new SDataTextField();
		dateGiveButton = new JButton();
		under18Label1 = new JLabel();
		totalLabel1 = new JLabel();
		stableDisabilityLabel1 = new JLabel();
		womenLabel2 = new JLabel();
		heavyWorkLabel = new JLabel();
		under18Label2 = new JLabel();
		stableDisabilityLabel2 = new JLabel();
		totalLabel2 = new JLabel();
		womenLabel3 = new JLabel();
		periodicExamLabel = new JLabel();
		under18Label3 = new JLabel();
		stableDisabilityLabel3 = new JLabel();
		totalLabel3 = new JLabel();
		recommendScrollPane = new JScrollPane();
		recommendationsArea = new JTextArea();
		collectiveRepLabel = new JLabel();
		collectiveRepField = new JTextField();
		editButton = new JButton();
		printActButton = new JButton();
		printTablesButton = new JButton();

		// The outer panel is fixed at 1000x670. Its scroll pane (1000x600 at y 30) shows
		// contentPanel, which is 960x770, so the lower rows, the recommendations and the
		// date-given field at y 740 are reached by scrolling. The print buttons at y 640 sit on
		// the outer panel, outside the scroll pane, and stay visible.
		setMinimumSize(new Dimension(1000, 670));
		setPreferredSize(new Dimension(1000, 670));
		// AbsoluteLayout places each component at the x, y, width and height in its
		// AbsoluteConstraints. A width or height of -1 means the component's preferred size.
		// Nothing re-flows, so moving one component means editing its numbers and checking its
		// neighbours by hand.
		setLayout(new AbsoluteLayout());

		titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		titleLabel.setText("Заключительный акт");
		add(titleLabel, new AbsoluteConstraints(0, 0, 270, 25));

		mainScrollPane.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));

		// contentPanel is the container passed to ComponentsManager both when clearing in
		// fillFromRegistration and when printing the act. Any field that must be cleared or handed
		// to ActReport has to be added here, not to the outer panel.
		contentPanel.setMinimumSize(new Dimension(960, 770));
		contentPanel.setPreferredSize(new Dimension(960, 770));
		contentPanel.setLayout(new AbsoluteLayout());

		composedByLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		composedByLabel.setText("Составлен при участии");
		contentPanel.add(composedByLabel, new AbsoluteConstraints(10, 40, 300, 20));

		yearField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		// The shared popupCopy goes only to the free-text fields: year, chairman, company, the
		// three representative fields and the recommendations area. The staff-count and table
		// fields get no popup.
		yearField.setComponentPopupMenu(popupCopy);
		yearField.setName("YEAR");
		// yearField sits between the "For" caption at x 810 and the "year" caption at x 920. The
		// constructor restricts it with a DigitFilter.
		contentPanel.add(yearField, new AbsoluteConstraints(830, 10, 80, -1));

		chairLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		chairLabel.setText("Председатель ВК");
		contentPanel.add(chairLabel, new AbsoluteConstraints(10, 70, 130, 20));

		pathologyCenterField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		pathologyCenterField.setComponentPopupMenu(popupCopy);
		pathologyCenterField.setName("PROFPATOLOG");
		// Placed beside the chairman caption. fillFromRegistration gives it a default only for a
		// client whose level is UserRole.CHAIRMAN.
		contentPanel.add(pathologyCenterField, new AbsoluteConstraints(140, 70, 270, -1));

		countLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		countLabel.setText("год");
		contentPanel.add(countLabel, new AbsoluteConstraints(920, 10, 30, 20));

		companyNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		companyNameLabel.setText("Наименование организации (предприятия), цеха");
		contentPanel.add(companyNameLabel, new AbsoluteConstraints(10, 11, 300, 20));

		companyNameField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		companyNameField.setComponentPopupMenu(popupCopy);
		companyNameField.setName("COMPANY");
		contentPanel.add(companyNameField, new AbsoluteConstraints(320, 10, 460, -1));

		dateLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		dateLabel.setText("За");
		contentPanel.add(dateLabel, new AbsoluteConstraints(810, 10, 30, 20));

		sectionLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		sectionLabel.setText("Представитель работодателя");
		// sectionLabel carries the employer-representative caption and is placed beside
		// representativeField. representativeLabel, despite its name, captions sesField one row
		// below.
		contentPanel.add(sectionLabel, new AbsoluteConstraints(450, 70, 190, 20));

		representativeField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		representativeField.setComponentPopupMenu(popupCopy);
		representativeField.setName("REPRESENT");
		contentPanel.add(representativeField, new AbsoluteConstraints(630, 70, 320, -1));

		representativeLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		representativeLabel.setText("Представитель Роспотребнадзора");
		// This caption sits at y 100, level with sesField, so it labels sesField, not
		// representativeField.
		contentPanel.add(representativeLabel, new AbsoluteConstraints(10, 100, 220, 20));

		sesField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		sesField.setComponentPopupMenu(popupCopy);
		sesField.setName("SES");
		contentPanel.add(sesField, new AbsoluteConstraints(240, 100, 330, -1));

		sesLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		sesLabel.setText("Дата");
		// sesLabel carries the "Date" caption at y 740 and labels dateGivenField, far from
		// sesField.
		contentPanel.add(sesLabel, new AbsoluteConstraints(10, 740, 60, 20));

		group1TotalField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group1TotalField.setName("TXT1_1");
		// The staff-count grid has three rows at y 200, 260 and 330. Each row has total, women,
		// under-18 and disability fields at x 120, 270, 500 and 890. The TXTrow_column names
		// follow the same grid.
		contentPanel.add(group1TotalField, new AbsoluteConstraints(120, 200, 60, -1));

		womenLabel1.setFont(new Font("Tahoma", Font.PLAIN, 12));
		womenLabel1.setText("женщин");
		contentPanel.add(womenLabel1, new AbsoluteConstraints(210, 200, 60, 20));

		periodicResultsLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		periodicResultsLabel.setText("по результатам проведенного периодического");
		contentPanel.add(periodicResultsLabel, new AbsoluteConstraints(610, 370, 290, 20));

		dateLastField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		dateLastField.setMinimumSize(new Dimension(110, 21));
		dateLastField.setName("DATE_LAST");
		dateLastField.setPreferredSize(new Dimension(110, 21));
		// dateLastField holds the date of the previous closing act, typed in or picked with the
		// button beside it. Unlike dateGivenField, it gets no default in fillFromRegistration.
		contentPanel.add(dateLastField, new AbsoluteConstraints(480, 370, 80, -1));

		// new ImageIcon(URL) dereferences its argument. If the image is missing from the
		// classpath, getResource returns null and the panel constructor fails with
		// NullPointerException. The same holds for every icon loaded in this method.
		dateLastButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png")));
		dateLastButton.setMinimumSize(new Dimension(25, 25));
		// Both calendar buttons are given the same name, BTN_DATE_CREATE.
		dateLastButton.setName("BTN_DATE_CREATE");
		dateLastButton.setPreferredSize(new Dimension(23, 23));
		dateLastButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent evt) {
				// SOptionPane receives owner as the dialog parent and the target field. The picked
				// date goes into dateLastField, and only there.
				SOptionPane.setDateFromCalendarInField(owner, dateLastField);
			}
		});
		contentPanel.add(dateLastButton, new AbsoluteConstraints(560, 369, -1, -1));

		medicalExamLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		medicalExamLabel.setText("медицинского осмотра (обследования) работников.");
		contentPanel.add(medicalExamLabel, new AbsoluteConstraints(10, 390, 370, 20));

		previousActLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		previousActLabel.setText("Результаты выполнения рекомендация предыдущего заключительного акта от ");
		contentPanel.add(previousActLabel, new AbsoluteConstraints(10, 370, 480, 20));

		subjectLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		subjectLabel.setHorizontalAlignment(SwingConstants.CENTER);
		subjectLabel.setText("Подлежало");
		subjectLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		// The table header spans y 420 to 460. The measures cell and this due cell are 41 high,
		// the done header is 161 wide over the absolute and percent sub-headers at y 440, and the
		// columns sit at x 650, 730 and 810. Cells are 81 wide at a step of 80, so adjacent
		// borders overlap by one pixel and draw as single lines.
		contentPanel.add(subjectLabel, new AbsoluteConstraints(650, 420, 81, 41));

		item2Label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		item2Label.setText("<html>2. Постоянный перевод на другую работу с исключнием вредных и опасных производственных факторов и работ*</html>");
		item2Label.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		// Rows 1 and 2 use HTML text so their long captions wrap onto two lines inside 41-pixel
		// cells. Rows 3 to 7 are 21 high at a 20-pixel step from y 540 to y 620, again overlapping
		// by one pixel.
		contentPanel.add(item2Label, new AbsoluteConstraints(20, 500, 631, 41));

		item3Label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		item3Label.setText("3. Обследование в центре профпатологии");
		item3Label.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		contentPanel.add(item3Label, new AbsoluteConstraints(20, 540, 631, 21));

		item4Label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		item4Label.setText("4. Дообследование");
		item4Label.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		contentPanel.add(item4Label, new AbsoluteConstraints(20, 560, 631, 21));

		item5Label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		item5Label.setText("5. Лечение и обследование амбулаторное");
		item5Label.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		contentPanel.add(item5Label, new AbsoluteConstraints(20, 580, 631, 21));

		item6Label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		item6Label.setText("6. Лечение и обследование стацинарное");
		item6Label.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		contentPanel.add(item6Label, new AbsoluteConstraints(20, 600, 631, 21));

		item7Label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		item7Label.setText("7. Санаторно-курортное лечение");
		item7Label.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		contentPanel.add(item7Label, new AbsoluteConstraints(20, 620, 631, 21));

		group1WomenField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group1WomenField.setName("TXT1_2");
		contentPanel.add(group1WomenField, new AbsoluteConstraints(270, 200, 60, -1));

		//Формирование нумерованных полей
		needField1.setFont(new Font("Tahoma", Font.PLAIN, 12));
		// Each due and done field recalculates the whole percentage column when it loses focus.
		// Typing alone does not update the percentages, and neither does setText from code,
		// because that fires no focus event.
		needField1.setHorizontalAlignment(SwingConstants.CENTER);
		needField1.setName("NEED_1");
		needField1.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		// Row n's due field shares the y and height of the item n caption. Its done field sits at
		// x 730 and its percentage at x 810 on the same line.
		contentPanel.add(needField1, new AbsoluteConstraints(650, 460, 81, 41));

		needField2.setFont(new Font("Tahoma", Font.PLAIN, 12));
		needField2.setHorizontalAlignment(SwingConstants.CENTER);
		needField2.setName("NEED_2");
		needField2.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(needField2, new AbsoluteConstraints(650, 500, 81, 41));

		needField3.setFont(new Font("Tahoma", Font.PLAIN, 12));
		needField3.setHorizontalAlignment(SwingConstants.CENTER);
		needField3.setName("NEED_3");
		needField3.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(needField3, new AbsoluteConstraints(650, 540, 81, 21));

		needField4.setFont(new Font("Tahoma", Font.PLAIN, 12));
		needField4.setHorizontalAlignment(SwingConstants.CENTER);
		needField4.setName("NEED_4");
		needField4.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(needField4, new AbsoluteConstraints(650, 560, 81, 21));

		needField5.setFont(new Font("Tahoma", Font.PLAIN, 12));
		needField5.setHorizontalAlignment(SwingConstants.CENTER);
		needField5.setName("NEED_5");
		needField5.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(needField5, new AbsoluteConstraints(650, 580, 81, 21));

		needField6.setFont(new Font("Tahoma", Font.PLAIN, 12));
		needField6.setHorizontalAlignment(SwingConstants.CENTER);
		needField6.setName("NEED_6");
		needField6.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(needField6, new AbsoluteConstraints(650, 600, 81, 21));

		needField7.setFont(new Font("Tahoma", Font.PLAIN, 12));
		needField7.setHorizontalAlignment(SwingConstants.CENTER);
		needField7.setName("NEED_7");
		needField7.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(needField7, new AbsoluteConstraints(650, 620, 81, 21));

		makeField1.setFont(new Font("Tahoma", Font.PLAIN, 12));
		makeField1.setHorizontalAlignment(SwingConstants.CENTER);
		makeField1.setName("MAKE_1");
		// The done fields use the same listener as the due fields. The order in which the two are
		// filled does not matter, because any focus loss recomputes every row from the current
		// text.
		makeField1.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(makeField1, new AbsoluteConstraints(730, 460, 81, 41));

		makeField2.setFont(new Font("Tahoma", Font.PLAIN, 12));
		makeField2.setHorizontalAlignment(SwingConstants.CENTER);
		makeField2.setName("MAKE_2");
		makeField2.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(makeField2, new AbsoluteConstraints(730, 500, 81, 41));

		makeField3.setFont(new Font("Tahoma", Font.PLAIN, 12));
		makeField3.setHorizontalAlignment(SwingConstants.CENTER);
		makeField3.setName("MAKE_3");
		makeField3.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(makeField3, new AbsoluteConstraints(730, 540, 81, 21));

		makeField4.setFont(new Font("Tahoma", Font.PLAIN, 12));
		makeField4.setHorizontalAlignment(SwingConstants.CENTER);
		makeField4.setName("MAKE_4");
		makeField4.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(makeField4, new AbsoluteConstraints(730, 560, 81, 21));

		makeField5.setFont(new Font("Tahoma", Font.PLAIN, 12));
		makeField5.setHorizontalAlignment(SwingConstants.CENTER);
		makeField5.setName("MAKE_5");
		makeField5.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(makeField5, new AbsoluteConstraints(730, 580, 81, 21));

		makeField6.setFont(new Font("Tahoma", Font.PLAIN, 12));
		makeField6.setHorizontalAlignment(SwingConstants.CENTER);
		makeField6.setName("MAKE_6");
		makeField6.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(makeField6, new AbsoluteConstraints(730, 600, 81, 21));

		makeField7.setFont(new Font("Tahoma", Font.PLAIN, 12));
		makeField7.setHorizontalAlignment(SwingConstants.CENTER);
		makeField7.setName("MAKE_7");
		makeField7.addFocusListener(new FocusAdapter() {
			public final void focusLost(final FocusEvent evt) {
				recalculatePercentages();
			}
		});
		contentPanel.add(makeField7, new AbsoluteConstraints(730, 620, 81, 21));

		// The percentage fields are not editable; only recalculatePercentages writes to them. The
		// background is set explicitly, so they keep a near-white look instead of the look and
		// feel's colour for non-editable fields.
		procField1.setEditable(false);
		procField1.setBackground(new Color(254, 254, 254));
		procField1.setFont(new Font("Tahoma", Font.PLAIN, 12));
		procField1.setHorizontalAlignment(SwingConstants.CENTER);
		procField1.setName("PROC_1");
		contentPanel.add(procField1, new AbsoluteConstraints(810, 460, 81, 41));

		procField2.setEditable(false);
		procField2.setBackground(new Color(254, 254, 254));
		procField2.setFont(new Font("Tahoma", Font.PLAIN, 12));
		procField2.setHorizontalAlignment(SwingConstants.CENTER);
		procField2.setName("PROC_2");
		contentPanel.add(procField2, new AbsoluteConstraints(810, 500, 81, 41));

		procField3.setEditable(false);
		procField3.setBackground(new Color(254, 254, 254));
		procField3.setFont(new Font("Tahoma", Font.PLAIN, 12));
		procField3.setHorizontalAlignment(SwingConstants.CENTER);
		procField3.setName("PROC_3");
		contentPanel.add(procField3, new AbsoluteConstraints(810, 540, 81, 21));

		procField4.setEditable(false);
		procField4.setBackground(new Color(254, 254, 254));
		procField4.setFont(new Font("Tahoma", Font.PLAIN, 12));
		procField4.setHorizontalAlignment(SwingConstants.CENTER);
		procField4.setName("PROC_4");
		contentPanel.add(procField4, new AbsoluteConstraints(810, 560, 81, 21));

		procField5.setEditable(false);
		procField5.setBackground(new Color(254, 254, 254));
		procField5.setFont(new Font("Tahoma", Font.PLAIN, 12));
		procField5.setHorizontalAlignment(SwingConstants.CENTER);
		procField5.setName("PROC_5");
		contentPanel.add(procField5, new AbsoluteConstraints(810, 580, 81, 21));

		procField6.setEditable(false);
		procField6.setBackground(new Color(254, 254, 254));
		procField6.setFont(new Font("Tahoma", Font.PLAIN, 12));
		procField6.setHorizontalAlignment(SwingConstants.CENTER);
		procField6.setName("PROC_6");
		contentPanel.add(procField6, new AbsoluteConstraints(810, 600, 81, 21));

		procField7.setEditable(false);
		procField7.setBackground(new Color(254, 254, 254));
		procField7.setFont(new Font("Tahoma", Font.PLAIN, 12));
		procField7.setHorizontalAlignment(SwingConstants.CENTER);
		procField7.setName("PROC_7");
		contentPanel.add(procField7, new AbsoluteConstraints(810, 620, 81, 21));

		doneLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		doneLabel.setHorizontalAlignment(SwingConstants.CENTER);
		doneLabel.setText("Выполнено");
		doneLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		// The done header spans both the absolute and percent columns, which is why it is 161 wide
		// and only 21 high.
		contentPanel.add(doneLabel, new AbsoluteConstraints(730, 420, 161, 21));

		measuresLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		measuresLabel.setHorizontalAlignment(SwingConstants.CENTER);
		measuresLabel.setText("Мероприятия");
		measuresLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		contentPanel.add(measuresLabel, new AbsoluteConstraints(20, 420, 631, 41));

		item1Label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		item1Label.setText("<html>1. Временный перевод на другую работу с исключнием вредных и опасных производственных факторов и работ*</html>");
		item1Label.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		contentPanel.add(item1Label, new AbsoluteConstraints(20, 460, 631, 41));

		absLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		absLabel.setHorizontalAlignment(SwingConstants.CENTER);
		absLabel.setText("абс.");
		absLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		contentPanel.add(absLabel, new AbsoluteConstraints(730, 440, 81, 21));

		percentLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		percentLabel.setHorizontalAlignment(SwingConstants.CENTER);
		percentLabel.setText("%");
		percentLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
		contentPanel.add(percentLabel, new AbsoluteConstraints(810, 440, 81, 21));

		recommendationsLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		recommendationsLabel.setText("Рекомедации работодателю: санитарно-профилактические и оздоровительные мероприятия и т.п.");
		contentPanel.add(recommendationsLabel, new AbsoluteConstraints(10, 650, 610, 20));

		// The 20 columns and 5 rows are only preferred-size hints; the scroll pane constraints fix
		// the visible box at 930x50. With line wrap on, the area tracks the viewport width, so
		// long text scrolls only vertically and breaks at word boundaries.
		recommendationsArea.setColumns(20);
		recommendationsArea.setFont(new Font("Tahoma", Font.PLAIN, 12));
		recommendationsArea.setLineWrap(true);
		recommendationsArea.setRows(5);
		recommendationsArea.setWrapStyleWord(true);
		recommendationsArea.setComponentPopupMenu(popupCopy);
		recommendationsArea.setName("RECOMEND");

		recommendScrollPane.setViewportView(recommendationsArea);

		// The scroll pane is added to contentPanel, not the area itself, so the area sits one
		// container level deeper than the other fields.
		contentPanel.add(recommendScrollPane, new AbsoluteConstraints(10, 670, 930, 50));

		dateGivenField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		dateGivenField.setMinimumSize(new Dimension(110, 21));
		dateGivenField.setName("DATE_GIVE");
		dateGivenField.setPreferredSize(new Dimension(110, 21));
		// The date-given field is placed at the bottom of contentPanel. fillFromRegistration puts
		// today's date into it when it is blank after the restore.
		contentPanel.add(dateGivenField, new AbsoluteConstraints(50, 740, 80, -1));

		dateGiveButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png")));
		dateGiveButton.setMinimumSize(new Dimension(25, 25));
		dateGiveButton.setName("BTN_DATE_CREATE");
		dateGiveButton.setPreferredSize(new Dimension(23, 23));
		dateGiveButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent evt) {
				// The calendar is parented to owner and writes only into dateGivenField.
				SOptionPane.setDateFromCalendarInField(owner, dateGivenField);
			}
		});
		contentPanel.add(dateGiveButton, new AbsoluteConstraints(130, 739, -1, -1));

		totalStaffLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		totalStaffLabel.setText("Общая численность работников организации (предприятия), цеха");
		// Bold captions such as this one head the three staff-count rows below them.
		contentPanel.add(totalStaffLabel, new AbsoluteConstraints(10, 170, 440, 20));

		under18Label1.setFont(new Font("Tahoma", Font.PLAIN, 12));
		under18Label1.setText("в возрасте до 18 лет");
		contentPanel.add(under18Label1, new AbsoluteConstraints(370, 200, 130, 20));

		group1Under18Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group1Under18Field.setName("TXT1_3");
		contentPanel.add(group1Under18Field, new AbsoluteConstraints(500, 200, 60, -1));

		stableDisabilityLabel1.setFont(new Font("Tahoma", Font.PLAIN, 12));
		stableDisabilityLabel1.setText("со стойкой степенью утраты трудоспособности");
		contentPanel.add(stableDisabilityLabel1, new AbsoluteConstraints(600, 200, 290, 20));

		group1DisabilityField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group1DisabilityField.setName("TXT1_4");
		contentPanel.add(group1DisabilityField, new AbsoluteConstraints(890, 200, 60, -1));

		totalLabel1.setFont(new Font("Tahoma", Font.PLAIN, 12));
		totalLabel1.setText("Всего работников");
		contentPanel.add(totalLabel1, new AbsoluteConstraints(10, 200, 120, 20));

		group2TotalField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group2TotalField.setName("TXT2_1");
		contentPanel.add(group2TotalField, new AbsoluteConstraints(120, 260, 60, -1));

		womenLabel2.setFont(new Font("Tahoma", Font.PLAIN, 12));
		womenLabel2.setText("женщин");
		contentPanel.add(womenLabel2, new AbsoluteConstraints(210, 260, 60, 20));

		group2WomenField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group2WomenField.setName("TXT2_2");
		contentPanel.add(group2WomenField, new AbsoluteConstraints(270, 260, 60, -1));

		heavyWorkLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		heavyWorkLabel.setText("Число работников организации (предприятия), цеха, занятых на тяжелых работах и на работах с вредными и (или) опасными условиями труда");
		contentPanel.add(heavyWorkLabel, new AbsoluteConstraints(10, 230, 950, 20));

		under18Label2.setFont(new Font("Tahoma", Font.PLAIN, 12));
		under18Label2.setText("в возрасте до 18 лет");
		contentPanel.add(under18Label2, new AbsoluteConstraints(370, 260, 130, 20));

		group2Under18Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group2Under18Field.setName("TXT2_3");
		contentPanel.add(group2Under18Field, new AbsoluteConstraints(500, 260, 60, -1));

		stableDisabilityLabel2.setFont(new Font("Tahoma", Font.PLAIN, 12));
		stableDisabilityLabel2.setText("со стойкой степенью утраты трудоспособности");
		contentPanel.add(stableDisabilityLabel2, new AbsoluteConstraints(600, 260, 290, 20));

		group2DisabilityField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group2DisabilityField.setName("TXT2_4");
		contentPanel.add(group2DisabilityField, new AbsoluteConstraints(890, 260, 60, -1));

		totalLabel2.setFont(new Font("Tahoma", Font.PLAIN, 12));
		totalLabel2.setText("Всего работников");
		contentPanel.add(totalLabel2, new AbsoluteConstraints(10, 260, 120, 20));

		group3TotalField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group3TotalField.setName("TXT3_1");
		contentPanel.add(group3TotalField, new AbsoluteConstraints(120, 330, 60, -1));

		womenLabel3.setFont(new Font("Tahoma", Font.PLAIN, 12));
		womenLabel3.setText("женщин");
		contentPanel.add(womenLabel3, new AbsoluteConstraints(210, 330, 60, 20));

		group3WomenField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group3WomenField.setName("TXT3_2");
		contentPanel.add(group3WomenField, new AbsoluteConstraints(270, 330, 60, -1));

		periodicExamLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		// The "\n" inside the HTML is treated as ordinary whitespace, so line breaks come from the
		// 950-pixel label width. The 30-pixel height leaves room for about two lines.
		periodicExamLabel.setText("<html>Число работников, занятых на работах, при выполнении которых обязательно проведение периодических осмотров (обследований) в\n"
			+ " целях охраны здоровья населения, предупреждения возникновения и распространения заболеваний</html>");
		contentPanel.add(periodicExamLabel, new AbsoluteConstraints(10, 290, 950, 30));

		under18Label3.setFont(new Font("Tahoma", Font.PLAIN, 12));
		under18Label3.setText("в возрасте до 18 лет");
		contentPanel.add(under18Label3, new AbsoluteConstraints(370, 330, 130, 20));

		group3Under18Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group3Under18Field.setName("TXT3_3");
		contentPanel.add(group3Under18Field, new AbsoluteConstraints(500, 330, 60, -1));

		stableDisabilityLabel3.setFont(new Font("Tahoma", Font.PLAIN, 12));
		stableDisabilityLabel3.setText("со стойкой степенью утраты трудоспособности");
		contentPanel.add(stableDisabilityLabel3, new AbsoluteConstraints(600, 330, 290, 20));

		group3DisabilityField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		group3DisabilityField.setName("TXT3_4");
		contentPanel.add(group3DisabilityField, new AbsoluteConstraints(890, 330, 60, -1));

		totalLabel3.setFont(new Font("Tahoma", Font.PLAIN, 12));
		totalLabel3.setText("Всего работников");
		contentPanel.add(totalLabel3, new AbsoluteConstraints(10, 330, 120, 20));

		collectiveRepLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		collectiveRepLabel.setText("Представитель трудового коллектива");
		contentPanel.add(collectiveRepLabel, new AbsoluteConstraints(10, 130, 220, 20));

		collectiveRepField.setFont(new Font("Tahoma", Font.PLAIN, 12));
		collectiveRepField.setComponentPopupMenu(popupCopy);
		collectiveRepField.setName("JOB_PRESENT");
		// The collective representative field gets no default in fillFromRegistration; it is
		// filled only by the restore or by the user.
		contentPanel.add(collectiveRepField, new AbsoluteConstraints(240, 130, 330, -1));

		editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png")));
		editButton.setMinimumSize(new Dimension(31, 31));
		editButton.setPreferredSize(new Dimension(31, 31));
		editButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent evt) {
				// The dialog is parented to owner and receives the arguments 1 and the
				// "Recommendations" caption exactly as written.
				TemplateItemDialog dialog = new TemplateItemDialog(owner);
				dialog.show(1, "Рекомендации");
				// confirmed and selectedText are read as soon as show returns. A confirmed,
				// non-empty choice replaces the whole text of the area instead of appending to it.
				// A cancel, or a null or empty selection, leaves the current text untouched.
				if (dialog.confirmed) {
					if (dialog.selectedText != null && !dialog.selectedText.isEmpty()) {
						recommendationsArea.setText(dialog.selectedText);
					}
				}
			}
		});
		contentPanel.add(editButton, new AbsoluteConstraints(941, 669, -1, -1));

		// contentPanel becomes the scroll pane's view only after all of its children have been
		// added.
		mainScrollPane.setViewportView(contentPanel);

		add(mainScrollPane, new AbsoluteConstraints(0, 30, 1000, 600));

		printActButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		printActButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/print_16.png")));
		printActButton.setText("Заключительный акт");
		printActButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent evt) {
				// Saves the panel first through saveResult, then closes the Hibernate session
				// before the report builder is created. examination must be set, or getId() throws
				// NullPointerException.
				saveResult();
				// The ComponentsManager is built after saving and passed to ActReport, so the
				// report gets the form's components as well as the id of the saved record.
				ComponentsManager manager = new ComponentsManager(contentPanel);
				HibernateUtil.closeSession();
				ActReport printer = new ActReport(owner, examination.getId(), manager, new EnterKeyListener());
				// ReportWorker is an inner class of ActReport, so it is created through the
				// printer instance. The value 20 is passed through as is.
				ActReport.ReportWorker progressWorker = printer.new ReportWorker(20);
				// The worker is started before its progress component is made visible.
				progressWorker.execute();
				progressWorker.progress.setVisible(true);
			}
		});
		add(printActButton, new AbsoluteConstraints(570, 640, 210, -1));

		printTablesButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		printTablesButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/print_16.png")));
		printTablesButton.setText("Таблицы к акту");
		printTablesButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent evt) {
				PanelStateStore nav = new PanelStateStore();
				// Same save as saveResult, written inline. ClosingActPanel.this is required
				// because a plain this here would be the anonymous listener.
				nav.savePanel(examination, "act_panel", ClosingActPanel.this);
				// Unlike the act button, this path neither closes the Hibernate session before
				// building the report nor passes a ComponentsManager. ExaminationReport2 receives
				// only owner, the record id and a new EnterKeyListener.
				ExaminationReport2 report = new ExaminationReport2(owner, examination.getId(), new EnterKeyListener());
				// As with ActReport, the worker is an inner class and is created through the
				// report instance, then started before its progress dialog is shown.
				ExaminationReport2.ReportWorker worker = report.new ReportWorker();
				worker.execute();
				worker.progressDialog.setVisible(true);
			}
		});
		add(printTablesButton, new AbsoluteConstraints(790, 640, 200, -1));

	}
	//Фрейм, которому принадлежит панель
	private final JFrame owner;
	//Данные, представляемые в регистрационном листе
	private RegisterExaminations examination;
	//Элементы блока полей панели
	private JButton dateGiveButton;
    /**
     * Each calendar button writes only into the date field placed next to it.
     */
    private JButton dateLastButton;
    private JButton editButton;
    private JButton printActButton;
    private JButton printTablesButton;
    private JLabel titleLabel;
    private JLabel womenLabel1;
    private JLabel periodicResultsLabel;
    private JLabel medicalExamLabel;
	
	/**
	 * The representative captions do not follow their field names; see the caption placement in
	 * initComponents.
	 */
	private JLabel collectiveRepLabel;
	private JLabel previousActLabel;
	private JLabel subjectLabel;
	private JLabel item2Label;
	private JLabel item3Label;
	private JLabel item4Label;
	private JLabel item5Label;
	private JLabel composedByLabel;
	private JLabel item6Label;
	private JLabel item7Label;
	private JLabel doneLabel;
	private JLabel measuresLabel;
	private JLabel item1Label;
	private JLabel absLabel;
	private JLabel percentLabel;
	private JLabel recommendationsLabel;
	private JLabel totalStaffLabel;
	private JLabel under18Label1;
	private JLabel chairLabel;
	private JLabel stableDisabilityLabel1;
	private JLabel totalLabel1;
	private JLabel womenLabel2;
	private JLabel heavyWorkLabel;
	private JLabel under18Label2;
	private JLabel stableDisabilityLabel2;
	private JLabel totalLabel2;
	private JLabel womenLabel3;
	private JLabel periodicExamLabel;
	private JLabel under18Label3;
	private JLabel countLabel;
	private JLabel stableDisabilityLabel3;
	private JLabel totalLabel3;
	private JLabel companyNameLabel;
	private JLabel dateLabel;
	private JLabel sectionLabel;
	private JLabel representativeLabel;
	private JLabel sesLabel;

	/**
	 * The outer viewport, 1000x600, through which the taller contentPanel scrolls.
	 */
	private JScrollPane mainScrollPane;
    private JScrollPane recommendScrollPane;

	/**
	 * The root given to ComponentsManager, so it defines which fields are cleared on load and
	 * handed to the act report.
	 */
	private JPanel contentPanel;
	/**
	 * One instance, set as the popup menu of every free-text field.
	 */
	private PopupCopy popupCopy;
	/**
	 * The twelve staff-count fields are digit-filtered in the constructor and named TXT1_1 to
	 * TXT3_4 by row and column.
	 */
	private JTextField group1TotalField;
	private JTextField group1WomenField;
	private JTextField group1Under18Field;
	private JTextField group1DisabilityField;
	private JTextField group2TotalField;
    private JTextField group2WomenField;
	private JTextField group2Under18Field;
	private JTextField group2DisabilityField;
	private JTextField group3TotalField;
	private JTextField group3WomenField;
	private JTextField group3Under18Field;
	private JTextField group3DisabilityField;
	/**
	 * The date fields are SDataTextFields; the blank check in fillFromRegistration goes through
	 * getValue, not getText.
	 */
	private SDataTextField dateGivenField;
	private SDataTextField dateLastField;
	private JTextField collectiveRepField;
	/**
	 * The done counts are the numerators in computePercent.
	 */
	private JTextField makeField1;
	private JTextField makeField2;
	private JTextField makeField3;
    private JTextField makeField4;
	private JTextField makeField5;
	private JTextField makeField6;
	private JTextField makeField7;
	/**
	 * The due counts are the denominators in computePercent; a zero or blank one leaves the row's
	 * percentage blank.
	 */
	private JTextField needField1;
	private JTextField needField2;
	private JTextField needField3;
	private JTextField needField4;
	private JTextField needField5;
	private JTextField needField6;
	private JTextField needField7;
	/**
	 * The computed percentages: read-only, and written only by recalculatePercentages.
	 */
	private JTextField procField1;
	private JTextField procField2;
	private JTextField procField3;
	private JTextField procField4;
	private JTextField procField5;
	private JTextField procField6;
	private JTextField procField7;
	/**
	 * Defaulted from the current client only when that client is at chairman level.
	 */
	private JTextField pathologyCenterField;
	/**
	 * Filled by the user or replaced wholesale from the template dialog.
	 */
	private JTextArea recommendationsArea;
	private JTextField companyNameField;
	private JTextField representativeField;
	private JTextField sesField;
	/**
	 * Digit-filtered in the constructor and never defaulted by fillFromRegistration.
	 */
	private JTextField yearField;
}

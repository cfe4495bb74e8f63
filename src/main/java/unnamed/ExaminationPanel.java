/*
 * Swing panel for viewing and editing one medical examination. setExamination() stores the
 * Examination and starts a LoadTask, which fills the fields, the specialist, study and service
 * tables and the control states on the event thread behind a wait dialog. LoadTask then hands
 * RecountListener a flag saying whether the sorted rows call for a rebuild. Form edits go through
 * markDirty(), which sets the dirty flag and enables the caller's save button; save(),
 * confirmDiscard() and canPrint() act on that flag. Most row-level actions write their entities at
 * once, while save() validates and writes the examination itself.
 */
package unnamed;

import examinations302.entities.AdditionalService;
import examinations302.entities.Client;
import examinations302.entities.Examination;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.forTable.PersonSpecForTable;
import examinations302.entities.forTable.PersonStudyForTable;
import examinations302.utilities.CurrentClient;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionListener;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.ToupleTwo;
import ru.medsoftpro.util.table.TableRow;

/**
 * Implements ExamTableUtil.MainPanel, whose only member shown here is refreshOnReturn(). Form
 * state lives in the Swing component fields declared near the end of the class plus exam, dirty,
 * manager and saveButton, and LoadTask.load() sends its component work to the event thread through
 * invokeAndWait.
 */
public final class ExaminationPanel extends JPanel implements ExamTableUtil.MainPanel {
	
	/**
	 * The examination being edited. It is public, and it is replaced by setExamination() and by
	 * actionEditPassport() when the passport edit reloads it from the database. Every field fill,
	 * table rebuild and save reads it, so it is null until setExamination() is called and must be
	 * set before LoadTask runs.
	 */
	public Examination exam;
	/**
	 * True while the form holds changes not yet written by save(). It is set only by markDirty().
	 * It is cleared by save(), by setVisible() and after the field and table fill in
	 * LoadTask.load(). confirmDiscard() and canPrint() ask the user or save only when it is true.
	 */
	private boolean dirty;
	/**
	 * Built from this panel after initComponents(), so every component already exists when it is
	 * constructed. It copies values between the components and the Examination in both directions:
	 * fillFieldsFromEntity when loading and fillEntityFromFields in save(). It also reports edits
	 * through the listener given to fillListeners.
	 */
	private final ComponentsManager manager;
	/**
	 * Save button owned by the enclosing window and passed in. The panel only toggles it:
	 * markDirty() enables it, and a successful save() and the load in LoadTask disable it. This
	 * class adds no listener to it, so clicking it is handled by the caller.
	 */
	private final JButton saveButton;

	/**
	 * frame and saveButton are assigned first. initComponents() then creates every component, so
	 * all the table, combo and link setup that follows depends on it having run.
	 */
	public ExaminationPanel(JFrame frame, InterformListener parent, JButton saveButton) {
		this.frame = frame;
		this.saveButton = saveButton;
		
		initComponents();
		
		this.manager = new ComponentsManager(this);

		// Each table gets a header array and a width array of the same length. The specialist
		// table has five columns with widths 22, 155, 75, 50 and 70, and its first, narrow column
		// is headed by an asterisk.
		specialistTable.createTableModel(new String[]{"*",
			"Название", "Результат", "МКБ", "Дата"
		}, new Integer[]{22, 155, 75, 50, 70});
		// Single selection keeps getSelectedTableRow() pointing at one row for the edit and clear
		// buttons. The TableSelectionListener added next re-evaluates every table button on each
		// selection change.
		specialistTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		specialistTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());
		specialistTable.getTable().setDefaultRenderer(Object.class, new ObligatCellRenderer());

		studyTable.createTableModel(new String[]{"*",
			"Название", "Результат", "Дата", "Бланк"
		}, new Integer[]{22, 300, 150, 65, 50});
		studyTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The study table gets a PrintBlankToggleListener mouse listener in addition to the
		// selection listener. Its last column is headed Бланк.
		studyTable.getTable().addMouseListener(new PrintBlankToggleListener(studyTable));
		studyTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());
		studyTable.getTable().setDefaultRenderer(Object.class, new PersonStudyCellRenderer());

		// The service table shows a single name column. Its rows are PersonService objects, which
		// actionDeleteService() casts back from getSelectedTableRow().
		serviceTable.createTableModel(new String[]{"Название"}, new Integer[]{300});
		serviceTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		serviceTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());
		serviceTable.getTable().setDefaultRenderer(Object.class, new TooltipCellRenderer());
		
		// Attached once, at construction. Whatever the manager reports as an edit goes through
		// markDirty(), and a dirty mark raised before an examination is loaded is cleared again by
		// LoadTask.load().
		manager.fillListeners(new DirtyListener());
		
		// Both links use LinkListener. The string given here has to match the command text that
		// LinkListener.action() compares against, so the two must stay spelled the same.
		changeNumberLink.prepareLabel(new LinkListener(), "LINK_CHANGE_NUMBER");
		recountLink.prepareLabel(new LinkListener(), "LINK_RECOUNT");
		
		// removeAllItems() drops the placeholder items set in initComponents(). The five health
		// groups are then added from ExaminationUtils2 constants, so the combo's index order is
		// the order of these calls.
		healthGroupCombo.removeAllItems();
		healthGroupCombo.addItem(ExaminationUtils2.HEALTH_GROUP_1.stringValue);
		healthGroupCombo.addItem(ExaminationUtils2.HEALTH_GROUP_2.stringValue);
		healthGroupCombo.addItem(ExaminationUtils2.HEALTH_GROUP_3.stringValue);
		healthGroupCombo.addItem(ExaminationUtils2.HEALTH_GROUP_4.stringValue);
		healthGroupCombo.addItem(ExaminationUtils2.HEALTH_GROUP_5.stringValue);

		// Order matters here. updateResultFields() and actionEditFactors() test the selected
		// index, with 1 taken as the temporary finding (DETECTED_TEMPORARY) and 2 as the permanent
		// one (DETECTED_PERMANENT); 0 and 3 hide the factor controls. Inserting an item before
		// these would shift that mapping.
		resultTypeCombo.removeAllItems();
		resultTypeCombo.addItem(ExaminationUtils2.NOT_DETECTED.stringValue);
		resultTypeCombo.addItem(ExaminationUtils2.DETECTED_TEMPORARY.stringValue);
		resultTypeCombo.addItem(ExaminationUtils2.DETECTED_PERMANENT.stringValue);
		resultTypeCombo.addItem(ExaminationUtils2.CONCLUSION_NOT_GIVEN.stringValue);
		
		// TreatmentSelector is bound to the recommendation list here. The same class encodes the
		// selection in save() and applies it again in fillFieldsFromExamination().
		TreatmentSelector.bindModel(recommendationList);

		// save() stores the selected index of this combo as the examination's non-complete reason,
		// and fillFieldsFromExamination() selects by that index. The order of these seven items is
		// therefore the stored meaning; for example, a stored 3 selects the fourth item,
		// DISMISSAL. Reordering or inserting items changes how existing records read.
		nonCompleteCombo.removeAllItems();
		nonCompleteCombo.addItem(ExaminationUtils2.TEMPORARY_INCAPACITY.stringValue);
		nonCompleteCombo.addItem(ExaminationUtils2.TRAINING_DISPATCH.stringValue);
		nonCompleteCombo.addItem(ExaminationUtils2.SCHEDULED_LEAVE.stringValue);
		nonCompleteCombo.addItem(ExaminationUtils2.DISMISSAL.stringValue);
		nonCompleteCombo.addItem(ExaminationUtils2.REFUSAL_TO_PASS.stringValue);
		nonCompleteCombo.addItem(ExaminationUtils2.MATERNITY_LEAVE.stringValue);
		nonCompleteCombo.addItem(ExaminationUtils2.OTHER_REASON.stringValue);
	}
	
	/**
	 * Part of ExamTableUtil.MainPanel; this panel does nothing when control returns to it.
	 */
	@Override
	public final void refreshOnReturn() {
	}
	
	/**
	 * The single place that marks unsaved changes. The flag and the save button are changed
	 * together here.
	 */
	private void markDirty() {
		dirty = true;
		saveButton.setEnabled(true);
	}
	
	/**
	 * Rebuilds the three tables from exam after its lists have changed through a recount, a
	 * direction edit or a passport edit. The Boolean that ExaminationSorter returns beside the
	 * rows is ignored here; only LoadTask uses it to decide on a recount.
	 */
	private void reloadTables() {
		specialistTable.updateTable(ExaminationSorter.specRows(frame, exam).first);
		studyTable.updateTable(ExaminationSorter.studyRows(frame, exam).first);
		serviceTable.updateTable(ExaminationSorter.servicesAsRows(exam));
	}
	
	/**
	 * dirty is reset on both show and hide, so a panel left with unsaved edits is treated as clean
	 * when shown again; the save button is not touched here. Hiding also empties the tables, so
	 * the next setExamination() starts from empty tables.
	 */
	@Override
	public final void setVisible(boolean val) {
		dirty = false;
		super.setVisible(val);
		if (!val) {
			specialistTable.clearTable();
			studyTable.clearTable();
			serviceTable.clearTable();
		}
	}
	
	/**
	 * Entry point for showing an examination. It sets the recount link from the ENABLE_RECOUNT
	 * setting (default TRUE) and the next-exam row from PRINT_NEXT_DATE_EXAM (default false),
	 * selects the first tab and starts LoadTask. Boolean.parseBoolean accepts only a
	 * case-insensitive "true", so any other stored text, such as "yes", counts as false.
	 */
	public final void setExamination(final Examination exam) {
		this.exam = exam;

		// This visibility is provisional. LoadTask.load() ends with updateButtonStates(), which
		// hides the link again for any level other than ADMIN.
		String strRecount = ExaminationDao.getAnyDataTextOrDefault("ENABLE_RECOUNT", "TRUE");
		recountLink.setVisible(Boolean.parseBoolean(strRecount));

		boolean isNextButtonVisible = Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_NEXT_DATE_EXAM", "false"));
		nextExamPanel.setVisible(isNextButtonVisible);
		
		tabs.setSelectedIndex(0);
		// execute() is called before show(), so the worker is already running when the wait dialog
		// is shown. load() runs through that dialog's event loop, as described in LoadTask. done()
		// then hides the dialog and passes the recount flag to RecountListener.
		LoadTask start = new LoadTask(new RecountListener());
		start.execute();
		start.show();
	}

	/**
	 * Отображаем/скрываем и включаем/выключаем элементы в зависимости от уровня доступа
	 */
	private void updateButtonStates() {
		// The level is compared with UserRole constants through equals(). A level that matches
		// none of READER or SPECIALIST, ADMIN included, falls into the last branch below and gets
		// full editing.
		Integer level = CurrentClient.getInstance().getClient().getLevel();
		
		// The change-number link needs both the AUTO_NUMBER setting (default FALSE) and ADMIN
		// level. In automatic mode load() makes numberField read-only, so for an admin this link
		// is the way to change the number.
		String strAutoNum = ExaminationDao.getAnyDataTextOrDefault("AUTO_NUMBER", "FALSE");
		if (Boolean.parseBoolean(strAutoNum) && level.equals(UserRole.ADMIN)) {
			changeNumberLink.setVisible(true);
		} else {
			changeNumberLink.setVisible(false);
		}
		
		// Recount is limited to admins here and still depends on ENABLE_RECOUNT. This overrides
		// what setExamination() set.
		if (level.equals(UserRole.ADMIN)) {
			String strRecount = ExaminationDao.getAnyDataTextOrDefault("ENABLE_RECOUNT", "TRUE");
			recountLink.setVisible(Boolean.parseBoolean(strRecount));
		} else {
			recountLink.setVisible(false);
		}
		
		// READER and SPECIALIST get the same restrictions on this panel: no direction or passport
		// edit, and no edits on the conclusion panel, the exam panel or the recommendations.
		// Row-level specialist and study edits are checked separately in the action methods, where
		// READER is refused and SPECIALIST is limited to its own speciality.
		if (level.equals(UserRole.READER)) {
			editDirectionButton.setEnabled(false);
			editPassportButton.setEnabled(false);
			ExaminationUtils2.setPanelEnabled(conclusionPanel, false);
			ExaminationUtils2.setPanelEnabled(examPanel, false);
			ExaminationUtils2.setPanelEnabled(recommendationsPanel, false);
			recommendationList.setEnabled(false);
			rehabilitationArea.setEnabled(false);
			
		} else if (level.equals(UserRole.SPECIALIST)) {
			editDirectionButton.setEnabled(false);
			editPassportButton.setEnabled(false);
			ExaminationUtils2.setPanelEnabled(conclusionPanel, false);
			ExaminationUtils2.setPanelEnabled(examPanel, false);
			ExaminationUtils2.setPanelEnabled(recommendationsPanel, false);
			recommendationList.setEnabled(false);
			rehabilitationArea.setEnabled(false);
			
		} else {
			editDirectionButton.setEnabled(true);
			editPassportButton.setEnabled(true);
			ExaminationUtils2.setPanelEnabled(conclusionPanel, true);
			ExaminationUtils2.setPanelEnabled(examPanel, true);
			ExaminationUtils2.setPanelEnabled(recommendationsPanel, true);
			recommendationList.setEnabled(true);
			rehabilitationArea.setEnabled(true);
			
			// A non-complete reason can be set only while no conclusion date is entered in
			// dateGiveField. Once a date is present, the reason combo, its label and its clear
			// button are disabled, but a reason already chosen is kept. The date field's
			// focus-lost handler and the calendar buttons call this method again, so the state
			// follows the date.
			if (ExaminationUtils2.isBlankObject(dateGiveField.getValue())) {
				clearNonCompleteButton.setEnabled(true);
				incompleteReasonLabel.setEnabled(true);
				nonCompleteCombo.setEnabled(true);
			} else {
				clearNonCompleteButton.setEnabled(false);
				incompleteReasonLabel.setEnabled(false);
				nonCompleteCombo.setEnabled(false);
			}
		}
	}
	
	/**
	 * Asks before leaving a dirty panel and returns whether the caller may go on. A clean panel
	 * returns true at once. For a dirty one, an answer of 1 is handled as save, 2 as leave without
	 * saving, and any other value as stay, which returns false.
	 */
	public final boolean confirmDiscard() {
		if (dirty) {
			int ans;
			if ((ans = SUtil.MsgboxQuestion(frame, "Сохранить изменения?", new String[] {"Да", "Нет", "Отмена"})) == 1) {
				// Saving is tried only when validation passes. Otherwise a second question offers
				// leaving without saving (answer 1, returns true) or staying (returns false).
				// After the save branch the method returns true.
				if (validationError() == null) {
					save();
				} else if ((ans = SUtil.MsgboxQuestion(frame, "Сохранить невозможно: "+validationError()+". Выйти без сохранения?", new String[] {"Да", "Отмена"})) == 1) {
					return true;
				} else {
					return false;
				}
				return true;
			} else if (ans == 2) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the first problem found, as a message for the user, or null when the form can be
	 * saved; save(), canPrint() and confirmDiscard() all treat null as the go-ahead. The checks
	 * run in this order: number present, number not taken, start date present, and then, only when
	 * a conclusion date is filled, health group, contraindication choice and committee chairman.
	 */
	private String validationError() {
		// The number checks read numberField directly, so fillDefaultNumber() has to run first for
		// a taken number to be replaced instead of reported. save() and canPrint() both call it
		// before validating.
		if (numberField.getText().isEmpty()) {
			return "не введен номер медосмотра";
		}
		if (ExaminationDao.isNumberTaken(exam, numberField.getText())) {
			return "медосмотр с таким номером уже существует";
		}
		if (ExaminationUtils2.isBlankObject(dateIssuedField.getValue())) {
			return "не введена дата начала медосмотра";
		}
		// These three fields are required only once the conclusion date is filled; an open
		// examination can be saved with them blank. A combo index of -1 means nothing is selected.
		if (!ExaminationUtils2.isBlankObject(dateGiveField.getValue())) {
			if (healthGroupCombo.getSelectedIndex() == -1) {
				return "не отмечена группа здоровья";
			}
			if (resultTypeCombo.getSelectedIndex() == -1) {
				return "не выбран пункт 'медицинские противопоказания'";
			}
			if (profPathologyField.getText().trim().isEmpty()) {
				return "не введен председатель ВК";
			}
		}
		return null;
	}
	
	/**
	 * Replaces a number that ExaminationDao reports as taken with nextExaminationNumber(). An
	 * empty or blank number is left as it is, so validation reports it. For example, if "15" is
	 * reported as taken, the field silently becomes whatever nextExaminationNumber() returns.
	 */
	private void fillDefaultNumber() {
		if (!numberField.getText().trim().isEmpty()) {
			if (ExaminationDao.isNumberTaken(exam, numberField.getText())) {
				numberField.setText(ExaminationDao.nextExaminationNumber());
			}
		}
	}

	/**
	 * Writes the form into exam and stores it. It returns false, after showing the reason, when
	 * validation fails, and true otherwise. The order is: settle the number, validate, copy the
	 * fields through the manager, set the number, recommendations, age, non-complete reason and
	 * started flag by hand, then write.
	 */
	public final boolean save() {
		fillDefaultNumber();

		if (validationError() != null) {
			SUtil.Msgbox(frame, "Сохранить невозможно: "+validationError());
			return false;
		}
		manager.fillEntityFromFields(exam);
		// numberSt keeps the text as typed, and the numeric number is set only for a positive
		// integer. For example, "15" gives number 15, while "15-А" leaves number null and keeps
		// only the text.
		exam.setNumberSt(numberField.getText());
		if (SUtil.isPositiveInteger(exam.getNumberSt())) {
			int n = Integer.parseInt(exam.getNumberSt());
			exam.setNumber(n);
		} else {
			exam.setNumber(null);
		}
		// The recommendation list selection is stored through TreatmentSelector.encodeSelection,
		// the counterpart of the applySelection() call used when loading.
		exam.setResultRecomend(TreatmentSelector.encodeSelection(recommendationList));
		// Age is recomputed from the examination on every save, so a change in dates or person
		// data is picked up without a separate step.
		exam.setAge(ExaminationUtils2.getExamineeAge(exam));
		// Index -1 means no reason is selected. In that case the stored reason is reset to null,
		// which fillFieldsFromExamination() shows again as no selection.
		if (nonCompleteCombo.getSelectedIndex() != -1) {
			exam.setNonComplete(nonCompleteCombo.getSelectedIndex());
		} else {
			exam.setNonComplete(null);
		}
		// startedExam follows the current result dates (see hasStartedResults()). Clearing the
		// last result date with the clear buttons therefore turns it off at the next save.
		exam.setStartedExam(hasStartedResults(exam));
		
		/*
		 * Сохраняем в БД.
		 */
		ExaminationDao.saveExamination(exam);
		
		/*
		 * Если номер уже занят, берем следующий номер и сохраняем еще раз.
		 */
		if (ExaminationDao.isNumberTakenByExam(exam)) {
			// Reached when isNumberTakenByExam(exam) reports true after the first write. The
			// number is replaced by nextExaminationNumber() and parsed the same way as above, so
			// number and numberSt agree, and the examination is written a second time.
			exam.setNumberSt(ExaminationDao.nextExaminationNumber());
			if (SUtil.isPositiveInteger(exam.getNumberSt())) {
				int n = Integer.parseInt(exam.getNumberSt());
				exam.setNumber(n);
			} else {
				exam.setNumber(null);
			}
			
			ExaminationDao.saveExamination(exam);
		}
		
		// Cleared only after the writes, so an exception from ExaminationDao leaves the panel
		// dirty and the save button enabled.
		dirty = false;
		saveButton.setEnabled(false);
		return true;
	}

	/**
	 * True when at least one specialist or study row has a result date; a null examination or
	 * empty lists give false. The break leaves only the loop it is in, so after a specialist
	 * result is found the study loop still runs without changing the answer.
	 */
	private static boolean hasStartedResults(final Examination exam) {
		if (exam == null) return false;
		boolean ret = false;
		for (PersonSpec specItem : exam.getListPersonSpec()) {
			if (specItem.getDateResult() != null) {
				ret = true;
				break;
			}
		}
		for (PersonStudy studyItem : exam.getListPersonStudy()) {
			if (studyItem.getDateResult() != null) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Called before printing. It settles a taken number first, then saves a dirty form that
	 * validates; a dirty form that fails validation blocks printing with a message. A clean form
	 * returns true without validation.
	 */
	public boolean canPrint() {
		fillDefaultNumber();
		if (dirty) {
			if (validationError() == null) {
				save();
			} else {
				SUtil.Msgbox(frame, "Печать невозможна: "+validationError());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Pre-fills the committee chairman with the current user's short name, but only when the field
	 * is empty and the user's level is CHAIRMAN; existing text is never overwritten. It runs when
	 * the conclusion date field gains focus or when a date is set from its calendar.
	 */
	private void fillDefaultProfDoctor() {
		if (profPathologyField.getText().isEmpty()) {
			CurrentClient client = CurrentClient.getInstance();
			if (client.getClient().getLevel().equals(UserRole.CHAIRMAN)) {
				profPathologyField.setText(ExaminationUtils2.getClientShortName(client.getClient()));
			}
		}
	}
	
	/**
	 * Shows the contraindication factor row only for index 1 (temporary) and 2 (permanent), and
	 * fills its label with the matching factor text from ExaminationUtils2. Indexes 0, 3 and -1
	 * hide the row without reading exam. The combo's action listener calls this on each selection
	 * change, and load() calls it once more at its end.
	 */
	private void updateResultFields() {
		if (resultTypeCombo.getSelectedIndex() == 1 || resultTypeCombo.getSelectedIndex() == 2) {
			factorsWorksLabel.setVisible(true);
			factorsDisplayLabel.setVisible(true);
			editFactorsButton.setVisible(true);
			if (resultTypeCombo.getSelectedIndex() == 1) {
				factorsDisplayLabel.setText(ExaminationUtils2.getTempDisabilityFactors(exam));
			} else if (resultTypeCombo.getSelectedIndex() == 2) {
				factorsDisplayLabel.setText(ExaminationUtils2.getPermanentDisabilityFactors(exam));
			}
		} else {
			factorsWorksLabel.setVisible(false);
			factorsDisplayLabel.setVisible(false);
			editFactorsButton.setVisible(false);
		}
	}

	/**
	 * Enables each table's edit, clear or delete buttons only while that table has a selected row.
	 * All three tables are checked on any selection change in any of them, and again after the
	 * table fill in load().
	 */
	private void updateTableButtons() {
		if (specialistTable.getSelectedRow() == -1) {
			editSpecialistButton.setEnabled(false);
			clearSpecialistButton.setEnabled(false);
		} else {
			editSpecialistButton.setEnabled(true);
			clearSpecialistButton.setEnabled(true);
		}
		if (studyTable.getSelectedRow() == -1) {
			editStudyButton.setEnabled(false);
			clearStudyButton.setEnabled(false);
		} else {
			editStudyButton.setEnabled(true);
			clearStudyButton.setEnabled(true);
		}
		if (serviceTable.getSelectedRow() == -1) {
			deleteServiceButton.setEnabled(false);
			return;
		}
		deleteServiceButton.setEnabled(true);
	}

	/**
	 * Fills the form from exam: the managed fields through the manager, the non-complete reason by
	 * its stored index (null selects nothing), the person, header and factors panels from
	 * ExaminationUtils2, and the recommendation selection. It touches neither the tables nor
	 * dirty; LoadTask.load() handles both right after calling it.
	 */
	private void fillFieldsFromExamination() {
		manager.fillFieldsFromEntity(exam);
		if (exam.getNonComplete() != null) {
			nonCompleteCombo.setSelectedIndex(exam.getNonComplete());
		} else {
			nonCompleteCombo.setSelectedIndex(-1);
		}
		personPanel.setText(ExaminationUtils2.getPersonCardHtml(exam.getPerson()));
		headerPanel.setText(ExaminationUtils2.getExaminationHeaderHtml(exam));
		factorsPanel.setText(ExaminationUtils2.getFactorsTableHtml(exam));
		TreatmentSelector.applySelection(recommendationList, exam.getResultRecomend());
	}
	
	/**
	 * Builds and lays out every component with GridBagLayout and wires button and field listeners,
	 * but loads no data. In the main grid, row 0 holds the worker and factor headings, rows 1 and
	 * 2 hold the person, header and factors panels with the passport and direction edit buttons,
	 * and the two-tab pane fills from row 8 down.
	 */
	private void initComponents() {

		popupCopy = new ru.medsoftpro.util.PopupCopy();
		workerLabel = new javax.swing.JLabel();
		factorsLabel = new javax.swing.JLabel();
		tabs = new javax.swing.JTabbedPane();
		medicalPanel = new javax.swing.JPanel();
		examPanel = new javax.swing.JPanel();
		numberField = new javax.swing.JTextField();
		numberLabel = new javax.swing.JLabel();
		examStartDateLabel = new javax.swing.JLabel();
		dateIssuedField = new ru.medsoftpro.util.SDataTextField();
		dateIssuedCalendarButton = new javax.swing.JButton();
		changeNumberLink = new ru.medsoftpro.util.JHyperlinkButton();
		spacerPanel0 = new javax.swing.JPanel();
		recountLink = new ru.medsoftpro.util.JHyperlinkButton();
		editSpecialistButton = new javax.swing.JButton();
		specialistTable = new ru.medsoftpro.util.table.PanelWithTable();
		serviceLabel = new javax.swing.JLabel();
		studiesLabel = new javax.swing.JLabel();
		studyTable = new ru.medsoftpro.util.table.PanelWithTable();
		editStudyButton = new javax.swing.JButton();
		clearStudyButton = new javax.swing.JButton();
		clearSpecialistButton = new javax.swing.JButton();
		hintLabel = new javax.swing.JLabel();
		contraindicationsButton = new javax.swing.JButton();
		serviceTable = new ru.medsoftpro.util.table.PanelWithTable();
		specialistsLabel = new javax.swing.JLabel();
		addServiceButton = new javax.swing.JButton();
		deleteServiceButton = new javax.swing.JButton();
		conclusionPanel = new javax.swing.JPanel();
		incompleteReasonLabel = new javax.swing.JLabel();
		separator = new javax.swing.JSeparator();
		recommendationsPanel = new javax.swing.JPanel();
		generalRecommendationsLabel = new javax.swing.JLabel();
		rehabilitationScroll = new javax.swing.JScrollPane();
		rehabilitationArea = new javax.swing.JTextArea();
		recommendationScroll = new javax.swing.JScrollPane();
		recommendationList = new javax.swing.JList<String>();
		clearRecommendationsButton = new javax.swing.JButton();
		recommendationsLabel = new javax.swing.JLabel();
		multiSelectHintLabel = new javax.swing.JLabel();
		nextExamPanel = new javax.swing.JPanel();
		nextExamLabel = new javax.swing.JLabel();
		nextExamDateField = new ru.medsoftpro.util.SDataTextField();
		nextExamCalendarButton = new javax.swing.JButton();
		dateGivePanel = new javax.swing.JPanel();
		conclusionDateLabel = new javax.swing.JLabel();
		dateGiveField = new ru.medsoftpro.util.SDataTextField();
		dateGiveCalendarButton = new javax.swing.JButton();
		factorsHeaderPanel = new javax.swing.JPanel();
		factorsWorksLabel = new javax.swing.JLabel();
		editFactorsButton = new javax.swing.JButton();
		factorsDisplayLabel = new javax.swing.JLabel();
		profPathologyPanel = new javax.swing.JPanel();
		profPathologyField = new javax.swing.JTextField();
		chairmanLabel = new javax.swing.JLabel();
		disabilityPanel = new javax.swing.JPanel();
		dispensaryGroupLabel = new javax.swing.JLabel();
		healthGroupCombo = new javax.swing.JComboBox<String>();
		persistentDisabilityCheck = new javax.swing.JCheckBox();
		contraindicationsPanel = new javax.swing.JPanel();
		contraindicationsLabel = new javax.swing.JLabel();
		resultTypeCombo = new javax.swing.JComboBox<String>();
		spacerPanel1 = new javax.swing.JPanel();
		spacerPanel3 = new javax.swing.JPanel();
		spacerPanel4 = new javax.swing.JPanel();
		spacerPanel5 = new javax.swing.JPanel();
		spacerPanel6 = new javax.swing.JPanel();
		spacerPanel7 = new javax.swing.JPanel();
		spacerPanel2 = new javax.swing.JPanel();
		editRecommendationButton = new javax.swing.JButton();
		nonCompleteCombo = new javax.swing.JComboBox<String>();
		spacerPanel8 = new javax.swing.JPanel();
		clearNonCompleteButton = new javax.swing.JButton();
		editDirectionButton = new javax.swing.JButton();
		editPassportButton = new javax.swing.JButton();
		personPanel = new ru.medsoftpro.util.LblScrollPanel();
		factorsPanel = new ru.medsoftpro.util.LblScrollPanel();
		headerPanel = new ru.medsoftpro.util.LblScrollPanel();

		setMinimumSize(new java.awt.Dimension(1000, 670));
		setPreferredSize(new java.awt.Dimension(1000, 670));
		setLayout(new java.awt.GridBagLayout());

		workerLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		workerLabel.setText("Работник");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		add(workerLabel, gridBagConstraints);

		factorsLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		factorsLabel.setText("Факторы");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.ipadx = 27;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
		add(factorsLabel, gridBagConstraints);

		tabs.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		tabs.setMinimumSize(new java.awt.Dimension(948, 500));
		tabs.setPreferredSize(new java.awt.Dimension(1702, 500));

		medicalPanel.setLayout(new java.awt.GridBagLayout());

		examPanel.setLayout(new java.awt.GridBagLayout());

		numberField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		numberField.setName("NUMBER_ST"); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 84;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		examPanel.add(numberField, gridBagConstraints);

		numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		numberLabel.setText("Номер медосмотра");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		examPanel.add(numberLabel, gridBagConstraints);

		examStartDateLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		examStartDateLabel.setText("Дата начала медосмотра");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 0);
		examPanel.add(examStartDateLabel, gridBagConstraints);

		dateIssuedField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		dateIssuedField.setMinimumSize(new java.awt.Dimension(110, 21));
		dateIssuedField.setName("DATE_ISSUED"); // NOI18N
		dateIssuedField.setPreferredSize(new java.awt.Dimension(110, 21));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = -26;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		examPanel.add(dateIssuedField, gridBagConstraints);

		// Marks the form dirty and refreshes the button states only when the calendar helper
		// returns true; when it returns false, nothing on the form changes.
		dateIssuedCalendarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
		dateIssuedCalendarButton.setMinimumSize(new java.awt.Dimension(25, 25));
		dateIssuedCalendarButton.setName("BTN_DATE_CREATE"); // NOI18N
		dateIssuedCalendarButton.setPreferredSize(new java.awt.Dimension(23, 23));
		dateIssuedCalendarButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (SOptionPane.setDateFromCalendarInField(frame, dateIssuedField)) {
					markDirty();
					updateButtonStates();
				}
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(-1, 0, 0, 0);
		examPanel.add(dateIssuedCalendarButton, gridBagConstraints);

		changeNumberLink.setText("Изменить");
		changeNumberLink.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		examPanel.add(changeNumberLink, gridBagConstraints);

		// spacerPanel0 in column 8 has weightx 1.0 and takes the spare width, which keeps the
		// number, date and links packed to the left of examPanel.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		examPanel.add(spacerPanel0, gridBagConstraints);

		recountLink.setText("Перерассчитать специалистов и исследования");
		recountLink.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
		examPanel.add(recountLink, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 8;
		gridBagConstraints.ipadx = 400;
		gridBagConstraints.ipady = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
		medicalPanel.add(examPanel, gridBagConstraints);

		// On the medical tab, the specialist table (rows 3 and 4) and the service table (rows 7
		// and 8) sit in columns 0 to 2 with their buttons in column 3. The study table sits in
		// columns 5 and 6 with its buttons in column 7.
		editSpecialistButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png"))); // NOI18N
		editSpecialistButton.setToolTipText("Редактировать результат осмотра");
		editSpecialistButton.setMinimumSize(new java.awt.Dimension(40, 31));
		editSpecialistButton.setPreferredSize(new java.awt.Dimension(40, 31));
		editSpecialistButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionEditSpecialist(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		medicalPanel.add(editSpecialistButton, gridBagConstraints);

		// The specialist, study and service tables all have weightx and weighty 1.0, so spare
		// space goes to the tables and not to the button columns.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 300;
		gridBagConstraints.ipady = 400;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(1, 5, 5, 0);
		medicalPanel.add(specialistTable, gridBagConstraints);

		serviceLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		serviceLabel.setText("Дополнительные услуги");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.ipadx = 76;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
		medicalPanel.add(serviceLabel, gridBagConstraints);

		studiesLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		studiesLabel.setText("Обследования");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 119;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		medicalPanel.add(studiesLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 7;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 497;
		gridBagConstraints.ipady = 293;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(1, 10, 5, 0);
		medicalPanel.add(studyTable, gridBagConstraints);

		editStudyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png"))); // NOI18N
		editStudyButton.setToolTipText("Редактировать результат обследования");
		editStudyButton.setMinimumSize(new java.awt.Dimension(40, 31));
		editStudyButton.setPreferredSize(new java.awt.Dimension(40, 31));
		editStudyButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionEditStudy(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		medicalPanel.add(editStudyButton, gridBagConstraints);

		clearStudyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_22.png"))); // NOI18N
		clearStudyButton.setToolTipText("Очистить результат обследования");
		clearStudyButton.setMinimumSize(new java.awt.Dimension(40, 31));
		clearStudyButton.setPreferredSize(new java.awt.Dimension(40, 31));
		clearStudyButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionClearStudy(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		medicalPanel.add(clearStudyButton, gridBagConstraints);

		clearSpecialistButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_22.png"))); // NOI18N
		clearSpecialistButton.setToolTipText("Очистить результат осмотра");
		clearSpecialistButton.setMinimumSize(new java.awt.Dimension(40, 31));
		clearSpecialistButton.setPreferredSize(new java.awt.Dimension(40, 31));
		clearSpecialistButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionClearSpecialist(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		medicalPanel.add(clearSpecialistButton, gridBagConstraints);

		hintLabel.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
		hintLabel.setForeground(new java.awt.Color(1, 86, 86));
		hintLabel.setText("Цветом выделены обязательные осмотры и обследования");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 3, 10);
		medicalPanel.add(hintLabel, gridBagConstraints);

		contraindicationsButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		contraindicationsButton.setForeground(new java.awt.Color(204, 0, 0));
		contraindicationsButton.setText("Список дополнительных противопоказаний");
		contraindicationsButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionContraindicationsList(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
		medicalPanel.add(contraindicationsButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 300;
		gridBagConstraints.ipady = 293;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(1, 5, 5, 0);
		medicalPanel.add(serviceTable, gridBagConstraints);

		specialistsLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		specialistsLabel.setText("Специалисты");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 76;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
		medicalPanel.add(specialistsLabel, gridBagConstraints);

		addServiceButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/add_22.png"))); // NOI18N
		addServiceButton.setToolTipText("Редактировать результат осмотра");
		addServiceButton.setMinimumSize(new java.awt.Dimension(40, 31));
		addServiceButton.setPreferredSize(new java.awt.Dimension(40, 31));
		addServiceButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionAddService(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		medicalPanel.add(addServiceButton, gridBagConstraints);

		deleteServiceButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/delete22.png"))); // NOI18N
		deleteServiceButton.setToolTipText("Очистить результат осмотра");
		deleteServiceButton.setMinimumSize(new java.awt.Dimension(40, 31));
		deleteServiceButton.setPreferredSize(new java.awt.Dimension(40, 31));
		deleteServiceButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionDeleteService(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		medicalPanel.add(deleteServiceButton, gridBagConstraints);

		// Tab index 0 is the medical tab; setExamination() selects it on every load.
		tabs.addTab("Медицинский осмотр", medicalPanel);

		conclusionPanel.setLayout(new java.awt.GridBagLayout());

		incompleteReasonLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		incompleteReasonLabel.setText("Причина, если медосмотр не завершен");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 10);
		conclusionPanel.add(incompleteReasonLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 709;
		gridBagConstraints.ipady = 9;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(15, 5, 0, 5);
		conclusionPanel.add(separator, gridBagConstraints);

		recommendationsPanel.setMinimumSize(new java.awt.Dimension(900, 402));
		recommendationsPanel.setPreferredSize(new java.awt.Dimension(900, 659));
		recommendationsPanel.setLayout(new java.awt.GridBagLayout());

		generalRecommendationsLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		generalRecommendationsLabel.setText("Общие рекомендации");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.ipadx = 24;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		recommendationsPanel.add(generalRecommendationsLabel, gridBagConstraints);

		rehabilitationScroll.setMinimumSize(new java.awt.Dimension(223, 100));
		rehabilitationScroll.setPreferredSize(new java.awt.Dimension(223, 100));

		rehabilitationArea.setColumns(20);
		rehabilitationArea.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		rehabilitationArea.setLineWrap(true);
		rehabilitationArea.setRows(5);
		rehabilitationArea.setComponentPopupMenu(popupCopy);
		rehabilitationArea.setMinimumSize(new java.awt.Dimension(204, 140));
		rehabilitationArea.setName("REABILITATION"); // NOI18N
		rehabilitationArea.setPreferredSize(new java.awt.Dimension(204, 140));
		rehabilitationScroll.setViewportView(rehabilitationArea);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipady = -200;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.4;
		gridBagConstraints.insets = new java.awt.Insets(1, 10, 0, 0);
		recommendationsPanel.add(rehabilitationScroll, gridBagConstraints);

		recommendationScroll.setMinimumSize(new java.awt.Dimension(140, 140));
		recommendationScroll.setPreferredSize(new java.awt.Dimension(140, 140));

		recommendationList.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		// The list starts with these eight recommendation phrases, and the constructor applies
		// TreatmentSelector.bindModel() to it afterwards. No selection mode is set here, so unless
		// bindModel changes it, the JList default allows multiple intervals, which matches the
		// Ctrl and Shift hint below.
		recommendationList.setModel(new javax.swing.AbstractListModel<String>() {
			private String[] strings = {
				"имеется подозрение на профзаболевание",
				"нуждается в обследовании в центре профпатологии",
				"нуждается в амбулаторном обследовании и лечении",
				"нуждается в стационарном обследовании и лечении",
				"нуждается в санаторно-курортном лечении",
				"нуждается в в лечебно-профилактическом питании",
				"нуждается в в диспансерном наблюдении",
				"нуждается в в направлении на медико-социальную экспертизу"
			};
			@Override
			public int getSize() { return strings.length; }
			@Override
			public String getElementAt(int i) { return strings[i]; }
		});
		// Any selection change calls markDirty(), whether the user, the clear button or code made
		// it.
		recommendationList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			@Override
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				actionRecommendationListValueChange(evt);
			}
		});
		recommendationScroll.setViewportView(recommendationList);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 160;
		gridBagConstraints.ipady = -45;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.4;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		recommendationsPanel.add(recommendationScroll, gridBagConstraints);

		clearRecommendationsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_22.png"))); // NOI18N
		clearRecommendationsButton.setToolTipText("Очистить");
		clearRecommendationsButton.setMinimumSize(new java.awt.Dimension(31, 31));
		clearRecommendationsButton.setPreferredSize(new java.awt.Dimension(31, 31));
		clearRecommendationsButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionClearRecommendations(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		recommendationsPanel.add(clearRecommendationsButton, gridBagConstraints);

		recommendationsLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		recommendationsLabel.setText("Рекомендации");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.ipadx = 67;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		recommendationsPanel.add(recommendationsLabel, gridBagConstraints);

		multiSelectHintLabel.setText("<html>*Для множественного выбора удерживайте <b>Ctrl</b> или <b>Shift</b></html>");
		multiSelectHintLabel.setMinimumSize(new java.awt.Dimension(299, 14));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		recommendationsPanel.add(multiSelectHintLabel, gridBagConstraints);

		// Shown or hidden per examination by setExamination() from the PRINT_NEXT_DATE_EXAM
		// setting. Its calendar button marks the form dirty when a date is set.
		nextExamPanel.setMinimumSize(new java.awt.Dimension(400, 22));
		nextExamPanel.setPreferredSize(new java.awt.Dimension(400, 22));
		nextExamPanel.setLayout(new java.awt.GridBagLayout());

		nextExamLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		nextExamLabel.setText("Очередной периодический медицинский осмотр");
		nextExamLabel.setMinimumSize(new java.awt.Dimension(290, 21));
		nextExamLabel.setPreferredSize(new java.awt.Dimension(290, 21));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		nextExamPanel.add(nextExamLabel, gridBagConstraints);

		nextExamDateField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		nextExamDateField.setMinimumSize(new java.awt.Dimension(85, 21));
		nextExamDateField.setName("DATE_NEXT_EXAM"); // NOI18N
		nextExamDateField.setPreferredSize(new java.awt.Dimension(85, 21));
		nextExamDateField.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusGained(java.awt.event.FocusEvent evt) {
			}
			@Override
			public void focusLost(java.awt.event.FocusEvent evt) {
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		nextExamPanel.add(nextExamDateField, gridBagConstraints);

		nextExamCalendarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
		nextExamCalendarButton.setMinimumSize(new java.awt.Dimension(23, 23));
		nextExamCalendarButton.setName("BTN_DATE_CREATE"); // NOI18N
		nextExamCalendarButton.setPreferredSize(new java.awt.Dimension(23, 23));
		nextExamCalendarButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (SOptionPane.setDateFromCalendarInField(frame, nextExamDateField)) {
					markDirty();
				}
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		nextExamPanel.add(nextExamCalendarButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		recommendationsPanel.add(nextExamPanel, gridBagConstraints);

		dateGivePanel.setMinimumSize(new java.awt.Dimension(262, 22));
		dateGivePanel.setPreferredSize(new java.awt.Dimension(262, 22));
		dateGivePanel.setLayout(new java.awt.GridBagLayout());

		conclusionDateLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		conclusionDateLabel.setText("Дата выдачи заключения");
		conclusionDateLabel.setMinimumSize(new java.awt.Dimension(150, 21));
		conclusionDateLabel.setPreferredSize(new java.awt.Dimension(150, 21));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		dateGivePanel.add(conclusionDateLabel, gridBagConstraints);

		dateGiveField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		dateGiveField.setMinimumSize(new java.awt.Dimension(85, 21));
		dateGiveField.setName("DATE_GIVE"); // NOI18N
		dateGiveField.setPreferredSize(new java.awt.Dimension(85, 21));
		// Gaining focus pre-fills the chairman through fillDefaultProfDoctor(). Losing focus calls
		// updateButtonStates() again, because a conclusion date typed by hand changes whether the
		// non-complete reason may be edited.
		dateGiveField.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusGained(java.awt.event.FocusEvent evt) {
				fillDefaultProfDoctor();
			}
			@Override
			public void focusLost(java.awt.event.FocusEvent evt) {
				updateButtonStates();
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		dateGivePanel.add(dateGiveField, gridBagConstraints);

		dateGiveCalendarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
		dateGiveCalendarButton.setMinimumSize(new java.awt.Dimension(23, 23));
		dateGiveCalendarButton.setName("BTN_DATE_CREATE"); // NOI18N
		dateGiveCalendarButton.setPreferredSize(new java.awt.Dimension(23, 23));
		// A calendar pick does the same work as typing a date and adds the dirty mark: the form is
		// marked dirty, the chairman default is applied and the non-complete controls are
		// re-evaluated, in that order.
		dateGiveCalendarButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (SOptionPane.setDateFromCalendarInField(frame, dateGiveField)) {
					markDirty();
					fillDefaultProfDoctor();
					updateButtonStates();
				}
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		dateGivePanel.add(dateGiveCalendarButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		recommendationsPanel.add(dateGivePanel, gridBagConstraints);

		factorsHeaderPanel.setMinimumSize(new java.awt.Dimension(750, 23));
		factorsHeaderPanel.setPreferredSize(new java.awt.Dimension(750, 23));
		factorsHeaderPanel.setLayout(new java.awt.GridBagLayout());

		factorsWorksLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		factorsWorksLabel.setText("Факторы и виды работ, к которым имеются противопоказания");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 10);
		factorsHeaderPanel.add(factorsWorksLabel, gridBagConstraints);

		editFactorsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit_16.png"))); // NOI18N
		editFactorsButton.setMaximumSize(new java.awt.Dimension(23, 23));
		editFactorsButton.setMinimumSize(new java.awt.Dimension(23, 23));
		editFactorsButton.setPreferredSize(new java.awt.Dimension(23, 23));
		// This button is visible only when updateResultFields() shows the factor row, that is, for
		// a temporary or permanent finding. actionEditFactors() chooses the dialog by the same
		// index.
		editFactorsButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionEditFactors(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		factorsHeaderPanel.add(editFactorsButton, gridBagConstraints);

		// An opaque label with a white background and a grey line border, so it looks like a text
		// field. Its text is set only by updateResultFields().
		factorsDisplayLabel.setBackground(new java.awt.Color(255, 255, 255));
		factorsDisplayLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		factorsDisplayLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)),
				javax.swing.BorderFactory.createEmptyBorder(1, 2, 1, 2)));
		factorsDisplayLabel.setMaximumSize(new java.awt.Dimension(120, 22));
		factorsDisplayLabel.setMinimumSize(new java.awt.Dimension(120, 22));
		factorsDisplayLabel.setOpaque(true);
		factorsDisplayLabel.setPreferredSize(new java.awt.Dimension(120, 22));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		factorsHeaderPanel.add(factorsDisplayLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		recommendationsPanel.add(factorsHeaderPanel, gridBagConstraints);

		profPathologyPanel.setLayout(new java.awt.GridBagLayout());

		// Committee chairman name. validationError() requires it once a conclusion date exists,
		// and fillDefaultProfDoctor() pre-fills it for CHAIRMAN users.
		profPathologyField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		profPathologyField.setComponentPopupMenu(popupCopy);
		profPathologyField.setName("PROFPATOLOG"); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 404;
		gridBagConstraints.ipady = -1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		profPathologyPanel.add(profPathologyField, gridBagConstraints);

		chairmanLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		chairmanLabel.setText("Председатель ВК");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 11;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		profPathologyPanel.add(chairmanLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 15;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		recommendationsPanel.add(profPathologyPanel, gridBagConstraints);

		disabilityPanel.setLayout(new java.awt.GridBagLayout());

		dispensaryGroupLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		dispensaryGroupLabel.setText("Диспансерная группа");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
		disabilityPanel.add(dispensaryGroupLabel, gridBagConstraints);

		// These designer items are replaced in the constructor by the health-group strings from
		// ExaminationUtils2.
		healthGroupCombo.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		healthGroupCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "группа I",
				"группа II", "группа III", "группа IV", "группа V" }));
		healthGroupCombo.setName("HELTH_GROUP"); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 40;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		disabilityPanel.add(healthGroupCombo, gridBagConstraints);

		persistentDisabilityCheck.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		persistentDisabilityCheck.setText("Имеется стойкая степень утраты трудоспособности");
		persistentDisabilityCheck.setName("PERSISTENT_DISABILITY"); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
		disabilityPanel.add(persistentDisabilityCheck, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		recommendationsPanel.add(disabilityPanel, gridBagConstraints);

		contraindicationsPanel.setLayout(new java.awt.GridBagLayout());

		contraindicationsLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		contraindicationsLabel.setText("Медицинские противопоказания");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 14;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		contraindicationsPanel.add(contraindicationsLabel, gridBagConstraints);

		resultTypeCombo.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		resultTypeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "не выявлены",
				"выявлены (временно профнепригоден)", "выявлены (постоянно профнепригоден)",
				"заключение не дано" }));
		resultTypeCombo.setName("EXAM_RESULT"); // NOI18N
		// The constructor's removeAllItems() and addItem() calls can fire this listener while exam
		// is still null. updateResultFields() only reads exam for index 1 or 2, and the refill
		// first selects index -1 and then 0.
		resultTypeCombo.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				updateResultFields();
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 40;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		contraindicationsPanel.add(resultTypeCombo, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		recommendationsPanel.add(contraindicationsPanel, gridBagConstraints);

		// Empty spacer panels. Those with weighty share the spare height between the groups,
		// spacerPanel7 taking the largest share at 0.5. spacerPanel4 takes spare width, and
		// spacerPanel2 only reserves a fixed 173 by 25 cell.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 0.1;
		recommendationsPanel.add(spacerPanel1, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 0.2;
		recommendationsPanel.add(spacerPanel3, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		recommendationsPanel.add(spacerPanel4, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 0.1;
		recommendationsPanel.add(spacerPanel5, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 0.1;
		recommendationsPanel.add(spacerPanel6, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 15;
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 0.5;
		recommendationsPanel.add(spacerPanel7, gridBagConstraints);

		spacerPanel2.setMinimumSize(new java.awt.Dimension(173, 25));
		spacerPanel2.setPreferredSize(new java.awt.Dimension(173, 25));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.ipadx = 7;
		recommendationsPanel.add(spacerPanel2, gridBagConstraints);

		editRecommendationButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png"))); // NOI18N
		editRecommendationButton.setMinimumSize(new java.awt.Dimension(31, 31));
		editRecommendationButton.setPreferredSize(new java.awt.Dimension(31, 31));
		editRecommendationButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionEditRecommendation(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
		recommendationsPanel.add(editRecommendationButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
		conclusionPanel.add(recommendationsPanel, gridBagConstraints);

		// The four designer items are placeholders. The constructor replaces them with the seven
		// reasons whose index order save() stores.
		nonCompleteCombo.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		nonCompleteCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		nonCompleteCombo.setMinimumSize(new java.awt.Dimension(250, 21));
		nonCompleteCombo.setName(""); // NOI18N
		nonCompleteCombo.setPreferredSize(new java.awt.Dimension(250, 21));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = -300;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		conclusionPanel.add(nonCompleteCombo, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 30;
		gridBagConstraints.weightx = 0.2;
		conclusionPanel.add(spacerPanel8, gridBagConstraints);

		clearNonCompleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_16.png"))); // NOI18N
		clearNonCompleteButton.setMinimumSize(new java.awt.Dimension(25, 23));
		clearNonCompleteButton.setPreferredSize(new java.awt.Dimension(25, 23));
		clearNonCompleteButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionClearNonComplete(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(4, 1, 0, 0);
		conclusionPanel.add(clearNonCompleteButton, gridBagConstraints);

		tabs.addTab("Заключение", conclusionPanel);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.gridheight = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		add(tabs, gridBagConstraints);

		editDirectionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png"))); // NOI18N
		editDirectionButton.setToolTipText("Редактировать направление");
		editDirectionButton.setMinimumSize(new java.awt.Dimension(31, 31));
		editDirectionButton.setPreferredSize(new java.awt.Dimension(31, 31));
		editDirectionButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionEditDirection(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		add(editDirectionButton, gridBagConstraints);

		editPassportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png"))); // NOI18N
		editPassportButton.setToolTipText("Редактировать паспортные данные");
		editPassportButton.setMinimumSize(new java.awt.Dimension(31, 31));
		editPassportButton.setPreferredSize(new java.awt.Dimension(31, 31));
		editPassportButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionEditPassport(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		add(editPassportButton, gridBagConstraints);

		// personPanel and headerPanel share column 0 (rows 1 and 2) with weightx 0.3, while
		// factorsPanel spans both rows at weightx 1.0, so most of the spare width goes to the
		// factors panel.
		personPanel.setPreferredSize(new java.awt.Dimension(23, 24));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 250;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.3;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(1, 5, 0, 0);
		add(personPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 617;
		gridBagConstraints.ipady = 100;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.15;
		gridBagConstraints.insets = new java.awt.Insets(1, 7, 0, 0);
		add(factorsPanel, gridBagConstraints);

		headerPanel.setPreferredSize(new java.awt.Dimension(23, 24));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 250;
		gridBagConstraints.ipady = 20;
		gridBagConstraints.weightx = 0.3;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 0);
		add(headerPanel, gridBagConstraints);
	}

	/**
	 * Adds the services picked in AdditionalServicesDialog that the examination does not have yet.
	 * A service counts as present when equals() matches the service of an existing PersonService,
	 * so picking one that is already listed adds nothing. Each new PersonService is written at
	 * once and appended to both the examination list and the table. The examination is then
	 * written once, even when nothing new was added, and the panel is not marked dirty.
	 */
	private void actionAddService(java.awt.event.ActionEvent evt) {
		AdditionalServicesDialog dialog = new AdditionalServicesDialog(frame);
		dialog.setVisible(true);
		if (dialog.accepted) {
			for (AdditionalService selectItem : dialog.selectedServices) {
				boolean exists = false;
				for (PersonService puItem : exam.getListPersonService()) {
					if (puItem.getService().equals(selectItem)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					PersonService personService = new PersonService();
					personService.setExamination(exam);
					personService.setService(selectItem);
					personService.setServiceName(selectItem.getServiceName());
					// A null default-include flag on the service counts as false, so
					// includePayment always ends up a non-null Boolean.
					if (personService.getService().getDefaultInclude() != null && personService.getService().getDefaultInclude()) {
						personService.setIncludePayment(Boolean.TRUE);
					} else {
						personService.setIncludePayment(Boolean.FALSE);
					}
					// The cost is copied from the service when the row is added; this code does
					// not carry a later price change of the service over to the row.
					personService.setCost(personService.getService().getCost());
					ExaminationDao.saveOrUpdateEntity(personService);
					exam.getListPersonService().add(personService);
					serviceTable.insertToTable(personService);
				}
			}
			ExaminationDao.saveExamination(exam);
		}	
	}

	/**
	 * Deletes the selected service row after confirmation; only answer 1 goes ahead. The order is:
	 * delete the PersonService entity, remove it from exam's list, write the examination, then
	 * drop the row from the table. Like adding, this writes at once and does not mark the panel
	 * dirty.
	 */
	private void actionDeleteService(java.awt.event.ActionEvent evt) {
		if (serviceTable.getSelectedRow() != -1) {
			int answer = SUtil.MsgboxQuestion(frame,
					"Услуга будет удалена. продолжать?", new String[] {"Да", "Отмена"});
			if (answer == 1) {
				PersonService personService = (PersonService) serviceTable.getSelectedTableRow();
				ExaminationDao.deleteEntity(personService);
				exam.getListPersonService().remove(personService);
				ExaminationDao.saveExamination(exam);
				serviceTable.deleteFromTable(personService);
			}
		}
	}

	/**
	 * Opens ContraindicationsDialog filled from the current examination; nothing is saved or
	 * marked dirty when it closes.
	 */
	private void actionContraindicationsList(java.awt.event.ActionEvent evt) {
		ContraindicationsDialog dialog = new ContraindicationsDialog(frame);
		dialog.fillList(exam);
		dialog.setVisible(true);
	}

	/**
	 * Edits the result of the selected specialist row, and READER is refused. The row's entity is
	 * looked up again by id, and the client is refreshed through ExaminationDao before the
	 * speciality check. A SPECIALIST may edit only a row whose specialist has the same speciality
	 * name as the client. The check is skipped when the row has no specialist or the client has no
	 * speciality, and it refuses when the row's specialist has no speciality.
	 */
	private void actionEditSpecialist(java.awt.event.ActionEvent evt) {
		if (specialistTable.getSelectedRow() != -1) {
			Client client = CurrentClient.getInstance().getClient();
			if (client.getLevel().equals(UserRole.READER)) {
				SUtil.Msgbox(frame, "Запрещено для данного уровня доступа!");
				return;
			}
			PersonSpec personSpec = ExaminationDao.findPersonSpecById(specialistTable.getSelectedTableRow().getId());
			ExaminationDao.refreshEntity(client);
			if (client.getLevel().equals(UserRole.SPECIALIST)) {
				if (personSpec.getSpecialist() != null && client.getSpecOperator() != null) {
					if (personSpec.getSpecialist().getSpecOperator() == null || !client.getSpecOperator().getSpecName().
							equals(personSpec.getSpecialist().getSpecOperator().getSpecName())) {
						SUtil.Msgbox(frame, "Невозможно для данной специальности");
						return;
					}
				}
			}
			
			DiagnosisDialog dialog = new DiagnosisDialog(frame);
			dialog.setPersonSpec(personSpec);
			dialog.setVisible(true);

			// DiagnosisDialog receives the PersonSpec, and this method does not write it itself.
			// When the dialog reports saved, the table row is replaced with a new
			// PersonSpecForTable and the form is marked dirty, since result dates feed startedExam
			// at the next save().
			if (dialog.saved) {
				specialistTable.changeRowInTable(new PersonSpecForTable(personSpec));
				markDirty();
			}
		}
	}

	/**
	 * Clears the selected specialist's result type and result date after the READER and speciality
	 * checks and a confirmation in which only answer 1 goes ahead. The entity is written at once,
	 * but dirty is still marked, because save() is where startedExam is recomputed from the result
	 * dates.
	 */
	private void actionClearSpecialist(java.awt.event.ActionEvent evt) {
		if (specialistTable.getSelectedRow() != -1) {
			Client client = CurrentClient.getInstance().getClient();
			if (client.getLevel().equals(UserRole.READER)) {
				SUtil.Msgbox(frame, "Запрещено для данного уровня доступа!");
				return;
			}
			PersonSpec personSpec = ExaminationDao.findPersonSpecById(specialistTable.getSelectedTableRow().getId());
			if (client.getLevel().equals(UserRole.SPECIALIST)) {
				if (personSpec.getSpecialist() != null && client.getSpecOperator() != null) {
					if (personSpec.getSpecialist().getSpecOperator() == null || !client.getSpecOperator().getSpecName().
							equals(personSpec.getSpecialist().getSpecOperator().getSpecName())) {
						SUtil.Msgbox(frame, "Невозможно для данной специальности");
						return;
					}
				}
			}
			int answer = SUtil.MsgboxQuestion(frame,
					"Результат будет удален. Продолжать?", new String[] {"Да", "Отмена"});
			if (answer == 1) {
				personSpec.setResultType(null);
				personSpec.setDateResult(null);
				ExaminationDao.saveOrUpdateEntity(personSpec);
				specialistTable.changeRowInTable(new PersonSpecForTable(personSpec));
				markDirty();
			}
		}
	}

	/**
	 * Edits the selected study result. The checks follow actionEditSpecialist(), except that the
	 * speciality comes from the study itself (getStudy().getSpecOperator()) and the check is
	 * skipped only when the client has no speciality. PersonStudyDialogHandler opens the dialog.
	 * When it reports saved, the study is written, its row replaced and the form marked dirty.
	 */
	private void actionEditStudy(java.awt.event.ActionEvent evt) {
		if (studyTable.getSelectedRow() != -1) {
			Client client = CurrentClient.getInstance().getClient();
			if (client.getLevel().equals(UserRole.READER)) {
				SUtil.Msgbox(frame, "Запрещено для данного уровня доступа!");
				return;
			}
			PersonStudy personStudy = ExaminationDao.findPersonStudyById(studyTable.getSelectedTableRow().getId());
			ExaminationDao.refreshEntity(client);
			if (client.getLevel().equals(UserRole.SPECIALIST)) {
				if (client.getSpecOperator() != null) {
					if (personStudy.getStudy().getSpecOperator() == null || !client.getSpecOperator().getSpecName().
							equals(personStudy.getStudy().getSpecOperator().getSpecName())) {
						SUtil.Msgbox(frame, "Невозможно для данной специальности");
						return;
					}
				}
			}
			PersonStudyDialogHandler helper = new PersonStudyDialogHandler(frame, personStudy);
			helper.openDialog();

			if (helper.saved) {
				ExaminationDao.saveOrUpdateEntity(personStudy);
				studyTable.changeRowInTable(new PersonStudyForTable(personStudy));
				markDirty();
				ExaminationResults eResult = new ExaminationResults(exam);
				// изменение давления, холестерина или риска пересчитывает сердечно-сосудистый риск
				if (personStudy.getStudyName().trim().equals("измерение артериального давления") ||
						personStudy.getStudyName().trim().equals("холестерин крови") ||
						personStudy.getStudyName().trim().equals("относительный сердечно-сосудистый риск") ||
						personStudy.getStudyName().trim().equals("абсолютный сердечно-сосудистый риск")) {
					// The risk studies are looked up by name among the study table rows; the
					// absolute risk is preferred, and the relative one is used only when the
					// absolute one is absent. If neither exists, the method returns after the
					// edited study has already been written.
					PersonStudy relativeRisk = ExaminationResults.findPersonStudy("относительный сердечно-сосудистый риск", studyTable);
					PersonStudy absoluteRisk = ExaminationResults.findPersonStudy("абсолютный сердечно-сосудистый риск", studyTable);
					PersonStudy examPersonStudy = absoluteRisk != null ? absoluteRisk : relativeRisk;
					// Systolic pressure is the S_PRESSURE field of the pressure study's panel
					// value, and cholesterol is the VALUE field of the cholesterol study's. Both
					// are read through PanelStateStore from the values ExaminationResults finds in
					// exam.
					String systolicPressure = PanelStateStore.getFieldValue("S_PRESSURE", eResult.getResultValue("измерение артериального давления"));
					String cholesterol = PanelStateStore.getFieldValue("VALUE", eResult.getResultValue("холестерин крови"));
					if (examPersonStudy == null) {
						return;
					}
					// Smoking is read from the SMOKE field of the chosen risk study itself. It
					// counts as 1 when the value is present, non-empty and not "не курит" in any
					// letter case: "Не курит" gives 0, "курит" gives 1, and a missing value gives
					// 0.
					String smokingStr = PanelStateStore.getFieldValue("SMOKE", examPersonStudy.getResultValuePanel());
					int smoking = smokingStr != null && !smokingStr.isEmpty() && !smokingStr.toLowerCase().equals("не курит") ? 1 : 0;
					
					// The calculator takes the examined person and the examination's entry date,
					// and returns the risk as text. An empty result leaves the stored risk
					// unchanged. Otherwise a percent sign is appended, so "4" is stored as "4%",
					// and the risk study is written and its row refreshed.
					CardiacRiskCalculator riskCalculator = new CardiacRiskCalculator(eResult.examination.getPerson(), eResult.examination.getDateEnter());
					String resultRisk = riskCalculator.calculateRisk(systolicPressure, cholesterol, smoking);
					if (!resultRisk.isEmpty()) {
						examPersonStudy.setResultValue(resultRisk.isEmpty() ? "" : (resultRisk + "%"));
						ExaminationDao.saveOrUpdateEntity(examPersonStudy);
						studyTable.changeRowInTable(new PersonStudyForTable(examPersonStudy));
					}
				}
			}
		}
	}

	/**
	 * Clears the selected study's result type, value, panel value and result date after the READER
	 * and speciality checks of actionEditStudy() and a confirmation in which only answer 1 goes
	 * ahead. It writes at once and marks the form dirty for the same startedExam reason as
	 * clearing a specialist result.
	 */
	private void actionClearStudy(java.awt.event.ActionEvent evt) {
		if (studyTable.getSelectedRow() != -1) {
			Client client = CurrentClient.getInstance().getClient();
			if (client.getLevel().equals(UserRole.READER)) {
				SUtil.Msgbox(frame, "Запрещено для данного уровня доступа!");
				return;
			}
			PersonStudy personStudy = ExaminationDao.findPersonStudyById(studyTable.getSelectedTableRow().getId());
			if (client.getLevel().equals(UserRole.SPECIALIST)) {
				if (client.getSpecOperator() != null) {
					if (personStudy.getStudy().getSpecOperator() == null || !client.getSpecOperator().getSpecName().
							equals(personStudy.getStudy().getSpecOperator().getSpecName())) {
						SUtil.Msgbox(frame, "Невозможно для данной специальности");
						return;
					}
				}
			}
			int answer = SUtil.MsgboxQuestion(frame,
					"Результат будет удален. Продолжать?", new String[] {"Да", "Отмена"});
			if (answer == 1) {
				personStudy.setResultType(null);
				personStudy.setResultValue(null);
				personStudy.setResultValuePanel(null);
				personStudy.setDateResult(null);
				ExaminationDao.saveOrUpdateEntity(personStudy);
				studyTable.changeRowInTable(new PersonStudyForTable(personStudy));
				markDirty();
			}
		}
	}

	/**
	 * Observer given to LoadTask, which passes it the recounted flag as a Boolean. When the flag
	 * is true, ExaminationBuilder rebuilds the examination's specialists and studies, the
	 * examination is written, the tables are rebuilt and the user is told; when it is false,
	 * nothing happens. The dirty flag is not changed.
	 */
	private class RecountListener implements InterformListener {

		@Override
		public void action(Object o) {
			if ((Boolean) o) {
				new ExaminationBuilder(exam).save();
				ExaminationDao.saveExamination(exam);
				reloadTables();
				SUtil.Msgbox(frame,
						"Произведен перерасчет специалистов и исследований, соответственно полу, возрасту, заявленным факторам и видам работ");
			}
		}
	}

	/**
	 * After a warning in which only answer 1 goes ahead, opens ExaminationDialog on a one-element
	 * list holding this examination. If the dialog saved, the examination is written and the
	 * tables, header and factors panels are rebuilt; the person card and the form fields are left
	 * as they are. updateButtonStates() disables this for READER and SPECIALIST.
	 */
	private void actionEditDirection(java.awt.event.ActionEvent evt) {
		int answer = SUtil.MsgboxQuestion(frame,
				"Редактирование направления может изменить данные. Продолжать?", new String[] {"Да", "Отмена"});
		if (answer == 1) {
			ExaminationDialog dialog = new ExaminationDialog(frame);
			List<Examination> eList = new ArrayList<Examination>();
			eList.add(exam);
			dialog.showExaminations(eList);
			if (dialog.saved) {
				ExaminationDao.saveExamination(exam);
				reloadTables();
				headerPanel.setText(ExaminationUtils2.getExaminationHeaderHtml(exam));
				factorsPanel.setText(ExaminationUtils2.getFactorsTableHtml(exam));
			}
		}
	}

	/**
	 * Opens PersonSelectionDialog on the examined person. When it is confirmed with periodic set,
	 * exam is replaced by a fresh copy read by id, its age is recomputed, ExaminationBuilder
	 * rebuilds its specialists and studies, it is written, and the tables are rebuilt. The form
	 * fields are not refilled, so the next save() copies the values on screen into the new
	 * instance. The person card is refreshed whenever the dialog is confirmed.
	 */
	private void actionEditPassport(java.awt.event.ActionEvent evt) {
		PersonSelectionDialog dialog = new PersonSelectionDialog(frame);
		dialog.showPerson(exam.getPerson());
		if (dialog.confirmed) {
			if (dialog.periodic) {
				exam = ExaminationDao.findExaminationById(exam.getId());
				exam.setAge(ExaminationUtils2.getExamineeAge(exam));
				new ExaminationBuilder(exam).save();
				ExaminationDao.saveExamination(exam);
				reloadTables();
			}
			personPanel.setText(ExaminationUtils2.getPersonCardHtml(exam.getPerson()));
		}
	}

	/**
	 * Chooses the factor dialog by the contraindication index: 2 (permanent) opens FactorsDialog2,
	 * which reports through saved, and 1 (temporary) opens FactorsDialog, which reports through
	 * accepted. Either way the factor label is refreshed and the form marked dirty; any other
	 * index does nothing, matching the button being hidden then.
	 */
	private void actionEditFactors(java.awt.event.ActionEvent evt) {
		if (resultTypeCombo.getSelectedIndex() == 2) {
			
			FactorsDialog2 dialog = new FactorsDialog2(frame);
			dialog.setExamination(exam);
			dialog.setVisible(true);

			if (dialog.saved) {
				updateResultFields();
				markDirty();
			}
		} else if (resultTypeCombo.getSelectedIndex() == 1) {
			
			FactorsDialog dialog = new FactorsDialog(frame);
			dialog.setExamination(exam);
			dialog.setVisible(true);

			if (dialog.accepted) {
				updateResultFields();
				markDirty();
			}
		}
	}

	/**
	 * Replaces the rehabilitation text with the template text chosen in TemplateItemDialog; it
	 * does not append. A dialog that is not confirmed, or an empty selection, leaves both the text
	 * and the dirty flag unchanged.
	 */
	private void actionEditRecommendation(java.awt.event.ActionEvent evt) {
		TemplateItemDialog dialog = new TemplateItemDialog(frame);
		dialog.show(0, "Рекомендации");
		if (dialog.confirmed && dialog.selectedText != null && !dialog.selectedText.isEmpty()) {
			rehabilitationArea.setText(dialog.selectedText);
			markDirty();
		}
	}

	/**
	 * Selecting null leaves the combo at index -1, which save() stores as a null reason.
	 */
	private void actionClearNonComplete(java.awt.event.ActionEvent evt) {
		nonCompleteCombo.setSelectedItem(null);
		markDirty();
	}

	/**
	 * When something was selected, clearing the selection fires the list's selection listener,
	 * which marks the panel dirty; with nothing selected, no event is fired and the form stays as
	 * it was.
	 */
	private void actionClearRecommendations(java.awt.event.ActionEvent evt) {
		recommendationList.clearSelection();
	}

	/**
	 * Reached for every selection event, including the intermediate ones sent while the user
	 * drags, so a single change may call markDirty() several times with the same result.
	 */
	private void actionRecommendationListValueChange(javax.swing.event.ListSelectionEvent evt) {
		markDirty();
	}
    
	private javax.swing.JButton addServiceButton;
	private javax.swing.JButton clearNonCompleteButton;
	private javax.swing.JButton clearRecommendationsButton;
	private javax.swing.JButton clearSpecialistButton;
	private javax.swing.JButton clearStudyButton;
	private javax.swing.JButton dateGiveCalendarButton;
	private javax.swing.JButton dateIssuedCalendarButton;
	private javax.swing.JButton nextExamCalendarButton;
	private javax.swing.JButton deleteServiceButton;
	private javax.swing.JButton editDirectionButton;
	private javax.swing.JButton contraindicationsButton;
	private javax.swing.JButton editFactorsButton;
	private javax.swing.JButton editRecommendationButton;
	private javax.swing.JButton editSpecialistButton;
	private javax.swing.JButton editStudyButton;
	private javax.swing.JButton editPassportButton;
	private javax.swing.JComboBox resultTypeCombo;
	private javax.swing.JComboBox healthGroupCombo;
	private javax.swing.JComboBox nonCompleteCombo;
	/**
	 * Owner window for every dialog and message box this panel opens; it is assigned in the
	 * constructor before initComponents().
	 */
	public JFrame frame;
	private javax.swing.JCheckBox persistentDisabilityCheck;
	private javax.swing.JLabel workerLabel;
	private javax.swing.JLabel hintLabel;
	private javax.swing.JLabel specialistsLabel;
	private javax.swing.JLabel numberLabel;
	private javax.swing.JLabel conclusionDateLabel;
	private javax.swing.JLabel examStartDateLabel;
	private javax.swing.JLabel chairmanLabel;
	private javax.swing.JLabel factorsLabel;
	private javax.swing.JLabel multiSelectHintLabel;
	private javax.swing.JLabel contraindicationsLabel;
	private javax.swing.JLabel studiesLabel;
	private javax.swing.JLabel dispensaryGroupLabel;
	private javax.swing.JLabel serviceLabel;
	private javax.swing.JLabel recommendationsLabel;
	private javax.swing.JLabel generalRecommendationsLabel;
	private javax.swing.JPanel medicalPanel;
	private javax.swing.JPanel spacerPanel1;
	private javax.swing.JPanel spacerPanel2;
	private javax.swing.JPanel spacerPanel3;
	private javax.swing.JPanel spacerPanel4;
	private javax.swing.JPanel spacerPanel5;
	private javax.swing.JPanel spacerPanel6;
	private javax.swing.JPanel spacerPanel0;
	private javax.swing.JPanel dateGivePanel;
	private javax.swing.JPanel factorsHeaderPanel;
	private javax.swing.JPanel profPathologyPanel;
	private javax.swing.JPanel disabilityPanel;
	private javax.swing.JPanel contraindicationsPanel;
	private javax.swing.JPanel spacerPanel8;
	private javax.swing.JPanel spacerPanel7;
	private javax.swing.JScrollPane rehabilitationScroll;
	private javax.swing.JScrollPane recommendationScroll;
	private javax.swing.JSeparator separator;
	private ru.medsoftpro.util.LblScrollPanel headerPanel;
	private javax.swing.JLabel factorsWorksLabel;
	private ru.medsoftpro.util.LblScrollPanel factorsPanel;
	private javax.swing.JLabel nextExamLabel;
	private javax.swing.JLabel incompleteReasonLabel;
	private ru.medsoftpro.util.LblScrollPanel personPanel;
	private ru.medsoftpro.util.JHyperlinkButton changeNumberLink;
	private ru.medsoftpro.util.JHyperlinkButton recountLink;
	private javax.swing.JList<String> recommendationList;
	private javax.swing.JPanel nextExamPanel;
	private javax.swing.JPanel recommendationsPanel;
	private javax.swing.JPanel examPanel;
	private javax.swing.JPanel conclusionPanel;
	private ru.medsoftpro.util.table.PanelWithTable serviceTable;
	private ru.medsoftpro.util.table.PanelWithTable specialistTable;
	/**
	 * Public, unlike the other two tables. Inside this class it is also passed to
	 * ExaminationResults.findPersonStudy() to find the risk studies among its rows.
	 */
	public ru.medsoftpro.util.table.PanelWithTable studyTable;
	private ru.medsoftpro.util.PopupCopy popupCopy;
	private javax.swing.JTabbedPane tabs;
	private ru.medsoftpro.util.SDataTextField dateGiveField;
	private ru.medsoftpro.util.SDataTextField dateIssuedField;
	private ru.medsoftpro.util.SDataTextField nextExamDateField;
	private javax.swing.JLabel factorsDisplayLabel;
	private javax.swing.JTextField numberField;
	private javax.swing.JTextField profPathologyField;
	private javax.swing.JTextArea rehabilitationArea;

	
	/**
	 * Handles both hyperlinks by their command text. LINK_CHANGE_NUMBER does nothing for a blank
	 * number; otherwise it shows ChangeNumberDialog with the examination and the current number,
	 * and a changed number is put into numberField and marked dirty without being saved.
	 * LINK_RECOUNT rebuilds the specialists and studies unconditionally, writes the examination
	 * and reloads the tables, the same steps RecountListener takes for a true flag.
	 */
	private class LinkListener implements InterformListener {
		
		@Override
		public void action(Object arg) {
			// The argument is converted with toString(), so a null argument throws; commands other
			// than the two known ones are ignored.
			String command = arg.toString();
			if (command.equals("LINK_CHANGE_NUMBER")) {
				if (numberField.getText().trim().isEmpty()) {
					return;
				}
				ChangeNumberDialog dialog = new ChangeNumberDialog(frame);
				dialog.showDialog(exam, numberField.getText());
				if (dialog.changed) {
					numberField.setText(dialog.newNumber);
					markDirty();
				}
				return;
			}
			if (command.equals("LINK_RECOUNT")) {
				new ExaminationBuilder(exam).save();
				ExaminationDao.saveExamination(exam);
				reloadTables();
				SUtil.Msgbox(frame,
						"Произведен перерасчет специалистов и исследований, соответственно полу, возрасту, заявленным факторам и видам работ");
			}
		}
	}

	
	/**
	 * Passed to manager.fillListeners(). Every edit the managed components report marks the form
	 * dirty, whatever the argument is.
	 */
	private class DirtyListener implements InterformListener {

		@Override
		public void action(Object o) {
			markDirty();
		}
	}
	
	
	/**
	 * One instance is added per table. A selection change in any table recomputes the buttons of
	 * all three through updateTableButtons().
	 */
	private class TableSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
			updateTableButtons();
		}
	}
	
	
	/**
	 * Loads the examination into the panel and then reports through the observer whether row
	 * sorting triggered a recount. done() calls get() before reading recounted, so the value
	 * written in load() is visible there.
	 */
	private class LoadTask extends SwingWorker<Object, Object> {
		
		/**
		 * Wait dialog owned by frame. show() displays it after execute(), and done() hides it, so
		 * it stays up for the whole load.
		 */
		private final WaitDialog loadDialog;
		/**
		 * Receives recounted in done(); setExamination() passes a RecountListener.
		 */
		private final InterformListener observer;
		/**
		 * Written in load() on the event thread and read in done() after get(). It is true when
		 * either the specialist or the study sorter reported that a recount is needed.
		 */
		private boolean recounted;

		/**
		 * setExamination() calls this right after execute(); whether the call blocks is up to
		 * WaitDialog.
		 */
		public void show() {
			loadDialog.setVisible(true);
		}

		/**
		 * Конструктор загрузки данных медосмотра.
		 * @param observer получает признак того, что при загрузке был выполнен пересчет
		 */
		public LoadTask(final InterformListener observer) {
			loadDialog = new WaitDialog(frame);
			recounted = false;
			this.observer = observer;
		}

		@Override
		protected Object doInBackground() throws Exception {
			// The fields, tables and buttons are Swing components, so they are filled on the event
			// thread (the wait dialog's loop runs this); filled here, a field's listener and a
			// repaint of that field could each hold the lock the other waits for.
			javax.swing.SwingUtilities.invokeAndWait(this::load);
			return null;
		}

		/**
		 * Runs on the event thread. It fills the fields, then the three tables, then resets dirty
		 * and the save button, then applies the automatic number and date. Last come the button
		 * and result-field states, which depend on the values filled before them.
		 */
		private void load() {
			fillFieldsFromExamination();
			// Each sorter returns the rows in first and, in second, whether the examination needs
			// a recount. Only the specialist and study flags are checked; the service rows come
			// without one.
			ToupleTwo<List<TableRow>, Boolean> ttPersonSpec = ExaminationSorter.specRows(frame, exam);
			ToupleTwo<List<TableRow>, Boolean> ttPersonStudy = ExaminationSorter.studyRows(frame, exam);
			specialistTable.updateTable(ttPersonSpec.first);
			studyTable.updateTable(ttPersonStudy.first);
			if (ttPersonSpec.second || ttPersonStudy.second) {
				recounted = true;
			}
			serviceTable.updateTable(ExaminationSorter.servicesAsRows(exam));
			// Reset after the fields and tables are filled, so a markDirty() fired by listeners
			// during the fill, such as the recommendation list's selection listener, does not
			// count as an unsaved edit. The automatic steps below run after this reset, so what
			// they fill stays marked as unsaved.
			dirty = false;
			saveButton.setEnabled(false);
			updateTableButtons();
			// With AUTO_NUMBER (default FALSE), the number field becomes read-only, and an empty
			// number is filled from nextExaminationNumber() and marked dirty. Otherwise the field
			// is made editable again, since an earlier load on the same panel may have made it
			// read-only.
			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("AUTO_NUMBER", "FALSE"))) {
				numberField.setEditable(false);
				if (numberField.getText().isEmpty()) {
					numberField.setText(ExaminationDao.nextExaminationNumber());
					markDirty();
				}
			} else {
				numberField.setEditable(true);
			}
			// With AUTO_DATE_ISSUED (default FALSE), a blank start date gets today's date in the
			// medium style of the default locale, and the form is marked dirty; an existing date
			// is kept.
			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("AUTO_DATE_ISSUED", "FALSE"))
					&& ExaminationUtils2.isBlankObject(dateIssuedField.getValue())) {
				DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
				dateIssuedField.setValue(df.format(new Date()));
				markDirty();
			}
			// updateButtonStates() reads dateGiveField, so it has to follow the field fill.
			// updateResultFields() reads the contraindication index and exam, and both are set by
			// this point.
			updateButtonStates();
			updateResultFields();
		}

		@Override
		protected void done() {
			// get() returns once doInBackground() has finished, and it rethrows a failure wrapped
			// in ExecutionException. The failure is printed, and then the dialog is hidden and the
			// observer called in that case too, with whatever recounted held when load() stopped.
			try {
				get();
			} catch (ExecutionException | InterruptedException e) {
				e.getCause().printStackTrace();
			}
			// The dialog is hidden before the observer runs; RecountListener may then write the
			// examination and open a message box.
			loadDialog.setVisible(false);
			observer.action(recounted);
		}
	}
}

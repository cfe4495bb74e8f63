package unnamed;

import examinations302.entities.AdditionalService;
import examinations302.entities.ExamLimitation;
import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.RegisterExaminations;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.table.ObjectTableModel;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Набор методов для работы с таблицами в модуле регистрации
 */
public class ExamTableUtil {
	
	/**
	 * Общий интерфейс для облегчения работы
	 * Один интерфейс на все выполнения, услуги и исследования
	 */
	public static interface ExamRecord {
		/**
		 * The selection helpers and ExamRecordClickListener cast rows to this interface, so the
		 * spec, study and service lists can be handled the same way. The click listener treats a
		 * null from getIncludePayment as not included.
		 */
		Boolean getIncludePayment();
		void setIncludePayment(Boolean include);
		Integer getId();
	}

	/** Исследование или осмотр специалиста по фактору (FactorSpec, FactorStudy), см. FactorWrapper */
	public static interface FactorExam {
		List<ExamLimitation> getListExamLimitation();
		String getMedicalExamName();
		Boolean getOptional();
	}

	/** Печать по обследованию: previewExamination - предпросмотр, printExamination - печать на принтер */
	public static interface ExamPrinter {
		void printExamination(Examination exam, String examCode);
		void previewExamination(Examination exam);
	}

	/** Панель главного окна, которую StatusUpdate обновляет при возврате */
	public static interface MainPanel {
		void refreshOnReturn();
	}

	/** Панель акта по реестру: fillFromRegistration показывает, saveResult сохраняет */
	public static interface RegisterPanel {
		void fillFromRegistration(RegisterExaminations re);
		void saveResult();
	}

	/** Диалог результата исследования (PersonStudyDialogHandler.DialogLauncher) */
	public static interface ResultDialog {
		String getNotes();
		String getResultText();
		Date getDateResult();
		boolean isCompleted();
		void setResult(String resultText, Date dateResult, String notes);
	}


	// Имя файла конфигурации с параметрами программы
	private String optionsFileName;
	
	/**
	 * Конструктор. Задаёт информацию о том, где искать файл с настройками
	 * 
	 * @param optionsFileName
	 */
	public ExamTableUtil(String optionsFileName) {
		this.optionsFileName = optionsFileName;
	}

	/**
	 * Если в папке приложения есть файл настроек с текущим названием, удаляется файл "_ExamDB_29", если он есть.
	 * Иначе файл с названием "_" + текущее название, если он есть, переименовывается в текущее название.
	 */
	public void renameOptionsFile() {
		
		// Если на диске есть файл с текущим названием, старый удаляем, если он есть
		File f = new File (System.getProperty("user.dir"), optionsFileName);
		// Paths resolve against user.dir, the process working directory.
		if (f.exists() == true) {
			File oldOptionsFile = new File (System.getProperty("user.dir"), "_ExamDB_29");
			if (oldOptionsFile.exists() == true) {
				oldOptionsFile.delete();
			}
			
		} else {
			// Нет актуального файла настроек
			File oldOptionsFile = new File (System.getProperty("user.dir"), "_" + optionsFileName);
			
			if (oldOptionsFile.exists() == true) {
				// Переименовываем в актуальный, удалять не нужно
				oldOptionsFile.renameTo(new File (System.getProperty("user.dir"), optionsFileName));
			}
		}
	}

/**
 * ----------------------------------------------------------------------------------------
 * Начало.   Функции по миграции настроек из старых версий в новую
 * ----------------------------------------------------------------------------------------
 */

	/**
	 * Переносит файл базы данных "_ExamDB_29" в "ExamDB_29".
	 * 
	 * Вернёт true, если не найдено ни одного из файлов, иначе false.
	 */
	public boolean migrateExamDbFile() {
		
		// Случай 1: есть ExamDB_29, тогда _ExamDB_29, если есть, удаляем	
		// Случай 2: нет ExamDB_29, тогда _ExamDB_29, если есть, переименовываем в ExamDB_29
		// Случай 3 - нет файлов, ничего не делаем

		boolean success = false;
		
		File f = new File (System.getProperty("user.dir"), "ExamDB_29");
		if (f.exists() == true) {
			// With ExamDB_29 present, a leftover _ExamDB_29 is deleted, never merged.
			success = true;

			File oldOptionsFile = new File (System.getProperty("user.dir"), "_ExamDB_29");
			if (oldOptionsFile.exists() == true) {
				oldOptionsFile.delete();
			}
			
		} else {
			File oldOptionsFile = new File (System.getProperty("user.dir"), "_ExamDB_29");
			if (oldOptionsFile.exists() == true) {
				oldOptionsFile.renameTo(new File (System.getProperty("user.dir"), "ExamDB_29"));
				success = true;
			}
		}
		
		// Returns true only when neither file existed. The results of delete and renameTo are not
		// consulted, so the return value reflects which files were found, not whether the move
		// worked.
		if (success == false) {
			return true;
		} else {
			return false;
		}
	}
	
/**
 * ----------------------------------------------------------------------------------------
 * Окончание.   Функции по миграции настроек из старых версий в новую
 * ----------------------------------------------------------------------------------------
 */
		

	/**
	 * Снимает признак включения у записей, перечисленных в строке через запятую
	 */
	public static void restoreSelection(String txt, PanelWithTable pnlListSpec, PanelWithTable pnlListStudy, PanelWithTable pnlListService) {
		// txt-вид: "spec-1,,study-3,spec-5,service-7,spec-8"
		// Формат: отдельно все исследования/услуги разделить запятыми
		
		if (txt == null || txt.isEmpty() == true) {
			return;
		}
		
		// StringTokenizer skips empty tokens, so doubled commas such as ",," are harmless. A token
		// with an unknown prefix is parsed but then ignored.
		StringTokenizer tok = new StringTokenizer(txt,",");
		List<Integer> listSpec = new ArrayList<Integer>();
		List<Integer> listStudy = new ArrayList<Integer>();
		List<Integer> listService = new ArrayList<Integer>();
		String st;
		int num;
		
		while (tok.hasMoreTokens() == true) {
			
			st = tok.nextToken();

			int index = st.indexOf("-");
			// A token without "-" gives index -1, so the whole token is parsed. A bare "spec" or a
			// non-numeric id throws NumberFormatException, and because parsing runs before the row
			// loops, no row is changed. Example: "study-3" gives 3.
			num = Integer.parseInt(st.substring(index + 1, st.length()));
			
			if (st.startsWith("spec") == true) {
				listSpec.add(num);

			} else if (st.startsWith("study") == true) {
				listStudy.add(num);

			} else if (st.startsWith("service") == true) {
				listService.add(num);
			}
		}
			
		// Every row in these three panels must implement ExamRecord, or the cast throws
		// ClassCastException. Listed rows are only switched off here, never on, and unlisted rows
		// keep their current flag.
		for (TableRow row : (List<TableRow>) (List) pnlListSpec.getTable().getObjectTableModel().getList()) {
			// Он подходит и для специалистов и для исследований
			ExamRecord record = (ExamRecord) row;
			
			if (listSpec.contains(record.getId()) == true) {
				record.setIncludePayment(false);
				pnlListSpec.changeRowInTable((TableRow) record);
			}
		}

		for (TableRow row : (List<TableRow>) (List) pnlListStudy.getTable().getObjectTableModel().getList()) {
			// Он подходит и для специалистов и для исследований
			ExamRecord record = (ExamRecord) row;
			
			if (listStudy.contains(record.getId()) == true) {
				record.setIncludePayment(false);
				pnlListStudy.changeRowInTable((TableRow) record);
			}
		}

		for (TableRow row : (List<TableRow>) (List) pnlListService.getTable().getObjectTableModel().getList()) {
			// Он подходит и для специалистов и для исследований
			ExamRecord record = (ExamRecord) row;
			
			if (listService.contains(record.getId()) == true) {
				record.setIncludePayment(false);
				pnlListService.changeRowInTable((TableRow) record);
			}
		}

	}

	
	public static void restoreExamSelection(String txt, PanelWithTable pnlTable) {	
		// txt-вид: "1,,3,5,7,8"
		// Формат: все исследования разделить запятыми

		if (txt == null || txt.isEmpty() == true) {
			return;
		}
		
		StringTokenizer tok = new StringTokenizer(txt,",");
		List<Integer> list = new ArrayList<Integer>();
		String st;
		int num;
			
		while (tok.hasMoreTokens() == true) {
			// Номер - он единый
			
			st = tok.nextToken();

			// Each token must be a bare integer; a prefixed token such as "spec-1" throws
			// NumberFormatException. Rows in this panel must be ExaminationTableRow.
			num = Integer.parseInt(st);
			list.add(num);
		}
			
		for (TableRow row : (List<TableRow>) (List) pnlTable.getTable().getObjectTableModel().getList()) {
			ExaminationTableRow tableRowExam = (ExaminationTableRow) row;
			
			if (list.contains(tableRowExam.getId()) == true) {
				tableRowExam.setIncluded(false);
				pnlTable.changeRowInTable(tableRowExam);
			}
		}
	}


	/**
	 * Включает все исследования/услуги, кроме перечисленных в строке
	 * @param notIncludeString
	 */
	public static void selectAllExcept(String notIncludeString,	PanelWithTable pnlListSpec, PanelWithTable pnlListStudy, PanelWithTable pnlListService) {
		// Выбрать всё
		for (TableRow row : (List<TableRow>) (List) pnlListSpec.getTable().getObjectTableModel().getList()) {
			// Он подходит и для специалистов и для исследований
			ExamRecord record = (ExamRecord) row;
			record.setIncludePayment(true);
			pnlListSpec.changeRowInTable((TableRow) record);
		}

		for (TableRow row : (List<TableRow>) (List) pnlListStudy.getTable().getObjectTableModel().getList()) {
			ExamRecord record = (ExamRecord) row;
			record.setIncludePayment(true);
			pnlListStudy.changeRowInTable((TableRow) record);
		}

		for (TableRow row : (List<TableRow>) (List) pnlListService.getTable().getObjectTableModel().getList()) {
			ExamRecord record = (ExamRecord) row;
			record.setIncludePayment(true);
			pnlListService.changeRowInTable((TableRow) record);
		}
		
		// Удалить исключаемое
		restoreSelection(notIncludeString, pnlListSpec, pnlListStudy, pnlListService);
	}
	/**
	 * Функция, все невыбранные исследования и услуги перечисляет в строке, разделённой запятыми
	 */
	public static String buildSelectionString(PanelWithTable pnlListSpec, PanelWithTable pnlListStudy, PanelWithTable pnlListService) {
		StringBuilder txt = new StringBuilder();
		
		for (TableRow row : (List<TableRow>) (List) pnlListSpec.getTable().getObjectTableModel().getList()) {
			// Он подходит и для специалистов и для исследований
			ExamRecord record = (ExamRecord) row;
			
			// This builds the format that restoreSelection reads: only excluded rows, each
			// prefixed by its list. Example: spec 1, spec 5 and service 7 off give
			// "spec-1,spec-5,service-7". The comparison unboxes, so getIncludePayment must not
			// return null here.
			if (record.getIncludePayment() == false) {
				txt.append("spec-").append(record.getId());
				txt.append(",");
			}
		}

		for (TableRow row : (List<TableRow>) (List) pnlListStudy.getTable().getObjectTableModel().getList()) {
			ExamRecord record = (ExamRecord) row;
			
			if (record.getIncludePayment() == false) {
				txt.append("study-").append(record.getId());
				txt.append(",");
			}
		}

		for (TableRow row : (List<TableRow>) (List) pnlListService.getTable().getObjectTableModel().getList()) {
			ExamRecord record = (ExamRecord) row;
			
			if (record.getIncludePayment() == false) {
				txt.append("service-").append(record.getId());
				txt.append(",");
			}
		}
		
		// Only the single trailing comma is dropped. When nothing is excluded the result is "",
		// which restoreSelection treats as nothing to do.
		String res = txt.toString();
		if (res.endsWith(",") == true) {
			res = res.substring(0, res.length() - 1);
		}
		
		return res;
	}

	/**
	 * Функция, все невыбранные обследования перечисляет в строке, разделённой запятыми
	 */
	public static String buildExamSelection(PanelWithTable pnlTable) {
		StringBuilder txt = new StringBuilder();
		
		for (TableRow row : (List<TableRow>) (List) pnlTable.getTable().getObjectTableModel().getList()) {
			ExaminationTableRow examTableRow = (ExaminationTableRow) row;
			
			// Same rule as buildSelectionString but with bare ids, which is the format
			// restoreExamSelection parses. Example: rows 3 and 8 off give "3,8". getIncluded must
			// not be null here, since the comparison unboxes it.
			if (examTableRow.getIncluded() == false) {
				txt.append(examTableRow.getId());
				txt.append(",");
			}
		}
		
		String res = txt.toString();
		if (res.endsWith(",") == true) {
			res = res.substring(0, res.length() - 1);
		}
		
		return res;
	}

	/**
	 * Отрисовка клеток таблицы с чекбоксом в первой колонке
	 */
	public static final class CheckBoxCellRenderer extends DefaultTableCellRenderer {

		public CheckBoxCellRenderer() {
		}
		
		@Override
		public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Column 0 is drawn as a centered check box and every other column as a text field
			// with a small empty border. A new component is built on every call.
			if (column > 0) {
				JTextField lbl = new JTextField();
				lbl.setBorder(new EmptyBorder(1, 2, 1, 2));
		        if (value == null) {
		            lbl.setText("");
		        } else {
		            lbl.setText(value.toString());
		        }

				return lbl;
				
			} else {
				JCheckBox checkBox = new JCheckBox();

				checkBox.setBackground(Color.WHITE);
				checkBox.setForeground(Color.BLACK);

				if (value != null) {
					// Boolean.parseBoolean gives true only for "true" in any case. Any other text,
					// and null, draws an unchecked box.
					Boolean val = Boolean.parseBoolean(value.toString());
					checkBox.setSelected(val);
				} else {
					checkBox.setSelected(false);
				}
				checkBox.setHorizontalAlignment(SwingConstants.CENTER);
				
				return checkBox;
			}

			
		}
	};
	
	/**
	 * Строка таблицы, описывающая исследование
	 */
	public final static class PersonStudyTableRow extends TableRow {
		// 1-й атрибут всегда включение в счёт
		// 2-й всегда альтернативное название
		
		// Внешний ключ на исследование
		public final PersonStudy personStudy;
		private final Integer rowId;
		public final Float cost;
		
		/**
		 * Конструктор, в котором признак включения в счёт всегда установлен, без даты результата
		 * @param b ничего не значащий байт, нужен только для перегрузки конструктора
		 */
		public PersonStudyTableRow(PersonStudy personStudy, PriceList priceExternal, byte b) {
			super();
			this.rowId = personStudy.getId();
			this.personStudy = personStudy;
			// По очереди заполняем поля

			list.add(Boolean.TRUE);							// Включение в счёт
			// Columns for this constructor: 0 inclusion (always TRUE), 1 alternative exam only
			// when optional is TRUE and "" otherwise, 2 name, 3 cost. A null optional counts as
			// not optional.
			if (personStudy.getOptional() != null && personStudy.getOptional() == true) {
				list.add(personStudy.getAltExam());		// Альтернативность
			} else {
				list.add("");								// Пусто
			}
			list.add(personStudy.getStudyName());			// Название
						
			if (priceExternal != null) {
				// The cost comes from the external price list when one is given and from the
				// entity otherwise. The same value is kept in cost and shown formatted.
				cost = priceExternal.findStudyPrice(personStudy);
				list.add(ExaminationUtils2.formatCurrency(cost));
				
			} else {
				cost = personStudy.getCost();
				list.add(ExaminationUtils2.formatCurrency(personStudy.getCost()));
			}
		}

		/**
		 * Конструктор, берущий признак включения в счёт из исследования и добавляющий дату результата
		 */
		public PersonStudyTableRow(PersonStudy personStudy, PriceList priceExternal) {
			super();
			this.rowId = personStudy.getId();
			this.personStudy = personStudy;
			// По очереди заполняем поля

			Boolean includePayment = personStudy.getIncludePayment();
			// A null flag on the entity is shown as unchecked.
			list.add(includePayment == null ? false : includePayment);							// Включение в счёт
			if (personStudy.getOptional() != null && personStudy.getOptional() == true) {
				list.add(personStudy.getAltExam());		// Альтернативность
			} else {
				list.add("");								// Пусто
			}
			list.add(personStudy.getStudyName());			// Название

			addToList(personStudy.getDateResult());
						
			if (priceExternal != null) {
				cost = priceExternal.findStudyPrice(personStudy);
				list.add(ExaminationUtils2.formatCurrency(cost));
				
			} else {
				cost = personStudy.getCost();
				list.add(ExaminationUtils2.formatCurrency(personStudy.getCost()));
			}
		}

		/**
		 * Only column 0 is written; the entity's own flag is not changed.
		 */
		public final void setIncludePayment(boolean includePayment) {
			list.set(0, includePayment);
		}
		
		@Override
		public final Integer getId() {
			return rowId;
		}
	}
	
	/**
	 * Строка таблицы, описывающая осмотр специалиста
	 */
	public final static class PersonSpecTableRow extends TableRow {
		// 1-й атрибут всегда включение в счёт
		// 2-й всегда альтернативное название
		
		// Внешний ключ на осмотр специалиста
		public final PersonSpec personSpec;
		private final Integer rowId;
		public final Float cost;
		
		/**
		 * Конструктор, в котором признак включения в счёт всегда установлен, без даты результата
		 * @param b ничего не значащий байт, нужен только для перегрузки конструктора
		 */
		public PersonSpecTableRow(PersonSpec personSpec, PriceList priceExternal, byte b) {
			super();
			this.rowId = personSpec.getId();
			this.personSpec = personSpec;
			// По очереди заполняем поля

			list.add(Boolean.TRUE);							// Включение в счёт
			// Same layout as the study row: an alternative exam appears only when optional is
			// TRUE, and a null optional counts as false.
			if (personSpec.getOptional() != null && personSpec.getOptional() == true) {
				list.add(personSpec.getAltExam());			// Альтернативность
			} else {
				list.add("");								// Пусто
			}
			list.add(personSpec.getSpecName());				// Название
						
			if (priceExternal != null) {
				cost = priceExternal.findSpecPrice(personSpec);
				list.add(ExaminationUtils2.formatCurrency(cost));
				
			} else {
				cost = personSpec.getCost();
				list.add(ExaminationUtils2.formatCurrency(personSpec.getCost()));
			}
		}

		/**
		 * Конструктор, берущий признак включения в счёт из осмотра и добавляющий дату результата
		 */
		public PersonSpecTableRow(PersonSpec personSpec, PriceList priceExternal) {
			super();
			this.rowId = personSpec.getId();
			this.personSpec = personSpec;
			// По очереди заполняем поля

			Boolean includePayment = personSpec.getIncludePayment();
			list.add(includePayment == null ? false : includePayment);							// Включение в счёт
			if (personSpec.getOptional() != null && personSpec.getOptional() == true) {
				list.add(personSpec.getAltExam());				// Альтернативность
			} else {
				list.add("");								// Пусто
			}
			list.add(personSpec.getSpecName());				// Название

			addToList(personSpec.getDateResult());
						
			if (priceExternal != null) {
				cost = priceExternal.findSpecPrice(personSpec);
				list.add(ExaminationUtils2.formatCurrency(cost));
				
			} else {
				cost = personSpec.getCost();
				list.add(ExaminationUtils2.formatCurrency(personSpec.getCost()));
			}
		}

		public final void setIncludePayment(boolean includePayment) {
			list.set(0, includePayment);
		}

		
		@Override
		public final Integer getId() {
			return rowId;
		}
	}
	
	/**
	 * Строка таблицы, описывающая услугу
	 */
	public final static class PersonServiceTableRow extends TableRow {
		// Внешний ключ на услугу 
		final PersonService personService;
		private final Integer rowId;
		public final Float cost;
		
		public PersonServiceTableRow(PersonService personService, PriceList priceExternal) {
			this.rowId = personService.getId();
			
			this.personService = personService;
			// По очереди заполняем поля

			Boolean includePayment = personService.getIncludePayment();
			// Columns: 0 inclusion (null shown as false), 1 name, 2 cost. There is no alternative
			// column, unlike study and spec rows.
			list.add(includePayment == null ? false : includePayment);							// Включение в счёт
			list.add(personService.getServiceName());		// Название

			if (priceExternal != null) {
				cost = priceExternal.findServicePrice(personService);
				list.add(ExaminationUtils2.formatCurrency(cost));
				
			} else {
				cost = personService.getCost();
				list.add(ExaminationUtils2.formatCurrency(personService.getCost()));
			}
		}
		
		public final void setIncludePayment(boolean includePayment) {
			list.set(0, includePayment);
		}

		@Override
		public final Integer getId() {
			return rowId;
		}
	}
	
	/**
	 * Строка таблицы, описывающая дополнительную услугу
	 */
	public final static class AdditionalServiceTableRow extends TableRow {
		// Внешний ключ на услугу 
		public final AdditionalService additionalService;
		private final Integer rowId;
		final Float cost;
		
		public AdditionalServiceTableRow(AdditionalService additionalService, PriceList priceExternal) {
			this.rowId = additionalService.getId();
			
			this.additionalService = additionalService;
			// По очереди заполняем поля

			list.add(Boolean.TRUE);							// Включение в счёт
			list.add(additionalService.getServiceName());		// Название

			if (priceExternal != null) {
				cost = priceExternal.findAdditionalServicePrice(additionalService);
				list.add(ExaminationUtils2.formatCurrency(cost));
				
			} else {
				cost = additionalService.getCost();
				list.add(ExaminationUtils2.formatCurrency(additionalService.getCost()));
			}
		}
		
		public final void setIncludePayment(boolean includePayment) {
			list.set(0, includePayment);
		}

		@Override
		public final Integer getId() {
			return rowId;
		}
	}
	

	static final class CheckRowClickListener extends MouseAdapter {
		private final PanelWithTable table;
		private final InterformListener observer;

		CheckRowClickListener(PanelWithTable table, InterformListener observer) {
			this.table = table;
			this.observer = observer;
		}

		@Override
		public final void mouseMoved(MouseEvent e) {
			super.mouseMoved(e);
		}

		@Override
		public final void mouseClicked(MouseEvent e) {
			// Only a single click with column 0, the check box column, selected is handled. Double
			// clicks and clicks in other columns are ignored.
			if (e.getClickCount() == 1 
					&& table.getTable().getSelectedColumn() == 0) {
				// Одиночное нажатие в колонке с чекбоксом
				// Переключаем признак включения в счёт у выбранной строки

				if (table.getValue() instanceof PersonStudyTableRow) {

					PersonStudyTableRow tableRow = (PersonStudyTableRow) table.getSelectedTableRow();

					// A null flag counts as not included, so the first click sets it to true. The
					// entity is changed first and then copied into column 0, because the row keeps
					// its own copy and its setIncludePayment leaves the entity alone.
					if (tableRow.personStudy.getIncludePayment() == null) {
						tableRow.personStudy.setIncludePayment(true);
					} else {
						tableRow.personStudy.setIncludePayment(!tableRow.personStudy.getIncludePayment());
					}
					
					// Обновим строку таблицы
					tableRow.setIncludePayment(tableRow.personStudy.getIncludePayment());
					table.changeRowInTable(tableRow);
					
				} else if (table.getValue() instanceof PersonSpecTableRow) {
					PersonSpecTableRow tableRow = (PersonSpecTableRow) table.getSelectedTableRow();
					
					if (tableRow.personSpec.getIncludePayment() == null) {
						tableRow.personSpec.setIncludePayment(true);
					} else {
						tableRow.personSpec.setIncludePayment(!tableRow.personSpec.getIncludePayment());
					}
					
					// Обновим строку таблицы
					tableRow.setIncludePayment(tableRow.personSpec.getIncludePayment());
					table.changeRowInTable(tableRow);
					
				} else if (table.getValue() instanceof PersonServiceTableRow) {
					PersonServiceTableRow tableRow = (PersonServiceTableRow) table.getSelectedTableRow();
					
					if (tableRow.personService.getIncludePayment() == null) {
						tableRow.personService.setIncludePayment(true);
					} else {
						tableRow.personService.setIncludePayment(!tableRow.personService.getIncludePayment());
					}

					// Обновим строку таблицы
					tableRow.setIncludePayment(tableRow.personService.getIncludePayment());
					table.changeRowInTable(tableRow);
					
				} else if (table.getValue() instanceof AdditionalServiceTableRow) {
					// This row has no entity flag, so only column 0 is toggled. Column 0 must hold
					// a non-null Boolean, or the cast and unboxing throw.
					AdditionalServiceTableRow tableRow = (AdditionalServiceTableRow) table.getSelectedTableRow();
					
					if ((Boolean) tableRow.getColumnValue(0) == true) {
						tableRow.setIncludePayment(false);
						
					} else {
						tableRow.setIncludePayment(true);
					}
					
					table.changeRowInTable(tableRow);
				}
				
				// The observer is optional here. The other two click listeners call it without a
				// null check, so they need a non-null observer.
				if (observer != null) {
					observer.action(null);
				}

			}
		}



	}

	static final class ExamRecordClickListener extends MouseAdapter {
		private final PanelWithTable table;
		private final InterformListener observer;

		ExamRecordClickListener(PanelWithTable table, InterformListener observer) {
			this.table = table;
			this.observer = observer;
		}

		@Override
		public final void mouseMoved(MouseEvent e) {
			super.mouseMoved(e);
		}

		@Override
		public final void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 1 
					&& table.getTable().getSelectedColumn() == 0) {
				// Переключаем признак включения в счёт у выбранной записи

				if (table.getValue() instanceof PersonPriceRows.StudyRow) {
					ExamRecord record = (ExamRecord) table.getSelectedTableRow();
					
					// A null flag is treated as false, so the first click includes the record.
					// Each branch returns after notifying, so at most one branch runs per click,
					// and the observer must not be null.
					if (record.getIncludePayment() == null) {
						record.setIncludePayment(true);
					} else {
						record.setIncludePayment(!record.getIncludePayment());
					}
					
					table.changeRowInTable((TableRow) record);
					observer.action(null);
					return;
				}

				if (table.getValue() instanceof PersonPriceRows.SpecRow) {
					ExamRecord record = (ExamRecord) table.getSelectedTableRow();
					
					if (record.getIncludePayment() == null) {
						record.setIncludePayment(true);
					} else {
						record.setIncludePayment(!record.getIncludePayment());
					}
					
					table.changeRowInTable((TableRow) record);
					observer.action(null);
					return;
				}

				if (table.getValue() instanceof PersonPriceRows.ServiceRow) {
					ExamRecord record = (ExamRecord) table.getSelectedTableRow();
					
					if (record.getIncludePayment() == null) {
						record.setIncludePayment(true);
					} else {
						record.setIncludePayment(!record.getIncludePayment());
					}
					
					table.changeRowInTable((TableRow) record);
					observer.action(null);
				}
			}
		}
	}

	static final class ExaminationRowClickListener extends MouseAdapter {
		private final PanelWithTable table;
		private final InterformListener observer;

		ExaminationRowClickListener(PanelWithTable table, InterformListener observer) {
			this.table = table;
			this.observer = observer;
		}

		@Override
		public final void mouseMoved(MouseEvent e) {
			super.mouseMoved(e);
		}

		@Override
		public final void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 1 
					&& table.getTable().getSelectedColumn() == 0
					&& table.getValue() instanceof ExaminationTableRow) {
				// Переключаем признак включения у выбранного обследования
				ExaminationTableRow tableRow = (ExaminationTableRow) table.getSelectedTableRow();
				
				// A null flag counts as not included, so the first click includes the row. The
				// observer must not be null.
				if (tableRow.getIncluded() == null) {
					tableRow.setIncluded(true);
				} else {
					tableRow.setIncluded(!tableRow.getIncluded());
				}
				
				table.changeRowInTable(tableRow);
				observer.action(null);
			}
		}
	}
	
	/**
	 * Класс, облегчающий сортировку по текстовым данным
	 */
	public final static class TextColumnComparator implements Comparator {

		@Override
		public final int compare(Object a, Object b) {
			TableRow personB = (TableRow) a;
			TableRow personA = (TableRow) b;

			// Column 1 is compared ignoring case. When either value is null the two rows count as
			// equal.
			Object itemA = personB.getColumnValue(1);
			Object itemB = personA.getColumnValue(1);
			
			if (itemA != null && itemB != null) {
				return itemA.toString().compareToIgnoreCase(itemB.toString());
				
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Раскрашивает клетки таблицы обследований в зависимости от статуса строки
	 */
	public final static class ExaminationStatusRenderer implements TableCellRenderer {

		private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		/**
		 * Конструктор
		 */
		public ExaminationStatusRenderer() {
		}
		
		@Override
		public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			int selectedRow;
			RowSorter sorter = table.getRowSorter();
			
			if (sorter != null) {
				// Status is read from the model list, so the view row must first be mapped to its
				// model index. Without this, a sorted or filtered table would color each cell with
				// another row's status.
				selectedRow = sorter.convertRowIndexToModel(row);

			} else {
				selectedRow = row;
			}
			
			ObjectTableModel model = (ObjectTableModel) table.getModel();
			ExaminationTableRow examRow = (ExaminationTableRow) model.getList().get(selectedRow);
			
			// Status belongs to the whole row, so every cell in a row gets the same colors.
			int status = examRow.status;
			
			if (column > 0) {

				JTextField lbl = new JTextField();
				lbl.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		        if (value == null) {
		            lbl.setText("");
		        } else if (value instanceof Date) {
		            // Dates use the default locale's MEDIUM format; other values use toString.
		            lbl.setText(dateFormat.format(value));
		        } else {
		            lbl.setText(value.toString());
		        }
		        
				// Each of the four statuses maps to a fixed ColorPalette key, and any other status
				// keeps the default colors. The check box branch uses the same keys.
				switch (status) {

					case ExaminationTableRow.NOT_PASSED: {
						ColorPalette.applyTextFieldColors(lbl, 110); 
						break;
					}

					case ExaminationTableRow.PASSED: {
						ColorPalette.applyTextFieldColors(lbl, 105);
						break;
					}

					case ExaminationTableRow.COMPLETED:	{
						ColorPalette.applyTextFieldColors(lbl, 100);
						break;
					}

					case ExaminationTableRow.NOT_COMPLETED_RESULT: {
						ColorPalette.applyTextFieldColors(lbl, 102);
						break;
					}

					default: {
						break;
					}
				}
				
				return lbl;
				
			} else {
				JCheckBox checkBox = new JCheckBox();
				
				checkBox.setBackground(Color.WHITE);
				checkBox.setForeground(Color.BLACK);

				if (value != null) {
					Boolean val = Boolean.parseBoolean(value.toString());
					checkBox.setSelected(val);
				} else {
					checkBox.setSelected(false);
				}
				checkBox.setHorizontalAlignment(SwingConstants.CENTER);
				
				switch (status) {

					case ExaminationTableRow.NOT_PASSED: {
						ColorPalette.applyCheckBoxColors(checkBox, 110); 
						break;
					}

					case ExaminationTableRow.PASSED: {
						ColorPalette.applyCheckBoxColors(checkBox, 105);
						break;
					}

					case ExaminationTableRow.COMPLETED:	{
						ColorPalette.applyCheckBoxColors(checkBox, 100);
						break;
					}

					case ExaminationTableRow.NOT_COMPLETED_RESULT: {
						ColorPalette.applyCheckBoxColors(checkBox, 102);
						break;
					}

					default: {
						break;
					}
				}
				
				return checkBox;
			}
		}

	};
	
	/**
	 * Строка таблицы, описывающая обследование
	 */
	public final static class ExaminationTableRow extends TableRow {

		public static final int NOT_PASSED = 100;
		public static final int PASSED = 110;
		
		public static final int COMPLETED = 120;
		public static final int NOT_COMPLETED_RESULT = 130;

		// Он должен быть уникальным
		private final Integer rowId;
		// Исходный объект
		final Examination examination;
		// Статус - целое число
		int status;
		
		/**
		 * Конструктор
		 */
		public ExaminationTableRow(Examination examination, boolean includePayment) {
			this.examination = examination;
			this.rowId = examination.getId();

			// This fixes the column layout: 0 inclusion flag (always starts TRUE), 1 name, 2 birth
			// date, 3 profession, 4 subdivision, 5 factors, 6 give date or status text.
			// getIncluded and setIncluded rely on index 0, and TextColumnComparator relies on
			// index 1.
			list.add(Boolean.TRUE);										// Включение в счёт
			DateFormat df = null;
			df = DateFormat.getDateInstance(DateFormat.MEDIUM);

			Person person;
			
			if (((person = examination.getPerson()) != null) == true) {

				String name = ExaminationUtils2.getAbbreviatedName(person.getSurname(), person.getName(), person.getPatronymic());
				list.add(name);													// Ф. И.О.
				if (person.getDateBirth() != null) {
					list.add(df.format(person.getDateBirth()));					// Дата рождения
				} else {
					list.add("");
				}
				
			} else {
				list.add("null - \u043e\u0448\u0438\u0431\u043a\u0430");									// Ф. И.О.
				list.add("null - \u043e\u0448\u0438\u0431\u043a\u0430");									// Дата рождения				
			}
			
			list.add(examination.getProfession());							// Профессия 
			list.add(examination.getSubdivision());						// Структурное подразделение

			// Список факторов
			list.add(ExaminationUtils2.getFactorsList(examination).trim());

			// Дата прохождения
			if (examination.getDateGive() != null) {
				// Status rules, checked in this order. A give date means COMPLETED. Otherwise, no
				// non-passage and no number means PASSED, and a non-passage without a number means
				// NOT_PASSED. A number, with or without a non-passage, means NOT_COMPLETED_RESULT.
				// Example: dateGive null, nonPassage set and numberSt set give
				// NOT_COMPLETED_RESULT.
				list.add(df.format(examination.getDateGive()));										// Дата прохождения
				status = COMPLETED;
				
			} else {
				if (examination.getNonPassage() == null && examination.getNumberSt() == null) {
					list.add("");																	// Дата прохождения
					status = PASSED;
					
				} else if (examination.getNonPassage() != null && examination.getNumberSt() == null) {
					list.add("\u043d\u0435 \u043f\u0440\u043e\u0448\u0435\u043b");															// ~ Дата прохождения
					status = NOT_PASSED;
					
				} else {
					list.add("\u043d\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0438\u043b");														// ~ Дата прохождения
					status = NOT_COMPLETED_RESULT;
				}
			}
		}
		
		@Override
		public final Integer getId() {
			return rowId;
		}
		
		/**
		 * Функция возвращает признак включения в счёт
		 */
		public final Boolean getIncluded() {
			return (Boolean) list.get(0);
		}
		
		/**
		 * Функция задаёт признак включения в счёт
		 */
		public final void setIncluded(Boolean includePayment) {
			list.set(0, includePayment);
		}
		
	}

}

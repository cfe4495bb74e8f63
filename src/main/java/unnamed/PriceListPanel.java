/*
 * Shows three price tables (specialists, studies and additional services), each with a name and a
 * cost column, and lets the user edit or clear the price of the selected row. Selecting a row in
 * any table re-enables that table's edit and clear buttons through updateButtonStates. Edit opens
 * a CostDialog and, when the dialog is confirmed, replaces the row. Clear nulls the cost, saves
 * the entity through ExaminationDao and replaces the row. Import applies a price list and reloads
 * all tables, export hands off to PriceExporter, and the constructor loads no rows itself because
 * refreshTables fills them.
 */
package unnamed;

import examinations302.entities.AdditionalService;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.entities.forTable.SpecCostForTable;
import examinations302.entities.forTable.StudyCostForTable;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.table.PanelWithTable;

/** панель для работы с прайс-листом */
public final class PriceListPanel extends JPanel {
	
	private JLabel studiesLabel;
	private JLabel specialistsLabel;
	private JLabel servicesLabel;
	/**
	 * Unlike the other two tables, this one holds AdditionalService entities directly as rows,
	 * which is why the service handlers cast getSelectedTableRow to AdditionalService.
	 */
	PanelWithTable servicesPanel;
	

	/** максимальное число символов на метке, при котором
	 * всплывающие подсказки не отображаются */
	public static int tooltipThreshold = 20;
	
	/**
	 * Parent window for every CostDialog, PriceImportDialog and PriceExporter opened from this
	 * panel.
	 */
	private final Dialog ownerDialog;
	/**
	 * Notified with a null argument only after an additional service's cost is edited or cleared;
	 * specialist and study changes do not reach it.
	 */
	private final InterformListener listener;
	
	private JButton editSpecialistButton;
	private JButton clearSpecialistButton;
	private JButton editServiceButton;
	private JButton clearStudyButton;
	private JButton clearServiceButton;
	private JButton editStudyButton;
	private JButton importButton;
	private JButton exportButton;
	private JLabel titleLabel;
	private JSeparator separator;
	private PanelWithTable specialistsPanel;
	private PanelWithTable studiesPanel;

	
	/** создает панель прайс-листа для работы в качестве
	 * дочернего диалога (указывается окно диалога-владельца).
	 * также указывается интерформ-слушатель, которому передаётся
	 * уведомление об изменении цены услуги при 
	 * прикреплении или снятии цены */
	public PriceListPanel(Dialog anOwner, InterformListener aListener) {
		// Must run first: it creates studiesPanel, specialistsPanel and servicesPanel, so the
		// table setup below would throw NullPointerException without it.
		initComponents();
		ownerDialog = anOwner;
		listener = aListener;
		// Both columns, name then cost, are given the width values 360 and 100; the specialist and
		// service tables below use the same setup.
		studiesPanel.createTableModel(new String[] {"Название", "Стоимость"}, new Integer[] {360, 100});
		studiesPanel.useDefaultSorter();
		// Single selection keeps getSelectedRow and getSelectedTableRow pointing at the one row
		// the edit and clear buttons act on.
		studiesPanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Each table gets its own listener instance, but any selection change recomputes the
		// buttons of all three tables.
		studiesPanel.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
		// Registered for Object.class, so the renderer covers every column whose class resolves to
		// Object.
		studiesPanel.getTable().setDefaultRenderer(Object.class, new CostCellRenderer());
		specialistsPanel.createTableModel(new String[] {"Название", "Стоимость"}, new Integer[] {360, 100});
		specialistsPanel.useDefaultSorter();
		specialistsPanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		specialistsPanel.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
		specialistsPanel.getTable().setDefaultRenderer(Object.class, new CostCellRenderer());
		servicesPanel.createTableModel(new String[] {"Название", "Стоимость"}, new Integer[] {360, 100});
		servicesPanel.useDefaultSorter();
		servicesPanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		servicesPanel.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
		servicesPanel.getTable().setDefaultRenderer(Object.class, new CostCellRenderer());
	}
	
	
	/** обновляет списки специалистов, исследований и услуг */
	void refreshTables() {
		// Each list comes fresh from ExaminationDao; the services table shows only what
		// listActiveServices returns. Called after an import because any of the three lists may
		// have changed.
		specialistsPanel.updateTable(ExaminationDao.listSpecCosts());
		studiesPanel.updateTable(ExaminationDao.listStudyCosts());
		servicesPanel.updateTable(ExaminationDao.listActiveServices());
	}
	
	
	/**
	 * Enables all six buttons, then disables the edit and clear pair of each table with no
	 * selection (getSelectedRow of -1). Example: a specialist row selected and nothing else leaves
	 * only the two specialist buttons enabled.
	 */
	void updateButtonStates() {
		clearSpecialistButton.setEnabled(true);
		clearStudyButton.setEnabled(true);
		editSpecialistButton.setEnabled(true);
		editStudyButton.setEnabled(true);
		editServiceButton.setEnabled(true);
		clearServiceButton.setEnabled(true);
		if (specialistsPanel.getSelectedRow() == -1) {
			clearSpecialistButton.setEnabled(false);
			editSpecialistButton.setEnabled(false);
		}
		if (studiesPanel.getSelectedRow() == -1) {
			clearStudyButton.setEnabled(false);
			editStudyButton.setEnabled(false);
		}
		if (servicesPanel.getSelectedRow() == -1) {
			clearServiceButton.setEnabled(false);
			editServiceButton.setEnabled(false);
		}
	}
	

	
	/** обработчик событий выбора строки в таблицах */
	final class SelectionListener implements ListSelectionListener {
		@Override
		public final void valueChanged(ListSelectionEvent e) {
			 // Runs for every selection event, including intermediate ones during a drag, which is
			 // harmless because it only recomputes enabled states.
			 updateButtonStates();
		}
	}
	
	
	/** рендерер ячеек таблиц. основной функцией является всплывающая
	 * подсказка для длинных значений. без этого отображается только часть
	 * надписи */
	final class CostCellRenderer extends DefaultTableCellRenderer {
		@Override
		public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// DefaultTableCellRenderer returns itself after configuring text and colours, so the
			// cast to JLabel holds.
			JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// With a threshold of 20, a 25-character name gets the full text as tooltip while a
			// 20-character name or a null value gets an empty one. The else branch matters because
			// the same label is reused for every cell, so a tooltip left from a long cell would
			// otherwise show on short ones.
			if (value != null && value.toString().length() > tooltipThreshold) {
				lbl.setToolTipText(value.toString());
			} else {
				lbl.setToolTipText("");
			}
			return lbl;
		}
	}
	
	
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		studiesLabel = new JLabel();
		editSpecialistButton = new JButton();
		clearSpecialistButton = new JButton();
		specialistsLabel = new JLabel();
		studiesPanel = new PanelWithTable();
		specialistsPanel = new PanelWithTable();
		titleLabel = new JLabel();
		editStudyButton = new JButton();
		clearStudyButton = new JButton();
		separator = new JSeparator();
		servicesPanel = new PanelWithTable();
		servicesLabel = new JLabel();
		editServiceButton = new JButton();
		clearServiceButton = new JButton();
		importButton = new JButton();
		exportButton = new JButton();

		// Minimum and preferred sizes are both 870 by 480, matching the fixed x, y, width and
		// height constraints used below.
		setMinimumSize(new Dimension(870, 480));
		setPreferredSize(new Dimension(870, 480));
		setLayout(new AbsoluteLayout());

		studiesLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		studiesLabel.setText("\u0421\u043f\u0438\u0441\u043e\u043a \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u0439");
		add(studiesLabel, new AbsoluteConstraints(440, 50, 250, 20));

		editSpecialistButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
		editSpecialistButton.setToolTipText("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0446\u0435\u043d\u0443");
		editSpecialistButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				// The handler rechecks the selection and does nothing when no row is selected.
				if (specialistsPanel.getSelectedRow() != -1) {
					CostDialog dlg = new CostDialog(ownerDialog);
					// The row is a SpecCostForTable wrapper, so the entity is reloaded by its id
					// before being handed to the dialog.
					Specialist spec = ExaminationDao.findSpecialistById(specialistsPanel.getSelectedTableRow().getId());
					dlg.showSpecialist(spec);
					// The row is replaced only on confirmation, and it is rebuilt from the
					// dialog's specialist field rather than from the local spec.
					if (dlg.confirmed) {
						specialistsPanel.changeRowInTable(new SpecCostForTable(dlg.specialist));
						updateButtonStates();
					}
				}
			}
		});
		add(editSpecialistButton, new AbsoluteConstraints(381, 69, 40, 40));

		clearSpecialistButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
		clearSpecialistButton.setToolTipText("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0446\u0435\u043d\u0443");
		clearSpecialistButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				if (specialistsPanel.getSelectedRow() != -1) {
					Specialist spec = ExaminationDao.findSpecialistById(specialistsPanel.getSelectedTableRow().getId());
					// Clearing takes no confirmation: the cost becomes null, is saved at once, and
					// the row is rebuilt from the saved entity.
					spec.setCost(null);
					ExaminationDao.saveOrUpdateEntity(spec);
					specialistsPanel.changeRowInTable(new SpecCostForTable(spec));
				}
			}
		});
		add(clearSpecialistButton, new AbsoluteConstraints(381, 109, 40, 40));

		specialistsLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		specialistsLabel.setText("\u0421\u043f\u0438\u0441\u043e\u043a \u0441\u043f\u0435\u0446\u0438\u0430\u043b\u0438\u0441\u0442\u043e\u0432");
		add(specialistsLabel, new AbsoluteConstraints(10, 50, 150, 20));
		add(studiesPanel, new AbsoluteConstraints(440, 70, 390, 400));
		add(specialistsPanel, new AbsoluteConstraints(10, 70, 370, 210));

		titleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
		titleLabel.setText("\u041f\u0440\u0430\u0439\u0441 \u043b\u0438\u0441\u0442 \u043d\u0430 \u043e\u0431\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f");
		add(titleLabel, new AbsoluteConstraints(10, 10, 270, 30));

		editStudyButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
		editStudyButton.setToolTipText("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0446\u0435\u043d\u0443");
		editStudyButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				if (studiesPanel.getSelectedRow() != -1) {
					CostDialog dlg = new CostDialog(ownerDialog);
					// Same pattern as the specialist edit: reload by the wrapper's id, show the
					// dialog, replace the row only when confirmed.
					Study study = ExaminationDao.findStudyById(studiesPanel.getSelectedTableRow().getId());
					dlg.showStudy(study);
					if (dlg.confirmed) {
						studiesPanel.changeRowInTable(new StudyCostForTable(dlg.study));
						updateButtonStates();
					}
				}
			}
		});
		add(editStudyButton, new AbsoluteConstraints(831, 69, 40, 40));

		clearStudyButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
		clearStudyButton.setToolTipText("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0446\u0435\u043d\u0443");
		clearStudyButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				if (studiesPanel.getSelectedRow() != -1) {
					// Nulls the study cost, saves it immediately and rebuilds the wrapper row.
					Study study = ExaminationDao.findStudyById(studiesPanel.getSelectedTableRow().getId());
					study.setCost(null);
					ExaminationDao.saveOrUpdateEntity(study);
					studiesPanel.changeRowInTable(new StudyCostForTable(study));
				}
			}
		});
		add(clearStudyButton, new AbsoluteConstraints(831, 109, 40, 40));
		add(separator, new AbsoluteConstraints(10, 40, 860, 10));
		add(servicesPanel, new AbsoluteConstraints(10, 310, 370, 160));

		servicesLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		servicesLabel.setText("\u0421\u043f\u0438\u0441\u043e\u043a \u0443\u0441\u043b\u0443\u0433");
		add(servicesLabel, new AbsoluteConstraints(10, 290, 150, 20));

		editServiceButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
		editServiceButton.setToolTipText("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0446\u0435\u043d\u0443");
		editServiceButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				if (servicesPanel.getSelectedRow() != -1) {
					CostDialog dialog = new CostDialog(ownerDialog);
					// The table row is itself the entity; it supplies the title and initial
					// values, while the dialog works on a copy reloaded by id.
					AdditionalService service = (AdditionalService) servicesPanel.getSelectedTableRow();
					// режим редактирования цены дополнительной услуги
					dialog.mode = 15;
					// The service name is wrapped in html tags so the label renders it as HTML.
					dialog.titleLabel.setText("<html>" + service.getServiceName() + "</html>");
					dialog.additionalService = ExaminationDao.findAdditionalServiceById(service.getId());
					// Reset before showing so that only an explicit confirmation inside the dialog
					// counts.
					dialog.confirmed = false;
					if (service.getCost() != null) {
						// The cost field is filled only when a cost exists, formatted through
						// floatValue; otherwise it keeps the dialog's initial text.
						dialog.costField.setText(Float.toString(service.getCost().floatValue()));
					}
					if (service.getDefaultInclude() == null) {
						// A null defaultInclude selects the check box; any other value leaves the
						// box as the dialog set it.
						dialog.includeCheckBox.setSelected(true);
					}
					dialog.setVisible(true);
					// confirmed is read right after setVisible returns. On confirmation the row is
					// replaced with the dialog's reloaded entity and the interform listener is
					// notified.
					if (dialog.confirmed) {
						servicesPanel.changeRowInTable(dialog.additionalService);
						listener.action(null);
						updateButtonStates();
					}
				}
			}
		});
		add(editServiceButton, new AbsoluteConstraints(381, 309, 40, 40));

		clearServiceButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit-clear_32.png"))); // NOI18N
		clearServiceButton.setToolTipText("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0446\u0435\u043d\u0443");
		clearServiceButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				if (servicesPanel.getSelectedRow() != -1) {
					// Unlike the edit handler, the table's own entity object is changed and saved,
					// not a reloaded copy.
					AdditionalService service = (AdditionalService) servicesPanel.getSelectedTableRow();
					service.setCost(null);
					ExaminationDao.saveOrUpdateEntity(service);
					servicesPanel.changeRowInTable(service);
					// Tells the interform listener that a service cost changed.
					listener.action(null);
				}
			}
		});
		add(clearServiceButton, new AbsoluteConstraints(381, 349, 40, 40));

		importButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		importButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
		importButton.setText("\u0418\u043c\u043f\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0438\u0437 \u0444\u0430\u0439\u043b\u0430...");
		importButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				PriceImportDialog dlg = new PriceImportDialog(ownerDialog);
				dlg.setVisible(true);
				// A null priceList means the import dialog produced nothing, so no prices change;
				// otherwise the list's prices are applied and all three tables reloaded.
				if (dlg.priceList != null) {
					PriceList list = dlg.priceList;
					list.applyPrices();
					refreshTables();
				}
			}
		});
		// Width and height of -1 let AbsoluteLayout use the button's preferred size.
		add(importButton, new AbsoluteConstraints(660, 10, -1, -1));

		exportButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		exportButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
		exportButton.setText("\u0412\u044b\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0432 \u0444\u0430\u0439\u043b");
		exportButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				// Export runs with the owner dialog as parent; nothing in the tables changes, so
				// no refresh follows.
				PriceExporter exporter = new PriceExporter(PriceListPanel.this.ownerDialog);
				exporter.export(true);
			}
		});
		add(exportButton, new AbsoluteConstraints(500, 10, -1, -1));
	}

}

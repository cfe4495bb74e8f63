/*
 * Lists medical institutions from ExaminationDao in a sortable table, with add, edit and delete
 * buttons on its right edge. Add and edit load a Hospital into one reused HospitalEditDialog
 * through a ComponentsManager, clear the modified flag, set mode and open the modal dialog.
 * ModifiedListener sets the flag when the manager reports a field change. SaveListener, run by the
 * dialog's OK button, validates the fields, writes them back, saves and updates the table. Delete
 * asks for confirmation, marks the selected Hospital deleted, saves it and drops its row. The
 * fields hospital, mode and modified carry state from the opening handler to SaveListener.
 */
package unnamed;

import examinations302.entities.Hospital;

import java.awt.Dialog;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class HospitalPanel extends JPanel {

	/**
	 * строит панель для отображения списка медицинских учреждений
	 */
	public HospitalPanel(Dialog parent) {
		initComponents();
		this.parentDialog = parent;
		// One edit dialog is built here and reused for every add and edit. SaveListener only
		// disposes it, and the next setVisible shows it again.
		this.editDialog = new HospitalEditDialog(this.parentDialog, new SaveListener());
		this.componentsManager = new ComponentsManager(this.editDialog);
		// ModifiedListener is registered on the dialog's fields through the manager. Without it,
		// modified stays false and OK would close without saving.
		this.componentsManager.fillListeners(new ModifiedListener());
		// The column widths 340 + 330 + 150 add up to 820, the width the table is given in
		// initComponents.
		this.hospitalTable.createTableModel(new String[] {"Название", "Адрес", "ОГРН"}, new Integer[] {340, 330, 150});
		this.hospitalTable.useDefaultSorter();
		this.hospitalTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());
		this.hospitalTable.updateTable(ExaminationDao.findHospitals());
		this.updateButtons();
	}

	private void initComponents() {

		this.addButton = new javax.swing.JButton();
		this.editButton = new javax.swing.JButton();
		this.deleteButton = new javax.swing.JButton();
		this.hospitalTable = new PanelWithTable();

		this.setMinimumSize(new java.awt.Dimension(860, 415));
		this.setPreferredSize(new java.awt.Dimension(860, 415));
		this.setLayout(new AbsoluteLayout());

		this.addButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.addButton.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/examinations302/res/images/add.png"))); // NOI18N
		this.addButton.setMinimumSize(new java.awt.Dimension(140, 23));
		this.addButton.setName("BTN_NEW");
		this.addButton.setPreferredSize(new java.awt.Dimension(140, 23));
		this.addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				HospitalPanel.this.hospital = new Hospital();
				HospitalPanel.this.componentsManager.fillFieldsFromEntity(HospitalPanel.this.hospital);
				// Reset after filling the fields, so change events raised while the manager fills
				// them are not taken as user edits.
				HospitalPanel.this.modified = false;
				HospitalPanel.this.mode = 1;
				// The dialog is modal, so this call returns only once the dialog is disposed.
				HospitalPanel.this.editDialog.setVisible(true);
			}
		});
		this.add(this.addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(820, 0, 40, 40));

		this.editButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.editButton.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/examinations302/res/images/edit.png"))); // NOI18N
		this.editButton.setMinimumSize(new java.awt.Dimension(140, 23));
		this.editButton.setName("BTN_EDIT");
		this.editButton.setPreferredSize(new java.awt.Dimension(140, 23));
		this.editButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				// A value of -1 means no row is selected. updateButtons already disables the
				// button then, and this check covers the same case inside the handler.
				if (HospitalPanel.this.hospitalTable.getSelectedRow() != -1) {
					HospitalPanel.this.hospital = (Hospital) HospitalPanel.this.hospitalTable.getSelectedTableRow();
					HospitalPanel.this.componentsManager.fillFieldsFromEntity(HospitalPanel.this.hospital);
					HospitalPanel.this.modified = false;
					HospitalPanel.this.mode = 2;
					HospitalPanel.this.editDialog.setVisible(true);
				}
			}
		});
		this.add(this.editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(820, 40, 40, 40));

		this.deleteButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.deleteButton.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/examinations302/res/images/delete.png"))); // NOI18N
		this.deleteButton.setMinimumSize(new java.awt.Dimension(140, 23));
		this.deleteButton.setName("BTN_DELETE");
		this.deleteButton.setPreferredSize(new java.awt.Dimension(140, 23));
		this.deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				if (HospitalPanel.this.hospitalTable.getSelectedRow() != -1) {
					// Only a return value of 1 from the question box goes on to delete.
					if (SUtil.MsgboxQuestion(HospitalPanel.this.parentDialog, "Строка будет удалена. Продолжать?", new String[] {"ОК", "Отмена"}) == 1) {
						final TableRow row = HospitalPanel.this.hospitalTable.getSelectedTableRow();
						HospitalPanel.this.hospital = (Hospital) HospitalPanel.this.hospitalTable.getSelectedTableRow();
						// The hospital is marked deleted and saved with saveOrUpdateEntity rather
						// than removed. The row leaves the table only after the save, so a save
						// that throws keeps it listed.
						HospitalPanel.this.hospital.setDeleted(Boolean.TRUE);
						ExaminationDao.saveOrUpdateEntity(HospitalPanel.this.hospital);
						HospitalPanel.this.hospitalTable.deleteFromTable(row);
					}
				}
			}
		});
		this.add(this.deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(820, 80, 40, 40));
		this.add(this.hospitalTable, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 1, 820, 410));
	}

	/**
	 * обновляет кнопки с учетом наличия выбранной строки таблицы
	 */
	private void updateButtons() {
		// Runs at construction and on each selection change, so edit and delete are enabled only
		// while a row is selected.
		if (this.hospitalTable.getSelectedRow() == -1) {
			this.editButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
		} else {
			this.editButton.setEnabled(true);
			this.deleteButton.setEnabled(true);
		}
	}
	private final ComponentsManager componentsManager;
	private HospitalEditDialog editDialog;
	private boolean modified;
	// 1 - добавление, 2 - редактирование
	private int mode;
	/**
	 * The entity the open dialog edits: a new Hospital for add, or the selected row object for
	 * edit. SaveListener writes the fields into it.
	 */
	private Hospital hospital;
	private final Dialog parentDialog;
	private javax.swing.JButton addButton;
	private javax.swing.JButton deleteButton;
	private javax.swing.JButton editButton;
	private PanelWithTable hospitalTable;

	final class TableSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			updateButtons();
		}
	}

	final class ModifiedListener implements InterformListener {

		@Override
		public void action(Object arg) {
			HospitalPanel.this.modified = true;
		}
	}

	final class SaveListener implements InterformListener {

		@Override
		public void action(Object arg) {
			// An unmodified dialog just closes on OK, with no validation or save.
			if (HospitalPanel.this.modified) {
				// 10 - поля заполнены, 11 - остаться в диалоге, 12 - выйти без сохранения
				final int error;
				String errorMessage = null;
				// Fields are checked in the order name, address, OGRN, and only the first blank
				// one is reported. Because of trim, a whitespace-only entry counts as blank.
				if (HospitalPanel.this.editDialog.hospitalNameField.getText().trim().isEmpty()) {
					errorMessage = "не введено название медицинского учреждения";
				} else if (HospitalPanel.this.editDialog.addressField.getText().trim().isEmpty()) {
					errorMessage = "не введен адрес";
				} else if (HospitalPanel.this.editDialog.ogrnField.getText().trim().isEmpty()) {
					errorMessage = "не введен ОГРН";
				}
				if (errorMessage != null) {
					// A return of 2 from the message box gives 11, which has no branch below, so
					// the dialog stays open with its input. Any other return gives 12, which
					// discards the changes.
					error = SOptionPane.msgbox(HospitalPanel.this.editDialog, "Ошибка при заполнении полей: "+errorMessage+". Выйти без сохранения?", "Внимание", 4, new String[] {"ОК", "Отмена"}) == 2 ? 11 : 12;
				} else {
					error = 10;
				}
				if (error == 12) {
					HospitalPanel.this.editDialog.dispose();
				} else if (error == 10) {
					if (HospitalPanel.this.mode == 1) {
						HospitalPanel.this.componentsManager.fillEntityFromFields(HospitalPanel.this.hospital);
						// Only new records have deleted set to false before the first save; edits
						// keep the flag they had.
						HospitalPanel.this.hospital.setDeleted(false);
						ExaminationDao.saveOrUpdateEntity(HospitalPanel.this.hospital);
						HospitalPanel.this.hospitalTable.insertToTableAndSelectNewRec(HospitalPanel.this.hospital);
					} else if (HospitalPanel.this.mode == 2) {
						HospitalPanel.this.componentsManager.fillEntityFromFields(HospitalPanel.this.hospital);
						ExaminationDao.saveOrUpdateEntity(HospitalPanel.this.hospital);
						// changeRowInTable gets the same object that was taken from the selected
						// row, now carrying the edited values.
						HospitalPanel.this.hospitalTable.changeRowInTable(HospitalPanel.this.hospital);
					}
					HospitalPanel.this.editDialog.dispose();
				}
			} else {
				HospitalPanel.this.editDialog.dispose();
			}
		}
	}
}

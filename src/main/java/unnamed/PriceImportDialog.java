/*
 * Builds a price list from an Excel import and lets the user adjust the prices before returning it
 * in the public priceList field. A PriceImporter reads the chosen file and reports back through
 * PriceListChangeListener, which fills three tables with rows tagged "sp", "st" and "sr". Each
 * table has an edit button that goes through PriceEditDialog and a clear button that nulls the
 * selected row's price. SelectionChangeListener and updateButtonStates keep each table's edit and
 * clear buttons enabled only while that table has a selected row. Save collects every row of the
 * three tables into a new PriceList and disposes the dialog, so the caller reads priceList once
 * the dialog has closed.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.table.PanelWithTable;

public final class
PriceImportDialog
extends JDialog {

	public
	PriceImportDialog(final Window parent) {
		// Document-modal, so it blocks the other windows of the parent's document while it is
		// open.
		super(parent, ModalityType.DOCUMENT_MODAL);
		final PriceImportDialog dialog = this;

		createTemplateButton=new JButton();
		chooseFileButton=new JButton();
		researchesLabel=new JLabel();
		editSpecialistButton=new JButton();
		clearSpecialistButton=new JButton();
		specialistsLabel=new JLabel();
		researchesTable=new PanelWithTable();
		specialistsTable=new PanelWithTable();
		editResearchButton=new JButton();
		clearResearchButton=new JButton();
		servicesTable=new PanelWithTable();
		clearServiceButton=new JButton();
		editServiceButton=new JButton();
		servicesLabel=new JLabel();
		titleLabel=new JLabel();
		saveButton=new JButton();
		editHeaderLabel=new JLabel();
		separator=new JSeparator();

		this .setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this .setMinimumSize(new Dimension(895, 665));
		this .setPreferredSize(new Dimension(895, 665));
		this .getContentPane() .setLayout(new AbsoluteLayout());
		createTemplateButton.setFont(new Font("Tahoma", 0, 12));
		createTemplateButton.setForeground(new Color(0, 51, 153));
		createTemplateButton.setText("Создать файл шаблона для импорта");
		createTemplateButton.addActionListener(new ActionListener() {
	      public void actionPerformed(final ActionEvent evt) {
	    		// Writes a template file with PriceExporter, passing false to export.
	    		var e=new PriceExporter(dialog);
	    		e.export(false);
	      }
	  });
	  this .getContentPane() .add(createTemplateButton, new AbsoluteConstraints(630, 10, -1, -1));
	  chooseFileButton.setFont(new Font("Tahoma", 0, 12));
	  chooseFileButton.setIcon(new ImageIcon(dialog.getClass() .getResource("/examinations302/res/images/Excel_16.png")));
	  chooseFileButton.setText("Выбрать файл и начать импорт");
	  chooseFileButton.addActionListener(new ActionListener() {
	      public void actionPerformed(final ActionEvent evt) {
	    		// The start folder comes from preferences under this class's name and the key
	    		// PATH_TO_IMPORT_EXCEL, and is "" on first use.
	    		var file=ExaminationDao
					.chooseExcelFile(dialog, 
						PreferenceStore.getStringOrDefault(
							dialog .getClass() .getName(), 
							"PATH_TO_IMPORT_EXCEL", 
							""
						)
	    		);
	    		if(file==null) return;
	        // Only the parent folder is remembered, so the next file choice opens in the same
	        // place.
	        PreferenceStore.putString(dialog .getClass() .getName(), "PATH_TO_IMPORT_EXCEL", file .getParent());
	        // The importer gets a PriceListChangeListener, which is how the imported PriceList
	        // reaches the three tables.
	        var imp=new PriceImporter(
	        	dialog, 
	        	dialog.new PriceListChangeListener()
	        );
	        imp.importFile(
	        	file
	        );
	      }
	  });
	  this .getContentPane() .add(chooseFileButton, new AbsoluteConstraints(10, 50, 250, -1));
	  researchesLabel.setFont(new Font("Tahoma", 0, 12));
	  researchesLabel.setText("Список исследований");
	  this .getContentPane() .add(researchesLabel, new AbsoluteConstraints(440, 130, 250, 20));
	  editSpecialistButton.setIcon(new ImageIcon(dialog.getClass() .getResource("/examinations302/res/images/edit.png")));
	  editSpecialistButton.setToolTipText("Редактировать цену");
	  editSpecialistButton.addActionListener(new ActionListener() {
	      public void actionPerformed(final ActionEvent evt) {
	    		// With no selected row there is nothing to edit, so the click is ignored.
	    		if(dialog.specialistsTable.getSelectedRow()==-1) return;
	    		var e=new PriceEditDialog(dialog);
	    		// showPriceEdit receives the selected row, and only a confirmed edit replaces that
	    		// row with e.priceEdit and re-checks the buttons.
	    		e.showPriceEdit(
            (PriceList.PriceRow) dialog.specialistsTable
              .getSelectedTableRow()
	    		);
	    		if(e.confirmed) {
	    			dialog.specialistsTable.changeRowInTable(e.priceEdit);
	    			dialog.updateButtonStates();
	    		}
	      }
	  });
	  this .getContentPane() .add(editSpecialistButton, new AbsoluteConstraints(381, 149, 40, 40));
	  clearSpecialistButton.setIcon(new ImageIcon(dialog.getClass() .getResource("/examinations302/res/images/edit-clear_32.png")));
	  clearSpecialistButton.setToolTipText("Очистить цену");
	  clearSpecialistButton.addActionListener(new ActionListener() {
	      public void actionPerformed(final ActionEvent evt) {
	    		if(dialog.specialistsTable.getSelectedRow()==-1) return;
	    		// Clearing sets the price to null on the row object held by the table and then
	    		// redraws that row, with no confirmation step.
	    		var priceEdit=(PriceList.PriceRow)dialog.specialistsTable.getSelectedTableRow();
	    		priceEdit.setPrice(null);
	    		dialog.specialistsTable.changeRowInTable(priceEdit);
	      }
	  });
	  this .getContentPane() .add(clearSpecialistButton, new AbsoluteConstraints(381, 189, 40, 40));
	  specialistsLabel.setFont(new Font("Tahoma", 0, 12));
	  specialistsLabel.setText("Список специалистов");
	  this .getContentPane() .add(specialistsLabel, new AbsoluteConstraints(10, 130, 150, 20));
	  this .getContentPane() .add(researchesTable, new AbsoluteConstraints(440, 150, 390, 420));
	  this .getContentPane() .add(specialistsTable, new AbsoluteConstraints(10, 150, 370, 190));
	  editResearchButton.setIcon(new ImageIcon(dialog.getClass() .getResource("/examinations302/res/images/edit.png")));
	  editResearchButton.setToolTipText("Редактировать цену");
	  editResearchButton.addActionListener(new ActionListener() {
	      public void actionPerformed(final ActionEvent evt) {
	    		if(dialog.researchesTable.getSelectedRow()==-1) return;
	    		var e=new PriceEditDialog(dialog);
	    		e.showPriceEdit(
            (PriceList.PriceRow) dialog.researchesTable
              .getSelectedTableRow()
	    		);
	    		if(e.confirmed) {
	    			dialog.researchesTable.changeRowInTable(e.priceEdit);
	    			dialog.updateButtonStates();
	    		}
	      }
	  });
	  this .getContentPane() .add(editResearchButton, new AbsoluteConstraints(831, 149, 40, 40));
	  clearResearchButton.setIcon(new ImageIcon(dialog.getClass() .getResource("/examinations302/res/images/edit-clear_32.png")));
	  clearResearchButton.setToolTipText("Очистить цену");
	  clearResearchButton.addActionListener(new ActionListener() {
	      public void actionPerformed(final ActionEvent evt) {
	    		if(dialog.researchesTable.getSelectedRow()==-1) return;
	    		var priceEdit=(PriceList.PriceRow)dialog.researchesTable.getSelectedTableRow();
	    		priceEdit.setPrice(null);
	    		dialog.researchesTable.changeRowInTable(priceEdit);
	      }
	  });
	  this .getContentPane() .add(clearResearchButton, new AbsoluteConstraints(831, 189, 40, 40));
	  this .getContentPane() .add(servicesTable, new AbsoluteConstraints(10, 380, 370, 190));
	  clearServiceButton.setIcon(new ImageIcon(dialog.getClass() .getResource("/examinations302/res/images/edit-clear_32.png")));
	  clearServiceButton.setToolTipText("Очистить цену");
	  clearServiceButton.addActionListener(new ActionListener() {
	      public void actionPerformed(final ActionEvent evt) {
	    		if(dialog.servicesTable.getSelectedRow()==-1) return;
	    		var priceEdit=(PriceList.PriceRow)dialog.servicesTable.getSelectedTableRow();
	    		priceEdit.setPrice(null);
	    		dialog.servicesTable.changeRowInTable(priceEdit);
	      }
	  });
	  this .getContentPane() .add(clearServiceButton, new AbsoluteConstraints(381, 419, 40, 40));
	  editServiceButton.setIcon(new ImageIcon(dialog.getClass() .getResource("/examinations302/res/images/edit.png")));
	  editServiceButton.setToolTipText("Редактировать цену");
	  editServiceButton.addActionListener(new ActionListener() {
	      public void actionPerformed(final ActionEvent evt) {
	    		if(dialog.servicesTable.getSelectedRow()==-1) return;
	    		var e=new PriceEditDialog(dialog);
	    		e.showPriceEdit(
            (PriceList.PriceRow) dialog.servicesTable
              .getSelectedTableRow()
	    		);
	    		if(e.confirmed) {
	    			dialog.servicesTable.changeRowInTable(e.priceEdit);
	    			dialog.updateButtonStates();
	    		}
	      }
	  });
	  this .getContentPane() .add(editServiceButton, new AbsoluteConstraints(381, 379, 40, 40));
	  servicesLabel.setFont(new Font("Tahoma", 0, 12));
	  servicesLabel.setText("Список услуг");
	  this .getContentPane() .add(servicesLabel, new AbsoluteConstraints(10, 360, 150, 20));
	  titleLabel.setFont(new Font("Tahoma", 0, 16));
	  titleLabel.setText("Импорт прайс-листа из excel файла");
	  this .getContentPane() .add(titleLabel, new AbsoluteConstraints(10, 0, 490, 30));
	  saveButton.setFont(new Font("Tahoma", 0, 12));
	  saveButton.setText("Сохранить");
	  saveButton.addActionListener(new ActionListener() {
	      public void actionPerformed(final ActionEvent evt) {
	      	// Save always builds a fresh PriceList from every row of all three tables, whether or
	      	// not a file was imported. Rows are tagged "sp", "st" and "sr", the same keys
	      	// PriceListChangeListener uses to split them. Column 0 is passed as the key and the
	      	// row's price is passed as is, including a null left by a clear button.
	      	var priceList=new PriceList();
	        for(var row:dialog.specialistsTable.getTable().getObjectTableModel().getList()) {
	        	var priceRow=(PriceList.PriceRow)row;
	        	var code=priceRow.getColumnValue(0).toString();
	        	priceList.addPrice("sp", code, priceRow.price);
	        }
	        for(var row:dialog.researchesTable.getTable().getObjectTableModel().getList()) {
	        	var priceRow=(PriceList.PriceRow)row;
	        	var code=priceRow.getColumnValue(0).toString();
	        	priceList.addPrice("st", code, priceRow.price);
	        }
	        for(var row:dialog.servicesTable.getTable().getObjectTableModel().getList()) {
	        	var priceRow=(PriceList.PriceRow)row;
	        	var code=priceRow.getColumnValue(0).toString();
	        	priceList.addPrice("sr", code, priceRow.price);
	        }
	        // An empty result is stored as null, so the caller sees null both when nothing was
	        // collected and when the dialog is closed without Save.
	        dialog.priceList=
	        	priceList.isEmpty()
	        	?null
	        	:priceList
	        ;
	      	dialog.dispose();
	      }
	  });
	  this .getContentPane() .add(saveButton, new AbsoluteConstraints(560, 590, 310, 25));
	  editHeaderLabel.setFont(new Font("Tahoma", 0, 14));
	  editHeaderLabel.setText("Редактирование полученных данных");
	  this .getContentPane() .add(editHeaderLabel, new AbsoluteConstraints(10, 90, 560, 20));
    this .getContentPane() .add(separator, new AbsoluteConstraints(10, 120, 860, 10));
		this .pack();
    this .setLocationRelativeTo(parent);
		// Table models are created after pack; each table has two columns, 360 and 100 wide,
		// allows single selection only and gets its own selection listener.
		researchesTable.createTableModel(
			new String[]{"Название", "Стоимость"},
			new Integer[]{360, 100}
		);
		researchesTable.useDefaultSorter();
		researchesTable .getTable() .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		researchesTable .getTable() .getSelectionModel() .addListSelectionListener(new SelectionChangeListener());
		specialistsTable.createTableModel(
			new String[]{"Название", "Стоимость"},
			new Integer[]{360, 100}
		);
		specialistsTable.useDefaultSorter();
		specialistsTable .getTable() .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		specialistsTable .getTable() .getSelectionModel() .addListSelectionListener(new SelectionChangeListener());
		servicesTable.createTableModel(
			new String[]{"Название", "Стоимость"},
			new Integer[]{360, 100}
		);
		servicesTable.useDefaultSorter();
		servicesTable .getTable() .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		servicesTable .getTable() .getSelectionModel() .addListSelectionListener(new SelectionChangeListener());
		// The tables are still empty here, so this first call leaves all six edit and clear
		// buttons disabled.
		updateButtonStates();
	}

	/**
	 * Result for the caller: null until Save runs, and after Save either the collected list or
	 * null if it was empty.
	 */
	public PriceList
	priceList;

  PanelWithTable
  researchesTable, 
  specialistsTable, 
  servicesTable;

	/**
	 * Every button is enabled first and then each table's pair is disabled when that table has no
	 * selection. For example, with a row selected only in researchesTable, just editResearchButton
	 * and clearResearchButton stay enabled.
	 */
	private void
	updateButtonStates() {
		clearSpecialistButton.setEnabled(true);
		clearResearchButton.setEnabled(true);
		editSpecialistButton.setEnabled(true);
		editResearchButton.setEnabled(true);
		editServiceButton.setEnabled(true);
		clearServiceButton.setEnabled(true);
		if(specialistsTable.getSelectedRow()==-1) {
			clearSpecialistButton.setEnabled(false);
			editSpecialistButton.setEnabled(false);
		}
		if(researchesTable.getSelectedRow()==-1) {
			clearResearchButton.setEnabled(false);
			editResearchButton.setEnabled(false);
		}
		if(servicesTable.getSelectedRow()==-1) {
			clearServiceButton.setEnabled(false);
			editServiceButton.setEnabled(false);
		}
	}

	/**
	 * Each table has its own instance, and any selection change in any table re-evaluates all six
	 * buttons.
	 */
	final class
	SelectionChangeListener
	implements ListSelectionListener {
		public void valueChanged(final ListSelectionEvent e) {
			updateButtonStates();
		}
	}

	/**
	 * The importer's object is cast to PriceList, so any other type raises ClassCastException
	 * here. Each table then gets the rows of its own category.
	 */
	final class
	PriceListChangeListener
	implements InterformListener {
		public void action(final Object object) {
      var priceList=(PriceList)object;
			specialistsTable.updateTable(priceList.toRows("sp"));
			researchesTable.updateTable(priceList.toRows("st"));
			servicesTable.updateTable(priceList.toRows("sr"));
		}
	}

  private JButton 
  createTemplateButton, 
  chooseFileButton, 
  editSpecialistButton, 
  clearSpecialistButton, 
  editResearchButton, 
  clearResearchButton, 
  clearServiceButton, 
  editServiceButton, 
  saveButton;

  private JLabel 
  titleLabel, 
  editHeaderLabel, 
  specialistsLabel, 
  servicesLabel, 
  researchesLabel;

  private JSeparator separator;

}

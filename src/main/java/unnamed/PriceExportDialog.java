/*
 * Lets the user pick which price list to apply to a loaded examination registration and then
 * exports that registration's examinations to an Excel file. The caller must assign registration,
 * and normally selectedPriceList, before showing the modal dialog. The edit button opens
 * PriceListDialog to change selectedPriceList and refreshes the read-only text field with
 * getPriceListTitle. The export button turns the chosen code into a PriceList with createPriceList
 * and hands it to a PaymentExportDialog. That dialog's fields then carry the target file, the
 * workbook and a background ExportWorker that writes the examinations sorted by surname.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;

public final class
PriceExportDialog
extends JDialog {

  /**
   * Must be assigned before either button is pressed: both handlers dereference it for its id, its
   * own price list and its company's price list.
   */
  public RegisterExaminations
  registration;

  /**
   * Price-list code shared by both handlers; as an int it starts at 0, so until it is set the
   * title is "" and createPriceList returns null.
   */
  public int
  selectedPriceList;

  public PriceExportDialog(final Frame parent) {
    super(parent, true);
    final PriceExportDialog dialog = this;

    priceListField=new JTextField();
    editPriceListButton=new JButton();
    bottomSeparator=new JSeparator();
    titleLabel=new JLabel();
    exportButton=new JButton();
    priceListLabel=new JLabel();
    cancelButton=new JButton();
    topSeparator=new JSeparator();

    this .setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this .setMinimumSize(new Dimension(495, 205));
    this .setPreferredSize(new Dimension(495, 205));
    this .getContentPane() .setLayout(new AbsoluteLayout());
    // The field is read-only, and the dialog changes its text only after an accepted choice in
    // PriceListDialog.
    priceListField.setEditable(false);
    priceListField.setBackground(new Color(250, 250, 250));
    priceListField.setFont(new Font("Tahoma", 0, 14));
    this .getContentPane() .add(priceListField, new AbsoluteConstraints(10, 80, 410, -1));
    editPriceListButton.setFont(new Font("Tahoma", 0, 12));
    editPriceListButton.setIcon(new ImageIcon(dialog.getClass() .getResource("/examinations302/res/images/edit_16.png")));
    // Seeds PriceListDialog with the current code and reads accepted as soon as setVisible
    // returns, so the code and title change only when the user confirmed.
    editPriceListButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) {
        var dialog2=new PriceListDialog(dialog);
        dialog2.setSelectedType(dialog.selectedPriceList);
        // Each choice is enabled only when the list it needs exists: the registration's own list
        // here, the company's list below (which also requires getCompany to be non-null).
        if(dialog.registration.getPriceList() != null) {
        	dialog2.radioContingent.setEnabled(true);
        }
        if(dialog.registration.getCompany().getPriceList() != null) {
        	dialog2.radioEmployee.setEnabled(true);
        }
        dialog2.setVisible(true);
        if(dialog2.accepted) {
        	dialog.selectedPriceList=dialog2.getSelectedType();
        	dialog.priceListField.setText(dialog.getPriceListTitle());
        }
      }
    });
    this .getContentPane() .add(editPriceListButton, new AbsoluteConstraints(420, 79, -1, 25));
    this .getContentPane() .add(bottomSeparator, new AbsoluteConstraints(10, 120, 460, 10));
    titleLabel.setFont(new Font("SansSerif", 0, 16));
    titleLabel.setText("Экспорт списка с ценами");
    this .getContentPane() .add(titleLabel, new AbsoluteConstraints(10, 10, 470, 26));
    exportButton.setFont(new Font("Tahoma", 0, 12));
    exportButton.setIcon(new ImageIcon(dialog.getClass() .getResource("/examinations302/res/images/Excel_16.png")));
    exportButton.setText("Экспорт в Excel");
    exportButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) {
        // The PriceList is built from the current code before anything else, and the export dialog
        // is created even if the check below aborts.
        var exportDialog=new PaymentExportDialog(
          dialog,
          createPriceList(
            dialog.selectedPriceList,
            dialog.registration
          )
        );
        // The registration is fetched again by its id, and the examinations of that fetched
        // object, not of the field, are what get checked and exported.
        var registration=ExaminationDao.findRegisterExaminationsById(
          dialog.registration .getId()
        );
		    if(registration.getExaminations().isEmpty()) {
		      // With no examinations the user gets a message and nothing is written.
		      SUtil.Msgbox(exportDialog.parentDialog, "В списке отсутствуют записи. Экспорт будет прерван.");
		      return;
		    }
		    exportDialog.exportFile=
		    	exportDialog.fileHelper.chooseExcelFile(
		    		"exportJournal.xls"
		    	)
		    ;
		    // A null file means the file choice was cancelled, so the handler does nothing more.
		    if(exportDialog.exportFile!=null) {
					// The bundled journalWithCosts.xls template is opened as a stream and the
					// ExcelWriter writes into the chosen file.
					var url=exportDialog.getClass()
						.getResource("/examinations302/res/journalWithCosts.xls");
					try {exportDialog.workbook=new ExcelWriter(
						exportDialog.parentDialog, url.openStream(), exportDialog.exportFile
					);}catch(IOException e) {
						// On IOException the error is logged and the export stops before any
						// worker is created.
						Logger.getLogger(PaymentExportDialog.class.getName())
							.log(Level.SEVERE, null, e);
						return;
					}
					exportDialog.workbook .setSheet("Лист1");
		      exportDialog.workbook .setLeftFormat();
		      var list=registration.getExaminations();
		      // Sorts the fetched list in place by surname, so the worker receives rows already in
		      // that order.
		      Collections.sort(list, exportDialog.new SurnameComparator());
		    	var worker=exportDialog.new ExportWorker(list);
		    	// The worker is started before its progress dialog is shown.
		    	worker.execute();
		    	worker.progressDialog.setVisible(true);
		    }
      }
     
    });
    this .getContentPane() .add(exportButton, new AbsoluteConstraints(310, 130, 160, 25));
    priceListLabel.setFont(new Font("Tahoma", 0, 12));
    priceListLabel.setText("Прайс лист");
    this .getContentPane() .add(priceListLabel, new AbsoluteConstraints(10, 60, 240, 20));
    cancelButton.setFont(new Font("Tahoma", 0, 12));
    cancelButton.setText("Отмена");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) { dialog.dispose(); }
    });
    this .getContentPane() .add(cancelButton, new AbsoluteConstraints(230, 130, -1, 25));
    this .getContentPane() .add(topSeparator, new AbsoluteConstraints(10, 40, 460, 10));
    this .pack();
    this .setLocationRelativeTo(parent);
  }

  // 1150: prices at referral creation, 1200: standard, 1220: contingent list, 1210: organization
  public String
  getPriceListTitle() {
  	if(selectedPriceList==1150) {
  		return "Прайс-лист с ценами на момент создания направления";
  	}
  	else if(selectedPriceList==1200) {
  		return "Прайс-лист стандартный (из настроек)";
  	}
  	else if(selectedPriceList==1220) {
  		return "Прайс-лист для данного списка контингента";
  	}
  	else if(selectedPriceList==1210) {
  		return "Прайс-лист для данной организации";
  	}
  	else return "";

  }

  /**
   * For 1200 a new PriceList loads reference data, and 1220 and 1210 wrap the registration's or
   * the company's list. 1100 and any other code, for example 1150, return null, which is passed to
   * PaymentExportDialog unchanged.
   */
  private static PriceList
  createPriceList(final int selectedPriceList, final RegisterExaminations regExam) {
  	if(selectedPriceList==1100) {
      return null;
    }
    else if(selectedPriceList==1200) {
      var priceList=new PriceList();
      priceList.loadReferenceData();
      return priceList;
    }
    else if(selectedPriceList==1220) {
      return new PriceList(regExam.getPriceList());
    }
    else if(selectedPriceList==1210) {
      return new PriceList(regExam.getCompany().getPriceList());
    }
    else return null;
  }

  private javax.swing.JButton
  cancelButton,
  editPriceListButton,
  exportButton;

  private javax.swing.JLabel
  priceListLabel,
  titleLabel;

  private javax.swing.JSeparator
  bottomSeparator,
  topSeparator;

  public javax.swing.JTextField
  priceListField;

}

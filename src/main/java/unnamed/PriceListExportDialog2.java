/*
 * Exports a register's examinations to an Excel file, priced from one of three price lists chosen
 * in the dialog. Before showing the modal dialog, the caller sets the public register and
 * priceListName, and also priceField if it should show the current choice. The edit button lets
 * RegisterPriceListDialog change priceListName and refreshes priceField through getPriceListName.
 * The Excel button builds the matching PriceList, reloads the register by id, asks for a target
 * file and opens a writer on the bundled template. It then hands the examinations, sorted by
 * surname, to ReportExporter2's ExportWorker.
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
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;

@SuppressWarnings("serial")
public final class PriceListExportDialog2 extends JDialog
{
    /**
     * The Excel handler reads this register's id, price list and company, so it must be set before
     * that button is pressed.
     */
    public RegisterExaminations register;
    /**
     * Price list type code, one of the values listed above getPriceListName; any other value
     * leaves priceField blank and exports with a null price list.
     */
    public int priceListName;

    public PriceListExportDialog2( Frame parent )
    {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
    }

     private void initComponents()
     {
        priceField = new JTextField();
        editButton = new JButton();
        lowerSeparator = new JSeparator();
        titleLabel = new JLabel();
        excelButton = new JButton();
        priceListLabel = new JLabel();
        cancelButton = new JButton();
        upperSeparator = new JSeparator();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(495, 205));
        setPreferredSize(new Dimension(495, 205));
        getContentPane().setLayout(new AbsoluteLayout());

        this.priceField.setEditable(false);
        this.priceField.setBackground(new Color(250, 250, 250));
        this.priceField.setFont(new Font("Tahoma", 0, 14));
        getContentPane().add(this.priceField, new AbsoluteConstraints(10, 80, 410, -1));

        this.editButton.setFont(new Font("Tahoma", 0, 12));
        this.editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit_16.png")));
        this.editButton.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                // Opened with the current register and type; only an accepted choice changes
                // priceListName, so cancelling keeps the old type.
                RegisterPriceListDialog r = new RegisterPriceListDialog(PriceListExportDialog2.this);
                 r.show(register, priceListName);
                if (r.accepted)
                {
                    priceListName = r.getSelectedType();
                    priceField.setText(getPriceListName());
                }
            }
        });

        getContentPane().add(this.editButton, new AbsoluteConstraints( 420, 79, -1, 25 ));
        getContentPane().add(this.lowerSeparator, new AbsoluteConstraints( 10, 120, 460, 10 ));

        this.titleLabel.setFont(new Font("SansSerif", 0, 16));
        this.titleLabel.setText("Экспорт списка с ценами");
        getContentPane().add(this.titleLabel, new AbsoluteConstraints( 10, 10, 470, 26 ));

        this.excelButton.setFont(new Font("Tahoma", 0, 12));
        this.excelButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png")));
        this.excelButton.setText("Экспорт в Excel");
        this.excelButton.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                ReportExporter2 r = new ReportExporter2(PriceListExportDialog2.this);

                // Цены берутся из прайс-листа выбранного типа
                PriceList priceList;
                // 1200 loads the price list from reference data, 1220 and 1210 wrap the register's
                // own or its company's price list, and any other code gives null.
                if (priceListName == 1200)
                {
                    priceList = new PriceList();
                    priceList.loadReferenceData();
                }
                else
                {
                    priceList = priceListName == 1220 ? new PriceList(register.getPriceList())
                            : priceListName == 1210 ? new PriceList(register.getCompany().getPriceList()) : null;
                }

                // Reloaded by id so the export uses the examinations as stored in the database,
                // not the list held by the in-memory register.
                RegisterExaminations loaded = ExaminationDao.findRegisterExaminationsById(register.getId());
                r.priceList = priceList;
                // An empty register stops the export with a message before any file is chosen.
                if (loaded.getExaminations().isEmpty())
                {
                    SUtil.Msgbox(r.window, "В списке отсутствуют записи. Экспорт будет прерван.");
                    return;
                }

                // A null file skips the export entirely.
                r.file = r.fileSaver.chooseExcelFile("exportJournal.xls");
                if (r.file != null)
                {
                    // ExcelWriter is built from the bundled template stream and the chosen file;
                    // an IOException is logged and ends the export.
                    URL resource = r.getClass().getResource("/examinations302/res/tomskExport.xls");
                    try
                    {
                        r.sheet = new ExcelWriter(r.window, resource.openStream(), r.file);
                    }
                    catch (IOException e)
                    {
                        Logger.getLogger(ReportExporter2.class.getName()).log(Level.SEVERE, null, e);
                        return;
                    }
                    r.sheet.setSheet("Лист1");
                    r.sheet.setLeftWrapFormat();

                    List examinations = loaded.getExaminations();
                    // Sorted in place with the exporter's surname comparator, so rows are written
                    // in surname order.
                    Collections.sort(examinations, r.new SurnameComparator());

                    // The worker is started before its progress window is shown; if that window is
                    // modal, showing it first would block before the export began.
                    ReportExporter2.ExportWorker task = r.new ExportWorker(examinations);
                    task.execute();
                    task.progress.setVisible(true);
                }
            }
        });

        getContentPane().add(this.excelButton, new AbsoluteConstraints( 310, 130, 160, 25 ));

        this.priceListLabel.setFont(new Font("Tahoma", 0, 12));
        this.priceListLabel.setText("Прайс лист");
        getContentPane().add(this.priceListLabel, new AbsoluteConstraints( 10, 60, 240, 20 ));

        this.cancelButton.setFont(new Font("Tahoma", 0, 12));
        this.cancelButton.setText("Отмена");
        this.cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                // Cancel only disposes the dialog; register and priceListName keep their values.
                dispose();
            }
        });

        getContentPane().add(this.cancelButton, new AbsoluteConstraints( 230, 130, -1, 25 ));
        getContentPane().add(this.upperSeparator, new AbsoluteConstraints( 10, 40, 460, 10 ));

        pack();
    }

    // 1200 - стандартный, 1220 - для списка контингента, 1210 - для организации
    public String getPriceListName()
    {
        // Unknown codes give an empty string, so priceField goes blank.
        if (priceListName == 1200)
            return "Прайс-лист стандартный (из настроек)";
         else if( priceListName == 1220)
             return "Прайс-лист для данного списка контингента";
         else if( priceListName == 1210)
             return "Прайс-лист для данной организации";

        return "";
    }

    private JButton cancelButton;
    private JButton editButton;
    private JButton excelButton;
    private JLabel titleLabel;
    private JLabel priceListLabel;
    private JSeparator lowerSeparator;
    private JSeparator upperSeparator;
    public JTextField priceField;

}

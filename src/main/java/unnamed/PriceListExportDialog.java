/*
 * A modal dialog for choosing which price list to use and exporting a register's examinations with
 * those prices to Excel. The caller sets examinations and priceType, one of the codes 1200, 1210
 * or 1220. The edit button opens RegisterPriceListDialog to change priceType and refreshes the
 * read-only field through getPriceListName. The export button builds a PriceList for the current
 * code and reloads the register. It then asks for a target file, opens an ExcelWriter over a
 * bundled template and sorts the examinations by surname. Finally it hands everything to a
 * ReportExporter worker whose progress dialog shows while rows are written.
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

public final class PriceListExportDialog extends JDialog {

    /**
     * The export handler reads this without a null check, calling getId and, for some codes,
     * getPriceList or getCompany. It has to be set before the export button is pressed.
     */
    public RegisterExaminations examinations;
    /**
     * Chooses both the label from getPriceListName and the PriceList the export handler builds;
     * the edit button replaces it when the user accepts a new choice.
     */
    public int priceType;

    public PriceListExportDialog(Frame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
    }

    // 1200: standard price list, 1220: price list of the contingent list, 1210: price list of the company
    public String getPriceListName() {
        // Any code other than the three listed falls through to an empty string, leaving the field
        // blank.
        if (priceType == 1200) {
            return "Прайс-лист стандартный (из настроек)";
        } else if (priceType == 1220) {
            return "Прайс-лист для данного списка контингента";
        } else if (priceType == 1210) {
            return "Прайс-лист для данной организации";
        }
        return "";
    }

    private void initComponents() {
        priceTextField = new JTextField();
        editButton = new JButton();
        separator1 = new JSeparator();
        titleLabel = new JLabel();
        exportExcelButton = new JButton();
        priceListLabel = new JLabel();
        cancelButton = new JButton();
        separator2 = new JSeparator();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Minimum and preferred sizes are both 495 by 205, so the pack call at the end keeps the
        // dialog at that size.
        setMinimumSize(new Dimension(495, 205));
        setPreferredSize(new Dimension(495, 205));
        getContentPane().setLayout(new AbsoluteLayout());

        // Not editable, so the only way to change the shown list is the edit button, which keeps
        // the text in step with priceType.
        priceTextField.setEditable(false);
        priceTextField.setBackground(new Color(250, 250, 250));
        priceTextField.setFont(new Font("Tahoma", 0, 14));
        getContentPane().add(priceTextField, new AbsoluteConstraints(10, 80, 410, -1));

        editButton.setFont(new Font("Tahoma", 0, 12));
        editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit_16.png")));
        editButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The selection dialog starts from the current register and code. priceType and
                // the field are updated only when it reports accepted, so cancelling leaves both
                // unchanged.
                RegisterPriceListDialog d = new RegisterPriceListDialog(PriceListExportDialog.this);
                d.show(examinations, priceType);
                if(d.accepted) {
                    priceType = d.getSelectedType();
                    priceTextField.setText(getPriceListName());
                }
            }
        });
        getContentPane().add(editButton, new AbsoluteConstraints(420, 79, -1, 25));
        getContentPane().add(separator1, new AbsoluteConstraints(10, 120, 460, 10));

        titleLabel.setFont(new Font("SansSerif", 0, 16));
        titleLabel.setText("Экспорт списка с ценами на исследования");
        getContentPane().add(titleLabel, new AbsoluteConstraints(10, 10, 470, 26));

        exportExcelButton.setFont(new Font("Tahoma", 0, 12));
        exportExcelButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png")));
        exportExcelButton.setText("Экспорт в Excel");
        exportExcelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // A new ReportExporter is made per click. Its prices, file and writer fields are
                // filled directly below before its worker is created.
                ReportExporter exporter = new ReportExporter(PriceListExportDialog.this);
                // Stays null when priceType is none of the three codes, and that null is what
                // exporter.prices receives.
                PriceList prices = null;
                RegisterExaminations re = examinations;
                int pt = priceType;
                if (pt == 1200) {
                    prices = new PriceList();
                    // The standard list starts empty and is filled by loadReferenceData. The other
                    // two wrap a price list taken from the register or from its company.
                    prices.loadReferenceData();
                } else if (pt == 1220) {
                    prices = new PriceList(re.getPriceList());
                } else if (pt == 1210) {
                    prices = new PriceList(re.getCompany().getPriceList());
                }

                // The register is fetched again by id and the examinations come from that copy,
                // while the price list above came from the in-memory examinations object.
                RegisterExaminations rex = ExaminationDao.findRegisterExaminationsById(re.getId());
                exporter.prices = prices;
                // An empty register shows a message and stops before any file is chosen.
                if (rex.getExaminations().isEmpty()) {
                    SUtil.Msgbox(exporter.owner, "В списке отсутствуют записи. Экспорт будет прерван.");
                    return;
                }
                exporter.file = exporter.fileChooser.chooseExcelFile("exportJournal.xls");
                // A null file means the chooser was dismissed, so nothing is created.
                if (exporter.file == null) {
                    return;
                }
                URL url = exporter.getClass().getResource("/examinations302/res/matrixExport.xls");
                // If the template cannot be opened, the IOException is only logged and the export
                // ends without a message to the user.
                try {
                    exporter.writer = new ExcelWriter(exporter.owner, url.openStream(), exporter.file);
                } catch (IOException ex) {
                    Logger.getLogger(ReportExporter.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                // The sheet name has to match a sheet in matrixExport.xls for the writer to place
                // cells.
                exporter.writer.setSheet("Лист1");
                exporter.writer.setLeftWrapFormat();
                List list = rex.getExaminations();
                // Collections.sort reorders the list object returned by getExaminations in place,
                // and the worker receives that same list.
                Collections.sort(list, exporter.new SurnameComparator());
                ReportExporter.ReportExportWorker worker = exporter.new ReportExportWorker(list);
                // execute is called first so the background work is already running when
                // setVisible is reached. If the progress dialog is modal, setVisible does not
                // return until it closes.
                worker.execute();
                worker.progress.setVisible(true);
            }
        });
        getContentPane().add(exportExcelButton, new AbsoluteConstraints(310, 130, 160, 25));

        priceListLabel.setFont(new Font("Tahoma", 0, 12));
        priceListLabel.setText("Прайс лист");
        getContentPane().add(priceListLabel, new AbsoluteConstraints(10, 60, 240, 20));

        cancelButton.setFont(new Font("Tahoma", 0, 12));
        cancelButton.setText("Отмена");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel only disposes this dialog. A price type chosen through the edit button is
                // not passed back anywhere except the public fields.
                dispose();
            }
        });
        getContentPane().add(cancelButton, new AbsoluteConstraints(230, 130, -1, 25));
        getContentPane().add(separator2, new AbsoluteConstraints(10, 40, 460, 10));
        pack();
    }

    private JButton cancelButton;
    private JButton editButton;
    private JButton exportExcelButton;
    private JLabel titleLabel;
    private JLabel priceListLabel;
    private JSeparator separator1;
    private JSeparator separator2;
    /**
     * Public so the caller can fill the initial text; inside this class it is set only after an
     * accepted edit.
     */
    public JTextField priceTextField;
}

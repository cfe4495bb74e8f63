/*
 * Modal dialog that exports one year's examinations to an Excel register built from a bundled
 * template. Pressing the export button loads, through Hibernate, the non-deleted examinations
 * dated within the chosen year. It then asks for a target file, copies the template into it and
 * fills the header cells. The rows go to an ExaminationExporter.ExportTask that runs in the
 * background behind a progress dialog. The year comes from the combo box, whose items are set in
 * the constructor; YearComboModel is a separate model offering years up to the next one.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.utilities.HibernateUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.event.ListDataListener;

import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.WritableFont;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;

@SuppressWarnings("serial")
public final class ExportDialog extends JDialog {

    private JButton cancelButton;
    private JButton exportButton;
    public  JComboBox yearComboBox;
    private JLabel titleLabel;
    private JLabel intervalLabel;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;

    /**
     * Fixed list of year strings from firstYear through the year after the current one, built once
     * in the constructor; for a current year N the last item is N+1. Listener registration does
     * nothing, so a combo box using this model is never told of changes.
     */
    public final class YearComboModel implements ComboBoxModel {

        private List<String> years = new ArrayList<String>();
        private final int firstYear = 2021;
        /**
         * Null until an item is selected.
         */
        private String selectedYear;

        public YearComboModel() {
            final int currentYear = ExportDialog.currentYear();
            for (int year = firstYear; year <= currentYear + 1; year++) {
                years.add(Integer.toString(year));
            }
        }

        @Override
        public Object getSelectedItem() {
            return selectedYear;
        }

        @Override
        public void setSelectedItem(Object anItem) {
            // anItem must not be null; only its string form is stored.
            selectedYear = anItem.toString();
        }

        @Override
        public void addListDataListener(ListDataListener l) {
        }

        @Override
        public Object getElementAt(int index) {
            return years.get(index);
        }

        @Override
        public int getSize() {
            return years.size();
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
        }
    }

    /** Creates new form ExportDialog */
    public ExportDialog(Frame parent) {
        // Modal over parent; components are placed with absolute x, y, width and height
        // constraints.
        super(parent, true);
        final ExportDialog dialog = this;
        topSeparator = new JSeparator();
        titleLabel = new JLabel();
        exportButton = new JButton();
        intervalLabel = new JLabel();
        cancelButton = new JButton();
        bottomSeparator = new JSeparator();
        yearComboBox = new JComboBox();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(495, 205));
        getContentPane().setLayout(new AbsoluteLayout());

        getContentPane().add(topSeparator, new AbsoluteConstraints(10, 120, 460, 10));

        titleLabel.setFont(new Font("SansSerif", 0, 16));
        titleLabel.setText("Экспорт журнала КЭК");
        getContentPane().add(titleLabel, new AbsoluteConstraints(10, 10, 470, 26));

        exportButton.setFont(new Font("Tahoma", 0, 12));
        exportButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png")));
        exportButton.setText("Экспорт в Excel");
        exportButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // A new exporter on each click, so each export has its own writer, file and task.
                final ExaminationExporter exporter = new ExaminationExporter(dialog);
                // toString needs a selected item; a DefaultComboBoxModel built from an array
                // starts with its first entry selected.
                final String year = yearComboBox.getSelectedItem().toString();
                // The range runs from the first to the last day of the chosen year, and the
                // between clause includes both ends.
                final Date openDate = SUtil.getStringDate("01.01." + year);
                final Date closeDate = SUtil.getStringDate("31.12." + year);
                List<Examination> examinations;
                final Session session = HibernateUtil.openSession();
                final Transaction trans = session.beginTransaction();
                // Takes only rows not flagged as deleted whose dateGive falls inside the year.
                // They are ordered by date and then by id, so rows sharing a date keep a stable
                // order across exports.
                examinations = session.createQuery("select examination from Examination as examination "
                        + "where (examination.deleted is null or examination.deleted = false) "
                        + "and examination.dateGive is not null "
                        + "and examination.dateGive between :begin and :end "
                        + "order by examination.dateGive, examination.id ")
                        .setDate("begin", openDate)
                        .setDate("end", closeDate)
                        .list();
                trans.commit();
                // An empty year stops here, before any file dialog opens or any workbook is
                // created.
                if (examinations.isEmpty()) {
                    SUtil.Msgbox(exporter.owner, "В списке отсутствуют записи. Экспорт будет прерван.");
                    return;
                }
                // The suggested name is only a default; a null result means no file was chosen and
                // nothing else happens.
                exporter.file = exporter.fileOpener.chooseExcelFile("Журнал КЭК.xls");
                if (exporter.file != null) {
                    // The template is read from the classpath and copied into the chosen file, so
                    // the sheet keeps the template's layout and headings.
                    final URL url = exporter.getClass().getResource("/examinations302/res/expert.xls");
                    try {
                        // A failure here is logged and the export stops; the writer's constructor
                        // has already shown its own message.
                        exporter.writer = new ExcelWriter(exporter.owner, url.openStream(), exporter.file);
                    } catch (IOException ex) {
                        Logger.getLogger(ExaminationExporter.class.getName()).log(Level.SEVERE, null, ex);
                        return;
                    }
                    // The name must match a sheet in the template, and setSheet must come before
                    // any write.
                    exporter.writer.setSheet("Лист1");
                    // Header cells: the address goes to row 2, and the year goes to row 6 column
                    // 11 in the current format. The year with a suffix goes to row 6 column 10 in
                    // its own centred format.
                    exporter.writer.setLeftFontFormat();
                    exporter.writer.writeFormattedLabel(1, 2,
                            ReportHelper.getFullAddress(),
                            exporter.createCellFormat(WritableFont.TIMES, Alignment.LEFT, VerticalAlignment.CENTRE, false, true));
                    exporter.writer.writeLabel(11, 6, year);
                    exporter.writer.writeFormattedLabel(10, 6, year + " г.",
                            exporter.createCellFormat(WritableFont.TIMES, Alignment.CENTRE, VerticalAlignment.CENTRE, false, true));
                    // Switched after the header so every data row is written in the bordered,
                    // wrapping format.
                    exporter.writer.setLeftWrapFormat();

                    // The task is started before its progress dialog is shown, and done disposes
                    // that dialog when the work ends.
                    final ExaminationExporter.ExportTask task = exporter.new ExportTask(examinations);
                    task.execute();
                    task.progressDialog.setVisible(true);
                }
            }
        });
        dialog.getContentPane().add(exportButton, new AbsoluteConstraints(310, 130, 160, 25));

        intervalLabel.setFont(new Font("Tahoma", 0, 12));
        intervalLabel.setText("Интервал");
        getContentPane().add(intervalLabel, new AbsoluteConstraints(10, 50, 240, 20));

        cancelButton.setFont(new Font("Tahoma", 0, 12));
        cancelButton.setText("Отмена");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                dialog.dispose();
            }
        });
        dialog.getContentPane().add(cancelButton, new AbsoluteConstraints(230, 130, -1, 25));

        dialog.getContentPane().add(bottomSeparator, new AbsoluteConstraints(10, 40, 460, 10));

        yearComboBox.setFont(new Font("Tahoma", 0, 12));
        // These fixed items are what the export reads, through whichever one is selected.
        yearComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "2009", "2010", "2011" }));
        yearComboBox.setPreferredSize(new Dimension(80, 20));
        // The listener does nothing; the year is read only when the export button is pressed.
        yearComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
            }
        });
        dialog.getContentPane().add(yearComboBox, new AbsoluteConstraints(10, 80, 150, -1));

        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Year of the current moment, taken from a calendar in the default time zone and locale.
     */
    public static int currentYear() {
        final Date date = new Date();
        final Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }
}

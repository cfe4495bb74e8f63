/*
 * A Swing panel where the user picks one report type from a list, sets a date interval, and
 * presses a button to build that report. The constructor creates and lays out every component on a
 * GridBagLayout and wires their listeners. The two date fields feed periodLabel through
 * updatePeriodLabel, the interval dialog and IntervalChangeListener, and that text is handed to
 * each report. On the create button the list index is mapped by getSelectedReportType to a code,
 * both dates are checked for null, and the matching report object's background worker is started,
 * with its progress window shown after the start.
 */
package unnamed;

import examinations302.utilities.HibernateUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;

/**
 * Панель с отчетными формами и методами их генерации
 */
public final class ReportFormsPanel extends JPanel {

    /**
     * Human-readable interval text such as "c A по B" that is passed to reports and written into
     * the journal spreadsheet; it stays empty unless both dates are set.
     */
    private String periodLabel = "";
    /**
     * Owner window for every message box, calendar, interval dialog and report frame opened from
     * this panel.
     */
    private final JFrame parentFrame;
  
    /**
     * Every component is created first, so the field references exist before any layout or
     * listener code uses them.
     */
    public ReportFormsPanel(JFrame parent) {
        parentFrame = parent;
        titleLabel = new JLabel();       
        listScrollPane = new JScrollPane();
        reportTypeList = new JList();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();
        reportTypeLabel = new JLabel();
        generateReportLabel = new JLabel();
        middleSeparator = new JSeparator();
        createReportButton = new JButton();
        selectIntervalButton = new JButton();
        intervalLabel = new JLabel();
        datePanel = new JPanel();
        startDateLabel = new JLabel();
        startDateField = new SDataTextField();
        startDateButton = new JButton();
        endDateLabel = new JLabel();
        endDateField = new SDataTextField();
        endDateButton = new JButton();
        emptyPanel = new JPanel();

        // Minimum and preferred size are set equal, so the panel asks for 1000 by 670 pixels even
        // when its container could shrink it.
        setMinimumSize(new Dimension(1000, 670));
        setPreferredSize(new Dimension(1000, 670));
        setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 20));
        titleLabel.setText("Отчетные формы");
        // Rows run top to bottom by gridy: 0 title, 1 top separator, 2 report type label, 3 list,
        // 4 bottom separator, 5 interval label, 6 interval button, 7 date panel, 8 middle
        // separator, 9 generate label, 10 create button, 11 filler.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.ipadx = 141;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 10, 0);
        add(titleLabel, gridBagConstraints);

        listScrollPane.setMinimumSize(new Dimension(300, 100));
        listScrollPane.setPreferredSize(new Dimension(300, 100));

        reportTypeList.setFont(new Font("Tahoma", 0, 14));
        // The list content is fixed, and the position of each entry is the index that
        // getSelectedReportType translates into a report code, so reordering or inserting entries
        // here requires the same change there.
        reportTypeList.setModel(new AbstractListModel() {
            // Each entry starts with html, so Swing renders it as HTML: a bold report name
            // followed by the rule for which records fall into the interval.
            private String[] items = {
                "<html><b>По организациям</b> (включаются организации, у работников которой даты окончания медосмотров попадают в данный интервал)</html>", 
                "<html><b>По осмотру специалистами</b> (специалисты, дата заключения которых попадают в интервал, даже при незавершенном медосмотре)</html>", 
                "<html><b>По проведенным обследованиям</b>  (иследования, даты заключений которых попадают в интервал, даже при незавершенном медосмотре)</html>",
                "<html><b>По диспансерным группам и рекомендациям</b> (включаются только завершенные медосмотры)</html>", 
                "<html><b>По предварительным медицинским осмотрам</b> (включаются только завершенные предварительные медосмотры)</html>", 
                "<html><b>По заключениям профпатолога</b> (включаются все завершенные медосмотры)</html>",
                "<html><b>По осмотру специалистами с разбивкой по организациям</b> (специалисты, дата заключения которых попадают в интервал)</html>"};

            public int getSize() {
                return items.length;
            }

            public Object getElementAt(int i) {
                return items[i];
            }
        });
        // Single selection keeps getSelectedIndex meaningful as exactly one report, or -1 when
        // nothing is chosen.
        reportTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listScrollPane.setViewportView(reportTypeList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The list spans six columns, stretches horizontally with weightx 1, and gets 100 extra
        // pixels of height on top of its 100 pixel preferred height.
        gridBagConstraints.ipadx = 767;
        gridBagConstraints.ipady = 100;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        add(listScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 959;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(40, 0, 0, 0);
        add(bottomSeparator, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 959;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        add(topSeparator, gridBagConstraints);

        reportTypeLabel.setFont(new Font("Tahoma", 0, 14));
        reportTypeLabel.setForeground(new Color(0, 51, 102));
        reportTypeLabel.setText("Вид отчета");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 126;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(reportTypeLabel, gridBagConstraints);

        generateReportLabel.setFont(new Font("Tahoma", 0, 14));
        generateReportLabel.setForeground(new Color(0, 51, 102));
        generateReportLabel.setText("Генерация отчета");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 83;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        add(generateReportLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 959;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(30, 0, 0, 0);
        add(middleSeparator, gridBagConstraints);

        createReportButton.setFont(new Font("Tahoma", 0, 12));
        createReportButton.setText("Создать отчет");
        createReportButton.setName("BTN_EXCEL"); 
        // Validates the choice and the interval, then dispatches on the report code; each branch
        // except the professional pathologist journal builds a report object and starts its inner
        // worker.
        createReportButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // выбор отчета
                if (getSelectedReportType() == 10){
                    SOptionPane.msgbox(parentFrame, "Не выбрана отчетная форма");
                    return;
                }
                // интервал
                if (startDateField.getValue() == null || endDateField.getValue() == null){
                    SOptionPane.msgbox(parentFrame, "Не задан интервал");
                    return;
                }
                // определение нужного обработчика на нажатие
                switch (getSelectedReportType()){
                    // по организациям
                    case 12:
                        // Every report gets the parsed dates, the current periodLabel and a fresh
                        // SessionCloseListener, which closes the Hibernate session when the report
                        // reports code 13.
                        CompanyIncomeReport cir = new CompanyIncomeReport(parentFrame, getStartDate(), getEndDate(), periodLabel, new SessionCloseListener());
                        // The worker is an inner class, so it is created through the report
                        // instance and works on that report's dates and period.
                        CompanyIncomeReport.CompanyIncomeWorker ciw = cir.new CompanyIncomeWorker();
                        // execute starts the worker before its progress window is shown, so the
                        // work is already running even if showing the window blocks this handler.
                        ciw.execute();
                        ciw.progressMonitor.setVisible(true);
                        break;
                    // по осмотру специалистами
                    case 14:
                        SpecReport sr = new SpecReport(parentFrame, getStartDate(), getEndDate(), periodLabel, new SessionCloseListener());
                        SpecReport.SpecReportWorker srw = sr.new SpecReportWorker();
                        srw.execute();
                        srw.progress.setVisible(true);
                        break;
                    // по проведенным обследованиям
                    case 16:
                        StudyReport studyReport = new StudyReport(parentFrame, getStartDate(), getEndDate(), periodLabel, new SessionCloseListener());
                        StudyReport.StudyReportWorker studyReportWorker = studyReport.new StudyReportWorker();
                        studyReportWorker.execute();
                        studyReportWorker.progress.setVisible(true);
                        break;
                    // по диспансерным группам и рекомендациям
                    case 18:
                        GroupsReport groupsReport2 = new GroupsReport(parentFrame, getStartDate(), getEndDate(), periodLabel, new SessionCloseListener());
                        GroupsReport.GroupsReportWorker groupsReportWorker = groupsReport2.new GroupsReportWorker();
                        groupsReportWorker.execute();
                        groupsReportWorker.progressMonitor.setVisible(true);
                        break;
                    // по предварительным медицинским осмотрам
                    case 20:
                        PreliminaryReport report = new PreliminaryReport(parentFrame, getStartDate(), getEndDate(), periodLabel, new SessionCloseListener());
                        PreliminaryReport.CountWorker countWorker = report.new CountWorker();
                        countWorker.execute();
                        countWorker.progress.setVisible(true);
                        break;
                    // по заключению профпатолога
                    case 22:
                        // This branch builds the journal here on the event thread: it queries,
                        // picks the target file and prepares the workbook, and only the row
                        // writing goes to a worker.
                        ExaminationReportFrame examinationReport = new ExaminationReportFrame(parentFrame);
                        Date startDate = getStartDate();
                        Date endDate = getEndDate();
                        String period = periodLabel;
                        // The query runs inside its own transaction, which is committed as soon as
                        // the list is read.
                        Session session = HibernateUtil.openSession();
                        Transaction transaction = session.beginTransaction();
                        // Only examinations whose deleted flag is null or false and whose dateGive
                        // lies between the two dates are selected, sorted by the person's surname;
                        // setDate binds the bounds as dates.
                        List list = session.createQuery("select examination from Examination as examination where (examination.deleted is null or examination.deleted = false) and examination.dateGive is not null and examination.dateGive between :begin and :end order by examination.person.surname ")
                                .setDate("begin", startDate).setDate("end", endDate).list();
                        transaction.commit();
                        // If the list is empty the user is told and nothing further happens: no
                        // file dialog, no workbook.
                        if (list.isEmpty()) {
                            SUtil.Msgbox(examinationReport.parentFrame, "В списке отсутствуют записи. Экспорт будет прерван.");
                            break;
                        }
                        // If the user cancels the file chooser, exportFile stays null and the
                        // branch ends without writing anything.
                        examinationReport.exportFile = examinationReport.fileHelper.chooseExcelFile("export_pfp_journal.xls");
                        if (examinationReport.exportFile != null) {
                            // The output is built from a spreadsheet template bundled on the
                            // classpath, which ExcelWriter reads from the stream and writes to the
                            // chosen file.
                            URL resource = examinationReport.getClass().getResource("/examinations302/res/journalProfpatolog.xls");
                            try {
                                examinationReport.workbook = new ExcelWriter(examinationReport.parentFrame, resource.openStream(), examinationReport.exportFile);
                            } catch (IOException e) {
                                // An I/O failure while opening the template or output is logged at
                                // SEVERE, and the report stops before any sheet is touched.
                                Logger.getLogger(ExaminationReportFrame.class.getName()).log(Level.SEVERE, null, e);
                                break;
                            }
                            // Format calls are stateful: the left font format is set before the
                            // period label is written, then the wrapping format is set for the
                            // rows the worker writes.
                            examinationReport.workbook.setSheet("Лист1");
                            examinationReport.workbook.setLeftFontFormat();
                            // The period text goes into cell (5, 1) of the template; if
                            // periodLabel is empty this writes an empty label.
                            examinationReport.workbook.writeLabel(5, 1, period);
                            examinationReport.workbook.setLeftWrapFormat();
                            // The worker gets the already loaded examination list, so it does not
                            // query the database again.
                            ExaminationReportFrame.ReportWorker journalWorker = examinationReport.new ReportWorker(list);
                            journalWorker.execute();
                            journalWorker.progressDialog.setVisible(true);
                        }
                        break;
                    // по осмотру специалистами с разбивкой по организациям
                    case 24:
                        // Same create, execute, then show progress sequence as the other
                        // worker-based reports.
                        CompanySpecReport compSpecReport = new CompanySpecReport(parentFrame, getStartDate(), getEndDate(), periodLabel, new SessionCloseListener());
                        CompanySpecReport.CompanySpecReportWorker compSpecReportWorker = compSpecReport.new CompanySpecReportWorker();
                        compSpecReportWorker.execute();
                        compSpecReportWorker.progress.setVisible(true);
                    default:
                        ;
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.ipadx = 147;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 10, 0, 0);
        add(createReportButton, gridBagConstraints);

        selectIntervalButton.setFont(new Font("Tahoma", 0, 14));
        selectIntervalButton.setText("Выбрать интервал...");
        // Delegates to selectIntervalButtonActionPerformed, which copies the interval chosen in a
        // dialog into the two date fields.
        selectIntervalButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                selectIntervalButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 10, 0, 0);
        add(selectIntervalButton, gridBagConstraints);

        intervalLabel.setFont(new Font("Tahoma", 0, 14));
        intervalLabel.setForeground(new Color(0, 51, 102));
        intervalLabel.setText("Интервал охвата");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 89;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(intervalLabel, gridBagConstraints);

        // The date panel has its own GridBagLayout: start label, start field and calendar button
        // in columns 0 to 2, and end label, end field and calendar button in columns 3 to 5.
        datePanel.setPreferredSize(new Dimension(521, 23));
        datePanel.setLayout(new GridBagLayout());

        startDateLabel.setFont(new Font("Tahoma", 0, 14));
        startDateLabel.setText("начальная дата");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        datePanel.add(startDateLabel, gridBagConstraints);

        startDateField.setFont(new Font("Tahoma", 0, 12));
        startDateField.setMinimumSize(new Dimension(110, 21));
        startDateField.setName("DATE_CREATE"); 
        startDateField.setPreferredSize(new Dimension(110, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        // A negative ipadx narrows the field below its size: a 110 pixel field is laid out about
        // 84 pixels wide.
        gridBagConstraints.ipadx = -26;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(1, 9, 0, 0);
        datePanel.add(startDateField, gridBagConstraints);

        // The calendar icon is loaded from the classpath; getResource returns null if the image is
        // absent from the build.
        startDateButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); 
        startDateButton.setMinimumSize(new Dimension(23, 23));
        startDateButton.setName("BTN_DATE_CREATE"); 
        startDateButton.setPreferredSize(new Dimension(23, 23));
        startDateButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // The period text is recomputed only when the calendar call returns true, meaning
                // a date was placed in the field.
                if (SOptionPane.setDateFromCalendarInField(parentFrame, startDateField)) updatePeriodLabel();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        datePanel.add(startDateButton, gridBagConstraints);

        endDateLabel.setFont(new Font("Tahoma", 0, 14));
        endDateLabel.setText("конечная дата");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The 87 pixel left inset leaves a visible gap between the start date group and the end
        // date group.
        gridBagConstraints.insets = new Insets(0, 87, 0, 0);
        datePanel.add(endDateLabel, gridBagConstraints);

        endDateField.setFont(new Font("Tahoma", 0, 12));
        endDateField.setMinimumSize(new Dimension(110, 21));
        endDateField.setName("DATE_CREATE"); 
        endDateField.setPreferredSize(new Dimension(110, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = -26;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(1, 16, 0, 0);
        datePanel.add(endDateField, gridBagConstraints);

        endDateButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); 
        endDateButton.setMinimumSize(new Dimension(23, 23));
        endDateButton.setName("BTN_DATE_CREATE"); 
        endDateButton.setPreferredSize(new Dimension(23, 23));
        endDateButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Same as the start date button, but for the end field.
                if (SOptionPane.setDateFromCalendarInField(parentFrame, endDateField)) updatePeriodLabel();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        datePanel.add(endDateButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 5;
        // The date panel is given a preferred height of 23 and then one pixel less through ipady
        // -1.
        gridBagConstraints.ipady = -1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(15, 20, 0, 0);
        add(datePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        // The empty panel in the last row takes every extra vertical pixel through weighty 1,
        // which keeps all other rows packed at the top.
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0D;
        add(emptyPanel, gridBagConstraints);
        
        // Each field gets its own listener, so editing either date refreshes periodLabel through
        // updatePeriodLabel; these are attached last, after the fields are fully configured.
        startDateField.setChangeListener(new IntervalChangeListener());
        endDateField.setChangeListener(new IntervalChangeListener());
    }

    /**
     * Установка периода между двумя датами
     */
    private void updatePeriodLabel(){
        // Both fields must be non-empty; otherwise the label is cleared, so a report never gets a
        // half interval. For start text A and end text B the result is "c A по B".
        if (!startDateField.isEmpty() && !endDateField.isEmpty())
            periodLabel = "c "+startDateField.getStringValue()+" "+"по "+endDateField.getStringValue();
        else
            periodLabel = "";
    }
    
    /**
     * Считывает номер выбранного отчета из списка
     */
    private int getSelectedReportType(){
        // Maps list index 0 to 6 onto the codes 12, 14, 16 and so on up to 24, two apart; for
        // example index 3 gives 18, the dispensary groups report. Any other index, including -1
        // for no selection, gives 10, which the create handler treats as nothing chosen.
        switch (reportTypeList.getSelectedIndex()){
            // по организациям
            case 0: return 12;
            // по осмотру специалистами
            case 1: return 14;
            // по проведенным обследованиям
            case 2: return 16;
            // по диспансерным группам и рекомендациям
            case 3: return 18;
            // по предварительным медицинским осмотрам
            case 4: return 20;
            // по заключению профпатолога
            case 5: return 22;
            // по осмотру специалистами с разбивкой по организациям
            case 6: return 24;
            // отчет не выбран
            default:
                // 10 is the only code the create handler rejects before the switch.
                return 10;
        }
    }
    
    /**
     * Возвращает начальную дату
     */
    private java.util.Date getStartDate(){
        // The field value is turned into text and parsed back through SUtil; the caller must first
        // make sure the value is not null.
        return SUtil.getStringDate(startDateField.getValue().toString());
    }
    
    /**
     * Возвращает конечную дату
     */
    private java.util.Date getEndDate(){
        // Same conversion as getStartDate, applied to the end field.
        return SUtil.getStringDate(endDateField.getValue().toString());
    }
    
    /**
     * Вызов диалога с выбором интервала и обновление информации о датах
     */
    private void selectIntervalButtonActionPerformed(ActionEvent evt) {
        // The dialog is shown, and its fields are read as soon as setVisible returns.
        IntervalPickerDialog dialog = new IntervalPickerDialog(parentFrame);
        dialog.setVisible(true);
        // в случае, если на форму была возвращена пустота (не установлена нормальная дата) ничего не делать
        String startDate = ExaminationUtils2.isBlankString(dialog.startDateField.getStringValue()) ? "" : dialog.startDateField.getValue().toString();
        String endDate = ExaminationUtils2.isBlankString(dialog.endDateField.getStringValue()) ? "" : dialog.endDateField.getValue().toString(); 
        // Each date is copied on its own, so the user can replace just one end of the interval.
        if (!startDate.isEmpty()) startDateField.setValue(startDate);
        if (!endDate.isEmpty()) endDateField.setValue(endDate);
        // The dialog's period text is taken only when both dates came back; otherwise periodLabel
        // keeps its previous value.
        if (!startDate.isEmpty() && !endDate.isEmpty()) periodLabel = dialog.periodLabel;
    }

    private JButton startDateButton;
    private JButton endDateButton;
    private JButton createReportButton;
    private JButton selectIntervalButton;
    private JLabel reportTypeLabel;
    private JLabel generateReportLabel;
    private JLabel intervalLabel;
    private JLabel titleLabel;
    private JLabel endDateLabel;
    private JLabel startDateLabel;
    private JPanel datePanel;
    private JPanel emptyPanel;
    private JScrollPane listScrollPane;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    private JSeparator middleSeparator;
    /**
     * Raw JList whose model holds the report description strings; only the selected index is used,
     * never the text.
     */
    private JList reportTypeList;
    /**
     * Start of the interval; a null value means unset, which blocks report creation.
     */
    private SDataTextField startDateField;
    /**
     * End of the interval, handled the same way as the start field.
     */
    private SDataTextField endDateField;    

    /**
     * Слушатель, закрывающий сессию при получении кода 13.
     */
    final class SessionCloseListener implements InterformListener {

        /**
         * The data argument is cast to Integer, so a report must send an Integer here; only code
         * 13 closes the shared Hibernate session, and other codes are ignored.
         */
        public void action(Object data) {
            if ((Integer) data == 13) {
                HibernateUtil.closeSession();
            }
        }
    }
    
    /**
     * Обновление периода выборки при изменении дат начала и конца
     */
    final class IntervalChangeListener implements InterformListener {

        /**
         * Ignores its argument and rebuilds periodLabel from the current text of both fields.
         */
        public void action(Object data){
            updatePeriodLabel();
        }
    }
}

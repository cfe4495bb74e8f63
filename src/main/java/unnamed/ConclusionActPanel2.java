/*
 * Builds a Swing form for a conclusion act and moves its values between the form and a stored
 * examination record. fillFromRegistration reloads the examination by id, clears the content
 * panel, restores saved values through PanelStateStore, and then fills blank header fields with
 * defaults taken from the examination, the current client and today's date. Focus-lost listeners
 * on the eight need and make rows call updatePercentages, which writes a rounded make-to-need
 * percentage into the read-only proc column. saveResult writes the form back under the same key,
 * and the print button saves, closes the Hibernate session and starts a ReportForm worker.
 * fillFromRegistration must run before saveResult or printing, because both use the examination
 * field it sets.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.DigitFilter;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;

/**
 * Panel for the conclusion act of an examination. Its field values are saved and restored through
 * PanelStateStore under the key "act_panel_real". The percentage column is derived from the need and
 * make columns.
 */
public final class ConclusionActPanel2 extends JPanel implements ExamTableUtil.RegisterPanel {
    
    /**
     * Set by fillFromRegistration to the object reloaded through ExaminationDao. It is null until
     * then, and saveResult and the print handler pass it on without checking it.
     */
    private RegisterExaminations examination;
    /**
     * Owner frame for every dialog this panel opens: both calendar pickers, TemplateItemDialog and
     * ReportForm. It is assigned before initComponents runs, and the listeners created there read
     * it only when a button is clicked.
     */
    private final JFrame parentFrame;
    
    /**
     * Builds the components and then installs a DigitFilter on each of the 21 numeric inputs: both
     * worker-count pairs, need1 to need8, make1 to make8 and yearField. The filters must come
     * after initComponents, because the fields are created there and calling getDocument earlier
     * would hit null fields. The cast to AbstractDocument holds for the default document of a
     * JTextField. The date fields, the free-text fields and the proc fields get no filter.
     */
    public ConclusionActPanel2(JFrame parent) {
        
        this.parentFrame = parent;
        
        initComponents();
        
        ((AbstractDocument) workersTotalFieldA.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) workersTotalFieldB.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) heavyWorkersFieldA.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) heavyWorkersFieldB.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) need1Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) need2Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) need3Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) need4Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) need5Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) need6Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) need7Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) need8Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) make1Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) make2Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) make3Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) make4Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) make5Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) make6Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) make7Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) make8Field.getDocument()).setDocumentFilter(new DigitFilter());
        ((AbstractDocument) yearField.getDocument()).setDocumentFilter(new DigitFilter());
    }
    
    /**
     * Loads one examination into the form, and the order of the steps matters. Fields are cleared
     * first so that values from an earlier examination cannot survive. The saved state is restored
     * second. Defaults come last, so they only touch fields the restore left blank. The Hibernate
     * session is closed at the end, after every read from the examination in this method. Later
     * saves and prints work with the object already loaded here.
     */
    @Override
    public void fillFromRegistration(RegisterExaminations regExam) {
        
        // MEDIUM style in the JVM's default locale. It is used once, to build today's date text
        // for dateGiveField, so the text of that default depends on the locale the program runs
        // in.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Only the id of regExam is used, so regExam must be non-null. The examination is reloaded
        // through ExaminationDao, and later saves and prints use this reloaded object.
        this.examination = ExaminationDao.findRegisterExaminationsById(regExam.getId());
        
        // очищаем компоненты
        ComponentsManager manager = new ComponentsManager(this.contentPanel);
        // Clears the components under contentPanel, not the title or the print button outside it.
        // This has to happen before restorePanel; otherwise the blank checks below would see the
        // previous examination's values and keep them as if they had been saved.
        manager.clearFields();
        
        PanelStateStore actNavigator = new PanelStateStore();
        // Same key as in saveResult. The defaults below only fill what this restore leaves blank.
        actNavigator.restorePanel(examination, "act_panel_real", this);
        
        // Each default below is applied only when the text after restoring is blank, so a value
        // saved earlier is not replaced when the act is reopened. getCompany() is dereferenced
        // directly, so the examination must have a company attached.
        if (ExaminationUtils2.isBlankString(companyField.getText())) {
            companyField.setText(examination.getCompany().getCompanyName());
        }
        
        if (ExaminationUtils2.isBlankString(representativeField.getText())) {
            // The representative is copied from the examination without changes. If
            // getRepresentative returns null, setText leaves the field empty.
            representativeField.setText(this.examination.getRepresentative());
        }
        
        CurrentClient currentClient;
        // The pathologist field is filled only when the logged-in client's level equals
        // UserRole.CHAIRMAN, using the short name built by ExaminationUtils2. For any other level
        // it stays blank for manual entry. getLevel is on the left of equals, so the client must
        // have a level set.
        if ((ExaminationUtils2.isBlankString(profPatologField.getText()))) {

            currentClient = CurrentClient.getInstance();
            if(currentClient.getClient().getLevel().equals(UserRole.CHAIRMAN)) {
                profPatologField.setText(ExaminationUtils2.getClientShortName(currentClient.getClient()));
            }
        }
        
        // Unlike the text fields above, dateGiveField is checked through getValue rather than
        // getText. When that value is blank, it receives the current date as a string formatted by
        // the MEDIUM DateFormat above.
        if (ExaminationUtils2.isBlankObject(dateGiveField.getValue())) {
            dateGiveField.setValue(dateFormat.format(new Date()));
        }
        
        this.setVisible(true);
        
        // Comes after the last read from examination in this method. The same session call appears
        // again in the print handler and in CloseSessionListener.
        HibernateUtil.closeSession();
    }
    
    /**
     * Recomputes all eight rows, not just the row whose field lost focus, so every proc field
     * matches the current need and make texts after any edit. Row n pairs needN with makeN and
     * writes procN, so the three indexes must stay aligned if a row is added. fillFromRegistration
     * does not call this method, so after loading, the proc fields show whatever clearing and
     * restoring left in them until a need or make field loses focus.
     */
    private void updatePercentages() {
        proc1Field.setText(calculatePercent(need1Field.getText(), make1Field.getText()));
        proc2Field.setText(calculatePercent(need2Field.getText(), make2Field.getText()));
        proc3Field.setText(calculatePercent(need3Field.getText(), make3Field.getText()));
        proc4Field.setText(calculatePercent(need4Field.getText(), make4Field.getText()));
        proc5Field.setText(calculatePercent(need5Field.getText(), make5Field.getText()));
        proc6Field.setText(calculatePercent(need6Field.getText(), make6Field.getText()));
        proc7Field.setText(calculatePercent(need7Field.getText(), make7Field.getText()));
        proc8Field.setText(calculatePercent(need8Field.getText(), make8Field.getText()));
    }

    /**
     * Returns make as a whole-number percentage of need, or an empty string when either text is
     * empty or either number is zero. Both texts go through Integer.parseInt before any division,
     * so each must be a plain integer within int range. A value above 2147483647, or text
     * containing spaces, throws NumberFormatException, and the focus listeners that call this do
     * not catch it.
     */
    private static String calculatePercent(String str_need, String str_make) {
            
        // isEmpty does not trim, so text made only of spaces passes this check and reaches
        // parseInt.
        if (str_need.isEmpty()
            || str_make.isEmpty()) {
            return "";
        }
        
        // A zero need would make the division below meaningless, so it is caught here. A zero make
        // is also turned into an empty string, so a row where nothing was done shows a blank
        // percentage instead of 0. Because of the short-circuit, make is parsed first and need is
        // parsed only when make is non-zero.
        if (Integer.parseInt(str_make) == 0
            || Integer.parseInt(str_need) == 0) {
            return "";
        }
        
        final double need = Double.parseDouble(str_need);
        final double make = Double.parseDouble(str_make);
        // Worked example: need "8" and make "3" give 3 * 100 / 8 = 37.5. A make larger than need
        // is not capped: need 4 and make 5 give 125.
        final double result = make * 100d / need;
        
        // Math.round(double) returns a long, which Double.toString widens back to double, so the
        // text always ends in a decimal part. 37.5 rounds half up to 38 and is shown as "38.0";
        // 125 is shown as "125.0".
        return Double.toString(Math.round(result));
    }
    
    /**
     * Requires fillFromRegistration to have run first, because it passes the examination field as
     * it is. The print handler calls this method before building the report, so the stored state
     * matches what is printed.
     */
    @Override
    public void saveResult() {
        // Saves the current field values of the examination under
        // "act_panel_real", the key fillFromRegistration restores from.
        // The two keys must stay equal or saved data is not found again.
        PanelStateStore actNavigator = new PanelStateStore();
        actNavigator.savePanel(this.examination, "act_panel_real", this);
    }

    /**
     * Creates every component and places it with AbsoluteLayout at fixed pixel coordinates inside
     * contentPanel, which is the viewport of itemsScrollPane. To move or resize a component, edit
     * its AbsoluteConstraints; a width or height of -1 takes the component's preferred size. The
     * need and make fields get focus listeners that call updatePercentages; the buttons get action
     * listeners for the calendars, the template dialog and printing.
     */
    private void initComponents() {

        this.popupCopyMenu = new PopupCopy();
        this.titleLabel = new JLabel();
        this.itemsScrollPane = new JScrollPane();
        this.contentPanel = new JPanel();
        this.preparedLabel = new JLabel();
        this.yearField = new JTextField();
        this.chairmanLabel = new JLabel();
        this.profPatologField = new JTextField();
        this.yearSuffixLabel = new JLabel();
        this.organizationLabel = new JLabel();
        this.companyField = new JTextField();
        this.forLabel = new JLabel();
        this.representativeLabel = new JLabel();
        this.representativeField = new JTextField();
        this.supervisionRepresentativeLabel = new JLabel();
        this.sesField = new JTextField();
        this.dateLabel = new JLabel();
        this.workersTotalFieldA = new JTextField();
        this.womenLabelOne = new JLabel();
        this.periodicExamLabel = new JLabel();
        this.dateLastField = new SDataTextField();
        this.dateCreateButton = new JButton();
        this.itemOneLabel = new JLabel();
        this.resultsNoteLabel = new JLabel();
        this.medicalExamNoteLabel = new JLabel();
        this.itemTwoLabel = new JLabel();
        this.itemThreeLabel = new JLabel();
        this.itemFourLabel = new JLabel();
        this.itemFiveLabel = new JLabel();
        this.doneLabel = new JLabel();
        this.workersTotalFieldB = new JTextField();
        this.need1Field = new JTextField();
        this.need2Field = new JTextField();
        this.need3Field = new JTextField();
        this.need4Field = new JTextField();
        this.need5Field = new JTextField();
        this.make1Field = new JTextField();
        this.make2Field = new JTextField();
        this.make3Field = new JTextField();
        this.make4Field = new JTextField();
        this.make5Field = new JTextField();
        this.proc1Field = new JTextField();
        this.proc2Field = new JTextField();
        this.proc3Field = new JTextField();
        this.proc4Field = new JTextField();
        this.proc5Field = new JTextField();
        this.totalWorkersLabelTwo = new JLabel();
        this.totalWorkersTitleLabel = new JLabel();
        this.absenceLabel = new JLabel();
        this.percentLabel = new JLabel();
        this.recommendationsLabel = new JLabel();
        this.recommendationsScrollPane = new JScrollPane();
        this.recommendationsArea = new JTextArea();
        this.dateGiveField = new SDataTextField();
        this.dateGiveButton = new JButton();
        this.totalWorkersLabel = new JLabel();
        this.workersCountLabelOne = new JLabel();
        this.heavyWorkersFieldA = new JTextField();
        this.womenLabelTwo = new JLabel();
        this.heavyWorkersFieldB = new JTextField();
        this.heavyWorkersTitleLabel = new JLabel();
        this.workersCountLabelTwo = new JLabel();
        this.representativeCommitteeLabel = new JLabel();
        this.jobPresentField = new JTextField();
        this.previousActRecommendationsLabel = new JLabel();
        this.itemSevenLabel = new JLabel();
        this.itemEightLabel = new JLabel();
        this.need6Field = new JTextField();
        this.need7Field = new JTextField();
        this.need8Field = new JTextField();
        this.make6Field = new JTextField();
        this.make7Field = new JTextField();
        this.make8Field = new JTextField();
        this.proc6Field = new JTextField();
        this.proc7Field = new JTextField();
        this.proc8Field = new JTextField();
        this.editButton = new JButton();
        this.printButton = new JButton();
        
        // The panel is 1000 by 670 pixels. The title sits at y 0 with a height of 25, the scroll
        // pane takes 600 pixels from y 30, and the print button sits at y 640, which leaves 30
        // pixels at the bottom for it.
        setMinimumSize(new Dimension(1000, 670));
        setPreferredSize(new Dimension(1000, 670));
        setLayout(new AbsoluteLayout());
        
        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
        titleLabel.setText("Заключительный акт");
        add(titleLabel, new AbsoluteConstraints(0, 0, 270, 25));
        
        itemsScrollPane.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        
        // contentPanel's preferred height of 645 is greater than the scroll pane's 600 pixels, so
        // the viewport scrolls vertically. The minimum height of 770 is larger than the preferred
        // height.
        contentPanel.setMinimumSize(new Dimension(960, 770));
        contentPanel.setPreferredSize(new Dimension(960, 645));
        contentPanel.setLayout(new AbsoluteLayout());
        
        preparedLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        preparedLabel.setText("Составлен при участии");
        contentPanel.add(preparedLabel, new AbsoluteConstraints(10, 40, 300, 20));
        
        yearField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        // One PopupCopy instance serves as the popup menu for yearField, the name fields,
        // jobPresentField and the recommendations area. The count, need, make and proc fields get
        // none.
        yearField.setComponentPopupMenu(popupCopyMenu);
        yearField.setName("YEAR");
        contentPanel.add(yearField, new AbsoluteConstraints(830, 10, 80, -1));
        
        chairmanLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        chairmanLabel.setText("Председатель ВК");
        contentPanel.add(chairmanLabel, new AbsoluteConstraints(10, 70, 130, 20));
                
        profPatologField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        profPatologField.setComponentPopupMenu(popupCopyMenu);
        profPatologField.setName("PROFPATOLOG");
        contentPanel.add(profPatologField, new AbsoluteConstraints(140, 70, 270, -1));
        
        yearSuffixLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        yearSuffixLabel.setText("год");
        contentPanel.add(yearSuffixLabel, new AbsoluteConstraints(920, 10, 30, 20));
        
        organizationLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        organizationLabel.setText("Наименование организации (предприятия), цеха");
        contentPanel.add(organizationLabel, new AbsoluteConstraints(10, 11, 300, 20));
                
        companyField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        companyField.setComponentPopupMenu(popupCopyMenu);
        companyField.setName("COMPANY");
        contentPanel.add(companyField, new AbsoluteConstraints(320, 10, 460, -1));
        
        forLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        forLabel.setText("За");
        contentPanel.add(forLabel, new AbsoluteConstraints(810, 10, 30, 20));
        
        representativeLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        representativeLabel.setText("Представитель работодателя");
        contentPanel.add(representativeLabel, new AbsoluteConstraints(450, 70, 190, 20));
        
        representativeField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        representativeField.setComponentPopupMenu(popupCopyMenu);
        representativeField.setName("REPRESENT");
        contentPanel.add(representativeField, new AbsoluteConstraints(630, 70, 320, -1));
        
        supervisionRepresentativeLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        supervisionRepresentativeLabel.setText("Представитель Роспотребнадзора");
        contentPanel.add(supervisionRepresentativeLabel, new AbsoluteConstraints(10, 100, 220, 20));
        
        sesField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        sesField.setComponentPopupMenu(popupCopyMenu);
        sesField.setName("SES");
        contentPanel.add(sesField, new AbsoluteConstraints(240, 100, 330, -1));
        
        dateLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        dateLabel.setText("Дата");
        contentPanel.add(dateLabel, new AbsoluteConstraints(10, 610, 60, 20));
        
        // Placed after the "Всего работников" label at x 10 and before the "женщин" label at x
        // 210, this field at x 120 holds the total, and workersTotalFieldB at x 270 holds the
        // number of women. heavyWorkersFieldA at x 590 and heavyWorkersFieldB at x 740 repeat this
        // split for the second group.
        workersTotalFieldA.setFont(new Font("Tahoma", Font.PLAIN, 12));
        workersTotalFieldA.setName("TXT1_1");
        contentPanel.add(workersTotalFieldA, new AbsoluteConstraints(120, 210, 60, -1));
        
        womenLabelOne.setFont(new Font("Tahoma", Font.PLAIN, 12));
        womenLabelOne.setText("женщин");
        contentPanel.add(womenLabelOne, new AbsoluteConstraints(210, 210, 60, 20));
        
        periodicExamLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        periodicExamLabel.setText("по результатам проведенного периодического");
        contentPanel.add(periodicExamLabel, new AbsoluteConstraints(610, 260, 290, 20));
        
        dateLastField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        dateLastField.setMinimumSize(new Dimension(110, 21));
        dateLastField.setName("DATE_LAST");
        dateLastField.setPreferredSize(new Dimension(110, 21));
        // dateLastField and dateCreateButton sit side by side at x 480 and x 560, on the line of
        // the sentence about the previous act's results.
        contentPanel.add(dateLastField, new AbsoluteConstraints(480, 260, 80, -1));
        
        // getResource returns null when the image is not on the classpath, and ImageIcon's URL
        // constructor then throws. The panel therefore cannot be built without the calendar, edit
        // and print images.
        dateCreateButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        dateCreateButton.setMinimumSize(new Dimension(25, 25));
        dateCreateButton.setName("BTN_DATE_CREATE"); // NOI18N
        dateCreateButton.setPreferredSize(new Dimension(23, 23));
        dateCreateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // SOptionPane opens a calendar owned by parentFrame and writes the chosen date
                // into dateLastField. The other calendar button does the same for dateGiveField.
                SOptionPane.setDateFromCalendarInField(parentFrame, dateLastField);
            }
        });
        contentPanel.add(dateCreateButton, new AbsoluteConstraints(560, 260, -1, -1));
        
        itemOneLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        itemOneLabel.setText("медицинского осмотра (обследования) работников.");
        contentPanel.add(itemOneLabel, new AbsoluteConstraints(10, 280, 370, 20));
        
        resultsNoteLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        resultsNoteLabel.setText("Результаты выполнения рекомендация предыдущего заключительного акта от ");
        contentPanel.add(resultsNoteLabel, new AbsoluteConstraints(10, 260, 480, 20));
        
        medicalExamNoteLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        medicalExamNoteLabel.setHorizontalAlignment(SwingConstants.CENTER);
        medicalExamNoteLabel.setText("Подлежало");
        medicalExamNoteLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        // Table header. "Подлежало" spans both header rows (y 310, height 41) above the need
        // column. "Выполнено" spans the make and proc columns (x 730, width 161). "абс." and "%"
        // head those two columns. Each cell is 81 pixels wide, but the columns are 80 apart, so
        // the borders of neighbouring cells overlap by one pixel and look like a single line.
        contentPanel.add(medicalExamNoteLabel, new AbsoluteConstraints(650, 310, 81, 41));
        
        itemTwoLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        itemTwoLabel.setText("1. Обследование в центре профпатологии");
        itemTwoLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        // Rows are 20 pixels apart from y 350 to y 490 and each is 21 high, so horizontal borders
        // also overlap. Row label n is at the same y as needN, makeN and procN. The label field
        // names do not follow the row numbers: itemTwoLabel holds row 1, doneLabel holds row 5 and
        // previousActRecommendationsLabel holds row 6.
        contentPanel.add(itemTwoLabel, new AbsoluteConstraints(20, 350, 631, 21));
        
        itemThreeLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        itemThreeLabel.setText("2. Дообследование");
        itemThreeLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(itemThreeLabel, new AbsoluteConstraints(20, 370, 631, 21));
        
        itemFourLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        itemFourLabel.setText("3. Лечение и обследование амбулаторное");
        itemFourLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(itemFourLabel, new AbsoluteConstraints(20, 390, 631, 21));
        
        itemFiveLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        itemFiveLabel.setText("4. Лечение и обследование стацинарное");
        itemFiveLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(itemFiveLabel, new AbsoluteConstraints(20, 410, 631, 21));
        
        doneLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        doneLabel.setText("5. Санаторно-курортное лечение");
        doneLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(doneLabel, new AbsoluteConstraints(20, 430, 631, 21));
        
        workersTotalFieldB.setFont(new Font("Tahoma", Font.PLAIN, 12));
        workersTotalFieldB.setName("TXT1_2");
        contentPanel.add(workersTotalFieldB, new AbsoluteConstraints(270, 210, 60, -1));
        
        need1Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        need1Field.setHorizontalAlignment(SwingConstants.CENTER);
        need1Field.setName("NEED_1");
        // Typing alone does not change the proc column; the percentages update only when focus
        // leaves a need or make field. Every one of the sixteen listeners calls the same method.
        need1Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(need1Field, new AbsoluteConstraints(650, 350, 81, 21));
        
        need2Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        need2Field.setHorizontalAlignment(SwingConstants.CENTER);
        need2Field.setName("NEED_2");
        need2Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(need2Field, new AbsoluteConstraints(650, 370, 81, 21));
        
        need3Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        need3Field.setHorizontalAlignment(SwingConstants.CENTER);
        need3Field.setName("NEED_3");
        need3Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(need3Field, new AbsoluteConstraints(650, 390, 81, 21));
        
        need4Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        need4Field.setHorizontalAlignment(SwingConstants.CENTER);
        need4Field.setName("NEED_4");
        need4Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(need4Field, new AbsoluteConstraints(650, 410, 81, 21));
        
        need5Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        need5Field.setHorizontalAlignment(SwingConstants.CENTER);
        need5Field.setName("NEED_5");
        need5Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(need5Field, new AbsoluteConstraints(650, 430, 81, 21));
        
        make1Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        make1Field.setHorizontalAlignment(SwingConstants.CENTER);
        make1Field.setName("MAKE_1");
        make1Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(make1Field, new AbsoluteConstraints(730, 350, 81, 21));
        
        make2Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        make2Field.setHorizontalAlignment(SwingConstants.CENTER);
        make2Field.setName("MAKE_2");
        make2Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(make2Field, new AbsoluteConstraints(730, 370, 81, 21));
        
        make3Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        make3Field.setHorizontalAlignment(SwingConstants.CENTER);
        make3Field.setName("MAKE_3");
        make3Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(make3Field, new AbsoluteConstraints(730, 390, 81, 21));
        
        make4Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        make4Field.setHorizontalAlignment(SwingConstants.CENTER);
        make4Field.setName("MAKE_4");
        make4Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(make4Field, new AbsoluteConstraints(730, 410, 81, 21));
        
        make5Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        make5Field.setHorizontalAlignment(SwingConstants.CENTER);
        make5Field.setName("MAKE_5");
        make5Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(make5Field, new AbsoluteConstraints(730, 430, 81, 21));
        
        // Proc fields are not editable, because their text comes from updatePercentages. The
        // explicit near-white background keeps them from taking the look and feel's non-editable
        // colour, so they look like the other cells in the table.
        proc1Field.setEditable(false);
        proc1Field.setBackground(new Color(254, 254, 254));
        proc1Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        proc1Field.setHorizontalAlignment(SwingConstants.CENTER);
        proc1Field.setName("PROC_1");
        contentPanel.add(proc1Field, new AbsoluteConstraints(810, 350, 81, 21));
        
        proc2Field.setEditable(false);
        proc2Field.setBackground(new Color(254, 254, 254));
        proc2Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        proc2Field.setHorizontalAlignment(SwingConstants.CENTER);
        proc2Field.setName("PROC_2");
        contentPanel.add(proc2Field, new AbsoluteConstraints(810, 370, 81, 21));
        
        proc3Field.setEditable(false);
        proc3Field.setBackground(new Color(254, 254, 254));
        proc3Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        proc3Field.setHorizontalAlignment(SwingConstants.CENTER);
        proc3Field.setName("PROC_3");
        contentPanel.add(proc3Field, new AbsoluteConstraints(810, 390, 81, 21));
        
        proc4Field.setEditable(false);
        proc4Field.setBackground(new Color(254, 254, 254));
        proc4Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        proc4Field.setHorizontalAlignment(SwingConstants.CENTER);
        proc4Field.setName("PROC_4");
        contentPanel.add(proc4Field, new AbsoluteConstraints(810, 410, 81, 21));
        
        proc5Field.setEditable(false);
        proc5Field.setBackground(new Color(254, 254, 254));
        proc5Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        proc5Field.setHorizontalAlignment(SwingConstants.CENTER);
        proc5Field.setName("PROC_5");
        contentPanel.add(proc5Field, new AbsoluteConstraints(810, 430, 81, 21));
        
        totalWorkersLabelTwo.setFont(new Font("Tahoma", Font.PLAIN, 12));
        totalWorkersLabelTwo.setHorizontalAlignment(SwingConstants.CENTER);
        totalWorkersLabelTwo.setText("Выполнено");
        totalWorkersLabelTwo.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(totalWorkersLabelTwo, new AbsoluteConstraints(730, 310, 161, 21));
        
        totalWorkersTitleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        totalWorkersTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        totalWorkersTitleLabel.setText("Мероприятия");
        totalWorkersTitleLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(totalWorkersTitleLabel, new AbsoluteConstraints(20, 310, 631, 41));
        
        absenceLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        absenceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        absenceLabel.setText("абс.");
        absenceLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(absenceLabel, new AbsoluteConstraints(730, 330, 81, 21));
        
        percentLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        percentLabel.setHorizontalAlignment(SwingConstants.CENTER);
        percentLabel.setText("%");
        percentLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(percentLabel, new AbsoluteConstraints(810, 330, 81, 21));
        
        recommendationsLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        recommendationsLabel.setText("Рекомедации работодателю: санитарно-профилактические и оздоровительные мероприятия и т.п.");
        contentPanel.add(recommendationsLabel, new AbsoluteConstraints(10, 520, 610, 20));
        
        // Wraps at word boundaries inside a scroll pane 930 by 50 pixels, so longer text scrolls
        // vertically. The edit button placed just right of it, at x 941, can replace the whole
        // text from a template.
        recommendationsArea.setColumns(20);
        recommendationsArea.setFont(new Font("Tahoma", Font.PLAIN, 12));
        recommendationsArea.setLineWrap(true);
        recommendationsArea.setRows(5);
        recommendationsArea.setWrapStyleWord(true);
        recommendationsArea.setComponentPopupMenu(this.popupCopyMenu);
        recommendationsArea.setName("RECOMEND");
        recommendationsScrollPane.setViewportView(recommendationsArea);
        contentPanel.add(recommendationsScrollPane, new AbsoluteConstraints(10, 540, 930, 50));
        
        // This is the field fillFromRegistration fills with today's date when its value is blank.
        // The date label sits to its left at x 10 and its calendar button sits to its right at x
        // 130.
        dateGiveField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        dateGiveField.setMinimumSize(new Dimension(110, 21));
        dateGiveField.setName("DATE_GIVE");
        dateGiveField.setPreferredSize(new Dimension(110, 21));
        contentPanel.add(dateGiveField, new AbsoluteConstraints(50, 610, 80, -1));
        
        dateGiveButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        dateGiveButton.setMinimumSize(new Dimension(25, 25));
        // Uses the same name, BTN_DATE_CREATE, as dateCreateButton, so the two calendar buttons
        // cannot be told apart by getName.
        dateGiveButton.setName("BTN_DATE_CREATE"); // NOI18N
        dateGiveButton.setPreferredSize(new Dimension(23, 23));
        dateGiveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SOptionPane.setDateFromCalendarInField(parentFrame, dateGiveField);
            }
        });
        contentPanel.add(dateGiveButton, new AbsoluteConstraints(130, 610, -1, -1));
        
        totalWorkersLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        // The html wrapper lets the label break its text over lines within the 30-pixel-high box;
        // plain label text would stay on one line.
        totalWorkersLabel.setText("<html>Общая численность работников организации (предприятия), цеха</html>");
        contentPanel.add(totalWorkersLabel, new AbsoluteConstraints(10, 170, 420, 30));
        
        workersCountLabelOne.setFont(new Font("Tahoma", Font.PLAIN, 12));
        workersCountLabelOne.setText("Всего работников");
        contentPanel.add(workersCountLabelOne, new AbsoluteConstraints(10, 210, 120, 20));
        
        heavyWorkersFieldA.setFont(new Font("Tahoma", Font.PLAIN, 12));
        heavyWorkersFieldA.setName("TXT2_1");
        contentPanel.add(heavyWorkersFieldA, new AbsoluteConstraints(590, 210, 60, -1));
        
        womenLabelTwo.setFont(new Font("Tahoma", Font.PLAIN, 12));
        womenLabelTwo.setText("женщин");
        contentPanel.add(womenLabelTwo, new AbsoluteConstraints(680, 210, 60, 20));
        
        heavyWorkersFieldB.setFont(new Font("Tahoma", Font.PLAIN, 12));
        heavyWorkersFieldB.setName("TXT2_2");
        contentPanel.add(heavyWorkersFieldB, new AbsoluteConstraints(740, 210, 60, -1));
        
        heavyWorkersTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        heavyWorkersTitleLabel.setText("<html>Число работников организации (предприятия), цеха, занятых на тяжелых работах и на работах с вредными и (или) опасными условиями труда</html>");
        contentPanel.add(heavyWorkersTitleLabel, new AbsoluteConstraints(470, 170, 480, 30));
        
        workersCountLabelTwo.setFont(new Font("Tahoma", Font.PLAIN, 12));
        workersCountLabelTwo.setText("Всего работников");
        contentPanel.add(workersCountLabelTwo, new AbsoluteConstraints(480, 210, 120, 20));
        
        representativeCommitteeLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        representativeCommitteeLabel.setText("Представитель трудового коллектива");
        contentPanel.add(representativeCommitteeLabel, new AbsoluteConstraints(10, 130, 220, 20));
        
        jobPresentField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        jobPresentField.setComponentPopupMenu(popupCopyMenu);
        jobPresentField.setName("JOB_PRESENT");
        contentPanel.add(jobPresentField, new AbsoluteConstraints(240, 130, 330, -1));
        
        previousActRecommendationsLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        previousActRecommendationsLabel.setText("6. Диетпитание");
        previousActRecommendationsLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(previousActRecommendationsLabel, new AbsoluteConstraints(20, 450, 631, 21));
        
        itemSevenLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        itemSevenLabel.setText("7. Взято на диспансерное наблюдение");
        itemSevenLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(itemSevenLabel, new AbsoluteConstraints(20, 470, 631, 21));
        
        itemEightLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        itemEightLabel.setText("8. Направлено на медико-социальную экспертизу");
        itemEightLabel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        contentPanel.add(itemEightLabel, new AbsoluteConstraints(20, 490, 631, 21));
        
        need6Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        need6Field.setHorizontalAlignment(SwingConstants.CENTER);
        need6Field.setName("NEED_6");
        need6Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(need6Field, new AbsoluteConstraints(650, 450, 81, 21));
        
        need7Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        need7Field.setHorizontalAlignment(SwingConstants.CENTER);
        need7Field.setName("NEED_7");
        need7Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(need7Field, new AbsoluteConstraints(650, 470, 81, 21));
        
        need8Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        need8Field.setHorizontalAlignment(SwingConstants.CENTER);
        need8Field.setName("NEED_8");
        need8Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(need8Field, new AbsoluteConstraints(650, 490, 81, 21));
        
        make6Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        make6Field.setHorizontalAlignment(SwingConstants.CENTER);
        make6Field.setName("MAKE_6");
        make6Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(make6Field, new AbsoluteConstraints(730, 450, 81, 21));
        
        make7Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        make7Field.setHorizontalAlignment(SwingConstants.CENTER);
        make7Field.setName("MAKE_7");
        make7Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(make7Field, new AbsoluteConstraints(730, 470, 81, 21));
        
        make8Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        make8Field.setHorizontalAlignment(SwingConstants.CENTER);
        make8Field.setName("MAKE_8");
        make8Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updatePercentages();
            }
        });
        contentPanel.add(make8Field, new AbsoluteConstraints(730, 490, 81, 21));
        
        proc6Field.setEditable(false);
        proc6Field.setBackground(new Color(254, 254, 254));
        proc6Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        proc6Field.setHorizontalAlignment(SwingConstants.CENTER);
        proc6Field.setName("PROC_6");
        contentPanel.add(proc6Field, new AbsoluteConstraints(810, 450, 81, 21));
        
        proc7Field.setEditable(false);
        proc7Field.setBackground(new Color(254, 254, 254));
        proc7Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        proc7Field.setHorizontalAlignment(SwingConstants.CENTER);
        proc7Field.setName("PROC_7");
        contentPanel.add(proc7Field, new AbsoluteConstraints(810, 470, 81, 21));
        
        proc8Field.setEditable(false);
        proc8Field.setBackground(new Color(254, 254, 254));
        proc8Field.setFont(new Font("Tahoma", Font.PLAIN, 12));
        proc8Field.setHorizontalAlignment(SwingConstants.CENTER);
        proc8Field.setName("PROC_8");
        contentPanel.add(proc8Field, new AbsoluteConstraints(810, 490, 81, 21));
        
        editButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/edit_22.png"))); // NOI18N
        editButton.setMinimumSize(new Dimension(31, 31));
        editButton.setPreferredSize(new Dimension(31, 31));
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                
                // confirmed and selectedText are read as soon as show returns, so the values they
                // carry are whatever the dialog left in them when show returned.
                TemplateItemDialog dialog = new TemplateItemDialog(parentFrame);
                dialog.show(1, "Рекомендации");
                // Replaces the current text rather than appending to it. This happens only when
                // the dialog was confirmed with a non-null, non-empty selection; cancelling, or
                // confirming with nothing selected, keeps the existing recommendations.
                if (dialog.confirmed
                        && dialog.selectedText != null
                        && !dialog.selectedText.isEmpty()) {
                    
                    recommendationsArea.setText(dialog.selectedText);
                }
            }
        });
        contentPanel.add(editButton, new AbsoluteConstraints(941, 539, -1, -1));
        
        // Everything added to contentPanel scrolls together; only the title and the print button
        // stay fixed on the outer panel.
        itemsScrollPane.setViewportView(contentPanel);
        
        add(itemsScrollPane, new AbsoluteConstraints(0, 30, 1000, 600));
        
        printButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
        printButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/print_16.png"))); // NOI18N
        printButton.setText("Заключительный акт");
        // Printing runs in this order: save the form, wrap contentPanel in a ComponentsManager for
        // ReportForm, close the Hibernate session, then create the dialog and start worker 11. The
        // CloseSessionListener passed in lets the report side close the session again by sending
        // message 13.
        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // saveResult uses examination, so printing before fillFromRegistration has run
                // would hand it null.
                saveResult();
                ComponentsManager manager = new ComponentsManager(contentPanel);
                
                // закрываем сессию
                HibernateUtil.closeSession();
                
                // examination.getId() is read from the object loaded earlier, after the session
                // has been closed.
                ReportForm dialog = new ReportForm(parentFrame, examination.getId(), manager, new CloseSessionListener());
                // ReportWorker is an inner class of ReportForm, so it is created through this
                // dialog instance.
                ReportForm.ReportWorker task = dialog.new ReportWorker(11);
                // execute is called before the progress dialog is made visible. If that dialog is
                // modal, setVisible(true) does not return until it closes, so starting the task
                // after it would be too late.
                task.execute();
                task.progressDialog.setVisible(true);
            }
        });
        add(printButton, new AbsoluteConstraints(790, 640, 210, -1));
    }
    
    /**
     * A single shared instance, created first in initComponents because several text components
     * receive it as their popup menu.
     */
    private PopupCopy popupCopyMenu;
    /**
     * Count fields: the A field of each pair holds the total and the B field holds the number of
     * women, matching the labels placed around them. All four accept input through DigitFilter.
     */
    private JTextField workersTotalFieldA;
    private JTextField workersTotalFieldB;
    private JTextField heavyWorkersFieldA;
    private JTextField heavyWorkersFieldB;
    private JTextField companyField;
    /**
     * Date inputs read through getValue and written through setValue, each with its own calendar
     * button. fillFromRegistration gives dateGiveField a default; dateLastField starts with
     * whatever the restore put in it.
     */
    private SDataTextField dateGiveField;
    private SDataTextField dateLastField;
    private JTextField jobPresentField;
    /**
     * makeN, needN and procN together form table row N. updatePercentages pairs them by index, so
     * keep the numbering aligned when editing rows.
     */
    private JTextField make1Field;
    private JTextField make2Field;
    private JTextField make3Field;
    private JTextField make4Field;
    private JTextField make5Field;
    private JTextField make6Field;
    private JTextField make7Field;
    private JTextField make8Field;
    private JTextField need1Field;
    private JTextField need2Field;
    private JTextField need3Field;
    private JTextField need4Field;
    private JTextField need5Field;
    private JTextField need6Field;
    private JTextField need7Field;
    private JTextField need8Field;
    /**
     * Read-only outputs written only by updatePercentages within this class, as text such as
     * "38.0" or empty.
     */
    private JTextField proc1Field;
    private JTextField proc2Field;
    private JTextField proc3Field;
    private JTextField proc4Field;
    private JTextField proc5Field;
    private JTextField proc6Field;
    private JTextField proc7Field;
    private JTextField proc8Field;
    private JTextField profPatologField;
    private JTextArea recommendationsArea;
    private JTextField representativeField;
    private JTextField sesField;
    /**
     * Digits-filtered year input placed between the "За" and "год" labels at the top right of the
     * form.
     */
    private JTextField yearField;
    
    /**
     * закрывает сессию Hibernate по сообщению с кодом 13
     */
    final class CloseSessionListener implements InterformListener {
        
        /**
         * The message is unboxed through a cast to int, so msg must be an Integer: null throws
         * NullPointerException and any other type throws ClassCastException. Codes other than 13
         * fall through the switch and do nothing.
         */
        @Override
        public void action(Object msg) {
            int message = (int) msg;
            switch (message) {
                case 13:
                    // This is the listener's one action; it runs each time code 13 arrives, even
                    // if the print handler has already closed the session once before opening
                    // ReportForm.
                    HibernateUtil.closeSession();
            }
        }
    } 
    
    private JButton dateGiveButton;
    private JButton dateCreateButton;
    private JButton editButton;
    private JScrollPane itemsScrollPane;
    private JScrollPane recommendationsScrollPane;
    /**
     * Holds every input field of the form. fillFromRegistration clears it through
     * ComponentsManager, and the print handler hands it to ReportForm wrapped in another
     * ComponentsManager.
     */
    private JPanel contentPanel;
    private JButton printButton;
    private JLabel titleLabel;
    private JLabel womenLabelOne;
    private JLabel resultsNoteLabel;
    private JLabel medicalExamNoteLabel;
    private JLabel representativeCommitteeLabel;
    private JLabel previousActRecommendationsLabel;
    private JLabel periodicExamLabel;
    private JLabel itemOneLabel;
    private JLabel itemTwoLabel;
    private JLabel itemThreeLabel;
    private JLabel preparedLabel;
    private JLabel itemFourLabel;
    private JLabel itemFiveLabel;
    /**
     * Despite its name, this label holds row 5 of the table, the sanatorium treatment row.
     */
    private JLabel doneLabel;
    private JLabel absenceLabel;
    private JLabel percentLabel;
    private JLabel recommendationsLabel;
    private JLabel totalWorkersTitleLabel;
    private JLabel itemSevenLabel;
    private JLabel chairmanLabel;
    private JLabel itemEightLabel;
    private JLabel totalWorkersLabel;
    private JLabel workersCountLabelOne;
    private JLabel workersCountLabelTwo;
    private JLabel womenLabelTwo;
    private JLabel heavyWorkersTitleLabel;
    private JLabel totalWorkersLabelTwo;
    private JLabel yearSuffixLabel;
    private JLabel organizationLabel;
    private JLabel forLabel;
    private JLabel representativeLabel;
    private JLabel supervisionRepresentativeLabel;
    private JLabel dateLabel;
}

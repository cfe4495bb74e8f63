/*
 * A modal two-step wizard that merges two examination registers. open() takes the first register
 * and shows a table of candidate registers so the user can pick the second one. The dialog then
 * switches to an edit form for the first register's name, representative and creation date. The
 * step field drives the flow: setStep swaps which of two overlapping panels is visible, and the
 * selection listener and the table refresh observer enable the next button only while a row is
 * selected on the selection step. On the final click the form is checked, its values are written
 * into the first register, the second register's examinations are moved to it, and the second
 * register is flagged deleted.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.RegisterExaminations;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.PopupCopy;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * Because the dialog is modal, setVisible(true) in open() blocks until dispose(), so a caller can
 * read merged as soon as open() returns.
 */
public final class MergeListsDialog extends JDialog {
    private int step; // 1 - выбор второго списка, 3 - правка объединённого списка
    RegisterExaminations source; // первый список
    RegisterExaminations target = null; // второй список (выбранный в таблице, заполняется при переходе к правке)
    private final ComponentsManager componentsManager; // перенос данных между полями формы и сущностью
    public boolean merged; // признак объединения
    private JButton dateButton;
    private JButton backButton;
    private JButton nextButton;
    private JLabel createDateLabel;
    private JLabel listNameLabel;
    private JLabel representativeLabel;
    private JLabel mergeTitleLabel;
    private JLabel titleLabel;
    private JPanel dateCreatePanel;
    private JPanel bottomPanel;
    private JPanel dateFillerPanel;
    private JSeparator topSeparator;
    private JSeparator middleSeparator;
    private JSeparator bottomSeparator;
    private JLabel list1Label;
    private JLabel list2Label;
    private JLabel infoLabel;
    private JLabel headerLabel;
    private JPanel step2Panel;
    private JPanel step1Panel;
    private PanelGradualTable examinationTable;
    /**
     * One popup instance is shared as the context menu of both text fields on the edit panel.
     */
    private PopupCopy popupCopy = new PopupCopy();
    private SDataTextField dateField;
    private JTextField listNameField;
    private JTextField representativeField;

    /**
     * Builds both panels in the same absolute-positioned rectangle of the content pane. Only one
     * of them is visible at a time, and the back and next buttons sit below both at y = 540.
     */
    public MergeListsDialog(Window parent) {
        // DOCUMENT_MODAL blocks input to the parent's window hierarchy while the dialog is open
        // and makes setVisible(true) block the caller.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);

        step1Panel = new JPanel();
        titleLabel = new JLabel();
        middleSeparator = new JSeparator();
        bottomSeparator = new JSeparator();
        headerLabel = new JLabel();
        listNameField = new JTextField();
        listNameLabel = new JLabel();
        representativeLabel = new JLabel();
        representativeField = new JTextField();
        list2Label = new JLabel();
        list1Label = new JLabel();
        dateCreatePanel = new JPanel();
        createDateLabel = new JLabel();
        dateField = new SDataTextField();
        dateButton = new JButton();
        dateFillerPanel = new JPanel();
        bottomPanel = new JPanel();
        step2Panel = new JPanel();
        topSeparator = new JSeparator();
        mergeTitleLabel = new JLabel();
        infoLabel = new JLabel();
        examinationTable = new PanelGradualTable();
        backButton = new JButton();
        nextButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The dialog's 645x615 leaves room under the 540 px high panels for the 160 px wide button
        // row.
        setMinimumSize(new Dimension(645, 615));
        setPreferredSize(new Dimension(645, 615));
        // AbsoluteLayout lets step1Panel and step2Panel be placed at the same origin (0,0).
        // setStep then hides one of them instead of removing it.
        getContentPane().setLayout(new AbsoluteLayout());

        // Правка объединённого списка
        step1Panel.setMinimumSize(new Dimension(545, 700));
        // The minimum height (700) is larger than the preferred height (550). The
        // AbsoluteConstraints below still fix the panel at 630x540.
        step1Panel.setPreferredSize(new Dimension(545, 550));
        step1Panel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("SansSerif", Font.PLAIN, 16));
        titleLabel.setText("Объединение списков ");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.ipadx = 356;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        step1Panel.add(titleLabel, gridBagConstraints);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 5;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = 5;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        step1Panel.add(middleSeparator, gridBagConstraints1);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 12;
        gridBagConstraints2.gridwidth = 5;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.ipady = 5;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(10, 10, 5, 10);
        step1Panel.add(bottomSeparator, gridBagConstraints2);

        headerLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        headerLabel.setText("<html>Отредактируйте данные объединенных списков</html>");
        headerLabel.setVerticalAlignment(SwingConstants.TOP);
        headerLabel.setVerticalTextPosition(SwingConstants.TOP);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = 5;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.insets = new Insets(15, 10, 0, 10);
        step1Panel.add(headerLabel, gridBagConstraints3);

        listNameField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        listNameField.setComponentPopupMenu(popupCopy);
        // The component name is set on each data field (LIST_NAME, REPRESENTATIVE, DATE_CREATE).
        // The componentsManager built at the end of the constructor covers these fields.
        listNameField.setName("LIST_NAME");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 7;
        gridBagConstraints4.gridwidth = 4;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.ipadx = 404;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.insets = new Insets(9, 5, 0, 10);
        step1Panel.add(listNameField, gridBagConstraints4);

        listNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        listNameLabel.setText("Название списка");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 7;
        gridBagConstraints5.ipadx = 16;
        gridBagConstraints5.ipady = 5;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new Insets(10, 10, 0, 0);
        step1Panel.add(listNameLabel, gridBagConstraints5);

        representativeLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        representativeLabel.setText("Представитель организации");
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 9;
        gridBagConstraints6.gridwidth = 2;
        gridBagConstraints6.ipadx = 19;
        gridBagConstraints6.ipady = 5;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.insets = new Insets(9, 10, 0, 0);
        step1Panel.add(representativeLabel, gridBagConstraints6);

        representativeField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        representativeField.setComponentPopupMenu(popupCopy);
        representativeField.setName("REPRESENTATIVE");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 2;
        gridBagConstraints7.gridy = 9;
        gridBagConstraints7.gridwidth = 3;
        // The field spans rows 9 and 10, so row 10 holds nothing else.
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.ipadx = 334;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.insets = new Insets(9, 5, 0, 10);
        step1Panel.add(representativeField, gridBagConstraints7);

        list2Label.setFont(new Font("Tahoma", Font.PLAIN, 12));
        list2Label.setText("Список №2:");
        list2Label.setVerticalAlignment(SwingConstants.TOP);
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 4;
        gridBagConstraints8.gridwidth = 5;
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.weightx = 1.0;
        gridBagConstraints8.insets = new Insets(15, 10, 0, 10);
        step1Panel.add(list2Label, gridBagConstraints8);

        list1Label.setFont(new Font("Tahoma", Font.PLAIN, 12));
        list1Label.setText("Список №1:");
        list1Label.setVerticalAlignment(SwingConstants.TOP);
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 3;
        gridBagConstraints9.gridwidth = 5;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints9.weightx = 1.0;
        gridBagConstraints9.insets = new Insets(10, 10, 0, 10);
        step1Panel.add(list1Label, gridBagConstraints9);

        // The date row is a nested panel so the label, the field and the calendar button can sit
        // side by side within the one grid cell at row 6.
        dateCreatePanel.setLayout(new java.awt.GridBagLayout());

        createDateLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        createDateLabel.setText("Дата создания");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 0;
        gridBagConstraints10.ipady = 5;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.insets = new Insets(1, 0, 0, 5);
        dateCreatePanel.add(createDateLabel, gridBagConstraints10);

        dateField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        dateField.setMinimumSize(new Dimension(60, 21));
        dateField.setName("DATE_CREATE");
        dateField.setPreferredSize(new Dimension(60, 21));
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 0;
        // A negative ipadx narrows the field below its preferred size: 60 + (-20) gives a 40 px
        // wide field when no fill applies.
        gridBagConstraints11.ipadx = -20;
        gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints11.insets = new Insets(1, 0, 0, 0);
        dateCreatePanel.add(dateField, gridBagConstraints11);

        // The icon is loaded from the classpath. The button's name follows the BTN_ prefix used
        // with the field name DATE_CREATE.
        dateButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/calendar.png"))); // NOI18N
        dateButton.setMinimumSize(new Dimension(23, 23));
        dateButton.setName("BTN_DATE_CREATE");
        dateButton.setPreferredSize(new Dimension(23, 23));
        dateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Passes this dialog as the owner and dateField as the field that receives the
                // chosen date.
                SOptionPane.setDateFromCalendarInField(MergeListsDialog.this, dateField);
            }
        });
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 2;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        dateCreatePanel.add(dateButton, gridBagConstraints12);
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 3;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.weightx = 1.0;
        dateCreatePanel.add(dateFillerPanel, gridBagConstraints13);
        // The filler takes all spare horizontal width (weightx 1.0), which keeps the label, field
        // and button packed at the left edge.
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 6;
        gridBagConstraints14.gridwidth = 5;
        gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        gridBagConstraints14.weightx = 1.0;
        gridBagConstraints14.insets = new Insets(20, 10, 0, 10);
        step1Panel.add(dateCreatePanel, gridBagConstraints14);
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 11;
        gridBagConstraints15.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints15.weighty = 1.0;
        // The empty bottomPanel has weighty 1.0, so it absorbs all extra height. Rows 0 to 10 stay
        // packed at the top and the separator in row 12 sits at the bottom.
        step1Panel.add(bottomPanel, gridBagConstraints15);
        // Added first, at 630x540. It overlaps step2Panel entirely, so setStep must hide one of
        // the two for the other to be seen.
        getContentPane().add(step1Panel, new AbsoluteConstraints(0, 0, 630, 540));

        // Выбор присоединяемого списка
        step2Panel.setLayout(new java.awt.GridBagLayout());
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 3;
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.ipady = 5;
        gridBagConstraints16.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints16.weightx = 1.0;
        gridBagConstraints16.insets = new Insets(5, 10, 5, 10);
        step2Panel.add(topSeparator, gridBagConstraints16);

        mergeTitleLabel.setFont(new Font("SansSerif", Font.PLAIN, 16));
        mergeTitleLabel.setText("Объединение списков");
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 0;
        gridBagConstraints17.ipadx = 360;
        gridBagConstraints17.ipady = 5;
        gridBagConstraints17.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints17.insets = new Insets(10, 10, 0, 0);
        step2Panel.add(mergeTitleLabel, gridBagConstraints17);

        infoLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        infoLabel.setText("<html>Выберите список, который требуется объединить со списком <b>Список от 28.12.2018</b></html>");
        infoLabel.setVerticalAlignment(SwingConstants.TOP);
        infoLabel.setVerticalTextPosition(SwingConstants.TOP);
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 1;
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints18.weightx = 1.0;
        gridBagConstraints18.insets = new Insets(15, 10, 0, 5);
        step2Panel.add(infoLabel, gridBagConstraints18);

        examinationTable.setMinimumSize(new Dimension(400, 470));
        examinationTable.setPreferredSize(new Dimension(400, 470));
        examinationTable.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
            }
        });
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 2;
        gridBagConstraints19.fill = GridBagConstraints.BOTH;
        gridBagConstraints19.ipadx = 210;
        gridBagConstraints19.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints19.weightx = 1.0;
        gridBagConstraints19.weighty = 1.0;
        gridBagConstraints19.insets = new Insets(10, 10, 0, 10);
        step2Panel.add(examinationTable, gridBagConstraints19);
        // The selection panel occupies the same origin as the edit panel. Its table cell has
        // weighty 1.0, so the table takes whatever height the title, text and separator leave.
        getContentPane().add(step2Panel, new AbsoluteConstraints(0, 0, 629, 540));

        backButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
        backButton.setText("<< Назад");
        backButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The back button is hidden on step 1, but the check still keeps a click from
                // doing anything outside step 3.
                if (step == 3)
                    setStep(1);
            }
        });
        // A height of -1 makes AbsoluteLayout use the button's preferred height.
        getContentPane().add(backButton, new AbsoluteConstraints(290, 540, 160, -1));

        nextButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
        nextButton.setText("Далее >>");
        nextButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // On step 1 the button is enabled only when a row is selected, so setStep(3) can
                // resolve the selected register.
                if (step == 1) {
                    setStep(3);
                    return;
                } else if (step == 3) {
                    // Validation uses the first list: its company, its type and its own name.
                    ListFormChecker checker = new ListFormChecker(componentsManager, source);
                    // Nothing is written to any entity unless validation passes. On failure the
                    // user stays on step 3 and can correct the fields.
                    if (!checker.hasErrors()) {
                        // Copies the edited name, representative and date from the form into the
                        // first register before anything is saved, so the merged list carries the
                        // edited values.
                        componentsManager.fillEntityFromFields(source);
                        RegisterExaminations firstList = source;
                        // The second register is looked up again from the current table selection
                        // rather than taken from target. The table panel is hidden on step 3, so
                        // the selection is the one made on step 1.
                        RegisterExaminations secondList = getSelectedExamination();
                        // Each examination is re-parented, added to the first list and saved: the
                        // list's collection is the inverse side, and an examination loaded by
                        // another session (a list copied in this run) is saved only on its own.
                        for (Examination examination : secondList.getExaminations()) {
                            Examination entity = examination;
                            // The examination's owning reference is switched to the first register
                            // before it is added, so both sides of the link agree when it is
                            // saved.
                            entity.setRegisterExaminations(firstList);
                            firstList.getExaminations().add(entity);
                            ExaminationDao.saveOrUpdateEntity(entity);
                        }
                        // The first register is saved after all of its new examinations, so its
                        // collection already contains them.
                        ExaminationDao.saveOrUpdateEntity(firstList);
                        // The second register is not removed. It is flagged deleted and saved
                        // after its examinations have moved away, so it no longer owns any of
                        // them.
                        secondList.setDeleted(true);
                        ExaminationDao.saveOrUpdateEntity(secondList);
                        // The flag is set just before dispose, so it is true only when every save
                        // in this branch has returned.
                        merged = true;
                        dispose();
                    } else {
                        // Shows the checker's message first, then lets the checker highlight the
                        // offending fields on this dialog.
                        SUtil.Msgbox(MergeListsDialog.this, checker.getErrorText());
                        checker.markErrors(MergeListsDialog.this);
                    }
                }
            }
        });
        getContentPane().add(nextButton, new AbsoluteConstraints(460, 540, 160, -1));

        // pack() runs after both panels and buttons are added. The dialog is then centred on the
        // parent, or on the screen when parent is null.
        pack();
        setLocationRelativeTo(parent);
        // The table model is created after pack. Its columns are the cells of
        // RegisterExaminationsForTable; the name column gets most of the space.
        examinationTable.createTableModel(
                new String[]{"Предв.", "Название списка", "Дата созд.", "Лиц"},
                new Integer[]{60, 440, 80, 50});
        // With single selection, getSelectedTableRow refers to at most one register, which is the
        // one merged into the first.
        examinationTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        examinationTable.useDefaultSorter();
        // Every selection change on step 1 re-enables or disables the next button, so the button's
        // state always follows the table.
        examinationTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());
        // The manager is created after every named field has been added to the dialog. The
        // listeners above read it only on a click, which comes after construction.
        componentsManager = new ComponentsManager(this);
    }

    /**
     * Prepares the dialog for one merge of regExam with a register the user picks, then blocks
     * until the dialog is closed.
     */
    public final void open(RegisterExaminations regExam) {
        source = regExam;
        // Reset on every open, so a dialog reused after an earlier successful merge does not
        // report a stale result.
        merged = false;
        // The bold part of the prompt is the first register's name, so the user sees which list
        // the chosen one will be joined to.
        infoLabel.setText(new StringBuilder()
                .append("<html>Выберите список, который требуется объединить с <b>")
                .append(regExam.getRegisterName())
                .append("</b></html>")
                .toString());
        // The edit fields start out with the first register's own values. Those are the values the
        // user edits on step 3.
        componentsManager.fillFieldsFromEntity(regExam);
        // setStep(1) runs before the table is filled. With no row selected yet, the next button
        // starts disabled until a selection or a refresh enables it.
        setStep(1);
        // Filling the table needs source, so it must run after source is assigned above.
        loadExaminations();
        // Blocks here because the dialog is modal. Control returns to the caller after dispose()
        // or after the window is closed.
        setVisible(true);
    }

    /**
     * Загрузка в таблицу списков, из которых выбирается присоединяемый
     */
    private void loadExaminations() {
        // Both the query and the row count are derived from the first register, so the candidate
        // list depends on which register was opened.
        String hql = ExaminationDao.buildPeriodicRegistersQuery(source);
        int count = ExaminationDao.countPeriodicRegisters(source);
        // The observer is registered before the gradual fill starts, so it can react to the fill's
        // notifications.
        examinationTable.setFillerObserver(new RefreshListener());
        // The query text, a session provider and the expected row count are handed to the table,
        // which loads rows gradually.
        examinationTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), hql, count);
    }

    public final RegisterExaminations getSelectedExamination() {
        // Returns null when nothing is selected. Callers on step 3 rely on the next button having
        // required a selection.
        if (examinationTable.getSelectedTableRow() == null)
            return null;
        // Each call reloads the register by the selected row's id, so two calls return separately
        // fetched objects.
        return ExaminationDao.findRegisterExaminationsById(examinationTable.getSelectedTableRow().getId());
    }

    /**
     * Only 1 and 3 change the panels and buttons. Any other value just sets step, which leaves
     * both button handlers doing nothing.
     */
    private void setStep(int status) {
        step = status;
        if (status == 1) {
            backButton.setVisible(false);
            nextButton.setText("Далее >>");
            // Entering step 1, including via the back button, re-evaluates the next button from
            // the current table selection.
            nextButton.setEnabled(examinationTable.getSelectedTableRow() != null);
            step1Panel.setVisible(false);
            step2Panel.setVisible(true);
        } else if (status == 3) {
            // target is filled only on entering step 3. It feeds the second summary label, while
            // the header below looks the selection up again.
            target = getSelectedExamination();
            headerLabel.setText(new StringBuilder()
                    .append("<html>К списку <b>").append(source.getRegisterName()).append("</b>")
                    .append(" присоединяется список <b>").append(getSelectedExamination().getRegisterName()).append("</b>.")
                    .append(" Проверьте данные объединенного списка.</html>")
                    .toString());
            // Both summaries are rebuilt on every entry to step 3, so returning to step 1 and
            // choosing another row refreshes the second one.
            list1Label.setText(buildSummary("Список №1", source));
            list2Label.setText(buildSummary("Список №2", target));
            backButton.setVisible(true);
            backButton.setText("<< Назад");
            // On step 3 the next button finishes the merge, so its label changes to reflect that.
            nextButton.setText("Готово");
            step2Panel.setVisible(false);
            step1Panel.setVisible(true);
        }
    }

    /**
     * Produces one HTML line with the title in bold, the register's name, its creation date and
     * its number of examinations. For example, a register with 3 examinations ends with
     * "количество лиц: 3".
     */
    private static String buildSummary(String title, RegisterExaminations regExam) {
        StringBuilder sb = new StringBuilder();
        // MEDIUM date style in the default locale, created on each call.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        sb.append("<html>");
        sb.append("<b>").append(title).append(": </b>");
        sb.append(regExam.getRegisterName()).append(", ");
        sb.append("создан: ").append(df.format(regExam.getDateCreate()));
        // The count is the size of the register's examinations collection at the time the label is
        // built.
        sb.append(", количество лиц: ").append(Integer.toString(regExam.getExaminations().size()));
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Observer for the table's gradual fill. It re-applies the next-button rule once the table
     * reports the value 1000.
     */
    final class RefreshListener implements InterformListener {

        /**
         * Keeps an explicit reference to the enclosing dialog for reading step, nextButton and the
         * table.
         */
        private MergeListsDialog owner = MergeListsDialog.this;

        @Override
        public final void action(Object sender) {
            // The sender is treated as an Integer action code. Only the value 1000 leads to any
            // change.
            int action = ((Integer) sender).intValue();
            // Outside step 1 the next button is left as it is, because on step 3 it must stay
            // enabled to finish.
            if (action == 1000) {
                if (owner.step == 1)
                    owner.nextButton.setEnabled(owner.examinationTable.getSelectedTableRow() != null);
            }
        }
    }

    /**
     * Selection listener that keeps the next button enabled only while a row is selected on step
     * 1.
     */
    final class TableSelectionListener implements ListSelectionListener {

        private MergeListsDialog owner = MergeListsDialog.this;

        @Override
        public final void valueChanged(ListSelectionEvent e) {
            // Checks step because selection events on the hidden table must not change the
            // finishing button on step 3.
            if (owner.step == 1)
                owner.nextButton.setEnabled(owner.examinationTable.getSelectedTableRow() != null);
        }
    }
}

/*
 * A modal dialog lists existing examination registers in a table that fills gradually, filtered by
 * a search text and optionally widened to other companies, and copies the chosen register into a
 * new one for the company passed to showFor. showFor must run before the dialog is used, because
 * both the table query and the OK handler read the company it stores. OK builds and saves the new
 * register under a unique name, then hands the per-examination copy to a background worker that
 * drives a progress dialog. When the worker finishes it records the outcome in the public fields
 * copied and createdRegister.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationDisease;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.RegisterExaminations;
import examinations302.utilities.HibernateUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * Callers read copied and createdRegister after the dialog closes; copied stays false unless a
 * copy ran to completion.
 */
public final class RegisterCopyDialog extends JDialog {
   private JPanel contentPanel;
   private PanelGradualTable examTable;  
   private JSeparator topSeparator;
   private JSeparator bottomSeparator;
   private JLabel titleLabel;
   private JCheckBox includeOthersCheckBox;
   private JButton okButton;
   private JTextField searchField;
   private JButton refreshButton;
   
   /**
    * Null until showFor is called; refreshTable and the OK handler both dereference it.
    */
   private Company company;
   
   /**
    * Set back to false in the constructor and set to true only by CopyWorker.done after a copy
    * without errors.
    */
   public boolean copied;
   /**
    * Holds the new register only after a successful copy; after a failure it keeps its previous
    * value.
    */
   public RegisterExaminations createdRegister;
   
    public RegisterCopyDialog(Window parent) {
        // DOCUMENT_MODAL blocks input to the parent's window tree, and setVisible(true) on a modal
        // dialog does not return until the dialog is hidden or disposed.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        // Kept in a variable because inside the anonymous listeners below, this refers to the
        // listener and not to the dialog.
        final RegisterCopyDialog dialog = this;
        this.contentPanel = new JPanel();
        this.titleLabel = new JLabel();
        this.topSeparator = new JSeparator();
        this.bottomSeparator = new JSeparator();
        this.okButton = new JButton();
        this.includeOthersCheckBox = new JCheckBox();
        this.searchField = new JTextField();
        this.refreshButton = new JButton();
        this.examTable = new PanelGradualTable();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // The size is fixed because AbsoluteLayout places every child at the pixel coordinates
        // given in its constraints.
        contentPanel.setMinimumSize(new Dimension(630, 565));
        contentPanel.setPreferredSize(new Dimension(630, 565));
        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("SansSerif", 0, 16)); 
        titleLabel.setText("Создание списка работников на основе существующего");
        contentPanel.add(titleLabel, new AbsoluteConstraints(5, 5, 500, 26));
        contentPanel.add(topSeparator, new AbsoluteConstraints(5, 70, 625, 10));
        contentPanel.add(bottomSeparator, new AbsoluteConstraints(5, 530, 625, 10));

        okButton.setFont(new Font("Tahoma", 0, 12)); 
        okButton.setText("Готово");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // With no row selected the button does nothing and the dialog stays open.
                if (examTable.getSelectedTableRow() != null) {
                    
                    // The table row supplies only the id; the full register, with its
                    // examinations, is loaded again by that id.
                    RegisterExaminations source = ExaminationDao.findRegisterExaminationsById(examTable.getSelectedTableRow().getId());
                    RegisterExaminations newRegister = new RegisterExaminations();
                    newRegister.setCompany(company);
                    newRegister.setCompanyName(company.getCompanyName());
                    newRegister.setDateCreate(new Date());
                    // The name check also takes the periodic flag, so the counter is chosen per
                    // company and flag together.
                    newRegister.setRegisterName(makeUniqueCopyName(company, source.getRegisterName(), source.getPeriodic().booleanValue()));
                    newRegister.setPeriodic(source.getPeriodic());
                    
                    ProgressDialog progressDialog = new ProgressDialog(dialog);
                    progressDialog.disableCancel(false);
                    // The maximum equals the number of source examinations, because the worker
                    // publishes once per copied examination.
                    progressDialog.startProgress(source.getExaminations().size());
                    
                    // Creating the worker already saves newRegister, on the event thread, before
                    // any examination is copied.
                    CopyWorker copyWorker = new CopyWorker(progressDialog, source, newRegister);
                    copyWorker.execute();
                    
                    // The dialog is closed before the progress dialog appears, but the worker's
                    // done step still writes copied and createdRegister on this object.
                    dialog.dispose();
                    progressDialog.setVisible(true);
                }
            }
        });
        contentPanel.add(okButton, new AbsoluteConstraints(360, 540, 270, -1));
        
        includeOthersCheckBox.setFont(new Font("Tahoma", 0, 12)); 
        includeOthersCheckBox.setText("Включить списки других организаций");
        includeOthersCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                // Any toggle of the check box reruns the query, so the table reflects the new
                // scope at once.
                refreshTable();
            }
        });
        contentPanel.add(includeOthersCheckBox, new AbsoluteConstraints(5, 40, -1, -1));

        searchField.setFont(new Font("Tahoma", 0, 12)); 
        searchField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                // Every key release, including keys that leave the text unchanged, rebuilds the
                // query and reloads the table.
                refreshTable();
            }
        });
        contentPanel.add(searchField, new AbsoluteConstraints(330, 40, 250, -1));

        refreshButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/refresh.png"))); // NOI18N
        refreshButton.setToolTipText("Найти");
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The text is cleared first, so the reload shows the full unfiltered list for the
                // current scope.
                searchField.setText("");
                refreshTable();
            }
        });
        contentPanel.add(refreshButton, new AbsoluteConstraints(580, 39, 40, 23));
        
        examTable.setMinimumSize(new Dimension(400, 470));
        examTable.setPreferredSize(new Dimension(400, 470));
        examTable.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent evt) {
            }
        });
        contentPanel.add(examTable, new AbsoluteConstraints(5, 80, 625, 445));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 634, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
        );

        pack();
        
        // The result flag starts false; only a finished copy turns it true.
        this.copied = false;
        this.setLocationRelativeTo(parent);
        
        // Five columns, each given its own starting width.
        examTable.createTableModel(new String[] {"Организация", "Тип", "Название списка", "Дата созд.", "Лиц"}, new Integer[] {250, 100, 350, 70, 50});
        // Single selection ensures OK copies exactly one register.
        examTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        examTable.useDefaultSorter();
        // Registered for Object.class, so it draws every column whose class resolves to Object.
        examTable.getTable().setDefaultRenderer(Object.class, new CellHighlightRenderer());
    }

    public void showFor(Company company) {
        // Stored before refreshTable, because the query built there depends on the company.
        this.company = company;
        this.refreshTable();
        // Because the dialog is modal, this call returns only after the dialog is closed.
        this.setVisible(true);
    }
    
    private void refreshTable() {
        // The query and the count use the same three inputs, so the count passed to the gradual
        // filler matches the rows the query can return.
        String hql = ExaminationDao.buildRegisterCopyQuery(searchField.getText(), company, includeOthersCheckBox.isSelected());
        int count = ExaminationDao.countPeriodicRegisterSearch(searchField.getText(), company, includeOthersCheckBox.isSelected());
        examTable.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), hql, count);
    }
    
    // Appends a counter to the copy name until no register of the company uses it.
    private static String makeUniqueCopyName(Company company, String regName, boolean periodic) {
        // A null or empty source name is replaced by fixed default text before the prefix is
        // added.
        if (regName == null || regName.isEmpty())
            regName = "предварительные осмотры";
        String nameExam = "Копия - " + regName;
        String txt = nameExam;
        // The counter is appended to the base name each time, not to the previous try: if "Копия -
        // X" and "Копия - X (1)" exist, the loop tests "(1)", then "(2)", and returns "Копия - X
        // (2)".
        int index = 0;
        
        while (ExaminationDao.existsRegisterInCompany(company, txt, periodic))
            txt = nameExam + " (" + Integer.toString(++index) + ")";
        
        return txt;
    }
    
    /**
     * doInBackground runs on a worker thread, while process and done run on the Swing event
     * thread.
     */
    final class CopyWorker extends SwingWorker {
        private final RegisterExaminations sourceRegister;
        private final RegisterExaminations copyRegister;
        private final ProgressDialog progressDialog;
        
        CopyWorker(ProgressDialog dialog, RegisterExaminations regExam, RegisterExaminations newRegExam) {
            this.progressDialog = dialog;
            this.sourceRegister = regExam;
            this.copyRegister = newRegExam;
            
            // Saved here so that the register already exists in storage before the examinations
            // that point to it are saved.
            ExaminationDao.saveOrUpdateEntity((Object) this.copyRegister);
        }
        
        @Override
        protected Object doInBackground() throws Exception {
            return copyExaminations();
        }
        
        /**
         * Always returns null on success; any exception is logged and rethrown so that get() in
         * done reports it.
         */
        private Integer copyExaminations() throws Exception {
            try {
                for (Examination exam : this.sourceRegister.getExaminations()) {
                    Examination examination = new Examination();
                    examination.setPerson(exam.getPerson());
                    examination.setDateEnter(new Date());
                    // The age is computed again from the birth date up to today, not copied from
                    // the source examination.
                    examination.setAge(ExaminationUtils2.fullYearsBetween(exam.getPerson().getDateBirth(), new Date()));
                    // The deleted flag is carried over, so entries marked deleted in the source
                    // are also marked deleted in the copy.
                    examination.setDeleted(exam.getDeleted());
                    
                    // A source examination without a direction type is given the periodic type in
                    // the copy.
                    if (exam.getTypeDirection() != null)
                        examination.setTypeDirection(exam.getTypeDirection());
                    else
                        examination.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
                    
                    examination.setProfession(exam.getProfession());
                    examination.setSubdivision(exam.getSubdivision());
                    
                    // Each child record is created anew and linked back to the new examination, so
                    // the copy shares no child rows with the source.
                    for (ExaminationFactor examFactor : exam.getFactors()) {
                        ExaminationFactor nExamFactor = new ExaminationFactor();
                        nExamFactor.setExamination(examination);
                        nExamFactor.setFactor(examFactor.getFactor());
                        examination.getFactors().add(nExamFactor);
                    }
                    
                    for (PersonSpec personSpec : exam.getListPersonSpec()) {
                        PersonSpec nPersonSpec = new PersonSpec();
                        nPersonSpec.setExamination(examination);
                        nPersonSpec.setSpecName(personSpec.getSpecName());
                        nPersonSpec.setLocationName(personSpec.getLocationName());
                        nPersonSpec.setLocationPlace(personSpec.getLocationPlace());
                        nPersonSpec.setSpecialist(personSpec.getSpecialist());
                        nPersonSpec.setOptional(personSpec.getOptional());
                        nPersonSpec.setIncludePayment(personSpec.getIncludePayment());
                        // The cost comes from the specialist's current price, not from the cost
                        // stored on the source record.
                        nPersonSpec.setCost(personSpec.getSpecialist().getCost());
                        
                        examination.getListPersonSpec().add(nPersonSpec);
                    }
                    
                    for (PersonStudy personStudy : exam.getListPersonStudy()) {
                        PersonStudy nPersonStudy = new PersonStudy();
                        nPersonStudy.setExamination(examination);
                        nPersonStudy.setStudyName(personStudy.getStudyName());
                        nPersonStudy.setLocationName(personStudy.getLocationName());
                        nPersonStudy.setLocationPlace(personStudy.getLocationPlace());
                        nPersonStudy.setStudy(personStudy.getStudy());
                        nPersonStudy.setOptional(personStudy.getOptional());
                        nPersonStudy.setIncludePayment(personStudy.getIncludePayment());
                        // Like specialists, studies take their current price from the linked
                        // study.
                        nPersonStudy.setCost(personStudy.getStudy().getCost());
                        
                        examination.getListPersonStudy().add(nPersonStudy);
                    }
                    
                    for (PersonService personService : exam.getListPersonService()) {
                        PersonService nPersonService = new PersonService();
                        nPersonService.setExamination(examination);
                        nPersonService.setIncludePayment(personService.getIncludePayment());
                        // Unlike specialists and studies, services keep the cost stored on the
                        // source record.
                        nPersonService.setCost(personService.getCost());
                        nPersonService.setService(personService.getService());
                        nPersonService.setServiceName(personService.getServiceName());
                        examination.getListPersonService().add(nPersonService);
                    }
                    
                    for (ExaminationDisease examDisease : exam.getDiseases()) {
                        ExaminationDisease nExamDisease = new ExaminationDisease();
                        nExamDisease.setExamination(examination);
                        nExamDisease.setDisease(examDisease.getDisease());
                        examination.getDiseases().add(nExamDisease);
                    }
                   
                    // Both ends of the link between register and examination are set before the
                    // examination is saved.
                    copyRegister.getExaminations().add(examination);
                    examination.setRegisterExaminations(copyRegister);
                    
                    // Each examination is saved inside the loop, one at a time, so a failure stops
                    // the loop partway through the source list.
                    ExaminationDao.saveExaminationGraph(examination);
                    
                    // One examination is published per iteration; Swing may deliver several
                    // published items in a single process call.
                    this.publish(new Examination[]{examination});
                }
            } catch (Exception ex) {
                Logger.getLogger((getClass().getName())).log(Level.SEVERE, null, ex);
                throw ex;
            } finally {
                // The worker's session lets go of the copies, so a later merge can save them.
                HibernateUtil.closeSession();
            }
            return null;
        }
        
        @Override
        protected void process(List chunks) {
            // The progress bar moves one step per process call, whatever the size of chunks.
            progressDialog.advance();
        }
        
        @Override
        protected void done() {
            // The progress dialog closes first, whether the copy succeeded or failed.
            progressDialog.dispose();
            
            // createdRegister and copied are set only when the copy loop finished without an
            // exception; a failure in the loop arrives here as an ExecutionException.
            try {
                get();
                createdRegister = copyRegister;
                copied = true;
            } catch (ExecutionException ex) {
                Logger.getLogger((getClass().getName())).log(Level.SEVERE, null, ex);
                // getOwner is the window this dialog was opened from, so the message appears over
                // it; getCause is the exception thrown in the copy loop.
                SUtil.Msgbox(getOwner(), "Список скопирован не полностью: " + ex.getCause());
            } catch (InterruptedException ex) {
                // An interrupted wait is only logged; copied and createdRegister stay unchanged.
                Logger.getLogger((getClass().getName())).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    final class CellHighlightRenderer implements TableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // A new text field is built for every cell on every repaint, with no reuse between
            // cells.
            JTextField lbl = new JTextField();
            lbl.setBorder(new EmptyBorder(1, 2, 1, 2));
            
            // A null cell shows as empty text instead of the string "null".
            if (value == null)
                lbl.setText("");
            else
                lbl.setText(value.toString());
            
            // Selected rows use the brand colour as background and the foreground colour for text;
            // all other rows use the normal background and text colours.
            lbl.setBackground(isSelected ? 
                    ExaminationUtils2.BRAND_COLOR : ExaminationUtils2.BACKGROUND_COLOR);
            lbl.setForeground(isSelected ?
                    ExaminationUtils2.FOREGROUND_COLOR : ExaminationUtils2.TEXT_COLOR);
            
            return lbl;
        }
    }
}

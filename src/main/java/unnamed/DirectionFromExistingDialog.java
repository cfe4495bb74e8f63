/*
 * Lets the user pick one existing direction from a table and copies its type, profession,
 * subdivision, hospital and factor list onto every examination in the examinations list. The table
 * is filled gradually through applyFilter, which builds a query from the examinations list and the
 * surname text; the constructor itself loads no rows. Pressing OK stops the filler, opens a
 * progress dialog sized to the list and runs CopyDirectionWorker, which saves each examination off
 * the event thread and publishes it to advance the progress. When the worker ends, done() sets
 * confirmed on success and disposes both dialogs; closing the window instead leaves confirmed
 * false.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.utilities.HibernateUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * Диалог, который позволяет создать направление, взяв за основу уже
 * существующее. Предлагается выбрать одно направление из списка, и к нему
 * будет возможность привязать несколько сотрудников за раз.
 *
 */
public final class DirectionFromExistingDialog extends JDialog {
    /**
     * Stays false until CopyDirectionWorker finishes without an exception; closing the window or a
     * failed copy leaves it false.
     */
    boolean confirmed;
    /**
     * Examinations that receive the copied settings. Nothing in this class assigns it, yet
     * applyFilter, the OK handler and the worker all read it, so it has to be set before the
     * search field or the OK button is used.
     */
    List<Examination> examinations;
    
    private javax.swing.JButton     okButton;
    private javax.swing.JLabel      titleLabel;
    private javax.swing.JLabel      searchLabel;
    private javax.swing.JPanel      panel;
    private javax.swing.JSeparator  topSeparator;
    private javax.swing.JSeparator  bottomSeparator;
    private PanelGradualTable       table;
    private javax.swing.JTextField  searchField;

    /**
     * Creates new form DirectionFromExistingDialog
     */
    public DirectionFromExistingDialog(Frame parent) 
    {
        // Modal, so setVisible(true) on this dialog blocks its caller until dispose() runs.
        super(parent, true);
        
        // Kept so the anonymous listeners below can reach the dialog and its private table.
        final DirectionFromExistingDialog dialog = this;
        
        panel           = new javax.swing.JPanel();
        titleLabel      = new javax.swing.JLabel();
        topSeparator    = new javax.swing.JSeparator();
        okButton        = new javax.swing.JButton();
        bottomSeparator = new javax.swing.JSeparator();
        table           = new PanelGradualTable();
        searchField     = new javax.swing.JTextField();
        searchLabel     = new javax.swing.JLabel();
        
        // Window closing is left to DirectionDialogCloseHandler, which stops the table filler
        // before disposing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(755, 605));
        setPreferredSize(new Dimension(755, 605));

        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        titleLabel.setText("Создание направления на основе существующего");
        panel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 500, 26));
        panel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 520, 720, 10));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("ОК");
        okButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                // Nothing happens without a selected row, because the worker reads the source
                // direction's id from that row.
                if(dialog.table.getSelectedTableRow() != null) 
                {
                    // Stops further row loading before the copy starts; the dialog is disposed
                    // once the worker finishes.
                    table.getFiller().stop();
                    
                    ProgressDialog pd = new ProgressDialog(dialog);
                                   pd.disableCancel(false);
                                   // The progress range is the number of examinations; the worker
                                   // publishes once per saved examination and process() advances
                                   // the dialog.
                                   pd.startProgress(examinations.size());
                    // The worker is started before the progress dialog is shown; its done()
                    // disposes that progress dialog and then this one.
                    CopyDirectionWorker cdw = new CopyDirectionWorker(pd);
                                        cdw.execute();
                    pd.setVisible(true);
                }
            }
        });
        panel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(480, 530, 250, -1));
        panel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 720, 10));

        table.setMinimumSize(new java.awt.Dimension(400, 470));
        table.setPreferredSize(new java.awt.Dimension(400, 470));
        table.addComponentListener(new ComponentAdapter() 
        {
            public void componentResized(ComponentEvent evt) 
            {
            }
        });
        panel.add(table, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 720, 435));
        
        searchField.setFont(new java.awt.Font("Tahoma", 0, 12)); 
        // Each released key reruns the filter with the whole current text, so typing five letters
        // starts five refills.
        searchField.addKeyListener(new java.awt.event.KeyAdapter() 
        {
            public void keyReleased(KeyEvent evt) 
            {
                applyFilter();
            }
        });
        panel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 50, 220, -1));

        searchLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); 
        searchLabel.setText("Поиск по фамилии");
        panel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 120, 20));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(panel, GroupLayout.PREFERRED_SIZE, 739, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
        );
        
        pack();
        this.confirmed = false;
        setLocationRelativeTo(parent);
        addWindowListener(new DirectionDialogCloseHandler());
         
        table.createTableModel(new String[] { "Работник", "Дата рожд.", "Профессия", "Вредности" }, 
                               new Integer[] { 130, 80, 160, 250 });
        table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.useDefaultSorter();
        // Every cell, whatever its class, is drawn by CellRenderer.
        table.getTable().setDefaultRenderer(Object.class, new CellRenderer());
    } 
    
    /**
     * Builds the query and the expected row count from the same two inputs, the examinations list
     * and the search text, then hands both to the table's gradual filler with a new session
     * provider.
     */
    void applyFilter()
    {
        final String hql = ExaminationDao.buildCopyExaminationQuery(examinations, searchField.getText());
        final int count  = ExaminationDao.countCopyExaminations(examinations, searchField.getText());
        
        table.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), hql, count);
    }
    
    /**
     * Runs the copy off the event dispatch thread; the raw SwingWorker type means publish and get
     * carry plain Objects.
     */
    final class CopyDirectionWorker extends SwingWorker
    {
        private final ProgressDialog dialog;
        private DirectionFromExistingDialog owner;
        
        CopyDirectionWorker(ProgressDialog dialog)
        {
            owner = DirectionFromExistingDialog.this;
            this.dialog = dialog;
        }

        /**
         * Called on the event dispatch thread with published examinations; the chunk contents are
         * ignored and the progress dialog moves one step per call.
         */
        protected final void process(List chunks) 
        {
            dialog.advance();
        }
        
        /**
         * Runs on the event dispatch thread after doInBackground ends. It closes the progress
         * dialog, marks the dialog confirmed unless the copy failed, and disposes it.
         */
        protected final void done()
        {
            dialog.dispose();
            try {
                get();
                owner.confirmed = true;
            } catch (InterruptedException | ExecutionException e) {
                e.getCause().printStackTrace();
                SUtil.Msgbox(owner, "Ошибка при создании направлений");
            }
            // Runs after both the success and the error path, so the dialog closes even after the
            // error message.
            owner.dispose();
        }

        protected final Object doInBackground() throws Exception 
        {
            // Reloads the selected direction by the chosen row's id rather than using the row
            // object, so its factors and hospital come from the stored entity.
            final Examination selectedDirection  = ExaminationDao.findExaminationById(owner.table.getSelectedTableRow().getId());
            final Integer typeDirection        = selectedDirection.getTypeDirection();
            final String profession            = selectedDirection.getProfession();
            final String subdivision           = selectedDirection.getSubdivision();

            // Переносим параметры выбранного направления на каждое направление списка
            for(Examination ex : owner.examinations) 
            {           
                Examination e = ex;
                             e.setTypeDirection(typeDirection);
                             e.setProfession(profession);
                             e.setSubdivision(subdivision);                
                             e.setHospital(selectedDirection.getHospital());
                 
                             // Old factors are dropped first so each examination ends with exactly
                             // the source's factors; with 3 source factors and 4 examinations, 12
                             // new factor rows are saved.
                             e.getFactors().clear();
                             
                             ExaminationFactor eFact;
                             
                for (ExaminationFactor ef : selectedDirection.getFactors()) 
                {
                    // A new factor entity per examination, pointing at the same factor, so no
                    // factor row is shared between two examinations.
                    eFact = new ExaminationFactor();
                    eFact.setExamination(e);
                    eFact.setFactor(ef.getFactor());
                    ExaminationDao.saveOrUpdateEntity(eFact);
                    e.getFactors().add(eFact);
                }
                
                // Saving goes through ExaminationBuilder after the new factors are attached, so
                // the saved examination carries the new factor set.
                ExaminationBuilder builder = new ExaminationBuilder(e);
                                   builder.save();             
                                   
                // One publish per examination drives the progress dialog.
                this.publish(e);
            }
            // The copied hospital is a proxy of this thread's session; closed, it can join the
            // caller's session when the caller saves the examinations.
            HibernateUtil.closeSession();
            return null;
        }        
    }
    
    final class DirectionDialogCloseHandler extends WindowAdapter 
    {
        private DirectionFromExistingDialog owner = DirectionFromExistingDialog.this;
        
        public final void windowClosing(WindowEvent e) 
        {
            // Stops the filler, then disposes; confirmed is left as it is, so closing counts as
            // cancel.
            owner.table.getFiller().stop();
            owner.dispose();
        }
    }
    
    final class CellRenderer implements TableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable jtable,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) 
        {
            // A new text field per call; null values show as empty text rather than the string
            // null.
            JTextField lbl = new JTextField();
                       lbl.setBorder(new EmptyBorder(1, 2, 1, 2));
            
            if(value == null) 
            {
                lbl.setText("");
            } 
            else 
            {
                lbl.setText(value.toString());
            }
            
            // Selection colours come from ExaminationUtils2; focus does not change the look.
            lbl.setBackground(isSelected ? ExaminationUtils2.BRAND_COLOR : ExaminationUtils2.BACKGROUND_COLOR);
            lbl.setForeground(isSelected ? ExaminationUtils2.FOREGROUND_COLOR : ExaminationUtils2.TEXT_COLOR);
            
            return lbl;
        }
    }
}

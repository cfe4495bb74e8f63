/*
 * Shows the current company's registers in a gradually filled table and lets the user pick one, or
 * add, copy, edit, soft-delete or merge registers. showDialog stores the status and two reference
 * registers, starts the filler and then blocks while the modal dialog is visible; when the filler
 * signals 1000, FillerObserver selects the reference register that matches the status. The OK
 * button loads the chosen register into chosenExamination and sets confirmed, while closing the
 * window leaves confirmed false. updateButtons enables the toolbar from the selected row, the
 * status and the current client's role, and runs after each selection change and after add, copy,
 * edit or delete.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.forTable.RegisterExaminationsForTable;
import examinations302.utilities.CurrentClient;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.ObjectTable;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Этот диалог отображает список списков. С его помощью можно выбрать список,
 * добавить новый, отредактировать или удалить существующий, или объединить два
 * списка.
 *
 */
public final class ListSelectionDialog extends JDialog 
{   boolean confirmed = false;
    private boolean pending = false;
    /**
     * Set by showDialog; compared with CompanyRegistersPanel.NEW_EXAM and NEW_PERIODIC to choose
     * which reference register gets selected and whether deleting is blocked.
     */
    private int status;
    /**
     * Filled only by the OK handler, with the register reloaded by the selected row's id.
     */
    RegisterExaminations chosenExamination = null;
    /**
     * Reference registers passed to showDialog; either may be null, and then nothing is
     * preselected for that status.
     */
    private RegisterExaminations preliminaryExamination;
    private RegisterExaminations periodicExamination;       
      
    private javax.swing.JButton addButton;
    private javax.swing.JButton copyButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton mergeButton;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel  titleLabel;
    private javax.swing.JPanel  panel;
    private PanelGradualTable   table;

    /**
     * Creates new form ListSelectionDialog
     */
    public ListSelectionDialog(Frame parent) 
    {
        // Modal, so setVisible(true) in showDialog blocks until the dialog is disposed.
        super(parent, true);
        
        final ListSelectionDialog dialog = this;
          
        panel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();

        okButton = new javax.swing.JButton();

        addButton     = new javax.swing.JButton();
        copyButton    = new javax.swing.JButton();
        editButton    = new javax.swing.JButton();
        deleteButton  = new javax.swing.JButton();
        mergeButton   = new javax.swing.JButton();
        table         = new PanelGradualTable();

        // Window closing goes through ListDialogCloseHandler so the filler stops before disposal.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(695, 605));
        setPreferredSize(new Dimension(695, 605));

        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        titleLabel.setText("Списки");
        panel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 110, 20));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("ОК");
        okButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                // OK without a selection shows a message and keeps the dialog open.
                if(table.getSelectedRow() == -1) 
                {
                    SUtil.Msgbox(dialog, "Не выбран список");
                    
                    return;
                }
                
                // Reloads the register by id instead of keeping the table row, so the caller gets
                // the stored entity.
                chosenExamination = ExaminationDao.findRegisterExaminationsById(table.getSelectedTableRow().getId());
                confirmed         = true;
                
                // The filler is stopped before dispose, in the same order as the close handler.
                table.stopFiller();
                dialog.dispose();
            }
        });
        panel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 530, 230, -1));

        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/list_add_32.png"))); 
        addButton.setToolTipText("Добавить список");
        addButton.setPreferredSize(new java.awt.Dimension(41, 41));
        addButton.addActionListener(new java.awt.event.ActionListener() 
        {
             public void actionPerformed(ActionEvent evt) 
             {
                // Opens the staff list dialog for the current company; its saved flag decides
                // whether its register is added to the table.
                final StaffListDialog slg = new StaffListDialog(dialog);
                        slg.showForCompany(CompanyHolder.getInstance().getCompany());
                        
                if(slg.saved) 
                {
                    table.insertToTableAndSelectNewRec(new RegisterExaminationsForTable(slg.register));
                    updateButtons();
                }
             }
        });
        panel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(631, 37, -1, -1));

        copyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/list_add_copy_32.png"))); 
        copyButton.setToolTipText("Создать список на основе существующего");
        copyButton.setMinimumSize(new java.awt.Dimension(41, 41));
        copyButton.setPreferredSize(new java.awt.Dimension(41, 41));
        copyButton.addActionListener(new java.awt.event.ActionListener() 
        {
             public void actionPerformed(ActionEvent evt) 
             {
                // Copy dialog for the current company; only when it reports copied is its
                // createdRegister added to the table.
                final RegisterCopyDialog cld = new RegisterCopyDialog(dialog);
                        cld.showFor(CompanyHolder.getInstance().getCompany());
                if(cld.copied) 
                {
                    table.insertToTable(new RegisterExaminationsForTable(cld.createdRegister));
                    updateButtons();
                }
             }
        });
        panel.add(copyButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(631, 77, -1, -1));

        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/list_edit_32.png"))); 
        editButton.setToolTipText("Редактироваь список");
        editButton.setPreferredSize(new java.awt.Dimension(41, 41));
        editButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                // No selection check here: updateButtons disables the edit button whenever no row
                // is selected.
                RegisterExaminations register = ExaminationDao.findRegisterExaminationsById(table.getSelectedTableRow().getId());
                StaffListDialog slg = new StaffListDialog(dialog);
                        slg.showRegister(register);

                if (slg.saved) 
                {
                    table.changeRowInTable(new RegisterExaminationsForTable(slg.register));
                    updateButtons();
                }
            }
        });
        panel.add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(631, 117, -1, -1));

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/list_delete_32.png"))); 
        deleteButton.setToolTipText("Удалить список");
        deleteButton.setPreferredSize(new java.awt.Dimension(41, 41));
        deleteButton.addActionListener(new java.awt.event.ActionListener() 
        {
             public void actionPerformed(ActionEvent evt) 
             {
                 // Asks for confirmation; any result other than 1 returns without changing
                 // anything.
                 int i = SUtil.Msgbox(dialog, "Список сотрудников будет удален без возможности восстановления. Продолжать?", "Внимание", 
                                           4, 
                                              new String[] { "Да", "Отмена" });
                 if(i != 1)
                     return;
                 
                 RegisterExaminations register = ExaminationDao.findRegisterExaminationsById(table.getSelectedTableRow().getId());
                                      // Soft delete: the register is only flagged deleted and
                                      // saved, then its row is removed from the table.
                                      register.setDeleted(true);              
                                      
                 ExaminationDao.saveOrUpdateEntity(register);
                 table.deleteFromTable(table.getSelectedTableRow());
                 updateButtons();
             }
        });
        panel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(631, 157, -1, -1));

        mergeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/list_merge_32.png"))); 
        mergeButton.setToolTipText("Объединить список с другим");
        mergeButton.setPreferredSize(new java.awt.Dimension(41, 41));
        mergeButton.addActionListener(new java.awt.event.ActionListener() 
        {
             public void actionPerformed(ActionEvent evt) 
             {
                  // The merge button is enabled only for a selected periodic register and is off
                  // for chairman, specialist and operator roles, so a selected row exists here.
                  final RegisterExaminations register = ExaminationDao.findRegisterExaminationsById(table.getSelectedTableRow().getId());
                  final MergeListsDialog m = new MergeListsDialog(dialog);
                        m.open(register);
                  // Removes the row equal to one built from the merge dialog's selected register,
                  // so which row goes depends on RegisterExaminationsForTable equality.
                  if(m.merged) table.deleteFromTable(new RegisterExaminationsForTable(m.getSelectedExamination()));
             }
        });
        panel.add(mergeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(631, 197, -1, -1));
        panel.add(table, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 620, 480));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.PREFERRED_SIZE, 680, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
        );

        pack();
        
        setLocationRelativeTo(parent);
        addWindowListener(new ListDialogCloseHandler());
        
        table.createTableModel(new String[] { "Предв.", "Название списка", "Дата созд.", "Всего лиц" }, 
                               new Integer[] { 60, 420, 100, 70 });
        
        table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.useDefaultSorter();
        // Selection changes drive updateButtons through SelectionChangeListener.
        table.getTable().getSelectionModel().addListSelectionListener(new SelectionChangeListener());
    } 
    
    /**
     * Stores the status and both references before filling starts, because FillerObserver reads
     * them when the filler signals; confirmed is reset so a reused dialog starts unconfirmed.
     */
    public final void showDialog(int status, RegisterExaminations regPreliminary, RegisterExaminations regPeriodic) 
    {
        this.status = status;
        preliminaryExamination  = regPreliminary;
        periodicExamination     = regPeriodic;
        
        // Сначала пробуем сделать так, что-бы список был выделен.
        
        final Company company = CompanyHolder.getInstance().getCompany();        
        // Query and count are both built for the current company with the same false flag.
        final String hql      = ExaminationDao.buildRegisterQuery(company, false);
        final int count       = ExaminationDao.countRegisters(company, false);
 
        // The observer is attached before the filler starts, so it is in place when the 1000
        // signal arrives.
        table.setFillerObserver(new FillerObserver());
        table.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), hql, count);
        
        confirmed = false;
        // Runs before any row is selected, so edit, delete and merge start disabled.
        updateButtons();
        setVisible(true);
    }
    
    final class FillerObserver implements InterformListener
    {
        private ListSelectionDialog owner = ListSelectionDialog.this;
        
        public final void action(Object what)
        {
            // The filler's signal arrives as an Integer; any other type fails this cast.
            int action = (Integer) what;
            
            // по сигналу 1000 от наполнителя выделяем переданный список:
            // статус 19 - предварительный, 20 - периодический
            if(action == 1000) 
            {
                RegisterExaminations refExamination;
                
                // Statuses other than NEW_EXAM and NEW_PERIODIC select nothing.
                if(owner.status == CompanyRegistersPanel.NEW_EXAM) 
                {
                    refExamination = owner.preliminaryExamination;
                    // A reference that is null or has no company gives a null row, which makes
                    // selectRow return at once.
                    selectRow(owner.table, refExamination != null && refExamination.getCompany() != null ? new RegisterExaminationsForTable(refExamination, null) : null);
                }
                else if(owner.status == CompanyRegistersPanel.NEW_PERIODIC) 
                {
                    refExamination = owner.periodicExamination;
                    selectRow(owner.table, refExamination != null && refExamination.getCompany() != null ? new RegisterExaminationsForTable(refExamination, null) : null);
                }
            }
        }
    }
    
    /**
     * Selects the given row and scrolls to it. The row is found with List.indexOf, so it has to
     * equal a stored row; with a sorter the model index is converted to a view index. Example: row
     * height 18 and view index 7 scroll to y = 126.
     */
    @SuppressWarnings("unchecked")
    public static void selectRow(PanelGradualTable panel, TableRow row) 
    {
        if(row == null) return;
        
        ObjectTable jt = panel.getTable();
        int selRow;
        
        // Without a sorter the model index and the view index are the same.
        if(jt.getRowSorter() == null)
        {
            selRow = jt.getObjectTableModel().getList().indexOf(row);
        }
        else
        {
            int i = jt.getObjectTableModel().getList().indexOf(row);
            
            // Returns before conversion, since convertRowIndexToView rejects an index of -1.
            if(i == -1) return;
            
            selRow = jt.getRowSorter().convertRowIndexToView(i);
        }
        
        // Catches the not-found case of the unsorted branch.
        if(selRow == -1) return;
        
        jt.setRowSelectionInterval(selRow, selRow);
        
        // Takes one row height for all rows: y is row height times view index, placing the row at
        // the top of the visible area where the viewport allows.
        Point p = new Point(0, jt.getRowHeight() * selRow);
                
        panel.getScrollPane().getViewport().setViewPosition(p);
        panel.getScrollPane().getViewport().setViewPosition(p);
    }
    
    /**
     * Enables every button, then disables by rules in turn: selection, status, then the client's
     * role. Example: an operator with a periodic register selected that is not the dialog's own
     * periodic register keeps only delete enabled among the toolbar buttons.
     */
    private void updateButtons() 
    {
        addButton.setEnabled(true);
        copyButton.setEnabled(true);
        deleteButton.setEnabled(true);
        editButton.setEnabled(true);
        mergeButton.setEnabled(true);
        
        if(table.getSelectedRow() != -1) 
        {
            RegisterExaminationsForTable re = (RegisterExaminationsForTable) table.getSelectedTableRow();
            
            // Non-periodic registers can still be edited but never merged or deleted.
            if(!re.isPeriodic()) 
            {               
                mergeButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
            
            // When the dialog is opened for a new periodic examination, the periodic register
            // passed in cannot be deleted.
            if(status == CompanyRegistersPanel.NEW_PERIODIC && periodicExamination != null && table.getSelectedTableRow().getId().equals(periodicExamination.getId()))
            {
                deleteButton.setEnabled(false);
            }
        }
        else 
        {
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            mergeButton.setEnabled(false);
        }
        
        // The role checks run after the selection rules, so a role can only turn buttons off,
        // never back on.
        Integer cls = CurrentClient.getInstance().getClient().getLevel();
        
        if(cls.equals(UserRole.CHAIRMAN) || cls.equals(UserRole.SPECIALIST)) 
        {
            mergeButton.setEnabled(false);
        }
        
        // Operators keep only delete, and only where the selection rules allowed it.
        if(cls.equals(UserRole.OPERATOR)) 
        {
            addButton.setEnabled(false);
            copyButton.setEnabled(false);
            editButton.setEnabled(false);
            mergeButton.setEnabled(false);
        }
    }
    
    final class ListDialogCloseHandler extends WindowAdapter 
    {
        private ListSelectionDialog owner = ListSelectionDialog.this;
        
        public final void windowClosing(WindowEvent e) 
        {
            // Stops the filler and disposes; confirmed and chosenExamination are not touched, so
            // closing acts as cancel.
            owner.table.stopFiller();
            owner.dispose();
        }
    }
    
    final class SelectionChangeListener implements ListSelectionListener 
    {
        private ListSelectionDialog owner = ListSelectionDialog.this;
        
        public final void valueChanged(ListSelectionEvent e) 
        {
            // Skips events while the selection is still being adjusted, so the buttons update once
            // per settled selection.
            if(!e.getValueIsAdjusting()) 
            {
                owner.updateButtons();
            }
        }
    }
}

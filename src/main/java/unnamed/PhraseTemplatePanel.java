/*
 * Swing panel that lists the phrase templates stored for one tableId and lets the user add, rename
 * and delete them, writing each change through ExaminationDao and showing it in the table. The
 * constructor only builds the widgets; load must be called before the buttons are used, because it
 * sets the parent window and tableId that the handlers rely on and fills the table. A selection
 * listener enables the edit and delete buttons only while a row is selected.
 */
package unnamed;

import examinations302.entities.PhraseTemplate;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;

public final class PhraseTemplatePanel extends JPanel
{
	/**
	 * Owner window for the dialogs this panel opens; set by load.
	 */
	private Window parentWindow;
	/**
	 * Groups the templates shown here; new templates are saved under this id.
	 */
	private int tableId;
	
	

	
	public PhraseTemplatePanel() {
		initComponents();	
	}
	
	
	public void load(final Window parent, final int tableId)
	{
		this.tableId = tableId;
		this.parentWindow = parent;
		
		final String[] headers   = new String[]  {"Пункт шаблона"};
		final Integer[] cellSize = new Integer[] {200};
		
		table.createTableModel(headers, cellSize);
		table.useDefaultSorter();
		// From here on, the listener keeps the edit and delete buttons in step with the table's
		// selection.
		table.getTable().getSelectionModel().addListSelectionListener(new SelectionChangeListener());
		table.updateTable( ExaminationDao.findPhraseTemplates(tableId) );
		
		// Sets the initial button state, because the listener only fires on later selection
		// changes.
		updateButtons(); 
	}
	
 
    
    private void initComponents()
    {

        table = new PanelWithTable();
        deleteButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();

        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        // Absolute layout: the table fills the left 820×470 area, and the three 40×40 icon buttons
        // stack in a column at x 821, with add at the top, then edit, then delete.
        add(table, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 1, 820, 470));

        deleteButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/delete.png")));
        deleteButton.setMinimumSize(new java.awt.Dimension(140, 23));
        deleteButton.setName("BTN_DELETE");
        deleteButton.setPreferredSize(new java.awt.Dimension(140, 23));
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(821, 80, 40, 40));

        editButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/edit.png")));
        editButton.setMinimumSize(new java.awt.Dimension(140, 23));
        editButton.setName("BTN_EDIT");
        editButton.setPreferredSize(new java.awt.Dimension(140, 23));
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(821, 40, 40, 40));

        addButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/add.png")));
        addButton.setMinimumSize(new java.awt.Dimension(140, 23));
        addButton.setName("BTN_NEW");
        addButton.setPreferredSize(new java.awt.Dimension(140, 23));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(821, 0, 40, 40));
    }
   
    

    
    /**
     * Opens an empty editor; only after confirmation is a new template built for this tableId,
     * saved, and then added to the table and selected.
     */
    private void addButtonActionPerformed(final java.awt.event.ActionEvent evt)
    {
        PhraseEditDialog dialog = new PhraseEditDialog(parentWindow);
        dialog.showWithText("");
        
        if (dialog.confirmed)
        {
        	PhraseTemplate phrase = new PhraseTemplate();
        		    phrase.setTableId(tableId);
        		    phrase.setPhraseName( dialog.resultText );
        		    
        		    ExaminationDao.saveOrUpdateEntity(phrase);
        		    table.insertToTableAndSelectNewRec(phrase);
        }
    }

    
    
    private void editButtonActionPerformed(final java.awt.event.ActionEvent evt)
    {
        // Editing needs a selected row; without one the click does nothing.
        if (table.getSelectedTableRow() == null) {
        	return;
        }
        
        PhraseTemplate phrase = (PhraseTemplate) table.getSelectedTableRow();
        
        PhraseEditDialog dialog = new PhraseEditDialog(parentWindow);
        dialog.showWithText(phrase.getPhraseName());
        
        if (dialog.confirmed)
        {
        	    // The selected row object is changed in place and redrawn in the table before the
        	    // change is saved.
        	    phrase.setPhraseName( dialog.resultText );
        	    table.changeRowInTable(phrase);
        	    
        	    ExaminationDao.saveOrUpdateEntity(phrase);
        }
    }

    
    
    private void deleteButtonActionPerformed(final java.awt.event.ActionEvent evt)
    {
        if (table.getSelectedRow() == -1) {
        	return;
        }

        // Asks for confirmation; deletion goes ahead only when MsgboxQuestion returns 1, and any
        // other answer cancels it.
        final int answer = SUtil.MsgboxQuestion(parentWindow, "Строка будет удалена. Продолжать?", new String[] {"\u041e\u041a", "Отмена"});
        if (answer != 1) {
        	return;
        }
        
        PhraseTemplate phrase = (PhraseTemplate) table.getSelectedTableRow();
        
        // The template is removed from storage first, then from the table.
        ExaminationDao.deleteEntity(phrase);
        table.deleteFromTable(phrase);
    }
    
    
    
    /**
     * Edit and delete are enabled only while a row is selected; the add button is not changed
     * here.
     */
    private void updateButtons()
    {
    	if (table.getSelectedRow() == -1)
    	{
    		editButton.setEnabled(false);
    		deleteButton.setEnabled(false);
    		
    		return;
    	}
    	
    	editButton.setEnabled(true);
    	deleteButton.setEnabled(true);
    }
    
    
    
    /**
     * Forwards every selection change in the table to updateButtons on the enclosing panel.
     */
    final class SelectionChangeListener implements ListSelectionListener
    {
    	private PhraseTemplatePanel owner;
    	
    	SelectionChangeListener() {
    		this.owner = PhraseTemplatePanel.this;
    	}
    	
    	
		@Override
		public void valueChanged(final ListSelectionEvent e)
		{
			owner.updateButtons(); 
		}
    }

    
    
    
    /**
     * Created in initComponents, which the constructor runs before anything else.
     */
    private JButton addButton;
    private JButton deleteButton;
    private JButton editButton;
    private PanelWithTable table;
}

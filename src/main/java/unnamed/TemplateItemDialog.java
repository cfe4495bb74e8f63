/*
 * Modal dialog that lists the phrase names stored for one tableId and lets the user pick several
 * of them, joining the picks into one comma-separated string. The caller runs show, which blocks
 * until the dialog closes, and then reads the public confirmed and selectedText fields. The
 * hyperlink opens an editor for the same tableId and reloads the list when the editor returns.
 * Closing the window without the OK button leaves confirmed false.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.JHyperlinkButton;

public final class TemplateItemDialog extends JDialog
{
	/**
	 * Holds the comma-joined picks and is rebuilt each time the list reports a selection; it stays
	 * null if the list never reports one.
	 */
	public String selectedText = null;
	/**
	 * Set to true only by the OK button, just before the dialog is disposed.
	 */
	public boolean confirmed = false;
	
	/**
	 * Kept from show so the editor link can reload names for the same table.
	 */
	private int tableId;
	
	private final ClickableList selector;

	
	
	
    public TemplateItemDialog(java.awt.Window parent) 
    {
        // initComponents must run first, because the two calls below use editButton and itemList,
        // which it creates.
        super(parent, ModalityType.DOCUMENT_MODAL);
        initComponents();
        setLocationRelativeTo(parent);
        
        this.editButton.prepareLabel(new OpenEditorListener(), "LINK_EDIT");
        this.selector = new ClickableList(new SelectionTextListener(), itemList);
    }
    
    
    
    
    /**
     * setVisible is called last so the title, tableId and list contents are in place before the
     * modal dialog blocks.
     */
    public void show(final int tableId, final String title)
    { 
    	titleLabel.setText(title);
    	this.tableId = tableId;
    	this.selector.setElements( ExaminationDao.findPhraseNames(tableId) );
    	this.setVisible(true);
    }
    
    
    
    
    final class SelectionTextListener implements InterformListener
    {
    	private TemplateItemDialog owner;
    	
    	SelectionTextListener() {
    		this.owner = TemplateItemDialog.this;
    	}
    	
    	
		@Override 
		public void action(final Object sender)
		{
			// склеивает выбранные пункты через ", " без разделителя в конце
			final String separator = ", ";
			StringBuilder builder = new StringBuilder();
			for (String item : owner.selector.selected) {
				builder.append(item);
				builder.append(separator);
			}
			
			// Trimming drops the trailing space and the check then strips the comma: picks "a" and
			// "b" give "a, b, ", then "a, b,", then "a, b"; no picks give an empty string.
			String text = builder.toString().trim();
			if (text.endsWith(separator.trim())) {
				text = text.substring(0, text.length() - separator.trim().length());
			}
			
			owner.selectedText = text;  
		}
    }
    
    
    final class OpenEditorListener implements InterformListener
    {
    	private TemplateItemDialog owner;
    	
    	OpenEditorListener() {
    		this.owner = TemplateItemDialog.this;
    	}
    	
    	
		@Override 
		public void action(final Object sender)
		{
			// After showTab returns, the names for the same tableId are read again from
			// ExaminationDao and handed to the selector.
			RecommendationsDialog dialog = new RecommendationsDialog(owner);
			dialog.showTab(owner.tableId);
			
			owner.selector.setElements( ExaminationDao.findPhraseNames(owner.tableId) ); 
		}
    }
    
    
    
    private void initComponents()
    {

        okButton = new javax.swing.JButton();
        hintLabel = new javax.swing.JLabel();
        titleLabel = new javax.swing.JLabel();
        listScroll = new javax.swing.JScrollPane();
        itemList = new javax.swing.JList();
        editButton = new JHyperlinkButton();

        // Closing through the window frame disposes the dialog without setting confirmed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(485, 425));
        setPreferredSize(new java.awt.Dimension(485, 425));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("Готово");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        getContentPane().add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 350, 210, -1));

        hintLabel.setText("<html>*Для множественного выбора удерживайте <b>Ctrl</b> или <b>Shift</b></html>");
        hintLabel.setMinimumSize(new java.awt.Dimension(299, 14));
        getContentPane().add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 320, -1, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 16));
        titleLabel.setText("Пункты шаблона");
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 340, 20));

        itemList.setFont(new java.awt.Font("Tahoma", 0, 12));
        itemList.setModel(new javax.swing.AbstractListModel() {
            private String[] items = { "осмотрен неврологом", "консультирован терапевтом", "проводилась ФГС" };
            public int getSize() { return items.length; }
            public Object getElementAt(int i) { return items[i]; }
        });
        itemList.setName("LIST_DURING");
        listScroll.setViewportView(itemList);

        getContentPane().add(listScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 450, 270));

        editButton.setText("Изменить");
        editButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        getContentPane().add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(390, 30, 70, -1));

        pack();
    }
    




	/**
	 * Marks the choice as accepted and closes the dialog; selectedText keeps whatever the last
	 * selection produced.
	 */
	private void okButtonActionPerformed(final java.awt.event.ActionEvent evt)
	{
        confirmed = true;
        this.dispose();
	}
	
	

    private JButton okButton;
    private JLabel hintLabel;
    private JScrollPane listScroll;
    private JLabel titleLabel;
    private JHyperlinkButton editButton;
    private JList itemList;
}

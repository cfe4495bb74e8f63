/*
 * Shows a modal dialog in which the user picks one stored examination. Its direction type,
 * profession, subdivision and harmful factors are then copied onto every examination of a given
 * list. openWith stores the list and calls reload. reload asks ExaminationDao for a query and a
 * row count built from that list and the search text, and passes both to the gradually filling
 * table. openWith then blocks in setVisible. Every key release in the search field runs reload
 * again. OK stops the table filler, loads the chosen examination, rewrites and saves each target,
 * sets saved and disposes. Closing the window also stops the filler before disposing.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * Выбор медосмотра, на основе которого создается новое направление
 */
public final class CreateDirectionDialog extends javax.swing.JDialog {
	
	public CreateDirectionDialog(java.awt.Frame parent) {
		super(parent, true);
		
		initComponents();
		// Starts false on construction, and only the OK handler sets it to true, so closing the
		// window leaves it false.
		saved = false;
		
		setLocationRelativeTo(parent);
		// initComponents sets DO_NOTHING_ON_CLOSE, so this listener alone handles the close box,
		// stopping the filler and then disposing.
		addWindowListener(new CloseListener());
		
		// Four column titles, each paired by position with its pixel width in the second array.
		table.createTableModel(
                new String[] { "Работник", "Дата рожд.", "Профессия", "Вредные факторы" },
                new Integer[] {  130, 80, 160, 250 }
        );
        table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.useDefaultSorter();
        // Registering the renderer for Object.class makes TextCellRenderer the fallback for every
        // column that has no renderer for its own class.
        table.getTable().setDefaultRenderer(Object.class, new TextCellRenderer());
	}

	boolean saved;
	
	/**
	 * The target examinations. Both DAO calls in reload also receive this list, so the rows
	 * offered depend on it.
	 */
	List<Examination> examinations;
	
	public void openWith(List<Examination> listExamination) {
		examinations = listExamination;
		
		// reload must run after examinations is assigned, because both DAO calls in reload take
		// that list.
		reload();
		
		// Blocks until OK finishes or the window is closed; saved then tells the caller whether
		// any copy took place.
		setVisible(true);
	}
	

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
    	// With no selected row the click does nothing and the dialog stays open.
    	if (table.getSelectedTableRow() == null) return;
    	
    	// Row loading is halted before the copy begins, since this handler ends by disposing the
    	// dialog.
    	table.getFiller().stop();
    	
    	// Что копируем обязательно
    	Examination from = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
    	
    	Integer dirType = from.getTypeDirection();
    	
    	// The direction type comes from the source examination when it has one. When it is null, a
    	// periodic flag of true gives PERIODIC.intValue, and a flag of false or null gives
    	// PRELIMINARY.intValue.
    	if (dirType == null) {
    		// The null check must come first, because getPeriodic returns a Boolean that would
    		// throw on unboxing if it were null.
    		if (from.getRegisterExaminations().getPeriodic() != null && from.getRegisterExaminations().getPeriodic()) {
    			dirType = ExaminationUtils2.PERIODIC.intValue;
    		} else {
    			dirType = ExaminationUtils2.PRELIMINARY.intValue;
    		}
    	}
    	
    	String profession = from.getProfession();
    	
    	String subdivision = from.getSubdivision();
    	
    	// Every target receives the same three values and an equal set of factors, replacing
    	// whatever it had before.
    	for (Examination current : this.examinations) {
    		current.setTypeDirection(dirType);
    		current.setProfession(profession);
    		current.setSubdivision(subdivision);
    		
    		// Удаляем вредные факторы
    		for (ExaminationFactor dbFactor : current.getFactors()) {
    			// Each stored factor row is deleted through the DAO.
    			ExaminationDao.deleteEntity(dbFactor);
    		}
    		// The collection is cleared only after the loop, so it is not changed while being
    		// iterated, and it stays in line with the deleted rows.
    		current.getFactors().clear();
    		
    		// Добавляем все, как в from
    		for (ExaminationFactor f : from.getFactors()) {
    			// Each target gets new ExaminationFactor objects rather than the source's own.
    			// Every copy points at the target examination and the same factor, and is saved
    			// before being added to the target's collection.
    			ExaminationFactor copy = new ExaminationFactor();
    			copy.setExamination(current);
    			copy.setFactor(f.getFactor());
    			ExaminationDao.saveOrUpdateEntity(copy);
    			
    			current.getFactors().add(copy);
    		}
    		
    		// Each target is saved through ExaminationBuilder once its fields and factors have
    		// been replaced.
    		ExaminationBuilder builder = new ExaminationBuilder(current);
    		builder.save();
    	}
    	
    	// Set only after every target has been processed; an exception partway through leaves it
    	// false and skips dispose.
    	saved = true;
    	dispose();
    }//GEN-LAST:event_okButtonActionPerformed

	private void initComponents() {
		panel = new javax.swing.JPanel();
		titleLabel = new javax.swing.JLabel();
		bottomSeparator = new javax.swing.JSeparator();
		okButton = new javax.swing.JButton();
		topSeparator = new javax.swing.JSeparator();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        table = new PanelGradualTable();

        // Window closing is handed over entirely to CloseListener.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(755, 605));
        setPreferredSize(new java.awt.Dimension(755, 605));

        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        titleLabel.setText("\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u044f \u043d\u0430 \u043e\u0441\u043d\u043e\u0432\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u044e\u0449\u0435\u0433\u043e");
        panel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 500, 26));
        panel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 520, 720, 10));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("\u041e\u041a");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        panel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 530, 240, -1));
        panel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 720, 10));

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12));
        // keyReleased fires after the field holds the new character, so reload sees the updated
        // text; any key release, arrows included, runs a new query.
        searchField.addKeyListener(new java.awt.event.KeyAdapter() {
        	@Override
            public void keyReleased(java.awt.event.KeyEvent evt) {
                searchFieldKeyReleased(evt);
            }
        });
        panel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 50, 220, -1));

        searchLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        searchLabel.setText("\u041f\u043e\u0438\u0441\u043a \u043f\u043e \u0444\u0430\u043c\u0438\u043b\u0438\u0438");
        panel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 120, 20));

        table.setMinimumSize(new java.awt.Dimension(400, 470));
        table.setPreferredSize(new java.awt.Dimension(400, 470));
        table.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                tableComponentResized(evt);
            }
        });
        panel.add(table, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 720, 435));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panel, javax.swing.GroupLayout.DEFAULT_SIZE, 745, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panel, javax.swing.GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void searchFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_searchFieldKeyReleased
        reload();
    }//GEN-LAST:event_searchFieldKeyReleased

    private void tableComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_tableComponentResized
    }//GEN-LAST:event_tableComponentResized

	// <editor-fold defaultstate="collapsed" desc="Variables declaration">//GEN-BEGIN:variables
	private javax.swing.JSeparator bottomSeparator;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel panel;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JSeparator topSeparator;
	private PanelGradualTable table;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;
    // End of variables declaration//GEN-END:variables
	
    private void reload() {
    	// The query and the row count are built from the same list and search text, and the table
    	// receives both.
    	String query = ExaminationDao.buildCopyExaminationQuery(examinations, searchField.getText());
		
		int count = ExaminationDao.countCopyExaminations(examinations, searchField.getText());
		
        // A new HibernateSessionProvider is passed on each reload, together with the query and the
        // expected row count.
        table.updateFillerGradual(new ExaminationUtils2.HibernateSessionProvider(), query, count);
    }
    
    /**
     * Stops the table filler the same way the OK handler does, then disposes, because the dialog's
     * own close operation does nothing.
     */
    final class CloseListener extends WindowAdapter {
    	@Override
    	public void windowClosing(WindowEvent e) {
    		table.getFiller().stop();
    		dispose();
    	}
	}
    
    /**
     * Draws each cell as a new borderless JTextField whose colours follow the selection state.
     */
    final class TextCellRenderer implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable jTable,
                Object obj, boolean isSelected, boolean hasFocus, int row, int col) {
            // A new component is built on every call, so no text or colour carries over from one
            // cell to the next.
            JTextField lbl = new JTextField();
            lbl.setBorder(new EmptyBorder(1, 2, 1, 2));
            // A null value shows as an empty cell; any other value shows its toString() text.
            if (obj == null) {
                lbl.setText("");
            } else {
                lbl.setText(obj.toString());
            }
            // Selected cells use the brand colour with the foreground colour; other cells use the
            // background colour with the text colour.
            lbl.setBackground(isSelected ? ExaminationUtils2.BRAND_COLOR : ExaminationUtils2.BACKGROUND_COLOR);
            lbl.setForeground(isSelected ? ExaminationUtils2.FOREGROUND_COLOR : ExaminationUtils2.TEXT_COLOR);

            return lbl;
        }
    }
	
}

/*
 * Shows a modal warning that lists the unfinished examinations a worker already takes part in. The
 * user can create another direction, go to one of the listed examinations, or cancel. openWith
 * resets both public outputs, turns each Examination into an ExaminationForDublicateTable row and
 * fills the table. It then updates the goto button to match the selection and blocks in
 * setVisible. Each button handler writes its choice into result and disposes; the goto handler
 * also loads the selected examination by id into selectedExamination. The caller reads both fields
 * after openWith returns.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.forTable.ExaminationForDublicateTable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Предупреждение при создании нового медосмотра 
 * (работник уже участвует в незаконченном медосмотре)
 */
public final class DuplicateExaminationDialog extends JDialog {
	
	/**
	 * Choice code set by the buttons: 0 from cancel or a plain window close, 1 from the create
	 * button, 3 from the goto button. No other value is assigned in this class.
	 */
	public int result = 0;
	
	/**
	 * Non-null only after the goto button has loaded an examination; openWith clears it on each
	 * opening.
	 */
	public Examination selectedExamination;
	
	public DuplicateExaminationDialog(java.awt.Dialog parent) {
		// The modal flag true makes setVisible(true) in openWith block until one of the handlers
		// or the close box disposes the dialog.
		super(parent, true);
		
		initComponents();
		
		setLocationRelativeTo(parent);
		
		
		// Six column titles, each paired by position with its pixel width in the second array.
		table.createTableModel(
                new String[] { "Организация", "Тип медосмотра", "Название списка", "Профессия", "Подразделение", "Паспорт №" },
                new Integer[] { 150, 100, 220, 170, 140,  70 }
        );

        // Single selection, so the goto handler always works on exactly one row.
        table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change runs updateButtons, so gotoButton is enabled only while a row is
        // selected.
        table.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        table.useDefaultSorter();
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
        panel = new JPanel();
        warningLabel = new JLabel();
        topSeparator = new JSeparator();
        bottomSeparator = new JSeparator();
        gotoButton = new JButton();
        table = new PanelWithTable();
        infoLabel = new JLabel();
        createButton = new JButton();
        cancelButton = new JButton();

        // Closing the window disposes without touching result, so result keeps the 0 that openWith
        // set.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(875, 545));
        setPreferredSize(new Dimension(875, 545));

        panel.setLayout(new AbsoluteLayout());

        warningLabel.setFont(new Font("SansSerif", 0, 16));
        warningLabel.setText("\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435!");
        panel.add(warningLabel, new AbsoluteConstraints(10, 10, 500, 26));
        panel.add(topSeparator, new AbsoluteConstraints(10, 40, 840, 10));
        panel.add(bottomSeparator, new AbsoluteConstraints(10, 460, 840, 10));

        gotoButton.setFont(new Font("Tahoma", 0, 12));
        gotoButton.setText("\u041f\u0435\u0440\u0435\u0439\u0442\u0438 \u043a \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u043c\u0443 \u0441\u043e\u0442\u0440\u0443\u0434\u043d\u0438\u043a\u0443");
        gotoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                gotoButtonActionPerformed(evt);
            }
        });
        panel.add(gotoButton, new AbsoluteConstraints(590, 470, 260, -1));
        panel.add(table, new AbsoluteConstraints(10, 130, 840, 320));

        infoLabel.setFont(new Font("Tahoma", 0, 12));
        infoLabel.setText("<html>\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u0432\u0430\u043c\u0438 \u0440\u0430\u0431\u043e\u0442\u043d\u0438\u043a \u0443\u0436\u0435 \u0443\u0447\u0430\u0441\u0442\u0432\u0443\u0435\u0442 \u0432 \u043d\u0435\u0437\u0430\u043a\u043e\u043d\u0447\u0435\u043d\u043d\u043e\u043c \u043c\u0435\u0434\u0438\u0446\u0438\u043d\u0441\u043a\u043e\u043c \u043e\u0441\u043c\u043e\u0442\u0440\u0435 (\u0432\u0441\u0435 \u044d\u0442\u0438 \u043c\u0435\u0434\u043e\u0441\u043c\u043e\u0442\u0440\u044b \u0432 \u0442\u0430\u0431\u043b\u0438\u0446\u0435 \u043d\u0438\u0436\u0435)<br/>\n\u0412\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0435\u043c\u0443 \u0435\u0449\u0435 \u043e\u0434\u043d\u043e \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0438\u043b\u0438 \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0438\u0437 \u0442\u0430\u0431\u043b\u0438\u0446\u044b \u0438 \u043f\u0435\u0440\u0435\u0439\u0442\u0438 \u043a \u044d\u0442\u043e\u043c\u0443 \u0440\u0430\u0431\u043e\u0442\u043d\u0438\u043a\u0443</html>");
        infoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        panel.add(infoLabel, new AbsoluteConstraints(10, 50, 840, 30));

        createButton.setFont(new Font("Tahoma", 0, 12));
        createButton.setText("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043d\u043e\u0432\u043e\u0435 \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435");
        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createButtonActionPerformed(evt);
            }
        });
        panel.add(createButton, new AbsoluteConstraints(10, 90, 210, -1));

        cancelButton.setFont(new Font("Tahoma", 0, 12));
        cancelButton.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        panel.add(cancelButton, new AbsoluteConstraints(480, 470, 100, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panel, GroupLayout.DEFAULT_SIZE, 858, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(panel, GroupLayout.PREFERRED_SIZE, 505, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

	private void gotoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gotoButtonActionPerformed
        // With no row selected the click is ignored and the dialog stays open.
        if (table.getSelectedRow() == -1) return;
    
        // The row's id is used to load the full Examination through the DAO, rather than handing
        // back the table row object.
        selectedExamination = ExaminationDao.findExaminationById(table.getSelectedTableRow().getId());
        
        // result is set after the lookup, so a caller that sees 3 also finds the loaded
        // examination in selectedExamination.
        result = 3;
        dispose();
    }//GEN-LAST:event_gotoButtonActionPerformed

    private void createButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_createButtonActionPerformed
        // Leaves selectedExamination as null, as openWith set it.
        result = 1;
        dispose();
    }//GEN-LAST:event_createButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        result = 0;
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

	// <editor-fold defaultstate="collapsed" desc="Variables declaration">//GEN-BEGIN:variables
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton createButton;
	private javax.swing.JSeparator bottomSeparator;
	private javax.swing.JButton gotoButton;
	private javax.swing.JLabel infoLabel;
	private javax.swing.JPanel panel;
	private javax.swing.JLabel warningLabel;
	private javax.swing.JSeparator topSeparator;
	private PanelWithTable table;
	// End of variables declaration//GEN-END:variables
	
	/**
	 * Включает/выключает компоненты в зависимости от выбранного медосмотра
	 */
	private void updateButtons() {
		// Only gotoButton depends on the selection; the create and cancel buttons stay enabled at
		// all times.
		if (table.getSelectedRow() == -1) {
			gotoButton.setEnabled(false);
			return;
		}
		
		gotoButton.setEnabled(true);
	}
	
	final class SelectionListener implements ListSelectionListener {
		
		@Override public void valueChanged(ListSelectionEvent e) {
			updateButtons();
		}
	}
	
	public void openWith(List<Examination> listExamination) {
		// Both outputs are reset on every opening, so a reused dialog does not report the previous
		// choice if it is simply closed.
		selectedExamination = null;
		result = 0;
		
		table.updateTable(toTableRows(listExamination));
		
    	// Runs after the table is refilled, so gotoButton matches the new table's selection before
    	// the dialog appears.
    	updateButtons();
    	
		setVisible(true);
	}

	/**
	 * Wraps each Examination in an ExaminationForDublicateTable, keeping the input order; an empty
	 * list gives an empty row list.
	 */
	private static List<TableRow> toTableRows(List<Examination> listExamination) {
		List<TableRow> list = new ArrayList<TableRow>();
		for (Examination e : listExamination) {
			list.add(new ExaminationForDublicateTable(e));
		}
		return list;
	}
	
}

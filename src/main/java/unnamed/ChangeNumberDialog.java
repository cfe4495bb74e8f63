/*
 * Shows a modal dialog that asks for a new number for one examination and shows the current number
 * read-only. The caller builds the dialog once and then calls showDialog, which stores the
 * examination, fills the old-number field and blocks in setVisible(true) because the dialog is
 * modal. The OK handler checks the typed text, asks ExaminationDao.isNumberTaken whether the
 * number is already used, and on success fills changed and newNumber before disposing. When
 * showDialog returns, the caller can read changed and, if it is true, newNumber.
 */
package unnamed;

import examinations302.entities.Examination;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import ru.medsoftpro.util.SUtil;

public final class ChangeNumberDialog extends javax.swing.JDialog {
	
	/**
	 * Written only by the OK handler, after both checks pass, and it holds the text exactly as it
	 * was typed.
	 */
	String newNumber;
    
	/**
	 * Examination given to showDialog; the OK handler passes it, together with the new text, to
	 * ExaminationDao.isNumberTaken.
	 */
	Examination examination;
	
	/**
	 * Becomes true only when OK accepts a number. Closing the window leaves it unchanged, because
	 * DISPOSE_ON_CLOSE disposes without running the OK handler. showDialog never resets it.
	 */
	boolean changed = false;
	
	public ChangeNumberDialog(JFrame parent) {
		// The modal flag true makes setVisible(true) in showDialog block the calling thread until
		// dispose runs.
		super(parent, true);
		
		
		initComponents();
		
		// Centring comes after initComponents because pack has given the dialog its size by then.
		setLocationRelativeTo(parent);
	}

	/** Показывает диалог для обследования с текущим номером oldNumber */
	public void showDialog(Examination exam, String oldNumber) {
		examination = exam;
		oldNumberField.setText(oldNumber);
		// Returns only after OK succeeds or the window is closed, so the result fields can be read
		// right after this call.
		setVisible(true);
	}


	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
        panel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        bottomSeparator = new javax.swing.JSeparator();
        oldNumberLabel = new javax.swing.JLabel();
        oldNumberField = new javax.swing.JTextField();
        newNumberField = new javax.swing.JTextField();
        newNumberLabel = new javax.swing.JLabel();
        topSeparator = new javax.swing.JSeparator();
        okButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(325, 205));
        setPreferredSize(new java.awt.Dimension(325, 205));

        // Each child gets a fixed x, y, width and height through AbsoluteConstraints; a width of
        // -1 means the component's preferred width is used.
        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        titleLabel.setText("\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u043d\u043e\u043c\u0435\u0440\u0430");
        panel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 300, 26));
        panel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 290, 10));

        oldNumberLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        oldNumberLabel.setText("\u0421\u0442\u0430\u0440\u044b\u0439 \u043d\u043e\u043c\u0435\u0440");
        panel.add(oldNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 110, 20));

        // Read-only, so the old number can only come from showDialog and the user cannot edit it.
        oldNumberField.setEditable(false);
        oldNumberField.setFont(new java.awt.Font("Tahoma", 0, 12));
        panel.add(oldNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 50, 120, -1));

        newNumberField.setFont(new java.awt.Font("Tahoma", 0, 12));
        panel.add(newNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 80, 120, -1));

        newNumberLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        newNumberLabel.setText("\u041d\u043e\u0432\u044b\u0439 \u043d\u043e\u043c\u0435\u0440");
        panel.add(newNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 110, 20));
        panel.add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 290, 10));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("\u041e\u041a");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        panel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 130, 130, -1));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panel, javax.swing.GroupLayout.PREFERRED_SIZE, 164, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // The emptiness test trims first, so input of only spaces such as "   " is refused with a
        // message and the dialog stays open for another try.
        if (newNumberField.getText().trim().isEmpty()) {
			SUtil.Msgbox(this, "Не введен новый номер медосмотра");
            return;
        }
        
        // A number that is already taken also keeps the dialog open, so the user can type a
        // different one.
        if (ExaminationDao.isNumberTaken(examination, newNumberField.getText())) {
        	SUtil.Msgbox(this, "Медосмотр с данным номером уже существует");
        	return;
        }
        
        // Both result fields are set before dispose, so they hold their values when the blocking
        // setVisible in showDialog returns.
        changed = true;
        newNumber = newNumberField.getText();
        
        dispose();
    }//GEN-LAST:event_okButtonActionPerformed

	// <editor-fold defaultstate="collapsed" desc="Variables declaration">//GEN-BEGIN:variables
	private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel panel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JSeparator topSeparator;
    javax.swing.JTextField newNumberField;
    private javax.swing.JLabel newNumberLabel;
    private javax.swing.JLabel oldNumberLabel;
    javax.swing.JTextField oldNumberField;
    // End of variables declaration//GEN-END:variables
	
}

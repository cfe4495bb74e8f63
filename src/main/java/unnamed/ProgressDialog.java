/*
 * Shows a modal progress bar with a cancel button during a long operation. The caller sets the
 * maximum with startProgress and moves the bar with advance or setProgress. The caller also polls
 * the public cancelled flag, which the button sets; the dialog only reports the request and stops
 * nothing itself.
 */
package unnamed;

public final class ProgressDialog extends javax.swing.JDialog {
	private int step = 0;
	public boolean cancelled = false;
	public final void disableCancel(boolean val) {
		jButton1.setEnabled(false);
	}		
	public ProgressDialog(java.awt.Window parent) {
		// Document modality blocks only windows that share the parent's document; the JFrame
		// constructor below is modal for the whole application.
		super(parent, java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
		initComponents();
		setLocationRelativeTo(parent);
	}

	public ProgressDialog(javax.swing.JFrame parent) {
		super(parent, true);
		initComponents();
		setLocationRelativeTo(parent);
	}	
	
	public final void startProgress(int maxValue) {
		jProgressBar1.setMaximum(maxValue);
		// Resets the counter used by advance but not the bar's current value.
		step = 0;
	}
	
	public final void advance() {
		// Shows the count before incrementing, so the first call shows 0; after ten calls
		// following startProgress(10), the bar stands at 9.
		jProgressBar1.setValue(step);
		step++;
	}
	
	public final void setProgress(int val) {
		jProgressBar1.setValue(val);
	}	
	
	private void initComponents() {
		jPanel2 = new javax.swing.JPanel();
		jProgressBar1 = new javax.swing.JProgressBar();
		jLabel1 = new javax.swing.JLabel();
		jButton1 = new javax.swing.JButton();

		// The window's close button does nothing, so the owner must hide or dispose the dialog.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(475, 125));
		setPreferredSize(new java.awt.Dimension(475, 125));
		setResizable(false);

		jPanel2.setMinimumSize(new java.awt.Dimension(460, 95));
		jPanel2.setPreferredSize(new java.awt.Dimension(460, 95));
		jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		jPanel2.add(jProgressBar1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 35, 450, -1));

		jLabel1.setFont(new java.awt.Font("Tahoma", 0, 12));
		jLabel1.setText("Ожидайте окончания операции");
		jPanel2.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 210, 20));

		jButton1.setText("Отменить");
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
		jPanel2.add(jButton1, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 60, 160, -1));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
			);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, 92, javax.swing.GroupLayout.PREFERRED_SIZE)
			);

		pack();
	}

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		// Only records the request; the dialog stays open.
		cancelled = true;
	}

	private javax.swing.JButton jButton1;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JProgressBar jProgressBar1;
}

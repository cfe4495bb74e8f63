/*
 * Shows a modal form with name, address and OGRN text fields for one medical institution, plus an
 * OK button. The dialog holds no entity and performs no checks of its own. Its owner fills and
 * reads the three package-visible fields, and OK only calls the listener passed to the
 * constructor, which decides whether to validate, save or dispose. Closing from the window frame
 * disposes the dialog without calling the listener.
 */
package unnamed;

import java.awt.Dialog;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.text.AbstractDocument;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.DigitFilter;
import ru.medsoftpro.util.InterformListener;

public final class HospitalEditDialog extends JDialog {
	
	/**
	 * готовит диалог создания/редактирования информации о медицинском учреждении
	 */
	public HospitalEditDialog(Dialog parent, InterformListener listener) {
		super(parent, true);
		initComponents();
		setLocationRelativeTo(parent);
		// Assigned after initComponents. The OK handler reads listener only when clicked, so the field is
		// already set by then.
		this.listener = listener;
		((AbstractDocument)this.ogrnField.getDocument()).setDocumentFilter(new DigitFilter());
	}

	private void initComponents() {

		this.contentPanel = new javax.swing.JPanel();
		this.ogrnLabel = new javax.swing.JLabel();
		this.ogrnField = new javax.swing.JTextField();
		this.hospitalNameField = new javax.swing.JTextField();
		this.titleLabel = new javax.swing.JLabel();
		this.nameLabel = new javax.swing.JLabel();
		this.addressField = new javax.swing.JTextField();
		this.addressLabel = new javax.swing.JLabel();
		this.okButton = new javax.swing.JButton();
		this.topSeparator = new javax.swing.JSeparator();
		this.bottomSeparator = new javax.swing.JSeparator();

		// DISPOSE_ON_CLOSE lets the frame's close button bypass the listener, so nothing typed
		// reaches it.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setMinimumSize(new java.awt.Dimension(515, 225));
		this.setPreferredSize(new java.awt.Dimension(515, 225));

		this.contentPanel.setLayout(new AbsoluteLayout());

		this.ogrnLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.ogrnLabel.setText("ОГРН");
		this.contentPanel.add(this.ogrnLabel, new AbsoluteConstraints(10, 110, -1, 20));

		this.ogrnField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.ogrnField.setMinimumSize(new java.awt.Dimension(200, 21));
		this.ogrnField.setName("OGRN");
		this.ogrnField.setPreferredSize(new java.awt.Dimension(200, 21));
		// Fields start at x 80 and are 410 wide, ending at x 490. That is the same right edge as
		// the separators (10 + 480) and the OK button (310 + 180).
		this.contentPanel.add(this.ogrnField, new AbsoluteConstraints(80, 110, 410, -1));

		this.hospitalNameField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.hospitalNameField.setMinimumSize(new java.awt.Dimension(200, 21));
		this.hospitalNameField.setName("HOSPITAL_NAME");
		this.hospitalNameField.setPreferredSize(new java.awt.Dimension(200, 21));
		this.contentPanel.add(this.hospitalNameField, new AbsoluteConstraints(80, 50, 410, -1));

		this.titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
		this.titleLabel.setText("Редактирование данных медицинского учреждения");
		this.contentPanel.add(this.titleLabel, new AbsoluteConstraints(10, 10, 340, 20));

		this.nameLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.nameLabel.setText("Название");
		this.contentPanel.add(this.nameLabel, new AbsoluteConstraints(10, 50, 80, 20));

		this.addressField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.addressField.setMinimumSize(new java.awt.Dimension(200, 21));
		this.addressField.setName("ADRESS");
		this.addressField.setPreferredSize(new java.awt.Dimension(200, 21));
		this.contentPanel.add(this.addressField, new AbsoluteConstraints(80, 80, 410, -1));

		this.addressLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		this.addressLabel.setText("Адрес");
		this.contentPanel.add(this.addressLabel, new AbsoluteConstraints(10, 80, -1, 20));

		this.okButton.setText("ОК");
		this.okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				// Passes null as the argument, so the listener must read the text fields itself,
				// as HospitalPanel's SaveListener does.
				HospitalEditDialog.this.listener.action(null);
			}
		});
		this.contentPanel.add(this.okButton, new AbsoluteConstraints(310, 150, 180, -1));
		this.contentPanel.add(this.topSeparator, new AbsoluteConstraints(10, 140, 480, 10));
		this.contentPanel.add(this.bottomSeparator, new AbsoluteConstraints(10, 40, 480, 10));

		final GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		// The content panel is pinned at its preferred 500 by 180, so resizing the dialog does not
		// stretch the absolute layout.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.contentPanel, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.contentPanel, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE));

		this.pack();
	}
	private final InterformListener listener;
	private javax.swing.JButton okButton;
	private javax.swing.JLabel ogrnLabel;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JLabel addressLabel;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JSeparator topSeparator;
	private javax.swing.JSeparator bottomSeparator;
	/**
	 * Package-visible so the owner can read and check the typed values before saving.
	 */
	javax.swing.JTextField addressField;
	javax.swing.JTextField hospitalNameField;
	javax.swing.JTextField ogrnField;
}

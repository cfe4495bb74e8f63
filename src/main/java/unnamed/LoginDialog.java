/*
 * A document-modal login dialog. The user chooses a Client from a combo box backed by
 * ClientComboModel and types a password. The OK button and Enter in the password field both call
 * tryLogin, which compares the typed text with the client's stored password; on a match it sets
 * authorized and disposes, otherwise it clears the field and shows a message. Callers read
 * authorized and client after the dialog closes.
 */
package unnamed;

import examinations302.entities.Client;

import java.util.List;

import javax.swing.event.ListDataListener;

import ru.medsoftpro.util.SUtil;

public final class LoginDialog extends javax.swing.JDialog {
    /**
     * Becomes true only in tryLogin when the password matches; closing the window any other way
     * leaves it false.
     */
    public boolean authorized;
    /**
     * tryLogin sets this to the selected client even when the password is wrong, so callers must
     * check authorized before trusting it.
     */
    public Client client;

    public LoginDialog(java.awt.Window parent) {
        // DOCUMENT_MODAL blocks input to the parent's window hierarchy while the dialog is shown.
        super(parent, ModalityType.DOCUMENT_MODAL);
        initComponents();
        // Replaces the placeholder model built in initComponents, so it must come after that call.
        employeeComboBox.setModel(new ClientComboModel());
        // Clears the placeholder text set in initComponents so the user starts with an empty
        // field.
        passwordField.setText("");
        setLocationRelativeTo(parent);
        authorized = false;
        client = null;
    }

    /**
     * client must not be null, because its surname is read at once.
     */
    public LoginDialog(java.awt.Window parent, Client client) {
        this(parent);
        // A client with surname "admin" selects the first entry in list order instead of itself.
        // Other clients are passed to JComboBox.setSelectedItem, which on a non-editable combo
        // selects only an item equal to one in the model and otherwise leaves the selection
        // unchanged.
        if (client.getSurname().equals("admin"))
            employeeComboBox.setSelectedIndex(0);
        else
            employeeComboBox.setSelectedItem(client);
    }

    /**
     * Does nothing when no client is selected. Otherwise it compares the typed characters, built
     * into a String, with client.getPassword by equals, so a client whose stored password is null
     * can never log in.
     */
    private void tryLogin() {
        client = (Client)employeeComboBox.getSelectedItem();
        if (client == null)
            return;
        if (new String(passwordField.getPassword()).equals(client.getPassword())) {
            authorized = true;
            dispose();
        } else {
            // On failure the field is emptied and the dialog stays open for another try.
            passwordField.setText("");
            SUtil.Msgbox(this, "Пароль неверный!", 1);
        }
    }

    /**
     * A combo model over the client list, fetched once when the model is created, so clients added
     * later do not appear until a new dialog is built.
     */
    final class ClientComboModel implements javax.swing.ComboBoxModel {
        private final List<Client> clients = ExaminationDao.listClients();
        private Client selectedClient;

        public void setSelectedItem(Object anItem) {
            // Stores any item as the selection after a cast, so passing an object that is not a
            // Client throws ClassCastException.
            selectedClient = (Client)anItem;
        }

        public Object getSelectedItem() {
            return selectedClient;
        }

        public int getSize() {
            return clients.size();
        }

        /**
         * Listener registration is ignored, so the model never notifies the combo box of changes.
         */
        public void addListDataListener(ListDataListener l) {
        }
        public void removeListDataListener(ListDataListener l) {
        }

        public Object getElementAt(int i) {
            return clients.get(i);
        }
    }

    private void initComponents() {
        contentPanel = new javax.swing.JPanel();
        passwordField = new javax.swing.JPasswordField();
        titleLabel = new javax.swing.JLabel();
        passwordLabel = new javax.swing.JLabel();
        employeeComboBox = new javax.swing.JComboBox();
        employeeLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        bottomSeparator = new javax.swing.JSeparator();
        headerSeparator = new javax.swing.JSeparator();

        // Closing from the title bar disposes the dialog with authorized still false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(425, 195));
        setPreferredSize(new java.awt.Dimension(425, 195));
        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setMinimumSize(new java.awt.Dimension(425, 195));
        contentPanel.setPreferredSize(new java.awt.Dimension(425, 195));
        passwordField.setFont(new java.awt.Font("Tahoma", 0, 12));
        passwordField.setText("jPasswordField1");
        passwordField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                passwordFieldActionPerformed(evt);
            }
        });
        passwordField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                passwordFieldKeyTyped(evt);
            }
        });
        contentPanel.add(passwordField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 80, 310, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
        titleLabel.setText("Авторизация");
        contentPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 120, 20));

        passwordLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        passwordLabel.setText("Пароль");
        contentPanel.add(passwordLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 60, 20));

        employeeComboBox.setFont(new java.awt.Font("Tahoma", 0, 12));
        // Placeholder items only; the constructor swaps in ClientComboModel right after
        // initComponents.
        employeeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        employeeComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                employeeComboBoxActionPerformed(evt);
            }
        });
        contentPanel.add(employeeComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 50, 310, -1));

        employeeLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        employeeLabel.setText("Сотрудник");
        contentPanel.add(employeeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 70, 20));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        okButton.setText("\u041e\u041a");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        contentPanel.add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 120, 190, -1));

        contentPanel.add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, 390, 10));

        contentPanel.add(headerSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 390, 10));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pack();
    }

    /**
     * The button and Enter in the password field share the same login path.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        tryLogin();
    }
    private void passwordFieldActionPerformed(java.awt.event.ActionEvent evt)
    {
        tryLogin();
    }
    private void passwordFieldKeyTyped(java.awt.event.KeyEvent evt)
    {
    }
    private void employeeComboBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
    }
    private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JComboBox employeeComboBox;
    private javax.swing.JLabel employeeLabel;
    private javax.swing.JSeparator headerSeparator;
    private javax.swing.JButton okButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JLabel titleLabel;

}

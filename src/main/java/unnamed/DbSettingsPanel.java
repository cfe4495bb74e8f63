/*
 * A Swing panel with two fields, the server IP and the database path, plus a button that copies
 * defaultDbPath into the path field. The owning dialog reads and writes the public fields
 * directly. setPanelEnabled greys out the whole panel. saveSettings writes the program properties
 * and also the Hibernate connection URL built from the two fields. All components are created in
 * initComponents, which the constructor calls, and are placed by absolute pixel coordinates.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Address of the database server: the IP of the machine running the Derby network server and the
 * database path on it. ExamConfigDialog fills the fields from the program properties and writes
 * them itself; saveSettings is for dialogs that leave that to the panel.
 */
public final class DbSettingsPanel extends JPanel {

    public JTextField ipField;
    public JTextField dbPathField;
    /** The values shown when the dialog opened; the dialog compares them to decide on a restart. */
    public String serverIp;
    public String serverDbPath;
    /** The path the "По умолчанию" button puts into dbPathField. */
    public String defaultDbPath;
    /** The dialog that holds this panel. */
    public Dialog ownerDialog;

    public DbSettingsPanel() {
        initComponents();
    }

    /**
     * Toggles the labels, the fields and the button together, so the panel is either fully
     * editable or fully inactive.
     */
    public void setPanelEnabled(boolean enabled) {
        ipLabel.setEnabled(enabled);
        ipField.setEnabled(enabled);
        dbPathLabel.setEnabled(enabled);
        dbPathField.setEnabled(enabled);
        defaultPathButton.setEnabled(enabled);
    }

    /**
     * Stores the IP and path in the program properties, and the matching connection URL in the
     * server settings, the same way ExamConfigDialog does. Nothing is written while the IP is
     * blank, so the settings don't count as configured until an address is typed.
     */
    public void saveSettings() {
        // Only the IP is checked; a blank path is still saved and gives a URL ending in "/".
        if (ExaminationUtils2.isBlankString(ipField.getText())) {
            return;
        }
        OptionsManager options = OptionsManager.getInstance();
        options.getProgrammProperties().setProperty("SERVER_IP", ipField.getText());
        options.getProgrammProperties().setProperty("SERVER_DB_PATH", dbPathField.getText());
        options.updateProgrammProperties();
        LicenseChecker connectionSettings = new LicenseChecker();
        String url = new StringBuilder("jdbc:derby://").append(ipField.getText()).append(":1527").append("/")
                .append(dbPathField.getText()).toString();
        // The URL goes into the LicenseChecker properties and is saved through that object, apart
        // from the program properties written above.
        connectionSettings.getProperties().setProperty("hibernate.connection.url", url);
        connectionSettings.saveSettings();
    }

    private void initComponents() {
        ipLabel = new JLabel();
        ipField = new JTextField();
        dbPathLabel = new JLabel();
        dbPathField = new JTextField();
        defaultPathButton = new JButton();

        setBorder(BorderFactory.createTitledBorder(null, "Сервер базы данных", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12))); // NOI18N
        // Minimum and preferred sizes are equal so the panel keeps its full 850-pixel width; the
        // rightmost component, the button, ends at 690 + 140 = 830.
        setMinimumSize(new Dimension(850, 110));
        setPreferredSize(new Dimension(850, 110));
        setLayout(new AbsoluteLayout());

        ipLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        ipLabel.setText("IP-адрес сервера");
        add(ipLabel, new AbsoluteConstraints(10, 30, 200, 20));

        ipField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // In AbsoluteConstraints a height of -1 takes the component's preferred height.
        add(ipField, new AbsoluteConstraints(210, 30, 200, -1));

        dbPathLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        dbPathLabel.setText("Путь к базе данных на сервере");
        add(dbPathLabel, new AbsoluteConstraints(10, 65, 200, 20));

        dbPathField.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        add(dbPathField, new AbsoluteConstraints(210, 65, 470, -1));

        defaultPathButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        defaultPathButton.setText("По умолчанию");
        defaultPathButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // With no default set, the button does nothing instead of clearing the path.
                if (defaultDbPath != null) {
                    dbPathField.setText(defaultDbPath);
                }
            }
        });
        add(defaultPathButton, new AbsoluteConstraints(690, 63, 140, -1));
    }

    /**
     * These stay private because only setPanelEnabled needs them; the fields the dialog reads are
     * public above.
     */
    private JLabel ipLabel;
    private JLabel dbPathLabel;
    private JButton defaultPathButton;
}

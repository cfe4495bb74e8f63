/*
 * Swing panel for the database backup settings: the on/off box, target folder, interval and file
 * count. saveSettings writes these to OptionsManager's user properties and then starts or stops
 * the shared BackupManager. The checkbox decides which fields are enabled, both through its item
 * listener and through setPanelEnabled. The folder field is read-only and is filled from a
 * directory chooser. The two numeric fields get a DigitFilter, and their values are range-checked
 * again on save, falling back to defaults.
 */
package unnamed;

import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.text.AbstractDocument;

import ru.medsoftpro.util.DigitFilter;
import ru.medsoftpro.util.SUtil;

public final class BackupSettingsPanel extends JPanel {

    /**
     * The filters are installed after initComponents because the fields exist only once it has
     * run.
     */
    public BackupSettingsPanel() {
        initComponents();
        ((AbstractDocument) countField.getDocument()).setDocumentFilter(
                new DigitFilter());
        ((AbstractDocument) intervalField.getDocument()).setDocumentFilter(
                new DigitFilter());
    }

    /**
     * Every property is written before the manager is touched, because scheduleBackups reads
     * BACKUP_SAVE and BACKUP_DBS_INTERVAL from OptionsManager's user properties and returns early
     * when BACKUP_SAVE is false.
     */
    public final void saveSettings() {
        OptionsManager options = OptionsManager.getInstance();
        Properties prop = options.getUserProperties();

        // Сохранение настроек резервного копирования
        prop.setProperty("BACKUP_SAVE", Boolean.toString(backupCheckBox.isSelected()));
        prop.setProperty("BACKUP_DBS_FOLDER", folderField.getText());
        // Non-numeric or out-of-range text is replaced by a default: an interval of 0 or 700 is
        // saved as 24, and a count of 150 is saved as 10.
        prop.setProperty("BACKUP_DBS_INTERVAL", validateNumber(intervalField.getText().trim(), 1, 600, 24));
        prop.setProperty("BACKUP_FILES_COUNT", validateNumber(countField.getText().trim(), 1, 100, 10));

        String defaultDir = folderField.getText();
        // An existing manager takes this folder too.
        BackupManager backupManager = BackupManager.getInstance(defaultDir);

        // The folder is created before scheduling so that a later timer tick has a directory to
        // write its zip into. Unticking only clears the timer's running flag, so its thread ends
        // after its current sleep without calling the listener.
        if (backupCheckBox.isSelected()) {
            createFolder(defaultDir);
            backupManager.scheduleBackups();
        } else {
            backupManager.stopBackups();
        }
        // This runs last, after all four keys are set, whichever branch ran.
        options.updateUserProperties();
    }

    /**
     * An existing directory is left alone. Otherwise mkdirs creates it along with any missing
     * parents, for example backup/db when only backup exists.
     */
    public static void createFolder(String folderName) {
        File file = new File(folderName);
        if (file.isDirectory()) {
            if (file.exists()) {
                return;
            }
        }
        file.mkdirs();
    }

    /**
     * Проверяет значение на соответствие числу. Если {@code value} не число
     * либо не лежит в промежутке от 1 до {@code maxValue}, то возвращается
     * {@code defaultValue}.
     */
    private static String validateNumber(String value, int minValue, int maxValue, int defaultValue) {
        if (!SUtil.isNum(value)) {
            return Integer.toString(defaultValue);
        }
        int val = Integer.parseInt(value);
        // The accepted range is 1 to maxValue inclusive: for the count field "100" is kept, while
        // "0" becomes "10".
        if (!(val > 0 && val <= maxValue)) {
            return Integer.toString(defaultValue);
        }
        // Returning the parsed value instead of the input normalises it, so "024" is stored as
        // "24" if isNum accepts it.
        return Integer.toString(val);
    }

    /**
     * Disabling turns off every control. Enabling turns the checkbox back on and then lets its
     * current state decide the fields, so an unticked box keeps folder, interval and count greyed
     * out.
     */
    public final void setPanelEnabled(boolean val) {
        this.setEnabled(val);
        backupCheckBox.setEnabled(val);
        if (val) {
            setFieldsEnabled(backupCheckBox.isSelected());
        } else {
            setFieldsEnabled(false);
        }
    }

    /**
     * Every control except the checkbox is switched, because the checkbox must stay usable so the
     * fields can be turned back on.
     */
    public void setFieldsEnabled(boolean val) {
        countLabel.setEnabled(val);
        intervalLabel.setEnabled(val);
        folderLabel.setEnabled(val);
        folderField.setEnabled(val);
        intervalField.setEnabled(val);
        countField.setEnabled(val);
        folderButton.setEnabled(val);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        backupPanel = new javax.swing.JPanel();
        folderButton = new javax.swing.JButton();
        folderField = new javax.swing.JTextField();
        folderLabel = new javax.swing.JLabel();
        intervalLabel = new javax.swing.JLabel();
        intervalField = new javax.swing.JTextField();
        countField = new javax.swing.JTextField();
        countLabel = new javax.swing.JLabel();
        backupCheckBox = new javax.swing.JCheckBox();

        setMinimumSize(new java.awt.Dimension(850, 170));
        setPreferredSize(new java.awt.Dimension(850, 170));
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        backupPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Резервное копирование", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 12)));
        backupPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        folderButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/folder_16.png"))); // NOI18N
        folderButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                folderButtonActionPerformed(evt);
            }
        });
        // The button's x of 620 is the folder field's x of 190 plus its width of 430, so it sits
        // flush against the field's right edge. Labels and fields share rows at y 60, 90 and 120.
        backupPanel.add(folderButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(620, 59, -1, 23));

        // The field is not editable, so the folder changes only through the chooser or through
        // code that sets the public field.
        folderField.setEditable(false);
        folderField.setBackground(new java.awt.Color(255, 255, 255));
        folderField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        backupPanel.add(folderField, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 60, 430, -1));

        folderLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        folderLabel.setText("Папка для хранения архивов");
        backupPanel.add(folderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, 180, 20));

        intervalLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        intervalLabel.setText("Интервал сохранения в часах");
        backupPanel.add(intervalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, 180, 20));

        intervalField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        backupPanel.add(intervalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 90, 40, -1));

        countField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        backupPanel.add(countField, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 120, 40, -1));

        countLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        countLabel.setText("Количество архивных файлов");
        backupPanel.add(countLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, 180, 20));

        backupCheckBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        backupCheckBox.setText("Сохранять резервную копию базы данных ");
        // The listener keeps the fields in step with the box. This includes calls to setSelected
        // on the public checkbox, since that also fires an item event when the state changes.
        backupCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                backupCheckBoxItemStateChanged(evt);
            }
        });
        backupPanel.add(backupCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1, -1));

        add(backupPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 850, 160));
    }// </editor-fold>//GEN-END:initComponents

    private void folderButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_folderButtonActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setSelectedFile(new File(folderField.getText()));

        int resultOpen = fc.showOpenDialog(BackupSettingsPanel.this);

        // Cancelling or closing the chooser leaves the field unchanged.
        if (resultOpen != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File folder = fc.getSelectedFile();
        // An absolute path is stored so that the saved BACKUP_DBS_FOLDER does not depend on the
        // working directory.
        folderField.setText(folder.getAbsolutePath());
    }//GEN-LAST:event_folderButtonActionPerformed

    private void backupCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_backupCheckBoxItemStateChanged
        if (backupCheckBox.isSelected()) {
            setFieldsEnabled(true);
        } else {
            setFieldsEnabled(false);
        }
    }//GEN-LAST:event_backupCheckBoxItemStateChanged
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JCheckBox backupCheckBox;
    private javax.swing.JPanel backupPanel;
    public javax.swing.JTextField countField;
    private javax.swing.JLabel countLabel;
    private javax.swing.JButton folderButton;
    public javax.swing.JTextField folderField;
    private javax.swing.JLabel folderLabel;
    public javax.swing.JTextField intervalField;
    private javax.swing.JLabel intervalLabel;
    // End of variables declaration//GEN-END:variables
}

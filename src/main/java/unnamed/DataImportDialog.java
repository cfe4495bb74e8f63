/*
 * Modal Swing dialog that lets the user pick the folder holding an old database and start
 * importing its data. The folder path lives in pathField, which the browse button fills and the
 * start button reads. Starting opens a LegacyDataImporter on that path, sums the row counts of
 * four tables as the progress total, and runs an ImportWorker built from that importer. The exit
 * button and the window close button both dispose the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import ru.medsoftpro.util.SUtil;

public final class DataImportDialog extends JDialog
{

    public DataImportDialog(final JFrame parent)
    {
        // Passing true makes the dialog modal, so the parent frame accepts no input while it is
        // open.
        super(parent, true);

        // Inside the anonymous listeners, this would mean the listener, so the dialog is captured
        // here for use as the parent of the chooser and messages.
        final DataImportDialog dialog = this;

        panel = new JPanel();
        selectDbLabel = new JLabel();
        pathField = new JTextField();
        browseButton = new JButton();

        titleLabel = new JLabel();
        startImportButton = new JButton();
        descriptionLabel = new JLabel();
        separator = new JSeparator();
        exitButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The minimum and preferred size are set to the same value, so pack() opens the dialog at
        // exactly this size, with room around the 680x282 panel.
        setMinimumSize(new java.awt.Dimension(695, 325));
        setPreferredSize(new java.awt.Dimension(695, 325));

        // AbsoluteLayout places each child at the fixed x, y, width and height given in its
        // constraints; a width or height of -1 means the child's preferred size.
        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        selectDbLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        selectDbLabel.setText("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0431\u0430\u0437\u0443 \u0434\u0430\u043d\u043d\u044b\u0445 ");
        panel.add(selectDbLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 140, 570, 20));

        pathField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        panel.add(pathField, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 170, 530, 20));

        browseButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        browseButton.setText("\u0412\u044b\u0431\u0440\u0430\u0442\u044c...");
        browseButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent evt)
            {
                // The chooser opens at whatever path is currently typed in the field, so browsing
                // again starts where the last choice was made.
                JFileChooser fileChooser = new JFileChooser(pathField.getText());
                // Only folders can be chosen, because the database is selected as a folder rather
                // than as a single file.
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int result = fileChooser.showDialog(dialog, "Выбрать");
                // On cancel or close the chooser returns another code, so the field keeps its old
                // text.
                if (result == JFileChooser.APPROVE_OPTION)
                {
                    File dir = fileChooser.getSelectedFile();
                    pathField.setText(dir.getAbsolutePath());
                }
            }

        });
        panel.add(browseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(580, 170, -1, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("\u0418\u043c\u043f\u043e\u0440\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0438\u0437 \u0431\u0430\u0437\u044b \u0434\u0430\u043d\u043d\u044b\u0445 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u0432\u0435\u0440\u0441\u0438\u0438 1.0.\u0445 (Examinations302)");
        panel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 570, 20));

        startImportButton.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        startImportButton.setText("\u041d\u0430\u0447\u0430\u0442\u044c \u0438\u043c\u043f\u043e\u0440\u0442");
        startImportButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent evt)
            {
                // The importer is built from the raw field text, so a typed path and a browsed
                // path are handled the same way.
                LegacyDataImporter importer = new LegacyDataImporter(dialog, pathField.getText());
                // A null connection means the path could not be opened as a database; the user
                // gets a message and no worker is created.
                if (importer.connection == null)
                {
                    SUtil.Msgbox(dialog, "Не выбрана база данных");
                    return;
                }

                // The total is the sum of the counts of all four tables, e.g. 100 + 20 + 5 + 0 =
                // 125, and becomes the worker's progress total.
                int count = importer.countRows("PERSON") + importer.countRows("CLIENT");
                count += importer.countRows("LOCATIONS");
                count += importer.countRows("ANY_DATA");

                // ImportWorker is an inner class, so it must be created through the importer
                // instance, which ties it to that importer's connection.
                LegacyDataImporter.ImportWorker worker = importer.new ImportWorker(count);
                // The worker is started before its progress component is shown, so the work is
                // already running when the progress appears.
                worker.execute();
                worker.progress.setVisible(true);

            }

        });
        panel.add(startImportButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 210, 280, -1));

        descriptionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // The HTML wrapper lets the long text wrap inside the label's fixed width and honors the
        // <br/> line breaks.
        descriptionLabel.setText("<html>\u0418\u043c\u043f\u043e\u0440\u0442 \u0442\u0430\u0431\u043b\u0438\u0446 \u0438\u0437 \u0431\u0430\u0437\u044b \u0434\u0430\u043d\u043d\u044b\u0445 \u0441\u0442\u0430\u0440\u043e\u0439 \u0432\u0435\u0440\u0441\u0438\u0438 \u043f\u0440\u043e\u0433\u043e\u0440\u0430\u043c\u043c\u044b (1.0.\u0445), \u0431\u0430\u0437\u0430 \u0434\u0430\u043d\u043d\u044b\u0445 \u0440\u0430\u0441\u043f\u043e\u043b\u0430\u0433\u0430\u0435\u0442\u0441\u044f \u0432 \u0440\u0430\u0431\u043e\u0447\u0435\u0439 \u043f\u0430\u043f\u043a\u0435 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u043e\u0431\u044b\u0447\u043d\u043e  \u0432 \u043a\u0430\u0442\u0430\u043b\u043e\u0433\u0435 - C:\\JavaApplications\\Examination302\\ExamDB<br/> \n\u0418\u043c\u043f\u043e\u0440\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0437\u0430\u043d\u0438\u043c\u0430\u0435\u0442 \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u043d\u043e\u0435 \u0432\u0440\u0435\u043c\u044f. \u041d\u0430\u0431\u0435\u0440\u0438\u0442\u0435\u0441\u044c \u0442\u0435\u0440\u043f\u0435\u043d\u0438\u044f, \u0435\u0441\u043b\u0438 \u043c\u043d\u043e\u0433\u043e \u043f\u0430\u0446\u0438\u0435\u043d\u0442\u043e\u0432. <br/> \n\u0415\u0441\u043b\u0438 \u043f\u043e \u043a\u0430\u043a\u0438\u043c \u0442\u043e \u043f\u0440\u0438\u0447\u0438\u043d\u0430\u043c \u0438\u043c\u043f\u043e\u0440\u0442 \u043f\u0440\u0435\u0440\u0432\u0430\u043b\u0441\u044f \u0438\u043b\u0438 \u043f\u0440\u0435\u0440\u0432\u0430\u043b\u0438, \u0442\u043e \u043c\u043e\u0436\u043d\u043e \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043d\u043e\u0432\u043e, \u0434\u0443\u0431\u043b\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f \u0437\u0430\u043f\u0438\u0441\u0435\u0439 \u043d\u0435 \u0431\u0443\u0434\u0435\u0442. </html>");
        // With top alignment, the text starts at the top of its 100-pixel-high area rather than
        // being centered in it.
        descriptionLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        panel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 660, 100));
        panel.add(separator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 240, 660, 10));

        exitButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        exitButton.setText("\u0412\u044b\u0445\u043e\u0434");
        exitButton.addActionListener(new java.awt.event.ActionListener()
        {
            public final void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // This has the same effect as closing the window, given DISPOSE_ON_CLOSE above.
                dialog.dispose();
            }

        });
        panel.add(exitButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 250, 220, -1));

        // The content pane holds only the panel, at a fixed preferred size of 680x282, so the
        // absolute coordinates inside it stay valid.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panel, GroupLayout.PREFERRED_SIZE, 680, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panel, GroupLayout.PREFERRED_SIZE, 282, GroupLayout.PREFERRED_SIZE));

        pack();

        // The dialog is centered over the parent; if parent is null, it is centered on the screen.
        setLocationRelativeTo(parent);
    }

    private javax.swing.JLabel selectDbLabel;
    /**
     * This field is public, unlike the other components, so code outside the dialog can read or
     * preset the chosen path.
     */
    public javax.swing.JTextField pathField;
    private javax.swing.JButton browseButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JButton startImportButton;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JPanel panel;
    private javax.swing.JSeparator separator;
    private javax.swing.JButton exitButton;

}

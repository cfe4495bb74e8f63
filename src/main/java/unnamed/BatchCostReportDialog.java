/*
 * Modal dialog that explains the batch cost calculation and starts it for the register held in
 * registerExaminations when the start button is pressed. The button handler builds an
 * AccountReport from that register's id, this dialog and observer, starts its AccountReportWorker
 * and then shows the worker's progress monitor. Both public fields are read only when the button
 * is pressed, so the caller must assign them after construction and before the user clicks. A null
 * registerExaminations makes getId() throw inside the handler.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;

/**
 * Расчет стоимости медицинского осмотра по списку
 * <p/>
 *
 */
public final class BatchCostReportDialog extends JDialog {

    private JButton startButton;
    private JPanel contentPanel;
    private JSeparator bottomSeparator;
    private JLabel descriptionLabel;
    private JSeparator topSeparator;
    private JLabel titleLabel;

    /**
     * Register whose id is passed to AccountReport; set by the caller after constructing the
     * dialog.
     */
    public RegisterExaminations registerExaminations;

    /**
     * Listener passed unchanged to AccountReport when the calculation starts.
     */
    public InterformListener observer;


    public BatchCostReportDialog(Frame parent) {
        // true makes the dialog modal, so its owner frame is blocked while it is open.
        super(parent, true);
        // Kept because inside the anonymous listener below, this refers to the listener, not the
        // dialog.
        final BatchCostReportDialog dialog = this;

        contentPanel = new JPanel();
        titleLabel = new JLabel();
        descriptionLabel = new JLabel();
        startButton = new JButton();
        bottomSeparator = new JSeparator();
        topSeparator = new JSeparator();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(625, 235));
        setPreferredSize(new java.awt.Dimension(625, 235));

        // AbsoluteLayout places each child at the x, y, width and height given in its
        // AbsoluteConstraints, in pixels.
        contentPanel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        titleLabel.setText("Расчет стоимости медосмотра по списку работников");
        contentPanel.add(titleLabel, new AbsoluteConstraints(10, 0, 370, 30));

        descriptionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // HTML text lets the JLabel wrap the long description inside its 560-pixel width.
        descriptionLabel.setText("<html>Расчет включает всех сотрудников списка и проводится по всем специальностям и исследованиям (соответственно вредным производственным факторам)<br/><br/>\n" +
            "Расчет проводится, тольо если в настройках внесены данные о стоимости исследований и осмотров специалистов</html>");
        contentPanel.add(descriptionLabel, new AbsoluteConstraints(20, 40, 560, 100));

        startButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        startButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/print_16.png"))); // NOI18N
        startButton.setText(" Начать");
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                AccountReport report = new AccountReport(dialog, registerExaminations.getId(), observer);
                // AccountReportWorker is an inner class, so it is created through the report
                // instance it belongs to.
                AccountReport.AccountReportWorker worker = report.new AccountReportWorker();
                worker.execute();
                // The worker is executed before the monitor is shown, so the background work is
                // already running when the monitor appears.
                worker.progressMonitor.setVisible(true);
            }
        });
        // A height of -1 lets the button use its preferred height.
        contentPanel.add(startButton, new AbsoluteConstraints(380, 160, 220, -1));
        contentPanel.add(bottomSeparator, new AbsoluteConstraints(10, 150, 590, 10));
        contentPanel.add(topSeparator, new AbsoluteConstraints(10, 30, 590, 10));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel is kept at 609 pixels wide, and the trailing gap takes any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 609, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 196, GroupLayout.PREFERRED_SIZE)
        );

        pack();
        setLocationRelativeTo(parent);
    }
}

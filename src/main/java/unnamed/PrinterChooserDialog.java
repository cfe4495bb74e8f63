/*
 * Modal dialog that prints a batch of examinations to one chosen printer. The constructor fills
 * the combo with every installed print service and preselects the default one if it exists. The
 * print button starts a PrintTask SwingWorker. In the background it sends each examination and the
 * selected printer name to printerSink and publishes progress to a ProgressDialog. done() reports
 * a failure or a cancellation and hides the dialog. Callers must set examinations and printerSink
 * before the button is pressed, because the task reads the list size in its constructor.
 */
package unnamed;

import examinations302.entities.Examination;

import java.awt.print.PrinterJob;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

import ru.medsoftpro.util.SUtil;

public final class PrinterChooserDialog extends JDialog {
    /**
     * Read when printing starts. Its size becomes the progress maximum.
     */
    public List<Examination> examinations;
    /**
     * Receives each examination with the selected printer name. PassageListPrinter is one
     * implementation.
     */
    public ExamTableUtil.ExamPrinter printerSink;

    /** Creates new form PrinterChooserDialog */
    public PrinterChooserDialog(JFrame parent) {
        super(parent, true);
        this.initComponents();
        this.setLocationRelativeTo(parent);
        
        PrintService[] psAll = PrinterJob.lookupPrintServices();
    	// Replaces the placeholder items that initComponents puts in the model.
    	this.printerCombo.removeAllItems();
        for (PrintService ps : psAll) {
        	this.printerCombo.addItem(ps.getName());
        }
        PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
        // A machine with no printer has no default one; the list then stays empty.
        if (ps != null) this.printerCombo.setSelectedItem(ps.getName());
        
    }   
	/** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        printerCombo = new javax.swing.JComboBox();
        printerLabel = new javax.swing.JLabel();
        printButton = new javax.swing.JButton();
        titleLabel = new javax.swing.JLabel();
        topSeparator = new javax.swing.JSeparator();
        countLabel = new javax.swing.JLabel();
        bottomSeparator = new javax.swing.JSeparator();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(615, 195));
        setPreferredSize(new java.awt.Dimension(615, 195));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        printerCombo.setFont(new java.awt.Font("Tahoma", 0, 12));
        printerCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        printerCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                printerComboItemStateChanged(evt);
            }
        });

        getContentPane().add(printerCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 40, 510, -1));

        printerLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        printerLabel.setText("Принтер");
        getContentPane().add(printerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 110, 20));

        printButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        printButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/examinations302/res/images/printBlank_16.png"))); // NOI18N
        printButton.setText("Распечатать");
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The worker starts before the progress dialog is shown. done() disposes that
                // dialog once the loop ends.
                PrintTask printTask;
                (printTask = new PrintTask()).execute();
                printTask.progress.setVisible(true);
            }
        });

        getContentPane().add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(340, 120, 250, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
        titleLabel.setText("Печать нескольких документов");
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 0, 450, 30));
        getContentPane().add(topSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 110, 580, 10));

        countLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        // Placeholder count. The label is public so that callers can show the real number.
        countLabel.setText("<html>Количество документов: <b>14</b></html>");
        getContentPane().add(countLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 80, 210, 20));
        getContentPane().add(bottomSeparator, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 580, 10));

        pack();
    }//GEN-END:initComponents

    private void printerComboItemStateChanged(java.awt.event.ItemEvent evt) {
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSeparator bottomSeparator;
    public javax.swing.JLabel countLabel;
    private javax.swing.JButton printButton;
    private javax.swing.JComboBox printerCombo;
    private javax.swing.JLabel printerLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JSeparator topSeparator;
    // End of variables declaration//GEN-END:variables

	final class PrintTask extends SwingWorker {
		/**
		 * publish sends this value before it is incremented: 0 after the first document and 1
		 * after the second.
		 */
		private int printedCount;
		final ProgressDialog progress;
		private PrinterChooserDialog dialog;
		
		public PrintTask() {
			this.dialog = PrinterChooserDialog.this;
			this.progress = new ProgressDialog(dialog);
			// Runs on the event thread inside the button handler. The progress maximum is the
			// number of examinations.
			this.progress.startProgress(PrinterChooserDialog.this.examinations.size());
		}

		@Override
		protected final void process(final List chunks) {
			// Several publish calls can arrive in one batch, and only the latest value is shown.
			this.progress.setProgress((Integer) chunks.get(chunks.size() - 1));
		}
		
		@Override
		protected void done() {
			// get() rethrows a failure from doInBackground wrapped in ExecutionException. It is
			// printed and reported to the user once the progress dialog is gone.
			Throwable failure = null;
			try {
				this.get();
			} catch (ExecutionException e) {
				failure = e.getCause();
				failure.printStackTrace();
			} catch (InterruptedException e) {
				e.getCause().printStackTrace();
			}
			this.progress.dispose();
			if (failure != null) {
				SUtil.Msgbox(this.dialog, "Ошибка печати: " + failure);
			}
			// Cancellation is checked after the progress dialog is disposed. The chooser dialog is
			// hidden in every case.
			if (this.progress.cancelled) {
				SUtil.Msgbox(this.dialog, "Операция прервана пользователем");
			}
			this.dialog.setVisible(false);
		}
		
		@Override
		protected Object doInBackground() throws Exception {
			PrintTask task = this;
			// Cancellation is checked only after each document, so a document already being sent
			// finishes before the loop stops.
			for (Examination examination: this.dialog.examinations) {
				task.dialog.printerSink.printExamination(examination, (String) task.dialog.printerCombo.getSelectedItem());
				
				// после каждого документа проверяем, не отменил ли пользователь печать
				if (!task.progress.cancelled) {
					task.publish(this.printedCount);
					++this.printedCount;
				} else {
				    break;
				}
			}
			// There is no result value; get() in done() is used only to surface a failure.
			return null;
		}		
	}

}

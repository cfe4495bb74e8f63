/*
 * Builds, without starting, a preview dialog for the invoice.udx template. The dialog is owned by
 * the given window and uses the small preview configuration, and callers fill and show it through
 * the public previewManager.
 */
package unnamed;

import examinations302.entities.Examination;

import java.awt.Window;
import java.net.URL;

import ru.medsoftpro.report.PreviewManagerDialog;

public final class ReportPreview {
	public final Examination examination;
	public final PreviewManagerDialog previewManager;
	

	public Window owner;
	
    public ReportPreview(final Window parent, final Examination examination) {
    	this.examination = examination;
    	owner = parent;
    	final URL label = this.getClass().getResource("/examinations302/res/invoice.udx");
		previewManager = new PreviewManagerDialog(parent, label);

		ReportHelper.configurePreviewSmall(previewManager);
    }
    
}

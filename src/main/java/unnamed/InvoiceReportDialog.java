/*
 * Keeps a register of examinations, its parent window and three table panels together with a
 * preview dialog opened on the invoice template and set to the small preview configuration.
 * Construction stores references and builds the dialog without displaying it.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;

import java.awt.Window;
import java.net.URL;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.table.PanelWithTable;

public final class InvoiceReportDialog {

    public InvoiceReportDialog(Window parent, RegisterExaminations regExam, PanelWithTable pnlSpec, PanelWithTable pnlStudy, PanelWithTable pnlService) {
        URL resource = getClass().getResource("/examinations302/res/invoice.udx");
        this.parent = parent;

        specPanel = pnlSpec;
        studyPanel = pnlStudy;
        servicePanel = pnlService;
        this.regExam = regExam;
        previewDialog = new PreviewManagerDialog(parent, resource);
        ReportHelper.configurePreviewSmall(previewDialog);
    }
    final PreviewManagerDialog previewDialog;
    Window parent;
    final PanelWithTable specPanel;
    final PanelWithTable studyPanel;
    final PanelWithTable servicePanel;
    final RegisterExaminations regExam;
}

/*
 * Bundles an examination and three table panels with a preview dialog built from the calculation
 * report template and given the small preview settings, and formats costs while adding them up.
 */
package unnamed;

import examinations302.entities.Examination;

import java.awt.Window;
import java.net.URL;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.table.PanelWithTable;

public final class CalcResultPreview {

    public CalcResultPreview(Window parent, Examination examination, PanelWithTable pnlSpec, PanelWithTable pnlStudy, PanelWithTable pnlService) {
        this.examination = examination;
        specPanel = pnlSpec;
        studyPanel = pnlStudy;
        servicePanel = pnlService;

        URL resource = getClass().getResource("/examinations302/res/calc_result.udx");
        previewDialog = new PreviewManagerDialog(parent, resource);
        ReportHelper.configurePreviewSmall(previewDialog);
    }
    final Examination examination;
    final PreviewManagerDialog previewDialog;
    /**
     * Running sum fed only by formatCost; it starts at zero and nothing here resets it, so
     * formatting the same cost twice counts it twice.
     */
    float total;
    final PanelWithTable specPanel;
    final PanelWithTable studyPanel;
    final PanelWithTable servicePanel;

    /**
     * A null cost yields a dash and leaves total unchanged; e.g. 500, then null, then 250 gives
     * total 750.
     */
    String formatCost(Float cost) {
        if (cost == null) {
            return "-";
        } else {
            total += cost;
            return ExaminationUtils2.formatCurrency(cost);
        }

    }
}

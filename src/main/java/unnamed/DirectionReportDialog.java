/*
 * Wraps a PreviewManagerDialog opened over a frame with the direction.udx report template, applies
 * ExaminationDao.configurePreview to it and keeps the examination it was built for.
 */
package unnamed;

import examinations302.entities.Examination;

import java.net.URL;

import javax.swing.JFrame;

import ru.medsoftpro.report.PreviewManagerDialog;

public final class DirectionReportDialog {
    public final PreviewManagerDialog preview;
    public final Examination examination;
    public DirectionReportDialog(JFrame frame, Examination examination) {
        this.examination = examination;
        String resource= "/examinations302/res/direction.udx";
        URL res = getClass().getResource(resource);
        preview = new PreviewManagerDialog(frame, res);
        ExaminationDao.configurePreview(preview);
    }
    /**
     * Maps null to an empty string and returns any other value as is.
     */
    public static String nullToEmpty(String Text) {
        if (Text == null){ return ""; } else { return Text; }
    }
}

/*
 * Wraps a PreviewManagerDialog opened over a parent dialog with the account.udx report template
 * and keeps the examination it was built for. The public constructor also registers an
 * InterformListener as the preview's observer.
 */
package unnamed;

import examinations302.entities.Examination;

import java.net.URL;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.InterformListener;

public final class AccountReportDialog {
    public final PreviewManagerDialog preview;
    public final Examination examination;
    private AccountReportDialog(java.awt.Dialog dialog, Examination examination) {
        this.examination = examination;
        String resource= "/examinations302/res/account.udx";
        URL res = getClass().getResource(resource);
        preview = new PreviewManagerDialog(dialog, res);
        ExaminationDao.configurePreview(preview);
    }
    public AccountReportDialog(java.awt.Dialog dialog, Examination examination, InterformListener il) {
        this(dialog, examination);
        preview.setObserver(il);
    }
    /**
     * Returns true only for a non-null Boolean.TRUE; null counts as false.
     */
    public static boolean isTrue(Boolean b) {
        if (b==null || !b) { return false; } else { return true; }
    }
}

/*
 * Pairs a Status with a MainPanel; refreshPanel ignores its argument and asks that panel to
 * refresh on return.
 */
package unnamed;

import examinations302.Status;

public final class StatusUpdate {
    private final ExamTableUtil.MainPanel panel;
    public final Status status;
    
    public StatusUpdate(ExamTableUtil.MainPanel panel, Status status) {
        this.panel = panel;
        this.status = status;
    }

    public final void refreshPanel(Object unused) {
        panel.refreshOnReturn();
    }
}

package unnamed;

import examinations302.Status;

public final class StatusUpdate {
    private final ExaminationTableRows.ExaminationPanelListener panel;
    public final Status status;
    
    public StatusUpdate(ExaminationTableRows.ExaminationPanelListener panel, Status status) {
        this.panel = panel;
        this.status = status;
    }

    public final void refreshPanel(Object unused) {
        panel.saveChanges();
    }
}

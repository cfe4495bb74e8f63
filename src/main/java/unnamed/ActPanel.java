/*
 * Wraps three act panels and switches between them for each register. The constructor builds all
 * three and adds them to the main frame once. showRegister reads the act type, remembers the
 * chosen panel and lets it fill itself. getPanel and leave then act on that same panel, so both
 * need showRegister to have run first.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;

import javax.swing.JPanel;

/**
 * The final act of a periodic list (Данные › Заключительный акт). It holds the three act panels
 * and shows the one the ACT_TYPE setting (Сервис › Конфигурация) picks: "standart_old" gives
 * ConclusionActPanel2 (act_real.udx), "alt_1" and "alt_2" give ClosingActPanel (act_oren*.udx with
 * the extra tables), and "standart_excel" or anything else gives ConclusionActPanel (.xls). The
 * numeric values "0", "1", "2" are the older stored form and are read the way ExamConfigDialog
 * reads them.
 */
public final class ActPanel {

    private final ConclusionActPanel excelActPanel;
    private final ClosingActPanel alternativeActPanel;
    private final ConclusionActPanel2 oldActPanel;
    /** The panel shown last; null until showRegister runs. */
    private ExamTableUtil.RegisterPanel currentPanel;

    /**
     * The panels go into the frame's content area with the other views; hideAllPanels hides them
     * until one is shown.
     */
    public ActPanel(ExamMainFrame frame) {
        excelActPanel = new ConclusionActPanel(frame);
        alternativeActPanel = new ClosingActPanel(frame);
        oldActPanel = new ConclusionActPanel2(frame);
        frame.addContentPanel(excelActPanel);
        frame.addContentPanel(alternativeActPanel);
        frame.addContentPanel(oldActPanel);
    }

    /**
     * The type is read on every call, so a change in the configuration applies the next time the
     * act is opened. fillFromRegistration restores the saved fields and shows the panel itself.
     */
    public void showRegister(RegisterExaminations register) {
        // The default "standart_excel" applies when the key has no stored value, and it selects
        // the Excel panel.
        String actType = ExaminationDao.getAnyDataTextOrDefault("ACT_TYPE", "standart_excel");
        // For example, a stored "1" or "alt_2" selects alternativeActPanel, "0" selects
        // oldActPanel, and an unknown text such as "x" falls through to excelActPanel.
        if (actType.equals("0") || actType.equals("standart_old")) {
            currentPanel = oldActPanel;
        } else if (actType.equals("1") || actType.equals("alt_1") || actType.equals("2") || actType.equals("alt_2")) {
            currentPanel = alternativeActPanel;
        } else {
            currentPanel = excelActPanel;
        }
        currentPanel.fillFromRegistration(register);
    }

    /**
     * The toolbar buttons print the open examination; the act panels have their own print and
     * export buttons, so the toolbar is hidden.
     */
    public boolean isToolbarVisible() {
        return false;
    }

    public JPanel getPanel() {
        // The cast relies on every RegisterPanel shown here being a JPanel. Before showRegister
        // runs, this returns null.
        return (JPanel) currentPanel;
    }

    /**
     * saveResult saves the panel's fields with the list (see the act panels), so nothing typed
     * is lost when the user leaves the act.
     */
    public void leave() {
        // A NullPointerException is thrown if this is called before showRegister, because
        // currentPanel is still null at that point.
        currentPanel.saveResult();
    }
}

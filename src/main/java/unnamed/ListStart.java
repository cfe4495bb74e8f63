/*
 * Runs the shared start-up preparation with the folder name listExam302 and stops if it reports
 * failure; otherwise the windows are built on the Swing event thread.
 */
package unnamed;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Start of the contingent-lists program: the same preparation as the examinations program, then
 * the splash screen, MainController and its window with the worker list in place.
 */
public final class ListStart {

    private ListStart() {
    }

    public static void main(String[] args) throws Exception {
        if (!ExamStart.prepare(File.separator + "listExam302")) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            ParentFrame splash = new ParentFrame();
            splash.setVisible(true);
            MainController controller = new MainController(splash);
            // Runs before the main window is shown, while the splash screen is still up.
            controller.new ActionHandler().action(41);
            splash.setVisible(false);
            controller.window.setVisible(true);
        });
    }
}

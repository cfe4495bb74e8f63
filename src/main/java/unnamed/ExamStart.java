/*
 * Entry point: it runs prepare on the main thread and, only if that succeeds, builds the splash
 * screen and MainController2 on the Swing event thread. prepare takes its steps in a fixed order:
 * options location, file migration, default options file, database creation, the single-instance
 * check, upgrade, factor tables, settings, and for a fresh database the first admin login.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import examinations302.utilities.CurrentClient;

/**
 * Start of the examinations program: prepares the settings and the database, then shows the
 * splash screen and hands over to MainController2.
 */
public final class ExamStart {

    private ExamStart() {
    }

    public static void main(String[] args) throws Exception {
        // prepare returns false when another instance is running; main then exits without showing
        // any window.
        if (!prepare(File.separator + "Examination29")) {
            return;
        }
        // Swing components are created on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            SplashFrame splash = new SplashFrame();
            splash.setVisible(true);
            new MainController2(splash).start();
        });
    }

    /**
     * Settings, database migration and creation, the single-instance lock, the upgrade and the
     * check of the factor link tables. A database created here asks for the password at the
     * next logins (admin/admin at first). Returns false when another instance is running.
     */
    static boolean prepare(String userDir) throws Exception {
        // This must come first, because the migration and the options check below use
        // OptionsManager.getOptionsFileName().
        OptionsManager.initialize(userDir);
        ExamTableUtil migration = new ExamTableUtil(OptionsManager.getOptionsFileName());
        migration.renameOptionsFile();
        migration.migrateExamDbFile();
        File options = new File(System.getProperty("user.dir"), OptionsManager.getOptionsFileName());
        // A missing options file in the working folder is replaced by the default packaged as
        // /options.dat.
        if (!options.exists()) {
            try (InputStream in = ExamStart.class.getResourceAsStream("/options.dat")) {
                Files.copy(in, options.toPath());
            }
        }
        boolean created = DatabaseCreator.createIfMissing();
        if (ExaminationDao.isAnotherInstanceRunning()) {
            return false;
        }
        DatabaseUpgrader upgrader = new DatabaseUpgrader();
        if (upgrader.isUpdateRequired()) {
            upgrader.upgrade();
        }
        // When both factor link tables have data the connection is simply closed; otherwise
        // seedAndClose fills them.
        FactorDatabase factors = new FactorDatabase(null);
        if (!factors.hasFactorSpecs() || !factors.hasFactorExams()) {
            factors.seedAndClose();
        } else {
            factors.connection.close();
        }
        ExaminationDao.loadSettings();
        if (created) {
            CurrentClient client = CurrentClient.getInstance();
            client.getClient(); // makes the admin, admin/admin
            client.setLoginStatus(CurrentClient.LOGIN_PASS);
            CurrentClient.saveCurrent();
        }
        return true;
    }
}

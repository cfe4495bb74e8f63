/*
 * Prepares one temporary working folder per test JVM and gives direct SQL access to the database
 * in it. prepare runs the program's own start once, with user.dir and Derby's system home pointed
 * at the folder; later calls only return the same folder. sql opens its own connection on each
 * call, and prepare must have run first so that the relative database name resolves inside that
 * folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import examinations302.utilities.CurrentClient;

/**
 * The working folder of a test JVM: a temporary folder that holds the database and the program
 * settings file, prepared by the program's own start (ExamStart.prepare).
 */
final class TestHome {

    private static File dir;
    /** The login status the first start left; the tests then start without a login. */
    static Integer firstLoginStatus;

    private TestHome() {
    }

    /**
     * Synchronized together with the null check, so concurrent callers share one folder and the
     * program's start runs only once.
     */
    static synchronized File prepare() throws Exception {
        if (dir == null) {
            dir = Files.createTempDirectory("exam302").toFile();
            System.setProperty("user.dir", dir.getPath());
            System.setProperty("derby.system.home", dir.getPath());
            assertTrue(ExamStart.prepare(File.separator + dir.getName()));
            // Read before the next line overwrites it with LOGIN_WITHOUT_PASS.
            firstLoginStatus = CurrentClient.getInstance().getLoginStatus();
            CurrentClient.getInstance().setLoginStatus(CurrentClient.LOGIN_WITHOUT_PASS);
            // the job tests bring a small catalogue of their own; the shipped codes and names step aside
            sql("UPDATE FACTORS SET FACTOR_ID = NULL", "UPDATE EXAMINATIONS SET EXAMINATION = NULL");
        }
        return dir;
    }

    /** Runs the updates on the test database directly, beside the program's own session. */
    static void sql(String... updates) {
        // Each call opens and closes a fresh connection; a SQLException stops the remaining
        // updates and is rethrown as IllegalStateException.
        try (Connection c = DriverManager.getConnection("jdbc:derby:ExamDB_29", "examuser", "");
                Statement s = c.createStatement()) {
            for (String update : updates) {
                s.executeUpdate(update);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}

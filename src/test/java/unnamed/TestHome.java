package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

/**
 * The working folder of a test JVM: a temporary folder that holds the database and the program
 * settings file, prepared by the program's own start (ExamStart.prepare).
 */
final class TestHome {

    private static File dir;

    private TestHome() {
    }

    static synchronized File prepare() throws Exception {
        if (dir == null) {
            dir = Files.createTempDirectory("exam302").toFile();
            System.setProperty("user.dir", dir.getPath());
            System.setProperty("derby.system.home", dir.getPath());
            assertTrue(ExamStart.prepare(File.separator + dir.getName()));
        }
        return dir;
    }
}

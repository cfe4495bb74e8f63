/*
 * Builds a fresh embedded Derby database over plain JDBC before the rest of the program opens it.
 * createIfMissing returns early in server mode and also when a connection warning shows the
 * database already exists. Otherwise it runs the schema script, the seed script and the version
 * stamp in one transaction, closes that connection, and only then hands over to FactorDatabase and
 * PrintBlankLoader. runScript reads a classpath resource as UTF-8 and executes it statement by
 * statement through the shared Statement.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Creates the embedded database ExamDB_29 (in derby.system.home, else the working folder) when
 * none exists: the schema of /db/schema.sql, the catalogues of /db/seed.sql and
 * FactorDatabase.seedAndClose, and the version stamp DB_VERSION, so that DatabaseUpgrader finds
 * nothing to redo. Uses JDBC until the database exists, so it runs before anything opens Hibernate;
 * then the print blanks are loaded as DatabaseUpgrader's 2.0.25 step loads them.
 */
public final class DatabaseCreator {

    /** The version DatabaseUpgrader brings a database to. */
    private static final String DB_VERSION = "2.0.95";

    private DatabaseCreator() {
    }

    /**
     * Returns true when the database was created here, false when it already existed or the
     * program uses the database server (the server's database, as DatabaseUpgrader reaches it).
     */
    public static boolean createIfMissing() throws SQLException, IOException {
        // In server mode the database lives on the server, so nothing is created locally.
        if (new LicenseChecker().isAvailable()) {
            return false;
        }
        try (Connection connection = DriverManager.getConnection("jdbc:derby:ExamDB_29;create=true", "examuser", "")) {
            // Derby warns with 01J01 when create=true finds an existing database.
            for (SQLWarning w = connection.getWarnings(); w != null; w = w.getNextWarning()) {
                if ("01J01".equals(w.getSQLState())) {
                    return false;
                }
            }
            // The scripts and the stamp commit together; an exception before commit() skips the
            // commit.
            connection.setAutoCommit(false);
            try (Statement statement = connection.createStatement()) {
                runScript(statement, "/db/schema.sql");
                runScript(statement, "/db/seed.sql");
            }
            try (PreparedStatement stamp = connection.prepareStatement(
                    "INSERT INTO ANY_DATA (ID, KEY_VALUE, VALUE_TEXT) VALUES (1, ?, ?)")) {
                stamp.setString(1, "DB_VERSION");
                stamp.setString(2, DB_VERSION);
                stamp.executeUpdate();
            }
            connection.commit();
        }
        // Runs after the try block has closed the JDBC connection, so that connection is no longer
        // open while the factor catalogues and print blanks are loaded.
        new FactorDatabase(null).seedAndClose();
        new PrintBlankLoader().loadPrintBlanks();
        return true;
    }

    /** Runs the statements of a script: each ends with ";" at the end of a line; "--" lines are comments. */
    private static void runScript(Statement statement, String resource) throws SQLException, IOException {
        String script;
        try (InputStream in = DatabaseCreator.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("Нет ресурса " + resource);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            script = bytes.toString(StandardCharsets.UTF_8);
        }
        // Lines starting with "--" are blanked first. The text is then split at each ";" that ends
        // a line, so "CREATE TABLE A (X INT);\nINSERT INTO A VALUES (1);" gives two statements,
        // while a ";" inside a line stays in its statement.
        for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*(\\n|$)")) {
            // Blank pieces, such as the remainder after the last ";" or a stripped comment line,
            // are skipped.
            if (!sql.trim().isEmpty()) {
                statement.execute(sql.trim());
            }
        }
    }
}

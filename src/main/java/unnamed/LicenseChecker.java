/*
 * Holds one Properties object built from fixed Derby client settings and then overlaid with
 * whatever the settings file stores. The file therefore decides the server address and may
 * override any default. isConfigured and isAvailable test that object, the latter together with
 * the program option USE_SERVER. getProperties hands the object out for editing, and saveSettings
 * writes all of it back. The static members read and write the schema version through
 * ExaminationDao.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Licence state of this copy, and the settings for a database server (a Derby network server
 * reached at the address the configuration dialogs store). The server settings are a complete
 * set of Hibernate properties in hibernate-server.properties in the working folder. The
 * constructor and the settings members read files only; they run while Hibernate starts.
 */
public class LicenseChecker {

    private static final String SETTINGS_FILE = "hibernate-server.properties";
    private static final String URL_KEY = "hibernate.connection.url";

    private final Properties properties = new Properties();

    public LicenseChecker() {
        properties.setProperty("hibernate.connection.driver_class", "org.apache.derby.jdbc.ClientDriver");
        properties.setProperty("hibernate.connection.username", "examuser");
        // The network client refuses an empty password; the server runs without authentication.
        properties.setProperty("hibernate.connection.password", "examuser");
        properties.setProperty("hibernate.dialect", "examinations302.utilities.ExamDerbyDialect");
        properties.setProperty("hibernate.id.new_generator_mappings", "false");
        properties.setProperty("hibernate.current_session_context_class", "thread");
        // Defaults are set first so that load() replaces any key the file also has. With no file,
        // the connection URL stays unset and isConfigured returns false.
        File file = getSettingsFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException ex) {
                Logger.getLogger(LicenseChecker.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Licence check. This copy holds no licence data, so it is not licensed.
     */
    public boolean isLicensed() {
        return false;
    }

    /**
     * Licence check of the network edition: false for the same reason as isLicensed.
     */
    public boolean isNetworkVersion() {
        return false;
    }

    /**
     * True when the program is set to use the database server (USE_SERVER=TRUE) and a server
     * address is stored.
     */
    public boolean isAvailable() {
        OptionsManager optm = OptionsManager.getInstance();
        // USE_SERVER is parsed ignoring case, so TRUE and true both count, and a missing key means
        // FALSE. Without an OptionsManager the answer is false.
        return optm != null && isConfigured()
                && Boolean.parseBoolean(optm.getProgrammProperties().getProperty("USE_SERVER", "FALSE"));
    }

    /**
     * True when a server address is stored, whichever database is in use.
     */
    public boolean isConfigured() {
        String url = properties.getProperty(URL_KEY);
        // A URL made only of spaces counts as no address.
        return url != null && !url.trim().isEmpty();
    }

    /**
     * The live settings: changes are written by saveSettings.
     */
    public Properties getProperties() {
        return properties;
    }

    public void saveSettings() {
        // Overwrites the whole file with every property held, defaults included.
        try (OutputStream out = new FileOutputStream(getSettingsFile())) {
            properties.store(out, "Database server");
        } catch (IOException ex) {
            Logger.getLogger(LicenseChecker.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static File getSettingsFile() {
        // Resolved against the folder the program was started in, each time it is called.
        return new File(System.getProperty("user.dir"), SETTINGS_FILE);
    }

    /**
     * The schema version stamped in the database (ANY_DATA key DB_VERSION), or null when none is.
     */
    public static String readDbVersion() {
        return ExaminationDao.getAnyDataTextOrDefault("DB_VERSION", null);
    }

    public static void writeDbVersion(String version) {
        ExaminationDao.setAnyDataValue("DB_VERSION", version);
    }
}

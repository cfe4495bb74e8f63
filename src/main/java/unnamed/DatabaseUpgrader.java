/*
 * Brings an existing exam database and the program settings up to schema level 2.0.95. The
 * constructor opens one JDBC connection that the table, column and SQL helpers share. It uses
 * embedded Derby by default, or the Hibernate URL and driver from LicenseChecker's properties when
 * those are available. upgrade() runs in a fixed order: adjust a Hibernate session setting, apply
 * each migration whose threshold the stored database version is below, close the connection, then
 * record 2.0.95 as UPDATE_KEY in the program properties. Versions are compared as numbers built by
 * splitVersion and isVersionOlder.
 */
package unnamed;

import examinations302.entities.Factor;
import examinations302.entities.FactorStudy;
import examinations302.entities.PhraseTemplate;
import examinations302.entities.Study;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.medsoftpro.util.SUtil;

public class DatabaseUpgrader {
    
    /**
     * These defaults apply only when LicenseChecker reports no settings; otherwise the constructor
     * replaces both.
     */
    private String driverClass = "org.apache.derby.jdbc.EmbeddedDriver";
    private String url = "jdbc:derby:ExamDB_29";
    /**
     * Every helper below uses this connection; it stays null if loading the driver or connecting
     * fails, because both exceptions are only logged.
     */
    private Connection connection = null;

    public DatabaseUpgrader() {
        try {
            LicenseChecker sp;
            if ((sp = new LicenseChecker()).isAvailable()) {
                this.url = sp.getProperties().getProperty("hibernate.connection.url");
                this.driverClass = sp.getProperties().getProperty("hibernate.connection.driver_class");
            }
            // The driver class is loaded before DriverManager is asked for the connection.
            Class.forName(driverClass);
            this.connection = DriverManager.getConnection(url, "examuser", "<DB_PASSWORD>");
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseUpgrader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(DatabaseUpgrader.class.getName()).log(Level.SEVERE, null, ex);
        }    
    }
    
    /**
     * Looks the table up through JDBC metadata in the EXAMUSER schema. The name is matched as a
     * JDBC pattern, so it must be given in the upper case Derby uses for unquoted identifiers. A
     * metadata error counts as not found.
     */
    private boolean tableExists(String tableName) {
        try {
            if (!connection.getMetaData().getTables(
                    null, "EXAMUSER", tableName, new String[] {"TABLE"}).next()) return false;
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseUpgrader.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }
    
    /**
     * Failures are logged and swallowed, so a failed statement does not stop the migration steps
     * that follow it.
     */
    private void executeSql(String sql) {
        try {
            connection.createStatement().execute(sql);
        } catch(SQLException ex) {
            Logger.getLogger(DatabaseUpgrader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void closeConnection() {
        try {
            connection.close();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseUpgrader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns false when UPDATE_KEY is missing, when no database version can be read, or when
     * either one is below 2.0.95. It returns true only when both are at least 2.0.95; a database
     * at 2.0.74, for example, gives false at the first comparison.
     */
    public final boolean isUpdateRequired() {
        OptionsManager optm;
        Properties props = (optm = OptionsManager.getInstance()).getProgrammProperties();
        String vers;
        if ((vers = props.getProperty("UPDATE_KEY")) == null) return false;
        new LicenseChecker();
        String versDb;
        if ((versDb = LicenseChecker.readDbVersion()) == null) return false;
        if (isVersionOlder(versDb, "2.0.95")) return false;
        if (isVersionOlder(vers, "2.0.95")) return false;
        return true;
    }
    
    /**
     * Order matters here: configureHibernate reads UPDATE_KEY before markVersionUpdated overwrites
     * it, and the connection is closed only after every migration has used it.
     */
    public final void upgrade() {
        configureHibernate();
        applyMigrations();
        closeConnection();
        markVersionUpdated();
    }
    
    private void configureHibernate() {
        OptionsManager optm;
        Properties props = (optm = OptionsManager.getInstance()).getProgrammProperties();
        LicenseChecker sp;
        String vers = props.getProperty("UPDATE_KEY");
        // This runs when the settings carry no version or one below 2.0.92. Once upgrade() has
        // written 2.0.95, later runs skip it.
        if ((vers == null) || isVersionOlder(vers, "2.0.92")) {
            if ((sp = new LicenseChecker()).isAvailable()) {
                sp.getProperties().setProperty("hibernate.current_session_context_class",
                        "org.hibernate.context.internal.ThreadLocalSessionContext");
                // Persists the changed Hibernate property through LicenseChecker.
                sp.saveSettings();
            }
        }
    }
    
    /**
     * A step runs when the stored database version is below its threshold, and every step runs
     * when no version is stored. Version 2.0.95 is written at the end whatever happened inside,
     * because executeSql only logs SQL errors.
     */
    private void applyMigrations() {
        new LicenseChecker();
        String versDb;
        if (((versDb = LicenseChecker.readDbVersion()) == null) 
                || isVersionOlder(versDb, "2.0.09")) {
            addIncludePrintColumn();
            new InspectionUpdater().seedSpecialists();
        }
        if ((versDb == null) || isVersionOlder(versDb, "2.0.10")) {
            removeRefractometryFactorStudy();
        }
        if ((versDb == null) || isVersionOlder(versDb, "2.0.11")) {
            new FactorStudyResetter().resetAllFactors();
        }
        if ((versDb == null) || isVersionOlder(versDb, "2.0.12")) {
            addNotIncludesPaymentColumn();
        }
        if ((versDb == null) || isVersionOlder(versDb, "2.0.15")) {
            addPriceListColumns();
        }
        if ((versDb == null) || isVersionOlder(versDb, "2.0.17")) {
            addInspectionPriceList();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.23")) {
            addNoteColumn();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.24")) {
            updateBlankTitleAndPrint();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.25")) {
            // For a database below 2.0.25, the print blanks are loaded here and again at the
            // 2.0.33 and 2.0.35 steps.
            new PrintBlankLoader().loadPrintBlanks();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.26")) {
            widenResultValue();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.33")) {
            new PrintBlankLoader().loadPrintBlanks();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.35")) {
            new PrintBlankLoader().loadPrintBlanks();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.40")) {
            widenCompanyName();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.44")) {
            addCompanyShortName();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.55")) {
            addStartedExamColumn();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.68")) {
            new ExaminationUtils();
            ExaminationUtils.addMkbCodes();
        }
        
        if ((versDb == null) || isVersionOlder(versDb, "2.0.74")) {
            addPhraseTemplates();
        }

        LicenseChecker.writeDbVersion("2.0.95");
    }
    
    /**
     * The table is created only when missing; the four fixed phrases are then saved through the
     * DAO with table id 0.
     */
    private void addPhraseTemplates() {
        if (!tableExists("PHRASE_TEMPLATE")) {
            String sql = "CREATE TABLE EXAMUSER.PHRASE_TEMPLATE (ID INTEGER NOT NULL, "
                    + "TABLE_ID INTEGER, PHRASE_NAME VARCHAR(200), PRIMARY KEY (ID))";
            executeSql(sql);
        }
        addPhraseTemplate(0, "диспансерное наблюдение и лечение по месту жительства");
        addPhraseTemplate(0, "соблюдение диеты");
        addPhraseTemplate(0, "оздоровление в профилактории");
        addPhraseTemplate(0, "явка на ВК с дообследованием");
    }
    
    private static void addPhraseTemplate(int tableId, String phraseName) {
        PhraseTemplate t; (t = new PhraseTemplate()).setTableId(0);
        t.setPhraseName(phraseName);
        ExaminationDao.saveOrUpdateEntity(t);
    }
    
    private void addStartedExamColumn() {
        String tablename = "INSPECTION";
        if (tableExists(tablename)) {
            // addColumn skips the ALTER when the column is already present, so running this step
            // again changes nothing.
            addColumn(tablename, "STARTED_EXAM", "SMALLINT");
        }
    }
    
    private void addCompanyShortName() {
        String tablename = "COMPANY";
        if (tableExists(tablename)) {
            addColumn(tablename, "COMPANY_SHORT_NAME", "VARCHAR(200)");
        }
    }
    
    /**
     * Changes the column type in place; a failure such as a missing table is only logged.
     */
    private void widenCompanyName() {
        String sql = "ALTER TABLE EXAMUSER.LIST_FOR_INSPECTION ALTER COLUMN COMPANY_NAME set "
                    + "data type VARCHAR(400)";
        executeSql(sql);
    }
    
    private void widenResultValue() {
        String sql = "ALTER TABLE EXAMUSER.PERSON_STUDY ALTER COLUMN RESULT_VALUE set "
                    + "data type VARCHAR(500)";
        executeSql(sql);
        // COMPANY.COMPANY_NAME is widened here, separately from the LIST_FOR_INSPECTION column
        // handled in widenCompanyName.
        sql = "ALTER TABLE EXAMUSER.COMPANY ALTER COLUMN COMPANY_NAME set "
                    + "data type VARCHAR(400)";
        executeSql(sql);
    }
    
    private void addIncludePrintColumn() {
        String tablename = "EXAMINATIONS";
        if (tableExists(tablename)) {
            addColumn(tablename, "INCLUDE_PRINT", "SMALLINT");
        }
    }
    
    private void updateBlankTitleAndPrint() {
        String sql = "ALTER TABLE EXAMUSER.PRINT_BLANK ALTER COLUMN BLANK_TITLE set "
                    + "data type VARCHAR(150)";
        executeSql(sql);
        String tablename = "EXAMINATIONS";
        // This is the same guarded add as the 2.0.09 step; if that step already created
        // INCLUDE_PRINT, addColumn does nothing.
        if (tableExists(tablename)) {
            addColumn(tablename, "INCLUDE_PRINT", "SMALLINT");
        }
        // mark all existing studies for printing
        for (Study study : ExaminationDao.listStudiesSorted()) {
            (study = study).setIncludePrint(Boolean.TRUE);
            ExaminationDao.saveOrUpdateEntity(study);
        }
    }

    private void addNoteColumn() {
        String tablename = "PERSON_SPEC";
        if (tableExists(tablename))
            addColumn(tablename, "NOTE", "LONG VARCHAR");
    }
    
    private void addPriceListColumns() {
        String tablename = "LIST_FOR_INSPECTION";
        if (tableExists(tablename))
            addColumn(tablename, "PRICE_LIST", "LONG VARCHAR");
        tablename = "COMPANY";
        if (tableExists(tablename))
            addColumn(tablename, "PRICE_LIST", "LONG VARCHAR");
    }
    
    private void addInspectionPriceList() {
        String tablename = "INSPECTION";
        if (tableExists(tablename)) {
            addColumn(tablename, "PRICE_LIST", "LONG VARCHAR");
            addColumn(tablename, "SELECTED_PRICE_LIST", "INTEGER");
        }
    }
    
    private void addNotIncludesPaymentColumn() {
        String tablename = "LIST_FOR_INSPECTION";
        if (tableExists(tablename)) {
            addColumn(tablename, "NOT_INCLUDES_PAYMENT_EXAM", "LONG VARCHAR");
        }
    }    
    
    /**
     * Takes the factor with id 4.1 and keeps the last of its studies whose study name equals the
     * given text. That study is removed after the loop, because removing inside a for-each over a
     * standard collection throws ConcurrentModificationException. The factor is saved even when no
     * match was found.
     */
    private static void removeRefractometryFactorStudy() {
        Factor factor = ExaminationDao.findFactorByFactorId("4.1");
        FactorStudy factorStudy = null;
        for (FactorStudy study : factor.getStudies()) {
            FactorStudy fs;
            if ((fs = study).getStudy().getStudy().equals("рефрактометрия"))
                factorStudy = fs;
        }
        if (factorStudy != null)
            factor.getStudies().remove(factorStudy);
        ExaminationDao.saveOrUpdateEntity(factor);
    }
    
    /**
     * Writing the properties back means isUpdateRequired and configureHibernate see the new value
     * on the next run.
     */
    private static void markVersionUpdated() {
        OptionsManager optm;
        Properties props = (optm = OptionsManager.getInstance()).getProgrammProperties();
        props.put("UPDATE_KEY", "2.0.95");
        optm.updateProgrammProperties();
    }
    
    // true when newVersion is lower than oldVersion, or when either cannot be parsed
    private boolean isVersionOlder(String newVersion, String oldVersion) {
        // Each version becomes one number by joining its three parts. For example, 2.0.9 gives 2,
        // 0 and 90, so 2090, and 2.0.95 gives 2095, so isVersionOlder("2.0.9", "2.0.95") is true.
        // Likewise 2.0.10 (2010) is not older than 2.0.09 (2009).
        String[] nvArr = splitVersion(newVersion);
        String[] vArr = splitVersion(oldVersion);
        String nv = nvArr[0] + nvArr[1] + nvArr[2];
        String v;
        // Either side failing the numeric check counts as older, which makes a migration step run.
        if (SUtil.isPositiveInteger(v = vArr[0] + vArr[1] + vArr[2]) && 
                SUtil.isPositiveInteger(nv)) {
            if (Integer.parseInt(nv) < Integer.parseInt(v)) return true;
        } else return true;
        return false;
    }
    
    // splits "x.y.z" into parts, padding a single-digit last part to two digits
    private static String[] splitVersion(String vers) {
        String[] res = new String[3];
        // Exactly three dot-separated parts are read. With fewer, nextToken throws
        // NoSuchElementException; any extra parts are ignored.
        StringTokenizer tok = new StringTokenizer(vers);
        res[0] = tok.nextToken(".");
        res[1] = tok.nextToken(".");
        res[2] = tok.nextToken(".");
        if (res[2].length() == 1) res[2] = res[2] + "0";
        return res;
    }
    
    /**
     * Uses the same metadata lookup as tableExists, narrowed to one column name. An error counts
     * as absent, and in that case addColumn still attempts the ALTER.
     */
    private boolean columnExists(String tableName, String field) {
        try {
            if (!connection.getMetaData().getColumns(
                    null, "EXAMUSER", tableName, field).next()) return false;
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseUpgrader.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }
    
    private void addColumn(String tableName, String newField, String type) {
        if (!columnExists(tableName, newField)) {
            // Builds, for example, ALTER TABLE EXAMUSER.INSPECTION ADD STARTED_EXAM SMALLINT.
            String sql = MessageFormat.format(
                    "ALTER TABLE {0}.{1} ADD {2} {3}", 
                    "EXAMUSER", tableName, newField, type);
            executeSql(sql);
        }
    }
}

/*
 * Copies records from an embedded Derby database into the current Hibernate-backed store. The
 * constructor opens one JDBC connection, and every later query shares it; countRows and
 * selectByField are helpers over that connection, and readPerson turns one legacy person row into
 * a Person. The inner ImportWorker runs the copy on a SwingWorker background thread in a fixed
 * order of stages (locations, clients, specialists, studies, key/value data, companies, persons)
 * and shows a running count in a ProgressDialog parented to the dialog passed to the constructor.
 * Most stages create an entity only when a lookup finds none, while the specialist and study
 * stages only update entities that already exist.
 */
package unnamed;

import examinations302.entities.AnyData;
import examinations302.entities.Client;
import examinations302.entities.Company;
import examinations302.entities.Location;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.utilities.HibernateUtil;

import java.awt.Dialog;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ru.medsoftpro.util.SUtil;

public class LegacyDataImporter {
    /**
     * Loaded by name in the constructor so the embedded Derby driver is registered with
     * DriverManager before the connection is opened.
     */
    private String driverClass = "org.apache.derby.jdbc.EmbeddedDriver";
    /**
     * Joined with the database path given to the constructor, so a path of C:/db/old gives the URL
     * jdbc:derby:C:/db/old.
     */
    private String urlPrefix = "jdbc:derby:";
    /**
     * Shared by every query in this class and in ImportWorker; it stays null if the constructor
     * could not connect.
     */
    Connection connection = null;
    /**
     * Parent window for the progress dialog and for every message box shown when the import ends.
     */
    private Dialog dialog;

    public LegacyDataImporter(Dialog dialog, String pathDB) {
        this.dialog = dialog;
        try {
            // If the driver class or the connection fails, the error is only logged and the object
            // is still built, with connection left null.
            Class.forName(driverClass);
            connection = DriverManager.getConnection(urlPrefix + pathDB, "legacy_user", "DB_PASSWORD_PLACEHOLDER");
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Counts a table's rows by moving a scrollable cursor to the last row and reading that row's
     * number; an empty table gives 0, and any SQLException gives -1.
     */
    public final int countRows(String tableName) {
        try {
            // A scroll-insensitive cursor is required here, because last() is not allowed on the
            // default forward-only result set.
            Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            StringBuilder q = new StringBuilder("SELECT *  FROM ");
            q.append(tableName);
            ResultSet rs = statement.executeQuery(q.toString());
            // For a table of 42 rows the cursor stops on row 42, so getRow returns 42; when there
            // are no rows, last() finds no row and getRow returns 0.
            rs.last();
            return rs.getRow();
        } catch (SQLException ex) {
            Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
            return -1;
        }
    }

    /**
     * Returns null for a row with no SURNAME, and also when a column read fails. Otherwise it
     * returns either the Person the DAO lookup finds for the same surname, name and birth date,
     * unchanged, or a new unsaved Person filled from the row. The caller saves whichever is
     * returned.
     */
    private static Person readPerson(ResultSet rs) {
        try {
            if (rs.getString("SURNAME") == null) {
                return null;
            }
            Person person;
            String surname = rs.getString("SURNAME").trim();
            // A null NAME becomes an empty string, so the lookup and any new Person both use ""
            // rather than null.
            String name = rs.getString("NAME") == null ? "" : rs.getString("NAME").trim();
            Date dateBirth = rs.getDate("DATE_BIRTH");
            person = ExaminationDao.findPersonByNameAndBirth(surname, name, dateBirth);
            // Only a row with no matching person copies its remaining columns; an existing person
            // keeps its current values.
            if (person == null) {
                person = new Person();
                person.setSurname(surname);
                person.setName(name);
                person.setDateBirth(dateBirth);
                person.setPatronymic(rs.getString("PATRONYMIC") == null ? null : rs.getString("PATRONYMIC").trim());
                // getInt returns 0 when SEX is SQL NULL, so such rows get sex 0.
                int sex = rs.getInt("SEX");
                person.setSex(sex);
                person.setRegion(rs.getString("REGION"));
                person.setDistrict(rs.getString("DISTRICT"));
                person.setVillage(rs.getString("VILLAGE"));
                person.setStreet(rs.getString("STREET"));
                person.setHouse(rs.getString("HOUSE"));
                person.setFlat(rs.getString("FLAT"));
                person.setPassportSer(rs.getString("PASSPORT_SER"));
                person.setPassportNum(rs.getString("PASSPORT_NUM"));
                person.setPasportDateGive(rs.getDate("PASSPORT_DATE_GIVE"));
                person.setPassportIssued(rs.getString("PASSPORT_ISSUED"));
                person.setPolis(rs.getString("POLIS"));
                person.setPhone(rs.getString("PHONE"));
            }
            return person;
        } catch (SQLException ex) {
            Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Runs SELECT * FROM table WHERE field=id over the shared connection and returns the open
     * result set, or null if the query fails.
     */
    private ResultSet selectByField(String table, String field, int id) {
        ResultSet rs = null;
        try {
            StringBuilder q = new StringBuilder("SELECT * FROM ");
            q.append(table).append(" WHERE ");
            // The id is written into the query text as a number, so LOCATIONS, ID and 7 give
            // SELECT * FROM LOCATIONS WHERE ID=7.
            q.append(field).append("=").append(Integer.toString(id));
            rs = connection.createStatement().executeQuery(q.toString());
        } catch (SQLException ex) {
            Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return rs;
    }

    /**
     * Runs the import on a background thread and passes progress counts to the event thread. Only
     * the location, client, key/value and person stages advance the count; specialists, studies
     * and companies do not.
     */
    final class ImportWorker extends SwingWorker {
        /**
         * Created and started in the worker's constructor with the maximum count; its cancelled
         * flag is what stops the import.
         */
        final ProgressDialog progress;
        /**
         * Number of rows reported so far across all reporting stages; it is never reset between
         * stages.
         */
        private int processed;
        
        /**
         * The progress dialog is built and started here, in whichever thread constructs the
         * worker, before execute is called.
         */
        public ImportWorker(int max) {
            progress = new ProgressDialog(dialog);
            progress.startProgress(max);
        }
        
        /**
         * Returns false once the user has cancelled, and each caller then ends doInBackground by
         * returning null. Otherwise it publishes the count before incrementing it, so the first
         * row reports 0 and the fifth reports 4.
         */
        private boolean reportProgress() {
            if (progress.cancelled) {
                return false;
            }
            publish(processed);
            processed++;
            return true;
        }

        /**
         * Runs on the event thread with every value published since the last call; SwingWorker may
         * merge several publish calls into one chunk list, so each value is applied in order and
         * the last one shown is the newest.
         */
        @Override
        protected final void process(List chunks) {
            for (int val : (List<Integer>) chunks) {
                progress.setProgress(val);
            }
        }
        
        /**
         * Cancelling goes through the dialog's flag rather than SwingWorker.cancel, so get()
         * returns normally after a cancel. A failure inside doInBackground arrives here as an
         * ExecutionException, and the user is shown an error message instead.
         */
        @Override
        protected final void done() {
            try {
                get();
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
                // The progress dialog is closed before the error message appears, and the early
                // return keeps the success message from following it.
                progress.dispose();
                SUtil.Msgbox(dialog,"Ошибка при переносе данных");
                return;
            } catch (InterruptedException e) {
                e.getCause().printStackTrace();
            }
            // Reached after normal completion and after a cancel, because a cancelled import also
            // returns null from doInBackground.
            progress.dispose();
            if (progress.cancelled) {
                SUtil.Msgbox(dialog,"Операция прервана пользователем");
                return;
            }
            SUtil.Msgbox(dialog,"Произведен перенос данных");
        }


        /**
         * Each stage sits in its own try block, so an SQLException in one stage is logged and the
         * next stage still runs. Any other exception thrown here, such as a NumberFormatException
         * from a cost column, ends the whole import and reaches done as an ExecutionException.
         */
        @Override
        protected final Object doInBackground() throws Exception {
            try {
                // Locations are copied first because the specialist and study stages find their
                // Location by name and place, and they attach nothing when that lookup returns
                // null.
                String q = "SELECT * FROM LOCATIONS";
                ResultSet rs = connection.createStatement().executeQuery(q);
                while (rs.next()) {
                    String name = rs.getString("LOCATION_NAME");
                    String place = rs.getString("LOCATION_PLACE");
                    Location loc = ExaminationDao.findLocation(name, place);
                    // A location is created only when none with the same name and place exists, so
                    // running the import twice adds no second copy.
                    if (loc == null) {
                        loc = new Location();
                        loc.setLocationName(name);
                        loc.setLocationPlace(place);
                        ExaminationDao.saveOrUpdateEntity(loc);
                    }
                    // The count is advanced after each row is handled, so a cancel takes effect
                    // only after the current row is saved.
                    if (!reportProgress()) {
                        return null;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
            }

            try {
                String q = "SELECT * FROM CLIENT";
                ResultSet rs = connection.createStatement().executeQuery(q);
                while (rs.next()) {
                    // Rows whose surname is exactly admin are skipped and do not advance the
                    // progress count.
                    if (rs.getString("SURNAME").equals("admin")) {
                        continue;
                    }
                    // The legacy CLIENT_ID is used as the lookup key and is also stored on any new
                    // Client, which lets a later run find the client it created.
                    Integer clientId = rs.getInt("CLIENT_ID");
                    Client doctor = ExaminationDao.findClientByClientId(clientId);
                    // An existing client with this id is left unchanged, including its password
                    // and level.
                    if (doctor == null) {
                        doctor = new Client();
                        doctor.setSurname(rs.getString("SURNAME"));
                        doctor.setName(rs.getString("NAME"));
                        doctor.setPatronymic(rs.getString("PATRONYMIC"));
                        doctor.setPost(rs.getString("POST"));
                        doctor.setClientId(clientId);
                        doctor.setPassword(rs.getString("PASSWORD"));
                        doctor.setLevel(rs.getInt("LEVEL"));
                        ExaminationDao.saveClient(doctor);
                    }
                    if (!reportProgress()) {
                        return null;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
            }


            try {
                String q = "SELECT * FROM SPECIALISTS";
                ResultSet rs = connection.createStatement().executeQuery(q);
                // legacy specialist names mapped to the current ones
                Map<String, String> spec = new HashMap<String, String>();
                spec.put("Профпатолог", "профпатолог");
                spec.put("Окулист", "офтальмолог");
                spec.put("Уролог", "уролог");
                spec.put("Дерматовенеролог", "дерматовенеролог");
                spec.put("Врач по водолазной медицине", "врач по водолазной медицине");
                spec.put("Инфекционист", "инфекционист");
                spec.put("Невролог", "невролог");
                spec.put("Оториноларинголог", "оториноларинголог");
                spec.put("Офтальмолог", "офтальмолог");
                spec.put("Стоматолог", "стоматолог");
                spec.put("Хирург", "хирург");
                spec.put("Терапевт", "терапевт");
                spec.put("Нарколог", "нарколог");
                spec.put("Психиатр", "психиатр");
                spec.put("Акушер-гинеколог", "акушер-гинеколог");
                // A specialist row is used only if its SPEC maps to a current name and a
                // Specialist with that name already exists; the stage never creates specialists.
                while (rs.next()) {
                    if (spec.get(rs.getString("SPEC")) == null) {
                        continue;
                    }
                    // Two legacy names can map to the same current name, so a later row for that
                    // specialist overwrites the cost and location set by an earlier one.
                    Specialist specialist = ExaminationDao.findSpecialistBySpec(spec.get(rs.getString("SPEC")));
                    if (specialist == null) {
                        continue;
                    }
                    // A non-empty cost is parsed as a float, so "350.5" gives 350.5f, and the
                    // specialist is also marked for default inclusion; a null or empty cost leaves
                    // both as they were.
                    String cost = rs.getString("COST");
                    if (cost != null && !cost.isEmpty()) {
                        specialist.setCost(Float.parseFloat(cost));
                        specialist.setDefaultInclude(true);
                    }
                    // LOCATION_TABLE_ID is the legacy location's ID. Its name and place are read
                    // back and used to find the location copied in the first stage.
                    ResultSet rsLocation = selectByField("LOCATIONS", "ID", rs.getInt("LOCATION_TABLE_ID"));
                    // When no legacy location has that ID, the specialist keeps whatever location
                    // it already had.
                    if (rsLocation.next()) {
                        Location loc = ExaminationDao.findLocation(rsLocation.getString("LOCATION_NAME"), rsLocation.getString("LOCATION_PLACE"));
                        specialist.setLocation(loc);
                    }
                    // The specialist is saved even if neither its cost nor its location changed.
                    ExaminationDao.saveOrUpdateEntity(specialist);
                }
            } catch (SQLException ex) {
                Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
            }

            try {
                String q = "SELECT * FROM EXAMINATIONS";
                ResultSet rs = connection.createStatement().executeQuery(q);
                // legacy examination names mapped to the current study names
                Map<String, String> studys = new HashMap<String, String>();
                studys.put("", "");
                studys.put("внутриглазное давление", "измерение внутриглазного давления");
                studys.put("сердечно-сосудистый риск (относительный)",
                        "относительный сердечно-сосудистый риск");
                studys.put("сердечно-сосудистый риск (абсолютный)",
                        "абсолютный сердечно-сосудистый риск");
                studys.put("клинический анализ крови", "общий анализ крови");
                studys.put("клинический анализ мочи", "клинический анализ мочи");
                studys.put("мазок из шейки матки на флору и цитологию",
                        "мазок из шейки матки на флору и цитологию");
                studys.put("аудиометрия", "тональная пороговая аудиометрия");
                studys.put("билирубин", "билирубин крови");
                studys.put("биомикроскопия сред глаза",
                        "биомикроскопия глаза");
                studys.put("ВИЧ (при согласии работника)",
                        "исследование крови на ВИЧ");
                studys.put("глюкоза",
                        "глюкоза крови");
                studys.put("исследование бинокулярного зрения",
                        "определение бинокулярного зрения");
                studys.put("исследование вестибулярного анализатора",
                        "исследование функции вестибулярного аппарата");
                studys.put("исследование вестибулярной функции",
                        "исследование функции вестибулярного аппарата");
                studys.put("исследование крови на сифилис",
                        "исследование крови на сифилис");
                studys.put("исследования на гельминтозы и протозоозы",
                        "исследования на гельминтозы");
                studys.put("исследования на носительство возбудителей кишечных инфекций и серологическое обследование на брюшной тиф при поступлении на работу и в дальнейшем – по эпидпоказаниям",
                        "исследования на носительство возбудителей кишечных инфекций и серологическое обследование на брюшной тиф");
                studys.put("калий", "калий крови");
                studys.put("карбоксигемоглобин",
                        "уровень карбоксигемоглобина в крови");
                studys.put("креатинин крови",
                        "креатинин крови");
                studys.put("мазки на гонорею",
                        "мазки на гонорею");
                studys.put("мазок из зева и носа на наличие патогенного стафилококка при поступлении на работу и в дальнейшем – 1 раз в 6 месяцев",
                        "мазок из зева и носа на наличие патогенного стафилококка");
                studys.put("маммография",
                        "маммография обеих молочных желез в двух проекциях");
                studys.put("метгемоглобин",
                        "метгемоглобин крови");
                studys.put("мочевина",
                        "мочевина крови");
                studys.put("натрий",
                        "натрий крови");
                studys.put("объем аккомодации",
                        "исследование аккомодации");
                studys.put("определение группы крови и резус-фактора (при прохождении предварительного медицинского осмотра)",
                        "определение группы крови и резус-фактора");
                studys.put("острота зрения",
                        "острота зрения");
                studys.put("офтальмоскопия глазного дна",
                        "офтальмоскопия глазного дна");
                studys.put("периметрия",
                        "периметрия");
                studys.put("ПТИ",
                        "протромбиновый индекс крови");
                studys.put("пульсоксиметрия",
                        "пульсоксиметрия");
                studys.put("рентгенографическое исследование околоносовых пазух",
                        "рентгенография околоносовых пазух");
                studys.put("рентгенография грудной клетки в двух проекциях",
                        "рентгенография легких в двух проекциях");
                studys.put("рентгенография длинных трубчатых костей 1 раз в 2 года",
                        "рентгенография длинных трубчатых костей (фтор и его соединения)");
                studys.put("рентгенография длинных трубчатых костей 1 раз в 4 года",
                        "рентгенография длинных трубчатых костей (фтор и его соединения)");
                studys.put("рентгенография длинных трубчатых костей после консультации специалистов",
                        "рентгенография длинных трубчатых костей (фтор и его соединения)");
                studys.put("ретикулоциты",
                        "ретикулоциты крови");
                studys.put("рефрактометрия",
                        "рефрактометрия");
                studys.put("спирометрия",
                        "спирометрия");
                studys.put("УЗИ органов брюшной полости",
                        "УЗИ органов брюшной полости");
                studys.put("УЗИ органов малого таза (простаты)",
                        "УЗИ органов малого таза");
                studys.put("УЗИ щитовидной железы",
                        "УЗИ щитовидной железы");
                studys.put("ФГДС",
                        "эзофагогастродуоденоскопия");
                studys.put("фибриноген",
                        "фибриноген крови");
                studys.put("холестерин",
                        "холестерин крови");
                studys.put("цветоощущение",
                        "исследование цветоощущения по полихроматическим таблицам");
                studys.put("ЩФ",
                        "щелочная фосфатаза крови");
                studys.put("ЭКГ",
                        "электрокардиография в покое");
                studys.put("флюорография легких",
                        "флюорография");
                // Same rules as the specialist stage: rows without a mapped name or without an
                // existing Study are skipped, and no studies are created.
                while (rs.next()) {
                    if (studys.get(rs.getString("EXAMINATION")) == null) {
                        continue;
                    }
                    // Several legacy names map to one study name, for example the three long-bone
                    // X-ray entries, so the last such row read decides that study's cost and
                    // location.
                    Study study = ExaminationDao.findStudyByName(studys.get(rs.getString("EXAMINATION")));
                    if (study == null) {
                        continue;
                    }
                    // A non-empty cost is parsed and marks the study for default inclusion, so a
                    // value that does not parse as a float ends the import.
                    String cost = rs.getString("COST");
                    if (cost != null && !cost.isEmpty()) {
                        study.setCost(Float.parseFloat(cost));
                        study.setDefaultInclude(true);
                    }
                    ResultSet rsLocation = selectByField("LOCATIONS", "ID", rs.getInt("LOCATION_TABLE_ID"));
                    if (rsLocation.next()) {
                        Location loc = ExaminationDao.findLocation(rsLocation.getString("LOCATION_NAME"), rsLocation.getString("LOCATION_PLACE"));
                        study.setLocation(loc);
                    }
                    // Saved once per matched row, whether or not anything on the study changed.
                    ExaminationDao.saveOrUpdateEntity(study);
                }
            } catch (SQLException ex) {
                Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
            }

            try {
                String q = "SELECT * FROM ANY_DATA";
                ResultSet rs = connection.createStatement().executeQuery(q);
                while (rs.next()) {
                    String key = rs.getString("KEY_VALUE");
                    AnyData anyData = ExaminationDao.findAnyData(key);
                    // A missing key is inserted with its legacy text. An existing key takes the
                    // legacy text only when its own text is null or blank, so values already set
                    // in the current store are kept.
                    if (anyData == null) {
                        anyData = new AnyData();
                        anyData.setKeyValue(key);
                        anyData.setValueText(rs.getString("VALUE_TEXT"));
                        ExaminationDao.saveAnyData(anyData);
                    } else if (anyData.getValueText() == null || anyData.getValueText().trim().isEmpty()) {
                        anyData.setValueText(rs.getString("VALUE_TEXT"));
                        ExaminationDao.saveAnyData(anyData);
                    }
                    // Every key/value row advances the count, whether it was inserted, filled in
                    // or left unchanged.
                    if (!reportProgress()) {
                        return null;
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Companies are matched by exact name. Each new company gets one non-periodic
            // examination register, and this stage reports no progress.
            try {
                String q = "SELECT * FROM COMPANY";
                ResultSet rs = connection.createStatement().executeQuery(q);
                while (rs.next()) {
                    String companyName = rs.getString("COMPANY_NAME");
                    // This lookup uses its own Hibernate session and transaction rather than the
                    // DAO, and commits right after the query.
                    Session session = HibernateUtil.openSession();
                    Transaction transaction = session.beginTransaction();
                    StringBuilder sb = new StringBuilder("select company from Company as company");
                    sb.append(" where company.companyName = :companyName");
                    List<Company> entityList = session.createQuery(sb.toString())
                            .setParameter("companyName", companyName).list();
                    transaction.commit();
                    Company company = null;
                    // When several companies share the name, the first one returned is used and
                    // the row is not copied.
                    if (entityList != null && !entityList.isEmpty()) {
                        company = entityList.get(0);
                    }
                    if (company == null) {
                        company = new Company();
                        company.setCompanyName(companyName);
                        company.setDistrict(rs.getString("DISTRICT"));
                        company.setFlat(rs.getString("FLAT"));
                        company.setHouse(rs.getString("HOUSE"));
                        company.setOgrn(rs.getString("OGRN"));
                        company.setOkved(rs.getString("OKVED"));
                        company.setOwnership(rs.getString("OWNERSHIP"));
                        company.setRegion(rs.getString("REGION"));
                        company.setStreet(rs.getString("STREET"));
                        company.setVillage(rs.getString("VILLAGE"));
                        // The new company is saved once before the register is attached and once
                        // more after the register is added to its collection.
                        ExaminationDao.saveOrUpdateEntity(company);
                        RegisterExaminations reg = new RegisterExaminations();
                        reg.setCompany(company);
                        reg.setDateCreate(new Date());
                        reg.setCompanyName(company.getCompanyName());
                        // The register is dated at import time and named after the company, not
                        // taken from any legacy column.
                        reg.setPeriodic(false);
                        company.getRegistersExaminations().add(reg);
                        ExaminationDao.saveOrUpdateEntity(company);

                    }
                }

            } catch (SQLException ex) {
                Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Person rows are read with readPerson, which keeps an existing matching person
            // unchanged and builds a new one otherwise.
            try {
                String q = "SELECT * FROM PERSON";
                ResultSet rs = connection.createStatement().executeQuery(q);
                int i = 0;
                while (rs.next()) {
                    // Unlike the earlier stages, progress is reported before the row is handled,
                    // so a cancel here leaves the current row unsaved.
                    if (!reportProgress()) {
                        return null;
                    }
                    // A row with no surname gives null and is skipped, but it still counts toward
                    // progress and the printed counter.
                    Person person = readPerson(rs);
                    if (person != null) {
                        // Called for found and new persons alike, so an existing person is saved
                        // again without changes.
                        ExaminationDao.saveOrUpdateEntity(person);
                    }
                    i++;
                    // Prints the running count of person rows read to standard output, separate
                    // from the progress dialog.
                    System.out.println(i);
                    // The DAO flush is called after every person row, whether or not a person was
                    // saved.
                    ExaminationDao.flushSession();
                }

            } catch (SQLException ex) {
                Logger.getLogger(LegacyDataImporter.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The worker produces no result value; done calls get only to learn whether
            // doInBackground threw.
            return null;
        }
    }
}

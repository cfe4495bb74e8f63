/*
 * Static helpers for the examination screens and reports. They cover fixed code-to-label pairs,
 * checks on whether an examination is deleted, started or has results, builders for names,
 * addresses, factor lists and HTML snippets, age and date arithmetic, and small spreadsheet,
 * currency and Swing field utilities. The label methods translate integer codes stored on
 * Examination, PersonSpec and related entities by comparing them with the ValuePair constants. The
 * address builders share prefixIfPresent and then strip one leading ", ", and the two disability
 * factor lists share trimTrailingSeparator. Apart from the constants there is no shared state; a
 * few helpers read the database through ExaminationDao or settings through OptionsManager.
 */
package unnamed;

import examinations302.entities.Client;
import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.utilities.HibernateUtil;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;

import jxl.Cell;
import jxl.Sheet;

import org.hibernate.Session;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.STimeTextField;
import ru.medsoftpro.util.SUtil;

/**
 * Holds only static members: code-to-label pairs, colours and stateless helpers. The only
 * non-final static is SHORT_DATA_MISSING, and no method here reassigns it.
 */
public class ExaminationUtils2
{
    /**
     * Each ValuePair couples the integer code stored on an entity with its Russian display label.
     * Codes restart at 0 in every group, so MALE, PRELIMINARY, FIT, NOT_DETECTED and others all
     * share code 0 and must only be compared within their own group. getSexLabel maps sex codes 0
     * and 1 to these two labels.
     */
    public static final ValuePair MALE                   = new ValuePair(0, "мужской");
    public static final ValuePair FEMALE                 = new ValuePair(1, "женский");
    /**
     * PRELIMINARY and PERIODIC are what getTypeDirectionLabel compares an examination's
     * typeDirection against.
     */
    public static final ValuePair PRELIMINARY            = new ValuePair(0, "предварительный");
    public static final ValuePair PERIODIC               = new ValuePair(1, "периодический");

    /**
     * Shared palette: the brand blue given as RGB, white foreground and background, and black
     * text; the two ALT colours below are private to this class.
     */
    public static final Color BRAND_COLOR = new Color(0, 121, 219);
    public static final Color FOREGROUND_COLOR = Color.WHITE;
    public static final Color BACKGROUND_COLOR = Color.WHITE;
    public static final Color TEXT_COLOR = Color.BLACK;
    private static final Color ALT_TEXT_COLOR = Color.WHITE;
    private static final Color ALT_BACKGROUND_COLOR = new Color(95, 95, 95);

    private static final ValuePair NORMAL                 = new ValuePair(0, "норма");
    private static final ValuePair NOT_NORMAL             = new ValuePair(1, "не норма");
    /**
     * FIT, UNFIT and DATA_MISSING are the result codes 0 to 2 that getResultTypeLabel reads from a
     * PersonSpec.
     */
    public static final ValuePair FIT                    = new ValuePair(0, "годен");
    public static final ValuePair UNFIT                  = new ValuePair(1, "не годен");
    public static final ValuePair DATA_MISSING           = new ValuePair(2, "заключение не дано");
    public static final ValuePair NO_CONTRAINDICATIONS   = new ValuePair(0, "мед. противопоказания не выявлены");
    private static final ValuePair HAS_CONTRAINDICATIONS  = new ValuePair(1, "выявлены мед. противопоказания");
    public static final ValuePair HEALTH_GROUP_1         = new ValuePair(0, "группа I");
    public static final ValuePair HEALTH_GROUP_2         = new ValuePair(1, "группа II");
    public static final ValuePair HEALTH_GROUP_3         = new ValuePair(2, "группа III");
    public static final ValuePair HEALTH_GROUP_4         = new ValuePair(3, "группа IV");
    public static final ValuePair HEALTH_GROUP_5         = new ValuePair(4, "группа V");
    /**
     * Codes 0 to 3 of an examination's overall result. getExamResultLabel maps codes 0 to 2 to
     * these labels but shows the shorter SHORT_DATA_MISSING text for code 3 rather than
     * CONCLUSION_NOT_GIVEN.
     */
    public static final ValuePair NOT_DETECTED           = new ValuePair(0, "не выявлены");
    public static final ValuePair DETECTED_TEMPORARY     = new ValuePair(1, "выявлены (временно профнепригоден)");
    public static final ValuePair DETECTED_PERMANENT     = new ValuePair(2, "выявлены (постоянно профнепригоден)");
    public static final ValuePair CONCLUSION_NOT_GIVEN   = new ValuePair(3, "заключение не дано");
    /**
     * Only its text is read, by getExamResultLabel for result code 3; its own code 2 is never
     * consulted.
     */
    private static ValuePair SHORT_DATA_MISSING          = new ValuePair(2, "закл. не дано");
    /**
     * Refusal causes 0 to 6, translated by getRefusalCauseLabel.
     */
    public static final ValuePair TEMPORARY_INCAPACITY   = new ValuePair(0, "временная нетрудоспособность");
    public static final ValuePair TRAINING_DISPATCH      = new ValuePair(1, "командировка");
    public static final ValuePair SCHEDULED_LEAVE        = new ValuePair(2, "очередной отпуск");
    public static final ValuePair DISMISSAL              = new ValuePair(3, "увольнение");
    public static final ValuePair REFUSAL_TO_PASS        = new ValuePair(4, "отказ от прохождения");
    public static final ValuePair MATERNITY_LEAVE        = new ValuePair(5, "декретный отпуск");
    public static final ValuePair OTHER_REASON           = new ValuePair(6, "другая причина");

    /**
     * Adapts the static open and close calls of HibernateUtil to the HibernateSession interface.
     * Components from ru.medsoftpro.util that take a HibernateSession can then obtain sessions
     * through this object.
     */
    public static final class HibernateSessionProvider implements HibernateSession {

        public final Session openSession() {
            return HibernateUtil.openSession();
        }

        public final void closeSession() {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Returns a new list in the original order. It keeps only examinations that are non-null and
     * not flagged deleted at any of three levels: the examination itself, its register and that
     * register's company. A null list gives null rather than an empty list, so callers must check
     * for it.
     */
    public static List<Examination> filterActiveExaminations(List<Examination> list)
    {
        if (list == null) {
            return null;
        }

        List<Examination> result = new ArrayList<>();
        for (Examination exam : list)
        {
            // The null check comes first so the short-circuit || never calls getters on a null
            // element. A null deleted flag counts as false through unboxBoolean. Example: an
            // examination that is not deleted but whose company has deleted=true gives
            // deleted=true and is dropped.
            boolean deleted = (
                exam == null ||
                unboxBoolean(exam.getDeleted()) ||
                unboxBoolean(exam.getRegisterExaminations().getDeleted()) ||
                unboxBoolean(exam.getRegisterExaminations().getCompany().getDeleted()));

            if (!deleted) {
                result.add(exam);
            }
        }

        return result;
    }

    /**
     * Проверяет, создана ли медкарта, но не начат осмотр
     * @param exam
     * @return true, если по медкарте нет данных или указано, что осмотр не начат
     */
    public static boolean isNotStarted(Examination exam)
    {
        // A null examination is reported as false, i.e. it is not treated as "not started".
        if (exam == null) {
            return false;
        }

        // Если поле startedExam заполнено, решение принимается по нему
        if (exam.getStartedExam() != null) {
            if (!exam.getStartedExam()) {
                return true;
            } else {
                return false;
            }
        }

        // Fallback when startedExam is null: the examination counts as started once any PersonSpec
        // or PersonStudy has a result date.
        boolean started = false;

        for (PersonSpec personSpec : exam.getListPersonSpec())
        {
            if (personSpec.getDateResult() != null)
            {
                started = true;
                break;
            }
        }

        // This loop runs even when the first one already found a result; it can only set the same
        // flag, so the outcome is unaffected.
        for (PersonStudy personStudy : exam.getListPersonStudy())
        {
            if (personStudy.getDateResult() != null)
            {
                started = true;
                break;
            }
        }

        return started == false;
    }

    /**
     * Включает или отключает все компоненты панели
     * @param panel
     * @param b
     */
    public static void setPanelEnabled(JPanel panel, boolean b)
    {
        // Only the panel's direct children are switched. Swing's setEnabled on a child container
        // does not reach that container's own children, and the panel itself keeps its state.
        for (Component c : panel.getComponents()) {
            c.setEnabled(b);
        }
    }

    /**
     * Treats null as false, so an unset nullable Boolean reads as "not set"; the deleted-flag
     * checks rely on this.
     */
    public static boolean unboxBoolean(Boolean val)
    {
        return val == null ? false : val.booleanValue();
    }

    /**
     * Returns a 0-based row index, which also equals the number of rows before it. If every row
     * has content in some of columns 0 to 3, the loop stops at sheet.getRows(), so a sheet with no
     * blank row returns its row count. Content in column 4 or beyond does not count. Example: rows
     * 0 to 4 filled and row 5 blank in all four columns gives 5.
     */
    public static int findFirstBlankRow(Sheet sheet)
    {
        int result = 0;
        // Строка, в которой все первые четыре ячейки пусты, завершает данные
        while (result < sheet.getRows() &&
            (!isEmptyCell(sheet.getCell(0, result)) ||
             !isEmptyCell(sheet.getCell(1, result)) ||
             !isEmptyCell(sheet.getCell(2, result)) ||
             !isEmptyCell(sheet.getCell(3, result))))
        {
            result++;
        }
        return result;
    }

    /**
     * Prefers the short corporate name when it is not blank after trimming, otherwise falls back
     * to the full name, which may itself be empty. Both are read through
     * ExaminationDao.getAnyDataText under the keys CORPORATE_SHORT_NAME and CORPORATE_NAME.
     */
    public static String getCorporateName()
    {
        String corporateName
                = ExaminationDao.getAnyDataText("CORPORATE_NAME").trim();

        String corporateShortName
                = ExaminationDao
                    .getAnyDataText("CORPORATE_SHORT_NAME").trim();

        if (!corporateShortName.isEmpty()) {
            return corporateShortName;
        } else {
            return corporateName;
        }
    }

    /**
     * A cell counts as empty when it is missing, has null contents, or holds only whitespace.
     */
    private static boolean isEmptyCell(Cell cell)
    {
        if (cell == null || cell.getContents() == null) {
            return true;
        } else {
            return cell.getContents().trim().isEmpty() == true;
        }
    }

    /**
     * Возвращает правильную форму (год, года или лет) для числа лет
     * @param years
     * @return
     */
    public static String getYearsWord(Integer years)
    {
        // Chooses the Russian word for "years" that agrees with the number, and returns an empty
        // string for null. Numbers whose tens digit is 1 take "лет"; otherwise the last digit
        // decides: 1 gives "год", 2 to 4 give "года", and anything else gives "лет".
        if (years == null) {
            return "";
        }
        String helper = Integer.toString(years);
        if (helper.length() > 1) {
            // The character second from the end is the tens digit. Examples: 11 and 114 give "лет"
            // here. 21 skips this branch and ends in 1, giving "год"; 23 gives "года"; 25 gives
            // "лет".
            String prefix =
                helper.substring(helper.length() - 2, helper.length() - 1);
            if (prefix.equals("1")) {
                return "лет";
            }
        }
        if (helper.endsWith("1")) {
            return "год";
        } else if (helper.endsWith("2") || helper.endsWith("3") ||
            helper.endsWith("4")) {
            return "года";
        } else {
            return "лет";
        }
    }

    /**
     * Возвращает разницу между первым и вторым аргументом в целых годах (по модулю).
     * @param a
     * @param b
     * @return
     */
    public static int yearsBetween(Date a, Date b) {
        // Each date is formatted as the default locale's medium date text and read back through
        // SUtil.stringToDate before the difference is taken. The millisecond difference is divided
        // by an average year of 365.25 days, truncated and made non-negative, so argument order
        // does not matter. Example: dates 730 days apart give 730 / 365.25 = 1.998, which
        // truncates to 1.
        DateFormat dateFormatMedium = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String aText = dateFormatMedium.format(a);
        String bText = dateFormatMedium.format(b);
        GregorianCalendar grCalA = new GregorianCalendar();
        grCalA.setTime(SUtil.stringToDate(aText));
        GregorianCalendar grCalB = new GregorianCalendar();
        grCalB.setTime(SUtil.stringToDate(bText));
        long millisA = grCalA.getTimeInMillis();
        long millisB = grCalB.getTimeInMillis();
        return Math.abs((int)((millisB - millisA) / (365.25 * 24 * 3600 * 1000)));
    }

    /**
     * Returns the body mass index rounded to one decimal, or an empty string if either field is
     * blank. Height is squared and divided by 10000, turning centimetres into square metres.
     * Example: weight 70 and height 175 give 3.0625, then 10 * 70 / 3.0625 = 228.57, rounded to
     * 229 and divided by 10 to give "22.9". Non-numeric text makes Float.parseFloat throw
     * NumberFormatException.
     */
    public static String calculateBodyMassIndex(JTextField weightField,
        JTextField heightField)
    {
        String result = "";
        if (!weightField.getText().trim().isEmpty() &&
            !heightField.getText().trim().isEmpty())
        {
            float bodyWeight = Float.parseFloat(weightField.getText());
            float bodyHeight = Float.parseFloat(heightField.getText());
            bodyHeight = bodyHeight * bodyHeight / 10000;

            // Округляем до десятых долей
            float imtFloat = 10 * bodyWeight / bodyHeight;
            imtFloat = (float) Math.round(imtFloat);
            imtFloat = imtFloat / 10;
            result = Float.toString(imtFloat);
        }
        return result;
    }

    /**
     * Joins the specialist's location name and place with ", ". A null part is omitted, and the
     * separator is dropped when the name is absent or empty. Returns "" when there is no
     * specialist or no location. Example: name "Room 5" with place null gives "Room 5"; with place
     * "Floor 2" it gives "Room 5, Floor 2".
     */
    public static String getSpecialistLocation(PersonSpec personSpec)
    {
        String study = "";
        if (personSpec.getSpecialist() == null ||
            personSpec.getSpecialist().getLocation() == null) {
            return study;
        } else {
            if (personSpec.getSpecialist().getLocation().getLocationName() != null) {
                study = personSpec.getSpecialist().getLocation().getLocationName();
            }
            if (personSpec.getSpecialist().getLocation().getLocationPlace() != null) {
                if (study.isEmpty() == false) {
                    study = study + ", " + personSpec.getSpecialist().getLocation().getLocationPlace();
                } else {
                    study = personSpec.getSpecialist().getLocation().getLocationPlace();
                }
            }
            return study;
        }
    }

    /**
     * Applies the same joining rule as getSpecialistLocation to the study's location, and returns
     * "" when the study has no location.
     */
    public static String getStudyLocation(PersonStudy personStudy)
    {
        String study = "";
        if(personStudy.getStudy().getLocation() == null) {
            return study;
        } else {
            if (personStudy.getStudy().getLocation().getLocationName() != null) {
                study = personStudy.getStudy().getLocation().getLocationName();
            }
            if (personStudy.getStudy().getLocation().getLocationPlace() != null) {
                if (study.isEmpty() == false) {
                    study = study + ", " + personStudy.getStudy().getLocation().getLocationPlace();
                } else {
                    study = personStudy.getStudy().getLocation().getLocationPlace();
                }
            }
            return study;
        }
    }

    /**
     * Reports true only when the file exists and opening it for appending throws
     * FileNotFoundException, which FileOutputStream does when the file cannot be opened for
     * writing, for example when it is read-only. Append mode keeps the probe from truncating the
     * file. A missing file returns false without any check of its directory. A failure while
     * closing is logged, and the method still returns false.
     */
    public static boolean cannotCreateFile(File f)
    {
        if (!f.exists()) {
            return false;
        } else {
            FileOutputStream stream;
            try {
                stream = new FileOutputStream(f, true);
            } catch (FileNotFoundException ex) {
                return true;
            }
            try {
                stream.close();
            } catch (IOException ex) {
                Logger.getLogger(ExaminationUtils2.class.getName())
                      .log(Level.SEVERE, null, ex);
            }
            return false;
        }
    }

    /**
     * Builds a register name for the current year and makes it unique within the company.
     * registerId 0 produces a contingent-list name; any other value produces a
     * preliminary-examination name. ExaminationDao.existsRegisterInCompany is asked with the flag
     * registerId == 0. While the name is taken, " (1)", " (2)" and so on are appended to the base
     * name, not to the previous attempt. Example: if the base name and its " (1)" form both exist,
     * the result ends in " (2)".
     */
    public static String generateExamName(Company company, int registerId)
    {
        Date curDate = new Date();
        DateFormat dateFormatMedium =
            new java.text.SimpleDateFormat("dd.MM.yyyy");
        // Characters 6 to 10 of the dd.MM.yyyy date are the year, whatever the locale.
        String nameExam = dateFormatMedium.format(curDate).substring(6, 10);
        if (registerId == 0) {
            nameExam = "Список контингента лиц за " + nameExam + " г.";
        } else {
            nameExam =
                "Предварительный осмотр за " + nameExam + " г.";
        }
        int idx = 0;
        String txt = nameExam;
        while (
            ExaminationDao.existsRegisterInCompany(company, txt, registerId == 0))
        {
            txt = nameExam + " (" + Integer.toString(++idx) + ")";
        }
        return txt;
    }

    /**
     * True whenever numberSt is set, whatever its value.
     */
    public static boolean hasNumberSt(Examination examination) {
        if (examination.getNumberSt() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Produces a list such as "п. 3, п. 7" from the factor ids of the examination, skipping
     * entries with no factor. The trailing ", " is cut and the result trimmed, so an examination
     * without factors gives "".
     */
    public static String getFactorsList(Examination examination)
    {
        StringBuilder factorList =
            new StringBuilder();
        for (ExaminationFactor ef : examination.getFactors())
        {
            if (ef.getFactor() != null)
            {
                factorList.append("п. ");
                factorList.append(ef.getFactor().getFactorId());
                factorList.append(", ");
            }
        }
        String txtFactors = factorList.toString();
        if (txtFactors.endsWith(", ")) {
            txtFactors = txtFactors.substring(0, txtFactors.length() - 2);
        }

        return txtFactors.trim();
    }

    /**
     * Builds an HTML table with one row per linked factor. Each row has a bold id cell 10% wide
     * and a cell holding the factor's description HTML inserted as it is. With no factors the
     * result is an empty table containing only the tbody tags. getFactorsTableHtml is the public
     * entry point.
     */
    private static String buildFactorsTable(Examination examination)
    {
        StringBuilder factorList = new StringBuilder();
        factorList.append(
            "<table width=\"100%\" cellspacing=\"0\" ><tbody>");
        for (ExaminationFactor ef : examination.getFactors())
        {
            if (ef.getFactor() != null)
            {
                factorList.append("<tr>");
                factorList.append(
                    "<td width=\"10%\" style=\"border: 1px solid #EFEFEF\">");
                factorList.append(
                    "<b>")
                    .append(ef.getFactor().getFactorId())
                    .append("</b>");
                factorList.append("</td>");
                factorList.append(
                    "<td style=\"border: 1px solid #EFEFEF\">");
                factorList.append(ef.getFactor().getFactorDescriptHtml());
                factorList.append("</td>");
                factorList.append("</tr>");
            }
        }
        factorList.append("</tbody></table>");
        return factorList.toString();
    }

    /**
     * Returns "" for whitespace-only content; otherwise it removes one trailing ", " left by the
     * append loops. Only the two disability factor lists use it.
     */
    private static String trimTrailingSeparator(StringBuilder sb) {
        String txtFactors = sb.toString();
        if (txtFactors.trim().isEmpty()) {
            return "";
        }
        if (txtFactors.endsWith(", ")) {
            txtFactors = txtFactors.substring(0, txtFactors.length() - 2);
        }
        return txtFactors;
    }

    /**
     * Lists the ids of factors whose permanentDisabled flag is true, as "п.3, п.7" with no space
     * after "п.", unlike getFactorsList. A null flag is treated as false.
     */
    public static String getPermanentDisabilityFactors(
        Examination examination)
    {
        StringBuilder factorList = new StringBuilder();
        for (ExaminationFactor ef : examination.getFactors()) {
            if (ef.getPermanentDisabled() != null &&
                ef.getPermanentDisabled()) {
                factorList.append("п.")
                    .append(ef.getFactor().getFactorId())
                    .append(", ");
            }
        }
        return trimTrailingSeparator(factorList);
    }

    /**
     * Works like getPermanentDisabilityFactors but selects factors flagged tempDisabled.
     */
    public static String getTempDisabilityFactors(Examination examination)
    {
        StringBuilder factorList = new StringBuilder();
        for (ExaminationFactor ef : examination.getFactors()) {
            if (ef.getTempDisabled() != null &&
                ef.getTempDisabled()) {
                factorList.append("п.")
                    .append(ef.getFactor().getFactorId())
                    .append(", ");
            }
        }

        return trimTrailingSeparator(factorList);
    }

    /**
     * Formats the client as surname plus initials through getAbbreviatedName.
     */
    public static String getClientShortName(Client client) {
        return getAbbreviatedName(
            client.getSurname(), client.getName(),  client.getPatronymic());
    }

    /**
     * Joins the parts with single spaces, skipping null parts and a blank patronymic. Surname and
     * name are appended untrimmed, and an empty surname is not skipped. The final trim removes the
     * trailing space left when the patronymic is absent, and the leading space an empty surname
     * leaves.
     */
    public static String getFullName(
        String surname, String name, String patronymic)
    {
        StringBuilder builder = new StringBuilder();
        if (surname != null) {
            builder.append(surname).append(" ");
        }
        if (name != null) {
            builder.append(name).append(" ");;
        }
        if (patronymic != null && !patronymic.trim().isEmpty()) {
            builder.append(patronymic);
        }

        return builder.toString().trim();
    }

    /**
     * Produces text such as "Surname N.P.": the trimmed surname and a space, then the first
     * character of the name and of the patronymic, each followed by a dot with no space between
     * the initials. Blank parts are skipped. With only a surname, the trailing space is trimmed
     * away.
     */
    public static String getAbbreviatedName(String surname, String name, String patronymic) {
        StringBuilder builder = new StringBuilder();
        if (surname != null && !surname.trim().isEmpty()) {
            builder.append(surname.trim()).append(" ");
        }
        if (name != null && !name.trim().isEmpty()) {
            builder.append(name.substring(0, 1)).append(".");
        }
        if ( patronymic !=null && !patronymic.trim().isEmpty()) {
            builder.append(patronymic.substring(0, 1)).append(".");
        }

        return builder.toString().trim();
    }

    /**
     * Maps null to "". The equals("") branch also yields "", so any non-null input comes back
     * unchanged.
     */
    private static String nullToEmpty(String text) {
        return (text == null || text.equals("")) ? "" : text;
    }

    /**
     * Returns " - " for null, the full label for codes 0 and 1, and null for any other code.
     */
    public static String getSexLabel(Integer sex)
    {
        String sexLabel = "";
        if (sex == null) {
            sexLabel = " - ";
        } else {
            if (sex == 0) {
                sexLabel = MALE.stringValue;
            } else if (sex == 1) {
                sexLabel = FEMALE.stringValue;
            } else {
                sexLabel = null;
            }
        }
        return sexLabel;
    }

    /**
     * Same mapping as getSexLabel, but with the one-letter abbreviations "М" and "Ж".
     */
    public static String getSexAbbreviation(Integer sex)
    {
        String sexLabel = "";
        if (sex == null) {
            sexLabel = " - ";
        } else {
            if (sex == 0) {
                sexLabel = "М";
            } else if (sex == 1) {
                sexLabel = "Ж";
            } else {
                sexLabel = null;
            }
        }
        return sexLabel;
    }

    /**
     * Walks every component registered in the ComponentsManager and handles the masked time and
     * date fields. A field showing only its empty mask ("__:__" for time, "__.__.____" for date)
     * has its value set to "". Otherwise its text is test-parsed with the default locale's short
     * time or medium date format, and commitEdit is then attempted. A failed parse is only logged
     * and does not stop the commitEdit attempt; a failed commit is also only logged, and the loop
     * continues with the next component. The raw Set cast adapts the untyped key set to
     * Set<String>.
     */
    @SuppressWarnings("unchecked")
    public static void normalizeDateTimeFields(ComponentsManager componentsManager)
    {
        for (String key : (Set<String>) (Set) componentsManager.getMapComponents().keySet())
        {
            Component component = (Component) componentsManager.getMapComponents().get(key);
            if (component instanceof STimeTextField)
            {
                STimeTextField stf =
                    (STimeTextField) componentsManager.getMapComponents().get(key);
                DateFormat timeFormatShort =
                    DateFormat.getTimeInstance(DateFormat.SHORT);
                if (stf.getText().equals("__:__")) {
                    stf.setValue("");
                } else {
                    try {
                        timeFormatShort.parse(stf.getText());
                    } catch (ParseException ex) {
                        Logger.getLogger(ExaminationUtils2.class.getName())
                              .log(Level.SEVERE, null, ex);
                    }
                    try {
                        stf.commitEdit();
                    } catch (ParseException ex) {
                        Logger.getLogger(ExaminationUtils2.class.getName())
                              .log(Level.SEVERE, null, ex);
                    }
                }
            }
            else if (component instanceof SDataTextField)
            {
                component = (Component) componentsManager.getMapComponents().get(key);
                if (component instanceof SDataTextField)
                {
                    SDataTextField sdtf =
                        (SDataTextField) componentsManager.getMapComponents().get(key);
                    DateFormat dateFormatMedium =
                        DateFormat.getDateInstance(DateFormat.MEDIUM);
                    if (sdtf.getText().equals("__.__.____")) {
                        sdtf.setValue("");
                    } else {
                        try {
                            dateFormatMedium.parse(sdtf.getText());
                        } catch (ParseException ex) {
                            Logger.getLogger(ExaminationUtils2.class.getName())
                                  .log(Level.SEVERE, null, ex);
                        }
                        try {
                            sdtf.commitEdit();
                        } catch (ParseException ex) {
                            Logger.getLogger(ExaminationUtils2.class.getName())
                                  .log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the nominative month name for a 0-based month index, the numbering Calendar.MONTH
     * uses. 0 gives "январь" and 11 gives "декабрь"; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMonthName(int monthOfYear)
    {
        return new String[] {
            "январь",
            "февраль",
            "март",
            "апрель",
            "май",
            "июнь",
            "июль",
            "август",
            "сентябрь",
            "октябрь",
            "ноябрь",
            "декабрь"
        }[monthOfYear];
    }

    /**
     * Uses the same 0-based indexing but returns the genitive form that follows a day number, e.g.
     * index 2 gives "марта" as in "5 марта".
     */
    public static String getMonthNameGenitive(int monthOfYear) {
        String[] help = {
            "января",
            "февраля",
            "марта",
            "апреля",
            "мая",
            "июня",
            "июля",
            "августа",
            "сентября",
            "октября",
            "ноября",
            "декабря"
        };
        return help[monthOfYear];
    }

    /**
     * Returns Boolean.TRUE for null, empty or whitespace-only text and FALSE otherwise. It never
     * returns null, so unboxing the result is always defined.
     */
    public static Boolean isBlankString(String st) {
        if(st != null && !st.trim().equals("")){
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Unlike isBlankString it does not trim: only null or an object equal to "" counts as blank,
     * so a String of spaces is not blank.
     */
    public static Boolean isBlankObject(Object st) {
        if(st != null && !st.equals("")){
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Looks the key up in OptionsManager's user properties and returns its toString, or null when
     * the key is absent or mapped to null.
     */
    public static String getUserProperty(String property) {
        Object value =  OptionsManager.getInstance().getUserProperties().get(property);
        return value == null ? null : value.toString();
    }

    /**
     * Same lookup against the program-wide properties.
     */
    public static String getProgramProperty(String property) {
        Object value =  OptionsManager.getInstance().getProgrammProperties().get(property);
        return value == null ? null : value.toString();
    }

    /**
     * Converts SUtil's day count to whole years by dividing by 365.25 and truncating toward zero.
     * Example: 7305 days gives exactly 20, while 7304 gives 19.997 and therefore 19. The sign
     * follows whatever SUtil.getDaysBetweenDate returns.
     */
    public static int fullYearsBetween(Date a, Date b) {
        Integer days = SUtil.getDaysBetweenDate(a, b);
        return (int) (days / 365.25);
    }

    /**
     * NOTE: Используется все же дата выдачи заключения, а не дата ввода заключения.
     * @param examination
     * @return
     */
    public static int getExamineeAge(Examination examination)
    {
        // Age is measured at the date the conclusion was issued if that is set, else at the entry
        // date, else at the current moment; the person's birth date is always the start point.
        if (examination.getDateIssued() != null)
        {
            return fullYearsBetween(
                examination.getPerson().getDateBirth(),
                examination.getDateIssued());
        }
        else if (examination.getDateEnter() != null)
        {
            return fullYearsBetween(
                examination.getPerson().getDateBirth(),
                examination.getDateEnter());
        }
        else
        {
            return fullYearsBetween(
                examination.getPerson().getDateBirth(),
                new Date());
        }
    }

    /**
     * Builds an HTML snippet with the company name and an address made of region, village, street,
     * house and flat. The district is not included here, unlike in getCompanyAddress. The region
     * gets no prefix because it directly follows the "Адрес:" label.
     */
    public static String getCompanyAddressHtml(Company company) {
        StringBuilder sb = new StringBuilder();
        sb.append("<b>Название организации:</b> ").append(company.getCompanyName());
        sb.append("<br/><b>Адрес:</b> ");
        sb.append(prefixIfPresent("", company.getRegion()));
        sb.append(prefixIfPresent(", ", company.getVillage()));
        sb.append(prefixIfPresent(", ", company.getStreet()));
        sb.append(prefixIfPresent(", д.", company.getHouse()));
        sb.append(prefixIfPresent(", кв.", company.getFlat()));

        String result = sb.toString();
        if (result.startsWith(", ")) {
            result = result.substring(2, result.length());
        }

        return result;
    }

    /**
     * Builds a plain-text address. Every part is added by prefixIfPresent with ", ", ", д." or ",
     * кв." before it, and only the leading ", " is cut afterwards, so missing parts leave no stray
     * separators. Example: region empty, village "V", street null and house "3" give ", V, д.3",
     * which becomes "V, д.3". If the house is the first part present, ", д.3" becomes "д.3".
     */
    public static String getCompanyAddress(Company company) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefixIfPresent(", ", company.getRegion()));
        sb.append(prefixIfPresent(", ", company.getDistrict()));
        sb.append(prefixIfPresent(", ", company.getVillage()));
        sb.append(prefixIfPresent(", ", company.getStreet()));
        sb.append(prefixIfPresent(", д.", company.getHouse()));
        sb.append(prefixIfPresent(", кв.", company.getFlat()));

        String result = sb.toString();
        if (result.startsWith(", ")) {
            result = result.substring(2, result.length());
        }

        return result;
    }

    /**
     * Same construction as getCompanyAddress, applied to the person's address fields.
     */
    public static String getPersonAddress(Person person) {
        String regionName = person.getRegion();
        String district = person.getDistrict();
        String village = person.getVillage();
        String street = person.getStreet();
        String house = person.getHouse();
        String flat = person.getFlat();

        StringBuilder sb = new StringBuilder();
        sb.append(prefixIfPresent(", ", regionName));
        sb.append(prefixIfPresent(", ", district));
        sb.append(prefixIfPresent(", ", village));
        sb.append(prefixIfPresent(", ", street));
        sb.append(prefixIfPresent(", д.", house));
        sb.append(prefixIfPresent(", кв.", flat));

        String result = sb.toString();
        if (result.startsWith(", ")) {
            result = result.substring(2, result.length());
        }

        return result;
    }

    /**
     * Same construction, limited to village, street, house and flat.
     */
    public static String formatAddress(String village, String street, String house, String flat) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefixIfPresent(", ", village));
        sb.append(prefixIfPresent(", ", street));
        sb.append(prefixIfPresent(", д.", house));
        sb.append(prefixIfPresent(", кв.", flat));

        String result = sb.toString();
        if (result.startsWith(", ")) {
            result = result.substring(2, result.length());
        }

        return result;
    }

    /**
     * Returns "" for null or empty text, otherwise the prefix followed by the text;
     * whitespace-only text is kept with its prefix.
     */
    private static String prefixIfPresent(String prefix, String s)
    {
        return (s == null || s.equals("")) ? "" : prefix + s;
    }

    /**
     * Builds an HTML card with the full name on the first line, then the birth date in the default
     * locale's medium format followed by " г.", then the address. Surname and name are appended
     * directly, so StringBuilder writes a null as "null"; the patronymic goes through nullToEmpty.
     * The village starts the address without a separator, and the remaining parts take their
     * prefixes after it.
     */
    public static String getPersonCardHtml(Person p)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(p.getSurname()).append(" ");
        sb.append(p.getName()).append(" ");
        sb.append(nullToEmpty(p.getPatronymic()));
        sb.append("<br/>");
        sb.append("<b>Дата рождения: </b>");
        Date dateBirdth = p.getDateBirth();
        String birthDate = dateBirdth == null ? "" :
            DateFormat.
                getDateInstance(DateFormat.MEDIUM).
                format(dateBirdth);
        sb.append(birthDate).append(" г.");
        sb.append("<br/>");
        sb.append("<b>Адрес: </b>");
        sb.append(nullToEmpty(p.getVillage()));
        sb.append(prefixIfPresent(", ", p.getStreet()));
        sb.append(prefixIfPresent(", д.", p.getHouse()));
        sb.append(prefixIfPresent(", кв.", p.getFlat()));

        return sb.toString();
    }

    /**
     * Builds four bold-labelled lines, each ending in <br/>: the examination type from
     * getTypeDirectionLabel, the company name held on the register, the subdivision and the
     * profession. Values are appended as they are, so StringBuilder writes a null as "null".
     */
    public static String getExaminationHeaderHtml(Examination examination)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<b>Медосмотр:</b> ").
            append(getTypeDirectionLabel(examination)).
            append("<br/>");

        sb.append("<b>Организация:</b> ").
            append(examination.getRegisterExaminations().getCompanyName()).
            append("<br/>");

        sb.append("<b>Подразделение:</b> ").
            append(examination.getSubdivision()).
            append("<br/>");

        sb.append("<b>Профессия:</b> ").
            append(examination.getProfession()).
            append("<br/>");

        return sb.toString();
    }

    /**
     * Public wrapper that returns buildFactorsTable's HTML unchanged.
     */
    public static String getFactorsTableHtml(Examination examination)
    {
        StringBuilder sb = new StringBuilder();
        String factorsTableHtml = buildFactorsTable(examination);
        sb.append(factorsTableHtml);
        return sb.toString();
    }

    /**
     * Returns the label for typeDirection code 0 or 1, and "" for null or any other code.
     */
    public static String getTypeDirectionLabel(Examination examination) {
        if (examination.getTypeDirection() == null) {
            return "";
        }
        if (examination.getTypeDirection().equals(ExaminationUtils2.PRELIMINARY.intValue)) {
            return ExaminationUtils2.PRELIMINARY.stringValue;
        }
        if (examination.getTypeDirection().equals(ExaminationUtils2.PERIODIC.intValue)) {
            return ExaminationUtils2.PERIODIC.stringValue;
        }
        return "";
    }
    
    /**
     * Maps the specialist's result code 0, 1 or 2 to "годен", "не годен" or "заключение не дано";
     * null and other codes give "".
     */
    public static String getResultTypeLabel(PersonSpec personSpec)
    {
        if (personSpec.getResultType() == null) {
            return "";
        }
        if (personSpec.getResultType().equals(ExaminationUtils2.FIT.intValue)) {
            return FIT.stringValue;
        }
        if (personSpec.getResultType().equals(ExaminationUtils2.UNFIT.intValue)) {
            return UNFIT.stringValue;
        }
        if (personSpec.getResultType().equals(ExaminationUtils2.DATA_MISSING.intValue)) {
            return DATA_MISSING.stringValue;
        }
    
        return "";
    }

    /**
     * Upper-cases only the first character, using the default locale, and leaves the rest
     * unchanged; null and "" both give "".
     */
    public static String capitalize(String st) {
        if (st != null && st.length() > 0) {
            return st.substring(0, 1).toUpperCase() + st.substring(1, st.length());
        }
        return "";
    }
    
    public static String getHealthGroupLabel(Examination exam)
    {
        if (exam.getHelthGroup() == null) {
            return "";
        }

        switch (exam.getHelthGroup()) {
            case 0 :
                return HEALTH_GROUP_1.stringValue;
            case 1 :
                return HEALTH_GROUP_2.stringValue;
            case 2 :
                return HEALTH_GROUP_3.stringValue;
            case 3 :
                return HEALTH_GROUP_4.stringValue;
            case 4 :
                return HEALTH_GROUP_5.stringValue;
        }

        return "";
    }

    /**
     * Null and codes outside 0 to 3 give "".
     */
    public static String getExamResultLabel(Examination exam)
    {
        if (exam.getExamResult() == null) {
            return "";
        }

        switch (exam.getExamResult()) {
            case 0 :
                return NOT_DETECTED.stringValue;
            case 1 :
                return DETECTED_TEMPORARY.stringValue;
            case 2 :
                return DETECTED_PERMANENT.stringValue;
            case 3 :
                return SHORT_DATA_MISSING.stringValue;
        }

        return "";
    }

    /**
     * Counts entries whose own deleted flag is null or false. Unlike filterActiveExaminations, it
     * does not look at the register or company flags.
     */
    public static int countActiveExaminations(List<Examination> list)
    {
        int count = 0;
        for (Examination examination : list)
        {
            if (examination.getDeleted() != null && examination.getDeleted()) {
                continue;
            }
            count++;
        }

        return count;
    }

    /**
     * Checks the evidence of work in order and returns true at the first match. First comes a
     * result date on any PersonSpec or PersonStudy. Then come a set dateGive, exam result or
     * health group. Finally, non-blank rehabilitation or profpatolog text, or a recommendation
     * checked as described below, also counts.
     */
    public static boolean hasResults(Examination exam)
    {
        for (PersonSpec personSpec : exam.getListPersonSpec())
        {
            if (personSpec.getDateResult() != null)
            {
                return true;
            }
        }

        for (PersonStudy personStudy : exam.getListPersonStudy())
        {
            if (personStudy.getDateResult() != null)
            {
                return true;
            }
        }

        if (exam.getDateGive() != null ||
            exam.getExamResult() != null ||
            exam.getHelthGroup() != null) {
            return true;
        }

        // Only when both getReabilitation and getProfpatolog are blank can this return false. It
        // then does so only if the recommendation is null or equals
        // TreatmentSelector.emptySelection().
        if (unboxBoolean(isBlankString(exam.getReabilitation())) &&
            unboxBoolean(isBlankString(exam.getProfpatolog()))) {
            if (exam.getResultRecomend() != null &&
                !exam.getResultRecomend().equals(TreatmentSelector.emptySelection())) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Maps refusal cause codes 0 to 6 to their labels; null and other codes give "".
     */
    public static String getRefusalCauseLabel(Integer cause) {
        if (cause == null) {
            return "";
        }

        switch (cause) {
            case 0 :
                return TEMPORARY_INCAPACITY.stringValue;
            case 1 :
                return TRAINING_DISPATCH.stringValue;
            case 2 :
                return SCHEDULED_LEAVE.stringValue;
            case 3 :
                return DISMISSAL.stringValue;
            case 4 :
                return REFUSAL_TO_PASS.stringValue;
            case 5 :
                return MATERNITY_LEAVE.stringValue;
            case 6 :
                return OTHER_REASON.stringValue;
        }

        return "";
    }

    /**
     * True when the text contains at least one digit. matches() must cover the whole string and
     * "." does not match line terminators, so text containing a line break returns false. The
     * pattern is compiled on every call. Example: "ул. 5" gives true and "abc" gives false.
     */
    public static boolean containsDigits(String txt) {
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(txt);
        return m.matches();
    }
    
    /**
     * Formats with the default locale's currency format; null gives "". parseRubles reads back the
     * ruble forms of this output.
     */
    public static String formatCurrency(Float val)
    {
        if (val == null) {
            return "";
        }
        else
        {
            return NumberFormat.getCurrencyInstance().format(val);
        }
    }

    /**
     * Reads back a currency string of formatCurrency by removing "руб." or "₽" and grouping
     * spaces and reading a decimal comma as a point. Null or empty text gives 0; anything else
     * Float.parseFloat cannot read throws NumberFormatException.
     */
    public static float parseRubles(String val)
    {
        if (val == null || val.isEmpty()) {
            return 0f;
        } else {
            val = val.replace("руб.", "").replace("\u20BD", "").trim();

            // Убираем разделители разрядов, в том числе неразрывные пробелы
            val = val.replaceAll(" ", "");
            val = val.replaceAll("\u00A0", "");

            // Example: "1 234,50 руб." becomes "1 234,50" once the suffix is removed, "1234,50"
            // once the spaces go, and parses as 1234.5.
            return Float.parseFloat(val.replace(',', '.'));
        }
    }

    /**
     * Turns a 1-based column number into spreadsheet letters of at most two characters. A
     * remainder of 0 is written as "Z", with one less in the first letter, and numberToLetter(0)
     * yields "". Examples: 1 gives "A"; 26 gives 26 / 26 - 1 = 0, so "" + "Z" = "Z"; 27 gives
     * "AA"; 52 gives "AZ". Letter results run from 1 up to 702, which gives "ZZ".
     */
    public static String getColumnLetters(int cellNo)
    {
        int offset = cellNo % 26;
        String letters;
        if (offset != 0) {
            letters = numberToLetter(cellNo / 26) + numberToLetter(offset);
        } else {
            letters = numberToLetter(cellNo / 26 - 1) + numberToLetter(26);
        }
        return letters;
    }

    /**
     * Maps 1 to 26 onto "A" to "Z" by adding 64 to reach the letter's ASCII code. 0 maps to "" so
     * a single-letter column gets no leading character.
     */
    private static String numberToLetter(int number)
    {
        if (number == 0) {
            return "";
        }
        char symbol = (char) (64 + number);
        return Character.toString(symbol);
    }
}

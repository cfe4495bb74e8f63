/*
 * Gathers static helpers that turn examination data into the strings and field values of printed
 * report forms, plus an instance lookup of disease groups by code range. Value helpers map status,
 * gender and dates to display text. Setter helpers write into a PreviewManagerDialog or
 * PrepareData template only when a value is present, so absent data leaves the template field as
 * it was. Address, title and blank-path helpers read settings through ExaminationDao on each call.
 * Comparators order study, service and specialist rows by name, and findDiseaseGroup needs an
 * instance because its table is built per object.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.Diagnosis;
import examinations302.entities.Examination;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.medsoftpro.report.PrepareData;
import ru.medsoftpro.report.PreviewManagerDialog;

public class ReportHelper {

    /**
     * Maps a zero-based status to the health group constants, so 0 gives HEALTH_GROUP_1 and 4
     * gives HEALTH_GROUP_5. Null, and any value outside 0 to 4, give an empty string rather than
     * failing.
     */
    public static String getStatusLabel(final Integer statusId) {
        if (statusId == null) {

            return "";
        }
        switch (statusId) {
            case 0:
                return ExaminationUtils2.HEALTH_GROUP_1.stringValue;
            case 1:
                return ExaminationUtils2.HEALTH_GROUP_2.stringValue;
            case 2:
                return ExaminationUtils2.HEALTH_GROUP_3.stringValue;
            case 3:
                return ExaminationUtils2.HEALTH_GROUP_4.stringValue;
            case 4:
                return ExaminationUtils2.HEALTH_GROUP_5.stringValue;
            default:
                return "";
        }
    }

    /**
     * Builds the note text followed by a comma-joined diagnosis line. A blank note is skipped.
     * Diagnoses whose text is null are skipped, but the "Диагноз: " prefix is still written
     * whenever the list is non-empty, so a list of only null entries yields "Диагноз:" after
     * trimming. Example: note "N" and diagnoses "J06" and "K29" give "N", the line break, then
     * "Диагноз: J06, K29".
     */
    public static String getDiagnosisText(final PersonSpec personSpec) {
        final StringBuilder txt = new StringBuilder();
        if (personSpec.getNote() != null && !personSpec.getNote().trim().isEmpty()) {
            txt.append(personSpec.getNote());
            txt.append("\n\r");
        }

        if (!personSpec.getListDiagnosis().isEmpty()) {
            txt.append("Диагноз: ");
            for (final Diagnosis diagnosis : personSpec.getListDiagnosis()) {
                final Diagnosis diag = diagnosis;
                if (diag.getDiagnosis() != null) {
                    txt.append(diag.getDiagnosis());
                    txt.append(", ");
                }
            }
        }

        // Trimming turns the final ", " into "," for the check below, and also removes the
        // trailing line break when only the note was written.
        String res = txt.toString().trim();

        // drop the trailing separator left after the last diagnosis
        if (res.endsWith(",")) {
            res = res.substring(0, res.length() - 1);
        }

        return res;
    }

    /**
     * Adds the integer strings stored under one column key and returns the total as text; empty
     * strings count as zero, so ["3", "", "4"] gives "7". The key must exist, because a missing
     * column makes get return null and the loop throw NullPointerException. A non-numeric entry
     * throws NumberFormatException.
     */
    public static String sumColumn(final Map<Integer, List<String>> mapList, final int column) {
        int res = 0;
        for (final String s : mapList.get(column)) {

            final String val = s;
            if (!val.isEmpty()) {
                res += Integer.parseInt(val);
            }
        }
        return Integer.toString(res);
    }

    /**
     * Zero prints as an empty cell, and any other value, negatives included, prints as its decimal
     * text.
     */
    public static String formatIntOrEmpty(final int value) {
        if (value == 0) {

            return "";
        }
        return Integer.toString(value);
    }

    /**
     * Keys run from 1 to countList, matching the column numbers sumColumn reads; a count of zero
     * or less gives an empty map. Each column gets its own list.
     */
    public static Map<Integer, List<String>> createColumnMap(final int countList) {
        final Map<Integer, List<String>> map = new HashMap<>();
        for (int i = 1; i <= countList; i++) {

            map.put(i, new ArrayList<>());
        }
        return map;
    }

    /**
     * Joins the capitalized treatment description and the capitalized rehabilitation text with a
     * single newline, so the result always has both lines even if one is empty.
     */
    public static String getConclusionText(final Examination examination) {
        final String part1 = ExaminationUtils2.capitalize(TreatmentSelector.describeSelection(examination.getResultRecomend()));

        final String part2 = ExaminationUtils2.capitalize(examination.getReabilitation());
        return part1 + "\n" + part2;
    }

    /**
     * Normal scale is set before the frame is sized. This variant and configurePreviewWide differ
     * only in frame size: 900 by 700 here versus 1100 by 580.
     */
    public static void configurePreviewSmall(final PreviewManagerDialog previewManager) {
        previewManager.setNormScale();
        previewManager.getFrameTuning().setSize(900, 700);
        previewManager.showBtnExportPdf(null);
        previewManager.showBtnPrintParam();
    }

    public static void configurePreviewWide(final PreviewManagerDialog previewManager) {
        previewManager.setNormScale();
        previewManager.getFrameTuning().setSize(1100, 580);
        previewManager.showBtnExportPdf(null);
        previewManager.showBtnPrintParam();
    }

    /**
     * A null value leaves the template field untouched, while an empty string is still written and
     * so clears it.
     */
    public static void setTextIfNotNull(final PreviewManagerDialog previewManager, final String fieldName, final String value) {
        if (value != null) {
            previewManager.setText(fieldName, value);
        }
    }

    public static void setDateField(final PreviewManagerDialog previewManager, final String fieldName, final Date value) {
        if (value != null) {
            // MEDIUM style follows the default locale of the JVM, so the printed form of the date
            // varies with it. A fresh formatter is made on each call, so no formatter is shared
            // between calls.
            final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            previewManager.setText(fieldName, df.format(value));
        }
    }

    public static void setIntField(final PreviewManagerDialog previewManager, final String fieldName, final Integer value) {
        if (value != null) {
            previewManager.setText(fieldName, Integer.toString(value));
        }
    }

    /**
     * Same null rule as setTextIfNotNull, but for a PrepareData target.
     */
    public static void setOptionalPrepText(final PrepareData previewManager, final String fieldName, final String value) {
        if (value != null) {
            previewManager.setText(fieldName, value);
        }
    }

    public static void setPrepDateField(final PrepareData previewManager, final String fieldName, final Date value) {
        if (value != null) {
            final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            previewManager.setText(fieldName, df.format(value));
        }
    }

    /**
     * The null test must come first: && short-circuits before value is unboxed for the zero
     * comparison, which would otherwise throw NullPointerException. Zero is treated like a missing
     * value.
     */
    public static void setNonZeroIntField(final PreviewManagerDialog previewManager, final String fieldName, final Integer value) {
        if (value != null && value != 0) {
            previewManager.setText(fieldName, Integer.toString(value));
        }
    }

    /**
     * Boolean.parseBoolean accepts "true" in any case. Any other stored value, including the
     * "FALSE" default, leaves TITLE as the template has it. When the option is on, TITLE is set
     * even if TITLE_VARIANT is missing, in which case it becomes empty.
     */
    public static void applyTitleVariant(final PrepareData previewManager) {
        if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("OWN_TITLE_VARIANT", "FALSE"))) {

            final String txt = ExaminationDao.getAnyDataTextOrDefault("TITLE_VARIANT", "");
            previewManager.setText("TITLE", txt);
        }
    }

    // fills field1 (day), field2 (month name) and field3 (full or two-digit year)
    public static void setDateParts(final PrepareData previewManager, final String field, final Date date, final boolean yearFull) {

        if (date == null) {
            return;
        }

        // Calendar.getInstance uses the default time zone, so the same instant can yield a
        // different day than it would in another zone.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        final String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, so getMonthNameGenitive receives 0 for the first month
        // through 11 for the last.
        final String month = ExaminationUtils2.getMonthNameGenitive(cal.get(Calendar.MONTH));
        final String year = Integer.toString(cal.get(Calendar.YEAR));

        previewManager.setText(field + "1", day);
        previewManager.setText(field + "2", month);

        if (yearFull) {
            previewManager.setText(field + "3", year);
        } else {
            // Keeps the third and fourth characters of the year, so a four-digit year prints its
            // last two digits. A year with fewer than four digits would make substring throw.
            previewManager.setText(field + "3", year.substring(2, 4));
        }

    }

    /**
     * Uses the same day, month-name and year parts as setDateParts, separated by spaces, with "г."
     * appended directly after the year; null gives an empty string.
     */
    public static String formatDateRussian(final Date date) {
        if (date == null) {
            return "";
        }

        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        final String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        final String month = ExaminationUtils2.getMonthNameGenitive(cal.get(Calendar.MONTH));
        final String year = Integer.toString(cal.get(Calendar.YEAR));

        return day + " " + month + " " + year + "г.";
    }

    /**
     * Only makes lines visible, never hides any, and always returns an empty string. Value 0 shows
     * RESULT_0, values 1 and 2 both show RESULT_1, and 3 shows RESULT_2. Null and any other value
     * change nothing.
     */
    public static String setResultLine(final PrepareData previewManager, final Integer val) {
        if (val == null) {
            return "";
        }
        switch (val) {
            case 0:
                previewManager.setLineVisible("RESULT_0", true);
                break;
            case 1:
                previewManager.setLineVisible("RESULT_1", true);
                break;
            case 2:
                previewManager.setLineVisible("RESULT_1", true);
                break;

            case 3:
                previewManager.setLineVisible("RESULT_2", true);
                break;
        }
        return "";
    }

    /**
     * Codes 0 and 1 give the short male and female labels, and null or any other code gives an
     * empty string. getGenderFull uses the same codes for the full words.
     */
    public static String getGenderShort(final Integer value) {
        if (value == null) {
            return "";
        }
        if (value.equals(0)) {
            return "муж";
        } else if (value.equals(1)) {
            return "жен";
        }
        return "";
    }

    public static String getGenderFull(final Integer value) {
        if (value == null) {
            return "";
        }
        if (value.equals(0)) {
            return "мужской";
        } else if (value.equals(1)) {
            return "женский";
        }
        return "";
    }

    /**
     * Joins the corporate name and the region, district, village and street settings, each
     * non-empty part followed by ", " except the street. The corporate name is used as read, while
     * the other parts are trimmed. When the street is empty, the trailing ", " becomes "," after
     * trimming and is cut, so region "R" and village "V" alone give "R, V". All parts empty gives
     * "".
     */
    public static String getFullAddress() {
        final String hospital = ExaminationDao.getAnyDataText("CORPORATE_NAME");
        final String region = ExaminationDao.getAnyDataText("REGION").trim();
        final String district = ExaminationDao.getAnyDataText("DISTRICT").trim();
        final String village = ExaminationDao.getAnyDataText("VILLAGE").trim();
        final String street = ExaminationDao.getAnyDataText("STREET").trim();

        final StringBuilder text = new StringBuilder();
        if (!hospital.isEmpty()) {
            text.append(hospital).append(", ");
        }
        if (!region.isEmpty()) {
            text.append(region).append(", ");
        }
        if (!district.isEmpty()) {
            text.append(district).append(", ");
        }
        if (!village.isEmpty()) {
            text.append(village).append(", ");
        }
        if (!street.isEmpty()) {
            text.append(street);
        }
        String result = text.toString().trim();

        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Same joining and trailing-comma rule as getFullAddress, without the corporate name.
     */
    public static String getRegionAddress() {
        final String region = ExaminationDao.getAnyDataText("REGION").trim();
        final String district = ExaminationDao.getAnyDataText("DISTRICT").trim();
        final String village = ExaminationDao.getAnyDataText("VILLAGE").trim();
        final String street = ExaminationDao.getAnyDataText("STREET").trim();

        final StringBuilder text = new StringBuilder();
        if (!region.isEmpty()) {
            text.append(region).append(", ");
        }
        if (!district.isEmpty()) {
            text.append(district).append(", ");
        }
        if (!village.isEmpty()) {
            text.append(village).append(", ");
        }
        if (!street.isEmpty()) {
            text.append(street);
        }
        String result = text.toString().trim();

        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    // orders by study name, ignoring a leading "*" marker
    public static final class StudyNameComparator implements Comparator {

        @Override
        public final int compare(final Object o1, final Object o2) {
            final PersonStudy personStudy1 = (PersonStudy) o1;
            final PersonStudy personStudy2 = (PersonStudy) o2;

            String st1 = personStudy1.getStudyName();
            // Only one leading "*" is removed, so "**X" compares as "*X". Names must be non-null,
            // or startsWith throws.
            if (st1.startsWith("*")) {
                st1 = st1.substring(1, st1.length());
            }
            String st2 = personStudy2.getStudyName();
            if (st2.startsWith("*")) {
                st2 = st2.substring(1, st2.length());
            }
            return st1.compareToIgnoreCase(st2);
        }
    }

    /**
     * Compares raw service names case-insensitively; unlike the study and specialist comparators,
     * it does not strip a leading "*". Arguments that are not PersonService throw
     * ClassCastException.
     */
    public static final class ServiceNameComparator implements Comparator {

        @Override
        public final int compare(final Object o, final Object o1) {
            final PersonService service = (PersonService) o;
            final PersonService service1 = (PersonService) o1;
            return service.getServiceName().compareToIgnoreCase(service1.getServiceName());
        }
    }

    // orders by specialist name, ignoring a leading "*" marker
    public static final class SpecNameComparator implements Comparator {

        @Override
        public final int compare(final Object o1, final Object o2) {
            final PersonSpec personSpec1 = (PersonSpec) o1;
            final PersonSpec personSpec2 = (PersonSpec) o2;

            String st1 = personSpec1.getSpecName();
            if (st1.startsWith("*")) {
                st1 = st1.substring(1, st1.length());
            }

            String st2 = personSpec2.getSpecName();
            if (st2.startsWith("*")) {
                st2 = st2.substring(1, st2.length());
            }

            return st1.compareToIgnoreCase(st2);
        }
    }

    /**
     * Subfolders are appended in a fixed order, location before company, so with both settings
     * true the result is "/examinations302/res/blanks/location/company/" plus fileName. Each flag
     * is read with a "FALSE" default and parsed case-insensitively.
     */
    public static String getBlankPath(final String fileName) {
        String path = "/examinations302/res/blanks/";
        if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("LOCATION_IN_BLANK", "FALSE"))) {

            path += "location/";
        }
        if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("COMPANY_IN_BLANK", "FALSE"))) {

            path += "company/";
        }

        return path + fileName;

    }

    // short company name unless it is empty or a "-" placeholder
    public static String getCompanyDisplayName(final PersonStudy personStudy) {
        final Company company = personStudy.getExamination().getRegisterExaminations().getCompany();
        final String name = company.getCompanyShortName();
        // Trimming applies only to the dash test, so " - " falls back to the full name, while a
        // name of only spaces is returned as it is.
        if (name == null || name.isEmpty() || name.trim().equals("-")) {
            return company.getCompanyName();
        }
        return name;
    }

    /**
     * Instance state filled by the initializer block below at each construction, so
     * findDiseaseGroup works only on a ReportHelper object. Each row holds a number, a Roman
     * label, a title, and the first and last code of its range.
     */
    private List<PeriodRow> diseaseGroups = new ArrayList<>();
    {
        diseaseGroups.add(new PeriodRow(1, "I", "Некоторые инфекционные и паразитарные болезни", "A00",
                "B99"));
        diseaseGroups.add(new PeriodRow(2, "II", "Новообразования", "C00",
                "D48"));
        diseaseGroups.add(new PeriodRow(3, "III",
                "Болезни крови, кроветворных органов и отдельные нарушения, "
                        + "вовлекающие иммунный механизм",
                "D50",
                "D89"));
        diseaseGroups.add(new PeriodRow(4, "IV",
                "Болезни эндокринной системы, расстройства питания и нарушение обмена веществ",
                "E00",
                "E90"));
        diseaseGroups.add(new PeriodRow(5, "V", "Психические расстройства и расстройства поведения",
                "F00",
                "F99"));
        diseaseGroups.add(new PeriodRow(6, "VI", "Болезни нервной системы", "G00",
                "G99"));
        diseaseGroups.add(new PeriodRow(7, "VII",
                "Болезни глаза и его придаточного аппарата",
                "H00",
                "H59"));
        diseaseGroups.add(new PeriodRow(8, "VIII", "Болезни уха и сосцевидного отростка", "H60",
                "H95"));
        diseaseGroups.add(
                new PeriodRow(
                        9,
                        "IX",
                        "Болезни системы кровообращения",
                        "I00",
                        "I99"));
        diseaseGroups.add(new PeriodRow(10, "X", "Болезни органов дыхания", "J00",
                "J99"));
        diseaseGroups.add(new PeriodRow(11, "XI", "Болезни органов пищеварения", "K00",
                "K93"));
        diseaseGroups.add(new PeriodRow(12, "XII", "Болезни кожи и подкожной клетчатки", "L00",
                "L99"));
        diseaseGroups.add(new PeriodRow(13, "XIII",
                "Болезни костно-мышечной системы и соединительной ткани",
                "M00",
                "M99"));
        diseaseGroups.add(new PeriodRow(14, "XIV", "Болезни мочеполовой системы", "N00",
                "N99"));
        diseaseGroups.add(new PeriodRow(15, "XV", "Беременность, роды и послеродовой период",
                "O00",
                "O99"));
        diseaseGroups.add(new PeriodRow(16, "XVI", "Отдельные состояния, возникающие в перинатальном периоде",
                "P00",
                "P99"));
        diseaseGroups.add(new PeriodRow(17, "XVII",
                "Врождённые аномалии (пороки развития), деформации и хромосомные нарушения",
                "Q00",
                "Q99"));
        diseaseGroups.add(new PeriodRow(18, "XVIII",
                "Симптомы, признаки и отклонения от нормы, выявленные при"
                        + " клинических и лабораторных исследованиях, не классифицированные"
                        + " в других рубриках",
                "R00",
                "R99"));
        diseaseGroups.add(new PeriodRow(19, "XIX",
                "Травмы, отравления и некоторые другие последствия воздействия внешних причин",
                "S00",
                "T98"));
        diseaseGroups.add(new PeriodRow(20, "XX",
                "Внешние причины заболеваемости и смертности",
                "V00",
                "Y98"));
        diseaseGroups.add(new PeriodRow(21, "XXI",
                "Факторы, влияющие на состояние здоровья и обращения в учреждения "
                        + "здравоохранения",
                "Z00",
                "Z99"));
    }

    // group whose code range contains the first three characters of the code, or null
    public PeriodRow findDiseaseGroup(final String code) {
        // Matching compares strings using the first three characters of the code. For "H60.1" the
        // key is "H60": row VII ends at "H59" and fails, while row VIII, from "H60" to "H95",
        // matches. Codes in the gaps between ranges, such as "D49" or "T99", return null.
        // Lower-case codes also return null, because they sort after every upper-case bound. A
        // code shorter than three characters throws. The ranges do not overlap, so at most one row
        // can match.
        for (PeriodRow group : diseaseGroups) {
            if (group.begin.compareTo(code.substring(0, 3)) <= 0
                    && group.end.compareTo(code.substring(0, 3)) >= 0) {
                return group;
            }
        }
        return null;
    }
}

/*
 * Converts an examination into a nine-cell row and also derives a status code, a hasDirect flag
 * and the stored number. The cells are name, birth date, profession, subdivision, factors list and
 * number, followed by three outcome cells. The outcome cells depend on which of date-give,
 * non-passage and number are set. Status is chosen in order: a number sets NOT_COMPLETED_RESULT,
 * and the outcome branches may replace it. The final deletion check overrides any of these with
 * 150.
 */
package examinations302.entities.forTable;

import examinations302.entities.Examination;
import examinations302.entities.Person;

import java.text.DateFormat;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExamTableUtil;
import unnamed.ExaminationDao;
import unnamed.ExaminationUtils2;

public class ExaminationForTable extends TableRow {

    private final Integer id;
    private final boolean hasDirect;
    private int status;
    /**
     * Stays null unless the examination has a number; only getNumber exposes it.
     */
    private String number = null;

    public ExaminationForTable(Examination examination) {

        this.id = examination.getId();

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Person person;
        if ((person = examination.getPerson()) != null) {
            String name = ExaminationUtils2.getAbbreviatedName(person.getSurname(), person.getName(),
                    person.getPatronymic());
            list.add(name);
            if (person.getDateBirth() != null) {
                list.add(df.format(person.getDateBirth()));
            } else {
                list.add("");
            }
        } else {
            list.add("null - ошибка");
            list.add("null - ошибка");
        }
        list.add(examination.getProfession());
        list.add(examination.getSubdivision());

        list.add(getLine(examination));
        // The factors text is built a second time here. hasDirect is true exactly when the trimmed
        // text is non-empty, so whitespace-only text counts as no direction.
        if (getLine(examination).isEmpty()) {
            hasDirect = false;
        } else {
            hasDirect = true;
        }
        
        // A number marks the examination as having a status without a result yet; the date-give
        // branch below can still override this.
        if (examination.getNumberSt() != null) {
            list.add(examination.getNumberSt());
            number = examination.getNumberSt();
            status = ExamTableUtil.ExaminationTableRow.NOT_COMPLETED_RESULT;
        } else {
            list.add("");
        }
        // With a date-give value, the three outcome cells are the result label, the health-group
        // label and the formatted date, and the status becomes COMPLETED whether or not a number
        // exists.
        if (examination.getDateGive() != null) {
            list.add(ExaminationUtils2.getExamResultLabel(examination));
            list.add(ExaminationUtils2.getHealthGroupLabel(examination));
            list.add(df.format(examination.getDateGive()));
            status = ExamTableUtil.ExaminationTableRow.COMPLETED;
        } else {
            // With no refusal and no number, the outcome cells are three blanks and the status is
            // PASSED.
            if (examination.getNonPassage() == null && examination.getNumberSt() == null) {
                list.add("");
                list.add("");
                list.add("");
                status = ExamTableUtil.ExaminationTableRow.PASSED;
            } else if (examination.getNonPassage() != null && examination.getNumberSt() == null) {
                list.add(ExaminationUtils2.getRefusalCauseLabel(examination.getNonPassage()));
                list.add("");
                list.add("не прошел");
                status = ExamTableUtil.ExaminationTableRow.NOT_PASSED;
            } else { 
                list.add(ExaminationUtils2.getRefusalCauseLabel(examination.getNonComplete()));//причина незавершения       
                list.add("");
                // When the static indicateNotStarted flag is off, every such row reads "не
                // завершил" whatever isNotStarted would say.
                if (ExaminationDao.indicateNotStarted) {//здесь проверяем признак различать "не начатые" и "не завершенные"
                    if (ExaminationUtils2.isNotStarted(examination)) {
                        list.add("не приступил");
                    } else {
                        list.add("не завершил");
                    }
                } else {
                    list.add("не завершил");
                }
            }
        }

        // Deletion of the examination, its register or the register's company forces status 150
        // last, so it wins over every branch above. Here both register and company must be
        // non-null.
        if (ExaminationUtils2.unboxBoolean(examination.getDeleted())
                || ExaminationUtils2.unboxBoolean(examination.getRegisterExaminations().getDeleted())
                || ExaminationUtils2.unboxBoolean(examination.getRegisterExaminations().getCompany().getDeleted())) {
            status = 150;
        }
    }//конструктор

    public int getStatus() {
        return status;
    }

    public boolean isIsHasDirect() {
        return hasDirect;
    }

    private String getLine(Examination examination) {
        String line = ExaminationUtils2.getFactorsList(examination);
        return line.trim();
    }

    @Override
    public Integer getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}

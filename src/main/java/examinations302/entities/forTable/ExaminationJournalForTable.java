/*
 * Turns an examination into a nine-cell journal row and derives a status code and a hasDirect
 * flag. The cells are name, birth date, company, register name, periodic or preliminary label,
 * factors list, number, date issued and a single outcome cell. Status follows the same order as
 * the main examination row: number, then date-give, then refusal. The deletion check runs last and
 * sets 150.
 */
package examinations302.entities.forTable;

import examinations302.entities.Examination;
import examinations302.entities.Person;

import java.text.DateFormat;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExamTableUtil;
import unnamed.ExaminationDao;
import unnamed.ExaminationUtils2;

public class ExaminationJournalForTable extends TableRow {

    private Integer id;
    private boolean hasDirect;
    private int status;

    public ExaminationJournalForTable(Examination examination) {
        this.id = examination.getId();

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Person person;
        // The person is assigned inside the argument list and used at once, so this row requires
        // an examination with a person; there is no error-text fallback here.
        String name = ExaminationUtils2.getAbbreviatedName((person = examination.getPerson()).getSurname(), person.getName(),
                person.getPatronymic());
        list.add(name);
        if (person.getDateBirth() != null) {
            list.add(df.format(person.getDateBirth()));
        } else {
            list.add("");
        }
        // The name comes from the linked company when one exists, otherwise from the register's
        // own company-name field.
        if (examination.getRegisterExaminations().getCompany() != null) {
            list.add(examination.getRegisterExaminations().getCompany().getCompanyName());
        } else {
            list.add(examination.getRegisterExaminations().getCompanyName());
        }
        list.add(examination.getRegisterExaminations().getRegisterName());
        // Only an explicit true periodic flag gives "период."; null or false gives "предвар.".
        if (examination.getRegisterExaminations().getPeriodic() != null
                && examination.getRegisterExaminations().getPeriodic()) {
            list.add("период.");
        } else {
            list.add("предвар.");
        }

        list.add(getLine(examination));
        if (getLine(examination).isEmpty()) {
            hasDirect = false;
        } else {
            hasDirect = true;
        }
        // A number sets NOT_COMPLETED_RESULT first; the outcome branches below may replace it.
        if (examination.getNumberSt() != null) {
            list.add(examination.getNumberSt());
            status = ExamTableUtil.ExaminationTableRow.NOT_COMPLETED_RESULT;
        } else {
            list.add("");
        }

        if (examination.getDateIssued() != null) {
            list.add(df.format(examination.getDateIssued()));
        } else {
            list.add("");
        }

        // Unlike the main examination row there is only one outcome cell: the formatted date with
        // COMPLETED, or a status text.
        if (examination.getDateGive() != null) {
            list.add(df.format(examination.getDateGive()));
            status = ExamTableUtil.ExaminationTableRow.COMPLETED;
        } else {
            // With neither a refusal nor a number, the cell is blank and the status is PASSED.
            if (examination.getNonPassage() == null && examination.getNumberSt() == null) {
                list.add("");
                status = ExamTableUtil.ExaminationTableRow.PASSED;
            } else if (examination.getNonPassage() != null && examination.getNumberSt() == null) {
                list.add("не прошел");
                status = ExamTableUtil.ExaminationTableRow.NOT_PASSED;
            } else if (ExaminationDao.indicateNotStarted) {//здесь проверяем признак различать "не начатые" и "не завершенные"
                if (ExaminationUtils2.isNotStarted(examination)) {
                    list.add("не приступил");
                } else {
                    list.add("не завершил");
                }
            } else {
                list.add("не завершил");
            }
        }

        // The company check is guarded because the company may be null, as in the name fallback
        // above. Any deletion forces status 150, overriding every earlier branch.
        if (ExaminationUtils2.unboxBoolean(examination.getDeleted())
                || ExaminationUtils2.unboxBoolean(examination.getRegisterExaminations().getDeleted())
                || (examination.getRegisterExaminations().getCompany() != null
                && ExaminationUtils2.unboxBoolean(examination.getRegisterExaminations().getCompany().getDeleted()))) {
            status = 150;
        }
    }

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
}

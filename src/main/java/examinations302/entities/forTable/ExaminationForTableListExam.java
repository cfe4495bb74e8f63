/*
 * Builds a seven-cell row for an examination list: name, birth date, profession, subdivision,
 * length of work, previous work and the trimmed factors list, plus a hasDirect flag. A missing
 * person fills both person cells with "null - ошибка". No status is assigned in the constructor,
 * so getStatus returns the int default 0.
 */
package examinations302.entities.forTable;

import examinations302.entities.Examination;
import examinations302.entities.Person;

import java.text.DateFormat;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class ExaminationForTableListExam extends TableRow {

    private final Integer id;
    private final boolean hasDirect;
    private int status;

    public ExaminationForTableListExam(Examination examination) {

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
        // Length of work and previous work are added through addToList, while the other cells use
        // list.add directly.
        addToList(examination.getLengthWork());
        addToList(examination.getPreviousWork());

        list.add(getLine(examination));

        // hasDirect is true only when the trimmed factors text is non-empty; for example, text of
        // just spaces gives false.
        if (getLine(examination).isEmpty()) {
            hasDirect = false;
        } else {
            hasDirect = true;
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

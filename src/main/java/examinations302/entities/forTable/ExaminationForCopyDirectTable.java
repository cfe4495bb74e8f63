/*
 * Builds a four-cell row from an examination: abbreviated person name, birth date, profession and
 * the trimmed factors list from getFactorsList.
 */
package examinations302.entities.forTable;

import examinations302.entities.Examination;
import examinations302.entities.Person;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class ExaminationForCopyDirectTable extends TableRow {

    private final Integer id;

    public ExaminationForCopyDirectTable(Examination examination) {

        this.id = examination.getId();
        Person person;
        if ((person = examination.getPerson()) != null) {
            addToList(ExaminationUtils2.getAbbreviatedName(person.getSurname(), person.getName(),
                    person.getPatronymic()));
            addToList(person.getDateBirth());
        } else {
            list.add("null - ошибка");
            list.add("null - ошибка");
        }
        list.add(examination.getProfession());
        list.add(getLine(examination));
    }

    /**
     * The factors text is trimmed, so surrounding whitespace never reaches the cell.
     */
    private String getLine(Examination examination) {
        String line = ExaminationUtils2.getFactorsList(examination);
        return line.trim();
    }

    @Override
    public Integer getId() {
        return id;
    }
}

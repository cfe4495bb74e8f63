/*
 * Turns an examination into an eight-cell search row: entry date, abbreviated name, birth date,
 * company name, profession, direction type, number and date-give value. Each missing value becomes
 * an empty cell, so the column positions never shift. The person and register are used without
 * null checks, so the examination must have both.
 */
package examinations302.entities.forTable;

import examinations302.entities.Examination;
import examinations302.entities.Person;

import java.text.DateFormat;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class ExaminationForSearchTable extends TableRow {

    private Integer id;     

    public ExaminationForSearchTable(Examination examination) {
        this.id = examination.getId();

        // One formatter, in the default locale's medium date style, is reused for all three dates
        // in this row.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        if (examination.getDateEnter() != null) {
            list.add(df.format(examination.getDateEnter()));
        } else {
            list.add("");
        }
        Person person = examination.getPerson();

        String name = ExaminationUtils2.getAbbreviatedName(person.getSurname(), person.getName(), person.getPatronymic());
        list.add(name);

        if (person.getDateBirth() != null) {
            list.add(df.format(person.getDateBirth()));
        } else {
            list.add("");
        }

        list.add(examination.getRegisterExaminations().getCompanyName());

        list.add(examination.getProfession());

        // The preliminary code maps to its label; any other non-null type becomes the periodic
        // label, and null leaves a blank cell.
        if (examination.getTypeDirection() != null) {
            if (examination.getTypeDirection().equals(ExaminationUtils2.PRELIMINARY.intValue)) {
                list.add(ExaminationUtils2.PRELIMINARY.stringValue);
            } else {
                list.add(ExaminationUtils2.PERIODIC.stringValue);
            }
        } else {
            list.add("");
        }
        if (examination.getNumberSt() != null) {
            list.add(examination.getNumberSt());
        } else {
            list.add("");
        }
        if (examination.getDateGive() != null) {
            list.add(df.format(examination.getDateGive()));
        } else {
            list.add("");
        }
    }

    @Override
    public Integer getId() {
        return id;
    }
}

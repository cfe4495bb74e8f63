/*
 * Shows a person as a three-cell row: full name from getFullName, birth date in the default
 * locale's medium style, and an address built by formatAddress from village, street, house and
 * flat.
 */
package examinations302.entities.forTable;

import examinations302.entities.Person;

import java.text.DateFormat;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class PersonForTable extends TableRow {

    private Integer id;

    public PersonForTable(Person person) {
        this.id = person.getId();        
        
        list.add(ExaminationUtils2.getFullName(person.getSurname(), person.getName(),
                person.getPatronymic()));
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // A missing birth date becomes an empty cell, so the address stays in the third column.
        if (person.getDateBirth() != null) {
            list.add(df.format(person.getDateBirth()));
        } else {
            list.add("");
        }
        list.add(ExaminationUtils2.formatAddress(person.getVillage(), person.getStreet(),
                person.getHouse(), person.getFlat()));
    }

    @Override
    public Integer getId() {
        return id;
    }
}

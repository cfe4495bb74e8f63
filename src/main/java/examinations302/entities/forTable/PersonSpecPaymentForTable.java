/*
 * Builds a three-cell payment row for a specialist entry. The cells are the name, starred when
 * optional, the specialist cost from formatCurrency, and an include-in-bill flag as "true" or
 * "false" text.
 */
package examinations302.entities.forTable;

import examinations302.entities.PersonSpec;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class PersonSpecPaymentForTable extends TableRow {

    private Integer id;

    public PersonSpecPaymentForTable(PersonSpec personSpec) {
        this.id = personSpec.getId();
        String specName = personSpec.getSpecName();
        if (personSpec.getOptional() != null && personSpec.getOptional()) {
            specName = "*" + specName;
        }
        list.add(specName);
        list.add(ExaminationUtils2.formatCurrency(personSpec.getSpecialist().getCost()));

        //включить в счет     
        if (personSpec.getIncludePayment() == null) {
            // When no choice is stored, the flag defaults to true only for a non-optional entry
            // with a cost. For example, an optional entry or one with a null cost defaults to
            // false.
            if (personSpec.getSpecialist().getCost() != null
                    && (personSpec.getOptional() == null || !personSpec.getOptional())) {
                list.add(Boolean.toString(true));//т.е. по умолчанию включено
            } else {
                list.add(Boolean.toString(false));//т.е. по умолчанию выключен
            }
        } else {
            // A stored choice is shown as is, regardless of cost or optional status.
            list.add(Boolean.toString(personSpec.getIncludePayment()));
        }
    }

    @Override
    public Integer getId() {
        return id;
    }
}

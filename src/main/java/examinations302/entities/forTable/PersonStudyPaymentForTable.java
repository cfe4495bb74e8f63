/*
 * Builds a three-cell payment row for a study entry. The cells are the name, starred when
 * optional, the study cost from formatCurrency, and an include-in-bill flag as "true" or "false"
 * text.
 */
package examinations302.entities.forTable;

import examinations302.entities.PersonStudy;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class PersonStudyPaymentForTable extends TableRow {

    private Integer id;

    public PersonStudyPaymentForTable(PersonStudy personStudy) {
        this.id = personStudy.getId();
        String studyName = personStudy.getStudyName();
        if (personStudy.getOptional() != null && personStudy.getOptional()) {
            studyName = "*" + studyName;
        }
        list.add(studyName);
        list.add(ExaminationUtils2.formatCurrency(personStudy.getStudy().getCost()));                

        //включить в счет     
        if (personStudy.getIncludePayment() == null) {
            // When no choice is stored, the flag defaults to true only when the study has a cost
            // and the entry is not optional, with null counting as not optional. For example, an
            // optional priced study defaults to false.
            if (personStudy.getStudy().getCost() != null
                    && (personStudy.getOptional() == null || !personStudy.getOptional())) {
                list.add(Boolean.toString(true));//т.е. по умолчанию включено
            } else {
                list.add(Boolean.toString(false));//т.е. по умолчанию выключен
            }
        } else {
            // A stored choice always wins over the cost-based default.
            list.add(Boolean.toString(personStudy.getIncludePayment()));
        }
    }

    @Override
    public Integer getId() {
        return id;
    }
}

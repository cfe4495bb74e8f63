/*
 * Turns a person's specialist entry into a five-cell row: alternative exam, specialist name,
 * result-type label, first diagnosis and result date. It also records the specialist's obligat
 * flag, with null treated as false by Boolean.TRUE.equals.
 */
package examinations302.entities.forTable;

import examinations302.entities.PersonSpec;

import java.text.DateFormat;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class PersonSpecForTable extends TableRow {

    private Integer id;
    private boolean obligat;

    public PersonSpecForTable(PersonSpec personSpec) {
        this.id = personSpec.getId();
        this.obligat = Boolean.TRUE.equals(personSpec.getSpecialist().getObligat());

        String specName = personSpec.getSpecName();
        // The alternative-exam cell is filled only for entries flagged optional; null counts as
        // not optional.
        if (personSpec.getOptional() != null && personSpec.getOptional()) {
            list.add(personSpec.getAltExam());
        } else {
            list.add("");
        }
        list.add(specName);

        list.add(ExaminationUtils2.getResultTypeLabel(personSpec));
        
        // Without a result type, the row ends with two blank cells, so it still has five cells.
        if (personSpec.getResultType() == null) {            
            list.add("");
            list.add("");    
            return;
        }
       
        // Only the first diagnosis is shown, and an empty list gives a blank cell; the list itself
        // must be non-null.
        if (!(personSpec.getListDiagnosis().isEmpty())) {
            list.add(personSpec.getListDiagnosis().get(0).getDiagnosis());
        } else {
            list.add("");
        }        
        
        if(personSpec.getDateResult() != null) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            list.add(df.format(personSpec.getDateResult()));
        } else {
            list.add("");
        }        
    }

    public boolean isObligat() {
        return obligat;
    }

    @Override
    public Integer getId() {
        return id;
    }
}

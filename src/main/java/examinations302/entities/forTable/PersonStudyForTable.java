/*
 * Shows a person's study entry as a five-cell row: alternative exam, study name, result value,
 * result date and a print flag. setPrintBlank and getValuePrintBlank read and write the print flag
 * in place. The study's obligat flag is also kept, with null treated as false.
 */
package examinations302.entities.forTable;

import examinations302.entities.PersonStudy;

import ru.medsoftpro.util.table.TableRow;

public class PersonStudyForTable extends TableRow {

    private final Integer id;
    private final boolean obligat;

    public PersonStudyForTable(PersonStudy personStudy) {
        this.id = personStudy.getId();
        this.obligat = Boolean.TRUE.equals(personStudy.getStudy().getObligat());

        String studyName = personStudy.getStudyName();
        // The alternative-exam cell is filled only for entries flagged optional; null counts as
        // not optional.
        if (personStudy.getOptional() != null && personStudy.getOptional()) {
            list.add(personStudy.getAltExam());
        } else {
            list.add("");
        }
        list.add(studyName);
        addToList(personStudy.getResultValue());
        addToList(personStudy.getDateResult());

        //порядок здесь не произвольный: признак печати бланка - последний в списке (индекс 4)
        if (personStudy.getStudy().getPrintBlank() == null) {
            // With no print-blank setting, cell 4 is null. Otherwise it holds the study's
            // include-print value.
            list.add(null);
        } else {
            addToList(personStudy.getStudy().getIncludePrint());
        }
    }

    public boolean isObligat() {
        return obligat;
    }

    @Override
    public Integer getId() {
        return id;
    }
    
    public void setPrintBlank(boolean val) {
        // Overwrites cell 4 in place, relying on the constructor having added exactly five cells.
        list.set(4, val);
    }
    
    public boolean getValuePrintBlank() {
        // The cast unboxes cell 4, so it must hold a non-null Boolean; a row whose cell 4 is null
        // would throw NullPointerException.
        return (boolean) list.get(4);
    }
}

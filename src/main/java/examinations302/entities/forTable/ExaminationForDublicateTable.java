/*
 * Builds a six-cell row from an examination: company name, direction type label, register name,
 * profession, subdivision and number. The register and its company are dereferenced without
 * checks, so both must be non-null.
 */
package examinations302.entities.forTable;

import examinations302.entities.Examination;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class ExaminationForDublicateTable extends TableRow {

    private Integer id;

    public ExaminationForDublicateTable(Examination examination) {
        this.id = examination.getId();
        addToList(examination.getRegisterExaminations().getCompany().getCompanyName());
        if (examination.getTypeDirection() != null) {
            // The preliminary code gets its own label. Any other non-null type gets the periodic
            // label, and null leaves the column empty.
            if (examination.getTypeDirection().equals(ExaminationUtils2.PRELIMINARY.intValue)) {
                list.add(ExaminationUtils2.PRELIMINARY.stringValue);
            } else {
                list.add(ExaminationUtils2.PERIODIC.stringValue);
            }
        } else {
            list.add("");
        }
        // The register name comes from the same register object as the company in the first cell.
        addToList(examination.getRegisterExaminations().getRegisterName());
        addToList(examination.getProfession());
        addToList(examination.getSubdivision());
        addToList(examination.getNumberSt());
    }

    @Override
    public Integer getId() {
        return id;
    }
}

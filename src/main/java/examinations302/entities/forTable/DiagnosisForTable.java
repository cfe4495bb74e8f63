/*
 * Represents a diagnosis as a four-cell row: its text, a "да" mark when first identified, a "да"
 * mark when professional, and a trailing empty cell.
 */
package examinations302.entities.forTable;

import examinations302.entities.Diagnosis;

import ru.medsoftpro.util.table.TableRow;

public class DiagnosisForTable extends TableRow {

    private Integer id;
    private Diagnosis diagnosis;

    public DiagnosisForTable(Diagnosis diagnosis) {
        this.id = diagnosis.getId();
        list.add(diagnosis.getDiagnosis());
        // A null flag counts as false, so the cell stays blank.
        if (diagnosis.getFirstIdent() != null && diagnosis.getFirstIdent()) {
            list.add("да");
        } else {
            list.add("");
        }
        if (diagnosis.getProfessional() != null && diagnosis.getProfessional()) {
            list.add("да");
        } else {
            list.add("");
        }
        list.add("");
    }

    /**
     * Runs the basic constructor, then keeps the diagnosis for getDiagnosis and replaces the id
     * with the given index. Rows built by the one-argument form return null from getDiagnosis.
     */
    public DiagnosisForTable(int index, Diagnosis diagnosis) {
        this(diagnosis);
        this.diagnosis = diagnosis;
        this.id = index;
    }

    public Diagnosis getDiagnosis() {
        return diagnosis;
    }

    @Override
    public Integer getId() {
        return id;
    }
}

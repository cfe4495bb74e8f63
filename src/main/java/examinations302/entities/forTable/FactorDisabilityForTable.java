/*
 * Shows an examination factor with a disability flag as a three-cell row: factor code,
 * description, and the flag as "true" or "false" text. The flag and the source examination factor
 * are also kept for callers.
 */
package examinations302.entities.forTable;

import examinations302.entities.ExaminationFactor;

import ru.medsoftpro.util.table.TableRow;

public class FactorDisabilityForTable extends TableRow {
    
    private Integer id;
    private ExaminationFactor examFactor = null;
    private boolean disability;

    public FactorDisabilityForTable(ExaminationFactor examFactor, Boolean disabled) {
        this.id = examFactor.getId();
        this.examFactor = examFactor;        

        // Unlike the other factor rows, there is no empty-cell fallback, so the factor must be
        // non-null.
        addToList(examFactor.getFactor().getFactorId());
        addToList(examFactor.getFactor().getFactorDescript());

        // A null flag counts as false, both in the cell text and in the field.
        if (disabled != null) {
            addToList(Boolean.toString(disabled));
            this.disability = disabled;
        } else {
            addToList(Boolean.toString(false));
            this.disability = false;
        }
    }

    public boolean isDisability() {
        return disability;
    }

    public ExaminationFactor getExamFactor() {
        return examFactor;
    }        
        
    @Override
    public Integer getId() {
        return id;
    }
}

/*
 * Shows a factor as a row whose first two cells are its code and description. The
 * examination-factor constructor takes its id from that entity. The other two take a caller index
 * as id and keep the Factor. Only the four-argument form appends level and work-class cells at
 * positions 2 and 3, and the setters overwrite those positions in place.
 */
package examinations302.entities.forTable;

import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;

import ru.medsoftpro.util.table.TableRow;

public class ExaminationFactorForTable extends TableRow {

    private Integer id;
    private Factor factor;
    private String factorLevel;
    private String workClass;

    public ExaminationFactorForTable(ExaminationFactor examFactor) {
        this.id = examFactor.getId();
        // A missing factor still yields two empty cells, so the row keeps two columns.
        if (examFactor.getFactor() == null) {
            list.add("");
            list.add("");
            return;
        }
        list.add(examFactor.getFactor().getFactorId());
        list.add(examFactor.getFactor().getFactorDescript());
    }

    public ExaminationFactorForTable(int index, Factor factor) {
        this.id = index;
        this.factor = factor;
        list.add(factor.getFactorId());
        list.add(factor.getFactorDescript());
    }

    /**
     * A null factor gives two blank cells. Level and work class are then appended, so the row
     * always ends with four cells.
     */
    public ExaminationFactorForTable(int index, Factor factor, String factorLevel,
                                     String workClass) {
        this.id = index;
        this.factor = factor;
        if (factor!=null) {
            list.add(factor.getFactorId());
            list.add(factor.getFactorDescript());
        } else {
            list.add("");
            list.add("");
        }            

        addToList(factorLevel);
        this.factorLevel = factorLevel;

        addToList(workClass);
        this.workClass = workClass;
    }

    public Factor getFactor() {
        return factor;
    }


    @Override
    public Integer getId() {
        return id;
    }

    public String getFactorLevel() {
        return factorLevel;
    }

    public String getWorkClass() {
        return workClass;
    }

    /**
     * Writes cell 2 directly, so it only works on rows from the four-argument constructor. On the
     * two-cell rows from the other constructors, list.set would throw IndexOutOfBoundsException.
     */
    public void setFactorLevel(String factorLevel) {
        this.factorLevel = factorLevel;
        list.set(2, factorLevel);
    }

    /**
     * Same rule as setFactorLevel, but for cell 3.
     */
    public void setWorkClass(String workClass) {
        this.workClass = workClass;
        list.set(3, workClass);
    }
    
    
}

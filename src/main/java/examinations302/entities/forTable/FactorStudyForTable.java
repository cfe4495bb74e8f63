/*
 * Shows the factor of a factor-study entry as a two-cell row of code and description, keyed by the
 * entry's own id.
 */
package examinations302.entities.forTable;

import examinations302.entities.FactorStudy;

import ru.medsoftpro.util.table.TableRow;

public class FactorStudyForTable extends TableRow {

    private Integer id;

    public FactorStudyForTable(FactorStudy factorStudy) {
        this.id = factorStudy.getId();
        // A missing factor gives a blank code and the "factor - null" text, so the row still has
        // two cells.
        if (factorStudy.getFactor() == null) {
            list.add("");
            list.add("factor - null");
            return;
        }
        list.add(factorStudy.getFactor().getFactorId());
        list.add(factorStudy.getFactor().getFactorDescript());
    }

    @Override
    public Integer getId() {
        return id;
    }
}

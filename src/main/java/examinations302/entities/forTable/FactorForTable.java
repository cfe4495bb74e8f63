/*
 * Shows a factor as a two-cell row of its code and description, keyed by the factor's id.
 */
package examinations302.entities.forTable;

import examinations302.entities.Factor;

import ru.medsoftpro.util.table.TableRow;

public class FactorForTable extends TableRow {

    private Integer id;

    public FactorForTable(Factor factor) {
        this.id = factor.getId();
        list.add(factor.getFactorId());
        list.add(factor.getFactorDescript());
    }

    @Override
    public Integer getId() {
        return id;
    }
}

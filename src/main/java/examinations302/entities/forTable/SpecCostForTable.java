/*
 * Makes a two-cell table row of a specialist's specialty and cost, with the cost passed through
 * ExaminationUtils2.formatCurrency, and keeps the id for getId.
 */
package examinations302.entities.forTable;

import examinations302.entities.Specialist;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class SpecCostForTable extends TableRow {
	
	private Integer id;
	
	public SpecCostForTable(Specialist l) {
		super();
		this.id = l.getId();
		list.add(l.getSpec());
		list.add(ExaminationUtils2.formatCurrency(l.getCost()));
	}
	
	@Override
	public Integer getId() {
		return id;
	}
}

/*
 * Makes a two-cell table row that pairs a specialist's specialty with the spec name of its linked
 * SpecOperator, or an empty cell when none is linked.
 */
package examinations302.entities.forTable;

import examinations302.entities.Specialist;

import ru.medsoftpro.util.table.TableRow;

public class SpecForTableOperator extends TableRow {
	
	private Integer id;
	
	public SpecForTableOperator(Specialist l) {
		super();
		this.id = l.getId();
		list.add(l.getSpec());
		if (l.getSpecOperator() != null) {
			list.add(l.getSpecOperator().getSpecName());
		} else {
			list.add("");
		}
	}
	
	@Override
	public Integer getId() {
		return id;
	}
}

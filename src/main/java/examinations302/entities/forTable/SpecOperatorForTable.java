/*
 * Makes a one-cell table row holding an operator specialty's name, and keeps its id for getId.
 */
package examinations302.entities.forTable;

import examinations302.entities.SpecOperator;

import ru.medsoftpro.util.table.TableRow;

public class SpecOperatorForTable extends TableRow {
	
	private Integer id;
	
	public SpecOperatorForTable(SpecOperator l) {
		super();
		this.id = l.getId();
		list.add(l.getSpecName());
		
	}
	
	@Override
	public Integer getId() {
		return id;
	}
}

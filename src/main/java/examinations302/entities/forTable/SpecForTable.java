/*
 * Makes a two-cell table row of a specialist's specialty and location as "name, place". With no
 * location the second cell is empty, so the row stays two cells wide.
 */
package examinations302.entities.forTable;

import examinations302.entities.Specialist;

import ru.medsoftpro.util.table.TableRow;

public class SpecForTable extends TableRow {
	
	private Integer id;
	
	public SpecForTable(Specialist l) {
		super();
		this.id = l.getId();
		list.add(l.getSpec());
		if (l.getLocation() != null) {
			list.add(l.getLocation().getLocationName() + ", " + l.getLocation().getLocationPlace());
		}else {
			list.add("");
		}
		
	}
	
	@Override
	public Integer getId() {
		return id;
	}
}

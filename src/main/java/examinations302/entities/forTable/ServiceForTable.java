/*
 * Makes a two-cell table row for an additional service: its name, and its location as "name,
 * place", or an empty cell when there is no location.
 */
package examinations302.entities.forTable;

import examinations302.entities.AdditionalService;

import ru.medsoftpro.util.table.TableRow;

public class ServiceForTable extends TableRow {
	
	private Integer id;
	
	public ServiceForTable(AdditionalService l) {
		super();
		this.id = l.getId();
		list.add(l.getServiceName());
		if (l.getLocation()!=null) {
			list.add(l.getLocation().getLocationName() + ", " + l.getLocation().getLocationPlace());
		} else {
			list.add("");
		}
	}
	
	@Override
	public Integer getId() {
		return id;
	}
}

/*
 * Makes a two-cell table row of a study's name and location as "name, place", with an empty second
 * cell when the study has no location.
 */
package examinations302.entities.forTable;

import examinations302.entities.Study;

import ru.medsoftpro.util.table.TableRow;

public class StudyForTable extends TableRow {
	
	private Integer id;
	
	public StudyForTable(Study l) {
		super();
		this.id = l.getId();
		list.add(l.getStudy());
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

/*
 * Makes a two-cell table row that pairs a study with the spec name of its linked SpecOperator, or
 * an empty cell when none is linked.
 */
package examinations302.entities.forTable;

import examinations302.entities.Study;

import ru.medsoftpro.util.table.TableRow;

public class StudyForTableOperator extends TableRow {
	
	private Integer id;
	
	public StudyForTableOperator(Study l) {
		super();
		this.id = l.getId();
		list.add(l.getStudy());
		if (l.getSpecOperator() != null) {
			list.add(l.getSpecOperator().getSpecName());
		}else {
			list.add("");
		}
	}
	
	@Override
	public Integer getId() {
		return id;
	}

}

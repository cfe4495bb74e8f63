/*
 * Makes a two-cell table row of a study's name and its cost formatted by
 * ExaminationUtils2.formatCurrency, and keeps the study id.
 */
package examinations302.entities.forTable;

import examinations302.entities.Study;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class StudyCostForTable extends TableRow {
	
	private Integer id;
	
	public StudyCostForTable(Study l) {
		super();
		this.id = l.getId();
		list.add(l.getStudy());
		list.add(ExaminationUtils2.formatCurrency(l.getCost()));
	}
	
	@Override
	public Integer getId() {
		return id;
	}
}

/*
 * Makes a four-cell table row of a study and its print blank's name, block-size label and title. A
 * study without a blank gets three empty cells, so the row stays four cells wide.
 */
package examinations302.entities.forTable;

import examinations302.entities.Study;

import ru.medsoftpro.util.table.TableRow;

public class StudyBlankForTable extends TableRow {
	
	private Integer id;
	
	public StudyBlankForTable(Study l) {
		super();
		this.id = l.getId();
		list.add(l.getStudy());
		if (l.getPrintBlank() != null) {
			list.add(l.getPrintBlank().getBlankName());
			list.add(getBlockSize(l.getPrintBlank().getBlockSize()));
			list.add(l.getPrintBlank().getBlankTitle());
		} else {
			list.add("");
			list.add("");
			list.add("");
		}
	}
	
	/**
	 * Uses the same mapping as PrintBlankForTable: 0, 1 and 2 become "small", "aver" and "big",
	 * and null or any other code gives an empty string.
	 */
	private String getBlockSize(Integer blockSize) {
		String res = "";
		if (blockSize == null) {
			return res;
		}
		switch (blockSize) {
			case 0: res = "small"; break;
			case 1: res = "aver"; break;
			case 2: res = "big"; break;
		}
		return res;
	}
	
	@Override
	public Integer getId() {
		return id;
	}
}

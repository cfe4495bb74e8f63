/*
 * Builds a table row from a print blank: its name, file name, block-size label and title cells,
 * with the entity id kept for getId.
 */
package examinations302.entities.forTable;

import examinations302.entities.PrintBlank;

import ru.medsoftpro.util.table.TableRow;

public class PrintBlankForTable extends TableRow {
	private Integer id;
	
	public PrintBlankForTable(PrintBlank l) {
		super();
		this.id = l.getId();
		list.add(l.getBlankName());
		list.add(l.getFileName());
		list.add(getBlockSize(l.getBlockSize()));
		list.add(l.getBlankTitle());
	}
	
	/**
	 * Block-size codes 0, 1 and 2 become "small", "aver" and "big". A null code or any other code,
	 * such as 5, gives an empty cell.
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

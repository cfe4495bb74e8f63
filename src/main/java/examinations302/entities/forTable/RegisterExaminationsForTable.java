/*
 * Turns an examination register into a four-cell table row. The cells are a marker, the register
 * name, the creation date in medium style and the result of
 * ExaminationUtils2.countActiveExaminations. The row also keeps the id, name, periodic and deleted
 * flags for callers.
 */
package examinations302.entities.forTable;

import examinations302.entities.RegisterExaminations;

import java.text.DateFormat;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class RegisterExaminationsForTable extends TableRow  {
	
	private final Integer id;

	private boolean periodic;
	private String name;
	private boolean deleted;
	
	public RegisterExaminationsForTable(RegisterExaminations l) {
		super();
		this.id = l.getId();
		this.name = l.getRegisterName();
		
		// The null check comes first, so a null periodic flag counts as non-periodic instead of
		// failing on unboxing.
		if (l.getPeriodic() != null && l.getPeriodic()) {
			list.add("");
			list.add(l.getRegisterName());
			periodic = true;
		} else {
			// Non-periodic registers get a "*" marker, and a null name shows as the
			// preliminary-examinations label.
			list.add("*");
			if (l.getRegisterName() == null) {
				list.add("Предварительные осмотры");
			} else {
				list.add(l.getRegisterName());	
			}
			periodic = false;
		}		
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		list.add(df.format(l.getDateCreate()));
		list.add(ExaminationUtils2.countActiveExaminations(l.getExaminations()));
		
		this.deleted = ExaminationUtils2.unboxBoolean(l.getDeleted());
	}
	
	/**
	 * Builds a row of three empty cells that carries only the id. The name stays null and both
	 * flags stay false.
	 */
	public RegisterExaminationsForTable(RegisterExaminations l, String s) {
		super();
		this.id = l.getId();
		list.add("");
		list.add("");
		list.add("");
	}
	
	public boolean isPeriodic() {
		return periodic;
	}
	
	@Override
	public Integer getId() {
		return id;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getName() {
		return name;
	}
}

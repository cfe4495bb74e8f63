/*
 * Builds a table row for an examination register with its company, type label, name, creation date
 * and active-examination count. The row keeps the register id and the company id for the caller.
 */
package examinations302.entities.forTable;

import examinations302.entities.RegisterExaminations;

import java.text.DateFormat;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class RegisterExaminationsForTableForCopy extends TableRow  {
	
	private Integer id;
	private Integer idCompany;
	
	public RegisterExaminationsForTableForCopy(RegisterExaminations l) {
		super();
		this.id = l.getId();
		// getCompany must be non-null here, because its id is read unconditionally and it is used
		// again as the name fallback.
		this.idCompany = l.getCompany().getId();
		
		// The register's own company name wins. A null or empty one falls back to the company
		// entity's name.
		if (l.getCompanyName() != null && !l.getCompanyName().isEmpty()) {
			list.add(l.getCompanyName());
		} else {
			list.add(l.getCompany().getCompanyName());
		}		
		if (l.getPeriodic() != null && l.getPeriodic()) {
			list.add("Периодич.");
		} else {
			list.add("Предварит.");	
		}	
		// Unlike RegisterExaminationsForTable, an empty name also falls back to the
		// preliminary-examinations label.
		if (l.getRegisterName() != null && !l.getRegisterName().isEmpty()) {
			list.add(l.getRegisterName());
		} else {
			list.add("Предварительные осмотры");
		}	
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		list.add(df.format(l.getDateCreate()));
		list.add(ExaminationUtils2.countActiveExaminations(l.getExaminations()));
	}
	

	
	@Override
	public Integer getId() {
		return id;
	}



	public Integer getIdCompany() {
		return idCompany;
	}
	
	
}

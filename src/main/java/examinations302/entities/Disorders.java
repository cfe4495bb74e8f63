/*
 * Maps a reference disease entry in the table DISEASE_1, keeping its text, section, number and
 * code, while FactorDisease rows point to it through their disease field. JPQL queries refer to it
 * by the entity name Disorders, not by the table name.
 */
package examinations302.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "DISEASE_1")
public class Disorders implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @Id
	@GeneratedValue(strategy=GenerationType.TABLE)
	@Column(name = "ID")
    private Integer id;
	
	/**
	 * Lazy inverse side of FactorDisease.disease: the list shows a link only after that field is
	 * set and saved, and it loads only while a persistence context is open.
	 */
	@OneToMany(mappedBy = "disease", fetch = FetchType.LAZY)
	private List<FactorDisease> listFactorDisease = new ArrayList<FactorDisease>();
	
	@Column(name = "DISEASE", columnDefinition = "TEXT")
	private String disease;
	
	/**
	 * Section and number are strings of up to 5 characters, so ordering by them follows text
	 * order, where "10" comes before "9".
	 */
	@Column(name = "SECTION", length = 5)
	private String section;
	
	@Column(name = "NUMBER_DISEASE", length = 5)
	private String numberDisease;
	
	/**
	 * Up to 100 characters, wider than the 7-character code columns in Diagnosis and Examination.
	 */
	@Column(name = "CODE_DIAGNOSIS", length = 100)
	private String codeDiagnosis;
	
	public Integer getId() {
        return id;
    }
	
	public void setId(Integer id) {
        this.id = id;
    }
	
	public String getSection() {
		return section;
	}
	
	public void setSection(String section) {
		this.section = section;
	}
	
	public String getNumberDisease() {
		return numberDisease;
	}
	
	public void setNumberDisease(String numberDisease) {
		this.numberDisease = numberDisease;
	}


	public String getCodeDiagnosis() {
		return codeDiagnosis;
	}
	
	public void setCodeDiagnosis(String codeDiagnosis) {
		this.codeDiagnosis = codeDiagnosis;
	}
	
	public List<FactorDisease> getListFactorDisease() {
		return listFactorDisease;
	}

	public void setListFactorDisease(List<FactorDisease> listFactorDisease) {
		this.listFactorDisease = listFactorDisease;
	}

	public String getDisease() {
		return disease;
	}
	
	public void setDisease(String disease) {
		this.disease = disease;
	}
}

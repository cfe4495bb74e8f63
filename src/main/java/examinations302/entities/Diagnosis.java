/*
 * Maps one diagnosis code for a PersonSpec in the DIAGNOSIS table, with two flags beside the code;
 * the class holds values only and adds no logic.
 */
package examinations302.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "DIAGNOSIS")
public class Diagnosis implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @Id
	@GeneratedValue(strategy=GenerationType.TABLE)
	@Column(name = "ID")
    private Integer id;
    
    /**
     * The foreign key to PersonSpec is stored in the column DIAGNOSIS_ID, not in ID. This side
     * owns it, so setPersonSpec is what links the row.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DIAGNOSIS_ID")
	private PersonSpec personSpec;
    
    /**
     * Holds at most 7 characters, the same width as the KOD_DIAGNOSIS column in Examination.
     */
    @Column(name = "DIAGNOSIS", length = 7)
    private String diagnosis;
    
    /**
     * Both flags are Boolean wrappers, so each can be true, false or null, and unboxing a null one
     * in a condition throws NullPointerException.
     */
    @Column(name = "FIRST_IDENT")
    private Boolean firstIdent;
    
    @Column(name = "PROFESSIONAL")
    private Boolean professional;
    
	public Integer getId() {
        return id;
    }
    
    public void setProfessional(Boolean professional) {
    	this.professional = professional;
    }

    public Boolean getProfessional() {
    	return professional;
	}
    
    public void setPersonSpec(PersonSpec personSpec) {
		this.personSpec = personSpec;
	}

    public PersonSpec getPersonSpec() {
		return personSpec;
	}
    
    public void setId(Integer id) {
        this.id = id;
    }
    
    public void setDiagnosis(String diagnosis) {
    	this.diagnosis = diagnosis;
    }
    
    public void setFirstIdent(Boolean firstIdent) {
    	this.firstIdent = firstIdent;
    }
    
    public String getDiagnosis() {
    	return diagnosis;
    }
    
    public Boolean getFirstIdent() {
    	return firstIdent;
    }
   
}

/*
 * Maps a PERSON_SPEC row, one examination or study result recorded for an Examination. The row
 * holds the specialty, result type and date, where the work was done, payment and cost details,
 * and a note. It belongs to one Examination through a required lazy foreign key, and it is the
 * inverse side of the diagnoses whose personSpec field points to it. The specialty is held twice:
 * as an optional Specialist link and as a stored name.
 */
package examinations302.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Медицинские осмотры и исследования, полученные по данному результату
 *
 */
@Entity
@Table(name = "PERSON_SPEC")
public class PersonSpec implements Serializable
{    
    private static final long serialVersionUID = 1L;        

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INSPECTION_TABLE_ID", nullable = false)
    private Examination examination;
    
    /**
     * Diagnoses appear here through their personSpec column; adding to this list without setting
     * personSpec on the Diagnosis stores no link.
     */
    @OneToMany(mappedBy = "personSpec", fetch = FetchType.LAZY)
    private List<Diagnosis> listDiagnosis = new ArrayList<>();    
    
    // Специальность осмотра
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SPEC_ID", nullable = true)
    private Specialist specialist;
    
    /**
     * Stored apart from the Specialist link, so the name stays in this row even when SPEC_ID is
     * null.
     */
    @Column(name = "SPEC_NAME", length = 255)
    private String specName;     

    @Column(name = "OPTIONAL") 
    private Boolean optional;
    
    /**
     * An Integer code that this class stores without interpreting it.
     */
    @Column(name = "RESULT_TYPE") 
    private Integer resultType;
        
    /**
     * TemporalType.DATE keeps only the calendar date; any time of day in the Date set here is not
     * stored.
     */
    @Column(name = "DATE_RESULT") 
    @Temporal(TemporalType.DATE)    
    private Date dateResult; 
    
    @Column(name = "LOCATION_NAME", length = 150) 
    private String locationName;  
    
    @Column(name = "LOCATION_PLACE", length = 150) 
    private String locationPlace; 
    
    /**
     * A boxed Boolean, so it may be null as well as true or false, like optional.
     */
    @Column(name = "INCLUDE_PAYMENT")
    private Boolean includePayment;
    
    @Column(name = "ALT_EXAM", length = 20) 
    private String altExam;
    
    @Column(name = "COST") 
    private Float cost;
    
    /**
     * A TEXT column, so the note has no declared length limit.
     */
    @Column(name = "NOTE", columnDefinition = "TEXT") 
    private String note;

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public Float getCost()
    {
        return cost;
    }

    public void setCost(Float cost)
    {
        this.cost = cost;
    }

    public String getAltExam()
    {
        return altExam;
    }

    public void setAltExam(String altExam)
    {
        this.altExam = altExam;
    }

    
    public Boolean getIncludePayment()
    {
        return includePayment;
    }

    public void setIncludePayment(Boolean includePayment)
    {
        this.includePayment = includePayment;
    }

    public void setSpecialist(Specialist specialist)
    {
        this.specialist = specialist;
    }

    public Specialist getSpecialist()
    {
        return specialist;
    }

    public void setListDiagnosis(List<Diagnosis> listDiagnosis)
    {
        this.listDiagnosis = listDiagnosis;
    }

    public List<Diagnosis> getListDiagnosis()
    {
        return listDiagnosis;
    }   
    
    /**
     * имя организации, проводившей исследование
     * @param locationName 
     */
    public void setLocationName(String locationName)
    {
        this.locationName = locationName;
    }

    /**
     * адрес организации, проводившей исследование
     * @param locationPlace 
     */
    public void setLocationPlace(String locationPlace)
    {
        this.locationPlace = locationPlace;
    }

    /**
     * имя организации, проводившей исследование
     * @return 
     */
    public String getLocationName()
    {
        return locationName;
    }

    /**
     * адрес организации, проводившей исследование
     * @return 
     */
    public String getLocationPlace()
    {
        return locationPlace;
    }

    public void setOptional(Boolean optional)
    {
        this.optional = optional;
    }

    public Boolean getOptional()
    {
        return optional;
    }
    
    public void setExamination(Examination examination)
    {
        this.examination = examination;
    }

    public Examination getExamination()
    {
        return examination;
    }

    /**
     * A static accessor for the serialization constant; it does not depend on any instance.
     */
    public static long getSerialVersionUID()
    {
        return serialVersionUID;
    }

    public Integer getId()
    {
        return id;
    }

    public String getSpecName()
    {
        return specName;
    }
    
    public Integer getResultType()
    {
        return resultType;
    }

    /**
     * Returns the stored mutable Date itself, so changes made through the returned object change
     * this entity's value.
     */
    public Date getDateResult()
    {
        return dateResult;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setSpecName(String specName)
    {
        this.specName = specName;
    }

    public void setResultType(Integer resultType)
    {
        this.resultType = resultType;
    }

    /**
     * Keeps the caller's Date reference; later changes to that object change this field.
     */
    public void setDateResult(Date dateResult)
    {
        this.dateResult = dateResult;
    }   
}

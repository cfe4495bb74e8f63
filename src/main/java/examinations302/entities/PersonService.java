/*
 * Maps a PERSON_SERVICE row, an additional service that an examination received, and shows it as a
 * one-column table row through TableRow. It links optionally to an Examination and to an
 * AdditionalService entry. It also keeps its own service name, payment flag and cost in its own
 * columns. Equality goes by id, with an identity shortcut.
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

import ru.medsoftpro.util.table.TableRow;

/**
 * Дополнительные услуги учреждения, полученные по данному осмотру
 *
 */
@Entity
@Table(name = "PERSON_SERVICE")
public class PersonService extends TableRow implements Serializable
{    
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    
    /**
     * Neither join column sets nullable=false, so both default to nullable and a row may exist
     * without an examination or a service.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INSPECTION_TABLE_ID")
    private Examination examination;  
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SERVICE_ID")
    private AdditionalService service; 
    
    @Column(name = "SERVICE_NAME", length = 255)
    private String serviceName;

    @Column(name = "INCLUDE_PAYMENT") 
    private Boolean includePayment;
    
    /**
     * A boxed Float, so an unset cost is null rather than 0.
     */
    @Column(name = "COST") 
    private Float cost;

    public Float getCost()
    {
        return cost;
    }

    public void setCost(Float cost)
    {
        this.cost = cost;
    }

    @Override
    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public Examination getExamination()
    {
        return examination;
    }

    public void setExamination(Examination examination)
    {
        this.examination = examination;
    }
    
    public AdditionalService getService()
    {
        return service;
    }

    public void setService(AdditionalService service)
    {
        this.service = service;
    }

    public Boolean getIncludePayment()
    {
        return includePayment;
    }

    public void setIncludePayment(Boolean includePayment)
    {
        this.includePayment = includePayment;
    }  

    @Override
    public Object getColumnValue(int column)
    {
        // Only column 0 is defined, and it gives the service name; every other index yields an
        // empty string.
        switch (column)
        {
            case 0:
                return serviceName;
                
            default:
                return "";
        }    
    }
    
    @Override
    public String toString()
    {
        // Null until a name is set.
        return serviceName;
    }    

    /**
     * Compares ids only. Returns false for other types or while this id is unset, unless it is the
     * same object.
     */
    @Override
    public boolean equals(Object object)
    {
        // Checked first so that an unsaved instance still equals itself, even though the id test
        // below fails on a null id; List.contains can therefore find a new row that was just
        // added.
        if(this == object) return true;
        PersonService personService;
        if(!(object instanceof PersonService)) return false;
        personService = (PersonService) object;
        // Ids 3 and 3 give true; a null id on the other object gives false, because
        // Integer.equals(null) is false.
        return id != null && id.equals(personService.getId());
    }   
}

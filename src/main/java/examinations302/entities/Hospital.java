/*
 * Maps a HOSPITAL row, a medical organisation with a name, address, OGRN and deleted flag, and
 * supplies it to table views through the TableRow base class. getColumnValue exposes the name,
 * address and OGRN as columns 0 to 2, toString gives the name for display, and equality goes by
 * id. Its examination list is the inverse side of Examination's hospital field.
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

import ru.medsoftpro.util.table.TableRow;

/**
 * Медицинские организации
 */
@Entity
@Table(name = "HOSPITAL")
public class Hospital extends TableRow implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

   @OneToMany(mappedBy = "hospital", fetch = FetchType.LAZY)
    private List<Examination> listExam = new ArrayList<>();   

    @Column(name = "HOSPITAL_NAME", length = 255)
    private String hospitalName;
    
    @Column(name = "ADRESS", length = 200)
    private String adress;
    
    @Column(name = "OGRN", length = 15)
    private String ogrn;
    
    /**
     * Only stored here; nothing in this class filters on it.
     */
    @Column(name = "DELETED")
    private Boolean deleted;

    public Hospital()
    {
        addToList(hospitalName);
        addToList(adress);
        addToList(ogrn);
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

    public List<Examination> getListExam()
    {
        return listExam;
    }

    public void setListExam(List<Examination> listExam)
    {
        this.listExam = listExam;
    }

    public String getHospitalName()
    {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName)
    {
        this.hospitalName = hospitalName;
    }

    public String getAdress()
    {
        return adress;
    }

    public void setAdress(String adress)
    {
        this.adress = adress;
    }

    public String getOgrn()
    {
        return ogrn;
    }

    public void setOgrn(String ogrn)
    {
        this.ogrn = ogrn;
    }

    public Boolean getDeleted()
    {
        return deleted;
    }

    public void setDeleted(Boolean deleted)
    {
        this.deleted = deleted;
    } 
        
    @Override
    public Object getColumnValue(int column)
    {
        // The column index picks the field: 0 is the name, 1 the address and 2 the OGRN. Any other
        // index, such as 3 or -1, returns an empty string rather than throwing.
        switch (column)
        {
            case 0:
                return hospitalName;

            case 1:
                return adress;

            case 2:
                return ogrn;

            default:
                return "";
        }
    }
    
    @Override
    public String toString()
    {
        // Returns null while no name is set, so display code gets null rather than text.
        return hospitalName;
    } 

    /**
     * Compares ids only. An object of another type, or a Hospital whose id is unset, is never
     * equal.
     */
    @Override
    public boolean equals(Object object)
    {
        Hospital hosp;
        if(!(object instanceof Hospital)) return false;
        hosp = (Hospital) object;
        // Checks the argument's id for null first. With ids 5 and 5 the result is true; with this
        // id null and the argument's id set, Integer.equals(null) gives false.
        return hosp.getId() != null && hosp.getId().equals(id);
    }  
}

/*
 * Maps a FACTORS row, one working-condition factor, and is the inverse side of four one-to-many
 * links: specialists (FactorSpec), studies (FactorStudy), diseases (FactorDisease) and examination
 * links (ExaminationFactor). Each of those child entities owns its FACTOR_TABLE_ID column, so
 * these lists are filled from that column. Adding to a list alone writes nothing; the child's
 * setFactor must point here. Equality and hashing rest on the id alone.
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

/**
 * Фактор 302н (условия труда)
 *
 */
@Entity
@Table(name = "FACTORS")
public class Factor
        implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;        
    
    /**
     * Because of mappedBy, the provider does not write the foreign key from this list. It starts
     * empty on a new instance, and the setters replace the whole list object.
     */
    @OneToMany(mappedBy = "factor", fetch = FetchType.LAZY)
    private List<FactorSpec> specialists = new ArrayList<>();
    
    @OneToMany(mappedBy = "factor", fetch = FetchType.LAZY)
    private List<FactorStudy> studies = new ArrayList<>();
    
    @OneToMany(mappedBy = "factor", fetch = FetchType.LAZY)
    private List<FactorDisease> listFactorDiasese = new ArrayList<>();
        
    @OneToMany(mappedBy = "factor", fetch = FetchType.LAZY)
    private List<ExaminationFactor> listExaminationFactor = new ArrayList<>();     
        
    /**
     * Stored as a plain Integer rather than a mapped relation, so the mapping makes no join and no
     * referential check.
     */
    @Column(name = "FACTOR_PARENT")
    private Integer factorParent;
    
    @Column(name = "ALT_EXAM", length = 20) 
    private String altExam;
    
    @Column(name = "FACTOR_ID", length = 10) 
    private String factorId;
    
    /**
     * The TEXT column definitions give both descriptions no declared length limit, unlike the
     * other string columns; the HTML form is stored next to the plain one.
     */
    @Column(name = "FACTOR_DESCRIPT", columnDefinition = "TEXT") 
    private String factorDescript;
    
    @Column(name = "FACTOR_DESCRIPT_HTML", columnDefinition = "TEXT") 
    private String factorDescriptHtml;
    
    @Column(name = "PERIODICITY", length = 15)  
    private String periodicity;

    public Integer getId()
    {
        return id;
    }

    public String getFactorDescriptHtml()
    {
        return factorDescriptHtml;
    }

    public void setFactorDescriptHtml(String factorDescriptHtml)
    {
        this.factorDescriptHtml = factorDescriptHtml;
    }
    
    public Integer getFactorParent()
    {
        return factorParent;
    }

    public void setFactorParent(Integer factorParent)
    {
        this.factorParent = factorParent;
    }

    public String getAltExam()
    {
        return altExam;
    }

    public void setAltExam(String altExam)
    {
        this.altExam = altExam;
    }

    
    public List<ExaminationFactor> getListExaminationFactor()
    {
        return listExaminationFactor;
    }

    public void setListExaminationFactor(List<ExaminationFactor> listExaminationFactor)
    {
        this.listExaminationFactor = listExaminationFactor;
    }

    /**
     * возвращает список заболеваний для данного фактора
     * @return 
     */
    public List<FactorDisease> getListFactorDiasese()
    {
        return listFactorDiasese;
    }

    public void setListFactorDiasese(List<FactorDisease> listFactorDiasese)
    {
        this.listFactorDiasese = listFactorDiasese;
    }
    
    public List<FactorSpec> getSpecialists()
    {
        return specialists;
    }

    public String getFactorId()
    {
        return factorId;
    }

    public String getFactorDescript()
    {
        return factorDescript;
    }

    public String getPeriodicity()
    {
        return periodicity;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setSpecialists(List<FactorSpec> specialists)
    {
        this.specialists = specialists;
    }

    public void setFactorId(String factorId)
    {
        this.factorId = factorId;
    }

    public void setFactorDescript(String factorDescript)
    {
        this.factorDescript = factorDescript;
    }

    public void setPeriodicity(String periodicity)
    {
        this.periodicity = periodicity;
    }

    public void setStudies(List<FactorStudy> studies)
    {
        this.studies = studies;
    }

    public List<FactorStudy> getStudies()
    {
        return studies;
    }

    @Override
    public int hashCode()
    {
        // Only the id feeds the hash: id 42 gives 42, since an Integer hashes to its value, and a
        // null id gives 0, so every unsaved factor lands in one bucket.
        int hash;
        hash = 0;        
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object)
    {
        // instanceof is false for null, so a null argument returns false here.
        if (!(object instanceof Factor))
        {
            return false;
        }
        Factor other;
        other = (Factor)object;
        // Fails only when the ids differ; two factors whose ids are both null pass, so unsaved
        // instances compare equal to each other.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // For id 7 this yields "examinations302.entities.Factor[ id=7 ]"; a null id prints as
        // "null".
        return new StringBuilder("examinations302.entities.Factor[ id=").append(id).append(" ]").toString();
    }    
}

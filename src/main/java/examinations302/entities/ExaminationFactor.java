/*
 * Maps one row of INSPECTION_FACTOR, which links an Examination to a Factor and carries state for
 * that link: two disable flags, a factor level and a work class. Both links are required foreign
 * keys that load lazily, so reading them may need an open persistence context. The id comes from a
 * table-based generator when the row is persisted, so it stays null until then.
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
@Table(name = "INSPECTION_FACTOR")
public class ExaminationFactor implements Serializable
{    
    private static final long serialVersionUID = 1L;

    /**
     * Null until the entity is persisted; the TABLE strategy draws the value from a generator
     * table rather than from the column itself.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INSPECTION_TABLE_ID", nullable = false)
    private Examination examination;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "FACTOR_TABLE_ID", nullable = false)
    private Factor factor;

    /**
     * A boxed Boolean, so the column can hold true, false or null; callers that unbox either flag
     * must handle null.
     */
    @Column(name = "TEMP_DISABLED")
    private Boolean tempDisabled;
    
    @Column(name = "PERMANENT_DISABLED")
    private Boolean permanentDisabled;
    
    /**
     * The lengths bound the generated columns: 150 characters for the level and 50 for the work
     * class.
     */
    @Column(name = "FACTOR_LEVEL", length = 150)
    private String factorLevel;
    
    @Column(name = "WORK_CLASS", length = 50)
    private String workClass;

    public String getFactorLevel()
    {
        return factorLevel;
    }

    public void setFactorLevel(String factorLevel)
    {
        this.factorLevel = factorLevel;
    }

    public String getWorkClass()
    {
        return workClass;
    }

    public void setWorkClass(String workClass)
    {
        this.workClass = workClass;
    }
    
    public Boolean getTempDisabled()
    {
        return tempDisabled;
    }
    
    public void setTempDisabled(Boolean tempDisabled)
    {
        this.tempDisabled = tempDisabled;
    }

    public Boolean getPermanentDisabled()
    {
        return permanentDisabled;
    }

    public void setPermanentDisabled(Boolean permanentDisabled)
    {
        this.permanentDisabled = permanentDisabled;
    }

    public static long getSerialVersionUID()
    {
        return serialVersionUID;
    }

    public Integer getId()
    {
        return id;
    }
    
    public Factor getFactor()
    {
        return factor;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setFactor(Factor factor)
    {
        this.factor = factor;
    }

    public Examination getExamination()
    {
        return examination;
    }

    public void setExamination(Examination examination)
    {
        this.examination = examination;
    }
}

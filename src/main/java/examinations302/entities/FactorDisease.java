/*
 * Maps a FACTOR_DISEASES row that pairs one Factor with one Disorders entry; both foreign keys are
 * required and load lazily. This entity owns FACTOR_TABLE_ID, so once the row is persisted,
 * setting factor here is what places it in that Factor's disease list.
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
@Table(name = "FACTOR_DISEASES")
public class FactorDisease implements Serializable
{
    private static final long serialVersionUID = 1L;    
    
    /**
     * Null before persist; the table generator fills it then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "FACTOR_TABLE_ID", nullable = false) 
    private Factor factor;
    
    /**
     * nullable=false on DISEASE_TABLE_ID means a row cannot be flushed without a disease set.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DISEASE_TABLE_ID", nullable = false) 
    private Disorders disease;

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

    public Disorders getDisease()
    {
        return disease;
    }

    public void setDisease(Disorders disease)
    {
        this.disease = disease;
    }  
}

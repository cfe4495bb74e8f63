/*
 * Maps a FACTOR_SPECS row stating that a Specialist examines under a given Factor, possibly as an
 * optional examination. It implements ExamTableUtil.FactorExam through getListExamLimitation,
 * getOptional and getMedicalExamName, so callers can handle it alongside FactorStudy through that
 * interface. Its limitations list is the inverse side of ExamLimitation's factorSpec field.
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import unnamed.ExamTableUtil;

/**
 * Специалисты, осматривающие при данном факторе.
 */
@Entity
@Table(name = "FACTOR_SPECS")
public class FactorSpec implements ExamTableUtil.FactorExam, Serializable
{
    private static final long serialVersionUID = 1L;    
    
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "FACTOR_TABLE_ID", nullable = false) 
    private Factor factor;
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SPEC_TABLE_ID", nullable = false) 
    private Specialist specialist;
    
    /**
     * Filled from ExamLimitation rows whose factorSpec points here; adding to this list alone does
     * not link them.
     */
    @OneToMany(mappedBy = "factorSpec", fetch = FetchType.LAZY)
    private List<ExamLimitation> listExamLimitation = new ArrayList<>();    
         
    /**
     * A boxed Boolean, so the value can be null as well as true or false.
     */
    @Column(name = "OPTIONAL_SPEC") 
    private Boolean optional;

    @Override
    public List<ExamLimitation> getListExamLimitation()
    {
        return listExamLimitation;
    }  

    public void setListExamLimitation(List<ExamLimitation> listExamLimitation)
    {
        this.listExamLimitation = listExamLimitation;
    }
    
    public Integer getId()
    {
        return id;
    }

    public Factor getFactor()
    {
        return factor;
    }

    public Specialist getSpecialist()
    {
        return specialist;
    }

    @Override
    public Boolean getOptional()
    {
        return optional;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setFactor(Factor factor)
    {
        this.factor = factor;
    }

    public void setSpecialist(Specialist specialist)
    {
        this.specialist = specialist;
    }

    public void setOptional(Boolean optional)
    {
        this.optional = optional;
    }
    
    /**
     * Returns the specialist's getSpec() value. It throws NullPointerException if no specialist
     * has been set, and reaching the lazy association may need an open persistence context.
     */
    @Override
    public String getMedicalExamName()
    {
        return specialist.getSpec(); 
    }
}

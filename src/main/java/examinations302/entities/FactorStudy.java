/*
 * Maps a FACTOR_EXAMS row that ties a Study, such as an analysis or test, to a Factor, with a flag
 * for whether the study is optional. Like FactorSpec, it implements ExamTableUtil.FactorExam, but
 * it takes the exam name from the study, so both kinds of factor requirement share one interface.
 * The limitations list is the inverse side of ExamLimitation's factorStudy field.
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
 * Исследования (анализы, гормоны и пр.), назначаемые при данном факторе.
 */
@Entity
@Table(name = "FACTOR_EXAMS")
public class FactorStudy implements ExamTableUtil.FactorExam, Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "FACTOR_TABLE_ID", nullable = false)
    private Factor factor;
    
    /**
     * EXAM_TABLE_ID holds the Study's id and may not be null at flush.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EXAM_TABLE_ID", nullable = false)
    private Study study;
    
    /**
     * Rows appear here when an ExamLimitation's factorStudy is set; adding to this list alone does
     * not store the link.
     */
    @OneToMany(mappedBy = "factorStudy", fetch = FetchType.LAZY)
    private List<ExamLimitation> listExamLimitation = new ArrayList<>();         

    /**
     * OPTIONAL_EXAM may be null as well as true or false.
     */
    @Column(name = "OPTIONAL_EXAM") 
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

    public void setOptional(Boolean optional)
    {
        this.optional = optional;
    }
    
    public Study getStudy()
    {
        return study;
    }

    public void setStudy(Study study)
    {
        this.study = study;
    }

    /**
     * Reads study.getStudy(); a FactorStudy with no study set throws NullPointerException, and the
     * lazy link may need an open persistence context.
     */
    @Override
    public String getMedicalExamName()
    {
        return study.getStudy();
    }
}

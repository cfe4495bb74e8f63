/*
 * Maps one PERSON_STUDY row, which ties one Examination to an optional Study and holds the result
 * data recorded for that pairing: result value, type and date, location, payment flag, cost and a
 * free-text panel. The mapping annotations sit on the fields, so the JPA provider reads and writes
 * the fields directly and bypasses these getters and setters. Any logic added to a setter
 * therefore does not run when a row is loaded. The study reference here is the owning side of
 * Study.listPersonStudy.
 */
package examinations302.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the PERSON_STUDY database table.
 */
@Entity
@Table(name = "PERSON_STUDY")
public class PersonStudy implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id stays null until the provider assigns one from its table-based generator when the
     * entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    
    /**
     * The join column is declared non-nullable, so a row cannot be stored without an examination.
     * The Examination is loaded only on first access, which needs the entity to still be attached
     * to an open persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INSPECTION_TABLE_ID", nullable = false)
    private Examination examination;
    
    /**
     * STUDY_ID may be null, so callers of getStudy must handle a missing Study. This field writes
     * the foreign key; adding this object to Study.listPersonStudy alone does not.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "STUDY_ID", nullable = true)
    private Study study;
    
    /**
     * The field is mapped to the EXAM_NAME column and is never filled from study by this class, so
     * it can differ from the linked Study's name.
     */
    @Column(name = "EXAM_NAME", length = 255)
    private String studyName;
    
    /**
     * Boolean wrapper, so the value may be null as well as true or false, and unboxing a null in a
     * plain if throws NullPointerException.
     */
    @Column(name = "OPTIONAL")
    private Boolean optional;
    
    @Column(name = "RESULT_VALUE", length = 500)
    private String resultValue;
    
    @Column(name = "RESULT_TYPE")
    private Integer resultType;
    
    /**
     * Only the date part is kept in storage, so a Date set at 15:30 on a given day reads back as
     * midnight of that day.
     */
    @Column(name = "DATE_RESULT")
    @Temporal(TemporalType.DATE)
    private Date dateResult;
    
    @Column(name = "LOCATION_NAME", length = 150)
    private String locationName;
    
    @Column(name = "LOCATION_PLACE", length = 150)
    private String locationPlace;
    
    @Column(name = "INCLUDE_PAYMENT")
    private Boolean includePayment;
    
    /**
     * Declared as a TEXT column, so the mapping puts no length limit on it, unlike the 500
     * characters of RESULT_VALUE.
     */
    @Column(name = "RESULT_VALUE_PANEL", columnDefinition = "TEXT")
    private String resultValuePanel;
    
    @Column(name = "ALT_EXAM", length = 20)
    private String altExam;

    /**
     * The cost is nullable, so code that sums costs must treat null separately before unboxing.
     */
    @Column(name = "COST")
    private Float cost;

    public Float getCost() {
        return cost;
    }

    public void setCost(Float cost) {
        this.cost = cost;
    }
    
    public String getAltExam() {
        return altExam;
    }

    public void setAltExam(String altExam) {
        this.altExam = altExam;
    }
    
    public String getResultValuePanel() {
        return resultValuePanel;
    }

    public void setResultValuePanel(String resultValuePanel) {
        this.resultValuePanel = resultValuePanel;
    }

    public Boolean getIncludePayment() {
        return includePayment;
    }

    public void setIncludePayment(Boolean includePayment) {
        this.includePayment = includePayment;
    }

    public void setStudy(Study study) {
        this.study = study;
    }

    public Study getStudy() {
        return study;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLocationPlace(String locationPlace) {
        this.locationPlace = locationPlace;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationPlace() {
        return locationPlace;
    }

    public void setOptional(Boolean optional) {
        this.optional = optional;
    }

    public Boolean getOptional() {
        return optional;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    public void setResultValue(String resultValue) {
        this.resultValue = resultValue;
    }

    public void setResultType(Integer resultType) {
        this.resultType = resultType;
    }

    public void setDateResult(Date dateResult) {
        this.dateResult = dateResult;
    }

    /**
     * A static accessor for the serialization constant, which has no column because static fields
     * are not persisted.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Integer getId() {
        return this.id;
    }

    public Examination getExamination() {
        return this.examination;
    }

    public String getStudyName() {
        return this.studyName;
    }

    public String getResultValue() {
        return this.resultValue;
    }

    public Integer getResultType() {
        return this.resultType;
    }

    public Date getDateResult() {
        return this.dateResult;
    }
}

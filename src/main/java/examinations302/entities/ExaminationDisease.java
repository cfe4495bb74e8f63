/*
 * Stores one disease text against one examination. An examination can have several such rows, and
 * each row points back through its required examination link.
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

/**
 * The persistent class for the INSPECTION_DISEASE database table: a disease text of an
 * examination, copied from Disorders.disease.
 */
@Entity
@Table(name = "INSPECTION_DISEASE")
public class ExaminationDisease implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * Because of nullable = false, the examination must be set before the row is saved, or the
     * insert fails.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INSPECTION_TABLE_ID", nullable = false)
    private Examination examination;

    /**
     * The text is a copy, not a reference to Disorders, so later edits there do not change what
     * was recorded for this examination.
     */
    @Column(name = "DISEASE", columnDefinition = "LONG VARCHAR")
    private String disease;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Examination getExamination() {
        return examination;
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }
}

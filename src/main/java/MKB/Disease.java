/*
 * Maps one ICD-10 code row to an entity that a table widget can show directly. getColumnValue
 * gives the code for column 0 and the diagnosis for any other index, and getId overrides the
 * TableRow id so rows are matched by the database id.
 */
package MKB;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.medsoftpro.util.table.TableRow;

/**
 * The persistent class for the SERG.MKB table (ICD-10 codes). Rows are written by native SQL with
 * explicit ids, so the id has no generator. Table columns: 0 code, 1 diagnosis.
 */
@Entity
@Table(name = "MKB", schema = "SERG")
public class Disease extends TableRow implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nothing assigns this id on save, so a row must have it set before it is written.
     */
    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "KOD_DIAGNOSIS", length = 10)
    private String kd;

    @Column(name = "DIAGNOSIS", length = 500)
    private String diagnosis;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKd() {
        return kd;
    }

    public void setKd(String kd) {
        this.kd = kd;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    @Override
    public Object getColumnValue(int column) {
        // Any index other than 0 yields the diagnosis: column 1 returns it, and so do column 5 and
        // column -1.
        return column == 0 ? kd : diagnosis;
    }
}

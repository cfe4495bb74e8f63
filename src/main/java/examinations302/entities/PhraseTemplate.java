/*
 * Stores one reusable phrase in the list numbered by tableId. A caller loads the phrases of one
 * list by that number and shows them as single-column rows.
 */
package examinations302.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import ru.medsoftpro.util.table.TableRow;

/**
 * The persistent class for the PHRASE_TEMPLATE database table: a template phrase of the list
 * tableId, shown as a one-column table row.
 */
@Entity
@Table(name = "PHRASE_TEMPLATE")
public class PhraseTemplate extends TableRow implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * A plain number that groups phrases into lists. It is not a foreign key, so nothing checks
     * that the list exists.
     */
    @Column(name = "TABLE_ID")
    private Integer tableId;

    @Column(name = "PHRASE_NAME", length = 200)
    private String phraseName;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public String getPhraseName() {
        return phraseName;
    }

    public void setPhraseName(String phraseName) {
        this.phraseName = phraseName;
    }

    /**
     * The only column is the phrase.
     */
    @Override
    public Object getColumnValue(int column) {
        // The column index is ignored, so the phrase comes back for every index, 0 or otherwise.
        return phraseName;
    }
}

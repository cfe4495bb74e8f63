/*
 * Stores free-form settings as key and text pairs in the database. A caller finds a row by
 * keyValue, then reads or replaces valueText.
 */
package examinations302.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the ANY_DATA database table: settings kept in the database as key and
 * text. A key is looked up with uniqueResult, so each key is stored once.
 */
@Entity
@Table(name = "ANY_DATA")
public class AnyData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * TABLE generation takes ids from a table kept by the persistence provider, so a new setting
     * needs no id from the caller.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * The unique constraint makes a second insert with the same key fail, so a uniqueResult lookup
     * never finds two rows.
     */
    @Column(name = "KEY_VALUE", length = 100, unique = true)
    private String keyValue;

    /**
     * LONG VARCHAR lets the value grow far beyond the 100-character key limit.
     */
    @Column(name = "VALUE_TEXT", columnDefinition = "LONG VARCHAR")
    private String valueText;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }
}

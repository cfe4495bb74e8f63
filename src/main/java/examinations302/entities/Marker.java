/*
 * Persists one client code per row under a generated id. The row carries no other data and the
 * class has no behaviour beyond its accessors.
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
 * The persistent class for the MARKER database table, looked up by client code only.
 */
@Entity
@Table(name = "MARKER")
public class Marker implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * The column is an Integer object, so a row may hold a null code. Lookups compare against this
     * column, not against the id.
     */
    @Column(name = "CLIENT_CODE")
    private Integer clientCode;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getClientCode() {
        return clientCode;
    }

    public void setClientCode(Integer clientCode) {
        this.clientCode = clientCode;
    }
}

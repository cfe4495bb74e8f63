/*
 * Holds a specialty by name, with lazy inverse lists of the specialists and studies assigned to
 * it. toString returns the name, so the entity can be placed straight into Swing lists. equals and
 * hashCode compare database ids, so a proxy and a loaded copy of the same specialty match.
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
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * The persistent class for the SPEC_OPERATOR database table: a specialty that can be given to a
 * user, with the specialists and studies it fills in.
 */
@Entity
@Table(name = "SPEC_OPERATOR")
public class SpecOperator implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by table generation on the first save; null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * Inverse sides: Specialist.specOperator and Study.specOperator own the links, so adding to
     * these lists alone writes nothing.
     */
    @OneToMany(mappedBy = "specOperator", fetch = FetchType.LAZY)
    private List<Specialist> listSpecialist = new ArrayList<Specialist>();

    @OneToMany(mappedBy = "specOperator", fetch = FetchType.LAZY)
    private List<Study> listStudy = new ArrayList<Study>();

    /**
     * Up to 100 characters. This is the only text the specialty carries, and toString shows it.
     */
    @Column(name = "SPEC_NAME", length = 100)
    private String specName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<Specialist> getListSpecialist() {
        return listSpecialist;
    }

    public void setListSpecialist(List<Specialist> listSpecialist) {
        this.listSpecialist = listSpecialist;
    }

    public List<Study> getListStudy() {
        return listStudy;
    }

    public void setListStudy(List<Study> listStudy) {
        this.listStudy = listStudy;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return specName;
    }

    /**
     * Compares ids through getId, so a lazy proxy equals its loaded instance.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SpecOperator)) return false;
        Integer otherId = ((SpecOperator) object).getId();
        // otherId must be non-null, so unsaved specialties are never equal to anything, themselves
        // included.
        return otherId != null && otherId.equals(getId());
    }

    @Override
    public int hashCode() {
        Integer ownId = getId();
        // A null id hashes to 0, and the hash changes when the id is assigned. Keep unsaved
        // specialties out of hash-based collections until they are saved.
        return ownId == null ? 0 : ownId.hashCode();
    }
}

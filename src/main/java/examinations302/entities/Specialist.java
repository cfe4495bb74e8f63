/*
 * Maps one SPECIALISTS row: a named specialty with a cost, flags for obligatory and default
 * inclusion, and optional links to a Location and a SpecOperator. It also exposes three lazily
 * loaded inverse lists of FactorSpec, PersonSpec and ExamLimitation rows, each owned by a field on
 * the child entity. The mapping annotations sit on the fields, so the provider bypasses these
 * accessors.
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

/**
 * The persistent class for the SPECIALISTS database table.
 */
@Entity
@Table(name = "SPECIALISTS")
public class Specialist implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is null until the table-based generator assigns it when the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    
    /**
     * Lazy and nullable: the Location and the SpecOperator below load on first access and may be
     * null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "LOCATION_TABLE_ID")
    private Location location;
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SPECOPERATOR_TABLE_ID")
    private SpecOperator specOperator;
    
    /**
     * This list and listPersonSpec are owned by each child's specialist field, so they are
     * read-only views of stored links. A new entity starts with empty lists rather than null.
     */
    @OneToMany(mappedBy = "specialist", fetch = FetchType.LAZY)
    private List<FactorSpec> listFactorSpec = new ArrayList<FactorSpec>();
    
    @OneToMany(mappedBy = "specialist", fetch = FetchType.LAZY)
    private List<PersonSpec> listPersonSpec = new ArrayList<PersonSpec>();
    
    /**
     * The owning field on ExamLimitation is named spec. That field is a relation and has nothing
     * to do with this class's spec text column.
     */
    @OneToMany(mappedBy = "spec", fetch = FetchType.LAZY)
    private List<ExamLimitation> listExamLimitation = new ArrayList<ExamLimitation>();
    
    @Column(name = "SPEC", length = 100)
    private String spec;
    
    /**
     * The cost is nullable, so totals must skip null or treat it apart before unboxing.
     */
    @Column(name = "COST")
    private Float cost;
    
    /**
     * The field obligat is mapped to OBLIGAT_EXAM. Like defaultInclude, it is a Boolean wrapper
     * that may be null.
     */
    @Column(name = "OBLIGAT_EXAM")
    private Boolean obligat;
    
    @Column(name = "DEFAULT_INCLUDE")
    private Boolean defaultInclude;

    public Boolean getDefaultInclude() {
        return defaultInclude;
    }

    public void setDefaultInclude(Boolean defaultInclude) {
        this.defaultInclude = defaultInclude;
    }

    public List<ExamLimitation> getListExamLimitation() {
        return listExamLimitation;
    }

    public void setListExamLimitation(List<ExamLimitation> listExamLimitation) {
        this.listExamLimitation = listExamLimitation;
    }

    public Boolean getObligat() {
        return obligat;
    }

    public void setObligat(Boolean obligat) {
        this.obligat = obligat;
    }

    public List<PersonSpec> getListPersonSpec() {
        return listPersonSpec;
    }

    public void setListPersonSpec(List<PersonSpec> listPersonSpec) {
        this.listPersonSpec = listPersonSpec;
    }

    public List<FactorSpec> getListFactorSpec() {
        return listFactorSpec;
    }

    public void setListFactorSpec(List<FactorSpec> listFactorSpec) {
        this.listFactorSpec = listFactorSpec;
    }

    public Float getCost() {
        return cost;
    }

    public void setCost(Float cost) {
        this.cost = cost;
    }

    public Integer getId() {
        return id;
    }

    public void setSpecOperator(SpecOperator specOperator) {
        this.specOperator = specOperator;
    }

    public SpecOperator getSpecOperator() {
        return specOperator;
    }

    public Location getLocation() {
        return location;
    }

    public String getSpec() {
        return spec;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }
}

/*
 * Maps one EXAMINATIONS row, the Study entity that PersonStudy rows point to. It holds a name, a
 * cost, obligatory, default-include and include-print flags, and optional lazy links to a
 * Location, a SpecOperator and a PrintBlank. It owns the PrintBlank link, while its three lists of
 * FactorStudy, PersonStudy and ExamLimitation rows are inverse sides owned by each child's study
 * field. The mapping annotations sit on the fields, so the provider bypasses these accessors.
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
 * The persistent class for the EXAMINATIONS database table.
 */
@Entity
@Table(name = "EXAMINATIONS")
public class Study implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is null until the table-based generator assigns it when the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    
    /**
     * Lazy, nullable references: Location and SpecOperator load on first access inside an open
     * persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "LOCATION_TABLE_ID")
    private Location location;
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SPECOPERATOR_TABLE_ID")
    private SpecOperator specOperator;
    
    @OneToMany(mappedBy = "study", fetch = FetchType.LAZY)
    private List<FactorStudy> listFactorStudy = new ArrayList<FactorStudy>();

    /**
     * This field writes PRINT_BLANK_TABLE_ID and so stores the relation shown in
     * PrintBlank.listStudy. Setting it here is what links a Study to a blank.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PRINT_BLANK_TABLE_ID")
    private PrintBlank printBlank;
    
    /**
     * PersonStudy.study owns this link through STUDY_ID, so adding a PersonStudy here without
     * setting its study stores nothing. A new entity starts with empty lists rather than null.
     */
    @OneToMany(mappedBy = "study", fetch = FetchType.LAZY)
    private List<PersonStudy> listPersonStudy = new ArrayList<PersonStudy>();
    
    @OneToMany(mappedBy = "study", fetch = FetchType.LAZY)
    private List<ExamLimitation> listExamLimitation = new ArrayList<ExamLimitation>();
    
    /**
     * The field named study holds the text of the EXAMINATION column, and getStudy returns this
     * String, not an entity.
     */
    @Column(name = "EXAMINATION", length = 255)
    private String study;
    
    @Column(name = "COST", length = 10)
    private Float cost;
    
    @Column(name = "OBLIGAT_EXAM")
    private Boolean obligat;
    
    @Column(name = "DEFAULT_INCLUDE")
    private Boolean defaultInclude;
    
    /**
     * Boolean wrapper, like obligat and defaultInclude, so null is a third possible value that
     * callers must handle.
     */
    @Column(name = "INCLUDE_PRINT")
    private Boolean includePrint;

    public Boolean getIncludePrint() {
        return includePrint;
    }

    public void setIncludePrint(Boolean includePrint) {
        this.includePrint = includePrint;
    }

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

    public List<PersonStudy> getListPersonStudy() {
        return listPersonStudy;
    }

    public Boolean getObligat() {
        return obligat;
    }

    public void setObligat(Boolean obligat) {
        this.obligat = obligat;
    }

    /**
     * Replaces the list reference only. Each PersonStudy still needs setStudy for the foreign key
     * to change.
     */
    public void setListPersonStudy(List<PersonStudy> listPersonStudy) {
        this.listPersonStudy = listPersonStudy;
    }

    public List<FactorStudy> getListFactorStudy() {
        return listFactorStudy;
    }

    public void setListFactorStudy(List<FactorStudy> listFactorStudy) {
        this.listFactorStudy = listFactorStudy;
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

    public void setPrintBlank(PrintBlank printBlank) {
        this.printBlank = printBlank;
    }

    public PrintBlank getPrintBlank() {
        return printBlank;
    }

    public Location getLocation() {
        return location;
    }

    public String getStudy() {
        return study;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setStudy(String study) {
        this.study = study;
    }
}

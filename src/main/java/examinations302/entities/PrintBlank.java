/*
 * Maps one PRINT_BLANK row: a named print form with a file name, title, block size, combine flag
 * and priority, plus the Study rows that point to it. The study list is only the inverse side of
 * Study.printBlank, so links are stored by setting that field on each Study. The mapping
 * annotations sit on the fields, so the provider bypasses these accessors.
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
 * The persistent class for the PRINT_BLANK database table.
 */
@Entity
@Table(name = "PRINT_BLANK")
public class PrintBlank implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is null until the table-based generator assigns it when the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    
    /**
     * The Study.printBlank field owns this relation through PRINT_BLANK_TABLE_ID, so changes made
     * only to this list are not written. A new entity starts with an empty list rather than null,
     * and the getter returns the live list, not a copy.
     */
    @OneToMany(mappedBy = "printBlank", fetch = FetchType.LAZY)
    private List<Study> listStudy = new ArrayList<Study>();
    
    @Column(name = "BLANK_NAME", length = 50)
    private String blankName;
    
    @Column(name = "FILE_NAME", length = 50)
    private String fileName;
    
    /**
     * Integer wrappers here and for priority may be null, so callers that sort or compute with
     * them must check for null before unboxing.
     */
    @Column(name = "BLOCK_SIZE")
    private Integer blockSize;
    
    @Column(name = "BLANK_TITLE", length = 150)
    private String blankTitle;
    
    @Column(name = "COMBINE")
    private Boolean combine;
    
    @Column(name = "PRIORITY")
    private Integer priority;

    public Integer getId() {
        return id;
    }

    public List<Study> getListStudy() {
        return listStudy;
    }

    /**
     * Replaces the whole list reference, and it does not change the printBlank field of any Study
     * in it.
     */
    public void setListStudy(List<Study> listStudy) {
        this.listStudy = listStudy;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getBlankName() {
        return blankName;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getBlockSize() {
        return blockSize;
    }

    public String getBlankTitle() {
        return blankTitle;
    }

    public Boolean getCombine() {
        return combine;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setBlankName(String blankName) {
        this.blankName = blankName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setBlockSize(Integer blockSize) {
        this.blockSize = blockSize;
    }

    public void setBlankTitle(String blankTitle) {
        this.blankTitle = blankTitle;
    }

    public void setCombine(Boolean combine) {
        this.combine = combine;
    }
}

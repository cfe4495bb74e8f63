/*
 * Holds one program user: name parts, post, password, role level and a deleted flag, plus a lazy
 * link to one specialty and the examinations linked to this user. toString chooses the text shown
 * for the user. equals and hashCode compare database ids, so the same user loaded twice, or once
 * as a proxy, counts as one.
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

import unnamed.ExaminationUtils2;

/**
 * The persistent class for the CLIENT database table: the users of the program. clientId is the
 * user number (the admin has 0); the password is kept as plain text.
 */
@Entity
@Table(name = "CLIENT")
public class Client implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * Loaded lazily on first access. The join column is nullable, so a user may have no specialty.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SPECOPERATOR_TABLE_ID")
    private SpecOperator specOperator;

    /**
     * Inverse of Examination.client.
     */
    @OneToMany(mappedBy = "client", fetch = FetchType.LAZY)
    private List<Examination> listExamination = new ArrayList<Examination>();

    /**
     * Kept apart from the generated id, so the user number can be chosen without touching the
     * database key.
     */
    @Column(name = "CLIENT_ID")
    private Integer clientId;

    @Column(name = "SURNAME", length = 50)
    private String surname;

    @Column(name = "NAME", length = 50)
    private String name;

    @Column(name = "PATRONYMIC", length = 50)
    private String patronymic;

    @Column(name = "POST", length = 150)
    private String post;

    @Column(name = "PASSWORD", length = 50)
    private String password;

    /**
     * One of the UserRole codes.
     */
    @Column(name = "LEVEL")
    private Integer level;

    /**
     * Native SQL writes this flag as 1 or null (see ExamDerbyDialect), so a user who is not
     * deleted may read back as null rather than false.
     */
    @Column(name = "DELETED")
    private Boolean deleted;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public SpecOperator getSpecOperator() {
        return specOperator;
    }

    public void setSpecOperator(SpecOperator specOperator) {
        this.specOperator = specOperator;
    }

    public List<Examination> getListExamination() {
        return listExamination;
    }

    public void setListExamination(List<Examination> listExamination) {
        this.listExamination = listExamination;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatronymic() {
        return patronymic;
    }

    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The name shown for the current user and in the login list: "admin" for the admin, else the
     * surname with initials.
     */
    @Override
    public String toString() {
        // The constant is on the left, so a null surname falls through to the abbreviation instead
        // of throwing.
        if ("admin".equals(surname)) {
            return surname;
        }
        // The layout of the surname and initials is decided by getAbbreviatedName.
        return ExaminationUtils2.getAbbreviatedName(surname, name, patronymic);
    }

    /**
     * Compares ids through getId, so a lazy proxy equals its loaded instance (the login list
     * selects the current client this way).
     */
    @Override
    public boolean equals(Object object) {
        // instanceof rejects null and accepts subclasses such as lazy proxies.
        if (!(object instanceof Client)) return false;
        Integer otherId = ((Client) object).getId();
        // otherId must be non-null, so two unsaved clients are never equal, and an unsaved client
        // is not equal even to itself.
        return otherId != null && otherId.equals(getId());
    }

    @Override
    public int hashCode() {
        Integer ownId = getId();
        // A null id hashes to 0, and the hash changes once an id is assigned on save. A client
        // should therefore not be kept in a hash-based set or map across its first save.
        return ownId == null ? 0 : ownId.hashCode();
    }
}

/*
 * Holds one examined person: name parts, a sex code, birth date, address, passport data, polis,
 * phone and a deleted flag, together with the examinations that refer to the person. Removing a
 * person cascades the removal to those examinations. Saving does not cascade, so each new
 * examination must be saved on its own.
 */
package examinations302.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the PERSON database table. XmlRegisterConverter sets the fields by
 * name, so the field names are fixed.
 */
@Entity
@Table(name = "PERSON")
public class Person implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * Inverse of Examination.person; deleting a person deletes its examinations.
     */
    @OneToMany(mappedBy = "person", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private List<Examination> listExaminations = new ArrayList<Examination>();

    @Column(name = "SURNAME", length = 30)
    private String surname;

    @Column(name = "NAME", length = 30)
    private String name;

    @Column(name = "PATRONYMIC", length = 30)
    private String patronymic;

    /**
     * 0 male, 1 female.
     */
    @Column(name = "SEX")
    private Integer sex;

    /**
     * TemporalType.DATE stores only the day, so any time part set on this Date is dropped on save.
     */
    @Column(name = "DATE_BIRTH")
    @Temporal(TemporalType.DATE)
    private Date dateBirth;

    @Column(name = "REGION", length = 50)
    private String region;

    @Column(name = "DISTRICT", length = 50)
    private String district;

    @Column(name = "VILLAGE", length = 50)
    private String village;

    @Column(name = "STREET", length = 50)
    private String street;

    /**
     * House and flat each allow 5 characters, half the 10 allowed in Company, and longer input
     * does not fit the column.
     */
    @Column(name = "HOUSE", length = 5)
    private String house;

    @Column(name = "FLAT", length = 5)
    private String flat;

    /**
     * Series and number are stored separately, with room for 5 and 15 characters respectively.
     */
    @Column(name = "PASSPORT_SER", length = 5)
    private String passportSer;

    @Column(name = "PASSPORT_NUM", length = 15)
    private String passportNum;

    /**
     * Stored as a day only, like dateBirth.
     */
    @Column(name = "PASSPORT_DATE_GIVE")
    @Temporal(TemporalType.DATE)
    private Date passportDateGive;

    @Column(name = "PASSPORT_ISSUED", length = 200)
    private String passportIssued;

    @Column(name = "POLIS", length = 30)
    private String polis;

    @Column(name = "PHONE", length = 30)
    private String phone;

    /**
     * Native SQL writes this flag as 1 or null, so a person who is not deleted may read back as
     * null rather than false.
     */
    @Column(name = "DELETED")
    private Boolean deleted;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<Examination> getListExaminations() {
        return listExaminations;
    }

    public void setListExaminations(List<Examination> listExaminations) {
        this.listExaminations = listExaminations;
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

    public Integer getSex() {
        return sex;
    }

    /**
     * Any Integer is accepted. Nothing here limits the value to 0 or 1.
     */
    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Date getDateBirth() {
        return dateBirth;
    }

    public void setDateBirth(Date dateBirth) {
        this.dateBirth = dateBirth;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public String getPassportSer() {
        return passportSer;
    }

    public void setPassportSer(String passportSer) {
        this.passportSer = passportSer;
    }

    public String getPassportNum() {
        return passportNum;
    }

    public void setPassportNum(String passportNum) {
        this.passportNum = passportNum;
    }

    /**
     * Bean-style access sees this property as pasportDateGive, while the field is named
     * passportDateGive. Code that sets fields by name must use the field name.
     */
    public Date getPasportDateGive() {
        return passportDateGive;
    }

    public void setPasportDateGive(Date passportDateGive) {
        this.passportDateGive = passportDateGive;
    }

    public String getPassportIssued() {
        return passportIssued;
    }

    public void setPassportIssued(String passportIssued) {
        this.passportIssued = passportIssued;
    }

    public String getPolis() {
        return polis;
    }

    public void setPolis(String polis) {
        this.polis = polis;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}

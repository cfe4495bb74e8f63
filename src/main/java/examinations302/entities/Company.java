/*
 * Holds one client company: full and short names, registry codes, address parts, a price-list text
 * and a deleted flag. It owns the registers of examinations made for it. Saving the company
 * cascades to those registers. compareTo orders companies by name for sorted reports, and equals
 * and hashCode identify a company by its database id.
 */
package examinations302.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * The persistent class for the COMPANY database table. Column names match the component names
 * that ComponentsManager maps in the company dialogs.
 */
@Entity
@Table(name = "COMPANY")
public class Company implements Serializable, Comparable<Company> {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * Saving a company also saves a new register added to this list. Ordered by id, so the first
     * element is the register created first.
     */
    @OneToMany(mappedBy = "company", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<RegisterExaminations> registersExaminations = new ArrayList<RegisterExaminations>();

    @Column(name = "COMPANY_NAME", length = 400)
    private String companyName;

    @Column(name = "COMPANY_SHORT_NAME", length = 200)
    private String companyShortName;

    @Column(name = "OWNERSHIP", length = 200)
    private String ownership;

    @Column(name = "OKVED", length = 100)
    private String okved;

    @Column(name = "OGRN", length = 15)
    private String ogrn;

    @Column(name = "REGION", length = 100)
    private String region;

    @Column(name = "DISTRICT", length = 100)
    private String district;

    @Column(name = "VILLAGE", length = 100)
    private String village;

    @Column(name = "STREET", length = 100)
    private String street;

    @Column(name = "HOUSE", length = 10)
    private String house;

    @Column(name = "FLAT", length = 10)
    private String flat;

    /**
     * LONG VARCHAR keeps the whole price list in one column, free of the fixed lengths used by the
     * other columns.
     */
    @Column(name = "PRICE_LIST", columnDefinition = "LONG VARCHAR")
    private String priceList;

    /**
     * Native SQL writes this flag as 1 or null, so a company that is not deleted may read back as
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

    public List<RegisterExaminations> getRegistersExaminations() {
        return registersExaminations;
    }

    /**
     * The cascade works on whichever list is set here. No orphanRemoval is declared, so a register
     * that is dropped from the list is not deleted from the database.
     */
    public void setRegistersExaminations(List<RegisterExaminations> registersExaminations) {
        this.registersExaminations = registersExaminations;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyShortName() {
        return companyShortName;
    }

    public void setCompanyShortName(String companyShortName) {
        this.companyShortName = companyShortName;
    }

    public String getOwnership() {
        return ownership;
    }

    public void setOwnership(String ownership) {
        this.ownership = ownership;
    }

    public String getOkved() {
        return okved;
    }

    public void setOkved(String okved) {
        this.okved = okved;
    }

    public String getOgrn() {
        return ogrn;
    }

    public void setOgrn(String ogrn) {
        this.ogrn = ogrn;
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

    public String getPriceList() {
        return priceList;
    }

    public void setPriceList(String priceList) {
        this.priceList = priceList;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /** By name, then id: the report of specialists by company keeps its companies in a TreeMap. */
    @Override
    public int compareTo(Company other) {
        // String.valueOf turns a null name into the text "null" instead of throwing. For example,
        // "Beta" against a null name compares "Beta" with "null", and "Beta" sorts first because
        // 'B' comes before 'n'.
        int res = String.valueOf(companyName).compareTo(String.valueOf(other.companyName));
        // Equal names fall back to the id, so two companies with the same name stay separate keys
        // in a TreeMap. A NullPointerException is thrown here if either id is null, so only saved
        // companies can be compared when their names match.
        return res != 0 ? res : id.compareTo(other.id);
    }

    /** By id, as the other entities: the list views compare the lists' companies. */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Company)) return false;
        Integer otherId = ((Company) object).getId();
        // otherId must be non-null, so two unsaved companies are never equal, and an unsaved
        // company is not equal even to itself.
        return otherId != null && otherId.equals(getId());
    }

    @Override
    public int hashCode() {
        Integer ownId = getId();
        // A null id hashes to 0, and the hash changes on the first save. Keep unsaved companies
        // out of hash-based collections until they are saved.
        return ownId == null ? 0 : ownId.hashCode();
    }
}

/*
 * Maps one LIST_FOR_INSPECTION row: a named register owned by a company that groups Examination
 * and BlankPanel rows. It also carries creation, invoice and payment text fields. The company is
 * fetched together with the register, while both child lists load lazily and are only inverse
 * sides, each owned by a registerExaminations field on the child entity. The mapping annotations
 * sit on the fields, so the provider bypasses these accessors.
 */
package examinations302.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the LIST_FOR_INSPECTION database table.
 */
@Entity
@Table(name = "LIST_FOR_INSPECTION")
public class RegisterExaminations implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is null until the table-based generator assigns it when the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;
    
    /**
     * Eager fetching loads the Company together with every register, so getCompany works even
     * after the persistence context has closed. The join column has no nullable flag, so a
     * register may have no company.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "COMPANY_TABLE_ID")
    private Company company;
    
    /**
     * The Examination.registerExaminations field owns this link, so adding to this list alone
     * stores nothing. The list loads on first access, which needs an open persistence context.
     */
    @OneToMany(mappedBy = "registerExaminations", fetch = FetchType.LAZY)
    private List<Examination> examinations = new ArrayList<Examination>();
    
    /**
     * This list is also owned by the child side, so BlankPanel.registerExaminations must be set
     * for the link to be stored.
     */
    @OneToMany(mappedBy = "registerExaminations", fetch = FetchType.LAZY)
    private List<BlankPanel> listBlankPanel = new ArrayList<BlankPanel>();
    
    @Column(name = "LIST_NAME", length = 200)
    private String registerName;
    
    /**
     * A separately stored name that is independent of company, so a later rename of the Company
     * does not change it.
     */
    @Column(name = "COMPANY_NAME", length = 400)
    private String companyName;
    
    /**
     * Only the date part is persisted, so a value set at 09:45 reads back as midnight of the same
     * day. The same holds for invoiceData.
     */
    @Column(name = "DATE_CREATE")
    @Temporal(TemporalType.DATE)
    private Date dateCreate;
    
    @Column(name = "REPRESENTATIVE", length = 150)
    private String representative;
    
    /**
     * Boolean wrapper, so the value may be null; a null read as a plain boolean throws
     * NullPointerException.
     */
    @Column(name = "DELETED")
    private Boolean deleted;
    
    @Column(name = "PERIODIC")
    private Boolean periodic;
    
    @Column(name = "INVOICE_NUMBER", length = 50)
    private String invoiceNumber;
    
    @Column(name = "INVOICE_DATA")
    @Temporal(TemporalType.DATE)
    private Date invoiceData;
    
    /**
     * These three fields are declared as TEXT columns, so the mapping sets no length limit on
     * them.
     */
    @Column(name = "NOT_INCLUDES_PAYMENT", columnDefinition = "TEXT")
    private String notIncludesPayment;
    
    @Column(name = "NOT_INCLUDES_PAYMENT_EXAM", columnDefinition = "TEXT")
    private String notIncludesPaymentExam;
    
    @Column(name = "PRICE_LIST", columnDefinition = "TEXT")
    private String priceList;

    public String getPriceList() {
        return priceList;
    }

    public void setPriceList(String priceList) {
        this.priceList = priceList;
    }

    public String getNotIncludesPaymentExam() {
        return notIncludesPaymentExam;
    }

    public void setNotIncludesPaymentExam(String notIncludesPaymentExam) {
        this.notIncludesPaymentExam = notIncludesPaymentExam;
    }

    public String getNotIncludesPayment() {
        return notIncludesPayment;
    }

    public void setNotIncludesPayment(String notIncludesPayment) {
        this.notIncludesPayment = notIncludesPayment;
    }

    public Date getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(Date invoiceData) {
        this.invoiceData = invoiceData;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setListBlankPanel(List<BlankPanel> listBlankPanel) {
        this.listBlankPanel = listBlankPanel;
    }

    public List<BlankPanel> getListBlankPanel() {
        return listBlankPanel;
    }

    public void setRepresentative(String representative) {
        this.representative = representative;
    }

    public void setPeriodic(Boolean periodic) {
        this.periodic = periodic;
    }

    public String getRepresentative() {
        return representative;
    }

    public Boolean getPeriodic() {
        return periodic;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Only the reference is changed here; companyName is left as it was and must be set on its
     * own.
     */
    public void setCompany(Company company) {
        this.company = company;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDateCreate(Date dateCreate) {
        this.dateCreate = dateCreate;
    }

    /**
     * Static accessor for the serialization constant, which has no column because static fields
     * are not persisted.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Integer getId() {
        return this.id;
    }

    public Company getCompany() {
        return this.company;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public Date getDateCreate() {
        return this.dateCreate;
    }

    public void setExaminations(List<Examination> examinations) {
        this.examinations = examinations;
    }

    public List<Examination> getExaminations() {
        return this.examinations;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public String getRegisterName() {
        return this.registerName;
    }
}

/*
 * Maps one examination of a person in the INSPECTION table. It holds a required person, optional
 * links to an examination register, a doctor record (Client) and a hospital, and many plain
 * columns for the conclusion, work history, invoice and price list. Five lazy child lists hold the
 * studies, specialist visits, services, factors and diseases for this examination. They are read
 * through each child's examination field and removed along with the examination. The class only
 * stores and returns values, and nothing here checks that related fields agree.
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "INSPECTION")
public class Examination implements Serializable {

    /**
     * Also returned by the static getSerialVersionUID. Changing it makes instances serialized
     * under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until persisted, when the provider fills it from a key table.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;


    /**
     * Required: the join column is non-null, so a person must be set before persisting or the
     * insert fails. Like every link here, it is loaded lazily.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PERSON_ID", nullable = false)
    private Person person;


    /**
     * Optional link stored in LIST_FOR_INSPECTION_TABLE_ID; null leaves the examination outside
     * any register.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "LIST_FOR_INSPECTION_TABLE_ID")
    private RegisterExaminations registerExaminations; 
    

    /**
     * All five collections are the inverse side, owned by an examination field on the child
     * entity. Adding to a list without setting the child's examination writes no link. Lazy lists
     * load only while the persistence context is open. Deleting the examination deletes the
     * children in these lists.
     */
    @OneToMany(mappedBy = "examination", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private List<PersonStudy> listPersonStudy = new ArrayList<PersonStudy>();
    
    @OneToMany(mappedBy = "examination", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private List<PersonSpec> listPersonSpec = new ArrayList<PersonSpec>();
    
    /**
     * PersonService rows are also listed by AdditionalService through their service field, so each
     * one is reached both from an examination and from a service.
     */
    @OneToMany(mappedBy = "examination", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private List<PersonService> listPersonService = new ArrayList<PersonService>();
    
    @OneToMany(mappedBy = "examination", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private List<ExaminationFactor> factors = new ArrayList<ExaminationFactor>();
    
    @OneToMany(mappedBy = "examination", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private List<ExaminationDisease> diseases = new ArrayList<ExaminationDisease>();
    
    /**
     * The doctor record is a Client stored in DOCTOR_ID; both this link and hospital may stay
     * null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DOCTOR_ID", nullable = true)
    private Client client;
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "HOSPITAL_TABLE_ID", nullable = true)
    private Hospital hospital;
	
	/**
	 * An Integer code; this class gives its values no meaning and checks no range.
	 */
	@Column(name = "TYPE_DIRECTION")
	private Integer typeDirection;
	
	/**
	 * TemporalType.DATE keeps only the calendar day, so any time of day set here is lost after a
	 * save and reload.
	 */
	@Column(name = "DATE_ENTER")
	@Temporal(TemporalType.DATE)
	private Date dateEnter;
	
	/**
	 * Free-text diagnosis in a TEXT column, kept apart from the 7-character code below; nothing
	 * here keeps the two consistent.
	 */
	@Column(name = "DIAGNOSIS", columnDefinition = "TEXT")
	private String diagnosis;
	
	@Column(name = "KOD_DIAGNOSIS", length = 7)
	private String kodDiagnosis;
	
	/**
	 * Stored as an Integer code and nullable, like every wrapper field here.
	 */
	@Column(name = "HELTH_GROUP")
	private Integer helthGroup;//заключение медicинской комиссии
	
	/**
	 * Subdivision and profession take up to 200 characters each and the representative up to 150;
	 * longer values do not fit these columns.
	 */
	@Column(name = "SUBDIVISION", length = 200)
	private String subdivision;//подразделение, в котором работает
	
	@Column(name = "PROFESSION", length = 200)
	private String profession;//профессия
	
	@Column(name = "REPRESENTATIVE", length = 150)
	private String representative;//представитель руководящего состава
	
	/**
	 * A Boolean wrapper: null, false and true are three distinct states, and unboxing null throws
	 * NullPointerException.
	 */
	@Column(name = "DELETED")
	private Boolean deleted;
	
	/**
	 * Stored on the examination itself, so it does not follow later changes to the person's data.
	 */
	@Column(name = "AGE")
	private Integer age;
	
	@Column(name = "EXAM_RESULT")
	private Integer examResult;//заключение

	/**
	 * Two separate conclusion dates; the class sets neither one from the other.
	 */
	@Column(name = "DATE_ISSUED")
    @Temporal(TemporalType.DATE)
	private Date dateIssued;//дата выдачи заключения в области медицинских противопоказаний
	
	@Column(name = "DATE_GIVE")
    @Temporal(TemporalType.DATE)
	private Date dateGive;//дата выдачи заключения
	
	/**
	 * A numeric number and a separate string number of up to 15 characters; nothing here derives
	 * one from the other.
	 */
	@Column(name = "NUMBER")
	private Integer number;
	
	@Column(name = "NUMBER_ST", length = 15)
	private String numberSt;
	
	/**
	 * Rehabilitation text goes into an unbounded TEXT column, while profpatolog is limited to 150
	 * characters.
	 */
	@Column(name = "REABILITATION", columnDefinition = "TEXT")
	private String reabilitation;
	
	@Column(name = "PROFPATOLOG", length = 150)
	private String profpatolog;

	//ЕМЭО		
	@Column(name = "NON_PASSAGE")
	private Integer nonPassage;//в связи с непрохождением периодического медицинского осмотра, повлекшим за собой отстранение от управления

	/**
	 * Kept as a string of up to 10 characters, while the neighbouring outcome fields are Integer
	 * or Boolean.
	 */
	@Column(name = "RESULT_RECOMEND", length = 10)
	private String resultRecomend;//с рекомендациями
	
	@Column(name = "NON_COMPLETE_CAUSE", length = 150)
	private String nonCompleteCause;//причина неполного исследования
	
	/**
	 * Nothing ties this value to nonCompleteCause; either one can be set without the other.
	 */
	@Column(name = "NON_COMPLETE")
	private Integer nonComplete;//неполностью
	
	@Column(name = "PERSISTENT_DISABILITY")
	private Boolean persistentDisability;//постоянная нетрудоспособность
	
	/**
	 * Set only through its setter, not computed from dateLastExam.
	 */
	@Column(name = "DATE_NEXT_EXAM")
    @Temporal(TemporalType.DATE)
	private Date dateNextExam;//дата очередного периодического обследования
	
	/**
	 * Both work-length values are free text of up to 150 characters, not numbers, so no arithmetic
	 * is done on them.
	 */
	@Column(name = "LENGTH_WORK", length = 150)
	private String lengthWork;//стаж работы в особых условиях
	
	@Column(name = "GENERAL_LENGTH_WORK", length = 150)
	private String generalLengthWork;//общий стаж работы

	@Column(name = "DATE_LAST_EXAM")
    @Temporal(TemporalType.DATE)
	private Date dateLastExam;//дата предыдущего обследования
	
	/**
	 * Up to 300 characters for all earlier jobs together.
	 */
	@Column(name = "PREVIOUS_WORK", length = 300)
	private String previousWork;//предыдущие места работы и занимаемые должности
	
	@Column(name = "INVOICE_NUMBER", length = 50)
	private String invoiceNumber;//счет №
	
	/**
	 * Date of the invoice whose number is in invoiceNumber; only the day is kept.
	 */
	@Column(name = "INVOICE_DATA")
    @Temporal(TemporalType.DATE)
	private Date invoiceData;//от
	
	/**
	 * The whole price list stored as text, beside selectedPriceList, which is an Integer; nothing
	 * here checks one against the other.
	 */
	@Column(name = "PRICE_LIST", columnDefinition = "TEXT")
	private String priceList;
	
	@Column(name = "SELECTED_PRICE_LIST")
	private Integer selectedPriceList;
	
	/**
	 * A Boolean wrapper, so a new examination starts with null rather than false.
	 */
	@Column(name = "STARTED_EXAM")
	private Boolean startedExam;
	
	public Boolean getStartedExam(){
		return startedExam;
	}
	
	public void setStartedExam(Boolean startedExam){
		this.startedExam = startedExam;
	}
	
	public Integer getSelectedPriceList() {
		return selectedPriceList;
	}
	
	public void setSelectedPriceList(Integer selectedPriceList) {
		this.selectedPriceList = selectedPriceList;
	}
	
	public String getPriceList() {
		return priceList;
	}
	
	public void setPriceList(String priceList) {
		this.priceList = priceList;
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
	
	public String getLengthWork() {
		return lengthWork;
	}
	
	public void setLengthWork(String lengthWork) {
		this.lengthWork = lengthWork;
	}
	
	/**
	 * Returns the entity's own list, not a copy, so adding or removing through it changes this
	 * examination's list directly.
	 */
	public List<PersonService> getListPersonService() {
		return listPersonService;
	}
	
	public void setListPersonService(List<PersonService> listPersonService) {
		this.listPersonService = listPersonService;
	}
	
	public String getGeneralLengthWork() {
		return generalLengthWork;
	}
	
	public void setGeneralLengthWork(String generalLengthWork) {
		this.generalLengthWork = generalLengthWork;
	}
	
	public Date getDateLastExam() {
		return dateLastExam;
	}
	
	public void setDateLastExam(Date dateLastExam) {
		this.dateLastExam = dateLastExam;
	}
	
	public String getPreviousWork() {
		return previousWork;
	}
	
	public void setPreviousWork(String previousWork) {
		this.previousWork = previousWork;
	}
	
	public Hospital getHospital() {
		return hospital;
	}
	
	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}
	
	public String getNumberSt(){
		return numberSt;
	}
	
	public void setNumberSt(String numberSt){
		this.numberSt = numberSt;
	}
	
	public Date getDateNextExam() {
		return dateNextExam;
	}
	
	public void setDateNextExam(Date dateNextExam) {
		this.dateNextExam = dateNextExam;
	}
	
	public Integer getNonComplete() {
		return nonComplete;
	}
		
	public void setNonComplete(Integer nonComplete) {
		this.nonComplete = nonComplete;
	}
		
	public void setPersistentDisability(Boolean persistentDisability) {
		this.persistentDisability = persistentDisability;
	}

	public Boolean getPersistentDisability() {
		return persistentDisability;
	}
		
	public String getNonCompleteCause() {
		return nonCompleteCause;
	}
		
	public void setNonCompleteCause(String nonCompleteCause) {
		this.nonCompleteCause = nonCompleteCause;
	}

	
	public String getResultRecomend() {
		return resultRecomend;
	 }

	 public void setNonPassage(Integer nonPassage) {
	 	this.nonPassage = nonPassage;
	 }

	 public Integer getNonPassage() {
		 return nonPassage;
	}

	 public void setResultRecomend(String resultRecomend) {
		this.resultRecomend = resultRecomend;
	  }
	
	public Integer getExamResult() {
		return examResult;
	}

	public void setDateGive(Date dateGive) {
		this.dateGive = dateGive;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}
	
	public Date getDateGive() {
		return dateGive;
	}
	
	public Date getDateIssued() {
		return dateIssued;
	}
	
	public String getReabilitation() {
		return reabilitation;
	}
	
	public String getProfpatolog() {
		return profpatolog;
	}
	
	public void setExamResult(Integer examResult) {
		this.examResult = examResult;
	}
	
	public void setDateIssued(Date dateIssued) {
		this.dateIssued = dateIssued;
	}
	
	public void setReabilitation(String reabilitation) {
		this.reabilitation = reabilitation;
	}
	
	public void setProfpatolog(String profpatolog) {
		this.profpatolog = profpatolog;
	}
	
	public void setProfession(String profession) {
		this.profession = profession;
	}
	
	public String getProfession() {
		return profession;
	}
	
	public void setRegisterExaminations(RegisterExaminations registerExaminations){
		this.registerExaminations = registerExaminations;
	}
	
	public RegisterExaminations getRegisterExaminations(){
		return registerExaminations;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public void setListPersonSpec(List<PersonSpec> listPersonSpec) {
		this.listPersonSpec = listPersonSpec;
	}

	public void setFactors(List<ExaminationFactor> factors) {
		this.factors = factors;
	}

	public void setDiseases(List<ExaminationDisease> diseases) {
		this.diseases = diseases;
	}
	
	public void setClient(Client client) {
		this.client = client;
	}

	public void setTypeDirection(Integer typeDirection) {
		this.typeDirection = typeDirection;
	}

	public void setDateEnter(Date dateEnter) {
		this.dateEnter = dateEnter;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public void setKodDiagnosis(String kodDiagnosis) {
		this.kodDiagnosis = kodDiagnosis;
	}

	public void setHelthGroup(Integer helthGroup) {
		this.helthGroup = helthGroup;
	}

	public void setSubdivision(String subdivision) {
		this.subdivision = subdivision;
	}

	public void setRepresentative(String representative) {
		this.representative = representative;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	/**
	 * Static, so it is not an entity property; it returns the serialization constant 1.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public Integer getId() {
		return id;
	}

	public Person getPerson() {
		return person;
	}

	public List<PersonSpec> getListPersonSpec() {
		return listPersonSpec;
	}

	public List<ExaminationFactor> getFactors() {
		return factors;
	}

	public List<ExaminationDisease> getDiseases() {
		return diseases;
	}
	
	public Client getClient() {
		return client;
	}
	
	public Integer getTypeDirection() {
		return typeDirection;
	}

	public Date getDateEnter() {
		return dateEnter;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public String getKodDiagnosis() {
		return kodDiagnosis;
	}

	public Integer getHelthGroup() {
		return helthGroup;
	}

	public String getSubdivision() {
		return subdivision;
	}

	public String getRepresentative() {
		return representative;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public Integer getAge() {
		return age;
	}

	public void setListPersonStudy(List<PersonStudy> listPersonStudy) {
		this.listPersonStudy = listPersonStudy;
	}

	public List<PersonStudy> getListPersonStudy() {
		return listPersonStudy;
	}
	
	

}

/*
 * Maps a priced service row in ADDITIONAL_SERVICE and also acts as a display row: through TableRow
 * it answers getColumnValue, giving the service name in column 0 and the formatted cost in column
 * 1. PersonService and ExamLimitation rows point to a service through their own service field, and
 * the two lists here are the lazily loaded inverse of those links. Two instances are equal only
 * when they are the same object or share a non-null database id.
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

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

@Entity
@Table(name = "ADDITIONAL_SERVICE")
public class AdditionalService extends TableRow implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until the entity is persisted, when the provider assigns it from a key table, so equals
	 * treats any unsaved instance as distinct.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.TABLE)
	@Column(name = "ID")
	private Integer id;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "LOCATION_TABLE_ID")
	private Location location;
	
	/**
	 * Inverse side owned by PersonService.service, so adding to this list without setting that
	 * field stores no link.
	 */
	@OneToMany(mappedBy = "service", fetch = FetchType.LAZY)
	private List<PersonService> listPersonService = new ArrayList<PersonService>();
	
	@OneToMany(mappedBy = "service", fetch = FetchType.LAZY)
	private List<ExamLimitation> listExamLimitation = new ArrayList<ExamLimitation>();
	
	@Column(name = "SERVICE_NAME", length = 255)
	private String serviceName;
	
	@Column(name = "COST")
	private Float cost;
	
	@Column(name = "DEFAULT_INCLUDE")
	private Boolean defaultInclude;
	
	@Column(name = "DELETED")
	private Boolean deleted;
	
	@Override
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}

	public Boolean getDeleted() {
		return deleted;
	}
	
	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public Location getLocation() {
		return location;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public List<PersonService> getListPersonService() {
		return listPersonService;
	}

	public void setListPersonService(List<PersonService> listPersonService) {
		this.listPersonService = listPersonService;
	}

	public List<ExamLimitation> getListExamLimitation() {
		return listExamLimitation;
	}
	
	public void setListExamLimitation(List<ExamLimitation> listExamLimitation) {
		this.listExamLimitation = listExamLimitation;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	public void setServiceName(String name) {
		this.serviceName = name;
	}
	
	public Float getCost() {
		return cost;
	}
	
	public void setCost(Float cost) {
		this.cost = cost;
	}
	
	public Boolean getDefaultInclude() {
		return defaultInclude;
	}
	
	public void setDefaultInclude(Boolean defaultInclude) {
		this.defaultInclude = defaultInclude;
	}
	
	/**
	 * Index 0 gives the raw name and 1 passes cost through ExaminationUtils2.formatCurrency. Any
	 * other index gives an empty string, so a view with more columns shows blank cells rather than
	 * failing.
	 */
	@Override
	public Object getColumnValue(int index) {
		switch(index) {
		case 0:
			return serviceName;
		case 1:
			return ExaminationUtils2.formatCurrency(cost);
		default:
			return "";
		}
	}
	
	@Override
	public String toString() {
		return serviceName;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AdditionalService))
			return false;
		AdditionalService addService = (AdditionalService) obj;
		// For ids 5 and 5 this is true. When this id is null it is false, even if the other id is
		// null too.
		return id != null && id.equals(addService.getId());
	}
}

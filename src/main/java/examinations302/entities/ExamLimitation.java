/*
 * Maps one limitation row in EXAM_LIMITATION that ties together a factor study, a factor spec, a
 * specialist and a study, plus an optional service and an integer limitName. It is the owning side
 * of AdditionalService.listExamLimitation.
 */
package examinations302.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "EXAM_LIMITATION")
public class ExamLimitation implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Id
	@GeneratedValue(strategy=GenerationType.TABLE)
	@Column(name = "ID")
	private Integer id;
	
	/**
	 * Four of the five links are declared non-null, so factorStudy, factorSpec, spec and study
	 * must all be set before persisting or the insert fails. Each one loads lazily on first
	 * access.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "FACTOR_STUDY_ID", nullable = false)
	private FactorStudy factorStudy;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "FACTOR_SPEC_ID", nullable = false)
	private FactorSpec factorSpec;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SPEC_TABLE_ID", nullable = false)
	private Specialist spec;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "STUDY_TABLE_ID", nullable = false)
	private Study study;
	
	/**
	 * Optional: a null service leaves SERVICE_TABLE_ID empty, and only rows with a service set
	 * appear in that service's list.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SERVICE_TABLE_ID")
	private AdditionalService service;
	
	/**
	 * Stored as an Integer column, so it can also be null.
	 */
	@Column(name = "LIMIT_NAME")
	private Integer limitName;

	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public AdditionalService getService() {
		return service;
	}
	
	public void setService(AdditionalService service) {
		this.service = service;
	}
	
	public FactorStudy getFactorStudy() {
		return factorStudy;
	}

	public void setFactorStudy(FactorStudy factorStudy) {
		this.factorStudy = factorStudy;
	}

	public FactorSpec getFactorSpec() {
		return factorSpec;
	}

	public void setFactorSpec(FactorSpec factorSpec) {
		this.factorSpec = factorSpec;
	}

	public Specialist getSpec() {
		return spec;
	}

	public void setSpec(Specialist spec) {
		this.spec = spec;
	}

	public Study getStudy() {
		return study;
	}

	public void setStudy(Study study) {
		this.study = study;
	}
	
	public Integer getLimitName() {
		return limitName;
	}
	
	public void setLimitName(Integer limitName) {
		this.limitName = limitName;
	}
}

/*
 * Stores one named panel of an examination register as a single text value in BLANK_PANEL, linked
 * to RegisterExaminations through EXAM_ID; the class only holds and returns these values.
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
@Table(name = "BLANK_PANEL")
public class BlankPanel implements Serializable{

	private static final long serialVersionUID = 2l;
	
	@Id
    @GeneratedValue(strategy=GenerationType.TABLE)
	@Column(name = "ID")
	private Integer id;
	
	/**
	 * This side owns the link: setting registerExaminations is what writes EXAM_ID, and the
	 * related record loads lazily on first access.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "EXAM_ID")
	private RegisterExaminations registerExaminations;
	
	/**
	 * The name column holds at most 25 characters; the panel text is a serialized map of all the
	 * panel's fields, longer than a short column holds.
	 */
	@Column(name = "PANEL_NAME", length = 25)
	private String panelName;
	
	/**
	 * columnDefinition passes TEXT straight into the schema, so this mapping needs a database that
	 * knows that column type.
	 */
	@Column(name = "PANEL", columnDefinition = "TEXT")
	private String panel; 

	public Integer getId(){
		return id;
	}
	
	public void setRegisterExaminations(RegisterExaminations registerExaminations){
		this.registerExaminations = registerExaminations;
	}
	
	public RegisterExaminations getRegisterExaminations(){
		return registerExaminations;
	}

	public String getPanelName() {
		return panelName;
	}

	public String getPanel() {
		return panel;
	}
	
	public void setId(Integer id){
		this.id = id;
	}
	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}
	
	public void setPanel(String panel) {
		this.panel = panel;
	}
}

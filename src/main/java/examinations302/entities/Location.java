/*
 * Names a place by a name and a place text. Specialists, studies and additional services point to
 * it. The three lists are inverse views of the rows that point here, filled lazily from the
 * database, and the location itself stores no link to them.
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
 * The persistent class for the LOCATIONS database table: a cabinet or an outside laboratory.
 */
@Entity
@Table(name = "LOCATIONS")
public class Location implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned on the first save through table generation; it stays null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "ID")
    private Integer id;

    /**
     * Inverse sides: the location field of Specialist, Study and AdditionalService owns the link.
     */
    @OneToMany(mappedBy = "location", fetch = FetchType.LAZY)
    private List<Specialist> listSpecialist = new ArrayList<Specialist>();

    @OneToMany(mappedBy = "location", fetch = FetchType.LAZY)
    private List<Study> listStudy = new ArrayList<Study>();

    @OneToMany(mappedBy = "location", fetch = FetchType.LAZY)
    private List<AdditionalService> listAdditionalService = new ArrayList<AdditionalService>();

    /**
     * Neither the name nor the place is unique, so two locations may share both texts.
     */
    @Column(name = "LOCATION_NAME", length = 150)
    private String locationName;

    @Column(name = "LOCATION_PLACE", length = 150)
    private String locationPlace;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the field itself, not a copy. Adding to it writes no link, because
     * Specialist.location owns the relation.
     */
    public List<Specialist> getListSpecialist() {
        return listSpecialist;
    }

    public void setListSpecialist(List<Specialist> listSpecialist) {
        this.listSpecialist = listSpecialist;
    }

    public List<Study> getListStudy() {
        return listStudy;
    }

    public void setListStudy(List<Study> listStudy) {
        this.listStudy = listStudy;
    }

    public List<AdditionalService> getListAdditionalService() {
        return listAdditionalService;
    }

    public void setListAdditionalService(List<AdditionalService> listAdditionalService) {
        this.listAdditionalService = listAdditionalService;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationPlace() {
        return locationPlace;
    }

    public void setLocationPlace(String locationPlace) {
        this.locationPlace = locationPlace;
    }
}

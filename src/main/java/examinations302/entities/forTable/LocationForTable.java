/*
 * Shows a location as a two-cell row of its name and place, keyed by the location's id.
 */
package examinations302.entities.forTable;

import examinations302.entities.Location;

import ru.medsoftpro.util.table.TableRow;

public class LocationForTable extends TableRow {

    private Integer id;

    public LocationForTable(Location location) {
        this.id = location.getId();
        list.add(location.getLocationName());
        list.add(location.getLocationPlace());
    }

    @Override
    public Integer getId() {
        return id;
    }
}

// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util.table;

import java.util.ArrayList;
import java.util.List;

/**
 * A table row: its cell values in order, and an id. Rows of the same class with the same non-null
 * id are equal, so a freshly built row finds its twin in a table.
 */
public abstract class TableRow {

    protected List<Object> list = new ArrayList<>();

    public abstract Integer getId();

    public void addToList(Object value) {
        list.add(value);
    }

    /** The value of a column, or null when the row has no such column. */
    public Object getColumnValue(int column) {
        return column >= 0 && column < list.size() ? list.get(column) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass() || getId() == null) {
            return false;
        }
        return getId().equals(((TableRow) o).getId());
    }

    @Override
    public int hashCode() {
        return getId() == null ? System.identityHashCode(this) : getClass().hashCode() * 31 + getId().hashCode();
    }
}

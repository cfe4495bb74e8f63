// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util.table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.table.AbstractTableModel;

/** Table model over a live list of rows; the headers give the columns. */
public class ObjectTableModel extends AbstractTableModel {

    private final String[] headers;
    private final List<TableRow> list = new ArrayList<>();
    private final Set<Integer> editable = new HashSet<>();

    public ObjectTableModel(String[] headers) {
        this.headers = headers.clone();
    }

    /** The rows in model order; changes must be followed by a fire... call. */
    public List<TableRow> getList() {
        return list;
    }

    void addEditableColumn(int column) {
        editable.add(column);
    }

    @Override
    public int getRowCount() {
        return list.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public String getColumnName(int column) {
        return headers[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return list.get(row).getColumnValue(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return editable.contains(column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        List<Object> cells = list.get(row).list;
        if (column < cells.size()) {
            cells.set(column, value);
            fireTableCellUpdated(row, column);
        }
    }
}

// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util.table;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/** A scrolled ObjectTable with row-level operations; rows are found by equality (class and id). */
public class PanelWithTable extends JPanel {

    private final ObjectTable table = new ObjectTable(new ObjectTableModel(new String[0]));
    private final JScrollPane scrollPane = new JScrollPane(table);

    public PanelWithTable() {
        super(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    /** Puts a new empty model with these column headers and preferred widths on the table. */
    public void createTableModel(String[] headers, Integer[] widths) {
        table.setModel(new ObjectTableModel(headers));
        for (int i = 0; widths != null && i < widths.length && i < headers.length; i++) {
            if (widths[i] != null) {
                table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
            }
        }
    }

    /** Like createTableModel, with columns fixed to the given widths. */
    public void createTableModelFixWidth(String[] headers, Integer[] widths) {
        createTableModel(headers, widths);
        // Wider than the view, the fixed columns scroll sideways instead of being cut.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for (int i = 0; widths != null && i < widths.length && i < headers.length; i++) {
            if (widths[i] != null) {
                TableColumn c = table.getColumnModel().getColumn(i);
                c.setMinWidth(widths[i]);
                c.setMaxWidth(widths[i]);
                c.setResizable(false);
            }
        }
    }

    public void useDefaultSorter() {
        table.setAutoCreateRowSorter(true);
    }

    public void addEditableColumn(int column) {
        getObjectTableModel().addEditableColumn(column);
    }

    public ObjectTable getTable() {
        return table;
    }

    public ObjectTableModel getObjectTableModel() {
        return table.getObjectTableModel();
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    protected List<TableRow> rows() {
        return getObjectTableModel().getList();
    }

    /** The selected view row, or -1. */
    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    public TableRow getSelectedTableRow() {
        int view = table.getSelectedRow();
        return view < 0 ? null : rows().get(table.convertRowIndexToModel(view));
    }

    public List<TableRow> getSelectedTableRows() {
        List<TableRow> result = new ArrayList<>();
        for (int view : table.getSelectedRows()) {
            result.add(rows().get(table.convertRowIndexToModel(view)));
        }
        return result;
    }

    /** The selected row, or null. */
    public Object getValue() {
        return getSelectedTableRow();
    }

    /** Replaces all rows. */
    public void updateTable(List<? extends TableRow> newRows) {
        List<TableRow> copy = newRows == null ? new ArrayList<>() : new ArrayList<>(newRows);
        rows().clear();
        rows().addAll(copy);
        getObjectTableModel().fireTableDataChanged();
    }

    public void clearTable() {
        updateTable(null);
    }

    public void insertToTable(TableRow row) {
        rows().add(row);
        getObjectTableModel().fireTableRowsInserted(rows().size() - 1, rows().size() - 1);
    }

    public void insertToTableAndSelectNewRec(TableRow row) {
        insertToTable(row);
        setSelectedRow(row);
    }

    /** Replaces the row equal to the given one, keeping the selection. */
    public void changeRowInTable(TableRow row) {
        int i = rows().indexOf(row);
        if (i >= 0) {
            rows().set(i, row);
            getObjectTableModel().fireTableRowsUpdated(i, i);
        }
    }

    public void changeRowsInTable(List<? extends TableRow> changed) {
        for (TableRow row : changed) {
            changeRowInTable(row);
        }
    }

    public void deleteFromTable(TableRow row) {
        int i = row == null ? -1 : rows().indexOf(row);
        if (i >= 0) {
            rows().remove(i);
            getObjectTableModel().fireTableRowsDeleted(i, i);
        }
    }

    /** Selects the row equal to the given one and scrolls it into view. */
    public void setSelectedRow(TableRow row) {
        int i = row == null ? -1 : rows().indexOf(row);
        if (i >= 0) {
            int view = table.convertRowIndexToView(i);
            if (view >= 0) {
                table.setRowSelectionInterval(view, view);
                table.scrollRectToVisible(table.getCellRect(view, 0, true));
            }
        }
    }

    public void setSelectedRows(List<? extends TableRow> selected) {
        table.clearSelection();
        for (TableRow row : selected) {
            int i = rows().indexOf(row);
            int view = i < 0 ? -1 : table.convertRowIndexToView(i);
            if (view >= 0) {
                table.addRowSelectionInterval(view, view);
            }
        }
    }
}

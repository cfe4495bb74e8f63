// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util.table;

import javax.swing.JTable;

/** A JTable over an ObjectTableModel. */
public class ObjectTable extends JTable {

    public ObjectTable(ObjectTableModel model) {
        super(model);
    }

    public ObjectTableModel getObjectTableModel() {
        return (ObjectTableModel) getModel();
    }
}

/*
 * Renders cells of a table whose model rows are PersonSpecForTable as padded text fields. Dates
 * are formatted, and column 1 is highlighted for rows flagged obligat.
 */
package unnamed;

import examinations302.entities.forTable.PersonSpecForTable;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import ru.medsoftpro.util.table.ObjectTableModel;

/**
 * Форматирование значения ячейки в зависимости от значения полей особого назначения
 */
public final class ObligatCellRenderer implements TableCellRenderer {

    /**
     * Medium-style date format for the default locale, used only for Date values.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);


    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row,
                                                         int column) {


        // A new field is built for each cell, so no colors or text carry over between cells.
        JTextField lbl = new JTextField();
        lbl.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        // The row index passed in is used directly on the model list, so the entry at that
        // position must be a PersonSpecForTable.
        PersonSpecForTable personSpec = (PersonSpecForTable) ((ObjectTableModel) table.getModel()).getList().get(row);
        if (value == null) {
            lbl.setText("");
        } else {
            if (value instanceof Date) {
                lbl.setText(dateFormat.format(value));
            } else {
                lbl.setText(value.toString());
            }
        }
        // Selection takes precedence: selected cells get palette code 115 in every column.
        // Unselected cells get code 125 only in column 1 of obligat rows, and otherwise keep the
        // field's default colors.
        if (!isSelected) {
            if (personSpec.isObligat() && column == 1 ) {
                ColorPalette.applyTextFieldColors(lbl, 125);
            }
        } else {
            ColorPalette.applyTextFieldColors(lbl, 115);
        }
        return lbl;
    }
}

/*
 * Renders any cell as a padded text field showing its value, with dates in medium format. Text
 * longer than 40 characters also becomes the tooltip, and selected cells get palette code 115. It
 * reads nothing from the table model, so it suits any column of any table.
 */
package unnamed;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * Форматирование значения ячейки, так чтобы длинные тексты имели всплывающую подсказку
 */
public final class TooltipCellRenderer implements TableCellRenderer {

    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * Length threshold for tooltips. It is static, so it is shared by all instances.
     */
    private static int maxTooltipLength = 40;


    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row,
                                                         int column) {

        // A new field is built per call. The empty border adds 1 pixel above and below the text
        // and 2 pixels on the left and right.
        JTextField lbl = new JTextField();
        lbl.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        if (value == null) {
            lbl.setText("");
        } else {
            if (value instanceof Date) {
                lbl.setText(dateFormat.format(value));
            } else {
                lbl.setText(value.toString());
            }
        }

        // Length is measured on the raw toString, so a Date is measured in its toString form, not
        // its formatted text. Short or null values get an empty tooltip rather than a null one.
        if (value != null && value.toString().length() > maxTooltipLength) {
            lbl.setToolTipText(value.toString());
        } else {
            lbl.setToolTipText("");
        }

        // Unselected cells keep the text field's default colors.
        if (isSelected) {
            ColorPalette.applyTextFieldColors(lbl, 115);
        }
        return lbl;
    }
}

/*
 * Renders cells of a studies table. Column 4 becomes a centered check box built from the value's
 * boolean text. Other columns become text fields with dates formatted, a tooltip for long text,
 * and a column-1 highlight for obligat rows. Selection colors override the highlight.
 */
package unnamed;

import examinations302.entities.forTable.PersonStudyForTable;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import ru.medsoftpro.util.table.ObjectTableModel;

/**
 * Форматирование значения ячейки в зависимости от значения полей особого назначения
 */
public final class PersonStudyCellRenderer implements TableCellRenderer {

    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * Values whose text is longer than this many characters get their full text as a tooltip. The
     * field is static, so it is shared by all instances.
     */
    private static int maxTooltipLength = 40;

    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row,
                                                         int column) {

        // Only a non-null value in column 4 becomes a check box. A null there falls through to an
        // empty text field.
        if (column == 4 && value != null) {
            JCheckBox chBx = new JCheckBox();
            chBx.setBackground(Color.WHITE);
            chBx.setForeground(Color.BLACK);
            // parseBoolean is true only for the text "true", ignoring case. For example, "yes" or
            // "1" shows an unchecked box.
            Boolean val = Boolean.parseBoolean(value.toString());
            chBx.setSelected(val);
            chBx.setHorizontalAlignment(SwingConstants.CENTER);
            // The check box gets code 125 when unselected and 115 when selected, whatever the
            // row's obligat flag is.
            if (!isSelected) {
                ColorPalette.applyCheckBoxColors(chBx, 125);
            } else {
                ColorPalette.applyCheckBoxColors(chBx, 115);
            }
            return chBx;
        }

        JTextField lbl = new JTextField();
        lbl.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        // The view row index is used directly on the model list, so the entry there must be a
        // PersonStudyForTable.
        PersonStudyForTable personStudy = (PersonStudyForTable) ((ObjectTableModel) table.getModel()).getList().get(row);
        if (value == null) {
            lbl.setText("");
        } else {
            if (value instanceof Date) {
                lbl.setText(dateFormat.format(value));
            } else {
                lbl.setText(value.toString());
            }
        }
        // The length test uses the raw toString, not the formatted date. A 41-character text gets
        // a tooltip, while a 40-character one gets an empty tooltip.
        if (value != null && value.toString().length() > maxTooltipLength) {
            lbl.setToolTipText(value.toString());
        } else {
            lbl.setToolTipText("");
        }


        if (!isSelected) {
            if (personStudy.isObligat() && column == 1) {
                ColorPalette.applyTextFieldColors(lbl, 125);
            }
        } else {
            ColorPalette.applyTextFieldColors(lbl, 115);
        }
        return lbl;
    }
}

/*
 * Renders cells of several examination tables with colors chosen by each row's status. The status
 * is read from the model row object, whose type depends on the panel class the renderer was
 * created for. Status 150 produces struck-through label text. The other listed statuses choose a
 * palette code for a text field, and selection applies code 115 on top.
 */
package unnamed;

import examinations302.entities.forTable.ExaminationForTable;
import examinations302.entities.forTable.ExaminationForTableListExam;
import examinations302.entities.forTable.ExaminationJournalForTable;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.table.TableCellRenderer;

import ru.medsoftpro.util.table.ObjectTableModel;

/**
 * Форматирование значения ячейки в зависимости от значения полей особого назначения
 */
public final class StatusCellRenderer implements TableCellRenderer {

    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * Объект с информацией о классе, в данный момент отображаемом таблицей
     */
    private final Class tableClass;

    /**
     * tableClass must be one of the three panel classes checked below for statuses to be read. Any
     * other class leaves the status at 0.
     */
    public StatusCellRenderer(Class tableClass) {
        this.tableClass = tableClass;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row,
                                                         int column) {
        // With a row sorter, the view row is converted to its model index, so the status comes
        // from the row actually shown. For example, view row 0 after a descending sort may be
        // model row 9.
        int i = row;
        RowSorter rowSorter = table.getRowSorter();
        if (rowSorter != null) {
            i = rowSorter.convertRowIndexToModel(row);
        }
        int status = 0;
        // The Class objects are compared by identity. Each branch casts the model entry to the row
        // type its panel uses, so a mismatch throws ClassCastException.
        if (tableClass == ExaminationListPanel.class) {
            ExaminationForTable t = (ExaminationForTable) ((ObjectTableModel) table.getModel()).getList().get(i);
            status = t.getStatus();
        } else if (tableClass == ExaminationJournalPanel.class) {
            ExaminationJournalForTable t = (ExaminationJournalForTable) ((ObjectTableModel) table.getModel()).getList().get(i);
            status = t.getStatus();
        } else if (tableClass == WorkerListPanel.class) {
            ExaminationForTableListExam t = (ExaminationForTableListExam) ((ObjectTableModel) table.getModel()).getList().get(i);
            status = t.getStatus();
        }

        // для статуса 150 текст ячейки перечеркивается
        if (status == 150) {
            // A JLabel is used because Swing labels render text starting with html, which the
            // strike tags need. A null value shows no text, and an unselected label gets no
            // palette colors.
            JLabel lbl = new JLabel();
            if (value == null) {
                lbl.setText("");
            } else {
                if (value instanceof Date) {
                    lbl.setText("<html><strike>"+dateFormat.format(value)+"</strike></html>");
                } else {
                    lbl.setText("<html><strike>"+value.toString()+"</strike></html>");
                }
            }
            if (isSelected) {
                ColorPalette.applyLabelColors(lbl, 115);
            }
            return lbl;
        }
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
        // Statuses without a case here, including the initial 0, leave the field's default colors.
        switch (status) {
            case ExamTableUtil.ExaminationTableRow.NOT_PASSED: ColorPalette.applyTextFieldColors(lbl, 110); break;
            case ExamTableUtil.ExaminationTableRow.PASSED: ColorPalette.applyTextFieldColors(lbl, 105); break;
            case ExamTableUtil.ExaminationTableRow.COMPLETED: ColorPalette.applyTextFieldColors(lbl, 100); break;
            case ExamTableUtil.ExaminationTableRow.NOT_COMPLETED_RESULT: ColorPalette.applyTextFieldColors(lbl, 102); break;
        }
        // This runs after the status colors, so a selected cell always shows code 115 instead of
        // its status color.
        if (isSelected) {
            ColorPalette.applyTextFieldColors(lbl, 115);
        }
        return lbl;
    }
}

/*
 * Lays out a title and a PanelWithTable at fixed positions, and sets the table up with four
 * columns, sorting and single-row selection. The rows come from the static buildRows, which wraps
 * in a StudyBlankForTable every study that ExaminationDao lists as having a print blank. buildRows
 * reads only the DAO and touches no panel.
 */
package unnamed;

import examinations302.entities.Study;
import examinations302.entities.forTable.StudyBlankForTable;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * The "Печать бланков" tab of the program settings: which blank each study is printed on. The
 * caller fills the table with buildRows().
 */
public final class StudyPrintPanel extends JPanel {

    public PanelWithTable studyTable;

    public StudyPrintPanel() {
        initComponents();
        // The four columns follow StudyBlankForTable: study, blank, block size, blank title.
        studyTable.createTableModel(new String[] {"Исследование", "Бланк", "Размер блока", "Заголовок бланка"},
                new Integer[] {360, 130, 100, 250});
        studyTable.useDefaultSorter();
        // Only one study row can be selected at a time.
        studyTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * One row per study that has a print blank, ordered by study name.
     */
    public static List<TableRow> buildRows() {
        // An empty DAO result gives an empty list, never null.
        List<TableRow> rows = new ArrayList<TableRow>();
        for (Study study : ExaminationDao.listStudiesWithPrintBlank()) {
            rows.add(new StudyBlankForTable(study));
        }
        return rows;
    }

    private void initComponents() {
        titleLabel = new JLabel();
        separator = new JSeparator();
        studyTable = new PanelWithTable();

        setMinimumSize(new Dimension(870, 470));
        setPreferredSize(new Dimension(870, 470));
        setLayout(new AbsoluteLayout());

        titleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        titleLabel.setText("Исследования, для которых печатаются бланки");
        add(titleLabel, new AbsoluteConstraints(10, 10, 600, 30));
        add(separator, new AbsoluteConstraints(10, 40, 850, 10));
        add(studyTable, new AbsoluteConstraints(10, 50, 850, 410));
    }

    private JLabel titleLabel;
    private JSeparator separator;
}

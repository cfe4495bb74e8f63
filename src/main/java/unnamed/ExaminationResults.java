/*
 * Wraps one Examination to look up study results by study name, either in its person-study list or
 * in the rows of a studies table panel.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.PersonStudy;
import examinations302.entities.forTable.PersonStudyForTable;

import java.util.List;

import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class ExaminationResults {

    public final Examination examination;

    public ExaminationResults(Examination examination) {
        this.examination = examination;
    }

    /**
     * Returns the result of the first person study whose study name equals valName exactly.
     * Returns an empty string, not null, when nothing matches or the list is empty.
     */
    public String getResultValue(String valName) {
        for (PersonStudy rs : examination.getListPersonStudy()) {
            if (rs.getStudy().getStudy().equals(valName)) {
                return rs.getResultValuePanel();
            }
        }
        return "";
    }

    /**
     * Scans the model rows and compares the trimmed text of column 1 with name. The first match is
     * loaded by its id through ExaminationDao; with no match the result is null. Only the cell
     * text is trimmed, so padding in name prevents a match.
     */
    public static PersonStudy findPersonStudy(String name, PanelWithTable pnlStudies) {
        // The cast through the raw List lets the model list be iterated as TableRow without a
        // compile-time check. A row of another type fails at the cast on the next line.
        for (TableRow tableRow : (List<TableRow>) (List) pnlStudies.getObjectTableModel().getList()) {
            PersonStudyForTable personStudyForTable = (PersonStudyForTable) tableRow;
            if (personStudyForTable.getColumnValue(1).toString().trim().equals(name)) {
                return ExaminationDao.findPersonStudyById(personStudyForTable.getId());
            }
        }
        return null;
    }

}

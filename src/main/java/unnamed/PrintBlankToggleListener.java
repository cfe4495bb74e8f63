/*
 * Toggles a study row's print-blank flag on a single click in table column 4, then updates that
 * row in the table.
 */
package unnamed;

import examinations302.entities.forTable.PersonStudyForTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import ru.medsoftpro.util.table.PanelWithTable;

public final class PrintBlankToggleListener extends MouseAdapter {

  private final PanelWithTable table;
  
  public PrintBlankToggleListener(PanelWithTable table) {
    this.table = table;
  }
  
  @Override
  public void mouseMoved(MouseEvent e) {
    super.mouseMoved(e);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 1) {
      // The column comes from the table's selection, and the selected row is cast to
      // PersonStudyForTable, so the table must hold only such rows.
      if (table.getTable().getSelectedColumn() == 4) {
        final PersonStudyForTable personStudyForTable = (PersonStudyForTable) table.getSelectedTableRow();
        // Клик по столбцу печати переключает флаг печати бланка
        personStudyForTable.setPrintBlank(!personStudyForTable.getValuePrintBlank());
        table.changeRowInTable(personStudyForTable);
      }
    }
  }
}

/*
 * Holds a fixed, ordered list of working-condition classes, each with a short and a long label,
 * and loads the long labels into a combo box.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public final class WorkClassCatalog {
    final List<WorkClassItem> items = new ArrayList<WorkClassItem>();
    final class WorkClassItem {
        final String shortName, longName; 
        public WorkClassItem(String shortName, String longName) {
            this.shortName = shortName; this.longName = longName;
        }
    }
    
    public WorkClassCatalog() {
                  // The first entry is an empty pair, so a filled combo box starts with a blank
                  // choice at index 0.
                  items.add(new WorkClassItem("", ""));
             items.add(new WorkClassItem("класс 1", "1 класс - оптимальные условия труда"));
             items.add(new WorkClassItem("класс 2", "2 класс - допустимые условия труда"));
             items.add(new WorkClassItem("класс 3", "3 класс - вредные условия труда"));
    items.add(new WorkClassItem("подкласс 3.1","подкласс 3.1 - вредные условия труда 1 степени"));
    items.add(new WorkClassItem("подкласс 3.2","подкласс 3.2 - вредные условия труда 2 степени "));
    items.add(new WorkClassItem("подкласс 3.3",  "подкласс 3.3  - вредные условия труда 3 степени"));
    items.add(new WorkClassItem("подкласс 3.4","подкласс 3.4 - вредные условия труда 4 степени"));
             items.add(new WorkClassItem("класс 4","4 класс - опасные условия труда"));
    }
    public final void fillComboBox(JComboBox cmb) {
        // Clearing first makes repeated calls replace the choices rather than append to them.
        // Combo index n then matches entry n of items.
        cmb.removeAllItems();
        for (WorkClassItem item : items)
            cmb.addItem(item.longName);
    }
}

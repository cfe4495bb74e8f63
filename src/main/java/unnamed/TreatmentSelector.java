/*
 * Keeps a fixed list of eight treatment recommendations in Russian and shows them in a JList. It
 * converts a list selection to and from a flag string with one character per item, where 1 means
 * selected. encodeSelection and applySelection move a selection between list and string, and
 * describeSelection turns a string into readable text, so all three depend on the order of the
 * items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class TreatmentSelector {
    private final static List<String> items;

    static {
        items = new ArrayList<String>();
        items.add("имеется подозрение на профзаболевание");
        items.add("обследование в центре профпатологии");
        items.add("амбулаторное обследование и лечение");
        items.add("стационарное обследование и лечение");
        items.add("санаторно-курортное лечение");
        items.add("лечебно-профилактическое питание");
        items.add("диспансерное наблюдение");
        items.add("направление на медико-социальную экспертизу");
    }
    
    public static void bindModel(javax.swing.JList lst) {
        TreatmentListModel model = new TreatmentListModel();
        lst.setModel(model);
    }
    
    /**
     * Read-only view of the static list; it fires no change events because the items never change
     * after class loading.
     */
    static final class TreatmentListModel extends javax.swing.AbstractListModel {

        public int getSize() {
            return items.size();
        }

        public Object getElementAt(int index) {
            return items.get(index);
        }        
    }
    
    // selection is stored as a string of '0'/'1' flags, one per item
    public static String describeSelection(String indicies) {
        if (indicies == null || indicies.isEmpty()) {
            return "";
        }
        
        StringBuilder txt = new StringBuilder();
        // Example: 0101 picks items 1 and 3 and builds "A, B, "; trim drops the last space and the
        // trailing comma is cut, giving "A, B". Characters other than 1 and positions past the
        // eighth are ignored.
        for (int i = 0; i < indicies.length(); i++) {
            String s = indicies.substring(i, i + 1);
            if (s.equals("1") && i < items.size()) {
               txt.append(items.get(i)).append(", ");
            }
        }
        String result = txt.toString().trim();
        if (result.length() > 1 && result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }        
        return result;        
    }
    
    public static String encodeSelection(javax.swing.JList lst) {
        List<Integer> listInd = new ArrayList<Integer>();
        for (int index : lst.getSelectedIndices()) {
            listInd.add(index);
        }
        String res = "";
        // One flag per model row, so the string length equals the list size; selected indices 0
        // and 2 in eight rows give 10100000.
        for (int i = 0; i < lst.getModel().getSize(); i++) {
            if (listInd.contains(i)) {
                res += "1";
            } else {
                res += "0";
            }
        }
        return res;
    }
    
    public static void applySelection(javax.swing.JList lst, String indicies) {
        // Clears first, so a null or empty string leaves nothing selected; flags past the end of
        // the list are skipped.
        lst.clearSelection();
        if (indicies == null || indicies.isEmpty()) {
            return;
        }
        for (int i = 0; i < indicies.length(); i++) {
            String s = indicies.substring(i, i + 1);
            if (s.equals("1") && i < lst.getModel().getSize()) {
               lst.addSelectionInterval(i, i);
            }
        }
    }
    
    public static int getItemCount() {
        return items.size();
    }
    
    public static String emptySelection() {
        String res = "";
        for (int i = 0; i < items.size(); i++) {
            res += "0";
        }
        return res;
    }
}

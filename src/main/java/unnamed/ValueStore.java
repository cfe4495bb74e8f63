/*
 * Merges string values written under the same key into one static map, shared until clear is
 * called. get yields null for a key that was never put, the stored value while all writes agreed,
 * and a fixed marker text once any two writes differed.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ValueStore {
    
    private static final Map<String,ValueStore> store;
    
    static {
        store = new HashMap<String,ValueStore>();
    }
    
    private String value;
    private boolean modified;
    
    public ValueStore() {
        value = null;
        modified = false;
    }
    
    private void assignValue(String s) {
        // The first write seeds value, with null becoming "", so the comparison below never flags
        // it.
        if (value == null) {
            if (s == null) {
                value = "";
            } else {
                value = s;
            }
        }
        if (s == null) {
            s = "";
        }
        // Example: put("k","a") twice leaves get at "a"; put("k","b") then sets modified for good,
        // so get returns the marker even after another put("k","a"), until clear.
        if (!value.equals(s)) {
            modified = true;
        }
        value = s;
    }
    
    public static void put(String n, String v) {
        if (store.containsKey(n)) {
            ValueStore vs = store.get(n);
            vs.assignValue(v);
        } else {
            ValueStore vs = new ValueStore();
            vs.assignValue(v);
            store.put(n, vs);
        }
    }
    
    public static String get(String n) {
        if (store.containsKey(n)) {
            ValueStore vs = store.get(n);
            if (vs.modified) {
                return "<Различные значения>";
            } else {
                return vs.value;
            }
        } else {
            return null;
        }
    }
    
    public static void clear() {
        store.clear();
    }
}

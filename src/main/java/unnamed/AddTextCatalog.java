/*
 * Maps lookup keys to texts tagged with a section from 1 to 5 and a priority, and returns a fresh
 * copy per lookup. Each section has an "empty_N" entry with empty text and priority 1000, the
 * placeholder FactorWrapper puts in sections no limiter filled.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class AddTextCatalog {
    private final Map<String, PrioritizedText> textsByKey = new HashMap<>();
    
    public AddTextCatalog() {
        textsByKey.put("empty_1", new PrioritizedText("", 1, 1000));
        // Empty text but priority 100, above every other section-1 text, so in a merge it wins and
        // section 1 shows nothing.
        textsByKey.put("ежегодно", new PrioritizedText("", 1, 100));
        textsByKey.put("1 раз в год", new PrioritizedText("1 раз в год", 1, 90));
        textsByKey.put("1 раз в 2 года", new PrioritizedText("1 раз в 2 года", 1, 80));
        textsByKey.put("1 раз в 3 года", new PrioritizedText("1 раз в 3 года", 1, 70));
        textsByKey.put("1 раз в 5 лет", new PrioritizedText("1 раз в 5 лет", 1, 60));
        
        textsByKey.put("empty_2", new PrioritizedText("", 2, 1000));
        textsByKey.put("по показаниям", new PrioritizedText("по показаниям", 2, 50));
        
        textsByKey.put("empty_3", new PrioritizedText("", 3, 1000));
        textsByKey.put("по эпидпоказаниям", new PrioritizedText("по эпидпоказаниям", 3, 50));
        
        textsByKey.put("empty_4", new PrioritizedText("", 4, 1000));
        textsByKey.put("на глубине 40 м", new PrioritizedText("для работающих на глубинах более 40 м", 4, 50));
        
        textsByKey.put("empty_5", new PrioritizedText("", 5, 1000));
        textsByKey.put("с применением дыхательных смесей", new PrioritizedText("для работающих с применением искусственных дыхательных газовых смесей", 5, 50));
    }
    
    /**
     * Возвращает копию текста по ключу
     * @param key
     * @return 
     */
    public final PrioritizedText getText(String key) {
        PrioritizedText found = textsByKey.get(key);
        // A new object per call, so callers never share the table's entries; an unknown key makes
        // found null and this line throws NullPointerException.
        return new PrioritizedText(found.text, found.section, found.priority);
    }

}

/*
 * Fixed lookup from specialist or study names to letter codes, filled once in a static block;
 * getCode returns null for names not listed.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Кодировки специалистов
 */
public final class SpecialistCodes {
    private static final Map<String, String> codes = new HashMap<>();
    static
    {
        codes.put("хирург", "Р");
        codes.put("дерматовенеролог", "АК");
        codes.put("оториноларинголог", "АК");
        codes.put("рентгенография легких в двух проекциях", "ФК");
    }
    
    public static String getCode(String spec) {
        return codes.get(spec);
    }
}

/*
 * Collects, for one study or specialist, the texts that exam limitations add, and renders them
 * after the exam name. Each load first drops the factor if any limitation excludes it. Otherwise
 * it evaluates every limitation against the Examination, files the resulting texts into sections 1
 * to 5, fills gaps with empty placeholders and merges them into the accumulated slots by priority.
 * Repeated loads accumulate; describe reads the final slots and the name of the last loaded
 * factor.
 */
package unnamed;

import examinations302.entities.ExamLimitation;
import examinations302.entities.Examination;
import examinations302.register.setStudies.LimiterHandler;

import java.util.HashMap;
import java.util.Map;

public final class FactorWrapper {
    public ExamTableUtil.FactorExam medicalExam;
    private final Map<Integer, PrioritizedText> textsBySlot = new HashMap<>();
    /**
     * Stays true until some load survives the exclusion check; describe then returns an empty
     * string.
     */
    boolean empty;
    private final Examination exam;
    /**
     * Null until the first kept load, then true only while every kept factor has been optional:
     * loads marked true then false give false, and a later true load keeps it false.
     */
    public Boolean optional;

    public FactorWrapper(Examination exam) {
        this.exam = exam;
        empty = true;
        // Creates keys 1 to 5 holding null, so the first merge sees null old values and copies
        // every new slot.
        clearTexts(textsBySlot);
    }
    
    public final void load(ExamTableUtil.FactorExam factorMedicalExam){
        if (hasExcludingLimit(factorMedicalExam)) return;
        empty = false;
        LimiterHandler handler = new LimiterHandler();
        Map<Integer, PrioritizedText> newMap;
        clearTexts(newMap = new HashMap<>());
        ExamLimiter limiter;
        for (ExamLimitation examLimit : factorMedicalExam.getListExamLimitation()) {
            (limiter = handler.createExamLimiter(examLimit.getLimitName())).evaluate(exam);
            if (limiter.getResult() != null) {
                putText(newMap, limiter.getResult());
            }
        }
        fillEmptyTexts(newMap);
        mergeTexts(textsBySlot, newMap);
        medicalExam = factorMedicalExam;
        if (isTrue(factorMedicalExam.getOptional())) {
            if (optional == null) {
                optional = true;
            }
        } else {
            optional = false;
        }
    }
    
    private static boolean isTrue(Boolean val) {
        if (val == null) {
            return false;
        } else {
            return val;
        }
    }

    /**
     * Обеспечены ли ограничения для исключения осмотра для заданного условия
     * @param factorMedicalExam
     * @return 
     */
    private boolean hasExcludingLimit(ExamTableUtil.FactorExam factorMedicalExam) {
        LimiterHandler handler = new LimiterHandler();
        ExamLimiter limiter;
        for (ExamLimitation examLimit : factorMedicalExam.getListExamLimitation()) {
            (limiter = handler.createExamLimiter(examLimit.getLimitName())).evaluate(exam);
            if (limiter.state == 1) return true;
        }
        return false;
    }

    /**
     * Подмешивает к старому результату дополнительные тексты, 
     * если их приоритет выше приоритета старых текстов
     * @param map
     * @param newMap 
     */
    private static void mergeTexts(Map<Integer, PrioritizedText> map, Map<Integer, PrioritizedText> newMap) {
        for (int key : map.keySet()) {
            PrioritizedText oldAddText = map.get(key);
            PrioritizedText newAddText = newMap.get(key);
            // newAddText is never null because fillEmptyTexts ran first, and a new text wins only
            // with a strictly higher priority. Example: 70 held, 90 arrives, 90 is kept; since
            // placeholders carry 1000, an empty slot from any load blanks that section for all
            // later loads.
            if (oldAddText != null && newAddText.priority <= oldAddText.priority) {
                continue;
            }
            map.put(key, newAddText);
        }
    }

    /**
     * Помещает текст в отведённый слот
     * @param map
     * @param addText 
     */
    private static void putText(Map<Integer, PrioritizedText> map, PrioritizedText addText) {
        map.put(addText.section, addText);
    }

    /**
     * Возвращает описание осмотра
     */
    public final String describe() {
        if (empty) return "";
        String res;
        StringBuilder sb = new StringBuilder();
        for (int i=1; i <= 5; i++) {
            if (!textsBySlot.get(i).text.isEmpty()) {
                sb.append(textsBySlot.get(i).text).append(", ");
            }
        }
        // Example: slots "a" and "b" give "a, b, ", then "a, b," after trim and "(a, b)" at the
        // end; with no texts the result is the name followed by one space.
        res = sb.toString().trim();
        if (res.endsWith(",")) {
            res = res.substring(0, res.length() - 1);
        }
        if (!res.trim().isEmpty()) {
            res = "(" + res + ")";
        }
        return medicalExam.getMedicalExamName() + " "  + res;
    }

    /**
     * Очищает мап (разделённых) текстов
     * @param map 
     */
    private static void clearTexts(Map<Integer, PrioritizedText> map) {
        for (int i=1; i<=5; i++) {
            map.put(i, null);
        }
    }

    /**
     * Заполняет пустоты соответствующими фейковыми текстами
     * @param map 
     */
    private static void fillEmptyTexts(Map<Integer, PrioritizedText> map) {
        PrioritizedText addText;
        for (int i=1; i <= 5; i++) {
            if (map.get(i) == null) {
                addText = new AddTextCatalog().getText("empty_" + Integer.toString(i));
                map.put(i, addText);
            }
        }
    }
    
    
}

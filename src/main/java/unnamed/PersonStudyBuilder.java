/*
 * Turns the study and specialist factors of one Examination into PersonStudy records. Each add
 * call routes a factor to a FactorWrapper keyed by the study or specialist name, creating it on
 * first sight and loading later factors into it, and collects the factor's alternative-exam
 * letters. buildPersonStudies then makes one record per study wrapper with its description,
 * location, cost, payment flag and, for optional studies, the letters that fit the study's code,
 * so it belongs after all add calls.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.FactorSpec;
import examinations302.entities.FactorStudy;
import examinations302.entities.PersonStudy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PersonStudyBuilder {
    /**
     * Studies and specialists share this map, keyed by the name strings from getStudy and getSpec.
     */
    public Map<String, FactorWrapper> wrappers = new HashMap<>();
    private final Examination examination;
    /**
     * Letters from study factors only; buildPersonStudies filters these, while letters holds the
     * specialist factors' letters and is not read in this class.
     */
    private Set<Character> sourceLetters = new HashSet<>();
    public Set<Character> letters = new HashSet<>();
    
    /**
     * Создание билдера
     * @param examination 
     */
    public PersonStudyBuilder(Examination examination) {
        this.examination = examination;
    }
    
    public final void addStudyFactor(FactorStudy factorStudy){
        if (factorStudy.getStudy() == null) {
            Logger.getLogger(PersonStudyBuilder.class.getName()).log(Level.SEVERE, "Ошибка внутренних таблиц базы данных: factorStudy.getStudy() == null");
            return;
        }
        FactorWrapper wrapper;
        if (!wrappers.containsKey(factorStudy.getStudy().getStudy())) {
            wrapper = new FactorWrapper(examination);
            wrapper.load(factorStudy);
            // A wrapper whose first factor was excluded is not stored, so a later factor for the
            // same name starts a fresh wrapper.
            if (!wrapper.empty) {
                wrappers.put(factorStudy.getStudy().getStudy(), wrapper);
            }
        } else {
            wrapper = wrappers.get(factorStudy.getStudy().getStudy());
            wrapper.load(factorStudy);
        }
        // Letters are collected even when the wrapper dropped this factor.
        addSourceLetters(factorStudy.getFactor().getAltExam());
    }
    
    /**
     * Добавляет буквы строки в набор letters
     * @param string 
     */
    private void addLetters(String string) {
        for (int i=0; i < string.length(); i++) {
            letters.add(string.charAt(i));
        }
    }
    
    /**
     * Добавляет буквы строки в набор sourceLetters
     * @param string 
     */
    private void addSourceLetters(String string) {
        for (int i=0; i < string.length(); i++) {
            sourceLetters.add(string.charAt(i));
        }
    }
    
    public final void addSpecialistFactor(FactorSpec factorSpec){
        if (factorSpec.getSpecialist() == null) {
            Logger.getLogger(PersonStudyBuilder.class.getName()).log(Level.SEVERE, "Ошибка внутренних таблиц базы данных: factorSpec.getSpecialist() == null");
            return;
        }
        FactorWrapper wrapper;
        if (!wrappers.containsKey(factorSpec.getSpecialist().getSpec())) {
            wrapper = new FactorWrapper(examination);
            wrapper.load(factorSpec);
            if (!wrapper.empty) {
                wrappers.put(factorSpec.getSpecialist().getSpec(), wrapper);
            }
        } else {
            wrapper = wrappers.get(factorSpec.getSpecialist().getSpec());
            wrapper.load(factorSpec);
        }
        addLetters(factorSpec.getFactor().getAltExam());
    }
    
    /**
     * Оставляет из набора только буквы, входящие в код специалиста
     * @param lettersSet
     * @param string
     * @return 
     */
    public static String filterLetters(
            Set<Character> lettersSet,
            String string) {
        String lettersString;
        if ((lettersString = SpecialistCodes.getCode(string)) == null) {
            return "";
        }
        String res = "";
        // Result order follows the HashSet's iteration, which is unspecified. Example: set {Ф, А}
        // and name "рентгенография легких в двух проекциях" with code "ФК" give "Ф"; a name
        // without a code gives "".
        for (Character letter : lettersSet) {
            if (lettersString.contains(Character.toString(letter))) {
                res += Character.toString(letter);
            }
        }
        return res;
    }

    public final List<PersonStudy> buildPersonStudies() {
        PersonStudy personStudy;
        FactorStudy fStudy;
        List<PersonStudy> list = new ArrayList<>();
        // Records come out in HashMap key order.
        for (String key : wrappers.keySet()) {
            FactorWrapper wrapper = wrappers.get(key);
            // Wrappers whose last loaded factor is not a FactorStudy get no record.
            if (!(wrapper.medicalExam instanceof FactorStudy)) {
                continue;
            }
            personStudy = new PersonStudy();
            personStudy.setStudyName(wrapper.describe());
            fStudy = (FactorStudy) wrapper.medicalExam;
            personStudy.setStudy(fStudy.getStudy());
            if (fStudy.getStudy().getLocation() != null) {
                personStudy.setLocationName(fStudy.getStudy().getLocation().getLocationName());
                personStudy.setLocationPlace(fStudy.getStudy().getLocation().getLocationPlace());
            }
            personStudy.setOptional(wrapper.optional);
            // A null defaultInclude counts as included; otherwise the payment flag copies it.
            if (personStudy.getStudy().getDefaultInclude() == null) {
                personStudy.setIncludePayment(true);
            } else {
                if (personStudy.getStudy().getDefaultInclude()) {
                    personStudy.setIncludePayment(true);
                } else {
                    personStudy.setIncludePayment(false);
                }
            }
            personStudy.setCost(personStudy.getStudy().getCost());
            // Unboxing holds up because every stored wrapper went through a load that set
            // optional.
            if (wrapper.optional) {
                personStudy.setAltExam(filterLetters(sourceLetters, personStudy.getStudy().getStudy()));
            }
            list.add(personStudy);
        }
        return list;
    }
    
}

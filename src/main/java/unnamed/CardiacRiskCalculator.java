/*
 * Turns systolic pressure, cholesterol and smoking status into a cardiovascular risk score read
 * from fixed point tables. The constructor fills four age tables, keyed 1 to 4 by sex and smoking,
 * plus two blocks for ages under 40. It also fixes the patient's age at the examination date and
 * the patient's sex. calculateRisk picks a table by smoking index, age and sex; AgeTable narrows
 * that table to an age block, and RiskBlock reads the cell for the pressure band and the rounded
 * cholesterol. A missing or non-integer pressure, an empty cholesterol field, or an unknown sex or
 * smoking index gives an empty string.
 */
package unnamed;

import examinations302.entities.Person;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import ru.medsoftpro.util.SUtil;

/**
 *  Калькулятор сердечно-сосудистого риска
 */
public final class CardiacRiskCalculator {
    /**
     * Keys 1 and 2 hold the non-smoking and smoking tables for sex 1, and keys 3 and 4 hold them
     * for sex 0, matching the branches in calculateRisk.
     */
    private Map<Integer, AgeTable> ageTables;
    /**
     * Key 1 serves smoke index 0 and key 2 serves index 1, for either sex, whenever age is below
     * 40.
     */
    private Map<Integer, RiskBlock> youngBlocks;

    private int age;
    private int sex;

    public CardiacRiskCalculator(Person person, Date dateDisp) {
        ageTables = new HashMap<Integer, AgeTable>();

        // Массив блоков возрастного риска для данных не курящих мужчин
        RiskBlock block65 = new RiskBlock("7 8 9 10 12", "5 5 6 7 8", "3 3 4 5 6","2 2 3 3 4");
        RiskBlock block60 = new RiskBlock("4 4 5 6 7","3 3 3 4 5","2 2 2 3 3","1 1 2 2 2");
        RiskBlock block55 = new RiskBlock("2 2 3 3 4","1 2 2 2 3","1 1 1 1 2","1 1 1 1 1");
        RiskBlock block50 = new RiskBlock("1 1 1 2 2","1 1 1 1 1","0 1 1 1 1","0 0 1 1 1");
        RiskBlock block40 = new RiskBlock("0 0 0 0 0","0 0 0 0 0","0 0 0 0 0","0 0 0 0 0");
        ageTables.put(1, new AgeTable(block65, block60, block55, block50, block40));

        // Массив блоков возрастного риска для данных курящих мужчин
        block65 = new RiskBlock("13 15 17 19 22","9 10 12 13 16","6 7 8 9 11","4 5 5 6 7");
        block60 = new RiskBlock("8 9 10 11 13","5 6 7 8 9","3 4 5 5 6","2 3 3 4 4");
        block55 = new RiskBlock("4 5 5 6 7","3 3 4 4 5","2 2 2 3 3","1 1 2 2 2");
        block50 = new RiskBlock("2 2 3 3 4","1 2 2 2 3","1 1 1 1 2","1 1 1 1 1");
        block40 = new RiskBlock("0 0 0 1 1","0 0 0 0 0","0 0 0 0 0","0 0 0 0 0");
        ageTables.put(2, new AgeTable(block65, block60, block55, block50, block40));

        // Массив блоков возрастного риска для данных не курящих женщин
        block65 = new RiskBlock("14 16 19 22 26","9 11 13 15 16","6 8 9 11 13","4 5 6 7 9");
        block60 = new RiskBlock("9 11 13 15 18","6 7 9 10 12","4 5 6 7 9","3 3 4 5 6");
        block55 = new RiskBlock("6 7 8 10 12","4 5 6 7 8","3 3 4 5 6","2 2 3 3 4");
        block50 = new RiskBlock("4 4 5 6 7","2 3 3 4 5","2 2 2 3 3","1 1 2 2 2");
        block40 = new RiskBlock("1 1 1 2 2","1 1 1 1 1","0 1 1 1 1","0 0 1 1 1");
        ageTables.put(3, new AgeTable(block65, block60, block55, block50, block40));

        // Массив блоков возрастного риска для данных курящих женщин
        block65 = new RiskBlock("26 30 35 41 47","18 21 25 29 34","13 15 17 20 24","9 10 12 14 17");
        block60 = new RiskBlock("18 21 24 28 33","12 14 17 20 24","8 10 12 14 17","6 7 8 10 12");
        block55 = new RiskBlock("12 13 16 19 22","8 9 11 13 16","5 6 8 9 11","4 4 5 6 8");
        block50 = new RiskBlock("7 8 10 12 14","5 6 7 8 10","3 4 5 6 7","2 3 3 4 5");
        block40 = new RiskBlock("2 2 3 3 4","1 2 2 2 3","1 1 1 2 2","1 1 1 1 1");
        ageTables.put(4, new AgeTable(block65, block60, block55, block50, block40));

        // Массив блоков для возраста до 40 лет (некурящий, курящий)
        RiskBlock block35 = new RiskBlock("3 3 4 5 6","2 3 3 4 4","1 2 2 2 3","1 1 1 2 2");
        RiskBlock block30 = new RiskBlock("6 7 8 10 12","4 5 6 7 8","3 3 4 5 6","2 2 3 3 4");
        youngBlocks = new HashMap<Integer, RiskBlock>();
        youngBlocks.put(1, block35);
        youngBlocks.put(2, block30);

        // Age is computed once here, so every later calculation on this instance uses the age at
        // dateDisp.
        age = ExaminationUtils2.yearsBetween(person.getDateBirth(), dateDisp);
        sex = person.getSex();
    }

    /**
     * Reads the raw form values and delegates. The combo box's selected index is passed straight
     * through as the smoking code, so -1 (no selection) gives an empty result.
     */
    public final String calculateRisk(JTextField fSist, JTextField fChole, JComboBox cmbSmoke) {
        String stSist = fSist.getText().trim();
        String stChole = fChole.getText().trim();
        int smoke = cmbSmoke.getSelectedIndex();
        return calculateRisk(stSist, stChole, smoke);
    }

    public final String calculateRisk(String stSist, String stChole, int smoke) {
        // Both fields must be non-empty and the cholesterol text must pass SUtil.isDouble before
        // any parsing is done; otherwise the result is "".
        if (!stSist.isEmpty() && !stChole.isEmpty()
                && SUtil.isDouble(stChole)) {  // Если все нормально, то считаем
            float chole = Float.parseFloat(stChole);
            int pressure;
            try {
                // Pressure must be a whole number: text such as "140.5" fails here and returns "".
                pressure = Integer.parseInt(stSist);
            } catch (NumberFormatException e) {
                return "";
            }

            // -1 remains only when smoke is neither 0 nor 1, or when age is 40 or more and sex is
            // neither 0 nor 1; in both cases the result is "".
            int res = -1;
            if (smoke==0) {
                if (age<40)
                    res = youngBlocks.get(1).getPoints(pressure, chole);
                else if (sex == 1)
                    res = ageTables.get(1).getBlock(age).getPoints(pressure, chole);
                else if (sex == 0)
                    res = ageTables.get(3).getBlock(age).getPoints(pressure, chole);
            }
            else if (smoke==1) {
                if (age<40)
                    res = youngBlocks.get(2).getPoints(pressure, chole);
                else if (sex == 1)
                    res = ageTables.get(2).getBlock(age).getPoints(pressure, chole);
                else if (sex == 0)
                    res = ageTables.get(4).getBlock(age).getPoints(pressure, chole);
            }
            if (res==-1) return "";
            else return Integer.toString(res);
        }
        return "";
    }

    /**
     *  Возрастная таблица с соответствиями: возраст-сердечно-сосудистый блок
     */
    final class AgeTable {
        private Map<Integer, RiskBlock> blocksByAge;

        AgeTable(RiskBlock block65, RiskBlock block60, RiskBlock block55, RiskBlock block50, RiskBlock block40) {
            blocksByAge = new HashMap<Integer, RiskBlock>();
            blocksByAge.put(65, block65);
            blocksByAge.put(60, block60);
            blocksByAge.put(55, block55);
            blocksByAge.put(50, block50);
            blocksByAge.put(40, block40);
        }

        public final RiskBlock getBlock(Integer age) {
            int rAge = 0;
            // Bands: up to 44 uses block 40, 45 to 52 uses 50, 53 to 57 uses 55, 58 to 62 uses 60,
            // and 63 and over uses 65. Every int age falls into one band, so the lookup always
            // finds a block.
            if (age<=44)  rAge = 40;
            else if (age>=45 && age<=52) rAge=50;
            else if (age>=53 && age<=57) rAge=55;
            else if (age>=55 && age<=62) rAge=60;
            else if (age>=63)  rAge=65;

            return blocksByAge.get(rAge);
        }
    }

    /**
     *  Сердечно-сосудистый риск
     */
    final class RiskBlock {
        private Map<Integer, List<String>> valuesByPressure;

        RiskBlock(String data180, String data160, String data140, String data120) {
            valuesByPressure = new HashMap<Integer, List<String>>();
            List<String> strList180 = Arrays.asList(data180.split(" "));
            List<String> strList160 = Arrays.asList(data160.split(" "));
            List<String> strList140 = Arrays.asList(data140.split(" "));
            List<String> strList120 = Arrays.asList(data120.split(" "));

            valuesByPressure.put(180, strList180);
            valuesByPressure.put(160, strList160);
            valuesByPressure.put(140, strList140);
            valuesByPressure.put(120, strList120);
        }

        public final Integer getPoints(Integer pressure, float chole) {
            int rPressure = 0;
            // Bands: up to 129 uses row 120, 130 to 149 uses row 140, 150 to 169 uses row 160, and
            // 170 and over uses row 180.
            if (pressure<=129) rPressure = 120;
            else if (pressure>=130 && pressure<=149) rPressure = 140;
            else if (pressure>=150 && pressure<=169) rPressure = 160;
            else if (pressure>=170) rPressure = 180;

            // Math.round rounds halves up, and the clamp to 4..8 keeps rChole-4 a valid index 0 to
            // 4. Example: non-smoking sex 1, age 60, pressure 145, cholesterol 5.6 gives block 60,
            // row 140 "2 2 2 3 3", round(5.6)=6, index 2, so the result is 2 points.
            int rChole = Math.round(chole);
            if (rChole<4) rChole = 4;
            if (rChole>8) rChole = 8;

            // Points are stored as strings and parsed again on each lookup.
            return Integer.parseInt(valuesByPressure.get(rPressure).get(rChole-4));
        }
    }

}

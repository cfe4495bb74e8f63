/*
 * Empties the exam limitation lists of one fixed study for a hard-coded set of factor ids.
 * resetAllFactors walks the ids in list order, and clearStudyLimitations loads each factor through
 * ExaminationDao. Each matching FactorStudy is saved as soon as it is cleared, so earlier factors
 * stay cleared if a later one fails.
 */
package unnamed;

import examinations302.entities.Factor;
import examinations302.entities.FactorStudy;

import java.util.ArrayList;
import java.util.List;

/*
 * Очищает ограничения исследования "измерение внутриглазного давления"
 * у заданного списка факторов
 */

public final class FactorStudyResetter {
    
    private static void clearStudyLimitations(String factorId) {
        Factor f = ExaminationDao.findFactorByFactorId(factorId);
        for (FactorStudy fs: f.getStudies()) {
            // Matching is an exact, case-sensitive comparison of the study name.
            if (fs.getStudy().getStudy().equals("измерение внутриглазного давления")) {
                fs.getListExamLimitation().clear();
                ExaminationDao.saveOrUpdateEntity(fs);
            }
        }
    }
    
    /**
     * Очищает ограничения у каждого фактора из списка
     */
    
    public final void resetAllFactors() {
        List<String> factorIds = new ArrayList<>();
        factorIds.add("10");
        factorIds.add("12");
        factorIds.add("13");
        factorIds.add("14");
        factorIds.add("16");
        factorIds.add("17");
        factorIds.add("18.2");
        factorIds.add("18.1");
        for (String factorId: factorIds) {
            clearStudyLimitations(factorId);
        }
    }
}

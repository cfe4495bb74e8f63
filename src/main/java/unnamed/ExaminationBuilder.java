/*
 * Builds the specialist visits, studies and diseases an examination requires, and saves them back
 * to the examination. The constructor fills a missing age and then builds the lists. It draws on
 * the general factor with id "0" and on every factor linked to the examination. save() first
 * carries results from existing records with matching names into the new ones and deletes the old
 * records. It then stores the new records and reattaches them to the examination. Call save() once
 * per builder, because the merge steps read the examination's current lists before save() clears
 * them.
 */
package unnamed;

import examinations302.entities.Diagnosis;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationDisease;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.FactorDisease;
import examinations302.entities.FactorSpec;
import examinations302.entities.FactorStudy;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ExaminationBuilder {

    /**
     * The examination being built; its own lists are replaced by save().
     */
    private final Examination examination;
    /**
     * Specialist visits built by buildLists, not yet saved.
     */
    private final List<PersonSpec> specs = new ArrayList<>();
    private final List<PersonStudy> studies = new ArrayList<>();
    /**
     * Required diseases with unique names, collected from all linked factors.
     */
    private final List<ExaminationDisease> diseases = new ArrayList<>();

    public ExaminationBuilder(Examination exam) {
        examination = exam;
        // A missing age is computed before buildLists runs.
        if (examination.getAge() == null) {
            System.out.println("exam.getAge() == null !!");
            examination.setAge(ExaminationUtils2.getExamineeAge(examination));
        }
        buildLists();
    }

    public void save() {
        // The merge reads the old records from the examination's lists, so it must run before the
        // clears below.
        mergeSpecs();
        mergeStudies();

        // The old rows were already deleted by the merges, so only the in-memory collections are
        // emptied here.
        examination.getListPersonSpec().clear();
        examination.getListPersonStudy().clear();
        examination.getDiseases().clear();

        for (PersonSpec spec : specs) {
            spec.setExamination(examination);
            ExaminationDao.saveOrUpdateEntity(spec);
            examination.getListPersonSpec().add(spec);
        }
        for (PersonStudy study : studies) {
            study.setExamination(examination);
            ExaminationDao.saveOrUpdateEntity(study);
            examination.getListPersonStudy().add(study);
        }
        for (ExaminationDisease disease : diseases) {
            disease.setExamination(examination);
            ExaminationDao.saveOrUpdateEntity(disease);
            examination.getDiseases().add(disease);
        }
    }

    /**
     * Each new visit is matched to old visits by equal spec name, in a nested scan. A match copies
     * the old result date and result type, saves the new visit, and gives it fresh copies of the
     * old diagnoses. Afterwards every old visit and its diagnoses are deleted, whether matched or
     * not. If two old visits share a name, the new one gets both sets of diagnoses and the later
     * one's date.
     */
    private void mergeSpecs() {
        List<PersonSpec> oldListPersonSpec = examination.getListPersonSpec();
        for (PersonSpec newPersonSpec : specs) {
            for (PersonSpec oldPersonSpec : oldListPersonSpec) {
                // The spec name of each new visit must not be null, or equals throws
                // NullPointerException.
                if (newPersonSpec.getSpecName().equals(oldPersonSpec.getSpecName())) {
                    newPersonSpec.setDateResult(oldPersonSpec.getDateResult());
                    newPersonSpec.setResultType(oldPersonSpec.getResultType());
                    newPersonSpec.setExamination(examination);
                    ExaminationDao.saveOrUpdateEntity(newPersonSpec);

                    // The diagnoses are copied rather than moved, because the originals are
                    // deleted together with their old visit below.
                    for (Diagnosis diagnosis : oldPersonSpec.getListDiagnosis()) {
                        Diagnosis newDiagnosis = new Diagnosis();
                        newDiagnosis.setDiagnosis(diagnosis.getDiagnosis());
                        newDiagnosis.setFirstIdent(diagnosis.getFirstIdent());
                        newDiagnosis.setPersonSpec(newPersonSpec);
                        ExaminationDao.saveOrUpdateEntity(newDiagnosis);
                        newPersonSpec.getListDiagnosis().add(newDiagnosis);
                    }
                }
            }
        }
        // теперь, когда мы прогнали дату из старых анализов в новые, старые нужно удалить
        for (PersonSpec oldPersonSpec : oldListPersonSpec) {
            for (Diagnosis diagnosis : oldPersonSpec.getListDiagnosis()) {
                ExaminationDao.deleteEntity(diagnosis);
            }
            ExaminationDao.deleteEntity(oldPersonSpec);
        }
    }

    /**
     * Same name matching as for visits, but four result fields are copied and nothing is saved
     * here. save() persists the new studies afterwards.
     */
    private void mergeStudies() {
        for (PersonStudy newPersonStudy : studies) {
            for (PersonStudy personStudy : examination.getListPersonStudy()) {
                if (newPersonStudy.getStudyName().equals(personStudy.getStudyName())) {
                    newPersonStudy.setDateResult(personStudy.getDateResult());
                    newPersonStudy.setResultType(personStudy.getResultType());
                    newPersonStudy.setResultValue(personStudy.getResultValue());
                    newPersonStudy.setResultValuePanel(personStudy.getResultValuePanel());
                }

            }
        }
        // теперь, когда мы прогнали результаты из старых анализов в новые, старые нужно удалить
        for (PersonStudy personStudy : examination.getListPersonStudy()) {
            ExaminationDao.deleteEntity(personStudy);
        }
    }

    /**
     * One builder collects specialists and a separate one collects studies. The general factor "0"
     * goes first, followed by each linked factor. Each collected specialist entry becomes one
     * PersonSpec, then two study-pair rules are applied.
     */
    private void buildLists() {
        PersonStudyBuilder specSet = new PersonStudyBuilder(examination);
        PersonStudyBuilder studySet = new PersonStudyBuilder(examination);

        Factor generalFactor = ExaminationDao.findFactorByFactorId("0");
        collectFactor(generalFactor, specSet, studySet);

        // при заполнении списка обязательных к обследованию диагнозов не имеет значения в каком порядке значатся заболевания
        for (ExaminationFactor examinationFactor : examination.getFactors()) {
            // Links without a factor are skipped entirely, including their diseases.
            if (examinationFactor.getFactor() != null) {
                collectFactor(examinationFactor.getFactor(), specSet, studySet);

                // диагнозы
                for (FactorDisease factorDisease : examinationFactor.getFactor().getListFactorDiasese()) {
                    String compareDis = factorDisease.getDisease().getDisease();
                    boolean haveDis = false;
                    // A disease counts as present if any collected entry has an equal name. For
                    // example, two factors that both list the same disease add it only once.
                    for (ExaminationDisease ed : diseases) {
                        if (ed.getDisease().equals(compareDis)) {
                            haveDis = true;
                        }
                    }
                    if (!haveDis) {
                        ExaminationDisease examinationDisease = new ExaminationDisease();
                        examinationDisease.setDisease(compareDis);
                        diseases.add(examinationDisease);
                    }
                }
            }
        }
        // строим массив PersonSpec
        List<PersonSpec> personSpecs = new ArrayList<>();
        for (String key : specSet.wrappers.keySet()) {
            FactorWrapper item = specSet.wrappers.get(key);
            PersonSpec spec = new PersonSpec();
            spec.setSpecName(item.describe());
            // The cast relies on specSet holding only FactorSpec entries, which collectFactor
            // guarantees.
            FactorSpec factorSpec = (FactorSpec) item.medicalExam;
            spec.setSpecialist(factorSpec.getSpecialist());
            if (factorSpec.getSpecialist().getLocation() != null) {
                spec.setLocationName(factorSpec.getSpecialist().getLocation().getLocationName());
                spec.setLocationPlace(factorSpec.getSpecialist().getLocation().getLocationPlace());
            }
            spec.setOptional(item.optional);
            // Payment is left out only when defaultInclude is explicitly false; null counts as
            // included.
            if (spec.getSpecialist().getDefaultInclude() != null && !spec.getSpecialist().getDefaultInclude()) {
                spec.setIncludePayment(Boolean.FALSE);
            } else {
                spec.setIncludePayment(Boolean.TRUE);
            }
            spec.setCost(spec.getSpecialist().getCost());
            if (item.optional) {
                // Only optional visits get an alternative, filtered from the letters collected for
                // the specialist's spec.
                spec.setAltExam(PersonStudyBuilder.filterLetters(specSet.letters, spec.getSpecialist().getSpec()));
            }
            personSpecs.add(spec);
        }
        specs.addAll(personSpecs);
        studies.addAll(studySet.buildPersonStudies());
        // пока тут делаем руками, дальше подумать
        removeStudyIfHasOther("рефрактометрия (или скиаскопия)", "рефрактометрия");
        removeStudyIfHasOther("общий анализ крови", "тромбоциты крови");

    }

    /**
     * Adds all specialists and studies of one factor to their builders; merging duplicates is left
     * to the builders.
     */
    private static void collectFactor(Factor factor, PersonStudyBuilder specSet, PersonStudyBuilder studySet) {
        for (FactorSpec fSpec : factor.getSpecialists()) {
            specSet.addSpecialistFactor(fSpec);
        }

        for (FactorStudy fStudy : factor.getStudies()) {
            studySet.addStudyFactor(fStudy);
        }
    }

    /**
     * Names are trimmed before comparing. Every study matching studyForDelete is removed, through
     * the iterator to avoid ConcurrentModificationException.
     */
    private void removeStudyIfHasOther(String studyIsHas, String studyForDelete) {
        boolean hasStudy = false;
        for (PersonStudy st : studies) {
            String compare = st.getStudyName().trim();
            if (compare.equals(studyIsHas)) {
                hasStudy = true;
            }
        }
        if (hasStudy) {
            Iterator<PersonStudy> itr = studies.iterator();
            while (itr.hasNext()) {
                String studyName = itr.next().getStudyName().trim();
                if (studyName.equals(studyForDelete)) {
                    itr.remove();
                }
            }
        }
    }

}

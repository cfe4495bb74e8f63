/*
 * Static helpers that select, count and sort examinations and examination registers, mostly to
 * produce report figures. The register helpers walk a company's registers and skip deleted ones,
 * treating a null deleted flag as not deleted and a null periodic flag as non-periodic. The count
 * methods share the nested CriteriaFilter, which narrows the list by an integer criterion code
 * before a second test is applied. Each filter builds a new list instead of changing its input,
 * and some sort the result with the nested comparators.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.RegisterExaminations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExaminationUtils {
    /**
     * Example: registers flagged (periodic true), (periodic true, deleted true) and (periodic
     * null) give a count of 1.
     */
    public static int countPeriodicRegisters(Company company) {
        int result = 0;
        for (RegisterExaminations register : company.getRegistersExaminations()) {
            if (register.getDeleted() != null && register.getDeleted())
                continue;
            if (register.getPeriodic() == null || !register.getPeriodic())
                continue;
            result = result + 1;
        }
        return result;
    }

    /**
     * Returns the first such register in the company's collection order, or null if there is none.
     */
    public static RegisterExaminations findPeriodicRegister(Company company) {
        for (RegisterExaminations register : company.getRegistersExaminations()) {
            if (register.getDeleted() != null && register.getDeleted())
                continue;
            if (register.getPeriodic() == null || !register.getPeriodic())
                continue;
            return register;
        }
        return null;
    }

    /**
     * Counterpart of the periodic count: a periodic flag of false or null counts here, and deleted
     * registers still do not.
     */
    public static int countNonPeriodicRegisters(Company company) {
        int result = 0;
        for (RegisterExaminations register : company.getRegistersExaminations()) {
            if (register.getDeleted() != null && register.getDeleted())
                continue;
            if (register.getPeriodic() != null && register.getPeriodic())
                continue;
            result = result + 1;
        }
        return result;
    }

    /**
     * Returns the first non-deleted register whose periodic flag is false or null, in collection
     * order, or null if there is none.
     */
    public static RegisterExaminations findNonPeriodicRegister(Company company) {
        for (RegisterExaminations register : company.getRegistersExaminations()) {
            if (register.getDeleted() != null && register.getDeleted())
                continue;
            if (register.getPeriodic() != null && register.getPeriodic())
                continue;
            return register;
        }
        return null;
    }

    public static List<Examination> filterByProfessionAndSubdivision(List<Examination> listExam, String subdivision, String profession) {
        List<Examination> nListExam = new ArrayList<Examination>();
        for (Examination exam: listExam) {
            // Exams with a null subdivision or profession are skipped; both strings must match
            // exactly, letter case included.
            if ((exam.getSubdivision() != null) && (exam.getProfession() != null)) {
                if ((exam.getProfession().equals(profession)) &&
                        (exam.getSubdivision().equals(subdivision)))
                    nListExam.add(exam);
            }
        }
        // Every kept exam has the same subdivision, so the comparator returns 0 for every pair and
        // the stable sort leaves the input order unchanged.
        Collections.sort(nListExam, new SubdivisionComparator());
        return nListExam;
    }

    public static List<Examination> filterNotIssued(List<Examination> listExam) {
        List<Examination> nListExam = new ArrayList<Examination>();
        for (Examination exam: listExam) {
            // Not issued means a number is assigned but no give date is recorded.
            if ((exam.getNumberSt() != null) && (exam.getDateGive() == null))
                nListExam.add(exam);
        }
        return nListExam;
    }

    public static List<Examination> filterNonPassage(List<Examination> listExam) {
        List<Examination> nListExam = new ArrayList<Examination>();
        for (Examination exam: listExam) {
            // Non-passage means there is no number and a non-passage value is set.
            if ((exam.getNumberSt() == null) && (exam.getNonPassage() != null))
                nListExam.add(exam);
        }
        return nListExam;
    }

    public static List<Examination> filterByExamResult(List<Examination> listExam, int examResult) {
        List<Examination> nListExam = new ArrayList<Examination>();
        for (Examination exam: listExam) {
            // getExamResult() must be non-null; the int argument is boxed and compared with
            // Integer.equals.
            if (exam.getExamResult().equals(examResult))
                nListExam.add(exam);
        }
        return nListExam;
    }

    public static List<Examination> filterByRecommendation(List<Examination> listExam, int indexRecomend) {
        List<Examination> nListExam = new ArrayList<Examination>();
        for (Examination exam: listExam) {
            // resultRecomend is read as a string of flag characters, and the exam matches when the
            // character at indexRecomend is '1'. For example, "0100" matches with index 1 but not
            // with index 2. The index must be below the string's length, or substring throws.
            if ((exam.getResultRecomend() != null) && (exam.getResultRecomend().substring(indexRecomend, indexRecomend+1).equals("1")))
                nListExam.add(exam);
        }
        return nListExam;
    }

    public static Integer countByHealthGroup(List<Examination> listExam, int group) {
        int result = 0;
        for (Examination exam: listExam) {
            // getHelthGroup() must be non-null; the int count is boxed into the Integer result.
            if (exam.getHelthGroup().equals(group))
                result += 1;
        }
        return result;
    }

    public static Integer countByCriteriaRecommendation(List<Examination> listExam, int criteria, int indexRecomend) {
        int result = 0;
        // Each criteria count builds a new filter and applies it first, so the second test sees
        // only exams that match the criterion.
        CriteriaFilter crit = new CriteriaFilter(criteria);
        for (Examination exam: listExam) {
            if (!crit.matches(exam))
                continue;
            if ((exam.getResultRecomend() != null) && (exam.getResultRecomend().substring(indexRecomend, indexRecomend+1).equals("1")))
                result += 1;
        }
        return result;
    }

    public static Integer countByCriteriaResult(List<Examination> listExam, int criteria, int examResult) {
        int result = 0;
        CriteriaFilter crit = new CriteriaFilter(criteria);
        for (Examination exam: listExam) {
            if (!crit.matches(exam))
                continue;
            if (exam.getExamResult().equals(examResult))
                result += 1;
        }
        return result;
    }

    public static Integer countByCriteriaIssued(List<Examination> listExam, int criteria) {
        int result = 0;
        CriteriaFilter crit = new CriteriaFilter(criteria);
        for (Examination exam: listExam) {
            if (!crit.matches(exam))
                continue;
            if (exam.getDateGive() != null)
                result += 1;
        }
        return result;
    }

    public static Integer countByCriteriaComplete(List<Examination> listExam, int criteria) {
        int result = 0;
        CriteriaFilter crit = new CriteriaFilter(criteria);
        for (Examination exam: listExam) {
            if (!crit.matches(exam))
                continue;
            // An exam counts as complete in three cases. It was issued; or it is not issued and
            // nonComplete is set to a value other than 3 or 5; or it has no number and nonPassage
            // is set to a value other than 3 or 5. Example: no give date with nonComplete 2
            // counts, while nonComplete 5 with nonPassage null does not.
            if (
                    (exam.getDateGive() != null) ||
                    ((exam.getDateGive() == null) &&
                    (exam.getNonComplete() != null) &&
                            (exam.getNonComplete() != 3) &&
                            (exam.getNonComplete() != 5))
                    ||
                    ((exam.getNumberSt() == null) &&
                    (exam.getNonPassage() != null) &&
                            (exam.getNonPassage() != 3) &&
                            (exam.getNonPassage() != 5))
                )
                result += 1;
        }
        return result;
    }

    public static Integer countByCriteriaNotIssued(List<Examination> listExam, int criteria) {
        int result = 0;
        CriteriaFilter crit = new CriteriaFilter(criteria);
        for (Examination exam: listExam) {
            if (!crit.matches(exam))
                continue;
            if ((exam.getNumberSt() != null) && (exam.getDateGive() == null))
                result += 1;
        }
        return result;
    }

    public static Integer countNonPassageCause(List<Examination> listExam, int cause) {
        int result = 0;
        for (Examination exam: listExam) {
            // Exams with a number are skipped, so only those without one are checked against the
            // cause; no criteria filter is applied here.
            if (exam.getNumberSt() != null)
                continue;
            if ((exam.getNonPassage() != null) && (exam.getNonPassage().equals(cause)))
                result += 1;
        }
        return result;
    }

    public static Integer countByCriteriaNonPassage(List<Examination> listExam, int criteria) {
        int result = 0;
        CriteriaFilter crit = new CriteriaFilter(criteria);
        for (Examination exam: listExam) {
            if (!crit.matches(exam))
                continue;
            if ((exam.getNumberSt() == null) && (exam.getNonPassage() != null))
                result += 1;
        }
        return result;
    }

    /**
     * Counts exams that pass the criterion alone; with a code not handled by CriteriaFilter, every
     * exam passes and the result is the list size.
     */
    public static Integer countCriteriaMatches(List<Examination> listExam, int criteria) {
        int result = 0;
        CriteriaFilter crit = new CriteriaFilter(criteria);
        for (Examination exam: listExam) {
            if (crit.matches(exam))
               result += 1;
        }
        return result;
    }

    /**
     * Applies the same test as countCriteriaMatches, so both return the same number for the same
     * input.
     */
    public static Integer countCriteriaMatchesAgain(List<Examination> listExam, int criteria) {
        int result = 0;
        CriteriaFilter crit = new CriteriaFilter(criteria);
        for (Examination exam: listExam) {
            if (crit.matches(exam))
               result += 1;
        }
        return result;
    }

    /**
     * Holds one criterion code fixed at construction; matches tests exams against it.
     */
    final static class CriteriaFilter {
        private int criterion;

        CriteriaFilter(int crit) {
            this.criterion = crit;
        }

        public final boolean matches(Examination exam) {
            // Codes 13 and 23 compare the person's sex with the FEMALE and MALE values of
            // ExaminationUtils2. Code 15 matches a known age below 18, code 17 a
            // persistent-disability flag of true, code 19 a register whose periodic flag is true
            // or null, and code 21 one whose flag is false. Any other code, 0 included, matches
            // every exam.
            switch (this.criterion) {
                case 13:
                    return exam.getPerson().getSex().equals(ExaminationUtils2.FEMALE.intValue);
                case 15:
                    // A null age does not match; an age of 17 matches and 18 does not.
                    if (((exam.getAge() != null) && (exam.getAge() < 18)))
                        return true;
                    else
                        return false;
                case 17:
                    if ((exam.getPersistentDisability() != null) && (exam.getPersistentDisability()))
                        return true;
                    else
                        return false;
                case 19:
                    // Here a null periodic flag counts as periodic, while the register helpers
                    // above count it as non-periodic.
                    if ((exam.getRegisterExaminations().getPeriodic() == null) || (exam.getRegisterExaminations().getPeriodic()))
                        return true;
                    else
                        return false;
                case 21:
                    if ((exam.getRegisterExaminations().getPeriodic() != null) && (!exam.getRegisterExaminations().getPeriodic()))
                        return true;
                    else
                        return false;
                case 23:
                    return exam.getPerson().getSex().equals(ExaminationUtils2.MALE.intValue);
                default:
                    return true;
            }
        }
    }

    public static List<ProfessionFactors> collectProfessionFactors(List<Examination> listExam, String subdivision) {
        List<ProfessionFactors> nSetExam = new ArrayList<ProfessionFactors>();
        for (Examination exam: listExam) {
            // An exam needs a non-null profession and exactly the given subdivision.
            if ((exam.getSubdivision() != null) && (exam.getSubdivision().equals(subdivision)) && (exam.getProfession() != null)) {
                ProfessionFactors pf = new ProfessionFactors(exam.getProfession(), ExaminationUtils2.getFactorsList(exam));
                // contains relies on ProfessionFactors.equals, which compares profession only. So
                // the first exam seen for each profession sets that entry's factors text, and
                // later exams of the same profession are not added even if their factors differ.
                if (!nSetExam.contains(pf)) {
                    nSetExam.add(new ProfessionFactors(exam.getProfession(), ExaminationUtils2.getFactorsList(exam)));
                }
            }
        }
        return nSetExam;
    }

    /**
     * Pairs a profession with its factor-list text; two instances are equal when their professions
     * are equal.
     */
    public final static class ProfessionFactors {
        public final String profession;
        public final String factors;

        public ProfessionFactors(String professionName, String factorsText) {
            this.profession = professionName;
            this.factors = factorsText;
        }

        @Override
        public final boolean equals(Object obj) {
            // The argument is cast without a type check, so it must be a non-null
            // ProfessionFactors.
            ProfessionFactors pf = (ProfessionFactors) obj;
            if (pf.profession.equals(this.profession))
                return true;
            else
                return false;
        }
    }

    /**
     * Orders exams by subdivision with String.compareTo, which is case-sensitive; both
     * subdivisions must be non-null.
     */
    final static class SubdivisionComparator implements java.util.Comparator {
        @Override
        public final int compare(Object examination1, Object examination2) {
            Examination exam1 = (Examination) examination1;
            Examination exam2 = (Examination) examination2;
            return exam1.getSubdivision().compareTo(exam2.getSubdivision());
        }
    }

    public static List<Examination> filterIssuedExams(RegisterExaminations reg) {
        List<Examination> nListExam = new ArrayList<>();
        Examination exam;
        // The register's collection is raw, so each element is cast to Examination.
        for (Object examO: reg.getExaminations()) {
            exam = (Examination)examO;
            if ((exam.getDeleted() != null) && (exam.getDeleted()))
                continue;
            // Issued means a give date is present; deleted exams are skipped first, and a null
            // deleted flag counts as not deleted.
            if (exam.getDateGive() != null) {
                nListExam.add(exam);
            }
        }
        return nListExam;
    }

    public static List<Examination> filterNonDeletedExams(RegisterExaminations reg) {
        List<Examination> nListExam = new ArrayList<>();
        Examination exam;
        for (Object examO: reg.getExaminations()) {
            exam = (Examination)examO;
            if ((exam.getDeleted() != null) && (exam.getDeleted()))
                continue;
            nListExam.add(exam);
        }
        return nListExam;
    }

    /**
     * Selects the same exams as filterIssuedExams, then orders them by surname ignoring case, so
     * "abc" and "ABC" compare equal and keep their relative order.
     */
    public static List<Examination> issuedExamsSortedBySurname(RegisterExaminations reg) {
        List<Examination> nListExam = new ArrayList<>();
        Examination exam;
        for (Object examO: reg.getExaminations()) {
            exam = (Examination)examO;
            if ((exam.getDeleted() != null) && (exam.getDeleted()))
                continue;
            if (exam.getDateGive() != null) {
                nListExam.add(exam);
            }
        }
        Collections.sort(nListExam, new SurnameComparator());
        return nListExam;
    }

    final static class SurnameComparator implements java.util.Comparator {
        @Override
        public final int compare(Object examination1, Object examination2) {
            Examination exam1 = (Examination) examination1;
            Examination exam2 = (Examination) examination2;
            // Both persons and both surnames must be non-null.
            return exam1.getPerson().getSurname().compareToIgnoreCase(exam2.getPerson().getSurname());
        }
    }

    // По дате выдачи; дата выдачи должна быть у обоих медосмотров
    final static class DateGiveComparator implements java.util.Comparator<Examination> {
        @Override
        public final int compare(Examination exam1, Examination exam2) {
            return exam1.getDateGive().compareTo(exam2.getDateGive());
        }
    }

    // коды U07.0 - U07.2 с наименованиями
    public static void addMkbCodes() {
        // Each call passes a fixed id, code and name, in that order, to
        // ExaminationDao.saveDiagnosis.
        ExaminationDao.saveDiagnosis(131073, "U07.0", "Расстройство, связанное с вейпингом");
        ExaminationDao.saveDiagnosis(131074, "U07.1", "COVID-19, вирус идентифицирован");
        ExaminationDao.saveDiagnosis(131075, "U07.2", "COVID-19, вирус не идентифицирован");
    }
}

package unnamed;

import examinations302.entities.Examination;
import examinations302.register.setStudies.LimiterHandler;

public class ExamLimiter {
        public int examCode;
        public String limitName;
        public int typeAction;
        public PrioritizedText truePart;
        public PrioritizedText falsePart;

        /**
         * 4 means not yet evaluated. evaluate sets 1 (excluded), 2 (use truePart) or 3 (use
         * falsePart). Any typeAction other than NOT_SHOW_EXAM, ALWAYS_SHOW_TEXT or
         * NOT_SHOW_EXAM_AND_ALT_TEXT leaves it at 4.
         */
        int state = 4;

        /**
         * Конструктор для ограничения с двумя дополнительными текстами
         * @param examCode
         * @param limitName
         * @param typeAction
         * @param truePart
         * @param falsePart 
         */
        public ExamLimiter(int examCode, String limitName, 
                int typeAction, 
                PrioritizedText truePart, 
                PrioritizedText falsePart) {
            this.examCode = examCode;
            this.limitName = limitName;
            this.typeAction = typeAction;
            this.truePart = truePart;
            this.falsePart = falsePart;
        }

        /**
         * Конструктор для ограничения с одним дополнительным текстом
         * @param examCode
         * @param limitName
         * @param typeAction
         * @param truePart 
         */
        public ExamLimiter(int examCode, String limitName, 
                int typeAction, 
                PrioritizedText truePart) {
            this.examCode = examCode;
            this.limitName = limitName;
            // Always an ALWAYS_SHOW_TEXT limiter: truePart is reported whatever the limits say.
            this.typeAction = LimiterHandler.ALWAYS_SHOW_TEXT;
            this.truePart = truePart;
            this.falsePart = null;
        }

        /**
         * Конструктор для ограничения без дополнительного текста
         * @param examCode
         * @param limitName
         * @param typeAction 
         */
        public ExamLimiter(int examCode, String limitName, 
                int typeAction) {
            this.examCode = examCode;
            this.limitName = limitName;
            // Always a NOT_SHOW_EXAM limiter. It either excludes the exam or yields falsePart, which is
            // null here, so it never gives a text.
            this.typeAction = LimiterHandler.NOT_SHOW_EXAM;
            this.truePart = null;
            this.falsePart = null;
        }

        /**
         * Получение результирующего текста в зависимости от результата проверки 
         * @return 
         */
        public final PrioritizedText getResult() {
            // Null both before evaluate and for an excluded exam.
            if (state == 4) return null;
            if (state == 1) return null;
            if (state == 3) return falsePart;
            if (state == 2) return truePart;
            return null;
        }

        /**
         * Включать ли осмотр для этого набора условий
         * @param exam
         */
        public final void evaluate(Examination exam) {
            // Age is computed once and stored on the examination, so later limiters reuse it.
            if (exam.getAge() == null) exam.setAge(ExaminationUtils2.getExamineeAge(exam));
            int sex = exam.getPerson().getSex();
            int age = exam.getAge();
            int typeDirection = exam.getTypeDirection();
            boolean limited = false;

            if (examCode == LimiterHandler.ONLY_MALE && sex == 1) limited = true;
            if (examCode == LimiterHandler.ONLY_FEMALE && sex == 0) limited = true;

            if (typeDirection == ExaminationUtils2.PERIODIC.intValue
                    && (examCode == LimiterHandler.ONLY_PRELIMINARY_EXAM 
                    || examCode == LimiterHandler.PRELIMINARY_EXAM_OR_INDICATIONS 
                    || examCode == LimiterHandler.PRELIMINARY_EXAM_OR_EPIDINDICATIONS 
                    || examCode == LimiterHandler.PRELIMINARY_EXAM_AND_40_M_DEPTH 
                    || examCode == LimiterHandler.PRELIMINARY_EXAM_AND_BREATHING_MIXTURE)) limited = true;

            if (examCode == LimiterHandler.AGE_40_AND_OVER && age < 40) {
                limited = true;
            }

            if (examCode == LimiterHandler.ONLY_18_40) {
                // Ages 18 to 40 inclusive pass.
                if (age < 18 || age > 40) {
                    limited = true;
                }
            }

            // The setting decides whether a 40-year-old gets exam ONLY_OVER_40. With TRUE, age 40 is not
            // limited; otherwise it is. A missing setting counts as FALSE.
            if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("INCLUDE_40_IF_OVER_40", "FALSE"))) {
                if (examCode == LimiterHandler.ONLY_OVER_40 && age < 40) {
                    limited = true;
                }
            } else {
                if (examCode == LimiterHandler.ONLY_OVER_40 && age <= 40) {
                    limited = true;
                }
            }

            if (examCode == LimiterHandler.ONLY_18_AND_OVER) {
                if (age < 18) {
                    limited = true;
                }
            }
            if (examCode == LimiterHandler.UNDER_40_ONCE_EVERY_2_YEARS) {
                if (age >= 40) {
                    limited = true;
                }
            }
            
            boolean hasLimit = limited;

            // Only NOT_SHOW_EXAM can exclude (state 1). FactorWrapper drops the whole record on that
            // state.
            if (typeAction == LimiterHandler.NOT_SHOW_EXAM) {
                if (hasLimit)
                    state = 1;
                else
                    state = 3;
            }
            if (typeAction == LimiterHandler.NOT_SHOW_EXAM_AND_ALT_TEXT) {
                if (hasLimit)
                    state = 3; 
                else
                    state = 2; // Если нет ограничений 
            }
            // ALWAYS_SHOW_TEXT ignores the computed limits.
            if (typeAction == LimiterHandler.ALWAYS_SHOW_TEXT) {// примечание добавляется
                state = 2; 
            }
        }

    }

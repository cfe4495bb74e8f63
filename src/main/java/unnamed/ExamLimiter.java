package unnamed;

import examinations302.entities.Examination;

public class ExamLimiter {
        public int examCode;
        public String limitName;
        public int typeAction;
        public PrioritizedText truePart;
        public PrioritizedText falsePart;

        /**
         * 4 means not yet evaluated. evaluate sets 1 (excluded), 2 (use truePart) or 3 (use
         * falsePart). Any typeAction other than 10001, 10002 or 10003 leaves it at 4.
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
            // Always a 10002 limiter: truePart is reported whatever the limits say.
            this.typeAction = 10002;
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
            // Always a 10001 limiter. It either excludes the exam or yields falsePart, which is
            // null here, so it never gives a text.
            this.typeAction = 10001;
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

            if (examCode == 111 && sex == 1) limited = true;
            if (examCode == 125 && sex == 0) limited = true;

            if (typeDirection == ExaminationUtils2.PERIODIC.intValue
                    && (examCode == 157 
                    || examCode == 281 
                    || examCode == 305 
                    || examCode == 308 
                    || examCode == 322)) limited = true;

            if (examCode == 135 && age < 40) {
                limited = true;
            }

            if (examCode == 178) {
                // Ages 18 to 40 inclusive pass.
                if (age < 18 || age > 40) {
                    limited = true;
                }
            }

            // The setting decides whether a 40-year-old gets exam 187. With TRUE, age 40 is not
            // limited; otherwise it is. A missing setting counts as FALSE.
            if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("INCLUDE_40_IF_OVER_40", "FALSE"))) {
                if (examCode == 187 && age < 40) {
                    limited = true;
                }
            } else {
                if (examCode == 187 && age <= 40) {
                    limited = true;
                }
            }

            if (examCode == 198) {
                if (age < 18) {
                    limited = true;
                }
            }
            if (examCode == 299) {
                if (age >= 40) {
                    limited = true;
                }
            }
            
            boolean hasLimit = limited;

            // Only 10001 can exclude (state 1). FactorWrapper drops the whole record on that
            // state.
            if (typeAction == 10001) {
                if (hasLimit)
                    state = 1;
                else
                    state = 3;
            }
            if (typeAction == 10003) {
                if (hasLimit)
                    state = 3; 
                else
                    state = 2; // Если нет ограничений 
            }
            // 10002 ignores the computed limits.
            if (typeAction == 10002) {// примечание добавляется
                state = 2; 
            }
        }

    }

package unnamed;

/**
 * Класс констант для указания уровней доступа пользователей к различным режимам
 */
public final class UserRole {
    
    // Роли пользователя
    public static final Integer ADMIN = 100; 
    public static final Integer CHAIRMAN = 105; // Председатель ВК
    public static final Integer SPECIALIST = 111; 
    public static final Integer OPERATOR = 115; 
    public static final Integer READER = 120; 
    public static final Integer ECONOMIST = 125; // Экономист
    
    /** Функция возвращает соответствующее роли имя */
    public static String getRoleName(Integer arg) {
        // Values are compared with equals, because == on Integer compares references. A null
        // argument throws NullPointerException; an unknown code returns null.
        if (arg.equals(ADMIN)) {
            return "Администратор программы";
        } else if (arg.equals(CHAIRMAN)) {
            return "Председатель ВК";
        } else if (arg.equals(SPECIALIST)) {
            return "Специалист";
        } else if (arg.equals(OPERATOR)) {
            return "Оператор";
        } else if (arg.equals(READER)) {
            return "Для чтения";
        } else if (arg.equals(ECONOMIST)) {
            return "Экономист";
        }
        return null;
    }
    
    /** Функция возвращает индекс указанной роли в списке ролей */
    public static int getRoleIndex(Integer arg) {
        // Indices 0 to 5 follow the declaration order and must stay in step with getLevelByIndex.
        if (arg.equals(ADMIN)) {
            return 0;
        } else if (arg.equals(CHAIRMAN)) {
            return 1;
        } else if (arg.equals(SPECIALIST)) {
            return 2;
        } else if (arg.equals(OPERATOR)) {
            return 3;
        } else if (arg.equals(READER)) {
            return 4;
        } else if (arg.equals(ECONOMIST)) {
            return 5;
        }
        return -1;
    }
    
    /** Функция возвращает константу уровня доступа, которая соответствует
     * выбранной роли.
     * @param arg индекс выбранной роли
     */
    public static int getLevelByIndex(int arg) {
        // Inverse of getRoleIndex; an unknown index returns -1, the same marker getRoleIndex uses.
        switch (arg) {
            case 0: return ADMIN;
            case 1: return CHAIRMAN;
            case 2: return SPECIALIST;
            case 3: return OPERATOR;
            case 4: return READER;
            case 5: return ECONOMIST;
        }
        return -1;
    }
}

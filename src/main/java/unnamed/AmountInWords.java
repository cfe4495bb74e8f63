/*
 * Turns an amount string into Russian words for the rubles, followed by the kopecks as two digits.
 * The constructor splits the string once into rubles and kopecks. toWords then walks the thousand
 * groups from миллиард down, spelling each non-zero triad with triadWords and choosing the noun
 * form with chooseForm, and finally appends the ruble triad and the kopecks. Only the тысяча group
 * passes the feminine flag to triadWords. The digit tables are indexed by digit, so their index 0
 * holds "" where nothing is spoken.
 */
package unnamed;

/**
 * Сумма прописью для счетов. The amount comes as Float.toString cut to at most two decimals:
 * "1234.56", "1500.0", or "1234.5" for 50 kopecks. Rubles are written in words, kopecks as two
 * digits, e.g. "одна тысяча двести тридцать четыре рубля 56 копеек". Callers capitalise the first
 * letter themselves.
 */
public final class AmountInWords {

    private static final String[] UNITS = {"", "один", "два", "три", "четыре", "пять", "шесть", "семь", "восемь", "девять"};
    private static final String[] UNITS_FEMININE = {"", "одна", "две", "три", "четыре", "пять", "шесть", "семь", "восемь", "девять"};
    private static final String[] TEENS = {"десять", "одиннадцать", "двенадцать", "тринадцать", "четырнадцать",
        "пятнадцать", "шестнадцать", "семнадцать", "восемнадцать", "девятнадцать"};
    private static final String[] TENS = {"", "", "двадцать", "тридцать", "сорок", "пятьдесят", "шестьдесят",
        "семьдесят", "восемьдесят", "девяносто"};
    private static final String[] HUNDREDS = {"", "сто", "двести", "триста", "четыреста", "пятьсот", "шестьсот",
        "семьсот", "восемьсот", "девятьсот"};
    // Forms for 1, for 2-4 and for 5-20; index = power of a thousand. Only тысяча is feminine.
    private static final String[][] GROUPS = {
        {"рубль", "рубля", "рублей"},
        {"тысяча", "тысячи", "тысяч"},
        {"миллион", "миллиона", "миллионов"},
        {"миллиард", "миллиарда", "миллиардов"}};
    private static final String[] KOPECKS = {"копейка", "копейки", "копеек"};

    private final long rubles;
    private final int kopecks;

    public AmountInWords(String amount) {
        // A comma also counts as the separator, so "1234,56" parses like "1234.56".
        String st = amount.trim().replace(',', '.');
        int point = st.indexOf('.');
        String whole = point == -1 ? st : st.substring(0, point);
        // A single fraction digit means tens of kopecks, so the fraction is padded to two digits.
        String fraction = point == -1 ? "00" : (st.substring(point + 1).replaceAll("[^0-9]", "") + "00").substring(0, 2);
        // For "1234.5", whole is "1234" and fraction becomes "50"; for "1500.0" the fraction is
        // "00". An empty whole part, as in ".5", counts as 0 rubles.
        rubles = whole.isEmpty() ? 0 : Long.parseLong(whole);
        kopecks = Integer.parseInt(fraction);
    }

    public String toWords() {
        StringBuilder txt = new StringBuilder();
        // For zero rubles the ruble triad below adds no words, but it still adds the form chosen
        // for 0, рублей.
        if (rubles == 0) {
            txt.append("ноль ");
        }
        // Runs from миллиард (group 3) down to тысяча (group 1). The ruble group 0 is written
        // after the loop because it is written even when its triad is 0, so the word рубль always
        // appears.
        for (int group = GROUPS.length - 1; group > 0; group--) {
            // Example: for 1234, group 1 gives 1234 / 1000 % 1000 = 1, which yields "одна тысяча
            // "; groups 2 and 3 give 0 and are skipped.
            int triad = (int) (rubles / (long) Math.pow(1000, group) % 1000);
            if (triad != 0) {
                txt.append(triadWords(triad, group == 1)).append(chooseForm(triad, GROUPS[group])).append(' ');
            }
        }
        txt.append(triadWords((int) (rubles % 1000), false)).append(chooseForm((int) (rubles % 1000), GROUPS[0]));
        // %02d pads the kopecks, so 5 prints as "05 копеек" and 50 as "50 копеек".
        txt.append(' ').append(String.format("%02d", kopecks)).append(' ').append(chooseForm(kopecks, KOPECKS));
        return txt.toString();
    }

    /** Words for 0..999, each followed by a space; "" for 0. */
    private static String triadWords(int n, boolean feminine) {
        StringBuilder txt = new StringBuilder();
        if (n / 100 > 0) {
            txt.append(HUNDREDS[n / 100]).append(' ');
        }
        int rest = n % 100;
        // 10-19 are single words from TEENS and end the triad, so no tens or units follow: 215
        // gives "двести пятнадцать ".
        if (rest >= 10 && rest < 20) {
            return txt.append(TEENS[rest - 10]).append(' ').toString();
        }
        if (rest / 10 > 0) {
            txt.append(TENS[rest / 10]).append(' ');
        }
        if (rest % 10 > 0) {
            txt.append(feminine ? UNITS_FEMININE[rest % 10] : UNITS[rest % 10]).append(' ');
        }
        return txt.toString();
    }

    /** 1, 21, 101 take the first form; 2-4, 22-24 the second; 0, 5-20, 25-30 the third. */
    private static String chooseForm(int n, String[] forms) {
        int lastTwo = n % 100;
        // 11-14 take the third form whatever their last digit: 11 рублей and 111 рублей, but 21
        // рубль.
        if (lastTwo >= 11 && lastTwo <= 14) {
            return forms[2];
        }
        switch (lastTwo % 10) {
            case 1:
                return forms[0];
            case 2:
            case 3:
            case 4:
                return forms[1];
            default:
                return forms[2];
        }
    }
}

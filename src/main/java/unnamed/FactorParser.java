package unnamed;

import examinations302.entities.Factor;
import examinations302.utilities.HibernateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Turns a comma-separated line of factor codes into Factor entities loaded once from the database.
 */
public final class FactorParser {
    private final List<Factor> factors;
    public FactorParser() {
        final Session session = HibernateUtil.openSession(); final Transaction tx = session.beginTransaction();
        // All factors are read once here, ordered by id. Later lookups scan this list and never
        // query again.
        final List l = session.createQuery("select factor from Factor as factor order by factor.id ").list();
        tx.commit(); this.factors = l;
    }
    private static String normalizeCode(final String code) {
        // Example: " П.1.2. " becomes "п.1.2.", then ".1.2.", then "1.2.", then "1.2". Stored
        // factor ids must already be in this lower-case form to match.
        String key = code.toLowerCase().trim().replace("п",""). trim();
        if (key.startsWith(".")) key = key.substring(1, key.length());
        key = key.trim();
        if (key.endsWith(".")) key = key.substring(0,key.length()-1);
        return key;
    }
    private Factor findFactor (final String factorId) {
        // Empty keys never match. A scan returns the first factor whose id is equal; factors
        // without a code never match.
        if ((factorId == null) || factorId.isEmpty()) return null;
        for (final Factor f : factors)
            if (factorId.equals(f.getFactorId())) return f; return null;
    }
    private static List<String> splitFactorLine(final String factorLine) {
        final String delimiter = ","; // the delimiter we are using
        final List<String> subLines = new ArrayList<String>(1); // the array which will be filled with sub lines
        final StringTokenizer tok = new StringTokenizer(factorLine); // init the tokenizer with a string
        // The first check splits on whitespace, so a blank line yields an empty list.
        // nextToken(",") then switches to commas for good. "a, b,,c" gives "a", " b", "c": pieces
        // keep their spaces, and empty pieces are dropped.
        while (tok.hasMoreTokens())
            subLines.add(tok.nextToken(delimiter)); // nextToken(delimiter) returns the next substring until the delimiter is reached
        return subLines;
    } // splitFactorLine()
    /**
     * Unknown codes are dropped silently. A repeated code adds the same Factor twice.
     */
    public final List<Factor> parseFactors( final String factorLine)  {
        final List<String> subLines = FactorParser.splitFactorLine(factorLine);
        final List<Factor> result = new ArrayList<Factor>(1);
        Factor tmp;
        for (final String s : subLines) {
            if ((tmp = findFactor(normalizeCode(s))) != null)
                result.add(tmp);
        }
        return result;
    } //parseFactors()
    /**
     * Returns normalized keys, not the raw text. A piece that normalizes to empty, such as "п", is
     * reported as "".
     */
    public final List<String> findUnknownCodes(final String factorLine)  {
        final List<String> subLines = FactorParser.splitFactorLine(factorLine);
        final List<String> result = new ArrayList<String>(0);
        for (final String s : subLines) {
            final String key = FactorParser.normalizeCode(s);
            if (findFactor(key) == null) result.add(key);
        }
        return result;
    }
}

/*
 * Immutable row of four display strings plus a hidden index. equals and compareTo look only at the
 * index, so sorting orders rows by index, and two rows with the same index are equal whatever
 * their text.
 */
package unnamed;

/**
 * Строка данных: номер, название, начало и конец; упорядочивается по индексу
 * <p/>
 *
 */
public final class PeriodRow implements Comparable {

    public final String number;
    public final String name;
    public final String begin;
    public final String end;
    private final Integer index;
    
    public PeriodRow(int _index, String _number, String _name, String _begin, String _end) {
        number = _number;
        name = _name;
        begin = _begin;
        end = _end;
        index = _index;
    }
    
    @Override
    public boolean equals(Object obj) {
        // The argument is cast without a check, so it must be a PeriodRow.
        PeriodRow s = (PeriodRow) obj;
        if (index.intValue() == s.index.intValue()) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public int compareTo(Object obj) {
        PeriodRow s2 = (PeriodRow) obj;
        Integer one = index;
        Integer two = s2.index;
        return one.compareTo(two);
    }
    
}

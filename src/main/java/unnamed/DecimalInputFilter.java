/*
 * A DocumentFilter that checks every insert and replace against the full text the edit would
 * produce. It passes the edit on unchanged only if that text still matches the decimal pattern.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets only a decimal number into a field: digits with at most one separator, a point or a comma,
 * for values such as "5.6" or "5,6". An edit that would leave any other text is dropped whole.
 */
public final class DecimalInputFilter extends DocumentFilter {

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        // An insert is treated as a replace of zero characters, so both edits share one check.
        replace(fb, offset, 0, text, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // The candidate is the current text with the range replaced by the new text.
        String st = fb.getDocument().getText(0, fb.getDocument().getLength());
        st = st.substring(0, offset) + (text == null ? "" : text) + st.substring(offset + length);
        // Accepts "", "5", "5.", ".6" and "5,6"; rejects "5.6.7", "5,6,", "-5" and any letters.
        if (st.matches("\\d*([.,]\\d*)?")) {
            fb.replace(offset, length, text, attrs);
        }
    }
}

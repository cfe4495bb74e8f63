// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** Field for a diagnosis code: upper-case letters, digits, '.' and '-', at most 7 characters. */
public class SKodDTextField extends JTextField {

    public SKodDTextField() {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                String t = text == null ? "" : text.toUpperCase().replaceAll("[^\\p{L}0-9.\\-]", "");
                int room = 7 - (fb.getDocument().getLength() - length);
                super.replace(fb, offset, length, t.substring(0, Math.max(0, Math.min(room, t.length()))), attrs);
            }
        });
    }
}

/*
 * Restricts a Swing text field to codes made of one Latin capital letter and two digits,
 * optionally followed by a dot and one more digit, such as A01 or A01.2. The custom document
 * rejects any edit whose resulting text could not grow into such a code, and it maps the first
 * character to an upper-case Latin letter, including keys typed on a Russian layout. On focus gain
 * the current text is remembered if it is empty or complete. When focus leaves with an incomplete
 * code, the verifier puts the remembered text back.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import ru.medsoftpro.util.InterformListener;

public final class CodeField extends javax.swing.JTextField {
    /**
     * Complete code: letter, two digits, then optionally a dot and exactly one digit; A01 and
     * A01.2 match, A1 and A01. do not.
     */
    private Pattern codePattern = Pattern.compile("([A-Z][0-9]{2})|([A-Z][0-9]{2}\\.{1}[0-9]{1})");
    /**
     * Accepts each text that typing passes through on the way to a code, such as empty, A, A0 and
     * A01.; A. also matches because zero digits are allowed before the dot.
     */
    private Pattern prefixPattern = Pattern.compile("()|([A-Z])|([A-Z][0-9]{0,2})|([A-Z][0-9]{0,2}\\.[0-9]{0,1})");
    private Pattern letterPattern = Pattern.compile("[A-Za-z]");
    /**
     * Keys are upper-case Cyrillic letters only, so lookups upper-case the character first.
     */
    private HashMap<String, String> cyrillicToLatin = new HashMap<String, String>();
    private String lastValidText;
    /** Получает текст поля после каждого изменения, если задан */
    public InterformListener listener;
    
    public CodeField() {
        super();
        setDocument(new CodeDocument());
        
        // Russian keyboard letters mapped to the Latin letters on the same keys
        cyrillicToLatin.put("Й", "Q");
        cyrillicToLatin.put("Ц", "W");
        cyrillicToLatin.put("У", "E");
        cyrillicToLatin.put("К", "R");
        cyrillicToLatin.put("Е", "T");
        cyrillicToLatin.put("Н", "Y");
        cyrillicToLatin.put("Г", "U");
        cyrillicToLatin.put("Ш", "I");
        cyrillicToLatin.put("Щ", "O");
        cyrillicToLatin.put("З", "P");
        
        cyrillicToLatin.put("Ф", "A");
        cyrillicToLatin.put("Ы", "S");
        cyrillicToLatin.put("В", "D");
        cyrillicToLatin.put("А", "F");
        cyrillicToLatin.put("П", "G");
        cyrillicToLatin.put("Р", "H");
        cyrillicToLatin.put("О", "J");
        cyrillicToLatin.put("Л", "K");
        cyrillicToLatin.put("Д", "L");
        
        cyrillicToLatin.put("Я", "Z");
        cyrillicToLatin.put("Ч", "X");
        cyrillicToLatin.put("С", "C");
        cyrillicToLatin.put("М", "V");
        cyrillicToLatin.put("И", "B");
        cyrillicToLatin.put("Т", "N");
        cyrillicToLatin.put("Ь", "M");
        
        setInputVerifier(new CodeVerifier());
        addFocusListener(new CodeFocusTracker());
    }
    
    final class CodeVerifier extends InputVerifier {
        
        @Override
        public boolean verify(JComponent input) {
            String text = getText();
            
            // Always returns true, so focus is never held; an incomplete code is replaced by the
            // text saved at focus gain instead.
            if (text.isEmpty()) {
                setText("");
            } else {
                Matcher matcher = codePattern.matcher(text);
                if (!matcher.matches()) {
                    setText(lastValidText);
                }                
            }
            return true;
        }
    }
    
    final class CodeDocument extends PlainDocument {
        @Override
        public void insertString(int offs, String str, javax.swing.text.AttributeSet attributes) throws BadLocationException {
            // Builds the text as it would look after the insert, so the whole result is checked
            // against the prefix pattern, not just the inserted piece.
            StringBuilder buf = new StringBuilder(CodeField.this.getText());
            StringBuilder bufStr = new StringBuilder(str);
            buf.insert(offs, str);
            
            // Only the first position may hold a letter, so only an insert at offset 0 is
            // transliterated. Both the combined text and the inserted piece are changed, so the
            // check and the stored text agree; typing ф at offset 0 becomes Ф, then A.
            if (offs == 0) {
                transliterateFirst(buf);
                transliterateFirst(bufStr);
                
                str = bufStr.toString();
            }
            
            Matcher matcher = prefixPattern.matcher(buf);
            // A rejected insert is dropped silently, while a rejected removal beeps.
            if (!matcher.matches()) {
                return;
            }
            
            super.insertString(offs, str, attributes);
            if (listener != null) {
                listener.action(CodeField.this.getText());
            }
        }
        
        @Override
        public void remove(int offs, int len) throws BadLocationException {
            StringBuilder buf = new StringBuilder(CodeField.this.getText());
        
            // Removal is checked too: deleting the letter from A01 leaves 01, which no prefix
            // matches.
            buf.delete(offs, offs + len);
            Matcher matcher = prefixPattern.matcher(buf);
            if (!matcher.matches()) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }            
            
            super.remove(offs, len);
            
            if (listener != null) {
                listener.action(CodeField.this.getText());
            }            
        }
        
        private void transliterateFirst(StringBuilder st) {
            // Latin letters are only upper-cased; unmapped Cyrillic letters and digits stay as
            // they are, and the prefix check then rejects them.
            String first = st.substring(0, 1);
            Matcher letter = letterPattern.matcher(first);
            if (letter.matches()) {
                String up = first.toUpperCase();
                st.replace(0, 1, up);
            } else {
                String eng = cyrillicToLatin.get(first.toUpperCase());
                if (eng != null) {
                    st.replace(0, 1, eng);
                }
            }            
        }
    }
    
    final class CodeFocusTracker implements FocusListener {
        
        public void focusGained(FocusEvent e) {
            String text = getText();
            if (text.isEmpty() || codePattern.matcher(text).matches()) {
                lastValidText = text;
            }
        }

        public void focusLost(FocusEvent e) { }
    }
}

/*
 * Restricts a Swing text field to positive amounts with no leading zero and either no fraction or
 * exactly two fraction digits after a dot or a comma. The document checks every insert and removal
 * against prefix patterns, so incomplete input such as 12. can sit in the field while typing. A
 * removal that would break the prefix beeps, and such an insert is dropped silently. On focus gain
 * the current text is saved, and the verifier restores it when focus leaves with text that matches
 * neither complete pattern.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import ru.medsoftpro.util.InterformListener;

public final class NumberField extends javax.swing.JTextField {
    /**
     * Complete value with a dot: one to nine integer digits starting with 1-9, optionally with
     * exactly two fraction digits. So 7, 7.50 and 123456789.05 match, while 0.50, 7.5 and 07 do
     * not.
     */
    private Pattern decimalPattern =
            Pattern.compile("([1-9])|([1-9]\\.{1}[0-9]{2})|([1-9][0-9]{1,8})|([1-9][0-9]{1,8}\\.{1}[0-9]{2})");
    /**
     * Typing prefix with a dot: empty, or one to ten integer digits starting with 1-9, optionally
     * followed by the dot and up to two fraction digits.
     */
    private Pattern decimalPrefixPattern =
            Pattern.compile("()|([1-9])|([1-9][0-9]{0,9})|([1-9][0-9]{0,9}\\.{1}[0-9]{0,2})");
    /**
     * The comma patterns have the same shapes as the dot patterns with a comma as separator; text
     * mixing both separators matches neither.
     */
    private Pattern commaPattern =
            Pattern.compile("([1-9])|([1-9],{1}[0-9]{2})|([1-9][0-9]{1,8})|([1-9][0-9]{1,8},{1}[0-9]{2})");
    private Pattern commaPrefixPattern =
            Pattern.compile("()|([1-9])|([1-9][0-9]{0,9})|([1-9][0-9]{0,9},{1}[0-9]{0,2})");
    private String lastValidText;
    
    public NumberField() {
        super();
        setDocument(new NumberDocument());
        setInputVerifier(new NumberVerifier());
        addFocusListener(new NumberFocusTracker());
    }
    
    final class NumberVerifier extends InputVerifier {
        
        @Override
        public boolean verify(JComponent input) {
            String text = getText();
            
            if (text.isEmpty()) {
                setText("");
            } else {
                // The dot form is tried first and the comma form second; text passing either is
                // kept.
                Matcher matcher = decimalPattern.matcher(text);
                if (!matcher.matches()) {
                    matcher = commaPattern.matcher(text);
                    if (!matcher.matches()) {
                        setText(lastValidText);
                    }
                }                
            }
            return true;
        }
    }    
    
    final class NumberDocument extends PlainDocument {
        @Override
        public void insertString(int offs, String str, javax.swing.text.AttributeSet attributes) throws BadLocationException {
            StringBuilder buf = new StringBuilder(NumberField.this.getText());
            StringBuilder bufStr = new StringBuilder(str);
            buf.insert(offs, str);
            
            if (offs == 0) {
                str = bufStr.toString();
            }
            
            Matcher matcher = decimalPrefixPattern.matcher(buf);
            if (!matcher.matches()) {
                matcher = commaPrefixPattern.matcher(buf);
                if (!matcher.matches()) {
                    return;
                }
            }
            
            super.insertString(offs, str, attributes);
            InterformListener listener = null;
            if (listener != null) {
                listener.action(NumberField.this.getText());
            }
        }        
        
        @Override
        public void remove(int offs, int len) throws BadLocationException {
            StringBuilder buf = new StringBuilder(NumberField.this.getText());
            
            buf.delete(offs, offs + len);
            Matcher matcher = decimalPrefixPattern.matcher(buf);
            if (!matcher.matches()) {
                matcher = commaPrefixPattern.matcher(buf);
                if (!matcher.matches()) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }            
            
            super.remove(offs, len);
            InterformListener listener = null;
            if (listener != null) {
                listener.action(NumberField.this.getText());
            }            
        }
    } 
    
    final class NumberFocusTracker implements FocusListener {
        
        public void focusGained(FocusEvent e) {
            // Saved without any pattern check.
            lastValidText = getText();
        }
        
        public void focusLost(FocusEvent e) { }        
    }    
}

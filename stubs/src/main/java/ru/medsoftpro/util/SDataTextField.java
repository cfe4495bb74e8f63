// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;
import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Date field with the mask __.__.____ . Its value is the text dd.MM.yyyy of a valid date, or null
 * while the field is empty.
 */
public class SDataTextField extends JFormattedTextField {

    public SDataTextField() {
        install(this, "##.##.####", t -> SUtil.getStringDate(t) != null);
    }

    /** Sets the date as text (dd.MM.yyyy or the locale's medium style); "" or null clears. */
    public void setValue(String text) {
        Date d = SUtil.stringToDate(text);
        super.setValue(d == null ? null : new SimpleDateFormat("dd.MM.yyyy").format(d));
    }

    public Date getDateValue() {
        return SUtil.getStringDate(getText());
    }

    public void setDateValue(Date date) {
        super.setValue(date == null ? null : new SimpleDateFormat("dd.MM.yyyy").format(date));
    }

    /** The date text dd.MM.yyyy, or "" when the field holds no valid date. */
    public String getStringValue() {
        return getDateValue() == null ? "" : getText();
    }

    /** True while no digit has been typed. */
    public boolean isEmpty() {
        return !getText().matches(".*\\d.*");
    }

    /** Tells the listener (with the field's name) about every change of the text. */
    public void setChangeListener(InterformListener listener) {
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                listener.action(getName());
            }

            public void removeUpdate(DocumentEvent e) {
                listener.action(getName());
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /** Puts a mask with '_' placeholders on the field; the empty mask gives null, invalid text no value. */
    static void install(JFormattedTextField field, String mask, Predicate<String> valid) {
        try {
            MaskFormatter f = new MaskFormatter(mask) {
                @Override
                public Object stringToValue(String text) throws ParseException {
                    if (text == null || !text.matches(".*\\d.*")) {
                        return null;
                    }
                    Object v = super.stringToValue(text);
                    if (!valid.test(v.toString())) {
                        throw new ParseException(text, 0);
                    }
                    return v;
                }
            };
            f.setPlaceholderCharacter('_');
            f.setCommitsOnValidEdit(true);
            field.setFormatterFactory(new DefaultFormatterFactory(f));
        } catch (ParseException e) {
            throw new IllegalArgumentException(mask, e);
        }
    }
}

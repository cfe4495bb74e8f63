// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import javax.swing.JFormattedTextField;

/** Time field with the mask __:__ ; its value is the text HH:mm, or null while empty. */
public class STimeTextField extends JFormattedTextField {

    public STimeTextField() {
        SDataTextField.install(this, "##:##", t -> t.matches("([01]\\d|2[0-3]):[0-5]\\d"));
    }

    /** Sets the time as text HH:mm; "" or null clears. */
    public void setValue(String text) {
        super.setValue(text == null || text.isEmpty() ? null : text);
    }
}

// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/** A scrollable label (HTML allowed). */
public class LblScrollPanel extends JScrollPane {

    private final JLabel label = new JLabel();

    public LblScrollPanel() {
        label.setVerticalAlignment(SwingConstants.TOP);
        setViewportView(label);
    }

    public void setText(String text) {
        label.setText(text == null || text.startsWith("<html>") ? text : "<html>" + text + "</html>");
        label.scrollRectToVisible(new java.awt.Rectangle(0, 0, 1, 1));
    }
}

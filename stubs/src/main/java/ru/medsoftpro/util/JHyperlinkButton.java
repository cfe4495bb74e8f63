// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import java.awt.Cursor;
import javax.swing.JButton;

/** A flat button that looks like a link and reports its command to a listener when clicked. */
public class JHyperlinkButton extends JButton {

    public JHyperlinkButton() {
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void prepareLabel(InterformListener listener, String command) {
        addActionListener(e -> listener.action(command));
    }
}

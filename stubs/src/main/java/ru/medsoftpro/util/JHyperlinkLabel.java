// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JLabel;

/** A label that looks like a link and reports its string to an observer when clicked. */
public class JHyperlinkLabel extends JLabel {

    private String link;
    private InterformListener observer;

    public JHyperlinkLabel() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (observer != null && link != null) {
                    observer.action(link);
                }
            }
        });
    }

    public void prepareLabel(String text) {
        link = text;
        setText("<html><u>" + text + "</u></html>");
    }

    public void setObserver(InterformListener listener) {
        observer = listener;
    }
}

// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/** Copy / cut / paste / select-all menu shared by text components (setComponentPopupMenu). */
public class PopupCopy extends JPopupMenu {

    public PopupCopy() {
        item("Копировать", 0);
        item("Вырезать", 1);
        item("Вставить", 2);
        item("Выделить всё", 3);
    }

    private void item(String text, int op) {
        JMenuItem mi = new JMenuItem(text);
        mi.addActionListener(e -> {
            if (!(getInvoker() instanceof JTextComponent)) {
                return;
            }
            JTextComponent c = (JTextComponent) getInvoker();
            if (op == 0) {
                c.copy();
            } else if (op == 1) {
                c.cut();
            } else if (op == 2) {
                c.paste();
            } else {
                c.requestFocusInWindow();
                c.selectAll();
            }
        });
        add(mi);
    }
}

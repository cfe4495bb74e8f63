/*
 * Keeps a list of the strings the user has picked in a Swing list, and notifies the listener after
 * each left-button click. setElements fills the list with new rows and clears the picks. The mouse
 * handler updates the picks from the list's own selection, so Swing must have applied the click
 * before this handler runs.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import ru.medsoftpro.util.InterformListener;

public final class ClickableList {

    final JList<String> list;
    final InterformListener listener;
    /**
     * The picked strings; the list's selection model is separate and keeps its own state.
     */
    final List<String> selected = new ArrayList<>();

    public ClickableList(InterformListener listener, JList list) {
        this.list = list;
        this.listener = listener;

        list.addMouseListener(new ListClickHandler());
    }

    public void setElements(List<String> elements) {
        DefaultListModel listModel = new DefaultListModel();
        for (String elem : elements) {
            listModel.addElement(elem);
        }
        list.setModel(listModel);

        // The old picks refer to rows that are gone, so they are dropped with the model.
        selected.clear();
    }

    final class ListClickHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent evt) {
            // locationToIndex gives the row nearest the click point; it is used by the Ctrl and
            // plain branches.
            int index = list.locationToIndex(evt.getPoint());
            if (evt.getButton() == MouseEvent.BUTTON1) {
                if (evt.isControlDown()) {
                    // A Ctrl-click toggles one row, so the row's new selection state decides
                    // whether its string is added or removed.
                    if (list.isSelectedIndex(index)) {
                        selected.add(list.getModel().getElementAt(index));
                    } else {
                        selected.remove(list.getModel().getElementAt(index));
                    }
                } else if (evt.isShiftDown()) {
                    // Shift selects a range, so the picks are rebuilt from every selected index in
                    // list order.
                    selected.clear();
                    int[] indices = list.getSelectedIndices();
                    for (int selectedIndex : indices) {
                        selected.add(list.getModel().getElementAt(selectedIndex));
                    }
                } else {
                    // A plain click keeps at most the clicked row.
                    selected.clear();
                    if (list.isSelectedIndex(index)) {
                        selected.add(list.getModel().getElementAt(index));
                    }
                }
                // Each left-button click reaches here, even if the picks did not change.
                listener.action(null);
            }
        }
    }

}

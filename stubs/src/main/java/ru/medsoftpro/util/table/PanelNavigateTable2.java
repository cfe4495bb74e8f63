// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util.table;

import java.awt.BorderLayout;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import ru.medsoftpro.util.HibernateSession;

/** A table that shows a query's rows one page at a time, with first/previous/next/last buttons. */
public class PanelNavigateTable2 extends PanelWithTable {

    private int lines = PanelGradualTable.BATCH;
    private HibernateSession provider;
    private String hql;
    private int count;
    private int first;
    private int loading;
    private final JLabel info = new JLabel();
    private final JButton[] buttons = {new JButton("<<"), new JButton("<"), new JButton(">"), new JButton(">>")};

    public PanelNavigateTable2() {
        JPanel bar = new JPanel();
        for (int i = 0; i < buttons.length; i++) {
            int b = i;
            buttons[i].addActionListener(e -> go(b));
            bar.add(buttons[i]);
        }
        bar.add(info);
        add(bar, BorderLayout.SOUTH);
        show(0, 0);
    }

    public void setNumberOfLines(int n) {
        lines = Math.max(1, n);
    }

    /** Shows the first page of the query; count is the number of rows it gives. */
    public void updateNavigateTable(HibernateSession provider, String hql, int count) {
        this.provider = provider;
        this.hql = hql;
        this.count = count;
        load(0);
    }

    /** A row added or removed here changes the count shown under the page. */
    @Override
    public void insertToTableAndSelectNewRec(TableRow row) {
        super.insertToTableAndSelectNewRec(row);
        count++;
        show(first, rows().size());
    }

    @Override
    public void deleteFromTable(TableRow row) {
        int before = rows().size();
        super.deleteFromTable(row);
        count -= before - rows().size();
        show(first, rows().size());
    }

    private void go(int button) {
        int last = Math.max(0, (count - 1) / lines * lines);
        int[] target = {0, first - lines, first + lines, last};
        load(Math.max(0, Math.min(last, target[button])));
    }

    private void load(int from) {
        int ticket = ++loading;
        clearTable();
        Thread t = new Thread(() -> {
            List<?> page = List.of();
            try {
                page = provider.openSession().createQuery(hql).setFirstResult(from).setMaxResults(lines).list();
            } catch (RuntimeException e) {
                Logger.getLogger(PanelNavigateTable2.class.getName()).log(Level.SEVERE, hql, e);
            } finally {
                provider.closeSession();
            }
            List<?> rows = page;
            SwingUtilities.invokeLater(() -> {
                if (ticket == loading) {
                    for (Object row : rows) {
                        rows().add((TableRow) row);
                    }
                    getObjectTableModel().fireTableDataChanged();
                    show(from, rows.size());
                }
            });
        }, "table-page");
        t.setDaemon(true);
        t.start();
    }

    private void show(int from, int size) {
        first = from;
        info.setText(size == 0 ? "0 из " + count : (from + 1) + "–" + (from + size) + " из " + count);
        buttons[0].setEnabled(from > 0);
        buttons[1].setEnabled(from > 0);
        buttons[2].setEnabled(from + size < count);
        buttons[3].setEnabled(from + size < count);
    }
}

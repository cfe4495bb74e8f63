// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util.table;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.SwingUtilities;
import org.hibernate.Session;
import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.InterformListener;

/**
 * A table filled gradually from a query whose results are table rows: batches are read on a worker
 * thread with that thread's own session and appended on the event thread. The observer gets 1001
 * after each batch and 1000 once the fill has finished (not when it was stopped).
 */
public class PanelGradualTable extends PanelWithTable {

    static final int BATCH = 100;

    private InterformListener observer;
    private Filler filler = new Filler(null, null, 0);

    public void setFillerObserver(InterformListener listener) {
        observer = listener;
    }

    /** Stops a running fill, clears the table and starts filling it from the query. */
    public void updateFillerGradual(HibernateSession provider, String hql, int count) {
        stopFiller();
        clearTable();
        filler = new Filler(provider, hql, count);
        Thread t = new Thread(filler, "table-filler");
        t.setDaemon(true);
        t.start();
    }

    public void stopFiller() {
        filler.stop();
    }

    public Filler getFiller() {
        return filler;
    }

    private void tell(int code) {
        if (observer != null) {
            observer.action(code);
        }
    }

    /** One fill of the table; rows it reads after stop() are dropped. */
    public final class Filler implements Runnable {
        private final HibernateSession provider;
        private final String hql;
        private final int count;
        private volatile boolean stopped;

        Filler(HibernateSession provider, String hql, int count) {
            this.provider = provider;
            this.hql = hql;
            this.count = count;
            stopped = provider == null;
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            try {
                Session session = provider.openSession();
                for (int first = 0; !stopped && first < count;) {
                    List<?> page = session.createQuery(hql).setFirstResult(first).setMaxResults(BATCH).list();
                    first += page.size();
                    SwingUtilities.invokeLater(() -> append(page));
                    if (page.size() < BATCH) {
                        break;
                    }
                }
            } catch (RuntimeException e) {
                Logger.getLogger(PanelGradualTable.class.getName()).log(Level.SEVERE, hql, e);
            } finally {
                provider.closeSession();
            }
            SwingUtilities.invokeLater(() -> {
                if (!stopped) {
                    tell(1000);
                }
            });
        }

        private void append(List<?> page) {
            if (stopped || page.isEmpty()) {
                return;
            }
            int from = rows().size();
            for (Object row : page) {
                rows().add((TableRow) row);
            }
            getObjectTableModel().fireTableRowsInserted(from, rows().size() - 1);
            tell(1001);
        }
    }
}

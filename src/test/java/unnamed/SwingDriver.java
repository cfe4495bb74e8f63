/*
 * Drives Swing from a test thread. Every read of or action on a component is queued to the event
 * thread through edt and waited for. Clicks are queued without waiting, so a modal dialog they
 * open does not hold up the test. waitFor polls a condition every 50 ms for up to 20 seconds, and
 * the waits for windows, visibility and enabled buttons are built on it, each with its check run
 * on the event thread. find walks a component tree depth-first for the first match, and tip and
 * button narrow that search to buttons found by tooltip or by showing text.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Swing test-driving helpers shared by the *JobsTest classes. */
final class SwingDriver {

    private SwingDriver() {
    }

    /**
     * Runs r on the event thread and blocks until it has finished, turning a failure into the same
     * exceptions as edt.
     */
    static void run(Runnable r) {
        edt(() -> {
            r.run();
            return null;
        });
    }

    /**
     * Queues the call to the event thread and blocks on its result, so it must be called from
     * another thread: on the event thread, get would wait for a task queued behind itself. An
     * Error from the call, such as a failed assertion, is rethrown as is; any other failure or an
     * interrupt becomes IllegalStateException.
     */
    static <T> T edt(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeLater(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the button is enabled, then queues doClick without waiting for it, so the caller
     * goes on even while a modal dialog opened by the click is showing.
     */
    static void click(AbstractButton b) {
        waitFor(() -> edt(b::isEnabled));
        SwingUtilities.invokeLater(b::doClick);
    }

    static <T extends Window> T open(AbstractButton b, Class<T> type) {
        click(b);
        return waitWindow(type, w -> true);
    }

    /**
     * The first showing window of the type that passes p wins; found carries it out of the polled
     * check, which returns true as soon as it is set.
     */
    static <T extends Window> T waitWindow(Class<T> type, Predicate<T> p) {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> edt(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w))) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        }));
        return found.get();
    }

    static void gone(Window w) {
        waitFor(() -> edt(() -> !w.isShowing()));
    }

    /**
     * Polls every 50 ms against a 20000 ms deadline, which is roughly 400 checks before the
     * AssertionError; the condition is tested before the deadline, so one that turns true at the
     * last moment still passes.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until no table fills in the background and what the fills handed to the event thread has run. */
    static void fillsDone() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "table-filler".equals(t.getName())));
        // The empty run waits behind everything already queued on the event thread, so whatever
        // the fillers handed over has been applied before this returns.
        run(() -> { });
    }

    static AbstractButton tip(Container c, String tooltip) {
        return find(c, AbstractButton.class, b -> tooltip.equals(b.getToolTipText()));
    }

    static AbstractButton button(Container c, String text) {
        return find(c, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
    }

    /**
     * Depth-first: a component is tested before its children, and null comes back when nothing in
     * the tree matches. tip ignores visibility, while button requires a showing button.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, p);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}

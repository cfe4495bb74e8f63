// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import java.awt.Component;
import java.awt.Window;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Message boxes, date helpers and small checks. */
public final class SUtil {

    private SUtil() {
    }

    public static void Msgbox(Component parent, String msg) {
        Msgbox(parent, msg, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Long texts (e.g. every unfilled field of a form) wrap at 100 characters a line. */
    public static void Msgbox(Component parent, String msg, int type) {
        onEdt(() -> {
            JOptionPane pane = new JOptionPane(msg, type) {
                @Override
                public int getMaxCharactersPerLineCount() {
                    return 100;
                }
            };
            javax.swing.JDialog dialog = pane.createDialog(parent, "Сообщение");
            dialog.setVisible(true);
            dialog.dispose();
            return null;
        });
    }

    /** Returns the 1-based number of the pressed button, 0 when the box was closed. */
    public static int Msgbox(Component parent, String msg, String title, int type, String[] options) {
        int t = type >= -1 && type <= 3 ? type : JOptionPane.QUESTION_MESSAGE;
        return onEdt(() -> JOptionPane.showOptionDialog(parent, msg, title, JOptionPane.DEFAULT_OPTION, t,
                null, options, options[0]) + 1);
    }

    public static int MsgboxQuestion(Component parent, String msg, String[] options) {
        return Msgbox(parent, msg, "Вопрос", JOptionPane.QUESTION_MESSAGE, options);
    }

    /** Runs a dialog on the event thread and waits for its result. */
    static <T> T onEdt(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        Runnable r = () -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return result.get();
    }

    /** Parses dd.MM.yyyy (or dd/MM/yyyy) strictly; null when the text is no such date. */
    public static Date getStringDate(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (!t.matches("\\d{1,2}[./]\\d{1,2}[./]\\d{4}")) {
            return null;
        }
        return parse(new SimpleDateFormat("dd.MM.yyyy"), t.replace('/', '.'));
    }

    /** Parses a date as written in the date fields or in the locale's medium style; null on failure. */
    public static Date stringToDate(String text) {
        Date d = getStringDate(text);
        return d != null || text == null ? d : parse(DateFormat.getDateInstance(DateFormat.MEDIUM), text.trim());
    }

    private static Date parse(DateFormat f, String text) {
        f.setLenient(false);
        try {
            return f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Calendar days from a to b. */
    public static int getDaysBetweenDate(Date a, Date b) {
        ZoneId z = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(new Date(a.getTime()).toInstant().atZone(z).toLocalDate(), new Date(b.getTime()).toInstant().atZone(z).toLocalDate());
    }

    public static String getSystemInfo() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")";
    }

    public static String getJavaInfo() {
        return System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
    }

    public static boolean isDate(String text) {
        return getStringDate(text) != null;
    }

    public static boolean isDigit(String text) {
        return text != null && text.matches("\\d+");
    }

    public static boolean isDouble(String text) {
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isNum(String text) {
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isPositiveInteger(String text) {
        return isNum(text) && Integer.parseInt(text.trim()) > 0;
    }

    public static void setCenter(Window w) {
        w.setLocationRelativeTo(null);
    }
}

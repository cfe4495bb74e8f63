/*
 * Stand-in for the registration library's StartReport, part of the maker's library that can't be
 * had. Written from this program's callers. It is a licence check and stays one: the copy is never
 * registered and registration never succeeds. The hidden "|..." strings handed to it are kept as
 * they are; they are never decoded, shown or sent. Nothing is read, stored or sent anywhere.
 */
package report.main;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import report.utilities.RepListener;

public class StartReport {

    private static final String UNREGISTERED = "Незарегистрированная версия";

    private static String refAllSoftLicension;
    private static String programmName;
    private static String userDirectory;
    private static String refRegistration;
    private static String key;
    private static String data;
    private static String keyStorePath;

    public static void setRefAllSoftLicension(String url) {
        refAllSoftLicension = url;
    }

    public static void setProgrammName(String name) {
        programmName = name;
    }

    public static void setUserDirectory(String directory) {
        userDirectory = directory;
    }

    /** Kept untouched, never used. */
    public static void setRefRegistration(String hidden) {
        refRegistration = hidden;
    }

    /** Kept untouched, never used. */
    public static void setKey(String hidden) {
        key = hidden;
    }

    /** Kept untouched, never used. */
    public static void setData(String hidden) {
        data = hidden;
    }

    /** The path is kept; no key store is read or created. */
    public static void setKeyStorePath(String path) {
        keyStorePath = path;
    }

    /** The check finds no registration; then the listener is called once, on the event thread. */
    public void start(Frame owner, RepListener listener) {
        SwingUtilities.invokeLater(() -> listener.action(null));
    }

    /** Whether the copy is registered: never. */
    public static boolean isReportAccording() {
        return false;
    }

    /** Whether the last registration succeeded: never. */
    public static boolean isRightReg() {
        return false;
    }

    /** The registration dialog; sending is always refused, nothing is stored or sent. */
    public static void startRegDialog(Window owner) {
        final JPanel panel = new JPanel(new java.awt.GridLayout(0, 1));
        panel.add(new JLabel("Программа: " + (programmName == null ? "" : programmName)));
        panel.add(new JLabel("Регистрационные данные:"));
        panel.add(new JTextField(30));
        final String[] options = {"Отправить", "Отмена"};
        if (JOptionPane.showOptionDialog(owner, panel, "Регистрация", JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, options, options[0]) == 0) {
            JOptionPane.showMessageDialog(owner, "Регистрация не выполнена.", "Регистрация",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /** The licence information: always the unregistered state. */
    public static void startDialog(Window owner) {
        JOptionPane.showMessageDialog(owner, "Программа: " + (programmName == null ? "" : programmName) + "\n"
                + UNREGISTERED + "\n" + (refAllSoftLicension == null ? "" : refAllSoftLicension),
                "Сведения о лицензии", JOptionPane.INFORMATION_MESSAGE);
    }

    public static String getString(String name) {
        switch (name) {
            case "ZV":
                return "<html>Зарегистрированная версия</html>";
            case "NZV":
                return "<html>" + UNREGISTERED + "</html>";
            case "RP":
                return refAllSoftLicension == null ? "" : refAllSoftLicension;
            case "R":
                return "Регистрация";
            default:
                return "";
        }
    }

    /** No registration data exists. */
    public static String getRawReport() {
        return "";
    }
}

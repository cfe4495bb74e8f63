// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import java.awt.Desktop;
import java.net.URI;

/** Opens a URL in the system browser. */
public final class BrowserControl {

    private BrowserControl() {
    }

    public static void displayURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                new ProcessBuilder("xdg-open", url).start();
            }
        } catch (Exception e) {
            SUtil.Msgbox(null, "Не удалось открыть адрес: " + url);
        }
    }
}

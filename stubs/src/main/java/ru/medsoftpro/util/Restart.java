// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import java.awt.Window;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/** Starts a new copy of the running program; the caller exits afterwards. */
public final class Restart {

    private Restart() {
    }

    public static void start(Window owner) {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        String main = System.getProperty("sun.java.command", "").split(" ")[0];
        if (main.endsWith(".jar")) {
            cmd.add("-jar");
        } else {
            cmd.add("-cp");
            cmd.add(System.getProperty("java.class.path"));
        }
        cmd.add(main);
        try {
            new ProcessBuilder(cmd).inheritIO().start();
        } catch (Exception e) {
            SUtil.Msgbox(owner, "Не удалось перезапустить программу: " + e.getMessage());
        }
    }
}

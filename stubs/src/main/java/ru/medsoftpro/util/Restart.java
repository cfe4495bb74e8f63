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
        // A copy started here runs main below first, with the program's main class as its second
        // argument.
        String[] command = System.getProperty("sun.java.command", "").split(" ");
        String main = command[0].equals(Restart.class.getName()) ? command[2] : command[0];
        if (main.endsWith(".jar")) {
            cmd.add("-jar");
        } else {
            cmd.add("-cp");
            cmd.add(System.getProperty("java.class.path"));
            cmd.add(Restart.class.getName());
            cmd.add(Long.toString(ProcessHandle.current().pid()));
        }
        cmd.add(main);
        try {
            new ProcessBuilder(cmd).inheritIO().start();
        } catch (Exception e) {
            SUtil.Msgbox(owner, "Не удалось перезапустить программу: " + e.getMessage());
        }
    }

    /**
     * The new copy waits until the old process (args[0]) has ended: until then that one holds the
     * database and the single-instance lock, and the copy would stop on them. Then it runs the
     * program's main class (args[1]).
     */
    public static void main(String[] args) throws Exception {
        ProcessHandle.of(Long.parseLong(args[0])).ifPresent(old -> old.onExit().join());
        Class.forName(args[1]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }
}

/*
 * Stand-in for the updater's ServerManager, part of the maker's library that can't be had.
 * Written from this program's callers. It contacts nothing: the data handed to it stays here,
 * the background check finds no update, and the update commands tell the user that no update
 * server answers.
 */
package ru.medsoftpro.updateProgs;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class ServerManager {

    private FrameVersion frame;
    private final ProgramProperties properties;
    private final Map<Integer, String> data = new HashMap<>();

    public ServerManager(FrameVersion frame, ProgramProperties properties) {
        this.frame = frame;
        this.properties = properties;
    }

    public void setFrameParent(FrameVersion frame) {
        this.frame = frame;
    }

    /** Kept here only; never sent. */
    public void putData(int key, String value) {
        data.put(key, value);
    }

    /** The background check: no server is asked, so no update is found and the menu stays hidden. */
    public void start() {
    }

    public void startServerUpdate() {
        tellNoServer();
    }

    public void startServerForceUpdate() {
        tellNoServer();
    }

    private void tellNoServer() {
        JOptionPane.showMessageDialog(frame == null ? null : frame.getJFrame(),
                "Сервер обновлений не отвечает. Обновление не выполнено.", "Обновление программы",
                JOptionPane.INFORMATION_MESSAGE);
    }
}

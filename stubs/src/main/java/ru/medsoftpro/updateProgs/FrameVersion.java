/*
 * Stand-in for the updater's FrameVersion, part of the maker's library that can't be had.
 * Written from this program's callers: the main windows that show the update menu.
 */
package ru.medsoftpro.updateProgs;

import javax.swing.JFrame;

public interface FrameVersion {

    void setVisibleVersion(Boolean visible, String itemText);

    JFrame getJFrame();
}

/*
 * Stand-in for the report engine's Utils, part of the maker's library that can't be had.
 * Written from this program's callers: only the constants they pass.
 */
package ru.medsoftpro.report.utilities;

import java.awt.print.PageFormat;

public final class Utils {

    public static final int PORTRAIT_ORIENTATION = PageFormat.PORTRAIT;

    public static final int ALBUM_ORIENTATION = PageFormat.LANDSCAPE;

    /** Blocks carry all their values; in this stand-in a block's own value always wins anyway. */
    public static final int BLOCKS_WITH_VALUES = 4;

    private Utils() {
    }
}

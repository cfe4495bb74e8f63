/*
 * Stand-in for the report engine's Block, part of the maker's library that can't be had.
 * Written from this program's callers: one direction blank on a page of blanks, with its own
 * template and values. The stand-in shows blocks in page order; x and y are kept, not drawn.
 */
package ru.medsoftpro.report.utilities;

import java.net.URL;
import java.util.List;

public class Block {

    private final Sheet sheet;
    private Object tag;
    private int x;
    private int y;

    /** A null template (blank file not found) is reported when the page is shown or printed. */
    public Block(URL template) {
        sheet = new Sheet(template);
    }

    public void addText(String name, String value) {
        sheet.setText(name, value);
    }

    public void addTextList(String name, List<String> values) {
        sheet.setTextList(name, values);
    }

    public void addLine(String name) {
        sheet.setLine(name, true);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /** The block's form; used by this stand-in's preview and printing. */
    public Sheet getSheet() {
        return sheet;
    }
}

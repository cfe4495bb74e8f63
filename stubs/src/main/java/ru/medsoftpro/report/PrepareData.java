/*
 * Stand-in for the report engine's PrepareData, part of the maker's library that can't be had.
 * Written from this program's callers: what a printer fills, whether it previews or prints.
 */
package ru.medsoftpro.report;

import java.awt.image.BufferedImage;
import java.util.List;

public interface PrepareData {

    void clearDynamicFields();

    void setText(String field, String value);

    void setTextList(String field, List<String> values);

    void setExpansion(String field, boolean shown);

    void setLineVisible(String line, boolean visible);

    void setImage(BufferedImage image, int x, int y, int width, int height);
}

/*
 * Part of the stand-in for the maker's report engine, a library that can't be had; written from
 * this program's callers. Not a renderer: a .udx template here is a small UTF-8 properties text
 *     title=...            the form's title
 *     orientation=landscape   (optional)
 *     texts=NAME, NAME, ...   single values
 *     lists=A, B; C, D        list columns, ';' starts another table
 *     lines=NAME, ...         lines the program may switch on
 * and a Sheet shows the values the program filled in under those names; other names are ignored.
 * Values may be set off the event thread, so they are kept under this object's lock.
 */
package ru.medsoftpro.report.utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public final class Sheet {

    private final boolean found;
    private final String title;
    private final boolean landscape;
    private final List<String> texts;
    private final List<List<String>> tables = new ArrayList<>();
    private final List<String> lines;

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, List<String>> lists = new HashMap<>();
    private final Set<String> linesOn = new HashSet<>();
    private final Set<String> hidden = new HashSet<>();
    private final Set<String> framed = new HashSet<>();
    private final List<BufferedImage> images = new ArrayList<>();

    /** A null or unreadable template gives a sheet that is not found; nothing is thrown. */
    public Sheet(URL template) {
        final Properties p = new Properties();
        boolean ok = false;
        if (template != null) {
            try (Reader r = new InputStreamReader(template.openStream(), StandardCharsets.UTF_8)) {
                p.load(r);
                ok = true;
            } catch (IOException | IllegalArgumentException e) {
                ok = false;
            }
        }
        found = ok;
        title = p.getProperty("title", "").trim();
        landscape = "landscape".equalsIgnoreCase(p.getProperty("orientation", "").trim());
        texts = names(p.getProperty("texts", ""));
        for (final String table : p.getProperty("lists", "").split(";")) {
            final List<String> columns = names(table);
            if (!columns.isEmpty()) {
                tables.add(columns);
            }
        }
        lines = names(p.getProperty("lines", ""));
    }

    private static List<String> names(final String text) {
        final List<String> res = new ArrayList<>();
        for (final String name : text.split(",")) {
            if (!name.trim().isEmpty()) {
                res.add(name.trim());
            }
        }
        return res;
    }

    public boolean isFound() {
        return found;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public String getTitle() {
        return title;
    }

    public synchronized void setText(final String name, final String value) {
        values.put(name, value);
    }

    public synchronized void setTextList(final String name, final List<String> column) {
        lists.put(name, column == null ? null : new ArrayList<>(column));
    }

    public synchronized void setLine(final String name, final boolean visible) {
        if (visible) {
            linesOn.add(name);
        } else {
            linesOn.remove(name);
        }
    }

    public synchronized void setExpansion(final String name, final boolean shown) {
        if (shown) {
            hidden.remove(name);
        } else {
            hidden.add(name);
        }
    }

    public synchronized void setFrame(final String name, final boolean frame) {
        if (frame) {
            framed.add(name);
        } else {
            framed.remove(name);
        }
    }

    /** Keeps the image at the given size; the stand-in shows it above the values. */
    public synchronized void addImage(final BufferedImage image, final int width, final int height) {
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        final BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, width, height, Color.WHITE, null);
        g.dispose();
        images.add(scaled);
    }

    public synchronized void clear() {
        values.clear();
        lists.clear();
        linesOn.clear();
        hidden.clear();
        framed.clear();
        images.clear();
    }

    private static String textOf(final Sheet sheet, final Sheet common, final String name) {
        String value = sheet.values.get(name);
        if (value == null && common != null) {
            value = common.values.get(name);
        }
        return value == null ? "" : value;
    }

    private static List<String> listOf(final Sheet sheet, final Sheet common, final String name) {
        List<String> value = sheet.lists.get(name);
        if (value == null && common != null) {
            value = common.lists.get(name);
        }
        return value == null ? new ArrayList<>() : value;
    }

    private boolean has(final Set<String> own, final Set<String> other, final String name) {
        return own.contains(name) || other != null && other.contains(name);
    }

    /**
     * Builds the form: title, images, the filled texts, the lines switched on and one table per
     * list group. Values of {@code common} fill the names this sheet has no value for.
     */
    public JComponent view(final Sheet common) {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (!found) {
            final JLabel missing = new JLabel("Шаблон не найден");
            missing.setForeground(Color.RED);
            add(panel, missing);
            return panel;
        }
        if (common != null) {
            synchronized (common) {
                return fill(panel, common);
            }
        }
        return fill(panel, null);
    }

    private synchronized JComponent fill(final JPanel panel, final Sheet common) {
        if (!title.isEmpty()) {
            final JLabel head = new JLabel(title);
            head.setFont(head.getFont().deriveFont(Font.BOLD, 14f));
            add(panel, head);
        }
        for (final BufferedImage image : images) {
            add(panel, new JLabel(new ImageIcon(image)));
        }
        final JPanel grid = new JPanel(new GridBagLayout());
        grid.setOpaque(false);
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 2, 2, 8);
        c.gridy = 0;
        for (final String name : texts) {
            final String value = textOf(this, common, name);
            if (value.isEmpty() || has(hidden, common == null ? null : common.hidden, name)) {
                continue;
            }
            final JLabel label = new JLabel(name);
            label.setForeground(Color.GRAY);
            c.gridx = 0;
            c.weightx = 0;
            grid.add(label, c);
            final JLabel field = new JLabel(html(value));
            if (has(framed, common == null ? null : common.framed, name)) {
                field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            }
            c.gridx = 1;
            c.weightx = 1;
            grid.add(field, c);
            c.gridy++;
        }
        add(panel, grid);
        final List<String> marked = new ArrayList<>();
        for (final String name : lines) {
            if (has(linesOn, common == null ? null : common.linesOn, name)) {
                marked.add(name);
            }
        }
        if (!marked.isEmpty()) {
            add(panel, new JLabel(html("Отмечено: " + String.join(", ", marked))));
        }
        for (final List<String> table : tables) {
            final List<List<String>> columns = new ArrayList<>();
            int rows = 0;
            for (final String name : table) {
                final List<String> column = listOf(this, common, name);
                columns.add(column);
                rows = Math.max(rows, column.size());
            }
            if (rows > 0) {
                add(panel, table(table, columns, rows));
            }
        }
        return panel;
    }

    private static JComponent table(final List<String> names, final List<List<String>> columns, final int rows) {
        final Object[][] data = new Object[rows][names.size()];
        for (int col = 0; col < names.size(); col++) {
            final List<String> column = columns.get(col);
            for (int row = 0; row < rows; row++) {
                final String value = row < column.size() ? column.get(row) : null;
                data[row][col] = value == null ? "" : value;
            }
        }
        final JTable table = new JTable(new DefaultTableModel(data, names.toArray()) {
            @Override
            public boolean isCellEditable(final int row, final int column) {
                return false;
            }
        });
        final JPanel holder = new JPanel(new BorderLayout());
        holder.add(table.getTableHeader(), BorderLayout.NORTH);
        holder.add(table, BorderLayout.CENTER);
        holder.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        return holder;
    }

    private static void add(final JPanel panel, final JComponent component) {
        component.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(component);
        panel.add(Box.createVerticalStrut(6));
    }

    /** Text as a label shows it: HTML stays, plain text keeps its line breaks and wraps. */
    private static String html(final String value) {
        if (value.regionMatches(true, 0, "<html>", 0, 6)) {
            return value;
        }
        final String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r", "").replace("\n", "<br>");
        return "<html><div style='width:450px'>" + escaped + "</div></html>";
    }
}

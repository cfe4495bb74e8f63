// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util.color;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/** A sample row in chosen colours, with buttons to pick its text and background colours. */
public class TableRowColor extends JPanel {

    private final JLabel sample = new JLabel();
    private Dialog parent;

    public TableRowColor() {
        super(new FlowLayout(FlowLayout.LEFT));
        sample.setOpaque(true);
        sample.setPreferredSize(new java.awt.Dimension(220, 20));
        JButton fg = new JButton("Цвет текста");
        fg.addActionListener(e -> pick(true));
        JButton bg = new JButton("Цвет фона");
        bg.addActionListener(e -> pick(false));
        add(sample);
        add(fg);
        add(bg);
    }

    private void pick(boolean foreground) {
        Color c = JColorChooser.showDialog(parent != null ? parent : this, foreground ? "Цвет текста" : "Цвет фона",
                foreground ? sample.getForeground() : sample.getBackground());
        if (c != null && foreground) {
            sample.setForeground(c);
        } else if (c != null) {
            sample.setBackground(c);
        }
    }

    public void setText(String text) {
        sample.setText(text);
    }

    public void setLabelBorder(Border border) {
        sample.setBorder(border);
    }

    public void setParent(Dialog parent) {
        this.parent = parent;
    }

    /** Sets the sample's background and text colours (RGB values; null keeps the current one). */
    public void setColor(Integer background, Integer foreground) {
        if (background != null) {
            sample.setBackground(new Color(background));
        }
        if (foreground != null) {
            sample.setForeground(new Color(foreground));
        }
    }

    public Integer getColorForeground() {
        return sample.getForeground().getRGB();
    }

    public Integer getColorBackground() {
        return sample.getBackground().getRGB();
    }
}

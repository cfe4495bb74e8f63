// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** Message boxes and the calendar used to fill date fields. */
public final class SOptionPane {

    private SOptionPane() {
    }

    public static void msgbox(String msg) {
        SUtil.Msgbox(null, msg);
    }

    public static void msgbox(Component parent, String msg) {
        SUtil.Msgbox(parent, msg);
    }

    /** Returns the 1-based number of the pressed button, 0 when the box was closed. */
    public static int msgbox(Component parent, String msg, String title, int type, String[] options) {
        return SUtil.Msgbox(parent, msg, title, type, options);
    }

    /** Shows a modal calendar at the field's date (or today); a chosen day is written into the field. */
    public static boolean setDateFromCalendarInField(Component parent, SDataTextField field) {
        Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        if (parent instanceof Window) {
            owner = (Window) parent;
        }
        JDialog dlg = new JDialog(owner, "Календарь", JDialog.DEFAULT_MODALITY_TYPE);
        Calendar cal = Calendar.getInstance();
        Date start = field.getDateValue();
        if (start != null) {
            cal.setTime(start);
        }
        Date[] chosen = new Date[1];
        JComboBox<String> month = new JComboBox<>();
        for (int i = 0; i < 12; i++) {
            month.addItem(Month.of(i + 1).getDisplayName(TextStyle.FULL_STANDALONE, new Locale("ru")));
        }
        month.setSelectedIndex(cal.get(Calendar.MONTH));
        JSpinner year = new JSpinner(new SpinnerNumberModel(cal.get(Calendar.YEAR), 1900, 2200, 1));
        year.setEditor(new JSpinner.NumberEditor(year, "#"));
        JPanel days = new JPanel(new GridLayout(0, 7, 2, 2));
        int selDay = cal.get(Calendar.DAY_OF_MONTH);
        Runnable fill = () -> {
            days.removeAll();
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set((Integer) year.getValue(), month.getSelectedIndex(), 1);
            for (String d : new String[] {"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"}) {
                days.add(new JLabel(d, SwingConstants.CENTER));
            }
            for (int i = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; i > 0; i--) {
                days.add(new JLabel());
            }
            for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
                c.set(Calendar.DAY_OF_MONTH, d);
                Date date = c.getTime();
                JButton b = new JButton(Integer.toString(d));
                b.setMargin(new java.awt.Insets(1, 1, 1, 1));
                b.addActionListener(e -> {
                    chosen[0] = date;
                    dlg.dispose();
                });
                days.add(b);
                if (d == selDay) {
                    dlg.getRootPane().setDefaultButton(b);
                }
            }
            days.revalidate();
            days.repaint();
        };
        month.addActionListener(e -> fill.run());
        year.addChangeListener(e -> fill.run());
        fill.run();
        JPanel top = new JPanel();
        top.add(month);
        top.add(year);
        JButton cancel = new JButton("Отмена");
        cancel.addActionListener(e -> dlg.dispose());
        JPanel bottom = new JPanel();
        bottom.add(cancel);
        dlg.add(top, BorderLayout.NORTH);
        dlg.add(days, BorderLayout.CENTER);
        dlg.add(bottom, BorderLayout.SOUTH);
        dlg.pack();
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        if (chosen[0] == null) {
            return false;
        }
        field.setDateValue(chosen[0]);
        return true;
    }
}

/*
 * Stand-in for the report engine's PreviewManagerDialog, part of the maker's library that can't
 * be had. Written from this program's callers. Not a renderer: start() opens a modal dialog that
 * shows the values the program filled in (texts, list columns as tables, lines switched on,
 * images), prints them through the JDK and tells the observer 13 when it is closed.
 */
package ru.medsoftpro.report;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import ru.medsoftpro.report.utilities.Block;
import ru.medsoftpro.util.InterformListener;

public class PreviewManagerDialog extends Report {

    private final JDialog frame;
    private final JButton pageButton = new JButton("Параметры страницы");
    private InterformListener observer;

    public PreviewManagerDialog(Window owner, URL template) {
        super(owner, template);
        frame = createFrame();
    }

    public PreviewManagerDialog(Window owner, List<List<Block>> pages, int orientation) {
        super(owner, pages, orientation);
        frame = createFrame();
    }

    /** The flags are accepted; in this stand-in a block's own value always wins anyway. */
    public PreviewManagerDialog(Window owner, List<List<Block>> pages, int orientation, int flags) {
        this(owner, pages, orientation);
    }

    private JDialog createFrame() {
        final JDialog dialog = new JDialog(owner, title(), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        final JButton print = new JButton("Печать");
        print.addActionListener(e -> print(null, true));
        pageButton.setVisible(false);
        pageButton.addActionListener(e -> format = PrinterJob.getPrinterJob().pageDialog(format));
        final JButton close = new JButton("Закрыть");
        close.addActionListener(e -> dialog.dispose());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(print);
        buttons.add(pageButton);
        buttons.add(close);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        return dialog;
    }

    public void setObserver(InterformListener observer) {
        this.observer = observer;
    }

    /** The stand-in always shows the values at their natural size. */
    public void setNormScale() {
    }

    public JDialog getFrameTuning() {
        return frame;
    }

    /** The stand-in has no PDF export; the button stays hidden. */
    public void showBtnExportPdf(String defaultDir) {
    }

    public void showBtnPrintParam() {
        pageButton.setVisible(true);
    }

    public void setFrame(String field, boolean framed) {
        sheet.setFrame(field, framed);
    }

    /** Shows the values in the modal dialog, then tells the observer 13 (also after a missing template). */
    public void start() {
        if (checkTemplates()) {
            final JPanel content = new JPanel();
            content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
            for (final JComponent part : parts()) {
                content.add(part);
            }
            final JPanel top = new JPanel(new BorderLayout());
            top.add(content, BorderLayout.NORTH);
            frame.getContentPane().add(new JScrollPane(top), BorderLayout.CENTER);
            if (frame.getWidth() == 0) {
                frame.setSize(900, 700);
            }
            if (frame.getX() == 0 && frame.getY() == 0) {
                frame.setLocationRelativeTo(owner);
            }
            frame.setVisible(true);
        }
        if (observer != null) {
            observer.action(13);
        }
    }
}

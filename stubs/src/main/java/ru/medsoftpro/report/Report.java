/*
 * Part of the stand-in for the maker's report engine, a library that can't be had; written from
 * this program's callers. What PreviewManagerDialog and SimplePrint share: the values the program
 * fills in, the form built from them, the report of a missing template and the printing through
 * the JDK (java.awt.print), one block page or one form per printed page run.
 */
package ru.medsoftpro.report;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ru.medsoftpro.report.utilities.Block;
import ru.medsoftpro.report.utilities.Sheet;

abstract class Report implements PrepareData {

    final Window owner;
    /** The template's form, or for pages of blocks the values common to every block. */
    final Sheet sheet;
    /** Pages of blocks, or null for a single template. */
    private final List<List<Block>> pages;
    PageFormat format;

    Report(final Window owner, final URL template) {
        this.owner = owner;
        this.sheet = new Sheet(template);
        this.pages = null;
        this.format = a4(sheet.isLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
    }

    Report(final Window owner, final List<List<Block>> pages, final int orientation) {
        this.owner = owner;
        this.sheet = new Sheet(null);
        this.pages = pages;
        this.format = a4(orientation);
    }

    /** An A4 page (595 x 842 points) with half-inch margins. */
    private static PageFormat a4(final int orientation) {
        final Paper paper = new Paper();
        paper.setSize(595, 842);
        paper.setImageableArea(36, 36, 523, 770);
        final PageFormat res = new PageFormat();
        res.setPaper(paper);
        res.setOrientation(orientation);
        return res;
    }

    @Override
    public void clearDynamicFields() {
        sheet.clear();
    }

    @Override
    public void setText(final String field, final String value) {
        sheet.setText(field, value);
    }

    @Override
    public void setTextList(final String field, final List<String> values) {
        sheet.setTextList(field, values);
    }

    @Override
    public void setExpansion(final String field, final boolean shown) {
        sheet.setExpansion(field, shown);
    }

    @Override
    public void setLineVisible(final String line, final boolean visible) {
        sheet.setLine(line, visible);
    }

    @Override
    public void setImage(final BufferedImage image, final int x, final int y, final int width, final int height) {
        sheet.addImage(image, width, height);
    }

    String title() {
        return sheet.getTitle().isEmpty() ? "Предварительный просмотр" : sheet.getTitle();
    }

    /** Tells the user about a missing template; false when there is nothing to show or print. */
    boolean checkTemplates() {
        boolean missing = pages == null && !sheet.isFound();
        if (pages != null) {
            for (final List<Block> page : pages) {
                for (final Block block : page) {
                    missing |= !block.getSheet().isFound();
                }
            }
        }
        if (missing) {
            JOptionPane.showMessageDialog(owner, "Шаблон отчёта не найден", title(), JOptionPane.WARNING_MESSAGE);
        }
        return pages != null || sheet.isFound();
    }

    /** The form, or one part per page of blocks; each part starts a new printed page. */
    List<JComponent> parts() {
        final List<JComponent> res = new ArrayList<>();
        if (pages == null) {
            res.add(sheet.view(null));
            return res;
        }
        for (int i = 0; i < pages.size(); i++) {
            final JPanel page = new JPanel();
            page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
            page.setBackground(Color.WHITE);
            page.setBorder(BorderFactory.createTitledBorder("Лист " + (i + 1)));
            for (final Block block : pages.get(i)) {
                final JComponent view = block.getSheet().view(sheet);
                view.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                        view.getBorder()));
                view.setAlignmentX(Component.LEFT_ALIGNMENT);
                page.add(view);
            }
            res.add(page);
        }
        return res;
    }

    /** Prints every part, asking for the printer only when {@code ask}; failures are told. */
    void print(final PrintService service, final boolean ask) {
        final List<JComponent> parts = parts();
        final List<int[]> slices = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            final JComponent part = parts.get(i);
            final Dimension size = part.getPreferredSize();
            part.setSize(Math.max(size.width, 1), Math.max(size.height, 1));
            layout(part);
            final double scale = Math.min(1, format.getImageableWidth() / part.getWidth());
            final double pageHeight = format.getImageableHeight() / scale;
            for (int top = 0; top == 0 || top < part.getHeight(); top += (int) pageHeight) {
                slices.add(new int[] {i, top});
            }
        }
        final Printable printable = (graphics, pf, index) -> {
            if (index >= slices.size()) {
                return Printable.NO_SUCH_PAGE;
            }
            final JComponent part = parts.get(slices.get(index)[0]);
            final double scale = Math.min(1, pf.getImageableWidth() / part.getWidth());
            final Graphics2D g = (Graphics2D) graphics.create();
            g.translate(pf.getImageableX(), pf.getImageableY());
            g.clip(new Rectangle2D.Double(0, 0, pf.getImageableWidth(), pf.getImageableHeight()));
            g.scale(scale, scale);
            g.translate(0, -slices.get(index)[1]);
            part.printAll(g);
            g.dispose();
            return Printable.PAGE_EXISTS;
        };
        try {
            final PrinterJob job = PrinterJob.getPrinterJob();
            if (service != null) {
                job.setPrintService(service);
            }
            job.setJobName(title());
            job.setPrintable(printable, format);
            if (!ask || job.printDialog()) {
                job.print();
            }
        } catch (PrinterException | RuntimeException e) {
            JOptionPane.showMessageDialog(owner, "Печать не выполнена: " + e.getMessage(), title(),
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    private static void layout(final Component component) {
        if (component instanceof Container) {
            ((Container) component).doLayout();
            for (final Component child : ((Container) component).getComponents()) {
                layout(child);
            }
        }
    }
}

/*
 * Stand-in for the report engine's SimplePrint, part of the maker's library that can't be had.
 * Written from this program's callers: prints the values the program filled in, as the preview
 * shows them, through the JDK's printing and without a dialog.
 */
package ru.medsoftpro.report;

import java.awt.Window;
import java.net.URL;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import ru.medsoftpro.report.utilities.Block;

public class SimplePrint extends Report {

    private PrintService service;

    public SimplePrint(URL template) {
        super(null, template);
    }

    public SimplePrint(Window owner, List<List<Block>> pages, int orientation) {
        super(owner, pages, orientation);
    }

    /** A printer of that name, else the system's default printer. */
    public void setDefaultPrinter(String printerName) {
        for (final PrintService s : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (s.getName().equals(printerName)) {
                service = s;
            }
        }
    }

    public void printAllPage() {
        if (checkTemplates()) {
            print(service, false);
        }
    }
}

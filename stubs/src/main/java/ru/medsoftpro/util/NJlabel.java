// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import javax.swing.JLabel;

/** A plain label. */
public class NJlabel extends JLabel {
}

// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import javax.swing.JLabel;

/** The maker's logo label; here a neutral label without a link. */
public class MsfLink extends JLabel {
}

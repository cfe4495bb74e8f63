// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

/** Callback used between forms and library components. */
public interface InterformListener {
    void action(Object o);
}

// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

/** A plain pair of values. */
public class ToupleTwo<A, B> {
    public A first;
    public B second;

    public ToupleTwo(A first, B second) {
        this.first = first;
        this.second = second;
    }
}

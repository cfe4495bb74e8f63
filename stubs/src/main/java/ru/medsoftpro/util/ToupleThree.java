// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

/** A plain triple of values. */
public class ToupleThree<A, B, C> {
    public A first;
    public B second;
    public C third;

    public ToupleThree(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}

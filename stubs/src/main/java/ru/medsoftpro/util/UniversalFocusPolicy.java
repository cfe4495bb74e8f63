// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/** Cyclic focus order over a given array of components, skipping those that can't take focus. */
public class UniversalFocusPolicy extends FocusTraversalPolicy {

    private Component[] order = new Component[0];

    public void setComponents(Component[] components) {
        order = components == null ? new Component[0] : components.clone();
    }

    private int indexOf(Component c) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private static boolean ok(Component c) {
        return c != null && c.isFocusable() && c.isEnabled() && c.isShowing();
    }

    private Component step(Component from, int dir) {
        int n = order.length;
        int i = indexOf(from);
        for (int k = 1; k <= n; k++) {
            Component c = order[Math.floorMod((i < 0 && dir < 0 ? 0 : i) + dir * k, n)];
            if (ok(c)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public Component getComponentAfter(Container root, Component c) {
        return step(c, 1);
    }

    @Override
    public Component getComponentBefore(Container root, Component c) {
        return step(c, -1);
    }

    @Override
    public Component getFirstComponent(Container root) {
        return order.length == 0 ? null : step(order[order.length - 1], 1);
    }

    @Override
    public Component getLastComponent(Container root) {
        return order.length == 0 ? null : step(order[0], -1);
    }

    @Override
    public Component getDefaultComponent(Container root) {
        return getFirstComponent(root);
    }
}

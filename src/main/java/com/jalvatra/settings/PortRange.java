/*
 * Mutable pair of ints. The constructor does not check that min is at most max.
 */
package com.jalvatra.settings;

public final class PortRange {
    public int min;
    public int max;

    public PortRange(int min, int max) {
        this.min = min; this.max = max;
    }
}

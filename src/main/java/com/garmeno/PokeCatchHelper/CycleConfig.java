/*
 * Holds one cycle candidate in milliseconds: a window followed by an equal gap, so cycle is twice
 * window.
 */
package com.garmeno.PokeCatchHelper;

public class CycleConfig {
    public long window;
    public long gap;
    public long cycle;

    public CycleConfig(long startingWindow) {
        window = startingWindow;
        gap = startingWindow; // Default to matching window size
        cycle = window + gap;
    }
}

/*
 * Calibration result: window and gap sizes, the tested offset, and the percentage of throws
 * predicted correctly.
 */
package com.garmeno.PokeCatchHelper;

public class ThrowWindow {
    public long window;
    public long gap;
    public long offset;
    public int confidence;

    public ThrowWindow(long windowSize, long windowGap, long tmpOffset, int confidenceLevel) {
        window = windowSize;
        gap = windowGap;
        offset = tmpOffset;
        confidence = confidenceLevel;
    }
}

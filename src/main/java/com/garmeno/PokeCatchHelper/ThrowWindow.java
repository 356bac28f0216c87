package com.garmeno.PokeCatchHelper;

public class ThrowWindow {
    public long start;
    public long end;
    public long offset;
    public int confidence;

    /**
     * start receives the window size and end receives the gap.
     */
    public ThrowWindow(long windowSize, long windowGap, long tmpOffset, int confidenceLevel) {
        start = windowSize;
        end = windowGap;
        offset = tmpOffset;
        confidence = confidenceLevel;
    }
}

package com.garmeno.PokeCatchHelper;

import java.util.Comparator;

/**
 * Sorts highest confidence first. Ties go to the window closest to 60000 ms (60 s).
 */
class WindowComparator implements Comparator {
    public int compareWindows(ThrowWindow o1, ThrowWindow o2) {
        int confidenceDiff = o2.confidence - o1.confidence;
        if (confidenceDiff != 0) {
            return confidenceDiff;
        } else {
            return (int) (Math.abs(o1.window - 60000) - Math.abs(o2.window - 60000));
        }
    }

    public int compare(Object o1, Object o2) {
        return compareWindows((ThrowWindow) o1, (ThrowWindow) o2);
    }
}

/*
 * One throw outcome: direction -1 for a miss, 1 for a catch, and time in ms after timeBase.
 */
package com.garmeno.PokeCatchHelper;

public class ThrowEvent {
    public int direction;
    public long time;

    ThrowEvent(long eventTime, int tmpDirection) {
        direction = tmpDirection;
        time = eventTime;
    }
}

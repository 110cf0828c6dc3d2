package com.hp.opr.support.util;

/**
 * Finds the event filters whose criteria select closed events.
 */
public class EventFilterUtil {

    public EventFilterUtil() {
    }

    public void printFiltersThatMatchClosedEvents() {
        throw new UnsupportedOperationException("pending");
    }
}

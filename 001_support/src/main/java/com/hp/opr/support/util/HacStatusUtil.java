package com.hp.opr.support.util;

/**
 * Lists the High Availability Controller assignment of the services.
 */
public class HacStatusUtil {

    public HacStatusUtil() {
    }

    public void listHacStatus() {
        throw new UnsupportedOperationException("pending");
    }
}

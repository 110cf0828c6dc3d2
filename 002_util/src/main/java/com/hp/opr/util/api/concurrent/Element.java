package com.hp.opr.util.api.concurrent;

/**
 * Defines an element in a collection and it's characteristics
 *
 * @param <T> the type the element is compared with
 */
public interface Element<T> extends Comparable<T> {

    /**
     * Get element Key
     * @return the key of the element
     */
    public String getElementKey();

}

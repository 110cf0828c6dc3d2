/*
 * Callback that receives each element a filter lets through.
 */
package com.hp.opr.util.api.concurrent;

public interface FilteredElementListener<T>
{

  public void filteredElement(T elem);
}

/*
 * Orders trace lines by one field chosen at construction: date, name index or level. The
 * no-argument constructor leaves the field at 0, so it sorts by date. Any other field value makes
 * every pair compare as equal.
 */
package com.hp.opr.support.tracegui;

import java.io.Serializable;
import java.util.Comparator;

public class TraceComparator implements Comparator<TraceLine>, Serializable
{
  private static final long serialVersionUID = 4681032320423336212L;
  private int m_iSortField = 0;

  TraceComparator(int iSortField)
  {
    m_iSortField = iSortField;
  }

  TraceComparator()
  {
  }

  // Sort fields: 0 = date, 1 = name (by its index, the order in which the names were first
  // seen), 2 = level
  @Override
  public int compare(TraceLine first, TraceLine second)
  {
    if (m_iSortField == 2)
    {
      return Integer.compare(first.getLevel().toInt(), second.getLevel().toInt());
    } else if (m_iSortField == 1)
    {
      return Short.compare(first.getName(), second.getName());

    } else if (m_iSortField == 0)
    {
      long t1 = first.getDateStamp();
      long t2 = second.getDateStamp();
      // Explicit comparison avoids subtracting the long stamps, which could overflow.
      if (t1 > t2)
        return 1;
      else if (t1 < t2)
        return -1;
      else
        return 0;
    } else
    {
      return 0;

    }

  }

}

/*
 * Holds one table row as a growable list of string cells keyed by a UUID. New rows get a random
 * id, and clone keeps the same id, so TrcGuiConfigTable still matches a clone to its original.
 */
package com.hp.opr.support.tracegui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TrcGuiRow implements Cloneable
{
  private UUID m_id = null;

  public UUID getId()
  {
    return m_id;
  }

  public void setId(UUID id)
  {
    m_id = id;
  }

  public TrcGuiRow()
  {
    m_id = UUID.randomUUID();
  }

  private final List<String> m_columns = new ArrayList<String>();

  public String getColumn(int iIndex)
  {
    if(iIndex >= m_columns.size())
    {
      return "";
    }
    return m_columns.get(iIndex);
  }

  public void setColumn(int iIndex, String strValue)
  {
    // An index past the end appends rather than padding with blanks, so setColumn(5, x) on an
    // empty row stores x at index 0.
    if(iIndex >= m_columns.size())
    {
      m_columns.add(strValue);
    }
    else
    {
      m_columns.set(iIndex, strValue);
    }
  }

  public int size()
  {
    return m_columns.size();
  }

  @Override
  public TrcGuiRow clone() throws CloneNotSupportedException
  {
    TrcGuiRow clone = new TrcGuiRow();
    clone.setId(m_id);
    clone.m_columns.addAll(m_columns);
    return clone;
  }
}

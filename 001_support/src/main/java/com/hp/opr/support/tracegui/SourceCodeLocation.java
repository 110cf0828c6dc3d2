/*
 * Reads and writes a row's column 0 as its caption and column 1 as its location through the
 * inherited column accessors.
 */
package com.hp.opr.support.tracegui;

public class SourceCodeLocation extends TrcGuiRow
{
  public String getCaption()
  {
    return getColumn(0);
  }

  public void setCaption(String strCaption)
  {
    setColumn(0, strCaption);
  }

  public String getLocation()
  {
    return getColumn(1);
  }

  public void setLocation(String strLocation)
  {
    setColumn(1, strLocation);
  }

}

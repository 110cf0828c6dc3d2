/*
 * Holds caption and location rows for a table view. The constructor fills the inherited name,
 * width and type arrays that the column queries read. Edits write straight into the stored row
 * objects. Load and write pass the same file in the user's home directory and the same element
 * names to the inherited XML routines.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SourceLocationTable extends TrcGuiConfigTable
{
  private static final long serialVersionUID = -4586052825840836258L;
  public static final int CAPTION_COL = 0;
  public static final int LOCATION_COL = 1;
  public static final String LOCATIONS_FILE = "sourcecodelocations.xml";
  private static Logger s_log = Logger.get(SourceLocationTable.class);

  public SourceLocationTable()
  {
    // All three arrays are indexed by CAPTION_COL and LOCATION_COL and must stay length 2, since
    // getColumnCount reports the names array length.
    m_columnNames = new String[2];
    m_columnNames[CAPTION_COL] = "Caption";
    m_columnNames[LOCATION_COL] = "Location";

    m_columnWidths = new int[2];
    m_columnWidths[CAPTION_COL] = 180;
    m_columnWidths[LOCATION_COL] = 350;

    m_columnTypes = new Class[2];
    m_columnTypes[CAPTION_COL] = String.class;
    m_columnTypes[LOCATION_COL] = String.class;

  }

  @Override
  public int getColumnCount()
  {
    return m_columnNames.length;
  }

  @Override
  public String getColumnName(int col)
  {
    return m_columnNames[col];
  }

  @Override
  public Class getColumnClass(int col)
  {
    return m_columnTypes[col];
  }

  public void setLocations(List<TrcGuiRow> locations)
  {
    // Each row is cloned, so table edits do not change the caller's list. A row whose clone fails
    // is logged and skipped, leaving fewer rows than were passed in.
    ArrayList<TrcGuiRow> rows = new ArrayList<TrcGuiRow>(locations.size());
    for (TrcGuiRow location : locations)
    {
      try
      {
        rows.add(location.clone());
      } catch (CloneNotSupportedException e)
      {
        s_log.error(e, "failed to clone ");
      }
    }
    setRows(rows);
  }

  @Override
  public Object getValueAt(int row, int col)
  {
    TrcGuiRow location = getRow(row);
    // A row index with no row yields an empty string instead of null.
    if (location != null)
    {
      return location.getColumn(col);
    } else
    {
      return "";
    }

  }

  @Override
  public void setValueAt(Object value, int row, int col)
  {
    TrcGuiRow location = getRow(row);
    if (location != null)
    {
      // The cast relies on both column types being String; any other value type would throw
      // ClassCastException.
      location.setColumn(col, (String) value);
      fireTableDataChanged();
    }

  }

  public void addLocation(TrcGuiRow location)
  {
    // Adding uses the same modifyRow call as modifyLocation.
    modifyRow(location);
  }

  public void removeLocation(TrcGuiRow location)
  {
    removeRow(location);
  }

  public void modifyLocation(TrcGuiRow location)
  {
    modifyRow(location);
  }

  public void loadSourceCodeLocations()
  {
    // The path joins the user.home property, the platform separator and the fixed file name.
    loadFromXML(System.getProperty("user.home") + File.separator
        + LOCATIONS_FILE, "sourcecodelocation", "caption", "location");

  }

  public void writeSourceCodeLocations()
  {
    saveToXML(System.getProperty("user.home") + File.separator
        + LOCATIONS_FILE, "sourcecodelocation", "caption", "location");
  }
}

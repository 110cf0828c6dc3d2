package com.hp.opr.support.tracegui;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Level;

/**
 * Table model that reads its rows live from the TraceView, so the row count and cell values follow
 * the view. Column indexes are fixed by the constants above.
 */
public class TraceTable extends AbstractTableModel
{

  private static final long serialVersionUID = -3722864375285265149L;

  public static final int DATE_COL = 0;

  public static final int SOURCE_COL = 1;

  public static final int APP_COL = 2;

  public static final int NAME_COL = 3;

  public static final int PID_COL = 4;

  public static final int TID_COL = 5;

  public static final int LEVEL_COL = 6;

  public static final int MSG_COL = 7;

  public static final int DATE_COL_WIDTH = 160;

  public static final int SOURCE_COL_WIDTH = 130;

  public static final int APP_COL_WIDTH = 130;

  public static final int NAME_COL_WIDTH = 250;

  public static final int PID_COL_WIDTH = 80;

  public static final int TID_COL_WIDTH = 80;

  public static final int LEVEL_COL_WIDTH = 80;

  public static final int MSG_COL_WIDTH = 550;

  public static final String DATE_COL_NAME = "Date";

  public static final String SOURCE_COL_NAME = "Source";

  public static final String APP_COL_NAME = "Application";

  public static final String NAME_COL_NAME = "Category";

  public static final String PID_COL_NAME = "PID";

  public static final String TID_COL_NAME = "TID";

  public static final String LEVEL_COL_NAME = "Level";

  public static final String MSG_COL_NAME = "Message";

  private String[] m_columnNames =
  { DATE_COL_NAME, SOURCE_COL_NAME, APP_COL_NAME, NAME_COL_NAME, PID_COL_NAME, TID_COL_NAME, LEVEL_COL_NAME, MSG_COL_NAME };

  /**
   * Width 0 marks a hidden column throughout this class. Source, Application, PID and TID start
   * hidden.
   */
  private int[] m_columnWidths =
  { DATE_COL_WIDTH, 0, 0, NAME_COL_WIDTH, 0, 0, LEVEL_COL_WIDTH, MSG_COL_WIDTH };

  private final Class[] m_columnTypes = new Class[]
  { String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class };

  private final TraceView m_traceView;

  private int[] m_iFindIndexes = null;

  private boolean m_bIsHighLighted = false;
  
  private boolean m_bWordWrap = false;
  
  public boolean isWordWrap()
  {
    return m_bWordWrap;
  }

  public void setWordWrap(boolean bWordWrap)
  {
    m_bWordWrap = bWordWrap;
  }
  
  public TraceTable(TraceView traceView)
  {
    m_traceView = traceView;
  }

  public int getColumnWidths()
  {
    int iTotal = 0;
    for (int width : m_columnWidths)
    {
      iTotal += width;
    }
    // The message column is left out of the total. With the defaults, 160+250+80 = 490; the 550
    // for the message is not counted.
    iTotal -= m_columnWidths[MSG_COL]; // MSG is allowed to be long
    return iTotal;
  }

  public void setColumnWidth(JTable jTable)
  {
    TableColumnModel tcm = jTable.getColumnModel();

    for (int i = 0; i < m_columnWidths.length; ++i)
    {
      // Columns are addressed by position in the column model, so this assumes the columns are
      // still in model order.
      tcm.getColumn(i).setPreferredWidth(m_columnWidths[i]);
    }
  }

  /**
   * Toggles displaying a single column in a table
   * 
   * @param jTable
   *          The table to display the change for
   * @param iColumn
   *          The column index to show or hide
   * @param strColumnName
   *          Name of the column to show or hide
   * @param iColumnWidth
   *          Column width
   * @param bShow
   *          true to show the column, false to hide
   */
  public void showColumn(JTable jTable, int iColumn, String strColumnName, int iColumnWidth, boolean bShow)
  {
    TableColumnModel tcm = jTable.getColumnModel();

    // Set the column data in the model
    if (bShow)
    {
      // The header name changes along with the width, so a hidden column has an empty header.
      m_columnWidths[iColumn] = iColumnWidth;
      m_columnNames[iColumn] = strColumnName;
    } else
    {
      m_columnWidths[iColumn] = 0;
      m_columnNames[iColumn] = "";
    }
    // Inform the UI with this new data
    tcm.getColumn(iColumn).setMinWidth(m_columnWidths[iColumn]);
    // The minimum width is set too. When hidden, the column can shrink to 0. When shown, it cannot
    // be dragged narrower than the requested width.
    tcm.getColumn(iColumn).setPreferredWidth(m_columnWidths[iColumn]);
  }

  /**
   * @param iColumn
   * @return Returns true if the supplied index column is shown or hidden
   */
  public boolean isColumnShowing(int iColumn)
  {
    return (m_columnWidths[iColumn] > 0);
  }

  public int getColumnCount()
  {
    return m_columnNames.length;
  }

  public int getRowCount()
  {
    return m_traceView.getSize();
  }

  public String getColumnName(int col)
  {
    return m_columnNames[col];
  }

  public Class getColumnClass(int col)
  {
    return m_columnTypes[col];
  }

  public TraceLine getRow(int iIndex)
  {
    return m_traceView.getTraceLine(iIndex);
  }

  public void removeRow(int iIndex)
  {
    m_traceView.removeTraceLine(iIndex);
  }

  /**
   * Given the row and column return the object that is at that location in the
   * table
   */
  public Object getValueAt(int row, int col)
  {
    int iLen = 0;
    TraceLine traceLine = m_traceView.getTraceLine(row);
    if (traceLine != null)
    {
      switch (col)
      {
      case DATE_COL:
        return traceLine.getDate(m_traceView.getDisplayTZ());
      case SOURCE_COL:
        return m_traceView.getSourceName(traceLine.getSource());
        
      case APP_COL:
        return m_traceView.getApp(traceLine.getApp());
      case NAME_COL:
        return m_traceView.getName(traceLine.getName());
      case PID_COL:
        return m_traceView.getPID(traceLine.getPID());
      case TID_COL:
        return m_traceView.getTID(traceLine.getTID());
      case LEVEL_COL:
        return traceLine.getLevel().toString();
      case MSG_COL:
        String strMessage = traceLine.getMessage();

        // Show only up to max message size
        iLen = strMessage.length();
        // A message longer than the maximum is cut and gets "..." added. With a maximum of 100, a
        // 150-character message shows 100 characters plus "...". A message of exactly 100
        // characters is left as is.
        if (iLen > m_traceView.getMaxMsgSize())
        {
          strMessage = strMessage.substring(0, m_traceView.getMaxMsgSize()) + "...";
        }

        return strMessage;
      default:
        break;
      }
    }
    // A missing line or an unknown column shows as an empty cell.
    return "";
  }

  /**
   * Search the trace lines for the specified regular expression
   * 
   * @param strRegEx
   *          The string to search for
   * @param levels
   *          |List of levels to search for
   * @param bCaseSensitive
   *          true if the search should be case-sensitive
   * @return Returns the indices of the matching traces
   */
  public int[] find(String strRegEx, Level[] levels, boolean bCaseSensitive)
  {
    // The result is kept for getFindIndexes, which returns null until the first search.
    m_iFindIndexes = Filter.find(strRegEx, levels, m_traceView.getTraceLines(), bCaseSensitive);
    return m_iFindIndexes;
  }

  /**
   * @return Returns the indices of the searched traces
   */
  public int[] getFindIndexes()
  {
    return m_iFindIndexes;
  }

  /**
   * Clear the trace table
   */
  public void clear()
  {
    // This clears the underlying view itself, not just this model.
    m_traceView.clear();
  }

  /**
   * @return Returns true if warnings, errors, and fatal are highlighted
   */
  public boolean isHighLighted()
  {
    return m_bIsHighLighted;
  }

  /**
   * Set to true if to highlight warnings, errors, and fatal traces automatically
   * 
   * @param bHighlight
   */
  public void setHighlighted(boolean bHighlight)
  {
    m_bIsHighLighted = bHighlight;
  }

  public Color getRowColour(int row)
  {
    TraceLine t = getRow(row);
    if (t == null)
    {
      // A missing row is painted white.
      return Color.WHITE;
    }

    if (!m_bIsHighLighted)
    {
      return t.getColor();
    } else
    {
      // Automatic highlighting replaces the line's own colour only for WARN, ERROR and FATAL. All
      // other levels keep their own colour.
      if (t.getLevel().equals(Level.WARN))
      {
        return Color.YELLOW;
      } else if (t.getLevel().equals(Level.ERROR))
      {
        return Color.ORANGE;
      } else if (t.getLevel().equals(Level.FATAL))
      {
        return Color.RED;
      } else
      {
        return t.getColor();
      }
    }

  }
}

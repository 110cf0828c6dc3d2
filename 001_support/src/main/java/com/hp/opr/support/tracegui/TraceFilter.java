package com.hp.opr.support.tracegui;

import java.awt.Color;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Level;

/**
 * TraceFilter filters traces based on Levels matches and names matches
 */
public class TraceFilter implements Cloneable
{
  /**
   * Stream version number - 1
   */
  public static final int VERSION = 1;

  /**
   * Multiple queries will be joined together with the AND logical operator
   */
  public static final int AND = 0;

  /**
   * Multiple queries will be joined together with the OR logical operator
   */
  public static final int OR = 1;

  /**
   * The time-filtered flags, not the date values, decide whether a bound is applied.
   */
  private boolean m_bStartTimeFiltered = false;

  private boolean m_bEndTimeFiltered = false;

  private Level m_levels[] = null;

  private String m_strMsg = null;

  private String m_strMatchName = null;

  /**
   * -1 means the date is unset. The setters ignore -1, so only reset() clears a bound once it has
   * been set.
   */
  private long m_lStartDate = -1;

  private long m_lEndDate = -1;

  private boolean m_bIsActive = false;

  private boolean m_bExclude = false;

  private boolean m_bHighlight = false;

  private String m_strCaption = null;

  private UUID m_id = null;

  private boolean m_bStartup = false;

  private Color m_highlightColor = Color.BLUE;

  private String m_strApp = null;

  private String m_strPID = null;

  private String m_strTID = null;

  private int m_iVersion = VERSION;

  private boolean m_bTemporary = false;

  private boolean m_bTextRegEx = false;

  private boolean m_bCategoryRegEx = false;

  // TraceFilters are joined together to make Queries using the AND or OR logical operators
  // AND is the default
  private int m_iOperator = AND;

  /**
   * Constructor
   */
  public TraceFilter()
  {
    // Each normal filter gets its own random id. Temporary filters all share one fixed id instead.
    m_id = UUID.randomUUID();
    // An empty level array means no level restriction in match(TraceView, TraceLine).
    m_levels = new Level[0];
  }

  /**
   * Constructor that creates a filter clone of the passed in trace
   * 
   * @param trcView
   * @param trace
   * @param bTemporary
   *          If true, set the temporary flag
   */
  public TraceFilter(TraceView trcView, TraceLine trace, boolean bTemporary)
  {
    m_levels = new Level[1];
    m_levels[0] = trace.getLevel();

    // Kept as text: match quotes it, so regex characters in it match literally.
    m_strMsg = trace.getMessage();
    m_strMatchName = trcView.getName(trace.getName());
    m_lStartDate = trace.getDateStamp();
    // Only a start bound is set; the end bound stays unfiltered.
    m_bStartTimeFiltered = true;
    m_strCaption = "Filter from Message";

    if (bTemporary)
      m_id = new UUID(0, 0);
    else
      m_id = UUID.randomUUID();

    m_strApp = trcView.getApp(trace.getApp());
    m_strPID = trcView.getPID(trace.getPID());
    m_strTID = trcView.getTID(trace.getTID());

    m_bTemporary = bTemporary;
  }

  /**
   * Reset a filter
   */
  public void reset()
  {
    m_bStartTimeFiltered = false;
    m_bEndTimeFiltered = false;
    // Levels become null here, not an empty array. match(TraceView, TraceLine) treats both as no
    // restriction. The id, highlight, colour, operator, version and temporary flag are kept.
    m_levels = null;
    m_strMsg = null;
    m_strMatchName = null;
    m_lStartDate = -1;
    m_lEndDate = -1;
    m_bIsActive = false;
    m_bExclude = false;
    m_strCaption = null;
    m_bStartup = false;
    m_strApp = null;
    m_strPID = null;
    m_strTID = null;
    m_bTextRegEx = false;
    m_bCategoryRegEx = false;
  }

  @Override
  /**
   * Clones TraceFilter object
   */
  public TraceFilter clone() throws CloneNotSupportedException
  {

    // super.clone copies every field, including the id, so the clone has the same id. The level
    // array is copied so the two filters do not share it; after reset() it is null.
    TraceFilter clone = (TraceFilter) super.clone();
    clone.setLevels(m_levels == null ? null : m_levels.clone());
    return clone;
  }

  /**
   * Returns true if the message is specified as a regular expression
   * 
   * @return
   */
  public boolean isTextRegEx()
  {
    return m_bTextRegEx;
  }

  /**
   * Set to true if the message is specified as a regular expression
   * 
   * @param bTextRegEx
   */
  public void setTextRegEx(boolean bTextRegEx)
  {
    m_bTextRegEx = bTextRegEx;
  }

  /**
   * Returns true if the category is specified as a regular expression
   * 
   * @return
   */
  public boolean isCategoryRegEx()
  {
    return m_bCategoryRegEx;
  }

  /**
   * Set to true if the category is specified as a regular expression
   * 
   * @param bCategoryRegEx
   */
  public void setCategoryRegEx(boolean bCategoryRegEx)
  {
    m_bCategoryRegEx = bCategoryRegEx;
  }

  /**
   * @return
   */
  public Level[] getLevels()
  {
    return m_levels;
  }

  public void setLevels(Level... levels)
  {
    m_levels = levels;
  }

  public String getMsg()
  {
    return m_strMsg;
  }

  /**
   * Set the Filter to filter by the specified text
   * 
   * @param strMsg
   *          String to filter on
   */
  public void setMsg(String strMsg)
  {
    m_strMsg = strMsg;
  }

  public String getMatchName()
  {
    return m_strMatchName;
  }

  public void setMatchName(String strMatchName)
  {
    m_strMatchName = strMatchName;
  }

  public long getStartDate()
  {
    return m_lStartDate;
  }

  public void setStartDate(long lStartDate)
  {
    if (lStartDate == -1) // -1 means no start date
    {
      return;
    }

    m_bStartTimeFiltered = true;
    m_lStartDate = lStartDate;
  }

  public long getEndDate()
  {
    return m_lEndDate;
  }

  public void setEndDate(long lEndDate)
  {
    if (lEndDate == -1) // -1 means no end date
    {
      return;
    }

    m_bEndTimeFiltered = true;
    m_lEndDate = lEndDate;
  }

  public boolean isStartTimeFiltered()
  {
    return m_bStartTimeFiltered;
  }

  public boolean isEndTimeFiltered()
  {
    return m_bEndTimeFiltered;
  }

  public String getCaption()
  {
    return m_strCaption;
  }

  public void setCaption(String strCaption)
  {
    this.m_strCaption = strCaption;
  }

  public UUID getId()
  {
    return m_id;
  }

  public void setId(UUID id)
  {
    this.m_id = id;
  }

  /**
   * If perfoms a search on the trace based on the field values in the filter.
   * 
   * @return Returns true if all the filled in fields match the trace line
   *         passed in
   */
  public boolean match(TraceView trcView, TraceLine trace)
  {
    // Each criterion that is set is checked in turn. In include mode, a line that fails any one of
    // them is rejected. In exclude mode, a line that matches any one of them is rejected. For
    // example, excluding level ERROR and the name "db" drops every ERROR line and every line whose
    // name contains "db".
    if ((m_levels != null) && (m_levels.length > 0))
    {
      if (Filter.match(m_levels, trace))
      {
        if (m_bExclude)
          return false;
      } else
      {
        if (!m_bExclude)
          return false;
      }
    }

    if ((m_strMatchName != null) && !m_strMatchName.isEmpty())
    {
      String strRegEx = m_strMatchName;
      if (!m_bCategoryRegEx)
        strRegEx = ".*" + "\\Q" + strRegEx + "\\E" + ".*";
      if (Filter.matchRegEx(strRegEx, trcView.getName(trace.getName())))
      {
        if (m_bExclude)
          return false;
      } else
      {
        if (!m_bExclude)
          return false;
      }
    }

    if ((m_strApp != null) && !m_strApp.isEmpty())
    {
      // The application, PID and TID values are always used as regular expressions; they have no
      // literal mode.
      if (Filter.matchRegEx(m_strApp, trcView.getApp(trace.getApp())))
      {
        if (m_bExclude)
          return false;
      } else
      {
        if (!m_bExclude)
          return false;
      }
    }

    if ((m_strPID != null) && !m_strPID.isEmpty())
    {
      if (Filter.matchRegEx(m_strPID, trcView.getPID(trace.getPID())))
      {
        if (m_bExclude)
          return false;
      } else
      {
        if (!m_bExclude)
          return false;
      }
    }

    if ((m_strTID != null) && !m_strTID.isEmpty())
    {
      if (Filter.matchRegEx(m_strTID, trcView.getTID(trace.getTID())))
      {
        if (m_bExclude)
          return false;
      } else
      {
        if (!m_bExclude)
          return false;
      }
    }

    if ((m_strMsg != null) && !m_strMsg.isEmpty())
    {
      String strRegEx = m_strMsg;
      if (!m_bTextRegEx)
        strRegEx = ".*" + "\\Q" + strRegEx + "\\E" + ".*";
      if (Filter.matchRegEx(strRegEx, trace.getMessage()))
      {
        if (m_bExclude)
          return false;
      } else
      {
        if (!m_bExclude)
          return false;
      }
    }

    // by default, showing a time range means include the end points of the time
    // range default startFilter to true, default endFilter to true
    boolean bStartTimeOK = !m_bExclude;
    // In exclude mode these flags start false and become true when a bound fails. There, true
    // means the line lies outside that bound.
    boolean bEndTimeOK = !m_bExclude;

    if (m_bStartTimeFiltered)
    {
      if (!Filter.match(m_lStartDate, trace, true))
      {
        bStartTimeOK = m_bExclude;
      }
    } else
    {
      // A bound that is not set never rejects a line, in either mode.
      bStartTimeOK = true;
    }

    if (m_bEndTimeFiltered)
    {
      if (!Filter.match(m_lEndDate, trace, false))
      {
        bEndTimeOK = m_bExclude;
      }
    } else
    {
      bEndTimeOK = true;
    }

    // Include: start and end points be inside time range
    if (!m_bExclude)
    {
      if (!bStartTimeOK || !bEndTimeOK) // If either is false
      {
        return false;
      }
    }
    // Exclude: start and end points be outside time range
    else
    {
      // When both bounds are set, the line is dropped only if it passes both, that is, if it lies
      // inside the range. A line outside either bound is kept.
      if (m_bStartTimeFiltered && m_bEndTimeFiltered)
      {
        if (!bStartTimeOK && !bEndTimeOK) // If both of them are false
        {
          return false;
        }
      } else
      {
        // When only one bound is set, the line is dropped if it lies on the matching side of that
        // bound.
        if ((m_bStartTimeFiltered && !bStartTimeOK) || (m_bEndTimeFiltered && !bEndTimeOK))
        {
          return false;
        }
      }
    }

    return true;
  } // match(TraceLine trace)

  /**
   * @return Returns True if the Filter is Selected to be evaluated
   */
  public boolean isActive()
  {
    return m_bIsActive;
  }

  /**
   * @return Returns true if this is to excluded not included
   */
  public boolean getExclude()
  {
    return m_bExclude;
  }

  /**
   * Toggles whether this Filter should include or exclude the matched lines
   * 
   * @param bExclude
   */
  public void setExclude(boolean bExclude)
  {
    this.m_bExclude = bExclude;
  }

  /**
   * @return Returns true if the lines matched by this filter should be
   *         highlighted
   */
  public boolean getHighlight()
  {
    return m_bHighlight;
  }

  public Color getHighlightColor()
  {
    return m_highlightColor;
  }

  public void setHighlightColor(Color highlightColor)
  {
    this.m_highlightColor = highlightColor;
  }

  /**
   * Toggles whether the matched lines should have their background colour
   * changed
   * 
   * @param bHighlight
   */
  public void setHighlight(boolean bHighlight)
  {
    this.m_bHighlight = bHighlight;
  }

  /**
   * Set if this Filter should evaluate or ignore this Filter
   * 
   * @param bIsActive
   */
  public void setIsActive(boolean bIsActive)
  {
    this.m_bIsActive = bIsActive;
  }

  public boolean isStartup()
  {
    return m_bStartup;
  }

  public void setStartup(boolean bStartup)
  {
    this.m_bStartup = bStartup;
  }

  public String getApp()
  {
    return m_strApp;
  }

  public void setApp(String strApp)
  {
    this.m_strApp = strApp;
  }

  public String getPID()
  {
    return m_strPID;
  }

  public void setPID(String strPID)
  {
    this.m_strPID = strPID;
  }

  public String getTID()
  {
    return m_strTID;
  }

  public void setTID(String strTID)
  {
    this.m_strTID = strTID;
  }

  public int getVersion()
  {
    return m_iVersion;
  }

  public void setVersion(int iVersion)
  {
    this.m_iVersion = iVersion;
  }

  public boolean getTemporary()
  {
    return m_bTemporary;
  }

  public int getOperator()
  {
    return m_iOperator;
  }

  public String getOperatorString()
  {
    // Any operator value other than OR is reported as "AND".
    if (m_iOperator == OR)
    {
      return "OR";
    } else
    {
      return "AND";
    }
  }

  public void setOperator(int iOperator)
  {
    m_iOperator = iOperator;
  }

  public void setOperator(String strOperator)
  {
    // Only the exact string "OR" selects OR; anything else, including "or", gives AND.
    if (strOperator.equals("OR"))
    {
      m_iOperator = OR;
    } else
    {
      m_iOperator = AND;
    }
  }

  public void setTemporary(boolean bTemporary)
  {
    if (bTemporary)
      m_id = new UUID(0, 0);
    else
      m_id = UUID.randomUUID();

    m_bTemporary = bTemporary;
  }

  /**
   * Match traces to this filter object.
   * 
   * @param allTraceLines
   *          - Input list
   * @return Subset of the input list with traces that match this filter object.
   */
  public List<TraceLine> match(TraceView trcView, List<TraceLine> allTraceLines)
  {
    // This list form applies only levels, time bounds, message and name, in that order. It does
    // not use the exclude flag, the regex flags, or the application, PID and TID fields.
    List<TraceLine> filteredTraceLines = null;

    // Filter by levels
    filteredTraceLines = Filter.match(m_levels, allTraceLines);

    // Filter by start time
    if (m_bStartTimeFiltered)
        filteredTraceLines = Filter.match(m_lStartDate, filteredTraceLines, true);
 
    // Filter by end time
    if (m_bEndTimeFiltered)
      filteredTraceLines = Filter.match(m_lEndDate, filteredTraceLines, false);

    // Filter by message
    filteredTraceLines = Filter.match(m_strMsg, filteredTraceLines);

    // Filter by name
    filteredTraceLines = Filter.matchName(trcView, m_strMatchName, filteredTraceLines);

    return filteredTraceLines;
  }

}

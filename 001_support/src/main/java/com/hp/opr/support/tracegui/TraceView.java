/*
 * Loads text logs and binary trc files from chosen files, folders or zip archives into an
 * in-memory list of TraceLine rows, and keeps the views a table needs over them. A load starts in
 * readInFiles or readInFolder. It runs in a SwingWorker Task when an app is present and on the
 * calling thread otherwise, and reaches readInFile, which picks a line parser or the binary reader
 * and passes each row to addTraceLine. addTraceLine joins undated continuation lines onto an
 * earlier row, updates per-level counters and the date range, and copies rows kept by active
 * filters into a filtered list. A Swing Timer and worker property events drive the progress
 * monitor and the final table refresh.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JLabel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.apache.commons.io.input.CloseShieldInputStream;
import org.apache.log4j.Level;

/**
 * Listens to property events of its own Task, to learn when a load ends, and to ticks of m_timer,
 * to update the progress dialog while a load runs.
 */
public class TraceView implements PropertyChangeListener, ActionListener
{



  /**
   * Record type bytes that readInXPLFile reads before each record of a trc file. Any other byte
   * value starts no record body, so the reader moves on one byte at a time until it meets a known
   * type.
   */
  public static final byte STRINGDATA = 10;
  public static final byte TRACEDATA = 11;
  public static final byte TRACEHEADER = 16;
  
  /**
   * Single-bit severity flags; SEVERITYMASK is their OR (1 | 2 | 4 = 7), so masking a value with
   * it keeps just these three bits.
   */
  public static final int INFO = 0x0001;
  public static final int WARN = 0x0002;
  public static final int ERROR = 0x0004;
  public static final int SEVERITYMASK = 0x0007;

  
	/**
	 * Rows kept by the active filters or by the time-difference search. They are shown instead of
	 * m_allTraceLines while m_bFiltered is true, and both lists hold the same TraceLine objects.
	 */
	private List<TraceLine> m_filteredTraceLines = null;
	private List<TraceLine> m_allTraceLines = null;
	/**
	 * Chooses the list that getTraceLine, getSize, getTraceLines and the counters read. It is set
	 * when an active filter is added or activated, or when the time-difference view is turned on.
	 */
	private boolean m_bFiltered = false;
  /**
   * While true, addTraceLine drops every line and returns -1; lines arriving meanwhile are not
   * queued.
   */
  private boolean m_bPaused = false;
  /**
   * When false, dated lines are not stored in m_allTraceLines. Only m_lastTraceLine and, under a
   * filter, the filtered list keep them.
   */
  private boolean m_bKeepAll = true;
  // last dated line added, where continuation lines go when m_bKeepAll is false
  private TraceLine m_lastTraceLine = null;
	private boolean m_bIncludeFilename = false;
  /**
   * Smallest and largest date stamps of rows added so far; -1 until the first dated row arrives.
   */
  private long m_lEarliestDate = -1;
  private long m_lLatestDate = -1;
  /**
   * Per-level counts of dated rows added. The Filtered counters below count rows in
   * m_filteredTraceLines, and updateCount shows the two as "filtered/total".
   */
  private long m_lFatal = 0;
  private long m_lError = 0;
  private long m_lWarning = 0;
  private long m_lInfo = 0;
  private long m_lDebug = 0;
  private long m_lTrace = 0;
  private long m_lFatalFiltered = 0;
  private long m_lErrorFiltered = 0;
  private long m_lWarningFiltered = 0;
  private long m_lInfoFiltered = 0;
  private long m_lDebugFiltered = 0;
  private long m_lTraceFiltered = 0;
  private int m_iStartingRow = 0;
  /**
   * Turns the time-difference view on; applyTimeDifference passes m_lTimeDifference and
   * m_bMatchCategory to Filter.findTimeDelay.
   */
  private boolean m_bShowTimeDifference = false;
  private boolean m_bMatchCategory = false;
  private long m_lTimeDifference = -1;
  
	/**
	 * Interned string tables. A TraceLine stores a short index into them, and the matching map
	 * gives each string's position, so a repeated value reuses its index.
	 */
	private List<String> m_names;
  private List<String> m_apps;
  private List<String> m_pids;
  private List<String> m_tids;
	
	private Map<String, Integer> m_namesMap;
  private Map<String, Integer> m_appsMap;
  private Map<String, Integer> m_pidsMap;
  private Map<String, Integer> m_tidsMap;
	
  /**
   * Filters that keepTraceLine applies in list order; the order matters because one kind of miss
   * stops the loop.
   */
  private List<TraceFilter> m_filters = null;
  
	/**
	 * Files read so far. A file's position is the source index used by getSource and
	 * getSourceName, and zip entries are recorded as the zip path, a separator and the entry name.
	 */
	private List<File> m_loadedFiles = null;
	
	/**
	 * Name of the file being read, shown in the progress note by Update.
	 */
	private String m_strLoadingFile = "";
	
	/**
	 * Progress dialog of the current load; a new one is made for each load and none without an
	 * app.
	 */
	private ProgressMonitor m_progressMonitor = null;
	
	/**
	 * Worker of the current load; a new one is made per load because a SwingWorker runs only once.
	 */
	private Task m_task = null;
	// number of files read so far
	private int m_iLoadedFiles = -1;
	// folder currently being read into memory
	private String m_strFolderPath = null;
	/**
	 * Zip archive the current load reads from, or null for plain files.
	 */
	private String m_strZipFile = null;
	// read files subdirectories
	private boolean m_bRecursive = false;
	
	/**
	 * With no app, loads run on the calling thread and there is no progress dialog or table
	 * refresh.
	 */
	private TraceGUIApp m_app = null;
	
	// files to read in
	private File m_filesToReadIn[] = null;
	// set when need to read in specific files;
	private boolean m_bReadInFiles = false;
	
	/**
	 * Passed to refreshTable when a load ends. It is true only when the load started with nothing
	 * loaded and sorting was not forced to stay.
	 */
	private boolean m_bInitSort = false;
	/**
	 * Fires every 500 ms during a load; each tick queues an Update on the event thread.
	 */
	private Timer m_timer = null;
	
	/**
	 * While capture is on, each added row, or the text of each continuation, is also written to
	 * m_captureFile and flushed.
	 */
	private boolean m_bCapture = false;
	private BufferedWriter m_captureFile = null;
	/**
	 * Set when a file of the matching kind has been read; the app reads them through the has...
	 * getters.
	 */
	private boolean m_bHasXPL = false;
	private boolean m_bIsThreadDump = false;
	private boolean m_bHasSvcDisc = false;
	private boolean m_bHasFlowTrace = false;
	private boolean m_bHasJVMStats = false;
  private long m_lLastRefresh = -1L;
	
	/**
	 * Zone used to parse dates while reading. It is null when the preference holds the first
	 * TIMEZONES entry, and the formatter then keeps its default zone.
	 */
	private TimeZone m_logTZ = null;
	private TimeZone m_displayTZ = null;
  
  /**
   * Charsets tried in order by auto detection; the first that decodes the whole stream is used.
   * ISO-8859-1 maps every byte to a character, so it accepts any non-empty stream that the two
   * before it reject.
   */
  static final String[] CHARSETS =
  {
      "UTF-8", "windows-1252", "ISO-8859-1"
  };
  /**
   * Value of the "charset" preference that asks readInLines to try CHARSETS instead of one named
   * charset.
   */
  static final String AUTO_DETECT = " auto detect ";
  private Sanitizer m_sanitizer = null;
  /**
   * Date range applied to the lines read. It is kept so that refresh reads the files again with
   * the same range.
   */
  private TraceFilter m_timeFilter = null;
  /**
   * Limit read from the "maxmsgsize" preference, 25000 when unset, and handed out by
   * getMaxMsgSize.
   */
  private int m_iMaxMsgSize = 25000;
	
	/**
 * Loads the selected files or folder in the background.
 */
	class Task extends SwingWorker<Void, Void>
	{
		/**
		 * Runs on the worker thread. m_bReadInFiles picks between the chosen files and a whole
		 * folder, and the timer started here lets Update show progress on the event thread
		 * meanwhile.
		 */
		@Override
    public Void doInBackground()
		{
			m_timer.start();		
			setProgress(0);
      
			if (m_bReadInFiles)
		  {
	  		// The maximum is the number of chosen files, so the note reads "n of max" and
	  		// propertyChange can see when all are counted.
	  		m_progressMonitor.setMaximum(m_filesToReadIn.length);
        for (int i = 0; i < m_filesToReadIn.length; i++)
			  {
          // Each file is read in its own try, so an exception from one is logged and the rest are
          // still read.
          try
          {
            // zip entries are given by their names in the zip, as readInFolderInThread does
            readInFile(m_strZipFile == null ? m_filesToReadIn[i].getAbsolutePath() : m_filesToReadIn[i].getPath(), m_strZipFile, m_timeFilter, m_bIsThreadDump);
          } catch (Exception e)
          {
            s_log.error(e);
          }
          // Counted even when reading failed, so the count still reaches the maximum that
          // propertyChange compares against.
          m_iLoadedFiles++;
        }
		  }
			else
		  {
        // Folder mode passes no name or date filter, so every file listed is read. m_iLoadedFiles
        // is -1 here, so readInFolderInThread sets the monitor maximum itself.
        readInFolderInThread(m_strFolderPath, m_strZipFile, null, null, m_timeFilter, false, m_bRecursive);
	  	}
      
	  	setProgress(100);
	  	return null;

		}




		/**
		 * Ends only with a log line; the end of a load is handled in propertyChange when the state
		 * turns DONE.
		 */
		@Override
		public void done()
		{
			s_log.debug(" done ");
		}
		
		
	}
  
  
  
	/**
	 * Returns the number of entries listed, files and folders alike and including those skipped,
	 * or 0 when the folder cannot be listed. A recursive call adds its count to the monitor
	 * maximum, so the total grows as subfolders are found.
	 */
	public int readInFolderInThread(String strPath, String strZipFile, String strFileFilter, TraceFilter fileFilter, TraceFilter timeFilter, boolean bExcludeFilter, boolean bRecursive)
  {
    File f = new File(strPath);
    File[] listOfFiles = null;
    Map<File, Long> filesMap = null;
    if (strZipFile != null)
    {
      // In a zip, the listed File objects hold entry names, and the map gives each entry's stored
      // time for the date check below.
      filesMap = getZipFolderFiles(strPath, strZipFile, false);
      listOfFiles = filesMap.keySet().toArray(new File[filesMap.size()]);
    } else
    {
      listOfFiles = f.listFiles();      
    }
    if (listOfFiles != null)
    {
      int iTotalFiles = listOfFiles.length;
      // Only the first call of a load finds -1. It starts the count at 0 and sets the maximum to
      // the top-level count, while nested calls add to the maximum instead.
      if (m_iLoadedFiles == -1)
      {
        m_iLoadedFiles = 0;
        if (m_progressMonitor != null)
        {
          m_progressMonitor.setMaximum(iTotalFiles);
        }
      }
      
      Pattern p = null;
      if (strFileFilter != null)
      {
        // The name filter is a regular expression searched anywhere in the name, so "trace"
        // matches "opr-trace.log".
        p = Pattern.compile(strFileFilter);
      }
      for (int i = 0; i < listOfFiles.length; i++)        
      {         
        // Zip entries skip the isFile test because their File objects hold entry names, not disk
        // paths; as a result a zip listing never recurses.
        if (listOfFiles[i].isFile() || strZipFile != null)
        {
          if (p != null)
          {
            String strName = listOfFiles[i].getName();
            
            Matcher m = p.matcher(strName);
            // With bExcludeFilter true, every name passes on to the date check, matching or not;
            // with it false, a non-matching name is skipped.
            if (m.find() || bExcludeFilter)
            {
              if (fileFilter != null)
              {
                long lLastModified = listOfFiles[i].lastModified();
                if (strZipFile != null)
                {
                  lLastModified = filesMap.get(listOfFiles[i]).longValue();
                }
                // Only a start bound is checked here: a file last modified before the start date
                // is skipped, and a start of -1 means no bound.
                if (fileFilter.getStartDate() != -1)
                {
                
                  if (lLastModified < fileFilter.getStartDate())
                  {
                    s_log.debug(new Object []{"excluding because of time modified is less than start time", listOfFiles[i].getAbsolutePath()});
                    continue;
                  }
                }
              }
            } else
            {
              s_log.debug(new Object []{"excluding " + listOfFiles[i].getAbsolutePath()});
              continue;
            }
          }
          s_log.debug(new Object []{"reading in " +listOfFiles[i].getAbsolutePath()});
          // Disk files are passed by absolute path and zip entries by their path inside the zip,
          // the form readInFile expects together with strZipFile.
          if (strZipFile == null)
          {
            readInFile(listOfFiles[i].getAbsolutePath(), strZipFile, timeFilter, m_bIsThreadDump);
          } else
          {
            readInFile(listOfFiles[i].getPath(), strZipFile, timeFilter, m_bIsThreadDump);
          }
          m_iLoadedFiles++;
        }  
        else if (bRecursive)
        {
          int iFiles = 0;
          // A subfolder is read with the same name, date and time filters as its parent.
          iFiles = readInFolderInThread(listOfFiles[i].getAbsolutePath(), strZipFile, strFileFilter, fileFilter, timeFilter, bExcludeFilter, bRecursive);
          if (m_progressMonitor != null)
          {
            m_progressMonitor.setMaximum(m_progressMonitor.getMaximum() + iFiles);
          }
        }
      }
      return listOfFiles.length;
    } else
    {
      return 0;
    }
  }	
  
  
  /**
   * Each filter passes through addFilter, so any active one turns the filtered view on. Rows are
   * only checked against them as they are added later.
   */
  public TraceView(List<TraceFilter> listFilter, TraceGUIApp app)
  {    
    init(app);
    
    
    // add new filters
    for (TraceFilter filter : listFilter)
    {
      addFilter(filter);
    }
  }
	
  
  public TraceView(TraceGUIApp app)
  {
    init(app);
  }
  
  /**
   * Creates the empty lists and maps, reads the time zone and message size preferences, and makes
   * the progress monitor only when there is an app.
   */
  private void init(TraceGUIApp app)
  {
    m_filteredTraceLines = new ArrayList<TraceLine>();
    m_loadedFiles = new ArrayList<File>();
    m_allTraceLines = new ArrayList<TraceLine>();
    m_filters = new ArrayList<TraceFilter>();
    m_names = new ArrayList<String>();
    m_apps = new ArrayList<String>();
    m_pids = new ArrayList<String>();
    m_tids = new ArrayList<String>();
    m_namesMap = new HashMap<String, Integer>();
    m_appsMap = new HashMap<String, Integer>();
    m_pidsMap = new HashMap<String, Integer>();
    m_tidsMap = new HashMap<String, Integer>();
    m_app = app;
    
		Preferences prefs = Preferences.userNodeForPackage(TraceGUIApp.class);
		// The "logtimezone" and "displaytimezone" preferences default to the first TIMEZONES
		// entry, which leaves the matching field null.
		String strTZ = prefs.get("logtimezone", TraceGUIApp.TIMEZONES[0]);
		if (!strTZ.equals(TraceGUIApp.TIMEZONES[0]))
		{
			m_logTZ = TimeZone.getTimeZone(strTZ);
		}
    strTZ = prefs.get("displaytimezone", TraceGUIApp.TIMEZONES[0]);
    if (!strTZ.equals(TraceGUIApp.TIMEZONES[0]))
    {
      m_displayTZ = TimeZone.getTimeZone(strTZ);
    }
    
    if (m_app != null)
    {
      m_progressMonitor = new ProgressMonitor(app.getMainFrame(), "Loading Files...", "", 0, 100);
    }
	
	  //Create a timer.
		m_timer = new Timer(500, this);
    
    initLoadMaxMsgSize();
  }
	
	
	public Pattern getBootLogPattern()
	{
		return m_pBootLog;
	}
	
	public Pattern getSvcDiscPattern()
	{
		return m_pSvcDisc;
	}
	
	public Pattern getWARNPattern()
	{
		return m_pWARN;
	}

  public Pattern getERRORPattern()
	{
		return m_pERROR;
	}
	
	public Pattern getFATALPattern()
	{
		return m_pFATAL;
	}
  
  public Pattern getOutOfMemoryPattern()
	{
		return m_pOutOfMemory;
	}
  
  public Pattern getCausedByPattern()
	{
		return m_pCausedBy;
	}

  public Pattern getIPTablesPattern()
	{
		return m_pIPTables;
	}
  
  public Pattern getNFSPattern()
	{
		return m_pNFS;
	}

	/**
	 * Index -1 names "localhost"; any other index is a position in m_loadedFiles.
	 */
	public String getSourceName(short shIdx)
	{
		if (shIdx == -1)
		{
			return "localhost";
		}
		File file = m_loadedFiles.get(shIdx);
		return file.getName();
	}
	
	public String getSource(short shIdx)
	{
    if (shIdx == -1)
    {
      return "localhost";
    }
		File file = m_loadedFiles.get(shIdx);
		return file.getAbsolutePath();
	}
	
	/**
	 * A linear, case-insensitive search on getPath. It returns -1 when the path is not loaded, and
	 * the int is narrowed to short for TraceLine.
	 */
	public short getSourceIndex(String strFilePath)
	{
		int iIndex = -1;
		
		for (int i = 0; i < m_loadedFiles.size(); i++)
		{
			if (m_loadedFiles.get(i).getPath().equalsIgnoreCase(strFilePath))
			{
				iIndex = i;
				break;
			}
		}
		return (short) iIndex;
	}

	//-----------------------------------------------------------------------------------
	// get name index
	//-----------------------------------------------------------------------------------
	public short getNameIndex(String strName)
	{
		return getIndex(strName, m_names, m_namesMap);
	}

  //-----------------------------------------------------------------------------------
	// get app index
	//-----------------------------------------------------------------------------------
	public short getAppIndex(String strApp)
	{
		return getIndex(strApp, m_apps, m_appsMap);
	}

  //-----------------------------------------------------------------------------------
	// get pid index
	//-----------------------------------------------------------------------------------
	public short getPIDIndex(String strPID)
	{
		return getIndex(strPID, m_pids, m_pidsMap);
	}

  //-----------------------------------------------------------------------------------
	// get tid index
	//-----------------------------------------------------------------------------------
	public short getTIDIndex(String strTID)
	{
		return getIndex(strTID, m_tids, m_tidsMap);
	}

	//-----------------------------------------------------------------------------------
	// get name
	//-----------------------------------------------------------------------------------
	public String getName(short shIdx)
	{
		// -1 and any index outside the table both give ""; an out-of-range index is also logged at
		// debug level.
		if (shIdx == -1)
		{
      return "";
		}
		if (shIdx < m_names.size() && shIdx >= 0)
		{
			return m_names.get(shIdx);
		}
		else
		{
			s_log.debug(new Object [] {"illegal name index " + shIdx + " vs " + m_names.size()});
			return "";
		}
	}

	//-----------------------------------------------------------------------------------
	// remove name index
	//-----------------------------------------------------------------------------------
	public void removeNameIndex(short shIdx)
	{
		removeIndex(shIdx, m_names);
	}
  
  //-----------------------------------------------------------------------------------
	// get app
	//-----------------------------------------------------------------------------------
	public String getApp(short shIdx)
	{
		if (shIdx == -1)
		{
      return "";
		}
		if (shIdx < m_apps.size() && shIdx >= 0)
		{
			return m_apps.get(shIdx);
		}
		else
		{
			s_log.debug(new Object [] {"illegal name index " + shIdx + " vs " + m_apps.size()});
			return "";
		}
	}

  //-----------------------------------------------------------------------------------
	// get TID
	//-----------------------------------------------------------------------------------
	public String getTID(short shIdx)
	{
		if (shIdx == -1)
		{
      return "";
		}
		if (shIdx < m_tids.size() && shIdx >= 0)
		{
			return m_tids.get(shIdx);
		}
		else
		{
			s_log.debug(new Object [] {"illegal name index " + shIdx + " vs " + m_tids.size()});
			return "";
		}
	}
  
  //-----------------------------------------------------------------------------------
	// get PID
	//-----------------------------------------------------------------------------------
	public String getPID(short shIdx)
	{
		if (shIdx == -1)
		{
      return "";
		}
		if (shIdx < m_pids.size() && shIdx >= 0)
		{
			return m_pids.get(shIdx);
		}
		else
		{
			s_log.debug(new Object [] {"illegal name index " + shIdx + " vs " + m_pids.size()});
			return "";
		}
	}
  
	//-----------------------------------------------------------------------------------
	// remove index helper
	//-----------------------------------------------------------------------------------
	private void removeIndex(short shIdx, List<String> list)
	{
		// The short widens to int, so this removes by position and shifts later strings down one
		// place.
		list.remove(shIdx);
	}

	//-----------------------------------------------------------------------------------
	// get index helper
	//-----------------------------------------------------------------------------------
	private short getIndex(String strObj, List<String> list, Map<String, Integer> map)
	{
		Integer iIndex = null;
		String strTmpObj = strObj;

		if (strObj == null)
		{
			strTmpObj = "";
		}

		iIndex = map.get(strTmpObj);
		if (iIndex == null)
		{
			list.add(strTmpObj);
			iIndex = list.size() - 1;
			map.put(strTmpObj, iIndex);
		}

		return iIndex.shortValue();
	}

	public int getStartingRow()
	{
		return m_iStartingRow;
	}


	public void setStartingRow(int iStartingRow)
	{
		m_iStartingRow = iStartingRow;
	}
  
  /**
   * Rebuilds the filtered list from Filter.findTimeDelay over the rows now shown, recounting the
   * filtered counters from zero and turning the filtered view on.
   */
  public void applyTimeDifference()
  {
    if (m_bShowTimeDifference)
    {
      resetTraceLineColor();
      // A copy is taken before the clear below, because getTraceLines returns m_filteredTraceLines
      // in a filtered view and clearing it would empty the input.
      List<TraceLine> lines = new ArrayList<TraceLine>(getTraceLines());
      List<TraceLine> filteredLines;
      m_filteredTraceLines.clear();
      m_lFatalFiltered = 0;
      m_lErrorFiltered = 0;
      m_lWarningFiltered = 0;
      m_lInfoFiltered = 0;
      m_lDebugFiltered = 0;
      m_lTraceFiltered = 0;
      m_bFiltered = true;
      filteredLines = Filter.findTimeDelay(lines, m_lTimeDifference, m_bMatchCategory);
      for (TraceLine t : filteredLines)
      {
        incrementFilteredCounter(t.getLevel());
        m_filteredTraceLines.add(t);
      }
    }
  }
  
  public void showTimeDifference(long lTimeDifference, boolean bMatchCategory)
  {
    m_lTimeDifference = lTimeDifference;
    m_bShowTimeDifference = true;
    m_bMatchCategory = bMatchCategory;
    applyTimeDifference();
  }
  
  public void setSanitize(Sanitizer sanitizer)
  {
    m_sanitizer = sanitizer;
  }
  
  /**
   * The flag is cleared before applyFilters, since applyFilters ends with applyTimeDifference,
   * which would otherwise rebuild the time-difference list again. m_bFiltered is then true only if
   * some filter is active.
   */
  public void disableTimeDifference()
  {
    if (m_bShowTimeDifference)
    {
      m_bShowTimeDifference = false;
      resetTraceLineColor();
      m_bFiltered = false;
      Iterator<TraceFilter> it = m_filters.iterator();
      while (it.hasNext())
      {
        TraceFilter filter = it.next();
        if (filter.isActive())
        {
          m_bFiltered = true;
          break;
        }
      }
      applyFilters();
      m_bMatchCategory = false;
    }
  }
       
	public List<File> getLoadedFiles()
	{
		return m_loadedFiles;
	}

   //----------------------------------------------------------------
   // set the text for a string index
   //----------------------------------------------------------------
   public void setIndexText(
      Map<String, Map> mapPID,
      String strPID,
      String strTID,
      short shIdx,
      String strText)
   {
      // Builds a two-level table from PID to TID to a map of short index to text, making each
      // level when first needed. A later call with the same keys replaces the text for that index.
      Map<String, Map> mapTID = null;
      Map<Short, String> mapText = null;

      mapTID = mapPID.get(strPID);
      if (mapTID != null)
      {
         mapText = mapTID.get(strTID);
         if (mapText == null)
         {
            mapText = new HashMap<Short, String>();
            mapText.put(shIdx, strText);
            mapTID.put(strTID, mapText);
         }
         else
         {
            mapText.put(shIdx, strText);
         }
      }
      else
      {
         mapTID = new HashMap<String, Map>();
         mapText = new HashMap<Short, String>();
         mapText.put(shIdx, strText);
         mapTID.put(strTID, mapText);
         mapPID.put(strPID, mapTID);
      }
   }

   //----------------------------------------------------------------
   // get the text for a string index
   //----------------------------------------------------------------
   public String getIndexText(
      Map<String, Map> mapPID,
      String strPID,
      String strTID,
      short shIdx)
   {
	   Map<String, Map> mapTID = null;
	   Map<Short, String> mapText = null;
	   String strText = null;

      // Returns null when the PID, the TID or the index has no entry.
      mapTID = mapPID.get(strPID);
      if (mapTID != null)
      {
         mapText = mapTID.get(strTID);
         if (mapText != null)
         {
            strText = mapText.get(shIdx);
         }
      }

      return strText;
   } 
   
    /**
   * Autodetects the character set of an inputStream, 
   * given a list of possible encodings.
   * Attempts to decode the whole stream using
   * each encoding. 
   *  
   * @param is the InputStream to read in
   *  
   * @param charsets a vararg of Strings of encoding names
   * @return the detected Charset
   */
  private static Charset detectCharset(final InputStream is, final String... charsets)
  {
      Charset charset = null;

      // Charset names are tried in order, and the first one that decodes the stream is returned;
      // null means none did.
      for (String charsetName : charsets)
      {
          // Each try closes its own shield, so is stays open for the next one.
          charset = detectCharset(new CloseShieldInputStream(is), Charset.forName(charsetName));
          if (charset != null)
          {
              s_log.debug(new Object [] {"using charset" + charset.name()});
              break;
          }
      }
      return charset;
  }

  
  /**
   * Attempts to detect if a Charset can be used to
   * decode an inputStream. Attempts to essentially
   * "smoke-test" the stream using the Charset 
   * by reading and decoding data. 
   *  
   * @param is the InputStream to read in
   *  
   * @param charset the Charset to test
   * @return the detected Charset
   */
  private static Charset detectCharset(final InputStream is, final Charset charset)
  {
      // Closing this buffer at the end of the try closes only the shield passed in, not the stream
      // below it.
      try (BufferedInputStream input = new BufferedInputStream(is))
      {
          // Back to the caller's mark, so that each charset is tried from the first byte.
          is.reset();
          final CharsetDecoder decoder = charset.newDecoder();
          decoder.reset();
          s_log.debug(new Object [] {"checking for charset" + charset.name()});
          // One decoder reads the whole stream, so a character split between two reads is no
          // error. A byte that does not decode anywhere in the stream throws, and the charset is
          // rejected; an empty stream is not identified.
          InputStreamReader reader = new InputStreamReader(input, decoder);
          char[] buffer = new char[512];
          boolean identified = false;
          // The loop reads to the end, because a byte that fails to decode may lie anywhere in the
          // stream; at least one read with data is needed to accept.
          while (reader.read(buffer) != -1)
          {
              identified = true;
          }

          if (identified)
          {
              return charset;
          }
          else
          {
              return null;
          }
      }
      catch (Exception e)
      {
          // Any exception, from a decode error or from a failed reset, rejects this charset.
          return null;
      }
  }

	/**
	 * For plain files only: no zip is given, and the argument order is rearranged for the full
	 * overload.
	 */
	public void readInFiles(File[] files, boolean bForceKeepSorting, TraceFilter timeFilter, boolean bThreadDump)
  {
	  readInFiles(files, null, timeFilter, bForceKeepSorting, bThreadDump);  
  }

	public void readInFiles(File[] files, String strZipFile, TraceFilter timeFilter, boolean bForceKeepSorting, boolean bThreadDump)
	{
    // A new Task per load, because a SwingWorker can be executed only once.
    m_task = new Task();
	  m_task.addPropertyChangeListener(this);
	  // a monitor per load, as it opens its dialog by the time passed since it was made
	  m_progressMonitor = m_app == null ? null : new ProgressMonitor(m_app.getMainFrame(), "Loading Files...", "", 0, 100);
	  m_filesToReadIn = files;
	  m_strZipFile = strZipFile;
	  m_bReadInFiles = true;
	  m_iLoadedFiles = 0;
    m_bIsThreadDump = bThreadDump;
    m_timeFilter = timeFilter;
    // Refresh passes bForceKeepSorting true, so the table keeps its order when the same files are
    // read again.
    if (m_loadedFiles.isEmpty() && !bForceKeepSorting)
    {
      m_bInitSort = true;
    } else
    {
      m_bInitSort = false;
    }
	  // With no app there is no progress monitor, so files are read on the calling thread and
	  // anything that is not a file or a zip entry is skipped.
	  if (m_app != null)
	  {
	  	m_task.execute();
	  } else
	  {
	  	for (int i = 0; i < files.length; i++)
		  {
        File selFile = files[i];
		    if (selFile.isFile() || strZipFile != null)
        {		    
		    	readInFile(strZipFile == null ? selFile.getAbsolutePath() : selFile.getPath(), strZipFile, timeFilter, m_bIsThreadDump);
        }
		  }
	  }
	}


  /**
   * Returns the entries under strPath with their stored times or, with bDirectoriesOnly, the
   * parent folders of those entries with time 0. Read errors are logged and the entries found so
   * far are returned.
   */
  public static Map<File, Long> getZipFolderFiles(String strPath, String strZipFile, boolean bDirectoriesOnly)
  {
    Map<File, Long> files = new HashMap<File, Long>();
    HashSet<String>  dirs = new HashSet<String>();
    ZipFile zipFile = null;
    String strFilter = strPath;
    // The zip path alone stands for all of its entries.
    if (strPath.equals(strZipFile))
    {
      strFilter = "";
    }
    else if (strPath.startsWith(strZipFile))
    {
      strFilter = strPath.substring(strZipFile.length() + 1);
    }
    try
    {
      zipFile = new ZipFile(strZipFile);
      for (Enumeration<?> e = zipFile.entries(); e.hasMoreElements();)
      {
        ZipEntry zipEntry = (ZipEntry) e.nextElement();
        // Backslashes become slashes on both sides, so entries written with either separator
        // match. The added "/" keeps "logs" from matching an entry under "logs2".
        if (strFilter.isEmpty() || zipEntry.getName().replaceAll("\\\\", "/").startsWith((strFilter + "/").replaceAll("\\\\", "/")))
        {
          if (bDirectoriesOnly)
          {
            Path path = Paths.get(zipEntry.getName());
            if (path != null)
            {
              Path directory = path.getParent();
              // Each entry adds only its direct parent folder, and the folder equal to the filter
              // is left out, so only folders below it are listed.
              if (path.getParent() != null && !dirs.contains(directory.toString()) && !directory.toString().equalsIgnoreCase(strFilter))
              {
                dirs.add(directory.toString());
              }
            }
          } else
          {
            files.put(new File(zipEntry.getName()), zipEntry.getTime());
          }
        }
      }
    } catch (IOException ioe)
    {
      s_log.error("An IOException occurred: " + ioe.getMessage());
    }
    finally
    {
      if (zipFile != null)
      {
        try
        {
          zipFile.close();
        } catch (IOException ioe)
        {
          s_log.error(ioe, "Failed to close ");
        }
      }
    }
    if (bDirectoriesOnly)
    {
      long lZero = 0L;
      for (String strDir : dirs)
      {
        files.put(new File(strDir), lZero);
      }
    }
    return files;
  }

  /**
   * Copies the rest of the current zip entry into a new or overwritten file; ZipInputStream.read
   * returns -1 at the end of the entry.
   */
  private static void extractFile(ZipInputStream zipIn, String strFilePath) throws IOException
  {
    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(strFilePath)))
    {
      byte[] bytesIn = new byte[4096];
      int read = 0;
      while ((read = zipIn.read(bytesIn)) != -1)
      {
        bos.write(bytesIn, 0, read);
      }
    }
  }

  /**
   * Normalizing removes "." and folds "..". A name is accepted only when it has no root and does
   * not climb above its start, so "logs/../../x" (normalized "../x") and "/etc/x" are rejected, as
   * is a name the platform cannot parse.
   */
  private static boolean isRelativeEntryName(String strEntryName)
  {
    try
    {
      Path entryPath = Paths.get(strEntryName).normalize();
      return entryPath.getRoot() == null && !entryPath.startsWith("..");
    } catch (InvalidPathException e)
    {
      return false;
    }
  }

  /**
   * Extracts entries whose name starts with strFilter, an empty filter taking all. The output path
   * is strOutputDir joined to the entry name by plain concatenation, so strOutputDir needs its
   * trailing separator.
   */
  public static void unzip(String strZipFile, String strFilter, String strOutputDir)
  {
    try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(strZipFile)))
    {
      ZipEntry zipEntry = zipIn.getNextEntry();
      while (zipEntry != null)
      {
        if (zipEntry.getName().replaceAll("\\\\", "/").startsWith(strFilter.replaceAll("\\\\", "/")))
        {
          String filePath = strOutputDir + zipEntry.getName();
          // Rejected entry names are logged and not written, so nothing lands outside
          // strOutputDir.
          if (!isRelativeEntryName(zipEntry.getName()))
          {
            s_log.error("Skipping zip entry outside of output folder: " + zipEntry.getName());
          }
          else if (!zipEntry.isDirectory())
          {
            // if the entry is a file, extracts it
            File dir = new File(filePath);
            // Parent folders are made here, because a zip need not hold directory entries, or may
            // list them after their files.
            if (!dir.getParentFile().exists())
            {
              dir.getParentFile().mkdirs();
            }            
            extractFile(zipIn, filePath);
          }
          else
          {
            // if the entry is a directory, make the directory
            File dir = new File(filePath);
            dir.mkdir();
          }
        }
        // The entry is closed before moving on, whether or not it was extracted.
        zipIn.closeEntry();
        zipEntry = zipIn.getNextEntry();
      }
    }
    catch (IOException ioe)
    {
      s_log.error("An IOException occurred: " + ioe.getMessage());
    }    
  }  
  /**
   * Reads the first entry whose name matches strPath, case-insensitively and with slashes unified.
   * It returns null, with an error logged, when no entry matches or the entry cannot be decoded.
   */
  public static List<String>  readInZipFile(String strPath, String strZipFile)
  {
    List<String> lines = null;
    ZipFile zipFile = null;
    
    try
    {
      zipFile = new ZipFile(strZipFile);
      for (Enumeration<?> e = zipFile.entries(); e.hasMoreElements();)
      {
        ZipEntry zipEntry = (ZipEntry) e.nextElement();
        if (zipEntry.getName().replaceAll("\\\\", "/").equalsIgnoreCase(strPath.replaceAll("\\\\", "/")))
        {
          lines = readInLines(zipFile.getInputStream(zipEntry));
          break;
        }
      }
    } catch (IOException ioe)
    {
      s_log.error("An IOException occurred: " + ioe.getMessage());
    }
    finally
    {
      if (zipFile != null)
      {
        try
        {
          zipFile.close();
        } catch (IOException ioe)
        {
          s_log.error(ioe, "Failed to close ");
        }
      }
    }
    if (lines == null)
    {
      s_log.error("Could not open " + strPath);
    }
    return lines;
  }
  
  /**
   * A depth-first search. With bFile false it finds a folder whose absolute path contains strPath;
   * with bFile true, a file whose bare name equals strPath, ignoring case. The result is an
   * absolute path with forward slashes, or null.
   */
  public static String findInFolder(String strFolderPath, String strPath, boolean bFile)
  {
    File file = new File(strFolderPath);
    String strFilePath = null;
    String strSearchPath = strPath.replaceAll("\\\\", "/");
    
    String[] names = file.list();
    if (names == null)
    {
      return null;
    }
    for (String strName : names)
    {
      File subFile = new File(strFolderPath + File.separator + strName);
      String strFinalName = subFile.getAbsolutePath().replaceAll("\\\\", "/");
      
      if (subFile.isDirectory())
      {
        // A folder is tested before its contents are searched, so the match nearest the top wins.
        if (!bFile && strFinalName.contains(strSearchPath))
        {
          strFilePath = strFinalName;
          break;
        }
        strFilePath = findInFolder(subFile.getAbsolutePath(), strPath, bFile);
        if (strFilePath != null)
        {
          break;
        }
      }
      else if (bFile && strName.equalsIgnoreCase(strSearchPath))
      {
        strFilePath = strFinalName;
        break;
      }
    }   
        
    return strFilePath;
  }
  
  /**
   * With bFile false, the result is the entry name cut just after the searched text, so the entry
   * "a/b/opr/x.log" with "b/opr" gives "a/b/opr". With bFile true, it is the entry's stored name
   * when the whole name matches, ignoring case.
   */
  public static String findInZipFile(String strPath, String strZipFile, boolean bFile)
  {
    ZipFile zipFile = null;
    String strFilePath = null;
    String strSearchPath = strPath.replaceAll("\\\\", "/");
    
    try
    {
      zipFile = new ZipFile(strZipFile);
      for (Enumeration<?> e = zipFile.entries(); e.hasMoreElements();)
      {
        ZipEntry zipEntry = (ZipEntry) e.nextElement();
        String strEntry = zipEntry.getName().replaceAll("\\\\", "/");
        
        if (!bFile)
        {
          if (strEntry.contains(strSearchPath))
          {
            strFilePath = strEntry.substring(0, strEntry.indexOf(strSearchPath) + strSearchPath.length());
            break;
          }
        } else
        {
          if (strEntry.equalsIgnoreCase(strSearchPath))
          {
            strFilePath = zipEntry.getName();
            break;
          }
        }
      }
    } catch (IOException ioe)
    {
      s_log.error("An IOException occurred: " + ioe.getMessage());
    }
    finally
    {
      if (zipFile != null)
      {
        try
        {
          zipFile.close();
        } catch (IOException ioe)
        {
          s_log.error(ioe, "Failed to close ");
        }
      }
    }
    
    return strFilePath;
  }
	
  /**
   * Returns the stream's lines, decoded with the charset from the "charset" preference or an
   * auto-detected one, or null when no charset decodes it. Closing the reader in the finally
   * closes the stream passed in.
   */
  public static List<String> readInLines(InputStream is)
  {
    BufferedReader br = null;
    List<String> lines = null;
    BufferedInputStream bis = new BufferedInputStream(is);
    
    // The mark lets the stream be rewound after charset detection. Its limit covers the whole
    // file, so that each charset tried and the reading below start from the first byte.
    bis.mark(Integer.MAX_VALUE);
    
		// auto detect character set
    try
    {
      // read in using selected charset
      
      // use preference setting
      Preferences prefs = Preferences.userNodeForPackage(TraceGUIApp.class);
      String strCharset = prefs.get("charset", AUTO_DETECT);
      Charset charset = null;
      // A named charset is still tested against the content, so a file that does not decode in it
      // is skipped instead of being read with replacement characters.
      if (strCharset.equalsIgnoreCase(AUTO_DETECT))
      {
        charset = detectCharset(new CloseShieldInputStream(bis), CHARSETS);
      } else
      {
        charset = detectCharset(new CloseShieldInputStream(bis), strCharset);
      }
      if (charset == null)
      {
        s_log.error("skipping file because the charset could not be determined");
        return lines;
      }
      // Rewinds to the mark set above, since detection read the stream to its end.
      bis.reset();
      br = new BufferedReader(new InputStreamReader(bis, charset));
      // read in file
      lines = new ArrayList<String>();
      String strData = null;      
      while ((strData = br.readLine()) != null)
      {
        lines.add(strData);
      }
    }
    catch (IOException e)
    {
      
      s_log.debug(e, "could not open using " + Charset.defaultCharset().name());
      // fallback encodings
      String[] encodings = { "windows-1252", "UTF-8", "ISO-8859-1" };
      lines = null;
      for (int i = 0; lines == null && i < encodings.length; i++)
      {
        try
        {
          // attempt to read using the next fallback encoding
          br = new BufferedReader(new InputStreamReader(is, Charset.forName(encodings[i])));
          
          lines = new ArrayList<String>();
          String strData = null;      
          while ((strData = br.readLine()) != null)
          {
            lines.add(strData);
          }
        } catch (IOException e1)
        {
          s_log.debug(e, "could not open using " + Charset.forName(encodings[i]).name());
          lines = null;
        }
      }      
    }
    finally
    {
      if (br != null)
      {
        try
        {
          br.close();
        } catch (IOException e1)
        {
          s_log.error("Could not close file");
        }
      }
    }
    return lines;
  }
  
  /**
   * Returns the text after the last dot, or "" when there is none. For example "a.b.log" gives
   * "log", and "name." gives "" because split drops trailing empty strings.
   */
  public static String getExtension(String strFileName)
  {
    String strExt = "";
    String[] strExtenstions = strFileName.split("\\.");
    if (strExtenstions.length > 1)
    {
      strExt = strExtenstions[strExtenstions.length -1];
    }
    return strExt;
  }
  
  static boolean isZipFile(String strFileName) 
  {
    boolean isZip = false;

    if (getExtension(strFileName).equalsIgnoreCase("zip"))
    {
      isZip = true;
    }
    return isZip;
  }
  
	/**
	 * Reads one file or zip entry. It resolves the zip, skips paths already loaded, sends trc
	 * files to the binary reader, and otherwise reads the lines, picks the log type and date
	 * format, and adds each parsed line under the time filter.
	 */
	public void readInFile(String strFilePath, String strZipFile, TraceFilter timeFilter, boolean bThreadDump)
	{
		List<String> lines = null;
		String strPath = strFilePath;
    TraceLine.LogType logType = TraceLine.LogType.LOG;
    File file = new File(strPath);
    boolean bSanitize = false;
		
		m_strLoadingFile = file.getName();
		
    // Stored so that refresh reads the files again with the same dump mode and time range.
    m_bIsThreadDump = bThreadDump;
    m_timeFilter = timeFilter;
    if (bThreadDump)
    {
      logType = TraceLine.LogType.THREADDUMP;
    }
    
    s_log.debug("start loading file " + strPath);
    
    // a zip entry given as recorded below, <zip>/<entry> (refresh), is read again from its zip
    for (File zip = file.getParentFile(); strZipFile == null && zip != null; zip = zip.getParentFile())
    {
      // The nearest ancestor that is a real file becomes the zip. For example
      // "/d/a.zip/logs/x.log" gives zip "/d/a.zip" and entry "logs/x.log".
      if (zip.isFile())
      {
        strZipFile = zip.getPath();
        strPath = strPath.substring(strZipFile.length() + 1);
      }
    }
    
    // return if file already loaded; zip entries are recorded with the zip path before them
		for (File loadedFile : m_loadedFiles)
		{
			// Compared case-insensitively with the paths as recorded, so the same file given with
			// different case is read only once.
			if ((strZipFile == null ? file : new File(strZipFile + File.separator + strPath)).getPath().equalsIgnoreCase(loadedFile.getPath()))
			{
				return;
			}
		}
    
    if (m_sanitizer != null && m_sanitizer.size() > 0)
    {
      bSanitize = true;
    }
		String strExt = getExtension(strPath);
	  // trc files take the binary reader and are recorded as loaded before it, so refresh reads them
	  // again. Their lines get source index -1, which shows as "localhost".
	  if (strExt.equalsIgnoreCase("trc"))
	  {
		m_loadedFiles.add(file);
		readInXPLFile(strPath);
	    	if(m_app!= null)
	    		m_app.updateAnalyzeMenu();
	    return;
	  }
		//read in files
    if (strZipFile != null)
    {
      lines = readInZipFile(strPath, strZipFile);
      // From here on, the path has the recorded form zip, separator, entry; it is stored in
      // m_loadedFiles and given to each TraceLine as its source.
      strPath = strZipFile + File.separator + strPath;
      file = new File(strPath);
    } else
    {
      try (FileInputStream fis = new FileInputStream(strPath))
      {
        lines = readInLines(fis);
      } catch (IOException e)
      {
        s_log.error(e, "could not find " + strPath);
      }
    }
      
	    // Recorded even when reading failed, so a later refresh tries it again and a repeated load
	    // is skipped.
	    m_loadedFiles.add(file);
	    if (lines == null)
	    {
	    	s_log.error("Could not open " + strPath);
	    	return;
	    }
	    
	    
		// The first substring found decides the type, in this order, so a path with both "_boot"
		// and "messages" is read as BOOT. A match replaces the THREADDUMP type set above.
		if (strPath.contains("-citrace"))
		{
			logType = TraceLine.LogType.CITRACE;
		}
		else if (strPath.contains("OvSvcDiscServer"))
		{
			logType = TraceLine.LogType.SVCDISC;
			setHasSvcDisc(true);
		} else if (strPath.contains("jvm_statistics"))
    {
			logType = TraceLine.LogType.JVMSTATS;
			setHasJVMStats(true);
		} else if (strPath.contains("_boot"))
		{
			logType = TraceLine.LogType.BOOT;
		}
		else if (strPath.contains("_shutdown"))
		{
			logType = TraceLine.LogType.SHUTDOWN;
		}
    else if (strPath.contains("messages"))
    {
      logType = TraceLine.LogType.MESSAGES;
    }

		// English locale, so month and day names parse whatever the system locale is.
		SimpleDateFormat df = null;
		if (logType == TraceLine.LogType.SVCDISC)
		{
			df = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
		}
    else if (logType == TraceLine.LogType.MESSAGES)
    {
      df = new SimpleDateFormat("MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
    }
    else
    {
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.ENGLISH);
		}
		
		// Without a log zone, the formatter parses in the JVM default zone.
		if (m_logTZ != null)
		{
			df.setTimeZone(m_logTZ);
		}
    
    // boot and shutdown logs are handled in the else branch
		if (logType != TraceLine.LogType.BOOT && logType != TraceLine.LogType.SHUTDOWN) 
    {              
      // lCurrentSize holds the last value addTraceLine returned, and bLastAdded whether the
      // previous line was taken, which decides whether the undated lines after it are kept.
      long lLastDateStamp = -1;
	    long lCurrentSize = -1;
	    boolean bLastAdded = true;
      long lLastModified = file.lastModified();
	    //parsing tracelines
       for (String line : lines)
	    {
        if (m_bIncludeFilename)
        {
          // The file path is appended to the raw line before parsing, so it ends up in the row's
          // message.
          line += " - " + strPath;
        }
        TraceLine trc = new TraceLine(this, strPath, line, logType, df);
        if (logType == TraceLine.LogType.THREADDUMP)
        {
          // lines dated with the file's time take the previous line's date stamp
          if (lLastDateStamp != -1)
          {
            if (trc.getDateStamp() != -1)
            {
              // For example stamps 100, the file time, then 105 become 100, 100, 105, so lines
              // dated by the file's time stay in place in a sort.
              if (trc.getDateStamp() == lLastModified)
              {
                trc.setDateStamp(lLastDateStamp);
              }
              else
              {
                lLastDateStamp = trc.getDateStamp();
              }
            }
          }
          else
          {
            lLastDateStamp = trc.getDateStamp();
          }
        }
        if (trc.getDateStamp() == -1 && !bLastAdded)
        {
          // dont add lines with no timestamp if previous one were not added
          continue;
        }
		    // matchesFilter checks only the time range, and undated lines always pass it.
		    if (matchesFilter(trc, timeFilter))
        {				
          long lSize = addTraceLine(trc, bSanitize, bThreadDump);
          // A dated line counts as not added when addTraceLine returns the same value as before.
          // Before the first line the value is -1, so a first line dropped by a pause or a filter
          // (-1) leaves bLastAdded false.
          if (lSize == lCurrentSize && trc.getDateStamp() != -1)
          {
            bLastAdded = false;
          }
          else
          {
            bLastAdded = true;
            lCurrentSize = lSize;
          }
        }
        else
        {
		      bLastAdded = false;
	      }
      }
    }
    else 
    {
      // Boot and shutdown logs have no continuation lines of their own, so closely timed lines are
      // folded into one row by time instead.
      long lLastDateStamp = -1;
      TraceLine lastTrcLine = null;
      long lCurrentSize = -1;
      boolean bLastAdded = true;
			for (String line : lines)
		  {
        if (m_bIncludeFilename)
        {
          line += " - " + strPath;
        }
        TraceLine trc = new TraceLine(this, strPath, line, logType, df);
	    
        if (matchesFilter(trc, timeFilter))
        {
      		// lines less than 5 ms after the last entry are appended to it
          if (trc.getDateStamp() != lLastDateStamp && trc.getDateStamp() - lLastDateStamp >= 5)
          {           
            lLastDateStamp = trc.getDateStamp();
            lastTrcLine = trc;
          }
          else
          {
            // A folded line loses its stamp, so addTraceLine appends it to the previous row. For
            // example stamps 1000 and 1003 fold into one row, while 1010 starts a new one; a line
            // dated before the last row also folds, as its difference is negative.
            trc.setDateStamp(-1);
            // Greater-or-equal and not equal means a strictly higher level, which raises the row's
            // level and moves one count between counters.
            if (lastTrcLine != null && trc.getLevel().isGreaterOrEqual(lastTrcLine.getLevel()) && !trc.getLevel().equals(lastTrcLine.getLevel()))
            {
              decrementCounter(lastTrcLine.getLevel());
              lastTrcLine.setLevel(trc.getLevel());
              incrementCounter(lastTrcLine.getLevel());
            }
          }
          
          if (trc.getDateStamp() == -1 && !bLastAdded)
          {
            // dont add lines with no timestamp if previous one were not added
            continue;
          }          
          long lSize = addTraceLine(trc, bSanitize, bThreadDump);
          if (lSize == lCurrentSize && trc.getDateStamp() != -1)
          {
            bLastAdded = false;
          }
          else
          {
            bLastAdded = true;
            lCurrentSize = lSize;
          }
        }
      }
    }
		if(m_app!= null)
    	m_app.updateAnalyzeMenu();
		
    s_log.debug("finished loading file " + strPath);
	}	
 
 /**
  * Keeps undated lines, and dated lines inside the enabled bounds; both bounds are inclusive.
  */
 private boolean matchesFilter(TraceLine trc, TraceFilter timeFilter)
  {
    boolean bAdd = true;
    if (timeFilter != null && trc.getDateStamp() > -1)
    {
      if (timeFilter.isStartTimeFiltered() && trc.getDateStamp() < timeFilter.getStartDate())
      {
        bAdd = false;
      }
      if (timeFilter.isEndTimeFiltered() && bAdd && trc.getDateStamp() > timeFilter.getEndDate())
      {
        bAdd = false;
      }
    }
    return bAdd;
  }
 
  //-----------------------------------------------------------------------------------
  // read in single trace line
  //-----------------------------------------------------------------------------------
  private TraceLine readInXPL31(DataInputStream din, String strPath, Map<Short, String> idxMap) throws IOException
  {
    // Reads a version 3 data record field by field. The fields discarded are read only to advance
    // the stream, so this order must match the file exactly.
    TraceLine trace = new TraceLine();
    short shApp = 0;
    short shComp = 0;
    int iDate = 0;
    int iTime = 0;
    short shPid = 0;
    short shThread = 0;
    short shLevel = 0;
    short shFile = 0;
    int iLine = 0;
    String strMsg = null;

    // -1 when strPath is not in m_loadedFiles, which getSource shows as "localhost".
    trace.setSource(getSourceIndex(strPath));

    // size and type
    din.readInt();
    din.readShort();
    shApp = din.readShort();
    shComp = din.readShort();
    // display
    din.readShort();
    iDate = din.readInt();
    iTime = din.readInt();
    // nanoseconds
    din.readLong();
    shPid = din.readShort();
    shThread = din.readShort();
    shLevel = din.readShort();
    shFile = din.readShort();
    iLine = din.readInt();
    strMsg = readInString(din);
				 
    // A second string follows the message and is read only to skip it.
    readInString(din);
      // Numbers are turned into text through idxMap, filled by string records earlier in the file.
      // An index with no string yet gives null, which the PID, TID, app and name tables store as
      // "".
      trace.setPID(getPIDIndex(idxMap.get(Short.valueOf(shPid))));
      trace.setTID(getTIDIndex(idxMap.get(Short.valueOf(shThread))));
      trace.setApp(getAppIndex(idxMap.get(Short.valueOf(shApp))));
      trace.setSourceCode(idxMap.get(Short.valueOf(shFile)), iLine);
      trace.setName(getNameIndex(idxMap.get(Short.valueOf(shComp))));
      trace.setDate(iDate, iTime);
      trace.setLevel(shLevel);
      trace.setMessage(strMsg);
    return trace;
  }

  private TraceLine readInXPL4(DataInputStream din, String strPath, Map<String, Map> idxMap, Map<String, List> idxHeaderMap) throws IOException
  {
    // Reads a version 4 data record, where PID and TID are strings and the component and source
    // file are indexes into the table for that PID and TID.
    TraceLine trace = new TraceLine();
    short shComp = 0;
    int iDate = 0;
    int iTime = 0;
    short shLevel = 0;
    short shFile = 0;
    int iLine = 0;
    String strPID = null;
    String strTID = null;
    String strMsg = null;

    trace.setSource(getSourceIndex(strPath));

    strPID = readInString(din);
    strTID = readInString(din);
    shComp = din.readShort();
    // display
    din.readShort();
    iDate = din.readInt();
    iTime = din.readInt();
    // nanoseconds
    din.readLong();
    shLevel = din.readShort();
    shFile = din.readShort();
    iLine = din.readInt();
    strMsg = readInString(din);

      // The header list holds host at position 0 and app at position 1, so the header record for
      // this PID must already have been read.
      List list = idxHeaderMap.get(strPID);
      String strApp = (String) list.get(1);
      String strComp = getIndexText(idxMap, strPID, strTID, shComp);
      trace.setName(getNameIndex(strComp));
      trace.setPID(getPIDIndex(strPID));
      trace.setTID(getTIDIndex(strTID));
      trace.setApp(getAppIndex(strApp));
      trace.setSourceCode(getIndexText(idxMap, strPID, strTID, shFile), iLine);
      trace.setDate(iDate, iTime);
      trace.setLevel(shLevel);
      trace.setMessage(strMsg);
    return trace;
  }

  /**
   * A string is a 2-byte length followed by that many bytes, decoded with the platform's default
   * charset. The loop repeats because read may return fewer bytes than asked.
   */
  private String readInString(DataInputStream din) throws IOException
  {
    short shLength = din.readShort();
    byte[] text = new byte[shLength];
    int iReadLength = 0;
    while (iReadLength < shLength)
    {
      int iRead = din.read(text, iReadLength, shLength - iReadLength);
      if (iRead == -1)
      {
        // truncated file
        throw new EOFException("unexpected end of trace file");
      }
      iReadLength += iRead;
    }
    return new String(text);
  }

  /**
   * Reads a binary trace file. A version header is followed by typed records: string records fill
   * index tables and header records map a PID to host and app, which the data records after them
   * rely on.
   */
  private void readInXPLFile(String strPath)
  {
    FileInputStream fin = null;
    DataInputStream din = null;
    boolean bSanitize = false;

    HashMap<Short, String> idxMap = new HashMap<Short, String>();
    HashMap<String, Map> idxTextMap = new HashMap<String, Map>();
    HashMap<String, List> idxHeaderMap = new HashMap<String, List>();

    m_bHasXPL = true;

    if (m_sanitizer != null && m_sanitizer.size() > 0)
    {
      bSanitize = true;
    }
    try
    {
      fin = new FileInputStream(strPath);
      din = new DataInputStream(new BufferedInputStream(fin));
      // Read version
      String strVersion = "TRC Version 3.1";
      int iVersion = 4;
      // As many bytes as the version text has are compared with it; any other header is read as
      // version 4.
      byte ba[] = new byte[strVersion.length()];
      if (din.read(ba) != ba.length)
      {
        s_log.error("Error reading " + strPath);
        return;
      }
      String strTrcVersion = new String(ba);
      if (strTrcVersion.equals(strVersion))
      {
        iVersion = 3;
      }
      else
      {
        iVersion = 4;
      }

      // The loop goes on while available() reports more bytes and reads one typed record per pass.
      int iAvail = din.available();
      while (iAvail > 0)
      {
        byte recordType = 0;
        try
        {
          recordType = din.readByte();
        } catch (EOFException e)
        {
          // ok may be last record
          s_log.error(e, "ERROR reading " + strPath);
          break;
        }
        if (recordType == TRACEDATA)
        {
          TraceLine trace = null;

          try
          {
            if (iVersion == 3)
            {
              trace = readInXPL31(din, strPath, idxMap);
            }
            else
            {
              trace = readInXPL4(din, strPath, idxTextMap, idxHeaderMap);
            }
            // An IOException inside a data record is logged and reading goes on with the next
            // record type byte.
            addTraceLine(trace, bSanitize, false);
          }
          catch (IOException e)
          {
            s_log.error(e, "ERROR reading " + strPath);
          }
        }
        else if (recordType == STRINGDATA)
        {
          // Version 3 keeps one flat index map; version 4 keeps a table per PID and TID.
          if (iVersion == 3)
          {
            short shIdx = din.readShort();
            String strText = readInString(din);
            idxMap.put(Short.valueOf(shIdx), strText);
          }
          else
          {
            String strPID = readInString(din);
            String strTID = readInString(din);
            short shIdx = din.readShort();
            String strText = readInString(din);
            setIndexText(idxTextMap, strPID, strTID, shIdx, strText);
          }

        }
        else if (recordType == TRACEHEADER)
        {
          String strPID = readInString(din);
          String strHost = readInString(din);
          String strApp = readInString(din);
          List<String> list = new ArrayList<String>();
          list.add(strHost);
          list.add(strApp);
          idxHeaderMap.put(strPID, list);
        }

        iAvail = din.available();
      }
    } catch (OutOfMemoryError e)
    {      
      s_log.error(e, "ERROR reading " + strPath);
    } catch (EOFException e)
    {
      // ok may be last record
      s_log.error(e, "ERROR reading " + strPath);
    } catch (IOException e)
    {
      s_log.error(e, "ERROR reading " + strPath);
    }
    finally
    {
      // The nested finally closes the file stream even when closing the data stream throws.
      try
      {
        if (din != null)
        {
          din.close();
        }
      } catch (IOException e)
      {
        s_log.error(e, "ERROR closing " + strPath);
      } finally
      {
        try
        {
          if (fin != null)
          {
            fin.close();
          }
        } catch (IOException e)
        {
          s_log.error(e, "ERROR closing " + strPath);
        }
      }
    }
  }
	
	/**
	 * The arguments are passed on in a different order: the full overload takes the time filter
	 * before bExcludeFilter.
	 */
	public void readInFolder(String strPath, String strFileFilter, TraceFilter filter, boolean bExcludeFilter, TraceFilter timeFilter, boolean bRecursive, boolean bIsThreadDump)
	{
		readInFolder(strPath, null, strFileFilter, filter, timeFilter, bExcludeFilter, bRecursive, bIsThreadDump);
		}
	
	/**
	 * Stores the folder, zip and options that Task reads on the worker thread. m_iLoadedFiles is
	 * -1, so readInFolderInThread sets the monitor maximum.
	 */
	public void readInFolder(String strPath, String strZipFile, String strFileFilter, TraceFilter filter, TraceFilter timeFilter, boolean bExcludeFilter, boolean bRecursive, boolean bIsThreadDump)
	{
		 // read in all files in current directory
    m_strFolderPath = strPath;
    m_strZipFile = strZipFile;
		m_bRecursive = bRecursive;
		m_bReadInFiles = false;
		m_iLoadedFiles = -1;
    m_bIsThreadDump = bIsThreadDump;
    m_timeFilter = timeFilter;
		m_task = new Task();
	  m_task.addPropertyChangeListener(this);
	  m_progressMonitor = m_app == null ? null : new ProgressMonitor(m_app.getMainFrame(), "Loading Files...", "", 0, 100);
    if (m_loadedFiles.isEmpty())
    {
      m_bInitSort = true;
    } else
    {
      m_bInitSort = false;
    }
		if (m_app != null)
	  {
	  	m_task.execute();
	  }
		else
		{
      readInFolderInThread(strPath, strZipFile, strFileFilter, filter, timeFilter, bExcludeFilter, bRecursive);
    }
	}
  

  public void pause()
  {
    m_bPaused = true;
  }
       
  public void unpause()
  {
    m_bPaused = false;
  }
  
  public void setKeepAll(boolean bKeepAll)
  {
    m_bKeepAll = bKeepAll;
  }
  
	/**
	 * Applies only to lines read afterwards; rows already loaded keep their text.
	 */
	public void setbIncludeFilename(boolean bIncludeFilename)
	{
		m_bIncludeFilename = bIncludeFilename;
	}
	
  
  public void setSanitizer(Sanitizer sanitizer)
  {
    m_sanitizer = sanitizer;
  }
  
	/**
	 * Undated lines are continuations and go onto the last line of m_allTraceLines, or with
	 * m_bKeepAll false onto the last dated line given, kept or not. The return
	 * value depends on the view: the last index when unfiltered, the filtered count when kept by a
	 * filter, and -1 when paused, when there is no previous line, or when a filter drops the line.
	 * With m_bKeepAll false the list does not grow, so callers see the same value again.
	 */
	public int addTraceLine(TraceLine trace, boolean bSanitize, boolean bThreadDump)
	{
		TraceLine last = null;
	    
    if (m_bPaused)
    {
      return -1;
    }
    if (bSanitize)
    {
      // Sanitizing comes before the join, so continuation text is sanitized too.
      trace.setMessage(m_sanitizer.sanitizeString(trace.getMessage()));
    }
	    // check if current traceline is start of trace line or just
	    // appending
	    if (trace.getDateStamp() == -1)
	    {
	      if (m_bKeepAll ? m_allTraceLines.size() < 1 : m_lastTraceLine == null)
	      {
	        return -1;
	      }
	      last = m_bKeepAll ? m_allTraceLines.get(m_allTraceLines.size() - 1) : m_lastTraceLine;
				if (bThreadDump)
				{
					// Set the level to the highest level of the entire thread
					if (trace.getLevel().toInt() > last.getLevel().toInt())
					{
						decrementCounter(last.getLevel());
						last.setLevel(trace.getLevel());
						incrementCounter(last.getLevel());
					}
				}
	      // A continuation joins its row on a new line; the raw text alone goes to the capture
	      // file.
	      last.appendMessage("\n");
	      last.appendMessage(trace.getMessage());
	      if (m_bCapture)
	      {
	        try
	        {
	          m_captureFile.write(trace.getMessage() + "\n");
	          m_captureFile.flush();
	        } catch (IOException e)
	        {
	          s_log.error(e, "ERROR writing ");
	        }
	      }
	      // For a continuation, the last index of m_allTraceLines is returned in both views. It is
	      // unchanged from the row it joined, so it never marks a new row.
	      return m_allTraceLines.size() - 1;
	    }
	    // Only dated rows are counted, so a row counts once however many lines join it.
	    incrementCounter(trace.getLevel());
	    // m_lEarliestDate keeps the smallest stamp seen and m_lLatestDate the largest. -1 means
	    // nothing has been stored yet.
	    if (trace.getDateStamp() < m_lEarliestDate || m_lEarliestDate == -1)
	    {
	      m_lEarliestDate = trace.getDateStamp();
	    }
	    if (trace.getDateStamp() > m_lLatestDate || m_lLatestDate == -1)
	    {
	      m_lLatestDate = trace.getDateStamp();
	    }
      if (m_bKeepAll)
      {
	      m_allTraceLines.add(trace);
        
      }
      // Updated for every dated line, kept or not, so with m_bKeepAll false continuations still
      // find a row.
      m_lastTraceLine = trace;
	    if (!m_bFiltered)
	    {
	      if (m_bCapture)
	      {
	        try
	        {
	          trace.dumpToFile(this, m_captureFile);
	          m_captureFile.flush();
	        } catch (IOException e)
	        {
	          s_log.error(e, "ERROR writing");
	        }
	      }
	      return m_allTraceLines.size() - 1;
	    }
	    else if (keepTraceLine(trace))
	    {
	      // A kept row is counted in the filtered counters and written to the capture file; in a
	      // filtered view, lines a filter drops are not captured.
	      incrementFilteredCounter(trace.getLevel());
	      m_filteredTraceLines.add(trace);
	      if (m_bCapture)
	      {
	        try
	        {
	          trace.dumpToFile(this, m_captureFile);
	          m_captureFile.flush();
	        } catch (IOException e)
	        {
	          s_log.error(e, "ERROR writing");
	        }
	      }
	      return m_filteredTraceLines.size();
	    }
	    return -1;
	}
	
	/**
	 * Starts as not kept and applies active filters in order. A match keeps the line, coloured by
	 * a highlight filter. A miss on a highlight filter still keeps it, while a miss on a
	 * non-highlight filter with operator 0 rejects it and stops, whatever matched before. With no
	 * active filter, nothing is kept.
	 */
	private boolean keepTraceLine(TraceLine trace)
	{

		// trace has been deleted
    if (trace == null)
    {
      return false;
    }
    
    // Colours are cleared first, so a row shows only the colour given by the filters now applied.
    trace.clearColor();

		boolean bKeep = false;
		for (TraceFilter filter : m_filters)
	    {
	    	if (filter.isActive())
	    	{
	    		if (filter.match(this, trace))
		    	{
	    			if (filter.getHighlight())
	    			{
	    				trace.setColor(filter.getHighlightColor());
	    				bKeep = true;
	    			}
	    			else
	    			{
	    				bKeep = true;
	    			}
		    	}
	    		else
	    		{
	    			if (!filter.getHighlight())
				{
		    			if (filter.getOperator() == 0)
				  {
		    				bKeep = false;
				    break;
				  }
		    		}
	    			else
	    			{
					bKeep = true;
	    			}
	    		}
	    	}
	    }
	    return bKeep;
	}
	
	/**
	 * Filters stay in the list but inactive. The filtered list is left as it is, and it is not
	 * shown because m_bFiltered is now false.
	 */
	public void deActivateAllFilters()
	{
		for (TraceFilter filter : m_filters)
	    {
			filter.setIsActive(false);			
	    }
		m_bFiltered = false;
	}
	
	/**
	 * Ids are compared as strings, ignoring case, and only the first match is activated. The
	 * filtered list is rebuilt only by applyFilters.
	 */
	public void activateFilter(String strId)
	{
		for (TraceFilter filter : m_filters)
	    {
			if (filter.getId().toString().compareToIgnoreCase(strId) == 0)
			{
				filter.setIsActive(true);
				m_bFiltered = true;
				break;
			}						
	    }		
	}
	
	/**
	 * Reads from the list of the current view and returns null beyond its end. A row deleted by
	 * removeTraceLine also reads as null until removeNullRows runs.
	 */
	public TraceLine getTraceLine(int iIndex)
	{
		List<TraceLine> traceLines = null;
		
		if (m_bFiltered)
		{
			traceLines = m_filteredTraceLines;
		}
		else
		{
			traceLines = m_allTraceLines;
		}
		
		if (iIndex >= traceLines.size())
	    {
	      return null;
	    }
	    return traceLines.get(iIndex);
	}
	
	private void incrementCounter(Level level)
	{
		// Levels other than the six handled leave every counter unchanged.
		switch (level.toInt())
	    {
	      case Level.DEBUG_INT:
	        m_lDebug++;
	        break;
	      case Level.TRACE_INT:
	        m_lTrace++;
	        break;
	      case Level.INFO_INT:
	        m_lInfo++;
	        break;
	      case Level.WARN_INT:
	        m_lWarning++;
	        break;
	      case Level.ERROR_INT:
	        m_lError++;
	        break;
	      case Level.FATAL_INT:
	        m_lFatal++;
	        break;
	      default:
	        break;
	      }		
	}
	
  /**
   * Used when a row's level is raised or the row is deleted, so the counters keep matching the
   * rows.
   */
  private void decrementCounter(Level level)
  {
    switch (level.toInt())
      {
        case Level.DEBUG_INT:
          m_lDebug--;
          break;
        case Level.TRACE_INT:
          m_lTrace--;
          break;
        case Level.INFO_INT:
          m_lInfo--;
          break;
        case Level.WARN_INT:
          m_lWarning--;
          break;
        case Level.ERROR_INT:
          m_lError--;
          break;
        case Level.FATAL_INT:
          m_lFatal--;
          break;
        default:
          break;
        }
  }
	
	private void incrementFilteredCounter(Level level)
	{
	    switch (level.toInt())
	      {
	        case Level.DEBUG_INT:
	          m_lDebugFiltered++;
	          break;
	        case Level.TRACE_INT:
	          m_lTraceFiltered++;
	          break;
	        case Level.INFO_INT:
	          m_lInfoFiltered++;
	          break;
	        case Level.WARN_INT:
	          m_lWarningFiltered++;
	          break;
	        case Level.ERROR_INT:
	          m_lErrorFiltered++;
	          break;
	        case Level.FATAL_INT:
	          m_lFatalFiltered++;
	          break;
	        default:
	          break;
	        }		
	}
	
  private void decrementFilteredCounter(Level level)
  {
    switch (level.toInt())
      {
        case Level.DEBUG_INT:
          m_lDebugFiltered--;
          break;
        case Level.TRACE_INT:
          m_lTraceFiltered--;
          break;
        case Level.INFO_INT:
          m_lInfoFiltered--;
          break;
        case Level.WARN_INT:
          m_lWarningFiltered--;
          break;
        case Level.ERROR_INT:
          m_lErrorFiltered--;
          break;
        case Level.FATAL_INT:
          m_lFatalFiltered--;
          break;
        default:
          break;
        }   
  }
  
	/**
	 * The row is set to null instead of removed, so the indexes of the other rows stay valid while
	 * several rows are deleted. removeNullRows packs the lists afterwards. iIndex is a row on
	 * screen; in a filtered view the same line is found in the list of all lines.
	 */
	public void removeTraceLine(int iIndex)
  {
    TraceLine trace = getTraceLine(iIndex);
    if (trace == null)
    {
      return;
    } 
    
    if (m_bFiltered && m_filteredTraceLines.size() > iIndex)
    {
      decrementFilteredCounter(trace.getLevel());
      m_filteredTraceLines.set(iIndex, null);
    }
    
    // In a filtered view, the screen index does not match the full list, so the line's position
    // there is looked up with indexOf.
    int iAllIndex = m_bFiltered ? m_allTraceLines.indexOf(trace) : iIndex;
    if (iAllIndex >= 0 && m_allTraceLines.size() > iAllIndex)
    {
      decrementCounter(trace.getLevel());
      m_allTraceLines.set(iAllIndex, null);  
    }
  }
	
	// remove null entries
  public void removeNullRows()
  {
    // Packs the lists after removeTraceLine. The index moves on only when a row is kept, because
    // remove shifts the later rows left; for example [a, null, null, b] gives [a, b].
    int i = 0;
    if (m_bFiltered)
    {
      while (i < m_filteredTraceLines.size())
      {
        if (m_filteredTraceLines.get(i) == null)
        {
          m_filteredTraceLines.remove(i);
        } else
        {
          i++;
        }
      }
    }

    i = 0;
    while (i < m_allTraceLines.size())
    {
      if (m_allTraceLines.get(i) == null)
      {
        m_allTraceLines.remove(i);
      } else
      {
        i++;
      }
    }
  }
	
	public int getSize()
	{
		List<TraceLine> traceLines = null;
		
		if (m_bFiltered)
		{
			traceLines = m_filteredTraceLines;
		}
		else
		{
			traceLines = m_allTraceLines;
		}
		
		return traceLines.size();
	}
	
	public List<TraceLine> getTraceLines()
	{
		if (m_bFiltered)
		{
			return m_filteredTraceLines;
		}
		else
		{
			return m_allTraceLines;
		}
	}
	
	/**
	 * Both lists are sorted, so the full view has the same order once filters are removed.
	 */
	public void sort(int iDirection)
	{
		if (m_bFiltered)
		{
			Filter.sort(iDirection, 0, m_filteredTraceLines);
		}
		Filter.sort(iDirection, 0, m_allTraceLines);
	}
	
  /**
   * A filter with the same id takes the old one's place and keeps its position. Adding does not
   * rebuild the filtered list, and an inactive filter never turns the filtered view off.
   */
  public final void addFilter(TraceFilter filter)
	{
		if (filter.isActive())
		{
			m_bFiltered = true;
		}
		
		// replace filter if it exists
		for (int i = 0; i < m_filters.size(); i++)
		{
			if (m_filters.get(i).getId() == filter.getId())
			{
				m_filters.set(i, filter);
				return;
			}
		}
	  m_filters.add(filter);		
	}
  /**
   * Rebuilds the filtered list from all rows when a filter is on. keepTraceLine turns down deleted
   * rows, and applyTimeDifference then replaces the result when the time-difference view is on.
   */
  public void applyFilters()
  {
	    if (m_bFiltered)
	    {
	      m_filteredTraceLines.clear();
	      m_lFatalFiltered = 0;
	      m_lErrorFiltered = 0;
	      m_lWarningFiltered = 0;
	      m_lInfoFiltered = 0;
	      m_lDebugFiltered = 0;
	      m_lTraceFiltered = 0;
	      for (TraceLine t : m_allTraceLines)
	      {
	        if (keepTraceLine(t))
	        {
	          incrementFilteredCounter(t.getLevel());
	          m_filteredTraceLines.add(t);
	        }
	      }
	    }
      applyTimeDifference();
		}
	
	/**
	 * Colours are cleared only on rows that were in the filtered list. All filters are dropped,
	 * not just turned off.
	 */
	public void clearFilter()
	{
		if (m_bFiltered)
		{
			for (TraceLine trace : m_filteredTraceLines)
			{
				trace.clearColor();
			}
		}
		m_filteredTraceLines.clear();
		m_bFiltered = false;
		m_filters.clear();
		m_lFatalFiltered = 0;
	    m_lErrorFiltered = 0;
	    m_lWarningFiltered = 0;
	    m_lInfoFiltered = 0;
	    m_lDebugFiltered = 0;
	    m_lTraceFiltered = 0;
		
	}		
	
	public boolean isFiltered()
	{
		return m_bFiltered;
	}

	public void dump(boolean bFiltered)
	{
		List<TraceLine> traceLines;
	
		if (bFiltered)
		{
			traceLines = m_filteredTraceLines;
		}
		else
		{
			traceLines = m_allTraceLines;
		}
		for (TraceLine t : traceLines)
		{
			t.dump(this);
		}
	}
	
	public void dumpToSystemOut(boolean bFiltered)
	{
		List<TraceLine> traceLines;
	
		if (bFiltered)
		{
			traceLines = m_filteredTraceLines;
		}
		else
		{
			traceLines = m_allTraceLines;
		}
		for (TraceLine t : traceLines)
		{
			t.dumpToSystemOut(this);
		}		
	}	
	
	/**
	 * The file is overwritten; an IOException is logged and the method returns normally.
	 */
	public void dumpToFile(String strPath, boolean bFiltered)
	{
		List<TraceLine> traceLines;

		if (bFiltered)
		{
			traceLines = m_filteredTraceLines;
		}
		else
		{
			traceLines = m_allTraceLines;
		}
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(strPath));
			for (TraceLine t : traceLines)
			{
				t.dumpToFile(this, out);
			}
			out.close();
		}
		catch (IOException e)
		{
			s_log.error(e, "ERROR closing file " + strPath);
		}
	}
	
	/**
	 * Loaded files and filters are kept, so refresh can read the same files again; the active
	 * filters apply to the lines read afterwards.
	 */
	public void clear()
	{
		if (m_bFiltered)
		{
			m_filteredTraceLines.clear();
		}
    m_allTraceLines.clear();
    // Each table is cleared together with its map, so indexes start again at 0 for the lines read
    // next.
    m_names.clear();
    m_apps.clear();
    m_pids.clear();
    m_tids.clear();
    m_lFatal = 0;
    m_lError = 0;
    m_lWarning = 0;
    m_lInfo = 0;
    m_lDebug = 0;
    m_lTrace = 0;
    m_lFatalFiltered = 0;
    m_lErrorFiltered = 0;
    m_lWarningFiltered = 0;
    m_lInfoFiltered = 0;
    m_lDebugFiltered = 0;
    m_lTraceFiltered = 0;
    m_namesMap.clear();
    m_appsMap.clear();
    m_pidsMap.clear();
    m_tidsMap.clear();
	}
	
	/**
	 * Returns a copy, so the caller's array does not change when new names are added.
	 */
	public String []getNames()
	{
		// take a snapshot of the data
		Object names[] = m_names.toArray();
		String newnames[] = new String [names.length];
		System.arraycopy(names, 0, newnames, 0, names.length);
		return newnames;
	}

	public String[] getApps()
	{
	  Object apps[] = m_apps.toArray();
    String newapps[] = new String[apps.length];
    System.arraycopy(apps, 0, newapps, 0, apps.length);
    return newapps;
	}

	public String[] getPIDs()
	{
	  Object pids[] = m_pids.toArray();
    String newpids[] = new String[pids.length];
    System.arraycopy(pids, 0, newpids, 0, pids.length);
    return newpids;
	}

	public String[] getTIDs()
	{
	  Object tids[] = m_tids.toArray();
    String newtids[] = new String[tids.length];
    System.arraycopy(tids, 0, newtids, 0, tids.length);
    return newtids;
	}
	
	/**
	 * Before any dated row the stored value is -1, which gives the instant one millisecond before
	 * the epoch.
	 */
	public Date getEarliestDate()
	{
		return new Date(m_lEarliestDate);
	}
  
  public Date getLatestDate()
	{
		return new Date(m_lLatestDate);
	}
	
	public List<TraceFilter> getFilters()
	{
		return m_filters;
	}

	/**
	 * level is a log4j level int. In a filtered view the label reads "filtered/total", for example
	 * "3/10"; any other level leaves the label unchanged.
	 */
	public void updateCount(JLabel label, int level)
	{
		  //Update numbers
			if (m_bFiltered)
	        {
			    switch (level)
			    {
			      case Level.DEBUG_INT:
			        label.setText(m_lDebugFiltered + "/" + m_lDebug);
			        break;
			      case Level.TRACE_INT:
			        label.setText(m_lTraceFiltered + "/" + m_lTrace);
			        break;
			      case Level.INFO_INT:
			        label.setText(m_lInfoFiltered + "/" + m_lInfo);
			        break;
			      case Level.WARN_INT:
			        label.setText(m_lWarningFiltered + "/" + m_lWarning);
			        break;
			      case Level.ERROR_INT:
			        label.setText(m_lErrorFiltered + "/" + m_lError);
			        break;
			      case Level.FATAL_INT:
			        label.setText(m_lFatalFiltered + "/" + m_lFatal);
			        break;
			      default:
			        break;
			    }
	        }
			else
			{
		    switch (level)
		    {
		      case Level.DEBUG_INT:
		        label.setText(Long.toString(m_lDebug));
		        break;
		      case Level.TRACE_INT:
		        label.setText(Long.toString(m_lTrace));
		        break;
		      case Level.INFO_INT:
		        label.setText(Long.toString(m_lInfo));
		        break;
		      case Level.WARN_INT:
		        label.setText(Long.toString(m_lWarning));
		        break;
		      case Level.ERROR_INT:
		        label.setText(Long.toString(m_lError));
		        break;
		      case Level.FATAL_INT:
		        label.setText(Long.toString(m_lFatal));
		        break;
		      default:
		        break;
		    }	
			}
	}
		
	/**
	 * Returns -1 for a level other than the six counted.
	 */
	public long getCount(int level)
	{
		if (m_bFiltered)
		{
		    switch (level)
		    {
		      case Level.DEBUG_INT:
		        return m_lDebugFiltered;
		      case Level.TRACE_INT:
		        return m_lTraceFiltered;
		      case Level.INFO_INT:
		        return m_lInfoFiltered;
		      case Level.WARN_INT:
		        return m_lWarningFiltered;
		      case Level.ERROR_INT:
		        return m_lErrorFiltered;
		      case Level.FATAL_INT:
		        return m_lFatalFiltered;
		      default:
		        break;
		    }
		}
		else
		{
	    switch (level)
	    {
	      case Level.DEBUG_INT:
	        return m_lDebug;
	      case Level.TRACE_INT:
	        return m_lTrace;
	      case Level.INFO_INT:
	        return m_lInfo;
	      case Level.WARN_INT:
	        return m_lWarning;
	      case Level.ERROR_INT:
	        return m_lError;
	      case Level.FATAL_INT:
	        return m_lFatal;
	      default:
	        break;
	    }	
		}	
		return -1;
	}
	
	/**
	 * In a filtered view the label reads "shown/total", for example "40/1200".
	 */
	public void updateTotalCount(JLabel label)
	{
		if (m_bFiltered)
		{
	        label.setText(m_filteredTraceLines.size() + "/" + m_allTraceLines.size());
        }
		else
		{
	        label.setText(Integer.toString(m_allTraceLines.size()));
		}
	}
	
	public void resetTraceLineColor()
	{
		for (TraceLine t : m_allTraceLines)
		{
			t.clearColor();
		}
	}


	@Override
  public void propertyChange(PropertyChangeEvent evt)
	  {
	    if ("state".equals(evt.getPropertyName())
	        && evt.getNewValue().equals(SwingWorker.StateValue.DONE))
	    {
	    	// Setting -1 when every file is counted makes later Update runs return at once.
	    	// Refresh then reloads the table and closes the monitor on the event thread. The monitor
	    	// is set to its maximum, which closes it; a progress of -1 would open its dialog.
	    	if (m_iLoadedFiles == m_progressMonitor.getMaximum())
	      {
	    		m_iLoadedFiles = -1;
	    		m_progressMonitor.setProgress(m_progressMonitor.getMaximum());
	    		m_progressMonitor.setNote("Files Loaded!  Updating GUI...");
	      }

	      // The refresh is queued on the event thread whenever the worker finishes, whether or not
	      // every file was counted.
	      SwingUtilities.invokeLater(new Refresh());
	    }
	  }

	/**
	 * Each timer tick queues an Update instead of touching the dialog here.
	 */
	@Override
  public void actionPerformed(ActionEvent arg0)
	{
		SwingUtilities.invokeLater(new Update());
	}
	
	/**
	 * Stops the timer and sets the count to -1, so Updates still queued return at once.
	 */
	private void closeProgressMonitor()
	{
		m_timer.stop();
		  // update progress bar
	  m_progressMonitor.setProgress(0);
	  m_progressMonitor.close();
	  m_iLoadedFiles = -1;
	}
	
	class Refresh implements Runnable
	{
	  Refresh()
	  {}
	  
	  @Override
		public void run()
	    {      
	      // refresh table
	      m_app.refreshTable(m_bInitSort);		  
			closeProgressMonitor();
		}
	}
	
	class Update implements Runnable
	{

		Update()
		{}
		
    @Override
		public void run()
		{			
			if (m_iLoadedFiles == -1)
			{
				return;
			}
			if (m_progressMonitor.isCanceled())
			{
				// The monitor is closed before the worker is cancelled, so no later tick acts on
				// it.
				closeProgressMonitor();
				m_task.cancel(true);
				return;
			}
			m_progressMonitor.setProgress(m_iLoadedFiles);
			// The note names the file being read, so after 2 of 5 files it reads "3 of 5 : name".
			m_progressMonitor.setNote(m_iLoadedFiles+1 + " of " + m_progressMonitor.getMaximum() + " : " + m_strLoadingFile);
		}
	}
  
  /**
   * With bOnlyIfNeeded, it rereads only when a loaded plain file changed since the last check. The
   * first check compares against -1, so any existing file triggers it, and recorded zip entry
   * paths are not plain files and never do.
   */
  public boolean refresh(boolean bOnlyIfNeeded)
  {
    if (bOnlyIfNeeded)
    {
      long lLastRefresh = m_lLastRefresh;
      // The check time is stored even when no reread follows, so the next check compares against
      // this one.
      m_lLastRefresh = System.currentTimeMillis();
      boolean bRefreshNeeded = false;
      for (File file: m_loadedFiles)
      {
        if (file.isFile())
        {
          if (file.lastModified() > lLastRefresh)
          {
            bRefreshNeeded = true;
            break;
          }
        }
      }
      if (!bRefreshNeeded)
      {
        return false;
      }
    }
    clear();
    File[] files = new File[m_loadedFiles.size()];
    m_loadedFiles.toArray(files);
    // The list is emptied first because readInFile skips paths already in m_loadedFiles.
    m_loadedFiles.clear();
    // Forced sorting keeps the current table order for the reread rows.
    readInFiles(files, true, m_timeFilter, m_bIsThreadDump); 
    return true;
  }

	/**
	 * The capture file is overwritten. If it cannot be opened, capture stays off.
	 */
	public void startCapture(File file)
	{
		m_bCapture = true;
		try
		{
			m_captureFile = new BufferedWriter(new FileWriter(file.getAbsolutePath()));
		}
		catch (IOException e)
		{
			s_log.error(e, "ERROR opening capture file");
			m_bCapture = false;
		}
	}
	
	public void stopCapture()
	{
		if (m_bCapture)
		{
			m_bCapture = false;
			try
			{
				m_captureFile.close();	
			}
			catch (IOException e)
			{
				s_log.error(e, "ERROR closing capture file");
			}
		}
	}
	
	public boolean isCapturing()
	{
		return m_bCapture;
	}

	public boolean hasXPL()
	{
		return m_bHasXPL;
	}
	
	/**
	 * Turns every temporary filter on or off, then makes m_bFiltered true only if any filter,
	 * temporary or not, is still active.
	 */
	public void setEnabledTempFilter(boolean bEnabled)
	{
		boolean bStillFiltered = false;
		for (TraceFilter filter : m_filters)
	    {
			if (filter.getTemporary())
			{
				filter.setIsActive(bEnabled);
			}
			if (filter.isActive())
			{
				bStillFiltered = true;
			}
	    }		
		m_bFiltered = bStillFiltered;
	}

	/**
	 * True when any temporary filter exists, active or not.
	 */
	public boolean isEnabledTempFilter()
	{
		for (TraceFilter filter : m_filters)
	    {
			if (filter.getTemporary())
			{
				return true;
			}			
	    }
		return false;
	}
	
	public boolean isThreadDump()
	{
		return m_bIsThreadDump;
	}

  public int getMaxMsgSize()
  {
    return m_iMaxMsgSize;
  }
  
  private void initLoadMaxMsgSize()
  {
		Preferences prefs = Preferences.userNodeForPackage(TraceGUIApp.class);
		m_iMaxMsgSize = prefs.getInt("maxmsgsize", 25000);
  }
  
  public void loadMaxMsgSize()
  {
    initLoadMaxMsgSize();
  }
  public boolean hasFlowTrace()
	{
		return m_bHasFlowTrace;
	}
	
	public void setHasFlowTrace(boolean bHasFlowTrace)
	{
		m_bHasFlowTrace = bHasFlowTrace;
	}
	
	public boolean hasSvcDisc()
	{
		return m_bHasSvcDisc;
	}
	
	public void setHasSvcDisc(boolean bHasSvcDisc)
	{
		m_bHasSvcDisc = bHasSvcDisc;
	}

	public boolean hasJVMStats()
  {
	  return m_bHasJVMStats;
  }

	public void setHasJVMStats(boolean bHasJVMStats)
  {
	  m_bHasJVMStats = bHasJVMStats;
  }
	
	/**
	 * Dates are parsed while reading, so a new log zone needs a full reread of the loaded files.
	 */
	public void setLogTZ(String strTZ)
	{
		if (strTZ.equals(TraceGUIApp.TIMEZONES[0]))
		{
			m_logTZ = null;
		}
		else
		{
			m_logTZ = TimeZone.getTimeZone(strTZ);
		}
		if (m_loadedFiles.size() > 0)
		{
			refresh(false);
		}
	}
  
	/**
	 * Display zone changes only reset each row's cached date text, with no reread.
	 */
	public void setDisplayTZ(String strTZ)
	{
		if (strTZ.equals(TraceGUIApp.TIMEZONES[0]))
		{
			m_displayTZ = null;
		}
		else
		{
			m_displayTZ = TimeZone.getTimeZone(strTZ);
		}
    if (m_displayTZ != null)
    {
      s_log.debug(new Object [] {"display is converted from :" + strTZ + " to " + m_displayTZ.getID()});
    }
		if (m_loadedFiles.size() > 0)
		{
			Iterator<TraceLine> it = m_allTraceLines.iterator();
			while(it.hasNext())
			{
				it.next().resetDateString();
			}
		}
	}
	
	public TimeZone getDisplayTZ()
	{
		return m_displayTZ;
	}

	public TimeZone getLogTZ()
	{
		return m_logTZ;
	}
  
	
  private static Logger s_log = Logger.get(TraceView.class);  
  /**
   * Patterns handed out by the getters above. Those wrapped in .* also succeed with matches() on a
   * whole line holding the text; the others succeed only with find().
   */
  private final Pattern m_pBootLog = Pattern.compile(".*java\\..*Exception:.*");
	private final Pattern m_pSvcDisc = Pattern.compile("(?s)Exception");
	
	private final Pattern m_pWARN = Pattern.compile(" WARN ");
	private final Pattern m_pERROR = Pattern.compile(" ERROR ");
	private final Pattern m_pFATAL = Pattern.compile(" FATAL ");
  private final Pattern m_pOutOfMemory = Pattern.compile("java.lang.OutOfMemoryError:");  
  private final Pattern m_pCausedBy = Pattern.compile("Caused by:");
  
  private final Pattern m_pIPTables = Pattern.compile(".*iptables-restore: invalid option.*");
  private final Pattern m_pNFS = Pattern.compile(".*nfs4_reclaim_open_state: Lock reclaim failed.*");
}

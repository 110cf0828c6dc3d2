/*
 * Keeps the trace settings of one application as a list of components, each holding named
 * categories whose setting is a bit mask of the severity and output flags below. loadConfig fills
 * the list from a file of alternating component and category lines, and updateSetting changes or
 * creates entries. writeConfig renders the entries that are not off as APP, SINK and TRACE lines,
 * with settingsToLabel turning each mask into words. The component and category lists are handed
 * out by reference, so table models and item listeners edit this same state. reset turns every
 * category off and restores the sink defaults.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * represent the trace configuration of an application
 * 
 */
public class XPLConfig
{
	/**
	 * severity
	 */
	public static final int OFF = 0;

	/**
	 * Each severity is a single bit so values can be OR-ed together; for example SUPPORT_STD below
	 * is 1|2|4 = 7.
	 */
	public static final int INFO = 1;

	public static final int WARN = 2;

	public static final int ERROR = 0x4;

	public static final int DEVELOPER = 0x8;

	public static final int VERBOSE = 0x10;

	/**
	 * location and stack output
	 */
	public static final int INC_LOCN = 0x100;

	public static final int INC_STACK = 0x200;

	/**
	 * value constants
	 */
	public static final int SEVERITY_MASK = (INFO | WARN | ERROR);

	public static final int SUPPORT_STD = (INFO | WARN | ERROR);

	public static final int DEVELOPER_STD = (INFO | WARN | ERROR | DEVELOPER);

	/**
	 * MAX is 1|2|4|8|0x10|0x100 = 0x11F; INC_STACK is not part of it, so a mask holding all MAX
	 * bits plus stack still gets the full MAX label in settingsToLabel, without Stack.
	 */
	public static final int MAX = (INFO | WARN | ERROR | DEVELOPER | VERBOSE | INC_LOCN);

	/**
	 * 
	 * represent a category within a component
	 * 
	 */
	public static class TrcCategory
	{
		private String m_strCategory;
		/**
		 * Only assigned when the category is created; the three-argument updateSetting passes 0.
		 */
		private int m_traceId;
		/**
		 * OFF (0) when the category is not traced, otherwise a bit mask of the flags above; -1 can
		 * arrive from XPLConfigItemListener for a label it does not know.
		 */
		private int m_iSetting;

		public TrcCategory(String strCategory, int iTraceId, int iSetting)
		{
			m_strCategory = strCategory;
			m_traceId = iTraceId;
			m_iSetting = iSetting;
		}

		public String getCategory()
		{
			return m_strCategory;
		}

		public void setCategory(String strCategory)
		{
			m_strCategory = strCategory;
		}

		public int getTraceId()
		{
			return m_traceId;
		}

		public void setTraceId(int traceId)
		{
			m_traceId = traceId;
		}

		public int getSetting()
		{
			return m_iSetting;
		}

		public void setSetting(int iSetting)
		{
			m_iSetting = iSetting;
		}
	}

	/**
	 * 
	 * represent a component within an application
	 * 
	 */
	public static class TrcComponent
	{
		private String m_strComponent;
		/**
		 * Held by reference: updateSetting appends through getCategories, so the list must be
		 * mutable.
		 */
		private List<TrcCategory> m_categories;

		public TrcComponent(String strComponent, List<TrcCategory> categories)
		{
			m_strComponent = strComponent;
			m_categories = categories;
		}

		public String getComponent()
		{
			return m_strComponent;
		}

		public void setComponent(String strComponent)
		{
			m_strComponent = strComponent;
		}

		public List<TrcCategory> getCategories()
		{
			return m_categories;
		}

		public void setCategories(List<TrcCategory> categories)
		{
			m_categories = categories;
		}
	}

	/**
	 * Kept in insertion order; XPLConfigTable sorts this list in place by name, which also sets
	 * the order writeConfig emits.
	 */
	private final List<TrcComponent> m_traceList;

	/**
	 * Null until it is set or until writeConfig fills in the application name plus .trc.
	 */
	private String m_sinkFileName;
	/**
	 * Size and count are kept as text and copied verbatim into the SINK options; both default to
	 * "10".
	 */
	private String m_sinkFileSize;
	private String m_sinkMaxFiles;

	private String m_strAppName;

	private static Logger s_log = Logger.get(XPLConfig.class);

	public XPLConfig(String strAppName)
	{
		m_traceList = new ArrayList<TrcComponent>();
		m_sinkFileSize = "10";
		m_sinkMaxFiles = "10";
		m_strAppName = strAppName;
	}

	/**
	 * Returns at the first category with a positive setting, so -1 counts as off here.
	 */
	public boolean hasTracesTurnedOn()
	{
		s_log.debug("checking if traces are active " + m_strAppName);
		Iterator<TrcComponent> iter = m_traceList.iterator();
		while (iter.hasNext())
		{
			TrcComponent comp = iter.next();
			List<TrcCategory> cats = comp.getCategories();
			Iterator<TrcCategory> i = cats.iterator();
			while (i.hasNext())
			{
				TrcCategory cat = i.next();
				s_log.debug(comp.getComponent() + "." + cat.getCategory() + " = "
						+ cat.getSetting());
				if (cat.getSetting() > 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	public void reset()
	{
		s_log.debug("resetting " + m_strAppName);
		Iterator<TrcComponent> iter = m_traceList.iterator();
		while (iter.hasNext())
		{
			TrcComponent comp = iter.next();
			List<TrcCategory> cats = comp.getCategories();
			Iterator<TrcCategory> i = cats.iterator();
			while (i.hasNext())
			{
				TrcCategory cat = i.next();
				{
					cat.setSetting(OFF);
				}
			}
		}
		// Null makes the next writeConfig derive the sink name from the application name again.
		m_sinkFileName = null;
		m_sinkFileSize = "10";
		m_sinkMaxFiles = "10";
	}

	public List<TrcComponent> getTraceList()
	{
		return m_traceList;
	}

	public String getAppName()
	{
		return m_strAppName;
	}

	public void setAppName(String strAppName)
	{
		m_strAppName = strAppName;
	}

	/**
	 * Lines pair up: odd lines name a component and even lines a category. For example, comp.a,
	 * cat1, comp.a, cat2 gives one component with two categories, all OFF. A trailing unpaired
	 * component line is ignored, and blank lines still count toward the pairing.
	 */
	public void loadConfig(String strFileName) throws IOException
	{
		try (BufferedReader file = new BufferedReader(new FileReader(strFileName)))
		{
			String strLine;
			boolean bComponent = true;
			String strCompName = "";

			s_log.debug("loading " + strFileName);
			while ((strLine = file.readLine()) != null)
			{
				if (bComponent)
				{
					strCompName = strLine.trim();
					bComponent = false;
				}
				else
				{
					updateSetting(strCompName, strLine.trim(), OFF);
					bComponent = true;
				}
			}
		}
	}

	/**
	 * Any category this has to create gets trace id 0.
	 */
	public void updateSetting(String strCompName, String strCatName, int iSetting)
	{
		updateSetting(strCompName, strCatName, 0, iSetting);
	}

	/**
	 * As above; an unknown category gets the trace id given.
	 */
	public void updateSetting(String strCompName, String strCatName, int iTraceId, int iSetting)
	{
		// Names match exactly. Every component with that name is visited, and every matching
		// category inside it gets the setting, so duplicates stay in step. A missing category is
		// appended to the found component, and a missing component is created holding just this
		// category.
		Iterator<TrcComponent> iter = m_traceList.iterator();
		boolean bFound = false;
		while (iter.hasNext())
		{
			TrcComponent comp = iter.next();
			if (comp.getComponent().equals(strCompName))
			{
				List<TrcCategory> cats = comp.getCategories();
				Iterator<TrcCategory> i = cats.iterator();
				boolean bFoundCat = false;
				bFound = true;
				while (i.hasNext())
				{
					TrcCategory cat = i.next();
					if (cat.getCategory().equals(strCatName))
					{
						cat.setSetting(iSetting);
						bFoundCat = true;
					}
				}
				if (!bFoundCat)
				{
					comp.getCategories().add(new TrcCategory(strCatName, iTraceId, iSetting));
				}
			}
		}
		if (!bFound)
		{
			List<TrcCategory> list = new ArrayList<TrcCategory>();
			list.add(new TrcCategory(strCatName, iTraceId, iSetting));
			TrcComponent comp = new TrcComponent(strCompName, list);
			m_traceList.add(comp);
		}
	}

	/**
	 * -1 marks differing settings. DEVELOPER_STD (15) has severity 7, giving "Info Warn Error"
	 * plus " Developer"; WARN|ERROR|INC_STACK (0x206) gives "Warn Error Stack".
	 */
	private static String settingsToLabel(int iTrcAttr)
	{
		if (iTrcAttr == -1)
		{
			return "Mixed";
		}
		if ((iTrcAttr & MAX) == 0)
		{
			return "Off";
		}
		if ((iTrcAttr & MAX) == MAX)
		{
			return "Info Warn Error Developer Verbose Location";
		}
		StringBuffer buf = new StringBuffer(128);
		int sev = iTrcAttr & SEVERITY_MASK;
		// Combinations of two or three severity bits get fixed wording; otherwise the else branch
		// picks a single word.
		if (sev == (WARN | ERROR))
		{
			buf.append("Warn Error");
		}
		else if ((iTrcAttr & SEVERITY_MASK) == SEVERITY_MASK)
		{
			buf.append("Info Warn Error");
		}
		else if ((iTrcAttr & SEVERITY_MASK) == (INFO | WARN))
		{
			buf.append("Info Warn");
		}
		else if (sev == (INFO | ERROR))
		{
			buf.append("Info Error");
		}
		else
		{
			if ((sev & INFO) == INFO)
			{
				buf.append("Info");
			}
			else if ((sev & ERROR) == ERROR)
			{
				buf.append("Error");
			}
			else if ((sev & WARN) == WARN)
			{
				buf.append("Warn");
			}
			else
			{
				buf.append("INFO");
			}
		}
		if ((iTrcAttr & DEVELOPER) == DEVELOPER)
		{
			buf.append(" Developer");
		}
		if ((iTrcAttr & VERBOSE) == VERBOSE)
		{
			buf.append(" Verbose");
		}
		if ((iTrcAttr & INC_LOCN) == INC_LOCN)
		{
			buf.append(" Location");
		}
		if ((iTrcAttr & INC_STACK) == INC_STACK)
		{
			buf.append(" Stack");
		}
		return buf.toString();
	}

	/**
	 * With a header the file is truncated first; without one the lines are appended, so another
	 * application can be added to a file started with a header.
	 */
	public void writeConfig(String strFileName, boolean bIncludeHeader) throws IOException
	{
		PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(strFileName, !bIncludeHeader), "UTF-8")));
		s_log.debug("writing " + strFileName);
		if (bIncludeHeader)
		{
			writer.println("TCF Version 3.2");
		}
		writer.println("APP: \"" + m_strAppName + "\"");
		if (m_sinkFileName == null)
		{
			// Stores the default, so later getSinkFileName calls return it too.
			m_sinkFileName = m_strAppName + ".trc";
		}
		// Backslashes are doubled inside the quoted name, e.g. C:\t\a.trc becomes C:\\t\\a.trc;
		// with the defaults the options read force=1;maxfiles=10;maxsize=10;.
		writer.println("SINK: File \"" + m_sinkFileName.replace("\\", "\\\\")
				+ "\" \"force=1;maxfiles=" + m_sinkMaxFiles + ";maxsize=" + m_sinkFileSize + ";\"");
		Iterator<TrcComponent> iter = m_traceList.iterator();
		while (iter.hasNext())
		{
			String strTraceBase = "TRACE: \"";
			TrcComponent comp = iter.next();
			strTraceBase = strTraceBase + comp.getComponent() + "\"";
			List<TrcCategory> cats = comp.getCategories();
			Iterator<TrcCategory> i = cats.iterator();
			while (i.hasNext())
			{
				String strLine = strTraceBase;
				TrcCategory cat = i.next();
				// OFF categories produce no line, so a component with nothing on writes nothing;
				// -1 still writes, as Mixed.
				if (cat.getSetting() != OFF)
				{
					strLine += " \"" + cat.getCategory() + "\" ";
					strLine += settingsToLabel(cat.getSetting());
					writer.println(strLine);
				}
			}
		}
		writer.close();
		// PrintWriter keeps write errors to itself
		if (writer.checkError())
		{
			throw new IOException("failed to write " + strFileName);
		}
	}

	/**
	 * Collects the distinct text before the first dot of each component name, in list order; names
	 * without a dot or starting with one are skipped, e.g. a.x, a.y, b.z, c give [a, b].
	 */
	public List<String> getComponents()
	{
		List<String> comps = new ArrayList<String>();
		List<XPLConfig.TrcComponent> traceList = getTraceList();
		Iterator<XPLConfig.TrcComponent> iter = traceList.iterator();
		while (iter.hasNext())
		{
			XPLConfig.TrcComponent comp = iter.next();
			String strName = comp.getComponent();
			int idx = strName.indexOf('.');
			if (idx > 0)
			{
				String strSubName = strName.substring(0, idx);
				if (comps.indexOf(strSubName) >= 0)
				{
					continue;
				}
				comps.add(strSubName);
			}
		}
		return comps;
	}

	public String getSinkFileName()
	{
		return m_sinkFileName;
	}

	public void setSinkFileName(String sinkFileName)
	{
		m_sinkFileName = sinkFileName;
	}

	public String getSinkFileSize()
	{
		return m_sinkFileSize;
	}

	public void setSinkFileSize(String sinkFileSize)
	{
		m_sinkFileSize = sinkFileSize;
	}

	public String getSinkMaxFiles()
	{
		return m_sinkMaxFiles;
	}

	public void setSinkMaxFiles(String sinkMaxFiles)
	{
		m_sinkMaxFiles = sinkMaxFiles;
	}
}

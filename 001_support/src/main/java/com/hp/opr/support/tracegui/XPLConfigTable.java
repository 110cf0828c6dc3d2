/*
 * Presents one XPLConfig as a three-column Swing table model with one row per category, showing
 * the component name, category name and level word. The constructor sorts the configuration's
 * component list by name in place and takes a snapshot of component/category pairs as rows. Cells
 * then read the category objects live, so setting changes made through XPLConfigItemListener show
 * the next time a cell is read, while categories added later never appear as rows. Columns are
 * hidden by giving them zero width and an empty name.
 */
package com.hp.opr.support.tracegui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class XPLConfigTable extends AbstractTableModel
{
	private static final long serialVersionUID = -3722864375285265149L;

	/**
	 * 
	 * column definitions
	 * 
	 */
	public final static int COMPONENT_COL = 0;
	public final static int CATEGORY_COL = 1;
	public final static int ATTRIBUTE_COL = 2;

	/*
	 * column width
	 */
	public final static int COMPONENT_COL_WIDTH = 277;
	public final static int CATEGORY_COL_WIDTH = 70;
	public final static int ATTRIBUTE_COL_WIDTH = 70;

	public final static String COMPONENT_COL_NAME = "Category";
	public final static String CATEGORY_COL_NAME = "Area";
	public final static String ATTRIBUTE_COL_NAME = "Level";

	/**
	 * Not final: showColumn rewrites entries to hide or restore a column.
	 */
	private String[] m_columnNames = {COMPONENT_COL_NAME, CATEGORY_COL_NAME,
			ATTRIBUTE_COL_NAME};
	private int[] m_columnWidths = {COMPONENT_COL_WIDTH, CATEGORY_COL_WIDTH,
			ATTRIBUTE_COL_WIDTH};
	/**
	 * Same labels that XPLConfigItemListener decodes, so a displayed level maps back to the same
	 * mask.
	 */
	private final String[] m_trcingStrings = {"Off", "Support", "Developer", "Max"};
	private final Class[] m_columnTypes = new Class[] {String.class, String.class, String.class};
	private final XPLConfig m_conf;
	/**
	 * Each row is a two-element list: index 0 holds the TrcComponent and index 1 the TrcCategory.
	 */
	private final List<List<Object>> m_traceList;

	public XPLConfigTable(XPLConfig conf)
	{
		m_conf = conf;
		m_traceList = new ArrayList<List<Object>>();
		List<XPLConfig.TrcComponent> traceList = conf.getTraceList();
		// Sorting reorders the XPLConfig's own list too, so a later writeConfig emits components
		// in name order.
		Collections.sort(traceList, new Comparator<XPLConfig.TrcComponent>()
		{
			public int compare(XPLConfig.TrcComponent comp1, XPLConfig.TrcComponent comp2)
			{
				return comp1.getComponent().compareTo(comp2.getComponent());
			}
		});
		Iterator<XPLConfig.TrcComponent> iter = traceList.iterator();
		while (iter.hasNext())
		{
			XPLConfig.TrcComponent comp = iter.next();
			List<XPLConfig.TrcCategory> cats = comp.getCategories();
			Iterator<XPLConfig.TrcCategory> i = cats.iterator();
			while (i.hasNext())
			{
				List<Object> list = new ArrayList<Object>();
				XPLConfig.TrcCategory cat = i.next();
				list.add(comp);
				list.add(cat);
				m_traceList.add(list);
			}
		}
	}

	public XPLConfig getXPLConfig()
	{
		return m_conf;
	}

	/**
	 * Returns the sum of the current widths, 277+70+70 = 417 with every column shown; a hidden
	 * column adds 0.
	 */
	public int getColumnWidths()
	{
		int iTotal = 0;
		for (int width : m_columnWidths)
		{
			iTotal += width;
		}
		return iTotal;
	}

	public void setColumnWidth(JTable jTable)
	{
		TableColumnModel tcm = jTable.getColumnModel();
		for (int i = 0; i < m_columnWidths.length; i++)
		{
			tcm.getColumn(i).setPreferredWidth(m_columnWidths[i]);
		}
	}

	public void showColumn(JTable jTable, int iColumn, String strColumnName, int iColumnWidth,
			boolean bShow)
	{
		TableColumnModel tcm = jTable.getColumnModel();
		if (bShow)
		{
			m_columnWidths[iColumn] = iColumnWidth;
			m_columnNames[iColumn] = strColumnName;
		}
		else
		{
			m_columnWidths[iColumn] = 0;
			m_columnNames[iColumn] = "";
		}
		// Minimum and preferred width both follow the stored width, so a hidden column gets 0 for
		// each.
		tcm.getColumn(iColumn).setMinWidth(m_columnWidths[iColumn]);
		tcm.getColumn(iColumn).setPreferredWidth(m_columnWidths[iColumn]);
	}

	/**
	 * 
	 * @param iColumn
	 * @return true if column is showing
	 */
	public boolean isColumnShowing(int iColumn)
	{
		// Relies on showColumn storing 0 for a hidden column.
		return m_columnWidths[iColumn] > 0;
	}

	@Override
	public int getColumnCount()
	{
		return m_columnNames.length;
	}

	@Override
	public int getRowCount()
	{
		return m_traceList.size();
	}

	public String getColumnName(int col)
	{
		return m_columnNames[col];
	}

	public Class getColumnClass(int col)
	{
		return m_columnTypes[col];
	}

	private String getSettingString(int iSetting)
	{
		String strSettingString = "";

		// Any value other than these four, such as -1, shows as an empty string.
		if (iSetting == XPLConfig.OFF)
		{
			strSettingString = m_trcingStrings[0];
		}
		else if (iSetting == XPLConfig.SUPPORT_STD)
		{
			strSettingString = m_trcingStrings[1];
		}
		else if (iSetting == XPLConfig.DEVELOPER_STD)
		{
			strSettingString = m_trcingStrings[2];
		}
		else if (iSetting == XPLConfig.MAX)
		{
			strSettingString = m_trcingStrings[3];
		}
		return strSettingString;
	}

	public Object getValueAt(int row, int col)
	{
		// The row must be below getRowCount. Stored rows are never null, since the constructor
		// adds only lists it built, and an unknown column yields null.
		List<Object> list = m_traceList.get(row);
		if (list != null)
		{
			switch (col)
			{
				case COMPONENT_COL:
					return ((XPLConfig.TrcComponent) list.get(0)).getComponent();
				case CATEGORY_COL:
					return ((XPLConfig.TrcCategory) list.get(1)).getCategory();
				case ATTRIBUTE_COL:
					return getSettingString(((XPLConfig.TrcCategory) list.get(1)).getSetting());
			}
		}
		return null;
	}
}

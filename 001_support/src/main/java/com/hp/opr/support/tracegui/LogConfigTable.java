/*
 * Table model that shows each LogConfig as one row of process, area and level, read through the
 * config's getters. The rows are a list copied from the configurator's map values at construction,
 * so configs added to the map later do not appear. Column names and widths live in two mutable
 * arrays that showColumn, setColumnWidth and getColumnWidths share. Hiding a column zeroes its
 * width and blanks its name rather than removing it.
 */
package com.hp.opr.support.tracegui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Wrapper class which holds on the top level table.  These are TableModel implementations 
 * that are used by the Swing JTable, which lets us display the log files along with their
 * current settings in a grid.
 */
public class LogConfigTable extends AbstractTableModel {
	
	private static final long serialVersionUID = -3722864375285265149L;
	
	public static final int COMPONENT_COL = 0;
	public static final int CATEGORY_COL = 1;
	public static final int ATTRIBUTE_COL = 2;
	
	public static final int COMPONENT_COL_WIDTH = 160;
	public static final int CATEGORY_COL_WIDTH = 153;
	public static final int ATTRIBUTE_COL_WIDTH = 70;
	
	public static final String COMPONENT_COL_NAME = "Process";
	public static final String CATEGORY_COL_NAME = "Area";
	public static final String ATTRIBUTE_COL_NAME = "Level";
	
    private String [] m_columnNames = {COMPONENT_COL_NAME, CATEGORY_COL_NAME, ATTRIBUTE_COL_NAME};
    private int []m_columnWidths = {COMPONENT_COL_WIDTH, CATEGORY_COL_WIDTH, ATTRIBUTE_COL_WIDTH};
    private final Class[] m_columnTypes = new Class[] {String.class, String.class, String.class };
    private final LogConfigurator m_conf;
    private final List<LogConfig> m_traceList;

    public LogConfigTable(LogConfigurator conf) {
        m_conf = conf;
        // The copied list follows the map's iteration order; LogConfigurator keeps a TreeMap keyed
        // by file path, so rows are sorted by path.
        m_traceList = new ArrayList<LogConfig>(conf.getLogConfigs().values());
    }
    
    public LogConfigurator getConfig(){
    	return m_conf;
    }
    
    /**
     * Sums the current widths: 160 + 153 + 70 = 383 with all columns shown, and a hidden column
     * adds 0.
     */
    public int getColumnWidths(){
    	int iTotal = 0;
    	for(int i = 0; i < m_columnWidths.length; ++i){
    		iTotal += m_columnWidths[i];
    	}
    	return iTotal;
    }
    
    public void setColumnWidth(JTable jTable){
        TableColumnModel tcm = jTable.getColumnModel();
        for(int i = 0; i < m_columnWidths.length; ++i){
	       tcm.getColumn(i).setPreferredWidth(m_columnWidths[i]);
        }
    }
    
    /**
     * Showing a column restores the given name and width, while hiding sets both the minimum and
     * preferred width to 0; either way the column count stays at three.
     */
    public void showColumn(JTable jTable, int iColumn, String strColumnName, int iColumnWidth, boolean bShow){
    	TableColumnModel tcm = jTable.getColumnModel();
    	if(bShow){
    		m_columnWidths[iColumn] = iColumnWidth;
    		m_columnNames[iColumn] = strColumnName;
    	}
    	else {
    		m_columnWidths[iColumn] = 0;
    		m_columnNames[iColumn] = "";
    	}
    	tcm.getColumn(iColumn).setMinWidth(m_columnWidths[iColumn]);
    	tcm.getColumn(iColumn).setPreferredWidth(m_columnWidths[iColumn]);
    }
    
    /**
     * Visibility is inferred from width alone, so a column shown with width 0 reads as hidden.
     */
    public boolean isColumnShowing(int iColumn){
    	return m_columnWidths[iColumn] > 0;
    }

    public int getColumnCount() {
        return m_columnNames.length;
    }

    public int getRowCount() {
        return m_traceList.size();
    }

    public String getColumnName(int col) {
        return m_columnNames[col];
    }
    
    public Class getColumnClass(int col) {
        return m_columnTypes[col];
    }

    /**
     * An unknown column returns null, while a row outside the list makes List.get throw
     * IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int col) {
        LogConfig conf = m_traceList.get(row);

        if (null != conf) {
            switch (col) {
            case COMPONENT_COL:
                return conf.getProcess();
            case CATEGORY_COL:
                return conf.getArea();
            case ATTRIBUTE_COL:
                return conf.getLogLevel();
            }
        }

        return null;
    }
    
    public LogConfig getRow(int iRow){
    	return m_traceList.get(iRow);
    }
    
    /**
     * Replaces the entry only in this model's list; the configurator's map is untouched and no
     * table-changed event is fired here.
     */
    public void putRow(int iRow, LogConfig conf){
    	m_traceList.set(iRow, conf);
    }
}

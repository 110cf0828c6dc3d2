/*
 * Table of regular-expression and replacement pairs that feeds a Sanitizer. The constructor fills
 * the inherited column arrays with two String columns of width 200. Loading clears both the table
 * and the sanitizer, reads rows from the XML and then adds each row as a filter. Saving writes the
 * table's rows as they stand.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

/**
 * specialized table which can hold sanitizing (filter mappings) tuples
 */
public class SanitationConfigTable extends TrcGuiConfigTable {

	private static final long serialVersionUID = -1101144756061360813L;
	
	public static final int REGEX_COL = 0;
	public static final int REPLACE_COL = 1;
	
	private Sanitizer m_sanitizer;

	private static Logger s_log = Logger.get(SanitationConfigTable.class);
	
	public SanitationConfigTable(Sanitizer sanitizer){
		m_columnNames = new String[2];
		m_columnNames[REGEX_COL] = "Regular Expression";
		m_columnNames[REPLACE_COL] = "Replacement";
		
		m_columnWidths = new int[2];
		m_columnWidths[REGEX_COL] = 200;
		m_columnWidths[REPLACE_COL] = 200;
		
		m_columnTypes = new Class[2];
		m_columnTypes[REGEX_COL] = String.class;
		m_columnTypes[REPLACE_COL] = String.class;
		
		m_sanitizer = sanitizer;
	}

	public boolean loadSanitationXML(String strFilename){
		// Both are cleared before loading, so a failed load leaves no filters rather than keeping
		// the old ones.
		clear();
		m_sanitizer.clear();
		
		s_log.debug("Loading " + strFilename);

		if(!loadFromXML(strFilename, "sanitation", "regex", "replace")){
			return false;
		}

		// XML was loaded ok, now let's go through it and build up the filters
		for(TrcGuiRow row : m_rows){
			// Filters are added in row order.
			m_sanitizer.addSanitize(row.getColumn(REGEX_COL), row.getColumn(REPLACE_COL));
		}
		
		// The filename is recorded only after a successful load.
		m_sanitizer.setFilename(strFilename);
		return true;
	}
	
	public void saveSanitationXML(String strFilename){
		saveToXML(strFilename, "sanitation", "regex", "replace");
	}
	
	public Sanitizer getSanitizer(){
		return m_sanitizer;
	}

	/**
	 * A new sanitizer receives no rows until the next load.
	 */
	public void setSanitizer(Sanitizer sanitizer) {
		m_sanitizer = sanitizer;
	}
}

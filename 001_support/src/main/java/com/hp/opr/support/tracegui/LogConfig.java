package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;

/**
 * Simple wrapper around a log 4j file which holds on to a filename, log level,
 * area and process.  
 *
 */
public class LogConfig {
	private final String m_strPath;
	private final String m_strLogName;
	private int m_iPort;
	private boolean m_bMarkedForLogging = false;
	
	private static final String STR_LEVEL = "DEBUG"; // property file log level
	private static final String STR_SOCKET_APPENDER = "server"; // socket appender


	private int					m_iFileSize = 2000;
	private String 	m_strFileSize = "2000KB";
	private int					m_iBackupFiles = 10;
	
	private String m_strLogLevel = "OFF";
	private String []m_logLevels = null;
	private String m_strArea = null;
	private String m_strProcess = null;
	
	// key of the overall log level in the log4j configuration
	private String m_strLogLevelKey = "loglevel";
	
	// overall level keys to support, the first one that exists wins
	private static final String[] s_strLevelKeys = new String[]{"loglevel", "log.level", "level"};
	
	// additional log level keys to support
	private static final String[] s_strExtraKeys = new String[]{"ue_loglevel", "cs_loglevel"};
	
	private PropertiesConfiguration m_props;
	
	private static Logger s_log = Logger.get(LogConfig.class);
	
	/**
	 * create a log config
	 * 
	 * @param strPath - the absolute path of the log4j file
	 * @param strName - the filename relative to the item represented by the log file
	 * @param iPort - the port to use for the socket appender
	 */
	LogConfig(String strPath, String strName, int iPort, int iFileSize, int iBackupFiles){
		s_log.debug("Loading logfile config " + strPath + " " + strName + " " + iPort + " " + iFileSize + " " + iBackupFiles);
		
		m_iPort = iPort;
		m_strLogName = strName;
		m_strPath = strPath;
		
		// Names built by LogConfigurator.addFile look like "opr-backend/ciresolver". That example
		// gives area "ciresolver" (text after the last separator, minus any ".properties") and
		// process "opr-backend" (the segment before it).
		if(m_strLogName.contains(File.separator)){
			int iIndex = m_strLogName.lastIndexOf(File.separator);
			
			int iIndexEnd = m_strLogName.lastIndexOf(".properties");
			if(iIndexEnd == -1)
				iIndexEnd = m_strLogName.length();
			m_strArea = m_strLogName.substring(iIndex + 1, iIndexEnd);
			s_log.debug("got area " + m_strArea);
			
			iIndexEnd = iIndex - 1;
			iIndex = m_strLogName.lastIndexOf(File.separator, iIndexEnd);
			m_strProcess = m_strLogName.substring(iIndex + 1, iIndexEnd + 1);
			s_log.debug("got process " + m_strProcess);
		}
		else {
			// With no separator in the name, the process column shows the whole file path and the
			// area shows the whole name.
			m_strProcess = m_strPath;
			m_strArea = m_strLogName;
		}
		
		m_iFileSize = iFileSize;
		m_iBackupFiles = iBackupFiles;
		
		// If loading fails, the constructor returns early: m_props is empty, so changes only fail
		// to save, and m_logLevels stays null, so the level reads "OFF" and the file size string
		// keeps its default.
		try {
			m_props = new PropertiesConfiguration(strPath);
		} catch (ConfigurationException e1) {
			s_log.error(e1, "cannot create props " + strPath);
			m_props = new PropertiesConfiguration();
			return;
		}
		
		// collapse duplicated values of the ciresolver category into a single entry
		fixDuplicateKeys("opr-backend", "log4j.category.com.hp.opr.ciresolver", "${loglevel},opr.ciresolver.appender");
		
		m_logLevels = getLogLevels();
		// Checked from most to least verbose, so the first match wins; a line "INFO,DEBUG" reports
		// DEBUG. If no level is present, m_strLogLevel stays "OFF".
		String []strLevels = new String[]{"TRACE","DEBUG", "INFO", "WARN", "ERROR", "FATAL"};
		for(String strLevel : strLevels){
			if(isSystemLoggingEnabled(strLevel)){
				m_strLogLevel = strLevel;
				break;
			}
		}
		
		// A value containing the list delimiter parses to several entries and is ignored, keeping
		// the default.
		if(m_props.containsKey("def.file.max.size")){
			String []filesize = m_props.getStringArray("def.file.max.size");
			if(filesize.length == 1){
				m_strFileSize = filesize[0];
			}
		}
	}
	
	public int getFileSize() {
		return m_iFileSize;
	}

	public String getFileSizeString() {
	    return m_strFileSize;
	}
	
	public void setFileSize(int iFileSize) {
		m_iFileSize = iFileSize;
	}

	public int getBackupFiles() {
		return m_iBackupFiles;
	}

	public void setBackupFiles(int iBackupFiles) {
		m_iBackupFiles = iBackupFiles;
	}
	
	public void setPort(int iPort) {
		m_iPort = iPort;
	}
	
	/**
	 * @return the absolute path of the log4j file
	 */
	public String getKey(){
		return m_strPath;
	}
	
	public String getName(){
		return m_strLogName;
	}
	
	public String getLogLevel(){
		return m_strLogLevel;
	}
	
	public void setLogLevel(String strLogLevel){
	    m_strLogLevel = strLogLevel;
	}
	
	public String getArea(){
		return m_strArea;
	}
	
	public String getProcess(){
		return m_strProcess;
	}

	/**
	 * return whether this process has socket logging enabled.  Socket logging is enabled
	 * if the loglevel (or log.level) line contains the "server" key.
	 */
	public boolean isSocketLoggingEnabled() {
		
		// the socket appender is set via a loglevel
		String[] strLogLevel = m_props.getStringArray("loglevel");
		if(strLogLevel.length == 0){
				strLogLevel = m_props.getStringArray("log.level");
		}
		for(int i = 0; i < strLogLevel.length; ++i){
			if(strLogLevel[i].equalsIgnoreCase(STR_SOCKET_APPENDER))
				return true;
		}
		return false;
	}
	
	/**
	 * return whether this process has been marked for debug logging level.
	 */
	public boolean isMarkedLogging() {
		return m_bMarkedForLogging;
	}
	
	/**
	 * Side effect: records in m_strLogLevelKey the key the levels came from, which later writes
	 * reuse. Returns null when no key yields a value.
	 */
	private String [] getLogLevels(){
		String[] logLevels = null;
		
		// look for an overall system log level
		for(String strLogLevelKey : s_strLevelKeys){
			// getStringArray splits on the list delimiter, so "DEBUG,server" gives {"DEBUG",
			// "server"}; a missing key gives an empty array.
			logLevels = m_props.getStringArray(strLogLevelKey);			
			if(logLevels.length > 0){
				m_strLogLevelKey = strLogLevelKey;
				return logLevels;
			}
		}
		
		// a different key is used here
		Iterator<String> keys = m_props.getKeys();
		while(keys.hasNext()){
			String strKey = keys.next();
			if(strKey.contains("loglevel")){
				m_strLogLevelKey = strKey;
				return m_props.getStringArray(strKey);
			}
		}
		return null;
	}

	/**
	 * return whether this process has system logging enabled at the given level, which is when
	 * the log level line contains strLevel
	 * 
	 * @return true if strLevel exists on the log level line
	 */
	public final boolean isSystemLoggingEnabled(String strLevel) {
		
		s_log.debug("Checking for " + strLevel);
		
		// Null when the file failed to load or has no level key; that counts as disabled.
		if(m_logLevels == null){
			return false;
		}

		for(int i = 0; i < m_logLevels.length; ++i){
			s_log.debug("Got log level " + m_logLevels[i]);
			if(m_logLevels[i].equalsIgnoreCase(strLevel))
				return true;
		}
		return false;
	}

	/**
	 * Rewrites the whole file in the platform default charset, replacing every CRLF with LF.
	 */
	private void dos2unix(){
		// convert Windows line endings to Unix line endings
		try {
			File fileProps = new File(m_strPath);
			String strProps = FileUtils.readFileToString(fileProps, Charset.defaultCharset() );
			strProps = strProps.replaceAll("\r\n", "\n");
			FileUtils.writeStringToFile(fileProps, strProps, Charset.defaultCharset());
		} catch (IOException e) {
			s_log.error(e, "cannot write to file" + m_strPath);
		}
	}
	public void markForLogging(String strLogLevel) {
		m_strLogLevel = strLogLevel;
		m_bMarkedForLogging = true;
	}
	public void clearMarkForDebugLogging() {
		m_strLogLevel = "OFF";
		m_bMarkedForLogging = false;
	}
	
	private void setFlowTraceLevel(String strOldLevel, String strLevel, boolean bAppendSocketLogging){
		// a different setting is used for the flow trace logging
		// mapping from LoglevelFlowtrace=INFO to log4j.category.FlowTrace=INFO
		
		// check to see if anything was set, if not then use alternate method of setting
		if(setTraceLevel("loglevelflowtrace", strOldLevel, strLevel, bAppendSocketLogging) == false)
			setTraceLevel("log4j.category.FlowTrace", strOldLevel, strLevel, bAppendSocketLogging);
	}
	
	private void setExtraLogLevels(String strOldLevel, String strLevel, boolean bAppendSocketLogging){
		for(String key : s_strExtraKeys){
			setTraceLevel(key, strOldLevel, strLevel, bAppendSocketLogging);
		}
	}
	
	/**
	 * Changes only the in-memory value; saveProperties writes it out. Returns false, and writes
	 * nothing, when the key is missing or empty. Example: old "DEBUG", new "INFO", value
	 * "DEBUG,server,fileAppender" becomes "INFO,fileAppender", or "INFO,fileAppender,server" when
	 * bAppendSocketLogging is set. Other entries keep their order after the new level.
	 */
	private boolean setTraceLevel(String key, String strOldLevel, String strLevel, boolean bAppendSocketLogging) {
        String[] strLogLevel = m_props.getStringArray(key);
		if(strLogLevel.length > 0){
			
			// if there is a property value let's construct it, taking care not
			// to overwrite what already exists.  e.g. "FATAL,ERROR,ReloadableHttpProcessors"
			String strProp = strLevel;
			StringBuffer buf = new StringBuffer(strLevel);
			for(String strItem : strLogLevel){
				if(0 == strItem.compareToIgnoreCase(strOldLevel) ||
					0 == strItem.compareToIgnoreCase(strLevel) ||
					0 == strItem.compareToIgnoreCase(STR_SOCKET_APPENDER) ||
					0 == strItem.length())
					continue; // skip the levels, the socket appender and empty entries
				buf.append(',');
				buf.append(strItem);
			}
			if(bAppendSocketLogging){ // the socket appender was skipped above, add it back if requested
				buf.append(',');
				buf.append(STR_SOCKET_APPENDER);
			}
			strProp = buf.toString();
			
            // set log4j property
            m_props.setProperty(key, strProp);
            return true;
        }
		return false;
	}
	
	public void enableSystemLogging(String strLevel) {
		
	    // The fallback key is also only rewritten if it already exists. m_strLogLevel must still
	    // hold the old level here, so it is updated only at the end. The socket appender is
	    // removed.
	    if(setTraceLevel(m_strLogLevelKey, m_strLogLevel, strLevel, false) == false)
	    	setTraceLevel("loglevel", m_strLogLevel, strLevel, false);
	    
	    setExtraLogLevels(m_strLogLevel, strLevel, false);
		
		// The size is in KB, e.g. 2000 becomes "2000KB".
		m_props.setProperty("def.file.max.size", m_iFileSize + "KB");
		m_props.setProperty("def.files.backup.count", m_iBackupFiles);
		
		// Flow trace goes to DEBUG whatever strLevel is.
		setFlowTraceLevel("INFO", "DEBUG", false);
		
		saveProperties();
		
		m_strLogLevel = strLevel;
	}

	public void disableSystemLogging() {

	    // Resets to INFO with the default 2000KB and 10 backups, and remembers INFO as the level.
	    if(setTraceLevel(m_strLogLevelKey, m_strLogLevel, "INFO", false) == false)
	    	setTraceLevel("loglevel", m_strLogLevel, "INFO", false);

	    // only clear out additional ones that we know about, these settings should be persistent
	    setExtraLogLevels(m_strLogLevel, "INFO", false);
	    
		m_props.setProperty("def.file.max.size", "2000KB");
		m_props.setProperty("def.files.backup.count", "10");
		
		setFlowTraceLevel("DEBUG", "INFO", false);
		
		saveProperties();
		
		m_strLogLevel = "INFO";
	}

	public void enableSocketLogging() {
		// Forces DEBUG with "server" appended. The appender sends to localhost on m_iPort and
		// reconnects after 5000 ms. DEBUG is remembered as the level, and the extra keys follow it.
		if(setTraceLevel(m_strLogLevelKey, m_strLogLevel, "DEBUG", true) == false)
			setTraceLevel("loglevel", m_strLogLevel, "DEBUG", true);
		setExtraLogLevels(m_strLogLevel, "DEBUG", false);
		
		m_props.setProperty("log4j.appender.server", "org.apache.log4j.net.SocketAppender");
		m_props.setProperty("log4j.appender.server.Port", Integer.toString(m_iPort));
		m_props.setProperty("log4j.appender.server.RemoteHost", "localhost");
		m_props.setProperty("log4j.appender.server.ReconnectionDelay", "5000");
		m_props.setProperty("log4j.appender.server.LocationInfo", "true");
		
		saveProperties();
		
		m_strLogLevel = "DEBUG";
	}
	
	public void disableSocketLogging() {
		// Assumes the current level is DEBUG; rewriting drops "server" from the line and
		// remembers INFO as the level, on the extra keys too.
		if(setTraceLevel(m_strLogLevelKey, "DEBUG", "INFO", false) == false)
			setTraceLevel("loglevel", "DEBUG", "INFO", false);
		setExtraLogLevels("DEBUG", "INFO", false);

	    setFlowTraceLevel("DEBUG", "INFO", false);
		
		saveProperties();
		
		m_strLogLevel = "INFO";
	}
	
	private void saveProperties(){

		try {
			// A failed save is only logged, and dos2unix still rewrites the file on disk.
			m_props.save();
		} catch (ConfigurationException e) {
			s_log.error(e, "Unable to configure properties " + m_strPath);
		}
		
		dos2unix();
	}
	
	private void fixDuplicateKeys(String strFileName, String strKey, String strValue){
		// Applies only to the process whose directory matches strFileName. More than two parsed
		// values counts as duplicated.
		if(m_strProcess.equals(strFileName)){
			if(m_props.containsKey(strKey)){
				String []logLevels = m_props.getStringArray(strKey);
				if(logLevels.length > 2){
					s_log.debug("fixing duplicate keys");
					
					// we need to make sure we don't parse the value of the property file.
					PropertiesConfiguration props = new PropertiesConfiguration();
					// With delimiter parsing off, strValue is stored as one literal value, commas
					// included, instead of being split into a list.
					props.setDelimiterParsingDisabled(true);

					try {
						props.load(m_strPath);
					} catch (ConfigurationException e) {
						s_log.error(e, "cannot load props " + m_strPath);
					}
					props.setProperty(strKey, strValue);
					
					try {
						props.save(m_strPath);
					} catch (ConfigurationException e) {
						s_log.error(e, "cannot save props " + m_strPath);
					}
					dos2unix();
					try {
						// Reloads so m_props reflects the rewritten file. Load, save and reload
						// errors are only logged; if the reload fails, the old m_props stays.
						m_props = new PropertiesConfiguration(m_strPath);
					} catch (ConfigurationException e) {
						s_log.error(e, "cannot reload props " + m_strPath);
					}
				}
			}
		}
	}
}

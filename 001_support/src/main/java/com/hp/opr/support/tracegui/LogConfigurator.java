/*
 * Collects one LogConfig for every .properties file under a home directory's conf/core/Tools/log4j
 * folder, keyed by file path in a TreeMap. loadAllApps first resolves the home directory and, for
 * a zip, extracts that folder into a temporary directory. It then scans the folder recursively and
 * removes the temporary directory afterwards. Port, file size, backup count and level are kept as
 * defaults for configs created later, and the setters also push them to every config already
 * loaded.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.support.util.PatchManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

import org.apache.commons.io.FileUtils;

/**
 * The root class for workign with log files.
 */
public class LogConfigurator {
	
	public static final int SOCKET_LOGGING = 0;
	public static final int SYSTEM_LOGGING = 1;
	public static final int MARK_LOGGING = 2;

	private final Map<String, LogConfig> m_logConfig;
	private int m_iPort = TraceGUI.DEFAULT_PORT; // default port used for socket appender
	
	private int					m_iFileSize = 2000;
	private int					m_iBackupFiles = 10;
	
	// system logging level to turn on
	private String m_strLogLevel = "DEBUG";
	
	private int m_iLoggingType = SYSTEM_LOGGING;
	
	LogConfigurator(){
		m_logConfig = new TreeMap<String, LogConfig>();
	}
	
	public int getFileSize() {
		return m_iFileSize;
	}

	/**
	 * Only in-memory values change here; nothing reaches a properties file until a LogConfig
	 * enable call saves it.
	 */
	public void setFileSize(int iFileSize) {
		m_iFileSize = iFileSize;
		
		for(LogConfig value : m_logConfig.values()){
			value.setFileSize(iFileSize);
		}
	}

	public int getBackupFiles() {
		return m_iBackupFiles;
	}

	public void setBackupFiles(int iBackupFiles) {
		m_iBackupFiles = iBackupFiles;

		for(LogConfig value : m_logConfig.values()){
			value.setBackupFiles(iBackupFiles);
		}
	}
	
	public void setPort(int iPort){
		m_iPort = iPort;

		for(LogConfig value : m_logConfig.values()){
			value.setPort(m_iPort);
		}
	}

	/**
	 * load the logging configuration for all apps specified by a topaz.home path or a zip file
	 * 
	 * @param strHomeDir - the topaz.home directory or null if it needs to be figured out
	 * @param app - can be null if it's ok for the method to run without user interaction
	 */
	public void loadAllApps(String strHomeDir, TraceGUIApp app){
		// The home directory is tried in order: the argument, PatchManager, the topaz.home system
		// property, then a directory chooser that is shown only when app is non-null. Cancelling
		// the chooser leaves nothing loaded.
		String strHome = strHomeDir;
		String strTmpDir = null;

		if(strHome == null)
			strHome = PatchManager.getTopazHome();

		if(strHome == null)
			strHome = System.getProperty("topaz.home");

		if(strHome == null && app != null){
			Preferences prefs = Preferences.userNodeForPackage(TraceGUIApp.class);
			String strPrefKey = "LGAnalyze.ps1";
			// The key is only read here, so the chooser starts in user.dir unless this preference
			// was stored elsewhere.
			strPrefKey += "Dir";

			String strPath = prefs.get(strPrefKey, System.getProperty("user.dir"));

			JFileChooser fc = new JFileChooser();
			fc.setCurrentDirectory(new File(strPath));
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			int iResponse = fc.showOpenDialog(app.getMainFrame());
			if(iResponse == JFileChooser.APPROVE_OPTION){
				File selFile = fc.getSelectedFile();
				strHome = selFile.getAbsolutePath();
			}
		}

		if(strHome != null){
			String strPath = null;
			if(TraceView.isZipFile(strHome)){
				// Drops the last four characters of the path, so for /data/a.zip the temporary
				// root becomes /data/a/tmp/.
				String strZipHome = strHome.substring(0, strHome.length() - 4);
				String strFilter = "conf" + File.separator + "core" + File.separator + "Tools" + File.separator + "log4j";
				strTmpDir = strZipHome + File.separator + "tmp" + File.separator;

				File f = new File(strTmpDir + strFilter);
				if(!f.exists())
					f.mkdirs();

				TraceView.unzip(strHome, strFilter, strTmpDir);

				strPath = strTmpDir + strFilter;
			}
			else
				strPath = strHome + File.separator + "conf" + File.separator + "core" + File.separator + "Tools" + File.separator + "log4j";

			// LogConfig reads its properties in its constructor, so every config is loaded before
			// the temporary directory is deleted.
			addFile(new File(strPath));

			if(TraceView.isZipFile(strHome)){
				try {
					// A failed delete is ignored, which can leave extracted files behind.
					FileUtils.deleteDirectory(new File(strTmpDir));
				} catch (IOException e) {
					// could not delete the file
				}
			}
		}
	}
	
	private void addFile(final File file){
		String strName = file.getName();
		// Directories are walked recursively; listFiles returns null for an unreadable entry,
		// which is then skipped.
		if (!file.isFile()) {
			File[] listOfFiles = file.listFiles();
			if (listOfFiles != null) {
				for (int i = 0; i < listOfFiles.length; i++)
					addFile(listOfFiles[i]);
			}
		} else if ((strName.toLowerCase().endsWith(".properties"))) {
			// Subtracting 11 strips ".properties" in any case. For example,
			// log4j/opr-backend/ciresolver.properties is named "opr-backend/ciresolver", which
			// LogConfig splits into process opr-backend and area ciresolver. Reloading the same
			// path replaces its entry.
			m_logConfig.put(file.getPath(), new LogConfig(file.getPath(), file.getParentFile().getName() + File.separator + strName.substring(0, strName.length() - 11), m_iPort, m_iFileSize, m_iBackupFiles));
		}
	}
	
	public LogConfig getLogConfig(String strPath){
		return m_logConfig.get(strPath);
	}
	
	/**
	 * Returns the live map rather than a copy; LogConfigTable copies its values.
	 */
	public Map<String, LogConfig> getLogConfigs(){
		return m_logConfig;
	}
	
	/**
	 * The filter checks the level line parsed when each config was loaded, not the file's current
	 * contents, and the result keeps path order.
	 */
	public Map<String, LogConfig> getLogConfigs(String strLevel){
		Map<String, LogConfig> logConfig = new TreeMap<String, LogConfig>();
		for(Map.Entry<String, LogConfig> entry : m_logConfig.entrySet()){
			if(entry.getValue().isSystemLoggingEnabled(strLevel)){
				logConfig.put(entry.getKey(), entry.getValue());
			}
		}
		return logConfig;
	}
	
	public String getLogLevel(){
		return m_strLogLevel;
	}
	
	/**
	 * Only the remembered level shown in the table changes; no properties file is rewritten.
	 */
	public void setLogLevel(String strLogLevel) {
		for(LogConfig value : m_logConfig.values()){
			value.setLogLevel(strLogLevel);
		}
		m_strLogLevel = strLogLevel;
	}

	public int getLoggingType() {
		return m_iLoggingType;
	}

	/**
	 * The value is not checked; LogConfigItemListener acts only on 0, 1 or 2.
	 */
	public void setLoggingType(int iLoggingType) {
		m_iLoggingType = iLoggingType;
	}
}

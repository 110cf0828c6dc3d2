/*
 * Discovers trace-configurable applications and loads, imports, activates and reports their trace
 * settings, using either a local trace server or template files on disk. The constructor fills an
 * XPLConfigList with application names only, from a server connection or from the ".tmpl" files in
 * the data directory's conf/xpl/trc folder. loadConfig and loadAllConfigs then fill in each
 * configuration, and importConfig overlays the current settings read from ".itc" files.
 * activateConfig writes a configuration file and drives the external trace-config command through
 * executeCmd, so that other applications' active traces are kept. The list and the optional
 * connection are shared state across these calls.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.SystemUtils;

public class XPLConfigurator {
  /**
   * Maps each application name to its configuration; an entry can hold a name with a null
   * configuration until loadConfig or importConfig sets one.
   */
  private final XPLConfigList m_xplConfigList = new XPLConfigList();
  private final String m_strConfigPath;
  private static Logger s_log = Logger.get(XPLConfigurator.class);

  private final boolean m_bUseTraceServer;
  /**
   * Created on first use in getXPLConfigListFromServer and reused after that; loadConfig in server
   * mode depends on it being set.
   */
  private TrcConnection m_trcConnection = null;

  /**
   * Fills the list with application names only; configurations are loaded later. For example, a
   * data dir of /var/opt/OV gives the config path /var/opt/OV/conf/xpl/trc on Linux.
   */
  public XPLConfigurator(final boolean bUseTraceServer) throws IOException {
    m_bUseTraceServer = bUseTraceServer;
    m_strConfigPath = getDataDir() + File.separator + "conf" + File.separator + "xpl" + File.separator + "trc";
    if (m_bUseTraceServer) {
      getXPLConfigListFromServer();
    } else {
      getXPLConfigListFromDir();
    }
  }

  private void getXPLConfigListFromDir() throws IOException {
    final File dir = new File(m_strConfigPath);
    // The filter ignores case, so "opc.TMPL" is accepted and becomes the application name "opc"
    // once its extension is removed.
    final File[] listOfFiles = dir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return (name.toLowerCase().endsWith(".tmpl"));
      }
    });

    // listFiles returns null when the directory is missing or unreadable, in which case the list
    // stays empty.
    if (listOfFiles != null) {
      for (int i = 0; i < listOfFiles.length; i++) {
        if (listOfFiles[i].isFile()) {
          final String strAppName = FilenameUtils.removeExtension(listOfFiles[i].getName());
          // Names already present are skipped, so repeated discovery adds no duplicates.
          if (!m_xplConfigList.contains(strAppName)) {
            m_xplConfigList.append(strAppName);
          }
        }
      }
    }
  }

  /**
   * Starts the trace service and then registers localhost with the admin tool. It waits for each
   * command to finish before running the next.
   */
  public static void startTraceServer() {
    // ovtrcd win/ux
    if (SystemUtils.IS_OS_WINDOWS) {
      executeCmd("net start HPOvTrcSvc", true);
    } else {
      executeCmd(getInstallDir() + File.separator + "lbin/xpl/trc/ovtrcd", true);
    }
    //ovtrcadm -a localhost
    executeCmd(getInstallDir() + File.separator + "support" + File.separator + "ovtrcadm -a localhost", true);
  }

  private void getXPLConfigListFromServer() throws IOException {
    // The server is started before connecting, because the connection needs a running server to
    // list application names.
    startTraceServer();
    if (m_trcConnection == null) {
      m_trcConnection = new TrcConnection("localhost", 5053);
    }
    final String[] appNames = m_trcConnection.getAppNames();
    for (String strAppName : appNames) {
      if (!m_xplConfigList.contains(strAppName)) {
        m_xplConfigList.append(strAppName);
      }
    }
  }

  public static String getDataDir() {
    // The environment variable takes precedence. Without it, Linux gets a fixed default path and
    // any other OS gets the Windows-style default.
    String strPath = System.getenv().get("OvDataDir");
    if (strPath == null) {
      if (SystemUtils.IS_OS_LINUX) {
        strPath = "/var/opt/OV";
      } else {
        strPath = "C:\\ProgramData\\HP\\BSM";
      }
    }
    return strPath;
  }

  public static String getInstallDir() {
    String strPath = System.getenv().get("OvInstallDir");
    if (strPath == null) {
      if (SystemUtils.IS_OS_LINUX) {
        strPath = "/opt/OV";
      } else {
        strPath = "C:\\Program Files\\HP\\HP BTO Software";
      }
    }
    return strPath;
  }

  public XPLConfigList getXplConfigList() {
    return m_xplConfigList;
  }

  public XPLConfig getXPLConfig(final String strAppName) {
    return m_xplConfigList.getConfiguration(strAppName);
  }

  public void removeXPLConfig(final String strAppName) {
    m_xplConfigList.removeConfiguration(strAppName);
  }

  /**
   * With bCreateNew false this acts like the one-argument overload and may return null. With true,
   * a missing entry is created empty and stored in the list.
   */
  public XPLConfig getXPLConfig(final String strAppName, final boolean bCreateNew) throws IOException {
    XPLConfig conf = m_xplConfigList.getConfiguration(strAppName);
    if ((conf == null) && bCreateNew) {
      conf = new XPLConfig(strAppName);
      m_xplConfigList.set(strAppName, conf);
    }

    return conf;
  }

  /**
   * Returns on the first configuration with any trace turned on; names whose configuration is
   * still null are skipped.
   */
  public boolean hasActiveTracing() {
    boolean active = false;
    final String[] appNames = m_xplConfigList.getStrings();
    for (String strAppName : appNames) {
      final XPLConfig conf = m_xplConfigList.getConfiguration(strAppName);
      if ((conf != null) && conf.hasTracesTurnedOn()) {
        active = true;
        break;
      }
    }
    return active;
  }

  public void loadAllConfigs(final boolean bImportConfig) throws IOException {
    // The names are copied before clear() because clear empties the list that holds them. Each
    // name is then put back through loadConfig.
    final String[] appNames = m_xplConfigList.getStrings();
    s_log.debug("Loading " + appNames.length + " apps");
    m_xplConfigList.clear();
    for (String strAppName : appNames) {
      loadConfig(strAppName);
      // When importing, the current settings from the ".itc" file are applied on top of the
      // freshly loaded template.
      if (bImportConfig) {
        importConfig(strAppName);
      }
    }
  }

  /**
   * Always returns true; failures surface only as IOException. Any existing entry for the name is
   * replaced by a fresh configuration.
   */
  public boolean loadConfig(final String strAppName) throws IOException {
    final XPLConfig conf = new XPLConfig(strAppName);
    if (m_bUseTraceServer) {
      m_trcConnection.getConfiguration(conf);
    } else {
      conf.loadConfig(m_strConfigPath + File.separator + strAppName + ".tmpl");
    }
    m_xplConfigList.set(strAppName, conf);
    return true;
  }

  public String toString() {
    // Starts with a newline and lists only applications with traces turned on, one per line.
    final StringBuffer buf = new StringBuffer();
    buf.append('\n');
    final String[] appNames = m_xplConfigList.getStrings();
    for (int i = 0; i < appNames.length; i++) {
      final XPLConfig conf = m_xplConfigList.getConfiguration(appNames[i]);
      if ((conf != null) && conf.hasTracesTurnedOn()) {
        buf.append(conf.toString());
        buf.append('\n');
      }
    }
    return buf.toString();
  }

  public int getConfiguredAppCount() {
    return m_xplConfigList.getConfiguredAppCount();
  }

  //get current config
  public XPLConfig importConfig(final String strApp) throws IOException {
    // The ".itc" file sits next to the ".tmpl" templates, for example <config path>/opc.itc for
    // application "opc".
    return importConfig(strApp, m_strConfigPath + File.separator + strApp + ".itc");
  }

  public static boolean executeTrcCfg(final String strArgs, final boolean bUseTraceServer) {
    String strDir = "";
    // In trace-server mode the command is taken from the "oldtracetools" subfolder of the support
    // directory.
    if (bUseTraceServer) {
      strDir = File.separator + "oldtracetools" + File.separator;
    }
    final String strCmd = getInstallDir() + File.separator + "support" + File.separator + strDir + "ovtrccfg " + strArgs;
    return executeCmd(strCmd, true);
  }

  /**
   * Returns false only if the process cannot be started or the wait is interrupted; the process
   * exit code is not checked. Without bWait it returns true as soon as the process is launched.
   */
  public static boolean executeCmd(final String strCmd, final boolean bWait) {
    Process p = null;
    String strLine = null;
    s_log.debug("Executing command " + strCmd);
    try {
      p = Runtime.getRuntime().exec(strCmd, null, null);
      if (bWait) {
        // Standard output is read to the end and logged before waitFor, so the child is not
        // blocked by a full output pipe.
        final BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        try {
          while ((strLine = in.readLine()) != null) {
            s_log.debug(strLine);
          }
        } finally {
          if (in != null) {
            in.close();
          }
        }

      }
      else {
        return true;
      }
    } catch (IOException e) {
      s_log.error(e, "Failed to execute " + strCmd);
      return false;
    }

    try {
      p.waitFor();
    } catch (InterruptedException e) {
      s_log.error(e, "Failed to execute " + strCmd);
      return false;
    }
    return true;
  }

  /**
   * Activating one application's config resets all tracing, so the active settings of every other
   * application are first saved to a temporary file and reapplied. The order is: write this
   * config, reload and import every application, save the others with active traces, turn
   * everything off, replay the saved file, then apply this config. If saving fails, the error is
   * logged and this config is still applied.
   */
  public boolean activateConfig(final XPLConfig conf, final String strFileName, final boolean bUseTraceServer) {
    final String strTempFileName = System.getProperty("java.io.tmpdir") + File.separator + "temporary_allapps.tcf";
    try {
      // save off the config
      boolean bFirstTime = true;
      s_log.debug("Writing " + conf.getAppName() + " to " + strFileName);
      conf.writeConfig(strFileName, true);

      // save off all apps other than this one
      loadAllConfigs(true);
      final String[] appNames = m_xplConfigList.getStrings();
      s_log.debug("Saving current config");
      for (String strAppName : appNames) {
        if (!conf.getAppName().equals(strAppName)) {
          final XPLConfig tmpConf = m_xplConfigList.getConfiguration(strAppName);
          if (tmpConf != null) {
            if (tmpConf.hasTracesTurnedOn()) {
              s_log.debug("Saving current config of " + strAppName + " to " + strTempFileName);
              //force write on first write
              tmpConf.writeConfig(strTempFileName, bFirstTime);
              bFirstTime = false;
            }
          }
        }
      }

      //turn off all traces
      executeTrcCfg(" -off", bUseTraceServer);
      //restore all config to previous state
      if (!bFirstTime) {
        executeTrcCfg(" -cf " + strTempFileName, bUseTraceServer);
        s_log.debug("Executing temp config " + strTempFileName);

        final File file = new File(strTempFileName);
        file.delete();
      }
    } catch (IOException e) {
      s_log.error(e, "Failed to save current tracing config " + e);
    }

    //activate current config
    return executeTrcCfg(" -cf " + strFileName, bUseTraceServer);

  }

  /**
   * Uses the named application's existing configuration or a new one. With a null name, the file's
   * APP line chooses the configuration. Each line is "KEY: value"; lines without a colon are
   * skipped. The result is stored in the list under the configuration's own name. A missing file
   * is logged at debug level and the configuration is returned unchanged.
   */
  public XPLConfig importConfig(final String strApp, final String strFileName) {
    XPLConfig conf = null;
    if (strApp != null) {
      if (m_xplConfigList.contains(strApp)) {
        conf = m_xplConfigList.getConfiguration(strApp);
      }
      else {
        conf = new XPLConfig(strApp);
      }
    }
    try {
      final BufferedReader
      file = new BufferedReader(new FileReader(strFileName));
      try {
        String strLine;
        while ((strLine = file.readLine()) != null) {
          final String strKey = getKey(strLine);
          if (strKey == null) {
            continue;
          }
          final String strValue = getValue(strLine);
          if (strValue == null) {
            continue;
          }
          if (strKey.equals("TRACE")) {
            //        <default>  TRACE "com.hp.opr.stor.STATS" "STOR"  Info Warn ;  <location ; stack>
            //        <stor>     TRACE "com.hp.opr.stor.STATS" "STATS" Info Warn Verbose;  <location ; stack>
            final int l = strValue.length();
            int num = 0;
            boolean inQuotes = false;
            StringBuffer buf = new StringBuffer();
            String comp = null;
            String cat = null;
            int i;
            // Collects the first two quoted strings as component and category. For the value
            // "a.b.STATS" "STOR" Info Warn, comp is a.b.STATS and cat is STOR, and the loop stops
            // on the second closing quote.
            for (i = 0; i < l; i++) {
              final char c = strValue.charAt(i);
              if (c == '"') {
                inQuotes = !inQuotes;
                if (inQuotes) {
                  num++;
                }
                else {
                  if (num == 1) {
                    comp = buf.toString();
                  }
                  else if (num == 2) {
                    cat = buf.toString();
                    break;
                  }
                  buf = new StringBuffer();
                }
              }
              else if (inQuotes) {
                buf.append(c);
              }
            }
            int setting = 0;
            // The remainder starts at the closing quote of the category. Flags are matched by
            // substring, so " Info Warn" sets INFO|WARN.
            final String config = strValue.substring(i);
            if (config.contains("Info")) {
              setting |= XPLConfig.INFO;
            }
            if (config.contains("Warn")) {
              setting |= XPLConfig.WARN;
            }
            if (config.contains("Error")) {
              setting |= XPLConfig.ERROR;
            }
            if (config.contains("Developer")) {
              setting |= XPLConfig.DEVELOPER;
            }
            if (config.contains("Verbose")) {
              setting |= XPLConfig.VERBOSE;
            }
            if (config.contains("Location")) {
              setting |= XPLConfig.INC_LOCN;
            }
            if (config.contains("Stack")) {
              setting |= XPLConfig.INC_STACK;
            }

            conf.updateSetting(comp, cat, setting);
          }
          else if (strKey.equals("APP")) {
            // Drops the first and last characters, which strips the surrounding quotes: "opc"
            // becomes opc.
            final String strFileApp = strValue.substring(1, strValue.length() - 1);
            if (strApp == null) {
              if (m_xplConfigList.contains(strFileApp)) {
                conf = m_xplConfigList.getConfiguration(strFileApp);
              }
              else {
                conf = new XPLConfig(strFileApp);
              }
            }
          }
          else if (strKey.equals("SINK")) {
            StringBuffer buf = new StringBuffer();
            String strType = "";
            String strFile = "";
            String strMaxFiles = "";
            String strFileSize = "";

            char c;
            int i = 0;
          //      SINK File "C:\\development\\Logs\\xpl\\%PROCESSNAME%\\%PROCESSNAME%_%VERSION%_%TIMESTAMP%_%PROCESSID%_%THREADID%.xpl" maxfiles=10;maxsize=10000000;compress=0
            while (i < strValue.length() && (c = strValue.charAt(i)) != ' ') {
              buf.append(c);
              i++;
            }
            strType = buf.toString();
            if (strType.equals("File") && i < strValue.length()) {
              buf = new StringBuffer();
              i++;
              while (((c = strValue.charAt(i)) == ' ') || ((c = strValue.charAt(i)) == '"')) {
                i++;
              }
              while ((c = strValue.charAt(i)) != '"') {
                buf.append(c);
                i++;
              }

              i++;
              while ((c = strValue.charAt(i)) == ' ') {
                i++;
              }
              strFile = buf.toString();
              // The last character of the value is dropped before the options are split on ";" and
              // "=". Only maxfiles and maxsize are kept; other options such as compress are
              // ignored.
              final String strTmp = strValue.substring(i, strValue.length() - 1);

              final String[] strArray = strTmp.split(";");
              for (int j = 0; j < strArray.length; j++) {
                final String[] strTmpArray = strArray[j].split("=");
                if (strTmpArray[0].equals("maxfiles")) {
                  strMaxFiles = strTmpArray[1];
                } else if (strTmpArray[0].equals("maxsize")) {
                  strFileSize = strTmpArray[1];
                }
              }

              // Escaped double backslashes from the file are collapsed, so "C:\\Logs" is stored as
              // C:\Logs.
              conf.setSinkFileName(strFile.replace("\\\\", "\\"));
              conf.setSinkMaxFiles(strMaxFiles);
              conf.setSinkFileSize(strFileSize);
            }
          }
        }

        // With no name and no APP line, conf is null and a null entry is stored under the null
        // name.
        m_xplConfigList.set(conf != null ? conf.getAppName() : strApp, conf);
      } finally {
        if (file != null) {
          file.close();
        }
      }
    } catch (FileNotFoundException e) {
      s_log.debug("No cofigured trace file exists " + strFileName);

    } catch (IOException e) {
      s_log.error(e, "problem loading trace configuration" + strFileName);
    }
    return conf;
  }

  /**
   * Returns the trimmed text after the first colon, so "TRACE: x" gives "x"; a line without a
   * colon gives null.
   */
  private String getValue(final String strLine) {
    if (strLine == null) {
      return null;
    }
    final int iIndex = strLine.indexOf(':');
    if (iIndex == -1) {
      return null;
    }
    return strLine.substring(iIndex + 1).trim();
  }

  private String getKey(final String strLine) {
    if (strLine == null) {
      return null;
    }
    final int iIndex = strLine.indexOf(':');
    if (iIndex == -1) {
      return null;
    }
    // Returns the text before the first colon without trimming, so a key must sit at the very
    // start of the line to match "TRACE", "APP" or "SINK".
    return strLine.substring(0, iIndex);
  }

  public void close() {
    if (m_trcConnection != null) {
      m_trcConnection.close();
    }
    // After this, server-mode loadConfig cannot use the connection until
    // getXPLConfigListFromServer creates a new one.
    m_trcConnection = null;
  }
}

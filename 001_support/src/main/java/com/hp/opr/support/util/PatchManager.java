package com.hp.opr.support.util;

import com.hp.opr.util.api.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang.SystemUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Version and self-update of a component, plus the platform's home folders and the command,
 * copy and action helpers that the tools share.
 */
public class PatchManager
{
	/**
	 * System property naming the update site: a folder with one folder per component, holding one
	 * folder per available version, named by the version, with its readme.txt and the files of
	 * that version laid out as under the install folder.
	 */
	public static final String UPDATE_SITE = "UpdateSite";
	private static final String README = "readme.txt";
	/**
	 * Variables: ${name}, $NAME or %NAME%, from the environment, else from the system properties.
	 */
	private static final Pattern s_variablePattern = Pattern.compile("\\$\\{([^}]+)\\}|\\$(\\w+)|%(\\w+)%");
	private static Logger s_log = Logger.get(PatchManager.class);

	public static enum ActionType
	{
		EXECUTE
	}

	/**
	 * One action of a configuration file: its type, the folder it runs in and its command line.
	 */
	public static class Action
	{
		private ActionType		m_actionType = null;
		private String			m_strTarget = null;
		private List<String>	m_cmd = null;

		public ActionType getActionType()
		{
			return m_actionType;
		}

		public void setActionType(ActionType actionType)
		{
			m_actionType = actionType;
		}

		public String getTarget()
		{
			return m_strTarget;
		}

		public void setTarget(String strTarget)
		{
			m_strTarget = strTarget;
		}

		public List<String> getCMD()
		{
			return m_cmd;
		}

		public void setCMD(List<String> cmd)
		{
			m_cmd = cmd;
		}
	}

	private final String	m_strComponent;
	private boolean			m_bSendToSystemOut = false;
	private boolean			m_bUseLatestVersion = false;
	private String			m_strAvailableVersion = null;

	public PatchManager(String strComponent)
	{
		m_strComponent = strComponent;
	}

	public void setSendToSystemOut(boolean bSendToSystemOut)
	{
		m_bSendToSystemOut = bSendToSystemOut;
	}

	public void setUseLatestVersion(boolean bUseLatestVersion)
	{
		m_bUseLatestVersion = bUseLatestVersion;
	}

	public String getVersion()
	{
		return Version.getProperty(Version.COMPONENT_VERSION);
	}

	/**
	 * The highest version on the update site with the same major number as the current one, or the
	 * highest of all with setUseLatestVersion(true); "none" when there is none or the site cannot
	 * be read.
	 */
	public String getAvailableVersion()
	{
		if (m_strAvailableVersion == null)
		{
			try
			{
				m_strAvailableVersion = findAvailableVersion();
			}
			catch (IOException e)
			{
				s_log.error(e, "cannot read the update site");
				return "none";
			}
		}
		return m_strAvailableVersion;
	}

	public String getReadMe()
	{
		try
		{
			return new String(Files.readAllBytes(new File(getVersionDir(getAvailableVersion()), README).toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			s_log.error(e, "no readme for " + m_strComponent + " " + getAvailableVersion());
			return "";
		}
	}

	public boolean updateNeeded() throws IOException
	{
		m_strAvailableVersion = findAvailableVersion();
		return !m_strAvailableVersion.equals("none") && compareVersions(m_strAvailableVersion, getVersion()) > 0;
	}

	/**
	 * Copies the available version into <home>/opr/support/download/<component>-<version>; unless
	 * bDownloadOnly, then copies its files, all but the readme, into the install folder
	 * <home>/opr/support.
	 */
	public boolean update(boolean bDownloadOnly)
	{
		String strVersion = getAvailableVersion();
		if (strVersion.equals("none") || getTopazHome() == null)
		{
			print("No version of " + m_strComponent + " to install, or the home folder (topaz.home) is not set");
			return false;
		}
		try
		{
			File installDir = new File(getTopazHome(), "opr" + File.separator + "support");
			File downloadDir = new File(installDir, "download" + File.separator + m_strComponent + "-" + strVersion);
			print("Downloading " + m_strComponent + " " + strVersion + " to " + downloadDir);
			copyTree(getVersionDir(strVersion), downloadDir, null);
			if (!bDownloadOnly)
			{
				print("Installing " + m_strComponent + " " + strVersion + " into " + installDir);
				copyTree(downloadDir, installDir, README);
			}
			return true;
		}
		catch (IOException e)
		{
			s_log.error(e, "failed to update " + m_strComponent + " to " + strVersion);
			print("Failed: " + e.getMessage());
			return false;
		}
	}

	private void print(String strText)
	{
		if (m_bSendToSystemOut)
		{
			System.out.println(strText);
		}
		s_log.info(strText);
	}

	private File getVersionDir(String strVersion) throws IOException
	{
		String strSite = System.getProperty(UPDATE_SITE);
		if (strSite == null)
		{
			throw new IOException("No update site: the system property " + UPDATE_SITE + " is not set");
		}
		return new File(strSite, m_strComponent + File.separator + strVersion);
	}

	private String findAvailableVersion() throws IOException
	{
		File componentDir = getVersionDir("");
		File[] versionDirs = componentDir.listFiles(File::isDirectory);
		if (versionDirs == null)
		{
			throw new IOException("The update site has no folder " + componentDir);
		}
		String strCurrent = getVersion();
		String strAvailable = "none";
		for (File versionDir : versionDirs)
		{
			String strVersion = versionDir.getName();
			if (!m_bUseLatestVersion && !strVersion.split("\\.")[0].equals(strCurrent.split("\\.")[0]))
			{
				continue;
			}
			if (strAvailable.equals("none") || compareVersions(strVersion, strAvailable) > 0)
			{
				strAvailable = strVersion;
			}
		}
		return strAvailable;
	}

	/**
	 * Compares dotted versions part by part, numerically where both parts are numbers: 1.10 is
	 * higher than 1.9.
	 */
	static int compareVersions(String strVersion1, String strVersion2)
	{
		String[] parts1 = strVersion1.split("[.\\-_]");
		String[] parts2 = strVersion2.split("[.\\-_]");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++)
		{
			String strPart1 = i < parts1.length ? parts1[i] : "0";
			String strPart2 = i < parts2.length ? parts2[i] : "0";
			int iResult;
			if (strPart1.matches("\\d+") && strPart2.matches("\\d+"))
			{
				iResult = Long.compare(Long.parseLong(strPart1), Long.parseLong(strPart2));
			}
			else
			{
				iResult = strPart1.compareTo(strPart2);
			}
			if (iResult != 0)
			{
				return iResult;
			}
		}
		return 0;
	}

	private static void copyTree(File source, File target, String strSkip) throws IOException
	{
		Path sourcePath = source.toPath();
		try (Stream<Path> paths = Files.walk(sourcePath))
		{
			for (Path path : (Iterable<Path>) paths::iterator)
			{
				Path targetPath = target.toPath().resolve(sourcePath.relativize(path).toString());
				if (Files.isDirectory(path))
				{
					Files.createDirectories(targetPath);
				}
				else if (!path.getFileName().toString().equals(strSkip))
				{
					Files.copy(path, targetPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
	}

	/**
	 * May return null when the home folder is not known.
	 */
	public static String getTopazHome()
	{
		return System.getProperty("topaz.home");
	}

	/**
	 * Ends with a file separator.
	 */
	public static String getOvDataDir()
	{
		String strDir = System.getenv("OvDataDir");
		if (strDir == null)
		{
			strDir = SystemUtils.IS_OS_WINDOWS ? "C:\\ProgramData\\HP\\BSM" : "/var/opt/OV";
		}
		return strDir.endsWith(File.separator) ? strDir : strDir + File.separator;
	}

	/**
	 * An argument of the form ">file" redirects the command's output into that file, taken
	 * relative to strDir. Without a redirect the output goes to the debug log when waiting.
	 */
	public static void executeCMD(String strDir, List<String> cmd, boolean bWait)
	{
		List<String> command = new ArrayList<String>();
		File outFile = null;
		for (String strArg : cmd)
		{
			if (strArg.startsWith(">"))
			{
				outFile = new File(strArg.substring(1).trim());
				if (!outFile.isAbsolute() && strDir != null)
				{
					outFile = new File(strDir, outFile.getPath());
				}
			}
			else
			{
				command.add(strArg);
			}
		}

		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		if (strDir != null)
		{
			builder.directory(new File(strDir));
		}
		if (outFile != null)
		{
			builder.redirectOutput(outFile);
		}
		else if (!bWait)
		{
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}

		s_log.debug("Executing " + command + " in " + strDir);
		try
		{
			Process process = builder.start();
			if (bWait)
			{
				try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream())))
				{
					String strLine;
					while ((strLine = in.readLine()) != null)
					{
						s_log.debug(strLine);
					}
				}
				process.waitFor();
			}
		}
		catch (IOException e)
		{
			s_log.error(e, "failed to execute " + command);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			s_log.error(e, "interrupted while executing " + command);
		}
	}

	public static void copyFile(String strTarget, String strSource, boolean bOverwrite)
	{
		File target = new File(strTarget);
		try
		{
			if (target.getParentFile() != null)
			{
				target.getParentFile().mkdirs();
			}
			if (bOverwrite)
			{
				Files.copy(new File(strSource).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			else if (!target.exists())
			{
				Files.copy(new File(strSource).toPath(), target.toPath());
			}
		}
		catch (IOException e)
		{
			s_log.error(e, "failed to copy " + strSource + " to " + strTarget);
		}
	}

	/**
	 * Replaces ${name}, $NAME and %NAME% by the environment variable, else the system property, of
	 * that name, in double quotes with bQuote. Unknown variables are left as they are.
	 */
	public static String replaceEnvVariables(String strText, boolean bQuote)
	{
		Matcher m = s_variablePattern.matcher(strText);
		StringBuffer buf = new StringBuffer();
		while (m.find())
		{
			String strName = m.group(1) != null ? m.group(1) : (m.group(2) != null ? m.group(2) : m.group(3));
			String strValue = System.getenv(strName);
			if (strValue == null)
			{
				strValue = System.getProperty(strName);
			}
			if (strValue == null)
			{
				strValue = m.group();
			}
			else if (bQuote)
			{
				strValue = "\"" + strValue + "\"";
			}
			m.appendReplacement(buf, Matcher.quoteReplacement(strValue));
		}
		m.appendTail(buf);
		return buf.toString();
	}

	/**
	 * Reads the Action elements below element:
	 * <Action type="EXECUTE" target="folder"><Arg>program</Arg><Arg>argument</Arg>..</Action>.
	 * Variables in the target and the arguments are replaced; an unknown type is skipped.
	 */
	public static List<Action> getActions(Element element)
	{
		List<Action> actions = new ArrayList<Action>();
		NodeList list = element.getElementsByTagName("Action");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element actionElement = (Element) list.item(i);
			Action action = new Action();
			try
			{
				action.setActionType(ActionType.valueOf(actionElement.getAttribute("type").trim().toUpperCase()));
			}
			catch (IllegalArgumentException e)
			{
				s_log.error(e, "unknown action type " + actionElement.getAttribute("type"));
				continue;
			}
			if (!actionElement.getAttribute("target").isEmpty())
			{
				action.setTarget(replaceEnvVariables(actionElement.getAttribute("target"), false));
			}
			List<String> cmd = new ArrayList<String>();
			NodeList args = actionElement.getChildNodes();
			for (int j = 0; j < args.getLength(); j++)
			{
				Node arg = args.item(j);
				if (arg.getNodeName().equals("Arg"))
				{
					cmd.add(replaceEnvVariables(arg.getTextContent().trim(), false));
				}
			}
			action.setCMD(cmd);
			actions.add(action);
		}
		return actions;
	}
}

/*
 * Runs TraceGUI as a separate program to check the options that rewrite configuration files and
 * then reads back what it wrote. Each test gets its own home directory from
 * ProgramRun.newPlatformHome in setUp. write seeds files under that home, run launches the program
 * with OvInstallDir and OvDataDir pointing at the home and requires exit code 0, and load parses a
 * resulting properties file. Checks on the output text and on the files' properties show the
 * program's effect.
 */
package com.hp.opr.support.tracegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;

import com.hp.opr.support.ProgramRun;

public class TraceGUIConfigTest
{
	/**
	 * Relative location of the log configurations that trace.xml and the area options name;
	 * "opr-backend/opr-backend.properties" in trace.xml is read back from this prefix.
	 */
	private static final String LOG4J = "conf/core/Tools/log4j/";

	private File m_home;

	@Before
	public void setUp() throws IOException
	{
		m_home = ProgramRun.newPlatformHome();
	}

	private File write(String strName, String strText) throws IOException
	{
		File file = new File(m_home, strName);
		// Creates missing parent folders so nested names such as opr-backend/x.properties can be
		// written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), strText.getBytes());
		return file;
	}

	private String run(String... args) throws Exception
	{
		Map<String, String> env = new HashMap<String, String>();
		env.put("OvInstallDir", m_home.getPath());
		env.put("OvDataDir", m_home.getPath());
		// Points the Java user preferences root into the home, so preferences the program stores
		// stay inside this test's directory.
		ProgramRun run = ProgramRun.run(m_home, null, env, Collections.singletonList("-Djava.util.prefs.userRoot=" + m_home + "/prefs"),
			TraceGUI.class, args);
		// Passing run.toString() as the message shows the run's details when the exit code is not
		// 0.
		assertEquals(run.toString(), 0, run.m_exitCode);
		return run.m_out;
	}

	private Properties load(String strName) throws IOException
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(m_home, strName)))
		{
			props.load(in);
		}
		return props;
	}

	@Test
	public void enableAndDisableSwitchSocketLoggingInTheGivenFile() throws Exception
	{
		write("opr-backend/x.properties", "loglevel=INFO,file\n");
		// Enabling turns "INFO,file" into "DEBUG,file,server" and writes the given port, 9999, as
		// the server appender's port.
		run("-enable", "opr-backend/x.properties", "-port", "9999");
		Properties props = load("opr-backend/x.properties");
		assertEquals("DEBUG,file,server", props.getProperty("loglevel"));
		assertEquals("9999", props.getProperty("log4j.appender.server.Port"));
		// the file given to -disable is the one configured
		assertTrue(run("-disable", "opr-backend/x.properties").contains("got area x"));
		assertEquals("INFO,file", load("opr-backend/x.properties").getProperty("loglevel"));
		// a file that cannot be loaded is reported, not made
		run("-enable", "opr-backend/missing.properties");
		assertFalse(new File(m_home, "opr-backend/missing.properties").exists());
	}

	@Test
	public void traceConfigurationFilesChangeTheLogConfigurationsTheyName() throws Exception
	{
		String strFile = LOG4J + "opr-backend/opr-backend.properties";
		// MaxFileSize 5000 is expected back as "5000KB" and BackupFileCount 3 as "3". Each setting
		// is also echoed in the output, in the order given.
		write("trace.xml", "<TraceConfiguration><MaxFileSize>5000</MaxFileSize><BackupFileCount>3</BackupFileCount>"
			+ "<LogFile><Level>TRACE</Level><FileName>opr-backend/opr-backend.properties</FileName></LogFile>"
			+ "<Comments>Reproduce the problem now.</Comments></TraceConfiguration>");
		assertEquals("File Size: 5000\nBackup Files: 3\nlog file opr-backend/opr-backend.properties set to TRACE\nReproduce the problem now.\n",
			run("-enableLogging", "trace.xml"));
		Properties props = load(strFile);
		assertEquals(Arrays.asList("TRACE", "5000KB", "3"), Arrays.asList(props.getProperty("loglevel"),
			props.getProperty("def.file.max.size"), props.getProperty("def.files.backup.count")));
		run("-disableLogging", "trace.xml");
		assertEquals("INFO", load(strFile).getProperty("loglevel"));

		// Without -port the socket appender gets TraceGUI.DEFAULT_PORT, and the level becomes
		// "DEBUG,server".
		run("-enableSocket", "trace.xml");
		props = load(strFile);
		assertEquals("DEBUG,server", props.getProperty("loglevel"));
		assertEquals(Integer.toString(TraceGUI.DEFAULT_PORT), props.getProperty("log4j.appender.server.Port"));
		run("-disableSocket", "trace.xml");
		assertEquals("INFO", load(strFile).getProperty("loglevel"));
	}

	@Test
	public void areaLoggingIsSwitchedAndCollected() throws Exception
	{
		String strFile = LOG4J + "opr-backend/opr-ciresolver.properties";
		// The DPS/CIResolution area maps to opr-ciresolver.properties, which is set to DEBUG with
		// a 10000KB file size.
		String strOut = run("-enableAreaLogging", "DPS", "CIResolution");
		assertTrue(strOut, strOut.contains("log file opr-backend/opr-ciresolver.properties set to DEBUG\nCI resolution logging"));
		assertEquals("DEBUG", load(strFile).getProperty("loglevel"));
		assertEquals("10000KB", load(strFile).getProperty("def.file.max.size"));
		run("-disableAreaLogging", "DPS", "CIResolution");
		assertEquals("INFO", load(strFile).getProperty("loglevel"));

		// Both the current log and its rotated ".1" file are collected. Entries are named by bare
		// file name, and the sizes match the written file.
		File log = write("log/opr-backend/opr-ciresolver.log", "2024-01-15 10:20:30,123 [main] INFO resolved\n");
		write("log/opr-backend/opr-ciresolver.log.1", "2024-01-15 09:20:30,123 [main] INFO rotated\n");
		File zip = new File(m_home, "log/ciresolutionDPS.zip");
		assertTrue(run("-collectAreaLogging", "DPS", "CIResolution").contains("zip file: " + zip));
		try (ZipFile zipFile = new ZipFile(zip))
		{
			assertEquals(log.length(), zipFile.getEntry("opr-ciresolver.log").getSize());
			assertNotNull(zipFile.getEntry("opr-ciresolver.log.1"));
		}
	}

	@Test
	public void xplAndServiceDiscoveryOptionsRunThePlatformPrograms() throws Exception
	{
		write("f.tcf", "TCF Version 3.2\n");
		run("-enableXPL", "f.tcf");
		run("-disableXPL");
		run("-enableJavaXPL", "f.tcf");
		run("-disableJavaXPL");
		// The log records each call in order. An enable first switches tracing off and then loads
		// the file with -cf, and a disable only switches it off. XPL uses support/ovtrccfg and
		// JavaXPL uses oldtracetools/ovtrccfg.
		assertEquals(Arrays.asList("support/ovtrccfg -off", "support/ovtrccfg -cf f.tcf", "support/ovtrccfg -off",
			"oldtracetools/ovtrccfg -off", "oldtracetools/ovtrccfg -cf f.tcf", "oldtracetools/ovtrccfg -off"),
			Files.readAllLines(new File(m_home, "log/ovtrccfg.log").toPath()));

		// The arguments are the level and the size: "10" is stored as is, and "100" is stored as
		// 100000000, that is, scaled by one million.
		run("-setSvcDisc", "10", "100");
		Properties props = load("conf/ovconf/om.svcdiscserver.properties");
		assertEquals("10", props.getProperty("LOG_LEVEL"));
		assertEquals("100000000", props.getProperty("LOG_FILE_SIZE"));
	}

	@Test
	public void flowLogModeIsStoredAsTheSettingTheSupportCommandLineShows() throws Exception
	{
		assertTrue(run("-setFlowLogMode", "both").contains("Setting opr.mom.event.flowtrace.mode is set to = both"));
		// Reads the setting back with the support command line tool in the "opr" context, to show
		// it was stored and not only printed.
		ProgramRun setting = ProgramRun.run(m_home, com.hp.opr.support.util.ToolMain.class, "-get_setting", "-context", "opr", "-get",
			"opr.mom.event.flowtrace.mode");
		assertEquals("opr.mom.event.flowtrace.mode = both\n", setting.m_out);
	}
}

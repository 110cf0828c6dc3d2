/*
 * Drives the trace viewer's analyses end to end and directly. `logGrabber` builds a log-grabber
 * folder with a few lines in each log it reads. `run` starts TraceGUI as a separate program with
 * `java.io.tmpdir` set to the JUnit folder, so its pages and zip land in `trcgui_reports` there
 * for `index`, `report` and `zipped` to read back. Other tests call the analyzer, the event graph
 * and the bus timeout graph directly on TraceViews built by `view` from lines in time order. The
 * last test checks how `addFilesToZip` names files that share a name.
 */
package com.hp.opr.support.tracegui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hp.opr.support.PlatformServerRun;
import com.hp.opr.support.ProgramRun;
import com.hp.opr.support.tracegui.Analyzer.Severity;

/** The log grabber analyses of the trace viewer, on log grabbers made here with a few lines in each log. */
public class LogGrabberAnalysisTest
{
	/**
	 * Log texts shared by the platform and standalone log-grabber layouts, so both produce the
	 * same four delay and statistics pages.
	 */
	private static final String SLOW = line("10:00:00", "qtp-1", "INFO", "Calculation of TQL 'Hosts' took 7200 ms");
	/**
	 * Two CPU samples, 75 and 85, which the statistics page reports as 2 samples with minimum
	 * 75.0, average 80.0 and maximum 85.0.
	 */
	private static final String OS = line("10:00:00", "os", "INFO", "CPU usage: 75%, Memory usage: 60%, Load: 2.5")
		+ line("10:01:00", "os", "INFO", "CPU usage: 85%, Memory usage: 62%, Load: 3.5");
	/**
	 * Two statements differing only in their literals, so they fold into one row; one takes 6500
	 * ms, the other 700 ms.
	 */
	private static final String SQL = line("10:00:00", "dal-1", "INFO", "Statement took 6500 ms: SELECT * FROM CDM_ROOT WHERE ID = 'abc' AND X = 5")
		+ line("10:00:05", "dal-1", "INFO", "Statement took 700 ms: SELECT * FROM CDM_ROOT WHERE ID = 'def' AND X = 6");
	/**
	 * Two calls, 120 ms and 5600 ms, from different clients and operations.
	 */
	private static final String API = line("10:00:00", "api-1", "INFO", "Client: UCMDB_UI, Operation: executeQuery, User: admin, Duration: 120 ms")
		+ line("10:00:30", "api-2", "INFO", "Client: opr-backend, Operation: getTopology, User: system, Duration: 5600 ms");

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private File m_home;

	@Before
	public void setUp() throws IOException
	{
		// Runs before each test, giving every test its own platform home.
		m_home = ProgramRun.newPlatformHome();
	}

	private static String line(String strTime, String strName, String strLevel, String strMessage)
	{
		// Every log line the analyses parse: date, time with ",000" milliseconds, thread in
		// brackets, level, message.
		return "2024-01-15 " + strTime + ",000 [" + strName + "] " + strLevel + " " + strMessage + "\n";
	}

	private static String flowTrace(String strTime, int iEvent, String strTitle)
	{
		// A received-event line whose id, key and node come out the same except for the id; only
		// the title varies, which the identical and similar event checks compare.
		return "2024-01-15 " + strTime + " INFO [FlowTrace] id-" + iEvent + ": opr-backend: EventReceiver: EventReceiver: received event "
			+ "severity: major, node: web01, key: disk:web01:/var, title: " + strTitle + "\n";
	}

	private static File write(File file, String strText) throws IOException
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), strText.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** A log grabber dated 2024-01-15 12:00 with a few lines in each log its analyses read. */
	private File logGrabber() throws IOException
	{
		// The folder name carries host, date and time, the form a log grabber is given.
		File lg = m_tmp.newFolder("LogGrabber_dps1_2024-01-15_12-00-00");
		StringBuilder strFlowTrace = new StringBuilder();
		// 60 events one second apart; i below 51 gives the title 95%, and i from 51 to 59 puts i
		// itself in the title (i = 51 gives "51% full"). This yields 51 identical events and 60
		// that match once digits are masked.
		for (int i = 0; i < 60; i++)
		{
			strFlowTrace.append(flowTrace(String.format("10:00:%02d,000", i), i, "Disk /var is " + (i < 51 ? 95 : i) + "% full"));
		}
		write(new File(lg, "conf/topaz.config"), "topaz.machinename=dps1.example.com\n");
		// Both server roles are set, so the analyses for each role run.
		write(new File(lg, "conf/TopazSetup.ini"), "Data_Processing_Server=1\nGateway=1\n");
		// "Enrich events" runs twice, 2500 and 300 ms, giving count 2, one run over the limit,
		// maximum 2500 and average (2500 + 300) / 2 = 1400.
		write(new File(lg, "log/opr-scripting-host.log"), line("10:00:00", "pool-1", "INFO", "Script 'Enrich events' finished in 2500 ms")
			+ line("10:01:00", "pool-1", "INFO", "Script 'Enrich events' finished in 300 ms") + line("10:02:00", "pool-2", "INFO", "Script 'Set priority' took 40 ms"));
		// Two timeouts from the same peer half an hour apart, plus one refused connection to
		// another peer.
		write(new File(lg, "log/bus/bus.log"), line("10:00:00", "netty-1", "WARN", "Did not receive data from /10.0.0.7:5445 within 30000 ms: CONNECTION_TIMEDOUT")
			+ line("10:30:00", "netty-1", "WARN", "Did not receive data from /10.0.0.7:5445 within 30000 ms: CONNECTION_TIMEDOUT")
			+ line("11:30:00", "netty-2", "ERROR", "Connection to /10.0.0.8:5445 refused"));
		// worker-1 waits from :00 to :03 (3000 ms) and worker-2 from :01 to :02 (1000 ms): count
		// 2, one over the limit, maximum 3000, average 2000.
		write(new File(lg, "log/opr-backend/opr-backend.log"), line("10:00:00", "worker-1", "DEBUG", "waiting for lock event:42")
			+ line("10:00:01", "worker-2", "DEBUG", "waiting for lock event:42") + line("10:00:02", "worker-2", "DEBUG", "acquired lock event:42")
			+ line("10:00:03", "worker-1", "DEBUG", "acquired lock event:42")
			+ line("10:00:04", "worker-2", "DEBUG", "KeyCorrelation: closing events by key pattern 'disk:web01:<*>' took 350 ms"));
		// The 60 event lines built above, read by the event analyses.
		write(new File(lg, "log/opr-backend/opr-flowtrace-backend.log"), strFlowTrace.toString());
		write(new File(lg, "log/odb/odb/slow.log"), SLOW);
		write(new File(lg, "log/odb/odb/os_statistics.log"), OS);
		write(new File(lg, "log/odb/odb/cmdb.dal.slow.log"), SQL);
		write(new File(lg, "log/odb/odb/cmdb.api.audit.detailed.log"), API);
		write(new File(lg, "log/jboss/user_stats_log_filter.log"), line("10:00:00", "http-1", "INFO", "user admin GET /opr-web/rest/events?since=1 status 200 6200 ms"));
		// A service assignment followed by an unassignment, and on the next line a process
		// termination and restart, all feeding the HAC page.
		write(new File(lg, "log/jboss/hac-locator.log"), line("10:00:00", "hac", "INFO", "Service EVENT_PIPELINE assigned to process opr_backend")
			+ line("10:05:00", "hac", "WARN", "Service EVENT_PIPELINE unassigned from process opr_backend"));
		write(new File(lg, "log/supervisor/nanny_all.log"), line("10:04:00", "nanny", "ERROR", "Process opr_backend terminated unexpectedly")
			+ line("10:06:00", "nanny", "INFO", "Process opr_backend started"));
		// Two identical forwarding failures for one node, both within the first minute.
		write(new File(lg, "log/wde/opr-svcdiscserver.log"), line("10:00:00", "sd-1", "ERROR", "Failed to forward topology from node web02.example.com: timeout")
			+ line("10:01:00", "sd-1", "ERROR", "Failed to forward topology from node web02.example.com: timeout"));
		return lg;
	}

	/** Runs the trace viewer with its temporary folder, so its reports, in m_tmp; exit 0. */
	private ProgramRun run(Map<String, String> env, String strOption, String... args) throws Exception
	{
		// UTC keeps the times on the pages equal to the times written in the lines, whatever the
		// host's time zone.
		List<String> options = new ArrayList<String>(Arrays.asList("-Djava.io.tmpdir=" + m_tmp.getRoot(), "-Duser.timezone=UTC"));
		if (strOption != null)
		{
			options.add(strOption);
		}
		// Runs TraceGUI in its own JVM with the given environment and extra options, against the
		// test's home.
		ProgramRun run = ProgramRun.run(m_home, null, env, options, TraceGUI.class, args);
		assertEquals(run.toString(), 0, run.m_exitCode);
		return run;
	}

	private File report(String strName)
	{
		// Where TraceGUI puts its pages, given the temp folder passed in `run`.
		return new File(m_tmp.getRoot(), "trcgui_reports/" + strName);
	}

	/** The page of the index; asserts that each page it links is there. */
	private String index(ProgramRun run) throws IOException
	{
		// A missing folder counts as 0 index files, so the assertion fails with the run's output
		// instead of a null pointer error.
		File[] indexes = report("").listFiles((dir, strName) -> strName.startsWith("trcgui_index_"));
		assertEquals(run.toString(), 1, indexes == null ? 0 : indexes.length);
		String strIndex = read(indexes[0]);
		for (String strPage : links(strIndex))
		{
			assertTrue(strPage, report(strPage).isFile());
		}
		return strIndex;
	}

	private static List<String> links(String strIndex)
	{
		List<String> pages = new ArrayList<String>();
		// Links are taken from single-quoted hrefs, the form the index writes.
		Matcher m = Pattern.compile("<a href='([^']+)'>").matcher(strIndex);
		while (m.find())
		{
			pages.add(m.group(1));
		}
		return pages;
	}

	private static void assertListed(String strIndex, String strPage, String strCaption, Severity severity)
	{
		// An index row is a link with its caption, then a cell coloured by the analyzer's colour
		// for the severity and holding the severity's name.
		assertTrue(strIndex, strIndex.contains("<a href='" + strPage + "'>" + strCaption + "</a></td><td style='background: "
			+ Analyzer.getColor(severity) + "'>" + severity + "<"));
	}

	/** The entries of the report zip, name and text. */
	private Map<String, String> zipped() throws IOException
	{
		// Exactly one zip whose name ends in a timestamp made of a four-digit year and five
		// two-digit parts.
		File[] zips = report("").listFiles((dir, strName) -> strName.matches("trcgui_reports-\\d{4}(-\\d\\d){5}\\.zip"));
		assertEquals(1, zips.length);
		Map<String, String> entries = new HashMap<String, String>();
		try (ZipFile zip = new ZipFile(zips[0]))
		{
			for (ZipEntry entry : Collections.list(zip.entries()))
			{
				// Each entry is read whole as UTF-8 text; entries with the same name would keep
				// only the last.
				entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	@Test
	public void logGrabberFolderIndexLinksEveryReport() throws Exception
	{
		// The default analysis of a plain folder must list each of these pages with the severity
		// its log lines call for.
		String strIndex = index(run(Collections.<String, String>emptyMap(), null, "-analyzeLogGrabber", logGrabber().getPath(), "-silent"));
		assertListed(strIndex, "Script_Delay.html", "Script Delay", Severity.MINOR);
		assertListed(strIndex, "Bus_Peers.html", "Bus", Severity.WARNING);
		assertListed(strIndex, "Event_Key_Correlation_Pattern_Delay.html", "Key Correlation Pattern Delay", Severity.MINOR);
		assertListed(strIndex, "Lock_Delay.html", "Lock Delay", Severity.MINOR);
		assertListed(strIndex, "Identical_Events.html", "Identical Events", Severity.WARNING);
		assertListed(strIndex, "Similar_Events.html", "Similar Events", Severity.WARNING);
		assertListed(strIndex, "Event_Correlation_Keys.html", "Correlation Keys", Severity.NORMAL);
		assertListed(strIndex, "UCMDB_Slow_Operations.html", "UCMDB Delay", Severity.WARNING);
		assertListed(strIndex, "OS_Statistics.html", "OS Statistics", Severity.WARNING);
		assertListed(strIndex, "UCMDB_Slow_SQL.html", "UCMDB SQL Delay", Severity.WARNING);
		assertListed(strIndex, "UCMDB_API_Calls.html", "UCMDB API", Severity.WARNING);
		assertListed(strIndex, "Web_Delay.html", "Web Delay", Severity.WARNING);
		assertListed(strIndex, "HAC_and_Process_Changes.html", "HAC", Severity.WARNING);
		assertListed(strIndex, "Topology_Sync.html", "Topology Sync", Severity.WARNING);

		assertTrue(read(report("Script_Delay.html")).contains("<td>Enrich events</td><td>2</td><td>1</td><td>2500</td><td>1400</td>"));
		// each thread's wait from its own "waiting for"
		assertTrue(read(report("Lock_Delay.html")).contains("<td>event:42</td><td>2</td><td>1</td><td>3000</td><td>2000</td>"));
		// Literals in the statement are replaced by "?", so both statements count in one row.
		assertTrue(read(report("UCMDB_Slow_SQL.html")).contains("<td>SELECT * FROM CDM_ROOT WHERE ID = ? AND X = ?</td><td>2</td><td>1</td><td>6500</td>"));
		assertTrue(read(report("Identical_Events.html")).contains("key: disk:web01:/var, title: Disk /var is 95% full</td><td>51</td>"));
		assertTrue(read(report("Similar_Events.html")).contains("title: Disk /var is #% full</td><td>60</td>"));
		// The timed-out peer is counted twice, and the refused connection is not counted in its
		// row.
		assertTrue(read(report("Bus_Peers.html")).contains("<td>10.0.0.7</td><td>2</td><td>0</td>"));
		// Count 2, minimum 75.0, average 80.0, maximum 85.0.
		assertTrue(read(report("OS_Statistics.html")).contains("<td>CPU usage %</td><td>2</td><td>75.0</td><td>80.0</td><td>85.0</td>"));
		assertTrue(read(report("HAC_and_Process_Changes.html")).contains("<td>process opr_backend</td><td>2</td><td>1</td>"));
		// One row for the failing node, counting its two failures.
		assertTrue(read(report("Topology_Sync.html")).contains("<td>web02.example.com</td><td>2</td><td>0</td><td>2</td>"));
	}

	@Test
	public void logGrabberZipWithTimeFilterIsSanitizedAndZipped() throws Exception
	{
		File lg = logGrabber();
		File lgZip = new File(m_tmp.getRoot(), lg.getName() + ".zip");
		// Entry names are paths relative to the folder, so the zip holds the same tree as the
		// folder.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(lgZip)))
		{
			for (File file : org.apache.commons.io.FileUtils.listFiles(lg, null, true))
			{
				zos.putNextEntry(new ZipEntry(lg.toPath().relativize(file.toPath()).toString()));
				zos.write(Files.readAllBytes(file.toPath()));
			}
		}
		// A sanitation rule whose regex matches host names and replaces them with HOST in every
		// page.
		File sanitation = write(new File(m_tmp.getRoot(), "s.xml"), "<TrcGuiRows><sanitation><id>1b4e28ba-2fa1-11d2-883f-0016d3cca427</id>"
			+ "<regex>\\w+\\.example\\.com</regex><replace>HOST</replace></sanitation></TrcGuiRows>");

		// `-zip` also packs the pages into a report zip; `-startTime` drops lines before 10:00:30.
		ProgramRun run = run(Collections.<String, String>emptyMap(), null, "-analyzeLogGrabber", lgZip.getPath(), "-zip", "-silent",
			"-sanitize", sanitation.getPath(), "-startTime", "2024-01-15 10:00:30,000");
		String strIndex = index(run);
		// the run of 10:00:00 is before the start
		assertListed(strIndex, "Script_Delay.html", "Script Delay", Severity.NORMAL);
		// The 10:00:00 failure is dropped and the 10:01:00 one kept, so the row below counts 1 and
		// the page stays WARNING.
		assertListed(strIndex, "Topology_Sync.html", "Topology Sync", Severity.WARNING);
		Map<String, String> entries = zipped();
		// Every page the index links must be in the zip.
		assertTrue(entries.keySet().toString(), entries.keySet().containsAll(links(strIndex)));
		assertTrue(entries.get("Topology_Sync.html"), entries.get("Topology_Sync.html").contains("<td>HOST</td><td>1</td>"));
		// No entry may still hold a host name that the sanitation rule matches.
		for (Map.Entry<String, String> entry : entries.entrySet())
		{
			assertFalse(entry.getKey(), entry.getValue().contains("example.com"));
		}
	}

	@Test
	public void hpOptionsAddTheGraphs() throws Exception
	{
		// The system property given as a JVM option adds the event flow graph pages and the PNG
		// charts.
		String strIndex = index(run(Collections.<String, String>emptyMap(), "-DEnableHPOptions=true", "-analyzeLogGrabber", logGrabber().getPath(),
			"-silent", "-zip"));
		assertListed(strIndex, "OmiEventGraph_-_Event_Flow.html", "Event Flow", Severity.NORMAL);
		assertListed(strIndex, "OmiEventUpdateGraph_-_Event_Flow_with_Updates.html", "Event + Update Flow", Severity.NORMAL);
		// All 60 events fall within one minute, so the elapsed time shows as 0 minutes.
		assertTrue(read(report("OmiEventGraph_-_Event_Flow.html")).contains("60 total events received in 0 minutes"));
		assertTrue(read(report("Bus_Peers.html")).contains("<img src='BusChart-Bus.png'>"));
		assertTrue(read(report("UCMDB_API_Calls.html")).contains("<img src='UcmdbApiChart.png'>"));
		assertTrue(zipped().keySet().containsAll(Arrays.asList("EventChart-Event_Flow.png", "EventChart-Event_Flow_with_Updates.png",
			"BusChart-Bus.png", "UcmdbApiChart.png")));
	}

	@Test
	public void ucmdbLogGrabber() throws Exception
	{
		// The standalone layout keeps its logs under `ucmdb/runtime/log`.
		File lg = m_tmp.newFolder("UCMDB_LogGrabber_2024-01-15");
		write(new File(lg, "ucmdb/runtime/log/slow.log"), SLOW);
		write(new File(lg, "ucmdb/runtime/log/os_statistics.log"), OS);
		write(new File(lg, "ucmdb/runtime/log/cmdb.dal.slow.log"), SQL);
		write(new File(lg, "ucmdb/runtime/log/cmdb.api.audit.detailed.log"), API);

		// the folder given with a trailing separator
		String strIndex = index(run(Collections.<String, String>emptyMap(), null, "-analyzeUcmdbLogGrabber", lg.getPath() + "/", "-silent"));
		assertListed(strIndex, "UCMDB_Slow_Operations.html", "UCMDB Delay", Severity.WARNING);
		assertListed(strIndex, "OS_Statistics.html", "OS Statistics", Severity.WARNING);
		assertListed(strIndex, "UCMDB_Slow_SQL.html", "UCMDB SQL Delay", Severity.WARNING);
		assertListed(strIndex, "UCMDB_API_Calls.html", "UCMDB API", Severity.WARNING);
		// The slow call is listed as client and operation: 1 call, 1 slow, 5600 ms.
		assertTrue(read(report("UCMDB_API_Calls.html")).contains("<td>opr-backend / getTopology</td><td>1</td><td>1</td><td>5600</td>"));
	}

	@Test
	public void currentSystem() throws Exception
	{
		File services = new File(m_home, "conf/services.properties");
		// Raising the maximum heap in the services file lets the VM parameters in the checker
		// output be recognised as read from the home.
		write(services, read(services).replace("-Xmx2048m", "-Xmx3000m"));
		// An agent system log placed in the data folder that `OvDataDir` names below; the analysis
		// must copy it into the home's log folder.
		write(new File(m_tmp.getRoot(), "ovdata/log/System.txt"), "1:ERR:Mon Jan 15 10:20:30 2024:ovbbccb(12/34): [conn] refused\n");
		Map<String, String> env = new HashMap<String, String>();
		env.put("CLASSPATH", System.getProperty("java.class.path"));
		env.put("OvDataDir", m_tmp.getRoot() + "/ovdata");
		ProgramRun run;
		// A platform server runs while the current system is analysed; try-with-resources stops it
		// before the output is read.
		try (PlatformServerRun server = PlatformServerRun.start(m_home))
		{
			run = run(env, null, "-analyzeCurrentSystem", "-zip");
		}
		assertTrue(read(new File(m_home, "thread-dump/OPR.txt")).contains("Thread dump of service OPR (process event_pipeline)"));
		String strChecker = read(new File(m_home, "log/opr-checker.xml"));
		// Parts the checker output must contain: its script name, database type, process status,
		// service and feature lines, the raised heap setting and a setting value.
		for (String strPart : new String[] {"opr-checker.pl", "<dbtype>5</dbtype>", "Service Name= OPR\nProcess Name= event_pipeline\nProcess Status= RUNNING",
			"Service                     : EVENT_PIPELINE\nProcess                     : event_pipeline", "Feature ID   : omi.emf.licensed.feature",
			"<VmParams>#event_pipeline#3#11022#-Xms512m -Xmx3000m</VmParams>", "opr/opr.event.browser.max.events[customer:1] = 5000"})
		{
			assertTrue(strPart, strChecker.contains(strPart));
		}
		assertTrue(new File(m_home, "log/System.txt").isFile());
		String strIndex = index(run);
		assertTrue(strIndex, strIndex.contains(">Thread Dumps</a>"));
		assertTrue(zipped().keySet().containsAll(links(strIndex)));
		String strReport = read(report(m_home.getName() + "_report.html"));
		// The home's report must name the service and both server roles, joined by a line break.
		assertTrue(strReport.contains("EVENT_PIPELINE") && strReport.contains("<td>Server Type</td><td>Gateway Server<br>Data Processing</td>"));
		assertTrue(strReport.contains("<tr><td>nt</td><td>2</td></tr>"));
		// the checker of a typical install names both server types
		run(env, null, "-summarizeOPRChecker", m_home + "/log/opr-checker.xml", "-silent");
		assertTrue(read(report("opr-checker.xml_report.html")).contains("<td>Server Type</td><td>Gateway Server<br>Data Processing</td>"));
	}

	@Test
	public void checkerWithAShortHornetQVersionAndNoQueueLinesIsSummarizedToTheEnd() throws Exception
	{
		// A checker output with a short version string, no queue lines and the staging mode line
		// last; that last value must still reach the summary.
		File checker = write(new File(m_tmp.getRoot(), "opr-checker.txt"), "opr-checker.pl -all\n<servertype>Gateway Server</servertype>\n"
			+ "<hornetq Version>HornetQ Server 2.3</hornetq Version>\nBroker: \"gw1\" State: running\nopr.staging.mode.enabled: true\n");
		run(Collections.<String, String>emptyMap(), null, "-summarizeOPRChecker", checker.getPath(), "-silent");
		assertTrue(read(report("opr-checker.txt_report.html")).contains("<td>Staging Mode</td><td>true</td>"));
	}

	/** A view of the lines, in time order. */
	private TraceView view(String strLines) throws IOException
	{
		TraceView view = new TraceView(null);
		// `false` in `readInFile` differs from the thread-dump read in AnalyzerRulesTest, and
		// `sort(0)` orders the read lines.
		view.readInFile(write(m_tmp.newFile(), strLines).getPath(), null, null, false);
		view.sort(0);
		return view;
	}

	@Test
	public void severitiesFollowTheLimits() throws Exception
	{
		Analyzer analyzer = new Analyzer();
		// delays: above the limit, twice, five and ten times it
		long[] millis = {1000, 1001, 2001, 5001, 10001};
		// HAC: unplanned changes above 0, 2, 5 and 10
		int[] unplanned = {0, 1, 3, 6, 11};
		// OS: highest average percentage above 70, 80, 90 and 95
		String[] cpu = {"70", "70.5", "81", "91", "96"};
		for (int i = 0; i < millis.length; i++)
		{
			// One start line is the baseline; each further restart line counts as one unplanned
			// change.
			String strHAC = line("10:00:00", "nanny", "INFO", "Process opr_backend started");
			for (int j = 0; j < unplanned[i]; j++)
			{
				strHAC += line("10:01:00", "nanny", "INFO", "Process opr_backend restarted");
			}
			// Index i picks the i-th severity, which works because the five cases run from NORMAL
			// up to CRITICAL in the same order as the enum.
			Severity severity = Severity.values()[i];
			// With a limit of 1000, a delay of exactly 1000 is NORMAL and 1001 is already WARNING.
			assertEquals(severity, analyzer.detectScriptDelay(view(line("10:00:00", "p", "INFO", "Script 's' took " + millis[i] + " ms")), 1000, false).getSeverity());
			assertEquals(severity, analyzer.analyzeHAC(view(strHAC), false).getSeverity());
			assertEquals(severity, analyzer.analyzeOSStats(view(line("10:00:00", "os", "INFO", "CPU: " + cpu[i] + "%, Load: 99")), false).getSeverity());
		}
		// events: more of one kind than the limit
		String strEvents = flowTrace("10:00:00,000", 1, "a") + flowTrace("10:00:01,000", 2, "a") + flowTrace("10:00:02,000", 3, "b");
		// Title "a" occurs twice, so a limit of 2 gives NORMAL and a limit of 1 gives WARNING.
		assertEquals(Severity.NORMAL, analyzer.detectIdenticalEvents(view(strEvents), 2, false).getSeverity());
		assertEquals(Severity.WARNING, analyzer.detectIdenticalEvents(view(strEvents), 1, false).getSeverity());
	}

	@Test
	public void eventGraphRatesTheBusiestSecondAndPlotsTheLastInterval() throws Exception
	{
		StringBuilder strBurst = new StringBuilder();
		// 150 events 5 ms apart, all within the first 750 ms of 10:00:00.
		for (int i = 0; i < 150; i++)
		{
			strBurst.append(flowTrace(String.format("10:00:00,%03d", i * 5), i, "t"));
		}
		// With a 60000 ms interval, the busiest second holds the 150 burst events and the single
		// event at 10:05 gives the lowest rate, 1.
		Report report = EventGraph.analyzeEventStats(view(strBurst + flowTrace("10:05:00,000", 150, "t")), "burst", 60000, false, false);
		assertEquals(Severity.WARNING, report.getSeverity());
		String strPage = read(new File(report.getHTML()));
		assertTrue(strPage, strPage.contains("Graph Highest Events Rate: 150 ") && strPage.contains("Graph Lowest Events Rate: 1 "));
		// the burst alone: its second and its interval end with the lines
		report = EventGraph.analyzeEventStats(view(strBurst.toString()), "burst", 60000, false, false);
		assertEquals(Severity.WARNING, report.getSeverity());
		assertTrue(read(new File(report.getHTML())).contains("Graph Highest Events Rate: 150 "));
	}

	@Test
	public void busTimeoutGraphChartsEachHostsTimeoutsPerHour() throws Exception
	{
		String strTimeout = "Did not receive data from /%s:5445 within 30000 ms: CONNECTION_TIMEDOUT";
		// Three timeouts from one host and one from another, spread over two hours; both plotted
		// hours reach a total of 2, so the highest and lowest rates are both 2.
		Report report = BusTimeoutGraph.analyzeBusTimeouts(view(line("10:00:00", "n", "WARN", String.format(strTimeout, "10.0.0.1"))
			+ line("10:30:00", "n", "WARN", String.format(strTimeout, "10.0.0.1")) + line("11:30:00", "n", "WARN", String.format(strTimeout, "10.0.0.2"))
			+ line("11:40:00", "n", "WARN", String.format(strTimeout, "10.0.0.1"))), "test", false);
		assertTrue(report.getHTML().contains("Graph Highest Client Timeouts Rate: 2 ") && report.getHTML().contains("Graph Lowest Client Timeouts Rate: 2 "));

		// the hour closed by the line of 11:30, and the last hour, plotted at its end
		long lClosed = java.sql.Timestamp.valueOf("2024-01-15 11:30:00").getTime();
		long lEnd = lClosed + 3600000;
		// The expected chart is built with the same series names, in the same order and with the
		// same points, so its PNG can be compared byte for byte.
		Graph graph = new Graph();
		int iTotal = graph.addSeries("# of client timeouts per hour");
		int iHost1 = graph.addSeries("10.0.0.1");
		int iHost2 = graph.addSeries("10.0.0.2");
		graph.addPoint(iTotal, lClosed, 2);
		graph.addPoint(iHost1, lClosed, 2);
		graph.addPoint(iHost2, lClosed, 1);
		graph.addPoint(iTotal, lEnd, 2);
		graph.addPoint(iHost1, lEnd, 1);
		graph.addPoint(iHost2, lEnd, 0);
		// Returns the chart's file name within the report folder, where the comparison reads it.
		String strExpected = graph.createChart("Date", "Client Timeouts", "Client Timeouts Rate", "expected");
		assertArrayEquals(Files.readAllBytes(new File(Analyzer.getReportDir(), strExpected).toPath()),
			Files.readAllBytes(new File(report.getGraphFilename()).toPath()));
	}

	@Test
	public void zipKeepsEveryFileOfTheSameName() throws Exception
	{
		// Three files, all named `report.html` under `out`, in different folders.
		List<File> files = new ArrayList<File>();
		for (String strFolder : new String[] {"a", "b", "c"})
		{
			files.add(write(new File(m_tmp.getRoot(), strFolder + "/out/report.html"), strFolder));
		}
		TraceGUI.addFilesToZip(m_tmp.getRoot() + "/reports.zip", files);
		try (ZipFile zip = new ZipFile(new File(m_tmp.getRoot(), "reports.zip")))
		{
			// Clashing names get an index added, so the third file is stored as
			// `out_2_report.html` and all three entries are kept.
			assertEquals("c", new String(zip.getInputStream(zip.getEntry("out_2_report.html")).readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(3, zip.size());
		}
	}
}

/*
 * Each test writes input files into a fresh platform home, runs the TraceGUI command line in a
 * child JVM through report, and checks fragments of the HTML page it produced. The pinned time
 * zone and the temp folder under the home put every page and chart under home/tmp/trcgui_reports.
 * Checked fragments include the severity banner, grouped table rows, HTML escaping and cell
 * colours.
 */
package com.hp.opr.support.tracegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.hp.opr.support.ProgramRun;

/**
 * The analyses and summaries of the trace viewer's command line, run headless: each prints the
 * path of its page, which is read back from the report folder.
 */
public class TraceGUIAnalyzeTest
{
	/**
	 * The CRITICAL cell style, matched against the deadlock cell of a thread dump page.
	 */
	private static final String RED = "style='background: " + Analyzer.getColor(Analyzer.Severity.CRITICAL) + "'";

	private File m_home;

	@Before
	public void setUp() throws IOException
	{
		// A new home for each test, so files written by one test are not seen by another.
		m_home = ProgramRun.newPlatformHome();
	}

	private void write(String strName, String strText) throws IOException
	{
		File file = new File(m_home, strName);
		// Parent folders are created first, so nested names such as lg/conf/topaz.config can be
		// written directly.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), strText.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs TraceGUI, expects exit 0 and "Report was written to <page>"; returns the page. */
	private String report(String... args) throws Exception
	{
		// UTC is pinned so that time handling does not depend on the machine's zone, and
		// java.io.tmpdir places the report folder under the home.
		ProgramRun run = ProgramRun.run(m_home, null, Arrays.asList("-Duser.timezone=UTC", "-Djava.io.tmpdir=" + m_home + "/tmp"), TraceGUI.class, args);
		assertEquals(run.toString(), 0, run.m_exitCode);
		String strPrefix = "Report was written to " + m_home + "/tmp/trcgui_reports/";
		assertTrue(run.toString(), run.m_out.contains(strPrefix));
		// 22 is the length of "Report was written to ", so the substring starts at the absolute
		// page path; lastIndexOf takes the last such line, and the split drops anything after it.
		String strPage = run.m_out.substring(run.m_out.lastIndexOf(strPrefix) + 22).split("\n")[0];
		return new String(Files.readAllBytes(new File(strPage).toPath()), StandardCharsets.UTF_8);
	}

	private static String severity(Analyzer.Severity severity)
	{
		// The page's banner fragment for a severity, with the same colour lookup the page uses.
		return "Severity: <span style='background: " + Analyzer.getColor(severity) + "'>" + severity + "</span>";
	}

	@Test
	public void analyzeGroupsFindingsWithSolutionsAndSummaryCountsLevels() throws Exception
	{
		// Six timestamped lines: INFO, two worker ERRORs with ConnectException that differ only in
		// port, a WARN holding angle brackets, an INFO naming an exception, and a DEBUG line.
		write("a.log", "2024-01-15 10:20:30,123 [main] INFO started\n"
			+ "2024-01-15 12:30:00,000 [worker] ERROR no connection to db1:5432\njava.net.ConnectException: Connection refused\n\tat A.b(A.java:1)\n"
			+ "2024-01-15 12:31:00,000 [worker] ERROR no connection to db1:5433\njava.net.ConnectException: Connection refused\n"
			+ "2024-01-15 13:00:00,000 [db] WARN slow <query>\n"
			+ "2024-01-15 13:10:00,000 [main] INFO retry after java.lang.IllegalStateException: odd\n"
			+ "2024-01-15 14:00:00,000 [main] DEBUG detail\n");
		String strPage = report("-file", "a.log", "-analyze", "-silent");
		// The overall banner of this page is MINOR.
		assertTrue(strPage, strPage.contains(severity(Analyzer.Severity.MINOR)));
		// Both errors form one row with count 2, the first message (port 5432), the first and last
		// times, the file and a solution text.
		assertTrue(strPage, strPage.contains("<td>2</td><td>worker</td><td>java.net.ConnectException</td><td>no connection to db1:5432</td>"
			+ "<td>2024-01-15 12:30:00,000</td><td>2024-01-15 12:31:00,000</td><td>a.log</td><td>Nothing listens on the target port"));
		// A finding without an exception has an empty exception cell, and its message is
		// HTML-escaped: "<query>" becomes "&lt;query&gt;".
		assertTrue(strPage, strPage.contains("<td>1</td><td>db</td><td></td><td>slow &lt;query&gt;</td>"));
		// An INFO line that mentions an exception class is still reported as a finding.
		assertTrue(strPage, strPage.contains("<td>main</td><td>java.lang.IllegalStateException</td>"));
		assertFalse(strPage, strPage.contains("started") || strPage.contains("detail"));

		strPage = report("-file", "a.log", "-summary", "-silent");
		String strError = "style='background: " + Analyzer.getColor(Analyzer.Severity.MINOR) + "'>2</td>";
		// In the worker row only one level cell is nonzero: 2, coloured MINOR; the last cell
		// totals 2.
		assertTrue(strPage, strPage.contains("<tr><td>worker</td><td>0</td><td " + strError + "<td>0</td><td>0</td><td>0</td><td>0</td><td>2</td></tr>"));
		assertTrue(strPage, strPage.contains("<tr><td>Total</td><td>0</td><td " + strError));
		// The Total row ends with 6, one per timestamped line, so stack trace lines do not count
		// as lines of their own.
		assertTrue(strPage, strPage.endsWith("<td>2</td><td>1</td><td>0</td><td>6</td></tr></table></body></html>"));
	}

	@Test
	public void eventDelayIsMeasuredBetweenFlowTraceStepsOfEachEvent() throws Exception
	{
		// A template whose first argument completes the seconds, so "0,000" gives 10:00:00,000;
		// the other arguments are the event id and the step.
		String strFlow = "2024-01-15 10:00:0%s INFO  [FlowTrace] %s: opr-backend: %s: text\n";
		write("opr-flowtrace-backend.log", String.format(strFlow, "0,000", "ev-1", "EventReceiver") + String.format(strFlow, "1,000", "ev-1", "EventUpdater")
			+ String.format(strFlow, "1,000", "ev-2", "EventReceiver") + String.format(strFlow, "8,500", "ev-2", "EventUpdater")
			// the correlator holds events on purpose
			+ String.format(strFlow, "2,000", "ev-3", "EventReceiver") + String.format(strFlow, "2,100", "ev-3", "NNMiCorrelator")
			+ String.format(strFlow, "9,900", "ev-3", "EventUpdater"));
		// With a 1500 ms limit: ev-1 takes 1000 ms, ev-2 takes 7500 ms (1,000 to 8,500), and ev-3
		// spends 100 ms to the correlator and 7800 ms after it.
		String strPage = report("-file", "opr-flowtrace-backend.log", "-detectEvtDelay", "1500", "-silent");
		assertTrue(strPage, strPage.contains(severity(Analyzer.Severity.MAJOR)));
		// Only ev-2 counts as a delay, so the 7800 ms that ev-3 waits after NNMiCorrelator is not
		// measured against the limit.
		assertTrue(strPage, strPage.contains("3 events traced, 1 delays, longest 7500 ms"));
		// Step names are shown upper-cased, and the row starts at the time of the first step.
		assertTrue(strPage, strPage.contains("<td>ev-2</td><td>EVENTRECEIVER</td><td>EVENTUPDATER</td><td>2024-01-15 10:00:01,000</td>"));
	}

	@Test
	public void jvmStatisticsListLowFreeMemoryWithGraph() throws Exception
	{
		// A statistics line whose arguments are the minute digit, used heap, free heap, non-heap
		// max and non-heap free.
		String strLine = "2024-01-15 10:0%s:00,000 INFO  - HEAP - [USED: %s, COMMITTED: 2048.0 MB, MAX: 2048.0 MB, FREE: %s]; NON-HEAP - [USED: 90.0 MB, "
			+ "COMMITTED: 100.0 MB, MAX: %s, FREE: %s]; THREADS - [Count: 20]\n";
		write("jvm_statistics.log", String.format(strLine, 0, "512.0 MB", "1536.0 MB", "100.0 MB", "10.0 MB")
			+ String.format(strLine, 5, "1.8 GB", "204.8 MB", "100.0 MB", "3.0 MB")
			+ String.format(strLine, 9, "1900.0 MB", "148.0 MB", "N/A", "N/A"));
		// Thresholds are 12 % free heap and 5 % free perm: the first record has 75 % and 10 %, the
		// second 204.8 / 2048 = 10 % and 3 / 100 = 3 %, and the third 148 / 2048 = 7.2 % with perm
		// N/A.
		String strPage = report("-file", "jvm_statistics.log", "-analyzeJVMStats", "12", "5", "-silent");
		assertTrue(strPage, strPage.contains(severity(Analyzer.Severity.MAJOR)));
		// A record counts if either value is low, so records two and three count, giving 2; the
		// N/A perm of the third is left out of the lowest perm.
		assertTrue(strPage, strPage.contains("3 records, 2 with less than 12.0 % heap or 5.0 % perm free; lowest free heap 7.2 %, lowest free perm 3.0 %"));
		// 1.8 GB is shown as 1843.2 MB (1.8 × 1024) against the 2048.0 max, and both low values
		// are coloured MAJOR.
		assertTrue(strPage, strPage.contains("<td>2024-01-15 10:05:00,000</td><td>1843.2 / 2048.0</td><td style='background: "
			+ Analyzer.getColor(Analyzer.Severity.MAJOR) + "'>10.0</td><td style='background: " + Analyzer.getColor(Analyzer.Severity.MAJOR) + "'>3.0</td>"));
		// The chart is named JVMChart-cmd.png and is written next to the page.
		assertTrue(strPage, strPage.contains("<img src='JVMChart-cmd.png'>"));
		assertTrue(new File(m_home, "tmp/trcgui_reports/JVMChart-cmd.png").length() > 0);
		// without a perm threshold the next option is kept
		assertTrue(report("-analyzeJVMStats", "12", "-file", "jvm_statistics.log", "-silent").contains("3 records"));
	}

	@Test
	public void threadDumpsShowDeadlocksAndWaitingThreads() throws Exception
	{
		// w1 holds 0x18 and waits for 0x08, while w2 holds 0x08 and waits for 0x18, a cycle;
		// pool-1 only waits on a condition.
		write("td1.txt", "Full thread dump VM:\n\n"
			+ "\"w1\" #12 prio=5 waiting for monitor entry\n   java.lang.Thread.State: BLOCKED (on object monitor)\n\tat A.second(A.java:20)\n"
			+ "\t- waiting to lock <0x08> (a java.lang.Object)\n\t- locked <0x18> (a java.lang.Object)\n\n"
			+ "\"w2\" #13 prio=5 waiting for monitor entry\n   java.lang.Thread.State: BLOCKED (on object monitor)\n\tat A.first(A.java:30)\n"
			+ "\t- waiting to lock <0x18> (a java.lang.Object)\n\t- locked <0x08> (a java.lang.Object)\n\n"
			+ "\"pool-1\" #14 prio=5 waiting on condition\n   java.lang.Thread.State: WAITING (parking)\n\tat Q.take(Q.java:4)\n\n");
		String strPage = report("-threadDumpFile", "td1.txt", "-analyzeThreadDump", "-silent");
		// The cycle makes the page CRITICAL, and the counts cover each of the three threads by
		// state.
		assertTrue(strPage, strPage.contains(severity(Analyzer.Severity.CRITICAL) + "</p><p>3 threads, 2 BLOCKED, 1 WAITING</p>"));
		// Quotes of thread names are escaped as &quot;, and each waits-for edge ends with <br>.
		assertTrue(strPage, strPage.contains("<td " + RED + ">&quot;w1&quot; waits for 0x08 held by &quot;w2&quot;<br>&quot;w2&quot; waits for 0x18 held by &quot;w1&quot;<br></td>"));
		// The WAITING group has one thread at Q.take, with empty lock and owner cells.
		assertTrue(strPage, strPage.contains(">WAITING</td><td>1</td><td>Q.take(Q.java:4)</td><td></td><td></td><td>pool-1</td>"));

		// A second dump format with "Id=", "in STATE", "on lock=" and "owned by"; both blocked
		// threads wait for main, which is not blocked, so there is no cycle.
		write("td2.txt", "\"main\" Id=1 in WAITING\n\tat java.lang.Object.wait(Native Method)\n"
			+ "\"w1\" Id=12 in BLOCKED on lock=java.lang.Object@1b6d owned by \"main\" Id=1\n\tat A.run(A.java:10)\n"
			+ "\"w2\" Id=13 in BLOCKED on lock=java.lang.Object@1b6d owned by \"main\" Id=1\n\tat A.run(A.java:10)\n");
		strPage = report("-threadDumpFile", "td2.txt", "-analyzeThreadDump", "-silent");
		// Without a cycle the same counts give only WARNING.
		assertTrue(strPage, strPage.contains(severity(Analyzer.Severity.WARNING) + "</p><p>3 threads, 2 BLOCKED, 1 WAITING</p><table>"));
		// Threads with the same state, top frame and lock form one row, with the owner and the
		// names joined as "w1, w2".
		assertTrue(strPage, strPage.contains(">BLOCKED</td><td>2</td><td>A.run(A.java:10)</td><td>java.lang.Object@1b6d</td><td>main</td><td>w1, w2</td>"));
	}

	@Test
	public void eventStatisticsShowSharesPerSection() throws Exception
	{
		// Key and value lines before the first section form a header table; each [Section] gets
		// its own table, and "name: count" and "name=count" lines are both read.
		write("stats.txt", "# event statistics\nFrom: 2024-01-15 10:00\nTotal events: 1000\n[Node]\nweb1: 250\ndb1: 700\nweb1: 50\n\n[Severity]\ncritical=1000\n");
		String strPage = report("-analyzeEventStats", "stats.txt", "-silent");
		assertTrue(strPage, strPage.contains("<tr><td>From</td><td>2024-01-15 10:00</td></tr><tr><td>Total events</td><td>1000</td></tr>"));
		// The two web1 lines are added, 250 + 50 = 300, and each share is taken of the section
		// total: 700 / 1000 = 70.0.
		assertTrue(strPage, strPage.contains("<tr><td>db1</td><td>700</td><td>70.0</td></tr><tr><td>web1</td><td>300</td><td>30.0</td></tr><tr><td>Total</td><td>1000</td>"));
		assertTrue(strPage, strPage.contains("<h3>Severity</h3><table><tr><th>Severity</th><th>Events</th><th>%</th></tr><tr><td>critical</td><td>1000</td><td>100.0</td>"));
	}

	@Test
	public void logGrabberAndCheckerSummaries() throws Exception
	{
		// Log grabber inputs: the machine name, the database type and host, licence rows, a log4j
		// properties file and an opr-checker output.
		write("lg/conf/topaz.config", "topaz.machinename=omi1.example.com\n");
		write("lg/conf/TopazInfra.ini", "dbType=5\ndbHost=localhost\n");
		// a short licence row is skipped
		write("lg/AllLicenseInformation.html", "<tr><td>EMF</td><td>1001</td></tr>\n<tr><td>TBEC</td><td>2002</td><td>Permanent</td><td>true</td><td>100</td><td>365</td></tr>\n");
		write("lg/conf/core/Tools/log4j/opr-backend/opr-backend.properties", "loglevel=DEBUG,appender\ndef.file.max.size=5MB\n");
		String strChecker = "opr-checker.pl\nhostname: omi1.example.com\nopr_baseversion: 10.12\n<memtotal>16000 MB</memtotal>\n<ProcessName>marble_supervisor</ProcessName>\n"
			+ "<VmParams>#a#b#c#-Xms512m -Xmx4g</VmParams>\n<jms_util>\nQueue=q1, count=12, consumers=1\nQueue=q2, count=20000, consumers=0\n</jms_util>\n";
		write("checker.txt", strChecker);

		String strPage = report("-summarizeLogGrabber", "lg", "checker.txt", "-zip", "-silent");
		// The machine name fills System Name; OS and Server Type stay empty because no input gives
		// them.
		assertTrue(strPage, strPage.contains("<tr><td>System Name</td><td>omi1.example.com</td></tr><tr><td>OS</td><td></td></tr><tr><td>Server Type</td><td></td></tr>"));
		assertTrue(strPage, strPage.contains("<tr><td>Type</td><td>Embedded PostgreSQL</td></tr>"));
		// The licence row with only two cells leaves that product's details empty.
		assertTrue(strPage, strPage.contains("<td>Event Management Foundation</td><td></td>"));
		// From the full TBEC row the number, Permanent and the last two values are shown, and the
		// "true" cell is not.
		assertTrue(strPage, strPage.contains("<td>Topology Based Event Correlation</td><td>2002</td><td>Permanent</td><td>100</td><td>365</td>"));
		// 4g is 4096 MB, enough for this process
		assertTrue(strPage, strPage.contains("<td>4096 MB</td></tr></table><h3>JVM Settings</h3><table class='list'><tr><td>marble_supervisor</td><td>4g</td>"));
		// q2, with 20000 messages and no consumer, is coloured MAJOR.
		assertTrue(strPage, strPage.contains("<tr><td>q2</td><td style='background: " + Analyzer.getColor(Analyzer.Severity.MAJOR) + "'>20000</td><td>0</td></tr>"));
		// The log entry is named process, separator, area, from its path under log4j; DEBUG is
		// coloured WARNING and the max size is shown as written.
		assertTrue(strPage, strPage.contains("<tr><td>opr-backend" + File.separator + "opr-backend</td><td style='background: "
			+ Analyzer.getColor(Analyzer.Severity.WARNING) + "'>DEBUG</td><td>5MB</td></tr>"));

		// without a checker file, -zip is an option, not the checker
		write("lg/AllLicenseInformation.html", "<tr><td>EMF</td><td>1001</td><td>Permanent</td><td>false</td><td>10</td><td>30</td></tr>\n<tr><td>TBEC</td><td>2002</td></tr>\n");
		strPage = report("-summarizeLogGrabber", "lg", "-zip", "-silent");
		assertFalse(strPage, strPage.contains("opr-checker:"));
		// With the licence rows swapped, EMF now shows its details.
		assertTrue(strPage, strPage.contains("<td>Event Management Foundation</td><td>1001</td><td>Permanent</td><td>10</td><td>30</td>"));

		// a checker without server type and log grabber
		write("checker.txt", strChecker.replace("omi1.example.com", "omi2"));
		strPage = report("-summarizeOPRChecker", "checker.txt", "-silent");
		// Summarizing a checker output alone notes the missing log grabber, and System Name comes
		// from the checker's hostname line.
		assertTrue(strPage, strPage.contains("No LogGrabber provided"));
		assertTrue(strPage, strPage.contains("<tr><td>System Name</td><td>omi2</td></tr><tr><td>OS</td><td></td></tr><tr><td>Server Type</td><td></td></tr>"));
	}
}

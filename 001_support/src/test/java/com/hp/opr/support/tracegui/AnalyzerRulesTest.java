/*
 * Pins the thresholds of the analyzer's static severity ratings and runs two analyses end to end
 * on inputs written into a JUnit temporary folder. A two-dump thread-dump log is read through a
 * TraceView and rated per dump. A support-dump folder tree is first summarized into one HTML page,
 * then analyzed into log summary pages in the analyzer's report folder.
 */
package com.hp.opr.support.tracegui;

import static com.hp.opr.support.tracegui.Analyzer.Severity.CRITICAL;
import static com.hp.opr.support.tracegui.Analyzer.Severity.MAJOR;
import static com.hp.opr.support.tracegui.Analyzer.Severity.MINOR;
import static com.hp.opr.support.tracegui.Analyzer.Severity.NORMAL;
import static com.hp.opr.support.tracegui.Analyzer.Severity.WARNING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnalyzerRulesTest
{
	/**
	 * A new folder for each test, removed after it, holds the written logs and dump trees.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void severityRules()
	{
		// Log severity: all zero is NORMAL, 5 in the third count is WARNING, one below
		// MAJOR_ERRORS in the second count is MINOR, MAJOR_ERRORS itself is MAJOR, and 1 in the
		// first count or the flag set is CRITICAL.
		assertArrayEquals(new Analyzer.Severity[] { NORMAL, WARNING, MINOR, MAJOR, CRITICAL, CRITICAL }, new Analyzer.Severity[] {
			Analyzer.getLogSeverity(0, 0, 0, false), Analyzer.getLogSeverity(0, 0, 5, false), Analyzer.getLogSeverity(0, Analyzer.MAJOR_ERRORS - 1, 5, false),
			Analyzer.getLogSeverity(0, Analyzer.MAJOR_ERRORS, 0, false), Analyzer.getLogSeverity(1, 0, 0, false), Analyzer.getLogSeverity(0, 0, 0, true) });
		// Delay against a limit of 1000: equal to the limit is NORMAL, 1999 is WARNING, and
		// exactly 2, 5 and 10 times the limit already reach MINOR, MAJOR and CRITICAL.
		assertArrayEquals(new Analyzer.Severity[] { NORMAL, WARNING, MINOR, MAJOR, CRITICAL }, new Analyzer.Severity[] {
			Analyzer.getDelaySeverity(1000, 1000), Analyzer.getDelaySeverity(1999, 1000), Analyzer.getDelaySeverity(2000, 1000),
			Analyzer.getDelaySeverity(5000, 1000), Analyzer.getDelaySeverity(10000, 1000) });
		// Memory: a negative value and a value equal to the second argument are NORMAL, exactly
		// half of it is MAJOR, and just below half (4.9 of 10) is CRITICAL.
		assertArrayEquals(new Analyzer.Severity[] { NORMAL, NORMAL, MAJOR, CRITICAL }, new Analyzer.Severity[] {
			Analyzer.getMemorySeverity(-1, 10), Analyzer.getMemorySeverity(10, 10), Analyzer.getMemorySeverity(5, 10), Analyzer.getMemorySeverity(4.9f, 10) });
		// Thread dump: 0 is NORMAL, 2 WARNING, 3 MINOR, 10 MAJOR, and the flag set is CRITICAL
		// even with 0.
		assertArrayEquals(new Analyzer.Severity[] { NORMAL, WARNING, MINOR, MAJOR, CRITICAL }, new Analyzer.Severity[] {
			Analyzer.getThreadDumpSeverity(false, 0), Analyzer.getThreadDumpSeverity(false, 2), Analyzer.getThreadDumpSeverity(false, 3),
			Analyzer.getThreadDumpSeverity(false, 10), Analyzer.getThreadDumpSeverity(true, 0) });
		// Queue: each step up comes one above a power of ten, so 100 is NORMAL, 101 WARNING, 1001
		// MINOR, 10001 MAJOR and 100001 CRITICAL.
		assertArrayEquals(new Analyzer.Severity[] { NORMAL, WARNING, MINOR, MAJOR, CRITICAL }, new Analyzer.Severity[] {
			Analyzer.getQueueSeverity(100), Analyzer.getQueueSeverity(101), Analyzer.getQueueSeverity(1001), Analyzer.getQueueSeverity(10001),
			Analyzer.getQueueSeverity(100001) });
		// Text with no queue lines in it still yields a report, rated NORMAL.
		assertEquals(NORMAL, Analyzer.printHTMLJmsUtil106("no queues here").getSeverity());
	}

	@Test
	public void threadDumpLogGivesOneReportPerDump() throws Exception
	{
		// Each dump begins with a timestamped log line; the first has a runnable main thread, the
		// second a blocked one waiting to lock a monitor.
		write(m_folder.getRoot(), "threaddumps.log", "2024-01-15 10:00:00,000 INFO  [dumper] dump\n\"main\" #1 prio=5\n   java.lang.Thread.State: RUNNABLE\n"
			+ "2024-01-15 10:05:00,000 INFO  [dumper] dump\n\"main\" #1 prio=5\n   java.lang.Thread.State: BLOCKED (on object monitor)\n"
			+ "\t- waiting to lock <0x1> (a java.lang.Object)\n");
		TraceView traceView = new TraceView(null);
		traceView.readInFile(new File(m_folder.getRoot(), "threaddumps.log").getPath(), null, null, true);
		// `analyzeThreadDump` splits the log at each dump header and returns one report per dump,
		// in file order.
		List<Report> reports = new Analyzer().analyzeThreadDump(traceView, "threaddumps", true, false);
		assertEquals(2, reports.size());
		// The runnable dump rates NORMAL and the blocked one WARNING.
		assertEquals(Arrays.asList(NORMAL, WARNING), Arrays.asList(reports.get(0).getSeverity(), reports.get(1).getSeverity()));
		// The caption is name, date, time of the dump line and file name; only the hour is left
		// open, so the match does not depend on the hour shown.
		assertTrue(reports.get(1).getCaption(), reports.get(1).getCaption().matches("threaddumps 2024-01-15 \\d\\d:05:00,000 threaddumps.log"));
	}

	private void write(File dir, String strName, String strText) throws IOException
	{
		File file = new File(dir, strName);
		// Creates the nested folders, since the dump paths run several levels deep.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), strText.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void supportDumpSummaryAndAnalysis() throws Exception
	{
		// The dated support-dump folder; the master node's OS files sit under `strMaster`.
		File dump = m_folder.newFolder("support_dump_2024-01-15");
		String strMaster = "ITOM_Core_Platform/10.0.0.5-Master/os/";
		// Command output with a header and a blank line before the host name, which must reach the
		// page as a cell of its own.
		write(dump, strMaster + "commands/hostname.out", "hostname\n----\n\nmaster1.example.com\n");
		write(dump, strMaster + "etc/system-release", "Linux release 8\n");
		write(dump, strMaster + "opt/kubernetes/bin/version.txt", "2021.05\n");
		write(dump, strMaster + "var/log/messages", "Jan 15 10:20:30 master1 kernel: disk error on sda\n");
		write(dump, "ITOM_Core_Platform/global/deployment/suite_features.out", "opsbridge 2021.05 <\nopsbridge express 1 Event Management <\nMonitoring <\n");
		write(dump, "ITOM_Core_Platform/global/kubernetes/cluster_info/core/logs.txt", "2024-01-15 10:00:00,000 [main] ERROR failed\n");
		// Pod row template: namespace, name, ready, status, restarts 0, age, last part of the pod
		// IP and node name.
		String strPod = "core  %s  %s  %s  0  10d  10.1.0.%s  %s.example.com\n";
		// Pods of each kind (running, crash-looping, completed job) followed by one ready and one
		// not-ready node.
		write(dump, "ITOM_Core_Platform/global/kubernetes/kube_summary.out", "kubectl get pods --all-namespaces -o wide\n-\n-\nNAMESPACE NAME READY\n"
			+ String.format(strPod, "itom-a-1", "1/1", "Running", 1, "node1") + String.format(strPod, "itom-b-1", "0/1", "CrashLoopBackOff", 2, "node2")
			+ String.format(strPod, "itom-job-1", "0/1", "Completed", 3, "node1")
			+ "\nkubectl get nodes\n-\n-\nNAME STATUS\nnode1.example.com   Ready   master   100d   v1.20.4\nnode2.example.com   NotReady   worker   100d   v1.20.4\n\n");

		// headless: the summary cannot be opened and is only written
		System.setProperty("java.awt.headless", "true");
		// Headless mode makes the summary only written, not opened; the report carries the path of
		// the page it wrote.
		Report report = TraceGUI.summarizeCDFDump(null, dump.getPath(), null, true);
		assertEquals(WARNING, report.getSeverity());
		String strPage = new String(Files.readAllBytes(new File(report.getHTML()).toPath()), StandardCharsets.UTF_8);
		// Keeps only the body before the script, so the checks see the table cells and not the
		// page scripts.
		strPage = strPage.substring(strPage.indexOf("<body>"), strPage.indexOf("<script>"));
		assertTrue(strPage, strPage.contains(">master1.example.com</td>") && strPage.contains(">express</td>") && strPage.contains(">2021.05</td>"));
		// the problem pod's node, not its IP again
		assertTrue(strPage, strPage.contains(">10.1.0.2</font></strong></td><td style=\"text-align:center\"><strong><font color=\"#f44242\">node2.example.com</font>"));
		assertTrue(strPage, strPage.contains("<font color=\"#f44242\">NotReady</font>") && !strPage.contains("itom-job-1"));

		File logSummary = new File(Analyzer.getReportDir(), "LogSummary_-_core.html");
		File osSummary = new File(Analyzer.getReportDir(), "LogSummary_-_OS_Messages.html");
		// The report folder lasts across runs, so old pages are deleted first and the reads below
		// can see only what this analysis wrote.
		logSummary.delete();
		osSummary.delete();
		// Writes a log summary for the core logs (one row per thread name) and one for the OS
		// messages with a total row.
		TraceGUI.analyzeCDFSupportDump(new Analyzer(), dump.getPath(), null, null, false);
		assertTrue(new String(Files.readAllBytes(logSummary.toPath()), StandardCharsets.UTF_8).contains("<tr><td>main</td><td>0</td><td style="));
		assertTrue(new String(Files.readAllBytes(osSummary.toPath()), StandardCharsets.UTF_8).contains("<tr><td>Total</td>"));
	}
}

/*
 * Tests how TraceGUI reads and prints logs. Most tests run it as a program in a per-test home with
 * a fixed timezone and locale, while others drive TraceView and Filter directly. setUp writes
 * a.log, holding four records one of which spans three lines, and d/b.log. The checks cover
 * merging files, folders and zips in time order, thread dumps, a hand-built binary trace and other
 * line forms, charset detection, every filter, sorting and sanitation. Most checks confirm that
 * multi-line records stay whole.
 */
package com.hp.opr.support.tracegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Level;
import org.junit.Before;
import org.junit.Test;

import com.hp.opr.support.ProgramRun;
import com.hp.opr.support.util.Version;

public class TraceGUIReadTest
{
	/**
	 * Four records at 10:20, 12:30, 13:00 and 14:00, at levels INFO, ERROR, WARN and DEBUG. The
	 * ERROR record carries two continuation lines, and the WARN line puts its level before the
	 * bracket; the time filter cases rely on these times.
	 */
	private static final String A_LOG = "2024-01-15 10:20:30,123 [main] INFO first message\n"
		+ "2024-01-15 12:30:00,000 [worker] ERROR failed to connect\n"
		+ "java.io.IOException: refused\n"
		+ "\tat Foo.bar(Foo.java:12)\n"
		+ "2024-01-15 13:00:00,000 WARN [db] pool exhausted now\n"
		+ "2024-01-15 14:00:00,000 [main] DEBUG detail here\n";
	/**
	 * The ERROR record as printed after its timestamp, continuation lines included; finding it
	 * whole shows a record was not split.
	 */
	private static final String FAILED = "[worker] ERROR failed to connect\njava.io.IOException: refused\n\tat Foo.bar(Foo.java:12)\n";

	private File m_home;

	@Before
	public void setUp() throws IOException
	{
		m_home = ProgramRun.newPlatformHome();
		write("a.log", A_LOG);
		write("d/b.log", "2024-01-15 10:25:00,000 [other] INFO b line\n");
	}

	private File write(String strName, String strText) throws IOException
	{
		// ISO-8859-1 writes é as one byte, producing the Latin-1 files the charset checks need.
		return write(strName, strText.getBytes(StandardCharsets.ISO_8859_1));
	}

	private File write(String strName, byte[] bytes) throws IOException
	{
		File file = new File(m_home, strName);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	private String run(String... args) throws Exception
	{
		// UTC and US English keep parsed and printed timestamps equal to the input and let names
		// such as "Mon" and "Jan" parse.
		ProgramRun run = ProgramRun.run(m_home, null, Arrays.asList("-Duser.timezone=UTC", "-Duser.language=en", "-Duser.country=US",
			"-Djava.util.prefs.userRoot=" + m_home + "/prefs"), TraceGUI.class, args);
		assertEquals(run.toString(), 0, run.m_exitCode);
		return run.m_out;
	}

	@Test
	public void helpAndVersion() throws Exception
	{
		assertTrue(run("-h").startsWith("Usage: opr-tracegui <options>"));
		assertEquals(Version.getProperty(Version.COMPONENT_VERSION), run("-version").trim());
	}

	@Test
	public void filesFoldersAndZipsAreDumpedWithWholeRecords() throws Exception
	{
		String strOut = run("-file", "a.log", "d/b.log");
		assertTrue(strOut, strOut.contains("2024-01-15 12:30:00,000 " + FAILED));
		// the level before the bracket keeps the whole message
		assertTrue(strOut, strOut.contains("[db] WARN pool exhausted now"));
		// Records from both files merge by time: 10:20:30 first message, then 10:25 b line, then
		// 12:30 failed.
		assertTrue(strOut, strOut.indexOf("first message") < strOut.indexOf("b line") && strOut.indexOf("b line") < strOut.indexOf("failed"));

		// With -out the records go to the file and nothing goes to standard output.
		assertEquals("", run("-file", "a.log", "-out", "out.txt"));
		assertTrue(new String(Files.readAllBytes(new File(m_home, "out.txt").toPath())).contains(FAILED));
		assertTrue(run("-file", "d/b.log", "-includeFilename").contains("b line - " + new File(m_home, "d/b.log")));

		write("d/c.log", "2024-01-15 10:26:00,000 [other] INFO c line\n");
		// The filter is a regular expression on the file name, so "^b" keeps b.log and drops
		// c.log.
		strOut = run("-folder", "d", "-fileFilter", "^b");
		assertTrue(strOut, strOut.contains("b line") && !strOut.contains("c line"));
		// a file written after the end time still holds earlier lines
		assertTrue(run("-folder", "d", "-fileFilter", "^b", "-endTime", "2024-01-15 13:00:00,000").contains("b line"));

		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(m_home, "z.zip"))))
		{
			zip.putNextEntry(new ZipEntry("log/a.log"));
			zip.write(A_LOG.getBytes());
			zip.putNextEntry(new ZipEntry("log/sub/b.log"));
			zip.write("2024-01-15 10:25:00,000 [other] INFO zipped b\n".getBytes());
		}
		// A zip is accepted as a folder, and entries in sub-folders such as log/sub/b.log are read
		// too.
		strOut = run("-folder", "z.zip");
		assertTrue(strOut, strOut.contains(FAILED) && strOut.contains("zipped b"));
		// an entry read again into the same view is not added twice
		TraceView view = new TraceView(null);
		String strZip = new File(m_home, "z.zip").getPath();
		view.readInFile("log/a.log", strZip, null, false);
		view.readInFile("log/a.log", strZip, null, false);
		// a.log holds four records, so 4 after two reads means the second read added nothing.
		assertEquals(4, view.getSize());
	}

	@Test
	public void threadDumpsBinaryTracesAndTheOtherLineForms() throws Exception
	{
		write("td.txt", "\"main\" #1 prio=5 WAITING\n   java.lang.Thread.State: WAITING (parking)\n\n"
			+ "\"worker-1\" Id=12 in BLOCKED\n   java.lang.Thread.State: BLOCKED (on object monitor)\n\tat Foo.run(Foo.java:3)\n");
		String strOut = run("-threadDumpFile", "td.txt");
		// Each thread block becomes one record named from the thread name and its "#1" or "Id=12"
		// number. WAITING is shown as WARN and BLOCKED as ERROR.
		assertTrue(strOut, strOut.contains("[main Id=1] WARN \"main\" #1 prio=5 WAITING\n   java.lang.Thread.State: WAITING"));
		assertTrue(strOut, strOut.contains("[worker-1 Id=12] ERROR \"worker-1\""));

		ByteArrayOutputStream trc = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(trc);
		// Hand-builds a binary trace: a text header, then a trace header, a string-data record
		// carrying "comm" and one trace-data record, all using length-prefixed strings.
		out.writeBytes("TRC Version 4.0");
		out.writeByte(TraceView.TRACEHEADER);
		writeStrings(out, "42", "host1", "ovbbccb");
		out.writeByte(TraceView.STRINGDATA);
		writeStrings(out, "42", "7");
		out.writeShort(1);
		writeStrings(out, "comm");
		out.writeByte(TraceView.TRACEDATA);
		writeStrings(out, "42", "7");
		out.writeShort(1);
		out.writeShort(0);
		out.writeInt(2024 << 11 | 1 << 6 | 15);
		out.writeInt(12 << 25 | 34 << 18 | 56 << 11 | 789);
		out.writeLong(0);
		out.writeShort(4);
		out.writeShort(0);
		out.writeInt(99);
		writeStrings(out, "connection refused");
		write("forms/x.trc", trc.toByteArray());
		// a binary trace is read again on refresh
		TraceView view = new TraceView(null);
		view.readInFile(new File(m_home, "forms/x.trc").getPath(), null, null, false);
		view.refresh(false);
		// refresh reads the file again, and a size of 1 shows the record was not added twice.
		assertEquals(1, view.getSize());
		// The process field becomes the name and INF, ERR and WRN the level. The third line has no
		// message, so it joins the ERR record.
		write("forms/System.txt", "0: INF: Mon Jan 15 10:20:30 2024: ovbbccb (123/456): [bbc.cpp:10] started\n"
			+ "0: ERR: Mon Jan 15 10:21:30 2024: ovbbccb (123/456): [bbc.cpp:20] failed\n"
			+ "0: WRN: Mon Jan 15 10:22:30 2024: ovbbccb (123/456)\n");
		// The text before the first colon after the host becomes the name. The line with no colon
		// gets an empty name and keeps "host1" in its message.
		write("forms/messages", "Jan 15 10:20:30 host1 kernel: disk ok\nJan 15 10:21:30 host1 no colon\nJan 15 10:22:30 host1 sshd: login\n");
		write("forms/jvm_statistics.log", "2024-01-15 10:20:30,123 INFO - HEAP - used 10%\n");
		// A key=value line: level=warning becomes WARN and msg the message, with an empty name.
		write("forms/k.log", "time=\"2024-01-15T10:20:30\" level=warning msg=\"disk almost full\"\n");
		write("forms/latin.log", "2024-01-15 10:20:30,123 [main] INFO caf\u00e9 au lait\n");
		// Lines from server_boot.log get the name "Boot".
		write("forms/server_boot.log", "2024-01-15 10:20:30,123 INFO starting the server process\n2024-01-15 10:20:31,000 WARN low disk space on /opt now\n");

		strOut = run("-folder", "forms");
		assertTrue(strOut, strOut.contains("2024-01-15 12:34:56,789 [comm] ERROR connection refused"));
		// a System.txt line without a message continues the record before it
		assertTrue(strOut, strOut.contains("[ovbbccb (123/456)] ERROR failed\n0: WRN:"));
		assertTrue(strOut, strOut.contains("[kernel] INFO disk ok") && strOut.contains("[] INFO host1 no colon") && strOut.contains("[sshd] INFO login"));
		assertTrue(strOut, strOut.contains("[HEAP] INFO - HEAP - used 10%"));
		assertTrue(strOut, strOut.contains("[] WARN disk almost full\n"));
		assertTrue(strOut, strOut.contains("[main] INFO caf"));
		assertTrue(strOut, strOut.contains("2024-01-15 10:20:31,000 [Boot] WARN"));

		// Latin-1 for more than 10 KB, then ASCII: every record is read
		StringBuilder strMixed = new StringBuilder();
		// The 287 lines with é are about 44 bytes each, about 12.6 KB, before the first ASCII-only
		// line.
		for (int i = 0; i < 370; i++)
		{
			strMixed.append("2024-01-15 10:20:30,123 [main] INFO ").append(i < 287 ? "caf\u00e9 " : "tea ").append(i).append('\n');
		}
		write("mixed.log", strMixed.toString());
		// Splitting on a newline followed by "2024-" yields one piece per record, so 370 pieces
		// means every record was read.
		assertEquals(370, run("-file", "mixed.log").split("\n2024-").length);
		// ASCII for more than 2 KB, then Latin-1: the whole file decides the charset
		write("ascii-first.log", "2024-01-15 10:20:30,123 [main] INFO tea\n".repeat(60) + "2024-01-15 10:20:31,123 [main] INFO caf\u00e9\n".repeat(10));
		assertEquals(10, run("-file", "ascii-first.log", "-match", ".*caf\\u00e9.*").split("\n2024-").length);
	}

	@Test
	public void linesSortByLevelOrNameAndACaptureThatCannotOpenStaysOff() throws Exception
	{
		TraceView view = new TraceView(null);
		// The capture file's folder does not exist, so the capture cannot open and isCapturing is
		// false after a read.
		view.startCapture(new File(m_home, "missing/capture.txt"));
		view.readInFile(new File(m_home, "a.log").getPath(), null, null, false);
		assertFalse(view.isCapturing());
		// Column 2 sorts by level, ascending from DEBUG to ERROR; column 1 sorts by name.
		Filter.sort(Filter.ASCENDING, 2, view.getTraceLines());
		assertEquals(Arrays.asList(Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR),
			view.getTraceLines().stream().map(TraceLine::getLevel).collect(Collectors.toList()));
		// names in the order they were first seen
		Filter.sort(Filter.ASCENDING, 1, view.getTraceLines());
		assertEquals(Arrays.asList("main", "main", "worker", "db"),
			view.getTraceLines().stream().map(line -> view.getName(line.getName())).collect(Collectors.toList()));
	}

	/**
	 * Writes each string as a two-byte length and then its characters. writeBytes keeps only each
	 * character's low byte, so only ASCII text is written as given.
	 */
	private static void writeStrings(DataOutputStream out, String... strings) throws IOException
	{
		for (String strText : strings)
		{
			out.writeShort(strText.length());
			out.writeBytes(strText);
		}
	}

	@Test
	public void eachFilterAloneAndAllCombinedKeepWholeRecords() throws Exception
	{
		// Pairs of arguments and the substrings expected in the output; an empty expectation means
		// no record passes. Both time limits include the record at exactly that time: 13:00 for
		// -startTime and 12:30 for -endTime.
		String[][] cases = {
			{ "-fatal" }, {},
			{ "-error" }, { FAILED },
			{ "-warning" }, { "pool exhausted" },
			{ "-info" }, { "first message" },
			{ "-debug" }, { "detail here" },
			{ "-trace" }, {},
			{ "-match", "fail.*" }, { FAILED },
			{ "-match", ".*refused.*" }, { FAILED },
			{ "-category", "db" }, { "pool exhausted" },
			{ "-startTime", "2024-01-15 13:00:00,000" }, { "pool exhausted", "detail here" },
			{ "-endTime", "2024-01-15 12:30:00,000" }, { "first message", FAILED },
			{ "-error", "-match", ".*connect.*", "-category", "work", "-startTime", "2024-01-15 12:15:00,000", "-endTime", "2024-01-15 12:45:00,000" }, { FAILED } };
		for (int i = 0; i < cases.length; i += 2)
		{
			// Puts "-file a.log" in front of the case's arguments.
			String[] args = Arrays.copyOf(new String[] { "-file", "a.log" }, 2 + cases[i].length);
			System.arraycopy(cases[i], 0, args, 2, cases[i].length);
			String strOut = run(args);
			String strLines = strOut.replaceAll("\n\n", "\n");
			// Blank lines are collapsed first, then records are counted by splitting at a newline
			// followed by four digits. Empty output splits into one piece, so 1 is taken off to
			// count zero.
			assertEquals(Arrays.toString(cases[i]) + strOut, cases[i + 1].length, strLines.split("\n\\d{4}-").length - (strLines.isEmpty() ? 1 : 0));
			for (String strExpected : cases[i + 1])
			{
				assertTrue(Arrays.toString(cases[i]) + strOut, strOut.contains(strExpected));
			}
		}
	}

	@Test
	public void sanitizeReplacesWhatItsRulesMatch() throws Exception
	{
		// One sanitation rule whose regular expression matches both "Foo.bar" and "Foo.java" in
		// the stack line, so no "Foo" is left in the output.
		write("s.xml", "<TrcGuiRows><sanitation><id>8f14e45f-ceea-467f-a8e6-3e3b2c3d4e5f</id>"
			+ "<regex>Foo\\.\\w+</regex><replace>HIDDEN</replace></sanitation></TrcGuiRows>");
		String strOut = run("-file", "a.log", "-sanitize", "s.xml");
		assertTrue(strOut, strOut.contains("\tat HIDDEN(HIDDEN:12)"));
		assertFalse(strOut, strOut.contains("Foo"));
	}
}

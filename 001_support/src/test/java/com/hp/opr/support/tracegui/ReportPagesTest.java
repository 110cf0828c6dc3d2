/*
 * Builds a two-series chart, an HTML page that embeds it and an index page that links that page,
 * then reads each file back from the report folder. The asserted names show how titles become file
 * names. The index check shows that sanitizer rules set on the Analyzer rewrite the text it
 * writes.
 */
package com.hp.opr.support.tracegui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class ReportPagesTest
{
	@Test
	public void chartPagesAndIndexGoIntoTheReportFolder() throws Exception
	{
		Graph graph = new Graph();
		// addSeries returns the index that addPoint takes, so the two series are filled through
		// iTotal and iHost rather than by name.
		int iTotal = graph.addSeries("total");
		int iHost = graph.addSeries("10.0.0.1");
		graph.addPoint(iTotal, 0L, 5);
		graph.addPoint(iTotal, 60000L, 7);
		graph.addPoint(iHost, 60000L, 2);
		String strChart = graph.createChart("Date", "Events", "Event Rate", "EventChart-test run");
		// The title "EventChart-test run" becomes the file name "EventChart-test_run.png": the
		// space is replaced by an underscore, ".png" is appended, and only the bare name is
		// returned.
		assertEquals("EventChart-test_run.png", strChart);
		byte[] png = Files.readAllBytes(Paths.get(Analyzer.getReportDir(), strChart));
		// The first four bytes 0x89 'P' 'N' 'G' are the start of the PNG signature, so a real
		// image was written and not an empty or text file.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));

		StringBuilder strBody = new StringBuilder("<h3>Events</h3><img src='" + strChart + "'>").append(Analyzer.printHTMLEnd());
		String strPage = Analyzer.writeToFileAndOpen("OmiEventGraph - test", strBody, false);
		// The expected path is built by plain concatenation, so getReportDir must end with a
		// separator; "OmiEventGraph - test" gives "OmiEventGraph_-_test.html".
		assertEquals(Analyzer.getReportDir() + "OmiEventGraph_-_test.html", strPage);
		String strHTML = new String(Files.readAllBytes(Paths.get(strPage)));
		// The page is a generated head followed by "<body>" and then the given body, unchanged.
		assertTrue(strHTML, strHTML.startsWith("<html><head>") && strHTML.endsWith("<body>" + strBody));

		Analyzer analyzer = new Analyzer();
		Sanitizer sanitizer = new Sanitizer();
		// The pattern secret-\w+ matches "secret-host", so the link text "secret-host events"
		// becomes "HOST events".
		sanitizer.addSanitize("secret-\\w+", "HOST");
		analyzer.setSanitizer(sanitizer);
		String strIndex = analyzer.generateIndexHTML(null, new Date(0), Collections.singletonList(new Report(strPage, Analyzer.Severity.MAJOR,
			"secret-host events")), null, "Log Grabber", false);
		strHTML = new String(Files.readAllBytes(Paths.get(strIndex)));
		// The link is relative to the report folder, and the severity cell is coloured with the
		// same getColor value the page uses.
		assertTrue(strHTML, strHTML.contains("<a href='OmiEventGraph_-_test.html'>HOST events</a></td><td style='background: "
			+ Analyzer.getColor(Analyzer.Severity.MAJOR) + "'>MAJOR"));
		// No "secret" anywhere shows the rule was applied to all the index text, not only to the
		// link caption.
		assertFalse(strHTML, strHTML.contains("secret"));
	}
}

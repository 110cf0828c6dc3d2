/*
 * Opens the trace viewer's window on a virtual X display in a child process and checks what it
 * shows. The test starts Xvfb, reads the display number it prints, and runs this class's main in a
 * new JVM with DISPLAY, the stub update site and a preference root inside the home. main opens the
 * log, waits until the table is loaded, clicks the update check, waits for the dialog's text,
 * prints both, saves a screenshot and exits with 0 or 1. The test reads that output and exit code.
 * Xvfb is destroyed in the finally block whether the test passes, fails or is skipped.
 */
package com.hp.opr.support.tracegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;

import org.junit.Assume;
import org.junit.Test;

import com.hp.opr.support.ProgramRun;

/**
 * The window on a virtual display (Xvfb); skipped where there is none.
 */
public class TraceGUIWindowTest
{
	/**
	 * Starts the trace viewer as "TraceGUI -gui -file args[0]", prints the rows its window shows,
	 * checks for updates from the menu and prints the dialog's text; the screen goes to window.png.
	 */
	public static void main(String... args)
	{
		try
		{
			// Starts the viewer in this JVM with the log named by the first argument; the code
			// after it polls until the window appears.
			TraceGUI.main("-gui", "-file", args[0]);
			// One-element arrays let the lambdas below store the frame and table they find, since
			// a lambda can only capture effectively final locals.
			JFrame[] frame = new JFrame[1];
			JTable[] table = new JTable[1];
			// loaded: the status bar counts the rows shown
			TraceGUIAppTest.waitFor(() -> {
				// Stays null until a JFrame is showing, so the wait condition returns false and is
				// tried again.
				frame[0] = (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof JFrame && f.isShowing()).findFirst().orElse(null);
				table[0] = frame[0] == null ? null : TraceGUIAppTest.all(frame[0].getContentPane(), JTable.class).get(0);
				// The window counts as loaded once the table has rows and the second label holds
				// the same count, for example "2" for the two-line log the test writes.
				return table[0] != null && table[0].getRowCount() > 0
					&& TraceGUIAppTest.all(frame[0].getContentPane(), JLabel.class).get(1).getText().equals(Integer.toString(table[0].getRowCount()));
			});
			// Printed first, because the test checks that the output starts with "rows 2".
			System.out.println("rows " + TraceGUIAppTest.get(table[0]::getRowCount));
			// Clicking this menu item opens the update dialog that is read below.
			TraceGUIAppTest.edt(() -> TraceGUIAppTest.item(frame[0].getJMenuBar().getComponents(), "Check for updates...").doClick());
			// Holds the last text read, so the pane that passed the check can be printed after the
			// wait.
			String[] text = {""};
			// the checker sets the text from its own thread: a read that meets the change is tried again
			TraceGUIAppTest.waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w != frame[0])
				.flatMap(w -> TraceGUIAppTest.all(w, JTextPane.class).stream()).anyMatch(pane -> {
					try
					{
						// The text is kept before the test, so text[0] holds the dialog that
						// contains the marker.
						return (text[0] = pane.getText()).contains("New version available");
					}
					catch (RuntimeException e)
					{
						return false;
					}
				}));
			// Each HTML tag and each run of whitespace becomes a space, so the test can find "New
			// version available: 1.0.1" as plain text.
			System.out.println(text[0].replaceAll("<[^>]*>|\\s+", " "));
			// Captures the whole screen bounds of the frame's graphics configuration, not just the
			// frame. The file goes to the working directory.
			ImageIO.write(new Robot().createScreenCapture(new Rectangle(frame[0].getGraphicsConfiguration().getBounds())), "png", new File("window.png"));
			// System.exit ends the child JVM even though the Swing window is still open; exit code
			// 0 is what the test reads as success.
			System.exit(0);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			// Any Throwable prints its stack trace to stderr and exits with 1, so the test's
			// exit-code check fails with that output in run.toString().
			System.exit(1);
		}
	}

	@Test
	public void theWindowShowsTheLinesAndOffersTheUpdate() throws Exception
	{
		// Skips when the JDK has no X11 AWT library, since no window could open on the display.
		Assume.assumeTrue("no X11 support in this JDK", new File(System.getProperty("java.home"), "lib/libawt_xawt.so").isFile());
		Process xvfb = null;
		String strDisplay = null;
		try
		{
			// -displayfd 1 makes Xvfb choose a free display and write its number as one line on
			// stdout. Its stderr is discarded.
			xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x800x24").redirectError(ProcessBuilder.Redirect.DISCARD).start();
			strDisplay = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
		}
		catch (IOException e)
		{
			// no Xvfb
		}
		try
		{
			// The assumption sits inside the try, so a started Xvfb is still destroyed when the
			// test is skipped.
			Assume.assumeTrue("no virtual display (Xvfb)", strDisplay != null);
			File home = ProgramRun.newPlatformHome();
			// Two log lines, so the child is expected to print "rows 2".
			Files.write(new File(home, "a.log").toPath(), ("2024-01-15 10:20:30,123 [main] INFO server started\n"
				+ "2024-01-15 10:20:31,000 [db] ERROR connection refused\n").getBytes());
			String strSite = new File(System.getProperty("user.dir")).getParent() + "/stubs/update-site";
			// DISPLAY is ":" plus the number Xvfb printed. headless=false lets AWT use that
			// display, and the preference root inside the home stores the viewer's preferences
			// under the home.
			ProgramRun run = ProgramRun.run(home, null, Collections.singletonMap("DISPLAY", ":" + strDisplay), Arrays.asList("-Djava.awt.headless=false",
				"-DUpdateSite=" + strSite, "-Djava.util.prefs.userRoot=" + home + "/prefs"), TraceGUIWindowTest.class, "a.log");
			assertEquals(run.toString(), 0, run.m_exitCode);
			assertTrue(run.toString(), run.m_out.startsWith("rows 2\n"));
			assertTrue(run.toString(), run.m_out.contains("New version available: 1.0.1"));
			// window.png is written relative to the child's working directory, which this check
			// expects to be the home.
			assertTrue(new File(home, "window.png").length() > 0);
		}
		finally
		{
			if (xvfb != null)
			{
				xvfb.destroy();
			}
		}
	}
}

/*
 * Builds the main window's content and menu bar on the Swing thread without showing them, then
 * drives them through menu items, buttons and table actions. Background loads are awaited by
 * polling the status labels. The static helpers get, edt, waitFor, item, all, button and column
 * are also used by TraceDaemonTest. Preferences, user.home and a logger appender are process-wide,
 * so tests that change them restore them in finally.
 */
package com.hp.opr.support.tracegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hp.opr.support.ProgramRun;

/**
 * The main window without a display: its content and menus, driven as a user drives them.
 */
public class TraceGUIAppTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * JUnit creates a new instance for each test, so every test starts with a new application
	 * object.
	 */
	private final TraceGUIApp m_app = new TraceGUIApp();
	/**
	 * Set by open, which each test calls first.
	 */
	private JComponent m_content;
	private JMenuBar m_bar;
	private JTable m_table;

	/**
	 * Runs the callable on the Swing thread and returns its result; task.get rethrows its
	 * exception wrapped in an ExecutionException. invokeAndWait cannot be called from the Swing
	 * thread itself.
	 */
	static <T> T get(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void edt(Runnable action) throws Exception
	{
		// Blocks until the action has run; an exception from it comes back wrapped in an
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(action);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// The condition is read on the Swing thread each time; after 300 failed checks with 50 ms
		// sleeps, about 15 s, the wait fails with "timed out".
		for (int i = 0; !get(condition); i++)
		{
			assertTrue("timed out", i < 300);
			Thread.sleep(50);
		}
	}

	/** The menu item with the text, items of submenus first. */
	static JMenuItem item(Component[] items, String strText)
	{
		for (Component component : items)
		{
			// Submenu items are searched before the component itself; a JMenu is also a JMenuItem,
			// so a menu whose text matches is returned when none of its items does.
			JMenuItem found = component instanceof JMenu ? item(((JMenu) component).getMenuComponents(), strText) : null;
			if (found == null && component instanceof JMenuItem && strText.equals(((JMenuItem) component).getText()))
			{
				found = (JMenuItem) component;
			}
			if (found != null)
			{
				return found;
			}
		}
		// Callers calling doClick on null fail, so the text must exist in the bar.
		return null;
	}

	/** The components of a type in the container, depth first. */
	@SuppressWarnings("unchecked")
	static <T> List<T> all(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// Matches are added before their own children, so indexes such as get(1) depend on this
		// pre-order.
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component))
			{
				found.add((T) component);
			}
			if (component instanceof Container)
			{
				found.addAll(all((Container) component, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container container, String strText)
	{
		// Exact text match, first in depth-first order; Optional.get throws NoSuchElementException
		// when no button has the text.
		return all(container, AbstractButton.class).stream().filter(b -> strText.equals(b.getText())).findFirst().get();
	}

	static List<String> column(JTable table, int iColumn)
	{
		// Reads the model, not the view, so filtering that the checks rely on must change the
		// model's rows; String.valueOf turns a null cell into "null".
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < table.getModel().getRowCount(); i++)
		{
			values.add(String.valueOf(table.getModel().getValueAt(i, iColumn)));
		}
		return values;
	}

	private void open() throws Exception
	{
		edt(() -> {
			m_content = m_app.createContent();
			m_bar = m_app.createMenuBar();
		});
		// The first table in the content is the trace table that every check reads.
		m_table = all(m_content, JTable.class).get(0);
	}

	private void click(String strItem) throws Exception
	{
		// The lookup and the click both run on the Swing thread.
		edt(() -> item(m_bar.getComponents(), strItem).doClick());
	}

	/** Runs the action and waits for the load it starts to end, when the status bar counts the lines. */
	private void loaded(Runnable action) throws Exception
	{
		// The second label of the content is the status bar's line count.
		javax.swing.JLabel lines = all(m_content, javax.swing.JLabel.class).get(1);
		edt(() -> {
			// The label is reset to "?" in the same Swing task as the action, so a count left from
			// an earlier load cannot end the wait early.
			lines.setText("?");
			action.run();
		});
		waitFor(() -> !lines.getText().equals("?"));
	}

	private File write(String strName, String strText) throws Exception
	{
		File file = new File(m_tmp.getRoot(), strName);
		file.getParentFile().mkdirs();
		// Written in the platform's default charset.
		Files.write(file.toPath(), strText.getBytes());
		return file;
	}

	/** The rows with the message; on the Swing thread. */
	private int rows(String strMessage)
	{
		// Counts exact matches of the message column.
		return (int) column(m_table, TraceTable.MSG_COL).stream().filter(strMessage::equals).count();
	}

	@Test
	public void filesFolderAndZipAreAddedAndFiltersNarrowTheTable() throws Exception
	{
		open();
		// Three sources: a.log with three lines, d/b.log with two and a zip entry with one, six
		// lines in all.
		File log = write("a.log", "2024-01-15 10:00:00,000 [db] ERROR connection refused\n2024-01-15 10:00:01,000 [main] INFO started\n"
			+ "2024-01-15 10:00:02,000 [db] ERROR connection refused\n");
		File folder = write("d/b.log", "2024-01-15 10:00:03,000 [db] INFO connected\n2024-01-15 10:00:04,000 [main] WARN slow\n").getParentFile();
		File zip = new File(m_tmp.getRoot(), "z.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("c.log"));
			out.write("2024-01-15 10:00:05,000 [db] ERROR connection refused\n".getBytes());
		}
		edt(() -> {
			m_app.openFiles(new File[] {log}, false, false, true);
			m_app.openFolder(folder, false);
			m_app.openFolder(zip, false);
		});
		// the status bar counts the lines when the last load is done
		waitFor(() -> all(m_content, javax.swing.JLabel.class).get(1).getText().equals("6"));
		// Rows follow time order; here that is also the order in which the sources were added.
		assertEquals(Arrays.asList("connection refused", "started", "connection refused", "connected", "slow", "connection refused"),
			get(() -> column(m_table, TraceTable.MSG_COL)));

		// the row: its level, category and message from its time on
		edt(() -> m_table.setRowSelectionInterval(2, 2));
		click("From selected row");
		assertEquals(Arrays.asList("2024-01-15 10:00:02,000", "2024-01-15 10:00:05,000"), get(() -> column(m_table, TraceTable.DATE_COL)));
		click("Remove filters");
		assertEquals(6, (int) get(m_table::getRowCount));
		// The WARN level item leaves only the one WARN line.
		click("WARN");
		assertEquals(Arrays.asList("slow"), get(() -> column(m_table, TraceTable.MSG_COL)));
		click("Remove filters");

		edt(() -> m_table.setRowSelectionInterval(0, 0));
		// Row 0's message matches one line in a.log, a.log again and the zip entry.
		click("From its message");
		assertEquals(3, (int) get(() -> rows("connection refused")));
		assertEquals(3, (int) get(m_table::getRowCount));
		// Delete in the filtered view removes those lines, and only those
		edt(() -> {
			// Only the first two of the three visible rows are deleted; the zip entry's line
			// stays.
			m_table.setRowSelectionInterval(0, 1);
			m_table.getActionMap().get("delete").actionPerformed(null);
		});
		click("Remove filters");
		assertEquals(Arrays.asList("started", "connected", "slow", "connection refused"), get(() -> column(m_table, TraceTable.MSG_COL)));
		// The line count follows the deletion.
		assertEquals("4", get(() -> all(m_content, javax.swing.JLabel.class).get(1).getText()));

		TraceFilter filter = new TraceFilter();
		filter.reset();
		// reset leaves the levels unset, and the clone keeps them null.
		assertNull(filter.clone().getLevels());
	}

	@Test
	public void refreshAndOpeningMoreFilesKeepZipEntriesFiltersAndTimeOrder() throws Exception
	{
		open();
		File log = write("a.log", "2024-01-15 10:00:00,000 [db] ERROR refused\n2024-01-15 10:00:01,000 [main] INFO started\n");
		File zip = new File(m_tmp.getRoot(), "z.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("c.log"));
			out.write("2024-01-15 10:00:02,000 [db] ERROR zipped\n".getBytes());
		}
		// b.log is opened last but is the earliest, so it must end up first.
		File early = write("b.log", "2024-01-15 09:59:59,000 [main] WARN early\n");
		loaded(() -> m_app.openFiles(new File[] {log}, true, false, true));
		loaded(() -> m_app.openFolder(zip, false));
		loaded(() -> m_app.openFiles(new File[] {early}, true, false, true));
		List<String> all = Arrays.asList("early", "refused", "started", "zipped");
		assertEquals(all, get(() -> column(m_table, TraceTable.MSG_COL)));
		// Refresh reloads every source, the zip entry included, and keeps the same time order.
		loaded(() -> item(m_bar.getComponents(), "Refresh").doClick());
		assertEquals(all, get(() -> column(m_table, TraceTable.MSG_COL)));
		click("ERROR");
		loaded(() -> item(m_bar.getComponents(), "Refresh").doClick());
		// A level filter set before the refresh still applies to the reloaded lines.
		assertEquals(Arrays.asList("refused", "zipped"), get(() -> column(m_table, TraceTable.MSG_COL)));
		click("Remove filters");
		assertEquals(all, get(() -> column(m_table, TraceTable.MSG_COL)));
	}

	@Test
	public void captureShowsTheEventsOfAnotherJvmOnceAfterARestart() throws Exception
	{
		open();
		// Messages from DynamicTracingRunnable, split by level: ERROR and above go to errors and
		// the rest to log.
		final List<String> errors = new CopyOnWriteArrayList<String>();
		final List<String> log = new CopyOnWriteArrayList<String>();
		AppenderSkeleton errorLog = new AppenderSkeleton()
		{
			@Override
			protected void append(LoggingEvent event)
			{
				(event.getLevel().isGreaterOrEqual(Level.ERROR) ? errors : log).add(event.getRenderedMessage());
			}

			@Override
			public boolean requiresLayout()
			{
				return false;
			}

			@Override
			public void close()
			{
			}
		};
		Logger.getLogger(DynamicTracingRunnable.class).addAppender(errorLog);
		Preferences prefs = Preferences.userNodeForPackage(TraceGUIApp.class);
		// The stored port is kept so it can be put back, or removed if it was not set.
		String strPort = prefs.get("port", null);
		int iPort;
		// Binding port 0 yields a free port; the socket is closed so the window can listen on that
		// port.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0))
		{
			iPort = free.getLocalPort();
		}
		prefs.putInt("port", iPort);
		File home = ProgramRun.newPlatformHome();
		try
		{
			for (int i = 1; i <= 2; i++)
			{
				// The count is taken before the click, so the wait below only ends on this
				// session's "Waiting" message.
				int iWaiting = Collections.frequency(log, "Waiting for trace connection");
				click("Listen on the stored port");
				waitFor(() -> Collections.frequency(log, "Waiting for trace connection") > iWaiting);
				// TraceGUIListenTest runs in a child JVM, connects to the port and must exit with
				// 0.
				assertEquals(0, ProgramRun.run(home, TraceGUIListenTest.class, Integer.toString(iPort)).m_exitCode);
				final int iSession = i;
				// The closed messages add up over sessions, so session i waits for at least i of
				// them.
				waitFor(() -> Collections.frequency(log, "Trace connection closed") >= iSession);
				// only the events received become rows, not the window's own log lines
				assertEquals(Collections.nCopies(i, "sent over the socket"), get(() -> column(m_table, TraceTable.MSG_COL)));
				// Listening is switched off after each session so the next click starts it again.
				click("Listen on the stored port");
			}
			assertEquals(Arrays.asList(), errors);
		}
		finally
		{
			// If an assertion failed while listening was on, it is switched off here so the port
			// is freed.
			if (get(() -> item(m_bar.getComponents(), "Listen on the stored port").isSelected()))
			{
				click("Listen on the stored port");
			}
			Logger.getLogger(DynamicTracingRunnable.class).removeAppender(errorLog);
			if (strPort == null)
			{
				prefs.remove("port");
			}
			else
			{
				prefs.put("port", strPort);
			}
		}
	}

	@Test
	public void analyzeItemsFollowTheLinesAndTheSupportDumpIsSummarized() throws Exception
	{
		open();
		// With nothing loaded, Summarize is disabled.
		assertFalse(get(() -> item(m_bar.getComponents(), "Summarize").isEnabled()));
		File stats = write("jvm_statistics.log", "2024-01-15 10:00:00,000 INFO - HEAP - used 10 MB\n");
		edt(() -> m_app.openFiles(new File[] {stats}, false, false, true));
		waitFor(() -> all(m_content, javax.swing.JLabel.class).get(1).getText().equals("1"));
		// After loading jvm_statistics.log, Summarize and JVM statistics are enabled, but Thread
		// dumps and Event delays are not.
		assertEquals(Arrays.asList(true, true, false, false), get(() -> Arrays.asList(item(m_bar.getComponents(), "Summarize").isEnabled(),
			item(m_bar.getComponents(), "JVM statistics").isEnabled(), item(m_bar.getComponents(), "Thread dumps").isEnabled(),
			item(m_bar.getComponents(), "Event delays").isEnabled())));
		JComponent message = m_content;
		for (String strItem : new String[] {"Summarize", "JVM statistics"})
		{
			edt(() -> item(m_bar.getComponents(), strItem).doClick());
			// The status message is "<item>: " followed by a page path starting with "/" and
			// ending in ".html", which assumes an absolute path in Unix form.
			waitFor(() -> all(message, javax.swing.JLabel.class).stream().anyMatch(l -> l.getText().startsWith(strItem + ": /")
				&& l.getText().endsWith(".html")));
		}

		String strCore = "dump/ITOM_Core_Platform/";
		// The hostname output has the host name after a command line and two blank lines.
		write(strCore + "n1-Master/os/commands/hostname.out", "Command: hostname\n\n\nnode1.example.com\n");
		write(strCore + "n1-Master/os/etc/system-release", "Linux 9\n");
		write(strCore + "n1-Master/os/opt/kubernetes/version.txt", "1.28\n");
		write(strCore + "global/deployment/suite_features.out", "opsbridge 24.1 <\n");
		write(strCore + "global/kubernetes/kube_summary.out", "\n");
		edt(() -> m_app.summarizeSupportDump(new File(m_tmp.getRoot(), "dump")));
		JComponent status = m_content;
		waitFor(() -> all(status, javax.swing.JLabel.class).stream().anyMatch(l -> l.getText().startsWith("Support dump summary: /")));
		String strReport = get(() -> all(status, javax.swing.JLabel.class).stream().filter(l -> l.getText().startsWith("Support dump summary: "))
			.findFirst().get().getText().substring("Support dump summary: ".length()));
		// The host name read from the dump appears in the summary page.
		assertTrue(new String(Files.readAllBytes(new File(strReport).toPath())).contains("node1.example.com"));

		assertTrue(get(() -> item(m_bar.getComponents(), "Support dump analysis...").isEnabled()));
		edt(() -> m_app.analyzeSupportDump(new File(m_tmp.getRoot(), "dump")));
		waitFor(() -> all(status, javax.swing.JLabel.class).stream().anyMatch(l -> l.getText().startsWith("Support dump analysis: /")));
		String strIndex = get(() -> all(status, javax.swing.JLabel.class).stream().filter(l -> l.getText().startsWith("Support dump analysis: "))
			.findFirst().get().getText().substring("Support dump analysis: ".length()));
		// The analysis index links the summary page by the relative name dump_report.html.
		assertTrue(new String(Files.readAllBytes(new File(strIndex).toPath())).contains("<a href='dump_report.html'>Summary</a>"));
	}

	@Test
	public void logConfigurationSourceLocationsAndSanitationRulesAreEditedAndSaved() throws Exception
	{
		open();
		// A properties file with two level keys, loglevel and ue_loglevel, under
		// conf/core/Tools/log4j.
		File properties = write("home/conf/core/Tools/log4j/proc/area.properties", "loglevel=INFO,file\nue_loglevel=INFO,ue\n");
		LogConfigurator configurator = new LogConfigurator();
		configurator.loadAllApps(new File(m_tmp.getRoot(), "home").getPath(), null);
		JComponent log4j = get(() -> m_app.createLogPanel(configurator));
		JTable table = all(log4j, JTable.class).get(0);
		JToggleButton toggle = all(log4j, JToggleButton.class).get(0);
		edt(() -> table.setRowSelectionInterval(0, 0));
		// The toggle writes the file at once, switching both keys of the selected row from INFO to
		// DEBUG; a second click restores INFO.
		edt(toggle::doClick);
		assertTrue(new String(Files.readAllBytes(properties.toPath())).contains("loglevel=DEBUG,file\nue_loglevel=DEBUG,ue\n"));
		edt(toggle::doClick);
		assertTrue(new String(Files.readAllBytes(properties.toPath())).contains("loglevel=INFO,file\nue_loglevel=INFO,ue\n"));
		assertEquals("INFO", get(() -> table.getValueAt(0, LogConfigTable.ATTRIBUTE_COL)));
		// socket logging on remembers DEBUG, also on the extra level keys, which system logging TRACE then replaces
		edt(() -> all(log4j, JComboBox.class).get(0).setSelectedIndex(LogConfigurator.SOCKET_LOGGING));
		edt(toggle::doClick);
		assertEquals("DEBUG", get(() -> table.getValueAt(0, LogConfigTable.ATTRIBUTE_COL)));
		// System logging uses the level chosen in the second combo box, so TRACE ends up on both
		// keys.
		edt(() -> all(log4j, JComboBox.class).get(0).setSelectedIndex(LogConfigurator.SYSTEM_LOGGING));
		edt(() -> all(log4j, JComboBox.class).get(1).setSelectedItem("TRACE"));
		edt(toggle::doClick);
		assertTrue(new String(Files.readAllBytes(properties.toPath())).contains("loglevel=TRACE,file\nue_loglevel=TRACE,ue\n"));

		String strHome = System.getProperty("user.home");
		// Source locations are saved under user.home, so it points at the temporary folder until
		// the finally block restores it.
		System.setProperty("user.home", m_tmp.getRoot().getPath());
		try
		{
			SourceLocationTable locations = new SourceLocationTable();
			// The second argument is the save action that the Save button calls.
			JComponent rows = get(() -> m_app.createRowsPanel(locations, locations::writeSourceCodeLocations));
			edt(() -> {
				button(rows, "Add").doClick();
				all(rows, JTable.class).get(0).setValueAt("Tools", 0, SourceLocationTable.CAPTION_COL);
				all(rows, JTable.class).get(0).setValueAt("/src/tools", 0, SourceLocationTable.LOCATION_COL);
				button(rows, "Save").doClick();
			});
			SourceLocationTable saved = new SourceLocationTable();
			// A new table reloads what Save wrote, which shows the row was stored.
			saved.loadSourceCodeLocations();
			assertEquals("/src/tools", saved.getValueAt(0, SourceLocationTable.LOCATION_COL));
			// the table works on copies of the rows it is given
			saved.setLocations(locations.getRows());
			saved.setValueAt("changed", 0, SourceLocationTable.CAPTION_COL);
			// Changing the new table's caption leaves the panel's table unchanged.
			assertEquals("Tools", locations.getValueAt(0, SourceLocationTable.CAPTION_COL));
		}
		finally
		{
			System.setProperty("user.home", strHome);
		}

		File rules = new File(m_tmp.getRoot(), "rules.xml");
		JComponent sanitation = get(() -> m_app.createSanitationPanel(rules));
		edt(() -> {
			button(sanitation, "Add").doClick();
			all(sanitation, JTable.class).get(0).setValueAt("secret\\d+", 0, SanitationConfigTable.REGEX_COL);
			all(sanitation, JTable.class).get(0).setValueAt("***", 0, SanitationConfigTable.REPLACE_COL);
			button(sanitation, "Save").doClick();
		});
		// The rule is saved as XML with the regex and the replacement side by side.
		assertTrue(new String(Files.readAllBytes(rules.toPath())).contains("<regex>secret\\d+</regex><replace>***</replace>"));
		File log = write("s.log", "2024-01-15 10:00:00,000 [main] INFO key secret42\n");
		edt(() -> m_app.openFiles(new File[] {log}, false, false, true));
		waitFor(() -> m_table.getRowCount() == 1);
		// The saved rule applies to lines loaded afterwards: "secret42" matches secret\d+ and is
		// shown as "***".
		assertEquals("key ***", get(() -> m_table.getModel().getValueAt(0, TraceTable.MSG_COL)));
	}
}

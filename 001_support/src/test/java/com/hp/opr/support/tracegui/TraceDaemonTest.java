/*
 * Starts TraceDaemon as a separate process in a fresh platform home that holds a kept trace
 * configuration, then talks to it in two ways. The test reads applications, categories and sink
 * settings through TrcConnection and writes the configuration back to a file. It then runs main in
 * a second JVM, which drives the window's XPL panel to change one category and apply it.
 * Afterwards it checks that the daemon stored the change in its kept file.
 */
package com.hp.opr.support.tracegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

import org.junit.Test;

import com.hp.opr.standin.TraceDaemon;
import com.hp.opr.support.ProgramRun;

public class TraceDaemonTest
{
	/**
	 * The window's XPL configuration, as a user makes it with the trace daemon running: prints the
	 * applications, sets the category args[0] of the first one to the level args[1], applies it and
	 * prints the levels the daemon then reports.
	 */
	public static void main(String... args) throws Exception
	{
		// The configurator stays open while the panel is used and is closed only after the Swing
		// work below has returned.
		XPLConfigurator configurator = new XPLConfigurator(true);
		// get builds the panel on the Swing thread and hands it back; the lookups below take the
		// first table and the first two combo boxes in depth-first order.
		JComponent panel = TraceGUIAppTest.get(() -> new TraceGUIApp().createXPLPanel(configurator));
		JTable table = TraceGUIAppTest.all(panel, JTable.class).get(0);
		JComboBox<?> apps = TraceGUIAppTest.all(panel, JComboBox.class).get(0);
		TraceGUIAppTest.edt(() -> {
			for (int i = 0; i < apps.getItemCount(); i++)
			{
				// Each application name is printed followed by a space; the test expects
				// "opr-backend opr-gateway " here.
				System.out.print(apps.getItemAt(i) + " ");
			}
			// The row whose category column equals args[0]; that category must be in the table,
			// since indexOf gives -1 otherwise and selecting row -1 fails.
			int iRow = TraceGUIAppTest.column(table, XPLConfigTable.CATEGORY_COL).indexOf(args[0]);
			table.setRowSelectionInterval(iRow, iRow);
			// The second combo box takes the level, so the Apply click sends args[1] for the
			// selected category only.
			TraceGUIAppTest.all(panel, JComboBox.class).get(1).setSelectedItem(args[1]);
			TraceGUIAppTest.button(panel, "Apply").doClick();
			// The category and attribute columns are printed as lists, for example "[Flow, Stats,
			// SQL] [, , Max]" after setting SQL to Max.
			System.out.println(TraceGUIAppTest.column(table, XPLConfigTable.CATEGORY_COL) + " " + TraceGUIAppTest.column(table, XPLConfigTable.ATTRIBUTE_COL));
		});
		configurator.close();
	}

	@Test
	public void theDaemonServesItsApplicationsAndTheConfigurationItIsSent() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		File kept = new File(home, TraceDaemon.FOLDER + "/" + TraceDaemon.CONFIG);
		// The kept file names only opr-backend, with Stats at Warn and Flow at Info and Error, and
		// a File sink with maxfiles 3 and maxsize 7.
		Files.write(kept.toPath(), ("TCF Version 3.2\nAPP: \"opr-backend\"\nSINK: File \"b.trc\" \"force=1;maxfiles=3;maxsize=7;\"\n"
			+ "TRACE: \"com.hp.opr.backend.pipeline\" \"Stats\" Warn\nTRACE: \"com.hp.opr.backend.pipeline\" \"Flow\" Info Error\n").getBytes());
		Process daemon = ProgramRun.start(home, Collections.<String, String>emptyMap(), Collections.<String>emptyList(), TraceDaemon.class);
		try
		{
			String strReady = new BufferedReader(new InputStreamReader(daemon.getInputStream())).readLine();
			// String.valueOf turns a null line, from a daemon that exited without printing, into
			// "null", so the assertion fails with a message instead of throwing.
			assertTrue(strReady, String.valueOf(strReady).startsWith(TraceDaemon.READY));

			// the protocol as TrcConnection speaks it: trace ids in template order, settings by id
			TrcConnection connection = new TrcConnection("localhost", TraceDaemon.PORT);
			// opr-gateway is served although the kept file does not name it.
			assertEquals(Arrays.asList("opr-backend", "opr-gateway"), Arrays.asList(connection.getAppNames()));
			XPLConfig conf = new XPLConfig("opr-backend");
			connection.getConfiguration(conf);
			connection.close();
			List<String> categories = new ArrayList<String>();
			for (XPLConfig.TrcComponent component : conf.getTraceList())
			{
				for (XPLConfig.TrcCategory category : component.getCategories())
				{
					categories.add(category.getCategory() + " " + category.getTraceId() + " " + category.getSetting());
				}
			}
			Collections.sort(categories);
			// Each entry is "category traceId setting"; SQL, absent from the kept file, has
			// setting 0, while Flow and Stats carry settings taken from their kept levels.
			assertEquals(Arrays.asList("Flow 0 5", "SQL 2 0", "Stats 1 2"), categories);
			assertEquals(Arrays.asList("b.trc", "3", "7"), Arrays.asList(conf.getSinkFileName(), conf.getSinkMaxFiles(), conf.getSinkFileSize()));
			File written = new File(home, "written.tcf");
			conf.writeConfig(written.getPath(), true);
			// The written file lists Flow before Stats, the reverse of the kept file's order.
			assertTrue(new String(Files.readAllBytes(written.toPath())).contains("\"Flow\" Info Error\nTRACE: \"com.hp.opr.backend.pipeline\" \"Stats\" Warn\n"));

			Map<String, String> env = new HashMap<String, String>();
			env.put("OvInstallDir", home.getPath());
			env.put("OvDataDir", home.getPath());
			// Runs main in a child JVM with the category SQL and the level Max; the install, data
			// and temp folders all point at the same home.
			ProgramRun run = ProgramRun.run(home, null, env, Collections.singletonList("-Djava.io.tmpdir=" + home), TraceDaemonTest.class, "SQL", "Max");
			// Only the SQL row shows Max, and the rows come in trace id order Flow, Stats, SQL (0,
			// 1, 2).
			assertEquals(run.toString(), "opr-backend opr-gateway [Flow, Stats, SQL] [, , Max]\n", run.m_out);
			// After Apply the daemon keeps Max as the full list of levels on the SQL line of its
			// file.
			assertTrue(new String(Files.readAllBytes(kept.toPath())).contains(
				"TRACE: \"com.hp.opr.backend.store\" \"SQL\" Info Warn Error Developer Verbose Location\n"));
		}
		finally
		{
			// Destroying the daemon in finally keeps a failed assertion from leaving the process
			// running.
			daemon.destroy();
		}
	}
}

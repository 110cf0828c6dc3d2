/*
 * Main Swing window of a log trace viewer: a table over a TraceView, a status bar of counts per
 * level, and menus for opening, filtering, time zones, socket capture, analyses, configuration
 * dialogs and update checks. Reading work is queued in m_loads and run one job at a time. load
 * enqueues a job, nextLoad polls one and sets m_bLoading, and refreshTable, which the view calls
 * when a job completes, sorts, redraws and starts the next. Analyses run on a SwingWorker and the
 * HTML report they write is opened in the desktop browser. Static helpers take a date from a file
 * name and normalise path separators.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Level;

/**
 * Main window of the trace viewer. The constructors only keep what to open; run builds and shows
 * the window and must be called on the Swing thread. Files, folders and zips are loaded one after
 * the other by the TraceView, which calls refreshTable when one is done.
 */
public class TraceGUIApp implements Runnable
{
	/**
	 * Time zones offered for reading and displaying dates. The first entry means no conversion.
	 */
	public static final String[] TIMEZONES = ArrayUtils.insert(0, TimeZone.getAvailableIDs(), " no conversion ");

	/**
	 * A date in a file name: yyyy-MM-dd or yyyyMMdd ('_' also separates), optionally followed by
	 * the time HH-mm-ss or HHmmss ('_', '.' and ':' also separate).
	 */
	private static final Pattern s_fileNameDate = Pattern.compile("(\\d{4})[-_]?(\\d{2})[-_]?(\\d{2})(?:[-_T ]?(\\d{2})[-_.:]?(\\d{2})[-_.:]?(\\d{2}))?");

	/**
	 * The levels counted in the status bar, after the total.
	 */
	private static final Level[] LEVELS = {Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG, Level.TRACE};

	private static Logger s_log = Logger.get(TraceGUIApp.class);

	/**
	 * Set once by the constructor and read by run; the file filter is also passed to every later
	 * openFolder, including the ones started from the menu.
	 */
	private final String	m_strPath;
	private final boolean	m_bFolder;
	private final String	m_strFileFilter;
	private final boolean	m_bThreadDump;
	/**
	 * Keeps a second update dialog from opening; the dialog's windowClosed handler sets it back to
	 * false.
	 */
	private boolean			m_bCheckingForUpdates = false;

	/**
	 * Holds "port", "logtimezone" and "displaytimezone" in the user node for this package, so they
	 * survive restarts.
	 */
	private final Preferences							m_prefs = Preferences.userNodeForPackage(TraceGUIApp.class);
	/**
	 * FIFO queue of reading jobs; m_bLoading is true from the moment nextLoad starts a job until a
	 * later nextLoad finds the queue empty.
	 */
	private final Deque<Runnable>						m_loads = new ArrayDeque<Runnable>();
	private boolean										m_bLoading = false;
	/**
	 * Insertion order follows the Analyze menu; each predicate decides whether its item is enabled
	 * and is re-tested against the current view by updateAnalyzeMenu.
	 */
	private final Map<JMenuItem, Predicate<TraceView>>	m_analyzeItems = new LinkedHashMap<JMenuItem, Predicate<TraceView>>();
	/**
	 * One Sanitizer is shared by the view, every Analyzer built here, the sanitation rules table
	 * and the support dump analysis, so edited rules apply everywhere.
	 */
	private final Sanitizer								m_sanitizer = new Sanitizer();
	/**
	 * Slot 0 shows the total line count and slot i + 1 shows LEVELS[i], which gives seven labels.
	 */
	private final JLabel[]								m_counts = new JLabel[LEVELS.length + 1];
	private final JLabel								m_message = new JLabel();
	private JFrame										m_frame = null;
	private JFileChooser								m_chooser = null;
	private TraceView									m_traceView = null;
	private TraceTable									m_traceTable = null;
	private JTable										m_table = null;
	/**
	 * Non-null only while capturing from the socket.
	 */
	private DynamicTracingRunnable						m_listener = null;

	public TraceGUIApp()
	{
		// Without a path, run opens an empty window and queues nothing.
		this(null, false, null, false);
	}

	public TraceGUIApp(String strPath, boolean bFolder, String strFileFilter, boolean bThreadDump)
	{
		m_strPath = strPath;
		m_bFolder = bFolder;
		m_strFileFilter = strFileFilter;
		m_bThreadDump = bThreadDump;
	}

	@Override
	public void run()
	{
		m_frame = new JFrame("Trace Viewer");
		// Closing the main window ends the whole JVM, including a running listener thread.
		m_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// createContent must come before createMenuBar: the menu bar ends in updateAnalyzeMenu,
		// whose predicates call methods on m_traceView.
		m_frame.getContentPane().add(createContent());
		m_frame.setJMenuBar(createMenuBar());
		m_frame.setSize(1200, 700);
		m_frame.setLocationRelativeTo(null);
		m_frame.setVisible(true);
		// A folder or zip is read with its subfolders; a single file is appended with the initial
		// sort.
		if (m_strPath != null && m_bFolder)
		{
			openFolder(new File(m_strPath), m_bThreadDump);
		}
		else if (m_strPath != null)
		{
			openFiles(new File[] {new File(m_strPath)}, true, m_bThreadDump, true);
		}
		// Jobs queued through the public openFiles before run built the view were only stored,
		// because load starts nothing while m_traceView is null; this starts the first of them.
		// With an empty queue nextLoad only leaves m_bLoading false.
		if (!m_bLoading)
		{
			nextLoad();
		}
	}

	/**
	 * The table of the lines over the TraceView and the status bar; Delete removes the selected
	 * rows.
	 */
	JComponent createContent()
	{
		// The view gets this window so it can call refreshTable and updateAnalyzeMenu back.
		m_traceView = new TraceView(this);
		m_traceView.setSanitizer(m_sanitizer);
		m_traceTable = new TraceTable(m_traceView);
		m_table = new JTable(m_traceTable);
		m_table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		m_traceTable.setColumnWidth(m_table);
		// Hidden columns are removed from the JTable's column model only; the loop walks from the
		// last index down so each removal leaves the lower view indices still matching the model
		// columns.
		for (int i = m_traceTable.getColumnCount() - 1; i >= 0; i--)
		{
			if (!m_traceTable.isColumnShowing(i))
			{
				m_table.removeColumn(m_table.getColumnModel().getColumn(i));
			}
		}
		// Bound in the table's focused input map, so Delete acts only while the table has focus.
		m_table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		m_table.getActionMap().put("delete", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event)
			{
				// The selected indices are read once, before anything is removed; removeNullRows
				// on the view runs after all of them.
				for (int iRow : m_table.getSelectedRows())
				{
					m_traceTable.removeRow(iRow);
				}
				m_traceView.removeNullRows();
				showTable();
			}
		});

		JPanel status = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// One caption per label: the first is for the total, the rest follow the order of LEVELS.
		String[] captions = {"Lines", "Fatal", "Error", "Warn", "Info", "Debug", "Trace"};
		for (int i = 0; i < m_counts.length; i++)
		{
			m_counts[i] = new JLabel("0");
			status.add(new JLabel(captions[i] + ":"));
			status.add(m_counts[i]);
		}
		// Free text after the counts; analyses, listening and XPL errors report here.
		status.add(m_message);
		JPanel content = new JPanel(new BorderLayout());
		content.add(new JScrollPane(m_table), BorderLayout.CENTER);
		content.add(status, BorderLayout.SOUTH);
		return content;
	}

	JMenuBar createMenuBar()
	{
		JMenuBar bar = new JMenuBar();
		JMenu menu = bar.add(new JMenu("File"));
		// choose returns File[] when multiple selection is on and File otherwise; the generic
		// result takes the type each caller's argument needs.
		item(menu, "Open files...", () -> openFiles(choose(JFileChooser.FILES_ONLY, true), true, false, true));
		item(menu, "Open folder...", () -> openFolder(choose(JFileChooser.DIRECTORIES_ONLY, false), false));
		// A zip goes through openFolder, which recognises it by its name.
		item(menu, "Open zip...", () -> openFolder(choose(JFileChooser.FILES_ONLY, false), false));
		item(menu, "Open thread dumps...", () -> openFiles(choose(JFileChooser.FILES_ONLY, true), true, true, true));
		// Refresh is queued like an open so that it never overlaps a read still in progress.
		item(menu, "Refresh", () -> load(() -> m_traceView.refresh(false)));
		item(menu, "Clear", this::clear);

		menu = bar.add(new JMenu("Filter"));
		item(menu, "From selected row", () -> addFilter(true));
		item(menu, "From its message", () -> addFilter(false));
		JMenu levels = (JMenu) menu.add(new JMenu("By level"));
		for (final Level level : LEVELS)
		{
			// Each item captures its own level and adds a filter that keeps only that level.
			item(levels, level.toString(), () -> {
				TraceFilter filter = new TraceFilter();
				filter.setLevels(level);
				addFilter(filter);
			});
		}
		item(menu, "Remove filters", () -> {
			m_traceView.clearFilter();
			showTable();
		});

		menu = bar.add(new JMenu("Time zone"));
		item(menu, "Log time zone...", () -> chooseTimeZone(true));
		item(menu, "Display time zone...", () -> chooseTimeZone(false));

		menu = bar.add(new JMenu("Capture"));
		final JCheckBoxMenuItem listen = (JCheckBoxMenuItem) menu.add(new JCheckBoxMenuItem("Listen on the stored port"));
		// The check box state alone drives the listener: checking starts one, unchecking stops it.
		listen.addActionListener(event -> setListening(listen.isSelected()));
		item(menu, "Port...", () -> {
			String strPort = JOptionPane.showInputDialog(m_frame, "Port for log4j SocketAppenders", m_prefs.getInt("port", TraceGUI.DEFAULT_PORT));
			// Only 1 to 5 digits after trimming are stored; Cancel (null) or any other text keeps
			// the stored port.
			if (strPort != null && strPort.trim().matches("\\d{1,5}"))
			{
				m_prefs.putInt("port", Integer.parseInt(strPort.trim()));
			}
		});

		menu = bar.add(new JMenu("Analyze"));
		// lines enables an analysis for any non-empty view; logs also excludes thread dump and XPL
		// views.
		Predicate<TraceView> lines = view -> view.getSize() > 0;
		Predicate<TraceView> logs = view -> view.getSize() > 0 && !view.isThreadDump() && !view.hasXPL();
		// A system property that defaults to false; it is passed only to the CMDB API and Bus
		// analyses.
		boolean bHPOnly = Boolean.parseBoolean(System.getProperty("EnableHPOptions", "false"));
		analysis(menu, "Analyze", lines, analyzer -> analyzer.analyzeRules(m_traceView, false, false));
		analysis(menu, "Summarize", lines, analyzer -> analyzer.analyzeRules(m_traceView, true, false));
		// The thread dump analysis returns a list of reports; only the first is shown.
		analysis(menu, "Thread dumps", TraceView::isThreadDump, analyzer -> analyzer.analyzeThreadDump(m_traceView, "TraceGUI", false, false).get(0));
		analysis(menu, "JVM statistics", TraceView::hasJVMStats, analyzer -> analyzer.analyzeJVMStats(m_traceView, "TraceGUI", 5, 5, false, false, true));
		analysis(menu, "Service discovery", TraceView::hasSvcDisc, analyzer -> analyzer.analyzeSvcDisc(m_traceView, false));
		// EnumSet.range takes every step from EVENTRECEIVER to EVENTUPDATER inclusive, in the
		// enum's declaration order.
		analysis(menu, "Event delays", TraceView::hasFlowTrace, analyzer -> analyzer.detectMsgDelay(m_traceView, 2000,
			EnumSet.range(Analyzer.FlowTraceStep.EVENTRECEIVER, Analyzer.FlowTraceStep.EVENTUPDATER), Analyzer.FlowTraceStep.NNMICORRELATOR, false));
		analysis(menu, "Identical events", TraceView::hasFlowTrace, analyzer -> analyzer.detectIdenticalEvents(m_traceView, 50, false));
		analysis(menu, "Similar events", TraceView::hasFlowTrace, analyzer -> analyzer.detectSimilarEvents(m_traceView, 50, false));
		analysis(menu, "Correlation keys of the flow trace", TraceView::hasFlowTrace, analyzer -> analyzer.analyzeCorrelationKeysFlowTrace(m_traceView, 100, false));
		analysis(menu, "Correlation keys", logs, analyzer -> analyzer.analyzeCorrelationKeys(m_traceView, 100, false));
		analysis(menu, "CMDB delays", logs, analyzer -> analyzer.detectUCMDBDelay(m_traceView, 5000, false));
		analysis(menu, "CMDB SQL delays", logs, analyzer -> analyzer.detectUCMDBSQLDelay(m_traceView, 5000, false));
		analysis(menu, "CMDB API", logs, analyzer -> analyzer.analyzeUCMDBApi(m_traceView, bHPOnly, false));
		analysis(menu, "Script delays", logs, analyzer -> analyzer.detectScriptDelay(m_traceView, 1000, false));
		analysis(menu, "Lock delays", logs, analyzer -> analyzer.detectLockDelay(m_traceView, 1000, false));
		analysis(menu, "Web delays", logs, analyzer -> analyzer.detectWebDelay(m_traceView, 5000, false));
		analysis(menu, "OS statistics", logs, analyzer -> analyzer.analyzeOSStats(m_traceView, false));
		analysis(menu, "HAC", logs, analyzer -> analyzer.analyzeHAC(m_traceView, false));
		analysis(menu, "Bus", logs, analyzer -> analyzer.analyzeBus(m_traceView, bHPOnly, false));
		menu.addSeparator();
		item(menu, "Support dump summary...", () -> {
			File dir = choose(JFileChooser.DIRECTORIES_ONLY, false);
			if (dir != null)
			{
				summarizeSupportDump(dir);
			}
		});
		item(menu, "Support dump analysis...", () -> {
			File dir = choose(JFileChooser.DIRECTORIES_ONLY, false);
			if (dir != null)
			{
				analyzeSupportDump(dir);
			}
		});
		// Runs after all items are registered, so their initial enabled state matches the still
		// empty view.
		updateAnalyzeMenu();

		menu = bar.add(new JMenu("Configuration"));
		item(menu, "XPL tracing...", () -> {
			try
			{
				// The constructor throws IOException when the trace daemon cannot be reached,
				// which leads to the error dialog below. close runs only after the modal dialog
				// has returned.
				XPLConfigurator configurator = new XPLConfigurator(true);
				showDialog("XPL tracing", createXPLPanel(configurator));
				configurator.close();
			}
			catch (IOException e)
			{
				s_log.error(e, "cannot reach the trace daemon");
				JOptionPane.showMessageDialog(m_frame, "No trace daemon on localhost:5053: " + e.getMessage(), "XPL tracing", JOptionPane.ERROR_MESSAGE);
			}
		});
		item(menu, "Log configuration...", () -> {
			LogConfigurator configurator = new LogConfigurator();
			configurator.setPort(m_prefs.getInt("port", TraceGUI.DEFAULT_PORT));
			// Reads the application logging setup before the dialog is built, so the table starts
			// filled.
			configurator.loadAllApps(null, this);
			showDialog("Log configuration", createLogPanel(configurator));
		});
		item(menu, "Source code locations...", () -> {
			SourceLocationTable locations = new SourceLocationTable();
			locations.loadSourceCodeLocations();
			// The method reference is what Save runs, writing the edited rows back.
			showDialog("Source code locations", createRowsPanel(locations, locations::writeSourceCodeLocations));
		});
		item(menu, "Sanitation rules...", () -> {
			// The chosen file may not exist yet; the panel then starts empty and Save creates it.
			File file = choose(JFileChooser.FILES_ONLY, false);
			if (file != null)
			{
				showDialog("Sanitation rules " + file, createSanitationPanel(file));
			}
		});

		menu = bar.add(new JMenu("Help"));
		item(menu, "Check for updates...", this::checkForUpdates);
		return bar;
	}

	private static JMenuItem item(JMenu menu, String strText, Runnable action)
	{
		JMenuItem item = menu.add(new JMenuItem(strText));
		// Adapts a plain Runnable to an ActionListener; the item is returned so that analysis can
		// register it with its predicate.
		item.addActionListener(event -> action.run());
		return item;
	}

	private static JButton button(String strText, Runnable action)
	{
		JButton button = new JButton(strText);
		button.addActionListener(event -> action.run());
		return button;
	}

	/**
	 * The files or the folder chosen, null when cancelled.
	 */
	@SuppressWarnings("unchecked")
	private <T> T choose(int iMode, boolean bMultiple)
	{
		// Created lazily and reused, so the chooser starts in the last folder used; the mode and
		// multiple selection are set again on every call.
		if (m_chooser == null)
		{
			m_chooser = new JFileChooser();
		}
		m_chooser.setFileSelectionMode(iMode);
		m_chooser.setMultiSelectionEnabled(bMultiple);
		if (m_chooser.showOpenDialog(m_frame) != JFileChooser.APPROVE_OPTION)
		{
			return null;
		}
		// Unchecked: a caller that asks for multiple selection must expect File[], otherwise File,
		// or the cast fails at the caller.
		return (T) (bMultiple ? m_chooser.getSelectedFiles() : m_chooser.getSelectedFile());
	}

	private void showDialog(String strTitle, JComponent content)
	{
		// Modal, so setVisible blocks until the user closes the dialog; dispose then frees it, and
		// callers such as the XPL item rely on this blocking.
		JDialog dialog = new JDialog(m_frame, strTitle, true);
		dialog.getContentPane().add(content);
		dialog.pack();
		dialog.setLocationRelativeTo(m_frame);
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Runs the load when no other is running, else after the others; a load ends in refreshTable.
	 */
	private void load(Runnable load)
	{
		// Added at the tail, so jobs run in the order they were requested.
		m_loads.add(load);
		// Before run has built the view, the job is only stored.
		if (!m_bLoading && m_traceView != null)
		{
			nextLoad();
		}
	}

	private void nextLoad()
	{
		// A job may call refreshTable synchronously (chooseTimeZone does), which enters nextLoad
		// again, so several queued jobs can run within one call.
		Runnable load = m_loads.poll();
		m_bLoading = load != null;
		if (load != null)
		{
			load.run();
		}
	}

	public void openFiles(final File[] files, final boolean bAppend, final boolean bThreadDump, final boolean bInitSort)
	{
		if (files != null)
		{
			load(() -> {
				// Clearing happens inside the queued job, so it waits until earlier reads are
				// finished instead of emptying the view under them.
				if (!bAppend)
				{
					clear();
				}
				m_traceView.readInFiles(files, !bInitSort, null, bThreadDump);
			});
		}
	}

	/**
	 * A folder with its subfolders, or a zip file.
	 */
	void openFolder(final File folder, final boolean bThreadDump)
	{
		if (folder != null)
		{
			// For a zip the same path is passed as the zip file; a plain folder passes null.
			final String strZipFile = TraceView.isZipFile(folder.getName()) ? folder.getPath() : null;
			load(() -> m_traceView.readInFolder(folder.getPath(), strZipFile, m_strFileFilter, null, null, false, true, bThreadDump));
		}
	}

	/**
	 * Forgets the lines and the files they came from.
	 */
	private void clear()
	{
		// The list of loaded files is emptied too; chooseTimeZone decides by its emptiness whether
		// to call refreshTable itself.
		m_traceView.clear();
		m_traceView.getLoadedFiles().clear();
		showTable();
	}

	public JFrame getMainFrame()
	{
		return m_frame;
	}

	public void updateAnalyzeMenu()
	{
		for (Map.Entry<JMenuItem, Predicate<TraceView>> item : m_analyzeItems.entrySet())
		{
			// Each predicate is tested against the current view on every table change, so items
			// follow what has been loaded.
			item.getKey().setEnabled(item.getValue().test(m_traceView));
		}
	}

	/**
	 * Called by the TraceView when a load is done; keeps the lines in time order and starts the
	 * next one.
	 */
	public void refreshTable(boolean bInitSort)
	{
		// Sorted ascending after every job, so lines of files appended later are merged into time
		// order.
		m_traceView.sort(Filter.ASCENDING);
		showTable();
		// Started last, so the next job sees the sorted table; with an empty queue this ends the
		// loading state.
		nextLoad();
	}

	private void showTable()
	{
		m_traceTable.fireTableDataChanged();
		updateStatusBar();
		updateAnalyzeMenu();
	}

	public void updateStatusBar()
	{
		// The view fills each label: the total first, then the count for each log4j level taken by
		// its int value.
		m_traceView.updateTotalCount(m_counts[0]);
		for (int i = 0; i < LEVELS.length; i++)
		{
			m_traceView.updateCount(m_counts[i + 1], LEVELS[i].toInt());
		}
	}

	/**
	 * From the selected row: its level, category, application, process, thread and message, from
	 * its time on; else its message alone.
	 */
	private void addFilter(boolean bRow)
	{
		int iRow = m_table.getSelectedRow();
		// Without a selected row nothing happens.
		TraceLine line = iRow < 0 ? null : m_traceTable.getRow(iRow);
		if (line != null)
		{
			// For a message filter an empty TraceFilter is used, so the message is its only
			// condition.
			TraceFilter filter = bRow ? new TraceFilter(m_traceView, line, false) : new TraceFilter();
			if (!bRow)
			{
				filter.setMsg(line.getMessage());
			}
			addFilter(filter);
		}
	}

	private void addFilter(TraceFilter filter)
	{
		filter.setIsActive(true);
		m_traceView.addFilter(filter);
		// Filters are re-applied to the whole view before the table is redrawn.
		m_traceView.applyFilters();
		showTable();
	}

	/**
	 * Stores the zone chosen; the files are read again in a new log time zone.
	 */
	private void chooseTimeZone(final boolean bLog)
	{
		String strKey = bLog ? "logtimezone" : "displaytimezone";
		final String strTZ = (String) JOptionPane.showInputDialog(m_frame, "Time zone", bLog ? "Log time zone" : "Display time zone",
			JOptionPane.PLAIN_MESSAGE, null, TIMEZONES, m_prefs.get(strKey, TIMEZONES[0]));
		// Null when the dialog is cancelled; the stored zone is then left alone.
		if (strTZ == null)
		{
			return;
		}
		m_prefs.put(strKey, strTZ);
		if (bLog)
		{
			// A new log time zone changes how dates are read, so it is queued like a load. The
			// queue moves on only through refreshTable; with no loaded files this calls it here,
			// so m_bLoading does not stay true.
			load(() -> {
				m_traceView.setLogTZ(strTZ);
				if (m_traceView.getLoadedFiles().isEmpty())
				{
					refreshTable(false);
				}
			});
		}
		else
		{
			// The display zone changes only how dates are shown, so it applies at once without
			// reading the files again.
			m_traceView.setDisplayTZ(strTZ);
			showTable();
		}
	}

	private void setListening(boolean bListen)
	{
		if (bListen)
		{
			m_listener = new DynamicTracingRunnable(m_traceView, m_traceTable, this);
			// Each check starts a new named thread that runs the listener.
			new Thread(m_listener, "TraceGUI listener").start();
			m_message.setText("Listening on port " + m_prefs.getInt("port", TraceGUI.DEFAULT_PORT));
		}
		else if (m_listener != null)
		{
			m_listener.stop();
			m_listener = null;
			m_message.setText("Not listening");
		}
	}

	private void analysis(JMenu menu, final String strName, Predicate<TraceView> enabled, final Function<Analyzer, Report> analysis)
	{
		// The Callable built here creates a new Analyzer on the worker thread and returns the path
		// of the HTML file its Report wrote.
		m_analyzeItems.put(item(menu, strName, () -> analyze(strName, () -> analysis.apply(analyzer()).getHTML())), enabled);
	}

	private Analyzer analyzer()
	{
		// A new Analyzer per run, sharing the window's Sanitizer.
		Analyzer analyzer = new Analyzer();
		analyzer.setSanitizer(m_sanitizer);
		return analyzer;
	}

	void summarizeSupportDump(final File dir)
	{
		analyze("Support dump summary", () -> TraceGUI.summarizeCDFDump(analyzer(), dir.getPath(), null, false).getHTML());
	}

	void analyzeSupportDump(final File dir)
	{
		// This analysis returns the report path itself instead of a Report.
		analyze("Support dump analysis", () -> TraceGUI.analyzeCDFSupportDump(analyzer(), dir.getPath(), null, m_sanitizer, false));
	}

	/**
	 * Runs the analysis in the background; the status bar shows the report written, which the
	 * browser then opens.
	 */
	private void analyze(final String strName, final Callable<String> analysis)
	{
		// Set on the Swing thread before the worker starts; done later replaces it with the result
		// or the failure.
		m_message.setText(strName + " ...");
		new SwingWorker<String, Void>()
		{
			@Override
			protected String doInBackground() throws Exception
			{
				// Any exception thrown here is kept by SwingWorker and shows up in done through
				// get.
				return analysis.call();
			}

			@Override
			protected void done()
			{
				String strReport;
				try
				{
					// get wraps a failure of the analysis, so getCause below shows the analysis's
					// own exception.
					strReport = get();
				}
				catch (Exception e)
				{
					s_log.error(e, strName + " failed");
					m_message.setText(strName + " failed: " + e.getCause());
					return;
				}
				m_message.setText(strName + ": " + strReport);
				try
				{
					// Without BROWSE support the report path stays visible only in the status bar.
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
					{
						// The result is treated as a local file path and opened as a file URI.
						Desktop.getDesktop().browse(new File(strReport).toURI());
					}
				}
				catch (IOException e)
				{
					s_log.error(e, "failed to open browser to " + strReport);
				}
			}
		}.execute();
	}

	/**
	 * The applications of the trace daemon, the levels of the one chosen and Apply, which sends its
	 * configuration and shows what the daemon then reports.
	 */
	JComponent createXPLPanel(final XPLConfigurator configurator)
	{
		final JComboBox<String> apps = new JComboBox<String>(configurator.getXplConfigList().getStrings());
		final JTable table = new JTable();
		final JComboBox<String> level = new JComboBox<String>(new String[] {"Off", "Support", "Developer", "Max"});
		apps.addActionListener(event -> showXPLConfig(configurator, (String) apps.getSelectedItem(), table));
		// Selecting a row copies its level into the combo box, so the box shows the row's current
		// value.
		table.getSelectionModel().addListSelectionListener(event -> {
			if (table.getSelectedRow() >= 0)
			{
				level.setSelectedItem(table.getValueAt(table.getSelectedRow(), XPLConfigTable.ATTRIBUTE_COL));
			}
		});
		level.addItemListener(event -> {
			int iRow = table.getSelectedRow();
			// Only SELECTED events apply, which skips the DESELECTED event of the previous choice;
			// the new level goes to the component and category of the selected row through
			// XPLConfigItemListener.
			if (iRow >= 0 && event.getStateChange() == ItemEvent.SELECTED)
			{
				XPLConfigTable model = (XPLConfigTable) table.getModel();
				new XPLConfigItemListener(model.getXPLConfig(), (String) model.getValueAt(iRow, XPLConfigTable.COMPONENT_COL),
					(String) model.getValueAt(iRow, XPLConfigTable.CATEGORY_COL)).itemStateChanged(event);
				table.repaint();
			}
		});
		JButton apply = button("Apply", () -> {
			XPLConfig conf = ((XPLConfigTable) table.getModel()).getXPLConfig();
			// The configuration is written as "<app>.tcf" in the temporary directory and
			// activated, then re-read so that the table shows what the daemon reports.
			configurator.activateConfig(conf, System.getProperty("java.io.tmpdir") + File.separator + conf.getAppName() + ".tcf", true);
			showXPLConfig(configurator, conf.getAppName(), table);
		});
		// Fills the table for the application selected first, before any change event.
		showXPLConfig(configurator, (String) apps.getSelectedItem(), table);

		JPanel buttons = new JPanel();
		buttons.add(level);
		buttons.add(apply);
		return panel(apps, table, buttons);
	}

	private void showXPLConfig(XPLConfigurator configurator, String strApp, JTable table)
	{
		try
		{
			// When the configuration cannot be loaded, the table keeps its previous model.
			if (strApp != null && configurator.loadConfig(strApp))
			{
				XPLConfigTable model = new XPLConfigTable(configurator.getXPLConfig(strApp));
				table.setModel(model);
				model.setColumnWidth(table);
			}
		}
		catch (IOException e)
		{
			s_log.error(e, "cannot read the trace configuration of " + strApp);
			m_message.setText("Cannot read the trace configuration of " + strApp + ": " + e.getMessage());
		}
	}

	/**
	 * The log4j files of the platform home with their levels; the button switches the kind of
	 * logging chosen on or off in the selected file.
	 */
	JComponent createLogPanel(LogConfigurator configurator)
	{
		final JTable table = new JTable(new LogConfigTable(configurator));
		final JComboBox<String> type = new JComboBox<String>(new String[] {"Socket logging", "System logging"});
		final JComboBox<String> level = new JComboBox<String>(new String[] {"TRACE", "DEBUG", "INFO", "WARN", "ERROR"});
		final JToggleButton toggle = new JToggleButton("OFF");
		// The panel starts on system logging.
		type.setSelectedIndex(LogConfigurator.SYSTEM_LOGGING);
		level.setSelectedItem(configurator.getLogLevel());
		toggle.addItemListener(event -> table.repaint());
		// Binds the toggle to the selected row: the previous LogConfigItemListener is removed
		// first, so only one row is ever written, while the repaint listener stays.
		final Runnable bind = () -> {
			for (ItemListener listener : toggle.getItemListeners())
			{
				if (listener instanceof LogConfigItemListener)
				{
					toggle.removeItemListener(listener);
				}
			}
			int iRow = table.getSelectedRow();
			toggle.setEnabled(iRow >= 0);
			if (iRow >= 0)
			{
				LogConfig conf = ((LogConfigTable) table.getModel()).getRow(iRow);
				// For socket logging ON means socket logging is enabled in the file; for system
				// logging ON means the file's level equals the chosen one.
				boolean bOn = type.getSelectedIndex() == LogConfigurator.SOCKET_LOGGING ? conf.isSocketLoggingEnabled() : level.getSelectedItem().equals(conf.getLogLevel());
				// The state is set while no LogConfigItemListener is attached, so showing a row's
				// state writes nothing back to it.
				toggle.setSelected(bOn);
				toggle.setText(bOn ? "ON" : "OFF");
				toggle.addItemListener(new LogConfigItemListener(conf, type.getSelectedIndex(), (String) level.getSelectedItem()));
			}
		};
		table.getSelectionModel().addListSelectionListener(event -> bind.run());
		type.addActionListener(event -> bind.run());
		level.addActionListener(event -> bind.run());
		// With no selection yet, this leaves the toggle disabled.
		bind.run();

		JPanel buttons = new JPanel();
		buttons.add(type);
		buttons.add(level);
		buttons.add(toggle);
		return panel(null, table, buttons);
	}

	JComponent createSanitationPanel(final File file)
	{
		final SanitationConfigTable rules = new SanitationConfigTable(m_sanitizer);
		// A missing file gives an empty rule table.
		if (file.isFile())
		{
			rules.loadSanitationXML(file.getPath());
		}
		return createRowsPanel(rules, () -> {
			// Saving and then loading again makes the table show what the file now holds.
			rules.saveSanitationXML(file.getPath());
			rules.loadSanitationXML(file.getPath());
		});
	}

	/**
	 * The rows of a two-column table, edited in place; Save writes them.
	 */
	JComponent createRowsPanel(final TrcGuiConfigTable model, final Runnable save)
	{
		final JTable table = new JTable(model)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int iRow, int iColumn)
			{
				// Every cell is editable, whatever the model answers.
				return true;
			}
		};
		model.setColumnWidth(table);
		JPanel buttons = new JPanel();
		buttons.add(button("Add", () -> {
			TrcGuiRow row = new TrcGuiRow();
			// New rows start with empty strings in both columns for the user to fill in.
			row.setColumn(0, "");
			row.setColumn(1, "");
			model.addRow(row);
			model.fireTableDataChanged();
		}));
		buttons.add(button("Remove", () -> {
			if (table.getSelectedRow() >= 0)
			{
				model.removeRow(model.getRow(table.getSelectedRow()));
				model.fireTableDataChanged();
			}
		}));
		buttons.add(button("Save", () -> {
			// Commits the value still being typed; without this the last edit would be missing
			// from the save.
			if (table.isEditing())
			{
				table.getCellEditor().stopCellEditing();
			}
			save.run();
		}));
		return panel(null, table, buttons);
	}

	private static JPanel panel(JComponent top, JTable table, JComponent bottom)
	{
		JPanel panel = new JPanel(new BorderLayout());
		// The top component is optional; the XPL panel uses it for its application list.
		if (top != null)
		{
			panel.add(top, BorderLayout.NORTH);
		}
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		panel.add(bottom, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Asks the update site in the background; the dialog offers the update and its download.
	 */
	private void checkForUpdates()
	{
		// A second request while a check runs is ignored.
		if (m_bCheckingForUpdates)
		{
			return;
		}
		setCheckingForUpdates(true);
		final JDialog dialog = new JDialog(m_frame, "Check for updates");
		JTextPane text = new JTextPane();
		text.setContentType("text/html");
		text.setEditable(false);
		JScrollPane pane = new JScrollPane(text);
		final JButton ok = new JButton("OK");
		final JButton download = new JButton("Download");
		// Cancel disposes the dialog, which fires windowClosed below and stops the checker.
		final JButton cancel = button("Cancel", dialog::dispose);
		ok.setEnabled(false);
		download.setEnabled(false);
		final VersionChecker checker = new VersionChecker(ok, cancel, download, text, dialog, pane, this, false, false, false);
		// OK and Download share this listener: the first click installs, download only when it
		// came from Download, and renames OK to "Close"; a later click on OK just closes the
		// dialog.
		ActionListener install = event -> {
			if (ok.getText().equals("Close"))
			{
				dialog.dispose();
				return;
			}
			checker.setDownloadOnly(event.getSource() == download);
			ok.setText("Close");
			checker.installUpdate();
		};
		ok.addActionListener(install);
		download.addActionListener(install);
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent event)
			{
				checker.stop();
				setCheckingForUpdates(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(download);
		buttons.add(cancel);
		dialog.getContentPane().add(pane, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setSize(500, 350);
		dialog.setLocationRelativeTo(m_frame);
		// The dialog is not modal, so setVisible returns and the checker thread starts while it is
		// shown.
		dialog.setVisible(true);
		new Thread(checker, "Version Checker").start();
	}

	public void setCheckingForUpdates(boolean bCheckingForUpdates)
	{
		m_bCheckingForUpdates = bCheckingForUpdates;
	}

	/**
	 * The date a log grabber folder or zip carries in its name, e.g. "LogGrabber_2024-01-15_10-20-30"
	 * or "dps1_20240115.zip". Without one, the file's modification time, or now if it does not exist.
	 */
	public static Date getDateFromFileName(String strFileName)
	{
		return getDateFromName(new File(strFileName));
	}

	/**
	 * As getDateFromFileName, for a CMDB log grabber.
	 */
	public static Date getDateFromFileNameUCMDB(String strFileName)
	{
		return getDateFromName(new File(strFileName));
	}

	/**
	 * As getDateFromFileName, for a support dump.
	 */
	public static Date getDateFromCDFFileName(File file)
	{
		return getDateFromName(file);
	}

	private static Date getDateFromName(File file)
	{
		// Not lenient, so a match such as 2024-13-01 is rejected instead of rolling over into the
		// next year; the JVM's default time zone applies.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		df.setLenient(false);
		Matcher m = s_fileNameDate.matcher(file.getName());
		// After a failed parse, find continues behind that match. For
		// "LogGrabber_2024-01-15_10-20-30" the groups give "20240115102030"; in
		// "dps1_20240115.zip" no time follows, so "000000" makes it midnight.
		while (m.find())
		{
			try
			{
				String strTime = m.group(4) == null ? "000000" : m.group(4) + m.group(5) + m.group(6);
				return df.parse(m.group(1) + m.group(2) + m.group(3) + strTime);
			}
			catch (ParseException e)
			{
				// not a date, look further
			}
		}
		// Without any date in the name, the modification time, or the current time for a missing
		// file.
		return file.exists() ? new Date(file.lastModified()) : new Date();
	}

	/**
	 * Both '/' and '\\' become the separator of this system.
	 */
	public static String replaceFileSeparator(String strPath)
	{
		// Both directions are replaced, so mixed paths come out uniform; on each system one of the
		// two replacements changes nothing.
		return strPath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}
}

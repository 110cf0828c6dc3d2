package com.hp.opr.support.tracegui;

import com.hp.opr.support.util.PatchManager;
import com.hp.opr.support.util.SettingUtil;
import com.hp.opr.util.api.logger.Logger;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class TraceGUI {

	/**
	 * Fallback port used by getPort when its argument is not an integer and no "port" preference
	 * is stored under the TraceGUIApp package node.
	 */
	public static final int    DEFAULT_PORT       = 8475;
	public static final String LOG_ANALYZER       = "LGAnalyze.ps1";
	public static final String CDF_ANALYZER       = "CDFAnalyzer";
	public static final String OPR_CONTEXT        = "opr";
	/**
	 * Platform setting key under OPR_CONTEXT, written through setPlatformSetting by
	 * -setFlowLogMode and by FlowTraceMode elements in loadTraceConfigurationFile.
	 */
	public static final String FLOWTRACE          = "opr.mom.event.flowtrace.mode";
	/**
	 * Platform setting key under OPR_CONTEXT, written from DataDump elements; a disabling load
	 * writes "false" whatever the element holds.
	 */
	public static final String DATADUMP           = "opr.toposync.dumpData";
	private static Logger      s_log              = Logger.get(TraceGUI.class);
	/**
	 * File-name regex used with Matcher.find. The positive lookahead requires the name to start
	 * with one of the listed prefixes, and each negative lookahead then rejects one specific
	 * prefix or any name containing _boot or _shutdown. Every branch is anchored with ^, so only
	 * position 0 can match: "opr-backend.log" passes, while "opr-flowtrace-backend.log" and
	 * "bus_boot.log" fail. It is the log summary filter whenever the caller gives none.
	 */
	public static final String DEFAULT_FILTER     = "(?=(^(opr)|^(bus)|^(marble)|^(bsm_sdk)|^(downtime)|^(error)|^(oo_)|^(nanny)|^(hardening)|^(ucmdb-api)))(?!^opr-svcdiscserver)(?!^opr-flowtrace)(?!^opr-gateway-flowtrace)(?!^user_stats_log_filter)(?!.*_boot.*)(?!.*_shutdown.*)";
	/**
	 * Set in main from the EnableHPOptions system property. It gates the graph reports, the update
	 * options and their usage text. When true, it also disables -analyzeCurrentSystem.
	 */
	private static boolean     s_bHPOnly          = false;
	/**
	 * Root of the input being analyzed, either a folder or a zip path. getFiles, getSubdirs and
	 * createIndex test it with TraceView.isZipFile on every call to choose archive listing over
	 * directory listing. analyzeLogGrabber and analyzeUCMDBLogGrabber set it before reading and
	 * reset it to null in finally.
	 */
	private static String      s_logGrabberDir    = "";
	/**
	 * Server name and type recorded by the last summarizeLogGrabberOPRChecker run. They are joined
	 * into the index caption, with "<br>" turned into " / ".
	 */
	private static String      s_logGrabberServer = "";
	private static String      s_logGrabberServerType = "";

	/**
	 * The class holds only static members, so no instance is ever created.
	 */
	private TraceGUI()
	{
	}

	/**
	 * Selects how createIndex finds its inputs and which analysis executeReport runs. THREADDUMP,
	 * THREADDUMPLOG and BOOTSUMMARY iterate matching files; the other types iterate
	 * subdirectories. THREADDUMPLOG is handled inside createIndex and has no executeReport case.
	 */
	public static enum ReportType {
		 JVMGRAPH,
		 JVMSTATS,
		 LOGSUMMARY,
		 DBLOGSUMMARY,
		 BOOTSUMMARY,
		 THREADDUMP,
		 THREADDUMPLOG
	}

	/**
	 * Empty before the first analysis, and null after an analysis that resets it.
	 */
	public static String getLogGrabberDir()
	{
		return s_logGrabberDir;
	}

	/**
	 * Writes one HTML summary for a grabber folder, an opr-checker file or both, and returns it as
	 * a Report captioned "Summary". The output name comes from the folder when one is given, else
	 * from the checker file: folder "/data/lg 1" gives "lg_1_report.html" in the report directory.
	 * The analyzer argument is only handed on to LGAnalyzer.writeToFile.
	 */
	public static Report summarizeLogGrabberOPRChecker(final Analyzer analyzer, final String strFolderIn, final String strOPRCheck, String strZipFile, final boolean bOpen)
	{
		String strInFile = strFolderIn;
		if (strInFile == null)
		{
			// With no folder, the checker file names the report, which is how -summarizeOPRChecker
			// works.
			strInFile = strOPRCheck;
		}
		final String strOutFile = Analyzer.getReportDir() + replaceSpaces(new File(strInFile).getName() + "_report.html");
		boolean bOPRChecker = false;

		//Summarize
		LGAnalyzer lgAnalyzer = new LGAnalyzer(strFolderIn, strOPRCheck);
		// LGAnalyzer keeps the zip path statically, so it is set before analysis and cleared only
		// after the report is written. Another summary started in between would see this value.
		LGAnalyzer.setZipFile(strZipFile);
		if (strFolderIn != null)
		{
			// The folder scan is skipped when only a checker file was given.
			lgAnalyzer.analyzeLogGrabber();
		}

		//check opr-checker.xml
		if (lgAnalyzer.hasOprCheckerFileXML())
		{
			// A checker file that fails to analyze is printed to stderr. The summary is still
			// written, with bOPRChecker already true.
			bOPRChecker = true;
			try {
				lgAnalyzer.analyzeOPRCheckerFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Analyzer.Severity severity = lgAnalyzer.writeToFile(analyzer, strOutFile, bOPRChecker, bOpen);
		LGAnalyzer.setZipFile(null);

		// Recorded for the index caption that analyzeLogGrabber builds later.
		s_logGrabberServer = lgAnalyzer.getLgServer();
		s_logGrabberServerType = lgAnalyzer.getLgServerType();

		return new Report(strOutFile, severity, "Summary");
	}

	/**
	 * Runs CDFAnalyzer over the dump folder and writes its report to the report directory as
	 * "<folder name>_report.html", with spaces replaced by underscores.
	 */
	public static Report summarizeCDFDump(final Analyzer analyzer, final String strFolderIn, String strZipFile, final boolean bOpen)
	{
		final String strOutFile = Analyzer.getReportDir() + replaceSpaces(new File(strFolderIn).getName() + "_report.html");

		//Summarize
		CDFAnalyzer cdfAnalyzer = new CDFAnalyzer(strFolderIn);
		cdfAnalyzer.analyzeLogGrabber();

		Analyzer.Severity severity = cdfAnalyzer.writeToFile(analyzer, strOutFile, bOpen);
		return new Report(strOutFile, severity, "Summary");
	}

	/**
	 * Lists the entries of one folder, without recursion, whose names contain a match for
	 * strFilter. Matcher.find is used, so "jvm_statistics" matches anywhere in a name while
	 * "^slow" matches only at the start; a null filter keeps every entry. When s_logGrabberDir is
	 * a zip, the listing comes from TraceView.getZipFolderFiles over that archive. A missing or
	 * unreadable folder yields an empty list rather than null.
	 */
	private static List<File> getFiles(final String strFolderIn, final String strFilter)
	{
		File files[] = null;

		if (strFilter != null)
		{
			// Compiled once and shared by both branches below.
			final Pattern p = Pattern.compile(strFilter);

			if (TraceView.isZipFile(s_logGrabberDir))
			{
				// Only the keys of the returned map are used, filtered with the same pattern as on
				// disk.
				Map<File, Long> fileMap = TraceView.getZipFolderFiles(strFolderIn, s_logGrabberDir, false);
				List<File> list = new ArrayList<File>();
				for (File file : fileMap.keySet())
				{
					Matcher m = p.matcher(file.getName());
					if (m.find())
					{
						list.add(file);
					}
				}
				return list;
			}
			else
			{
				files = new File(strFolderIn).listFiles(new FileFilter() {
					@Override
					public boolean accept(final File f) 
					{
						final Matcher m = p.matcher(f.getName());
						return m.find();
					}
				});
			}
		}
		else
		{
			if (TraceView.isZipFile(s_logGrabberDir))
			{
				Map<File, Long> filesMap = TraceView.getZipFolderFiles(strFolderIn, s_logGrabberDir, false);
				files = filesMap.keySet().toArray(new File[filesMap.size()]);
			}
			else
			{
				files = new File(strFolderIn).listFiles();
			}
		}

		// File.listFiles returns null when the path is not a readable directory.
		if (files == null)
		{
			return new ArrayList<File>();
		}

		return Arrays.asList(files);
	}

	/**
	 * Returns every directory below file at any depth, excluding file itself: direct children
	 * first, then each child's descendants in turn. For a root with children a and b, where a
	 * holds a1, the result is [a, b, a1]. For a zip input the listing is delegated to
	 * TraceView.getZipFolderFiles with its flag set to true.
	 */
	private static List<File> getSubdirs(final File file)
	{
		if (TraceView.isZipFile(s_logGrabberDir))
		{
			return new ArrayList<File>(TraceView.getZipFolderFiles(file.getAbsolutePath(), s_logGrabberDir, true).keySet());
		}

		File[] files = file.listFiles(new FileFilter()
		{
			public boolean accept(final File f)
			{
				return f.isDirectory();
			}
		});

		if (files == null)
		{
			return new ArrayList<File>();
		}

		// The list is copied into an ArrayList because the fixed-size Arrays.asList view would
		// throw UnsupportedOperationException on the addAll below.
		List<File> subdirs = Arrays.asList(files);
		subdirs = new ArrayList<File>(subdirs);

		List<File> deepSubdirs = new ArrayList<File>();
		for (File subdir : subdirs)
		{
			// Recursion stops at directories that have no subdirectories, because their filtered
			// listing is empty.
			deepSubdirs.addAll(getSubdirs(subdir));
		}

		subdirs.addAll(deepSubdirs);
		return subdirs;
	}

	/**
	 * Builds one sub-report per input found under strFolderIn and returns an index Report over all
	 * of them. The index severity starts at NORMAL and rises to the highest sub-report severity.
	 * Each report's HTML, and any graph file, is appended to the caller's files list so the caller
	 * can zip them later. An input that yields no trace lines produces no report.
	 */
	private static Report createIndex(Analyzer analyzer, final String strFolderIn,
									  final TraceFilter filter, final TraceFilter timeFilter, final String strFilter, final ReportType type,
	                                  final Sanitizer sanitizer, final String strCaption,
									  List<File> files)
	{
		Analyzer.Severity severity = Analyzer.Severity.NORMAL;
		StringBuffer strHTML = new StringBuffer(1024);

		List<File> dirs = null;
		String strZipFile = null;

		// Readers take the archive path as an extra argument; null means the inputs are plain
		// folders.
		if (TraceView.isZipFile(s_logGrabberDir))
		{
			strZipFile = s_logGrabberDir;
		}

		// File-based types iterate the matching files directly. The other types iterate every
		// subdirectory at any depth and leave strFilter to readInFolder.
		if (type == ReportType.THREADDUMP || type == ReportType.BOOTSUMMARY || type == ReportType.THREADDUMPLOG)
		{
			dirs = getFiles(strFolderIn, strFilter);
		}
		else
		{
			dirs = getSubdirs(new File(strFolderIn));
		}

		List<Report> reports = new ArrayList<Report>();
		for (File dir : dirs)
		{
			boolean bRecursive = true;

			// Each input gets a fresh view, so lines from different folders or files never mix in
			// one report.
			TraceView trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);

			String strName = dir.getName();
			// getSubdirs lists both log/odb and log/odb/odb. The inner folder is renamed odb.odb
			// so the two reports have different names, and the outer folder is read without
			// recursion.
			if (strName.equals("odb"))
			{
				if (dir.getParentFile().getName().equals("odb"))
				{
					strName = "odb.odb";
				}
				else
				{
					bRecursive = false;
				}
			}

			if (type == ReportType.THREADDUMP || type == ReportType.THREADDUMPLOG)
			{
				// Thread dump inputs are single files, read with the time filter only.
				trcView.readInFile(dir.getPath(), strZipFile,  timeFilter,true);
			}
			else
			{
				if (type == ReportType.BOOTSUMMARY)
				{
					// For boot files the whole folder is read with this file's name as the file
					// filter, so each boot or shutdown file becomes its own report.
					trcView.readInFolder(strFolderIn, strZipFile, dir.getName(), filter, timeFilter, false, bRecursive, false);
				}
				else
				{
					// Plain folders are read by absolute path; archive folders are read by their
					// path inside the zip.
					if (strZipFile == null)
					{
						trcView.readInFolder(dir.getAbsolutePath(), strZipFile, strFilter, filter, timeFilter, false, bRecursive, false);
					}
					else
					{
						trcView.readInFolder(dir.getPath(), strZipFile, strFilter, filter, timeFilter, false, bRecursive, false);
					}
				}
			}

			// Thread dumps keep their read order; other logs are sorted with sort(1) before
			// analysis.
			if (type != ReportType.THREADDUMP && type != ReportType.THREADDUMPLOG)
			{
				trcView.sort(1);
			}

			// An input whose reads produced nothing is skipped, so it adds no report and no file.
			if (trcView.getTraceLines().size() == 0) continue;
			// The filter is applied only after the view is full. keepAll is switched off before
			// applyFilters, as at the other filtering sites in this class.
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}

			//A thread dump log may contain several dumps, each with its own report
			if (type == ReportType.THREADDUMPLOG)
			{
				List<Report> reportsTD = analyzer.analyzeThreadDump(trcView, strName, true, false);
				for(Report report : reportsTD) {
					files.add(new File(report.getHTML()));
					strHTML.append("<iframe height='100%' width='100%' src='" + (new File(report.getHTML()).getName() + "'>"
																				+ "</iframe>"));
					// The index severity is the maximum, by enum ordinal, across all sub-reports.
					if (report.getSeverity().ordinal() > severity.ordinal()) severity = report.getSeverity();
					reports.add(report);
				}
			}
			else
			{
				Report report = executeReport(trcView, analyzer, strName, type);
				reports.add(report);
				files.add(new File(report.getHTML()));
				if (report.getGraphFilename() != null) files.add(new File(report.getGraphFilename()));
				strHTML.append("<iframe height='100%' width='100%' src='" + (new File(report.getHTML()).getName() + "'>"
																			+ "</iframe>"));
				if (report.getSeverity().ordinal() > severity.ordinal()) severity = report.getSeverity();
			}
		}

		// The reports are sorted in ascending enum order and then reversed, so the most severe
		// reports come first in the index.
		reports.sort(Comparator.comparing(Report::getSeverity));
		Collections.reverse(reports);
		// The index page is titled with the type's enum name; strCaption becomes the caption of
		// the returned Report.
		return new Report(analyzer.generateIndexHTML(type.toString(), null, reports, filter, null, false), severity, strCaption);
	}

	/**
	 * Maps a report type to its analysis over a view that has already been read, sorted and
	 * filtered; strName titles the report. DB log and boot summaries reuse analyzeRules, with a
	 * first name argument prefixed by "ConnectionPool_" or "BootShutdown_". THREADDUMPLOG and any
	 * unmatched type return null, so callers must route those types elsewhere.
	 */
	private static Report executeReport(TraceView trcView, Analyzer analyzer, String strName, ReportType type)
	{
		Report result = null;
		switch (type)
		{
			case JVMSTATS:
				// The two 5s sit in the heap and perm threshold positions, the same positions the
				// -analyzeJVMStats command path fills with fHeap and fPerm; perm figures are
				// excluded here.
				result = analyzer.analyzeJVMStats(trcView, strName, 5, 5, false, false, true);
				break;
			case JVMGRAPH:
				result = JVMGraph.analyzeJVMStats(trcView, strName, false);
				break;
			case LOGSUMMARY:
				result = analyzer.analyzeRules(trcView, strName, strName, true, false);
				break;
			case DBLOGSUMMARY:
				result = analyzer.analyzeRules(trcView, "ConnectionPool_" + strName, strName, true, false);
				break;
			case BOOTSUMMARY:
				result = analyzer.analyzeRules(trcView, "BootShutdown_" + strName, strName, true, false);
				break;
			case THREADDUMP:
				List<Report> reports = analyzer.analyzeThreadDump(trcView, strName, false, false);
				// Only the first report of the dump is kept. A THREADDUMPLOG file with several
				// dumps goes through createIndex, which keeps every report.
				result = reports.get(0);
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Returns the name of a directory under ITOM_Core_Platform whose name starts with a digit, or
	 * "" when there is none or the folder cannot be listed. listFiles guarantees no order, so with
	 * several such folders the choice is not fixed. An empty result leaves the caller's path with
	 * an empty component between two separators.
	 */
	private static String getIPDirectory(String strFolderIn)
	{
		File folder = new File(strFolderIn + File.separator + "ITOM_Core_Platform");
		File files[] = folder.listFiles();
		if (files != null)
		{
			for(final File file : files)
			{
				if (file.isDirectory() && Character.isDigit(file.getName().charAt(0)))
				{
					return file.getName();
				}
			}
		}
		return "";
	}

	/**
	 * Writes a support dump report: a system summary, a log summary over each cluster_info
	 * subfolder using logs.txt, and OS messages when any are found. The index is dated from the
	 * dump's file name; returns its path.
	 */
	public static String analyzeCDFSupportDump(final Analyzer analyzer, final String strFolderIn,
											 final TraceFilter filter, final Sanitizer sanitizer, final boolean bOpen)
	{
		TraceView trcView = new TraceView(null);
		List<Report> reports = new ArrayList<Report>();
		List<File> files = new ArrayList<File>();
		String strZipFile = null;

		trcView.setSanitizer(sanitizer);
		// Set before createIndex so that its listings see this root. This method does not reset it
		// afterwards.
		s_logGrabberDir = strFolderIn;
		if (filter != null)
		{
			// The caller's filter object is marked active and stays active after return.
			filter.setIsActive(true);
		}

		System.out.println("Reading in Support Dump from " + strFolderIn);

		//Summarize
		System.out.println("Summarizing System");
		// The system summary is added first, so it leads the index.
		Report report = summarizeCDFDump(analyzer, strFolderIn, null, false);
		reports.add(report);

		//Summarize logs
		System.out.println("Summarizing Log Files");
		// Every subdirectory of cluster_info is read for files matching logs.txt, giving one log
		// summary each.
		report = createIndex(analyzer, strFolderIn + File.separator + "ITOM_Core_Platform"
																		+ File.separator + "global"
																		+ File.separator + "kubernetes"
																		+ File.separator + "cluster_info",
							 				filter, null,
											"logs.txt", ReportType.LOGSUMMARY, sanitizer, "Log File Summary", files);
		reports.add(report);

		//OS files
		trcView = new TraceView(null);
		trcView.setSanitizer(sanitizer);
		System.out.println("Reading in messages");
		// OS messages are read from the digit-named folder chosen by getIPDirectory.
		trcView.readInFolder(strFolderIn + File.separator + "ITOM_Core_Platform"
				                + File.separator + getIPDirectory(strFolderIn) 
				                + File.separator + "os"
				                + File.separator + "var"
				                + File.separator + "log",
			strZipFile, "messages", filter, null,false, true, false);
		if (filter != null)
		{
			trcView.setKeepAll(false);
			trcView.addFilter(filter);
			trcView.applyFilters();
		}
		// The OS report is added only when some line survives the filter.
		if (trcView.getSize() > 0)
		{
			report = executeReport(trcView, analyzer, "OS Messages", ReportType.LOGSUMMARY);
			reports.add(report);
		}

		System.out.println("Finished Analyzing Support Dump");
		//Create html with iframe links to created HTML
		return analyzer.generateIndexHTML(null, TraceGUIApp.getDateFromCDFFileName(new File(strFolderIn)), reports, filter, "Support Dump", bOpen);
	}

	/**
	 * Collects live diagnostics on this host and analyzes the installation folder as if it were a
	 * log grabber. It takes a thread dump per listed service, runs opr-checker with -all, copies
	 * System.txt files, then runs analyzeLogGrabber over the home folder with DEFAULT_FILTER and
	 * the report opened. Returns the zip path when bZip is set, otherwise null.
	 */
	public static String analyzeCurrentSystem(final Sanitizer sanitizer, final TraceFilter timeFilter, final boolean bZip)
	{
		String services[] = new String[] {"marble_supervisor", 
										  "OPR", 
										  "businessImpact_service",
										  "bus",
									      "wde",
										  "OPR-SCRIPTING-HOST",
										  "mercuryAS"};
		// Script paths under the home folder; the extension switches to .bat on Windows.
		String strSupportDir = PatchManager.getTopazHome() + File.separator + "opr" + File.separator + "support" + File.separator;
		String strOprChecker =  PatchManager.getTopazHome() + File.separator + "log" + File.separator + "opr-checker.xml";
		String strExt= ".sh";
		File tdFile = new File(PatchManager.getTopazHome() + File.separator + "thread-dump");
		if (SystemUtils.IS_OS_WINDOWS)
		{
			strExt = ".bat";
		}
		String strOprCheckerBin = strSupportDir + "opr-checker" + strExt;
		String strOprSupportUtilsBin = strSupportDir + "opr-support-utils" + strExt;
		TraceFilter filter = new TraceFilter();
		filter.setVersion(1);
		filter.setCaption("GUI");

		// The start date is seven days before now, so the analysis covers roughly the past week.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((new Date()).getTime());
		cal.add(Calendar.DATE, -7);
		filter.setStartDate(cal.getTime().getTime());
		filter.setIsActive(true);

		// The dumps are written below this folder through the relative thread-dump path inside
		// each command.
		if (!tdFile.exists())
		{
			tdFile.mkdir();
		}

		List<String> cmds = new ArrayList<String>();

		//Thread Dumps
		for (String strService : services)
		{
			// The list is reused, so it is cleared for each service. Its last element is the
			// literal ">thread-dump<separator><service>.txt" argument passed to executeCMD.
			cmds.clear();
			cmds.add(strOprSupportUtilsBin);
			cmds.add("-gtd");
			cmds.add(strService);
			cmds.add(">thread-dump" + File.separator + strService + ".txt");
			PatchManager.executeCMD(PatchManager.getTopazHome(), cmds, true);
		}
		
		//OPR-Checker
		cmds.clear();
		cmds.add(strOprCheckerBin);
		cmds.add("-all");
		PatchManager.executeCMD(PatchManager.getTopazHome(), cmds, true);
		try 
		{
		    // Each file matching the glob System.txt* in the data directory's log folder is paired
		    // with the same name in the home log folder, which is where the later System.txt
		    // analysis reads. An IOException is logged and the analysis continues.
		    try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(PatchManager.getOvDataDir() + "log"), "System.txt*"))
		    {
		        for(Path path : stream) 
		        {
		        	PatchManager.copyFile(PatchManager.getTopazHome() + File.separator + "log" + File.separator + path.getFileName(), PatchManager.getOvDataDir() + "log" + File.separator + path.getFileName(), true);
		        }
		    }
		} catch (final IOException e) 
		{
			s_log.error(e, "failed to get system.txt");
		}
		
		// The home folder is analyzed with the checker file path and the DEFAULT_FILTER summary
		// filter, and the report is opened.
		return analyzeLogGrabber(PatchManager.getTopazHome(), strOprChecker, filter, timeFilter,
								 DEFAULT_FILTER, sanitizer,
								 bZip, true);
	}

	/**
	 * Analyzes a grabber folder or zip that holds a runtime\\log folder. It covers JVM statistics,
	 * thread dumps, slow, OS, API audit and DAL slow logs, then an error summary limited to FATAL,
	 * ERROR and WARN. Each section reads a fresh view, applies the filter and adds a report only
	 * when lines remain; the thread dump index is the exception and is always added. Returns the
	 * zip path when bOutZip is set, otherwise null, and also null when no runtime\\log folder is
	 * found.
	 */
	public static String analyzeUCMDBLogGrabber(String strFolderIn, final TraceFilter filter, final TraceFilter timeFilter,
										  final String strFileFilter, final Sanitizer sanitizer,
										  final boolean bOutZip, final boolean bOpen)
	{

		Analyzer analyzer = new Analyzer();
		TraceView trcView = new TraceView(null);
		List<Level> levels = new ArrayList<Level>();
		List<Report> reports = new ArrayList<Report>();
		List<File> files = new ArrayList<File>();
		String strZipFile = null;
		String strOutZip = null;
		String strLogPath = null;

		trcView.setSanitizer(sanitizer);

		// These levels are put on the filter only just before the error summary, so the earlier
		// reports see every level.
		levels.add(Level.FATAL);
		levels.add(Level.ERROR);
		levels.add(Level.WARN);

		if (filter != null)
		{
			filter.setIsActive(true);
		}

		analyzer.setSanitizer(sanitizer);

		System.out.println("filter: " + strFileFilter);
		if (sanitizer != null)
		{
			System.out.println("sanitizer file: " + sanitizer.getFilename());
		}
		System.out.println("Reading in UCMDB LogGrabber from " + strFolderIn + File.separator + "log");
		s_logGrabberDir = strFolderIn;

		// For a zip the search runs inside the archive; for a folder the absolute match is made
		// relative below.
		if (TraceView.isZipFile(s_logGrabberDir))
		{
			strZipFile = s_logGrabberDir;
			strLogPath = TraceView.findInZipFile("runtime\\log", strZipFile, false);
		}
		else
		{
			strLogPath = TraceView.findInFolder(s_logGrabberDir, "runtime\\log", false);
			if (strLogPath != null)
			{
				// The path becomes relative to the grabber root by dropping the absolute root and one
				// separator. Example: root "lg/" in "/tmp" and found "/tmp/lg/ucmdb/runtime/log" give
				// "ucmdb/runtime/log".
				strLogPath = strLogPath.substring(new File(s_logGrabberDir).getAbsolutePath().length() + 1, strLogPath.length());
			}
		}

		// Without the log folder nothing is read and no index is written.
		if (strLogPath == null)
		{
			System.out.println("Unable to find runtime\\log directory.  Invalid Loggrabber");	
			return null;		
		}

		try
		{
			//JVM statistics
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);

			System.out.println("Reading in ucmdb jvm logs");
			trcView.readInFolder(strFolderIn + File.separator + strLogPath, strZipFile, "jvm_statistics", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			if (trcView.getSize() > 0)
			{
				Report report = executeReport(trcView, analyzer, "UCMDB JVM Statistics", ReportType.JVMSTATS);
				reports.add(report);

				//JVM Graphs
				if (s_bHPOnly)
				{
					// Graph reports are built only when s_bHPOnly is set.
					report = executeReport(trcView, analyzer, "UCMDB JVM Statistics Graph", ReportType.JVMGRAPH);
					reports.add(report);
				}
			}
			else
			{
				System.out.println("Skipping UCMDB JVM as jvm_statistics.log is not found");
			}

			//Thread Dumps
			System.out.println("Analyzing Thread Dumps");
			// Only the .txt files in threadDumps are dump inputs, and each one yields a single
			// report through executeReport.
			Report report = createIndex(analyzer, strFolderIn + File.separator + strLogPath + File.separator + "threadDumps",
						  null, timeFilter, "\\.txt",
						  ReportType.THREADDUMP, sanitizer, "Thread Dumps", files);
			reports.add(report);

			//UCMDB slow.log
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			System.out.println("Reading in UCMDB slow logs");
			trcView.readInFolder(strFolderIn + File.separator + strLogPath, strZipFile, "^slow", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(0);
			if (trcView.getSize() > 0)
			{
				System.out.println("Analyzing UCMDB slow logs");
				// 5000 is the delay value passed to the analyzer, the same value used later for
				// the DAL slow log.
				report = analyzer.detectUCMDBDelay(trcView, 5000, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping UCMDB slow log analysis as slow.log is not found");
			}

			//UCMDB os_statistics.log
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			System.out.println("Reading in UCMDB OS logs");
			trcView.readInFolder(strFolderIn + File.separator + strLogPath, strZipFile, "^os_statistics", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(0);
			if (trcView.getSize() > 0)
			{
				System.out.println("Analyzing UCMDB OS logs");
				report = analyzer.analyzeOSStats(trcView, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping UCMDB OS log analysis as os_statistics.log is not found");
			}

			//UCMDB cmdb.api.audit.detailed.log
			System.out.println("Reading in UCMDB cmdb.api.audit.detailed logs");
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			trcView.readInFolder(strFolderIn + File.separator + strLogPath, strZipFile, "^cmdb.api.audit.detailed", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(0);
			if (trcView.getSize() > 0)
			{
				System.out.println("Analyzing UCMDB cmdb.api.audit.detailed logs");
				report = analyzer.analyzeUCMDBApi(trcView, s_bHPOnly, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping UCMDB API log analysis as mdb.api.audit.detailed.log is not found");
			}

			//UCMDB cmdb.dal.slow.log
			System.out.println("Reading in UCMDB dal.slow logs");
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			trcView.readInFolder(strFolderIn + File.separator + strLogPath, strZipFile, "^cmdb.dal.slow", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(0);
			if (trcView.getSize() > 0)
			{
				System.out.println("Analyzing UCMDB dal.slow logs");
				report = analyzer.detectUCMDBSQLDelay(trcView, 5000, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping UCMDB slow log analysis as ucmdb.dal.slow.log is not found");
			}

			// From here on, the caller's filter keeps only FATAL, ERROR and WARN, and this change
			// stays on the object after return.
			if (filter != null)
			{
				filter.setLevels(levels.toArray(new Level[levels.size()]));
			}

			// error Summary
			System.out.println("Summarizing Error Log Files");
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			trcView.readInFolder(strFolderIn + File.separator + strLogPath, strZipFile,  "^error", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(1);
			if (trcView.getSize() > 0)
			{
				report = executeReport(trcView, analyzer, "UCMDB error.log Summary", ReportType.LOGSUMMARY);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping UCMDB log summary as error.log is not found");
			}

			System.out.println("Finished Analyzing LogGrabber");
			// The index file joins the zip list. Its date comes from the grabber's name through
			// TraceGUIApp.getDateFromFileNameUCMDB.
			files.add(new File(analyzer.generateIndexHTML(null, TraceGUIApp.getDateFromFileNameUCMDB(strFolderIn),
									reports, filter, s_logGrabberServer + " - " + s_logGrabberServerType.replace("<br>", " / "), bOpen)));

			if (bOutZip)
			{
				// The zip is named trcgui_reports-<yyyy-MM-dd-HH-mm-ss>.zip in the report
				// directory. Two runs within the same second therefore write the same name, and
				// addFilesToZip overwrites it.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				String strDate = df.format(new Date());
				strOutZip = Analyzer.getReportDir() + "trcgui_reports-" + strDate + ".zip";
				System.out.println("zipping results into:  " + strOutZip);
				// Top-level reports, including each index page from createIndex, are added here;
				// sub-report files were already added by createIndex.
				for (Report zipReport : reports)
				{
					if (zipReport.getGraphFilename() != null) files.add(new File(zipReport.getGraphFilename()));
					files.add(new File(zipReport.getHTML()));
				}
				addFilesToZip(strOutZip, files);
			}
		}
		catch (Exception ex)
		{
			System.err.println("failed to analyze UCMDB " + s_logGrabberDir);
			ex.printStackTrace();
		}
		finally
		{
			// Reset even on failure, so later listings no longer treat paths as archive entries.
			s_logGrabberDir = null;
		}

		return strOutZip;
	}

	/**
	 * Runs the full set of analyses over a grabber folder or zip and writes an index of every
	 * report, opened when bOpen is set. The general summary comes first. It is followed by JVM
	 * statistics, thread dumps, pipeline dumps, script, bus, correlation, lock and flow trace
	 * analyses, the ucmdb logs, web and HAC analyses, System.txt, connection pool, log summary,
	 * boot logs and topology sync. Returns the zip path when bOutZip is set, otherwise null. An
	 * exception in any section skips the remaining sections and the index, and is printed to
	 * stderr.
	 */
	public static String analyzeLogGrabber(String strFolderIn, String strOPRCheck, final TraceFilter filter, final TraceFilter timeFilter,
										  final String strFileFilter, final Sanitizer sanitizer,
										  final boolean bOutZip, final boolean bOpen)
	{

		Analyzer analyzer = new Analyzer();
		TraceView trcView = new TraceView(null);
		List<Level> levels = new ArrayList<Level>();
		List<Report> reports = new ArrayList<Report>();
		List<File> files = new ArrayList<File>();
		String strZipFile = null;
		String strOutZip = null;

		trcView.setSanitizer(sanitizer);

		levels.add(Level.FATAL);
		levels.add(Level.ERROR);
		levels.add(Level.WARN);

		if (filter != null)
		{
			filter.setIsActive(true);
		}

		analyzer.setSanitizer(sanitizer);

		System.out.println("filter: " + strFileFilter);
		if (sanitizer != null)
		{
			System.out.println("sanitizer file: " + sanitizer.getFilename());
		}
		System.out.println("Reading in LogGrabber from " + strFolderIn + File.separator + "log");
		s_logGrabberDir = strFolderIn;

		if (TraceView.isZipFile(s_logGrabberDir))
		{
			strZipFile = s_logGrabberDir;
		}

		try
		{
			// general summary
			System.out.println("Analyzing General Summary");
			// This call also records the server name and type used in the index caption.
			reports.add(summarizeLogGrabberOPRChecker(analyzer, strFolderIn, strOPRCheck, strZipFile, false));

			//JVM statistics
			System.out.println("Analyzing JVM Statistics");
			// One JVM statistics report is built per subdirectory of log that holds matching
			// files.
			Report report = createIndex(analyzer, strFolderIn + File.separator + "log", 
						  filter, timeFilter, 
						  "jvm_statistics",
						  ReportType.JVMSTATS, sanitizer, "JVM Statistics", files);
			reports.add(report);

			//JVM Graphs
			if (s_bHPOnly)
			{
				System.out.println("Creating JVM Statistics Graph");
				report = createIndex(analyzer, strFolderIn + File.separator + "log", 
							  filter, timeFilter, 
							  "jvm_statistics",
							  ReportType.JVMGRAPH, sanitizer, "JVM Statistics Graph", files);
				reports.add(report);
			}

			//UCMDB Jvm statistics
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			System.out.println("Reading in ucmdb jvm logs");
			// The ucmdb runtime log is read directly rather than through createIndex, so it gives
			// at most one report.
			trcView.readInFolder(strFolderIn + File.separator + "ucmdb" + File.separator + "runtime" + File.separator + "log", strZipFile, "jvm_statistics", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			if (trcView.getSize() > 0)
			{
				report = executeReport(trcView, analyzer, "UCMDB JVM Statistics", ReportType.JVMSTATS);
				reports.add(report);

				//JVM Graphs
				if (s_bHPOnly)
				{
					report = executeReport(trcView, analyzer, "UCMDB JVM Statistics Graph", ReportType.JVMGRAPH);
					reports.add(report);
				}
			}
			else
			{
				System.out.println("Skipping UCMDB JVM as log\\ucmdb is not found");
			}

			//Thread Dumps
			System.out.println("Analyzing Thread Dumps");
			// Every file in thread-dump is a dump input, because the file filter is null.
			report = createIndex(analyzer, strFolderIn + File.separator + "thread-dump",
						  null, timeFilter, null,
						  ReportType.THREADDUMP, sanitizer, "Thread Dumps", files);
			reports.add(report);

			// The ucmdb thread dumps are indexed only when the ucmdb folder exists on disk; this
			// check does not look inside a zip.
			File file = new File(strFolderIn + File.separator + "ucmdb");
			if (file.exists())
			{
				//Thread Dumps
				System.out.println("Analyzing UCMDB Thread Dumps");
				report = createIndex(analyzer, strFolderIn + File.separator + "ucmdb"
																			+ File.separator + "runtime"
																			+ File.separator + "log"
																			+ File.separator + "threadDumps",
									null, timeFilter, "\\.txt",
									ReportType.THREADDUMP, sanitizer, "UCMDB Thread Dumps", files);
				reports.add(report);
			}

			//Thread Dump Log
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			boolean bCollectDumps = false;
			// The existence of threaddumps.log is checked on disk or inside the archive. Only then
			// is a THREADDUMPLOG index built, which can hold several dumps from one file.
			if (strZipFile == null)
			{
				file = new File(strFolderIn + File.separator + "log" + File.separator + "opr-backend" + File.separator + "threaddumps.log");
				bCollectDumps = file.exists();
			}
			else
			{
				bCollectDumps = (TraceView.findInZipFile("log" + File.separator + "opr-backend" + File.separator + "threaddumps.log", strZipFile, true) != null);
			}
			if (bCollectDumps)
			{
				report = createIndex(analyzer, strFolderIn + File.separator + "log" + File.separator + "opr-backend",
									filter, timeFilter, "^threaddumps",
									ReportType.THREADDUMPLOG, sanitizer, "Pipeline Thread Dumps", files);
				reports.add(report);
			}

			//Script Delay
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			System.out.println("Reading in opr-scripting-host logs");
			trcView.readInFolder(strFolderIn + File.separator + "log", strZipFile, "^opr-scripting-host\\.log", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(1);
			System.out.println("Analyzing Script Delay");
			// The script delay report is added even when no lines were read; 1000 is the delay
			// value passed to it.
			report = analyzer.detectScriptDelay(trcView, 1000, false);
			reports.add(report);

			//Bus Analysis
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			System.out.println("Reading in bus logs");
			trcView.readInFolder(strFolderIn + File.separator + "log" + File.separator + "bus", strZipFile, "^bus\\.log", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(0);
			// Bus analysis is skipped when no bus.log lines remain.
			if (trcView.getSize() > 0)
			{
				System.out.println("Analyzing Bus Logs");
				report = analyzer.analyzeBus(trcView, s_bHPOnly, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping bus analysis as no bus logs are found");
			}

			//Correlation Key Summary
			//Lock Delay
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			// In this section the filter is added before reading and is not applied afterwards.
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
			}
			System.out.println("Reading in opr-backend logs");
			trcView.readInFolder(strFolderIn + File.separator + "log", strZipFile, "^opr-backend", filter, timeFilter, false, true, false);
			trcView.sort(0);
			// Both the correlation report and the lock report depend on a nonzero getCount(10000);
			// when it is zero, both are skipped.
			if (trcView.getCount(10000) > 0)
			{
				System.out.println("Analyzing Event Key Correlation Pattern Delay");
				report = analyzer.analyzeCorrelationKeys(trcView, 100, false);
				reports.add(report);
				System.out.println("Analyzing Lock Delay");
				report = analyzer.detectLockDelay(trcView, 1000, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping Event Key Correlation Pattern and Lock analysis as no DEBUG is found in log\\opr-backend\\opr-backend");
			}

			//Event Delay
			//Event Flow Graph
			//Identical and Similar Events
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
			}
			System.out.println("Reading in opr-backend flowtrace logs");
			trcView.readInFolder(strFolderIn + File.separator + "log", strZipFile, "^opr-flowtrace-backend", filter, timeFilter, false, true, false);
			trcView.sort(0);
			System.out.println("Analyzing Event Delay");

			// EnumSet.range covers every step from EVENTRECEIVER to EVENTUPDATER in declaration
			// order, both ends included. PROCESSINGTASK is added on top, which the -detectEvtDelay
			// path does not do.
			EnumSet<Analyzer.FlowTraceStep> steps = EnumSet.range(Analyzer.FlowTraceStep.EVENTRECEIVER, Analyzer.FlowTraceStep.EVENTUPDATER);
			steps.add(Analyzer.FlowTraceStep.PROCESSINGTASK);
			if (trcView.getSize() > 0)
			{
				// 2000 is the message delay value, and NNMICORRELATOR is passed separately from
				// the step set.
				report = analyzer.detectMsgDelay(trcView, 2000, steps, Analyzer.FlowTraceStep.NNMICORRELATOR, false);
				reports.add(report);

				System.out.println("Creating Event Flow Graphs");
				if (s_bHPOnly)
				{
					// Both event graphs receive 60000 and differ only in the boolean flag,
					// matching their captions with and without updates.
					report = EventGraph.analyzeEventStats(trcView, "Event Flow", 60000, false, false);
					reports.add(report);
					report = EventGraph.analyzeEventStats(trcView, "Event Flow with Updates", 60000, true, false);
					reports.add(report);
				}
				System.out.println("Analyzing Identical Events");
				// The identical-event and similar-event detectors both receive 50.
				report = analyzer.detectIdenticalEvents(trcView, 50, false);
				reports.add(report);
				System.out.println("Analyzing Similar Events");
				report = analyzer.detectSimilarEvents(trcView, 50, false);
				reports.add(report);
				report = analyzer.analyzeCorrelationKeysFlowTrace(trcView, 100, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping Event Flow trace analysis as log\\opr-backend\\opr-flowtrace-backend is not found");
			}

			//UCMDB slow.log
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			System.out.println("Reading in UCMDB slow logs");
			// Each ucmdb section reads log/odb/odb first and falls back to ucmdb/runtime/log only
			// when the first read produced nothing, so the two layouts never mix in one report.
			trcView.readInFolder(strFolderIn + File.separator + "log" + File.separator + "odb" + File.separator + "odb", strZipFile, "^slow", filter, timeFilter, false, true, false);
			if (trcView.getSize() == 0)
			{
				trcView.readInFolder(strFolderIn + File.separator + "ucmdb" + File.separator + "runtime" + File.separator + "log", strZipFile, "^slow", filter, timeFilter, false, true, false);
			}
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(0);
			if (trcView.getSize() > 0)
			{
				System.out.println("Analyzing UCMDB slow logs");
				report = analyzer.detectUCMDBDelay(trcView, 5000, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping UCMDB slow log analysis as slow.log is not found");
			}

			//UCMDB os_statistics.log
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			System.out.println("Reading in UCMDB OS logs");
			trcView.readInFolder(strFolderIn + File.separator + "log" + File.separator + "odb" + File.separator + "odb", strZipFile, "^os_statistics", filter, timeFilter, false, true, false);
			if (trcView.getSize() == 0)
			{
				trcView.readInFolder(strFolderIn + File.separator + "ucmdb" + File.separator + "runtime" + File.separator + "log", strZipFile, "^os_statistics", filter, timeFilter, false, true, false);
			}
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(0);
			if (trcView.getSize() > 0)
			{
				System.out.println("Analyzing UCMDB OS logs");
				report = analyzer.analyzeOSStats(trcView, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping UCMDB OS log analysis as os_statistics.log is not found");
			}

			//UCMDB cmdb.dal.slow.log
			System.out.println("Reading in UCMDB dal.slow logs");
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			trcView.readInFolder(strFolderIn + File.separator + "log" + File.separator + "odb" + File.separator + "odb", strZipFile, "^cmdb.dal.slow", filter, timeFilter, false, true, false);
			if (trcView.getSize() == 0)
			{
				trcView.readInFolder(strFolderIn + File.separator + "ucmdb" + File.separator + "runtime" + File.separator + "log", strZipFile, "^cmdb.dal.slow", filter, timeFilter, false, true, false);
			}
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(0);
			if (trcView.getSize() > 0)
			{
				System.out.println("Analyzing UCMDB dal.slow logs");
				report = analyzer.detectUCMDBSQLDelay(trcView, 5000, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping UCMDB slow log analysis as ucmdb.dal.slow.log is not found");
			}

			//UCMDB cmdb.api.audit.detailed.log
			System.out.println("Reading in UCMDB cmdb.api.audit.detailed logs");
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			trcView.readInFolder(strFolderIn + File.separator + "log" + File.separator + "odb" + File.separator + "odb", strZipFile, "^cmdb.api.audit.detailed", filter, timeFilter, false, true, false);
			if (trcView.getSize() == 0)
			{
				trcView.readInFolder(strFolderIn + File.separator + "ucmdb" + File.separator + "runtime" + File.separator + "log", strZipFile, "^cmdb.api.audit.detailed", filter, timeFilter, false, true, false);
			}
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(0);
			if (trcView.getSize() > 0)
			{
				System.out.println("Analyzing UCMDB cmdb.api.audit.detailed logs");
				report = analyzer.analyzeUCMDBApi(trcView, s_bHPOnly, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping UCMDB API log analysis as mdb.api.audit.detailed.log is not found");
			}

			//JBoss Web Analysis
			System.out.println("Reading in JBoss user_stats_log_filter logs");
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.readInFolder(strFolderIn + File.separator + "log" + File.separator + "jboss", strZipFile, "^user_stats_log_filter", filter, timeFilter, false, true, false);
			trcView.sort(0);
			System.out.println("Analyzing JBoss user_stats_log_filter logs");
			// The web delay report is added even when no lines were read.
			report = analyzer.detectWebDelay(trcView, 5000, false);
			reports.add(report);

			//JBoss HAC/Nanny
			System.out.println("Reading in JBoss hac-locator logs and supervisor nanny_all logs");
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			// hac-locator and nanny_all lines go into one view and are sorted together, so
			// analyzeHAC sees both.
			trcView.readInFolder(strFolderIn + File.separator + "log" + File.separator + "jboss", strZipFile, "^hac-locator", filter, timeFilter, false, true, false);
			trcView.readInFolder(strFolderIn + File.separator + "log" + File.separator + "supervisor", strZipFile, "^nanny_all", filter, timeFilter, false, true, false);
			trcView.sort(0);
			System.out.println("Analyzing HAC and process logs");
			report = analyzer.analyzeHAC(trcView, false);
			reports.add(report);

			//System.txt summary
			System.out.println("Reading in System.txt files ");
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			// Only System.txt files lying directly in log are read, because recursion is off.
			trcView.readInFolder(strFolderIn + File.separator + "log", strZipFile, "^(System.txt)", filter, timeFilter, false, false, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(1);
			report = analyzer.analyzeRules(trcView, "SystemTXT", "System.txt Summary", true, false);
			reports.add(report);

			//connection pool log
			System.out.println("Reading in DB connection pool files");
			// The pattern matches connectionpool.log followed by anything, and one summary is
			// built per subdirectory of log.
			report = createIndex(analyzer, strFolderIn + File.separator + "log", 
								 filter, timeFilter,
			                     "connectionpool\\.log.*",
						  		 ReportType.DBLOGSUMMARY, sanitizer, "DB Connection Pool Summary", files);
			reports.add(report);

			// From here on, the caller's filter keeps only FATAL, ERROR and WARN. The log summary,
			// ucmdb error, boot and topology sync reports are therefore level-limited while the
			// earlier reports are not, and the change stays on the caller's object.
			if (filter != null)
			{
				filter.setLevels(levels.toArray(new Level[levels.size()]));
			}

			// log Summary
			String strFilter = DEFAULT_FILTER;
			// A file filter given by the caller replaces DEFAULT_FILTER, for the log summary only.
			if (strFileFilter != null)
			{
				strFilter = strFileFilter;
			}

			System.out.println("Summarizing Log Files");
			report = createIndex(analyzer, strFolderIn + File.separator + "log", 
						  filter, timeFilter,
						  strFilter,
						  ReportType.LOGSUMMARY, sanitizer, "Log File Summary", files);
			reports.add(report);

			// UCMDB error summary
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			trcView.readInFolder(strFolderIn + File.separator + "ucmdb" + File.separator + "runtime" + File.separator + "log", strZipFile, "^error", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			if (trcView.getSize() > 0)
			{
				report = executeReport(trcView, analyzer, "UCMDB Summary", ReportType.LOGSUMMARY);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping UCMDB log summary as log\\ucmdb is not found");
			}


			//Boot/Shutdown log
			System.out.println("Reading in Boot Log files");
			// BOOTSUMMARY iterates the files matching .*(boot\\.log|shutdown\\.log) and gives each
			// file its own report.
			report = createIndex(analyzer, strFolderIn + File.separator + "log", 
					 filter, timeFilter,
		                     ".*(boot\\.log|shutdown\\.log)",
					  	ReportType.BOOTSUMMARY, sanitizer, "Boot/Shutdown Log Summary", files);
			reports.add(report);

			//Topology Sync Delay
			//Topology Sync Log Analysis
			trcView = new TraceView(null);
			trcView.setSanitizer(sanitizer);
			System.out.println("Reading in topology sync logs");
			// Topology sync lines from two folders are read into one view and sorted together.
			trcView.readInFolder(strFolderIn + File.separator + "log" + File.separator + "wde", strZipFile, "opr-svcdiscserver", filter, timeFilter, false, true, false);
			trcView.readInFolder(strFolderIn + File.separator + "shared" + File.separator + "server" +  File.separator + "log", strZipFile, "^OvSvcDiscServer", filter, timeFilter, false, true, false);
			if (filter != null)
			{
				trcView.setKeepAll(false);
				trcView.addFilter(filter);
				trcView.applyFilters();
			}
			trcView.sort(1);
			if (trcView.getSize() > 0)
			{
				System.out.println("Analyzing SvcDisc");
				report = analyzer.analyzeSvcDisc(trcView, false);
				reports.add(report);
			}
			else
			{
				System.out.println("Skipping Topology Sync log analysis as no topology sync logs were found");
			}

			System.out.println("Finished Analyzing LogGrabber");
			// TraceGUIApp.getDateFromFileName dates the index from the grabber's name.
			files.add(new File(analyzer.generateIndexHTML(null, TraceGUIApp.getDateFromFileName(strFolderIn),
									reports, filter, s_logGrabberServer + " - " + s_logGrabberServerType.replace("<br>", " / "), bOpen)));

			if (bOutZip)
			{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				String strDate = df.format(new Date());
				strOutZip = Analyzer.getReportDir() + "trcgui_reports-" + strDate + ".zip";
				System.out.println("zipping results into:  " + strOutZip);
				for (Report zipReport : reports)
				{
					if (zipReport.getGraphFilename() != null) files.add(new File(zipReport.getGraphFilename()));
					files.add(new File(zipReport.getHTML()));
				}
				addFilesToZip(strOutZip, files);
			}
		}
		catch (Exception ex)
		{
			System.err.println("failed to analyze " + s_logGrabberDir);
			ex.printStackTrace();
		}
		finally
		{
			s_logGrabberDir = null;
		}

		return strOutZip;
	}

	/**
	 * Only spaces change: "lg 1_report.html" becomes "lg_1_report.html".
	 */
	public static String replaceSpaces(String strOriginal)
	{
		return strOriginal.replace(' ', '_');
	}

	/**
	 * Runs ovconfchg twice from the install bin folder, once to set the service discovery log
	 * level and once to set the log file size.
	 */
	public static void setSvcDiscLogging(String strLogLevel, String strLogSize)
	{
		String strArgs = "ovconfchg -ovrg server -ns om.svcdiscserver -set ";
		String strPath = XPLConfigurator.getInstallDir() + File.separator + "bin" + File.separator;

		if (SystemUtils.IS_OS_WINDOWS)
		{
			// On Windows, a set ProgramFiles(x86) variable selects the win64 subfolder of bin.
			if (System.getenv("ProgramFiles(x86)") != null)
			{
				strPath = strPath + "win64" + File.separator;
			}
		}

		// The size is given in megabytes and multiplied by 1,000,000, so "100" becomes 100000000.
		// A non-numeric size throws NumberFormatException before either command runs, and an int
		// can hold the product only up to 2147 MB.
		int iSize = Integer.parseInt(strLogSize) * 1000000;
		XPLConfigurator.executeCmd(strPath + strArgs + "LOG_LEVEL " +  strLogLevel, true);
		XPLConfigurator.executeCmd(strPath + strArgs + "LOG_FILE_SIZE " + iSize, true);
	}

	/**
	 * Parses every option into local flags first, then acts in a fixed order. -disableXPL, the
	 * Java XPL options, service discovery, flow mode and update checks each exit. -gui opens the
	 * window and returns. Then the filter is built and the grabber analyses, summaries, socket
	 * listener, configuration actions or file reports run. Most modes end with System.exit, so the
	 * first mode reached wins.
	 */
	public static void main(String... args)
	{
		int iPort = -1;
		ArrayList<Level> levels = new ArrayList<Level>();
		boolean bListen = false;
		boolean bIncludeFilename = false;
		String strFileIn = "";
		File[] files = null;
		String strFileOut = "";
		String strFolderIn = "";
		String strEnable = "";
		String strDisable = "";
		String strEnableDEBUG = "";
		String strDisableDEBUG = "";
		String strEnableSocket = "";
		String strDisableSocket = "";
		String strRegEx = "";
		String strName = "";
		String strStartTime = "";
		String strEndTime = "";
		String strFileFilter = null;
		String strLogLevel = "10";
		String strLogFileSize = "100";
		String strMode = "none";
		String strEnableArea = "";
		String strDisableArea = "";
		String strCollectArea = "";
		String strAreaSystem = "";
		String strOPRChecker = null;
		String strEventStats = "";
		Sanitizer sanitizer = null;

		boolean bGui = false;
		boolean bAnalyze = false;
		boolean bSummarize = false;
		boolean bAnalyzeThreadDump = false;
		boolean bOpenThreadDump = false;
		boolean bAnalyzeLogGrabber = false;
		boolean bAnalyzeUcmdbLogGrabber = false;
		boolean bAnalyzeCurrentSystem = false;
		boolean bZip = false;
		boolean bSummarizeLogGrabber = false;
		boolean bSummarizeOPRChecker = false;
		boolean bCheckForUpdates = false;
		boolean bUpdateIfNeeded = false;
		boolean bDownloadOnly = false;
		boolean bUseLatestVersion = false;
		boolean bEnableXPL = false;
		boolean bDisableXPL = false;
		boolean bEnableJavaXPL = false;
		boolean bDisableJavaXPL = false;
		boolean bFlowMode = false;
		boolean bSvcDisc = false;
		boolean bForce = false;
		boolean bSilent = false;
		boolean bEventStats = false;

		int iMsgDelay = -1;
		float fHeap = -1;
		float fPerm = -1;

		// Read before parsing because several options below are accepted only when it is true, and
		// -analyzeCurrentSystem only when it is false. A gated option that fails its gate matches
		// no branch and is ignored.
		s_bHPOnly = Boolean.parseBoolean(System.getProperty("EnableHPOptions", "false"));

		// An option that takes a value checks that one follows and calls usage when it is missing;
		// usage exits. Unknown arguments match no branch and are skipped.
		for(int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-help") || args[i].equals("-h") || args[i].equals("-?"))
			{
				usage();
			}
			else if (args[i].equals("-port"))
			{
				if (args.length <= i + 1) usage();
				// A non-numeric port falls back to the stored preference or to DEFAULT_PORT.
				iPort = getPort(args[++i]);
			}
			else if (args[i].equals("-file"))
			{
				if (args.length <= i + 1) usage();
				strFileIn = args[++i];

				// Non-option arguments that follow -file are taken as more files. With "-file
				// a.log b.log c.log -gui", the loop collects b.log and c.log, then appends a.log
				// and clears strFileIn, giving files [b.log, c.log, a.log]. With only one file,
				// files becomes an empty array and strFileIn is kept.
				if (i+1 < args.length)
				{
					List<File> fileList = new ArrayList<File>();
					while (args[i + 1].charAt(0) != '-')
					{
						fileList.add(new File(args[i + 1]));
						i++;
						if (i + 1 == args.length)
						{
							break;
						}

					}
					if (fileList.size() > 0)
					{
						fileList.add(new File(strFileIn));
						strFileIn = "";
					}

					files = fileList.toArray(new File[fileList.size()]);
				}
			}
			else if (args[i].equals("-silent"))
			{
				bSilent = true;
			}
			else if (args[i].equals("-threadDumpFile"))
			{
				if (args.length <= i + 1) usage();
				strFileIn = args[++i];
				bOpenThreadDump = true;
			}
			else if (args[i].equals("-threadDumpFolder"))
			{
				if (args.length <= i + 1) usage();
				strFolderIn = args[++i];
				bOpenThreadDump = true;
			}
			else if (args[i].equals("-analyzeLogGrabber"))
			{
				if (args.length <= i + 1) usage();
				strFolderIn = args[++i];
				bAnalyzeLogGrabber = true;
			}
			else if (args[i].equals("-analyzeUcmdbLogGrabber"))
			{
				if (args.length <= i + 1) usage();
				strFolderIn = args[++i];
				bAnalyzeUcmdbLogGrabber = true;
			}
			else if (args[i].equals("-analyzeCurrentSystem") && !s_bHPOnly)
			{
				bAnalyzeCurrentSystem = true;
			}
			else if (args[i].equals("-zip"))
			{
				bZip = true;
			}
			else if (args[i].equals("-summarizeLogGrabber"))
			{
				if (args.length <= i + 1) usage();
				strFolderIn = args[++i];
				// The checker file is optional: the next argument is used only when it does not
				// start with '-'.
				if (args.length > i + 1 && !args[i + 1].startsWith("-"))
				{
					strOPRChecker = args[++i];
				}
				bSummarizeLogGrabber = true;
			}
			else if (args[i].equals("-summarizeOPRChecker"))
			{
				if (args.length <= i + 1) usage();
				strOPRChecker = args[++i];
				bSummarizeOPRChecker = true;
			}
			else if (args[i].equals("-sanitize"))
			{
				if (args.length <= i + 1) usage();
				// The sanitizer is filled from the given XML through SanitationConfigTable before
				// any file is read.
				sanitizer = new Sanitizer();
				SanitationConfigTable saniTableModel = new SanitationConfigTable(sanitizer);
				saniTableModel.loadSanitationXML(args[++i]);

			}
			else if (args[i].equals("-folder"))
			{
				if (args.length <= i + 1) usage();
				strFolderIn = args[++i];
			}
			else if (args[i].equals("-enableXPL"))
			{
				bEnableXPL = true;
				if (args.length <= i + 1) usage();
				strFileIn = args[++i];
			}
			else if (args[i].equals("-enableJavaXPL"))
			{
				bEnableJavaXPL = true;
				if (args.length <= i + 1) usage();
				strFileIn = args[++i];
			}
			else if (args[i].equals("-out"))
			{
				if (args.length <= i + 1) usage();
				strFileOut = args[++i];
			}
			else if (args[i].equals("-enable"))
			{
				if (args.length <= i + 1) usage();
				strEnable = args[++i];
			}
			else if (args[i].equals("-disable"))
			{
				if (args.length <= i + 1) usage();
				strDisable = args[++i];
			}
			else if (args[i].equals("-enableLogging"))
			{
				if (args.length <= i + 1) usage();
				strEnableDEBUG = args[++i];
			}
			else if (args[i].equals("-disableLogging"))
			{
				if (args.length <= i + 1) usage();
				strDisableDEBUG = args[++i];
			}
			else if (args[i].equals("-enableAreaLogging"))
			{
				// Area options need a system, GWS or DPS, plus an area name. The file loaded later
				// is the lower-cased area followed by the system and ".xml", so "EventFlow" with
				// GWS gives "eventflowGWS.xml" from the bundled data folder.
				if (args.length < i + 3) usage();
				strAreaSystem = args[++i];
				if (strAreaSystem.equals("GWS") || strAreaSystem.equals("DPS")) {
					strEnableArea = args[i + 1];
				}
				else
				{
					usage();
				}
			}
			else if (args[i].equals("-disableAreaLogging"))
			{
				if (args.length < i + 3) usage();
				strAreaSystem = args[++i];
				if (strAreaSystem.equals("GWS") || strAreaSystem.equals("DPS")) {
					strDisableArea = args[i + 1];
				}
				else
				{
					usage();
				}
			}
			else if (args[i].equals("-collectAreaLogging"))
			{
				if (args.length < i + 3) usage();
				strAreaSystem = args[++i];
				if (strAreaSystem.equals("GWS") || strAreaSystem.equals("DPS")) {
					strCollectArea = args[i + 1];
				}
				else
				{
					usage();
				}
			}
			else if (args[i].equals("-enableSocket"))
			{
				if (args.length <= i + 1) usage();
				strEnableSocket = args[++i];
			}
			else if (args[i].equals("-disableSocket"))
			{
				if (args.length <= i + 1) usage();
				strDisableSocket = args[++i];
			}
			else if (args[i].equals("-match"))
			{
				if (args.length <= i + 1) usage();
				strRegEx = args[++i];
			}
			else if (args[i].equals("-category"))
			{
				if (args.length <= i + 1) usage();
				strName = args[++i];
			}
			else if (args[i].equals("-startTime"))
			{
				if (args.length <= i + 1) usage();
				strStartTime = args[++i];
			}
			else if (args[i].equals("-endTime"))
			{
				if (args.length <= i + 1) usage();
				strEndTime = args[++i];
			}
			else if (args[i].equals("-detectEvtDelay"))
			{
				if (args.length <= i + 1) usage();
				iMsgDelay = Integer.parseInt(args[++i]);
			}
			else if (args[i].equals("-analyzeJVMStats"))
			{
				System.out.println("analyzeJVMStats");
				if (args.length <= i + 1) usage();
				// A heap value is required. The next argument is taken as the perm value only if
				// it parses as a float, so "-analyzeJVMStats 10 -silent" keeps fPerm at -1 and
				// leaves -silent to be parsed as an option.
				fHeap = Float.parseFloat(args[++i]);
				if (i+ 1 < args.length)
				{
					try
					{
						fPerm = Float.parseFloat(args[i + 1]);
						i++;
					}
					catch (NumberFormatException nfe)
					{
						fPerm = (float) -1.0;
					}
				}
			}
			else if (args[i].equals("-analyzeThreadDump"))
			{
				bAnalyzeThreadDump = true;
			}
			else if (args[i].equals("-fileFilter"))
			{
				if (args.length <= i + 1) usage();
				strFileFilter = args[i + 1];
				System.out.println("got " + strFileFilter);
			}
			else if (args[i].equals("-setSvcDisc"))
			{
				if (args.length <= i + 2) usage();
				bSvcDisc = true;
				strLogLevel = args[i + 1];
				strLogFileSize = args[i + 2];
			}
			else if (args[i].equals("-setFlowLogMode"))
			{
				if (args.length <= i + 1) usage();
				bFlowMode = true;
				strMode = args[i + 1];
			}
			else if (args[i].equals("-analyzeEventStats"))
			{
				// -analyzeEventStats takes effect only when no input file or folder is given.
				if (args.length <= i + 1) usage();
				strEventStats = args[++i];
				bEventStats = true;
			}
			else if (args[i].equals("-includeFilename"))
			{
				// Applies to the command-line view used for file reading and listening, not to the
				// grabber analyses, which build their own views.
				bIncludeFilename = true;
			}
			else if (args[i].equals("-gui"))
			{
				bGui = true;
			}
			else if (args[i].equals("-listen"))
			{
				bListen = true;
			}
			else if (args[i].equals("-fatal"))
			{
				levels.add(Level.FATAL);
			}
			else if (args[i].equals("-error"))
			{
				levels.add(Level.ERROR);
			}
			else if (args[i].equals("-debug"))
			{
				levels.add(Level.DEBUG);
			}
			else if (args[i].equals("-trace"))
			{
				levels.add(Level.TRACE);
			}
			else if (args[i].equals("-info"))
			{
				levels.add(Level.INFO);
			}
			else if (args[i].equals("-warning"))
			{
				levels.add(Level.WARN);
			}
			else if (args[i].equals("-analyze"))
			{
				bAnalyze = true;
			}
			else if (args[i].equals("-summarize") || args[i].equals("-summary"))
			{
				bSummarize = true;
			}
			else if (args[i].equals("-checkForUpdate") && s_bHPOnly)
			{
				bCheckForUpdates = true;
			}
			else if (args[i].equals("-update") && s_bHPOnly)
			{
				bUpdateIfNeeded = true;
			}
			else if (args[i].equals("-downloadOnly") && s_bHPOnly)
			{
				bDownloadOnly = true;
			}
			else if (args[i].equals("-useLatestVersion") && s_bHPOnly)
			{
				bUseLatestVersion = true;
			}
			else if (args[i].equals("-force") && s_bHPOnly)
			{
				bForce = true;
			}
			else if (args[i].equals("-disableXPL"))
			{
				bDisableXPL = true;
			}
			else if (args[i].equals("-disableJavaXPL"))
			{
				bDisableJavaXPL = true;
			}
			else if (args[i].equals("-version") || args[i].equals("-v"))
			{
				// Prints the installed version through PatchManager and exits at once, so any
				// options after it are never parsed.
				String strComponentName = System.getProperty("ComponentName", "oprtracegui");
				PatchManager patchManager = new PatchManager(strComponentName);
				System.out.println(patchManager.getVersion());
				System.exit(0);
			}
		}

		// -enableXPL turns tracing off, loads the given file and continues with the remaining
		// modes; -disableXPL exits after turning tracing off.
		if (bEnableXPL)
		{
			XPLConfigurator.executeTrcCfg(" -off", false);
			XPLConfigurator.executeTrcCfg(" -cf " + strFileIn, false);
		}
		else if (bDisableXPL)
		{
			XPLConfigurator.executeTrcCfg(" -off ", false);
			System.exit(0);
		}

		if (bEnableJavaXPL)
		{
			// The trace server is started before the configuration is applied.
			XPLConfigurator.startTraceServer();
			System.out.println("If the \"HP Software Shared Trace Service\" was not previously running, please restart the application that is to be traced");
			XPLConfigurator.executeTrcCfg(" -off", true);
			XPLConfigurator.executeTrcCfg(" -cf " + strFileIn, true);
			System.exit(0);
		}
		else if (bDisableJavaXPL)
		{
			XPLConfigurator.executeTrcCfg(" -off ", true);
			System.exit(0);
		}

		if (bSvcDisc)
		{
			setSvcDiscLogging(strLogLevel, strLogFileSize);
			System.out.println("The Service Discovery process (WDE) will need to be restarted inorder for changes to take effect.");
			System.exit(0);
		}

		if (bFlowMode)
		{
			// A false result means SettingUtil could not be loaded on this host.
			if (!setPlatformSetting(OPR_CONTEXT, FLOWTRACE, strMode))
			{
				System.out.println("This option is only available on the BSM server");
			}
			System.exit(0);
		}

		// -force treats an update as needed. When both -downloadOnly and -update are given,
		// -downloadOnly takes precedence, and in every case the process exits afterwards.
		if (bCheckForUpdates || bUpdateIfNeeded || bDownloadOnly)
		{
			String strComponentName = System.getProperty("ComponentName", "oprtracegui");
			PatchManager patchManager = new PatchManager(strComponentName);
			patchManager.setSendToSystemOut(true);
			patchManager.setUseLatestVersion(bUseLatestVersion);
			try
			{
				boolean bUpdate = patchManager.updateNeeded();
				if (bForce) bUpdate = true;

				if (bUpdate)
				{
					System.out.println("Update Needed!");
				}
				else
				{
					System.out.println("No Update Needed!");
				}
				System.out.println("Current Version:   " + patchManager.getVersion());
				System.out.println("Available Version: " + patchManager.getAvailableVersion());
				if (bUpdate)
				{
					System.out.println("ReadMe: ");
					System.out.println(patchManager.getReadMe());
				}

				if (bUpdate && bDownloadOnly)
				{
					if (patchManager.update(true))
					{
						System.out.println("Update successfully downloaded!");
					}
				}
				else if (bUpdate && bUpdateIfNeeded)
				{
					System.out.println("Updating ...");
					patchManager.setSendToSystemOut(true);
					if (patchManager.update(false))
					{
						System.out.println("Update successful!");
					}
					else
					{
						System.out.println("Update failed!  Please check opr-support-utils.log for details.");
					}
				}
			}
			catch(final IOException ex)
			{
				System.out.println(ex.getMessage());
			}
			System.exit(0);
		}
		// The window opens with the file or folder given, and the file takes precedence. Extra
		// -file arguments are opened into it before the Swing runnable is queued, and main returns
		// without exiting.
		if (bGui)
		{
			TraceGUIApp gui = null;
			if (!strFileIn.isEmpty())
			{
				gui = new TraceGUIApp(strFileIn, false, null, bOpenThreadDump);
			}
			else if (!strFolderIn.isEmpty())
			{
				gui = new TraceGUIApp(strFolderIn, true, strFileFilter, bOpenThreadDump);
			}
			else
			{
				gui = new TraceGUIApp();
			}

			if (files != null && files.length > 0)
			{
				gui.openFiles(files, false, false, true);
			}

			SwingUtilities.invokeLater(gui);
			return;
		}

		TraceView trcView = new TraceView(null);

		trcView.setSanitizer(sanitizer);
		Level[] l = new Level[levels.size()];
		levels.toArray(l);

		TraceFilter filter = new TraceFilter();
		// When all five criteria are given, one versioned filter captioned "Command Prompt"
		// carries them all; otherwise each criterion that is present activates the same filter on
		// its own. Timestamps use yyyy-MM-dd HH:mm:ss,SSS with an English locale, and a parse
		// failure is logged before the process exits with status 1.
		if (!levels.isEmpty() && !strRegEx.isEmpty() && !strName.isEmpty() && !strStartTime.isEmpty() && !strEndTime.isEmpty())
		{
			try
			{
				filter.setVersion(1);
				filter.setCaption("Command Prompt");
				filter.setLevels(l);
				filter.setMsg(strRegEx);
				filter.setTextRegEx(true);
				filter.setMatchName(strName);
				filter.setStartDate((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.ENGLISH).parse(strStartTime)).getTime());
				filter.setEndDate((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.ENGLISH).parse(strEndTime)).getTime());
				filter.setIsActive(true);
				trcView.addFilter(filter);
			}
			catch (ParseException e)
			{
				s_log.error(e, "failed to parse " + strStartTime + " or " + strEndTime);
				System.exit(1);
			}
			trcView.setKeepAll(false);
		}
		else
		{
			if (!strName.isEmpty())
			{
				filter.setMatchName(strName);
				filter.setIsActive(true);
				trcView.setKeepAll(false);
			}

			if (!levels.isEmpty())
			{
				filter.setLevels(levels.toArray(new Level[levels.size()]));
				filter.setIsActive(true);
				trcView.setKeepAll(false);
			}

			if (!strRegEx.isEmpty())
			{
				filter.setMsg(strRegEx);
				filter.setTextRegEx(true);
				filter.setIsActive(true);
				trcView.setKeepAll(false);
			}

			if (!strStartTime.isEmpty())
			{
				try
				{
					filter.setStartDate((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.ENGLISH).parse(strStartTime)).getTime());
					filter.setIsActive(true);
				}
				catch (ParseException e)
				{
					s_log.error(e, "failed to parse " + strStartTime);
					System.exit(1);
				}
				trcView.setKeepAll(false);
			}

			if (!strEndTime.isEmpty())
			{
				try
				{
					filter.setEndDate((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.ENGLISH).parse(strEndTime)).getTime());
					filter.setIsActive(true);
				}
				catch (ParseException e)
				{
					s_log.error(e, "failed to parse " + strEndTime);
					System.exit(1);
				}
				trcView.setKeepAll(false);
			}

			if (filter.isActive())
			{
				trcView.addFilter(filter);
			}
		}

		if (bIncludeFilename)
		{
			trcView.setbIncludeFilename(true);
		}

		if (bAnalyzeLogGrabber)
		{
			// With no criteria given, the grabber analysis keeps only the seven days before the
			// date parsed from the folder name.
			if (!filter.isActive())
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(TraceGUIApp.getDateFromFileName(strFolderIn).getTime());
				cal.add(Calendar.DATE, -7);
				filter.setStartDate(cal.getTime().getTime());
				filter.setIsActive(true);
			}
			// Reports open automatically unless -silent was given.
			analyzeLogGrabber(strFolderIn, strOPRChecker, filter, null, strFileFilter, sanitizer, bZip, !bSilent);
			System.exit(0);
		}

		if (bAnalyzeUcmdbLogGrabber)
		{
			if (!filter.isActive())
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(TraceGUIApp.getDateFromFileNameUCMDB(strFolderIn).getTime());
				cal.add(Calendar.DATE, -7);
				filter.setStartDate(cal.getTime().getTime());
				filter.setIsActive(true);
			}
			analyzeUCMDBLogGrabber(strFolderIn, filter, null, strFileFilter, sanitizer, bZip, !bSilent);
			System.exit(0);
		}

		if (bAnalyzeCurrentSystem)
		{
			analyzeCurrentSystem(sanitizer, null, bZip);
			System.exit(0);
		}

		if (bSummarizeLogGrabber)
		{
			// -summarizeLogGrabber takes an optional checker file. -summarizeOPRChecker passes a
			// null folder, so the checker file alone names and fills the report.
			summarizeLogGrabberOPRChecker(null, strFolderIn, strOPRChecker, null, true);
			System.exit(0);
		}
		if (bSummarizeOPRChecker)
		{
			summarizeLogGrabberOPRChecker(null, null, strOPRChecker, null, true);
			System.exit(0);
		}


		if (bListen)
		{
			ServerSocket serverSocket = null;
			TraceLogger trcAppender = null;

			// The appender wraps the same command-line view and receives the -out file when one
			// was given.
			trcAppender = new TraceLogger(trcView, null, null) ;

			if (strFileOut.length() > 0)
			{
				trcAppender.setOutFile(strFileOut);
			}

			// Without -port, the stored preference or DEFAULT_PORT is used.
			if (iPort == -1) iPort = getPort("");

			try
			{
				serverSocket = new ServerSocket(iPort);
			}
			catch (IOException ex)
			{
				s_log.error(ex, "failed to create socket on port " + iPort);
				System.exit(1);
			}

			try
			{
				// Registered on the root logger, so every event that readLoggingEvents replays
				// reaches the view through log4j.
				org.apache.log4j.Logger.getRootLogger().addAppender(trcAppender);

				// The accept loop runs until the process ends. Each client is served on its own
				// thread named after the port, so several senders can connect at once. An accept
				// failure is logged and the process exits with status 1.
				while (true)
				{
					Socket socket = null;
					try
					{
						socket = serverSocket.accept();
					}
					catch (final IOException ex)
					{
						s_log.error(ex, "failed to accept socket on port " + iPort);
						System.exit(1);
					}

					final Socket client = socket;
					new Thread(() -> readLoggingEvents(client), "TraceGUI-" + iPort).start();
				}
			}
			finally
			{
				// Reached only if an unchecked exception escapes the loop.
				try
				{
					serverSocket.close();
				}
				catch (IOException ex)
				{
					s_log.error(ex, "failed to close socket on port " + iPort);
				}
			}
		}

		// With no input file, folder or file list, the options choose a report or configuration
		// action; otherwise the inputs are read and reported in the else branch.
		if (strFileIn.length() <= 0 && strFolderIn.length() <= 0 &&
				(files == null || files.length <= 0))
		{
			//Reports
			if (bEventStats)
			{
				Analyzer analyzer = new Analyzer();
				String out = analyzer.analyzeEventStatistics(strEventStats, !bSilent);
				System.out.println("Report was written to " + out);
			}
			else if (!strEnable.isEmpty())
			{
				// -enable and -disable edit socket logging in the given properties file, using
				// 2000 and 10 in the same positions where loadTraceConfigurationFile passes its
				// default file size and backup count.
				if (iPort == -1) iPort = getPort("");
				org.apache.log4j.Logger.getRootLogger().addAppender(new TraceLogger(trcView, null, null));
				LogConfig logConfig = new LogConfig(strEnable, strEnable, iPort, 2000, 10);
				logConfig.enableSocketLogging();
				System.exit(0);
			}
			else if (!strDisable.isEmpty())
			{
				if (iPort == -1) iPort = getPort("");
				org.apache.log4j.Logger.getRootLogger().addAppender(new TraceLogger(trcView, null, null));
				LogConfig logConfig = new LogConfig(strDisable, strDisable, iPort, 2000, 10);
				logConfig.disableSocketLogging();
				System.exit(0);
			}
			else if (!strEnableDEBUG.isEmpty())
			{
				// The four XML options share loadTraceConfigurationFile, reading from disk and
				// varying only the enable and socket flags. The summary text is printed when the
				// file loads.
				String strComments = loadTraceConfigurationFile(strEnableDEBUG, true, null, false, false);
				if (strComments != null)
				{
					System.out.println(strComments);
				}

				System.exit(0);
			}
			else if (!strDisableDEBUG.isEmpty())
			{
				String strComments = loadTraceConfigurationFile(strDisableDEBUG, false, null, false, false);
				if (strComments != null)
				{
					System.out.println(strComments);
				}

				System.exit(0);
			}
			else if (!strEnableSocket.isEmpty())
			{
				String strComments = loadTraceConfigurationFile(strEnableSocket, true, null, true, false);
				if (strComments != null)
				{
					System.out.println(strComments);
				}

				System.exit(0);
			}
			else if (!strDisableSocket.isEmpty())
			{
				String strComments = loadTraceConfigurationFile(strDisableSocket, false, null, true, false);
				if (strComments != null)
				{
					System.out.println(strComments);
				}
				System.exit(0);
			}
			else if (!strAreaSystem.isEmpty())
			{
				// Area files come from bundled resources: enable and disable load them as trace
				// configuration, and collect builds a zip from them.
				String strComments = null;
				if (!strEnableArea.isEmpty()) {
					strComments = loadTraceConfigurationFile(strEnableArea.toLowerCase() + strAreaSystem + ".xml", true, null, false, true);
				}
				else if (!strDisableArea.isEmpty())
				{
					strComments = loadTraceConfigurationFile(strDisableArea.toLowerCase() + strAreaSystem + ".xml", false, null, false, true);
				}
				else if (!strCollectArea.isEmpty())
				{
					strComments = collectTraceFiles(strCollectArea.toLowerCase() + strAreaSystem + ".xml", true);
				}
				if (strComments != null)
				{
					System.out.println(strComments);
				}
				System.exit(0);
			}
			else
			{
				//No arguments were given.  Open GUI.
				TraceGUIApp gui = new TraceGUIApp();
				// Nothing was selected, so the GUI opens on the Swing event thread.
				SwingUtilities.invokeLater(gui);
				return;
			}
		}
		else
		{
			// The filter judges whole records, so it is applied after reading.
			trcView.clearFilter();
			trcView.setKeepAll(true);
			if (strFileIn.length() > 0)
			{
				// A single -file or -threadDumpFile path is read on its own; a -file list goes
				// through the files array instead.
				File[] filesIn = new File[1];
				filesIn[0] = new File(strFileIn);
				trcView.readInFiles(filesIn, false, null, bOpenThreadDump);
			}
			else if (files != null && files.length > 0)
			{
				trcView.readInFiles(files, false, null, bOpenThreadDump);
			}
			else if (TraceView.isZipFile(strFolderIn))
			{
				// A zip is read like a folder, all of its entries.
				trcView.readInFolder(strFolderIn, strFolderIn, strFileFilter, filter, null, false, true, bOpenThreadDump);
			}
			else
			{
				trcView.readInFolder(strFolderIn, strFileFilter, filter, false, null, true, bOpenThreadDump);
			}
			trcView.addFilter(filter);
			trcView.applyFilters();
			trcView.sort(0);

			// Only the first selected output runs, checked in this order: -analyze, -summary,
			// -detectEvtDelay, -analyzeJVMStats, -analyzeThreadDump, -out, then standard output.
			if (bAnalyze)
			{
				Analyzer analyzer = new Analyzer();
				Report report = analyzer.analyzeRules(trcView, false, !bSilent);
				System.out.println("Report was written to " + report.getHTML());
			}
			else if (bSummarize)
			{
				Analyzer analyzer = new Analyzer();
				Report report = analyzer.analyzeRules(trcView, true, !bSilent);
				System.out.println("Report was written to " + report.getHTML());
			}
			else if (iMsgDelay > 0)
			{
				Analyzer analyzer = new Analyzer();
				// This path uses the step range only, without PROCESSINGTASK.
				EnumSet<Analyzer.FlowTraceStep> steps = EnumSet.range(Analyzer.FlowTraceStep.EVENTRECEIVER, Analyzer.FlowTraceStep.EVENTUPDATER);
				Report report = analyzer.detectMsgDelay(trcView, iMsgDelay, steps, Analyzer.FlowTraceStep.NNMICORRELATOR, !bSilent);
				System.out.println("Report was written to " + report.getHTML());
			}
			else if (fHeap > 0 || fPerm > 0)
			{
				Analyzer analyzer = new Analyzer();
				// Perm figures are included only when a positive perm value was given.
				boolean bIncludePerm = false;
				if (fPerm > 0)
				{
					bIncludePerm = true;
				}
				Report report = analyzer.analyzeJVMStats(trcView, "cmd", fHeap, fPerm, !bSilent, bIncludePerm, true);
				System.out.println("Report was written to " + report.getHTML());
			}
			else if (bAnalyzeThreadDump)
			{
				Analyzer analyzer = new Analyzer();
				List<Report> reports = analyzer.analyzeThreadDump(trcView, "cmd", false, !bSilent);
				Report report = reports.get(0);
				System.out.println("Report was written to " + report.getHTML());
			}
			else if (strFileOut.length() > 0)
			{
				trcView.dumpToFile(strFileOut, trcView.isFiltered());
			}
			else
			{
				trcView.dumpToSystemOut(trcView.isFiltered());
			}
			System.exit(0);
		}


	}

	/**
	 * Reads serialized log4j LoggingEvent objects from one client until it disconnects and replays
	 * each event through the local logger of the same name. An event reaches that logger's
	 * appenders only when its level is at least the logger's effective level, so local log4j
	 * levels decide what arrives in the trace view.
	 */
	private static void readLoggingEvents(final Socket socket)
	{
		// Names of the only classes that resolveClass lets the stream load; the event and its
		// fields are built from these types.
		final List<String> eventClasses = Arrays.asList(LoggingEvent.class.getName(),
														LocationInfo.class.getName(),
														ThrowableInformation.class.getName(),
														String.class.getName(),
														String[].class.getName(),
														Hashtable.class.getName(),
														Level.class.getName(), org.apache.log4j.Priority.class.getName(), Number.class.getName(),
														Integer.class.getName(), Long.class.getName(), Boolean.class.getName());
		// try-with-resources closes both the stream and the socket on every exit path.
		try (Socket s = socket;
			 ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(s.getInputStream()))
			 {
				 @Override
				 protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException
				 {
					 // Any other class name raises InvalidClassException, which the IOException
					 // catch logs before the connection closes.
					 if (!eventClasses.contains(desc.getName()))
					 {
						 throw new InvalidClassException(desc.getName(), "unexpected class in logging event stream");
					 }
					 return super.resolveClass(desc);
				 }
			 })
		{
			LoggerRepository repository = LogManager.getLoggerRepository();
			while (true)
			{
				LoggingEvent event = (LoggingEvent) ois.readObject();
				org.apache.log4j.Logger remoteLogger = repository.getLogger(event.getLoggerName());
				if (event.getLevel().isGreaterOrEqual(remoteLogger.getEffectiveLevel()))
				{
					remoteLogger.callAppenders(event);
				}
			}
		}
		catch (final EOFException ex)
		{
			//client closed the connection
		}
		catch (final IOException | ClassNotFoundException | ClassCastException ex)
		{
			s_log.error(ex, "failed to read logging events from " + socket.getRemoteSocketAddress());
		}
	}

	/**
	 * Prints the option help and always exits with status 0, which is also how a missing option
	 * value ends main.
	 */
	static void usage()
	{
		System.out.println("Usage: opr-tracegui <options>");
		System.out.println("");
		System.out.println("       -version : displays the current version");
		System.out.println("       -gui : gui will be opened with the trace specified by -file or -folder");
		System.out.println("       -listen : Listen for trace");
		System.out.println("       -port <port> : port on which traces will be received");
		System.out.println("");
		System.out.println("Input Options: ");
		System.out.println("       -file <filename> : name of the file to read in");
		System.out.println("       -fileFilter <regex> : Only log files that match this java regular expression will be included.");
		System.out.println("       -folder <foldername> : name of the folder to be read in and combined");
		System.out.println("       -includeFilename   : includes the filename at the end of each message");
		System.out.println("       -out <filename> : name of the file to capture output");
		System.out.println("       -threadDumpFile <filename> : name of the thread dump file to read in");
		System.out.println("       -threadDumpFolder <foldername> : name of the thread dump folder to be read in and combined");
		System.out.println("");
		System.out.println("Configuration Options: ");
		System.out.println("       -enable <log properties filename> : socket logging will be enabled in this file");
		System.out.println("       -disable <log properties filename> : socket logging will be disabled in this file");
		System.out.println("       -enableLogging <xml trace configuration file> :  logging will be enabled according to the configuration in the given file");
		System.out.println("       -disableLogging <xml trace configuration file> :  logging will be disabled according to the configuration in the given file");
		System.out.println("       -enableSocket <xml trace configuration file> :  Dynamic logging will be enabled according to the configuration in the given file");
		System.out.println("       -disableSocket <xml trace configuration file> :  Dynamic logging will be disabled according to the configuration in the given file");
		System.out.println("       -enableXPL <tcf filename> : XPL tracing will be enabled according to this file");
		System.out.println("       -disableXPL : all XPL tracing will be disabled");
		System.out.println("       -enableJavaXPL <tcf filename> : Java XPL tracing will be enabled according to this file");
		System.out.println("       -disableJavaXPL : all Java XPL tracing will be disabled");
		System.out.println("       -enableAreaLogging <DPS | GWS> <Product Area> : Enables logging for a product area");
		System.out.println("       -disableAreaLogging <DPS | GWS> <Product Area> : Disable logging for a product area");
		System.out.println("       -collectAreaLogging <DPS | GWS> <Product Area> : Collects all logs associated with the specified product area into a zip file");
		System.out.println("        Available Product Areas: ");
		System.out.println("                                 CIResolution ");
		System.out.println("                                 EventFlow");
		System.out.println("                                 EventSync");
		System.out.println("                                 GUI");
		System.out.println("                                 TopoSync");
		System.out.println("       -setSvcDisc <log level 1-10> <log size in MB>: sets the service discovery log level and log file size");
		System.out.println("       -setFlowLogMode <mode>: sets the event flow logging mode.  <mode> can be either none, file, mem, or both");
		System.out.println("");
		System.out.println("Filtering Options: ");
		System.out.println("       -match <regular expression>: messages matching the regular expression will be kept");
		System.out.println("       -startTime yyyy-MM-dd HH:mm:ss,SSS : messages with a time stamp later than this will be kept");
		System.out.println("       -endTime yyyy-MM-dd HH:mm:ss,SSS : messages with a time stamp earlier than this will be kept");
		System.out.println("       -category <category name>: messages with this category will be kept");
		System.out.println("       -debug   : debug messages will be kept");
		System.out.println("       -error   : error messages will be kept");
		System.out.println("       -fatal   : critical messages will be kept");
		System.out.println("       -info    : info messages will be kept");
		System.out.println("       -trace   : trace messages will be kept");
		System.out.println("       -warning : warning messages will be kept");
		System.out.println("       -sanitize <xml config file> : logfiles and reports will be sanitized accordingly");
		System.out.println("");
		System.out.println("Reporting Options: ");
		System.out.println("       -analyze : a report will be generated containing an analysis of the trace");
		System.out.println("       -analyzeEventStats <EventStatisticsUtil File> : a report will be generating analyzing the output of the event statistics output");
		System.out.println("       -analyzeLogGrabber <LogGrabber Folder>: a report will ");
		System.out.println("        be generated containing an analysis of all of the log files.");
		System.out.println("       -analyzeUcmdbLogGrabber <Ucmdb LogGrabber Folder>: a report will ");
		System.out.println("        be generated containing an analysis of all of the log files.");
		// The help text follows the same s_bHPOnly gates as option parsing.
		if (!s_bHPOnly)
		{
			System.out.println("       -analyzeCurrentSystem [-zip] : a report will be generated containing an analysis ");
			System.out.println("        of the all of the log files of the current system");
		}
		System.out.println("       -analyzeJVMStats <max % heap free> <max % perm free>: a report will be generated");
		System.out.println("        containing a summary of the messages with a % of memory free less than the  specified");
		System.out.println("        memory threshold");
		System.out.println("       -analyzeThreadDump : a report will be generated containing a list of possible");
		System.out.println("        deadlocks as well as a summary of waiting and blocked threads");
		System.out.println("       -detectEvtDelay <delay in ms>: a report will be generated containing a summary of the");
		System.out.println("        flowtrace messages that contain a delay of greater than the specified delay");
		System.out.println("       -silent : The generated report will not be automatically opened in a web browser");
		System.out.println("       -summary : a report will be generated containing a summary of the trace levels");
		System.out.println("       -summarizeLogGrabber <LogGrabber Folder> [<OPRChecker File>] [-zip]: a report will be ");
		System.out.println("        generated containing a summary of the loggrabber.  For additional information, it is");
		System.out.println("        possible to include an OPRChecker file with the loggrabber");
		System.out.println("       -summarizeOPRChecker <OPRChecker File>: a report will be generated containing a");
		System.out.println("        summary of the OPRChecker file");
		if (s_bHPOnly)
		{
			System.out.println("");
			System.out.println("Update Options: ");
			System.out.println("       -checkForUpdate : checks for a newer version");
			System.out.println("       -downloadOnly : downloads the a new version if an update is available");
			System.out.println("       -force : the latest available update is always used");
			System.out.println("       -update : updates the current trace gui to a newer version if available");
			System.out.println("       -useLatestVersion : the latest product version is used when checking for updates");
		}
		System.exit(0);
	}

	/**
	 * Expands a wildcard file name by listing the directory part, or java.io.tmpdir when there is
	 * none, with a WildcardFileFilter on the name part; "/var/log/opr-*.log" returns each matching
	 * file. If nothing matches but the name exists as written, that file is returned alone.
	 * Otherwise the result is empty, or null when the directory cannot be listed.
	 */
	static File[] getFiles(final String strFileName)
	{
		File dir = new File(getDirectory(strFileName));
		FileFilter fileFilter = new WildcardFileFilter(getFile(strFileName));
		File[] files = dir.listFiles(fileFilter);

		if (files == null || files.length == 0)
		{
			File file = new File(strFileName);
			if (file.exists())
			{
				return new File[]{file};
			}
		}
		return files;
	}

	/**
	 * Overwrites strZipFile and stores entries flat, by file name only. A repeated name is retried
	 * as "<parent>_<name>", so "report.html" in folder "out" becomes "out_report.html", then as
	 * "out_2_report.html" and so on. A missing file is logged and leaves an empty entry, because
	 * the entry is opened before the file.
	 */
	public static void addFilesToZip(final String strZipFile, final List<File> files)
	{
		try {
			try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(strZipFile))) {

				zos.setLevel(Deflater.DEFAULT_COMPRESSION);

				for (final File file : files)
				{
					String strEntry = file.getName();
					// The loop retries until putNextEntry accepts a name, and each ZipException
					// moves to the next renamed form.
					for (int i = 1; ; i++)
					{
						try
						{
							zos.putNextEntry(new ZipEntry(strEntry));
							break;
						}
						catch (ZipException ex)
						{
							strEntry = file.getParentFile().getName() + "_" + (i > 1 ? i + "_" : "") + file.getName();
						}
					}
					
					try (FileInputStream fis = new FileInputStream(file.getAbsolutePath()))
					{
						byte[] buffer = new byte[4092];
						int byteCount = 0;
						while ((byteCount = fis.read(buffer)) != -1)
						{
							zos.write(buffer, 0, byteCount);
						}
					} catch (final FileNotFoundException ex) {
						s_log.warn(ex, "Could not find " + file.getAbsolutePath() + " to add to "
										+ strZipFile);
					}
					zos.closeEntry();
				}
				zos.flush();
			}
		} catch (final IOException ex)
		{
			// An IOException stops the whole zip and is logged, so the files after it are not
			// added.
			s_log.error(ex, "failed to zip " + strZipFile);
		}
	}

	/**
	 * "9000" returns 9000. "" or "abc" returns the "port" preference of the TraceGUIApp package
	 * node, or 8475 when none is stored.
	 */
	static int getPort(final String strPort)
	{
		int iPort = -1;
		try
		{
			iPort = Integer.parseInt(strPort);
		}
		catch (NumberFormatException ex)
		{
			Preferences prefs = Preferences.userNodeForPackage(TraceGUIApp.class);
			iPort = prefs.getInt("port", DEFAULT_PORT);
		}
		return iPort;
	}

	/**
	 * A bare name such as "trace.log" has no parent, so java.io.tmpdir is returned;
	 * "/var/log/a.log" gives "/var/log".
	 */
	static String getDirectory(final String strFileName)
	{
		File file = new File(strFileName);
		if (file.getParent() == null)
		{
			return System.getProperty("java.io.tmpdir");
		}

		return file.getParent();
	}

	static String getFile(final String strFileName)
	{
		File file = new File(strFileName);
		return file.getName();
	}

	/**
	 * Reads a collection description, from the bundled data folder when bStream is set or from
	 * disk otherwise. For each Collect element it runs the EXECUTE actions, then zips the files
	 * named in its Files/FileName children into its ZipFile. Names pass through
	 * PatchManager.replaceEnvVariables. Returns a message naming the last zip, "No Zip file
	 * specified" when a Collect has no zip name and no earlier Collect set one, or null when the
	 * file cannot be found, read or parsed.
	 */
	static String collectTraceFiles(final String strFileName, final boolean bStream)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;

		Document doc = null;

		String strZipFile = null;

		try
		{
			// external entities and DTDs are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException ex1)
		{
			s_log.error(ex1, "failed to create new doc");
			return null;
		}

		try
		{
			if (bStream)
			{
				// getResourceAsStream returns null for a missing resource, and that is turned into
				// FileNotFoundException so it shares the handler below.
				InputStream is = TraceGUI.class.getClassLoader().getResourceAsStream("data/" + strFileName);
				if (is == null)
				{
					throw new FileNotFoundException("data/" + strFileName);
				}
				doc = builder.parse(is);
				is.close();
			}
			else
			{
				doc = builder.parse(new File(strFileName));
			}
		}
		catch (SAXException ex)
		{
			s_log.error(ex, "failed to parse " + strFileName);
			return null;
		}
		catch (FileNotFoundException ex)
		{
			s_log.error(ex, "could not find " + strFileName);
			return null;
		}
		catch (IOException ex)
		{
			s_log.error(ex, "failed to read " + strFileName);
			return null;
		}

		Element rootElement = doc.getDocumentElement();

		NodeList list;
		list = rootElement.getElementsByTagName("Collect");

		for (int i = 0; i < list.getLength(); i++)
		{
			Node root = list.item(i);
			NodeList children = list.item(i).getChildNodes();

			//Execute
			if (root instanceof Element)
			{
 				// Commands run before any file is listed, so the listing below finds the files
 				// they write.
 				List<PatchManager.Action> actions = PatchManager.getActions((Element) root);

				for (final PatchManager.Action action : actions)
				{
					if (action.getActionType() == PatchManager.ActionType.EXECUTE)
					{
						PatchManager.executeCMD(action.getTarget(), action.getCMD(), true);
					}
				}
			}

			//Zip File
			for (int j = 0; j < children.getLength(); j++)
			{
				if (children.item(j).getNodeName().equalsIgnoreCase("ZipFile"))
				{
					// The last ZipFile child wins, and its value carries over to later Collect
					// elements that have none.
					strZipFile = PatchManager.replaceEnvVariables(children.item(j).getTextContent(), false);
				}
			}
			if (strZipFile == null)
			{
				return "No Zip file specified";
			}

			//Create new Zip File
			File zip = new File(strZipFile);
			// Any existing zip is deleted first, so each Collect starts a new archive.
			if (zip.exists()) zip.delete();

			//Collect files
			List<File> fileList = new ArrayList<File>();
			for (int j = 0; j < children.getLength(); j++)
			{
				if (children.item(j).getNodeName().equalsIgnoreCase("Files"))
				{
					NodeList files = children.item(j).getChildNodes();

					for (int k = 0; k < files.getLength(); k++)
					{
						if (files.item(k).getNodeName().equalsIgnoreCase("FileName"))
						{
							// Each FileName may be a wildcard pattern, which getFiles expands; a
							// null result adds nothing.
							File[] outFiles = getFiles(PatchManager.replaceEnvVariables(files.item(k).getTextContent(), false));

							if (outFiles != null)
							{
								for (File file : outFiles)
								{
									fileList.add(file);
								}
							}
						}
					}
				}
			}

			addFilesToZip(strZipFile, fileList);
		}

		return "The trace and log files are contained in the following zip file: " + strZipFile;
	}

	/**
	 * Applies a trace configuration XML, from the bundled data folder when bStream is set or from
	 * disk otherwise. Returns a text summary of what was set, or null when the file cannot be
	 * found, read or parsed. With a LogConfigurator, log4j entries are only marked on it; without
	 * one, each properties file is changed directly. A bEnable of false turns the same entries off
	 * and writes fixed values for flow trace, data dump and service discovery.
	 */
	static String loadTraceConfigurationFile(final String strFileName, final boolean bEnable,
										LogConfigurator logConfigurator,
										final boolean bSocket, final boolean bStream)
	{
		StringBuffer strComments = new StringBuffer(256);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;

		Document doc = null;

		try
		{
			// external entities and DTDs are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException ex1)
		{
			s_log.error(ex1, "failed to create new doc");
			return null;
		}

		try
		{
			if (bStream)
			{
				InputStream is = TraceGUI.class.getClassLoader().getResourceAsStream("data/" + strFileName);
				if (is == null)
				{
					throw new FileNotFoundException("data/" + strFileName);
				}
				doc = builder.parse(is);
				is.close();
			}
			else
			{
				doc = builder.parse(new File(strFileName));
			}
		}
		catch (SAXException ex)
		{
			s_log.error(ex, "failed to parse " + strFileName);
			return null;
		}
		catch (FileNotFoundException ex)
		{
			s_log.error(ex, "could not find " + strFileName);
			return null;
		}
		catch (IOException ex)
		{
			s_log.error(ex, "failed to read " + strFileName);
			return null;
		}

		Element rootElement = doc.getDocumentElement();

		NodeList list;
		list = rootElement.getElementsByTagName("MaxFileSize");

		// The last MaxFileSize element wins. A non-numeric value resets to 2000 instead of keeping
		// an earlier value, so "5000" followed by "abc" yields 2000.
		int iFileSize = 2000;
		for (int j = 0; j < list.getLength(); j++)
		{
			Node childNode = list.item(j);
			try
			{
				iFileSize = Integer.parseInt(childNode.getTextContent());
			}
			catch (NumberFormatException ex)
			{
				iFileSize = 2000;
			}
		}
		strComments.append("File Size: ").append(iFileSize).append('\n');
		if (logConfigurator != null)
		{
			logConfigurator.setFileSize(iFileSize);
		}
		
		list = rootElement.getElementsByTagName("BackupFileCount");
		// BackupFileCount follows the same rule, with a default of 10.
		int iBackupFiles = 10;
		for (int j = 0; j < list.getLength(); j++)
		{
			Node childNode = list.item(j);
			try
			{
				iBackupFiles = Integer.parseInt(childNode.getTextContent());
			}
			catch (NumberFormatException ex)
			{
				iBackupFiles = 10;
			}
		}
		strComments.append("Backup Files: ").append(iBackupFiles).append('\n');
		if (logConfigurator != null)
		{
			logConfigurator.setBackupFiles(iBackupFiles);
		}

		list = rootElement.getElementsByTagName("LogFile");
		String strHome = PatchManager.getTopazHome();
		// Log names that are not .tcf files resolve under <home>/conf/core/Tools/log4j.
		String strPath = strHome + File.separator + "conf" + File.separator
						+ "core" + File.separator + "Tools" + File.separator
						+ "log4j";

		for (int j = 0; j < list.getLength(); j++)
		{
			Node childNode = list.item(j);
			// A LogFile element without a Level child defaults to DEBUG.
			String strLogLevel = "DEBUG";
			String strLogName = "";

			NodeList children = childNode.getChildNodes();
			for (int k = 0; k < children.getLength(); k++)
			{
				Node node = children.item(k);
				if (node.getNodeName().equals("Level"))
				{
					strLogLevel = node.getTextContent();
				}
				else if (node.getNodeName().equals("FileName"))
				{
					strLogName = node.getTextContent();
				}
			}

			String strFile = TraceGUIApp.replaceFileSeparator(strLogName);
			// .tcf files configure XPL tracing instead of log4j. A useJavaXPL="true" attribute
			// selects the Java flavour and starts its trace server first.
			if (strFile.endsWith(".tcf"))
			{
				boolean bUseJavaXPL = false;
				Node attrNode = childNode.getAttributes().getNamedItem("useJavaXPL");
				if (attrNode != null && attrNode.getNodeValue().equals("true"))
				{
					bUseJavaXPL = true;
				}

				//Make sure Java Tracing Server is running
				if (bUseJavaXPL) XPLConfigurator.startTraceServer();

				if (bEnable)
				{
					if (bStream)
					{
						// A bundled .tcf file is copied to java.io.tmpdir as stream_<name>,
						// executed from there and then deleted. A copy failure is printed and the
						// entry is skipped.
						String strTmpFile = System.getProperty("java.io.tmpdir") + File.separator + "stream_" + strFile;
						try
						{
							writeToFile(strFile, strTmpFile);
							strComments.append("Executed ");
							if (bUseJavaXPL) strComments.append("Java");
							strComments.append(" XPL Config File: ").append(strFile).append('\n');
							XPLConfigurator.executeTrcCfg(" -cf " + strTmpFile, bUseJavaXPL);
							File file = new File(strTmpFile);
							file.delete();
						}
						catch(final IOException ex)
						{
							System.err.println("unable execute trace config for " + strFileName);
							ex.printStackTrace();
						}
					}
					else
					{
						XPLConfigurator.executeTrcCfg(" -cf " + strFile, bUseJavaXPL);
					}
				}
				else
				{
					// When disabling, the file is ignored and the selected XPL tracing is turned
					// off.
					XPLConfigurator.executeTrcCfg(" -off ", bUseJavaXPL);
				}
			}
			else
			{
				String strLogFile = strPath + File.separator + strFile;
				strComments.append("log file ").append(strFile).append(" set to ").append(strLogLevel).append('\n');
				if (logConfigurator != null)
				{
					LogConfig logConfig = logConfigurator.getLogConfig(strLogFile);
					if (logConfig != null)
					{
						logConfig.markForLogging(strLogLevel);
						logConfig.setLogLevel(strLogLevel);
					}
				}
				else
				{
					// Without a configurator, LogConfig edits the properties file directly with
					// the parsed size and backup count and the preferred port. bSocket selects
					// socket logging changes over level changes.
					LogConfig logConfig = new LogConfig(strLogFile, strLogFile, getPort(""), iFileSize, iBackupFiles);
					if (bEnable)
					{
						if (bSocket)
						{
							logConfig.enableSocketLogging();
						}
						else
						{
							logConfig.enableSystemLogging(strLogLevel);
						}
					}
					else
					{
						if (bSocket)
						{
							logConfig.disableSocketLogging();
						}
						else
						{
							logConfig.disableSystemLogging();
						}
					}
				}
			}
		}


		//FlowTrace
		list = rootElement.getElementsByTagName("FlowTraceMode");
		for (int j = 0; j < list.getLength(); j++)
		{
			Node childNode = list.item(j);
			// When disabling, "none" is written whatever the element holds.
			String strMode = "none";

			if (bEnable)
			{
				strMode = childNode.getTextContent();
			}

			if (!setPlatformSetting(OPR_CONTEXT, FLOWTRACE, strMode))
			{
				strComments.append("flowtrace mode is only available on the BSM server\n");
			}
			else
			{
				strComments.append("flowtrace mode set to ").append(strMode).append('\n');
			}
		}
		//datadump
		list = rootElement.getElementsByTagName("DataDump");
		for (int j = 0; j < list.getLength(); j++)
		{
			Node childNode = list.item(j);
			String strSetting = "false";

			if (bEnable)
			{
				strSetting = childNode.getTextContent();
			}

			if (!setPlatformSetting(OPR_CONTEXT, DATADUMP, strSetting))
			{
				strComments.append("datadump is only available on the BSM server\n");
			}
			else
			{
				strComments.append("datadump mode set to ").append(strSetting).append('\n');
			}
		}
		//SvcDiscServer
		list = rootElement.getElementsByTagName("SvcDiscServer");
		for (int j = 0; j < list.getLength(); j++)
		{
			// The service discovery defaults are level 4 and 1 MB. Disabling forces these
			// defaults, so the element's values matter only when enabling.
			String strSvcDiscLogLevel = "4";
			String strLogSize = "1";

			Node childNode = list.item(j);
			NodeList children = childNode.getChildNodes();
			for (int k = 0; k < children.getLength(); k++)
			{
				Node node = children.item(k);
				if (node.getNodeName().equals("LogLevel"))
				{
					strSvcDiscLogLevel = node.getTextContent();
				}
				else if (node.getNodeName().equals("LogSize"))
				{
					strLogSize = node.getTextContent();
				}
			}

			if (!bEnable)
			{
				strSvcDiscLogLevel = "4";
				strLogSize = "1";
			}

			strComments.append("SvcDisc Log Level set to ").append(strSvcDiscLogLevel).append('\n');
			strComments.append("SvcDisc Log File Size set to ").append(strLogSize).append("MB\n");
			// ovconfchg runs immediately, once for each element.
			setSvcDiscLogging(strSvcDiscLogLevel, strLogSize);
		}

		//Comments
		list = rootElement.getElementsByTagName("Comments");
		// Comments text is appended last, unchanged.
		for (int j = 0; j < list.getLength(); j++)
		{
			Node childNode = list.item(j);
			strComments.append(childNode.getTextContent());
		}
		return strComments.toString();
	}


	/**
	 * Copies a bundled script to java.io.tmpdir under its own name, runs it through
	 * PatchManager.executeCMD as powershell.exe -file with the given options and strTargetDir,
	 * then deletes the copy. A copy failure is logged and nothing runs.
	 */
	static void executePowerShellScriptFromStream(final String strScriptName, final String strTargetDir, final List<String> strOptions, final boolean bOpen)
	{
		String strFileName = System.getProperty("java.io.tmpdir") + File.separator + strScriptName;

		try
		{
			writeToFile(strScriptName, strFileName);
			List<String> command = new ArrayList<String>();
			command.add("powershell.exe");
			command.add("-file");
			command.add(strFileName);
			command.addAll(strOptions);

			PatchManager.executeCMD(strTargetDir, command, true);

			//Delete temporary file
			File newFile = new File(strFileName);
			if (newFile.exists())
			{
				newFile.delete();
			}
		}
		catch(final IOException ex)
		{
			s_log.error(ex, "Exception caught starting powershell script");
		}
	}

	/**
	 * Returns true after the global setting is written. Returns false only when SettingUtil's
	 * classes cannot be loaded, which NoClassDefFoundError signals; other exceptions propagate.
	 */
	static boolean setPlatformSetting(final String strContext, final String strSetting, final String strValue)
	{
		try
		{
			SettingUtil settingUtil = new SettingUtil();
			settingUtil.setGlobalSetting(strContext, strSetting, strValue);
			return true;
		}
		catch (NoClassDefFoundError ex)
		{
			//SettingUtil is not available on this system
			return false;
		}
	}

	/**
	 * Returns the stored value, or null when SettingUtil cannot be loaded.
	 */
	static String getPlatformSetting(final String strContext, final String strSetting)
	{
		try
		{
			SettingUtil settingUtil = new SettingUtil();
			return settingUtil.retrieveGlobalSetting(strContext, strSetting);
		}
		catch (NoClassDefFoundError ex)
		{
			//SettingUtil is not available on this system
			return null;
		}
	}

	/**
	 * Copies a bundled data resource to the given file.
	 *
	 * @throws IOException
	 */
	static void writeToFile(final String strInputFileName, final String strOutputFileName) throws IOException
	{
		try (InputStream is = TraceGUI.class.getClassLoader().getResourceAsStream("data/" + strInputFileName))
		{
			// The target file is created or overwritten, and both streams are closed even when
			// copying fails.
			try (OutputStream os = new FileOutputStream(strOutputFileName))
			{
				byte[] buffer = new byte[1024];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1)
				{
					os.write(buffer, 0, bytesRead);
				}
				os.flush();
			}
		}
	}
}

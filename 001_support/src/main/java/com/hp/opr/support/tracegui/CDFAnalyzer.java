/*
 * Reads a support-dump folder tree and turns it into an HTML health report for one cluster system,
 * plus a severity level. analyzeLogGrabber must run first: it locates the Master or Worker
 * subfolder, reads host, OS, CDF and suite files, then scans kube_summary.out for pod and node
 * tables, storing results in the m_str fields as ready-made HTML row fragments. writeToFile then
 * joins those fragments with a fixed stylesheet and script, writes the page, optionally opens it
 * in a browser and returns the severity that the pod scan raised. Both methods share all instance
 * fields, so the object keeps one analysis at a time.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.support.util.Util;
import com.hp.opr.util.api.logger.Logger;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Collects the report data in fields during analyzeLogGrabber and renders them in writeToFile. The
 * HTML fragment fields are only appended to and never reset, so a second analyzeLogGrabber call on
 * the same instance would duplicate every table row.
 */
public class CDFAnalyzer {
	/**
	 * Logs under LGAnalyzer's logger name rather than this class's, so entries from both classes
	 * share one logger.
	 */
	private static Logger s_log = Logger.get(LGAnalyzer.class);
	
	/**
	 * Starts as the folder passed to the constructor; analyzeLogGrabber appends ITOM_Core_Platform
	 * to it, and writeToFile prints the extended path as the support-dump location.
	 */
	private String m_strLgFolder = "";
	private String m_strLgServer = ""; 
	private String m_strLOS = "";
	private String m_strSuiteEdition = ""; 
	private String m_strCDFVer = "";
	/**
	 * Stays null until analyzeLogGrabber sets it, so a report written before analysis shows the
	 * text "null" in the Suite Version cell, while the other fields show empty cells.
	 */
	private String m_strSuiteVersion = null;
	/**
	 * Holds HTML table rows built one by one; these fragment fields are spliced directly between
	 * table tags in writeToFile.
	 */
	private String m_strFeatureTableHTML = "";
	private String m_strGoodPodsHTML = "";
	private String m_strProblemPodsHTML = "";
	private String m_strGetNodesHTML = "";
	/**
	 * Defaults to "Master" and switches to "Worker" only when no folder ending in -Master is
	 * found.
	 */
	private String m_strSystemType = "Master";
	/**
	 * Ends up holding the full path of the Master or Worker folder, not just its name; the os
	 * subfolder under it is read for host, OS and CDF data.
	 */
	private String m_strMasterFldrName = "";
	/**
	 * Scratch value reused for each node row: either the plain status or the same text wrapped in
	 * red bold markup.
	 */
	private String m_strNodeStatus = "";
	
	/**
	 * Starts at NORMAL and is only raised by the pod count checks in analyzeLogGrabber, never
	 * lowered; writeToFile returns it.
	 */
	private Analyzer.Severity m_severity = Analyzer.Severity.NORMAL;

	/**
	 * Only stores the folder path; no file is touched until analyzeLogGrabber runs.
	 */
	public CDFAnalyzer(String strLGFolder) {
		m_strLgFolder = strLGFolder;
	}
	
	/**
	 * Reads the dump in a fixed order: subfolder discovery, host and OS files, CDF version,
	 * suite_features.out, then kube_summary.out. Missing files or short contents in the first
	 * steps raise exceptions that are not caught here and leave the method, so later fields keep
	 * their defaults.
	 */
	public void analyzeLogGrabber() {
		s_log.debug("analyzeLogGrabber " + m_strLgFolder);  // This is the path to the LogGrabber folder
		
		// Add the specific CDF 
		File file = new File(m_strLgFolder+File.separator+"ITOM_Core_Platform");
		
		// Updated after the File is built, so every later path in this method and the support-dump
		// line in the report point inside ITOM_Core_Platform.
		m_strLgFolder = m_strLgFolder + File.separator+"ITOM_Core_Platform";
		
		// File.list returns null when the path is not a readable directory, and the stream call
		// below then fails with a NullPointerException.
		String[] directories = file.list(new FilenameFilter() {
		  @Override
		  public boolean accept(File current, String name) {
		    return new File(current, name).isDirectory();
		  }
		});

		// Determine where the Master-<LOS>" or "Worker-<LOS>" folder is located
		List<String> fldrList = Arrays.stream(directories).collect(Collectors.toList());
		
		// Master is tried first; the Worker pattern is used only when no -Master folder matched.
		// If neither matches, the type is still set to Worker and the folder name below becomes
		// just "-Worker".
		String fldrName[] = Util.find("(.*)-Master", fldrList, false, 1);
		if (fldrName.length == 0) {
			fldrName = Util.find("(.*)-Worker", fldrList, false, 1);
			m_strSystemType = "Worker";
		}

		//Combine the folder prefix and "Master" or "Worker" for m_strMasterFldrName
		String arrfldrName  = Arrays.toString(fldrName);
			
		// Arrays.toString wraps the array in brackets, and the substring strips them: a single
		// match {"node1"} gives "[node1]", then "node1", then "node1-Master". Two matches would
		// give "a, b-Master", and no match gives an empty prefix.
		if (m_strSystemType.equalsIgnoreCase("Master"))
			m_strMasterFldrName = arrfldrName.substring(1, arrfldrName.length()-1) + "-Master";
		else if (m_strSystemType.equalsIgnoreCase("Worker"))
			m_strMasterFldrName = arrfldrName.substring(1, arrfldrName.length()-1) + "-Worker";
				
		//add pointer to Master folder to LgFolder
		m_strMasterFldrName = m_strLgFolder + File.separator + m_strMasterFldrName;

		// All collection-server files below are read from the os subfolder of the Master or Worker
		// path.
		String lgServer[] = null;

		//Collect collection server information
		String strDir = m_strMasterFldrName + File.separator + "os" + File.separator;
			
		// The host name is taken as the fourth value returned by Util.find, so fewer than four
		// values throws an index exception that leaves this method.
		List<String> aHostname = Util.readInFile(strDir + "commands" + File.separator + "hostname.out", null);
		lgServer = Util.find("(.*)", aHostname, false, 1);
		m_strLgServer = lgServer[3];
		s_log.debug(lgServer[3]);
		
		// Only the first line of system-release is kept as the OS text; an empty file makes get(0)
		// throw.
		List<String> aLinuxOSType = Util.readInFile(strDir + "etc" + File.separator + "system-release", null);
		m_strLOS = aLinuxOSType.get(0);
		s_log.debug(aLinuxOSType.get(0));
		
		// TraceView.findInFolder is asked to locate version.txt under opt/kubernetes, and the
		// first line of the file it returns is used as the CDF version.
		String strVersion = TraceView.findInFolder(strDir + "opt" + File.separator + "kubernetes", "version.txt", true);
		List<String> aCDFVersion = Util.readInFile(strVersion, null);
		m_strCDFVer = aCDFVersion.get(0);
		s_log.debug(aCDFVersion.get(0));
		
		//Collect Suite info
		 List<String> aSuiteFeatures = Util.readInFile(m_strLgFolder + File.separator + "global" + File.separator + "deployment" + File.separator + "suite_features.out", null);
		
		 // Captures the text that starts with a word character and runs up to a '<' on each line
		 // of suite_features.out. The fallback below is used only when no line has such a '<'.
		 List<String> aSuiteFeaturesValues = Util.findAll("(\\w.+)\\<", aSuiteFeatures, false, 1);
		 
		 // In the fallback, lines ending in " null" are used and the first such match is
		 // discarded, so only the matches after it become feature rows.
		 if(aSuiteFeaturesValues.size() == 0 )
		 { 
			 //If no match, try lines ending in "null" instead of "<"
			 aSuiteFeaturesValues = Util.findAll("(\\w.+) null", aSuiteFeatures, false, 1);
			 
			 if (aSuiteFeaturesValues.size() > 0 )
				 aSuiteFeaturesValues.remove(0); //drop the first match
		 }
		 
		 // Each captured value becomes one feature row, in file order, except that an opsbridge
		 // line contributes only the text after its first two words.
		 for (int iCap = 0; iCap < aSuiteFeaturesValues.size(); iCap++) {
			 String tmpSuiteData = aSuiteFeaturesValues.get(iCap);
			 
			 // Removes a '<' or the word "null" still inside the captured text; only the first of
			 // the two checks that applies is used.
			 if(tmpSuiteData.contains("<"))
				 tmpSuiteData = aSuiteFeaturesValues.get(iCap).replace("<", "").trim();
			 else if(tmpSuiteData.contains("null"))
				 tmpSuiteData = aSuiteFeaturesValues.get(iCap).replace("null", "").trim();
					 
			 //Suite Edition and Features are best prepped here
			 if (tmpSuiteData.contains("opsbridge")) {
				 // Group 1 is the first word after "opsbridge" and becomes the suite edition;
				 // group 3 is the remainder of the line and becomes the feature row.
				 String strSplit[] = Util.findMultiMatchOnLine("opsbridge\\s+(\\w+)\\s+(\\w+)\\s+(.*)", tmpSuiteData, false);
				 
				 // An empty result means the opsbridge line did not match the three-part pattern,
				 // so it adds neither an edition nor a row.
				 if (strSplit.length > 0) {
					 m_strSuiteEdition = strSplit[1];
					 // The opsbridge line adds its feature row after any rows built before it.
					 m_strFeatureTableHTML = m_strFeatureTableHTML + "<tr><td style=\"text-align:center\"></font></td><td style=\"text-align:left\">" + strSplit[3] + "</td></tr>";
				 }
			 }
			 else {
				 
				 // Non-opsbridge values are shown as they were cleaned above, one row each.
				 m_strFeatureTableHTML = m_strFeatureTableHTML + "<tr><td style=\"text-align:center\"></font></td><td style=\"text-align:left\">" + tmpSuiteData + "</td></tr>";
			}				 
			
		 }//for loop		 
		 
		 //Suite Version
		 List<String> aSuiteVersion = Util.findAll("opsbridge\\s+(\\d+\\.\\d+)", aSuiteFeatures, false, 1);
		 
		 // List.toString gives "[2020.05]" for one match, so stripping the brackets leaves
		 // "2020.05"; two matches leave "a, b", and none leaves an empty string.
		 String strSuiteVersion = aSuiteVersion.toString();
		 m_strSuiteVersion = strSuiteVersion.substring(1,strSuiteVersion.length()-1);
		
		//Collect Pod and Node info from kube_summary
		 List<String> aKubeSummary = Util.readInFile(m_strLgFolder + File.separator + "global" + File.separator + "kubernetes" + File.separator + "kube_summary.out", null);

		// Counts pod rows that fail the ready test, including Completed pods that are left out of
		// the problem table. The count is never reset and is checked against the severity
		// thresholds after every summary line: above 15 gives CRITICAL, above 10 MAJOR, above 5
		// MINOR and above 0 WARNING, and the lower levels are set only if they raise the current
		// one. For example, 12 failing rows end at MAJOR.
		int iErrorCount = 0;
		
		//Do this for both pods and nodes
		for (int x=0; x< aKubeSummary.size(); x++) {
		
			//kubectl pods data
		 try {
			 // Acts only as a test that line x holds the pods command. Any other line throws here
			 // and is logged by the outer catch, so one error is logged for nearly every line of
			 // the file.
			 Util.findString("kubectl get pods(.*)", aKubeSummary.get(x), false, 1)[0].length();  
			 
			 // Pod rows are assumed to start four lines after the command line, and the scan stops
			 // at the first empty line. Running past the end of the list throws, and that
			 // exception is logged by the catch below.
			 try {
				for (int y=x+4; aKubeSummary.get(y).length()>0; y++) {
					// The "Command End" marker line is skipped without ending the scan.
					if (!aKubeSummary.get(y).contains("Command End")) {
						//Look specifically for rows where the ready count equals the total (1/1, 2/2) etc
						try {
							// The result is unused and the call works only as a test: no match
							// leaves no first element to read. "(\d)/\1" needs the same digit on
							// both sides, so "2/2" passes and "1/2" does not. Any exception raised
							// here sends the row to the not-ready branch below.
							Util.findString("(\\d)/\\1", aKubeSummary.get(y), false, 0)[0].length();
							
							// The indexes used are the regex group numbers: 1 namespace, 2 pod
							// name, 5 ready, 6 status, 7 restarts, 8 age, 9 IP, 10 node name. The
							// node name must be a dotted host name, in any case.
							String strPodSplit[] = Util.findMultiMatchOnLine("^(\\w+|\\w+-\\w+)\\s+((\\w+(\\W|\\.))*)\\s+(\\d/\\d)\\s+(\\w+|\\w+:\\w+|\\w+:\\d/\\d)\\s+(\\d+)\\s+(\\w+)\\s+(\\d+\\.\\d+.\\d+\\.\\d+)+\\s+(\\b([a-z0-9]+(-[a-z0-9]+)*\\.)+[a-z]{2,}\\b)", aKubeSummary.get(y), false);
							
							// Ready rows use the first pattern, where group 10 is the node name.
							m_strGoodPodsHTML = m_strGoodPodsHTML + "<tr><td style=\"text-align:center\">" + strPodSplit[1] + "</font></td><td style=\"text-align:center\">" + strPodSplit[2] + "</font></td><td style=\"text-align:center\">" + strPodSplit[5] + "</font></td><td style=\"text-align:center\">" + strPodSplit[6] + "</font></td><td style=\"text-align:center\">" + strPodSplit[7] + "</font></td><td style=\"text-align:center\">" + strPodSplit[8] + "</font></td><td style=\"text-align:center\">" + strPodSplit[9] + "</font></td><td style=\"text-align:center\">" + strPodSplit[10] + "</font></td></tr>";
							
							}
						catch (Exception e) { //Pod row is not fully ready
							// Incremented before the Completed check, so Completed pods raise the
							// severity even though they are not listed.
							iErrorCount++;
							
							String strPodSplit[] = Util.findMultiMatchOnLine("^(\\w+|\\w+-\\w+)\\s+((\\w+(\\W|\\.))*)\\s+(\\d/\\d)\\s+(\\w+|\\w+:\\w+|\\w+:\\d/\\d)\\s+(\\d+)\\s+(\\w+)\\s+((\\d+\\.\\d+.\\d+\\.\\d+)|<\\w+>)+\\s+(\\b([a-z0-9]+(-[a-z0-9]+)*\\.)+[a-z]{2,}\\b)", aKubeSummary.get(y), false);	
							
							//skip Completed pods
							if(!strPodSplit[6].equals("Completed"))
							 {
							
									// Every cell of a not-ready row is shown in red bold. If this
									// row cannot be split, the exception is not caught in this
									// block: it leaves the row loop, so the remaining rows of this
									// pods block are not read.
									m_strProblemPodsHTML = m_strProblemPodsHTML + "<tr><td style=\"text-align:center\"><strong><font color=\"#f44242\">" + strPodSplit[1] + "</font></strong></td><td style=\"text-align:center\"><strong><font color=\"#f44242\">" + strPodSplit[2] + "</font></strong></td><td style=\"text-align:center\"><strong><font color=\"#f44242\">" + strPodSplit[5] + "</font></strong></td><td style=\"text-align:center\"><strong><font color=\"#f44242\">" + strPodSplit[6] + "</font></strong></td><td style=\"text-align:center\"><strong><font color=\"#f44242\">" + strPodSplit[7] + "</font></strong></td><td style=\"text-align:center\"><strong><font color=\"#f44242\">" + strPodSplit[8] + "</font></strong></td><td style=\"text-align:center\"><strong><font color=\"#f44242\">" + strPodSplit[9] + "</font></strong></td><td style=\"text-align:center\"><strong><font color=\"#f44242\">" + strPodSplit[11] + "</font></strong></td></tr>";
								}
														
						}
																
					}	//not the command end line
				}//for loop, go to the end of the kubectl pods file, or reach the end of the command
			 }
			 catch(Exception e) {
				// Reached when the row scan runs past the end of the file or a not-ready row
				// cannot be split; the rows read before that point are kept.
				s_log.error(e);
			 }
		}//try for kubectl pods
		catch(Exception e) {
			// Logs the failed command test for every line that is not the pods command, as well as
			// any other error raised in the pods section.
			s_log.error(e);
		}	
		
		//raise the severity according to the number of problem pods
		if (iErrorCount > 15)
			m_severity = Analyzer.Severity.CRITICAL;
		else if (iErrorCount > 10 && m_severity.ordinal() < Analyzer.Severity.MAJOR.ordinal())
			m_severity = Analyzer.Severity.MAJOR;
		else if (iErrorCount > 5 && m_severity.ordinal() < Analyzer.Severity.MINOR.ordinal())
			m_severity = Analyzer.Severity.MINOR;
		else if (iErrorCount > 0 && m_severity.ordinal() < Analyzer.Severity.WARNING.ordinal())
			m_severity = Analyzer.Severity.WARNING;		
		
		//kubectl node data			
					
		//Nodes summary
		try {
			 // The result is unused and the call acts only as a test, as for the pods. Node rows also
			 // start four lines after the command line, and the scan ends at the first empty line.
			 Util.findString("kubectl get (nodes)", aKubeSummary.get(x), false, 1)[0].length();  
			
			//Nodes 
			for (int z=x+4; aKubeSummary.get(z).length()>0; z++) {
				// The "Command End" marker is skipped here too; only rows that match the node
				// pattern are added.
				if (!aKubeSummary.get(z).contains("Command End")) {
					//Look specifically for node rows 
					try {
						// The groups are 1 name, 4 status, 5 role, 7 age and 8 version. Names must
						// be dotted host names, in any case, with a suffix of at least two letters.
						// Other rows fail, are logged and skipped.
						String strNodeSplit[] = Util.findMultiMatchOnLine("^(\\b([a-z0-9]+(-[a-z0-9]+)*\\.)+[a-z]{2,}\\b)\\s+(\\w+)\\s+((<\\w+>)|\\w+|\\w+,\\w+)\\s+(\\d+\\w)\\s+(v.*)", aKubeSummary.get(z), false);
						
						// The status cell is red and bold for any value other than Ready, in any
						// case; Ready is shown plain. Node status does not affect the severity.
						if (!strNodeSplit[4].equalsIgnoreCase("ready"))
							m_strNodeStatus = "<strong><font color=\"#f44242\">" + strNodeSplit[4] + "</font></strong>";
						else
							m_strNodeStatus = strNodeSplit[4];
						
						// Node rows hold five cells: name, status, role, age and version, in the
						// same order as the header row built in writeToFile.
						m_strGetNodesHTML = m_strGetNodesHTML + "<tr><td style=\"text-align:center\">" + strNodeSplit[1] + "</font></td><td style=\"text-align:center\">" + m_strNodeStatus + "</font></td><td style=\"text-align:center\">" + strNodeSplit[5] + "</font></td><td style=\"text-align:center\">" + strNodeSplit[7] + "</font></td><td style=\"text-align:center\">" + strNodeSplit[8] + "</tr>";
						}
					catch (Exception e) {						
						// A failed row is logged and the scan continues with the next row, unlike
						// the pods scan, where a failure in the not-ready path ends it.
						s_log.error(e);
					}
																						
				}	//not the command end line
			}//for loop, go to the end of the kubectl node file, or reach the end of the command
			 
				
		}//try for kubectl node
		catch(Exception e) {
				// Logs the failed command test for each line that is not the nodes command, and
				// also the index error raised when the node row scan runs past the end of the
				// file.
				s_log.error(e);
		}	

	}
	
	}
	
	/**
	 * Depends on analyzeLogGrabber having filled the fields; called without it, the tables are
	 * empty and the severity is NORMAL. The severity is returned even when writing fails, and the
	 * browser is opened only when bOpen is true.
	 */
	public Analyzer.Severity writeToFile(Analyzer analyzer, String strOutFile, boolean bOpen) {
		File file = new File(strOutFile);

		try {
			// Holds the page head: a stylesheet for ids and classes such as report, reportwide,
			// WarningReport, ErrorReport and myTable, on a dark background. Only the report and
			// reportwide ids are given to tables in the body built below.
			String strHTMLHeader = "<html>"
					+ "<head>"
					+ "<title>CDF Analyzer</title>"
					+ "<body style=\"font-family: Verdana; font-size: small; background-color:#333230;\"><font color=\"#a5cec9\">"
					
					+ "<style type='text/css'>"
					+ "<!--"
					+ "body {"
					+ "font-family: Verdana, Geneva, Arial, Helvetica, sans-serif;"
					+ "}"
					+ "#report { width: 635px; }"
					+ "table"
					+ "{"
					+ "border-collapse: collapse; "
					+ "border: none; "
					+ "font: 10pt Verdana, Geneva, Arial, Helvetica, sans-serif; "
					+ "color: black; "
					+ "margin-bottom: 10px;"
					+ "}"														
					+ "table td"
					+ "{"
					+ "font-size: 12px;"
					+ "padding-left: 0px;"
					+ "padding-right: 20px;"
					+ "text-align: left;"
					+ "}"
					+ "table th "
					+ "{"
					+ "font-size: 12px;"
					+ "font-weight: bold;"
					+ "padding-left: 0px;"
					+ "padding-right: 20px;"
					+ "text-align: left;"
					+ "}"
					+ "#report th {" 
					+ "padding-top: 12px;"
					+ "padding-bottom: 12px;"
					+ "text-align: left;"
					+ "background-color: #00abf3;"
					+ "color: white;"
					+ "}"
					+ "#reportwide { width: 1235px; }"
					+ "#reportwide th {" 
					+ "padding-top: 12px;"
					+ "padding-bottom: 12px;"
					+ "text-align: left;"
					+ "background-color: #00abf3;"
					+ "color: white;"
					+ "}"
					+ "#WarningReport th {"
					+ "padding-top: 12px;"
					+ "padding-bottom: 12px;"
					+ "text-align: left;"
					+ "background-color: #00abf3;"
					+ "color: white;"
					+ "}"
					+ "#ErrorReport th {"
					+ "padding-top: 12px;"
					+ "padding-bottom: 12px;"
					+ "text-align: left;"
					+ "background-color: #00abf3;"
					+ "color: white;"
					+ "}"
					+ "h2{ "
					+ "clear: both; "
					+ "font-size: 130%; "
					+ "}"
					+ "h3{"
					+ "clear: both;"
					+ "font-size: 115%;"
					+ "margin-left: 20px;"
					+ "margin-top: 30px;"
					+ "}"
					+ "p{ margin-left: 20px; font-size: 12px; }"
					+ "#report tr:nth-child(even){background-color: #f2f2f2;}"
					+ "#report tr:nth-child(odd){background-color: #E5E5E5;}"
					+ "#report tr:hover { background: #eab752; }"
					+ "#reportwide tr:nth-child(even){background-color: #f2f2f2;}"
					+ "#reportwide tr:nth-child(odd){background-color: #E5E5E5;}"
					+ "#reportwide tr:hover { background: #eab752; }"
					+ "#WarningReport tr:nth-child(even){background-color: #f2f2f2;}"
					+ "#WarningReport tr:nth-child(odd){background-color: #E5E5E5;}"
					+ "#WarningReport tr:hover { background: #eab752; }"
					+ "#ErrorReport tr:nth-child(even){background-color: #f2f2f2;}"
					+ "#ErrorReport tr:nth-child(odd){background-color: #E5E5E5;}"
					+ "#ErrorReport tr:hover { background: #eab752; }"
					+ "div.column { width: 700px; float: left; }"
					+ "div.first{ padding-right: 20px; border-right: 1px  grey solid; }"
					+ "div.second{ margin-left: 30px; }"
					+ "div.third{ margin-left: 30px; }"
					
					+ "table{ "
					+ "margin-left: 20px; "
					+ "}"
				+ ".collapsible {"
				+ "background-color: #eee;"
				+ "color: #444;"
				+ "cursor: pointer;"
				+ "border: none;;"
				+ "outline: none;"
				+ "font-size: 15px;"
				+ "}"
				+ ".content {"
				+ "padding: 0 18px;"
				+ "display: none;"
				+ "overflow: hidden;"
				+ "background-color: #333230;"
				+ "}"
				+ "#myInput {"
				  + "font-size: 11px; "
				  + "padding: 6px 10px 6px 10px; "
				  + "width: 110px; "
				  + "border: 1px solid #ddd; "
				  
				+ "}"
				+ "#myTable { "
				  + "table-layout: fixed; "
				  + "width: 635px; "
				+ "}"
				
				+ "#myTable {"
				+ "border-collapse: collapse; "
				  + "border: none; "
				  + "font: 10pt Verdana, Geneva, Arial, Helvetica, sans-serif; "
				  + "color: black; "
				 + "margin-bottom: 10px; "			
				+ "}"
				+ "#myTable th {"
				  + "padding-top: 12px; "
				  + "padding-bottom: 12px;"
				  + "text-align: left;"
				 + "background-color: #00abf3;"
				  + "color: white;"
				 
				+ "}"
				+ "#myTable td {"
				   + "font-size: 12px; "
					+ "padding-left: 0px;"
					+ "text-align: left; "
				+ "}"
								
				+ "#myTable tr:nth-child(even){background-color: #f2f2f2;}"
				+ "#myTable tr:nth-child(odd){background-color: #E5E5E5;}"
				+ "#myTable tr:hover { background: #eab752; }"
				+ "iframe {" 
				+    "display: none;" 
				+    "width: 800px;" 
				+   "height: 800px;" 
				+ "}"
									
				+ "#example2{ float: right; }"					
				+ "svg.full_microfocus_logo {" 
					+ "display: block;" 
					+ "fill: #0075f3;" 
					+ "height: 26px;" 
					+ "width: 100px;" 
				+ "}"
				+ "#header {" 
					+ "background-color: #00abf3;"
					+ "width:100%;"
					+ "height:90px;" 
					+ "text-align: center;"
					+ "position: fixed;"
					+ "top: 0;" 
				+ "}"
				+ ".article {" 
					+ "display: inline-block;" 
					+ "width: 33%;" 
					+ "text-align: left;"
					+ "color:#fff;"
				+ "}"
				+ ".style1{"
					+ "text-decoration: underline;"
				+ "}"
				+ "-->"
				+ "</style>"
				+ "</head>"
				+ "<body>";

			// Builds the page body in a fixed order: data folder, collection server table, suite
			// table with features, cluster nodes, problem pods, then good pods.
			String strCurrentSystemHTML = "<h2>CDF and Suite Summary</h2>"
					+ "<h3>Data Files</h3>"
					+ "<p><font size='2'><b>support-dump: </b>" + m_strLgFolder + "<br>"
					+ "<br>";
				
				// The node and pod tables use fixed header rows of five and eight columns, which
				// must match the number of cells each stored row fragment contains.
				strCurrentSystemHTML = strCurrentSystemHTML + "<table id='report'>"
						+ "<tr><th style=\"text-align:left\"><strong>Collection Server System Information</strong></th><th style=\"text-align:left\"></th></tr>"
						+ "<tr><td style=\"text-align:center\"><strong>System Name</strong></font></td><td style=\"text-align:center\">" + m_strLgServer + "</td></tr>"
						+ "<tr><td style=\"text-align:center\"><strong>OS Type</strong></font></td><td style=\"text-align:center\">" + m_strLOS + "</td></tr>"
						+ "<tr><td style=\"text-align:center\"><strong>CDF Version</strong></font></td><td style=\"text-align:center\">" + m_strCDFVer + "</td></tr>"
						+ "<tr><td style=\"text-align:center\"><strong>Type</strong></font></td><td style=\"text-align:center\">" + m_strSystemType + "</td></tr>"
						+ "</table>"
						+"<p><table id='report'>"
					+ "<tr><th style=\"text-align:left\"><strong>Suite Information</strong></th><th style=\"text-align:left\"></th></tr>"
					+ "<tr><td style=\"text-align:center\"><strong>Suite Edition</strong></font></td><td style=\"text-align:center\">" + m_strSuiteEdition + "</td></tr>"
					+ "<tr><td style=\"text-align:center\"><strong>Suite Version</strong></font></td><td style=\"text-align:center\">" + m_strSuiteVersion + "</td></tr>" 
					
					+ "<tr><td style=\"text-align:center\"><strong>Features</strong></font></td><td style=\"text-align:center\"></td></tr>" 
					+ m_strFeatureTableHTML
					+ "</table><p>"
					+"<table id='report'>"
					+ "<tr><th style=\"text-align:left\"><strong>Cluster Nodes</strong></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th>"
					+ "<tr>"
					+ "<td style=\"text-align:center\"><strong>Name</strong></font></td><td style=\"text-align:center\"><strong>Status</strong></td><td style=\"text-align:center\"><strong>Role</strong></td><td style=\"text-align:center\"><strong>Age</strong></td><td style=\"text-align:center\"><strong>Version</strong></td>"
					+ "</tr>"
					
					+ m_strGetNodesHTML

					+ "</table>"
					+ "<p><table id='reportwide'><tr>"
					+ "<th style=\"text-align:left\"><strong>Problem Pods</strong></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th>"
					+ "</tr><tr>"
					+ "<td style=\"text-align:center\"><strong>Namespace</strong></font></td><td style=\"text-align:center\"><strong>Pod Name</strong></td><td style=\"text-align:center\"><strong>Ready</strong></td><td style=\"text-align:center\"><strong>Status</strong></td><td style=\"text-align:center\"><strong>Restarts</strong></td><td style=\"text-align:center\"><strong>Age</strong></td><td style=\"text-align:center\">IP</td><td style=\"text-align:center\"><strong>Node Name</strong></td>"
					+ "</tr>"
					//Add Pods that are not ready
					+ m_strProblemPodsHTML 
					
					
					+"</table>"
					+ "<p><table id='reportwide'><tr>"
					+ "<th style=\"text-align:left\"><strong>Good Pods</strong></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th><th style=\"text-align:left\"></th>"
					+ "</tr><tr>"
					+ "<td style=\"text-align:center\"><strong>Namespace</strong></font></td><td style=\"text-align:center\"><strong>Pod Name</strong></td><td style=\"text-align:center\"><strong>Ready</strong></td><td style=\"text-align:center\"><strong>Status</strong></td><td style=\"text-align:center\"><strong>Restarts</strong></td><td style=\"text-align:center\"><strong>Age</strong></td><td style=\"text-align:center\">IP</td><td style=\"text-align:center\"><strong>Node Name</strong></td>"
					+ "</tr>"
					//Add Pods that are ready
					+ m_strGoodPodsHTML 
					
					+"</table><p>";
			
			// Script block placed after the body. It defines collapse toggles, table filters and a
			// load handler; all of them look elements up by id or form name when they run.
			String strHTMLEnd = "<script>"
					// Auto-Expand Script
					+ "var coll = document.getElementsByClassName(\"collapsible\");"
					+ "var i;"
					+ "for (i = 0; i < coll.length; i++) {"
					+ "coll[i].addEventListener(\"change\", function() {"
					+ "this.classList.toggle(\"active\");"
					+ "var content = this.nextElementSibling;"
					+ "if (content.style.display === \"block\") {"
					+ "content.style.display = \"none\";"
					+ "} else {"
					+ "content.style.display = \"block\";"
					+ "}"
					+ "});"
					+ "}"
					
					//Show only the table rows that match the selected Status
					+ "function searchTableByStatus() {"
					  + "var input, filter, table, tr, td, i;"
					  + "input = frmStatusReport.myStatus.value;"
					  + "table = document.getElementById(\"myTable\");"
					  + "tr = table.getElementsByTagName(\"tr\");"
					  + "for (i = 0; i < tr.length; i++) {"
						+ "td = tr[i].getElementsByTagName(\"td\")[1];"
						+ "if (td) {"
						  + "if ((td ) && (input == \"ALL\")){"
							+ "tr[i].style.display = \"\";"
						  + "}"
						+ "else if (td.textContent.toUpperCase().indexOf(input) > -1) {"
							+ "tr[i].style.display = \"\";"
						  + "} else {"
							+ "tr[i].style.display = \"none\";"
						  + "}"
						+ "}"
					  + "}"
					+ "}"
					
					//Show corresponding Policy Inventory when you click the button
					+ "function ShowPolicyInv(nodename) {"
					 + "var nodename;"
					 + "document.getElementById(\"example2\").style.display = \"block\";"
					 + "document.getElementById(\"example2\").src = \"PolicyInventory_\" + nodename + \".html\";"
					+ "}"
						
					//Hide the data rows of the table once the page has loaded
					+ "window.addEventListener(\"load\", function(){"
					  + "var input, filter, table, tr, td, i;"
					  + "table = document.getElementById(\"myTable\");"
					  + "tr = table.getElementsByTagName(\"tr\");"
					  + "for (i = 0; i < tr.length; i++) {"
						+ "td = tr[i].getElementsByTagName(\"td\")[1];"
						+ "if (td) {"					
						+ "tr[i].style.display = \"none\";"					
					  + "}"
					  + "}"
					+ "});"
					
					//Have the OK, Warning and Error tables start closed.  Only autoexpand when status = Warning, etc for tables		
					+ "function autoExpand(){"
						+ "if (frmStatusReport.myStatus.value == \"WARNING\"){"
							+ "if (frmWarning.cbWarning.checked == false){"
								+ "frmWarning.cbWarning.checked = true;"
								+ "var event = new Event('change');"
								+ "frmWarning.cbWarning.dispatchEvent(event);"
							+ "}"
						+ "}"
						
						+ "if (frmStatusReport.myStatus.value == \"OK\"){"
							+ "if (frmOK.cbOK.checked == false){"
								+ "frmOK.cbOK.checked = true;"
								+ "var event = new Event('change');"
								+ "frmOK.cbOK.dispatchEvent(event);"
							+ "}"
						+ "}"
					
						+ "if (frmStatusReport.myStatus.value == \"ERROR\"){"
							+ "if (frmError.cbError.checked == false){"
								+ "frmError.cbError.checked = true;"
								+ "var event = new Event('change');"
								+ "frmError.cbError.dispatchEvent(event);"
							+ "}"
						+ "}"
					+ "}"
					
					+ "function searchTableByCi() {"
					  + "var input, filter1, filter2, table, tr, td1, td2, i;"
					  + "input = document.getElementById(\"myInput\");"
					  + "filter1 = input.value.toUpperCase();"
					  + "filter2 = frmStatusReport.myStatus.value;"
					  
					  + "table = document.getElementById(\"myTable\");"
					  + "tr = table.getElementsByTagName(\"tr\");"
					  + "for (i = 0; i < tr.length; i++) {"
						+ "td1 = tr[i].getElementsByTagName(\"td\")[0];"
						+ "td2 = tr[i].getElementsByTagName(\"td\")[1];"

						+ "if ((td1 ) && (filter2 == \"ALL\")){"
						  + "if (td1.textContent.toUpperCase().indexOf(filter1) > -1){"
							+ "tr[i].style.display = \"\";"
						  + "} else {"
							+ "tr[i].style.display = \"none\";"
						  + "}"
						+ "}"
						+ "else if (td1) {"
						  + "if ( (td1.textContent.toUpperCase().indexOf(filter1) > -1) && (td2.textContent.toUpperCase().indexOf(filter2) > -1) ) {"
							+ "tr[i].style.display = \"\";"
						  + "} else {"
							+ "tr[i].style.display = \"none\";"
						+ "}"
						+ "}"
					  + "}"
					+ "}"
					+ "function searchWarningTableBySubAgentAndStatus() {"
						+ "var SubAgentInput, StatusFilter, SubAgentFilter, StatusFilter, table, tr, td1, td2, i;"
						+ "SubAgentInput = document.getElementById(\"WarningSubAgent\");"
					    + "StatusInput = document.getElementById(\"WarningStatus\");"
						+ "SubAgentFilter = SubAgentInput.value.toUpperCase();"
						+ "StatusFilter = StatusInput.value.toUpperCase();"
						+ "table = document.getElementById(\"WarningReport\");"
						+ "tr = table.getElementsByTagName(\"tr\");"
						
						+ "for (i = 0; i < tr.length; i++) {"
							+ "td = tr[i].getElementsByTagName(\"td\")[0];" //pick up header
						+ "td1 = tr[i].getElementsByTagName(\"td\")[1];" //sub-agent
						+ "td2 = tr[i].getElementsByTagName(\"td\")[2];" //status
						
						+ "if (td+td1+td2){"							//Skip over empty cells for heading row "Warning table Status"
						+ "if ((td1.textContent.toUpperCase().indexOf(SubAgentFilter) > -1) && (td2.textContent.toUpperCase().indexOf(StatusFilter) > -1)) {"
						+ "tr[i].style.display = \"\";"
						+ "} else {"
							+ "if (td.textContent == \"\"){"
								+"tr[i].style.display = \"none\";"
							+"}"
						+"}"
						+"}"
						+"}"
						+"}"
						
					  //for Error Table
					  + "function searchErrorTableByMutli() {"
						  + "var input, filter, table, tr, td1, i;"
						  + "input = document.getElementById(\"ErrorMyInput\");"
						  + "filter = input.value.toUpperCase();"
						  + "table = document.getElementById(\"ErrorReport\");"
						  + "tr = table.getElementsByTagName(\"tr\");"
						  + "for (i = 0; i < tr.length; i++) {"
							+ "td = tr[i].getElementsByTagName(\"td\")[0];"  //Header for the table // lists report name
							+"td1 = tr[i].getElementsByTagName(\"td\")[1];" //List the error message
							+ "if (td+td1){"
							+ "if ((td.textContent.toUpperCase().indexOf(filter) + td1.textContent.toUpperCase().indexOf(filter)) > -2) {"
							+ "tr[i].style.display = \"\";"
							+ "} else {"
							+ "tr[i].style.display = \"none\";"
							+ "}"
							+ "}"
							+ "}"
						+ "}"
						
					
				+ "</script>";

			// The body is the only dynamic part; the head and the script are the same for every
			// report.
			String strHTMLMiddle = strCurrentSystemHTML;
				
			// The parts are joined as head, body, script. The result is passed through
			// analyzer.sanitizeString only when an analyzer was given.
			String strContent = strHTMLHeader + strHTMLMiddle + strHTMLEnd;
			if (analyzer != null)
				strContent = analyzer.sanitizeString(strContent);

			// FileWriter below creates the file or truncates an existing one, so earlier content
			// at this path is replaced, not appended to.
			if (!file.exists())
				file.createNewFile();

			// Writes with the platform default charset, since no charset is passed to FileWriter.
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(strContent);
			// Closing the BufferedWriter flushes the buffered text to disk and closes the
			// FileWriter under it.
			bw.close();
		} 
		catch (IOException e) 
		{
			// Write failures are only logged; the method still goes on to open the file and return
			// the severity.
			s_log.error(e, "Exception caught " + strOutFile);
		}
		
		// Opening is attempted even if the write above failed, in which case the browser may show
		// an old or empty file.
		if (bOpen)
		{
			try 
			{
				// Desktop.browse hands the file URI to the system's default browser.
				Desktop.getDesktop().browse(file.toURI());
			}
			catch (IOException | UnsupportedOperationException e) 
			{
				// When no desktop browser can be used, the path is logged and printed so the user
				// can open the report by hand.
				s_log.error(e, "failed to open browser to " + file.toURI());
				System.out.println("Report was written to " + file.getAbsolutePath());
			}
		}
		
		// Returns the severity set during analyzeLogGrabber; writing the report does not change
		// it.
		return m_severity;
	}
	
}

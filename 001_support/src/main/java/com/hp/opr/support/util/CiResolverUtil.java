/*
 * Connects over JMX to a CI resolver MBean in the processing service and/or the gateway service,
 * calls its string-returning operations and prints what comes back to the console. The constructor
 * opens only the connections its flags ask for, and every public method checks each connection for
 * null before using it. Each public method first fetches the context names through getContextList
 * and then calls one MBean operation per context. testResolveHint picks the connection by which
 * server lists the context, times the call, turns the text reply into a ResolutionResult line by
 * line and formats that for printing. The helpers catch JMX errors, print them and hand back null
 * or an empty list instead of throwing, so callers only ever test the returned value.
 */
package com.hp.opr.support.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.commons.lang.time.DurationFormatUtils;

public class CiResolverUtil {
	/**
	 * Stays null unless the constructor was called with isProcessing set; every method that uses
	 * it checks for null first.
	 */
	private MBeanServerConnection m_mBeanServerConnectionOpr = null;
	/**
	 * Stays null unless the constructor was called with isGateway set; it is only queried after
	 * the processing connection has failed to give an answer.
	 */
	private MBeanServerConnection m_mBeanServerConnectionWde = null;
	
	private static final String OPR_SERVICE_NAME 		= "OPR";
	private static final String WDE_SERVICE_NAME		= "wde";	
	/**
	 * The same object name is used on both connections, so both services must register the
	 * resolver under this one name.
	 */
	private static final String CI_RESOLVER_MBEAN    = "opr.ciresolver:name=CiResolverMBean";
	/**
	 * Only used as the heading label that printSettings prints; it is never sent to the MBean.
	 */
	private static final String OMI_CONTEXT			 = "OMi";
	
    /**
     * If both flags are false, no connection is opened, and the public methods then print nothing
     * or only the "does not exists" message.
     */
    public CiResolverUtil(boolean isProcessing, boolean isGateway) {    	
    	NannyProcessHelper nannyProcessHelper = new NannyProcessHelper();    	
    	if (isProcessing) {
    		m_mBeanServerConnectionOpr = nannyProcessHelper.connectServiceMBeanServer(null, OPR_SERVICE_NAME);
    	}
    	if (isGateway) {
    		m_mBeanServerConnectionWde = nannyProcessHelper.connectServiceMBeanServer(null, WDE_SERVICE_NAME);
    	}    	
    }
    
    /**
     * Holds the fields that parseResolutionResult pulls from the reply text. The counts are kept
     * as the strings found in the reply, except the ambiguous count, which is parsed to an int.
     */
    private static class ResolutionResult {
    	private String m_hintCount;
    	private String m_matchedHintCount;
    	private String m_ci;
    	private boolean m_isSuccess;
    	private boolean m_isAmbiguous;
    	private boolean m_isMissingMonitorCi;	
    	private String m_resultMessage;
    	private List<ScoredResult> m_resultList;
    	private int m_ambiguousCount;
    	private List<AmbiguousResult> m_ambiguousList;
    	
		public String getHintCount() {
			return m_hintCount;
		}
		public void setHintCount(String count) {
			this.m_hintCount = count;
		}
		public String getMatchedHintCount() {
			return m_matchedHintCount;
		}
		public void setMatchedHintCount(String count) {
			this.m_matchedHintCount = count;
		}
		public String getCi() {
			return m_ci;
		}
		public void setCi(String ci) {
			this.m_ci = ci;
		}
		public boolean isSuccess() {
			return m_isSuccess;
		}
		public void setSuccess(boolean isSuccess) {
			this.m_isSuccess = isSuccess;
		}
		public boolean isAmbiguous() {
			return m_isAmbiguous;
		}
		public void setAmbiguous(boolean isAmbiguous) {
			this.m_isAmbiguous = isAmbiguous;
		}
		public boolean isMissingMonitorCi() {
			return m_isMissingMonitorCi;
		}
		public void setMissingMonitorCi(boolean isMissingMonitorCi) {
			this.m_isMissingMonitorCi = isMissingMonitorCi;
		}
		public String getResultMessage() {
			return m_resultMessage;
		}
		public void setResultMessages(String resultMessage) {
			this.m_resultMessage = resultMessage;
		}
		public List<ScoredResult> getResultList() {
			return m_resultList;
		}
		public void setResultList(List<ScoredResult> resultList) {
			this.m_resultList = resultList;
		}
		public List<AmbiguousResult> getAmbiguousList() {
			return m_ambiguousList;
		}
		public void setAmbiguousList(List<AmbiguousResult> ambiguousList) {
			this.m_ambiguousList = ambiguousList;
		}
		public int getAmbiguousCount() {
			return m_ambiguousCount;
		}
		public void setAmbiguousCount(int ambiguousCount) {
			this.m_ambiguousCount = ambiguousCount;
		}
    }
    
    /**
     * One scored entry from the "Result List" line of the reply; label, id, type and score are all
     * kept as the text cut from that line.
     */
    private static class ScoredResult {
    	private String m_label;
    	private String m_id;
    	private String m_type;
    	private String m_score;    	
		public String getType() {
			return m_type;
		}
		public void setType(String type) {
			this.m_type = type;
		}
		public String getScore() {
			return m_score;
		}
		public void setScore(String score) {
			this.m_score = score;
		}
		public String getLabel() {
			return m_label;
		}
		public void setLabel(String label) {
			this.m_label = label;
		}
		public String getId() {
			return m_id;
		}
		public void setId(String id) {
			this.m_id = id;
		}
    }
    
    /**
     * One candidate taken from an "Ambiguous Ci:" line, holding the label before the parenthesis
     * and the id inside it.
     */
    private static class AmbiguousResult {
    	private String m_label;
    	private String m_id;
    	
		public String getLabel() {
			return m_label;
		}
		public void setLabel(String label) {
			this.m_label = label;
		}
		public String getId() {
			return m_id;
		}
		public void setId(String id) {
			this.m_id = id;
		}    
    }
    
    /**
     * Only the processing connection is queried for settings. When it is missing or lists no
     * contexts, omiSettings stays null and printSettings prints nothing.
     */
    public void printCiResolverSettings() {
    	List<String> omiContexts = null;
    	
    	if (m_mBeanServerConnectionOpr != null) {
    		omiContexts = getContextList(m_mBeanServerConnectionOpr);
    	} 
    	
    	List<String> omiSettings = null;
    	if (omiContexts != null && !omiContexts.isEmpty()) {
    		omiSettings = new ArrayList<String>();
    		for (String context : omiContexts) {
    			String setting = getSettings(m_mBeanServerConnectionOpr, context);
    			if (setting != null && !omiSettings.contains(setting)) { // avoid showing identical settings
    				omiSettings.add(setting);
    			}
    		}
    	}
    	printSettings(omiSettings, OMI_CONTEXT);
    }
    
    /**
     * Contexts on the processing connection are tried first, in list order, and the first non-null
     * hierarchy wins. The gateway connection is only tried when none of them gives one.
     */
    public void printCiTypeHistogram() {
    	
    	String hierarchy = null;
    	List<String> omiContexts = null;
    	
    	if (m_mBeanServerConnectionOpr != null) {
    		omiContexts = getContextList(m_mBeanServerConnectionOpr);
    	}
    	
    	if (omiContexts != null && !omiContexts.isEmpty()) {
    		for (String context : omiContexts) {
    			hierarchy = getHierarchy(m_mBeanServerConnectionOpr, context);
    			if (hierarchy != null)
    				break;
    		}
    	}
    	
    	if (hierarchy != null) {
    		System.out.println(hierarchy);
    		// Returning here keeps the gateway from being queried once a hierarchy has been
    		// printed.
    		return;
    	}
    	
    	List<String> sisContexts = null;    	
    	if (m_mBeanServerConnectionWde != null) {
    		sisContexts = getContextList(m_mBeanServerConnectionWde);
    	}
    	
    	if (sisContexts != null && !sisContexts.isEmpty()) {
    		for (String context : sisContexts) {
    			hierarchy = getHierarchy(m_mBeanServerConnectionWde, context);
    			if (hierarchy != null)
    				break;
    		}
    	}
    	
    	if (hierarchy != null) {
    		System.out.println(hierarchy);
    	}    	
    }    

    /**
     * The caller's context string is passed on to resolveHint unchanged; foundCtx only chooses
     * which connection carries the call.
     */
    public void testResolveHint(String context, String hint, String eti) {
    	
    	String rawHintResult = null;
    	String foundCtx = getValidContext(context);
    	if (foundCtx == null)
    		return;
    	
    	// The timer starts after the context lookup, so the printed duration covers only the
    	// resolveHint call.
    	long start = System.currentTimeMillis();
    	// The tags "omi" and "sis" are the only two values getValidContext returns besides null.
    	if (foundCtx.equals("omi") && m_mBeanServerConnectionOpr != null) {
    		rawHintResult = resolveHint(m_mBeanServerConnectionOpr, context, hint, eti);  	
    	} else if (foundCtx.equals("sis") && m_mBeanServerConnectionWde != null) {
    		rawHintResult = resolveHint(m_mBeanServerConnectionWde, context, hint, eti);
    	}
    	long end = System.currentTimeMillis();    	
    	
    	// resolveHint has already printed its error when it returns null, so nothing more is
    	// printed here.
    	if (rawHintResult == null)
    		return;
    	
    	ResolutionResult result = parseResolutionResult(rawHintResult);
    	if (result != null)
    		System.out.println(printResolutionResult(result));
    	
    	String duration = calcResolutionDuration(end - start);
    	if (!duration.isEmpty())
    		System.out.println("Resolution completed in " + duration);
    	
    }
    
    /**
     * The thresholds are strict, so a value exactly at a boundary falls into the smaller unit. For
     * example, 1000 gives "1000ms", 1500 gives "1s" because the pattern has no millisecond token,
     * 90000 gives "1m 30s", and 3600000 gives "60m 0s" because the hours are folded into the
     * minutes when the pattern has no H.
     */
    private String calcResolutionDuration(long duration) {
    	String elapsed  = "";
    	long oneHour 	= 60*60*1000;
    	long oneMinute 	= 60*1000;
    	long oneSecond 	= 1000;
    	
    	if (duration > oneHour) {
    		elapsed = DurationFormatUtils.formatDuration(duration, "H'h' m'm' s's'");
    	} else if (duration > oneMinute) {
    		elapsed = DurationFormatUtils.formatDuration(duration, "m'm' s's'");
    	} else if (duration > oneSecond) {
    		elapsed = DurationFormatUtils.formatDuration(duration, "s's'");
    	} else {
    		elapsed = duration + "ms";
    	}
    	
    	return elapsed;
    }    

    private String printResolutionResult(ResolutionResult result) {
    	StringBuilder sb = new StringBuilder();
    	
    	// Success takes precedence over ambiguity. If neither flag is set, only the result message
    	// is returned.
    	if (result.isSuccess()) {
    		sb.append("Resolution Result:").append('\n');
    		sb.append("------------------").append('\n');
    		sb.append("Resolved CI        : ").append(result.getCi()).append('\n');
    		sb.append("Hint Count         : ").append(result.getHintCount()).append('\n');
    		sb.append("Matched Hint Count : ").append(result.getMatchedHintCount()).append('\n');
    		sb.append("Missing Monitor CI : ").append(result.isMissingMonitorCi() ? "Yes" : "No").append('\n');
    		
    		List<ScoredResult> resultList = result.getResultList();
    		if (resultList != null && !resultList.isEmpty()) {
    			sb.append("Result List: ").append('\n');    			
    			for (ScoredResult sr : resultList) {
    				sb.append("Ci: ").append(sr.getLabel());
    				// Each entry prints as "Ci: label (type:id) Score: score", in the order the
    				// entries were parsed.
    				sb.append(" (").append(sr.getType()).append(':').append(sr.getId()).append(") ");
    				sb.append("Score: ").append(sr.getScore()).append('\n');  				
    			}
    		}
    	} else if (result.isAmbiguous()) {
    		sb.append("Ambiguous Resolution:").append('\n');
    		sb.append("---------------------").append('\n');
    		sb.append("Matched Count: ").append(result.getAmbiguousCount()).append('\n');
    		
    		List<AmbiguousResult> resultList = result.getAmbiguousList();
    		if (resultList != null && !resultList.isEmpty()) {
    			sb.append("Result List: ").append('\n');
    			// The header is added when the reported count is above 5. The list printed below
    			// it is whatever was parsed; it is not cut here.
    			if (result.getAmbiguousCount() > 5) {
    				sb.append("5 top matching CIs").append('\n');
    			}
    			for (AmbiguousResult ar : resultList) {
    				sb.append("Ci: ").append(ar.getLabel()).append(" (").append(ar.getId()).append(')');
    				sb.append('\n');
    			}    			
    		}
    	} else {
    		// If no "Result Message" line was parsed, this prints "null".
    		sb.append("Result Message: ").append(result.getResultMessage()).append('\n');
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Reads the reply one line at a time, and the first prefix test that matches sets one field
     * and moves on to the next line. The order of the tests matters: "Ambiguous:" is tested with
     * its colon, so "Ambiguous Ci:" lines reach their own branch further down. Lines that match
     * nothing are skipped. Any exception, such as a missing bracket or a count that is not a
     * number, ends the loop, and the result filled so far is returned.
     */
    private ResolutionResult parseResolutionResult(String rawHintResult) {
    	ResolutionResult result = new ResolutionResult();

    	BufferedReader reader = null;
        String line;
        try {
           reader = new BufferedReader( new StringReader(rawHintResult) );
           while( ( line = reader.readLine() ) != null ) {
        	   // The exact header line clears the ambiguous flag before the flag lines that follow
        	   // are read.
        	   if (line.equals("Resolution Result")) {
        		   result.setAmbiguous(false);
        		   continue;
        	   }
        	   
        	   if (line.startsWith("HintCount")) {
        		   // Requiring exactly two parts means a value that holds a colon is ignored;
        		   // "HintCount: 3" yields "3".
        		   String [] parts = line.split(":");
        		   if (parts.length == 2) {
        			   result.setHintCount(parts[1].trim());
        		   }
        		   continue;
        	   }
        	   
        	   if (line.startsWith("matchedHintCount")) {
        		   String [] parts = line.split(":");
        		   if (parts.length == 2) {
        			   result.setMatchedHintCount(parts[1].trim());
        		   }
        		   continue;
        	   }
        	   
        	   if (line.startsWith("Ci Id")) {
        		   String [] parts = line.split(":");
        		   // parts[2] is not trimmed, so "Ci Id: 123: web01" becomes "(123)  web01" with
        		   // two spaces, and any text after a third colon is dropped.
        		   if (parts.length > 2) {
        			   result.setCi("(" + parts[1].trim() + ") " + parts[2]);
        		   }
        		   continue;
        	   }
        	   
        	   if (line.startsWith("Success")) {
        		   String [] parts = line.split(":");
        		   if (parts.length == 2) {
        			   if (Boolean.parseBoolean(parts[1].trim())) {
        				   result.setSuccess(true);
        			   } else {
        				   result.setSuccess(false);
        			   }
        		   }
        		   continue;
        	   }
        	   
        	   if (line.startsWith("Ambiguous:")) {
        		   String [] parts = line.split(":");
        		   if (parts.length == 2) {
        			   if (Boolean.parseBoolean(parts[1].trim())) {
        				   result.setAmbiguous(true);
        			   } else {
        				   result.setAmbiguous(false);
        			   }
        		   }
        		   continue;
        	   }
        	   
        	   if (line.startsWith("Missing Monitor CI")) {
        		   String [] parts = line.split(":");
        		   if (parts.length == 2) {
        			   if (Boolean.parseBoolean(parts[1].trim())) {
        				   result.setMissingMonitorCi(true);
        			   } else {
        				   result.setMissingMonitorCi(false);
        			   }
        		   }
        		   continue;
        	   }
        	   
        	   if (line.startsWith("Result Message")) {
        		   // The substring keeps the colon, and the message is the text between the first
        		   // '[' and the first ']'; "Result Message: [No match]" yields "No match".
        		   String messageText = line.substring(line.indexOf(':'));
        		   if (messageText != null && messageText.length() > 0) {
        			   String message = messageText.substring(messageText.indexOf('[') + 1, messageText.indexOf(']'));
        			   result.setResultMessages(message);
        		   }
        		   continue;
        	   }
        	   
        	   if (line.startsWith("Result List")) {
        		   String listText = line.substring(line.indexOf(':'));
        		   if (listText != null && listText.length() > 0) {
        			   String rs = listText.substring(listText.indexOf('[') + 1, listText.indexOf(']'));
        			   // Splitting on '}' leaves ", {" in front of every entry after the first.
        			   // The label cut starts after '{', so that prefix is dropped. For example,
        			   // "[{web01, id=abc(nt): 0.9}, {db, id=x(node): 0.5}]" gives label web01, id
        			   // abc, type nt and score 0.9, and then db, x, node and 0.5.
        			   String [] entries = rs.split("}");
        			   if (entries.length > 0) {
        				   List<ScoredResult> resultList = new ArrayList<ScoredResult>();
        				   for (String entry : entries) {
        					   if (entry.length() > 0) {
        						   ScoredResult scored = new ScoredResult();
        						   entry = entry.trim();
        						   
        						   scored.setLabel(entry.substring(entry.indexOf('{') + 1, entry.lastIndexOf(',')).trim());
        						   scored.setId(entry.substring(entry.lastIndexOf('=') + 1, entry.lastIndexOf('(')).trim());
        						   // Type and id come from the last '(' and the last ')', so a
        						   // label that contains parentheses still yields the trailing id
        						   // and type.
        						   scored.setType(entry.substring(entry.lastIndexOf('(') + 1, entry.lastIndexOf(')')));
        						   scored.setScore(entry.substring(entry.lastIndexOf(':') + 1).trim());
        						   
        						   resultList.add(scored);
        					   }
        				   }
        				   result.setResultList(resultList);
        			   }
        		   }
        		   continue;
        	   }

        	   // This branch matches with contains rather than startsWith. The count is the text
        	   // between the last ':' and "matching", so "AmbiguousResolution: 7 matching CIs"
        	   // sets the count to 7.
        	   if (line.contains("AmbiguousResolution")) {
        		   String count;

        		   result.setAmbiguous(true);
        		   count = line.substring(line.lastIndexOf(':') + 1);
        		   count = count.substring(0, count.indexOf("matching")).trim();
        		   result.setAmbiguousCount(Integer.parseInt(count));
        		   continue;
        	   }
        	   
        	   // The list is created on the first candidate line and then added to on later lines,
        	   // so candidates keep the order they appear in the reply. "Ambiguous Ci: web01
        	   // (abc)" yields label web01 and id abc.
        	   if (line.startsWith("Ambiguous Ci:")) {
        		   String ambiguousText = null;
        		   
        		   List<AmbiguousResult> ambiguousList = result.getAmbiguousList();

        		   ambiguousText = line.substring(line.indexOf(':')+1);
        		   if (ambiguousText != null && ambiguousText.length() > 0) {
        			   AmbiguousResult ambiguous= new AmbiguousResult();
        			   ambiguous.setLabel(ambiguousText.substring(0, ambiguousText.indexOf('(')).trim());
        			   ambiguous.setId(ambiguousText.substring(ambiguousText.indexOf('(')+1, ambiguousText.indexOf(')')));
        			   if (ambiguousList == null) {
        				   ambiguousList = new ArrayList<AmbiguousResult>();
        			   }
        			   ambiguousList.add(ambiguous);
        		   }
        		   result.setAmbiguousList(ambiguousList);

        		   continue;
        	   }
        	   
        	   // Parsing stops at this line, and the lines after it are not read.
        	   if (line.startsWith("Note: Hint")) {
        		       break;
        	   }        	           		   
           }
        } catch (Exception e) {
        	 System.err.println("Error while executing  " + e.getMessage());
        }
    	return result;
    }
    
    /**
     * The processing contexts are checked first, so a name listed on both servers maps to "omi".
     * The gateway list is fetched only when the name is not found there. On a miss, the message
     * lists the processing contexts if there are any, and the gateway ones otherwise, and the
     * method returns null.
     */
    private String getValidContext(String context) {
    	boolean contextFound = false;
    	String foundContext = null;
    	List<String> omiContexts = null;
    	List<String> wdeContexts = null;
    	
    	if (m_mBeanServerConnectionOpr != null) {
    		omiContexts = getContextList(m_mBeanServerConnectionOpr);
    	}
    	if (omiContexts != null && omiContexts.contains(context)) {
			contextFound = true;
			foundContext = "omi";
		}

    	if (!contextFound && m_mBeanServerConnectionWde != null)  {
    		wdeContexts = getContextList(m_mBeanServerConnectionWde);
    		if (wdeContexts != null && wdeContexts.contains(context)) {
    			contextFound = true;
    			foundContext = "sis";
    		}
    	}    	
    	
    	if (!contextFound) {
    		StringBuilder sb = new StringBuilder();
    		sb.append("Context '").append(context).append("' does not exists on this server").append('\n');
    		if (omiContexts != null && !omiContexts.isEmpty()) {
        		sb.append("Available contexts are: ").append(omiContexts.toString()).append('\n');
    		} else if (wdeContexts != null && !wdeContexts.isEmpty()) {
        		sb.append("Available contexts are: ").append(wdeContexts.toString()).append('\n');
    		}
    		System.out.println(sb.toString());
    	}
    	
    	return foundContext;
    }
    
	/**
	 * A reply that contains "no result: Note:" is thrown as an exception so the catch below prints
	 * it and returns null, the same way as a JMX failure.
	 */
	private String resolveHint(MBeanServerConnection mBeanServerConnection, String context, String hint, String eti) {
		String result = null;
		try {
			Object[] params = { context, hint, eti };
			String[] signature = { "java.lang.String", "java.lang.String", "java.lang.String" };
			result = (String) mBeanServerConnection.invoke(new ObjectName(CI_RESOLVER_MBEAN), "resolveHint", params,
					signature);
			if (result.contains("no result: Note:")) {
				throw new Exception(result);
			}
		} catch (MBeanException e) {
			System.out.println("Error while testing hint resolution. " + e.getMessage());
			result = null;
		} catch (InstanceNotFoundException e) {
			System.out.println("Error while testing hint resolution. The MBean instance with name "
					+ CI_RESOLVER_MBEAN + " does not exist.");
			result = null;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			result = null;
		}

		return result;
	}
	
	/**
	 * Returns null on any error, which makes printCiTypeHistogram move on to the next context.
	 */
	private String getHierarchy(MBeanServerConnection mBeanServerConnection, String context) {
		String result = null;
		try {
				Object[] params = {context};
				String[] signature = {"java.lang.String"};
				result = (String) mBeanServerConnection.invoke(new ObjectName(CI_RESOLVER_MBEAN), 
						"printCiTypeHistogram", params, signature);
		} catch (MBeanException e) {
			System.out.println("Error while retrieving hierarchy. " + e.getMessage());
		} catch (InstanceNotFoundException e) {
			System.out.println("Error while retrieving hierarchy. The MBean instance with name " + CI_RESOLVER_MBEAN + " does not exist.");
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());									
		} 
		
		return result;
	}
	
    /**
     * The dash count is the title length plus the context length, one short of the header because
     * of the closing quote. Each setting is followed by a blank line because a '\n' is appended
     * before println.
     */
    private void printSettings(List<String> settings, String context) {
    	if (settings != null && !settings.isEmpty()) {
    		String title = "Loaded Ci Resolver Configuration for '";
    		System.out.println(title + context + "'");
    		System.out.print(repeat(title.length() + context.length(), "-"));
    		for (String setting : settings) {
    			System.out.println(setting + '\n');
    		}
    	}
    }
    
	/**
	 * On a non-empty reply, keeps the text between the first '{' and the last '}', dropping the
	 * outer braces. On an error it returns null, which printCiResolverSettings skips.
	 */
	private String getSettings(MBeanServerConnection mBeanServerConnection, String context) {
		String result = null;
		try {
				Object[] params = {context};
				String[] signature = {"java.lang.String"};
				result = (String) mBeanServerConnection.invoke(new ObjectName(CI_RESOLVER_MBEAN), 
						"printSettings", params, signature);
				if (result != null && !result.isEmpty()) {
					result = result.substring(result.indexOf('{') + 1, result.lastIndexOf('}'));
				}				
		} catch (MBeanException e) {
			System.out.println("Error while retrieving settings for context '" + context + "'. Make sure CI Resolver is initialized. " + e.getMessage());
		} catch (InstanceNotFoundException e) {
			System.out.println("Error while retrieving settings. The MBean instance with name " + CI_RESOLVER_MBEAN + " does not exist.");
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());									
		} 
		
		return result;
	}	
	
	/**
	 * Returns an empty list, never null, when the call or the parsing fails, because the list is
	 * created before the try block.
	 */
	private List<String> getContextList(MBeanServerConnection mBeanServerConnection) {
		List<String> contexts = new ArrayList<String>();
		try {
			String result = (String) mBeanServerConnection.invoke(new ObjectName(CI_RESOLVER_MBEAN), 
					"printContextList", null, null);
				// Keeps everything after the first '[' and drops the last two characters of the
				// reply, so the reply must end with exactly two characters after the last context.
				// Entries are split on ',' and trimmed, and getValidContext matches them with
				// contains(), so a lookup must match an entry exactly.
				result = result.substring(result.indexOf('[') + 1, result.length() - 2);
				
				String [] parts = result.split(",");
				for (String part : parts) {
					contexts.add(part.trim());
				}
		} catch (MBeanException e) {
			System.out.println("Error while getting context list. " + e.getMessage());
		} catch (InstanceNotFoundException e) {
			System.out.println("Error while getting context list. The MBean instance with name " + CI_RESOLVER_MBEAN + " does not exist.");
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());									
		} 
		
		return contexts;
	}
	
	/**
	 * Builds n zero chars and replaces each with ch, so repeat(3, "-") gives "---" and n = 0 gives
	 * an empty string.
	 */
	private String repeat(int n, String ch) {
	    return new String(new char[n]).replace("\0", ch);
	}	
}

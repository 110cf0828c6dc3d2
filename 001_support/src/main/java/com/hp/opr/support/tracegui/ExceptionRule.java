/*
 * Pairs an optional log-source pattern with a message pattern and a solution text. match is true
 * only when the message pattern is found somewhere in the text and, if a source pattern exists, it
 * is also found in the source name. A source of exactly "*" (any case) disables the source check.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExceptionRule
{
	// regular expression for trace log file
	private Pattern m_logFilePattern = null;
	// regular expression for trace text
	private final Pattern m_textPattern;
	private final String m_strSolution;
	
	private static Logger s_log = Logger.get(ExceptionRule.class);
	
	
	ExceptionRule (String strLogFile, String strPattern, String strSolution)
	{
		s_log.debug("Creating rule for " + strLogFile + " " + strPattern + " " + strSolution);

		// "*" leaves m_logFilePattern null, which match treats as "any source".
		if (! strLogFile.equalsIgnoreCase("*"))
		{
			this.m_logFilePattern = Pattern.compile(strLogFile);
		}
		
		m_textPattern = Pattern.compile(strPattern);
		m_strSolution = strSolution;
	}
	
	
	boolean match(TraceView trcView, TraceLine trace)
	{
		return match(trcView.getSourceName(trace.getSource()), trace.getMessage());
	}
	
	boolean match(String strLogFile, String strText)
	{
		boolean bDeduced = false;
		Matcher m = null;

		s_log.debug("Checking for match " + strLogFile + " " + strText);
 		
		if (this.m_logFilePattern != null)
		{
			m = this.m_logFilePattern.matcher(strLogFile);
		}
		
		// A null matcher means no source pattern, so only the message pattern decides; find()
		// accepts a hit anywhere, not only a whole-string match.
		if (m == null || m.find())
		{
			m = this.m_textPattern.matcher(strText);
			
			if (m.find())
			{
				s_log.debug("matches!");
				bDeduced = true;
			}
		}
		
		if (!bDeduced)
		{
			s_log.debug("does not match");
		}
		
		return bDeduced;
	}
	
	String getSolution()
	{
		return this.m_strSolution;
	}
}

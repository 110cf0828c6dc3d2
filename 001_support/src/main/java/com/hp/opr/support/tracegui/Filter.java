/*
 * Static helpers select, filter, sort and mark trace lines. find returns the indexes of the lines
 * that pass both a whole-message regex and a level list. The match overloads return filtered lists
 * and build on the per-line predicates defined here. When their criterion is empty, they return
 * the caller's own list object instead of a copy. findTimeDelay gathers neighbouring lines
 * separated by more than a given gap and colours them in alternating groups.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Level;

public final class Filter
{
	/**
	 * DATE, NAME and LEVEL are sort fields handed to TraceComparator; DESCENDING and ASCENDING
	 * select the direction in sort.
	 */
	public static final int DATE = 0;
	public static final int NAME = 1;
	public static final int LEVEL = 2;
	public static final int DESCENDING = 1;
	public static final int ASCENDING = 0;
	private static Logger s_log = Logger.get(Filter.class); 
	
	private Filter()
	{
	}
	
	/**
	 * levels must not be null because its length is read. When both criteria are empty the result
	 * is an empty array, not every index.
	 */
	public static int[] find(String strRegEx, Level[] levels, List<TraceLine> traceLines, boolean bCaseSensitive)
	{
		int i = 0;
		int[] intArray = null;
		ArrayList<Integer> iMatches = new ArrayList<>();
		TraceLine t;
		Pattern p = null;
		Matcher m;

		s_log.debug("find: " + strRegEx);
		
		boolean	bCheckRegEx = true, bMatchRegEx, bMatchLevel, bCheckLevel = true;

		if((strRegEx == null) || (strRegEx.isEmpty()))
			bCheckRegEx = false;
			
		if(levels.length == 0)
			bCheckLevel = false;
			
		if(!bCheckLevel && !bCheckRegEx)
			return(new int[] {});

		// if regex is not null or empty check it
		int		iFlags = Pattern.DOTALL | Pattern.UNICODE_CASE;

		// Case sensitivity applies only here; the other regex helpers always match
		// case-sensitively.
		if(!bCaseSensitive)
			iFlags |= Pattern.CASE_INSENSITIVE;

		if(bCheckRegEx)
		{
			try 
			{
				p = java.util.regex.Pattern.compile(strRegEx, iFlags);
			} 
			catch(PatternSyntaxException e) 
			{
				s_log.error(e, "Illegal Expression " + strRegEx);			
				// A bad pattern yields an empty array, because no index has been collected yet.
				intArray = ArrayUtils.toPrimitive(iMatches.toArray(new Integer[iMatches.size()]));
				return(intArray);
			}
		}
			
		for(i=0; i < traceLines.size(); i++)
		{
			t = traceLines.get(i);

			bMatchRegEx = true;
			bMatchLevel = true;

			if(bCheckRegEx)
			{
				bMatchRegEx = false;
				m = p.matcher(t.getMessage());
	
				// The whole message must match, so "error" does not match "an error occurred" but
				// ".*error.*" does.
				if(m.matches())
					bMatchRegEx = true;
			}

			if(bCheckLevel)
			{
				bMatchLevel = false;
				
				for(Level level : levels)
				{
					// Levels are compared with == here, while match(Level[], TraceLine) uses
					// equals.
					if(level == t.getLevel())
					{
						bMatchLevel = true;
						break;
					}
				}
			}

			// if both are true add to list
			if(bMatchLevel && bMatchRegEx)
				iMatches.add(i);
		}

		intArray = ArrayUtils.toPrimitive(iMatches.toArray(new Integer[iMatches.size()]));
		return(intArray);
	}

	/**
	 * A null or empty regex returns the given list object itself. A pattern that fails to compile
	 * returns an empty list.
	 */
	public static List<TraceLine> match(String strRegEx, List<TraceLine> traceLines)
	{
		int i = 0;
		TraceLine t;
		Pattern p = null;

		s_log.debug("matching: " + strRegEx);
		
		if((strRegEx == null) || (strRegEx.isEmpty()))
			return(traceLines);

		// if regex is not null or empty check it

		int iFlags = Pattern.DOTALL | Pattern.UNICODE_CASE;

		ArrayList<TraceLine> filtered = new ArrayList<>();
		
		try 
		{
			p = java.util.regex.Pattern.compile(strRegEx, iFlags);
		} 
		catch(PatternSyntaxException e) 
		{
			s_log.error(e, "Illegal Expression " + strRegEx);
			return(filtered);
		}
			
		for(i=0; i < traceLines.size(); i++)
		{
			t = traceLines.get(i);

			if(matchRegEx(p, t.getMessage()))
				filtered.add(t);
		}
			
		return(filtered);
	}

	public static List<TraceLine> match(long lDate, List<TraceLine> traceLines, boolean bGreater)
	{
		int i = 0;
		TraceLine t;
	
		s_log.debug("matching date: " + lDate);

		// -1 means no date bound and returns the input list itself.
		if(lDate == -1)
			return(traceLines);
	
		ArrayList<TraceLine>	filtered = new ArrayList<>();
	
		for(i=0; i < traceLines.size(); i++)
		{
			t = traceLines.get(i);

			if(match(lDate, t, bGreater))
				filtered.add(t);
		}
			
		return(filtered);
	}

	public static List<TraceLine> matchName(TraceView trcView, String strName, List<TraceLine> traceLines)
	{
		int i = 0;
		TraceLine t;
	
		s_log.debug("matching name: " + strName);

		if((strName == null) || (strName.isEmpty()))
			return(traceLines);
	
		ArrayList<TraceLine>	filtered = new ArrayList<>();
	
		for(i=0; i < traceLines.size(); i++)
		{
			t = traceLines.get(i);

			// The name is looked up from the line's index, and matchString requires exact,
			// case-sensitive equality.
			if(matchString(strName, trcView.getName(t.getName())))
				filtered.add(t);
		}
			
		return(filtered);
	}
	
	public static List<TraceLine> matchSource(TraceView trcView, String strSource, List<TraceLine> traceLines)
	{
		int i = 0;
		TraceLine t;
		// The filtered list is built before the empty check, but the early return hands back the
		// input list instead.
		ArrayList<TraceLine>	filtered = new ArrayList<>();
	
		s_log.debug("matching source: " + strSource);

		if((strSource == null) || (strSource.isEmpty()))
			return(traceLines);
			
		for(i=0; i < traceLines.size(); i++)
		{
			t = traceLines.get(i);

			if(matchString(strSource, trcView.getSource(t.getSource())))
				filtered.add(t);
		}
			
		return(filtered);
	}

	/**
	 * A null or empty subject string is rejected before the pattern is compiled. The pattern is
	 * compiled on every call, so the Pattern overload is better for loops.
	 */
	public static boolean matchRegEx(String strRegEx, String strString)
	{
		if(strString == null)
			return(false);
			
		if(strString.isEmpty())
			return(false);

		int		iFlags = Pattern.DOTALL | Pattern.UNICODE_CASE;
		Pattern	p = null;

		try 
		{
			p = java.util.regex.Pattern.compile(strRegEx, iFlags);
		} 
		catch(PatternSyntaxException e) 
		{
			s_log.error(e, "Illegal Expression " + strRegEx);			
			return(false);
		}

		return(matchRegEx(p, strString));
	}
	
	public static boolean matchRegEx(Pattern p, String strLine)
	{
		Matcher m = p.matcher(strLine);
		return(m.matches());
	}

	/**
	 * An empty criterion accepts everything, while an empty subject against a real criterion is
	 * rejected.
	 */
	public static boolean matchString(String strMatchString, String strString)
	{
		if(strMatchString == null)
			return(true);
			
		if(strMatchString.isEmpty())
			return(true);
			
		if(strString == null)
			return(false);
			
		if(strString.isEmpty())
			return(false);

		return(strString.equals(strMatchString));
	}
	
	/**
	 * A null array accepts every line, but an empty array rejects every line. This is unlike find,
	 * where an empty array turns the level check off.
	 */
	public static boolean match(Level[] levels, TraceLine traceLine)
	{
		if(levels == null)
			return(true);
		
		for(Level level : levels)
		{
			if(traceLine.getLevel().equals(level))
				return(true);
		}

		return(false);
	}
	
	/**
	 * Both bounds are inclusive: a stamp equal to lDate passes in either direction.
	 */
	public static boolean match(long lDate, TraceLine t, boolean bGreater)
	{
		// return true on default
		if(lDate == -1)
			return(true);

		if(bGreater)
		{
			if(t.getDateStamp() >= lDate)
				return(true);
		}
		else
		{
			if(t.getDateStamp() <= lDate)
				return(true);
		}

		// when all is false return false
		return(false);
	}

	public static List<TraceLine> match(Level[] levels, List<TraceLine> traceLines)
	{
		int i = 0;
		TraceLine t;
	
		ArrayList<TraceLine>	filtered = new ArrayList<>();
			
		for(i=0; i < traceLines.size(); i++)
		{
			t = traceLines.get(i);

			if(match(levels, t))
				filtered.add(t);
		}
			
		return(filtered);
	}
	
	/**
	 * The list is sorted in place; any direction other than DESCENDING leaves it ascending.
	 */
	public static void sort(int iDirection, int iSortField, List<TraceLine> traceLines)
	{
		Collections.sort(traceLines, new TraceComparator(iSortField));

		if(iDirection == DESCENDING)
			Collections.reverse(traceLines);
	}

	/**
	 * Walks adjacent pairs from the end backwards, so filtered holds later lines first. A pair
	 * qualifies when its gap strictly exceeds lTimeDifference and, if bMatchCategory is set, both
	 * lines share a category. A line shared by two qualifying pairs is added once.
	 */
	public static List<TraceLine> findTimeDelay(List<TraceLine> currentlines, long lTimeDifference, boolean bMatchCategory)
	{
		// The loop reads from a copy, but the colours are set on the same TraceLine objects the
		// caller holds.
		ArrayList<TraceLine>	 lines =  new ArrayList<>(currentlines);
		ArrayList<TraceLine>	 filtered = new ArrayList<>();
		boolean					 bColor = false;
		Color 					 c = new Color(255, 204, 229);
		
		// loop through and get traces with time delay of desired length
		for(int index=lines.size()-1; index > 0; index--) 
		{
			TraceLine traceAfter = lines.get(index); 
			TraceLine traceBefore = lines.get(index-1);
	
			// check to see if want to match category
			if((!bMatchCategory) || (traceBefore.getName() == traceAfter.getName()))
			{
				// found time delay 
				if((traceAfter.getDateStamp() - traceBefore.getDateStamp()) > lTimeDifference)
				{
					// add traces to return list
					filtered.add(traceBefore);
	
					// don't re-add trace if already in list
					if(filtered.contains(traceAfter))
							bColor = !bColor;	
					else			
						filtered.add(traceAfter);
			
					// set color of both traces
					if(bColor)
					{
						traceBefore.setColor(c);
						traceAfter.setColor(c);
					}
					else
					{
						traceBefore.clearColor();
						traceAfter.clearColor();
					}
					
					bColor = !bColor;
				}
			}
		}
	
		s_log.debug("found time delay for traclines: " + filtered.size());	
		return(filtered);
	}
}

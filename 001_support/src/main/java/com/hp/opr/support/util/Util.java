/*
 * Static helpers for writing text to a file, timing a DNS lookup, reading a plain or zipped file
 * into lines, and running regular expressions over one string or a list of lines. Most search
 * methods compile the pattern with MULTILINE and UNICODE_CASE and add CASE_INSENSITIVE when asked.
 * They answer an empty result or -1 for a bad pattern instead of throwing. Several build on each
 * other: findStrWithIndexes uses findLines and findString, and getStringWithRetry uses find.
 * findValueWithName picks one of the two tag index finders, then collects lines up to a closing
 * parent tag.
 */
package com.hp.opr.support.util;

import com.hp.opr.support.tracegui.LGAnalyzer;
import com.hp.opr.support.tracegui.TraceView;
import com.hp.opr.util.api.logger.Logger;
import com.mf.opr.farrago.util.api.FunctionCaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class Util
{
	/**
	 * Method reference for InetAddress.getByName; getDNS hands it, with the host name, to s_caller
	 * instead of calling getByName directly.
	 */
	static final FunctionCaller.CF1<String,InetAddress,UnknownHostException> INET_ADDR_GET_BY_NAME = InetAddress::getByName;

	/**
	 * Shared by every getDNS call; setCaller swaps it, which changes how every later lookup is
	 * invoked.
	 */
	private static FunctionCaller s_caller = new FunctionCaller();

	@SuppressWarnings("unused")
	static void setCaller( FunctionCaller caller )
	{
		s_caller = caller;
	}

	private static Logger s_log = Logger.get(LGAnalyzer.class);

	private Util()
	{
	}

	/**
	 * Read once when the class loads; System.getProperty gives null when merc.home is not set.
	 */
	public static final String BAC_ENV_HOMEDIR = System.getProperty("merc.home");

    /**
     * Writes the text as UTF-8, replacing any existing file, and returns true only once the write
     * call finishes without an IOException. A name with no File.separator is treated as bare and
     * placed under merc.home/opr/tmp; any other name is opened as given.
     */
    public static boolean writeToFile(String toWrite, String fileName)
    {
        boolean result = false;

        File temp = null;

        if (!fileName.contains(File.separator))
        {
        	String bacHome = BAC_ENV_HOMEDIR + "/opr/tmp";
        	// Turns backslashes into forward slashes, so C:\x\opr/tmp becomes C:/x/opr/tmp and the
        	// path uses one separator style.
        	String outputDirPath = bacHome.replaceAll("\\\\", "/");
        	File outputDir = new File(outputDirPath);
        	// Creates the whole directory chain when missing; if mkdirs fails, the method returns
        	// false without writing anything.
        	if (!outputDir.exists())
        	{
        		if (!outputDir.mkdirs())
        		{
        			System.out.println("The directory" + outputDir.getAbsolutePath() + "cannot be created.");
        			return result;
        		}
        	}

        	temp = new File(outputDir.getAbsolutePath() + File.separator + fileName);
        }
        else
        {
        	temp = new File(fileName);
        }


        OutputStreamWriter writer = null;

        try
        {
        	writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8");
        	writer.write(toWrite);

        	result = true;
        }
        catch (IOException e)
        {
        	System.out.println("Unable to write output to file " + temp.getAbsolutePath() + ". " + e.getMessage());
        }
        finally
        {
        	// Closing is attempted even after a failed write; an error while closing is swallowed
        	// and does not change the returned result.
        	try
			{
				if(writer != null)
					writer.close();
			}
			catch(IOException e)
			{
				//ignore
			}
        }

        return result;
    }

	/**
	 * Resolves the name through s_caller and prints the canonical name, the address and the
	 * elapsed time. Any exception is caught and reported on standard output rather than thrown.
	 */
	public static void getDNS(String strHostName)
	{
		long current = System.currentTimeMillis();

		try
		{
			InetAddress address = s_caller.call(INET_ADDR_GET_BY_NAME, strHostName);
			String strCanHostName = address.getCanonicalHostName();
			String strIPAddress = address.getHostAddress();
			// Integer division truncates to whole seconds, so a 1999 ms lookup prints 1s and
			// anything under a second prints 0s.
			long lTotalTime = ( System.currentTimeMillis() - current ) / 1000L;
			System.out.println( "FQDN: " + strCanHostName );
			System.out.println( "IPAddress: " + strIPAddress );
			System.out.println( "Resolved " + strHostName + " in " + lTotalTime + "s" );
		}
		catch (Exception e)
		{
			long lTotalTime = ( System.currentTimeMillis() - current ) / 1000L;
			System.out.println( "Retrieving " + strHostName + " from DNS failed in " + lTotalTime + "s : " + e.getMessage() );
			return;
		}
	}

	/**
	 * Returns at most one element: the iGroup text of the first match in search. A bad pattern or
	 * no match gives an empty array. A group that took no part in the match gives a null element,
	 * and an iGroup beyond the pattern's groups makes Matcher.group throw.
	 */
	public static String[] findString( String strRegEx, String search, boolean bCaseSensitive, int iGroup )
	{
		String[] strArray;
		ArrayList<String> matches = new ArrayList<String>();

		int iFlags = Pattern.MULTILINE | Pattern.UNICODE_CASE;

		if ( !bCaseSensitive )
		{
			iFlags = iFlags | Pattern.CASE_INSENSITIVE;
		}

		Pattern p = null;

		try
		{
			p = Pattern.compile( strRegEx, iFlags );
		}
		catch ( PatternSyntaxException e )
		{
			strArray = ArrayUtils.toArray(new String[0]);
			return strArray;
		}

		Matcher m = p.matcher( search );

		// The break ends the loop after its first pass, so only the first match is collected.
		while ( m.find() )
		{
			matches.add( m.group( iGroup ) );
			break;
		}

		strArray = matches.toArray(new String[matches.size()]);
		return strArray;

	}

	/**
	 * Returns the zero-based indexes of the lines holding at least one match, in ascending order.
	 * For lines a1, b, a2 and pattern a\d the result is 0 and 2. A bad pattern or a null list
	 * yields an empty array.
	 */
	public static int[] findLines( String strRegEx, List<String> lines, boolean bCaseSensitive )
	{
		int[] intArray;
		ArrayList<Integer> iMatches = new ArrayList<Integer>();

		int iFlags = Pattern.MULTILINE | Pattern.UNICODE_CASE;

		if ( !bCaseSensitive )
		{
			iFlags = iFlags | Pattern.CASE_INSENSITIVE;
		}

		Pattern p = null;

		try
		{
			p = Pattern.compile( strRegEx, iFlags );

		}
		catch ( PatternSyntaxException e )
		{
			// iMatches is still empty at this point, so this yields a zero-length array.
			intArray = ArrayUtils.toPrimitive(iMatches.toArray(new Integer[iMatches.size()]));
			return intArray;
		}

		if (lines == null)
			return new int[0];

		for ( int i = 0; i < lines.size(); i++ )
		{
			String line = lines.get( i );
			Matcher m = p.matcher( line );

			if ( m.find() )
			{
				iMatches.add( Integer.valueOf( i ) );
			}
		}

		intArray = ArrayUtils.toPrimitive(iMatches.toArray(new Integer[iMatches.size()]));
		return intArray;
	}

	/**
	 * Unlike the other finders, a bad pattern is not caught here, so PatternSyntaxException
	 * reaches the caller. Case-sensitive searches use no flags at all; otherwise CASE_INSENSITIVE
	 * and UNICODE_CASE are set, and MULTILINE is set in neither case.
	 */
	public static String[] findMultiMatchOnLine( String strRegEx, String search, boolean bCaseSensitive )
	{
		ArrayList<String> matches = new ArrayList<String>();

		Pattern p = Pattern.compile( strRegEx, bCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
		Matcher m = p.matcher( search );

		while (m.find())

		{

			// Flattens each match into group 0 followed by every capture group, so (a)(b) over
			// abab gives ab, a, b, ab, a, b.
			for ( int i = 0; i <= m.groupCount(); i++ )

			{
				matches.add( m.group( i ) );

			}
		}

		String[] results = new String[matches.size()];

		matches.toArray( results );

		return results;

	}

	/**
	 * Keeps every match on every line, in line order and then position order. A null list or a bad
	 * pattern gives an empty list.
	 */
	public static List<String> findAll( String strRegEx, List<String> lines, boolean bCaseSensitive, int iGroup )
	{
		ArrayList<String> matches = new ArrayList<String>();

		if ( lines == null )
		{
			return matches;
		}

		int iFlags = Pattern.MULTILINE | Pattern.UNICODE_CASE;

		if ( !bCaseSensitive )
		{
			iFlags = iFlags | Pattern.CASE_INSENSITIVE;
		}

		Pattern p = null;

		try
		{
			p = Pattern.compile( strRegEx, iFlags );
		}
		catch ( PatternSyntaxException e )
		{
			return matches;
		}

		for ( int i = 0; i < lines.size(); i++ )
		{
			String line = lines.get( i );
			Matcher m = p.matcher( line );

			while ( m.find() )
			{

				matches.add( m.group( iGroup ) );

			}
		}

		return matches;

	}

	/**
	 * Logs and returns null when opening or reading throws IOException, so callers have to handle
	 * a null list. For a zip, the entry name is strPath minus the zip path and one separator
	 * character: /d/a.zip/logs/x.log with zip /d/a.zip gives logs/x.log.
	 */
	public static List<String> readInFile( String strPath, String strZipFile )
	{
		List<String> lines = null;

		try
		{
			if ( strZipFile != null )
			{
				lines = TraceView.readInZipFile( strPath.substring( strZipFile.length() + 1 ), strZipFile );
			}
			else
			{
				lines = TraceView.readInLines( new FileInputStream( strPath ) );
			}
		}
		catch ( IOException e )
		{
			s_log.error( e, "Could not open file " + strPath );
		}

		return lines;
	}

	/**
	 * Collects the iGroup text of the first match on each line, at most one per line. Lines x=1
	 * x=2, y and x=3, searched with x=(\d) and group 1, give 1 and 3.
	 */
	public static String[] find( String strRegEx, List<String> lines, boolean bCaseSensitive, int iGroup )
	{
		String[] results;
		ArrayList<String> matches = new ArrayList<String>();

		int iFlags = Pattern.MULTILINE | Pattern.UNICODE_CASE;

		if ( !bCaseSensitive )
		{
			iFlags = iFlags | Pattern.CASE_INSENSITIVE;
		}

		Pattern p = null;

		try
		{
			p = Pattern.compile( strRegEx, iFlags );
		}
		catch ( PatternSyntaxException e )
		{
			results = ArrayUtils.toArray(new String[0]);
			return results;
		}

		if ( lines != null )
		{
			for ( int i = 0; i < lines.size(); i++ )
			{
				String line = lines.get( i );
				Matcher m = p.matcher( line );

				while ( m.find() )
				{
					matches.add( m.group( iGroup ) );
					break;
				}
			}
		}

		results = new String[matches.size()];
		matches.toArray( results );
		return results;
	}

	/**
	 * First looks for lines holding both the opening and closing tag and takes the text between
	 * them; the greedy (.*) runs to the last closing tag on the line. With bFindMultiple false,
	 * the first such value is returned alone; otherwise all of them are gathered. strTag is placed
	 * into the pattern unescaped, so any regex characters in it act as regex.
	 */
	public static String[] getXMLMLValue( String strTag, List<String> lines, boolean bFindMultiple, boolean bCaseSensitive )
	{
		ArrayList<String> matches = new ArrayList<String>();
		Pattern p = null;
		String[] results;

		int iFlags = Pattern.MULTILINE | Pattern.UNICODE_CASE;

		if ( !bCaseSensitive )
		{
			iFlags = iFlags | Pattern.CASE_INSENSITIVE;
		}

		if ( lines == null )
		{
			results = ArrayUtils.toArray(new String[0]);
			return results;
		}

		try
		{
			p = Pattern.compile( "<" + strTag + ">(.*)</" + strTag + ">", iFlags );
		}
		catch ( PatternSyntaxException e )
		{
			results = ArrayUtils.toArray(new String[0]);
			return results;
		}

		for ( int i = 0; i < lines.size(); i++ )
		{
			String line = lines.get( i );
			Matcher m = p.matcher( line );

			if ( m.find() )
			{
				results = new String[1];
				results[0] = m.group( 1 );
				if ( !bFindMultiple )
				{
					return results;
				}

				matches.add( m.group( 1 ) );
			}

		}

		// No single-line value found: collect the lines from the opening tag up to the closing tag
		if ( matches.size() == 0 )
		{

			try
			{
				p = Pattern.compile( "<" + strTag + ">(.*)", iFlags );
			}
			catch ( PatternSyntaxException e )
			{
				results = ArrayUtils.toArray(new String[0]);
				return results;
			}
			// i lives outside the loop so the second scan resumes right after the opening-tag
			// line. When no opening tag exists, i equals lines.size() and nothing more is added.
			int i = 0;
			for ( ; i < lines.size(); i++ )
			{
				String line = lines.get( i );
				Matcher m = p.matcher( line );

				if ( m.find() )
				{
					matches.add( m.group( 1 ) );
					// Advances past the opening line before the break, because break skips the
					// loop's own increment.
					i++;
					break;
				}
			}

			try
			{
				p = Pattern.compile( "(.*)</" + strTag + ">", iFlags );
			}
			catch ( PatternSyntaxException e )
			{
				results = ArrayUtils.toArray(new String[0]);
				return results;
			}

			// Every line before the closing tag is added whole, and the closing line adds only its
			// text before the tag. Without a closing tag, all remaining lines are kept. Lines
			// <d>a, b and c</d> give a, b, c.
			for ( ; i < lines.size(); i++ )
			{
				String line = lines.get( i );
				Matcher m = p.matcher( line );

				if ( m.find() )
				{
					matches.add( m.group( 1 ) );
					break;
				}
				matches.add( line );
			}
		}

		results = new String[matches.size()];
		matches.toArray( results );
		return results;
	}

	public static String findStrWithIndexes( String strRegEx, List<String> stringList, int iLinesIndex, int iStringsIndex )
	{
		int[] lines = findLines( strRegEx, stringList, false );
		String[] strings;
		if ( lines.length > iLinesIndex )
		{
			strings = findString( strRegEx, stringList.get( lines[iLinesIndex] ), false, 1 );
			if ( strings.length > iStringsIndex )
			{
				return strings[iStringsIndex];
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * The tag name is matched case-sensitively, while its content is compared to strValue ignoring
	 * case. Returns the index of the first such line, or -1 when none matches, the list is null or
	 * the pattern is bad.
	 */
	public static int findIndexOfTagValue( String strTag, String strValue, List<String> lines )
	{
		Pattern p = null;

		int iFlags = Pattern.MULTILINE | Pattern.UNICODE_CASE;

		try
		{
			p = Pattern.compile( "<" + strTag + ">(.*)</" + strTag + ">", iFlags );

		}
		catch ( PatternSyntaxException e )
		{
			return -1;
		}

		if ( lines != null )
		{

			for ( int i = 0; i < lines.size(); i++ )
			{
				String line = lines.get( i );
				Matcher m = p.matcher( line );

				if ( m.find() )
				{
					if ( m.group( 1 ).equalsIgnoreCase( strValue ) )
					{
						return i;
					}
				}
			}

		}

		return -1;
	}

	/**
	 * Looks for the first parent opening line, then returns the first later line holding the tag
	 * opener, or -1 when a line closes the parent first. A tag on the parent's own line is not
	 * seen, because the scan moves on to the next line.
	 */
	public static int findIndexOfTagWithParent( String strTag, String strParent, List<String> lines )
	{
		Pattern pParentStart = null;
		Pattern pParentEnd = null;
		Pattern pTag = null;
		Pattern p = null;

		int iFlags = Pattern.MULTILINE | Pattern.UNICODE_CASE;

		try
		{
			pParentStart = Pattern.compile( "<" + strParent + ">", iFlags );
			pParentEnd = Pattern.compile( "</" + strParent + ">", iFlags );
			pTag = Pattern.compile( "<" + strTag + ">", iFlags );

		}
		catch ( PatternSyntaxException e )
		{
			return -1;
		}

		// p holds the current phase: first the parent opener, then the tag once the parent line
		// has been seen.
		p = pParentStart;

		if ( lines != null )
		{

			for ( int i = 0; i < lines.size(); i++ )
			{
				String line = lines.get( i );
				Matcher m = p.matcher( line );

				if ( m.find() )
				{
					if ( p == pParentStart )
					{
						p = pTag;
					}
					else if ( p == pTag )
					{
						return i;
					}
					else if ( p == pParentEnd )
					{
						return -1;
					}

				}
				else if ( p == pTag && pParentEnd.matcher( line ).find() )
				{
					return -1;
				}
			}
		}

		return -1;
	}

	/**
	 * Returns the lines after the located entry up to, but not including, the first line holding
	 * the closing parent tag, or all remaining lines if none does. An index of -1 gives an empty
	 * array. WINDOWS locates a name element whose text equals strName; every other type locates
	 * strName as a tag inside strParentTag.
	 */
	public static String[] findValueWithName( String strName, String strParentTag, List<String> lines, LGAnalyzer.OSType osType )
	{
		String[] results;
		ArrayList<String> matches = new ArrayList<String>();

		int iIndex = -1;

		if ( osType == LGAnalyzer.OSType.WINDOWS )
		{
			iIndex = findIndexOfTagValue( "name", strName, lines );
		}
		else
		{
			iIndex = findIndexOfTagWithParent( strName, strParentTag, lines );
		}

		if ( iIndex > -1 )
		{
			Pattern p = null;

			int iFlags = Pattern.MULTILINE | Pattern.UNICODE_CASE;

			// Collection starts after the found line, except for LINUX, where the tag line itself
			// is included.
			int iStart = iIndex + 1;

			if ( osType == LGAnalyzer.OSType.LINUX )
			{
				iStart = iIndex;
			}

			try
			{
				p = Pattern.compile( "</" + strParentTag + ">", iFlags );

			}
			catch ( PatternSyntaxException e )
			{
				results = ArrayUtils.toArray(new String[0]);
				return results;
			}

			for ( int i = iStart; i < lines.size(); i++ )
			{
				String line = lines.get( i );
				Matcher m = p.matcher( line );

				if ( m.find() )
				{
					break;
				}

				matches.add( line );
			}
		}

		results = new String[matches.size()];
		matches.toArray( results );
		return results;
	}

	/**
	 * Tries each expression in order through find, ignoring case and using group 1. Returns the
	 * iIndex-th value of the first expression that has a non-empty value there, otherwise an empty
	 * string. An exception from one expression, such as a match from a pattern with no group 1, is
	 * logged and the next expression is tried.
	 */
	public static String getStringWithRetry( String[] expressions, List<String> lines, int iIndex )
	{
		for ( String strRegEx : expressions )
		{
			try
			{
				String[] strings = find( strRegEx, lines, false, 1 );
				if ( ( strings != null ) && ( strings.length > iIndex ) && !strings[iIndex].isEmpty() )
				{
					return strings[iIndex];
				}
			}
			catch ( Exception e )
			{
				s_log.error( e );
			}
		}
		return "";
	}


}

/*
 * Builds an HTML health report for one server from a collected diagnostic folder (or a zip of it)
 * and an opr-checker text dump. analyzeLogGrabber reads files from the folder and
 * analyzeOPRCheckerFile parses the checker dump. Each pass fills instance fields that hold plain
 * values or finished HTML fragments, and writeToFile stitches them into one page, writes it and
 * can open it in a browser. The two passes share those fields. When a folder is given, the checker
 * pass skips server-type detection and leans on flags and versions set by the folder pass. Every
 * check that rates a value can raise the shared m_severity, which writeToFile returns.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.support.util.Util;
import com.hp.opr.support.util.Version;
import com.hp.opr.util.api.logger.Logger;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LGAnalyzer
{
    private static Logger s_log = Logger.get( LGAnalyzer.class );
    /**
     * Root of the collected data; null means only a checker file was supplied, and several methods
     * test this to choose their parsing route. It is used as a plain string prefix, so relative
     * paths joined to it must begin with a separator.
     */
    private final String m_strLgFolder;
    /**
     * Path of the checker dump. It is not final because hasOprCheckerFileTXT and
     * hasOprCheckerFileXML fill it in when they find the file in the folder or the zip, and
     * writeToFile prints it.
     */
    private String m_strOprCheckerFile;

    /**
     * These text fields start as empty strings because writeToFile concatenates them straight into
     * the page, and escapeHtml returns null for null input.
     */
    private String m_strLgServer = "";
    private String m_strLGOS = "";
    /**
     * Unlike its neighbours this has no initial value, so it stays null until getServerType runs.
     * It holds markup (a line break between two roles), so writeToFile inserts it unescaped.
     */
    private String m_strLgServerType;
    private String m_strLGJREVer = "";
    private String m_strLGOMiVer = "";
    /**
     * Accumulates one table row per hotfix line; getVersions resets it before adding rows.
     */
    private String m_strLGOMiHotfixHTML = "";
    private String m_strLGBSMVer = "";
    private String m_strLGEMFFeatureID = "";
    private String m_strLGEMFLicenseType = "";
    private String m_strLGEMFCapacity = "";
    private String m_strLGEMFDaysLeft = "";
    private String m_strLGEMFIsValid = "";
    private String m_strLGTBECFeatureID = "";
    private String m_strLGTBECLicenseType = "";
    private String m_strLGTBECCapacity = "";
    private String m_strLGTBECDaysLeft = "";
    private String m_strLGTBECIsValid = "";
    private String m_strLGSonicVer = "";
    private String m_strLgDBType = "";
    private String m_strLgDBServer = "";
    /**
     * The next two fields are table-row fragments, not whole tables, and are spliced inside the
     * version table in writeToFile.
     */
    private String m_strLgOPRAddVerHTML = "";
    private String m_strLgOPRAddPatchHTML = "";
    /**
     * From here down to m_strLgStagingOPRCheckerHTML the fields hold complete HTML fragments, each
     * built by one parsing method and emitted as is by writeToFile.
     */
    private String m_strLoggingHTML = "";
    private String m_strServiceTable = "";
    private String m_strHACTable = "";
    private String m_strCITable = "";
    private String m_strJVMtable = "";
    private String m_strChangedSettingsTable = "";
    private String m_strLGSonicTable = "";
    private String m_strLgStagingOPRCheckerHTML = "";
    /**
     * Server role flags. They start false and are only ever set to true, so later detection can
     * add a role but never remove one.
     */
    private boolean m_bIsDPS = false;
    private boolean m_bIsGWS = false;
    private String m_strLGSonicHTML = "";
    private String m_strHornetQHTML = "";
    /**
     * Prefix for the queue heading, set to the broker kind of the last table row written.
     */
    private String m_strQtype = "";
    private String m_strJmsUtil = "";
    /**
     * Worst severity found so far. Every assignment is guarded by an ordinal comparison, so it can
     * only rise from NORMAL.
     */
    private Analyzer.Severity m_severity = Analyzer.Severity.NORMAL;
    /**
     * Major and minor version parsed by getVersions. They decide m_bHornetQ, whether getJmsUtil
     * renders anything and which queue block writeToFile shows.
     */
    private int m_iMajorVer = 0;
    private int m_iMinorVer = 0;
    /**
     * Set by getVersions for older versions; it switches on the broker-log lookup in
     * analyzeLogGrabber and the alternate queue parsing in analyzeOPRCheckerFile.
     */
    private boolean m_bHornetQ = false;
    /**
     * Chosen in analyzeOPRCheckerFile from the content of the checker dump. getChangedSettings,
     * getJVMSettings and getCIData branch on it, so it must be set before they run.
     */
    private OSType m_osType = OSType.WINDOWS;
    /**
     * Static, so one archive path is shared by every instance. When non-null it is passed to each
     * Util.readInFile call, and the opr-checker lookups search the archive instead of the disk.
     */
    private static String s_strZipFile = null;

    /**
     * Only WINDOWS is tested explicitly; every other value takes the non-Windows parsing branches.
     */
    public enum OSType
    {
        WINDOWS,
        LINUX,
        CONTAINER
    }

    /**
     * Either argument may be null. A null folder selects checker-only mode, and a null checker
     * path may be filled in later by the hasOprCheckerFile methods.
     */
    public LGAnalyzer(
        String strLGFolder, String strOprCheckerFile )
    {
        m_strLgFolder = strLGFolder;
        m_strOprCheckerFile = strOprCheckerFile;
    }

    /**
     * Must be called before analysis, because every later read in any instance uses this value.
     */
    public static void setZipFile( String strZipFile )
    {
        s_strZipFile = strZipFile;
    }

    public static String getZipFile()
    {
        return s_strZipFile;
    }

    public String getLgServer()
    {
        return m_strLgServer;
    }

    public String getLgServerType()
    {
        return m_strLgServerType;
    }

    /**
     * Returns true at once if a checker path is already known, whichever format it has. Otherwise
     * it looks for opr-checker.txt in the zip or, with no zip set, in the folder. When found, it
     * records the folder-relative path as a side effect.
     */
    public boolean hasOprCheckerFileTXT()
    {
        if( m_strOprCheckerFile != null )
        {
            return true;
        }

        if( m_strLgFolder != null )
        {
            // Even when the file is found inside the archive, the recorded path is built from the
            // folder name; reads later pair it with s_strZipFile.
            if( s_strZipFile != null )
            {
                if( TraceView.findInZipFile( "opr-checker.txt", s_strZipFile, true ) != null )
                {
                    m_strOprCheckerFile = m_strLgFolder + File.separator + "opr-checker.txt";
                    return true;
                }
            }
            else if( new File( m_strLgFolder, "opr-checker.txt" ).exists() )
            {
                m_strOprCheckerFile = m_strLgFolder + File.separator + "opr-checker.txt";
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as hasOprCheckerFileTXT for the XML-style file. Both methods share
     * m_strOprCheckerFile, so once either has found a file, both return true from then on without
     * searching.
     */
    public boolean hasOprCheckerFileXML()
    {
        if( m_strOprCheckerFile != null )
        {
            return true;
        }

        if( m_strLgFolder != null )
        {
            if( s_strZipFile != null )
            {
                if( TraceView.findInZipFile( "opr-checker-xml.txt", s_strZipFile, true ) != null )
                {
                    m_strOprCheckerFile = m_strLgFolder + File.separator + "opr-checker-xml.txt";

                    return true;
                }
            }
            else if( new File( m_strLgFolder, "opr-checker-xml.txt" ).exists() )
            {
                m_strOprCheckerFile = m_strLgFolder + File.separator + "opr-checker-xml.txt";
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the five HTML-significant characters with entities and copies everything else; for
     * example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Null in gives null out, and an empty
     * string gives an empty string.
     */
    private static String escapeHtml( String strValue )
    {
        if( strValue == null )
        {
            return null;
        }
        StringBuilder sb = new StringBuilder( strValue.length() );
        for( char c : strValue.toCharArray() )
        {
            switch( c )
            {
                case '&': sb.append( "&amp;" ); break;
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" ); break;
                default: sb.append( c );
            }
        }
        return sb.toString();
    }

    /**
     * Reads a component table from the folder and builds "v<major> Build: <minor>" for the product
     * cell that matches strProduct exactly. The two cells following it are the major and minor
     * values, so a cell line followed by <td>10.12</td> and <td>345</td> yields v10.12 Build: 345.
     * Returns an empty string when the product is absent.
     */
    private String getVersion( String strFile, String strProduct )
    {
        String strOutput = "";

        List<String> versionFile = Util.readInFile( m_strLgFolder + strFile, s_strZipFile );

        int[] verLocation = Util.findLines( "td", versionFile, false );

        // The loop does not stop at a match, so if the product cell appears twice the last
        // occurrence wins. A match must be followed by two more td lines for the i+1 and i+2
        // lookups.
        for( int i = 0; i < verLocation.length; i++ )
        {
            if( versionFile.get( verLocation[i] ).equals( strProduct ) )
            {
                s_log.debug( versionFile.get( verLocation[i] ) );
                String strMajorVer = versionFile.get( verLocation[i + 1] );
                String strMinorVer = versionFile.get( verLocation[i + 2] );
                strOutput = "v"
                    + strMajorVer.replace( "<td>", "" ).replace( "</td>", "" )
                    + " Build: "
                    + strMinorVer.replace( "<td>", "" ).replace( "</td>", "" );
                s_log.debug( strOutput );
            }
        }

        return strOutput;
    }

    /**
     * Tries each regular expression in order and returns the captured value at iIndex from the
     * first one that yields a non-empty value. This lets one field be read from several dump
     * layouts; for example, "CIs (root): 42" fails the underscore form and is found by the second
     * pattern. Returns an empty string when none match.
     */
    private String getStringWithRetry(
        String[] expressions, List<String> lines, int iIndex )
    {
        for( String strRegEx : expressions )
        {
            try
            {
                // An exception from any single pattern is swallowed so the next pattern still gets
                // its turn.
                String[] strings = Util.find( strRegEx, lines, false, 1 );
                if( strings != null
                    && strings.length > iIndex
                    && !strings[iIndex].isEmpty() )
                {
                    return strings[iIndex];
                }
            }
            catch( Exception e )
            {
                //intentional
            }
        }

        return "";
    }

    /**
     * Builds the changed-settings table from the Windows name/value block or, on other systems,
     * from the XML-style infrastructure section.
     */
    private void getChangedSettings( List<String> lines )
    {
        String[] settings = null;

        if( m_osType == OSType.WINDOWS )
        {
            settings = Util.findValueWithName(
                "all_changedsettings", "opr-support-utils", lines, m_osType );
        }
        else
        {
            settings = Util.getXMLMLValue(
                "all_changed_infrastructure_settings", lines, false, false );
        }
        // The heading and table are written whenever any setting was returned, even if no line
        // carries the customer marker and so no row is added.
        if(settings.length > 0)
        {
            m_strChangedSettingsTable = "<h3>Changed Settings By Customer 1</h3><table class='list'>";

            for( String strSetting : settings )
            {
                // For a line such as "ns/key [customer:1] value=5", the split on the marker gives
                // "ns/key " and " value=5". The left side is split on '/' into the first two cells
                // and the right side on '=' into the third, giving ns, key and 5. Lines without
                // the marker are skipped.
                String[] tmp = strSetting.split( "\\[customer\\:1\\]" );
                if( tmp.length > 1 )
                {
                    String[] tmp2 = tmp[0].split( "\\/" );
                    String[] tmp3 = tmp[1].split( "=" );
                    m_strChangedSettingsTable += "<tr><td>" + escapeHtml( tmp2[0].trim() )+ "</td><td>"
                        + escapeHtml( tmp2[1].trim() ) + "</td><td>" + escapeHtml( tmp3[1].trim() ) + "</td></tr>";
                }
            }
            m_strChangedSettingsTable += "</table>";
        }
    }

    /**
     * Extracts the heap size from a JVM parameter string. For "#a#b#c#-Xms1g -Xmx2g", splitting on
     * '#' gives five parts because of the leading empty one, so part 4 "-Xms1g -Xmx2g" is kept.
     * Its second space-separated token "-Xmx2g" then loses its first four characters, leaving
     * "2g".
     */
    private String getXmxFromString( String strParam )
    {
        String strJVM = strParam;

        String[] tmp = strParam.split( "#" );
        if( strParam.startsWith( "#" ) && tmp.length > 4 )
        {
            strJVM = tmp[4];
        }

        // With a single token the string is returned unchanged. Otherwise the second token must be
        // at least four characters long for the substring to succeed.
        String[] tmpSpace = strJVM.split( " " );
        if( tmpSpace.length > 1 )
        {
            strJVM = tmpSpace[1].substring( 4 );
        }

        return strJVM;
    }

    /**
     * values holds four ascending limits in MB. A value below values[0] is CRITICAL, below
     * values[1] MAJOR, below values[2] MINOR, below values[3] WARNING, and anything else NORMAL.
     */
    private Analyzer.Severity getJVMProcessSeverity( long lValue, long[] values )
    {
        Analyzer.Severity severity = Analyzer.Severity.NORMAL;

        if( lValue < values[0] )
        {
            severity = Analyzer.Severity.CRITICAL;
        }
        else if( lValue < values[1] )
        {
            severity = Analyzer.Severity.MAJOR;
        }
        else if( lValue < values[2] )
        {
            severity = Analyzer.Severity.MINOR;
        }
        else if( lValue < values[3] )
        {
            severity = Analyzer.Severity.WARNING;
        }

        return severity;
    }

    /**
     * Picks the limits by process name, ignoring case; an unknown name is NORMAL. Example: bus at
     * 1500 MB is not below 1184 but is below 1728, so it is MAJOR.
     */
    private Analyzer.Severity getJVMSeverity(
        String strName, long lValue )
    {
        Analyzer.Severity severity = Analyzer.Severity.NORMAL;

        if( strName.equalsIgnoreCase( "bus" ) )
        {
            severity = getJVMProcessSeverity( lValue, new long[]{ 1184, 1728, 2240, 4096 } );
        }
        else if( strName.equalsIgnoreCase( "marble_supervisor" ) )
        {
            severity = getJVMProcessSeverity( lValue, new long[]{ 512, 1280, 2048, 4096 } );
        }
        else if( strName.equalsIgnoreCase( "odb" ) )
        {
            // The odb limits depend on m_bIsDPS, so getServerType must have run first. In the
            // non-DPS set the third and fourth limits are equal, so that case can never rate
            // WARNING.
            if( m_bIsDPS )
            {
                severity = getJVMProcessSeverity( lValue, new long[]{ 3100, 3400, 4500, 8192 } );
            }
            else
            {
                severity = getJVMProcessSeverity( lValue, new long[]{ 256, 512, 1024, 1024 } );
            }
        }
        else if( strName.equalsIgnoreCase( "mercuryas" ) )
        {
            severity = getJVMProcessSeverity( lValue, new long[]{ 1280, 1536, 4092, 8192 } );
        }
        else if( strName.equalsIgnoreCase( "wde" ) )
        {
            severity = getJVMProcessSeverity( lValue, new long[]{ 384, 896, 2140, 4096 } );
        }
        else if( strName.equalsIgnoreCase( "opr" ) )
        {

            severity = getJVMProcessSeverity( lValue, new long[]{ 1024, 1408, 3764, 8192 } );
        }
        else if( strName.equalsIgnoreCase( "OPR-SCRIPTING-HOST" ) )
        {
            // With the first three limits equal, only CRITICAL (below 256), WARNING (256 to 4095)
            // or NORMAL can result here; the next branch has all limits at 84, giving only
            // CRITICAL or NORMAL.
            severity = getJVMProcessSeverity( lValue, new long[]{ 256, 256, 256, 4096 } );
        }
        else if( strName.equalsIgnoreCase( "schedulergw" ) )
        {
            severity = getJVMProcessSeverity( lValue, new long[]{ 84, 84, 84, 84 } );
        }
        else if( strName.equalsIgnoreCase( "businessImpact_service" ) )
        {
            severity = getJVMProcessSeverity( lValue, new long[]{ 256, 784, 1200, 1200 } );
        }

        return severity;
    }

    /**
     * Builds three fragments: system memory against the summed JVM heaps, swap usage on Linux, and
     * a per-process heap list. Each colored cell raises m_severity. The fragments are appended to
     * m_strJVMtable in that order.
     */
    private void getJVMSettings( List<String> lines )
    {
        String[] dataParams = null;
        String[] dataNames = null;
        String[] systemMem = null;
        String[] strSwapUsed = null;
        String strTotalTable = "";
        String strSwapTable = "";
        StringBuffer strJVMTable = new StringBuffer();
        long lTotalJVM = 0;
        float fTotalSystem = 0;
        float fSwapUsed = 0;

        if( m_osType == OSType.LINUX )
        {
            systemMem = Util.getXMLMLValue( "memtotal", lines, false, false );
            if( systemMem.length > 0 )
            {
                // Drops the last three characters, a unit suffix, before parsing; for example
                // "16000 kB" becomes 16000. A value that is not numeric after trimming makes
                // parseFloat throw.
                fTotalSystem = Float.parseFloat( systemMem[0].substring( 0, systemMem[0].length() - 3 ).trim() );
            }

            strSwapUsed = Util.getXMLMLValue( "swapused", lines, false, false );
            if( strSwapUsed.length > 0 )
            {
                fSwapUsed = Float.parseFloat( strSwapUsed[0].substring( 0, strSwapUsed[0].length() - 3 ).trim() );
            }
        }
        else
        {
            systemMem = Util.getXMLMLValue( "physical_memory", lines, false, false );
            if( systemMem.length > 0 )
            {
                // Converts a decimal comma to a point, so "15,9" parses as 15.9.
                fTotalSystem = Float.parseFloat( systemMem[0].replace( ',', '.' ) );
            }

        }

        // The parameter and name lists are indexed together, so the code relies on them appearing
        // in the same order with at least as many parameters as names.
        dataParams = Util.getXMLMLValue( "VmParams", lines, true, false );
        dataNames = Util.getXMLMLValue( "ProcessName", lines, true, false );
        if(dataNames.length > 0)
        {
            strJVMTable.append( "<h3>JVM Settings</h3><table class='list'>" );

            for( int i = 0; i < dataNames.length; i++ )
            {
                String strName = dataNames[i];
                String strParam = dataParams[i];
                Analyzer.Severity severity = Analyzer.Severity.NORMAL;

                String strJVM = getXmxFromString( strParam );
                // Skips the heap figure when the extracted text is too short to hold a number plus
                // a unit; such a process gets a NORMAL cell and adds nothing to the total.
                if( strJVM.length() >= 2 )
                {
                    char cUnit = Character.toLowerCase( strJVM.charAt( strJVM.length() - 1 ) );
                    // The last character is the unit. "2g" gives 2 * 1024 = 2048 MB, "524288k"
                    // gives 524288 / 1024 = 512, and any other unit, such as m, keeps the number
                    // as MB.
                    long lTmp = Long.parseLong( strJVM.substring( 0, strJVM.length() - 1 ) ) * ( cUnit == 'g' ? 1024 : 1 ) / ( cUnit == 'k' ? 1024 : 1 );
                    lTotalJVM += lTmp;
                    severity = getJVMSeverity( strName, lTmp );

                }

                strJVMTable.append( "<tr><td>" );
                strJVMTable.append( escapeHtml( strName ) );
                strJVMTable.append( "</td>" );
                if( severity.ordinal() > Analyzer.Severity.NORMAL.ordinal() )
                {
                    strJVMTable.append( "<td style='background: " );
                    strJVMTable.append( Analyzer.getColor( severity ) );
                    strJVMTable.append( "'>" );

                    if( severity.ordinal() > m_severity.ordinal() )
                    {
                        m_severity = severity;
                    }
                }
                else
                {
                    strJVMTable.append( "<td>" );
                }
                strJVMTable.append( escapeHtml( strJVM ) );
                strJVMTable.append( "</td></tr>" );
            }

            strJVMTable.append( "</table>" );
        }

        // Rated only when system memory was read. The ratio of summed heaps to memory sets the
        // color: 12000 MB of heaps on 16000 MB is 0.75, above 0.7, so MINOR. Above 0.9 is
        // CRITICAL.
        if( fTotalSystem > 0 )
        {
            Analyzer.Severity severity = Analyzer.Severity.NORMAL;
            float fJVMUsagePercent = lTotalJVM / fTotalSystem;

            strTotalTable += "<h3>System Memory</h3><table class='list'>";
            strTotalTable += "<tr><th>System Memory</th><th>Total Memory Required By JVM</th></tr>";
            strTotalTable += "<tr><td>" + fTotalSystem + " MB</td>";
            if( fJVMUsagePercent> 0.9 )
            {
                severity = Analyzer.Severity.CRITICAL;
            }
            else if( fJVMUsagePercent> 0.8 )
            {
                severity = Analyzer.Severity.MAJOR;
            }
            else if( fJVMUsagePercent> 0.7 )
            {
                severity = Analyzer.Severity.MINOR;
            }
            else if( fJVMUsagePercent> 0.6 )
            {
                severity = Analyzer.Severity.WARNING;
            }

            if( severity.ordinal() > Analyzer.Severity.NORMAL.ordinal() )
            {
                strTotalTable += "<td style='background: " + Analyzer.getColor( severity ) + "'>";
                if( severity.ordinal() > m_severity.ordinal() )
                {
                    m_severity = severity;
                }
            }
            else
            {
                strTotalTable +="<td>";
            }

            strTotalTable += lTotalJVM + " MB</td></tr>";
            strTotalTable += "</table>";
        }

        // Any positive swap use is at least WARNING. For example 6000 MB passes the 5000 limit and
        // rates MAJOR, and more than 10000 rates CRITICAL.
        if( fSwapUsed> 0 )
        {
            Analyzer.Severity severity = Analyzer.Severity.NORMAL;
            strSwapTable += "<h3>Swap Used</h3><table class='list'>";
            strSwapTable += "<tr>";

            if( fSwapUsed > 10000 )
            {
                severity = Analyzer.Severity.CRITICAL;
            }
            else if( fSwapUsed > 5000 )
            {
                severity = Analyzer.Severity.MAJOR;
            }
            else if( fSwapUsed > 2000 )
            {
                severity = Analyzer.Severity.MINOR;
            }
            else if( fSwapUsed > 0 )
            {
                severity = Analyzer.Severity.WARNING;
            }

            if( severity.ordinal() > Analyzer.Severity.NORMAL.ordinal() )
            {
                strSwapTable += "<td style='background: " + Analyzer.getColor( severity ) + "'>";
                if( severity.ordinal() > m_severity.ordinal() )
                {
                    m_severity = severity;
                }
            }
            else
            {
                strSwapTable +="<td>";
            }

            strSwapTable += fSwapUsed + " MB</td></tr>";
            strSwapTable += "</table>";
        }

        // These use +=, so calling this method a second time on the same instance appends a second
        // copy of each fragment.
        if( strTotalTable.length() > 0 )
        {
            m_strJVMtable += strTotalTable;
        }

        if( strSwapTable.length() > 0 )
        {
            m_strJVMtable += strSwapTable;
        }

        if( strJVMTable.length() > 0 )
        {
            m_strJVMtable += strJVMTable;
        }
    }

    /**
     * Reads nine CI counts with getStringWithRetry, which accepts underscore, space and "="
     * layouts, into a fixed table. For data processing servers it then appends a histogram of CI
     * types rated by count.
     */
    private void getCIData(
        List<String> lines )
    {
        String strLGCIs = getStringWithRetry(
            new String[]{ "CIs_\\(root\\): (.*)", "CIs \\(root\\): (.*)",
                "^CIs \\(root\\) = (.*)" }, lines, 0 );
        String strLGObjects = getStringWithRetry(
            new String[]{ "Objects: (.*)", "^Objects = (.*)" }, lines, 0 );

        String strLGLinks = getStringWithRetry(
            new String[]{ "Links: (.*)", "^Links = (.*)" }, lines, 0 );
        String strLGITUN = getStringWithRetry(
            new String[]{ "IT_Universe_Objects: (.*)", "IT Universe Objects: (.*)",
                "^IT Universe Objects = (.*)" }, lines, 0 );
        String strLGITWL = getStringWithRetry(
            new String[]{ "IT_World_Links: (.*)", "IT World Links: (.*)",
                "^IT World Links = (.*)" }, lines, 0 );
        String strLGCO = getStringWithRetry(
            new String[]{ "Configuration_Objects: (.*)", "Configuration Objects: (.*)",
                "^Configuration Objects = (.*)" }, lines, 0 );
        String strLGCL = getStringWithRetry(
            new String[]{ "Configuration_Links: (.*)", "Configuration Links: (.*)",
                "^Configuration Links = (.*)" }, lines, 0 );
        String strLGNodes = getStringWithRetry(
            new String[]{ "Nodes: (.*)", "^Nodes = (.*)" }, lines, 0 );
        String strLGTotal = getStringWithRetry(
            new String[]{ "Total_Result_Count: (.*)", "Total Result Count: (.*)",
                "^Total Result Count = (.*)" }, lines, 0 );

        s_log.debug( strLGCIs );
        s_log.debug( strLGObjects );
        s_log.debug( strLGLinks );
        s_log.debug( strLGITUN );
        s_log.debug( strLGITWL );
        s_log.debug( strLGCO );
        s_log.debug( strLGCL );
        s_log.debug( strLGNodes );
        s_log.debug( strLGTotal );

        m_strCITable = "<h3>CI Table</h3><table class='list'>";
        m_strCITable += "<tr><td>CIs (root)</td><td>" + escapeHtml( strLGCIs ) + "</td></tr>";
        m_strCITable += "<tr><td>Objects</td><td>" + escapeHtml( strLGObjects ) + "</td></tr>";

        m_strCITable += "<tr><td>Links</td><td>" + escapeHtml( strLGLinks ) + "</td></tr>";
        m_strCITable += "<tr><td>IT Universe Objects</td><td>" + escapeHtml( strLGITUN ) + "</td></tr>";
        m_strCITable += "<tr><td>IT World Links</td><td>" + escapeHtml( strLGITWL ) + "</td></tr>";
        m_strCITable += "<tr><td>Configuration Objects</td><td>" + escapeHtml( strLGCO ) + "</td></tr>";
        m_strCITable += "<tr><td>Configuration Links</td><td>" + escapeHtml( strLGCL ) + "</td></tr>";
        m_strCITable += "<tr><td>Nodes</td><td>" + escapeHtml( strLGNodes ) + "</td></tr>";
        m_strCITable += "<tr><td>Total Result Count</td><td>" + escapeHtml( strLGTotal ) + "</td></tr>";
        m_strCITable += "</table>";
        String[] data = null;

        // The histogram section and its entry tags differ by platform, so the name pair passed to
        // Util.findValueWithName depends on m_osType.
        if( m_osType == OSType.WINDOWS )
        {
            data = Util.findValueWithName( "CiTypeHistogram", "CiResolverInfo", lines, m_osType );
        }
        else
        {
            data = Util.findValueWithName( "citypehistogram", "citypehistogram", lines, m_osType );
        }
        if( data.length > 0 )
        {
            m_strCITable += "<h3>CI Type Histogram</h3><table class='list'>";

            for( String strCI : data )
            {
                String strCIData = null;
                ArrayList<String> list = new ArrayList<String>();
                list.add( strCI );

                if( m_osType == OSType.WINDOWS )
                {
                    // Each Windows entry is wrapped in a one-line list so getXMLValue reads the
                    // data tag from that entry alone.
                    strCIData = getXMLValue( list , "data" );
                }
                else
                {
                    if( strCI.trim().startsWith( "<citypehistogram>" ) )
                    {
                        // Strips the 17-character opening tag "<citypehistogram>" when the entry
                        // starts with it.
                        strCIData = strCI.trim().substring( 17 );
                    }
                    else
                    {
                        strCIData = strCI;
                    }
                }

                if( !strCIData.isEmpty() )
                {
                    String[] tmp = strCIData.split( " " );
                    // Only entries whose first space-separated token starts with a digit are
                    // rated. That token is the count and the fifth token is the label, so a rated
                    // entry needs at least five tokens.
                    if(Character.isDigit(tmp[0].charAt( 0 ) ) )
                    {
                        long lTmp = Long.parseLong( tmp[0] );
                        Analyzer.Severity severity = Analyzer.Severity.NORMAL;

                        // Example: a count of 1500000 is above 1000000 but not above 2000000, so
                        // it is MINOR; above 5000000 is CRITICAL.
                        if( lTmp > 5000000 )
                        {
                            severity = Analyzer.Severity.CRITICAL;
                        }
                        else if( lTmp > 2000000 )
                        {
                            severity = Analyzer.Severity.MAJOR;
                        }
                        else if( lTmp > 1000000 )
                        {
                            severity = Analyzer.Severity.MINOR;
                        }
                        else if( lTmp > 500000 )
                        {
                            severity = Analyzer.Severity.WARNING;
                        }

                        m_strCITable += "<tr><td>" + escapeHtml( tmp[4] ) + "</td>";

                        if( severity.ordinal() > Analyzer.Severity.NORMAL.ordinal() )
                        {
                            m_strCITable += "<td style='background: " + Analyzer.getColor( severity ) + "'>";
                            if( severity.ordinal() > m_severity.ordinal() )
                            {
                                m_severity = severity;
                            }
                        }
                        else
                        {
                            m_strCITable +="<td>";
                        }

                        m_strCITable += tmp[0] + "</td></tr>";
                    }
                }
            }
            m_strCITable += "</table>";
        }
    }

    /**
     * Sets the role flags from setup-style lines where the value, after removing quotes, must be
     * exactly 1. For example Gateway="1" sets the gateway flag. It then derives the display label.
     */
    void getServerType( List<String> lines )
    {
        String[] serverType = Util.find( "Data_Processing_Server=(.*)", lines, false, 1 );
        if( serverType.length == 0 )
        {
            serverType = Util.find( "Data_Processing_Server: (.*)", lines, false, 1 );
        }
        if( serverType.length == 0 )
        {
            serverType = Util.find( "Data_Processing_Server=(.*)", lines, false, 1 );
        }
        // The third lookup repeats the first pattern, so only the "=" and ": " layouts are really
        // tried.
        if( serverType.length > 0 && serverType[0].replace( "\"", "" ).equals( "1" ) )
        {
            m_bIsDPS = true;
        }
        serverType = Util.find( "Gateway=(.*)", lines, false, 1 );
        if( serverType.length == 0 )
        {
            serverType = Util.find( "Gateway: (.*)", lines, false, 1 );
        }
        if( serverType.length > 0 && serverType[0].replace( "\"", "" ).equals( "1" ) )
        {
            m_bIsGWS = true;
        }

        // Fallback when neither role was found: use the servertype entry, or failing that the zip
        // or folder name. DPS_, GW_ and Single_ name fragments map to data processing, gateway and
        // both. A servertype value matching neither keyword sets both roles.
        if( !m_bIsDPS && !m_bIsGWS )
        {
            serverType = Util.find( "<servertype>(.*)", lines, false, 1 );
            if( serverType.length == 0 )
            {
                String strLgName = m_strLgFolder != null ? m_strLgFolder : "";

                if( s_strZipFile != null )
                {
                    strLgName = s_strZipFile;
                }

                if( strLgName.contains( "DPS_" ) )
                {
                    m_bIsDPS = true;
                }
                else if( strLgName.contains( "GW_" ) )
                {
                    m_bIsGWS = true;
                }
                else if( strLgName.contains( "Single_" ) )
                {
                    m_bIsGWS = true;
                    m_bIsDPS = true;
                }
                else
                {
                    s_log.error( "No server type found!" );
                }
            }
            else if( serverType[0].contains( "Processing" ) )
            {
                m_bIsDPS = true;
            }
            else if( serverType[0].contains( "Gateway" ) )
            {
                m_bIsGWS = true;
            }
            else
            {
                m_bIsDPS = true;
                m_bIsGWS = true;
            }
        }

        // The combined label contains a line break tag, so it is meant to be inserted without
        // escaping.
        if( m_bIsGWS && m_bIsDPS )
        {
            m_strLgServerType = "Gateway Server<br>Data Processing";
        }
        else if( m_bIsDPS )
        {
            m_strLgServerType = "Data Processing Server";
        }
        else if( m_bIsGWS )
        {
            m_strLgServerType = "Gateway Server";
        }
        else
        {
            m_strLgServerType = "";
        }
        s_log.debug( m_strLgServerType );
    }

    /**
     * Searches a single line of the list, so a tag that closes on a later line yields an empty
     * string.
     */
    public static String getXMLValue( List<String> lines, String strTag, int iIndex )
    {
        ArrayList<String> linesToCheck = new ArrayList<>();
        linesToCheck.add( lines.get( iIndex ) );
        return getXMLValue( linesToCheck, strTag );
    }

    /**
     * Returns the text between <strTag> and </strTag>, possibly spread over several lines joined
     * with the platform line separator. Only the first opening tag is used, and an empty string is
     * returned when either tag is missing.
     */
    public static String getXMLValue( List<String> lines, String strTag )
    {
        String separator = System.getProperty( "line.separator" );
        StringBuilder strResult = new StringBuilder();
        int iStart = -1;
        int iEnd = -1;
        int iFlags = Pattern.MULTILINE | Pattern.UNICODE_CASE;
        Pattern p = null;

        try
        {
            // The tag goes into the pattern as regex text, so dots in tags such as
            // opr.db.connection.dbtype match any character, and a tag that is not a valid pattern
            // returns an empty string.
            p = Pattern.compile( "<" + strTag + ">(.*)", iFlags );
        }
        catch( PatternSyntaxException e )
        {
            return "";
        }

        if( lines != null )
        {
            for( int i = 0; i < lines.size(); i++ )
            {
                String line = lines.get( i );

                Matcher m = p.matcher( line );
                if( m.find() )
                {
                    strResult.append( m.group( 1 ) );
                    iStart = i;
                    break;
                }
            }
        }

        if( iStart == -1 )
        {
            return "";
        }

        try
        {
            p = Pattern.compile( "(.*)</" + strTag + ">", iFlags );
        }
        catch( PatternSyntaxException e )
        {
            return "";
        }

        if( lines != null )
        {
            for( int i = iStart; i < lines.size(); i++ )
            {
                String line = lines.get( i );
                Matcher m = p.matcher( line );

                if( m.find() )
                {
                    // Same-line case: for "<a>x</a>" the first pass stored "x</a>", and
                    // re-matching that against the closing pattern leaves "x".
                    if( iStart == i )
                    {
                        Matcher m2 = p.matcher( strResult );
                        if( m2.find() )
                        {
                            return m2.group( 1 );
                        }
                    }
                    else
                    {
                        strResult.append( m.group( 1 ) );
                    }
                    iEnd = i;
                    break;
                }
                else if( iStart != i )
                {
                    // Lines between the open and close tags are kept whole. For "<a>one", "two",
                    // "three</a>" the result is "one", separator, "two", separator, "three".
                    strResult.append( separator );
                    strResult.append( lines.get( i ) );
                }
            }
        }

        if( iEnd == -1 )
        {
            return "";
        }

        return strResult.toString();
    }

    /**
     * Fills the database type and host from whichever layout the lines use: "=" pairs, ": " pairs
     * or XML-style tags. An empty or null list only sets the type to Unknown and leaves the host
     * unchanged.
     */
    private void getDBInfo(
        List<String> lines )
    {
        if( lines == null || lines.size() == 0 )
        {
            m_strLgDBType = "Unknown";
            return;
        }

        String[] dbType = Util.find( "dbType=(.*)", lines, false, 1 );

        if( dbType.length == 0 )
        {
            dbType = Util.find( "dbType: (.*)", lines, false, 1 );
        }

        if( dbType.length == 0 )
        {
            dbType = Util.find( "<dbtype>(.*)", lines, false, 1 );
        }

        if( dbType.length > 0 )
        {
            s_log.debug( dbType[0] );
            // The digit checks run in this order on the raw value, so a value containing both 2
            // and 5 takes the first label.
            if( dbType[0].contains( "2" ) )
            {
                m_strLgDBType = "Microsoft SQL Server";
            }
            else if( dbType[0].contains( "3" ) )
            {
                m_strLgDBType = "Oracle";
            }
            else if( dbType[0].contains( "5" ) )
            {
                m_strLgDBType = "PostgreSQL";
            }
        }

        // The field keeps its value between calls, so the XML fallback is used only while no type
        // has been found in this or an earlier call.
        if( m_strLgDBType.isEmpty() )
        {
            m_strLgDBType =
                getXMLValue( lines, "opr.db.connection.dbtype" ).replace( "\"", "" );
        }

        // Host lookups run from the most common layout to the rarest, each only while the host is
        // still empty, and double quotes are removed at every step.
        String[] lgDBServer = Util.find( "dbHost: (.*)", lines, false, 1 );

        if( lgDBServer.length == 0 )
        {
            lgDBServer = Util.find( "dbHost=(.*)", lines, false, 1 );
        }

        if( lgDBServer.length == 0 )
        {
            lgDBServer = Util.find( "opr.db.connection.host: (.*)", lines, false, 1 );
        }

        if( lgDBServer.length > 0 )
        {
            m_strLgDBServer = lgDBServer[0].replace( "\"", "" );
        }

        if( m_strLgDBServer.isEmpty() )
        {
            m_strLgDBServer =
                getXMLValue( lines, "dbhost" ).replace( "\"", "" );
        }

        if( m_strLgDBServer.isEmpty() )
        {
            m_strLgDBServer =
                getXMLValue( lines, "dbHost" ).replace( "\"", "" );
        }

        if( m_strLgDBServer.isEmpty() )
        {
            m_strLgDBServer =
                getXMLValue( lines, "opr.db.connection.host" ).replace( "\"", "" );
        }

        // A type containing 5 together with a local host is relabelled as the embedded variant.
        if( dbType.length > 0 && dbType[0].contains( "5" ) && m_strLgDBServer.equals( "localhost" ) )
        {
            m_strLgDBType = "Embedded PostgreSQL";
        }
    }

    /**
     * Takes the hostname from "hostname: " text, stripping single quotes, or else from a hostname
     * tag.
     */
    private void getHostName(
        List<String> lines )
    {
        String[] oprCheckerHostName = Util.find( "hostname: (.*)", lines, false, 1 );
        if( oprCheckerHostName.length == 0 )
        {
            m_strLgServer =
                getXMLValue( lines, "hostname" );
        }
        else
        {
            m_strLgServer = oprCheckerHostName[0].replace( "'", "" );
        }
        s_log.debug( "Hostname " + m_strLgServer );
    }

    /**
     * Collects version, patch and hotfix data from a checker dump in whichever of several layouts
     * it uses. It then parses m_strLGBSMVer into major and minor numbers and sets m_bHornetQ.
     */
    private void getVersions(
        List<String> lines )
    {
        String[] omiVer = Util.find( "opr_patchlevel: Version: (.*)", lines, false, 1 );
        String[] omiVer2 = Util.find( "<base Version>Version: (.*)", lines, false, 1 );

        // Without a patchlevel line, the third Version and Build lines (index 2) are paired; the
        // first two matches are skipped.
        if( omiVer.length == 0 )
        {
            int[] omiVerTemp = Util.findLines( "Version: (.*)", lines, false );
            int[] omiBuildTemp = Util.findLines( "Build: (.*)", lines, false );
            int[] omiPatchTemp = Util.findLines( "Patch: (.*)", lines, false );

            if( omiVerTemp.length > 2 && omiBuildTemp.length > 2 )
            {
                m_strLGOMiVer = lines.get( omiVerTemp[2] ).replace( "Version: ", "" )
                    + " " + lines.get( omiBuildTemp[2] );
            }
            // The patch row comes from the third Patch line. Otherwise the version is taken from
            // the baseversion tag or from a component table.
            if( omiPatchTemp.length > 2 && omiVer2.length < 2 )
            {
                m_strLgOPRAddPatchHTML = "<tr><td>OMi Patch</td><td>"
                    + escapeHtml( lines.get( omiPatchTemp[2] ).replace( "Patch: ", "" ) ) + "</td></tr>";
            }
            else
            {
                String omiVer3 = getXMLValue( lines, "opr_baseversion" );
                if( omiVer3.isEmpty() )
                {
                    // Scans component, version, build and patch lines for the core component entry
                    // and reads version, build and patch from the three matched lines after it.
                    // Each tag is tried in lower case and then capitalised. The scan stops at the
                    // first such entry.
                    int[] omiVerLocation = Util.findLines( "component|version|build|patch", lines, false );
    
                    for( int x = 0; x < omiVerLocation.length; x++ )
                    {
                        s_log.debug( lines.get( omiVerLocation[x] ) );
                        if( lines.get( omiVerLocation[x] ).contains( "OMi Core" ) )
                        {
                            String strOMiMajorVer = getXMLValue( lines, "version", omiVerLocation[x + 1] );
                            if( strOMiMajorVer.isEmpty() )
                            {
                                strOMiMajorVer = getXMLValue( lines, "Version", omiVerLocation[x + 1] );
                            }
    
                            String strOMiMinorVer = getXMLValue( lines, "build", omiVerLocation[x + 2] );
                            if( strOMiMinorVer.isEmpty() )
                            {
                                strOMiMinorVer = getXMLValue( lines, "Build", omiVerLocation[x + 2] );
                            }
    
                            m_strLGBSMVer = strOMiMajorVer;
                            m_strLGOMiVer = strOMiMajorVer + " Build: " + strOMiMinorVer;
    
                            if( omiVerLocation.length > x + 3 )
                            {
                                String strPatch = getXMLValue( lines, "patch", omiVerLocation[x + 3] );
                                if( !strPatch.isEmpty() )
                                {
                                    m_strLgOPRAddPatchHTML = "<tr><td>OMi Patch</td><td>" + escapeHtml( strPatch ) + "</td></tr>";
                                }
                            }
                            break;
                        }
                    }
                }
                else
                {
                    m_strLGOMiVer = omiVer3;
                }
            }
        }
        else
        {
            m_strLGOMiVer = omiVer[0];
        }

        int[] hotfixes = Util.findLines( "hotfix", lines, false );
        // start afresh, so reading the versions again does not repeat the hotfix rows
        m_strLGOMiHotfixHTML = "";
        for( int iHotfix : hotfixes )
        {
            m_strLGOMiHotfixHTML += "<tr><td>Hotfix</td><td>" + escapeHtml( lines.get( iHotfix ) ) + "</td></tr>";
        }

        // The base version overwrites any value set above. The second pattern keeps text up to the
        // last comma on the line.
        String[] bsmVer = Util.find( "opr_baseversion: (.*)", lines, false, 1 );
        if( bsmVer.length == 0 )
        {
            bsmVer = Util.find( "Version: (.*),", lines, false, 1 );
        }
        if( bsmVer.length > 0 )
        {
            m_strLGBSMVer = bsmVer[0];
        }

        // A one-liner line wins. Otherwise the last HotFix line in the dump is used, so later
        // entries replace earlier ones.
        String[] lgOPRAddVer = Util.find( "one_liner:(.*)", lines, false, 0 );
        String strOPRAddVer = null;
        if( lgOPRAddVer.length == 0 )
        {
            int[] lgAddVerLines = Util.findLines( "HotFix:(.*)", lines, false );
            if( lgAddVerLines.length > 0 )
            {
                String[] oprAddVer =
                    Util.findString(
                        "HotFix:(.*)", lines.get( lgAddVerLines[lgAddVerLines.length - 1] ), false, 1 );
                strOPRAddVer = oprAddVer[0];
            }
        }
        else
        {
            strOPRAddVer = lgOPRAddVer[0];
        }
        if( strOPRAddVer != null )
        {
            m_strLgOPRAddVerHTML = "<tr><td>OMi Hotfix</td><td>" + escapeHtml( strOPRAddVer ) + "</td></tr>";
        }

        // A "Patch: ..., " line replaces any patch row built above.
        String[] patchVer = Util.find( "Patch: (.*)," , lines, false, 1 );

        if( patchVer.length != 0 )
        {
            m_strLgOPRAddPatchHTML = "<tr><td>OMi Patch</td><td>" + escapeHtml( patchVer[0] ) + "</td></tr>";
        }

        // "10.01" splits into 10 and 1; "9.25,build" gives 9 and, after cutting at the comma, 25.
        // A part that is not numeric makes parseInt throw NumberFormatException, which this method
        // does not catch.
        if( m_strLGBSMVer.length() > 0 )
        {
            String[] tmp = m_strLGBSMVer.split( "\\." );

            m_iMajorVer = Integer.parseInt( tmp[0] );

            if( tmp.length > 1 )
            {
                String[] tmp2 = tmp[1].split( "," );
                m_iMinorVer = Integer.parseInt( tmp2[0] );
            }

            // m_bHornetQ is set below 10.1 for major 10 and below 9.26 for major 9; other majors
            // leave it unchanged. For example 9.25 sets it, and 10.1 does not.
            if( m_iMajorVer == 10 )
            {
                if( m_iMinorVer < 1 )
                {
                    m_bHornetQ = true;
                }
            }
            else if( m_iMajorVer == 9 )
            {
                if( m_iMinorVer < 26 )
                {
                    m_bHornetQ = true;
                }
            }
        }
    }

    /**
     * Tries distro, then os in "key: value" form, then an os tag, then a distro tag; the first
     * non-empty result wins.
     */
    private void getOS(
        List<String> lines )
    {
        String[] os = Util.find( "distro: (.*)", lines, false, 1 );
        if( os.length == 0 )
        {
            os = Util.find( "os: (.*)", lines, false, 1 );
        }
        if( os.length == 0 )
        {
            m_strLGOS = getXMLValue( lines, "os" );
            if( m_strLGOS.isEmpty() )
            {
                m_strLGOS = getXMLValue( lines, "distro" );
            }
        }
        else
        {
            m_strLGOS = os[0];
        }
    }

    /**
     * Builds the service status table. The layout, new or old, is chosen by whether any new-style
     * service line exists, and the same layout is then used for process and state lines.
     */
    private void getHACStatus(
        List<String> lines )
    {
        String[] oldFormat =
            new String[] { "      Service \"(.*)",
            "        Process: (.*)",
            "        State: (.*)" };
        String[] newFormat =
            new String[] { "Service                     : (.*)",
            "Process                     : (.*)",
            "State - \\[Since\\] - \\[Duration\\]:(.*)" };
        String[] format = null;

        int[] hacServiceNameTemp = Util.findLines( newFormat[0], lines, false );

        if( hacServiceNameTemp.length == 0 )
        {
            hacServiceNameTemp = Util.findLines( oldFormat[0], lines, false );
            format = oldFormat;
        }
        else
        {
            format = newFormat;
        }

        int[] hacProcessTemp = Util.findLines( format[1], lines, false );
        int[] hacStatusTemp = Util.findLines( format[2], lines, false );

        // The service, process and state lines are paired by position, so the i-th of each must
        // belong to the same service and the process and state lists must be at least as long as
        // the service list.
        if( hacServiceNameTemp.length == 0 || hacProcessTemp.length == 0 )
        {
            return;
        }

        m_strHACTable = "<h3>HAC Status</h3><table class='list'><tr><td>Service Name</td><td>Process</td><td>Status</td></tr>";
        String strHACStatusColor = "";

        for( int i = 0; i < hacServiceNameTemp.length; i++ )
        {
            s_log.debug( "Int: " + i );
            String[] hacServiceName = Util.findString( format[0], lines.get( hacServiceNameTemp[i] ), false, 1 );
            String[] hacProcess = Util.findString( format[1], lines.get( hacProcessTemp[i] ), false, 1 );
            String[] hacStatus = Util.findString( format[2], lines.get( hacStatusTemp[i] ), false, 1 );

            s_log.debug( "HAC Service: " + hacServiceName[0] );
            s_log.debug( "HAC Process: " + hacProcess [0] );
            s_log.debug( "HAC Status: " + hacStatus [0] );

            // A state counts as running when it contains RUNNING anywhere; anything else is shown
            // in red.
            if( hacStatus[0].contains( "RUNNING" ) )
            {
                strHACStatusColor = "green";
            }
            else
            {
                strHACStatusColor = "red";
            }
            m_strHACTable +=
                "<tr><td>" + escapeHtml( hacServiceName[0].replace( "\"", "" ) )
                    + "</td><td>" + escapeHtml( hacProcess [0] ) + "</td><td><font color='"
                    + strHACStatusColor + "'>" + escapeHtml( hacStatus [0] ) + "</td></tr>";
        }
        m_strHACTable += "</table><br>";

    }

    /**
     * Builds the service table rows, choosing among three line layouts by which process-name
     * pattern matches first: the newer Linux form, then the Windows form, then the older Linux
     * form. JMX and HTML port columns appear only when port lines exist.
     */
    private void getServices(
        List<String> lines )
    {
        boolean wordFormat = false;

        String[] linuxFormat =
            new String[] { "actual process name=(.*)",
            "process status= (.*)",
            "Service Name= (.*)" };
        String[] windowsFormat =
            new String[] { "actual process name: (.*)", "process status: (.*)", "Service Info (.*)" };

        String[] oldLinuxFormat =
            new String[] { "Process Name= (.*)", "Process Status= (.*)", "Service Name= (.*)" };

        String[] format = null;

        int[] servicesProcessNameTemp = Util.findLines( linuxFormat[0], lines, false );
        if( servicesProcessNameTemp.length == 0 )
        {
            servicesProcessNameTemp = Util.findLines( windowsFormat[0], lines, false );
            format = windowsFormat;
            if( servicesProcessNameTemp.length == 0 )
            {
                servicesProcessNameTemp = Util.findLines( oldLinuxFormat[0], lines, false );
                format = oldLinuxFormat;
            }
        }
        else
        {
            format = linuxFormat;
        }

        int[] servicesProcessStatusTemp = Util.findLines( format[1], lines, false );
        int[] servicesNameTemp = Util.findLines( format[2], lines, false );
        int[] servicesProcessJMXTemp = Util.findLines( "processJmxPort: (.*)", lines, false );

        // wordFormat becomes true if either port uses the worded layout. Both port lookups then
        // use the worded patterns.
        if( servicesProcessJMXTemp.length == 0 )
        {
            servicesProcessJMXTemp = Util.findLines( "Process Jmx Port= (.*)", lines, false );
            wordFormat = true;
        }
        int[] servicesProcessHTMLTemp =
            Util.findLines( "processHtmlPort: (.*)", lines, false );

        if( servicesProcessHTMLTemp.length == 0 )
        {
            servicesProcessHTMLTemp = Util.findLines( "Process Html Port= (.*)", lines, false );
            wordFormat = true;
        }

        if( servicesProcessNameTemp.length == 0 || servicesProcessStatusTemp.length == 0 )
        {
            return;
        }

        String strServiceProcessStatusColor = "";
        // This fragment holds rows only; writeToFile does not place it in the page.
        m_strServiceTable = "<tr><td>Service Name</td><td>Process Name</td>";
        if( servicesProcessJMXTemp.length > 0 )
        {
            m_strServiceTable += "<td>JMX port</td>";
        }
        if( servicesProcessHTMLTemp.length > 0 )
        {
            m_strServiceTable += "<td>HTML Port</td>";
        }
        m_strServiceTable += "<td>Status</td></tr>";

        for( int i = 0; i < servicesProcessNameTemp.length; i++ )
        {
            String[] servicesProcessName = Util.findString( format[0], lines.get( servicesProcessNameTemp[i] ), false, 1 );

            // Rows are paired by position with status and name lines. A process line with no
            // matching status line is skipped.
            if( i < servicesProcessStatusTemp.length
                && lines.size() > servicesProcessStatusTemp[i] )
            {
                String[] servicesProcessStatus = Util.findString( format[1], lines.get( servicesProcessStatusTemp[i] ), false, 1 );
                String[] serviceName = Util.findString( format[2], lines.get( servicesNameTemp[i] ), false, 1 );
                String[] servicesProcessJMX = new String[0];
                String[] servicesProcessHTML = new String[0];

                if( servicesProcessJMXTemp.length > 0 && !wordFormat )
                {
                    servicesProcessJMX =
                        Util.findString( "processJmxPort: (.*)", lines.get( servicesProcessJMXTemp[i] ), false, 1 );
                }
                else if( servicesProcessJMXTemp.length != 0 )
                {
                    servicesProcessJMX =
                        Util.findString( "Process Jmx Port= (.*)", lines.get( servicesProcessJMXTemp[i] ), false, 1 );
                }

                if( servicesProcessHTMLTemp.length > 0 && !wordFormat )
                {
                    servicesProcessHTML =
                        Util.findString( "processHtmlPort: (.*)", lines.get( servicesProcessHTMLTemp[i] ), false, 1 );
                }
                else if( servicesProcessHTMLTemp.length != 0 )
                {
                    servicesProcessHTML =
                        Util.findString( "Process Html Port= (.*)", lines.get( servicesProcessHTMLTemp[i] ), false, 1 );
                }

                s_log.debug( servicesProcessName[0] );
                s_log.debug( servicesProcessStatus[0] );

                // Only the exact text STARTED is green; any other status is red.
                if( servicesProcessStatus[0].equals( "STARTED" ) )
                {
                    strServiceProcessStatusColor = "green";
                }
                else
                {
                    strServiceProcessStatusColor = "red";
                }
                m_strServiceTable +=
                    "<tr><td>" + serviceName[0].replace( "\"", "" )
                        + "</td><td>" + servicesProcessName[0];
                if( servicesProcessJMX.length > 0 )
                {
                    m_strServiceTable += "</td><td>" + servicesProcessJMX[0];
                }
                if( servicesProcessHTML.length > 0 )
                {
                    m_strServiceTable += "</td><td>" + servicesProcessHTML[0];
                }
                m_strServiceTable += "</td><td><font color='" + strServiceProcessStatusColor + "'>"
                    + servicesProcessStatus[0] + "</td></tr>";
            }
        }
    }

    /**
     * Reads the two license blocks when no folder is given. Padded "Feature ID   : " style lines
     * are read first with block index 0 and 1. Then, if the first feature ID is still empty, the
     * underscore-padded tag layout is scanned. Finally the validity text is turned into a colored
     * check or cross.
     */
    private void getLicensing(
        List<String> lines )
    {
        String strFeatureID = "Feature ID   : (.*)";
        String strLicenseType = "License Type : (.*)";
        String strCapacity = "Capacity     : (.*)";
        String strDaysLeft = "Days Left    : (.*)";
        String strIsValid = "IsValid      : (.*)";

        try
        {
            m_strLGEMFFeatureID = Util.findStrWithIndexes( strFeatureID, lines, 0, 0 );
            m_strLGEMFLicenseType = Util.findStrWithIndexes( strLicenseType, lines, 0, 0 );
            m_strLGEMFCapacity = Util.findStrWithIndexes( strCapacity, lines, 0, 0 );
            m_strLGEMFDaysLeft = Util.findStrWithIndexes( strDaysLeft, lines, 0, 0 );
            m_strLGEMFIsValid = escapeHtml( Util.findStrWithIndexes( strIsValid, lines, 0, 0 ) );
        }
        catch( Exception e )
        {
            // Any failure while reading a block leaves an error text in that block's feature ID
            // and keeps whatever the other fields already hold.
            m_strLGEMFFeatureID = "Error occurred while getting the license manager:";
        }

        try
        {
            m_strLGTBECFeatureID = Util.findStrWithIndexes( strFeatureID, lines, 1, 0 );
            m_strLGTBECLicenseType = Util.findStrWithIndexes( strLicenseType, lines, 1, 0 );
            m_strLGTBECCapacity = Util.findStrWithIndexes( strCapacity, lines, 1, 0 );
            m_strLGTBECDaysLeft = Util.findStrWithIndexes( strDaysLeft, lines, 1, 0 );
            m_strLGTBECIsValid = escapeHtml( Util.findStrWithIndexes( strIsValid, lines, 1, 0 ) );
        }
        catch( Exception e )
        {
            m_strLGTBECFeatureID = "Error occured while getting the license manager:";
        }

        if( m_strLGEMFFeatureID.isEmpty() )
        {
            int[] omiLocation =
                Util.findLines(
                    "feature_id___|feature_name_|license_type_|capacity_____|license_type_|days_left____|isvalid______"
                    , lines, false );

            // After a line naming the block, the matched lines are read at fixed offsets: +1
            // feature ID, +2 license type, +3 validity, +4 capacity, +5 days left. The next five
            // matched lines must follow each block line.
            for( int x = 0; x < omiLocation.length; x++ )
            {
                s_log.debug( lines.get( omiLocation[x] ) );
                if( lines.get( omiLocation[x] ).contains( "EMF" ) )
                {
                    m_strLGEMFFeatureID = getXMLValue( lines, "feature_id___", omiLocation[x + 1] );
                    m_strLGEMFLicenseType = getXMLValue( lines, "license_type_", omiLocation[x + 2] );
                    m_strLGEMFCapacity = getXMLValue( lines, "capacity_____", omiLocation[x + 4] );
                    m_strLGEMFDaysLeft = getXMLValue( lines, "days_left____", omiLocation[x + 5] );
                    m_strLGEMFIsValid = escapeHtml( getXMLValue( lines, "isvalid______", omiLocation[x + 3] ) );
                }
                else if( lines.get( omiLocation[x] ).contains( "TBEC" ) )
                {
                    m_strLGTBECFeatureID = getXMLValue( lines, "feature_id___", omiLocation[x + 1] );
                    m_strLGTBECLicenseType = getXMLValue( lines, "license_type_", omiLocation[x + 2] );
                    m_strLGTBECCapacity = getXMLValue( lines, "capacity_____", omiLocation[x + 4] );
                    m_strLGTBECDaysLeft = getXMLValue( lines, "days_left____", omiLocation[x + 5] );
                    m_strLGTBECIsValid = escapeHtml( getXMLValue( lines, "isvalid______", omiLocation[x + 3] ) );
                }
            }
        }

        // Only the exact strings true and false are replaced with markup; any other value stays as
        // escaped text.
        if( m_strLGEMFIsValid.equals( "true" ) )
        {
            m_strLGEMFIsValid = "<font color='green'>&#x2714;";
        }
        else if( m_strLGEMFIsValid.equals( "false" ) )
        {
            m_strLGEMFIsValid = "<font color='red'>&#x2718;";
        }
        if( m_strLGTBECIsValid.equals( "true" ) )
        {
            m_strLGTBECIsValid = "<font color='green'>&#x2714;";
        }
        else if( m_strLGTBECIsValid.equals( "false" ) )
        {
            m_strLGTBECIsValid = "<font color='red'>&#x2718;";
        }
    }

    /**
     * Renders the jms_util section for versions after 10.10 through the shared Analyzer renderer
     * and takes over its severity if that is worse.
     */
    private void getJmsUtil(
        List<String> lines )
    {
        String tmp = "";

        tmp = getXMLValue( lines, "jms_util" );
        // Versions after 10.10 (10 with a minor version above 10, or a later major version):
        // render the jms_util section.
        if( ( m_iMajorVer == 10 && m_iMinorVer > 10 ) || m_iMajorVer > 10 )
        {
            Report report = Analyzer.printHTMLJmsUtil106( tmp );
            m_strJmsUtil = report.getHTML();

            if( m_severity.ordinal() < report.getSeverity().ordinal() )
            {
                m_severity = report.getSeverity();
            }
        }
    }

    /**
     * Fills the broker version fragment. It prefers the underscore tag, then the spaced tag, then
     * the bracketed line, and otherwise shows a note asking for the XML-style file.
     */
    private void getHornetQversion(
        List<String> lines )
    {
        String tmp = "";
        String[] arrayTmp = Util.find( "<hornetq Version>(.*)\\[", lines, false, 1 );

        tmp = getXMLValue( lines, "hornetq_version:_" );

        if( tmp.length() == 0 )
        {
            tmp = getXMLValue( lines, "hornetq Version" );
        }
        if( tmp.length() != 0 )
        {
            String[] tmp1 = tmp.split( " " );
            // Keeps at most the first six space-separated words. A value with only one word
            // produces no fragment at all.
            if( tmp1.length > 1 )
            {
                m_strHornetQHTML =
                    "<h3>HornetQ Info</h3><table class='list'><tr>" +
                    "<td>HornetQ Version</td><td>" + escapeHtml( String.join( " ", Arrays.asList( tmp1 ).subList( 0, Math.min( 6, tmp1.length ) ) ) )
                    + "</td></tr></table>";
            }
        }
        else if( arrayTmp.length > 0 )
        {
            m_strHornetQHTML =
                "<h3>HornetQ Info</h3><table class='list'><tr><td>HornetQ Version</td><td>" +
                escapeHtml( arrayTmp[0] ) + "</td></tr></table>";
        }
        else
        {
            m_strHornetQHTML =
                "<h3>HornetQ Info</h3><table class='list'><tr><td>HornetQ Version</td>" +
                "<td>Please use the opr-checker-xml.txt file to obtain this information</td></tr></table>";
        }
    }

    /**
     * Reads the collected folder: host name from the config, OS from the Java info, server role
     * from the setup file, and the JRE from two version lines. Versions come from the component
     * pages or, failing those, from a checker file; license rows come from the license page. It
     * also reads the broker log when m_bHornetQ is set, the database from the infra settings, and
     * the logging review, whose severity is kept if worse.
     */
    public void analyzeLogGrabber()
    {
        s_log.debug( "analyzeLogGrabber " + m_strLgFolder );

        String[] lgServer = null;
        List<String> topazConfig = Util.readInFile(
            m_strLgFolder + File.separator + "conf" + File.separator + "topaz.config"
            , s_strZipFile );

        lgServer = Util.find( "topaz.machinename=(.*)", topazConfig, false, 1 );
        if( lgServer.length > 0 )
        {
            m_strLgServer = lgServer[0];
        }

        List<String> javaInfo =
            Util.readInFile( m_strLgFolder + File.separator + "java_info.txt", s_strZipFile );

        // In an alternation the longer R2 names are listed before their shorter forms, so an R2
        // system is not reported as the base release.
        String[] os =
            Util.find( "Linux|Windows Server 2008 R2|Windows Server 2008|Windows Server 2012 R2|Windows Server 2012", javaInfo, false, 0 );

        if( os.length > 0 )
        {
            m_strLGOS = os[0];
            s_log.debug( os[0] );
        }

        List<String> topazSetup = Util.readInFile(
            m_strLgFolder + File.separator + "conf" + File.separator + "TopazSetup.ini"
            , s_strZipFile );
        getServerType( topazSetup );

        List<String> javaVersion = Util.readInFile( m_strLgFolder + File.separator + "java_version.txt", s_strZipFile );

        int[] jreVer = Util.findLines( "java", javaVersion, false );

        // Only the first two lines containing "java" are shown, each escaped and joined with a
        // line break; with fewer than two the JRE stays empty.
        if( jreVer.length > 1 )
        {
            s_log.debug( javaVersion.get( jreVer[0] ) + " " + javaVersion.get( jreVer[1] ) );
            m_strLGJREVer = escapeHtml( javaVersion.get( jreVer[0] ) ) + "<BR>" + escapeHtml( javaVersion.get( jreVer[1] ) );
        }

        File bsmComponentsVersion =
            new File( m_strLgFolder + File.separator + "dat" + File.separator + "bsm_components_version.html" );
        File bsmComponents = new File( m_strLgFolder + File.separator + "dat" + File.separator + "bsm_components.html" );

        // Sources in order of preference: the component version page, the older component page,
        // the XML-style checker file, the text checker file. Only the first source that exists is
        // read.
        if( bsmComponentsVersion.exists() )
        {
            m_strLGOMiVer =
                getVersion( File.separator + "dat" + File.separator + "bsm_components_version.html"
                , "<td>Operations Manager i</td>" );
            m_strLGBSMVer =
                getVersion( File.separator + "dat" + File.separator + "bsm_components_version.html"
                , "<td>BSM Platform</td>" );
        }
        else if( bsmComponents.exists() )
        {
            m_strLGOMiVer =
                getVersion( File.separator + "dat" + File.separator + "bsm_components.html"
                , "<td>Operations Manager i</td>" );
            m_strLGBSMVer =
                getVersion( File.separator + "dat" + File.separator + "bsm_components.html"
                , "<td>BSM Platform</td>" );
        }
        else if( hasOprCheckerFileXML() )
        {
            List<String> oprCheckerFile =
                Util.readInFile(
                    m_strOprCheckerFile, s_strZipFile );
            getVersions( oprCheckerFile );
            getHostName( oprCheckerFile );
        }
        else  if( hasOprCheckerFileTXT() )
        {
            // This path is rebuilt from the folder, not taken from m_strOprCheckerFile.
            List<String> oprCheckerFile =
                Util.readInFile( m_strLgFolder + File.separator + "opr-checker.txt", s_strZipFile );
            getVersions( oprCheckerFile );
            getHostName( oprCheckerFile );
        }


        List<String> allLicenseInformation = Util.readInFile(
            m_strLgFolder + File.separator + "AllLicenseInformation.html"
            , s_strZipFile );

        // For a row read as
        // "EMF</td><td>id</td><td>type</td><td>true</td><td>cap</td><td>days</td></tr>", removing
        // <td>, turning </td> into commas and removing </tr> gives six comma-separated parts. Part
        // 1 is the ID, 2 the type, 3 the validity, 4 the capacity and 5 the days left. Fewer than
        // six parts leave the fields as they were.
        String[] lgEMF = Util.find( "EMF(.*)", allLicenseInformation, false, 0 );
        String strEMF = "";
        if( lgEMF.length > 0 )
        {
            s_log.debug( lgEMF[0] );
            strEMF = lgEMF[0].replace( "<td>", "" ).replace( "</td>", "," ).replace( "</tr>", "" );
        }
        s_log.debug( strEMF );
        String[] emf = strEMF.split( "," );
        if( emf.length > 5 )
        {
            m_strLGEMFFeatureID = emf[1];
            m_strLGEMFLicenseType = emf[2];
            m_strLGEMFCapacity = emf[4];
            m_strLGEMFDaysLeft = emf[5];
            m_strLGEMFIsValid = escapeHtml( emf[3] );
        }

        // After true is replaced with markup, the second test cannot match, so the two independent
        // ifs behave like an if/else.
        if( m_strLGEMFIsValid.equals( "true" ) )
        {
            m_strLGEMFIsValid = "<font color='green'>&#x2714;";
        }
        if( m_strLGEMFIsValid.equals( "false" ) )
        {
            m_strLGEMFIsValid = "<font color='red'>&#x2718;";
        }

        String[] lgTBEC = Util.find( "TBEC(.*)", allLicenseInformation, false, 0 );
        String strTBEC = "";
        if( lgTBEC.length > 0 )
        {
            strTBEC = lgTBEC[0].replace( "<td>", "" ).replace( "</td>", "," ).replace( "</tr>", "" );
        }
        String[] tbec = strTBEC.split( "," );
        if( tbec.length > 5 )
        {
            m_strLGTBECFeatureID = tbec[1];
            m_strLGTBECLicenseType = tbec[2];
            m_strLGTBECCapacity = tbec[4];
            m_strLGTBECDaysLeft = tbec[5];
            m_strLGTBECIsValid = escapeHtml( tbec[3] );
        }

        if( m_strLGTBECIsValid.equals( "true" ) )
        {
            m_strLGTBECIsValid = "<font color='green'>&#x2714;";
        }
        if( m_strLGTBECIsValid.equals( "false" ) )
        {
            m_strLGTBECIsValid = "<font color='red'>&#x2718;";
        }


        // m_bHornetQ is set only by getVersions, so this block runs only if a checker file was
        // read above.
        if( m_bHornetQ )
        {
            String strShortName = m_strLgServer;
            if( m_strLgServer.contains( "." ) )
            {
                // The broker log file is named after the short host name, the part before the
                // first dot; for example, srv1.corp becomes srv1.
                String[] aShortName = Util.findString( "(.+?)(?=\\.)", m_strLgServer, false, 0 );
                strShortName = aShortName[0];
            }

            List<String> sDomain = Util.readInFile(
                m_strLgFolder + File.separator + "log" + File.separator + "bus" + File.separator +
                    "MessageBroker.log" + File.separator + "Domain1."
                    + strShortName + ".log", s_strZipFile );

            int[] sonicVer = Util.findLines( "Release.*Protocol", sDomain, false );

            // When several release lines exist the last one is kept, as it reflects the most
            // recent start in the log.
            if( sonicVer.length > 1 )
            {
                m_strLGSonicVer = sDomain.get( sonicVer[sonicVer.length - 1] );
            }
            else if( sonicVer.length > 0 )
            {
                m_strLGSonicVer = sDomain.get( sonicVer[0] );
            }

            m_strLGSonicHTML = "<h3>Sonic Info</h3><table class='list'><tr><td>Sonic Version</td><td>" + escapeHtml( m_strLGSonicVer ) + "</td></tr></table>";
        }

        List<String> topazInfra = Util.readInFile(
            m_strLgFolder + File.separator + "conf" + File.separator + "TopazInfra.ini"
            , s_strZipFile );

        getDBInfo( topazInfra );

        // The folder-wide logging review runs last, and its severity can raise m_severity.
        Report loglevelReport = Analyzer.analyzeLogConfig( m_strLgFolder, null, false );
        m_strLoggingHTML = loglevelReport.getHTML();
        if( m_severity.ordinal() < loglevelReport.getSeverity().ordinal() )
        {
            m_severity = loglevelReport.getSeverity();
        }
    }

    /**
     * Parses the checker dump into the report fragments. It detects the platform, reads versions
     * and the broker, and in checker-only mode also reads server type, database, host, OS and
     * licenses. It then builds the service, CI, JVM, settings and queue tables, the jms_util
     * section and the staging-mode table.
     */
    public void analyzeOPRCheckerFile()
    {
        s_log.debug( "OPRCheckerFile Method" );

        int[] oprChecker = null;

        List<String> oprCheckerFile = Util.readInFile( m_strOprCheckerFile, s_strZipFile );

        try
        {
            // A failure to scan the dump is logged and ends the analysis, leaving every fragment
            // as it was.
            oprChecker = Util.findLines( "opr-checker.pl", oprCheckerFile, false );
        }
        catch( Exception e )
        {
            s_log.error( e , "ERROR: -OPRCheckerfile filename does not exist" );
            return;
        }

        // Versions are read here only when the folder pass found none, so that m_bHornetQ and the
        // version numbers are known before they are tested below.
        if( m_strLGBSMVer.length() == 0 )
        {
            getVersions( oprCheckerFile );
        }

        if( m_bHornetQ )
        {
            getHornetQversion( oprCheckerFile );
        }

        // In checker-only mode every system field comes from this dump. getVersions runs a second
        // time here; it resets its hotfix rows, so no rows repeat.
        if( m_strLgFolder == null )
        {
            getServerType( oprCheckerFile );
            getDBInfo( oprCheckerFile );
            getHostName( oprCheckerFile );
            getVersions( oprCheckerFile );
            getOS( oprCheckerFile );

            m_strLGJREVer = "Only available with LogGrabber data";
        }

        // A line mentioning the perl checker script marks a Linux dump; anything else is treated
        // as Windows. This must happen before getChangedSettings, getJVMSettings and getCIData,
        // which parse differently per platform.
        if( oprChecker.length != 0 )
        {
            s_log.debug( "Linux" );
            m_osType = OSType.LINUX;
            if( m_strLgFolder == null )
            {
                s_log.debug( "No LogGrabber" );
                String[] lgSonicVer = Util.find( "sonic_version: (.*)", oprCheckerFile, false, 1 );

                if( lgSonicVer.length > 0 )
                {
                    m_strLGSonicVer = lgSonicVer[0];
                }
                else
                {
                    getHornetQversion( oprCheckerFile );
                }
            }

            // getChangedSettings assigns its table rather than appending, so the later call below
            // replaces this result instead of duplicating it.
            getChangedSettings( oprCheckerFile );
        }
        else
        {
            s_log.debug( "Windows" );
            m_osType = OSType.WINDOWS;

            if( m_strLgFolder == null )
            {
                m_strLGSonicVer = "Only available with LogGrabber data on Windows";
            }
            s_log.debug( m_strLGBSMVer );


            // For major version 10 on Windows, the service table is set to a notice; getServices
            // below may overwrite it if the dump has service lines.
            if( m_iMajorVer == 10 )
            {
                s_log.debug( "Service information for Windows is missing opr-checker for OMi 10" );
                m_strServiceTable = "<td>Service information for Windows is missing opr-checker for OMi 10</td>";

            }
            s_log.debug( m_strLGBSMVer );
        }

        if( m_strLgFolder == null )
        {
            getLicensing( oprCheckerFile );
        }

        getHACStatus( oprCheckerFile );
        getServices( oprCheckerFile );

        // CI data is read only for data processing servers; in folder mode m_bIsDPS comes from
        // analyzeLogGrabber, since getServerType is not called here then.
        if( m_bIsDPS )
        {
            getCIData( oprCheckerFile );
        }

        getJVMSettings( oprCheckerFile );
        getChangedSettings( oprCheckerFile );

        m_strLGSonicTable = "<tr><td>Broker</td><td>Queue Name</td><td>Number</td><td>Size</td></tr>";
        int[] sonicInfoTemp = Util.findLines( "number=(.*), size=(.*), Queue=opr_gateway_queue_1", oprCheckerFile, false );
        int[] brokerNameTemp = Util.findLines( "Broker: (.*) State", oprCheckerFile, false );


        s_log.debug( "Sonic Length: " + sonicInfoTemp.length );
        s_log.debug( "Broker Length: " + brokerNameTemp.length );

        if( sonicInfoTemp.length > 0 || brokerNameTemp.length > 0 )
        {
            // Broker lines and queue lines are paired by position, and the loop stops at whichever
            // list is shorter.
            for( int i = 0; i < brokerNameTemp.length && sonicInfoTemp.length != i; i++ )
            {
                String[] sonicInfoNumber = Util.findString( "number=(.*), size=(.*), Queue=opr_gateway_queue_1", oprCheckerFile.get( sonicInfoTemp[i] ), false, 1 );
                String[] sonicInfoSize = Util.findString( "number=(.*), size=(.*), Queue=opr_gateway_queue_1", oprCheckerFile.get( sonicInfoTemp[i] ), false, 2 );
                String[] brokerName = Util.findString( "Broker: (.*) State", oprCheckerFile.get( brokerNameTemp[i] ), false, 1 );
                String strColumn0 = brokerName[0].replace( "\"", "" );
                String strColumn1 = "opr_gateway_queue_1";
                String strColumn2 = sonicInfoNumber[0];
                String strColumn3 = sonicInfoSize[0];

                m_strLGSonicTable += "<tr><td>" + escapeHtml( strColumn0 ) + "</td><td>" + strColumn1 + "</td><td>" + escapeHtml( strColumn2 ) + "</td><td>" + escapeHtml( strColumn3 ) + "</td></tr>";
                m_strQtype = "Sonic ";
            }
        }
        else if( m_bHornetQ )
        {
            // Alternate queue parsing, used only when no lines of the first format were found.
            // Each lookup falls back from the specific queue and host patterns to more general
            // ones, and the flags record which were used.
            boolean bUseQSearch = false;
            boolean bUseHostSearch = false;
            String[] hqInfoNumber = null;
            String[] hqbrokerName = null;
            String[] hqInfoSize = null;
            String strColumn2 = "";

            String strQSearch1 = "count=(.*), delivering=(.*), Queue=opr_gateway_queue_1";
            String strHostSearch1 = "INFO: Host (.*)";
            String strQSearch = "count=(.*), delivering=(.*), Queue=opr_gateway_queue";
            String strHostNameSearch = "Hostname: (.*)";
            String strHostSearch = "Host '(.*)' (.*)";

            m_strLGSonicTable = "<tr><td>Broker</td><td>Status</td><td>Queue Name</td><td>Number</td><td>Size</td></tr>";
            int[] hqInfoTemp = Util.findLines( strQSearch1, oprCheckerFile, false );
            if( hqInfoTemp.length == 0 )
            {
                hqInfoTemp = Util.findLines( strQSearch, oprCheckerFile, false );
                bUseQSearch = true;
            }
            int[] hqNameTemp = Util.findLines( strHostSearch1, oprCheckerFile, false );
            int[] hqStateTemp = Util.findLines( strHostSearch, oprCheckerFile, false );

            if( hqNameTemp.length == 0 )
            {
                hqNameTemp = Util.findLines( strHostNameSearch, oprCheckerFile, false );
                bUseHostSearch = true;
            }

            if( hqInfoTemp.length > 0 || hqNameTemp.length > 0 )
            {
                for( int i = 0; i < hqNameTemp.length && hqInfoTemp.length != i; i++ )
                {
                    if( !bUseQSearch )
                    {
                        hqInfoNumber = Util.findString( strQSearch1, oprCheckerFile.get( hqInfoTemp[i] ), false, 1 );
                    }
                    else
                    {
                        hqInfoNumber = Util.findString( strQSearch, oprCheckerFile.get( hqInfoTemp[i] ), false, 1 );
                    }

                    if( !bUseQSearch )
                    {
                        hqInfoSize = Util.findString( strQSearch1, oprCheckerFile.get( hqInfoTemp[i] ), false, 2 );
                    }
                    else
                    {
                        hqInfoSize = Util.findString( strQSearch, oprCheckerFile.get( hqInfoTemp[i] ), false, 2 );
                    }

                    if( !bUseHostSearch )
                    {
                        hqbrokerName = Util.findString( strHostSearch1, oprCheckerFile.get( hqNameTemp[i] ), false, 1 );
                    }
                    else
                    {
                        hqbrokerName = Util.findString( strHostNameSearch, oprCheckerFile.get( hqNameTemp[i] ), false, 1 );
                    }

                    // Quotes are removed and the broker value split on spaces. With the INFO host
                    // lines, the first word is the broker and the second its status.
                    String[] tmpColumn0 = hqbrokerName[0].replace( "'", "" ).split( " " );
                    String strColumn0 = tmpColumn0[0];
                    String strColumn1 = "";
                    if( !bUseHostSearch )
                    {
                        strColumn1 = tmpColumn0[1];
                    }
                    else
                    {
                        // With the general host lines, the status is group 2 of the matching Host
                        // '...' line at the same position, so those lines must line up with the
                        // host name lines.
                        String tmpColumn1 = "Host (.*) (.*)";
                        String[] strColumn1Temp = Util.findString( tmpColumn1, oprCheckerFile.get( hqStateTemp[i] ), false, 2 );
                        strColumn1 = strColumn1Temp[0];
                    }

                    if( bUseHostSearch )
                    {
                        strColumn2 = "opr_gateway_queue";
                    }
                    else
                    {
                        strColumn2 = "opr_gateway_queue_1";
                    }

                    String strColumn3 = hqInfoNumber[0];
                    String strColumn4 = hqInfoSize[0];


                    m_strLGSonicTable += "<tr><td>" + escapeHtml( strColumn0 ) + "</td><td>" + escapeHtml( strColumn1 ) + "</td><td>" + strColumn2 + "</td><td>" + escapeHtml( strColumn3 ) + "</td><td>" + escapeHtml( strColumn4 ) + "</td></tr>";
                    m_strQtype = "HornetQ ";
                }
            }
            else
            {
                // Shown when neither queue nor host lines were found.
                m_strLGSonicTable = "<tr><td>Unable to load sonic data from opr-checker</td><td>Check the opr-checker report manually for Sonic Info</td></tr>";
            }
        }

        getJmsUtil( oprCheckerFile );

        // Adds a small settings table only when the dump has a staging-mode line.
        String[] lgStagingOPRChecker = Util.find( "opr\\.staging\\.mode\\.enabled: (.*)", oprCheckerFile, false, 1 );

        if( lgStagingOPRChecker.length > 0 )
        {
            String strStagingOPRChecker = lgStagingOPRChecker[0];
            s_log.debug( lgStagingOPRChecker[0] );
            m_strLgStagingOPRCheckerHTML = "<h3>Infrastructure Settings</h3><table class='list'>";
            m_strLgStagingOPRCheckerHTML += "<tr><td>Staging Mode</td><td>" + escapeHtml( strStagingOPRChecker ) + "</td></tr>";
            m_strLgStagingOPRCheckerHTML += "</table>";
        }
    }

    /**
     * Assembles the report page from the fragments gathered by the two analysis passes, writes it
     * to strOutFile and optionally opens it in the desktop browser. Returns m_severity in every
     * case, including after a write failure.
     */
    public Analyzer.Severity writeToFile(
        Analyzer analyzer, String strOutFile, boolean bOPRCheckerFile, boolean bOpen )
    {
        File file = new File( strOutFile );

        try
        {
            String strHTMLHeader =
                "<html><head>"
                    +  "<title>LogGrabber Analyzer Report</title>"
                    +  "<style type='text/css'><!--"
                    +  "body {font-family: Verdana, Geneva, Arial, Helvetica, sans-serif;}"
                    +  "#report { width: 1635px; }"
                    +  "table{border-collapse: collapse;border: none;font: 10pt Verdana, Geneva, Arial, Helvetica, sans-serif;color: black;margin-bottom: 10px;}"
                    +  "table td{font-size: 12px;padding-left: 0px;padding-right: 20px;text-align: left;}"
                    +  "table th {font-size: 12px;font-weight: bold;padding-left: 0px;padding-right: 20px;text-align: left;}"
                    +  "h2{ clear: both; font-size: 130%; }"
                    +  "h3{clear: both;font-size: 115%;margin-left: 20px;margin-top: 30px;}"
                    +  "p{ margin-left: 20px; font-size: 12px; }"
                    +  "table.list{ float: left; }"
                    +  "table.list td:nth-child(1){font-weight: bold;border-right: 1px grey solid;text-align: right;}"
                    +  "table.list td:nth-child(2){ padding-left: 7px; }"
                    +  "table tr:nth-child(even) td:nth-child(even){ background: #CCCCCC; }"
                    +  "table tr:nth-child(odd) td:nth-child(odd){ background: #F2F2F2; }"
                    +  "table tr:nth-child(even) td:nth-child(odd){ background: #DDDDDD; }"
                    +  "table tr:nth-child(odd) td:nth-child(even){ background: #E5E5E5; }"
                    +  "div.column { width: 700px; float: left; }"
                    +  "div.first{ padding-right: 20px; border-right: 1px  grey solid; }"
                    +  "div.second{ margin-left: 30px; }"
                    +  "div.third{ margin-left: 30px; }"
                    +  "table{ margin-left: 20px; }"
                    +  "--></style>"
                  + "</head><body>";

            String strCurrentSystemHTML;
            strCurrentSystemHTML = "<div id='report'>"
                +  "<p><h2>LogGrabber Analyzer Report "
                + Version.getProperty( "version.fileVersion" )
                + " " + Version.getProperty( "version.build" ) + "</p></h2>"
                +  "<h3>Data Files</h3><p>"
                +  "<font size='2'><b>LogGrabber: </b>";
            // The else-if condition is always true at this point, so this acts as a plain else.
            if( m_strLgFolder == null )
            {
                strCurrentSystemHTML +=  "No LogGrabber provided";
            }
            else if( m_strLgFolder != null )
            {
                strCurrentSystemHTML += escapeHtml( m_strLgFolder );
            }
            strCurrentSystemHTML += "<br><br>";
            if( m_strOprCheckerFile != null )
            {
                strCurrentSystemHTML += "<b>opr-checker:</b>"
                    + escapeHtml( m_strOprCheckerFile ) + "</p>";

            }
            // Server type and JRE values are inserted unescaped because they already contain
            // line-break markup; the JRE parts were escaped when read.
            strCurrentSystemHTML +=  "<div class='first column'>"
                + "<h3>System Info</h3>"
                +  "<table class='list'>"
                +  "<tr><td>System Name</td><td>"
                + escapeHtml( m_strLgServer ) + "</td></tr>"
                +  "<tr><td>OS</td><td>"
                + escapeHtml( m_strLGOS ) + "</td></tr>"
                +  "<tr><td>Server Type</td><td>"
                + m_strLgServerType + "</td></tr>"
                +  "<tr><td>JRE version</td><td>"
                + m_strLGJREVer + "</td></tr>"
                +  "<tr><td>BSM Version</td><td>"
                + escapeHtml( m_strLGBSMVer ) + "</td></tr>"
                +  "<tr><td>OMi Version</td><td>"
                + escapeHtml( m_strLGOMiVer ) + "</td>"
                + m_strLgOPRAddPatchHTML + "</tr>"
                + m_strLgOPRAddVerHTML
                + m_strLGOMiHotfixHTML + "</table>"
                +  "</div>"
                +  "<div class='second column'>"
                +  "<h3>Database</h3>"
                +  "<table class='list'>"
                +  "<tr><td>Type</td><td>"
                + escapeHtml( m_strLgDBType )
                + "</td></tr>"
                +  "<tr><td>Server</td><td>"
                + escapeHtml( m_strLgDBServer )
                + "</td></tr></table>";

            // The broker version fragment is shown only together with the other broker fragment;
            // when that one is empty, neither appears.
            if( !m_strLGSonicHTML.isEmpty() )
            {
                strCurrentSystemHTML += m_strLGSonicHTML
                    + m_strHornetQHTML;
            }

            strCurrentSystemHTML += "</div>"
                +  "<br></br><br></br>";

            String strOPRCheckerHTML =
                "<div class=\"first column\">" + m_strHACTable + "</div>";

            // From major version 10, the jms_util section takes the place of the queue table.
            if( m_iMajorVer >= 10 )
            {
                strOPRCheckerHTML +=
                    "<div class=\"first column\">" + m_strJmsUtil + "</div>";
            }
            else
            {
                strOPRCheckerHTML += "<div class=\"first column\"><h3>"
                    + m_strQtype + "Queue</h3><table class=\"list\">"
                    + m_strLGSonicTable + "</table></div>";
            }

            strOPRCheckerHTML += "<div class=\"second column\">"
                + m_strCITable
                + "</div>";
            strOPRCheckerHTML += "<div class=\"first column\">"
                + m_strJVMtable
                + "</div>";
            strOPRCheckerHTML += "<div class=\"second column\">"
                + m_strChangedSettingsTable
                + "</div>";

            String strLoggingHTML =
                "<h3>License Status</h3>"
                    +  "<table class=\"list\"><tr><td></td><td>Feature ID</td><td>License Type</td><td>Capacity</td><td>Days Left</td><td>Is Valid</td></tr>"
                    +  "<tr><td>Event Management Foundation</td><td>"
                    + escapeHtml( m_strLGEMFFeatureID ) + "</td><td>" + escapeHtml( m_strLGEMFLicenseType )
                    + "</td><td>" + escapeHtml( m_strLGEMFCapacity ) + "</td><td>"
                    + escapeHtml( m_strLGEMFDaysLeft ) + "</td><td style=\"text-align:center\">"
                    + m_strLGEMFIsValid +"</td></tr>"
                    +  "<tr><td>Topology Based Event Correlation</td><td>"
                    + escapeHtml( m_strLGTBECFeatureID ) + "</td><td>" + escapeHtml( m_strLGTBECLicenseType )
                    + "</td><td>" + escapeHtml( m_strLGTBECCapacity ) + "</td><td>"
                    + escapeHtml( m_strLGTBECDaysLeft ) + "</td><td style=\"text-align:center\">"
                    + m_strLGTBECIsValid + "</td></tr>"
                + "</table>"
                + m_strLoggingHTML
                + m_strLgStagingOPRCheckerHTML;

            String strHTMLEnd = "</div></body></html>";

            String strHTMLMiddle;
            // hasOprCheckerFileXML returns true whenever any checker path is known, including a
            // text file, so the checker sections appear whenever a checker file exists.
            if( hasOprCheckerFileXML() )
            {
                strHTMLMiddle = strCurrentSystemHTML
                    + strOPRCheckerHTML + strLoggingHTML;
            }
            else
            {
                strHTMLMiddle = strCurrentSystemHTML + strLoggingHTML;
            }

            String strContent = strHTMLHeader + strHTMLMiddle + strHTMLEnd;
            // When an Analyzer is given, the whole page passes through its sanitizeString before
            // being written.
            if( analyzer != null )
            {
                strContent = analyzer.sanitizeString( strContent );
            }

            if( !file.exists() )
            {
                file.createNewFile();
            }

            // FileWriter replaces any existing content, and try-with-resources closes both writers
            // even if writing fails.
            try( FileWriter fw = new FileWriter( file.getAbsoluteFile() );
                 BufferedWriter bw = new BufferedWriter( fw ); )
            {
                bw.write( strContent );
            }

        }
        catch( IOException e )
        {
            // A write failure is logged and returns early, so the browser is never opened for a
            // page that was not written.
            s_log.error( e, "Exception caught " + strOutFile );
            return m_severity;
        }

        if( bOpen )
        {
            try
            {
                // If the browser cannot be launched, the path is printed so the report can still
                // be found.
                Desktop.getDesktop().browse( file.toURI() );
            }
            catch( IOException | UnsupportedOperationException e )
            {
                s_log.error( e , "failed to open browser to "+file.toURI() );
                System.out.println( "Report was written to " + file.getAbsolutePath() );
            }
        }

        return m_severity;

    }
}

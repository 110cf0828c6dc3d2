/*
 * Runs the event importer as its own program against a new platform home and checks both its
 * console output and the rows it leaves in the event database. setUp gives the home a CMDB file
 * that maps one global id to a CI, adds this server's dns name to the settings, and writes an
 * export with new random event ids. count and query then read the database back by exactly those
 * ids, so rows from earlier runs against the same database do not disturb the counts. Each test
 * calls importer with its own options and checks the exit code before it looks at the database.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;

import com.hp.opr.support.ProgramRun;

/**
 * The event importer as its users run it, against the event database that .ci/run starts
 * (stubs/db/setup-db.sh), with the connection of the settings store's context opr in the platform home.
 */
public class EventImporterTest
{
	/** An export of three events: a symptom before its cause (with a CI, annotations, history, forwarding) and one more. */
	private static final String EXPORT = """
		<event_list xmlns="http://www.hp.com/2009/software/opr/data_model"
		    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xs="http://www.w3.org/2001/XMLSchema">
		  <event><id>%2$s</id><title>Symptom</title><cause><target_id>%1$s</target_id></cause></event>
		  <event>
		    <id>%1$s</id><title>Disk full</title><severity>critical</severity><state>in_progress</state>
		    <time_received>2024-03-01T10:00:00Z</time_received>
		    <related_ci><target_global_id>g-host1</target_global_id><configuration_item/></related_ci>
		    <forwarding_info_list>
		      <forwarding_info><dns_name>other.example.com</dns_name><forwarding_type>synchronize</forwarding_type></forwarding_info>
		      <forwarding_info><dns_name>self.example.com</dns_name></forwarding_info>
		    </forwarding_info_list>
		    <annotation_list>
		      <annotation><id>%4$s</id><author>admin</author><text>Looking at it</text><instance_version>1</instance_version></annotation>
		      <annotation><id>%5$s</id><author>admin</author><text>Freed 2 GB</text></annotation>
		    </annotation_list>
		    <history_line_list_ref><history_line_list><history_line>
		      <id>%6$s</id><event_ref><target_id>%1$s</target_id></event_ref>
		      <property_change><property_name>state</property_name><previous_value xsi:type="xs:string">open</previous_value>
		        <current_value xsi:type="xs:string">in_progress</current_value></property_change>
		    </history_line></history_line_list></history_line_list_ref>
		  </event>
		  <event><id>%3$s</id><title>Other</title></event>
		</event_list>
		""";

	private File m_home;
	/**
	 * Ids of the three events in the latest export, replaced by every call of newExport; count
	 * filters on only these three.
	 */
	private String m_cause;
	private String m_symptom;
	private String m_other;
	private File m_export;

	@Before
	public void setUp() throws Exception
	{
		m_home = ProgramRun.newPlatformHome();
		// The CMDB directory is created first because Files.writeString does not create missing
		// parent directories.
		new File( m_home, "conf/cmdb" ).mkdirs();
		// The one CI here has global id g-host1, which the cause's related_ci names; the import
		// resolves it to id cmdb-7 and type nt, which a later query checks.
		Files.writeString( new File( m_home, "conf/cmdb/cmdb.xml" ).toPath(),
			"<cmdb><customer id=\"1\"><ci id=\"cmdb-7\" type=\"nt\" global_id=\"g-host1\"/></customer></cmdb>" );
		// APPEND keeps the settings the home already has, and CREATE makes the file if it is
		// absent. With this name set, the cause's forwarding entry that points at this server is
		// dropped on import.
		Files.writeString( new File( m_home, "conf/settings/platform.values.properties" ).toPath(), "global.server.dns_name=self.example.com\n",
			StandardOpenOption.CREATE, StandardOpenOption.APPEND );
		m_export = newExport();
	}

	private File newExport() throws Exception
	{
		// New UUIDs on every call let the same export text be imported again as new events into
		// the shared database.
		m_cause = UUID.randomUUID().toString();
		m_symptom = UUID.randomUUID().toString();
		m_other = UUID.randomUUID().toString();
		File export = File.createTempFile( "export", ".xml", m_home );
		// The formatted arguments fill %1$s with the cause, %2$s with the symptom, %3$s with the
		// other event, and %4$s to %6$s with the two annotation ids and the history line id, which
		// are not kept because tests count by event id.
		Files.writeString( export.toPath(), EXPORT.formatted( m_cause, m_symptom, m_other, UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID() ) );
		return export;
	}

	private ProgramRun importer( String... args ) throws Exception
	{
		// Runs EventImporter inside m_home and records its exit code, standard output and standard
		// error.
		return ProgramRun.run( m_home, EventImporter.class, args );
	}

	/** The first column of the first row of a query. */
	private String query( String sql, String... parameters ) throws Exception
	{
		// the connection of the template's settings store (context opr)
		try ( Connection db = DriverManager.getConnection( "jdbc:postgresql://localhost:5432/opr_event", "opr", "opr" );
			PreparedStatement statement = db.prepareStatement( sql ) )
		{
			// Each parameter binds to the next ? in order; JDBC numbers placeholders from 1.
			for ( int i = 0; i < parameters.length; i++ )
			{
				statement.setString( i + 1, parameters[ i ] );
			}
			try ( ResultSet rows = statement.executeQuery() )
			{
				// Returns null when the query yields no row; a count query always yields exactly
				// one.
				return rows.next() ? rows.getString( 1 ) : null;
			}
		}
	}

	private String count( String table, String column ) throws Exception
	{
		// Table and column names cannot be bound as parameters, so they are concatenated; callers
		// pass only fixed names. The count covers rows tied to any of the three current event ids.
		return query( "SELECT count(*) FROM " + table + " WHERE " + column + " IN (?, ?, ?)", m_cause, m_symptom, m_other );
	}

	@Test
	public void helpAndVersion() throws Exception
	{
		// Help prints the version banner first and then the usage line; -version prints the banner
		// alone.
		ProgramRun help = importer( "-help" );
		assertEquals( help.toString(), 0, help.m_exitCode );
		assertTrue( help.m_out, help.m_out.startsWith( "Event Importer 1.0.0" ) );
		assertTrue( help.m_out, help.m_out.contains( "opr-import-events -import <file> [-query <query>]" ) );
		assertEquals( "Event Importer 1.0.0", importer( "-version" ).m_out.trim() );
	}

	@Test
	public void importStoresEventsAnnotationsHistoryAndForwardingPlainAndGzipped() throws Exception
	{
		// -v makes the importer print counts per record type as well as the total.
		ProgramRun run = importer( "-i", m_export.getPath(), "-v" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.contains( "Total: processed 3 events in " ) );
		// Two annotations and one history line come from the cause. Forwarding counts 1 because of
		// the two entries, the one naming this server is dropped.
		assertTrue( run.m_out, run.m_out.contains( "Annotation records: 2\nForwarding records: 1\nHistory records: 1\n" ) );
		assertEquals( "3", count( "opr_event", "id" ) );
		// The symptom waited for its cause, so it keeps it; the CI came from the CMDB by its global id.
		assertEquals( m_cause, query( "SELECT cause_id FROM opr_event WHERE id = ?", m_symptom ) );
		// concat_ws joins the columns with spaces, and PostgreSQL renders a true boolean as t, so
		// has_annotations shows as t. Severity and state are stored in upper case.
		assertEquals( "cmdb-7 nt CRITICAL IN_PROGRESS t", query( "SELECT concat_ws(' ', related_ci_id, related_ci_type, severity, state, has_annotations)"
			+ " FROM opr_event WHERE id = ?", m_cause ) );
		assertEquals( "2", count( "opr_annotation", "event_id" ) );
		// A property change is stored as its name, then the previous and current values joined by
		// an arrow.
		assertEquals( "state: open -> in_progress", query( "SELECT changes FROM opr_history_line WHERE event_id = ?", m_cause ) );
		// The forwarding to this server itself is dropped.
		assertEquals( "other.example.com", query( "SELECT string_agg(dns_name, ',') FROM opr_forwarding_info WHERE event_id = ?", m_cause ) );

		// newExport replaces the three ids, so the counts below refer only to the events of the
		// gzipped file.
		File gzipped = new File( m_home, "export.xml.gz" );
		byte[] xml = Files.readAllBytes( newExport().toPath() );
		// Closing the stream writes the gzip trailer, so the block must end before the importer
		// reads the file.
		try ( OutputStream out = new GZIPOutputStream( new FileOutputStream( gzipped ) ) )
		{
			out.write( xml );
		}
		run = importer( "-i", gzipped.getPath() );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.contains( "Total: processed 3 events in " ) );
		assertEquals( "3", count( "opr_event", "id" ) );
		assertEquals( "2", count( "opr_annotation", "event_id" ) );

		// written on one line: the last event closes right before the list
		File oneLine = new File( m_home, "oneline.xml" );
		// No newline separates the last closing event tag from the closing list tag; the importer
		// must still find both events.
		Files.writeString( oneLine.toPath(), "<event_list xmlns=\"http://www.hp.com/2009/software/opr/data_model\"><event><id>" + UUID.randomUUID()
			+ "</id><title>x</title></event><event><id>" + UUID.randomUUID() + "</id><title>y</title></event></event_list>" );
		run = importer( "-i", oneLine.getPath() );
		assertTrue( run.toString(), run.m_out.contains( "Total: processed 2 events in " ) );
	}

	@Test
	public void importingAgainSkipsTheEventsAlreadyThere() throws Exception
	{
		// The first import must succeed, or the second would not be testing a re-import.
		assertEquals( 0, importer( "-i", m_export.getPath() ).m_exitCode );
		ProgramRun again = importer( "-i", m_export.getPath() );
		assertEquals( again.toString(), 0, again.m_exitCode );
		// The second run processes no events, and every count stays as after the first run, so
		// nothing is duplicated.
		assertTrue( again.m_out, again.m_out.contains( "Total: processed 0 events in " ) );
		assertEquals( "3", count( "opr_event", "id" ) );
		assertEquals( "2", count( "opr_annotation", "event_id" ) );
		assertEquals( "1", count( "opr_history_line", "event_id" ) );
	}

	@Test
	public void testModeCountsButWritesNothing() throws Exception
	{
		// -t still parses and counts all three events.
		ProgramRun run = importer( "-i", m_export.getPath(), "-t" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.contains( "Total: processed 3 events in " ) );
		assertEquals( "0", count( "opr_event", "id" ) );
		// Test mode also leaves no audit log in the home.
		assertFalse( new File( m_home, "log/opr-audit.log" ).exists() );
	}

	@Test
	public void excludeHistoryTraceAndBulkOfOne() throws Exception
	{
		// -eh leaves out history lines, -tr marks every event with a trace attribute, and -b 1
		// commits after each event.
		ProgramRun run = importer( "-i", m_export.getPath(), "-eh", "-tr", "-b", "1" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		// The cause is committed alone; the symptom it releases comes with the next event.
		assertTrue( run.m_out, run.m_out.startsWith( "Processed 1 events in " ) );
		assertEquals( "3", count( "opr_event", "id" ) );
		// The history line of the cause is skipped because of -eh, while its annotations are still
		// stored.
		assertEquals( "0", count( "opr_history_line", "event_id" ) );
		assertEquals( "2", count( "opr_annotation", "event_id" ) );
		// With -tr, each of the three events gets the custom attribute __trace__ with value true.
		assertEquals( "3", query( "SELECT count(*) FROM opr_event_custom_attribute WHERE event_id IN (?, ?, ?) AND name = ? AND value = ?",
			m_cause, m_symptom, m_other, "__trace__", "true" ) );
	}

	@Test
	public void missingOrUnreadableFilesAndBadOptionsGiveTheImportersMessages() throws Exception
	{
		// With no file given, the importer exits with 1 and its message shows the missing path as
		// null.
		ProgramRun run = importer();
		assertEquals( 1, run.m_exitCode );
		assertEquals( "ERROR: Error: Cannot use the import file: null\n", run.m_err );

		// A file whose parent directory is missing is reported as such.
		run = importer( "-i", new File( m_home, "nowhere/export.xml" ).getPath() );
		assertEquals( 1, run.m_exitCode );
		assertTrue( run.m_err, run.m_err.startsWith( "ERROR: Directory does not exist: " ) );
		// A file that does not exist in an existing directory is reported as unreadable.
		run = importer( "-i", new File( m_home, "export.xml" ).getPath() );
		assertTrue( run.m_err, run.m_err.startsWith( "ERROR: Cannot read file: " ) );
		// A directory passes the path checks and then fails on opening, and the system's reason
		// appears in the message.
		run = importer( "-i", new File( m_home, "conf" ).getPath() );
		assertEquals( 1, run.m_exitCode );
		assertTrue( run.m_err, run.m_err.contains( "(Is a directory)" ) );
		// Overwriting the export with text that is not XML makes the parser fail at row 1, column
		// 1.
		Files.writeString( m_export.toPath(), "not an export" );
		run = importer( "-i", m_export.getPath() );
		assertEquals( 1, run.m_exitCode );
		assertTrue( run.m_err, run.m_err.startsWith( "ERROR: Error: ParseError at [row,col]:[1,1]" ) );

		// A bulk size below 1 is raised to 1; one that is no number is refused.
		run = importer( "-i", m_export.getPath(), "-b", "0", "-v" );
		// With -v the effective settings are echoed, and this shows the raised value 1.
		assertTrue( run.m_out, run.m_out.contains( "  bulk_size=1\n" ) );
		run = importer( "-i", m_export.getPath(), "-b", "x" );
		assertEquals( 1, run.m_exitCode );
		assertEquals( "ERROR: Invalid bulk size: x\n", run.m_err );
	}
}

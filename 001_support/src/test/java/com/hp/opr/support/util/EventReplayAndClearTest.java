/*
 * Runs the importer's replay and clear modes against a new platform home. It reads the outcome
 * from the message log the run writes in that home and from the event database through
 * EventDatabase.sql. Each call of export appends four new ids to the caller's list and writes a
 * new export from them, so each count filters on exactly the events of one export. The replay test
 * parses the log to check send order, new ids and the gaps between sends. The clear test first
 * imports one export and then imports a second with -cl, once declined and once forced.
 */
package com.hp.opr.support.util;

import static com.hp.opr.support.EventDatabase.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

import com.hp.opr.support.ProgramRun;

/**
 * The importer's replay (-r, -tf, -mst) through the JMS stand-in (log/jms-messages.log of the
 * platform home) and its clear (-cl, -f) of the event database before an import.
 */
public class EventReplayAndClearTest
{
	/** Three events received 40 s, 0 s and 10 s after 10:00, the first with an annotation. */
	private static final String EXPORT = """
		<event_list xmlns="http://www.hp.com/2009/software/opr/data_model">
		  <event><id>%1$s</id><title>Third</title><time_received>2024-03-01T10:00:40Z</time_received>
		    <annotation_list><annotation><id>%4$s</id><text>Seen</text></annotation></annotation_list></event>
		  <event><id>%2$s</id><title>First</title><state>in_progress</state><time_received>2024-03-01T10:00:00Z</time_received></event>
		  <event><id>%3$s</id><title>Second</title><time_received>2024-03-01T10:00:10Z</time_received></event>
		</event_list>
		""";

	private File m_home;

	@Before
	public void setUp() throws Exception
	{
		m_home = ProgramRun.newPlatformHome();
	}

	/** A new export with fresh ids (events, then annotation) in the platform home. */
	private String export( List<String> ids ) throws Exception
	{
		// Four ids: three events followed by one annotation, matching %1$s to %4$s of EXPORT.
		for ( int i = 0; i < 4; i++ )
		{
			ids.add( UUID.randomUUID().toString() );
		}
		File export = File.createTempFile( "export", ".xml", m_home );
		// toArray passes the ids as the varargs of formatted, so list position i fills placeholder
		// i+1.
		Files.writeString( export.toPath(), EXPORT.formatted( ids.toArray() ) );
		return export.getPath();
	}

	private static String count( String table, String column, List<String> ids ) throws Exception
	{
		// The four placeholders take every id of the list. The annotation id never matches an
		// event id, so the event count stays at most 3.
		return sql( "SELECT count(*) FROM " + table + " WHERE " + column + " IN (?, ?, ?, ?)", ids.toArray() );
	}

	@Test
	public void replaySendsTheEventsInTimeOrderWithNewIdsAndScaledCappedGaps() throws Exception
	{
		List<String> ids = new ArrayList<String>();
		// -r replays the events as messages instead of storing them. -tf 10 divides the gaps
		// between their receive times by 10, and -mst 2 caps each wait at 2 seconds, as the timing
		// check below shows.
		ProgramRun run = ProgramRun.run( m_home, EventImporter.class, "-i", export( ids ), "-r", "-tf", "10", "-mst", "2" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		// The replay writes no rows to the event database.
		assertEquals( "0", count( "opr_event", "id", ids ) );
		List<Long> times = new ArrayList<Long>();
		List<String> originals = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS Z" );
		for ( String line : Files.readAllLines( new File( m_home, "log/jms-messages.log" ).toPath() ) )
		{
			// A log line splits on spaces: field 3 is the destination, field 4 the new event id,
			// and field 5 original_id= followed by the exported id.
			String[] fields = line.split( " " );
			if ( fields[ 3 ].equals( "opr.event.new" ) )
			{
				// The first 29 characters hold the timestamp in the parsed pattern, for example a
				// 10-character date, a 12-character time and a 5-character zone offset separated
				// by two spaces.
				times.add( format.parse( line.substring( 0, 29 ) ).getTime() );
				originals.add( fields[ 5 ].substring( "original_id=".length() ) );
				// The sent id must parse as a UUID and differ from the exported id.
				assertNotEquals( originals.get( originals.size() - 1 ), UUID.fromString( fields[ 4 ] ).toString() );
			}
		}
		// Sending follows receive time: the event at 0 s (list position 1), then the one at 10 s
		// (position 2), then the one at 40 s (position 0).
		assertEquals( List.of( ids.get( 1 ), ids.get( 2 ), ids.get( 0 ) ), originals );
		// 10 s later / 10 = 1 s; 30 s / 10 = 3 s, capped at 2 s
		long first = times.get( 1 ) - times.get( 0 );
		long second = times.get( 2 ) - times.get( 1 );
		// The bounds allow scheduling delay around the 1000 ms and 2000 ms expected.
		assertTrue( times.toString(), first > 800 && first < 1700 && second > 1800 && second < 2700 );
	}

	@Test
	public void clearAsksThenClosesAndArchivesWhatWasThereBeforeTheImport() throws Exception
	{
		List<String> before = new ArrayList<String>();
		// This first import fills the database with the events that the clear must remove.
		assertEquals( 0, ProgramRun.run( m_home, EventImporter.class, "-i", export( before ) ).m_exitCode );
		List<String> after = new ArrayList<String>();
		String export = export( after );

		// Standard input answers no, so the importer exits with 0 after printing only the prompt.
		ProgramRun run = ProgramRun.run( m_home, "no\n", Collections.emptyList(), EventImporter.class, "-cl", "-i", export );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertEquals( "All events in the event store will be closed and archived. Continue? (yes/no) ", run.m_out );
		assertEquals( "3", count( "opr_event", "id", before ) );
		// The declined run leaves the earlier events open, with the in_progress event unchanged.
		assertEquals( "IN_PROGRESS", sql( "SELECT state FROM opr_event WHERE id = ?", before.get( 1 ) ) );
		// Declining also skips the import itself.
		assertEquals( "0", count( "opr_event", "id", after ) );

		// -f clears without asking, and the import then runs.
		run = ProgramRun.run( m_home, EventImporter.class, "-cl", "-f", "-i", export );
		assertEquals( run.toString(), 0, run.m_exitCode );
		// Closed and archived counts come first, followed by the import's own output.
		assertTrue( run.m_out, run.m_out.matches( "(?s)Closed \\d+ events\\.\nArchived \\d+ events\\.\n.*" ) );
		// The earlier events and their annotation are gone, while the new export's three events
		// and one annotation are stored.
		assertEquals( "0", count( "opr_event", "id", before ) );
		assertEquals( "0", count( "opr_annotation", "event_id", before ) );
		assertEquals( "3", count( "opr_event", "id", after ) );
		assertEquals( "1", count( "opr_annotation", "event_id", after ) );
	}
}

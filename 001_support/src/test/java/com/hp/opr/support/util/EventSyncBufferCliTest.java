/*
 * Runs the event sync buffer tool on a new platform home and checks its output and the rows of
 * opr_event_sync_buffer through EventDatabase.sql. The tool writes and deletes entries under the
 * identifier dummy.identifier, and COUNT counts those left. One test writes entries in commit
 * groups and expects the tool to delete them afterwards. The other seeds leftovers itself and runs
 * only the cleanup in bulks.
 */
package com.hp.opr.support.util;

import static com.hp.opr.support.EventDatabase.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

import com.hp.opr.support.ProgramRun;

/**
 * The event sync buffer tool on the event database (table opr_event_sync_buffer of stubs/db/schema.sql);
 * its entries all have the identifier dummy.identifier.
 */
public class EventSyncBufferCliTest
{
	private static final String COUNT = "SELECT count(*) FROM opr_event_sync_buffer WHERE identifier = ?";

	private File m_home;

	@Before
	public void setUp() throws Exception
	{
		m_home = ProgramRun.newPlatformHome();
	}

	@Test
	public void oneArgumentPrintsTheHelp() throws Exception
	{
		ProgramRun run = ProgramRun.run( m_home, EventSyncBufferCli.class, "-help" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertEquals( "opr-event-buffer.bat|sh [[-m <amount of buffer entries>] [-seq <initial sequence number> -ci <buffer entries per commit>]"
			+ " | -cleanup <bulk size> ]\n", run.m_out );
	}

	@Test
	public void writesTheEntriesInCommitsAndRemovesThemAfterwards() throws Exception
	{
		// Removes leftovers of earlier runs so the tool's own report of found entries is exactly
		// 25.
		sql( "DELETE FROM opr_event_sync_buffer WHERE identifier = ?", "dummy.identifier" );
		// 25 entries at 10 per commit need 3 commits, holding 10, 10 and 5 entries.
		ProgramRun run = ProgramRun.run( m_home, EventSyncBufferCli.class, "-m", "25", "-ci", "10" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.contains( "Overall amount of event sync buffer entries: 25\nNumber of buffer entries per commit: 10\n"
			+ "Resulting  database commits: 3\n" ) );
		// Splitting on the save label gives the text before the first save and then one piece per
		// save, 4 in all.
		String[] saves = run.m_out.split( "Save took milliseconds: " );
		assertEquals( run.m_out, 4, saves.length );
		// Each save's first line lists its entries separated by commas, so counting the parts
		// gives 10, 10 and 5.
		assertEquals( "10 10 5", Arrays.stream( saves ).skip( 1 ).map( s -> String.valueOf( s.split( "\n" )[ 0 ].split( ", " ).length ) )
			.reduce( ( a, b ) -> a + " " + b ).get() );
		// Three commit lines split the output into 4 pieces.
		assertEquals( 4, run.m_out.split( "Commit took milliseconds: \\d+\n" ).length );
		assertTrue( run.m_out, run.m_out.matches( "(?s).*--- Stop testing after \\d+ milliseconds ---\n\nCleanup database from test data\n"
			+ "Found 25 entries for identifier \"dummy.identifier\"\nSuccessful deleted 25 sync buffer entries.\n" ) );
		assertEquals( "0", sql( COUNT, "dummy.identifier" ) );
	}

	/** The cleanup repeats while a bulk comes back full, so a bulk smaller than what is left removes all of it. */
	@Test
	public void cleanupRemovesTheEntriesAFailedRunLeftInBulks() throws Exception
	{
		// A row under another identifier that the cleanup must leave in place.
		String other = "other." + UUID.randomUUID();
		for ( long seq = 1; seq <= 5; seq++ )
		{
			sql( "INSERT INTO opr_event_sync_buffer (id, identifier, seq_number) VALUES (nextval('opr_event_sync_buffer_seq'), ?, ?)",
				"dummy.identifier", seq );
		}
		sql( "INSERT INTO opr_event_sync_buffer (id, identifier, seq_number) VALUES (nextval('opr_event_sync_buffer_seq'), ?, 1)", other );
		// With a bulk size of 2 and 5 entries, the cleanup deletes 2, then 2, then 1, and stops
		// after the bulk that is not full.
		ProgramRun run = ProgramRun.run( m_home, EventSyncBufferCli.class, "-cleanup", "2" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.endsWith( "Found 2 entries for identifier \"dummy.identifier\"\nSuccessful deleted 2 sync buffer entries.\n"
			+ "Found 2 entries for identifier \"dummy.identifier\"\nSuccessful deleted 2 sync buffer entries.\n"
			+ "Found 1 entries for identifier \"dummy.identifier\"\nSuccessful deleted 1 sync buffer entries.\n" ) );
		assertEquals( "0", sql( COUNT, "dummy.identifier" ) );
		// DELETE through sql yields the update count, so 1 shows the other row survived, and the
		// statement removes it.
		assertEquals( "1", sql( "DELETE FROM opr_event_sync_buffer WHERE identifier = ?", other ) );
	}
}

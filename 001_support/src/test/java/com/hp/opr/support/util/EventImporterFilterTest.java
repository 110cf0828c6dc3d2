/*
 * Runs EventImporter on fresh exports into the event database and checks which events its -q
 * query, -ef shared event filter and -vf view filter let in. It then checks ToolMain -cf, which
 * lists shared filters that match closed events, and finally parses queries directly with
 * OprEventFilterParser. The database outlives each run: every export gets new random event ids,
 * and every filter row is named with m_unique as a prefix, so removeFilters deletes only this
 * test's rows after each test. imported() reports the result of the latest export as one 0/1 digit
 * per event, in export order.
 */
package com.hp.opr.support.util;

import static com.hp.opr.support.EventDatabase.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hp.opr.common.model.Event;
import com.hp.opr.common.model.LifecycleState;
import com.hp.opr.common.model.Severity;
import com.hp.opr.common.model.filters.Filter;
import com.hp.opr.support.ProgramRun;
import com.hp.opr.ws.bql.parser.ParseException;
import com.hp.opr.ws.bql.parser.TokenMgrError;
import com.hp.opr.ws.event.bql.parser.OprEventFilterParser;

/**
 * The importer's filters (-q, -ef, -vf) and the closed event filter check (ToolMain -cf), on the
 * event database; the view comes from the template's CMDB (its node with an agent, CI global id ..c01).
 */
public class EventImporterFilterTest
{
	/** A critical event on the node with an agent, a closed one on a node without, one without CI. */
	private static final String EXPORT = """
		<event_list xmlns="http://www.hp.com/2009/software/opr/data_model">
		  <event><id>%1$s</id><title>Disk full</title><severity>critical</severity><category>storage</category>
		    <related_ci><target_global_id>5c2e8a1f3b7d4e6c9a0b2d4f6e8a1c01</target_global_id><configuration_item/></related_ci></event>
		  <event><id>%2$s</id><title>%4$s</title><severity>major</severity><state>closed</state>
		    <related_ci><target_global_id>5c2e8a1f3b7d4e6c9a0b2d4f6e8a1c05</target_global_id><configuration_item/></related_ci></event>
		  <event><id>%3$s</id><title>Disk slow</title><severity>warning</severity></event>
		</event_list>
		""";

	private File m_home;
	private String[] m_ids;
	/**
	 * Random per instance; used as the prefix of each filter name and as the title of the closed
	 * event, so -cf's output can be matched to this test.
	 */
	private final String m_unique = "t" + UUID.randomUUID();

	@Before
	public void setUp() throws Exception
	{
		m_home = ProgramRun.newPlatformHome();
	}

	@After
	public void removeFilters() throws Exception
	{
		// The prefix pattern removes every row the test created, including names with suffixes
		// such as -all, -open and p.
		sql( "DELETE FROM opr_filter_config WHERE name LIKE ?", m_unique + "%" );
	}

	/** A new export (fresh event ids) in the platform home. */
	private String export() throws Exception
	{
		// New ids on each call, so events from an earlier import cannot count for a later check.
		// imported() always reads the ids of the most recent export.
		m_ids = new String[] { UUID.randomUUID().toString(), UUID.randomUUID().toString(), UUID.randomUUID().toString() };
		// createTempFile gives each export its own file name in the home.
		File export = File.createTempFile( "export", ".xml", m_home );
		// Arguments 1 to 3 fill the event ids; argument 4 becomes the closed event's title.
		Files.writeString( export.toPath(), EXPORT.formatted( m_ids[ 0 ], m_ids[ 1 ], m_ids[ 2 ], m_unique ) );
		return export.getPath();
	}

	/** Which of the export's events are in the database, as 0/1 per event. */
	private String imported() throws Exception
	{
		StringBuilder found = new StringBuilder();
		for ( String id : m_ids )
		{
			// count(*) is 0 or 1 per id, so "100" means only the first event was imported.
			found.append( sql( "SELECT count(*) FROM opr_event WHERE id = ?", id ) );
		}
		return found.toString();
	}

	private ProgramRun importer( String... args ) throws Exception
	{
		return ProgramRun.run( m_home, EventImporter.class, args );
	}

	@Test
	public void queryImportsTheMatchingEventsAndASyntaxErrorExitsWithOne() throws Exception
	{
		// Only the critical event matches. The closed event is major, but its title does not start
		// with disk and it has no category; "Disk slow" is a warning, below major. Upper-case
		// SEVERITY is accepted.
		ProgramRun run = importer( "-i", export(), "-q", "SEVERITY >= major and (title like 'disk*' or category = storage)" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertEquals( "100", imported() );

		// The query ends after a field name. Column 28 is one past the last of its 27 characters.
		run = importer( "-i", export(), "-q", "severity >= major and title" );
		assertEquals( 1, run.m_exitCode );
		String message = "Encountered \"<end>\" at column 28. Was expecting: one of [=, !=, <>, <, <=, >, >=, like]\n";
		// The message is printed twice: once plainly and once with the exception's class name.
		assertEquals( "ERROR: Error: " + message + "ERROR: Error: com.hp.opr.ws.bql.parser.ParseException: " + message, run.m_err );

		// The tokenizer's Error is turned into the importer's exception, so it does not escape main.
		run = importer( "-i", export(), "-q", "severity # major" );
		// "#" is the tenth character of the query. Nothing is imported after the error, so the
		// result is "000".
		assertEquals( 1, run.m_exitCode );
		message = "ERROR: Error: com.hp.opr.ws.bql.parser.TokenMgrError: Lexical error at column 10. Encountered: \"#\"\n";
		assertEquals( message + message, run.m_err );
		assertEquals( "000", imported() );
	}

	@Test
	public void sharedEventFilterAndViewFilterUnknownNamesLetAllThrough() throws Exception
	{
		// shared is left at its default. The query matches the closed event and "Disk slow", so
		// the result is "011".
		sql( "INSERT INTO opr_filter_config (name, query) VALUES (?, ?)", m_unique, "state = closed or title like \"*slow\"" );
		sql( "INSERT INTO opr_filter_config (name, query, shared) VALUES (?, ?, false)", m_unique + "p", "state = closed" );
		ProgramRun run = importer( "-i", export(), "-ef", m_unique );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertEquals( "011", imported() );

		// The view comes from the template's CMDB and covers only the agent node's CI. The closed
		// event's CI and the event without a CI are both left out, giving "100".
		run = importer( "-i", export(), "-vf", "Hosts with agents" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertEquals( "100", imported() );

		// A filter that is not shared is not found, as an unknown view.
		run = importer( "-i", export(), "-ef", m_unique + "p", "-vf", "no such view" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertEquals( "111", imported() );
	}

	@Test
	public void closedEventFilterCheckListsTheSharedFiltersThatMatchClosedEvents() throws Exception
	{
		// Imports all three events, including the closed one titled m_unique, before the filters
		// are added.
		assertEquals( 0, importer( "-i", export() ).m_exitCode );
		// "-all" matches the closed event by its title; "-open" excludes closed events, so it must
		// not be listed.
		sql( "INSERT INTO opr_filter_config (name, query) VALUES (?, ?), (?, ?)", m_unique + "-all", "title = '" + m_unique + "'",
			m_unique + "-open", "title = '" + m_unique + "' and state != closed" );
		ProgramRun run = ProgramRun.run( m_home, ToolMain.class, "-cf" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.startsWith( "Shared event filters that match closed events (" ) );
		// Each listed filter appears on its own indented line with its count of closed events.
		assertTrue( run.m_out, run.m_out.contains( "\n  " + m_unique + "-all: 1 closed events\n" ) );
		assertFalse( run.m_out, run.m_out.contains( m_unique + "-open" ) );
	}

	/** The query rules: and before or, parentheses, case, order of enum values, wildcards, missing values. */
	@Test
	public void queryRules() throws Exception
	{
		// No category is set, which the queries below use to test missing values.
		Event event = new Event( UUID.randomUUID() );
		event.setTitle( "Disk Full on /var" );
		event.setSeverity( Severity.MAJOR );
		event.setState( LifecycleState.OPEN );
		event.setDuplicateCount( 3 );
		// and binds tighter than or, so the first query is true through the case-insensitive
		// wildcard. major ranks above minor. A missing category counts as not equal to storage.
		// Equality on title ignores case.
		String[] matching = { "severity = critical and state = closed or title like '*FULL*'", "Severity > minor",
			"(severity = critical or state = open) and duplicate_count >= 3", "category != storage", "title = \"disk full on /var\"" };
		// The wildcard 'full*' is anchored at the start of the title. A missing category fails
		// both = storage and even like '*'.
		String[] notMatching = { "(severity = critical or state = open) and title like 'full*'", "severity <= minor",
			"state = closed or duplicate_count < 3", "category = storage", "category like '*'" };
		for ( String query : matching )
		{
			assertTrue( query, parse( query ).matches( event ) );
		}
		for ( String query : notMatching )
		{
			assertFalse( query, parse( query ).matches( event ) );
		}
		// Each must raise ParseException: unknown field, unknown severity value, < on text, like
		// on an enum field, and an unmatched parenthesis on either side.
		for ( String query : new String[] { "colour = red", "severity = huge", "title < a", "severity like m*", "(state = open", "state = open)" } )
		{
			try
			{
				parse( query );
				fail( query );
			}
			catch ( ParseException e )
			{
				// expected
			}
		}
		try
		{
			// An unclosed quote is reported by the tokenizer as TokenMgrError, an Error rather
			// than a ParseException, at column 9 where the quote begins.
			parse( "title = 'open" );
			fail();
		}
		catch ( TokenMgrError e )
		{
			assertEquals( "Lexical error at column 9: the string 'open is not closed", e.getMessage() );
		}
	}

	private static Filter parse( String query ) throws ParseException
	{
		// The parser is built with only a locale; the returned Filter's matches then tests an
		// in-memory Event without the database.
		return new OprEventFilterParser( null, null, null, Locale.ROOT ).parseQuery( query, Locale.ROOT, false );
	}
}

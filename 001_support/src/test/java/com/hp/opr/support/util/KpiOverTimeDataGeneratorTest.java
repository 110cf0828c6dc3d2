/*
 * Runs the KPI-over-time generator on a new platform home and reads its rows back through
 * EventDatabase.sql. Every CI id the tests pass starts with a random m_ci, and samples joins, in
 * insertion order, the rows whose ci_id has that prefix. The tests check help, version and refused
 * input; the rules each generated series follows; that a fixed seed with -dak reproduces the same
 * rows; and that percentages weigh the statuses.
 */
package com.hp.opr.support.util;

import static com.hp.opr.support.EventDatabase.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

import com.hp.opr.support.ProgramRun;

/**
 * The KPI-over-time data generator on the event database (table kpi_over_time_sample), for CIs of
 * its own.
 */
public class KpiOverTimeDataGeneratorTest
{
	private static final String FROM = "2026.01.01-00:00:00";
	private static final String TO = "2026.01.02-00:00:00";

	private File m_home;
	/**
	 * A new random prefix per test instance, so the LIKE in samples matches only this test's rows.
	 */
	private final String m_ci = UUID.randomUUID().toString();

	@Before
	public void setUp() throws Exception
	{
		m_home = ProgramRun.newPlatformHome();
	}

	private ProgramRun generator( String... args ) throws Exception
	{
		return ProgramRun.run( m_home, KpiOverTimeDataGenerator.class, args );
	}

	/** The samples of the test's CIs in the order written: CI, KPI type, status and time per sample. */
	private String samples() throws Exception
	{
		// string_agg over no rows gives null, which the refusal test expects. Ordering by id keeps
		// the order in which the rows were inserted.
		return sql( "SELECT string_agg(concat_ws(' ', ci_id, kpi_type, kpi_status, sample_time), ',' ORDER BY id)"
			+ " FROM kpi_over_time_sample WHERE ci_id LIKE ?", m_ci + "%" );
	}

	@Test
	public void helpAndVersion() throws Exception
	{
		ProgramRun help = generator( "-help" );
		assertEquals( help.toString(), 0, help.m_exitCode );
		assertTrue( help.m_out, help.m_out.contains( " -kt,-kpiType <arg> " ) && help.m_out.contains( "\nFull example: -from " ) );
		ProgramRun version = generator( "-version" );
		assertEquals( version.toString(), 0, version.m_exitCode );
		assertEquals( "KPI over time data generation utility 1.0.0\n\n", version.m_out );
	}

	@Test
	public void missingOptionsAndBadDatesAreRefused() throws Exception
	{
		// Only the KPI type and status are given, so the error names all five other required
		// options and the usage follows on standard output.
		ProgramRun run = generator( "-kt", "1", "-ks", "0" );
		assertEquals( 1, run.m_exitCode );
		assertEquals( "ERROR: Missing required options: id, f, t, mindps, maxdps\n", run.m_err );
		assertTrue( run.m_out, run.m_out.contains( " -mindps,-min_duration_per_status <arg> " ) );

		// Month 13 is refused; the reason appears only in the CLI log of the home.
		run = generator( "-kt", "1", "-ks", "0", "-id", m_ci, "-f", "2026.13.01-00:00:00", "-t", TO, "-mindps", "1H", "-maxdps", "3H" );
		assertEquals( 1, run.m_exitCode );
		assertTrue( Files.readString( new File( m_home, "log/cli.log" ).toPath() ).contains( "Invalid date: 2026.13.01-00:00:00" ) );
		// from later than to is refused with its own message on standard error.
		run = generator( "-kt", "1", "-ks", "0", "-id", m_ci, "-f", TO, "-t", FROM, "-mindps", "1H", "-maxdps", "3H" );
		assertEquals( 1, run.m_exitCode );
		assertEquals( "from must be smaller than to\n", run.m_err );
		// None of the refused runs wrote samples.
		assertEquals( null, samples() );
	}

	/** Each series (CI and KPI type) starts at from, changes status at every sample and ends by to; the seed repeats it. */
	@Test
	public void samplesOnlyWhereTheStatusChangesInsideTheRangeAndTheSeedRepeatsThem() throws Exception
	{
		// Two KPI types times two CIs make 4 series. Statuses 0 and 5 alternate, each lasting 1 to
		// 3 hours, and seed 42 fixes the random choices.
		String[] args = { "-kt", "1", "2", "-ks", "0", "5", "-id", m_ci + "-1", m_ci + "-2", "-f", FROM, "-t", TO, "-mindps", "1H",
			"-maxdps", "3H", "-s", "42" };
		ProgramRun run = generator( args );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.endsWith( "Finished. Used seed was: 42\n" ) );
		String samples = samples();
		SimpleDateFormat format = new SimpleDateFormat( "yyyy.MM.dd-HH:mm:ss" );
		long from = format.parse( FROM ).getTime();
		long to = format.parse( TO ).getTime();
		Map<String, String[]> last = new HashMap<String, String[]>();
		for ( String sample : samples.split( "," ) )
		{
			String[] fields = sample.split( " " );
			String series = fields[ 0 ] + " " + fields[ 1 ];
			long time = Long.parseLong( fields[ 3 ] );
			// put returns the previous sample of the same series, or null for its first sample.
			String[] before = last.put( series, fields );
			if ( before == null )
			{
				// The first sample of every series is at from.
				assertEquals( samples, from, time );
			}
			else
			{
				// Every later sample comes strictly after the previous one and no later than to,
				// and its status differs from that previous status.
				assertTrue( samples, time > Long.parseLong( before[ 3 ] ) && time <= to );
				assertNotEquals( samples, before[ 2 ], fields[ 2 ] );
			}
		}
		// All four CI and KPI type pairs produced samples.
		assertEquals( samples, 4, last.size() );

		// The same arguments with -dak appended.
		String[] again = new String[ args.length + 1 ];
		System.arraycopy( args, 0, again, 0, args.length );
		again[ args.length ] = "-dak";
		assertEquals( 0, generator( again ).m_exitCode );
		// The same seed reproduces the very same samples.
		assertEquals( samples, samples() );
		// The whole table then holds only as many rows as this test's samples, so the rerun left
		// no duplicates and no rows of any other CI.
		assertEquals( String.valueOf( samples.split( "," ).length ), sql( "SELECT count(*) FROM kpi_over_time_sample" ) );
	}

	@Test
	public void percentagesWeighTheStatuses() throws Exception
	{
		// Status 3 is weighted 0 % and status 7 100 %, so only 7 can be chosen.
		ProgramRun run = generator( "-kt", "1", "-ks", "3", "0%", "7", "100%", "-id", m_ci, "-f", FROM, "-t", TO, "-mindps", "1H",
			"-maxdps", "3H" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		// Since the status can never change, the series has one sample, at from.
		assertEquals( m_ci + " 1 7 " + new SimpleDateFormat( "yyyy.MM.dd-HH:mm:ss" ).parse( FROM ).getTime(), samples() );
	}
}

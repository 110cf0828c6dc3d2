/*
 * Starts one platform server for the whole class on a home with high-availability, forwarding and
 * event browser configurations, then runs ToolMain commands against it and compares their exact
 * output. run checks the exit code and returns the whole run, while tool runs on the shared home
 * and expects exit code 0. Since the server and home are shared, a test that changes service state
 * restores it before asserting. The last test uses extra homes with a gateway or processing
 * install type to check which commands each type refuses.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.opr.support.PlatformServerRun;
import com.hp.opr.support.ProgramRun;

/**
 * -lhs, -sfs, -sfa, -sas, -sss and -gcs against the stand-in server's mercuryAS and OPR MBeans, on
 * high-availability, forwarding and event browser configurations written here.
 */
public class HacForwardingBrowserTest
{
	private static final String B = "Target Server        : b.example\n";
	/**
	 * Target b is configured with 10, 20, 10, 4; the output shows 30 forwarded, matching its new
	 * events plus event changes, then 10 failed and 4 pending.
	 */
	private static final String B_STATS = B + "Forwarded            : 30\nFailed               : 10\nPending              : 4\n";
	private static final String B_DETAILS = "  New Events         : 10\n  Event Changes      : 20\n  Failure Rate       : 25.0 %\n";

	/**
	 * Shared by all tests and set once in startServer.
	 */
	private static File s_home;
	private static PlatformServerRun s_server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		s_home = ProgramRun.newPlatformHome();
		// ENTRY maps to process wde and PIPELINE to OPR; -lhs lists the services by name and shows
		// processes web_data_entry and event_pipeline.
		PipelineCiResolverLdapTest.write( s_home, "conf/hac.properties", "PIPELINE=OPR\nENTRY=wde\n" );
		// Two processors and three targets listed out of name order. Output sorts the targets by
		// name, and target c, with all zeros, still appears.
		PipelineCiResolverLdapTest.write( s_home, "conf/forwarding.properties", "processors=2\ntarget.c.example=0, 0, 0, 0\n"
				+ "target.a.example=5, 0, 0, 1\ntarget.b.example=10, 20, 10, 4\n" );
		// Each session gives user, start time and browser cache size; -gcs reports the sizes 100,
		// 20 and 5.
		PipelineCiResolverLdapTest.write( s_home, "conf/eventbrowser.properties", "session.S2=op, 2026-01-05 09:00:00, 20\n"
				+ "session.S1=admin, 2026-01-05 08:00:00, 100\nsession.S3=op, 2026-01-05 10:00:00, 5\n" );
		s_server = PlatformServerRun.start( s_home );
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		// The null check covers a startServer that failed before the server was assigned.
		if ( s_server != null )
		{
			s_server.close();
		}
	}

	private static ProgramRun run( File home, int exitCode, String... args ) throws Exception
	{
		ProgramRun run = ProgramRun.run( home, ToolMain.class, args );
		assertEquals( run.toString(), exitCode, run.m_exitCode );
		return run;
	}

	private static String tool( String... args ) throws Exception
	{
		return run( s_home, 0, args ).m_out;
	}

	@Test
	public void hacStatusListsEachServiceWithProcessAndTheStateOfItsService() throws Exception
	{
		// The duration pattern allows only minutes and seconds with zero days and hours, which
		// holds on a server started just before.
		String state = "State - \\[Since\\] - \\[Duration\\]:%s - \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] - \\[0d 0h \\d+m \\d+s\\]\n\n";
		String running = tool( "-lhs" );
		assertTrue( running, running.matches( "Service                     : ENTRY\nProcess                     : web_data_entry\n"
				+ String.format( state, "RUNNING" ) + "Service                     : PIPELINE\nProcess                     : event_pipeline\n"
				+ String.format( state, "RUNNING" ) ) );
		// Stopping wde switches ENTRY to STOPPED. It is restarted before the assertion so that a
		// failure does not leave it stopped for the other tests.
		tool( "-stop", "wde" );
		String stopped = tool( "-lhs" );
		tool( "-start", "wde" );
		assertTrue( stopped, stopped.matches( "(?s)Service                     : ENTRY\n[^\n]+\n" + String.format( state, "STOPPED" ) + ".*RUNNING.*" ) );
	}

	@Test
	public void forwardingStatisticsOfAllOrOneTargetWithOrWithoutDetails() throws Exception
	{
		String all = tool( "-sfs" );
		assertTrue( all, all.startsWith( "Target Server        : a.example\nForwarded            : 5\n" ) );
		// Targets are separated by blank lines in name order: a, then b, then c.
		assertTrue( all, all.contains( "\n\n" + B_STATS + "\nTarget Server        : c.example\n" ) );
		String details = tool( "-sfs", "-details" );
		assertTrue( details, details.contains( B_STATS + B_DETAILS + "\n" ) );
		// Target c, with nothing forwarded or failed, shows a failure rate of 0.0 %.
		assertTrue( details, details.contains( "  Failure Rate       : 0.0 %\n\n" ) );
		// -t matches the target name without regard to case.
		assertEquals( B_STATS + "\n", tool( "-sfs", "-t", "B.example" ) );
		assertEquals( B_STATS + B_DETAILS + "\n", tool( "-sfs", "-t", "b.example", "-details" ) );
		String unknown = "No target server with name 'x.example' is connected. Following target servers are connected:\n"
				+ "a.example\nb.example\nc.example\n";
		// An unknown target is no error: both -sfs and -sfa exit with 0 and list the connected
		// targets.
		assertEquals( unknown, tool( "-sfs", "-t", "x.example" ) );
		assertEquals( unknown, tool( "-sfa", "-t", "x.example" ) );
	}

	@Test
	public void forwardingAssignmentsHandTheTargetsToTheProcessorsInTurnAndTakeNoDetails() throws Exception
	{
		// The three targets, in name order, go to processor 1, 2 and 1 in turn across the two
		// configured processors.
		assertEquals( "Target Server        : a.example\nForwarding Processor : ForwardingProcessor-1\n\n" + B
				+ "Forwarding Processor : ForwardingProcessor-2\n\nTarget Server        : c.example\nForwarding Processor : ForwardingProcessor-1\n\n",
				tool( "-sfa" ) );
		assertEquals( "Target Server        : c.example\nForwarding Processor : ForwardingProcessor-1\n\n", tool( "-sfa", "-t", "c.example" ) );
		// Neither the short nor the long option name accepts -details for assignments; both exit
		// with 2 and print nothing to output.
		for ( String[] command : new String[][] { { "-sfa", "-details" }, { "-showForwardingAssignments", "-t", "b.example", "-details" } } )
		{
			ProgramRun run = run( s_home, 2, command );
			assertEquals( "", run.m_out );
			assertEquals( "Invalid or missing option. See usage with -help\n", run.m_err );
		}
	}

	@Test
	public void browserSessionsTheirCountsAndCacheSizes() throws Exception
	{
		// Sessions appear in left-aligned columns 20 and 36 wide, ordered by session id (which
		// here is also start order), followed by the session count.
		assertEquals( String.format( "%-20s %-36s %s%n%-20s %-36s %s%n%-20s %-36s %s%n%-20s %-36s %s%n", "User", "Session Id", "Since", "admin",
				"S1", "2026-01-05 08:00:00", "op", "S2", "2026-01-05 09:00:00", "op", "S3", "2026-01-05 10:00:00" ) + "Active sessions: 3\n",
				tool( "-sas" ) );
		// Three sessions from two users, of whom op has two.
		assertEquals( String.format( "%-28s: 3%n%-28s: 2%n%-28s: 2%n", "Active sessions", "Users logged in", "Most sessions of one user" ),
				tool( "-sss" ) );
		// The cache total is 100 + 20 + 5 = 125.
		assertEquals( String.format( "%-48s %10s%n%-48s %10d%n%-48s %10d%n%-48s %10d%n%-48s %10d%n", "Browser Cache", "Events", "S1 (admin)", 100,
				"S2 (op)", 20, "S3 (op)", 5, "Total", 125 ), tool( "-gcs" ) );
	}

	@Test
	public void installTypeDecidesWhichCommandsRun() throws Exception
	{
		// New homes of their own, so the install type affects only this test.
		File gateway = ProgramRun.newPlatformHome();
		PipelineCiResolverLdapTest.write( gateway, "conf/install.properties", "install.type=GATEWAY\n" );
		File processing = ProgramRun.newPlatformHome();
		PipelineCiResolverLdapTest.write( processing, "conf/install.properties", "install.type=PROCESSING\n" );
		for ( String command : new String[] { "-lhs", "-sfs", "-sfa" } )
		{
			// The HA and forwarding commands are refused on a gateway with exit code 2.
			assertEquals( "This option is only supported on a processing server.\n", run( gateway, 2, command ).m_err );
		}
		for ( String command : new String[] { "-sas", "-sss", "-gcs" } )
		{
			// The browser commands are refused on a processing server with exit code 2.
			assertEquals( "This option is only supported on a gateway server.\n", run( processing, 2, command ).m_err );
		}
		// Each type still runs the commands it supports.
		assertTrue( run( processing, 0, "-lhs" ).m_out.startsWith( "Service                     : ENTRY\n" ) );
		assertTrue( run( gateway, 0, "-sss" ).m_out.startsWith( "Active sessions             : 3\n" ) );
	}
}

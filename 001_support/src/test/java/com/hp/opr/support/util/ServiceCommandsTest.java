/*
 * Starts one server on the template home for the whole class and drives the service commands
 * through the tool as a separate program. listed parses the -ls output into one text block per
 * service name, and status reads the process status from such a block. The start and stop test
 * changes the shared server's state and ends with every service running. The other tests expect
 * that running state whatever order JUnit picks.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.opr.support.PlatformServerRun;
import com.hp.opr.support.ProgramRun;

/** The service commands of ToolMain against the stand-in server on the template's services. */
public class ServiceCommandsTest
{
	/**
	 * Shared by all tests, including the service states they change on the server.
	 */
	private static File s_home;
	private static PlatformServerRun s_server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		s_home = ProgramRun.newPlatformHome();
		s_server = PlatformServerRun.start( s_home );
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		s_server.close();
	}

	private static ProgramRun tool( String... args ) throws Exception
	{
		ProgramRun run = ProgramRun.run( s_home, ToolMain.class, args );
		// Every call made through tool must exit with 0, and the run's text is the failure
		// message.
		assertEquals( run.toString(), 0, run.m_exitCode );
		return run;
	}

	/** The -ls block of each service, by service name. */
	private static Map<String, String> listed() throws Exception
	{
		Map<String, String> blocks = new HashMap<String, String>();
		// The dashed line separates services. split drops a trailing empty piece, so no empty
		// block is added after the last separator.
		for ( String block : tool( "-ls" ).m_out.split( "-------------------------------------\n" ) )
		{
			// A block with no Service Name line does not match and would be keyed by its whole
			// text. The count of 4 in the list test therefore also rules out extra blocks.
			blocks.put( block.replaceAll( "(?s).*Service Name    = (\\S+).*", "$1" ), block );
		}
		return blocks;
	}

	private static String status( String service ) throws Exception
	{
		// Needs the name exactly as -ls prints it, for example OPR and not opr, because the map
		// lookup is case-sensitive.
		return listed().get( service ).replaceAll( "(?s).*Process Status  = (\\S+).*", "$1" );
	}

	@Test
	public void listServicesShowsEachServiceWithProcessStatusOrderAndTime() throws Exception
	{
		Map<String, String> blocks = listed();
		// The template defines four services: bus, mercuryAS, OPR and wde.
		assertEquals( blocks.keySet().toString(), 4, blocks.size() );
		String opr = blocks.get( "OPR" );
		assertTrue( opr, opr.contains( "Process Name    = event_pipeline\n" ) );
		assertTrue( opr, opr.contains( "Execution Order = 3\n" ) );
		assertTrue( opr, opr.matches( "(?s).*Status Since    = \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\n.*" ) );
		assertTrue( blocks.get( "mercuryAS" ).contains( "Process Name    = application_server\n" ) );
		assertTrue( blocks.get( "bus" ).contains( "Execution Order = 1\n" ) );
		assertTrue( blocks.get( "wde" ).contains( "Process Status  = RUNNING\n" ) );
	}

	@Test
	public void startStopAndRestartMatchNamesIgnoringCaseAndChangeTheStatus() throws Exception
	{
		// A successful stop prints nothing. Stopping OPR leaves wde running.
		assertEquals( "", tool( "-stop", "opr" ).m_out );
		assertEquals( "STOPPED", status( "OPR" ) );
		assertEquals( "RUNNING", status( "wde" ) );
		// A second stop or start of the same service prints a notice and still exits with 0.
		assertEquals( "The service has already stopped!\n", tool( "-stop", "OPR" ).m_out );
		tool( "-start", "Opr" );
		assertEquals( "RUNNING", status( "OPR" ) );
		assertEquals( "The service has already started!\n", tool( "-start", "OPR" ).m_out );
		tool( "-stop", "OPR" );
		tool( "-restart", "oPR" );
		assertEquals( "RUNNING", status( "OPR" ) );
		// The extra argument after -stopAll does not cause an error.
		tool( "-stopAll", "ignored" );
		assertTrue( listed().values().stream().allMatch( b -> b.contains( "Process Status  = STOPPED\n" ) ) );
		// Ends with all services running, which the info and dump tests expect.
		tool( "-startAll" );
		assertTrue( listed().values().stream().allMatch( b -> b.contains( "Process Status  = RUNNING\n" ) ) );
		// An unknown name lists the services in name order, ignoring case: bus, mercuryAS, OPR,
		// wde.
		assertEquals( "No service with name 'nosuch' exists. Following services are available on this server:\nbus\nmercuryAS\nOPR\nwde\n",
				tool( "-start", "nosuch" ).m_out );
	}

	@Test
	public void getServiceInfoPrintsTheServiceRecord() throws Exception
	{
		String out = tool( "-gi", "OPR" ).m_out;
		assertTrue( out, out.contains( "Service Name= OPR\nProcess Name= event_pipeline\n" ) );
		assertTrue( out, out.contains( "Process Jmx Port= 11022\n" ) );
		assertTrue( out, out.contains( "Process Status= RUNNING\nExecution Order= 3\n" ) );
	}

	@Test
	public void threadDumpOfAServiceOrOfNannyAndNoneWithoutJmxPort() throws Exception
	{
		String service = tool( "-gtd", "wde" ).m_out;
		assertTrue( service, service.startsWith( "Thread dump generated at: " ) );
		assertTrue( service, service.contains( "Thread dump of service wde (process web_data_entry)" ) );
		assertTrue( service, service.contains( "\"main\" #1 WAITING" ) );
		// nanny stands for the process manager here, not for a service.
		String nanny = tool( "-gtd", "nanny" ).m_out;
		assertTrue( nanny, nanny.contains( "Thread dump of the process manager" ) );
		// bus has no JMX port, so no dump is made. The message text runs on with no space after
		// the period.
		assertEquals( "Thread dump cannot be generated.No JMX port defined for 'bus'\n", tool( "-gtd", "bus" ).m_out );
	}

	@Test
	public void heapDumpWritesTheFileThroughTheServicePortOrNanny() throws Exception
	{
		for ( String service : new String[] { "opr", "nanny" } )
		{
			// The dump file is written inside the home and deleted after the check, so the loop
			// leaves no files behind.
			File dump = new File( s_home, service + ".hprof" );
			String out = tool( "-ghd", service, "-file", dump.getPath() ).m_out;
			assertTrue( out, out.endsWith( "Successfully created heap dump on " + dump.getPath() + "\n" ) );
			// A heap dump file starts with the 12 characters JAVA PROFILE.
			assertTrue( new String( Files.readAllBytes( dump.toPath() ), 0, 12 ).equals( "JAVA PROFILE" ) );
			Files.delete( dump.toPath() );
		}
		// A name without the .hprof extension is refused with a message, but the exit code stays
		// 0.
		assertTrue( tool( "-ghd", "OPR", "-file", "dump.txt" ).m_out.startsWith( "Error: Provide a file with .hprof extension." ) );
		// Leaving out -file is a usage error, with exit code 2 and the usage hint on stderr.
		ProgramRun noFile = ProgramRun.run( s_home, ToolMain.class, "-ghd", "OPR" );
		assertEquals( 2, noFile.m_exitCode );
		assertEquals( "Invalid or missing option. See usage with -help\n", noFile.m_err );
	}
}

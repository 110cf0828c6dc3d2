/*
 * Runs the command-line tool as a separate program against a server started once for the whole
 * class, on a platform home whose pipeline, CI resolver and LDAP configuration files the tests
 * write themselves. Every test shares s_home and s_server, and tests overwrite or delete conf
 * files. JUnit fixes no test order, so each test writes the files it reads before running the
 * tool. Only the gateway test uses a home of its own, with no server for it.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.opr.support.PlatformServerRun;
import com.hp.opr.support.ProgramRun;

/**
 * -gr, -reset, -ps, -ph, -trh, -cl and -slc against the stand-in server's OPR and mercuryAS MBeans,
 * on pipeline, CI resolver and LDAP configurations written here.
 */
public class PipelineCiResolverLdapTest
{
	/**
	 * Four CI lines appended to each resolver configuration. The first field is the CI type and
	 * the second its name, as the -ph and -trh output shows. ci.1 also carries CPULoad, which the
	 * monitor part of an -eti hint can match. ci.4 has type location, which is in no context's
	 * type list.
	 */
	private static final String CIS = "ci.1=unix, db01, db01.example.com 10.0.0.1, CPULoad\nci.2=nt, web01, web01.example.com\n"
			+ "ci.3=nt, web01.example.com, web01.example.com\nci.4=location, lab, lab.example.com\n";

	/**
	 * Shared by every test, so a file written by one test stays in place for the next until it is
	 * overwritten.
	 */
	private static File s_home;
	private static PlatformServerRun s_server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		s_home = ProgramRun.newPlatformHome();
		// Written before the server starts, so the first report shows step in at 4 and 10 and step
		// out at 0 and 0.
		write( s_home, "conf/pipeline.properties", "steps=in, out\nstep.in=4, 10\nstep.out=0, 0\n" );
		s_server = PlatformServerRun.start( s_home );
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		// Stays null when start threw, and closing is skipped then.
		if ( s_server != null )
		{
			s_server.close();
		}
	}

	static void write( File home, String path, String text ) throws Exception
	{
		// The path is relative to the home. Files.write replaces any existing file and uses the
		// platform default charset.
		Files.write( new File( home, path ).toPath(), text.getBytes() );
	}

	private static ProgramRun tool( String... args ) throws Exception
	{
		ProgramRun run = ProgramRun.run( s_home, ToolMain.class, args );
		// The run's text is the assertion message, so a failing exit code shows the output that
		// came with it.
		assertEquals( run.toString(), 0, run.m_exitCode );
		return run;
	}

	@Test
	public void reportShowsTheCountersWithTimeAndHostAndResetZeroesThem() throws Exception
	{
		String report = tool( "-gr" ).m_out;
		assertTrue( report, report.startsWith( "\nPipeline Report:\n----------------\n" ) );
		// The third column follows from the other two: 10 / 4 gives 2.50. The out step, at 0 and
		// 0, prints 0.00 without failing.
		assertTrue( report, report.matches( "(?s).*\nin +4 +10 +2\\.50\nout +0 +0 +0\\.00\n.*" ) );
		// The report ends with a time stamp with milliseconds, one non-blank token after it, and a
		// blank line.
		assertTrue( report, report.matches( "(?s).*\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} \\S+\n\n" ) );
		// Reset names the number of steps it zeroed, here 2. The next report then shows 0.00 for
		// both steps.
		assertEquals( "\nPipeline statistics reset: the counters of 2 steps are 0\n", tool( "-reset" ).m_out );
		report = tool( "-gr" ).m_out;
		assertTrue( report, report.matches( "(?s).*\nin +0 +0 +0\\.00\nout +0 +0 +0\\.00\n.*" ) );
	}

	@Test
	public void pipelineCommandsAreRefusedOnAGateway() throws Exception
	{
		File gateway = ProgramRun.newPlatformHome();
		// Only this home is marked as a gateway. The shared home keeps its own install type.
		write( gateway, "conf/install.properties", "install.type=GATEWAY\n" );
		for ( String command : new String[] { "-gr", "-reset" } )
		{
			ProgramRun run = ProgramRun.run( gateway, ToolMain.class, command );
			// The refusal exits with 2 and writes only to stderr, although no server runs for this
			// home.
			assertEquals( run.toString(), 2, run.m_exitCode );
			assertEquals( "This option is only supported on a processing server.\n", run.m_err );
		}
	}

	@Test
	public void printSettingsShowsEachContextOnce() throws Exception
	{
		// Contexts print in the order of the contexts line, each followed by a blank line. The CI
		// lines are not part of the printed settings.
		write( s_home, "conf/ciresolver.properties", "contexts=opr, nodes\ncontext.opr.ciTypes=unix, nt\ncontext.opr.minScore=50\n"
				+ "context.nodes.ciTypes=unix\ncontext.nodes.minScore=100\n" + CIS );
		assertEquals( "Loaded Ci Resolver Configuration for 'OMi'\n-----------------------------------------\n"
				+ "context = opr\nciTypes = unix, nt\nminScore = 50\n\n\ncontext = nodes\nciTypes = unix\nminScore = 100\n\n", tool( "-ps" ).m_out );
	}

	@Test
	public void histogramCountsTheCisOfTheContextsTypes() throws Exception
	{
		write( s_home, "conf/ciresolver.properties", "contexts=opr\ncontext.opr.ciTypes=unix, nt\n" + CIS );
		// Only types unix and nt count. ci.2 and ci.3 give nt 2 and ci.1 gives unix 1, for 3 CIs,
		// while ci.4 (location) is left out.
		assertEquals( "CI type histogram of context 'opr' (3 CIs)\n" + String.format( "%-30s %8d%n%-30s %8d%n%n", "nt", 2, "unix", 1 ),
				tool( "-ph" ).m_out );
	}

	@Test
	public void resolveHintResolvesReportsAmbiguityAndSaysWhyNot() throws Exception
	{
		write( s_home, "conf/ciresolver.properties", "contexts=opr\ncontext.opr.ciTypes=unix, nt\ncontext.opr.minScore=50\n" + CIS );
		String resolved = tool( "-trh", "-hint", "db01,10.0.0.1", "-eti", "CPULoad:High" ).m_out;
		assertTrue( resolved, resolved.startsWith( "Resolution Result:\n------------------\nResolved CI        : (1) db01\n"
				+ "Hint Count         : 3\nMatched Hint Count : 3\nMissing Monitor CI : No\nResult List: \nCi: db01 (unix:1) Score: 100\n\n"
				+ "Resolution completed in " ) );
		String unmonitored = tool( "-trh", "-hint", "DB01", "-eti", "Disk:Full" ).m_out;
		// DB01 still matches db01, but Disk is not among ci.1's entries. That leaves 1 of 2 parts
		// matched and the missing monitor CI flagged.
		assertTrue( unmonitored, unmonitored.contains( "Hint Count         : 2\nMatched Hint Count : 1\nMissing Monitor CI : Yes\n" ) );
		// web01.example.com matches both ci.2 and ci.3, so no single CI is chosen and both are
		// listed with their numbers.
		String ambiguous = tool( "-trh", "-hint", "web01.example.com" ).m_out;
		assertTrue( ambiguous, ambiguous.startsWith( "Ambiguous Resolution:\n---------------------\nMatched Count: 2\nResult List: \n"
				+ "Ci: web01 (2)\nCi: web01.example.com (3)\n\nResolution completed in " ) );
		String below = tool( "-trh", "-hint", "db01,x,y" ).m_out;
		// Only db01 of the three parts matches. 1 of 3 gives 33, which is below the context's
		// minScore of 50.
		assertTrue( below, below.startsWith( "Result Message: Best match db01 scored 33, below the minimum score 50 of context 'opr'\n\n"
				+ "Resolution completed in " ) );
		// lab belongs to ci.4, whose type is outside the context, so the message names the types
		// that were searched.
		assertEquals( "Hint 'lab' in context 'opr' gave no result: Note: Hint parts are compared with the names, host names and short "
				+ "host names of the CIs of types unix, nt\n\n", tool( "-trh", "-hint", "lab" ).m_out );
	}

	@Test
	public void checkLdapSaysConnectedNotConnectedOrNotReachable() throws Exception
	{
		write( s_home, "conf/ldap.properties", "enabled=true\ndomains=a.example\ndomain.a.example.url=ldap://a.example\n" );
		// A domain with a url counts as connected. The second write drops the url and gives not
		// connected.
		assertEquals( "LDAP Connected.\n", tool( "-cl" ).m_out );
		write( s_home, "conf/ldap.properties", "enabled=true\ndomains=a.example\n" );
		assertEquals( "LDAP not Connected.\n", tool( "-cl" ).m_out );
		Files.delete( new File( s_home, "conf/ldap.properties" ).toPath() );
		// With the file gone the run still exits with 0: the read error goes to stdout and the
		// reachability message to stderr.
		ProgramRun unreachable = tool( "-cl" );
		assertTrue( unreachable.m_out, unreachable.m_out.startsWith( "Error: java.lang.IllegalStateException: Cannot read " ) );
		assertEquals( "Remote Repository setting for LDAP is not reachable.\n", unreachable.m_err );
		// Without the file, -slc treats LDAP as not enabled.
		assertEquals( "LDAP is not enabled on this system\n", tool( "-slc" ).m_err );
	}

	@Test
	public void showLdapConfigPrintsTheSettingsPerDomainOrSaysLdapIsNotEnabled() throws Exception
	{
		write( s_home, "conf/ldap.properties", "enabled=true\ndomains=a.example, b.example\ndomain.a.example.url=ldap://a\n"
				+ "domain.a.example.baseDN=dc=a\ndomain.b.example.url=ldap://b/?x&y<z\n" );
		String out = tool( "-slc" ).m_out;
		// Keys print in name order within a domain, in columns padded and cut to 76 and 55
		// characters.
		assertTrue( out, out.contains( "Remote Repository Settings for LDAP Domain : a.example\n--------------------------\n"
				+ String.format( "%-76.76s  %-55.55s%n%-76.76s  %-55.55s%n", "baseDN", "dc=a", "url", "ldap://a" ) + "--------------------------\n" ) );
		// Characters such as ?, & and < in a value print as they are.
		assertTrue( out, out.contains( "Domain : b.example\n--------------------------\n"
				+ String.format( "%-76.76s  %-55.55s%n", "url", "ldap://b/?x&y<z" ) + "--------------------------\n" ) );
		// enabled=false suppresses all stdout output, even though a domain with a url is still
		// defined.
		write( s_home, "conf/ldap.properties", "enabled=false\ndomains=a.example\ndomain.a.example.url=ldap://a\n" );
		ProgramRun off = tool( "-slc" );
		assertEquals( "", off.m_out );
		assertEquals( "LDAP is not enabled on this system\n", off.m_err );
	}
}

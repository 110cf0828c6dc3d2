package com.hp.opr.support.certcheck;

import static com.hp.opr.support.certcheck.TestCertificates.CA;
import static com.hp.opr.support.certcheck.TestCertificates.DPS;
import static com.hp.opr.support.certcheck.TestCertificates.FOREIGN_GW;
import static com.hp.opr.support.certcheck.TestCertificates.GW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

import com.hp.opr.standin.GatewayRestServer;
import com.hp.opr.support.ProgramRun;

/**
 * The certificate checker as its users run it: against a platform home whose processing server
 * and gateway gw1.example.com get certificates made here, the gateway served by the gateway REST
 * stand-in on a localhost port.
 */
public class CheckerTest
{
	/**
	 * Relative to the home; `check` writes the gateway's server group under `rg/server/sec/ks` and
	 * its default group under `sec/ks` beneath it.
	 */
	private static final String GW_FOLDER = "gateways/gw1.example.com/";

	/** A home whose processing server holds the CA (its key in the server group) and its certificate in both groups; gw1 on port. */
	private static File home( int port ) throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		// APPEND keeps the properties the new home already has and adds one line whose URL carries
		// the port `startGateways` later serves on.
		Files.write( new File( home, "conf/settings/platform.values.properties" ).toPath(),
			( "server.1.direct.centers.server.url=http://localhost:" + port + "\n" ).getBytes( StandardCharsets.US_ASCII ), StandardOpenOption.APPEND );
		// The CA's key marker goes only into the group whose path contains "server"
		// (`data/rg/server/sec/ks`), while dps1 gets its marker in both groups.
		for ( String group : new String[] { "data/sec/ks", "data/rg/server/sec/ks" } )
		{
			TestCertificates.put( new File( home, group ), "ca", CA, group.contains( "server" ) );
			TestCertificates.put( new File( home, group ), "dps1", DPS, true );
		}
		return home;
	}

	private static int freePort() throws Exception
	{
		try ( ServerSocket socket = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() ) )
		{
			return socket.getLocalPort();
		}
	}

	/** Starts the gateway REST stand-in of the home, as the README does; returns once it is ready. */
	private static Process startGateways( File home ) throws Exception
	{
		Process process = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(), "-cp",
			System.getProperty( "java.class.path" ), "-Dtopaz.home=" + home, "-Dmerc.home=" + home, GatewayRestServer.class.getName() )
			.redirectErrorStream( true ).start();
		BufferedReader out = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
		StringBuilder lines = new StringBuilder();
		for ( String line = out.readLine(); !"ready".equals( line ); line = out.readLine() )
		{
			assertNotNull( "the gateway stand-in did not start:\n" + lines, line );
			lines.append( line ).append( '\n' );
		}
		return process;
	}

	/** Runs the checker against gw1 with the gateway's server and default groups as given. */
	private static ProgramRun check( String serverCert, boolean defaultTrust, String... args ) throws Exception
	{
		int port = freePort();
		File home = home( port );
		// The gateway's server group gets the CA without a key and gw1 with the given certificate
		// and a key, so callers choose whether gw1 is issued by a trusted CA.
		TestCertificates.put( new File( home, GW_FOLDER + "rg/server/sec/ks" ), "ca", CA, false );
		TestCertificates.put( new File( home, GW_FOLDER + "rg/server/sec/ks" ), "gw1", serverCert, true );
		// gw1 signed by Root CA always goes into the default group; the CA is added there only
		// when `defaultTrust` is set, and leaving it out produces the missing-trust warning.
		TestCertificates.put( new File( home, GW_FOLDER + "sec/ks" ), "gw1", GW, true );
		if ( defaultTrust )
		{
			TestCertificates.put( new File( home, GW_FOLDER + "sec/ks" ), "ca", CA, false );
		}
		Process gateways = startGateways( home );
		try
		{
			// Even a refused login still exits 0 and prints the processing-server heading, so
			// every caller, including the wrong-password test, passes these checks.
			ProgramRun run = ProgramRun.run( home, Checker.class, args );
			assertEquals( run.toString(), 0, run.m_exitCode );
			assertTrue( run.toString(), run.m_out.contains( "Checking Data Processing Server " ) );
			return run;
		}
		finally
		{
			gateways.destroy();
		}
	}

	@Test
	public void helpAndVersion() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		ProgramRun help = ProgramRun.run( home, Checker.class, "-h" );
		assertEquals( help.toString(), 0, help.m_exitCode );
		assertTrue( help.m_out, help.m_out.startsWith( "usage: opr-certcheck\n" ) );
		assertTrue( help.m_out, help.m_out.contains( " -u,--username <arg>   username\n" ) );
		ProgramRun version = ProgramRun.run( home, Checker.class, "-version" );
		assertEquals( version.toString(), 0, version.m_exitCode );
		assertTrue( version.m_out, version.m_out.matches( "Certificate Check Utility [0-9.]+\n" ) );
	}

	/**
	 * Without `-u` the checker prints a message and the usage, still exits 0, and starts no
	 * checks.
	 */
	@Test
	public void noUserPrintsTheUsage() throws Exception
	{
		ProgramRun run = ProgramRun.run( ProgramRun.newPlatformHome(), Checker.class, "-p", "admin" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.startsWith( "no user specified\nusage: opr-certcheck\n" ) );
		assertFalse( run.m_out, run.m_out.contains( "Checking" ) );
	}

	/**
	 * Verbose run on a gateway whose certificates all chain to Root CA; the event id pattern is 36
	 * characters of hex digits and hyphens, and the report is read only from the event line on.
	 */
	@Test
	public void matchingGatewayIsReportedValid() throws Exception
	{
		ProgramRun run = check( GW, true, "-u", "admin", "-p", "admin", "-v" );
		assertTrue( run.m_out, run.m_out.startsWith( "Gateway Servers: localhost\n" ) );
		assertTrue( run.m_out, run.m_out.matches( "(?s).*Event [-0-9a-f]{36} has been created\n.*" ) );
		String gatewayReport = run.m_out.substring( run.m_out.indexOf( "has been created" ) );
		// Counts occurrences as pieces minus one: text holding the line twice splits into 3
		// pieces, giving 2; the limit -1 keeps the trailing empty piece, so a line at the very end
		// still counts.
		assertEquals( run.m_out, 2, gatewayReport.split( "gw1 gw1.example.com validDate=true issuerOK=true\n", -1 ).length - 1 );
		assertEquals( run.m_out, 2, gatewayReport.split( "    valid   Root CA\n", -1 ).length - 1 );
		assertFalse( run.m_out, run.m_out.matches( "(?s).*(ERROR|WARNING|INVALID|Error).*" ) );
	}

	/**
	 * FOREIGN_GW is signed by Other CA, which neither group trusts, and `defaultTrust` false
	 * leaves Root CA out of the default group, so both an error and a closing warning appear.
	 */
	@Test
	public void untrustedCertificateAndMissingTrustAreReported() throws Exception
	{
		ProgramRun run = check( FOREIGN_GW, false, "-u", "admin", "-p", "admin" );
		String gatewayReport = run.m_out.substring( run.m_out.indexOf( "has been created" ) );
		assertTrue( run.m_out, gatewayReport.contains( "Checking server resource group\n    Checking certificates\n"
			+ "      ERROR: certificate gw1.example.com not issued by one of the trusted CAs\n" ) );
		assertTrue( run.m_out, gatewayReport.endsWith( "Checking trusts\n      WARNING: trusted CA Root CA from DPS is not in this resource group\n" ) );
	}

	@Test
	public void gatewayUrlFromABaseUrlWithoutPortHasNoPort() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		Files.write( new File( home, "conf/web.properties" ).toPath(),
			"web.base.url=http://gw1.example.com\nweb.context=/opr-web\n".getBytes( StandardCharsets.US_ASCII ) );
		ProgramRun run = ProgramRun.run( home, Checker.class, "-u", "admin", "-p", "admin" );
		assertTrue( run.m_out, run.m_out.contains( "Error creating event on GW http://gw1.example.com/opr-web\n" ) );
	}

	/**
	 * A wrong password gives the missing-token message and an inaccessible event instead of a
	 * created one, while `check` still sees exit 0.
	 */
	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		ProgramRun run = check( GW, true, "-u", "admin", "-p", "wrong" );
		assertTrue( run.m_out, run.m_out.contains( "The response from the server did not contain a necessary token\n" ) );
		assertTrue( run.m_out, run.m_out.matches( "(?s).*Error: Event [-0-9a-f]{36} is not accessible.*" ) );
		assertFalse( run.m_out, run.m_out.contains( "has been created" ) );
	}
}

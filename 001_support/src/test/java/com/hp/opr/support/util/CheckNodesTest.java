/*
 * Runs CheckNodes as a separate process on platform homes whose CMDB file these helpers write, and
 * checks its usage text, DNS check, duplicate detection, agent status report and CMDB login
 * handling. home writes install.properties and cmdb.xml: the class tree in CLASSES, followed by
 * the CI fragments that node builds, all inside customer 1. CmdbCommandsTest reuses CLASSES, home,
 * node and write, so a change to them alters that test's counts as well. Password prompts need a
 * terminal, so the last test runs the program under script when it is available.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.hp.opr.support.ProgramRun;

public class CheckNodesTest
{
	/**
	 * Class tree as parent attributes: unix < node < configuration_item < it_world < object, with
	 * hp_operations_agent directly under configuration_item. Links form a separate tree:
	 * composition < configuration_link < it_world_link < link. The counts in CmdbCommandsTest
	 * depend on these ancestries.
	 */
	static final String CLASSES = "<class name='object'/><class name='it_world' parent='object'/>"
		+ "<class name='configuration_item' parent='it_world'/><class name='node' parent='configuration_item'/>"
		+ "<class name='unix' parent='node'/><class name='hp_operations_agent' parent='configuration_item'/>"
		+ "<class name='link'/><class name='it_world_link' parent='link'/>"
		+ "<class name='configuration_link' parent='it_world_link'/><class name='composition' parent='configuration_link'/>";

	/** A platform home (not a container) whose CMDB holds the given CIs for customer 1. */
	static File home( String installType, String cis ) throws IOException
	{
		File home = ProgramRun.newPlatformHome();
		// container=false keeps the home a classic install; install.type is whatever the caller
		// passes.
		write( home, "conf/install.properties", "install.type=" + installType + "\ncontainer=false\n" );
		write( home, "conf/cmdb/cmdb.xml", "<cmdb>" + CLASSES + "<customer id='1'>" + cis + "</customer></cmdb>" );
		return home;
	}

	/** A node CI; null values are left out; with agentId also the agent CI linked by composition. */
	static String node( String id, String name, String dns, String agentId )
	{
		// global_id is "g" plus the id; the name and primary_dns_name properties are only written
		// when given.
		String ci = "<ci id='" + id + "' type='unix' global_id='g" + id + "'>"
			+ ( name == null ? "" : "<property name='name' value='" + name + "'/>" )
			+ ( dns == null ? "" : "<property name='primary_dns_name' value='" + dns + "'/>" );
		if ( agentId == null )
		{
			return ci + "</ci>";
		}
		// The agent CI is written after the node's closing tag, as a sibling in the customer. The
		// composition link inside the node points to that agent.
		return ci + "<link type='composition' to='" + agentId + "'/></ci><ci id='" + agentId
			+ "' type='hp_operations_agent' global_id='g" + agentId + "'/>";
	}

	static void write( File home, String path, String text ) throws IOException
	{
		File file = new File( home, path );
		// Creates the parent folders, so nested paths such as conf/cmdb/cmdb.xml can be written
		// into a fresh home.
		file.getParentFile().mkdirs();
		Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
	}

	private static String read( File home, String path ) throws IOException
	{
		return new String( Files.readAllBytes( new File( home, path ).toPath() ), StandardCharsets.UTF_8 );
	}

	private static int count( String text, String part )
	{
		// Counts literal occurrences: quote treats part as plain text, and limit -1 keeps trailing
		// empty pieces. For example, "a,b," split on "," gives three pieces, so the count is 2.
		return text.split( java.util.regex.Pattern.quote( part ), -1 ).length - 1;
	}

	@Test
	public void helpAndNoArgumentsPrintTheUsageOnce() throws Exception
	{
		File home = home( "TYPICAL", "" );
		// -h and no arguments must each print the usage exactly once and exit with 0.
		for ( String[] args : new String[][] { { "-h" }, {} } )
		{
			ProgramRun run = ProgramRun.run( home, CheckNodes.class, args );
			assertEquals( run.toString(), 0, run.m_exitCode );
			assertEquals( run.toString(), 1, count( run.m_out, "usage: opr-nodecheck" ) );
			assertTrue( run.m_out, run.m_out.contains( "-checkDNS" ) );
		}
	}

	@Test
	public void checkDnsShowsEachNodeAndItsLookup() throws Exception
	{
		// localhost resolves; the .invalid domain never resolves, so n2 shows the failed lookup.
		File home = home( "TYPICAL", node( "n1", "localhost", "localhost", null ) + node( "n2", "ghost", "ghost.invalid", null ) );
		ProgramRun run = ProgramRun.run( home, CheckNodes.class, "-checkDNS" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.contains( "ID:               n1\nName:             localhost\n" ) );
		assertTrue( run.m_out, run.m_out.contains( "Resolved localhost in" ) );
		assertTrue( run.m_out, run.m_out.contains( "Name:             ghost\n" ) );
		assertTrue( run.m_out, run.m_out.contains( "Retrieving ghost.invalid from DNS failed" ) );
	}

	@Test
	public void checkDupReportsOneHostUnderTwoNames() throws Exception
	{
		// n2's name starts with the label WEB01, which matches n1's name web01 without regard to
		// case. n3 shares nothing, so exactly one pair is reported.
		File home = home( "TYPICAL", node( "n1", "web01", "web01.example.com", null )
			+ node( "n2", "WEB01.corp.example.com", null, null ) + node( "n3", "db01", "db01.example.com", null ) );
		ProgramRun run = ProgramRun.run( home, CheckNodes.class, "-checkDup" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.contains( "ID:               n2" ) );
		assertTrue( run.m_out, run.m_out.contains( "Both nodes have the same hostname in the name attribute" ) );
		assertFalse( run.m_out, run.m_out.contains( "ID:               n3" ) );
		assertTrue( run.m_out, run.m_out.endsWith( "Total Possible Duplicate: 1\n" ) );
	}

	@Test
	public void duplicateRulesCompareNamesAndDnsNamesWithoutCase() throws Exception
	{
		// One pair per rule. The a nodes share a name apart from case; the b nodes share a DNS
		// name apart from case; the c nodes share only the host label gamma. d1's name equals d2's
		// DNS name. The e nodes have neither value and must not pair, so the total is 4.
		File home = home( "TYPICAL", node( "a1", "alpha", "alpha1.x.com", null ) + node( "a2", "ALPHA", "alpha2.y.com", null )
			+ node( "b1", "b1", "beta.x.com", null ) + node( "b2", "b2", "BETA.x.com", null )
			+ node( "c1", "c1", "gamma.x.com", null ) + node( "c2", "c2", "gamma.y.com", null )
			+ node( "d1", "delta.x.com", null, null ) + node( "d2", "d2", "delta.x.com", null )
			+ node( "e1", null, null, null ) + node( "e2", null, null, null ) );
		ProgramRun run = ProgramRun.run( home, CheckNodes.class, "-checkDup" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		for ( String reason : new String[] { "Both nodes have the same value for the name attribute",
			"Both nodes have the same value for the primary_dns_name attribute",
			"Both nodes have the same hostname for the primary_dns_name attribute",
			"The name attribute of the node is equal to the primary_dns_name attribute of another node" } )
		{
			assertEquals( run.m_out, 1, count( run.m_out, reason ) );
		}
		assertFalse( run.m_out, run.m_out.contains( "ID:               e1" ) );
		assertTrue( run.m_out, run.m_out.endsWith( "Total Possible Duplicate: 4\n" ) );
	}

	private static File agentHome() throws IOException
	{
		// n1 and n2 have agent CIs; n3 has none, so -agentOnly must leave it out.
		File home = home( "TYPICAL", node( "n1", "localhost", "localhost", "oa1" ) + node( "n2", "ghost", "ghost.invalid", "oa2" )
			+ node( "n3", "plain", "plain.invalid", null ) );
		// Only LOCALHOST has an agent entry, written in capitals while the CI is named localhost.
		// ghost has no entry, so its query ends in an unknown-host error.
		write( home, "conf/agents.xml", "<agents core_id='c1' default_port='383'><agent node='LOCALHOST' port='1383' version='11.14'>"
			+ "<component name='ovcd' label='OV Control' category='CORE' pid='12' state='Running'/>"
			+ "<component name='coda' label='OV Performance Core' category='COREXT' state='Stopped'/></agent></agents>" );
		return home;
	}

	@Test
	public void agentStatusReportListsEachAgentNodeFromTheAgentsOrFromAFile() throws Exception
	{
		File home = agentHome();
		// -o gives a bare file name, and the report is written under the home's Temp folder.
		ProgramRun run = ProgramRun.run( home, CheckNodes.class, "-agentStatusReport", "-agentOnly", "-o", "report.html" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.contains( "Successfully wrote the report to: " + home + "/Temp/report.html" ) );
		String html = read( home, "Temp/report.html" );
		// The agent version 11.14 is shown as 11.0.0, and components are listed by name (coda
		// before ovcd) with their state only.
		assertTrue( html, html.contains( "<tr><td>localhost</td><td>OK</td><td></td><td>11.0.0</td><td>coda: STOPPED<br>ovcd: RUNNING<br></td></tr>" ) );
		assertTrue( html, html.contains( "<tr><td>ghost.invalid</td><td>ERROR</td><td>UNKNOWNHOST: Unknown Host: ghost.invalid</td>" ) );
		assertFalse( html, html.contains( "plain" ) );

		// A status file holds blocks separated by blank lines: one OK node with a component and
		// one ERROR node.
		write( home, "status.txt", "\nnode1.example.com:383: OK\nopcmsga     OVO Message Agent             AGENT     (77)     Aborted\n\n\n"
			+ "node2.example.com:383: ERROR\n(sec-1) Invalid certificate & no trust\n" );
		// Without -o the report goes to Temp/AgentStatusReport.html.
		run = ProgramRun.run( home, CheckNodes.class, "-agentStatusReport", "-f", new File( home, "status.txt" ).getPath() );
		assertEquals( run.toString(), 0, run.m_exitCode );
		html = read( home, "Temp/AgentStatusReport.html" );
		assertTrue( html, html.contains( "<tr><td>node1.example.com</td><td>OK</td><td></td><td>12.0.0</td><td>opcmsga: ABORTED<br>" ) );
		// The & in the error text is escaped as &amp; in the HTML, and the certificate text gives
		// the CERTIFICATE category.
		assertTrue( html, html.contains( "<td>ERROR</td><td>CERTIFICATE: (sec-1) Invalid certificate &amp; no trust</td>" ) );
		assertTrue( html, html.contains( "Nodes: 2, with errors: 1" ) );
	}

	@Test
	public void verboseAgentStatusReportStillWritesTheReport() throws Exception
	{
		File home = agentHome();
		// -v adds a "getting status of" line per node, while the report must still be written.
		ProgramRun run = ProgramRun.run( home, CheckNodes.class, "-agentStatusReport", "-v", "-o", "v.html" );
		assertEquals( run.toString(), 0, run.m_exitCode );
		assertTrue( run.m_out, run.m_out.contains( "getting status of ID:               n1" ) );
		assertTrue( run.m_out, run.m_out.contains( "Successfully wrote the report" ) );
		assertTrue( read( home, "Temp/v.html" ), read( home, "Temp/v.html" ).contains( "<tr><td>localhost</td><td>OK</td>" ) );
	}

	@Test
	public void userWithoutPasswordIsPromptedAndAWrongPasswordIsRefused() throws Exception
	{
		File home = home( "TYPICAL", node( "n1", "localhost", "localhost", null ) );
		// A wrong password exits with 1 and an error on stderr, before any node is listed.
		ProgramRun wrong = ProgramRun.run( home, CheckNodes.class, "-checkDNS", "-u", "sysadmin", "-p", "wrong" );
		assertEquals( wrong.toString(), 1, wrong.m_exitCode );
		assertTrue( wrong.m_err, wrong.m_err.contains( "Login to the CMDB failed for user sysadmin" ) );
		assertFalse( wrong.m_out, wrong.m_out.contains( "ID:" ) );

		// without a terminal nothing can be prompted: usage, exit 1
		ProgramRun noConsole = ProgramRun.run( home, "admin\n", new ArrayList<String>(), CheckNodes.class, "-checkDNS", "-u", "sysadmin" );
		assertEquals( noConsole.toString(), 1, noConsole.m_exitCode );
		assertTrue( noConsole.m_out, noConsole.m_out.startsWith( "usage: opr-nodecheck" ) );

		// /usr/bin/script supplies a terminal for the prompt; the rest of the test is skipped
		// without it.
		assumeTrue( new File( "/usr/bin/script" ).canExecute() );
		for ( String[] answer : new String[][] { { "admin", "ID:               n1" }, { "bad", "Login to the CMDB failed" } } )
		{
			// A plain JVM command line with the test's class path; the home is passed through the
			// topaz.home and merc.home properties.
			List<String> java = Arrays.asList( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(), "-cp",
				System.getProperty( "java.class.path" ), "-Dtopaz.home=" + home, "-Dmerc.home=" + home, CheckNodes.class.getName(),
				"-checkDNS", "-u", "sysadmin" );
			// script -q -e -c runs the command on a pseudo terminal, returns its exit code and
			// discards the typescript to /dev/null. stderr is merged into the output read below.
			Process process = new ProcessBuilder( "/usr/bin/script", "-qec", String.join( " ", java ), "/dev/null" )
				.redirectErrorStream( true ).start();
			// Writes one answer line and then closes stdin, so the prompt reads exactly that line.
			process.getOutputStream().write( ( answer[0] + "\n" ).getBytes() );
			process.getOutputStream().close();
			String out = new String( process.getInputStream().readAllBytes() );
			// "admin" logs in and lists n1; "bad" is refused with the login error.
			assertTrue( out, out.contains( "password:" ) );
			assertTrue( out, out.contains( answer[1] ) );
		}
	}
}

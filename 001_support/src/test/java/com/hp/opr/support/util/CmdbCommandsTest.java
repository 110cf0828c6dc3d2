/*
 * Runs ToolMain's CMDB count commands -gc, -gtc and -gctc on a home whose cmdb.xml is CMDB. That
 * text is built from CheckNodesTest's class tree and node fragments, plus extra classes, two named
 * queries and two customers. Counts are checked for the default customer 1 and with -c for
 * customer 2. An unknown query or customer exits with 1; a container install or a gateway exits
 * with 2.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.hp.opr.support.ProgramRun;

/** The CMDB commands of ToolMain: -gc, -gtc, -gctc. */
public class CmdbCommandsTest
{
	/**
	 * Customer 1 holds n1 with agent a1, n2, location l1 linked to n1 by membership, and policy p1
	 * with a plain link to n2 and a composition to "gone", which has no CI. Customer 2 holds only
	 * m1.
	 */
	private static final String CMDB = "<cmdb>" + CheckNodesTest.CLASSES
		+ "<class name='location' parent='it_world'/><class name='policy' parent='object'/>"
		+ "<class name='membership' parent='it_world_link'/>"
		+ "<query name='agents'><node name='Node' type='node' properties='name'/><node name='OA' type='hp_operations_agent'/>"
		+ "<link from='Node' to='OA' type='composition'/></query>"
		+ "<query name='opr_ciresolver'><node name='CI' type='node'/></query>"
		+ "<customer id='1'>" + CheckNodesTest.node( "n1", "web01", "web01.example.com", "a1" ) + CheckNodesTest.node( "n2", "db01", null, null )
		+ "<ci id='l1' type='location' global_id='gl1'><link type='membership' to='n1'/></ci>"
		+ "<ci id='p1' type='policy' global_id='gp1'><link type='link' to='n2'/><link type='composition' to='gone'/></ci></customer>"
		+ "<customer id='2'>" + CheckNodesTest.node( "m1", "app01", null, null ) + "</customer></cmdb>";

	private static ProgramRun run( File home, String... args ) throws Exception
	{
		return ProgramRun.run( home, ToolMain.class, args );
	}

	@Test
	public void countsComeFromTheCmdbOfTheCustomer() throws Exception
	{
		File home = CheckNodesTest.home( "PROCESSING", "" );
		CheckNodesTest.write( home, "conf/cmdb/cmdb.xml", CMDB );

		ProgramRun gc = run( home, "-gc" );
		assertEquals( gc.toString(), 0, gc.m_exitCode );
		// Traced from CMDB: 5 objects (n1, a1, n2, l1, p1) plus 3 links (n1 to a1, l1 to n1, p1 to
		// n2) give 8, with no link counted for the link to "gone". IT Universe objects exclude
		// policy p1 (4). IT World links exclude the plain link (2). Configuration objects are n1,
		// a1 and n2 (3), since location is not a configuration_item. Configuration links are only
		// the composition (1).
		assertEquals( "CMDB capacity of customer 1:\nCIs (root) = 8\nObjects = 5\nLinks = 3\nIT Universe Objects = 4\n"
			+ "IT World Links = 2\nConfiguration Objects = 3\nConfiguration Links = 1\nNodes = 2\n", gc.m_out );
		// Customer 2 has one node and no links.
		assertTrue( run( home, "-gc", "-c", "2" ).m_out.contains( "CIs (root) = 1\nObjects = 1\nLinks = 0\n" ) );

		// The agents query needs a node with a composition link to an agent: only n1 and a1 match,
		// with their one link, so 3 results; n2 has no agent.
		assertEquals( "TQL agents of customer 1:\nObjects = 2\nLinks = 1\nTotal Result Count = 3\n", run( home, "-gtc", "-name", "agents" ).m_out );
		assertTrue( run( home, "-gtc", "-name", "agents", "-c", "2" ).m_out.endsWith( "Total Result Count = 0\n" ) );
		// An unknown query name exits with 1 and the message on stderr.
		ProgramRun unknown = run( home, "-gtc", "-name", "nosuch" );
		assertEquals( 1, unknown.m_exitCode );
		assertEquals( "Error: No query named nosuch in the CMDB\n", unknown.m_err );

		// opr_ciresolver selects every node: n1 and n2, with no links.
		assertEquals( "CI resolver TQL of context opr (opr_ciresolver) of customer 1:\nObjects = 2\nLinks = 0\nTotal Result Count = 2\n",
			run( home, "-gctc" ).m_out );
		assertTrue( run( home, "-gctc", "-c", "2" ).m_out.endsWith( "Total Result Count = 1\n" ) );
		// A customer that is not in the file is reported on stderr.
		assertEquals( "Error: Customer 3 does not exist in the CMDB\n", run( home, "-gctc", "-c", "3" ).m_err );
	}

	@Test
	public void refusedInAContainerAndOnAGateway() throws Exception
	{
		File home = CheckNodesTest.home( "TYPICAL", "" );
		// container=true is refused with exit 2, although the install type is TYPICAL.
		CheckNodesTest.write( home, "conf/install.properties", "install.type=TYPICAL\ncontainer=true\n" );
		ProgramRun docker = run( home, "-gc" );
		assertEquals( 2, docker.m_exitCode );
		assertEquals( "This option is only supported in a classic OBM environment.\n", docker.m_err );

		CheckNodesTest.write( home, "conf/install.properties", "install.type=GATEWAY\ncontainer=false\n" );
		// On a gateway all three commands are refused with exit 2 and the same message.
		for ( String[] args : new String[][] { { "-gc" }, { "-gtc", "-name", "agents" }, { "-gctc" } } )
		{
			ProgramRun gateway = run( home, args );
			assertEquals( gateway.toString(), 2, gateway.m_exitCode );
			assertEquals( "This option is only supported on a processing server.\n", gateway.m_err );
		}
	}
}

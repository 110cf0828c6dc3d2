/*
 * Checks how AgentStatus parses the text of an agent status query: a first line "host:port: OK" or
 * "host:port: ERROR", followed by component lines or an error line. The tests cover an OK block
 * with components and a version, error texts mapped to categories, a status line without a port,
 * and empty input.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.hp.opr.support.util.AgentStatus.AgentErrorStatusCode;
import com.hp.opr.support.util.AgentStatus.SubAgentStatusCode;

public class AgentStatusTest
{
	@Test
	public void okStatusGivesNodeComponentsAndVersion()
	{
		// Mixes \r\n and \n line ends and starts with a blank line; the parser must accept both.
		AgentStatus status = new AgentStatus( "\r\nnode1.example.com:383: OK\r\n"
			+ "ovcd        OV Control                    CORE      (1234)   Running\r\n"
			+ "coda        OV Performance Core           COREXT             Stopped\n"
			+ "oacore      Operations Agent Core         AGENT     (99)     Exploded\n"
			+ "Agent version: 11.14\n" );
		assertFalse( status.isErrorStatus() );
		assertEquals( "node1.example.com", status.getNodeName() );
		// Only the Running and Stopped lines are kept: the oacore line with its Exploded state is
		// left out, so the map has 2 entries.
		assertEquals( 2, status.getSubAgentStatusCodes().size() );
		assertEquals( SubAgentStatusCode.RUNNING, status.getSubAgentStatusCodes().get( "ovcd" ) );
		assertEquals( SubAgentStatusCode.STOPPED, status.getSubAgentStatusCodes().get( "coda" ) );
		// "Agent version: 11.14" gives major version 11.
		assertEquals( 11, status.getAgentMajorVersion() );
		// An OK status has no error category.
		assertNull( status.getAgentErrorStatusCode() );
	}

	@Test
	public void errorTextGivesTheFirstMatchingCategory()
	{
		// Pairs of error line and expected category. The first line also contains "Unknown Host"
		// but expects CERTIFICATE, so the certificate rule is checked before the unknown-host
		// rule. Text that matches no rule gives GENERIC.
		String[][] cases = { { "(xpl-0) Invalid certificate; Unknown Host", "CERTIFICATE" },
			{ "the remote system doesn't exist", "NOEXIST" }, { "The OM agent is not running on n", "NOAGENT" },
			{ "Unknown Host: n, SocketTimeoutException", "UNKNOWNHOST" }, { "java.net.NoRouteToHostException", "NOROUTE" },
			{ "HTTP/1.1 503 Service Unavailable", "UNAVAILABLE" }, { "something else", "GENERIC" } };
		for ( String[] c : cases )
		{
			AgentStatus status = new AgentStatus( "n.example.com:383: ERROR\n" + c[0] + "\n" );
			assertTrue( c[0], status.isErrorStatus() );
			assertEquals( c[0], AgentErrorStatusCode.valueOf( c[1] ), status.getAgentErrorStatusCode() );
			// The error code string is the error line exactly as given.
			assertEquals( c[0], status.getAgentErrorStatusCodeString() );
			assertTrue( status.getSubAgentStatusCodes().isEmpty() );
		}
		// ERROR with no following line gives no category at all, not GENERIC.
		assertNull( new AgentStatus( "n.example.com:383: ERROR" ).getAgentErrorStatusCode() );
	}

	@Test
	public void statusLineWithoutPortGivesTheNodeName()
	{
		// Without a port, the node name is still the text before the first colon.
		assertEquals( "n.example.com", new AgentStatus( "n.example.com: (bbc-422) unreachable\n" ).getNodeName() );
	}

	@Test
	public void emptyOutputGivesAnEmptyStatus()
	{
		// Empty output is neither an error nor a node: the name is null and there are no
		// components.
		AgentStatus status = new AgentStatus( "" );
		assertFalse( status.isErrorStatus() );
		assertNull( status.getNodeName() );
		assertTrue( status.getSubAgentStatusCodes().isEmpty() );
	}
}

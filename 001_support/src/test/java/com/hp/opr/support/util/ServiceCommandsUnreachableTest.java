/*
 * Runs each service command with no server started for a fresh home. Each one must report the
 * connection error on stdout, exit with 0, and write nothing to stderr.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.hp.opr.support.ProgramRun;

/** The service commands of ToolMain with no process manager listening on port 11020. */
public class ServiceCommandsUnreachableTest
{
	@Test
	public void eachCommandPrintsTheConnectionErrorAndEnds() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		String[][] commands = { { "-ls" }, { "-start", "OPR" }, { "-startAll" }, { "-gtd", "nanny" }, { "-ghd", "OPR", "-file", "x.hprof" },
				{ "-svp" }, { "-svp", "-p", "OPR" } };
		for ( String[] command : commands )
		{
			ProgramRun run = ProgramRun.run( home, ToolMain.class, command );
			// A failed connection is not an error exit.
			assertEquals( run.toString(), 0, run.m_exitCode );
			assertTrue( run.toString(), run.m_out.startsWith( "Error while connecting to MBeanServer " ) );
			// After the connection fails, no command may go on to report the name as unknown.
			assertFalse( run.toString(), run.m_out.contains( "No service with name" ) || run.m_out.contains( "No process with name" ) );
			assertFalse( run.toString(), run.m_out.contains( "NullPointerException" ) );
			assertEquals( run.toString(), "", run.m_err );
		}
	}
}

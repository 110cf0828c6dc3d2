/*
 * Starts a server once on a home with four services and checks how -svp pairs each process with
 * its VM parameters, alone or filtered with -p. The service named odd:name is written with an
 * escaped colon in properties syntax.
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

/** -svp against the stand-in server, on services written here. */
public class ServerDeploymentUtilTest
{
	private static File s_home;
	private static PlatformServerRun s_server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		s_home = ProgramRun.newPlatformHome();
		// The fourth field holds the VM parameters. The last service's parameters contain a comma,
		// which stays part of the value.
		Files.write( new File( s_home, "conf/services.properties" ).toPath(), ( "first=p1, 1, 0, -Xmx1m\n"
				+ "odd\\:name=p2, 2, 0, -Xmx2m\nmercuryAS=p3, 3, 11021, -Xmx3m\nlast=p4, 4, 0, -Xmx4m -Dx=a,b\n" ).getBytes() );
		s_server = PlatformServerRun.start( s_home );
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		if ( s_server != null )
		{
			s_server.close();
		}
	}

	@Test
	public void showVmParamsPairsEachProcessWithItsOwnParameters() throws Exception
	{
		ProgramRun all = ProgramRun.run( s_home, ToolMain.class, "-svp" );
		assertEquals( all.toString(), 0, all.m_exitCode );
		// odd:name, with a second ':' on its process line, is left out without shifting the others
		assertTrue( all.m_out, all.m_out.endsWith( "Process   : first\nVm Params : -Xmx1m\n\nProcess   : mercuryAS\nVm Params : -Xmx3m\n\n"
				+ "Process   : last\nVm Params : -Xmx4m -Dx=a,b\n\n" ) );
		// The -p name matches last although it is given in upper case, and only that one block
		// prints.
		ProgramRun one = ProgramRun.run( s_home, ToolMain.class, "-svp", "-p", "LAST" );
		assertTrue( one.m_out, one.m_out.equals( "Process   : last\nVm Params : -Xmx4m -Dx=a,b\n\n" ) );
		assertTrue( one.m_out, !one.m_out.contains( "first" ) );
		// For an unknown name, every service name is listed in file order, odd:name included, even
		// though -svp output leaves it out.
		ProgramRun unknown = ProgramRun.run( s_home, ToolMain.class, "-svp", "-p", "nosuch" );
		assertTrue( unknown.m_out, unknown.m_out.endsWith( "No process with name 'nosuch' exists. Following processes are available on this server:\n"
				+ "first\nodd:name\nmercuryAS\nlast\n" ) );
	}
}

/*
 * Runs ToolMain's -bus and -ll commands as separate processes and compares their output with exact
 * text. A value one call changes reaches the next call only through files under the home, such as
 * conf/bus.properties. Rejected input and option errors are reported in the output while the exit
 * code stays 0, so each call asserts exit 0 and the tests compare text.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.hp.opr.support.ProgramRun;
import com.hp.opr.support.util.licensing.OmiLicenseType;

/**
 * The bus configuration (-bus) and the licence report (-ll) of the support command line, run as a
 * user runs them against a copy of the platform home template (bus port 5445, live server
 * dps1.example.com, hosts gw1.example.com and dps1.example.com).
 */
public class BusAndLicenseTest
{
	/**
	 * Returns stdout followed by stderr, so messages on either stream match the expected text.
	 * Every call must exit with 0, including calls with bad options.
	 */
	private static String out( File home, String... args ) throws Exception
	{
		ProgramRun run = ProgramRun.run( home, ToolMain.class, args );
		assertEquals( run.toString(), 0, run.m_exitCode );
		return run.m_out + run.m_err;
	}

	@Test
	public void busPortPasswordAndLiveServerAreStoredForTheNextRun() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		// 5445 is the template's port; the next lines show a changed port is read back by a later
		// process.
		assertEquals( "port = 5445\n", out( home, "-bus", "-getport" ) );
		assertEquals( "Changed bus port to 6000\n", out( home, "-bus", "-setport", "6000" ) );
		assertEquals( "port = 6000\n", out( home, "-bus", "-getport" ) );

		assertEquals( "Changed bus password\n", out( home, "-bus", "-genpasswd" ) );
		// The generated password is stored in conf/bus.properties. Two runs give different file
		// contents, so each -genpasswd writes a new value.
		String first = new String( Files.readAllBytes( new File( home, "conf/bus.properties" ).toPath() ) );
		out( home, "-bus", "-genpasswd" );
		String second = new String( Files.readAllBytes( new File( home, "conf/bus.properties" ).toPath() ) );
		assertTrue( first.contains( "password=" ) );
		assertFalse( first.equals( second ) );

		assertEquals( "Current bus live server = dps1.example.com\n", out( home, "-bus", "-getserver" ) );
		assertEquals( "Changed bus live server to gw1.example.com\n", out( home, "-bus", "-setserver", "gw1.example.com" ) );
		assertEquals( "Current bus live server = gw1.example.com\n", out( home, "-bus", "-getserver" ) );
		// After a reset no live server is stored, so -getserver reports a failure instead of a
		// name.
		assertEquals( "Bus live server was reset\n", out( home, "-bus", "-resetserver" ) );
		assertTrue( out( home, "-bus", "-getserver" ).startsWith( "Failed to get current bus live server" ) );
	}

	@Test
	public void busRefusesAServerThatIsNotABusHostAndBadOptions() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		// The accepted names are the bus hosts from the template, listed in brackets. The refusal
		// leaves the stored live server unchanged, as the next line checks.
		assertEquals( "Invalid server name other.example.com\nServer name must be one of these: [dps1.example.com, gw1.example.com]\n",
				out( home, "-bus", "-setserver", "other.example.com" ) );
		assertEquals( "Current bus live server = dps1.example.com\n", out( home, "-bus", "-getserver" ) );
		// Each option error ends with the pointer to -help; the expected text must match the
		// program's messages exactly.
		assertEquals( "Mission option after -bus. See usage with -help\n", out( home, "-bus" ) );
		assertEquals( "Unknown -bus option: -x. See usage with -help\n", out( home, "-bus", "-x" ) );
		assertEquals( "Missing port number after -setport option. See usage with -help\n", out( home, "-bus", "-setport" ) );
	}

	@Test
	public void licenceReportListsEveryTypeInOrderAsNotValid() throws Exception
	{
		String report = out( ProgramRun.newPlatformHome(), "-ll" );
		// The report opens with a header, then one block per type. On the template no type is
		// licensed, so the first block shows type NONE, IsValid false, and zero capacity and days.
		assertTrue( report, report.startsWith( "\nLicense Report:\n-------------------\n\nLicense Name : EVENT_MGMT_LICENSE\n"
				+ "Feature Name : omi.emf\nFeature ID   : omi.emf.licensed.feature\nLicense Type : NONE\nIsValid      : false\n"
				+ "Capacity     : 0\nDays Left    : 0\n\nLicense Name : TBEC_LICENSE\n" ) );
		// Starts at -1, so the first type may be found at any index. Each later type must appear
		// after the one before, which follows the enum's declaration order. A missing type gives
		// indexOf -1 and fails too.
		int last = -1;
		for ( OmiLicenseType name : OmiLicenseType.values() )
		{
			int at = report.indexOf( "License Name : " + name );
			assertTrue( name + " after the one before", at > last );
			last = at;
		}
		assertFalse( report.contains( "IsValid      : true" ) );
	}
}

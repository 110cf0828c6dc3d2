/*
 * Runs Version as a separate program: with no arguments it prints the built component data,
 * -version and -component print one value each, and an unknown option prints usage and exits with
 * 1.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.hp.opr.support.ProgramRun;

public class VersionTest
{
	@Test
	public void optionsPrintTheBuiltVersionAndUnknownOnesExitWithOne() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		ProgramRun what = ProgramRun.run( home, Version.class );
		assertEquals( 0, what.m_exitCode );
		assertTrue( what.m_out, what.m_out.startsWith( "BegWS    :1.0\n" ) );
		assertTrue( what.m_out, what.m_out.contains( "Name     :opr-support-tools\n" ) );
		// The version starts with three dot-separated numbers. Anything after them is allowed.
		assertTrue( ProgramRun.run( home, Version.class, "-version" ).m_out.trim().matches( "\\d+\\.\\d+\\.\\d+.*" ) );
		assertEquals( "opr-support-tools", ProgramRun.run( home, Version.class, "-component" ).m_out.trim() );
		// An unknown option prints usage on stdout rather than stderr.
		ProgramRun unknown = ProgramRun.run( home, Version.class, "-bogus" );
		assertEquals( 1, unknown.m_exitCode );
		assertTrue( unknown.m_out.contains( "Usage:" ) );
	}
}

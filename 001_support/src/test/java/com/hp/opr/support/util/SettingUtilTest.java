/*
 * Calls SettingUtil in this JVM on a fresh copy of the template home. System.out and System.err
 * are redirected into buffers, and two system properties point at the home. tearDown restores the
 * streams and clears the properties so later tests in the same JVM are unaffected. out returns
 * what was printed since its last call, so each assertion sees only the output of the calls just
 * before it.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hp.opr.support.ProgramRun;

/**
 * The rules under the setting commands, in this JVM on a copy of the platform home template:
 * the changed-only filter, password masking on screen and in the audit, and scope selection.
 */
public class SettingUtilTest
{
	/**
	 * The original streams, kept so tearDown can put them back.
	 */
	private final PrintStream m_stdout = System.out;
	private final PrintStream m_stderr = System.err;
	private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream m_err = new ByteArrayOutputStream();
	private File m_home;

	@Before
	public void setUp() throws Exception
	{
		m_home = ProgramRun.newPlatformHome();
		// Both properties are set to the same copied home before any SettingUtil is created.
		System.setProperty( "topaz.home", m_home.getPath() );
		System.setProperty( "merc.home", m_home.getPath() );
		// Auto-flush is on, so printed text reaches the buffer before out reads it.
		System.setOut( new PrintStream( m_out, true ) );
		System.setErr( new PrintStream( m_err, true ) );
	}

	@After
	public void tearDown()
	{
		System.setOut( m_stdout );
		System.setErr( m_stderr );
		System.clearProperty( "topaz.home" );
		System.clearProperty( "merc.home" );
	}

	private String out()
	{
		String out = m_out.toString();
		// Clearing the buffer keeps one check's output out of the next. m_err is never cleared and
		// is read only once.
		m_out.reset();
		return out;
	}

	private void values( String context, String lines ) throws Exception
	{
		Files.write( new File( m_home, "conf/settings/" + context + ".values.properties" ).toPath(), lines.getBytes() );
	}

	@Test
	public void changedOnlyShowsValuesThatDifferFromTheDefaultOfTheirScope() throws Exception
	{
		// dumpData=false and customer 3's 2000 match their defaults. flowtrace mode all and
		// customer 4's 10 do not.
		values( "opr", "global.opr.toposync.dumpData=false\nglobal.opr.mom.event.flowtrace.mode=all\n"
				+ "customer.3.opr.event.browser.max.events=2000\ncustomer.4.opr.event.browser.max.events=10\n" );
		values( "platform", "server.1.platform.max.threads=8\nserver.1.direct.centers.server.url=https://gw\n" );
		SettingUtil util = new SettingUtil();
		util.listGlobalSettings( "opr", false, true, true );
		assertEquals( "opr/opr.mom.event.flowtrace.mode = all\n", out() );
		util.listCustomerSettings( "opr", 3, false, true, false, true );
		assertEquals( "", out() );
		util.listCustomerSettings( "opr", 4, false, true, false, true );
		assertEquals( "opr.event.browser.max.events[customer:4] = 10\n", out() );
		// max.threads=8 equals the server default of 8 and is left out, while the url differs from
		// its empty default. Server 1 prints under its name.
		util.listServerSettings( "platform", null, false, true, false );
		assertEquals( "direct.centers.server.url[server:gw1.example.com] = https://gw\n", out() );
		// This listing includes unchanged settings too, such as the empty server.core_id and
		// server.dns_name.
		util.listAllSettings( "platform", false, false, false );
		assertEquals( "server.core_id = \nserver.dns_name = \ndirect.centers.server.url[server:gw1.example.com] = https://gw\n"
				+ "platform.max.threads[server:gw1.example.com] = 8\n", out() );
	}

	@Test
	public void aPasswordTypedSettingIsMaskedOnScreenAndInTheAudit() throws Exception
	{
		SettingUtil util = new SettingUtil();
		// The password prints masked, while the stored value still reads back in clear below.
		util.listGlobalSettings( "jboss_config", true, true, false );
		util.setGlobalSetting( "jboss_config", "jboss.config.application_realm_pwd", "s3cr3t" );
		util.setGlobalSetting( "jboss_config", "jboss.config.application_realm_user", "operator" );
		String screen = out();
		assertTrue( screen, screen.contains( "jboss.config.application_realm_pwd (Application realm password) = ******** [default=]\n" ) );
		assertTrue( screen, screen.contains( "Setting jboss.config.application_realm_pwd is set to a new value\n" ) );
		assertEquals( "s3cr3t", util.retrieveGlobalSetting( "jboss_config", "jboss.config.application_realm_pwd" ) );

		String audit = new String( Files.readAllBytes( new File( m_home, "log/audit.log" ).toPath() ) );
		assertFalse( audit, audit.contains( "s3cr3t" ) );
		// The audit masks the password with seven stars, while a plain user name is written as
		// given.
		assertTrue( audit, audit.contains( "Key: jboss.config.application_realm_pwd, Value: *******, " ) );
		assertTrue( audit, audit.contains( "Key: jboss.config.application_realm_user, Value: operator, " ) );
		// a failed set of an unknown setting cannot tell the type, so its value is masked as well
		util.setGlobalSetting( "jboss_config", "jboss.config.token", "t0ken" );
		audit = new String( Files.readAllBytes( new File( m_home, "log/audit.log" ).toPath() ) );
		assertTrue( audit, audit.contains( " FAILURE " ) && !audit.contains( "t0ken" ) );
	}

	@Test
	public void aServerIsSelectedByGatewayNameOrIdAndOthersAreRefused() throws Exception
	{
		SettingUtil util = new SettingUtil();
		// A server resolves by its gateway name or by its id as a string. dps1.example.com and 2
		// give -1, and each writes one line to stderr.
		assertEquals( 1, util.getServerId( "gw1.example.com" ) );
		assertEquals( 1, util.getServerId( "1" ) );
		assertEquals( -1, util.getServerId( "dps1.example.com" ) );
		assertEquals( -1, util.getServerId( "2" ) );
		assertEquals( "Unknown server 'dps1.example.com'\nUnknown server '2'\n", m_err.toString() );
		// Server 2 is refused, so gw1's value stays at the template's 16.
		util.setServerSetting( "platform", "platform.max.threads", "2", "4" );
		util.listServerSettings( "platform", "gw1.example.com", false, false, false );
		assertEquals( "direct.centers.server.url = \nplatform.max.threads = 16\n", out() );
		util.getCustomerSetting( "opr", "opr.event.browser.max.events", 1, false );
		assertEquals( "opr.event.browser.max.events = 5000\n", out() );
	}
}

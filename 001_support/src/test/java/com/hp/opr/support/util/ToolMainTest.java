/*
 * Runs the tool as a separate program, each test on its own copy of the template home, and checks
 * stdout, stderr and the exit code. ok also requires exit code 0, while run leaves the code for
 * the test to check. The tests cover help, listing and changing settings in the global, customer
 * and server scopes, the audit lines a change writes, DNS lookup, and how bad input ends a run.
 */
package com.hp.opr.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.hp.opr.support.ProgramRun;

/**
 * The settings, help and DNS commands of the support command line, each run as a user runs it
 * against a copy of the platform home template (contexts opr, jboss_config, platform; gateway
 * gw1.example.com with id 1, processing server dps1.example.com).
 */
public class ToolMainTest
{
	private static ProgramRun run( File home, String... args ) throws Exception
	{
		return ProgramRun.run( home, ToolMain.class, args );
	}

	private static ProgramRun ok( File home, String... args ) throws Exception
	{
		ProgramRun run = run( home, args );
		assertEquals( run.toString(), 0, run.m_exitCode );
		return run;
	}

	@Test
	public void helpPrintsUsageAndAGatewayHidesTheProcessingSections() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		ProgramRun help = ok( home, "-help" );
		assertTrue( help.m_out.contains( "-set_setting -context <name> -set <name> <value> [-c <customerId>|-s <server>]" ) );
		assertTrue( help.m_out.contains( "Hac Status Util:" ) && help.m_out.contains( "Ci Resolver Util:" ) );
		// No arguments prints the same usage as -help but exits with 2.
		ProgramRun none = run( home );
		assertEquals( 2, none.m_exitCode );
		assertEquals( help.m_out, none.m_out );

		// Marking the home as a gateway hides the processing-server sections of the help. The
		// setting and DNS sections stay.
		Files.write( new File( home, "conf/install.properties" ).toPath(), "install.type=GATEWAY\n".getBytes() );
		String gateway = ok( home, "-h" ).m_out;
		for ( String hidden : new String[] { "Hac Status Util:", "CMDB Service Util:", "Event Channel Statistics:", "Event Forwarding Util:", "Ci Resolver Util:" } )
		{
			assertFalse( hidden, gateway.contains( hidden ) );
		}
		assertTrue( gateway.contains( "Setting Utility:" ) && gateway.contains( "-getDNS <hostname>" ) );
	}

	@Test
	public void listsContextsAndServers() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		// Contexts are listed in name order. -v adds each one's description after a dashed header.
		assertEquals( "jboss_config\nopr\nplatform\n", ok( home, "-list_contexts" ).m_out );
		assertTrue( ok( home, "-list_contexts", "-v" ).m_out.endsWith( "---\njboss_config (Foundations : Application server)\n"
				+ "opr (Operations Management : Event processing)\nplatform (Foundations : Platform servers)\n" ) );
		// the hosts with the gateway role are the servers of the setting commands
		assertEquals( "gw1.example.com\n", ok( home, "-list_servers" ).m_out );
		assertTrue( ok( home, "-list_servers", "-v" ).m_out.endsWith( "---\ngw1.example.com (1)\n" ) );
	}

	@Test
	public void listsSettingsAndChangedSettingsInEachScope() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		// Global settings are shown as context/name, and customer and server values get a
		// bracketed scope. Password values are masked.
		assertEquals( "jboss_config/jboss.config.application_realm_pwd = ********\n"
				+ "jboss_config/jboss.config.application_realm_user = jmxadmin\n"
				+ "opr/db.password = ********\nopr/db.url = jdbc:postgresql://localhost:5432/opr_event\nopr/db.user = opr\n"
				+ "opr/opr.mom.event.flowtrace.mode = none\n"
				+ "opr/opr.toposync.dumpData = false\n"
				+ "opr/opr.event.browser.max.events[customer:1] = 5000\n"
				+ "platform/server.core_id = \nplatform/server.dns_name = \n"
				+ "platform/direct.centers.server.url[server:gw1.example.com] = \n"
				+ "platform/platform.max.threads[server:gw1.example.com] = 16\n", ok( home, "-list_settings", "-all" ).m_out );
		// Only values that differ from their defaults remain, for example max.threads 16 against
		// the default of 8.
		assertEquals( "jboss_config/jboss.config.application_realm_pwd = ********\n"
				+ "opr/opr.event.browser.max.events[customer:1] = 5000\n"
				+ "platform/platform.max.threads[server:gw1.example.com] = 16\n", ok( home, "-list_changedsettings", "-all" ).m_out );
		assertEquals( "db.password = ********\ndb.url = jdbc:postgresql://localhost:5432/opr_event\ndb.user = opr\n"
				+ "opr.mom.event.flowtrace.mode = none\nopr.toposync.dumpData = false\nopr.event.browser.max.events[customer:1] = 5000\n",
				ok( home, "-list_settings", "-context", "opr", "-all" ).m_out );
		// Customer 2 has no value of its own and shows the default, 2000.
		assertEquals( "opr.event.browser.max.events = 2000\n", ok( home, "-list_settings", "-context", "opr", "-c", "2" ).m_out );
		// The verbose header ends with the server name and a line of 81 dashes. Each setting then
		// shows its description and default.
		assertTrue( ok( home, "-list_changedsettings", "-context", "platform", "-s", "gw1.example.com", "-v" ).m_out.endsWith(
				"for server 'gw1.example.com'\n" + "-".repeat( 81 ) + "\nplatform.max.threads (Maximum worker threads) = 16 [default=8]\n" ) );
	}

	@Test
	public void getsASettingInEachScope() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		assertEquals( "\nopr.toposync.dumpData (Dump topology synchronization data) = false\n",
				ok( home, "-get_setting", "-context", "opr", "-get", "opr.toposync.dumpData", "-v" ).m_out );
		assertEquals( "opr.event.browser.max.events = 5000\n",
				ok( home, "-get_setting", "-context", "opr", "-get", "opr.event.browser.max.events", "-c", "1" ).m_out );
		assertEquals( "platform.max.threads = 16\n",
				ok( home, "-get_setting", "-context", "platform", "-get", "platform.max.threads", "-s", "1" ).m_out );
	}

	@Test
	public void aSetValueIsAuditedAndReadByTheNextRun() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		// A set prints a blank line, then the confirmation. The next run reads the new value back
		// from the home.
		assertEquals( "\nSetting opr.toposync.dumpData is set to = true\n",
				ok( home, "-set_setting", "-context", "opr", "-set", "opr.toposync.dumpData", "true" ).m_out );
		assertEquals( "opr.toposync.dumpData = true\n", ok( home, "-get_setting", "-context", "opr", "-get", "opr.toposync.dumpData" ).m_out );
		// Customer 7 is not in the template, yet setting a value for it works and lists
		// afterwards.
		assertEquals( "\nSetting opr.event.browser.max.events for customer 7 is set to = 300\n",
				ok( home, "-set_setting", "-context", "opr", "-set", "opr.event.browser.max.events", "300", "-c", "7" ).m_out );
		assertEquals( "opr.event.browser.max.events = 300\n", ok( home, "-list_settings", "-context", "opr", "-c", "7" ).m_out );
		assertEquals( "\nSetting platform.max.threads for server gw1.example.com is set to = 4\n",
				ok( home, "-set_setting", "-context", "platform", "-set", "platform.max.threads", "4", "-s", "gw1.example.com" ).m_out );

		String audit = new String( Files.readAllBytes( new File( home, "log/audit.log" ).toPath() ) );
		// Each of the three successful sets adds one audit line. split drops the trailing empty
		// piece, so the count is 3.
		assertEquals( audit, 3, audit.split( "\n" ).length );
		assertTrue( audit, audit.contains( " SettingsAuditItem SUCCESS " ) );
		assertTrue( audit, audit.contains( ": Setting change. Key: opr.event.browser.max.events, Value: 300, command-line user: " ) );
	}

	@Test
	public void getDnsResolvesAHost() throws Exception
	{
		String out = ok( ProgramRun.newPlatformHome(), "-getDNS", "localhost" ).m_out;
		assertTrue( out, out.contains( "IPAddress: " ) && out.contains( "Resolved localhost in " ) );
	}

	@Test
	public void badCommandLinesExitWithTwoAndUnknownNamesGiveTheCodesErrors() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		// Each of these is an unknown option, an extra argument or a missing value. All exit with
		// 2 and the same usage hint.
		String[][] bad = { { "-bogus" }, { "-list_contexts", "-x" }, { "-list_settings", "-context" },
				{ "-list_settings", "-context", "opr", "-c", "1", "-x" }, { "-get_setting", "-context", "opr", "-get" },
				{ "-set_setting", "-context", "opr", "-set", "opr.toposync.dumpData" }, { "-getDNS" } };
		for ( String[] args : bad )
		{
			ProgramRun run = run( home, args );
			assertEquals( run.toString(), 2, run.m_exitCode );
			assertTrue( run.m_err, run.m_err.startsWith( "Invalid " ) && run.m_err.endsWith( "option. See usage with -help\n" ) );
		}
		// An unknown context is reported on stdout and still exits with 0.
		assertEquals( "ERROR: Context 'nope' does not exist\n", ok( home, "-list_settings", "-context", "nope" ).m_out );
		ProgramRun unknown = ok( home, "-get_setting", "-context", "opr", "-get", "nosuch" );
		// An unknown setting prints the exception text on stderr, still with exit code 0.
		assertTrue( unknown.m_err, unknown.m_err.startsWith( "com.mercury.infra.setting.utils.SettingException: Setting 'nosuch' does not exist in context 'opr'" ) );
		// A customer id that is not a number fails parsing and exits with 1, printing the parse
		// message.
		ProgramRun customer = run( home, "-get_setting", "-context", "opr", "-get", "opr.event.browser.max.events", "-c", "one" );
		assertEquals( 1, customer.m_exitCode );
		assertEquals( "Error: For input string: \"one\"\n", customer.m_err );

		// without a readable settings store the permission check ends the run
		assertTrue( new File( home, "conf/settings" ).renameTo( new File( home, "conf/settings.moved" ) ) );
		ProgramRun denied = run( home, "-list_contexts" );
		assertEquals( 1, denied.m_exitCode );
		assertEquals( "ERROR: You do not have permission to access the database.\n", denied.m_err );
	}
}

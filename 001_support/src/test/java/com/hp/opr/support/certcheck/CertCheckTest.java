/*
 * Tests CertCheck on text dumps in which a line "RG <group> <core id>" opens a resource group and
 * each entry, built by entry, is an alias followed by y or n on one line and then a PEM block. A
 * log4j appender with the pattern "%m%n" is attached to the root logger before each test and
 * removed after it, so the check's messages land in m_log one per line and the assertions can
 * match their exact text. Where a test runs several scenarios, it clears the buffer between them
 * so that the later assertions see only the newest output.
 */
package com.hp.opr.support.certcheck;

import static com.hp.opr.support.certcheck.TestCertificates.CA;
import static com.hp.opr.support.certcheck.TestCertificates.CA_OTHER_KEY;
import static com.hp.opr.support.certcheck.TestCertificates.EXPIRED_CA;
import static com.hp.opr.support.certcheck.TestCertificates.EXPIRED_GW;
import static com.hp.opr.support.certcheck.TestCertificates.FOREIGN_GW;
import static com.hp.opr.support.certcheck.TestCertificates.FORGED_GW;
import static com.hp.opr.support.certcheck.TestCertificates.GW;
import static com.hp.opr.support.certcheck.TestCertificates.OTHER_CA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The certificate rules of the check, on dumps in the format the checker reads. */
public class CertCheckTest
{
	private final StringWriter m_log = new StringWriter();
	/**
	 * The pattern writes only the message and a newline, which keeps the indentation of lines such
	 * as "    valid   Root CA" intact for the assertions.
	 */
	private final WriterAppender m_appender = new WriterAppender( new PatternLayout( "%m%n" ), m_log );
	private final CertCheck m_check = new CertCheck();

	@Before
	public void captureLog()
	{
		Logger.getRootLogger().addAppender( m_appender );
	}

	@After
	public void releaseLog()
	{
		Logger.getRootLogger().removeAppender( m_appender );
	}

	static String entry( String alias, String pem, boolean key )
	{
		// y is expected to mark an entry with a private key: the first test reads an entry written
		// with key true back as isPrivate.
		return alias + ( key ? " y\n" : " n\n" ) + pem + "\n";
	}

	private List<CertificateEntry> trusts( String... pems )
	{
		// Every PEM goes into a group named server with core id 1 under the alias ca, and the list
		// the check returns from that group's getTrusts is what the tests below compare.
		StringBuilder dump = new StringBuilder( "RG server 1\n" );
		for ( String pem : pems )
		{
			dump.append( entry( "ca", pem, false ) );
		}
		return m_check.getCerts( dump.toString() ).get( "server" ).getTrusts();
	}

	@Test
	public void dumpIsParsedIntoGroupsOfCertificatesAndTrusts()
	{
		// The blank line after the first RG line is expected to be ignored; the group name is the
		// second token and the core id the third.
		Map<String, CertificateGroup> groups = m_check.getCerts( "RG default core-1\n\n" + entry( "ca", CA, false )
			+ entry( "gw1", GW, true ) + "RG server core-2\n" + entry( "ca", CA, true ) );
		assertEquals( "core-1", groups.get( "default" ).getCoreId() );
		CertificateEntry leaf = groups.get( "default" ).getCertificates().get( 0 );
		assertEquals( Arrays.asList( "gw1", "gw1.example.com", true ), Arrays.asList( leaf.getId(), leaf.getCommonName(), leaf.isPrivate() ) );
		assertEquals( "Root CA", groups.get( "default" ).getTrusts().get( 0 ).getCommonName() );
		assertFalse( groups.get( "default" ).getTrusts().get( 0 ).isPrivate() );
		assertTrue( groups.get( "server" ).getTrusts().get( 0 ).isPrivate() );
		assertTrue( groups.get( "server" ).getCertificates().isEmpty() );

		// A dump whose first entry has no RG line before it gives null and logs the error.
		assertNull( m_check.getCerts( entry( "gw1", GW, true ) ) );
		assertTrue( m_log.toString(), m_log.toString().contains( "No resource group specified for certificate content" ) );
	}

	@Test
	public void dpsNeedsAValidCaWithItsPrivateKey()
	{
		String defaultRg = "RG default 1\n" + entry( "ca", CA, false ) + entry( "dps", GW, true );
		// With only a default group the DPS check fails and reports that the server group is
		// missing.
		assertFalse( m_check.checkDps( "dps", m_check.getCerts( defaultRg ) ) );
		assertTrue( m_log.toString(), m_log.toString().contains( "Error: No server resource group on DPS" ) );

		// A server group whose CA has no private key fails with "no private keys"; the buffer
		// still holds the earlier error, but that assertion looks for a different message.
		assertFalse( m_check.checkDps( "dps", m_check.getCerts( defaultRg + "RG server 2\n" + entry( "ca", CA, false ) ) ) );
		assertTrue( m_log.toString(), m_log.toString().contains( "ERROR: no private keys for certificates found" ) );

		m_log.getBuffer().setLength( 0 );
		// The expected log shows this CA as INVALID and still reports no private keys, even though
		// the entry was written with a key.
		assertFalse( m_check.checkDps( "dps", m_check.getCerts( defaultRg + "RG server 2\n" + entry( "ca", EXPIRED_CA, true ) ) ) );
		assertTrue( m_log.toString(), m_log.toString().contains( "    INVALID Root CA\n" ) );
		assertTrue( m_log.toString(), m_log.toString().contains( "ERROR: no private keys for certificates found" ) );

		m_log.getBuffer().setLength( 0 );
		// A CA with its key plus the dps entry passes, and no line of the log may contain ERROR.
		assertTrue( m_check.checkDps( "dps", m_check.getCerts( defaultRg + "RG server 2\n" + entry( "ca", CA, true ) + entry( "dps", GW, true ) ) ) );
		assertFalse( m_log.toString(), m_log.toString().contains( "ERROR" ) );
	}

	@Test
	public void trustsAreComparedByCommonNameAndPublicKey()
	{
		// The first list is the group's trusts and the second the DPS's: a common name on both
		// sides with a different public key is an error and makes the result false, while a CA
		// found only in the group gives a warning.
		assertFalse( m_check.checkTrustedCerts( trusts( CA_OTHER_KEY, OTHER_CA ), trusts( CA ) ) );
		assertTrue( m_log.toString(), m_log.toString().contains( "ERROR: Public key for Root CA is not the same as the one on the DPS" ) );
		assertTrue( m_log.toString(), m_log.toString().contains( "WARNING: trusted CA Other CA is not in DPS server resource group" ) );

		m_log.getBuffer().setLength( 0 );
		// A CA that is only on the DPS side gives a warning alone, so the result stays true.
		assertTrue( m_check.checkTrustedCerts( trusts( CA ), trusts( OTHER_CA, CA ) ) );
		assertTrue( m_log.toString(), m_log.toString().contains( "WARNING: trusted CA Other CA from DPS is not in this resource group" ) );
		assertTrue( m_log.toString(), m_log.toString().contains( "    valid   Root CA\n" ) );

		m_log.getBuffer().setLength( 0 );
		// With null DPS trusts no comparison is logged, only the validity line of each trust, so
		// the whole log must equal that single line.
		assertFalse( m_check.checkTrustedCerts( trusts( EXPIRED_CA ), null ) );
		assertEquals( "    INVALID Root CA\n", m_log.toString() );
	}

	@Test
	public void certificatesMustBeInDateAndSignedByATrustedCa()
	{
		Map<String, CertificateGroup> groups = m_check.getCerts( "RG default 1\n" + entry( "ok", GW, true ) + entry( "expired", EXPIRED_GW, true )
			+ entry( "foreign", FOREIGN_GW, true ) + entry( "forged", FORGED_GW, true ) );
		List<CertificateEntry> certificates = groups.get( "default" ).getCertificates();
		// Verbose mode adds one line per certificate: alias, common name, validDate and issuerOK.
		m_check.setVerbose( true );
		// Only the first entry, ok, is checked against two trusts, so this passes.
		assertTrue( m_check.checkCertificates( certificates.subList( 0, 1 ), trusts( OTHER_CA, CA ) ) );
		// All four entries against one trust fail together; each error line must come right before
		// the verbose line of its certificate, indented by six spaces.
		assertFalse( m_check.checkCertificates( certificates, trusts( CA ) ) );
		String log = m_log.toString();
		assertTrue( log, log.contains( "ok gw1.example.com validDate=true issuerOK=true\n" ) );
		assertTrue( log, log.contains( "expired gw1.example.com validDate=false issuerOK=true\n" ) );
		assertTrue( log, log.contains( "ERROR: certificate gw1.example.com not issued by one of the trusted CAs\n      foreign gw1.example.com validDate=true issuerOK=false\n" ) );
		assertTrue( log, log.contains( "ERROR: certificate gw1.example.com could not be verified with issuer - issue a new certificate\n      forged gw1.example.com validDate=true issuerOK=false\n" ) );
	}

	@Test
	public void gatewayWithADefaultButNoServerGroupIsReported()
	{
		Map<String, CertificateGroup> groups = m_check.getCerts( "RG default 1\n" + entry( "ca", CA, false ) + entry( "gw1", GW, true ) );
		// The missing server group makes the result false, yet the default group is still checked,
		// so the log must end with its certificate and trust sections.
		assertFalse( m_check.checkGw( "gw1.example.com", groups, trusts( CA ) ) );
		String log = m_log.toString();
		assertTrue( log, log.contains( "ERROR: No server resource group on gw1.example.com\n" ) );
		assertTrue( log, log.endsWith( "Checking default resource group\n    Checking certificates\n    valid   gw1.example.com\n    Checking trusts\n    valid   Root CA\n" ) );
	}
}

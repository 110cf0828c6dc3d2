package com.hp.opr.support.certcheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

/**
 * Test certificates made in the test: X.509 v3 with EC keys, names of one CN; a CA carries the
 * basic constraints extension. DER is written here, so the dates can lie in the past.
 */
final class TestCertificates
{
	/** CA "Root CA"; the same CN with another key; expired; CA "Other CA". */
	static final String CA, CA_OTHER_KEY, EXPIRED_CA, OTHER_CA;
	/** gw1.example.com signed by Root CA; expired; signed by Other CA; naming Root CA as issuer, signed with another key. */
	static final String GW, EXPIRED_GW, FOREIGN_GW, FORGED_GW;
	/** dps1.example.com signed by Root CA. */
	static final String DPS;

	private static final byte[] SHA256_WITH_ECDSA = der( 0x30, new byte[] { 6, 8, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 4, 3, 2 } );
	private static final byte[] COMMON_NAME = { 6, 3, 0x55, 4, 3 };
	private static final byte[] BASIC_CONSTRAINTS = { 6, 3, 0x55, 0x1d, 0x13 };
	private static final byte[] TRUE = { 1, 1, (byte) 0xff };

	static
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance( "EC" );
			KeyPair caKeys = generator.generateKeyPair();
			KeyPair otherKeys = generator.generateKeyPair();
			KeyPair serverKeys = generator.generateKeyPair();
			CA = pem( "Root CA", caKeys, "Root CA", caKeys, true, -1, 365 );
			CA_OTHER_KEY = pem( "Root CA", otherKeys, "Root CA", otherKeys, true, -1, 365 );
			EXPIRED_CA = pem( "Root CA", caKeys, "Root CA", caKeys, true, -30, -1 );
			OTHER_CA = pem( "Other CA", otherKeys, "Other CA", otherKeys, true, -1, 365 );
			GW = pem( "gw1.example.com", serverKeys, "Root CA", caKeys, false, -1, 365 );
			EXPIRED_GW = pem( "gw1.example.com", serverKeys, "Root CA", caKeys, false, -30, -1 );
			FOREIGN_GW = pem( "gw1.example.com", serverKeys, "Other CA", otherKeys, false, -1, 365 );
			FORGED_GW = pem( "gw1.example.com", serverKeys, "Root CA", otherKeys, false, -1, 365 );
			DPS = pem( "dps1.example.com", serverKeys, "Root CA", caKeys, false, -1, 365 );
		}
		catch ( GeneralSecurityException e )
		{
			throw new IllegalStateException( e );
		}
	}

	private TestCertificates()
	{
	}

	/** PEM of a certificate for cn with the subject's public key, signed with the issuer's private key; valid from/to days from now. */
	private static String pem( String cn, KeyPair subject, String issuerCn, KeyPair issuer, boolean ca, int fromDays, int toDays ) throws GeneralSecurityException
	{
		byte[] extensions = ca ? der( 0xa3, der( 0x30, der( 0x30, BASIC_CONSTRAINTS, TRUE, der( 4, der( 0x30, TRUE ) ) ) ) ) : new byte[0];
		byte[] tbs = der( 0x30, der( 0xa0, new byte[] { 2, 1, 2 } ), der( 2, new BigInteger( 62, new SecureRandom() ).add( BigInteger.ONE ).toByteArray() ),
			SHA256_WITH_ECDSA, name( issuerCn ), der( 0x30, time( fromDays ), time( toDays ) ), name( cn ), subject.getPublic().getEncoded(), extensions );
		Signature signature = Signature.getInstance( "SHA256withECDSA" );
		signature.initSign( issuer.getPrivate() );
		signature.update( tbs );
		byte[] signed = signature.sign();
		byte[] bits = new byte[signed.length + 1];
		System.arraycopy( signed, 0, bits, 1, signed.length );
		byte[] certificate = der( 0x30, tbs, SHA256_WITH_ECDSA, der( 3, bits ) );
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder( 64, new byte[] { '\n' } ).encodeToString( certificate )
			+ "\n-----END CERTIFICATE-----\n";
	}

	/** Writes <alias>_cert.pem into folder, and <alias>_key.dat when the private key is there. */
	static void put( File folder, String alias, String pem, boolean key ) throws IOException
	{
		folder.mkdirs();
		Files.write( new File( folder, alias + "_cert.pem" ).toPath(), pem.getBytes( StandardCharsets.US_ASCII ) );
		if ( key )
		{
			Files.write( new File( folder, alias + "_key.dat" ).toPath(), new byte[] { 1 } );
		}
	}

	private static byte[] name( String cn )
	{
		return der( 0x30, der( 0x31, der( 0x30, COMMON_NAME, der( 0x0c, cn.getBytes( StandardCharsets.UTF_8 ) ) ) ) );
	}

	private static byte[] time( int days )
	{
		SimpleDateFormat format = new SimpleDateFormat( "yyMMddHHmmss'Z'" );
		format.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		return der( 0x17, format.format( new Date( System.currentTimeMillis() + days * 86400000L ) ).getBytes( StandardCharsets.US_ASCII ) );
	}

	private static byte[] der( int tag, byte[]... parts )
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for ( byte[] part : parts )
		{
			content.writeBytes( part );
		}
		int length = content.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write( tag );
		if ( length >= 256 )
		{
			out.write( 0x82 );
			out.write( length >> 8 );
		}
		else if ( length >= 128 )
		{
			out.write( 0x81 );
		}
		out.write( length & 0xff );
		out.writeBytes( content.toByteArray() );
		return out.toByteArray();
	}
}

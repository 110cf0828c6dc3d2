/*
 * Loads version.properties, found by Class.getResourceAsStream relative to this class's package,
 * into a lazily created singleton and exposes each entry by key. getProperty turns a missing key
 * into an empty string. what() assembles most keys into a labelled text block, and main prints
 * either that block or one value chosen by a command-line flag. A missing resource or a read
 * failure leaves the property set empty, so every lookup then returns an empty string.
 */
package com.hp.opr.support.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Version
{
	/**
	 * Keys looked up in version.properties; what() and main read their values through these names.
	 */
	public static final String LEGAL_COPYRIGHT  = "version.legalCopyright";
	public static final String COMPANY_NAME     = "version.companyName";
	public static final String COMPONENT_NAME   = "version.componentName";
	public static final String COMPONENT_VERSION = "version.componentVersion";
	public static final String FILE_NAME       = "version.fileName";
	public static final String FILE_VERSION    = "version.fileVersion";
	public static final String COMMENTS        = "version.comments";
	public static final String RELEASE_TYPE    = "version.releaseType";
	public static final String CBID            = "version.cbid";
	public static final String PATCH_ID        = "version.patchid";
	public static final String BUILD           = "version.build";
	public static final String OS              = "version.os";
	public static final String OS_VERSION      = "version.osv";
	public static final String LANGUAGE        = "version.language";
	public static final String COMPILER        = "version.compiler";


	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static Version s_instance;
	private final Properties m_props;

	private Version()
	{
		Properties props = new Properties();

		InputStream is = null;

		// A relative resource name resolves beside this class; a null stream means no such
		// resource, and the set simply stays empty.
		try
		{
			is = getClass().getResourceAsStream( "version.properties" );

			if ( is != null )
			{
				props.load( is );
			}
		}
		catch ( IOException e )
		{
			// Replaces any partly loaded set, so a read error leaves no entries rather than some
			// of them.
			props = new Properties();
		}
		finally
		{
			if ( is != null )
			{
				try
				{
					is.close();
				}
				catch ( IOException e )
				{ /* ignore */
				}
			}
		}

		m_props = props;
	}

	private Properties getProps()
	{
		return m_props;
	}

	/**
	 * Synchronized so that two first callers cannot each build an instance and load the file
	 * twice.
	 */
	public static synchronized Version getInstance()
	{
		if ( s_instance == null )
		{
			s_instance = new Version();
		}
		return s_instance;
	}

	/**
	 * Returns the stored value, or an empty string when the key is absent, never null.
	 */
	public static String getProperty( String key )
	{
		Version version = getInstance();
		if ( version.getProps().getProperty( key ) == null )
		{
			return "";
		}
		else
		{
			return version.getProps().getProperty( key );
		}
	}

	/**
	 * Builds a block between the BegWS and EndWS markers, one line per key; COMPANY_NAME is the
	 * only key left out.
	 */
	public static String what()
	{
		return "BegWS    :1.0" +
		       "\nCR       :" + getProperty( LEGAL_COPYRIGHT ) +
		       "\nName     :" + getProperty( COMPONENT_NAME ) +
		       "\nVer      :" + getProperty( COMPONENT_VERSION ) +
		       "\nFileN    :" + getProperty( FILE_NAME ) +
		       "\nFileV    :" + getProperty( FILE_VERSION ) +
		       "\nRtype    :" + getProperty( RELEASE_TYPE ) +
		       "\nCBID     :" + getProperty( CBID ) +
		       "\nOS       :" + getProperty( OS) +
		       "\nOSV      :" + getProperty( OS_VERSION ) +
		       "\nDesc     :" + getProperty( COMMENTS ) +
		       "\nPatch    :" + getProperty( PATCH_ID ) +
		       "\nBuild    :" + getProperty( BUILD ) +
		       "\nLanguage :" + getProperty( LANGUAGE ) +
		       "\nCompiler :" + getProperty( COMPILER ) +
		       "\nEndWS    :";
	}

	/**
	 * No argument or -what prints the full block; every other recognized flag prints one value,
	 * and -h or -help prints the usage text, all ending with exit status 0. Only the first
	 * argument is examined. An unrecognized one prints the usage text and exits with status 1
	 * before the final exit call is reached.
	 */
	public static void main( String... args )
	{
		if ( ( args.length == 0 ) || ( args[0].equals( "-what" ) ) )
		{
			System.out.println( what() );
		} else if ( ( args[0].equals( "-h" ) ) || ( args[0].equals( "-help" ) ) )
		{
			printUsage();
		} else if ( args[0].equals( "-file" ) )
		{
			System.out.println( getProperty( FILE_VERSION ) );
		} else if ( args[0].equals( "-version" ) )
		{
			System.out.println( getProperty( COMPONENT_VERSION ) );
		} else if ( args[0].equals( "-component" ) )
		{
			System.out.println( getProperty( COMPONENT_NAME ) );
		} else if ( args[0].equals( "-compiler" ) )
		{
			System.out.println( getProperty( COMPILER ) );
		} else if ( args[0].equals( "-company" ) )
		{
			System.out.println( getProperty( COMPANY_NAME ) );
		} else if ( args[0].equals( "-copyright" ) )
		{
			System.out.println( getProperty( LEGAL_COPYRIGHT ) );
		} else if ( args[0].equals( "-cbid" ) )
		{
			System.out.println( getProperty( CBID ) );
		} else if ( args[0].equals( "-description" ) )
		{
			System.out.println( getProperty( COMMENTS ) );
		} else if ( args[0].equals( "-patchid" ) )
		{
			System.out.println( getProperty( PATCH_ID ) );
		} else if ( args[0].equals( "-rtype" ) )
		{
			System.out.println( getProperty( RELEASE_TYPE ) );
		} else
		{
			illegalUsage();
		}
		System.exit( 0 );
	}

	private static void illegalUsage()
	{
		printUsage();
		System.exit( 1 );
	}

	/**
	 * Lists the single-value flags; -what is not shown, although main accepts it.
	 */
	private static void printUsage()
	{
		System.out.println( "" );
		System.out.println( "Usage: " + Version.class.getCanonicalName() + " -h|-help" );
		System.out.println( "       " + Version.class.getCanonicalName() + " -component" );
		System.out.println( "       " + Version.class.getCanonicalName() + " -file" );
		System.out.println( "       " + Version.class.getCanonicalName() + " -version" );
		System.out.println( "       " + Version.class.getCanonicalName() + " -compiler" );
		System.out.println( "       " + Version.class.getCanonicalName() + " -company" );
		System.out.println( "       " + Version.class.getCanonicalName() + " -copyright" );
		System.out.println( "       " + Version.class.getCanonicalName() + " -cbid" );
		System.out.println( "       " + Version.class.getCanonicalName() + " -description" );
		System.out.println( "       " + Version.class.getCanonicalName() + " -patchid" );
		System.out.println( "       " + Version.class.getCanonicalName() + " -rtype" );
		System.out.println( "" );
	}
}

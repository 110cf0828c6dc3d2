package com.hp.opr.support;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.hp.opr.standin.PlatformServer;

/**
 * The platform stand-in server (process manager on port 11020 and the services' JMX ports) in its
 * own JVM on a platform home, for the tests of the programs that talk to it; one at a time.
 */
public final class PlatformServerRun implements AutoCloseable
{
	private final Process m_process;

	private PlatformServerRun( Process process )
	{
		m_process = process;
	}

	/** Starts the server on the home's conf/services.properties and waits until it serves. */
	public static PlatformServerRun start( File home ) throws Exception
	{
		List<String> command = Arrays.asList( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
				"-cp", System.getProperty( "java.class.path" ), "-Dtopaz.home=" + home.getPath(),
				"-Dmerc.home=" + home.getPath(), PlatformServer.class.getName() );
		File log = new File( home, "platform-server.log" );
		Process process = new ProcessBuilder( command ).directory( home ).redirectErrorStream( true ).redirectOutput( log ).start();
		long end = System.currentTimeMillis() + 60000;
		while ( !new String( Files.readAllBytes( log.toPath() ) ).contains( PlatformServer.READY ) )
		{
			if ( !process.isAlive() || System.currentTimeMillis() > end )
			{
				process.destroy();
				fail( "the stand-in server did not start:\n" + new String( Files.readAllBytes( log.toPath() ) ) );
			}
			Thread.sleep( 50 );
		}
		return new PlatformServerRun( process );
	}

	@Override
	public void close() throws InterruptedException
	{
		m_process.destroy();
		m_process.waitFor( 20, TimeUnit.SECONDS );
	}
}

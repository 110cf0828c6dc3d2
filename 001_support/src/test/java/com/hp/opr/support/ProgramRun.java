/*
 * Launches a tool's main class in a separate JVM with the test class path and with topaz.home and
 * merc.home set to a platform home, then collects its exit code, standard output and standard
 * error. newPlatformHome builds that home by copying the stubs/home template into a new temporary
 * folder. run sends optional input, closes stdin, waits up to 120 seconds and reads both output
 * streams concurrently; start only launches the process, for programs the test ends itself. The
 * results are public final fields, and toString lays them out for assertion messages.
 */
package com.hp.opr.support;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Runs a program of the tools in its own JVM, as its users start it, against a copy of the
 * platform home template in stubs/home; gives its exit code and output.
 */
public final class ProgramRun
{
	public final int m_exitCode;
	public final String m_out;
	public final String m_err;

	private ProgramRun( int exitCode, String out, String err )
	{
		m_exitCode = exitCode;
		m_out = out;
		m_err = err;
	}

	/** A fresh copy of stubs/home in a temporary folder. */
	public static File newPlatformHome() throws IOException
	{
		// The template is the sibling stubs/home of the working directory, so a working directory
		// of /w/001_support gives /w/stubs/home.
		Path template = Paths.get( System.getProperty( "user.dir" ) ).resolveSibling( "stubs" ).resolve( "home" );
		Path home = Files.createTempDirectory( "platform-home" );
		try ( Stream<Path> paths = Files.walk( template ) )
		{
			// Files.walk visits a folder before its contents, so every directory exists before
			// files are copied into it; the IOException is wrapped because the lambda cannot throw
			// a checked exception.
			paths.forEach( source -> {
				try
				{
					Path target = home.resolve( template.relativize( source ).toString() );
					if ( Files.isDirectory( source ) )
					{
						Files.createDirectories( target );
					}
					else
					{
						Files.copy( source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES );
					}
				}
				catch ( IOException e )
				{
					throw new UncheckedIOException( e );
				}
			} );
		}
		return home.toFile();
	}

	/** Runs mainClass with args; jvmOptions such as -Dname=value come before the class. */
	public static ProgramRun run( File home, String input, List<String> jvmOptions, Class<?> mainClass, String... args ) throws Exception
	{
		return run( home, input, Collections.<String, String>emptyMap(), jvmOptions, mainClass, args );
	}

	/** As run, with env added to the program's environment variables. */
	public static ProgramRun run( File home, String input, Map<String, String> env, List<String> jvmOptions, Class<?> mainClass, String... args ) throws Exception
	{
		Process process = start( home, env, jvmOptions, mainClass, args );
		// Both pipes are drained on other threads before input is written and before waiting, so a
		// program that fills an output pipe cannot block while the test waits for it to end.
		CompletableFuture<String> out = read( process.getInputStream() );
		CompletableFuture<String> err = read( process.getErrorStream() );
		if ( input != null )
		{
			process.getOutputStream().write( input.getBytes() );
		}
		// Closed even without input, so a program reading to the end of its input sees that end
		// and can finish.
		process.getOutputStream().close();
		// On timeout this assertion fails the test; the process itself is not destroyed here.
		assertTrue( "the program did not end", process.waitFor( 120, TimeUnit.SECONDS ) );
		// Each get waits until its stream has been read to the end.
		return new ProgramRun( process.exitValue(), out.get(), err.get() );
	}

	/** Starts mainClass with args and returns at once, for a program that keeps running. */
	public static Process start( File home, Map<String, String> env, List<String> jvmOptions, Class<?> mainClass, String... args ) throws IOException
	{
		List<String> command = new ArrayList<String>();
		command.add( new File( System.getProperty( "java.home" ), "bin/java" ).getPath() );
		command.add( "-cp" );
		command.add( System.getProperty( "java.class.path" ) );
		command.add( "-Djava.awt.headless=true" );
		command.add( "-Dtopaz.home=" + home.getPath() );
		command.add( "-Dmerc.home=" + home.getPath() );
		command.addAll( jvmOptions );
		command.add( mainClass.getName() );
		command.addAll( Arrays.asList( args ) );
		ProcessBuilder builder = new ProcessBuilder( command ).directory( home );
		// These variables are added to the inherited environment, replacing any of the same name.
		builder.environment().putAll( env );
		return builder.start();
	}

	public static ProgramRun run( File home, Class<?> mainClass, String... args ) throws Exception
	{
		// No input and no JVM options.
		return run( home, null, new ArrayList<String>(), mainClass, args );
	}

	private static CompletableFuture<String> read( InputStream stream )
	{
		return CompletableFuture.supplyAsync( () -> {
			try
			{
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				stream.transferTo( buffer );
				// Bytes are decoded with the platform default charset.
				return buffer.toString();
			}
			catch ( IOException e )
			{
				throw new UncheckedIOException( e );
			}
		} );
	}

	@Override
	public String toString()
	{
		// The outputs are appended as they are, so a marker starts on a new line only when the
		// output before it ends with a newline.
		return "exit " + m_exitCode + "\n--- out\n" + m_out + "--- err\n" + m_err;
	}
}

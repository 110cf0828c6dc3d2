/*
 * Checks TraceGUI's -listen mode end to end across three processes. The test picks a free port and
 * starts the listener in a child process writing to events.txt. It waits until the port accepts,
 * then runs this class's main in another JVM to send one log4j event. It polls the output file for
 * the formatted event, and destroys the listener in finally even when an assertion fails.
 */
package com.hp.opr.support.tracegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.net.SocketAppender;
import org.junit.Test;

import com.hp.opr.support.ProgramRun;

public class TraceGUIListenTest
{
	/**
	 * Sends one event to the port args[0] through a SocketAppender, as a traced process does; its
	 * MDC holds an Integer.
	 */
	public static void main(String... args)
	{
		SocketAppender appender = new SocketAppender("localhost", Integer.parseInt(args[0]));
		Logger log = Logger.getLogger("com.example.Sender");
		log.addAppender(appender);
		MDC.put("attempt", Integer.valueOf(3));
		log.error("sent over the socket");
		appender.close();
	}

	@Test
	public void listenShowsTheEventsAnotherJvmSends() throws Exception
	{
		File home = ProgramRun.newPlatformHome();
		int iPort;
		// Binding port 0 lets the system choose a free port. The socket is closed again so the
		// listener can bind that number.
		try (ServerSocket free = new ServerSocket(0))
		{
			iPort = free.getLocalPort();
		}
		Process listener = ProgramRun.start(home, Collections.<String, String>emptyMap(), Collections.<String>emptyList(), TraceGUI.class,
			"-listen", "-port", Integer.toString(iPort), "-out", "events.txt");
		try
		{
			// Retries the connection every 100 ms, up to 100 times (about 10 s), and fails at once
			// if the listener process has exited.
			for (int i = 0; !connects(iPort); i++)
			{
				assertTrue("the listener does not accept", i < 100 && listener.isAlive());
				Thread.sleep(100);
			}
			assertEquals(0, ProgramRun.run(home, null, Collections.<String>emptyList(), TraceGUIListenTest.class, Integer.toString(iPort)).m_exitCode);
			File out = new File(home, "events.txt");
			String strEvents = "";
			// The file is re-read every 100 ms for up to 5 s until the event text appears.
			for (int i = 0; i < 50 && !strEvents.contains("sent over"); i++)
			{
				Thread.sleep(100);
				strEvents = new String(Files.readAllBytes(out.toPath()));
			}
			// The event is written as "[logger] LEVEL message", with the logger name taken from
			// the sending process.
			assertTrue(strEvents, strEvents.contains("[com.example.Sender] ERROR sent over the socket"));
		}
		finally
		{
			listener.destroy();
		}
	}

	/**
	 * Opens and at once closes a probe connection; any exception, such as a refused connection,
	 * counts as not listening yet.
	 */
	private static boolean connects(int iPort)
	{
		try (Socket socket = new Socket("localhost", iPort))
		{
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}

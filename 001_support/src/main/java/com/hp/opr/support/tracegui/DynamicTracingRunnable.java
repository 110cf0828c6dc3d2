/*
 * Receives log4j trace events from other processes over TCP and hands them to a TraceLogger
 * appender. run() binds a server socket on the configured port and loops on accept(), starting one
 * thread per connection that runs readEvents. readEvents deserializes LoggingEvent objects,
 * admitting only the class names in EVENT_CLASSES, filters them against local logger levels and
 * appends the ones that pass. stop() clears m_bRun and closes the server socket from another
 * thread. Both fields are volatile so the accepting thread sees these changes, and the one
 * appender is shared by every connection thread.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Is a seperate thread to listen on a socket for incoming trace
 *
 */
public class DynamicTracingRunnable implements Runnable
{
    private volatile boolean m_bRun = true;
    private final TraceLogger m_trcAppender;
    private volatile ServerSocket m_serverSocket = null;
    private static Logger s_log = Logger.get( DynamicTracingRunnable.class );
    /**
     * Exact class names that readEvents may resolve while deserializing. Any other name, including
     * unlisted subclasses, ends that connection with InvalidClassException; the array entry is the
     * JVM's name for String[].
     */
    private static final Set<String> EVENT_CLASSES = Collections.unmodifiableSet( new HashSet<String>( Arrays.asList(
        "org.apache.log4j.spi.LoggingEvent",
        "org.apache.log4j.spi.ThrowableInformation",
        "org.apache.log4j.spi.LocationInfo",
        "org.apache.log4j.Level",
        "org.apache.log4j.Priority",
        "java.util.Hashtable",
        "java.lang.String",
        "[Ljava.lang.String;",
        "java.lang.Number",
        "java.lang.Integer",
        "java.lang.Long",
        "java.lang.Boolean" ) ) );
    
    /**
     * Both constructors only build the appender; nothing is bound until run() executes.
     */
    public DynamicTracingRunnable(TraceView traceView, TraceTable traceTable, TraceGUIApp app)
    {
        s_log.debug( "Creating trace logger" );
        m_trcAppender = new TraceLogger( traceView, traceTable, app );
    }
    public DynamicTracingRunnable()
    {
        s_log.debug( "Creating default trace logger" );
        m_trcAppender = new TraceLogger( );
    }
    /**
     * The flag must be cleared before closing. Closing makes the blocked accept() throw, and run()
     * then sees m_bRun false and returns without logging an error. Connection threads already
     * running are not stopped here and end when their peers disconnect.
     */
    public void stop()
    {
        s_log.debug( "Stopping socket" );
        m_bRun = false;
        if(m_serverSocket != null)
        {
            try
            {
                m_serverSocket.close( );
            }
            catch (IOException e)
            {
                s_log.error( e, "failed to close socket " );
            }
        }
    }
    public void run()
    {
        Preferences prefs = Preferences.userNodeForPackage( TraceGUIApp.class );
        // The port comes from the user preferences node of the TraceGUIApp package and defaults to
        // 8475. If the port cannot be bound, run() returns.
        int iPort    =  prefs.getInt( "port", TraceGUI.DEFAULT_PORT );
        s_log.debug( "opening socket " + iPort );
        
        try
        {
            // A bind failure ends run() at once and leaves m_serverSocket null.
            m_serverSocket = new ServerSocket( iPort );
        }
        catch (IOException e)
        {
            s_log.error( e, "failed to create socket on port " + iPort );
            return;
        }
        while( m_bRun )
        {
            Socket socket = null;
            try
            {
                s_log.debug( "Waiting for trace connection" );
                socket = m_serverSocket.accept( );
            }
            catch (IOException e)
            {
                // stop() closes the socket, which ends a normal run here
                if ( m_bRun )
                {
                    s_log.error( e, "failed to accept socket " );
                }
                return;
            }
            s_log.debug( "Got connection! Starting a new thread" );
            // Copied into a final local so the anonymous Runnable can capture it. Every connection
            // thread gets the same name, built from the port.
            final Socket client = socket;
            new Thread( new Runnable()
            {
                public void run()
                {
                    readEvents( client );
                }
            }, "TraceGUI-" + iPort ).start( );
        }
            
    }

    private void readEvents( Socket socket )
    {
        LoggerRepository hierarchy = LogManager.getLoggerRepository( );
        ObjectInputStream ois = null;
        try
        {
            // resolveClass is called for each class descriptor in the stream, so the allow-list
            // check also covers the objects nested inside an event.
            ois = new ObjectInputStream( new BufferedInputStream( socket.getInputStream( ) ) )
            {
                @Override
                protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
                {
                    if ( !EVENT_CLASSES.contains( desc.getName( ) ) )
                    {
                        throw new InvalidClassException( desc.getName( ), "Unexpected class in trace stream" );
                    }
                    return super.resolveClass( desc );
                }
            };
            while ( true )
            {
                // Reads until the peer closes, which raises EOFException and ends the loop
                // normally. Any other failure, such as a rejected class or an object that is not a
                // LoggingEvent, is logged as an error.
                LoggingEvent event = (LoggingEvent) ois.readObject( );
                org.apache.log4j.Logger remoteLogger = hierarchy.getLogger( event.getLoggerName( ) );
                // A remote event is passed on only if its level meets the local effective level of
                // the logger with the same name. This way the local log4j configuration filters
                // remote trace. Only these events reach the table, not this JVM's own.
                if ( event.getLevel( ).isGreaterOrEqual( remoteLogger.getEffectiveLevel( ) ) )
                {
                    m_trcAppender.doAppend( event );
                }
            }
        }
        catch (EOFException e)
        {
            s_log.debug( "Trace connection closed" );
        }
        catch (Exception e)
        {
            s_log.error( e, "failed to read trace from socket " );
        }
        finally
        {
            // Closes the stream, then the socket. ois is null when opening the stream failed, and
            // the socket is still closed in that case.
            try
            {
                if ( ois != null )
                {
                    ois.close( );
                }
                socket.close( );
            }
            catch (IOException e)
            {
                s_log.error( e, "failed to close socket " );
            }
        }
    }
}

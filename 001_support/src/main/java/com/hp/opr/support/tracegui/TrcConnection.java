package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects to a TraceServer and gets configuration
 */
public class TrcConnection
{
  private static Logger s_log = Logger.get(TrcConnection.class);
  private final Socket m_socket;
  private final DataInputStream m_in;
  private final String m_strHostname;
  private final DataOutputStream m_out;

  /**
   * Message type bytes of the trace server protocol. Each reply starts with the type byte of its
   * request, except OKRESPONSE, which acknowledges a message.
   */
  static public final byte GETAPPLIST = 0x17;
  static public final byte OKRESPONSE = 0x00;
  static public final byte VERSION = 0x01;
  static public final byte GETAPPSTATES = 0x15;
  static public final byte SETCFGAPP = 0x14;
  static public final byte GETAPPTREE = 0x18;

  /**
   * Opens the socket and does the version handshake. A server that does not answer OKRESPONSE
   * makes the constructor throw, so a built instance has always passed the handshake.
   */
  public TrcConnection(String strHostname, int iPort) throws IOException
  {
    // Create a socket to connect to the server
    m_strHostname = strHostname;
    m_socket = new Socket(m_strHostname, iPort);
    s_log.debug("Connecting to " + strHostname + " at port " + iPort);

    if (m_socket == null)
    {
      throw new IOException("Cannot create socket to host " + strHostname);
    }

    // Create the streams to write to and read from the server
    m_out = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));
    // Both streams are buffered, so every request must end with flush(). Otherwise the bytes stay
    // in the buffer and the following read blocks.
    m_in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));

    // Say hello
    writeFirstMessage();

    // check answer from Server
    getResponse();
  }

  /**
   * Reply layout: type byte, a short count, then that many UTF strings. A count of zero or less
   * gives an empty array. Names keep the server's order, and only the first of any duplicates is
   * kept.
   */
  public String[] getAppNames() throws IOException
  {
    // List of application names
    ArrayList<String> appNames = new ArrayList<String>();

    byte msgtype;
    String appName;
    short shAppCount;

    // Send application list request to server
    m_out.writeByte(GETAPPLIST);
    m_out.flush();

    // Process application list from server
    msgtype = m_in.readByte();
    if (msgtype == GETAPPLIST)
    {
      shAppCount = m_in.readShort();

      for (short i = 0; i < shAppCount; i++)
      {
        // Skip duplicate names
        appName = m_in.readUTF();
        s_log.debug("Got App: " + appName);
        // Skipped duplicates have still been read, which keeps the stream aligned for the next
        // message.
        if (!appNames.contains(appName))
        {
          appNames.add(appName);
        }
      }

      String[] names = new String[appNames.size()];
      appNames.toArray(names);

      return names;
    }
    else
    {
      throw new IOException("Cannot get Application list.");
    }
  }

  /**
   * Reads exactly one byte. Any nonzero value is reported as a version mismatch, including after
   * SETCFGAPP.
   */
  private void getResponse() throws IOException
  {
    byte msgType;
    // receive response from server
    msgType = m_in.readByte();

    if (msgType != OKRESPONSE)
    {
      throw new IOException("Incompatible version of Trace Server on " + m_strHostname);
    }
  }

  private void writeFirstMessage() throws IOException
  {
    // Send version message to server
    try
    {
      m_out.writeByte(VERSION);           // Message type
      // writeShort sends two bytes, high byte first.
      m_out.writeShort(770);              // Version number

      m_out.flush();
    }
    catch (IOException e)
    {
      throw new IOException("Error while sending message to TraceServer", e);
    }
  }

  /**
   * Closing the socket also closes both streams. A failure is only logged, so close() never
   * throws.
   */
  public void close()
  {
    try
    {
      m_socket.close();
    }
    catch (IOException e)
    {
      s_log.warn(e, "Cannot close socket");
    }
  }

  /**
   * Runs three exchanges in fixed order: SETCFGAPP selects the application, GETAPPTREE returns
   * components, categories and trace ids, and GETAPPSTATES returns sink and settings. Every field
   * is read even when unused, because skipping one would misalign all later reads.
   */
  public void getConfiguration(XPLConfig conf) throws IOException
  {
    byte msgType;
    // Mapping of trace ids to component and category names
    Map<Short, List<String>> idMap = new HashMap<Short, List<String>>();

    s_log.debug("Getting configuration for " + conf);

    // Select the application
    //
    // Write set config application message
    m_out.writeByte(SETCFGAPP);
    m_out.writeUTF(conf.getAppName());
    m_out.writeByte(0);
    m_out.flush();

    // check response from Server
    getResponse();

    // Get configured components and ids
    //
    // Write get configured components for application message
    m_out.writeByte(GETAPPTREE);
    m_out.flush();

    // check response from Server
    msgType = m_in.readByte();
    if (msgType != GETAPPTREE)
    {
      throw new IOException("Unexpected message from trace server.");
    }

    short components = m_in.readShort();

    // Read all TraceConfiguration statements
    String strComponentName;
    short shComponent;
    int i;

    s_log.debug("# of components: " + components);

    for (shComponent = 0; shComponent < components; shComponent++)
    {
      strComponentName = m_in.readUTF();
      short categories = m_in.readShort();

      s_log.debug("# of categories: " + categories);

      for (i = 0; i < categories; i++)
      {
        // Read category and its trace id
        short traceId;
        String strCategoryName = m_in.readUTF();
        traceId = m_in.readShort();
        // Negative ids are logged and dropped. Their strings have already been read, so the stream
        // stays aligned.
        if (traceId < 0)
        {
          s_log.warn("trace id " + traceId + " is not correct for " + conf.getAppName() + ", " + strComponentName + " - " + strCategoryName);
        }
        else
        {
          s_log.debug("adding trace id " + traceId + " for " + conf.getAppName() + ", " + strComponentName + " - " + strCategoryName);
          // Example: component "A", category "B", id 3 gives 3 -> [A, B]. A later entry with the
          // same id replaces the earlier one.
          idMap.put(traceId, Arrays.asList(strComponentName, strCategoryName));
        }
      }
    }

    // Write State request
    m_out.writeByte(GETAPPSTATES);
    m_out.flush();

    // Read response from server
    msgType = m_in.readByte();

    if (msgType != GETAPPSTATES)
    {
      throw new IOException("Unexpected message from trace server when expecting app states.");
    }

    // skip application id
    m_in.readByte();

    // get current filename sink
    String strName = m_in.readUTF();
    String strOptions = m_in.readUTF();

    s_log.debug("Got Name: " + strName);
    s_log.debug("Got options: " + strOptions);

    if (strName.length() > 0)
    {
      conf.setSinkFileName(strName);
    }
    if (strOptions.length() > 0)
    {
      // split the options parm into different options
      String[] options = strOptions.split(";");

      // Roll through all of the option groups
      for (String option : options)
      {
        // maxsize=size

        String[] values = option.split("=");
        // Only maxfiles and maxsize are handled
        if (values[0].equals("maxfiles"))
        {
          conf.setSinkMaxFiles(values[1]);
        }
        else if (values[0].equals("maxsize"))
        {
          conf.setSinkFileSize(values[1]);
        }
      }
    }

    // Get current individual settings
    short settingsCount;

    settingsCount = m_in.readShort();

    // Setting ids start at 0
    int[] settings = new int[settingsCount];
    s_log.debug("# of settings: " + settingsCount);


    for (i = 0; i < settingsCount; i++)
    {
      // Each setting is encoded as one short
      s_log.debug("Getting settings for " + i);
      settings[i] = m_in.readShort();
    }


    for (Map.Entry<Short, List<String>> entry : idMap.entrySet())
    {
      short key = entry.getKey();
      List<String> value = entry.getValue();

      // Ids with no received setting are skipped. With 5 settings, id 7 is ignored. HashMap order
      // is unspecified, so updates are not applied in id order.
      if (key >= 0 && key < settings.length)
      {
        s_log.debug("updating setting for trace id " + key + ", " + value.get(0) + " - " + value.get(1) + " to " + settings[key]);
        conf.updateSetting(value.get(0), value.get(1), key, settings[key]);
      }
    }
  }
  // END Class
}

// Stand-in for the platform's trace daemon (the trace server on localhost:5053): serves the
// applications of the template files conf/xpl/trc/<app>.tmpl of the platform home (component and
// category lines in turn; their pairs, grouped by component, are the trace ids 0, 1, ...) and the
// configuration it is sent, kept in conf/xpl/trc/ovtrcd.tcf, which the stand-in ovtrccfg writes
// (-cf adds the file given, -off empties it; a later APP block replaces an earlier one).
package com.hp.opr.standin;

import com.hp.opr.platform.api.PlatformEnvironment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TraceDaemon {
    public static final int PORT = 5053;
    public static final String READY = "Trace daemon stand-in ready";
    public static final String FOLDER = "conf/xpl/trc";
    public static final String CONFIG = "ovtrcd.tcf";

    private static final byte OK = 0x00;
    private static final byte VERSION = 0x01;
    private static final byte SETCFGAPP = 0x14;
    private static final byte GETAPPSTATES = 0x15;
    private static final byte GETAPPLIST = 0x17;
    private static final byte GETAPPTREE = 0x18;
    private static final short PROTOCOL = 770;
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    private static final String[] FLAGS = {"info", "warn", "error", "developer", "verbose"};

    /** What the configuration says of one application: its sink and a setting per component and category. */
    private static final class AppConfig {
        String m_sink = "";
        String m_options = "";
        final Map<String, Integer> m_settings = new HashMap<>();
    }

    private final File m_folder;

    private TraceDaemon(File folder) {
        m_folder = folder;
    }

    /** Serves until the JVM ends. */
    public static void main(String[] args) throws IOException {
        TraceDaemon daemon = new TraceDaemon(new File(PlatformEnvironment.getPlatformHome(), FOLDER));
        try (ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress())) {
            System.out.println(READY + " on localhost:" + PORT + ", applications and configuration in " + daemon.m_folder);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> daemon.serve(socket), "trace-client").start();
            }
        }
    }

    /** Answers one client's messages until it closes; an unknown message or version ends the connection. */
    private void serve(Socket socket) {
        try (Socket client = socket;
             DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()))) {
            String app = null;
            while (true) {
                byte type = in.readByte();
                if (type == VERSION) {
                    boolean known = in.readShort() == PROTOCOL;
                    out.writeByte(known ? OK : VERSION);
                    out.flush();
                    if (!known) {
                        return;
                    }
                } else if (type == GETAPPLIST) {
                    List<String> apps = applications();
                    out.writeByte(GETAPPLIST);
                    out.writeShort(apps.size());
                    for (String name : apps) {
                        out.writeUTF(name);
                    }
                } else if (type == SETCFGAPP) {
                    String name = in.readUTF();
                    in.readByte();
                    app = applications().contains(name) ? name : null;
                    out.writeByte(app != null ? OK : SETCFGAPP);
                } else if (type == GETAPPTREE) {
                    Map<String, List<String>> tree = tree(app);
                    out.writeByte(GETAPPTREE);
                    out.writeShort(tree.size());
                    int id = 0;
                    for (Map.Entry<String, List<String>> component : tree.entrySet()) {
                        out.writeUTF(component.getKey());
                        out.writeShort(component.getValue().size());
                        for (String category : component.getValue()) {
                            out.writeUTF(category);
                            out.writeShort(id++);
                        }
                    }
                } else if (type == GETAPPSTATES) {
                    AppConfig config = configuration().getOrDefault(app, new AppConfig());
                    List<Integer> settings = new ArrayList<>();
                    for (Map.Entry<String, List<String>> component : tree(app).entrySet()) {
                        for (String category : component.getValue()) {
                            settings.add(config.m_settings.getOrDefault(component.getKey() + "\n" + category, 0));
                        }
                    }
                    out.writeByte(GETAPPSTATES);
                    out.writeByte(Math.max(applications().indexOf(app), 0));
                    out.writeUTF(config.m_sink);
                    out.writeUTF(config.m_options);
                    out.writeShort(settings.size());
                    for (int setting : settings) {
                        out.writeShort(setting);
                    }
                } else {
                    return;
                }
                out.flush();
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            System.err.println("Trace daemon client: " + e);
        }
    }

    /** The names of the template files, sorted. */
    private List<String> applications() {
        List<String> apps = new ArrayList<>();
        String[] names = m_folder.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".tmpl")) {
                apps.add(name.substring(0, name.length() - ".tmpl".length()));
            }
        }
        Collections.sort(apps);
        return apps;
    }

    /** The application's categories per component, in the order of its template; none without one. */
    private Map<String, List<String>> tree(String app) throws IOException {
        Map<String, List<String>> tree = new LinkedHashMap<>();
        if (app != null) {
            List<String> lines = Files.readAllLines(new File(m_folder, app + ".tmpl").toPath(), StandardCharsets.UTF_8);
            for (int i = 0; i + 1 < lines.size(); i += 2) {
                List<String> categories = tree.computeIfAbsent(lines.get(i).trim(), c -> new ArrayList<>());
                if (!categories.contains(lines.get(i + 1).trim())) {
                    categories.add(lines.get(i + 1).trim());
                }
            }
        }
        return tree;
    }

    /** The kept configuration by application: APP, SINK and TRACE lines as ovtrccfg writes them. */
    private Map<String, AppConfig> configuration() throws IOException {
        Map<String, AppConfig> configs = new HashMap<>();
        File file = new File(m_folder, CONFIG);
        AppConfig config = new AppConfig();
        for (String line : file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
            List<String> quoted = new ArrayList<>();
            Matcher m = QUOTED.matcher(line);
            while (m.find()) {
                quoted.add(m.group(1));
            }
            if (line.startsWith("APP:") && quoted.size() == 1) {
                config = new AppConfig();
                configs.put(quoted.get(0), config);
            } else if (line.startsWith("SINK:") && quoted.size() == 2) {
                config.m_sink = quoted.get(0);
                config.m_options = quoted.get(1);
            } else if (line.startsWith("TRACE:") && quoted.size() == 2) {
                config.m_settings.put(quoted.get(0) + "\n" + quoted.get(1), setting(line.substring(line.lastIndexOf('"') + 1)));
            }
        }
        return configs;
    }

    /** The bits of the words Info 1, Warn 2, Error 4, Developer 8, Verbose 0x10, Location 0x100, Stack 0x200. */
    private static int setting(String words) {
        int setting = 0;
        for (String word : words.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            for (int i = 0; i < FLAGS.length; i++) {
                setting |= word.equals(FLAGS[i]) ? 1 << i : 0;
            }
            setting |= word.equals("location") ? 0x100 : word.equals("stack") ? 0x200 : 0;
        }
        return setting;
    }
}

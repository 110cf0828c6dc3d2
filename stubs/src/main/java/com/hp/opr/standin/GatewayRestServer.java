// Stand-in for the platform's gateway REST web service: one listener on localhost per gateway
// host whose direct.centers.server.url setting (context platform) names a localhost port, under
// that URL's path and the web application's context path. Basic authentication against the users
// of gateways/rest.properties; GET .../rest sets the secureModifyToken cookie, and every POST must
// send it back in the X-Secure-Modify-Token header. Events are created, read and kept in memory
// (shared by all gateways, like the platform's database); the installed custom action CERTS writes
// the custom attribute "CERTS <host>" with the gateway's certificate dump, made from
// gateways/<host>/ of the platform home.
package com.hp.opr.standin;

import com.hp.opr.platform.api.PlatformEnvironment;
import com.hp.opr.platform.api.PlatformWebConfig;
import com.mercury.infra.setting.SettingServiceAPI;
import com.mercury.infra.setting.SettingsFactory;
import com.mercury.topaz.tmc.bizobjects.host.HostTBO;
import com.mercury.topaz.tmc.bizprocess.hosts.HostsFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class GatewayRestServer {
    private static final int GATEWAY_ROLE = 0x2000000;
    private static final String EVENT_NAMESPACE = "http://www.hp.com/2009/software/opr/data_model";
    private static final String TOKEN_COOKIE = "secureModifyToken";
    private static final String TOKEN_HEADER = "X-Secure-Modify-Token";

    /** One event: its fields in the order posted, and its custom attributes by name. */
    private static final class Event {
        final Map<String, String> m_fields = new LinkedHashMap<>();
        final Map<String, String> m_customAttributes = new LinkedHashMap<>();
    }

    private final File m_home;
    private final Properties m_config;
    private final Map<String, Event> m_events = new ConcurrentHashMap<>();
    private final Set<String> m_tokens = ConcurrentHashMap.newKeySet();

    private GatewayRestServer(File home) throws IOException {
        m_home = home;
        m_config = load(new File(home, "gateways/rest.properties"));
    }

    /**
     * Starts one listener per gateway host whose direct URL is on localhost; prints one line per
     * gateway, then "ready". Runs until killed.
     */
    public static void main(String[] args) throws Exception {
        GatewayRestServer server = new GatewayRestServer(PlatformEnvironment.getPlatformHome());
        SettingServiceAPI settings = SettingsFactory.create();
        String context = new PlatformWebConfig().getOprWebContext();
        int served = 0;
        for (HostTBO host : HostsFactory.create().getHosts(GATEWAY_ROLE)) {
            String value = settings.getVariablePerServer("platform", "direct.centers.server.url", host.getID());
            if (value == null || value.isEmpty()) {
                System.out.println(host.getName() + ": no direct.centers.server.url, not served");
                continue;
            }
            URL url = new URL(value + context);
            if (!isLocal(url.getHost()) || url.getPort() < 0) {
                System.out.println(host.getName() + ": " + url + " is not a localhost port, not served");
                continue;
            }
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
            String gateway = host.getName();
            String restPath = url.getPath() + "/rest";
            http.createContext(restPath, exchange -> server.handle(gateway, restPath, exchange));
            http.start();
            served++;
            System.out.println(gateway + ": " + url + "/rest");
        }
        if (served == 0) {
            System.err.println("No gateway has a direct.centers.server.url setting on localhost");
            System.exit(1);
        }
        System.out.println("ready");
    }

    private static boolean isLocal(String host) {
        try {
            return InetAddress.getByName(host).isLoopbackAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    private void handle(String gateway, String restPath, HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(restPath.length());
            String method = exchange.getRequestMethod();
            if (!authenticated(exchange)) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + gateway + "\"");
                reply(exchange, 401, "Unauthorized");
            } else if (path.isEmpty() || path.equals("/")) {
                String token = UUID.randomUUID().toString();
                m_tokens.add(token);
                exchange.getResponseHeaders().add("Set-Cookie", TOKEN_COOKIE + "=" + token + "; Path=" + restPath);
                reply(exchange, 200, "REST web service of " + gateway);
            } else if (method.equals("POST") && !tokenSent(exchange)) {
                reply(exchange, 403, "Missing or wrong secure modify token");
            } else if (path.equals("/9.10/event_list") && method.equals("POST")) {
                createEvent(exchange);
            } else if (path.startsWith("/9.10/event_list/") && method.equals("GET")) {
                Event event = m_events.get(path.substring("/9.10/event_list/".length()));
                reply(exchange, event == null ? 404 : 200, event == null ? "No such event" : toXml(event));
            } else if (path.equals("/eventoperation") && method.equals("POST")) {
                runOperation(gateway, exchange);
            } else {
                reply(exchange, 404, "Not found: " + method + " " + path);
            }
        } catch (Exception e) {
            reply(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    private boolean authenticated(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring("Basic ".length()).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon > 0 && pair.substring(colon + 1).equals(m_config.getProperty("user." + pair.substring(0, colon)));
    }

    /** The header must carry a token this server issued, the same one the cookie carries. */
    private boolean tokenSent(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        List<String> cookies = exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>());
        return token != null && m_tokens.contains(token)
                && String.join(";", cookies).replace(" ", "").contains(TOKEN_COOKIE + "=" + token);
    }

    private void createEvent(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        if (!root.getTagName().equals("event")) {
            reply(exchange, 400, "Not an event");
            return;
        }
        Event event = new Event();
        event.m_fields.put("id", UUID.randomUUID().toString());
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                event.m_fields.put(child.getNodeName(), child.getTextContent().trim());
            }
        }
        if (m_events.putIfAbsent(event.m_fields.get("id"), event) != null) {
            reply(exchange, 409, "Event " + event.m_fields.get("id") + " exists");
            return;
        }
        reply(exchange, 201, toXml(event));
    }

    private void runOperation(String gateway, HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        Event event = m_events.get(String.valueOf(query.get("eventId")));
        String action = m_config.getProperty("action." + query.get("id"));
        if (!"actionLaunch".equals(query.get("operationType")) || !"customAction".equals(query.get("actionType"))) {
            reply(exchange, 400, "Unknown operation");
        } else if (event == null || !"CERTS".equals(action)) {
            reply(exchange, 404, event == null ? "No such event" : "No such custom action");
        } else {
            event.m_customAttributes.put("CERTS " + gateway, dump(new File(m_home, "gateways/" + gateway)));
            reply(exchange, 200, "Action launched");
        }
    }

    /**
     * The gateway's certificates in the checker's dump format: per resource group with a core id
     * ("default" for coreid, <group> for rg.<group>) the line "RG <group> <core id>", then per
     * <alias>_cert.pem of its sec/ks folder "<alias> y|n" (y when <alias>_key.dat is there), the
     * PEM text and an empty line.
     */
    private static String dump(File folder) throws IOException {
        Properties ids = load(new File(folder, "coreid.properties"));
        StringBuilder out = new StringBuilder();
        appendGroup(out, "default", ids.getProperty("coreid"), new File(folder, "sec/ks"));
        for (String key : new TreeSet<>(ids.stringPropertyNames())) {
            if (key.startsWith("rg.")) {
                String group = key.substring("rg.".length());
                appendGroup(out, group, ids.getProperty(key), new File(folder, "rg/" + group + "/sec/ks"));
            }
        }
        return out.toString();
    }

    private static void appendGroup(StringBuilder out, String group, String coreId, File keyStore) throws IOException {
        if (coreId == null) {
            return;
        }
        out.append("RG ").append(group).append(' ').append(coreId.trim()).append('\n');
        String[] names = keyStore.isDirectory() ? keyStore.list() : new String[0];
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith("_cert.pem")) {
                String alias = name.substring(0, name.length() - "_cert.pem".length());
                boolean key = new File(keyStore, alias + "_key.dat").isFile();
                String pem = new String(Files.readAllBytes(new File(keyStore, name).toPath()), StandardCharsets.UTF_8);
                out.append(alias).append(key ? " y\n" : " n\n").append(pem.endsWith("\n") ? pem : pem + "\n").append('\n');
            }
        }
    }

    /** The event as compact XML (no white space between elements). */
    private static String toXml(Event event) {
        StringBuilder xml = new StringBuilder("<event xmlns=\"" + EVENT_NAMESPACE + "\">");
        for (Map.Entry<String, String> field : event.m_fields.entrySet()) {
            xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
                .append("</").append(field.getKey()).append('>');
        }
        if (!event.m_customAttributes.isEmpty()) {
            xml.append("<custom_attribute_list>");
            for (Map.Entry<String, String> attribute : event.m_customAttributes.entrySet()) {
                xml.append("<custom_attribute><name>").append(escape(attribute.getKey())).append("</name><value>")
                    .append(escape(attribute.getValue())).append("</value></custom_attribute>");
            }
            xml.append("</custom_attribute_list>");
        }
        return xml.append("</event>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "application/xml" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }
}

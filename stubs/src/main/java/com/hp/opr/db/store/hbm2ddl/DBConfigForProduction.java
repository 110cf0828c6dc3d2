// Stand-in for the platform's database configuration: builds the Hibernate configuration of the
// event database from the platform settings (db.url, db.user, db.password, db.driver, db.dialect,
// db.hbm2ddl of the given configuration) and the mapping files that the given classpath*: patterns
// find; with db.hbm2ddl=update (the default) Hibernate creates the missing tables.
package com.hp.opr.db.store.hbm2ddl;

import com.hp.opr.api.config.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class DBConfigForProduction {
    private static final String CLASSPATH_ALL = "classpath*:";

    private final Configuration m_configuration;
    private List<String> m_additionalMappings = Collections.emptyList();
    private org.hibernate.cfg.Configuration m_hibernateConfiguration;
    private boolean m_initialised;

    public DBConfigForProduction(Configuration configuration) {
        m_configuration = configuration;
    }

    public void setAdditionalMappings(List<String> additionalMappings) {
        m_additionalMappings = additionalMappings;
    }

    /** Adds the mapping files that the additional mapping patterns find (once). */
    public synchronized void init() {
        if (m_initialised) {
            return;
        }
        org.hibernate.cfg.Configuration cfg = getConfiguration();
        for (String pattern : m_additionalMappings) {
            for (URL mapping : findResources(pattern)) {
                cfg.addURL(mapping);
            }
        }
        m_initialised = true;
    }

    public org.hibernate.cfg.Configuration getConfiguration() {
        if (m_hibernateConfiguration == null) {
            String url = m_configuration.getString("db.url", null);
            if (url == null) {
                throw new IllegalStateException("The event database is not set: db.url is missing in " + m_configuration);
            }
            org.hibernate.cfg.Configuration cfg = new org.hibernate.cfg.Configuration();
            cfg.setProperty("hibernate.connection.url", url);
            cfg.setProperty("hibernate.connection.driver_class", m_configuration.getString("db.driver", "org.postgresql.Driver"));
            cfg.setProperty("hibernate.connection.username", m_configuration.getString("db.user", ""));
            cfg.setProperty("hibernate.connection.password", m_configuration.getString("db.password", ""));
            cfg.setProperty("hibernate.dialect", m_configuration.getString("db.dialect", "org.hibernate.dialect.PostgreSQLDialect"));
            cfg.setProperty("hibernate.hbm2ddl.auto", m_configuration.getString("db.hbm2ddl", "update"));
            cfg.setProperty("hibernate.connection.pool_size", "2");
            m_hibernateConfiguration = cfg;
        }
        return m_hibernateConfiguration;
    }

    /**
     * The resources that a pattern such as classpath*:com/hp/x/**&#47;*.hbm.xml finds in every
     * folder and jar of the class path ("**" any folders, "*" and "?" within one name).
     */
    static List<URL> findResources(String pattern) {
        String path = pattern.startsWith(CLASSPATH_ALL) ? pattern.substring(CLASSPATH_ALL.length()) : pattern;
        int wildcard = path.indexOf('*') < 0 ? path.length() : path.indexOf('*');
        int question = path.indexOf('?');
        if (question >= 0 && question < wildcard) {
            wildcard = question;
        }
        String root = path.substring(0, path.lastIndexOf('/', wildcard) + 1);
        Pattern matcher = Pattern.compile(root.isEmpty() ? toRegex(path) : Pattern.quote(root) + toRegex(path.substring(root.length())));

        TreeMap<String, URL> found = new TreeMap<String, URL>();
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path dir = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            String name = root + dir.relativize(file).toString().replace(File.separatorChar, '/');
                            if (Files.isRegularFile(file) && matcher.matcher(name).matches()) {
                                found.put(url + name, file.toUri().toURL());
                            }
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        String base = url.toString().substring(0, url.toString().indexOf("!/") + 2);
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (!entry.isDirectory() && matcher.matcher(entry.getName()).matches()) {
                                found.put(base + entry.getName(), new URL(base + entry.getName()));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot search the class path for " + pattern, e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot search the class path for " + pattern, e);
        }
        return new ArrayList<URL>(found.values());
    }

    private static String toRegex(String antPattern) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < antPattern.length(); i++) {
            char c = antPattern.charAt(i);
            if (antPattern.startsWith("**/", i)) {
                regex.append("(?:.*/)?");
                i += 2;
            } else if (antPattern.startsWith("**", i)) {
                regex.append(".*");
                i += 1;
            } else if (c == '*') {
                regex.append("[^/]*");
            } else if (c == '?') {
                regex.append("[^/]");
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return regex.toString();
    }
}

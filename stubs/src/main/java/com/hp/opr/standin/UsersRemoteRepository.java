// Stand-in for the platform's users remote repository MBean: the LDAP configuration of the platform
// home's conf/ldap.properties, read on each call; LDAP counts as connected when it is enabled with
// a URL for each domain, and no LDAP server is contacted.
package com.hp.opr.standin;

import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import com.hp.opr.platform.api.PlatformEnvironment;

public class UsersRemoteRepository implements UsersRemoteRepositoryMBean {
    static final String FILE = "conf/ldap.properties";

    /** enabled=true|false; domains=the LDAP domains; domain.&lt;domain&gt;.&lt;setting&gt;=&lt;value&gt;. */
    private static List<String> domains(Properties props) {
        return Boolean.parseBoolean(props.getProperty("enabled", "false").trim())
                ? HomeConfig.list(props.getProperty("domains"), ",") : Collections.<String>emptyList();
    }

    @Override
    public Boolean getIsLDAPConnected() {
        Properties props = PlatformEnvironment.readProperties(FILE);
        List<String> domains = domains(props);
        for (String domain : domains) {
            if (props.getProperty("domain." + domain + ".url", "").trim().isEmpty()) {
                return false;
            }
        }
        return !domains.isEmpty();
    }

    /** A heading, then one table per domain with a header row and a name/value row per setting. */
    @Override
    public String invokeGetRemoteRepositorySettings() {
        Properties props = PlatformEnvironment.readProperties(FILE);
        List<String> domains = domains(props);
        StringBuilder sb = new StringBuilder("<h2>Remote repository: ").append(domains.isEmpty() ? "LDAP not enabled" : "LDAP").append("</h2>\n");
        for (String domain : domains) {
            sb.append("<table id=\"").append(escape(domain)).append("\"><tr><th>Name</th><th>Value</th></tr>\n");
            String prefix = "domain." + domain + ".";
            for (String key : new TreeSet<>(props.stringPropertyNames())) {
                if (key.startsWith(prefix)) {
                    sb.append("<tr><td>").append(escape(key.substring(prefix.length()))).append("</td><td>")
                            .append(escape(props.getProperty(key))).append("</td></tr>\n");
                }
            }
            sb.append("</table>\n");
        }
        return sb.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

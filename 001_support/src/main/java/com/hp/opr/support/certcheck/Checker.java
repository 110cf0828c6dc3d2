/*
 * Command-line tool that reads options, gets the user name and password, builds a list of gateway
 * server URLs and hands it with the credentials to CertCheck. The call order is main, then exec,
 * then checkArgs, then retrieveGatewayServerUrls. checkArgs fills the user, password and verbose
 * fields, which exec and the final listing read. Only a ParseException makes exec return 1. Help,
 * version and a missing user all end with exit code 0 and no check.
 */
package com.hp.opr.support.certcheck;

import com.hp.opr.cliutils.api.StandardCliOptions;
import com.hp.opr.platform.api.PlatformWebConfig;
import com.hp.opr.support.l10n.CertificateCheckerBundle;
import com.hp.opr.support.util.Version;
import com.hp.opr.util.api.logger.Logger;
import com.mercury.infra.setting.SettingServiceAPI;
import com.mercury.infra.setting.SettingsFactory;
import com.mercury.topaz.tmc.bizobjects.host.HostTBO;
import com.mercury.topaz.tmc.bizprocess.hosts.HostsFactory;
import com.mercury.topaz.tmc.bizprocess.hosts.HostsTBP;

import java.io.Console;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 *
 * Main class for running cert check via console. With parameters -h or --help, prints the
 * help menu.
 */
public final class Checker {
    private static final Logger s_log = Logger.get(Checker.class);
    private final StandardCliOptions m_standardCliOptions;
    private final PlatformWebConfig m_platformWebConfig;
    /**
     * Reset and filled by retrieveGatewayServerUrls. It holds one URL for each gateway host that
     * is not also a data processing host.
     */
    private List<String> m_servers;
    private String m_user;
    private String m_password;
    private boolean m_verbose = false;

    private Checker() {
        m_standardCliOptions = new StandardCliOptions();
        m_platformWebConfig = new PlatformWebConfig();
    }

    /** @param args the command line arguments */
    public static void main(String... args) {
        // Stops with exit code 1 before any argument is parsed if the standard options cannot be
        // set up.
        if (!StandardCliOptions.init(false)) {
            System.exit(1);
        }

        final Checker checker = new Checker();
        int result = checker.exec(args);
        System.exit(result);
    }

    private int exec(String... args) {
        int result = 0;
        try {
            // A false result means help or version was printed, or the user or password is
            // missing, so no hosts are looked up.
            final boolean runCertCheck = checkArgs(args);
            if (runCertCheck) {
                // The boolean result is ignored. After a lookup error the list keeps the URLs
                // added before it, and CertCheck still runs on them.
                retrieveGatewayServerUrls();
                CertCheck certificateChecker = new CertCheck();
                certificateChecker.setUsername(m_user);
                certificateChecker.setPassword(m_password);
                certificateChecker.setVerbose(m_verbose);
                certificateChecker.run(m_servers);
            }
        } catch (final ParseException e) {
            s_log.error("ParseException " + e.getLocalizedMessage());
            m_standardCliOptions.printHelp("opr-certcheck", options());
            result = 1;
        }
        return result;
    }

    private boolean checkArgs(String... args) throws ParseException {
        boolean runCertCheck = true;
        final Options options = options();
        final CommandLine commandLine = StandardCliOptions.parse(options, args);

        // Help is tested before version and credentials, so it wins when several options are given
        // together.
        if (commandLine.hasOption("help") || commandLine.hasOption("h")) {
            m_standardCliOptions.printHelp("opr-certcheck", options());
            return false;
        }

        if (commandLine.hasOption("version")) {
            s_log.info(CertificateCheckerBundle.VERSION.getMessage(Version.getProperty(Version.COMPONENT_VERSION)));
            return false;
        }

        // A missing user does not return at once, so the password may still be prompted for even
        // though no check will follow.
        if (commandLine.hasOption('u')) {
            m_user = commandLine.getOptionValue('u');
        } else {
            s_log.error("no user specified");
            m_standardCliOptions.printHelp("opr-certcheck", options);
            runCertCheck = false;
        }

        if (commandLine.hasOption('p')) {
            m_password = commandLine.getOptionValue('p');
        } else {
            // Prompts on the console only when no password option was given.
            boolean success = retrievePassword();
            if (!success) {
                runCertCheck = false;
            }
        }

        if (commandLine.hasOption('v')) {
            m_verbose = true;
        }
        return runCertCheck;
    }

    private boolean retrieveGatewayServerUrls() {
        m_servers = new ArrayList<>();
        final SettingServiceAPI settings = SettingsFactory.create();
        try {

            String oprWebAppPath = m_platformWebConfig.getOprWebContext();
            URL url = new URL(m_platformWebConfig.getOprWebBaseUrl());
            String hostname = url.getHost();
            int pos = hostname.indexOf('.');
            String domain; // Empty if the host name has no domain part, for example localhost.
            if (pos >= 0) {
                // The domain keeps its leading dot, so "web.example.com" gives ".example.com",
                // which can be appended directly to a short host name.
                domain = hostname.substring(pos);
            } else {
                domain = "";
            }

            // get list of all gateway hosts
            final HostsTBP hostsAccess = HostsFactory.create();
            HostTBO[] hosts = hostsAccess.getHosts(33554432);

            // get list of all data processing hosts
            HostTBO[] dpsHosts = hostsAccess.getHosts(67108864);

            for (HostTBO host : hosts) {
                // Filter out hosts that are also DPS
                boolean isDps = false;
                // Compares by name only. A gateway whose name matches any data processing host is
                // left out.
                for (final HostTBO dps : dpsHosts) {
                    if (dps.getName().equals(host.getName())) {
                        isDps = true;
                    }
                }
                if (!isDps) {

                    // A per-server URL setting overrides the derived URL, and the web context path
                    // is appended to it.
                    final String value = settings.getVariablePerServer("platform", "direct.centers.server.url", host.getID());
                    if (null != value && !value.isEmpty()) {
                        m_servers.add(value + oprWebAppPath);
                    } else {
                        String fqdn = host.getName();
                        // Only names without a dot get the base domain. Protocol, port and path
                        // always come from the base URL; a base URL without a port gives none.
                        if (fqdn.indexOf('.') < 0) {
                            fqdn = fqdn + domain;
                        }
                        String gwUrl = url.getProtocol() + "://" + fqdn + (url.getPort() < 0 ? "" : ":" + url.getPort()) + url.getPath();
                        m_servers.add(gwUrl);
                    }
                }
            }
        } catch (Exception e) {
            s_log.error(CertificateCheckerBundle.IO_EXCEPTION.getString());
            return false;
        }  finally {
            // Runs even after an exception, so in verbose mode it lists whatever hosts were
            // collected up to that point.
            if (m_verbose && !m_servers.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (String gwUrl : m_servers) {
                    try {
                        // The host part is parsed back out of each URL. Entries that do not parse
                        // are silently left out of the printed list.
                        URL url = new URL(gwUrl);
                        sb.append(url.getHost()).append(", ");
                    } catch (MalformedURLException e) {
                        //ok, just not report this one
                    }
                }
                // Removes the ", " left after the last host name.
                sb.setLength(sb.length() - 2);
                System.out.println("Gateway Servers: " + sb.toString());
            }

        }

        return true;
    }

    private boolean retrievePassword() {
        boolean success = false;
        // System.console() is null when no interactive console is attached, for example when input
        // is redirected. The password then counts as missing.
        final Console console = System.console();
        if (null != console) {
            // readPassword returns null at end of input, which also counts as failure.
            char[] password = console.readPassword("%s", CertificateCheckerBundle.PASSWORD_PROMPT.getString());
            if (null != password) {
                m_password = String.valueOf(password);
                success = true;
            }
        }
        return success;
    }

    /**
     * Builds the options on each call. exec and checkArgs call it again to print help.
     */
    private Options options() {
        Options options = m_standardCliOptions.getOptions();
        OptionGroup actionOptions = m_standardCliOptions.getActionOptions();

        // Username and password each take one argument. Both are read in checkArgs by their short
        // names "u" and "p".
        options.addOption(Option.builder("u").desc(CertificateCheckerBundle.OPTION_USER_DESCRIPTION.getString())
                                               .longOpt("username").hasArg().build());
        options.addOption(Option.builder("p").desc(CertificateCheckerBundle.OPTION_PASSWORD_DESCRIPTION.getString())
                                               .longOpt("password").hasArg().build());
        // The action group is made optional, so parsing does not require any of its options.
        actionOptions.setRequired(false);
        options.addOptionGroup(actionOptions);

        return options;
    }
}

/*
 * Checks the communication certificates of this machine and of remote gateways. run gathers the
 * local certificate text through getDpsInfo, parses it with getCerts into named resource groups,
 * and validates them with checkDps. It then creates an event on the first gateway, asks every
 * gateway to run an action on that event, polls the event for per-host certificate text, and
 * passes each host's parsed groups to checkGw. checkGw relies on checkCertificates for date and
 * issuer checks and on checkTrustedCerts to compare a host's trusts with the local server group's
 * trusts. Credentials must be set before run, and every date check uses the single instant
 * captured at construction.
 */
package com.hp.opr.support.certcheck;

import com.hp.opr.support.l10n.CertificateCheckerBundle;
import com.hp.opr.util.api.logger.Logger;
import com.hp.ov.xpl.runtime.Dir;
import com.hp.ov.xpl.runtime.DirKey;
import com.hp.ov.xpl.runtime.OSType;
import com.hp.ov.xpl.runtime.Platform;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * Contains the functionality for checking communication certificates
 *
 */
public class CertCheck
{
    /**
     * Upper bound on the one-second polls createEvent makes while waiting for a submitted event to
     * become readable.
     */
    private static final int MAX_WAITS = 10;
    /**
     * Reference instant for every validity check in this instance, so all certificates are judged
     * against the same moment; an instance kept alive for long keeps using its creation time.
     */
    private final Date m_now;
    /**
     * When set, per-certificate log lines include the id and every check result instead of only
     * the date verdict and common name.
     */
    private boolean m_verbose;
    /**
     * Credentials handed to each RestWsAdapter's init in run; set them before calling run.
     */
    private String m_username;
    private String m_password;
    
    private static Logger s_log = Logger.get(CertCheck.class);

    public CertCheck() {
        m_now = new Date();
    }
    
    public void setUsername(String username) {
        m_username = username;
    }
    
    public void setPassword(String password) {
        m_password = password;
    }
    
    public void setVerbose(boolean verbose) {
        m_verbose = verbose;
    }

    /**
     * Pauses the current thread; an interrupt ends the pause early and is swallowed, so callers
     * simply continue.
     */
    private void sleepawhile(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Returns the hostname of this machine
     * @return The hostname of the machine
     */
    private String getMyHostname()
    {
        String hostname;
        try
        {
            // Falls back to localhost when the local name cannot be resolved, so the DPS check
            // always has a name to report.
            hostname = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            hostname = "localhost";
        }
        return hostname;
    }

    /**
     * Runs a check of the certificates
     * @param gwServers The list of servers to check
     */
    public void run(List<String> gwServers) {
        // The local certificates are parsed and checked first. Their server group trusts become
        // the reference that every gateway's trusts are compared against, or null when there is no
        // server group, which turns that comparison off.
        String dpsname = getMyHostname();
        String dps = getDpsInfo();
        Map<String, CertificateGroup> dpsGroups = getCerts(dps);
        s_log.info(CertificateCheckerBundle.INFO_CHECK_DPS.getMessage(dpsname));
        checkDps(dpsname, dpsGroups);
        CertificateGroup dpsServerRg = dpsGroups != null ? dpsGroups.get("server") : null;
        List<CertificateEntry> dpsTrusts = dpsServerRg != null ? dpsServerRg.getTrusts() : null;

        // With no gateways only the local check runs. Otherwise one random event id is shared by
        // all gateways so their answers collect on the same event, which is read back through the
        // first gateway.
        if (!gwServers.isEmpty()) {
            String eventId = UUID.randomUUID().toString();
            RestWsAdapter gw1 = new RestWsAdapter(gwServers.get(0));
            gw1.init(m_username, m_password);
            // Any failure in creating the event or running an action returns at once, leaving
            // later gateways unchecked and nothing reported for them.
            boolean success = createEvent(gw1, eventId);
            if (!success) {
                return;
            }

            sleepawhile(1000);
            success = runAction(gw1, eventId);
            if (!success) {
                return;
            }
            // The remaining gateways run the same action on the same event id, each through its
            // own adapter and after a one-second pause.
            if (gwServers.size() > 1) {
                for (int i = 1; i < gwServers.size(); ++i)
                {
                    String gw = gwServers.get(i);
                    sleepawhile(1000);
                    RestWsAdapter adapter = new RestWsAdapter(gw);
                    adapter.init(m_username, m_password);
                    success = runAction(adapter, eventId);
                    if (!success) {
                        return;
                    }
                }
            }
            
            boolean waitingForResult = true;
            Map<String, String> hostCertMap = null;
            // Polls the event up to ten times, a second apart, until there is one result per
            // gateway. After the last try whatever results arrived are checked, so a gateway that
            // never answered is simply absent from the report.
            for(int i=0; waitingForResult && i<10; ++i) {
                hostCertMap = getResultList(gw1, eventId);
                if(hostCertMap.size() == gwServers.size()) {
                	waitingForResult = false;
                    continue;
                }
                sleepawhile(1000);
            }
            
            if(null != hostCertMap) {
                Set<Entry<String, String>> set = hostCertMap.entrySet();
                Iterator<Entry<String, String>> it = set.iterator();
                while(it.hasNext()) {
                    Entry<String, String> entry = it.next();
                    // Each value is the certificate text a gateway reported, in the same RG format
                    // that getCerts parses for the local machine.
                    Map<String, CertificateGroup> gwCerts = getCerts(entry.getValue());
                    checkGw(entry.getKey(),gwCerts, dpsTrusts);
                }
            } else {
                s_log.error(CertificateCheckerBundle.ERROR_ACCESS_EVENT.getString());
            }
        }
    }
    
    /**
     * Reads the event back and collects, for every custom_attribute whose first child's text
     * starts with "CERTS ", the host name after that prefix mapped to the text of the last child.
     * For example a name of "CERTS gw1" stores its value under "gw1". A missing event yields an
     * empty map, and a parse failure yields whatever had been collected, so the caller sees fewer
     * results rather than an exception.
     */
    private Map<String, String> getResultList(RestWsAdapter gw, String eventId) {
        Map<String, String> results = new HashMap<String, String>();

        String xmlResult = gw.getEvent(eventId);
        if (null != xmlResult) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            try {
                // reject DOCTYPE declarations so no external entities are resolved
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = dbf.newDocumentBuilder();

                Document document = builder.parse(new InputSource(new StringReader(xmlResult)));

                NodeList nodeList = document.getElementsByTagName("custom_attribute");
                if(nodeList != null) {
                    for(int i=0; i<nodeList.getLength(); i++) {
                        Node nameNode = nodeList.item(i).getFirstChild();
                    	
                    	if (nameNode.getTextContent().startsWith("CERTS ")) {
                    	    String hostname = nameNode.getTextContent().substring("CERTS ".length());
                    		String value = nodeList.item(i).getLastChild().getTextContent();
                    		// A later attribute for the same host replaces the earlier value in
                    		// the map.
                    		results.put(hostname, value);
                    	}
                    }
                }
            }
            catch (ParserConfigurationException | SAXException | IOException e)
            {
                // ignore
            }
        }
        
        return results;
    }

    /**
     * Create an internal event
     * @param adapter The adapter for sending messages to a gateway
     * @param eventId The id of the event to submit
     * @return True if successful, otherwise false
     */
    boolean createEvent(RestWsAdapter adapter, String eventId)
    {
        // Builds a minimal open event with the given id; the same id is what runAction and
        // getEvent later use to find it.
        StringBuilder builder = new StringBuilder(512);

        builder.append("<event xmlns=\"http://www.hp.com/2009/software/opr/data_model\">\n");
        builder.append("  <id>").append(eventId).append("</id>\n");
        builder.append("  <title>Certificate Check</title>\n");
        builder.append("  <severity>normal</severity>\n");
        builder.append("  <priority>low</priority>\n");
        builder.append("  <category>Internal</category>\n");
        builder.append("  <state>open</state>\n");
        builder.append("</event>\n");

        // A nonzero code from the submit is treated as failure. On success the event is polled
        // about once a second until getEvent returns it, and when MAX_WAITS sleeps pass without it
        // rc is forced to -1 so the method returns false.
        int rc = adapter.submitEvent(builder.toString());
        if (rc != 0) {
            s_log.error(CertificateCheckerBundle.ERROR_CREATE_EVENT.getMessage(adapter.getBsmServer()));
        }
        else {
            int i = 0;
            while (adapter.getEvent(eventId) == null && i < MAX_WAITS) {
                ++i;
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    // ignore
                }
            }
            if (i < MAX_WAITS) {
                s_log.info(CertificateCheckerBundle.INFO_EVENT_CREATED.getMessage(eventId));
            }
            else
            {
                s_log.error(CertificateCheckerBundle.ERROR_ACCESS_EVENT.getMessage(eventId));
                rc = -1;
            }
        }

        return rc == 0;
    }
    
    /**
     * Run action on gateway
     * @param adapter Adapter used for running the action
     * @param eventId The id of the event to deliver to the gateway
     * @return True if successful, otherwise false
     */
    private boolean runAction(RestWsAdapter adapter, String eventId)
    {
        // Any nonzero return code is logged with its value and makes the method return false.
        Integer rc = adapter.runAction(eventId);

        if (rc != 0) {
            s_log.error(CertificateCheckerBundle.ERROR_RUN_ACTION.getMessage(rc));
        }

        return rc == 0;
    }
    
    /**
     * Parses the information from a resource group
     * @param input The resource group input
     * @return A map(<Id, CertificateGroup>) containing groups of certificates
     */
    Map<String, CertificateGroup> getCerts(String input)
    {
        // Parses text of the form made by getDpsInfo: a line "RG <name> <coreId>" opens a group,
        // and each following line "<id> y" or "<id> n" is directly followed by one PEM
        // certificate. For example "RG server abc" then "node1 y" and its PEM block give group
        // "server" with entry node1 marked as having a key. Groups are keyed by name, so a
        // repeated name replaces the earlier group. Returns null when no X.509 factory exists or a
        // certificate line appears before any RG line.
        String line;
        CertificateGroup resourceGroup = null;
        Map<String, CertificateGroup> groups = new HashMap<>();
        CertificateFactory certificateFactory;
        try
        {
            certificateFactory = CertificateFactory.getInstance("X.509");
        }
        catch (CertificateException e)
        {
            return null;
        }
        Pattern rgPattern = Pattern.compile("RG (\\w+) (.*)");
        Pattern certPattern = Pattern.compile("(.*) (y|n)");
        
        // One stream is shared by nextLine and the certificate factory: nextLine consumes the id
        // line and generateCertificate then consumes the PEM block right after it, so the two must
        // alternate in this order.
        InputStream is = new ByteArrayInputStream(input.getBytes());
        
        line = nextLine(is);
        while (line != null) {
            line = line.trim();
            
            // Blank and one-character lines, such as the empty line written after each PEM block,
            // are skipped.
            if (line.length() < 2) {
                line = nextLine(is);
                continue;
            }
            if (line.startsWith("RG")) {
                // A new RG line closes the current group by storing it before the next one begins;
                // an RG line that does not match the pattern keeps adding to the current group.
                if (resourceGroup != null) {
                    groups.put(resourceGroup.getName(), resourceGroup);
                }
                Matcher matcher = rgPattern.matcher(line);
                if (matcher.matches()) {
                    resourceGroup = new CertificateGroup(matcher.group(1), matcher.group(2));
                }
            }
            else if (null == resourceGroup) {
                s_log.fatal(CertificateCheckerBundle.ERROR_INPUT_FORMAT.getString());
                return null;
            }
            else {
                Matcher matcher = certPattern.matcher(line);
                if (matcher.matches()) {
                    String id = matcher.group(1);
                    // The trailing y or n records whether a key file was found next to the
                    // certificate file.
                    boolean privateKey = matcher.group(2).equals("y");
                    try {
                        X509Certificate certificate =
                                (X509Certificate)certificateFactory.generateCertificate(is);
                        // getBasicConstraints returns -1 for a non-CA certificate and the path
                        // length constraint otherwise, so CA certificates go to the trusts and
                        // end-entity ones to the certificates.
                        boolean isCA = certificate.getBasicConstraints() >= 0;
                        
                        CertificateEntry certEntry = new CertificateEntry(id, certificate, privateKey);
                        if (isCA) {
                            resourceGroup.addTrust(certEntry);
                        }
                        else {
                            resourceGroup.addCertificate(certEntry);
                        }
                    }
                    catch (CertificateException e) {
                        // An unreadable certificate drains and debug-logs the rest of the stream,
                        // which ends parsing; groups already built, including the current one, are
                        // still returned.
                        while (line != null) {
                            line = nextLine(is);
                            s_log.debug(line);
                        }
                    }
                }
            }
            line = nextLine(is);
        }
        
        // The last group has no following RG line to close it, so it is stored here.
        if (resourceGroup != null) {
            groups.put(resourceGroup.getName(), resourceGroup);
        }
        
        return groups;
    }
    
    /**
     * Finds the next newline delimited line in the input stream
     * @param stream The InputStream
     * @return The next line from the InputStream
     */
    private String nextLine(InputStream stream)
    {
        // Reads bytes one at a time, each becoming one char. Reading stops at a newline, at end of
        // stream or at a zero byte; end of stream returns null even if characters were gathered,
        // and a read error also returns null.
        StringBuilder buf = new StringBuilder();
        int b;
        
        try
        {
            while (((b = stream.read()) != '\n') && (b > 0))
            {
                buf.append((char)b);
            }
        }
        catch (IOException e)
        {
            return null;
        }
        
        return b < 0 ? null : buf.toString();
    }

    /**
     * Gets all the content from a reader as a String
     * @param reader The BufferedReader
     * @return The BufferedReader content
     * @throws IOException
     */
    String getText(BufferedReader reader) throws IOException
    {
        // Reads the whole reader in 8192-character chunks and closes it even when a read fails; a
        // close failure is ignored while a read failure propagates to the caller.
        StringBuilder answer = new StringBuilder();
        char[] charBuffer = new char[8192];
        int nbCharRead;

        try
        {
            while ((nbCharRead = reader.read(charBuffer)) != -1)
            {
                answer.append(charBuffer, 0, nbCharRead);
            }
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                // ignore
            }
        }

        return answer.toString();
    }

    /**
     * Build up a list of certificates
     * @return The DPS certificate
     */
    String getDpsInfo()
    {
        // Produces the text getCerts parses: for the default and then the server resource group,
        // an RG line with the core id printed by ovcoreid, followed by the certificates found in
        // that group's keystore directory.
        StringWriter out = new StringWriter();
        
        List<String> command = new ArrayList<String>();
        // On Linux the ./ prefix names the program in the working directory, which is set to the
        // bin directory below.
        if(Platform.getType() == OSType.Linux) {
            command.add("./ovcoreid");
        } 
        else {
            command.add("ovcoreid");
        }
   
        String directory = Dir.path(DirKey.Bin);

        // default RG
        try
        {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.directory(new File(directory));

            Process process = processBuilder.start();
            InputStream procIn = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(procIn));
            // If ovcoreid ends its output with a newline, the RG line is followed by an empty
            // line, which getCerts skips.
            String defId = getText(reader);

            String path1 = Dir.path(DirKey.DataFiles, "sec/ks");
            out.append("RG default ").append(defId).append('\n');
            addFiles(path1, out);
        }
        catch (IOException e)
        {
            // A failure here is only logged; the server group is still attempted.
            s_log.error(e);
        }

        // server RG
        command.add("-ovrg");
        command.add("server");
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.directory(new File(directory));

            Process process = processBuilder.start();
            InputStream procIn = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(procIn));
            String serverId = getText(reader);

            String path2 = Dir.path("server", DirKey.DataFiles, "sec/ks");
            out.append("RG server ").append(serverId).append('\n');
            addFiles(path2, out);
        }
        catch (IOException e)
        {
            // ignore: server RG may be unavailable
        }

        return out.toString();
    }
    
    /**
     * Adds certificates to the provided output stream
     * @param dirPath The directory to get certificates from
     * @param out The output stream
     */
    private void addFiles(String dirPath, StringWriter out)
    {
        // Writes one entry per *_cert.pem file: the file name without _cert.pem, then y or n
        // depending on a matching _key.dat file, then the PEM text line by line and a blank
        // separator line. For example node1_cert.pem with node1_key.dat beside it gives "node1 y"
        // followed by its PEM. A missing directory writes nothing.
        File dir = new File(dirPath);
        if (dir.isDirectory())
        {
            File[] pemFiles = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.matches(".*_cert[.]pem");
                }
            });
            // listFiles returns null when the directory cannot be listed; an empty array lets the
            // loop run zero times.
            if (pemFiles == null) {
                pemFiles = new File[0];
            }
            for (File pemFile : pemFiles)
            {
                String filename = pemFile.getName().replaceAll("_cert[.]pem$", "");
                out.append(filename);
                final String sFinal = filename;
                String[] keys = dir.list(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.matches(sFinal + "_key.dat");
                    }
                });
                if (keys != null && keys.length > 0)
                {
                    out.append(" y\n");
                }
                else
                {
                    out.append(" n\n");
                }
                // If the PEM cannot be read, the id line is still written with no certificate
                // after it.
                try
                {
                    FileReader reader = new FileReader(pemFile);
                    BufferedReader breader = new BufferedReader(reader);
                    try
                    {
                        String line = breader.readLine();
                        while (null != line)
                        {
                            out.append(line).append('\n');
                            line = breader.readLine();
                        }
                    }
                    finally
                    {
                        breader.close();
                        reader.close();
                    }
                }
                catch (FileNotFoundException e)
                {
                    // ignore
                }
                catch (IOException e)
                {
                    // ignore
                }
                out.append('\n');
            }
        } // else no DPS certificate
    }

    /**
     * Validates the DPS certificate
     * @param hostname The hostname of this machine
     * @param dpsGroups The resource groups for the DPS
     * @return True if DPS check was successful, otherwise false
     */
    boolean checkDps(String hostname, Map<String, CertificateGroup> dpsGroups)
    {
        // Requires a server group, then checks the dates of each CA certificate in it that has a
        // key file; those currently valid count as this machine's own CAs, and at least one is
        // needed. The machine is finally checked like a gateway.
        if (dpsGroups == null) {
            s_log.error(CertificateCheckerBundle.ERORR_NO_DPS_CERT.getString());
            return false;
        }
        
        CertificateGroup serverRg = dpsGroups.get("server");
        if (serverRg == null) {
            s_log.error(CertificateCheckerBundle.ERROR_NO_DPS_SERVER_RG.getString());
            return false;
        }

        s_log.info(CertificateCheckerBundle.INFO_CHECK_DPS_CA.getString());
        List<CertificateEntry> myCaCerts = new ArrayList<CertificateEntry>();
        for (CertificateEntry entry : serverRg.getTrusts()) {
            if (entry.isPrivate()) {
                Boolean valid = Boolean.TRUE;
                X509Certificate certificate = entry.getCertificate();
                try {
                    certificate.checkValidity(m_now);
                    myCaCerts.add(entry);
                }
                catch (CertificateExpiredException e) {
                    valid = Boolean.FALSE;
                }
                catch (CertificateNotYetValidException e) {
                    valid = Boolean.FALSE;
                }

                
                if (m_verbose) {
                    s_log.info(CertificateCheckerBundle.INFO_CA_CERT_VALID_VERBOSE.getMessage(
                            entry.getId(), entry.getCommonName(), valid));
                }
                else {
                    if (valid) {
                        s_log.info("    " + CertificateCheckerBundle.VALID.getString() + " " + entry.getCommonName());
                    }
                    else {
                        s_log.info("    " + CertificateCheckerBundle.INVALID.getString() + " " + entry.getCommonName());
                    }
                }
            }
        }

        if (myCaCerts.isEmpty()) {
            s_log.error(CertificateCheckerBundle.ERROR_NO_PRIVATE_KEY.getString());
            return false;
        }
        
        // Because the reference trusts are the server group's own, every trust finds itself by
        // common name in checkTrustedCerts, so that step reduces to date checks for the local
        // machine.
        return checkGw(hostname,dpsGroups, serverRg.getTrusts());   
    }
    
    /**
     * Validate gateway certificate
     * @param hostname The hostname of this machine
     * @param gwGroups The resource groups for the gateway
     * @param dpsTrusts The trusted certificates from the DPS
     * @return True if gateway check was successful, otherwise false
     */
    boolean checkGw(String hostname,Map<String, CertificateGroup> gwGroups, List<CertificateEntry> dpsTrusts)
    {
        // process the results
        if (gwGroups == null || gwGroups.isEmpty()) {
            // A null or empty map, as returned when a host's text could not be parsed, fails at
            // once.
            s_log.error(CertificateCheckerBundle.ERORR_NO_GW_CERT.getMessage(hostname));
            return false;
        }

        // ok is combined with &= rather than returning early, so every check runs and all problems
        // are logged in one pass.
        boolean ok = true;
        CertificateGroup serverRg = gwGroups.get("server");
        if (serverRg == null) {
            s_log.error(CertificateCheckerBundle.ERROR_NO_GW_SERVER_RG.getMessage(hostname));
            ok = false;
        }
        else {
            s_log.info(CertificateCheckerBundle.INFO_CHECKING_SERVER_RG.getString());
            s_log.info(CertificateCheckerBundle.INFO_CHECKING_CERTS.getString());
            List<CertificateEntry> serverCerts = serverRg.getCertificates();
            // A server group needs at least one end-entity certificate; with none, its trusts are
            // not compared either.
            if (serverCerts.isEmpty()) {
                s_log.error(CertificateCheckerBundle.ERROR_NO_CERTS.getString());
                ok = false;
            }
            else {
                ok &= checkCertificates(serverCerts, serverRg.getTrusts());
                s_log.info(CertificateCheckerBundle.INFO_CHECKING_TRUSTS.getString());
                ok &= checkTrustedCerts(serverRg.getTrusts(), dpsTrusts);
            }
        }
        
        s_log.info(CertificateCheckerBundle.INFO_CHECKING_DEFAULT_RG.getString());
        CertificateGroup defaultRg = gwGroups.get("default");
        // The default group passes this presence check if it holds any certificate or trust at
        // all.
        if (defaultRg == null || (defaultRg.getCertificates().isEmpty() && defaultRg.getTrusts().isEmpty())) {
            s_log.error(CertificateCheckerBundle.ERROR_NO_DEFAULT_RG.getString());
            ok = false;
        }
        else {
            s_log.info(CertificateCheckerBundle.INFO_CHECKING_CERTS.getString());
            // Default RG certificates are verified against the server RG's trusts, not the default
            // RG's own; without a server RG (reported above) against the default RG's own.
            ok &= checkCertificates(defaultRg.getCertificates(), serverRg != null ? serverRg.getTrusts() : defaultRg.getTrusts());
            s_log.info(CertificateCheckerBundle.INFO_CHECKING_TRUSTS.getString());
            ok &= checkTrustedCerts(defaultRg.getTrusts(), dpsTrusts);
        }

        return ok;
    }

    /**
     * Validate trusted certificates
     * @param trusts The trusted certificates
     * @param dpsTrusts The trusted certificates from the DPS 
     * @return True if trusted certificates validate, otherwise false
     */
    boolean checkTrustedCerts(List<CertificateEntry> trusts, List<CertificateEntry> dpsTrusts)
    {
        // Each trust is checked for date validity and, when reference trusts are given, matched to
        // one of them by common name. With null reference trusts both comparisons are skipped and
        // only dates decide the result.
        boolean ok = true;
        
        for (CertificateEntry entry : trusts) {
            boolean dateValid = true;
            X509Certificate certificate = entry.getCertificate();
            try {
                certificate.checkValidity(m_now);
            }
            catch (CertificateExpiredException e) {
                dateValid = false;
                ok = false;
            }
            catch (CertificateNotYetValidException e) {
                dateValid = false;
                ok = false;
            }

            // The first reference trust with an equal common name is the match. An unmatched trust
            // only warns, while a match with a different public key fails; for example a trust
            // named CA1 whose key differs from the reference CA1 makes ok false.
            if (dpsTrusts != null) {
                CertificateEntry matchingDpsTrust = null;
                for (CertificateEntry dpsEntry : dpsTrusts) {
                    if (dpsEntry.getCommonName().equals(entry.getCommonName())) {
                        matchingDpsTrust = dpsEntry;
                        break;
                    }
                }
                if (matchingDpsTrust == null) {
                    s_log.warn(
                            CertificateCheckerBundle.WARN_ADDITIONAL_TRUST.getMessage(entry.getCommonName()));
                }
                else if (!matchingDpsTrust.getCertificate().getPublicKey().equals(certificate.getPublicKey())) {
                    s_log.error(CertificateCheckerBundle.ERROR_PUBLIC_KEY_MISMATCH.getMessage(entry.getCommonName()));
                    ok = false;
                }
            }
            
            if (dateValid) {
                s_log.info("    " + CertificateCheckerBundle.VALID.getString() + " " + entry.getCommonName());
            }
            else {
                s_log.info("    " + CertificateCheckerBundle.INVALID.getString() + " " + entry.getCommonName());
            }
        }
        
        // test for trusts missing on the gateway
        if(dpsTrusts != null) {
            // Reverse pass: a reference trust with no same-named trust in the list produces a
            // warning but leaves ok unchanged.
            for (CertificateEntry dpsTrust : dpsTrusts) {
                CertificateEntry matchingTrust = null;
                for (CertificateEntry trust : trusts) {
                    if (dpsTrust.getCommonName().equals(trust.getCommonName())) {
                        matchingTrust = trust;
                        break;
                    }
                }
                if (matchingTrust == null) {
                    s_log.warn(CertificateCheckerBundle.WARN_MISSING_TRUST.getMessage(dpsTrust.getCommonName()));
                }
            }
        }
        
        return ok;
    }
    
    /**
     * Validates a list of certificates
     * @param certificates The list of certificates to validate
     * @param dpsTrusts The trusted certificates from the DPS
     * @return True if all tests successful, otherwise false
     */
    boolean checkCertificates(List<CertificateEntry> certificates, List<CertificateEntry> dpsTrusts)
    {
        // For each certificate, checks its dates, finds its issuer among the given trusts as the
        // first whose subject DN equals the certificate's issuer DN, and verifies the signature
        // with that issuer's public key. The trusts need not come from the DPS; checkGw passes the
        // host's own server or default group trusts.
        boolean ok = true;
        
        for (CertificateEntry entry : certificates) {
            boolean valid = true;
            X509Certificate certificate = entry.getCertificate();
            try {
                certificate.checkValidity(m_now);
            }
            catch (CertificateExpiredException e) {
                valid = false;
                ok = false;
            }
            catch (CertificateNotYetValidException e) {
                valid = false;
                ok = false;
            }

            boolean issuerOK = true;
            X509Certificate issuerCert = null;
            // Matching is by distinguished name only; the signature check below is what confirms
            // that this issuer's key signed the certificate.
            for (CertificateEntry dpsEntry : dpsTrusts) {
                if (dpsEntry.getCertificate().getSubjectDN().equals(certificate.getIssuerDN())) {
                    issuerCert = dpsEntry.getCertificate();
                    break;
                }
            }

            if (issuerCert == null) {
                s_log.error(CertificateCheckerBundle.ERROR_CERT_UNTRUSTED.getMessage(entry.getCommonName()));
                issuerOK = false;
                ok = false;
            }
            else {
                try
                {
                    // Any exception from verify, such as a signature mismatch or an unsupported
                    // algorithm, counts as an issuer failure.
                    certificate.verify(issuerCert.getPublicKey());
                }
                catch (Exception e)
                {
                    s_log.error(CertificateCheckerBundle.ERROR_CERT_VERIFY.getMessage(entry.getCommonName()));
                    issuerOK = false;
                    ok = false;
                }
            }
            
            if (m_verbose) {
                s_log.info(CertificateCheckerBundle.INFO_CERT_VALID_VERBOSE.getMessage(
                        entry.getId(),
                        entry.getCommonName(),
                        valid,
                        issuerOK));
            }
            else {
                // Without verbose output only the date verdict is shown; issuer failures surface
                // through the error lines logged above.
                if (valid) {
                    s_log.info("    " + CertificateCheckerBundle.VALID.getString() + " " + entry.getCommonName());
                }
                else {
                    s_log.info("    " + CertificateCheckerBundle.INVALID.getString() + " " + entry.getCommonName());
                }
            }
        }
        
        return ok;
    }
}

/*
 * Command-line tool that reads node configuration items from a UCMDB server and then runs one of
 * three modes on them: a DNS lookup per node, a pairwise search for likely duplicate nodes, or an
 * HTML report of agent status. main initializes the shared CLI support and calls exec. exec calls
 * checkArgs, which fills the instance fields and may prompt for a password, then fills in server,
 * user and password defaults. It connects with createUcmdbService, fetches nodes through getNodes
 * and getQuery, and dispatches on the mode flag. The methods share state only through these
 * instance fields, so checkArgs must run before any of them.
 */
package com.hp.opr.support.util;

import com.hp.bsm.platform.sdk.pool.UcmdbSdkPoolException;
import com.hp.bsm.platform.sdk.utils.OdbSettingsHandler;
import com.hp.bsm.platform.security.vault.OprVault;
import com.hp.bsm.util.DockerAdapter;
import com.hp.opr.agent.impl.BbcAccessor;
import com.hp.opr.cliutils.api.StandardCliOptions;
import com.hp.opr.confdepl.ConfBase;
import com.hp.opr.confdepl.LcoreMultithreadClient;
import com.hp.opr.confdepl.impl.SecUtil;
import com.hp.opr.util.api.logger.Logger;
import com.hp.ov.sec.core.SecCoreException;
import com.hp.ucmdb.api.UcmdbService;
import com.hp.ucmdb.api.UcmdbServiceFactory;
import com.hp.ucmdb.api.UcmdbServiceProvider;
import com.hp.ucmdb.api.topology.QueryDefinition;
import com.hp.ucmdb.api.topology.QueryNode;
import com.hp.ucmdb.api.topology.Topology;
import com.hp.ucmdb.api.topology.TopologyQueryService;
import com.hp.ucmdb.api.types.TopologyCI;
import com.mercury.infra.utils.environment.BsmODBProperties;
import com.mercury.topaz.util.ContextRootUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Holds all parsed settings as instance state; the constructor is private, so main is the only way
 * in.
 */
public final class CheckNodes
{
    /**
     * Receives the parse and connection errors; everything else is printed to standard output.
     */
    private static final Logger s_log = Logger.get(CheckNodes.class);
    
    /**
     * Repository name sent with every set of credentials in createUcmdbService.
     */
    private static final String DEFAULT_USER_REPOSITORY = "UCMDB";

    /**
     * Provides the shared option set, parsing, handling of standard options and help printing;
     * options() adds this tool's options to it.
     */
    private final StandardCliOptions m_standardCliOptions;
    
    /**
     * Connection settings from the command line; null means not given, and exec replaces null
     * server, user and password with environment-dependent defaults.
     */
    private String m_strUser = null;
    private String m_strPassword = null;
    private String m_strServer = null;
    /**
     * Optional input file of saved agent status text and output path for the HTML report; both are
     * read only by createAgentStatusReport.
     */
    private String m_strInFile = null;
    private String m_strOutFile = null;
    
    /**
     * Mode flags: checkArgs sets at most one of DNS, duplicate and report, and exec dispatches on
     * whichever is set.
     */
    private boolean m_bCheckDNS = false;
    private boolean m_bCheckDup = false;
    /**
     * Together with the report mode, makes getQuery add the agent query node.
     */
    private boolean m_bAgentOnly = false;
    private boolean m_bAgentStatusReport = false;
    private boolean m_bVerbose = false;
    private boolean m_bHelp = false;
    
    /**
     * Used only in the live report mode, to look up a port to append to each node name.
     */
    private final BbcAccessor m_bbcAccessor = new BbcAccessor();
    

    /**
     * One entry of a duplicate group: the matched CI and the rule that matched, in the wording
     * printed to the user. The first entry of each group has a null reason and stands for the node
     * the group is keyed by.
     */
    static private final class Result
    {
        private final String m_strReason;
        private final TopologyCI m_topologyCI;

        Result(String strReason, TopologyCI topologyCI)
        {
            m_strReason = strReason;
            m_topologyCI = topologyCI;
        }

        public String getReason() { return m_strReason; }
        public TopologyCI getCI() { return m_topologyCI; }
    }

    /**
     * Builds the service endpoint from the protocol and port in the BSM ODB properties, the main
     * context root and the caller's server name. It then connects with the caller's credentials in
     * the UCMDB repository, under a client context named opr-nodeCheck. exec catches the
     * MalformedURLException and exits with -1.
     */
    private UcmdbService createUcmdbService(final String strServer, final String strUsername,
                                            final String strPassword) throws MalformedURLException
    {

        final String protocol = BsmODBProperties.getInstance().getOdbProtocol();
        final int port = BsmODBProperties.getInstance().getOdbPort();
        final String ctx = ContextRootUtil.getMainContextRoot();

        final UcmdbServiceProvider provider = UcmdbServiceFactory.getServiceProvider(protocol, strServer, port, ctx);
        return provider.connect(
            provider.createCredentials(strUsername, strPassword, DEFAULT_USER_REPOSITORY),
            provider.createClientContext("opr-nodeCheck"));
    }

    private CheckNodes()
    {
        m_standardCliOptions = new StandardCliOptions();
    }

    /**
     * Prompts without echo. Returns false when the process has no interactive console (for example
     * when input is redirected) or when readPassword yields null at end of input; on success the
     * password is stored in m_strPassword.
     */
    private boolean retrievePassword()
    {
        boolean success = false;

        final Console console = System.console();
        if (null != console)
        {
            final char[] password = console.readPassword("%s", "password:");
            if (null != password)
            {
                m_strPassword = String.valueOf(password);
                success = true;
            }
        }
        return success;
    }

    /**
     * Adds the tool's options to the standard set. It is called both to parse in checkArgs and to
     * print help in exec. checkDNS, agentStatusReport and agentOnly have no long form.
     */
    private Options options()
    {
        Options options = m_standardCliOptions.getOptions();
        
        options.addOption(Option.builder("u")
            .desc("username (optional)")
            .longOpt("username")
            .hasArg()
            .build()
        );
        options.addOption(Option.builder("h")
            .desc("Print this message and exit")
            .longOpt("help")
            .build()
        );
        options.addOption(Option.builder("p")
            .desc("password (optional)")
            .longOpt("password")
            .hasArg()
            .build()
        );
        options.addOption(Option.builder("s")
            .desc("server (optional)")
            .longOpt("server")
            .hasArg()
            .build()
        );
        options.addOption(Option.builder("checkDNS")
            .desc("check DNS for all nodes")
            .build()
        );
        options.addOption(Option.builder("checkDup")
            .desc("check for possible duplicate nodes")
            .longOpt("checkDuplicates")
            .build()
        );
        options.addOption(Option.builder("agentStatusReport")
            .desc("creates a HTML report of the agent status of all nodes")
            .build()
        );
        options.addOption(Option.builder("agentOnly")
            .desc("only include nodes with agent CIs")
            .build()
        );
        options.addOption(Option.builder("f")
            .desc("input file containing 'opr-agt -status -all' output (optional)")
            .longOpt("file")
            .hasArg()
            .build()
        );
        options.addOption(Option.builder("o")
            .desc("file to contain the html report (optional)")
            .longOpt("out")
            .hasArg()
            .build()
        );
        return options;
    }

    /**
     * Returns true when exec may continue: help was asked for, a standard option was handled, or a
     * mode was chosen and any needed password was obtained. It returns false on a parse error,
     * when no mode is given, or when the console prompt fails; exec then prints help and exits
     * with 1.
     */
    private boolean checkArgs(String ... args)
    {
        Options options = options();
        try
        {
            CommandLine commandLine = StandardCliOptions.parse(options, args);
            if (commandLine.hasOption("h"))
            {
                m_bHelp = true;
                return true;
            }
            // Usage text handed to the standard handler; it is separate from the Option
            // descriptions, so both must be edited together.
            String syntax = 
                "The options are as follows:\n" + 
                "     -h, -help                Print this message and exit.\n" + 
                "     -checkDNS                check the DNS resolution of all nodes\n" + 
                "     -checkDup                check for possible duplicate nodes\n" + 
                "     -agentOnly               only include nodes with agent CIs\n" + 
                "     -agentStatusReport       creates a HTML report of the agent status of all nodes\n" + 
                "     -f, -file                input file containing 'opr-agt -status -all' output (optional)\n" + 
                "     -o, -out                 file to contain the html report (optional)\n" +
                "     -u, -username            username (optional)\n" + 
                "     -p, -password            password (optional)\n" + 
                "     -s, -server              server (optional)\n"; 
                
            // When the handler consumes a standard option, this returns true with no mode flag
            // set, and exec then returns 0 without connecting.
            if (m_standardCliOptions.handle(options, commandLine, syntax, "", "", "opr-nodecheck"))
            {
                return true;
            }

            // Only one mode runs, and the first match in this order wins. For example, "-checkDup
            // -checkDNS" sets only m_bCheckDNS.
            if (commandLine.hasOption("checkDNS"))
            {
                m_bCheckDNS = true;
            }
            else if (commandLine.hasOption("checkDup"))
            {
                m_bCheckDup = true;
            }
            else if (commandLine.hasOption("agentStatusReport"))
            {
                m_bAgentStatusReport = true;
            }
            else 
            {
                return false;
            }
            
            if (commandLine.hasOption('u'))
            {
                m_strUser = commandLine.getOptionValue('u');
            }
            
            if (commandLine.hasOption('v'))
            {
                m_bVerbose = true;
            }
            
            if (commandLine.hasOption('s'))
            {
                m_strServer = commandLine.getOptionValue('s');
            }
            
            if (commandLine.hasOption('f'))
            {
                m_strInFile = commandLine.getOptionValue('f');
            }
            
            if (commandLine.hasOption('o'))
            {
                m_strOutFile = commandLine.getOptionValue('o');
            }
            
            if (commandLine.hasOption("agentOnly")) 
            {
                m_bAgentOnly = true;
            }
            
            // An explicit -p always wins. Without -p and without -u, the password stays null so
            // exec can use the default admin password. With -u but no -p, the user is prompted,
            // and a failed prompt rejects the command.
            if (commandLine.hasOption('p'))
            {
                m_strPassword = commandLine.getOptionValue('p');
            }
            else 
            {
                if (m_strUser == null) 
                {
                    return true;
                }
                boolean success = retrievePassword();
                if (!success)
                {
                    return false;
                }
            }
            return true;
        }
        catch (ParseException e)
        {
            s_log.error(new Object[] {"ParseException " + e.getLocalizedMessage()});
            return false;
        }
    }

    /**
     * Builds a topology query named "opr-nodeCheck getNodes" with one query node, "Node", of CI
     * type node, fetching the four properties that getNodeString and checkDuplicate read. getNodes
     * looks up its results by that same name "Node".
     */
    private QueryDefinition getQuery(UcmdbService ucmdbService)
    {
        final TopologyQueryService topologyQueryService = ucmdbService.getTopologyQueryService();
        
        final QueryDefinition queryDefinition = 
            topologyQueryService.getFactory().createQueryDefinition("opr-nodeCheck getNodes");
            
        QueryNode hostsNode = 
            (QueryNode)queryDefinition.addNode("Node").ofType("node");
        
        hostsNode.queryProperties("name", "display_label", "primary_dns_name", "discovered_os_name");
        
        // In agent mode, adds an "OA" query node of type hp_operations_agent with name and
        // version, joined to "Node" by a composition link.
        if (m_bAgentOnly || m_bAgentStatusReport)
        {
            final QueryNode agentNode = 
                (QueryNode)queryDefinition.addNode("OA").ofType("hp_operations_agent");
            
            agentNode.queryProperties("name", "version");
            hostsNode.linkedTo(agentNode).withLinkOfType("composition");
        }
        
        return queryDefinition;
    }

    /**
     * Runs the query once and returns only the CIs under the "Node" query node; CIs under "OA" are
     * not returned.
     */
    private Collection<TopologyCI> getNodes(UcmdbService ucmdbService)
    {
        final TopologyQueryService topologyQueryService = ucmdbService.getTopologyQueryService();
        
        if (m_bVerbose) 
        {
            System.out.println("Getting nodes ...");
        }
        final Topology topology = topologyQueryService.executeQuery(getQuery(ucmdbService));
        return topology.getCIsByName("Node");
    }

    /**
     * Multi-line text block used by every mode to identify a node in console output.
     */
    private String getNodeString(TopologyCI node) 
    {
        return 
            "ID:               " + node.getId() +
            "\nName:             " + node.getPropertyValue("name") + 
            "\nDisplay Label:    " + node.getPropertyValue("display_label") + 
            "\nPrimary DNS Name: " + node.getPropertyValue("primary_dns_name") + 
            "\nCI Type:          " + node.getType();
    }
    
    /**
     * Prints each node's block, then passes its primary_dns_name, cast to String, to Util.getDNS;
     * the returned value is not kept.
     */
    private void checkDNSOfNodes(Collection<TopologyCI> nodes) 
    {
        for (TopologyCI node : nodes) 
        {
            System.out.println("\n" + getNodeString(node) + "\n");
            Util.getDNS((String)node.getPropertyValue("primary_dns_name"));
        }
    }
    
    /**
     * Returns the first dot-separated label: "web01.example.com" gives "web01". A name without a
     * dot is returned unchanged and null stays null. A leading dot, as in ".lan", gives an empty
     * string.
     */
    private String getHostnameFromFQDN(String strFQDN) 
    {
        if (strFQDN == null) 
        {
            return null;
        }
        if (!strFQDN.contains(".")) 
        {
            return strFQDN;
        }
        
        String[] tmp = strFQDN.split("\\.");
        return tmp[0];
    }
    
    /**
     * Applies eight case-insensitive rules in a fixed order and returns the reason of the first
     * that matches, or null if none does. A rule is skipped when either of its values is null. For
     * example, names "WEB01.corp.local" and "web01" with no DNS names fail rule 1. Rule 3 then
     * compares the hostnames "WEB01" and "web01", which match.
     */
    private String checkDuplicate(TopologyCI ci1, TopologyCI ci2)
    {
        String strName1 = (String)ci1.getPropertyValue("name");
        String strName2 = (String)ci2.getPropertyValue("name");
        
        String strDNSName1 = (String)ci1.getPropertyValue("primary_dns_name");
        String strDNSName2 = (String)ci2.getPropertyValue("primary_dns_name");
        
        String strHostname1 = getHostnameFromFQDN(strName1);
        String strHostname2 = getHostnameFromFQDN(strName2);
        
        // Hostname parts of the primary DNS names, used by the fourth rule.
        String strHostnameFQDN1 = getHostnameFromFQDN(strDNSName1);
        String strHostnameFQDN2 = getHostnameFromFQDN(strDNSName2);
        
        if (strName1 != null && strName2 != null && strName1.equalsIgnoreCase(strName2)) 
        {
            return "Both nodes have the same value for the name attribute";
        }
        if (strDNSName1 != null && strDNSName2 != null && strDNSName1.equalsIgnoreCase(strDNSName2)) 
        {
            return "Both nodes have the same value for the primary_dns_name attribute"; 
        }
        if (strHostname1 != null && strHostname2 != null && strHostname1.equalsIgnoreCase(strHostname2)) 
        {
            return "Both nodes have the same hostname in the name attribute"; 
        }
        if (strHostnameFQDN1 != null && strHostnameFQDN2 != null && strHostnameFQDN1.equalsIgnoreCase(strHostnameFQDN2)) 
        {
            return "Both nodes have the same hostname for the primary_dns_name attribute"; 
        }
        // The last four rules compare different attributes of the two nodes, so the result depends
        // on argument order. checkForDupNodes calls this for both orders of every pair.
        if (strName1 != null && strDNSName2 != null && strName1.equalsIgnoreCase(strDNSName2)) 
        {
            return "The name attribute of the node is equal to the primary_dns_name attribute of another node"; 
        }
        if (strName2 != null && strDNSName1 != null && strName2.equalsIgnoreCase(strDNSName1)) 
        {
            return "The primary_dns_name attribute of the node is equal to the name attribute of another node"; 
        }
        if (strName1 != null && strHostname2 != null && strName1.equalsIgnoreCase(strHostname2)) 
        {
            return "The name attribute of the node is equal to the hostname in the name attribute of another node"; 
        }
        if (strName2 != null && strHostname1 != null && strName2.equalsIgnoreCase(strHostname1)) 
        {
            return "The hostname in the name attribute of the node is equal to the name attribute of another node"; 
        }
        
        return null;
    }
    
    /**
     * Compares every ordered pair of nodes, about n squared calls, and skips a pair when the two
     * ID strings match ignoring case. Matches are grouped under a node ID and printed after all
     * comparisons are done.
     */
    private void checkForDupNodes(Collection<TopologyCI> nodes) 
    {
        HashMap<String, ArrayList<Result>> dups = new HashMap<String, ArrayList<Result>>();
        
        long lCount = 0;
        for (TopologyCI node1 : nodes) 
        {
            if (m_bVerbose) 
            {
                System.out.println("checking for duplicates of " + node1.getId());
            }
            for (TopologyCI node2 : nodes) 
            {
                if (node1.getId().toString().equalsIgnoreCase(node2.getId().toString())) 
                {
                    continue;
                }
                String strReason = checkDuplicate(node1, node2);
                if (strReason != null) 
                {
                    Result result = new Result(strReason, node2);
                    // A new group starts only when neither ID is a key yet; a node that is already
                    // a key gets the match appended. When only node2 is a key, the pair is not
                    // recorded. Example: A matches B. Outer A creates group A:[A,B] with a count
                    // of 1. Outer B then finds A already a key, so the reverse pair is skipped.
                    if (!dups.containsKey(node1.getId().toString()) && 
                        !dups.containsKey(node2.getId().toString())) 
                    {
                        // both node1 and node2 is not a key yet, add new entry
                        ArrayList<Result> list = new ArrayList<Result>();
                        list.add(new Result(null, node1));
                        list.add(result);
                        dups.put(node1.getId().toString(), list);
                        lCount++;
                    }
                    else if (dups.containsKey(node1.getId().toString())) 
                    {
                        // node 1 is a key so add node2 to node1's list
                        ArrayList<Result> list = dups.get(node1.getId().toString());
                        list.add(result);
                        dups.put(node1.getId().toString(), list);
                        lCount++;
                    }
                }
            }
        }

        // Groups print in HashMap order, not in query order. Entry 0 is printed as the node and
        // every later entry as a duplicate with its reason.
        Set<Map.Entry<String, ArrayList<Result>>> set = dups.entrySet();
        Iterator<Map.Entry<String, ArrayList<Result>>> iterator = set.iterator();
        while(iterator.hasNext()) 
        {
            Map.Entry<String, ArrayList<Result>> mEntry = iterator.next();
            ArrayList<Result> list = mEntry.getValue();

            System.out.println("\n\nNode:");
            System.out.println("\n" + getNodeString(list.get(0).getCI()) + "\n");
            System.out.println("\nPossible Duplicates:");
            for (int i = 1; i < list.size(); i++) 
            {
                System.out.println("\n" + getNodeString(list.get(i).getCI()));
                System.out.println(list.get(i).getReason());
            }
        }
        // Counts recorded matches, not groups. A node matching both B and C adds 2.
        System.out.println("\nTotal Possible Duplicate: " + lCount);
    }
    
    /**
     * Initializes the security core, then gathers one status text per agent. These come either
     * from a saved file or from live calls for each node. The texts are rendered to HTML and
     * written to the report path.
     */
    private void createAgentStatusReport(Collection<TopologyCI> nodes) 
    {
        Map<String, String> params = new HashMap<String, String>();
        LcoreMultithreadClient mc = new LcoreMultithreadClient(50, true);
        List<AgentStatus> agentStatusList = new ArrayList<AgentStatus>();
        
        try 
        {
            // A failure here ends the whole process with status 1 rather than returning to exec.
            SecUtil.initializeSecCore();
        } 
        catch (SecCoreException e) 
        {
            e.printStackTrace();
            System.exit(1);
        }      
        // In the file format, records are separated by blank lines and each non-empty line is kept
        // with "\n". Runs of blank lines produce no empty records. Example: "a", "b", "", "", "c"
        // gives "a\nb\n" and "c\n". A missing file prints a message and returns before any report
        // is written. A read error keeps the records read so far and still writes the report.
        if (m_strInFile != null) 
        {
            // read opr-agt status output from a file
            BufferedReader br = null;
            try 
            {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(m_strInFile)));
            } 
            catch (FileNotFoundException e) 
            {
                System.out.println("Cannot find " + m_strInFile);
                return;
            }
            try 
            {
                String strAgentStatus = "";
                String strData = null;
                while ((strData = br.readLine()) != null) 
                {
                    if (strData.length() == 0 && strAgentStatus.length() > 0) 
                    {
                        // end of agent status
                        agentStatusList.add(new AgentStatus(strAgentStatus));
                        strAgentStatus = "";
                        continue;
                    }
                    if (strData.length() > 0) 
                    {
                        strAgentStatus += strData + "\n";
                    }
                }
                // end of file without a trailing empty line
                if (strAgentStatus.length() > 0)
                {
                    agentStatusList.add(new AgentStatus(strAgentStatus));
                }
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            } 
            finally 
            {
                if (br != null) 
                {
                    try 
                    {
                        br.close();
                    } 
                    catch (IOException e) 
                    {
                        e.printStackTrace();
                    }
                }
            }
        } 
        else 
        {
            // Send Multi Client Request to BBC
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Captures everything printed to System.out while the BBC calls run. The buffer is
            // read into one AgentStatus per node and then reset. The verbose message goes to the
            // console, not to the buffer.
            final PrintStream console = System.out;
            System.setOut(new PrintStream(baos));
            // Same parameter map for every call; only its "components" entry is set.
            params.put("components", "");
            for (TopologyCI node : nodes) 
            {
                // A fresh single-entry map per node gives one triggerCalls per node, so the
                // captured buffer holds exactly that node's output. The map's value is left null.
                Map<String, String> nodenamesWithTargetid = new TreeMap<String, String>();
                
                String strNodeName = (String)node.getPropertyValue("primary_dns_name");
                if (m_bVerbose) 
                {
                    console.println("getting status of " + getNodeString(node));
                }
                // A port of 0 leaves the name unchanged; otherwise it is appended. For example,
                // port 5000 turns "host1.example.com" into "host1.example.com:5000".
                int port = m_bbcAccessor.getPort(strNodeName, null);
                if (port != 0) 
                {
                    strNodeName += ":" + port;
                }
                nodenamesWithTargetid.put(strNodeName, null);
                mc.triggerCalls(ConfBase.Operation.STATUS_AGENT, nodenamesWithTargetid, params);
                agentStatusList.add(new AgentStatus(baos.toString()));
                baos.reset();
            }
            // Points System.out back at the process's standard output descriptor so the messages
            // below reach the console.
            System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out)));
        }
        
        // create the html report
        if (m_strOutFile == null) 
        {
            m_strOutFile = Util.BAC_ENV_HOMEDIR + File.separator + "Temp" + 
                File.separator + "AgentStatusReport.html";
        } 
        else if (!m_strOutFile.contains(File.separator)) 
        {
            m_strOutFile = Util.BAC_ENV_HOMEDIR + File.separator + "Temp" + 
                File.separator + m_strOutFile;
        }
        // Only a message reports the outcome; exec returns 0 either way.
        if (Util.writeToFile(HTMLGenerator.generateAgentStatusHTML(agentStatusList), m_strOutFile)) 
        {
            System.out.println("Successfully wrote the report to: " + m_strOutFile);
        } 
        else 
        {
            System.out.println("Failed to write the report to: " + m_strOutFile);
        }
    }

    
    /**
     * Returns the exit status: 0 after help, a handled standard option or a completed mode; 1 for
     * invalid arguments; -1 when the default password or the service URL fails. checkArgs runs
     * first, so even an empty argument list is parsed. That parse fails for lack of a mode, but
     * the length check prints help and returns 0.
     */
    private int exec(String... args)
    {
        int result = 0;
        
        boolean validCmd = checkArgs(args);

        if ((args.length == 0) || m_bHelp) 
        {
            m_standardCliOptions.printHelp("opr-nodecheck", options());
            return 0;
        }
        
        // A standard option handled by checkArgs leaves no mode, and nothing more to do.
        if(validCmd && (m_bCheckDNS || m_bCheckDup || m_bAgentStatusReport))
        {
            UcmdbService service = null;
            
            // In a container, defaults come from the UCMDB_HOST and UCMDB_USER variables and from
            // a vault entry named by UCMDB_PASS_KEY. Otherwise they are localhost, sysadmin and
            // the ODB admin password.
            boolean runningInContainer = DockerAdapter.getInstance().isDockerEnvironment();
            
            if (m_strServer == null) 
            {
                if (runningInContainer) 
                {
                    m_strServer = System.getenv("UCMDB_HOST");
                } 
                else 
                {
                    m_strServer = "localhost";
                }
            }
            
            if (m_strUser == null) 
            {
                if (runningInContainer) 
                {
                    m_strUser = System.getenv("UCMDB_USER");
                } 
                else 
                {
                    m_strUser = "sysadmin";
                }
            }
            
            // Reached only when neither -u nor -p was given: a user without -p has already been
            // prompted, and checkArgs rejects the command if that prompt fails.
            if (m_strPassword == null) 
            {
                try 
                {
                    if (runningInContainer) 
                    {
                        m_strPassword = (new OprVault()).get(System.getenv("UCMDB_PASS_KEY"));
                    } 
                    else 
                    {
                        m_strPassword = OdbSettingsHandler.getAdminPassword();
                    }
                } 
                catch (UcmdbSdkPoolException e) 
                {
                    s_log.error(e, new Object[] {"Could not get default password"});
                    return -1;
                }
            }

            // Only a malformed URL is caught here; the service object is used for the single node
            // query below.
            try
            {
                service = createUcmdbService(m_strServer, m_strUser, m_strPassword);
            }
            catch(MalformedURLException e)
            {
                s_log.error(e, new Object[] {"Could not connect to server: " + m_strServer});
                e.printStackTrace();
                return -1;
            }
             
            // One query serves every mode, and the dispatch follows the same order as the flag
            // choice in checkArgs.
            Collection<TopologyCI> nodes = getNodes(service);
             
            if (m_bCheckDNS) 
            {
                checkDNSOfNodes(nodes);
            } 
            else if (m_bCheckDup) 
            {
                checkForDupNodes(nodes);
            } 
            else if (m_bAgentStatusReport) 
            {
                createAgentStatusReport(nodes);
            }
        }
        else if (!validCmd)
        {
            m_standardCliOptions.printHelp("opr-nodecheck", options());
            result = 1;
        }
        
        return result;
    }

    /**
     * StandardCliOptions.init must succeed before any parsing, or the process exits with 1. exec's
     * return value, -1 included, becomes the process exit status.
     */
    public static void main(String ... args)
    {
        if (!StandardCliOptions.init(false))
        {
            System.exit(1);
        }

        CheckNodes checker = new CheckNodes();
        int result = checker.exec(args);
        System.exit(result);
    }
}

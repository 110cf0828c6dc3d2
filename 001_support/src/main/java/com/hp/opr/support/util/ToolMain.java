/*
 * Parses the command line of a support tool and hands each first-argument option to a helper
 * utility, requiring exact argument counts and positions for each option. The server role
 * (processing, gateway or typical) is read once during static initialization. Together with a
 * container check, that role decides which options may run and which sections the usage text
 * prints. Before dispatching, main registers a JMS connection-failure handler so a bus failure is
 * reported once. Every run ends through System.exit: 0 after a handled option or help, 2 for
 * command-line errors or no arguments, and 1 for any other throwable.
 */
package com.hp.opr.support.util;

import com.hp.bsm.util.DockerAdapter;
import com.hp.opr.api.PlatformConstants;
import com.hp.opr.platform.api.PlatformEnvironment;
import com.mercury.infra.bus.jms.ConnectFailedHandler;

/**
 * The main entry point for Support Util.
 *
 */
public final class ToolMain {

	/**
	 * Carries user-facing argument errors. main catches it apart from other throwables, so these
	 * print only the message and exit with status 2 rather than 1.
	 */
	private static class CommandLineException extends Exception {
        CommandLineException(String message) {
            super(message);
        }
	}
	
	/**
	 * Role flags: at most one becomes true, and only determineServerType sets them. Where the code
	 * combines flags, a typical server counts as both processing and gateway.
	 */
	private static boolean s_isGateway = false;
	private static boolean s_isProcessing = false;
	private static boolean s_isTypical = false;
	//check this because when running in docker environment, command like -gc should not be prompted
	private static final Boolean s_isDockerEnv = DockerAdapter.getInstance().isDockerEnvironment();

	static {
		// Static initializers run in text order, so this block runs after the explicit false
		// initializers above. If it were placed before them, those initializers would reset the
		// flags it sets.
		determineServerType();
	}

	private static void determineServerType() {
		PlatformEnvironment.InstallType type = PlatformEnvironment.getInstallType();
		// Any install type other than these three leaves all flags false. The guards below then
		// treat the server as neither gateway nor processing, so both processing-only and
		// gateway-only options are allowed.
		switch(type) {
			case PROCESSING:
				s_isProcessing = true;
				break;
			case GATEWAY:
				s_isGateway = true;
				break;
			case TYPICAL:
				s_isTypical = true;
				break;
			default:
				break;
		}
	}

	/**
	 * No instances; the class is used only through its static members.
	 */
	private ToolMain() {}

	/**
	 * The main method.
	 *
	 * @param args the command line arguments
	 */
	public static void main(String... args) {
		try {
			// An empty argument list skips handler registration, prints usage and exits with
			// status 2.
			if (args.length >= 1) {

				// register the failed message handler
				final ConnectFailedHandler handler = new ConnectFailedHandler() {
					// Latches after the first failure so the note prints at most once per run,
					// however often the handler is called.
					private boolean m_failed = false;
					@Override
					public synchronized int handleFailure() {
						if (!m_failed)  {
							m_failed = true;
							printJmsConnectionNote();
						}
						return 0;
					}
				};
				// Registered before any option runs, so every option that reaches the bus is
				// covered by the note.
				ConnectFailedHandler.setFailedHandler(handler);

				// process the command options
				try {
				
					// The string switch compares with equals, so options are case-sensitive. Each
					// branch either calls a helper or calls a raise method that throws
					// CommandLineException, which skips the exit(0) below and lands in the catch.
					switch (args[0]) {
						case "-list_contexts":
						if (args.length == 1) {
							new SettingUtil().listContexts(false);
						} else if (args.length == 2 && args[1].equals("-v")) {
							new SettingUtil().listContexts(true);
						} else {
							raiseInvalidOptionError();
						}
						break;
					
						case "-list_servers":
						if (args.length == 1) {
							new SettingUtil().listServers(false);
						} else if (args.length == 2 && args[1].equals("-v")) {
							new SettingUtil().listServers(true);
						} else {
							raiseInvalidOptionError();
						}
						break;
					
						case "-list_settings":
						case "-list_changedsettings":
						// Both options share all parsing; only the changes-only flag passed to the
						// helpers differs.
						boolean bChangesOnly = false;
						if (args[0].equals("-list_changedsettings")) {
							bChangesOnly = true;
						}
						// Dispatch is by length, then by token position. For example,
						// "-list_settings -context ctx -c 5" has length 5 with args[3] equal to
						// "-c", so listCustomerSettings("ctx", 5, false, false, false, false)
						// runs. A non-numeric id makes Integer.parseInt throw
						// NumberFormatException, which reaches the outer catch and exits 1, not 2.
						if (args.length == 2) {
							if (args[1].equals("-all")) {
								new SettingUtil().listAllSettings(null, false, bChangesOnly, false);
							} else {
								raiseInvalidOrMissingOptionError();
							}						
						} else if (args.length == 3) {						
							if (args[1].equals("-context")) {
								new SettingUtil().listGlobalSettings(args[2], false, bChangesOnly, false);
							} else if (args[1].equals("-all") && args[2].equals("-v")) {
								new SettingUtil().listAllSettings(null, true, bChangesOnly, false);
							} else {
								raiseInvalidOrMissingOptionError();
							}						
						} else if (args.length == 4) {
							if (args[1].equals("-context") && args[3].equals("-v")) {
								new SettingUtil().listGlobalSettings(args[2], true, bChangesOnly, false);
							} else if (args[1].equals("-context") && args[3].equals("-all")) {
								new SettingUtil().listAllSettings(args[2], false, bChangesOnly, false);
							} else {
								raiseInvalidOrMissingOptionError();
							}						
						} else if (args.length == 5) {
							if (args[1].equals("-context") && args[3].equals("-c")) {
								new SettingUtil().listCustomerSettings(args[2], Integer.parseInt(args[4]), false, bChangesOnly, false, false);
							} else if (args[1].equals("-context") && args[3].equals("-s")) {
								new SettingUtil().listServerSettings(args[2], args[4], false, bChangesOnly, false);
							} else if (args[1].equals("-context") && args[3].equals("-all") && args[4].equals("-v")){
								new SettingUtil().listAllSettings(args[2], true, bChangesOnly, false);
							} else {
								raiseInvalidOrMissingOptionError();
							}						
						} else if (args.length == 6) {
							if (args[1].equals("-context") && args[3].equals("-c") && args[5].equals("-v")) {
								new SettingUtil().listCustomerSettings(args[2], Integer.parseInt(args[4]), true, bChangesOnly, false, false);
							} else if (args[1].equals("-context") && args[3].equals("-s") && args[5].equals("-v")) {
								new SettingUtil().listServerSettings(args[2], args[4], true, bChangesOnly, false);
							} else {
								raiseInvalidOrMissingOptionError();
							}						
						} else {
							raiseInvalidOrMissingOptionError();
						}
						break;

						case "-get_setting":					
						// Fewer than five arguments cannot hold "-context <ctx> -get <name>", so
						// they are rejected before args[1] through args[4] are indexed.
						if (!(args.length < 5)) {						
							if (args[1].equals("-context") && args[3].equals("-get")) {
								if (args.length == 5) {
									new SettingUtil().getGlobalSetting(args[2], args[4], false);
								} else if (args.length == 6) {
									if (args[5].equals("-v")) {
										new SettingUtil().getGlobalSetting(args[2], args[4], true);
									} else {
										raiseInvalidOrMissingOptionError();
									}
								} else if (args.length == 7) {
									if (args[5].equals("-c")) {
										new SettingUtil().getCustomerSetting(args[2], args[4], Integer.parseInt(args[6]), false);
									} else if (args[5].equals("-s")) {
										new SettingUtil().getServerSetting(args[2], args[4], args[6], false);
									} else {
										raiseInvalidOrMissingOptionError();
									}
								} else if (args.length == 8){
									if (args[5].equals("-c") && args[7].equals("-v")) {
										new SettingUtil().getCustomerSetting(args[2], args[4], Integer.parseInt(args[6]), true);
									} else if (args[5].equals("-s") && args[7].equals("-v")) {
										new SettingUtil().getServerSetting(args[2], args[4], args[6], true);
									} else {
										raiseInvalidOptionError();
									}
								} else {
									raiseInvalidOptionError();
								}
							} else {
								raiseInvalidOrMissingOptionError();
							}
						} else {
							raiseInvalidOrMissingOptionError();
						}
						break;

						case "-set_setting":
						// The value sits at args[5], right after the setting name, and an optional
						// scope pair follows at 6 and 7. For example, "-set_setting -context ctx
						// -set key val -s host" calls setServerSetting("ctx", "key", "host",
						// "val"), where the scope target comes before the value in the call.
						if (args.length == 6) {
							if (args[1].equals("-context") && args[3].equals("-set")) {
								new SettingUtil().setGlobalSetting(args[2], args[4], args[5]);
							} else {
								raiseInvalidOrMissingOptionError();
							}
						} else if (args.length == 8) {
							if (args[1].equals("-context") && args[3].equals("-set") && args[6].equals("-c")) {
								new SettingUtil().setCustomerSetting(args[2], args[4], Integer.parseInt(args[7]), args[5]);
							} else if (args[1].equals("-context") && args[3].equals("-set") && args[6].equals("-s")) {
								new SettingUtil().setServerSetting(args[2], args[4], args[7], args[5]);
							} else {
								raiseInvalidOrMissingOptionError();
							}
						} else {
							raiseInvalidOptionError();
						}
						break;

						case "-bus":
						BusUtil busUtil = new BusUtil();
						// BusUtil receives the whole array plus start index 1 and parses its own
						// sub-options.
						busUtil.apply(args, 1);			
						break;

						case "-listLicenseInfo":
						case "-ll":
						// Any arguments after this option are ignored.
						new LicenseChecker().printOMiLicenseReport();
						break;                

						case "-showVmParams":
						case "-svp":					
						// Without "-p <svcname>", showVmParams receives null; any length other
						// than 1 or 3 is rejected.
						if (args.length == 1) {
							new ServerDeploymentUtil().showVmParams(null);
						} else if (args.length == 3) {						
							if (args[1].equals("-p")) {
								new ServerDeploymentUtil().showVmParams(args[2]);
							} else {
								raiseInvalidOptionError();
							}						
						} else {
							raiseInvalidOrMissingOptionError();
						}
						break;

						// tasks on individual services/processes
						case "-start":
						case "-stop":
						case "-restart":
						case "-getServiceInfo":
						case "-gi":
						case "-generateThreadDump":
						case "-gtd":
						case "-generateHeapDump":
						case "-ghd":

						// Every service option needs a service name at args[1]. Beyond that, only
						// the heap dump checks further arguments; the others ignore extras.
						if (args.length > 1) {
							NannyProcessUtil nannyProcessUtil = new NannyProcessUtil();
							// The inner switch reads args[0] again. "-restart" has no case of its
							// own and reaches default, because the outer case list admits only the
							// options named there.
							switch(args[0]) {
								case "-start":
								nannyProcessUtil.startService(args[1]);
								break;
								case "-stop":
								nannyProcessUtil.stopService(args[1]);
								break;
								case "-getServiceInfo":
								case "-gi":
								nannyProcessUtil.getServiceInfo(args[1]);
								break;
								case "-generateThreadDump":
								case "-gtd":
								nannyProcessUtil.generateThreadDump(args[1]);
								break;
								case "-generateHeapDump":
								case "-ghd":
								// A heap dump needs exactly "-ghd <svc> -file <path>", with the
								// path at args[3].
								if (args.length == 4 && args[2].equals("-file")) {
									nannyProcessUtil.generateHeapDump(args[1], args[3]);
								} else {
									raiseInvalidOrMissingOptionError();
								}
								break;
								default: // default to -restart
								nannyProcessUtil.restartService(args[1]);
								break;
							}
						} else {
							raiseInvalidOrMissingOptionError();
						}
						break;


						case "-startAll":
						case "-stopAll":
						// No length check, so trailing arguments are ignored.
						NannyProcessUtil nannyProcessUtil = new NannyProcessUtil();
						if (args[0].equals("-startAll")) {
							nannyProcessUtil.startAllServices();
						} else {
							nannyProcessUtil.stopAllServices();
						}
						break;

						case "-listServices":
						case "-ls":
                        new NannyProcessUtil().listAllServicesStatus();
						break;

						case "-listHacStatus":
						case "-lhs":
						// will throw unsupported if run on gateway server
						ensureRunningOnProcessingServerOrExit();					
						
						// The role guard above runs before this argument check, so on a gateway
						// even a malformed command reports the processing-server error.
						if (args.length == 1) {
							new HacStatusUtil().listHacStatus();
						} else {
							raiseInvalidOptionError();
						}
						break;

						case "-getCMDBCapacity":
						case "-gc":
						// will throw unsupported if run on gateway server
						ensureRunningOnProcessingServerOrExit();
						
						// Rejects container deployments through s_isDockerEnv. The processing
						// check runs first, so a gateway in a container gets the processing-server
						// message.
						ensureRunningOnClassicOrExit();
						
						if (args.length == 1) {
							new CmdbServicesUtil().getCMDBCapacity();
						} else if (args.length == 3) {
							if (args[1].equals("-c")) {
								new CmdbServicesUtil().getCustomerCapacity(Integer.parseInt(args[2]));	
							} else {
								raiseInvalidOrMissingOptionError();
							}
						} else {
							raiseInvalidOptionError();
						}
						break;

						case "-getTQLCount":
						case "-gtc":
						// will throw unsupported if run on gateway server
						ensureRunningOnProcessingServerOrExit();
						
						if (args.length == 3) {
							if (args[1].equals("-name")) {
								// Without "-c", the platform's default customer id is used.
								new CmdbServicesUtil().getTqlCount(PlatformConstants.DEFAULT_CUSTOMER_ID, args[2]);
							} else {
								raiseInvalidOrMissingOptionError();
							}
						} else if (args.length == 5) {
							if (args[1].equals("-name") && args[3].equals("-c")) {
								new CmdbServicesUtil().getTqlCount(Integer.parseInt(args[4]), args[2]);					
							} else {
								raiseInvalidOrMissingOptionError();
							}
						} else {
							raiseInvalidOrMissingOptionError();
						}
						break;

						case "-getCiResolverTQLCount":
						case "-gctc":
						// will throw unsupported if run on gateway server
						ensureRunningOnProcessingServerOrExit();
						
						if (args.length == 1) {
							// Both forms pass the same literal second argument; only the customer
							// id varies, defaulting to the platform constant.
							new CmdbServicesUtil().getCiResolverTqlCount(PlatformConstants.DEFAULT_CUSTOMER_ID, "opr");
						} else if (args.length == 3) {
							if (args[1].equals("-c")) {
								new CmdbServicesUtil().getCiResolverTqlCount(Integer.parseInt(args[2]), "opr");
							} else {
								raiseInvalidOrMissingOptionError();
							}
						} else {
							raiseInvalidOptionError();
						}
						break;


						case "-reset":
						case "-getReport":
						case "-gr":
						// will throw unsupported if run on gateway server
						ensureRunningOnProcessingServerOrExit();
						
						// Arguments after the option are ignored. args[0] alone decides between
						// resetting and either report alias.
						PipelineStatsUtil pipelineStats = new PipelineStatsUtil();
						if (args[0].equals("-reset")) {
							pipelineStats.reset();    		
						} else {
							pipelineStats.getReport();
						}
						break;


						case "-showForwardingStats":
						case "-sfs":
						case "-showForwardingAssignments":
						case "-sfa":
						// will throw unsupported if run on gateway server
						ensureRunningOnProcessingServerOrExit();
						
						EventForwardingUtil forwardingUtil = new EventForwardingUtil();
						if (args.length == 1) {
							// The assignments command is recognized by both its long and short
							// alias; every other alias in this case group is a statistics command.
							if (!args[0].equals("-showForwardingAssignments") && !args[0].equals("-sfa")) {
								forwardingUtil.showEventForwardingStatistics(null, false);
							} else {
								forwardingUtil.showCurrentForwardingProcessors(null);
							}
						} else if (args.length == 2) {
							// "-details" is valid only for statistics, so "-sfa -details" is
							// rejected.
							if (args[1].equals("-details") && !args[0].equals("-showForwardingAssignments") && !args[0].equals("-sfa")) {
								forwardingUtil.showEventForwardingStatistics(null, true);
							}
							else {
								raiseInvalidOrMissingOptionError();
							}
						}  else if (args.length == 3) {
							String target = null;
							// Rejects "-t -details" so the flag is not taken as a target name. The
							// raise call throws, so the dispatch after this runs only with a real
							// target.
							if (args[1].equals("-t") && !args[2].equals("-details")) {
								target = args[2];
							} else {
								raiseInvalidOrMissingOptionError();
							}
							if (!args[0].equals("-showForwardingAssignments") && !args[0].equals("-sfa")) {
								forwardingUtil.showEventForwardingStatistics(target, false);
							} else {
								forwardingUtil.showCurrentForwardingProcessors(target);
							}

						}  else if (args.length == 4) {
							// Four arguments are accepted only as "-sfs -t <target> -details" (or
							// the long alias); the assignments form has no four-argument shape.
							if (args[1].equals("-t") && args[3].equals("-details") && !args[0].equals("-showForwardingAssignments") && !args[0].equals("-sfa")) {
								forwardingUtil.showEventForwardingStatistics(args[2], true);
							}
							else {
								raiseInvalidOrMissingOptionError();
							}
						} else {
							raiseInvalidOrMissingOptionError();
						}                

						break;

						case "-printSettings":
						case "-ps":
						{
							// A typical server enables both sides. For example, typical gives
							// (true, true), gateway gives (false, true), and processing gives
							// (true, false).
							boolean isProc = s_isProcessing || s_isTypical;
							boolean isGtw = s_isGateway || s_isTypical;

							if (args.length == 1) {
								new CiResolverUtil(isProc, isGtw).printCiResolverSettings();
							} else {
								raiseInvalidOptionError();
							}
						}
						break;

						case "-printCiTypeHistogram":
						case "-ph":
						// will throw unsupported if run on gateway server
						ensureRunningOnProcessingServerOrExit();
						
						if (args.length == 1) {
							// Fixed to the processing side (true, false), since the guard above
							// has already refused gateways.
							new CiResolverUtil(true, false).printCiTypeHistogram();
						} else {
							raiseInvalidOptionError();
						}
						break;

						case "-testResolveHint":
						case "-trh":
						// will throw unsupported if run on gateway server
						ensureRunningOnProcessingServerOrExit();
						
						if (args.length == 3) {
							if (args[1].equals("-hint")) {
								new CiResolverUtil(true, false).testResolveHint("opr", args[2], null);
							} else {
								raiseInvalidOptionError();
							}
						} else if (args.length == 5) {
							if (args[1].equals("-hint") && args[3].equals("-eti")) {
								new CiResolverUtil(true, false).testResolveHint("opr", args[2], args[4]);
							} else {
								raiseInvalidOptionError();
							}
						} else {
							raiseInvalidOptionError();
						}
						break;

						case "-showActiveSessions":
						case "-sas":
						// Only the processing flag is refused. Gateway, typical and unrecognized
						// install types all pass.
						if (s_isProcessing) {
							// will throw unsupported if run on processing server
							raiseOnlyGatewayServerSupportedError();
						} else if (args.length == 1) {
							new UIBrowserUtil(false).showActiveSessions();	
						} else {
							raiseInvalidOptionError();
						}
						break;

						case "-showSessionStats":
						case "-sss":
						if (s_isProcessing) {
							// will throw unsupported if run on processing server
							raiseOnlyGatewayServerSupportedError();
						} else if (args.length == 1) {					
							new UIBrowserUtil(false).getSessionStats();
						} else {
							raiseInvalidOptionError();
						}
						break;

						case "-getEventCacheSize":
						case "-gcs":
						if (s_isProcessing) {
							// will throw unsupported if run on processing server
							raiseOnlyGatewayServerSupportedError();
						} else if (args.length == 1) {
							new UIBrowserUtil(false).getBrowserCacheSize();
						} else {
							raiseInvalidOptionError();
						}
						break;
				
						case "-checkLdap":
						case "-cl":
						if (args.length == 1) {
							reportLdapStatus(new LdapUtil());
						} else {
							raiseInvalidOptionError();
						}
						break;

						case "-cf":
						if (args.length == 1) {
							reportClosedFilters(new EventFilterUtil());
						} else {
							raiseInvalidOptionError();
						}
						break;

						case "-showLdapConfig":
						case "-slc":
							
							if (args.length == 1) {
								LdapUtil ldapUtil = new LdapUtil(); 
								// Boolean.TRUE.equals treats a null result the same as false, so
								// an unreachable repository also prints "not enabled" here.
								// reportLdapStatus, by contrast, reports that case separately.
								if (Boolean.TRUE.equals(ldapUtil.isLdapRunning())) {
									ldapUtil.printLdapConfig();
								} else {
									System.err.println(
									"LDAP is not enabled on this system");
								}
							} else {
								raiseInvalidOptionsError();
							}
						break;

						case "-getDNS":
						if (args.length == 2) {
							// The hostname is passed on unchanged; Util.getDNS does the lookup and
							// any output.
							Util.getDNS(args[1]);
						} else {
							raiseInvalidOptionError();
						}
						break;

						case "-help":
						case "-h":
						// Explicit help reaches the exit(0) below, unlike the no-argument case,
						// which exits 2.
						usage();
						break;

						default:
						raiseInvalidOptionError();
						break;
					}
					// Reached only when no exception was thrown. System.exit ends the JVM even if
					// helper threads are still running.
					System.exit(0);
				} catch (CommandLineException e) {
					System.err.println(e.getMessage());
					System.exit(2);
				}
			} else {
				usage();
				System.exit(2);
			}
		}
		catch (final Throwable e) {
		    // Catches everything that is not a CommandLineException, such as NumberFormatException
		    // from customer ids or failures inside helpers. A throwable without a message prints
		    // "Error: null", because concatenation renders null as text.
		    System.err.println("Error: " + e.getMessage());
		    System.exit(1);
		}
	}
	/**
	 * Prints to stdout. The sections for processing-side tools are hidden when s_isGateway is set,
	 * so processing and typical servers see every section, while the UI browser section always
	 * prints.
	 */
	private static void usage() {
		System.out.println("");
        System.out.println("Usage: opr-support-utils -help [-h]");
        System.out.println("");
        System.out.println("Setting Utility:");
        System.out.println("                         -list_contexts [-v]");
        System.out.println("                         -list_servers [-v]");
        System.out.println("                         -list_settings -all [-v]");
        System.out.println("                         -list_settings -context <name> [-c <customerId>|-s <server>|-all] [-v]");
        System.out.println("                         -list_changedsettings -all [-v]");
        System.out.println("                         -list_changedsettings -context <name> [-c <customerId>|-s <server>|-all] [-v]");
        System.out.println("                         -get_setting -context <name> -get <name>  [-c <customerId>|-s <server>] [-v]");
        System.out.println("                         -set_setting -context <name> -set <name> <value> [-c <customerId>|-s <server>]");
        System.out.println("");
        System.out.println("Bus Configuration:");
        System.out.println("                         -bus -getport");
        System.out.println("                         -bus -setport <port>");
        System.out.println("                         -bus -genpasswd");
        System.out.println("                         -bus -getserver");
        System.out.println("                         -bus -setserver <server>");
		System.out.println("                         -bus -resetserver");
		System.out.println("    NOTES:");
        System.out.println("      *** 1. Stop all OMi servers before using -setport, -genpasswd, or -resetserver. ***");
		System.out.println("      *** 2. Using -resetserver might cause loss of buffered messages.                ***");
		System.out.println("      *** 3. Using -setserver when <server> is not running                            ***");
        System.out.println("      ***    might stall the bus and cause loss of buffered messages.                 ***");
        System.out.println("");
        System.out.println("License Checker:");
        System.out.println("                         -listLicenseInfo | -ll");
        System.out.println("");
        System.out.println("LDAP Utility:");
        System.out.println("                         -showLdapConfig | -slc");
        System.out.println("                         -checkLdap | -cl");
        System.out.println("");
        System.out.println("Process Status Util:");
        System.out.println("                         -startAll");
        System.out.println("                         -stopAll");
        System.out.println("                         -start <svcname>");
        System.out.println("                         -stop <svcname>");
        System.out.println("                         -restart <svcname>");
        System.out.println("                         (-showVmParams | -svp) [-p <svcname>]");
        System.out.println("                         (-getServiceInfo | -gi) <svcname>");
		System.out.println("                         (-generateThreadDump | -gtd) (<svcname>|nanny)");		
		System.out.println("                         (-generateHeapDump | -ghd) (<svcname>|nanny) -file <hprofFilePath>");        
        System.out.println("                         -listServices | -ls");
        System.out.println("");        
        
        
        // Hides the help for options whose handlers call ensureRunningOnProcessingServerOrExit and
        // so refuse gateways.
        if(!s_isGateway) {
        	
        	System.out.println("Hac Status Util:");
        	System.out.println("                         -listHacStatus | -lhs");
        	System.out.println("");

        	System.out.println("CMDB Service Util:");
        	System.out.println("                         (-getCMDBCapacity | -gc) [-c <customerId>]");
       	 	System.out.println("                         (-getTQLCount | -gtc) -name <tqlName> [-c customerId]");
        	System.out.println("                         (-getCiResolverTQLCount | -gctc) [-c customerId]");
        	System.out.println("");

        	System.out.println("Event Channel Statistics:");
        	System.out.println("                         -reset");
        	System.out.println("                         -getReport | -gr");
        	System.out.println("");

        	System.out.println("Event Forwarding Util:");
	        System.out.println("                         (-showForwardingStats | -sfs) [-t <target>] [-details]");
        	System.out.println("                         (-showForwardingAssignments | -sfa) [-t <target>]");
        	System.out.println("");        
        }
        
        
        // Same gateway test as above, applied to the CI resolver section.
        if(!s_isGateway) {
        	
        	System.out.println("Ci Resolver Util:");
        	System.out.println("                         -printSettings | -ps");
        	System.out.println("                         (-testResolveHint | -trh) -hint <ciHint> [-eti <etiHint>]");
            System.out.println("                         -printCiTypeHistogram | -ph");
            System.out.println("");
        }
        
        System.out.println("UI Browser Util (on gateway or typical only):");
        System.out.println("                         -showActiveSessions | -sas");
		System.out.println("                         -showSessionStats | -sss");
		System.out.println("                         -getEventCacheSize | -gcs");
		System.out.println("");        

        System.out.println("DNS Check Util:");
        System.out.println("                         -getDNS <hostname>");
        System.out.println("");

        System.out.println("Closed Event Filter Check Util:");
        System.out.println("                         -cf");
        System.out.println("");
   } 
	
	/**
	 * Always throws. Because the method is declared void, callers use it as a statement, and
	 * control leaves through the CommandLineException catch in main.
	 */
	private static void raiseInvalidOptionError() throws CommandLineException {
		throw new CommandLineException("Invalid option. See usage with -help");
	}
	
	private static void raiseInvalidOptionsError() throws CommandLineException {
		throw new CommandLineException("Invalid options. See usage with -help");
	}

	private static void raiseInvalidOrMissingOptionError() throws CommandLineException {
		throw new CommandLineException("Invalid or missing option. See usage with -help");
	}
	
	private static void raiseOnlyProcessingServerSupportedError() throws CommandLineException {
		throw new CommandLineException("This option is only supported on a processing server.");
	}
	
	private static void raiseOnlyClassicServerSupportedError() throws CommandLineException {
		throw new CommandLineException("This option is only supported in a classic OBM environment.");
	}

	private static void raiseOnlyGatewayServerSupportedError() throws CommandLineException {
		throw new CommandLineException("This option is only supported on a gateway server.");
	}


	/**
	 * Written to stderr by the JMS failure handler, at most once per run.
	 */
	private static void printJmsConnectionNote() {
		System.err.println(
			"Failed to connect to JMS bus. Changes will not be synched to running OMi servers.");
	}
	
	private static void reportClosedFilters(EventFilterUtil filterUtil) {
		filterUtil.printFiltersThatMatchClosedEvents();
	}
	
	/**
	 * isLdapRunning is treated as three-valued: TRUE means connected, FALSE means not connected,
	 * and null means the remote repository could not be reached.
	 */
	private static void reportLdapStatus(LdapUtil ldapUtil) {
		Boolean isLdapRunning = ldapUtil.isLdapRunning();
		if(Boolean.TRUE.equals(isLdapRunning)) {
			System.out.println("LDAP Connected.");
		}
		else if(Boolean.FALSE.equals(isLdapRunning)) {
			System.out.println("LDAP not Connected.");
		}
		else {
			System.err.println(
			"Remote Repository setting for LDAP is not reachable.");
		}
	}

	/**
	 * Only a gateway is refused; typical servers and unrecognized install types pass.
	 */
	private static void ensureRunningOnProcessingServerOrExit() throws CommandLineException {
		if (s_isGateway) {
			raiseOnlyProcessingServerSupportedError();
		}
	}

	private static void ensureRunningOnClassicOrExit() throws CommandLineException {
		// The Boolean field is auto-unboxed here; true means a container deployment, which this
		// option refuses.
		if (s_isDockerEnv) {
			raiseOnlyClassicServerSupportedError();
		}
	}
}

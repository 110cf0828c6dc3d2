/*
 * Imports events from an XML event_list file, plain or gzip-compressed. It either saves them, with
 * their annotations, forwarding records and history lines, straight to the database, or in replay
 * mode resubmits them as new events paced by their original receive times. main calls
 * performRequest, which parses options into fields; performSpecificRequest then validates the
 * file, optionally clears the event store, builds database, cache, CMDB and filter objects, and
 * calls processImport. processEvents streams each event through convertEvent into per-batch lists
 * that commitImport flushes every bulk-size events. A symptom whose cause is not yet committed
 * waits in m_symptoms until checkSymptoms finds the cause in m_committedEvents.
 */
package com.hp.opr.support.util;

import com.hp.opr.api.PlatformConstants;
import com.hp.opr.api.config.Configuration;
import com.hp.opr.api.ws.model.event.OprAnnotation;
import com.hp.opr.api.ws.model.event.OprAnnotationList;
import com.hp.opr.api.ws.model.event.OprEvent;
import com.hp.opr.api.ws.model.event.OprHistoryLine;
import com.hp.opr.api.ws.model.event.OprHistoryLineListReference;
import com.hp.opr.api.ws.model.event.correlation.OprCorrelationRuleReference;
import com.hp.opr.api.ws.model.event.property.OprCorrelationRulePropChange;
import com.hp.opr.api.ws.model.event.property.OprCustomAttributePropertyChange;
import com.hp.opr.api.ws.model.event.property.OprEventPropertyChange;
import com.hp.opr.api.ws.model.event.property.OprEventPropertyNameEnum;
import com.hp.opr.api.ws.model.event.property.OprPropertyChangeOperationEnum;
import com.hp.opr.cli.ArchiveEvents;
import com.hp.opr.cli.CloseEvents;
import com.hp.opr.cli.l10n.EventImporterBundle;
import com.hp.opr.cliutils.api.StandardCliBundle;
import com.hp.opr.cliutils.api.StandardCliOptions;
import com.hp.opr.cliutils.api.UsageSection;
import com.hp.opr.cliutils.api.UserMessenger;
import com.hp.opr.cmdb.api.UcmdbConnection;
import com.hp.opr.common.audit.Audit;
import com.hp.opr.common.audit.AuditImpl;
import com.hp.opr.common.audit.AuditOperation;
import com.hp.opr.common.cli.CliException;
import com.hp.opr.common.cli.EventMaintenanceOperation;
import com.hp.opr.common.cli.LazyEventMaintenanceService;
import com.hp.opr.common.model.Annotation;
import com.hp.opr.common.model.CiResolutionInfo;
import com.hp.opr.common.model.CorrelationType;
import com.hp.opr.common.model.CorrelationWeight;
import com.hp.opr.common.model.Event;
import com.hp.opr.common.model.EventReference;
import com.hp.opr.common.model.ForwardingInfo;
import com.hp.opr.common.model.LifecycleState;
import com.hp.opr.common.model.Priority;
import com.hp.opr.common.model.Severity;
import com.hp.opr.common.model.filters.Filter;
import com.hp.opr.common.model.filters.FilterBy;
import com.hp.opr.common.model.filters.FilterConfigManager;
import com.hp.opr.common.model.filters.FilterConfigManagerImpl;
import com.hp.opr.common.model.filters.access.FilterProvider;
import com.hp.opr.common.model.filters.access.FilterProviderImpl;
import com.hp.opr.common.model.filters.cfg.FilterConfiguration;
import com.hp.opr.common.model.filters.cfg.Purpose;
import com.hp.opr.common.model.historyline.HistoryLine;
import com.hp.opr.common.pipeline.EventWithServerList;
import com.hp.opr.common.store.event.ReInitHandler;
import com.hp.opr.common.sync.ForwardingInfoUtil;
import com.hp.opr.common.ucmdb.UcmdbConnectionAccessor;
import com.hp.opr.common.util.CaseInsensitiveString;
import com.hp.opr.common.web.ConsoleCiCache;
import com.hp.opr.common.ws.util.EventSubmitter;
import com.hp.opr.connectedserver.api.cache.ConnectedServerCache;
import com.hp.opr.db.store.hbm2ddl.DBConfigForProduction;
import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;
import com.hp.opr.features.impl.FeatureServiceImpl;
import com.hp.opr.jms.api.JmsException;
import com.hp.opr.jms.api.JmsProvider;
import com.hp.opr.jms.api.JmsProviderImpl;
import com.hp.opr.oas.cache.OasCacheManager;
import com.hp.opr.oas.cache.OperatorsWorkgroupsCache;
import com.hp.opr.oas.cache.OperatorsWorkgroupsCacheImpl;
import com.hp.opr.platform.api.PlatformEnvironment;
import com.hp.opr.platform.api.config.SettingsManagerConfiguration;
import com.hp.opr.rest.api.exceptions.ServiceUnavailableException;
import com.hp.opr.rest.api.exceptions.WsRequestException;
import com.hp.opr.util.api.logger.Logger;
import com.hp.opr.ws.bql.parser.TokenMgrError;
import com.hp.opr.ws.event.bql.parser.OprEventFilterParser;
import com.hp.opr.ws.event.converter.EventChangeConverter;
import com.hp.opr.ws.event.converter.EventConverter;
import com.hp.opr.ws.event.store.impl.EventSorter;
import com.hp.ucmdb.api.types.TopologyCI;
import com.hp.ucmdb.api.view.result.ViewResult;
import com.hp.ucmdb.api.view.result.ViewResultTreeNode;
import com.mercury.infra.utils.logger.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * All run state lives in instance fields. performSpecificRequest fills the caches, filters and
 * m_events that convertEvent and the commit methods read, so those methods depend on it having run
 * first. The totals and m_committedEvents grow across every batch of one run.
 */
public final class EventImporter {
    /**
     * Runs replayEvents on its own thread while replayObjects polls isDone once a second; both
     * flags are volatile so the polling thread sees the writes. m_success is set only when
     * replayEvents returns normally, so a WsRequestException or any runtime exception leaves it
     * false, while the finally block still sets m_done so the poll loop ends.
     */
    private final class ReplayEvents extends Thread {
        private final List<EventWithServerList> m_eventList;
        private final Set<UUID> m_eventsSent;
        private volatile boolean m_done = false;
        private volatile boolean m_success = false;

        ReplayEvents(List<EventWithServerList> eventList, Set<UUID> eventsSent) {
            super(ReplayEvents.class.getSimpleName());
            m_eventList = eventList;
            m_eventsSent = eventsSent;
        }

        public void run() {
            try {
                replayEvents(m_eventList, m_eventsSent);
                m_success = true;
            } catch (WsRequestException e) {
                // A WsRequestException is only logged here; replayObjects turns the resulting
                // false success flag into an IllegalStateException.
                s_log.error(e, ReplayEvents.class.getSimpleName());
            } finally {
                m_done = true;
            }
        }

        public boolean isDone() {
            return m_done;
        }

        public boolean isSuccess() {
            return m_success;
        }
    }

    private static Logger s_log = Logger.get(EventImporter.class);
    private static final String IMPORT_EVENTS_TOOL = "opr-import-events";
    /**
     * Maximum number of entities saved in one Hibernate transaction by commitImportToDB,
     * independent of the bulk size: a batch of 5000 events is written in chunks of 990, 990, 990,
     * 990, 990 and 50.
     */
    private static final int MAX_COMMIT_SIZE = 990;

    /**
     * Number of queued events that triggers commitImport in processEvents, and the batch size used
     * when replaying; retrieveOptions clamps the option into MIN_BULK_SIZE..MAX_BULK_SIZE.
     */
    private static final int DEFAULT_BULK_SIZE = 990;
    private static final int MAX_BULK_SIZE = 1000000;
    private static final int MIN_BULK_SIZE = 1;

    /**
     * 10240 * 1000 is 10,240,000 bytes, the buffer size passed to both the GZIPInputStream and the
     * BufferedInputStream in getInputStream.
     */
    private static final int INPUT_BUFFER_SIZE = 10240 * 1000;
    public static final String BULK_SIZE = EventImporterBundle.ARG_BULK_SIZE.getMessage();
    public static final String BULK_SIZE_OPTION_LONG = "bulk_size";
    public static final String BULK_SIZE_OPTION_SHORT = "b";

    /**
     * The time factor divides the elapsed original time in getAdjustedTime: 1 keeps the original
     * spacing, 10 replays ten minutes of events in one minute, and 0 makes every adjusted time the
     * current time.
     */
    private static final int DEFAULT_TIME_FACTOR = 1;
    private static final int MAX_TIME_FACTOR = 1000000;
    private static final int MIN_TIME_FACTOR = 0;
    public static final String TIME_FACTOR = EventImporterBundle.ARG_TIME_FACTOR.getMessage();
    public static final String TIME_FACTOR_OPTION_LONG = "time_factor";
    public static final String TIME_FACTOR_OPTION_SHORT = "tf";

    /**
     * The default is Integer.MAX_VALUE seconds; m_maxSleepTime multiplies it by 1000L so the
     * product is computed as a long and does not overflow int.
     */
    private static final int DEFAULT_MAX_SLEEP_TIME = 2147483647;
    private static final long MIN_MAX_SLEEP_TIME = 0;
    public static final String MAX_SLEEP_TIME = EventImporterBundle.ARG_MAX_SLEEP_TIME.getMessage();
    public static final String MAX_SLEEP_TIME_OPTION_LONG = "max_sleep_time";
    public static final String MAX_SLEEP_TIME_OPTION_SHORT = "mst";

    public static final String IMPORT_FILE = EventImporterBundle.ARG_FILENAME.getMessage();
    public static final String IMPORT_OPTION_LONG = "import";
    public static final String IMPORT_OPTION_SHORT = "i";

    public static final String REPLAY_OPTION_LONG = "replay";
    public static final String REPLAY_OPTION_SHORT = "r";

    public static final String QUERY = EventImporterBundle.ARG_QUERY.getMessage();
    public static final String QUERY_OPTION_LONG = "query";
    public static final String QUERY_OPTION_SHORT = "q";

    public static final String TEST_OPTION_LONG = "test";
    public static final String TEST_OPTION_SHORT = "t";

    /**
     * Custom attribute set to "true" on every queued event when the trace option is given.
     */
    public static final CaseInsensitiveString TRACE_CA = new CaseInsensitiveString("__trace__");
    public static final String TRACE_OPTION_LONG = "trace";
    public static final String TRACE_OPTION_SHORT = "tr";

    public static final String EVENT_FILTER_OPTION_LONG = "event_filter";
    public static final String EVENT_FILTER_OPTION_SHORT = "ef";

    public static final String VIEW_FILTER_OPTION_LONG = "view_filter";
    public static final String VIEW_FILTER_OPTION_SHORT = "vf";
    public static final String NAME = EventImporterBundle.ARG_FILTER_NAME.getMessage();

    public static final String CLEAR_OPTION_LONG = "clear";
    public static final String CLEAR_OPTION_SHORT = "cl";

    public static final String HISTORY_OPTION_LONG = "exclude_history";
    public static final String HISTORY_OPTION_SHORT = "eh";

    public static final String FORCE_OPTION_LONG = "force";
    public static final String FORCE_OPTION_SHORT = "f";

    private final UserMessenger m_userMessenger;
    private final StandardCliOptions m_standardCliOptions;


    /**
     * Created in performSpecificRequest with the bulk size as capacity; holds the converted events
     * of the current batch and is emptied by commitImport, or by commitImportToDB when the whole
     * batch already exists.
     */
    private List<EventWithServerList> m_events;
    /**
     * IDs of every event that has passed through commitEvents, whether saved or skipped as already
     * present. It is never cleared, so symptoms parked during any batch can be released once their
     * cause appears here.
     */
    private final Set<UUID> m_committedEvents = new HashSet<UUID>();
    /**
     * Symptom events keyed by the UUID of their cause, held back until the cause is committed; a
     * cause with several symptoms has one list holding them in file order.
     */
    private final Map<UUID, List<OprEvent>> m_symptoms = new HashMap<UUID, List<OprEvent>>();
    /**
     * Per-batch annotations belonging to the events in m_events; cleared together with m_events.
     */
    private final List<Annotation> m_annotations = new ArrayList<Annotation>();
    /**
     * Per-batch history lines belonging to the events in m_events; stays empty in replay and
     * exclude-history runs.
     */
    private final List<HistoryLine> m_historyLines = new ArrayList<HistoryLine>();
    private final Locale m_locale = Locale.getDefault();
    /**
     * Used only for the sleeping message in replayEvents; short date and medium time in the
     * default locale.
     */
    private final DateFormat m_dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
    private OperatorsWorkgroupsCache m_operatorCache;
    private ConsoleCiCache m_consoleCiCache;
    private ConnectedServerCache m_serverCache;
    private EventConverter m_converter;
    private StoreSessionBuilderImpl m_sessionBuilder;
    /**
     * Null until performSpecificRequest creates it, which is why getViewFilter checks it before
     * use.
     */
    private UcmdbConnectionAccessor m_ucmdbConnectionAccessor = null;
    private Audit m_auditor;
    private JmsProvider m_jmsProvider;
    private EventSubmitter m_eventSubmitter;
    private FilterConfigManager m_filterConfigManager;
    private ForwardingInfoUtil m_forwardingInfoUtil;
    private Unmarshaller m_unmarshaller;

    private String m_filename;
    private boolean m_verbose;
    private boolean m_testMode;
    private boolean m_excludeHistoryMode;
    private boolean m_traceMode;
    private boolean m_replayMode;
    private boolean m_clearMode;
    private boolean m_forceMode;
    private int m_bulkSize;
    /**
     * Stored in milliseconds; retrieveOptions reads the option in seconds and multiplies by 1000.
     */
    private long m_maxSleepTime = DEFAULT_MAX_SLEEP_TIME * 1000L;
    private long m_timeFactor = DEFAULT_TIME_FACTOR;
    /**
     * Replay time bases: the first replayed event's original receive time maps to the wall-clock
     * time at that moment. m_baseTime of 0 marks them as unset, so adjustEventTimes sets them once
     * per run, not once per batch.
     */
    private long m_baseCurrentTime = 0L;
    private long m_baseTime = 0L;
    private String m_query;
    private String m_eventFilterName;
    private String m_viewFilterName;
    /**
     * An event is queued only when all three filters match; each is Filter.ANY when its option is
     * absent or, for the named filters, when the name is not found.
     */
    private Filter m_queryFilter;
    private Filter m_eventFilter;
    private Filter m_viewFilter;

    /**
     * Running totals across all batches, reported by commitImport, printResults and the audit
     * entry.
     */
    private long m_total = 0L;
    private long m_totalAnnotations = 0L;
    private long m_totalFI = 0L;
    private long m_totalHL = 0L;

    public EventImporter() {
        // The messenger starts non-verbose; retrieveOptions switches it to verbose once the
        // options are known.
        m_userMessenger = new UserMessenger(false);

        m_standardCliOptions = new StandardCliOptions();
    }

    public static void main(String... args) {
        // Database access permission is checked before logging is initialized or any option is
        // parsed; without it the process exits with 1.
        if (!PlatformEnvironment.checkDbAccessPermission()) {
            StandardCliOptions.printFormattedErrorMessage(StandardCliBundle.ERROR_PERMISSION.getMessage());
            System.exit(1);
        }
        LogFactory.initialize();

        EventImporter eventImporter = new EventImporter();
        // The return code becomes the process exit code: 0 on success, 1 on parse, option or
        // import errors, or -1 passed up from clearEventStore.
        int rc = eventImporter.performRequest(args);
        System.exit(rc);
    }

    /**
     * Parses the command line arguments and executes the requested operation.
     * 
     * @param args
     *            the command line arguments
     * @return <code>0</code> on success
     */
    private int performRequest(String... args) {
        // Assume it will be successful.
        int rc = 0;

        Options options = createOptions();
        CommandLine cmd = null;

        // Parse the command line.
        try {
            // cmd stays null only when parsing fails, and then rc is 1, so the blocks below that
            // dereference cmd never run with null.
            cmd = StandardCliOptions.parse(options, args);
        } catch (ParseException e) {
            StandardCliOptions.printFormattedErrorMessage(e);
            printUsage();
            rc = 1;
        }

        if (rc == 0) {
            // Option values are read even when help or version is requested, so a malformed
            // numeric value fails the run before help is printed.
            rc = retrieveOptions(cmd) ? 0 : 1;
        }

        if (rc == 0) {
            // Perform the request.
            if (cmd.hasOption("help")) {
                printHelp();
            } else if (cmd.hasOption("version")) {
                printVersion();
            } else {
                rc = performSpecificRequest();
            }
        }
        return rc;
    }

    /**
     * Prints the usage string and the command line options.
     */
    private void printHelp() {
        printVersion();
        printUsage();
    }

    /**
     * Prints the component name and its version number.
     */
    private void printVersion() {
        System.out.println(getComponentName() + " " + Version.getProperty("version.fileVersion"));
        System.out.println();
    }

    /**
     * Returns the standard options and the options that are specific to this command line program.
     * 
     * @return the command line options
     */
    private Options createOptions() {
        // Create the standard options.
        Options options = m_standardCliOptions.getOptions();

        // Create the group of mutually exclusive options.
        OptionGroup exclusiveOptions = m_standardCliOptions.getActionOptions();

        // Create the specific options.
        createSpecificOptions(options, exclusiveOptions);

        // Add the list of mutually exclusive options to the list of all options.
        options.addOptionGroup(exclusiveOptions);

        // Return the list of all options.
        return options;
    }

    /**
     * Retrieves the command line options from the specified CommandLine object.
     * 
     * @param commandLine
     *            The CommandLine object holding the options.
     */
    private boolean retrieveOptions(CommandLine commandLine) {
        boolean success = true;
        // Most flags are looked up by their short name and exclude_history by its long name;
        // commons-cli accepts either form for a registered option.
        m_verbose = commandLine.hasOption("verbose");
        m_userMessenger.setVerbose(m_verbose);
        m_testMode = commandLine.hasOption(TEST_OPTION_SHORT);
        m_excludeHistoryMode = commandLine.hasOption(HISTORY_OPTION_LONG);
        m_traceMode = commandLine.hasOption(TRACE_OPTION_SHORT);
        m_replayMode = commandLine.hasOption(REPLAY_OPTION_SHORT);
        m_clearMode = commandLine.hasOption(CLEAR_OPTION_SHORT);
        m_forceMode = commandLine.hasOption(FORCE_OPTION_SHORT);
        m_filename = commandLine.getOptionValue(IMPORT_OPTION_SHORT);
        // Replay forces history exclusion, so convertEvent never collects history lines in replay
        // and the history counts are left out of the output.
        if (m_replayMode) {
            m_excludeHistoryMode = true;
        }
        m_query = commandLine.hasOption(QUERY_OPTION_SHORT) ? commandLine.getOptionValue(QUERY_OPTION_SHORT) : null;
        m_eventFilterName =
                commandLine.hasOption(EVENT_FILTER_OPTION_LONG) ? commandLine.getOptionValue(EVENT_FILTER_OPTION_LONG)
                        : null;
        m_viewFilterName =
                commandLine.hasOption(VIEW_FILTER_OPTION_LONG) ? commandLine.getOptionValue(VIEW_FILTER_OPTION_LONG)
                        : null;

        // bulkSize is null when the option is absent; parseInt is not called then because the
        // default is chosen instead.
        String bulkSize = commandLine.getOptionValue(BULK_SIZE_OPTION_SHORT);
        try {
            int optionBulkSize = commandLine.hasOption(BULK_SIZE_OPTION_SHORT) ? Integer.parseInt(bulkSize) : DEFAULT_BULK_SIZE;
            // Out-of-range values are clamped rather than rejected: -b 0 gives 1 and -b 5000000
            // gives 1000000, while a non-numeric value such as -b abc throws NumberFormatException
            // and fails the run.
            m_bulkSize = optionBulkSize < MIN_BULK_SIZE ? MIN_BULK_SIZE : (optionBulkSize > MAX_BULK_SIZE ? MAX_BULK_SIZE
                    : optionBulkSize);
        } catch (NumberFormatException e) {
            // The log entry uses Locale.US while the user sees the same message in the default
            // locale.
            s_log.error(e, EventImporterBundle.BULK_SIZE_ARG_ERROR.getMessage(Locale.US, bulkSize));
            m_userMessenger.printError(EventImporterBundle.BULK_SIZE_ARG_ERROR.getMessage(m_locale, bulkSize));
            success = false;
        }

        String timeFactor = commandLine.getOptionValue(TIME_FACTOR_OPTION_SHORT);
        try {
            int optionTimeFactor = commandLine.hasOption(TIME_FACTOR_OPTION_SHORT) ? Integer.parseInt(timeFactor) : DEFAULT_TIME_FACTOR;
            // Negative factors clamp to 0, which makes getAdjustedTime return the current time for
            // every event; values above 1000000 clamp to 1000000.
            m_timeFactor = optionTimeFactor < MIN_TIME_FACTOR ? MIN_TIME_FACTOR : (optionTimeFactor > MAX_TIME_FACTOR ? MAX_TIME_FACTOR
                    : optionTimeFactor);
        } catch (NumberFormatException e) {
            s_log.error(e, EventImporterBundle.TIME_FACTOR_ARG_ERROR.getMessage(Locale.US, timeFactor));
            m_userMessenger.printError(EventImporterBundle.TIME_FACTOR_ARG_ERROR.getMessage(m_locale, timeFactor));
            success = false;
        }

        String sleepTime = commandLine.getOptionValue(MAX_SLEEP_TIME_OPTION_SHORT);
        try {
            int optionSleepTime =
                    commandLine.hasOption(MAX_SLEEP_TIME_OPTION_SHORT) ? Integer.parseInt(sleepTime) : DEFAULT_MAX_SLEEP_TIME;
            // Only a lower bound applies: -mst 60 gives 60000 ms and -mst -5 gives 0. The value
            // comes from parseInt, so multiplying by 1000L always fits in a long.
            m_maxSleepTime = (optionSleepTime < MIN_MAX_SLEEP_TIME ? MIN_MAX_SLEEP_TIME : optionSleepTime) * 1000L;
        } catch (NumberFormatException e) {
            s_log.error(e, EventImporterBundle.MAX_SLEEP_TIME_ARG_ERROR.getMessage(Locale.US, sleepTime));
            m_userMessenger.printError(EventImporterBundle.MAX_SLEEP_TIME_ARG_ERROR.getMessage(m_locale, sleepTime));
            success = false;
        }

        // All three numeric options are parsed before returning, so every bad value is reported in
        // one run.
        return success;
    }

    /**
     * Returns a File object with the specified filename and validates it.
     * 
     * @param filename
     *            The name of the file.
     * @return A valid File object if the file is valid, <code>null</code> if it is not valid.
     */
    private File getFile(String filename) {
        // Returns null after printing a specific error for a missing parent directory, an
        // unreadable parent directory, or a missing or unreadable file; callers must check for
        // null. A bare filename has no parent, so only the file checks apply to it.
        File file = new File(filename);
        // The directory checks come first so the user is told which directory is the problem
        // instead of getting only the unreadable-file message.
        if (file.getParentFile() != null) {
            if (!file.getParentFile().exists()) {
                m_userMessenger.printError(EventImporterBundle.MISSING_DIRECTORY_ERROR.getMessage(m_locale,
                        file.getParent()));
                return null;
            }

            if (!file.getParentFile().canRead()) {
                m_userMessenger.printError(EventImporterBundle.CANNOT_READ_DIRECTORY_ERROR.getMessage(m_locale,
                        file.getParent()));
                return null;
            }
        }

        if (file.exists() && file.canRead()) {
            // File exists and can be read.
            return file;
        } else {
            m_userMessenger.printError(EventImporterBundle.CANNOT_READ_FILE_ERROR.getMessage(m_locale,
                    file.getAbsolutePath()));
            return null;
        }
    }

    /**
     * Handles the exception by printing an error message with the exception
     * details to the user.
     * 
     * @param e
     *            The exception to be printed.
     */
    private void handleException(Throwable e) {
        // Log exception message.
        s_log.error(e, "Exception encountered.");

        // Print the exception details.
        String exceptionDetail = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        // Falls back to the exception's simple class name when the message is null, so the user
        // always sees some detail; the stack trace is printed only in verbose mode.
        m_userMessenger.printError(EventImporterBundle.EXCEPTION_ERROR.getMessage(m_locale, exceptionDetail));

        if (m_verbose) {
            e.printStackTrace();
        }
    }

    /**
     * Outputs debugging info of user-selected options.
     */
    private void printUserSelectedOptions() {
        // Runs only in verbose mode; null filter and query names are shown as empty strings and
        // the sleep time is converted back to seconds.
        if (!m_verbose) {
            return;
        }

        // Output the options to be used.
        String msg = EventImporterBundle.OPTIONS_USED.getMessage(
            m_locale,
            m_bulkSize,
            m_clearMode,
            m_eventFilterName == null ? "" : m_eventFilterName,
            m_excludeHistoryMode,
            m_forceMode,
            m_filename,
            m_maxSleepTime / 1000L,
            m_query == null ? "" : m_query,
            m_replayMode,
            m_testMode,
            m_timeFactor,
            m_traceMode,
            m_verbose,
            m_viewFilterName == null ? "" : m_viewFilterName);
        m_userMessenger.printVerbose(msg);
    }

    /**
     * Executes the import command.
     * 
     * @return the result code (<code>0</code> on success).
     */
    private int processImport() {
        InputStream iStream;
        XMLStreamReader xmlReader = null;
        try {
            // The inner finally closes the file stream and the outer finally closes the XML
            // reader; closing an XMLStreamReader does not close its underlying input source, so
            // both closes are needed.
            iStream = getInputStream(m_filename);
            try {
                xmlReader = getXmlStreamReader(iStream);
                processEvents(xmlReader);
            } finally {
                iStream.close();
            }
        } catch (FileNotFoundException e) {
            // Each failure is reported through handleException and the import ends with 1; events
            // committed in earlier batches stay in the database.
            handleException(e);
            return 1;
        } catch (XMLStreamException e) {
            handleException(e);
            return 1;
        } catch (JAXBException e) {
            handleException(e);
            return 1;
        } catch (IOException e) {
            handleException(e);
            return 1;
        } catch (Exception e) {
            handleException(e);
            return 1;
        } finally {
            if (xmlReader != null) {
                // A failure to close the reader is reported but does not change the return code.
                try {
                    xmlReader.close();
                } catch (XMLStreamException e) {
                    handleException(e);
                }
            }
        }

        return 0;
    }

    /**
     * Processes all events from xml and commits to database.
     * 
     * @param xmlReader
     *            xml reader
     * @throws Exception
     *             exception
     */
    private void processEvents(XMLStreamReader xmlReader) throws Exception {
        // start is the reference point for every elapsed-time message and for the audit entry.
        long start = System.currentTimeMillis();
        Object obj;

        // getXmlStreamReader leaves the reader on the first event start tag. Each unmarshal call
        // consumes one whole element, so the loop continues while the reader sits on another start
        // tag and stops at the closing event_list tag.
        while (xmlReader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            obj = m_unmarshaller.unmarshal(xmlReader);
            if (obj instanceof OprEvent) {
                OprEvent oprEvent = (OprEvent) obj;
                // Outside replay a symptom is converted only after its cause is committed, so the
                // cause row exists when commitEvents checks it; otherwise the symptom is parked
                // under its cause ID. Replay does not need this order because
                // resetEventForPlayback clears the cause anyway.
                if (m_replayMode || oprEvent.getCause() == null) {
                    convertEvent(oprEvent);
                } else {
                    // A target ID that is not a valid UUID throws IllegalArgumentException here,
                    // which ends the import through processImport with 1.
                    UUID cause = UUID.fromString(oprEvent.getCause().getTargetId());
                    if (m_committedEvents.contains(cause)) {
                        convertEvent(oprEvent);
                    } else {
                        if (!m_symptoms.containsKey(cause)) {
                            m_symptoms.put(cause, new ArrayList<OprEvent>());
                        }

                        m_symptoms.get(cause).add(oprEvent);
                    }
                }
            } else {
                // Any other unmarshalled object is logged and skipped without stopping the import.
                s_log.error("Expected OprEvent. Unexpected object in XML encountered: ", obj.getClass().getSimpleName());
            }

            // Only events that passed the filters count toward the bulk size. After each commit,
            // symptoms whose causes were just committed move into m_events, so the next batch can
            // start above the bulk size.
            if (m_events.size() >= m_bulkSize) {
                commitImport(start);
                checkSymptoms();
            }

            // Between elements the reader may rest on whitespace, which nextTag skips. When
            // elements sit back to back the reader is already on the next start tag, or on the
            // closing event_list tag after the last event; calling nextTag there would move into
            // that element's children or past the end of the document.
            if (xmlReader.getEventType() != XMLStreamConstants.START_ELEMENT
                    && xmlReader.getEventType() != XMLStreamConstants.END_ELEMENT) {
                xmlReader.nextTag();
            }
        }

        // If the last bulk commit emptied m_events, symptoms released by it are queued here so the
        // loop below commits them.
        if (m_events.isEmpty()) {
            checkSymptoms();
        }

        // Each commit can release symptoms of the events it stored, so commit and release repeat
        // until nothing new is queued. Example: file order C, B, A where A causes B and B causes
        // C; C waits under B and B waits under A; A commits and releases B, B commits and releases
        // C, C commits and the loop ends.
        while (!m_events.isEmpty()) {
            commitImport(start);
            checkSymptoms();
        }

        // Some symptom event causes have not been imported
        // Import them
        for (List<OprEvent> symptomList : m_symptoms.values()) {
            for (OprEvent symptom : symptomList) {
                convertEvent(symptom);
            }
        }

        commitImport(start);

        // Test mode writes no audit entry and sends no notifications, while printResults still
        // reports the counts that would have been imported.
        if (!m_testMode) {
            // Do audit
            StringBuilder msg = new StringBuilder();
            String elapsedTime = DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - start);

            msg.append(EventImporterBundle.AUDIT_EXECUTE.getString(m_locale)).append('\n');
            msg.append(EventImporterBundle.PROCESSED_TOTAL_RESULTS.getMessage(m_locale, m_total, elapsedTime))
                    .append('\n');

            // Annotation, forwarding and history counts apply only to a database import, so a
            // replay audit records just the event total.
            if (!m_replayMode) {
                msg.append(EventImporterBundle.PROCESSED_ANNOTATION_RECORDS.getMessage(m_locale, m_totalAnnotations))
                        .append('\n');
                msg.append(EventImporterBundle.PROCESSED_FORWARDING_RECORDS.getMessage(m_locale, m_totalFI))
                        .append('\n');

                if (!m_excludeHistoryMode) {
                    msg.append(EventImporterBundle.PROCESSED_HISTORY_RECORDS.getMessage(m_locale, m_totalHL));
                }
            }

            m_auditor.submitAuditEntry(msg.toString(), AuditOperation.CREATE_NEW, Audit.AuditCategory.ALL);

            // After a database import the reinit handler runs init, initNotify, notifyReinited and
            // destroy in that order; replay skips it.
            if (!m_replayMode) {
                // Send notifications for all servers
                ReInitHandler reInitHandler = new ReInitHandler(m_jmsProvider);
                reInitHandler.init();
                reInitHandler.initNotify();
                reInitHandler.notifyReinited();

                reInitHandler.destroy();
            }
        }

        printResults(start);
    }

    /**
     * Submits the events.
     * 
     * @param events
     *            list of events
     * @throws WsRequestException
     *             exception
     */
    public synchronized void submitEvents(List<EventWithServerList> events) throws WsRequestException {
        // Called from the ReplayEvents thread. A null or empty batch does nothing; otherwise it
        // prints one dot per batch when not verbose, and a JmsException becomes a
        // ServiceUnavailableException.
        if (events == null || events.isEmpty()) {
            return;
        }

        try {
            m_eventSubmitter.submitEvents(events, false);
            if (m_verbose) {
                m_userMessenger.printInfo(EventImporterBundle.EXECUTE_SUBMIT_EVENTS.getMessage(m_locale, events.size()));
            } else {
                System.out.print(".");
            }
        } catch (JmsException e) {
            s_log.error(e, "JmsException");
            throw new ServiceUnavailableException(e);
        }
    }

    private void checkSymptoms() {
        // Uses the entry iterator so released causes can be removed while iterating; symptoms of a
        // cause not yet committed stay parked. Released symptoms go through convertEvent, so they
        // are filtered and queued in m_events for the next commit.
        if (m_symptoms.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, List<OprEvent>>> causeList = m_symptoms.entrySet().iterator();
        while (causeList.hasNext()) {
            Map.Entry<UUID, List<OprEvent>> entry = causeList.next();
            UUID cause = entry.getKey();
            if (m_committedEvents.contains(cause)) {
                for (OprEvent symptom : entry.getValue()) {
                    convertEvent(symptom);
                }

                causeList.remove();
            }
        }
    }

    /**
     * Prints operation results to the screen.
     * 
     * @param start
     *            time of start of import in milliseconds
     */
    private void printResults(long start) {
        StringBuilder msg = new StringBuilder();
        // The leading blank line separates the summary from the progress dots; per-type counts
        // appear only in verbose, non-replay runs.
        System.out.println();
        String elapsedTime = DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - start);
        msg.append(EventImporterBundle.PROCESSED_TOTAL_RESULTS.getMessage(m_locale, m_total, elapsedTime)).append('\n');
        if (m_verbose) {
            if (!m_replayMode) {
                msg.append(EventImporterBundle.PROCESSED_ANNOTATION_RECORDS.getMessage(m_locale, m_totalAnnotations))
                        .append('\n');
                msg.append(EventImporterBundle.PROCESSED_FORWARDING_RECORDS.getMessage(m_locale, m_totalFI))
                        .append('\n');

                if (!m_excludeHistoryMode) {
                    msg.append(EventImporterBundle.PROCESSED_HISTORY_RECORDS.getMessage(m_locale, m_totalHL));
                }
            }
        }

        m_userMessenger.printInfo(msg.toString());
        System.out.println();
    }

    /**
     * Returns an XMLStreamReader from an InputStream.
     * 
     * @param iStream
     *            Input stream read from file
     * @return XMLStremReader
     * @throws IOException
     *             problem reading input stream
     * @throws XMLStreamException
     *             XML problem reading stream
     */
    private XMLStreamReader getXmlStreamReader(InputStream iStream) throws IOException, XMLStreamException {
        XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
        // Do not resolve DTDs or external entities from the input file.
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(iStream);

        // The root must be an event_list start tag in the expected namespace and its first child
        // an event start tag. An empty list or a wrong root makes require throw
        // XMLStreamException, which processImport reports with return code 1.
        xmlReader.nextTag();
        xmlReader.require(XMLStreamConstants.START_ELEMENT, "http://www.hp.com/2009/software/opr/data_model", "event_list");
        xmlReader.nextTag();
        xmlReader.require(XMLStreamConstants.START_ELEMENT, "http://www.hp.com/2009/software/opr/data_model", "event");

        return xmlReader;
    }

    /**
     * Returns an InputStream for the given file.
     * 
     * @param filename
     *            name of file
     * @return input stream ready for reading
     * @throws IOException
     *             problem opening the file with the filename
     */
    private InputStream getInputStream(String filename) throws IOException {
        File input = getFile(filename);
        boolean isZipFile;

        // Magic Number is in first 2 bytes for gzip files
        RandomAccessFile raf = new RandomAccessFile(input, "r");
        // GZIPInputStream.GZIP_MAGIC holds the two header bytes in little-endian order, so the
        // second byte is shifted into the high position. An empty or one-byte file makes read
        // return -1, leaving magic negative, so it is treated as uncompressed and the XML parser
        // reports the error.
        int magic = 0;
        try {
            int firstByte = raf.read();
            int secondByte = raf.read();
            magic = secondByte << 8 | firstByte;
        } finally {
            raf.close();
        }

        isZipFile = magic == GZIPInputStream.GZIP_MAGIC;

        if (isZipFile && m_verbose) {
            m_userMessenger.printInfo(EventImporterBundle.COMPRESSED_FILE.getMessage(m_locale,
                    input.getCanonicalPath()));
        }

        InputStream is;

        // Either branch wraps a new FileInputStream with the 10,240,000-byte buffer; processImport
        // closes the returned stream.
        if (isZipFile) {
            is = new GZIPInputStream(new FileInputStream(m_filename), INPUT_BUFFER_SIZE);
        } else {
            is = new BufferedInputStream(new FileInputStream(m_filename), INPUT_BUFFER_SIZE);
        }

        return is;
    }

    /**
     * Commit the import to the database.
     * 
     * @param start
     *            time since start of import
     */
    private void commitImport(long start) throws WsRequestException {
        // Returning on an empty batch lets processEvents call this unconditionally after its
        // loops.
        if (m_events.isEmpty()) {
            return;
        }

        int fwdCount = 0;
        // Test mode writes and submits nothing, but counts are still added and the lists cleared,
        // so a test run reports what would be imported.
        if (!m_testMode) {
            if (m_replayMode) {
                replayObjects();
            } else {
                fwdCount = commitImportToDB();
            }
        }

        // Checked again because commitImportToDB clears every list when all events in the batch
        // already exist; such a batch adds nothing to the totals and prints no progress line.
        if (m_events.isEmpty()) {
            return;
        }

        // Totals are taken from the list sizes before they are cleared below; skipped duplicates
        // have already been removed, so only saved or replayed events are counted.
        m_total += m_events.size();
        m_totalAnnotations += m_annotations.size();
        m_totalFI += fwdCount;
        m_totalHL += m_historyLines.size();
        StringBuilder msg = new StringBuilder();
        String elapsedTime = DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - start);
        // Ends the line of progress dots printed by submitEvents before the progress message.
        if (m_replayMode && !m_verbose) {
            System.out.println();
        }
        msg.append(EventImporterBundle.PROCESSED_RESULTS.getMessage(m_locale, m_total, elapsedTime));
        if (m_verbose) {
            if (!m_replayMode) {
                msg.append('\n').append(
                        EventImporterBundle.PROCESSED_EVENT_RECORDS.getMessage(m_locale, m_events.size()));
                msg.append('\n').append(
                        EventImporterBundle.PROCESSED_ANNOTATION_RECORDS.getMessage(m_locale, m_annotations.size()));
                msg.append('\n').append(
                        EventImporterBundle.PROCESSED_FORWARDING_RECORDS.getMessage(m_locale, fwdCount));

                if (!m_excludeHistoryMode) {
                    msg.append('\n').append(
                            EventImporterBundle.PROCESSED_HISTORY_RECORDS.getMessage(m_locale, m_historyLines.size()));
                }
            }
        }

        m_userMessenger.printInfo(msg.toString());
        // Only the per-batch lists are cleared; m_symptoms and m_committedEvents carry over to
        // later batches.
        m_events.clear();
        m_annotations.clear();
        m_historyLines.clear();
    }

    /**
     * Replay all events in the collection by sending them to the platform.
     * 
     * @throws WsRequestException
     *             exception
     */
    private void replayObjects() throws WsRequestException {
        ReplayEvents replayEvents = null;
        Set<UUID> eventsSent = new HashSet<UUID>();

        if (!m_events.isEmpty()) {
            // Sort events by time received
            Collections.sort(m_events, new EventSorter(EventSorter.OrderByKey.time_received, false));
            // The sorted events are copied into a separate list for the worker thread, so clearing
            // m_events afterwards does not touch the thread's list.
            List<EventWithServerList> eventsToSend = new ArrayList<EventWithServerList>(m_events.size());
            eventsToSend.addAll(m_events);

            replayEvents = new ReplayEvents(eventsToSend, eventsSent);
            replayEvents.start();
        }

        // Blocks, polling once a second, until the worker sets its done flag; interrupts are
        // ignored, so a batch's replay always finishes before the next batch is read.
        while (replayEvents != null && !replayEvents.isDone()) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // Do nothing
            }
        }

        // Any failure on the worker thread surfaces here as an IllegalStateException, which ends
        // processEvents and makes processImport return 1.
        if (replayEvents != null && !replayEvents.isSuccess()) {
            throw new IllegalStateException(EventImporterBundle.SUBMIT_EVENTS_ERROR.getMessage(m_locale));
        }

    }

    /**
     * Replay a list of events.
     * 
     * @param eventsList
     *            events to send
     * @throws WsRequestException
     *             error
     */
    private void replayEvents(List<EventWithServerList> eventsList, Set<UUID> eventsSent) throws WsRequestException {
        // Events whose adjusted receive time has passed accumulate and are sent in batches of
        // m_bulkSize; an event still in the future first flushes the pending batch and then waits.
        // Example with factor 1 and events 0 s, 5 s and 20 s apart: the first goes at once, the
        // second after a 5 s wait, the third after about 15 s more, with the sleeping message
        // because that wait exceeds 9999 ms.
        if (eventsList == null || eventsList.isEmpty()) {
            return;
        }

        Iterator<EventWithServerList> events = eventsList.iterator();
        EventWithServerList event;
        List<EventWithServerList> eventsToSend = new ArrayList<EventWithServerList>();
        // now is refreshed only after a wait, so events handled without waiting are all compared
        // against the same timestamp.
        Date now = new Date();
        while (events.hasNext()) {
            // The size check runs before the next event is added, so each submitted batch holds at
            // most m_bulkSize events.
            if (eventsToSend.size() >= m_bulkSize) {
                submitEvents(eventsToSend);
                for (EventWithServerList sent : eventsToSend) {
                    eventsSent.add(sent.getId());
                }
                eventsToSend.clear();
            }

            event = events.next();
            adjustEventTimes(now, event);

            if (now.getTime() >= event.getTimeReceived().getTime()) {
                eventsToSend.add(event);
            } else {
                if (!eventsToSend.isEmpty()) {
                    submitEvents(eventsToSend);
                    for (EventWithServerList sent : eventsToSend) {
                        eventsSent.add(sent.getId());
                    }
                    eventsToSend.clear();
                }
                // Wait
                while (now.getTime() < event.getTimeReceived().getTime()) {
                    try {
                        long sleepTime = event.getTimeReceived().getTime() - now.getTime();
                        if (sleepTime <= 0) {
                            break;
                        } else if (sleepTime > 9999L) {
                            String dateTime = m_dateFormatter.format(event.getTimeReceived());
                            if (!m_verbose) {
                                System.out.println();
                            }
                            m_userMessenger.printInfo(EventImporterBundle.SLEEPING_TIME.getMessage(m_locale, dateTime));
                        }
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                    now = new Date();
                }

                eventsToSend.add(event);
            }
        }

        // Sends whatever remains after the last event.
        if (!eventsToSend.isEmpty()) {
            submitEvents(eventsToSend);
            for (EventWithServerList sent : eventsToSend) {
                eventsSent.add(sent.getId());
            }
            eventsToSend.clear();
        }
    }

    /**
     * Adjust the event times for replay.
     * 
     * @param now
     *            time now
     * @param event
     *            event
     */
    private synchronized void adjustEventTimes(Date now, EventWithServerList event) {
        // The first replayed event of the run fixes the bases, mapping its original receive time
        // to the current time. The bases are fields, so later batches continue the same timeline.
        if (m_baseTime == 0L) {
            m_baseCurrentTime = now.getTime();
            m_baseTime = event.getTimeReceived().getTime();
        }

        Date newTimeReceived = getAdjustedTime(event.getTimeReceived(), m_baseTime, m_baseCurrentTime);
        // Caps the wait: if the adjusted receive time lies more than m_maxSleepTime ahead, the
        // current-time base moves back by the excess, shifting this and all later events earlier.
        // Example with factor 1 and a 60 s cap: an event 300 s after the base, checked 10 s after
        // the base was set, is 290 s ahead; the base moves back 230 s, so it is due in exactly 60
        // s.
        if (newTimeReceived.getTime() - now.getTime() > m_maxSleepTime) {
            m_baseCurrentTime -= (newTimeReceived.getTime() - now.getTime() - m_maxSleepTime);
        }

        // Receive, first-receive, creation and state-change times are all mapped with the same
        // bases, so within one event their gaps are divided by the same factor.
        event.getEvent().setTimeReceived(getAdjustedTime(event.getTimeReceived(), m_baseTime, m_baseCurrentTime));
        event.getEvent().setTimeFirstReceived(
                getAdjustedTime(event.getTimeFirstReceived(), m_baseTime, m_baseCurrentTime));
        event.getEvent().setTimeCreated(getAdjustedTime(event.getTimeCreated(), m_baseTime, m_baseCurrentTime));
        event.getEvent().setState(event.getState(),
                getAdjustedTime(event.getTimeStateChanged(), m_baseTime, m_baseCurrentTime));
    }

    /**
     * Commits the imported data to the database.
     */
    private int commitImportToDB() {
        // Events are saved first, in chunks of MAX_COMMIT_SIZE, because the annotations and
        // history lines of events found to exist already must be dropped before those are saved.
        SessionFactory sessionFactory = m_sessionBuilder.getSessionFactory();
        Set<UUID> skipped = new HashSet<UUID>();

        // Commit events
        Collection<Event> events = new ArrayList<Event>(MAX_COMMIT_SIZE);
        for (EventWithServerList event : m_events) {
            events.add(event.getEvent());

            // commitEvents clears the chunk after a successful commit, so the same collection is
            // refilled for the next chunk.
            if (events.size() >= MAX_COMMIT_SIZE) {
                skipped.addAll(commitEvents(sessionFactory, events));
            }
        }

        if (!events.isEmpty()) {
            skipped.addAll(commitEvents(sessionFactory, events));
        }

        // When every event in the batch already exists nothing else is saved, and the empty lists
        // make commitImport skip its totals.
        if (skipped.size() == m_events.size()) {
            // All events were skipped
            // No further processing is necessary.
            m_events.clear();
            m_annotations.clear();
            m_historyLines.clear();
            return 0;
        }

        // Annotations and history lines of skipped events are removed as well, so importing the
        // same file again does not add rows to events that are already stored.
        if (!skipped.isEmpty()) {
            // Remove skipped events, annotations, history lines, etc.
            Iterator<EventWithServerList> it = m_events.iterator();
            while (it.hasNext()) {
                EventWithServerList event = it.next();
                if (skipped.contains(event.getId())) {
                    it.remove();
                }
            }

            Iterator<Annotation> it1 = m_annotations.iterator();
            while (it1.hasNext()) {
                Annotation annotation = it1.next();
                if (skipped.contains(annotation.getEventReference())) {
                    it1.remove();
                }
            }

            Iterator<HistoryLine> it2 = m_historyLines.iterator();
            while (it2.hasNext()) {
                HistoryLine historyLine = it2.next();
                if (skipped.contains(historyLine.getEventRef().getId())) {
                    it2.remove();
                }
            }
        }

        // Commit annotations
        Collection<Annotation> annotations = new ArrayList<Annotation>(MAX_COMMIT_SIZE);
        // Annotations follow the same chunking as events; commitAnnotations empties the collection
        // after each commit.
        for (Annotation annotation : m_annotations) {
            annotations.add(annotation);

            if (annotations.size() >= MAX_COMMIT_SIZE) {
                commitAnnotations(sessionFactory, annotations);
            }
        }

        if (!annotations.isEmpty()) {
            commitAnnotations(sessionFactory, annotations);
        }

        int fwdCount = 0;

        // Commit forwarding info
        Collection<ForwardingInfo> fwdInfos = new ArrayList<ForwardingInfo>(MAX_COMMIT_SIZE);
        for (EventWithServerList event : m_events) {
            // Each event contributes its own forwarding list, from which convertEvent has already
            // removed the records isSelf accepted.
            if (event.getFwInfos() != null) {
                fwdInfos.addAll(event.getFwInfos());
            }

            // An event's whole list is added before the size check, so a chunk can exceed
            // MAX_COMMIT_SIZE: 988 queued plus an event with 5 gives a commit of 993. fwdCount is
            // read before the commit empties the collection.
            if (fwdInfos.size() >= MAX_COMMIT_SIZE) {
                fwdCount += fwdInfos.size();
                commitForwardingInfo(sessionFactory, fwdInfos);
            }
        }

        if (!fwdInfos.isEmpty()) {
            fwdCount += fwdInfos.size();
            commitForwardingInfo(sessionFactory, fwdInfos);
        }

        // Commit history lines
        if (!m_excludeHistoryMode) {
            Collection<HistoryLine> historyLines = new ArrayList<HistoryLine>(MAX_COMMIT_SIZE);
            for (HistoryLine historyLine : m_historyLines) {
                historyLines.add(historyLine);

                if (historyLines.size() >= MAX_COMMIT_SIZE) {
                    commitHistoryLines(sessionFactory, historyLines);
                }
            }

            if (!historyLines.isEmpty()) {
                commitHistoryLines(sessionFactory, historyLines);
            }
        }

        // The number of forwarding records saved in this batch; commitImport adds it to m_totalFI.
        return fwdCount;
    }

    /**
     * Commit a set of events.
     * 
     * @param sessionFactory
     *            session factory
     * @param events
     *            events
     * 
     * @return skipped event ids
     */
    private Set<UUID> commitEvents(SessionFactory sessionFactory, Collection<Event> events) {
        // Each chunk uses its own session and transaction. An event whose ID already exists is
        // skipped, not saved. A cause is cleared when session.get finds it neither in the database
        // nor among events saved earlier in this open session.
        Set<UUID> skipped = new HashSet<UUID>();
        Session session = null;
        Transaction tx = null;
        try {
            session = sessionFactory.openSession();
            tx = session.beginTransaction();
            for (Event event : events) {
                if (session.get(Event.class, event.getId()) != null) {
                    skipped.add(event.getId());
                } else {
                    if (event.getCause() != null && session.get(Event.class, event.getCause().getId()) == null) {
                        event.setCause(null);
                    }
                    session.save(event);
                }

                // Skipped IDs are added too, so symptoms whose cause was already stored are still
                // released.
                m_committedEvents.add(event.getId());
            }

            tx.commit();
            events.clear();
            return skipped;
        } catch (HibernateException e) {
            if (tx != null) {
                tx.rollback();
            }

            s_log.error(e, "HibernateException");
            throw e;
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Commit a set of annotations.
     * 
     * @param sessionFactory
     *            session factory
     * @param annotations
     *            annotations
     * @return success
     */
    private boolean commitAnnotations(SessionFactory sessionFactory, Collection<Annotation> annotations) {
        // Same session-per-chunk pattern as commitEvents but with no existence check: every
        // annotation is saved, the chunk is cleared only after the commit, and a
        // HibernateException rolls back and propagates, so the method returns true or throws.
        Session session = null;
        Transaction tx = null;
        try {
            session = sessionFactory.openSession();
            tx = session.beginTransaction();
            for (Annotation annotation : annotations) {
                session.save(annotation);
            }

            tx.commit();
            annotations.clear();
            return true;
        } catch (HibernateException e) {
            if (tx != null) {
                tx.rollback();
            }

            s_log.error(e, "HibernateException");
            throw e;
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Commit a set of forwarding infos.
     * 
     * @param sessionFactory
     *            session factory
     * @param forwardingInfos
     *            list of forwarding infos to save
     * @return success
     */
    private boolean commitForwardingInfo(SessionFactory sessionFactory, Collection<ForwardingInfo> forwardingInfos) {
        // Forwarding records are saved like annotations; the collection is cleared only on
        // success, so the caller can reuse it for the next chunk.
        Session session = null;
        Transaction tx = null;
        try {
            session = sessionFactory.openSession();
            tx = session.beginTransaction();
            for (ForwardingInfo fInfo : forwardingInfos) {
                session.save(fInfo);
            }

            tx.commit();
            forwardingInfos.clear();
            return true;
        } catch (HibernateException e) {
            if (tx != null) {
                tx.rollback();
            }

            s_log.error(e, "HibernateException");
            throw e;
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Commit a set of history lines.
     * 
     * @param sessionFactory
     *            session factory
     * @param historyLines
     *            list of history lines to save
     * @return success
     */
    private boolean commitHistoryLines(SessionFactory sessionFactory, Collection<HistoryLine> historyLines) {
        // History lines are saved like annotations, one transaction per chunk, with the collection
        // cleared only after the commit.
        Session session = null;
        Transaction tx = null;
        try {
            session = sessionFactory.openSession();
            tx = session.beginTransaction();
            for (HistoryLine historyLine : historyLines) {
                session.save(historyLine);
            }

            tx.commit();
            historyLines.clear();
            return true;
        } catch (HibernateException e) {
            if (tx != null) {
                tx.rollback();
            }

            s_log.error(e, "HibernateException");
            throw e;
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Converts an OprEvent and queues it, with its annotations and history lines, for import.
     * 
     * @param oprEvent
     *            The OprEvent to convert.
     */
    private void convertEvent(OprEvent oprEvent) {
        // Preserve original annotations and history line refs.
        OprAnnotationList oprAnnotationList = oprEvent.getAnnotations();
        // Both are read before conversion. The history reference is set back on oprEvent after
        // toEvent, so revertEvent, which reads it from oprEvent in replay, and the history
        // conversion below both use the reference captured here.
        OprHistoryLineListReference oprHistoryLineListRef = oprEvent.getHistoryListRef();

        // CI global IDs are resolved to local IDs before conversion, so the converted event
        // carries the resolved references.
        setCiIds(oprEvent);

        // Handle re-play case.
        if (m_replayMode) {
            // The source ID is kept as the original ID and a random UUID replaces it, so replayed
            // events never reuse the IDs of the events they copy.
            oprEvent.setOriginalId(oprEvent.getId());
            oprEvent.setId(UUID.randomUUID().toString());
        }

        EventWithServerList event = m_converter.toEvent(oprEvent, m_serverCache, m_operatorCache);

        // Set the original history line refs.
        oprEvent.setHistoryListRef(oprHistoryLineListRef);

        // Apply filters
        if (!m_queryFilter.matches(event.getEvent()) || !m_eventFilter.matches(event.getEvent())
                || !m_viewFilter.matches(event.getEvent())) {
            return;
        }

        if (m_replayMode) {
            // Replay resets the event instead of converting annotations; a database import queues
            // annotations linked to the event's ID.
            resetEventForPlayback(oprEvent, event);
        } else {
            List<Annotation> annotations = convertAnnotations(oprEvent, oprAnnotationList, event);
            m_annotations.addAll(annotations);
        }

        if (m_traceMode) {
            event.getEvent().putCustomAttribute(TRACE_CA, "true");
        }

        // History lines are converted only for a database import without the exclude option, and
        // only when the reference, its list and its lines are all present and non-empty.
        if (!m_replayMode && !m_excludeHistoryMode) {
            if (oprHistoryLineListRef != null && oprHistoryLineListRef.getHistoryLineList() != null
                    && oprHistoryLineListRef.getHistoryLineList().getHistoryLines() != null
                    && !oprHistoryLineListRef.getHistoryLineList().getHistoryLines().isEmpty()) {
                List<OprHistoryLine> oprHistoryLines = oprHistoryLineListRef.getHistoryLineList().getHistoryLines();
                for (OprHistoryLine oprHistoryLine : oprHistoryLines) {
                    HistoryLine historyLine = EventChangeConverter.toHistoryLine(oprHistoryLine, m_operatorCache);
                    m_historyLines.add(historyLine);
                }
            }
        }

        // The event is queued before its forwarding list is pruned; the queued event holds that
        // same list, so the removals still apply to it.
        m_events.add(event);
        if (m_replayMode) {
            // Don't Replay forwarding info
            event.setFwInfos(null);
        } else if (event.getFwInfos() != null) {
            // Forwarding records for which isSelf is true are removed, so they are not saved with
            // the event.
            Iterator<ForwardingInfo> it = event.getFwInfos().iterator();
            while (it.hasNext()) {
                ForwardingInfo forwardingInfo = it.next();
                if (m_forwardingInfoUtil.isSelf(forwardingInfo)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Set CI IDs based on global ID of CI.
     * 
     * @param oprEvent
     *            event to import
     */
    private void setCiIds(OprEvent oprEvent) {
        // Related CI
        if ((oprEvent.getRelatedCi() != null) && (!isEmptyOrNull(oprEvent.getRelatedCi().getTargetGlobalId()))) {
            TopologyCI ci = m_ucmdbConnectionAccessor.getCiFromGlobalId(oprEvent.getRelatedCi().getTargetGlobalId());

            if (ci != null) {
                oprEvent.getRelatedCi().setTargetId(ci.getId().getAsString());
                oprEvent.getRelatedCi().getConfigurationItem().setCiType(ci.getType());
            }
        }

        // Source CI
        if ((oprEvent.getSourceCi() != null) && (!isEmptyOrNull(oprEvent.getSourceCi().getTargetGlobalId()))) {
            TopologyCI ci = m_ucmdbConnectionAccessor.getCiFromGlobalId(oprEvent.getSourceCi().getTargetGlobalId());

            if (ci != null) {
                oprEvent.getSourceCi().setTargetId(ci.getId().getAsString());
                oprEvent.getSourceCi().getConfigurationItem().setCiType(ci.getType());
            }
        }

        // Node
        if ((oprEvent.getNode() != null) && (!isEmptyOrNull(oprEvent.getNode().getTargetGlobalId()))) {
            TopologyCI ci = m_ucmdbConnectionAccessor.getCiFromGlobalId(oprEvent.getNode().getTargetGlobalId());

            if (ci != null) {
                oprEvent.getNode().setTargetId(ci.getId().getAsString());
                oprEvent.getNode().getNode().setCiType(ci.getType());
            }
        }
    }

    private boolean isEmptyOrNull(String value) {
        // A string of only whitespace counts as empty.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Convert original annotations into platform annotations objects
     * 
     * @param oprEvent
     *            original event object from xml
     * @param oprAnnotationList
     *            original annotation list from xml
     * @param event
     *            event object to save
     * @return list of Annotation POJOs
     */
    private List<Annotation> convertAnnotations(OprEvent oprEvent, OprAnnotationList oprAnnotationList,
            EventWithServerList event) {
        List<Annotation> annotations = new ArrayList<Annotation>();
        // The flag is set false first, so an event without annotations always ends with false; it
        // becomes true only when at least one annotation exists.
        event.getEvent().setHasAnnotations(false);
        if (oprAnnotationList == null || oprAnnotationList.getAnnotations() == null
                || oprAnnotationList.getAnnotations().isEmpty()) {
            return annotations;
        }

        event.getEvent().setHasAnnotations(true);
        for (OprAnnotation oprAnnotation : oprAnnotationList.getAnnotations()) {
            // Each annotation keeps its ID from the file; an ID that is not a valid UUID throws
            // IllegalArgumentException and ends the import. The version is copied only when
            // present, and the reference points at the converted event's ID.
            Annotation annotation = new Annotation(UUID.fromString(oprAnnotation.getId()));
            if (oprAnnotation.getInstanceVersion() != null) {
                annotation.setVersion(oprAnnotation.getInstanceVersion());
            }
            annotation.setAuthor(oprAnnotation.getAuthor());
            annotation.setTimeCreated(oprAnnotation.getTimeCreated());
            annotation.setText(oprAnnotation.getText());
            annotation.setEventReference(event.getId());

            annotations.add(annotation);
        }

        return annotations;
    }

    /**
     * Resets a converted event for playback.
     * 
     * @param oprEvent
     *            original event
     * @param eventWithServerList
     *            event in platform store
     */
    private void resetEventForPlayback(OprEvent oprEvent, EventWithServerList eventWithServerList) {
        Event event = eventWithServerList.getEvent();
        // History is reverted first, so cause and correlator values restored from history lines
        // are cleared again below; the replayed event carries no cause, correlator, CI references,
        // Eti value or annotations flag.
        revertEvent(oprEvent, eventWithServerList);
        event.setCause(null);
        event.setCorrelatorId(null);
        event.getCiResolutionInfo().replace(CiResolutionInfo.EMPTY);
        event.setEti(null);
        event.setRelatedCi(null);
        event.setNode(null);
        event.setSourceCi(null);
        event.setHasAnnotations(false);
        event.setControlTransferredTo(null);
    }

    /**
     * Adjust the time based on time factor.
     * 
     * @param time
     *            original time
     * @param baseTime
     *            base time value of event
     * @param baseCurrentTime
     *            current time
     * @return new adjusted time
     */
    private Date getAdjustedTime(Date time, long baseTime, long baseCurrentTime) {
        // A null time or a factor of 0 yields the current time. Otherwise the elapsed original
        // time is divided by the factor with integer division and added to the current-time base:
        // base 1,000,000, current base 5,000,000, time 1,600,000 and factor 2 give 5,000,000 +
        // 300,000 = 5,300,000 ms.
        if (time == null || m_timeFactor == 0L) {
            return new Date();
        }

        long diff = time.getTime() - baseTime;
        return new Date(baseCurrentTime + diff / m_timeFactor);
    }

    /**
     * Revert the event based on the history lines.
     * 
     * @param oprEvent
     *            original event
     * @param eventWithServerList
     *            converted event to revert
     */
    private static void revertEvent(OprEvent oprEvent, EventWithServerList eventWithServerList) {
        // Returns without change when the reference, list or lines are absent or empty; null or
        // empty lines are skipped below.
        if (oprEvent.getHistoryListRef() == null || oprEvent.getHistoryListRef().getHistoryLineList() == null
                || oprEvent.getHistoryListRef().getHistoryLineList().getHistoryLines() == null
                || oprEvent.getHistoryListRef().getHistoryLineList().getHistoryLines().isEmpty()) {
            return;
        }

        // Lines are applied in list order and each change writes its previous value, so for a
        // property changed by several lines the last line processed decides the result.
        for (OprHistoryLine historyLine : oprEvent.getHistoryListRef().getHistoryLineList().getHistoryLines()) {
            if (historyLine == null || historyLine.getChangedProperties() == null
                    || historyLine.getChangedProperties().isEmpty()) {
                continue;
            }

            revertHistoryLine(historyLine, eventWithServerList);
        }
    }

    /**
     * Revert the settings based on the history line
     * 
     * @param historyLine
     *            history line to apply to the event
     * @param eventWithServerList
     *            event to modify
     */
    private static void revertHistoryLine(OprHistoryLine historyLine, EventWithServerList eventWithServerList) {
        Event event = eventWithServerList.getEvent();
        for (OprEventPropertyChange change : historyLine.getChangedProperties()) {
            // Unknown property names come back null from getPropertyName and are skipped.
            OprEventPropertyNameEnum propertyName = getPropertyName(change.getPropertyName());
            if (propertyName == null) {
                continue;
            }

            switch (propertyName) {
                case title:
                    // String properties take the previous value as it is, including null.
                    event.setTitle((String) change.getPreviousValue());
                    break;
                case description:
                    event.setDescription((String) change.getPreviousValue());
                    break;
                case solution:
                    event.setSolution((String) change.getPreviousValue());
                    break;
                case category:
                    event.setCategory((String) change.getPreviousValue());
                    break;
                case sub_category:
                    event.setSubCategory((String) change.getPreviousValue());
                    break;
                case type:
                    event.setType((String) change.getPreviousValue());
                    break;
                case related_ci_hint:
                    event.setRelatedCiHint((String) change.getPreviousValue());
                    break;
                // Enum properties are matched by uppercasing the previous value; an unknown name
                // is logged and the property left as it is. An empty state also leaves the state
                // unchanged.
                case state:
                    String oprState = (String) change.getPreviousValue();
                    if (oprState != null && !oprState.isEmpty()) {
                        try {
                            event.setState(LifecycleState.valueOf(oprState.toUpperCase()));
                        } catch (IllegalArgumentException e) {
                            s_log.error(e, "Ignoring IllegalArgumentException for invalid state: ", oprState);
                        }
                    }
                    break;
                case severity:
                    String severity = (String) change.getPreviousValue();
                    // As with state, an empty previous severity leaves the severity unchanged.
                    if (severity != null && !severity.isEmpty()) {
                        try {
                            event.setSeverity(Severity.valueOf(severity.toUpperCase()));
                        } catch (IllegalArgumentException e) {
                            s_log.error(e, "Ignoring IllegalArgumentException for invalid severity: ", severity);
                        }
                    }
                    break;
                case priority:
                    String priority = (String) change.getPreviousValue();
                    if (priority != null && !priority.isEmpty()) {
                        try {
                            event.setPriority(Priority.valueOf(priority.toUpperCase()));
                        } catch (IllegalArgumentException e) {
                            s_log.error(e, "Ignoring IllegalArgumentException for invalid priority: ", priority);
                        }
                    } else {
                        // Unlike state and severity, an empty previous priority clears the
                        // priority.
                        event.setPriority(null);
                    }
                    break;
                case om_service_id:
                    event.setOmServiceId((String) change.getPreviousValue());
                    break;
                case om_user:
                    event.setOmUser((String) change.getPreviousValue());
                    break;
                case assigned_user:
                    // Assigned user and group are reverted only when the previous value is already
                    // a UUID; any other type leaves them unchanged.
                    if (change.getPreviousValue() instanceof UUID) {
                        event.setAssignedUserId((UUID) change.getPreviousValue());
                    }
                    break;
                case assigned_group:
                    if (change.getPreviousValue() instanceof UUID) {
                        event.setAssignedGroupId((UUID) change.getPreviousValue());
                    }
                    break;
                case eti_hint:
                    event.setEtiHint((String) change.getPreviousValue());
                    break;
                case application:
                    event.setApplication((String) change.getPreviousValue());
                    break;
                case object:
                    event.setObject((String) change.getPreviousValue());
                    break;
                case key:
                    event.setKey((String) change.getPreviousValue());
                    break;
                case close_key_pattern:
                    event.setCloseKeyPattern((String) change.getPreviousValue());
                    break;
                case original_data:
                    event.setOriginalData((String) change.getPreviousValue());
                    break;
                case original_id:
                    event.setOriginalId((String) change.getPreviousValue());
                    break;
                case cause:
                    String cause = (String) change.getPreviousValue();
                    // A valid UUID string becomes the cause reference, an empty value removes the
                    // cause, and an invalid one is logged and ignored; in replay
                    // resetEventForPlayback clears the cause afterwards anyway.
                    if (cause != null && !cause.isEmpty()) {
                        try {
                            event.setCause(new EventReference(UUID.fromString(cause)));
                        } catch (IllegalArgumentException e) {
                            s_log.error(e, "Ignoring IllegalArgumentException for invalid cause ID: ", cause);
                        }
                    } else {
                        event.setCause(null);
                    }
                    break;
                case duplicate_count:
                    // The duplicate count is reverted only when the previous value is an Integer.
                    if (change.getPreviousValue() instanceof Integer) {
                        event.setDuplicateCount((Integer) change.getPreviousValue());
                    }
                    break;
                case custom_attribute:
                    if (change instanceof OprCustomAttributePropertyChange) {
                        revertCustomAttribute((OprCustomAttributePropertyChange) change, event);
                    }
                    break;
                case correlation_rule:
                    if (change instanceof OprCorrelationRulePropChange) {
                        OprCorrelationRulePropChange corrChange = (OprCorrelationRulePropChange) change;
                        revertCorrelationId(event, corrChange);
                    }
                    break;
                case correlation_type:
                    String correlationType = (String) change.getPreviousValue();
                    // Empty previous correlation type and weight clear the property, like
                    // priority; invalid names are logged and ignored.
                    if (correlationType != null && !correlationType.isEmpty()) {
                        try {
                            event.setCorrelationType(CorrelationType.valueOf(correlationType.toUpperCase()));
                        } catch (IllegalArgumentException e) {
                            s_log.error(e, "Ignoring IllegalArgumentException for invalid correlation type: ", correlationType);
                        }
                    } else {
                        event.setCorrelationType(null);
                    }
                    break;
                case correlation_weight:
                    String correlationWeight = (String) change.getPreviousValue();
                    if (correlationWeight != null && !correlationWeight.isEmpty()) {
                        try {
                            event.setCorrelationWeight(CorrelationWeight.valueOf(correlationWeight.toUpperCase()));
                        } catch (IllegalArgumentException e) {
                            s_log.error(e, "Ignoring IllegalArgumentException for invalid correlation weight: ", correlationWeight);
                        }
                    } else {
                        event.setCorrelationWeight(null);
                    }
                    break;
                // Forwarding-info changes are ignored, like the time and annotation properties
                // below.
                case forwarding_info:
                    break;
                case annotation:
                case time_created:
                case time_first_received:
                case time_received:
                case control_transferred_to:
                    // Not reverted
                    break;
                default:
                    // Any other known property is logged as a warning; continue moves to the next
                    // change just as break would here.
                    s_log.warn("Ignoring property change: ", propertyName.name());
                    continue;
            }
        }
    }

    /**
     * Revert correlation ID and update platform event.
     * @param event event in database
     * @param corrChange Change in JAX-B object
     */
    private static void revertCorrelationId(Event event, OprCorrelationRulePropChange corrChange) {
        // A null previous value clears the correlator ID, and so does a rule reference with a
        // blank target ID; an invalid UUID is logged and the ID left unchanged. Other value types
        // are ignored.
        if (corrChange.getPreviousValue() == null) {
            event.setCorrelatorId(null);
        } else if (corrChange.getPreviousValue() instanceof OprCorrelationRuleReference) {
            String correlationId = ((OprCorrelationRuleReference) corrChange.getPreviousValue()).getTargetId();
            if (correlationId != null && !correlationId.trim().isEmpty()) {
                try {
                    event.setCorrelatorId(UUID.fromString(correlationId));
                } catch (IllegalArgumentException e) {
                    s_log.error(e, "Ignoring IllegalArgumentException for invalid correlation ID: ", correlationId);
                }
            } else {
                event.setCorrelatorId(null);
            }
        }
    }

    /**
     * Revert the custom attribute and update the event.
     * 
     * @param change
     *            change object
     * @param event
     *            event to modify
     */
    private static void revertCustomAttribute(OprCustomAttributePropertyChange change, Event event) {
        try {
            // The change operation must match an enum constant name exactly; an unknown name is
            // caught below and the change skipped.
            OprPropertyChangeOperationEnum operation =
                    OprPropertyChangeOperationEnum.valueOf(change.getChangeOperation());

            switch (operation) {
                // Reverting an insert removes the key; reverting an update or a delete puts back
                // the previous value.
                case insert:
                    // Remove inserted attribute.
                    if (change.getKey() != null) {
                        event.removeCustomAttribute(new CaseInsensitiveString(change.getKey()));
                    }
                    break;
                case update:
                case delete:
                    // Revert update back to old value.
                    if (change.getKey() != null) {
                        CaseInsensitiveString caName = new CaseInsensitiveString(change.getKey());
                        String caValue = (String) change.getPreviousValue();
                        event.putCustomAttribute(caName, caValue);
                    }
                    break;
            }
        } catch (IllegalArgumentException e) {
            s_log.error(e, "Ignoring IllegalArgumentException for invalid operation: ", change.getChangeOperation());
        }
    }

    /**
     * Get the property name.
     * 
     * @param propertyName
     *            name of property.
     * @return OPR property name enum
     */
    private static OprEventPropertyNameEnum getPropertyName(String propertyName) {
        try {
            // Property names must match enum constant names exactly, with no case conversion.
            return OprEventPropertyNameEnum.valueOf(propertyName);
        } catch (IllegalArgumentException e) {
            s_log.error(e, "Ignoring IllegalArgumentException for invalid property name: ", propertyName);
            return null;
        }
    }

    /**
     * Create the filter from the query
     * 
     * @param query
     *            query string
     * @return filter
     */
    private Filter getQueryFilter(String query) {
        // A blank query gives Filter.ANY, which accepts every event.
        Filter filter = Filter.ANY;
        if (query == null || query.trim().isEmpty()) {
            return filter;
        }

        try {
            // The parser receives m_ucmdbConnectionAccessor and m_operatorCache, so
            // performSpecificRequest creates both before calling this. A parse or token error is
            // reported and rethrown as IllegalArgumentException, which performSpecificRequest
            // turns into return code 1.
            OprEventFilterParser parser =
                    new OprEventFilterParser(m_ucmdbConnectionAccessor, m_operatorCache, m_consoleCiCache, m_locale);
            filter = parser.parseQuery(query, m_locale, false);
        } catch (com.hp.opr.ws.bql.parser.ParseException e) {
            IllegalArgumentException ex = new IllegalArgumentException(e);
            handleException(e);
            throw ex;
        } catch (TokenMgrError e) {
            IllegalArgumentException ex = new IllegalArgumentException(e);
            handleException(ex);
            throw ex;
        }

        return filter;
    }

    /**
     * Find the filter in the events store filter list.
     * 
     * @param name
     *            name of filter to find
     * @return filter
     */
    private Filter getEventFilter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return Filter.ANY;
        }

        // Searches only the shared ACTIVE_BROWSER filter configurations of the default customer,
        // comparing names exactly and case-sensitively; the first match wins, and an unknown name
        // falls back to Filter.ANY, so every event is imported.
        FilterProvider impl = new FilterProviderImpl(m_filterConfigManager);
        List<FilterConfiguration> sharedFilterConfigs =
                m_filterConfigManager.getSharedFilterConfigs(Purpose.ACTIVE_BROWSER,
                    PlatformConstants.DEFAULT_CUSTOMER_ID);

        for (FilterConfiguration config : sharedFilterConfigs) {
            if (name.equals(config.getName())) {
                return impl.getFilter(config);
            }
        }

        // Could not find filter with matching name
        return Filter.ANY;
    }

    /**
     * Find a filter based on view query name.
     * 
     * @param name
     *            name of query filter
     * @return filter
     */
    private Filter getViewFilter(String name) {
        if (m_ucmdbConnectionAccessor == null || name == null || name.trim().isEmpty()) {
            return Filter.ANY;
        }

        // The view is resolved through the CMDB accessor; a view that is not found or yields no CI
        // IDs gives Filter.ANY, otherwise only events whose related CI reference ID is among the
        // collected IDs pass.
        ViewResult viewResult = m_ucmdbConnectionAccessor.getViewResult(name);
        if (viewResult == null) {
            // View could not be found
            return Filter.ANY;
        }

        Set<String> ciIds = new HashSet<String>();
        List<? extends ViewResultTreeNode> roots = viewResult.roots();
        if (roots != null) {
            for (ViewResultTreeNode treeNode : roots) {
                ciIds.addAll(transformTreeNode(treeNode));
            }
        }

        if (ciIds.isEmpty()) {
            return Filter.ANY;
        }
        return FilterBy.relatedCi().ciRefId().is().oneOf(ciIds);
    }

    /**
     * Transform a ViewResultTreeNode to a set of CI node IDs.
     * 
     * @param treeNode
     *            tree node for CI
     * @return set of CI IDs
     */
    private Set<String> transformTreeNode(ViewResultTreeNode treeNode) {
        // Walks the tree depth-first, collecting the children's IDs before the node's own; a node
        // without an ID contributes only its descendants.
        Set<String> ciIds = new HashSet<String>();

        List<? extends ViewResultTreeNode> children = treeNode.children();
        if (children != null) {
            for (ViewResultTreeNode child : children) {
                ciIds.addAll(transformTreeNode(child));
            }
        }

        if (treeNode.id() != null && treeNode.id().id() != null) {
            ciIds.add(treeNode.id().id().getAsString());
        }

        return ciIds;
    }

    /**
     * Prompt the user to continue.
     * 
     * @return flag to indicate if the user wants to continue.
     */
    public boolean promptUserToProceed() throws CliException {
        Boolean result = null;
        try {
            // Accepts the localized long or short yes and no answers, compared with the lowercased
            // input, and repeats the prompt after anything else. End of input counts as no, and an
            // IOException is logged with the result left null, which also returns false.
            String prompt = EventImporterBundle.PROMPT.getMessage(m_locale) + " ";
            String yes = EventImporterBundle.ANSWER_YES.getMessage(m_locale);
            String yesShort = EventImporterBundle.ANSWER_SHORT_YES.getMessage(m_locale);
            String no = EventImporterBundle.ANSWER_NO.getMessage(m_locale);
            String noShort = EventImporterBundle.ANSWER_SHORT_NO.getMessage(m_locale);
            String incorrect = EventImporterBundle.ANSWER_INCORRECT.getMessage(m_locale);

            System.out.print(prompt);
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            String answer;
            String line;
            while (result == null) {
                line = reader.readLine();
                if (line == null) {
                    s_log.warn("EOF detected");
                    // Exit without error.
                    result = false;
                } else {
                    answer = line.toLowerCase();
                    if (yesShort.equals(answer) || yes.equals(answer)) {
                        result = true;
                    } else if (noShort.equals(answer) || no.equals(answer)) {
                        result = false;
                    }
                }

                if (result == null) {
                    System.out.println(incorrect);
                    System.out.print(prompt);
                }
            }
        } catch (IOException e) {
            s_log.warn(e, "Caught " + e.getClass().getName());
        }

        return result != null && result;
    }

    /**
     * Creates the command line options that are specific to this command line program.
     * 
     * @param options
     *            options
     * @param exclusiveOptions
     *            the group of mutually exclusive options
     */
    private void createSpecificOptions(Options options, OptionGroup exclusiveOptions) {
        // Import option --import
        Option inputOption =
                Option.builder(IMPORT_OPTION_SHORT).desc(EventImporterBundle.IMPORT_DESC.getMessage(m_locale))
                .longOpt(IMPORT_OPTION_LONG).argName(EventImporterBundle.ARG_FILENAME.getMessage(m_locale)).hasArg(true)
                .build();

        // Replay option --replay
        Option replayOption =
                Option.builder(REPLAY_OPTION_SHORT).desc(EventImporterBundle.REPLAY_DESC.getMessage(m_locale))
                .longOpt(REPLAY_OPTION_LONG).hasArg(false).build();

        // Query option --query
        Option queryOption =
                Option.builder(QUERY_OPTION_SHORT).desc(EventImporterBundle.QUERY_DESC.getMessage(m_locale))
                .longOpt(QUERY_OPTION_LONG).argName(EventImporterBundle.ARG_QUERY.getMessage(m_locale)).hasArg(true).build();

        // Event Filter option --event_filter
        Option eventFilterOption =
                Option.builder(EVENT_FILTER_OPTION_SHORT).desc(EventImporterBundle.EVENT_FILTER_DESC.getMessage(m_locale))
                .longOpt(EVENT_FILTER_OPTION_LONG).argName(EventImporterBundle.ARG_FILTER_NAME.getMessage(m_locale))
                .hasArg(true).build();

        // View Filter option --view_filter
        Option viewFilterOption =
                Option.builder(VIEW_FILTER_OPTION_SHORT).desc(EventImporterBundle.VIEW_FILTER_DESC.getMessage(m_locale))
                .longOpt(VIEW_FILTER_OPTION_LONG).argName(EventImporterBundle.ARG_FILTER_NAME.getMessage(m_locale))
                .hasArg(true).build();

        // Bulk Size Option --bulk_size
        Option bulkSizeOption =
                Option.builder(BULK_SIZE_OPTION_SHORT)
                .desc(EventImporterBundle.BULK_SIZE_DESC.getMessage(m_locale, DEFAULT_BULK_SIZE)).longOpt(BULK_SIZE_OPTION_LONG)
                .argName(BULK_SIZE).hasArg(true).build();

        // Time Factor Option --time_factor
        Option timeFactorOption =
                Option.builder(TIME_FACTOR_OPTION_SHORT)
                .desc(EventImporterBundle.TIME_FACTOR_DESC.getMessage(m_locale, DEFAULT_TIME_FACTOR)).longOpt(TIME_FACTOR_OPTION_LONG)
                .argName(TIME_FACTOR).hasArg(true).build();

        // Max Sleep Time Option --max_sleep_time
        Option maxSleepTimeOption =
                Option.builder(MAX_SLEEP_TIME_OPTION_SHORT).desc(EventImporterBundle.MAX_SLEEP_TIME_DESC.getMessage(m_locale, DEFAULT_MAX_SLEEP_TIME))
                .longOpt(MAX_SLEEP_TIME_OPTION_LONG).argName(MAX_SLEEP_TIME).hasArg(true).build();

        // Test Option --test
        Option testOption = Option.builder(TEST_OPTION_SHORT).desc(EventImporterBundle.TEST_DESC.getMessage(m_locale))
                .longOpt(TEST_OPTION_LONG).hasArg(false).build();

        // Exclude History Option --exclude_history
        Option historyOption =
                Option.builder(HISTORY_OPTION_SHORT).desc(EventImporterBundle.EXCLUDE_HISTORY_DESC.getMessage(m_locale))
                .longOpt(HISTORY_OPTION_LONG).hasArg(false).build();

        // Clear Option -clear
        Option clearOption =
                Option.builder(CLEAR_OPTION_SHORT).desc(EventImporterBundle.CLEAR_DESC.getMessage(m_locale))
                .longOpt(CLEAR_OPTION_LONG).hasArg(false).build();

        // Force Option --force
        Option forceOption =
                Option.builder(FORCE_OPTION_SHORT).desc(EventImporterBundle.FORCE_DESC.getMessage(m_locale))
                .longOpt(FORCE_OPTION_LONG).hasArg(false).build();

        // Trace Option --trace
        Option traceOption = Option.builder(TRACE_OPTION_SHORT).desc(EventImporterBundle.TRACE_DESC.getMessage(m_locale))
                .longOpt(TRACE_OPTION_LONG).hasArg(false).build();

        // Only the import option joins the mutually exclusive action group from
        // StandardCliOptions; the others are plain options that combine with it.
        exclusiveOptions.addOption(inputOption);

        options.addOption(replayOption);
        options.addOption(queryOption);
        options.addOption(eventFilterOption);
        options.addOption(viewFilterOption);
        options.addOption(bulkSizeOption);
        options.addOption(timeFactorOption);
        options.addOption(maxSleepTimeOption);
        options.addOption(testOption);
        options.addOption(historyOption);
        options.addOption(clearOption);
        options.addOption(forceOption);
        options.addOption(traceOption);
    }

    /**
     * Returns the name of this component.
     * 
     * @return the component name
     */
    private String getComponentName() {
        return EventImporterBundle.COMPONENT_NAME.getMessage();
    }

    /**
     * Prints the usage information.
     */
    private void printUsage() {
        List<UsageSection> usageLines = new ArrayList<UsageSection>();

        UsageSection section = new UsageSection(null, new String[] {
            formatOption("help", null) + " | " + formatOption("verbose", null),
        });
        usageLines.add(section);

        // Builds the import usage line from formatOption and formatOptionalOption, so everything
        // except the import file is shown in brackets as optional.
        usageLines.add(new UsageSection(null, new String[] {
            formatOption("import", IMPORT_FILE) + " " + formatOptionalOption("query", QUERY) + " "
                    + formatOptionalOption("event_filter", NAME) + " " + formatOptionalOption("view_filter", NAME) + " "
                    + formatOptionalOption("bulk_size", BULK_SIZE) + " "
                    + formatOptionalOption("replay", null) + " "
                    + formatOptionalOption("time_factor", TIME_FACTOR) + " "
                    + formatOptionalOption("test", null) + " "
                    + formatOptionalOption("exclude_history", null) + " "
                    + formatOptionalOption("clear", null) + " "
                    + formatOptionalOption("force", null) + " "
                    + formatOptionalOption("trace", null)
        }));

        m_userMessenger.printUsage(IMPORT_EVENTS_TOOL, usageLines);

        System.out.println();

        printOptions();
    }

    /**
     * Formats the command line option.
     * 
     * @param option
     *            the option (<code>null</code> if no option)
     * @param arg
     *            the arg value (<code>null</code> if no arg value)
     * @return
     *         a formated string of the command line option
     */
    private String formatOptionalOption(String option, String arg) {
        return "[" + formatOption(option, arg) + "]";
    }

    /**
     * Formats the command line option.
     * 
     * @param option
     *            the option (<code>null</code> if no option)
     * @param arg
     *            the arg value (<code>null</code> if no arg value)
     * @return a formated string of the command line option
     */
    private String formatOption(String option, String arg) {
        StringBuilder result = new StringBuilder();
        result.append('-').append(option);
        if (arg != null && arg.length() > 0) {
            result.append(" <").append(arg).append('>');
        }
        return result.toString();
    }

    /**
     * Prints the list of command line options.
     */
    private void printOptions() {
        // Print the command line options.
        HelpFormatter formatter = new HelpFormatter();
        // The writer flushes automatically on println; the single-dash long prefix matches the
        // usage line, and the options are laid out 74 characters wide with a left pad of 1 and a
        // description pad of 3.
        PrintWriter pw = new PrintWriter(System.out, true);
        formatter.setLongOptPrefix("-");
        formatter.printOptions(pw, 74, m_standardCliOptions.getOptions(), 1, 3);
    }

    /**
     * Clear the event store.
     * 
     * @return event store cleared
     */
    private int clearEventStore() {
        int exitCode = 0;

        LazyEventMaintenanceService maintenanceService = null;
        try {
            // Closes all events with the force flag, then archives only if closing succeeded; a
            // null action from either parser gives -1.
            maintenanceService = new LazyEventMaintenanceService(false, false);

            // Close all events
            EventMaintenanceOperation action =
                    CloseEvents.getAction(new String[] { "-all", "-force" });

            if (action != null) {
                action.executeOn(maintenanceService);
            } else {
                exitCode = -1;
            }

            if (exitCode == 0) {
                // Archive all closed events up to 2099.01.01
                action =
                        ArchiveEvents.getAction(new String[] { "-force",
                            "-d",
                            "-u",
                            "2099.01.01" });

                if (action != null) {
                    action.executeOn(maintenanceService);
                } else {
                    exitCode = -1;
                }
            }
        } catch (Throwable e) {
            // Any Throwable, errors included, is reported and turns into -1; the maintenance
            // service is shut down in every case.
            handleException(e);
            exitCode = -1;
        } finally {
            if (maintenanceService != null) {
                maintenanceService.shutdown();
            }
        }

        return exitCode;
    }

    /**
     * Executes the specific requests.
     * 
     * @return the result code (0 if successful).
     */
    private int performSpecificRequest() {
        // Setup order matters: the file is validated before the store is cleared, so a bad
        // filename never clears anything; the session builder precedes the caches built on it; and
        // the caches and CMDB accessor precede the filters that use them.
        printUserSelectedOptions();
        int result = 1;

        UcmdbConnection ucmdbConnection = null;
        try {
            // Validate the input file exists.
            File inputFile = m_filename == null ? null : getFile(m_filename);
            if (inputFile == null) {
                throw new ParseException(EventImporterBundle.PARSE_ERROR.getMessage(m_locale, m_filename));
            }

            if (m_clearMode) {
                // The force option skips the prompt, and answering no ends the run with 0 without
                // importing. A failed clear returns its code before any import setup.
                if (m_forceMode || promptUserToProceed()) {
                    result = clearEventStore();
                    if (result != 0) {
                        return result;
                    }
                } else {
                    // Exit without error
                    return 0;
                }
            }

            JAXBContext context = JAXBContext.newInstance(OprEvent.class);
            m_unmarshaller = context.createUnmarshaller();

            Configuration configuration = new SettingsManagerConfiguration();
            Configuration platformConfiguration = new SettingsManagerConfiguration("platform");

            m_auditor = new AuditImpl();
            m_auditor.setConfiguration(configuration);
            m_auditor.init();

            // m_events is created here, so processEvents and convertEvent depend on this running
            // first.
            m_events = new ArrayList<EventWithServerList>(m_bulkSize);
            m_forwardingInfoUtil = new ForwardingInfoUtil(platformConfiguration);
            m_forwardingInfoUtil.init();

            // Create OMI DB session factory
            List<String> omiMappings = new ArrayList<String>(2);
            omiMappings.add("classpath*:com/hp/opr/common/model/**/*.hbm.xml");
            omiMappings.add("classpath*:com/hp/opr/oas/model/**/*.hbm.xml");

            DBConfigForProduction dbConfig = new DBConfigForProduction(configuration);
            dbConfig.setAdditionalMappings(omiMappings);
            dbConfig.init();

            m_sessionBuilder = new StoreSessionBuilderImpl(dbConfig, null);
            m_sessionBuilder.init();

            OasCacheManager oasCacheManager = new OasCacheManager(m_sessionBuilder, null);
            oasCacheManager.init(null, false);
            m_operatorCache = new OperatorsWorkgroupsCacheImpl(oasCacheManager);
            m_operatorCache.init();

            m_serverCache = ConnectedServerCache.createCache(m_sessionBuilder, null);
            m_serverCache.init();

            ucmdbConnection = new UcmdbConnection(IMPORT_EVENTS_TOOL);
            m_ucmdbConnectionAccessor = new UcmdbConnectionAccessor(ucmdbConnection);
            m_filterConfigManager = new FilterConfigManagerImpl(m_sessionBuilder);

            // Get query filter
            m_queryFilter = getQueryFilter(m_query);
            m_eventFilter = getEventFilter(m_eventFilterName);
            m_viewFilter = getViewFilter(m_viewFilterName);

            m_converter = new EventConverter(true);

            // Test mode creates no JMS provider, and processEvents skips the reinit notifications
            // that would use it; the event submitter exists only for replay.
            if (!m_testMode) {
                m_jmsProvider = new JmsProviderImpl();
                if (m_replayMode) {
                    FeatureServiceImpl featureService = new FeatureServiceImpl();
                    featureService.initialize();

                    m_eventSubmitter = new EventSubmitter();
                    m_eventSubmitter.setOprConfig(configuration);
                    m_eventSubmitter.setProvider(m_jmsProvider);
                    m_eventSubmitter.setFeatureService(featureService);

                    m_eventSubmitter.init();
                }
            }

            result = processImport();
        } catch (Exception e) {
            handleException(e);
            result = 1;
        } finally {
            // Teardown runs whether or not setup finished; each resource is destroyed only if it
            // was created, so a failure midway releases just what exists.
            if (m_eventSubmitter != null) {
                m_eventSubmitter.destroy();
            }

            if (m_operatorCache != null) {
                m_operatorCache.destroy();
            }

            if (m_sessionBuilder != null) {
                m_sessionBuilder.destroy();
            }

            if (m_ucmdbConnectionAccessor != null) {
                m_ucmdbConnectionAccessor.destroy();
            }

            if (ucmdbConnection != null) {
                ucmdbConnection.destroy();
            }
        }

        return result;
    }
}

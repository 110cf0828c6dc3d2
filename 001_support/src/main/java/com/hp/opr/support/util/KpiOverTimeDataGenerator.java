/*
 * Generates random KPI Over Time samples from command-line options and writes them to the database
 * through Hibernate. `performRequest` parses the options, and `retrieveOptions` stores them in the
 * `m_` fields and seeds `m_rand`. Only after that succeeds does `init` build the session factory.
 * `performSpecificRequest` then walks every CI ID and KPI type pair from `m_from` to `m_to` in
 * random steps and draws a random status at each step. It keeps a sample only when the status
 * changes, and saves all samples in one transaction.
 */
package com.hp.opr.support.util;

import com.hp.bsm.platform.marble.loader.model.KpiOverTimeSample;
import com.hp.opr.api.config.Configuration;
import com.hp.opr.cliutils.api.StandardCliBundle;
import com.hp.opr.cliutils.api.StandardCliOptions;
import com.hp.opr.common.cli.CliUtil;
import com.hp.opr.db.store.hbm2ddl.DBConfigForProduction;
import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;
import com.hp.opr.platform.api.PlatformEnvironment;
import com.hp.opr.platform.api.config.SettingsManagerConfiguration;
import com.hp.opr.util.api.logger.Logger;
import com.mercury.infra.utils.logger.LogFactory;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;

/**
 * A CLI tool that generates KPI Over Time test data and write it into the DB.
 * 
 * WARNING: It writes directly to the KPI Over Time table. Run this tool only in a DEV / TEST environment! NEVER use in a customer production environment!
 *
 */
public final class KpiOverTimeDataGenerator {
   public static final String KPI_TYPE_DESCRIPTION = "Single KPI Type, or list of KPI Types. E.g. '-kt 10004 10005'. Check /topaz/servicehealth/customers/1/repositories/indicators/kpis for a "
         + "list of available KPI Types";
   public static final String KPI_TYPE_LONG = "kpiType";
   public static final String KPI_TYPE_SHORT = "kt";
   /**
    * In the percentage form the values alternate status and percentage; `retrieveOptions` strips
    * the % signs, and `getNextKpiStatus` reads them as pairs.
    */
   public static final String KPI_STATUS_DESCRIPTION = "Single KPI Status, or list of KPI Statuses with optional percentage. E.g. '-ks 15 20' or '-ks 15 2%% 20 98%%'. Check "
         + "/topaz/servicehealth/customers/1/repositories/indicators/statuses for a list of available KPI Statuses";
   public static final String KPI_STATUS_LONG = "kpiStatus";
   public static final String KPI_STATUS_SHORT = "ks";
   public static final String CIID_DESCRIPTION = "Single CI ID, or list of CI IDs. E.g. '-id 3087b5bebfc243d3a1e1ac0046c3c050'";
   public static final String CIID_TYPE_LONG = "ciId";
   public static final String CIID_TYPE_SHORT = "id";
   public static final String FROM_DESCRIPTION = "The start date for the generated KPIs, in the format yyyy.MM.dd-HH:mm:ss. E.g. '-from 2014.06.10-19:15:00'";
   public static final String FROM_LONG = "from";
   public static final String FROM_SHORT = "f";
   public static final String TO_DESCRIPTION = "The end date for the generated KPIs, in the format yyyy.MM.dd-HH:mm:ss. E.g. '-to 2014.08.10-21:45:30'";
   public static final String TO_LONG = "to";
   public static final String TO_SHORT = "t";
   public static final String MIN_DURATION_PER_STATUS_STATUS_DESCRIPTION = "The minimum duration for a KPI Status until a possible status change is triggered. Specify via D/H/M/S "
         + "(meaning: Day/Hour/Minute/Seconds). E.g. '-mindps 1H30M15S' or '-mindps 1D12H'";
   public static final String MIN_DURATION_PER_STATUS_LONG = "min_duration_per_status";
   public static final String MIN_DURATION_PER_STATUS_SHORT = "mindps";
   public static final String MAX_DURATION_PER_STATUS_DESCRIPTION = "The maximum duration for a KPI Status until a possible status change is triggered. Specify via D/H/M/S "
         + "(meaning: Day/Hour/Minute/Seconds). E.g. '-maxdps 2H45M00S' or '-maxdps 2D6H'";
   public static final String MAX_DURATION_PER_STATUS_LONG = "max_duration_per_status";
   public static final String MAX_DURATION_PER_STATUS_SHORT = "maxdps";
   public static final String TRUNCATE_DESCRIPTION = "Removes all KPIs from the database.";
   public static final String TRUNCATE_LONG = "delete_all_kpis";
   public static final String TRUNCATE_SHORT = "dak";
   public static final String SEED_DESCRIPTION = "Set the seed for the PRNG";
   public static final String SEED_LONG = "seed";
   public static final String SEED_SHORT = "s";
   private static final String EXAMPLE_USAGE = "Full example: -from 2014.6.7-1:2:3 -to 2014.8.24-13:14:15 -ciId 73ebee0f7d3847c4835a83151125ca06 c8f2a3fae0aa439ba5758185227403c1 917501d5a56c9de0474dc556d2b6ee95 "
         + "3087b5bebfc243d3a1e1ac0046c3c050 -ks 15 2%% 20 98%% -kt 10004 10005 -mindps 3H -maxdps 6H -dak";
   
   private Integer[] m_kpiTypes;
   /**
    * True only when the second `-ks` value holds a %; `m_kpiStatuses` then alternates status and
    * percentage, for example [15, 2, 20, 98].
    */
   private boolean m_kpiStatusesPercentage;
   private Integer[] m_kpiStatuses;
   private String[] m_ciIds;
   /**
    * `m_from` and `m_to` are epoch milliseconds from `CliUtil.getDate`; `retrieveOptions` rejects
    * `m_from` greater than `m_to` but allows them equal.
    */
   private long m_from;
   private long m_to;
   /**
    * `m_mindps` and `m_maxdps` are step bounds in milliseconds, with min not greater than max;
    * `getNextTimeStamp` draws each step from this closed range.
    */
   private long m_mindps;
   private long m_maxdps;
   private boolean m_truncate;
   /**
    * Printed at the end of the run, so passing it back with `-s` repeats the same steps and
    * statuses for the same options.
    */
   private long m_seed;
   
   private final StandardCliOptions m_standardCliOptions = new StandardCliOptions();
   /**
    * Null until `init` runs; `performSpecificRequest` opens all its sessions from it.
    */
   private SessionFactory m_sf;
   /**
    * Created in `retrieveOptions` from `m_seed`; `randLong` and `getNextKpiStatus` are its only
    * users, and their call order fixes the output for a seed.
    */
   private Random m_rand;
   
   private static Logger s_log = Logger.get(KpiOverTimeDataGenerator.class);

   /**
    * Instances are made only by `main`.
    */
   private KpiOverTimeDataGenerator() {
      // nothing here
   }
   
   /**
    * Adds the marble loader mapping pattern so that `KpiOverTimeSample` is a mapped entity for the
    * HQL queries and saves in `performSpecificRequest`.
    */
   private void init() {
      System.out.println("Initializing DB context, this will take a few seconds ...");
      com.hp.opr.api.config.Configuration configuration = new SettingsManagerConfiguration();
      List<String> kpiMappings = new ArrayList<String>(2);
      kpiMappings.add("classpath*:com/hp/bsm/platform/marble/loader/model/**/*.hbm.xml");
      DBConfigForProduction dbConfig = new DBConfigForProduction(configuration);
      dbConfig.setAdditionalMappings(kpiMappings);
      dbConfig.init();
      StoreSessionBuilderImpl sessionBuilder = new StoreSessionBuilderImpl(dbConfig);
      sessionBuilder.init();
      m_sf = sessionBuilder.getSessionFactory();
   }

   /**
    * Application main.
    *
    * @param args application command line arguments
    *
    */
   public static void main(final String... args) {
      // The permission check runs before any parsing, so a user without DB access gets exit code 1
      // even for `-help`.
      if (!PlatformEnvironment.checkDbAccessPermission()) {
         StandardCliOptions.printFormattedErrorMessage(StandardCliBundle.ERROR_PERMISSION.getMessage());
         System.exit(1);
      }
      LogFactory.initialize();
      KpiOverTimeDataGenerator kpiOverTimeDataGenerator = new KpiOverTimeDataGenerator();
      // `performRequest` returns 0 on success and 1 on any failure, and that becomes the process
      // exit code.
      int rc = kpiOverTimeDataGenerator.performRequest(args);
      System.exit(rc);
   }

   private int performRequest(final String... args) {
      int rc = 0;
      CommandLine cmd = null;
      try {
         // On a parse error `cmd` stays null; the `rc == 0` test below short-circuits before `cmd`
         // is dereferenced.
         cmd = StandardCliOptions.parse(createOptions(), args);
      } catch (ParseException e) {
         StandardCliOptions.printFormattedErrorMessage(e);
         printHelp();
         rc = 1;
      }
      if (rc == 0 && !cmd.hasOption("help") && !cmd.hasOption("version")) {
         try {
            // `NumberFormatException` comes from `Integer.parseInt` on the types and statuses or
            // from `Long.parseLong` on the seed; it is reported as a usage error with rc 1.
            rc = retrieveOptions(cmd) ? 0 : 1;
         } catch (NumberFormatException e) {
            StandardCliOptions.printFormattedErrorMessage(e.getMessage());
            rc = 1;
         }
      }
      if (rc == 0) {
         if (cmd.hasOption("help")) {
            printHelp();
         } else if (cmd.hasOption("version")) {
            printVersion();
         } else {
            // The database context is built only after every option has been checked, so bad input
            // fails without that setup cost.
            init();
            rc = performSpecificRequest() ? 0 : 1;
            // Printed whether or not the write succeeded.
            System.out.println("Finished. Used seed was: " + m_seed);
         }
      }
      return rc;
   }

   private Options createOptions() {
      Options options = m_standardCliOptions.getOptions();
      createSpecificOptions(options);
      return options;
   }

   /**
    * The seven value options are required and accept several values. For from, to, mindps, maxdps
    * and seed, `retrieveOptions` reads only the first value; `-dak` is a plain flag.
    */
   private void createSpecificOptions(Options options) {
      options.addOption(Option.builder(KPI_TYPE_SHORT).desc(KPI_TYPE_DESCRIPTION).longOpt(KPI_TYPE_LONG).hasArg(true)
            .hasArgs().required(true).build());
      options.addOption(Option.builder(KPI_STATUS_SHORT).desc(KPI_STATUS_DESCRIPTION).longOpt(KPI_STATUS_LONG).hasArg(true)
            .hasArgs().required(true).build());
      options.addOption(Option.builder(CIID_TYPE_SHORT).desc(CIID_DESCRIPTION).longOpt(CIID_TYPE_LONG).hasArg(true).hasArgs()
            .required(true).build());
      options.addOption(Option.builder(FROM_SHORT).desc(FROM_DESCRIPTION).longOpt(FROM_LONG).hasArg(true).hasArgs()
            .required(true).build());
      options.addOption(Option.builder(TO_SHORT).desc(TO_DESCRIPTION).longOpt(TO_LONG).hasArg(true).hasArgs().required(true).build());
      options.addOption(Option.builder(MIN_DURATION_PER_STATUS_SHORT).desc(MIN_DURATION_PER_STATUS_STATUS_DESCRIPTION).longOpt(MIN_DURATION_PER_STATUS_LONG)
            .hasArg(true).hasArgs().required(true).build());
      options.addOption(Option.builder(MAX_DURATION_PER_STATUS_SHORT).desc(MAX_DURATION_PER_STATUS_DESCRIPTION).longOpt(MAX_DURATION_PER_STATUS_LONG)
            .hasArg(true).hasArgs().required(true).build());
      options.addOption(Option.builder(TRUNCATE_SHORT).desc(TRUNCATE_DESCRIPTION).longOpt(TRUNCATE_LONG).hasArg(false)
            .required(false).build());
      options.addOption(Option.builder(SEED_SHORT).desc(SEED_DESCRIPTION).longOpt(SEED_LONG).hasArg(true)
            .required(false).build());
   }

   private void printHelp() {
      printOptions();
      System.out.println();
      System.out.println(EXAMPLE_USAGE);
   }

   private void printOptions() {
      HelpFormatter formatter = new HelpFormatter();
      PrintWriter pw = new PrintWriter(System.out, true);
      formatter.setLongOptPrefix("-");
      // Lines wrap at 74 characters, with a left pad of 1 and a gap of 3 before each description.
      formatter.printOptions(pw, 74, m_standardCliOptions.getOptions(), 1, 3);
   }

   private void printVersion() {
      System.out.println("KPI over time data generation utility " + Version.getProperty("version.fileVersion"));
      System.out.println();
   }

   /**
    * Returns false on an unparseable date, on from after to, or on min duration above max
    * duration, with the message printed. Parse errors on numbers propagate to `performRequest`.
    * Example: `-ks 15 2% 20 98%` yields percentage mode and [15, 2, 20, 98].
    */
   private boolean retrieveOptions(CommandLine commandLine) {
      boolean success = true;
      m_kpiTypes = stringsToIntegers(commandLine.getOptionValues(KPI_TYPE_SHORT));
      String[] statuses = commandLine.getOptionValues(KPI_STATUS_SHORT);
      m_kpiStatusesPercentage = false;
      // The mode is decided by the second token alone; `-ks 15 20` stays in uniform mode.
      if (statuses.length >= 2) {
         if (statuses[1].contains("%")) {
            m_kpiStatusesPercentage = true;
         }
      }
      m_kpiStatuses = stringsToIntegers(statuses);
      m_ciIds = commandLine.getOptionValues(CIID_TYPE_SHORT);
      String cmdValue = commandLine.getOptionValue(FROM_SHORT);
      try {
         m_from = CliUtil.getDate(cmdValue, false).getTime();
      } catch (ParseException e) {
         s_log.error(e);
         return false;
      }
      cmdValue = commandLine.getOptionValue(TO_SHORT);
      try {
         m_to = CliUtil.getDate(cmdValue, false).getTime();
      } catch (ParseException e) {
         s_log.error(e);
         return false;
      }
      if (m_from > m_to) {
         System.err.println("from must be smaller than to");
         return false;
      }
      cmdValue = commandLine.getOptionValue(MIN_DURATION_PER_STATUS_SHORT);
      m_mindps = CliUtil.convertToMsecDiff(cmdValue);
      cmdValue = commandLine.getOptionValue(MAX_DURATION_PER_STATUS_SHORT);
      m_maxdps = CliUtil.convertToMsecDiff(cmdValue);
      if (m_mindps > m_maxdps) {
         System.err.println("min_duration_per_status must be smaller than max_duration_per_status");
         return false;
      }
      m_truncate = commandLine.hasOption(TRUNCATE_SHORT);
      if (commandLine.hasOption(SEED_SHORT)) {
         m_seed = Long.parseLong(commandLine.getOptionValue(SEED_SHORT));
      } else {
         m_seed = System.currentTimeMillis();
      }
      // The generator is rebuilt on every call, so draws always start from the start of the seed's
      // sequence.
      m_rand = new Random(m_seed);
      return success;
   }

   /**
    * Returns a value in [min, max] with both ends included. A span max - min + 1 that fits an int
    * is drawn as an int, a longer one as a long. For example, -mindps 3H -maxdps 6H gives
    * 10,800,000 to 21,600,000 ms.
    */
   private long randLong(long min, long max) {
      // When min equals max the span is 1 and min is returned, so equal `-mindps` and `-maxdps`
      // give fixed steps.
      return max - min < Integer.MAX_VALUE ? m_rand.nextInt((int) (max - min + 1)) + min : m_rand.nextLong(max - min + 1) + min;
   }
   
   /**
    * Example: with `-mindps 3H -maxdps 6H`, a timestamp at 10:00 yields one between 13:00 and
    * 16:00 inclusive.
    */
   private long getNextTimeStamp(long timeStamp) {
      return timeStamp + randLong(m_mindps, m_maxdps);
   }

   /**
    * Every % is removed before parsing, so "2%" becomes 2; a non-numeric token throws
    * `NumberFormatException` to the caller.
    */
   private Integer[] stringsToIntegers(String... strings) {
      Integer[] ints = new Integer[strings.length];
      int i = 0;
      for (String string : strings) {
         ints[i] = Integer.parseInt(string.replace("%", ""));
         i++;
      }
      return ints;
   }
   
   /**
    * In uniform mode every listed value is equally likely. In percentage mode a draw from 1 to 100
    * is matched against running sums of the percentages at odd indexes. For [15, 2, 20, 98], draws
    * 1–2 give 15 and 3–100 give 20.
    */
   private int getNextKpiStatus() {
      if (!m_kpiStatusesPercentage) {
         return m_kpiStatuses[m_rand.nextInt(m_kpiStatuses.length)];
      }
      int relativePercentage = 0;
      int absolutePercentage = m_rand.nextInt(100) + 1;
      for (int i = 0; i < m_kpiStatuses.length; i += 2) {
         relativePercentage += m_kpiStatuses[i + 1];
         if (relativePercentage >= absolutePercentage) {
            return m_kpiStatuses[i];
         }
      }
      // percentages summing to less than the draw: the last status
      return m_kpiStatuses[m_kpiStatuses.length - 2];
   }
   
   private boolean performSpecificRequest() {
      // The bulk HQL delete runs in its own session before the current maximum id is read, so with
      // `-dak` the ids restart at 1.
      if (m_truncate) {
         Session session = m_sf.openSession();
         Query query = session.createQuery("DELETE FROM KpiOverTimeSample");
         @SuppressWarnings("unused")
         int result = query.executeUpdate();
         session.close();
      }
      int id = 0;
      Session session = m_sf.openSession();
      Query query = session.createQuery("SELECT max(kpi.id) FROM KpiOverTimeSample as kpi");
      // `max` returns null on an empty table; id then stays 0 and the first sample gets id 1.
      Object result = query.uniqueResult();
      if (result != null) {
         id = (Integer) result;
      }
      session.close();
      List<KpiOverTimeSample> kpis = new ArrayList<>();
      int ciIdIndex = 0;
      int kpiTypeIndex = 0;
      // Sentinel for no previous status in the current series, so the first draw of a series is
      // normally stored.
      int lastKpiStatus = -999;
      // -1 marks the start of a series; the next iteration sets the timestamp to `m_from` instead
      // of stepping.
      long timeStamp = -1;
      boolean resetTimeStamp = false;
      // Each iteration is one time step of the current CI ID and KPI type series. Ids advance even
      // when no sample is kept, so stored ids can have gaps. Example: from 0:00 to 10:00 with
      // 3H–6H steps visits 0:00, then for instance 4H and 9H, then 14H clamped to 10:00, which
      // ends the series. There are CI IDs times KPI types series in all.
      while (true) {
         id++;
         if (timeStamp == -1) {
            timeStamp = m_from;
         } else {
            timeStamp = getNextTimeStamp(timeStamp);
            // Stepping past m_to clamps the step to m_to, the last one of the current series.
            if (timeStamp > m_to) {
               resetTimeStamp = true;
               timeStamp = m_to;
            }
         }
         String ciId = m_ciIds[ciIdIndex];
         int kpiType = m_kpiTypes[kpiTypeIndex];
         int kpiStatus = getNextKpiStatus();
         // Only status changes are stored, so each sample marks when a status began.
         if (kpiStatus == lastKpiStatus) {
            // status unchanged, no new sample needed
         } else {
            KpiOverTimeSample kpi = new KpiOverTimeSample();
            kpi.setId(id);
            kpi.setCiId(ciId);
            kpi.setKpiType(kpiType);
            kpi.setKpiStatus(kpiStatus);
            kpi.setTimestamp(timeStamp);
            kpis.add(kpi);
            lastKpiStatus = kpiStatus;
         }
         // After the step clamped to m_to the series ends: KPI types advance first, then CI IDs,
         // and the loop ends after the last CI. The next iteration restarts at m_from.
         if (resetTimeStamp) {
            resetTimeStamp = false;
            timeStamp = -1;
            lastKpiStatus = -999;
            kpiTypeIndex++;
            if (kpiTypeIndex >= m_kpiTypes.length) {
               kpiTypeIndex = 0;
               ciIdIndex++;
               if (ciIdIndex >= m_ciIds.length) {
                  break;
               }
            }
         }
      }
      // All generated samples are held in memory and saved in a single transaction. A commit
      // failure is logged and returns false. The session is closed in every case.
      session = m_sf.openSession();
      session.beginTransaction();
      for (KpiOverTimeSample kpi : kpis) {
         session.save(kpi);
      }
      try {
         session.getTransaction().commit();
      } catch (Exception e) {
         s_log.error(e);
         return false;
      } finally {
         session.close();
      }
      return true;
   }
}

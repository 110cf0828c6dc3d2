/*
 * A command-line tool that times how fast event sync buffer rows can be written to the database,
 * and deletes those rows again. main turns flag/value pairs into a map, init builds a
 * Hibernate-backed session builder, and run either only deletes earlier test rows (-cleanup) or
 * writes a batch of rows and then deletes them. The write test builds one event and wraps it with
 * a forwarding list into a single sync object, which every buffer row shares; each row gets the
 * next sequence number. Rows are committed in groups of -ci rows, each group in its own session,
 * with the time of each save and each commit printed. Every test row carries one fixed identifier
 * string, and cleanup finds the rows by that string.
 */
package com.hp.opr.support.util;

import com.hp.opr.common.jms.NewEventObject;
import com.hp.opr.common.jms.OmSyncObject;
import com.hp.opr.common.model.Event;
import com.hp.opr.common.model.ForwardingType;
import com.hp.opr.common.model.LifecycleState;
import com.hp.opr.common.model.Priority;
import com.hp.opr.common.model.Severity;
import com.hp.opr.common.model.builders.EventBuilder;
import com.hp.opr.common.model.builders.ForwardingInfoBuilder;
import com.hp.opr.common.model.sync.EventSyncBuffer;
import com.hp.opr.common.pipeline.EventWithServerList;
import com.hp.opr.common.store.EventSyncBufferAccess;
import com.hp.opr.common.sync.ForwardingInfoCollection;
import com.hp.opr.common.sync.ForwardingInfoHashSet;
import com.hp.opr.db.model.ConfigurationItemReference;
import com.hp.opr.db.store.StoreSession;
import com.hp.opr.db.store.hbm2ddl.DBConfigForProduction;
import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;
import com.hp.opr.platform.api.config.SettingsManagerConfiguration;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EventSyncBufferCli
{
	private static final String MULTIPLIER_ARG = "-m";
	private static final String SEQUENCE_NUMBER_ARG = "-seq";
	private static final String CLEANUP_ARG = "-cleanup";
	private static final String COMMIT_INTERVAL_ARG = "-ci";
	/**
	 * Random on each run, so rows left by an earlier run carry a different id; cleanup therefore
	 * matches on DUMMY_IDENTIFIER, not on this id.
	 */
	private static final UUID DUMMY_ID = UUID.randomUUID();
	private static final String DUMMY_STRING_ID = DUMMY_ID.toString();
	private static final String DUMMY_DNS_NAME = "dummy.dns.name";
	private static final String DUMMY_IDENTIFIER = "dummy.identifier";
	private static final String DUMMY_RULE_NAME = "__manuel__";
	private static final String DUMMY_TITLE = "Dummy tile of an event which has really none information of interest in it.";
	private static final String DUMMY_APPLICATION = "Event SYnc Buffer Test Application";
	private static final String DUMMY_CATEGORY = "test event";
	private static final String DUMMY_SUBCATEGORY = "event sync buffer";
	private static final String DUMMY_SOLUTION = "No solution in place";
	private static final String DUMMY_CA_NAME_1 = "ca1";
	private static final String DUMMY_CA_NAME_2 = "ca2";
	private static final String DUMMY_CA_NAME_3 = "ca3";
	private static final String DUMMY_CA_VALUE = "Same value for all CA";
	private static final String DUMMY_ETI_HINT = "find this ETI";
	private static final String DUMMY_RCH_HINT = "find this CI";

	private static final ConfigurationItemReference DUMMY_CI_REF =
			new ConfigurationItemReference(DUMMY_STRING_ID, null, DUMMY_STRING_ID);

	/**
	 * The epoch date, set as the creation time of every test row.
	 */
	private static final Date EXPIRATION_TIME = new Date(0l);

	/**
	 * Filled once in init and read by every option getter, so init must run before run.
	 */
	private Map<String, String> m_arguments;
	private StoreSessionBuilderImpl m_sessionBuilder;

	public EventSyncBufferCli()
	{
	}

	/**
	 * Arguments are parsed before the database is set up. The session builder must be initialised
	 * here before createSession can be used.
	 */
	public EventSyncBufferCli init(String ... args)
	{
		System.out.println("Parse cmd arguments");
		m_arguments = parseArguments(args);

		System.out.println("Setup database configuration");
		SettingsManagerConfiguration settingsManager = new SettingsManagerConfiguration();
		DBConfigForProduction dbconfig = new DBConfigForProduction(settingsManager);
		// The pattern covers the package tree that holds EventSyncBuffer and the other model
		// classes.
		dbconfig.setAdditionalMappings(Collections.singletonList("classpath*:com/hp/opr/common/model/**/*.hbm.xml"));
		// Blanks Hibernate's schema-generation setting for this configuration.
		dbconfig.getConfiguration().setProperty("hibernate.hbm2ddl.auto", "");

        m_sessionBuilder = new StoreSessionBuilderImpl(dbconfig);
		m_sessionBuilder.init();
		System.out.println("Finished database configuration");
		return this;
	}

	public static void main(String ... args)
	{
		// A single argument prints usage, and printHelp exits with status 0, so init is never
		// reached. Other odd counts fall through and run with all defaults.
		if (args.length == 1)
		{
			printHelp();
		}
		EventSyncBufferCli esb = new EventSyncBufferCli();
		esb.init(args);
		int result = esb.run();
		System.exit(result);
	}

	private int run()
	{
		int result = -1;
		// The presence of -cleanup alone picks the mode; -m, -seq and -ci are then ignored.
		if (m_arguments.containsKey(CLEANUP_ARG))
		{
			result = cleanup(cleanupBulkSize());
		}
		else
		{
			result = testWritePerformance();
		}
		return result;
	}

	/**
	 * Deletes at most bulksize rows per session and commit. A full batch means more rows may
	 * remain, so it calls itself again with a fresh session until a batch comes back short or
	 * empty. For example, 25000 rows with bulk size 10000 give batches of 10000, 10000 and 5000;
	 * with exactly 20000 rows, the third call finds none.
	 */
	private int cleanup(int bulksize)
	{
		StoreSession session = null;
		try
		{
			session = createSession();
			EventSyncBufferAccess access = EventSyncBufferAccess.create(session);
			List<EventSyncBuffer> availableBuffers = access.getByIdentifier(DUMMY_IDENTIFIER, bulksize);
			if ((null != availableBuffers) && (availableBuffers.size() > 0))
			{
				System.out.println("Found " + availableBuffers.size() + " entries for identifier \"" + DUMMY_IDENTIFIER + "\"");
				for (EventSyncBuffer esb : availableBuffers)
				{
					access.delete(esb);
				}
				session.commit();
				// Closed before the recursive call, so only one session is open at a time; the
				// finally block then sees it closed and skips it.
				session.close();
				System.out.println("Successful deleted " + availableBuffers.size() + " sync buffer entries.");

				if (bulksize <= availableBuffers.size()) // assume that a retry is needed
				{
					cleanup(bulksize);
				}
			}
			else
			{
				System.out.println("No entries found for identifier \"" + DUMMY_IDENTIFIER + "\"");
			}
			return 0;
		}
		catch (Exception e)
		{
			System.out.print("Exception occurred unknown amount of event sync buffer " +
					"entries could be left in DB. Please do a cleanup again.");
			e.printStackTrace();
			return 1;
		}
		finally
		{
			if (session != null && session.isOpen())
			{
				session.close();
			}
		}
	}

	/**
	 * Defaults to 10, and an unparsable value keeps 10. Zero or a negative count yields no commit
	 * intervals in testWritePerformance, so nothing is written.
	 */
	private long amountOfEvents()
	{
		long amountEntries = 10l;
		if (!m_arguments.containsKey(MULTIPLIER_ARG))
		{
			return amountEntries;
		}
		try
		{
			amountEntries = Long.parseLong(m_arguments.get(MULTIPLIER_ARG));
		}
		catch(NumberFormatException e)
		{
			System.out.println(m_arguments.get(MULTIPLIER_ARG) + "Is not a valid amount of EventSyncBuffer entries!. Use a default of 10");
		}
		return amountEntries;
	}

	private long initialSequenceNumber()
	{
		// Start value used when -seq is absent or unparsable.
		long seq = 99948549037644667l;
		if (!m_arguments.containsKey(SEQUENCE_NUMBER_ARG))
		{
			return seq;
		}
		try
		{
			seq = Long.parseLong(m_arguments.get(SEQUENCE_NUMBER_ARG));
		}
		catch(NumberFormatException e)
		{
			System.out.println(m_arguments.get(SEQUENCE_NUMBER_ARG) + "Is not a valid sequence number. Just take a big one 99948549037644667");
		}
		return seq;
	}

	private int cleanupBulkSize()
	{
		// Also the value used when parsing fails. The cleanup at the end of testWritePerformance
		// runs without -cleanup, so it always uses this size.
		int size = 10000;
		if (!m_arguments.containsKey(CLEANUP_ARG))
		{
			return size;
		}
		try
		{
			size = Integer.parseInt(m_arguments.get(CLEANUP_ARG));
		}
		catch(NumberFormatException e)
		{
			System.out.println(m_arguments.get(CLEANUP_ARG) + "Is not a valid sequence number. Just take 1000");
		}
		return size;
	}
	/**
	 * Values below 1 are raised to 1 (e.g. -ci 0 becomes 1), and an unparsable value stays 1, so
	 * the division in testWritePerformance never divides by zero.
	 */
	private long commitInterval()
	{
		long interval = 1l;
		if (!m_arguments.containsKey(COMMIT_INTERVAL_ARG))
		{
			return interval;
		}
		try
		{
			interval = Long.parseLong(m_arguments.get(COMMIT_INTERVAL_ARG));
			if (interval < 1L)
			{
				interval = 1l;
			}
		}
		catch(NumberFormatException e)
		{
			System.out.println(m_arguments.get(COMMIT_INTERVAL_ARG) + "Is not a valid commit interval. Commit will be done once at the end.");
		}
		return interval;
	}

	/**
	 * Pairs each even-indexed flag with the following value; an odd count yields an empty map, so
	 * all defaults apply, and a repeated flag keeps its last value.
	 */
	private Map<String, String> parseArguments(String ... args)
	{
		Map<String, String> result = new HashMap<String, String>();
		if ((null != args) && (0 == (args.length % 2)))
		{
			for(int i = 0; i < args.length; i = i+2)
			{
				result.put(args[i], args[i+1]);
			}
		}
		return result;
	}

	private StoreSession createSession()
	{
		return m_sessionBuilder.session().create();
	}

	protected int testWritePerformance()
	{
		Event event = createEvent();
		ForwardingInfoCollection serverList = createServerList(10);
		EventWithServerList eventWithServerList = createEventWithServerList(event, serverList);

		ForwardingInfoCollection targetServerList = new ForwardingInfoHashSet(1);
		// The target list holds only one of the server list's entries, namely the first in the
		// set's iteration order.
		targetServerList.add(eventWithServerList.getFwInfos().iterator().next());
		// One sync object is built here and stored in every row written by the test.
		OmSyncObject omSyncObject = createOmSyncObject(eventWithServerList, targetServerList);
		Long seqNumber = initialSequenceNumber();
		System.out.println("Start with sequence number for buffer entries: " + seqNumber);

		long amountEntries = amountOfEvents();
		System.out.println("Overall amount of event sync buffer entries: " + amountEntries);

		long entriesPerInterval = commitInterval();
		System.out.println("Number of buffer entries per commit: " + entriesPerInterval);

		long interval = commitInterval();
		// Ceiling division: 25 entries at 10 per commit give 2 full commits plus 1 for the
		// remaining 5, so 3.
		long amountCommits = (amountEntries / interval);
		if (amountEntries % interval > 0)
		{
			amountCommits += 1;
		}
		System.out.println("Resulting  database commits: " + amountCommits);

		System.out.println("--- Start testing ---");
        long beforeTest = System.currentTimeMillis();
		try
		{
			int result = 0;
			// Trace for 25 entries at 10: the first pass leaves 15 and writes 10, the second
			// leaves 5 and writes 10, and the third finds 5 < 10, so it shrinks the interval to 5
			// and writes those. The total is 25.
			for(long intervalCount = 1; intervalCount <= amountCommits; intervalCount++)
			{
				if (amountEntries >= entriesPerInterval)
				{
					amountEntries -= entriesPerInterval;
				}
				else
				{
					entriesPerInterval = amountEntries;
				}
				result = doCommitInterval(seqNumber, entriesPerInterval, omSyncObject);
				// Advances by the rows just written, so sequence numbers stay consecutive across
				// intervals.
				seqNumber = seqNumber + entriesPerInterval;
				// A failed interval stops all remaining intervals, and the tool fails.
				if (result > 0)
				{
					break;
				}
			}
			long afterTest = System.currentTimeMillis();
			System.out.println();
			System.out.println("--- Stop testing after " + (afterTest - beforeTest) + " milliseconds ---");
			return result;
		}
		catch (Exception e)
		{
			System.out.print("Exception occurred stopped tool");
			e.printStackTrace();
			return 1;
		}
		finally
		{
			// Runs on success, on a failed interval and on an exception, so the test rows are
			// always removed; cleanup's result does not change the value returned.
			System.out.println();
			System.out.println("Cleanup database from test data");
			cleanup(cleanupBulkSize());
		}
	}

	/**
	 * Writes entriesPerInterval rows with sequence numbers from startSeqNumber upward in one
	 * session and commits once. It returns 0 on success or 1 on any exception, in which case
	 * nothing from this interval is committed.
	 */
	private int doCommitInterval(long startSeqNumber, long entriesPerInterval, OmSyncObject omSyncObject)
	{
		StoreSession session = null;
		try
		{
			// Measures the time to open the session and create the access object, apart from the
			// saves.
			long beforeAccess = System.currentTimeMillis();
			session = createSession();
			EventSyncBufferAccess access = EventSyncBufferAccess.create(session);
			long afterAccess = System.currentTimeMillis();
			System.out.println();
			System.out.println("Get event sync buffer access took milliseconds: " + (afterAccess - beforeAccess));
			StringBuilder resultWriter = new StringBuilder(256);

			long seqNumber = startSeqNumber;
			resultWriter.append("Save took milliseconds: ");
			for (int i = 0; i < entriesPerInterval; i++)
			{
				EventSyncBuffer esb = createEventSyncBuffer(omSyncObject, seqNumber);
				long beforeSave = System.currentTimeMillis();
				access.saveInstance(esb);
				long afterSave = System.currentTimeMillis();
				resultWriter.append(afterSave - beforeSave);
				// The comma goes only between values, so the printed list has no trailing
				// separator.
				if (i+1 < entriesPerInterval) // comma only for non last value.
				{
					resultWriter.append(", ");
				}
				seqNumber++;
			}
			System.out.println(resultWriter.toString());

			// The timed span covers both commit and close.
			long beforeCommit = System.currentTimeMillis();
			session.commit();
			session.close();
			long afterCommit = System.currentTimeMillis();
			System.out.println("Commit took milliseconds: " + (afterCommit - beforeCommit));
			return 0;
		}
		catch (Exception e)
		{
			System.out.print("Exception occurred stopped tool");
			e.printStackTrace();
			return 1;
		}
		finally
		{
			// The session is still open here only when an exception struck before the close above.
			if (session != null && session.isOpen())
			{
				session.close();
			}
		}
	}

	private OmSyncObject createOmSyncObject(EventWithServerList eventWithServerList, ForwardingInfoCollection targetServerList)
	{
		return new NewEventObject(
				eventWithServerList,
				targetServerList);
	}

	private EventWithServerList createEventWithServerList(Event event, ForwardingInfoCollection serverList)
	{
		// A null event or server list is replaced by a fresh dummy event or an empty list.
		return new EventWithServerList(
				(null != event) ? event : createEvent(),
				(null != serverList) ? serverList : createServerList(0));
	}

	private Event createEvent()
	{
		// Every event built here has the same DUMMY_ID and the same dummy field values; the
		// builder's result is cast to Event.
		return (Event) EventBuilder.event(DUMMY_ID)
		.withTitle(DUMMY_TITLE)
		.withApplication(DUMMY_APPLICATION)
		.withCategory(DUMMY_CATEGORY)
		.withSubCategory(DUMMY_SUBCATEGORY)
		.withSolution(DUMMY_SOLUTION)
		.withCa(DUMMY_CA_NAME_1).havingValue(DUMMY_CA_VALUE)
		.withCa(DUMMY_CA_NAME_2).havingValue(DUMMY_CA_VALUE)
		.withCa(DUMMY_CA_NAME_3).havingValue(DUMMY_CA_VALUE)
		.withState(LifecycleState.OPEN)
		.withSeverity(Severity.UNKNOWN)
		.withPriority(Priority.HIGH)
		.withEtiHint(DUMMY_ETI_HINT)
		.withRelatedCiHint(DUMMY_RCH_HINT)
		.withLogOnly(Boolean.TRUE)
		.withDescription(DUMMY_TITLE)
		.withRelatedCi(DUMMY_CI_REF).build();
	}

	/**
	 * Adds size forwarding infos, all built from the same dummy values; a size of 0 gives an empty
	 * collection.
	 */
	private ForwardingInfoCollection createServerList(Integer size)
	{
		ForwardingInfoCollection result = new ForwardingInfoHashSet(size);

		Integer i = 0;
		while (i < size)
		{
			result.add(
			ForwardingInfoBuilder.forwardingInfo(DUMMY_ID)
			.withConnectedServerId(DUMMY_ID)
			.withCoreId(DUMMY_STRING_ID)
			.withDnsName(DUMMY_DNS_NAME)
			.withForwardingType(ForwardingType.SYNCHRONIZE)
			.withRuleName(DUMMY_RULE_NAME).build()
			);
			i++;
		}
		return result;
	}

	/**
	 * The fixed identifier is what cleanup later queries on; only the sequence number differs
	 * between rows.
	 */
	private EventSyncBuffer createEventSyncBuffer(OmSyncObject syncObject, long seqNumber)
	{
		EventSyncBuffer result = new EventSyncBuffer();
		result.setConnectedServerId(DUMMY_ID);
		result.setCoreId(DUMMY_STRING_ID);
		result.setDnsName(DUMMY_DNS_NAME);
		result.setForwardingType(ForwardingType.SYNCHRONIZE);
		result.setIdentifier(DUMMY_IDENTIFIER);
		result.setSeqNumber(seqNumber);
		result.setTimeCreated(EXPIRATION_TIME);
		result.setOmSyncObject(syncObject);
		return result;
	}

	/**
	 * Prints usage and ends the process with status 0.
	 */
	private static void printHelp()
	{
		System.out.println("opr-event-buffer.bat|sh [[-m <amount of buffer entries>] [-seq <initial sequence number> -ci <buffer entries per commit>] | -cleanup <bulk size> ]");
		System.exit(0);
	}
}

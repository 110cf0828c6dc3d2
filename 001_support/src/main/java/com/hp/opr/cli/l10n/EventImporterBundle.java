/*
 * Declares the console texts of the event import tool as MessageKey constants on one bundle
 * instance, which is named "EventImporter". Each constant comes from makeKey with a lookup id
 * under the "eventimporter." prefix and a default text. All keys are made while the class
 * initializes, through the single static instance, so every constant is ready once the class is
 * loaded.
 */
package com.hp.opr.cli.l10n;

import com.mf.opr.farrago.util.api.i18n.MessageBundle;
import com.mf.opr.farrago.util.api.i18n.MessageKey;

/**
 * Console messages for the event import tool (opr-import-events). Each key pairs a lookup id with a
 * default text. The {n} placeholders are filled by position, so the argument order at each call
 * must match the text.
 */
public final class EventImporterBundle
   extends MessageBundle
{
   /**
    * This must stay above every MessageKey field. Java runs static initializers in textual order,
    * so if it were declared below them, s_this would still be null when their makeKey calls run,
    * and class initialization would fail with a NullPointerException.
    */
   private static final EventImporterBundle s_this = new EventImporterBundle();

   /**
    * Private, so the only instance this class creates is s_this, and every key is registered on
    * that one bundle.
    */
   private EventImporterBundle()
   {
      // "EventImporter" names the bundle these keys belong to.
      super("EventImporter");
   }

   /**
    * Placeholder names of option arguments, shown in the usage text.
    */
   public static final MessageKey
      ARG_BULK_SIZE =
         s_this.makeKey("eventimporter.arg.bulkSize",
            "size"),
      ARG_FILENAME =
         s_this.makeKey("eventimporter.arg.filename",
            "file"),
      ARG_FILTER_NAME =
         s_this.makeKey("eventimporter.arg.filterName",
            "name"),
      ARG_MAX_SLEEP_TIME =
         s_this.makeKey("eventimporter.arg.maxSleepTime",
            "seconds"),
      ARG_QUERY =
         s_this.makeKey("eventimporter.arg.query",
            "query"),
      ARG_TIME_FACTOR =
         s_this.makeKey("eventimporter.arg.timeFactor",
            "factor");

   /**
    * Unlike the option descriptions and errors, these two texts have no {n} placeholders and take
    * no arguments.
    */
   public static final MessageKey
      COMPONENT_NAME =
         s_this.makeKey("eventimporter.componentName",
            "Event Importer"),
      AUDIT_EXECUTE =
         s_this.makeKey("eventimporter.audit.execute",
            "Events imported by opr-import-events.");

   /**
    * The answers are compared with the lower-cased input line, so they must be lower case.
    */
   public static final MessageKey
      PROMPT =
         s_this.makeKey("eventimporter.prompt",
            "All events in the event store will be closed and archived. Continue? (yes/no)"),
      ANSWER_YES =
         s_this.makeKey("eventimporter.answer.yes",
            "yes"),
      ANSWER_SHORT_YES =
         s_this.makeKey("eventimporter.answer.shortYes",
            "y"),
      ANSWER_NO =
         s_this.makeKey("eventimporter.answer.no",
            "no"),
      ANSWER_SHORT_NO =
         s_this.makeKey("eventimporter.answer.shortNo",
            "n"),
      ANSWER_INCORRECT =
         s_this.makeKey("eventimporter.answer.incorrect",
            "Please answer yes or no.");

   /**
    * Option descriptions. The three with {0} get the option's default value.
    */
   public static final MessageKey
      IMPORT_DESC =
         s_this.makeKey("eventimporter.import.desc",
            "Imports the events of the given export file (XML, plain or gzip compressed)."),
      REPLAY_DESC =
         s_this.makeKey("eventimporter.replay.desc",
            "Replays the events: sends them again as new events, with their times moved to the present."),
      QUERY_DESC =
         s_this.makeKey("eventimporter.query.desc",
            "Imports only the events that match the given event query."),
      EVENT_FILTER_DESC =
         s_this.makeKey("eventimporter.eventFilter.desc",
            "Imports only the events that match the named shared event filter."),
      VIEW_FILTER_DESC =
         s_this.makeKey("eventimporter.viewFilter.desc",
            "Imports only the events whose related CI is in the named view."),
      BULK_SIZE_DESC =
         s_this.makeKey("eventimporter.bulkSize.desc",
            "Number of events processed per batch, 1 to 1000000 (default {0})."),
      TIME_FACTOR_DESC =
         s_this.makeKey("eventimporter.timeFactor.desc",
            "Replay only: the time between events is divided by this factor, 0 to 1000000; 0 sends all at once (default {0})."),
      MAX_SLEEP_TIME_DESC =
         s_this.makeKey("eventimporter.maxSleepTime.desc",
            "Replay only: the longest wait for the next event, in seconds (default {0})."),
      TEST_DESC =
         s_this.makeKey("eventimporter.test.desc",
            "Test mode: reads, converts and filters the events, but stores and sends nothing."),
      EXCLUDE_HISTORY_DESC =
         s_this.makeKey("eventimporter.excludeHistory.desc",
            "Does not import the history lines of the events."),
      CLEAR_DESC =
         s_this.makeKey("eventimporter.clear.desc",
            "Closes and archives all events in the event store before the import."),
      FORCE_DESC =
         s_this.makeKey("eventimporter.force.desc",
            "Clears the event store without asking for confirmation."),
      TRACE_DESC =
         s_this.makeKey("eventimporter.trace.desc",
            "Marks every imported event with the custom attribute __trace__=true.");

   /**
    * Errors. {0} is the rejected value, the path or the exception text.
    */
   public static final MessageKey
      BULK_SIZE_ARG_ERROR =
         s_this.makeKey("eventimporter.error.bulkSizeArg",
            "Invalid bulk size: {0}"),
      TIME_FACTOR_ARG_ERROR =
         s_this.makeKey("eventimporter.error.timeFactorArg",
            "Invalid time factor: {0}"),
      MAX_SLEEP_TIME_ARG_ERROR =
         s_this.makeKey("eventimporter.error.maxSleepTimeArg",
            "Invalid maximum sleep time: {0}"),
      MISSING_DIRECTORY_ERROR =
         s_this.makeKey("eventimporter.error.missingDirectory",
            "Directory does not exist: {0}"),
      CANNOT_READ_DIRECTORY_ERROR =
         s_this.makeKey("eventimporter.error.cannotReadDirectory",
            "Cannot read directory: {0}"),
      CANNOT_READ_FILE_ERROR =
         s_this.makeKey("eventimporter.error.cannotReadFile",
            "Cannot read file: {0}"),
      EXCEPTION_ERROR =
         s_this.makeKey("eventimporter.error.exception",
            "Error: {0}"),
      PARSE_ERROR =
         s_this.makeKey("eventimporter.error.parse",
            "Cannot use the import file: {0}"),
      SUBMIT_EVENTS_ERROR =
         s_this.makeKey("eventimporter.error.submitEvents",
            "Submitting the events failed.");

   /**
    * Progress and results. In PROCESSED_RESULTS and PROCESSED_TOTAL_RESULTS, {0} is the number of
    * events and {1} the elapsed time.
    */
   public static final MessageKey
      COMPRESSED_FILE =
         s_this.makeKey("eventimporter.info.compressedFile",
            "Reading compressed file {0}"),
      EXECUTE_SUBMIT_EVENTS =
         s_this.makeKey("eventimporter.info.submitEvents",
            "Submitted {0} events."),
      SLEEPING_TIME =
         s_this.makeKey("eventimporter.info.sleepingTime",
            "Waiting until {0} to send the next event."),
      PROCESSED_RESULTS =
         s_this.makeKey("eventimporter.info.processedResults",
            "Processed {0} events in {1}."),
      PROCESSED_TOTAL_RESULTS =
         s_this.makeKey("eventimporter.info.processedTotalResults",
            "Total: processed {0} events in {1}."),
      PROCESSED_EVENT_RECORDS =
         s_this.makeKey("eventimporter.info.processedEventRecords",
            "Event records: {0}"),
      PROCESSED_ANNOTATION_RECORDS =
         s_this.makeKey("eventimporter.info.processedAnnotationRecords",
            "Annotation records: {0}"),
      PROCESSED_FORWARDING_RECORDS =
         s_this.makeKey("eventimporter.info.processedForwardingRecords",
            "Forwarding records: {0}"),
      PROCESSED_HISTORY_RECORDS =
         s_this.makeKey("eventimporter.info.processedHistoryRecords",
            "History records: {0}");

   /**
    * The verbose summary of the options. The fourteen values come in this order: bulk size, clear,
    * event filter, exclude history, force, file, maximum sleep time (s), query, replay, test, time
    * factor, trace, verbose, view filter.
    */
   public static final MessageKey
      OPTIONS_USED =
         s_this.makeKey("eventimporter.info.optionsUsed",
            "Options used:\n" +
            "  bulk_size={0}\n" +
            "  clear={1}\n" +
            "  event_filter={2}\n" +
            "  exclude_history={3}\n" +
            "  force={4}\n" +
            "  import={5}\n" +
            "  max_sleep_time={6}\n" +
            "  query={7}\n" +
            "  replay={8}\n" +
            "  test={9}\n" +
            "  time_factor={10}\n" +
            "  trace={11}\n" +
            "  verbose={12}\n" +
            "  view_filter={13}");
}

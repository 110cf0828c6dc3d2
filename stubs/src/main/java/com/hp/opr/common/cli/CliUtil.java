// Stand-in for the platform's command-line helpers: parses dates (yyyy.MM.dd-HH:mm:ss, or
// yyyy.MM.dd for the start or, with endOfDay, the end of that day) and durations (like 1D12H30M15S)
// given on a command line.
package com.hp.opr.common.cli;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.ParseException;

public final class CliUtil {
    private static final String DATE_TIME_FORMAT = "yyyy.MM.dd-HH:mm:ss";
    private static final Pattern DURATION = Pattern.compile("(?i)(?:(\\d+)D)?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");
    private static final long[] UNIT_SECONDS = {86400L, 3600L, 60L, 1L};

    private CliUtil() {
    }

    public static Date getDate(String value, boolean endOfDay) throws ParseException {
        boolean dayOnly = value != null && value.indexOf('-') < 0;
        String text = dayOnly ? value + (endOfDay ? "-23:59:59" : "-00:00:00") : value;
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = text == null ? null : format.parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            throw new ParseException("Invalid date: " + value + " (expected " + DATE_TIME_FORMAT + ")");
        }
        return date;
    }

    /** Milliseconds of a duration of days, hours, minutes and seconds such as 1D12H30M15S or 2h. */
    public static long convertToMsecDiff(String value) {
        Matcher matcher = DURATION.matcher(value == null ? "" : value);
        if (!matcher.matches() || value.isEmpty()) {
            throw new IllegalArgumentException("Invalid duration: " + value + " (expected days, hours, minutes, seconds like 1D12H30M15S)");
        }
        long seconds = 0;
        for (int group = 1; group <= 4; group++) {
            if (matcher.group(group) != null) {
                seconds += Long.parseLong(matcher.group(group)) * UNIT_SECONDS[group - 1];
            }
        }
        return seconds * 1000L;
    }
}

// Stand-in for the platform's command-line helpers: parses dates (yyyy.MM.dd-HH:mm:ss) and
// durations (like 1D12H30M15S) given on a command line.
package com.hp.opr.common.cli;

import java.util.Date;

import org.apache.commons.cli.ParseException;

public final class CliUtil {
    private CliUtil() {
    }

    public static Date getDate(String value, boolean endOfDay) throws ParseException {
        throw new UnsupportedOperationException("pending");
    }

    public static long convertToMsecDiff(String value) {
        throw new UnsupportedOperationException("pending");
    }
}

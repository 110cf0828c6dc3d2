// Stand-in for the platform's standard command-line options: the shared options (help, version,
// verbose), parsing and help output.
package com.hp.opr.cliutils.api;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class StandardCliOptions {

    public StandardCliOptions() {
    }

    public static boolean init(boolean flag) {
        throw new UnsupportedOperationException("pending");
    }

    public static CommandLine parse(Options options, String[] args) throws ParseException {
        throw new UnsupportedOperationException("pending");
    }

    public static void printFormattedErrorMessage(String message) {
        throw new UnsupportedOperationException("pending");
    }

    public static void printFormattedErrorMessage(ParseException e) {
        throw new UnsupportedOperationException("pending");
    }

    public Options getOptions() {
        throw new UnsupportedOperationException("pending");
    }

    public OptionGroup getActionOptions() {
        throw new UnsupportedOperationException("pending");
    }

    public void printHelp(String toolName, Options options) {
        throw new UnsupportedOperationException("pending");
    }

    public boolean handle(Options options, CommandLine commandLine, String syntax, String header,
                          String footer, String toolName) {
        throw new UnsupportedOperationException("pending");
    }
}

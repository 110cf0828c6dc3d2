// Stand-in for the platform's standard command-line options: the shared options (help, version,
// verbose; one set per instance, to which a tool adds its own), console logging, parsing and help
// output.
package com.hp.opr.cliutils.api;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class StandardCliOptions {

    private static final List<String> HELP_AND_VERSION = Arrays.asList("-h", "-help", "--help", "-version", "--version");

    private final Options m_options = new Options();

    public StandardCliOptions() {
        m_options.addOption(Option.builder("h").longOpt("help").desc("Print this message and exit").build());
        m_options.addOption(Option.builder("version").desc("Print the version and exit").build());
        m_options.addOption(Option.builder("v").longOpt("verbose").desc("Verbose output").build());
    }

    /** Sends log output to the console, at DEBUG when debug is true, else at INFO. */
    public static boolean init(boolean debug) {
        Logger root = Logger.getRootLogger();
        if (!root.getAllAppenders().hasMoreElements()) {
            root.addAppender(new ConsoleAppender(new PatternLayout("%m%n")));
        }
        root.setLevel(debug ? Level.DEBUG : Level.INFO);
        return true;
    }

    /** Parses the arguments; with help or version given, required options and groups may be missing. */
    public static CommandLine parse(Options options, String[] args) throws ParseException {
        boolean lenient = false;
        for (String arg : args) {
            lenient |= HELP_AND_VERSION.contains(arg);
        }
        if (lenient) {
            Options relaxed = new Options();
            for (Option option : options.getOptions()) {
                Option copy = (Option) option.clone();
                copy.setRequired(false);
                relaxed.addOption(copy);
            }
            return new DefaultParser().parse(relaxed, args);
        }
        return new DefaultParser().parse(options, args);
    }

    public static void printFormattedErrorMessage(String message) {
        System.err.println("ERROR: " + message);
    }

    public static void printFormattedErrorMessage(ParseException e) {
        printFormattedErrorMessage(e.getMessage());
    }

    public Options getOptions() {
        return m_options;
    }

    public OptionGroup getActionOptions() {
        OptionGroup group = new OptionGroup();
        group.addOption(Option.builder("h").longOpt("help").desc("Print this message and exit").build());
        group.addOption(Option.builder("version").desc("Print the version and exit").build());
        return group;
    }

    public void printHelp(String toolName, Options options) {
        new HelpFormatter().printHelp(toolName, options);
    }

    /** Handles help and version; true when the command line needs nothing more. */
    public boolean handle(Options options, CommandLine commandLine, String syntax, String header,
                          String footer, String toolName) {
        if (commandLine.hasOption("h")) {
            new HelpFormatter().printHelp(syntax, header, options, footer);
            return true;
        }
        if (commandLine.hasOption("version")) {
            System.out.println(toolName + " " + com.hp.opr.util.Version.getProperty(com.hp.opr.util.Version.COMPONENT_VERSION));
            return true;
        }
        return false;
    }
}

// Stand-in for the platform's logging setup: a command-line tool logs at INFO into log/cli.log of
// the platform home, keeping the console for its own output.
package com.mercury.infra.utils.logger;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import com.hp.opr.platform.api.PlatformEnvironment;

public final class LogFactory {

    private LogFactory() {
    }

    public static void initialize() {
        Logger root = Logger.getRootLogger();
        if (root.getAllAppenders().hasMoreElements()) {
            return;
        }
        File log = new File(PlatformEnvironment.getPlatformHome(), "log/cli.log");
        try {
            root.addAppender(new FileAppender(new PatternLayout("%d %-5p [%c] %m%n"), log.getPath(), true));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the log file " + log, e);
        }
        root.setLevel(Level.INFO);
    }
}

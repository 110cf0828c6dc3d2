// Stand-in for the platform's archive-events command: turns its command-line arguments into an
// archive action on the event store. It knows -u <date> (archive the events closed before this
// date, yyyy.MM.dd[-HH:mm:ss]; required), -d (delete the archived events: no archive file is
// written here, so they are always deleted) and -force (no confirmation); other arguments are
// refused with a message and no action.
package com.hp.opr.cli;

import com.hp.opr.common.cli.CliUtil;
import com.hp.opr.common.cli.EventMaintenanceOperation;

import java.util.Date;

import org.apache.commons.cli.ParseException;

public final class ArchiveEvents {
    private ArchiveEvents() {
    }

    public static EventMaintenanceOperation getAction(String[] args) {
        Date until = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-u") && i + 1 < args.length) {
                try {
                    until = CliUtil.getDate(args[++i], false);
                } catch (ParseException e) {
                    System.err.println("ERROR: " + e.getMessage());
                    return null;
                }
            } else if (!args[i].equals("-d") && !args[i].equals("-force")) {
                System.err.println("ERROR: Unknown argument of archive events: " + args[i]);
                return null;
            }
        }
        if (until == null) {
            System.err.println("ERROR: Archive events needs -u <date>");
            return null;
        }
        Date date = until;
        return service -> service.archiveClosedEvents(date);
    }
}

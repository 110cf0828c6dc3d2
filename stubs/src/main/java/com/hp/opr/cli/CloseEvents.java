// Stand-in for the platform's close-events command: turns its command-line arguments into a close
// action on the event store. It knows -all (close every event that is not closed; required here)
// and -force (no confirmation); other arguments are refused with a message and no action.
package com.hp.opr.cli;

import com.hp.opr.common.cli.EventMaintenanceOperation;

import java.util.Arrays;
import java.util.List;

public final class CloseEvents {
    private CloseEvents() {
    }

    public static EventMaintenanceOperation getAction(String[] args) {
        List<String> arguments = Arrays.asList(args);
        for (String argument : arguments) {
            if (!argument.equals("-all") && !argument.equals("-force")) {
                System.err.println("ERROR: Unknown argument of close events: " + argument);
                return null;
            }
        }
        if (!arguments.contains("-all")) {
            System.err.println("ERROR: Close events needs -all");
            return null;
        }
        return service -> service.closeAllEvents();
    }
}

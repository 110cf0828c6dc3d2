// Stand-in for the platform's event filter: decides whether an event matches.
package com.hp.opr.common.model.filters;

import com.hp.opr.common.model.Event;

public interface Filter {
    /**
     * The filter that matches every event.
     */
    Filter ANY = new Filter() {
        public boolean matches(Event event) {
            return true;
        }
    };

    boolean matches(Event event);
}

/*
 * Finds the shared active-browser event filters of the default customer that match closed events
 * in the event store. It configures production database access with the model's Hibernate mappings
 * and builds a store session builder on it. It then loads every closed event once with a Hibernate
 * query and tests each filter against that list in memory. The session builder must be initialised
 * before use and is destroyed in a finally block, so the store is released even when a filter or
 * the query throws.
 */
package com.hp.opr.support.util;

import com.hp.opr.api.PlatformConstants;
import com.hp.opr.common.model.Event;
import com.hp.opr.common.model.LifecycleState;
import com.hp.opr.common.model.filters.Filter;
import com.hp.opr.common.model.filters.FilterConfigManager;
import com.hp.opr.common.model.filters.FilterConfigManagerImpl;
import com.hp.opr.common.model.filters.access.FilterProvider;
import com.hp.opr.common.model.filters.access.FilterProviderImpl;
import com.hp.opr.common.model.filters.cfg.FilterConfiguration;
import com.hp.opr.common.model.filters.cfg.Purpose;
import com.hp.opr.db.store.hbm2ddl.DBConfigForProduction;
import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;
import com.hp.opr.platform.api.config.SettingsManagerConfiguration;
import com.hp.opr.util.api.logger.Logger;
import com.mercury.infra.utils.logger.LogFactory;

import java.util.Collections;
import java.util.List;

import org.hibernate.Session;

/**
 * Finds the event filters whose criteria select closed events.
 */
public class EventFilterUtil {
    private static Logger s_log = Logger.get(EventFilterUtil.class);

    public EventFilterUtil() {
    }

    /**
     * Prints the shared event browser filters of the default customer that let through at least one
     * of the closed events in the event store, each with the number of closed events it matches.
     */
    public void printFiltersThatMatchClosedEvents() {
        // Logging is set up before any of the store classes below are created.
        LogFactory.initialize();
        DBConfigForProduction dbConfig = new DBConfigForProduction(new SettingsManagerConfiguration());
        // These mappings cover the model package, which makes the Event entity known to Hibernate
        // for the query in getClosedEvents.
        dbConfig.setAdditionalMappings(Collections.singletonList("classpath*:com/hp/opr/common/model/**/*.hbm.xml"));
        dbConfig.init();
        StoreSessionBuilderImpl sessionBuilder = new StoreSessionBuilderImpl(dbConfig, null);
        // init must run before the builder's session factory is used for the query or by the
        // filter config manager.
        sessionBuilder.init();
        try {
            // Loaded once and reused for every filter, so each filter check is an in-memory pass
            // over this list and no further queries are made.
            List<Event> closedEvents = getClosedEvents(sessionBuilder);
            FilterConfigManager filterConfigManager = new FilterConfigManagerImpl(sessionBuilder);
            FilterProvider filterProvider = new FilterProviderImpl(filterConfigManager);
            int found = 0;
            for (FilterConfiguration config : filterConfigManager.getSharedFilterConfigs(Purpose.ACTIVE_BROWSER,
                    PlatformConstants.DEFAULT_CUSTOMER_ID)) {
                Filter filter;
                // A configuration that the provider rejects with IllegalArgumentException is
                // logged, reported on stderr and skipped. Any other exception leaves the loop and
                // reaches only the finally block.
                try {
                    filter = filterProvider.getFilter(config);
                } catch (IllegalArgumentException e) {
                    s_log.error(e, "Skipped event filter ", config.getName());
                    System.err.println("Skipped event filter " + config.getName() + ": " + e.getMessage());
                    continue;
                }
                int matches = 0;
                for (Event event : closedEvents) {
                    if (filter.matches(event)) {
                        matches++;
                    }
                }
                if (matches > 0) {
                    // The header, with the total number of closed events, is printed only before
                    // the first matching filter. If no filter matches, the message after the loop
                    // is printed instead.
                    if (found == 0) {
                        System.out.println("Shared event filters that match closed events (" + closedEvents.size()
                                + " closed events in the event store):");
                    }
                    found++;
                    System.out.println("  " + config.getName() + ": " + matches + " closed events");
                }
            }
            if (found == 0) {
                System.out.println("No shared event filter matches the " + closedEvents.size()
                        + " closed events in the event store.");
            }
        } finally {
            sessionBuilder.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private List<Event> getClosedEvents(StoreSessionBuilderImpl sessionBuilder) {
        // Each call opens its own session and closes it in finally. list() has already returned
        // the loaded events by then.
        Session session = sessionBuilder.getSessionFactory().openSession();
        try {
            // There is no paging, so every closed event in the store is held in memory at once.
            return session.createQuery("from Event where state = :state").setParameter("state", LifecycleState.CLOSED).list();
        } finally {
            session.close();
        }
    }
}

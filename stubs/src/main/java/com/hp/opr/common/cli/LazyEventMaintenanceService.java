// Stand-in for the platform's event maintenance service: closes and archives events in the event
// database (connection of the settings context opr), set up on first use. The changes are made by
// SQL statements whose values are parameters; archiving removes the events with their custom
// attributes, annotations, history lines and forwarding infos. Each action prints what it changed;
// the service never asks for confirmation (the actions the tools run are forced).
package com.hp.opr.common.cli;

import com.hp.opr.common.model.LifecycleState;
import com.hp.opr.db.store.hbm2ddl.DBConfigForProduction;
import com.hp.opr.db.store.hbn_impl.StoreSessionBuilderImpl;
import com.hp.opr.platform.api.config.SettingsManagerConfiguration;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class LazyEventMaintenanceService {
    private static final String CLOSED_BEFORE = "SELECT id FROM opr_event WHERE state = ? AND (time_state_changed IS NULL OR time_state_changed < ?)";
    private static final String[] EVENT_TABLES = {"opr_event_custom_attribute", "opr_annotation", "opr_history_line", "opr_forwarding_info"};

    private final boolean m_verbose;
    private final boolean m_interactive;
    private StoreSessionBuilderImpl m_sessionBuilder;

    public LazyEventMaintenanceService(boolean verbose, boolean interactive) {
        m_verbose = verbose;
        m_interactive = interactive;
    }

    /** Closes every event that is not closed; the number of events closed. */
    public int closeAllEvents() {
        Session session = sessionBuilder().getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        try {
            int closed = session.createSQLQuery("UPDATE opr_event SET state = ?, time_state_changed = ? WHERE state IS NULL OR state <> ?")
                    .setString(0, LifecycleState.CLOSED.name()).setTimestamp(1, new Date())
                    .setString(2, LifecycleState.CLOSED.name()).executeUpdate();
            tx.commit();
            System.out.println("Closed " + closed + " events.");
            return closed;
        } finally {
            if (tx.isActive()) {
                tx.rollback();
            }
            session.close();
        }
    }

    /** Removes the events closed before the date (or at an unknown time); the number of events removed. */
    public int archiveClosedEvents(Date until) {
        if (m_verbose) {
            System.out.println("Archiving the events closed before " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(until));
        }
        Session session = sessionBuilder().getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        try {
            for (String table : EVENT_TABLES) {
                closedBefore(session.createSQLQuery("DELETE FROM " + table + " WHERE event_id IN (" + CLOSED_BEFORE + ")"), until)
                        .executeUpdate();
            }
            int archived = closedBefore(session.createSQLQuery("DELETE FROM opr_event WHERE id IN (" + CLOSED_BEFORE + ")"), until)
                    .executeUpdate();
            tx.commit();
            System.out.println("Archived " + archived + " events.");
            return archived;
        } finally {
            if (tx.isActive()) {
                tx.rollback();
            }
            session.close();
        }
    }

    private static SQLQuery closedBefore(SQLQuery query, Date until) {
        query.setString(0, LifecycleState.CLOSED.name()).setTimestamp(1, until);
        return query;
    }

    public synchronized void shutdown() {
        if (m_sessionBuilder != null) {
            m_sessionBuilder.destroy();
            m_sessionBuilder = null;
        }
    }

    private synchronized StoreSessionBuilderImpl sessionBuilder() {
        if (m_sessionBuilder == null) {
            DBConfigForProduction dbConfig = new DBConfigForProduction(new SettingsManagerConfiguration());
            dbConfig.setAdditionalMappings(Collections.singletonList("classpath*:com/hp/opr/common/model/**/*.hbm.xml"));
            dbConfig.init();
            StoreSessionBuilderImpl sessionBuilder = new StoreSessionBuilderImpl(dbConfig);
            sessionBuilder.init();
            m_sessionBuilder = sessionBuilder;
        }
        return m_sessionBuilder;
    }
}

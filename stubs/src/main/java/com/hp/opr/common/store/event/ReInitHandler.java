// Stand-in for the platform's re-init handler: tells the servers over JMS (topic opr.event.reinit)
// that the event store was changed underneath them and must be reloaded: initNotify announces the
// reload, notifyReinited says it is done.
package com.hp.opr.common.store.event;

import com.hp.opr.jms.api.JmsException;
import com.hp.opr.jms.api.JmsProvider;

public class ReInitHandler {
    static final String TOPIC = "opr.event.reinit";

    private final JmsProvider m_jmsProvider;
    private boolean m_initialised;

    public ReInitHandler(JmsProvider jmsProvider) {
        m_jmsProvider = jmsProvider;
    }

    public void init() {
        if (m_jmsProvider == null) {
            throw new IllegalStateException("The re-init handler needs a JMS provider");
        }
        m_initialised = true;
    }

    public void initNotify() {
        send("reinit-start");
    }

    public void notifyReinited() {
        send("reinit-done");
    }

    public void destroy() {
        m_initialised = false;
    }

    private void send(String message) {
        if (!m_initialised) {
            throw new IllegalStateException("The re-init handler is not initialised");
        }
        try {
            m_jmsProvider.send(TOPIC, message);
        } catch (JmsException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}

// Stand-in for the platform's re-init handler: tells the servers over JMS that the event store was
// changed underneath them and must be reloaded.
package com.hp.opr.common.store.event;

import com.hp.opr.jms.api.JmsProvider;

public class ReInitHandler {
    private final JmsProvider m_jmsProvider;

    public ReInitHandler(JmsProvider jmsProvider) {
        m_jmsProvider = jmsProvider;
    }

    public void init() {
        throw new UnsupportedOperationException("pending");
    }

    public void initNotify() {
        throw new UnsupportedOperationException("pending");
    }

    public void notifyReinited() {
        throw new UnsupportedOperationException("pending");
    }

    public void destroy() {
        throw new UnsupportedOperationException("pending");
    }
}

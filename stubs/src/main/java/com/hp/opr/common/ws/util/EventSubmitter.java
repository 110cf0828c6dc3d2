// Stand-in for the platform's event submitter: sends events into the event pipeline over JMS.
package com.hp.opr.common.ws.util;

import com.hp.opr.api.config.Configuration;
import com.hp.opr.common.pipeline.EventWithServerList;
import com.hp.opr.features.impl.FeatureServiceImpl;
import com.hp.opr.jms.api.JmsException;
import com.hp.opr.jms.api.JmsProvider;

import java.util.List;

public class EventSubmitter {
    private Configuration m_oprConfig;
    private JmsProvider m_provider;
    private FeatureServiceImpl m_featureService;

    public EventSubmitter() {
    }

    public void setOprConfig(Configuration oprConfig) {
        m_oprConfig = oprConfig;
    }

    public void setProvider(JmsProvider provider) {
        m_provider = provider;
    }

    public void setFeatureService(FeatureServiceImpl featureService) {
        m_featureService = featureService;
    }

    public void init() {
        throw new UnsupportedOperationException("pending");
    }

    public void destroy() {
        throw new UnsupportedOperationException("pending");
    }

    public void submitEvents(List<EventWithServerList> events, boolean wait) throws JmsException {
        throw new UnsupportedOperationException("pending");
    }
}

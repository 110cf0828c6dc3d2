// Stand-in for the platform's event submitter: sends events into the event pipeline over JMS, one
// message per event on the topic opr.event.new (the JMS stand-in records each with its time of
// sending): id, original id, time received, severity, state and title of the event.
package com.hp.opr.common.ws.util;

import com.hp.opr.api.config.Configuration;
import com.hp.opr.common.model.Event;
import com.hp.opr.common.pipeline.EventWithServerList;
import com.hp.opr.features.impl.FeatureServiceImpl;
import com.hp.opr.jms.api.JmsException;
import com.hp.opr.jms.api.JmsProvider;

import java.text.SimpleDateFormat;
import java.util.List;

public class EventSubmitter {
    static final String TOPIC = "opr.event.new";

    private Configuration m_oprConfig;
    private JmsProvider m_provider;
    private FeatureServiceImpl m_featureService;
    private boolean m_initialised;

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
        if (m_oprConfig == null || m_provider == null || m_featureService == null || !m_featureService.isInitialized()) {
            throw new IllegalStateException("The event submitter needs a configuration, a JMS provider and an initialized feature service");
        }
        m_initialised = true;
    }

    public void destroy() {
        m_initialised = false;
    }

    /** Sends the events in list order (wait: the pipeline stand-in has no acknowledgement to wait for). */
    public void submitEvents(List<EventWithServerList> events, boolean wait) throws JmsException {
        if (!m_initialised) {
            throw new IllegalStateException("The event submitter is not initialised");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        for (EventWithServerList eventWithServerList : events) {
            Event event = eventWithServerList.getEvent();
            m_provider.send(TOPIC, event.getId() + " original_id=" + event.getOriginalId() + " time_received="
                    + (event.getTimeReceived() == null ? null : format.format(event.getTimeReceived())) + " severity="
                    + event.getSeverity() + " state=" + event.getState() + " title=" + event.getTitle());
        }
    }
}

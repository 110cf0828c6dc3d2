// Stand-in for the platform's event builder: fills a new event field by field.
package com.hp.opr.common.model.builders;

import com.hp.opr.common.model.Event;
import com.hp.opr.common.model.LifecycleState;
import com.hp.opr.common.model.Priority;
import com.hp.opr.common.model.Severity;
import com.hp.opr.common.util.CaseInsensitiveString;
import com.hp.opr.db.model.ConfigurationItemReference;

import java.util.UUID;

public final class EventBuilder {
    /**
     * Second step of withCa(name).havingValue(value).
     */
    public final class CustomAttributeBuilder {
        private final String m_name;

        private CustomAttributeBuilder(String name) {
            m_name = name;
        }

        public EventBuilder havingValue(String value) {
            m_event.putCustomAttribute(new CaseInsensitiveString(m_name), value);
            return EventBuilder.this;
        }
    }

    private final Event m_event;

    private EventBuilder(UUID id) {
        m_event = new Event(id);
    }

    public static EventBuilder event(UUID id) {
        return new EventBuilder(id);
    }

    public EventBuilder withTitle(String title) {
        m_event.setTitle(title);
        return this;
    }

    public EventBuilder withApplication(String application) {
        m_event.setApplication(application);
        return this;
    }

    public EventBuilder withCategory(String category) {
        m_event.setCategory(category);
        return this;
    }

    public EventBuilder withSubCategory(String subCategory) {
        m_event.setSubCategory(subCategory);
        return this;
    }

    public EventBuilder withSolution(String solution) {
        m_event.setSolution(solution);
        return this;
    }

    public CustomAttributeBuilder withCa(String name) {
        return new CustomAttributeBuilder(name);
    }

    public EventBuilder withState(LifecycleState state) {
        m_event.setState(state);
        return this;
    }

    public EventBuilder withSeverity(Severity severity) {
        m_event.setSeverity(severity);
        return this;
    }

    public EventBuilder withPriority(Priority priority) {
        m_event.setPriority(priority);
        return this;
    }

    public EventBuilder withEtiHint(String etiHint) {
        m_event.setEtiHint(etiHint);
        return this;
    }

    public EventBuilder withRelatedCiHint(String relatedCiHint) {
        m_event.setRelatedCiHint(relatedCiHint);
        return this;
    }

    public EventBuilder withLogOnly(Boolean logOnly) {
        m_event.setLogOnly(logOnly);
        return this;
    }

    public EventBuilder withDescription(String description) {
        m_event.setDescription(description);
        return this;
    }

    public EventBuilder withRelatedCi(ConfigurationItemReference relatedCi) {
        m_event.setRelatedCi(relatedCi);
        return this;
    }

    public Event build() {
        return m_event;
    }
}

// Stand-in for the platform's event model: an annotation stored with an event.
package com.hp.opr.common.model;

import java.util.Date;
import java.util.UUID;

public class Annotation {
    private UUID m_id;
    private Integer m_version;
    private String m_author;
    private Date m_timeCreated;
    private String m_text;
    private UUID m_eventReference;

    /** For Hibernate, which loads the stored rows. */
    private Annotation() {
    }

    public Annotation(UUID id) {
        m_id = id;
    }

    public UUID getId() {
        return m_id;
    }

    public void setId(UUID id) {
        m_id = id;
    }

    public Integer getVersion() {
        return m_version;
    }

    public void setVersion(Integer version) {
        m_version = version;
    }

    public String getAuthor() {
        return m_author;
    }

    public void setAuthor(String author) {
        m_author = author;
    }

    public Date getTimeCreated() {
        return m_timeCreated;
    }

    public void setTimeCreated(Date timeCreated) {
        m_timeCreated = timeCreated;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }

    public UUID getEventReference() {
        return m_eventReference;
    }

    public void setEventReference(UUID eventReference) {
        m_eventReference = eventReference;
    }
}

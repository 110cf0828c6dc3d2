// Stand-in for the platform's event model: a reference to another event by its id.
package com.hp.opr.common.model;

import java.io.Serializable;
import java.util.UUID;

public class EventReference implements Serializable {
    private static final long serialVersionUID = 1L;

    private UUID m_id;

    /** For Hibernate, which loads the stored rows. */
    private EventReference() {
    }

    public EventReference(UUID id) {
        m_id = id;
    }

    public UUID getId() {
        return m_id;
    }

    public void setId(UUID id) {
        m_id = id;
    }
}

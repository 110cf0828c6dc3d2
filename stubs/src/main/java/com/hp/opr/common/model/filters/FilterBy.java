// Stand-in for the platform's filter factory: builds event filters step by step, such as
// FilterBy.relatedCi().ciRefId().is().oneOf(ids).
package com.hp.opr.common.model.filters;

import java.util.HashSet;
import java.util.Set;

public final class FilterBy {
    /**
     * Properties of a CI reference of the event.
     */
    public interface CiReferenceProperty {
        StringProperty ciRefId();
    }

    /**
     * A string property of the event.
     */
    public interface StringProperty {
        StringCondition is();
    }

    /**
     * A condition on a string property.
     */
    public interface StringCondition {
        Filter oneOf(Set<String> values);
    }

    private FilterBy() {
    }

    /** The related CI of the event; ciRefId is its CI id (an event without related CI matches no ids). */
    public static CiReferenceProperty relatedCi() {
        return () -> () -> values -> {
            Set<String> ids = new HashSet<String>(values);
            return event -> event.getRelatedCi() != null && ids.contains(event.getRelatedCi().getCiId());
        };
    }
}

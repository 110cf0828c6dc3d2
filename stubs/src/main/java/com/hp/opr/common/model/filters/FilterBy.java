// Stand-in for the platform's filter factory: builds event filters step by step, such as
// FilterBy.relatedCi().ciRefId().is().oneOf(ids).
package com.hp.opr.common.model.filters;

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

    public static CiReferenceProperty relatedCi() {
        throw new UnsupportedOperationException("pending");
    }
}

// Stand-in for the platform's case-insensitive string: a name (such as a custom attribute name)
// that compares equal regardless of letter case.
package com.hp.opr.common.util;

import java.io.Serializable;
import java.util.Locale;

public final class CaseInsensitiveString implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_value;

    /** For Hibernate, which loads stored custom attribute names. */
    private CaseInsensitiveString() {
        this(null);
    }

    public CaseInsensitiveString(String value) {
        m_value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CaseInsensitiveString)) {
            return false;
        }
        String otherValue = ((CaseInsensitiveString) other).m_value;
        return m_value == null ? otherValue == null
                : otherValue != null && m_value.toLowerCase(Locale.ROOT).equals(otherValue.toLowerCase(Locale.ROOT));
    }

    @Override
    public int hashCode() {
        return m_value == null ? 0 : m_value.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return m_value;
    }
}

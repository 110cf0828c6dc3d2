// Stand-in for the platform's filter purpose: where a saved filter is used.
package com.hp.opr.common.model.filters.cfg;

public enum Purpose {
    ACTIVE_BROWSER
}

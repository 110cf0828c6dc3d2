// Stand-in for the platform's event model: how an event takes part in a correlation. The code names
// no constant; values come from the imported history.
package com.hp.opr.common.model;

public enum CorrelationType {
}

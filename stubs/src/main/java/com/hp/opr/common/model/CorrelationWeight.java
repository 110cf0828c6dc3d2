// Stand-in for the platform's event model: the weight of an event in a correlation. The code names
// no constant; values come from the imported history.
package com.hp.opr.common.model;

public enum CorrelationWeight {
}

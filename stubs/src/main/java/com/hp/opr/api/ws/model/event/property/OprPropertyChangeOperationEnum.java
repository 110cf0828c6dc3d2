// Stand-in for the platform's REST event model: the operations a custom attribute change records.
package com.hp.opr.api.ws.model.event.property;

public enum OprPropertyChangeOperationEnum {
    insert,
    update,
    delete
}

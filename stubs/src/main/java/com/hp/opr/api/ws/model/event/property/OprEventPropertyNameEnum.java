// Stand-in for the platform's REST event model: the names of the event properties a history line
// can record.
package com.hp.opr.api.ws.model.event.property;

public enum OprEventPropertyNameEnum {
    title,
    description,
    solution,
    category,
    sub_category,
    type,
    related_ci_hint,
    state,
    severity,
    priority,
    om_service_id,
    om_user,
    assigned_user,
    assigned_group,
    eti_hint,
    application,
    object,
    key,
    close_key_pattern,
    original_data,
    original_id,
    cause,
    duplicate_count,
    custom_attribute,
    correlation_rule,
    correlation_type,
    correlation_weight,
    forwarding_info,
    annotation,
    time_created,
    time_first_received,
    time_received,
    control_transferred_to
}

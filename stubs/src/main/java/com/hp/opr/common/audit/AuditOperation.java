// Stand-in for the platform's audit operation kinds: what kind of change an audit entry records.
package com.hp.opr.common.audit;

public enum AuditOperation {
    CREATE_NEW
}

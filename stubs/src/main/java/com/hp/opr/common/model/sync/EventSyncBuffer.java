// Stand-in for the platform's event sync buffer entry: one queued synchronisation message for a
// connected server, stored in the database until it is sent.
package com.hp.opr.common.model.sync;

import com.hp.opr.common.jms.OmSyncObject;
import com.hp.opr.common.model.ForwardingType;

import java.util.Date;
import java.util.UUID;

public class EventSyncBuffer {
    private UUID m_connectedServerId;
    private String m_coreId;
    private String m_dnsName;
    private ForwardingType m_forwardingType;
    private String m_identifier;
    private long m_seqNumber;
    private Date m_timeCreated;
    private OmSyncObject m_omSyncObject;

    public EventSyncBuffer() {
    }

    public UUID getConnectedServerId() {
        return m_connectedServerId;
    }

    public void setConnectedServerId(UUID connectedServerId) {
        m_connectedServerId = connectedServerId;
    }

    public String getCoreId() {
        return m_coreId;
    }

    public void setCoreId(String coreId) {
        m_coreId = coreId;
    }

    public String getDnsName() {
        return m_dnsName;
    }

    public void setDnsName(String dnsName) {
        m_dnsName = dnsName;
    }

    public ForwardingType getForwardingType() {
        return m_forwardingType;
    }

    public void setForwardingType(ForwardingType forwardingType) {
        m_forwardingType = forwardingType;
    }

    public String getIdentifier() {
        return m_identifier;
    }

    public void setIdentifier(String identifier) {
        m_identifier = identifier;
    }

    public long getSeqNumber() {
        return m_seqNumber;
    }

    public void setSeqNumber(long seqNumber) {
        m_seqNumber = seqNumber;
    }

    public Date getTimeCreated() {
        return m_timeCreated;
    }

    public void setTimeCreated(Date timeCreated) {
        m_timeCreated = timeCreated;
    }

    public OmSyncObject getOmSyncObject() {
        return m_omSyncObject;
    }

    public void setOmSyncObject(OmSyncObject omSyncObject) {
        m_omSyncObject = omSyncObject;
    }
}

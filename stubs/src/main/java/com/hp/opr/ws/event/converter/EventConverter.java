// Stand-in for the platform's event converter: turns a REST event into a stored event with its
// forwarding infos. Users, groups and connected servers are looked up by name in the caches (an
// unknown user or group leaves the event unassigned; an unknown server keeps the exported server
// id). The stored event takes over the annotations and history of the REST event, which are
// removed from it. Outside an import, the event is received now.
package com.hp.opr.ws.event.converter;

import com.hp.opr.api.ws.model.event.OprConfigurationItemReference;
import com.hp.opr.api.ws.model.event.OprCustomAttribute;
import com.hp.opr.api.ws.model.event.OprEvent;
import com.hp.opr.api.ws.model.event.OprForwardingInfo;
import com.hp.opr.common.model.CiResolutionInfo;
import com.hp.opr.common.model.Event;
import com.hp.opr.common.model.EventReference;
import com.hp.opr.common.model.ForwardingInfo;
import com.hp.opr.common.model.ForwardingType;
import com.hp.opr.common.model.LifecycleState;
import com.hp.opr.common.model.Priority;
import com.hp.opr.common.model.Severity;
import com.hp.opr.common.pipeline.EventWithServerList;
import com.hp.opr.common.sync.ForwardingInfoHashSet;
import com.hp.opr.common.util.CaseInsensitiveString;
import com.hp.opr.connectedserver.api.cache.ConnectedServerCache;
import com.hp.opr.db.model.ConfigurationItemReference;
import com.hp.opr.oas.cache.OperatorsWorkgroupsCache;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class EventConverter {
    private final boolean m_import;

    public EventConverter(boolean isImport) {
        m_import = isImport;
    }

    public EventWithServerList toEvent(OprEvent oprEvent, ConnectedServerCache serverCache,
            OperatorsWorkgroupsCache operatorsCache) {
        UUID id = UUID.fromString(oprEvent.getId());
        Event event = new Event(id);
        event.setTitle(oprEvent.getTitle());
        event.setDescription(oprEvent.getDescription());
        event.setSolution(oprEvent.getSolution());
        event.setCategory(oprEvent.getCategory());
        event.setSubCategory(oprEvent.getSubCategory());
        event.setType(oprEvent.getType());
        event.setApplication(oprEvent.getApplication());
        event.setObject(oprEvent.getObject());
        event.setKey(oprEvent.getKey());
        event.setCloseKeyPattern(oprEvent.getCloseKeyPattern());
        event.setOriginalData(oprEvent.getOriginalData());
        event.setOriginalId(oprEvent.getOriginalId());
        event.setRelatedCiHint(oprEvent.getRelatedCiHint());
        event.setEtiHint(oprEvent.getEtiHint());
        event.setOmServiceId(oprEvent.getOmServiceId());
        event.setOmUser(oprEvent.getOmUser());
        event.setState(isEmpty(oprEvent.getState()) ? LifecycleState.OPEN : LifecycleState.valueOf(upper(oprEvent.getState())),
                oprEvent.getTimeStateChanged());
        event.setSeverity(isEmpty(oprEvent.getSeverity()) ? Severity.UNKNOWN : Severity.valueOf(upper(oprEvent.getSeverity())));
        event.setPriority(isEmpty(oprEvent.getPriority()) ? null : Priority.valueOf(upper(oprEvent.getPriority())));
        event.setDuplicateCount(oprEvent.getDuplicateCount());
        event.setLogOnly(oprEvent.getLogOnly());
        event.setTimeCreated(oprEvent.getTimeCreated());
        event.setTimeReceived(m_import ? oprEvent.getTimeReceived() : new Date());
        event.setTimeFirstReceived(m_import || oprEvent.getTimeFirstReceived() != null ? oprEvent.getTimeFirstReceived()
                : event.getTimeReceived());
        if (oprEvent.getCause() != null && !isEmpty(oprEvent.getCause().getTargetId())) {
            event.setCause(new EventReference(UUID.fromString(oprEvent.getCause().getTargetId())));
        }
        event.setRelatedCi(toReference(oprEvent.getRelatedCi()));
        event.setSourceCi(toReference(oprEvent.getSourceCi()));
        if (oprEvent.getNode() != null) {
            event.setNode(new ConfigurationItemReference(oprEvent.getNode().getTargetId(),
                    oprEvent.getNode().getNode() == null ? null : oprEvent.getNode().getNode().getCiType(),
                    oprEvent.getNode().getTargetGlobalId()));
        }
        if (oprEvent.getAssignedUser() != null) {
            event.setAssignedUserId(operatorsCache.getUserId(oprEvent.getAssignedUser().getLoginName()));
        }
        if (oprEvent.getAssignedGroup() != null) {
            event.setAssignedGroupId(operatorsCache.getGroupId(oprEvent.getAssignedGroup().getName()));
        }
        for (OprCustomAttribute attribute : oprEvent.getCustomAttributes()) {
            event.putCustomAttribute(new CaseInsensitiveString(attribute.getName()), attribute.getValue());
        }
        event.setCiResolutionInfo(new CiResolutionInfo());
        event.setHasAnnotations(oprEvent.getAnnotations() != null && !oprEvent.getAnnotations().getAnnotations().isEmpty());

        ForwardingInfoHashSet fwInfos = new ForwardingInfoHashSet(oprEvent.getForwardingInfos().size());
        for (OprForwardingInfo oprInfo : oprEvent.getForwardingInfos()) {
            ForwardingInfo info = new ForwardingInfo(id);
            UUID serverId = serverCache.getServerId(oprInfo.getDnsName());
            if (serverId == null && !isEmpty(oprInfo.getConnectedServerId())) {
                serverId = UUID.fromString(oprInfo.getConnectedServerId());
            }
            info.setConnectedServerId(serverId);
            info.setDnsName(oprInfo.getDnsName());
            info.setCoreId(oprInfo.getCoreId());
            info.setForwardingType(isEmpty(oprInfo.getForwardingType()) ? ForwardingType.SYNCHRONIZE
                    : ForwardingType.valueOf(upper(oprInfo.getForwardingType())));
            info.setRuleName(oprInfo.getRuleName());
            fwInfos.add(info);
        }

        oprEvent.setAnnotations(null);
        oprEvent.setHistoryListRef(null);
        return new EventWithServerList(event, fwInfos);
    }

    private static ConfigurationItemReference toReference(OprConfigurationItemReference reference) {
        if (reference == null) {
            return null;
        }
        return new ConfigurationItemReference(reference.getTargetId(),
                reference.getConfigurationItem() == null ? null : reference.getConfigurationItem().getCiType(),
                reference.getTargetGlobalId());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String upper(String value) {
        return value.trim().toUpperCase(Locale.ROOT);
    }
}

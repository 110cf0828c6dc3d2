// Stand-in for the platform's event model: an event as stored in the event database, with its
// texts, state, severity, CI references, custom attributes and times.
package com.hp.opr.common.model;

import com.hp.opr.common.util.CaseInsensitiveString;
import com.hp.opr.db.model.ConfigurationItemReference;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Event implements Serializable {
    private static final long serialVersionUID = 1L;

    private UUID m_id;
    private EventReference m_cause;
    private UUID m_correlatorId;
    private CiResolutionInfo m_ciResolutionInfo;
    private String m_eti;
    private ConfigurationItemReference m_relatedCi;
    private ConfigurationItemReference m_node;
    private ConfigurationItemReference m_sourceCi;
    private String m_controlTransferredTo;
    private boolean m_hasAnnotations;
    private String m_title;
    private String m_description;
    private String m_solution;
    private String m_category;
    private String m_subCategory;
    private String m_type;
    private String m_relatedCiHint;
    private String m_omServiceId;
    private String m_omUser;
    private String m_etiHint;
    private String m_application;
    private String m_object;
    private String m_key;
    private String m_closeKeyPattern;
    private String m_originalData;
    private String m_originalId;
    private LifecycleState m_state;
    private Date m_timeStateChanged;
    private Severity m_severity;
    private Priority m_priority;
    private UUID m_assignedUserId;
    private UUID m_assignedGroupId;
    private Integer m_duplicateCount;
    private CorrelationType m_correlationType;
    private CorrelationWeight m_correlationWeight;
    private Boolean m_logOnly;
    private Date m_timeReceived;
    private Date m_timeFirstReceived;
    private Date m_timeCreated;
    private Map<CaseInsensitiveString, String> m_customAttributes = new HashMap<CaseInsensitiveString, String>();

    /** For Hibernate, which loads the stored rows. */
    private Event() {
    }

    public Event(UUID id) {
        m_id = id;
    }

    public UUID getId() {
        return m_id;
    }

    public void setId(UUID id) {
        m_id = id;
    }

    public EventReference getCause() {
        return m_cause;
    }

    public void setCause(EventReference cause) {
        m_cause = cause;
    }

    public UUID getCorrelatorId() {
        return m_correlatorId;
    }

    public void setCorrelatorId(UUID correlatorId) {
        m_correlatorId = correlatorId;
    }

    public CiResolutionInfo getCiResolutionInfo() {
        return m_ciResolutionInfo;
    }

    public void setCiResolutionInfo(CiResolutionInfo ciResolutionInfo) {
        m_ciResolutionInfo = ciResolutionInfo;
    }

    public String getEti() {
        return m_eti;
    }

    public void setEti(String eti) {
        m_eti = eti;
    }

    public ConfigurationItemReference getRelatedCi() {
        return m_relatedCi;
    }

    public void setRelatedCi(ConfigurationItemReference relatedCi) {
        m_relatedCi = relatedCi;
    }

    public ConfigurationItemReference getNode() {
        return m_node;
    }

    public void setNode(ConfigurationItemReference node) {
        m_node = node;
    }

    public ConfigurationItemReference getSourceCi() {
        return m_sourceCi;
    }

    public void setSourceCi(ConfigurationItemReference sourceCi) {
        m_sourceCi = sourceCi;
    }

    public String getControlTransferredTo() {
        return m_controlTransferredTo;
    }

    public void setControlTransferredTo(String controlTransferredTo) {
        m_controlTransferredTo = controlTransferredTo;
    }

    public boolean hasAnnotations() {
        return m_hasAnnotations;
    }

    public void setHasAnnotations(boolean hasAnnotations) {
        m_hasAnnotations = hasAnnotations;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public String getSolution() {
        return m_solution;
    }

    public void setSolution(String solution) {
        m_solution = solution;
    }

    public String getCategory() {
        return m_category;
    }

    public void setCategory(String category) {
        m_category = category;
    }

    public String getSubCategory() {
        return m_subCategory;
    }

    public void setSubCategory(String subCategory) {
        m_subCategory = subCategory;
    }

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    public String getRelatedCiHint() {
        return m_relatedCiHint;
    }

    public void setRelatedCiHint(String relatedCiHint) {
        m_relatedCiHint = relatedCiHint;
    }

    public String getOmServiceId() {
        return m_omServiceId;
    }

    public void setOmServiceId(String omServiceId) {
        m_omServiceId = omServiceId;
    }

    public String getOmUser() {
        return m_omUser;
    }

    public void setOmUser(String omUser) {
        m_omUser = omUser;
    }

    public String getEtiHint() {
        return m_etiHint;
    }

    public void setEtiHint(String etiHint) {
        m_etiHint = etiHint;
    }

    public String getApplication() {
        return m_application;
    }

    public void setApplication(String application) {
        m_application = application;
    }

    public String getObject() {
        return m_object;
    }

    public void setObject(String object) {
        m_object = object;
    }

    public String getKey() {
        return m_key;
    }

    public void setKey(String key) {
        m_key = key;
    }

    public String getCloseKeyPattern() {
        return m_closeKeyPattern;
    }

    public void setCloseKeyPattern(String closeKeyPattern) {
        m_closeKeyPattern = closeKeyPattern;
    }

    public String getOriginalData() {
        return m_originalData;
    }

    public void setOriginalData(String originalData) {
        m_originalData = originalData;
    }

    public String getOriginalId() {
        return m_originalId;
    }

    public void setOriginalId(String originalId) {
        m_originalId = originalId;
    }

    public LifecycleState getState() {
        return m_state;
    }

    public void setState(LifecycleState state) {
        m_state = state;
    }

    public void setState(LifecycleState state, Date timeStateChanged) {
        m_state = state;
        m_timeStateChanged = timeStateChanged;
    }

    public Date getTimeStateChanged() {
        return m_timeStateChanged;
    }

    public void setTimeStateChanged(Date timeStateChanged) {
        m_timeStateChanged = timeStateChanged;
    }

    public Severity getSeverity() {
        return m_severity;
    }

    public void setSeverity(Severity severity) {
        m_severity = severity;
    }

    public Priority getPriority() {
        return m_priority;
    }

    public void setPriority(Priority priority) {
        m_priority = priority;
    }

    public UUID getAssignedUserId() {
        return m_assignedUserId;
    }

    public void setAssignedUserId(UUID assignedUserId) {
        m_assignedUserId = assignedUserId;
    }

    public UUID getAssignedGroupId() {
        return m_assignedGroupId;
    }

    public void setAssignedGroupId(UUID assignedGroupId) {
        m_assignedGroupId = assignedGroupId;
    }

    public Integer getDuplicateCount() {
        return m_duplicateCount;
    }

    public void setDuplicateCount(Integer duplicateCount) {
        m_duplicateCount = duplicateCount;
    }

    public CorrelationType getCorrelationType() {
        return m_correlationType;
    }

    public void setCorrelationType(CorrelationType correlationType) {
        m_correlationType = correlationType;
    }

    public CorrelationWeight getCorrelationWeight() {
        return m_correlationWeight;
    }

    public void setCorrelationWeight(CorrelationWeight correlationWeight) {
        m_correlationWeight = correlationWeight;
    }

    public Boolean getLogOnly() {
        return m_logOnly;
    }

    public void setLogOnly(Boolean logOnly) {
        m_logOnly = logOnly;
    }

    public Date getTimeReceived() {
        return m_timeReceived;
    }

    public void setTimeReceived(Date timeReceived) {
        m_timeReceived = timeReceived;
    }

    public Date getTimeFirstReceived() {
        return m_timeFirstReceived;
    }

    public void setTimeFirstReceived(Date timeFirstReceived) {
        m_timeFirstReceived = timeFirstReceived;
    }

    public Date getTimeCreated() {
        return m_timeCreated;
    }

    public void setTimeCreated(Date timeCreated) {
        m_timeCreated = timeCreated;
    }

    public Map<CaseInsensitiveString, String> getCustomAttributes() {
        return m_customAttributes;
    }

    public void setCustomAttributes(Map<CaseInsensitiveString, String> customAttributes) {
        m_customAttributes = customAttributes;
    }

    public void putCustomAttribute(CaseInsensitiveString name, String value) {
        m_customAttributes.put(name, value);
    }

    public void removeCustomAttribute(CaseInsensitiveString name) {
        m_customAttributes.remove(name);
    }
}

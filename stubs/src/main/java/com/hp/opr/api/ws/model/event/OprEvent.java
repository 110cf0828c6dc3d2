// Stand-in for the platform's REST event model: an event as written in an event export file
// (element event), with its texts, state, severity, priority, times, references, assignment,
// custom attributes, forwarding infos, annotations and history.
package com.hp.opr.api.ws.model.event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "event")
@XmlType(name = "event")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprEvent {
    @XmlElement(name = "id")
    private String m_id;
    @XmlElement(name = "original_id")
    private String m_originalId;
    @XmlElement(name = "cause")
    private OprEventReference m_cause;
    @XmlElement(name = "related_ci")
    private OprConfigurationItemReference m_relatedCi;
    @XmlElement(name = "source_ci")
    private OprConfigurationItemReference m_sourceCi;
    @XmlElement(name = "node")
    private OprNodeReference m_node;
    @XmlElement(name = "annotation_list")
    private OprAnnotationList m_annotations;
    @XmlElement(name = "history_line_list_ref")
    private OprHistoryLineListReference m_historyListRef;
    @XmlElement(name = "title")
    private String m_title;
    @XmlElement(name = "description")
    private String m_description;
    @XmlElement(name = "solution")
    private String m_solution;
    @XmlElement(name = "category")
    private String m_category;
    @XmlElement(name = "sub_category")
    private String m_subCategory;
    @XmlElement(name = "type")
    private String m_type;
    @XmlElement(name = "application")
    private String m_application;
    @XmlElement(name = "object")
    private String m_object;
    @XmlElement(name = "key")
    private String m_key;
    @XmlElement(name = "close_key_pattern")
    private String m_closeKeyPattern;
    @XmlElement(name = "original_data")
    private String m_originalData;
    @XmlElement(name = "related_ci_hint")
    private String m_relatedCiHint;
    @XmlElement(name = "eti_hint")
    private String m_etiHint;
    @XmlElement(name = "om_service_id")
    private String m_omServiceId;
    @XmlElement(name = "om_user")
    private String m_omUser;
    @XmlElement(name = "state")
    private String m_state;
    @XmlElement(name = "severity")
    private String m_severity;
    @XmlElement(name = "priority")
    private String m_priority;
    @XmlElement(name = "duplicate_count")
    private Integer m_duplicateCount;
    @XmlElement(name = "log_only")
    private Boolean m_logOnly;
    @XmlElement(name = "time_created")
    private Date m_timeCreated;
    @XmlElement(name = "time_received")
    private Date m_timeReceived;
    @XmlElement(name = "time_first_received")
    private Date m_timeFirstReceived;
    @XmlElement(name = "time_state_changed")
    private Date m_timeStateChanged;
    @XmlElement(name = "assigned_user")
    private OprUserReference m_assignedUser;
    @XmlElement(name = "assigned_group")
    private OprGroupReference m_assignedGroup;
    @XmlElementWrapper(name = "custom_attribute_list")
    @XmlElement(name = "custom_attribute")
    private List<OprCustomAttribute> m_customAttributes = new ArrayList<OprCustomAttribute>();
    @XmlElementWrapper(name = "forwarding_info_list")
    @XmlElement(name = "forwarding_info")
    private List<OprForwardingInfo> m_forwardingInfos = new ArrayList<OprForwardingInfo>();

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getOriginalId() {
        return m_originalId;
    }

    public void setOriginalId(String originalId) {
        m_originalId = originalId;
    }

    public OprEventReference getCause() {
        return m_cause;
    }

    public void setCause(OprEventReference cause) {
        m_cause = cause;
    }

    public OprConfigurationItemReference getRelatedCi() {
        return m_relatedCi;
    }

    public void setRelatedCi(OprConfigurationItemReference relatedCi) {
        m_relatedCi = relatedCi;
    }

    public OprConfigurationItemReference getSourceCi() {
        return m_sourceCi;
    }

    public void setSourceCi(OprConfigurationItemReference sourceCi) {
        m_sourceCi = sourceCi;
    }

    public OprNodeReference getNode() {
        return m_node;
    }

    public void setNode(OprNodeReference node) {
        m_node = node;
    }

    public OprAnnotationList getAnnotations() {
        return m_annotations;
    }

    public void setAnnotations(OprAnnotationList annotations) {
        m_annotations = annotations;
    }

    public OprHistoryLineListReference getHistoryListRef() {
        return m_historyListRef;
    }

    public void setHistoryListRef(OprHistoryLineListReference historyListRef) {
        m_historyListRef = historyListRef;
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

    public String getRelatedCiHint() {
        return m_relatedCiHint;
    }

    public void setRelatedCiHint(String relatedCiHint) {
        m_relatedCiHint = relatedCiHint;
    }

    public String getEtiHint() {
        return m_etiHint;
    }

    public void setEtiHint(String etiHint) {
        m_etiHint = etiHint;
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

    public String getState() {
        return m_state;
    }

    public void setState(String state) {
        m_state = state;
    }

    public String getSeverity() {
        return m_severity;
    }

    public void setSeverity(String severity) {
        m_severity = severity;
    }

    public String getPriority() {
        return m_priority;
    }

    public void setPriority(String priority) {
        m_priority = priority;
    }

    public Integer getDuplicateCount() {
        return m_duplicateCount;
    }

    public void setDuplicateCount(Integer duplicateCount) {
        m_duplicateCount = duplicateCount;
    }

    public Boolean getLogOnly() {
        return m_logOnly;
    }

    public void setLogOnly(Boolean logOnly) {
        m_logOnly = logOnly;
    }

    public Date getTimeCreated() {
        return m_timeCreated;
    }

    public void setTimeCreated(Date timeCreated) {
        m_timeCreated = timeCreated;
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

    public Date getTimeStateChanged() {
        return m_timeStateChanged;
    }

    public void setTimeStateChanged(Date timeStateChanged) {
        m_timeStateChanged = timeStateChanged;
    }

    public OprUserReference getAssignedUser() {
        return m_assignedUser;
    }

    public void setAssignedUser(OprUserReference assignedUser) {
        m_assignedUser = assignedUser;
    }

    public OprGroupReference getAssignedGroup() {
        return m_assignedGroup;
    }

    public void setAssignedGroup(OprGroupReference assignedGroup) {
        m_assignedGroup = assignedGroup;
    }

    public List<OprCustomAttribute> getCustomAttributes() {
        return m_customAttributes;
    }

    public void setCustomAttributes(List<OprCustomAttribute> customAttributes) {
        m_customAttributes = customAttributes;
    }

    public List<OprForwardingInfo> getForwardingInfos() {
        return m_forwardingInfos;
    }

    public void setForwardingInfos(List<OprForwardingInfo> forwardingInfos) {
        m_forwardingInfos = forwardingInfos;
    }
}

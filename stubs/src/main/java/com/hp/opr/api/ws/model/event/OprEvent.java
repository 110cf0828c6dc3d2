// Stand-in for the platform's REST event model: an event as written in an event export file
// (element event), with its references, annotations and history.
package com.hp.opr.api.ws.model.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
}

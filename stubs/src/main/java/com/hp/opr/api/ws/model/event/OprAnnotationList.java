// Stand-in for the platform's REST event model: the annotations of an event.
package com.hp.opr.api.ws.model.event;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "annotation_list")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprAnnotationList {
    @XmlElement(name = "annotation")
    private List<OprAnnotation> m_annotations = new ArrayList<OprAnnotation>();

    public List<OprAnnotation> getAnnotations() {
        return m_annotations;
    }

    public void setAnnotations(List<OprAnnotation> annotations) {
        m_annotations = annotations;
    }
}

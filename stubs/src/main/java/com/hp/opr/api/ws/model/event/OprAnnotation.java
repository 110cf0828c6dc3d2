// Stand-in for the platform's REST event model: an annotation of an event as written in an event
// export file.
package com.hp.opr.api.ws.model.event;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "annotation")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprAnnotation {
    @XmlElement(name = "id")
    private String m_id;
    @XmlElement(name = "instance_version")
    private Integer m_instanceVersion;
    @XmlElement(name = "author")
    private String m_author;
    @XmlElement(name = "time_created")
    private Date m_timeCreated;
    @XmlElement(name = "text")
    private String m_text;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public Integer getInstanceVersion() {
        return m_instanceVersion;
    }

    public void setInstanceVersion(Integer instanceVersion) {
        m_instanceVersion = instanceVersion;
    }

    public String getAuthor() {
        return m_author;
    }

    public void setAuthor(String author) {
        m_author = author;
    }

    public Date getTimeCreated() {
        return m_timeCreated;
    }

    public void setTimeCreated(Date timeCreated) {
        m_timeCreated = timeCreated;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }
}

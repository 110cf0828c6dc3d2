// Stand-in for the platform's REST event model: the reference from an event to its history lines.
package com.hp.opr.api.ws.model.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "history_line_list_reference")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprHistoryLineListReference {
    @XmlElement(name = "history_line_list")
    private OprHistoryLineList m_historyLineList;

    public OprHistoryLineList getHistoryLineList() {
        return m_historyLineList;
    }

    public void setHistoryLineList(OprHistoryLineList historyLineList) {
        m_historyLineList = historyLineList;
    }
}

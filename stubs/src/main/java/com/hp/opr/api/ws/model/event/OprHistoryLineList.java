// Stand-in for the platform's REST event model: the history lines of an event.
package com.hp.opr.api.ws.model.event;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "history_line_list")
@XmlAccessorType(XmlAccessType.FIELD)
public class OprHistoryLineList {
    @XmlElement(name = "history_line")
    private List<OprHistoryLine> m_historyLines = new ArrayList<OprHistoryLine>();

    public List<OprHistoryLine> getHistoryLines() {
        return m_historyLines;
    }

    public void setHistoryLines(List<OprHistoryLine> historyLines) {
        m_historyLines = historyLines;
    }
}

// Stand-in for the platform's REST event model: one property change of a history line, with the
// property name and its values before and after the change.
package com.hp.opr.api.ws.model.event.property;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "event_property_change")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ OprCustomAttributePropertyChange.class, OprCorrelationRulePropChange.class })
public class OprEventPropertyChange {
    @XmlElement(name = "property_name")
    private String m_propertyName;
    @XmlElement(name = "previous_value")
    private Object m_previousValue;
    @XmlElement(name = "current_value")
    private Object m_currentValue;

    public String getPropertyName() {
        return m_propertyName;
    }

    public void setPropertyName(String propertyName) {
        m_propertyName = propertyName;
    }

    public Object getPreviousValue() {
        return m_previousValue;
    }

    public void setPreviousValue(Object previousValue) {
        m_previousValue = previousValue;
    }

    public Object getCurrentValue() {
        return m_currentValue;
    }

    public void setCurrentValue(Object currentValue) {
        m_currentValue = currentValue;
    }
}

// Stand-in for the platform's REST event model: a change of the correlation rule of an event; the
// previous value is a correlation rule reference.
package com.hp.opr.api.ws.model.event.property;

import com.hp.opr.api.ws.model.event.correlation.OprCorrelationRuleReference;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "correlation_rule_property_change")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(OprCorrelationRuleReference.class)
public class OprCorrelationRulePropChange extends OprEventPropertyChange {
}

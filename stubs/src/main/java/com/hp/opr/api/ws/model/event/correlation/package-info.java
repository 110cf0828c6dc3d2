// Stand-in for the platform's REST event model: binds the classes of this package to the event
// data model namespace of the event export files.
@XmlSchema(namespace = "http://www.hp.com/2009/software/opr/data_model", elementFormDefault = XmlNsForm.QUALIFIED)
package com.hp.opr.api.ws.model.event.correlation;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

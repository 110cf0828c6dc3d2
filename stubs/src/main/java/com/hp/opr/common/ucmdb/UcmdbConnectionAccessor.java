// Stand-in for the platform's CMDB accessor: looks up CIs by global id in the CI file of a
// UcmdbConnection (the <ci> elements of the connection's customer; no file means no CIs) and runs
// CMDB views over it.
package com.hp.opr.common.ucmdb;

import com.hp.opr.cmdb.api.UcmdbConnection;
import com.hp.ucmdb.api.types.TopologyCI;
import com.hp.ucmdb.api.types.UcmdbId;
import com.hp.ucmdb.api.view.result.ViewResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UcmdbConnectionAccessor {
    private final UcmdbConnection m_connection;
    private Map<String, TopologyCI> m_cisByGlobalId;

    public UcmdbConnectionAccessor(UcmdbConnection connection) {
        m_connection = connection;
    }

    /** The CI with this global id, or null if the CMDB has none. */
    public synchronized TopologyCI getCiFromGlobalId(String globalId) {
        if (m_cisByGlobalId == null) {
            m_cisByGlobalId = readCis(m_connection.getCiFile(), String.valueOf(m_connection.getCustomerId()));
        }
        return m_cisByGlobalId.get(globalId);
    }

    public ViewResult getViewResult(String viewName) {
        throw new UnsupportedOperationException("pending");
    }

    public synchronized void destroy() {
        m_cisByGlobalId = null;
    }

    private static Map<String, TopologyCI> readCis(File file, String customerId) {
        Map<String, TopologyCI> cis = new HashMap<String, TopologyCI>();
        if (!file.isFile()) {
            return cis;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList customers = factory.newDocumentBuilder().parse(file).getDocumentElement().getElementsByTagName("customer");
            for (int c = 0; c < customers.getLength(); c++) {
                Element customer = (Element) customers.item(c);
                if (!customerId.equals(customer.getAttribute("id"))) {
                    continue;
                }
                NodeList ciElements = customer.getElementsByTagName("ci");
                for (int i = 0; i < ciElements.getLength(); i++) {
                    Element ci = (Element) ciElements.item(i);
                    Map<String, Object> properties = new HashMap<String, Object>();
                    NodeList propertyElements = ci.getElementsByTagName("property");
                    for (int p = 0; p < propertyElements.getLength(); p++) {
                        Element property = (Element) propertyElements.item(p);
                        properties.put(property.getAttribute("name"), property.getAttribute("value"));
                    }
                    if (!ci.getAttribute("global_id").isEmpty()) {
                        cis.put(ci.getAttribute("global_id"), new FileCi(ci.getAttribute("id"), ci.getAttribute("type"), properties));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the CMDB file " + file + ": " + e.getMessage(), e);
        }
        return cis;
    }

    /** A CI of the CI file. */
    private static final class FileCi implements TopologyCI, UcmdbId {
        private final String m_id;
        private final String m_type;
        private final Map<String, Object> m_properties;

        FileCi(String id, String type, Map<String, Object> properties) {
            m_id = id;
            m_type = type;
            m_properties = properties;
        }

        public UcmdbId getId() {
            return this;
        }

        public String getAsString() {
            return m_id;
        }

        public String getType() {
            return m_type;
        }

        public Object getPropertyValue(String propertyName) {
            return m_properties.get(propertyName);
        }

        @Override
        public String toString() {
            return m_id;
        }
    }
}

// Stand-in for the platform's licensed feature: name, id and product of a feature a licence covers.
package com.hp.bsm.platform.license;

public class Feature {
    private final String m_featureName;
    private final String m_featureId;
    private final Product m_product;

    public Feature(String featureName, String featureId, Product product) {
        m_featureName = featureName;
        m_featureId = featureId;
        m_product = product;
    }

    public String getFeatureName() {
        return m_featureName;
    }

    public String getFeatureId() {
        return m_featureId;
    }

    public Product getProduct() {
        return m_product;
    }
}

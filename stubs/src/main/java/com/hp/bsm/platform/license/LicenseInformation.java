// Stand-in for the platform's licence information: feature, type, validity, capacity and days left
// of one licence.
package com.hp.bsm.platform.license;

public class LicenseInformation {
    private final Feature m_feature;
    private final String m_type;
    private final boolean m_valid;
    private final int m_capacity;
    private final int m_daysLeft;

    public LicenseInformation(Feature feature, String type, boolean valid, int capacity, int daysLeft) {
        m_feature = feature;
        m_type = type;
        m_valid = valid;
        m_capacity = capacity;
        m_daysLeft = daysLeft;
    }

    public Feature getFeature() {
        return m_feature;
    }

    public String getType() {
        return m_type;
    }

    public boolean isValid() {
        return m_valid;
    }

    public int getCapacity() {
        return m_capacity;
    }

    public int getDaysLeft() {
        return m_daysLeft;
    }
}

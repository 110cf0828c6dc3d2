// Stand-in for the platform's KPI-over-time sample: one stored KPI status of a CI at a point in
// time (Hibernate entity).
package com.hp.bsm.platform.marble.loader.model;

public class KpiOverTimeSample {
    private int m_id;
    private String m_ciId;
    private int m_kpiType;
    private int m_kpiStatus;
    private long m_timestamp;

    public KpiOverTimeSample() {
    }

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    public String getCiId() {
        return m_ciId;
    }

    public void setCiId(String ciId) {
        m_ciId = ciId;
    }

    public int getKpiType() {
        return m_kpiType;
    }

    public void setKpiType(int kpiType) {
        m_kpiType = kpiType;
    }

    public int getKpiStatus() {
        return m_kpiStatus;
    }

    public void setKpiStatus(int kpiStatus) {
        m_kpiStatus = kpiStatus;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    public void setTimestamp(long timestamp) {
        m_timestamp = timestamp;
    }
}

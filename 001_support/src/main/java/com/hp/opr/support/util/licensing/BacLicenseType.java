/*
 * Names a fixed set of licensed features. Each constant holds one dotted identifier string, so
 * callers can pass a constant wherever a LicenseType is expected and read its identifier through
 * getLicenseId.
 */
package com.hp.opr.support.util.licensing;

public enum BacLicenseType implements LicenseType {
	ACTIVE_AGENT_LICENSE("active_agent.licensed.feature"),
	BPI_LICENSE("bpi.licensed.feature"),
	BPM_LICENSE("bpm.licensed.feature"),
	BPM_SAAS_EXT_LICENSE("bpm.saas_external.licensed.feature"),
	BPM_SAAS_IN_LICENSE("bpm.saas_internal.licensed.feature"),
	BPM_TARGETS_LICENSE("bpm.targets.licensed.feature"),
	BPM_TX_LICENSE("bpm.tx.licensed.feature"),
	BPM_TX_LOC_LICENSE("bpm.tx_loc.licensed.feature"),
	DIAGNOSTIC_LICENSE("diagnostic.licensed.feature"),
	DISCOVERY_LICENSE("discovery.licensed.feature"),
	EUM_LICENSE("eum.licensed.feature"),
	EUM_360_LICENSE("eum360.licensed.feature"),
	J2EE_LICENSE("j2ee.licensed.feature"),
	OBSERVER_LICENSE("observer.licensed.feature"),
	PI_LICENSE("pi.licensed.feature"),
	PLC_LICENSE("plc.licensed.feature"),
	PM_LICENSE("pm.licensed.feature"),
	RUM_HTTP_LICENSE("rum.http.licensed.feature"),
	RUM_LICENSE("rum.licensed.feature"),
	RUM_PROBE_LICENSE("rum.probe.licensed.feature"),
	RUM_SPI_LICENSE("rum.spi.licensed.feature"),
	SAM_LICENSE("sam.licensed.feature"),
	SAP_LICENSE("sap.licensed.feature"),
	SIEBEL_LICENSE("siebel.licensed.feature"),
	SLM_LICENSE("slm.licensed.feature"),
	SOA_LICENSE("soa.licensed.feature"),
	TVB_LICENSE("tvb.licensed.feature");
	
	/**
	 * Set once by the constructor and never reassigned, so each constant always reports the same
	 * identifier.
	 */
	private final String m_id;
	
	/**
	 * Runs once per constant when the enum initializes, storing the string given in that
	 * constant's declaration.
	 */
	private BacLicenseType(String id) {
		m_id = id;
	}
	
	/**
	 * Returns the stored string unchanged; for example, BPM_LICENSE yields bpm.licensed.feature.
	 */
	@Override
	public String getLicenseId() {
		return m_id;
	}
}

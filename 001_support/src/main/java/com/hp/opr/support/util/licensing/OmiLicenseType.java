/*
 * Features with identifiers prefixed omi., under the same LicenseType contract as BacLicenseType,
 * so constants from both enums are interchangeable where an identifier is needed.
 */
package com.hp.opr.support.util.licensing;

public enum OmiLicenseType implements LicenseType {
	EVENT_MGMT_LICENSE("omi.emf.licensed.feature"),
	TBEC_LICENSE("omi.tbec.licensed.feature"),
	TARGET_CONNECTOR_LICENSE("omi.tc.licensed.feature"),
	MONITORING_AUTOMATION("omi.uc.licensed.feature"),
	OPSBRIDGE_EXPRESS("omi.express.licensed.feature"),
	OPSBRIDGE_PREMIUM("omi.premium.licensed.feature"),
	OPSBRIDGE_ULTIMATE("omi.ultimate.licensed.feature"),
	OVOAGT("omi.agent.licensed.feature");
	
	private final String m_id;
	
	private OmiLicenseType(String id) {
		m_id = id; 
	}
	
	/**
	 * Returns the constructor's string; for example, OVOAGT yields omi.agent.licensed.feature.
	 */
	@Override
	public String getLicenseId() {
		return m_id;
	}
}

/*
 * Lets either license enum be handled alike through its identifier string.
 */
package com.hp.opr.support.util.licensing;

public interface LicenseType {
	public String getLicenseId();
}

// Stand-in for the platform's licence manager: the licence information of a feature for a customer.
package com.hp.bsm.platform.license;

public interface LicenseManager {

    LicenseInformation getLicenseInformation(String licenseId, int customerId);
}

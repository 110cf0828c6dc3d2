// Stand-in for the platform's licence manager factory: hands out the licence manager.
package com.hp.bsm.platform.license;

public final class LicenseManagerFactory {

    private LicenseManagerFactory() {
    }

    public static LicenseManager getLicenseManager() {
        throw new UnsupportedOperationException("pending");
    }
}

// Stand-in for the platform's licence manager factory: hands out a licence manager that grants no
// licence. Every licence it reports is of no type, not valid, with no capacity and no days left;
// the feature's name, id and product come from the licence id asked for.
package com.hp.bsm.platform.license;

public final class LicenseManagerFactory {
    private static final String FEATURE_SUFFIX = ".licensed.feature";

    private LicenseManagerFactory() {
    }

    public static LicenseManager getLicenseManager() {
        return (licenseId, customerId) -> {
            String featureName = licenseId.endsWith(FEATURE_SUFFIX)
                    ? licenseId.substring(0, licenseId.length() - FEATURE_SUFFIX.length()) : licenseId;
            String productName = featureName.contains(".") ? featureName.substring(0, featureName.indexOf('.')) : featureName;
            return new LicenseInformation(new Feature(featureName, licenseId, new Product(productName)), "NONE", false, 0, 0);
        };
    }
}

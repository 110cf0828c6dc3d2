/*
 * Prints console reports of license state by asking the platform LicenseManager for one
 * LicenseInformation per license id. Each report method first fetches the manager into the shared
 * field, then walks every constant of its enum (OmiLicenseType or BacLicenseType) and hands it to
 * getLicenseInfo, which reads that field. getLicenseInfo must therefore only run after a report
 * method has set the manager. Entries without license data are skipped silently, and a failure on
 * one entry goes to stderr without stopping the rest.
 */
package com.hp.opr.support.util;

import com.hp.bsm.platform.license.LicenseInformation;
import com.hp.bsm.platform.license.LicenseManager;
import com.hp.bsm.platform.license.LicenseManagerFactory;
import com.hp.opr.support.util.licensing.BacLicenseType;
import com.hp.opr.support.util.licensing.LicenseType;
import com.hp.opr.support.util.licensing.OmiLicenseType;

public class LicenseChecker {
    /**
     * Set at the start of each report call and read by getLicenseInfo; null until the first report
     * runs.
     */
    private LicenseManager m_licenseManager;

    public void printOMiLicenseReport() {


        try {
            // A fresh manager is fetched on every report call. If this fails, only the error is
            // printed and no license id is queried.
            m_licenseManager = LicenseManagerFactory.getLicenseManager();
        } catch (final Exception e) {
            System.out.println("Error occured while getting the license manager: " + e.toString());
            return;
        }


        System.out.println("");
        System.out.println("License Report:");
        System.out.println("-------------------");

        for (final OmiLicenseType type : OmiLicenseType.values()) {
            try {
                final LicenseInformation licenseInfo = getLicenseInfo(type);

                // A null result, or one with no feature, is skipped without output, so only ids
                // with feature data appear in the report.
                if ((licenseInfo != null) && (licenseInfo.getFeature() != null)) {
                    System.out.println("");
                    System.out.println("License Name : " + type.toString());
                    System.out.println("Feature Name : " + licenseInfo.getFeature().getFeatureName());
                    System.out.println("Feature ID   : " + licenseInfo.getFeature().getFeatureId());
                    System.out.println("License Type : " + licenseInfo.getType().toString());
                    System.out.println("IsValid      : " + (licenseInfo.isValid() ? "true" : "false"));
                    System.out.println("Capacity     : " + licenseInfo.getCapacity());
                    System.out.println("Days Left    : " + licenseInfo.getDaysLeft());
                }
            } catch (final Exception e) {
                // Per-entry catch: an exception for one license id goes to stderr, and the loop
                // moves on to the next enum constant.
                System.err.println("Error while getting license information for " + type.toString() + " " + e.getMessage());
            }
        }
    }

    @Deprecated
    public void printBacLicenseReport() {
         try {
            m_licenseManager = LicenseManagerFactory.getLicenseManager();
        } catch (final Exception e) {
            System.out.println("Error occured while getting the license manager: " + e.toString());
            return;
        }


        System.out.println("");
        System.out.println("Bac License Report:");
        System.out.println("-------------------");

        for (final BacLicenseType type : BacLicenseType.values()) {
            try {
                final LicenseInformation licenseInfo = getLicenseInfo(type);

                // Unlike printOMiLicenseReport, this one also needs a product on the feature,
                // because its first printed line is the product name.
                if ((licenseInfo != null) && (licenseInfo.getFeature() != null) && (licenseInfo.getFeature().getProduct() != null)) {
                    System.out.println("");
                    System.out.println("Product Name : " + licenseInfo.getFeature().getProduct().getProductName());
                    System.out.println("Feature Name : " + licenseInfo.getFeature().getFeatureName());
                    System.out.println("Feature ID   : " + licenseInfo.getFeature().getFeatureId());
                    System.out.println("License Type : " + licenseInfo.getType().toString());
                    System.out.println("IsValid      : " + (licenseInfo.isValid() ? "true" : "false"));
                    System.out.println("Capacity     : " + licenseInfo.getCapacity());
                    System.out.println("Days Left    : " + licenseInfo.getDaysLeft());
                }
            } catch (final Exception e) {
                System.err.println("Error while getting license information for " + type.toString() + " " + e.getMessage());
            }
        }
    }

    private LicenseInformation getLicenseInfo(final LicenseType type) {
        // Looks up by the enum constant's license id, with the second argument fixed at 1. Callers
        // must have set m_licenseManager first, which both report methods do before their loops.
        return m_licenseManager.getLicenseInformation(type.getLicenseId(), 1);
    }
}

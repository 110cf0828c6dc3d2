package com.hp.opr.support.util;

/**
 * Reports capacity and TQL result counts of the CMDB.
 */
public class CmdbServicesUtil {

    public CmdbServicesUtil() {
    }

    public void getCMDBCapacity() {
        throw new UnsupportedOperationException("pending");
    }

    public void getCustomerCapacity(int customerId) {
        throw new UnsupportedOperationException("pending");
    }

    public void getTqlCount(int customerId, String tqlName) {
        throw new UnsupportedOperationException("pending");
    }

    public void getCiResolverTqlCount(int customerId, String context) {
        throw new UnsupportedOperationException("pending");
    }
}

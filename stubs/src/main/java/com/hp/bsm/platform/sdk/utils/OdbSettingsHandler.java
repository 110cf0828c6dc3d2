// Stand-in for the platform's CMDB settings: the CMDB administrator password.
package com.hp.bsm.platform.sdk.utils;

import com.hp.bsm.platform.sdk.pool.UcmdbSdkPoolException;

public final class OdbSettingsHandler {

    private OdbSettingsHandler() {
    }

    public static String getAdminPassword() throws UcmdbSdkPoolException {
        throw new UnsupportedOperationException("pending");
    }
}

// Stand-in for the platform's CMDB settings: the CMDB administrator password, the key admin.password
// of <platform home>/conf/cmdb/cmdb.properties.
package com.hp.bsm.platform.sdk.utils;

import com.hp.bsm.platform.sdk.pool.UcmdbSdkPoolException;
import com.hp.ucmdb.api.impl.CmdbServer;

public final class OdbSettingsHandler {

    private OdbSettingsHandler() {
    }

    public static String getAdminPassword() throws UcmdbSdkPoolException {
        String password = CmdbServer.settings().getProperty("admin.password");
        if (password == null) {
            throw new UcmdbSdkPoolException("The CMDB administrator password is not set");
        }
        return password;
    }
}

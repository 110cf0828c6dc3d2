// Stand-in for the platform's secret vault: secrets stored under a key, in
// <platform home>/conf/vault.properties; null for a key it does not hold.
package com.hp.bsm.platform.security.vault;

import java.util.Properties;

import com.hp.opr.platform.api.PlatformEnvironment;

public class OprVault {

    public OprVault() {
    }

    public String get(String key) {
        Properties secrets = PlatformEnvironment.readProperties("conf/vault.properties");
        return key == null ? null : secrets.getProperty(key);
    }
}

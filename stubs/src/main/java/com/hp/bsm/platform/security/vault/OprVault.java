// Stand-in for the platform's secret vault: secrets stored under a key, in
// <platform home>/conf/vault.properties; null for a key it does not hold.
package com.hp.bsm.platform.security.vault;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.hp.opr.platform.api.PlatformEnvironment;

public class OprVault {

    public OprVault() {
    }

    public String get(String key) {
        File file = new File(PlatformEnvironment.getPlatformHome(), "conf/vault.properties");
        Properties secrets = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            secrets.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the vault " + file, e);
        }
        return key == null ? null : secrets.getProperty(key);
    }
}

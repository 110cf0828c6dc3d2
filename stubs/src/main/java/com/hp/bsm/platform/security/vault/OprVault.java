// Stand-in for the platform's secret vault: secrets stored under a key.
package com.hp.bsm.platform.security.vault;

public class OprVault {

    public OprVault() {
    }

    public String get(String key) {
        throw new UnsupportedOperationException("pending");
    }
}

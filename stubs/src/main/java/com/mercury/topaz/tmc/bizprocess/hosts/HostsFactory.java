// Stand-in for the platform's hosts factory: opens access to the platform's host list.
package com.mercury.topaz.tmc.bizprocess.hosts;

public final class HostsFactory {

    private HostsFactory() {
    }

    public static HostsTBP create() throws Exception {
        throw new UnsupportedOperationException("pending");
    }
}

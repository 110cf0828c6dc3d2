// Stand-in for the platform's security helper: sets up the security core that agent calls need,
// which takes the server's core id from conf/agents.xml.
package com.hp.opr.confdepl.impl;

import com.hp.opr.agent.impl.AgentRegistry;
import com.hp.ov.sec.core.SecCoreException;

public final class SecUtil {
    private SecUtil() {
    }

    public static void initializeSecCore() throws SecCoreException {
        String coreId;
        try {
            coreId = AgentRegistry.load().getCoreId();
        } catch (IllegalStateException e) {
            throw new SecCoreException("Cannot initialize the security core", e);
        }
        if (coreId.isEmpty()) {
            throw new SecCoreException("Cannot initialize the security core: the server has no core id");
        }
    }
}

// Stand-in for the platform's CMDB connection: the connection of a named client to the CMDB
// stand-in, whose CIs are in conf/cmdb/cmdb.xml of the platform home; it works for the default
// customer and is open until destroy.
package com.hp.opr.cmdb.api;

import com.hp.opr.api.PlatformConstants;
import com.hp.opr.platform.api.PlatformEnvironment;

import java.io.File;

public class UcmdbConnection {
    private final String m_clientName;
    private final File m_ciFile;
    private boolean m_open = true;

    public UcmdbConnection(String clientName) {
        m_clientName = clientName;
        m_ciFile = new File(PlatformEnvironment.getPlatformHome(), "conf/cmdb/cmdb.xml");
    }

    public void destroy() {
        m_open = false;
    }

    /** The CI file of the CMDB; fails once the connection is destroyed. */
    public File getCiFile() {
        if (!m_open) {
            throw new IllegalStateException("The CMDB connection of " + m_clientName + " is closed");
        }
        return m_ciFile;
    }

    public int getCustomerId() {
        return PlatformConstants.DEFAULT_CUSTOMER_ID;
    }
}

// Stand-in for the platform's host access: the hosts that have a given role (bit mask, 0x2000000
// gateway, 0x4000000 data processing).
package com.mercury.topaz.tmc.bizprocess.hosts;

import com.mercury.topaz.tmc.bizobjects.host.HostTBO;

public interface HostsTBP {

    HostTBO[] getHosts(int roleMask);
}

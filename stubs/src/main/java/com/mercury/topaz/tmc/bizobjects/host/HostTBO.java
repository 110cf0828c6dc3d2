// Stand-in for the platform's host record: id and name of one server of the deployment.
package com.mercury.topaz.tmc.bizobjects.host;

public class HostTBO {
    private final int m_id;
    private final String m_name;

    public HostTBO(int id, String name) {
        m_id = id;
        m_name = name;
    }

    public int getID() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }
}

// Stand-in for the platform's directory keys: the installation folders the tools look up, each
// with its folder under the platform home.
package com.hp.ov.xpl.runtime;

public enum DirKey {
    Bin("bin"),
    DataFiles("data");

    private final String m_folder;

    DirKey(String folder) {
        m_folder = folder;
    }

    /** The folder under the platform home. */
    public String getFolder() {
        return m_folder;
    }
}

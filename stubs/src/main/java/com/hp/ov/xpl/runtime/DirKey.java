// Stand-in for the platform's directory keys: the installation folders the tools look up.
package com.hp.ov.xpl.runtime;

public enum DirKey {
    Bin,
    DataFiles
}

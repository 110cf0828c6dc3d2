// Stand-in for the platform's operating-system kinds: the kinds the tools tell apart.
package com.hp.ov.xpl.runtime;

public enum OSType {
    Linux,
    Windows,
    Other
}

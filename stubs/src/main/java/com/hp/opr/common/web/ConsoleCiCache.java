// Stand-in for the platform's console CI cache: CIs known to the event console, used by the event
// query parser.
package com.hp.opr.common.web;

public interface ConsoleCiCache {
}

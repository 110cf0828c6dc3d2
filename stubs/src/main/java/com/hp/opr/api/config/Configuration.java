// Stand-in for the platform's configuration access: the settings view that the event tools hand
// to the audit, database, forwarding and submitter services.
package com.hp.opr.api.config;

public interface Configuration {
    /** The value of a setting, or defaultValue when the setting is not set. */
    String getString(String name, String defaultValue);
}

// Stand-in for the platform's setting exception: a setting or context that cannot be read or
// written.
package com.mercury.infra.setting.utils;

public class SettingException extends Exception {
    private static final long serialVersionUID = 1L;

    public SettingException(String message) {
        super(message);
    }

    public SettingException(String message, Throwable cause) {
        super(message, cause);
    }
}

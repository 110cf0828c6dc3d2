// Stand-in for the platform's CMDB SDK pool exception: the CMDB connection data cannot be obtained.
package com.hp.bsm.platform.sdk.pool;

public class UcmdbSdkPoolException extends Exception {
    private static final long serialVersionUID = 1L;

    public UcmdbSdkPoolException(String message) {
        super(message);
    }

    public UcmdbSdkPoolException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for the platform's constants: the default customer and the user that stands for the
// operating-system user.
package com.hp.opr.api;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class PlatformConstants {
    public static final int DEFAULT_CUSTOMER_ID = 1;

    public static final UUID OPERATING_SYSTEM_USER =
            UUID.nameUUIDFromBytes("OPERATING_SYSTEM_USER".getBytes(StandardCharsets.UTF_8));

    private PlatformConstants() {
    }
}

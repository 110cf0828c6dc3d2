// Stand-in for the platform's bus connection-failure callback: the handler the bus calls when it
// cannot connect.
package com.mercury.infra.bus.jms;

public abstract class ConnectFailedHandler {
    private static volatile ConnectFailedHandler s_failedHandler;

    public abstract int handleFailure();

    public static void setFailedHandler(ConnectFailedHandler handler) {
        s_failedHandler = handler;
    }
}

// Stand-in for the platform's message bus configuration: port, password and live server of the bus.
package com.mercury.infra.bus;

import com.mercury.infra.db.exceptions.DBException;

import java.util.List;

public final class BusData {
    private static final BusData s_instance = new BusData();

    private BusData() {
    }

    public static BusData getInstance() {
        return s_instance;
    }

    public int getPort() throws DBException {
        throw new UnsupportedOperationException("pending");
    }

    public boolean setPort(int port) {
        throw new UnsupportedOperationException("pending");
    }

    public boolean generatePasswd() {
        throw new UnsupportedOperationException("pending");
    }

    public String getLiveServer() throws DBException {
        throw new UnsupportedOperationException("pending");
    }

    public void resetLiveServer() throws DBException {
        throw new UnsupportedOperationException("pending");
    }

    public List<String> getBusHosts() {
        throw new UnsupportedOperationException("pending");
    }

    public boolean setLiveServer(String server, Object context) throws DBException {
        throw new UnsupportedOperationException("pending");
    }
}

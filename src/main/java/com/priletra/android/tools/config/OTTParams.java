/*
 * Plain mutable holder for an OTT endpoint: an IP string plus a port base and a port count. Values
 * are set and read through setters and getters, with no parsing or checks.
 */
package com.priletra.android.tools.config;

/**
 * Stores data related to OTT.
 */

public class OTTParams {

    private String ip;
    private int portBase, portCount;


    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPortBase() {
        return portBase;
    }

    public void setPortBase(int portBase) {
        this.portBase = portBase;
    }

    public int getPortCount() {
        return portCount;
    }

    public void setPortCount(int portCount) {
        this.portCount = portCount;
    }

}

package com.priletra.android.client.lib;

/**
 * Plain value holder for the aqua server settings. The setters accept any value, including null or
 * non-positive numbers.
 */
class AquaParams {
    /**
     * Protected fields can be written by code in this package and by subclasses without going
     * through the setters.
     */
    protected String ip;
    protected int port;
    protected int portBase;
    protected int portCount;
    protected int connectionsCount;

    /**
     * returns ip of aqua server
     * @return String ip of aqua server
     */
    public String getIp() {
        return ip;
    }

    /**
     * set aqua ip address
     * @param ip the ip to set
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * returns port of aqua
     * @return int port of aqua
     */
    public int getPort() {
        return port;
    }

    /**
     * set port
     * @param port the port to set
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * returns port base of aqua
     * @return int port base of aqua
     */
    public int getPortBase() {
        return portBase;
    }

    /**
     * set port base
     * @param portBase the port base to set
     */
    public void setPortBase(int portBase) {
        this.portBase = portBase;
    }

    /**
     * returns port count of aqua
     * @return int port count of aqua
     */
    public int getPortCount() {
        return portCount;
    }

    /**
     * set port count
     * @param portCount the port count to set
     */
    public void setPortCount(int portCount) {
        this.portCount = portCount;
    }

    /**
     * returns connections count of aqua
     * @return int connections count of aqua
     */
    public int getConnectionsCount() {
        return connectionsCount;
    }

    /**
     * set connections count
     * @param connectionsCount the connections count to set
     */
    public void setConnectionsCount(int connectionsCount) {
        this.connectionsCount = connectionsCount;
    }

    /**
     * returns string representation of this object, values are 
     * separated with newline character 
     * @return String representation of this object
     */
    @Override
    public String toString() {
        // Prints ip, portBase, portCount, connectionsCount and then port, one per line, with no
        // newline after the last line.
        String result = "";
        result += "ip: " + ip + "\n";
        result += "portBase: " + portBase + "\n";
        result += "portCount: " + portCount + "\n";
        result += "connectionsCount: " + connectionsCount + "\n";
        result += "port: " + port;
        return result;
    }
}

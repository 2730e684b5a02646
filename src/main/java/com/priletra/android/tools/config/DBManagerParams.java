package com.priletra.android.tools.config;

import com.priletra.android.tools.IpPort;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.exceptions.DBManagerException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For helping AppParams to parse DBManager related fields.
 */

public class DBManagerParams {

    /**
     * After the constructor returns normally, this holds at least one address.
     */
    private List<IpPort> addresses;

    /**
     * Throws DBManagerException when dbManager is absent, cannot be read, is an empty array, or
     * none of its entries parse.
     */
    public DBManagerParams(JSONObject root) throws DBManagerException {
        parseTopManager(root);
    }

    private void parseTopManager(JSONObject root) throws DBManagerException {

        if(root.has(KEY.topManager)){

            try {

                // The value must be a JSON array of objects, each with "ip" and "port".
                JSONArray array = (JSONArray) root.get(KEY.topManager);

                JSONObject manager;

                int len = array.length();

                if(len<=0){
                    Util.log("DBManager addresses should not be empty, there should be at least one address, without DBManager address ca not work, stopping work!");
                    throw new DBManagerException();
                }
                if(addresses!=null){
                    addresses.clear();
                }
                addresses = new ArrayList<>(len);

                for(int i=0;i<len; i=i+1){

                    // Each entry is parsed on its own. A broken one is logged by index and
                    // skipped.
                    try {
                        manager = array.getJSONObject(i);
                        IpPort ipPort = new IpPort();
                        ipPort.setIp(manager.getString("ip"));

                        // If port is not readable as an int, a string parse is tried. If that also
                        // fails, this entry is dropped.
                        try {
                            ipPort.setPort(manager.getInt("port"));
                        } catch (Exception e) {
                            Util.log("There was some problem while trying to parse DBManager port: " + e.toString());
                            Util.log("Trying to parse DBManager port as string");
                            ipPort.setPort(Integer.parseInt(root.getString("port")));
                        }
                        addresses.add(ipPort);
                    } catch (Exception e){
                        Util.log(i + " DBManager address was broken, continuing to parse next");
                    }
                }
                if(addresses.size()<=0){
                    Util.log("Every DBManager addresses was broken, so work can not be continued!");
                    throw new DBManagerException();
                }
            } catch (JSONException e) {
                Util.log("Problem while retrieving topManager from json, can not work! " + e.toString());
                throw new DBManagerException();
            }
        } else {
            Util.log("There is no topManager field , work can not be continued without topManager filed, so stopping work!");
            throw new DBManagerException();
        }
    }

    public List<IpPort> getAddresses() {
        return addresses;
    }

    /**
     * Replaces the list as given. The non-empty rule is not checked here.
     */
    public void setAddresses(List<IpPort> addresses) {
        this.addresses = addresses;
    }

    public interface KEY{
        /**
         * The JSON key is "dbManager".
         */
        String topManager = "dbManager";
    }

}

package com.priletra.android.client.lib;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides all method(s) and property(ies) for OTT Lib of Priletra on Android.
 */
class PriletraOtt extends PriletraLib {

    /**
     * PriletraOtt object that is used to make this class a singleton class.
     */
    private static PriletraOtt priletraOtt;

    /**
     * Aqua related parameters that have been currently used for communication with server.
     */
    private AquaParams aquaParams;

    /**
     * Returns PriletraOtt object if available, otherwise it returns null value.
     */
    static PriletraOtt getInstance() {
        // Null until getInstance(CallBack) first runs. PriletraLib.log and handleCallBack read it to
        // find the client callback.
        return priletraOtt;
    }

    /**
     * Constructor of this class.
     *
     * @param callBack Callback object handling error, warning or info type of messages that could
     *                 be thrown during playback precess.
     */
    PriletraOtt(CallBack callBack) throws NullPointerException {
        super(callBack);
    }

    /**
     * Method for setting aqua server IP address with given connections count, port base and port
     * count.
     *
     * @param ip               Url of media server to be used by Aqua.
     * @param connectionsCount How many separate connections will be used by Aqua. It should be at least 1.
     * @param portBase         Port number to start using by Aqua.
     * @param portCount        Amount of ports to use on media server used by Aqua.
     */
    public void setAquaAddress(String ip, int connectionsCount, int portBase, int portCount) throws NullPointerException, IllegalArgumentException {

        // All checks run before any native call, so a rejected argument leaves the native server
        // list and the saved params as they were. An ip rejected by Helper.isNullOrEmpty raises
        // NullPointerException, not IllegalArgumentException.
        if (Helper.isNullOrEmpty(ip)) {
            throw new NullPointerException(ExceptionMessages.IP_IS_NULL);
        } else if (connectionsCount <= 0) {
            throw new IllegalArgumentException("Aqua connectionsCount " + ExceptionMessages.NUMBER_IS_INCORRECT);
        } else if (portBase <= 0) {
            throw new IllegalArgumentException("Aqua portBase " + ExceptionMessages.NUMBER_IS_INCORRECT);
        } else if (portCount <= 0) {
            throw new IllegalArgumentException("Aqua portCount " + ExceptionMessages.NUMBER_IS_INCORRECT);
        }

        // The list is cleared first so that entries from an earlier call never add up with these.
        // OptionsAddServer requires this clearing before adding.
        PriletraNative.OptionsClearServers();

        // One server entry is added per connection, all with the same IP. For example,
        // connectionsCount 3 calls OptionsAddServer(ip) three times.
        for (int i = 0; i < connectionsCount; i++)
            PriletraNative.OptionsAddServer(ip);

        PriletraNative.OptionsSetPorts(portBase, portCount);

        // Saved only after all native calls have been made, so getAquaParams reflects what native
        // code was last given.
        saveCurrentAquaParams(ip, connectionsCount, portBase, portCount);
    }

    /**
     * Saves the given values as "current aqua params" for current implementation.
     *
     * @param ip               Url of media server.
     * @param connectionsCount How many separate connections are used by Aqua to communicate with the server.
     * @param portBase         First port of port range to be used by Aqua as port base.
     * @param portCount        How many ports from a port range are permitted to be used by Aqua.
     *                         Port count should be greater than zero.
     */
    private void saveCurrentAquaParams(String ip, int connectionsCount, int portBase, int portCount) {
        // A new object is created each time, so an AquaParams returned earlier by getAquaParams is
        // not modified here.
        aquaParams = new AquaParams();
        aquaParams.setIp(ip);
        aquaParams.setConnectionsCount(connectionsCount);
        aquaParams.setPortBase(portBase);
        aquaParams.setPortCount(portCount);
    }

    /**
     * Method gets the current sub-stream of native library.
     */
    public int getCurrentSub() {
        return PriletraNative.GetCurrentSub();
    }

    /**
     * Method gets link quality threshold level limit set in native library.
     */
    public int getNetworkThreshold() {
        return PriletraNative.GetSwitchLevel();
    }

    /**
     * Method sets link quality threshold level limit to native library which determines when to
     * progress to the next stream.
     *
     * @param level Threshold level.
     */
    public void setNetworkThreshold(int level) {
        PriletraNative.SetSwitchLevel(level);
    }

    /**
     * Gets the current predicted occupancy of the elementary stream buffer, as a percentage of the
     * buffer size.
     *
     * @return current link quality expressed as percentage.
     */
    public static int getLinkQuality() {
        return PriletraNative.GetLinkQuality();
    }

    /**
     * Provides to get current multi-pipe mode setting at native library.
     *
     * @return True if it is enabled; False otherwise.
     */
    public static boolean isMultiPipeMode() {
        return PriletraNative.GetMultiPipeMode() == 1;
    }

    /**
     * Sets multi-pipe mode setting at native library.
     *
     * @param multiPipeMode True to enable multi-pipe mode; False to disable it.
     */
    public void setMultiPipeMode(boolean multiPipeMode) {
        PriletraNative.MultiPipeMode(multiPipeMode);
    }

    /**
     * Sets low-latency playback mode setting at native library.
     *
     * @param mode True to enable mode; False to disable it.
     */
    public void setLowLatencyMode(boolean mode) {
        PriletraNative.LowLatencyMode(mode);
    }

    /**
     * Gets current low-latency playback mode setting at native library.
     *
     * @return True if it is enabled; False otherwise.
     */
    public boolean isLowLatencyMode() {
        return PriletraNative.GetLowLatencyMode() == 1;
    }

    /**
     * Gets an instance of this class. If it has not been created before this call, new instance will
     * be created; otherwise existing instance will be returned to the caller.
     *
     * @param callBack Implementation of callback listener to let callback method(s) to the client
     *                 application.
     * @return The instance of PriletraOtt object.
     */
    public static PriletraOtt getInstance(CallBack callBack) throws NullPointerException {
        // The first call creates the instance and needs a non-null callback. Later calls reuse the
        // instance and replace its callback, and at that point a null is accepted without error.
        if (priletraOtt == null) {
            priletraOtt = new PriletraOtt(callBack);
        }

        priletraOtt.setCallBack(callBack);

        return priletraOtt;
    }

    /**
     * Sends a request to native library to tune to given channel starting from given time.
     *
     * @param channel The channel number that will be used in the request.
     * @param date    Requested time. If it is null then live stream request.
     */
    public void tuneToChannel(int channel, Date date) throws IllegalArgumentException {
        // A null date becomes 0, which is sent unconverted and so means a live request. new
        // Date(0) therefore tunes to live too. Dates before 1970 give negative times and are
        // rejected.
        long origTime = date == null ? 0 : date.getTime();

        if (origTime < 0)
            throw new IllegalArgumentException("Given Time " + ExceptionMessages.NUMBER_IS_NEGATIVE);

        // Only positive times are converted to Priletra's format.
        long qarTime = (origTime > 0) ? Helper.convertOriginalToPriletra(origTime) : origTime;

        PriletraNative.TuneToChannel(channel, qarTime, "", 0);
    }

    /**
     * Sends a request to native library to tune to given channel starting from given time.
     * Behaves the same as "tuneToChannel".
     *
     * @param channel The channel number that will be used in the request.
     * @param date    Requested time. If it is null then live stream request.
     */
    public void tuneToChannel2(int channel, Date date) throws IllegalArgumentException {
        long origTime = date == null ? 0 : date.getTime();

        if (origTime < 0)
            throw new IllegalArgumentException("Given Time " + ExceptionMessages.NUMBER_IS_NEGATIVE);

        long qarTime = (origTime > 0) ? Helper.convertOriginalToPriletra(origTime) : origTime;

        PriletraNative.TuneToChannel(channel, qarTime, "", 0);
    }

    /**
     * Sends a request to native library to tune to live stream of given channel.
     *
     * @param channel The channel number that will be used in the request.
     */
    public void tuneToLive(int channel) {
        tuneToChannel(channel, null);
    }

    /**
     * @return Possible set of bitrates that server can handle.
     */
    public List<Integer> getBitrateList() {
        // Expects an object with a "bitratelist" array whose entries are read as strings and
        // parsed. For example, {"bitratelist":["800000","1500000"]} gives [800000, 1500000].
        String JSONString = PriletraNative.GetBitrateListJSON();

        List<Integer> bitrateList;

        try {
            JSONObject jsonObject = new JSONObject(JSONString);

            JSONArray jsonArray = jsonObject.getJSONArray("bitratelist");

            int length = jsonArray.length();

            bitrateList = new ArrayList<>(length);

            for (int i = 0; i < length; i++) {
                String string = jsonArray.getString(i);

                // A non-integer entry throws NumberFormatException, which is not caught here.
                int bitrate = Integer.parseInt(string);

                bitrateList.add(bitrate);
            }

            return bitrateList;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, such as a missing key or malformed text. An empty
        // array yields an empty list instead, so callers must tell null and empty apart.
        return null;
    }

    /**
     * @return current {@linkplain AquaParams} object of this instance.
     */
    public AquaParams getAquaParams() {
        // Null until setAquaAddress has completed once.
        return aquaParams;
    }

}

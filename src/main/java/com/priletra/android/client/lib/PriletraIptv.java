package com.priletra.android.client.lib;

import java.util.Date;

/**
 * Singleton front end for the iptv part. The settings here are passed straight on to PriletraNative.
 */
class PriletraIptv extends PriletraLib {

    /**
     * Created only by getInstance(CallBack). Until then, getInstance() returns null.
     */
    private static PriletraIptv priletraIptv;
    private FastSwitch fastSwitch;

    static PriletraIptv getInstance() {
       return priletraIptv;
    }

    /**
     * Fast switch related properties
     * @return {@link com.priletra.android.client.lib.PriletraIptv.FastSwitch}
     */
    public FastSwitch getFastSwitch() {
        // Created on first use and then reused. FastSwitch holds no state; each setter calls
        // native immediately.
        if(null == fastSwitch) {
            fastSwitch = new FastSwitch();
        }
        return fastSwitch;
    }

    PriletraIptv(PriletraLib.CallBack callBack) throws java.lang.NullPointerException {
        super(callBack);
    }

    /**
     * Set server address
     * @param serverIp must not be null
     * @param serverPort must be positive integer
     * @throws NullPointerException if server ip is null or empty
     * @throws IllegalArgumentException if server port less or equal to zero
     */
    public void setAquaAddress(String serverIp, int serverPort) throws NullPointerException, IllegalArgumentException {
        // An empty ip is also rejected, with NullPointerException rather than
        // IllegalArgumentException.
        if(Helper.isNullOrEmpty(serverIp)) {  //--- checking params
            throw new NullPointerException("Ip should not be null");
        }
        if(serverPort <= 0) {
            throw new IllegalArgumentException("Aqua port should not be less or equal to zero.");
        }
        // The port is only checked to be positive; no upper bound is enforced here.
        PriletraNative.OptionsSetV3Server(serverIp, serverPort);
    }

    /**
     * Set fcc server at this stage
     * @param fccIp fcc server ip
     * @param fccPort fcc port server
     * @throws NullPointerException if fccIp is null or empty
     * @throws IllegalArgumentException if fcc port less or equal to zero
     */
    public void setFccAddress(String fccIp, int fccPort) throws NullPointerException, IllegalArgumentException {
        //--------- checking params
        if(Helper.isNullOrEmpty(fccIp)) {
            // Same rule as setAquaAddress: a null or empty ip gives NullPointerException.
            throw new NullPointerException(ExceptionMessages.FCC_IP_IS_NULL);
        }
        if(fccPort <= 0) {
            throw new IllegalArgumentException("Fcc port should not be less or equal to zero.");
        }
        PriletraNative.SetFCCAddr(fccIp, fccPort);
    }

    /**
     * Factory method used to create instance of PriletraIptv and to set call back
     * @param callBack wrapper for PriletraLib callback
     * @return instance of PriletraIptv
     */
    public static PriletraIptv getInstance(PriletraLib.CallBack callBack) throws java.lang.NullPointerException{
        if(null == priletraIptv) {
            priletraIptv = new PriletraIptv(callBack);
        }
        // The callback is replaced on every call, even when the instance already exists.
        priletraIptv.setCallBack(callBack);
        return priletraIptv;
    }

    /**
     * Tune to channel with given dsbId and with given time from live, if date is null it will tune to live
     * tuning to live it is equivalent to calling tuneToLive method
     * @param channelDsbId positive integer
     * @param date date to tune
     * @param multicastIp multicast ip address
     * @param multicastPort multicast port
     * @throws IllegalArgumentException if date was negative value
     */
    public void tuneToChannel(int channelDsbId, Date date, String multicastIp, int multicastPort) throws IllegalArgumentException, NullPointerException {
        // A null date and a date at exactly epoch 0 both take the live path.
        long epochTime = 0;  //calculate epoch time
        if(date != null) {
            epochTime = date.getTime();
        }
        // Dates before 1970 are rejected.
        if(epochTime < 0) {
            throw new IllegalArgumentException("Given time should not be negative.");
        }
        long priletraTime = 0;
        if(epochTime > 0) {
            // Only a positive time is converted. Milliseconds are dropped, so the target time has
            // one-second resolution.
            priletraTime = Helper.convertOriginalToPriletra(epochTime);
            PriletraNative.TuneToChannel(channelDsbId, priletraTime, Helper.EMPTY_STR, 0);
            return;
        } else {
            // The multicast address is checked only on the live path.
            if(Helper.isNullOrEmpty(multicastIp)) {
                throw new NullPointerException(ExceptionMessages.MULTICAST_IP_IS_NULL);
            }
            if(multicastPort <= 0) {
                throw new IllegalArgumentException("Given multicast port should not be less or equal to zero.");
            }
        }
        // On the live path, priletraTime is still 0 here.
        PriletraNative.TuneToChannel(channelDsbId, priletraTime, multicastIp, multicastPort);
    }

    /**
     * Tunes to live
     * @param channelDsbId channel id
     * @param multicastIp multicast ip address
     * @param multicastPort multicast port
     */
    public void tuneToLive(int channelDsbId, String multicastIp, int multicastPort) throws NullPointerException, IllegalArgumentException {
        // Same as tuneToChannel with a null date, so the multicast ip and port must be valid.
        tuneToChannel(channelDsbId, null, multicastIp, multicastPort);
    }

    /**
     * Exposes methods which manipulates Fast Switch properties of iptv
     */
    static class FastSwitch {
        /**
         * Private constructor: only PriletraIptv.getFastSwitch creates it. Setter values are not
         * validated here; booleans are passed to native as 1 or 0.
         */
        private FastSwitch(){}

        /**
         * fccCloseFetchIfNoLive option value
         * @param value boolean
         */
        public void setCloseFetchIfNoLive(boolean value) { PriletraNative.FCCCloseFetchIfNoLive(value ? 1 : 0); }
        /**
         * Sets the maximum time FCC waits for live.
         * @param value int
         */
        public void setMaxLiveWaitTime(int value)  { PriletraNative.FCCMaxLiveWaitTime(value); }
        /**
         * Sets at which point FCC gives up waiting when there is no signal.
         * @param value int
         */
        public void setNoSignalTimeLimit(int value) { PriletraNative.FCCNoSignalTimeLimit(value); }
        /**
         * Defines average channel bitrate
         * @param value int
         */
        public void setDefaultChannelBitrate(int value){ PriletraNative.FCCDefaultChannelBitrate(value); }

        /**
         * Sets the default VBR flag for channels
         * @param value boolean
         */
        public void setDefaultChannelVBR(boolean value){ PriletraNative.FCCDefaultChannelVBR(value ? 1 : 0); }

        /**
         * Bitrate multiplier that defines how the multicast stream is duplicated on FCC channel
         * @param value double
         */
        public void setFetchMultiplayer(double value) { PriletraNative.FCCFetchMultiplayer(value); }

        /**
         * This is the size of seek table record for prebuf stream.
         * @param value int
         */
        public void setPrebufPartSize(int value) { PriletraNative.FCCPrebufPartSize(value); }

        /**
         * Size of the live detector part.
         * @param value int
         */
        public void setDetectorPartSize(int value) { PriletraNative.FCCDetectorPartSize(value); }

        /**
         * Size of local buffer in seconds, used to hold FCC server retransmissions.
         * @param value double
         */
        public void setRecbufSizeSeconds(double value) { PriletraNative.FCCRecbufSizeSeconds(value); }

        /**
         * Number of extra packets read by the detector.
         * @param value int
         */
        public void setFetchExtraPackets(int value) { PriletraNative.FCCFetchExtraPackets(value); }

        /**
         * Shaper period of FCC traffic, in seconds.
         * @param value int
         */
        public void setShaperPeriodSecs(int value) { PriletraNative.FCCShaperPeriodSecs(value); }

        /**
         * What quantity of data do we consider recoverable immediately.
         * @param value int % of FCC buffer filling that is still recoverable immediately.
         */
        public void setRecoveryPercentage(int value) { PriletraNative.FCCRecoveryProcentage(value); }

        /**
         * This is to override channel table/old bandwidth
         * @param value int
         */
        public void setLineBandwidthOverride(int value) { PriletraNative.FCCLineBandwidthOverride(value); }

        /**
         * Sets FCC verbosity level
         * @param value int
         */
        public void setVerbose(int value) { PriletraNative.FCCVerbose(value); }
    }

    /**
     * Messages for the NullPointerExceptions thrown by the ip checks above.
     */
    interface ExceptionMessages {
        public static final String FCC_IP_IS_NULL = "fccIp should not be null or empty";
        public static final String MULTICAST_IP_IS_NULL = "multicast ip should not be null or empty";
    }
}

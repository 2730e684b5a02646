/*
 * Fetches the full channel list from the middleware as JSON and parses each entry into a Channel,
 * which it keeps in one static list that the rest of the app reads through the static lookup
 * helpers here. Each entry gets its stream settings, logo URL, favourite flag, aspect, category
 * ids and package. After parsing, the list is sorted by lid and its ids are passed to the AQUA
 * load balancer. load reports its outcome through its return value, null on success or this with
 * task or error set. Favourites and categories must be loaded before load runs, because parsing
 * reads both and then clears the favourite id list. The same class also carries a channel and its
 * views for a logo-loading request, plus shared flags for hidden channels, language changes and
 * queued channels.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.priletra.android.generic.tv.app.helper.ProductFlavors;
import com.priletra.android.generic.tv.app.networking.dbmanager.QData;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QChannel;
import com.priletra.android.tools.Device;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.VideoFit;
import com.priletra.android.tools.base.Category;
import com.priletra.android.tools.base.Channel;
import com.priletra.android.tools.base.ChannelPackage;
import com.priletra.android.tools.base.Epg;
import com.priletra.android.tools.config.AppConfig;
import com.priletra.android.tools.config.OTTParams;
import com.priletra.android.tools.config.UIStructure;
import com.priletra.aqua.load.balancer.AquaLoadBalancer;
import com.priletra.aqua.load.balancer.StreamingProtocol;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelsServerParam extends ServerParam
{
    public static boolean dataLoaded;
    public static final int LOGO_LOAD_TIME_OUT = 1000;
    public static final String CHANNEL = "channel";
    private Task task;
    private Error error;
    private Channel channel;
    private ImageView imageView;
    private ImageView infoImageView;
    private TextView channelName;
    /**
     * Created eagerly and shared by every sort of the static channel list; load recreates it if it
     * is ever null.
     */
    private static LidComparator lidComparator = new LidComparator();
    private static DBMLidComparator dbmLidComparator;
    private static boolean languageChanged;
    private static boolean isHiddenChannelsVisibleLocally;
    /**
     * Shared across the app through getHiddenChannels; nothing here fills it, so its contents come
     * from other callers.
     */
    private static List<Channel> hiddenChannels = new ArrayList<>();
    /**
     * The single shared channel list: load clears and refills it in place, so references returned
     * by getChannels stay valid across reloads.
     */
    private static List<Channel> channels = new ArrayList<>();
    /**
     * Read through channelsAreQueued(), which clears it, so each set to true is seen by exactly
     * one caller.
     */
    private static boolean channelsAreQueued = false;
    private int currentlyParsedChannelIndex;
    /**
     * Counts retries across the recursive calls of loadWithNewStyle; load resets it, while the
     * retry paths keep it.
     */
    private int tryCounter;
    /**
     * Incremented for every entry dropped for a bad stream id, the device check on 4k names, or a
     * parse exception.
     */
    private int skippedChannel;
    /**
     * Upper bound on retries: a retry happens only while tryCounter is below this value (or, for a
     * missing session, also while the new session cannot be confirmed).
     */
    private static int MAX_RETRY = 10;


    public static void setLanguageChanged(boolean languageChanged) {
        ChannelsServerParam.languageChanged = languageChanged;
    }

    public static boolean isLanguageChanged() {
        return languageChanged;
    }

    public static DBMLidComparator getDBMLidComparator() {
        if (dbmLidComparator == null)
            dbmLidComparator = new ChannelsServerParam.DBMLidComparator();
        return dbmLidComparator;
    }

    public static LidComparator getLidComparator() {
        return lidComparator;
    }

    public static boolean isHiddenChannelsVisibleLocally() {
        return isHiddenChannelsVisibleLocally;
    }

    public static void setHiddenChannelsVisibleLocally(boolean isHiddenChannelsVisibleLocally) {
        ChannelsServerParam.isHiddenChannelsVisibleLocally = isHiddenChannelsVisibleLocally;
    }

    public static List<Channel> getHiddenChannels() {
        return hiddenChannels;
    }

    public static List<Channel> getChannels() {
        return channels;
    }

    public ChannelsServerParam(Activity activity, ServerSignal serverSignal) {
        super(activity, serverSignal);
    }

    /**
     * Builds a request for loading one channel's logo into the given views, so the signal is fixed
     * to LOAD_CHANNEL_LOGO and no channel list is fetched.
     */
    public ChannelsServerParam(Activity activity, Channel channel, ImageView imageView, TextView channelName) {
        super(activity, ServerSignal.LOAD_CHANNEL_LOGO);
        this.channel = channel;
        this.imageView = imageView;
        this.channelName = channelName;
    }
    public void setInfoImageView(ImageView infoImageView) {
        this.infoImageView = infoImageView;
    }

    public ImageView getInfoImageView() {
        return infoImageView;
    }
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Reads and clears the flag in one step: after setChannelsAreQueued(true), the first call
     * returns true and every later call returns false until it is set again.
     */
    public static boolean channelsAreQueued() {
        if (channelsAreQueued) {
            channelsAreQueued = false;
            return true;
        } else
            return false;
    }

    public static void setChannelsAreQueued(boolean channelsAreQueued) {
        ChannelsServerParam.channelsAreQueued = channelsAreQueued;
    }

    public Channel getChannel() {
        return channel;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getChannelName() {
        return channelName;
    }

    /**
     * Reads the isError field from ServerParam, which setError sets together with the error value.
     */
    @Override
    public boolean isError() {
        return isError;
    }

    public Error getError() {
        return error;
    }

    public Task getTask() {
        return task;
    }

    private void setError(Error error) {
        this.isError = true;
        this.error = error;
    }

    /**
     * Entry point: resets the retry counter so each fresh load gets its full retry budget before
     * handing off to the recursive loader.
     */
    public ChannelsServerParam load(NetworkTask networkTask)  {
        tryCounter = 0;
        return loadWithNewStyle(networkTask);
    }

    /**
     * Returns null on success; on failure returns this with either task set to SHOW_ERROR_MESSAGE
     * or an Error set through setError, so callers inspect the returned object only when it is
     * non-null.
     */
    private ChannelsServerParam loadWithNewStyle(NetworkTask networkTask) {
        Util.log("Trying to load channels from server");
        try {
            // The session id is appended to the request URL, so a stale session comes back as the
            // s_no_session error handled below rather than as an exception.
            JSONObject json = new JSONObject(Net.getStringFromUrl(AppConfig.getMiddlewareUrl()+"?m=list-channels-all&sid="+SessionServerParam.getSessionId(), null));
            String errorMessage = Priletra.isError(json);
            if (errorMessage != null) {
                Util.log("Returned channels json contains some error: " + errorMessage);
                if ("s_no_session".equals(errorMessage)) {
                    // Gives up once a new session opens and more than 5 retries have passed, or
                    // after MAX_RETRY retries either way. Example: on the first failure tryCounter
                    // is 0, so the load sleeps one second, raises it to 1 and calls itself again.
                    if ((new SessionServerParam(activity, ServerSignal.OPEN_SESSION).open(null) != null && tryCounter > 5) || tryCounter >= MAX_RETRY) {
                        task = Task.SHOW_ERROR_MESSAGE;
                        tryCounter = 0;
                        return this;
                    }
                    tryCounter++;
                    Util.suspendThread(TimeUnit.SECONDS.toMillis(1));
                    return loadWithNewStyle(networkTask);
                }
                // Any error other than a missing session is shown at once without a retry.
                task = Task.SHOW_ERROR_MESSAGE;
                return this;
            }
            JSONArray jChannels = json.getJSONArray("data");
            // An empty data array is reported as an error before the list is cleared, so the
            // previous channels stay in place.
            if (jChannels.length() <= 0) {
                setError(Error.LOADED_CHANNELS_ARE_EMPTY);
                return this;
            }
            if (channels != null)
                channels.clear();
            // Each entry is parsed inside its own try block, so one malformed entry is counted in
            // skippedChannel and dropped while the rest still load.
            for (int i = 0; i < jChannels.length(); i++) {
                try {
                    JSONObject jChannel = (JSONObject)jChannels.get(i);
                    Channel channel = new Channel();
                    // Entries start visible; nothing in this loop hides them.
                    channel.setVisible(true);

                    if(jChannel.has("id"))
                        channel.setId(jChannel.getInt("id"));

                    // A missing physicalSettings object restarts the whole request rather than
                    // skipping the entry; the restart clears the list again, so channels already
                    // parsed in this pass are dropped.
                    if (!jChannel.has("physicalSettings")) {
                        //If everything ok, physicalSettings always exists!
                        Util.log("There is no PHYSICAL_SETTINGS, can not work reloading channels!!!!!!!!!");
                        if (tryCounter >= MAX_RETRY) {
                            task = Task.SHOW_ERROR_MESSAGE;
                            tryCounter = 0;
                            return this;
                        } else {
                            tryCounter++;
                            Util.suspendThread(TimeUnit.SECONDS.toMillis(1));
                            Util.log("Retry to load channels: " + tryCounter);
                            return loadWithNewStyle(networkTask);
                        }
                    }
                    JSONObject jPhysicalSettings = jChannel.getJSONObject("physicalSettings");
                    if (jPhysicalSettings.has("MEDIA_SERVER_IP")) {
                        try {
                            // Expects entries separated by semicolons, each made of an address, a
                            // base port and a port count separated by colons. For example
                            // a:5000:4;b:6000:2 adds two OTTParams. An entry that fails to parse
                            // stops the rest, but entries added before it stay.
                            String[] ottParams = jPhysicalSettings.getString("MEDIA_SERVER_IP").split(";");
                            if (ottParams.length > 0) {
                                for (String ottParam : ottParams) {
                                    OTTParams ottParams2 = new OTTParams();
                                    String[] param = ottParam.split(":");
                                    ottParams2.setIp(param[0]);
                                    ottParams2.setPortBase(Integer.parseInt(param[1]));
                                    ottParams2.setPortCount(Integer.parseInt(param[2]));
                                    channel.addOttParams(ottParams2);
                                }
                            }
                        } catch (Exception e) {
                            Util.log("There was some problem, while trying to parse aqua params, so ignoring this aqua params for channel "+ channel.getName()+" with id: "+channel.getId()+" : " + e.toString());
                        }
                    }

                    if (jPhysicalSettings.has("HLS_URL")) {
                        channel.setHlsUrl(jPhysicalSettings.getString("HLS_URL"));
                    } else if(AppConfig.isHLSPlayer()) {
                        Util.log("json channel " + channel.getName() + " does not contains hls url!");
                    }

                    // A positive TEMPORARY value makes HTTP_URL replace the HLS URL set just
                    // above; TEMPORARY may arrive as a number or a numeric string, and anything
                    // else counts as 0.
                    if(jPhysicalSettings.has("TEMPORARY")) {
                        int temporary;
                        try {
                            temporary = jPhysicalSettings.getInt("TEMPORARY");
                        } catch (Exception e) {
                            //If json has string instead of number
                            try {
                                temporary = Integer.parseInt(jPhysicalSettings.getString("TEMPORARY"));
                            } catch (Exception e2) {
                                temporary = 0;
                            }
                        }
                        if(temporary > 0) {
                            if(jPhysicalSettings.has("HTTP_URL")) {
                                channel.setHlsUrl(jPhysicalSettings.getString("HTTP_URL"));
                                Util.log(channel.getName() + " channel json has TEMPORARY field and value is positive, which means that priority is HTTP_URL!");
                            } else {
                                Util.log(channel.getName() + " channel json has TEMPORARY field and value is positive, which means that priority is HTTP_URL, but HTTP_URL filed does not exists in this json object!");
                            }
                        }
                    }

                    // MS_STREAM_ID is read after STREAM_ID, so when both exist its value wins;
                    // either one being zero or negative drops the entry.
                    if (jPhysicalSettings.has("STREAM_ID")) {
                        int id = jPhysicalSettings.getInt("STREAM_ID");
                        channel.setStreamId(id);
                        if (id <= 0) {
                            Util.log("Stream Id is invalid : "+ channel.getStreamId()+" , so skipping this channel");
                            skippedChannel++;
                            continue;
                        }
                    }
                    if(jPhysicalSettings.has("MS_STREAM_ID")) {
                        int id = jPhysicalSettings.getInt("MS_STREAM_ID");
                        channel.setStreamId(id);
                        if (id <= 0) {
                            Util.log("Stream Id is invalid : "+ channel.getStreamId()+" , so skipping this channel");
                            skippedChannel++;
                            continue;
                        }
                    }
                    try {
                        if (jPhysicalSettings.has("LOGO_URL")) {
                            // The literal text null is treated like an empty value, so no logo URL
                            // is set from it.
                            String logoUrl = jPhysicalSettings.getString("LOGO_URL");
                            if(!Util.isEmptyOrNull(logoUrl) && !"null".equalsIgnoreCase(logoUrl))
                                channel.setLogoUrl(logoUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The FCC object is taken from the channel and changed in place; a bad
                        // field stops the later FCC fields but keeps the channel.
                        Channel.FCC fcc = channel.getFcc();
                        if (jPhysicalSettings.has("FCC_IP"))
                            fcc.setIp(jPhysicalSettings.getString("FCC_IP"));
                        if (jPhysicalSettings.has("FCC_PORT"))
                            fcc.setPort(jPhysicalSettings.getInt("FCC_PORT"));
                        if (jPhysicalSettings.has("FCC_STREAM_IP"))
                            fcc.setStreamIp(jPhysicalSettings.getString("FCC_STREAM_IP"));
                        if (jPhysicalSettings.has("FCC_STREAM_PORT"))
                            fcc.setStreamPort(jPhysicalSettings.getInt("FCC_STREAM_PORT"));
                    } catch (Exception e) {
                        Util.log("problem while parsing channels fcc params from server: " + e.toString());
                    }

                    if (jPhysicalSettings.has("PIX_URL")) {
                        String pixUrl = jPhysicalSettings.getString("PIX_URL");
                        if(!Util.isEmptyOrNull(pixUrl)) {
                            // Only the first semicolon-separated part of PIX_URL is kept; a value
                            // with no semicolon yields one part and is stored whole.
                            String[] params = pixUrl.split(";");
                            if(params.length <= 0)
                                channel.setPixUrl(pixUrl);
                            else
                                channel.setPixUrl(params[0]);
                        }
                    }
                    // Depends on FavChannelsServerParam's id list being filled before this load,
                    // since that list is cleared after the loop.
                    channel.setFavorite(FavChannelsServerParam.getListOfChanIds().contains(channel.getId()));
                    // Default video fit comes first, then the per-channel aspect; the two set
                    // separate properties.
                    setDefaultAspect(channel);
                    setAspect(channel);


                    if(jChannel.has("lid"))
                        channel.setLid(jChannel.getInt("lid"));

                    if (jChannel.has("name")) {
                        String name = jChannel.getString("name");
                        channel.setName(name);
                        // Names containing 4k or 4K are dropped unless the Device check on the
                        // next lines passes.
                        if(name.contains("4k") || name.contains("4K")) {
                            String deviceName = Util.getDeviceName();
                            Util.log("4k channel: " + name + " , device name: " + deviceName);
                            if(!Device.isNvidiaShield()) {
                                skippedChannel++;
                                continue;
                            }
                        }
                    }
                    if (jChannel.has("logo")) {
                        try {
                            String logoPath = jChannel.getString("logo");
                            // Unless account-number identification is on, the path is split at the
                            // last character with code 47 and /androidtv is inserted there, so
                            // that character and the file name follow the new segment. This
                            // replaces any LOGO_URL value set above.
                            if (!UIStructure.isIdentificatorAccountNumber()) {
                                int index = logoPath.lastIndexOf(47);

                                channel.setLogoUrl(logoPath.substring(0, index) + "/androidtv" + logoPath.substring(index));
                            } else
                                channel.setLogoUrl(logoPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A non-empty alternativeLogo overrides both logo fields read above.
                    if (jChannel.has("alternativeLogo")) {
                        String alternativeLogo = jChannel.getString("alternativeLogo");
                        if (alternativeLogo != null && alternativeLogo.length() > 0 && !alternativeLogo.equals(""))
                            channel.setLogoUrl(alternativeLogo);
                    }


                    // Category membership is rebuilt from CategoriesServerParam each load by
                    // checking whether each category's channel id list holds this channel's id, so
                    // categories must be loaded first.
                    channel.clearCategoryIds();
                    List<Category> categories = CategoriesServerParam.getCategories();
                    for(Category category : categories) {
                        List<Integer> cChannelIds = category.getChannelIds();
                        if(cChannelIds.contains(channel.getId()))
                            channel.addCategoryId(category.getId());
                    }

                    if (jChannel.has("packetingSettings")) {
                        JSONObject jPackage = jChannel.getJSONObject("packetingSettings");
                        try {
                            ChannelPackage channelPackage = new ChannelPackage();
                            if (jPackage.has("MESSAGE"))
                                channelPackage.setMessageId(jPackage.getInt("MESSAGE"));
                            if (jPackage.has("PLAY_DURATION"))
                                channelPackage.setPlayTimeOut(jPackage.getInt("PLAY_DURATION"));
                            // A package with SHOW absent or equal to 1 is attached. Any other SHOW
                            // value drops the whole channel through continue, without counting it
                            // in skippedChannel. An exception here only loses the package, and the
                            // channel is still added.
                            if (!jPackage.has("SHOW") || jPackage.getInt("SHOW") == 1) {
                                if (jPackage.has("PREVIEW"))
                                    channelPackage.setIconType(jPackage.getInt("PREVIEW"));
                                channel.setPackage(channelPackage);
                            } else
                                continue;
                        } catch (Exception e) {
                            Util.log("problem with package: " + e.toString());
                        }
                    }
                    // When a channel logo base URL is configured it overrides all logo sources
                    // above, giving the base followed by the id and .png, for example id 7 gives
                    // base plus 7.png.
                    if (!Util.isEmptyOrNullOrNullStr(AppConfig.getChanLogoUrl())) {
                        channel.setLogoUrl(AppConfig.getChanLogoUrl() + channel.getId() + ".png");
                    }

                    channels.add(channel);
                } catch (Exception e) {
                    skippedChannel++;
                    Util.log("problem while parsing channel from json, so skipping "+i+" channel: "+e.toString());
                }
            }

            // Favourite flags have already been copied onto the channels, so the id list is
            // emptied here.
            FavChannelsServerParam.getListOfChanIds().clear();
            if(lidComparator == null)
                lidComparator = new LidComparator();
            // Sorted ascending by lid, so list order follows channel numbers rather than server
            // order.
            Collections.sort(channels, lidComparator);


            if(UIStructure.isIdentificatorAccountNumber()) {
                rewriteDataFromJson(activity);
            }
            rewriteVideoFitFromJson(activity);
            // Runs only after sorting, so the load balancer receives ids in lid order.
            loadAvailableLiveAquas();
        } catch (Exception e) {
            Util.log("problem while loading channels from server: " + e.toString());
            // Any failure outside the per-entry blocks, such as a bad response or a missing data
            // array, is reported as a parse error.
            setError(Error.PROBLEM_WITH_PARSING_CHANNELS_JSON);
            return this;
        }
        // Null signals success to the caller.
        return null;
    }

    private void loadAvailableLiveAquas() {
        try {
            // Without a configured load balancer URL the step is skipped entirely.
            if (AppConfig.getLoadBalancerUrl() == null) return;
            AquaLoadBalancer.Companion.setServiceUrl(AppConfig.getLoadBalancerUrl());
            List<Integer> availableChannels = new ArrayList<>(channels.size());
            for (Channel channel : channels) {
                availableChannels.add(channel.getId());
            }

            // Passes the ids of all loaded channels and this device's first IPv4 address,
            // requesting availability for the OTT protocol; any failure is only logged so channel
            // loading still succeeds.
            AquaLoadBalancer.Companion.loadAvailableLive(AppConfig.getLoadBalancerUrl()+AppConfig.getLoadBalancerLive()+"?client_ip="+getLocalIpAddress(), availableChannels, StreamingProtocol.OTT);
        } catch (Exception e) {
            Util.log("Problem in loadAvailableLiveAquas: "+e);
        }
    }

    /**
     * Walks interfaces and their addresses in the order the platform lists them and returns the
     * first address that is IPv4 and not loopback; returns null when none qualifies or listing
     * interfaces fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Publishes this instance, with its task set, to the network task so the UI can clear its
     * adapter before new data arrives.
     */
    private void clearChannelsAdapterForFreshData(NetworkTask networkTask) {
        task = Task.CLEAR_ADAPTER_FOR_FRESH_DATA;
        networkTask.updateProgress(this);
    }

    /**
     * Publishes a fresh instance carrying only ADD_ALL_CHANNELS_TO_UI_LIST, so the UI reads the
     * channels from the static list rather than from the progress object.
     */
    private void updateProgress(NetworkTask networkTask, int index) {
        channelsAreQueued = false;
        ChannelsServerParam result = new ChannelsServerParam(activity, ServerSignal.LOAD_CHANNELS);
        result.task = Task.ADD_ALL_CHANNELS_TO_UI_LIST;
        networkTask.updateProgress(result);
    }

    /**
     * Returns the position in the shared list, -1 when the id is absent, and 0 when the list is
     * null.
     */
    public static int findChannelindexById(int id) {

        if(channels == null)
            return 0;

        for (int i = 0; i < channels.size(); i++) {
            if(channels.get(i).getId() == id)
                return i;
        }
        return -1;
    }

    public static Channel findChannelBy(int id) {

        if(channels == null)
            return null;

        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if(channel.getId() == id)
                return channel;
        }
        return null;
    }

    /**
     * On API 24 and later the stream returns any matching channel, and on older versions the loop
     * returns the first match; these agree when stream ids are unique.
     */
    public static Channel findChannelByStreamId(int streamId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return channels.stream().filter(channel -> streamId == channel.getStreamId()).findAny().orElse(null);
        } else {
            for (Channel channel : channels) {
                if (channel.getStreamId() == streamId)
                    return channel;
            }
        }

        return null;
    }

    /**
     * Same linear search by id as the one-argument version, but over a caller-supplied list.
     */
    public static Channel findChannelBy(int id, List<Channel> channels) {

        if(channels == null)
            return null;

        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if(channel.getId() == id)
                return channel;
        }
        return null;
    }

    /**
     * Negative lids never match; null entries in the list are passed over.
     */
    public static Channel findChannelByLid(int lid) {
        if(lid <  0)
            return null;
        for (Channel channel : channels) {
            if(channel!=null && channel.getLid()==lid)
                return channel;
        }
        return null;
    }

    public void clearChannelsAdapterForFreshData(ChannelsServerParam param) {

    }

    public void publishChannelItem(ChannelsServerParam progress) {

    }

    /**
     * Tells the UI-side consumer of a published instance what to do with it.
     */
    enum Task {
        ADD_CHANNEL_TO_UI_LIST, ADD_ALL_CHANNELS_TO_UI_LIST, CLEAR_ADAPTER_FOR_FRESH_DATA, SHOW_ERROR_MESSAGE
    }

    enum Error {
        PROBLEM_WITH_PARSING_CHANNELS_JSON, LOADED_CHANNELS_ARE_EMPTY
    }

    /**
     * this comparator will be used for local channels list
     */
    public static class LidComparator implements Comparator<Channel> {

        /** Compares two channels by lid. */
        public int compare(Channel chan1, Channel chan2) {
            // Ascending order by lid; equal lids compare as equal, so Collections.sort keeps their
            // server order.
            return chan1.getLid() - chan2.getLid();
        }
    }

    /**
     * Compares DB manager channels by lid.
     */
    public static class DBMLidComparator implements Comparator<QChannel> {

        /** Compares two channels by lid. */
        public int compare(QChannel chan1, QChannel chan2) {
            // Same ascending lid order for database-manager channels; getDBMLidComparator creates
            // the instance lazily on first use.
            return chan1.nLID - chan2.nLID;
        }
    }

    public void showErrorMessage() {
    }

    /**
     * Frees EPG data for every channel except the selected one, which is matched with equals. For
     * the others, each Epg's logo and channel references are cleared before the list and map are
     * emptied, so no Epg keeps its channel alive.
     */
    public static void clearCachedEpg(Channel selectedChannel)
    {
        List<Channel>lstChan=getChannels();
        for(Channel chn:lstChan)
        {
            if(chn.equals(selectedChannel))
                continue;
            List<Epg> lstEpg=chn.getEpgs();
            for(Epg e:lstEpg)
            {
                e.setChanLogo(null);
                e.setLogo(null);
                e.setChannel(null);
            }
            lstEpg.clear();
            chn.getEpgMap().clear();
        }
    }

    public static void rewriteDataFromJson(Activity activity) {
        return;
    }

    public static void rewriteVideoFitFromJson(Activity activity) {
        return;
    }

    /**
     * Applies only with the database manager or one product flavour. A stored content_mode equal
     * to the STRETCH code, or a null value, maps to STRETCH, and any other value maps to AUTO.
     */
    public static void setDefaultAspect(Channel channel) {
        if(!AppConfig.isDBManager() && !ProductFlavors.is("aztelekom"))
            return;
        if(channel == null)
            return;
        try {
            String stretchFit = QData.systemSettings.getString("content_mode");
            stretchFit = stretchFit!=null && !stretchFit.equals(String.valueOf(VideoFit.STRETCH.code())) ? String.valueOf(VideoFit.AUTO.code()) : String.valueOf(VideoFit.STRETCH.code());
            channel.setVideoFit(stretchFit.equals(String.valueOf(VideoFit.STRETCH.code())) ? VideoFit.STRETCH : VideoFit.AUTO);
        } catch (Exception e) {
            Util.log("problem in rewriteVideoFitFromJson: " + e.toString());
        }
    }

    /**
     * When the configured aspect map is non-empty, the channel's value comes from it. An id
     * missing from the map throws on doubleValue, the catch logs it, and the aspect stays as it
     * was. Without a map, ids 10 to 14 get 16/9, about 1.778, and every other id gets -1.0.
     */
    public static void setAspect(Channel channel) {
        try {
            if(!ProductFlavors.isAppropriateForChannelAspect())
                return;
            if(channel == null)
                return;
            int id = channel.getId();
            Map<Integer , Double> aspectMap = AppConfig.getAspectMap();
            if(aspectMap!=null && aspectMap.size()>0)
            {
                double aspect = aspectMap.get(id).doubleValue();
                Util.log("aspect from map: "+ aspect +" for id: "+ id);
                channel.setAspect(aspect);
                return;
            }
            switch (id) {
                case 12:
                    channel.setAspect((double)16/(double)9);
                break;
                case 13:
                    channel.setAspect((double)16/(double)9);
                break;
                case 10:
                    channel.setAspect((double)16/(double)9);
                    break;
                case 11:
                    channel.setAspect((double)16/(double)9);
                    break;
                case 14:
                    channel.setAspect((double)16/(double)9);
                    break;
                default:
                    channel.setAspect(-1.0);
                break;
            }
            Util.log("set aspect: "+channel.getAspect());
        } catch (Exception e) {
            Util.log("problem in setAspect: "+e.toString());
        }
    }

}

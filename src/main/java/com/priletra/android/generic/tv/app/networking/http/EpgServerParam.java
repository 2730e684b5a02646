/*
 * Fetches one day of programme guide for a channel, or one programme's cover image, and passes the
 * result to whichever screen is showing. The first constructor turns a requested time into a
 * local-day window. load shifts that window to the guide's time zone, then reads programmes from
 * the database manager or from the middleware JSON. It joins each programme's end to the next
 * one's start, caches the list on the channel, and sets task so that publishEpgItem later pushes
 * the list into the TV grid or a ChannelFragment. Session errors reopen the session and call load
 * again, counting retries in tryCounter. The second constructor serves loadCover, which works out
 * a cover URL and downloads the bitmap, checking for cancellation between steps.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.priletra.android.generic.tv.app.R;
import com.priletra.android.generic.tv.app.helper.DBMHelper;
import com.priletra.android.generic.tv.app.home.MainActivity;
import com.priletra.android.generic.tv.app.home.channels.ChannelFragment;
import com.priletra.android.generic.tv.app.home.channels.tv.TV;
import com.priletra.android.generic.tv.app.home.channels.tv.griddata.GridDataFragment;
import com.priletra.android.generic.tv.app.networking.dbmanager.TMWorks;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QChannel;
import com.priletra.android.generic.tv.app.pix.PixPreview;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.ScrollPosition;
import com.priletra.android.tools.Time;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.Channel;
import com.priletra.android.tools.base.Epg;
import com.priletra.android.tools.config.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgServerParam extends ServerParam {
    private Channel channel;
    private ImageView chanLogo;
    private Epg epg;
    private ImageView epgLogo;
    private GridDataFragment gridDataFragment;
    private ScrollPosition scrollPosition;
    /**
     * When true, publishEpgItem only logs the number of programmes and does not touch the UI.
     */
    private boolean shiftOneDay;
    private long startTime;
    private long endTime;
    /**
     * Zero only on the first attempt. load applies the time-zone shift only at zero, so a retry
     * reuses the window that was already shifted instead of shifting it twice.
     */
    private int tryCounter;
    /**
     * The outcome marker that publishEpgItem reads. Null is treated the same as
     * ADD_ALL_EPG_TO_UI_LIST.
     */
    private Task task;
    /**
     * Keeps the requested time unchanged for the grid, since startTime and endTime are cut to day
     * bounds and shifted.
     */
    private long requestTime;
    /**
     * Static, so the last constructed instance sets the value returned by getTime. Each instance
     * passes its own time to the grid in publishEpgItem.
     */
    private static long time;

    public static long getTime() {
        return time;
    }

    public EpgServerParam(Activity activity, Channel channel, long time, ScrollPosition scrollPosition, boolean shiftOneDay) {
        super(activity, ServerSignal.LOAD_EPG);
        this.channel = channel;
        this.scrollPosition = scrollPosition;
        this.shiftOneDay = shiftOneDay;
        Log.e("mwTime", "time -> " + Priletra.millisecondsToDate(time));
        setTime(time);
    }

    public EpgServerParam(Activity activity, Epg epg, ImageView epgLogo) {
        super(activity, ServerSignal.LOAD_EPG_LOGO);
        this.epg = epg;
        this.epgLogo = epgLogo;
    }

    enum Task {
        ADD_ALL_EPG_TO_UI_LIST,
        SHOW_ERROR_MESSAGE
    }

    /**
     * Cuts the time to the start and end of its calendar day in the device zone: 14:30 on some day
     * gives startTime at 00:00:00.000 and endTime at 23:59:59.999 of that same day.
     */
    private void setTime(long time) {
        Log.e("mwTime", "time before setTime " + Priletra.millisecondsToDate(time));
        EpgServerParam.time = time;
        this.requestTime = time;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTime = calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        endTime = calendar.getTimeInMillis();
        Log.e("mwTime", "time after setTime " + Priletra.millisecondsToDate(time));
        Log.e("mwTime", "time after setTime startTime " + Priletra.millisecondsToDate(startTime));
        Log.e("mwTime", "time after setTime endTime " + Priletra.millisecondsToDate(endTime));
    }

    public Channel getChannel() {
        return channel;
    }

    public ImageView getChanLogo() {
        return chanLogo;
    }

    public Epg getEpg() {
        return epg;
    }

    public ImageView getEpgLogo() {
        return epgLogo;
    }

    public void setEpgLogo(ImageView epgLogo) {
        this.epgLogo = epgLogo;
    }

    public EpgServerParam load(NetworkTask task) {
        Util.log("Trying to load epg..." + Priletra.millisecondsToDate(startTime) + " , " + Priletra.millisecondsToDate(endTime));

        // The shift is the guide offset minus the device offset, added to both ends. If the guide
        // offset is 3600000 ms larger than the device's, the window moves one hour later.
        if (tryCounter == 0 && Time.getTimeZone() != AppConfig.getTimeShiftEPG()) {
            Util.log("User is not in Georgian time zone");
            long dif = AppConfig.getTimeShiftEPG() - Time.getTimeZone();
            startTime = startTime + dif;
            endTime = endTime + dif;
        }

		// The stored language preference falls back to the default-language resource. "ge" is
		// rewritten to "ka" before being sent. Only the middleware request uses it.
		String language = Util.get(activity, "APP_LANGUAGE", null);
		if (language == null)
			language = Util.getStrFromRes(activity, R.string.defaultLanguage);
		if ("ge".equals(language))
			language = "ka";

        if (AppConfig.isDBManager())
            return loadFromDBM(task);

        try {
            String url = AppConfig.getMiddlewareUrl() + "?m=epg&sid=" + SessionServerParam.getSessionId()
                    + "&cid=" + channel.getId() + "&sdt=" + Time.timeToString(startTime) + "&edt=" + Time.timeToString(endTime)
                    + "&language=" + language;
            String result = Net.getStringFromUrl(url, null);
            JSONObject object = new JSONObject(result);

            // A non-null error text sends the code into one of two retry paths. Any other error
            // returns this with task unchanged, so publishEpgItem would treat it as an add.
            String error = Priletra.isError(object);
            if (error != null) {
                Util.log("There is problem with retrieved epg json: " + error);
                if ("Database Error".equals(error)) {
                    SessionServerParam session = new SessionServerParam(activity, ServerSignal.OPEN_SESSION);

                    // In this branch the give-up check runs only when openSessionInBackground
                    // returns non-null. Then, once tryCounter is above 1, the result is
                    // SHOW_ERROR_MESSAGE instead of another retry. Before retrying, the channel is
                    // looked up again by its id.
                    if (task.openSessionInBackground(session) != null) {
                        if (tryCounter > 1) {
                            this.task = Task.SHOW_ERROR_MESSAGE;
                            return this;
                        }
                    }

                    channel = ChannelsServerParam.findChannelBy(channel.getId());

                    ++tryCounter;
                    // The nested call reports progress itself, and its result is passed up.
                    return load(task);
                }
                if ("s_no_session".equals(error)) {
                    SessionServerParam session = new SessionServerParam(activity, ServerSignal.OPEN_SESSION);
                    Util.log("Reopening session, because of [s_no_session]");
                    session.open(null);
                    // Trace: the first failure raises tryCounter from 0 to 1 and retries, the
                    // second raises it to 2 and retries, and the third, seeing 2 > 1, returns
                    // SHOW_ERROR_MESSAGE after three requests.
                    if (tryCounter > 1) {
                        this.task = Task.SHOW_ERROR_MESSAGE;
                        return this;
                    }
                    ++tryCounter;
                    return load(task);
                }
                return this;
            }
            JSONArray progs = object.getJSONArray("data");

            // A fresh list replaces the channel's list before parsing starts, so an exception
            // partway through leaves the channel with only the programmes read so far.
            this.channel.setEpgs(new ArrayList<>());
            List<Epg> epgs = this.channel.getEpgs();

            for (int i = 0; i < progs.length(); i++) {
                JSONObject epgObj = progs.getJSONObject(i);

                Epg epg = new Epg();
                if (epgObj.has("id")) {
                    // The id is read as an int first, then as a parsed string. A zero id is
                    // replaced by the index i, and if both reads fail the id keeps Epg's default.
                    try {
                        epg.setId(epgObj.getInt("id") != 0 ? epgObj.getInt("id") : i);
                    } catch (Exception e) {
                        try {
                            epg.setId(Integer.parseInt(epgObj.getString("id")) != 0 ? Integer.parseInt(epgObj.getString("id")) : i);
                        } catch (Exception e1) {
                            Util.log(e1.toString());
                        }
                    }
                }

                if (epgObj.has("title")) {
                    epg.setName(epgObj.getString("title"));
                }

                if (epgObj.has("start")) {
                    // The server time is shifted back by the guide offset, undoing the shift
                    // applied to the request window.
                    long stime = Priletra.stringToTime(epgObj.getString("start")) - AppConfig.getTimeShiftEPG();
                    epg.setStartTime(stime);
                    epg.setStartTimeStr(Time.getTimeHHmm(stime));
                }

                if (epgObj.has("end")) {
                    long endTime = Priletra.stringToTime(epgObj.getString("end")) - AppConfig.getTimeShiftEPG();
                    epg.setEnd(endTime);
                    epg.setEndTimeStr(Time.getTimeHHmm(endTime));
                }

                // Each previous programme's end is overwritten with this programme's start, which
                // removes gaps and overlaps between neighbours. The last programme keeps its own
                // end. Index i - 1 is right because every pass adds exactly one entry.
                if (i > 0) {
                    try {
                        epgs.get(i - 1).setEnd(epg.getStartTime());
                    } catch (Exception e) {
                        Util.log("There was some problem, while trying to fill empty time between epgs: " + e.toString());
                    }
                }
                epg.setChannel(channel);
                // A missing or empty posterUrl falls back to the generated preview URL, which can
                // itself be empty.
                if (epgObj.has("posterUrl")) {
                    epg.setLogoUrl(epgObj.getString("posterUrl"));
                    if (Util.isEmptyOrNull(epg.getLogoUrl())) {
                        String url1 = generateEPGCoverURL(epg);
                        epg.setLogoUrl(url1);
                    }
                } else {
                    epg.setLogoUrl(generateEPGCoverURL(epg));
                }

                epgs.add(epg);
            }

            if (epgs.size() > 0) {
                Util.log("cashing epg: " + (startTime / Time.second) + " , " + epgs.size());
                // When the channel's map already holds getEpgCashNumber entries or more, the entry
                // at index 0 is removed before the new day is stored.
                if (channel.getEpgMap().size() >= channel.getEpgCashNumber()) {
                    channel.getEpgMap().removeAt(0);
                    Util.log("Removed epg cache");
                }
                // The key is (startTime + time zone) in seconds, with startTime taken before the
                // shift to the EPG zone above, so it matches Channel.getEpgList's lookup in any
                // device zone. The DBM path keys the same way.
                channel.put((startTime - (AppConfig.getTimeShiftEPG() - Time.getTimeZone()) + Time.getTimeZone()) / Time.second, epgs);
            }

            tryCounter = 0;

            updateProgress(task);

        } catch (Exception e) {
            Util.log("problem while loading epg: " + e.toString());
            return this;
        }
        // Null tells the caller the load succeeded. Error replies and exceptions return this, and
        // a retry passes back the result of the nested call.
        return null;
    }

    /**
     * Fills a QChannel that carries only the channel id, through TMWorks.loadPrograms. A null
     * programs list returns at once without changing the channel's list or reporting progress.
     * Each program is converted by DBMHelper, and ends are joined to the next start as in the JSON
     * path. No cache entry is removed here before storing.
     */
    private EpgServerParam loadFromDBM(NetworkTask task) {
        try {
            Util.log("loading epg from DBM");
            QChannel channel = new QChannel();
            channel.nID = this.channel.getId();
            // The DBM path converts the window with convertOriginalToPriletra and returns this even
            // on success.
            TMWorks.loadPrograms(channel, Time.convertOriginalToPriletra(startTime), Time.convertOriginalToPriletra(endTime));
            if (channel.programs == null)
                return this;

            List<Epg> fullList = new ArrayList<Epg>();
            this.channel.setEpgs(fullList);

            for (int i = 0; i < channel.programs.size(); i++) {
                Epg epg = DBMHelper.convertQProgramToEpg(channel.programs.get(i), this.channel, activity);
                fullList.add(epg);
                if (i != 0) {
                    fullList.get(i - 1).setEnd(epg.getStartTime());
                }
            }

            if (fullList.size() > 0) {
                Util.log("cashing epg: " + startTime + " , " + fullList.size());
                this.channel.put((startTime - (AppConfig.getTimeShiftEPG() - Time.getTimeZone()) + Time.getTimeZone()) / Time.second, fullList);
            }

            updateProgress(task);

        } catch (Exception e) {
            Util.log("problem, while loading epg from dbm: " + e.toString());
        }
        return this;
    }

    /**
     * Sets the marker before notifying, so the publishEpgItem that follows finds
     * ADD_ALL_EPG_TO_UI_LIST.
     */
    private void updateProgress(NetworkTask task) {
        this.task = Task.ADD_ALL_EPG_TO_UI_LIST;
        if (task != null) {
            task.updateProgress(EpgServerParam.this);
        }
    }

    /**
     * Checks run in order: shiftOneDay first, then the error marker, then the add. A TV activity
     * gets the list with requestTime and scrollPosition. A MainActivity passes it on only when the
     * current fragment in contentFragment is a ChannelFragment. Exceptions are logged and not
     * rethrown.
     */
    public void publishEpgItem() {
        stopEpgLoader();

        if (shiftOneDay) {
            publishData();
            return;
        }
        try {
            if (task != null && task == Task.SHOW_ERROR_MESSAGE) {
                showErrorMessage();
                return;
            }

            if ((task == null || task == Task.ADD_ALL_EPG_TO_UI_LIST)
                    && activity != null && channel != null) {
                if (activity instanceof TV) {
                    ((TV) activity).getGridDataFragment().epgCardRowsFragment.addEpgs(channel, requestTime, scrollPosition);

                } else if (activity instanceof MainActivity) {
                    Fragment mainFrgm = Util.getCurrentFragment((FragmentActivity) activity, R.id.contentFragment);
                    if (mainFrgm instanceof ChannelFragment) {
                        ChannelFragment channelFragment = (ChannelFragment) mainFrgm;
                        channelFragment.setupEpgData(channel);
                    }
                }
            }
        } catch (Exception e) {
            Util.log("problem, while trying to add epg data in to playback class from epg server params' publishEpgItem method: " + e.toString());
        }
    }

    private void stopEpgLoader() {
    }

    private void showErrorMessage() {
    }

    public void animateEpgLoader() {
    }

    public void cancel() {
    }

    /**
     * task must not be null: it is dereferenced inside the try, so a null task ends up as a
     * missing logo. On cancellation epgLogo is cleared and no progress is reported. The finally
     * block closes the stream and disconnects on every path.
     */
    public EpgServerParam loadCover(NetworkTask task) {
        HttpURLConnection connection = null;
        InputStream epgInputStream = null;

        try {
            String cover = this.epg.getLogoUrl();

            // A blank URL, a single space or the text "null" means no poster. The epg's own
            // channel is preferred and this channel is the fallback. The first cover base URL is
            // joined with the generated path, and otherwise a PixPreview URL is built from the
            // epg's channel and start time.
            if (Util.isEmptyOrNull(cover) || " ".equalsIgnoreCase(cover) || "null".equalsIgnoreCase(cover)) {
                Channel ch = epg.getChannel();
                if (ch == null) {
                    ch = channel;
                }
                if (ch != null && ch.getEPGCoverBaseURLs() != null && ch.getEPGCoverBaseURLs().size() > 0) {
                    cover = ch.getEPGCoverBaseURLs().get(0) + generateEPGCoverURL(epg);
                } else {
                    try {
                        cover = PixPreview.generatePixURL(this.epg.getChannel(), this.epg.getStartTime()).toString();
                    } catch (Exception e) {
                        Util.log("problem, wile trying to load epg cover: " + e.toString());
                    }
                }
            }

            if (task.isCancelled()) {
                epgLogo = null;
                return this;
            }

            // Cancellation is checked before connecting, after opening the connection and after
            // getting the stream, so a cancelled task does no further network work.
            URL epgCoverURL = new URL(cover);
            connection = (HttpURLConnection) epgCoverURL.openConnection();
            connection.setConnectTimeout(1000);

            if (task.isCancelled()) {
                epgLogo = null;
                return this;
            }

            epgInputStream = connection.getInputStream();

            if (task.isCancelled()) {
                epgLogo = null;
                return this;
            }

            epg.setLogo(BitmapFactory.decodeStream(epgInputStream));

            task.updateProgress(EpgServerParam.this);
        } catch (Exception e) {
            // Any failure, including a malformed URL or a timeout, marks the programme as having
            // no logo, unless a bitmap was already set.
            if (epg.getLogo() == null) {
                epg.setNoLogo(true);
            }
        } finally {
            try {
                if (epgInputStream != null)
                    epgInputStream.close();
            } catch (Exception e) {
                Util.log("Problem while releasing resources in EpgServerParam => loadCover: " + e.toString());
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return this;
    }

    private void publishData() {
        Util.log("publish Epg Data: " + this.channel.getEpgs().size());
    }

    /**
     * Returns an empty string unless the programme has a positive start time and its channel has a
     * non-empty pix URL. Otherwise the path is the pix URL followed by five fields from
     * Time.getTime, taken at the start time plus the pix offset and joined with "/". Field 3 is
     * raised by one, all fields but the first are padded by format02, and the path ends in
     * "00s.jpg".
     */
    private String generateEPGCoverURL(Epg epg) {
        if (epg != null && epg.getStartTime() > 0) {
            if (epg.getChannel() != null && !Util.isEmptyOrNull(epg.getChannel().getPixUrl())) {
                int[] time = Time.getTime(epg.getStartTime() + AppConfig.getTimeShiftPIX());
                return epg.getChannel().getPixUrl() + time[2] + "/" + Util.format02(time[3] + 1) + "/" + Util.format02(time[4]) + "/" + Util.format02(time[0]) + "/" + Util.format02(time[1]) + "/00s.jpg";
            }
        }
        return "";
    }
}

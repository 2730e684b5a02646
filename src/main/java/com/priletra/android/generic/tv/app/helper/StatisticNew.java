package com.priletra.android.generic.tv.app.helper;

import com.priletra.android.generic.tv.app.home.channels.tv.TV;
import com.priletra.android.generic.tv.app.networking.http.StatisticsServerParamNew;
import com.priletra.android.tools.PlayMode;
import com.priletra.android.tools.Time;
import com.priletra.android.tools.base.Channel;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One viewing record: which channel was shown, in which play mode, from startTime to endTime.
 * Each player state change on the TV screen opens a record and closes the one before it;
 * StatisticsServerParamNew sends the queued records once a minute.
 */
public class StatisticNew {

    /**
     * Numbers the records of one TV screen visit; StatisticsServerParamNew.clear resets it.
     */
    public static int globalSequenceNumber = 0;

    /**
     * The record opened last, which stays open until the next state change.
     */
    private static StatisticNew current;

    private final int sequenceNumber;
    private final int contentId;
    private final PlayMode playMode;
    /**
     * The programme time asked for when tuning; 0 or less means live.
     */
    private final long time;
    private long startTime;
    private long endTime;
    private int flagRecent;

    private StatisticNew(Channel content, PlayMode playMode, long time) {
        this.sequenceNumber = globalSequenceNumber++;
        this.contentId = content.getId();
        this.playMode = playMode;
        this.time = time;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Queues a record for the channel in the given mode, starting now, and ends the previous
     * record at the same moment. A null channel is not recorded.
     */
    public static void collectData(TV views, Channel content, PlayMode playMode, long time) {
        if (content == null || playMode == null)
            return;

        StatisticNew statisticNew = new StatisticNew(content, playMode, time);
        synchronized (StatisticsServerParamNew.getStatistics()) {
            if (current != null && current.getEndTime() == 0)
                current.setEndTime(statisticNew.getStartTime());
            current = statisticNew;
            StatisticsServerParamNew.add(views, statisticNew);
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 1 marks the record still going on when it was sent; it is sent again, with the same
     * sequence number, in the next batch.
     */
    public void setFlagRecent(int flagRecent) {
        this.flagRecent = flagRecent;
    }

    /**
     * Times are in the server's "yyyyMMddHHmmss" form in the device time zone; the request
     * carries that zone. edt is left out while the record is open, ts when it is live.
     */
    public JSONObject getData() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("seq", sequenceNumber);
        data.put("cid", contentId);
        data.put("mode", playMode.name().toLowerCase(Locale.US));
        if (time > 0)
            data.put("ts", Time.timeToString(time));
        data.put("sdt", Time.timeToString(startTime));
        if (endTime > 0)
            data.put("edt", Time.timeToString(endTime));
        data.put("recent", flagRecent);
        return data;
    }
}

/*
 * Collects StatisticNew items for the TV screen in a static list and uploads them as a JSON array
 * every minute under the current session id. One shared instance, obtained through create, is the
 * Runnable posted on a static Handler, and add starts that timer on its first call. Each run skips
 * when disabled or when there is no session id; otherwise it sends on a one-thread executor and
 * reposts. sendStatistic drains the queue, puts the last item of the previous successful batch in
 * front, closes time spans, posts, and keeps the new last item for the next batch only when the
 * server reports no error. clear stops the timer and flushes once in the background.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.priletra.android.generic.tv.app.helper.StatisticNew;
import com.priletra.android.generic.tv.app.home.channels.tv.TV;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Time;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsServerParamNew implements Runnable {
    private static List<StatisticNew> StatisticsNew = new ArrayList<>();
    private static Handler handler;
    private static StatisticsServerParamNew statisticsServerParamNew;
    /**
     * Every setHandler call sets this true, and add resets it straight after its own call. A true
     * value makes the next run return once without reposting and resets it, so a run still pending
     * after clear ends the loop.
     */
    public static boolean disabled = false;
    private TV mainFragment;
    private Activity activity;

    /**
     * One minute, that is 60,000 ms.
     */
    private static long getInterval() {
        return TimeUnit.MINUTES.toMillis(1);
    }
    public static StatisticsServerParamNew getInstance() {
        return statisticsServerParamNew;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void setHandler(Handler handler) {
        StatisticsServerParamNew.handler = handler;
        StatisticsServerParamNew.disabled = true;
    }


    public static List<StatisticNew> getStatistics() {
        return StatisticsNew;
    }

    public static void setStatistics(List<StatisticNew> statistics) {
        StatisticsNew = statistics;
    }

    /**
     * create passes the TV itself here, so it also serves as the Activity.
     */
    public StatisticsServerParamNew(Activity activity){
        this.activity = activity;

    }

    /**
     * Builds the single instance lazily; every call replaces its fragment with the one given.
     */
    public static StatisticsServerParamNew create(TV mainFragment) {
        if (statisticsServerParamNew == null) {
            statisticsServerParamNew = new StatisticsServerParamNew(mainFragment);
        }
        statisticsServerParamNew.mainFragment = mainFragment;
        return statisticsServerParamNew;
    }

    /**
     * The first call, while no Handler exists, creates one on the caller's thread and schedules
     * the shared instance one interval later.
     */
    public static void add(TV views, StatisticNew statisticNew){
        if(getHandler() == null){
            Handler newHandler = new Handler();
            setHandler(newHandler);
            newHandler.postDelayed(create(views), getInterval());
            StatisticsServerParamNew.disabled = false;
        }
        if(getStatistics() == null){
            setStatistics(new ArrayList<StatisticNew>());
        }
        synchronized (getStatistics()) {
            getStatistics().add(statisticNew);
        }
    }

    /**
     * The last item of the previous successfully sent batch. It is put in front of the next batch
     * so its span can be closed by the following item's start time.
     */
    private static StatisticNew lastStatistic;
    public StatisticsServerParamNew sendStatistic(){
        // Without a session id nothing is drained, and queued items wait for a later run.
        if (SessionServerParam.getSessionId() == null || "".equalsIgnoreCase(SessionServerParam.getSessionId())) {
            return null;
        }
        Object[] statisticsForSending = null;
        try {
            synchronized (getStatistics()) {
                // This refers to the shared list itself, not a copy, so the clear below empties
                // the queue.
                List<StatisticNew> statisticsCopy = StatisticsNew;
                if (statisticsCopy == null) {
                    statisticsCopy = new ArrayList<>(1);
                }
                if (lastStatistic != null) {
                    statisticsCopy.add(0, lastStatistic);
                }
                statisticsForSending = statisticsCopy.toArray();

                statisticsCopy.clear();
            }

            // Trace for a batch [carried C, A, B]: B gets flagRecent 1 and an end time of now, and
            // C's end time becomes A's start time. With nothing queued and nothing carried, the
            // array is empty, the index is -1, and the exception is caught and logged.
            StatisticNew lastStatistic = (StatisticNew) statisticsForSending[statisticsForSending.length - 1];
            lastStatistic.setFlagRecent(1);
            lastStatistic.setEndTime(System.currentTimeMillis());
            if (statisticsForSending.length > 1) {
                ((StatisticNew) statisticsForSending[0]).setEndTime(((StatisticNew) statisticsForSending[1]).getStartTime());
            }

            JSONArray statistics = new JSONArray();

            for (int i = 0; i < statisticsForSending.length; i++) {
                StatisticNew statisticForSending = (StatisticNew) statisticsForSending[i];
                statistics.put(statisticForSending.getData());
            }
            // These resets run after getData was collected for the array. B then restarts at its
            // old end time with end 0 and flag 0, as the still-open span.
            lastStatistic.setStartTime(lastStatistic.getEndTime());
            lastStatistic.setEndTime(0);
            lastStatistic.setFlagRecent(0);

            String postParams = statistics.toString();

            Util.log("sending statisticNew: " + statisticsForSending.length);

            // The tz value is the GMT offset treated as hours and converted to minutes, so an
            // offset of 3 is sent as 180.
            JSONObject answer = new JSONObject(Net.getStringFromUrl(AppConfig.getStatisticsTVUrl() + "?m=add2&sid=" + SessionServerParam.getSessionId() + "&tz=" + TimeUnit.HOURS.toMinutes(Time.getTimeZoneGMT()), postParams, "POST"));
            Util.log("retrieved statisticNew json: " + answer.toString());

            // On an error answer the carried item is not replaced, but this batch's queued items
            // are already cleared.
            if (isError(answer) != null) {
                return this;
            }
            StatisticsServerParamNew.lastStatistic = (StatisticNew) statisticsForSending[statisticsForSending.length - 1];
        } catch (Exception e) {
            Util.log("There was some problem, while trying to send statisticNew: " + e.toString());
        }

        return this;
    }
    /**
     * A nonzero code returns the server message. A missing code throws JSONException, which
     * sendStatistic catches and logs.
     */
    private String isError(JSONObject json) throws JSONException, NullPointerException {

        int code = json.getInt("code");

        if(code != 0){
            return json.getString("message");
        }
        return null;
    }

    @Override
    public void run() {
        if (disabled) {
            disabled = false;
            return;
        }
        // With no session the loop keeps polling every interval instead of stopping.
        if(TextUtils.isEmpty(SessionServerParam.getSessionId())) {
            if(handler != null) handler.postDelayed(this, getInterval());
            return;
        }
        create(statisticsServerParamNew.mainFragment);
        // Sending runs off the Handler thread. Shutting the executor down after submitting lets
        // its single thread end once the send finishes.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(this::sendStatistic);
        executor.shutdown();
        if(handler != null) handler.postDelayed(this, getInterval());
    }

    /**
     * Removes the shared instance's posts and every message, then calls setHandler(null), which
     * also sets disabled. When views is given and an instance exists, it flushes the queue once on
     * a background task and resets the global sequence number to 0.
     */
    public static void clear(TV views) {
        Util.log("Clear statisticsNew: " + views);
        Handler lastInitedHandler = getHandler();
        if(lastInitedHandler != null){
            if(getInstance() != null) {
                lastInitedHandler.removeCallbacks(getInstance());
            }
            lastInitedHandler.removeMessages(0);
            lastInitedHandler.removeCallbacksAndMessages(null);
            setHandler(null);

        }

        if (views != null) {
            StatisticsServerParamNew serverParam = getInstance();
            if (serverParam != null) {
                new AsyncTask<StatisticsServerParam, Void, Void>(){
                    @Override
                    protected Void doInBackground(StatisticsServerParam... params) {
                        serverParam.sendStatistic();
                        return null;
                    }
                }.execute();
                StatisticNew.globalSequenceNumber = 0;
                Util.log("Flushing statisticsNew");
            }
        }
    }

}

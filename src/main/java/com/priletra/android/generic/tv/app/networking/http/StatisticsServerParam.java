/*
 * Queues Statistic items in a static list and, through a Handler-driven Runnable, periodically
 * hands SEND_STATISTICS params to NetworkTask. add starts the timer on first use and appends under
 * a lock on the list. sendStatistic drains the list in one locked step and builds request
 * parameters from the first drained item. On an exception, the drained items are appended back.
 * clear triggers one last send and drops the Handler, after which run stops reposting.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;
import android.os.Handler;

import com.priletra.android.generic.tv.app.helper.Statistic;
import com.priletra.android.tools.StrPair;
import com.priletra.android.tools.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatisticsServerParam extends ServerParam implements Runnable {
    public static final String statisticsUrl = "http://203.0.113.2:9090/proc/rating.php";
    /**
     * 5 seconds, that is 5,000 ms between runs.
     */
    public static final long STATISTICS_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(5);

    private static List<Statistic> Statistics = new ArrayList<>();
    private static Handler handler;

    public static Handler getHandler() {
        return handler;
    }

    public static void setHandler(Handler handler) {
        StatisticsServerParam.handler = handler;
    }

    public static List<Statistic> getStatistics() {
        return Statistics;
    }

    public static void setStatistics(List<Statistic> statistics) {
        Statistics = statistics;
    }

    public StatisticsServerParam(Activity activity, ServerSignal responseFor){
        super(activity, responseFor);
    }

    /**
     * Only the first call, while no Handler exists, creates one on the caller's thread and posts a
     * new instance after 5 seconds; later calls only append. A null list is replaced before
     * appending.
     */
    public static void add(Activity activity, Statistic statistic){
        if(getHandler() == null){
            Handler newHandler = new Handler();
            setHandler(newHandler);
            newHandler.postDelayed(new StatisticsServerParam(activity, ServerSignal.SEND_STATISTICS), STATISTICS_UPDATE_INTERVAL);
        }
        if(getStatistics() == null){
            setStatistics(new ArrayList<Statistic>());
        }
        List<Statistic> statistics = getStatistics();
        // Adding and draining both lock the list object itself, so an add cannot interleave with
        // the snapshot-and-clear in sendStatistic.
        synchronized (statistics) {
            statistics.add(statistic);
        }
    }

    public StatisticsServerParam sendStatistic(){

        Object[] statisticsForSending = null;

        try {
            synchronized (getStatistics()) {
                // An empty queue returns at once without building any request.
                if (getStatistics().size() <= 0) {
                    return this;
                }

                // Snapshot and clear happen under the same lock, so items added afterwards go into
                // the next batch.
                statisticsForSending = getStatistics().toArray();
                getStatistics().clear();
            }

            List<StrPair> httpParams = new ArrayList<>();

            Statistic firstStatistic = (Statistic) statisticsForSending[0];

            httpParams.add(new StrPair("contentID", "" + firstStatistic.getContentId()));

        } catch (Exception e) {
            Util.log("There was some problem, while trying to send statistic: " + e.toString());
            // Failed items are appended after any added since the snapshot. If the failure
            // happened before the snapshot, the array is null and the empty catch swallows the
            // resulting exception.
            putFailedStatisticsBack(statisticsForSending);
        }

        return this;
    }

    private void putFailedStatisticsBack(Object[] statistics) {
        try {
            synchronized (getStatistics()) {
                for (int i = 0; i < statistics.length; i++) {
                    Statistic statistic = (Statistic) statistics[i];
                    getStatistics().add(statistic);
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void run() {
        // Each run sends through a new param but reposts this same instance, so all later runs use
        // this instance's activity.
        NetworkTask.exec(new StatisticsServerParam(activity, ServerSignal.SEND_STATISTICS), true);
        if(handler == null){
            return;
        }
        handler.postDelayed(this, STATISTICS_UPDATE_INTERVAL);
    }

    /**
     * Sends once with a null activity, then drops the Handler. Any run that fires later still
     * sends, but then sees the null handler and does not repost.
     */
    public static void clear(){
        NetworkTask.exec(new StatisticsServerParam(null, ServerSignal.SEND_STATISTICS), true);
        Handler lastInitedHandler = getHandler();
        if(lastInitedHandler != null){
            lastInitedHandler.removeMessages(0);
            setHandler(null);
        }
    }

}

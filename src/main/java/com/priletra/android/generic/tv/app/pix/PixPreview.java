package com.priletra.android.generic.tv.app.pix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Time;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.Channel;
import com.priletra.android.tools.base.Epg;
import com.priletra.android.tools.config.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Plays a channel's pix images in an ImageView as a small moving preview. A live preview follows
 * the server's now; a programme preview replays the programme in real time from its start. Every
 * interval ms the preview checks which second it has reached and loads that second's image once.
 * An image that fails to load is skipped, and the previous one stays.
 */
public class PixPreview implements Runnable {

    /**
     * A live preview asks for the image of one second ago, which the pix server has written by
     * then.
     */
    private static final long LIVE_DELAY = Time.second;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);
    /**
     * The preview running in each view: a new preview in the same view stops the one before.
     */
    private static final Map<ImageView, PixPreview> running = new HashMap<>();

    private final Channel channel;
    private final ImageView imageView;
    private final int interval;
    private final boolean loop;
    /**
     * Both 0 for a live preview; otherwise the programme's bounds in server time.
     */
    private final long startTime, endTime;
    private long startedAt;
    private long requestedSecond = -1;
    private Future<?> loading;
    private boolean stopped;

    private PixPreview(Channel channel, long startTime, long endTime, ImageView imageView, int interval, boolean loop) {
        this.channel = channel;
        this.startTime = startTime;
        this.endTime = endTime;
        this.imageView = imageView;
        this.interval = interval;
        this.loop = loop;
    }

    /**
     * Live preview of the channel. Returns null, starting nothing, when the channel has no pix URL.
     */
    public static PixPreview start(Channel channel, ImageView imageView, int interval, boolean loop) {
        if (channel == null || imageView == null || !hasPix(channel))
            return null;
        return new PixPreview(channel, 0, 0, imageView, interval, loop).begin();
    }

    /**
     * Replays the programme from its start. When the replay reaches the programme's end (or now,
     * for a programme still on air), it starts over if loop is set, and otherwise stays on the last
     * image. Returns null when the programme has not started yet or its channel has no pix URL.
     */
    public static PixPreview start(Epg epg, ImageView imageView, int interval, boolean loop) {
        if (epg == null || imageView == null || epg.getStartTime() <= 0 || !epg.isPastNow())
            return null;
        final Channel channel = epg.getChannel();
        if (channel == null || !hasPix(channel))
            return null;
        return new PixPreview(channel, epg.getStartTime(), epg.getEndTime(), imageView, interval, loop).begin();
    }

    /**
     * Stops the preview, if any, and returns null for the caller to keep. The image last shown
     * stays in the view.
     */
    public static PixPreview stop(PixPreview pixPreview) {
        if (pixPreview != null) {
            pixPreview.stopped = true;
            if (running.get(pixPreview.imageView) == pixPreview)
                running.remove(pixPreview.imageView);
            handler.removeCallbacks(pixPreview);
            if (pixPreview.loading != null)
                pixPreview.loading.cancel(true);
        }
        return null;
    }

    /**
     * The channel's pix image for the given second of server time: the pix URL, then
     * year/month/day/hour/minute/second after the pix time shift, then the small-jpg suffix.
     */
    public static StringBuilder generatePixURL(Channel channel, long startTime) {
        final int[] t = Time.getTime(startTime + AppConfig.getTimeShiftPIX());
        return new StringBuilder()
                .append(channel.getPixUrl())
                .append(t[2])
                .append("/")
                .append(Util.format02StrBuilder(t[3] + 1))
                .append("/")
                .append(Util.format02StrBuilder(t[4]))
                .append("/")
                .append(Util.format02StrBuilder(t[0]))
                .append("/")
                .append(Util.format02StrBuilder(t[1]))
                .append("/")
                .append(Util.format02StrBuilder(t[5]))
                .append(Priletra.LOW_QUALITY_JPG);
    }

    private static boolean hasPix(Channel channel) {
        final String url = channel.getPixUrl();
        return !Util.isEmptyOrNull(url) && !" ".equals(url);
    }

    private PixPreview begin() {
        stop(running.put(imageView, this));
        startedAt = System.currentTimeMillis();
        handler.post(this);
        return this;
    }

    @Override
    public void run() {
        if (stopped)
            return;

        final long now = Priletra.getServerLive();
        long time;
        if (startTime <= 0) {
            time = now - LIVE_DELAY;
        } else {
            final long end = endTime > startTime ? Math.min(endTime, now) : now;
            time = startTime + System.currentTimeMillis() - startedAt;
            if (time >= end) {
                if (!loop)
                    return;
                startedAt = System.currentTimeMillis();
                time = startTime;
            }
        }

        final long second = time / Time.second;
        // One image per second: a new load starts only when the second has changed and the last
        // load is done.
        if (second != requestedSecond && (loading == null || loading.isDone())) {
            requestedSecond = second;
            final String url = generatePixURL(channel, second * Time.second).toString();
            // Read here on the main thread: PixFragment makes its static handlers on the thread
            // that first uses it.
            final int timeout = PixFragment.CONNECTION_TIME_OUT;
            loading = loader.submit(() -> load(url, timeout));
        }
        handler.postDelayed(this, interval);
    }

    private void load(String url, int timeout) {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            is = connection.getInputStream();
            final Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap != null)
                handler.post(() -> {
                    if (!stopped)
                        imageView.setImageBitmap(bitmap);
                });
        } catch (Exception e) {
            Util.log("pix preview could not load " + url + ": " + e.toString());
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) { e.printStackTrace(); }
            if (connection != null)
                connection.disconnect();
        }
    }
}

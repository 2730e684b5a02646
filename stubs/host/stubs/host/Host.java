// Stand-in for the host's activity manager (Robolectric is the host of this app): starts the
// launcher activity as the launcher would, lets the main looper and the app's background work run
// in real time, starts each activity that the app asks to start, finishes and resumes them, hands
// results back, hands the remote's keys to the focused window (a dialog's while one shows over the
// top activity), and reads what a screen shows (texts, PNG). As a device's system does, it lists the
// device's media decoders, gives each SurfaceView of a shown screen its surface, plays audio
// tracks at their rate, moves the focus on arrows that no view takes and does the download
// manager's downloads (Robolectric does none of these); what the app asks other apps to do (an
// installer…) it keeps, for others(). It does the host's part and no more.
package stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<Intent> requests = new ArrayList<>();
    private static final List<Intent> others = new ArrayList<>();

    private Host() {
    }

    /** Starts the activity that the manifest names MAIN / LAUNCHER, as a launcher does. */
    public static Activity launch() {
        stack.clear();
        requests.clear();
        others.clear();
        // A TV has no touch screen: its windows are never in touch mode, so focus follows the keys
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        installProviders();
        installDecoders();
        ShadowAudioTrack.removeAudioDataListener(audioOutput);
        ShadowAudioTrack.addAudioDataListener(audioOutput);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(RuntimeEnvironment.getApplication(),
                    "com.priletra.android.generic.tv.app.SplashScreen");
        }
        start(intent);
        return current();
    }

    /** Creates the content providers that the manifest declares, as Android does when the process starts. */
    private static void installProviders() {
        try {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) {
                return;
            }
            for (ProviderInfo p : info.providers) {
                Class<? extends ContentProvider> cls = Class.forName(p.name, true, Host.class.getClassLoader())
                        .asSubclass(ContentProvider.class);
                Robolectric.buildContentProvider(cls).create(p);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lists the decoders of a TV device (H.264, HEVC, MPEG-2 video; AAC, MPEG audio) as its media
     * codec service does, with the profiles they play up to level 5.1 (H.264 Baseline, Main, High;
     * HEVC Main) and buffers that hold a frame. Robolectric's MediaCodec passes each video
     * decoder's input to its output; an audio decoder gives out as much PCM (silence) as a frame
     * decodes to: 1024 samples a channel for AAC, 1152 for MPEG audio.
     */
    private static void installDecoders() {
        ShadowMediaCodecList.reset();
        ShadowMediaCodec.clearCodecs();
        for (String mime : new String[] {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC,
                MediaFormat.MIMETYPE_VIDEO_MPEG2, MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_AUDIO_MPEG}) {
            boolean video = mime.startsWith("video/");
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(video ? MediaFormat.createVideoFormat(mime, 1920, 1080) : MediaFormat.createAudioFormat(mime, 48000, 2))
                    .setProfileLevels(profileLevels(mime));
            if (video) {
                caps.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
            }
            String name = "host." + mime.replace('/', '.') + ".decoder";
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps.build()).build());
            // Robolectric's MediaCodec finds the config under what it was created by: a name or a type.
            ShadowMediaCodec.CodecConfig config = video ? new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in))
                    : new ShadowMediaCodec.CodecConfig(1 << 14, 1 << 15, new PcmDecoder(MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime) ? 1024 : 1152));
            ShadowMediaCodec.addDecoder(name, config);
            ShadowMediaCodec.addDecoder(mime, config);
        }
    }

    private static MediaCodecInfo.CodecProfileLevel[] profileLevels(String mime) {
        int[] profiles = MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)
                ? new int[] {MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline,
                        MediaCodecInfo.CodecProfileLevel.AVCProfileMain, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh}
                : MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime) ? new int[] {MediaCodecInfo.CodecProfileLevel.HEVCProfileMain} : new int[0];
        MediaCodecInfo.CodecProfileLevel[] levels = new MediaCodecInfo.CodecProfileLevel[profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            levels[i] = new MediaCodecInfo.CodecProfileLevel();
            levels[i].profile = profiles[i];
            levels[i].level = MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime) ? MediaCodecInfo.CodecProfileLevel.AVCLevel51
                    : MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51;
        }
        return levels;
    }

    /**
     * A device's audio output plays what it is given at the track's sample rate; Robolectric's
     * takes it all at once and counts it played. This holds each write back until the main looper's
     * clock is within 200 ms of the end of what the track got before (bounded by real time, so a
     * main thread that waits for the writer is not held up).
     */
    private static final class AudioOutput implements ShadowAudioTrack.OnAudioDataWrittenListener {
        private final Map<AudioTrack, Long> playedUntil = new WeakHashMap<>();

        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            int bytes;
            switch (format.getEncoding()) {
                case AudioFormat.ENCODING_PCM_8BIT: bytes = 1; break;
                case AudioFormat.ENCODING_PCM_16BIT: bytes = 2; break;
                case AudioFormat.ENCODING_PCM_24BIT_PACKED: bytes = 3; break;
                case AudioFormat.ENCODING_PCM_FLOAT: case AudioFormat.ENCODING_PCM_32BIT: bytes = 4; break;
                default: return;
            }
            long ms = data.length * 1000L / ((long) bytes * format.getChannelCount() * format.getSampleRate());
            long wait;
            synchronized (this) {
                long now = SystemClock.uptimeMillis();
                Long until = playedUntil.get(track);
                long end = Math.max(until == null ? 0 : until, now) + ms;
                playedUntil.put(track, end);
                wait = end - 200 - now;
            }
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static final AudioOutput audioOutput = new AudioOutput();

    /** An audio decoder's output: the PCM of one frame, 16 bits a sample, for the channels configured. */
    private static final class PcmDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        private final int samples;
        private int channels = 2;

        PcmDecoder(int samples) {
            this.samples = samples;
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (in.hasRemaining()) {
                out.put(new byte[samples * channels * 2]);
                in.position(in.limit());
            }
        }
    }

    /**
     * A shown SurfaceView's holder: it has the surface that the window system made for the view, a
     * buffer queue of the display's size that takes the frames (a valid surface in either graphics mode).
     */
    private static final class ShownSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final ImageReader buffers;
        private final Surface surface;
        private final SurfaceView view;

        ShownSurfaceHolder(SurfaceView view) {
            this.view = view;
            DisplayMetrics display = view.getResources().getDisplayMetrics();
            buffers = ImageReader.newInstance(display.widthPixels, display.heightPixels, PixelFormat.RGBA_8888, 2);
            surface = buffers.getSurface();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }
    }

    /** Gives each SurfaceView under v its surface, as the window system does when a screen is shown. */
    private static void showSurfaces(View v) {
        if (v instanceof SurfaceView) {
            try {
                Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
                holder.setAccessible(true);
                holder.set(Shadow.extract(v), new ShownSurfaceHolder((SurfaceView) v));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                showSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The activity on top, or null. */
    public static Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app run for ms of real time, the main looper's clock moving with it. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Moves the main looper's clock on by ms at once, as if that time had passed, and runs what came due. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        follow();
    }

    /** Runs until an activity of the class is on top; null when it does not come in time. */
    public static <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (cls.isInstance(current())) {
                return cls.cast(current());
            }
        }
        return null;
    }

    /**
     * Runs until the screen (the top activity and the dialog over it) has not changed for quietMs,
     * at most maxMs; returns the top activity.
     */
    public static Activity rest(long quietMs, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        Activity last = current();
        Dialog lastDialog = dialog();
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < quietMs) {
            step();
            if (current() != last || dialog() != lastDialog) {
                last = current();
                lastDialog = dialog();
                since = System.currentTimeMillis();
            }
        }
        return current();
    }

    /** One turn: the clock moves by the real time since the last turn and due work runs. */
    private static long lastStep;

    private static void step() {
        long now = SystemClock.uptimeMillis();
        long real = System.currentTimeMillis();
        long elapsed = lastStep == 0 ? 10 : Math.max(1, Math.min(real - lastStep, 500));
        lastStep = real;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        follow();
        download();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (SystemClock.uptimeMillis() < now) {
            throw new IllegalStateException("clock went back");
        }
    }

    /** The intents that the app sent to other apps since the launch (they are not started here). */
    public static List<Intent> others() {
        return new ArrayList<>(others);
    }

    /** Fetches each download that the app queued to its destination, and marks it done or failed. */
    private static void download() {
        ShadowDownloadManager dm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        for (long id = 0, seen = 0; seen < dm.getRequestCount(); id++) {
            DownloadManager.Request r = dm.getRequest(id);
            if (r == null) {
                continue;
            }
            seen++;
            ShadowDownloadManager.ShadowRequest q = Shadow.extract(r);
            if (q.getStatus() == DownloadManager.STATUS_SUCCESSFUL || q.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            try (InputStream in = new URL(q.getUri().toString()).openStream()) {
                Path to = Paths.get(q.getDestination().getPath());
                Files.createDirectories(to.getParent());
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                q.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException | RuntimeException e) {
                q.setStatus(DownloadManager.STATUS_FAILED);
            }
        }
    }

    /** Starts what the app asked to start; finishes what finished and resumes the one below. */
    private static void follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                others.add(next);
            } else {
                start(next);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            boolean top = i == stack.size() - 1;
            if (top) {
                c.pause();
            }
            c.stop().destroy();
            stack.remove(i);
            Intent request = requests.remove(i);
            if (top && !stack.isEmpty()) {
                Activity below = current();
                if (request != null) {
                    shadowOf(below).receiveResult(request, shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                }
                if (!below.isFinishing()) {
                    stack.get(stack.size() - 1).restart().resume().visible();
                }
            }
        }
    }

    private static void start(Intent intent) {
        // A result goes back to the caller only when it asked for one (startActivityForResult).
        Activity caller = current();
        ShadowActivity.IntentForResult r = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
        boolean forResult = r != null && r.intent.filterEquals(intent);
        if (forResult) {
            shadowOf(caller).getNextStartedActivityForResult();
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName(), true,
                    Host.class.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
        // Activity.getCurrentFocus gives the window's focused view, as on a device (Robolectric's
        // shadow answers only what a test set).
        Activity created = c.get();
        created.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                (oldFocus, newFocus) -> shadowOf(created).setCurrentFocus(newFocus));
        showSurfaces(c.get().getWindow().getDecorView());
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        if (previous != null && !previous.get().isFinishing()) {
            previous.stop();
        }
        if (clearTask) {
            for (ActivityController<? extends Activity> old : stack) {
                old.get().finish();
            }
        }
        stack.add(c);
        requests.add(forResult ? intent : null);
    }

    /**
     * Presses and releases a key in the focused window: the dialog's while one shows over the top
     * activity, else the activity's. An arrow that no view takes moves the focus to the next view
     * that way, as the window's input stage does.
     */
    public static void key(int keyCode) {
        Dialog d = dialog();
        Window.Callback target = d != null ? d : current();
        Window window = d != null ? d.getWindow() : current().getWindow();
        if (!target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            moveFocus((ViewGroup) window.getDecorView(), keyCode);
        }
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        step();
    }

    private static void moveFocus(ViewGroup root, int keyCode) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            default: return;
        }
        View focused = root.findFocus();
        if (focused == null) {
            root.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null && next != focused) {
            Rect rect = new Rect();
            focused.getFocusedRect(rect);
            root.offsetDescendantRectToMyCoords(focused, rect);
            root.offsetRectIntoDescendantCoords(next, rect);
            if (next.requestFocus(direction, rect)) {
                return;
            }
        }
        root.dispatchUnhandledMove(focused, direction);
    }

    /** The dialog on top of the top activity, or null. */
    public static Dialog dialog() {
        return dialog(current());
    }

    /** The dialog last shown of those that show over the activity, or null. */
    private static Dialog dialog(Activity a) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; a != null && i >= 0; i--) {
            Dialog d = shown.get(i);
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == a && d.isShowing() && d.getWindow() != null) {
                return d;
            }
        }
        return null;
    }

    /** The texts that the screen shows, in view order, one a line (and the dialog's, if one shows). */
    public static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        Dialog d = dialog(a);
        if (d != null) {
            sb.append("[dialog]\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                sb.append(t.toString().trim()).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the screen (and a showing dialog over it) into a PNG file. */
    public static File png(Activity a, File file) throws IOException {
        View root = a.getWindow().getDecorView();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog(a);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

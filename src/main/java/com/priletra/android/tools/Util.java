/*
 * Every log call ends in print, which writes under LOG_TAG; disableLogs silences debug and info
 * output but never errors. All preference helpers share one private SharedPreferences file, and
 * the three dialog builders start from one private create. setDensity rewrites the app's and the
 * activity's display metrics, so dpToPixel and layouts see the new density, unless
 * disableDensityOverride(true) was called first. The device and network helpers read system
 * services and return 0, "" or null when a service or value is missing, instead of throwing.
 */
package com.priletra.android.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the app: logging, preferences, resources, dialogs, views, language,
 * screen density and device facts.
 */
public class Util {
    /**
     * Every message is printed under this one tag, so filtering the log by it shows all of the
     * app's output.
     */
    public static final String LOG_TAG = "PriletraToolsLibLogTag";
    /**
     * All get, add and remove calls use this single file, so keys share one namespace. Reading a
     * key as an int when it was stored as a String throws ClassCastException from
     * SharedPreferences.
     */
    private static final String PREFS_NAME = "PriletraPrefs";
    /** Width, in dp, the layouts are drawn for: 1920 px at density 2 (xhdpi TV). */
    private static final float DESIGN_WIDTH_DP = 960f;

    /**
     * Process-wide switch set by disableLogs; it is read on each call, so it takes effect for the
     * next message.
     */
    private static boolean logsDisabled = false;
    /**
     * Checked at the start of each setDensity call; while it is true, display metrics are left as
     * the system set them.
     */
    private static boolean densityOverrideDisabled = false;
    /**
     * One shared generator for generateRandom, so repeated calls draw from the same sequence
     * instead of reseeding each time.
     */
    private static final Random random = new Random();

    public enum LogType {
        ERROR, INFO
    }

    // ---- logging ----

    public static void log(String msg) {
        if (!logsDisabled) {
            print(Log.DEBUG, msg);
        }
    }

    /** Errors are written even when logs are disabled. */
    public static void log(String msg, LogType type) {
        // A null type is not ERROR, so it falls to the else branch and is logged as INFO unless
        // logs are disabled.
        if (type == LogType.ERROR) {
            print(Log.ERROR, msg);
        } else if (!logsDisabled) {
            print(Log.INFO, msg);
        }
    }

    /** level 0 is a main step, higher levels are details. */
    public static void log(int level, String msg) {
        if (!logsDisabled) {
            // Only level 0 maps to INFO; any other level, negative ones included, maps to DEBUG.
            print(level == 0 ? Log.INFO : Log.DEBUG, msg);
        }
    }

    private static void print(int priority, String msg) {
        try {
            // String.valueOf turns a null message into the text "null". Any exception from the log
            // call is caught here, so logging never throws into the caller.
            Log.println(priority, LOG_TAG, String.valueOf(msg));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void disableLogs(boolean disable) {
        logsDisabled = disable;
    }

    // ---- preferences (one file for the whole app) ----

    private static SharedPreferences prefs(Context context) {
        // Every helper goes through this method, so the file name and the private mode are chosen
        // in one place.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, @Nullable String defValue) {
        // defValue, which may be null, comes back when the key has never been written or was
        // removed.
        return prefs(context).getString(key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void add(Context context, String key, @Nullable String value) {
        // apply writes to disk in the background but updates the in-memory map at once, so a get
        // right after sees the value. Putting a null String acts like remove.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void add(Context context, String key, int value) {
        // Same as the String version: applied asynchronously, visible to get at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    // ---- resources ----

    public static String getStrFromRes(Context context, int id) {
        return context.getString(id);
    }

    public static int getColorFromRes(Context context, int id) {
        // ContextCompat gives the same result on all API levels, where Context.getColor needs API
        // 23.
        return ContextCompat.getColor(context, id);
    }

    public static boolean getBoolFromRes(Context context, int id) {
        return context.getResources().getBoolean(id);
    }

    public static int getIntFromRes(Context context, int id) {
        return context.getResources().getInteger(id);
    }

    public static String[] getStringArrayFromRes(Context context, int id) {
        return context.getResources().getStringArray(id);
    }

    public static Bitmap getBitmapFromRes(Context context, int id) {
        // decodeResource returns null when the resource cannot be decoded as an image.
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /** The whole asset as UTF-8 text, or null when it can't be read. */
    @Nullable
    public static String loadDataFromAssets(Context context, String fileName) {
        // try-with-resources closes the asset stream on success and on failure alike.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads 8 KB chunks until read returns -1. Each chunk is copied with its real length
            // n, so a short last read adds no stale bytes from buf.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever the platform's default charset is.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a missing asset, is logged as an error and yields null, so
            // callers must check the result.
            log("Can not load " + fileName + " from assets: " + e, LogType.ERROR);
            return null;
        }
    }

    public static void setFont(Context context, TextView textView, String assetPath) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Falls back to "" when packageInfo could not be read.
        return info != null ? info.versionName : "";
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Falls back to 0 when packageInfo could not be read.
        return info != null ? info.versionCode : 0;
    }

    @Nullable
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null here lets both version getters fall back to their defaults instead of throwing.
            return null;
        }
    }

    // ---- dialogs ----

    /**
     * A dialog with the given layout, not shown yet. fullScreen stretches the window over the
     * screen, transparent drops the window background so the layout draws its own.
     */
    public static Dialog create(Context context, boolean fullScreen, boolean transparent, boolean cancelable, int layout) {
        // The base dialog is built first, so its content view exists. MATCH_PARENT on both axes
        // then makes the window fill the screen instead of wrapping its layout.
        Dialog dialog = create(context, transparent, cancelable, layout);
        if (fullScreen) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    /** As above, with the screen behind dimmed by dimAmount (0 to 1). */
    public static Dialog create(Context context, float dimAmount, boolean transparent, boolean cancelable, int layout) {
        Dialog dialog = create(context, transparent, cancelable, layout);
        Window window = dialog.getWindow();
        // setDimAmount only darkens the screen while FLAG_DIM_BEHIND is set; 0 leaves it clear, 1
        // makes it black.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(dimAmount);
        return dialog;
    }

    private static Dialog create(Context context, boolean transparent, boolean cancelable, int layout) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must run before setContentView, or Android throws because content
        // was already added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        if (transparent) {
            // A transparent drawable replaces the theme's dialog frame, so only the layout's own
            // background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /** Dismisses the dialog and returns null, for callers to assign. */
    @Nullable
    public static Dialog clearDialog(@Nullable Dialog dialog) {
        if (dialog != null) {
            try {
                // dismiss can throw, for example when the dialog's window is no longer attached.
                // The error is only logged, so callers can always clear their reference.
                dialog.dismiss();
            } catch (Exception e) {
                log("Can not dismiss dialog: " + e);
            }
        }
        // Always null, so callers write dialog = clearDialog(dialog) and drop the reference in one
        // step.
        return null;
    }

    public static void setGravity(Dialog dialog, int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

    /** Moves the dialog window by location[0], location[1] px from its gravity position. */
    public static void setLocation(@Nullable Dialog dialog, int[] location) {
        if (dialog == null) return;
        // The window only picks up changed params when they are set back with setAttributes.
        // location needs at least two entries.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = location[0];
        params.y = location[1];
        dialog.getWindow().setAttributes(params);
    }

    // ---- views ----

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void show(View view, boolean show) {
        // false gives GONE rather than INVISIBLE, so the hidden view takes no space in its layout.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static boolean isVisible(View view) {
        // INVISIBLE and GONE both give false. Only this view's own flag is read, not its parents'.
        return view.getVisibility() == View.VISIBLE;
    }

    public static float dpToPixel(Context context, float dp) {
        // dp times the current density: 10 dp at density 2 gives 20 px. After setDensity this
        // reads the overridden metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void toast(Context context, String text) {
        toast(context, text, false);
    }

    public static void toast(Context context, String text, boolean longDuration) {
        // Toasts are shown from the calling thread, which needs a Looper, normally the main
        // thread.
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // windowToken must belong to a window that currently holds the input focus, or nothing
            // is hidden.
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void showPassword(EditText editText) {
        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    public static void hidePassword(EditText editText) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public static boolean isPasswordVisible(EditText editText) {
        // Any transformation other than PasswordTransformationMethod counts as visible, including
        // none at all.
        return !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** Removes the selection divider lines of every NumberPicker inside a Date or TimePicker. */
    public static void hideDelimiter(Context context, View picker) {
        // NumberPickers are handled directly, and any other ViewGroup is searched recursively.
        // Views of other kinds are ignored.
        if (picker instanceof NumberPicker) {
            NumberPicker numberPicker = (NumberPicker) picker;
            // API 29 added setSelectionDividerHeight. Older versions get the private divider
            // drawable set to null through reflection; if that field is absent, the failure is
            // logged and the picker keeps its divider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                numberPicker.setSelectionDividerHeight(0);
            } else {
                try {
                    Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                    field.setAccessible(true);
                    field.set(numberPicker, null);
                } catch (Exception e) {
                    log("Can not hide NumberPicker divider: " + e);
                }
            }
        } else if (picker instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) picker;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideDelimiter(context, group.getChildAt(i));
            }
        }
    }

    public static void removeYearField(Context context, DatePicker datePicker) {
        hideField(context, datePicker, "year");
    }

    public static void removeMonthField(Context context, DatePicker datePicker) {
        hideField(context, datePicker, "month");
    }

    /** Hides one of the platform's spinners, found by its "android" id name. */
    private static void hideField(Context context, DatePicker datePicker, String idName) {
        // getIdentifier returns 0 when the platform has no such id. Then, or when the picker has
        // no such child, nothing is hidden.
        int id = context.getResources().getIdentifier(idName, "id", "android");
        View field = id != 0 ? datePicker.findViewById(id) : null;
        if (field != null) {
            // hide uses GONE, so the remaining spinners close up the gap.
            hide(field);
        }
    }

    public static Fragment getCurrentFragment(FragmentActivity activity, int containerId) {
        // Returns null when the container holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Paints the surface black, so the last picture is not left on it. */
    public static void clearImage(@Nullable SurfaceHolder holder) {
        if (holder == null) return;
        try {
            // lockCanvas returns null while the surface is not ready, and then nothing is drawn.
            // unlockCanvasAndPost puts the black frame on screen.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                holder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            log("Can not clear surface: " + e);
        }
    }

    // ---- activity and screen ----

    public static void keepScreenOn(Activity activity, boolean on) {
        if (on) {
            // The flag keeps the display awake only while this window is visible.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void hideStatusBar(Activity activity) {
        // Using FLAG_FULLSCREEN as both value and mask changes only that bit and leaves the
        // window's other flags alone.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Resumed, for activities with a lifecycle; otherwise not finishing. */
    public static boolean isForeground(Activity activity) {
        return isAtLeast(activity, Lifecycle.State.RESUMED);
    }

    public static boolean isAtLeastStarted(Activity activity) {
        return isAtLeast(activity, Lifecycle.State.STARTED);
    }

    private static boolean isAtLeast(Activity activity, Lifecycle.State state) {
        // FragmentActivity and other LifecycleOwners are judged by their lifecycle state.
        if (activity instanceof LifecycleOwner) {
            return ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(state);
        }
        // A plain Activity is only checked for finishing, so a paused one still counts as
        // foreground and as started.
        return !activity.isFinishing();
    }

    public static Point getDisplayPoint(Activity activity) {
        Point point = new Point();
        // getSize may leave out system decorations such as a navigation bar, unlike getRealMetrics
        // in getResolution.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    /** Restarts the app from the given activity in a new task and ends this process. */
    public static void rebootApp(Context context, Class<?> launcher) {
        Intent intent = new Intent(context.getApplicationContext(), launcher);
        // NEW_TASK is needed when context is not an activity. CLEAR_TASK removes the old
        // activities, so the launcher is the only one in the new process.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The process is killed right after startActivity hands the intent to the system, so the
        // launcher starts in a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void disableDensityOverride(boolean disable) {
        densityOverrideDisabled = disable;
    }

    /**
     * Scales the density so the screen is DESIGN_WIDTH_DP wide, letting layouts drawn for a TV
     * fit other screens. Does nothing once disableDensityOverride(true) was called (TV devices).
     */
    public static void setDensity(Activity activity) {
        if (densityOverrideDisabled) return;
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        // The longer side decides, in either orientation: 1920x1080 gives 1920 / 960 = 2.0, and
        // 1280x720 gives about 1.33.
        float density = Math.max(appMetrics.widthPixels, appMetrics.heightPixels) / DESIGN_WIDTH_DP;
        // Keeps the user's font scale: density 2.0 with font scale 1.15 gives a scaledDensity of
        // 2.3.
        float scaledDensity = density * activity.getResources().getConfiguration().fontScale;
        // The application and the activity each hold their own metrics. Both are set, so dp
        // conversions through either context agree.
        for (DisplayMetrics metrics : new DisplayMetrics[]{appMetrics, activity.getResources().getDisplayMetrics()}) {
            metrics.density = density;
            metrics.scaledDensity = scaledDensity;
            // densityDpi follows density at 160 dpi per 1.0: density 2.0 gives 320.
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
    }

    // ---- language ----

    /** Sets the locale of the app's resources and the default locale, e.g. "ge" or "en". */
    public static void initLang(Context context, String lang) {
        Locale locale = new Locale(lang);
        // The default locale also affects formatting that uses no explicit locale, such as
        // String.format.
        Locale.setDefault(locale);
        // Both the given context's and the application's resources are updated, so strings loaded
        // through either come in the new language.
        setLocale(context.getResources(), locale);
        setLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void setLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isLanguage(Context context, Language language) {
        // Exact, case-sensitive match between the enum's text and the current locale's language
        // code.
        return language.toString().equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    // ---- strings and numbers ----

    public static boolean isEmptyOrNull(@Nullable String str) {
        return str == null || str.isEmpty();
    }

    /** Also true for the text "null", which servers and String.valueOf(null) produce. */
    public static boolean isEmptyOrNullOrNullStr(@Nullable String str) {
        return isEmptyOrNull(str) || "null".equals(str);
    }

    /** Pads to two digits: 7 gives "07", 12 stays "12". */
    public static String format02(int number) {
        return format02StrBuilder(number).toString();
    }

    public static StringBuilder format02StrBuilder(int number) {
        StringBuilder sb = new StringBuilder();
        if (number < 10) sb.append('0');
        return sb.append(number);
    }

    public static String convertToStr(int number) {
        return String.valueOf(number);
    }

    public static int generateRandom(int bound) {
        // The result is in 0 to bound - 1. nextInt throws IllegalArgumentException when bound is 0
        // or negative.
        return random.nextInt(bound);
    }

    public static void suspendThread(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so callers can still see it; the sleep simply ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    public static String getMD5Encode(String text) {
        try {
            // MD5 gives 16 bytes, so the result is always 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF makes a negative byte such as -1 print as "ff" instead of
                // being sign-extended.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so the checked exception is only rethrown as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    // ---- device ----

    /** Manufacturer and model, e.g. "Amazon AFTT". */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        // The ANDROID_ID value from the secure settings, returned as stored.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isTV(Context context) {
        UiModeManager uiMode = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Either the leanback feature or the television UI mode is enough to count as a TV.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                || (uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // getRealMetrics gives the full physical size, system bars included, such as "1920x1080".
        // It is not affected by setDensity, because the metrics object is new.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 0 no connection, 1 Ethernet, 2 mobile, 3 other, 5 Wi-Fi. */
    public static int getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network, or one that is not connected, gives 0 before the type is read.
        if (info == null || !info.isConnected()) return 0;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET: return 1;
            case ConnectivityManager.TYPE_MOBILE: return 2;
            case ConnectivityManager.TYPE_WIFI: return 5;
            // Every other type, for example Bluetooth or VPN, gives 3; 4 is never returned.
            default: return 3;
        }
    }

    @Nullable
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** The SSID without its quotes, or "" when unknown. */
    public static String getWifiName(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info != null ? info.getSSID() : null;
        // Android reports a UTF-8 SSID inside double quotes; all quotes are removed, so
        // "\"HomeNet\"" becomes HomeNet.
        return ssid != null ? ssid.replace("\"", "") : "";
    }

    @Nullable
    private static WifiInfo wifiInfo(Context context) {
        // The Wi-Fi manager is taken from the application context, because it holds on to the
        // context it was created from.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null ? wm.getConnectionInfo() : null;
    }

    /**
     * MAC of the named interface as "00:1A:2B:3C:4D:5E"; with a null name, of the first interface
     * that has one. Null when there is none.
     */
    @Nullable
    public static String getMacAddress(@Nullable String interfaceName) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Names are compared ignoring case, for example "wlan0" or "eth0"; other
                // interfaces are skipped.
                if (interfaceName != null && !interfaceName.equalsIgnoreCase(ni.getName())) continue;
                byte[] mac = ni.getHardwareAddress();
                // Interfaces with no hardware address, such as loopback, are skipped.
                if (mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte becomes two uppercase hex digits, separated by colons.
                    sb.append(String.format("%02X", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            log("Can not read mac address: " + e);
        }
        // Null when no interface matched, or when listing the interfaces failed.
        return null;
    }

    /** MAC that the Wi-Fi service reports, or null. */
    @Nullable
    public static String getMacAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        return info != null ? info.getMacAddress() : null;
    }

    /** First IPv4 address that is not loopback, or "" when there is none. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4, so 16-byte IPv6 addresses are skipped. The first
                    // match in the interfaces' order is returned.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            log("Can not read local ip address: " + e);
        }
        return "";
    }

    public static void logDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Goes through log(String), so nothing is written while logs are disabled.
        log("Device: " + getDeviceName() + ", Android " + getOSVersion() + " (API " + Build.VERSION.SDK_INT + ")");
        log("Screen: " + metrics.widthPixels + "x" + metrics.heightPixels + ", density " + metrics.density);
        log("Network connected: " + isNetworkConnected(context) + ", connection type " + getConnectionType(context));
    }
}

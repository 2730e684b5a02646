/*
 * Checks a server for a newer app build, downloads it as an APK and starts the package installer.
 * check() gets the download URL from getApkUrl, which sends the device MAC address and app version
 * name to the configured update URL and hands the JSON reply to parsData and parsForceUpdate. It
 * then downloads the file to the public Downloads folder as update.apk, waits for the download to
 * end and, on success, calls openAppUpdateActivity. The static flags are shared: parsForceUpdate
 * writes forceUpdate, openAppUpdateActivity reads it to set checked, and callers read both through
 * the getters.
 */
package com.priletra.android.tools;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.priletra.android.tools.config.AppConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RUM {

    /**
     * Set to true after a non-forced install is launched and to false after a forced one;
     * setChecked can also change it.
     */
    private static boolean checked = false;
    /**
     * Only refreshed when a reply has update true, so otherwise it keeps the value from an earlier
     * check.
     */
    private static boolean forceUpdate = false;

    public static boolean isForceUpdate(){
        return forceUpdate;
    }

    public static boolean isChecked(){
        return checked;
    }
    public static void setChecked(boolean checked){
        RUM.checked = checked;
    }


    /**
     * Returns true only when the download succeeded and the installer was started. It returns
     * false for a null activity, no configured update URL, an empty or single-space URL, a failed
     * download, or any exception, which is caught and logged.
     */
    public static boolean check(Activity activity){

        if (activity == null) return false;

        if (AppConfig.getAppUpdateUrl() == null) return false;

        try {

            String url = getApkUrl(activity);

            // getApkUrl returns null on any error or when no update is offered, and a lone space
            // is also treated as no URL.
            if (!Util.isEmptyOrNull(url) && ! " ".equalsIgnoreCase(url)) {

                DownloadManager downloadmanager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

                // Creates the Downloads folder first, so the request has a place to write.
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

// Delete file if existing
                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/update.apk");
                // Removes an update.apk left by an earlier run, so the file the installer opens
                // later is this download.
                f.getAbsoluteFile().delete();

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

// Save file in external downloads space
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.apk");

                // The returned id is what the status query below filters on.
                long refid = downloadmanager.enqueue(request);

                // Poll until the download has either succeeded or failed
                int status = DownloadManager.STATUS_PENDING;
                // Blocks the calling thread until the download ends; pending, running and paused
                // states all keep it looping.
                while (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    Cursor c = downloadmanager.query(new DownloadManager.Query().setFilterById(refid));
                    if (c == null)
                        continue;

                    try {
                        // The filter by id gives at most one row, so only the first row is read.
                        c.moveToFirst();
                        status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    } finally {
                        c.close();
                    }
                }



                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    openAppUpdateActivity(activity);
                    return true;
                } else {
                    Util.log("Error downloading software update");
                }

            }

        } catch (Exception e) {
            Util.log("There was some problem, while trying to auto update app: " + e.toString());
        }
        return false;
    }

    /**
     * Tries the eth0 MAC address first, then the one found through the activity, and sends an
     * empty value if both are null. For example, with no MAC and version name 1.2 the query string
     * is ?macaddress=&ver=1.2. Returns null if the request or JSON parsing fails or the reply
     * reports an error.
     */
    private static String getApkUrl(Activity activity){

        String mac = Util.getMacAddress("eth0");
        if (mac == null) mac = Util.getMacAddress(activity);
        if (mac == null) mac = "";

        String params = "?macaddress=" + mac + "&ver=" + Util.getAppVersionName(activity);

        String url = AppConfig.getAppUpdateUrl() + params;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(Net.getStringFromUrl(url, null));
        } catch (Exception e){
            Util.log("There was some problem, while trying to get AppUpdateUrl: " + e.toString());
            return null;
        }

        Util.log("App update request answer: " + jsonObject.toString());
        try {
            // A non-null result is the error text from the reply, and no URL is used in that case.
            String error = Priletra.isError(jsonObject);
            if (error != null){
                Util.log("App update retrieved data contains error info: " + error);
                return null;
            }
        }catch(Exception e){
            Util.log("There is some problem with app update json, can not read error info: " + e.toString());
            return null;
        }

        return parsData(jsonObject);
    }

    /**
     * Returns data.apkurl only when data.update is true. For example, {"data":{"update":false}}
     * gives null, and so does a reply with no data or no update field. If update cannot be read as
     * a boolean, its string form is tried.
     */
    private static String parsData(JSONObject jsonObject){
        String url = null;
        boolean update = false;
        try {
            if (jsonObject.has("data")) {

                JSONObject data = jsonObject.getJSONObject("data");

                if (data.has("update")) {

                    try {
                        update = data.getBoolean("update");
                    } catch (Exception e) {
                        Util.log("There was some problem, while trying to retrieve boolean update value from json: " + e.toString());
                        Util.log("Trying to retrieve string update value...");

                        try {
                            // Boolean.parseBoolean gives true only for "true" in any letter case;
                            // every other string gives false.
                            update = Boolean.parseBoolean(data.getString("update"));
                        } catch (Exception ex) {
                            Util.log("There was some problem, while trying to retrieve string update value from json: " + ex.toString());
                            Util.log("Skipping app update operation");
                            return null;
                        }
                    }

                    if (update) {

                        // Runs before apkurl is read, so the force flag is set even when apkurl is
                        // missing and null is returned.
                        parsForceUpdate(data);

                        try {
                            url = data.getString("apkurl");
                        } catch (Exception e) {
                            Util.log("There was some problem, while trying to parse apkurl from json: " + e.toString());
                            Util.log("Skipping app update operation");
                            return null;
                        }

                    }
                } else {
                    Util.log("There is no update field in app update json, by default update is false, so skipping update functionality");
                }
            } else {
                Util.log("There is no data json object in app update json, so skipping update functionality");
            }

        } catch (JSONException e) {
            Util.log("There was some problem, while trying to retrieve app update info from json: " + e.toString());
            return  null;
        }
        return url;

    }

    /**
     * A missing force field sets forceUpdate to false. If the field is present but can be read
     * neither as a boolean nor as a string, forceUpdate keeps its earlier value.
     */
    private static void parsForceUpdate(JSONObject data){
        if (data == null ) return;
        if (data.has("force")){
            try {
                forceUpdate = data.getBoolean("force");
            } catch (Exception e) {
                Util.log("There was some problem, while trying to retrieve boolean force update value from json: " + e.toString());
                Util.log("Trying to retrieve string force update value...");
                try {
                    forceUpdate = Boolean.parseBoolean(data.getString("force"));
                } catch (Exception ex) {
                    Util.log("There was some problem, while trying to retrieve string force update value from json: " + ex.toString());
                    Util.log("so bu default force update is disabled!");
                }
            }
        }else{
            forceUpdate = false;
            Util.log("app update json does not contains force field, so by default force is false!");
        }
    }

    /**
     * Opens Downloads/update.apk with ACTION_INSTALL_PACKAGE in a new task. When forceUpdate is
     * set, checked is cleared so the next check runs again, and finishAffinity closes this
     * activity and the ones below it with the same affinity in its task. Otherwise checked is set
     * to true.
     */
    public static void openAppUpdateActivity(Activity activity){
        if (activity == null) return;
        String paths = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String path = paths + "update.apk";

        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE,
                Uri.parse("file://" + path));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        if (forceUpdate){
            checked = false;
            activity.finishAffinity();
        }else {
            checked = true;
        }

    }

}

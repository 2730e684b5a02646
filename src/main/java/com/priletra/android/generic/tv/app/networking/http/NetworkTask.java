/*
 * Runs the app's server requests off the UI thread as AsyncTasks, each built around one
 * ServerParam whose ServerSignal picks the work. exec decides whether a task may start, and
 * doInBackground dispatches on the signal to routines that call load, open, set or login methods
 * on typed ServerParam subclasses. onProgressUpdate then delivers intermediate params to the UI,
 * and onPostExecute routes the final param to its completion callback. A static map from signal to
 * task, shared by every instance, blocks duplicate starts, backs cancel and isInProgress, and
 * loses its entry when a task finishes or is cancelled. Several routines chain the same steps:
 * open session, set language, log in the saved user, then load categories, channels, favourites
 * and VOD data.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.priletra.android.generic.tv.app.App;
import com.priletra.android.generic.tv.app.R;
import com.priletra.android.generic.tv.app.helper.Account;
import com.priletra.android.generic.tv.app.networking.kotlin.DataLoader;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.Category;
import com.priletra.android.tools.base.Channel;
import com.priletra.android.tools.base.Epg;
import com.priletra.android.tools.config.UIStructure;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Params, progress values and the result are all ServerParam. The argument passed to execute is
 * not read, because the dispatch works from the field set by the constructor.
 */
public class NetworkTask extends AsyncTask<ServerParam, ServerParam, ServerParam> {
    /**
     * The request this task serves. onPreExecute, doInBackground, cancelTask and the null-result
     * path of onPostExecute all read it, and it is not reassigned after construction.
     */
    private ServerParam serverParam;

    /**
     * Holds at most one task per signal. A put replaces whatever task was stored, so it records
     * the most recently started task, not every running one. Both exec methods write it, while
     * onPostExecute, cancelTask, cancel and cancelEpgTask read or remove entries.
     */
    private static Map<ServerSignal, NetworkTask> OnGoingTasks = new HashMap<>();

    public NetworkTask(ServerParam serverParam) {
        this.serverParam = serverParam;
    }

    /**
     * Read by exec to learn which channel a running LOAD_EPG task is loading.
     */
    public ServerParam getServerParam() {
        return serverParam;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before doInBackground and only starts loading indicators; a null
        // param or signal leaves the UI untouched.
        if (serverParam == null)
            return;
        final ServerSignal serverSignal = serverParam.getServerSignal();
        if (serverSignal == null)
            return;

        // A failed cast or UI call here is caught and ignored, so the background work still runs
        // even when no loader was shown.
        try {
            switch (serverSignal) {
                case LOAD_EPG:
                    EpgServerParam epgServerParam = (EpgServerParam) serverParam;
                    final Activity activity = epgServerParam.getActivity();
                    if (activity != null && App.isChannelsLayoutList(activity)) { //in this case, no need to show any loaders, just execute thread without any UI changes

                    } else {
                        ((EpgServerParam) serverParam).animateEpgLoader();
                    }
                    break;
                case LOAD_VOD_CONTENT:
                case LOAD_VOD_CHILDREN:
                    // The AmediatekaServerParam check comes first, and any other param under these
                    // two signals is cast to VodServerParam. cancelTask calls loading(false) on
                    // the same types to undo this.
                    if (serverParam instanceof AmediatekaServerParam) {
                        ((AmediatekaServerParam) serverParam).loading(true);
                    } else {
                        ((VodServerParam) serverParam).loading(true);
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Public entry that runs the dispatch on the calling thread instead of through execute, so
     * onPreExecute and onPostExecute are not run by this call. A cancelled task returns its param
     * unchanged. Passing null varargs works because the dispatch never reads them.
     */
    public ServerParam doInBackground() {
        if (isCancelled()) {
            return serverParam;
        }
        return doInBackground((ServerParam) null);
    }

    @Override
    protected ServerParam doInBackground(ServerParam... serverParams) {
        // The dispatch reads the field, not serverParams. Switching on a null signal throws
        // NullPointerException.
        ServerSignal serverSignal = serverParam.getServerSignal();

        // The value returned here becomes onPostExecute's input. Some cases return this task's
        // param and others return whatever their routine returns. The config and saved-credential
        // session cases break out to return null, which makes onPostExecute only clear the map
        // entry.
        switch (serverSignal) {
            case LOAD_CHANNEL_LOGO:
                loadChannelLogoInBackground(serverParam);
                return serverParam;
            case LOAD_CHANNEL_LOGO_FOR_INFO:
                loadChanLogoForInfoInbackground(serverParam);
                return serverParam;

            // loadCfgInBackground stops after the saved-user login. The WithSavedCredentials
            // variant below goes on to load channels, favourites and categories.
            case LOAD_CONFIG:
                loadCfgInBackground(serverParam);
                break;
            case LOAD_CONFIG_WITH_SAVED_CREDENTIALS:
                loadCfgInBackgroundWithSavedCredentials(serverParam);
                break;

            case OPEN_SESSION_WITH_SAVED_CREDENTIALS:
                openSessionInBackgroundWithSavedCredentials(serverParam);
                break;
            case OPEN_SESSION:
                return openSessionInBackground(serverParam);
            case UPDATE_SESSION:
                return updateSessionInBackground(serverParam);

            case LOGIN_USER:
                return loginUserInBackground(serverParam);
            case LOGIN_USER_RELOAD_DATA:
                return loginUserReloadDataInBackground(serverParam);
            case LOGOUT_USER:
                return logOutUserInBackground(serverParam);
            case LOGOUT_USER_WITHOUT_DATA_RELOAD:
                return logOutUserWithoutDataReloadInBackground(serverParam);
            case LOGIN_SAVED_USER:
                return logInSaveUserIfExistsInBackground();

            case SET_LANGUAGE:
                return setLanguageInBackground(serverParam);
            case SET_LANGUAGE_RELOAD_CHANNELS:
                return setLanguageInbackgroundReloadChannels(serverParam);

            case LOAD_EPG:
                loadEpgInBackground(serverParam);
                return serverParam;
            case LOAD_EPG_LOGO:
                loadEpgLogoInBackground(serverParam);
                return serverParam;
            case LOAD_EPG_LOGO_AND_CHAN_LOGO:
                loadEpgLogoAndChanLogoInBackground(serverParam);
                return serverParam;

            case SEARCH:
                searchInBackground(serverParam);
                return serverParam;

            case SEND_STATISTICS:
                return sendStatisticsInBackground(serverParam);

            case LOAD_CHANNELS:
                return loadChannelsInBackground(serverParam);
            case UPDATE_FAVORITE_CHANNELS:
                return updateFavChansInBackGround(serverParam);

            case LOAD_USER_STATUS:
                return loadUserStatusForCheckInBackGround(serverParam);
            case LOAD_USER_MESSAGE:
                return loadUserMessageInBackGround(serverParam);

            case LOAD_VOD:
                return loadVodCategoriesInBackground(serverParam);
            case LOAD_VOD_COVER:
                return loadVodCoverInBackground(serverParam);
            case LOAD_VOD_CHILDREN:
                // Cancellation is checked before the VOD children and expand loads start, so a
                // task already cancelled does nothing and returns its param.
                if (isCancelled()) return serverParam;
                return loadVodChildrenInBackground(serverParam);
            case LOAD_VOD_CONTENT:
                return reloadVodContentInBackGround(serverParam);
            case EXPAND_VOD_INFO:
                if (isCancelled()) return serverParam;
                return expandVodiInfoInBackground(serverParam);

            case RELOAD_DATA:
                return reloadDataInBackGround(serverParam);
        }
        // Signals without a case here, such as LOAD_CATEGORIES or LOAD_FAVORITE_CHANNELS, do no
        // work and return null.
        return null;
    }

    /**
     * A non-null result from logInSavedUserIfItExist is returned as is, and nothing else loads. On
     * null, categories, channels and both VOD kinds load in that order and the original param is
     * returned. onPostExecute handles that param under LOGIN_SAVED_USER by showing an error,
     * reporting incorrect credentials or calling loggedIn.
     */
    private ServerParam logInSaveUserIfExistsInBackground() {
        final UserServerParam params = (UserServerParam) serverParam;
        final UserServerParam userServerParam = params.logInSavedUserIfItExist(this);
        if (userServerParam != null) {
            return userServerParam;
        }

        final CategoriesServerParam categoriesServerParam = new CategoriesServerParam(serverParam.getActivity(), ServerSignal.LOAD_CATEGORIES);
        categoriesServerParam.load(this);
        final ChannelsServerParam channelsServerParam = new ChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_CHANNELS);
        channelsServerParam.load(this);
        final AmediatekaServerParam amediatekaServerParam = new AmediatekaServerParam(serverParam.getActivity(), ServerSignal.LOAD_VOD);
        amediatekaServerParam.load(this);
        final VodServerParam vodServerParam = new VodServerParam(serverParam.getActivity(), ServerSignal.LOAD_VOD);
        vodServerParam.load(this);
        return params;
    }

    /**
     * The subtype decides which loadVodContent runs, each given its own current VOD category. A
     * param of neither type loads nothing and is still returned, and postLoadVodContent then finds
     * no matching branch for it either.
     */
    private ServerParam reloadVodContentInBackGround(ServerParam serverParam) {
        if (serverParam instanceof AmediatekaServerParam) {
            final AmediatekaServerParam amediatekaServerParam = (AmediatekaServerParam) serverParam;
            amediatekaServerParam.loadVodContent(
                    this,
                    amediatekaServerParam.getVodCategory()
            );
        } else if (serverParam instanceof VodServerParam) {
            final VodServerParam vodServerParam = (VodServerParam) serverParam;
            vodServerParam.loadVodContent(
                    this,
                    vodServerParam.getVodCategory()
            );
        }
        return serverParam;
    }

    /**
     * Casts the RELOAD_DATA param itself to ChannelsServerParam and reloads channels, then
     * favourites, then categories. Returning that channels param lets postReloadData publish it
     * through publishChannelItem.
     */
    private ServerParam reloadDataInBackGround(ServerParam serverParam) {
        final ChannelsServerParam channelsServerParam = (ChannelsServerParam) serverParam;
        channelsServerParam.load(this);

        final FavChannelsServerParam favChannelsServerParam = new FavChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_FAVORITE_CHANNELS);
        favChannelsServerParam.load(this);

        final CategoriesServerParam categoriesServerParam = new CategoriesServerParam(serverParam.getActivity(), ServerSignal.LOAD_CATEGORIES);
        categoriesServerParam.load(this);

        return channelsServerParam;
    }

    /**
     * Whatever expandVodFromDBM returns goes to postExpandVodiInfo, which casts it to
     * VodServerParam. A null return makes onPostExecute skip the callback.
     */
    private ServerParam expandVodiInfoInBackground(ServerParam serverParam) {
        final VodServerParam vodServerParam = (VodServerParam) serverParam;
        return vodServerParam.expandVodFromDBM(this);
    }

    /**
     * The returned param reaches onPostExecute, but LOAD_VOD_COVER has no case there. The cover is
     * shown when a LOAD_VOD_COVER param arrives as progress and postLoadVodCover calls
     * publishCover.
     */
    private ServerParam loadVodCoverInBackground(ServerParam serverParam) {
        final VodServerParam vodServerParam = (VodServerParam) serverParam;
        return vodServerParam.loadCover(this);
    }

    /**
     * Repeats the dispatch's cancellation check after the subtype is chosen. The loadChild result
     * goes to postLoadVod, which picks publishData by its runtime type.
     */
    private ServerParam loadVodChildrenInBackground(ServerParam serverParam) {
        if (serverParam instanceof AmediatekaServerParam) {
            final AmediatekaServerParam amediatekaServerParam = (AmediatekaServerParam) serverParam;
            if (isCancelled()) return serverParam;
            return amediatekaServerParam.loadChild(this);
        } else {
            final VodServerParam vodServerParam = (VodServerParam) serverParam;
            if (isCancelled()) return serverParam;
            return vodServerParam.loadChild(this);
        }
    }

    /**
     * Loads VOD categories for the subtype. postLoadVod publishes the result under LOAD_VOD.
     */
    private ServerParam loadVodCategoriesInBackground(ServerParam serverParam) {
        if (serverParam instanceof AmediatekaServerParam) {
            final AmediatekaServerParam amediatekaServerParam = (AmediatekaServerParam) serverParam;
            return amediatekaServerParam.load(this);
        } else {
            final VodServerParam vodServerParam = (VodServerParam) serverParam;
            return vodServerParam.load(this);
        }
    }

    /**
     * Runs the same logout as LOGOUT_USER. Both return null, so onPostExecute only drops the map
     * entry and no logout callback runs from here.
     */
    private ServerParam logOutUserWithoutDataReloadInBackground(ServerParam serverParam) {
        final UserServerParam userServerParam = (UserServerParam) serverParam;
        userServerParam.logOut(this);
        return null;
    }

    /**
     * The original param, not the login result, is returned when the login result asks for an
     * error message or reports incorrect credentials, so the extra reload below is skipped.
     * onPostExecute reads task and error from whichever param comes back. Any exception, including
     * a cast failure, is logged and also yields the original param.
     */
    private ServerParam loginUserReloadDataInBackground(ServerParam serverParam) {
        try {
            //loginUserInBackground() will login user and reload data
            final UserServerParam userServerParam = (UserServerParam) loginUserInBackground(serverParam);
            final UserServerParam.Task task = userServerParam.getTask();
            if (task != null && task == UserServerParam.Task.SHOW_ERROR_MESSAGE)
                return serverParam;

            final UserServerParam.Error error = userServerParam.getError();
            if (error != null && error == UserServerParam.Error.INCORRECT_CREDENTIALS) return serverParam;

            // When login returned null, loginUserInBackground has already loaded categories and
            // channels. On that path they are requested again here, along with favourites.
            final ChannelsServerParam channelsServerParam = new ChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_CHANNELS);
            channelsServerParam.load(this);

            final FavChannelsServerParam favChannelsServerParam = new FavChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_FAVORITE_CHANNELS);
            favChannelsServerParam.load(this);

            final CategoriesServerParam categoriesServerParam = new CategoriesServerParam(serverParam.getActivity(), ServerSignal.LOAD_CATEGORIES);
            categoriesServerParam.load(this);

            return userServerParam;
        } catch (Exception e) {
            Util.log("Networktask => loginUserReloadDataInBackground: " + e.toString());
        }
        return serverParam;
    }

    /**
     * sendStatistic's return value becomes onPostExecute's input. SEND_STATISTICS has no case
     * there, so only the map entry is removed.
     */
    private ServerParam sendStatisticsInBackground(ServerParam serverParam) {
        StatisticsServerParam statisticsServerParam = (StatisticsServerParam) serverParam;
        return statisticsServerParam.sendStatistic();
    }

    /**
     * A cancelled task returns the param without calling set, and AsyncTask does not call
     * onPostExecute for cancelled tasks. Otherwise set's result goes to onPostExecute, where
     * SET_LANGUAGE params reach done().
     */
    private ServerParam setLanguageInBackground(ServerParam serverParam) {
        if (isCancelled())
            return serverParam;
        LanguageServerParam languageServerParam = (LanguageServerParam) serverParam;
        return languageServerParam.set();
    }

    /**
     * Steps run in sequence on this thread: open the session, set the language, log in the saved
     * user, then load lists. With account-number identification, a missing account or status ends
     * the call without loading lists, and status 2 empties the cached lists instead. Exceptions
     * are logged and null is returned, though the dispatch discards this return value either way.
     */
    private ServerParam openSessionInBackgroundWithSavedCredentials(ServerParam serverParam) {
        try {
            final SessionServerParam serverParams = (SessionServerParam) serverParam;
            serverParams.open(this);

            final LanguageServerParam languageServerParam = new LanguageServerParam(serverParam.getActivity(), ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS);
            languageServerParam.set();

            final UserServerParam userServerParam = new UserServerParam(serverParam.getActivity(), ServerSignal.LOGIN_SAVED_USER);
            userServerParam.logInSavedUserIfItExist(this);

            if (UIStructure.isIdentificatorAccountNumber()) {
                final Account account = UserServerParam.getAccount();
                if (account == null) return serverParams;
                final Account.UserStatus userStatus = account.getUserStatus();
                if (userStatus == null) return serverParams;
                // Example: with account-number identification and status 2, the lists returned by
                // the static getChannels and getCategories are cleared in place. The call then
                // returns before any channel, favourite or category load. Any other status, or
                // another identification mode, falls through to the loads below.
                if (userStatus.getStatus() == 2) {
                    final List<Channel> channels = ChannelsServerParam.getChannels();
                    if (channels != null)
                        channels.clear();
                    final List<Category> categories = CategoriesServerParam.getCategories();
                    if (categories != null)
                        categories.clear();
                    return serverParams;
                }
            }

            final ChannelsServerParam channelsServerParam = new ChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_CHANNELS);
            channelsServerParam.load(this);

            final FavChannelsServerParam favChannelsServerParam = new FavChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_FAVORITE_CHANNELS);
            favChannelsServerParam.load(this);

            final CategoriesServerParam categoriesServerParam = new CategoriesServerParam(serverParam.getActivity(), ServerSignal.LOAD_CATEGORIES);
            categoriesServerParam.load(this);

            return serverParams;

        } catch (Exception e) {
            Util.log("There was some problem while trying to open session in background: " + e.toString());
        }
        return null;
    }

    /**
     * Public no-argument variant that opens its own OPEN_SESSION param instead of using the
     * task's. It stops after the saved-user login when isLoggedIn is false, otherwise loads
     * categories, channels and both VOD kinds. It returns null on every path.
     */
    public ServerParam openSessionInBackgroundWithSavedCredentials() {
        final SessionServerParam sessionServerParam = new SessionServerParam(serverParam.getActivity(), ServerSignal.OPEN_SESSION);
        sessionServerParam.open(this);

        final LanguageServerParam languageServerParam = new LanguageServerParam(serverParam.getActivity(), ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS);
        languageServerParam.set();

        final UserServerParam userServerParam = new UserServerParam(serverParam.getActivity(), ServerSignal.LOGIN_SAVED_USER);
        userServerParam.logInSavedUserIfItExist(this);

        if (!UserServerParam.isLoggedIn())
            return null;

        final CategoriesServerParam categoriesServerParam = new CategoriesServerParam(serverParam.getActivity(), ServerSignal.LOAD_CATEGORIES);
        categoriesServerParam.load(this);

        final ChannelsServerParam channelsServerParam = new ChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_CHANNELS);
        channelsServerParam.load(this);

        final AmediatekaServerParam amediatekaServerParam = new AmediatekaServerParam(serverParam.getActivity(), ServerSignal.LOAD_VOD);
        amediatekaServerParam.load(this);
        final VodServerParam vodServerParam = new VodServerParam(serverParam.getActivity(), ServerSignal.LOAD_VOD);
        vodServerParam.load(this);
        return null;
    }

    /**
     * Same chain as the saved-credentials session routine, preceded by a config load that is not
     * given this task. It has no status check and no try/catch, so an exception from any step
     * leaves doInBackground.
     */
    private ServerParam loadCfgInBackgroundWithSavedCredentials(ServerParam serverParam) {
        final ConfigServerParam configServerParam = (ConfigServerParam) serverParam;
        configServerParam.load();

        final SessionServerParam sessionServerParam = new SessionServerParam(serverParam.getActivity(), ServerSignal.OPEN_SESSION);
        sessionServerParam.open(this);

        final LanguageServerParam languageServerParam = new LanguageServerParam(serverParam.getActivity(), ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS);
        languageServerParam.set();

        final UserServerParam userServerParam = new UserServerParam(serverParam.getActivity(), ServerSignal.LOGIN_SAVED_USER);
        userServerParam.logInSavedUserIfItExist(this);

        final ChannelsServerParam channelsServerParam = new ChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_CHANNELS);
        channelsServerParam.load(this);
        final FavChannelsServerParam favChannelsServerParam = new FavChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_FAVORITE_CHANNELS);
        favChannelsServerParam.load(this);
        final CategoriesServerParam categoriesServerParam = new CategoriesServerParam(serverParam.getActivity(), ServerSignal.LOAD_CATEGORIES);
        categoriesServerParam.load(this);

        return null;
    }


    /**
     * loadUserMessage's result reaches onPostExecute, which has no LOAD_USER_MESSAGE case. That
     * signal is finished from onProgressUpdate through loadUserMessageIsDone.
     */
    private ServerParam loadUserMessageInBackGround(ServerParam serverParam) {
        UserServerParam userServerParam = (UserServerParam) serverParam;
        return userServerParam.loadUserMessage(this);
    }

    /**
     * loadUserStatus's result is handled in onPostExecute under LOAD_USER_STATUS, which calls
     * loadUserStatusIsDone.
     */
    private ServerParam loadUserStatusForCheckInBackGround(ServerParam serverParam) {
        UserServerParam userServerParam = (UserServerParam) serverParam;
        return userServerParam.loadUserStatus(this);
    }


    /**
     * The updated param is returned for onPostExecute, which has no UPDATE_FAVORITE_CHANNELS case.
     */
    private FavChannelsServerParam updateFavChansInBackGround(ServerParam serverParam) {
        FavChannelsServerParam favChannelsServerParam = (FavChannelsServerParam) serverParam;
        return favChannelsServerParam.updateFavoriteChannels();
    }

    /**
     * Fetches the logo for the channel info view: primary URL first, backup URL if anything fails,
     * each with a 1000 ms connect timeout. Nothing is published as progress, and onPostExecute's
     * LOAD_CHANNEL_LOGO_FOR_INFO case draws the result. When both fail, noLogo is set only if the
     * channel has no logo yet, so an earlier logo stays and is shown.
     */
    private void loadChanLogoForInfoInbackground(ServerParam serverParam) {
        final ChannelsServerParam channelsServerParam = (ChannelsServerParam) serverParam;
        final Channel channel = channelsServerParam.getChannel();
        final String logoUrl = channel.getLogoUrl();
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(logoUrl).openConnection();
            connection.setConnectTimeout(1000);
            InputStream input = connection.getInputStream();
            // BitmapFactory.decodeStream returns null instead of throwing for data it cannot
            // decode. A null result is treated as a failure, so the backup URL is tried.
            final Bitmap logo = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            if (logo == null) throw new Exception("Channel logo could not be decoded");
            channel.setLogo(logo);
        } catch (Exception e) {
            try {
                final String backupLogoUrl = channel.getBackupLogoUrl();
                // A null or malformed backup URL makes the URL constructor throw, and the handler
                // below runs.
                final HttpURLConnection connection = (HttpURLConnection) new URL(backupLogoUrl).openConnection();
                connection.setConnectTimeout(1000);
                InputStream input = connection.getInputStream();
                final Bitmap backupLogo = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                if (backupLogo == null) throw new Exception("Channel logo could not be decoded");
                channel.setLogo(backupLogo);
            } catch (Exception f) {
                if (channel.getLogo() == null) {
                    channel.setNoLogo(true);
                }
            }
        }
    }

    /**
     * Loads channels, favourites and categories in that order, each with its own param and signal,
     * which onProgressUpdate dispatches on if they are published. Returning null means
     * onPostExecute only clears this task's entry.
     */
    private ServerParam loadChannelsInBackground(ServerParam serverParam) {
        ChannelsServerParam channelsServerParam = (ChannelsServerParam) serverParam;
        channelsServerParam.load(this);

        FavChannelsServerParam favChannelsServerParam = new FavChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_FAVORITE_CHANNELS);
        favChannelsServerParam.load(this);

        CategoriesServerParam categoriesServerParam = new CategoriesServerParam(serverParam.getActivity(), ServerSignal.LOAD_CATEGORIES);
        categoriesServerParam.load(this);

        return null;
    }

    private ServerParam logOutUserInBackground(ServerParam serverParam) {
        final UserServerParam userServerParam = (UserServerParam) serverParam;
        userServerParam.logOut(this);
        return null;
    }

    /**
     * User data, history and favourites reload only when a user is logged in; categories and
     * channels always reload. Returns the LanguageServerParam, which onPostExecute hands to done().
     */
    private ServerParam setLanguageInbackgroundReloadChannels(ServerParam serverParam) {
        LanguageServerParam languageServerParam = (LanguageServerParam) serverParam;
        languageServerParam.set();

        if (UserServerParam.isLoggedIn()) {
            UserServerParam userServerParam = new UserServerParam(serverParam.getActivity(), ServerSignal.LOGIN_SAVED_USER);
            // User data for the new language loads before history and favourites are fetched.
            userServerParam.loadUserDataOnLanguageChange(this);
            DataLoader.Companion.loadHistoryAndFavs(serverParam.getActivity());
        }

        CategoriesServerParam categoriesServerParam = new CategoriesServerParam(serverParam.getActivity(), ServerSignal.LOAD_CATEGORIES);
        categoriesServerParam.load(this);
        ChannelsServerParam channelsServerParam = new ChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_CHANNELS);
        channelsServerParam.load(this);
        // VOD is skipped only for a logged-in user with status 0. When no user is logged in,
        // isLoggedIn short-circuits and getAccount is not called. Example: logged out loads VOD,
        // logged in with status 1 loads VOD, and logged in with status 0 does not. Only the
        // AmediatekaServerParam kind loads here.
        if (!(UserServerParam.isLoggedIn() && UserServerParam.getAccount().getUserStatus().getStatus() == 0)) {
            final AmediatekaServerParam amediatekaServerParam = new AmediatekaServerParam(serverParam.getActivity(), ServerSignal.LOAD_VOD);
            amediatekaServerParam.load(this);
        }

        return languageServerParam;
    }

    /**
     * A non-null result from login is returned at once and nothing reloads. On null, categories,
     * channels and both VOD kinds load and the original param is returned. onPostExecute then
     * reads that param's task and error to choose between showErrorMessage, incorrectCredentials
     * and loggedIn.
     */
    private ServerParam loginUserInBackground(ServerParam serverParam) {
        final UserServerParam userServerParam = (UserServerParam) serverParam;

        UserServerParam login = userServerParam.login(this);
        if (login != null)
            return login;

        final CategoriesServerParam categoriesServerParam = new CategoriesServerParam(serverParam.getActivity(), ServerSignal.LOAD_CATEGORIES);
        categoriesServerParam.load(this);
        final ChannelsServerParam channelsServerParam = new ChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_CHANNELS);
        channelsServerParam.load(this);
        final AmediatekaServerParam amediatekaServerParam = new AmediatekaServerParam(serverParam.getActivity(), ServerSignal.LOAD_VOD);
        amediatekaServerParam.load(this);
        final VodServerParam vodServerParam = new VodServerParam(serverParam.getActivity(), ServerSignal.LOAD_VOD);
        vodServerParam.load(this);
        return userServerParam;
    }

    /**
     * update's result goes to onPostExecute, which has no UPDATE_SESSION case. exec never blocks
     * UPDATE_SESSION as a duplicate, so updates can overlap.
     */
    private ServerParam updateSessionInBackground(ServerParam serverParam) {
        SessionServerParam sessionServerParam = (SessionServerParam) serverParam;
        return sessionServerParam.update(this);
    }

    /**
     * The programme logo loads first, then the channel logo from the EPG entry's own URL.
     * decodeStream's result is stored even when null. On failure, noLogo is set only when the
     * programme logo (getLogo) is still null. onPostExecute then draws getChanLogo into the
     * param's channel-logo view.
     */
    private void loadEpgLogoAndChanLogoInBackground(ServerParam serverParam) {
        loadEpgLogoInBackground(serverParam);

        EpgServerParam epgServerParam = (EpgServerParam) serverParam;
        final Epg epg = epgServerParam.getEpg();
        final String chanLogoUrl = epg.getChanLogoUrl();
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(chanLogoUrl).openConnection();
            connection.setConnectTimeout(1000);
            InputStream input = connection.getInputStream();
            epg.setChanLogo(BitmapFactory.decodeStream(input));
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            if (epg.getLogo() == null) {
                epg.setNoLogo(true);
            }
        }
    }

    /**
     * Results reach the UI in onPostExecute, where addItemsToAdapter receives the param.
     */
    private void searchInBackground(ServerParam serverParam) {
        SearchServerParam searchServerParam = (SearchServerParam) serverParam;
        searchServerParam.search(this);
    }

    /**
     * A cancelled task clears the param's target view with setEpgLogo(null), so a later
     * LOAD_EPG_LOGO progress update has no view to draw into. The loadCover result is returned,
     * but both callers in the dispatch discard it.
     */
    private ServerParam loadEpgLogoInBackground(ServerParam serverParam) {
        EpgServerParam epgServerParam = (EpgServerParam) serverParam;
        if(isCancelled()) {
            epgServerParam.setEpgLogo(null);
            return serverParam;
        }
        return epgServerParam.loadCover(this);
    }

    /**
     * Cancelled tasks skip both loads. After the EPG load, a separate UserServerParam tagged
     * LOAD_CONFIG calls loadSilkUserStatus with null rather than this task.
     */
    private void loadEpgInBackground(ServerParam serverParam) {
        if(isCancelled()) return;
        EpgServerParam epgServerParam = (EpgServerParam) serverParam;
        epgServerParam.load(this);

        UserServerParam userServerParam = new UserServerParam(serverParam.getActivity(), ServerSignal.LOAD_CONFIG);
        userServerParam.loadSilkUserStatus(null);
    }

    /**
     * Public variant that opens the session on the given param and sets the language, with no user
     * login or list loads. It returns the same param.
     */
    public SessionServerParam openSessionInBackgroundWithoutChannelsAndUser(ServerParam serverParam) {
        SessionServerParam sessionServerParam = (SessionServerParam) serverParam;
        sessionServerParam.open(this);
        LanguageServerParam languageServerParam = new LanguageServerParam(serverParam.getActivity(), ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS);
        languageServerParam.set();
        return sessionServerParam;
    }

    /**
     * Like the variant above, but it also logs in the saved user. No channel, category or VOD data
     * is loaded.
     */
    public SessionServerParam openSessionInBackgroundWithoutChannels(ServerParam serverParam) {
        SessionServerParam sessionServerParam = (SessionServerParam) serverParam;
        sessionServerParam.open(this);

        LanguageServerParam languageServerParam = new LanguageServerParam(serverParam.getActivity(), ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS);
        languageServerParam.set();

        UserServerParam userServerParam = new UserServerParam(serverParam.getActivity(), ServerSignal.LOGIN_SAVED_USER);
        userServerParam.logInSavedUserIfItExist(this);
        return sessionServerParam;
    }

    /**
     * The OPEN_SESSION case loads history and favourites, then categories, channels and both VOD
     * kinds. It returns a new SessionServerParam, so onPostExecute calls done() on that fresh
     * object rather than on the caller's param. An exception is logged and null is returned, which
     * skips done().
     */
    public SessionServerParam openSessionInBackground(ServerParam serverParam) {
        try {

            DataLoader.Companion.loadHistoryAndFavs(serverParam.getActivity());

            final CategoriesServerParam categoriesServerParam = new CategoriesServerParam(serverParam.getActivity(), ServerSignal.LOAD_CATEGORIES);
            categoriesServerParam.load(this);

            final ChannelsServerParam channelsServerParam = new ChannelsServerParam(serverParam.getActivity(), ServerSignal.LOAD_CHANNELS);
            channelsServerParam.load(this);

            final AmediatekaServerParam amediatekaServerParam = new AmediatekaServerParam(serverParam.getActivity(), ServerSignal.LOAD_VOD);
            amediatekaServerParam.load(this);
            final VodServerParam vodServerParam = new VodServerParam(serverParam.getActivity(), ServerSignal.LOAD_VOD);
            vodServerParam.load(this);

            return new SessionServerParam(serverParam.getActivity(), ServerSignal.OPEN_SESSION);
        } catch (Exception e) {
            Util.log("There was some problem while trying to open session in background: " + e.toString());
        }
        return null;
    }

    /**
     * Loads a channel-list logo from the primary URL, then the backup URL, then falls back to the
     * noLogo flag. The nested finally blocks close the stream and disconnect even when decoding
     * fails. Each outcome calls publishProgress, so onProgressUpdate's LOAD_CHANNEL_LOGO case
     * shows either the bitmap or the channel name. Example: if the primary fetch throws and the
     * backup decodes, the logo is set and published; if the backup also throws, noLogo is set and
     * published only when no logo existed.
     */
    private void loadChannelLogoInBackground(ServerParam serverParam) {
        final ChannelsServerParam channelsServerParam = (ChannelsServerParam) serverParam;
        final Channel channel = channelsServerParam.getChannel();
        final String logoUrl = channel.getLogoUrl();
        Util.log("Trying to load channel logo: " + logoUrl);
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(logoUrl).openConnection();
            try {
                connection.setConnectTimeout(1000);
                InputStream input = connection.getInputStream();
                try {
                    final Bitmap logo = BitmapFactory.decodeStream(input);
                    if (logo == null) throw new Exception("Channel logo could not be decoded");
                    channel.setLogo(logo);
                    publishProgress(serverParam);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            try {
                final String backupLogoUrl = channel.getBackupLogoUrl();
                final HttpURLConnection connection = (HttpURLConnection) new URL(backupLogoUrl).openConnection();
                connection.setConnectTimeout(1000);
                InputStream input = connection.getInputStream();
                // Unlike the primary path, a null decode result is stored and published here.
                // onProgressUpdate then sets a null bitmap, which empties the view, unless noLogo
                // was already set.
                channel.setLogo(BitmapFactory.decodeStream(input));
                publishProgress(serverParam);
                input.close();
                connection.disconnect();
            } catch (Exception f) {
                if (channel.getLogo() == null) {
                    channel.setNoLogo(true);
                    publishProgress(serverParam);
                }
            }
        }
    }

    /**
     * Loads config, then opens the session, sets the language and logs in the saved user, in that
     * order. Channel and category lists are not loaded here, and the null result leaves
     * onPostExecute with only the map cleanup.
     */
    private ServerParam loadCfgInBackground(ServerParam serverParam) {
        final ConfigServerParam configServerParam = (ConfigServerParam) serverParam;
        configServerParam.load();

        SessionServerParam sessionServerParam = new SessionServerParam(serverParam.getActivity(), ServerSignal.OPEN_SESSION);
        sessionServerParam.open(this);

        LanguageServerParam languageServerParam = new LanguageServerParam(serverParam.getActivity(), ServerSignal.SET_LANGUAGE_RELOAD_CHANNELS);
        languageServerParam.set();

        UserServerParam userServerParam = new UserServerParam(serverParam.getActivity(), ServerSignal.LOGIN_SAVED_USER);
        userServerParam.logInSavedUserIfItExist(this);
        return null;
    }

    /*Helper methods*/
    public void updateProgress(ServerParam serverParam) {
        // publishProgress is protected and final in AsyncTask, so this public wrapper lets code
        // holding the task send a param to onProgressUpdate on the UI thread. AsyncTask skips the
        // call once the task is cancelled.
        publishProgress(serverParam);
    }

    @Override
    final protected void onProgressUpdate(ServerParam... values) {
        super.onProgressUpdate(values);
        final ServerParam serverParam = values[0];

        switch (serverParam.getServerSignal()) {
            // SESSION_FAILED is ignored, while SESSION_WARNING asks the session param to schedule
            // an update.
            case SESSION_FAILED:
                return;
            case SESSION_WARNING:
                SessionServerParam sessionServerParam = (SessionServerParam) serverParam;
                sessionServerParam.scheduleUpdate();
                return;
            case LOAD_CHANNEL_LOGO:
                ChannelsServerParam channelsServerParam = (ChannelsServerParam) serverParam;
                final Channel channel = channelsServerParam.getChannel();
                if (channel == null)
                    return;
                // A channel flagged noLogo shows its name as text instead of an image.
                if (channel.noLogo()) {
                    final TextView channelName = channelsServerParam.getChannelName();
                    if (channelName != null)
                        channelName.setText(channel.getName());
                    return;
                } else {
                    // The flag is cleared before drawing, and a null logo empties the image view.
                    channel.setNoLogo(false);
                    final Bitmap bitmap = channel.getLogo();
                    final ImageView imageView = channelsServerParam.getImageView();
                    if (imageView != null)
                        imageView.setImageBitmap(bitmap);
                    return;
                }
            case LOAD_EPG_LOGO:
                EpgServerParam epgServerParam = (EpgServerParam) serverParam;
                final Epg epg = epgServerParam.getEpg();
                if(epg == null) return;
                // The flag is cleared first. A cancelled task drops both the view reference and
                // the stored logo, so nothing stale is drawn. After drawing, setEpgLogo(null)
                // detaches the view, so a second publish of the same param draws nothing.
                epg.setNoLogo(false);
                if(isCancelled()) {
                    epgServerParam.setEpgLogo(null);
                    epg.setLogo(null);
                    return;
                }
                final Bitmap epgLogo = epg.getLogo();
                final ImageView imageView = epgServerParam.getEpgLogo();
                if(imageView != null && !isCancelled()){
                    imageView.setImageBitmap(epgLogo);
                }
                epg.setLogo(epgLogo);
                epgServerParam.setEpgLogo(null);
                return;
            case LOAD_CHANNELS:
                ChannelsServerParam channelsServerParam1 = (ChannelsServerParam) serverParam;
                ChannelsServerParam.Task task = channelsServerParam1.getTask();
                // CLEAR_ADAPTER_FOR_FRESH_DATA empties the adapter before new items arrive, and
                // any other task value publishes the item carried by this param. The favourites
                // case below follows the same rule.
                switch (task) {
                    case CLEAR_ADAPTER_FOR_FRESH_DATA:
                        channelsServerParam1.clearChannelsAdapterForFreshData(channelsServerParam1);
                        return;
                    default:
                        channelsServerParam1.publishChannelItem(channelsServerParam1);
                        return;
                }
            case LOAD_FAVORITE_CHANNELS:
                FavChannelsServerParam favChannelsServerParam = (FavChannelsServerParam) serverParam;
                FavChannelsServerParam.Task task1 = favChannelsServerParam.getTask();
                switch (task1) {
                    case CLEAR_ADAPTER_FOR_FRESH_DATA:
                        favChannelsServerParam.clearChannelsAdapterForFreshData(favChannelsServerParam);
                        return;
                    default:
                        favChannelsServerParam.publishChannelItem(favChannelsServerParam);
                        return;
                }
            case LOGIN_SAVED_USER:
                final UserServerParam userServerParam = (UserServerParam) serverParam;
                userServerParam.publishUser();
                return;
            case LOAD_CATEGORIES:
                CategoriesServerParam categoriesServerParam1 = (CategoriesServerParam) serverParam;
                categoriesServerParam1.publishCategories(categoriesServerParam1);
                return;
            case LOAD_USER_MESSAGE:
                UserServerParam userServerParam1 = (UserServerParam) serverParam;
                userServerParam1.loadUserMessageIsDone();
                return;

            case LOAD_EPG:
                // A task cancelled after the update was posted publishes no EPG items.
                if(isCancelled()) return;
                EpgServerParam epgServerParam1 = (EpgServerParam) serverParam;
                epgServerParam1.publishEpgItem();
                return;
            case LOAD_VOD_COVER:
                postLoadVodCover(serverParam);
                return;
        }
    }

    private void postLoadVodCover(ServerParam serverParam) {
        final VodServerParam vodServerParam = (VodServerParam) serverParam;
        vodServerParam.publishCover();
    }

    @Override
    protected void onPostExecute(ServerParam serverParam) {
        super.onPostExecute(serverParam);

        if (serverParam == null) {
            removeFromOnGoingTasks(this.serverParam.getServerSignal());
            return;
        }

        final ServerSignal serverSignal = serverParam.getServerSignal();
        switch (serverSignal) {
            case OPEN_SESSION:
                SessionServerParam sessionServerParam = (SessionServerParam) serverParam;
                sessionServerParam.done();
                break;
            case SET_LANGUAGE:
            case SET_LANGUAGE_RELOAD_CHANNELS:
                postSetLanReloadData(serverParam);
                break;
            case LOGIN_USER:
            case LOGIN_SAVED_USER:
            case LOGIN_USER_RELOAD_DATA:
                final UserServerParam userServerParam = (UserServerParam) serverParam;
                final UserServerParam.Task task = userServerParam.getTask();
                // Checked in order: an error-message task wins, then incorrect credentials, and
                // only a param with neither counts as logged in. Example: task SHOW_ERROR_MESSAGE
                // together with error INCORRECT_CREDENTIALS calls showErrorMessage alone.
                if (task == UserServerParam.Task.SHOW_ERROR_MESSAGE) {
                    userServerParam.showErrorMessage();
                    break;
                }
                UserServerParam.Error error = userServerParam.getError();
                if (error == UserServerParam.Error.INCORRECT_CREDENTIALS) {
                    userServerParam.incorrectCredentials();
                    break;
                }
                userServerParam.loggedIn();
                break;
            case RELOAD_DATA:
                postReloadData(serverParam);
                break;
            case LOAD_CHANNELS:
                final ChannelsServerParam channelsServerParam1 = (ChannelsServerParam) serverParam;
                final ChannelsServerParam.Task channelsTask = channelsServerParam1.getTask();
                // Channel items were already delivered through progress updates; here only a
                // SHOW_ERROR_MESSAGE task triggers a reaction.
                if (channelsTask != null && channelsTask == ChannelsServerParam.Task.SHOW_ERROR_MESSAGE)
                    channelsServerParam1.showErrorMessage();
                break;
            case LOAD_CHANNEL_LOGO_FOR_INFO:
                ChannelsServerParam channelsServerParam = (ChannelsServerParam) serverParam;
                Channel channel = channelsServerParam.getChannel();
                // With noLogo, the placeholder drawable goes into getImageView. A loaded logo goes
                // into getInfoImageView instead, after the noLogo flag is cleared.
                if (channel.noLogo()) {
                    Bitmap bitmap = Util.getBitmapFromRes(channelsServerParam.getActivity(), R.drawable.no_image_available);
                    ImageView imageView = channelsServerParam.getImageView();
                    if (imageView != null)
                        imageView.setImageBitmap(bitmap);
                    break;
                } else {
                    channel.setNoLogo(false);
                    final ImageView infoImageView = channelsServerParam.getInfoImageView();
                    if(infoImageView != null)
                    infoImageView.setImageBitmap(channel.getLogo());
                }
                break;
            case LOAD_VOD:
                if (isCancelled()) break;
                postLoadVod(serverParam);
                break;
            case LOAD_VOD_CONTENT:
                postLoadVodContent(serverParam);
                break;
            case EXPAND_VOD_INFO:
                if (isCancelled()) break;
                postExpandVodiInfo(serverParam);
                break;
            case LOAD_VOD_CHILDREN:
                postLoadVod(serverParam);
                break;
            case LOAD_EPG_LOGO_AND_CHAN_LOGO:
                EpgServerParam epgServerParam = (EpgServerParam) serverParam;
                // Requires getEpg() to be non-null. A null channel logo empties the view.
                Bitmap bitmap = epgServerParam.getEpg().getChanLogo();
                ImageView imageView = epgServerParam.getChanLogo();
                if(imageView != null)
                    imageView.setImageBitmap(bitmap);
                break;
            case SEARCH:
                SearchServerParam searchServerParam = (SearchServerParam) serverParam;
                searchServerParam.addItemsToAdapter(searchServerParam);
                break;
            case LOAD_USER_STATUS:
                ((UserServerParam) serverParam).loadUserStatusIsDone();
                break;
        }
        //remove task from OnGoingTaskList
        removeFromOnGoingTasks(serverSignal);
    }

    /**
     * Removes the entry only if it still points at this task, so a newer task for the same signal
     * keeps its entry. That newer task may be a LOAD_EPG for another channel or a parallel run.
     */
    private void removeFromOnGoingTasks(ServerSignal serverSignal) {
        if (OnGoingTasks.get(serverSignal) == this)
            OnGoingTasks.remove(serverSignal);
    }

    private void postSetLanReloadData(ServerParam serverParam) {
        LanguageServerParam languageServerParam = (LanguageServerParam) serverParam;
        languageServerParam.done();
    }

    private void postLoadVodContent(ServerParam serverParam) {
        if (serverParam instanceof AmediatekaServerParam) {
            final AmediatekaServerParam amediatekaServerParam = (AmediatekaServerParam) serverParam;
            amediatekaServerParam.vodInfoLoaded(this);
        } else if (serverParam instanceof VodServerParam) {
            final VodServerParam vodServerParam = (VodServerParam) serverParam;
            vodServerParam.vodInfoLoaded(this);
        }
    }

    private void postReloadData(ServerParam serverParam) {
        final ChannelsServerParam channelsServerParam = (ChannelsServerParam) serverParam;
        if (channelsServerParam != null)
            channelsServerParam.publishChannelItem(channelsServerParam);
    }

    private void postExpandVodiInfo(ServerParam serverParam) {
        final VodServerParam vodInfoServerParam = (VodServerParam) serverParam;
        vodInfoServerParam.vodInfoLoaded(this);
    }

    private void postLoadVod(ServerParam serverParam) {
        if (serverParam instanceof AmediatekaServerParam) {
            final AmediatekaServerParam amediatekaServerParam = (AmediatekaServerParam) serverParam;
            amediatekaServerParam.publishData();
        } else {
            final VodServerParam vodServerParam = (VodServerParam) serverParam;
            vodServerParam.publishData();
        }
    }


    //method that calls the thread with given ServerParam
    public static void exec(ServerParam serverParam) {
        // Calls are dropped without creating a task when the param is null or no network
        // connection is reported, and both cases are logged.
        if (serverParam == null) {
            Util.log("NetworkTask 's exec method was  called with null ServerParam, so skipping this call");
            return;
        }
        if (!Util.isNetworkConnected(serverParam.getActivity())) {
            Util.log("There is no network connection, so skipping exec method");
            return;
        }

        ServerSignal serverSignal = serverParam.getServerSignal();
        // UPDATE_SESSION always starts a new task. LOAD_EPG with an EpgServerParam is skipped only
        // when the registered task targets the same Channel object, compared with ==; another
        // channel starts a second task that takes over the map entry. Any other signal is skipped
        // while a task is registered for it. Example: a LOAD_CHANNELS call while one is registered
        // returns here.
        if (serverSignal != ServerSignal.UPDATE_SESSION) {
            if (serverParam instanceof EpgServerParam && serverSignal == ServerSignal.LOAD_EPG) { //we do not want to call multiple loadEpg tasks for same channel
                NetworkTask networkTask = OnGoingTasks.get(serverSignal);
                if (networkTask != null) {
                    ServerParam sp = networkTask.getServerParam();
                    final Channel channel1 = ((EpgServerParam) sp).getChannel();
                    final Channel channel2 = ((EpgServerParam) serverParam).getChannel();
                    if (channel1 == channel2) return;
                }
            } else {
                NetworkTask networkTask = OnGoingTasks.get(serverSignal);
                if (networkTask != null) return;
            }
        }

        Util.log("trying to execute thread with task: " + serverSignal);
        try {
            NetworkTask networkTask = new NetworkTask(serverParam);
            // The entry is put before execute, so a second exec for this signal sees it even
            // before the task starts. execute uses AsyncTask's default serial executor, so tasks
            // started this way run one after another.
            OnGoingTasks.put(serverParam.getServerSignal(), networkTask);
            networkTask.execute(serverParam);
        } catch (Exception e) {
            Util.log("There was some problem in NetworkTask 's exec method: " + e.toString() + " ,so skipping this method for now.");
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelTask();
    }

    @Override
    protected void onCancelled(ServerParam serverParam) {
        // AsyncTask's default onCancelled(result) calls onCancelled(), so this super call reaches
        // the override above and cancelTask runs twice per cancellation. Its steps must stay
        // harmless when repeated.
        super.onCancelled(serverParam);
        cancelTask();
    }


    /**
     * Undoes the UI state set in onPreExecute: the EPG loader is cancelled unless the list layout
     * is in use, the programme logo is cleared, and VOD params are told loading stopped. The inner
     * catch logs failures from these steps, so the map entry is still removed. Unlike
     * removeFromOnGoingTasks, that removal does not check which task the entry holds.
     */
    private void cancelTask() {
        try {
            if (serverParam == null)
                return;
            final ServerSignal serverSignal = serverParam.getServerSignal();
            if (serverSignal == null)
                return;
            try {
                switch (serverSignal) {
                    case LOAD_EPG:
                        EpgServerParam epgServerParam = (EpgServerParam) serverParam;
                        final Activity activity = epgServerParam.getActivity();
                        if (activity != null && App.isChannelsLayoutList(activity)) { //in this case, no loaders were shown, so there is nothing to cancel in the UI

                        } else {
                            epgServerParam.cancel();
                        }
                        break;
                    case LOAD_EPG_LOGO:
                        // A null EPG entry throws here and is logged by the inner catch.
                        final Epg epg = ((EpgServerParam) serverParam).getEpg();
                        epg.setLogo(null);
                        break;
                    case LOAD_VOD_CONTENT:
                    case LOAD_VOD_CHILDREN:
                    case LOAD_VOD:
                    case EXPAND_VOD_INFO:
                        if (serverParam instanceof AmediatekaServerParam) {
                            ((AmediatekaServerParam) serverParam).loading(false);
                        } else if (serverParam instanceof VodServerParam) {
                            ((VodServerParam) serverParam).loading(false);
                        }
                        break;
                }
            } catch (Exception e) {
                Util.log("problem in NetworkTask's cancelTask method: " + e.toString());
            }
            //remove task from OnGoingTasks list
            OnGoingTasks.remove(serverSignal);
        } catch (Exception e) {
            Util.log("problem in NetworkTask => cancelTask method: " + e.toString());
        }
    }

    /**
     * Cancels the registered LOAD_EPG task with interruption; its map entry is removed later by
     * cancelTask. An empty map returns early, and any throwable is logged rather than propagated.
     */
    public static void cancelEpgTask() {
        try {
            if(OnGoingTasks == null || OnGoingTasks.size() <= 0) return;
            NetworkTask epgTask = OnGoingTasks.get(ServerSignal.LOAD_EPG);
            if(epgTask != null) epgTask.cancel(true);
        } catch (Exception e) {
            Util.log("cancelEpgTask" + e.toString());
        } catch (Throwable t) {
            Util.log("cancelEpgTask Throwable: " + t.toString());
        }
    }

    //method that allows executing new thread in parallel
    public static NetworkTask exec(ServerParam serverParam, boolean inParallelMode) {
        // Parallel variant. It skips the null, network and duplicate checks and always overwrites
        // the entry for the signal, so cancel and isInProgress then refer to the newest task. A
        // null param fails inside the try and returns null. With inParallelMode false it delegates
        // to exec and also returns null.
        if (inParallelMode) {
            try {
                NetworkTask networkTask = new NetworkTask(serverParam);
                OnGoingTasks.put(serverParam.getServerSignal(), networkTask);
                // THREAD_POOL_EXECUTOR lets this task run alongside others, unlike exec, whose
                // execute call queues on the serial executor.
                networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverParam);
                return networkTask;
            } catch (Exception e) {
                Util.log("There was some problem, while trying to execute thread in parallel: " + e.toString());
            } catch (Throwable e) {
                Util.log("There was some problem, while trying to execute thread in parallel (Throwable): " + e.toString());
            }
        } else {
            exec(serverParam);
        }
        return null;
    }

    /**
     * cancel(true) interrupts the background thread if it is running. The entry is removed right
     * away, so exec can start a new task for the signal before onCancelled runs. Failures are
     * logged.
     */
    public static void cancel(ServerSignal serverSignal) {
        NetworkTask networkTask = null;
        try {
            networkTask = OnGoingTasks.get(serverSignal);
            if (networkTask != null) {
                networkTask.cancel(true);
                Util.log("canceling task: " + networkTask);
                OnGoingTasks.remove(serverSignal);
            }
        } catch (Exception e) {
            Util.log("problem, while trying to stop " + serverSignal + " task: " + e.toString());
        }
    }

    /**
     * True while an entry exists, from exec's put until it is removed on completion or
     * cancellation. After parallel starts, it reflects only the newest task registered for the
     * signal.
     */
    public static boolean isInProgress(ServerSignal serverSignal) {
        NetworkTask networkTask = OnGoingTasks.get(serverSignal);
        return networkTask != null;
    }

}

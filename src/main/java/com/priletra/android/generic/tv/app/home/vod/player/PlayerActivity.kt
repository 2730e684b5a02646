/*
 * Plays a VOD movie or series episode full screen on a TV. onResume resolves the category from
 * intent extras, picks season, series, content and quality, and tunes QExoPlayer from the saved
 * VodPref position. Key presses drive three kinds of seeking: 10 second steps that move only the
 * seek bar and commit 1.1 s after the last release, long-press picture rewinding through
 * PixRewind, and the PixFragment thumbnail bar. The info bar, controls and sliding data panel are
 * shown and hidden by animated helpers, and infoHiderHandler hides them 5 s after the last key.
 * The public playbackStarted, bufferingData and playbackEnded methods update the UI, run the 1 s
 * progress loop and move on to the next episode, and the position is saved as a VodPref on back,
 * on leave and on episode change.
 */
package com.priletra.android.generic.tv.app.home.vod.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.helper.HelperPref
import com.priletra.android.generic.tv.app.home.silkcast.ActiveDeviceListDialog
import com.priletra.android.generic.tv.app.home.vod.Vod
import com.priletra.android.generic.tv.app.inappnotification.InAppNotification
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.FavChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.SearchServerParam
import com.priletra.android.generic.tv.app.networking.http.ServerParam
import com.priletra.android.generic.tv.app.networking.http.ServerSignal
import com.priletra.android.generic.tv.app.networking.http.UserServerParam
import com.priletra.android.generic.tv.app.networking.http.VodServerParam
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCast
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCastCallback
import com.priletra.android.generic.tv.app.pix.PixCardView
import com.priletra.android.generic.tv.app.pix.PixFragment
import com.priletra.android.generic.tv.app.pix.PixRewind
import com.priletra.android.tools.Keys
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Command
import com.priletra.android.tools.base.Pix
import com.priletra.android.tools.base.vod.VodCategory
import com.priletra.android.tools.base.vod.VodContent
import com.priletra.android.tools.base.vod.VodContentQuality
import com.priletra.android.tools.base.vod.VodPref
import com.priletra.android.tools.config.AppConfig
import kotlinx.android.synthetic.main.vod_player_kotlin.*
import java.util.HashMap
import java.util.concurrent.TimeUnit

private val INFO_HIDER_INTERVAL = 5000L

private val REWIND_HIDER_INTERVAL = 1100L

//Kotlin Version
class PlayerActivity : FragmentActivity(),
                       View.OnFocusChangeListener,
                       View.OnClickListener,
                       Runnable,
                       PixFragment.PixItemClickCallback,
                       PixRewind.Callback
{

    // Season that the data panel scrolls back to when it closes; setTemporarySeason sets it and
    // data(false) uses it once, then clears it.
    private var temporarySeason: VodCategory? = null
    // Created once in onCreate. pause() releases it on every onPause, and onResume tunes it again
    // through tune().
    lateinit var qExoPlayer: QExoPlayer

    // category is set on every onResume by getVod. content and quality come from
    // category.vodContent for a movie or from series.vodContent for a series, so season, series,
    // content and quality can all stay uninitialized; the isSeasonInit, isSeriesInit and
    // isInitialized checks guard the reads.
    lateinit var category: VodCategory
    lateinit var season: VodCategory
    lateinit var series: VodCategory
    lateinit var content: VodContent
    lateinit var quality: VodContentQuality

    // Created only by setupPix when a pix URL and pix info exist for the current quality, so both
    // can stay uninitialized; isPixRewindInitialized and isPixInitialized test this.
    lateinit var pixRewind: PixRewind
    lateinit var pixFragment: PixFragment

    // Set to whether the player was playing just before a user play/pause toggle, so true means
    // the user paused it; data() reads it so that opening and closing the panel does not resume a
    // user pause.
    var pausedFromUser = false
    private var amediateka = false

    // Offset in ms built up by 10 second steps and shown in the backTime or futureTime label. It
    // returns to 0 when a step starts from a playing player, when the step commits, after a
    // thumbnail jump and on resume.
    var rewind = 0L
    private val SECOND_10_IN_MILLIS = TimeUnit.SECONDS.toMillis(10)

    // Public because SeasonListFragment and SeasonListPresenter reach the series list through the
    // activity.
    val vodDataFragment     = VodDataFragment()
    private val langFragment        = LangFragment()

    // infoHiderHandler runs the 5 s auto-hide, handler runs this activity's own run() as the 1 s
    // progress tick, and rewindHiderHandler commits step rewinds.
    private val infoHiderHandler        = Handler()
    private val handler                 = Handler()
    private val rewindHiderHandler      = Handler()


    /*   START... fast rewind run */
    private val rewindHiderRunnable: Runnable = object : Runnable{
        // Commits a step rewind. Each step pauses a playing player, so playback is paused here and
        // the playPause toggle resumes it before seeking to the seek bar position. Example: at
        // 60000 ms, three right presses leave progress at 90000 and rewind at 30000, and 1.1 s
        // after the last release this seeks to 90000 and hides the "+30s" label.
        override fun run() {
            Util.hide (findViewById<LinearLayout>(R.id.backTime))
            Util.hide (findViewById<LinearLayout>(R.id.futureTime))
            rewind = 0L
            qExoPlayer.playPause()
            qExoPlayer.tuneToTime(seekBar.progress)
            resetInfoHider()
        }
    }
    /*   END... fast rewind run */


    private val infoHiderHandlerRunnable: Runnable = Runnable {
        if(!isDataVisible() && !isPixRewinding()) {
            controls(false)
            info(false)
        }
    }

    // Restarts the 5 s countdown. Removing the pending run first keeps at most one hide queued, so
    // every key press moves the hide 5 s further away.
    private fun resetInfoHider() {
        infoHiderHandler.apply{
            removeCallbacks(infoHiderHandlerRunnable)
            postDelayed(infoHiderHandlerRunnable, 5000L)
        }
    }


    // Only builds views, listeners and the player; choosing the content and tuning happen in
    // onResume, so they run again after each return to the activity.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.setDensity(this)
        setContentView(R.layout.vod_player_kotlin)

        qExoPlayer = QExoPlayer(this)

        // Each focusable control uses this activity as both focus and click listener;
        // onFocusChange and onClick then dispatch on the view id.
        playPause.apply {
            onFocusChangeListener = this@PlayerActivity
            this.setOnClickListener(this@PlayerActivity)
        }

        favorite.apply {
            this.onFocusChangeListener = this@PlayerActivity
            this.setOnClickListener(this@PlayerActivity)
        }


        silkCast.apply{
            this.onFocusChangeListener = this@PlayerActivity
            this.setOnClickListener(this@PlayerActivity)
        }

        lang.apply{
            this.onFocusChangeListener = this@PlayerActivity
            this.setOnClickListener(this@PlayerActivity)
        }

        tvGuidePointer.apply {
            this.onFocusChangeListener = this@PlayerActivity
            this.setOnClickListener(this@PlayerActivity)
        }

        Helper.setFont(this, info, FontName.ONLY_BOLD)
        Helper.setFont(this, currTime, FontName.NBAKADEMIEGEO_BOLD)
        Helper.setFont(this, duration, FontName.NBAKADEMIEGEO_BOLD)
        Helper.setFont(this, langText, FontName.ONLY_BOLD)
        Helper.setFont(this, backTimeText, FontName.NBAKADEMIEGEO_BOLD)
        Helper.setFont(this, futureTimeText, FontName.NBAKADEMIEGEO_BOLD)

        setupFragments()
    }

    // Puts the data and language fragments in place in one transaction, which is added to the back
    // stack.
    private fun setupFragments() {
        supportFragmentManager.beginTransaction().apply {
            addToBackStack(null)
            replace(R.id.dataFragment, vodDataFragment, "").
                    replace(R.id.langChooser, langFragment, "").
                    commit()
        }
        // Moves the data panel one full display height down. isDataVisible treats translationY 0
        // as open, so the panel starts out closed.
        dataFragment.translationY = Util.getDisplayPoint(this).y.toFloat()
    }

    // Resets the rewind speed held by PixFragment to 10000 when this activity is destroyed, so the
    // value does not carry over to later use.
    override fun onDestroy() {
        super.onDestroy()
        PixFragment.setRewindSpeed(10000L)
    }

    // With no proxy URL the cast button is hidden. Otherwise it is fully opaque only when SilkCast
    // is connected with at least one active device, and half transparent in every other case.
    fun setupSilkCastIcon() {
        if (AppConfig.getSilkCastProxyUrl() == null) {
            Util.hide(silkCast)
        } else {
            silkCast.alpha = if (SilkCast.isConnected() && SilkCast.getActiveDeviceCount() > 0) 1.0f else 0.5f
        }
    }


    // Reached from onKeyUp when a short left or right release has nothing else to do. It needs pix
    // info, an existing PixFragment and a positive duration. If the bar is already open it only
    // pulls focus into it, unless a PixCardView already has focus; otherwise it opens the bar at
    // the current position with the URL pix base + quality id + "/pix/".
    private fun showPixBar() {
        val currentQuality = content.currentQuality
        if (currentQuality.vodPixInfo == null || !isPixInitialized()) return
        if (pixFragment.isViewVisible()) {
            if (currentFocus !is PixCardView) pixFragment.requestFocus()
            return
        }

        if (qExoPlayer.duration <= 0) return

        pixFragment.setVodPixInfo(content.currentQuality.vodPixInfo)
        val url = AppConfig.getVodPixUrl() + content.currentQuality.id + "/pix/"
        val playerPositionMillis = qExoPlayer.currentTime
        pixFragment.show(url, playerPositionMillis, true, qExoPlayer.duration, this)
    }


    // Called when a thumbnail in the pix bar is chosen. It seeks straight to that frame's time,
    // dropping any step-rewind labels and offset, and closes the bar. An item that is not a Pix
    // makes the cast throw, which is logged.
    override fun onPixItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        if (!pixFragment.isViewVisible()) return
        if(item == null) return

        try {
            val pix = item as Pix
            Util.hide (findViewById<LinearLayout>(R.id.backTime))
            Util.hide (findViewById<LinearLayout>(R.id.futureTime))
            rewind = 0L
            qExoPlayer.tuneToTime(pix.time.toInt())
            info(true)
            pixFragment.hide()
        } catch (e: Exception) {
            Util.log("Problem in onPixItemClicked: $e", Util.LogType.ERROR)
        }

    }

    // The order matters: getVod must run first because category is lateinit, getSeasonAndSeries
    // then sets content for a series, setupPix and tune rely on that content, and the season list
    // scroll needs season and series.
    override fun onResume() {
        super.onResume()

        setupSilkCastIcon()

        rewind = 0L
        playPause.requestFocus()

        getVod()

        // The favorite state comes from FavChannelsServerParam.favoriteIds, looked up by imageId,
        // and overwrites category.isFavorite.
        if (FavChannelsServerParam.favoriteIds.contains(category.imageId)) {
            favoriteIcon.setImageResource(R.drawable.heart_blue)
            category.isFavorite = true
        } else {
            favoriteIcon.setImageResource(R.drawable.heart_silk)
            category.isFavorite = false
        }

        getSeasonAndSeries()

        setupPix()

        // Shows the saved or default language until playbackStarted replaces it with the player's
        // current language.
        langText.text = getLanguage().uppercase()

        tune()

        if(category.isCategory)  vodDataFragment.updateData(category)

        info(true)
        resetInfoHider()

        try {
            // The season list is scrolled only when both season and series were found; if
            // seasonFragment is null, the !! throws and the exception is logged.
            if (category.isCategory && isSeasonInit() && isSeriesInit()) {
                val seasonFragment = vodDataFragment.seasonFragment
                seasonFragment!!.scrollTo(category.children.indexOf(season))
            }
        } catch (e: Exception) {
            Util.log("Some problem, while trying to scroll to season => $e")
        }

        SilkCastCallback.releaseOperationLocker()
    }


    // Returns silently when there is no pix URL or when the current quality has no pix info. The
    // PixFragment is created and added only on the first call; later calls just pass it the new
    // pix info. The PixRewind is bound once to pixRewindImageView, but its URL and info are set
    // again on every call so that a new episode points it at its own quality. Exceptions are
    // logged.
    private fun setupPix() {
        try {
            if (Util.isEmptyOrNullOrNullStr(AppConfig.getVodPixUrl()))
                return

            if (content.currentQuality == null || content.currentQuality.vodPixInfo == null)
                return

            if (isPixInitialized()){
                pixFragment.setVodPixInfo(content.currentQuality.vodPixInfo)
            }else{
                pixFragment = PixFragment()
                supportFragmentManager.beginTransaction().apply {
                    addToBackStack(null)
                    replace(R.id.pixDataFragment, pixFragment, "").commit()
                }
            }


            if (!isPixRewindInitialized()){
                pixRewind = PixRewind(findViewById(R.id.pixRewindImageView), this)
            }

            pixRewind.url = AppConfig.getVodPixUrl() + content.currentQuality.id + "/pix/"
            pixRewind.vodPixInfo = content.currentQuality.vodPixInfo

        } catch (e: Exception) {
            Util.log("Problem in setupPixFragment", Util.LogType.ERROR)
        }
    }


    // Always removes the pending tick first, so starting twice never runs two 1 s loops. Passing
    // true then posts run() to start at once.
    private fun setupHandler(start: Boolean){
        handler.apply {
            removeCallbacks(this@PlayerActivity)
            if(start)
                this.post(this@PlayerActivity)
        }
    }

    // Playback is torn down on every onPause; onResume builds it up again through getVod and tune.
    override fun onPause() {
        super.onPause()
        Util.log("onPause")
        pause()
    }

    // Clears the long-press flag and any picture rewind, stops the progress loop, stops the
    // player, zeroes the time labels and seek bar, and releases the player.
    private fun pause() {
        Util.log("pause")
        keyLongPressWasPerformed = false
        if(isPixRewindInitialized()){
            pixRewind.apply {
                clear()
                reset()
            }
        }
        setupHandler(false)
        stopPlayerAndClearInfo()
        qExoPlayer.release()
    }

    // Chooses the category from the search selection or, by default, from an index string looked
    // up in the Amediateka or VOD server data depending on the intent flag. For a movie (not a
    // category) it hides the guide pointer and takes content and the preferred quality; if the
    // movie has no vodContent, content and quality stay uninitialized and tune() stops before
    // playing.
    private fun getVod() {
        if (this.intent.getBooleanExtra("SELECT_VOD_FROM_SEARCH", false)) {
            category = SearchServerParam.getSelectedItem()
            amediateka = category!!.isAmediateka
        }else {
            amediateka = intent.getBooleanExtra("KEY_IS_AMEDIATEKA", false)
            val vodIndex = intent.getStringExtra("VOD_cat_DATA_string_indexes")
            category = if (amediateka) AmediatekaServerParam.getVodCategoryByIndexes(vodIndex)
            else VodServerParam.getVodCategoryByIndexes(vodIndex)
        }
        if (!category.isCategory) {
            Util.hide(tvGuidePointer)
            if(category.vodContent == null)
                return
            content = category.vodContent
            quality = content.getQuality(HelperPref.getVodQuality(this))
        }
    }



    // Only for a category with children. It reads "season,series" indexes from the intent, falling
    // back to "0,0". Example: "1,3" picks category.children[1] as season and its children[3] as
    // series. An out-of-range index is caught as IndexOutOfBoundsException, a non-numeric one
    // falls into the general catch, and both show a toast. A season without children or a series
    // without vodContent returns early, leaving later fields unset.
    private fun getSeasonAndSeries() {
        var seasonSeriesStrIndexes: String? = null
        try {
            if(!category.isCategory || category.children == null || category.children.size == 0)
                return

            Util.show(tvGuidePointer)

            seasonSeriesStrIndexes = intent.getStringExtra("KEY_STRING_INDEXES_SEASON_SERIES")

            Util.log("Given movie is category, so trying to get season ans series with indexes: $seasonSeriesStrIndexes")

            if(Util.isEmptyOrNullOrNullStr(seasonSeriesStrIndexes)) {
                seasonSeriesStrIndexes = "0,0"
                Util.log("Could not get indent viw key[Helper.INTENT_EXTRA.SEASON_SERIES_INDEXES] , so using default indexes : $seasonSeriesStrIndexes")
            }

            // it looks like this => "0,2"
            val seasonSeriesIndexes : Array<String>? =  seasonSeriesStrIndexes?.split(",")?.toTypedArray()
            season = category.children[seasonSeriesIndexes!![0].toInt()]
            if (season.children == null) return

            series = season.children[seasonSeriesIndexes[1].toInt()]
            if (series.vodContent == null) return

            content = series.vodContent
            quality = content.getQuality(HelperPref.getVodQuality(this))

        }catch (iae: IndexOutOfBoundsException) {
            val message = "Can not load season or series with indexes: $seasonSeriesStrIndexes"
            Util.log("$message => $iae", Util.LogType.ERROR)
            Util.toast(this, message, true)
        }catch (e: Exception){
            val message = "Some problem occurred, while trying to load season or series with indexes: $seasonSeriesStrIndexes"
            Util.log("$message => $e", Util.LogType.ERROR)
            Util.toast(this, message, true)
        }
    }


    // Switches playback to another episode, first saving the current episode's position in
    // category.vodPref under the key "seasonIndex,seriesIndex" and sending it to the server. The
    // switch itself is outside the try block, so it still runs if saving fails, and it stops early
    // when the target has no vodContent.
    fun tuneToContent(season: VodCategory, series: VodCategory) {
        try {
            var pref: VodPref? =
                if(category.vodPref != null)
                    category.vodPref
                else
                    VodPref()

            pref!!.setId(category.imageId)
            pref.setIsSeries(true)
            pref.setTime(qExoPlayer.currentTime)
            pref.setDuration(qExoPlayer.duration)

            val times = pref.SeriesTimes()
            times.setTime(pref.getTime())
            times.setDuration(pref.getDuration())

            // A position within 500 ms of the end counts as finished and is stored as 0, so that
            // episode starts from the beginning next time. Example: time 2599700 with duration
            // 2600000 gives a gap of 300 and is saved as 0.
            if (times.getTime() == times.getDuration() || Math.abs(times.getTime() - times.getDuration()) < 500) {
                times.setTime(0L)
                pref.setTime(0L)
            }

            pref.setSeasonIndex(category.children.indexOf(this.season))
            pref.setSeriesIndex(this.season.children.indexOf(this.series))

            times.setIndexes(
                if (isSeasonInit() && isSeriesInit()) pref.getSeasonIndex().toString() + "," + pref.getSeriesIndex()
                else "0,0")

            pref.getSeriesTimesMap().put(times.getIndexes(), times)

            category.vodPref = pref

            Vod.saveHistoryToServer(pref)

            stopPlayerAndClearInfo()

        } catch (e: Exception) {
            Util.log("Problem, in tuneToContent: $e")
        }


        // These run after the save block, so the indexes saved above belong to the episode that
        // was playing, not to the new one.
        this.season = season
        this.series = series
        if (series.vodContent == null) return

        content = series.vodContent
        quality = content.getQuality(HelperPref.getVodQuality(this))

        if (!isPixInitialized()) setupPix()

        controls(false)
        resetInfoHider()
        showLoaderAndHideData(true)
        tune()

        if (isPixInitialized() && pixFragment.isViewVisible()) {
            pixFragment.hide()
        }
    }

    // Closes the data panel, passing play through to data(), and shows the loader 200 ms later
    // only if the player has still not started, so a quick start does not flash it. nextSeries
    // passes false when the episode must first be loaded from the server.
    fun showLoaderAndHideData(play: Boolean){
        data(false, play)

        if(!loaderIndicator.isShown){
            Handler().postDelayed(object: Runnable{
                override fun run () {
                    if(!qExoPlayer.isPlaying) loaderIndicator.smoothToShow()
                }
            }, 200L)
        }
    }


    // The isInitialized check lets this run even when the player was never created; the labels and
    // seek bar are reset in every case.
    private fun stopPlayerAndClearInfo(){
        if(this::qExoPlayer.isInitialized)  qExoPlayer.stop()
        currTime.text = "00:00"
        duration.text = "00:00"
        seekBar.progress = 0
    }

    // A series needs both season and series before it can tune; its title is "Category  |  Season
    // |  Series". The start position is 0 without a VodPref. For a series it is the time saved
    // under key "seasonIndex,seriesIndex" (for example season 1 and series 2 give "1,2"), and 0
    // when there is no entry. For a movie it is the pref's time. Without a quality nothing is
    // tuned.
    private fun tune() {
        if (category.isCategory){
            if (seasonIsNotInit() || seriesIsNotInit()) {
                Util.log("Can not tune: season or series is not initialized")
                return
            }
            info.text = category.name + "  |  " + season.name + "  |  " + series.name
        } else {
            info.text = category.name
        }

        if(!this::quality.isInitialized) return

        if(category.vodPref == null) qExoPlayer.tune(quality.id.toString(), 0L, getLanguage())
        else{
            if(category.isCategory){
                try {
                    val seasonSeriesIndexesKey = category.children.indexOf(season).toString() + "," + season.children.indexOf(series)
                    val seriesTimes = category.vodPref.seriesTimesMap[seasonSeriesIndexesKey] as VodPref.SeriesTimes?
                    qExoPlayer.tune(quality.id.toString(), seriesTimes?.getTime()?:0L, getLanguage())
                } catch (e: Exception) {
                    Util.log("Problem in tune: $e")
                }
            }else{
                qExoPlayer.tune(quality.id.toString(), category.vodPref.time, getLanguage())
            }
        }
        // The pause icon is shown because tuning starts playback.
        playPauseIcon.setImageResource(R.drawable.paus_tmp)
    }

    // While the controls are hidden, a click on any of these views acts like the center key and
    // only brings the controls up. Otherwise each click restarts the auto-hide and acts by view
    // id. Favorite changes only for a logged-in user.
    override fun onClick(v: View?) {
        try {
            if(!isControlsVisible()) {
                onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, null)
                return
            }
            resetInfoHider()

            when (v?.id) {
                R.id.playPause -> {
                    // Records that the user paused, which is true only when this press stops
                    // playback, so data() will not resume it.
                    pausedFromUser = qExoPlayer.isPlaying
                    qExoPlayer.playPause()
                    playPauseIcon.setImageResource(if (qExoPlayer.isPlaying) R.drawable.paus_tmp else R.drawable.play_tmp)
                }

                R.id.favorite -> {
                    if (UserServerParam.isLoggedIn()) {
                        category.isFavorite = !category.isFavorite
                        favoriteIcon.setImageResource(if(category.isFavorite) R.drawable.heart_blue else R.drawable.heart_silk)
                        genPrefData()
                        Vod.saveFavs(this, category)
                    }
                }

                R.id.lang -> {
                    langChooser.visibility = View.VISIBLE
                    langFragment.requestFocus()
                }

                R.id.silkCast -> doSilkCast()
            }
        }catch(e: Exception){
            Util.log("Problem in PlayerActivity => onClick: $e")
        }
    }

    // Does nothing unless SilkCast is connected with at least one active device. The position is
    // sent in whole seconds and clamped at 0: 125900 ms gives "125", a negative time gives "0".
    // With one device the command goes straight to the first active device; with more, a 250 x 70
    // dp dialog lets the user pick one.
    private fun doSilkCast(){
        if (SilkCast.isConnected() && SilkCast.getActiveDeviceCount()>0){
            val currentTime = TimeUnit.MILLISECONDS.toSeconds(qExoPlayer.currentTime).let{
                if (it<0L) 0L else it
            }
            val command = Command(
                SilkCast.pairDeviceList.first().uuid,
                category!!.id.toString(),
                currentTime.toString(),
                if (category!!.isAmediateka) "amediateka" else "vod",
                category!!.imageId.toString(),
                if (category!!.isCategory && isSeasonInit()) category!!.children.indexOf(season).toString() else "0",
                if (category!!.isCategory && isSeriesInit()) season.children.indexOf(series).toString() else "0")

            if (SilkCast.getActiveDeviceCount() == 1) {
                command.device_id = SilkCast.getFirstActiveDevice()?.uuid ?: ""
                SilkCast.sendCommand(command)
            }
            else ActiveDeviceListDialog.show(
                this,
                command,
                Util.dpToPixel(this, 250f).toInt(),
                Util.dpToPixel(this, 70f).toInt())
        }
    }

    // Public check for whether content has been assigned.
    fun isContentInitialized() = this::content.isInitialized

    // A positive dir steps forward; zero or a negative value steps back.
    private fun rewind(dir: Int){
        if (dir > 0) rewindForward() else rewindBackward()
    }

    // One 10 second step back, shown only on the seek bar and labels; the seek itself happens in
    // rewindHiderRunnable, which onKeyUp schedules. A step that starts while the player is playing
    // pauses it and starts a fresh offset. Example: progress 25000 becomes 15000 with the label
    // "-10s"; progress 5000 would go to -5000, so it is clamped to 0 and the label reads "0s",
    // even though rewind still grows.
    private fun rewindBackward() {
        info(true)
        if (qExoPlayer.isPlaying) {
            qExoPlayer.playPause()
            rewind = 0L
        }

        rewindHiderHandler.apply {
            // Cancels a queued commit so that repeated presses build up one combined step rather
            // than seeking partway through.
            removeCallbacks(rewindHiderRunnable)
            Util.show(findViewById<LinearLayout>(R.id.backTime))
            rewind += SECOND_10_IN_MILLIS
            val next = seekBar.progress - SECOND_10_IN_MILLIS

            if (next < 0L) {
                findViewById<TextView>(R.id.backTimeText).text = generateRewindTimeStr(0L)
                seekBar.progress = 0
            }else {
                findViewById<TextView>(R.id.backTimeText).text = "-" + generateRewindTimeStr(rewind)
                seekBar.progress = next.toInt() // what about data more Int.max??
            }
            generateTimeStr(seekBar.progress.toLong(), findViewById(R.id.currTime))
        }
    }

    // One 10 second step forward. Both the offset and the seek bar are capped at the duration.
    // Example: duration 3600000 and progress 3595000 give next 3605000, so progress is set to
    // 3600000 while the label shows "+10s".
    private fun rewindForward() {
        info(true)
        if (qExoPlayer.isPlaying) {
            qExoPlayer.playPause()
            rewind = 0L
        }

        rewindHiderHandler.apply {
            removeCallbacks(rewindHiderRunnable)
            Util.show(findViewById<LinearLayout>(R.id.futureTime))
            rewind += SECOND_10_IN_MILLIS
            if (rewind >= qExoPlayer.duration) rewind = qExoPlayer.duration

            futureTimeText.text = "+" + generateRewindTimeStr(rewind)

            var next = seekBar.progress + SECOND_10_IN_MILLIS
            val duration = qExoPlayer.duration

            seekBar.progress = if (next > duration) duration.toInt() else next.toInt()
            generateTimeStr(seekBar.progress.toLong(), findViewById(R.id.currTime))
        }
    }



    // Every key press counts: server messages may wait until the user has been idle
    override fun onUserInteraction() = InAppNotification.setLastKeyPresTime(System.currentTimeMillis())

    // Only left, right, rewind and fast forward get past the when. Down is consumed for a movie
    // while favorite or lang has focus, and all other keys go to normal handling. With the
    // controls or data panel up, arrows move focus as usual. Without pix info, every key-down,
    // including repeats, takes a 10 second step. An open pix bar takes focus, a running picture
    // rewind swallows the key, and otherwise startTracking lets a held key reach onKeyLongPress
    // while a short press is handled in onKeyUp.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        resetInfoHider()

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ->{}

            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND ->{}

            KeyEvent.KEYCODE_DPAD_DOWN-> {
                 val currentFocus: Int = this.currentFocus?.id ?: 0
                 if (!category.isCategory) {
                     return currentFocus == R.id.favorite || currentFocus == R.id.lang
                 }
                 return false
            }

            else -> return false

        }

        if(isControlsVisible()) return false
        if(isDataVisible()) return false

        if(!pixInfoExists()) {
            rewind(if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) 1 else -1)
            return true
        }

        if(isPixInitialized() && pixFragment.isViewVisible()){
            pixFragment.requestFocus()
            return false
        }

        if(isPixRewinding())
            return true

        if (event != null) {
            event.startTracking()
            return true
        }
        return false
    }

    // Play, pause and play/pause toggle playback and record a user pause. Center and enter stop a
    // running picture rewind, or else bring up the controls. Back goes through onBackPressed. For
    // left and right releases with no overlay up: the release that ends a long press only clears
    // the flag; a short press during a picture rewind calls PixRewind again from the current time;
    // visible step labels schedule the commit 1.1 s after this release; anything else opens the
    // pix bar.
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {

        resetInfoHider()

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND,
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ->{}
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                pausedFromUser = qExoPlayer.isPlaying
                qExoPlayer.playPause()
                playPauseIcon.setImageResource(if (qExoPlayer.isPlaying) R.drawable.paus_tmp else R.drawable.play_tmp)
                return false
            }
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_DPAD_CENTER->{
                if (isPixRewinding()) {
                    pixRewind.stop()
                    return true
                }
                if(!isInfoAndControlsVisible()) {
                    controls(true)
                    playPause.requestFocus()
                }
                return false
            }
            KeyEvent.KEYCODE_BACK->{
                onBackPressed()
                return false
            }
            else -> return false

        }

        if(isControlsVisible()) return false
        if(isDataVisible()) return false

        if (isPixRewinding()) {
            if(keyLongPressWasPerformed){
                keyLongPressWasPerformed = false
                return true
            }
            if (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
                pixRewind.forward(qExoPlayer.currentTime)
            else
                pixRewind.backward(qExoPlayer.currentTime)
            return true
        }

        if(findViewById<LinearLayout>(R.id.futureTime).visibility == View.VISIBLE || findViewById<LinearLayout>(R.id.backTime).visibility == View.VISIBLE){
            rewindHiderHandler.apply {
                removeCallbacks(rewindHiderRunnable)
                postDelayed(rewindHiderRunnable, 1100L)
            }
            return true
        }

        showPixBar()
        return false
    }


    // Set by rewindPix so that the release ending a long press is not also counted as a short
    // press; onKeyUp and pause clear it.
    private var keyLongPressWasPerformed = false

    // Ignored while a picture rewind already runs. The auto-hide is cancelled so the info bar
    // stays up for the whole rewind; pixRewindStopped restarts it. It always returns true, so the
    // long press is consumed.
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        if(isPixRewinding()) return true

        infoHiderHandler.removeCallbacks(infoHiderHandlerRunnable)
        info(true)

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_MEDIA_REWIND -> rewindPix(-1)
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> rewindPix(1)
        }
        return true

    }

    // Needs PixRewind and pix info. It pauses the player, clears any old bitmap while the image
    // view is gone so that a stale frame is not shown first, and starts the rewind from the
    // current position.
    private fun rewindPix(direction: Int) {
        if (isPixRewindInitialized() && pixInfoExists()) {
            keyLongPressWasPerformed = true

            if (qExoPlayer.isPlaying)   qExoPlayer.pause()

            if (pixRewindImageView.visibility == View.GONE) pixRewindImageView.setImageBitmap(null)

            if (direction > 0)  pixRewind.forward(qExoPlayer.currentTime)
            else                pixRewind.backward(qExoPlayer.currentTime)
        }

    }

    private fun isInfoBarVisible                () = infoBar.visibility    ==     View.VISIBLE
    fun isControlsVisible                       () = controls.visibility   ==     View.VISIBLE
    private fun isInfoAndControlsVisible        () = isInfoBarVisible() && isControlsVisible()

    // Open only when translationY is exactly 0, so the panel counts as open once its slide-in has
    // finished, and no longer counts as open once a slide-out has started moving it.
    fun isDataVisible() = dataFragment.translationY == 0.0f

    /*
     * IF I'll modify this method, I need to take a look at onResume method to
     * not forget to fill form with season, series
     */
    private fun data(open: Boolean, play: Boolean = true) {
        // Opening highlights the current season, slides the panel up over 200 ms, scrolls the
        // series list to the current series 100 ms later and moves focus to it. It pauses playback
        // unless the user already paused.
        if (open && !isDataVisible()) {
            vodDataFragment.seasonFragment!!.highlight()
            dataFragment.animate().translationY(0f).setDuration(200).start()
            Handler().postDelayed(object: Runnable{
                override fun run() {
                    if(!seasonIsNotInit() && !seriesIsNotInit()){
                        val postion = season.children.indexOf(series)
                        vodDataFragment.seriesFragment!!.scrollTo(postion)
                    }
                }
            }, 100L)
            findViewById<FrameLayout>(R.id.seriesFragment).requestFocus()

            if (!pausedFromUser && isPlayerInit())
                qExoPlayer.playPause()

        } else if (!open && isDataVisible()) {
            // Closing slides the panel down and resumes playback unless the user paused or play is
            // false. In that case pausedFromUser is cleared instead, so it covers only one open
            // and close cycle. 220 ms later, after the 200 ms slide, the season list scrolls back
            // to temporarySeason (used once) or to the current season, and the series list
            // refreshes.
            dataFragment.animate().translationY(Util.getDisplayPoint(this).y.toFloat()).setDuration(200).start()
            playPause.requestFocus()
            if (!pausedFromUser && play && isPlayerInit())
                qExoPlayer.playPause()
            else pausedFromUser = false

            Handler().postDelayed(object: Runnable{
                override fun run(){
                    if(seasonIsNotInit()) return

                    if(temporarySeason != null){
                        vodDataFragment.seasonFragment!!.scrollTo(category.children.indexOf(temporarySeason))
                        temporarySeason = null
                    }else{
                        vodDataFragment.seasonFragment!!.scrollTo(category.children.indexOf(season))
                    }

                    vodDataFragment.seriesFragment!!.refresh()
                }
            }, 220L)

        } else if(!open && play && isPlayerInit()){
            qExoPlayer.playPause()
        }
    }

    // Lets the data panel record a season to scroll back to when it closes.
    fun setTemporarySeason(curSeason : VodCategory)  {
        temporarySeason = curSeason
    }


    // Acts only on a real change: showing needs info bar and controls not both visible, and hiding
    // needs both visible. Showing sets each view VISIBLE as its 200 ms fade-in starts. Hiding
    // fades over 150 ms; blur and controls become GONE at the end, and the info bar becomes GONE
    // as its fade starts. Hiding also closes the language chooser and parks focus on the decor
    // view, then gives it back to playPause after 100 ms.
    private fun controls(open: Boolean) {
        if (!open && !isInfoAndControlsVisible()) return
        if (open && isInfoAndControlsVisible()) return

        if (open) {
            playPause.requestFocus()
            playerBlur.animate().alpha(1.0f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    playerBlur.visibility = View.VISIBLE
                }
            }).start()
            infoBar.animate().alpha(1.0f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    infoBar.visibility = View.VISIBLE
                }
            }).start()
            controls.animate().alpha(1.0f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    controls.visibility = View.VISIBLE
                }
            }).start()
        } else {
            playerBlur.animate().alpha(0.0f).setDuration(150).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationStart(animation)
                    playerBlur.visibility = View.GONE
                }
            }).start()
            infoBar.animate().alpha(0.0f).setDuration(150).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationEnd(animation)
                    infoBar.visibility = View.GONE
                }
            }).start()
            controls.animate().alpha(0.0f).setDuration(150).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationStart(animation)
                    controls.visibility = View.GONE
                }
            }).start()
            langChooser.visibility = View.INVISIBLE
            window.decorView.requestFocus()
            Handler().postDelayed(object: Runnable{
                override fun run(){
                    playPause.requestFocus()
                }
            }, 100L)
        }
    }

    // Same pattern for the info bar alone: a no-op when it is already in the requested state, a
    // 200 ms fade-in, and a 150 ms fade-out that sets GONE as the fade starts.
    fun info(show: Boolean) {
        if (!show && !isInfoBarVisible()) return
        if (show && isInfoBarVisible()) return
        if (show) {
            infoBar.animate().alpha(1.0f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    infoBar.visibility = View.VISIBLE
                }
            }).start()
        } else {
            infoBar.animate().alpha(0.0f).setDuration(150).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationEnd(animation)
                    infoBar.visibility = View.GONE
                }
            }).start()
        }
    }

    private fun isPixInitialized            () = this::pixFragment.isInitialized
    private fun isPixRewindInitialized      () = this::pixRewind.isInitialized
    // True when the current quality of the content has pix info; content is checked first because
    // it may still be uninitialized.
    private fun pixInfoExists               () = this::content.isInitialized && content.currentQuality != null && content.currentQuality.vodPixInfo != null
    // A picture rewind counts as running exactly while pixRewindImageView is visible;
    // isActuallyPlaying and onPixTimeUpdate hide it to end that state.
    private fun isPixRewinding              () = Util.isVisible(pixRewindImageView)

    // Each press removes one layer: the pix bar, then the data panel together with the controls,
    // then the controls with the info bar, then the info bar alone, and only then leaves the
    // player with the position saved.
    override fun onBackPressed() {
        if(isPixInitialized() && pixFragment.isViewVisible()){
            pixFragment.hide()
            info(false)
            playPause.requestFocus()
            return
        }

        if (isDataVisible()){
            controls(false)
            data(false)
        }else if (isInfoAndControlsVisible()) {
            controls(false)
        }else if (isInfoBarVisible()) {
            info(false)
        }else {
            backPressed()
        }
    }

    // History is saved only for a logged-in user, and only after the player has been stopped.
    private fun backPressed() {
        stopPlayerAndClearInfo()
        if(UserServerParam.isLoggedIn()){
            genPrefData()
            Vod.saveHistory(this, category)
        }
        finish()
    }

    // Public exit that removes every overlay at once, tears playback down and then finishes
    // through backPressed.
    fun close() {

        if (isDataVisible()) {
            controls(false)
            data(false)
        }

        if (isInfoAndControlsVisible()) controls(false)

        if (isInfoBarVisible()) info(false)

        pause()
        backPressed()

    }

    // Saves history when the user leaves with the home key, but only for a logged-in user.
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if(UserServerParam.isLoggedIn()){
            genPrefData()
            Vod.saveHistory(this, category)
        }

    }

    // Builds a VodPref for the category from the player's position, reusing the category's
    // existing seriesTimesMap object when there is one. A time within 500 ms of the end is stored
    // as 0. For a series, a season or series that cannot be found becomes index 0: indexOf returns
    // -1, or an uninitialized field throws. The episode's SeriesTimes is then stored under
    // "seasonIndex,seriesIndex", for example "0,4".
    private fun genPrefData() {
        var timesMap: MutableMap<String, VodPref.SeriesTimes> = HashMap()
        if(category.vodPref != null){
            timesMap = category.vodPref.seriesTimesMap
        }

        val pref = VodPref(category)
        pref.setSeriesTimesMap(timesMap)
        pref.setTime(qExoPlayer.currentTime)
        pref.setDuration(qExoPlayer.duration)

        if (pref.getTime() == pref.getDuration() || Math.abs(pref.getTime() - pref.getDuration()) < 500)
            pref.setTime(0L)

        if (category.isSeries) {
            pref.setIsSeries(true)
            try {
                pref.setSeasonIndex(category.children.indexOf(season))
                if (pref.getSeasonIndex() < 0) pref.setSeasonIndex(0)
            } catch (e: Exception) {
                pref.setSeasonIndex(0)
            }
            try {
                pref.setSeriesIndex(category.children[pref.getSeasonIndex()].children.indexOf(series))
                if (pref.getSeriesIndex() < 0) pref.setSeriesIndex(0)

                val times = pref.SeriesTimes()
                times.setTime(qExoPlayer.currentTime)
                times.setDuration(qExoPlayer.duration)

                if (times.getDuration() == times.getTime() || Math.abs(times.getTime() - times.getDuration()) < 500)
                times.setTime(0L)

                times.setIndexes(pref.getSeasonIndex().toString() + "," + pref.getSeriesIndex())
                pref.getSeriesTimesMap().put(times.getIndexes(), times)

            } catch (e: Exception) {
                Util.log("Problem in genPrefData while setting up seasons and times: $e")
                pref.setSeriesIndex(0)
            }

        } else {
            pref.setIsSeries(false)
        }
    }



    // Focus on tvGuidePointer while the controls are visible saves the current episode's progress,
    // refreshes the series list so it shows that progress, and opens the data panel. For the other
    // LinearLayout controls, child 1 is visible only while the control has focus.
    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        try {
            if (v == null) return;

            if (hasFocus && v!!.id == R.id.tvGuidePointer) {

                if (!isControlsVisible()) return
                setSeriesVodPrefTimeProgress()

                vodDataFragment.seriesFragment!!.refreshInnerAdapter()

                data(true)

            } else if (v is LinearLayout) {
                v.getChildAt(1).visibility = if(hasFocus) View.VISIBLE else View.INVISIBLE
            }

        } catch (e: Exception) {
            Util.log("Problem in PlayerActivity => onFocusChange: $e")
        }
    }


    // Stores the language in lowercase in preferences and on the quality, shows it in uppercase,
    // closes the chooser, returns focus to the lang button and switches the player's audio
    // language.
    fun changeLanguage(language: String) {
        resetInfoHider()
        val lang = language.lowercase()
        Util.add(this, Keys.Prefs.VOD_LANGUAGE, lang)
        quality!!.setCurrentLanguage(lang)
        langText.text = language.uppercase()
        langChooser.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.lang).requestFocus()

        qExoPlayer.changeLanguage(lang)
    }

    // Runs when an episode ends. Not the last in its season: move to the next index. Last in its
    // season but not the last season: move to the first series of the next season; for example,
    // series 7 of 8 in season 0 of 3 leads to key "1,0". Last of the last season: reset a
    // near-finished saved time to 0 and stop. Before switching, an empty SeriesTimes entry is
    // created for the target key if there is none. A target without vodContent is requested from
    // the server while the loader shows and playback stays stopped.
    private fun nextSeries() {
        if (!category.isSeries) {
            Util.log("This is movie, can not tune to next series")
            return
        }

        if (seasonIsNotInit() || seriesIsNotInit()) {
            Util.log("Season or series is not initialized so can not tune to next series")
            return
        }

        Util.log("to next series")

        if (season.children.indexOf(series) == season.children.size - 1) {           //if last series

            if (category.children.indexOf(season) + 1 == category.children.size) {     //if last season

                val seasonSeriesIndexesKey = category.children.indexOf(season).toString() + ',' + season.children.indexOf(series)

                if (category.vodPref != null) {

                    val seriesTimes = category.vodPref.seriesTimesMap[seasonSeriesIndexesKey] as VodPref.SeriesTimes?

                    if (seriesTimes != null && (seriesTimes.getTime() == seriesTimes.getDuration() || Math.abs(seriesTimes.getTime() - seriesTimes.getDuration()) < 500))
                        seriesTimes.setTime(0L)
                }

                Util.log("last season, last series, nothing to show")
                return
            } else {

                val nextSeason = category.children[category.children.indexOf(season) + 1]

                if (nextSeason.children == null || nextSeason.children.size == 0) {
                    Util.log("Season " + nextSeason.name + " does not have series, nothing to show")
                    return
                }

                val nextSeries = nextSeason.children[0]
                val seasonIndexesKey = (category.children.indexOf(season) + 1).toString() + ",0"

                val pref = if (category.vodPref != null) category.vodPref else VodPref().also { category.vodPref = it }

                if (pref.getSeriesTimesMap()[seasonIndexesKey] == null) {

                    val times = pref.SeriesTimes()
                    times.setIndexes(seasonIndexesKey)
                    pref.getSeriesTimesMap().put(seasonIndexesKey, times)
                }

                if (nextSeries.vodContent == null) {
                    showLoaderAndHideData(false)
                    NetworkTask.exec(getVodServerParamContent(nextSeason, nextSeries))
                }else {
                    tuneToContent(nextSeason, nextSeason.children[0])
                }

                vodDataFragment.seriesFragment!!.refresh()
            }

        } else {//when series is NOT last (in season)

            val nextSeries = season.children[season.children.indexOf(series) + 1]
            val seasonSeriesIndexesKey = category.children.indexOf(season).toString() + ',' + (season.children.indexOf(series) + 1)

            val pref = if (category.vodPref != null) category.vodPref else VodPref().also { category.vodPref = it }

            if (pref.getSeriesTimesMap()[seasonSeriesIndexesKey] == null) {

                val times = pref.SeriesTimes()
                times.setIndexes(seasonSeriesIndexesKey)
                pref.getSeriesTimesMap().put(seasonSeriesIndexesKey, times)
            }

            if (nextSeries.vodContent == null) {
                showLoaderAndHideData(false)
                NetworkTask.exec(getVodServerParamContent(season, nextSeries))
            } else {
                tuneToContent(season, season.children[season!!.children.indexOf(series) + 1])
            }

            vodDataFragment.seriesFragment!!.refresh()
        }
    }


    // Builds the content request for the Amediateka or the regular VOD server, according to the
    // category's flag.
    private fun getVodServerParamContent(season: VodCategory, vodCategory: VodCategory): ServerParam =
            if(category.isAmediateka)
                AmediatekaServerParam(this, ServerSignal.LOAD_VOD_CONTENT, vodCategory, season, null)
            else
                VodServerParam(this, ServerSignal.LOAD_VOD_CONTENT, vodCategory, season, null)


    // Does nothing unless the activity is at least started. It hides the loader, starts the 1 s
    // progress loop, sets the duration label and the seek bar maximum in ms, and loads the
    // player's languages into the chooser.
    fun playbackStarted(contentDuration : Long){
        if(!Util.isAtLeastStarted(this)) return

        loaderIndicator.hide()
        setupHandler(true)
        generateTimeStr(contentDuration, findViewById(R.id.duration))
        seekBar.max =contentDuration.toInt()


        langText.text = qExoPlayer.getCurrentLanguage().uppercase()

        langFragment.updateData(qExoPlayer.languages, qExoPlayer.currentLanguage)

    }

    fun bufferingData(){
        loaderIndicator.show()
    }

    // Stops the progress loop before nextSeries tunes the next episode.
    fun playbackEnded(){
        loaderIndicator.hide()
        setupHandler(false)
        nextSeries()
    }

    // Every second, copies the player's position to the seek bar and time label. Updates are
    // skipped while a picture rewind runs, so onPixTimeUpdate controls the seek bar then. It
    // reposts itself every time, so only setupHandler(false) stops it.
    override fun run() {
        if (qExoPlayer.isPlaying && !isPixRewinding()) {
            seekBar.progress = qExoPlayer.currentTime.toInt()
            generateTimeStr(qExoPlayer.currentTime, findViewById(R.id.currTime))
        }
        handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
    }


    // Needs season and series. With a VodPref present, it writes the seek bar's position and
    // maximum into the entry for the current key (for example "2,5"), and only if that entry
    // exists. Without a VodPref it creates one and stores an entry built from the player's time,
    // set to 0 within 500 ms of the end.
    private fun setSeriesVodPrefTimeProgress() {
        if (seasonIsNotInit() || seriesIsNotInit()) {
            Util.log("can not save series time progress in prefs, because season or series is not initialized")
            return
        }
        try {
            val seasonSeriesIndexesKey = category.children.indexOf(season).toString() + ',' + season.children.indexOf(series)

            if (category.vodPref != null) {
                if (category.vodPref.seriesTimesMap != null) {

                    val seriesTimes = category.vodPref.seriesTimesMap[seasonSeriesIndexesKey] as VodPref.SeriesTimes?

                    if (seriesTimes != null) {
                        seriesTimes.setDuration(seekBar.max.toLong())
                        seriesTimes.setTime(seekBar.progress.toLong())
                    }
                }
            } else {
                category.setVodPref(VodPref())

                val pref = category.vodPref

                val times = pref.SeriesTimes()
                times.setTime(qExoPlayer.currentTime)
                times.setDuration(qExoPlayer.duration)

                if (times.getTime() == times.getDuration() || Math.abs(times.getTime() - times.getDuration()) < 500)
                    times.setTime(0L)

                pref.getSeriesTimesMap().put(seasonSeriesIndexesKey, times)
            }

        } catch (e: Exception) {
            Util.log("Problem in PlayerActivity => setSeriesVodPrefTimeProgress: $e")
        }

    }

    // Splits ms into hours, minutes left after the hours, and seconds left after the minutes.
    // Example: 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, each
    // formatted through Util.format02. Hours are left out when 0, and minutes print as "00:" when
    // 0.
    private fun generateTimeStr(time: Long, timeTextView: TextView) {

        var hours = TimeUnit.MILLISECONDS.toHours(time)
        var minutes = TimeUnit.MILLISECONDS.toMinutes(time)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(minutes)
        minutes -= TimeUnit.HOURS.toMinutes(hours)

        timeTextView.text =
                            (if (hours > 0) Util.format02(hours.toInt()) + ":" else "") +
                            (if (minutes > 0)   Util.format02(minutes.toInt()) + ":" else "00:") +
                            Util.format02(seconds.toInt())
    }

    // Gives seconds alone under one minute, for example 30000 gives "30s". Otherwise it gives
    // minutes and seconds, and a single-digit second gets two extra spaces: 70000 gives "1m 10s"
    // and 65000 gives "1m   5s". Hours are never shown, so 3670000 also gives "1m 10s".
    private fun generateRewindTimeStr(rewindTime: Long): String {
        var hours = TimeUnit.MILLISECONDS.toHours(rewindTime)
        var minutes = TimeUnit.MILLISECONDS.toMinutes(rewindTime)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(rewindTime) - TimeUnit.MINUTES.toSeconds(minutes)
        minutes -= TimeUnit.HOURS.toMinutes(hours)

        val ss = seconds.toInt().toString() + "s"

        var time = ""
        if (minutes.toInt() == 0) time = ss
        else time = "${minutes.toInt()}" + "m " + (if (seconds.toInt() <= 9) "  " else "") + "${seconds.toInt()}" + "s"
        return time

    }

    // Uses the saved preference first, then the app's default language string, and "en" only when
    // both are null.
    fun getLanguage(): String {
        return Util.get(this, Keys.Prefs.VOD_LANGUAGE, null) ?: Util.getStrFromRes(this, R.string.defaultLanguage) ?: "en"
    }


    private fun isSeasonInit            () = this::season.isInitialized
    private fun isSeriesInit            () = this::series.isInitialized
    private fun seasonIsNotInit         () = !isSeasonInit()
    private fun seriesIsNotInit         () = !isSeriesInit()
    private fun isPlayerInit            () = this::qExoPlayer.isInitialized




    // Shows the rewind speed, for example speed 4 as "4X", in the forward label when direction is
    // positive or the backward label when it is negative, hiding the other label. A direction of 0
    // leaves both labels as they are.
    override fun pixRewindStarted(speed: Int, direction: Int) {
        val speedStr = speed.toString() + "X"

        if (direction > 0) {
            Util.hide(findViewById<LinearLayout>(R.id.backTime))
            futureTimeText.text = speedStr
            Util.show(findViewById<LinearLayout>(R.id.futureTime))
        } else if (direction < 0) {
            Util.hide(findViewById<LinearLayout>(R.id.futureTime))
            backTimeText.text = speedStr
            Util.show(findViewById<LinearLayout>(R.id.backTime))
        }
    }

    // Expects pixRewindImageView's tag to be a Long holding the target position; otherwise the
    // cast throws. It seeks there, plays, restarts the auto-hide and hides both rewind labels.
    override fun pixRewindStopped() {
        val newCurrentTime = pixRewindImageView.tag as Long
        qExoPlayer.tuneToTime(newCurrentTime.toInt())
        qExoPlayer.play()
        resetInfoHider()
        Util.hide(findViewById<LinearLayout>(R.id.backTime))
        Util.hide(findViewById<LinearLayout>(R.id.futureTime))
    }

    // Negative times are clamped to 0 before the seek bar and label are updated. Reaching 0 stops
    // the rewind. Reaching the duration clears the rewind, hides its views and runs playbackEnded,
    // which moves on to the next episode.
    override fun onPixTimeUpdate(curTime: Long) {

        var currentTime = curTime

        if (currentTime < 0) currentTime = 0

        seekBar.progress = currentTime.toInt()
        generateTimeStr(currentTime, findViewById(R.id.currTime))

        if (currentTime <= 0L) {
            pixRewind.stop()
        } else if (currentTime >= qExoPlayer.duration) {
            pixRewind.clear()
            Util.hide(findViewById<LinearLayout>(R.id.backTime))
            Util.hide(findViewById<LinearLayout>(R.id.futureTime))
            Util.hide(findViewById<ImageView>(R.id.pixRewindImageView))
            playbackEnded()
        }

    }


    // Hiding the rewind image ends the state isPixRewinding reports, so the progress tick and key
    // handling go back to normal playback.
    fun isActuallyPlaying(){
        Util.hide(pixRewindImageView)
        if(isPixRewindInitialized()) pixRewind.reset()
    }

    fun requestFocus() {
        playPause.requestFocus()
    }


}

/*
 * Plays a TV channel live or at a shifted past time, and keeps the on-screen info, controls, EPG
 * guide panel and thumbnail strip in step with playback. A tune starts in tuneToContent and goes
 * through tune. From there it goes straight to postTune, or, when a load balancer URL is
 * configured, through onAquaBalancerResult, which picks the server and then calls postTune. The
 * player reports back through playerStatusCallback and serverStatusCallback; these set playMode
 * and, on stalls or missing data, ask the balancer for another server or fall back to live. A
 * one-second run loop on handler keeps virtualTime, livePlayingTime, the clock and the current
 * programme up to date, while remote keys drive channel stepping, doubling rewind speeds, the
 * guide panel, the strip and a time-shift picker.
 */
package com.priletra.android.generic.tv.app.home.channels.tv

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.priletra.android.client.lib.PriletraPlayer
import com.priletra.android.generic.tv.app.App
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.helper.ChanPackageDialog
import com.priletra.android.generic.tv.app.helper.FAnalytics
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.helper.HelperK
import com.priletra.android.generic.tv.app.helper.StatisticNew
import com.priletra.android.generic.tv.app.helper.TuneHelper
import com.priletra.android.generic.tv.app.home.channels.tv.griddata.EpgCardPresenter
import com.priletra.android.generic.tv.app.home.channels.tv.griddata.GridDataFragment
import com.priletra.android.generic.tv.app.home.silkcast.ActiveDeviceListDialog
import com.priletra.android.generic.tv.app.home.vod.Vod
import com.priletra.android.generic.tv.app.inappnotification.InAppNotification
import com.priletra.android.generic.tv.app.networking.http.AmediatekaServerParam
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.EpgServerParam
import com.priletra.android.generic.tv.app.networking.http.FavChannelsServerParam
import com.priletra.android.generic.tv.app.networking.http.NetworkTask
import com.priletra.android.generic.tv.app.networking.http.ServerSignal
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.generic.tv.app.networking.http.StatisticsServerParamNew
import com.priletra.android.generic.tv.app.networking.http.VodServerParam
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCast
import com.priletra.android.generic.tv.app.networking.silkcast.SilkCastCallback
import com.priletra.android.generic.tv.app.pix.PixCardView
import com.priletra.android.generic.tv.app.pix.PixFragment
import com.priletra.android.tools.PlayMode
import com.priletra.android.tools.Priletra
import com.priletra.android.tools.ScrollPosition
import com.priletra.android.tools.Time
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Channel
import com.priletra.android.tools.base.ChannelPackage
import com.priletra.android.tools.base.Command
import com.priletra.android.tools.base.Epg
import com.priletra.android.tools.base.Pix
import com.priletra.android.tools.config.AppConfig
import com.priletra.aqua.load.balancer.AquaItem
import com.priletra.aqua.load.balancer.AquaLoadBalancer
import com.priletra.aqua.load.balancer.AquaLoadBalancerCallback
import com.priletra.aqua.load.balancer.AquaLoadBalancerFeedback
import com.priletra.aqua.load.balancer.AquaStatus
import com.priletra.aqua.load.balancer.StreamingProtocol
import com.squareup.picasso.Picasso

import java.util.Calendar
import java.util.Collections
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The activity is its own Runnable for the one-second tick posted on handler. It is also the click
 * and focus listener of the control buttons and the callback of the player, the load balancer, the
 * channel package and the thumbnail strip, so all those events land in this one object and share
 * its fields.
 */
class TV : FragmentActivity(), Runnable, View.OnClickListener, View.OnFocusChangeListener,
    PriletraPlayer.PriletraPlayerCallBack, AquaLoadBalancerCallback,
    ChannelPackage.Callback, PixFragment.PixItemClickCallback {

    /**
     * Carries the one-second run() tick, posted with this activity as the Runnable; tune and stop
     * remove it, and onResume and the LIVE and NORMAL player statuses post it again.
     */
    val handler = Handler()

    /**
     * Position written by each run() tick; the no-recording fallbacks in
     * emptyAquaLoadBalancerResult and handleNoRecording resume from it, and tune to live while it
     * is still 0.
     */
    var livePlayingTime: Long = 0
    /**
     * Index of curChan in ChannelsServerParam.getChannels(); it is -1 when the channel is not in
     * that list, a case the channel-stepping tuneToContent overload handles by sorting it in
     * temporarily.
     */
    private var curChanIndex: Int = 0
    /**
     * Server-corrected clock taken once in onCreate through currentMiddlewareTime(); this class
     * does not refresh it, and it serves as the fallback whenever the player reports no positive
     * position.
     */
    var middlewareTime: Long = 0
    /**
     * Best known playback time: postTune sets it to the requested time, or to middlewareTime at
     * live, and run() overwrites it each second with the player position less getTimeShiftMS().
     */
    var virtualTime: Long = 0
    /**
     * Time of the last shifted tune, set only for a positive time; dataFragment(false) reloads the
     * guide at it when the panel closes and then sets it back to 0.
     */
    var epgDateTime: Long = 0
    private var timeShiftDialog: Dialog? = null
    private var packageDialog: Dialog? = null
    /**
     * True from the moment rewind() posts rewindRunnable until that runnable steps or
     * stopRewindHandler cancels it, so key-down repeats of a held key post it only once.
     */
    private var rewindHandlerStarted: Boolean = false
    /**
     * The sign picks the direction of the next startRewind step: negative rewinds backward, zero
     * or positive goes forward.
     */
    private var rewindDirection: Int = 0
    /**
     * Guide panel height in pixels, also used as its hidden translationY; the panel counts as
     * shown only at translationY 0.
     */
    private var dataFragmentYTrans: Float = 0F
    /**
     * Last status passed to playerStatusCallback; isPriletraPlayerPlaying reads it to decide when
     * the network-timeout notice may go.
     */
    private var currentPlayerStatus: PriletraPlayer.PlayerStatus? = null
    /**
     * Holds the five-second retune posted by showMessageChannelIsOff; the LIVE, NORMAL, PAUSE,
     * STOP, FORWARD and BACKWARD statuses all clear it, so a stream that starts working is not
     * re-tuned.
     */
    private val retuneHandler = Handler()
    /**
     * Earliest start reported by the balancer for the current channel, reset to 0 on every tune;
     * the time-shift dialog multiplies it by 1000 for its lower bound.
     */
    private var minTimeShiftSec: Long = 0
    /**
     * Programme containing the current position; findCurEpgInfoRun compares against it so the info
     * text and seek bar maximum are rebuilt only when the programme changes.
     */
    internal var curEpg: Epg? = null

    private var player: PriletraPlayer? = null

    /**
     * Drives most branches of the key, click and info-hider logic; postTune, startRewind,
     * playPause, centerClick and the player callbacks all write it.
     */
    var playMode: PlayMode = PlayMode.NONE

    /**
     * Assigned from the intent's channel index on the first onResume and kept across later
     * resumes; tuneToContent replaces it. Reading it before the first resume throws.
     */
    lateinit var curChan: Channel

    private var chanLayout = 0

    /**
     * Resource flag read in onCreate; when false, package limits are neither checked on tune nor
     * their timers stopped in stop().
     */
    private var isChanPackageCheckEnabled = false

    /**
     * Schedules chanPackRunnable, which slides the package banner out after
     * CHAN_PACK_INFO_HIDE_INTERVAL.
     */
    val chanPackHandler = Handler()

    /**
     * Delays the first rewind step of a held arrow key by REWIND_SHOW_INTERVAL; see rewind() and
     * stopRewindHandler().
     */
    private val rewindHandler = Handler()
    lateinit var gridDataFragment: GridDataFragment

    /**
     * Thumbnail strip fragment, placed into its container in onCreate; many key paths check
     * isViewVisible() on it before acting.
     */
    private var pixFragment = PixFragment()

    /**
     * Posts infoHiderHandlerRunnable; resetInfoHider and the runnable's own re-arm are the only
     * places that schedule it.
     */
    private val infoHiderHandler = Handler()

    /**
     * Set when rewindRunnable has already taken a step for a held arrow key. The matching key-up
     * in onKeyUp sees it, clears it and skips its own step, so one hold gives one step.
     */
    private var increasedFromHandler = false

    /**
     * Current trick-play multipliers, where 1 means that direction is idle; startRewind doubles
     * one and puts the other back to 1.
     */
    private var backwardSpeed: Int = 1
    private var forwardSpeed: Int = 1

    /**
     * Holds delayed fallbacks: noRecordingRunnable (live after five seconds) and the one-second
     * anonymous retries in emptyAquaLoadBalancerResult and handleNoRecording. stop() clears all of
     * them at once.
     */
    private val noRecordingHandler: Handler = Handler()
    /**
     * Returns to live when no recording and no other live server are available; postTune and
     * emptyAquaLoadBalancerResult remove it, but only by this reference.
     */
    private val noRecordingRunnable = object : Runnable {
        override fun run() {
            Util.log("nearestTime is N/A tuning to live on ui thread!")
            tune(0L)
        }
    }

    fun getPlayer(): PriletraPlayer? {
        return player
    }

    fun setPlayer(player: PriletraPlayer?) {
        this.player = player
    }

    /**
     * Slides the package banner 80 dp above its place; a negative translationY already means
     * hidden, so it returns without animating.
     */
    internal val chanPackRunnable = object : Runnable {
        override fun run() {
            val cast = findViewById<TextView>(R.id.chanPackInfo)
            if (cast.translationY < 0) return
            findViewById<TextView>(R.id.chanPackInfo).animate()
                    .translationY(-Util.dpToPixel(this@TV, 80f))
                    .setDuration(200)
                    .start()
        }
    }

    /**
     * Fired INFO_HIDER_INTERVAL after the last reset. While rewinding, fast-forwarding or paused
     * it re-arms itself so the info stays up; otherwise it hides controls and info.
     */
    private val infoHiderHandlerRunnable = object : Runnable {
        override fun run() {

            when {
                playMode == PlayMode.BACKWARD ||
                        playMode == PlayMode.FORWARD ||
                        playMode == PlayMode.PAUSE -> resetInfoHider()
                else -> controlsAndInfo(false)
            }

        }
    }

    /**
     * Removing before posting keeps a single pending hide, so each key-up or click pushes the hide
     * a full interval into the future.
     */
    fun resetInfoHider(){
        infoHiderHandler.removeCallbacks(infoHiderHandlerRunnable)
        infoHiderHandler.postDelayed(infoHiderHandlerRunnable, INFO_HIDER_INTERVAL)
    }

    /**
     * Posted five seconds after a channel-off notice. If the user has left live mode meanwhile it
     * does nothing; otherwise it tunes curChan to live again.
     */
    private val retuneHandlerRunnable = object : Runnable {
        override fun run() {
            if (playMode != PlayMode.LIVE) return
            Util.log("tuning to live on ui thread from channel is of message after 5 seconds!")
            tuneToContent(curChan, 0L)
        }
    }

    /**
     * Runs when a held arrow key outlasts REWIND_SHOW_INTERVAL and flags the step, so onKeyUp does
     * not add another when the key is released.
     */
    private val rewindRunnable = object : Runnable {
        override fun run() {
            increasedFromHandler = true

            startRewind()
        }
    }

    /**
     * Takes one trick-play step in rewindDirection. The speed doubles (1, 2, 4, 8 and so on) while
     * it is below MAX_REWIND_SPEED, the opposite direction's overlay is collapsed and its speed
     * reset, the player gets the new speed and the info bar is shown. Trace backward from idle:
     * backwardSpeed 1 becomes 2, minus10s is revealed with a scale-in and rewindBackward(2) is
     * sent; a second call makes it 4 and only updates the label.
     */
    private fun startRewind() {
        // Any cloud notice is hidden first so it does not sit over the trick-play overlay.
        cllCloudNotification(false)

        if (rewindDirection < 0) {
            if (backwardSpeed < MAX_REWIND_SPEED) {
                //  hide forward
                if (forwardSpeed > 1) {
                    // A running fast-forward is undone on screen by shrinking its icon back to the
                    // collapsed position used in setupRewind, then hiding its group when the
                    // animation ends.
                    val f = Util.dpToPixel(this, REWIND_ICON_TRANS_Y)
                    val g = Util.dpToPixel(this, REWIND_ICON_TRANS_X_FORWARD)
                    findViewById<ImageView>(R.id.plus10sIcon).animate()
                            .scaleX(0f).scaleY(0f)
                            .translationY(f)
                            .translationX(g)
                            .setDuration(REWIND_ANIM_DURATION)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    // ViewPropertyAnimator keeps its listener for later animations
                                    // on the same view, so it is cleared here before another
                                    // animate() call could re-run this end callback.
                                    findViewById<ImageView>(R.id.plus10sIcon).animate().setListener(null)

                                    val r = findViewById<TextView>(R.id.plus10sText)
                                    r.visibility = View.GONE
                                    Util.hide(findViewById(R.id.plus10s))
                                }
                            })
                            .start()
                }
                backwardSpeed *= 2
                playMode = PlayMode.BACKWARD

                // Resetting the other direction means a later switch starts again at 2X rather
                // than at the old speed.
                forwardSpeed = 1

                //rewind
                val r = findViewById<TextView>(R.id.minus10sText)
                r.text = "${backwardSpeed}X"

                // Only the first step reveals the group and scales the icon in; later steps just
                // change the speed label.
                if (backwardSpeed == 2) {
                    val q = findViewById<LinearLayout>(R.id.minus10s)
                    q.visibility = View.VISIBLE

                    findViewById<ImageView>(R.id.minus10sIcon)
                            .animate()
                            .scaleX(1f).scaleY(1f)
                            .translationX(0f).translationY(0f)
                            .setDuration(REWIND_ANIM_DURATION)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    findViewById<ImageView>(R.id.minus10sIcon).animate().setListener(null)

                                    val r = findViewById<TextView>(R.id.minus10sText)
                                    r.visibility = View.VISIBLE
                                }
                            })
                            .start()
                }

                player?.rewindBackward(backwardSpeed)

                info(true)
            }
        } else {
            // At the live edge there is nothing ahead, so fast-forward is refused and the speeds
            // stay as they are.
            if (playMode == PlayMode.LIVE) return
            if (forwardSpeed < MAX_REWIND_SPEED) {
                //  hide backward
                if (backwardSpeed > 1) {
                    val f = Util.dpToPixel(this, REWIND_ICON_TRANS_Y)
                    val g = Util.dpToPixel(this, REWIND_ICON_TRANS_X)
                    findViewById<ImageView>(R.id.minus10sIcon).animate()
                            .scaleX(0f).scaleY(0f)
                            .translationY(f)
                            .translationX(g)
                            .setDuration(REWIND_ANIM_DURATION)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    findViewById<ImageView>(R.id.minus10sIcon).animate().setListener(null)

                                    val r = findViewById<TextView>(R.id.minus10sText)
                                    r.visibility = View.GONE
                                    Util.hide(findViewById(R.id.minus10s))
                                }
                            })
                            .start()
                }
                forwardSpeed *= 2
                playMode = PlayMode.FORWARD

                backwardSpeed = 1

                val r = findViewById<TextView>(R.id.plus10sText)
                r.text = "${forwardSpeed}X"

                if (forwardSpeed == 2) {
                    val q = findViewById<LinearLayout>(R.id.plus10s)
                    q.visibility = View.VISIBLE

                    findViewById<ImageView>(R.id.plus10sIcon)
                            .animate()
                            .scaleX(1f).scaleY(1f)
                            .translationX(0f).translationY(0f)
                            .setDuration(REWIND_ANIM_DURATION)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    findViewById<ImageView>(R.id.plus10sIcon).animate().setListener(null)

                                    val r = findViewById<TextView>(R.id.plus10sText)
                                    r.visibility = View.VISIBLE
                                }
                            })
                            .start()
                }
                player?.rewindForward(forwardSpeed)

                info(true)
            }
        }

        // Clearing the flag lets the next held press post rewindRunnable again; this also covers
        // the direct calls from onKeyUp.
        rewindHandlerStarted = false
    }

    /**
     * Builds the screen once. It wires the five control buttons, applies fonts, dims the favourite
     * button for guests, places the guide and strip fragments, and parks the package banner and
     * guide panel off-screen. Playback does not start here; onResume starts it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Helper.initLanguage(this)
        Util.setDensity(this)
        setContentView(R.layout.activity_tv_kotlin)
        Util.keepScreenOn(this, true)

        chanLayout = Util.getIntFromRes(this, R.integer.defaultChannelLayout)

        //  PLAY PAUSE
        findViewById<LinearLayout>(R.id.playPause).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.playPause).onFocusChangeListener = this
        //  TIME SHIFT
        findViewById<LinearLayout>(R.id.timeShift).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.timeShift).onFocusChangeListener = this
        //  LIVE
        findViewById<LinearLayout>(R.id.live).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.live).onFocusChangeListener = this
        //  FAVORITE
        findViewById<LinearLayout>(R.id.favorite).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.favorite).onFocusChangeListener = this
        //  SilkCast
        findViewById<LinearLayout>(R.id.silkCast).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.silkCast).onFocusChangeListener = this

        Helper.setFont(this, findViewById(R.id.plus10sText), FontName.ONLY_BOLD)
        Helper.setFont(this, findViewById(R.id.minus10sText), FontName.ONLY_BOLD)

        // Guests cannot reach the favourite button: it loses focusability and its icon is drawn at
        // half alpha.
        if (SessionServerParam.getUserIsGuest()) {
            findViewById<LinearLayout>(R.id.favorite).isFocusable = false
            findViewById<ImageView>(R.id.favoriteIcon).alpha = .5f
        } else {
            findViewById<LinearLayout>(R.id.favorite).isFocusable = true
            findViewById<ImageView>(R.id.favoriteIcon).alpha = 1f
        }

        // Snapshot of the server-corrected clock, used as the fallback time throughout this
        // activity.
        middlewareTime = currentMiddlewareTime()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(null)

        gridDataFragment = GridDataFragment()

        // Guide rows go into the dataFragment container and thumbnails into pixDataFragment;
        // gridDataFragment is assigned just before this, and tuneToContent later reads its row
        // fragments.
        transaction
                .replace(com.priletra.android.silk.tv.go.R.id.dataFragment, gridDataFragment, "")
                .replace(R.id.pixDataFragment, pixFragment, "")
                .commit()

        Helper.setFont(this, findViewById(R.id.info), FontName.ONLY_BOLD)
        Helper.setFont(this, findViewById(R.id.epgTime), FontName.NBAKADEMIEGEO_BOLD)
        Helper.setFont(this, findViewById(R.id.curTime), FontName.NBAKADEMIEGEO_BOLD)
        Helper.setFont(this, findViewById(R.id.tvGuide), FontName.ONLY_BOLD)

        isChanPackageCheckEnabled = Util.getBoolFromRes(this, R.bool.enableChannelPackages)

        // The banner starts 80 dp above its place; chanPackRunnable and showChanPackInfo use the
        // sign of translationY as the hidden or shown test.
        findViewById<TextView>(R.id.chanPackInfo).translationY = -Util.dpToPixel(this, 80f)
        Helper.setFont(this, findViewById(R.id.chanPackInfo), FontName.NBAKADEMIEGEO_BOLD)

        // The panel is as tall as its hidden offset, so translating it by its own height moves it
        // just out of view below; translationY 0 is the shown state that isDataFragmentVisible
        // checks.
        dataFragmentYTrans = Util.dpToPixel(this, DATA_FRAGMENT_HEIGHT)
        findViewById<FrameLayout>(R.id.dataFragment).layoutParams.height = dataFragmentYTrans.toInt()
        findViewById<FrameLayout>(R.id.dataFragment).translationY = dataFragmentYTrans

        // Rewind icons start collapsed, and both speeds start at 1.
        setupRewind()

        FAnalytics.tvPlayer()
        Util.log("Send Firebase Analytics => tvPlayer")
    }

    /**
     * Hides the cast button unconditionally and drops the live button's START_OF rule, so the live
     * button no longer lays out relative to the hidden view; onResume calls it on every resume.
     */
    fun setupSilkCastIcon() {
        Util.hide(findViewById(R.id.silkCast))
        (findViewById<LinearLayout>(R.id.live).layoutParams as RelativeLayout.LayoutParams).removeRule(
                RelativeLayout.START_OF
        )
    }

    /**
     * Puts both rewind icons back into the collapsed state: scale 0, offset by the same
     * REWIND_ICON_TRANS values the collapse animations in startRewind target. Labels are gone and
     * both speeds are 1. It also clears increasedFromHandler so a stale flag cannot swallow the
     * next key-up.
     */
    private fun setupRewind() {
        increasedFromHandler = false

        findViewById<ImageView>(R.id.minus10sIcon).scaleX = 0f
        findViewById<ImageView>(R.id.minus10sIcon).scaleY = 0f
        findViewById<ImageView>(R.id.minus10sIcon).translationY = Util.dpToPixel(this, REWIND_ICON_TRANS_Y)
        findViewById<ImageView>(R.id.minus10sIcon).translationX = Util.dpToPixel(this, REWIND_ICON_TRANS_X)
        findViewById<TextView>(R.id.minus10sText).visibility = View.GONE
        backwardSpeed = 1

        findViewById<ImageView>(R.id.plus10sIcon).scaleX = 0f
        findViewById<ImageView>(R.id.plus10sIcon).scaleY = 0f
        findViewById<ImageView>(R.id.plus10sIcon).translationY = Util.dpToPixel(this, REWIND_ICON_TRANS_Y)
        findViewById<ImageView>(R.id.plus10sIcon).translationX = Util.dpToPixel(this, REWIND_ICON_TRANS_X_FORWARD)
        findViewById<TextView>(R.id.plus10sText).visibility = View.GONE
        forwardSpeed = 1
    }

    /**
     * Starts playback on every resume, because onStop stops the player.
     */
    override fun onResume() {
        super.onResume()
        setupSilkCastIcon()

        // With no channel list loaded nothing starts: no player, no tick and no info hider.
        if (ChannelsServerParam.getChannels().size <= 0) return

        // The channel index and optional start time come from the launching intent; a missing
        // extra means index 0 and live.
        curChanIndex = intent.extras?.getInt("CHANNEL_ID") ?: 0
        val channelStartTime = intent.extras?.getLong("CHANNEL_START_TIME") ?: 0L
        // The start time is taken out of the intent after it is read, so a later resume of the
        // same activity goes to live instead of the old shifted time.
        intent.removeExtra("CHANNEL_START_TIME")
        // curChan is taken from the intent only the first time; later resumes keep whichever
        // channel the user switched to, and tuneToContent then corrects curChanIndex from it.
        if (!::curChan.isInitialized) curChan = ChannelsServerParam.getChannels()[curChanIndex]

        startPlayer(channelStartTime)
        findViewById<LinearLayout>(R.id.playPause).requestFocus()

        // Removing first avoids stacking a second tick chain on top of one that may still be
        // pending.
        handler.removeCallbacks(this)
        handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))

        //  info hider
        resetInfoHider()

        SilkCastCallback.releaseOperationLocker()
    }

    override fun onStop() {
        super.onStop()
        Util.log("onStop")
        // Stopping here pairs with the restart in onResume; the player object itself survives
        // until onDestroy.
        stop()
    }

    override fun onPixItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // When the strip is hidden and menuShouldBeShown returns true, that call has already run
        // centerClick, so nothing is tuned.
        if (!pixFragment.isViewVisible() && menuShouldBeShown()) return
        if (item == null) return

        try {
            // A non-Pix item makes this cast throw, which the catch below only logs.
            item as Pix
            // A thumbnail time later than the current middleware time is treated as live.
            tuneToContent(
                curChan, if (item.time > currentMiddlewareTime()) 0L else item.time,
                true
            )
            pixFragment.hide()
        } catch (e: Exception) {
            Util.log("Problem in onPixItemClicked: $e", Util.LogType.ERROR)
        }
    }

    /**
     * Halts playback without releasing the player. It stops the package preview timer, stops the
     * player under a lock on this activity, and cancels the tick, every pending retune and
     * no-recording fallback, and the queued EPG card tasks.
     */
    private fun stop() {
        Util.log("stop")

        cllCloudNotification(false)

        // The package timer is touched only when package checks are enabled; its failures are
        // logged and do not prevent the player from stopping.
        if (isChanPackageCheckEnabled) {
            try {
                if (curChan.`package` != null) {
                    curChan.`package`.stopTimer()
                }
            } catch (e: Exception) {
                Util.log("problem in stop() while trying to stop player: $e")
            }
        }

        try {
            // The lock is the activity itself, and the player stop is the only work this class
            // holds under it.
            synchronized(this) {
                stopLowLevelPlayer()
            }
            handler.removeCallbacks(this)
            retuneHandler.removeCallbacksAndMessages(null)
            noRecordingHandler.removeCallbacksAndMessages(null)
            EpgCardPresenter.cancelThreadPoolTasks()
        } catch (e: Exception) {
            Util.log("problem while trying to stop player: $e")
        }
    }

    private fun stopLowLevelPlayer() {
        player?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        Util.log("onDestroy")
        destroyPlayer()
    }

    /**
     * Releases the player for good. player is set to null in finally even when deinitialize
     * throws, so initLowLevelPlayer creates a fresh instance next time. It also passes 10000L to
     * PixFragment.setRewindSpeed.
     */
    private fun destroyPlayer() {
        try {
            Util.log("deinitializeing player ...")
            PixFragment.setRewindSpeed(10000L)
            player?.deinitialize()
            player = null
        } catch (e: Exception) {
            Util.log("problem in destroy => $e")
        } finally {
            player = null
        }
    }

    /**
     * Wraps initLowLevelPlayer so a failure is only logged; player then stays null, and the later
     * calls through player?. do nothing.
     */
    private fun initPlayer() {
        try {
            initLowLevelPlayer()
        } catch (e: Exception) {
            Util.log("some problem, while trying to init priletraPlayer: $e")
        }
    }

    /**
     * Makes the surface visible and creates the player only when none exists, handing it the
     * surface and this activity as the callback for both player and server status.
     */
    private fun initLowLevelPlayer() {
        findViewById<SurfaceView>(R.id.surfaceView)?.visibility = View.VISIBLE

        if (player == null) {
            player = PriletraPlayer.getInstance(
                0,
                findViewById(R.id.surfaceView),
                this
            )
        }
    }

    private fun startPlayer(starTime: Long) {
        try {
            startLowLevelPlayer(starTime)
        } catch (e: Exception) {
            Util.log("Some problem in startPlayer: $e")
        }
    }

    /**
     * Creates the player on demand and tunes curChan at starTime, where 0 means live.
     */
    private fun startLowLevelPlayer(starTime: Long) {
        if (player == null) {
            initPlayer()
        }

        tuneToContent(curChan, starTime)
    }

    /**
     * Main tune entry. It records the index, updates logo, name, favourite icon and overlays, and
     * applies the channel-package check. It clears old programme info on a channel change, then
     * tunes, reports statistics, loads the guide and scrolls the channel row. A time of 0 means
     * live; a positive time is a moment to shift to, to which tune adds getTimeShiftMS().
     */
    fun tuneToContent(channel: Channel, time: Long, changeControlsAndInfoVisibility: Boolean = true) {
        // indexOf gives -1 for a channel not in the list; the stepping overload treats that case
        // separately.
        curChanIndex = ChannelsServerParam.getChannels().indexOf(channel)

        Util.log("tune to content: " + channel.name + " => " + Priletra.millisecondsToDate(time))

        FAnalytics.selectChannel(channel)
        Util.log("Send Firebase Analytics => selectChannel")

        // Only shifted tunes look up the programme at that moment and remember the time for the
        // guide panel; a live tune keeps the previous epgDateTime.
        if (time > 0) {
            Util.log("epgDateTime time is => ${Priletra.millisecondsToDate(time)}")
            findCurEpgInfo(time)
            epgDateTime = time
        }

        Picasso.get().load(channel.logoUrl).noFade().into(findViewById<ImageView>(R.id.chanLogo))
        findViewById<ImageView>(R.id.playPauseIcon).setImageResource(R.drawable.paus_tmp)

        findViewById<TextView>(R.id.info).text = channel.name

        //  change controls visibility is true by default
        if (changeControlsAndInfoVisibility) {
            // If the guide panel is open, closing it here ends with a guide reload in
            // dataFragment's hide listener.
            dataFragment(false)
            controls(false)
            info(true)
        }

        findViewById<ImageView>(R.id.favoriteIcon).setImageResource(if (channel.isFavorite) R.drawable.heart_blue else R.drawable.heart_silk)

        //  keep the previous channel to check the package
        // and whether the channel has changed
        val prevChan = curChan
        // curChan switches before the package check, so isAllowed receives the old channel as
        // prevChan while curChan already holds the new one.
        curChan = channel

        //  check channel package
        if (isChanPackageCheckEnabled && channel.`package` != null) {
            // A true result from isAllowed returns here, before any tune, EPG load or statistics,
            // with curChan already switched to the new channel.
            if (channel.`package`.isAllowed(
                    this,
                    prevChan,
                    findViewById<SurfaceView>(R.id.surfaceView)
                )
            ) return
        }

        //  if this is a new one, clear old epg info
        if (channel != prevChan) {
            // Only a real channel change resets the thumbnail interval and the programme text;
            // re-tuning the same channel keeps them.
            pixFragment.resetRewindInterval()
            clearEpgInfo()
        }

        curChan = channel

        val cp = channel.`package`
        // The upsell banner is shown for a limited package and hidden for anything else, including
        // a channel without a package.
        showChanPackInfo(
            cp != null && cp.isLimited
        )

        tune(time)

        StatisticNew.collectData(this, curChan, PlayMode.WAITING, time)
        // A live tune loads the guide around middlewareTime, a shifted one around the requested
        // time.
        loadEpg(channel, if (time <= 0) middlewareTime else time)

        gridDataFragment.chanCardRowsFragment.scrollToCurrentItem(curChan)

        // Focus returns to play/pause unless the thumbnail strip is open, so a strip click keeps
        // focus inside the strip.
        if (!pixFragment.isViewVisible()) {
            findViewById<LinearLayout>(R.id.playPause).requestFocus()
        }
    }

    /**
     * Chooses the server and start point for curChan. It hands off either to the load balancer,
     * whose answer arrives in onAquaBalancerResult, or directly to postTune. The tick is removed
     * here and restarted by the LIVE or NORMAL player status.
     */
    private fun tune(time: Long) {
        Util.log("tune ...")
        handler.removeCallbacks(this)
        val ottParams = PriletraPlayer.OTTParams.parse(AppConfig.getClientLibParams())
        // Channel-specific server settings override the configured ones only when the resource
        // flag is on and the channel has them; these settings reach the player only on the path
        // without a load balancer.
        if (Util.getBoolFromRes(this, R.bool.aQuaAddressFromChanConfig)) {
            if (curChan.currentOttParams != null) {
                ottParams.setAquaIP(curChan.currentOttParams.getIp())
                ottParams.setAquaPortBase(curChan.currentOttParams.getPortBase())
                ottParams.setAquaPortCount(curChan.currentOttParams.getPortCount())
                Util.log("Setting ott params for  channel:  " + ottParams.getAquaIP() + ", " + ottParams.getAquaPortBase()+" , " +ottParams.getAquaPortCount())
            }
        }

        // Reset on every tune, so without a balancer the time-shift dialog never keeps the
        // previous channel's earliest start.
        minTimeShiftSec = 0
        // Shifted times are moved forward by the configured shift before they reach the player or
        // balancer. For example, time 1,000,000 ms with a 5,000 ms shift gives 1,005,000, while 0
        // stays 0 and means live.
        val ms = if (time > 0) time + AppConfig.getTimeShiftMS() else time

        if (AppConfig.getLoadBalancerUrl() != null) {
            minTimeShiftSec = AquaLoadBalancer.getEarliestStart(curChan.id)
            if (time > 0) {
                // The shifted request asks the balancer endpoint, passing the device's local IP as
                // client_ip along with the channel id and the shifted time, all for the OTT
                // protocol.
                val aquaLoadBalancerUrl =
                    AppConfig.getLoadBalancerUrl() + "aquas/?client_ip=" + ChannelsServerParam.getLocalIpAddress()
                AquaLoadBalancer.getAvailable(
                    aquaLoadBalancerUrl, curChan.id, ms, this,
                    StreamingProtocol.OTT
                )
            } else {
                AquaLoadBalancer.getAvailable(curChan.id, this)
            }
        } else {
            postTune(ottParams, ms)
        }
    }

    /**
     * Starts the player. A positive time plays from that moment in NORMAL mode with the play
     * indicator; 0 plays live in LIVE mode with the live indicator and a half-alpha live icon.
     * Both cases then collapse the trick-play overlays and cancel a pending noRecordingRunnable,
     * since a new tune is under way.
     */
    private fun postTune(ottParams: PriletraPlayer.OTTParams, time: Long = 0) {
        Util.log("post tune: ${curChan.name} time[$time] msShift[${AppConfig.getTimeShiftMS()}] id[${curChan.id}] ip[${ottParams.getAquaIP()}] portBase[${ottParams.getAquaPortBase()}] portCount[${ottParams.getAquaPortCount()}]")

        if (time > 0) {
            // virtualTime takes the time as passed; on the path from tune it still includes
            // getTimeShiftMS(), until the next tick replaces it with the player position less the
            // shift.
            virtualTime = time

            playMode = PlayMode.NORMAL
            findViewById<ImageView>(R.id.liveIcon).alpha = 1f
            Util.hide(findViewById(R.id.liveIndicator))
            Util.show(findViewById(R.id.playIndicator))
            player?.tune(curChan.id, time, ottParams)
        } else {
            virtualTime = middlewareTime

            playMode = PlayMode.LIVE
            findViewById<ImageView>(R.id.liveIcon).alpha = .5f
            Util.show(findViewById(R.id.liveIndicator))
            Util.hide(findViewById(R.id.playIndicator))

            player?.tune(curChan.id, ottParams)
        }

        Util.hide(findViewById(R.id.minus10s))
        Util.hide(findViewById(R.id.plus10s))

        setupRewind()

        noRecordingHandler.removeCallbacks(noRecordingRunnable)
    }

    /**
     * Receives the balancer's choice of server and finishes the tune through postTune. SUCCESS
     * uses the server's OTT entry, FAILED falls back to the configured or channel settings, and
     * EMPTY stops the player and shows a notice. Live answers call postTune on the thread that
     * delivers this callback; shifted answers go through runOnUiThread. Any exception, such as a
     * missing or malformed OTT entry, is only logged and leaves the tune unfinished.
     */
    override fun onAquaBalancerResult(
        result: AquaLoadBalancerCallback.Result,
        aqua: AquaItem?,
        error: AquaLoadBalancerCallback.Error?
    ) {
        try {

            when (result.resultType) {
                AquaLoadBalancerCallback.ResultType.SUCCESS -> {
                    if (aqua != null) {
                        Util.log("Aqua was retrieved from aqua balancer: " + aqua.protocols[StreamingProtocol.OTT.value])
                        val aquaParams =
                            PriletraPlayer.OTTParams.parse(AppConfig.getClientLibParams())

                        // The OTT entry has the form host:portBase:portCount; for example
                        // "host:5000:4" gives IP host, port base 5000 and port count 4.
                        val ip = aqua.protocols[StreamingProtocol.OTT.value]
                        val ipSplit = ip!!.split(":")

                        aquaParams.setAquaIP(ipSplit[0])
                        aquaParams.setAquaPortBase(ipSplit[1].toInt())
                        aquaParams.setAquaPortCount(ipSplit[2].toInt())

                        if (result.dataType == AquaLoadBalancerCallback.DataType.LIVE) {
                            postTune(aquaParams)
                        } else {
                            runOnUiThread {
                                // A shifted answer starts at the balancer's timeToShift rather
                                // than the time tune asked for.
                                postTune(aquaParams, aqua.timeToShift)
                            }
                        }
                    }
                }

                // On failure the tune still goes ahead with the configured settings, overridden by
                // the channel's own when the flag allows.
                AquaLoadBalancerCallback.ResultType.FAILED -> {
                    Util.log("onAquaBalancerResult failed: ${error?.message} => ${error?.exception}")

                    val aquaParams =
                        PriletraPlayer.OTTParams.parse(AppConfig.getClientLibParams())

                    if (Util.getBoolFromRes(this, R.bool.aQuaAddressFromChanConfig)) {
                        if (curChan.currentOttParams != null) {
                            aquaParams.setAquaIP(curChan.currentOttParams.getIp())
                            aquaParams.setAquaPortBase(curChan.currentOttParams.getPortBase())
                            aquaParams.setAquaPortCount(curChan.currentOttParams.getPortCount())
                            Util.log("Setting ott params for  channel:  " + aquaParams.getAquaIP() + ", " + aquaParams.getAquaPortBase()+" , " +aquaParams.getAquaPortCount())
                        }
                    }

                    if (result.dataType == AquaLoadBalancerCallback.DataType.LIVE) {
                        if (aquaParams == null) {
                            Util.toast(this, "Something wen wrong, can not tune to live")
                        } else {
                            postTune(aquaParams)
                        }
                    } else {
                        runOnUiThread {
                            if (aquaParams == null) {
                                Util.toast(this, "Something wen wrong, can not tune to time")
                            } else {
                                // Without an item the shifted fallback passes 0, which postTune
                                // treats as live.
                                postTune(aquaParams, aqua?.timeToShift ?: 0)
                            }
                        }
                    }
                }
                // With EMPTY, emptyAquaLoadBalancerResult chooses between the no-recording path
                // (shifted) and the channel-off path (live).
                AquaLoadBalancerCallback.ResultType.EMPTY -> {
                    if (result.dataType == AquaLoadBalancerCallback.DataType.LIVE)
                        emptyAquaLoadBalancerResult(0)
                    else {
                        runOnUiThread {
                            emptyAquaLoadBalancerResult(aqua?.timeToShift ?: 0)
                        }
                    }

                }
                else -> {

                }
            }

        } catch (e: Exception) {
            Util.log("Problem in onAquaBalancerResult: $e")
        }
    }

    /**
     * Handles a balancer answer with no server. For a shifted time it shows the no-recording
     * notice, stays in NORMAL mode, and after one second tunes back to livePlayingTime, or to live
     * when no position was ever seen. For live it shows the channel-off notice, which schedules a
     * live retune in five seconds.
     */
    private fun emptyAquaLoadBalancerResult(time: Long) {
        player?.stop()
        Util.log("emptyAquaLoadBalancerResult, STOPPING player")

        if (time > 0) {
            cllCloudNotification(true, R.string.noRecording)

            virtualTime = time

            playMode = PlayMode.NORMAL
            findViewById<ImageView>(R.id.liveIcon).alpha = 1f
            Util.hide(findViewById(R.id.liveIndicator))
            Util.show(findViewById(R.id.playIndicator))

            // This anonymous retry is not noRecordingRunnable, so the removeCallbacks at the end
            // of this method and in postTune leave it pending; stop() clears it along with
            // everything else on the handler.
            noRecordingHandler.postDelayed(object : Runnable {
                override fun run() {
                    if (livePlayingTime > 0) {
                        Util.log("There isn't any data so user will continue from previous content " + Priletra.millisecondsToDate(livePlayingTime))
                        findCurEpgInfo(livePlayingTime)

                        tune(livePlayingTime)
                    } else {
                        tune(0L)
                    }
                }

            }, 1000)


        } else {
            showMessageChannelIsOff()

            virtualTime = middlewareTime

            playMode = PlayMode.LIVE
            findViewById<ImageView>(R.id.liveIcon).alpha = .5f
            Util.show(findViewById(R.id.liveIndicator))
            Util.hide(findViewById(R.id.playIndicator))
        }

        Util.hide(findViewById(R.id.minus10s))
        Util.hide(findViewById(R.id.plus10s))

        setupRewind()

        noRecordingHandler.removeCallbacks(noRecordingRunnable)
    }


    /**
     * Shows the guide for channel around a time: from cache if the channel has programmes for it,
     * otherwise through a network EpgServerParam request. When time is not positive and a player
     * exists, it uses the first positive value of the player position less getTimeShiftMS(), then
     * virtualTime, then middlewareTime. Otherwise the given time is used as is.
     */
    fun loadEpg(channel: Channel, time: Long, scrollPosition: ScrollPosition = ScrollPosition.SELECTED) {
        val rTime = if (player != null && time <= 0) {
            var nowPlayingTime = player!!.getNowPlayingTime() - AppConfig.getTimeShiftMS()
            // Example: a position of 0 (nothing playing yet) minus a 5,000 ms shift is negative,
            // so virtualTime is tried next.
            if (nowPlayingTime <= 0L) {
                nowPlayingTime = virtualTime
                Util.log("using virtual time: " + Priletra.millisecondsToDate(nowPlayingTime))
            }

            if (nowPlayingTime <= 0L) {
                nowPlayingTime = middlewareTime
                Util.log("using middleware time: " + Priletra.millisecondsToDate(nowPlayingTime))
            }

            nowPlayingTime
        } else {
            Util.log("using provided time: " + Priletra.millisecondsToDate(time))
            time
        }

        // The cache lookup adds the timezone offset to rTime, while the guide rows receive rTime
        // itself.
        val epgsList = channel.getEpgList(Time.getTimeZone() + rTime)
        if (epgsList != null && epgsList.size > 0) {
            Util.log(">>>>>>>> in else nowPlayingTime is " + Priletra.millisecondsToDate(rTime))
            channel.setEpgs(epgsList)
            Util.log("showing cashed epg: " + rTime + " => " + epgsList.size)
            gridDataFragment.epgCardRowsFragment.addEpgs(channel, rTime)
        } else {
            Util.log(">>>>>>>> in if nowPlayingTime is " + Priletra.millisecondsToDate(rTime))
            NetworkTask.exec(
                EpgServerParam(
                    this,
                    channel,
                    rTime, scrollPosition,
                    false
                )
            )
        }
    }

    /**
     * Shows or hides the upsell banner. Showing an already visible banner (positive translationY)
     * only restarts its hide timer; a hidden one gets its text, slides to 30 dp, and starts the
     * timer when the slide ends. Hiding cancels the timer and slides it up unless it is already
     * above (negative translationY).
     */
    private fun showChanPackInfo(show: Boolean) {
        if (show) {
            val cast = findViewById<TextView>(R.id.chanPackInfo)

            if (cast.translationY > 0) {
                chanPackHandler.removeCallbacks(chanPackRunnable)
                chanPackHandler.postDelayed(chanPackRunnable, CHAN_PACK_INFO_HIDE_INTERVAL)
            } else {
                cast.text = Util.getStrFromRes(this, R.string.upsellPreviewMessage)
                cast.animate()
                        .translationY(Util.dpToPixel(this, 30f))
                        .setDuration(200)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                cast.animate().setListener(null)
                                chanPackHandler.removeCallbacks(chanPackRunnable)
                                chanPackHandler.postDelayed(chanPackRunnable, CHAN_PACK_INFO_HIDE_INTERVAL)
                            }
                        })
                        .start()
            }
        } else {
            chanPackHandler.removeCallbacks(chanPackRunnable)

            val cast = findViewById<TextView>(R.id.chanPackInfo)
            if (cast.translationY < 0) return
            cast.animate()
                    .translationY(-Util.dpToPixel(this, 80f))
                    .setDuration(200)
                    .start()
            cast.bringToFront()
        }
    }

    /**
     * Steps through the channel list by upDownOrZero (1 next, -1 previous, 0 the current index)
     * with wrap-around, skipping pin-protected or package-limited channels by calling itself
     * again. Example with 5 channels: index 4 plus 1 wraps to 0, and index 0 minus 1 wraps to 4.
     * Only the first call is rate-limited by TuneHelper.clickedTooFast; recursive calls pass
     * hideFastTune false so a skip is not refused as too fast.
     */
    private fun tuneToContent(upDownOrZero: Int, showInfo: Boolean, isNavigation: Boolean, hideFastTune: Boolean = true) {
        try {
            if (hideFastTune && TuneHelper.clickedTooFast()) {
                Util.log("tuned too fast skipping")
                return
            }

            // The size is read before curChan may be added below, so it counts the list without
            // curChan.
            val channels = ChannelsServerParam.getChannels().size
            var channel: Channel? = null
            // A negative index means curChan is not in the list. It is added, the list is sorted
            // with the lid comparator to find where curChan would sit, then curChan is removed
            // again and the step is taken from that position. With a step of 0 in this case,
            // nothing is tuned.
            if (curChanIndex < 0) {
                if (upDownOrZero != 0) {
                    ChannelsServerParam.getChannels().add(curChan)
                    Collections.sort(
                        ChannelsServerParam.getChannels(),
                        ChannelsServerParam.getLidComparator()
                    )
                    curChanIndex = ChannelsServerParam.getChannels().indexOf(curChan)
                    ChannelsServerParam.getChannels().remove(curChan)
                    curChanIndex += upDownOrZero
                    if (curChanIndex >= channels) {
                        curChanIndex = 0
                    } else if (curChanIndex < 0) {
                        curChanIndex = channels - 1
                    }
                    channel =
                        ChannelsServerParam.getChannels()[curChanIndex]
                }
            } else {
                curChanIndex += upDownOrZero
                if (curChanIndex >= channels) {
                    curChanIndex = 0
                } else if (curChanIndex < 0) {
                    curChanIndex = channels - 1
                }
                channel = ChannelsServerParam.getChannels()[curChanIndex]
            }

            if (channel != null) {
                val cp = channel.`package`
                val isLimited = cp != null && (cp.cantPlay() || cp.isLimited)

                // A step of 0 tunes even a protected or limited channel; a real step passes over
                // such a channel to the next one.
                if ((!channel.isPinProtected && !isLimited) || upDownOrZero == 0) {
                    tuneToContent(channel, 0L)
                } else {
                    tuneToContent(upDownOrZero, showInfo, isNavigation, false)
                }
            }
        } catch (e: Exception) {
            Util.log("unfortunately can not tuneToLive there is some problem: $e")
        }
    }

    /**
     * One-second tick. It takes the player position less getTimeShiftMS(), or middlewareTime when
     * there is none, and stores it in virtualTime and livePlayingTime. It then shows the time as
     * HH:mm, updates the programme info and the network-error banner, and schedules itself again
     * only while the activity is in the foreground. onResume and the LIVE and NORMAL statuses
     * restart it.
     */
    override fun run() {
        var nowPlayingTime: Long? = if (player != null) player!!.getNowPlayingTime() else null
        if (nowPlayingTime != null) nowPlayingTime -= AppConfig.getTimeShiftMS()

        if (nowPlayingTime == null || nowPlayingTime <= 0L) {
            nowPlayingTime = middlewareTime
        }

        if (nowPlayingTime > 0L) {
            virtualTime = nowPlayingTime
            livePlayingTime = nowPlayingTime
            findViewById<TextView>(R.id.curTime).text =
                Time.getTimeHHmm(nowPlayingTime)

            findCurEpgInfoRun(nowPlayingTime)
        }

        if (Util.isNetworkConnected(this)) {
            HelperK.hideNetworkError()
        } else {
            HelperK.showNetworkError(this)
        }

        if (Util.isForeground(this)) {
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
        }
    }

    /**
     * Per-tick programme lookup. It finds the programme containing time off the UI thread, then on
     * the UI thread rebuilds info and seek bar only when the programme differs from curEpg, and
     * sets the progress every time. Example: a programme that started 900,000 ms before time gives
     * progress 900000 against a maximum of epg.length.
     */
    private fun findCurEpgInfoRun(time: Long?) {
        if (time == null) return
        // With no cached programmes there is nothing to search, and the seek bar keeps its last
        // state.
        if (curChan.epgs.isEmpty()) return

        doAsync {
            val epg = curChan.epgs.find { time >= it.startTime && time < it.endTime }
            uiThread {
                if (epg != curEpg) {
                    curEpg = epg
                    initEpgInfo(epg)
                    initSeekBar(epg)
                }
                if (epg != null) setSeekBarProgress((time - epg.startTime).toInt())
            }
        }
    }

    /**
     * Programme lookup for a jump to a new time. If time lies within the cached range (first start
     * to last end), the matching programme is found asynchronously, and info and seek bar are
     * always rebuilt, unlike in findCurEpgInfoRun. Otherwise a guide request for time goes out,
     * but only when some programmes are cached.
     */
    private fun findCurEpgInfo(time: Long?) {
        if (time == null) return
        if (!curChan.epgs.isEmpty()) {
            if (!(time < curChan.epgs.first().startTime || time > curChan.epgs.last().endTime)) {
                doAsync {
                    val epg = curChan.epgs.find { time >= it.startTime && time < it.endTime }
                    uiThread {
                        curEpg = epg
                        initEpgInfo(epg)
                        initSeekBar(epg)
                        if (epg != null) setSeekBarProgress((time - epg.startTime).toInt())
                    }
                }
                return
            }
        }

        if (!curChan.epgs.isEmpty()) {
            // The last argument of the request reports whether the guide panel is open at that
            // moment.
            NetworkTask.exec(
                EpgServerParam(
                    this,
                    curChan, time, ScrollPosition.SELECTED, isDataFragmentVisible()
                )
            )
        }
    }

    /**
     * Player status handler. Everything runs on the UI thread, and inside the lambda this and
     * run() refer to the activity. LIVE and NORMAL clear retunes and notices, run a tick at once,
     * restart the tick chain, scroll the guide rows and report feedback to the balancer. PAUSE,
     * FORWARD and BACKWARD just record the mode, and every one of these branches reports
     * statistics.
     */
    override fun playerStatusCallback(status: PriletraPlayer.PlayerStatus?, vararg p: Any?) {
        runOnUiThread {
            Util.log("playerStatusCallback: $status")
            when (status) {
                PriletraPlayer.PlayerStatus.INIT -> {
                    playMode = PlayMode.NONE
                    currentPlayerStatus = PriletraPlayer.PlayerStatus.INIT
                }

                PriletraPlayer.PlayerStatus.LIVE -> {
                    retuneHandler.removeCallbacksAndMessages(null)
                    cllCloudNotification(false)

                    handler.removeCallbacks(this)
                    // Running the tick at once updates clock and programme without waiting for the
                    // next second.
                    run()
                    handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))

                    currentPlayerStatus = PriletraPlayer.PlayerStatus.LIVE
                    playMode = PlayMode.LIVE

                    gridDataFragment.epgCardRowsFragment.scrollToCurrentEpg(curChan)

                    gridDataFragment.chanCardRowsFragment.scrollToCurrentItem(curChan)

                    AquaLoadBalancer.feedbackLive()

                    StatisticNew.collectData(this@TV, curChan, PlayMode.LIVE, 0L)
                }

                PriletraPlayer.PlayerStatus.STOP -> {
                    retuneHandler.removeCallbacksAndMessages(null)
                    currentPlayerStatus = PriletraPlayer.PlayerStatus.STOP
                    StatisticNew.collectData(this@TV, curChan, PlayMode.STOP, 0L)
                }

                PriletraPlayer.PlayerStatus.PAUSE -> {
                    retuneHandler.removeCallbacksAndMessages(null)
                    currentPlayerStatus = PriletraPlayer.PlayerStatus.PAUSE
                    playMode = PlayMode.PAUSE
                    StatisticNew.collectData(this@TV, curChan, PlayMode.PAUSE, 0L)
                }

                PriletraPlayer.PlayerStatus.NORMAL -> {
                    retuneHandler.removeCallbacksAndMessages(null)
                    cllCloudNotification(false)

                    handler.removeCallbacks(this)
                    run()
                    handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))

                    currentPlayerStatus = PriletraPlayer.PlayerStatus.NORMAL
                    playMode = PlayMode.NORMAL

                    Util.log("playerStatusCallback playMode: $playMode")

                    gridDataFragment.epgCardRowsFragment.scrollToCurrentEpg(curChan)

                    gridDataFragment.chanCardRowsFragment.scrollToCurrentItem(curChan)

                    // Unlike the LIVE branch, NORMAL looks up the programme at the new position,
                    // so a jump shows the right programme at once.
                    val nowPlayingTime = if (player != null) player!!.getNowPlayingTime() - AppConfig.getTimeShiftMS() else null
                    Util.log("now playing time for epg is ${if (nowPlayingTime != null) Priletra.millisecondsToDate(nowPlayingTime) else null}")
                    findCurEpgInfo(nowPlayingTime)

                    AquaLoadBalancer.feedback()
                    StatisticNew.collectData(this@TV, curChan, PlayMode.NORMAL, 0L)
                }

                PriletraPlayer.PlayerStatus.FORWARD -> {
                    retuneHandler.removeCallbacksAndMessages(null)
                    cllCloudNotification(false)

                    currentPlayerStatus = PriletraPlayer.PlayerStatus.FORWARD
                    playMode = PlayMode.FORWARD
                    StatisticNew.collectData(this@TV, curChan, PlayMode.FORWARD, 0L)
                }

                PriletraPlayer.PlayerStatus.BACKWARD -> {
                    retuneHandler.removeCallbacksAndMessages(null)
                    cllCloudNotification(false)

                    currentPlayerStatus = PriletraPlayer.PlayerStatus.BACKWARD
                    playMode = PlayMode.BACKWARD
                    StatisticNew.collectData(this@TV, curChan, PlayMode.BACKWARD, 0L)
                }

                PriletraPlayer.PlayerStatus.NEWAUDIOTRACK -> {
                    currentPlayerStatus = PriletraPlayer.PlayerStatus.NEWAUDIOTRACK
                }

                PriletraPlayer.PlayerStatus.VIDEOFORMATPROBLEMATIC -> {
                    currentPlayerStatus = PriletraPlayer.PlayerStatus.VIDEOFORMATPROBLEMATIC
                }

                PriletraPlayer.PlayerStatus.VIDEOFORMATNOTSUPPORTED -> {
                    currentPlayerStatus = PriletraPlayer.PlayerStatus.VIDEOFORMATNOTSUPPORTED
                }

                else -> {

                }
            }
        }
    }

    /**
     * Server status handler. LOG statuses are not logged, and no branch handles them; the rest are
     * dispatched on the UI thread to the matching recovery method. NORECORDING expects two String
     * arguments, the last and nearest times, which are only logged.
     */
    override fun serverStatusCallback(status: PriletraPlayer.ServerStatus?, vararg p: Any?) {
        if (status == null) return

        if (status != PriletraPlayer.ServerStatus.LOG) Util.log("server status: $status")

        runOnUiThread(object : Runnable {
            override fun run() {
                if (status != PriletraPlayer.ServerStatus.LOG) Util.log("Callback >  " + status)

                when (status) {
                    PriletraPlayer.ServerStatus.NODATA -> {
                        noData()
                    }

                    PriletraPlayer.ServerStatus.LIVEREACHED -> {
                        liveReached()
                    }

                    PriletraPlayer.ServerStatus.NETWORKTIMEOUT -> {
                        networkTimeout()
                    }

                    PriletraPlayer.ServerStatus.UNSATISFIEDLINKERROR -> {
                        unsatisfiedLinkError()
                    }

                    PriletraPlayer.ServerStatus.CONNECTIONTIMEOUT, PriletraPlayer.ServerStatus.CONNECTIONFAILED -> {
                        connectionError()
                    }

                    PriletraPlayer.ServerStatus.NORECORDING -> {
                        noRecording(p[0] as String, p[1] as String)

                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * When live is reached during shifted play, the trick-play overlays are collapsed if shown and
     * the channel is re-tuned live through tune(0L); when a balancer is configured, it picks the
     * live server.
     */
    private fun liveReached() {
        Util.log("Live reached, tuning to live")

        retuneHandler.removeCallbacksAndMessages(null)

        if (findViewById<LinearLayout>(R.id.plus10s).visibility == View.VISIBLE ||
            findViewById<LinearLayout>(R.id.minus10s).visibility == View.VISIBLE
        ) {
            Util.hide(findViewById<LinearLayout>(R.id.minus10s))
            Util.hide(findViewById<LinearLayout>(R.id.plus10s))

            setupRewind()
        }

        tune(0L)

    }

    /**
     * Connection failure. In live mode another live server is tried, and if none is left the
     * channel-off notice with its five-second retune follows. Otherwise the next server for the
     * shifted time is requested, and the no-recording notice is shown with the overlays collapsed.
     */
    private fun connectionError() {
        try {
            Util.log("connectionError ")

            if (playMode == PlayMode.LIVE) {
                if (nextLiveAqua(AquaStatus.CONNECTION_ERROR)) {
                    showMessageChannelIsOff()
                }

            } else {
                nextAqua(AquaStatus.CONNECTION_ERROR)
                cllCloudNotification(true, R.string.noRecording)

                Util.hide(findViewById<LinearLayout>(R.id.minus10s))
                Util.hide(findViewById<LinearLayout>(R.id.plus10s))

                setupRewind()

                noRecordingHandler.removeCallbacks(noRecordingRunnable)
            }
        } catch (e: Exception) {
            Util.log("Problem in connectionError: $e")
        }
    }

    private fun isPriletraPlayerPlaying(): Boolean {
        return currentPlayerStatus == PriletraPlayer.PlayerStatus.NORMAL ||
                currentPlayerStatus == PriletraPlayer.PlayerStatus.LIVE
    }

    /**
     * No data from the server. Live mode tries another live server and shows the channel-off
     * notice when there is none. Shifted mode tries another server, and only when none is left
     * shows the no-recording notice and collapses the trick-play overlays.
     */
    private fun noData() {
        try {
            Util.log("Callback no Data playMode($playMode)")

            if (playMode == PlayMode.LIVE) {
                if (nextLiveAqua(AquaStatus.NO_DATA)) {
                    showMessageChannelIsOff()
                }

            } else {
                if (nextAqua(AquaStatus.NO_RECORDING)) {
                    cllCloudNotification(true, R.string.noRecording)

                    Util.hide(findViewById<LinearLayout>(R.id.minus10s))
                    Util.hide(findViewById<LinearLayout>(R.id.plus10s))

                    setupRewind()

                    noRecordingHandler.removeCallbacks(noRecordingRunnable)
                }
            }
        } catch (e: Exception) {
            Util.log("Problem in noData: $e")
        }
    }

    /**
     * Reports status to the balancer and asks it for another server for the shifted stream. It
     * returns false when a server was found and postTune was called with its timeToShift; it
     * returns true when there is none or no balancer URL is configured. Callers show their notice
     * on true.
     */
    private fun nextAqua(status: AquaStatus): Boolean {
        if (AppConfig.getLoadBalancerUrl() == null) return true

        val aquaLoadBalancerFeedback =
            AquaLoadBalancerFeedback("", status)
        val aqua =
            AquaLoadBalancer.nextAqua(aquaLoadBalancerFeedback)

        if (aqua != null) {
            val aquaParams = PriletraPlayer.OTTParams.parse(
                AppConfig.getClientLibParams()
            )

            // Same host:portBase:portCount parsing as in onAquaBalancerResult.
            val ip = aqua.protocols[StreamingProtocol.OTT.value] as String
            val ipSplit = ip.split(":".toRegex()).toTypedArray()

            aquaParams.setAquaIP(ipSplit[0])
            aquaParams.setAquaPortBase(ipSplit[1].toInt())
            aquaParams.setAquaPortCount(ipSplit[2].toInt())

            postTune(aquaParams, aqua.timeToShift)

            return false
        }

        return true
    }

    /**
     * Live counterpart of nextAqua: asks for another server for curChan's id and tunes it live
     * through postTune; the return value follows the same rule, where true means nothing was
     * tuned.
     */
    private fun nextLiveAqua(status: AquaStatus): Boolean {
        if (AppConfig.getLoadBalancerUrl() == null) return true

        val aquaLoadBalancerFeedback =
            AquaLoadBalancerFeedback("", status)
        val aqua = AquaLoadBalancer.nextAqua(
            curChan.id, aquaLoadBalancerFeedback
        )

        if (aqua != null) {
            val aquaParams = PriletraPlayer.OTTParams.parse(
                AppConfig.getClientLibParams()
            )

            val ip = aqua.protocols[StreamingProtocol.OTT.value] as String
            val ipSplit = ip.split(":".toRegex()).toTypedArray()

            aquaParams.setAquaIP(ipSplit[0])
            aquaParams.setAquaPortBase(ipSplit[1].toInt())
            aquaParams.setAquaPortCount(ipSplit[2].toInt())

            postTune(aquaParams)

            return false
        }

        return true
    }

    private fun noRecording(lastTime: String, nearestTime: String) {
        Util.log("callback no recording($playMode) | lastTime: $lastTime , nearestTime: $nearestTime")

        handleNoRecording()
    }

    /**
     * Recovery when the server has no recording at the position. The resume time is the player
     * position, or virtualTime plus getTimeShiftMS() when there is none, plus one second; it is
     * stored in AquaLoadBalancer.timeToShift before another server is requested. Example: no
     * position, virtualTime V and a 5,000 ms shift give V + 6,000.
     */
    private fun handleNoRecording() {
        try {

            // A null player means the player has been released; a late callback is ignored.
            if (player == null) {
                Util.log("Player is null, so maybe not in player page and this callback was delayed, so skipping this callback")
                return
            }

            var msTime = player!!.getNowPlayingTime()
            Log.e("fixBug","msTime is "+Priletra.millisecondsToDate(msTime))
            if (msTime <= 0L) {
                msTime = virtualTime + AppConfig.getTimeShiftMS()
            }
            msTime += TimeUnit.SECONDS.toMillis(1)
            Log.e("fixBug","msTime1 is "+Priletra.millisecondsToDate(msTime))

            AquaLoadBalancer.timeToShift = msTime

            // Live: with no other live server, the no-live notice shows and noRecordingRunnable
            // tunes live again after five seconds.
            if (playMode == PlayMode.LIVE) {
                Log.e("fixBug", "test 1")
                if (nextLiveAqua(AquaStatus.NETWORK_TIMEOUT)) {
                    cllCloudNotification(true, R.string.noLive)
                    noRecordingHandler.postDelayed(
                        noRecordingRunnable,
                        TimeUnit.SECONDS.toMillis(5)
                    )
                }
            } else {
                // Shifted: with no other server, the notice shows, the player pauses, pending
                // retunes are dropped and the overlays collapse. One second later playback jumps
                // to livePlayingTime plus 600000 ms, or to live when no position was seen.
                if (nextAqua(AquaStatus.NETWORK_TIMEOUT)) {
                    Log.e("fixBug", "test 2")
                    cllCloudNotification(true, R.string.noRecording)
                    player?.pause()
                    noRecordingHandler.removeCallbacks(noRecordingRunnable)
                    retuneHandler.removeCallbacksAndMessages(null)

                    Util.hide(findViewById<LinearLayout>(R.id.minus10s))
                    Util.hide(findViewById<LinearLayout>(R.id.plus10s))
                    setupRewind()

                    noRecordingHandler.postDelayed(object : Runnable {
                        override fun run() {
                            if (livePlayingTime > 0) {
                                val i = 600000L
                                Util.log("There isn't any data so user will continue from previous content " + Priletra.millisecondsToDate(livePlayingTime+i))
                                findCurEpgInfo(livePlayingTime+i)

                                tune(livePlayingTime+i)

                            }else{
                                tune(0L)
                            }
                        }

                    }, 1000)
                }
            }
        } catch (e: Exception) {
            Util.log("Problem in networkTimeout: $e")
        }
    }

    /**
     * Shows the channel-off notice and posts the retune, which fires after five seconds only if
     * the mode is still LIVE; any playing status before then removes it.
     */
    private fun showMessageChannelIsOff() {
        cllCloudNotification(true, R.string.channelIsOff)
        retuneHandler.postDelayed(retuneHandlerRunnable, TimeUnit.SECONDS.toMillis(5))
    }

    /**
     * Network timeout. It computes the resume point as handleNoRecording does, then tries another
     * server in the current mode, and if none is left shows the timeout notice; in shifted mode it
     * also collapses the trick-play overlays.
     */
    private fun networkTimeout() {
        try {
            Util.log("Callback networkTimeout($playMode)")

            if (player == null) {
                Util.log("Player is null, so maybe not in player page and this callback was delayed, so skipping this callback")
                return
            }

            var msTime = player!!.getNowPlayingTime()
            if (msTime <= 0L) {
                msTime = virtualTime + AppConfig.getTimeShiftMS()
            }
            msTime += TimeUnit.SECONDS.toMillis(1)

            AquaLoadBalancer.timeToShift = msTime

            if (playMode == PlayMode.LIVE) {
                if (nextLiveAqua(AquaStatus.NETWORK_TIMEOUT)) {
                    showNetworkTimeoutMessage()
                }
            } else {
                if (nextAqua(AquaStatus.NETWORK_TIMEOUT)) {
                    showNetworkTimeoutMessage()

                    Util.hide(findViewById<LinearLayout>(R.id.minus10s))
                    Util.hide(findViewById<LinearLayout>(R.id.plus10s))
                    setupRewind()
                }
            }
        } catch (e: Exception) {
            Util.log("Problem in networkTimeout: $e")
        }
    }

    /**
     * Asks the channel to change its saved server settings, shows the default network-error
     * notice, and checks after 2300 ms whether the notice can be hidden. The handler uses the
     * calling thread's looper; in this file the method is reached from the UI-thread dispatch in
     * serverStatusCallback.
     */
    private fun showNetworkTimeoutMessage() {
        curChan.changeSavedOttParams()

        cllCloudNotification(true)

        Looper.myLooper()?.let {
            Handler(it).postDelayed(object : Runnable {
                override fun run() {
                    hideNetworkTimeoutMessage()
                }

            }, 2300)
        }
    }

    /**
     * Hides the notice once the status is LIVE or NORMAL and the player has a positive position;
     * otherwise it checks again every 2300 ms. The polling ends once player is null.
     */
    private fun hideNetworkTimeoutMessage() {
        if (player == null) return
        if (isPriletraPlayerPlaying() && player!!.getNowPlayingTime() > 0) {
            cllCloudNotification(false)
        } else {
            Looper.myLooper()?.let {
                Handler(it).postDelayed(object : Runnable {
                    override fun run() {
                        hideNetworkTimeoutMessage()
                    }

                }, 2300)
            }
        }
    }

    /**
     * The native client library failed to load, so playback cannot work; the user gets a toast and
     * nothing is retried.
     */
    private fun unsatisfiedLinkError() {
        try {
            Util.log("unsatisfiedLinkError: JVM was not able to load client lib library with method System.loadLibrary(\"PriletraAndroidClientLib\")", Util.LogType.ERROR)
            Util.toast(this, "Can not play: ClientLib/Player library load error. Pleas contact provider", true)
        } catch (e: Exception) {
            Util.log("Problem in unsatisfiedLinkError: $e", Util.LogType.ERROR)
        }
    }

    /**
     * Shows or hides the cloud notice, with the network-error text by default. It does nothing
     * while the activity is not in the foreground, and a missing string resource leaves the notice
     * unchanged.
     */
    private fun cllCloudNotification(show: Boolean, resId: Int = R.string.networkError) {
        if (!Util.isForeground(this)) return

        if (show) {
            val cloudStr = Util.getStrFromRes(this, resId) ?: return

            findViewById<TextView>(R.id.clientLibCloudNotification)?.text = cloudStr
            Util.show(findViewById(R.id.clientLibCloudNotification))
        } else {
            Util.hide(findViewById(R.id.clientLibCloudNotification))
        }
    }

    /**
     * Package callback for the end of the free preview, acted on only while this activity is
     * current. Playback pauses and the overlays close. For a limited or unplayable package the
     * package dialog opens, or the package message is requested first and the dialog follows in
     * packageMessageLoaded.
     */
    override fun previewFinished() {
        if (App.getCurrentActivity() !is TV) return
        val chanPack = curChan.`package`

        player?.pause()
        playMode = PlayMode.PAUSE

        findViewById<ImageView>(R.id.playPauseIcon).setImageResource(R.drawable.play_tmp)
        Util.hide(findViewById(R.id.liveIndicator))
        Util.show(findViewById(R.id.playIndicator))

        controlsAndInfo(false)

        if (chanPack.isLimited || chanPack.cantPlay()) {
            if (chanPack.isMessageLoaded) {
                // A dialog that is still showing is not opened twice.
                if (packageDialog == null || !packageDialog!!.isShowing) {
                    packageDialog = ChanPackageDialog.show(this, curChan)
                }
            } else {
                curChan.`package`?.setCallback(this)
                curChan.`package`?.cashChannelPackageMessage(curChan, true)
            }
        }
    }

    /**
     * Opens the package dialog once its message has loaded, but only when the request asked for an
     * immediate show and no dialog is showing.
     */
    override fun packageMessageLoaded(showImmediately: Boolean) {
        if (showImmediately) {
            if (packageDialog == null || !packageDialog!!.isShowing) {
                packageDialog = ChanPackageDialog.show(this, curChan)
            }
        }
    }

    /**
     * Called on each key-down repeat of a held arrow key. The latest direction wins, but
     * rewindRunnable is posted only once per hold. A key-up before REWIND_SHOW_INTERVAL cancels it
     * through stopRewindHandler, leaving onKeyUp to decide what the press does.
     */
    private fun rewind(direction: Int) {
        rewindDirection = direction
        if (!rewindHandlerStarted) {
            rewindHandlerStarted = true
            rewindHandler.postDelayed(rewindRunnable, REWIND_SHOW_INTERVAL)
        }
    }

    private fun stopRewindHandler() {
        rewindHandler.removeCallbacks(rewindRunnable)
        rewindHandlerStarted = false
    }

    /**
     * Opens the thumbnail strip at the current time or, if it is already open, moves focus into it
     * unless a card already has focus. Without a positive player position the start time is
     * middlewareTime at live, otherwise virtualTime (or middlewareTime when that is 0), plus
     * getTimeShiftMS() to match the player's time scale. With no player nothing happens.
     */
    private fun showPix() {
        if (pixFragment.isViewVisible()) {
            if (currentFocus !is PixCardView) pixFragment.requestFocus()
        } else {
            player?.let { priletraPlayer ->
                var nowPlayingTime = priletraPlayer.getNowPlayingTime()
                if (nowPlayingTime <= 0) {
                    nowPlayingTime = if (isLive()) middlewareTime else {
                        if (virtualTime > 0) virtualTime else middlewareTime
                    }

                    nowPlayingTime += AppConfig.getTimeShiftMS()
                }

                pixFragment.show(curChan.pixUrl, nowPlayingTime, true, 0L, this)
            }
        }
    }

    private fun isLive() = playMode == PlayMode.LIVE

    /** The local clock plus the server offset; a null or zero offset leaves the local clock as is. */
    private fun currentMiddlewareTime(): Long {
        val timeDiff = SessionServerParam.getTimeDiffBetwLocalToServer()
        return if (timeDiff != null && timeDiff != 0L) System.currentTimeMillis() + timeDiff
        else System.currentTimeMillis()
    }

    /**
     * True when either trick-play overlay group is visible.
     */
    private fun isRewindSVisible() =
        findViewById<LinearLayout>(R.id.minus10s).visibility == View.VISIBLE ||
                findViewById<LinearLayout>(R.id.plus10s).visibility == View.VISIBLE

    // Every key press counts: server messages may wait until the user has been idle
    override fun onUserInteraction() = InAppNotification.setLastKeyPresTime(System.currentTimeMillis())

    /**
     * Key-down handling. Channel keys, including raw codes 166 and 167, step channels only with
     * controls and guide closed, and are always consumed. DPAD_UP steps to the next channel when
     * no overlay is open and still returns false for normal focus handling. DPAD_LEFT and
     * DPAD_RIGHT only arm the held-rewind timer; the step itself happens in rewindRunnable or
     * onKeyUp.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_CHANNEL_UP, 166 -> {
                if (isControlsVisible() || isDataFragmentVisible()) return true
                tuneToContent(1, true, true)

                return true
            }

            KeyEvent.KEYCODE_CHANNEL_DOWN, 167 -> {
                if (isControlsVisible() || isDataFragmentVisible()) return true
                tuneToContent(-1, true, true)

                return true
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                if (!isControlsVisible() && !isDataFragmentVisible()) tuneToContent(1, false, true)
                return false
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // With controls shown, DOWN from the live, time-shift, favourite or cast button
                // opens the guide panel for the day being watched; from any other control it moves
                // focus normally.
                if (this.isControlsVisible()) {

                    val cf = currentFocus ?: return false
                    if (cf.id == com.priletra.android.silk.tv.go.R.id.live ||
                        cf.id == com.priletra.android.silk.tv.go.R.id.timeShift ||
                        cf.id == com.priletra.android.silk.tv.go.R.id.favorite ||
                        cf.id == com.priletra.android.silk.tv.go.R.id.silkCast) {

                        // The guide date comes from the player position less getTimeShiftMS(), or
                        // virtualTime when there is no position.
                        val liveTime =
                            if (player != null && player!!.getNowPlayingTime() > 0) player!!.getNowPlayingTime() - AppConfig.getTimeShiftMS() else virtualTime
                        val calendar = Time.getTime(liveTime + Time.getTimeZone())

                        val date =
                            findViewById<FrameLayout>(R.id.dataFragment)
                        val epgCardRowsFragment = gridDataFragment.epgCardRowsFragment
                        epgCardRowsFragment.curEpgTime = liveTime
                        // Fields from Time.getTime: index 6 is the weekday, 1-based as the
                        // Calendar constants in _drawWeekDays, hence minus 1 for the daysOfWeek
                        // array; 4 is the day of month; 3 is the 0-based month, used directly in
                        // monthsLong.
                        epgCardRowsFragment.epgDateChanger?.text = Util.getStringArrayFromRes(
                            this,
                            R.array.daysOfWeek
                        )[calendar[6] - 1] +
                                ", " + calendar[4] + " " +
                                Util.getStringArrayFromRes(this, R.array.monthsLong)[calendar[3]]

                        // Sliding to 0 is what makes isDataFragmentVisible true; the controls fade
                        // out and the info hides as the guide takes focus.
                        date.animate().translationY(0f).setDuration(200).start()

                        findViewById<RelativeLayout>(R.id.controls)
                                .animate()
                                .alpha(0f)
                                .setDuration(200)
                                .start()

                        info(false)

                        gridDataFragment.epgCardRowsFragment.requestFocus()
                        return true
                    }
                    else{
                        return false
                    }
                } else if (!isDataFragmentVisible() && !pixFragment.isViewVisible()) {
                    // With the controls, guide and strip hidden, DPAD_DOWN switches to the previous channel.
                    tuneToContent(-1, false, true)
                } else {
                    return false
                }

                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (!isControlsVisible() && !isDataFragmentVisible() && !pixFragment.isViewVisible()) {
                    rewind(-1)
                }

                return false
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (!isControlsVisible() && !isDataFragmentVisible() && !pixFragment.isViewVisible()) {
                    rewind(1)
                }
                return false
            }

            else -> return false
        }
    }

    /**
     * Key-up handling; every key-up first cancels a pending held-rewind step and restarts the info
     * hider, and while the guide panel is open only BACK gets through. Example: holding LEFT in
     * normal play past REWIND_SHOW_INTERVAL makes rewindRunnable step to 2X backward and set
     * increasedFromHandler. On release, the LEFT branch sees BACKWARD, clears the flag and returns
     * without a second step. A quick LEFT tap with no trick play instead opens the thumbnail
     * strip.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        stopRewindHandler()
        resetInfoHider()

        if (isDataFragmentVisible() && keyCode != KeyEvent.KEYCODE_BACK) return true

        when (keyCode) {
            // Raw key 165 toggles the info bar while controls and guide are closed.
            165 -> {
                if (isDataFragmentVisible() || isControlsVisible()) return true
                info(!isInfoBarVisible())
                return false
            }

            126, 127, 85 -> { // MEDIA button
                // Outside trick play a media key toggles pause: info and controls open when it is
                // about to pause and close when it resumes. In trick play it acts like centre and
                // returns to normal speed.
                if (!isDataFragmentVisible() && !pixFragment.isViewVisible()) {
                    //  if there is no rewind, left and right control
                    if (playMode != PlayMode.BACKWARD && playMode != PlayMode.FORWARD &&
                            !Util.isVisible(findViewById<LinearLayout>(R.id.minus10s)) &&
                            !Util.isVisible(findViewById<LinearLayout>(R.id.plus10s))) {

                        if (playMode != PlayMode.PAUSE) {
                            info(true)
                            controls(true)
                        } else {
                            info(false)
                            controls(false)
                        }
                        playPause()
                        return false
                    }

                    centerClick()
                    return false
                } else
                    return true
            }

            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                centerClick()
                return true
            }

            // Raw keys 90 and 89 take one forward or backward step at once, without the hold
            // delay, when no overlay is open.
            90 -> {
                if (!isControlsVisible() && !isDataFragmentVisible() && !pixFragment.isViewVisible()) {
                    rewindDirection = 1
                    startRewind()
                    return false
                }
                return true
            }

            89 -> {
                if (!isControlsVisible() && !isDataFragmentVisible() && !pixFragment.isViewVisible()) {
                    rewindDirection = -1
                    startRewind()
                    return false
                }
                return true
            }

            // Key-ups of the raw channel codes are consumed, because the channel change happened
            // on key-down.
            166, 167 -> {
                return true
            }

            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                return super.onKeyUp(keyCode, event)
            }

            // In trick play, or with the backward overlay visible, LEFT takes one more backward
            // step unless the held-key runnable already took it.
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                //  if rewind layout is visible
                if (playMode == PlayMode.FORWARD ||
                        playMode == PlayMode.BACKWARD ||
                        findViewById<LinearLayout>(R.id.minus10s).visibility == View.VISIBLE) {
                    if (increasedFromHandler) {
                        increasedFromHandler = false
                        return true
                    }

                    rewindDirection = -1
                    startRewind()
                    return false
                }

                // Otherwise the strip opens when the guide and trick-play overlays are closed and
                // info and controls are not both showing.
                if (!isInfoAndControlsVisible() && !isDataFragmentVisible() && !isRewindSVisible()) {
                    showPix()
                }

                return false
            }

            // BACK is handled here on key-up through onBackPressed.
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                return false
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                //  if rewind layout is visible
                if (playMode == PlayMode.FORWARD ||
                        playMode == PlayMode.BACKWARD ||
                        findViewById<LinearLayout>(R.id.plus10s).visibility == View.VISIBLE) {
                    if (increasedFromHandler) {
                        increasedFromHandler = false
                        return true
                    }

                    rewindDirection = 1
                    startRewind()
                    return false
                }

                if (!isInfoAndControlsVisible() && !isDataFragmentVisible() && !isRewindSVisible()) {
                    showPix()
                }

                return false
            }

            else -> return false
        }
    }

    /**
     * Centre-button action. It is ignored while the strip is open or the guide panel is part-way,
     * with translationY above 0 and more than 5 px short of hidden. In trick play it collapses the
     * overlays and resumes at normal speed; otherwise it opens controls and info.
     */
    private fun centerClick() {
        val isDataFragment =
            findViewById<FrameLayout>(R.id.dataFragment).translationY > 0 &&
                    findViewById<FrameLayout>(R.id.dataFragment).translationY < dataFragmentYTrans - 5
        if (pixFragment.isViewVisible() || isDataFragment) return

        if (playMode == PlayMode.BACKWARD ||
                playMode == PlayMode.FORWARD ||
                Util.isVisible(findViewById<LinearLayout>(R.id.minus10s)) ||
                Util.isVisible(findViewById<LinearLayout>(R.id.plus10s))) {

            Util.hide(findViewById(R.id.minus10s))
            Util.hide(findViewById(R.id.plus10s))

            setupRewind()
            playMode = PlayMode.NORMAL
            player?.resume()
            findViewById<ImageView>(R.id.liveIcon).alpha = 1f
            Util.hide(findViewById(R.id.liveIndicator))
            Util.show(findViewById(R.id.playIndicator))
            return
        }

        if (!isControlsVisible()) {
            controlsAndInfo(true)
            findViewById<LinearLayout>(R.id.playPause).requestFocus()
        }
    }

    /**
     * Control-button clicks. menuShouldBeShown runs first and may act itself through centerClick,
     * in trick play or with everything hidden; in that case the click only restarts the info
     * hider. Buttons act only while controls or the guide are showing.
     */
    override fun onClick(v: View?) {
        if (menuShouldBeShown()) resetInfoHider()
        else when (v?.id) {
            com.priletra.android.silk.tv.go.R.id.playPause -> {
                playPause()
            }

            com.priletra.android.silk.tv.go.R.id.live -> {
                // The live button does nothing when already live.
                if (playMode != PlayMode.LIVE)
                    tuneToContent(curChan, 0L)
            }

            com.priletra.android.silk.tv.go.R.id.timeShift -> {
                openTimeShiftDialog()
            }

            // The channel's favourite flag is toggled before favorite() is called, since that
            // companion method reads the flag to choose between save and remove.
            com.priletra.android.silk.tv.go.R.id.favorite -> {
                val favorite = findViewById<ImageView>(R.id.favoriteIcon)
                curChan.setFavorite(!curChan.isFavorite())
                favorite.setImageResource(if (curChan.isFavorite()) R.drawable.heart_blue else R.drawable.heart_silk)
                favorite(curChan)
            }

            com.priletra.android.silk.tv.go.R.id.silkCast -> {
                doSilkCast()
            }
        }
    }

    /**
     * Sends the current channel to a cast device and needs a connection with at least one active
     * device. Live sends an empty time. Otherwise the time is year, two-digit month (0-based month
     * plus 1), day, hour and minute followed by "00", taken from the player position less
     * getTimeShiftMS() or from middlewareTime. A single active device gets the command directly,
     * with its uuid replacing the first paired device's; several active devices open a picker
     * dialog.
     */
    private fun doSilkCast() {
        if (!SilkCast.isConnected() || SilkCast.getActiveDeviceCount() < 1) return
        var c = ""

        if (playMode != PlayMode.LIVE) {
            val nowPlayingTime = player?.getNowPlayingTime() ?: 0
            val timeTmp = Time.getTime(if (nowPlayingTime > 0) nowPlayingTime - AppConfig.getTimeShiftMS() else middlewareTime)

            c = timeTmp[2].toString() +
                    Util.format02(timeTmp[3] + 1) +
                    Util.format02(timeTmp[4]) +
                    Util.format02(timeTmp[0]) +
                    Util.format02(timeTmp[1]) +
                    "00"
        }

        val cmd = Command(SilkCast.pairDeviceList.first().uuid, curChan.id.toString(), c)

        if (SilkCast.getActiveDeviceCount() == 1) {
            cmd.device_id = SilkCast.getFirstActiveDevice()?.uuid ?: ""
            SilkCast.sendCommand(cmd)
        } else {
            ActiveDeviceListDialog
                    .show(
                        this,
                        cmd,
                        Util.dpToPixel(this, 250f).toInt(),
                        Util.dpToPixel(this, 70f).toInt()
                    )
        }
    }

    /**
     * Toggles between pause and normal play; from rewind or fast-forward it resumes at normal
     * speed. A timed-out package blocks it. Either way the live icon goes to full alpha and the
     * play indicator replaces the live one.
     */
    private fun playPause() {
        val chanPack = curChan.`package`
        if (chanPack != null && chanPack.isTimeOut) return

        if (playMode == PlayMode.PAUSE ||
                playMode == PlayMode.BACKWARD ||
                playMode == PlayMode.FORWARD) {
            player?.resume()
            findViewById<ImageView>(R.id.playPauseIcon).setImageResource(R.drawable.paus_tmp)
            playMode = PlayMode.NORMAL
        } else {
            player?.pause()
            findViewById<ImageView>(R.id.playPauseIcon).setImageResource(R.drawable.play_tmp)
            playMode = PlayMode.PAUSE
        }

        findViewById<ImageView>(R.id.liveIcon).alpha = 1f
        Util.hide(findViewById(R.id.liveIndicator))
        Util.show(findViewById(R.id.playIndicator))
    }

    /**
     * For the control buttons, the second child is shown only while the button has focus;
     * INVISIBLE keeps its space so the row does not shift.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v?.id == R.id.data && hasFocus) {
            if (!this.isControlsVisible()) return
        } else {
            val child = (v as LinearLayout).getChildAt(1)
            child.visibility =
                    if (hasFocus) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Shows "channel | programme" with the programme's start and end. A programme without a
     * channel blanks the title, and a null programme changes nothing.
     */
    internal fun initEpgInfo(epg: Epg?) {
        if (epg == null) return

        val channel = epg.channel
        findViewById<TextView>(R.id.info)
                .text = if (channel != null) {
            "${channel.name} | " + epg.name
        } else ""

        findViewById<TextView>(R.id.epgTime).text = epg.startTimeStr + " - " + epg.endTimeStr
    }

    /**
     * Resets to the bare channel name, no time and an empty seek bar; tuneToContent calls it when
     * the channel changes.
     */
    private fun clearEpgInfo() {
        findViewById<TextView>(R.id.info).text = curChan.name
        findViewById<TextView>(R.id.epgTime).text = ""
        findViewById<SeekBar>(R.id.seekBar).progress = 0
    }

    internal fun setSeekBarProgress(progress: Int) {
        findViewById<SeekBar>(R.id.seekBar).progress = progress
    }

    /**
     * The seek bar spans the programme's length, keeps the programme in its tag and restarts at 0;
     * setSeekBarProgress then positions it.
     */
    internal fun initSeekBar(epg: Epg?) {
        if (epg == null) return

        val max = epg.length.toInt()

        findViewById<SeekBar>(R.id.seekBar).max = max
        findViewById<SeekBar>(R.id.seekBar).tag = epg
        findViewById<SeekBar>(R.id.seekBar).progress = 0
    }

    /**
     * Returns whether the click was taken over. In trick play, or with controls and guide both
     * hidden, it runs centerClick and returns true; with controls or guide visible it returns
     * false so the click can act.
     */
    fun menuShouldBeShown(): Boolean {
        return when {
            playMode == PlayMode.BACKWARD ||
                    playMode == PlayMode.FORWARD ||
                    Util.isVisible(findViewById<LinearLayout>(R.id.minus10s)) ||
                    Util.isVisible(findViewById<LinearLayout>(R.id.plus10s)) -> {
                centerClick()
                true
            }

            isControlsVisible() ||
                    isDataFragmentVisible() -> false

            else -> {
                centerClick()
                true
            }
        }
    }

    /**
     * Shows the picked weekday with its neighbours, wrapping around the Calendar constants: SUNDAY
     * shows SATURDAY before it and MONDAY after it.
     */
    private fun _drawWeekDays(wd: Int) {
        this.timeShiftDialog!!.findViewById<TextView>(R.id.dateWeekDay).text = Time.getDayOfWeek(this, wd)

        val prevWd = if (wd == Calendar.SUNDAY) Calendar.SATURDAY else wd - 1
        val nextWd = if (wd == Calendar.SATURDAY) Calendar.SUNDAY else wd + 1

        this.timeShiftDialog!!.findViewById<TextView>(R.id.dateWeekDayPrev).text = Time.getDayOfWeek(this, prevWd)
        this.timeShiftDialog!!.findViewById<TextView>(R.id.dateWeekDayNext).text = Time.getDayOfWeek(this, nextWd)
    }

    /**
     * Does the same for months with Calendar's 0-based months: JANUARY shows DECEMBER before it,
     * and DECEMBER shows JANUARY after it.
     */
    private fun _drawMonthes(m: Int) {
        this.timeShiftDialog!!.findViewById<TextView>(R.id.dateMonth).text = Time.getMonth(this, m, false)

        val prevM = if (m == Calendar.JANUARY) Calendar.DECEMBER else m - 1
        val nextM = if (m == Calendar.DECEMBER) Calendar.JANUARY else m + 1

        this.timeShiftDialog!!.findViewById<TextView>(R.id.dateMonthPrev).text = Time.getMonth(this, prevM, false)
        this.timeShiftDialog!!.findViewById<TextView>(R.id.dateMonthNext).text = Time.getMonth(this, nextM, false)
    }

    /**
     * Builds the date/time picker for timeshift. Confirming a time at or after the current
     * middleware time tunes live; an earlier time tunes that moment.
     */
    private fun openTimeShiftDialog() {
        // Offset between the configured EPG shift and the timezone, used by both picker listeners
        // when converting picker values.
        val timeDif = AppConfig.getTimeShiftEPG() - Time.getTimeZone()
        timeShiftDialog = Util.create(this, false, true, true, R.layout.timeshift_kotlin)
        // Without a dialog there is no picker.
        if (this.timeShiftDialog == null) return

        Util.setGravity(this.timeShiftDialog!!, Gravity.CENTER)
        Util.setLocation(
            this.timeShiftDialog, intArrayOf(
                0, Util
                    .dpToPixel(
                        this,
                        -40f
                    ).toInt()
            )
        )

        Util.hideDelimiter(this, this.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker))

        Util.hideDelimiter(this, this.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker))

        val nowPlayingTime = player?.getNowPlayingTime()
        // The player's position is offset by getTimeShiftMS(), so it is subtracted here; with no
        // positive position the dialog starts at the current middleware time. The timezone is
        // added so the pickers show local wall-clock fields.
        val time = Time.getTime(
            (if (nowPlayingTime != null && nowPlayingTime > 0) nowPlayingTime - AppConfig.getTimeShiftMS()
                                else currentMiddlewareTime()) + Time.getTimeZone()
        )

        this.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(true)

        // Fields from Time.getTime: 0 hour, 1 minute, 2 year, 3 month, 4 day, 6 weekday.
        this.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker).currentHour = time[0]
        this.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker).currentMinute = time[1]
        this.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker)
                .setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener {
                    override fun onTimeChanged(
                            tp: TimePicker?,
                            hour: Int,
                            min: Int
                    ) {
                        // Keeps the picked time within range. The picker value, as UTC plus
                        // getTimeShiftMS() minus timeDif, is compared with a lower bound (earliest
                        // start in milliseconds minus timeDif plus 300 s) and an upper bound
                        // (current middleware time plus the timezone), and hour and minute snap to
                        // whichever bound is crossed. Example: with minTimeShiftSec 0, the lower
                        // bound is 300,000 ms minus timeDif. Only hour and minute are reset here,
                        // not the date.
                        val timeIndex = Time.getUTCDateTime(
                                this@TV.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker).year,
                                this@TV.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker).month,
                                this@TV.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker).dayOfMonth,
                                hour,
                                min,
                                0
                        ) + AppConfig.getTimeShiftMS() - timeDif
                        val startIndex = minTimeShiftSec * 1000 - timeDif + 300 * 1000
                        val endIndex =
                            currentMiddlewareTime() + Time.getTimeZone()

                        var tm: IntArray? = null
                        if (timeIndex < startIndex) tm = Time.getTime(startIndex)
                        if (timeIndex > endIndex) tm = Time.getTime(endIndex)

                        if (tm != null) {
                            tp?.currentHour = tm[0]
                            tp?.currentMinute = tm[1]
                        }
                    }
                })

        // Applies a range check to date changes too; it also moves the date to the bound and
        // redraws the weekday and month labels either way.
        this.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker).init(time[2], time[3], time[4],
                object : DatePicker.OnDateChangedListener {
                    override fun onDateChanged(
                            view: DatePicker?,
                            year: Int,
                            monthOfYear: Int,
                            dayOfMonth: Int
                    ) {
                        val hour = this@TV.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker).currentHour
                        val min = this@TV.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker).currentMinute
                        // Unlike the time listener, this clamp adds no timeDif and uses
                        // the current middleware time plus the configured shift as its end bound.
                        val timeIndex =
                            Time.getUTCDateTime(year, monthOfYear, dayOfMonth, hour, min, 0) + AppConfig.getTimeShiftMS()
                        val startIndex = minTimeShiftSec * 1000 - timeDif + 300 * 1000
                        val endIndex =
                            currentMiddlewareTime() + AppConfig.getTimeShiftMS()

                        var tm: IntArray? = null
                        if (timeIndex < startIndex) tm = Time.getTime(startIndex)
                        if (timeIndex > endIndex) tm = Time.getTime(endIndex)

                        if (tm != null) {
                            this@TV.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker).currentHour =
                                    tm[0]
                            this@TV.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker).currentMinute =
                                    tm[1]
                            this@TV.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker)
                                    .updateDate(
                                            tm[2],
                                            tm[3],
                                            tm[4]
                                    )

                            _drawWeekDays(tm[6])
                            _drawMonthes(tm[3])
                        } else {
                            _drawWeekDays(Time.getTime(timeIndex)[6])
                            _drawMonthes(Time.getTime(timeIndex)[3])
                        }
                    }
                })

        _drawWeekDays(time[6])
        _drawMonthes(time[3])

        // The year and month fields are removed, leaving day, hour and minute pickers, with the
        // weekday and month labels drawn around them.
        Util.removeYearField(this, this.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker))

        Util.removeMonthField(this, this.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker))

        val dayPck = this.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker)
                .findViewById<NumberPicker>(this.resources.getIdentifier("day", "id", "android"))

        val hourPck = this.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker)
                .findViewById<NumberPicker>(this.resources.getIdentifier("hour", "id", "android"))

        val minPck = this.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker)
                .findViewById<NumberPicker>(
                    this.resources.getIdentifier(
                        "minute",
                        "id",
                        "android"
                    )
                )

        // Whichever of the three pickers has focus gets the selection background, and the other
        // two turn transparent.
        dayPck.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    dayPck.background = ResourcesCompat.getDrawable(this@TV.resources, R.drawable.timeshift_sel_bg, null)
                    hourPck.background = ResourcesCompat.getDrawable(this@TV.resources, R.color.transparent, null)
                    minPck.background = ResourcesCompat.getDrawable(this@TV.resources, R.color.transparent, null)
                }
            }
        }

        hourPck.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    dayPck.background = ResourcesCompat.getDrawable(this@TV.resources, R.color.transparent, null)
                    hourPck.background = ResourcesCompat.getDrawable(this@TV.resources, R.drawable.timeshift_sel_bg, null)
                    minPck.background = ResourcesCompat.getDrawable(this@TV.resources, R.color.transparent, null)
                }
            }
        }

        minPck.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    dayPck.background = ResourcesCompat.getDrawable(this@TV.resources, R.color.transparent, null)
                    hourPck.background = ResourcesCompat.getDrawable(this@TV.resources, R.color.transparent, null)
                    minPck.background = ResourcesCompat.getDrawable(this@TV.resources, R.drawable.timeshift_sel_bg, null)
                }
            }
        }

        // On ENTER or centre key-up, the picked fields become a UTC time without any shift. At or
        // after the current middleware time it tunes live; otherwise it tunes that moment, and
        // tune adds getTimeShiftMS() later. The listener returns false so the dialog's own key
        // handling still runs.
        this.timeShiftDialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event!!.action == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    val min =
                        this@TV.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker).currentMinute
                    val hour =
                        this@TV.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker).currentHour
                    val day =
                            this@TV.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker)
                                    .dayOfMonth
                    val month =
                            this@TV.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker)
                                    .month
                    val year =
                            this@TV.timeShiftDialog!!.findViewById<DatePicker>(R.id.datePicker)
                                    .year

                    val nowTime = Time.getUTCDateTime(year, month, day, hour, min, 0)

                    this@TV.resetInfoHider()

                    if (nowTime >= currentMiddlewareTime()) {
                        tuneToContent(curChan, 0L)
                    } else {
                        tuneToContent(
                            curChan, nowTime
                        )
                    }

                    timeShiftDialog!!.dismiss()
                }

                return false
            }
        })

        this.timeShiftDialog!!.show()
        this.timeShiftDialog!!.findViewById<TimePicker>(R.id.timePicker).requestFocus()
    }

    /**
     * The visibility tests differ: info uses View visibility, controls use alpha exactly 1, and
     * the guide uses translationY exactly 0, so mid-animation states count as hidden for controls
     * and guide.
     */
    private fun isInfoBarVisible() =
        findViewById<RelativeLayout>(R.id.infoBar).visibility == View.VISIBLE

    private fun isControlsVisible() = findViewById<RelativeLayout>(R.id.controls).alpha == 1f

    private fun isDataFragmentVisible() = findViewById<FrameLayout>(R.id.dataFragment).translationY == 0f

    private fun isInfoAndControlsVisible() = isInfoBarVisible() && isControlsVisible()
    private fun isInfoOrControlsVisible() = isInfoBarVisible() || isControlsVisible()

    /**
     * Fades the info bar in or out; asking for the state it is already in does nothing. On
     * opening, the bar becomes VISIBLE as the fade starts so the fade is seen.
     */
    fun info(open: Boolean) {
        if (open && isInfoBarVisible()) return

        if (!open && !isInfoBarVisible()) return

        if (open) {
            findViewById<RelativeLayout>(R.id.infoBar)
                    .animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            findViewById<RelativeLayout>(R.id.infoBar).visibility = View.VISIBLE
                        }

                    })
                    .start()
        } else {
            findViewById<RelativeLayout>(R.id.infoBar)
                    .animate()
                    .alpha(0f)
                    .setDuration(150)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationEnd(animation)
                            findViewById<RelativeLayout>(R.id.infoBar).visibility = View.GONE
                        }

                    })
                    .start()
        }
    }

    /**
     * Opens or closes controls and info together.
     */
    private fun  controlsAndInfo(open: Boolean) {
        controls(open)
        info(open)
    }

    /**
     * Fades the controls in or out, with the player blur alongside; the blur is applied even when
     * the controls are already in the requested state. Opening moves focus to play/pause, and when
     * closing ends the channel row scrolls back to the playing channel.
     */
    private fun  controls(open: Boolean) {
        playerBlur(open)

        if (open && isControlsVisible()) return

        if (!open && !isControlsVisible()) return

        if (open) {
            findViewById<LinearLayout>(R.id.playPause).requestFocus()

            findViewById<RelativeLayout>(R.id.controls).animate()
                    .alpha(1f)
                    .setDuration(200)
                    .start()
        } else {
            findViewById<RelativeLayout>(R.id.controls)
                    .animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<RelativeLayout>(R.id.controls).animate().setListener(null)
                            gridDataFragment.chanCardRowsFragment.scrollToCurrentItem(curChan)
                        }
                    })
                    .start()
        }
    }

    /**
     * Fades the blur layer. Showing is skipped when it is fully opaque, and hiding is skipped
     * unless it is fully opaque, so a hide during a fade-in is ignored.
     */
    private fun playerBlur(show: Boolean) {
        if (show && findViewById<View>(R.id.playerBlur).alpha == 1f) return

        if (!show && findViewById<View>(R.id.playerBlur).alpha < 1f) return

        findViewById<View>(R.id.playerBlur).animate()
                .alpha(if (show) 1f else 0f)
                .setDuration(200)
                .start()
    }

    /**
     * Back closes one layer at a time: strip first, then guide panel, then info and controls. It
     * leaves the screen only when none is open.
     */
    override fun onBackPressed() {
        when {
            pixFragment.isViewVisible() -> {
                pixFragment.hide()
                info(false)
                findViewById<LinearLayout>(R.id.playPause).requestFocus()
            }

            isDataFragmentVisible() -> {
                dataFragment(false)
                controls(false)
                findViewById<LinearLayout>(R.id.playPause).requestFocus()
            }

            isInfoOrControlsVisible() -> {
                controlsAndInfo(false)
                findViewById<LinearLayout>(R.id.playPause).requestFocus()
            }

            else -> backPressed()
        }
    }

    /**
     * Leaves the player screen: drops EPG caches, hides the trick-play overlays, stores curChan in
     * the session, clears statistics and finishes.
     */
    private fun backPressed() {
        clearEpgCaches()

        if (isRewindSVisible()) {
            findViewById<LinearLayout>(R.id.plus10s).visibility = View.GONE
            findViewById<LinearLayout>(R.id.minus10s).visibility = View.GONE
        }

        SessionServerParam.setCurChannel(curChan)

        StatisticsServerParamNew.clear(this)
        finish()
    }

    /**
     * Closes every layer at once, unlike onBackPressed, and dismisses the time-shift and package
     * dialogs and the cloud notice.
     */
    fun clearView() {
        if (pixFragment.isViewVisible()) {
            pixFragment.hide()
            info(false)
            findViewById<LinearLayout>(R.id.playPause).requestFocus()
        }

        if (isDataFragmentVisible()) {
            dataFragment(false)
            controls(false)
            findViewById<LinearLayout>(R.id.playPause).requestFocus()
        }

        if (isInfoOrControlsVisible()) {
            controlsAndInfo(false)
            findViewById<LinearLayout>(R.id.playPause).requestFocus()
        }

        timeShiftDialog = Util.clearDialog(timeShiftDialog)
        packageDialog = Util.clearDialog(packageDialog)

        cllCloudNotification(false)
    }

    /**
     * Tears the screen down fully: clears the view, stops and releases the player, then finishes
     * through backPressed.
     */
    fun close() {
        clearView()

        stop()
        destroyPlayer()
        backPressed()
    }

    /**
     * Slides the guide panel in (translationY 0) or out (dataFragmentYTrans); showing an open
     * panel or hiding one not at 0 returns early. When hiding ends, the guide reloads at
     * epgDateTime (0 lets loadEpg pick the playing time) and epgDateTime resets to 0. The rows are
     * then rebuilt at the first cached programme's end, or at the playing time, and scrolled to
     * the current programme.
     */
    fun dataFragment(show: Boolean) {
        if (show && findViewById<FrameLayout>(R.id.dataFragment).translationY == 0f) return

        if (!show && findViewById<FrameLayout>(R.id.dataFragment).translationY > 0f) return

        if (show) {
            findViewById<FrameLayout>(R.id.dataFragment).animate()
                    .translationY(0f)
                    .setDuration(200)
                    .start()
        } else {
            findViewById<FrameLayout>(R.id.dataFragment).animate()
                    .translationY(dataFragmentYTrans)
                    .setDuration(200)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            if (!show) {
                                loadEpg(curChan, epgDateTime)
                            }
                            epgDateTime = 0
                            findViewById<FrameLayout>(R.id.dataFragment).animate().setListener(null)
                            val nowPlayingTime =
                                if (curChan.epgs != null && curChan.epgs.size > 0) {
                                    curChan.epgs[0].endTime
                                } else {
                                    if (player != null) player!!.getNowPlayingTime() else virtualTime
                                }
                            // A non-positive time, as when nothing is playing yet, falls back to
                            // middlewareTime.
                            val finalNowPlayingTime = if (nowPlayingTime <= 0) middlewareTime else nowPlayingTime
                            gridDataFragment.epgCardRowsFragment.addEpgs(
                                curChan,
                                finalNowPlayingTime
                            )
                            gridDataFragment.epgCardRowsFragment.scrollToCurrentEpg(curChan)
                        }
                    })
                    .start()
        }
    }

    /**
     * Both memory callbacks drop EPG, poster and banner caches.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Util.log("Memory => ${javaClass.simpleName} => onTrimMemory => $level")
        clearCachedImages()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Util.log("Memory => ${javaClass.simpleName} => onTrimMemory")
        clearCachedImages()
    }

    /**
     * Clears the EPG caches, the VOD posters of both catalogues and the cached banners, then
     * requests garbage collection.
     */
    private fun clearCachedImages() {
        clearEpgCaches()

        Util.log("Clearing cached images...")
        VodServerParam.clearCachedVodPosters(AmediatekaServerParam.getVodList())
        VodServerParam.clearCachedVodPosters(VodServerParam.getVodList())
        AmediatekaServerParam.clearCachedBanners()
        System.gc()
        Util.log("Cached images were cleared!")
    }

    private fun clearEpgCaches() {
        Util.log("Clearing cached epgs...")
        ChannelsServerParam.clearCachedEpg(null)
        System.gc()
        Util.log("Cached epgs were cleared!")
    }

    companion object {
        /**
         * Sends curChan's current favourite flag to the server: true saves it and logs an
         * analytics event, false removes it. The caller toggles the flag first, and failures are
         * only logged.
         */
        fun favorite(curChan: Channel) {
            try {
                if (curChan.isFavorite) {
                    Vod.saveFavToServer(curChan)
                    FAnalytics.addToFav(curChan)
                    Util.log("Send Firebase Analytics => addToFav")
                } else {
                    Vod.removeFavFromServer(curChan)
                }
                // In DB manager mode the favourite channels are stored there too
                if (AppConfig.isDBManager())
                    NetworkTask.exec(FavChannelsServerParam(App.getCurrentActivity(), ServerSignal.UPDATE_FAVORITE_CHANNELS))
            } catch (e: Exception) {
                Util.log("Problem with fav save/delete => $e")
            }
        }
    }
}

// Stand-in for the view lookups that the kotlin-android-extensions compiler plugin generated for
// layout vod_player_kotlin (the plugin can not run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.vod_player_kotlin

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.wang.avi.AVLoadingIndicatorView
import com.priletra.android.generic.tv.app.R

/**
 * Unlike kotlin-android-extensions, which caches each view found in the activity, every property
 * here calls findViewById again on each read. Code that reads a view often, such as seekBar or
 * currTime, therefore does a fresh lookup every time.
 */
val Activity.backTime: LinearLayout get() = findViewById(R.id.backTime)
val Activity.backTimeText: TextView get() = findViewById(R.id.backTimeText)
val Activity.center: View get() = findViewById(R.id.center)
val Activity.controls: RelativeLayout get() = findViewById(R.id.controls)
val Activity.currTime: TextView get() = findViewById(R.id.currTime)
val Activity.dataFragment: FrameLayout get() = findViewById(R.id.dataFragment)
val Activity.duration: TextView get() = findViewById(R.id.duration)
val Activity.favorite: LinearLayout get() = findViewById(R.id.favorite)
val Activity.favoriteIcon: ImageView get() = findViewById(R.id.favoriteIcon)
val Activity.futureTime: LinearLayout get() = findViewById(R.id.futureTime)
val Activity.futureTimeText: TextView get() = findViewById(R.id.futureTimeText)
val Activity.info: TextView get() = findViewById(R.id.info)
val Activity.infoBar: RelativeLayout get() = findViewById(R.id.infoBar)
val Activity.lang: LinearLayout get() = findViewById(R.id.lang)
val Activity.langChooser: FrameLayout get() = findViewById(R.id.langChooser)
val Activity.langText: TextView get() = findViewById(R.id.langText)
val Activity.loaderIndicator: AVLoadingIndicatorView get() = findViewById(R.id.loaderIndicator)
val Activity.pixRewindImageView: ImageView get() = findViewById(R.id.pixRewindImageView)
val Activity.playPause: LinearLayout get() = findViewById(R.id.playPause)
val Activity.playPauseIcon: ImageView get() = findViewById(R.id.playPauseIcon)
val Activity.playerBlur: View get() = findViewById(R.id.playerBlur)
val Activity.qExoPlayer: PlayerView get() = findViewById(R.id.qExoPlayer)
val Activity.seekBar: SeekBar get() = findViewById(R.id.seekBar)
val Activity.silkCast: LinearLayout get() = findViewById(R.id.silkCast)
val Activity.tvGuidePointer: ImageView get() = findViewById(R.id.tvGuidePointer)

// Stand-in for the view lookups that the kotlin-android-extensions compiler plugin generated for
// layout vod_fragment_kotlin (the plugin can not run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.vod_fragment_kotlin.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.priletra.android.generic.tv.app.R

val View.categorizedVodFragment: FrameLayout get() = findViewById(R.id.categorizedVodFragment)
val View.logo: ImageView get() = findViewById(R.id.logo)
val View.previewIMDb: TextView get() = findViewById(R.id.previewIMDb)
val View.previewImage: ImageView get() = findViewById(R.id.previewImage)
val View.previewItemData: TextView get() = findViewById(R.id.previewItemData)
val View.previewItemDescription: TextView get() = findViewById(R.id.previewItemDescription)
val View.previewItemName: TextView get() = findViewById(R.id.previewItemName)
val View.previewItemNameEng: TextView get() = findViewById(R.id.previewItemNameEng)

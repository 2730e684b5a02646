// Stand-in for the view lookups that the kotlin-android-extensions compiler plugin generated for
// layout authorisation (the plugin can not run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.authorisation

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.priletra.android.generic.tv.app.R

/**
 * Unlike the views that kotlin-android-extensions generates, these properties keep no view cache,
 * so each read calls findViewById again.
 */
val Activity.authTitle: TextView get() = findViewById(R.id.authTitle)
val Activity.back: LinearLayout get() = findViewById(R.id.back)
val Activity.backSelectorLine: View get() = findViewById(R.id.backSelectorLine)
val Activity.backText: TextView get() = findViewById(R.id.backText)
val Activity.error: TextView get() = findViewById(R.id.error)
val Activity.nextText: TextView get() = findViewById(R.id.nextText)
val Activity.password: EditText get() = findViewById(R.id.password)
val Activity.passwordIcon: ImageView get() = findViewById(R.id.passwordIcon)
val Activity.passwordRecoveryText: TextView get() = findViewById(R.id.passwordRecoveryText)
val Activity.passwordVisibility: ImageView get() = findViewById(R.id.passwordVisibility)
val Activity.qr: ImageView get() = findViewById(R.id.qr)
val Activity.skip: LinearLayout get() = findViewById(R.id.skip)
val Activity.skipSelectorLine: View get() = findViewById(R.id.skipSelectorLine)
val Activity.skipText: TextView get() = findViewById(R.id.skipText)
val Activity.userIcon: ImageView get() = findViewById(R.id.userIcon)
val Activity.username: EditText get() = findViewById(R.id.username)
val Activity.webAuthorisationLink: TextView get() = findViewById(R.id.webAuthorisationLink)
val Activity.mainAuthLayout: RelativeLayout get() = findViewById(R.id.mainAuthLayout)

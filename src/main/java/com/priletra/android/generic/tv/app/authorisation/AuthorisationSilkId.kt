/*
 * Shows a sign-in screen that offers an embedded web page and a QR code, both built from the
 * configured proxy URL, the session id and the chosen language. onCreate sets up views and
 * language, loads the page, then posts two repeating runnables on a main-looper handler. One
 * starts a thread every minute that requests a short link and draws it as a QR code. The other
 * starts a thread every two seconds that polls the middleware session check and, once a key comes
 * back, stores it and starts DataLoader. The page reports back through a JS bridge, and the
 * runnables are cancelled in onPause, onStop, onDestroy and onBackPressed and re-posted in
 * onResume.
 */
package com.priletra.android.generic.tv.app.authorisation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.google.gson.Gson
import com.priletra.android.generic.tv.app.JSBridge
import com.priletra.android.generic.tv.app.R
import com.priletra.android.generic.tv.app.WelcomeScreen
import com.priletra.android.generic.tv.app.databinding.ActivityAuthorisationSilkIdBinding
import com.priletra.android.generic.tv.app.dataclass.SessionValidatorResponse
import com.priletra.android.generic.tv.app.helper.FontName
import com.priletra.android.generic.tv.app.helper.Helper
import com.priletra.android.generic.tv.app.home.MainActivity
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam
import com.priletra.android.generic.tv.app.networking.kotlin.DataLoader
import com.priletra.android.generic.tv.app.networking.kotlin.RemoteLoginManager
import com.priletra.android.tools.Net
import com.priletra.android.tools.Util
import com.priletra.android.tools.config.AppConfig
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import net.glxn.qrgen.android.QRCode
import org.json.JSONObject

class AuthorisationSilkId : Activity(), View.OnFocusChangeListener, View.OnClickListener, TextWatcher {
    /**
     * Read from the "APP_LANGUAGE" preference with "ka" as default. It picks the strings in
     * updateView and is inserted as a path segment into both auth URLs.
     */
    private lateinit var language: String
    /**
     * Blocks repeated skip presses. onStop resets it so skip works again after the screen comes
     * back.
     */
    private var processing = false
    private lateinit var binding: ActivityAuthorisationSilkIdBinding
    /**
     * Main-looper handler that only schedules the runnables. The network calls run on the threads
     * those runnables start.
     */
    val handler = Handler(Looper.getMainLooper())
    private lateinit var silkWebSettings: WebSettings
    private lateinit var silkWebView: WebView
    /**
     * The URL last loaded into the web view. It stays empty when SilkId is disabled or no proxy
     * URL is configured.
     */
    private var globalURL = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout using ViewBinding
        binding = ActivityAuthorisationSilkIdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Util.setDensity(this)
        Helper.setFont(this, binding.qrTitleSilkId, FontName.ONLY_BOLD)
        Helper.setFont(this, binding.backBtnText, FontName.ONLY_BOLD)
        Helper.setFont(this, binding.skipBtnText, FontName.ONLY_BOLD)
        Helper.setFont(this, binding.webAuthLinkSilkId, FontName.NBAKADEMIEGEO_BOLD)
        binding.silkIdWebView.onFocusChangeListener = this
        binding.backBtn.onFocusChangeListener = this
        binding.skipBtn.onFocusChangeListener = this
        binding.backBtn.setOnClickListener(this)
        binding.skipBtn.setOnClickListener(this)
        silkWebView = binding.silkIdWebView
        silkWebSettings = silkWebView.settings
        language = Util.get(this, "APP_LANGUAGE", "ka")
        if (language == null) {
            language = Util.getStrFromRes(this, R.string.defaultLanguage)
        }
        // Maps "ge" to "ka" so the URLs and updateView only have to handle one code.
        if ("ge" == language)
            language = "ka"

        // Show content
        updateView()
        // Language must be settled before this call and before the runnables start, since both
        // URLs embed it.
        getSilkIdAuthURL()
        handler.post(runnableQR)
        handler.post(runnableSession)
    }

    private fun updateView() {
        if (language == "ka") {
            binding.orTitle.text = "ან"
            binding.backBtnText.text = "<<უკან"
            binding.skipBtnText.text = "გამოტოვება>>"
            binding.qrTitleSilkId.text = "გამოიყენეთ QR კოდი"
        } else {
            binding.orTitle.text = "OR"
            binding.backBtnText.text = "<<Back"
            binding.skipBtnText.text = "Skip>>"
            binding.qrTitleSilkId.text = "USE QR CODE"
        }
    }

    private fun getSilkIdAuthURL() {
        // Loads only when SilkId is enabled and a proxy URL exists. The parts are joined with no
        // separator, so proxy P with session S gives "Pka/?session_id=S&frontend=tv".
        if (AppConfig.getDisableSilkId() == false && !AppConfig.getSILKIDProxyUrl().isNullOrEmpty()) {
            val fullUrlString = AppConfig.getSILKIDProxyUrl() + "${language}/" +
                    "?session_id=${SessionServerParam.getSessionId()}" + "&frontend=tv"
            Util.log("Silk Id Auth URL is => $fullUrlString")
            loadSilkIdAuth(fullUrlString)
            globalURL = fullUrlString
        }
    }

    /**
     * JavaScript is enabled and the bridge registered before loadUrl, so the page can call
     * JSBridge from its first script.
     */
    private fun loadSilkIdAuth(url: String) {
        silkWebSettings.javaScriptEnabled = true
        silkWebView.setInitialScale(100)
        silkWebView.addJavascriptInterface(JSBridge(this), "JSBridge")
        silkWebView.webViewClient = object : WebViewClient() {
            // Runs after every finished load, including later navigations, so the postMessage hook
            // is installed again on each new page.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                sendDataToWebView()
            }
        }
        silkWebView.loadUrl(url)
    }

    /**
     * Replaces the page's parent.postMessage with a function that turns each message into a JSON
     * string and hands it to the native JSBridge.receiveMessage.
     */
    private fun sendDataToWebView() {
        silkWebView.evaluateJavascript("parent.postMessage = data => { JSBridge.receiveMessage(JSON.stringify(data)) }", null);
    }

    /**
     * Asks the page's main.message handler to take keyboard focus. It is sent when a native button
     * loses focus to the web view.
     */
    private fun sendFocusRequest() {
        silkWebView.evaluateJavascript("main.message({ type: 'focus' })", null);
    }

    fun silkIdAuthDataLoader() {
        DataLoader.load(true)
    }

    /**
     * Wrapped in runOnUiThread so it can be called from other threads. It slides the back selector
     * line in from one width to its left and moves focus to the back button.
     */
    fun arrowDownListenerSilkId() {
        runOnUiThread {
            binding.backBtnSelectorLine.translationX = (-findViewById<View>(R.id.backBtnSelectorLine).layoutParams.width).toFloat()
            binding.backBtnSelectorLine.visibility = View.VISIBLE
            binding.backBtnSelectorLine.animate().translationX(0f).setDuration(300).start()
            binding.backBtn.requestFocus()
        }
    }

    /**
     * Each run starts a fresh thread for createQrAndUrl and logs any exception. It reschedules
     * itself without waiting for the thread, so the QR refreshes every minute whether or not the
     * last request worked.
     */
    private val runnableQR = object : Runnable {
        override fun run() {
            val silkIdThread = Thread() {
                try {
                    createQrAndUrl()
                } catch (ex: Exception) {
                    Util.log("createQrAndUrl => $ex")
                }
            }
            silkIdThread.start()
            handler.postDelayed(this, (60 * 1000).toLong()) // Repeat every minute
        }
    }

    /**
     * Reschedules without waiting for the thread, so checks can overlap when a request takes
     * longer than two seconds.
     */
    private val runnableSession = object : Runnable {
        override fun run() {
            val sessionValidatorThread = Thread() { sessionValidator() }
            sessionValidatorThread.start()
            handler.postDelayed(this, 2000) // Repeat every 2 seconds
        }
    }

    /**
     * Success needs both code 0 and the exact message "Key Returned!". The data field is then
     * stored as the SilkId key, the user is marked as QR-authorised and DataLoader.load(true)
     * starts. Any other reply, parse error or network failure is only logged, and the next poll
     * tries again.
     */
    fun sessionValidator() {
        try {
            val sessionCheckURL =
                AppConfig.getMiddlewareUrl() + "?m=session-check&sid=" + SessionServerParam.getSessionId()
            val body = Net.getStringFromUrl(sessionCheckURL, null)
            var response = JSONObject(body)
            val responseCode: SessionValidatorResponse = Gson().fromJson(
                response.toString(), SessionValidatorResponse::class.java
            )
            if (responseCode.code == 0 && responseCode.message == "Key Returned!") {
                Util.log("Session is valid so QR authorisation successfully finished")
                Util.log("response code => ${responseCode.code} , response message => ${responseCode.message}")
                SessionServerParam.setSilkIdKey(responseCode.data)
                SessionServerParam.setQrAuthUser(true)
                DataLoader.load(true)
            } else {
                Util.log("Session isn't valid")
                Util.log("response code => ${responseCode.code} , response message => ${responseCode.message} , response data is => ${responseCode.data}")
            }
        } catch (ex: Throwable) {
            Util.log("sessionValidator => $ex")
        }
    }


    /**
     * onCreate has already posted both runnables, so removing them first leaves a single pending
     * copy of each.
     */
    override fun onResume() {
        super.onResume()
        handler.removeCallbacks(runnableQR)
        handler.removeCallbacks(runnableSession)
        handler.post(runnableQR)
        handler.post(runnableSession)
        RemoteLoginManager.retrieveRemoteLoginCode(this)
    }


    /**
     * Sets each selector line to its button's width once layout has measured the buttons.
     * onFocusChange uses that width as the slide-in distance.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        findViewById<View>(R.id.skipBtnSelectorLine).getLayoutParams().width = binding.skipBtn.width
        findViewById<View>(R.id.skipBtnSelectorLine).requestLayout()
        findViewById<View>(R.id.backBtnSelectorLine).getLayoutParams().width = binding.backBtn.width
        findViewById<View>(R.id.backBtnSelectorLine).requestLayout()
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        val id = view?.id
        // On gaining focus the line starts one width to the left and animates to 0 over 300 ms. On
        // losing focus it is hidden, and if the web view took focus the page is told through
        // sendFocusRequest.
        if (id != null && id == binding.skipBtn.id) { // Remove line from previous focused element and add line to focused element
            if (hasFocus) {
                binding.skipBtnSelectorLine.translationX = (-findViewById<View>(R.id.skipBtnSelectorLine).layoutParams.width).toFloat()
                binding.skipBtnSelectorLine.visibility = View.VISIBLE
                binding.skipBtnSelectorLine.animate().translationX(0f).setDuration(300).start()
            }
            else {
                binding.skipBtnSelectorLine.visibility = View.INVISIBLE
                if (binding.silkIdWebView.hasFocus()) {
                    sendFocusRequest()
                }
            }
        } else if (id != null && id == binding.backBtn.id) {
            if (hasFocus) {
                binding.backBtnSelectorLine.translationX = (-findViewById<View>(R.id.backBtnSelectorLine).layoutParams.width).toFloat()
                binding.backBtnSelectorLine.visibility = View.VISIBLE
                binding.backBtnSelectorLine.animate().translationX(0f).setDuration(300).start()
            }
            else {
                binding.backBtnSelectorLine.visibility = View.INVISIBLE
                if (binding.silkIdWebView.hasFocus()) {
                    sendFocusRequest()
                }
            }
        }
    }

    /**
     * While the web view has focus, Back is sent to the page as a 'back' message and consumed.
     * Otherwise the default handling ends up in onBackPressed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (silkWebView.hasFocus() && keyCode == KeyEvent.KEYCODE_BACK) {
            silkWebView.evaluateJavascript("main.message({ type: 'back' })", null);
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(view: View?) {
        val id = view?.id
        // Stops the remote-login checker before leaving, so it does not keep running after this
        // screen closes.
        if (id != null && id == binding.backBtn.id) { // back button listener code
            RemoteLoginManager.stopChecker()
            onBackPressed()
        } else if (id != null && id == binding.skipBtn.id) {
            // Ignores further skip presses until onStop clears the flag, so MainActivity is
            // started only once.
            if (processing) return
            processing = true
            RemoteLoginManager.stopChecker()
            goSilkId()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnableQR)
        handler.removeCallbacks(runnableSession)
    }

    /**
     * Opens WelcomeScreen after the default back handling and cancels both runnables.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, WelcomeScreen::class.java))
        handler.removeCallbacks(runnableQR)
        handler.removeCallbacks(runnableSession)
    }

    override fun onStop() {
        super.onStop()
        RemoteLoginManager.stopChecker()
        processing = false
        handler.removeCallbacks(runnableQR)
        handler.removeCallbacks(runnableSession)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(runnableQR)
        handler.removeCallbacks(runnableSession)
    }

    /**
     * Hides the error view as soon as any watched text starts to change.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        Util.hide(findViewById<TextView>(R.id.error))
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        Util.hide(findViewById<TextView>(R.id.error))
    }

    override fun afterTextChanged(s: Editable?) {
        Util.hide(findViewById<TextView>(R.id.error))
    }

    /**
     * Runs onBackPressed on the UI thread so callers on other threads can use it.
     */
    fun backPress() {
        runOnUiThread { onBackPressed() }
    }
    /**
     * Runs on a worker thread. It builds the same auth URL as the web view but with frontend=code,
     * URL-encodes it into the SILKLINK "generate?url=" request, and treats only HTTP 200 as
     * success.
     */
    internal fun createQrAndUrl() {
        val silkLinkUrl =
            AppConfig.getSILKLINKUrl() + "generate?url="
        val baseAuthURL =
            AppConfig.getSILKIDProxyUrl() + "${language}/" +
                    "?session_id=${SessionServerParam.getSessionId()}" + "&frontend=code"

        val postData = silkLinkUrl + URLEncoder.encode(baseAuthURL, "UTF-8")
        val url = URL(postData)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        // Get the response code (e.g., 200 for success)
        val responseCode = conn.responseCode
        if (responseCode == 200) {
            // Read the response body and strip the quotes around it
            val encryptedFileURL = conn.inputStream.bufferedReader().use { it.readText() }
            // The body comes back as a quoted string, so the quotes are stripped and the rest is
            // appended to the SILKLINK base. A body "abc" in quotes becomes base + "abc".
            val qrUrl = (AppConfig.getSILKLINKUrl() + encryptedFileURL.replace("\"", ""))

            runOnUiThread {
                binding.webAuthLinkSilkId.text = qrUrl
                Util.log("QR Url Generated Successfully => $qrUrl")
                // 210 dp is converted to pixels so the QR keeps the same physical size on any
                // screen density.
                val size = Util.dpToPixel(this, 210f).toInt()
                val myBitmap = QRCode.from(qrUrl)
                    .withSize(size, size)
                    .bitmap()
                binding.qrSilkId.setImageBitmap(myBitmap)
                // Called after every successful refresh, so the code check is started again each
                // minute.
                RemoteLoginManager.startCodeCheck(this)
            }
        } else {
            // On any status other than 200, the previous link and QR stay on screen.
            Util.log(responseCode.toString())
        }
        conn.disconnect()
    }

    fun goSilkId() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * Shows the incorrect-credentials text in the error view.
     */
    fun incorrectCredentialsSilkId() {
        error(true, Util.getStrFromRes(this, R.string.incorrectCredentials))
    }

    /**
     * Shows the generic problem text in the error view.
     */
    fun shoErrorMessageSilkId() {
        error(true, Util.getStrFromRes(this, R.string.someProblem))
    }


    /**
     * With show false the error view becomes GONE and takes no space in the layout, and the text
     * argument is ignored.
     */
    private fun error(show: Boolean, text: String) {
        if (show) {
            findViewById<TextView>(R.id.error).text = text
            findViewById<TextView>(R.id.error).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.error).visibility = View.GONE
        }
    }

}

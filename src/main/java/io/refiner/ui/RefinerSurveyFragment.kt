/*
 * Shows a survey in a bottom-sheet dialog by loading a fixed render page into a WebView. Once that
 * page finishes loading, it posts the survey component, its data, styles and host details into the
 * page with window.parent.postMessage. Messages the page posts back reach
 * RefinerSurveyJavaScriptInterface, exposed as "Android", whose handlers act on this fragment.
 * onCreate reads the arguments and starts the view model's collectors, so the fields that
 * onPageFinished reads are set before onViewCreated loads the page. Window insets set the bottom
 * padding and register a keyboard listener, and dismissing the dialog runs activityFinishCallback.
 */
package io.refiner.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import io.refiner.MovingStartedHandler
import io.refiner.R
import io.refiner.SurveyRequestHandler
import io.refiner.ClosingStartedHandler
import io.refiner.ClosingFinishedHandler
import io.refiner.NavigatedToHandler
import io.refiner.ViewModelInitializer
import io.refiner.collectFinish
import io.refiner.collectNavigation
import io.refiner.collectRender
import io.refiner.collectSubmit
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.ui.base.BaseBottomSheetDialogFragment
import io.refiner.utils.KeyboardHelper
import io.refiner.utils.getKeyboardHeight
import io.refiner.utils.getScreenRectDp
import io.refiner.utils.isKeyboardVisible
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive

class RefinerSurveyFragment : BaseBottomSheetDialogFragment(R.layout.fragment_survey_refiner) {

    /**
     * Run from onDismiss after the base dismissal; when null, dismissal triggers nothing extra.
     */
    var activityFinishCallback: (() -> Unit)? = null

    /**
     * Obtained lazily through the delegate from ViewModelInitializer.instance, so it is created on
     * first access, which is the collector launch in onCreate.
     */
    val viewModel: RefinerSurveyViewModel by lazy(ViewModelInitializer.instance)

    /**
     * These four are filled from the arguments in onCreate and read later when the render page
     * finishes loading; each stays null if its argument is absent.
     */
    private var component: String? = null
    private var componentData: String? = null
    private var contextualData: String? = null
    private var styles: String? = null

    /**
     * Built in onViewCreated; until then setKeyboardListener does nothing because of the safe
     * call.
     */
    private var keyboardHelper: KeyboardHelper? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webView: WebView = view.findViewById(R.id.web_view)!!
        val rootLayout: FrameLayout = view.findViewById(R.id.root)!!

        keyboardHelper = KeyboardHelper(rootLayout.rootView)

        // onPageFinished compares against this exact string, so the two URLs must change together.
        webView.loadUrl("https://js.survey.example/v001/render/index.html")

        // Each inset pass hands over the navigation-bar height and registers a new keyboard
        // listener with it.
        setInsetsListener(rootLayout) { height ->
            setKeyboardListener(rootLayout, height)
        }

        setFullscreen()
        configureWebView(webView)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activityFinishCallback?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an arguments bundle every field stays null and cancelability is left unchanged.
        arguments?.apply {
            getString(COMPONENT)?.let { component = it }
            getString(COMPONENT_DATA)?.let { componentData = it }
            getString(STYLES)?.let { styles = it }
            // getBoolean gives false when the key is missing, so the sheet is then not cancelable.
            isCancelable = getBoolean(BACKDROP_CLOSE)
            // Unlike the other keys, this one is a literal string rather than a companion
            // constant.
            getString("CONTEXTUAL_DATA")?.let {
                contextualData = it
            }
        }

        // Four separate coroutines in the view model's scope, each given this fragment; they are
        // cancelled with that scope rather than with the fragment.
        viewModel.viewModelScope.launch { collectRender(this@RefinerSurveyFragment) }
        viewModel.viewModelScope.launch { collectSubmit(this@RefinerSurveyFragment) }
        viewModel.viewModelScope.launch { collectNavigation(this@RefinerSurveyFragment) }
        viewModel.viewModelScope.launch { collectFinish(this@RefinerSurveyFragment) }
    }

    private fun configureWebView(webView: WebView) {
        // A transparent background leaves only what the page draws visible inside the sheet.
        webView.setBackgroundColor(
            ContextCompat.getColor(
                webView.context,
                android.R.color.transparent
            )
        )
        val webSettings = webView.settings
        val cookieManager = CookieManager.getInstance()

        modifyWebSettings(webView, webSettings, cookieManager)

        // The page reaches this object as window.Android; updateDimensions is passed as null, so
        // dimension messages are parsed but trigger nothing.
        webView.addJavascriptInterface(
            RefinerSurveyJavaScriptInterface(null,
                MovingStartedHandler.instance,
                ClosingStartedHandler.instance,
                ClosingFinishedHandler(this),
                SurveyRequestHandler(this),
                NavigatedToHandler.instance
            ), ANDROID
        )

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Only the render page gets the payload, and only when componentData is non-empty;
                // otherwise no message and no listener are installed.
                if (url == "https://js.survey.example/v001/render/index.html") {
                    if (!componentData.isNullOrEmpty()) {

                        val sdkVersion = viewModel.appInfo.sdkVersion
                        val platform = viewModel.appInfo.platform
                        val dimensions = getScreenRectDp()
                        // Built by string concatenation: contextualData and componentData are
                        // inserted raw, so they must already be valid JavaScript values, while the
                        // version, platform and component name go inside single quotes. With
                        // component "form" and a 360x640 dp screen, this gives name: 'form' and
                        // hostDimensions: { width:360, height:640}. styles is wrapped in
                        // JsonPrimitive, so it appears as a quoted, escaped string, and a null
                        // styles becomes the text "null".
                        val parentDataString =
                            "postMessage({" +
                                    "sender: 'refiner'," +
                                    "mobileSdkVersion: '$sdkVersion'," +
                                    "mobileSdkPlatform: '$platform'," +
                                    "hostDimensions: { width:${dimensions.width()}, height:${dimensions.height()}}," +
                                    "addToResponseData: ${contextualData ?: "null"}," +
                                    "name: '${component ?: "null"}'," +
                                    "data: $componentData," +
                                    "customStyles: ${JsonPrimitive("$styles")}   }" +
                                    ", '*');"

                        // A javascript: URL runs the script in the loaded page, so the payload and
                        // then the listener are sent in this order.
                        view?.loadUrl("javascript:window.parent.$parentDataString")
                        // Forward messages posted by the rendered page to the native interface
                        view?.loadUrl("javascript:(function() {window.parent.addEventListener ('message', function(event) { Android.postMessage(JSON.stringify(event.data));});})()")
                    }
                }
            }

            // Always returns true, so the WebView never loads a link on its own: the two listed
            // hosts are reloaded here, and anything else goes to an external ACTION_VIEW intent.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val urlString = request?.url.toString()
                val host = request?.url?.host

                val hostList = listOf(API_REFINER_IO, JS_REFINER_IO)

                // The host check ignores case, so "JS.survey.example" also stays inside the
                // WebView.
                if (host != null && hostList.any { it.equals(host, ignoreCase = true) }) {
                    view?.loadUrl(urlString)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // No installed app opens this link; the survey stays as it is.
                    }
                }

                return true
            }
        }

        // Any console message at error level closes the dialog, which in turn runs onDismiss and
        // activityFinishCallback.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                if (consoleMessage?.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    dismiss()
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }
    }

    /**
     * Logs at debug level through Kermit, and only when the state carries a non-empty exception
     * value.
     */
    fun logException(dataState: DataState<BaseResponse>) {
        dataState.exception?.let {
            if (it.isNotEmpty()) {
                Logger.d(dataState.exception.toString())
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun modifyWebSettings(
        webView: WebView,
        webSettings: WebSettings,
        cookieManager: CookieManager,
    ) {
        // Caching is off, so each load fetches the render page afresh.
        webSettings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            displayZoomControls = false
            defaultTextEncodingName = "UTF_8"
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // This is a static WebView setting, so debugMode governs remote debugging for every
        // WebView in the process.
        WebView.setWebContentsDebuggingEnabled(viewModel.refinerConfigs.debugMode)
    }

    private fun setInsetsListener(
        rootLayout: FrameLayout,
        onNavigationBarHeightCalculated: (Int) -> Unit,
    ) {
        // Bottom padding is the navigation-bar height while the keyboard is hidden and the
        // keyboard height while it shows. For example, with a 48 px bar and a 300 px keyboard, the
        // padding is 300 while typing and 48 otherwise. Returning CONSUMED keeps these insets from
        // reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout.rootView) { v, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val systemBottomNavigPadding = systemInsets.bottom

            val keyboardHeight = getKeyboardHeight(v)

            val bottomInset = if (!isKeyboardVisible(v)) systemBottomNavigPadding else keyboardHeight

            v.updatePadding(bottom = bottomInset)

            // The callback always gets the navigation-bar height, whatever the keyboard state.
            onNavigationBarHeightCalculated(systemBottomNavigPadding)

            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Called on every inset pass from setInsetsListener, replacing the listener with one built
     * from the current height.
     */
    fun setKeyboardListener(rootLayout: FrameLayout, navigationBarHeight: Int) {
        keyboardHelper?.setKeyboardVisibilityListener(
            KeyboardVisibilityListener(rootLayout, navigationBarHeight), navigationBarHeight
        )
    }

    companion object {
        /**
         * Hosts whose links shouldOverrideUrlLoading keeps inside the WebView.
         */
        private const val JS_REFINER_IO = "js.survey.example"
        private const val API_REFINER_IO = "api.survey.example"
        /**
         * The bridge name; it must match the Android.postMessage call in the injected script.
         */
        private const val ANDROID = "Android"
        private val TAG = RefinerSurveyFragment::class.java.simpleName
        private const val TRIGGER_DISMISS_FORM = "triggerDismissForm"
        private const val TRIGGER_PARTIAL_SUBMIT_FORM = "triggerPartialSubmitForm"
        private const val TRIGGER_PARTIAL_SUBMIT_FORM_AND_REDIRECT = "triggerPartialSubmitFormAndRedirect"
        private const val TRIGGER_SUBMIT_FORM = "triggerSubmitForm"
        private const val TRIGGER_MARK_FORM_AS_SHOWN = "triggerMarkFormAsShown"

        /**
         * The public keys are the argument names callers use when building this fragment's bundle.
         */
        const val URL = "url"
        const val UUID = "uuid"
        const val COMPONENT = "component"
        const val COMPONENT_DATA = "componentData"
        const val STYLES = "styles"
        const val BACKDROP_CLOSE = "backdropClose"
    }
}

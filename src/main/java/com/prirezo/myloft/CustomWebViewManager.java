/*
 * Hosts an Android WebView for React Native inside a LinearLayout container, turns JS props into
 * WebView settings, runs JS-issued commands, and sends page lifecycle, error, download, URL-change
 * and bridge messages back as direct events. React calls createViewInstance to build the
 * container, web view and chrome client, then addEventEmitters to attach a ReactWebViewClient,
 * which keeps the container and emits every event through it. Static state ties the proxy work
 * together: enableProxy sets the proxy host and the applied flag and resets the per-URL challenge
 * counts, setDomainList fills the host list, setSource's deferred load polls the flag, and
 * onReceivedHttpAuthRequest reads all of them. A prop that takes effect on page load should arrive
 * before the source, because setSource starts loading at once or after the proxy wait.
 */
package com.prirezo.myloft;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import com.facebook.react.uimanager.ThemedReactContext;
import io.refiner.HttpHelper;
import io.refiner.ViewUtils;
import com.facebook.common.logging.FLog;
import io.refiner.Base64Utils;
import com.facebook.react.uimanager.events.Event;
import androidx.webkit.ProxyConfig;
import com.facebook.react.uimanager.events.ContentSizeChangeEvent;
import androidx.webkit.ProxyController;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.module.annotations.ReactModule;
import androidx.webkit.WebViewAssetLoader;
import com.facebook.react.common.MapBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = CustomWebViewManager.REACT_CLASS)
public class CustomWebViewManager extends SimpleViewManager<View> {
    /**
     * Static and rebuilt by every internalCreateViewInstance call, so all clients'
     * shouldInterceptRequest use whichever loader was built last.
     */
    static WebViewAssetLoader assetLoader;

    /**
     * Static accessors for the popup dialog and popup web view fields; the chrome client's
     * onCreateWindow goes through them to reach the enclosing manager's fields.
     */
    public static AlertDialog getBuilder(CustomWebViewManager manager) {
        return manager.popupDialog;
    }

    public static WebView getWebviewPop(CustomWebViewManager manager) {
        return manager.mWebviewPop;
    }

    public static void setBuilder(CustomWebViewManager manager, AlertDialog popupDialog) {
        manager.popupDialog = popupDialog;
    }

    public static void setWebviewPop(
            CustomWebViewManager manager, WebView webviewPop
    ) {
        manager.mWebviewPop = webviewPop;
    }

    /**
     * Hold the single popup opened by onCreateWindow's dialog branch; opening another popup
     * overwrites both references.
     */
    private AlertDialog popupDialog;
    private WebView mWebviewPop;

    protected static final String HTTP_METHOD_POST = "POST";

    protected static final String REACT_CLASS = "CustomWebView";
    protected static final String HTML_MIME_TYPE = "text/html";
    protected static final String HTML_ENCODING = "UTF-8";
    protected static final String BLANK_URL = "about:blank";
    /**
     * Applied to the fullscreen video view; the immersive sticky flag lets the bars show briefly
     * on an edge swipe and then hide again.
     */
    protected static final int FULLSCREEN_SYSTEM_UI_VISIBILITY = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * One shared instance, used each time a video view is added to the activity's content root.
     */
    protected static final FrameLayout.LayoutParams FULLSCREEN_LAYOUT_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
    );
    /**
     * Each id must match an entry in getCommandsMap and a case in receiveCommand; JS sends the
     * command name, and React maps it to this number.
     */
    public static final int COMMAND_GO_BACK = 1;
    public static final int COMMAND_GO_FORWARD = 2;
    public static final int COMMAND_RELOAD = 3;
    public static final int COMMAND_STOP_LOADING = 4;
    public static final int COMMAND_POST_MESSAGE = 5;
    public static final int COMMAND_INJECT_JAVASCRIPT = 6;
    public static final int COMMAND_ADD_SCRIPT_MYLOFT = 7;

    /**
     * Non-null only while a fullscreen custom view is shown; these fields belong to the manager,
     * so at most one video can be fullscreen across all its web views.
     */
    protected WebChromeClient.CustomViewCallback mCustomViewCallback;
    protected View mVideoView;
    protected static final String CUSTOM_PROXY = "CustomProxy";
    protected static final String PDF_TAG = "PdfDownload";
    protected static final String PROXY_TAG = "FinalProxy";

    /**
     * Name of the global object that page scripts call, as in MYLOFT_BRIDGE.myloftMessage("text"),
     * while messaging is enabled.
     */
    protected static final String BRIDGE_NAME = "MYLOFT_BRIDGE";

    /**
     * Created lazily by getPictureListener and shared by every web view whose onContentSizeChange
     * prop is true.
     */
    protected WebView.PictureListener mPictureListener;

    /**
     * The React view is this container rather than the web view, so its id stays stable while
     * recreateWebView swaps the inner web view; as a lifecycle listener it destroys the web view
     * when the host is destroyed.
     */
    public static class ReactWebViewContainer extends LinearLayout implements LifecycleEventListener {
        public ReactWebView webView;
        public ReactContext reactContext;

        public ReactWebViewContainer(ThemedReactContext reactContext) {
            super(reactContext);
            this.reactContext = reactContext;
            webView = new ReactWebView(reactContext);
            addView(webView);
        }

        /**
         * Clearing the client first means no more page callbacks reach ReactWebViewClient, and so
         * none reach this container, while the view is torn down.
         */
        public void releaseWebView() {
            webView.setWebViewClient(null);
            webView.destroy();
        }

        /**
         * The new web view has no client, chrome client or settings; internalCreateViewInstance
         * with isRecreate true supplies them after this returns.
         */
        public ReactWebView recreateWebView() {
            ReactWebView oldWebView = webView;
            webView = new ReactWebView((ThemedReactContext) reactContext);
            ViewUtils.replaceView(oldWebView, webView);
            return webView;
        }

        /**
         * getId() is the container's React tag, so the JS component that owns this view receives
         * the event; the name must be one of those exported in
         * getExportedCustomDirectEventTypeConstants.
         */
        public void emitEvent(final String eventName, final WritableMap event) {
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, event);
        }

        public ReactWebViewClient getClient() {
            return webView.getReactWebViewClient();
        }

        public ReactContext getReactContext() {
            return reactContext;
        }

        public WebSettings getSettings() {
            return webView.getSettings();
        }

        public ReactWebView getWebView() {
            return webView;
        }

        /**
         * Only host destroy matters here; pause and resume leave the web view running.
         */
        @Override
        public void onHostDestroy() {
            releaseWebView();
        }

        @Override
        public void onHostPause() {

        }

        @Override
        public void onHostResume() {

        }
    }

    /**
     * Keeps the script to run after each successful page load, the messaging flag, and the client
     * that was last set, which sendEventData and the download hook go through.
     */
    public static class ReactWebView extends WebView {
        public String injectedJavaScript;

        public ReactWebViewClient reactWebViewClient;
        public boolean messagingEnabled = false;

        public class JsBridge {
            public ReactWebView webView;

            public JsBridge(ReactWebView webView) {
                this.webView = webView;
            }

            @JavascriptInterface
            public void myloftMessage(String message) {
                webView.sendEventData(message);
            }
        }

        public ReactWebView(ThemedReactContext reactContext) {
            super(reactContext);
        }

        /**
         * Wraps the script in an immediately invoked function and loads it as a javascript: URL;
         * for example "x=1" becomes "javascript:(function() {\nx=1;\n})();". It does nothing while
         * JavaScript is off or the script is empty, and onPageFinished calls it only when no error
         * was recorded.
         */
        public void injectJavaScript() {
            if (getSettings().getJavaScriptEnabled()) {
                if (injectedJavaScript != null && !TextUtils.isEmpty(injectedJavaScript)) {
                    loadUrl("javascript:(function() {\n" + injectedJavaScript + ";\n" + "})();");
                }
            }
        }

        public void destroyWebView() {
            setWebViewClient(null);
            destroy();
        }

        public JsBridge createJsBridge(ReactWebView reactWebView) {
            return new JsBridge(reactWebView);
        }

        /**
         * Works only after a ReactWebViewClient with a container has been set, which
         * addEventEmitters or the recreate path does.
         */
        public void sendEventData(String data) {
            WritableMap eventData = Arguments.createMap();
            eventData.putString("data", data);
            reactWebViewClient.getViewContainer().emitEvent("onChange", eventData);
        }

        public ReactWebViewClient getReactWebViewClient() {
            return reactWebViewClient;
        }

        /**
         * The client drops the next loading error for exactly this URL, once, and then forgets it.
         */
        public void setIgnoreErrFailedForDownloadURL(String ignoreErrFailedForDownloadURL) {
            reactWebViewClient.setIgnoredUrl(ignoreErrFailedForDownloadURL);
        }

        public void setInjectedJavaScript(String injectedJavaScript) {
            this.injectedJavaScript = injectedJavaScript;
        }

        /**
         * Returning early on an unchanged value keeps the interface from being added twice; per
         * WebView's rules, adding or removing takes effect in the page only after the next load.
         */
        public void setMessagingEnabled(boolean enabled) {
            if (messagingEnabled == enabled) {
                return;
            }
            messagingEnabled = enabled;
            if (enabled) {
                addJavascriptInterface(createJsBridge(this), BRIDGE_NAME);
            } else {
                removeJavascriptInterface(BRIDGE_NAME);
            }
        }

        /**
         * Any client is cast to ReactWebViewClient, so a plain WebViewClient throws
         * ClassCastException; null is accepted, which releaseWebView and destroyWebView depend on.
         */
        @Override
        public void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            reactWebViewClient = (ReactWebViewClient) client;
        }
    }

    public static class ReactWebViewClient extends WebViewClient {

        /**
         * Set by emitLoadingError and cleared in onPageStarted; while it is true, onPageFinished
         * skips injection and its finish event, and the event maps report loading as false.
         */
        public boolean hasError = false;
        public String ignoredUrl = null;
        /**
         * Main-frame URL that last returned a 5xx status; if the next page start is for this same
         * URL, onPageStarted keeps hasError and emits no start, and any page start clears it.
         */
        public String httpErrorUrl = null;
        public CustomWebViewManager.ReactWebViewContainer viewContainer = null;

        /**
         * True means this method handled the URL and WebView must not load it; false lets WebView
         * load it. Web schemes load in place apart from two host-specific cases, intent: and
         * mailto: go to other apps, and any other scheme returns false, so WebView tries it
         * itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith(
                    "blob:"
            ) || url.equals(BLANK_URL)) {
                // All four substrings must be present; such a PDF export URL is reported as a
                // download with a PDF mime type and is never loaded.
                if (url.contains("ebookcentral.proquest.com") && url.contains("printPage-b.action") && url.contains(
                        "op=toPDF"
                ) && url.contains("downloadToken")) {
                    // ProQuest PDF export is reported as a download
                    emitDownloadStart(url, view);
                    return true;
                }

                if (url.startsWith("http://www.bidi.la")) {
                    view.loadUrl(url.replace("http://", "https://"));
                    return true;
                }

                return false;
            }

            // The exact "about:blank" already returned false above, so this catches longer forms
            // such as "about:blank#top" and blocks them.
            if (url.startsWith(BLANK_URL)) {
                return true;
            }

            // Adding BROWSABLE and clearing the component and selector means only activities that
            // accept browsable intents can handle it, not a component named inside the URL.
            // NEW_TASK is needed because the view's context is not an Activity, and setFlags
            // replaces any flags parsed from the URI.
            if (url.startsWith("intent:") || url.startsWith("mailto:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundException) {

                    // With no app for the intent, the package named in the URI, e.g.
                    // "package=com.example.app;" giving com.example.app, is opened through the
                    // market: scheme and, if nothing handles that, through the store's web page.
                    // Without a package nothing is opened, but the URL still counts as handled.
                    Pattern pattern = Pattern.compile("package=([a-zA-Z0-9_\\.]+);");
                    Matcher matcher = pattern.matcher(url);
                    String packageNameGoogleStore = null;
                    if (matcher.find()) {
                        packageNameGoogleStore = matcher.group(1);
                    }

                    if (packageNameGoogleStore != null) {
                        try {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageNameGoogleStore)
                            );
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(intent);

                        } catch (ActivityNotFoundException activityNotFoundMarketException) {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameGoogleStore)
                            );
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(intent);
                        }
                    }
                    activityNotFoundException.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            }

            return false;
        }

        /**
         * The loading flag is true only while no error is recorded and progress is below 100;
         * viewUrl is "blank" when the view has no current URL.
         */
        public WritableMap buildPageEventMap(WebView webView, String url) {
            WritableMap event = Arguments.createMap();
            event.putDouble("target", webView.getId());
            event.putString("url", url);
            event.putString("viewUrl", webView.getUrl() == null ? "blank" : webView.getUrl().toString());
            event.putBoolean("loading", !hasError && webView.getProgress() != 100);
            event.putString("title", webView.getTitle());
            event.putBoolean("canGoBack", webView.canGoBack());
            event.putBoolean("canGoForward", webView.canGoForward());
            return event;
        }

        public void emitLoadingFinish(WebView webView, String url) {
            viewContainer.emitEvent("onLoadingFinish", buildPageEventMap(webView, url));
        }

        public CustomWebViewManager.ReactWebViewContainer getViewContainer() {
            return viewContainer;
        }

        /**
         * A URL set by setIgnoredUrl, which the download listener does for download URLs, is
         * swallowed once and then cleared. Otherwise hasError is set before the finish event, so
         * that event reports loading false, and then the error goes out with its code: a 503
         * reaches onHttpError with an empty description, while network failures go to
         * onLoadingError.
         */
        public void emitLoadingError(
                WebView webView, int errorCode, String description, String failingUrl, Boolean httpError
        ) {
            if (ignoredUrl != null && failingUrl.equals(ignoredUrl)) {
                setIgnoredUrl(null);
                return;
            }

            hasError = true;

            emitLoadingFinish(webView, failingUrl);

            WritableMap event = buildPageEventMap(webView, failingUrl);
            event.putDouble("code", errorCode);
            event.putString("description", description);

            if (httpError) {
                viewContainer.emitEvent("onHttpError", event);
            } else {
                viewContainer.emitEvent("onLoadingError", event);
            }
        }

        /**
         * Fires for history changes within a page as well as full loads, so JS learns of in-page
         * URL changes too; the JSON is sent as a string under "data", and a field whose put fails
         * is left out, along with the ones after it.
         */
        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            JSONObject eventInfo = new JSONObject();
            try {
                eventInfo.put("type", "onURLUpdate");
                eventInfo.put("isReload", isReload);
                eventInfo.put("url", url);
                eventInfo.put("viewUrl", webView.getUrl() == null ? "blank" : webView.getUrl().toString());
                eventInfo.put("loading", !hasError && webView.getProgress() != 100);
                eventInfo.put("title", webView.getTitle());
                eventInfo.put("canGoBack", webView.canGoBack());
                eventInfo.put("canGoForward", webView.canGoForward());
            } catch (Exception ignored) {
            }

            WritableMap eventData = Arguments.createMap();
            eventData.putString("data", eventInfo.toString());
            viewContainer.emitEvent("onChange", eventData);
        }

        /**
         * Builds a synthetic download event with a fixed PDF mime type and empty content
         * disposition; source "Patch" lets JS tell it from the DownloadListener's events. It can
         * be reached from shouldInterceptRequest, which WebView calls off the UI thread.
         */
        public void emitDownloadStart(String url, WebView webView) {
            JSONObject eventInfo = new JSONObject();
            try {
                eventInfo.put("type", "downloadStart");
                eventInfo.put("source", "Patch");
                eventInfo.put("url", url);
                eventInfo.put(
                        "mimeType",
                        "application/pdf"
                );
                eventInfo.put("contentDisposition", "");
            } catch (Exception ignored) {
            }


            WritableMap eventData = Arguments.createMap();
            eventData.putString("data", eventInfo.toString());
            viewContainer.emitEvent("onChange", eventData);
        }

        /**
         * The "publicIp" value is the host named in the first auth challenge after enableProxy
         * turned on domain mode.
         */
        public void emitProxyCallback(WebView webView, String publicIp) {
            JSONObject eventInfo = new JSONObject();
            try {
                eventInfo.put("type", "ProxyCallback");
                eventInfo.put("publicIp", publicIp);
            } catch (Exception ignored) {
            }
            WritableMap eventData = Arguments.createMap();
            eventData.putString("data", eventInfo.toString());
            viewContainer.emitEvent("onChange", eventData);
        }

        public void setIgnoredUrl(String ignoredUrl) {
            this.ignoredUrl = ignoredUrl;
        }

        public void setViewContainer(CustomWebViewManager.ReactWebViewContainer viewContainer) {
            this.viewContainer = viewContainer;
        }

        /**
         * Skipping a page that had an error avoids a second finish event, since emitLoadingError
         * already sent one, and avoids injecting script into an error page.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (!hasError) {
                ((ReactWebView) webView).injectJavaScript();
                emitLoadingFinish(webView, url);
            }
        }

        /**
         * A new URL clears the error state and announces the start; a restart of the URL that just
         * failed with 5xx keeps the error state and stays silent.
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if (!url.equals(httpErrorUrl)) {
                hasError = false;
                viewContainer.emitEvent("onLoadingStart", buildPageEventMap(webView, url));
            }

            httpErrorUrl = null;
        }

        /**
         * Request-based callback from newer WebView versions; delegating keeps both entry points
         * on the same rules.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Older callback with no frame information, so every error it reports is treated as a page
         * error.
         */
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            emitLoadingError(webView, errorCode, description, failingUrl, false);
        }

        /**
         * Only main-frame failures count, so a broken image or script inside the page neither sets
         * hasError nor sends an error event.
         */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) { // Filter to callback only for main frame.
                String failingUrl = request.getUrl().toString();
                String description = error.getDescription().toString();
                emitLoadingError(webView, error.getErrorCode(), description, failingUrl, false);
            }
        }


        // Answers auth challenges of the proxy host or the proxy's domains with the stored token; repeated
        // challenges for a URL refresh it, up to 9 times. Other hosts are refused.
        @Override
        public void onReceivedHttpAuthRequest(
                WebView view, HttpAuthHandler handler, String host, String realm
        ) {
            // One-shot: the first challenge after enableProxy reports its host to JS, whether or
            // not the host is then accepted.
            if (isSetProxyCalled) {
                this.emitProxyCallback(view, host);
                isSetProxyCalled = false;
            }
            if (!isAuthHost(host)) {
                handler.cancel();
                return;
            }
            Context context = view.getContext().getApplicationContext();
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "wit_player_shared_preferences", Context.MODE_PRIVATE
            );
            String token = sharedPref.getString("token", null);
            try {
                String url;
                if (view.getUrl() == null) {
                    url = "blank";
                } else {
                    url = view.getUrl().toString();
                }
                // Counts challenges per current page URL in the static map. The first challenge
                // stores 1 and answers with the stored token; each later one below 9 adds one and
                // fetches a new token. A URL thus gets one stored-token answer and eight
                // refreshes, and the tenth challenge, which finds 9, is cancelled.
                boolean isUrlInJson = currentUrlJson.has(url);
                System.out.println("is url in json: " + isUrlInJson);
                if (isUrlInJson) {
                    int currentCount = currentUrlJson.getInt(url);
                    System.out.println("retry count: " + currentCount);
                    if (currentCount >= 9) {
                        handler.cancel();
                    } else {
                        currentUrlJson.put(url, currentCount + 1);
                        System.out.println("Updating refresh token");
                        String loadedUrl = url;
                        // The handler stays pending until the refresh finishes; the callback runs
                        // on the main thread and either cancels on "false" or stores the new token
                        // and answers with it.
                        refreshToken(view.getContext(), new TokenCallback() {
                            @Override
                            public void onTokenReceived(String xToken) {
                                System.out.println("Refresh token updated: " + !"false".equals(xToken));
                                if ("false".equals(xToken)) {
                                    handler.cancel();
                                } else {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("token", xToken);
                                    // commit writes synchronously, so the stored token is already
                                    // updated when the challenge is answered.
                                    editor.commit();

                                    // enableProxy can replace the static map while a refresh is in
                                    // flight, so the map is read again here rather than captured.
                                    if (currentUrlJson == null) {
                                        currentUrlJson = new JSONObject();
                                    }
                                    if (loadedUrl != null && !loadedUrl.isEmpty()) {
                                        try {
                                            // optInt puts back the URL's current count, or 1 if
                                            // the entry vanished because the map was reset; the
                                            // count itself is not raised here.
                                            currentUrlJson.put(loadedUrl, currentUrlJson.optInt(loadedUrl, 1));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.e("TAG", "Failed to put URL in JSON: " + e.getMessage());
                                        }
                                    } else {
                                        Log.e("TAG", "Invalid loadedUrl, skipping JSON put operation.");
                                    }

                                    // The username is the Base64 form of the token and the
                                    // password is the token itself; the same pairing is used for
                                    // the stored token below.
                                    String base64String = Base64Utils.encode(xToken);
                                    handler.proceed(base64String, xToken);
                                }
                            }
                        });
                    }
                } else {
                    currentUrlJson.put(url, 1);
                    String base64String = Base64Utils.encode(token);
                    handler.proceed(base64String, token);
                }
            } catch (JSONException e) {
                System.out.println("json exception");
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedHttpError(
                WebView webView, WebResourceRequest request, WebResourceResponse errorResponse
        ) {
            // Detect HTTP 5xx server errors
            if (request.isForMainFrame() && errorResponse.getStatusCode() >= 500) {
                httpErrorUrl = request.getUrl().toString();
                String failingUrl = request.getUrl().toString();
                emitLoadingError(webView, errorResponse.getStatusCode(), "", failingUrl, true);
            }
        }

        /**
         * WebView calls this off the UI thread for every request. The download-progress URL is
         * reported but still loaded normally, and only URLs containing the virtual host go to the
         * asset loader, which returns null and so lets the network handle paths it has no handler
         * for.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.contains("proquest.com")) {
                if (url.contains("saveasdownloadprogress.getfileform")) {
                    emitDownloadStart(url, view);
                }
            }
            if (url.contains("appassets.example")) {
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }
            return null;
        }

    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Container of the view created or recreated last; with several views of this manager it
     * refers to only one of them, which is why onCreateWindow sets it before recreating.
     */
    ReactWebViewContainer webViewContainer;

    public ReactWebView createReactWebViewInstance(ThemedReactContext reactContext) {
        return new ReactWebView(reactContext);
    }

    @Override
    public View createViewInstance(ThemedReactContext context) {
        return internalCreateViewInstance(context, false);
    }


    /**
     * With isRecreate false it builds a new container whose web view gets its client from
     * addEventEmitters and its settings from props. With isRecreate true it reuses the stored
     * container, swaps in a fresh web view, and sets the client and fixed settings here, since
     * React neither calls addEventEmitters nor resends props for it. Both paths return the
     * container.
     */
    public View internalCreateViewInstance(ThemedReactContext context, boolean isRecreate) {
        final CustomWebViewManager.ReactWebViewContainer webViewContainer = (isRecreate ? this.webViewContainer : new ReactWebViewContainer(
                context));
        this.webViewContainer = webViewContainer;

        final ReactWebView webViewInner = (isRecreate ? webViewContainer.recreateWebView() : webViewContainer.getWebView());
        final ReactWebViewContainer finalViewContainer = webViewContainer;

        // Saved when the view is built and restored by onHideCustomView; this needs a current
        // activity, or the call throws.
        final int originalOrientation = context.getCurrentActivity().getRequestedOrientation();

        final ReactContext reactContext = (ReactContext) webViewInner.getContext();

        // addEventEmitters runs only for views React creates, so a recreated web view needs its
        // client attached here or events would fail.
        if (isRecreate) {
            ReactWebViewClient client = new ReactWebViewClient();
            client.setViewContainer(finalViewContainer);
            webViewInner.setWebViewClient(client);

        }

        File cachedPdfDir = new File(context.getCacheDir(), "cachedPdf");
        File fileDir = new File(context.getFilesDir() + "");


        // Serves bundled assets, cached PDFs and app files from a virtual host.
        assetLoader = new WebViewAssetLoader.Builder()
                .setDomain("appassets.example")
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(context))
                .addPathHandler("/cachedPdf/", new WebViewAssetLoader.InternalStoragePathHandler(context, cachedPdfDir))
                .addPathHandler("/", new WebViewAssetLoader.InternalStoragePathHandler(context, fileDir))
                .build();


        final ReactWebView webView = webViewInner;

        // Returning true marks console messages as handled, so page console output is not written
        // to the system log.
        webViewInner.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }


            // Every origin is allowed location access, and retain false means the answer is not
            // stored, so each later request asks again and is allowed again.
            @Override
            public void onGeolocationPermissionsShowPrompt(
                    String origin,
                    GeolocationPermissions.Callback callback
            ) {
                callback.invoke(origin, true, false);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                for (String resource : request.getResources()) {
                    if (resource.equals(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
                        // Only protected media playback is granted.
                        request.grant(new String[]{PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID});
                        break;
                    }
                }
            }

            // The activity's content root; the fullscreen video is added here, so it covers the
            // whole React tree and not just the container.
            public ViewGroup getContentView() {
                return context.getCurrentActivity().findViewById(android.R.id.content);
            }

            // Popups without a user gesture get no window. For one host the page opens in a dialog
            // holding a separate WebView. For any other opener the container's web view is
            // replaced with a fresh one that takes the new window, so the popup shows in place of
            // the opener.
            @Override
            public boolean onCreateWindow(
                    WebView view, boolean dialog, boolean userGesture, Message resultMsg
            ) {
                if (!userGesture) {
                    return false;
                }

                if (view.getUrl().contains("pressreader.com")) {


                    CustomWebViewManager.setWebviewPop(CustomWebViewManager.this, new WebView(context));

                    CustomWebViewManager.getWebviewPop(CustomWebViewManager.this).setVerticalScrollBarEnabled(false);
                    CustomWebViewManager.getWebviewPop(CustomWebViewManager.this).setHorizontalScrollBarEnabled(false);
                    CustomWebViewManager.getWebviewPop(CustomWebViewManager.this).setWebViewClient(new WebViewClient());
                    CustomWebViewManager.getWebviewPop(CustomWebViewManager.this).setWebChromeClient(new WebChromeClient());
                    CustomWebViewManager.getWebviewPop(CustomWebViewManager.this).getSettings().setJavaScriptEnabled(true);

                    CustomWebViewManager.setBuilder(CustomWebViewManager.this, new AlertDialog.Builder(
                            context.getCurrentActivity(),
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
                    ).create());
                    CustomWebViewManager.getBuilder(CustomWebViewManager.this).setView(CustomWebViewManager.getWebviewPop(CustomWebViewManager.this));


                    CustomWebViewManager.getBuilder(CustomWebViewManager.this).show();

                    // AlertDialog windows start unfocusable for input methods; clearing these
                    // flags after show lets the soft keyboard open for fields in the popup page.
                    CustomWebViewManager.getBuilder(CustomWebViewManager.this).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


                    CookieManager cookieManager = CookieManager.getInstance();

                    cookieManager.setAcceptCookie(true);
                    cookieManager.setAcceptThirdPartyCookies(CustomWebViewManager.getWebviewPop(CustomWebViewManager.this), true);


                    // The new WebView must be placed in the transport and the message sent before
                    // returning true, or the page's window.open gets no window.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(CustomWebViewManager.getWebviewPop(CustomWebViewManager.this));
                    resultMsg.sendToTarget();

                    // Replaces the plain chrome client set above so that window.close() from the
                    // popup page destroys the popup WebView and dismisses the dialog; failures in
                    // either step are ignored so the other still runs.
                    CustomWebViewManager.getWebviewPop(CustomWebViewManager.this).setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onCloseWindow(WebView window) {
                            super.onCloseWindow(window);
                            System.out.println("closed");
                            try {
                                CustomWebViewManager.getWebviewPop(CustomWebViewManager.this).destroy();
                            } catch (Exception e) {

                            }
                            try {
                                CustomWebViewManager.getBuilder(CustomWebViewManager.this).dismiss();
                            } catch (Exception e) {

                            }

                        }
                    });
                    return true;
                } else {

                    // Points the shared field at this closure's container first, so the recursive
                    // call recreates the web view in the container that asked for the window.
                    CustomWebViewManager.this.webViewContainer = finalViewContainer;
                    ReactWebViewContainer newContainer = (ReactWebViewContainer) internalCreateViewInstance(
                            context,
                            true
                    );
                    // Lay out the new web view at the container's size
                    ReactWebView newWebView = newContainer.getWebView();
                    // The new web view has not been through a layout pass, so it is measured and
                    // laid out at the container's current measured size before WebView attaches
                    // the window to it.
                    newWebView.measure(
                            View.MeasureSpec.makeMeasureSpec(

                                    newContainer.getMeasuredWidth(),

                                    View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(
                                    newContainer.getMeasuredHeight(),
                                    View.MeasureSpec.EXACTLY
                            )
                    );
                    newWebView.layout(0, 0, newWebView.getMeasuredWidth(), newWebView.getMeasuredHeight());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }


            }

            // Only one custom view at a time; a second request is dismissed at once. The video may
            // rotate freely, draws under the system bars, and covers the content root while the
            // web view is hidden.
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                if (mVideoView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                mVideoView = view;
                mCustomViewCallback = callback;

                reactContext.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mVideoView.setSystemUiVisibility(FULLSCREEN_SYSTEM_UI_VISIBILITY);//hide statusbar and navbar
                reactContext.getCurrentActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                );
                mVideoView.setBackgroundColor(Color.BLACK);
                getContentView().addView(mVideoView, FULLSCREEN_LAYOUT_PARAMS);
                webView.setVisibility(View.GONE);
            }


            // Undoes onShowCustomView in reverse and notifies WebView through the saved callback;
            // the orientation returns to the value saved when this view was built.
            @Override
            public void onHideCustomView() {
                if (mVideoView == null) {
                    return;
                }

                mVideoView.setVisibility(View.GONE);

                getContentView().removeView(mVideoView);

                mCustomViewCallback.onCustomViewHidden();

                mVideoView = null;
                mCustomViewCallback = null;
                webView.setVisibility(View.VISIBLE);

                reactContext.getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                reactContext.getCurrentActivity().setRequestedOrientation(originalOrientation);
            }

        });

        // Lets host destroy tear down the web view; onDropViewInstance removes this registration.
        context.addLifecycleEventListener(webViewContainer);

        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webViewInner.getSettings().setBuiltInZoomControls(true);
        webViewInner.getSettings().setDisplayZoomControls(false);
        webViewInner.getSettings().setDomStorageEnabled(true);

        // Transparent, so the React background shows until the page paints.
        webViewInner.setBackgroundColor(Color.TRANSPARENT);

        // The recreated web view gets fixed values: messaging, JavaScript, third-party cookies and
        // multiple windows on, wide viewport off and form data not saved. Other props such as user
        // agent, injected script and mixed content mode stay at WebView defaults.
        if (isRecreate) {
            webViewInner.setMessagingEnabled(true);
            setJavaScriptEnabled(finalViewContainer, true);
            setThirdPartyCookiesEnabled(finalViewContainer, true);
            setScalesPageToFit(finalViewContainer, true);
            setSaveFormDataDisabled(finalViewContainer, true);
            setSupportMultipleWindows(finalViewContainer, true);
        }

        // A navigation that turns into a download usually ends in a loading error, so the URL is
        // marked to have that error ignored; the download itself is left to JS, which gets its
        // details in an onChange event.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(

                    String url,
                    String userAgent,
                    String contentDisposition,
                    String mimeType,
                    long contentLength
            ) {
                FLog.w("ReactNative", "OnDownloadStart for URL: " + url + " mimetype: " + mimeType);
                webView.setIgnoreErrFailedForDownloadURL(url);

                JSONObject eventInfo = new JSONObject();
                try {
                    eventInfo.put("type", "downloadStart");
                    eventInfo.put("source", "DownloadListener");
                    eventInfo.put("url", url);
                    eventInfo.put("mimeType", mimeType);
                    eventInfo.put("contentDisposition", contentDisposition);
                } catch (Exception ignored) {
                }

                WritableMap eventData = Arguments.createMap();
                eventData.putString("data", eventInfo.toString());
                finalViewContainer.emitEvent("onChange", eventData);
            }
        });

        // Makes the web view fill the LinearLayout container.
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return webViewContainer;
    }


    /**
     * Called by React after createViewInstance; until it runs, the web view has no
     * ReactWebViewClient and cannot emit events.
     */
    @Override
    public void addEventEmitters(ThemedReactContext reactContext, final View view) {
        ReactWebViewClient webViewClient = new ReactWebViewClient();
        CustomWebViewManager.ReactWebViewContainer viewContainer = (CustomWebViewManager.ReactWebViewContainer) view;
        webViewClient.setViewContainer(viewContainer);
        viewContainer.getWebView().setWebViewClient(webViewClient);

    }

    @Override
    public void onDropViewInstance(View view) {
        // The static flag is reset so the next source load on any view waits for a fresh
        // enableProxy.
        this.isProxyApplied = false;
        ReactWebViewContainer webViewContainer = (ReactWebViewContainer) view;
        ReactWebView webView = webViewContainer.getWebView();
        super.onDropViewInstance(webView);
        webViewContainer.getReactContext().removeLifecycleEventListener(webViewContainer);
        webView.destroyWebView();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Maps the command names JS uses to the ids that receiveCommand switches on.
        return MapBuilder.of(
                "goBack",
                COMMAND_GO_BACK,
                "goForward",
                COMMAND_GO_FORWARD,
                "reload",
                COMMAND_RELOAD,
                "stopLoading",
                COMMAND_STOP_LOADING,
                "postMessage",
                COMMAND_POST_MESSAGE,
                "injectJavaScript",
                COMMAND_INJECT_JAVASCRIPT,
                "addScriptMyLOFT",
                COMMAND_ADD_SCRIPT_MYLOFT
        );
    }

    /**
     * Unknown ids fall through and do nothing; each case reads its arguments from args by
     * position.
     */
    @Override
    public void receiveCommand(View view, int commandId, ReadableArray args) {
        CustomWebViewManager.ReactWebViewContainer webViewContainer = (CustomWebViewManager.ReactWebViewContainer) view;
        ReactWebView reactWebView = webViewContainer.getWebView();

        switch (commandId) {
            case COMMAND_GO_BACK:
                reactWebView.goBack();
                break;
            case COMMAND_GO_FORWARD:
                reactWebView.goForward();
                break;
            case COMMAND_RELOAD:
                reactWebView.reload();
                break;
            case COMMAND_STOP_LOADING:
                reactWebView.stopLoading();
                break;
            // JSONObject escapes the string, so quotes or newlines stay a valid JS literal: "hi"
            // becomes var data = {"data":"hi"}. The event is dispatched on document, and older
            // engines without the MessageEvent constructor use initMessageEvent, with origin and
            // the other fields undefined.
            case COMMAND_POST_MESSAGE:
                try {
                    JSONObject eventInitDict = new JSONObject();
                    eventInitDict.put("data", args.getString(0));
                    reactWebView.loadUrl("javascript:(function () {" +
                            "var event;" +
                            "var data = " + eventInitDict.toString() + ";" +
                            "try {" +
                            "event = new MessageEvent('message', data);" +
                            "} catch (e) {" +
                            "event = document.createEvent('MessageEvent');" +
                            "event.initMessageEvent('message', true, true, data.data, data.origin, data.lastEventId, data.source);" +
                            "}" +
                            "document.dispatchEvent(event);" +
                            "})();");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;
            case COMMAND_INJECT_JAVASCRIPT:
                // The script runs as a javascript: URL and its result is discarded.
                reactWebView.loadUrl("javascript:" + args.getString(0));
                break;

            case COMMAND_ADD_SCRIPT_MYLOFT:
                // Argument order: whether the path is an app asset, the script path, then the
                // entry point expression.
                Boolean isAsset = args.getBoolean(0);
                injectScriptMyLOFT(reactWebView, args.getString(1), args.getString(2), isAsset);
                break;
        }
    }


    /**
     * Reads the script from app assets or the app's private files directory into one buffer sized
     * by available(), wraps it with the entry point call in an immediately invoked function that
     * returns 'injectsuccess', and runs it with evaluateJavascript. The result is not used; a
     * missing file or read error is printed and nothing is injected.
     */
    private void injectScriptMyLOFT(WebView reactWebView, String scriptPath, String entryPoint, Boolean isAssetsPath) {
        try {
            InputStream stream = null;
            if (isAssetsPath) {
                stream = reactWebView.getContext().getAssets().open(scriptPath);
            } else {
                stream = reactWebView.getContext().openFileInput(scriptPath);
            }

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            String scriptSource = new String(buffer, "UTF-8");
            String script = "(function() {";
            script += "console.log('add script to webview readerapp');";
            script += scriptSource;
            script += "console.log('entry point after atob');";
            script += entryPoint + ";";
            script += "return 'injectsuccess'; })();";

            reactWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactProp(name = "javaScriptEnabled")
    public void setJavaScriptEnabled(CustomWebViewManager.ReactWebViewContainer view, boolean enabled) {
        view.getSettings().setJavaScriptEnabled(enabled);
    }

    @ReactProp(name = "javaScriptCanOpenWindowsAutomatically")
    public void setJavaScriptCanOpenWindowsAutomatically(CustomWebViewManager.ReactWebViewContainer view, boolean enabled) {
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(enabled);
    }

    @ReactProp(name = "domStorageEnabled")
    public void setDomStorageEnabled(CustomWebViewManager.ReactWebViewContainer view, boolean enabled) {
        view.getSettings().setDomStorageEnabled(enabled);
    }

    /**
     * A null user agent leaves the current string in place.
     */
    @ReactProp(name = "userAgent")
    public void setUserAgent(CustomWebViewManager.ReactWebViewContainer view, String userAgent) {
        if (userAgent != null) {
            view.getSettings().setUserAgentString(userAgent);
        }
    }

    /**
     * WebView's setting is about a user gesture; true means media waits for the user to start it.
     */
    @ReactProp(name = "mediaPlaybackRequiresUserAction")
    public void setMediaPlaybackRequiresUserAction(CustomWebViewManager.ReactWebViewContainer view, boolean requires) {
        view.getSettings().setMediaPlaybackRequiresUserGesture(requires);
    }

    @ReactProp(name = "messagingEnabled")
    public void setMessagingEnabled(CustomWebViewManager.ReactWebViewContainer view, boolean enabled) {
        view.getWebView().setMessagingEnabled(enabled);
    }

    @ReactProp(name = "injectedJavaScript")
    public void setInjectedJavaScript(CustomWebViewManager.ReactWebViewContainer view, String injectedJavaScript) {
        view.getWebView().setInjectedJavaScript(injectedJavaScript);
    }

    @ReactProp(name = "scalesPageToFit")
    public void setScalesPageToFit(CustomWebViewManager.ReactWebViewContainer view, boolean enabled) {
        // Inverted: true turns the wide viewport off, so the page is laid out at the view's width.
        view.getSettings().setUseWideViewPort(!enabled);
    }

    @ReactProp(name = "allowFileAccess")
    public void setAllowFileAccess(CustomWebViewManager.ReactWebViewContainer view, boolean allowFileAccess) {
        view.getSettings().setAllowFileAccess(allowFileAccess);
    }

    @ReactProp(name = "saveFormDataDisabled")
    public void setSaveFormDataDisabled(CustomWebViewManager.ReactWebViewContainer view, boolean saveFormDataDisabled) {
        // Inverted: true stops WebView saving form data.
        view.getSettings().setSaveFormData(!saveFormDataDisabled);
    }

    @ReactProp(name = "mixedContentMode")
    public void setMixedContentMode(CustomWebViewManager.ReactWebViewContainer view, String mixedContentMode) {
        // Null and "never" block mixed content; "always" and "compatibility" map to their WebView
        // modes, and any other string leaves the mode unchanged.
        if (mixedContentMode == null || "never".equals(mixedContentMode)) {
            view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else if ("always".equals(mixedContentMode)) {
            view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } else if ("compatibility".equals(mixedContentMode)) {
            view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @ReactProp(name = "thirdPartyCookiesEnabled")
    public void setThirdPartyCookiesEnabled(CustomWebViewManager.ReactWebViewContainer view, boolean enabled) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(view.getWebView(), enabled);
    }

    @ReactProp(name = "enableContextMenu")
    public void enableContextMenu(CustomWebViewManager.ReactWebViewContainer view, boolean enabled) {
        // Needs a current activity, since context menu registration is done through it.
        ThemedReactContext reactContext = (ThemedReactContext) view.getContext();
        if (enabled) {
            reactContext.getCurrentActivity().registerForContextMenu(view.getWebView());
        } else {
            reactContext.getCurrentActivity().unregisterForContextMenu(view.getWebView());
        }
    }

    @ReactProp(name = "allowUniversalAccessFromFileURLs")
    public void setAllowUniversalAccessFromFileURLs(CustomWebViewManager.ReactWebViewContainer view, boolean allow) {
        view.getSettings().setAllowUniversalAccessFromFileURLs(allow);
    }


    @ReactProp(name = "onContentSizeChange")
    public void setOnContentSizeChange(CustomWebViewManager.ReactWebViewContainer view, boolean sendContentSizeChangeEvents) {
        // Content size changes come from the picture listener; false removes it, so no events are
        // sent.
        if (sendContentSizeChangeEvents) {
            view.getWebView().setPictureListener(getPictureListener());
        } else {
            view.getWebView().setPictureListener(null);
        }
    }

    /**
     * The same listener serves all views; each event uses the web view passed to onNewPicture,
     * with width from the view and height from getContentHeight, which WebView gives in CSS
     * pixels.
     */
    public WebView.PictureListener getPictureListener() {
        if (mPictureListener == null) {
            mPictureListener = new WebView.PictureListener() {
                @Override
                public void onNewPicture(WebView webView, Picture picture) {
                    dispatchEvent(webView, new ContentSizeChangeEvent(
                            webView.getId(),
                            webView.getWidth(),
                            webView.getContentHeight()
                    ));
                }
            };
        }
        return mPictureListener;
    }

    /**
     * Goes through UIManagerModule's event dispatcher instead of emitEvent, so it uses the event's
     * own name and the id given to it.
     */
    public static void dispatchEvent(WebView webView, Event event) {
        ReactContext reactContext = (ReactContext) webView.getContext();
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
    }


    @ReactProp(name = "source")
    public void setSource(CustomWebViewManager.ReactWebViewContainer view, ReadableMap source) throws UnsupportedEncodingException {
        // Inline HTML takes precedence over uri; without a baseUrl it is loaded as Base64 so that
        // characters such as '#' and '%' in the markup are not read as URL syntax.
        if (source != null) {
            if (source.hasKey("html")) {
                String html = source.getString("html");
                if (source.hasKey("baseUrl")) {
                    view.getWebView().loadDataWithBaseURL(
                            source.getString("baseUrl"),
                            html,
                            HTML_MIME_TYPE,
                            HTML_ENCODING,
                            null
                    );
                } else {
                    String base64Data = Base64.encodeToString(html.getBytes(HTML_ENCODING), Base64.DEFAULT);
                    view.getWebView().loadData(base64Data, HTML_MIME_TYPE + "; charset=utf-8", "base64");
                }
                return;
            }
            if (source.hasKey("uri")) {
                String url = source.getString("uri");
                // A uri equal to the view's current URL is skipped, so re-rendering with the same
                // source does not reload the page.
                String previousUrl = view.getWebView().getUrl();
                if (previousUrl != null && previousUrl.equals(url)) {
                    return;
                }
                if (source.hasKey("method")) {
                    String method = source.getString("method");
                    // Only the exact string "POST" takes this path; the body is sent as UTF-8
                    // bytes, or as an empty array when missing, and headers and the proxy wait do
                    // not apply.
                    if (method.equals(HTTP_METHOD_POST)) {
                        byte[] postData = null;
                        if (source.hasKey("body")) {
                            String body = source.getString("body");
                            try {
                                postData = body.getBytes("UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                postData = body.getBytes();
                            }
                        }
                        if (postData == null) {
                            postData = new byte[0];
                        }
                        view.getWebView().postUrl(url, postData);
                        return;
                    }
                }
                HashMap<String, String> headerMap = new HashMap<>();
                if (source.hasKey("headers")) {
                    ReadableMap headers = source.getMap("headers");
                    ReadableMapKeySetIterator iter = headers.keySetIterator();
                    while (iter.hasNextKey()) {
                        String key = iter.nextKey();
                        // A user-agent header, matched in any letter case, becomes the view's user
                        // agent setting instead of a request header; the other headers go out with
                        // the load.
                        if ("user-agent".equals(key.toLowerCase(Locale.ENGLISH))) {
                            if (view.getSettings() != null) {
                                view.getSettings().setUserAgentString(headers.getString(key));
                            }
                        } else {
                            headerMap.put(key, headers.getString(key));
                        }
                    }
                }
                waitForProxyAndLoad(view.getWebView(), url, headerMap, 0);
                return;
            }
        }

        // Reached for a null source or one with neither html nor uri.
        view.getWebView().loadUrl(BLANK_URL);

    }

    /**
     * Polls the static flag every 400 ms on the main thread; with retryCount counting 0 through 9
     * that is ten waits, so the page loads after about 4 seconds at most, proxy or not.
     */
    private void waitForProxyAndLoad(WebView webView, String url, HashMap<String, String> headerMap, int retryCount) {
        if (this.isProxyApplied) {
            webView.loadUrl(url, headerMap);
        } else if (retryCount < 10) { // retry every 400 ms while the proxy is not applied yet
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                waitForProxyAndLoad(webView, url, headerMap, retryCount + 1);
            }, 400);
        } else {
            // Give up waiting and load anyway
            webView.loadUrl(url, headerMap);
        }
    }


    @ReactProp(name = "supportMultipleWindows")
    public void setSupportMultipleWindows(CustomWebViewManager.ReactWebViewContainer view, boolean enabled) {
        view.getSettings().setSupportMultipleWindows(enabled);
    }

    /**
     * Gets either the new token or the string "false" for any failure, always on the main thread.
     */
    public interface TokenCallback {
        void onTokenReceived(String token);
    }

    public static void refreshToken(final Context context, final TokenCallback callback) {
        // Calling refresh token api to get the token
        refreshTokenAsync(context, callback);
    }

    /**
     * Each call gets its own single-thread executor; shutdown right after execute lets the queued
     * task finish and then ends the thread. Each path through the task posts exactly one callback:
     * "false" when HttpHelper returns "exception", when the token is empty or the text "null", or
     * when any step throws. The version header holds only the part of the version string before
     * any hyphen.
     */
    private static void refreshTokenAsync(final Context context, final TokenCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                System.out.println("Refresh token request call - doing okRequest");
                Context appContext = context.getApplicationContext();
                String deviceId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
                String slug = "tenant.example";
                String majorVersion = "2.0.41".split("-")[0];
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("operationName", null);
                jsonBody.put("variables", new JSONObject());
                jsonBody.put("query", "mutation { refreshToken { token } }");
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Device", "ANDROID");
                headers.put("X-DeviceID", deviceId);
                headers.put("X-App-Version", majorVersion);
                headers.put("X-Origin", slug);
                String apiResponse = HttpHelper.postGraphQL(jsonBody, headers, appContext);
                System.out.println("refresh token response after utils makehttprequest");
                if ("exception".equals(apiResponse)) {
                    handler.post(() -> callback.onTokenReceived("false"));
                    return;
                }
                JSONObject jsonResponse = new JSONObject(apiResponse);
                String token = jsonResponse.getJSONObject("data").getJSONObject("refreshToken").getString("token");

                if (token != null && !token.isEmpty() && !"null".equals(token)) {
                    handler.post(() -> callback.onTokenReceived(token));  // send token back to main thread
                } else {
                    handler.post(() -> callback.onTokenReceived("false")); // send error to main thread
                }
            } catch (Exception e) {
                System.out.println("Error refreshing token");
                handler.post(() -> callback.onTokenReceived("false")); // send error to main thread
            }
        });
        executor.shutdown();
    }

    private static OkHttpClient createAuthenticatedClient(String username, String password) {
        System.out.println("create authenticated client");
        return new OkHttpClient();
    }

    /**
     * Counts this response plus each prior one in its chain, so a response reached after two
     * earlier responses gives 3.
     */
    private static int responseCount(Response response) {
        int count = 1;
        while ((response = response.priorResponse()) != null) {
            count++;
        }
        return count;
    }

    /**
     * Volatile because the proxy listener sets it on an executor thread while waitForProxyAndLoad
     * reads it on the main thread; enableProxy and onDropViewInstance reset it.
     */
    static volatile Boolean isProxyApplied = false;
    /**
     * Set by enableProxy in domain mode and cleared by the next auth challenge, which reports its
     * host.
     */
    static Boolean isSetProxyCalled = false;

    /**
     * Shared by all views and replaced as a whole by the domainList prop; isAuthHost reads it on
     * each challenge.
     */
    public static final ArrayList<String> proxyDomainList = new ArrayList<>();
    static String proxyHost = null;

    // The hosts that the stored token may answer: the proxy's, and those of its domains.
    static boolean isAuthHost(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        // The proxy host must match exactly, ignoring case; a domain matches itself or any
        // subdomain, so "example.org" accepts "lib.example.org" but not "badexample.org" because
        // of the leading dot. Empty entries are skipped, since they would otherwise match any host
        // ending in a dot.
        String lowerHost = host.toLowerCase(Locale.ENGLISH);
        if (proxyHost != null && lowerHost.equals(proxyHost.toLowerCase(Locale.ENGLISH))) {
            return true;
        }
        for (String domain : proxyDomainList) {
            String lowerDomain = domain.toLowerCase(Locale.ENGLISH);
            if (!lowerDomain.isEmpty() && (lowerHost.equals(lowerDomain) || lowerHost.endsWith("." + lowerDomain))) {
                return true;
            }
        }
        return false;
    }

    @ReactProp(name = "domainList")
    public void setDomainList(CustomWebViewManager.ReactWebViewContainer view, ReadableArray domainList) {
        // Clears the shared list first, so the new array replaces the old domains instead of
        // adding to them.
        proxyDomainList.clear();
        for (int i = 0; i < domainList.size(); i++) {
            proxyDomainList.add(domainList.getString(i));
        }
    }

    /**
     * Page URL to auth challenge count, read by onReceivedHttpAuthRequest; each domain-mode
     * enableProxy replaces it with an empty map.
     */
    static JSONObject currentUrlJson = new JSONObject();

    /**
     * Takes the flag, host, port and bypass rule in that order; host "proxy.example" and port 8080
     * give the rule "proxy.example:8080". With reverse bypass on, only URLs matching the bypass
     * rule go through the proxy and all others go direct. The applied flag turns true in the
     * listener once WebView applies the override; when the flag argument is false it turns true at
     * once while the override is cleared.
     */
    @ReactProp(name = "enableProxy")
    public void enableProxy(CustomWebViewManager.ReactWebViewContainer viewContainer, ReadableArray dataArray) {
        this.isProxyApplied = false;
        System.out.println("enable custom proxy");

        boolean isUrlListAsDomain = dataArray.getBoolean(0);
        String host = dataArray.getString(1);
        int port = dataArray.getInt(2);
        String bypass = dataArray.getString(3);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable listener = () -> {
            this.isProxyApplied = true;
            System.out.println("Proxy configuration has been successfully applied!");
            executor.shutdown();
        };

        if (isUrlListAsDomain) {
            this.isSetProxyCalled = true;
            proxyHost = host;
            this.currentUrlJson = new JSONObject();

            ProxyConfig proxyConfig = new ProxyConfig.Builder().addProxyRule(host + ":" + port).addBypassRule(bypass).setReverseBypassEnabled(true).build();
            ProxyController.getInstance().setProxyOverride(proxyConfig, executor, listener);
        } else {
            this.isProxyApplied = true;
            ExecutorService executorOverride = Executors.newSingleThreadExecutor();
            ProxyController.getInstance().clearProxyOverride(executorOverride, new Runnable() {
                @Override
                public void run() {
                    Log.d("ProxyController", "Proxy override cleared successfully");
                    executorOverride.shutdown();
                }
            });
        }
    }


    /**
     * Registers every event name the container emits. onChange carries a data string that is JSON
     * with a "type" field for URL updates, downloads and the proxy callback, or the raw text of a
     * bridge message.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String, Object> export = new HashMap<String, Object>();
        Map<String, String> onLoadingStart = new HashMap<>();
        onLoadingStart.put("registrationName", "onLoadingStart");
        export.put("onLoadingStart", onLoadingStart);
        Map<String, String> onLoadingFinish = new HashMap<>();
        onLoadingFinish.put("registrationName", "onLoadingFinish");
        export.put("onLoadingFinish", onLoadingFinish);
        Map<String, String> onLoadingError = new HashMap<>();
        onLoadingError.put("registrationName", "onLoadingError");
        export.put("onLoadingError", onLoadingError);
        Map<String, String> onHttpError = new HashMap<>();
        onHttpError.put("registrationName", "onHttpError");
        export.put("onHttpError", onHttpError);
        Map<String, String> onChange = new HashMap<>();
        onChange.put("registrationName", "onChange");
        export.put("onChange", onChange);
        return export;
    }


}

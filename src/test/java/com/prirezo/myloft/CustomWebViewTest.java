/*
 * Robolectric tests that drive CustomWebViewManager the way React Native's UIManager does. create
 * starts MainActivity and makes a web view container with given props, update and command send
 * prop changes and view commands, and the assertions read the WebView's shadow and the events
 * captured on the js object. RecordingWebView keeps postUrl arguments, stopLoading calls and the
 * picture listener, and AuthAnswers keeps each HTTP-auth answer. The manager's static fields for
 * proxy state and domain list are read directly.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JSStandIn;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.ContentSizeChangeEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.BackendServer;

/** CustomWebView driven as React Native drives a view manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomWebViewTest.RecordingWebView.class)
public class CustomWebViewTest {
    /** Robolectric's WebView shadow, also keeping what it leaves to the (absent) Chromium provider. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * These hold the last URL and body passed to postUrl, read by the POST source check.
         */
        String postedUrl;
        byte[] postedData;
        /**
         * Counts stopLoading calls so the stopLoading command can be checked.
         */
        int stops;
        /**
         * Becomes null when the manager clears the listener, which the content size check asserts.
         */
        WebView.PictureListener pictureListener;

        @Implementation
        protected void postUrl(String url, byte[] data) { postedUrl = url; postedData = data; }

        @Implementation
        protected void stopLoading() { stops++; }

        @Implementation
        protected void setPictureListener(WebView.PictureListener listener) { pictureListener = listener; }
    }

    /** Answers of the auth handler, in order. */
    static class AuthAnswers extends HttpAuthHandler {
        /**
         * proceed adds user:password and cancel adds the word cancel. An empty list means the
         * handler has not answered yet, which answered waits on.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void proceed(String username, String password) { answers.add(username + ":" + password); }

        @Override
        public void cancel() { answers.add("cancel"); }
    }

    /**
     * All of these are set by create, and every helper below assumes it has run.
     */
    MainActivity activity;
    JSStandIn js;
    UIManagerModule ui;
    CustomWebViewManager manager;
    CustomWebViewManager.ReactWebViewContainer view;

    /** Starts MainActivity and creates CustomWebView 2 in root view 1 with these props (name, value, ...). */
    void create(Object... props) {
        // setup drives the activity to resumed and visible before the React context is read from
        // the application's host.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        js = JSStandIn.of(((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext());
        // Tag 2 is a CustomWebView whose parent is root tag 1, with the props given as a map in
        // argument order.
        js.callModule("UIManager", "createView", 2, "CustomWebView", 1, map(props));
        js.callModule("UIManager", "setChildren", 1, Arrays.asList(2));
        ui = (UIManagerModule) js.getNativeModule("UIManager");
        manager = (CustomWebViewManager) ui.getViewManager("CustomWebView");
        // This is the container, not the WebView. web() asks the container each time because a
        // pop-up can replace the inner WebView.
        view = (CustomWebViewManager.ReactWebViewContainer) ui.resolveView(2);
    }

    void update(Object... props) { js.callModule("UIManager", "updateView", 2, "CustomWebView", map(props)); }

    void command(String name, Object... args) {
        // Commands are sent by the id the manager's commands map gives for the name, with the
        // arguments as a list.
        js.callModule("UIManager", "dispatchViewManagerCommand", 2, manager.getCommandsMap().get(name), Arrays.asList(args));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Pairs are read two at a time. An odd count throws on the last key, and a non-String key
        // fails the cast.
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    WebView web() { return view.getWebView(); }

    ShadowWebView shadow() { return shadowOf(web()); }

    RecordingWebView recorded() { return Shadow.extract(web()); }

    List<String> events(String name) {
        List<String> urls = new ArrayList<>();
        // Keeps only the url field of each captured event, in the order they were sent.
        for (WritableMap event : js.getViewEvents(name)) urls.add(event.getString("url"));
        return urls;
    }

    JSONObject lastChange() throws Exception {
        List<WritableMap> changes = js.getViewEvents("onChange");
        // Fails if no onChange event has been sent yet. The event's data field is a JSON string
        // parsed here.
        return new JSONObject(changes.get(changes.size() - 1).getString("data"));
    }

    /**
     * Advances the main looper's clock by millis, running the tasks that fall due. The timed proxy
     * wait depends on this.
     */
    static void idle(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal GET request with a user gesture, no redirect and no headers. Only the URL and
        // the main-frame flag vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void sourceLoadsUriAfterTheProxyWaitPostHtmlAndBlank() {
        // The User-Agent header becomes the settings' user agent and is left out of the extra
        // headers, as the two asserts below show.
        create("javaScriptEnabled", true, "source", map("uri", "https://library.example/a",
                "headers", map("User-Agent", "Reader/1", "X-Tenant", "t1")));
        // No proxy applied: the load waits 10 x 400 ms, then goes anyway.
        idle(3000);
        // At 3000 ms the ten 400 ms waits (4000 ms in all) are not over, so nothing has loaded.
        // One more second lets the load go.
        assertNull(shadow().getLastLoadedUrl());
        idle(1000);
        assertEquals("https://library.example/a", shadow().getLastLoadedUrl());
        assertEquals(map("X-Tenant", "t1"), shadow().getLastAdditionalHttpHeaders());
        assertEquals("Reader/1", view.getSettings().getUserAgentString());

        // A POST source goes through postUrl with the body as bytes, read back here as UTF-8.
        update("source", map("uri", "https://library.example/login", "method", "POST", "body", "user=a&pass=b"));
        assertEquals("https://library.example/login", recorded().postedUrl);
        assertEquals("user=a&pass=b", new String(recorded().postedData, StandardCharsets.UTF_8));

        // html with a baseUrl is loaded through loadDataWithBaseURL.
        update("source", map("html", "<p>hi</p>", "baseUrl", "https://library.example/"));
        assertEquals("https://library.example/", shadow().getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>hi</p>", shadow().getLastLoadDataWithBaseURL().data);
        // Without baseUrl the HTML goes through loadData base64-encoded, so the non-ASCII
        // character comes back intact when decoded.
        update("source", map("html", "<p>hé</p>"));
        assertEquals("base64", shadow().getLastLoadData().encoding);
        assertEquals("<p>hé</p>", new String(android.util.Base64.decode(shadow().getLastLoadData().data, 0), StandardCharsets.UTF_8));

        // A null source loads the blank page.
        update("source", null);
        assertEquals("about:blank", shadow().getLastLoadedUrl());
    }

    @Test
    public void eventsLoadingErrorsHttpErrorsUrlUpdatesDownloadsAndBridgeMessages() throws Exception {
        create("javaScriptEnabled", true, "injectedJavaScript", "window.x = 1", "messagingEnabled", true);
        // The cast confirms the manager installed its own client.
        CustomWebViewManager.ReactWebViewClient client = (CustomWebViewManager.ReactWebViewClient) shadow().getWebViewClient();
        String page = "https://library.example/page";

        client.onPageStarted(web(), page, null);
        client.onPageFinished(web(), page);
        assertEquals(Arrays.asList(page), events("onLoadingStart"));
        assertEquals(Arrays.asList(page), events("onLoadingFinish"));
        // After each finished page, the injected script is loaded as a javascript: URL inside an
        // immediately called function, with a semicolon added.
        assertEquals("javascript:(function() {\nwindow.x = 1;\n})();", shadow().getLastLoadedUrl());

        // Errors: main frame only; a download's own failure is ignored once.
        client.onReceivedError(web(), request("https://library.example/sub", false), error(-2));
        // Of the two errors, only the main-frame one gives an event. The subframe error before it
        // adds nothing.
        client.onReceivedError(web(), request(page, true), error(-2));
        assertEquals(Arrays.asList(page), events("onLoadingError"));
        // Event numbers come back from the map as doubles, so -2 is compared with zero tolerance.
        assertEquals(-2, js.getViewEvents("onLoadingError").get(0).getDouble("code"), 0);
        // A download start is reported as an onChange whose source is DownloadListener and whose
        // url is the file.
        shadow().getDownloadListener().onDownloadStart("https://library.example/f.pdf", "ua", "attachment", "application/pdf", 10);
        assertEquals("DownloadListener", lastChange().getString("source"));
        assertEquals("https://library.example/f.pdf", lastChange().getString("url"));
        client.onReceivedError(web(), request("https://library.example/f.pdf", true), error(-1));
        // Still one error event: the -1 error for the downloaded file was skipped.
        assertEquals(1, events("onLoadingError").size());

        // HTTP errors: 5xx of the main frame only; its page start is not reported again.
        client.onReceivedHttpError(web(), request(page, true), response(404));
        client.onReceivedHttpError(web(), request(page + "/img", false), response(503));
        client.onReceivedHttpError(web(), request(page, true), response(502));
        // The 404 and the subframe 503 are dropped, and only the main-frame 502 gives an
        // onHttpError.
        assertEquals(Arrays.asList(page), events("onHttpError"));
        client.onPageStarted(web(), page, null);
        // onPageStarted ran a second time after the 502, yet the start count stays at 1.
        assertEquals(1, events("onLoadingStart").size());

        // A history update, here a fragment change, is reported as an onURLUpdate change carrying
        // the new URL.
        client.doUpdateVisitedHistory(web(), page + "#2", false);
        assertEquals("onURLUpdate", lastChange().getString("type"));
        assertEquals(page + "#2", lastChange().getString("url"));

        // The two download URL patterns the code knows.
        String proquestPdf = "https://ebookcentral.proquest.com/lib/x/printPage-b.action?op=toPDF&downloadToken=1";
        // true means the WebView does not load this address itself. The manager reports it as a
        // Patch change instead.
        assertTrue(client.shouldOverrideUrlLoading(web(), request(proquestPdf, true)));
        assertEquals("Patch", lastChange().getString("source"));
        assertEquals(proquestPdf, lastChange().getString("url"));
        String proquestFile = "https://ebookcentral.proquest.com/saveasdownloadprogress.getfileform?id=1";
        // The intercept returns null, so the WebView still fetches the file form, but its URL is
        // reported all the same.
        assertNull(client.shouldInterceptRequest(web(), request(proquestFile, false)));
        assertEquals(proquestFile, lastChange().getString("url"));
        // An ordinary page returns false and loads in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web(), request(page, true)));
        // An app link goes to Android as a browsable intent.
        assertTrue(client.shouldOverrideUrlLoading(web(), request("intent://scan/#Intent;scheme=zxing;package=com.example.scan;end", true)));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(android.content.Intent.CATEGORY_BROWSABLE));

        ((CustomWebViewManager.ReactWebView.JsBridge) shadow().getJavascriptInterface("MYLOFT_BRIDGE")).myloftMessage("{\"type\":\"hi\"}");
        assertEquals("hi", lastChange().getString("type"));
        // Turning messagingEnabled off removes the bridge interface.
        update("messagingEnabled", false);
        assertNull(shadow().getJavascriptInterface("MYLOFT_BRIDGE"));
    }

    @Test
    public void commandsNavigatePostMessageInjectAndAddScriptFromAssetsAndFiles() throws Exception {
        create("javaScriptEnabled", true);
        // Two history entries give goBack and goForward something to move through.
        shadow().pushEntryToHistory("https://library.example/1");
        shadow().pushEntryToHistory("https://library.example/2");
        command("goBack");
        command("goForward");
        command("reload");
        command("stopLoading");
        // Each of the four commands reached the WebView exactly once.
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(shadow().getGoBackInvocations(),
                shadow().getGoForwardInvocations(), shadow().getReloadInvocations(), recorded().stops));

        // postMessage wraps the string as a data field inside a javascript: URL that builds a
        // message event.
        command("postMessage", "hello");
        assertTrue(shadow().getLastLoadedUrl().startsWith("javascript:(function () {var event;var data = {\"data\":\"hello\"};"));
        // injectJavaScript loads the script as given, behind a javascript: prefix and with no
        // wrapping.
        command("injectJavaScript", "window.y = 2");
        assertEquals("javascript:window.y = 2", shadow().getLastLoadedUrl());

        // The script is written to the app's private files directory, where the false assets flag
        // makes the command look.
        try (FileOutputStream out = activity.openFileOutput("reader.js", Context.MODE_PRIVATE)) {
            out.write("var reader = {};".getBytes(StandardCharsets.UTF_8));
        }
        // The arguments are the assets flag, the path and the entry call. The file's text is
        // placed between two console.log lines and followed by the entry call, in a function
        // returning injectsuccess that runs through evaluateJavascript.
        command("addScriptMyLOFT", false, "reader.js", "reader.start()");
        assertEquals("(function() {console.log('add script to webview readerapp');var reader = {};"
                + "console.log('entry point after atob');reader.start();return 'injectsuccess'; })();",
                shadow().getLastEvaluatedJavascript());
        // With true the path is read from the app's assets. The check reads the same asset and
        // compares the end of the script.
        command("addScriptMyLOFT", true, "fonts/icomoon.ttf", "go()");
        String asset = new String(readAll(activity.getAssets().open("fonts/icomoon.ttf")), StandardCharsets.UTF_8);
        assertTrue(shadow().getLastEvaluatedJavascript().endsWith("readerapp');" + asset
                + "console.log('entry point after atob');go();return 'injectsuccess'; })();"));
    }

    @Test
    public void httpAuthAnswersTheProxyDomainsWithTheStoredTokenRefreshesOnRepeatsCancelsAfterNineOrOnFailedRefresh() throws Exception {
        // The server starts on a free port (0) with account u1 holding tok1. Its URL is set as the
        // backend.url system property and cleared in finally.
        BackendServer backend = BackendServer.start(0).addAccount("u1", "tok1");
        System.setProperty("backend.url", backend.url());
        try {
            // domainList names the hosts whose auth challenges are answered with the stored token.
            create("source", map("uri", "https://library.example/auth"), "domainList", Arrays.asList("library.example"));
            // 4000 ms lets the proxy wait end, so the source has loaded before the token is
            // stored.
            idle(4000);
            SharedPreferences prefs = activity.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
            // The token is stored in this preferences file under token, where the answers below
            // take it from.
            prefs.edit().putString("token", "tok1").commit();

            // A host outside domainList is cancelled at once.
            assertEquals(Arrays.asList("cancel"), challenge("other.example").answers);
            // The first challenge for the URL is answered at once, with the stored token as the
            // password part.
            assertEquals(Arrays.asList("dG9rMQ==:tok1"), challenge().answers);
            // A repeated challenge: the token refreshed through HttpHelper, stored, then sent.
            AuthAnswers second = answered(challenge());
            // The server's latest token for u1 must be both the one stored and the one sent.
            String refreshed = backend.lastToken("u1");
            assertEquals(refreshed, prefs.getString("token", null));
            // The username is Base64Utils.encode of the refreshed token, and the password is the
            // token itself.
            assertEquals(Arrays.asList(io.refiner.Base64Utils.encode(refreshed) + ":" + refreshed), second.answers);
            // One backend call so far, the refresh, so the first answer needed none.
            assertEquals(Arrays.asList("refreshToken"), backend.operations());

            // Challenges count up to 9 for the URL, past refreshes too; the next is cancelled.
            List<AuthAnswers> pending = new ArrayList<>();
            // Seven more challenges make nine with the two above, so the one that follows, the
            // tenth, is cancelled.
            for (int i = 0; i < 7; i++) pending.add(challenge());
            assertEquals(Arrays.asList("cancel"), challenge().answers);
            // Each of the seven handlers ends with exactly one answer, never two.
            for (AuthAnswers answers : pending) assertEquals(1, answered(answers).answers.size());

            // The backend refuses the refresh: cancelled, the stored token kept.
            prefs.edit().putString("token", "unknown").commit();
            // A new URL starts its own count, so its first challenge is answered directly.
            web().loadUrl("https://library.example/auth2");
            assertEquals(1, challenge().answers.size());
            // The repeat needs a refresh, and the backend refuses it for the unknown token, so the
            // challenge is cancelled.
            assertEquals(Arrays.asList("cancel"), answered(challenge()).answers);
            // The failed refresh leaves the stored token as it was.
            assertEquals("unknown", prefs.getString("token", null));
        } finally {
            // Runs even when an assert fails, so no server or property leaks into other tests.
            backend.stop();
            System.clearProperty("backend.url");
        }
    }

    AuthAnswers challenge() { return challenge("library.example"); }

    AuthAnswers challenge(String host) {
        AuthAnswers handler = new AuthAnswers();
        // Raises a challenge with realm Library on whatever client the WebView currently has.
        shadow().getWebViewClient().onReceivedHttpAuthRequest(web(), handler, host, "Library");
        return handler;
    }

    /** Waits (at most 5 s) for the handler's answer, running the main looper meanwhile. */
    static AuthAnswers answered(AuthAnswers handler) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and a main-looper idle. Sleeping gives work off the
        // main thread time, and idling runs what it posted back.
        for (int i = 0; i < 500 && handler.answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return handler;
    }

    @Test
    public void appAssetsServesBundledAssetsCachedPdfsAndAppFiles() throws Exception {
        create();
        // Cached PDFs are served from cacheDir/cachedPdf and other paths from filesDir, so the
        // files are written to both.
        File pdfs = new File(activity.getCacheDir(), "cachedPdf");
        pdfs.mkdirs();
        Files.write(new File(pdfs, "a.pdf").toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(activity.getFilesDir(), "notes.html").toPath(), "<p>n</p>".getBytes(StandardCharsets.UTF_8));

        WebResourceResponse font = intercept("https://appassets.example/assets/fonts/icomoon.ttf");
        // The font is served from the app's assets, and only the byte lengths are compared.
        assertEquals(readAll(activity.getAssets().open("fonts/icomoon.ttf")).length, readAll(font.getData()).length);
        WebResourceResponse pdf = intercept("https://appassets.example/cachedPdf/a.pdf");
        // The MIME type follows the file extension: pdf here, html for the notes below.
        assertEquals("application/pdf", pdf.getMimeType());
        assertEquals("%PDF-1.4", new String(readAll(pdf.getData()), StandardCharsets.UTF_8));
        WebResourceResponse notes = intercept("https://appassets.example/notes.html");
        assertEquals("text/html", notes.getMimeType());
        assertEquals("<p>n</p>", new String(readAll(notes.getData()), StandardCharsets.UTF_8));
        // A request to any other host is not intercepted, and null leaves it to the network.
        assertNull(intercept("https://library.example/notes.html"));
    }

    WebResourceResponse intercept(String url) {
        // Sent as a non-main-frame request, as a page's subresource would be.
        return shadow().getWebViewClient().shouldInterceptRequest(web(), request(url, false));
    }

    static byte[] readAll(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void popUpsFullScreenVideoContentSizeDomainListAndOtherProps() throws Exception {
        create("javaScriptEnabled", true, "supportMultipleWindows", true, "onContentSizeChange", true,
                "domainList", Arrays.asList("a.example", "b.example"), "javaScriptCanOpenWindowsAutomatically", true,
                "domStorageEnabled", false, "userAgent", "UA/2", "mediaPlaybackRequiresUserAction", false,
                "scalesPageToFit", true, "allowFileAccess", true, "saveFormDataDisabled", true,
                "mixedContentMode", "compatibility", "thirdPartyCookiesEnabled", true, "enableContextMenu", true,
                "allowUniversalAccessFromFileURLs", true);
        WebSettings settings = view.getSettings();
        // In order: multiple windows, JS-opened windows, DOM storage off, the user agent, no
        // gesture needed for media, and a wide viewport that stays false though scalesPageToFit is
        // true. Then file access, form data off from saveFormDataDisabled, compatibility mixed
        // content and universal file access: ten values in all.
        assertEquals(Arrays.asList(true, true, false, "UA/2", false, false, true, false, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, true),
                Arrays.asList(settings.supportMultipleWindows(), settings.getJavaScriptCanOpenWindowsAutomatically(),
                        settings.getDomStorageEnabled(), settings.getUserAgentString(), settings.getMediaPlaybackRequiresUserGesture(),
                        settings.getUseWideViewPort(), settings.getAllowFileAccess(), settings.getSaveFormData(),
                        settings.getMixedContentMode(), settings.getAllowUniversalAccessFromFileURLs()));
        // enableContextMenu makes the activity the WebView's context menu listener.
        assertSame(activity, shadowOf(web()).getOnCreateContextMenuListener());
        // domainList is kept in a static list on the manager, shared by every view it makes.
        assertEquals(Arrays.asList("a.example", "b.example"), CustomWebViewManager.proxyDomainList);
        // mixedContentMode is given as a word, here always, mapped to the WebSettings constant.
        update("mixedContentMode", "always");
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, settings.getMixedContentMode());

        // Content size events go to the EventDispatcher while onContentSizeChange is on.
        recorded().pictureListener.onNewPicture(web(), null);
        List<Object> dispatched = js.getDispatchedEvents();
        // The last dispatched event must be a ContentSizeChangeEvent.
        assertTrue(dispatched.get(dispatched.size() - 1) instanceof ContentSizeChangeEvent);
        update("onContentSizeChange", false);
        // Turning the prop off clears the picture listener.
        assertNull(recorded().pictureListener);

        // Full-screen video: shown over the activity's content, a second one refused, then hidden.
        WebChromeClient chrome = shadow().getWebChromeClient();
        View video = new View(activity);
        int[] hidden = {0};
        // The callback counts how often the manager lets go of a custom view.
        chrome.onShowCustomView(video, () -> hidden[0]++);
        assertSame(activity.findViewById(android.R.id.content), video.getParent());
        // While the video shows, the WebView is hidden and the orientation is unspecified.
        assertEquals(View.GONE, web().getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        chrome.onShowCustomView(new View(activity), () -> hidden[0]++);
        // The second view is refused and its callback runs at once, so the count is 1 before any
        // hide.
        assertEquals(1, hidden[0]);
        chrome.onHideCustomView();
        assertNull(video.getParent());
        // Hiding runs the first view's callback, so the count reaches 2 and the WebView is visible
        // again.
        assertEquals(2, hidden[0]);
        assertEquals(View.VISIBLE, web().getVisibility());

        // Pop-ups: none without a user gesture; pressreader opens in a dialog, closed by the page.
        assertFalse(chrome.onCreateWindow(web(), false, false, null));
        update("source", map("uri", "https://www.pressreader.com/catalog"));
        // The page is loaded first because pop-up handling depends on the current page's host.
        // 4000 ms lets the proxy wait pass.
        idle(4000);
        // The transport returns the new WebView to the caller through the result message.
        WebView.WebViewTransport transport = web().new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web(), false, true, Message.obtain(new Handler(Looper.getMainLooper()), 1, transport)));
        WebView pop = transport.getWebView();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(pop.getSettings().getJavaScriptEnabled());
        // Closing from the page dismisses the dialog and destroys the pop-up WebView.
        shadowOf(pop).getWebChromeClient().onCloseWindow(pop);
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(pop).wasDestroyCalled());

        // Any other site: a new web view takes the old one's place in the container.
        update("source", map("uri", "https://library.example/list"));
        idle(4000);
        WebView old = web();
        transport = web().new WebViewTransport();
        // The old view is the opener. Afterwards web() returns the new view, which took the old
        // one's place in the container.
        assertTrue(chrome.onCreateWindow(old, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 1, transport)));
        assertSame(web(), transport.getWebView());
        assertTrue(old != web() && old.getParent() == null && web().getParent() == view);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The new WebView has the manager's client, so its page start is reported and the bridge
        // interface is present.
        shadow().getWebViewClient().onPageStarted(web(), "https://library.example/popup", null);
        assertEquals("https://library.example/popup", events("onLoadingStart").get(0));
        assertTrue(shadow().getJavascriptInterface("MYLOFT_BRIDGE") != null);
    }

    @Test
    public void enableProxySetsOrClearsTheOverrideSoLoadsWaitOrGoAtOnce() {
        create();
        // Robolectric's WebView has no proxy override: ProxyController refuses after the code has
        // marked the proxy as asked for and not applied, so the load waits.
        assertFalse(androidx.webkit.WebViewFeature.isFeatureSupported(androidx.webkit.WebViewFeature.PROXY_OVERRIDE));
        // The manager's call surfaces as a RuntimeException whose cause is the
        // UnsupportedOperationException.
        RuntimeException set = assertThrows(RuntimeException.class,
                () -> update("enableProxy", Arrays.asList(true, "127.0.0.1", 3128, "*.library.example")));
        assertTrue(set.getCause() instanceof UnsupportedOperationException);
        // isSetProxyCalled is set even though the override failed, which is why the next load
        // waits.
        assertTrue(CustomWebViewManager.isSetProxyCalled);
        update("source", map("uri", "https://library.example/p"));
        // At 3000 ms the page is still waiting, and one more second loads it.
        idle(3000);
        assertNull(shadow().getLastLoadedUrl());
        idle(1000);
        assertEquals("https://library.example/p", shadow().getLastLoadedUrl());
        // No proxy wanted: marked applied before the override is cleared, so loads go at once.
        assertThrows(RuntimeException.class, () -> update("enableProxy", Arrays.asList(false, "", 0, "")));
        update("source", map("uri", "https://library.example/q"));
        // This load happened with no idle at all.
        assertEquals("https://library.example/q", shadow().getLastLoadedUrl());
        ShadowWebView dropped = shadow();
        // Dropping the view destroys its WebView and leaves isProxyApplied false.
        ui.dropView(2);
        assertTrue(dropped.wasDestroyCalled());
        assertFalse(CustomWebViewManager.isProxyApplied);
    }

    static WebResourceError error(int code) {
        // A minimal error with a given code and a fixed description.
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR"; }
        };
    }

    static WebResourceResponse response(int status) {
        // A response with the given status, a fixed reason, no headers and a null body.
        return new WebResourceResponse("text/html", "UTF-8", status, "Error", new HashMap<>(), null);
    }
}

/*
 * Loads an article URL in an offscreen WebView inside a started service, injects a scraper script
 * once the page finishes and receives the scraped JSON back through a JavaScript bridge. Each
 * start command is queued as a message to a handler on the main looper, which resets the shared
 * static state, builds a fresh WebView, optionally routes whitelisted domains through an
 * institution proxy and answers HTTP auth challenges with a stored token. The bridge either saves
 * the article with GraphQL calls, follow-up tag and collection changes and local log lines when
 * the request came from the share flow, or hands the raw JSON to the scraper module through a
 * local broadcast. The static fields are written per request and read later by callbacks, so a
 * second start overwrites the values the first request's callbacks see.
 */
package com.prirezo.myloft;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import io.refiner.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import io.refiner.Base64Utils;
import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveArticle extends Service {

    /**
     * Created in onCreate on the main looper, so all WebView work in handleMessage runs on the
     * main thread.
     */
    public ScrapeHandler handler;
    public final String TAG = "SaveArticle";
    /**
     * Guards onPageFinished so the scraper is injected at most once per request, even when
     * redirects or frames finish several pages; handleMessage resets it to false.
     */
    public static Boolean scrapeDone = false;
    /**
     * Whitelist entry that the article host matched, or null; a non-null value is one of the
     * conditions for sending the saved-article report.
     */
    public static String matchedDomain = null;
    public static String getMatchedDomain() {
        return matchedDomain;
    }
    /**
     * Set from the start intent before the message is queued, and read by the whitelist match and
     * the delayed loadUrl.
     */
    public static String articleUrl;
    public static String getArticleUrl() {
        return articleUrl;
    }

    /**
     * True when the request came from the share flow (save directly), false when it came from the
     * scraper module (broadcast the JSON back).
     */
    public static Boolean isShareExtension;
    public static Boolean isShareExtension() {
        return isShareExtension;
    }

    public WebView webView;
    public static void setMatchedDomain(String domain) {
        matchedDomain = domain;
    }
    public static void setScrapeDone(Boolean done) {
        scrapeDone = done;
    }
    public static Boolean isScrapeDone() {
        return scrapeDone;
    }
    public static int getRetryCount(SaveArticle instance){
        return instance.retryCount;
    }
    public static WebView getWebView(SaveArticle instance){
        return instance.webView;
    }
    public static void setRetryCount(SaveArticle instance, int count){
        instance.retryCount = count;
    }
    public static void setWebView(SaveArticle instance, WebView newWebView){
        instance.webView = newWebView;
    }
    /**
     * Counts HTTP auth answers for the current request; reset to 1 per start and auth is cancelled
     * once it reaches 10, so at most nine credential attempts are made.
     */
    public int retryCount;
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onCreate() {
        handler = new ScrapeHandler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Message msg = handler.obtainMessage();
        // Both extras are copied into static fields before the message is posted; the handler
        // reads them from there, not from msg.obj.
        articleUrl = (String)intent.getExtras().get("articleUrl");
        isShareExtension = (Boolean)intent.getExtras().get("isShareExtension");
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
        // If the process is killed the request is dropped rather than redelivered.
        return START_NOT_STICKY;
    }
    /**
     * Handles one scrape request per message on the main looper; each new message overwrites the
     * per-request fields here and the outer statics.
     */
    public final class ScrapeHandler extends Handler {
        public int startId;
        public boolean timeoutPending = false;
        public boolean retryPending = false;
        public ScrapeHandler(Looper looper){ super(looper); }
        @Override
        public void handleMessage(Message msg) {
            // Stored from msg.arg1 for the request currently being handled.
            startId = msg.arg1;
            // Per-request reset, done before the WebView is created so callbacks from this request
            // start from a clean state.
            setRetryCount(SaveArticle.this, 1);
            setScrapeDone(false);
            setMatchedDomain(null);
            setWebView(SaveArticle.this ,new WebView(SaveArticle.this));
            Log.i(TAG, "Creating WebView");
            Toast toast = Toast.makeText(SaveArticle.this, "Fetching the Article...", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Proxy and whitelist settings come from a shared preferences file; the port defaults
            // to "0" when absent.
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
            String instituteProxyIP = sharedPreferences.getString("instituteProxyIP", null);
            String instituteProxyPort = sharedPreferences.getString("instituteProxyPort", "0");
            String whitelistedDomain = sharedPreferences.getString("whitelistedDomain", null);
            // A single-thread executor receives the proxy-applied callback, which shuts the
            // executor down after it runs once.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Runnable runnable = () -> {
                System.out.println("Proxy configuration has been successfully applied!");
                executor.shutdown();
            };
            // An empty stored port becomes 0; any other value is parsed as an int.
            int proxyPortNum = "".equals(instituteProxyPort) ? 0 : Integer.parseInt(instituteProxyPort);
            List<String> whiteList = null;
            if(whitelistedDomain!=null){
                Uri uri = Uri.parse(getArticleUrl());
                String host = uri.getHost() == null ? "" : uri.getHost();
                if (host.startsWith("www.")) {
                    host = host.substring(4);
                }
                whiteList = Arrays.asList(whitelistedDomain.split(","));
                for(int i = 0; i < whiteList.size(); i++){
                    if(!whiteList.get(i).equals("") && (host.equals(whiteList.get(i)) || host.endsWith("." + whiteList.get(i)))){
                        setMatchedDomain(whiteList.get(i));
                        break;
                    }
                }
            }
            // The proxy override applies only to share-flow requests with a non-empty proxy
            // address.
            if(SaveArticle.isShareExtension() && instituteProxyIP!=null && !instituteProxyIP.equals("")) {
                try {
                    List<String> finalWhiteList = whiteList;
                    List<String> modWhiteList = new ArrayList<>(finalWhiteList.size());
                    for (Object o : finalWhiteList){
                        modWhiteList.add(Objects.toString(o, null));
                    }
                    // Each whitelist entry gets a leading "*", e.g. "a.org,b.org" becomes
                    // "*a.org,*b.org".
                    String domains = Arrays.stream(whitelistedDomain.split(",")).map(t -> "*" + t).collect(Collectors.joining(","));
                    // With reverse bypass enabled the bypass list is inverted: only hosts matching
                    // those patterns go through the proxy at ip:port, and other traffic goes
                    // direct.
                    ProxyConfig proxyConfig = new ProxyConfig.Builder().addProxyRule(instituteProxyIP + ":" + proxyPortNum).addBypassRule(domains).setReverseBypassEnabled(true).build();
                    ProxyController.getInstance().setProxyOverride(proxyConfig, executor, runnable);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            getWebView(SaveArticle.this).setDrawingCacheEnabled(true);
            // The WebView is never attached to a window, so it is measured and laid out by hand at
            // 600 by 400 to give pages a real viewport.
            getWebView(SaveArticle.this).measure(600, 400);
            getWebView(SaveArticle.this).layout(0, 0, 600, 400);
            Intent intent = (Intent) msg.obj;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SaveArticle.this);
            // JavaScript follows the user's preference, defaulting to on; with it off the injected
            // scraper cannot run.
            boolean enableJS = sharedPref.getBoolean("enable_javascript", true);
            getWebView(SaveArticle.this).getSettings().setJavaScriptEnabled(enableJS);
            getWebView(SaveArticle.this).getSettings().setDomStorageEnabled(true);
            getWebView(SaveArticle.this).setWebContentsDebuggingEnabled(true);
            // Exposes the bridge to page scripts as window.Android; the injected scraper reports
            // its result through it.
            getWebView(SaveArticle.this).addJavascriptInterface(new ArticleJsBridge(getApplicationContext()), "Android");
            // The load runs 3 seconds later, so the WebViewClient set below is already installed
            // when the first page starts loading.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            getWebView(SaveArticle.this).loadUrl(getArticleUrl());
                        }
                    },
                    3000);
            Log.i(TAG, "Loading URL: " );
            getWebView(SaveArticle.this).setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url){
                    Log.i(TAG, "Page finished, getting article" );
                    if(!isScrapeDone()){
                        // Marked before the delay so later onPageFinished calls for this request
                        // are ignored.
                        setScrapeDone(true);
                        // Waits 3 seconds after the page finishes so late scripts can fill the
                        // DOM, then injects the scraper file followed by a call to its entry point
                        // with the current URL and document.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        injectScriptFrom(ScrapeHandler.this, view, "scraperJS-2.js", "EntryPoint.myloftScrapArticleFromDOM({'url': window.location.href, 'dom': window.document, 'platform': 'android', 'deviceType': 'mobile', 'type': 'scrapeArticle'})");
                                    }
                                },
                                3000);
                    }
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.w(TAG, "Recieved error from WebView, description: " +  description + ", Failing url: " + failingUrl);
                }
                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
                    String token = sharedPreferences.getString("token", null);
                    String basicAuth = Base64Utils.encode(token);
                    if (!isAuthHost(host, instituteProxyIP, whitelistedDomain)) {
                        handler.cancel();
                    } else if(getRetryCount(SaveArticle.this) >= 10 ){
                        handler.cancel();
                    } else {
                        setRetryCount(SaveArticle.this, getRetryCount(SaveArticle.this) + 1);
                        handler.proceed(basicAuth, token);
                    }
                }
            });
        }
        /**
         * Case-insensitive host check: exact match with the proxy host, or exact or subdomain
         * match with any whitelist entry after trimming and stripping leading "." or "*". Example:
         * ".Example.org" becomes "example.org", which accepts "example.org" and "lib.example.org";
         * a null or empty host returns false.
         */
        private boolean isAuthHost(String host, String proxyHost, String domains) {
            if (host == null || host.isEmpty()) {
                return false;
            }
            String lowerHost = host.toLowerCase();
            if (proxyHost != null && !proxyHost.isEmpty() && lowerHost.equals(proxyHost.toLowerCase())) {
                return true;
            }
            if (domains != null) {
                for (String domain : domains.split(",")) {
                    String entry = domain.trim().toLowerCase();
                    while (entry.startsWith(".") || entry.startsWith("*")) {
                        entry = entry.substring(1);
                    }
                    if (!entry.isEmpty() && (lowerHost.equals(entry) || lowerHost.endsWith("." + entry))) {
                        return true;
                    }
                }
            }
            return false;
        }
        /**
         * Forwards to injectScript on the given handler.
         */
        public void injectScriptFrom(ScrapeHandler instance, WebView webView, String filename, String extraJs) {
            instance.injectScript(webView, filename, extraJs);
        }
        /**
         * Reads the whole script from the app's internal files directory, wraps it and extraJs in
         * an immediately invoked function and evaluates it in the page; the returned value is
         * ignored, and a read failure is printed with nothing injected.
         */
        public final void injectScript(WebView webView, String filename, String extraJs) {
            try {
                Context context = webView.getContext();
                InputStream inputStream = context.openFileInput(filename);
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String source = new String(buffer, "UTF-8");
                webView.evaluateJavascript(
                        "(function() {" +
                                "console.log('add script to webview myloft');" +
                                source +
                                extraJs +
                                ";" +
                                "return 'injectsuccess'; " +
                                "})();",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Methods marked JavascriptInterface are called on a WebView background thread, not the main
     * thread, so the network calls below run off the UI thread.
     */
    public class ArticleJsBridge {
        public Context context;
        public ArticleJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void myloftArticleDataScrapped(String articleDataJson) {
            // Share-flow requests are saved directly; other requests are broadcast back to the
            // scraper module.
            if (SaveArticle.isShareExtension()) {
                JSONObject mainObject = null;
                try {
                    // Copies the scraped fields into GraphQL variables; a missing required key
                    // makes get() throw and the catch below logs the failure. viaTemplate is the
                    // inverse of isReadabilityContent.
                    mainObject = new JSONObject(articleDataJson);
                    String imageUrl = null;
                    if (mainObject.has("image")) {
                        imageUrl = mainObject.getString("image");
                    }
                    JSONObject addArticleObject = new JSONObject();
                    addArticleObject.put("title", mainObject.get("title"));
                    addArticleObject.put("url", mainObject.get("url"));
                    addArticleObject.put("type", "HTML");
                    addArticleObject.put("html", mainObject.get("html"));
                    addArticleObject.put("imageURL", imageUrl);
                    addArticleObject.put("contentURL", mainObject.get("url"));
                    addArticleObject.put("isReadable", mainObject.get("readable"));
                    addArticleObject.put("viaTemplate", !(mainObject.getBoolean("isReadabilityContent")));
                    addArticleObject.put("doi", mainObject.get("doi"));
                    addArticleObject.put("pdfURL", mainObject.get("pdf"));
                    //addArticle
                    JSONObject addArticleRequestBody = new JSONObject();
                    addArticleRequestBody.put("operationName", "addArticle");
                    addArticleRequestBody.put("variables", addArticleObject);
                    addArticleRequestBody.put("query","mutation addArticle($title: String!, $url: String!, $html:String!, $contentURL: String!, $type:ArticleType!, $isReadable: Boolean!, $imageURL:String, $viaTemplate: Boolean, $doi: String, $pdfURL: String){" +
                            "addArticle(title: $title, url:$url, html:$html, " +
                            "contentURL: $contentURL, type: $type, " +
                            "isReadable: $isReadable, imageURL: $imageURL, " +
                            "viaTemplate: $viaTemplate, doi: $doi, pdfURL: $pdfURL){success msg msgId data { id } } }");
                    HashMap<String, String> customHeaders = new HashMap<>();
                    String response = HttpHelper.postGraphQL(addArticleRequestBody, customHeaders, getApplicationContext());
                    // The helper signals a failed request with the literal string "exception".
                    if (response.equals("exception")) {
                        Log.i(TAG, "add article exception occured" );
                    } else {
                        Log.i(TAG, "add article request successfully completed" );
                        JSONObject responseBody = new JSONObject(response);
                        Boolean success = responseBody.getJSONObject("data").getJSONObject("addArticle").getBoolean("success");
                        String msgId = responseBody.getJSONObject("data").getJSONObject("addArticle").getString("msgId");
                        // ARTICLEADD004 is handled like success for logging, the toast and the tag
                        // and collection steps, while the institution report below needs a real
                        // success.
                        if (success || msgId.equals("ARTICLEADD004")) {
                            Log.i(TAG, "add article request success true" );
                            logArticleSave(mainObject);
                            Toast.makeText(getApplicationContext(), "Article Added", Toast.LENGTH_SHORT).show();
                            if (success && SaveArticle.getMatchedDomain() != null) {
                                String doi = mainObject.getString("doi");
                                // getString returns "null" for a JSON null, hence the literal
                                // "null" check besides the empty one.
                                if (doi != null && !doi.isEmpty() && !doi.equals("null")) {
                                    reportArticleSaved(mainObject);
                                }
                            }
                            // Reads data.id; if the response has no data object here the catch
                            // ends processing before tags and collections.
                            JSONObject dataObject = responseBody.getJSONObject("data").getJSONObject("addArticle").getJSONObject("data");
                            String articleId = dataObject.getString("id");
                            Log.i(TAG, "saved article id: " + articleId);
                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("isArticleSaved", true);
                            editor.putString("articleId", articleId);
                            // commit writes synchronously, so the saved flag and id are stored
                            // before the follow-up requests.
                            editor.commit();
                            // Pending tag and collection choices are read from preferences set
                            // beforehand; both flags are cleared after use.
                            Boolean isTagSaved = sharedPreferences.getBoolean("isTagSaved", false);
                            Log.i(TAG, "is Tag Saved: " + isTagSaved );
                            if (isTagSaved) {
                                Gson gson = new Gson();
                                String json = sharedPreferences.getString("saveTagAllNames", null);
                                Type type = new TypeToken<ArrayList<String>>() {
                                }.getType();
                                ArrayList<String> tags = new ArrayList<String>();
                                // Tags are stored as a JSON string array; a missing, empty or
                                // "null" value leaves the list empty, and an empty JSONArray is
                                // still sent.
                                if (json != null && !json.isEmpty() && !json.equals("null")) {
                                    tags = gson.fromJson(json, type);
                                }
                                JSONObject addTagsObject = new JSONObject();
                                addTagsObject.put("articleId", articleId);
                                if(tags.size()==0){
                                    addTagsObject.put("tagNames", new JSONArray());
                                }else {
                                    addTagsObject.put("tagNames", new JSONArray(tags));
                                }
                                addTagsObject.put("nameOnly", true);
                                JSONObject addTagsRequestBody = new JSONObject();
                                addTagsRequestBody.put("operationName", "addArticleTags");
                                addTagsRequestBody.put("variables", addTagsObject);
                                addTagsRequestBody.put("query","mutation addArticleTags($articleId: String!, $tagNames: [String!], $tagId: [ID!], $nameOnly: Boolean){addArticleTags(articleID: $articleId, tagNames: $tagNames, tagIDs: $tagId, nameOnly: $nameOnly){success msg msgId data {id }}}");
                                HashMap<String, String> customHeadersAddTags = new HashMap<>();
                                // Tag and collection responses are not checked; the local log line
                                // is written either way.
                                HttpHelper.postGraphQL(addTagsRequestBody, customHeadersAddTags, getApplicationContext());
                                // List.toString gives "[a, b]", trimmed to "a, b" for the log; an
                                // empty list gives "".
                                String tagsString = tags.toString();
                                logTagSave(tagsString.substring(1, tagsString.length() - 1));
                            }
                            Boolean isCollectionSaved = sharedPreferences.getBoolean("isCollectionSaved", false);
                            Log.i(TAG, "is collection Saved: "+ isCollectionSaved);
                            if (isCollectionSaved) {
                                String defaultCollectionId = sharedPreferences.getString("defaultCollectionId", null);
                                String selectedCollectionId = sharedPreferences.getString("selectedCollectionId", null);
                                String selectedCollectionName = sharedPreferences.getString("selectedCollectionName", null);
                                // Moves the new article from the default collection to the
                                // selected one.
                                JSONObject editCollectionObject = new JSONObject();
                                editCollectionObject.put("id", articleId);
                                editCollectionObject.put("currentCollectionID", defaultCollectionId);
                                editCollectionObject.put("newCollectionID", selectedCollectionId);
                                JSONObject editCollectionRequestBody = new JSONObject();
                                editCollectionRequestBody.put("operationName", "editArticleCollection");
                                editCollectionRequestBody.put("variables", editCollectionObject);
                                editCollectionRequestBody.put("query","mutation editArticleCollection($id: String!, $currentCollectionID: String!, $newCollectionID: String!){editArticleCollection(id: $id, currentCollectionID: $currentCollectionID, newCollectionID: $newCollectionID){success msg msgId data {id }}}");
                                HashMap<String, String> customHeadersEditCollection = new HashMap<>();
                                HttpHelper.postGraphQL(editCollectionRequestBody, customHeadersEditCollection, getApplicationContext());
                                logCollectionChange(selectedCollectionName);
                            }
                            // Resets both flags so the next save does not reapply the same tags or
                            // collection.
                            editor.putBoolean("isTagSaved", false);
                            editor.putBoolean("isCollectionSaved", false);
                            editor.commit();
                        } else {
                            Log.i(TAG, "add article request success false and article id not ARTICLEADD004" );
                        }
                    }
                } catch (Exception e){
                    Log.e(TAG, "add article failed", e);
                }
            } else {
                // The JSON is delivered unchanged to any receiver registered for this action, such
                // as the scraper module.
                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
                Intent broadcastIntent = new Intent("my-custom-event");
                broadcastIntent.putExtra("my-extra-data", articleDataJson);
                broadcaster.sendBroadcast(broadcastIntent);
            }
        }

        /**
         * Appends one JSON line with event name, epoch-millisecond timestamp and params to
         * logs.log in internal storage; a missing scraped key throws and the event is dropped.
         */
        public void logArticleSave(JSONObject mainObject) {
            try {
                Context ctx = getApplicationContext();
                FileOutputStream outputStream;
                JSONObject eventObject = new JSONObject();
                eventObject.put("event_name", "ArticleSave");
                Calendar calendar = Calendar.getInstance();
                calendar.getTime();
                long now = calendar.getTime().getTime();
                eventObject.put("event_ts", now);
                JSONObject paramsObject = new JSONObject();
                paramsObject.put("name", mainObject.getString("title"));
                paramsObject.put("url", mainObject.getString("url"));
                paramsObject.put("type", "HTML");
                paramsObject.put("isReadable", mainObject.getString("readable"));
                // JSON nulls read back as "null", so doi and pdf are logged only when present.
                if(!mainObject.getString("doi").equals("null")){
                    paramsObject.put("doi", mainObject.getString("doi") );
                }
                paramsObject.put("viaReadability", mainObject.getString("isReadabilityContent"));
                paramsObject.put("hasTemplate", mainObject.getString("hasTemplate"));
                paramsObject.put("hasFullTextAccess", mainObject.getString("hasFullTextAccess"));
                if(!mainObject.getString("pdf").equals("null")) {
                    paramsObject.put("pdf", mainObject.getString("pdf"));
                }
                paramsObject.put("source", "Extension");
                eventObject.put("params", paramsObject);
                outputStream = ctx.openFileOutput("logs.log", Context.MODE_APPEND);
                outputStream.write(eventObject.toString().concat("\n").getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Same line format as logArticleSave, with only the collection name as param.
         */
        public void logCollectionChange(String collection) {
            try {
                Context ctx = getApplicationContext();
                FileOutputStream outputStream;
                outputStream = ctx.openFileOutput("logs.log", Context.MODE_APPEND);
                JSONObject eventObject = new JSONObject();
                eventObject.put("event_name", "CollectionChange");
                Calendar calendar = Calendar.getInstance();
                calendar.getTime();
                long now = calendar.getTime().getTime();
                eventObject.put("event_ts", now);
                JSONObject paramsObject = new JSONObject();
                paramsObject.put("name", collection);
                paramsObject.put("source", "Extension");
                eventObject.put("params", paramsObject);
                outputStream.write(eventObject.toString().concat("\n").getBytes());
                outputStream.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Same line format; the tag param is the comma-joined tag list.
         */
        public void logTagSave(String tag) {
            try {
                Context ctx = getApplicationContext();
                FileOutputStream outputStream;
                outputStream = ctx.openFileOutput("logs.log", Context.MODE_APPEND);
                JSONObject eventObject = new JSONObject();
                eventObject.put("event_name", "TagSave");
                Calendar calendar = Calendar.getInstance();
                calendar.getTime();
                long now = calendar.getTime().getTime();
                eventObject.put("event_ts", now);
                JSONObject paramsObject = new JSONObject();
                paramsObject.put("name", tag);
                paramsObject.put("source", "Extension");
                eventObject.put("params", paramsObject);
                outputStream.write(eventObject.toString().concat("\n").getBytes());
                outputStream.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Posts an article_saved observation for the matched whitelist domain, with device headers
         * and a fresh random session id; any failure is ignored.
         */
        public final void reportArticleSaved(JSONObject mainObject){
            try {
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String url = mainObject.getString("url");
                String doi = mainObject.getString("doi");
                String timezone = TimeZone.getDefault().getID();
                String sessionID = "ANDROID_SESS_" + UUID.randomUUID().toString();
                String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
                JSONObject observationObject = new JSONObject();
                Calendar calendar = Calendar.getInstance();
                calendar.getTime();
                long now = calendar.getTime().getTime();
                // Clears the time fields so date is local midnight of the current day, e.g. 14:35
                // becomes 00:00 the same day in the device time zone.
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                long todayBeginTime = calendar.getTime().getTime();
                observationObject.put("timezone", timezone);
                observationObject.put("sessionID", sessionID);
                observationObject.put("domain", SaveArticle.getMatchedDomain());
                observationObject.put("articleURL", url);
                observationObject.put("device", deviceName);
                observationObject.put("platform", "ANDROID");
                observationObject.put("doi", doi);
                observationObject.put("articleReportType", "article_saved");
                observationObject.put("type", "HTML");
                observationObject.put("ts", now);
                observationObject.put("date", todayBeginTime);
                HashMap<String, String> customHeaders = new HashMap<>();
                customHeaders.put("X-Device", "ANDROID");
                customHeaders.put("X-DeviceID", androidId);
                // Keeps only the part before the first hyphen of the version string.
                customHeaders.put("X-App-Version", "2.0.41".split("-")[0]);
                HttpHelper.postReport("https://reporting.example/api/report/add", observationObject, customHeaders, getApplicationContext());
            }catch (Exception e ){
            }
        }
    }
}

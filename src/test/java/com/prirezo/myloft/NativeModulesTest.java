/*
 * Calls each app native module through JSStandIn by module and method name, as JS does. It then
 * checks the result, the promise resolution or rejection, the activities and services started, and
 * the events sent back to JS. Each test gets a fresh MainActivity set up in a field, which makes
 * the React context current, and the js field wraps that context. Where a module reaches the
 * system, the test installs Robolectric shadows, a local ContentProvider under the MediaStore
 * authority, or a VPN binder service. The scraper and VPN tests start the resulting services by
 * hand and idle the main looper so that queued work runs before the asserts.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.IVpnManager;
import android.net.LinkProperties;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.android.internal.net.VpnConfig;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JSStandIn;
import com.facebook.react.bridge.ReadableMap;
import com.prirezo.myloft.netguard.ServiceSinkhole;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowVpnService;

/** The native modules, called by module and method name as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fields initialize in order, so this activity is set up, and the React context is current,
     * before the js field below wraps it.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final JSStandIn js = JSStandIn.of(((ReactApplication) app)
            .getReactNativeHost().getReactInstanceManager().getCurrentReactContext());

    @Test
    public void appSettingsOpensTheAppsDetailsAndTheSettings() {
        // openAppSettings starts the details screen for this package and openSystemSettings starts
        // the general settings. Both intents are read from the application's shadow.
        js.callModule("AppSettingsModule", "openAppSettings");
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.prirezo.myloft"), details.getData());
        js.callModule("AppSettingsModule", "openSystemSettings");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Plays the system's MediaStore for the Downloads collection: rows in memory, files in cache. */
    public static class DownloadsProvider extends ContentProvider {
        /**
         * Display names in insert order. A row's id is its index plus one, and a deleted row keeps
         * its slot as an empty string so later ids never shift.
         */
        private final List<String> names = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri uri, String s, String[] a) {
            // The id is parsed from the URI and that slot is blanked, so deleting id 1 blanks
            // index 0. An id with no slot makes set throw.
            names.set((int) ContentUris.parseId(uri) - 1, "");
            return 1;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The name is appended and the new size is returned as the id, so the first insert
            // gets id 1 and the second gets id 2.
            names.add(values.getAsString(MediaStore.DownloadColumns.DISPLAY_NAME));
            return ContentUris.withAppendedId(uri, names.size());
        }

        @Override
        public Cursor query(Uri uri, String[] p, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[] {
                    MediaStore.DownloadColumns._ID, MediaStore.DownloadColumns.DISPLAY_NAME});
            // Only the first selection argument is used, as an exact name match; the selection
            // text, projection and sort are ignored. A blanked slot never matches a non-empty
            // name, so deleted rows are not returned.
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(args[0])) {
                    rows.addRow(new Object[] {i + 1, names.get(i)});
                }
            }
            return rows;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Each row's bytes live in a cache file named after its id, so a write and a later
            // read through the same URI reach the same file.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(),
                    "download-" + ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void articleCopiesIntoDownloadsAnswersWhatIsThereAndClearsCookies() throws IOException {
        // Registering under the MediaStore authority routes the module's Downloads inserts,
        // queries, deletes and opens to this provider.
        Robolectric.setupContentProvider(DownloadsProvider.class, MediaStore.AUTHORITY);
        File source = new File(app.getFilesDir(), "paper.pdf");
        Files.write(source.toPath(), "%PDF-1.4 paper".getBytes(StandardCharsets.UTF_8));

        // A good copy resolves with success true, an empty error and destPath, the content URI
        // string of the new row. The bytes are read back through that URI below.
        ReadableMap copied = (ReadableMap) js.callModule("ArticleModule", "copyFileToDownloadDir",
                source.getPath(), "paper.pdf", "application/pdf").getResolved();
        assertTrue(copied.getBoolean("success"));
        assertEquals("", copied.getString("error"));
        String destPath = copied.getString("destPath");
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(destPath))) {
            assertEquals("%PDF-1.4 paper", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // The source file does not exist, so the promise rejects, and its userInfo carries success
        // false and a non-empty error.
        JSStandIn.Result missing = js.callModule("ArticleModule", "copyFileToDownloadDir",
                new File(app.getFilesDir(), "gone.pdf").getPath(), "gone.pdf", "application/pdf");
        ReadableMap rejection = missing.getRejection().getMap("userInfo");
        assertFalse(rejection.getBoolean("success"));
        assertFalse(rejection.getString("error").isEmpty());
        assertFalse(((ReadableMap) js.callModule("ArticleModule", "fileExistInDownloadDir",
                "gone.pdf").getResolved()).getBoolean("fileExist")); // the failed copy's entry is gone

        // Looking up the copied name returns the same URI the copy gave, while an unknown name
        // gives fileExist false and an empty path.
        ReadableMap present = (ReadableMap) js.callModule("ArticleModule", "fileExistInDownloadDir",
                "paper.pdf").getResolved();
        assertTrue(present.getBoolean("fileExist"));
        assertEquals(destPath, present.getString("filePath"));
        ReadableMap absent = (ReadableMap) js.callModule("ArticleModule", "fileExistInDownloadDir",
                "other.pdf").getResolved();
        assertFalse(absent.getBoolean("fileExist"));
        assertEquals("", absent.getString("filePath"));

        // A cookie is set first so that clearing it shows up in hasCookies.
        CookieManager.getInstance().setCookie("https://example.org", "session=1");
        js.callModule("ArticleModule", "clearAllCookies");
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void scraperScrapesThePageInSaveArticleAndCallsBack() throws IOException {
        Map<String, Object> constants = ((ScraperModule) js.getNativeModule("Scraper")).getConstants();
        // The module exposes SHORT as 0 and LONG as 1 to JS.
        assertEquals(0, constants.get("SHORT"));
        assertEquals(1, constants.get("LONG"));

        // show starts SaveArticle with the URL and sets isShareExtension to false; the default of
        // true passed below shows the extra is present. The result is kept because callback 0 only
        // fires after the page reports back.
        JSStandIn.Result shown = js.callModule("Scraper", "show", "https://example.org/a", null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SaveArticle.class.getName(), start.getComponent().getClassName());
        assertFalse(start.getBooleanExtra("isShareExtension", true));
        try (FileOutputStream out = app.openFileOutput("scraperJS-2.js", 0)) {
            out.write("var EntryPoint = {};".getBytes(StandardCharsets.UTF_8));
        }
        // The service is created and started with start id 1, as the system would. Idling for
        // three seconds of main-looper time runs its delayed work, including the page load.
        SaveArticle service = Robolectric.buildService(SaveArticle.class, start).create()
                .startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WebView webView = SaveArticle.getWebView(service);
        assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());

        // the page's part: the load finishes, the injected scraper reports the article
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.org/a");
        // More looper time after the page finishes lets the service evaluate its scraping call in
        // the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("myloftScrapArticleFromDOM"));
        // This JSON goes through the interface registered as Android, and JS receives it unchanged
        // as the callback's single argument.
        String article = "{\"title\":\"A\",\"url\":\"https://example.org/a\",\"html\":\"<p>a</p>\"}";
        ((SaveArticle.ArticleJsBridge) shadowOf(webView).getJavascriptInterface("Android"))
                .myloftArticleDataScrapped(article);
        // Idling runs the callback posted to the main thread before its arguments are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(article), shown.getCallback(0).getArgs());
    }

    @Test
    public void shareIntentOpensAChooserWithoutShareActivity() {
        js.callModule("ShareIntentModule", "openShareIntent", "Share via", "https://example.org/a");
        // The chooser is started from the activity, so it is recorded on the activity's shadow,
        // not the application's.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/a", send.getStringExtra(Intent.EXTRA_TEXT));
        // Exactly one component is excluded, the app's own ShareActivity, so the chooser cannot
        // list it.
        assertArrayEquals(new ComponentName[] {new ComponentName(app, ShareActivity.class)},
                chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xhdpi")
    public void stringWidthMeasuresAtFontSizeTimesDensity() {
        // The arguments are the text, font size 16, a null font family, 0 and a weight. At xhdpi
        // density 2, size 16 becomes 32 pixels, which matches the Paint below. Native graphics
        // mode gives real text metrics, so bold measures wider than normal.
        float bold = (Float) js.callModule("StringWidthModule", "getStringWidth",
                "Saved articles", 16, null, 0, "bold").getResolved();
        float normal = (Float) js.callModule("StringWidthModule", "getStringWidth",
                "Saved articles", 16, null, 0, "normal").getResolved();
        Paint at32px = new Paint();
        at32px.setTextSize(32);
        assertEquals(at32px.measureText("Saved articles"), normal, 0.01f);
        at32px.setTypeface(Typeface.DEFAULT_BOLD);
        assertEquals(at32px.measureText("Saved articles"), bold, 0.01f);
        assertTrue(bold > normal);
    }

    @Test
    public void vpnAsksConsentThenRunsServiceSinkholeAndTellsJS() throws IOException {
        // A non-null prepare intent means consent is still needed, so isVPNConfigured reports
        // false.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        assertEquals(false, js.callModule("VPNModule", "isVPNConfigured").getResolved());
        List<String> domains = Arrays.asList("example.org");
        JSStandIn.Result asked = js.callModule("VPNModule", "configureVPN", "127.0.0.1", 3128, "auth",
                domains, true);
        // The promise stays pending while the consent intent is started for a result from the
        // activity.
        assertFalse(asked.isSettled());
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.CONSENT", consent.getAction());
        ShadowVpnService.setPrepareResult(null); // the user consented
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(true, asked.getResolved()); // and the VPN starts with the stored proxy
        assertEquals("127.0.0.1", shadowOf(app).getNextStartedService()
                .getStringExtra(ServiceSinkhole.EXTRA_PROXY_IP));
        // Once consent is in place, the check and a second configureVPN both resolve true right
        // away.
        assertEquals(true, js.callModule("VPNModule", "isVPNConfigured").getResolved());
        assertEquals(true, js.callModule("VPNModule", "configureVPN", "127.0.0.1", 3128, "auth",
                domains, true).getResolved());

        // a network using private DNS; then no network at all
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The private DNS answer comes from the active network's link properties. With no active
        // network info it is false.
        LinkProperties link = new LinkProperties();
        link.setUsePrivateDns(true);
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        assertEquals(true, js.callModule("VPNModule", "isPrivateDNSMode").getResolved());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(false, js.callModule("VPNModule", "isPrivateDNSMode").getResolved());

        // the system's VPN service grants the tunnel that ServiceSinkhole builds
        List<VpnConfig> tunnels = new ArrayList<>();
        // Every establishVpn call below gets the pipe's read end as the tunnel, so getFd throwing
        // later shows the tunnel was closed.
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        // Each config handed to this vpn_management binder is recorded, for the session and proxy
        // checks below.
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class,
                new IVpnManager.Default() {
                    @Override public ParcelFileDescriptor establishVpn(VpnConfig config) {
                        tunnels.add(config);
                        return pipe[0];
                    }
                });
        // A null domain list makes updateVPN reject. With the list it resolves and starts
        // ServiceSinkhole again with a new intent.
        assertTrue(js.callModule("VPNModule", "updateVPN", "127.0.0.1", 3128, "auth", null, true)
                .isRejected());
        assertTrue(js.callModule("VPNModule", "updateVPN", "127.0.0.1", 3128, "auth", domains, true)
                .isResolved());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ServiceSinkhole.class.getName(), start.getComponent().getClassName());
        // The service is run by hand from that intent. Idling then lets it build the tunnel and
        // post its connected event to JS.
        ServiceController<ServiceSinkhole> sinkhole =
                Robolectric.buildService(ServiceSinkhole.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The first recorded tunnel config carries the session name and the host and port passed
        // to updateVPN.
        assertEquals("VPN", tunnels.get(0).session);
        assertEquals("127.0.0.1", tunnels.get(0).proxyInfo.getHost());
        assertEquals(3128, tunnels.get(0).proxyInfo.getPort());
        assertEquals(Arrays.asList("vpn is connected"), js.getDeviceEvents("VPNConnectionEvent"));

        assertTrue(js.callModule("VPNModule", "stopVPN").isResolved());
        // stopVPN sends another start intent. Delivering it with start id 2 to the same service
        // makes the service stop itself and close the tunnel.
        sinkhole.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(sinkhole.get()).isStoppedBySelf());
        assertThrows(IllegalStateException.class, pipe[0]::getFd); // the tunnel is closed

        Robolectric.buildActivity(MainActivity.class).setup().destroy(); // no activity attached
        // Consent is required again, so configureVPN would need an activity to ask from, and it
        // rejects instead of staying pending.
        ShadowVpnService.setPrepareResult(consent);
        assertTrue(js.callModule("VPNModule", "configureVPN", "127.0.0.1", 3128, "auth", domains,
                true).isRejected());
    }
}

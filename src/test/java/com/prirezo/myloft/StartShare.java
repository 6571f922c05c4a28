package com.prirezo.myloft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/**
 * README's start command with "share URL" (see Start): another app shares the URL's text to
 * ShareActivity, against BackendServer with a logged-in account. Tags and a collection are chosen
 * in the share pop-up's screens, then the run plays the page that SaveArticle loads. Also the
 * share steps that the tests use.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartShare {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        String url = args.length > 1 ? args[1] : "https://www.journals.example.org/doi/10.1000/xyz123";
        BackendServer backend = backend();
        try {
            ShareActivity share = share("Worth a read: " + url);
            Start.show(share, "share");
            TagActivity tags = open(share, share.tagButton, TagActivity.class);
            tags.nameInput.setText("reading list");
            tags.addButton.performClick();
            tags.nameInput.setText("biology");
            Start.show(tags, "tags");
            shadowOf(tags).clickMenuItem(R.id.action_save);
            CollectionActivity collections = collections(share);
            collections.nameInput.setText("Papers");
            collections.addButton.performClick();
            await(() -> collections.collectionList.getAdapter().getCount() == 2);
            Start.show(collections, "collections");
            shadowOf(collections).clickMenuItem(R.id.action_save);
            save(url, article(url));
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            for (BackendServer.Article a : backend.articles()) {
                System.out.println("== saved " + a.url + (a.doi == null ? " (no DOI)" : " (DOI " + a.doi + ")") + " in \"" + backend.collectionOf(a.id).title
                        + "\", tags " + backend.tagsOf(a.id));
            }
            System.out.println("== requests " + backend.operations() + ", reports " + backend.reports().size());
            System.out.print("== logs.log\n" + logs());
        } finally {
            backend.stop();
        }
    }

    static final String TOKEN = "login-token";

    /** The backend with an account whose token is stored as the JS side stores it after login. */
    static BackendServer backend() throws Exception {
        BackendServer backend = BackendServer.start(0).addAccount("reader", TOKEN);
        System.setProperty("backend.url", backend.url());
        prefs().edit().putString("token", TOKEN).putString("whitelistedDomain", "journals.example.org").commit();
        // The scraper script that the JS side downloads; SaveArticle injects it into the page.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "scraperJS-2.js").toPath(),
                "/* scraper */".getBytes());
        return backend;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
    }

    static String logs() {
        try {
            return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs.log").toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Waits, running the main looper, for what background requests bring. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Sends text/plain text as another app does: the manifest picks ShareActivity. */
    static ShareActivity share(String text) throws InterruptedException {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        send.setComponent(send.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        int toasts = ShadowToast.shownToastCount();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        await(() -> share.popupLayout.getVisibility() == View.VISIBLE || ShadowToast.shownToastCount() > toasts);
        return share;
    }

    /** Runs the SaveArticle that ShareActivity started and plays the page: load, then the scraper's result. */
    static SaveArticle save(String url, String articleJson) throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SaveArticle service = Robolectric.buildService(SaveArticle.class, started).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WebView page = service.webView;
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((SaveArticle.ArticleJsBridge) shadowOf(page).getJavascriptInterface("Android")).myloftArticleDataScrapped(articleJson);
        return service;
    }

    /** The article as the scraper script hands it to the bridge: the DOI is the URL's, where it holds one. */
    static String article(String url) throws Exception {
        Matcher found = Pattern.compile("10\\.\\d{4,9}/[^\\s?#]+").matcher(url);
        String doi = found.find() ? found.group() : null;
        return new JSONObject().put("title", "A study").put("url", url).put("html", "<p>Text</p>")
                .put("image", url + "/cover.png").put("readable", true).put("isReadabilityContent", true)
                .put("hasTemplate", false).put("hasFullTextAccess", true).put("doi", doi == null ? JSONObject.NULL : doi)
                .put("pdf", JSONObject.NULL).toString();
    }

    /** Taps a button of the pop-up and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, View button, Class<T> screen) {
        button.performClick();
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The collections screen once its list has come. */
    static CollectionActivity collections(ShareActivity share) throws InterruptedException {
        CollectionActivity screen = open(share, share.collectionButton, CollectionActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> screen.collectionList.getAdapter().getCount() > 0);
        return screen;
    }

    /** Taps the row of that title. */
    static void choose(CollectionActivity screen, String title) {
        Adapter rows = screen.collectionList.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, screen.collectionList);
            if (((android.widget.TextView) row).getText().toString().equals(title)) row.performClick();
        }
    }
}

/*
 * Runs the share flow end to end under Robolectric against a BackendServer started fresh for each
 * test, using StartShare's static steps. Each test sends text to ShareActivity, goes through the
 * tag and collection screens, then replays SaveArticle's page load and scraper callback by hand.
 * It then checks toasts, the backend's records, the shared preferences and the app's logs.log. The
 * steps share the preferences file, the backend.url system property and the app's files folder, so
 * their order matters.
 */
package com.prirezo.myloft;

import static com.prirezo.myloft.StartShare.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** An article shared from another app is saved, tagged, moved, reported and logged. */
@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {
    static final String URL = "https://www.journals.example.org/doi/10.1000/xyz123";
    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // backend() also stores the token, the whitelisted domain, backend.url and the scraper
        // file, so each test starts logged in.
        backend = backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void savesTheSharedArticleWithTheTagsAndCollectionChosenBefore() throws Exception {
        ShareActivity share = share("Worth a read: " + URL + " (via a friend)");
        assertEquals(View.VISIBLE, share.popupLayout.getVisibility());
        // The share replaces the stored TOKEN with the backend's newest token for the account
        // "reader".
        assertNotEquals(TOKEN, prefs().getString("token", null));
        assertEquals(backend.lastToken("reader"), prefs().getString("token", null));

        TagActivity tags = open(share, share.tagButton, TagActivity.class);
        tags.nameInput.setText("biology");
        shadowOf(tags).clickMenuItem(R.id.action_save);
        CollectionActivity collections = collections(share);
        collections.nameInput.setText("Papers");
        collections.addButton.performClick();
        // The collections screen already shows at least one row; two rows means the backend's
        // answer to adding "Papers" has reached the main looper.
        await(() -> collections.collectionList.getAdapter().getCount() == 2);
        shadowOf(collections).clickMenuItem(R.id.action_save);
        // The chosen tag and collection are only held here; nothing reaches the backend until
        // SaveArticle runs.
        assertTrue(backend.articles().isEmpty());

        SaveArticle service = save(URL, article(URL));
        assertTrue(SaveArticle.isShareExtension());
        assertTrue(shadowOf(service.webView).getLastEvaluatedJavascript().contains("/* scraper */EntryPoint.myloftScrapArticleFromDOM"));
        assertEquals("Article Added", ShadowToast.getTextOfLatestToast());
        BackendServer.Article saved = backend.articles().get(0);
        assertEquals(URL, saved.url);
        assertEquals(Collections.singletonList("biology"), backend.tagsOf(saved.id));
        assertEquals("Papers", backend.collectionOf(saved.id).title);
        BackendServer.Report report = backend.reports().get(0);
        assertEquals("journals.example.org", report.body.get("domain").getAsString());
        assertEquals("10.1000/xyz123", report.body.get("doi").getAsString());
        assertEquals("reader", report.userId);
        // With (?s), ".*" crosses lines and so checks the order of events across the log; "[^\n]*"
        // keeps "Papers" on the CollectionChange line, which must end the log.
        assertTrue(logs().matches("(?s)\\{\"event_name\":\"ScreenView\".*\"ScreenView\".*\"ScreenView\".*"
                + "\"CollectionSave\".*\"ArticleSave\".*\"TagSave\".*\"CollectionChange\",[^\n]*Papers[^\n]*\n"));
    }

    @Test
    public void aSecondShareOfTheArticleFindsItSavedAndOnlyANewWhitelistedOneIsReported() throws Exception {
        share(URL);
        save(URL, article(URL));
        share("again " + URL);
        save(URL, article(URL));
        // Both shares send addArticle, yet the backend stores one article, because the second
        // finds the first already saved.
        assertEquals(2, Collections.frequency(backend.operations(), "addArticle"));
        assertEquals(1, backend.articles().size());
        // ARTICLEADD004 counts as added, with the existing id; only a new article is reported.
        assertEquals("Article Added", ShadowToast.getTextOfLatestToast());
        assertEquals(backend.articles().get(0).id, prefs().getString("articleId", null));
        // Counts occurrences: for example, text holding "ArticleSave" twice and ending in a
        // newline splits into 3 pieces, so 3 - 1 = 2.
        assertEquals(2, logs().split("ArticleSave").length - 1);
        // A DOI article of a domain not whitelisted is saved, not reported.
        String other = "https://papers.example.net/doi/10.2000/abc";
        // papers.example.net is not the whitelisted journals.example.org, so the report count
        // stays at 1.
        share(other);
        save(other, article(other));
        assertEquals(2, backend.articles().size());
        assertEquals(1, backend.reports().size());
    }

    @Test
    public void endsWithItsMessageWithoutUrlNetworkOrLogin() throws Exception {
        assertTrue(share("nothing to read here").isFinishing());
        assertEquals("No URL found", ShadowToast.getTextOfLatestToast());

        // commit() writes synchronously, so the next share already sees no token.
        prefs().edit().remove("token").commit();
        share(URL);
        assertEquals("Please login to add article", ShadowToast.getTextOfLatestToast());
        // Nothing listens on port 1, so the app's requests fail instead of reaching the backend.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        share(URL);
        assertEquals("Please login to add article", ShadowToast.getTextOfLatestToast());
        // All three shares together leave one refreshToken request on the backend, and none of
        // them starts SaveArticle.
        assertEquals(Arrays.asList("refreshToken"), backend.operations());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A null active network is checked first, so the share ends at once even with a token set.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(share(URL).isFinishing());
        assertEquals("Please connect to internet to save article", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageFinishedTwiceIsScrapedOnceAndAScrapeThatFailsToSaveIsLogged() throws Exception {
        // Starts SaveArticle directly with the extras ShareActivity sends, so that page events can
        // be timed by hand.
        Intent start = new Intent().putExtra("articleUrl", URL).putExtra("isShareExtension", true);
        WebView page = Robolectric.buildService(SaveArticle.class, start).create().startCommand(0, 1).get().webView;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A redirect's load finishes, then the page's, within the scrape's delay: one injection.
        shadowOf(page).getWebViewClient().onPageFinished(page, URL);
        main.idleFor(Duration.ofSeconds(1));
        shadowOf(page).getWebViewClient().onPageFinished(page, URL);
        // The second finish came 1 s after the first; idling 2 s more lets the scrape's delay
        // pass.
        main.idleFor(Duration.ofSeconds(2));
        ValueCallback<String> injected = shadowOf(page).getLastEvaluatedJavascriptCallback();
        assertNotNull(injected);
        main.idleFor(Duration.ofSeconds(2));
        // Two more seconds bring no new evaluation, so the two finishes led to a single injection.
        assertSame(injected, shadowOf(page).getLastEvaluatedJavascriptCallback());

        // The scraper gives no DOI: the save fails, with an error logged.
        JSONObject noDoi = new JSONObject(article(URL));
        noDoi.remove("doi");
        ((SaveArticle.ArticleJsBridge) shadowOf(page).getJavascriptInterface("Android")).myloftArticleDataScrapped(noDoi.toString());
        assertTrue(ShadowLog.getLogsForTag("SaveArticle").stream().anyMatch(log -> log.type == Log.ERROR));
    }
}

/*
 * Robolectric tests of the share flow's collection and tag screens against a local backend server.
 * Each test saves one article through the share activity, then drives a screen's text input, add
 * button and save menu item, and checks the backend and the client log. backend, share, save,
 * article, collections, open, choose, await and logs all come from the static import of
 * StartShare. Every check on a result that arrives later is written as an await condition.
 */
package com.prirezo.myloft;

import static com.prirezo.myloft.StartShare.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;

import java.util.Arrays;
import java.util.Collections;

import io.refiner.CollectionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** The share pop-up's screens change the article that is already saved at once. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTagTest {
    /**
     * Each test saves an article for this address, and that article is the one the screens change.
     */
    static final String URL = "https://blog.example.com/post";
    BackendServer backend;
    ShareActivity share;
    String articleId;

    @Before
    public void saveAnArticle() throws Exception {
        backend = backend();
        share = share(URL);
        save(URL, article(URL));
        // The article just saved is taken as the backend's first entry. The second test's next
        // share is then the second entry.
        articleId = backend.articles().get(0).id;
    }

    @After
    public void stopBackend() {
        // Stopping the server here keeps it from outliving its test.
        backend.stop();
    }

    @Test
    public void movesTheSavedArticleToAChosenCollection() throws Exception {
        CollectionActivity screen = collections(share);
        // A blank name is tried first. The count of 2 below shows only Papers was added, next to
        // the existing My Articles.
        screen.nameInput.setText(" ");
        screen.nameInput.onEditorAction(EditorInfo.IME_ACTION_DONE); // adds no nameless collection
        screen.nameInput.setText("Papers");
        screen.addButton.performClick();
        await(() -> screen.collectionList.getAdapter().getCount() == 2);

        // Typing filters the list: MY ART matches only My Articles, regardless of case. The add
        // button then offers the typed text unchanged.
        screen.nameInput.setText("MY ART");
        await(() -> screen.collectionList.getAdapter().getCount() == 1);
        assertEquals("add new collection \"MY ART\"", screen.addButton.getText().toString());
        // my articles differs from My Articles only in case, so pressing add selects the existing
        // entry instead of creating one.
        screen.nameInput.setText("my articles");
        screen.addButton.performClick();
        assertTrue(((CollectionItem) screen.collectionList.getAdapter().getItem(0)).isSelected());

        // Clearing the text removes the filter, bringing the count back to 2.
        screen.nameInput.setText("");
        await(() -> screen.collectionList.getAdapter().getCount() == 2);
        choose(screen, "Papers");
        // The toast appears as soon as save is pressed, but the backend move arrives later, hence
        // the await.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("Article added to Papers", ShadowToast.getTextOfLatestToast());
        await(() -> backend.collectionOf(articleId).title.equals("Papers"));
        // "my articles" was listed as "My Articles": no request added it.
        assertEquals(1, Collections.frequency(backend.operations(), "addCollection"));
        // The client log must record a CollectionChange event followed by its timestamp field.
        await(() -> logs().contains("\"CollectionChange\",\"event_ts\""));
    }

    @Test
    public void tagsAndMovesTheSavedArticleAndNotTheNextShare() throws Exception {
        TagActivity tags = open(share, share.tagButton, TagActivity.class);
        tags.nameInput.setText("biology");
        // biology is added, then Biology with a capital and a trailing space is treated as the
        // same tag, leaving one entry.
        tags.addButton.performClick();
        tags.nameInput.setText("Biology ");
        tags.addButton.performClick();
        assertEquals(1, tags.tagList.getAdapter().getCount());
        // ecology is left in the input without pressing add, and save still includes it, as the
        // toast and backend tags show.
        tags.nameInput.setText("ecology");
        shadowOf(tags).clickMenuItem(R.id.action_save);
        assertEquals("Tags added: biology, ecology", ShadowToast.getTextOfLatestToast());
        await(() -> backend.tagsOf(articleId).equals(Arrays.asList("biology", "ecology")));
        // Tag names are logged joined by a comma and a space, with the source field set.
        await(() -> logs().contains("{\"name\":\"biology, ecology\",\"source\":\"Extension\"}"));

        CollectionActivity screen = collections(share);
        screen.nameInput.setText("Thesis Sources");
        screen.addButton.performClick();
        await(() -> screen.collectionList.getAdapter().getCount() == 2);
        choose(screen, "Thesis Sources");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        await(() -> backend.collectionOf(articleId).title.equals("Thesis Sources"));

        // A second share must start from the defaults, with no tags and the My Articles
        // collection. The first article keeps what the screens set.
        String next = "https://blog.example.com/next";
        share = share(next);
        save(next, article(next));
        String nextId = backend.articles().get(1).id;
        assertEquals(Arrays.asList("biology", "ecology"), backend.tagsOf(articleId));
        assertEquals("Thesis Sources", backend.collectionOf(articleId).title);
        assertEquals(Collections.emptyList(), backend.tagsOf(nextId));
        assertEquals("My Articles", backend.collectionOf(nextId).title);
    }
}

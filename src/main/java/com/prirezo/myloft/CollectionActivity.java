/*
 * Shows a screen for choosing or creating a collection for an article. It loads the user's
 * collections over GraphQL, filters the list as the user types, and creates a collection when the
 * typed name matches no existing title. On save it either sends an edit request naming the default
 * collection as current and the chosen one as new, or stores the choice in shared preferences.
 * Requests run in queue order on one background thread through runTaskAsync and executeTask, and
 * handleTaskResult parses their responses back on the UI thread. Screen, creation and change
 * events are appended as JSON lines to the private file logs.log.
 */
package com.prirezo.myloft;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.refiner.HttpHelper;
import androidx.appcompat.app.AppCompatActivity;
import io.refiner.CollectionAdapter;
import io.refiner.CollectionItem;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends AppCompatActivity {

    public final String logTag = "MoveToCollection";

    public EditText nameInput;
    public TextView headerText;
    public TextView addButton;
    public ProgressBar progressBar;
    public ListView collectionList;
    /**
     * Holds CollectionItem objects. A successful fetch replaces this field with a new list and
     * copies that list into the adapter, so code must read the field rather than keep an earlier
     * reference.
     */
    public List collections;
    public TextView statusText;

    /**
     * Set from the fetched item whose isDefault is true. It stays null until a successful fetch,
     * and save does nothing while it is null.
     */
    public String defaultCollectionId;
    /**
     * Filled on save from the list item that reports itself selected.
     */
    public String selectedCollectionId;
    public String selectedCollectionName;
    public String newCollectionName;
    public String articleId;
    public CharSequence lastQuery = "";

    public JSONArray collectionsJson = new JSONArray();

    /**
     * A single thread, so requests run one at a time in the order they are queued.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        nameInput = findViewById(R.id.name_input);
        addButton = findViewById(R.id.add_button);
        progressBar = findViewById(R.id.progress_bar);
        // Only a successful fetch hides the bar; if the fetch fails, it stays visible.
        progressBar.setVisibility(View.VISIBLE);
        collectionList = findViewById(R.id.collection_list);

        headerText = findViewById(R.id.header_text);
        statusText = findViewById(R.id.status_text);

        collections = new ArrayList();
        CollectionAdapter adapter = new CollectionAdapter(CollectionActivity.this, collections);
        collectionList.setAdapter(adapter);

        Handler handler=new Handler();
        // The fetch starts 1.5 seconds after creation and is skipped if the activity was destroyed
        // in the meantime, so no request is queued for a screen that is gone.
        handler.postDelayed(new Runnable(){
            public void run() {
               if (!isDestroyed()) {
                   fetchCollectionPost();
               }
            }
        }, 1500);

        nameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The add button appears only when the trimmed text is non-empty; typing "  "
                // hides it, while typing " Books " shows add new collection "Books".
                final int len = s.length();
                Log.i(logTag, "after text changed: " + s);
                if(len != 0) {
                    String text = s.toString().trim();
                    if(text != null && !text.isEmpty()) {
                        addButton.setVisibility(View.VISIBLE);
                        addButton.setText("add new collection \"" + text + "\"");
                    } else {
                        addButton.setVisibility(View.GONE);
                        addButton.setText("");
                    }
                } else {
                    addButton.setVisibility(View.GONE);
                    addButton.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The filter gets the trimmed text, so leading or trailing spaces don't change which
            // items are shown.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CollectionAdapter adapter = (CollectionAdapter) collectionList.getAdapter();
                adapter.getFilter().filter(s.toString().trim());
                lastQuery = s.toString().trim();
            }
        });

        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action behaves like the add button; returning true consumes
                // the action.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {

                    onAddCollectionRequested();
                    return true;
                }
                return false;
            }

        });

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAddCollectionRequested();
            }
        });

        logScreenView();

    }

    // Queued requests still run; the executor's thread ends after them.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {

            // When several items report selected, the last one in list order wins.
            for (int i = 0 ; i < collections.size() ; i++) {
                CollectionItem collection = (CollectionItem) collections.get(i);
                if(collection.isSelected() == true) {
                    selectedCollectionName = collection.getTitle();
                    selectedCollectionId = collection.getId();
                }
            }
            // Nothing is done while no collection is chosen or the list, which gives the current
            // (default) collection, has not loaded yet.
            if (selectedCollectionId == null || defaultCollectionId == null) {
                return true;
            }
            // The toast and finish happen before the edit request has even been sent, so the user
            // is told of success whatever the server answers.
            Toast.makeText(getApplicationContext(), "Article added to " + selectedCollectionName, Toast.LENGTH_LONG).show();

            SharedPreferences preferences = getApplicationContext().getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // When isArticleSaved is set, the stored articleId goes into the edit request now.
            // Otherwise the default and chosen ids and the chosen name are written to the same
            // preferences, with isCollectionSaved set.
            Boolean isArticleSaved = preferences.getBoolean("isArticleSaved", false);
            Log.i(logTag, "is Article Saved: " +isArticleSaved);
            if (isArticleSaved) {
                articleId = preferences.getString("articleId", "");
                runTaskAsync("addCollectionPost", articleId);
            } else {
                editor.putBoolean("isCollectionSaved", true);
                editor.putString("defaultCollectionId", defaultCollectionId);
                editor.putString("selectedCollectionId", selectedCollectionId);
                editor.putString("selectedCollectionName", selectedCollectionName);
                editor.commit();
            }
            // The flag is cleared in both branches, so it reads false on the next save unless it
            // is set again.
            editor.putBoolean("isArticleSaved", false); // set isArticleSaved flag to false
            editor.commit();

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void fetchCollectionPost() {
        runTaskAsync("getCollectionPost", null);
    }

    public final void onAddCollectionRequested() {
        final CollectionAdapter adapter = (CollectionAdapter) collectionList.getAdapter();

        // The name is stored in a field; the result handler reads the created title from the
        // response instead.
        newCollectionName = nameInput.getText().toString().trim();
        // An empty or whitespace-only name, as the hidden add button allows, adds nothing.
        if (newCollectionName.isEmpty()) {
            return;
        }

        // A name equal to an existing title, ignoring case, asks the adapter to select by the
        // typed name instead of creating a duplicate. For example, typing "books" while "Books" is
        // listed selects rather than adds.
        for (int i = 0 ; i < collections.size() ; i++) {
            if(((CollectionItem) collections.get(i)).getTitle().equalsIgnoreCase(newCollectionName)) {
                adapter.select(newCollectionName);
                return;
            }
        }
        runTaskAsync("saveNewCollectionPost", newCollectionName);
    }

    public final void runTaskAsync(String taskName, String param) {
        // Only queues the work: the request and any exception stay on the executor thread.
        executor.execute(() -> executeTask(taskName, param));
    }
    /**
     * An unknown task name leaves the result empty, and handleTaskResult's switch then ignores it.
     */
    public final void executeTask(String taskName, String param) {
        try {
            String result = "";
            switch (taskName) {
                case "getCollectionPost":
                    result = buildGetCollectionsRequest();
                    break;
                case "saveNewCollectionPost":
                    result = buildAddCollectionRequest(param);
                    break;
                case "addCollectionPost":
                    result = buildAddToCollectionRequest(param);
                    break;
            }
            final String finalResult = result;
            // Results go back through runOnUiThread because the handler updates views.
            runOnUiThread(() -> onTaskResult(taskName, finalResult));
        } catch (Exception e) {
            Log.e(logTag, "Error executing task: " + taskName, e);
        }
    }
    /**
     * Asks for collections ordered by title. Returns whatever postGraphQL returns, or the marker
     * string "exception" if building or posting throws; each result branch checks for that marker
     * first.
     */
    public final String buildGetCollectionsRequest() {
        try {
            JSONObject content = new JSONObject();
            content.put("operationName", null);
            content.put("variables", new JSONObject());
            content.put("query", "query {getCollections(order: title_ASC) {success msg msgId data {id title isDefault createdAt updatedAt}}}");
            return HttpHelper.postGraphQL(content, new HashMap(), getApplicationContext());
        } catch (Exception e) {
            return "exception";
        }
    }
    public final void onTaskResult(String taskName, String result) {
        handleTaskResult(taskName, result);
    }
    /**
     * A response that lacks the expected data or operation object throws a JSONException, which is
     * only logged. The screen stays as it was; after a failed fetch, the progress bar is still
     * shown.
     */
    public final void handleTaskResult(String taskName, String result) {
        try {
            switch (taskName) {
                case "getCollectionPost":
                    if(result.equals("exception")) {
                        Log.i(logTag, "get collections exception occurred");
                    } else {
                        JSONObject responseContent = new JSONObject(result);
                        Boolean successRequest = responseContent.getJSONObject("data").getJSONObject("getCollections").getBoolean("success");
                        if(successRequest == false) {
                            Log.i(logTag, "get collections request success false");
                        } else {
                            JSONArray collectionsArray = responseContent.getJSONObject("data").getJSONObject("getCollections").getJSONArray("data");
                            // dismiss progress bar
                            progressBar.setVisibility(View.GONE);

                            final CollectionAdapter adapter = (CollectionAdapter) collectionList.getAdapter();
                            adapter.clear();

                            collections = new ArrayList();
                            for (int i = 0; i < collectionsArray.length(); i++) {
                                // If several items have isDefault true, the last one's id is kept;
                                // if none does, defaultCollectionId stays null and save does
                                // nothing.
                                if (collectionsArray.getJSONObject(i).getBoolean("isDefault") == true) {
                                    defaultCollectionId = collectionsArray.getJSONObject(i).getString("id");
                                }
                                JSONObject collectionObject = collectionsArray.getJSONObject(i);
                                CollectionItem collection = new CollectionItem(collectionObject.getString("title"), collectionObject.getString("id"), false);
                                collections.add(collection);
                                // collectionsJson only grows: every fetch appends to it and
                                // nothing clears it.
                                collectionsJson.put(collectionsArray.getJSONObject(i));
                            }
                            adapter.addAll(collections);
                        }
                    }
                    break;
                case "saveNewCollectionPost":
                    if(result.equals("exception")) {
                        Log.i(logTag, "save new collection exception occurred");
                    } else {
                        JSONObject responseContent = new JSONObject(result);
                        Boolean successRequest = responseContent.getJSONObject("data").getJSONObject("addCollection").getBoolean("success");
                        if(successRequest == false) {
                            Log.i(logTag, "save new collection request success false");
                        } else {
                            // The name comes from the response: newCollectionName holds whatever
                            // was last requested, which may be a later request's.
                            String createdName = responseContent.getJSONObject("data").getJSONObject("addCollection").getJSONObject("data").getString("title");
                            logCollectionSave(createdName);
                            String newCollectionId = responseContent.getJSONObject("data").getJSONObject("addCollection").getJSONObject("data").getString("id");

                            // The new item is created already marked as selected.
                            CollectionItem collection = new CollectionItem(createdName, newCollectionId, true);
                            collections.add(collection);

                            // Keeps the list in title order ignoring case, so a new "apple" lands
                            // between "Animals" and "Books".
                            Collections.sort(collections, new CaseInsensitiveTitleComparator());

                            final CollectionAdapter adapter = (CollectionAdapter) collectionList.getAdapter();
                            adapter.clear();
                            adapter.addAll(collections);
                            adapter.select(createdName);

                            // Clearing the input fires the text watcher again, which hides the add
                            // button and resets the filter to empty.
                            nameInput.setText("");
                        }
                    }
                    break;
                case "addCollectionPost":
                    if(result.equals("exception")) {
                        Log.i(logTag, "add to collection exception occurred");
                    } else {
                        JSONObject responseContent = new JSONObject(result);
                        Boolean successRequest = responseContent.getJSONObject("data").getJSONObject("editArticleCollection").getBoolean("success");
                        if(successRequest == false) {
                            Log.i(logTag, "add to collection request success false");
                        } else {
                            // Success here only writes a log line; the activity has usually
                            // finished by this time.
                            logCollectionChange(selectedCollectionName);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error handling task result: " + taskName, e);
        }
    }

    /**
     * Lowercases both titles in the default locale before comparing. A null title would throw.
     */
    public class CaseInsensitiveTitleComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            CollectionItem c1 = (CollectionItem) o1;
            CollectionItem c2 = (CollectionItem) o2;

            return c1.getTitle().toLowerCase().compareTo(c2.getTitle().toLowerCase());
        }
    }
    /**
     * Sends an empty description, because the mutation declares description as a non-null String.
     */
    public final String buildAddCollectionRequest(String collectionName) {
        try {
            JSONObject vars = new JSONObject();
            vars.put("title", collectionName);
            vars.put("description", "");

            JSONObject body = new JSONObject();
            body.put("operationName", "addCollection");
            body.put("variables", vars);
            body.put("query", "mutation addCollection($title: String!, $description: String!){addCollection(title: $title, description: $description){msg success msgId data{title id isDefault description createdAt updatedAt}}}");
            return HttpHelper.postGraphQL(body, new HashMap(), getApplicationContext());
        } catch (Exception e) {
            return "exception";
        }
    }

    public final String buildAddToCollectionRequest(String id) {
        try {
            JSONObject vars = new JSONObject();
            // id is the articleId read from preferences, which is an empty string if none was
            // stored.
            vars.put("id", id);
            // onOptionsItemSelected queues this request only once the fetch has set it.
            vars.put("currentCollectionID", defaultCollectionId);
            vars.put("newCollectionID", selectedCollectionId);

            JSONObject body = new JSONObject();
            body.put("operationName", "editArticleCollection");
            body.put("variables", vars);
            body.put("query", "mutation editArticleCollection($id: String!, $currentCollectionID: String!, $newCollectionID: String!){editArticleCollection(id: $id, currentCollectionID: $currentCollectionID, newCollectionID: $newCollectionID){success msg msgId data {id }}}");
            return HttpHelper.postGraphQL(body, new HashMap(), getApplicationContext());
        } catch (Exception e) {
            return "exception";
        }
    }

    /**
     * Appends one JSON line with the event name, a millisecond timestamp and params. MODE_APPEND
     * keeps the earlier lines, and any failure is only printed.
     */
    public void logScreenView() {
        try {
            FileOutputStream fos = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);
            final JSONObject screenViewLog = new JSONObject();
            screenViewLog.put("event_name", "ScreenView");
            screenViewLog.put("event_ts", Calendar.getInstance().getTime().getTime());

            JSONObject params = new JSONObject();
            params.put("name", "Move To COllection");
            params.put("previous", "ShareExtension");

            screenViewLog.put("params", params);
            // getBytes uses the platform's default charset.
            fos.write(String.format("%s\n", screenViewLog.toString()).getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same line format as logScreenView, with the created collection's name and the
     * source "Extension".
     */
    public void logCollectionSave(String collectionName) {
        try {
            FileOutputStream fos = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);
            final JSONObject collectionSaveLog = new JSONObject();
            collectionSaveLog.put("event_name", "CollectionSave");
            collectionSaveLog.put("event_ts", Calendar.getInstance().getTime().getTime());

            JSONObject params = new JSONObject();
            params.put("name", collectionName);
            params.put("source", "Extension");

            collectionSaveLog.put("params", params);
            fos.write(String.format("%s\n", collectionSaveLog.toString()).getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same line format, recording the collection that the article was moved into.
     */
    public void logCollectionChange(String collectionName) {
        try {
            FileOutputStream fos = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);
            final JSONObject collectionChangeLog = new JSONObject();
            collectionChangeLog.put("event_name", "CollectionChange");
            collectionChangeLog.put("event_ts", Calendar.getInstance().getTime().getTime());

            JSONObject params = new JSONObject();
            params.put("name", collectionName);
            params.put("source", "Extension");

            collectionChangeLog.put("params", params);
            fos.write(String.format("%s\n", collectionChangeLog.toString()).getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Collects tag names into an in-memory list shown in a ListView, then on the save menu action
 * either posts them to the backend for the article already saved, or stores them in shared
 * preferences for a later save. onCreate wires the add button and the keyboard's Done action to
 * onAddTagRequested, the one method that grows the list. onOptionsItemSelected snapshots the list,
 * branches on the isArticleSaved preference, and finishes the activity at once. The network call
 * runs on the single-thread executor and may still be running after finish, so addTags touches no
 * views. Screen views and successful tag saves are appended to logs.log through writeLog.
 */
package com.prirezo.myloft;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import io.refiner.HttpHelper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes tag names for the shared article. On the menu action it tags the saved article at once,
 * or, while the article is not saved yet, keeps the names in shared preferences for SaveArticle.
 */
public class TagActivity extends AppCompatActivity {

    public final String logTag = "AddTags";

    public EditText nameInput;
    public TextView addButton;
    public ListView tagList;
    /**
     * The adapter's backing list. It is changed only by onAddTagRequested, and each change must be
     * followed by notifyDataSetChanged to refresh the rows.
     */
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    /**
     * A single background thread for addTags, which keeps the blocking HTTP call off the UI thread
     * and runs submissions one after another.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        nameInput = findViewById(R.id.name_input);
        addButton = findViewById(R.id.add_button);
        tagList = findViewById(R.id.tag_list);

        // ArrayAdapter wraps this very list, so adding to tags and notifying is enough to show a
        // new row.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tags);
        tagList.setAdapter(adapter);

        nameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Trimming means spaces alone hide the button; for example, typing "  news " shows
                // the label add tag "news".
                String text = s.toString().trim();
                if (!text.isEmpty()) {
                    addButton.setVisibility(View.VISIBLE);
                    addButton.setText("add tag \"" + text + "\"");
                } else {
                    addButton.setVisibility(View.GONE);
                    addButton.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action adds a tag; returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onAddTagRequested();
                    return true;
                }
                return false;
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAddTagRequested();
            }
        });

        // Runs on every creation of the activity, so each one appends its own ScreenView line.
        logScreenView();
    }

    // Adds the typed name to the list unless it is empty or already listed in any case.
    public final void onAddTagRequested() {
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            return;
        }
        // The duplicate check ignores case: with "News" already listed, typing "news" only clears
        // the input and adds no row.
        for (String tag : tags) {
            if (tag.equalsIgnoreCase(name)) {
                nameInput.setText("");
                return;
            }
        }
        tags.add(name);
        adapter.notifyDataSetChanged();
        nameInput.setText("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // A name still in the input counts as chosen.
            onAddTagRequested();
            // The copy is taken after the pending input is added, so the background task and the
            // stored JSON both get a fixed list that later changes to tags cannot alter.
            final List<String> chosen = new ArrayList<>(tags);
            Toast.makeText(getApplicationContext(), "Tags added: " + String.join(", ", chosen), Toast.LENGTH_LONG).show();

            // This is the same preferences file that HttpHelper reads the login token from.
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            boolean isArticleSaved = preferences.getBoolean("isArticleSaved", false);
            Log.i(logTag, "is Article Saved: " + isArticleSaved);
            if (isArticleSaved) {
                // Falls back to an empty id when the key is absent.
                final String articleId = preferences.getString("articleId", "");
                executor.execute(() -> addTags(articleId, chosen));
            } else {
                // Defers the tags to a later save: isTagSaved flags them, and saveTagAllNames
                // holds them as a JSON array, for example ["news","tech"].
                editor.putBoolean("isTagSaved", true);
                editor.putString("saveTagAllNames", new Gson().toJson(chosen));
            }
            // commit writes synchronously before finish. In the saved-article branch the editor
            // holds no changes.
            editor.commit();

            // Closes the screen without waiting for addTags; the executor task carries on by
            // itself.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Sends the addArticleTags mutation for the saved article; logs TagSave when it succeeds.
    public final void addTags(String articleId, List<String> names) {
        try {
            JSONObject vars = new JSONObject();
            vars.put("articleId", articleId);
            vars.put("tagNames", new JSONArray(names));
            // With nameOnly true the mutation is sent tag names only.
            vars.put("nameOnly", true);

            JSONObject body = new JSONObject();
            body.put("operationName", "addArticleTags");
            body.put("variables", vars);
            // $tagId is declared in the query but is not set in vars, so the server receives it as
            // null.
            body.put("query", "mutation addArticleTags($articleId: String!, $tagNames: [String!], $tagId: [ID!], $nameOnly: Boolean){addArticleTags(articleID: $articleId, tagNames: $tagNames, tagIDs: $tagId, nameOnly: $nameOnly){success msg msgId data {id }}}");
            // A blocking call that returns the response body, or the literal "exception".
            String result = HttpHelper.postGraphQL(body, new HashMap(), getApplicationContext());
            // The "exception" check must come first, because that text is not JSON and the parse
            // below would throw on it.
            if (result.equals("exception")) {
                Log.i(logTag, "add tags exception occurred");
            } else if (!new JSONObject(result).getJSONObject("data").getJSONObject("addArticleTags").getBoolean("success")) {
                Log.i(logTag, "add tags request success false");
            } else {
                // The names are joined with ", ", for example "news, tech".
                logTagSave(String.join(", ", names));
            }
        } catch (Exception e) {
            Log.e(logTag, "Error adding tags", e);
        }
    }

    public void logScreenView() {
        try {
            JSONObject params = new JSONObject();
            params.put("name", "Add Tags");
            params.put("previous", "ShareExtension");
            writeLog("ScreenView", params);
        } catch (Exception e) {
            // Failures are only printed, so a logging problem never interrupts the screen.
            e.printStackTrace();
        }
    }

    public void logTagSave(String tagNames) {
        try {
            JSONObject params = new JSONObject();
            params.put("name", tagNames);
            params.put("source", "Extension");
            writeLog("TagSave", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Appends one JSON object per line to logs.log in app-private storage.
    public void writeLog(String eventName, JSONObject params) throws Exception {
        // MODE_APPEND keeps earlier events and creates the file if it is missing.
        FileOutputStream fos = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);
        JSONObject eventLog = new JSONObject();
        eventLog.put("event_name", eventName);
        // Milliseconds since the epoch.
        eventLog.put("event_ts", Calendar.getInstance().getTime().getTime());
        eventLog.put("params", params);
        // The trailing newline keeps each event on its own line.
        fos.write(String.format("%s\n", eventLog.toString()).getBytes());
        fos.close();
    }
}

/*
 * Receives plain text shared from other apps, pulls the last web URL out of it and, if the device
 * is online, asks the server for a fresh login token before saving the article. The token request
 * runs on a one-off background thread. Its reply, or the "exception" marker on failure, is posted
 * back to the main thread. There a valid token is stored in shared preferences, the popup is shown
 * and the SaveArticle service is started with the URL. From the popup the user can open the tag or
 * collection screens. The activity closes itself after ten seconds, on a touch it receives, or at
 * once when the share holds no URL or there is no network.
 */
package com.prirezo.myloft;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirezo.myloft.netguard.Util;

import io.refiner.HttpHelper;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity {
    public final String logTag = "ShareActivity";
    public LinearLayout popupLayout;
    public TextView tagButton;
    public TextView collectionButton;
    public ImageView logoImage;
    /**
     * Static, so they outlive this activity instance; handleSharedIntent sets both before the
     * token request starts and handleTokenResponse reads sharedUrl when the reply arrives.
     */
    public static String sharedUrl;
    public static String sharedText;

    // Returns the last web URL found in the text, or "" if there is none
    public static final String extractUrl(String input) {
        input = input.replace("/\n/g", " ");

        Matcher matcher = Patterns.WEB_URL.matcher(input);

        String url = "";

        // Each find() moves on to the next match and overwrites url, so for text holding two links
        // the second one is returned.
        while (matcher.find()) {
            url = matcher.group();
        }

        return url;
    }

    public void handleSharedIntent(Intent intent) {

        // getStringExtra gives null when the intent carries no EXTRA_TEXT, the case the outer else
        // reports.
        sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            sharedUrl = extractUrl(sharedText);
            // An empty result ends the activity before any network work is started.
            if (sharedUrl.isEmpty()) {
                Toast.makeText(getApplicationContext(), "No URL found", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Checked up front so an offline device gets a message at once instead of a failed
            // request on the background thread.
            if(isNetworkAvailable()) {
                requestTokenInBackground();
            }else{
                Toast.makeText(getApplicationContext(), "Please connect to internet to save article", Toast.LENGTH_LONG).show();
                finish();
            }
        }else{
            Toast.makeText(getApplicationContext(), "No Shared url found", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    public final void postTokenResult(final String token) {
        // requestToken runs on the executor thread, while Toasts and view changes need the main
        // thread, so the reply is handed to a Handler on the main looper.
        new Handler(Looper.getMainLooper()).post(() -> handleTokenResponse(token));
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    public final void handleTokenResponse(final String response) {
        try{
            // "exception" is the marker requestToken posts when building or sending the request
            // throws, not a server reply.
            if("exception".equals(response)){
                Log.i(logTag, "refresh token exception");
                Toast.makeText(getApplicationContext(), "Please login to add article", Toast.LENGTH_SHORT).show();
            }else {
                Log.i(logTag, "refresh token completed successfully");
                // Expects a body shaped like {"data":{"refreshToken":{"token":...}}}; a missing
                // level throws JSONException, which the catch below only logs, so nothing is shown
                // and the timer or a touch closes the activity.
                JSONObject json = new JSONObject(response);
                JSONObject dataJSON = json.getJSONObject("data");
                JSONObject refreshTokenJSON = dataJSON.getJSONObject("refreshToken");
                String token = refreshTokenJSON.getString("token");
                // With org.json, a JSON null token is read back by getString as the text "null",
                // which is why that string counts as no token alongside an empty one.
                if(token == null || token.isEmpty() || token.equals("null")){
                    Log.i(logTag, "refresh token received null, so logout app");
                    Toast.makeText(getApplicationContext(), "Please login to add article", Toast.LENGTH_SHORT).show();
                }else{
                    Log.i(logTag, "refresh token received");
                    popupLayout.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor prefEditor = getApplicationContext().getSharedPreferences("wit_player_shared_preferences",
                            Context.MODE_PRIVATE).edit();
                    prefEditor.putString("token", token);
                    // A new share: the tag and collection screens wait for this article's save, with no
                    // choice stored for an earlier one.
                    prefEditor.putBoolean("isArticleSaved", false);
                    prefEditor.putBoolean("isTagSaved", false);
                    prefEditor.putBoolean("isCollectionSaved", false);
                    // commit writes synchronously, so the token and the three flags are on disk
                    // before SaveArticle is started below.
                    prefEditor.commit();

                    Intent saveIntent = new Intent(getApplicationContext(), SaveArticle.class);
                    saveIntent.putExtra("articleUrl", sharedUrl);
                    saveIntent.putExtra("isShareExtension", true);
                    // Started from the application context with the URL and a flag marking the
                    // share-extension path.
                    getApplicationContext().startService(saveIntent);
                }
            }
        } catch (Exception e) {
            Log.i(logTag, "onpostexecute exception");
        }
    }

    public final void requestToken() {
        try {
            final String currentAppVersion = "2.0.41";
            // Keeps the part before any "-" suffix; a version with no dash, as here, passes
            // through whole.
            final String appVersionName = currentAppVersion.split("-")[0];
            JSONObject json = new JSONObject();
            // org.json's put with a null value removes the key, so the body goes out without
            // operationName.
            json.put("operationName", null);
            json.put("variables", new JSONObject());
            json.put("query", "mutation { refreshToken { token }}");
            // ANDROID_ID identifies the device to the server through the X-DeviceID header below.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("X-Device", "ANDROID");
            headerParams.put("X-DeviceID", androidId);
            headerParams.put("X-App-Version", appVersionName);
            headerParams.put("X-Origin", "app-origin.example");
            // API call which will return the response of token.
            String response = HttpHelper.postGraphQL(json, headerParams,getApplicationContext());
            // The call above blocks this background thread until the response returns; any
            // exception from it or from building the body becomes the "exception" marker instead.
            postTokenResult(response);
        } catch (Exception e) {
            this.postTokenResult("exception");
        }
    }
    public void logScreenView() {
        try {
            // MODE_APPEND keeps earlier entries; each call adds one JSON object plus a newline, so
            // the file is line-delimited JSON.
            FileOutputStream fileOutputStream = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);
            JSONObject eventLog = new JSONObject();

            eventLog.put("event_name", "ScreenView");
            // Milliseconds since the epoch, taken from the current Calendar time.
            eventLog.put("event_ts", Calendar.getInstance().getTime().getTime());

            JSONObject params = new JSONObject();
            params.put("name", "ShareExtension");
            params.put("previous", "");

            eventLog.put("params", params);
            fileOutputStream.write((eventLog.toString() + "\n").getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Networking must stay off the main thread; each call creates its own single-thread executor,
     * whose thread ends once the request has run.
     */
    public final void requestTokenInBackground(){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            requestToken();
        });
        // shutdown still lets the queued request run, then the thread stops; the executor accepts
        // no new tasks.
        executor.shutdown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);

        Util.logExtras(getIntent());

        popupLayout = findViewById(R.id.popup_layout);
        tagButton = findViewById(R.id.tag_button);
        collectionButton = findViewById(R.id.collection_button);
        logoImage = findViewById(R.id.logo_image);

        // icon font code here
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");

        // Both buttons draw their text with the font loaded from assets/fonts/icomoon.ttf.
        tagButton.setTypeface(iconFont);
        collectionButton.setTypeface(iconFont);

        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent collectionIntent = new Intent(ShareActivity.this, CollectionActivity.class);
                startActivity(collectionIntent);
                // Only the popup is hidden; the activity stays alive until the timer or a touch
                // finishes it.
                popupLayout.setVisibility(View.INVISIBLE);
            }
        });

        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tagIntent = new Intent(ShareActivity.this, TagActivity.class);
                startActivity(tagIntent);
                popupLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Posted on onCreate's thread: 10 * 1000 ms, ten seconds after creation, the activity
        // finishes whether or not the token request or the opened screens are done.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10 * 1000);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with type text/plain reaches handleSharedIntent; any other intent shows
        // nothing and waits for the timer or a touch.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedIntent(intent); // Handle text being sent
            }
        }
        // Runs on every creation, whatever the intent held.
        logScreenView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An activity receives touches that no view consumed, so a tap outside the buttons closes
        // it; returning true marks the event handled.
        finish();
        return true;
    }
}

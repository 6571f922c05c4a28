/*
 * Exposes a native module named Scraper to JS that starts the scraping service for a URL and
 * returns the scraped article JSON through a stored callback. The constructor registers a local
 * broadcast receiver for the service's result event and invalidate unregisters it. show must run
 * before a result arrives, since the receiver invokes whatever callback the latest show call
 * stored.
 */
package com.prirezo.myloft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

public class ScraperModule extends ReactContextBaseJavaModule {

    private ReactContext mReactContext;
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    /**
     * Static, so only the most recent show call's callback is kept; earlier ones are replaced.
     */
    private static Callback scraperCallback;
    public static Callback getScraperCallback() {
        return scraperCallback;
    }
    private ScraperBroadcastReceiver mLocalBroadcastReceiver;

    public ScraperModule(ReactApplicationContext context) {
        super(context);
        this.mReactContext = context;
        mLocalBroadcastReceiver = new ScraperBroadcastReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("my-custom-event"));
    }

    @Override
    public Map<String, Object> getConstants() {
        // Toast durations exposed to JS under SHORT and LONG.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @Override
    public String getName() {
        return "Scraper";
    }

    /** The React instance is torn down, e.g. on a JS reload: the receiver goes with this module. */
    @Override
    public void invalidate() {
        LocalBroadcastManager.getInstance(mReactContext).unregisterReceiver(mLocalBroadcastReceiver);
    }

    @ReactMethod
    public void show(String url, Callback callback) {
        ScraperModule.scraperCallback = callback;
        Intent intent = new Intent(this.getCurrentActivity(), SaveArticle.class);
        intent.putExtra("articleUrl", url);
        // False makes the service broadcast the result back here instead of saving it.
        intent.putExtra("isShareExtension", false);
        this.getCurrentActivity().startService(intent);
    }

    public class ScraperBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("my-extra-data");
                System.out.println("local broadcast receiver " + message);
                // If no callback has been stored yet, invoke throws and the catch prints the
                // trace.
                ScraperModule.getScraperCallback().invoke(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

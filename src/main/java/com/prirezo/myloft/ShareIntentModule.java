/*
 * Exposes to React Native a call that opens the system share sheet for a plain-text message while
 * keeping this app's own ShareActivity out of the list of targets. openShareIntent builds that
 * chooser through createChooserWithNewApi, which excludes the one component by name.
 * createChooserExcludingPackage builds a comparable chooser by hand, adding one labelled intent
 * for each matching activity outside a given package.
 */
package com.prirezo.myloft;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.List;

public class ShareIntentModule extends ReactContextBaseJavaModule {

    private ReactContext mReactContext;

    public ShareIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    /**
     * Returns null when no installed activity accepts a text/plain send.
     */
    private static Intent createChooserExcludingPackage(Context ctx, String exclude, String title, String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        final PackageManager pm = ctx.getPackageManager();
        // Flags 0: every activity whose filter accepts ACTION_SEND with type text/plain.
        final List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        final int count = resInfos.size();

        if (0 == count) {
            return null;
        }

        final ArrayList<Intent> intents = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            ResolveInfo resInfo = resInfos.get(i);
            ActivityInfo activityInfo = resInfo.activityInfo;
            String pkgName = activityInfo.packageName;

            if (exclude.equals(pkgName)) {
                continue;
            }

            // LabeledIntent carries the target's own label and icon so the chooser lists it as
            // that app, and setComponent pins the exact activity.
            Intent targetIntent = new LabeledIntent(pkgName, resInfo.loadLabel(pm), resInfo.getIconResource());
            targetIntent
                    .setAction(Intent.ACTION_SEND)
                    .setPackage(pkgName)
                    .setComponent(new ComponentName(pkgName, activityInfo.name))
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text);

            intents.add(targetIntent);
        }

        // The chooser takes one base intent and the rest as EXTRA_INITIAL_INTENTS: with three
        // matches and one excluded, the first remaining becomes the base and one goes into the
        // extra.
        Intent chooserIntent = Intent.createChooser(intents.remove(0), title);
        int extraCount = intents.size();

        // With a single remaining target no extra is added.
        if (extraCount > 0) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[extraCount]));
        }

        return (chooserIntent);
    }

    private Intent createChooserWithNewApi(Context ctx, Class cls, String title, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The send intent carries the text; the chooser hides any component listed in
        // EXTRA_EXCLUDE_COMPONENTS, which from openShareIntent is this app's ShareActivity.
        Intent shareIntent = Intent.createChooser(sendIntent, title);
        // ^^^ `title` here is the chooser's title

        shareIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, new ComponentName[] { new ComponentName(ctx, cls)});

        return(shareIntent);
    }
    @Override
    public String getName() {
        // JavaScript reaches this module under this name in NativeModules.
        return "ShareIntentModule";
    }

    @ReactMethod
    public void openShareIntent(String title, String text) {

        Intent shareChooserIntent = createChooserWithNewApi(
                getCurrentActivity().getApplicationContext(),
                ShareActivity.class,
                title,
                text);
        // Started from the current activity rather than the application context, so no new-task
        // flag is needed.
        getCurrentActivity().startActivity(shareChooserIntent);
    }
}

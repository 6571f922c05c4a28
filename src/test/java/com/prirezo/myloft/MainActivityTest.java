/*
 * Drives MainActivity under Robolectric and checks two things it passes on: a link picked from a
 * WebView's long-press menu, sent to JS as a ContextMenu device event, and a configuration change,
 * sent as an app broadcast. Each test runs on a new instance, so the controller field builds and
 * sets up a fresh activity every time. The js field wraps the React context that this setup leaves
 * current, so a test can issue UIManager calls as JS would and read back the calls and events JS
 * received. The menu test relies on the first recorded JS call carrying a map with the root tag as
 * its second argument.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JSStandIn;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** MainActivity's link menu and its configuration broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() takes the activity through create, start and resume before any test body runs, and
     * that is what makes a React context current.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    /**
     * Field initializers run in declaration order, so this one only sees a current context because
     * the controller above was already set up.
     */
    private final JSStandIn js = JSStandIn.of(((ReactApplication) RuntimeEnvironment.getApplication())
            .getReactNativeHost().getReactInstanceManager().getCurrentReactContext());

    @Test
    public void longPressOnALinkSendsTheChosenEntryToJS() {
        // JS shows a CustomWebView with its context menu enabled
        int rootTag = ((ReadableMap) js.getJSCalls().get(0).args.get(1)).getInt("rootTag");
        // The root tag comes from the first JS call, the one that started the app. This createView
        // and the setChildren below create a CustomWebView with tag 2 under that root and attach
        // it, and tag 2 is then used to resolve it.
        js.callModule("UIManager", "createView", 2, "CustomWebView", rootTag,
                Collections.singletonMap("enableContextMenu", true));
        js.callModule("UIManager", "setChildren", rootTag, Collections.singletonList(2));
        // resolveView returns the container the manager built, and the hit tests and menu below
        // act on the WebView inside it.
        WebView webView = ((CustomWebViewManager.ReactWebViewContainer)
                ((UIManagerModule) js.getNativeModule("UIManager")).resolveView(2)).getWebView();
        // The dialog is saved before any long press, so the next assertions can tell whether a
        // menu replaced it.
        Dialog splash = ShadowDialog.getLatestDialog();
        // a long press: WebView hands it to its engine (none here), whose long press shows the
        // view's context menu as View.performLongClick does

        // a long press on text with no URL gives no menu
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "no link here"));
        webView.showContextMenu();
        // An anchor whose extra is not a URL shows no menu, so the latest dialog is still the one
        // saved above.
        assertEquals(splash, ShadowDialog.getLatestDialog());

        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/paper"));
        webView.showContextMenu();
        // The menu's title is the link URL and it has three entries. Clicking index 2 picks the
        // third entry, which the event below reports as Share.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://example.org/paper", shadowOf(menu).getTitle().toString());
        assertEquals(3, menu.getListView().getAdapter().getCount());
        assertEquals("Open link", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(2);
        // Idling lets the work posted by the click run before the events sent to JS are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Object> events = js.getDeviceEvents("ContextMenu");
        assertEquals(1, events.size());
        ReadableMap event = (ReadableMap) events.get(0);
        assertEquals("Share", event.getString("title"));
        assertEquals("https://example.org/paper", event.getString("url"));
    }

    @Test
    public void aConfigurationChangeIsBroadcast() {
        // The current configuration is copied so that orientation is the only difference when the
        // controller applies it.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, because it is the one this change sent.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("onConfigurationChanged", broadcast.getAction());
        Configuration newConfig = broadcast.getParcelableExtra("newConfig");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, newConfig.orientation);
    }
}

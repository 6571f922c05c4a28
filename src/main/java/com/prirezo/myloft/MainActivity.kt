package com.prirezo.myloft

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Patterns
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import com.prirezo.myloft.netguard.Util
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.devio.rn.splashscreen.SplashScreen
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {
  override fun createReactActivityDelegate(): ReactActivityDelegate? {
    return DefaultReactActivityDelegate(this, getMainComponentName(), com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.getFabricEnabled())
  }

  override fun getMainComponentName(): String {
    return "MyLOFT"
  }

  // Forwards configuration changes as a broadcast
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Receivers must register for this exact action string; the Configuration is sent as a
    // Parcelable extra under "newConfig".
    val intent = Intent("onConfigurationChanged")
    intent.putExtra("newConfig", newConfig)
    this.sendBroadcast(intent);
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreen.show(this, true)
    Util.logExtras(getIntent())
    // The saved instance state is not passed on to the base class
    super.onCreate(null)
  }

  // URL of the link the context menu was last opened on
  var linkUrl: String? = null

  // Context menu for links in a WebView
  override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
    super.onCreateContextMenu(menu, v, menuInfo)
    println("on create context menu")
    if (v is WebView) {
      val hitTestResult = v.hitTestResult
      if (hitTestResult.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
        val anchorTarget = hitTestResult.extra
        val extractedUrl = extractUrl(anchorTarget)

        // Entries are added only when a URL was found; otherwise no menu appears and linkUrl keeps
        // its earlier value.
        if(extractedUrl.isNotEmpty()){
          linkUrl = extractedUrl
          // The header shows the raw anchor target, not the extracted URL.
          menu?.setHeaderTitle(anchorTarget)
          // These titles reach JS unchanged as "title", so renaming an entry changes the event
          // payload.
          menu?.add(0, v.id, 0, "Open link")
          menu?.add(0, v.id, 0, "Copy")
          menu?.add(0, v.id, 0, "Share")
        }
      }
    }
  }

  // Sends the chosen menu entry and the link to JS
  override fun onContextItemSelected(item: MenuItem): Boolean {
    val map: WritableMap = Arguments.createMap()
    map.putString("title", item.title.toString())
    map.putString("url", linkUrl)
    reactInstanceManager.currentReactContext!!
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("ContextMenu", map)
    return true
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Later getIntent() calls see the newest intent, not the one that first launched the activity.
    setIntent(intent);
  }

  companion object {
    // Returns the last web URL found in the input, or an empty string
    fun extractUrl(input: String?): String {
      var url = ""

      // Input must not be null; a null throws here.
      val matcher = Patterns.WEB_URL.matcher(input!!.replace("/\n/g", " "))

      while (matcher.find()) {
        url = matcher.group()
      }
      return url
    }
  }
}

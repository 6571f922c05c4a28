// Stand-in for React Native's com.facebook.react.ReactRootView: the FrameLayout that JS renders the
// app's component into. startReactApplication has the instance created (if it is not) and
// attached; runApplication then asks JS's AppRegistry to run the component (recorded by JSStandIn
// as AppRegistry.runApplication(appKey, {rootTag})).
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.appregistry.AppRegistry;

public class ReactRootView extends FrameLayout {

  private @Nullable ReactInstanceManager mReactInstanceManager;
  private @Nullable String mJSModuleName;
  private int mRootViewTag;

  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
    mReactInstanceManager = reactInstanceManager;
    mJSModuleName = moduleName;
    if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
      reactInstanceManager.createReactContextInBackground();
    }
    reactInstanceManager.attachRootView(this);
  }

  public void unmountReactApplication() {
    if (mReactInstanceManager != null) {
      mReactInstanceManager.detachRootView(this);
      mReactInstanceManager = null;
    }
  }

  public int getRootViewTag() {
    return mRootViewTag;
  }

  public void setRootViewTag(int rootViewTag) {
    mRootViewTag = rootViewTag;
  }

  public void runApplication() {
    WritableMap appParams = Arguments.createMap();
    appParams.putDouble("rootTag", getRootViewTag());
    mReactInstanceManager
        .getCurrentReactContext()
        .getJSModule(AppRegistry.class)
        .runApplication(mJSModuleName, appParams);
  }
}

// Stand-in for React Native's com.facebook.react.ReactNativeHost: holds the app's one
// ReactInstanceManager, made on first use from getPackages(). getJSMainModuleName and
// getUseDeveloperSupport choose where a JS bundle is loaded from; the stand-in runs no JS bundle.
package com.facebook.react;

import android.app.Application;
import androidx.annotation.Nullable;
import java.util.List;

public abstract class ReactNativeHost {

  private final Application mApplication;
  private @Nullable ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      mReactInstanceManager = createReactInstanceManager();
    }
    return mReactInstanceManager;
  }

  public boolean hasInstance() {
    return mReactInstanceManager != null;
  }

  protected ReactInstanceManager createReactInstanceManager() {
    return new ReactInstanceManager(mApplication, getPackages());
  }

  protected String getJSMainModuleName() {
    return "index.android";
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();
}

// Stand-in for React Native's com.facebook.react.uimanager.UIManagerModule ("UIManager"): holds the
// view managers by getName(), the root views and the views JS creates, and the EventDispatcher.
// JS drives views through its @ReactMethods (call them with JSStandIn.callModule("UIManager", ..)):
//   createView(tag, className, rootViewTag, props)  the view manager's createView with the root's
//       ThemedReactContext (base: the root view's context, i.e. the activity)
//   updateView(tag, className, props)               props set by their @ReactProp names
//   setChildren(viewTag, childrenTags)              the children added to the view, filling it as
//       style flex: 1 would (the stand-in has no layout engine)
//   dispatchViewManagerCommand(tag, commandId, args) the manager's receiveCommand
// and, on the Java side: resolveView(tag), getViewManager(name), dropView(tag) (the view removed
// from its parent and given to onDropViewInstance, as when JS unmounts it).
package com.facebook.react.uimanager;

import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@ReactModule(name = UIManagerModule.NAME)
public class UIManagerModule extends ReactContextBaseJavaModule {

  public static final String NAME = "UIManager";

  private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
  private final Map<Integer, View> mViews = new HashMap<>();
  private final Map<Integer, ViewManager> mViewManagersByTag = new HashMap<>();
  private final Map<Integer, ThemedReactContext> mRootContexts = new HashMap<>();
  private final EventDispatcher mEventDispatcher;
  private int mNextRootViewTag = 1;

  public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagersList) {
    super(reactContext);
    for (ViewManager viewManager : viewManagersList) {
      mViewManagers.put(viewManager.getName(), viewManager);
    }
    mEventDispatcher = new EventDispatcher(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  public EventDispatcher getEventDispatcher() {
    return mEventDispatcher;
  }

  public @Nullable ViewManager getViewManager(String name) {
    return mViewManagers.get(name);
  }

  /** Registers a root view; its tag (1, 11, 21 ...) becomes its id. */
  public <T extends View> int addRootView(final T rootView) {
    int tag = mNextRootViewTag;
    mNextRootViewTag += 10;
    rootView.setId(tag);
    mViews.put(tag, rootView);
    mRootContexts.put(
        tag, new ThemedReactContext(getReactApplicationContext(), rootView.getContext()));
    return tag;
  }

  public @Nullable View resolveView(int tag) {
    return mViews.get(tag);
  }

  @ReactMethod
  @SuppressWarnings("unchecked")
  public void createView(int tag, String className, int rootViewTag, @Nullable ReadableMap props) {
    ViewManager viewManager = mViewManagers.get(className);
    if (viewManager == null) {
      throw new IllegalArgumentException("No ViewManager found for class " + className);
    }
    View view = viewManager.createView(tag, mRootContexts.get(rootViewTag), props);
    mViews.put(tag, view);
    mViewManagersByTag.put(tag, viewManager);
  }

  @ReactMethod
  @SuppressWarnings("unchecked")
  public void updateView(int tag, String className, ReadableMap props) {
    mViewManagersByTag.get(tag).updateProperties(mViews.get(tag), props);
  }

  @ReactMethod
  public void setChildren(int viewTag, ReadableArray childrenTags) {
    ViewGroup parent = (ViewGroup) mViews.get(viewTag);
    for (int i = 0; i < childrenTags.size(); i++) {
      parent.addView(
          mViews.get(childrenTags.getInt(i)),
          new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
  }

  @ReactMethod
  @SuppressWarnings("unchecked")
  public void dispatchViewManagerCommand(
      int reactTag, int commandId, @Nullable ReadableArray commandArgs) {
    mViewManagersByTag.get(reactTag).receiveCommand(mViews.get(reactTag), commandId, commandArgs);
  }

  @SuppressWarnings("unchecked")
  public void dropView(int tag) {
    View view = mViews.remove(tag);
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    mViewManagersByTag.remove(tag).onDropViewInstance(view);
  }
}

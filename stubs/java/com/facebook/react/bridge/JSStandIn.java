// Stand-in for React Native's bridge (CatalystInstance) and for its JS side, which cannot run on
// the JVM. One JSStandIn belongs to each React instance (ReactInstanceManager creates it with the
// ReactApplicationContext); get it with JSStandIn.of(reactContext).
//
// Test-facing API:
//   JSStandIn.of(ReactContext)                  the instance of that context
//   getNativeModule(String name)                a registered native module by its getName()
//   getNativeModules()                          all of them, by name, in registration order
//   callModule(String module, String method, Object... jsArgs) -> Result
//       calls the module's @ReactMethod as JS does. jsArgs are the JS arguments: a trailing Promise
//       parameter is not passed (the stand-in makes a PromiseImpl); a Callback parameter takes a
//       Callback, or anything else (null) for a recording JSCallback. Numbers convert to the
//       parameter's int / float / double, java.util.Map / List to ReadableMap / ReadableArray
//       (Arguments.makeNativeMap / makeNativeArray). The method runs on the calling thread; what
//       it throws is thrown.
//   getJSCalls()                                every call that went to JS, in order, as JSCall
//       (module, method, args): "RCTDeviceEventEmitter"."emit"(name, data),
//       "RCTEventEmitter"."receiveEvent"(viewTag, name, map), "AppRegistry"."runApplication"
//       (appKey, {rootTag}), and "Callback".<id>(args...) for each callback or promise result,
//       where <id> is "<Module>.<method>#<parameter index>" or "<Module>.<method>#resolve" /
//       "#reject"
//   getDeviceEvents(String name)                the data of each RCTDeviceEventEmitter.emit(name, ..)
//   getViewEvents(String name)                  the map of each RCTEventEmitter.receiveEvent(.., name, ..)
//   getDispatchedEvents()                       the uimanager Events given to EventDispatcher
// Views: the "UIManager" module (UIManagerModule) creates views as JS does:
//   callModule("UIManager", "createView", tag, "CustomWebView", rootTag, props), updateView,
//   setChildren, dispatchViewManagerCommand; UIManagerModule.resolveView(tag) gives the view.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JSStandIn {

  /** One call that went from Java to JS. */
  public static final class JSCall {
    public final String module;
    public final String method;
    public final List<Object> args;

    JSCall(String module, String method, @Nullable Object[] args) {
      this.module = module;
      this.method = method;
      this.args =
          Collections.unmodifiableList(
              args == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(args)));
    }

    @Override
    public String toString() {
      return module + "." + method + args;
    }
  }

  /**
   * A JS function passed to a native method. As React Native's, it may be invoked once; each
   * invocation is recorded here and in getJSCalls().
   */
  public static final class JSCallback implements Callback {
    private final JSStandIn mInstance;
    private final String mId;
    private @Nullable Object[] mArgs;

    JSCallback(JSStandIn instance, String id) {
      mInstance = instance;
      mId = id;
    }

    @Override
    public void invoke(Object... args) {
      synchronized (this) {
        if (mArgs != null) {
          throw new RuntimeException(
              "Illegal callback invocation from native module. This callback type only permits a"
                  + " single invocation from native code.");
        }
        mArgs = args == null ? new Object[0] : args;
      }
      mInstance.record(new JSCall("Callback", mId, mArgs));
    }

    public synchronized boolean isInvoked() {
      return mArgs != null;
    }

    /** The arguments it was invoked with, or null while not invoked. */
    public synchronized @Nullable List<Object> getArgs() {
      return mArgs == null ? null : Arrays.asList(mArgs);
    }
  }

  /** What a callModule call gave: its callbacks and its promise. */
  public static final class Result {
    private final List<JSCallback> mCallbacks;
    private final @Nullable JSCallback mResolve;
    private final @Nullable JSCallback mReject;

    Result(List<JSCallback> callbacks, @Nullable JSCallback resolve, @Nullable JSCallback reject) {
      mCallbacks = callbacks;
      mResolve = resolve;
      mReject = reject;
    }

    /** The recording callback the stand-in passed for the n-th Callback parameter (from 0). */
    public JSCallback getCallback(int n) {
      return mCallbacks.get(n);
    }

    public boolean isResolved() {
      return mResolve != null && mResolve.isInvoked();
    }

    public boolean isRejected() {
      return mReject != null && mReject.isInvoked();
    }

    public boolean isSettled() {
      return isResolved() || isRejected();
    }

    /** The value the promise was resolved with. */
    public @Nullable Object getResolved() {
      if (!isResolved()) {
        throw new IllegalStateException("The promise is not resolved");
      }
      return mResolve.getArgs().get(0);
    }

    /** The error map {code, message, userInfo, nativeStackAndroid} the promise was rejected with. */
    public ReadableMap getRejection() {
      if (!isRejected()) {
        throw new IllegalStateException("The promise is not rejected");
      }
      return (ReadableMap) mReject.getArgs().get(0);
    }
  }

  private final ReactApplicationContext mContext;
  private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
  private final Map<Class<?>, Object> mJSModules = new LinkedHashMap<>();
  private final List<JSCall> mJSCalls = Collections.synchronizedList(new ArrayList<JSCall>());
  private final List<Object> mDispatchedEvents =
      Collections.synchronizedList(new ArrayList<Object>());

  public JSStandIn(ReactApplicationContext context) {
    mContext = context;
  }

  public static JSStandIn of(ReactContext reactContext) {
    return reactContext.getInstance();
  }

  public ReactApplicationContext getReactApplicationContext() {
    return mContext;
  }

  /** Registers a native module under its getName(), as the bridge's module registry does. */
  public void registerModule(NativeModule module) {
    String name = module.getName();
    if (mNativeModules.containsKey(name)) {
      throw new IllegalStateException(
          "Native module "
              + module.getClass().getSimpleName()
              + " tried to override "
              + mNativeModules.get(name).getClass().getSimpleName()
              + " for module name "
              + name);
    }
    mNativeModules.put(name, module);
  }

  public @Nullable NativeModule getNativeModule(String name) {
    return mNativeModules.get(name);
  }

  public Map<String, NativeModule> getNativeModules() {
    return Collections.unmodifiableMap(mNativeModules);
  }

  /** A JS module: each call on it is recorded as a JSCall named by the interface. */
  public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
    Object module = mJSModules.get(jsInterface);
    if (module == null) {
      final String moduleName = jsInterface.getSimpleName();
      module =
          Proxy.newProxyInstance(
              jsInterface.getClassLoader(),
              new Class<?>[] {jsInterface},
              (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                  switch (method.getName()) {
                    case "equals":
                      return proxy == args[0];
                    case "hashCode":
                      return System.identityHashCode(proxy);
                    default:
                      return "JS module " + moduleName;
                  }
                }
                record(new JSCall(moduleName, method.getName(), args));
                return null;
              });
      mJSModules.put(jsInterface, module);
    }
    return jsInterface.cast(module);
  }

  void record(JSCall call) {
    mJSCalls.add(call);
  }

  /** Keeps an event that the EventDispatcher was given. */
  public void recordDispatchedEvent(Object event) {
    mDispatchedEvents.add(event);
  }

  public List<JSCall> getJSCalls() {
    synchronized (mJSCalls) {
      return new ArrayList<>(mJSCalls);
    }
  }

  public List<Object> getDeviceEvents(String eventName) {
    List<Object> result = new ArrayList<>();
    for (JSCall call : getJSCalls()) {
      if (call.module.equals("RCTDeviceEventEmitter")
          && call.method.equals("emit")
          && eventName.equals(call.args.get(0))) {
        result.add(call.args.get(1));
      }
    }
    return result;
  }

  public List<WritableMap> getViewEvents(String eventName) {
    List<WritableMap> result = new ArrayList<>();
    for (JSCall call : getJSCalls()) {
      if (call.module.equals("RCTEventEmitter")
          && call.method.equals("receiveEvent")
          && eventName.equals(call.args.get(1))) {
        result.add((WritableMap) call.args.get(2));
      }
    }
    return result;
  }

  public List<Object> getDispatchedEvents() {
    synchronized (mDispatchedEvents) {
      return new ArrayList<>(mDispatchedEvents);
    }
  }

  /** Calls a native module's @ReactMethod by module name and method name, as JS does. */
  public Result callModule(String moduleName, String methodName, Object... jsArgs) {
    NativeModule module = mNativeModules.get(moduleName);
    if (module == null) {
      throw new IllegalArgumentException("No native module named " + moduleName);
    }
    Method method = null;
    for (Method candidate : module.getClass().getDeclaredMethods()) {
      if (candidate.getName().equals(methodName)
          && candidate.getAnnotation(ReactMethod.class) != null) {
        method = candidate;
      }
    }
    if (method == null) {
      throw new IllegalArgumentException(
          "No @ReactMethod " + methodName + " in native module " + moduleName);
    }
    method.setAccessible(true);

    Class<?>[] types = method.getParameterTypes();
    boolean isPromise = types.length > 0 && types[types.length - 1] == Promise.class;
    int jsArity = isPromise ? types.length - 1 : types.length;
    if (jsArgs == null) {
      jsArgs = new Object[] {null};
    }
    if (jsArgs.length != jsArity) {
      throw new IllegalArgumentException(
          moduleName + "." + methodName + " got " + jsArgs.length + " arguments, expected "
              + jsArity);
    }

    String id = moduleName + "." + methodName + "#";
    Object[] args = new Object[types.length];
    List<JSCallback> callbacks = new ArrayList<>();
    for (int i = 0; i < jsArity; i++) {
      if (types[i] == Callback.class) {
        if (jsArgs[i] instanceof Callback) {
          args[i] = jsArgs[i];
        } else {
          JSCallback callback = new JSCallback(this, id + i);
          callbacks.add(callback);
          args[i] = callback;
        }
      } else {
        args[i] = fromJS(jsArgs[i], types[i]);
      }
    }
    JSCallback resolve = null;
    JSCallback reject = null;
    if (isPromise) {
      resolve = new JSCallback(this, id + "resolve");
      reject = new JSCallback(this, id + "reject");
      args[jsArity] = new PromiseImpl(resolve, reject);
    }

    try {
      method.invoke(module, args);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      } else if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new RuntimeException(cause);
    }
    return new Result(callbacks, resolve, reject);
  }

  private static @Nullable Object fromJS(@Nullable Object value, Class<?> type) {
    if (value == null) {
      if (type.isPrimitive()) {
        throw new IllegalArgumentException("null given for a " + type + " parameter");
      }
      return null;
    }
    if (type == int.class || type == Integer.class) {
      return ((Number) value).intValue();
    } else if (type == double.class || type == Double.class) {
      return ((Number) value).doubleValue();
    } else if (type == float.class || type == Float.class) {
      return ((Number) value).floatValue();
    } else if (type == ReadableMap.class && !(value instanceof ReadableMap)) {
      return Arguments.makeNativeObject(value);
    } else if (type == ReadableArray.class && !(value instanceof ReadableArray)) {
      return Arguments.makeNativeObject(value);
    }
    return value;
  }
}

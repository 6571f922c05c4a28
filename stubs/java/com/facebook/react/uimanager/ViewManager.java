// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: makes and drives one kind of
// native view for JS. C is the shadow node type of React Native's layout, which the stand-in does
// not have. UIManagerModule calls these as React Native's UI manager does:
//   createView(reactTag, themedContext, props): createViewInstance, the tag as view id,
//       addEventEmitters, then updateProperties with the initial props
//   updateProperties(view, props): each prop's @ReactProp setter, found by its name through
//       reflection (a null value gives the setter's default; a prop with no setter is ignored)
//   receiveCommand(view, commandId, args) with an id of getCommandsMap
package com.facebook.react.uimanager;

import android.view.View;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C> {

  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  protected void addEventEmitters(ThemedReactContext reactContext, T view) {}

  public void onDropViewInstance(T view) {}

  public void receiveCommand(T root, int commandId, @Nullable ReadableArray args) {}

  public @Nullable Map<String, Integer> getCommandsMap() {
    return null;
  }

  public @Nullable Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    return null;
  }

  public T createView(int reactTag, ThemedReactContext reactContext, @Nullable ReadableMap props) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    addEventEmitters(reactContext, view);
    if (props != null) {
      updateProperties(view, props);
    }
    return view;
  }

  public void updateProperties(T viewToUpdate, ReadableMap props) {
    ReadableMapKeySetIterator iterator = props.keySetIterator();
    while (iterator.hasNextKey()) {
      String name = iterator.nextKey();
      Method setter = findPropSetter(name);
      if (setter == null) {
        continue;
      }
      try {
        setter.invoke(this, viewToUpdate, propValue(props, name, setter));
      } catch (IllegalAccessException | InvocationTargetException e) {
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        throw new RuntimeException(
            "Error while updating property '" + name + "' of a view managed by: " + getName(),
            cause);
      }
    }
  }

  private @Nullable Method findPropSetter(String name) {
    for (Method method : getClass().getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop != null && prop.name().equals(name)) {
        return method;
      }
    }
    return null;
  }

  private static @Nullable Object propValue(ReadableMap props, String name, Method setter) {
    Class<?> type = setter.getParameterTypes()[1];
    ReactProp prop = setter.getAnnotation(ReactProp.class);
    if (props.isNull(name)) {
      return type == boolean.class ? prop.defaultBoolean() : null;
    }
    if (type == boolean.class || type == Boolean.class) {
      return props.getBoolean(name);
    } else if (type == String.class) {
      return props.getString(name);
    } else if (type == ReadableMap.class) {
      return props.getMap(name);
    } else if (type == ReadableArray.class) {
      return props.getArray(name);
    }
    throw new IllegalArgumentException("Unsupported type " + type + " of the prop " + name);
  }
}

// Stand-in for React Native's com.facebook.react.bridge.ReadableMap: a JS object handed to Java.
// The stand-in's implementation is JavaOnlyMap.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;

public interface ReadableMap {

  boolean hasKey(String name);

  boolean isNull(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  int getInt(String name);

  @Nullable
  String getString(String name);

  @Nullable
  ReadableArray getArray(String name);

  @Nullable
  ReadableMap getMap(String name);

  ReadableType getType(String name);

  ReadableMapKeySetIterator keySetIterator();

  HashMap<String, Object> toHashMap();
}

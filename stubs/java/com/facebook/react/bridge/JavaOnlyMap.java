// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyMap: the Java-only ReadableMap and
// WritableMap, backed by a LinkedHashMap (insertion order kept). Arguments.createMap returns one.
// Numbers read back through getInt / getDouble whatever Number type was stored. toHashMap converts
// nested maps and arrays to HashMap / ArrayList, as a native map does.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements ReadableMap, WritableMap {

  private final Map<String, Object> mBackingMap;

  public JavaOnlyMap() {
    mBackingMap = new LinkedHashMap<>();
  }

  @Override
  public boolean hasKey(String name) {
    return mBackingMap.containsKey(name);
  }

  @Override
  public boolean isNull(String name) {
    return mBackingMap.get(name) == null;
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) mBackingMap.get(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) mBackingMap.get(name)).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return ((Number) mBackingMap.get(name)).intValue();
  }

  @Override
  public @Nullable String getString(String name) {
    return (String) mBackingMap.get(name);
  }

  @Override
  public @Nullable ReadableArray getArray(String name) {
    return (ReadableArray) mBackingMap.get(name);
  }

  @Override
  public @Nullable ReadableMap getMap(String name) {
    return (ReadableMap) mBackingMap.get(name);
  }

  @Override
  public ReadableType getType(String name) {
    return JavaOnlyArray.typeOf(mBackingMap.get(name));
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    // Keys come back in insertion order here, because the backing map is a LinkedHashMap. React
    // Native's JavaOnlyMap keeps its entries in a HashMap and sets no key order.
    final Iterator<String> keys = mBackingMap.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : mBackingMap.entrySet()) {
      result.put(entry.getKey(), JavaOnlyArray.toJava(entry.getValue()));
    }
    return result;
  }

  @Override
  public void putNull(String key) {
    mBackingMap.put(key, null);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putString(String key, @Nullable String value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putArray(String key, @Nullable ReadableArray value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putMap(String key, @Nullable ReadableMap value) {
    mBackingMap.put(key, value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JavaOnlyMap && mBackingMap.equals(((JavaOnlyMap) o).mBackingMap);
  }

  @Override
  public int hashCode() {
    return mBackingMap.hashCode();
  }

  @Override
  public String toString() {
    return mBackingMap.toString();
  }
}

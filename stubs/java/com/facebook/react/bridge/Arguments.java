// Stand-in for React Native's com.facebook.react.bridge.Arguments: makes the maps and arrays that go
// between Java and JS. createMap / createArray give JavaOnlyMap / JavaOnlyArray; makeNativeMap /
// makeNativeArray convert plain Java values as a JS call delivers them (maps and lists nested,
// every number a double).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.List;
import java.util.Map;

public class Arguments {

  /**
   * In this stub the map is a plain JavaOnlyMap held in Java. React Native's Arguments.createMap
   * gives a WritableNativeMap, which is backed by native code.
   */
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  /**
   * In this stub the array is a JavaOnlyArray. React Native's Arguments.createArray gives a
   * native-backed WritableNativeArray.
   */
  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }

  public static WritableMap makeNativeMap(@Nullable Map<String, Object> objects) {
    WritableMap result = createMap();
    if (objects != null) {
      for (Map.Entry<String, Object> entry : objects.entrySet()) {
        Object value = makeNativeObject(entry.getValue());
        if (value == null) {
          result.putNull(entry.getKey());
        } else if (value instanceof Boolean) {
          result.putBoolean(entry.getKey(), (Boolean) value);
        } else if (value instanceof Double) {
          result.putDouble(entry.getKey(), (Double) value);
        } else if (value instanceof String) {
          result.putString(entry.getKey(), (String) value);
        } else if (value instanceof ReadableMap) {
          result.putMap(entry.getKey(), (ReadableMap) value);
        } else {
          result.putArray(entry.getKey(), (ReadableArray) value);
        }
      }
    }
    return result;
  }

  public static WritableArray makeNativeArray(@Nullable List<?> objects) {
    WritableArray result = createArray();
    if (objects != null) {
      for (Object object : objects) {
        Object value = makeNativeObject(object);
        if (value == null) {
          result.pushNull();
        } else if (value instanceof Boolean) {
          result.pushBoolean((Boolean) value);
        } else if (value instanceof Double) {
          result.pushDouble((Double) value);
        } else if (value instanceof String) {
          result.pushString((String) value);
        } else if (value instanceof ReadableMap) {
          result.pushMap((ReadableMap) value);
        } else {
          result.pushArray((ReadableArray) value);
        }
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  static @Nullable Object makeNativeObject(@Nullable Object object) {
    if (object instanceof Number) {
      return ((Number) object).doubleValue();
    } else if (object instanceof Map) {
      return makeNativeMap((Map<String, Object>) object);
    } else if (object instanceof List) {
      return makeNativeArray((List<?>) object);
    } else if (object instanceof Object[]) {
      return makeNativeArray(java.util.Arrays.asList((Object[]) object));
    }
    return object;
  }
}

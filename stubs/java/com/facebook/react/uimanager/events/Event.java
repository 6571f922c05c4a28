// Stand-in for React Native's com.facebook.react.uimanager.events.Event: a view event that the
// EventDispatcher sends to JS through RCTEventEmitter.
package com.facebook.react.uimanager.events;

import androidx.annotation.Nullable;
import com.facebook.react.bridge.WritableMap;

/**
 * Unlike React Native's Event, this stub has no timestamp and never coalesces events.
 */
public abstract class Event<T extends Event> {

  private int mViewTag;

  protected Event(int viewTag) {
    mViewTag = viewTag;
  }

  public final int getViewTag() {
    return mViewTag;
  }

  public abstract String getEventName();

  protected @Nullable WritableMap getEventData() {
    return null;
  }

  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap eventData = getEventData();
    if (eventData == null) {
      throw new IllegalStateException(
          "Event: you must return a valid, non-null value from `getEventData`, or override"
              + " `dispatch`. Event: "
              + getEventName());
    }
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
  }
}

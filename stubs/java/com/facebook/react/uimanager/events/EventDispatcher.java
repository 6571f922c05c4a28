// Stand-in for React Native's com.facebook.react.uimanager.events.EventDispatcher: keeps each event
// (JSStandIn.getDispatchedEvents) and sends it to JS through RCTEventEmitter. React Native sends
// them on its next frame; the stand-in sends each at once.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JSStandIn;
import com.facebook.react.bridge.ReactApplicationContext;

public class EventDispatcher {

  private final ReactApplicationContext mReactContext;

  public EventDispatcher(ReactApplicationContext reactContext) {
    mReactContext = reactContext;
  }

  public void dispatchEvent(Event event) {
    JSStandIn.of(mReactContext).recordDispatchedEvent(event);
    event.dispatch(mReactContext.getJSModule(RCTEventEmitter.class));
  }
}

// Stand-in for React Native's com.facebook.react.uimanager.events.ContentSizeChangeEvent: the
// "topContentSizeChange" event of a view, {contentSize: {width, height}, target}, sizes in dp.
package com.facebook.react.uimanager.events;

import android.content.res.Resources;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class ContentSizeChangeEvent extends Event<ContentSizeChangeEvent> {

  public static final String EVENT_NAME = "topContentSizeChange";

  private final int mWidth;
  private final int mHeight;

  public ContentSizeChangeEvent(int viewTag, int width, int height) {
    super(viewTag);
    mWidth = width;
    mHeight = height;
  }

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  protected WritableMap getEventData() {
    // Takes the system density, while React Native's event converts through PixelUtil, which reads
    // the window's display metrics.
    float density = Resources.getSystem().getDisplayMetrics().density;
    WritableMap res = Arguments.createMap();
    res.putDouble("width", mWidth / density);
    res.putDouble("height", mHeight / density);

    WritableMap eventData = Arguments.createMap();
    eventData.putMap("contentSize", res);
    eventData.putInt("target", getViewTag());
    return eventData;
  }
}

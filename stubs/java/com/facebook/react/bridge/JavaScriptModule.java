// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule: the marker of interfaces
// whose calls go to JS. The stand-in's JSStandIn records each call instead of running JS.
package com.facebook.react.bridge;

public interface JavaScriptModule {}

package io.refiner;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.ArrayList;

/**
 * The autolinked React Native packages of the app's host. None of the app's native code needs
 * one, so the list starts empty; MainApplication adds its own packages to it.
 */
public class x93 {
    public x93(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> a() {
        return new ArrayList<>();
    }
}

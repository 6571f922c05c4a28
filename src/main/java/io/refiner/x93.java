package io.refiner;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.ArrayList;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

/**
 * The autolinked React Native packages of the app's host: those of the npm dependencies that
 * have Android sources (package.json). MainApplication adds its own packages to the list.
 */
public class x93 {
    public x93(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> a() {
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new SplashScreenReactPackage());
        return packages;
    }
}

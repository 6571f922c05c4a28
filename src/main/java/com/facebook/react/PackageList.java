package com.facebook.react;

import java.util.ArrayList;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

/**
 * The autolinked React Native packages of the app's host: those of the npm dependencies that
 * have Android sources (package.json). MainApplication adds its own packages to the list.
 */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new SplashScreenReactPackage());
        return packages;
    }
}

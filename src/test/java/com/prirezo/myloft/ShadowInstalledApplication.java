package com.prirezo.myloft;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * Android's package manager sets ApplicationInfo.nativeLibraryDir when it installs an app;
 * Robolectric leaves it null, and the real SoLoader.init (MainApplication.onCreate) makes a File of
 * it. This gives the app an empty one in its data folder (robolectric.properties registers it).
 */
@Implements(Application.class)
public class ShadowInstalledApplication extends ShadowApplication {
    @RealObject private Application application;

    @Implementation
    protected void onCreate() {
        ApplicationInfo info = application.getApplicationInfo();
        if (info.nativeLibraryDir == null) info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
    }
}

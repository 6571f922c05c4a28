/*
 * Boots the React Native runtime for the app: the host built here supplies the native packages,
 * the JS entry module and the developer-support switch, and onCreate prepares native library
 * loading before any of it is used.
 */
package com.prirezo.myloft;

import android.app.Application;

import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import io.refiner.StringWidthPackage;
import com.facebook.react.ReactNativeHost;
import io.refiner.ScraperPackage;
import io.refiner.ShareIntentPackage;
import io.refiner.VPNPackage;
import io.refiner.AppSettingsPackage;
import io.refiner.CustomWebViewPackage;
import com.facebook.react.ReactApplication;
import io.refiner.ArticlePackage;
import com.facebook.react.PackageList;

import java.util.List;

public final class MainApplication extends Application implements ReactApplication {

	public final ReactNativeHost mReactNativeHost = new DefaultReactNativeHost(this) {

		@Override
		public List getPackages() {
			// Starts from the autolinked package list and appends the seven hand-registered
			// packages, so their modules are available to JS alongside the autolinked ones.
			@SuppressWarnings("UnnecessaryLocalVariable") List packages = new PackageList(this).getPackages();
			packages.add(new AppSettingsPackage());
			packages.add(new ArticlePackage());
			packages.add(new ScraperPackage());
			packages.add(new ShareIntentPackage());
			packages.add(new StringWidthPackage());
			packages.add(new VPNPackage());
			packages.add(new CustomWebViewPackage());
			return packages;
		}

		@Override
		public String getJSMainModuleName() {
			// The bundler resolves this name to the JS entry file.
			return "index";
		}

		@Override
		public boolean getUseDeveloperSupport() {
			// False makes the host run the bundled JS instead of fetching it from a development
			// server.
			return false;
		}
	};

	@Override
	public ReactNativeHost getReactNativeHost() {
		return mReactNativeHost;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Native libraries must be loadable before the React host starts its runtime.
		SoLoader.init(this, false);
	}
}

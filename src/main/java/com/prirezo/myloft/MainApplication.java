package com.prirezo.myloft;

import android.app.Application;

import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import io.refiner.bl4;
import com.facebook.react.ReactNativeHost;
import io.refiner.he0;
import io.refiner.if4;
import io.refiner.kf5;
import io.refiner.ld;
import io.refiner.pt4;
import com.facebook.react.ReactApplication;
import io.refiner.ve;
import io.refiner.x93;

import java.util.List;

public final class MainApplication extends Application implements ReactApplication {

	public final ReactNativeHost mReactNativeHost = new DefaultReactNativeHost(this) {

		@Override
		public List getPackages() {
			@SuppressWarnings("UnnecessaryLocalVariable") List packages = new x93(this).a();
			packages.add(new ld());
			packages.add(new ve());
			packages.add(new he0());
			packages.add(new if4());
			packages.add(new bl4());
			packages.add(new kf5());
			packages.add(new pt4());
			return packages;
		}

		@Override
		public String getJSMainModuleName() {
			return "index";
		}

		@Override
		public boolean getUseDeveloperSupport() {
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
		SoLoader.init(this, false);
	}
}

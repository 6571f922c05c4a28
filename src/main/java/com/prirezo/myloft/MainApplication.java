package com.prirezo.myloft;

import android.app.Application;

import com.facebook.react.defaults.b;
import com.facebook.soloader.SoLoader;

import io.refiner.bl4;
import io.refiner.f14;
import io.refiner.he0;
import io.refiner.if4;
import io.refiner.kf5;
import io.refiner.ld;
import io.refiner.pt4;
import io.refiner.pw3;
import io.refiner.ve;
import io.refiner.x93;

import java.util.List;

public final class MainApplication extends Application implements pw3 {

	public final f14 mReactNativeHost = new b(this) {

		@Override
		public List l() {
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
		public String i() {
			return "index";
		}

		@Override
		public boolean s() {
			return false;
		}
	};

	@Override
	public f14 a() {
		return mReactNativeHost;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SoLoader.init(this, false);
	}
}

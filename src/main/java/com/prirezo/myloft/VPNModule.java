package com.prirezo.myloft;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.VpnService;

import com.prirezo.myloft.netguard.ServiceSinkhole;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Objects;

/**
 * React Native bridge for the VPN. It requests VPN permission, reports private DNS state and
 * passes proxy settings to ServiceSinkhole.
 */
public class VPNModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final int REQUEST_VPN = 1;
    private boolean isAppForeground = true;
    private Promise configPromise;
    private ReactContext mReactContext;
    private String aProxyIP;
    private int aProxyPort;
    private String aProxyAuth;
    private ReadableArray aWhitelistedDomains;
    private boolean aShouldUseNetworkDNS;

    /**
     * Every broadcast is forwarded to JS as "VPNConnectionEvent" with a fixed message; the intent
     * contents are never read.
     */
    private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getReactContext(VPNModule.this).
                    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                    emit("VPNConnectionEvent", "vpn is connected");
            return;
        }
    };

    public VPNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        LocalBroadcastManager.getInstance(this.mReactContext).registerReceiver(this.mLocalBroadcastReceiver, new IntentFilter("vpn-connection-event"));
        reactContext.addActivityEventListener(this);
    }

    /**
     * The consent screen's answer: granted, the VPN starts with the settings configureVPN stored and
     * configPromise settles as updateVPN's does; refused, it resolves false.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VPN && this.configPromise != null) {
            if (resultCode == Activity.RESULT_OK) {
                updateVPN(this.aProxyIP, this.aProxyPort, this.aProxyAuth, this.aWhitelistedDomains, this.aShouldUseNetworkDNS, this.configPromise);
            } else {
                this.configPromise.resolve(false);
            }
            this.configPromise = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Any failure, such as no active network leaving link null, resolves false instead of
     * rejecting.
     */
    @ReactMethod
    private void isPrivateDNSMode(Promise promise) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) this.mReactContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            LinkProperties link = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
            promise.resolve(link.isPrivateDnsActive());
        } catch (Exception e) {
           promise.resolve(false);
        }
    }

    @ReactMethod
    public void configureVPN(String aProxyIP, int aProxyPort, String aProxyAuth, ReadableArray aWhitelistedDomains, boolean aShouldUseNetworkDNS , Promise promise) {
        // The arguments are stored on the module for onActivityResult, which starts the VPN with them
        // once the user consents.
        this.configPromise = promise;
        this.aProxyIP = aProxyIP;
        this.aProxyPort = aProxyPort;
        this.aProxyAuth = aProxyAuth;
        this.aWhitelistedDomains = aWhitelistedDomains;
        this.aShouldUseNetworkDNS = aShouldUseNetworkDNS;

        Activity activity = getCurrentActivity();

        Intent consentIntent = VpnService.prepare(this.mReactContext);
        // A null from prepare means VPN permission is already granted, so the promise resolves at
        // once. Otherwise the system consent screen opens under REQUEST_VPN and configPromise
        // stays pending until onActivityResult; with no activity attached to show it, it rejects.
        if (consentIntent == null) {
            this.configPromise.resolve(true);
        } else if (activity == null) {
            this.configPromise.reject("ConfigureVPN", "No activity to ask for VPN consent");
        } else {
            activity.startActivityForResult(consentIntent, REQUEST_VPN);
        }
    }

    @Override
    public String getName() {
        return "VPNModule";
    }

    /** The React instance is torn down, e.g. on a JS reload: the receiver goes with this module. */
    @Override
    public void invalidate() {
        LocalBroadcastManager.getInstance(this.mReactContext).unregisterReceiver(this.mLocalBroadcastReceiver);
    }

    @ReactMethod
    public void isVPNConfigured(Promise promise) {
        // Same rule as configureVPN, where null means granted, but the consent screen is never
        // shown.
        Intent intent = VpnService.prepare(this.mReactContext);
        if (intent == null) {
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void stopVPN(Promise promise) {
        ServiceSinkhole.stop("switch off", this.mReactContext, false);
        promise.resolve(true);
    }

    @ReactMethod
    public void updateVPN(String aProxyIP,
                          int aProxyPort,
                          String aProxyAuth,
                          ReadableArray aWhitelistedDomains,
                          boolean aShouldUseNetworkDNS,
                          Promise promise) {
        // Elements go through Objects.toString, so a null entry stays null and numbers become
        // their text form. Any failure, such as a null array, rejects the promise.
        try {
            ArrayList<Object> objectArrayList = aWhitelistedDomains.toArrayList();
            ArrayList<String> domains = new ArrayList<>(objectArrayList.size());
            for(Object element : objectArrayList) {
                domains.add(Objects.toString(element, null));
            }
            ServiceSinkhole.updateProxyDetails(
                    aProxyIP,
                    aProxyPort,
                    aProxyAuth,
                    domains,
                    aShouldUseNetworkDNS,
                    this.mReactContext
            );
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("UpdateVPN", e.getMessage());
        }
    }

    /**
     * Static accessor that the anonymous receiver uses to reach the module's context.
     */
    public static ReactContext getReactContext(VPNModule vpnModule){
        return vpnModule.mReactContext;
    }
}

/*
 * Runs the VPN as a service driven by start intents. updateProxyDetails and stop only build and
 * send intents; onStartCommand does the work on each delivery. A start command tears down the
 * current tunnel before building a new one, so the vpn field holds at most one descriptor. On
 * Android Q and later, a non-empty proxy IP becomes the HTTP proxy of the VPN network; otherwise
 * the tunnel has only its address. Success is announced by the vpn-connection-event local
 * broadcast, while failure is only logged.
 */
package com.prirezo.myloft.netguard;

import android.content.Context;
import android.content.Intent;
import android.net.ProxyInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's VPN. updateProxyDetails (re)starts the VPN with the institute proxy's details in the
 * start intent (the auth stays out of it, since its extras are logged): a tunnel whose network
 * carries the proxy as its HTTP proxy. Once the tunnel is established the local broadcast
 * "vpn-connection-event" tells VPNModule, which forwards it to JS. stop closes it.
 */
public class ServiceSinkhole extends VpnService {
    private static final String TAG = "NetGuard.Service";
    public static final String ACTION_VPN_CONNECTION = "vpn-connection-event";
    public static final String EXTRA_COMMAND = "Command";
    public static final String EXTRA_REASON = "Reason";
    public static final String EXTRA_VPN_ONLY = "VpnOnly";
    public static final String COMMAND_START = "start";
    public static final String COMMAND_STOP = "stop";

    public static final String EXTRA_PROXY_IP = "ProxyIP";
    public static final String EXTRA_PROXY_PORT = "ProxyPort";
    public static final String EXTRA_DOMAINS = "Domains";
    public static final String EXTRA_USE_NETWORK_DNS = "UseNetworkDNS";

    /**
     * The open tunnel's descriptor, or null when there is none; closing it ends the VPN.
     */
    private ParcelFileDescriptor vpn;

    public static void updateProxyDetails(String ip, int port, String auth, List<String> domains,
                                          boolean shouldUseNetworkDNS, Context context) {
        Intent intent = new Intent(context, ServiceSinkhole.class);
        intent.putExtra(EXTRA_COMMAND, COMMAND_START);
        intent.putExtra(EXTRA_REASON, "proxy details updated");
        intent.putExtra(EXTRA_PROXY_IP, ip);
        intent.putExtra(EXTRA_PROXY_PORT, port);
        // putStringArrayListExtra needs an ArrayList. The domains are used only in startVPN's log
        // line.
        intent.putStringArrayListExtra(EXTRA_DOMAINS, new ArrayList<>(domains));
        intent.putExtra(EXTRA_USE_NETWORK_DNS, shouldUseNetworkDNS);
        context.startService(intent);
    }

    public static void stop(String reason, Context context, boolean vpnOnly) {
        Intent intent = new Intent(context, ServiceSinkhole.class);
        intent.putExtra(EXTRA_COMMAND, COMMAND_STOP);
        intent.putExtra(EXTRA_REASON, reason);
        intent.putExtra(EXTRA_VPN_ONLY, vpnOnly);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Util.logExtras(intent);
        // Any intent whose command is not stop, including one with no command, is treated as a
        // start.
        if (COMMAND_STOP.equals(intent.getStringExtra(EXTRA_COMMAND))) {
            stopVPN();
            // vpnOnly true closes the tunnel but keeps the service alive; false also stops the
            // service.
            if (!intent.getBooleanExtra(EXTRA_VPN_ONLY, false)) {
                stopSelf();
            }
        } else {
            // Closing first makes a repeated start replace the tunnel rather than keep the old
            // descriptor open.
            stopVPN();
            startVPN(intent);
        }
        // After killing the process, the system does not recreate the service unless start intents
        // are still pending.
        return START_NOT_STICKY;
    }

    private void startVPN(Intent intent) {
        String proxyIP = intent.getStringExtra(EXTRA_PROXY_IP);
        // The port is 0 when the extra is missing.
        int proxyPort = intent.getIntExtra(EXTRA_PROXY_PORT, 0);
        try {
            Builder builder = new Builder();
            builder.setSession("VPN");
            // The tunnel interface gets one single-host (/32) address.
            builder.addAddress(InetAddress.getByAddress(new byte[]{10, 1, 10, 1}), 32);
            // setHttpProxy exists only from API 29 (Q), so older devices get a tunnel without a
            // proxy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && proxyIP != null && !proxyIP.isEmpty()) {
                builder.setHttpProxy(ProxyInfo.buildDirectProxy(proxyIP, proxyPort));
            }
            // establish returns null when the app has not been prepared as the device's VPN.
            vpn = builder.establish();
        } catch (Exception e) {
            Log.e(TAG, "establish failed: " + e);
        }
        // This is also reached after an exception, because stopVPN had already set vpn to null.
        if (vpn == null) {
            Log.w(TAG, "VPN not established");
            return;
        }
        Log.i(TAG, "VPN established via " + proxyIP + ":" + proxyPort + " for " + intent.getStringArrayListExtra(EXTRA_DOMAINS));
        // Sent only after a successful establish, so receivers hear nothing about failures.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_VPN_CONNECTION));
    }

    private void stopVPN() {
        if (vpn != null) {
            try {
                vpn.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e);
            }
            // Reset after closing, so a later stop or onDestroy does nothing.
            vpn = null;
        }
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }
}

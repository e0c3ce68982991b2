/*
 * Turns connection events into power-statistics work for the push service: onConnected and
 * onClosed capture timestamps and network details and submit a callback to the service's
 * ChannelDispatcher, while connecting and error events do nothing. Neither handler submits
 * anything unless PowerStatsCache.isEnabled allows it for the service.
 */
package app.io;

import com.xiaomi.push.service.XMPushService;

public final class PushConnectionListener implements ConnectionListener {
    public XMPushService service;

    @Override
    public final void onConnecting(Packet packet) {
    }

    @Override
    public final void onError(Packet packet, Exception exc) {
    }

    @Override
    public final void onConnected(Packet packet) {
        XMPushService pushService = this.service;
        // With stats disabled, not even the network type is stored.
        if (!PowerStatsCache.isEnabled(pushService)) {
            return;
        }
        long now = System.currentTimeMillis();
        int networkType = IncomingContext.getCurrentNetworkType();
        // Kept statically so a later onClosed can report the network type seen when the connection
        // came up.
        IncomingContext.lastNetworkType = networkType;
        ChannelDispatcher.getInstance(pushService).submit(new ConnectedCallback(pushService, now), 0);
    }

    @Override
    public final void onClosed(Packet packet, int reason, Exception exc) {
        XMPushService pushService = this.service;
        // The packet must be a PacketWriter or this throws ClassCastException; the channel name is
        // read before the enabled check.
        String channelName = ((PacketWriter) packet).channelName;
        if (!PowerStatsCache.isEnabled(pushService)) {
            return;
        }
        long now = System.currentTimeMillis();
        int currentNetworkType = IncomingContext.getCurrentNetworkType();
        boolean wifiConnected = CallRequest.isWifiConnected(pushService);
        long pingInterval = com.xiaomi.push.service.v0_2.a(pushService).m;
        String wifiDigest;
        synchronized (IncomingContext.class) {
            wifiDigest = IncomingContext.wifiDigest;
        }
        // The last argument is the type stored by onConnected, not the current one, so the
        // callback receives the network type both at connect time and at close time.
        ChannelDispatcher.getInstance(pushService).submit(new NetworkCallback(pushService, channelName, wifiConnected, now, reason, pingInterval, currentNetworkType, wifiDigest, IncomingContext.lastNetworkType), 0);
    }
}

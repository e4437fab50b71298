package com.tapjoy;

// Stand-in for the Tapjoy SDK's connect callback, written from the app's calls.
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}

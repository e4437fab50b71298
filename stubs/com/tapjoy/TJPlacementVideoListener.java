package com.tapjoy;

// Stand-in for the Tapjoy SDK's placement video callbacks, written from the app's calls.
public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoComplete(TJPlacement placement);

    void onVideoError(TJPlacement placement, String error);
}

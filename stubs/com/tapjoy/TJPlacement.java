package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the Tapjoy SDK's placement, written from the app's calls: every request succeeds
// (answered on the main thread) with no offer available, so there is never content to show.
public class TJPlacement {
    private final TJPlacementListener listener;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSuccess(TJPlacement.this);
            }
        });
    }

    public boolean isContentAvailable() {
        return false;
    }

    public boolean isContentReady() {
        return false;
    }

    public void showContent() {
    }
}

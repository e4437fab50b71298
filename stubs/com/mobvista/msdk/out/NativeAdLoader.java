package com.mobvista.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Mobvista ad SDK's native ad loading, written from the app's calls: no network;
// load() answers on the main thread with one plain campaign built here. Views are not tracked.
public class NativeAdLoader {

    public interface Listener {
        void onAdLoaded(List<Campaign> campaigns);
    }

    private final Listener listener;

    public NativeAdLoader(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Campaign> campaigns = new ArrayList<Campaign>();
                campaigns.add(new Campaign("Sample App", "A plain campaign from the ad stand-in.",
                        "", "", "Install", "com.example.sampleapp"));
                listener.onAdLoaded(campaigns);
            }
        });
    }

    public void registerView(View view, List<View> clickViews, Campaign campaign) {
    }

    public void unregisterView() {
    }
}

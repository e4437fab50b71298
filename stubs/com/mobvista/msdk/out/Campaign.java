/*
 * Holds six ad strings fixed at construction and returns them unchanged through getters.
 */
package com.mobvista.msdk.out;

// Stand-in for the Mobvista ad SDK's Campaign (one native ad), written from the app's calls.
public class Campaign {
    private final String appName;
    private final String appDesc;
    private final String imageUrl;
    private final String iconUrl;
    private final String adCall;
    private final String packageName;

    public Campaign(String appName, String appDesc, String imageUrl, String iconUrl, String adCall,
                    String packageName) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.adCall = adCall;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAdCall() {
        return adCall;
    }

    public String getPackageName() {
        return packageName;
    }
}

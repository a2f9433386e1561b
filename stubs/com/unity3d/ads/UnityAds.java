// Stand-in for the Unity Ads SDK, an outside ad service that is not rebuilt here. Nothing in the
// app initializes Unity Ads, so it is never initialized and never ready.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public static boolean isInitialized() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}

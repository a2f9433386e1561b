// Stand-in for the Facebook Audience Network SDK, an outside ad service that is not rebuilt here:
// an empty banner.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Ignores its placement ID and size; loadAd requests nothing and reports to no listener, unlike
 * the SDK's AdView.
 */
public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}

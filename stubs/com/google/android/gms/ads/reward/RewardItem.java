// Stand-in for the Google Mobile Ads SDK, an outside ad service that is not rebuilt here.
package com.google.android.gms.ads.reward;

/**
 * Lacks the real getType and getAmount.
 */
public interface RewardItem {
}

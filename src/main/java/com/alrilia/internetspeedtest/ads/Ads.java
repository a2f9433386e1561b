/*
 * Creates and loads the app's banner ads, and does nothing when MySettings reports that ads are
 * removed. initBanner builds a Google AdView, attaches it to the caller's container and loads a
 * request whose personalization follows the consent SDK's status. initNativeGgFb chooses between
 * that path and a Facebook banner of the BANNER_FB unit.
 */
package com.alrilia.internetspeedtest.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.alrilia.internetspeedtest.R;
import com.alrilia.internetspeedtest.dataset.MySettings;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The app's banners. Nothing is loaded while ads are removed.
 */
public class Ads {

    /**
     * The network extras that ask Google for non-personalized ads.
     */
    public static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Puts a Google banner of the given unit into the container and loads it, non-personalized
     * unless the user consented to personalized ads or is known to be outside the EEA.
     */
    public static void initBanner(String unitId, ViewGroup container, Context context) {
        // The check comes before any view is made, so with ads removed the container is left
        // untouched; initNativeGgFb's Google branch relies on this check.
        if (MySettings.isRemoveAds(context)) {
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        // The view is attached before loading, so it sits in the container even while the request
        // is still pending.
        container.addView(adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        // The extras are added only when both conditions hold. For example, status UNKNOWN with
        // the location in the EEA or unknown gets the non-personalized extras, while status
        // UNKNOWN with a location known to be outside the EEA sends a plain request.
        if (ConsentInformation.getInstance(context).getConsentStatus() != ConsentStatus.PERSONALIZED
                && ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle());
        }
        adView.loadAd(builder.build());
    }

    /**
     * Fills an ad slot: Google's banner, or Facebook's when isFacebook is true.
     */
    public static void initNativeGgFb(ViewGroup container, Context context, boolean isFacebook) {
        if (!isFacebook) {
            initBanner(context.getString(R.string.BANNER_G), container, context);
        } else if (!MySettings.isRemoveAds(context)) {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, context.getString(R.string.BANNER_FB), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            container.addView(adView);
            adView.loadAd();
        }
    }
}

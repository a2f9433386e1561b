/*
 * Static helpers for the app's outgoing intents (Play Store pages and a feedback email), plus
 * today's date as text and a check for an active connection.
 */
package com.alrilia.internetspeedtest.dataset;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.alrilia.internetspeedtest.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Helpers {

    public static String getCurrentDate() {
        // Locale.US keeps ASCII digits and a fixed pattern whatever the device locale, so strings
        // for the same day always compare equal.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static void callPlayStore(Context context, String packageName) {
        openStore(context, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void callPublisherPlayStore(Context context, String developerName) {
        // Uri.encode escapes spaces and other reserved characters in the name before it goes into
        // either URI.
        openStore(context, "market://search?q=pub:" + Uri.encode(developerName),
                "https://play.google.com/store/apps/developer?id=" + Uri.encode(developerName));
    }

    /**
     * Opens the store app, or the store's web page where no store app answers.
     */
    private static void openStore(Context context, String marketUri, String webUri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }

    public static void feedback(Context context) {
        // ACTION_SENDTO with a bare mailto URI limits the targets to email apps. There is no
        // fallback, so on a device without one, startActivity below throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(intent);
    }

    public static boolean isConnectedInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as not connected.
        return info != null && info.isConnected();
    }
}

/*
 * Static helpers that save and read the app's settings in one private SharedPreferences file,
 * whose name is held in SETTINGS. Each getter opens that file and returns the stored value for one
 * key, or a fixed default if the key was never written. Each setter writes one key through its own
 * editor and calls apply(), which updates the in-memory values at once and writes to disk in the
 * background. The class keeps no state of its own: all shared state lives in the preferences file,
 * so any Context from the same app sees the same values. The last map location is the one compound
 * value: it is stored as two text keys and rebuilt into a LatLng on read.
 */
package com.alrilia.internetspeedtest.dataset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds no instances: every member is static and takes the Context it needs to open the
 * preferences file on each call.
 */
public class MySettings {
    /**
     * Latitude is stored as text, not as a double, so it is read back with getString and parsed in
     * getLastLocation.
     */
    private static final String MAP_LAT = "map_lat";

    /**
     * Longitude is stored as text, in the same way as MAP_LAT, and the two are always written
     * together by setLastLocation.
     */
    private static final String MAP_LNG = "map_lng";

    /**
     * Every method opens the same file under this name. Renaming it makes all earlier values
     * unreachable, and every getter then falls back to its default.
     */
    private static String SETTINGS = "my_settings";

    /**
     * Key strings below are what the stored data is found by. Changing one makes the value saved
     * under the old key invisible, and the getter returns its default.
     */
    private static String UNIT = "unit";

    private static String LANGUAGE = "language";

    private static String INET_NAME = "inet_name";

    private static String IP_ADDRESS = "inet_ip";

    private static String HOST_IP = "host_ip";

    private static String REMOVE_ADS = "remove_ads";

    private static String RATE_APP = "rate_app";

    private static String SOUND_ON = "sound_on";

    private static String VIBRATE_ON = "vibrate_on";

    private static String NOTI_ON = "notification_on";

    /**
     * Stored and read as a long. SharedPreferences throws ClassCastException if a key is read with
     * a type other than the one it was written with, so the put and get calls for each key must
     * keep matching types.
     */
    private static String REWARD_VIDEO_ADD = "rewarded_video_test_add";

    private static String LAST_LOCATION_ENABLE = "last_location_enable";

    private static String MAP_PERMISSION_ASK = "map_permission_asked";

    private static String LIMIT_HISTORY = "limit_history";

    private static String NETWORK_OPERATOR = "network_operator";

    private static String CONFIG_MORE_GAME = "config_more_game";

    private static String CONFIG_GG_FB = "config_gg_fb";

    private static String CONFIG_PAGE_CHANGE= "config_page_change";

    /**
     * Returns false until setMapPermissionAsked(context, true) has been called at least once.
     */
    public static boolean isMapPermissionAsked(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(MAP_PERMISSION_ASK, false);
    }

    public static void setMapPermissionAsked(Context context,boolean isPermissionAsked){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(MAP_PERMISSION_ASK, isPermissionAsked);
        sharedPreferencesEditor.apply();
    }

    /**
     * Stored as free text with no check. getUnit returns whatever string was passed here.
     */
    public static void setUnit(Context context, String unit) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(UNIT, unit);
        sharedPreferencesEditor.apply();
    }

    /**
     * Falls back to "Mbps" when no unit has been saved, so a fresh install reports in that unit.
     */
    public static String getUnit(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(UNIT, "Mbps");
    }

    /**
     * Splits the point into two separate edits, latitude first and then longitude. Passing a null
     * latLng throws NullPointerException before anything is written.
     */
    public static void setLastLocation(Context context, LatLng latLng) {
        setLat(context, latLng.latitude);
        setLng(context, latLng.longitude);
    }

    /**
     * Parses the two stored strings back into doubles. If nothing was ever saved, both defaults
     * are "0", so the result is LatLng(0.0, 0.0). For example, stored "21.0285" and "105.8542"
     * give LatLng(21.0285, 105.8542).
     */
    public static LatLng getLastLocation(Context context){
        double lat = Double.parseDouble(getLat(context));
        double lng = Double.parseDouble(getLng(context));
        LatLng latLng = new LatLng(lat, lng);
        return latLng;
    }

    /**
     * String.valueOf(double) produces text that Double.parseDouble turns back into the same
     * double, so a save followed by a load keeps the coordinate exactly.
     */
    private static void setLat(Context context, double lat) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(MAP_LAT, String.valueOf(lat));
        sharedPreferencesEditor.apply();
    }

    /**
     * Defaults to "0" rather than an empty string so that Double.parseDouble in getLastLocation
     * always gets a number.
     */
    private static String getLat(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(MAP_LAT, "0");
    }

    private static void setLng(Context context, double lng) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(MAP_LNG, String.valueOf(lng));
        sharedPreferencesEditor.apply();
    }

    private static String getLng(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(MAP_LNG, "0");
    }

    /**
     * Falls back to "English" when no language has been saved.
     */
    public static String getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LANGUAGE,
                "English");
    }

    public static void setLanguage(Context context, String language) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(LANGUAGE, language);
        sharedPreferencesEditor.apply();
    }

    public static void setInternetName(Context context, String inetName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(INET_NAME, inetName);
        sharedPreferencesEditor.apply();
    }

    /**
     * Returns an empty string when the key is unset, so a caller cannot tell "never saved" apart
     * from "saved as empty".
     */
    public static String getInternetName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(INET_NAME, "");
    }

    public static void setIpAddress(Context context, String ipAddress) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(IP_ADDRESS, ipAddress);
        sharedPreferencesEditor.apply();
    }

    /**
     * Returns "" until setIpAddress has stored a value. Callers that need an address should check
     * for the empty string.
     */
    public static String getIpAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(IP_ADDRESS, "");
    }

    public static void setHostIP(Context context, String hostIP) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(HOST_IP, hostIP);
        sharedPreferencesEditor.apply();
    }

    /**
     * Returns "" until setHostIP has stored a value, in the same way as getIpAddress.
     */
    public static String getHostIP(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(HOST_IP, "");
    }

    /**
     * Defaults to false, so ads count as not removed until putRemoveAds(context, true) is called.
     */
    public static boolean isRemoveAds(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(REMOVE_ADS, false);
    }
    public static void putRemoveAds(Context context, boolean premium) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(REMOVE_ADS, premium);
        sharedPreferencesEditor.apply();
    }

    /**
     * Stored as an int and defaulting to 0. Its meaning is given only by the code that calls
     * putRateApp.
     */
    public static int getRateApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(RATE_APP, 0);
    }

    public static void putRateApp(Context context, int rateapp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putInt(RATE_APP, rateapp);
        sharedPreferencesEditor.apply();
    }


    /**
     * Defaults to true: sound counts as on until it is explicitly turned off.
     */
    public static boolean isSoundsOn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SOUND_ON, true);
    }

    public static void setSoundsOn(Context context, boolean soundsOn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(SOUND_ON, soundsOn);
        sharedPreferencesEditor.apply();
    }

    /**
     * Defaults to true, like isSoundsOn, so vibration counts as on until it is set to false.
     */
    public static boolean isVibrate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(VIBRATE_ON, true);
    }

    public static void setVibrate(Context context, boolean vibrate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(VIBRATE_ON, vibrate);
        sharedPreferencesEditor.apply();
    }

    /**
     * Defaults to true, so notifications count as on until setNoti(context, false) is called.
     */
    public static boolean isNotiOn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(NOTI_ON, true);
    }

    public static void setNoti(Context context, boolean notiOn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(NOTI_ON, notiOn);
        sharedPreferencesEditor.apply();
    }

    /**
     * Returns 1 when nothing is stored. The value must have been written with putLong (via
     * setAddOnVideoReward), or the read throws.
     */
    public static long getAddOnVideoReward(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(REWARD_VIDEO_ADD, 1);
    }

    public static void setAddOnVideoReward(Context context, long number) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putLong(REWARD_VIDEO_ADD, number);
        sharedPreferencesEditor.apply();
    }

    /**
     * Defaults to false, so the saved location counts as disabled until
     * setLastLocationEnable(context, true) is called.
     */
    public static boolean getLastLocationEnable(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(LAST_LOCATION_ENABLE, false);
    }

    public static void setLastLocationEnable(Context context, boolean enable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(LAST_LOCATION_ENABLE, enable);
        sharedPreferencesEditor.apply();
    }

    public static void setLimitHistory(Context context, int limit) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putInt(LIMIT_HISTORY, limit);
        sharedPreferencesEditor.apply();
    }

    /**
     * Falls back to 10 when no limit has been saved.
     */
    public static int getLimitHistory(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(LIMIT_HISTORY, 10);
    }

    public static void setNetworkOperator(Context context, String networkOperator) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(NETWORK_OPERATOR, networkOperator);
        sharedPreferencesEditor.apply();
    }

    /**
     * Returns "" when no operator has been stored.
     */
    public static String getNetworkOperator(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(NETWORK_OPERATOR, "");
    }

    public static void putConfigMoregame(Context context, String data) {
        final SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = settings.edit();
        myeditor.putString(CONFIG_MORE_GAME, data);
        myeditor.apply();
    }

    /**
     * The default is the text "false", not a boolean, so callers must compare strings. Any stored
     * string, including "true", comes back unchanged.
     */
    public static String getConfigMoregame(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return settings.getString(CONFIG_MORE_GAME, "false");
    }

    public static void putConfigGgFb(Context context, int data) {
        final SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = settings.edit();
        myeditor.putInt(CONFIG_GG_FB, data);
        myeditor.apply();
    }

    /**
     * Falls back to 70 when nothing is stored. The value is written with putInt by putConfigGgFb,
     * and the two must keep that type.
     */
    public static int getConfigGgFb(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return settings.getInt(CONFIG_GG_FB, 70);
    }

    /**
     * Falls back to 5 when nothing is stored. The value is read as a long, so it must only be
     * written through putConfigPageChange, which uses putLong.
     */
    public static long getConfigPageChange(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return settings.getLong(CONFIG_PAGE_CHANGE, 5);
    }

    /**
     * Writes a long to match the getLong read in getConfigPageChange. Writing this key as an int
     * elsewhere would make that read throw ClassCastException.
     */
    public static void putConfigPageChange(Context context, long data) {
        final SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = settings.edit();
        myeditor.putLong(CONFIG_PAGE_CHANGE, data);
        myeditor.apply();
    }
}

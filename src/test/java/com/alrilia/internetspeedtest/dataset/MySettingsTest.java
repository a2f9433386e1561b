/*
 * Checks every MySettings getter against its default. It then writes a non-default value through
 * each setter and reads all of them back, so a wrong default fails here, and so does a setter and
 * getter pair that uses different keys. Robolectric gives each test a fresh application, so the
 * first block sees empty preferences.
 */
package com.alrilia.internetspeedtest.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySettingsTest {

    @Test
    public void eachSettingHasItsDefaultAndReadsBackWhatWasStored() {
        // Every read here happens before any write, so each getter must supply its own default.
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(MySettings.isMapPermissionAsked(context));
        assertEquals("Mbps", MySettings.getUnit(context));
        assertEquals(new LatLng(0, 0), MySettings.getLastLocation(context));
        assertEquals("English", MySettings.getLanguage(context));
        assertEquals("", MySettings.getInternetName(context));
        assertEquals("", MySettings.getIpAddress(context));
        assertEquals("", MySettings.getHostIP(context));
        assertFalse(MySettings.isRemoveAds(context));
        assertEquals(0, MySettings.getRateApp(context));
        assertTrue(MySettings.isSoundsOn(context));
        assertTrue(MySettings.isVibrate(context));
        assertTrue(MySettings.isNotiOn(context));
        // The video reward defaults to 1 and is compared as a long, which the later read-back of
        // 3_000_000_000 relies on.
        assertEquals(1, MySettings.getAddOnVideoReward(context));
        assertFalse(MySettings.getLastLocationEnable(context));
        assertEquals(10, MySettings.getLimitHistory(context));
        assertEquals("", MySettings.getNetworkOperator(context));
        // The more-games flag is kept as the text "false", not as a boolean.
        assertEquals("false", MySettings.getConfigMoregame(context));
        assertEquals(70, MySettings.getConfigGgFb(context));
        assertEquals(5, MySettings.getConfigPageChange(context));

        MySettings.setMapPermissionAsked(context, true);
        MySettings.setUnit(context, "MB/s");
        // LatLng equality compares the coordinates exactly, so the stored pair must come back as
        // these same doubles.
        MySettings.setLastLocation(context, new LatLng(21.0285, 105.8542));
        // A non-ASCII name checks that the text comes back from storage unchanged.
        MySettings.setLanguage(context, "Tiếng Việt");
        MySettings.setInternetName(context, "Home Wi-Fi");
        MySettings.setIpAddress(context, "192.0.2.1");
        MySettings.setHostIP(context, "198.51.100.2");
        MySettings.putRemoveAds(context, true);
        MySettings.putRateApp(context, 4);
        MySettings.setSoundsOn(context, false);
        MySettings.setVibrate(context, false);
        MySettings.setNoti(context, false);
        // 3_000_000_000 is above Integer.MAX_VALUE (2_147_483_647), so the read-back fails if the
        // value passes through an int on the way.
        MySettings.setAddOnVideoReward(context, 3_000_000_000L);
        MySettings.setLastLocationEnable(context, true);
        MySettings.setLimitHistory(context, 25);
        MySettings.setNetworkOperator(context, "Viettel");
        MySettings.putConfigMoregame(context, "true");
        MySettings.putConfigGgFb(context, 30);
        MySettings.putConfigPageChange(context, 3);

        // All writes come before any read, so a setter that overwrites another setting's key also
        // shows up as a failure here.
        assertTrue(MySettings.isMapPermissionAsked(context));
        assertEquals("MB/s", MySettings.getUnit(context));
        assertEquals(new LatLng(21.0285, 105.8542), MySettings.getLastLocation(context));
        assertEquals("Tiếng Việt", MySettings.getLanguage(context));
        assertEquals("Home Wi-Fi", MySettings.getInternetName(context));
        assertEquals("192.0.2.1", MySettings.getIpAddress(context));
        assertEquals("198.51.100.2", MySettings.getHostIP(context));
        assertTrue(MySettings.isRemoveAds(context));
        assertEquals(4, MySettings.getRateApp(context));
        assertFalse(MySettings.isSoundsOn(context));
        assertFalse(MySettings.isVibrate(context));
        assertFalse(MySettings.isNotiOn(context));
        assertEquals(3_000_000_000L, MySettings.getAddOnVideoReward(context));
        assertTrue(MySettings.getLastLocationEnable(context));
        assertEquals(25, MySettings.getLimitHistory(context));
        assertEquals("Viettel", MySettings.getNetworkOperator(context));
        assertEquals("true", MySettings.getConfigMoregame(context));
        assertEquals(30, MySettings.getConfigGgFb(context));
        assertEquals(3, MySettings.getConfigPageChange(context));

        // A null unit removes the key, and the default comes back.
        MySettings.setUnit(context, null);
        assertEquals("Mbps", MySettings.getUnit(context));
    }
}

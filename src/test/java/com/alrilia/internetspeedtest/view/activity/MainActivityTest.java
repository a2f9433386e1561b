/*
 * Drives MainActivity under Robolectric through startup, the location-permission flow, the choice
 * of nearest server, the broadcasts it listens for, its dialogs, its notification and its ads. The
 * tests assert on visible text, started intents, shown dialogs and stored settings. Each test
 * starts the activity with start() or startAt(), which run the full lifecycle and then drain the
 * paused main looper. Every broadcast goes through send(), which drains the looper again, because
 * delivery and posted work only happen while it runs. setUp also makes AsyncTask work run inline,
 * so network look-ups finish inside start() or send().
 */
package com.alrilia.internetspeedtest.view.activity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alrilia.internetspeedtest.R;
import com.alrilia.internetspeedtest.dataset.Helpers;
import com.alrilia.internetspeedtest.dataset.MySettings;
import com.alrilia.internetspeedtest.model.database.MyDatabase;
import com.alrilia.internetspeedtest.model.object.Server;
import com.alrilia.internetspeedtest.service.ParseData;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Coarse then fine, the order the activity requests them in; assertArrayEquals compares order,
     * so swapping them fails every request check here.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private Application app;
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;
    /**
     * Belongs to the most recently started activity and is used to drive pause, resume and
     * destroy; a second start() replaces it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = app.getSystemService(LocationManager.class);
        connectivityManager = app.getSystemService(ConnectivityManager.class);
        // Each test has its own application and files: drop what the last one left in statics.
        ReflectionHelpers.setStaticField(MyDatabase.class, "instance", null);
        MainActivity.resumeCheckPms = false;
        // Runs GetHostIP's look-ups at once, so that their results are posted before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setup() runs create, start, post-create, resume and visible. The idle afterwards runs what
     * those steps posted, such as the first dialog and the interstitial load, before the test
     * looks at anything.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Permission and fix are set before start(), so the activity's first location check already
     * finds a GPS position and picks a server without any dialog.
     */
    private MainActivity startAt(double lat, double lng) {
        shadowOf(app).grantPermissions(LOCATION);
        setFix(lat, lng);
        return start();
    }

    /**
     * Only the GPS provider gets a last known location; the other providers stay empty.
     */
    private void setFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Runs everything already due on the paused main looper without moving the clock; delayed
     * posts need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper clock, so posts delayed by up to millis also run.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Looks the view up from root and casts it. An absent id gives a NullPointerException, and a
     * view that is not text gives a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, which also reaches the views inside every page the
     * pager has attached.
     */
    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Builds a single-pointer event at (x, 10), with the down time and the event time both set to
     * now and no meta state.
     */
    private static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
    }

    /**
     * Counts the children of an ad container: 1 where a banner was put in, 0 where none was.
     */
    private static int banners(Dialog dialog, int id) {
        return ((ViewGroup) dialog.findViewById(id)).getChildCount();
    }

    /**
     * Robolectric posts broadcast delivery to the main looper, so the idle is what makes the
     * receivers run before the next assertion.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /** Back while the app is rated, so that no rate dialog comes: the quit sheet, 300 ms later. */
    private Dialog backToQuitSheet(MainActivity activity) {
        MySettings.putRateApp(app, 5);
        activity.onBackPressed();
        idleFor(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The type check tells the quit sheet apart from the other dialogs that the same back
        // press could show.
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        return sheet;
    }

    /** The rate dialog comes on 3 backs in 10: press back until it does. */
    private Dialog backToRateDialog(MainActivity activity) {
        // Bounded at 100, so a dialog that never comes fails with a message instead of looping
        // forever.
        for (int i = 0; i < 100; i++) {
            activity.onBackPressed();
            idleFor(300);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog.findViewById(R.id.simpleRatingBar) != null) {
                return dialog;
            }
            // Any other dialog is closed, so it does not stay showing under the next back press.
            dialog.dismiss();
        }
        throw new AssertionError("no rate dialog in 100 backs");
    }

    /** Taps the star bar where the given fraction of its stars ends. */
    private static void tapStars(Dialog dialog, float fraction) {
        View bar = dialog.findViewById(R.id.simpleRatingBar);
        // x starts after the left padding and moves across the content width; with a width of 500
        // and no padding, fraction 0.3 gives x = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A down and an up at the same x make a tap, which the bar turns into a rating at that
        // position.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x));
    }

    /**
     * Reads the test_count row for today's date as Helpers formats it. The count check also proves
     * that no start adds a second row for the same day.
     */
    private int todaysTestLimit() {
        Cursor cursor = MyDatabase.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT test_limit FROM test_count WHERE date = ?", new String[]{Helpers.getCurrentDate()});
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            // Closed in finally, so a failed assertion does not leave the cursor open.
            cursor.close();
        }
    }

    private String notificationText() {
        // Takes the first posted notification; with none posted, get(0) throws, so the tests that
        // expect no notification check for emptiness directly.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void startShowsFourTabsOverFourPagesAndMakesOneTestCountRowADay() {
        MainActivity activity = start();
        ViewGroup tabBar = activity.findViewById(R.id.ntb);
        String[] titles = {"Speed test", "Map", "History", "Settings"};
        assertEquals(titles.length, tabBar.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabBar.getChildAt(i)).getText().toString());
        }
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        // A fresh database has no history rows, so the empty-history label shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_history).getVisibility());
        // A second start on the same day must reuse today's row; 5 is the daily limit while ads
        // are not removed.
        start();
        assertEquals(5, todaysTestLimit());
    }

    @Test
    public void removedAdsGiveUnlimitedTestsAndNoBanners() {
        // Set before start(), so the activity reads it both when making today's row and when
        // filling the ad containers.
        MySettings.putRemoveAds(app, true);
        MainActivity activity = start();
        assertEquals(999999, todaysTestLimit());
        assertEquals(0, banners(backToQuitSheet(activity), R.id.lnNative));
        // The intent carries no detail extra; only the error dialog's banner container is checked,
        // and it must be empty.
        send(new Intent("action_internet_error"));
        assertEquals(0, banners(ShadowDialog.getLatestDialog(), R.id.ln_banner));
    }

    @Test
    public void firstStartExplainsThenAsksForLocation() {
        MainActivity activity = start();
        // On a first start, with permission never asked, the explanation dialog comes before any
        // system request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.permission_ok).performClick();
        assertFalse(dialog.isShowing());
        // Only after OK does the system request go out, for both location permissions.
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deniedLocationGivesAToastOrTheAppSettingsDialogAndIsAskedAgainOnReturn() {
        MainActivity activity = start();
        int[] denied = {PERMISSION_DENIED, PERMISSION_DENIED};
        // With the rationale flag set, a denial only shows a toast. With it cleared, the denial is
        // treated as permanent and the dialog pointing to the app settings appears.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        activity.onRequestPermissionsResult(1, LOCATION, denied);
        assertEquals("You have denied the permission", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], false);
        activity.onRequestPermissionsResult(1, LOCATION, denied);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, banners(dialog, R.id.ln_banner));
        dialog.findViewById(R.id.tv_turn_mission).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.alrilia.internetspeedtest", settings.getDataString());
        // Opening the settings makes no new request by itself.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Only coming back through onResume asks again, which is why the controller replays pause
        // and resume.
        controller.pause().resume();
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void grantedLocationShowsTheNearestServerOnBothPages() {
        MainActivity activity = start();
        shadowOf(app).grantPermissions(LOCATION);
        // A fix in London; the nearest server in the list is the London one asserted below.
        setFix(51.5, -0.12);
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        idle();
        assertEquals("BT", text(activity, R.id.tv_sponsor));
        assertEquals("London, United Kingdom", text(activity, R.id.tv_server_location));
        assertEquals("BT\nLondon, United Kingdom", text(activity, R.id.tv_server));
        assertEquals("Your location: 51.5000, -0.1200", text(activity, R.id.tv_location));
        // The fix is also saved as the last location.
        assertEquals(new LatLng(51.5, -0.12), MySettings.getLastLocation(app));
        // A location-update listener is registered while the activity lives and is gone once
        // destroy has run.
        assertFalse(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());
        activity.findViewById(R.id.tv_server).performClick();
        // The server sheet lists only the ten nearest servers.
        assertEquals(10, ((ListView) activity.findViewById(R.id.lv_servers)).getAdapter().getCount());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theOperatorsServerIsPreferredOnlyAmongTheTenNearest() {
        // A lowercase operator name still selects the matching sponsor among the ten nearest, so
        // the match does not depend on case.
        MySettings.setNetworkOperator(app, "vnpt");
        assertEquals("VNPT", text(startAt(21.03, 105.85), R.id.tv_sponsor));
        // Singapore is the eleventh nearest to Hanoi.
        MySettings.setNetworkOperator(app, "Singtel");
        // Fix and permission from startAt still hold; with the operator's server outside the ten
        // nearest, the nearest server is shown.
        MainActivity activity = start();
        assertEquals("Viettel", text(activity, R.id.tv_sponsor));
        // With fewer than ten servers, all of them are looked through.
        ParseData.serverList = new ArrayList<>(ParseData.serverList.subList(0, 3));
        setFix(16.05, 108.2);
        // Replaying a granted result reruns the location look-up with the new fix against the
        // three-server list.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        idle();
        assertEquals("FPT Telecom", text(activity, R.id.tv_sponsor));
    }

    @Test
    public void theSavedLocationServesWhenThereIsNoFix() {
        shadowOf(app).grantPermissions(LOCATION);
        // No GPS fix is set, so with the enable flag on, the saved position is what chooses the
        // server.
        MySettings.setLastLocation(app, new LatLng(35.7, 139.7));
        MySettings.setLastLocationEnable(app, true);
        assertEquals("NTT", text(start(), R.id.tv_sponsor));
    }

    @Test
    public void withNoLocationAtAllGpsIsForcedUntilAProviderIsTurnedOn() {
        MainActivity activity = start();
        shadowOf(app).grantPermissions(LOCATION);
        // Permission is granted, but there is no fix and no saved location, so the activity opens
        // the GPS dialog.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        assertEquals(1, banners(gps, R.id.ln_banner));
        gps.findViewById(R.id.tv_turn_gps).performClick();
        // The turn-on button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Provider changes reach the activity through the looper. A disabled GPS keeps the dialog
        // open, and enabling it closes the dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertTrue(gps.isShowing());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        assertFalse(gps.isShowing());
        // As with the app settings, the new permission request waits for onResume.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        controller.pause().resume();
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void serverAndExternalIPsFollowServerAndConnectivityChanges() throws Exception {
        MainActivity activity = startAt(21.03, 105.85);
        // The shipped hosts resolve nowhere on this machine, and a failed server look-up skips the
        // external one.
        assertEquals("Server IP: Undetected", text(activity, R.id.tv_server_ip));
        assertEquals("Server IP: Undetected\nYour IP: Undetected", text(activity, R.id.tv_ip));

        // Added to the shared static list so that the change-server broadcast can find it by host;
        // its third and fourth arguments make up the location text "Here, This machine".
        ParseData.serverList.add(new Server("localhost:8080", "Loopback", "Here", "This machine", 0, 0));
        // The external-address request goes through a proxy on this machine, which answers it.
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket client = proxy.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                // The request's headers end at the first empty line, after which the response can
                // be written.
                while (!request.readLine().isEmpty()) {
                    // the request's headers
                }
                // An HTTP/1.0 reply without Content-Length: closing the socket at the end of the
                // try is what ends the body, which is the single address line.
                client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n203.0.113.7\n".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
        // Java's built-in HTTP client sends plain-http requests through the proxy these properties
        // name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        try {
            // With AsyncTasks inline, both look-ups finish inside this call, so the properties are
            // cleared only after the request has used them.
            send(new Intent("action_change_server").putExtra("intent_send_host", "localhost:8080"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            // Closing the listening socket stops any further connection from reaching the proxy.
            proxy.close();
        }
        assertEquals("Loopback", text(activity, R.id.tv_sponsor));
        assertEquals("Server IP: 127.0.0.1", text(activity, R.id.tv_server_ip));
        assertEquals("Your IP: 203.0.113.7", text(activity, R.id.tv_external_ip));
        assertEquals("Loopback\nHere, This machine", text(activity, R.id.tv_server));
        assertEquals("Server IP: 127.0.0.1\nYour IP: 203.0.113.7", text(activity, R.id.tv_ip));

        // Without the proxy the external look-up fails; the chosen server stays.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Server IP: 127.0.0.1", text(activity, R.id.tv_server_ip));
        assertEquals("Your IP: Undetected", text(activity, R.id.tv_external_ip));
        assertEquals("Loopback\nHere, This machine", text(activity, R.id.tv_server));
        assertEquals("Server IP: 127.0.0.1\nYour IP: Undetected", text(activity, R.id.tv_ip));
    }

    @Test
    public void aPickInTheMapSheetSwitchesBothPagesAndBackClosesTheSheetFirst() {
        MainActivity activity = startAt(21.03, 105.85);
        ListView sheet = activity.findViewById(R.id.lv_servers);
        activity.findViewById(R.id.tv_server).performClick();
        // Back with the sheet open only hides the sheet; waiting 1000 ms gives any delayed dialog
        // time to appear, and none does.
        activity.onBackPressed();
        idleFor(1000);
        assertEquals(View.GONE, sheet.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.tv_server).performClick();
        // Position 1 is the second-nearest server to the Hanoi fix; position 0 is the nearest, the
        // one start() chose.
        sheet.performItemClick(null, 1, 1);
        idle();
        assertEquals(View.GONE, sheet.getVisibility());
        assertEquals("VNPT", text(activity, R.id.tv_sponsor));
        assertEquals("VNPT\nHanoi, Vietnam", text(activity, R.id.tv_server));
    }

    @Test
    public void historyShowsTheNewestRowsInTheChosenUnit() {
        MyDatabase database = MyDatabase.getInstance(app);
        // Day d gets ping d, download 8·(d−12) and upload 4·(d−12), so day 15 stores 24 and 12.
        for (int day = 13; day <= 15; day++) {
            ContentValues row = new ContentValues();
            row.put("date", "2026-12-" + day);
            row.put("ping", day);
            row.put("download", 8.0 * (day - 12));
            row.put("upload", 4.0 * (day - 12));
            database.getWritableDatabase().insert("history", null, row);
        }
        // A history limit of 2 keeps only the two newest rows, day 15 first.
        MySettings.setLimitHistory(app, 2);
        MySettings.setUnit(app, "MB/s");
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.lv_history);
        assertEquals(2, list.getAdapter().getCount());
        // For MB/s the stored values are divided by 8: 24 becomes 3.00 and 12 becomes 1.50.
        assertEquals("2026-12-15, Ping 15 ms, Download 3.00 MB/s, Upload 1.50 MB/s", list.getAdapter().getItem(0));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_history).getVisibility());

        MySettings.setUnit(app, "KB/s");
        send(new Intent("action_update_unit"));
        // For KB/s the stored value is divided by 8 and multiplied by 1000: day 14's 16 becomes
        // 2000.00 and its 8 becomes 1000.00.
        assertEquals("2026-12-14, Ping 14 ms, Download 2000.00 KB/s, Upload 1000.00 KB/s", list.getAdapter().getItem(1));
        assertEquals("KB/s", text(activity, R.id.tv_download_unit));
        assertEquals("KB/s", text(activity, R.id.tv_upload_unit));
    }

    @Test
    public void touchingAHistoryRowStopsPagingUntilTheTouchEnds() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        View list = activity.findViewById(R.id.lv_history);
        // While a history row is held, the pager refuses touches, so a drag on the list cannot
        // turn the page; the up restores paging.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10)));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        assertTrue(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10)));
    }

    @Test
    public void aTestLocksPagingTabsAndBackUntilRetest() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        ViewGroup tabBar = activity.findViewById(R.id.ntb);
        // Tab 2 is chosen first, so the tab click during the test can be seen to have no effect.
        tabBar.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Clears the startup permission dialog from the record, so the null check after back
        // proves that back shows nothing during a test.
        ShadowDialog.reset();
        send(new Intent("action_testing"));
        tabBar.getChildAt(1).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10)));
        activity.onBackPressed();
        idleFor(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, tabBar.getVisibility());

        ((TextView) activity.findViewById(R.id.tv_download)).setText("42");
        // The reset broadcast unlocks paging, tabs and back, and returns to page 0.
        send(new Intent("action_reset"));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        assertEquals("0", text(activity, R.id.tv_download));
        assertTrue(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10)));
        tabBar.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void aNetworkErrorShowsItsDetailAndContinueRetests() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Starting from a page other than 0 shows that continue moves back to the first page.
        pager.setCurrentItem(3);
        send(new Intent("action_internet_error").putExtra("detail_net_fail", "timeout"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Detail: timeout", text(dialog.getWindow().getDecorView(), R.id.tv_detail));
        assertEquals(1, banners(dialog, R.id.ln_banner));
        dialog.findViewById(R.id.tv_continue).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theNotificationShowsTheConnectionWhileItIsOn() {
        MainActivity activity = start();
        // The text follows the active network's type name, read from the same connectivity manager
        // the activity uses.
        assertEquals("Connected via " + connectivityManager.getActiveNetworkInfo().getTypeName(), notificationText());
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("No connection", notificationText());

        View notificationSwitch = activity.findViewById(R.id.sw_notification);
        // Turning the switch off stores false and removes the notification while keeping the
        // switch usable; later connectivity changes post nothing.
        notificationSwitch.performClick();
        idle();
        assertFalse(MySettings.isNotiOn(app));
        assertTrue(notificationSwitch.isEnabled());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // Turned back on, the notification reappears with the current state, which is still no
        // connection.
        notificationSwitch.performClick();
        idle();
        assertEquals("No connection", notificationText());
    }

    @Test
    public void aLanguageChangeFinishes() {
        MainActivity activity = start();
        send(new Intent("action_language_changed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkPmsAsksForLocationAgain() {
        MainActivity activity = start();
        // The broadcast asks for both permissions right away, without waiting for onResume.
        send(new Intent("action_check_pms"));
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void quitOpensTheExitScreenAndCancelStays() {
        MainActivity activity = start();
        Dialog sheet = backToQuitSheet(activity);
        // The quit sheet carries one native ad while ads are not removed.
        assertEquals(1, banners(sheet, R.id.lnNative));
        sheet.findViewById(R.id.tv_cancel).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(activity.isFinishing());

        backToQuitSheet(activity).findViewById(R.id.tv_quit).performClick();
        assertTrue(activity.isFinishing());
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitScreen.class.getName(), exit.getComponent().getClassName());
        // ExitScreen is started from the captured intent; 2000 ms on the clock is enough for it to
        // finish itself.
        ExitScreen exitScreen = Robolectric.buildActivity(ExitScreen.class, exit).setup().get();
        idleFor(2000);
        assertTrue(exitScreen.isFinishing());
    }

    @Test
    public void theRateDialogLabelsStarsAndSendsLowRatingsToMailAndHighOnesToTheStore() {
        MainActivity activity = start();
        Dialog rate = backToRateDialog(activity);
        // A tap 30% across the bar, which is expected to be labelled "Not good" and stored as 2.
        tapStars(rate, 0.3f);
        assertEquals("Not good", text(rate.getWindow().getDecorView(), R.id.text_rate));
        rate.findViewById(R.id.ln_submit).performClick();
        idle();
        // A low rating opens a mail composer instead of the store.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(2, MySettings.getRateApp(app));
        // After the mail, the quit sheet follows.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.dismiss();

        // Clearing the stored rating lets the rate dialog come again.
        MySettings.putRateApp(app, 0);
        rate = backToRateDialog(activity);
        // Near the right end of the bar gives the top rating: "Excellent", the store page, and 5
        // stored.
        tapStars(rate, 0.98f);
        assertEquals("Excellent", text(rate.getWindow().getDecorView(), R.id.text_rate));
        rate.findViewById(R.id.ln_submit).performClick();
        assertEquals("market://details?id=com.alrilia.internetspeedtest", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(5, MySettings.getRateApp(app));
    }

    @Test
    public void moreAppsOpensTheDevelopersStorePage() {
        MainActivity activity = start();
        activity.findViewById(R.id.imgMoregame).performClick();
        assertEquals("market://search?q=pub:Alrilia", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theGiftVideoNeedsAConnectionThenWaitsForTheVideoAndRewards() {
        MainActivity activity = start();
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // Kept so that the same network can be restored for the second attempt.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        acceptGift(activity);
        // Without a connection the gift only shows a toast.
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        acceptGift(activity);
        // The wait dialog is the latest one shown and is already dismissed when idle() returns,
        // with the thank-you toast showing.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertFalse(wait.isShowing());
        assertEquals("We hope you like it! Thannk you", ShadowToast.getTextOfLatestToast());
        // 15 s later no other toast has replaced it.
        idleFor(15000);
        assertEquals("We hope you like it! Thannk you", ShadowToast.getTextOfLatestToast());
    }

    private void acceptGift(MainActivity activity) {
        activity.findViewById(R.id.imgGift).performClick();
        // The gift click shows a confirmation; its positive button starts the flow, and the idle
        // runs whatever that posts.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void anInterstitialIsShownOnEveryConfiguredPageSwitch() {
        // One interstitial for every 2 page switches.
        MySettings.putConfigPageChange(app, 2);
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // page is 1 and then 3, so the switches are 0→1, 1→2, 2→3 and 3→0; the second and fourth
        // show the ad.
        for (int page = 1; page <= 3; page += 2) {
            // Loaded because the interstitial's posted load ran during start()'s idle.
            assertTrue(MainActivity.fbInterstitialAd.isAdLoaded());
            pager.setCurrentItem(page);
            assertTrue(MainActivity.fbInterstitialAd.isAdLoaded());
            // page + 1 − page/3·4 with integer division: page 1 gives 2, and page 3 gives 0.
            pager.setCurrentItem(page + 1 - page / 3 * 4);
            // Shown: the next one is still loading.
            assertFalse(MainActivity.fbInterstitialAd.isAdLoaded());
            // Runs the new load that was posted after the show, so the next round starts loaded.
            idle();
        }
    }
}

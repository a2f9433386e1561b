/*
 * Hosts the app's four-page tabbed screen and ties it to location, server choice, a bound
 * notification service and several ad SDKs. onCreate seeds today's test-count row, builds the
 * reusable dialogs and the pager, binds the service when notifications are on, then either asks
 * for location permission or reads a location. It also registers receivers for app-local
 * broadcasts that drive testing, retesting, unit, server, language and notification changes. A
 * location feeds handlerServer, which ranks the parsed server list by distance, picks a server and
 * hands it to the speed-test and map pages while GetHostIP resolves IP text in the background.
 * Interstitials are shown on page changes and on exit, with Unity Ads as the fallback, and
 * onDestroy undoes the bindings, location updates and receiver registrations.
 */
package com.alrilia.internetspeedtest.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alrilia.internetspeedtest.R;
import com.alrilia.internetspeedtest.ads.Ads;
import com.alrilia.internetspeedtest.dataset.Helpers;
import com.alrilia.internetspeedtest.dataset.MySettings;
import com.alrilia.internetspeedtest.model.database.MyDatabase;
import com.alrilia.internetspeedtest.model.object.Server;
import com.alrilia.internetspeedtest.service.NotificationService;
import com.alrilia.internetspeedtest.service.ParseData;
import com.alrilia.internetspeedtest.view.adapter.FragmentAdapter;
import com.alrilia.internetspeedtest.view.customview.NaviTabBar.NavigationTabBar;
import com.alrilia.internetspeedtest.view.customview.NonScrollViewPager;
import com.alrilia.internetspeedtest.view.fragment.FragmentHistory;
import com.alrilia.internetspeedtest.view.fragment.FragmentMap;
import com.alrilia.internetspeedtest.view.fragment.FragmentSetting;
import com.alrilia.internetspeedtest.view.fragment.FragmentSpeedTest;
import com.unity3d.ads.UnityAds;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Implements FragmentHistory.Callback so the history page can switch pager swiping on and off
 * through onHistoryListItemTouch.
 */
public class MainActivity extends AppCompatActivity implements FragmentHistory.Callback {
    private FragmentMap fragmentMap;
    private FragmentSpeedTest fragmentSpeedTest;
    private FragmentHistory fragmentHistory;
    private FragmentSetting fragmentSetting;
    private NonScrollViewPager viewPager;
    private NavigationTabBar tabBar;
    /**
     * All nine are created in onCreate and registered at its end, and onDestroy unregisters each
     * non-null one; a receiver added here has to be handled in both places, or it leaks or is
     * unregistered without having been registered.
     */
    private BroadcastReceiver onChangeUnit, onServerChange, onRetest, onConnectChanged, onTesting, onLanguageChanged, onNotificationChanged, onNetworkError, onCheckPMS;
    /**
     * A single connection object is used for every bind and unbind, so the notification toggle
     * receiver and onDestroy both refer to the same binding.
     */
    private ServiceConnection connection;
    /**
     * Null until the binding connects, and it is not reset on unbind; isServiceCnt is the flag
     * that tracks whether the binding is live, and the connectivity receiver checks both before it
     * uses the service.
     */
    private NotificationService binderService;
    private boolean isServiceCnt = false;
    private Intent serviceIntent;
    /**
     * The quit-confirmation sheet is built once by setBottomSheet in onCreate and shown again by
     * quitActivity, so setBottomSheet has to run before any back press can reach quitActivity.
     */
    private BottomSheetDialog sheetDialog;

    /**
     * Set when the permission-denied dialog is shown, which sends the user to the app settings
     * page. The next onResume asks for location permission once and clears the flag. Being static,
     * it is shared by every instance of this activity.
     */
    public static boolean resumeCheckPms;


    private LocationManager mLocationManager;
    /**
     * The server used for IP lookups. handlerServer sets it, a user server change in GetHostIP
     * replaces it, and the connectivity receiver reads it to refresh the IP text.
     */
    private Server nearServer;
    /**
     * The location used for ranking servers and passed to the map page. When no provider has a
     * fix, it may hold a Location rebuilt from stored coordinates.
     */
    Location loc;
    /**
     * Slides the tab bar down 200 px over one second when a test starts, then hides it. retest
     * makes the bar visible again.
     */
    private Animation animation;
    /**
     * True from the testing broadcast until retest runs. While it is true, onBackPressed does
     * nothing.
     */
    private boolean isTesting;
    /**
     * Counts page selections since the last ad attempt and is reset to 0 whenever it reaches the
     * configured value.
     */
    int pageChange = 0;
    /**
     * Both dialogs are reused rather than rebuilt. The network-error dialog is built on the first
     * error, and the GPS dialog is built in onCreate by setForceGpsDialog.
     */
    private Dialog networkErrorDialog, forceGpsDialog;
    /**
     * The daily test allowance written into today's database row: 5 normally, and 999999 when ads
     * have been removed.
     */
    private int TEST_LIMIT;
    /**
     * Public flag that this class only clears, once on every page selection.
     */
    public boolean showExit;
    /**
     * Set when a location provider is turned on. The next onResume then asks for permission again,
     * and its grant path reads a fresh location.
     */
    boolean resumeCheckGPS = false;
    ImageView imgGift,imgMoregame;
    /**
     * Created on demand by loadVideo. The gift dialog shows it directly if it has already finished
     * loading.
     */
    RewardedVideoAd videoAd;
    /**
     * Shown while the rewarded video loads, and dismissed by the load callback, the failure
     * callback or the 15-second timeout, whichever comes first.
     */
    ProgressDialog progressDialog;


    /**
     * Registered for GPS and network updates only after location permission is granted. Only the
     * provider on/off events do anything; the location fixes themselves are ignored.
     */
    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            // Closes the GPS prompt and sets resumeCheckGPS, so that returning to the app from
            // location settings asks for permission again and reads a location.
            try {
                if (forceGpsDialog != null && forceGpsDialog.isShowing()) {
                    forceGpsDialog.dismiss();
                }
                resumeCheckGPS = true;
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            try {
                // Shows the prompt only when no location has ever been stored and isMenuVisible is
                // true. isMenuVisible is false until the first onResume.
                if (!MySettings.getLastLocationEnable(MainActivity.this) && isMenuVisible) {
                    if (forceGpsDialog != null && !forceGpsDialog.isShowing()) {
                        forceGpsDialog.show();
                        Window window = forceGpsDialog.getWindow();
                        if (window != null) {
                            // The layout is set after show so that the dialog window fills the
                            // screen.
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
    /**
     * Starts false so that a provider-disabled event arriving before the first onResume does not
     * open the GPS dialog.
     */
    boolean isMenuVisible = false;

    /**
     * Steps run in this order: database row, ads, dialogs, service binding, server list, pager and
     * tabs, location, then receivers. setForceGpsDialog must come before getLocation, which can
     * show that dialog, and the receivers use fragments and the pager, so those are built first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //create database test count
        MyDatabase database = MyDatabase.getInstance(MainActivity.this);
        // The database is opened before isTodayTest and createTest are called below.
        database.open();

        if (MySettings.isRemoveAds(this)) {
            TEST_LIMIT = 999999;
        } else {
            TEST_LIMIT = 5;
        }

        // A row is created, with zero tests done and the current limit, only when today has none.
        // Reopening the app on the same day keeps the earlier count and limit.
        String date = Helpers.getCurrentDate();
        if (!database.isTodayTest(date)) {
            database.createTest(date, 0, TEST_LIMIT);
        }


        // Starts loading an interstitial at launch, so one may be ready by the first page-change
        // trigger or by exit.
        initInterstitialAd();
        imgGift=findViewById(R.id.imgGift);
        imgMoregame=findViewById(R.id.imgMoregame);
        imgMoregame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the developer's store listing and also shows a Unity interstitial over the
                // activity if one is ready.
                Helpers.callPublisherPlayStore(MainActivity.this, getString(R.string.PLAY_STORE_DEV_NAME));
                if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                }
            }
        });

        imgGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogLoadVideo();
            }
        });

        setBottomSheet();
        setForceGpsDialog();
               // Assigned before any bindService call in this method, because the notification
               // receiver and onDestroy pass this same object to unbindService.
               connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast depends on NotificationService returning its MyBinder from onBind;
                // binderService then calls the service directly.
                NotificationService.MyBinder binder = (NotificationService.MyBinder) iBinder;
                binderService = binder.getService();
                isServiceCnt = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // The system calls this only when the service connection is lost unexpectedly. The
                // notification is cleared and the flag is dropped, so the connectivity receiver
                // stops using the service.
                binderService.cancelNoti();
                isServiceCnt = false;
            }
        };
        serviceIntent = new Intent(MainActivity.this, NotificationService.class);

        // Binds only when notifications are enabled. Otherwise binderService stays null until the
        // toggle broadcast turns them on.
        if (MySettings.isNotiOn(this)) {
            bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Fills ParseData.serverList, which handlerServer ranks and GetHostIP searches. It is
        // called before getLocation can run.
        ParseData.loadServerList(this);

        fragmentMap = new FragmentMap();
        fragmentSpeedTest = new FragmentSpeedTest();
        fragmentHistory = new FragmentHistory();
        fragmentSetting = new FragmentSetting();
        // Lets the history page allow or block swiping through onHistoryListItemTouch.
        fragmentHistory.setCallback(this);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);
        tabBar = findViewById(R.id.ntb);
        // The add order fixes the page indices: 0 speed test, 1 map, 2 history, 3 settings. The
        // tab models below follow the same order, and retest depends on index 0 being the speed
        // test.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(fragmentSpeedTest);
        adapter.addFragment(fragmentMap);
        adapter.addFragment(fragmentHistory);
        adapter.addFragment(fragmentSetting);
        viewPager.setAdapter(adapter);

        // A limit of 4 is more than the three neighbours any page can have, so the pager keeps all
        // four pages alive while the receivers and handlerServer call into them off screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: with a configured value of 3, the third selection tries the Facebook or
                // Google interstitial, falls back to a ready Unity interstitial if neither is
                // loaded, and restarts the count at 0.
                pageChange++;
                showExit = false;
                if (pageChange == MySettings.getConfigPageChange(MainActivity.this)) {
                    if (!showInterstitial()) {
                        if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                            UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                        }
                    }
                    pageChange = 0;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // One model per page, in adapter order, each with a transparent color and an empty badge
        // title.
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        models.add(new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.speedtest), getResources().getColor(R.color.colorTransparent))
                .title(getString(R.string.speed_test))
                .badgeTitle("")
                .build()
        );
        models.add(new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.map), getResources().getColor(R.color.colorTransparent))
                .title(getString(R.string.map))
                .badgeTitle("")
                .build()
        );
        models.add(new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.history), getResources().getColor(R.color.colorTransparent))
                .badgeTitle("")
                .title(getString(R.string.history))
                .build()
        );
        models.add(new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.settings), getResources().getColor(R.color.colorTransparent))
                .badgeTitle("")
                .title(getString(R.string.settings))
                .build()
        );
        tabBar.setModels(models);
        // Binding the bar to the pager keeps tab taps and swipes in step.
        tabBar.setViewPager(viewPager);

        // The explanation dialog appears only when both fine and coarse location are denied. It
        // cannot be cancelled, so the user leaves it only through the button that starts the
        // system request.
        if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View windowView = LayoutInflater.from(this).inflate(R.layout.dialog_request_permission, null);
            dialog.setContentView(windowView);
            TextView tvTurnMission = windowView.findViewById(R.id.permission_ok);
            tvTurnMission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] permission = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
                    // Request code 1 is shared by every permission request in this class, and
                    // onRequestPermissionsResult does not check the code.
                    ActivityCompat.requestPermissions(MainActivity.this, permission, 1);
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {

                // Posted to the pager's message queue, so getLocation runs after onCreate has
                // returned rather than inside it.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        getLocation();
                    }
                });

        }

        // setFillAfter(false) would let the bar jump back into place, but onAnimationEnd hides it,
        // so it stays out of view until retest.
        animation = new TranslateAnimation(0, 0, 0, 200);
        animation.setDuration(1000);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tabBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // On every connectivity change, updates the bound service when it is connected and the
        // permission check passes. Once a server is known, it resolves that server's IP again with
        // createNew true, so only the IP text changes.
        onConnectChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ((binderService != null) && (isServiceCnt)) {
                    try {
                        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            binderService.setInternet(MainActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if ((nearServer == null) || (fragmentMap == null) || (fragmentSpeedTest == null)) {

                } else {
                    new GetHostIP(nearServer.getHost(), true).execute();
                }
            }
        };

        // Binds or unbinds according to the boolean extra, which defaults to false and therefore
        // means unbind when it is missing. It then tells the settings page that its switch is
        // ready again.
        onNotificationChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("intent_is_noti_on", false)) {
                    bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                } else {
                    unbindService(connection);
                    isServiceCnt = false;
                }
                fragmentSetting.isNotiReady(true);
            }
        };
        // Locks navigation for the length of a test: tab taps and swipes are disabled, then the
        // bar slides away and hides.
        onTesting = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isTesting = true;
                tabBar.enablePageChange(false);
                viewPager.setPagingEnabled(false);
                tabBar.startAnimation(animation);
            }
        };

        onRetest = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                retest();
            }
        };
        // Asks the two pages that show speeds to redraw them in the new unit.
        onChangeUnit = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (fragmentSpeedTest != null) {
                    fragmentSpeedTest.changeUnit();
                }
                if (fragmentHistory != null) {
                    fragmentHistory.changeUnit();

                }
            }
        };
        // A host picked by the user. createNew false makes GetHostIP switch both fragments and
        // nearServer to the matching server. A missing extra leaves both IPs shown as Undetected,
        // because the lookup throws and is caught.
        onServerChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String host = intent.getStringExtra("intent_send_host");
                new GetHostIP(host, false).execute();

            }
        };
        // Lets other parts start the location permission request again. The answer arrives in
        // onRequestPermissionsResult.
        onCheckPMS = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String[] permission = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(MainActivity.this, permission, 1);

            }
        };
        // Closes the activity when the language changes.
        onLanguageChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               Log.d("asdasdas","sdadasd");
                MainActivity.this.finish();
            }

        };
        // The first error builds the dialog and reads the detail extra. Later errors only call
        // show, so the detail line keeps the text from the first error.
        onNetworkError = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (networkErrorDialog != null) {
                    networkErrorDialog.show();
                } else {
                    networkErrorDialog = new Dialog(context, R.style.TransDialog);
                    networkErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View windowView = LayoutInflater.from(context).inflate(R.layout.dialog_check_network, null);
                    // Loads a banner ad into the dialog's own container.
                    Ads.initBanner(context.getString(R.string.BANNER_G),windowView.findViewById(R.id.ln_banner),context);
                    ((TextView) windowView.findViewById(R.id.tv_network_text_1)).setText(getString(R.string.can_t_connect_to_our_server));
                    ((TextView) windowView.findViewById(R.id.tv_network_text_2)).setText(getString(R.string.please_try_again_later));
                    TextView tvDetail = windowView.findViewById(R.id.tv_detail);
                    tvDetail.setVisibility(View.VISIBLE);
                    // Example: an extra of timeout shows "Detail: timeout", and a missing extra
                    // shows "Detail: null" because of string concatenation.
                    tvDetail.setText("Detail: " + intent.getStringExtra("detail_net_fail"));
                    TextView tvOnWifi = windowView.findViewById(R.id.tv_turn_on_wifi);
                    tvOnWifi.setVisibility(View.GONE);
                    TextView tvContinue = windowView.findViewById(R.id.tv_continue);
                    // Continue is the only way out, since the dialog is not cancelable and its
                    // close icon is hidden. It dismisses the dialog and returns to the speed-test
                    // page through retest.
                    tvContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            networkErrorDialog.dismiss();
                            retest();
                        }
                    });
                    ImageView ivClose = windowView.findViewById(R.id.iv_close);
                    ivClose.setVisibility(View.GONE);
                    networkErrorDialog.setCancelable(false);
                    networkErrorDialog.setCanceledOnTouchOutside(false);
                    networkErrorDialog.setContentView(windowView);
                    networkErrorDialog.show();
                    Window window = networkErrorDialog.getWindow();
                    if (window != null) {
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    }
                }
            }
        };

        // The app-local actions use RECEIVER_NOT_EXPORTED so that only this app's broadcasts reach
        // them. The system connectivity broadcast is registered with the plain call.
        ContextCompat.registerReceiver(this, onRetest, new IntentFilter("action_reset"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, onChangeUnit, new IntentFilter("action_update_unit"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, onServerChange, new IntentFilter("action_change_server"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, onTesting, new IntentFilter("action_testing"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, onLanguageChanged, new IntentFilter("action_language_changed"), ContextCompat.RECEIVER_NOT_EXPORTED);
        registerReceiver(onConnectChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ContextCompat.registerReceiver(this, onNotificationChanged, new IntentFilter("action_notification"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, onNetworkError, new IntentFilter("action_internet_error"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, onCheckPMS, new IntentFilter("action_check_pms"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

//ads
    public static InterstitialAd fbInterstitialAd;
    /**
     * Static so that showInterstitial can be called without an instance. Each field holds the most
     * recently created ad object, which is replaced whenever a listener rebuilds it.
     */
    public static com.google.android.gms.ads.InterstitialAd ggInterstitialAd;

    /**
     * Starts the Facebook interstitial chain with the primary unit id.
     */
    private void initInterstitialAd() {

        initFbInterstitialAd(false);
    }

    /**
     * Builds and loads a Google interstitial. When it closes, the Facebook ad is destroyed and
     * rebuilt on the primary unit; when it fails to load, the Facebook ad is rebuilt on the
     * secondary unit.
     */
    private void initGgInterstitialAd() {
        try {
            ggInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            ggInterstitialAd.setAdUnitId(getString(R.string.INTER_G));
            ggInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        fbInterstitialAd.destroy();
                        initFbInterstitialAd(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        fbInterstitialAd.destroy();
                        initFbInterstitialAd(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            requestNewInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and loads a Facebook interstitial on the primary (false) or secondary (true) unit
     * id. Its listener rotates between them: a primary error moves to the secondary, dismissing a
     * secondary ad returns to the primary, dismissing a primary ad reloads the same object, and a
     * secondary error ends the chain.
     */
    private void initFbInterstitialAd(final boolean isLoad_ID_FB_2) {
        try {

            if (!isLoad_ID_FB_2) {
                fbInterstitialAd = new InterstitialAd(this, getString(R.string.INTERSTITIAL_FB_AD));
            } else {
                fbInterstitialAd = new InterstitialAd(this, getString(R.string.INTER_FB_2));
            }
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (isLoad_ID_FB_2) {
                        try {

                            // The old ad is destroyed before the field is replaced, so that only
                            // the new object stays live.
                            fbInterstitialAd.destroy();
                            initFbInterstitialAd(false);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        requestNewFBInterstitial();
                    }


                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        if (isLoad_ID_FB_2) {

                        } else {
                            fbInterstitialAd.destroy();
                            initFbInterstitialAd(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }
            });
            requestNewFBInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is loaded once ads are removed, so showInterstitial then finds no loaded ad and
     * returns false.
     */
    private void requestNewFBInterstitial() {
        try {
            if (!MySettings.isRemoveAds(this)) {
                fbInterstitialAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same ad-removal check as the Facebook path. Non-personalized ads are requested when consent
     * is not personalized and the user is in the EEA or their location is unknown; every other
     * case gets a plain request.
     */
    private void requestNewInterstitial() {
        try {
            if (!MySettings.isRemoveAds(this)) {
                AdRequest adRequest;

                if (!ConsentInformation.getInstance(this).getConsentStatus().equals(ConsentStatus.PERSONALIZED) && ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, Ads.getNonPersonalizedAdsBundle())
                            .build();
                } else {
                    adRequest = new AdRequest.Builder()
                            .build();
                }
                ggInterstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Facebook is tried first, then Google. It returns false when neither has a loaded ad, so
     * callers can fall back to Unity. Showing the Facebook ad leads its listener to reload one
     * after dismissal.
     */
    public static boolean showInterstitial() {
        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
            return true;
        } else if (ggInterstitialAd != null && ggInterstitialAd.isLoaded()) {
            ggInterstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks before playing a rewarded video. On OK, a ready Unity video is used first, then a
     * Google video that has already loaded, and otherwise loadVideo fetches one. Cancel only
     * closes the dialog.
     */
    private void showDialogLoadVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_gift);
        builder.setTitle("A gift for you");
        builder.setMessage("Would you like to see video ads?");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The thank-you toast appears right after show is called, before the video has
                    // played.
                    if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.VIDEO_UNI))) {
                        UnityAds.show(MainActivity.this, getString(R.string.VIDEO_UNI));
                        Toast.makeText(MainActivity.this, "We hope you like it! Thannk you", Toast.LENGTH_SHORT).show();
                    } else {
                        if (videoAd != null && videoAd.isLoaded()) {
                            videoAd.show();
                        } else {
                            loadVideo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Without connectivity it only shows a toast. Otherwise it creates the Google rewarded video,
     * starts loading it and shows a progress dialog. The ad plays as soon as it loads, and a timer
     * handles the case where no callback arrives.
     */
    private void loadVideo() {
        try {
            if (Helpers.isConnectedInternet(MainActivity.this)) {
                videoAd = MobileAds.getRewardedVideoAdInstance(MainActivity.this);
                videoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // Playback starts straight from the load callback, so the user does not
                        // need to tap again.
                        if (videoAd != null && videoAd.isLoaded()) {
                            videoAd.show();
                        }
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {

                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        Toast.makeText(MainActivity.this, "We hope you like it! Thannk you", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(MainActivity.this, "Loading video failed, please try again later", Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRewardedVideoCompleted() {

                    }
                });
                AdRequest adRequest;
                // Same consent rule as requestNewInterstitial: non-personalized only for
                // non-personalized consent inside the EEA or at an unknown location.
                if (!ConsentInformation.getInstance(this).getConsentStatus().equals(ConsentStatus.PERSONALIZED) && ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {

                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, Ads.getNonPersonalizedAdsBundle())
                            .build();
                } else {
                    adRequest = new AdRequest.Builder()
                            .build();
                }
                videoAd.loadAd(getString(R.string.VIDEO_G), adRequest);
                try {
                    // Not cancelable, so it stays up until the load callback, the failure callback
                    // or the timeout dismisses it.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setIcon(R.drawable.ic_gift);
                    progressDialog.setTitle("Gift for you");
                    progressDialog.setMessage("Please wait, the Ad is loaded...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                    // After 15000 ms, a video that has not loaded is destroyed. If the progress
                    // dialog is still showing, meaning no callback came, a ready Unity video is
                    // tried before a failure toast. If either callback already ran, the dialog is
                    // gone and nothing more happens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (videoAd != null && !videoAd.isLoaded()) {
                                    videoAd.destroy(MainActivity.this);
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.VIDEO_UNI))) {
                                        UnityAds.show(MainActivity.this, getString(R.string.VIDEO_UNI));
                                        Toast.makeText(MainActivity.this, "We hope you like it! Thannk you", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MainActivity.this, "Loading video failed, please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }, 15000);

            } else {
                Toast.makeText(MainActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    //end ads

    private void retest() {
        // Unlocks navigation after a test: clears isTesting, resets the speed-test page, jumps to
        // page 0, and brings back the tab bar that the testing animation hid.
        isTesting = false;
        fragmentSpeedTest.resetObject();
        viewPager.setCurrentItem(0);
        tabBar.enablePageChange(true);
        viewPager.setPagingEnabled(true);
        tabBar.setVisibility(View.VISIBLE);
    }


    /**
     * Full-screen dialog whose button opens this app's system settings page. Showing it sets
     * resumeCheckPms, so coming back from settings asks for permission again.
     */
    private void showDeniedPermission() {
        final Dialog dialog = new Dialog(this, R.style.TransDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View windowView = LayoutInflater.from(this).inflate(R.layout.dialog_permission_denied, null);
        Ads.initBanner(getString(R.string.BANNER_G),windowView.findViewById(R.id.ln_banner),this);
        TextView tvTurnMission = windowView.findViewById(R.id.tv_turn_mission);
        tvTurnMission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
                dialog.dismiss();

            }
        });
        dialog.setContentView(windowView);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                MainActivity.resumeCheckPms = true;
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Answers every request made with code 1. A grant of the first entry leads, once both
     * permissions are confirmed, to getLocation and to updates every 1000 ms and 1000 m on GPS and
     * network, so that listener sees provider switches.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The first result alone is not relied on: both permissions must be held, or the
            // method returns without reading a location.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {

                    getLocation();
                    try {
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1000, listener);
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1000, listener);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

            }
        } else {
            // When the system would still show a rationale, only a toast appears. Otherwise, such
            // as after "don't ask again" or below Android M, the settings dialog is shown.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (permissions.length > 0)
                    && shouldShowRequestPermissionRationale(permissions[0])) {
                Toast.makeText(this, getString(R.string.you_have_denied_the_permission), Toast.LENGTH_SHORT).show();
            } else {
                showDeniedPermission();

            }
        }
    }

    /**
     * Built once in onCreate and not cancelable. Its button opens location source settings and
     * closes the dialog, and a later provider-enabled event starts a new location read on resume.
     */
    private void setForceGpsDialog() {
        try {
            forceGpsDialog = new Dialog(this, R.style.TransDialog);
            View windowView = LayoutInflater.from(this).inflate(R.layout.dialog_force_gps, null);
            Ads.initBanner(getString(R.string.BANNER_G),windowView.findViewById(R.id.ln_banner),this);
            TextView tvGps = windowView.findViewById(R.id.tv_turn_gps);
            tvGps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    forceGpsDialog.dismiss();
                }
            });
            forceGpsDialog.setContentView(windowView);
            forceGpsDialog.setCancelable(false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Tries the last known GPS fix, then network, then passive. A fix is stored and ranked.
     * Without one, stored coordinates are reused, and with neither the GPS dialog opens. It does
     * nothing unless both location permissions are held.
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc == null) {
                    loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (loc == null) {
                        loc = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    }
                }
                if (loc != null) {
                    // Stored so that a later launch without any provider fix can still rank
                    // servers from this point.
                    MySettings.setLastLocation(MainActivity.this, new LatLng(loc.getLatitude(), loc.getLongitude()));
                    double lat = loc.getLatitude();
                    double lng = loc.getLongitude();

                    // Setting this flag also stops the provider-disabled listener from opening the
                    // GPS dialog from now on.
                    MySettings.setLastLocationEnable(MainActivity.this, true);
                    handlerServer(lat, lng);

                } else {
                    if (MySettings.getLastLocationEnable(this)) {
                        double lat = MySettings.getLastLocation(this).latitude;
                        double lng = MySettings.getLastLocation(this).longitude;
                        // A provider-less Location wraps the stored coordinates, so the map page
                        // gets the same type as it would with a real fix.
                        loc = new Location("dummyprovider");
                        loc.setLatitude(lat);
                        loc.setLongitude(lng);
                        handlerServer(lat, lng);
                    } else {
                        // Reached only when no provider has a fix and no location was ever stored.
                        forceGpsDialog.show();
                        Window window = forceGpsDialog.getWindow();
                        if (window != null) {
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        }
                    }

                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Scores every parsed server by straight-line distance in degrees of latitude and longitude.
     * Example: at (10, 20), a server at (13, 24) scores sqrt(9 + 16) = 5. It chooses a server,
     * stores it as nearServer, starts an IP lookup and passes the ten closest to the map page.
     */
    private void handlerServer(double lat, double lng) {
        try {
            ArrayList<IdleObject> servers = new ArrayList<IdleObject>();
            for (int i = 0; i < ParseData.serverList.size(); i++) {
                double value = Math.sqrt(Math.pow((lat - ParseData.serverList.get(i).getLatitude()), 2) + Math.pow((lng - ParseData.serverList.get(i).getLongitude()), 2));
                IdleObject object = new IdleObject(i, value);
                servers.add(object);
            }
            // Compares the scaled integers from getValue, so two distances in the same
            // 0.00001-degree step compare as equal and keep their list order.
            Collections.sort(servers, new Comparator<IdleObject>() {
                @Override
                public int compare(IdleObject object, IdleObject t1) {
                    return object.getValue() - t1.getValue();
                }
            });
            // With an empty list nothing below runs, so nearServer and both pages stay unchanged.
            if ((ParseData.serverList != null) && (ParseData.serverList.size() > 0)) {

                Server nearestServer = null;
                String opr = MySettings.getNetworkOperator(this);
                if (!opr.equals("")) {
                    // Prefers, among the ten nearest servers (all, when fewer) in sorted order,
                    // the first whose sponsor contains the stored network operator name, ignoring
                    // case. The nearest overall is used only when none match or no operator is
                    // stored.
                    for (int i = 0; i < Math.min(10, servers.size()); i++) {
                        String sponsor = ParseData.serverList.get(servers.get(i).getIndex()).getSponsor();
                        if (sponsor.toLowerCase().contains(opr.toLowerCase())) {
                            nearestServer = ParseData.serverList.get(servers.get(i).getIndex());
                            break;
                        }
                    }
                }
                if (nearestServer == null) {
                    nearestServer = ParseData.serverList.get(servers.get(0).getIndex());
                }
                // nearServer is set before the lookup starts, so a connectivity change during the
                // lookup refreshes the same host.
                nearServer = nearestServer;
                new GetHostIP(nearestServer.getHost(), true).execute();
                fragmentSpeedTest.setNearestServer(nearestServer);
                // Example: with 25 servers, the ten lowest scores in ascending order; with 4
                // servers, all four. The full ranked list is also passed, so the map page can map
                // indices back to servers.
                List<Server> top10Servers = new ArrayList<>();
                for (int i = 0; i < Math.min(10, servers.size()); i++) {
                    top10Servers.add(ParseData.serverList.get(servers.get(i).getIndex()));
                }
                fragmentMap.setLocation(loc, top10Servers, servers, nearestServer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Applies the history page's request to allow or block swiping between pages.
     */
    @Override
    public void onHistoryListItemTouch(boolean enabled) {
        viewPager.setPagingEnabled(enabled);
    }

    /**
     * Cancels the service notification and unbinds only when a service has connected, then removes
     * location updates and unregisters every receiver before calling super.
     */
    @Override
    protected void onDestroy() {
        try {
            if (binderService != null) {
                binderService.cancelNoti();
            }
            if (connection != null && binderService != null) {
                unbindService(connection);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Called whether or not updates were ever requested, because permission may never have
        // been granted.
        mLocationManager.removeUpdates(listener);

        if (onRetest != null) {
            unregisterReceiver(onRetest);
        }
        if (onServerChange != null) {
            unregisterReceiver(onServerChange);
        }
        if (onChangeUnit != null) {
            unregisterReceiver(onChangeUnit);
        }
        if (onTesting != null) {
            unregisterReceiver(onTesting);
        }
        if (onLanguageChanged != null) {
            unregisterReceiver(onLanguageChanged);
        }
        if (onConnectChanged != null) {
            unregisterReceiver(onConnectChanged);
        }
        if (onNotificationChanged!=null){
            unregisterReceiver(onNotificationChanged);
        }
        if (onNetworkError!=null){
            unregisterReceiver(onNetworkError);
        }
        if (onCheckPMS!=null){
            unregisterReceiver(onCheckPMS);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isMenuVisible = true;
    }

    /**
     * Each flag leads to one permission request with code 1 and is then cleared, so the request is
     * not repeated on later resumes. If both flags are set, two requests are made.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isMenuVisible = true;
        if (resumeCheckGPS) {
            String[] permission = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(MainActivity.this, permission, 1);
            resumeCheckGPS = false;
        }
        if (resumeCheckPms) {
            String[] permission = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(MainActivity.this, permission, 1);
            resumeCheckPms = false;
        }
    }


    /**
     * Ignored during a test. Otherwise, an open sheet on the map page is closed first, and only a
     * back press with no sheet open starts the quit flow.
     */
    @Override
    public void onBackPressed() {

        if (isTesting) {

        } else {

            if (fragmentMap != null) {
                if (fragmentMap.isSweetSheetShow()) {
                    fragmentMap.closeSweetSheet();

                } else {
                    quitActivity();
                }
            } else {
                quitActivity();
            }


        }
    }

    /**
     * About three times in ten (nextInt(10) returns 0, 1 or 2), and only while no rating is
     * stored, the rating dialog is shown and its dismissal opens the quit sheet. Otherwise it
     * tries an interstitial, then Unity, and opens the quit sheet 300 ms later.
     */
    private void quitActivity() {
        Random r = new Random();
        int i = r.nextInt(10);
        if (i < 3 && MySettings.getRateApp(this) == 0) {
            final Dialog dialog = new Dialog(this, R.style.TransDialog);
            View windowView = LayoutInflater.from(this).inflate(R.layout.dialog_rate, null);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final TextView textRate = windowView.findViewById(R.id.text_rate);
            LinearLayout updateLayout = windowView.findViewById(R.id.ln_submit);
            final ScaleRatingBar ratingBar = windowView.findViewById(R.id.simpleRatingBar);
            ImageView ivClose = windowView.findViewById(R.id.iv_close);
            ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        // The float rating is truncated, so 3.5 shows the text for 3, and 0
                        // matches no case and leaves the text as it was.
                        int stars = (int) rating;
                        switch (stars) {
                            case 1:
                                textRate.setText(getString(R.string.very_bad));
                                break;
                            case 2:
                                textRate.setText(getString(R.string.not_good));
                                break;
                            case 3:
                                textRate.setText(getString(R.string.quite_ok));
                                break;
                            case 4:
                                textRate.setText(getString(R.string.good));
                                break;
                            case 5:
                                textRate.setText(getString(R.string.excellent));
                                break;
                        }
                    }
                }
            });
            updateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Below 4 stars opens feedback, and 4 or more opens the store page; 3.5 goes
                    // to feedback. The stored value is truncated, so submitting 0 stores 0 and the
                    // dialog can appear again on a later exit.
                    if (ratingBar.getRating() < 4) {
                        Helpers.feedback(MainActivity.this);
                    } else {
                        Helpers.callPlayStore(MainActivity.this, getPackageName());
                    }
                    MySettings.putRateApp(MainActivity.this, (int) ratingBar.getRating());
                    dialog.dismiss();
                }
            });
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Any dismissal, whether by submit or by close, leads on to the quit sheet.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sheetDialog.show();
                }
            });
            dialog.setContentView(windowView);
            dialog.show();

        } else {
            if (!showInterstitial()) {
                if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                }
            }
            // The quit sheet opens 300 ms later whether or not an ad was shown. Errors from show
            // are caught.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                       sheetDialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }, 300);

        }
    }

    /**
     * Builds the quit sheet once. Cancel closes it, and Quit starts ExitScreen and finishes this
     * activity. A native ad is loaded into it while it is being built.
     */
    private void setBottomSheet() {
        sheetDialog = new BottomSheetDialog(this, R.style.TransDialog);
        if (sheetDialog.getWindow() != null) {
            // Requested before setContentView below, because window features must be set before
            // any content is added.
            sheetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        @SuppressLint("InflateParams")
        View viewConfirmQuit = LayoutInflater.from(this).inflate(R.layout.view_confirm_quit, null);
        TextView tvQuit = viewConfirmQuit.findViewById(R.id.tv_quit);
        TextView tvCancel = viewConfirmQuit.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
            }
        });
        tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
                Intent intent=new Intent(MainActivity.this,ExitScreen.class);
                startActivity(intent);
                finish();
            }
        });
        Ads.initNativeGgFb(viewConfirmQuit.findViewById(R.id.lnNative),this,false);
        sheetDialog.setContentView(viewConfirmQuit);
    }

    // getting host ip address
    private class GetHostIP extends AsyncTask<Void, Void, Void> {
        /**
         * host loses its ":8080" suffix in doInBackground, and onPostExecute adds the suffix back
         * before comparing. Both IP strings are set to "Undetected" at the start of each run.
         */
        private String host, serverName, serverLocation;
        String serverIP = "";
        String externalIP = "";
        private boolean createNew;

        /**
         * createNew true updates only the IP text. False also moves both pages and nearServer to
         * the matching server.
         */
        GetHostIP(String host, boolean createNew) {
            this.host = host;
            this.createNew = createNew;
        }

        /**
         * Runs off the main thread. It strips the port, resolves the host by DNS, then reads the
         * first line from a public IP-echo service as the external address. A failure leaves
         * whichever value is not yet set as "Undetected", so the server IP can be filled while the
         * external IP is not.
         */
        @Override
        protected Void doInBackground(Void... params) {

            serverIP = "Undetected";
            externalIP = "Undetected";
            try {
                // Example: a host of name:8080 becomes name, because InetAddress needs a bare host
                // name without a port.
                if (host.contains(":8080")) {
                    host = host.replace(":8080", "");
                }
                InetAddress address = InetAddress.getByName(host);
                serverIP = address.getHostAddress();

                URL whatismyip = new URL("http://checkip.amazonaws.com");
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        whatismyip.openStream()));
                // A response with no lines yields null, which is then passed on as the external
                // IP.
                externalIP = in.readLine();
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. IP text goes to the speed-test page first, so it updates even
         * when no server matches. Servers whose stored host lacks ":8080" never match, and for
         * them the map text and the selection stay as they were.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                fragmentSpeedTest.setContentIP(serverIP, externalIP);
                for (Server server : ParseData.serverList) {
                    if (server.getHost().equals(host.concat(":8080"))) {
                        // createNew is true for the automatically chosen nearest server and for
                        // connectivity refreshes, so only IP text is updated. A false value comes
                        // from a user server change and also switches both fragments to that
                        // server, which later connectivity refreshes then keep.
                        if (!createNew) {
                            fragmentSpeedTest.changeServer(server);
                            fragmentMap.changeServer(server);
                            nearServer = server;
                        }
                        serverName = server.getSponsor();
                        // Example: a server named Paris in France gives "Paris, France".
                        serverLocation = server.getName().concat(", ").concat(server.getCountry());
                        fragmentMap.setContentIP(serverIP, externalIP, serverName, serverLocation);
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Pairs a server's index in ParseData.serverList with its distance score, so that sorting
     * keeps the link back to the server.
     */
    public class IdleObject {
        private int index;
        private double value;

        private IdleObject(int index, double value) {
            this.index = index;
            this.value = value;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Scales by 100000 and truncates to an int, so the comparator can subtract. Example:
         * 0.123456 gives 12345, and 5.0 gives 500000.
         */
        public int getValue() {
            return (int) (100000 * value);
        }
    }


}

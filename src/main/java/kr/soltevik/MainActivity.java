/*
 * Hosts the one content frame that shows the game, settings or finish fragment, and connects it to
 * ads, in-app updates, daily notifications and feedback reports. onCreate applies the saved theme
 * and starts the ad SDK. The SDK's completion callback then creates the banner, the interstitial
 * and the rewarded-video listener. onCreate also starts a flexible update check and picks the
 * first screen from the agree and tutorial flags. Back presses, key presses and ad rewards go to
 * whichever fragment fills content_frame, found with instanceof checks. Interstitial timing and
 * update rejections are kept in the default SharedPreferences, which onCreate, onResume,
 * onActivityResult and the show methods share. The ad fields are null before SDK initialisation
 * finishes and after onDestroy, so the show methods, onResume and onDestroy test them first.
 */
package kr.soltevik;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AdColonyAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AppCompatActivity {
    /**
     * Tag passed to every AppUtils.log call in this activity.
     */
    private final String logTag = MainActivity.class.getSimpleName();
    private MoPubView bannerView;
    private MoPubInterstitial interstitialAd;


    /**
     * Request code handed to startUpdateFlowForResult; onActivityResult acts only on results that
     * carry this same code.
     */
    private final int updateRequestCode = 8813;
    /**
     * Version code of the update found by the latest check, or -1 when none was found;
     * onActivityResult stores it as rejected only when it is positive.
     */
    private int pendingVersionCode = -1;
    private AppUpdateManager appUpdateManager;
    /**
     * Picks what happens when an interstitial is dismissed: 1 starts a new game, 2 opens the
     * result screen, and any other value, including the starting -1, leaves the game alone. Mode 2
     * also makes showInterstitialIfDue decline.
     */
    private int interstitialMode = -1;


    /**
     * Channels exist only on API 26 and later, so older versions skip this. The id must match
     * the channel AlarmBroadcast posts the daily notification on.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String desc = getString(R.string.notification_chanel_01);
            NotificationChannel mChannel = new NotificationChannel(AppUtils.NOTIFICATION_CHANNEL_ID, desc, NotificationManager.IMPORTANCE_DEFAULT);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * Registered in onStart and removed in onStop, so install progress is only observed while the
     * activity is visible; onResume catches a download that finished in between.
     */
    InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(@NonNull InstallState state) {
            // Only the downloaded state acts; pending, downloading and installing states are
            // ignored here.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                // After the update is downloaded, show a notification and request user confirmation to restart the app.
                showUpdateSnackbar();
            }
        }
    };

    /**
     * LENGTH_INDEFINITE keeps the bar up until the user taps the action, which calls
     * completeUpdate to install the downloaded update. The anchor places the bar above the banner
     * view rather than over it.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.content_frame),
                getString(R.string.sdk_str37), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAnchorView(findViewById(R.id.mopubView));
        snackbar.setAction(getString(R.string.sdk_str38), view -> appUpdateManager.completeUpdate());
        snackbar.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        snackbar.show();
    }


    /**
     * Posts the message with device details and does not wait for the result; responses and errors
     * are only logged, so a failed send is invisible to the user. Each call creates a new
     * RequestQueue, which stops once its request has finished.
     */
    public void sendFeedbackReport(final String message) {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.feedback_report_uri);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.log(logTag, "resp: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.log(logTag, "resp err: " + error.getMessage());
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // LinkedHashMap keeps the insertion order in the encoded body. The version code
                // and name come from BuildConfig, not from the package manager.
                Map<String, String> params = new LinkedHashMap<>();
                params.put("PACKAGE_NAME", getApplicationContext().getPackageName());
                params.put("APP_VERSION_CODE", String.valueOf(BuildConfig.VERSION_CODE));
                params.put("APP_VERSION_NAME", BuildConfig.VERSION_NAME);
                params.put("PHONE_MODEL", android.os.Build.MODEL);
                params.put("ANDROID_VERSION", String.valueOf(android.os.Build.VERSION.RELEASE));
                params.put("MSG", message);
                return params;
            }
        };

        // Add the request to the RequestQueue.
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(stringRequest);
    }


    /**
     * Only stores the mode; it takes effect at the next interstitial dismissal and in the next
     * showInterstitialIfDue call.
     */
    public void setInterstitialMode(int interstitialMode) {
        this.interstitialMode = interstitialMode;
    }

    /**
     * Shows a loaded interstitial on about half the calls. Math.random returns a value in [0, 1),
     * so a draw of 0.37 shows the ad and a draw of 0.81 skips it. Unlike showInterstitialIfDue,
     * this neither reads nor updates the stored interstitialMillis.
     */
    public void showInterstitialIfReady() {
        if (interstitialAd == null) {
            return;
        }
        if (interstitialAd.isReady()) {
            AppUtils.log(logTag, "interstitial Ads Ready!");
            double probability = 0.5;
            double v = Math.random();
            if (v <= probability) {
                AppUtils.log(logTag, "interstitial SHOW");
                interstitialAd.show();
            }
        } else {
            AppUtils.log(logTag, "interstitial Ads NOT Ready!");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == updateRequestCode) {
            if (resultCode != RESULT_OK) {
                // Only a cancelled update flow is recorded; RESULT_OK and other failure codes
                // leave the stored rejection unchanged. The saved version and time are read back
                // by the update check in onCreate.
                if (resultCode == RESULT_CANCELED) {
                    // update canceled..
                    if (pendingVersionCode > 0) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = prefs.edit();
                        // 이 업데이트 버전을 이미 거부 했다 기록
                        editor.putInt("rejectUpdateCode", pendingVersionCode);
                        editor.putLong("rejectUpdateDate", System.currentTimeMillis());
                        editor.apply();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each known fragment handles back itself, so super, which pops the back stack or finishes
        // the activity, runs only when content_frame holds none of them. MoPub.onBackPressed runs
        // in every case.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
        if (fragment instanceof FinishFragment) {
            ((FinishFragment) fragment).goBack();
        } else if (fragment instanceof GameFragment) {
            ((GameFragment) fragment).onBackPressed();
        } else if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).goBack();
        } else {
            super.onBackPressed();
        }
        MoPub.onBackPressed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // take its attributes. The default is 1, and any value outside 1 to 6 keeps the theme
        // declared for the activity.
        final int theme = prefs.getInt("theme", 1);
        if (theme == 1) {
            this.setTheme(R.style.Theme_App_01);
        } else if (theme == 2) {
            this.setTheme(R.style.Theme_App_02);
        } else if (theme == 3) {
            this.setTheme(R.style.Theme_App_03);
        } else if (theme == 4) {
            this.setTheme(R.style.Theme_App_04);
        } else if (theme == 5) {
            this.setTheme(R.style.Theme_App_05);
        } else if (theme == 6) {
            this.setTheme(R.style.Theme_App_06);
        }


        super.onCreate(savedInstanceState);


        MoPub.onCreate(this);
        /**
         * Set content view.
         */
        setContentView(R.layout.activity_main);

        // Themes 4, 5 and 6 pass false to setLightStatusBar and all others pass true. Both bar
        // colours are then resolved from the active theme's attributes, so they follow the theme
        // chosen above.
        if (theme == 4 || theme == 5 || theme == 6) {
            AppUtils.setLightStatusBar(this, false);
        } else {
            AppUtils.setLightStatusBar(this, true);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, AppUtils.resolveThemeAttribute(this, R.attr.activityBackgroundColor)));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, AppUtils.resolveThemeAttribute(this, R.attr.navColor)));


        AnalyticsHelper.getInstance().init(this);


        // The banner ad unit id is also the id the SDK is initialised with; SDK logging is
        // switched off and legitimate interest is not allowed.
        SdkConfiguration.Builder sdkConfigurationBuilder = new SdkConfiguration.Builder(getString(R.string.mopub_banner))
                .withLogLevel(MoPubLog.LogLevel.NONE)
                .withLegitimateInterestAllowed(false);

        // AdColony 어댑터 등록
        Map<String, String> adColonyConfiguration = new HashMap<>();
        adColonyConfiguration.put("appId", getString(R.string.adcolony_app_id));
        // The adapter gets both zone ids as one string built by Arrays.toString, so zones a and b
        // arrive as "[a, b]".
        adColonyConfiguration.put("allZoneIds", Arrays.toString(new String[]{
                getString(R.string.adcolony_zone_banner), getString(R.string.adcolony_zone_interstitial)}));
        sdkConfigurationBuilder.withMediatedNetworkConfiguration(AdColonyAdapterConfiguration.class.getName(), adColonyConfiguration);

        // All the ad objects are created inside this callback, so bannerView and interstitialAd
        // stay null until initialisation completes.
        MoPub.initializeSdk(this, sdkConfigurationBuilder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                /**
                 * We are initialized, request the banner.
                 */
                AppUtils.log(logTag, "onInitializationFinished()");
                // Banner Ad
                bannerView = findViewById(R.id.mopubView);
                // Banner of 50 dp height on the banner unit; its listener only logs events and
                // never retries a failed load.
                bannerView.setAdUnitId(getString(R.string.mopub_banner));
                bannerView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
                bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerClicked(MoPubView moPubView) {
                        AppUtils.log(logTag, "onBannerClicked()");
                    }

                    @Override
                    public void onBannerCollapsed(MoPubView moPubView) {
                        AppUtils.log(logTag, "onBannerCollapsed()");
                    }

                    @Override
                    public void onBannerExpanded(MoPubView moPubView) {
                        AppUtils.log(logTag, "onBannerExpanded()");
                    }

                    @Override
                    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                        AppUtils.log(logTag, "onBannerFailed(): " + moPubErrorCode);
                    }

                    @Override
                    public void onBannerLoaded(@NonNull MoPubView moPubView) {
                        AppUtils.log(logTag, "onBannerLoaded()");
                    }
                });
                bannerView.loadAd();


                // Interstitial Ad
                interstitialAd = new MoPubInterstitial(MainActivity.this, getString(R.string.mopub_interstitial));
                interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                        AppUtils.log(logTag, "onInterstitialLoaded()");

                        // 로드 성공시 로드된 시각 [interstitialLoadMillis]을 기록
                        SharedPreferences.Editor editor = prefs.edit();
                        // Load time that onResume reads to decide whether a ready ad has gone
                        // stale; commit writes it synchronously.
                        editor.putLong("interstitialLoadMillis", System.currentTimeMillis());
                        editor.commit();
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                        AppUtils.log(logTag, "onInterstitialShown()");
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                        AppUtils.log(logTag, "onInterstitialClicked()");
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        AppUtils.log(logTag, "onInterstitialDismissed()");

                        // After the ad closes, the game continues according to interstitialMode.
                        // The next interstitial is then loaded so one is ready for the following
                        // show.
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
                        if (fragment instanceof GameFragment) {
                            if (interstitialMode == 1) {
                                ((GameFragment) fragment).onNewGameStarted();
                            } else if (interstitialMode == 2) {
                                ((GameFragment) fragment).openResultScreen();
                            }
                        }

                        interstitialAd.load();
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                        AppUtils.log(logTag, "onInterstitialFailed(): " + moPubErrorCode);
                        // Retries a failed load after 30 s on this thread's looper. The null check
                        // stops the retry once onDestroy has cleared the field.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (interstitialAd == null) {
                                    return;
                                }
                                interstitialAd.load();
                            }
                        }, 30000);
                    }
                });
                // First load only; later loads come from the dismissal handler and the failure
                // retry above.
                interstitialAd.load();

                /**
                 * Initialize to receive REWARDED VIDEO callbacks.
                 */
                MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                    @Override
                    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                        AppUtils.log(logTag, "onRewardedVideoLoadSuccess(): " + adUnitId);
                        // Only the hint unit changes the UI on load; a loaded pencil unit is just
                        // logged.
                        if (adUnitId.equalsIgnoreCase(getString(R.string.mopub_rewarded_hint))) {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
                            if (fragment instanceof GameFragment) {
                                ((GameFragment) fragment).updateHintBadge(); // GameFragment 쪽에 힌트 보상 가능함을 알리기
                            }
                        }
                    }

                    @Override
                    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode error) {
                        AppUtils.log(logTag, "onRewardedVideoLoadFailure(): " + error);
                        // Retries every 30 s for as long as loads fail, with no limit or backoff,
                        // until this activity is destroyed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) {
                                    return;
                                }
                                MoPubRewardedVideos.loadRewardedVideo(adUnitId);
                            }
                        }, 30000);
                    }

                    @Override
                    public void onRewardedVideoStarted(@NonNull String adUnitId) {
                        AppUtils.log(logTag, "onRewardedVideoStarted()");
                    }

                    @Override
                    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode error) {
                        AppUtils.log(logTag, "onRewardedVideoPlaybackError(): " + error);
                    }

                    @Override
                    public void onRewardedVideoClicked(@NonNull String adUnitId) {
                        AppUtils.log(logTag, "onRewardedVideoClicked()");
                    }

                    @Override
                    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                        AppUtils.log(logTag, "onRewardedVideoCompleted()");
                        // If the completed set holds both units, only the hint is applied because
                        // it is checked first. An unsuccessful reward applies nothing.
                        if (reward.isSuccessful()) {
                            // success
                            for (String adUnitId : adUnitIds) {
                                AppUtils.log(logTag, "rewarded Success: " + adUnitId);
                            }

                            if (adUnitIds.contains(getString(R.string.mopub_rewarded_hint))) {
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
                                if (fragment instanceof GameFragment) {
                                    ((GameFragment) fragment).applyHint(); // GameFragment 쪽에 힌트 보상 적용 요청하기..
                                }
                            } else if (adUnitIds.contains(getString(R.string.mopub_rewarded_pencil))) {
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
                                if (fragment instanceof GameFragment) {
                                    ((GameFragment) fragment).resetPencilCount(); // GameFragment 쪽에 펜슬보상 적용 요청하기..
                                }
                            }
                        } else {
                            // failed
                            AppUtils.log(logTag, "rewarded Failed");
                        }
                    }

                    @Override
                    public void onRewardedVideoClosed(@NonNull String adUnitId) {
                        // Reloads the closed unit so the next request finds one ready, whether or
                        // not a reward was earned.
                        AppUtils.log(logTag, "onRewardedVideoClosed()");
                        // 일단 load 재시도!
                        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
                    }
                });
                // The hint and pencil units are loaded here at startup.
                MoPubRewardedVideos.loadRewardedVideo(getString(R.string.mopub_rewarded_hint));
                MoPubRewardedVideos.loadRewardedVideo(getString(R.string.mopub_rewarded_pencil));
            }
        }); // MoPub.initializeSdk()


        // Creates an instance of AppUpdateManager.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Returns a task that you use to check for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Goes on only when an update is available and the flexible type is allowed; the
            // immediate type is never requested.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    // 플레이스토어에서 설치되지 않은 상태이면 진행하지 않는다...
                    if (!AppUtils.isInstalledFromPlayStore(this)) {
                        return;
                    }

                    // Stored before the rejection check so onActivityResult can record this
                    // version if the user cancels the flow.
                    pendingVersionCode = appUpdateInfo.availableVersionCode();
                    AppUtils.log(logTag, "update ready! " + pendingVersionCode);

                    /**
                     * 거부했던 업데이트 버전이 아니거나, 거부한 뒤 하루 이상 지난 경우에
                     * 업데이트를 진행...
                     */
                    final int rejectUpdateCode = prefs.getInt("rejectUpdateCode", -1);
                    final long rejectUpdateDate = prefs.getLong("rejectUpdateDate", -1);
                    // Example: version 42 is rejected at time T. Reopening 23 h later with 42
                    // still offered gives the same code and 82,800,000 ms, which is below
                    // 86,400,000, so there is no prompt. At 25 h, or once 43 is offered, the flow
                    // starts. With nothing rejected yet, the stored code defaults to -1 and never
                    // matches.
                    boolean update = (pendingVersionCode != rejectUpdateCode || 1000 * 60 * 60 * 24 <= System.currentTimeMillis() - rejectUpdateDate);
                    if (update) {
                        try {
                            // An exception from starting the flow is printed and otherwise
                            // ignored; the user's answer comes back in onActivityResult under
                            // updateRequestCode.
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, updateRequestCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });


        /**
         * Create notification chanel.
         */
        createNotificationChannel();

        // notification check!
        if (prefs.getBoolean("notification", true)) {
            // register notification
            AppUtils.scheduleDailyAlarm(this);
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        // First run: the terms are agreed first (the dialog restarts this activity), then the
        // tutorial opens once and its end starts the game anew.
        if (prefs.getInt("agree", 0) != 1) {
            // Not cancelable, so back and outside taps cannot dismiss it without an answer.
            AgreeDialog agreeDialog = new AgreeDialog(this);
            agreeDialog.setCancelable(false);
            agreeDialog.show();
        } else if (prefs.getInt("tutorial", 0) != 1) {
            // The flag is saved before the tutorial starts, so the tutorial opens only once even
            // if the user leaves it early.
            prefs.edit().putInt("tutorial", 1).apply();
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
        }
        else if (fragmentManager.findFragmentById(R.id.content_frame) == null) {
            // Runs only when content_frame is empty, so a recreated activity keeps its restored
            // fragment instead of starting a new game. commitAllowingStateLoss does not throw if
            // state was already saved.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, new GameFragment());
            transaction.commitAllowingStateLoss();
        }


    } // onCreate()

    @Override
    protected void onDestroy() {
        // The ads are destroyed and their fields nulled so a pending 30 s interstitial retry finds
        // null and stops.
        super.onDestroy();

        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }


        MoPub.onDestroy(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key goes to super so the system back path reaches onBackPressed. Other key
        // codes go to GameFragment and are consumed when it is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyUp(keyCode, event);

        /**
         * Fragment 의 정보를 변경...
         */
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        if (fragment instanceof GameFragment) {
            ((GameFragment) fragment).handleKeyCode(keyCode);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home or up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MoPub.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        MoPub.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on each resume, so an update that finished downloading while the activity was
        // stopped still gets the snackbar.
        MoPub.onResume(this);

        // update 가 다운로드된 상태라면 DownloadCompleted update팝업 시도
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                showUpdateSnackbar();
                            }
                        });

        /**
         * Interstitial 광고 관련!
         */
        if (interstitialAd != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final long interstitialLoadMillis = prefs.getLong("interstitialLoadMillis", 0);

            // Example: an ad loaded 700,000 ms ago is refreshed because that is at least 600,000
            // ms, while one loaded 300,000 ms ago is kept. With no load time recorded the default
            // 0 makes any ready ad count as stale.
            if (interstitialAd.isReady() && 1000 * 60 * 10 <= System.currentTimeMillis() - interstitialLoadMillis) {
                // 10분이 지났다면 리프레쉬..
                if (interstitialAd.isReady()) {
                    interstitialAd.forceRefresh();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        AppUtils.log(logTag, "onStart()");
        super.onStart();

        // Sounds are set up here and released in onStop, so they are held only while the activity
        // is visible.
        SoundManager.init(this);
        MoPub.onStart(this);

        // 업데이트 관련...
        if (appUpdateManager != null) {
            appUpdateManager.registerListener(installStateListener);
        }
    }

    @Override
    protected void onStop() {
        AppUtils.log(logTag, "onStop()");
        super.onStop();

        SoundManager.release();
        MoPub.onStop(this);


        // 업데이트 관련...
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * Returns 0 when an ad is shown and -1 otherwise. The very first call only records the current
     * time, so no ad is shown then. After that, an ad shows only when it is ready and at least 60
     * s have passed since the recorded time. Example: with 100,000 stored, a call at 150,000 has
     * elapsed 50,000, below 60,000, and returns -1. A call at 170,000 shows the ad and stores
     * 170,000.
     */
    public int showInterstitialIfDue() {
        AppUtils.log(logTag, "showInterstitialIfDue()");
        if (interstitialAd == null) {
            return -1;
        }
        if (interstitialMode == 2) {
            return -1;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final long interstitialMillis = prefs.getLong("interstitialMillis", -1);
        if (interstitialMillis < 0) {
            // 최초이면 현재시간만 기록하고 넘어감..
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("interstitialMillis", System.currentTimeMillis());
            editor.commit();
            return -1;
        }
        // When the ad is not ready, the stored time is left as it was, so the first call after it
        // becomes ready can show it at once if 60 s have already passed.
        if (interstitialAd.isReady()) {
            final long elapsedTime = System.currentTimeMillis() - interstitialMillis;
            if (1000 * 60 <= elapsedTime) {
                interstitialAd.show();
                // 현재시간으로 기록~
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("interstitialMillis", System.currentTimeMillis());
                editor.commit();
                return 0;
            }
        }
        return -1;
    }
}

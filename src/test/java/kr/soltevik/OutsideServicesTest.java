/*
 * Checks the app's links to outside services under Robolectric. Feedback and crash reports are
 * caught by a local ReportServer on port 8111 and queued as strings. MoPub ads and rewards are
 * driven through private SDK fields read by reflection, and Play app updates and Firebase
 * Analytics calls are replaced by the two nested shadow classes. The daily reminder is checked
 * through the shadowed AlarmManager and NotificationManager. Tests that start the server keep it
 * in the server field so the @After hook stops it, and nextReport reuses that server or starts one
 * itself.
 */
package kr.soltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubView;
import com.sun.net.httpserver.HttpServer;

import org.acra.ACRA;
import org.acra.sender.JobSenderService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {
    /**
     * Set by a test or by nextReport; stopping it with no delay after each test frees the port for
     * the next one.
     */
    private HttpServer server;
    /**
     * Filled by the server's callback, one string per report, and drained by nextReport in arrival
     * order.
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /**
     * Waits up to about ten seconds (100 polls of 100 ms) for a report, running main-looper work
     * between polls so posted sending work can progress, and throws AssertionError if none comes.
     */
    private String nextReport() throws Exception {
        // Reuses a server the test already started, so the port is bound only once per test.
        server = server == null ? ReportServer.start(8111, reports::add) : server;
        for (int i = 0; i < 100; i++) {
            String report = reports.poll(100, TimeUnit.MILLISECONDS);
            if (report != null) return report;
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no report arrived");
    }

    /**
     * Looks the field up on the given type rather than on the owner's runtime class, so a field
     * declared on a superclass can be read, and a null owner reads a static field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void lowRatingOnTheSeventhFinishSendsFeedback() throws Exception {
        server = ReportServer.start(8111, reports::add);
        // six finish screens came before this one: RatingDialog counts them in its own preferences
        RuntimeEnvironment.getApplication().getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putInt("session_count", 7).commit();
        // Plays one game to its end; with the stored session count the rating dialog must then be
        // the latest dialog and showing.
        Game game = new Game();
        game.chooseOnSheet(0);
        game.solve();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof com.codemybrainsout.ratingdialog.RatingDialog && rating.isShowing());
        ((RatingBar) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar)).setRating(2);
        ((EditText) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("too hard");
        rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit).performClick();

        // The report is expected as text starting with the request line, each field on its own
        // line as KEY=value; entries such as PHONE_MODEL= only prove the key is present, whatever
        // its value.
        String report = nextReport();
        assertTrue(report, report.startsWith("POST /feedback"));
        for (String field : new String[] {"PACKAGE_NAME=kr.ralvivan.sudoku", "APP_VERSION_CODE=33", "APP_VERSION_NAME=1.1.39", "PHONE_MODEL=", "ANDROID_VERSION=", "MSG=too hard"})
            assertTrue(report, report.contains("\n" + field));
    }

    @Test
    public void crashReportIsPostedToTheReportServer() throws Exception {
        server = ReportServer.start(8111, reports::add);
        Context app = RuntimeEnvironment.getApplication();
        // Hands the exception to ACRA directly, without throwing it; the sending is then expected
        // to be queued as a JobScheduler job.
        ACRA.getErrorReporter().handleException(new IllegalStateException("board exploded"));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        JobInfo job = null;
        // Polls up to 50 times, 100 ms apart, because the job may be scheduled off the test
        // thread; if none appears, job stays null and the next assertion fails with a
        // NullPointerException.
        for (int i = 0; i < 50 && job == null; i++) {
            if (!jobs.getAllPendingJobs().isEmpty()) job = jobs.getAllPendingJobs().get(0);
            else Thread.sleep(100);
        }
        assertEquals(JobSenderService.class.getName(), job.getService().getClassName());
        // The scheduled job is not run for the test, so it builds JobParameters itself from the
        // job's id and extras and calls onStartJob on a created JobSenderService.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        Robolectric.buildService(JobSenderService.class).create().get().onStartJob(params);

        String report = nextReport();
        assertTrue(report, report.startsWith("POST /crash"));
        assertTrue(report, report.contains("\nPACKAGE_NAME=kr.ralvivan.sudoku"));
        assertTrue(report, report.contains("\nAPP_VERSION_CODE=33"));
        assertTrue(report, report.contains("board exploded"));
    }

    @Test
    public void adsStartAndRewardsGiveAHintAndPencilUses() throws Exception {
        Game game = new Game();
        game.chooseOnSheet(0);
        // Opening the game must have initialised the MoPub SDK and given the banner view the ad
        // unit id from the string resource.
        assertTrue(MoPub.isSdkInitialized());
        assertEquals(game.activity.getString(R.string.mopub_banner), ((MoPubView) game.view(R.id.mopubView)).getAdUnitId());

        // both rewarded units are asked for at start
        Object manager = field(null, Class.forName("com.mopub.mobileads.MoPubRewardedVideoManager"), "sInstance");
        // Walks the SDK's private fields: the static sInstance manager, its rewardedAdsLoaders,
        // and that object's map keyed by ad unit id; a renamed field in the SDK makes these
        // lookups throw NoSuchFieldException.
        Object loaders = field(manager, manager.getClass(), "rewardedAdsLoaders");
        Map<?, ?> loading = (Map<?, ?>) field(loaders, loaders.getClass(), "mAdUnitToAdLoader");
        assertTrue(loading.containsKey(game.activity.getString(R.string.mopub_rewarded_hint)));
        assertTrue(loading.containsKey(game.activity.getString(R.string.mopub_rewarded_pencil)));

        // Selects an empty cell before pressing hint; afterwards the board reports no hints left,
        // the state the reward then raises to 1.
        int[] cell = game.emptyCell();
        game.tapCell(cell[0], cell[1]);
        game.click(R.id.btn_hint);
        assertEquals(0, game.board().getHintsLeft());
        // Calls the SDK's own listener as if a video had finished, so the app's reward handling
        // runs without a real ad.
        MoPubRewardedVideoListener rewards = (MoPubRewardedVideoListener) field(manager, manager.getClass(), "mVideoListener");
        rewards.onRewardedVideoCompleted(Collections.singleton(game.activity.getString(R.string.mopub_rewarded_hint)), MoPubReward.success("hint", 1));
        assertEquals(1, game.board().getHintsLeft());
        assertEquals("1", game.text(R.id.hint_badge));

        // Zeroing quickpencil first makes the expected value the reward alone: one completed
        // pencil video gives 3 uses.
        PreferenceManager.getDefaultSharedPreferences(game.activity).edit().putInt("quickpencil", 0).commit();
        rewards.onRewardedVideoCompleted(Collections.singleton(game.activity.getString(R.string.mopub_rewarded_pencil)), MoPubReward.success("pencil", 1));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(game.activity).getInt("quickpencil", 0));

        // a closing interstitial hands the game back by the mode the game set: 1 starts the new game
        MoPubInterstitial interstitial = (MoPubInterstitial) field(game.activity, MainActivity.class, "interstitialAd");
        // The new-game button hides the board; dismissing the dialog it opens and then the
        // interstitial brings the board back.
        game.click(R.id.bar_btn_newgame);
        Game.settle();
        assertTrue(game.board().isBoardHidden());
        ShadowDialog.getLatestDialog().dismiss();
        interstitial.getInterstitialAdListener().onInterstitialDismissed(interstitial);
        assertFalse(game.board().isBoardHidden());
        // Mode 2 is set by hand; with it a closing interstitial leads to the finish fragment
        // instead of a new game.
        game.activity.setInterstitialMode(2);
        interstitial.getInterstitialAdListener().onInterstitialDismissed(interstitial);
        Game.settle();
        assertTrue(game.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FinishFragment);
    }

    /** The store, as app-update's own fake plays it. */
    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowUpdateFactory {
        /**
         * Set before the activity is created; create returns it to every caller, so the app and
         * the test drive one shared fake store.
         */
        static FakeAppUpdateManager store;

        @Implementation
        public static AppUpdateManager create(Context context) {
            return store;
        }
    }

    @Test
    @Config(shadows = ShadowUpdateFactory.class, instrumentedPackages = "com.google.android.play.core.appupdate")
    public void flexibleUpdateIsOfferedRememberedWhenRefusedAndRestartsWhenLoaded() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the app's installer and originating package to the store package before any game is
        // opened.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        FakeAppUpdateManager store = ShadowUpdateFactory.store = new FakeAppUpdateManager(app);
        // Offers version code 34 as a flexible update.
        store.setUpdateAvailable(34, AppUpdateType.FLEXIBLE);

        Game game = new Game();
        // Creating the game is enough to start the update check and show the fake's confirmation
        // dialog.
        assertTrue(store.isConfirmationDialogVisible());
        store.userRejectsUpdate();
        // Delivers the cancelled result to the activity by hand, with request code 8813, as the
        // activity would receive it after the refusal.
        shadowOf(game.activity).callOnActivityResult(8813, Activity.RESULT_CANCELED, null);
        // The refused version code is saved, and the next launch must not offer the same update.
        assertEquals(34, PreferenceManager.getDefaultSharedPreferences(app).getInt("rejectUpdateCode", -1));

        // Tearing the activity down and creating a new one runs the check again, this time against
        // the remembered refusal.
        game.controller.pause().stop().destroy();
        Game again = new Game();
        assertFalse(store.isConfirmationDialogVisible());
        again.controller.pause().stop().destroy();
        // a day and an hour after the refusal
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Moves the saved refusal time back by 25 hours (90,000,000 ms) instead of advancing the
        // clock, so the next launch sees a refusal that old and offers the update again.
        prefs.edit().putLong("rejectUpdateDate", prefs.getLong("rejectUpdateDate", 0) - Duration.ofHours(25).toMillis()).commit();
        Game later = new Game();
        assertTrue(store.isConfirmationDialogVisible());

        // Drives the fake through acceptance, download start and completion; settle then lets the
        // app react to the completed download.
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        Game.settle();
        // The snackbar action is found in the window's decor view by the Material library id; it
        // must carry the app's restart text, and pressing it must start the install.
        TextView action = later.activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(later.activity.getString(R.string.sdk_str38), action.getText().toString());
        action.performClick();
        assertTrue(store.isInstallSplashScreenVisible());
    }

    @Test
    public void dailyReminderPostsANotificationThatOpensTheGame() throws Exception {
        Game game = new Game();
        // Opening the game alone must create the notification channel and schedule a repeating
        // alarm with a one-day interval.
        AlarmManager alarms = (AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = game.activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(AppUtils.NOTIFICATION_CHANNEL_ID));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Fires the alarm's PendingIntent by hand and runs the looper so what it starts has run;
        // exactly one notification must then be posted on the app's channel, opening MainActivity.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(AppUtils.NOTIFICATION_CHANNEL_ID, posted.get(0).getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Records what reaches Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        /**
         * Each entry is the event name, a space, then key=value pairs sorted by key and joined
         * with nothing between them; a bundle holding level 1 gives "new_game level=1".
         */
        static final List<String> events = new ArrayList<>();

        /**
         * Stands in for FirebaseAnalytics.logEvent, so calls are recorded and nothing is sent.
         */
        @Implementation
        public void logEvent(String name, Bundle params) {
            events.add(name + " " + params.keySet().stream().sorted().map(k -> k + "=" + params.get(k)).reduce("", String::concat));
        }
    }

    @Test
    @Config(shadows = ShadowAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
    public void screenThemeNewGameAndFinishEventsReachAnalytics() {
        // The list is static and outlives a test, so it is emptied first.
        ShadowAnalytics.events.clear();
        Game game = new Game();
        // Choosing index 1 on the sheet must log new_game with level=1.
        game.chooseOnSheet(1);
        game.click(R.id.bar_btn_theme);
        ShadowDialog.getLatestDialog().findViewById(R.id.selector_theme03).performClick();
        String all = String.join("\n", ShadowAnalytics.events);
        assertTrue(all, all.contains("screen_view screen_class=sudokuViewscreen_name=sudokuView"));
        assertTrue(all, all.contains("new_game level=1"));
        assertTrue(all, all.contains("color_theme theme=3"));
        ShadowDialog.getLatestDialog().dismiss();
        Game.settle();
        game.solve();
        all = String.join("\n", ShadowAnalytics.events);
        // Because pairs are concatenated, the pattern lists avgTime, ellapsedMillis,
        // incorrectCount, isNewRecord, lv and minTime in key order with no separators; (?s) lets
        // .* cross the newlines between events.
        assertTrue(all, all.matches("(?s).*finish_game avgTime=\\d+ellapsedMillis=\\d+incorrectCount=1isNewRecord=truelv=1minTime=\\d+.*"));
        assertTrue(all, all.contains("screen_view screen_class=finishViewscreen_name=finishView"));
    }
}

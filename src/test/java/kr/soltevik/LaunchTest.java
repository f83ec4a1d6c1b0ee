/*
 * Boots the launcher activity under Robolectric and checks the first screen: the application
 * object is the app's own class, the content frame holds the game fragment, and a bottom sheet
 * dialog is already showing.
 */
package kr.soltevik;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherShowsGameWithLevelSheet() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SudokuApplication);
        // Runs before the activity is built, so whatever it prepares is in place when setup()
        // drives creation.
        Game.returningUser();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains queued main-looper work so fragment transactions and the dialog posted during
        // start-up have happened before the checks.
        ShadowLooper.idleMainLooper();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof GameFragment);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
    }
}

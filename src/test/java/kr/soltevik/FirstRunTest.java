package kr.soltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void freshInstallAgreesSeesTutorialOnceThenPlays() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog agree = ShadowDialog.getLatestDialog();
        assertTrue(agree instanceof AgreeDialog);
        assertNull(first.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        agree.findViewById(R.id.link_terms).performClick();
        Intent link = shadowOf(first).getNextStartedActivity();
        assertEquals(Uri.parse(first.getString(R.string.link_terms)), link.getData());
        agree.findViewById(R.id.link_privacy).performClick();
        assertEquals(Uri.parse(first.getString(R.string.link_privacy)), shadowOf(first).getNextStartedActivity().getData());

        agree.findViewById(R.id.btn_ok).performClick();
        assertTrue(first.isFinishing());
        Intent restart = shadowOf(first).getNextStartedActivity();
        MainActivity second = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(second.isFinishing());
        Intent tutorialIntent = shadowOf(second).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());

        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup();
        ViewPager2 pager = tutorial.get().findViewById(R.id.viewpager2);
        pager.setCurrentItem(5, false);
        ShadowLooper.idleMainLooper();
        tutorial.get().findViewById(R.id.btn_end_tutorial).performClick();
        Intent game = shadowOf(tutorial.get()).getNextStartedActivity();
        assertTrue(tutorial.get().isFinishing());

        MainActivity third = Robolectric.buildActivity(MainActivity.class, game).setup().get();
        tutorial.pause().stop().destroy();
        Fragment shown = third.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof GameFragment);
        assertNull(shadowOf(third).getNextStartedActivity());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(later.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GameFragment);
        assertNull(shadowOf(later).getNextStartedActivity());
    }
}

package com.dorvatec.footballfan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatec.footballfan.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Job 1: the intro slideshow that the start opens, and the same screen from About & help.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpVideoActivityTest {

    private static final int[] SLIDES = {R.drawable.helpa, R.drawable.helpb, R.drawable.helpc, R.drawable.helpd,
            R.drawable.helpe, R.drawable.helpf, R.drawable.helpg, R.drawable.helph, R.drawable.helpi,
            R.drawable.helpj, R.drawable.helpk};

    @Test
    public void slidesShowInOrderAndUnderstoodGoesOnToTheNumberOrJustCloses() {
        // The first start: the router opens the slideshow.
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(startup.get()).getNextStartedActivity();
        assertEquals(HelpVideoActivity.class.getName(), next.getComponent().getClassName());

        HelpVideoActivity help = Robolectric.buildActivity(HelpVideoActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) help.findViewById(R.id.slider)).getChildAt(0);
        assertEquals(SLIDES.length, pager.getAdapter().getCount());
        // A slide stays 4 s; each is looked at halfway.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < SLIDES.length; i++) {
            assertEquals(String.valueOf(SLIDES[i]), shownSlide(pager).getContentDescription());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        // After the last slide the show starts again.
        assertEquals(String.valueOf(SLIDES[0]), shownSlide(pager).getContentDescription());

        help.findViewById(R.id.textView).performClick();
        assertTrue(AppPreferences.isHelpVideo(help));
        Intent mobile = shadowOf(help).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), mobile.getComponent().getClassName());
        assertTrue(mobile.getBooleanExtra("isfrom_mobile_activity", false));
        assertTrue(help.isFinishing());

        // From About & help the same button only closes the screen.
        AboutandHelpActivity about = Robolectric.buildActivity(AboutandHelpActivity.class).setup().get();
        about.findViewById(R.id.helpvideo).performClick();
        Intent again = shadowOf(about).getNextStartedActivity();
        HelpVideoActivity help2 = Robolectric.buildActivity(HelpVideoActivity.class, again).setup().get();
        help2.findViewById(R.id.textView).performClick();
        assertNull(shadowOf(help2).getNextStartedActivity());
        assertTrue(help2.isFinishing());
        assertFalse(about.isFinishing());
    }

    /** The page the pager shows: the child laid out at its current item. */
    private static View shownSlide(ViewPager pager) {
        shadowOf(getMainLooper()).idle();
        // The host draws no frames, so the pager is laid out here, as a frame would.
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }
}

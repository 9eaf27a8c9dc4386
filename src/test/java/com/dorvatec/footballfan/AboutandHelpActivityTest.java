package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7: about and help: the version and build date, the FAQ, terms and privacy pages in the
 * web view, and the intro slideshow.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutandHelpActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
    }

    @After
    public void tearDown() throws Exception {
        ServerAccounts.reset();
    }

    @Test
    public void versionPagesAndSlideshowOpenFromAboutAndHelp() throws Exception {
        ServerAccounts.register(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("id", "6")).setup().get();
        main.findViewById(R.id.aboutandhelp).performClick();
        AboutandHelpActivity about = Robolectric.buildActivity(AboutandHelpActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        about.findViewById(R.id.appinfo).performClick();
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("Version: 1.5", ((TextView) info.findViewById(R.id.version)).getText().toString());
        assertEquals("01 Nov 2018", ((TextView) info.findViewById(R.id.updatedate)).getText().toString());

        int[] cards = {R.id.faq, R.id.termspp, R.id.pp};
        String[] pages = {"Help http://site.example/faq.html", "Terms & Conditions http://site.example/termscondition.html",
                "Privacy Policy http://site.example/privacypolicy.html"};
        for (int i = 0; i < cards.length; i++) {
            about.findViewById(cards[i]).performClick();
            WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
            WebView view = (WebView) web.findViewById(R.id.webview);
            assertEquals(pages[i], web.getSupportActionBar().getTitle() + " " + shadowOf(view).getLastLoadedUrl());
        }

        about.findViewById(R.id.helpvideo).performClick();
        assertEquals(HelpVideoActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}

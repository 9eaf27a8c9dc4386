package com.dorvatec.footballfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dorvatec.footballfan.fragments.TwoStepDoneFragment;
import com.dorvatec.footballfan.fragments.TwoStepEmailConfirmFragment;
import com.dorvatec.footballfan.fragments.TwoStepEmailFragment;
import com.dorvatec.footballfan.fragments.TwoStepPasscodeConfirmFragment;
import com.dorvatec.footballfan.fragments.TwoStepPasscodeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3: two-step verification from the account settings: a passcode and an e-mail address, each
 * typed twice (a different second entry is refused), then done.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoStepVerificationActivityTest {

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
    public void passcodeAndEmailTypedTwiceThenDone() throws Exception {
        ServerAccounts.register(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("id", "6")).setup().get();
        main.findViewById(R.id.account).performClick();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        account.findViewById(R.id.twostep).performClick();
        TwoStepVerificationActivity intro = Robolectric.buildActivity(TwoStepVerificationActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        intro.findViewById(R.id.btn_enable).performClick();
        TwoStepVerificationAuthActivity auth = Robolectric.buildActivity(TwoStepVerificationAuthActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();

        next(auth, TwoStepPasscodeFragment.class, R.id.input_passcode, "123456");
        assertEquals(1, TwoStepVerificationAuthActivity.pager.getCurrentItem());
        next(auth, TwoStepPasscodeConfirmFragment.class, R.id.input_passcode_confirm, "123465");
        assertEquals(1, TwoStepVerificationAuthActivity.pager.getCurrentItem());
        assertEquals(auth.getString(R.string.invalidotp), ShadowToast.getTextOfLatestToast());
        next(auth, TwoStepPasscodeConfirmFragment.class, R.id.input_passcode_confirm, "123456");
        assertEquals(2, TwoStepVerificationAuthActivity.pager.getCurrentItem());

        // The keyboard leaves a space after the address.
        next(auth, TwoStepEmailFragment.class, R.id.input_email, "fan@fans.example ");
        assertEquals(3, TwoStepVerificationAuthActivity.pager.getCurrentItem());
        next(auth, TwoStepEmailConfirmFragment.class, R.id.input_email_confirm, "fan@fans.example.org");
        assertEquals(3, TwoStepVerificationAuthActivity.pager.getCurrentItem());
        next(auth, TwoStepEmailConfirmFragment.class, R.id.input_email_confirm, "fan@fans.example");
        assertEquals(4, TwoStepVerificationAuthActivity.pager.getCurrentItem());
        // What the screens keep: the passcode and the e-mail address, for as long as the app runs.
        assertEquals("123456", TwoStepVerificationAuthActivity.savedFirstValue);
        assertEquals("fan@fans.example", TwoStepVerificationAuthActivity.savedSecondValue);

        next(auth, TwoStepDoneFragment.class, 0, null);
        assertTrue(auth.isFinishing());
    }

    /** Types the text into the page's field, if any, and presses the page's next button. */
    private static void next(TwoStepVerificationAuthActivity auth, Class<? extends Fragment> page, int field, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : auth.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                if (text != null) {
                    ((TextView) fragment.getView().findViewById(field)).setText(text);
                }
                fragment.getView().findViewById(R.id.btn_next).performClick();
                return;
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }
}

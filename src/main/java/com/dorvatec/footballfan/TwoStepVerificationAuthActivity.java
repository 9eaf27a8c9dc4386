/*
 * Hosts the two-step verification flow as pages from TwoStepPagerAdapter in a pager that is tied
 * to the dot indicator. The pager and the two saved values are static, so other code can reach
 * them without a reference to this activity. The back key walks the flow one page at a time, and
 * onDestroy clears the static pager only when it still belongs to this instance.
 */
package com.dorvatec.footballfan;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorvatec.footballfan.adapters.TwoStepPagerAdapter;
import com.dorvatec.footballfan.utils.InkPageIndicator;
import com.dorvatec.footballfan.views.NonSwipeableViewPager;

public class TwoStepVerificationAuthActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Static, so these values outlive any one activity instance; nothing in this class sets or
     * clears them.
     */
    public static String savedFirstValue, savedSecondValue;
    public static NonSwipeableViewPager pager;
    TwoStepPagerAdapter pagerAdapter;
    InkPageIndicator pageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twostepverification_auth);
        pagerAdapter = new TwoStepPagerAdapter(getSupportFragmentManager());
        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pageIndicator = (InkPageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
    }

    // Back key steps to the previous page while inside the flow, otherwise closes the screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Page 0 and any index from 4 up close the screen; for example, pressing back on page
            // 2 moves to page 1.
            if (pager.getCurrentItem() <= 0 || pager.getCurrentItem() >= 4) {
                finish();
            } else {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Another instance may already have put its own pager into the static field, so it is
        // cleared only when it still holds this activity's view.
        if (pager != null && pager == findViewById(R.id.pager)) {
            pager = null;
        }
        super.onDestroy();
    }
}

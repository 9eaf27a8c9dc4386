/*
 * Shows a swipeable help slideshow of eleven drawables in a SliderLayout with a custom page
 * indicator. Auto-cycling stops in onStop and starts again in onRestart. Tapping the "understood"
 * view records in AppPreferences that the help was seen, then finishes the screen. When the screen
 * was launched with the isfrom_mobile_activity extra set, it first starts MobileActivity and
 * passes the same flag on.
 */
package com.dorvatec.footballfan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.views.indicator.BaseSliderView;
import com.dorvatec.footballfan.views.indicator.PagerIndicator;
import com.dorvatec.footballfan.views.indicator.SliderItem;
import com.dorvatec.footballfan.views.indicator.SliderLayout;
import com.dorvatec.footballfan.views.indicator.SliderPager;

import java.util.ArrayList;
import java.util.List;

public class HelpVideoActivity extends AppCompatActivity implements BaseSliderView.SliderClickListener, SliderPager.OnPageChangeListener {
    /* interface implement starts*/
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /* Interface implement ends*/
    private Toolbar toolbar;
    boolean fromMobileActivity;
    private SliderLayout slider;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpvideo);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // The flag defaults to false, so an intent without the extra just closes the screen on
        // confirm and opens nothing else.
        fromMobileActivity = getIntent().getBooleanExtra("isfrom_mobile_activity", false);

        slider = (SliderLayout)findViewById(R.id.slider);
        List<Integer> imagesList = new ArrayList<>();
        // Each add puts the drawable at the next index, so slide order is exactly the order of
        // these lines, helpa first.
        imagesList.add(0,R.drawable.helpa);
        imagesList.add(1,R.drawable.helpb);
        imagesList.add(2,R.drawable.helpc);
        imagesList.add(3,R.drawable.helpd);
        imagesList.add(4,R.drawable.helpe);
        imagesList.add(5,R.drawable.helpf);
        imagesList.add(6,R.drawable.helpg);
        imagesList.add(7,R.drawable.helph);
        imagesList.add(8,R.drawable.helpi);
        imagesList.add(9,R.drawable.helpj);
        imagesList.add(10,R.drawable.helpk);
        for(int i=0; i<imagesList.size(); i++){
            SliderItem textSliderView = new SliderItem(HelpVideoActivity.this);

            // Both the slide description and its bundle's "extra" entry hold the drawable's
            // resource id as a decimal string.
            textSliderView
                    .description(String.valueOf(imagesList.get(i)))
                    .image(imagesList.get(i))
                    .setScaleType(BaseSliderView.ImageScaleType.Fit)
                    .setOnSliderClickListener(this);
            // A fresh bundle is attached before getBundle is called on the next line, so that call
            // has a bundle to write into.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra",String.valueOf(imagesList.get(i)));
            slider.addSlider(textSliderView);
        }
        slider.setPresetTransformer(SliderLayout.PresetTransformer.Default);
        slider.setPresetIndicator(SliderLayout.PresetIndicator.Center_Bottom);
        slider.setDuration(4000L);
        slider.addOnPageChangeListener(this);
        slider.setCurrentPosition(0);
        // The layout's PagerIndicator replaces the preset one set above. Its first page is
        // selected to match setCurrentPosition(0).
        slider.setCustomIndicator(((PagerIndicator)findViewById(R.id.custom_indicator)));

        ((PagerIndicator)findViewById(R.id.custom_indicator)).selectPage(0);
        TextView understood = (TextView)findViewById(R.id.textView);
        understood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help-seen flag is written before navigating, so it is stored on both paths.
                AppPreferences.setHelpVideo(HelpVideoActivity.this,true);
                if(fromMobileActivity){
                    Intent i_main = new Intent(HelpVideoActivity.this, MobileActivity.class);
                    i_main.putExtra("isfrom_mobile_activity", true);
                    startActivity(i_main);
                }

                // Runs on both paths, so this screen is always removed from the back stack after
                // confirming.
                finish();
            }
        });


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped activity comes back, so this resumes the cycling that
        // onStop halted.
        slider.startAutoCycle();
    }

    @Override
    protected void onStop() {
        // Auto-cycling is stopped when the screen leaves view and restarted when it returns.
        slider.stopAutoCycle();
        super.onStop();
    }
}

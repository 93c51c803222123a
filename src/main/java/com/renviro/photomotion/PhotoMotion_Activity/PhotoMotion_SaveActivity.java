/*
 * Shows the saved-output screen as a TabLayout over a ViewPager, with a single "Videos" tab whose
 * selection moves the pager. The "is_from_start" extra decides where back leads: without it the
 * Starts screen is opened before this one finishes; with it the screen just finishes. Any
 * exception during setup in onCreate is printed, and the screen stays as far as it got.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renviro.photomotion.R;

import unnamed.ActivityUtils;
import unnamed.SavePagerAdapter;

public class PhotoMotion_SaveActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    public SavePagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Points at this screen; reassigned in both onCreate and onResume.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    public ImageView backButton;
    /**
     * Read from the "is_from_start" extra, default false; chooses the back behaviour.
     */
    public boolean isFromStart;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab index is used directly as the pager page index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onBackPressed() {

        // When not opened from the Starts screen, that screen is started first so back lands on
        // it.
        if (!isFromStart) {
            startActivity(new Intent(this, PhotoMotion_StartsActivity.class));
            finish();
        }
        else {
            finish();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup is wrapped so an exception only prints its trace instead of ending the activity.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.photomotion_save);
            getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
            ActivityUtils.prepareActivity(this);
            activity = this;

            Intent intent = getIntent();
            isFromStart = intent.getBooleanExtra("is_from_start", false);

            this.tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
            TabLayout layout = this.tabLayout;
            // Only one tab is created, so tab position 0 is the only one this listener passes to
            // the pager.
            TabLayout.Tab tab = this.tabLayout.newTab();
            tab.setText("Videos");

            layout.addTab(tab);
            this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            this.viewPager = (ViewPager) this.findViewById(R.id.poetrypager);
            this.pagerAdapter = new SavePagerAdapter(this.getSupportFragmentManager());
            this.viewPager.setAdapter(this.pagerAdapter);
            this.tabLayout.setOnTabSelectedListener(this);
            this.backButton = findViewById(R.id.iv_back);
            this.backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Re-points the static field at this screen each time it returns to the foreground.
            activity = this;
        } catch (Exception e) {
            e.toString();
        }
    }
}

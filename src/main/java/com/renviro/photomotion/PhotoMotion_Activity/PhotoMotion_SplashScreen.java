/*
 * Shows a full-screen splash with no title bar and hidden navigation, then after 5 seconds runs a
 * SplashRunnable with this activity. scheduleNavigation waits a further 3 seconds before opening
 * the Starts screen and finishing the splash. Back from the splash ends the whole process.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.AppCompatActivity;

import com.renviro.photomotion.R;

import unnamed.ActivityUtils;
import unnamed.SplashRunnable;

public class PhotoMotion_SplashScreen extends AppCompatActivity {
    public boolean checkValue = false;
    public String appName;

    @Override
    public void onBackPressed() {
        // After the default back handling, the process is ended outright.
        getOnBackPressedDispatcher().onBackPressed();
        exitApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the navigation bar in addition to the full-screen flag set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photomotion_splash);
        ActivityUtils.prepareActivity(this);
        getSharedPreferences("Welcome_Pref", MODE_PRIVATE).edit();
        Typeface font = Typeface.createFromAsset(getAssets(), "font3.ttf");
        this.appName = getApplicationContext().getString(R.string.app_name);
        String Description = "You can change your choice anytime for " + this.appName + " in the app settings.Our partners collect data and use a unique identifier on your device to show you ads.";
        Typeface.createFromAsset(getAssets(), "font3.ttf");
        Log.e("checkval", "" + this.checkValue);
        // Posted on a handler bound to the main thread; the splash stays visible for at least
        // these 5000 ms.
        new Handler().postDelayed(new SplashRunnable(this), 5000);
    }

    public void scheduleNavigation() {
        // 3000 ms delay before leaving the splash, on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToStart();
            }
        }, 3000);
    }

    public void exitApp() {
        // Sends the task to the background and finishes before killing this process, so no
        // activity of the app is left on screen.
        moveTaskToBack(true);
        finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public void navigateToStart() {
        // Opens the Starts screen and removes the splash from the back stack.
        startActivity(new Intent(this, PhotoMotion_StartsActivity.class));
        finish();
    }
}

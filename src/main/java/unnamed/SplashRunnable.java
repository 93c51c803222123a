package unnamed;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_SplashScreen;

/**
 * Runs 5000 ms after the splash is created and schedules its navigation to the start screen.
 */
public class SplashRunnable implements Runnable {
    public final PhotoMotion_SplashScreen splash;

    public SplashRunnable(PhotoMotion_SplashScreen splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        splash.scheduleNavigation();
    }
}

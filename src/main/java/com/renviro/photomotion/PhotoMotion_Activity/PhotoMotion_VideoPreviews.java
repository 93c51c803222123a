/*
 * Plays back the video file whose path arrives in the "videourl" intent extra, with a play/pause
 * toggle, a seek bar measured in milliseconds, elapsed and total time labels, and a share action.
 * The prepared listener sets the seek bar range and end label from the video's duration. The play
 * button starts playback from the seek bar's position and schedules progressUpdater, which reposts
 * itself until playback stops; completion, pause and share each cancel it and clear the playing
 * flag. The static currentActivity lets other screens finish this one, and back navigation
 * finishes a chain of other screens before opening the save screen.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.renviro.photomotion.R;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityUtils;

public class PhotoMotion_VideoPreviews extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Assigned in onCreate so this instance can be finished through a static reference, as
     * onBackPressed here does.
     */
    public static Activity currentActivity;
    public ImageView backButton;
    /**
     * Video length in milliseconds, zero until the player is prepared; it is both the seek bar
     * maximum and the position the updater treats as the end.
     */
    public int duration;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run
     * there and may update views.
     */
    public Handler handler = new Handler();
    public ImageView homeButton;
    public ImageView playButton;
    /**
     * Tracks whether the play button currently shows the pause icon; the play click flips it, and
     * completion and share reset it to false.
     */
    public boolean playing = false;
    // Updates the seek bar and elapsed time every 500 ms while the video plays.
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Each tick either reschedules itself, while the player is running, or ends the loop.
            if (PhotoMotion_VideoPreviews.this.videoView.isPlaying()) {
                int i = PhotoMotion_VideoPreviews.this.videoView.getCurrentPosition();
                PhotoMotion_VideoPreviews.this.seekBar.setProgress(i);
                try {
                    PhotoMotion_VideoPreviews.this.startTimeText.setText(PhotoMotion_VideoPreviews.this.formatTime(i));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only an exact match with the duration counts as the end here; any other position
                // reposts the runnable for another 500 ms.
                if (i == PhotoMotion_VideoPreviews.this.duration) {
                    PhotoMotion_VideoPreviews.this.seekBar.setProgress(0);
                    PhotoMotion_VideoPreviews.this.startTimeText.setText("00:00");
                    PhotoMotion_VideoPreviews.this.handler.removeCallbacks(PhotoMotion_VideoPreviews.this.progressUpdater);
                    return;
                }
                PhotoMotion_VideoPreviews.this.handler.postDelayed(PhotoMotion_VideoPreviews.this.progressUpdater, 500);
                return;
            }
            // Once the player has stopped, the bar is filled to the full duration and the label
            // shows the total time, for example "02:05" for 125000 ms, and no further tick is
            // scheduled.
            PhotoMotion_VideoPreviews.this.seekBar.setProgress(PhotoMotion_VideoPreviews.this.duration);
            try {
                PhotoMotion_VideoPreviews.this.startTimeText.setText(PhotoMotion_VideoPreviews.this.formatTime(PhotoMotion_VideoPreviews.this.duration));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            PhotoMotion_VideoPreviews.this.handler.removeCallbacks(PhotoMotion_VideoPreviews.this.progressUpdater);
        }
    };
    public ImageView shareButton;
    public TextView startTimeText;
    public TextView endTimeText;
    public SeekBar seekBar;
    /**
     * Holds a file system path, since it is handed to setVideoPath and to File.
     */
    public String videoUrl = "";
    public VideoView videoView;

    /**
     * Splits the milliseconds into whole minutes plus the leftover seconds: 125000 ms gives 2
     * minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not wrapped at an hour, so
     * 3725000 ms gives "62:05". Callers wrap it in try/catch because of the declared checked
     * exception.
     */
    public static String formatTime(long millis) throws ParseException {
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))});
    }

    @Override
    public void onBackPressed() {
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.videoView.pause();
        }
        if (PhotoMotion_EditorActivity.currentActivity != null) {
            PhotoMotion_EditorActivity.currentActivity.finish();
        }
        if (currentActivity != null) {
            currentActivity.finish();
        }
        if (PhotoMotion_GIFPreviewActivity.previewActivity != null) {
            PhotoMotion_GIFPreviewActivity.previewActivity.finish();
        }
        if (PhotoMotion_GIFCreation.creationActivity != null) {
            PhotoMotion_GIFCreation.creationActivity.finish();
        }
        if (PhotoMotion_VideoCreation.activity != null) {
            PhotoMotion_VideoCreation.activity.finish();
        }
        if (PhotoMotion_ImageList.instance != null) {
            PhotoMotion_ImageList.instance.finish();
        }
        if (PhotoMotion_ImageSelect.activity != null) {
            PhotoMotion_ImageSelect.activity.finish();
        }
        if (PhotoMotion_SaveActivity.activity != null) {
            PhotoMotion_SaveActivity.activity.finish();
        }
        // Opens a new save screen after any existing one has been asked to finish.
        startActivity(new Intent(this, PhotoMotion_SaveActivity.class));
        finish();
        ActivityUtils.afterFinish(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photomotion_video_preview);
        // fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityUtils.prepareActivity(this);
        currentActivity = this;
        Intent intent = getIntent();
        this.videoUrl = intent.getStringExtra("videourl");
        // Without the extra, no views are bound and no listeners are set.
        if (this.videoUrl != null) {
            intent.getBooleanExtra("isfrommain", false);
            this.videoView = (VideoView) findViewById(R.id.vvScreen);
            this.seekBar = (SeekBar) findViewById(R.id.sb_video);
            this.seekBar.setOnSeekBarChangeListener(this);
            this.startTimeText = (TextView) findViewById(R.id.tv_start_video);
            this.endTimeText = (TextView) findViewById(R.id.tv_end_video);
            this.playButton = (ImageView) findViewById(R.id.btn_play_video);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_videoview);
            this.shareButton = (ImageView) findViewById(R.id.iv_share);
            this.homeButton = (ImageView) findViewById(R.id.iv_home);
            this.backButton = (ImageView) findViewById(R.id.iv_back);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoMotion_VideoPreviews.this.onBackPressed();
                }
            });
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoMotion_VideoPreviews.this.shareVideo();
                }
            });
            this.homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike back, home opens the save screen without finishing this one or the
                    // others.
                    startActivity(new Intent(PhotoMotion_VideoPreviews.this, PhotoMotion_SaveActivity.class));
                }
            });
            this.videoUrl.substring(this.videoUrl.lastIndexOf(".") + 1);
            File file = new File(this.videoUrl);
            this.videoView.setVideoPath(this.videoUrl);
            this.videoView.seekTo(100);
            // Asks the media scanner to index the file so other apps can find it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    ActivityUtils.showToast(PhotoMotion_VideoPreviews.this, "Can't play video!");
                    return true;
                }
            });
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    PhotoMotion_VideoPreviews.this.videoView.seekTo(100);
                    // Setting the bar maximum to the duration in milliseconds makes every bar
                    // progress value a position that can be passed straight to seekTo.
                    duration = videoView.getDuration();
                    PhotoMotion_VideoPreviews.this.seekBar.setMax(PhotoMotion_VideoPreviews.this.duration);
                    PhotoMotion_VideoPreviews.this.startTimeText.setText("00:00");
                    try {
                        PhotoMotion_VideoPreviews.this.endTimeText.setText(PhotoMotion_VideoPreviews.formatTime(PhotoMotion_VideoPreviews.this.duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    PhotoMotion_VideoPreviews.this.playButton.setBackgroundResource(R.drawable.photomotion_play_click);
                    // Player, bar and label are reset together because the play click seeks to the
                    // bar's progress; after this the next tap starts from zero.
                    PhotoMotion_VideoPreviews.this.videoView.seekTo(0);
                    PhotoMotion_VideoPreviews.this.seekBar.setProgress(0);
                    PhotoMotion_VideoPreviews.this.startTimeText.setText("00:00");
                    PhotoMotion_VideoPreviews.this.handler.removeCallbacks(PhotoMotion_VideoPreviews.this.progressUpdater);
                    PhotoMotion_VideoPreviews.this.playing = false;
                }
            });
            new File(this.videoUrl).exists();
            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PhotoMotion_VideoPreviews.this.playing) {
                        PhotoMotion_VideoPreviews.this.videoView.pause();
                        PhotoMotion_VideoPreviews.this.handler.removeCallbacks(PhotoMotion_VideoPreviews.this.progressUpdater);
                        PhotoMotion_VideoPreviews.this.playButton.setBackgroundResource(R.drawable.photomotion_play_click);
                    } else {
                        // Seeking to the bar first makes a drag done while paused take effect, and
                        // the first tick comes 500 ms after start.
                        PhotoMotion_VideoPreviews.this.videoView.seekTo(PhotoMotion_VideoPreviews.this.seekBar.getProgress());
                        PhotoMotion_VideoPreviews.this.videoView.start();
                        PhotoMotion_VideoPreviews.this.handler.postDelayed(PhotoMotion_VideoPreviews.this.progressUpdater, 500);
                        PhotoMotion_VideoPreviews.this.videoView.setVisibility(View.VISIBLE);
                        PhotoMotion_VideoPreviews.this.playButton.setBackgroundResource(R.drawable.pause_click);
                    }
                    // Flipped after either branch so the flag stays in step with the icon just
                    // set.
                    PhotoMotion_VideoPreviews.this.playing = !PhotoMotion_VideoPreviews.this.playing;
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int i, boolean z) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        int progress = bar.getProgress();
        this.videoView.seekTo(progress);
        try {
            this.startTimeText.setText(formatTime(progress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.toString();
        }
    }

    public void shareVideo() {
        // Pausing also stops the progress loop, so it does not tick while the share chooser is
        // open, and shows the play icon, so the next tap plays.
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.videoView.pause();
            this.handler.removeCallbacks(this.progressUpdater);
            this.playButton.setBackgroundResource(R.drawable.photomotion_play_click);
            this.playing = false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Video Pe Photo");
        intent.setType("video/*");
        // The content URI uses the authority "<package name>.provider", so a FileProvider with
        // that authority must be declared and must cover this path, or getUriForFile throws
        // IllegalArgumentException.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(this.videoUrl)));
        String str = "http://play.google.com/store/apps/details?id=" + getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, "You can also create your own motion image using this app--\n\n" + str);
        startActivity(Intent.createChooser(intent, "Where to Share?"));
    }
}

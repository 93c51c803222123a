/*
 * Plays the video whose path arrives in the videourl extra, and offers share, delete, and back or
 * home buttons that both open PhotoMotion_SaveActivity. Playback state is split between the
 * playing flag, the seek bar and progressUpdater, which the handler reposts every 500 ms while the
 * video plays. Play, pause, completion, resume, delete and share each stop or restart that loop
 * and reset the flag and icon to match. The seek bar counts milliseconds: onPrepared sets its max
 * to the duration, and releasing the thumb seeks the video. Deleting goes through a dialog whose
 * two buttons are separate listener classes that reach back into deleteDialog, videoPath and
 * deleteVideo.
 */
package com.renviro.photomotion.PhotoMotion_Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.renviro.photomotion.R;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityUtils;
import unnamed.ToastUtils;

public class PhotoMotion_VideoCreation extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Static reference set in onCreate to the most recently created instance.
     */
    public static Activity activity;
    public TextView startTimeText;
    public TextView endTimeText;
    public ImageView shareButton;
    public ImageView homeButton;
    public ImageView deleteButton;
    /**
     * Bound to the thread that constructs the activity, the main thread, so progressUpdater may
     * touch views.
     */
    public Handler handler = new Handler();
    /**
     * Tracks whether the play button shows pause; toggled on each play tap and cleared by
     * completion, resume and the delete dialog.
     */
    public boolean playing = false;
    public VideoView videoView;
    public ImageView backButton;
    public SeekBar seekBar;
    public ImageView playButton;
    public Dialog deleteDialog;
    /**
     * Video length in milliseconds, set in onPrepared; it stays 0 until the video is prepared.
     */
    public int duration;
    // Keeps the seek bar and elapsed time in step while the video plays
    public Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (videoView.isPlaying()) {
                // Current position in milliseconds, the same unit as the seek bar after
                // onPrepared.
                int k = videoView.getCurrentPosition();

                seekBar.setProgress(k);
                try {
                    startTimeText.setText(formatTime(k));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Stops only on an exact match with duration; otherwise the next tick is posted
                // 500 ms later.
                if (k == duration) {
                    seekBar.setProgress(0);
                    startTimeText.setText("00:00");
                    handler.removeCallbacks(progressUpdater);
                } else {
                    handler.postDelayed(progressUpdater, 500L);
                }
            } else {
                // Once playback has stopped, the bar and elapsed time jump to the full length and
                // the loop ends.
                seekBar.setProgress(duration);
                try {
                    startTimeText.setText(formatTime(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(progressUpdater);
            }
        }
    };
    public String videoPath = "";

    /**
     * Whole minutes, then leftover seconds, both padded to two digits: 125000 ms gives 2 minutes
     * and 125 - 120 = 5 seconds, printed as "02:05". From 100 minutes up, the minutes field grows
     * wider.
     */
    public static String formatTime(long l) throws ParseException {
        return (String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(l)),
                Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(l) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)))}));
    }

    /**
     * Removes the file first; the MediaStore row whose DATA column equals the same path is deleted
     * only when the file delete succeeds, and a failed delete does nothing further.
     */
    public void deleteVideo(String str) {
        File file = new File(str);
        if (file.delete()) {
            String s = MediaStore.Video.Media.DATA + " =?";
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, s, new String[]{
                    str
            });
            // The success toast shows only when the file was deleted.
            ToastUtils.makeToast(this, "Video Deleted Successfully!", ToastUtils.defaultStyle, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.photomotion_video_creation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityUtils.prepareActivity(this);
        // Set before the videourl check, so it holds this instance even when no video is given.
        activity = this;
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videourl");
        // Without the extra, no view is looked up and no listener is set, so onResume's calls on
        // the null fields end in its catch block.
        if (videoPath != null)
        {
            intent.getBooleanExtra("isfrommain", false);
            videoView = (VideoView)findViewById(R.id.vvScreen);
            seekBar = (SeekBar)findViewById(R.id.sb_video);
            seekBar.setOnSeekBarChangeListener(this);
            startTimeText = (TextView)findViewById(R.id.tv_start_video);
            endTimeText = (TextView)findViewById(R.id.tv_end_video);
            playButton = (ImageView)findViewById(R.id.btn_play_video);
            FrameLayout framelayout = (FrameLayout)findViewById(R.id.fl_videoview);
            shareButton = (ImageView)findViewById(R.id.iv_share);
            homeButton = (ImageView)findViewById(R.id.iv_home);
            deleteButton = (ImageView)findViewById(R.id.iv_delete);
            backButton = (ImageView)findViewById(R.id.iv_back);
            backButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    startActivity(new Intent(PhotoMotion_VideoCreation.this, PhotoMotion_SaveActivity.class));
                }
            });
            shareButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    shareVideo();
                }
            });
            homeButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    startActivity(new Intent(PhotoMotion_VideoCreation.this, PhotoMotion_SaveActivity.class));
                }
            });
            deleteButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    showDeleteDialog();
                }
            });
            String s = videoPath;
            s = s.substring(1 + s.lastIndexOf("."));
            File file = new File(videoPath);
            videoView.setVideoPath(videoPath);
            videoView.seekTo(100);
            // Asks the media scanner to index the file so it appears in the device's media store.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaplayer, int i1, int j1)
                {
                    ActivityUtils.showToast(PhotoMotion_VideoCreation.this, "Can't play video!");
                    // Returning true marks the error as handled, so the player does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaplayer)
                {
                    videoView.seekTo(100);
                    duration = videoView.getDuration();
                    // With max equal to the duration, seek bar progress maps directly to
                    // milliseconds.
                    seekBar.setMax(duration);
                    startTimeText.setText("00:00");
                    try
                    {
                        endTimeText.setText(formatTime(duration));
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            videoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // Restores the stopped state: play icon, position and bar at zero, the loop
                    // cancelled and the flag cleared.
                    playButton.setBackgroundResource(R.drawable.photomotion_play_click);
                    videoView.seekTo(0);
                    seekBar.setProgress(0);
                    startTimeText.setText("00:00");
                    handler.removeCallbacks(progressUpdater);
                    playing = false;
                }
            });
            (new File(videoPath)).exists();
            playButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    if (playing) {
                        videoView.pause();
                        handler.removeCallbacks(progressUpdater);
                        playButton.setBackgroundResource(R.drawable.photomotion_play_click);
                    } else {
                        // Resumes from the seek bar position, which onStopTrackingTouch may have
                        // moved while paused; the first progress tick comes 500 ms after start.
                        videoView.seekTo(seekBar.getProgress());
                        videoView.start();
                        handler.postDelayed(progressUpdater, 500L);
                        videoView.setVisibility(View.VISIBLE);
                        playButton.setBackgroundResource(R.drawable.pause_click);
                    }
                    // Flipped after either branch, so the flag always matches the icon just set.
                    playing = !playing;
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        try {
            super.onResume();
            // Every return to the foreground shows the video stopped at the start, whatever state
            // it was left in.
            playing = false;
            playButton.setBackgroundResource(R.drawable.photomotion_play_click);
            playButton.bringToFront();
            videoView.seekTo(0);
            seekBar.setProgress(0);
            startTimeText.setText("00:00");
        } catch (Exception e) {
            e.toString();
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
        // Seeking happens only when the thumb is released, since onProgressChanged ignores drags;
        // releasing at 65000 seeks there and shows "01:05".
        int i = seekbar.getProgress();
        videoView.seekTo(i);
        try
        {
            startTimeText.setText(formatTime(i));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    public void showDeleteDialog()
    {
        // Pausing also stops the progress loop and shows the play icon, so the next tap plays.
        if (videoView != null) {
            videoView.pause();
            handler.removeCallbacks(progressUpdater);
            playButton.setBackgroundResource(R.drawable.photomotion_play_click);
            playing = false;
        }
        // A new dialog is built on each call and stored in deleteDialog, which both listener
        // classes read when clicked to dismiss it.
        deleteDialog = new Dialog(this, R.style.CustomDialog);
        // The no-title feature must be requested before setContentView.
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.photomotion_dialog_delete);
        TextView textview = (TextView)deleteDialog.findViewById(R.id.dialog_clear_btn_no);
        ((TextView)deleteDialog.findViewById(R.id.dialog_clear_btn_yes)).setOnClickListener(new PhotoMotion_VideoCreation_DeleteConfirmListener(this));
        textview.setOnClickListener(new PhotoMotion_VideoCreation_DeleteCancelListener(this));
        deleteDialog.show();
    }

    public void shareVideo() {
        // Playback is paused and the loop stopped, but playing and the icon are left unchanged.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressUpdater);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Video Pe Photo");
        // Store listing address built from the package name, appended to the share text.
        String s = "http://play.google.com/store/apps/details?id=" + getPackageName();
        intent.setType("video/*");
        // The authority is the package name plus ".provider", which has to match a FileProvider
        // declared in the manifest; otherwise getUriForFile throws.
        android.net.Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(videoPath));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, "You can also create your own motion image using this app--\n\n" + s);
        startActivity(Intent.createChooser(intent, "Where to Share?"));
    }
}

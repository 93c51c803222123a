package com.renviro.photomotion.PhotoMotion_Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.renviro.photomotion.R;
import com.renviro.photomotion.PhotoMotion_Model.Point;
import com.renviro.photomotion.PhotoMotion_Model.Project;
import com.renviro.photomotion.PhotoMotion_Utils.FunctionController;
import com.renviro.photomotion.PhotoMotion_Views.AppTextView;
import com.renviro.photomotion.PhotoMotion_Views.MotionView;
import com.renviro.photomotion.PhotoMotion_Views.ZoomableImageView;

import java.io.File;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppState;
import unnamed.MotionPreviewRenderer;
import unnamed.EffectCalculator;
import unnamed.BitmapFilters;
import unnamed.LoadBinaryHandler;
import unnamed.VideoEncoder;
import unnamed.GifExecuteHandler;
import unnamed.DatabaseHelper;
import unnamed.SaveListener;
import unnamed.BitmapRenderer;
import unnamed.ActivityUtils;
import unnamed.Triangle;

/**
 * Fields are public and read directly by the inner task and listener classes; view fields are set
 * in onCreate or showSaveDialog and stay null before those run.
 */
public class PhotoMotion_EditorActivity extends AppCompatActivity {
    public AppTextView saveButton;
    public float downX;
    public float downY;
    /**
     * Points laid down during one mode-5 drag; a fresh list is started on each DOWN that adds a
     * point, and MOVE appends to it.
     */
    public List<Point> drawnPoints = new CopyOnWriteArrayList<Point>();
    public MotionView motionView;
    /**
     * Point being placed or dragged; it is created on ACTION_DOWN and read on MOVE and UP, so MOVE
     * and UP rely on a DOWN earlier in the same gesture.
     */
    public Point touchPoint;
    /**
     * True between ACTION_DOWN and ACTION_UP; MOVE events do no editing while it is false.
     */
    public boolean touching = false;
    public DatabaseHelper appDb;
    public DatabaseHelper saveDb;
    public NumberFormat numberFormat;
    public SeekBar resolutionSeek;
    public SeekBar speedSeek;
    public TextView speedText;
    public TextView resolutionText;
    public TextView idealText;
    public AppTextView dialogTitle;
    /**
     * Longer project side capped at maxSize and rounded up to even, computed in showSaveDialog;
     * the resolution listener compares against it to colour the ideal label.
     */
    public float idealSize;
    public String videoPath;
    /**
     * Static, and reassigned on each onCreate, so it refers to the play button of the most
     * recently created editor.
     */
    public static ImageView playImage;
    public Dialog saveDialog;

    public FunctionController functionController;

    /**
     * Bounds in pixels for the longer video side: the resolution seek bar spans 600..1080, and
     * midSize works out to 840.
     */
    public static int minSize = 600;
    public static int maxSize = 1080;
    public static int midSize = (minSize + maxSize) / 2;

    public ImageView backButton;
    public ImageView mainImage;
    public ImageView saveImage;

    /**
     * Running or last started save task; handed across configuration changes by
     * onRetainCustomNonConfigurationInstance and cleared in onPostExecute after a video save.
     */
    public SaveVideoTask saveTask;
    public MotionPreviewRenderer motionPreview;
    public Bitmap renderedBitmap;
    public Bitmap editBitmap;
    public Bitmap overlayCopy;

    public ZoomableImageView zoomView;
    public View toolbarLayout;

    /**
     * Gate for renderPreview and touch handling; false while a project is loading and set true
     * only once loadProject has installed it.
     */
    public boolean hasProject = false;

    public Project project;

    /**
     * Most recently created editor; SaveVideoTask and onRetainCustomNonConfigurationInstance
     * finish this activity through it.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;

    /**
     * Starts false, and renderPreview skips the triangle mesh while it is false.
     */
    public boolean showPaths = false;

    public String logTag = "VideoSaveAsyncTask:";

    static {
        // Lets the compat library inflate vector drawables from resources; set once when the class
        // loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public PhotoMotion_EditorActivity() {
        // The shared DatabaseHelper is created lazily with this activity passed as its context;
        // later instances reuse the same helper.
        if (DatabaseHelper.instance == null) {
            DatabaseHelper.instance = new DatabaseHelper(this);
        }
        appDb = DatabaseHelper.instance;
    }

    /**
     * Wires the views and controller, then picks the image source: an image shared via ACTION_SEND
     * on a fresh start, otherwise AppState.croppedImage on a fresh start, otherwise (recreation
     * with saved state) the project held in AppState.currentProject.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photomotion_editor);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityUtils.prepareActivity(this);

        currentActivity = this;
        toolbarLayout = findViewById(R.id.rl_seekmaskEraser);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        zoomView = findViewById(R.id.img_zoomview);
        mainImage = findViewById(R.id.img_main_details_layout);
        playImage = findViewById(R.id.img_play);

        saveImage = findViewById(R.id.img_save);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // resetPoints runs before either branch; isWorking then decides whether this click
                // ends or begins the controller's work, and the icon is switched to match the new
                // state.
                functionController.resetPoints();

                if(functionController.isWorking()){
                    functionController.endSelection();
                    playImage.setImageResource(R.drawable.photomotion_play_click);
                }
                else {
                    functionController.beginSelection();
                    playImage.setImageResource(R.drawable.pause_click);
                }
            }
        });

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before the dialog opens, points are reset, work is ended, zoom is reset and the
                // play icon restored; saveAsGif is cleared so this path produces only an MP4.
                functionController.resetPoints();

                functionController.endSelection();

                zoomView.resetZoom();

                playImage.setImageResource(R.drawable.photomotion_play_click);

                AppState.saveAsGif = false;

                showSaveDialog();

            }
        });

        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainImage.setVisibility(View.VISIBLE);
        motionView = findViewById(R.id.img_motion_view);
        motionView.setVisibility(View.INVISIBLE);
        zoomView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // FunctionController is a process-wide singleton; setting its activity field and calling
        // initViews binds it to this instance, so after recreation it points at the new activity
        // instead of the earlier one.
        if (FunctionController.instance == null) {
            FunctionController.instance = new FunctionController();
        }
        FunctionController controller = FunctionController.instance;
        controller.activity = this;
        controller.initViews();
        functionController = controller;
        functionController.setCallback(new EditorCallback());

        zoomView.setScaleListener(new ZoomListener());

        zoomView.setOnTouchListener(new TouchListener());

        // Pinch zoom on the image is enabled only when the controller is in mode 7.
        if (functionController.getMode() == 7) {
            zoomView.setZoomAtivado(true);
        }
        else {
            zoomView.setZoomAtivado(false);
        }

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // A shared image is handled only on a fresh start, so recreation does not create a
            // second project from the same file.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    loadImage(imageUri);

                    return;
                }
            }
        }
        if (savedInstanceState == null) {
            loadImage(AppState.croppedImage);
            return;
        }
        // Reached only when savedInstanceState is non-null; AppState.currentProject must have been
        // set by an earlier loadProject.
        loadProject(AppState.currentProject);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the save dialog, reloads the current project row (mask and points included) from the
     * database, and initialises both seek bars from the stored duration and resolution before
     * showing the dialog.
     */
    @SuppressLint("SetTextI18n")
    public void showSaveDialog() {

        saveDialog = new Dialog(this, R.style.CustomDialog);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        saveDialog.setContentView(R.layout.photomotion_dialog_save);

        speedText = saveDialog.findViewById(R.id.txt_speed);
        resolutionText = saveDialog.findViewById(R.id.txt_resolution);

        speedSeek = saveDialog.findViewById(R.id.sb_speed);
        resolutionSeek = saveDialog.findViewById(R.id.sb_resolution);


        idealText = saveDialog.findViewById(R.id.txt_ideal);
        saveButton = saveDialog.findViewById(R.id.atv_save);
        dialogTitle = saveDialog.findViewById(R.id.dialog_clear_txt_header);



        // The title follows AppState.saveAsGif; the editor's save button clears that flag, so that
        // path shows the video title.
        if (AppState.saveAsGif == true){
            dialogTitle.setText("SAVE GIF");
        }else{
            dialogTitle.setText("SAVE VIDEO");
        }

        if (DatabaseHelper.instance == null) {
            DatabaseHelper.instance = new DatabaseHelper(this);
        }
        saveDb = DatabaseHelper.instance;

        // Reload the current project from the database
        long projectId = project.id;
        // Reads the project row by id; the columns feed Project's constructor in the order id,
        // name, mask, image URI, resolution and duration, with the mask passed as null and filled
        // in below.
        SQLiteDatabase readableDatabase = saveDb.getReadableDatabase();
        Cursor cursor = readableDatabase.query("tb_projeto",
                new String[]{"id", "descricao", "mascara", "uri", "resolucao", "tempo"}, "id=?",
                new String[]{String.valueOf(projectId)}, null, null, "id", null);
        Project loaded;
        if (cursor != null && cursor.moveToFirst()) {
            loaded = new Project(Integer.parseInt(cursor.getString(0)), cursor.getString(1), null,
                    Uri.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5));
            // The mask blob is decoded and copied as a mutable ARGB_8888 bitmap, so later drawing
            // into the mask works on this copy.
            if (cursor.getBlob(2) != null) {
                loaded.mask = BitmapFilters.decodeBytes(cursor.getBlob(2)).copy(Bitmap.Config.ARGB_8888, true);
            }
            loaded.loadPoints(saveDb);
        } else {
            loaded = null;
        }
        cursor.close();
        readableDatabase.close();

        // The reloaded object replaces both the field and AppState.currentProject, so the
        // listeners below and the save task work on it; its image is then loaded through saveDb.
        project = loaded;
        AppState.currentProject = project;
        project.loadImage(this, saveDb);

        // Range 0..8000 maps to durations 10000..2000 ms: time = 10000 -
        // round(progress/8000*8000), which is 10000 - progress, so progress 0 gives 10 s and 8000
        // gives 2 s.
        speedSeek.setMax(8000);

        speedSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Example: progress 2500 gives 7500 ms, shown as 7.5 seconds since the format
                // keeps at most one decimal.
                int time = 10000 - Math.round((progress / (float) seekBar.getMax()) * 8000);

                project.setDuration(time);
                speedText.setText(numberFormat.format(project.duration / 1000f) + " " + getResources().getString(R.string.seconds));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // numberFormat has to exist before the setProgress calls below, because they fire
        // onProgressChanged, which formats the duration with it.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        // Stored durations under 6000 ms are raised to 6000 for the initial position: 4000 ms
        // gives progress 4000, and the listener then sets the project's duration to 6000.
        int time = project.duration;
        if (time < 6000)
            time = 6000;

        // Stepping through 1 and 2 before the target guarantees at least one real change reaches
        // onProgressChanged, so the label and project duration are set even if the target equals
        // the bar's current value.
        speedSeek.setProgress(1);
        speedSeek.setProgress(2);
        speedSeek.setProgress(10000 - time);



        // Range 0..480 added to minSize gives 600..1080 px for the longer side.
        resolutionSeek.setMax(480);

        resolutionSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Odd values are bumped to the next even number: progress 201 gives 801, then 802.
                int resolution = Math.round((progress / (float) seekBar.getMax()) * 480) + minSize;

                if (resolution % 2 != 0)
                    resolution++;

                String newText;

                // The label scales the shorter side by the aspect ratio: a 2000x1500 project at
                // 800 shows 800x600, and a 1500x2000 project shows 600 x 800.
                if (project.getWidth() > project.getHeight()) {
                    newText = resolution + "x" + Math.round(project.getHeight() / (float) project.getWidth() * resolution);
                } else {
                    newText = Math.round(project.getWidth() / (float) project.getHeight() * resolution) + " x " + resolution;
                }

                resolutionText.setText(newText);

                // idealSize holds a whole even number, so casting it to int makes this an exact
                // comparison.
                if (resolution == (int) idealSize) {
                    idealText.setTextColor(ContextCompat.getColor(PhotoMotion_EditorActivity.this,R.color.ideal_txt_color_active));
                } else {
                    idealText.setTextColor(ContextCompat.getColor(PhotoMotion_EditorActivity.this,R.color.ideal_txt_color_de_active));
                }

                // The chosen size is written to the project; startSaving later passes
                // project.resolution to the task as maxDimension.
                project.setResolution(resolution);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Longer side capped at 1080 and rounded up to even: 1001x700 gives 1002, and 3000x2000
        // gives 1080.
        float ideal = Math.min(Math.max(project.getHeight(), project.getWidth()), maxSize);

        if (ideal % 2 != 0)
            ideal += 1;

        idealSize = ideal;

        SaveVideoTask retained;
        // The bar is stepped through 1 and 2 for the same reason as the speed bar; a stored
        // resolution under 600 gives a negative progress, which SeekBar clamps to 0, that is 600
        // px.
        int storedResolution = project.resolution;

        if (project.resolution > midSize) {
            resolutionSeek.setProgress(1);
            resolutionSeek.setProgress(2);
            resolutionSeek.setProgress(storedResolution - minSize);
            // Tapping the ideal label moves the bar to idealSize, which runs the listener and
            // highlights the label; an idealSize under 600 lands on 600 instead and the label
            // stays unhighlighted.
            idealText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resolutionSeek.setProgress((int) idealSize - minSize);
                }
            });
            setFinishOnTouchOutside(true);
            // A save task handed over by onRetainCustomNonConfigurationInstance from a previous
            // instance is picked up here.
            retained = (SaveVideoTask) getLastCustomNonConfigurationInstance();
        } else {
            resolutionSeek.setProgress(1);
            resolutionSeek.setProgress(2);
            resolutionSeek.setProgress(storedResolution - minSize);
            idealText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resolutionSeek.setProgress((int) idealSize - minSize);
                }
            });
            setFinishOnTouchOutside(true);
            retained = (SaveVideoTask) getLastCustomNonConfigurationInstance();
        }

        // A task that was running across recreation is re-pointed at this activity and its
        // progress dialog shown again, with touch-outside finishing turned off while it runs.
        if (retained != null) {
            saveTask = retained;
            saveTask.context = this;
            if (saveTask.running) {
                setFinishOnTouchOutside(false);
                saveTask.showProgress();
            }
        }

        // Saving starts before the dialog is dismissed; startSaving reads project.duration and
        // project.resolution as the seek bars left them.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSaving();
                saveDialog.dismiss();
            }
        });

        saveDialog.show();
    }

    @Override
    public void onBackPressed() {
        // finish runs first, so ActivityUtils.afterFinish receives an activity that is already
        // finishing.
        finish();
        ActivityUtils.afterFinish(this);
    }

    /**
     * Locks orientation (NOSENSOR) and turns off touch-outside finishing for the save; both are
     * restored in onPostExecute or in SaveCallback.showError.
     */
    public void startSaving() {
        setFinishOnTouchOutside(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // durationMs and maxDimension are set after construction, replacing the constructor's
        // default of the longer image side; onPreExecute derives the frame count from durationMs,
        // so both must be set before execute.
        saveTask = new SaveVideoTask(this, project);
        SaveCallback saveCallback = new SaveCallback();
        saveCallback.activity = this;
        saveTask.callback = saveCallback;
        saveTask.durationMs = project.duration;
        saveTask.maxDimension = project.resolution;

        // The output path is the videos folder plus the project name and .mp4, so saving the same
        // project again targets the same file, which doInBackground deletes first.
        String folder = BitmapFilters.getFolder(getResources().getString(R.string.videos_folder)).getPath();

        String _path = project.name;
        File _file = new File(folder + "/" + _path + ".mp4");

        saveTask.prepare();

        Bitmap editing = BitmapFactory.decodeResource(getResources(), R.drawable.photomotion_play_click,null);
        // params[0] is the output path that doInBackground reads.
        saveTask.execute(_file.getPath(),editing);
    }

    /**
     * Moves the floating motionView to the opposite side when the finger comes near the top corner
     * it occupies.
     */
    @SuppressLint("NewApi")
    public void updateIconPosition(float x, float y) {
        // adj is half the view width, used as a margin. Example: zoomView 1080 wide and motionView
        // 300: x above 630 with y above zoomView.getY()+450 moves it to the start side, and x
        // below 450 in the same band moves it to the end side.
        int adj = motionView.getWidth() / 2;

        if (x > zoomView.getWidth() - motionView.getWidth() - adj && y < zoomView.getY() + motionView.getHeight() + adj) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) motionView.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            motionView.setLayoutParams(params);
        }

        if (x < motionView.getWidth() + adj && y < zoomView.getY() + motionView.getHeight() + adj) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) motionView.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            motionView.setLayoutParams(params);
        }
    }

    /**
     * Decodes the image in two passes, bounds first and then with a sample size for the longer
     * side capped at 1080. It then creates and saves a new Project with a random name and loads
     * it. Any exception, from the URI, the decode or the save, ends in a toast with no project
     * loaded.
     */
    public void loadImage(Uri imageUri) {
        hasProject = false;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;

        try {
            InputStream fileStream = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(fileStream, null, bounds);
            fileStream.close();

            // Example: a 4000x3000 image gives size 4000, capped to 1080, and
            // BitmapFilters.calculateInSampleSize then picks the sample size for a 1080x1080
            // request.
            int size = bounds.outWidth > bounds.outHeight ? bounds.outWidth : bounds.outHeight;

            if (size > maxSize)
                size = maxSize;

            bounds.inSampleSize = BitmapFilters.calculateInSampleSize(bounds, size, size);

            //Decode bitmap with inSampleSize set
            bounds.inJustDecodeBounds = false;

            // The stream is reopened because the bounds pass consumed the first one.
            fileStream = getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(fileStream, null, bounds);
            fileStream.close();

            // Name is the app name, an underscore and a random integer in 0..999999; startSaving
            // also uses it as the video file name.
            String _pathImage = getResources().getString(R.string.app_name) + "_" + (int) (1000000 * Math.random());

            // The project keeps a mutable ARGB_8888 copy of the decoded bitmap along with what
            // BitmapFilters.saveImage returns for the stored file; resolution starts at the capped
            // longer side.
            Project project = new Project(_pathImage, bitmap.copy(Bitmap.Config.ARGB_8888, true), BitmapFilters.saveImage(this, bitmap, _pathImage));
            project.setResolution(size);
            project.save(appDb);

            loadProject(project);
        } catch (Exception ex) {
            ActivityUtils.showToast(this, getResources().getString(R.string.load_image_fail));
        }
    }

    // [s] Loader
    public final void loadProject(Project newProject) {

        // Stops the previous project's preview before switching; on the first load motionPreview
        // is still null and this is skipped.
        if(motionPreview != null){
            motionPreview.stopAnimation();
            functionController.endSelection();
        }

        hasProject = false;

        functionController.initViews();

        functionController.setControlsEnabled(false);

        zoomView.resetZoom();

        // A project without a bitmap, such as one taken from AppState, reloads it; if that fails
        // the project row is deleted and the method returns with hasProject false and controls
        // disabled.
        if (newProject.bitmap == null) {
            if (!newProject.loadImage(this, appDb)) {
                newProject.delete(appDb);

                return;
            }
        }

        mainImage.setClickable(false);

        // commit writes the last project id synchronously under the key idUltimoProjeto.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("idUltimoProjeto", newProject.id);
        editor.commit();

        project = newProject;
        AppState.currentProject = newProject;

        hasProject = true;

        functionController.setControlsEnabled(true);

        // The stored mask is kept at project scale; dividing by scale converts it to display size,
        // so scale 2 turns an 800x600 mask into 400x300. setMask does the inverse.
        if (newProject.mask != null) {
            functionController.setOverlayBitmap(Bitmap.createScaledBitmap(newProject.mask, Math.round((1 / newProject.scale) * newProject.mask.getWidth()), Math.round((1 / newProject.scale) * newProject.mask.getHeight()), true));
        }

        // The renderer is a singleton reused across loads; setProject rebinds it instead of
        // building a new one.
        MotionPreviewRenderer renderer = MotionPreviewRenderer.instance;
        if (renderer == null) {
            MotionPreviewRenderer.instance = new MotionPreviewRenderer(project);
        } else {
            renderer.setProject(project);
        }

        motionPreview = MotionPreviewRenderer.instance;

        motionPreview.frameListener = new MotionFrameListener();

        renderPreview();
    }
    // [e] Loader

    // [s] Preview Management
    public void renderPreview() {
        // Rebuilds the shown bitmap from scratch on each call: a copy of the renderer's source,
        // the optional mesh, then points and trails, then the controller's overlay. Does nothing
        // until a project is loaded.
        if (!hasProject)
            return;

        mainImage.setVisibility(View.INVISIBLE);

        MotionPreviewRenderer renderer = motionPreview;
        boolean drawPaths = showPaths;
        float zoomScale = zoomView.getZoomScale();

        Bitmap preview = renderer.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Each free (non-fixed) point has its target set to its own current position before
        // drawing.
        for (Point point : renderer.renderer.points) {
            if (!point.fixed) {
                point.setTarget(point.x, point.y);
            }
        }

        // The renderer's canvas is swapped to the fresh copy, so all drawing through
        // renderer.canvas below lands on this preview bitmap.
        renderer.canvas = new Canvas(preview);

        if (drawPaths) {
            for (Triangle triangle : renderer.renderer.cells) {
                Canvas canvas = renderer.canvas;

                // Inactive triangles are outlined with a dashed line
                if (!triangle.isActive()) {
                    Paint dashPaint = triangle.dashPaint;
                    float dash = Triangle.dashLength;
                    dashPaint.setPathEffect(new DashPathEffect(new float[]{dash / zoomScale, dash * 2.0f / zoomScale}, 0.0f));
                    triangle.dashPaint.setStrokeWidth(Triangle.strokeWidth / zoomScale);
                    triangle.drawEdge(canvas, triangle.vertexA, triangle.vertexB, false);
                    triangle.drawEdge(canvas, triangle.vertexB, triangle.vertexC, false);
                    triangle.drawEdge(canvas, triangle.vertexC, triangle.vertexA, false);
                    continue;
                }

                // Active, visible triangles are filled with the controller's alpha; their path is
                // rebuilt from the current vertex positions on every call.
                if (!triangle.hidden) {
                    triangle.fillPaint.setStrokeWidth(Triangle.strokeWidth / zoomScale);
                    triangle.fillPaint.setAlpha(FunctionController.getAlpha());
                    triangle.fillPath.reset();
                    Path fillPath = triangle.fillPath;
                    fillPath.moveTo(triangle.vertexA.x, triangle.vertexA.y);
                    fillPath.lineTo(triangle.vertexB.x, triangle.vertexB.y);
                    fillPath.lineTo(triangle.vertexC.x, triangle.vertexC.y);
                    fillPath.close();
                    canvas.drawPath(triangle.fillPath, triangle.fillPaint);
                }
            }
        }

        // Trails are drawn only for free points; every point, fixed or not, is then drawn at full
        // alpha.
        for (Point point : renderer.renderer.points) {
            if (!point.fixed) {
                point.drawTrail(renderer.canvas, 255, zoomScale);
            }
            point.draw(renderer.canvas, 255, zoomScale);
        }

        renderedBitmap = preview;
        functionController.drawOverlay(renderedBitmap, zoomView.getZoomScale());

        // The magnifier in motionView is refreshed only in modes 2, 3 and 6, the modes in which
        // the touch handler shows it.
        if (functionController.getMode() == 3 ||
                functionController.getMode() == 6 ||
                functionController.getMode() == 2) {
            motionView.setScaledImage(renderedBitmap, zoomView.getZoomScale());
            motionView.invalidate();
        }

        zoomView.setImageBitmap(renderedBitmap);
        zoomView.invalidate();

    }
    // [e] Preview Management

    @Override
    public void onPause() {
        // Ends the controller's selection whenever the activity leaves the foreground.
        super.onPause();

        functionController.endSelection();
    }

    /**
     * Re-renders on every scale step so the zoom-dependent stroke and dash sizes are recomputed,
     * then returns the base class result.
     */
    public class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            renderPreview();
            return super.onScale(detector);
        }
    }

    /**
     * Writes the project's mask to the database off the UI thread; setMask starts one after each
     * cut or erase stroke.
     */
    public class ProjectSaveTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            project.saveMask(appDb);

            return null;
        }
    }

    /**
     * Frame listener installed on the preview renderer in loadProject; it holds a reference to the
     * enclosing editor.
     */
    public class MotionFrameListener implements MotionPreviewRenderer.FrameListener {
        public PhotoMotion_EditorActivity activity = PhotoMotion_EditorActivity.this;

    }

    /**
     * Receives size changes from the controller and shows a preview of the new brush or eraser on
     * mainImage.
     */
    public class EditorCallback implements FunctionController.ControllerCallback {
        public PhotoMotion_EditorActivity editor = PhotoMotion_EditorActivity.this;

        @Override
        public void onBrushSizeChanged(int frameCount, Bitmap previewBitmap) {
            if (previewBitmap != null) {
                // The preview is centred on a transparent frame the size of renderedBitmap, so
                // renderedBitmap must already exist. Example: a 1000x800 frame and a 100x100
                // preview give left 450 and top 350.
                Bitmap previewFrame = Bitmap.createBitmap(renderedBitmap.getWidth(), renderedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(previewFrame);

                float left = previewFrame.getWidth() / 2f - previewBitmap.getWidth() / 2f;
                float top = (previewFrame.getHeight() / 2f) - previewBitmap.getHeight() / 2f;

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFilterBitmap(true);
                paint.setAlpha(FunctionController.getAlpha());

                canvas.drawBitmap(previewBitmap, left, top, paint);

                mainImage.setImageBitmap(previewFrame);
                mainImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onEraseSizeChanged(int frameCount, Bitmap previewBitmap) {
            // The eraser preview is a 50 px strip as wide as renderedBitmap, filled black at the
            // controller's alpha, with the preview centred horizontally and its top edge at y 25.
            // A null preview turns zoom off and goes back to the rendered view.
            if (previewBitmap != null) {
                Bitmap aux = Bitmap.createBitmap(renderedBitmap.getWidth(), 50, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(aux);
                canvas.drawColor(Color.argb(FunctionController.getAlpha(), 0, 0, 0));
                canvas.drawBitmap(previewBitmap, aux.getWidth() / 2 - previewBitmap.getWidth() / 2, aux.getHeight() / 2, null);

                mainImage.setImageBitmap(aux);
                mainImage.setVisibility(View.VISIBLE);
            } else {
                zoomView.setZoomAtivado(false);
                renderPreview();
            }
        }
    }

    /**
     * Turns touches on the zoom view into edits. It acts only when a project is loaded and the
     * controller is not working; DOWN, MOVE and UP return true, and any other action, such as a
     * second finger, returns false.
     */
    public class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (!hasProject)
                return false;

            Rect boundsZoomView = zoomView.getDrawable().getBounds();
            Matrix mInvertMatrix;

            if (!functionController.isWorking()) {
                // Capture touch event coordinates
                int index = event.getActionIndex();

                // Screen coordinates are mapped into bitmap pixels with the inverse image matrix
                // plus the view's scroll offset. Example: at zoom 2 with no translation, a touch
                // at (400, 300) maps to (200, 150).
                float[] coords = new float[]{event.getX(index), event.getY(index)};

                mInvertMatrix = new Matrix();

                Matrix mImageMatrix = zoomView.getImageMatrix();
                mImageMatrix.invert(mInvertMatrix);

                mInvertMatrix.postTranslate(zoomView.getScrollX(), zoomView.getScrollY());
                mInvertMatrix.mapPoints(coords);
                float x = (coords[0]);
                float y = (coords[1]);

                // phantom is a fixed point at the current finger position; it serves as the far
                // corner of a selection, as the distance reference in mode 5 and as the point
                // added in mode 2.
                Point phantom = new Point(x, y, true);

                // Any handled touch hides the eraser and speed controls.
                functionController.setEraserLayoutVisible(false);
                functionController.setSpeedLayoutVisible(false);

                Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                eraserPaint.setStyle(Paint.Style.FILL);
                eraserPaint.setFilterBitmap(true);
                eraserPaint.setColor(Color.RED);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    downX = x;
                    downY = y;

                    touchPoint = new Point(downX, downY, true);

                    // Per-mode start of a gesture: modes 1 and 5 add a new free point unless the
                    // renderer already contains it, mode 2 shows the magnifier, modes 3 and 6
                    // start a cut or erase stroke, and mode 4 clears point selection.
                    switch (functionController.getMode()) {
                        case 1:
                            touchPoint = new Point(downX, downY, false);

                            // A new point goes both to the database through the project and to the
                            // live renderer, so the two stay in step.
                            if (!motionPreview.containsPoint(touchPoint)) {
                                project.addPoint(appDb, touchPoint);
                                motionPreview.renderer.addPoint(touchPoint);
                            }
                            break;
                        case 2:
                            updateIconPosition(downX, downY);
                            renderPreview();

                            motionView.drawMotionFrame(x, y);
                            motionView.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            touchPoint = new Point(downX, downY, false);

                            if (!motionPreview.containsPoint(touchPoint)) {
                                project.addPoint(appDb, touchPoint);
                                motionPreview.renderer.addPoint(touchPoint);
                                // drawnPoints is restarted only when a point was really added, so
                                // a DOWN on an existing point keeps the previous list.
                                drawnPoints = new CopyOnWriteArrayList<>();
                                drawnPoints.add(touchPoint);
                            }
                            break;
                        case 3:
                            updateIconPosition(x, y);
                            functionController.setShowCircle(true);

                            // Takes a mutable copy of the controller's overlay as it was before
                            // the stroke, plus a blank bitmap of the same size into which each dab
                            // of the stroke is drawn in red; UP then combines the two.
                            overlayCopy = FunctionController.getOverlayBitmap();

                            if (overlayCopy != null) {
                                overlayCopy = overlayCopy.copy(Bitmap.Config.ARGB_8888, true);
                                editBitmap = Bitmap.createBitmap(overlayCopy.getWidth(), overlayCopy.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(editBitmap);
                                // Brush radius is divided by zoom to stay constant on screen:
                                // radius 60 at zoom 1.5 gives 40 bitmap px.
                                float circleRadius = 1.0f / zoomView.getZoomScale() * FunctionController.instance.radius;
                                canvas.drawCircle(downX, downY, circleRadius, eraserPaint);
                            }

                            // The controller applies the cut to its own overlay; renderPreview
                            // shows it and the magnifier follows the finger.
                            functionController.cutCircle(downX, downY, zoomView.getZoomScale());

                            renderPreview();

                            motionView.drawMotionFrame(x, y);
                            motionView.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            updateIconPosition(x, y);
                            functionController.setShowCircle(true);

                            overlayCopy = FunctionController.getOverlayBitmap();

                            if (overlayCopy != null) {
                                overlayCopy = overlayCopy.copy(Bitmap.Config.ARGB_8888, true);
                                editBitmap = Bitmap.createBitmap(overlayCopy.getWidth(), overlayCopy.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(editBitmap);
                                float circle = 1.0f / zoomView.getZoomScale() * FunctionController.instance.radius;
                                canvas.drawCircle(downX, downY, circle, eraserPaint);
                            }

                            functionController.eraseCircle(downX, downY, zoomView.getZoomScale());

                            renderPreview();

                            motionView.drawMotionFrame(x, y);
                            motionView.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            functionController.resetPoints();
                            break;
                    }
                    // Every DOWN ends with a re-render, including modes that already rendered in
                    // their branch.
                    renderPreview();
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (touching) {
                        switch (functionController.getMode()) {
                            case 5:
                                touchPoint.setPosition(x, y);

                                // A new point is started once the distance reaches eraseSize
                                // divided by zoom (40 at zoom 2 is 20 bitmap px): the old point is
                                // saved at its final position and a fresh free point is added to
                                // the project, the renderer and drawnPoints.
                                if (touchPoint.distanceTo(phantom) >= functionController.getEraseSize() / zoomView.getZoomScale()) {
                                    project.updatePoint(appDb, touchPoint);
                                    touchPoint = new Point(x, y, false);
                                    project.addPoint(appDb, touchPoint);

                                    motionPreview.renderer.addPoint(touchPoint);
                                    drawnPoints.add(touchPoint);
                                }

                                break;
                            case 1:
                                // In mode 1 the new point follows the finger; its position reaches
                                // the database only on UP.
                                touchPoint.setPosition(x, y);
                                break;
                            case 2:
                                updateIconPosition(event.getX(), event.getY());
                                renderPreview();

                                motionView.drawMotionFrame(x, y);
                                break;
                            case 3:
                                updateIconPosition(event.getX(), event.getY());
                                functionController.cutCircle(x, y, zoomView.getZoomScale());

                                // Each dab is also recorded into editBitmap when a pre-stroke
                                // overlay copy exists.
                                if (overlayCopy != null) {
                                    Canvas canvas = new Canvas(editBitmap);
                                    float circle = 1.0f / zoomView.getZoomScale() * FunctionController.instance.radius;
                                    canvas.drawCircle(x, y, circle, eraserPaint);
                                }

                                renderPreview();
                                motionView.drawMotionFrame(x, y);
                                break;
                            case 6:
                                updateIconPosition(event.getX(), event.getY());
                                functionController.eraseCircle(x, y, zoomView.getZoomScale());

                                if (overlayCopy != null) {
                                    Canvas canvas = new Canvas(editBitmap);
                                    float circle = 1.0f / zoomView.getZoomScale() * FunctionController.instance.radius;
                                    canvas.drawCircle(x, y, circle, eraserPaint);
                                }

                                renderPreview();
                                motionView.drawMotionFrame(x, y);
                                break;
                            case 4:
                                // The selection rectangle runs from the DOWN point to the finger;
                                // the floating action button is shown only while at least one
                                // renderer point is selected.
                                functionController.setArea(touchPoint, phantom);
                                boolean anySelected = false;

                                for (Point p : motionPreview.renderer.points) {
                                    if (p.isSelected()) {
                                        anySelected = true;
                                        break;
                                    }
                                }

                                if (anySelected) {
                                    functionController.setFabVisible(true);
                                } else {
                                    functionController.setFabVisible(false);
                                }
                                break;

                        }
                        // Without a preceding DOWN no edit or re-render happens, yet the event is
                        // still consumed.
                        renderPreview();
                    }
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // UP hides the magnifier whatever the mode.
                    touching = false;
                    motionView.setVisibility(View.INVISIBLE);

                    switch (functionController.getMode()) {
                        // Modes 1 and 5 save the final position of the point being placed.
                        case 1:
                            touchPoint.setPosition(x, y);
                            project.updatePoint(appDb, touchPoint);

                            break;
                        case 5:
                            touchPoint.setPosition(x, y);
                            project.updatePoint(appDb, touchPoint);

                            break;
                        case 2:
                            // Mode 2 adds a fixed point where the finger lifts, to both the
                            // project and the renderer.
                            project.addPoint(appDb, phantom);
                            motionPreview.renderer.addPoint(phantom);
                            break;
                        case 3:
                            // The edited overlay becomes the project mask, which setMask scales
                            // and saves in the background.
                            functionController.setShowCircle(false);
                            setMask(FunctionController.getOverlayBitmap());

                            // DST_OUT keeps the recorded stroke only where the pre-stroke overlay
                            // was transparent.
                            if (overlayCopy != null) {
                                Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
                                eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                                eraser.setFilterBitmap(true);
                                eraser.setStyle(Paint.Style.FILL);
                                new Canvas(editBitmap).drawBitmap(overlayCopy, 0, 0, eraser);
                            }
                            break;
                        case 6:
                            functionController.setShowCircle(false);
                            setMask(FunctionController.getOverlayBitmap());

                            // DST_IN keeps the recorded stroke only where the pre-stroke overlay
                            // was opaque.
                            if (overlayCopy != null) {
                                Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
                                eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                eraser.setFilterBitmap(true);
                                eraser.setStyle(Paint.Style.FILL);
                                new Canvas(editBitmap).drawBitmap(overlayCopy, 0, 0, eraser);
                            }
                            break;
                        // The final rectangle is set and the selection rectangle hidden.
                        case 4:
                            functionController.setArea(touchPoint, phantom);
                            functionController.setShowRect(false);
                            break;
                    }


                    renderPreview();
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Converts an overlay from display size back to project scale, the inverse of loadProject's
     * division (400x300 at scale 2 becomes 800x600), and saves it via ProjectSaveTask. A null
     * overlay leaves the mask unchanged.
     */
    public void setMask(Bitmap overlay) {
        if (overlay != null) {
            this.project.mask = Bitmap.createScaledBitmap(overlay, Math.round(overlay.getWidth() * project.scale),
                    Math.round(overlay.getHeight() * project.scale), true);

            ProjectSaveTask task = new ProjectSaveTask();
            task.execute();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On a configuration change during a save, dismisses the task's progress dialog and finishes
     * currentActivity, then returns the task, or null, so the next instance's showSaveDialog can
     * take it from getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        SaveVideoTask task = saveTask;
        if (task != null) {
            Dialog dialog = task.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                task.progressDialog.dismiss();
            }
            Activity activity = currentActivity;
            if (activity != null) {
                activity.finish();
            }
        }
        return saveTask;
    }


    /**
     * Renders the looping video in the background. durationMs and maxDimension are inputs set
     * before execute, frames is derived in onPreExecute, and running, progressDialog and context
     * let a recreated activity reattach to the task.
     */
    public class SaveVideoTask extends AsyncTask<Object, Integer, Object> {
        public boolean running = false;
        public int frames;
        /**
         * Default of 2000 ms, replaced by startSaving with project.duration.
         */
        public int durationMs = 2000;
        public FFmpeg ffmpeg;
        public SaveListener callback;
        public Context context;

        public Project project;

        public int maxDimension;

        public Dialog progressDialog;

        public File outputFile;

        public File gifFile;

        /**
         * Creates the progress dialog once per task and reuses it; context must refer to a live
         * activity, which is why showSaveDialog resets it on a retained task.
         */
        public void showProgress() {
            if (progressDialog == null) {
                progressDialog = new Dialog(context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.photomotion_custom_dialog);

                progressDialog.setCancelable(true);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setCanceledOnTouchOutside(false);
            }

            progressDialog.show();
        }

        /**
         * Reports cancellation through SaveCallback.showError with the message cancelled.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();

            running = true;

            if (callback != null)
                ((SaveCallback) callback).showError("cancelled");
        }

        /**
         * Gets the FFmpeg instance and starts loading its binary with a LoadBinaryHandler;
         * failures are logged or ignored, so construction always completes. maxDimension defaults
         * to the longer project side.
         */
        public SaveVideoTask(Context context, Project project) {
            this.context = context;
            this.project = project;

            try {
                if (ffmpeg == null) {
                    Log.d("VideoSaveAsyncTask", "ffmpeg : era nulo");
                    // The ffmpeg wrapper is a shared instance created on first use. An
                    // FFmpegNotSupportedException is ignored and construction continues.
                    ffmpeg = FFmpeg.getInstance(this.context);
                }

                ffmpeg.loadBinary(new LoadBinaryHandler(this));
            } catch (FFmpegNotSupportedException ignored) {
            } catch (Exception e) {
                Log.d("VideoSaveAsyncTask", "EXception no controlada : " +e);
            }

            maxDimension = project.getWidth() > project.getHeight() ? project.getWidth() : project.getHeight();
        }

        /**
         * Runs on a worker thread: computes even output dimensions, prepares the masked layers,
         * renders each frame through EffectCalculator into the encoder, registers the MP4 and,
         * when requested, starts GIF conversion.
         */
        @Override
        public Object doInBackground(Object... params) {
            // videoPath is an activity field; onPostExecute reads it for the preview intent.
            videoPath = (String) params[0];

            Canvas canvas = new Canvas(Bitmap.createBitmap( 100, 100,
                    Bitmap.Config.ARGB_8888));

            canvas.drawColor(Color.TRANSPARENT);

            outputFile = new File(videoPath);

            // An existing file at the same path is removed first.
            if (outputFile.exists())
                outputFile.delete();

            try {
                // The longer side gets maxDimension and the shorter one is scaled by the aspect
                // ratio, then both are rounded up to even. Example at 900: 1200x800 gives 900x600,
                // 800x1200 gives 600x900, and a square project gets 900 on both sides.
                int width = project.getWidth() > project.getHeight() ? maxDimension : Math.round(maxDimension * (project.getWidth() / (float) project.getHeight()));

                if (width % 2 != 0)
                    width += 1;

                int height = project.getWidth() < project.getHeight() ? maxDimension : Math.round(maxDimension * (project.getHeight() / (float) project.getWidth()));

                if (height % 2 != 0)
                    height += 1;

                VideoEncoder videoEncoder = new VideoEncoder(outputFile, width, height, 30, durationMs);

                int blurRadius = (int) (((width > height) ? width : height) * 0.15f);

                if (blurRadius > 80)
                    blurRadius = 80;

                Paint paint = new Paint();
                paint.setFilterBitmap(true);

                Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                overlayPaint.setFilterBitmap(true);
                overlayPaint.setStyle(Paint.Style.FILL);
                overlayPaint.setColor(Color.WHITE);

                // state is the source bitmap resized to the output size; ratio converts project
                // coordinates to output pixels (900/1200 = 0.75) and is applied to the mask and to
                // each point.
                Bitmap state = Bitmap.createScaledBitmap(project.bitmap, width, height, true);

                float ratio = width / (float) project.getWidth();

                Bitmap overlay = null;

                if (project.mask != null)
                    overlay = Bitmap.createScaledBitmap(project.mask, Math.round(project.mask.getWidth() * ratio), Math.round(project.mask.getHeight() * ratio), true);

                // The renderer gets the masked still both as its image and as its overlay, and
                // receives every project point through point.scaled(ratio).
                BitmapRenderer renderer = new BitmapRenderer(BitmapFilters.applyMask(state, overlay, Bitmap.Config.ARGB_8888));

                for (Point point : project.points)
                    renderer.addPoint(point.scaled(ratio));

                renderer.setOverlay(BitmapFilters.applyMask(state, overlay, Bitmap.Config.ARGB_8888));

                // overlaidState starts as a copy of the renderer output with the inverse-masked
                // still drawn over it; it is drawn last on every frame.
                Bitmap motionPath = renderer.render(Bitmap.Config.ARGB_8888), overlaidState = Bitmap.createBitmap(motionPath);

                Canvas overlayCanvas = new Canvas(overlaidState);
                overlayCanvas.drawBitmap(BitmapFilters.applyInverseMask(state, overlay, Bitmap.Config.ARGB_8888), 0, 0, null);

                Paint effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                effectPaint.setFilterBitmap(true);
                effectPaint.setAntiAlias(true);

                // All frames are composed on one reused bitmap, first filled with the still, so
                // each frame is drawn over the previous one.
                Bitmap motionFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas motionCanvas = new Canvas(motionFrame);

                motionCanvas.drawBitmap(state, 0, 0, null);

                // frameTime is frame i's time in ms at 30 fps; stampTime is that time shifted by
                // half the loop and wrapped. Example: durationMs 6000 (180 frames), i 120 gives
                // frameTime 4000 and stampTime 1000.
                for (int i = 0; i < frames; i++) {
                    float frameTime = i * 1000f / 30;
                    float stampTime = (durationMs / 2f + frameTime) % durationMs;

                    // Two states half a loop apart are rendered; the second is drawn over the
                    // first with the alpha EffectCalculator gives for its own time.
                    Bitmap atual = EffectCalculator.getInstance().renderFrame(renderer, durationMs, 30, frameTime, Bitmap.Config.ARGB_8888);
                    Bitmap proximo = EffectCalculator.getInstance().renderFrame(renderer, durationMs, 30, stampTime, Bitmap.Config.ARGB_8888);

                    int alphaAtual = EffectCalculator.getInstance().getAlpha(durationMs, frameTime);
                    int alphaProximo = EffectCalculator.getInstance().getAlpha(durationMs, stampTime);

                    effectPaint.setAlpha(alphaAtual);
                    motionCanvas.drawBitmap(atual, 0, 0, null);

                    effectPaint.setAlpha(alphaProximo);
                    motionCanvas.drawBitmap(proximo, 0, 0, effectPaint);
                    motionCanvas.drawBitmap(overlaidState, 0, 0, null);

                    videoEncoder.addFrame(motionFrame);

                    // Progress is published as the frame index and total after each frame;
                    // onProgressUpdate only calls the base method.
                    this.publishProgress(i, frames);
                }

                // finish completes the MP4 before it is registered in MediaStore with its title,
                // MIME type and file path.
                videoEncoder.finish();

                ContentValues content = new ContentValues(3);
                content.put(MediaStore.Video.Media.TITLE, project.name);

                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                content.put(MediaStore.Video.Media.DATA, outputFile.getAbsolutePath());

                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

                int videoduration = 0;

                // For GIF output the video's length is read with MediaPlayer and turned into whole
                // seconds: 6000 ms gives 6, and 5500 ms gives 5.
                if(AppState.saveAsGif == true) {
                    String videoFilePath = outputFile.toString().trim();
                    Uri videoUri = Uri.parse(videoFilePath);
                    MediaPlayer mp = MediaPlayer.create(context, videoUri);
                    videoduration = mp.getDuration();
                    mp.release();
                }

                if(AppState.saveAsGif == true) {
                    // The GIF goes under external storage in Live Photo Motion/Motion GIF, named
                    // after the current time in milliseconds.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Live Photo Motion" +
                            File.separator + "Motion GIF" + File.separator + System.currentTimeMillis() + ".gif";

                    gifFile = new File(path);

                    String videoFilePath = outputFile.toString().trim();
                    Uri videoUri = Uri.parse(videoFilePath);

                    String duration = String.valueOf(videoduration / 1000);

                    if (videoUri != null) {
                        // FFmpeg arguments: start at 0, take duration seconds, overwrite the
                        // output, scale to 500 px wide keeping the aspect ratio (-1) and write 20
                        // frames per second; GifExecuteHandler receives the command's results.
                        String[] ff = new String[]{"-ss", "0",
                                "-t", duration,
                                "-y", "-i", videoFilePath, "-vf", "scale=500:-1", "-r", "20", gifFile.toString().trim()};

                        try {
                            ffmpeg.execute(ff, new GifExecuteHandler(this));
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception ex) {
                // On any failure the message is shown through the callback and the task is
                // cancelled; without a callback the exception is only printed.
                ex.printStackTrace();

                if (callback != null) {
                    ((SaveCallback) callback).showError(ex.getMessage());
                    this.cancel(true);
                }
            }
            return null;
        }

        /**
         * For video saves (saveAsGif false), a showing progress dialog is dismissed,
         * PhotoMotion_VideoPreviews is opened with the path as videourl and the editor finished.
         * The task is then detached from the activity, touch-outside finishing and sensor
         * orientation are restored, and the saved file is announced. A GIF save does none of this
         * here.
         */
        @Override
        public void onPostExecute(Object param) {
            super.onPostExecute(param);

            if(AppState.saveAsGif == false){
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                    Intent previewIntent = new Intent(PhotoMotion_EditorActivity.this, PhotoMotion_VideoPreviews.class);
                    previewIntent.putExtra("videourl",videoPath);
                    context.startActivity(previewIntent);

                    currentActivity.finish();
                }

                progressDialog = null;
                running = false;

                if (callback != null) {
                    File outputFile = this.outputFile;

                    SaveCallback cb = (SaveCallback) callback;

                    PhotoMotion_EditorActivity activity = cb.activity;
                    activity.saveTask = null;
                    activity.setFinishOnTouchOutside(true);
                    cb.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    BitmapFilters.notifyVideoSaved(cb.activity, outputFile);
                }
            }
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // At 30 fps, 6000 ms gives 180 frames and 2000 ms gives 60.
            frames = Math.round(durationMs * 30 / 1000f);

            // Runs on the UI thread before doInBackground, so the dialog is up and running is true
            // before any frame is rendered.
            this.showProgress();

            running = true;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        public void prepare() {
        }
    }


    /**
     * Listener handed to SaveVideoTask; startSaving sets its activity field before the task runs.
     */
    public class SaveCallback implements SaveListener {
        public PhotoMotion_EditorActivity activity;

        /**
         * Reached from doInBackground on the worker thread, so the toast is posted with
         * runOnUiThread; it also restores touch-outside finishing and sensor-driven orientation.
         */
        public void showError(final String error) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showToast(activity, error);
                }
            });

            activity.setFinishOnTouchOutside(true);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

}

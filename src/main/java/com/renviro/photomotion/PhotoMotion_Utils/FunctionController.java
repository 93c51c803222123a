/*
 * Drives the editor's tool bar and brush state. Tool buttons set a numeric mode, highlight the
 * chosen button and show the matching slider. Two sliders set the brush radius, the erase size or
 * the preview duration. A mutable overlay bitmap holds the painted mask: cutCircle adds brush
 * circles to it, eraseCircle removes them, and each returns the changed region, while drawOverlay
 * composites the mask, the selection rectangle and the brush outline onto a frame. Points reached
 * through MotionPreviewRenderer.instance are selected by a dragged rectangle or a tap, and can
 * then be deleted. initViews must run after activity is set and before any other method, and the
 * editor is reached by casting callback to EditorCallback.
 */
package com.renviro.photomotion.PhotoMotion_Utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_EditorActivity;
import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_EditorActivity.EditorCallback;
import com.renviro.photomotion.PhotoMotion_Model.Point;
import com.renviro.photomotion.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.BitmapRenderer;
import unnamed.GeometryUtils;
import unnamed.MotionPreviewRenderer;
import unnamed.ToastUtils;
import unnamed.Triangle;
import unnamed.ViewUtils;

public class FunctionController implements View.OnClickListener {

    /**
     * Static handle that createBrushIcon, drawOverlay, eraseCircle, cutCircle and the static
     * getters read radius, alpha and the overlay through, so it must point at the live controller
     * before any brush drawing.
     */
    public static FunctionController instance;
    /**
     * Overlay opacity on the 0 to 255 scale; initViews copies it into the overlay paint, and
     * getAlpha falls back to the same 150 when there is no instance.
     */
    public int alpha = 150;
    public static final int baseSize = 64;
    public static final int maxEraseSize = 240;
    public static final int minEraseSize = 24;
    /**
     * Outline width in screen pixels, shared by every controller because it is static; drawOverlay
     * divides it by the zoom scale.
     */
    public static float strokeWidth = 4f;
    /**
     * Tracks the last value given to setControlsEnabled so a re-enable can be told apart from a
     * repeated call.
     */
    public boolean enabled = true;
    /**
     * Current tool as set by onClick: 1 motion, 3 mask, 4 delete, 5 sequence, 6 erase, 7 zoom, and
     * 0 when the clicked view matches no case.
     */
    public int mode = 0;
    public boolean showCircle = false;
    public boolean showRect = false;
    /**
     * True between beginSelection and endSelection, while the speed slider is shown and the
     * preview animation runs.
     */
    public boolean working = false;
    /**
     * Brush radius in screen pixels; the mask and erase slider keep it between 3 and 100, and
     * drawing divides it by the scale to get bitmap pixels.
     */
    public int radius = 20;
    public int eraseSize = baseSize;
    /**
     * Preview duration in milliseconds, kept between 2000 and 10000 by the speed slider mapping.
     */
    public int previewDelay = 10000;
    /**
     * Last brush position in bitmap coordinates, stored by eraseCircle and cutCircle so
     * drawOverlay can draw the brush outline there.
     */
    public float touchX;
    public float touchY;
    /**
     * Corners of the last drag passed to setArea, in the order given; drawOverlay draws its
     * rectangle straight from them.
     */
    public Point startPoint;
    public Point endPoint;
    public Paint dashPaint;
    public Paint fillPaint;
    public Paint outlinePaint;

    /**
     * Visitor that clears the selected flag on every point it is given; resetPoints uses it to
     * drop any selection.
     */
    public class ResetFlagAction implements MotionPreviewRenderer.PointVisitor {
        @Override
        public void visit(Point point) {
            point.selected = false;
        }
    }

    /**
     * Holds the mask bitmap together with a canvas bound to it, so brush strokes draw directly
     * into the bitmap.
     */
    public class OverlayBuffer {
        public Canvas canvas;
        public Bitmap bitmap;
        /**
         * Fill paint whose transfer mode eraseCircle and cutCircle switch between modes; callers
         * must not assume any mode is left set on it.
         */
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Paint used to lay the whole mask over a frame, translucent red and drawn over the
         * frame's pixels.
         */
        public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public int getOverlayColor() {
            return overlayPaint.getColor();
        }

        public void setSource(Bitmap source) {
            // Canvas needs a mutable bitmap, so the source is copied as mutable ARGB_8888 and the
            // caller's bitmap is never drawn on.
            bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bitmap);
        }

        public OverlayBuffer() {
            overlayPaint.setAntiAlias(true);
            overlayPaint.setFilterBitmap(true);
            overlayPaint.setStyle(Paint.Style.FILL);
            // The alpha is set before the colour here, and initViews sets it again from alpha once
            // the controller is built.
            overlayPaint.setAlpha(150);
            overlayPaint.setColor(Color.RED);
            overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setFilterBitmap(true);
            maskPaint.setColor(Color.RED);
        }
    }

    /**
     * Lets the screen update its size display; each call passes the new size and, where one is
     * drawn, an icon for it.
     */
    public interface ControllerCallback {
        void onBrushSizeChanged(int size, Bitmap icon);

        /**
         * Icon is null when the slider is released and a drawn arrow while it is being dragged.
         */
        void onEraseSizeChanged(int size, Bitmap icon);
    }

    public ImageView previewView;
    public SeekBar eraserSeekBar;
    public SeekBar speedSeekBar;
    public ControllerCallback callback;
    public LinearLayout maskLayout;
    public LinearLayout motionLayout;
    public LinearLayout sequenceLayout;
    public LinearLayout eraseLayout;
    public ImageView zoomIcon;
    public LinearLayout zoomLayout;
    public RelativeLayout eraserSeekLayout;
    public RelativeLayout speedSeekLayout;
    public LinearLayout deleteLayout;
    public OverlayBuffer overlay;
    public ImageView fabDelete;
    public Activity activity;

    /**
     * Enables or disables every tool button together. Only a switch from disabled to enabled
     * clears working and hides both sliders and the delete button, so disabling or repeating a
     * call leaves those views as they are.
     */
    public void setControlsEnabled(boolean val) {
        if (val && !enabled) {
            working = false;
            eraserSeekLayout.setVisibility(View.INVISIBLE);
            speedSeekLayout.setVisibility(View.INVISIBLE);
            fabDelete.setVisibility(View.INVISIBLE);
        }
        enabled = val;
        zoomLayout.setEnabled(val);
        motionLayout.setEnabled(val);
        sequenceLayout.setEnabled(val);
        maskLayout.setEnabled(val);
        eraseLayout.setEnabled(val);
        deleteLayout.setEnabled(val);
        zoomIcon.setEnabled(val);
    }

    public int getEraseSize() {
        return eraseSize;
    }

    /**
     * Starts preview playback. It marks the controller as working, warns when no tool is chosen
     * (mode 0) and shows the speed slider. Through the editor it then hides the toolbar, resets
     * zoom, turns zoom gestures off in zoom mode, prepares the project, syncs the slider and
     * preview duration to the project's saved duration, and restarts the animation.
     */
    public void beginSelection() {
        working = true;
        if (mode == 0) {
            ToastUtils.show(activity, "Please select area first!");
        }
        // This runs even when callback is null, so initViews must already have looked up
        // speedSeekLayout.
        speedSeekLayout.setVisibility(View.VISIBLE);
        if (callback != null) {
            EditorCallback editorCallback = (EditorCallback) callback;
            editorCallback.editor.toolbarLayout.setVisibility(View.INVISIBLE);
            editorCallback.editor.zoomView.resetZoom();
            if (editorCallback.editor.functionController.getMode() == 7) {
                editorCallback.editor.zoomView.setZoomAtivado(false);
            }
            editorCallback.editor.project.prepare(editorCallback.editor.appDb);
            // setPreviewDelay moves the speed slider, so the stored delay comes back through the
            // slider mapping and is clamped to 2000 to 10000 ms.
            editorCallback.editor.functionController.setPreviewDelay(editorCallback.editor.project.duration);
            editorCallback.editor.motionPreview.duration = editorCallback.editor.project.duration;
            editorCallback.editor.motionPreview.restartAnimation();
        }
    }

    /**
     * Draws a preview of the brush: a filled circle of the current radius plus a white outline.
     * With radius 20 and stroke 4 the bitmap is round(40 + 8) = 48 pixels square, and the circle
     * is centred at 24, leaving 4 pixels of margin so the outline is not cut off. Mask mode fills
     * red and every other mode fills green.
     */
    public Bitmap createBrushIcon() {
        Bitmap bitmap = Bitmap.createBitmap(Math.round(instance.radius * 2 + strokeWidth * 2.0f), Math.round(instance.radius * 2 + strokeWidth * 2.0f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        outlinePaint.setStrokeWidth(strokeWidth);
        if (mode == 3) {
            fillPaint.setColor(Color.RED);
        } else {
            fillPaint.setColor(Color.GREEN);
        }
        canvas.drawCircle(Math.round(bitmap.getWidth() / 2.0f), Math.round(bitmap.getHeight() / 2.0f), instance.radius, fillPaint);
        canvas.drawCircle(Math.round(bitmap.getWidth() / 2.0f), Math.round(bitmap.getHeight() / 2.0f), instance.radius, outlinePaint);
        return bitmap;
    }

    /**
     * Composites onto bm in three layers: the mask through the translucent overlay paint, then a
     * dashed selection rectangle, then the brush outline at the last touch. bm must be mutable,
     * because Canvas needs a mutable bitmap.
     */
    public void drawOverlay(Bitmap bm, float scale) {
        if (overlay.bitmap != null) {
            new Canvas(bm).drawBitmap(overlay.bitmap, 0.0f, 0.0f, overlay.overlayPaint);
        }
        Canvas canvas = new Canvas(bm);
        // Keeps lines about the same on-screen width when zoomed, but never thinner than half the
        // base width. At scale 1 this gives 4, and at scale 4 it gives max(1, 2) = 2.
        float sW = Math.max(strokeWidth / scale, strokeWidth / 2.0f);
        if (startPoint != null && endPoint != null) {
            if (showRect) {
                // The dash and gap lengths are also divided by the scale, so the dash pattern
                // stays the same size on screen at any zoom.
                dashPaint.setPathEffect(new DashPathEffect(new float[]{Triangle.dashLength / scale, (Triangle.dashLength * 2.0f) / scale}, 0.0f));
                dashPaint.setStrokeWidth(sW);
                canvas.drawRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, dashPaint);
            }
        }
        if (showCircle) {
            outlinePaint.setStrokeWidth(sW);
            // Radius is converted from screen pixels to bitmap pixels, matching the circle that
            // eraseCircle and cutCircle paint.
            canvas.drawCircle(touchX, touchY, instance.radius / scale, outlinePaint);
        }
    }

    public void setShowCircle(boolean val) {
        showCircle = val;
    }

    public void setShowRect(boolean val) {
        showRect = val;
    }

    /**
     * Selects the points inside the dragged rectangle and shows it. It normalises the corners
     * first, so start (100, 50) with end (20, 80) gives Rect(20, 50, 100, 80). Each point's flag
     * is overwritten, so points outside the new rectangle lose any earlier selection.
     * Rect.contains includes the left and top edges but not the right and bottom ones.
     */
    public void setArea(Point start, Point end) {
        startPoint = start;
        endPoint = end;
        final Rect area = new Rect(Math.round(end.x >= start.x ? start.x : end.x), Math.round(end.y >= start.y ? start.y : end.y), Math.round(end.x >= start.x ? end.x : start.x), Math.round(end.y >= start.y ? end.y : start.y));
        showRect = true;
        MotionPreviewRenderer.instance.forEachPoint(new MotionPreviewRenderer.PointVisitor() {
            public void visit(Point point) {
                point.selected = area.contains(Math.round(point.x), Math.round(point.y));
            }
        });
        // A very small area counts as a tap
        if (start.distanceTo(end) <= 24.0d) {
            MotionPreviewRenderer.instance.forEachPoint(new MotionPreviewRenderer.PointVisitor() {
                public void visit(Point point) {
                    if (point.isNear(start, 24.0d)) {
                        point.selected = true;
                        fabDelete.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Static so other code can read the opacity without a controller; it returns the default 150
     * before one exists.
     */
    public static int getAlpha() {
        if (instance == null) {
            return 150;
        }
        return instance.alpha;
    }

    public static Bitmap getOverlayBitmap() {
        if (instance != null) {
            return instance.overlay.bitmap;
        }
        return null;
    }

    public void setFabVisible(boolean val) {
        fabDelete.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Removes a brush circle from the mask and returns what was removed. It draws an opaque circle
     * into a fresh bitmap, then keeps only the mask pixels under it (DST_IN). It then clears that
     * circle in the mask itself. Radius 20 at scale 2 covers 10 bitmap pixels. It returns null
     * when no mask exists yet.
     */
    public Bitmap eraseCircle(float x, float y, float scale) {
        touchX = x;
        touchY = y;
        Bitmap bitmap = null;
        if (overlay.bitmap != null) {
            bitmap = Bitmap.createBitmap(overlay.bitmap.getWidth(), overlay.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The CLEAR mode left by the previous call would draw no circle, so it is reset first.
            overlay.maskPaint.setXfermode(null);
            canvas.drawCircle(x, y, instance.radius * (1.0f / scale), overlay.maskPaint);
            overlay.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(overlay.bitmap, 0.0f, 0.0f, overlay.maskPaint);
            // CLEAR punches the same circle out of the overlay itself, so the erase persists. The
            // paint keeps this mode after the method returns; the next call resets it.
            overlay.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            overlay.canvas.drawCircle(x, y, instance.radius * (1.0f / scale), overlay.maskPaint);
        }
        return bitmap;
    }

    /**
     * Adds a brush circle to the mask and returns only the newly covered pixels. It first draws
     * the circle into a fresh bitmap and knocks out whatever the mask already covers (DST_OUT),
     * and only then paints the circle into the mask. In the other order the returned bitmap would
     * always be empty.
     */
    public Bitmap cutCircle(float x, float y, float scale) {
        touchX = x;
        touchY = y;
        if (overlay.bitmap == null) {
            // The mask is created lazily at the size of the renderer's source image, so its
            // coordinates match the image's pixels.
            overlay.bitmap = Bitmap.createBitmap(MotionPreviewRenderer.instance.sourceBitmap.getWidth(), MotionPreviewRenderer.instance.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            overlay.canvas = new Canvas(overlay.bitmap);
        }
        Bitmap bitmapCopy = Bitmap.createBitmap(overlay.bitmap.getWidth(), overlay.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmapCopy);
        overlay.maskPaint.setXfermode(null);
        canvasTemp.drawCircle(x, y, instance.radius * (1.0f / scale), overlay.maskPaint);
        overlay.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvasTemp.drawBitmap(overlay.bitmap, 0.0f, 0.0f, overlay.maskPaint);
        overlay.maskPaint.setXfermode(null);
        overlay.canvas.drawCircle(x, y, instance.radius * (1.0f / scale), overlay.maskPaint);
        return bitmapCopy;
    }

    /**
     * With null, it recycles and drops the current mask so cutCircle will start a new one.
     * Otherwise the given bitmap is copied into a mutable buffer and the caller keeps ownership of
     * the original.
     */
    public void setOverlayBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            if (overlay.bitmap != null) {
                overlay.bitmap.recycle();
                overlay.bitmap = null;
            }
            return;
        }
        overlay.setSource(bitmap);
    }

    public void setEraserLayoutVisible(boolean val) {
        eraserSeekLayout.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSpeedLayoutVisible(boolean val) {
        speedSeekLayout.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
    }

    public int getMode() {
        return mode;
    }

    public boolean isWorking() {
        return working;
    }

    public void setCallback(ControllerCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears every point's selection and hides the delete button; each tool button calls it before
     * switching mode.
     */
    public void resetPoints() {
        MotionPreviewRenderer.instance.forEachPoint(new ResetFlagAction());
        fabDelete.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the overlay and the three drawing paints, looks up every view in activity and wires
     * the click and slider listeners. All tool buttons start disabled and both slider panels and
     * the delete button start hidden. activity must be set before this runs, and it must run
     * before any other method because they all use these fields.
     */
    public void initViews() {
        this.overlay = new OverlayBuffer();
        this.previewView = activity.findViewById(R.id.img_detail_top);
        this.previewView.setVisibility(View.INVISIBLE);
        this.dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dashPaint.setFilterBitmap(true);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setColor(Color.WHITE);
        this.dashPaint.setStrokeWidth(strokeWidth);
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint.setFilterBitmap(true);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setColor(Color.WHITE);
        this.outlinePaint.setStrokeWidth(strokeWidth);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setFilterBitmap(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // The fill paint takes the overlay's alpha and colour here, but createBrushIcon later sets
        // its colour to opaque red or green.
        this.fillPaint.setAlpha(this.overlay.overlayPaint.getAlpha());
        this.fillPaint.setColor(this.overlay.overlayPaint.getColor());
        this.motionLayout = (LinearLayout) this.activity.findViewById(R.id.ll_motion);
        this.motionLayout.setEnabled(false);
        this.motionLayout.setOnClickListener(this);
        this.sequenceLayout = (LinearLayout) this.activity.findViewById(R.id.ll_sequence);
        this.sequenceLayout.setEnabled(false);
        this.sequenceLayout.setOnClickListener(this);
        this.deleteLayout = (LinearLayout) this.activity.findViewById(R.id.ll_delete);
        this.deleteLayout.setEnabled(false);
        this.deleteLayout.setOnClickListener(this);
        this.zoomIcon = (ImageView) this.activity.findViewById(R.id.img_zoom);
        this.zoomLayout = (LinearLayout) this.activity.findViewById(R.id.ll_zoom);
        this.zoomLayout.setEnabled(false);
        this.zoomLayout.setOnClickListener(this);
        this.maskLayout = (LinearLayout) this.activity.findViewById(R.id.ll_mask);
        this.maskLayout.setEnabled(false);
        this.maskLayout.setOnClickListener(this);
        this.eraseLayout = (LinearLayout) this.activity.findViewById(R.id.ll_erase);
        this.eraseLayout.setEnabled(false);
        this.eraseLayout.setOnClickListener(this);
        this.fabDelete = (ImageView) activity.findViewById(R.id.fab_delete);
        this.fabDelete.setVisibility(View.INVISIBLE);
        this.fabDelete.setImageResource(R.drawable.ic_delete12);
        this.fabDelete.setOnClickListener(this);

        // One slider serves three tools: in mask and erase modes it sets the brush radius, and in
        // sequence mode it sets the erase size. onClick sets its range to match the tool each
        // time.
        this.eraserSeekBar = (SeekBar) activity.findViewById(R.id.seekMaskEraser);
        this.eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the slider always reports the erase size with no icon, whichever tool
                // is active.
                callback.onEraseSizeChanged(eraseSize, null);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, so the setProgress calls in onClick that sync the
                // slider do not fire size callbacks.
                if (fromUser) {
                    switch (mode) {
                        case 3:
                            // Progress 0 to 97 maps to a radius of 3 to 100; for example, progress
                            // 17 gives 20.
                            radius = progress + 3;
                            callback.onBrushSizeChanged(radius, createBrushIcon());
                            return;
                        case 5:
                            // Progress 0 to 216 maps to an erase size of 24 to 240.
                            eraseSize = progress + minEraseSize;
                            callback.onEraseSizeChanged(eraseSize, createEraseIcon());
                            return;
                        case 6:
                            radius = progress + 3;
                            callback.onBrushSizeChanged(radius, createBrushIcon());
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        // The speed slider runs from 0 to 8000, and its onProgressChanged turns the position into
        // previewDelay.
        this.speedSeekBar = (SeekBar) this.activity.findViewById(R.id.seekPreviewSpeed);
        this.speedSeekBar.setMax(8000);
        this.speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The bubble view is shown only while the thumb is held and is hidden again on
                // release.
                previewView.setVisibility(View.VISIBLE);
            }

            // Only on release is the chosen duration written to the project and saved, so dragging
            // changes playback without touching the database.
            public void onStopTrackingTouch(SeekBar seekBar) {
                previewView.setVisibility(View.INVISIBLE);
                EditorCallback editorCallback = (EditorCallback) FunctionController.this.callback;
                editorCallback.editor.motionPreview.duration = previewDelay;
                editorCallback.editor.project.setDuration(previewDelay);
                editorCallback.editor.project.save(editorCallback.editor.appDb);
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the slider so that further right means faster: progress 0 gives 10000 ms,
                // progress 2000 gives 8000 ms, and 8000 gives 2000 ms. It runs for programmatic
                // changes too, which is how setPreviewDelay gets its value.
                previewDelay = 10000 - Math.round((progress / (float) seekBar.getMax()) * 8000.0f);
                if (fromUser) {
                    NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumFractionDigits(1);
                    // The bubble is drawn at the view's current size; Bitmap.createBitmap throws
                    // if that width or height is zero.
                    Bitmap bitmap = Bitmap.createBitmap(previewView.getWidth(), previewView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setFilterBitmap(true);
                    Resources res = activity.getResources();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        paint.setColor(res.getColor(R.color.lightColorPrimary, null));
                    } else {
                        paint.setColor(res.getColor(R.color.lightColorPrimary));
                    }
                    paint.setStyle(Paint.Style.FILL);
                    // The radius is half the height minus 2, so the 4-pixel outline, centred on
                    // the circle's edge, stays inside the bitmap.
                    canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, canvas.getHeight() / 2 - 2, paint);
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(4.0f);
                    canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, canvas.getHeight() / 2 - 2, paint);
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTextSize(60.0f);
                    textPaint.setFakeBoldText(true);
                    // Shows seconds with at most one decimal place, in the default locale: 6500 ms
                    // reads as 6.5s.
                    String sec = format.format(previewDelay / 1000.0f) + "s";
                    float textX = Math.round(canvas.getWidth() / 2.0f);
                    float textY = canvas.getHeight() / 2.0f;
                    // Since ascent is negative, subtracting the average of ascent and descent
                    // moves the baseline so the text is centred vertically in the circle.
                    canvas.drawText(sec, textX, Math.round(textY - (textPaint.ascent() + textPaint.descent()) / 2.0f), textPaint);
                    previewView.setImageBitmap(bitmap);
                    ((EditorCallback) callback).editor.motionPreview.duration = previewDelay;
                }
            }
        });
        this.eraserSeekLayout = (RelativeLayout) this.activity.findViewById(R.id.rl_seekmaskEraser);
        this.eraserSeekLayout.setVisibility(View.INVISIBLE);
        this.speedSeekLayout = (RelativeLayout) this.activity.findViewById(R.id.rl_seekPreviewSpeed);
        this.speedSeekLayout.setVisibility(View.INVISIBLE);
        if (this.overlay.bitmap != null) {
            this.overlay.bitmap.recycle();
            this.overlay.bitmap = null;
        }
        // Applies the configured alpha to the mask paint; alpha starts at 150, so this matches the
        // default set in OverlayBuffer.
        this.overlay.overlayPaint.setAlpha(alpha);
        this.working = false;
    }

    /**
     * Draws a horizontal arrow as wide as the erase size, with 5 pixels of margin on each side and
     * a height of 10; for example, eraseSize 64 gives a 74 by 10 bitmap.
     */
    public Bitmap createEraseIcon() {
        Bitmap bitmap = Bitmap.createBitmap(eraseSize + 10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Point start = new Point(5.0f, 5.0f, eraseSize + 5, 5.0f);
        start.drawLine(canvas, 255, 1.0f);
        start.drawHead(canvas, 255, 1.0f);
        return bitmap;
    }

    /**
     * Syncs the speed slider to a duration. Each setProgress fires onProgressChanged when the
     * value changes, and that handler rewrites previewDelay, so the final value comes from the
     * slider mapping, clamped to the 0 to 8000 range. For example, 6000 gives progress 4000 and
     * 6000 ms again, while 1000 is clamped to progress 8000 and ends up as 2000 ms.
     */
    public void setPreviewDelay(int delay) {
        this.previewDelay = delay;
        this.speedSeekBar.setProgress(1);
        this.speedSeekBar.setProgress(2);
        this.speedSeekBar.setProgress(10000 - delay);
    }

    /**
     * Each click first hides both slider panels and the delete button. Tool buttons then clear any
     * selection, highlight only their own button, end playback, reset the play icon and set mode.
     * endSelection runs before the new mode is set, so it checks the previous mode; each case then
     * sets zoom gestures itself.
     */
    @Override
    public void onClick(View v) {
        eraserSeekLayout.setVisibility(View.INVISIBLE);
        speedSeekLayout.setVisibility(View.INVISIBLE);
        fabDelete.setVisibility(View.INVISIBLE);
        switch (v.getId()) {
            // Delete button: removes the selected points from the saved project and from the
            // renderer, then redraws.
            case R.id.fab_delete:
                endSelection();
                EditorCallback editorCallback = (EditorCallback) this.callback;
                List<Point> list = editorCallback.editor.motionPreview.getSelectedPoints();
                if (!list.isEmpty()) {
                    editorCallback.editor.project.removePoints(editorCallback.editor.appDb, list);
                    MotionPreviewRenderer motionRenderer = editorCallback.editor.motionPreview;
                    List<Point> pointsToRemove = motionRenderer.getSelectedPoints();
                    BitmapRenderer renderer = motionRenderer.renderer;
                    renderer.points.removeAll(pointsToRemove);
                    // Rebuild the cells and add the remaining points back
                    CopyOnWriteArrayList<Point> points = new CopyOnWriteArrayList<Point>(renderer.points);
                    renderer.cells.clear();
                    renderer.points.clear();
                    // Cells are rebuilt from the renderer's area before any point is added back,
                    // so addPoint places each point into the new cells.
                    renderer.cells.addAll(GeometryUtils.buildCells(renderer.area));
                    for (Point pt : points) {
                        renderer.addPoint(pt);
                    }
                }
                editorCallback.editor.functionController.setFabVisible(false);
                editorCallback.editor.zoomView.setZoomAtivado(false);
                editorCallback.editor.renderPreview();
                PhotoMotion_EditorActivity.playImage.setImageResource(R.drawable.photomotion_play_click);
                return;
            case R.id.ll_delete:
                resetPoints();
                ViewUtils.setBackgroundColor(activity, R.color.transperant, motionLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, sequenceLayout);
                ViewUtils.setBackgroundColor(activity, R.color.colorPrimary, deleteLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, maskLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, zoomLayout);
                zoomIcon.setImageResource(R.drawable.ic_zoom_in);
                eraseLayout.setBackgroundColor(activity.getResources().getColor(R.color.transperant));
                endSelection();
                PhotoMotion_EditorActivity.playImage.setImageResource(R.drawable.photomotion_play_click);
                // Delete mode shows no slider; points are picked by dragging or tapping with
                // setArea.
                mode = 4;
                EditorCallback editorCallback2 = (EditorCallback) this.callback;
                editorCallback2.editor.zoomView.setZoomAtivado(false);
                editorCallback2.editor.renderPreview();
                return;
            case R.id.ll_erase:
                resetPoints();
                ViewUtils.setBackgroundColor(activity, R.color.transperant, motionLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, sequenceLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, zoomLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, deleteLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, maskLayout);
                zoomIcon.setImageResource(R.drawable.ic_zoom_in);
                eraseLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                endSelection();
                PhotoMotion_EditorActivity.playImage.setImageResource(R.drawable.photomotion_play_click);
                mode = 6;
                this.eraserSeekLayout.setVisibility(View.VISIBLE);
                // The range is set before the progress so the new value is not clamped to a range
                // left by sequence mode. Radius 20 gives progress 17.
                this.eraserSeekBar.setMax(97);
                this.eraserSeekBar.setProgress(this.radius - 3);
                editorCallback2 = (EditorCallback) this.callback;
                editorCallback2.editor.zoomView.setZoomAtivado(false);
                editorCallback2.editor.renderPreview();
                editorCallback2.onBrushSizeChanged(instance.radius, createBrushIcon());
                return;
            case R.id.ll_mask:
                resetPoints();
                ViewUtils.setBackgroundColor(activity, R.color.transperant, motionLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, sequenceLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, deleteLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, zoomLayout);
                zoomIcon.setImageResource(R.drawable.ic_zoom_in);
                ViewUtils.setBackgroundColor(activity, R.color.colorPrimary, maskLayout);
                eraseLayout.setBackgroundColor(activity.getResources().getColor(R.color.transperant));
                endSelection();
                PhotoMotion_EditorActivity.playImage.setImageResource(R.drawable.photomotion_play_click);
                mode = 3;
                this.eraserSeekLayout.setVisibility(View.VISIBLE);
                this.eraserSeekBar.setMax(97);
                this.eraserSeekBar.setProgress(this.radius - 3);
                EditorCallback editorCallback3 = (EditorCallback) this.callback;
                editorCallback3.editor.zoomView.setZoomAtivado(false);
                editorCallback3.editor.renderPreview();
                editorCallback3.onBrushSizeChanged(instance.radius, createBrushIcon());
                return;
            case R.id.ll_motion:
                resetPoints();
                ViewUtils.setBackgroundColor(activity, R.color.colorPrimary, motionLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, sequenceLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, zoomLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, deleteLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, maskLayout);
                zoomIcon.setImageResource(R.drawable.ic_zoom_in);
                eraseLayout.setBackgroundColor(activity.getResources().getColor(R.color.transperant));
                endSelection();
                PhotoMotion_EditorActivity.playImage.setImageResource(R.drawable.photomotion_play_click);
                mode = 1;
                editorCallback2 = (EditorCallback) this.callback;
                editorCallback2.editor.zoomView.setZoomAtivado(false);
                editorCallback2.editor.renderPreview();
                return;
            case R.id.ll_sequence:
                resetPoints();
                ViewUtils.setBackgroundColor(activity, R.color.transperant, motionLayout);
                ViewUtils.setBackgroundColor(activity, R.color.colorPrimary, sequenceLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, zoomLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, deleteLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, maskLayout);
                zoomIcon.setImageResource(R.drawable.ic_zoom_in);
                eraseLayout.setBackgroundColor(activity.getResources().getColor(R.color.transperant));
                endSelection();
                PhotoMotion_EditorActivity.playImage.setImageResource(R.drawable.photomotion_play_click);
                mode = 5;
                this.eraserSeekLayout.setVisibility(View.VISIBLE);
                // Range 0 to 216 is set first; otherwise a range of 97 left by the brush tools
                // would clamp an erase size above 121.
                this.eraserSeekBar.setMax(maxEraseSize - minEraseSize);
                this.eraserSeekBar.setProgress(this.eraseSize - minEraseSize);
                editorCallback2 = (EditorCallback) this.callback;
                editorCallback2.editor.zoomView.setZoomAtivado(false);
                editorCallback2.editor.renderPreview();
                // Sends the current size and arrow icon straight away, so the size display updates
                // without waiting for a drag.
                editorCallback2.onEraseSizeChanged(this.eraseSize, createEraseIcon());
                return;
            case R.id.ll_zoom:
                ViewUtils.setBackgroundColor(activity, R.color.transperant, motionLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, sequenceLayout);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, deleteLayout);
                ViewUtils.setBackgroundColor(activity, R.color.colorPrimary, zoomLayout);
                zoomIcon.setImageResource(R.drawable.ic_zoom_out);
                ViewUtils.setBackgroundColor(activity, R.color.transperant, maskLayout);
                eraseLayout.setBackgroundColor(activity.getResources().getColor(R.color.transperant));
                endSelection();
                PhotoMotion_EditorActivity.playImage.setImageResource(R.drawable.photomotion_play_click);
                // Zoom is the only mode that turns zoom gestures on; beginSelection and
                // endSelection check this value to switch them off for playback and back on
                // afterwards.
                mode = 7;
                editorCallback2 = (EditorCallback) this.callback;
                editorCallback2.editor.zoomView.setZoomAtivado(true);
                editorCallback2.editor.renderPreview();
                return;
            default:
                // Any other view clears the tool, which makes beginSelection show its warning.
                mode = 0;
                return;
        }
    }

    /**
     * Stops playback. It clears working, hides the speed slider, turns zoom gestures back on if
     * zoom mode was active, stops the preview animation when one exists and redraws. Without a
     * callback only the first two steps happen.
     */
    public void endSelection() {
        this.working = false;
        this.speedSeekLayout.setVisibility(View.INVISIBLE);
        if (this.callback != null) {
            EditorCallback editorCallback = (EditorCallback) this.callback;
            if (editorCallback.editor.functionController.getMode() == 7) {
                editorCallback.editor.zoomView.setZoomAtivado(true);
            }
            if (editorCallback.editor.motionPreview != null) {
                editorCallback.editor.motionPreview.stopAnimation();
            }
            editorCallback.editor.renderPreview();
        }
    }
}

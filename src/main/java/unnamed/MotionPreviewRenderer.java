/*
 * Plays a looping animated preview of a project's photo. setProject scales the photo so its longer
 * side is 800 px and loads the project's points into a BitmapRenderer. restartAnimation uses the
 * overlay bitmap to split the photo into a masked layer, which the renderer animates, and an
 * inverse-masked static layer. A CountDownTimer then repaints one shared result bitmap about every
 * 33 ms and hands it to the editor's zoom view. When the timer runs out it calls restartAnimation
 * again, so the loop continues until stopAnimation cancels it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.CountDownTimer;

import com.renviro.photomotion.PhotoMotion_Activity.PhotoMotion_EditorActivity;
import com.renviro.photomotion.PhotoMotion_Model.Point;
import com.renviro.photomotion.PhotoMotion_Model.Project;
import com.renviro.photomotion.PhotoMotion_Utils.FunctionController;

import java.util.LinkedList;
import java.util.List;

public class MotionPreviewRenderer {
    public static MotionPreviewRenderer instance;
    public Canvas canvas;
    public EffectCalculator effect;
    public FrameListener frameListener = null;
    /**
     * Length of one animation cycle in milliseconds; both the timer's lifetime and the half-cycle
     * offset of the cross-fade derive from it.
     */
    public int duration = 10000;
    public BitmapRenderer renderer;
    public Bitmap sourceBitmap;
    public CountDownTimer timer;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface FrameListener {
    }

    /**
     * Returns a new list on each call, holding the selected points in the renderer's order; the
     * list is empty when no point is selected.
     */
    public List<Point> getSelectedPoints() {
        LinkedList<Point> list = new LinkedList<>();
        for (Point point : this.renderer.points) {
            if (point.selected) {
                list.add(point);
            }
        }
        return list;
    }

    public void forEachPoint(PointVisitor visitor) {
        for (Point point : this.renderer.points) {
            visitor.visit(point);
        }
    }

    public boolean containsPoint(Point searchPoint) {
        for (Point point : this.renderer.points) {
            if (point.equals(searchPoint)) {
                return true;
            }
        }
        return false;
    }

    public interface PointVisitor {
        void visit(Point point);
    }

    /**
     * Cancelling the timer also prevents onFinish, so the loop cannot restart itself; the renderer
     * is then released.
     */
    public void stopAnimation() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.renderer.release();
    }

    public void restartAnimation() {
        // A running timer is cancelled first so that only one timer drives the preview.
        if (this.timer != null) {
            this.timer.cancel();
        }
        final Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap animatedLayer = BitmapFilters.applyMask(this.sourceBitmap, FunctionController.getOverlayBitmap(), config);
        this.renderer.setBitmap(animatedLayer);
        Bitmap rendered = this.renderer.render(Bitmap.Config.ARGB_8888);
        Bitmap staticLayer = BitmapFilters.applyInverseMask(this.sourceBitmap, FunctionController.getOverlayBitmap(), Bitmap.Config.ARGB_8888);
        final Bitmap staticComposite = Bitmap.createBitmap(rendered);
        new Canvas(staticComposite).drawBitmap(staticLayer, 0.0f, 0.0f, null);
        // Seeded with the unanimated photo so the shared bitmap starts from a full image; every
        // tick then paints over it.
        final Bitmap frameResult = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), config);
        final Canvas frameCanvas = new Canvas(frameResult);
        frameCanvas.drawBitmap(sourceBitmap, 0.f, 0.f, null);
        // One Paint is reused by every tick.
        final Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blendPaint.setFilterBitmap(true);
        blendPaint.setAntiAlias(true);
        blendPaint.setDither(true);
        // With the default 10000 ms duration and a 33 ms interval, that is about 300 ticks per
        // cycle.
        this.timer = new CountDownTimer(this.duration, 33) {
            @Override
            public void onFinish() {
                restartAnimation();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Two frames half a cycle apart are cross-faded so the loop has no visible seam
                float elapsed = duration - millisUntilFinished;
                Bitmap frame = effect.renderFrame(renderer, duration, 30, elapsed, config);
                // Example with duration 10000: elapsed 2000 gives 7000, and elapsed 8000 wraps to
                // 3000.
                float halfCycleAhead = (elapsed + duration / 2.0f) % duration;
                Bitmap shiftedFrame = effect.renderFrame(renderer, duration, 30, halfCycleAhead, config);
                blendPaint.setAlpha(effect.getAlpha(duration, elapsed));
                frameCanvas.drawBitmap(frame, 0.f, 0.f, null);
                blendPaint.setAlpha(effect.getAlpha(duration, halfCycleAhead));
                frameCanvas.drawBitmap(shiftedFrame, 0.f, 0.f, blendPaint);
                // Drawn last so the static composite sits above both animated frames.
                frameCanvas.drawBitmap(staticComposite, 0.f, 0.f, null);
                if (frameListener != null) {
                    // Any FrameListener other than MotionFrameListener throws ClassCastException
                    // here.
                    PhotoMotion_EditorActivity.MotionFrameListener listener = (PhotoMotion_EditorActivity.MotionFrameListener) frameListener;
                    // Frames are still computed when these checks fail; they just aren't shown.
                    if (listener.activity.hasProject && listener.activity.functionController.isWorking()) {
                        listener.activity.zoomView.setImageBitmap(frameResult);
                    }
                }
            }
        }.start();
    }

    public MotionPreviewRenderer(Project project) {
        setProject(project);
        this.effect = EffectCalculator.getInstance();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public final void setProject(Project project) {
        float originalWidth = project.bitmap.getWidth();
        float originalHeight = project.bitmap.getHeight();
        // Factor that brings the longer side to 800: a 4000×3000 photo gets 0.2 and becomes
        // 800×600, while a 600×400 one is enlarged by 4/3 to 800×533.
        float resizeProportion = 800.0f / (originalWidth > originalHeight ? originalWidth : originalHeight);
        int targetWidth = Math.round(originalWidth * resizeProportion);
        int targetHeight = Math.round(originalHeight * resizeProportion);
        this.sourceBitmap = Bitmap.createScaledBitmap(project.bitmap, targetWidth, targetHeight, true);
        // A replaced renderer is released here; stopAnimation is the other place that releases it.
        if (this.renderer != null) {
            this.renderer.release();
        }
        this.renderer = new BitmapRenderer(this.sourceBitmap);
        for (Point point : project.points) {
            // Each point is passed through scaled with the factor 1/project.scale, for example 0.5
            // for a scale of 2.
            this.renderer.addPoint(point.scaled(1.0f / project.scale));
        }
    }
}

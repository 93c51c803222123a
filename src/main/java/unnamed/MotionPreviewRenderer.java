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

/**
 * Loops a preview by cross-fading two frames on a 33 ms CountDownTimer. The source is scaled so
 * its longer side is 800 px.
 */
public class MotionPreviewRenderer {
    public static MotionPreviewRenderer instance;
    public Canvas canvas;
    public EffectCalculator effect;
    public FrameListener frameListener = null;
    /**
     * Loop length in milliseconds; 10000 gives a 10 second cycle.
     */
    public int duration = 10000;
    public BitmapRenderer renderer;
    public Bitmap sourceBitmap;
    public CountDownTimer timer;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface FrameListener {
    }

    /**
     * Builds a new list, so changing it never alters renderer.points.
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

    public void stopAnimation() {
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.renderer.release();
    }

    public void restartAnimation() {
        Bitmap bitmapB;
        // Cancelling first ensures only one timer draws into the shared bitmaps.
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmapA = BitmapFilters.applyMask(this.sourceBitmap, FunctionController.getOverlayBitmap(), config);
        this.renderer.setBitmap(bitmapA);
        Bitmap bitmap1 = this.renderer.render(Bitmap.Config.ARGB_8888);
        Bitmap bitmapB2 = BitmapFilters.applyInverseMask(this.sourceBitmap, FunctionController.getOverlayBitmap(), Bitmap.Config.ARGB_8888);
        // The static layer is drawn over a copy of the rendered bitmap. This composite covers
        // every frame at the end of each tick.
        Bitmap bitmapCopy = Bitmap.createBitmap(bitmap1);
        new Canvas(bitmapCopy).drawBitmap(bitmapB2, 0.0f, 0.0f, (Paint) null);
        // frameResult starts as a copy of the source. Each tick draws into it in place, and that
        // same bitmap is shown.
        bitmapB = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), config);
        Canvas canvas = new Canvas(bitmapB);
        canvas.drawBitmap(sourceBitmap, 0.f, 0.f, (Paint) null);
        // Использую один И тот же объект Paint
        Paint paintB = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintB.setFilterBitmap(true);
        paintB.setAntiAlias(true);
        paintB.setDither(true);
        final Bitmap frameResult = bitmapB;
        final Paint tmpPaint = paintB;
        final Canvas frameCanvas = canvas;
        final Bitmap frameBitmapResult = bitmapCopy;
        final Bitmap.Config finalConfig = config;
        // A tick every 33 ms gives about 30 per second, matching the 30 passed to renderFrame.
        // onFinish restarts the timer, so the loop runs until cancelled.
        CountDownTimer countDownTimer2 = new CountDownTimer((long) this.duration, 33) {
            @Override
            public void onFinish() {
                restartAnimation();
            }

            @Override
            public void onTick(long timeGone) {
                // Two frames half a cycle apart are cross-faded so the loop has no visible seam
                float fTimeGoneOVrride = ((float) (duration - timeGone));
                Bitmap bitmapBOne = effect.renderFrame(renderer, duration, 30, fTimeGoneOVrride, finalConfig);
                // This time is half a cycle ahead, wrapped: (3000 + 5000) % 10000 = 8000, and
                // (6000 + 5000) % 10000 = 1000.
                float fTimeLeftA = (fTimeGoneOVrride + (((float) duration) / 2.0f)) % ((float) duration);
                Bitmap bitmapBTwo = effect.renderFrame(renderer, duration, 30, fTimeLeftA, finalConfig);
                tmpPaint.setAlpha(effect.getAlpha(duration, fTimeGoneOVrride));
                frameCanvas.drawBitmap(bitmapBOne, 0.f, 0.f, (Paint) null);
                // The second frame is blended with its own alpha over the first frame, which is
                // drawn opaque.
                tmpPaint.setAlpha(effect.getAlpha(duration, fTimeLeftA));
                frameCanvas.drawBitmap(bitmapBTwo, 0.f, 0.f, tmpPaint);
                frameCanvas.drawBitmap(frameBitmapResult, 0.f, 0.f, (Paint) null);
                if (frameListener != null) {
                    // Any FrameListener other than MotionFrameListener throws ClassCastException
                    // here.
                    PhotoMotion_EditorActivity.MotionFrameListener tmp = (PhotoMotion_EditorActivity.MotionFrameListener) frameListener;
                    if (tmp.activity.hasProject && tmp.activity.functionController.isWorking()) {
                        tmp.activity.zoomView.setImageBitmap(frameResult);
                    }
                }
            }
        }.start();
        this.timer = countDownTimer2;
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
        Bitmap scaled;
        float originalWidth = (float) project.bitmap.getWidth();
        float originalHeight = (float) project.bitmap.getHeight();
        // The longer side always becomes 800. For example, 1600x1200 gives 0.5 and 800x600, while
        // 400x300 gives 2.0 and is upscaled to 800x600.
        float resizeProportion = 800.0f / (originalWidth > originalHeight ? originalWidth : originalHeight);
        Bitmap source = project.bitmap;
        int targetWidth = Math.round(originalWidth * resizeProportion);
        int targetHeight = Math.round(originalHeight * resizeProportion);
        scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        this.sourceBitmap = scaled;
        BitmapRenderer bitmapRenderer = this.renderer;
        // The old renderer is released before it is replaced.
        if (bitmapRenderer != null) {
            bitmapRenderer.release();
        }
        this.renderer = new BitmapRenderer(this.sourceBitmap);
        for (Point point : project.points) {
            // Each point is multiplied by 1 / project.scale before being added.
            this.renderer.addPoint(point.scaled(1.0f / project.scale));
        }
    }
}

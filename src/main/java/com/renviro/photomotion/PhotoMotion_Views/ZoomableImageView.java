package com.renviro.photomotion.PhotoMotion_Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture and, while zoom is on, zooms it by pinching and pans it by
 * dragging. Everything is in the image matrix, so getImageMatrix() maps the picture to the view.
 */
public class ZoomableImageView extends ImageView {
    public float zoom = 1f;
    public boolean zoomEnabled = false;
    public Matrix zoomMatrix = new Matrix();
    public ScaleGestureDetector detector;
    public ScaleGestureDetector.OnScaleGestureListener scaleListener;
    public float lastX, lastY;
    public int lastCount;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The zoom stays between 1 (the fitted picture) and 8.
                float factor = Math.max(1f, Math.min(8f, zoom * d.getScaleFactor())) / zoom;
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                fit();
                if (scaleListener != null)
                    scaleListener.onScale(d);
                return true;
            }
        });
    }

    public void setScaleListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        scaleListener = listener;
    }

    public void setZoomAtivado(boolean enabled) {
        zoomEnabled = enabled;
    }

    public float getZoomScale() {
        return zoom;
    }

    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        fit();
    }

    /** Sees every touch before the view's touch listener, which consumes them. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            detector.onTouchEvent(event);
            // The fingers' middle pans the picture while their number stays the same.
            int count = event.getPointerCount();
            float x = 0, y = 0;
            for (int i = 0; i < count; i++) {
                x += event.getX(i) / count;
                y += event.getY(i) / count;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
                zoomMatrix.postTranslate(x - lastX, y - lastY);
                fit();
            }
            lastX = x;
            lastY = y;
            lastCount = count;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** The picture fitted in the centre of the view, then zoomed and panned. */
    public void fit() {
        if (getDrawable() == null || getWidth() == 0)
            return;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}

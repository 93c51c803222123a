package com.renviro.photomotion.PhotoMotion_Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** The magnifier: the spot of the picture under the finger, enlarged, with a ring at its centre. */
public class MotionView extends View {
    public Bitmap image;
    public float zoom = 1f;
    public float spotX, spotY;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
    }

    public void setScaledImage(Bitmap image, float zoom) {
        this.image = image;
        this.zoom = zoom;
    }

    /** Shows the spot at (x, y) in picture coordinates. */
    public void drawMotionFrame(float x, float y) {
        spotX = x;
        spotY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null)
            return;
        canvas.drawColor(Color.BLACK);
        // Half the view's size in picture pixels, less as the picture is zoomed in.
        float halfW = getWidth() / 4f / zoom, halfH = getHeight() / 4f / zoom;
        Rect src = new Rect(Math.round(spotX - halfW), Math.round(spotY - halfH), Math.round(spotX + halfW), Math.round(spotY + halfH));
        canvas.drawBitmap(image, src, new Rect(0, 0, getWidth(), getHeight()), paint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 10f, paint);
    }
}

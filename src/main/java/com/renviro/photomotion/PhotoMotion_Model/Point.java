package com.renviro.photomotion.PhotoMotion_Model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A motion arrow: it starts at (x, y), where it was placed, and points to (endX, endY), where the
 * drag ended. A fixed point is an anchor and never moves. (targetX, targetY) is where the point is
 * drawn in the current frame of the loop.
 */
public class Point {
    public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public long id;
    public float x, y, endX, endY, targetX, targetY;
    public boolean fixed;
    public boolean selected = false;

    public Point(float x, float y, boolean fixed) {
        this(x, y, x, y);
        this.fixed = fixed;
    }

    public Point(float x, float y, float endX, float endY) {
        this.x = x;
        this.y = y;
        setPosition(endX, endY);
        setTarget(x, y);
    }

    /** Moves the head of the arrow. */
    public void setPosition(float endX, float endY) {
        this.endX = endX;
        this.endY = endY;
    }

    public void setTarget(float targetX, float targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public boolean isSelected() {
        return selected;
    }

    public double distanceTo(Point other) {
        return Math.hypot(other.x - x, other.y - y);
    }

    public boolean isNear(Point other, double distance) {
        return distanceTo(other) <= distance;
    }

    /** A copy with every coordinate multiplied by ratio; it keeps the id, so it stays the same stored point. */
    public Point scaled(float ratio) {
        Point p = new Point(x * ratio, y * ratio, endX * ratio, endY * ratio);
        p.fixed = fixed;
        p.id = id;
        return p;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
    }

    /** The point's marker: white, red when selected, blue for an anchor. Sizes are divided by zoom. */
    public void draw(Canvas canvas, int alpha, float zoom) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selected ? Color.RED : fixed ? Color.BLUE : Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(x, y, 8f / zoom, paint);
    }

    /** The arrow from the point to where it moves. */
    public void drawTrail(Canvas canvas, int alpha, float zoom) {
        drawLine(canvas, alpha, zoom);
        drawHead(canvas, alpha, zoom);
    }

    public void drawLine(Canvas canvas, int alpha, float zoom) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(4f / zoom);
        canvas.drawLine(x, y, endX, endY, paint);
    }

    /** Two strokes at 30 degrees either side of the arrow, back from its end. */
    public void drawHead(Canvas canvas, int alpha, float zoom) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(4f / zoom);
        double angle = Math.atan2(y - endY, x - endX);
        for (double side : new double[]{-Math.PI / 6, Math.PI / 6}) {
            canvas.drawLine(endX, endY, endX + (float) Math.cos(angle + side) * 16f / zoom,
                    endY + (float) Math.sin(angle + side) * 16f / zoom, paint);
        }
    }
}

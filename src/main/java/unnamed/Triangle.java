package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.renviro.photomotion.PhotoMotion_Model.Point;

/**
 * One cell of the mesh. It moves when one of its vertices is a motion point (active); a cell with
 * no area (a point placed on its edge) is hidden.
 */
public class Triangle {
    public static float dashLength = 10f;
    public static float strokeWidth = 4f;
    public Point vertexA, vertexB, vertexC;
    public boolean hidden;
    public Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path fillPath = new Path();

    public Triangle(Point a, Point b, Point c) {
        vertexA = a;
        vertexB = b;
        vertexC = c;
        hidden = cross(a, b, c) == 0;
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GREEN);
    }

    public boolean isActive() {
        return !vertexA.fixed || !vertexB.fixed || !vertexC.fixed;
    }

    /** True when p lies inside the triangle or on its edge. */
    public boolean contains(Point p) {
        float d1 = cross(vertexA, vertexB, p), d2 = cross(vertexB, vertexC, p), d3 = cross(vertexC, vertexA, p);
        return !((d1 < 0 || d2 < 0 || d3 < 0) && (d1 > 0 || d2 > 0 || d3 > 0));
    }

    public static float cross(Point a, Point b, Point p) {
        return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
    }

    /** Draws the edge from a to b with dashPaint, at the points' rest position. */
    public void drawEdge(Canvas canvas, Point a, Point b, boolean moved) {
        canvas.drawLine(a.x, a.y, b.x, b.y, dashPaint);
    }
}

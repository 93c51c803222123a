package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.renviro.photomotion.PhotoMotion_Model.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mesh over a bitmap: triangles (cells) that cover its area, split at each added point. bitmap
 * is the layer that moves, overlay the layer whose still cells render() draws.
 */
public class BitmapRenderer {
    public List<Point> points = new CopyOnWriteArrayList<>();
    public List<Triangle> cells = new CopyOnWriteArrayList<>();
    public RectF area;
    public Bitmap bitmap;
    public Bitmap overlay;

    public BitmapRenderer(Bitmap bitmap) {
        setBitmap(bitmap);
        area = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        cells.addAll(GeometryUtils.buildCells(area));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.overlay = bitmap;
    }

    public void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
    }

    /** Adds the point and splits the triangle that holds it into three around it. */
    public void addPoint(Point point) {
        points.add(point);
        for (Triangle t : cells) {
            if (t.contains(point)) {
                cells.remove(t);
                cells.add(new Triangle(t.vertexA, t.vertexB, point));
                cells.add(new Triangle(t.vertexB, t.vertexC, point));
                cells.add(new Triangle(t.vertexC, t.vertexA, point));
                return;
            }
        }
    }

    /** The part of the overlay that stays still: the cells with no motion point. */
    public Bitmap render(Bitmap.Config config) {
        return draw(overlay, config, false);
    }

    public void release() {
        bitmap = null;
        overlay = null;
    }

    /**
     * Draws source through the cells: moving, every cell with its vertices at their frame position
     * (texture taken at their rest position); else only the still cells, at rest.
     */
    public Bitmap draw(Bitmap source, Bitmap.Config config, boolean moving) {
        Bitmap out = Bitmap.createBitmap(Math.round(area.width()), Math.round(area.height()), config);
        List<Float> verts = new ArrayList<>(), texs = new ArrayList<>();
        for (Triangle t : cells) {
            if (moving || !t.isActive()) {
                for (Point p : new Point[]{t.vertexA, t.vertexB, t.vertexC}) {
                    verts.add(moving ? p.targetX : p.x);
                    verts.add(moving ? p.targetY : p.y);
                    texs.add(p.x);
                    texs.add(p.y);
                }
            }
        }
        float[] v = new float[verts.size()], tx = new float[v.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = verts.get(i);
            tx[i] = texs.get(i);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawVertices(Canvas.VertexMode.TRIANGLES, v.length, v, 0, tx, 0, null, 0, null, 0, 0, paint);
        return out;
    }
}

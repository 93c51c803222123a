/*
 * Splits a rectangle along its top-left to bottom-right diagonal into two triangles. They share
 * the same a and c Point objects, not copies. With the corners fixed, neither triangle starts
 * active.
 */
package unnamed;

import android.graphics.RectF;

import com.renviro.photomotion.PhotoMotion_Model.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeometryUtils {
    /** Covers the area with two triangles whose corners are fixed. */
    public static List<Triangle> buildCells(RectF area) {
        Point a = new Point(area.left, area.top, true), b = new Point(area.right, area.top, true);
        Point c = new Point(area.right, area.bottom, true), d = new Point(area.left, area.bottom, true);
        return new ArrayList<>(Arrays.asList(new Triangle(a, b, c), new Triangle(a, c, d)));
    }
}

/*
 * Checks, without any screen, the rules the editor's work relies on. These are: which points a
 * triangle contains, the fade alpha across one loop, how a mask splits a picture into moving and
 * still parts, and how a project's points and settings are saved to the database and read back.
 * Each test builds its own inputs and asserts concrete numbers.
 */
package com.renviro.photomotion;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.renviro.photomotion.PhotoMotion_Model.Point;
import com.renviro.photomotion.PhotoMotion_Model.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import unnamed.BitmapFilters;
import unnamed.DatabaseHelper;
import unnamed.EffectCalculator;
import unnamed.Triangle;

/** The rules the editor's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionRulesTest {
    @Test
    public void aCellHoldsThePointsInsideItAndOnItsEdges() {
        // A right triangle with 100-pixel legs along the axes. (20,30) is inside since 20+30 <
        // 100, (50,50) lies on the edge x+y = 100 and counts, (60,60) gives 120 and is outside,
        // and (-1,10) is left of the x = 0 edge.
        Triangle cell = new Triangle(new Point(0, 0, true), new Point(100, 0, true), new Point(0, 100, true));
        assertTrue(cell.contains(new Point(20, 30, false)));
        assertTrue(cell.contains(new Point(50, 50, false)));
        assertFalse(cell.contains(new Point(60, 60, false)));
        assertFalse(cell.contains(new Point(-1, 10, false)));
    }

    @Test
    public void theLoopFadesInFromNothingAndOutToNothing() {
        EffectCalculator effect = EffectCalculator.getInstance();
        // For a 6000 ms loop, alpha is 0 at the start, 128 a quarter in (half of 255 rounded up),
        // full 255 at mid-loop, 1 just 10 ms before the end, and 0 again at the loop's end.
        assertEquals(0, effect.getAlpha(6000, 0));
        assertEquals(128, effect.getAlpha(6000, 1500));
        assertEquals(255, effect.getAlpha(6000, 3000));
        assertEquals(1, effect.getAlpha(6000, 5990));
        assertEquals(0, effect.getAlpha(6000, 6000));
    }

    @Test
    public void theMaskSplitsThePictureIntoWhatMovesAndWhatStays() {
        Bitmap picture = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // The picture is blue everywhere. The mask starts fully transparent, as a new ARGB_8888
        // bitmap is, except for the two red pixels.
        picture.eraseColor(Color.BLUE);
        Bitmap mask = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        mask.setPixel(0, 0, Color.RED);
        mask.setPixel(1, 1, Color.RED);
        Bitmap moving = BitmapFilters.applyMask(picture, mask, Bitmap.Config.ARGB_8888);
        Bitmap still = BitmapFilters.applyInverseMask(picture, mask, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 2; y++) {
                // A mask pixel counts as masked when it is non-zero. Each pixel must land in
                // exactly one of the two outputs and be transparent in the other.
                boolean masked = mask.getPixel(x, y) != 0;
                assertEquals(masked ? Color.BLUE : 0, moving.getPixel(x, y));
                assertEquals(masked ? 0 : Color.BLUE, still.getPixel(x, y));
            }
        }
        // A null mask means nothing moves: the masked output is empty and the inverse output keeps
        // the whole picture.
        assertEquals(0, BitmapFilters.applyMask(picture, null, Bitmap.Config.ARGB_8888).getPixel(0, 0));
        assertEquals(Color.BLUE, BitmapFilters.applyInverseMask(picture, null, Bitmap.Config.ARGB_8888).getPixel(0, 0));
    }

    @Test
    public void aProjectIsSavedAndReloadedWithItsPointsAtThePicturesSize() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // A 1600x1200 picture with the resolution set to 1080. The reload below shows every
        // coordinate coming back doubled.
        Project project = new Project("p", Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888), Uri.parse("file:///p.png"));
        project.setResolution(1080);
        project.save(db);
        Point arrow = new Point(100, 50, false), anchor = new Point(10, 20, true), gone = new Point(1, 2, false);
        for (Point p : Arrays.asList(arrow, anchor, gone))
            project.addPoint(db, p);
        // setPosition moves the arrow's end, not its start. The reload shows start (100,50) as
        // (200,100) and end (130,50) as (260,100).
        arrow.setPosition(130, 50);
        project.updatePoint(db, arrow);
        // Removed after it was added, so only two point rows remain, read back in the order they
        // were added.
        project.removePoints(db, Arrays.asList(gone));
        project.setDuration(4000);
        // The second save writes the changed duration into the same project row.
        project.save(db);

        // Built from the id alone with no picture, so the points can only come from the database.
        Project reloaded = new Project(project.id, null, null, null, 0, 0);
        reloaded.loadPoints(db);
        assertEquals(2, reloaded.points.size());
        Point a = reloaded.points.get(0), b = reloaded.points.get(1);
        // Doubled: the arrow starts at (200,100), ends at (260,100) and is not fixed.
        assertEquals(Arrays.asList(200f, 100f, 260f, 100f, 0f), Arrays.asList(a.x, a.y, a.endX, a.endY, a.fixed ? 1f : 0f));
        // The anchor (10,20) comes back as (20,40) and stays fixed.
        assertEquals(Arrays.asList(20f, 40f, 1f), Arrays.asList(b.x, b.y, b.fixed ? 1f : 0f));
        // Reads the project row back with raw SQL. Its three columns must hold "p", 1080 and 4000
        // as set above.
        android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT descricao, resolucao, tempo FROM tb_projeto WHERE id=?",
                new String[]{String.valueOf(project.id)});
        assertTrue(c.moveToFirst());
        assertEquals("p 1080 4000", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
    }
}

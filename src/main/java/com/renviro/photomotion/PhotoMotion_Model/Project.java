/*
 * Holds one picture project and mirrors it into two SQLite tables through DatabaseHelper. save
 * writes the project row and, on the first call, takes the new row id, which pointValues stamps on
 * every point row, so save has to run before addPoint. Points enter the list through addPoint,
 * updatePoint or loadPoints, and editor coordinates are multiplied by scale on the way in. delete
 * removes the point rows before the project row.
 */
package com.renviro.photomotion.PhotoMotion_Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DatabaseHelper;

/**
 * A picture with its motion points and mask, stored in tb_projeto (points in tb_ponto). Points and
 * mask are kept at the picture's own size; the editor works on the picture scaled to a longer side
 * of 800, and scale is the factor from the editor's size to the picture's.
 */
public class Project {
    public long id;
    public String name;
    public Bitmap bitmap;
    public Bitmap mask;
    public Uri uri;
    public int resolution;
    public int duration = 6000;
    /**
     * Stays 1 until setBitmap runs, so a project built by the row constructor stores points
     * unscaled until its picture is loaded.
     */
    public float scale = 1f;
    /**
     * A copy-on-write list, so removePoints can remove entries while it iterates, and a loop over
     * the points sees a fixed snapshot.
     */
    public List<Point> points = new CopyOnWriteArrayList<>();

    public Project(String name, Bitmap bitmap, Uri uri) {
        this.name = name;
        this.uri = uri;
        setBitmap(bitmap);
    }

    /**
     * For a row read back from the database: no bitmap is set, so getWidth and getHeight throw
     * until loadImage succeeds.
     */
    public Project(long id, String name, Bitmap mask, Uri uri, int resolution, int duration) {
        this.id = id;
        this.name = name;
        this.mask = mask;
        this.uri = uri;
        this.resolution = resolution;
        this.duration = duration;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // For a 1600 x 1200 picture the longer side gives 1600 / 800 = 2, so an editor point at
        // (400, 300) is stored at (800, 600).
        scale = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 800f;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Reads the picture from its uri; false when it can't be read. */
    public boolean loadImage(Context context, DatabaseHelper db) {
        // Any exception while opening or decoding returns false and leaves bitmap and scale
        // unchanged.
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap decoded = BitmapFactory.decodeStream(in);
            in.close();
            if (decoded == null)
                return false;
            setBitmap(decoded);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Stores the project before it plays, so what plays is what is saved. */
    public void prepare(DatabaseHelper db) {
        save(db);
    }

    public void save(DatabaseHelper db) {
        ContentValues values = new ContentValues();
        values.put("descricao", name);
        values.put("uri", uri.toString());
        values.put("resolucao", resolution);
        values.put("tempo", duration);
        // An id of 0 marks a project that has never been saved; insert returns the new row's id,
        // or -1 if the insert fails.
        if (id == 0) {
            id = db.getWritableDatabase().insert("tb_projeto", null, values);
        } else {
            db.getWritableDatabase().update("tb_projeto", values, "id=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Updates only, so with an id of 0 it matches no row; the mask is stored as lossless PNG, and
     * a null mask clears the column.
     */
    public void saveMask(DatabaseHelper db) {
        ContentValues values = new ContentValues();
        if (mask != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("mascara", out.toByteArray());
        } else {
            values.putNull("mascara");
        }
        db.getWritableDatabase().update("tb_projeto", values, "id=?", new String[]{String.valueOf(id)});
    }

    public void delete(DatabaseHelper db) {
        SQLiteDatabase database = db.getWritableDatabase();
        database.delete("tb_ponto", "projeto=?", new String[]{String.valueOf(id)});
        database.delete("tb_projeto", "id=?", new String[]{String.valueOf(id)});
    }

    /** Stores a point given in editor coordinates; the point gets the stored row's id. */
    public void addPoint(DatabaseHelper db, Point point) {
        // The scaled copy keeps the point's id, and both copies get the new row id so that later
        // updatePoint and removePoints calls can find the row.
        Point stored = point.scaled(scale);
        stored.id = point.id = db.getWritableDatabase().insert("tb_ponto", null, pointValues(stored));
        points.add(stored);
    }

    public void updatePoint(DatabaseHelper db, Point point) {
        Point stored = point.scaled(scale);
        db.getWritableDatabase().update("tb_ponto", pointValues(stored), "id=?", new String[]{String.valueOf(point.id)});
        // Replaces the list entry that has the same id; a point missing from the list is still
        // updated in the database.
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).id == point.id)
                points.set(i, stored);
        }
    }

    public void removePoints(DatabaseHelper db, List<Point> removed) {
        for (Point point : removed) {
            db.getWritableDatabase().delete("tb_ponto", "id=?", new String[]{String.valueOf(point.id)});
            for (Point stored : points) {
                if (stored.id == point.id)
                    points.remove(stored);
            }
        }
    }

    public void loadPoints(DatabaseHelper db) {
        // Cleared first so a reload doesn't duplicate points; rows come back in id order, which is
        // insertion order.
        points.clear();
        Cursor cursor = db.getReadableDatabase().query("tb_ponto", new String[]{"id", "x", "y", "x2", "y2", "fixo"},
                "projeto=?", new String[]{String.valueOf(id)}, null, null, "id");
        while (cursor.moveToNext()) {
            // Columns 1 and 2 are x and y, 3 and 4 the arrow's end, and 5 the fixed flag; the
            // values are already in picture coordinates, so they are not scaled.
            Point point = new Point(cursor.getFloat(1), cursor.getFloat(2), cursor.getInt(5) == 1);
            point.setPosition(cursor.getFloat(3), cursor.getFloat(4));
            point.id = cursor.getLong(0);
            points.add(point);
        }
        cursor.close();
    }

    public ContentValues pointValues(Point point) {
        ContentValues values = new ContentValues();
        values.put("projeto", id);
        values.put("x", point.x);
        values.put("y", point.y);
        values.put("x2", point.endX);
        values.put("y2", point.endY);
        values.put("fixo", point.fixed ? 1 : 0);
        return values;
    }
}

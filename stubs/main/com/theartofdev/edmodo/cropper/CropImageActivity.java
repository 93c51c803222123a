// Stand-in for the com.theartofdev.edmodo.cropper library (Android Image Cropper), which is not served.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the picture with a crop rectangle (the whole picture until a corner is
 * dragged) and a Crop button that writes the cropped picture to the cache dir and returns it.
 */
public class CropImageActivity extends Activity {
    /** Pictures are decoded at a power-of-two sample size that keeps both sides at most this. */
    public static final int MAX_SIZE = 2048;

    public CropView cropView;
    public int sampleSize = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        CropImageOptions options = (CropImageOptions) getIntent().getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        Bitmap bitmap;
        try {
            bitmap = decode(source);
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new CropImage.ActivityResult(null, e, sampleSize));
            return;
        }
        cropView = new CropView(this, bitmap, options);
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(cropButton);
        setContentView(layout);
    }

    public Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Failed to decode image: " + uri);
        }
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("Failed to decode image: " + uri);
            }
            return bitmap;
        }
    }

    public void crop() {
        Rect r = cropView.crop;
        try {
            Bitmap cropped = Bitmap.createBitmap(cropView.bitmap, r.left, r.top, r.width(), r.height());
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                // The output is always JPEG at quality 90 in a cache temp file; the library takes
                // format, quality and destination from its options, and uses JPEG 90 in the cache
                // only by default.
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finishWith(RESULT_OK, new CropImage.ActivityResult(Uri.fromFile(file), null, sampleSize));
        } catch (IOException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new CropImage.ActivityResult(null, e, sampleSize));
        }
    }

    public void finishWith(int resultCode, CropImage.ActivityResult result) {
        setResult(resultCode, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        finish();
    }

    /** Draws the picture fitted to the view and the crop rectangle; a touch moves its nearest corner. */
    public static class CropView extends View {
        public final Bitmap bitmap;
        public final CropImageOptions options;
        /** In picture pixels. */
        public final Rect crop;
        public final Matrix toView = new Matrix();
        public final Paint paint = new Paint();

        public CropView(Context context, Bitmap bitmap, CropImageOptions options) {
            super(context);
            this.bitmap = bitmap;
            this.options = options;
            crop = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, toView, null);
            RectF r = new RectF(crop);
            toView.mapRect(r);
            canvas.drawRect(r, paint);
            if (options.guidelines == CropImageView.Guidelines.ON) {
                for (int i = 1; i < 3; i++) {
                    canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, paint);
                    canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix toBitmap = new Matrix();
            toView.invert(toBitmap);
            float[] p = {event.getX(0), event.getY(0), 0, 0};
            if (options.multiTouchEnabled && event.getPointerCount() > 1) {
                p[2] = event.getX(1);
                p[3] = event.getY(1);
                toBitmap.mapPoints(p);
                Rect r = new Rect(clampX(p[0]), clampY(p[1]), clampX(p[2]), clampY(p[3]));
                r.sort();
                if (!r.isEmpty()) {
                    crop.set(r);
                }
            } else {
                toBitmap.mapPoints(p);
                int x = clampX(p[0]), y = clampY(p[1]);
                if (Math.abs(x - crop.left) < Math.abs(x - crop.right)) {
                    crop.left = Math.min(x, crop.right - 1);
                } else {
                    crop.right = Math.max(x, crop.left + 1);
                }
                if (Math.abs(y - crop.top) < Math.abs(y - crop.bottom)) {
                    crop.top = Math.min(y, crop.bottom - 1);
                } else {
                    crop.bottom = Math.max(y, crop.top + 1);
                }
            }
            invalidate();
            return true;
        }

        public int clampX(float x) {
            return Math.max(0, Math.min(bitmap.getWidth(), Math.round(x)));
        }

        public int clampY(float y) {
            return Math.max(0, Math.min(bitmap.getHeight(), Math.round(y)));
        }
    }
}

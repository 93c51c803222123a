package unnamed;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Writes the frames it is given as an H.264 MP4 at a fixed frame rate (jcodec, pure Java). The
 * length of the video follows the number of frames added.
 */
public class VideoEncoder {
    public SequenceEncoder encoder;
    public Picture picture;
    public int[] pixels;

    public VideoEncoder(File out, int width, int height, int fps, int durationMs) throws IOException {
        encoder = SequenceEncoder.createSequenceEncoder(out, fps);
        picture = Picture.create(width, height, ColorSpace.RGB);
        pixels = new int[width * height];
    }

    public void addFrame(Bitmap frame) throws IOException {
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (frame.getWidth() != width || frame.getHeight() != height)
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        // jcodec keeps RGB as signed bytes: each component is stored as value - 128.
        byte[] data = picture.getPlaneData(0);
        for (int i = 0, j = 0; i < pixels.length; i++, j += 3) {
            int rgb = pixels[i];
            data[j] = (byte) (((rgb >> 16) & 0xff) - 128);
            data[j + 1] = (byte) (((rgb >> 8) & 0xff) - 128);
            data[j + 2] = (byte) ((rgb & 0xff) - 128);
        }
        encoder.encodeNativeFrame(picture);
    }

    public void finish() throws IOException {
        encoder.finish();
    }
}

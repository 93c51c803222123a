// Stand-in for the com.theartofdev.edmodo.cropper library (Android Image Cropper), which is not served.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    /** Whether the crop screen draws the rule-of-thirds lines inside the crop rectangle. */
    public enum Guidelines {
        OFF, ON
    }

    /** The outcome of a crop: the cropped picture's uri, or the error that stopped it. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        public CropResult(Uri uri, Exception error, int sampleSize) {
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }
}

// Stand-in for the com.theartofdev.edmodo.cropper library (Android Image Cropper), which is not served.
package com.theartofdev.edmodo.cropper;

import java.io.Serializable;

/** Options the crop screen reads; sent to it in the intent. */
public class CropImageOptions implements Serializable {
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;
    /** When set, two fingers place the two opposite corners of the crop rectangle at once. */
    public boolean multiTouchEnabled;
}

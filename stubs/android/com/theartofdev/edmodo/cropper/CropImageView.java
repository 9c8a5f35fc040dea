// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served here).
// Only its Guidelines setting is used, and the stand-in picker shows no guidelines.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        /**
         * Only ON, while the library also has OFF and ON_TOUCH.
         */
        ON
    }
}

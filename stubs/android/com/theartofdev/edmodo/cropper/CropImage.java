// Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper, not served here).
// It does not crop: CropImage.activity()...start(activity) opens the system picker for an image, and the
// picked image's Uri comes back to the activity's onActivityResult under request code 203.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result of the pick, or null when no data came back. */
    public static ActivityResult getActivityResult(Intent data) {
        // The Uri comes from the intent's data, unlike the library, which reads a result extra for
        // the cropped image.
        return data != null ? new ActivityResult(data.getData()) : null;
    }

    public static final class ActivityBuilder {

        private int aspectX;
        private int aspectY;

        ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** Asks for a fixed aspect ratio; it goes to the picker as the "aspectX"/"aspectY" extras. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            return this;
        }

        /** Starts the picker from the activity. */
        public void start(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (aspectX > 0 && aspectY > 0) {
                intent.putExtra("aspectX", aspectX);
                intent.putExtra("aspectY", aspectY);
            }
            activity.startActivityForResult(Intent.createChooser(intent, null), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The picked image's Uri. */
        public Uri getUri() {
            return uri;
        }
    }
}

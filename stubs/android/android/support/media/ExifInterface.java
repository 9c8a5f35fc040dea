// Stand-in for android.support.media.ExifInterface (com.android.support:exifinterface, not served here).
// Picasso 2.71828 reads a file's orientation with it; this hands the call on to android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    /**
     * The library class has many more getters.
     */
    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}

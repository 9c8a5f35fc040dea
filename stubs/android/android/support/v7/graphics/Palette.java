// Stand-in for android.support.v7.graphics.Palette (com.android.support:palette-v7, not served here).
// It gives the bitmap's most common colour: pixels are grouped by their top 4 bits of red, green and
// blue, and the average colour of the largest group is returned. The listener is called at once.
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Palette {

    private final int color;
    private final boolean hasColor;

    private Palette(int color, boolean hasColor) {
        this.color = color;
        this.hasColor = hasColor;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    /** The most common colour, or defaultColor when the bitmap has no pixels. */
    public int getDominantColor(int defaultColor) {
        return hasColor ? color : defaultColor;
    }

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static class Builder {

        private final Bitmap bitmap;

        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void generate(PaletteAsyncListener listener) {
            // The listener is called on this thread before generate returns, unlike the library,
            // which generates in the background.
            listener.onGenerated(generate());
        }

        private Palette generate() {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Look at no more than about 100 x 100 pixels.
            int step = Math.max(1, Math.max(width, height) / 100);
            int[] counts = new int[4096];
            long[] sums = new long[4096 * 3];
            int best = -1;
            for (int y = 0; y < height; y += step) {
                for (int x = 0; x < width; x += step) {
                    int pixel = bitmap.getPixel(x, y);
                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    int group = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
                    counts[group]++;
                    sums[group * 3] += r;
                    sums[group * 3 + 1] += g;
                    sums[group * 3 + 2] += b;
                    if (best < 0 || counts[group] > counts[best]) {
                        best = group;
                    }
                }
            }
            if (best < 0) {
                return new Palette(0, false);
            }
            int n = counts[best];
            return new Palette(Color.rgb((int) (sums[best * 3] / n), (int) (sums[best * 3 + 1] / n),
                    (int) (sums[best * 3 + 2] / n)), true);
        }
    }
}

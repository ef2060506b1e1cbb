/*
 * Turns a bitmap into a new ARGB_8888 bitmap using two one-dimensional averaging passes, first
 * along rows into a scratch buffer, then along columns back into the pixel array. A single blur()
 * walks both directions by swapping length, line count and strides. key() includes the radius, so
 * Picasso's cache keeps results of different radii apart.
 */
package com.fennera.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs the image with a box blur of the given radius, a horizontal and a vertical pass.
 */
public class BlurTransformation implements Transformation {
    private final int mRadius;

    public BlurTransformation(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] buffer = new int[pixels.length];
        // Rows: height lines, each width pixels long, with pixels 1 apart and lines width apart.
        blur(pixels, buffer, width, height, 1, width);
        blur(buffer, pixels, height, width, width, 1);

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        // The source is recycled after copying, as Picasso's Transformation contract requires when
        // a new bitmap is returned.
        source.recycle();
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours within the radius along one direction: lines of
     * length pixels, step apart within a line, lineStep apart between lines.
     */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - mRadius);
                // The window is clipped at the ends, so edge pixels average fewer samples; with
                // radius 2 and length 10, i = 0 averages j 0..2, a count of 3.
                int to = Math.min(length - 1, i + mRadius);
                long a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int color = in[start + j * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                }
                int count = to - from + 1;
                // Each channel is averaged on its own with integer division, so fractions are
                // dropped.
                out[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
            }
        }
    }

    @Override
    public String key() {
        return "blur(" + mRadius + ")";
    }
}

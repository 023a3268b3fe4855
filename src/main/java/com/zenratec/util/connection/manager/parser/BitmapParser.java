package com.zenratec.util.connection.manager.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenratec.util.connection.manager.ResponseParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parse an InputStream into a Bitmap not bigger than 2048*2048 pixels
 */
public class BitmapParser implements ResponseParser<Bitmap> {

    /** initial number of bytes buffered for the header */
    private static final int MAXIMUM_HEADER_SIZE = 4096;
    /**
     * Accepts any decoded size from 1 to 2048 pixels on each side, so an image within that range
     * is returned at its own size.
     */
    public static final BitmapParser SAME_SIZE_AS_SERVER = new BitmapParser();
    private final int minimumWidth, maximumWidth, minimumHeight, maximumHeight;
    private static final double LOG2 = Math.log(2);


    /**
     * Ceiling division for positive values, e.g. divideRoundUp(5000, 2048) = 3.
     */
    private static int divideRoundUp(final int n, final int d) {
        return (n + d - 1) / d;
    }

    /**
     * The cast truncates toward zero, so this is the floor of log2 for n >= 1, e.g. log2(3) = 1.
     */
    private static int log2(final int n) {
        return (int) (Math.log(n) / LOG2);
    }

    /**
     * Clamps n into [min, max], e.g. choose(3000, 1, 2048) = 2048.
     */
    private static int choose(final int n, final int min, final int max) {
        return Math.max(min, Math.min(max, n));
    }

    /**
     * Create a bitmap parser with the assumption that the minimum sizes are 1
     * pixel (requesting a 0*0 picture is normal but the resulting bitmap will
     * still have a size of 1 pixel)
     *
     * @param maximumWidth
     *            maximum number of pixel in width
     * @param maximumHeight
     *            maximum number of pixel in height
     * @return new BitmapParser parameterized with there arguments
     */
    public static BitmapParser createWithMaximums(final int maximumWidth, final int maximumHeight) {
        return new BitmapParser(1, maximumWidth, 1, maximumHeight);
    }

    /**
     * Small class which helps to parse an image with a big/small as minimum as
     * desired
     */
    public BitmapParser(final int minimumWidth, final int maximumWidth, final int minimumHeight,
                        final int maximumHeight) {
        this.minimumWidth = Math.max(1, minimumWidth);
        // A maximum below its minimum is raised to that minimum, then capped at 2048.
        this.maximumWidth = Math.min(2048, Math.max(this.minimumWidth, maximumWidth));
        this.minimumHeight = Math.max(1, minimumHeight);
        this.maximumHeight = Math.min(2048, Math.max(this.minimumHeight, maximumHeight));
    }

    private BitmapParser() {
        this(1, 2048, 1, 2048);
    }

    /**
     * Returns a BitmapParser that produces a bitmap of exactly {@code width} pixels wide and
     * {@code height} pixels tall (at least 1 pixel, at most 2048 pixels).
     */
    public BitmapParser(final int width, final int height) {
        this(width, width, height, height);
    }

    @Override
    public Bitmap parse(final InputStream inputStream) throws Exception {
        // The stream is marked so the bounds-only pass can be rewound, however many bytes that
        // pass reads; the buffer grows beyond MAXIMUM_HEADER_SIZE as needed.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, MAXIMUM_HEADER_SIZE);
        bufferedInputStream.mark(Integer.MAX_VALUE);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bufferedInputStream, null, opts);
        bufferedInputStream.reset();
        // BitmapFactory sets these to -1 when the header cannot be decoded. No sampling is then
        // applied, and the second decode is left to fail.
        int outWidth = opts.outWidth, outHeight = opts.outHeight;
        opts.inJustDecodeBounds = false;
        if (outWidth > maximumWidth || outHeight > maximumHeight) {
            final int widthSample = divideRoundUp(outWidth, maximumWidth);
            final int heightSample = divideRoundUp(outHeight, maximumHeight);
            // Power-of-two sample, never above the larger ratio. Example: 5000x3000 with a 2048
            // maximum gives ratios 3 and 2, so sample = 2 and the decode is 2500x1500. The final
            // scaling step brings it down to 2048.
            final int sample = 1 << log2(Math.max(widthSample, heightSample));
            if (sample > 1) {
                opts.inSampleSize = sample;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, opts);
        // decodeStream returns null for data it cannot decode.
        if(bitmap == null){
            throw new IOException("Failed to parse the bitmap");
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int wantedWidth = choose(width, minimumWidth, maximumWidth);
        int wantedHeight = choose(height, minimumHeight, maximumHeight);
        // The final clamp also enlarges images below the minimums. The original is recycled only
        // when a scaled copy replaces it.
        if (width != wantedWidth || height != wantedHeight) {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, false);
            bitmap.recycle();
            bitmap = resizedBitmap;
        }
        return bitmap;
    }
}

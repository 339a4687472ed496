package com.ralrovik.ums.onebox.utils;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads a sticker image for DynamicParser. The image is decoded by BitmapFactory, which yields
 * the first frame of a GIF, so a sticker is shown as one frame.
 */
public class GifOpenHelper {

    /** Delay of a frame in milliseconds. */
    private static final int FRAME_DELAY = 100;

    private Bitmap image;

    /**
     * Reads and closes the stream. Returns 0 on success, 1 when nothing could be decoded.
     */
    public int read(InputStream is) {
        try {
            image = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image == null ? 1 : 0;
    }

    /** The first frame. */
    public Bitmap getImage() {
        return image;
    }

    public int getFrameCount() {
        return image == null ? 0 : 1;
    }

    public int getDelay(int index) {
        return FRAME_DELAY;
    }

    /** The frame after the last one returned; with a single frame that is the same frame. */
    public Bitmap nextBitmap() {
        return image;
    }
}

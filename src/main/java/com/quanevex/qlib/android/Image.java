package com.quanevex.qlib.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quanevex.qlib.MathUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap image resource.
 */
public final class Image {
    /** The underlying source image. */
    public Bitmap bitmap;
    
    /**
     * Creates an empty image load later.
     */
    public Image() {
    }
    
    /**
     * Creates an empty ARGB_8888 bitmap of the specified size.
     */
    public Image(int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, so 256 x 256 takes 256 KiB.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    
    /**
     * Loads an image from the assets.
     * 
     * @param path
     *            Path to load.
     * @return Loaded image, or NULL on error.
     */
    public static Image load(GameContext context, String path) {
        try {
            // Returns null when the asset cannot be opened or decoded.
            return Image.decode(context.activity
                    .getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * Loads the image and scales it.
     * 
     * @param context
     *            Application context.
     * @param path
     *            Image path to load.
     * @param scale
     *            The scale to use for this image.
     * @return The scaled image.
     */
    public static Image loadScaled(GameContext context, String path, float scale) {
        Image original = Image.load(context, path);
        if (original != null) {
            int w = original.bitmap != null ? original.bitmap.getWidth() : 0;
            int h = original.bitmap != null ? original.bitmap.getHeight() : 0;
            // Each side is truncated and kept at least 1 pixel, because a zero-size bitmap cannot
            // be created: 100 x 40 at 0.5 gives 50 x 20, and 3 x 3 at 0.2 gives 1 x 1.
            return original.scaled(MathUtil.max((int) (w * scale), 1), MathUtil.max(
                    (int) (h * scale), 1));
        }
        // Null when loading failed.
        return original;
    }
    
    /**
     * Decodes an encoded image and returns in a compatible format.
     * 
     * @param stream
     *            Stream containing the encoded image.
     * @return The decoded image, or null on failure.
     */
    public static Image decode(InputStream stream) {
        try {
            Image image = new Image();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // inScaled false keeps the encoded pixel size regardless of screen density.
            options.inScaled = false;
            options.inDither = true;
            // decodeStream returns null for data it cannot decode, which leads to the null return
            // below.
            image.bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            if (image.bitmap != null) {
                return image;
            }
        } catch (IOException e) {
        }
        return null;
    }
    
    /**
     * Returns a scaled copy of this image.
     * 
     * @param w
     *            Target width.
     * @param h
     *            Target height.
     * @return The scaled image.
     */
    public final Image scaled(int w, int h) {
        // Filtering smooths the scaled pixels; this image is left unchanged.
        Bitmap result = Bitmap.createScaledBitmap(this.bitmap, w, h, true);
        Image scaledImage = new Image();
        scaledImage.bitmap = result;
        return scaledImage;
    }
}
